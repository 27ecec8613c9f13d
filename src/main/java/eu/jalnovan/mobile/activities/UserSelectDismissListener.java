/*
 * Calls UserSelectActivity.onDialogDismissed, which finishes the activity, whenever the dialog
 * closes; showErrorDialog attaches it, so dismissing a Play services error dialog ends the screen.
 */
package eu.jalnovan.mobile.activities;

import android.content.DialogInterface;

final class UserSelectDismissListener implements DialogInterface.OnDismissListener {
  private final UserSelectActivity activity;

  private UserSelectDismissListener(UserSelectActivity activity) {
    this.activity = activity;
  }

  public static DialogInterface.OnDismissListener create(UserSelectActivity activity) {
    return new UserSelectDismissListener(activity);
  }

  @Override
  public void onDismiss(DialogInterface dialog) {
    activity.onDialogDismissed(dialog);
  }
}
