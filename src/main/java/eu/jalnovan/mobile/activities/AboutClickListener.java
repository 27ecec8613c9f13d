package eu.jalnovan.mobile.activities;

import android.view.View;

/**
 * Forwards every click to About.onVersionTapped and keeps a strong reference to the activity.
 */
final class AboutClickListener implements View.OnClickListener {
  private final About activity;

  private AboutClickListener(About activity) {
    this.activity = activity;
  }

  public static View.OnClickListener create(About activity) {
    return new AboutClickListener(activity);
  }

  @Override
  public void onClick(View v) {
    activity.onVersionTapped(v);
  }
}
