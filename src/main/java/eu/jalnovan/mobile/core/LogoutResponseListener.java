/*
 * Success callback for the logout request built in UserSession.logout; it holds the session, the
 * progress dialog and the activity so that UserSession.handleLogoutResponse can dismiss the dialog
 * and then redirect or show an error.
 */
package eu.jalnovan.mobile.core;

import android.app.Activity;
import android.app.Dialog;

import com.android.volley.Response;

import org.json.JSONObject;

final class LogoutResponseListener implements Response.Listener {

        private final UserSession session;
        private final Dialog dialog;
        private final Activity activity;

        private LogoutResponseListener(UserSession session,
                                      Dialog dialog,
                                      Activity activity) {
            this.session = session;
            this.dialog = dialog;
            this.activity = activity;
        }

        public static Response.Listener create(UserSession session,
                                               Dialog dialog,
                                               Activity activity) {

            return new LogoutResponseListener(session, dialog, activity);
        }

        @Override
        public void onResponse(Object o) {
            // The cast relies on the listener being attached to a JsonObjectRequest; with any
            // other request type this line throws ClassCastException.
            session.handleLogoutResponse(dialog, activity, (JSONObject) o);
        }
    }
