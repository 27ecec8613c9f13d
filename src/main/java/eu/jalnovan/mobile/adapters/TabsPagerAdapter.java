package eu.jalnovan.mobile.adapters;

import android.support.v4.b.n;
import android.support.v4.b.s;
import android.support.v4.b.x;

import eu.jalnovan.mobile.events.EventsFragment;
import eu.jalnovan.mobile.events.StatusFragment;

import java.util.HashMap;

public class TabsPagerAdapter extends x {

    /**
     * Created fragments keyed by position. A position has no entry until a(int) has been called
     * for it.
     */
    private HashMap<Integer, n> fragments;
    private CharSequence[] titles;
    private int count;

    /**
     * b(int) indexes titles directly, so titles needs at least count entries or it throws
     * ArrayIndexOutOfBoundsException.
     */
    public TabsPagerAdapter(s fm, CharSequence[] titles, int count){
        super(fm);
        this.titles = titles;
        this.count = count;
        this.fragments = new HashMap<>();
    }

    // fragment of a tab, created once and then taken from the cache
    @Override
    public n a(int position) {
        n fragment;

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
    public int b() {
        return count;
    }

    // title of a tab
    @Override
    public CharSequence b(int position) {
        return titles[position];
    }

    /**
     * Returns null for a position whose fragment has not been created yet.
     */
    public n getCachedFragment(int id){
        return fragments.get(id);
    }

}
