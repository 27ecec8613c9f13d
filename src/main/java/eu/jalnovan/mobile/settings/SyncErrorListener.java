/*
 * Shows a short toast with the error message when the language sync request fails; one shared
 * instance serves every request.
 */
package eu.jalnovan.mobile.settings;

import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import eu.jalnovan.mobile.utils.AppUtils;

/**
 * @brief Handles an error when fetching the language mapping by showing its
 *        message.
 */
final class SyncErrorListener implements Response.ErrorListener {

	private final static SyncErrorListener instance = new SyncErrorListener();

	private SyncErrorListener() {
	}

	public static Response.ErrorListener getInstance() {
		return instance;
	}

	@Override
	public void onErrorResponse(final VolleyError error) {

		// A null error shows no toast.
		if (error != null) {
			AppUtils.showToast(AppSettings.appContext, error.getMessage(), Toast.LENGTH_SHORT);
		}
	}
}
