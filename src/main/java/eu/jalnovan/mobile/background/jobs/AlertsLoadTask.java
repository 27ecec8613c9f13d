/*
 * Reads the stored alerts from the local database on a background thread and hands the list to a
 * callback on the main thread once the task finishes. doInBackground and onPostExecute only
 * forward to loadAlerts and publish, which subclasses can override.
 */
package eu.jalnovan.mobile.background.jobs;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;

import eu.jalnovan.mobile.db.DbHelper;
import eu.jalnovan.mobile.model.core.AlertEntry;

public class AlertsLoadTask extends AsyncTask<Void, Void, ArrayList<AlertEntry>> {

    private Context context;

    private Callback listener;

    public interface Callback {
        void onLoaded(ArrayList<AlertEntry> result);
    }

    public AlertsLoadTask(Context context, Callback l) {
        this.context = context;
        this.listener = l;
    }

    @Override
    protected ArrayList<AlertEntry> doInBackground(Void... params) {
        return loadAlerts(params);
    }

    @Override
    protected void onPostExecute(ArrayList<AlertEntry> result) {
        publish(result);
    }

    protected ArrayList<AlertEntry> loadAlerts(Void... params) {
        return new DbHelper(context).loadAlerts(null);
    }

    protected void publish(ArrayList<AlertEntry> result) {
        super.onPostExecute(result);
        // A null listener is allowed, and the loaded list is then dropped.
        if (listener != null)
            listener.onLoaded(result);
    }
}
