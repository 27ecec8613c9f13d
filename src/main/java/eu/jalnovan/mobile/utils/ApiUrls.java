/*
 * Builds the GET URLs for each backend method from a shared base URL, the session key and device
 * uid from UserSession, and a fixed v=2 parameter, and turns server error codes into dialogs or
 * toasts. It is a singleton whose getInstance call stores the application context and session in
 * static fields; every URL builder and error handler reads those, so getInstance must run before
 * any of them. Password logins send an MD5 hex digest built by the nested Md5Util rather than the
 * password itself.
 */
package eu.jalnovan.mobile.utils;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import eu.jalnovan.mobile.R;
import eu.jalnovan.mobile.core.UserSession;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public final class ApiUrls {

    /** Path to the root directory of the application. */
    public static final String ROOT_DIR = Environment.getExternalStorageDirectory() + File.separator + ".jalnovan";
    /** Path to the dir containing cached icons. */
    public static final String ICONS_DIR = ROOT_DIR + File.separator + "icons";
    /** Support a test server. */
    public static boolean useTestServer = false;
    /** The base URL for the application. */
    public static String baseUrl = useTestServer ?
            "https://apptest.backend.example/" :
            "https://app.backend.example/";
    /** Supported languages. */
    private static final String[] LANGUAGES = {"en","de","nl"};
    /** Singleton instance. */
    private static final ApiUrls INSTANCE = new ApiUrls();
    /** Application context. */
    private static Context appContext;
    /** Reference to the global UserSession. */
    private static UserSession session;

    /** Constructor. */
    private ApiUrls() {}

    /** Singleton access. */
    public static synchronized ApiUrls getInstance(Context context) {
        // Only the first caller's context is kept, as the application context, so the static field
        // does not hold on to an activity; later calls with other contexts change nothing.
        if (appContext == null) {
            appContext = context.getApplicationContext();
        }
        if (session == null) {
            session = UserSession.getInstance(context);
        }
        return INSTANCE;
    }

    /**
     * Maps server codes 802, 803, 804 and 808 to localized texts, some with a follow-up line;
     * every other code, such as 6, yields the generic unknown-error text. Needs appContext from
     * getInstance.
     */
    private String getErrorMessage(int errorCode) {
        String error;
        switch (errorCode) {
            case 802:
                error = appContext.getString(R.string.errorLoginNoMatches) + " \n" +
                        appContext.getString(R.string.recheckLoginData);
                break;
            case 803:
                error = appContext.getString(R.string.serverErrInvalidParams) + " " + appContext.getString(R.string.plsContactUs);
                break;
            case 804:
                error = appContext.getString(R.string.errorTokenInvalid);
                break;
            case 808:
                error = appContext.getString(R.string.errorUnknownMethod) + "\n" + appContext.getString(R.string.plsContactUs);
                break;
            default:
                error = appContext.getString(R.string.errorUnknown);
                break;
        }
        return error;
    }

    public String getStatusUrl() {
        return baseUrl + "?method=checkStatus&session=" + session.getSessionKey() + "&uid=" + session.getUid() + "&v=2";
    }

    public String getAccEventsUrl(int offset) {
        return baseUrl + "?method=getAccEvents&session=" + session.getSessionKey() + "&offset=" + offset + "&uid=" + session.getUid() + "&v=2";
    }

    public String getUpdateFcmUrl(String fcmToken) {
        return baseUrl + "?method=updateFCM&session=" + session.getSessionKey() + "&fcm=" + fcmToken + "&uid=" + session.getUid() + "&v=2";
    }

    /**
     * The hub start timestamp goes into the offset parameter and the selection index into the
     * later parameter.
     */
    public String getCachedAlertsUrl(String hubId, long tsHomeHubInit, int selectionIndex) {
        return baseUrl + "?method=getCachedAlerts&session=" + session.getSessionKey() + "&station=" + hubId + "&offset=" + tsHomeHubInit + "&later=" + selectionIndex + "&uid=" + session.getUid() + "&v=2";
    }

    /**
     * Get the url to register the app.
     * @param token The registration token.
     * @param fcmToken The app fcm token.
     * @param uid The device UID.
     * @return String The url to register the device.
     */
    public String getRegisterDeviceUrl(String token, String fcmToken, String uid) {
        return baseUrl + "?method=registerDevice&token=" + token + "&fcmID=" + fcmToken + "&uid=" + uid + "&v=2";
    }

    /**
     * Only the username is URI-encoded; the password travels as its MD5 hex digest.
     */
    public String getRegisterDeviceWithPasswordUrl(String username, String password, String fcmToken, String deviceId, String uid) {
        return baseUrl + "?method=registerDevice&deviceID=" + deviceId + "&username=" + Uri.encode(username) +
                "&password=" + Md5Util.md5(password) + "&fcmID=" + fcmToken + "&uid=" + uid + "&v=2";
    }

    /**
     * Without an activity it can only toast through the stored application context, and shows
     * nothing if getInstance never ran; with one it shows a dialog and falls back to a toast if
     * building or showing the dialog throws.
     */
    public void showError(Activity activity) {
        if (activity == null) {
            if (appContext != null) {
                AppUtils.showToast(appContext, appContext.getString(R.string.errorUnknown), Toast.LENGTH_LONG);
            }
            return;
        }
        try {
            DialogFactory.createHtmlMessageDialog(activity, true, activity.getString(R.string.errorUnknown),
                    activity.getString(R.string.error), activity.getString(R.string.btnOK)).show();
        } catch (Exception ignored) {
            AppUtils.showToast(activity, activity.getString(R.string.errorUnknown), Toast.LENGTH_LONG);
        }
    }

    /**
     * Parse a server response and handle any errors.
     * @param json The JSON object containing the response.
     * @param activity The calling activity.
     */
    public synchronized void handleError(JSONObject json, Activity activity) {
        // Without an activity only a toast is possible, and only when the response carries an
        // error field; otherwise nothing is shown.
        if (activity == null) {
            if (appContext != null && json != null && json.has("error")){
                try {
                    AppUtils.showToast(appContext.getApplicationContext(), getErrorMessage(json.getInt("error")), Toast.LENGTH_LONG);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return;
        }
        // Kept if reading the error field throws, e.g. on a null response or a missing key, so the
        // catch below toasts the generic unknown-error text.
        int errorCode = 6;
        Context activityContext = activity.getApplicationContext();
        try {
            errorCode = json.getInt("error");
            String user;
            switch (errorCode) {
                // The user name is optional; the wait dialog gets null when it is absent, and the
                // session is marked invalidated either way.
                case 809:
                    user = null;
                    if (json.has("user")) {
                        try {
                            user = json.getString("user");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    DialogFactory.showWaitDialog(activity, user);
                    session.markUserInvalidated();
                    return;
                case 801:
                    // Skips the session-error dialog while a logout is already in progress.
                    if (!UserSession.loggingOut) {
                        DialogFactory.createSessionErrorDialog(activity).show();
                    }
                    return;
                case 807:
                    // With a live session the user is logged out; without one the app-outdated
                    // dialog is shown.
                    if (session.hasSession()) {
                        session.logoutFromActivity(activity, true);
                    } else {
                        DialogFactory.createOutdatedAppDialog(activity).show();
                    }
                    return;
                default:
                    DialogFactory.createHtmlMessageDialog(activity, true,
                            getErrorMessage(errorCode), activity.getString(R.string.serverMsg),
                            activity.getString(R.string.btnOK)).show();
                    break;
            }
        } catch(Exception e) {
            AppUtils.showToast(activityContext, getErrorMessage(errorCode), Toast.LENGTH_LONG);
        }
    }

    public String getLogoutUrl() {
        return baseUrl + "?method=logout&session=" + session.getSessionKey() + "&uid=" + session.getUid() + "&v=2";
    }

    public String getUpdateUidUrl(String newUid) {
        return baseUrl + "?method=updateUID&session=" + session.getSessionKey() + "&uid=" + session.getUid() + "&newuid=" + newUid + "&v=2";
    }

    /**
     * Sends the device language cut to two letters, or en when it is not in LANGUAGES, e.g. fr
     * becomes en while de stays; unlike every other builder here it sends no uid.
     */
    public String getLanguageUrl(String shaL) {
        String loc = Locale.getDefault().getLanguage().toLowerCase();
        if (loc.length() > 2) loc = loc.substring(0, 2);
        if (!Arrays.asList(LANGUAGES).contains(loc)){
            loc = "en";
        }
        return baseUrl + "?method=getLanguage" + "&session=" + session.getSessionKey() + "&language=" + loc
                + "&hash=" + shaL + "&v=2";
    }

    public String getLastAlertUrl(String hubId) {
        return baseUrl + "?method=checkLastAlert&session=" + session.getSessionKey() + "&station=" +hubId  + "&uid=" + session.getUid() + "&v=2";
    }

    public String getConfirmAlertUrl(String token) {
        token = token.trim();
        // After trimming, shorter tokens are left-padded with zeros to six characters, e.g. 42
        // becomes 000042; longer tokens pass unchanged.
        if (token.length() < 6) {
            int diff = 6 - token.length();
            String prefix = "";
            for (int i=0; i<diff; i++) {
                prefix += "0";
            }
            token = prefix + token;
        }

        return baseUrl + "?method=confirmAlert&session=" + session.getSessionKey() + "&token=" + token +
                 "&uid=" + session.getUid() + "&v=2";
    }

    /**
     * Calculates the MD5 sum for a string.
     */
    public static final class Md5Util {

        /**
         * Hashes the string's bytes in the platform default charset and returns 32 lowercase hex
         * characters, or an empty string if MD5 is unavailable.
         */
        public static String md5(String pass) {
            MessageDigest md;
            String hashtext = "";
            try {
                md = MessageDigest.getInstance("MD5");
                md.update(pass.getBytes());
                byte byteData[] = md.digest();

                StringBuilder sb = new StringBuilder();
                for (byte aByteData : byteData) {
                    // Masking with 0xFF turns signed bytes into 0 to 255 before hex conversion,
                    // e.g. -1 gives ff; the loop below pads single digits, so 10 gives 0a.
                    String byteString = Integer.toHexString(aByteData & 0xFF);
                    while (byteString.length() < 2)
                        byteString = "0" + byteString;
                    sb.append(byteString);
                }

                hashtext = sb.toString();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
            return hashtext;
        }
    }

}
