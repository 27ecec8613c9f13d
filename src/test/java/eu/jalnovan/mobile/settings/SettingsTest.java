/*
 * Drives the settings screen with Robolectric and checks how its preferences depend on one another
 * and on the app-wide AppSettings. The long test opens the screen from the drawer's recorded
 * intent and toggles rows by key with tap. It then follows do-not-disturb from its choice dialog
 * to the AlarmManager alarm, and through that alarm back to notifications on. The other tests
 * cover the ringtone picker's silent result surviving a reopened screen, and putBooleans writing
 * both keys or none. AppSettings is reached through getInstance, so each step sees what earlier
 * steps stored.
 */
package eu.jalnovan.mobile.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TimePicker;

import eu.jalnovan.mobile.AppTestBase;
import eu.jalnovan.mobile.R;
import eu.jalnovan.mobile.activities.MainActivity;
import eu.jalnovan.mobile.activities.SettingsActivity;
import eu.jalnovan.mobile.background.receiver.NotificationEnableReceiver;
import eu.jalnovan.mobile.model.core.BusEvent;

import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;

/** Settings, do-not-disturb and its re-enable alarm, and AppSettings.putBooleans. */
public class SettingsTest extends AppTestBase {

    /**
     * Notification ID of the app's no-network notice; the test looks the notice up by it, so it
     * must equal the app's own value.
     */
    private static final int NO_NETWORK_ID = 2147483635;

    /** The drawer's settings entry, each setting, the alarm. */
    @Test
    public void settingsFromTheDrawer() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        loginEscort();
        MainActivity main = startMain();
        ((ListView) main.findViewById(R.id.left_drawer)).performItemClick(null, 1, 1);
        // Robolectric does not launch the started activity, so the screen is built from that
        // recorded intent and taken through its lifecycle with setup.
        SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        PreferenceFragment fragment = (PreferenceFragment) screen.getFragmentManager()
                .findFragmentById(android.R.id.content);
        // The fragment's ListView holds one Preference per row, which tap searches by key.
        ListView list = fragment.getView().findViewById(android.R.id.list);
        SwitchPreference notify = (SwitchPreference) fragment.findPreference("prefNotifyEnabled");
        CheckBoxPreference led = (CheckBoxPreference) fragment.findPreference("prefNotifyLED");
        CheckBoxPreference vibrate =
                (CheckBoxPreference) fragment.findPreference("prefNotifyVibrate");
        Preference ledColor = fragment.findPreference("prefLedColor");
        Preference disturb = fragment.findPreference("prefDoNotDisturb");

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        // The current network is kept so the device can be put back online once the no-network
        // checks end.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        ShadowConnectivityManager network = shadowOf(connectivity);
        // A null active network reads as offline, the condition under which the no-network notice
        // is posted.
        network.setActiveNetworkInfo(null);
        NotificationManager notices = (NotificationManager) app.getSystemService(
                Context.NOTIFICATION_SERVICE);
        // Two toggles bring the preference back to its starting state. The notice must then appear
        // while offline, so that state is on. The third tap turns it off and must cancel the
        // notice at once, and the fourth leaves it on for the rest of the test.
        tap(list, "prefNotifyNoNetwork");
        tap(list, "prefNotifyNoNetwork");
        idleUntil("the no-network notice",
                () -> shadowOf(notices).getNotification(NO_NETWORK_ID) != null);
        tap(list, "prefNotifyNoNetwork");
        assertNull(shadowOf(notices).getNotification(NO_NETWORK_ID));
        tap(list, "prefNotifyNoNetwork");
        network.setActiveNetworkInfo(online);

        // Turning the LED off greys out the LED colour, so LED started out on.
        tap(list, "prefNotifyLED");
        assertFalse(ledColor.isEnabled());
        // Turning notifications off disables every sub-setting and unchecks vibrate.
        tap(list, "prefNotifyEnabled");
        for (String key : new String[] {"prefNotifySound", "prefNotifyVibrate", "prefNotifyLED",
                "prefLedColor", "prefNotifyNoNetwork"})
            assertFalse(key, fragment.findPreference(key).isEnabled());
        assertFalse(vibrate.isChecked());
        // Turning them back on restores each sub-setting's earlier value: vibrate comes back
        // checked, while LED stays off as it was set above.
        tap(list, "prefNotifyEnabled");
        assertTrue(vibrate.isEnabled() && vibrate.isChecked());
        assertTrue(led.isEnabled() && !led.isChecked());

        // Timer threads alive before do-not-disturb is used; the later wait passes once every
        // Timer thread started by the two choices has ended.
        Set<Thread> timers = timerThreads();
        tap(list, "prefDoNotDisturb");
        // Item 0 of the duration dialog switches notifications off at once and gives the
        // preference a countdown summary.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertFalse(notify.isChecked());
        idleUntil("the re-enable summary", () -> disturb.getSummary().toString()
                .startsWith(screen.getString(R.string.enableNotificationsAt)));
        tap(list, "prefDoNotDisturb");
        // Item 6 opens the custom date and time picker instead of a fixed duration.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(6);
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        Calendar day = Calendar.getInstance();
        // Three days ahead at 10:30, so the summary names a day rather than counting down.
        day.add(Calendar.DATE, 3);
        ((DatePicker) picker.findViewById(R.id.datePicker1)).updateDate(day.get(Calendar.YEAR),
                day.get(Calendar.MONTH), day.get(Calendar.DATE));
        TimePicker time = picker.findViewById(R.id.timePicker1);
        time.setHour(10);
        time.setMinute(30);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        String onDay = screen.getString(R.string.enableNotificationsAt) + " "
                + screen.getString(R.string.on);
        idleUntil("the chosen time's summary",
                () -> disturb.getSummary().toString().startsWith(onDay));
        AppSettings settings = AppSettings.getInstance(app);
        Calendar chosen = Calendar.getInstance();
        chosen.setTimeInMillis(settings.getNotificationReEnableTime());
        assertEquals(day.get(Calendar.DAY_OF_YEAR), chosen.get(Calendar.DAY_OF_YEAR));
        assertEquals(10, chosen.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, chosen.get(Calendar.MINUTE));
        // A time three days away needs no countdown, and the first duration's countdown ended.
        idleUntil("the countdowns to stop", () -> timers.containsAll(timerThreads()));
        ShadowAlarmManager alarms =
                shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // One alarm remains after two choices, and it fires at the custom time, so the custom
        // choice replaced the first duration's alarm.
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(settings.getNotificationReEnableTime(), alarm.triggerAtTime);
        assertEquals(NotificationEnableReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        // Recording starts before the alarm fires so that the bus event posted by the receiver is
        // not missed.
        List<BusEvent> events = recordBusEvents();
        // Firing the alarm runs NotificationEnableReceiver, which turns notifications back on and
        // asks the server for station 102's last alert; the test expects alert 6002 from it.
        alarms.fireAlarm(alarm);
        idleUntil("the station's last alert", () -> !events.isEmpty());
        assertEquals(6002, events.get(0).getAlert().getPid());
        assertEquals("102", requests("checkLastAlert").get(0).get("station"));
        assertTrue(notify.isChecked());
        // -1 means no re-enable time is pending, and the summary goes back to its default text.
        assertEquals(-1, settings.getNotificationReEnableTime());
        assertEquals(screen.getString(R.string.prefDoNotDisturbSummary), disturb.getSummary());
    }

    /** Silence picked in the ringtone picker still reads as no sound when the settings open again. */
    @Test
    public void silencePickedStaysNoSound() throws Exception {
        loginEscort();
        SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        tap(soundSettings(screen).getView().findViewById(android.R.id.list), "prefNotifySound");
        // An empty result intent carries no picked-ringtone extra, which is how the ringtone
        // picker reports silence.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent());
        // A fresh activity reads the stored choice back, so its summary must show the no-sound
        // text.
        SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals(again.getString(R.string.notifNoSound),
                soundSettings(again).findPreference("prefNotifySound").getSummary());
    }

    private static PreferenceFragment soundSettings(SettingsActivity screen) {
        // The settings fragment is placed in the activity's content view, so it is found by
        // android.R.id.content.
        return (PreferenceFragment) screen.getFragmentManager().findFragmentById(android.R.id.content);
    }

    /** The countdown timers' threads now alive. */
    private static Set<Thread> timerThreads() {
        Set<Thread> timers = new HashSet<>();
        // java.util.Timer names its threads Timer-N by default, so this collects the countdowns'
        // timers along with any other Timer in the process.
        for (Thread thread : Thread.getAllStackTraces().keySet())
            if (thread.getName().startsWith("Timer-"))
                timers.add(thread);
        return timers;
    }

    /** putBooleans writes all keys together, and nothing when the arrays differ in length. */
    @Test
    public void putBooleansNeedsMatchingArrays() {
        AppSettings settings = AppSettings.getInstance(RuntimeEnvironment.getApplication());
        String[] keys = {"oldLEDEnabled", "oldVibrateEnabled"};
        try {
            // The failed call must leave oldLEDEnabled unchanged, even though the first key had a
            // value to write.
            settings.putBooleans(keys, new boolean[] {false});
            fail("length mismatch accepted");
        } catch (IllegalArgumentException expected) {
            assertTrue(settings.isOldLedEnabled());
        }
        // With equal lengths, both keys are written in one call.
        settings.putBooleans(keys, new boolean[] {false, false});
        assertFalse(settings.isOldLedEnabled() || settings.isOldVibrateEnabled());
    }

    /** Clicks the preference's row, as a user would. */
    private static void tap(ListView list, String key) {
        // Rows are matched by preference key; a key with no row clicks nothing, so a later
        // assertion fails instead.
        for (int i = 0; i < list.getCount(); i++)
            if (key.equals(((Preference) list.getItemAtPosition(i)).getKey()))
                list.performItemClick(null, i, i);
    }
}
