/*
 * Converts the account event log from a server response into LogEntry objects in the background
 * and posts them on the event bus from the main thread. Each row of "response" is read as
 * timestamp, user and event type, and the type also selects the description through the app
 * settings.
 */
package eu.jalnovan.mobile.background.jobs;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import eu.jalnovan.mobile.model.core.BusEvent;
import eu.jalnovan.mobile.model.core.BusProvider;
import eu.jalnovan.mobile.model.core.LogEntry;
import eu.jalnovan.mobile.settings.AppSettings;

public class SyncTask extends AsyncTask<JSONObject, Void, ArrayList<LogEntry>> {

    private Context context;

    public SyncTask(Context context) {
        this.context=context;
    }

    @Override
    protected ArrayList<LogEntry> doInBackground(JSONObject... params) {
        return parseEvents(params);
    }

    @Override
    protected void onPostExecute(ArrayList<LogEntry> logEntries) {
        publish(logEntries);
    }

    protected ArrayList<LogEntry> parseEvents(JSONObject... params) {
        ArrayList<LogEntry> logEntries = new ArrayList<>();
        // A missing "response" array or a bad row ends parsing, but rows already added are still
        // published.
        JSONObject json = params[0];
        try {
            JSONArray logs = json.getJSONArray("response");
            for (int i=0; i<logs.length(); i++) {
                // Type 9 rows are dropped before the settings lookup, so they never appear in the
                // list and never trigger a warning.
                JSONArray entry = logs.getJSONArray(i);

                //entries of type 9 are skipped
                if (entry.getInt(2) == 9)
                    continue;

                LogEntry log = new LogEntry();
                log.setTs(entry.getInt(0));
                log.setUser(entry.getString(1));
                AppSettings settings = AppSettings.getInstance(context);

                //ignore unknown event types (throws arrayIndexOutOfBounds)
                try {
                    // For example, a row [1600, "u", 4] gets the name stored for type 4. A type
                    // with no name there throws, and the row is skipped after a warning, before
                    // its type is set.
                    log.setDescription(settings.getCommunicationEventName(entry.getInt(2)));
                    log.setType(entry.getInt(2));
                } catch (ArrayIndexOutOfBoundsException u) {
                    Log.w(getClass().getSimpleName(), "skipped unknown event type "+entry.getInt(2));
                    continue;
                }

                logEntries.add(log);
            }

        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }

        return logEntries;
    }

    protected void publish(ArrayList<LogEntry> logEntries) {
        super.onPostExecute(logEntries);
        BusProvider.getInstance(context).getBus().post(
                new BusEvent(
                        BusEvent.EventType.ON_ACCOUNT_EVENTS_PARSED).withLogs(logEntries));
    }

}
