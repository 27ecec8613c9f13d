package eu.jalnovan.mobile.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import eu.jalnovan.mobile.R;

/**
 * Listener that shares the token as plain text when the button gets pressed.
 */
final class ShareTokenClickListener implements DialogInterface.OnClickListener {

    /**
     * Used for strings and to start the chooser; no new-task flag is added, so it should be an
     * Activity.
     */
    private final Context context;
    private final String token;

    /**
     * Creates a new instance of this listener object.
     *
     * @param context the context object
     * @param token the token used by this listener object
     */
    public static DialogInterface.OnClickListener create(final Context context, final String token) {
        return new ShareTokenClickListener(context, token);
    }

    /**
     * Creates a new instance of the listener object.
     *
     * @param context the context object
     * @param token the token used by this listener object
     */
    private ShareTokenClickListener(final Context context, final String token) {
        this.context = context;
        this.token = token;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Plain-text share with a fixed subject and the token as the body.
        final Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.token_share_subject));
        shareIntent.putExtra(Intent.EXTRA_TEXT, token);
        // A chooser is always shown, even if a default handler exists, titled with the forward
        // string.
        context.startActivity(Intent.createChooser(shareIntent, context.getString(R.string.forward)));
    }
}
