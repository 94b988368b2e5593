/*
 * Renders each prepared message as one row by inflating station_update_view and setting its text
 * view to the message at that position.
 */
package com.belreren.myinfobanjir;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class StationUpdateAdapter extends ArrayAdapter<String> {

    private Context context;
    private LayoutInflater inflater;
    private ArrayList<String> updates;
    private ListView updateView;

    public StationUpdateAdapter(Context context, View view, ArrayList<String> values) {
        // -1 is passed as the layout resource because getView inflates its own layout, so
        // ArrayAdapter's default row view is never built.
        super(context, -1, values);
        this.context = context;
        this.updates = values;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A new row is inflated on every call; convertView is not reused.
        View rowView = inflater.inflate(R.layout.station_update_view, parent, false);

        TextView textView = (TextView) rowView.findViewById(R.id.station_update);
        textView.setText(updates.get(position));

        return rowView;
    }
}
