/*
 * Pairs each Volley request error with a Dialog fixed when the request is set up and hands both to
 * MainActivity.onUidCheckError.
 */
package eu.jalnovan.mobile.activities;

import android.app.Dialog;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class MainDialogErrorListener implements Response.ErrorListener {
  private final MainActivity activity;

  /**
   * Fixed at creation and handed to onUidCheckError together with each error.
   */
  private final Dialog dialog;

  private MainDialogErrorListener(MainActivity activity, Dialog dialog) {
    this.activity = activity;
    this.dialog = dialog;
  }

  /**
   * Create a new listener per request so each error reaches the dialog that request opened.
   */
  public static Response.ErrorListener create(MainActivity activity, Dialog dialog) {
    return new MainDialogErrorListener(activity, dialog);
  }

  @Override
  public void onErrorResponse(VolleyError error) {
    activity.onUidCheckError(dialog, error);
  }
}
