package eu.jalnovan.mobile.utils;

import android.content.DialogInterface;
import android.widget.EditText;

/**
 * Listener that handles the Debug Password dialog action when the button gets pressed.
 */
final class DebugPasswordClickListener implements DialogInterface.OnClickListener {

    /**
     * Read only when the button is pressed, so it holds whatever the user typed last.
     */
    private final EditText textField;
    private final DialogFactory.IntResultListener listener;

    /**
     * Creates a new instance of this listener object.
     *
     * @param textField the text field associated with this listener object
     * @param listener listener for the result
     */
    public static DialogInterface.OnClickListener create(final EditText textField,
                                                         final DialogFactory.IntResultListener listener) {
        return new DebugPasswordClickListener(textField, listener);
    }

    /**
     * Creates a new instance of the listener object.
     *
     * @param textField the text field associated with this listener object
     * @param listener listener for the result
     */
    private DebugPasswordClickListener(final EditText textField,
                                       final DialogFactory.IntResultListener listener) {
        this.textField = textField;
        this.listener = listener;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // The comparison ignores case and does not trim, so surrounding spaces make it fail.
        if (textField.getText().toString().equalsIgnoreCase("casa15")) {
            // Reports 0 on a match and -1 otherwise; the listener is called on every press.
            listener.onResult(0);
        } else {
            listener.onResult(-1);
        }
    }
}
