package eu.jalnovan.mobile.core;

import static org.junit.Assert.assertEquals;

import eu.jalnovan.mobile.AppTestBase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** RequestManager rule: the error type of each Volley error class. */
public class RequestManagerTest extends AppTestBase {

    /** 0 timeout, 1 no connection, 2 network, 3 auth, 4 server, 5 parse, 6 anything else. */
    @Test
    public void errorTypeFollowsTheErrorClass() {
        RequestManager manager = RequestManager.getInstance(RuntimeEnvironment.getApplication());
        Exception cause = new Exception();
        assertEquals(0, manager.getErrorType(new com.a.b.t(cause)));
        assertEquals(1, manager.getErrorType(new com.a.b.k(cause)));
        assertEquals(2, manager.getErrorType(new com.a.b.i(cause)));
        assertEquals(3, manager.getErrorType(new com.a.b.a_2(cause)));
        assertEquals(4, manager.getErrorType(new com.a.b.s(cause)));
        assertEquals(5, manager.getErrorType(new com.a.b.l(cause)));
        assertEquals(6, manager.getErrorType(new com.a.b.u(cause)));
        assertEquals(6, manager.getErrorType(null));
    }
}
