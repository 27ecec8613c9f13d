package eu.jalnovan.mobile.activities;

import android.view.View;

final class ErrorViewClickListener implements View.OnClickListener {
  private final ErrorViewActivity activity;

  /**
   * Fixed at creation, so each clicked view needs its own listener to report its own index.
   */
  private final int errorIndex;

  private ErrorViewClickListener(ErrorViewActivity activity, int errorIndex) {
    this.activity = activity;
    this.errorIndex = errorIndex;
  }

  public static View.OnClickListener create(ErrorViewActivity activity, int errorIndex) {
    return new ErrorViewClickListener(activity, errorIndex);
  }

  @Override
  public void onClick(View v) {
    activity.onErrorClicked(errorIndex, v);
  }
}
