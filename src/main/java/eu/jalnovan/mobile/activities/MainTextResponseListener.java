package eu.jalnovan.mobile.activities;

import android.app.Dialog;

import com.android.volley.Response;

import org.json.JSONObject;

final class MainTextResponseListener implements Response.Listener {
  private final MainActivity activity;

  private final Dialog dialog;

  private final String message;

  private MainTextResponseListener(MainActivity activity, Dialog dialog, String message) {
    this.activity = activity;
    this.dialog = dialog;
    this.message = message;
  }

  public static Response.Listener create(MainActivity activity, Dialog dialog, String message) {
    return new MainTextResponseListener(activity, dialog, message);
  }

  @Override
  public void onResponse(Object response) {
    // The response is cast to JSONObject, and any other type throws ClassCastException. Dialog and
    // message are the values fixed at creation.
    activity.onUidCheckResponse(dialog, message, (JSONObject) response);
  }
}
