/*
 * Binds forecast rows from a cursor to list items, each an update icon beside text with the
 * timestamp, forecast ID and summary. The cursor must supply TIMESTAMP, _id and FORECAST_SUMMARY
 * columns, or getColumnIndexOrThrow throws.
 */
package com.belreren.myinfobanjir;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class ForecastInfoAdapter extends CursorAdapter
{
    private LayoutInflater layoutInflater;

    public ForecastInfoAdapter(Context context, Cursor c, int flags)
    {
        super(context, c, flags);
        layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewGroup)
    {
        // Inflates without attaching, because the list view adds the row itself.
        return  layoutInflater.inflate(R.layout.forecast_info_list_view, viewGroup, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor)
    {
        ImageView ivIcon = (ImageView) view.findViewById(R.id.icon);
        TextView tvInfo = (TextView) view.findViewById(R.id.info);
        StringBuilder message = new StringBuilder();
        // Builds "Update Time: …", "Forecast ID: …" and "Summary: …" on three lines, then logs the
        // text and shows it.
        message.append("Update Time: ")
                .append(cursor.getString(cursor.getColumnIndexOrThrow("TIMESTAMP"))).append("\n");
        message.append("Forecast ID: ")
                .append(cursor.getString(cursor.getColumnIndexOrThrow("_id"))).append("\n");
        message.append("Summary: ")
                .append(cursor.getString(cursor.getColumnIndexOrThrow("FORECAST_SUMMARY")));
        Log.i("FIA Message: ", message.toString());
        ivIcon.setImageResource(R.drawable.ic_update);
        tvInfo.setText(message.toString());
    }
}
