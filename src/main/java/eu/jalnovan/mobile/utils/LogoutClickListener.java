package eu.jalnovan.mobile.utils;

import android.app.Activity;
import android.content.DialogInterface;

import eu.jalnovan.mobile.core.UserSession;

/**
 * Listener that handles the logout action when the button gets pressed.
 */
final class LogoutClickListener implements DialogInterface.OnClickListener {

    /**
     * Activity passed to the session for logout.
     */
    private final Activity activity;

    /**
     * Creates a new instance of this listener object.
     *
     * @param activity the activity object
     */
    public static DialogInterface.OnClickListener create(final Activity activity) {
        return new LogoutClickListener(activity);
    }

    /**
     * Creates a new instance of the listener object.
     *
     * @param activity the activity object
     */
    private LogoutClickListener(final Activity activity) { this.activity = activity; }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // Runs only from the OK button of the non-cancelable session error dialog.
        UserSession.getInstance(activity).logoutFromActivity(activity, false);
    }
}
