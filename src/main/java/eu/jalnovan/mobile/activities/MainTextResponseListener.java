package eu.jalnovan.mobile.activities;

import android.app.Dialog;

import com.android.volley.Response;

import org.json.JSONObject;

final class MainTextResponseListener implements Response.Listener {
  private final MainActivity activity;

  private final Dialog dialog;

  private final String username;

  private MainTextResponseListener(MainActivity activity, Dialog dialog, String username) {
    this.activity = activity;
    this.dialog = dialog;
    this.username = username;
  }

  public static Response.Listener create(MainActivity activity, Dialog dialog, String username) {
    return new MainTextResponseListener(activity, dialog, username);
  }

  @Override
  public void onResponse(Object response) {
    // The response is cast to JSONObject, and any other type throws ClassCastException. Dialog and
    // username are the values fixed at creation.
    activity.onUidCheckResponse(dialog, username, (JSONObject) response);
  }
}
