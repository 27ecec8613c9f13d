package eu.jalnovan.mobile.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.securepreferences.SecurePreferences;

import eu.jalnovan.mobile.R;
import eu.jalnovan.mobile.activities.UserSelectActivity;
import eu.jalnovan.mobile.db.DbHelper;
import eu.jalnovan.mobile.model.HomeHub;
import eu.jalnovan.mobile.model.TokenInfo;
import eu.jalnovan.mobile.model.core.AlertEntry;
import eu.jalnovan.mobile.model.core.LogEntry;
import eu.jalnovan.mobile.settings.AppSettings;
import eu.jalnovan.mobile.utils.ApiUrls;
import eu.jalnovan.mobile.utils.DialogFactory;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class to manage the user session.
 * Here you can also retrieve user specific data.
 */
public final class UserSession {

    /* session data */
    public static volatile TokenInfo currentUser = null;
    /**
     * Cached primary hub. It stays null until setHomeHub runs, after which getHomeHub stops
     * reading preferences.
     */
    private static HomeHub homeHub = null;

    /* session login info persistent */
    private static SharedPreferences prefs;
    /**
     * Holds the session key apart from prefs, and both are cleared on logout. These statics stay
     * null until getInstance runs, and instance methods need them.
     */
    private static SecurePreferences tokenStore;
    private static Context appContext;

    public static ArrayList<LogEntry> accountList;
    public static ArrayList<HomeHub> homeHubList;

    /**
     * This class only resets it, in logoutFromActivity.
     */
    public static boolean loggingOut = false;
    public static boolean pendingRefresh = false;

    /* instance */
    private static final UserSession INSTANCE = new UserSession();

    /**
     * Private constructor
     */
    private UserSession() { }

    /**
     * Returns UserSession instance
     * @param context application context
     * @return UserSession
     */
    public static synchronized UserSession getInstance(Context context) {
        // Each store is created once from the application context. Later contexts are ignored.
        if (appContext == null) {
            appContext = context.getApplicationContext();
        }
        if (prefs == null) {
            prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
        }

        if (tokenStore == null) {
            tokenStore = new SecurePreferences(appContext);
        }
        return INSTANCE;
    }

    /**
     * Clears the session and redirects to the user selection
     * @param activity current Activity to handle
     * @param isUpdate start UserSelect as update
     */
    private void logoutAndRedirect(Activity activity, boolean isUpdate) {
        // Cleared before UserSelectActivity starts, so it starts without the old key, preferences
        // or database rows.
        clearSession();
        Intent selectUser = new Intent(activity, UserSelectActivity.class);

        if (isUpdate) {
            selectUser.putExtra("app_outdated", "bullshit");
        }

        activity.startActivity(selectUser);
        activity.finish();
        // Called right after finish so the slide animation applies to this switch.
        activity.overridePendingTransition(android.R.anim.slide_in_left,
                android.R.anim.slide_out_right);

        // destroy all notifications
        NotificationHelper.cancelAllNotifications(activity);
    }

    /**
     * Clear the session data and clear cached data
     */
    private void clearSession() {
        // remove old preferences
        tokenStore.edit().clear().apply();
        // apply updates memory at once and writes to disk in the background.
        prefs.edit().clear().apply();

        // now clear local DB
        DbHelper db = new DbHelper(appContext);
        db.clearAll();
        db.close();
    }

    /**
     * Returns a human readable message for a situation code
     * @param item AlertEntry instance
     * @param context application context
     * @return situation message
     */
    public String getSituationMessage(AlertEntry item, Context context) {
        int situationCode = item.getType();
        AppSettings settings = AppSettings.getInstance(context);

        String message;
        // Falls back to the raw code when no text is configured, e.g. "Unexpected situation code:
        // 42".
        if (settings.getSituationTypeName(item) != null) {
            message = settings.getSituationTypeName(item);
        } else {
            message = "Unexpected situation code: " + situationCode;
        }

        return message;
    }

    /**
     * Sets the user type
     * @param value numeric value
     */
    public void setUserType(int value) {
        AppSettings.getInstance(appContext)
                .putInt("user_type", value);
    }

    /**
     * Logout the user, show a progress dialog
     * @param activity current active activity
     */
    public void logout(Activity activity) {
        Dialog dialog = DialogFactory.createProgressDialog(activity,
                false, activity.getString(R.string.loggingOut), 0.7f);

        dialog.show();

        // The listeners dismiss the progress dialog on both success and error.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET,
                ApiUrls.getInstance(activity).getLogoutUrl(),
                LogoutResponseListener.create(this, dialog, activity),
                LogoutErrorListener.create(dialog, activity));
                RequestManager.getInstance(activity)
                .getRequestQueue()
                .add(request);
    }

    /**
     * Logout directly from an activity without a server request
     * @param activity current activity
     * @param isUpdate start UserSelect as update
     */
    public void logoutFromActivity(Activity activity, boolean isUpdate) {
        // Skips the server request. Local data is cleared and the user is redirected at once.
        logoutAndRedirect(activity, isUpdate);
        loggingOut = false;
    }

    /**
     * Handles the logout response of this class
     * @param dialog the current progress dialog
     * @param activity activity
     * @param response JSON response
     */
    void handleLogoutResponse(Dialog dialog,
                              Activity activity, JSONObject response) {
        dialog.dismiss();

        // "success" wins over "error". A response with neither only dismisses the dialog.
        if (response.has("success")) {
            logoutAndRedirect(activity, false);
        } else if (response.has("error")) {
            try {
                switch (response.getInt("error")) {
                    // 801 is handled like success: the local session is cleared and the user is
                    // redirected.
                    case 801:
                        logoutAndRedirect(activity, false);
                        return;
                    // 810 shows its own dialog and keeps the local session.
                    case 810:
                        Dialog adminDialog = DialogFactory.createHtmlMessageDialog(activity, true,
                                activity.getString(R.string.error_admin_logout),
                                activity.getString(R.string.error),
                                activity.getString(R.string.btnOK));
                        adminDialog.show();
                        return;
                    default:
                        break;
                }
            } catch (JSONException ignore) { }

            Dialog errorDialog = DialogFactory.createHtmlMessageDialog(activity, true,
                    activity.getString(R.string.errorLogoutFailed),
                    activity.getString(R.string.error),
                    activity.getString(R.string.btnOK));

            errorDialog.show();
        }
    }

    /**
     * Sets and saves the current primary homeHub
     * @param homeHub primary HomeHub instance
     */
    public void setHomeHub(HomeHub homeHub) {
        UserSession.homeHub = homeHub;
        AppSettings settings = AppSettings.getInstance(appContext);
        // The saved string is what getHomeHub parses once the static is null again, e.g. after the
        // process restarts.
        settings.putString("homehub", UserSession.homeHub.toString());
    }

    /**
     * Save the session key to prefs
     * @param key session key
     */
    public void saveSessionKey(String key) {
        SharedPreferences.Editor tokenEditor = tokenStore.edit();
        tokenEditor.putString("s_key", key);
        tokenEditor.apply();
    }

    /**
     * Send a logout request to the server for a specific session key
     * @param key session key
     * @param context application context
     */
    public void sendLogoutRequest(String key, Context context) {
        String getLogout;
        // Uses the key given, not the stored one, so another session can be ended. The uid is
        // always the current one.
        getLogout = ApiUrls.baseUrl +
                "?method=logout&session="+key+"&uid="+getUid()+"&v=2";

        // Errors are dropped and success is only logged, so the result never reaches the caller.
        JsonObjectRequest logoutRequest = new JsonObjectRequest(
                Request.Method.GET, getLogout,
                TerminateSessionListener.create(key),
                IgnoreErrorListener.getInstance());

        RequestManager.getInstance(context).getRequestQueue().add(logoutRequest);
    }

    /**
     * Checks whether a session key is stored
     * @return boolean true or false
     */
    public boolean hasSession() {
        boolean result = true;
        try {
            // A missing key reads as "", so both empty and null count as no session.
            if (getSessionKey().isEmpty()) {
                result = false;
            }
        } catch (NullPointerException ignore) {
            result = false;
        }

        return result;
    }

    /**
     * Sets the current username
     * @param s the username as String
     */
    public void setUsername(String s) {
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putString("username", s);
        prefsEditor.apply();
    }

    public boolean isIapEligible() {
        return prefs.getBoolean("iap_eligible", false);
    }

    /**
     * Retrieve the primary homeHub
     * @return HomeHub instance
     */
    public synchronized HomeHub getHomeHub() {
        // With no cached hub, it parses the stored string on each call, or "" when none is saved.
        // The result is not cached.
        return homeHub != null ? homeHub : new HomeHub().parse(prefs.getString("homehub", ""));
    }

    /**
     * Set the uid
     * @param s uid as String
     */
    public void setUid(String s) {
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putString("uid", s);
        prefsEditor.apply();
    }

    /**
     * Returns the stationId for the current user.
     * @return the customer's stationId as int
     */
    public int getStationId() {
        // Stored as a string. A missing value gives 0, and a non-numeric value throws
        // NumberFormatException.
        return Integer.parseInt(prefs.getString("fkStation", "0"));
    }

    /**
     * Get the current user type for special handling.
     * @return current user type as int
     */
    public int getUserType() {
        return prefs.getInt("user_type", 0);
    }

    /**
     * Get the current username
     * @return username as String
     */
    public String getUsername() {
        return prefs.getString("username", "");
    }

    /**
     * Get current user uid
     * @return user uid as String
     */
    public String getUid() {
        return prefs.getString("uid", "");
    }

    /**
     * Get current session key
     * @return session key as String
     */
    public String getSessionKey() {
        // Read from tokenStore, not prefs, matching saveSessionKey.
        return tokenStore.getString("s_key", "");
    }

    /**
     * Mark the current user as verified
     */
    public void markUserValidated() {
        AppSettings.getInstance(appContext).putBoolean("user_validated", true);
    }

    /**
     * Mark the current user as not verified
     */
    public void markUserInvalidated() {
        AppSettings.getInstance(appContext).putBoolean("user_validated", false);
    }

    /**
     * Returns if a user is validated
     * @return boolean true or false
     */
    public boolean isUserValidated() {
        return prefs.getBoolean("user_validated", false);
    }
}
