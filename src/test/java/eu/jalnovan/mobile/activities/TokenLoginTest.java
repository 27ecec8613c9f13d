package eu.jalnovan.mobile.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;

import com.google.firebase.iid.FirebaseInstanceId;

import eu.jalnovan.mobile.AppTestBase;
import eu.jalnovan.mobile.R;
import eu.jalnovan.mobile.core.UserSession;
import eu.jalnovan.mobile.utils.AppUtils;

import java.net.URLDecoder;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Token login (escort) from the login choice screen's token dialog. */
public class TokenLoginTest extends AppTestBase {

    private UserSelectActivity activity;

    /** Taps the receiver-user button and enters the token in the dialog it opens. */
    private void enterToken(String token) {
        if (activity == null)
            activity = Robolectric.buildActivity(UserSelectActivity.class).setup().get();
        activity.findViewById(R.id.btnLoginReceiverUser).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.etLoginToken)).setText(token);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String awaitMessage() {
        idleUntil("the answer", () -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** A valid token registers the device and opens the main screen as an escort (666). */
    @Test
    public void validTokenLogsInAsEscort() throws Exception {
        enterToken("ANNA2024");
        idleUntil("login", activity::isFinishing);

        Map<String, String> sent = requests("registerDevice").get(0);
        assertEquals("anna2024", sent.get("token"));
        assertEquals(FirebaseInstanceId.getInstance().getToken(), sent.get("fcmID"));
        assertEquals(URLDecoder.decode(AppUtils.buildDeviceId(activity), "UTF-8"), sent.get("uid"));
        UserSession session = UserSession.getInstance(activity);
        assertTrue(server.state().getJSONObject("sessions").has(session.getSessionKey()));
        assertEquals(666, session.getUserType());
        assertEquals("Anna Escort", session.getUsername());
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** isValidToken: a 5-character token and one with a dash get their toasts and send nothing. */
    @Test
    public void malformedTokensAreRefusedBeforeSending() {
        enterToken("abc12");
        assertEquals(activity.getString(R.string.warnTokenTooShort), ShadowToast.getTextOfLatestToast());
        enterToken("abc-12");
        assertEquals(activity.getString(R.string.warnInvalidToken), ShadowToast.getTextOfLatestToast());
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            assertFalse(dialog instanceof ProgressDialog);
    }

    /** A token the server does not know (804) shows its message and stores no session. */
    @Test
    public void unknownTokenShowsServerMessage() {
        enterToken("ZZZZ9999");
        assertEquals(activity.getString(R.string.errorTokenInvalid), awaitMessage());
        assertFalse(UserSession.getInstance(activity).hasSession());
        assertFalse(activity.isFinishing());
    }

    /** An unreachable server gives the connect error (NoConnectionError, type 1). */
    @Test
    public void unreachableServerShowsConnectError() {
        server.stop();
        enterToken("ANNA2024");
        assertEquals(activity.getString(R.string.errorConnect), awaitMessage());
    }
}
