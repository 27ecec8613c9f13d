package eu.jalnovan.mobile.events;

import android.view.View;

/**
 * Wrapper class for the retry button click event
 */
final class RetryClickListener2 implements View.OnClickListener {

	private final StatusFragment fragment;

	private RetryClickListener2(StatusFragment fragment) {
		this.fragment = fragment;
	}

	public static View.OnClickListener create(StatusFragment fragment) {
		return new RetryClickListener2(fragment);
	}

	@Override
	public void onClick(View v) {
		// Forwards to onRetryClicked, which requests the hub status from the server again.
		fragment.onRetryClicked(v);
	}
}
