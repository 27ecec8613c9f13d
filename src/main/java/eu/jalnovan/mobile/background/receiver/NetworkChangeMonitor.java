package eu.jalnovan.mobile.background.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import eu.jalnovan.mobile.core.UserSession;
import eu.jalnovan.mobile.settings.AppSettings;

/**
 * Receives network change broadcasts. If the app user is currently signed in
 * and validated and notifications about network absence are enabled, checks
 * the connection state on the main thread.
 */
public class NetworkChangeMonitor extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        final AppSettings settings = AppSettings.getInstance(context);
        // Nothing is posted unless the setting is on and the user is both signed in and validated.
        // The check itself runs later on the main thread, so connectivity is read then, not at
        // broadcast time.
        if (settings.isNotifyNoNetwork()) {
            if (UserSession.getInstance(context).hasSession()
                && UserSession.getInstance(context).isUserValidated()) {
                // post a dispatcher in ui handler
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(NetworkCheckTask.create(context));
            }
        }
    }

}
