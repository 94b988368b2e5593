/*
 * Checks the flood map tab: station markers drawn as image views inside the map fragment's view,
 * their info windows, place search through the device geocoder, and the two outcomes of showing
 * the tab, centring on the known position or offering location settings. Each test starts the app
 * through Host, which serves the test data and runs the looper until idle. Helpers then reach the
 * map fragment nested inside the FloodMapFragment page and read its markers or camera.
 * PlaceGeocoder stands in for Geocoder across the whole class, and its static address list is
 * shared between tests, so the search test fills it itself.
 */
package com.belreren.myinfobanjir;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;

import com.belreren.myinfobanjir.controller.DatabaseController;
import com.belreren.myinfobanjir.controller.ForecastIntentService;
import com.belreren.myinfobanjir.model.StationEntity;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Registering PlaceGeocoder as a shadow makes every Geocoder the app creates, in any test of this
 * class, answer from the static list below.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FloodMapTest.PlaceGeocoder.class)
public class FloodMapTest {

    /** The device's geocoder: answers every place name with the addresses set here. */
    @Implements(Geocoder.class)
    public static class PlaceGeocoder {
        /**
         * Static so a test can fill it before the app's search runs. It keeps its contents from
         * one test to the next unless cleared.
         */
        static final List<Address> places = new ArrayList<>();

        /**
         * Ignores both the name and maxResults and returns a fresh copy of the whole list. Every
         * query therefore gets the same addresses in insertion order, or an empty list when none
         * are set.
         */
        @Implementation
        protected List<Address> getFromLocationName(String name, int maxResults) {
            return new ArrayList<>(places);
        }
    }

    /**
     * Looks up the fragment with id map in the child fragment manager of the FloodMapFragment
     * page. If that page is not attached, tab returns null and this throws.
     */
    private static SupportMapFragment mapFragment(MainActivity activity) {
        FloodMapFragment tab = Host.tab(activity, FloodMapFragment.class);
        return (SupportMapFragment) tab.getChildFragmentManager().findFragmentById(R.id.map);
    }

    /**
     * Treats every ImageView under the map fragment's view as one placed station marker, so the
     * counts rely on that view holding no other images.
     */
    private static List<ImageView> markers(MainActivity activity) {
        return Views.all(mapFragment(activity).getView(), ImageView.class);
    }

    /**
     * getMapAsync hands the map to a callback, so a one-element array captures it. await then runs
     * the main looper until the callback has fired, failing the test if it never does.
     */
    private static GoogleMap map(MainActivity activity) {
        GoogleMap[] map = new GoogleMap[1];
        mapFragment(activity).getMapAsync(googleMap -> map[0] = googleMap);
        Host.await(() -> map[0] != null);
        return map[0];
    }

    /**
     * Runs a locationsUpdate intent straight through ForecastIntentService. It then settles the
     * looper without running started services, so only this update's effect on the map is seen.
     */
    private static void updateLocations() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ForecastIntentService.class).putExtra("intent", "locationsUpdate");
        Robolectric.buildIntentService(ForecastIntentService.class, intent).create().handleIntent();
        Host.settle(false);
    }

    @Test
    public void onePlacedMarkerPerLocationPreferredFirst() {
        MainActivity activity = Host.start();
        // The Johor station has no position.
        assertEquals(5, markers(activity).size());
        // With nothing stored yet, an update keeps the same five markers as the first start.
        updateLocations();
        assertEquals(5, markers(activity).size());

        // Once station ids are stored, the next update draws markers from them instead of from all
        // locations: these three ids leave two markers.
        DatabaseController db = new DatabaseController(activity);
        for (String id : new String[]{"3015001", "1737451", "3830401"}) {
            StationEntity station = new StationEntity();
            station.setStationID(id);
            db.insertStation(station);
        }
        updateLocations();
        assertEquals(2, markers(activity).size());
    }

    @Test
    public void markersComeBackWhenTheTabIsPagedAwayAndBack() {
        MainActivity activity = Host.start();
        // Two pages away the map tab's view is destroyed; swiping back makes a new one.
        for (int page : new int[]{1, 2, 1, 0}) {
            Host.showTab(activity, page);
        }
        assertEquals(5, markers(activity).size());
    }

    @Test
    public void markerTapTogglesItsInfoWindow() {
        MainActivity activity = Host.start();
        // Relies on the first ImageView being the Jambatan Sulaiman station's marker, as the
        // expected text below shows.
        ImageView sulaiman = markers(activity).get(0);
        sulaiman.performClick();

        // Views.texts gathers the texts under the map view. Each reading sits on its own line,
        // followed by a newline, with units in brackets.
        String info = Views.texts(mapFragment(activity).getView());
        assertEquals("Station: Sg. Klang di Jambatan Sulaiman\nState: Selangor\nUpdated: 2025-12-01 08:00\n"
                + "Rainfall: 12.5(mm)\nWater Level: 3.46(m)\nFlow: 45.2\n", info);

        // A second tap on the same marker hides its window, leaving no text at all.
        sulaiman.performClick();
        assertEquals("", Views.texts(mapFragment(activity).getView()));

        // Missing readings show as zero.
        markers(activity).get(1).performClick();
        String jawa = Views.texts(mapFragment(activity).getView());
        // Water level prints with two decimals and rainfall and flow with one, the same formats as
        // the 3.46 and 12.5 above.
        assertTrue(jawa, jawa.contains("Rainfall: 0.0(mm)\nWater Level: 0.00(m)\nFlow: 0.0\n"));
    }

    @Test
    public void placeSearchMovesTheCameraToTheFirstMatch() {
        MainActivity activity = Host.start();
        EditText search = (EditText) activity.findViewById(R.id.et_location);
        // Cleared first because the list is static and may still hold another test's addresses.
        PlaceGeocoder.places.clear();
        for (double[] place : new double[][]{{3.8077, 103.3260}, {1.4927, 103.7414}}) {
            Address address = new Address(Locale.getDefault());
            address.setLatitude(place[0]);
            address.setLongitude(place[1]);
            PlaceGeocoder.places.add(address);
        }

        // An empty query must do nothing: no toast, and the camera stays at latitude 0.
        search.setText("");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Host.settle(false);
        assertNull(ShadowToast.getLatestToast());
        assertEquals(0, map(activity).getCameraPosition().target.latitude, 0);

        search.setText("Kuantan");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The search finishes off the main path, so the test waits for the camera to leave
        // latitude 0 instead of settling once.
        Host.await(() -> map(activity).getCameraPosition().target.latitude != 0);
        LatLng target = map(activity).getCameraPosition().target;
        // The camera lands on the first of the two addresses, so only the first geocoder result is
        // used.
        assertEquals(3.8077, target.latitude, 1e-9);
        assertEquals(103.3260, target.longitude, 1e-9);

        // With the list empty, the geocoder answers an empty list, which must produce the No
        // Location Found toast.
        PlaceGeocoder.places.clear();
        search.setText("Nowhere");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Host.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("No Location Found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void showingTheTabCentresOnTheKnownPosition() {
        MainActivity activity = Host.start();
        // Permission, an enabled GPS provider and a last known location are all set up after
        // start. The tab only acts on them the next time it is shown.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(3.0738);
        here.setLongitude(101.5183);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        showMapTabAgain(activity);
        assertEquals(3.0738, map(activity).getCameraPosition().target.latitude, 1e-9);
        assertEquals(101.5183, map(activity).getCameraPosition().target.longitude, 1e-9);
        // Besides the target, the zoom must be exactly 10.
        assertEquals(10, map(activity).getCameraPosition().zoom, 0);
        AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
        // Either no dialog or one with another title: with GPS on, the location-settings prompt
        // must not appear.
        assertTrue(latest == null || !"Location Settings".contentEquals(shadowOf(latest).getTitle()));
    }

    @Test
    public void showingTheTabWithLocationOffOffersTheSettings() {
        MainActivity activity = Host.start();
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // Turning off both GPS and network is the case that brings up the Location Settings
        // dialog.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);

        showMapTabAgain(activity);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertEquals("Location Settings", shadowOf(alert).getTitle().toString());
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.settle(false);
        Intent started;
        // Earlier activity starts may be queued, so started intents are popped until the settings
        // action appears. If it never does, started becomes null and the loop throws, failing the
        // test.
        do {
            started = shadowOf(activity.getApplication()).getNextStartedActivity();
        } while (!Settings.ACTION_LOCATION_SOURCE_SETTINGS.equals(started.getAction()));
    }

    /**
     * Swipes to the neighbouring page and back, so the map tab runs again what it does on being
     * shown.
     */
    private static void showMapTabAgain(MainActivity activity) {
        Host.showTab(activity, 1);
        Host.showTab(activity, 0);
    }
}
