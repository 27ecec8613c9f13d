package eu.jalnovan.mobile.activities;

import android.app.Dialog;

import com.android.volley.Response;

import eu.jalnovan.mobile.model.HomeHub;

import org.json.JSONObject;

final class MainModelResponseListener implements Response.Listener {
  private final MainActivity activity;

  private final HomeHub hub;

  private final Dialog dialog;

  private MainModelResponseListener(MainActivity activity, HomeHub hub, Dialog dialog) {
    this.activity = activity;
    this.hub = hub;
    this.dialog = dialog;
  }

  public static Response.Listener create(MainActivity activity, HomeHub hub,
      Dialog dialog) {
    return new MainModelResponseListener(activity, hub, dialog);
  }

  @Override
  public void onResponse(Object response) {
    // Casts the response to JSONObject, so other types throw ClassCastException. Hub and dialog
    // are those captured at creation.
    activity.onAlertResponse(hub, dialog, (JSONObject) response);
  }
}
