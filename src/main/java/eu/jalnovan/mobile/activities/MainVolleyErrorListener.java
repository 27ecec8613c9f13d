/*
 * Unlike the Main error listeners that capture a dialog or hub, this one holds only the activity,
 * so onNoNetOnIdChange receives nothing but the VolleyError itself.
 */
package eu.jalnovan.mobile.activities;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Passes every request error straight to MainActivity.onNoNetOnIdChange.
 */
final class MainVolleyErrorListener implements Response.ErrorListener {
  private final MainActivity activity;

  private MainVolleyErrorListener(MainActivity activity) {
    this.activity = activity;
  }

  public static Response.ErrorListener create(MainActivity activity) {
    return new MainVolleyErrorListener(activity);
  }

  @Override
  public void onErrorResponse(VolleyError error) {
    activity.onNoNetOnIdChange(error);
  }
}
