/*
 * Stand-in for the support library's NotificationCompat (android.support.v4.b.ah); its Builder d
 * hands on to android.app.Notification.Builder on a notification channel of the app.
 */
package android.support.v4.b;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

public class ah {

    /** NotificationCompat.Builder */
    @SuppressWarnings("deprecation")
    public static class d {
        private static final String CHANNEL_ID = "notifications";
        private final Notification.Builder builder;

        public d(Context context) {
            NotificationManager manager = context.getSystemService(NotificationManager.class);
            if (manager.getNotificationChannel(CHANNEL_ID) == null) {
                manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                        "Notifications", NotificationManager.IMPORTANCE_HIGH));
            }
            builder = new Notification.Builder(context, CHANNEL_ID);
        }

        /** setSmallIcon(int) */
        public d a(int icon) {
            builder.setSmallIcon(icon);
            return this;
        }

        /** setLargeIcon(Bitmap) */
        public d a(Bitmap icon) {
            builder.setLargeIcon(icon);
            return this;
        }

        /** setContentTitle(CharSequence) */
        public d a(CharSequence title) {
            builder.setContentTitle(title);
            return this;
        }

        /** setAutoCancel(boolean) */
        public d a(boolean autoCancel) {
            builder.setAutoCancel(autoCancel);
            return this;
        }

        /** setPriority(int) */
        public d b(int priority) {
            builder.setPriority(priority);
            return this;
        }

        /** setOngoing(boolean) */
        public d b(boolean ongoing) {
            builder.setOngoing(ongoing);
            return this;
        }

        /** setContentText(CharSequence) */
        public d b(CharSequence text) {
            builder.setContentText(text);
            return this;
        }

        /** setTicker(CharSequence) */
        public d c(CharSequence ticker) {
            builder.setTicker(ticker);
            return this;
        }

        /** setLights(argb, onMs, offMs) */
        public d a(int argb, int onMs, int offMs) {
            builder.setLights(argb, onMs, offMs);
            return this;
        }

        /** setSound(Uri) */
        public d a(Uri sound) {
            builder.setSound(sound);
            return this;
        }

        /** setContentIntent(PendingIntent) */
        public d a(PendingIntent intent) {
            builder.setContentIntent(intent);
            return this;
        }

        /** build() */
        public Notification a() {
            return builder.build();
        }
    }
}
