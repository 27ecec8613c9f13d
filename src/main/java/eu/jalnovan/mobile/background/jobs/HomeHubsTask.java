/*
 * Parses account info and the hub list from a server response in the background and broadcasts the
 * results on the event bus. Element 0 of "response" carries account info and element 1 is an
 * object of nodes. Each node becomes a HomeHub that is also written to app settings and to the
 * user session, so the last hub parsed is the one kept there. publish then posts the full list on
 * the main thread.
 */
package eu.jalnovan.mobile.background.jobs;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import eu.jalnovan.mobile.core.UserSession;
import eu.jalnovan.mobile.model.HomeHub;
import eu.jalnovan.mobile.model.Timestamp;
import eu.jalnovan.mobile.model.core.BusEvent;
import eu.jalnovan.mobile.model.core.BusProvider;
import eu.jalnovan.mobile.settings.AppSettings;

public class HomeHubsTask extends AsyncTask<JSONObject, Void, ArrayList<HomeHub>> {

    private Context context;

    public HomeHubsTask(Context context) {
        this.context = context;
    }

    @Override
    protected ArrayList<HomeHub> doInBackground(JSONObject... params) {
        return parseHubs(params);
    }

    @Override
    protected void onPostExecute(ArrayList<HomeHub> result) {
        publish(result);
    }

    protected ArrayList<HomeHub> parseHubs(JSONObject... params) {
        JSONObject json = params[0];
        ArrayList<HomeHub> hubs = new ArrayList<>();

        Timestamp ts = new Timestamp();

        try {
            JSONArray jsonResponse = json.getJSONArray("response");

            // service_expiration is read only when the session's user type is 777; otherwise the
            // event below carries the Timestamp as it was constructed.
            if (UserSession.getInstance(context).getUserType() == 777) {
                ts.setTime(Long.parseLong(jsonResponse.getJSONObject(0).getString("service_expiration")));
            }

            // A JSON or number error before this point skips this event and every hub, which
            // leaves an empty list to publish.
            BusProvider.getInstance(context).getBus().post(
                    new BusEvent(BusEvent.EventType.ON_ACCOUNT_INFO_PARSED).withTimestamp(ts));

            JSONObject jnodes = jsonResponse.getJSONObject(1);

            Iterator<String> it = jnodes.keys();
            while (it.hasNext()) {
                String key = it.next();
                // Values that are not objects are ignored. For an object, only its first inner key
                // is read, so a node holding several entries yields one hub.
                if (jnodes.get(key) instanceof JSONObject) {

                    JSONObject node = ((JSONObject) jnodes.get(key));

                    String nodename = node.keys().next();

                    JSONObject n = node.getJSONObject(nodename);

                    HomeHub hub = new HomeHub();
                    hub.setId(n.getString("stationname"));
                    hub.setFk(n.getString("fk_stationen"));
                    AppSettings.getInstance(context).putString("fkStation", n.getString("fk_stationen"));
                    hub.setName(n.getString("description"));
                    // Status 1 or 2 maps to OK and 3 maps to ALERT; this code leaves the status
                    // untouched for any other value.
                    switch (n.getInt("status")) {
                        case 1:
                        case 2:
                            hub.setStatus(HomeHub.HubStatus.OK);
                            break;
                        case 3:
                            hub.setStatus(HomeHub.HubStatus.ALERT);
                            break;
                        default:
                            break;
                    }

                    hubs.add(hub);
                    UserSession.getInstance(context).setHomeHub(hub);

                }
            }
        } catch (JSONException | NumberFormatException e) {
            // An error inside the loop stops parsing but keeps the hubs already added.
            e.printStackTrace();
        }

        return hubs;
    }

    protected void publish(ArrayList<HomeHub> hubs) {
        super.onPostExecute(hubs);
        BusProvider.getInstance(context).getBus().post(
                new BusEvent(
                        BusEvent.EventType.ON_HOME_HUBS_PARSED).withHubs(hubs));
    }

}
