package eu.jalnovan.mobile.activities;

/**
 * Runnable that only calls MainActivity.closeDrawer, on whatever thread runs it.
 */
final class MainCloseDrawerRunnable implements Runnable {
  private final MainActivity activity;

  private MainCloseDrawerRunnable(MainActivity activity) {
    this.activity = activity;
  }

  public static Runnable create(MainActivity activity) {
    return new MainCloseDrawerRunnable(activity);
  }

  @Override
  public void run() {
    activity.closeDrawer();
  }
}
