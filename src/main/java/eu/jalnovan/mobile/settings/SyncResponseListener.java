package eu.jalnovan.mobile.settings;

import com.android.volley.Response;

import org.json.JSONObject;

/**
 * @brief Handles the response to the language sync request.
 *
 */
final class SyncResponseListener implements Response.Listener {

	private final AppSettings.SyncCallback callback;
	private final LanguageSyncTask task;

	/**
	 * @param task
	 *            The language sync task that handles the response.
	 * @param callback
	 *            An interface to notify the calling domain of the language
	 *            sync.
	 */
	private SyncResponseListener(final LanguageSyncTask task, final AppSettings.SyncCallback callback) {
		this.task = task;
		this.callback = callback;
	}

    /**
     * @brief Create an instance of a response listener.
     * @param task The async task that handles the response.
     * @param callback The callback interface to inform of language sync success.
     * @return A SyncResponseListener instance.
     */
	public static Response.Listener create(final LanguageSyncTask task, final AppSettings.SyncCallback callback) {
        // Returns the interface type, so callers depend only on Response.Listener.
        return new SyncResponseListener(task, callback);
	}

	@Override
	public void onResponse(final Object response) {
        // The listener is raw, so the response arrives as Object. The cast matches the
        // JsonObjectRequest that LanguageSyncTask creates this listener for.
        task.handleSyncResponse(callback, (JSONObject) response);
	}
}
