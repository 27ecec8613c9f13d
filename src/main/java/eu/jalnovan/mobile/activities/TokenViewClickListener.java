package eu.jalnovan.mobile.activities;

import android.view.View;

/**
 * Forwards every view click to TokenViewActivity.onCloseClicked and keeps a strong reference to the
 * activity.
 */
final class TokenViewClickListener implements View.OnClickListener {
  private final TokenViewActivity activity;

  private TokenViewClickListener(TokenViewActivity activity) {
    this.activity = activity;
  }

  public static View.OnClickListener create(TokenViewActivity activity) {
    return new TokenViewClickListener(activity);
  }

  @Override
  public void onClick(View v) {
    activity.onCloseClicked(v);
  }
}
