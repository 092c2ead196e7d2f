/*
 * Adapts RowOption items to list rows the same way as RowAdapter, but reads each item through
 * getItem and also shows or hides a busy marker per row.
 */
package com.app.elm327pidinfo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * Shows each RowOption's command and description, and its busy marker while getShowImage() is
 * true.
 */
public class RowOptionAdapter extends ArrayAdapter<RowOption> {

    private final int layoutResourceId;

    public RowOptionAdapter(Context context, int layoutResourceId, RowOption[] data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflating with attachToRoot false leaves adding the row to the ListView itself.
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(layoutResourceId, parent, false);
        RowOption item = getItem(position);
        ((TextView) row.findViewById(R.id.command)).setText(item.getCommand());
        ((TextView) row.findViewById(R.id.description)).setText(item.getDescription());
        // Visibility is set on every call because a recycled row may still show the marker of the
        // item it held before.
        row.findViewById(R.id.busy).setVisibility(item.getShowImage() ? View.VISIBLE : View.GONE);
        return row;
    }
}
