/*
 * Fills each alert row from a cursor over the alert table. It shows the station and state, a
 * timestamp, and rainfall and water-level texts. Keywords in each text choose a severity icon and
 * wrap the matched word in a coloured font tag, which Html.fromHtml renders. The cursor must
 * expose the column names read in bindView.
 */
package com.belreren.myinfobanjir;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class AlertListAdapter extends CursorAdapter
{
    /**
     * Both typefaces are loaded from assets once, in the constructor, and shared by every row
     * instead of being read in each bindView.
     */
    private LayoutInflater mLayoutInflater;
    private Typeface mBoldTypeFace;
    private Typeface mRegularTypeFace;

    public AlertListAdapter(Context context, Cursor cursor, int flags)
    {
        super(context, cursor, flags);
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mBoldTypeFace = Typeface.createFromAsset(context.getApplicationContext().getAssets(), "fonts/Helvetica_Bold.ttf");
        mRegularTypeFace = Typeface.createFromAsset(context.getApplicationContext().getAssets(), "fonts/Helvetica.ttf");
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent)
    {
        // Rows are only inflated here; bindView sets all their content and also runs for recycled
        // rows.
        return mLayoutInflater.inflate(R.layout.alert_info_list_view, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor)
    {
        final ImageView wl_icon = (ImageView) view.findViewById(R.id.ic_wl_icon);
        final ImageView rain_icon = (ImageView) view.findViewById(R.id.ic_rain_icon);

        TextView station = (TextView) view.findViewById(R.id.station_info);
        TextView station_timestamp = (TextView) view.findViewById(R.id.station_timestammp);

        station.setTypeface(mBoldTypeFace);
        station_timestamp.setTypeface(mRegularTypeFace);

        TextView rainfall = (TextView) view.findViewById(R.id.rain_info);
        TextView water = (TextView) view.findViewById(R.id.water_info);

        // Default icons are set first and every branch below replaces them, so a recycled row
        // never keeps the previous row's severity icon.
        wl_icon.setImageResource(R.drawable.ic_water);
        rain_icon.setImageResource(R.drawable.ic_rainfall);

        StringBuilder stationText = new StringBuilder();
        // getColumnIndexOrThrow throws IllegalArgumentException if the cursor lacks a column.
        // Example: name "Station A" and state "State B" give "STATION A, State B".
        stationText
                .append(cursor.getString(cursor.getColumnIndexOrThrow("STATION_NAME")).toUpperCase())
                .append(", ");
        stationText.append(cursor.getString(cursor.getColumnIndexOrThrow("STATE")));

        Log.i("Station Message: ", stationText.toString());

        station.setText(stationText);

        StringBuilder timestamp = new StringBuilder();
        timestamp.append(cursor.getString(cursor.getColumnIndexOrThrow("TIMESTAMP")).toString());

        station_timestamp.setText(timestamp);

        StringBuilder rainStr = new StringBuilder();
        rainStr.append(cursor.getString(cursor.getColumnIndexOrThrow("RAINFALL_DETAILS")));

        Log.i("Rainfall Message: ", rainStr.toString());

        rainfall.setPadding(5, 2, 2, 2);

        // Matching is case-sensitive. Each branch splits the text around the first keyword and wraps
        // the keyword in a font tag. Example: "Rain MODERATE now" splits into "Rain " and " now",
        // giving "Rain <font color=#ffdf00>MODERATE</font> now"; "Rain MODERATE" gives "Rain " and "".
        if(rainStr.toString().contains("MODERATE"))
        {
            // MODERATE is tested first, so text that contains both MODERATE and HEAVY gets the
            // moderate icon and colour.
            rain_icon.setImageResource(R.drawable.rainfall_moderate);
            // The limit of 2 splits only at the first match, so any later occurrence stays
            // uncoloured inside arrStr[1].
            String[] arrStr = rainStr.toString().split("MODERATE", 2);
            String msg = arrStr[0] + "<font color=#ffdf00>MODERATE</font>" + arrStr[1];

            // fromHtml turns the font tag into a coloured span.
            rainfall.setText(Html.fromHtml(msg));
        }
        // "VERY HEAVY" also contains "HEAVY", so it is checked first
        else if(rainStr.toString().contains("VERY HEAVY"))
        {
            rain_icon.setImageResource(R.drawable.rainfall_very_heavy);
            String[] arrStr = rainStr.toString().split("VERY HEAVY", 2);
            String msg = arrStr[0] + "<font color=#FF0000>VERY HEAVY</font>" + arrStr[1];

            rainfall.setText(Html.fromHtml(msg));
        }
        else if(rainStr.toString().contains("HEAVY"))
        {
            rain_icon.setImageResource(R.drawable.rainfall_heavy);
            String[] arrStr = rainStr.toString().split("HEAVY", 2);
            String msg = arrStr[0] + "<font color=#FFA500>HEAVY</font>" + arrStr[1];

            rainfall.setText(Html.fromHtml(msg));
        }
        else
        {
            rain_icon.setImageResource(R.drawable.rainfall_no_data);
            // No keyword matched, so the text is set as plain text without HTML parsing.
            rainfall.setText(rainStr.toString());
        }

        StringBuilder waterStr = new StringBuilder();
        waterStr.append(cursor.getString(cursor.getColumnIndexOrThrow("WATER_LEVEL_DETAILS")));

        water.setPadding(5, 2, 2, 2);

        Log.i("Waterlevel Message: ", waterStr.toString());

        // The checks run ALERT, then WARNING, then DANGER, and the first match wins. The word and
        // the "!" after it, where there is one, make the coloured text.
        if(waterStr.toString().contains("ALERT"))
        {
            wl_icon.setImageResource(R.drawable.waterlevel_alert);
            // replaceFirst takes a regular expression and $0 inserts the whole match. For example,
            // "Level ALERT! now" becomes "Level <font color=#ffdf00>ALERT!</font> now"; only the
            // first occurrence is wrapped.
            String msg = waterStr.toString().replaceFirst("ALERT!?", "<font color=#ffdf00>$0</font>");
            water.setText(Html.fromHtml(msg));
        }
        else if(waterStr.toString().contains("WARNING"))
        {
            wl_icon.setImageResource(R.drawable.waterlevel_warning);
            String msg = waterStr.toString().replaceFirst("WARNING!?", "<font color=#FFA500>$0</font>");
            water.setText(Html.fromHtml(msg));
        }
        else if (waterStr.toString().contains("DANGER"))
        {
            wl_icon.setImageResource(R.drawable.waterlevel_danger);
            String msg = waterStr.toString().replaceFirst("DANGER!?", "<font color=#FF0000>$0</font>");
            water.setText(Html.fromHtml(msg));
        }
        else
        {
            wl_icon.setImageResource(R.drawable.waterlevel_no_data);
            // Plain text, with no HTML parsing, when no water-level keyword matched.
            water.setText(waterStr.toString());
        }
    }
}
