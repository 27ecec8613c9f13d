package eu.jalnovan.mobile.activities;

import android.app.Dialog;

import org.json.JSONObject;

final class MainTextResponseListener implements com.a.b.p.b_2 {
  private final MainActivity activity;

  private final Dialog dialog;

  private final String message;

  private MainTextResponseListener(MainActivity activity, Dialog dialog, String message) {
    this.activity = activity;
    this.dialog = dialog;
    this.message = message;
  }

  public static com.a.b.p.b_2 create(MainActivity activity, Dialog dialog, String message) {
    return new MainTextResponseListener(activity, dialog, message);
  }

  @Override
  public void a(Object response) {
    // The response is cast to JSONObject, and any other type throws ClassCastException. Dialog and
    // message are the values fixed at creation.
    activity.onUidCheckResponse(dialog, message, (JSONObject) response);
  }
}
