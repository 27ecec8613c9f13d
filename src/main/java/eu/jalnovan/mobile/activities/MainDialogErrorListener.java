package eu.jalnovan.mobile.activities;

import android.app.Dialog;

final class MainDialogErrorListener implements com.a.b.p.a_2 {
  private final MainActivity activity;

  /**
   * Fixed at creation and handed to onCheckSuccess together with each error.
   */
  private final Dialog dialog;

  private MainDialogErrorListener(MainActivity activity, Dialog dialog) {
    this.activity = activity;
    this.dialog = dialog;
  }

  public static com.a.b.p.a_2 create(MainActivity activity, Dialog dialog) {
    return new MainDialogErrorListener(activity, dialog);
  }

  @Override
  public void a(com.a.b.u error) {
    activity.onCheckSuccess(dialog, error);
  }
}
