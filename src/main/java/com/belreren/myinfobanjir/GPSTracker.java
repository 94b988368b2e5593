/*
 * Registers itself for location updates with each enabled provider, GPS then network, and seeds
 * its position from a provider's last known fix. After that, every update either provider delivers
 * becomes the current position. Callers should check canGetLocation before reading coordinates,
 * since both getters fall back to 0, and may call showSettingsAlert when no position exists.
 * Updates keep arriving until stopUsingGPS unregisters the listener.
 */
package com.belreren.myinfobanjir;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

/**
 * Reads the device position from the GPS or network provider and keeps it current until
 * stopUsingGPS is called.
 */
public class GPSTracker implements LocationListener
{
    /**
     * Passed to requestLocationUpdates as minTime, in milliseconds.
     */
    private static final long MIN_TIME_BETWEEN_UPDATES = 60000; // 1 minute
    private static final float MIN_DISTANCE_CHANGE_FOR_UPDATES = 10; // 10 metres

    private final Context context;
    private LocationManager locationManager;
    /**
     * Null until a last known fix or the first update arrives. onLocationChanged overwrites it
     * from whichever provider reports, so a later network fix can replace a GPS one.
     */
    private Location location;

    public GPSTracker(Context context)
    {
        this.context = context;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // GPS is asked first; the network provider's fix is used only when GPS has none.
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER})
        {
            // A missing permission throws SecurityException for this provider only. It is logged
            // and the loop goes on, so location may stay null.
            try
            {
                if (locationManager.isProviderEnabled(provider))
                {
                    // Without a Looper argument, callbacks run on the calling thread's looper, so
                    // the constructor must be called on a thread that has one, such as the main
                    // thread.
                    locationManager.requestLocationUpdates(provider, MIN_TIME_BETWEEN_UPDATES,
                            MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
                    if (location == null) location = locationManager.getLastKnownLocation(provider);
                }
            }
            catch (SecurityException ex) { Log.e("GPSTracker", "No location permission: " + ex.getMessage()); }
        }
    }

    /**
     * True once a position is known from an enabled provider.
     */
    public boolean canGetLocation() { return location != null; }

    /**
     * A missing position reads as 0, which is also a real coordinate, so only canGetLocation tells
     * the two apart.
     */
    public double getLatitude() { return location != null ? location.getLatitude() : 0; }

    public double getLongitude() { return location != null ? location.getLongitude() : 0; }

    /**
     * The last position is kept after this, so the getters go on returning it.
     */
    public void stopUsingGPS() { locationManager.removeUpdates(this); }

    /**
     * Asks the user to turn location on, offering the location settings screen.
     */
    public void showSettingsAlert()
    {
        new AlertDialog.Builder(context)
                .setTitle("Location Settings")
                .setMessage("Location is not enabled. Do you want to go to the settings menu?")
                .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        // startActivity from a context that is not an activity requires
                        // FLAG_ACTIVITY_NEW_TASK, and this flag lets any context be used here.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    @Override
    public void onLocationChanged(Location newLocation) { location = newLocation; }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {}

    @Override
    public void onProviderEnabled(String provider) {}

    @Override
    public void onProviderDisabled(String provider) {}
}
