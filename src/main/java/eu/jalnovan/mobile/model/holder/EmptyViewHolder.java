/*
 * Wraps a row view without binding data or attaching any listeners.
 */
package eu.jalnovan.mobile.model.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class EmptyViewHolder extends RecyclerView.ViewHolder {

    public EmptyViewHolder(View itemView) {
        super(itemView);
    }
}
