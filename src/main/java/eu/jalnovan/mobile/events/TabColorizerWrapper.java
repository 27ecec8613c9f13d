package eu.jalnovan.mobile.events;

import eu.jalnovan.mobile.utils.views.SlidingTabLayout;

/**
 * Wrapper class for the {@link SlidingTabLayout.TabColorizer} callback, relying on {@link OverviewFragment} for the implementation
 */
final class TabColorizerWrapper implements SlidingTabLayout.TabColorizer {
	private final OverviewFragment fragment;

	private TabColorizerWrapper(OverviewFragment fragment) {this.fragment = fragment;}

	public static SlidingTabLayout.TabColorizer create(OverviewFragment fragment) {
		return new TabColorizerWrapper(fragment);
	}

	@Override
	public int getIndicatorColor(int position) {
		// The indicator color comes from OverviewFragment.getTabColor, which returns the same
		// color for every position.
		return fragment.getTabColor(position);
	}
}
