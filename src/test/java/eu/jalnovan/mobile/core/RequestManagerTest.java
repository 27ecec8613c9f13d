/*
 * Checks RequestManager.getErrorType against one instance of each Volley error class, using the
 * singleton built on the Robolectric application. In Volley, NoConnectionError extends
 * NetworkError, yet the two must get distinct codes, 1 and 2, so the more specific class has to
 * win.
 */
package eu.jalnovan.mobile.core;

import static org.junit.Assert.assertEquals;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import eu.jalnovan.mobile.AppTestBase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** RequestManager rule: the error type of each Volley error class. */
public class RequestManagerTest extends AppTestBase {

    /** 0 timeout, 1 no connection, 2 network, 3 auth, 4 server, 5 parse, 6 anything else. */
    @Test
    public void errorTypeFollowsTheErrorClass() {
        RequestManager manager = RequestManager.getInstance(RuntimeEnvironment.getApplication());
        // One cause is shared by the constructors that require one.
        Exception cause = new Exception();
        assertEquals(0, manager.getErrorType(new TimeoutError()));
        assertEquals(1, manager.getErrorType(new NoConnectionError(cause)));
        assertEquals(2, manager.getErrorType(new NetworkError(cause)));
        assertEquals(3, manager.getErrorType(new AuthFailureError()));
        assertEquals(4, manager.getErrorType(new ServerError()));
        assertEquals(5, manager.getErrorType(new ParseError(cause)));
        // A plain VolleyError matches none of the specific classes and gets the catch-all code.
        assertEquals(6, manager.getErrorType(new VolleyError(cause)));
        // Null falls into the same catch-all code as a plain VolleyError.
        assertEquals(6, manager.getErrorType(null));
    }
}
