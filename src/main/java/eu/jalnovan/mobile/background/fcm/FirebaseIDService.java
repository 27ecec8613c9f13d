/*
 * Reacts to FCM token refreshes. When a token is available, it reports the token to the server
 * with a GET request; when none is available, it logs the user out if the app is online.
 * Successful responses go to the shared IdResponseListener, which discards them. Failures come
 * back through an IdErrorListener bound to this service, which calls showError.
 */
package eu.jalnovan.mobile.background.fcm;

import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import eu.jalnovan.mobile.core.RequestManager;
import eu.jalnovan.mobile.core.UserSession;
import eu.jalnovan.mobile.settings.AppSettings;
import eu.jalnovan.mobile.utils.ApiUrls;
import eu.jalnovan.mobile.utils.AppUtils;

public class FirebaseIDService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        // This can be null; the null case is treated as losing the token and ends the session
        // instead of reporting anything.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        if (refreshedToken == null) {
            // no token available, terminate the current session
            if (AppSettings.getInstance(this).isOnline()) {
                final UserSession session = UserSession.getInstance(this);
                session.sendLogoutRequest(session.getSessionKey(), this);
            }
        } else {
            // The token reaches the server only as part of the URL built by ApiUrls.
            final JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET,
                    ApiUrls.getInstance(this).getUpdateFcmUrl(refreshedToken),
                    IdResponseListener.getInstance(), IdErrorListener.create(this));

            final RequestQueue requestQueue = RequestManager
                    .getInstance(this).getRequestQueue();
            requestQueue.add(request);
        }
    }

    /**
     * Package-private so IdErrorListener can call it. The text comes from RequestManager's mapping
     * of the Volley error and is shown as a long toast.
     */
    void showError(final VolleyError error) {
        final String preferredMsg = RequestManager
                .getInstance(this).getErrorMessage(error);
        AppUtils.showToast(this, preferredMsg, Toast.LENGTH_LONG);
    }
}
