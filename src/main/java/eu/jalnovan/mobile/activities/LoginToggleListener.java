/*
 * Forwards checked-state changes to LoginActivity.onToggleChanged, adding the ToggleButton fixed
 * at creation next to the button that actually changed.
 */
package eu.jalnovan.mobile.activities;

import android.widget.CompoundButton;
import android.widget.ToggleButton;

final class LoginToggleListener implements CompoundButton.OnCheckedChangeListener {
  private final LoginActivity activity;

  /**
   * Fixed at creation and passed on unchanged, whichever button the listener is attached to.
   */
  private final ToggleButton toggle;

  private LoginToggleListener(LoginActivity activity, ToggleButton toggle) {
    this.activity = activity;
    this.toggle = toggle;
  }

  public static CompoundButton.OnCheckedChangeListener create(LoginActivity activity, ToggleButton toggle) {
    return new LoginToggleListener(activity, toggle);
  }

  @Override
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    activity.onToggleChanged(toggle, buttonView, isChecked);
  }
}
