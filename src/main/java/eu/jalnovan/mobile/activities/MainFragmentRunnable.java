package eu.jalnovan.mobile.activities;

import android.support.v4.app.FragmentManager;

/**
 * When run, it shows the hub fragment through the fragment manager captured at creation.
 */
final class MainFragmentRunnable implements Runnable {
  private final MainActivity activity;

  private final FragmentManager fragment;

  private MainFragmentRunnable(MainActivity activity, FragmentManager fragment) {
    this.activity = activity;
    this.fragment = fragment;
  }

  public static Runnable create(MainActivity activity, FragmentManager fragment) {
    return new MainFragmentRunnable(activity, fragment);
  }

  @Override
  public void run() {
    activity.showHubFragment(fragment);
  }
}
