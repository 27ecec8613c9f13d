package eu.jalnovan.mobile.utils.views;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import eu.jalnovan.mobile.utils.AppUtils;

/**
 * Tab strip above a ViewPager: one title per page, a tap on a title selects its page, and the
 * indicator of the SlidingTabStrip follows the paging.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * Gives the indicator colour for the tab at a position.
     */
    public interface TabColorizer {
        int getIndicatorColor(int position);
    }

    private final SlidingTabStrip tabStrip;
    private ViewPager viewPager;
    private boolean distributeEvenly;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Lets evenly distributed tabs stretch over the whole width.
        setFillViewport(true);
        tabStrip = new SlidingTabStrip(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    /**
     * With true, the tabs added by setViewPager share the width equally.
     */
    public void setDistributeEvenly(boolean distributeEvenly) {
        this.distributeEvenly = distributeEvenly;
    }

    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        tabStrip.setCustomTabColorizer(tabColorizer);
    }

    /**
     * Builds one title tab per page of the pager's adapter, which must be set before.
     */
    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        tabStrip.removeAllViews();
        TabListener listener = new TabListener();
        PagerAdapter adapter = viewPager.getAdapter();
        int padding = AppUtils.dpToPx(16);

        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(padding, padding, padding, padding);
            tab.setAllCaps(true);
            tab.setOnClickListener(listener);
            if (distributeEvenly) {
                tabStrip.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
            } else {
                tabStrip.addView(tab);
            }
        }
        viewPager.addOnPageChangeListener(listener);
        tabStrip.setScrollPosition(viewPager.getCurrentItem(), 0f);
    }

    /**
     * Selects the page of a tapped tab and moves the indicator along with the pager.
     */
    private final class TabListener implements View.OnClickListener, ViewPager.OnPageChangeListener {

        @Override
        public void onClick(View v) {
            viewPager.setCurrentItem(tabStrip.indexOfChild(v));
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            tabStrip.setScrollPosition(position, positionOffset);
        }

        @Override
        public void onPageSelected(int position) {
            tabStrip.setScrollPosition(position, 0f);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }
}
