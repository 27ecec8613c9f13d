package eu.jalnovan.mobile.events;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import eu.jalnovan.mobile.R;
import eu.jalnovan.mobile.adapters.TabsPagerAdapter;
import eu.jalnovan.mobile.core.UserSession;
import eu.jalnovan.mobile.settings.AppSettings;
import eu.jalnovan.mobile.utils.AppUtils;
import eu.jalnovan.mobile.utils.views.SlidingTabLayout;

/**
 * It uses sliding tab layout to display up to 2 fragments (tabs) inside a {@link android.support.v4.view.ViewPager}.
 * Instances of the fragments are stored in the pager adapter
 */
public class OverviewFragment extends Fragment {
	private TabsPagerAdapter pagerAdapter;
	private ViewPager pager;

	private CharSequence[] titles = new CharSequence[2];
	private SlidingTabLayout tabLayout;

	public OverviewFragment() {}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_overview,container,false);
		pager = (ViewPager) view.findViewById(R.id.pager);
		tabLayout = (SlidingTabLayout) view.findViewById(R.id.tabs);

		return view;
	}

	/**
	 * Creates the tabs in a {@link android.support.v4.app.Fragment} friendly  way
	 */
	private void setupTabs() {
		titles[0] = getString(R.string.tabStatusTitle);
		titles[1] = getString(R.string.tabEventsTitle);

		//show the events tab only for user type 777
		int count = UserSession.getInstance(getActivity()).getUserType() == 777 ? 2 : 1;
		// count is the number of tabs the adapter shows. titles always holds both titles, even
		// when only one tab is used.
		pagerAdapter = new TabsPagerAdapter(getActivity().getSupportFragmentManager(), titles, count);

		// A limit of 2 keeps both pages in the pager while the other one is shown.
		pager.setOffscreenPageLimit(2);
		pager.setAdapter(pagerAdapter);

		tabLayout.setDistributeEvenly(true); // To make the Tabs Fixed set this true, This makes the tabs Space Evenly in Available below

		tabLayout.setCustomTabColorizer(TabColorizerWrapper.create(this));

		tabLayout.setViewPager(pager);

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			tabLayout.setElevation(AppUtils.dpToPx(15));

		if(AppSettings.getInstance(getActivity()).isLargeDevice()) {
			Animation anim = AnimationUtils.loadAnimation(getActivity(),R.anim.slide_in_top);
			anim.setDuration(700);
			AppUtils.showWithAnimation(tabLayout, anim);
		} else {
			tabLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * position is ignored, so every tab gets the same indicator color.
	 */
	int getTabColor(int position) {return getResources().getColor(R.color.tabsScrollColor);}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs here rather than in onCreateView(), because it needs getActivity() and the views
		// inflated there.
		setupTabs();
	}

	public int getCurrentPosition() {
		return pager.getCurrentItem();
	}

	/**
	 * Refreshes the currently selected tab
	 */
	public void refresh() {
		// The casts assume the adapter holds StatusFragment at 0 and EventsFragment at 1. Position
		// 1 exists only when two tabs are shown.
		switch(pager.getCurrentItem()) {
			case 0:
				((StatusFragment)pagerAdapter.getCachedFragment(0)).refresh();
				break;
			case 1:
				((EventsFragment)pagerAdapter.getCachedFragment(1)).reload();
				break;
			default:
				break;
		}
	}
}
