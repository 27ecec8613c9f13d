package eu.jalnovan.mobile.core;

import android.app.Activity;
import android.app.Dialog;

import com.a.b.p;
import com.a.b.u;

/**
 * Closes the logout progress dialog, then shows the request error as a dialog rather than a toast.
 * The local session is kept.
 */
final class LogoutErrorListener implements p.a_2 {

        private final Dialog dialog;
        private final Activity activity;

        private LogoutErrorListener(Dialog dialog, Activity activity) {
            this.dialog = dialog;
            this.activity = activity;
        }

        public static p.a_2 create(Dialog dialog, Activity activity) {
            return new LogoutErrorListener(dialog, activity);
        }

        @Override
        public void a(u error) {
            dialog.dismiss();
            RequestManager.getInstance(activity).showError(error,
                    activity, false);
        }
    }
