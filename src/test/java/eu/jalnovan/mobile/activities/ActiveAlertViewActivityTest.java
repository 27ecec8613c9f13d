package eu.jalnovan.mobile.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.ViewGroup;
import android.widget.TextView;

import eu.jalnovan.mobile.AppTestBase;
import eu.jalnovan.mobile.R;
import eu.jalnovan.mobile.core.AlertManager;
import eu.jalnovan.mobile.core.NotificationHelper;
import eu.jalnovan.mobile.model.core.AlertEntry;
import eu.jalnovan.mobile.model.core.BusEvent;
import eu.jalnovan.mobile.settings.AppSettings;
import eu.jalnovan.mobile.utils.AppUtils;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** An active alert, confirmed or ignored. */
public class ActiveAlertViewActivityTest extends AppTestBase {

    /** Tapping the hub in alert opens the alert; Confirm acknowledges it on the server and clears it locally. */
    @Test
    public void confirmingTheAlertOfAHubInAlert() throws Exception {
        loginEscort();
        MainActivity main = startMain();
        NotificationManager notifications = notifiedAlert(main);
        ((ViewGroup) main.findViewById(R.id.rvStatus)).getChildAt(0).performClick();
        // The row click starts the screen only after queued work runs, so the test idles until an
        // intent appears; peek leaves it in place for getNextStartedActivity.
        idleUntil("the alert screen", () -> shadowOf(main).peekNextStartedActivity() != null);
        Intent shown = shadowOf(main).getNextStartedActivity();
        assertEquals(ActiveAlertViewActivity.class.getName(), shown.getComponent().getClassName());
        ActiveAlertViewActivity screen = Robolectric.buildActivity(ActiveAlertViewActivity.class, shown).setup().get();
        // The info line must begin with the hub name and the alert time formatted with the app's
        // date pattern; 1720000000 is the same timestamp that notifiedAlert gives the AlertEntry.
        String info = ((TextView) screen.findViewById(R.id.tvAlertInfo)).getText().toString();
        assertTrue(info, info.startsWith("Hub \"House Rose Lane\" reported on "
                + AppUtils.formatTimestamp(1720000000L, AppSettings.getInstance(main).getDatePattern(), main)));
        assertTrue(info, info.contains("\u00abEmergency call\u00bb"));

        // Recording starts only now, so the list holds events from the confirm onward and none
        // from the start of MainActivity.
        List<BusEvent> events = recordBusEvents();
        screen.findViewById(R.id.btnConfirm).performClick();
        idleUntil("the confirmation", screen::isFinishing);
        AlertEntry confirmed = events.stream().filter(event -> event.getType()
                == BusEvent.EventType.ON_ALERT_CONFIRMED).findFirst().get().getAlert();
        assertEquals("004711", requests("confirmAlert").get(0).get("token"));
        // The server writes tsAck into the second alert of station 102. The confirmed entry's
        // tsAck must be positive and not earlier than that value.
        long acknowledged = server.state().getJSONObject("stations").getJSONObject("102")
                .getJSONArray("alerts").getJSONObject(1).getLong("tsAck");
        assertTrue(acknowledged > 0 && confirmed.getTsAck() >= acknowledged);
        assertEquals(6002, confirmed.getPid());
        // After the confirm, alert 6002 is gone from AlertManager and the stored count drops from
        // 1 to 0.
        assertNull(AlertManager.getInstance(main).getAlert(6002));
        assertEquals(0, AlertManager.getInstance(main).getAlertCount());
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }

    /** A refused or failed confirm shows the cannot-confirm message and keeps the alert; Ignore only cancels the notification. */
    @Test
    public void failedConfirmAndIgnoreKeepTheAlert() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        loginEscort();
        NotificationManager notifications = notifiedAlert(context);
        Intent open = new Intent(context, ActiveAlertViewActivity.class)
                .putExtra("alert", AlertManager.getInstance(context).getAlert(6002).toString());
        ActiveAlertViewActivity screen = Robolectric.buildActivity(ActiveAlertViewActivity.class, open).setup().get();
        // The message resource holds HTML, so it is turned into plain text here to compare with
        // the dialog's message as a String.
        String cannotConfirm = Html.fromHtml(screen.getString(R.string.errorCannotConfirmAlert)).toString();

        // A tsAck already set on the server makes this confirm a refused one, which the wait below
        // looks for.
        server.state().getJSONObject("stations").getJSONObject("102").getJSONArray("alerts")
                .getJSONObject(1).put("tsAck", 1720000100L);
        screen.findViewById(R.id.btnConfirm).performClick();
        idleUntil("the refused confirm", () -> cannotConfirm.equals(
                String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        refused.dismiss();
        assertTrue(screen.findViewById(R.id.btnConfirm).isShown());

        // Replacing the first user's stations with a string breaks the server's data, so the
        // second confirm fails rather than being refused; the app must still show the same
        // message.
        server.state().getJSONArray("users").getJSONObject(0).put("stations", "broken");
        screen.findViewById(R.id.btnConfirm).performClick();
        // The wait requires a dialog other than the dismissed refused one, or it would pass at
        // once on the old dialog.
        idleUntil("the failed confirm", () -> ShadowAlertDialog.getLatestAlertDialog() != refused
                && cannotConfirm.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        assertFalse(screen.isFinishing());
        assertTrue(screen.findViewById(R.id.btnConfirm).isShown());

        // Ignore finishes the screen without any idling and sends no request, so confirmAlert
        // stays at the two calls made above.
        screen.findViewById(R.id.btnIgnore).performClick();
        assertTrue(screen.isFinishing());
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        // Neither the refusal, the failure nor Ignore removed the alert: it is still stored and
        // the count stays at 1.
        assertEquals(6002, AlertManager.getInstance(context).getAlert(6002).getPid());
        assertEquals(1, AlertManager.getInstance(context).getAlertCount());
        assertEquals(2, requests("confirmAlert").size());
    }

    /** Stores the open alert of hub 102 and posts its notification, as an incoming push does. */
    private static NotificationManager notifiedAlert(Context context) {
        AlertEntry alert = new AlertEntry(6002, 102, 4711, 7, 1720000000L, -1L);
        AlertManager.getInstance(context).saveAlert(alert);
        NotificationHelper.startAlertTask(alert, context);
        NotificationManager notifications = context.getSystemService(NotificationManager.class);
        // The notification is posted through queued work, so the helper idles until exactly one
        // notification is shown.
        idleUntil("the alert notification", () -> shadowOf(notifications).getAllNotifications().size() == 1);
        return notifications;
    }
}
