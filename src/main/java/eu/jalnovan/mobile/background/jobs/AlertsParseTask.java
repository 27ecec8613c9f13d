/*
 * Turns a server response into alert entries off the main thread and passes them to a listener
 * when done. parseAlerts reads the array under "response" and builds one entry per inner array,
 * and publish delivers the list on the main thread.
 */
package eu.jalnovan.mobile.background.jobs;

import android.os.AsyncTask;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import eu.jalnovan.mobile.model.core.AlertEntry;

public class AlertsParseTask extends AsyncTask<JSONObject, Void, ArrayList<AlertEntry>> {

    private Listener listener;

    public interface Listener {
        void onAlertsParsed(ArrayList<AlertEntry> alerts);
    }

    public AlertsParseTask(Listener listener) {
        this.listener = listener;
    }

    @Override
    protected ArrayList<AlertEntry> doInBackground(JSONObject... params) {
        return parseAlerts(params);
    }

    @Override
    protected void onPostExecute(ArrayList<AlertEntry> alerts) {
        publish(alerts);
    }

    protected ArrayList<AlertEntry> parseAlerts(JSONObject... params) {
        JSONObject alerts = params[0];
        JSONArray data;

        // Without a "response" array the task yields null, so the listener receives null rather
        // than an empty list.
        try {
            data = alerts.getJSONArray("response");
        } catch (JSONException j) {
            return null;
        }

        ArrayList<AlertEntry> parsed = new ArrayList<>(data.length());

        for (int i=0; i<data.length(); i++) {
            try {
                JSONArray alert = data.getJSONArray(i);
                // Each row is read by index: fields 0, 3 and 1 go into the constructor along with
                // two zeros and -1. A row that is not an array or lacks these fields is logged and
                // skipped, so the list can be shorter than the response array.
                AlertEntry entry = new AlertEntry(alert.getInt(0), 0, 0,
                        alert.getInt(3), alert.getLong(1),
                        -1L);
                //-1 when the acknowledgement field is not numeric
                entry.setTsAck(
                        alert.get(2).toString().matches("[-+]?\\d*\\.?\\d+") ?
                                alert.getLong(2) :
                                -1L);
                parsed.add(entry);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return parsed;
    }

    protected void publish(ArrayList<AlertEntry> result) {
        super.onPostExecute(result);
        listener.onAlertsParsed(result);
    }
}
