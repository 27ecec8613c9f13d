package eu.jalnovan.mobile.activities;

/**
 * Runnable that only calls MainActivity.closeDrawer, on whatever thread runs it.
 */
final class MainRefreshRunnable implements Runnable {
  private final MainActivity activity;

  private MainRefreshRunnable(MainActivity activity) {
    this.activity = activity;
  }

  public static Runnable create(MainActivity activity) {
    return new MainRefreshRunnable(activity);
  }

  @Override
  public void run() {
    activity.closeDrawer();
  }
}
