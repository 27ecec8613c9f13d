/*
 * Stand-in for TinyBus (de.halfbit.tinybus), which no registry serves: one bus that hands each
 * posted event to the public @Subscribe methods of the registered objects whose parameter takes it, on the main thread.
 */
package de.halfbit.tinybus;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TinyBus {

    private static TinyBus bus;

    private final List<Object> subscribers = new CopyOnWriteArrayList<Object>();

    /** The one bus. */
    public static synchronized TinyBus from(Context context) {
        if (bus == null) {
            bus = new TinyBus();
        }
        return bus;
    }

    public void register(Object subscriber) {
        subscribers.add(subscriber);
    }

    public void unregister(Object subscriber) {
        subscribers.remove(subscriber);
    }

    public boolean hasRegistered(Object subscriber) {
        return subscribers.contains(subscriber);
    }

    /** Delivered at once on the main thread, handed to it from other threads. */
    public void post(final Object event) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            deliver(event);
        } else {
            new Handler(Looper.getMainLooper()).post(() -> deliver(event));
        }
    }

    private void deliver(Object event) {
        for (Object subscriber : subscribers) {
            for (Method method : subscriber.getClass().getMethods()) {
                Class<?>[] params = method.getParameterTypes();
                if (method.isAnnotationPresent(Subscribe.class) && params.length == 1 && params[0].isInstance(event)) {
                    try {
                        method.invoke(subscriber, event);
                    } catch (InvocationTargetException e) {
                        Throwable cause = e.getCause();
                        throw cause instanceof RuntimeException ? (RuntimeException) cause : new RuntimeException(cause);
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
    }
}
