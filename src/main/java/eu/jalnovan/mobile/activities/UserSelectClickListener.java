/*
 * Routes clicks to UserSelectActivity.onHiddenTap; onCreate attaches it to the logo, where the
 * sixth tap switches servers and resets the count.
 */
package eu.jalnovan.mobile.activities;

import android.view.View;

final class UserSelectClickListener implements View.OnClickListener {
  private final UserSelectActivity activity;

  private UserSelectClickListener(UserSelectActivity activity) {
    this.activity = activity;
  }

  public static View.OnClickListener create(UserSelectActivity activity) {
    return new UserSelectClickListener(activity);
  }

  @Override
  public void onClick(View v) {
    activity.onHiddenTap(v);
  }
}
