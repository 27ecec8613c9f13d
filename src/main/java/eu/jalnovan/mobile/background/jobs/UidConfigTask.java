/*
 * Keeps a small JSON config file holding the device id under the app's root directory, and reports
 * through a listener whether that id changed since the last run. doWork makes sure the directory
 * and file exist and compares the stored uid with a freshly built device id. It rewrites the file
 * when the ids differ and recreates it when it cannot be parsed. deliver then passes the status
 * code to the listener on the main thread.
 */
package eu.jalnovan.mobile.background.jobs;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import eu.jalnovan.mobile.utils.ApiUrls;
import eu.jalnovan.mobile.utils.AppUtils;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class UidConfigTask extends AsyncTask<Context, Void, Integer> {

    public interface ServiceStatusListener {
        void onResult(int status);
    }

    private ServiceStatusListener listener;

    public UidConfigTask(ServiceStatusListener l) {
        this.listener = l;
    }

    @Override
    protected Integer doInBackground(Context... params) {
        return doWork(params);
    }

    @Override
    protected void onPostExecute(Integer result) {
        deliver(result);
    }

    //returns 0 if the uid is unchanged, 1 if it changed, -1 if the directory can't be created, -2 on config errors
    protected Integer doWork(Context... params) {

        AppUtils.writeReadme();

        File rootDir = new File(ApiUrls.ROOT_DIR);
        boolean exists = true;

        // mkdir creates only the last directory level, so a missing parent gives -1. A directory
        // created here marks the config as new.
        if (!rootDir.exists() || !rootDir.isDirectory()) {
            if (!rootDir.mkdir()) {
                return -1;
            }
            exists = false;
        }

        File configFile = new File(rootDir+ File.separator+"uid.cascfg");

        try {
            // createNewFile leaves an existing file alone and otherwise creates an empty one,
            // which the JSON parse below rejects and sends to the recreate path.
            configFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            return -2;
        }

        Context context = params[0];

        if (exists) {
            try {
                return checkUid(configFile, context);
            } catch (IOException e) {
                return -2;
            } catch (JSONException e) {
                Log.e(getClass().getSimpleName(), "config file corrupted or missing, trying to recreate");
                boolean hasFile = configFile.exists();

                // A failed delete only counts when the file was there to delete.
                if (!configFile.delete() && hasFile) {
                    return -2;
                }

                if (!createConfig(configFile, context)) {
                    return -2;
                }

                try {
                    return checkUid(configFile, context);
                } catch (IOException e1) {
                    return -2;
                } catch (JSONException e1) {
                    // A second parse failure is only logged, and the method then returns 0 below.
                    Log.e(getClass().getSimpleName(), "config JSON recreate failed, can't parse");
                }
            }
        } else {

            // A new directory gets its config written straight away with no comparison, so the
            // first run reports 0.
            if (!createConfig(configFile, context)) {
                return -2;
            }

        }

        return 0;
    }

    private int checkUid(File f, Context context) throws IOException, JSONException {
        // The whole file is read, using its current length as the size.
        String configStr = AppUtils.readFile(f.getAbsolutePath(), (int)f.length());

        JSONObject uidJson = new JSONObject(configStr);

        String uidFromConfig = uidJson.getString("uid");
        String uidFromSystem = AppUtils.buildDeviceId(context);

        boolean ok = uidFromConfig.equals(uidFromSystem);

        if (!ok) {
            //uid changed! Update config!

            uidJson = new JSONObject();
            // The rewritten file holds only the uid key, so any other keys in the old config are
            // dropped.
            uidJson.put("uid", uidFromSystem);

            configStr = uidJson.toString();
            AppUtils.writeFile(f.getAbsolutePath(), configStr);

            Log.d(getClass().getSimpleName(), "uid change detected, writing new config");
        }

        return ok ? 0 : 1;
    }

    private boolean createConfig(File f, Context context) {
        boolean result = true;

        JSONObject newConfig = new JSONObject();
        String uid = AppUtils.buildDeviceId(context);

        try {
            newConfig.put("uid", uid);

            String content = newConfig.toString();

            AppUtils.writeFile(f.getAbsolutePath(), content);

            Log.d(getClass().getSimpleName(), "config file created successfully");
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            result = false;
        }

        return result;
    }

    protected void deliver(Integer status) {
        super.onPostExecute(status);
        listener.onResult(status);
    }
}
