/*
 * Forwards Volley failures of the FCM token update request to the FirebaseIDService that created
 * it, which shows them as a toast. onTokenRefresh creates a new instance for each request.
 */
package eu.jalnovan.mobile.background.fcm;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class IdErrorListener implements Response.ErrorListener {

    private final FirebaseIDService service;

    private IdErrorListener(final FirebaseIDService service) {
        this.service = service;
    }

    public static Response.ErrorListener create(final FirebaseIDService service) {
        return new IdErrorListener(service);
    }

    @Override
    public void onErrorResponse(final VolleyError error) {
        service.showError(error);
    }
}
