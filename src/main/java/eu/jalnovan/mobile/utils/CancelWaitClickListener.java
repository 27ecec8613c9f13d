package eu.jalnovan.mobile.utils;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Listener that handles the cancel wait session action when the button gets pressed.
 */
final class CancelWaitClickListener implements DialogInterface.OnClickListener {

    private final Activity activity;

    /**
     * Creates a new instance of this listener object.
     *
     * @param activity the activity object to get finished
     */
    public static DialogInterface.OnClickListener create(final Activity activity) {
        return new CancelWaitClickListener(activity);
    }

    /**
     * Creates a new instance of the listener object.
     *
     * @param activity the activity object to get finished
     */
    private CancelWaitClickListener(final Activity activity) { this.activity = activity; }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // dismiss() does not fire the cancel listener; the orientation is not reset before the
        // activity finishes.
        dialog.dismiss();
        DialogFactory.cancelTimer();
        // Finishing ends the activity that showed the wait dialog, after the timer has already
        // been stopped.
        activity.finish();
    }
}
