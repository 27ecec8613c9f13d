/*
 * One shared stateless listener that consumes every long click and does nothing else.
 */
package eu.jalnovan.mobile.activities;

import android.view.View;

final class AboutLongClickListener implements View.OnLongClickListener {
  private static final AboutLongClickListener INSTANCE = new AboutLongClickListener();

  private AboutLongClickListener() {}

  public static View.OnLongClickListener getInstance() {
    return INSTANCE;
  }

  @Override
  public boolean onLongClick(View v) {
    // True marks the long click handled.
    return true;
  }
}
