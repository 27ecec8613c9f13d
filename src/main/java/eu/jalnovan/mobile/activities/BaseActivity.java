package eu.jalnovan.mobile.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import eu.jalnovan.mobile.core.UserSession;
import eu.jalnovan.mobile.model.core.BusProvider;

/**
 * Base activity.
 * Basically an abstraction from app activity that injects some functionality.
 * An app activity will extend this class.
 */
public abstract class BaseActivity extends AppCompatActivity {

  /**
   * Sets the action bar title, if there is an action bar.
   * @param title The title.
   */
  protected void showTitle(String title) {
    if (getSupportActionBar() != null) {
      getSupportActionBar().setTitle(title);
    }
  }

  /**
   * Sets the action bar subtitle, if there is an action bar.
   * @param title Text of subtitle label.
   */
  public void showSubtitle(String title) {
    if (getSupportActionBar() != null) {
      getSupportActionBar().setSubtitle(title);
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    UserSession userSession = UserSession.getInstance(this);

    // If the user is not logged in, return him to the user select screen.
    if (!userSession.hasSession()) {
      if (!getClass().getName().equals(LoginActivity.class.getName()) && !getClass().getName().equals(UserSelectActivity.class.getName())) {
        Intent intent = new Intent(this, UserSelectActivity.class);
        startActivity(intent);
        finish();
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
      }
    }
  }

  @Override
  protected void onDestroy() {
    BusProvider.getInstance(this).unregister(this);
    super.onDestroy();
  }

  @Override
  protected void onStart() {
    super.onStart();
    BusProvider.getInstance(this).register(this);
  }
}
