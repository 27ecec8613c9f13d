package eu.jalnovan.mobile.background.fcm;

import com.a.b.p;

/**
 * Shared, stateless listener. The token update response needs no handling, so one instance serves
 * every request.
 */
final class IdResponseListener implements p.b_2 {

    private static final IdResponseListener INSTANCE = new IdResponseListener();

    private IdResponseListener() {
    }

    public static p.b_2 getInstance() {
        return INSTANCE;
    }

    @Override
    public void a(final Object response) {
    }
}
