/*
 * Fills the navigation drawer list with the titles of MenuItem objects. Each row's TextView is
 * cached in a ViewHolder stored as the view's tag, so recycled rows skip findViewById. A null list
 * gives a count of 0, while getItem and getItemId expect a valid position.
 */
package eu.jalnovan.mobile.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import eu.jalnovan.mobile.R;
import eu.jalnovan.mobile.model.MenuItem;

import java.util.ArrayList;

public class DrawerAdapter extends BaseAdapter {

    private ArrayList<MenuItem> items;
    private Context context;

    public DrawerAdapter(ArrayList<MenuItem> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows instead of failing.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the MenuItem's own id, not its position.
        return items.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MenuItem item = (MenuItem) getItem(position);
        ViewHolder holder;

        if (convertView == null) {
            // Inflates against parent without attaching, so the row gets the parent's layout
            // params while the ListView adds it itself.
            convertView = LayoutInflater.from(context).inflate(R.layout.drawer_list_item, parent, false);
            holder = new ViewHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.tvDI);

            convertView.setTag(holder);
        } else{
            // A recycled row already carries its holder from its first inflation.
            holder = (ViewHolder) convertView.getTag();
        }
        holder.titleView.setText(item.getTitle());
        return convertView;
    }

    static class ViewHolder {
        private TextView titleView;
    }
}
