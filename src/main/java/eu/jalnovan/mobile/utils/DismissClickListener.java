package eu.jalnovan.mobile.utils;

import android.content.DialogInterface;

/**
 * Listener to be attached to a positive button of an informative dialog.
 */
final class DismissClickListener implements DialogInterface.OnClickListener {

    /**
     * Single instance of this object, this is a singleton.
     */
    private static final DismissClickListener INSTANCE = new DismissClickListener();

    /**
     * Getter for this object singleton.
     */
    public static DialogInterface.OnClickListener getInstance() { return INSTANCE; }

    /**
     * Private constructor, this is a singleton.
     */
    private DismissClickListener() {}

    /**
     * Only closes the dialog; has no other effect, and the single shared instance holds no state.
     */
    @Override
    public void onClick(final DialogInterface dialog, final int which) { dialog.dismiss(); }

}
