package eu.jalnovan.mobile.settings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;

import com.securepreferences.SecurePreferences;

import eu.jalnovan.mobile.model.core.AlertEntry;
import eu.jalnovan.mobile.utils.ApiUrls;

import java.text.SimpleDateFormat;
import java.util.HashMap;

/**
 * @brief This class provides an interface for App configuration information and retrieval.
 * Values are stored in the default shared preferences.
 */

@SuppressLint("UseSparseArrays")
public final class AppSettings {

	/**
	 * Holds the application context taken in getInstance, so the static reference keeps no
	 * activity alive.
	 */
	static Context appContext;
	private static SecurePreferences helper;
	private final static AppSettings instance = new AppSettings();
	private static SharedPreferences prefs;
	private final String colorKey = "realColor";
	/**
	 * Keyed by type ID. LanguageSyncTask replaces these maps with tables loaded from the database,
	 * then merges server entries into them.
	 */
	HashMap<Integer, String> situationTypeNames = new HashMap<Integer, String>();
	HashMap<Integer, String> communicationEventTypeNames = new HashMap<Integer, String>();

	/**
	 * @brief Callback to indicate language tables have been changed.
	 */
	public interface SyncCallback {
		/**
		 * @brief Invoked when language resources have been loaded.
		 */
		void onLanguagesReady();

		/**
		 * @brief Invoked when language resources have been synced for the
		 *        first time.
		 * @note This is useful for when the App is launched for the first time.
		 */
		void onInitialSync();
	};

	/**
	 * Private, so the static instance returned by getInstance is the only one.
	 */
	private AppSettings() {
	}

	/**
	 * @brief Singleton access method; sets up the shared helpers on first use.
	 * @param context
	 *            The activity context.
	 * @return Singleton instance.
	 */
	public synchronized static AppSettings getInstance(final Context context) {

		// These statics are set only on the first call, from whichever context arrives first;
		// later contexts are ignored. synchronized keeps two first calls from creating them twice.
		// Every other member reads these statics, so getInstance must run first.
		if (helper == null) {
			AppSettings.helper = new SecurePreferences(context);
		}

		if (prefs == null) {
			AppSettings.prefs = PreferenceManager
					.getDefaultSharedPreferences(context);
		}

		if (appContext == null) {
			appContext = context.getApplicationContext();
		}

		return instance;
	}

	final void setLanguageHash(final String hash) {
		putString("language_hash", hash);
	}

	/**
	 * The "" fallback means no hash has been stored yet. LanguageSyncTask treats that as the first
	 * sync and then skips the stored tables.
	 */
	final String getLanguageHash() {
		return getString("language_hash", "");
	}

	public String getColor() {
		return prefs.getString(colorKey, "#ff4081");
	}

	/**
	 * Returns null for an ID not in the table, including before any table is loaded.
	 */
	public String getCommunicationEventName(final int typeID) {
		return communicationEventTypeNames.get(typeID);
	}

	public String getSituationTypeName(final AlertEntry alert) {
		return situationTypeNames.get(alert.getType());
	}

	/**
	 * The last stored hash goes into the request URL, and a response of -1 then means the tables
	 * are unchanged. The thread pool executor keeps this task from queuing behind other
	 * AsyncTasks.
	 */
	public void syncLanguages(final SyncCallback callbacks) {
		final String url = ApiUrls.getInstance(AppSettings.appContext)
				.getLanguageUrl(getLanguageHash());
		new LanguageSyncTask(this, callbacks, url).executeOnExecutor(
				AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
	}

	/**
	 * @brief Stores the color value.
	 * @param htmlColor
	 *            A valid HTML RGB color hash (e.g., "#FFFFFF").
	 */
	void setColor(final String htmlColor) {

		final SharedPreferences.Editor editor = prefs.edit();
		
		editor.putString(colorKey, htmlColor);
		// apply updates the in-memory values at once and writes to disk in the background, so
		// getColor sees the new value immediately.
		editor.apply();
	}

	public void putInt(final String key, final int value) {
		final SharedPreferences.Editor editor = prefs.edit();
		
		editor.putInt(key, value);
		
		editor.apply();
	}

	public void putLong(final String key, final long value) {
		final SharedPreferences.Editor editor = prefs.edit();
		
		editor.putLong(key, value);
		
		editor.apply();
	}

	public void putString(final String key, final String value) {
		final SharedPreferences.Editor editor = prefs.edit();
		
		editor.putString(key, value);
		
		editor.apply();
	}

	public void putBoolean(final String key, final boolean value) {
		final SharedPreferences.Editor editor = prefs.edit();
		
		editor.putBoolean(key, value);
		
		editor.apply();
	}

	void putBooleans(final String[] keys, final boolean[] values) {
		// Checked before editing, so a length mismatch writes nothing.
		if (keys.length != values.length) {
			throw new IllegalArgumentException("Array lengths do not match! "
					+ "SharedPreferences update aborted");
		}

		final SharedPreferences.Editor editor = prefs.edit();
		
		int i;
		
		for (i=0; i<keys.length; i++) {
			editor.putBoolean(keys[i], values[i]);
		}

		// One apply covers all keys, so the values are stored together.
		editor.apply();
	}

	public String getDatePattern() {
		return getDateFormatPattern();
	}

	public String getString(final String key, final String fallback) {
		return prefs.getString(key, fallback);
	}

	public void remove(final String key) {
		final SharedPreferences.Editor editor = prefs.edit();
		
		editor.remove(key);
		
		editor.apply();
	}

	public boolean isNetworkAvailable(final Context context) {

		final ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		final NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();

		return activeNetworkInfo != null
				&& activeNetworkInfo.isConnectedOrConnecting();
	}

	/**
	 * 0 is both the default and a possible stored value, so callers cannot tell them apart.
	 */
	public int getInt(final String key) {
		return prefs.getInt(key, 0);
	}

	public String getDateTimePattern() {
		// The two patterns are joined by " \t ", e.g. "M/d/yy \t h:mm a".
		return getDateFormatPattern() + " \t " + getTimeFormatPattern();
	}

	public String getTimePattern() {
		return getTimeFormatPattern();
	}

	public boolean isNotifyEnabled() {
		return prefs.getBoolean("prefNotifyEnabled", true);
	}

	/**
	 * -1 when no time has been stored.
	 */
	long getNotificationReEnableTime() {
		return prefs.getLong("mNotificationReEnableTime", -1);
	}

	public boolean isUidUpdateNeeded() {
		return prefs.getBoolean("needUpdateUid", false);
	}

	public boolean isNotifyVibrate() {
		return prefs.getBoolean("prefNotifyVibrate", true);
	}

	public boolean isNotifyLed() {
		return prefs.getBoolean("prefNotifyLED", true);
	}

	public boolean isNotifyNoNetwork() {
		return prefs.getBoolean("prefNotifyNoNetwork", true);
	}

	public String getToneUri() {
		// Falls back to the system's default notification sound.
		return prefs.getString("prefToneUri", RingtoneManager
				.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION).toString());
	}

	public boolean hasReceivedAllAlerts() {
		return prefs.getBoolean("gotAllAlerts", false);
	}

	boolean isOldVibrateEnabled() {
		return prefs.getBoolean("oldVibrateEnabled", true);
	}

	boolean isOldLedEnabled() {
		return prefs.getBoolean("oldLEDEnabled", true);
	}

	boolean isOldNoNetworkNotifyEnabled() {
		return prefs.getBoolean("oldNotifyNoNetworkEnabled", true);
	}

	/**
	 * Same test as isNetworkAvailable, but it uses the stored application context. A connection
	 * still being set up counts as online.
	 */
	public boolean isOnline() {
		final ConnectivityManager connectivityManager = (ConnectivityManager) appContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		final NetworkInfo activeNetInfo = connectivityManager
				.getActiveNetworkInfo();
		return activeNetInfo != null
				&& activeNetInfo.isConnectedOrConnecting();
	}

	/**
	 * @brief Looks up whether this is a large-screen device.
	 * @return True if the "large_device" preference is set for this
	 *         device.
	 */
	public boolean isLargeDevice() {
		return prefs.getBoolean("large_device", false);
	}

	/**
	 * @brief A user-friendly string summarizing the size and logical dimensions
	 *        of the device.
	 */
	String getScreenDescription() {

		final DisplayMetrics dm = appContext.getResources()
				.getDisplayMetrics();

		// Width is truncated here and height only when formatted. For example, 1080x1920 px at
		// density 3.0 gives "360x640dp / 1080x1920px".
		final float dpiHeight = dm.heightPixels / dm.density;
		final int dpiWidth = (int) (dm.widthPixels / dm.density);

		return dpiWidth + "x" + (int) dpiHeight + "dp / " + dm.widthPixels + "x"
				+ dm.heightPixels + "px";
	}

	/**
	 * @return The physical height of the device, in pixels.
	 */
	public int getScreenHeightPx() {
		return appContext.getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * @return The physical width of the device, in pixels.
	 */
	public int getScreenWidthPx() {
		return appContext.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * @brief Obtains the user's preferred Date format.
	 * @return The user's system format for displaying dates.
	 */
	@SuppressWarnings("deprecation")
	String getDateFormatPattern() {
		// The cast assumes the platform returns a SimpleDateFormat; any other DateFormat would
		// throw ClassCastException. toLocalizedPattern gives the pattern letters in the locale's
		// form.
		final SimpleDateFormat dateFormat = (SimpleDateFormat) DateFormat
				.getDateFormat(AppSettings.appContext.getApplicationContext());
		return dateFormat.toLocalizedPattern();
	}

	/**
	 * @return The user's system format for displaying times.
	 */
	@SuppressWarnings("deprecation")
	String getTimeFormatPattern() {
		final SimpleDateFormat timeFormat = (SimpleDateFormat) DateFormat
				.getTimeFormat(AppSettings.appContext.getApplicationContext());
		return timeFormat.toLocalizedPattern();
	}
}
