/*
 * Posted to the main looper by NetworkChangeMonitor, it checks network availability once. When
 * disconnected, it starts the sync notification and posts a disconnected event. When connected, it
 * cancels a notification by a fixed id and posts a reconnected event.
 */
package eu.jalnovan.mobile.background.receiver;

import de.halfbit.tinybus.TinyBus;

import android.content.Context;

import eu.jalnovan.mobile.core.NotificationHelper;
import eu.jalnovan.mobile.model.core.BusEvent;
import eu.jalnovan.mobile.model.core.BusProvider;
import eu.jalnovan.mobile.settings.AppSettings;

final class NetworkCheckTask implements Runnable {

    private final Context context;

    private NetworkCheckTask(final Context context) {
        this.context = context;
    }

    public static Runnable create(final Context context) {
        return new NetworkCheckTask(context);
    }

    @Override
    public void run() {
        // The bus can be null; in that case only the events are skipped, and the notification
        // steps still run.
        TinyBus bus = BusProvider.getInstance(context).getBus();
        if (!AppSettings.getInstance(context).isNetworkAvailable(context)) {
            // disconnected
            NotificationHelper.startSyncTask(context);
            if (bus != null) {
                bus.post(new BusEvent(BusEvent.EventType.ON_NETWORK_DISCONNECTED));
            }
        } else {
            // reconnected
            NotificationHelper.cancelNotification(context, 2147483635);
            if (bus != null) {
                bus.post(new BusEvent(BusEvent.EventType.ON_NETWORK_RECONNECTED));
            }
        }
    }
}
