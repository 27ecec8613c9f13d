/*
 * Backs the app's settings screen: it wires preference clicks and changes to a ringtone picker, a
 * bug-report email, a do-not-disturb duration dialog and notification cancelling or syncing.
 * Choosing a do-not-disturb duration turns the notify switch off, stores the re-enable time and
 * sets a wake-up alarm for the re-enable receiver. A per-minute timer then refreshes the summary
 * that counts down to that time. The dependent checkboxes (LED, vibrate, no-network) are greyed
 * and unchecked while notifications are off, and their previous states are saved so they can be
 * restored on re-enable.
 */
package eu.jalnovan.mobile.settings;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.text.format.DateUtils;

import com.google.firebase.iid.FirebaseInstanceId;

import eu.jalnovan.mobile.R;
import eu.jalnovan.mobile.background.receiver.NotificationEnableReceiver;
import eu.jalnovan.mobile.core.NotificationHelper;
import eu.jalnovan.mobile.core.UserSession;
import eu.jalnovan.mobile.utils.AppUtils;
import eu.jalnovan.mobile.utils.DialogFactory;

import java.util.Calendar;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class SettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {

	/**
	 * Request code for the ringtone picker; onActivityResult only handles results that carry this
	 * code.
	 */
	private final int requestCodeRingtone = 32;

	private Preference ledColorPref;
	private Preference notifySoundPref;
	private Preference doNotDisturbPref;

	private CheckBoxPreference vibratePref;
	private CheckBoxPreference ledPref;
	private CheckBoxPreference noNetworkPref;

	private AppSettings storage;

	private Resources resources;

	// Timer for refreshing the re-enable time shown in the summary
	private Timer timer;
	private Handler handler = new Handler();
	private TimerTask timerTask;
	/**
	 * Set by updateReEnableSummary and read in onStart, so the countdown restarts after the
	 * fragment is stopped and started again.
	 */
	private boolean timerRunning = false;
	/**
	 * Epoch milliseconds at which notifications come back on; zero or less means no pending
	 * re-enable, and -1 is written after re-enabling.
	 */
	private long reEnableTime;

	private void startTimer() {
		// A countdown already running is replaced, not left running beside the new one.
		stopTimer();
		timer = new Timer();
		handler = new Handler();
		timerTask = new TimerTask() {
			void refreshRemaining() {
				if (reEnableTime > 0) {
					updateReEnableSummary(reEnableTime);
				}
			}

			@Override
			public void run() {
				try {
					// The refresh runs on the handler's thread, because the summary views must not
					// be touched from the Timer's background thread; if posting throws, the
					// countdown is stopped.
					handler.post(this::refreshRemaining);
				} catch (RuntimeException e) {
					// stop timer
					stopTimer();
				}
			}
		};
		// refresh date/time in summary every minute
		timer.schedule(timerTask, 0, 60 * 1000);
	}

	// call when notifications have been disabled
	private void setPreferencesEnabled(boolean enabled) {
		// A true argument means notifications are off: the dependent preferences are greyed out
		// and unchecked, while false re-enables them and restores the states saved under the "old"
		// keys.
		notifySoundPref.setEnabled(!enabled);
		ledPref.setEnabled(!enabled);
		vibratePref.setEnabled(!enabled);
		ledColorPref.setEnabled(!enabled);
		noNetworkPref.setEnabled(!enabled);

		// when notifications are off, also uncheck the dependent preferences,
		// otherwise restore their stored states
		ledPref.setChecked(!enabled && storage.isOldLedEnabled());
		vibratePref.setChecked(!enabled && storage.isOldVibrateEnabled());
		noNetworkPref.setChecked(!enabled && storage.isOldNoNetworkNotifyEnabled());
	}

	private void stopTimer() {

		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
		System.gc();
	}

	private void disableNotificationsUntil(long reEnableHour) {
		// The field, the stored long and the switch are all updated before the timer starts, so
		// its first tick already sees the new time.
		reEnableTime = reEnableHour;
		storage.putLong("mNotificationReEnableTime", reEnableHour);
		SwitchPreference preference = (SwitchPreference) findPreference("prefNotifyEnabled");
		// Writing the preference through its editor fires onSharedPreferenceChanged, which saves
		// the dependent states and greys those preferences out.
		preference.getEditor().putBoolean("prefNotifyEnabled", false).apply();
		preference.setChecked(false);

		startTimer();

		// Any earlier re-enable alarm is cancelled first, so only the newest chosen time stays
		// scheduled.
		cancelReEnableAlarm(getActivity());
		scheduleReEnable(reEnableHour);
	}

	private void openRingtonePicker() {
		Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION | RingtoneManager.TYPE_ALARM);
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, getString(R.string.selectSound));
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
		// The current tone is preselected in the picker; onActivityResult handles the returned
		// choice.
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Uri.parse(storage.getToneUri()));
		startActivityForResult(intent, requestCodeRingtone);
	}

	private void updateReEnableSummary(final long hourMillis) {

		// The timer can fire after the fragment has left the screen; returning here avoids reading
		// resources or setting a summary on a detached fragment.
		if (isDetached() || !isAdded() || !isVisible()) {
			return;
		}

		//želimen datum
		long hour = hourMillis / 1000;           // v sekundah
		long rest = (hourMillis - System.currentTimeMillis()); // v milisekundah!!

		// Splits the remaining milliseconds into whole days, hours and minutes; for example
		// 95,400,000 ms gives 1 day, a 9,000,000 ms remainder, 2 hours and 30 minutes.
		long daysUntil = rest / (1000 * 60 * 60 * 24);
		long hoursUntilSum = rest % (1000 * 60 * 60 * 24);
		long hoursUntil = hoursUntilSum / (1000 * 60 * 60);
		long minutesUntil = hoursUntilSum % (1000 * 60 * 60) / (1000 * 60);

		// opis
		String days = daysUntil > 0 ? daysUntil + " " + resources.getQuantityString(R.plurals.days, (int) daysUntil) + ", " : "";
		// The hours part ends with "and" only when minutes follow, so with 2 hours and 30 minutes
		// the interval reads as the days part, then "2 hours and 30 minutes".
		String hours;
		if (hoursUntil == 0) {
			hours = "";
		} else if (minutesUntil > 0) {
			hours = hoursUntil + " " + resources.getQuantityString(R.plurals.hours, (int) hoursUntil) + " " + getString(R.string.and) + " ";
		} else {
			hours = hoursUntil + " " + resources.getQuantityString(R.plurals.hours, (int) hoursUntil);
		}
		String minutes = minutesUntil > 0 ? minutesUntil + " " + resources.getQuantityString(R.plurals.minutes, (int) minutesUntil) : "";
		String intrvl = getString(R.string.in) + " " + days + hours + minutes;

		String timeDisplay;
		// Today and tomorrow show the time of day plus the interval; further dates show the date
		// and time without the interval.
		if (DateUtils.isToday(hourMillis)) {
			timeDisplay = getString(R.string.today) + " " + getString(R.string.at) + " " + AppUtils.formatTimestamp(hour, storage.getTimePattern(), getActivity()) + " (" + intrvl + ")";
		} else if (isTomorrow(hourMillis)) {
			timeDisplay = getString(R.string.tomorrow) + " " + getString(R.string.at) + " " + AppUtils.formatTimestamp(hour, storage.getTimePattern(), getActivity()) + " (" + intrvl + ")";
		} else {
			timeDisplay = getString(R.string.on) + " " + AppUtils.formatTimestamp(hour, storage.getDatePattern(), getActivity()) + " " + getString(R.string.at) + " " + AppUtils.formatTimestamp(hour, storage.getTimePattern(), getActivity());
		}
		// With days and exactly one of hours or minutes, the comma after the days becomes "and" (1
		// day and 30 minutes); with days alone the comma is dropped; with nothing left the text
		// says less than a minute remains and the countdown flag is cleared.
		if (!days.isEmpty() && (hours.isEmpty() || minutes.isEmpty()) && (!hours.isEmpty() || !minutes.isEmpty())) {
			timeDisplay = timeDisplay.replace(", ", " " + getString(R.string.and) + " ");
		} else if (!days.isEmpty() && hours.isEmpty()) {
			timeDisplay = timeDisplay.replace(", ", "");
		} else if (days.isEmpty() && hours.isEmpty() && minutes.isEmpty()) {
			timeDisplay = getString(R.string.in) + " " + getString(R.string.lessThanMinute);
			timerRunning = false;
		}

		// če ni danes ali jutri, ustavi timentask timer, ker ne potrebujemo osveževanja ogromno vsako minuto
		if (DateUtils.isToday(hourMillis) || isTomorrow(hourMillis)) {

			// The null check stops the timer's own callback from restarting the timer on each
			// tick, since startTimer stops and replaces the current one.
			if (timer == null) {
				// (ponovno) zaženi odštevalnik
				startTimer();
				timerRunning = true;
			}
		} else {
			// cancel() and clear the timer
			stopTimer();
			timerRunning = false;
		}

		doNotDisturbPref.setSummary(getString(R.string.enableNotificationsAt) + " " + timeDisplay);
	}

	/**
	 * Show dialog with notification disabling options.
	 */
	private void showDoNotDisturbDialog() {

		final String[] entries = resources.getStringArray(R.array.doNotDisturbEntries);
		final int[] durationValuesHours = resources.getIntArray(R.array.doNotDisturbValues);

		// Each entry maps by index to an hour count in the values array, and onDurationClicked
		// reads that value.
		new AlertDialog.Builder(getActivity())
				.setTitle(getString(R.string.doNoDisturbFor))
				.setItems(entries, (dialog, which) -> onDurationClicked(durationValuesHours, dialog, which))
				.setCancelable(true).create().show();
	}

	private boolean isTomorrow(long date) {

		Calendar target = Calendar.getInstance(Locale.getDefault());
		target.setTimeInMillis(date);
		Calendar tomorrow = Calendar.getInstance(Locale.getDefault());

		// Adding a day through Calendar rolls across month and year ends, so on December 31 a
		// target on January 1 of the next year still counts as tomorrow.
		tomorrow.add(Calendar.DAY_OF_YEAR, 1);

		return tomorrow.get(Calendar.YEAR) == target.get(Calendar.YEAR) && tomorrow.get(Calendar.DAY_OF_YEAR) == target.get(Calendar.DAY_OF_YEAR);
	}

	/**
	 * Create and send feedback email (bug issue).
	 */
	private void sendBugReport() {

		// A SENDTO intent with a mailto URI limits the chooser to email apps.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + Uri.encode("app-support@support.example")));

		intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.subjectBugReport));

		String versionCode;

		try {
			versionCode = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionCode + "";
		} catch (PackageManager.NameNotFoundException exc) {
			exc.printStackTrace();
			// If the package lookup fails, the report is still sent with "n/a" as the app version.
			versionCode = "n/a";
		}

		// The leading blank lines leave room for the user's own text above the diagnostics block.
		intent.putExtra(Intent.EXTRA_TEXT,
				"\n\n\n\n\n##### " + getString(R.string.doNotModifyThis) + " #####\n" +
						"Vendor: " + Build.MANUFACTURER + "\n" +
						"Model: " + Build.MODEL + "\n" +
						"Brand: " + Build.BRAND + "\n" +
						"SDK: " + Build.VERSION.SDK_INT + "\n" +
						"Build: " + Build.VERSION.CODENAME + "\n" +
						"V: " + Build.VERSION.RELEASE + "\n" +
						"Screen (usable): " + storage.getScreenDescription() + "\n" +
						// log registration ID
						"FCM Token: " + FirebaseInstanceId.getInstance().getToken() + "\n" +
						// log user ID and FK
						"UID: " + UserSession.getInstance(getActivity()).getUid() + "\n" +
						"FK: " + UserSession.getInstance(getActivity()).getStationId() + "\n" +
						// log app version
						"App v.: " + versionCode + "\n" +
						// log language
						"System locale: " + Locale.getDefault().getDisplayName() + "\n" +
						// log time and date format
						"System TF: " + storage.getTimeFormatPattern() + "\n" +
						"System DF: " + storage.getDateFormatPattern() + "\n" +
						"#######################");

		try {

			startActivity(Intent.createChooser(intent, getString(R.string.mailto)));

		} catch (ActivityNotFoundException ex) {
			// Display warning alert when there is no mail app installed
			AlertDialog dialog = DialogFactory.createHtmlMessageDialog(getActivity(), true, getString(R.string.errorNoEmailClient), getString(R.string.error), getString(R.string.btnOK));
			dialog.show();
		}
	}

	private void scheduleReEnable(final long hour) {
		AlarmManager alarmMgr = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);

		Intent intent = new Intent(getActivity(), NotificationEnableReceiver.class);
		// The intent and request code 0 here match those in cancelReEnableAlarm, so that method
		// finds and cancels this same alarm.
		PendingIntent alarmIntent = PendingIntent.getBroadcast(getActivity(), 0, intent, 0);
		// RTC_WAKEUP takes a wall-clock time in epoch milliseconds and wakes the device to deliver
		// the broadcast.
		alarmMgr.set(AlarmManager.RTC_WAKEUP, hour, alarmIntent);
	}

	void onDurationSelected(long timeMillis) {
		// Zero or negative times from the date-time dialog are ignored and leave notifications
		// unchanged.
		if (timeMillis > 0) {
			disableNotificationsUntil(timeMillis);
		}
	}

	public void cancelReEnableAlarm(Context context) {
		Intent intent = new Intent(context, NotificationEnableReceiver.class);
		PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
		AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmMgr.cancel(alarmIntent);
	}

	void onDurationClicked(int[] durations, DialogInterface dialog, int which) {
		int selected = durations[which];

		// A value of -1 in the durations array opens a date-time picker instead of using a fixed
		// hour count.
		if (selected == -1) {

			DialogFactory.createDateTimeDialog(getActivity(), this::onDurationSelected).show();

		} else {

			// The long literals keep the multiplication in long, because 1000 hours is
			// 3,600,000,000 ms, which would overflow an int; for 2 hours the result is now plus
			// 7,200,000 ms.
			long reEnableHour = System.currentTimeMillis() + selected * 3600L * 1000L;

			disableNotificationsUntil(reEnableHour);
		}
	}

	@Override
	public void onActivityResult(int requestCode, final int resultCode, final Intent data) {

		// Make sure the request was successful
		if (resultCode == Activity.RESULT_OK) {
			// Check which request we're responding to
			if (requestCode == requestCodeRingtone) {
				Uri tone = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
				// A null picked URI means silence was chosen, so the "no sound" text is stored as
				// the marker that onCreate checks.
				if (tone != null) {
					storage.putString("prefToneUri", tone.toString());
					Ringtone ringtone = RingtoneManager.getRingtone(getActivity(), tone);
					notifySoundPref.setSummary(ringtone.getTitle(getActivity()));
					ringtone.stop();
				} else {
					storage.putString("prefToneUri", getString(R.string.notifNoSound));
					notifySoundPref.setSummary(getString(R.string.notifNoSound));
				}
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Load the preferences from an XML resource
		addPreferencesFromResource(R.xml.prefs);

		storage = AppSettings.getInstance(getActivity()); // izognemo se več klicev

		Preference notifyEnabledPref = findPreference("prefNotifyEnabled");
		notifyEnabledPref.setOnPreferenceChangeListener(this);
		Preference reportBug = findPreference("prefBug");
		reportBug.setOnPreferenceClickListener(this);

		notifySoundPref = findPreference("prefNotifySound");
		doNotDisturbPref = findPreference("prefDoNotDisturb");
		vibratePref = (CheckBoxPreference) findPreference("prefNotifyVibrate");
		ledPref = (CheckBoxPreference) findPreference("prefNotifyLED");
		noNetworkPref = (CheckBoxPreference) findPreference("prefNotifyNoNetwork");
		noNetworkPref.setOnPreferenceChangeListener(this);
		doNotDisturbPref.setOnPreferenceClickListener(this);
		notifySoundPref.setOnPreferenceClickListener(this);
		ledColorPref = findPreference("prefLedColor");

		String uriSound = storage.getToneUri();

		// A null or empty tone URI, or the "no sound" marker, is shown as "no sound" instead of
		// being looked up as a ringtone.
		if (uriSound != null && !uriSound.isEmpty() && !uriSound.equals(getString(R.string.notifNoSound))) {

			Ringtone ringtone = RingtoneManager.getRingtone(getActivity(), Uri.parse(uriSound));
			notifySoundPref.setSummary(ringtone.getTitle(getActivity()));
		} else {
			notifySoundPref.setSummary(getString(R.string.notifNoSound));
		}

		// set enabled status based on whether notifications are enabled
		setPreferencesEnabled(!storage.isNotifyEnabled());

		// A re-enable time saved earlier is restored, so the countdown continues after the screen
		// is recreated.
		reEnableTime = storage.getNotificationReEnableTime();

		// if a re-enable time is set, keep its summary updated
		if (reEnableTime > 0) {
			// run the updater
			startTimer();
		}

		ledColorPref.setSummary(storage.getColor());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		stopTimer();

		// Saving happens only while notifications are on; while off, the checkboxes are forced
		// unchecked, and saving them would overwrite the saved states with false.
		if (storage.isNotifyEnabled()) {
			String[] preferenceKeys = {"oldNotifyNoNetworkEnabled", "oldLEDEnabled", "oldVibrateEnabled"};
			boolean[] preferenceValues = {noNetworkPref.isChecked(), ledPref.isChecked(), vibratePref.isChecked()};
			storage.putBooleans(preferenceKeys, preferenceValues);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		sharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		stopTimer();
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object value) {

		// Returning true below accepts every change, including ones for keys not handled here.
		switch (preference.getKey()) {

			case "prefNotifyNoNetwork":
				if (value.equals(false)) {
					// Turning the no-network option off removes the notification shown under this
					// fixed id; turning it on while offline starts the sync task right away.
					NotificationHelper.cancelNotification(getActivity(), 2147483635);
				} else {
					if (!storage.isOnline()) {
						NotificationHelper.startSyncTask(getActivity());
					}
				}
				break;
		}

		return true;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {

		switch (preference.getKey()) {
			case "prefBug":
				sendBugReport();
				break;
			case "prefNotifySound":
				openRingtonePicker();
				break;
			case "prefDoNotDisturb":
				showDoNotDisturbDialog();
				break;
		}

		// Returning false leaves the framework's default click handling in place after these
		// actions.
		return false;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshes the summary at once, without waiting for the next timer tick.
		if (reEnableTime > 0) {
			updateReEnableSummary(reEnableTime);
		}
	}

	/**
	 * Izvedi ustrezno dejavnost, ko je v nastavitvah spremenjena posamezna vrednost.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

		switch (key) {

			case "prefNotifyEnabled":
				if (!storage.isNotifyEnabled()) {
					// disabling notifications - cancel shown notifications and remember the dependent states
					NotificationHelper.cancelAllNotifications(getActivity());
					// The dependent states are saved before setPreferencesEnabled unchecks the
					// boxes; in the other order the saved values would all be false.
					String[] preferenceKeys = {"oldNotifyNoNetworkEnabled", "oldLEDEnabled", "oldVibrateEnabled"};
					boolean[] preferenceValues = {noNetworkPref.isChecked(), ledPref.isChecked(), vibratePref.isChecked()};
					storage.putBooleans(preferenceKeys, preferenceValues);
					setPreferencesEnabled(!storage.isNotifyEnabled());
				} else {

					// re-enabling - clear timers and alarm, restore the switch value
					stopTimer();

					cancelReEnableAlarm(getActivity());

					setPreferencesEnabled(!storage.isNotifyEnabled());
					((SwitchPreference) findPreference("prefNotifyEnabled")).setChecked(true);

					// check if connected to mNetwork
					if (!storage.isOnline() && storage.isNotifyNoNetwork()) {
						NotificationHelper.startSyncTask(getActivity());
					}

					doNotDisturbPref.setSummary(getString(R.string.prefDoNotDisturbSummary));

					// Clearing the stored and in-memory time stops later resumes and timer ticks
					// from showing a countdown.
					storage.putLong("mNotificationReEnableTime", -1);
					reEnableTime = -1;
				}
				break;
			case "prefNotifyLED":
				// The LED color choice is usable only while the LED checkbox is on.
				boolean enabled = AppSettings.getInstance(getActivity()).isNotifyLed();
				ledColorPref.setEnabled(enabled);
				break;
			case "prefLedColor":
				storage.setColor(ledColorPref.getSummary().toString());
				break;
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		resources = getResources();
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// Preference changes are observed only while the fragment is started; onDestroyView
		// unregisters this listener.
		sharedPreferences.registerOnSharedPreferenceChangeListener(this);

		if (timerRunning) {
			// (ponovno) zaženi odštevalnik
			startTimer();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		stopTimer();
	}
}
