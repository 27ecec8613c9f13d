package eu.jalnovan.mobile.activities;

import android.app.Dialog;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import eu.jalnovan.mobile.model.HomeHub;

final class MainModelErrorListener implements Response.ErrorListener {
  private final MainActivity activity;

  private final Dialog dialog;

  private final HomeHub model;

  private MainModelErrorListener(MainActivity activity, Dialog dialog, HomeHub model) {
    this.activity = activity;
    this.dialog = dialog;
    this.model = model;
  }

  /**
   * Error counterpart of MainModelResponseListener. Its create takes dialog before model, the
   * reverse of that class.
   */
  public static Response.ErrorListener create(MainActivity activity,
      Dialog dialog, HomeHub model) {
    return new MainModelErrorListener(activity, dialog, model);
  }

  @Override
  public void onErrorResponse(VolleyError error) {
    activity.onAlertCheckError(dialog, model, error);
  }
}
