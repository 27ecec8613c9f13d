/*
 * Shared, stateless button handler that closes whichever dialog was clicked;
 * RequestManager.showError uses it as the OK button of its error dialog.
 */
package eu.jalnovan.mobile.core;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {

    private static final DismissClickListener INSTANCE = new DismissClickListener();

    /**
     * Private constructor
     */
    private DismissClickListener() { }

    public static DialogInterface.OnClickListener getInstance() {
        return INSTANCE;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
