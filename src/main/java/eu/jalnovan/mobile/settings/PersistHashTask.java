/*
 * Stores a new language hash and the current contents of the shared name maps for the device
 * language, off the main thread.
 */
package eu.jalnovan.mobile.settings;

import android.os.AsyncTask;

import eu.jalnovan.mobile.db.DbHelper;

import java.util.Locale;

class PersistHashTask extends AsyncTask<Void, Void, Void> {

    final LanguageSyncTask syncTask;
    final String hash;

    PersistHashTask(final LanguageSyncTask syncTask, final String hash) {
        super();

        this.syncTask = syncTask;
        this.hash = hash;
    }

    @Override
    protected Void doInBackground(final Void... args) {

        // The hash is stored before the tables, and LanguageSyncTask.onPostExecute uses the stored
        // tables once a hash exists.
        syncTask.settings.setLanguageHash(hash);
        new DbHelper(AppSettings.appContext).saveAlertTexts(syncTask.settings.situationTypeNames, null, Locale.getDefault().getLanguage());
        new DbHelper(AppSettings.appContext).saveCommTypes(syncTask.settings.communicationEventTypeNames, null, Locale.getDefault().getLanguage());

        return null;
    }
}
