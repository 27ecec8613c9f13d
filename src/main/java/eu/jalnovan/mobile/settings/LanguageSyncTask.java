/*
 * Loads the situation-type and communication-event names stored for the device language on a
 * background thread. Once a language hash has been stored, it installs them into the shared
 * AppSettings maps, then asks the server for the current tables. SyncResponseListener passes the
 * server's answer to handleSyncResponse, which merges it into the same maps and hands the new hash
 * to PersistHashTask for storage.
 */
package eu.jalnovan.mobile.settings;

import android.os.AsyncTask;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;

import eu.jalnovan.mobile.core.RequestManager;
import eu.jalnovan.mobile.db.DbHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

class LanguageSyncTask extends AsyncTask<Void, Void, List<HashMap<Integer, String>>> {

    final AppSettings settings;
    final AppSettings.SyncCallback callback;
    /**
     * Built by AppSettings.syncLanguages from the stored language hash.
     */
    final String url;

    LanguageSyncTask(final AppSettings settings, final AppSettings.SyncCallback callback, final String urlToUse) {

        super();
        this.settings = settings;
        this.callback = callback;
        this.url = urlToUse;
    }

    @Override
    protected List<HashMap<Integer, String>> doInBackground(final Void... args) {

        // Index 0 holds situation-type names and index 1 communication-event names; onPostExecute
        // reads them by these positions.
        final List<HashMap<Integer, String>> localMaps = new ArrayList<HashMap<Integer, String>>(2);

        // Both lookups use the device's current language code, such as "en", so the tables follow
        // the system locale.
        final HashMap<Integer, String> situationType =
                new DbHelper(AppSettings.appContext).loadAlertTexts(Locale.getDefault().getLanguage(), null);
        final HashMap<Integer, String> commTypes =
                new DbHelper(AppSettings.appContext).loadCommTypes(Locale.getDefault().getLanguage(), null);

        localMaps.add(situationType);
        localMaps.add(commTypes);

        return localMaps;
    }

    void handleSyncResponse(final AppSettings.SyncCallback callback, final JSONObject response) {

        // A response value of -1 means no tables were sent, so the maps keep what onPostExecute
        // installed.
        if (response.has("response") &&
                response.optInt("response") == -1) {
            // No changes in language files.
            Log.d("Cfg", "no changes in language files since last sync");
        } else {
            try {
                final JSONObject communicationEventTypes =
                        response.getJSONObject("communicationEventTypesPerID");
                final JSONObject situationTypes =
                        response.getJSONObject("situationTypeNamePerID");
                final String hash =
                        response.getString("hash");
                Log.e("hash", hash);


                final Iterator<String> situationTypeKeys = situationTypes.keys();
                String idAsString;
                String value;

                // Keys are decimal ID strings, so "12" becomes key 12; a non-numeric key throws
                // NumberFormatException, caught below, and entries put before it stay in the map.
                while(situationTypeKeys.hasNext()) {
                    idAsString = situationTypeKeys.next();
                    value = situationTypes.getString(idAsString);
                    settings.situationTypeNames.put(Integer.parseInt(idAsString), value);
                }


                final Iterator<String> communicationEventTypeKeys = communicationEventTypes.keys();

                while(communicationEventTypeKeys.hasNext()) {
                    idAsString = communicationEventTypeKeys.next();
                    value = communicationEventTypes.getString(idAsString);
                    settings.communicationEventTypeNames.put(Integer.parseInt(idAsString), value);
                }

                // This runs before PersistHashTask stores the new hash, so an empty stored hash
                // marks the first successful sync.
                final boolean firstSync = settings.getLanguageHash().isEmpty();

                if (firstSync) {
                    callback.onInitialSync();
                }

                // Store the new hash and language tables in the background
                new PersistHashTask(this, hash).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                // Persistence is scheduled only on a full parse; the catch blocks just print the
                // stack trace.
                return;
            } catch (final JSONException e) {
                e.printStackTrace();
            } catch (final NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onPostExecute(final List<HashMap<Integer, String>> result) {
        super.onPostExecute(result);

        // Use the stored language tables only once a language hash exists
        if (!settings.getLanguageHash().isEmpty()) {
            // Loaded tables are installed only once an earlier sync has stored a hash; on a first
            // launch the maps stay as they are until the server answers.
            settings.situationTypeNames = result.get(0);
            settings.communicationEventTypeNames = result.get(1);
            callback.onLanguagesReady();
        }

        // The request is sent whether or not local tables were installed, so a first launch still
        // gets its tables from the server.
        final JsonObjectRequest updateRequest = new JsonObjectRequest(Request.Method.GET, url,
                SyncResponseListener.create(this, callback), SyncErrorListener.getInstance());

        RequestManager.getInstance(AppSettings.appContext).getRequestQueue().add(updateRequest);
    }
}
