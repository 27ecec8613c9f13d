package eu.jalnovan.mobile.utils.billing;

import android.content.Context;
import android.content.ServiceConnection;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

public class BillingService {
    /** The context used to bind to the service. */
    Context context;

    /** The tag for logging. */
    String tag;

    /** Whether debug logging is enabled. */
    boolean debug;

    /** True if this object has been disposed, false otherwise. */
    boolean disposed;

    /** True if this instance is connected to the service,
     * false otherwise.
     * */
    boolean connected;

    /**
     * Unbinding happens only while both connection and context are non-null.
     */
    ServiceConnection connection;
    /** The service to which we are bound. */
    IInAppBillingService service;

    /** This objects listener. */
    Listener listener;


    /** Callback interface for this object. */

    public interface Listener {
    }

    /**
     * Requests cleanup of this object. This method should be called when
     * the object is no longer needed. It will release all of the resources used by
     * this instance, otherwise the context held by the instance will remain
     * allocated.
     */
    public void dispose() {
        // Calling dispose again is harmless: connection is null by then, so nothing is unbound
        // twice.
        log("Disposing.");
        connected = false;
        if (connection != null) {
            log("Unbinding from service.");
            if (context != null) {
                // Unbinding must precede clearing context, because it needs the context that made
                // the binding.
                context.unbindService(connection);
            }
        }
        disposed = true;
        context = null;
        connection = null;
        service = null;
        listener = null;
    }

    /**
     * Conditionally logs the specified message using this object's tag.
     *
     * @param msg
     *            The message to be logged.
     */
    void log(String msg) {
        // Nothing is logged unless debug is set.
        if (debug) {
            Log.d(tag, msg);
        }
    }



}
