// Stand-in for Google Maps (Google Play services can't run here): the called members only.
package com.google.android.gms.maps.model;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.maps.GoogleMap;

/**
 * A marker on the map, shown as an image view; the default marker is a red dot.
 */
public final class Marker {
    private final GoogleMap map;
    private final LatLng position;
    private final String title;
    private final ImageView view;

    public Marker(GoogleMap map, MarkerOptions options, Context context) {
        this.map = map;
        this.position = options.position;
        this.title = options.title;
        view = new ImageView(context);
        if (options.icon != null && options.icon.resourceId != 0) {
            view.setImageResource(options.icon.resourceId);
        } else {
            ShapeDrawable dot = new ShapeDrawable(new OvalShape());
            dot.getPaint().setColor(Color.RED);
            dot.setIntrinsicWidth(36);
            dot.setIntrinsicHeight(36);
            view.setImageDrawable(dot);
        }
    }

    public String getTitle() {
        return title;
    }

    public LatLng getPosition() {
        return position;
    }

    public View getView() {
        return view;
    }

    public boolean isInfoWindowShown() {
        return map.isInfoWindowShown(this);
    }

    public void showInfoWindow() {
        map.showInfoWindow(this);
    }

    public void hideInfoWindow() {
        map.hideInfoWindow(this);
    }
}
