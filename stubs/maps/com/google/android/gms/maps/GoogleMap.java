// Stand-in for Google Maps (Google Play services can't run here): the called members only, with
// getCameraPosition of the real API so that the camera can be read. Markers and info windows are
// plain views placed on the map surface by an equirectangular projection of the camera.
package com.google.android.gms.maps;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private final FrameLayout surface;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private OnMarkerClickListener markerClickListener;
    private OnInfoWindowClickListener infoWindowClickListener;
    private InfoWindowAdapter infoWindowAdapter;
    private LatLng target = new LatLng(0, 0);
    private float zoom = 2;
    private Marker infoWindowMarker;
    private View infoWindow;

    GoogleMap(FrameLayout surface) {
        this.surface = surface;
        surface.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
                placeViews();
            }
        });
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    /** The stand-in draws no my-location layer, so there is nothing to turn on. */
    public void setMyLocationEnabled(boolean enabled) {
    }

    public Marker addMarker(MarkerOptions options) {
        final Marker marker = new Marker(this, options, surface.getContext());
        marker.getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The only default action on an unconsumed click is the info window; the real map
                // also centres the camera on the marker.
                if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
                    marker.showInfoWindow();
                }
            }
        });
        markers.add(marker);
        surface.addView(marker.getView(), new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        placeViews();
        return marker;
    }

    public void clear() {
        hideInfoWindow(infoWindowMarker);
        for (Marker marker : markers) {
            surface.removeView(marker.getView());
        }
        markers.clear();
    }

    public void moveCamera(CameraUpdate update) {
        if (update.target != null) target = update.target;
        if (update.zoom != null) zoom = update.zoom;
        placeViews();
    }

    /** Moves at once: the stand-in draws no animation. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public CameraPosition getCameraPosition() {
        return new CameraPosition(target, zoom);
    }

    /** Called by Marker.showInfoWindow: one info window at a time, as on the real map. */
    public void showInfoWindow(final Marker marker) {
        hideInfoWindow(infoWindowMarker);
        // The adapter's view is added as a live view, whereas the real map draws it once as an
        // image, so later changes to it show here but not on a real map.
        View view = infoWindowAdapter == null ? null : infoWindowAdapter.getInfoWindow(marker);
        if (view == null) {
            View contents = infoWindowAdapter == null ? null : infoWindowAdapter.getInfoContents(marker);
            FrameLayout frame = new FrameLayout(surface.getContext());
            frame.setBackgroundColor(0xFFFFFFFF);
            frame.setPadding(12, 12, 12, 12);
            if (contents == null) {
                TextView title = new TextView(surface.getContext());
                title.setText(marker.getTitle());
                contents = title;
            }
            frame.addView(contents);
            view = frame;
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (infoWindowClickListener != null) infoWindowClickListener.onInfoWindowClick(marker);
            }
        });
        infoWindowMarker = marker;
        infoWindow = view;
        surface.addView(view, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        placeViews();
    }

    /** Called by Marker.hideInfoWindow. */
    public void hideInfoWindow(Marker marker) {
        if (marker != null && marker == infoWindowMarker) {
            surface.removeView(infoWindow);
            infoWindowMarker = null;
            infoWindow = null;
        }
    }

    public boolean isInfoWindowShown(Marker marker) {
        return marker != null && marker == infoWindowMarker;
    }

    /** Puts each marker's view at its position, the camera target at the surface's centre. */
    private void placeViews() {
        // Latitude maps linearly, unlike the real map's Mercator projection, so markers far from
        // the target sit at other heights; at zoom 2 a degree is 256·4/360 ≈ 2.84 pixels.
        double pixelsPerDegree = 256 * Math.pow(2, zoom) / 360;
        for (Marker marker : markers) {
            View view = marker.getView();
            LatLng position = marker.getPosition();
            view.setTranslationX((float) (surface.getWidth() / 2.0
                    + (position.longitude - target.longitude) * pixelsPerDegree - view.getWidth() / 2.0));
            view.setTranslationY((float) (surface.getHeight() / 2.0
                    - (position.latitude - target.latitude) * pixelsPerDegree - view.getHeight()));
            if (marker == infoWindowMarker) {
                infoWindow.setTranslationX(view.getTranslationX() + view.getWidth() / 2f - infoWindow.getWidth() / 2f);
                infoWindow.setTranslationY(view.getTranslationY() - infoWindow.getHeight());
            }
        }
    }
}
