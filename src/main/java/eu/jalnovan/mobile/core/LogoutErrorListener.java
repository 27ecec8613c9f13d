/*
 * Error callback for the request started by UserSession.logout: it closes the logging-out progress
 * dialog, then reports the failure through RequestManager.showError.
 */
package eu.jalnovan.mobile.core;

import android.app.Activity;
import android.app.Dialog;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class LogoutErrorListener implements Response.ErrorListener {

        private final Dialog dialog;
        private final Activity activity;

        private LogoutErrorListener(Dialog dialog, Activity activity) {
            this.dialog = dialog;
            this.activity = activity;
        }

        public static Response.ErrorListener create(Dialog dialog, Activity activity) {
            return new LogoutErrorListener(dialog, activity);
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            // Dismissed before the error is shown so the progress dialog does not stay over it.
            dialog.dismiss();
            // Passing false shows an alert dialog instead of a toast.
            RequestManager.getInstance(activity).showError(error,
                    activity, false);
        }
    }
