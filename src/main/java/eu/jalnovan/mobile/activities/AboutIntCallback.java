package eu.jalnovan.mobile.activities;

import eu.jalnovan.mobile.utils.DialogFactory;

/**
 * Passes the integer result of a DialogFactory dialog on to About.onDebugMenuItem unchanged.
 */
final class AboutIntCallback implements DialogFactory.IntResultListener {
  private final About activity;

  private AboutIntCallback(About activity) {
    this.activity = activity;
  }

  public static DialogFactory.IntResultListener create(About activity) {
    return new AboutIntCallback(activity);
  }

  @Override
  public void onResult(int result) {
    activity.onDebugMenuItem(result);
  }
}
