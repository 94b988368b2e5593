// Stand-in for Google Maps (Google Play services can't run here): the called members only.
package com.google.android.gms.maps.model;

/**
 * A marker image: a drawable resource of the app, or 0 for the default marker.
 */
public final class BitmapDescriptor {
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
