/*
 * Binds AppItem rows to the app_item layout, setting each label at once and loading each icon on a
 * background task.
 */
package com.teltario.easylauncher;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public final class AppListAdapter extends ArrayAdapter {
    
    private final LayoutInflater mInflater;

    public AppListAdapter(Context context) {
        super(context, android.R.layout.simple_list_item_2);
        mInflater = (LayoutInflater) context.getSystemService("layout_inflater");
    }

    /**
     * Recycled rows reuse the ViewHolder stored as the view's tag. mItem must be updated before
     * the IconLoadTask starts, because the task reads the item from the holder. The ImageView
     * keeps its previous drawable until the task posts the new one.
     */
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
    	ViewHolder viewHolder;
        View rootView = convertView;
        if (rootView == null) {
            rootView = mInflater.inflate(R.layout.app_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.mIcon = (ImageView) rootView.findViewById(R.id.icon);
            viewHolder.mLabelView = (TextView) rootView.findViewById(R.id.label_text);
            viewHolder.mItem = (AppItem) getItem(position);
            viewHolder.mLabelView.setText(viewHolder.mItem.getLabel());
            rootView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) rootView.getTag();
        }
        viewHolder.mItem = (AppItem) getItem(position);
        viewHolder.mLabelView.setText(viewHolder.mItem.getLabel());
        new IconLoadTask().execute(new ViewHolder[]{viewHolder});
        return rootView;
    }

    /**
     * A null list just empties the adapter.
     */
    public final void setData(List data) {
        clear();
        if (data != null) {
            addAll(data);
        }
    }
}
