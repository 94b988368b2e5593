// Stand-in for Google Maps (Google Play services can't run here): the called members only.
package com.google.android.gms.maps;

public final class UiSettings {
    /** The stand-in draws no my-location button, so there is nothing to turn on. */
    public void setMyLocationButtonEnabled(boolean enabled) {
    }
}
