/*
 * A single shared listener for the FCM token update request that ignores every success response.
 * Only failures, handled by IdErrorListener, have any visible effect.
 */
package eu.jalnovan.mobile.background.fcm;

import com.android.volley.Response;

final class IdResponseListener implements Response.Listener {

    private static final IdResponseListener INSTANCE = new IdResponseListener();

    private IdResponseListener() {
    }

    public static Response.Listener getInstance() {
        return INSTANCE;
    }

    @Override
    public void onResponse(final Object response) {
    }
}
