package eu.jalnovan.mobile.events;

import android.view.View;

/**
 * Wrapper class for the retry button click event in the status tab
 */
final class StatusRetryClickListener implements View.OnClickListener {

	private final StatusFragment fragment;

	private StatusRetryClickListener(StatusFragment fragment) {
		this.fragment = fragment;
	}

	public static View.OnClickListener create(StatusFragment fragment) {
		return new StatusRetryClickListener(fragment);
	}

	@Override
	public void onClick(View v) {
		// Forwards to onRetryClicked, which requests the hub status from the server again.
		fragment.onRetryClicked(v);
	}
}
