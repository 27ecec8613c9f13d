/*
 * Stand-in for TinyBus under its obfuscated name: one bus that hands each posted event to the
 * public @c methods of the registered objects whose parameter takes it, on the main thread.
 */
package a.a.a;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class d {

    private static d bus;

    private final List<Object> subscribers = new CopyOnWriteArrayList<Object>();

    /** from(Context): the one bus. */
    public static synchronized d a(Context context) {
        if (bus == null) {
            bus = new d();
        }
        return bus;
    }

    /** register(Object). */
    public void a(Object subscriber) {
        subscribers.add(subscriber);
    }

    /** unregister(Object). */
    public void b(Object subscriber) {
        subscribers.remove(subscriber);
    }

    /** hasRegistered(Object). */
    public boolean c(Object subscriber) {
        return subscribers.contains(subscriber);
    }

    /** post(Object): delivered at once on the main thread, handed to it from other threads. */
    public void d(final Object event) {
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
                if (method.isAnnotationPresent(c.class) && params.length == 1 && params[0].isInstance(event)) {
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
