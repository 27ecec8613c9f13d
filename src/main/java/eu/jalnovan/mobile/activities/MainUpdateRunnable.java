package eu.jalnovan.mobile.activities;

/**
 * Runnable that only calls MainActivity.hideHubFragment, on whatever thread runs it.
 */
final class MainUpdateRunnable implements Runnable {
  private final MainActivity activity;

  private MainUpdateRunnable(MainActivity activity) {
    this.activity = activity;
  }

  public static Runnable create(MainActivity activity) {
    return new MainUpdateRunnable(activity);
  }

  @Override
  public void run() {
    activity.hideHubFragment();
  }
}
