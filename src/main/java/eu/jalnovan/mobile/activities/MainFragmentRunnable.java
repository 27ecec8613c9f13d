package eu.jalnovan.mobile.activities;

/**
 * When run, it shows the hub fragment through the fragment manager captured at creation.
 */
final class MainFragmentRunnable implements Runnable {
  private final MainActivity activity;

  private final android.support.v4.b.s fragment;

  private MainFragmentRunnable(MainActivity activity, android.support.v4.b.s fragment) {
    this.activity = activity;
    this.fragment = fragment;
  }

  public static Runnable create(MainActivity activity, android.support.v4.b.s fragment) {
    return new MainFragmentRunnable(activity, fragment);
  }

  @Override
  public void run() {
    activity.showHubFragment(fragment);
  }
}
