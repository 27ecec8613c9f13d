package eu.jalnovan.mobile.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;

/**
 * Listener that lets the activity follow the orientation sensor again when the dialog is cancelled.
 */
final class ActivityCancelListener implements DialogInterface.OnCancelListener {

    /**
     * Held so that orientation can be reset after the dialog has been cancelled.
     */
    private final Activity activity;

    /**
     * Creates a new instance of this listener object.
     *
     * @param activity the activity object
     */
    public static DialogInterface.OnCancelListener create(final Activity activity) {
        return new ActivityCancelListener(activity);
    }

    /**
     * Creates a new instance of the listener object.
     *
     * @param activity the activity object
     */
    private ActivityCancelListener(final Activity activity) { this.activity = activity; }

    @Override
    public void onCancel(final DialogInterface dialog) {
        // Undoes the sensor landscape or portrait lock that showWaitDialog sets; it runs on
        // cancel, not on dismiss.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }
}
