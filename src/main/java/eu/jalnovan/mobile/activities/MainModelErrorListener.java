package eu.jalnovan.mobile.activities;

import android.app.Dialog;

import eu.jalnovan.mobile.model.HomeHub;

final class MainModelErrorListener implements com.a.b.p.a_2 {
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
  public static com.a.b.p.a_2 create(MainActivity activity,
      Dialog dialog, HomeHub model) {
    return new MainModelErrorListener(activity, dialog, model);
  }

  @Override
  public void a(com.a.b.u error) {
    activity.onAlertCheckError(dialog, model, error);
  }
}
