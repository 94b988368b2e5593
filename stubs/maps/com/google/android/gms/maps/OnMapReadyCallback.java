// Stand-in for Google Maps (Google Play services can't run here): the called members only.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
