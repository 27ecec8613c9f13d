package eu.jalnovan.mobile.activities;

import eu.jalnovan.mobile.background.jobs.ServiceStatusChecker;

/**
 * Forwards status changes from ServiceStatusChecker unchanged to
 * MainActivity.onServiceStatusChanged, holding the activity.
 */
final class MainIntCallback implements ServiceStatusChecker.ServiceStatusListener {
  private final MainActivity activity;

  private MainIntCallback(MainActivity activity) {
    this.activity = activity;
  }

  public static ServiceStatusChecker.ServiceStatusListener create(MainActivity activity) {
    return new MainIntCallback(activity);
  }

  @Override
  public void onStatusChanged(int status) {
    activity.onServiceStatusChanged(status);
  }
}
