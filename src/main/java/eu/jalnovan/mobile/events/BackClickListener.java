package eu.jalnovan.mobile.events;

import android.view.View;

/**
 * Wrapper class for the back button click event in the alert history view
 */
final class BackClickListener implements View.OnClickListener {

	private final AlertHistoryFragment fragment;

	private BackClickListener(AlertHistoryFragment fragment) {
		this.fragment = fragment;
	}

	public static View.OnClickListener create(AlertHistoryFragment fragment) {
		return new BackClickListener(fragment);
	}

	@Override
	public void onClick(View v) {
		// Forwards to onBackClicked, which posts ON_HIDE_ALERT_HISTORY on the bus.
		fragment.onBackClicked(v);
	}
}
