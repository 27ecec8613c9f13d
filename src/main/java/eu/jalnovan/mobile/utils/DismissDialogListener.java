package eu.jalnovan.mobile.utils;

import android.content.DialogInterface;

/**
 * Listener to be attached to a positive button of an informative dialog.
 */
final class DismissDialogListener implements DialogInterface.OnClickListener {

    /**
     * Single instance of this object, this is a singleton.
     */
    private static final DismissDialogListener INSTANCE = new DismissDialogListener();

    /**
     * Getter for this object singleton.
     */
    public static DialogInterface.OnClickListener getInstance() { return INSTANCE; }

    /**
     * Private constructor, this is a singleton.
     */
    private DismissDialogListener() {}

    /**
     * Only closes the dialog; has the same behavior as DismissClickListener, as a separate single
     * instance.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) { dialog.dismiss(); }
}
