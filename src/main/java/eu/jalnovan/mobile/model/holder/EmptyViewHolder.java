package eu.jalnovan.mobile.model.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class EmptyViewHolder extends RecyclerView.w {

    public EmptyViewHolder(View itemView) {
        super(itemView);
    }
}
