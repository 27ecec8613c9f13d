/*
 * Stand-in for the support library's ViewPager (android.support.v4.view.ViewPager): a FrameLayout
 * that hosts one fragment per page of its adapter, added through the adapter's fragment manager
 * into this view's id, and shows only the current page (the others are hidden).
 */
package android.support.v4.view;

import android.content.Context;
import android.support.v4.b.aa;
import android.support.v4.b.n;
import android.support.v4.b.x;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class ViewPager extends FrameLayout {
    private final List<OnPageChangeListener> listeners = new ArrayList<>();
    private x adapter;
    private n[] pages;
    private int currentItem;

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(x adapter) {
        this.adapter = adapter;
        pages = new n[adapter.b()];
        currentItem = 0;
        aa transaction = adapter.getFragmentManager().a();
        for (int i = 0; i < pages.length; i++) {
            pages[i] = adapter.a(i);
            transaction.a(getId(), pages[i]);
            if (i != currentItem) transaction.b(pages[i]);
        }
        transaction.c();
    }

    public x getAdapter() {
        return adapter;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /** Shows the page at item, hides the one shown before and tells the listeners. */
    public void setCurrentItem(int item) {
        if (pages != null && item != currentItem) {
            adapter.getFragmentManager().a().b(pages[currentItem]).c(pages[item]).c();
        }
        currentItem = item;
        for (OnPageChangeListener listener : listeners) {
            listener.onPageScrolled(item, 0f, 0);
            listener.onPageSelected(item);
        }
    }

    /** Every page is kept, so the limit changes nothing. */
    public void setOffscreenPageLimit(int limit) {
    }

    public void addOnPageChangeListener(OnPageChangeListener listener) {
        listeners.add(listener);
    }

    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }
}
