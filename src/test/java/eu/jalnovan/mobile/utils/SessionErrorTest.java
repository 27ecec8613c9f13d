/*
 * Provokes each session error the server can answer with and follows the app's reaction to the
 * end. The login helper stores a session in the app and can delete its key from the test server's
 * sessions, leaving the app with a key the server no longer knows. Raising the server's v does the
 * same for the app's version. The tests then open a screen that makes a request and wait with
 * idleUntil for the resulting dialog or notification. Finally they press its button and check the
 * logout and the next activity Robolectric recorded.
 */
package eu.jalnovan.mobile.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.Html;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;

import eu.jalnovan.mobile.AppTestBase;
import eu.jalnovan.mobile.R;
import eu.jalnovan.mobile.activities.AlertHistoryActivity;
import eu.jalnovan.mobile.activities.ErrorViewActivity;
import eu.jalnovan.mobile.activities.MainActivity;
import eu.jalnovan.mobile.activities.UserSelectActivity;
import eu.jalnovan.mobile.background.fcm.FirebaseMsgService;
import eu.jalnovan.mobile.core.UserSession;

import java.util.Collections;

import org.json.JSONException;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Requests answered with 801, 807 or 809, and the session-error notification. */
public class SessionErrorTest extends AppTestBase {

    private final Context app = RuntimeEnvironment.getApplication();

    /** Stores a session in the app, and keeps it on the server only when onServer is set. */
    private UserSession login(String key, String user, boolean onServer) throws JSONException {
        login(user, key, 666);
        // Removing the key from the server's sessions leaves the app holding a session that the
        // server answers with 801.
        if (!onServer)
            server.state().getJSONObject("sessions").remove(key);
        return UserSession.getInstance(app);
    }

    /** Opens a hub's alert history as StatusFragment does; it requests getCachedAlerts. */
    private Activity openHistory() {
        Intent intent = new Intent(app, AlertHistoryActivity.class)
                .putExtra("fkStation", "102").putExtra("title", "HZ-1002");
        return Robolectric.buildActivity(AlertHistoryActivity.class, intent).setup().get();
    }

    private AlertDialog awaitDialog(int title) {
        // Waits until the latest dialog has the wanted title, passing over earlier dialogs with
        // other titles; String.valueOf keeps a dialog without a title from throwing.
        idleUntil(app.getString(title), () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && app.getString(title).equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // Idling the main looper runs the work the click posted, such as the logout and starting
        // the next activity, before the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String nextActivity(Activity activity) {
        // Robolectric only records started activities; this reads the class that the next recorded
        // intent targets.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /** 801: the session error dialog, whose OK logs out to the login choice. */
    @Test
    public void endedSessionLogsOutThroughItsDialog() throws Exception {
        UserSession session = login("ended", "Anna Escort", false);
        Activity history = openHistory();
        AlertDialog dialog = awaitDialog(R.string.serverMsg);
        assertEquals(app.getString(R.string.serverErrSession), shadowOf(dialog).getMessage().toString());
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertFalse(session.hasSession());
        assertEquals(UserSelectActivity.class.getName(), nextActivity(history));
    }

    /** 809: the wait-for-validation dialog marks the user invalidated; Switch user logs out. */
    @Test
    public void unvalidatedUserWaitsForValidation() throws Exception {
        UserSession session = login("bert", "Bert Waiting", true);
        // Marking the user validated first lets the test see the 809 answer turn the flag off.
        session.markUserValidated();
        // Starting MainActivity requests checkStatus, which gets 809 for this user who has not yet
        // been validated.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog dialog = awaitDialog(R.string.title_dialog_wait_validation);
        assertFalse(session.isUserValidated());
        assertTrue(((TextView) dialog.findViewById(R.id.tvValidationMessage)).getText().toString()
                .endsWith("Bert Waiting"));
        // The positive button carries the Cancel text, so switching user sits on the negative
        // button.
        assertEquals(app.getString(R.string.btnCancel), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(session.hasSession());
        assertEquals(UserSelectActivity.class.getName(), nextActivity(main));
    }

    /** 807: logout to the login choice's outdated-app dialog, whose Update opens the store page. */
    @Test
    public void outdatedAppLogsOutToStoreLink() throws Exception {
        UserSession session = login("anna", "Anna Escort", true);
        // A server minimum version of 3 is above the v=2 the app sends, so the history request
        // gets 807.
        server.state().put("v", 3);
        Activity history = openHistory();
        idleUntil("logout", history::isFinishing);
        assertFalse(session.hasSession());
        Intent next = shadowOf(history).getNextStartedActivity();
        // The outdated-app dialog appears on the login choice built from the logout's intent, not
        // on the history screen.
        UserSelectActivity select = Robolectric.buildActivity(UserSelectActivity.class, next).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The message is HTML, so it is compared after Html.fromHtml has stripped the markup.
        assertEquals(Html.fromHtml(app.getString(R.string.errorAppOutdated)).toString(),
                shadowOf(dialog).getMessage().toString());
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        Intent store = shadowOf(select).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=eu.jalnovan.mobile", store.getDataString());
    }

    /** A push whose alert fetch gets 801 posts the notification; it opens ErrorViewActivity for the code. */
    @Test
    public void sessionErrorNotificationOpensErrorView() throws Exception {
        login("ended", "Anna Escort", false).markUserValidated();
        FirebaseMsgService service = Robolectric.buildService(FirebaseMsgService.class).create().get();
        // The push carries call 7, station 102 and token 4711. Fetching the alert with the ended
        // session gets 801, and the notification is posted with that code as its ID.
        service.onMessageReceived(new RemoteMessage(Collections.singletonMap("message", "{\"call\":7,\"station\":\"102\",\"token\":4711}")));
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        idleUntil("the notification", () -> shadowOf(manager).getNotification(801) != null);

        // The notification's content intent, as Robolectric saved it, opens ErrorViewActivity for
        // that code.
        Intent open = shadowOf(shadowOf(manager).getNotification(801).contentIntent).getSavedIntent();
        ErrorViewActivity view = Robolectric.buildActivity(ErrorViewActivity.class, open).setup().get();
        assertEquals(app.getString(R.string.bg_err_your_session),
                ((TextView) view.findViewById(R.id.tvErrorMessage)).getText().toString());
        // The error view's action button shows the same session-error message as the in-app
        // dialog.
        view.findViewById(R.id.btnErrorAction).performClick();
        assertEquals(app.getString(R.string.serverErrSession),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
