/*
 * Feeds push payloads straight into FirebaseMsgService.onMessageReceived, each wrapped as the
 * "message" value of a RemoteMessage. It then checks their effects: server requests,
 * notifications, scheduled alarms, UserSession state and the BusEvents recorded by
 * recordBusEvents. startService sets up the shared fields before every test. Because events keeps
 * bus events in posting order, tests clear it or index it by the count they waited for. call 7 and
 * call 8 payloads announce and confirm alerts; others carry validation, a session key or
 * confirmation tokens built by token.
 */
package eu.jalnovan.mobile.background.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import eu.jalnovan.mobile.AppTestBase;
import eu.jalnovan.mobile.R;
import eu.jalnovan.mobile.activities.TokenViewActivity;
import eu.jalnovan.mobile.background.receiver.TokenAutoCanceller;
import eu.jalnovan.mobile.core.AlertManager;
import eu.jalnovan.mobile.core.UserSession;
import eu.jalnovan.mobile.model.core.AlertEntry;
import eu.jalnovan.mobile.model.core.BusEvent;
import eu.jalnovan.mobile.model.core.BusEvent.EventType;
import eu.jalnovan.mobile.settings.AppSettings;

import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

/** Push messages and push token refreshes, through the push host's services. */
public class PushTest extends AppTestBase {

    private Context app;
    private FirebaseMsgService service;
    private ShadowNotificationManager notices;
    /**
     * Bus events in posting order; indexes in the assertions count from the last clear.
     */
    private List<BusEvent> events;

    @Before
    public void startService() {
        app = RuntimeEnvironment.getApplication();
        // One service instance per test receives every push, so anything it keeps carries over
        // between pushes in the same test.
        service = Robolectric.buildService(FirebaseMsgService.class).create().get();
        notices = shadowOf(
                (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        events = recordBusEvents();
    }

    /** A new alert is fetched, stored, notified and announced (hub in alert, then the count); its confirmation clears. */
    @Test
    public void newAlertThenConfirmedElsewhere() throws Exception {
        loginAdmin();
        // Pushes before validation are dropped, as droppedPushes shows, so the user is validated
        // first.
        UserSession.getInstance(app).markUserValidated();
        ViewGroup hubs = startMain().findViewById(R.id.rvStatus);
        assertEquals(R.drawable.ic_done, hubIcon(hubs.getChildAt(0)));
        // Waits until start-up has parsed the account events, then clears the list so the push's
        // events start at index 0.
        idleUntil("the events tab", () -> events.stream().anyMatch(
                event -> event.getType() == EventType.ON_ACCOUNT_EVENTS_PARSED));
        events.clear();
        JSONArray alerts = server.state().getJSONObject("stations").getJSONObject("101").getJSONArray("alerts");
        // The alert must exist on the server before the push, because the payload names only
        // station and token and the app fetches the alert with checkLastAlert.
        alerts.put(new JSONObject("{\"pid\":5100,\"tsInit\":1720000000,\"tsAck\":-1,\"type\":7,\"token\":4711}"));
        push("{\"call\":7,\"station\":\"101\",\"token\":4711}");
        // The notification id is the alert's pid, 5100.
        idleUntil("the alert notification", () -> notices.getNotification(5100) != null);
        assertEquals(EventType.ON_INCOMING_ALERT, events.get(0).getType());
        assertEquals(4711, events.get(0).getAlert().getConfirmationToken());
        assertEquals("101", requests("checkLastAlert").get(0).get("station"));
        assertEquals(1720000000L, AlertManager.getInstance(app).getAlert(5100).getTsInit());
        assertEquals(app.getString(R.string.incomingAlert),
                notices.getNotification(5100).extras.getString(Notification.EXTRA_TITLE));
        // The first hub row changed from the done icon to the error icon once the alert arrived.
        assertEquals(R.drawable.ic_error, hubIcon(hubs.getChildAt(0)));

        // A second alert on the hub shows the count.
        alerts.put(new JSONObject("{\"pid\":5101,\"tsInit\":1720001000,\"tsAck\":-1,\"type\":1,\"token\":1234}"));
        push("{\"call\":7,\"station\":\"101\",\"token\":1234}");
        // Two recorded events mean the second alert was announced too.
        idleUntil("the second alert", () -> events.size() == 2);
        View first = hubs.getChildAt(0);
        assertEquals("HZ-1001", ((TextView) first.findViewById(R.id.tvStatusId)).getText().toString());
        // With two open alerts on the hub, the count badge becomes visible and reads 2.
        assertEquals(View.VISIBLE, first.findViewById(R.id.tvCount).getVisibility());
        assertEquals("2", ((TextView) first.findViewById(R.id.tvCount)).getText().toString());
        // Each alert's notification opens its own alert.
        idleUntil("the second notification", () -> notices.getNotification(5101) != null);
        // The "alert" extra holds the alert as JSON; parsing it back from notification 5100 gives
        // 5100, not the later 5101.
        assertEquals(5100, AlertEntry.fromJson(shadowOf(notices.getNotification(5100).contentIntent)
                .getSavedIntent().getStringExtra("alert")).getPid());

        // call 8 confirms alert 5100 by pid_alert, given as a string, and time becomes its tsAck.
        push("{\"call\":8,\"station\":\"101\",\"pid_alert\":\"5100\",\"time\":1720000300}");
        idleUntil("the confirmation", () -> events.size() == 3);
        assertEquals(EventType.ON_ALERT_CONFIRMED, events.get(2).getType());
        assertEquals(1720000300L, events.get(2).getAlert().getTsAck());
        // Confirmation removes both the notification and the alert held by AlertManager.
        assertNull(notices.getNotification(5100));
        assertNull(AlertManager.getInstance(app).getAlert(5100));
    }

    /** Validation, a foreign session key, admin tokens replaced and invalidated. */
    @Test
    public void validationSessionAndConfirmationTokens() throws Exception {
        loginAdmin();
        push("{\"validation\":1}");
        idleUntil("the validation", () -> !events.isEmpty());
        assertEquals(EventType.ON_CONTACT_VALIDATED, events.get(0).getType());
        assertTrue(UserSession.getInstance(app).isUserValidated());

        // A session key other than the device's makes the app log that session out on the server,
        // as the recorded logout shows.
        push("{\"session_key\":\"other\"}");
        idleUntil("the foreign session's logout", () -> !requests("logout").isEmpty());
        assertEquals("other", requests("logout").get(0).get("session"));

        // Ten minutes ahead, in milliseconds; the cancel alarm must trigger at exactly this time.
        long expires = System.currentTimeMillis() + 600000;
        push(token("123456", expires));
        idleUntil("the first token's notification", () -> notices.getNotification(123456) != null);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(
                Context.ALARM_SERVICE)).peekNextScheduledAlarm();
        assertEquals(expires, alarm.triggerAtTime);
        assertEquals(TokenAutoCanceller.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        // A second token replaces the first: its notification goes away and ON_TOKEN_EXPIRED for
        // it lands at index 1, after the validation event at 0.
        push(token("654321", expires));
        idleUntil("the second token's notification", () -> notices.getNotification(654321) != null);
        assertNull(notices.getNotification(123456));
        assertEquals(EventType.ON_TOKEN_EXPIRED, events.get(1).getType());
        assertEquals("123456", events.get(1).getToken());

        // Opens TokenViewActivity from the notification's own intent; invalidating that token
        // value must close the screen and remove the notification.
        Intent open = shadowOf(notices.getNotification(654321).contentIntent).getSavedIntent();
        TokenViewActivity screen =
                Robolectric.buildActivity(TokenViewActivity.class, open).setup().get();
        assertEquals("654321", ((TextView) screen.findViewById(R.id.tvToken)).getText().toString());
        push("{\"confirmation_token_invalidated\":{\"value\":\"654321\"}}");
        idleUntil("the token screen to close", screen::isFinishing);
        assertNull(notices.getNotification(654321));
    }

    /** A refreshed push token is sent to the server with updateFCM. */
    @Test
    public void tokenRefreshUpdatesTheServer() throws Exception {
        loginEscort();
        // onTokenRefresh is called directly; the wait is on the annakey session record, whose fcm
        // field the updateFCM request sets.
        Robolectric.buildService(FirebaseIDService.class).create().get().onTokenRefresh();
        String token = FirebaseInstanceId.getInstance().getToken();
        JSONObject session = server.state().getJSONObject("sessions").getJSONObject("annakey");
        idleUntil("the updateFCM request", () -> token.equals(session.optString("fcm")));
        assertEquals("annakey", requests("updateFCM").get(0).get("session"));
    }

    /** Dropped: pushes before validation or with notifications off, tokens not live or not 777. */
    @Test
    public void droppedPushes() throws Exception {
        loginEscort();
        // The same alert for station 102 is pushed three times; only the last, after validation
        // and with notifications on, may reach the server.
        String alert = "{\"call\":7,\"station\":\"102\",\"token\":4711}";
        // Dropped because the user is not yet validated.
        push(alert);
        UserSession.getInstance(app).markUserValidated();
        AppSettings.getInstance(app).putBoolean("prefNotifyEnabled", false);
        // Dropped because notifications are turned off.
        push(alert);
        push(token("123456", System.currentTimeMillis() + 600000));
        AppSettings.getInstance(app).putBoolean("prefNotifyEnabled", true);
        push(token("123456", System.currentTimeMillis() + 600000));
        UserSession.getInstance(app).setUserType(777);
        push(token("123456", System.currentTimeMillis() - 1000));
        // No token push took effect: currentUser stays null and no cancel alarm is scheduled.
        assertNull(UserSession.currentUser);
        assertNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
                .peekNextScheduledAlarm());

        push(alert);
        idleUntil("the one alert let through", () -> !events.isEmpty());
        // A single checkLastAlert request shows the two earlier alert pushes sent nothing.
        assertEquals(1, requests("checkLastAlert").size());
    }

    private void push(String message) {
        service.onMessageReceived(new RemoteMessage(Collections.singletonMap("message", message)));
    }

    /**
     * Builds a confirmation_token payload; expires is in milliseconds, matching
     * System.currentTimeMillis and the alarm's trigger time.
     */
    private static String token(String value, long expires) {
        return "{\"confirmation_token\":{\"expires\":" + expires + ",\"value\":\"" + value
                + "\",\"event_code\":1}}";
    }
}
