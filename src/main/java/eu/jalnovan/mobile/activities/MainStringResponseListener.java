package eu.jalnovan.mobile.activities;

import org.json.JSONObject;

final class MainStringResponseListener implements com.a.b.p.b_2 {
  private final MainActivity activity;

  private final String message;

  private MainStringResponseListener(MainActivity activity, String message) {
    this.activity = activity;
    this.message = message;
  }

  public static com.a.b.p.b_2 create(MainActivity activity, String message) {
    return new MainStringResponseListener(activity, message);
  }

  @Override
  public void a(Object response) {
    // Casts to JSONObject, so other response types throw ClassCastException. The message is the
    // one fixed at creation.
    activity.onUidResponse(message, (JSONObject) response);
  }
}
