package eu.jalnovan.mobile.core;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;

import eu.jalnovan.mobile.R;
import eu.jalnovan.mobile.activities.ErrorViewActivity;
import eu.jalnovan.mobile.activities.MainActivity;
import eu.jalnovan.mobile.background.jobs.NotificationTask;
import eu.jalnovan.mobile.model.core.AlertEntry;
import eu.jalnovan.mobile.model.TokenInfo;
import eu.jalnovan.mobile.settings.AppSettings;

/**
 * Helper class for creation of various alerts such as
 * sync failures, new alert managements, new token
 * messages, cancelation of all alerts, session errors
 *
 */
public final class NotificationHelper {

    /**
     * Start an AsyncTask for synchronization errors
     * @param context application context
     */
    public static void startSyncTask(Context context) {
        NotificationManager notificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        // task type 1 with a fixed notification id
        NotificationTask task = new NotificationTask(context,
                1, 2147483635,
                notificationManager);

        // The null array means the task gets no alert. The type and id passed above drive it.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (AlertEntry[]) null);
    }

    /**
     * Cancel a notification by id
     * @param context application context
     * @param id the notification id (usually alert pid)
     */
    public static void cancelNotification(Context context, int id) {
        NotificationManager notificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The id must match the one used when posting. Ids not currently shown are ignored.
        notificationManager.cancel(id);
    }

    /**
     * Start a AsyncTask to handle notification for new models
     * @param context application context
     * @param contents TokenInfo instance
     */
    public static void startModelTask(Context context, TokenInfo contents) {
        NotificationManager notificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        // task type 2
        NotificationTask task = new NotificationTask(context,
                2, notificationManager, contents);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (AlertEntry[]) null);
    }

    /**
     * Show notification for new tokens
     * @param context application context
     * @param token session token
     * @param username authenticated user
     */
    public static void showNewTokenNotification(Context context, String token, String username) {
        AppSettings prefs = AppSettings.getInstance(context);

        NotificationManager notificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.mipmap.ic_beenhere_white_24dp)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                        R.mipmap.ic_launcher))
                .setContentTitle(context.getString(R.string.new_token))
                .setAutoCancel(false)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setOngoing(true)
                .setContentText(context.getString(R.string.tap_to_view_token));

        // These extras carry the token and username into MainActivity when the notification is
        // tapped.
        Intent notificationIntent = new Intent(context, MainActivity.class);
        notificationIntent.putExtra("token", token);
        notificationIntent.putExtra("username", username);

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so a newer token's
        // extras replace those of an earlier one not yet tapped.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Here the LED follows the user setting. Session errors below always set it.
        if (prefs.isNotifyLed()) {
            int ledColor = 0xFFB71C1C;
            int ledOn = 1000, ledOff = 2000;
            builder.setLights(ledColor, ledOn, ledOff);
        }

        // A null, empty or "notificationNoSound" tone leaves no custom sound. Any other value is
        // parsed as a URI.
        if (prefs.getToneUri() != null && !prefs.getToneUri().isEmpty() &&
                !prefs.getToneUri().equals("notificationNoSound")) {
            builder.setSound(Uri.parse(prefs.getToneUri()));
        }

        builder.setContentIntent(pendingIntent);
        // The fixed id 11 makes a newer token notification replace the one still shown.
        notificationManager.notify(11, builder.build());
    }

    /**
     * Notify for new alert
     * @param alert AlertEntry instance
     * @param context application context
     */
    public static void startAlertTask(AlertEntry alert, Context context) {
        // The pid goes to the task as its id, and the alert is the single task argument.
        int pid = alert.getPid();
        NotificationManager notificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        // task type 0
        NotificationTask task = new NotificationTask(context,
                0, pid, notificationManager);

        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, alert);
    }

    /**
     * Cancel all notifications
     * @param context application context
     */
    public static void cancelAllNotifications(Context context) {
        NotificationManager notificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Removes every notification of this app: alerts, token and session errors alike.
        notificationManager.cancelAll();
    }

    /**
     * Handles notifications for special session handling
     * @param context application context
     * @param errorCode server response error code
     */
    public static void showSessionError(Context context, int errorCode) {
        String title = context.getString(R.string.bg_err_session);
        String message;
        AppSettings prefs = AppSettings.getInstance(context);

        // Only 801, 807 and 809 produce a notification. Any other code returns before anything is
        // built.
        switch (errorCode) {
            case 801:
                message = context.getString(R.string.bg_err_your_session);
                break;
            case 807:
                message = context.getString(R.string.bg_err_app_outdated);
                break;
            case 809:
                message = context.getString(R.string.bg_err_user_invalidated);
                break;
            default:
                return;
        }

        NotificationManager notificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.mipmap.ic_no_network)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                        R.mipmap.ic_launcher))
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setOngoing(true);

        Intent notificationIntent = new Intent(context, ErrorViewActivity.class);
        notificationIntent.putExtra("error", errorCode);

        // FLAG_ONE_SHOT lets this PendingIntent be sent only once. The error code is the request
        // code, so each code's notification keeps its own intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, errorCode,
                notificationIntent, PendingIntent.FLAG_ONE_SHOT);

        int ledColor = 0xFFB71C1C;
        int ledOn = 1000, ledOff = 2000;
        builder.setLights(ledColor, ledOn, ledOff);

        if (prefs.getToneUri() != null && !prefs.getToneUri().isEmpty() &&
                !prefs.getToneUri().equals("notificationNoSound")) {
            builder.setSound(Uri.parse(prefs.getToneUri()));
        }

        builder.setContentIntent(pendingIntent);
        // The error code is the notification id, so repeats of one code replace each other while
        // different codes stay side by side.
        notificationManager.notify(errorCode, builder.build());
    }
}
