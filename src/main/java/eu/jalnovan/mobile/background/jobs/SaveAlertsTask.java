/*
 * Writes a list of alerts to the local database on a background thread and reports nothing back.
 */
package eu.jalnovan.mobile.background.jobs;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;

import eu.jalnovan.mobile.db.DbHelper;
import eu.jalnovan.mobile.model.core.AlertEntry;

public class SaveAlertsTask extends AsyncTask<ArrayList<AlertEntry>, Void, Void> {

    private Context context;

    public SaveAlertsTask(Context context) {
        this.context = context;
    }

    @SafeVarargs
    protected final Void saveAlerts(ArrayList<AlertEntry>... params) {
        // Only the first list passed to execute is saved; any further lists are ignored.
        new DbHelper(context).saveAlerts(params[0], null);
        return null;
    }

    @Override
    protected Void doInBackground(ArrayList<AlertEntry>... params) {
        return saveAlerts(params);
    }

}
