/*
 * Checks two ApiUrls rules against a Robolectric activity. handleError turns the server's error
 * code into a dialog titled with the server-message text, or into a toast when no activity is
 * given. getConfirmAlertUrl builds the confirmation URL from the stored session key and uid, with
 * the token zero-padded to six digits.
 */
package eu.jalnovan.mobile.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;

import eu.jalnovan.mobile.AppTestBase;
import eu.jalnovan.mobile.R;
import eu.jalnovan.mobile.activities.UserSelectActivity;
import eu.jalnovan.mobile.core.UserSession;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** ApiUrls rules: the message for each server error code and the confirmation-token padding. */
public class ApiUrlsTest extends AppTestBase {

    /** handleError shows each plain code's message as a server message, or a toast without an activity. */
    @Test
    public void handleErrorShowsTheMessageOfEachCode() throws Exception {
        Activity activity = Robolectric.buildActivity(UserSelectActivity.class).setup().get();
        ApiUrls urls = ApiUrls.getInstance(activity);
        // Codes 802, 803 and 808 join two strings with a space, and 804 has a single message. A
        // code with no text of its own, 999 here, falls back to the unknown-error message.
        Object[][] cases = {
                {802, activity.getString(R.string.errorLoginNoMatches) + " " + activity.getString(R.string.recheckLoginData)},
                {803, activity.getString(R.string.serverErrInvalidParams) + " " + activity.getString(R.string.plsContactUs)},
                {804, activity.getString(R.string.errorTokenInvalid)},
                {808, activity.getString(R.string.errorUnknownMethod) + " " + activity.getString(R.string.plsContactUs)},
                {999, activity.getString(R.string.errorUnknown)}};
        for (Object[] c : cases) {
            // Each pass reads only the latest dialog, so dialogs left open by earlier cases do not
            // disturb later checks.
            urls.handleError(new JSONObject().put("error", c[0]), activity);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(activity.getString(R.string.serverMsg), shadowOf(dialog).getTitle().toString());
            assertEquals(c[1], shadowOf(dialog).getMessage().toString());
        }
        // Without an activity there is nothing to show a dialog in, so the same 804 text arrives
        // as a toast.
        urls.handleError(new JSONObject().put("error", 804), null);
        assertEquals(activity.getString(R.string.errorTokenInvalid), ShadowToast.getTextOfLatestToast());
    }

    /** getConfirmAlertUrl pads a confirmation token to six digits and leaves a six-digit one alone. */
    @Test
    public void confirmTokenIsPaddedToSixDigits() {
        Activity activity = Robolectric.buildActivity(UserSelectActivity.class).setup().get();
        UserSession.getInstance(activity).saveSessionKey("key");
        UserSession.getInstance(activity).setUid("uid");
        ApiUrls urls = ApiUrls.getInstance(activity);
        // The whole URL is compared, so the parameter order and v=2 must match exactly; 4711 gains
        // two leading zeros to reach six digits.
        assertEquals(server.baseUrl() + "?method=confirmAlert&session=key&token=004711&uid=uid&v=2",
                urls.getConfirmAlertUrl("4711"));
        assertEquals(server.baseUrl() + "?method=confirmAlert&session=key&token=123456&uid=uid&v=2",
                urls.getConfirmAlertUrl("123456"));
    }
}
