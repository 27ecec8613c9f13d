/*
 * Dispatches incoming FCM data messages by the keys in their JSON payload: session-key mismatches,
 * new alerts ("call" 7), confirmed alerts ("call" 8), contact validation, and confirmation tokens
 * issued or invalidated. A new-alert message carries only a station and a token, so the service
 * fetches the alert's details with a Volley request. It then builds the AlertEntry in onResponse
 * and saves and notifies it once per pid. Confirmations are applied on the main thread through
 * AlertConfirmTask, and token expiry is scheduled with AlarmManager for TokenAutoCanceller.
 * Results reach the rest of the app through AlertManager, notifications and BusEvents.
 */
package eu.jalnovan.mobile.background.fcm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import eu.jalnovan.mobile.R;
import eu.jalnovan.mobile.background.receiver.TokenAutoCanceller;
import eu.jalnovan.mobile.core.AlertManager;
import eu.jalnovan.mobile.core.NotificationHelper;
import eu.jalnovan.mobile.core.RequestManager;
import eu.jalnovan.mobile.core.UserSession;
import eu.jalnovan.mobile.model.TokenInfo;
import eu.jalnovan.mobile.model.core.AlertEntry;
import eu.jalnovan.mobile.model.core.BusEvent;
import eu.jalnovan.mobile.model.core.BusProvider;
import eu.jalnovan.mobile.settings.AppSettings;
import eu.jalnovan.mobile.utils.ApiUrls;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles incoming FCM data messages and is also the listener for the last-alert request it
 * queues. token and station pass values from the alert message to that response; each request
 * sets them from its own message just before its response is handled.
 */
public class FirebaseMsgService extends FirebaseMessagingService
        implements Response.ErrorListener, Response.Listener<JSONObject> {

    /**
     * Both stay 0 until the response to the first alert message (call 7) sets them.
     */
    private int token = 0;
    private int station = 0;

    private final String logTag = getClass().getSimpleName();

    /**
     * Only logs. The alert is not fetched again beyond the request's retry policy, and a null
     * error or null message is dropped silently.
     */
    @Override
    public void onErrorResponse(final VolleyError error) {
        if (error != null && error.getMessage() != null) {
            Log.e(getClass().getName(), "Error getting last alert: "
                    + error.getMessage());
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // A null or empty payload falls through to the else branch at the end, which logs it and
        // drops it.
        if (remoteMessage != null && remoteMessage.getData() != null && !remoteMessage.getData().isEmpty()) {
            // Only the value of the first entry from the data map's iterator is read, whatever its
            // key. It must be a JSON object string; otherwise the JSONException is caught below
            // and the message is dropped.
            final String message = remoteMessage.getData().entrySet()
                    .iterator().next().getValue();
            final UserSession session = UserSession.getInstance(this);
            try {
                final JSONObject msg = new JSONObject(message);
                Log.d(logTag, "got message: " + msg.toString());
                final AppSettings settings = AppSettings.getInstance(this);
                // This runs before the validation and session checks, so with the test server even
                // messages ignored below are still echoed.
                if (ApiUrls.useTestServer) {
                    // echo incoming messages when using the test server
                    BusProvider.post(this, new BusEvent(
                            BusEvent.EventType.ON_FCM_ARRIVED).withMessage(msg.toString()));
                }
                // Until the user is validated, only messages carrying a "validation" key get past
                // this point.
                if (!msg.has("validation") && !session.isUserValidated()) {
                    Log.d(logTag, "user not validated, ignoring FCM message: " + msg.toString());
                    return;
                }
                // When the incoming key differs from the stored one, logout is sent with the
                // incoming key, not the stored one, and the message goes no further. Messages
                // without "session_key" skip this check.
                if (msg.has("session_key")) {
                    final String key = msg.getString("session_key");
                    if (!key.equals(session.getSessionKey())) {
                        Log.d(logTag, "session key mismatch, terminating current session");
                        session.sendLogoutRequest(key, this);
                        return;
                    }
                }
                if (msg.has("call")) {
                    // Every call type, including 8, which does not use the station, needs a
                    // "station" string that parses as an int. Any failure here ends handling in
                    // the catch below.
                    final int type = msg.getInt("call");
                    final String stationPid = msg.getString("station");
                    final int alertStation = Integer.parseInt(stationPid);
                    switch (type) {
                        case 7: {
                            // new alert, fetch its details
                            if (!settings.isNotifyEnabled()) {
                                Log.d(logTag, "notifications disabled, ignoring alert");
                                // user has disabled notifications
                                return;
                            }
                            // Handed to the response handler, which attaches it to the alert it
                            // builds.
                            final int alertToken = msg.getInt("token");
                            // stationPid is placed in the URL exactly as received, while the
                            // parsed alertStation is the value the response handler stores on the
                            // entry.
                            final String url = ApiUrls.baseUrl + "?method=checkLastAlert" +
                                    "&session=" + session.getSessionKey()
                                    + "&station=" + stationPid + "&uid=" + session.getUid() + "&v=2";
                            RequestQueue queue = RequestManager.getInstance(this).getRequestQueue();
                            // This service is the error listener; the result arrives in
                            // onResponse(JSONObject) with this message's token and station.
                            JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, response -> {
                                token = alertToken;
                                station = alertStation;
                                onResponse(response);
                            }, this);

                            // Uses the short retry policy, unlike the long one
                            // NotificationEnableReceiver uses for the same checkLastAlert query.
                            request.setRetryPolicy(RequestManager.shortRetryPolicy);
                            queue.add(request);
                            break;
                        }
                        case 8: {
                            // alert has been confirmed
                            final int pidAlert = Integer.parseInt(msg.getString("pid_alert"));
                            // The notification for this pid is cancelled even when no stored alert
                            // matches it.
                            NotificationHelper.cancelNotification(this, pidAlert);
                            final AlertEntry internal = AlertManager.getInstance(this).getAlert(pidAlert);

                            if (internal != null) {
                                // there is such an alert confirmed
                                try {
                                    // onMessageReceived runs off the main thread and confirmAlert
                                    // shows a Toast, so confirmAlert is posted to the main looper
                                    // instead of being called here.
                                    Handler handler = new Handler(Looper.getMainLooper());
                                    handler.post(AlertConfirmTask.create(this, internal, msg));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                // Removal happens here without waiting for the posted task. The
                                // task holds its own reference to the entry, so confirmAlert still
                                // receives it.
                                AlertManager.getInstance(this).removeAlert(internal);
                            }
                            break;
                        }
                        default:
                            break;
                    }
                } else if (msg.has("validation") && !session.isUserValidated()) {
                    // user has been validated
                    BusProvider.post(this, new BusEvent(
                            BusEvent.EventType.ON_CONTACT_VALIDATED));

                    // This runs after the validated event is posted. Once the user is validated,
                    // later "validation" messages skip this branch and go on to the token checks.
                    session.markUserValidated();
                } else if (msg.has("confirmation_token")) {
                    // This branch is reached only by messages without "call" that did not take the
                    // validation branch.
                    if (!settings.isNotifyEnabled()) {
                        Log.d(logTag, "notifications disabled, ignoring alert");
                        // user has disabled notifications
                        return;
                    }
                    // Only users of type 777 handle the token; for any other type the message is
                    // dropped without a log.
                    if (session.getUserType() == 777) {
                        final TokenInfo info = TokenInfo.parse(msg.getJSONObject("confirmation_token").toString());
                        // getExpires is compared with System.currentTimeMillis, so it is
                        // wall-clock milliseconds. An already expired token is dropped before any
                        // state changes.
                        if (info.getExpires() <= System.currentTimeMillis()) {
                            return;
                        }
                        if (UserSession.currentUser != null) {
                            // kill old one
                            NotificationHelper.cancelNotification(this, Integer.parseInt(UserSession.currentUser.getValue()));
                            // announce that the old token has expired
                            BusProvider.post(this, new BusEvent(BusEvent.EventType.ON_TOKEN_EXPIRED).withToken(UserSession.currentUser.getValue()));
                        }
                        // start new one
                        UserSession.currentUser = info;
                        NotificationHelper.startModelTask(this, info);

                        // schedule automatic cancellation when the token expires
                        final AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                        // The extra carries the token text, but TokenAutoCanceller acts on
                        // UserSession.currentUser as it stands when the alarm fires.
                        final Intent canceler = new Intent(this, TokenAutoCanceller.class);
                        canceler.putExtra("action_conf_token", info.toString());
                        // Every canceller Intent has the same component and differs only in
                        // extras, so with request code 0 this returns the same PendingIntent each
                        // time. set therefore replaces any earlier pending cancellation, and one
                        // alarm covers the latest token.
                        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, canceler, 0);
                        // RTC_WAKEUP uses the same wall-clock milliseconds as the expiry check
                        // above and can wake the device to fire.
                        mgr.set(AlarmManager.RTC_WAKEUP, info.getExpires(), pendingIntent);
                    }
                } else if (msg.has("confirmation_token_invalidated")) {
                    final JSONObject invalidated = msg.getJSONObject("confirmation_token_invalidated");
                    // The "value" string doubles as the notification id, so it must parse as an
                    // int. If it does not, the NumberFormatException is caught below after the
                    // expired event has already been posted.
                    final String tokenPid = invalidated.getString("value");
                    // announce that the token has expired
                    BusProvider.post(this, new BusEvent(BusEvent.EventType.ON_TOKEN_EXPIRED).withToken(tokenPid));
                    // remove token notification
                    NotificationHelper.cancelNotification(this, Integer.parseInt(tokenPid));
                }
            } catch (JSONException | NumberFormatException e) {
                // A malformed field stops this message at the failing step. Steps already taken,
                // such as the test echo, a posted event or a cancelled notification, are not
                // undone.
                e.printStackTrace();
            }
        } else {
            // remote message or its data null, ignore this message
            Log.e(logTag, "remote message or its data is null, ignoring");
        }
    }

    /**
     * Runs on the main thread through AlertConfirmTask. A missing or non-numeric "time" only
     * prints a stack trace, and the event is still posted with the alert's previous
     * acknowledgement time.
     */
    void confirmAlert(final AlertEntry internal, final JSONObject msg) {
        Toast.makeText(getApplicationContext(), getString(R.string.alertConfirmDetected), Toast.LENGTH_SHORT).show();

        try {
            internal.setTsAck(msg.getLong("time"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // mention alert has been confirmed
        BusProvider.getInstance(this).getBus()
                .post(new BusEvent(BusEvent.EventType.ON_ALERT_CONFIRMED).withAlert(internal));
    }

    /**
     * The "response" array is read by position: 0 pid, 1 tsInit, 2 tsAck, 3 type. For example,
     * [41, 500, 0, 2] becomes pid 41, initial time 500, ack time 0 and type 2, with token and
     * station taken from the fields.
     */
    @Override
    public void onResponse(JSONObject response) {
        try {
            if (response.has("error")) {
                final int error = response.getInt("error");
                // The server's error code is handed to NotificationHelper, and no alert is built.
                NotificationHelper.showSessionError(this, error);
            } else {
                final JSONArray res = response.getJSONArray("response");
                final AlertEntry entry = new AlertEntry()
                        .setConfirmationToken(token)
                        .setPid(res.getInt(0))
                        .setFkStation(station)
                        .setType(res.getInt(3))
                        .setTsInit(res.getLong(1))
                        .setTsAck(res.getLong(2));

                // An alert whose pid is already stored is neither saved nor notified again, so
                // repeated messages for the same alert produce one notification.
                if (AlertManager.getInstance(this).getAlert(entry.getPid()) == null) {
                    AlertManager.getInstance(this).saveAlert(entry);
                    NotificationHelper.startAlertTask(entry, this);
                    BusProvider.post(this, new BusEvent(
                            BusEvent.EventType.ON_INCOMING_ALERT).withAlert(entry));
                }
            }
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
        }
    }
}
