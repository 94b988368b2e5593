/*
 * Shows flood monitoring locations on a map as custom-icon markers, each with an info window built
 * from stored readings and the station's forecast. Once the activity exists, the map is requested
 * asynchronously. onMapReady stores it, installs click listeners and plots markers from the
 * database, keeping a marker-to-location map that the info window adapter reads. Becoming visible
 * after the map is ready centers the camera on the device location, and the search box geocodes a
 * typed name in the background and animates the camera to the first match. Destroying the view
 * releases the map, the GPS tracker and the static instance.
 */
package com.belreren.myinfobanjir;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.InflateException;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.belreren.myinfobanjir.controller.DatabaseController;
import com.belreren.myinfobanjir.model.ForecastEntity;
import com.belreren.myinfobanjir.model.LocationEntity;
import com.belreren.myinfobanjir.model.StationEntity;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.joda.time.DateTime;

public class FloodMapFragment extends Fragment implements OnMapReadyCallback
{
    /**
     * Set in onCreateView to the fragment that last created a view. getInstance returns null until
     * then, and again once that view is destroyed.
     */
    private static FloodMapFragment instance;
    /**
     * The inflated layout, kept across view recreations so that onCreateView can detach the old
     * one from its container before inflating a new one.
     */
    private View view;
    private EditText mSearchLocationEditText;
    /**
     * Null until onMapReady and again after onDestroyView; setUserVisibleHint and
     * setupMapFragmentAndLocationManager test it to tell whether the map is ready.
     */
    private GoogleMap mGoogleMap;
    private DatabaseController controller;
    /**
     * Locations drawn by the last plotMarkersOnMap call: rebuilt from the selected stations, or
     * replaced by every stored location when none are selected.
     */
    private ArrayList<LocationEntity> locations;
    /**
     * Links each plotted marker to its location, so the info window adapter can find the readings
     * for the tapped marker.
     */
    private HashMap<Marker, LocationEntity> locationMarker;
    /**
     * Replaced by a new tracker on each setupCurrentLocation call; onDestroyView stops whichever
     * one is held at that time.
     */
    private GPSTracker tracker;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // A view from an earlier creation may still be attached, so it is removed first. If
        // inflation throws, the exception is logged and the previous view, or null, is returned.
        if (view != null) container.removeView(view);
        try { view = inflater.inflate(R.layout.fragment_flood_map, container,      false); }
        catch (InflateException e) {  Log.e("Inflation Exception", e.getMessage()); }
        instance = this;
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // The collections and controller are created before the map is requested, because
        // onMapReady leads straight to plotMarkersOnMap, which reads all three.
        locations = new ArrayList<>();
        controller = new DatabaseController(getContext());
        locationMarker = new HashMap<>();
        setupMapFragmentAndLocationManager();
        // Looks up the search box in view, so this depends on inflation having succeeded.
        setupSearchLocationEditText();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
        // Visibility hints can arrive before the map is ready, and those calls are skipped. The
        // camera is centered on the user only when the tab is shown after onMapReady.
        if (isVisibleToUser && mGoogleMap!=null)
        {
           setupCurrentLocation();
        }
    }

    public static FloodMapFragment getInstance() { return instance; }

    private  void setupSearchLocationEditText()
    {
        mSearchLocationEditText= (EditText)view.findViewById(R.id.et_location);
        mSearchLocationEditText.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent)
            {
                boolean actionsHandled = false;
                // Only the keyboard's search action is handled. It returns true even for empty
                // text, which is not geocoded, so the action is consumed either way.
                if (actionId == EditorInfo.IME_ACTION_SEARCH)
                {
                    String locationName = textView.getText().toString();
                    if (!locationName.equals("")) { new GeocoderTask().execute(locationName); }
                    actionsHandled=true;
                }
                return actionsHandled;
            }
        });
    }

    @Override
    public void onDestroyView()
    {
        SupportMapFragment f = (SupportMapFragment)getChildFragmentManager().findFragmentById(R.id.map);
        // The map child fragment is removed only while visible. GPS tracking is stopped along with
        // the view, and the map is forgotten so that the next view asks for its own.
        if (f.isVisible())  getChildFragmentManager().beginTransaction().remove(f).commit();
        if (tracker!=null) tracker.stopUsingGPS();
        mGoogleMap = null;
        if (instance == this) instance = null;
        super.onDestroyView();
    }

    public class GeocoderTask extends AsyncTask<String, Void, List<Address>>
    {
        @Override
        protected List<Address> doInBackground(String... params)
        {
            Geocoder geocoder = new Geocoder(getContext());
            List<Address> addressList = null;
            try
            {
                // Asks for at most three matches. An IOException leaves the result null, which
                // onPostExecute reports as no location found.
                addressList = geocoder.getFromLocationName(params[0], 3);
            }
            catch (IOException ex) { Log.d("Geocoder IOException", ex.getMessage()); }
            return addressList;
        }

        @Override
        protected void onPostExecute(List<Address> addressList)
        {
            // Runs on the main thread. Only the first match moves the camera, which animates to
            // its position at the current zoom; a null or empty result shows a toast instead.
            if (addressList!=null && addressList.size() !=0)
            {
                for (int i=0; i<addressList.size(); i++)
                {
                    Address address = addressList.get(i);
                    LatLng latLng = new LatLng(address.getLatitude(), address.getLongitude());
                    if (i==0) mGoogleMap.animateCamera(CameraUpdateFactory.newLatLng(latLng));
                }
            }
            else
            {
                Toast.makeText(getContext(), "No Location Found", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap)
    {
        // Called by the map fragment after getMapAsync. The map is stored first so that setupMap
        // and later visibility hints can use it.
        mGoogleMap = googleMap;
        setupMap();
    }

    private void setupMapFragmentAndLocationManager()
    {
        // Requests the map only while a view exists and no map is held; the result arrives later
        // through onMapReady.
        if (view != null && mGoogleMap == null)
        {
            SupportMapFragment mapFragment =((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map));
            mapFragment.getMapAsync(this);
        }
    }

    private void setupMap()
    {
        // Any exception while configuring or plotting is printed and swallowed, so the fragment
        // keeps running even if markers were not drawn.
        try
        {
            if(view!=null)
            {
                if(mGoogleMap != null)
                {
                    mGoogleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener()
                    {
                        @Override
                        public boolean onMarkerClick(Marker marker)
                        {
                            if (marker.isInfoWindowShown()) marker.hideInfoWindow();
                            else marker.showInfoWindow();
                            // Returning true consumes the click, so the map's default handling is
                            // skipped and the tap only toggles the info window.
                            return true;
                        }
                    });
                    mGoogleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener()
                    {
                        // Tapping an open info window closes it.
                        @Override
                        public void onInfoWindowClick(Marker marker) { marker.hideInfoWindow();    }
                    });
                }
                mGoogleMap.getUiSettings().setMyLocationButtonEnabled(true);
                plotMarkersOnMap();
            }
        }
        catch (Exception ex) { ex.printStackTrace();    }
    }

    private void setupCurrentLocation()
    {
        // Any exception here is logged with its localized message and otherwise ignored.
        try
        {
            // A new tracker is built on every call and replaces the field.
            tracker = new GPSTracker(getActivity().getApplicationContext());
            // The my-location layer is turned on when either fine or coarse location permission is
            // granted. With neither granted it stays off, but the camera code below still runs.
            if (ContextCompat.checkSelfPermission(getActivity().getApplicationContext(),
                            Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(getActivity().getApplicationContext(),
                            Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
            mGoogleMap.setMyLocationEnabled(true);

            // When a location is available, the camera jumps to it and then animates to zoom level
            // 10; otherwise the tracker shows its settings alert.
            if (tracker.canGetLocation())
            {
                double latitude = tracker.getLatitude();
                double longitude = tracker.getLongitude();
                LatLng latlng = new LatLng(latitude, longitude);
                mGoogleMap.moveCamera(CameraUpdateFactory.newLatLng(latlng));
                mGoogleMap.animateCamera( CameraUpdateFactory.zoomTo( 10 ) );
            }
            else
            {
                tracker.showSettingsAlert();
            }
        }
        catch (Exception e) { Log.e("setCurrentLocation", e.getLocalizedMessage()); }
    }

    public void plotMarkersOnMap()
    {
        // The runnable is run directly on the calling thread, so plotting is synchronous, and
        // callers must be on the main thread because it touches the map.
        Runnable addMarker = new Runnable()
        {
            @Override
            public void run()
            {
                // Clearing removes every marker, so each call replots from scratch.
                mGoogleMap.clear();
                // Prefer the user's selected stations; otherwise show every known location
                if (controller.getStationsCount() >0)
                {
                    // Each selected station is looked up as a location by its ID, keeping the
                    // order of the selection.
                    ArrayList<StationEntity> tempStations = controller.getAllStations();
                    locations.clear();
                    for (StationEntity s : tempStations)
                    {
                        locations.add(controller.getLocationByStation(s.getStationID()));
                    }
                }
                else locations = controller.getAllLocations();

                if (locations.size() > 0)
                {
                    for(LocationEntity l : locations)
                    {
                        // Locations with a latitude or longitude of exactly 0 are skipped; for
                        // example, a location at (3.1, 0) gets no marker.
                        if (l.getLatitude() != 0 && l.getLongitude() !=0)
                        {
                            MarkerOptions markerOption = new MarkerOptions().position
                                    (new LatLng(l.getLatitude(), l.getLongitude())).title("Station");
                            // The icon is looked up by name among the app's mipmap resources, so
                            // getMarkerImage must return a mipmap resource name.
                            int resID = getResources().getIdentifier(l.getMarkerImage(), "mipmap",
                                    "com.belreren.myinfobanjir");
                            markerOption.icon(BitmapDescriptorFactory.fromResource(resID));
                            Marker marker = mGoogleMap.addMarker(markerOption);
                            // Recording the marker lets getInfoContents find this location when
                            // the marker is tapped.
                            locationMarker.put(marker, l);
                            // The adapter is installed only once a marker is plotted, and each
                            // plotted marker replaces it with a new one.
                            mGoogleMap.setInfoWindowAdapter(new MarkerInfoWindowAdapter());
                        }
                    }
                }
            }
        };
        addMarker.run();
    }

    public class MarkerInfoWindowAdapter implements GoogleMap.InfoWindowAdapter
    {
        @Override
        public View getInfoWindow(Marker marker)
        {
            // Returning null keeps the default window frame and makes the map ask getInfoContents
            // for the content.
            return null;
        }

        @Override
        public View getInfoContents(Marker marker)
        {
            View myContentView;
            // Markers titled "current location", in any letter case, get the simpler layout.
            // Markers plotted here are titled "Station", so they take the readings layout.
            if (marker.getTitle().equalsIgnoreCase("current location"))
            {
                myContentView = getActivity().getLayoutInflater().inflate(R.layout.current_location_window, null);
                Toast.makeText(getContext(), "Current Location", Toast.LENGTH_LONG).show();
            }
            else
            {
                myContentView = getActivity().getLayoutInflater().inflate(R.layout.infowindow_layout, null);

                TextView stationName = ((TextView) myContentView.findViewById(R.id.marker_station));
                TextView state = ((TextView) myContentView.findViewById(R.id.marker_state));
                TextView timestamp = ((TextView) myContentView.findViewById(R.id.marker_timestamp));
                TextView rainfall = ((TextView) myContentView.findViewById(R.id.marker_rainfall));
                TextView waterlvl = ((TextView) myContentView.findViewById(R.id.marker_water));
                TextView flow = ((TextView) myContentView.findViewById(R.id.marker_flow));
                NumberFormat df = new DecimalFormat("#0.00");
                // Readings come from the location linked to this marker; only the flow rate comes
                // from the station's forecast.
                LocationEntity stationLocation = locationMarker.get(marker);
                ForecastEntity stationForecast = controller.getForecastByStation(stationLocation.getStationId());

                stationName.setText(getResources().getString(R.string.station)
                        .concat(" ")
                        .concat(stationLocation.getStationName()));
                state.setText(getResources().getString(R.string.state)
                        .concat(" ")
                        .concat(stationLocation.getStateName()));
                // When there is no last-update value, the current time is shown, formatted with
                // Constants.FORMATTER.
                timestamp.setText(getResources().getString(R.string.timestamp)
                        .concat(" ")
                        .concat((stationLocation.getLastUpdatedOn()==null
                                ?new DateTime().toString(Constants.FORMATTER) : stationLocation.getLastUpdatedOn())));
                // -9999 / -999 mark missing readings
                rainfall.setText(getResources().getString(R.string.rainfall)
                        .concat(" ")
                        .concat(String.valueOf((stationLocation.getRainfall()!= -9999 ? stationLocation.getRainfall() : 0.0))
                                .concat("(mm)")));
                // Rainfall prints the raw double, so 12.5 gives "12.5(mm)". Water level goes
                // through the #0.00 format, so 3.456 gives "3.46(m)" and a missing -9999 gives
                // "0.00(m)".
                waterlvl.setText(getResources().getString(R.string.water)
                        .concat(" ")
                        .concat(df.format((stationLocation.getWaterlevel() != -9999 ? stationLocation.getWaterlevel() : 0.0))
                                .concat("(m)")));
                // Flow is printed unformatted and has no unit; a missing -999 shows as 0.0.
                flow.setText(getResources().getString(R.string.flow)
                        .concat(" ")
                        .concat(Double.toString((stationForecast.getFlowRate() != -999 ? stationForecast.getFlowRate() : 0.0))));
            }
            return myContentView;
        }
    }

}
