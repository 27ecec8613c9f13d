/*
 * Turns notifications back on when its broadcast arrives and clears the stored re-enable time,
 * then catches up on any alert raised meanwhile. If the app is online and a station is stored, it
 * asks the server for that station's last alert and posts the result as an incoming-alert event.
 * If the app is offline and no-network notices are enabled, it starts the sync notification
 * instead. The receiver is its own Volley listener, so onReceive keeps the context and settings in
 * fields for the callbacks.
 */
package eu.jalnovan.mobile.background.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import eu.jalnovan.mobile.core.NotificationHelper;
import eu.jalnovan.mobile.core.RequestManager;
import eu.jalnovan.mobile.core.UserSession;
import eu.jalnovan.mobile.model.core.AlertEntry;
import eu.jalnovan.mobile.model.core.BusEvent;
import eu.jalnovan.mobile.model.core.BusProvider;
import eu.jalnovan.mobile.settings.AppSettings;
import eu.jalnovan.mobile.utils.ApiUrls;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationEnableReceiver extends BroadcastReceiver
        implements Response.ErrorListener, Response.Listener<JSONObject> {

    /**
     * Overwritten on each broadcast. onResponse reads these fields, so it depends on onReceive
     * having run first on this instance.
     */
    private Context context;
    private AppSettings settings;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        this.settings = AppSettings.getInstance(context);
        // cancel saved notification disabled time
        settings.putLong("mNotificationReEnableTime", -1L);
        // enable notifications
        settings.putBoolean("prefNotifyEnabled", true);
        // The null check here means the "" default on the next line never takes effect.
        if (settings.isOnline() && settings.getString("fkStation", null) != null) {
            // check for previous alerts
            String stationPid = settings.getString("fkStation", "");
            final String url = ApiUrls.baseUrl + "?method=checkLastAlert" +
                    "&session=" + UserSession.getInstance(context).getSessionKey()
                    + "&station=" + stationPid + "&uid=" + UserSession.getInstance(context).getUid() + "&v=2";

            JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET,
                    url, this, this);
            request.setRetryPolicy(RequestManager.longRetryPolicy);
            RequestQueue queue = RequestManager.getInstance(context).getRequestQueue();
            queue.start();
            queue.add(request);
        } else if (!settings.isOnline() && settings.isNotifyNoNetwork()) {
            NotificationHelper.startSyncTask(context);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // hope for the best
    }

    @Override
    public void onResponse(JSONObject result) {
        try {
            final Object response = result.get("response");
            // Only an array "response" is handled. A missing key throws and the exception is
            // ignored; any other type is skipped.
            if (response instanceof JSONArray) {
                JSONArray res = result.getJSONArray("response");
                // Unlike FirebaseMsgService, the token comes from index 4 of the array and the
                // station from settings, with -1 if unset. The entry is only posted on the bus,
                // not saved to AlertManager or notified.
                AlertEntry entry = new AlertEntry()
                        .setConfirmationToken(res.getInt(4))
                        .setPid(res.getInt(0))
                        .setFkStation(Integer.parseInt(settings.getString("fkStation", "-1")))
                        .setType(res.getInt(3))
                        .setTsInit(res.getLong(1))
                        .setTsAck(res.getLong(2));
                BusProvider.post(context, new BusEvent(
                        BusEvent.EventType.ON_INCOMING_ALERT).withAlert(entry));
            }
        } catch (JSONException | NumberFormatException e) {
            // ignored
        }
    }

}
