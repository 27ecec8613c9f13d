package eu.jalnovan.mobile.utils;

import android.app.Activity;
import android.content.DialogInterface;

import eu.jalnovan.mobile.core.UserSession;

/**
 * Listener that handles the switch user action when the button gets pressed.
 */
final class SwitchUserClickListener implements DialogInterface.OnClickListener {

    /**
     * Activity to log out from.
     */
    private final Activity activity;

    /**
     * Creates a new instance of this listener object.
     *
     * @param activity the activity object
     */
    public static DialogInterface.OnClickListener create(final Activity activity) {
        return new SwitchUserClickListener(activity);
    }

    /**
     * Creates a new instance of the listener object.
     *
     * @param activity the activity object
     */
    private SwitchUserClickListener(final Activity activity) { this.activity = activity; }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Logs out first, then stops the wait dialog timer, which would otherwise keep ticking
        // after the logout.
        UserSession.getInstance(activity).logoutFromActivity(activity, false);
        // The dialog is not cancelled here, so the orientation lock is not reset by this handler.
        DialogFactory.cancelTimer();
    }
}
