package eu.jalnovan.mobile.activities;

import com.android.volley.Response;

import org.json.JSONObject;

final class MainStringResponseListener implements Response.Listener {
  private final MainActivity activity;

  private final String message;

  private MainStringResponseListener(MainActivity activity, String message) {
    this.activity = activity;
    this.message = message;
  }

  public static Response.Listener create(MainActivity activity, String message) {
    return new MainStringResponseListener(activity, message);
  }

  @Override
  public void onResponse(Object response) {
    // Casts to JSONObject, so other response types throw ClassCastException. The message is the
    // one fixed at creation.
    activity.onUidResponse(message, (JSONObject) response);
  }
}
