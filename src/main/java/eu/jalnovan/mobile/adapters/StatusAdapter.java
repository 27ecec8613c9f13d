package eu.jalnovan.mobile.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import eu.jalnovan.mobile.R;
import eu.jalnovan.mobile.model.HomeHub;
import eu.jalnovan.mobile.model.holder.StatusViewHolder;

import java.util.ArrayList;

/**
 * RecyclerView adapter for home hubs; every row uses the status card layout.
 */
public class StatusAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<HomeHub> items;

    public StatusAdapter(ArrayList<HomeHub> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Creates a new RecyclerView.ViewHolder for the item in the list.
     *
     * @param parent
     *            The ViewGroup that these ViewHolders are contained within.
     * @param viewType
     *            The view type of the item; all items share one layout.
     * @return A new ViewHolder that holds the View of a status card.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();

        // Each holder gets the adapter's items list through setItems, whose result is the
        // ViewHolder returned here.
        return new StatusViewHolder(LayoutInflater.from(context).inflate(R.layout.card_status_list_item, parent, false)).setItems(items);
    }

    /**
     * This method is invoked by the layout manager to show an element of the
     * data source in the holder.
     *
     * @param holder
     *            The ViewHolder which should be updated to represent the item
     *            at the given position.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates StatusViewHolder.
        StatusViewHolder vh = (StatusViewHolder) holder;
        // A null list counts as 0 items, so bind is never reached with it.
        HomeHub current = items.get(position);
        vh.setId(current.getId());
        vh.setName(current.getName());
        vh.setStatus(current.getStatus());
    }

}
