/*
 * Builds and posts one of three system notifications in the background, chosen by the type given
 * to the constructor: 0 for an incoming alert, 1 for lost network, 2 for a station token. show
 * returns early when there is no user session. Types 0 and 2 share the same LED and sound
 * settings. The screen is kept awake while the notification is posted, and types 0 and 2 vibrate
 * when vibration is enabled. The notification id, either passed in or taken from the token,
 * decides which earlier notification a new one replaces.
 */
package eu.jalnovan.mobile.background.jobs;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;

import eu.jalnovan.mobile.R;
import eu.jalnovan.mobile.activities.ActiveAlertViewActivity;
import eu.jalnovan.mobile.activities.SettingsActivity;
import eu.jalnovan.mobile.activities.TokenViewActivity;
import eu.jalnovan.mobile.core.UserSession;
import eu.jalnovan.mobile.model.TokenInfo;
import eu.jalnovan.mobile.model.core.AlertEntry;
import eu.jalnovan.mobile.settings.AppSettings;

public class NotificationTask extends AsyncTask<AlertEntry, Void, Void> {

    /**
     * Set only by the token constructor and read only for type 2.
     */
    private TokenInfo tokenInfo;

    private Context context;

    private int type;

    private AppSettings settings;

    /**
     * Serves as the notification id and, for alerts, also as the PendingIntent request code;
     * posting twice with the same id replaces the first notification.
     */
    private int notificationId;

    private NotificationManager notificationManager;

    /**
     * For types 0 and 1. tokenInfo stays null, so type 2 needs the TokenInfo constructor.
     */
    public NotificationTask(Context context, int type, int id, NotificationManager manager) {
        this.context = context;
        this.type = type;
        this.notificationManager = manager;
        this.notificationId = id;
        settings = AppSettings.getInstance(context);
    }

    public NotificationTask(Context context, int type, NotificationManager manager, TokenInfo tokenInfo) {
        this.context = context;
        this.type = type;
        this.notificationManager = manager;
        this.tokenInfo = tokenInfo;
        // The token value must be a decimal int; otherwise Integer.parseInt throws and the task is
        // never built.
        this.notificationId = Integer.parseInt(tokenInfo.getValue());

        settings = AppSettings.getInstance(context);
    }

    @Override
    protected Void doInBackground(AlertEntry... params) {
        return show(params);
    }

    @Override
    protected void onPostExecute(Void result) {
        onDone(result);
    }

    protected Void show(AlertEntry... params) {
        // Without a session nothing is posted and no settings are read.
        if (!UserSession.getInstance(context).hasSession())
            return null;

        NotificationCompat.Builder mBuilder = null;

        // Any type other than 0, 1 or 2 leaves the builder null, so the task ends without posting
        // anything.
        switch (type) {

            //incoming alert
            case 0:

                // Only the first alert passed to execute is shown. Its icon resource becomes the
                // large icon, and the session builds the text from it.
                AlertEntry entry = params[0];

                mBuilder = new NotificationCompat.Builder(context)
                        .setSmallIcon(R.drawable.ic_notif_white)
                        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                                entry.getIcon()))
                        .setContentTitle(context.getString(R.string.incomingAlert))
                        .setAutoCancel(true)
                        .setPriority(Notification.PRIORITY_MAX)
                        .setContentText(UserSession.getInstance(context).getSituationMessage(entry, context));

                //set color
                if (settings.isNotifyLed()) {
                    // If Color.parseColor rejects the stored color string, a fixed fallback color
                    // is used; the lights blink 1500 ms on and 2200 ms off.
                    try {
                        mBuilder.setLights(Color.parseColor(settings.getColor()), 1500, 2200);
                    } catch (Exception e) {
                        mBuilder.setLights(Color.parseColor("#ff4081"), 1500, 2200);
                    }
                }

                //set sound
                if (settings.getToneUri() != null && !settings.getToneUri().isEmpty()) {
                    // A null or empty tone URI leaves the sound unset, and so does the value
                    // "notificationNoSound"; any other value is parsed as a URI.
                    if (!settings.getToneUri().equals("notificationNoSound")) {
                        mBuilder.setSound(Uri.parse(settings.getToneUri()));
                    }
                }
                Intent alertIntent = new Intent(context, ActiveAlertViewActivity.class);
                // The alert travels to the activity as its toString form in the "alert" extra.
                alertIntent.putExtra("alert", entry.toString());
                // The notification id is the request code, so each alert notification keeps a
                // PendingIntent of its own with its own alert.
                PendingIntent alertResultIntent = PendingIntent.getActivity(context,
                        notificationId, alertIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                mBuilder.setContentIntent(alertResultIntent);

                break;

            //no network
            case 1:

                mBuilder = new NotificationCompat.Builder(context).
                        setSmallIcon(R.mipmap.ic_no_network)
                        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                                R.mipmap.ic_launcher))
                        .setContentTitle(context.getString(R.string.warnNoNetwork1))
                        .setAutoCancel(true)
                        .setPriority(Notification.PRIORITY_DEFAULT)
                        .setTicker(context.getString(R.string.warnNoNetwork3))
                        .setContentText(context.getString(R.string.warnNoNetwork2));

                Intent netIntent = new Intent(context, SettingsActivity.class);
                // Tapping opens the settings screen. The fixed request code 0 means repeated
                // no-network notifications reuse one PendingIntent.
                PendingIntent netResultIntent = PendingIntent.getActivity(context,
                        0, netIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                mBuilder.setContentIntent(netResultIntent);

                break;

            //station token
            case 2:

                // Ongoing keeps the token notification from being swiped away, while auto-cancel
                // still removes it when tapped.
                mBuilder = new NotificationCompat.Builder(context)
                        .setSmallIcon(R.mipmap.ic_beenhere_white_24dp)
                        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                                R.mipmap.ic_launcher))
                        .setContentTitle(context.getString(R.string.conf_token))
                        .setAutoCancel(true)
                        .setPriority(Notification.PRIORITY_MAX)
                        .setOngoing(true)
                        .setContentText(context.getString(R.string.notif_your_token));

                //set color
                if (settings.isNotifyLed()) {
                    try {
                        mBuilder.setLights(Color.parseColor(settings.getColor()), 1500, 2200);
                    } catch (Exception e) {
                        mBuilder.setLights(Color.parseColor("#ff4081"), 1500, 2200);
                    }
                }

                //set sound
                if (settings.getToneUri() != null && !settings.getToneUri().isEmpty()) {
                    if (!settings.getToneUri().equals("notificationNoSound")) {
                        mBuilder.setSound(Uri.parse(settings.getToneUri()));
                    }
                }

                Intent tokenIntent = new Intent(context, TokenViewActivity.class);
                // tokenInfo is non-null only through the TokenInfo constructor.
                tokenIntent.putExtra("token", tokenInfo.toString());
                // With request code 0 and FLAG_UPDATE_CURRENT, each new token intent replaces the
                // extras of the previous one, so an older token notification opens the latest
                // token.
                PendingIntent tokenPending = PendingIntent.getActivity(context, 0, tokenIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                mBuilder.setContentIntent(tokenPending);

                break;
        }

        if (mBuilder != null) {

            PowerManager powerMgr = ((PowerManager) context.getSystemService(Context.POWER_SERVICE));
            // The dim wake lock with ACQUIRE_CAUSES_WAKEUP turns the screen on while the
            // notification is posted; it is released right after notify returns.
            PowerManager.WakeLock wl = powerMgr.newWakeLock(
                    PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "NotificationCenter");
            wl.acquire();

            notificationManager.notify(notificationId, mBuilder.build());

            wl.release();

            // The no-network notification never vibrates. The other two vibrate for 100 ms when
            // vibration is enabled.
            if (settings.isNotifyVibrate() && type != 1) {
                ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(100L);
            }

        }

        return null;
    }

    protected void onDone(Void result) {
        super.onPostExecute(result);
    }

}
