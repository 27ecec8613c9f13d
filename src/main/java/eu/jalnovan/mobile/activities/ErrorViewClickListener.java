package eu.jalnovan.mobile.activities;

import android.view.View;

final class ErrorViewClickListener implements View.OnClickListener {
  private final ErrorViewActivity activity;

  /**
   * Fixed at creation, so each clicked view needs its own listener to report its own code.
   */
  private final int errorCode;

  private ErrorViewClickListener(ErrorViewActivity activity, int errorCode) {
    this.activity = activity;
    this.errorCode = errorCode;
  }

  public static View.OnClickListener create(ErrorViewActivity activity, int errorCode) {
    return new ErrorViewClickListener(activity, errorCode);
  }

  @Override
  public void onClick(View v) {
    activity.onErrorClicked(errorCode, v);
  }
}
