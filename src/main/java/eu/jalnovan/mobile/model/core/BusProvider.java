/*
 * Process-wide access to one TinyBus, created lazily from the application context on the first
 * getInstance call, which must run on the main thread. post defers delivery to the main thread
 * through a Handler, where the runnable fetches the bus and posts the event.
 */
package eu.jalnovan.mobile.model.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import de.halfbit.tinybus.TinyBus;

import eu.jalnovan.mobile.model.MainThreadException;

public final class BusProvider {

    private static BusProvider INSTANCE = new BusProvider();
    private static TinyBus bus;

    private BusProvider(){
    }

    public static synchronized BusProvider getInstance(final Context context){
        if (bus == null){
            // Checked only on creation; once the bus exists, any thread gets the instance.
            if (Looper.getMainLooper().getThread() != Thread.currentThread())
                throw new MainThreadException();
            bus = TinyBus.from(context.getApplicationContext());
        }
        return INSTANCE;
    }

    public static void post(final Context context, final BusEvent event){
        new Handler(Looper.getMainLooper()).post(PostEventRunnable.create(context, event));
    }

    public TinyBus getBus(){
        return bus;
    }

    /**
     * Checks hasRegistered first, so repeated register or unregister calls for one subscriber do
     * nothing.
     */
    public void register(final Object subscriber){
        if (!bus.hasRegistered(subscriber))
            bus.register(subscriber);
    }

    public void unregister(final Object subscriber){
        if (bus.hasRegistered(subscriber))
            bus.unregister(subscriber);
    }

}
