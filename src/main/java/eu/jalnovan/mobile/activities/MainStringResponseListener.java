package eu.jalnovan.mobile.activities;

import com.android.volley.Response;

import org.json.JSONObject;

final class MainStringResponseListener implements Response.Listener {
  private final MainActivity activity;

  private final String deviceId;

  private MainStringResponseListener(MainActivity activity, String deviceId) {
    this.activity = activity;
    this.deviceId = deviceId;
  }

  public static Response.Listener create(MainActivity activity, String deviceId) {
    return new MainStringResponseListener(activity, deviceId);
  }

  @Override
  public void onResponse(Object response) {
    // Casts to JSONObject, so other response types throw ClassCastException. The device id is the
    // one fixed at creation.
    activity.onUidResponse(deviceId, (JSONObject) response);
  }
}
