/*
 * Error side of an alert check request: each Volley error reaches MainActivity.onAlertCheckError
 * together with the Dialog and HomeHub fixed when the listener was created.
 */
package eu.jalnovan.mobile.activities;

import android.app.Dialog;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import eu.jalnovan.mobile.model.HomeHub;

final class MainModelErrorListener implements Response.ErrorListener {
  private final MainActivity activity;

  private final Dialog dialog;

  private final HomeHub hub;

  private MainModelErrorListener(MainActivity activity, Dialog dialog, HomeHub hub) {
    this.activity = activity;
    this.dialog = dialog;
    this.hub = hub;
  }

  /**
   * Error counterpart of MainModelResponseListener. Its create takes dialog before hub, the
   * reverse of that class.
   */
  public static Response.ErrorListener create(MainActivity activity,
      Dialog dialog, HomeHub hub) {
    return new MainModelErrorListener(activity, dialog, hub);
  }

  @Override
  public void onErrorResponse(VolleyError error) {
    // Passes dialog, hub and error in the same order create takes them, unlike onAlertResponse,
    // which takes hub before dialog.
    activity.onAlertCheckError(dialog, hub, error);
  }
}
