package eu.jalnovan.mobile.activities;

import android.content.DialogInterface;

/**
 * Forwards dialog button clicks, with the button code, to About.onLicenseButtonClicked. It keeps
 * the activity referenced.
 */
final class AboutDialogClickListener implements DialogInterface.OnClickListener {
  private final About activity;

  private AboutDialogClickListener(About activity) {
    this.activity = activity;
  }

  public static DialogInterface.OnClickListener create(About activity) {
    return new AboutDialogClickListener(activity);
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    activity.onLicenseButtonClicked(dialog, which);
  }
}
