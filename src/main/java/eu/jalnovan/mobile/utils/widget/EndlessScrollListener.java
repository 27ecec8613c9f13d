/*
 * Calls onLoadMore once when a linear RecyclerView is scrolled to within threshold items of its
 * end, then stays quiet until reset is called. It also enables the optional SwipeRefreshLayout
 * only while the list sits fully at its top.
 */
package eu.jalnovan.mobile.utils.widget;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {
    private boolean loading = false;
    private LinearLayoutManager layoutManager;
    private int threshold;
    private SwipeRefreshLayout swipeRefresh;

    public EndlessScrollListener(LinearLayoutManager layoutManager, int threshold, SwipeRefreshLayout swipeRefresh) {
        this.layoutManager = layoutManager;
        this.threshold = threshold;
        this.swipeRefresh = swipeRefresh;
    }

    public abstract void onLoadMore();

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        if (swipeRefresh != null) {
            // Refresh is allowed only when item 0 is first and its top is not scrolled above the
            // list. This reads the first child, so the list must show at least one item.
            swipeRefresh.setEnabled(layoutManager.findFirstVisibleItemPosition() == 0 && recyclerView.getChildAt(0).getTop() >= 0);
        }
        int visibleItemCount = recyclerView.getChildCount();
        int totalItemCount = layoutManager.getItemCount();
        int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

        // For example, with 50 items, 10 visible, the first visible at 38 and threshold 2, 40 <=
        // 40 triggers a load.
        if (!loading && ((totalItemCount - visibleItemCount) <= (firstVisibleItem + threshold))) {
            onLoadMore();
            // The flag blocks repeated calls on later scroll events; the subclass must call reset
            // once loading finishes.
            loading = true;
        }
    }

    public void reset() {
        loading = false;
    }
}
