/*
 * Forwards clicks on the retry text to the fragment's onRetryClick, which reloads the first page.
 */
package eu.jalnovan.mobile.events;

import android.view.View;

final class RetryClickListener implements View.OnClickListener
{
	private final EventsFragment fragment;

	private RetryClickListener(EventsFragment fragment)
	{
		this.fragment = fragment;
	}

	public static View.OnClickListener create(EventsFragment fragment)
	{
		return new RetryClickListener(fragment);
	}

	@Override
	public void onClick(View v)
	{
		this.fragment.onRetryClick(v);
	}
}
