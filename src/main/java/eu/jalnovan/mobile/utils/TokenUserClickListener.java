package eu.jalnovan.mobile.utils;

import android.content.DialogInterface;
import android.widget.EditText;

/**
 * Listener that handles the token user dialog action when the button gets pressed.
 */
final class TokenUserClickListener implements DialogInterface.OnClickListener {

    /**
     * Receives the username exactly as typed.
     */
    private final DialogFactory.UsernameListener listener;
    private final EditText textField;

    /**
     * Creates a new instance of this listener object.
     *
     * @param listener listener for the result
     * @param textField the text field associated with this listener object
     */
    public static DialogInterface.OnClickListener create(final DialogFactory.UsernameListener listener,
                                                         final EditText textField) {
        return new TokenUserClickListener(listener, textField);
    }

    /**
     * Creates a new instance of the listener object.
     *
     * @param listener listener for the result
     * @param textField the text field associated with this listener object
     */
    private TokenUserClickListener(final DialogFactory.UsernameListener listener,
                                   final EditText textField) {
        this.listener = listener;
        this.textField = textField;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // Passes the raw text: not trimmed, not case-changed, and possibly empty; any checks are
        // left to the listener.
        listener.onUsername(textField.getText().toString());
    }
}
