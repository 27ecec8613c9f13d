package eu.jalnovan.mobile.activities;

import android.support.v4.app.FragmentManager;

/**
 * When run, it shows the hub fragment through the fragment manager captured at creation.
 */
final class MainFragmentRunnable implements Runnable {
  private final MainActivity activity;

  private final FragmentManager fragmentManager;

  private MainFragmentRunnable(MainActivity activity, FragmentManager fragmentManager) {
    this.activity = activity;
    this.fragmentManager = fragmentManager;
  }

  public static Runnable create(MainActivity activity, FragmentManager fragmentManager) {
    return new MainFragmentRunnable(activity, fragmentManager);
  }

  @Override
  public void run() {
    activity.showHubFragment(fragmentManager);
  }
}
