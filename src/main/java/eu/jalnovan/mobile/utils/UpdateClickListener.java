package eu.jalnovan.mobile.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Listener that handles the update button of the update application dialog.
 */
final class UpdateClickListener implements DialogInterface.OnClickListener {

    private final Activity activity;

    /**
     * Creates a new instance of this listener object.
     *
     * @param activity the activity object, used to open the store page
     */
    public static DialogInterface.OnClickListener create(final Activity activity) {
        return new UpdateClickListener(activity);
    }

    /**
     * Creates a new instance of the listener object.
     *
     * @param activity the activity object, used to open the store page
     */
    private UpdateClickListener(final Activity activity) { this.activity = activity; }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // Dismissed before leaving, so the dialog does not remain on screen when the user comes
        // back.
        dialog.dismiss();
        final String packageName = activity.getPackageName();
        try {
            // The market scheme is handled only by a store app; without one,
            // ActivityNotFoundException leads to the https store page in a browser.
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + packageName)));
        } catch (final ActivityNotFoundException anfe) {
            // No store app available, open the store page in a browser
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }
}
