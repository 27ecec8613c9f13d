package eu.jalnovan.mobile.core;

import android.content.Context;

import org.json.JSONException;

import eu.jalnovan.mobile.model.core.AlertEntry;
import eu.jalnovan.mobile.settings.AppSettings;

/**
 * Manager for handling saving of alerts
 *
 */
public final class AlertManager {

    /**
     * Bound once, on the first getInstance call, from the application context. Later calls ignore
     * their context, and every method needs getInstance to have run first.
     */
    private static AppSettings prefs;
    private static final AlertManager INSTANCE = new AlertManager();

    /**
     * Private constructor
     */
    private AlertManager() { }

    /**
     * Get instance of the AlertManager
     * @param context application context
     * @return AlertManager instance
     */
    public static synchronized AlertManager getInstance(Context context) {
        if (prefs == null) {
            prefs = AppSettings.getInstance(context.getApplicationContext());
        }
        return INSTANCE;
    }

    /**
     * Get active alert count
     * @return active alerts
     */
    public int getAlertCount() {
        return prefs.getInt("alerts_count");
    }

    /**
     * Get alert from shared_prefs
     * @param id alert pid
     * @return AlertEntry or null if not exist
     */
    public AlertEntry getAlert(int id) {
        AlertEntry alert = null;

        // A missing entry returns null without parsing. A stored entry that fails to parse is
        // logged and also returns null.
        if (prefs.getString("alert-" + id, null) != null) {
            try {
                alert = AlertEntry.fromJson(prefs.getString("alert-" + id, null));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return alert;
    }

    /**
     * Stores the alert in shared preferences
     * @param alert AlertEntry instance
     */
    public void saveAlert(final AlertEntry alert) {
        // Only unacknowledged alerts, with a tsAck of -1, are stored and counted. Any other alert
        // is ignored.
        if (alert.getTsAck() == -1L) {
            prefs.putString("alert-" + alert.getPid(),
                    alert.toString());

            // The count rises on every save, including a second save of the same pid.
            int alerts = prefs.getInt("alerts_count");
            prefs.putInt("alerts_count", alerts + 1);
        }
    }

    /**
     * Removes the alert from shared_prefs
     * @param alert AlertEntry instance
     */
    public void removeAlert(AlertEntry alert) {
        if (prefs.getString("alert-" + alert.getPid(), null) != null) {
            prefs.remove("alert-" + alert.getPid());
            int alerts = prefs.getInt("alerts_count");
            // Clamped so the count stays at 0 instead of going to -1. For example, 0 stays 0 and 3
            // becomes 2.
            if (alerts == 0) {
                alerts = 1;
            }
            prefs.putInt("alerts_count", --alerts);
        }
    }
}
