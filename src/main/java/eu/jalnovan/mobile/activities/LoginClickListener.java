/*
 * Forwards each click, with the clicked view, to LoginActivity.onViewClicked; the listener holds
 * the activity strongly for as long as the view keeps it.
 */
package eu.jalnovan.mobile.activities;

import android.view.View;

final class LoginClickListener implements View.OnClickListener {
  private final LoginActivity activity;

  private LoginClickListener(LoginActivity activity) {
    this.activity = activity;
  }

  public static View.OnClickListener create(LoginActivity activity) {
    return new LoginClickListener(activity);
  }

  @Override
  public void onClick(View v) {
    activity.onViewClicked(v);
  }
}
