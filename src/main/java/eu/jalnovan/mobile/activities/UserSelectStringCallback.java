/*
 * Receives the token typed into the DialogFactory token login dialog and passes it to
 * onTokenEntered, which requires at least 6 alphanumeric characters before any login request is
 * sent.
 */
package eu.jalnovan.mobile.activities;

import eu.jalnovan.mobile.utils.DialogFactory;

final class UserSelectStringCallback implements DialogFactory.TokenListener {
  private final UserSelectActivity activity;

  private UserSelectStringCallback(UserSelectActivity activity) {
    this.activity = activity;
  }

  public static DialogFactory.TokenListener create(UserSelectActivity activity) {
    return new UserSelectStringCallback(activity);
  }

  @Override
  public void onToken(String result) {
    activity.onTokenEntered(result);
  }
}
