/*
 * Adapts a fixed Row array to list item views: getView reuses the recycled view when the list
 * offers one, otherwise inflates the layout, then writes the row's title and description into it.
 */
package com.app.elm327pidinfo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * Shows each Row's title and description in the given row layout.
 */
public class RowAdapter extends ArrayAdapter<Row> {

    private final int layoutResourceId;
    /**
     * The same array handed to ArrayAdapter; getView and getData read it directly, so its length
     * bounds every position getView may be asked for.
     */
    private final Row[] data;

    public RowAdapter(Context context, int layoutResourceId, Row[] data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.data = data;
    }

    public Row[] getData() {
        return data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(layoutResourceId, parent, false);
        ((TextView) row.findViewById(R.id.title)).setText(data[position].getTitle());
        ((TextView) row.findViewById(R.id.description)).setText(data[position].getDescription());
        return row;
    }
}
