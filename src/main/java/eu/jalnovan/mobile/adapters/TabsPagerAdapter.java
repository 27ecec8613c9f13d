package eu.jalnovan.mobile.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;


import eu.jalnovan.mobile.events.EventsFragment;
import eu.jalnovan.mobile.events.StatusFragment;

import java.util.HashMap;

public class TabsPagerAdapter extends FragmentPagerAdapter {

    /**
     * Created fragments keyed by position. A position has no entry until getItem(int) has been called
     * for it.
     */
    private HashMap<Integer, Fragment> fragments;
    private CharSequence[] titles;
    private int count;

    /**
     * getPageTitle(int) indexes titles directly, so titles needs at least count entries or it throws
     * ArrayIndexOutOfBoundsException.
     */
    public TabsPagerAdapter(FragmentManager fm, CharSequence[] titles, int count){
        super(fm);
        this.titles = titles;
        this.count = count;
        this.fragments = new HashMap<>();
    }

    // fragment of a tab, created once and then taken from the cache
    @Override
    public Fragment getItem(int position) {
        Fragment fragment;

        // Only positions 0 and 1 have fragments. Any other position returns null and caches
        // nothing.
        switch (position){
            case 0:
                if(fragments.get(position) == null) {
                    fragment = new StatusFragment();
                    fragments.put(position, fragment);
                } else {
                    fragment = fragments.get(position);
                }
                break;

            case 1:
                if(fragments.get(position) == null) {
                    fragment = new EventsFragment();
                    fragments.put(position, fragment);
                } else {
                    fragment = fragments.get(position);
                }
                break;

            default:
                fragment = null;
                break;
        }
        return fragment;
    }

    // number of tabs
    @Override
    public int getCount() {
        return count;
    }

    // title of a tab
    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    /**
     * Returns null for a position whose fragment has not been created yet.
     */
    public Fragment getCachedFragment(int position){
        return fragments.get(position);
    }

}
