package eu.jalnovan.mobile.model.core;

import android.content.Context;

/**
 * Carries one event to the main thread for post. The context is held until run executes.
 */
final class PostEventRunnable implements Runnable {

    private final Context context;
    private final BusEvent event;

    private PostEventRunnable(final Context context, final BusEvent event){
        this.context = context;
        this.event = event;
    }

    public static Runnable create(final Context context, final BusEvent event){
        return new PostEventRunnable(context, event);
    }

    public void run(){
        // Runs on the main looper, so getInstance cannot throw MainThreadException here.
        BusProvider.getInstance(context).getBus().post(event);
    }

}
