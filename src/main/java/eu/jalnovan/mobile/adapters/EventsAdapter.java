/*
 * Shows LogEntry events in a RecyclerView. While showLoading is true, the last position is drawn
 * as a loading view in place of its entry. Changing showLoading affects rows only when the adapter
 * is notified, for example through notifyDataSetChanged.
 */
package eu.jalnovan.mobile.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import eu.jalnovan.mobile.R;
import eu.jalnovan.mobile.model.core.LogEntry;
import eu.jalnovan.mobile.model.holder.AccountEventViewHolder;
import eu.jalnovan.mobile.model.holder.EmptyViewHolder;

import java.util.ArrayList;

public class EventsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Rows use type 0, and this value marks the loading row.
     */
    private final int loadingViewType = Integer.MAX_VALUE;
    private boolean showLoading = true;
    private ArrayList<LogEntry> events;

    public EventsAdapter(ArrayList<LogEntry> items) {
        this.events = items;
    }

    @Override
    public int getItemCount() {
        return events == null ? 0 : events.size();
    }

    @Override
    public int getItemViewType(int position) {
        // With 3 events and showLoading true, position 2 gets the loading type and events.get(2)
        // is never bound; with showLoading false, all three are event rows.
        return position == getItemCount() - 1 && showLoading ? loadingViewType : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Checking showLoading again means a loading-type request made after it was turned off
        // gets an event card.
        return viewType == loadingViewType && showLoading ?
                    new EmptyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.loading_view, parent, false)) :
                    new AccountEventViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.card_acc_events_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The loading row's EmptyViewHolder is skipped, so nothing is bound for that position.
        if (holder instanceof AccountEventViewHolder) {
            ((AccountEventViewHolder) holder).bind(events.get(position));
        }
    }

    public void setShowLoading(boolean showLoading) {
        this.showLoading = showLoading;
    }

}
