/*
 * Forwards each click, with a boolean fixed at creation, to MainActivity.showNoBalanceInfo; views
 * given listeners created with true and with false reach the one handler with different flags.
 */
package eu.jalnovan.mobile.activities;

import android.view.View;

final class MainFlagClickListener implements View.OnClickListener {
  private final MainActivity activity;

  private final boolean flag;

  private MainFlagClickListener(MainActivity activity, boolean flag) {
    this.activity = activity;
    this.flag = flag;
  }

  public static View.OnClickListener create(MainActivity activity, boolean flag) {
    return new MainFlagClickListener(activity, flag);
  }

  @Override
  public void onClick(View v) {
    activity.showNoBalanceInfo(flag, v);
  }
}
