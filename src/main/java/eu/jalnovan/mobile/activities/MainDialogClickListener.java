/*
 * Holds only the activity and adds nothing to the event, so the dialog and the which code, such as
 * DialogInterface.BUTTON_POSITIVE, reach onLogoutConfirmed exactly as the dialog reported them.
 */
package eu.jalnovan.mobile.activities;

import android.content.DialogInterface;

/**
 * Forwards dialog button clicks to MainActivity.onLogoutConfirmed, a separate handler from
 * MainDialogButtonListener.
 */
final class MainDialogClickListener implements DialogInterface.OnClickListener {
  private final MainActivity activity;

  private MainDialogClickListener(MainActivity activity) {
    this.activity = activity;
  }

  public static DialogInterface.OnClickListener create(MainActivity activity) {
    return new MainDialogClickListener(activity);
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    activity.onLogoutConfirmed(dialog, which);
  }
}
