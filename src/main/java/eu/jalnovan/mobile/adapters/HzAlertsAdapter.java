package eu.jalnovan.mobile.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import eu.jalnovan.mobile.R;
import eu.jalnovan.mobile.model.core.AlertEntry;
import eu.jalnovan.mobile.model.holder.AlertViewHolder;
import eu.jalnovan.mobile.model.holder.EmptyViewHolder;

import java.util.ArrayList;

/**
 * RecyclerView adapter for alerts; the last row can be shown as a loading view instead of an alert
 * card.
 */
public class HzAlertsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Any value other than 0 keeps the loading type apart from the alert card type. It is public,
     * so callers can compare against it.
     */
    public final int loadingViewType = Integer.MIN_VALUE;
    private ArrayList<AlertEntry> items;
    private boolean showLoading = true;

    public HzAlertsAdapter(ArrayList<AlertEntry> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // While showLoading is true, the last position takes the loading type, because
        // getItemCount() adds no extra row. An empty list gives -1 here, so nothing matches.
        return position == getItemCount() - 1 && showLoading ? loadingViewType : 0;
    }

    /**
     * Creates a new RecyclerView.ViewHolder for the item in the list.
     *
     * @param parent
     *            The ViewGroup that these ViewHolders are contained within.
     * @param viewType
     *            The view type of the item; the loading indicator has its
     *            own type.
     * @return A new ViewHolder for the alert card or the loading view.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // showLoading is checked again, so a loading type requested after the flag was cleared
        // still gets an alert card.
        return viewType == loadingViewType && showLoading ?
                    new EmptyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.loading_view, parent, false)) :
                    new AlertViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.card_hz_alert_list, parent, false));
    }

    /**
     * This method is invoked by the layout manager to show an element of the
     * data source in the holder. Holders of another type (the loading view)
     * are left as they are.
     *
     * @param holder
     *            The ViewHolder which should be updated to represent the item
     *            at the given position.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // This compares the exact class, so a subclass of AlertViewHolder would not be bound.
        if (holder.getClass().equals(AlertViewHolder.class)) {
            ((AlertViewHolder) holder).bind(items.get(position));
        }
    }

    /**
     * This only changes the flag. Rows already laid out keep their type until the adapter is
     * notified.
     */
    public void setShowLoading(boolean showLoading) {
        this.showLoading = showLoading;
    }
}
