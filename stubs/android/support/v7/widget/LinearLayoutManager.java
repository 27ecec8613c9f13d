/*
 * Stand-in for the support library's LinearLayoutManager
 * (android.support.v7.widget.LinearLayoutManager): reads positions from the list it is set on.
 */
package android.support.v7.widget;

import android.content.Context;
import android.os.Parcelable;
import android.view.View;

public class LinearLayoutManager extends RecyclerView.LayoutManager {
    private boolean flag;

    public LinearLayoutManager(Context context) {
    }

    /** A layout option; the flag is only kept. */
    public void c(boolean flag) {
        this.flag = flag;
    }

    /** onSaveInstanceState() */
    public Parcelable c() {
        return recyclerView.onSaveInstanceState();
    }

    /** onRestoreInstanceState(Parcelable) */
    public void a(Parcelable state) {
        recyclerView.onRestoreInstanceState(state);
    }

    /** findFirstVisibleItemPosition() */
    public int l() {
        return recyclerView.getFirstVisiblePosition();
    }

    /** findFirstCompletelyVisibleItemPosition(): -1 while no row is shown. */
    public int m() {
        View first = recyclerView.getChildAt(0);
        if (first == null) return -1;
        int position = recyclerView.getFirstVisiblePosition();
        return first.getTop() < recyclerView.getPaddingTop() ? position + 1 : position;
    }

    /** getItemCount(): the row count of the list's adapter. */
    public int D() {
        RecyclerView.Adapter<?> adapter = recyclerView.adapter;
        return adapter == null ? 0 : adapter.getItemCount();
    }

    /** smoothScrollToPosition(RecyclerView, State, int) */
    public void a(RecyclerView recyclerView, RecyclerView.State state, int position) {
        recyclerView.smoothScrollToPosition(position);
    }
}
