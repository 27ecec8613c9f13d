/*
 * Holds only the activity, so one instance can serve every button of a dialog; the which code
 * passed along, such as DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE, is what tells the
 * buttons apart.
 */
package eu.jalnovan.mobile.activities;

import android.content.DialogInterface;

/**
 * Forwards dialog button clicks, including the button code, to MainActivity.onExitConfirmed.
 */
final class MainDialogButtonListener implements DialogInterface.OnClickListener {
  private final MainActivity activity;

  private MainDialogButtonListener(MainActivity activity) {
    this.activity = activity;
  }

  public static DialogInterface.OnClickListener create(MainActivity activity) {
    return new MainDialogButtonListener(activity);
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    activity.onExitConfirmed(dialog, which);
  }
}
