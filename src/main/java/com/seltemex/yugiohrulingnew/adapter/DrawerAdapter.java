/*
 * Supplies navigation drawer rows from a list of NavItem, each shown as an icon and a title. Item
 * ids are simply the positions.
 */
package com.seltemex.yugiohrulingnew.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltemex.yugiohrulingnew.R;

import java.util.ArrayList;

public class DrawerAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<NavItem> items;

    public DrawerAdapter(Context context, ArrayList<NavItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it does not follow an item if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only inflation is skipped for a recycled row. Without a holder, both findViewById
        // lookups run on every call.
        if (convertView == null) {
            convertView = ((LayoutInflater) this.context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.drawer_list_item, null);
        }
        ImageView imgIcon = (ImageView) convertView.findViewById(R.id.icon);
        TextView txtTitle = (TextView) convertView.findViewById(R.id.title);
        // getIcon is used as a drawable resource id.
        imgIcon.setImageResource(this.items.get(position).getIcon());
        txtTitle.setText(this.items.get(position).getTitle());
        return convertView;
    }
}
