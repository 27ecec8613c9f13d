package eu.jalnovan.mobile.utils;

import android.content.DialogInterface;
import android.widget.EditText;

/**
 * Listener that handles the login Token dialog action when the button gets pressed.
 */
final class TokenLoginClickListener implements DialogInterface.OnClickListener {

    /**
     * Receives the normalized token.
     */
    private final DialogFactory.TokenListener listener;
    private final EditText textField;

    /**
     * Creates a new instance of this listener object.
     *
     * @param listener listener for the result
     * @param tokenField the text field associated with this listener object
     */
    public static DialogInterface.OnClickListener create(final DialogFactory.TokenListener listener,
                                                         final EditText tokenField) {
        return new TokenLoginClickListener(listener, tokenField);
    }

    /**
     * Creates a new instance of the listener object.
     *
     * @param listener listener for the result
     * @param tokenField the text field associated with this listener object
     */
    private TokenLoginClickListener(final DialogFactory.TokenListener listener,
                                    final EditText tokenField) {
        this.listener = listener;
        this.textField = tokenField;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Lower-cases with the default locale and removes only plain spaces, e.g. "Ab 12 cD"
        // becomes "ab12cd"; tabs and other whitespace stay.
        listener.onToken(textField.getText().toString().toLowerCase().replaceAll(" ", ""));
    }
}
