package eu.jalnovan.mobile.activities;

/**
 * Runnable that only calls MainActivity.hideHubFragment, on whatever thread runs it.
 */
final class MainHideHubRunnable implements Runnable {
  private final MainActivity activity;

  private MainHideHubRunnable(MainActivity activity) {
    this.activity = activity;
  }

  public static Runnable create(MainActivity activity) {
    return new MainHideHubRunnable(activity);
  }

  @Override
  public void run() {
    activity.hideHubFragment();
  }
}
