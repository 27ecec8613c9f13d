/*
 * Stand-in for the support library's RecyclerView (android.support.v7.widget.RecyclerView): a
 * plain list on android.widget.ListView that shows the rows of its Adapter and reports scrolling
 * to its m listeners.
 */
package android.support.v7.widget;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class RecyclerView extends ListView {
    private final List<m> scrollListeners = new ArrayList<>();
    /** The rows' adapter, read by LinearLayoutManager. */
    Adapter<?> adapter;
    private int lastFirst;
    private int lastVisible;

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                // Like the real list, listeners hear of every change of the shown range.
                if (first == lastFirst && visible == lastVisible) return;
                int dy = first - lastFirst;
                lastFirst = first;
                lastVisible = visible;
                for (m listener : scrollListeners) listener.a(RecyclerView.this, 0, dy);
            }
        });
    }

    public void setLayoutManager(LayoutManager layout) {
        layout.recyclerView = this;
    }

    @SuppressWarnings("unchecked")
    public void setAdapter(final Adapter<?> adapter) {
        this.adapter = adapter;
        final Adapter<ViewHolder> rows = (Adapter<ViewHolder>) adapter;
        final BaseAdapter list = new BaseAdapter() {
            @Override
            public int getCount() {
                return rows.getItemCount();
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // One recycled view type: a row of another type gets a fresh holder.
                int type = rows.getItemViewType(position);
                Object tag = convertView == null ? null : convertView.getTag();
                ViewHolder holder = tag instanceof ViewHolder ? (ViewHolder) tag : null;
                if (holder == null || holder.viewType != type) {
                    holder = rows.onCreateViewHolder(parent, type);
                    holder.viewType = type;
                    holder.itemView.setTag(holder);
                }
                holder.position = position;
                rows.onBindViewHolder(holder, position);
                return holder.itemView;
            }
        };
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                list.notifyDataSetChanged();
            }
        });
        setAdapter(list);
    }

    /** addOnScrollListener(OnScrollListener) */
    public void a(m listener) {
        scrollListeners.add(listener);
    }

    /** RecyclerView.Adapter: rows built by view holders; every notify refreshes the list. */
    public abstract static class Adapter<VH extends ViewHolder> {
        private final DataSetObservable observable = new DataSetObservable();

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        /** Tells the observer of every notify call. */
        public void registerDataSetObserver(DataSetObserver observer) {
            observable.registerObserver(observer);
        }

        /** notifyItemRangeInserted(int, int) */
        public void a(int positionStart, int itemCount) {
            observable.notifyChanged();
        }

        /** notifyDataSetChanged() */
        public void c() {
            observable.notifyChanged();
        }

        /** notifyItemChanged(int) */
        public void c(int position) {
            observable.notifyChanged();
        }

        /** notifyItemInserted(int) */
        public void d(int position) {
            observable.notifyChanged();
        }

        /** notifyItemRemoved(int) */
        public void e(int position) {
            observable.notifyChanged();
        }
    }

    /** RecyclerView.ViewHolder */
    public static class ViewHolder {
        public final View itemView;
        int viewType;
        int position;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }

    /** RecyclerView.ViewHolder under its obfuscated name. */
    public static class w extends ViewHolder {

        public w(View itemView) {
            super(itemView);
        }

        /** getAdapterPosition(): the position the holder was last bound at. */
        public int e() {
            return position;
        }
    }

    /** RecyclerView.OnScrollListener */
    public static class m {

        /** onScrolled(RecyclerView, int, int) */
        public void a(RecyclerView recyclerView, int dx, int dy) {
        }
    }

    /** RecyclerView.LayoutManager */
    public abstract static class LayoutManager {
        RecyclerView recyclerView;
    }

    /** RecyclerView.State */
    public static class State {
    }
}
