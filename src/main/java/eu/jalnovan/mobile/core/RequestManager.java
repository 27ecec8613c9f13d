package eu.jalnovan.mobile.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.text.Html;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.RequestQueue;
import com.android.volley.RetryPolicy;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import eu.jalnovan.mobile.R;
import eu.jalnovan.mobile.utils.AppUtils;

/**
 * RequestManger handles all executed Request in the app
 *
 */
public final class RequestManager {

    public static final RetryPolicy shortRetryPolicy = new DefaultRetryPolicy(10000, 5, 1f);
    public static final RetryPolicy longRetryPolicy = new DefaultRetryPolicy(15000, 7, 1.2f);

    /* instance */
    private static final RequestManager INSTANCE = new RequestManager();
    /**
     * Both are set by the first getInstance call. The context is kept as passed, so the first
     * caller's context supplies all message strings.
     */
    private static RequestQueue requestQueue;
    private static Context appContext;

    /**
     * Private constructor
     */
    private RequestManager() { }

    /**
     * Returns an instance of RequestManager
     * @param context application context
     * @return RequestManager
     */
    public static synchronized RequestManager getInstance(Context context) {
        if (appContext == null) {
            appContext = context;
        }
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context);
        }
        return INSTANCE;
    }

    /**
     * Returns the error type for a specific error:
     * 0 timeout, 1 connect, 2 malformed, 3 specific, 4 server, 5 json, 6 unknown
     * @param error volley error
     * @return RequestManager error type
     */
    public int getErrorType(VolleyError error) {
        // 6 is kept for null and for any type not matched below. The first matching check wins.
        int errorCode = 6;
        if (error != null) {
            if (error instanceof TimeoutError) {
                errorCode = 0;
            } else if (error instanceof NoConnectionError) {
                errorCode = 1;
            } else if (error instanceof NetworkError) {
                errorCode = 2;
            } else if (error instanceof AuthFailureError) {
                errorCode = 3;
            } else if (error instanceof ServerError) {
                errorCode = 4;
            } else if (error instanceof ParseError) {
                errorCode = 5;
            }
        }

        return errorCode;
    }

    /**
     * Returns the self managed requestQueue instance
     * @return requestQueue
     */
    public synchronized RequestQueue getRequestQueue() {
        // Null until getInstance has run.
        return requestQueue;
    }

    /**
     * This method has a boolean to load the message as Alert or Toast
     * it also processes errors
     * @param error Volley error
     * @param activity Activity
     * @param toast true = show toast
     */
    public synchronized void showError(VolleyError error, Activity activity, boolean toast) {
        if (toast) {
            AppUtils.showToast(activity, getErrorMessage(error), Toast.LENGTH_LONG);
        } else {
            // The message is wrapped in a black font tag and rendered as HTML.
            AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                    .setCancelable(true)
                    .setMessage(Html.fromHtml("<font color=\"black\">" +
                            getErrorMessage(error) + "</font>"))
                    .setTitle(appContext.getString(R.string.error))
                    .setPositiveButton(appContext.getString(R.string.btnOK),
                            DismissClickListener.getInstance());

            // If the dialog cannot be shown, the same message falls back to a long toast.
            try {
                builder.create().show();
            } catch (Exception e) {
                e.printStackTrace();
                AppUtils.showToast(activity, getErrorMessage(error), Toast.LENGTH_LONG);
            }
        }
    }

    /**
     * Retrieves the formated error message to show
     * @param error Volley error
     * @return formated error message as String
     */
    public String getErrorMessage(VolleyError error) {
        // Stays errorUnknown for type 6.
        String message = appContext.getString(R.string.errorUnknown);

        switch (getErrorType(error)) {
            case 0:
                message = appContext.getString(R.string.errorTimeout);
                break;
            case 1:
                message = appContext.getString(R.string.errorConnect);
                break;
            case 2:
                message = appContext.getString(R.string.error);
                break;
            case 3:
                // Gives the code number and a contact hint, e.g. the errorCode text, ": 3.", then
                // the contact line on a new line.
                message = appContext.getString(R.string.errorCode) +
                        ": 3. \n"+appContext.getString(R.string.plsContactUs);
                break;
            case 4:
                message = appContext.getString(R.string.errorServer);
                break;
            case 5:
                message = appContext.getString(R.string.errorCode) +
                        ": 5. \n"+appContext.getString(R.string.plsContactUs);
                break;
            default:
                break;
        }
        return message;
    }
}
