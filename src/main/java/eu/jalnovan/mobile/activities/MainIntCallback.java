/*
 * The task reports through the ServiceStatusListener interface, so this adapter lets MainActivity
 * receive the status without implementing that interface itself, and it keeps the activity
 * reachable while the task holds it.
 */
package eu.jalnovan.mobile.activities;

import eu.jalnovan.mobile.background.jobs.UidConfigTask;

/**
 * Forwards results from UidConfigTask unchanged to
 * MainActivity.onUidCheckResult, holding the activity.
 */
final class MainIntCallback implements UidConfigTask.ServiceStatusListener {
  private final MainActivity activity;

  private MainIntCallback(MainActivity activity) {
    this.activity = activity;
  }

  public static UidConfigTask.ServiceStatusListener create(MainActivity activity) {
    return new MainIntCallback(activity);
  }

  @Override
  public void onResult(int status) {
    activity.onUidCheckResult(status);
  }
}
