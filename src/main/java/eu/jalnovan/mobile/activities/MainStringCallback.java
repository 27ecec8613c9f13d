/*
 * Each reported username goes straight to startUidCheck; nothing is validated or trimmed here, so
 * an empty or null result arrives there as the dialog gave it.
 */
package eu.jalnovan.mobile.activities;

import eu.jalnovan.mobile.utils.DialogFactory;

/**
 * Hands the username entered in the DialogFactory dialog to MainActivity.startUidCheck.
 */
final class MainStringCallback implements DialogFactory.UsernameListener {
  private final MainActivity activity;

  private MainStringCallback(MainActivity activity) {
    this.activity = activity;
  }

  public static DialogFactory.UsernameListener create(MainActivity activity) {
    return new MainStringCallback(activity);
  }

  @Override
  public void onUsername(String result) {
    activity.startUidCheck(result);
  }
}
