/*
 * Checks the station-update list against the stations marked as preferred in the database, both as
 * StationUpdateActivity on its own and as a tab of MainActivity. Each test stores its preferred
 * stations through DatabaseController before the screen or tab is built. It then reads each row's
 * station_update text straight from the ListView's adapter. With nothing preferred, both forms
 * show a toast asking for stations.
 */
package com.belreren.myinfobanjir;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.ListView;
import android.widget.TextView;

import com.belreren.myinfobanjir.controller.DatabaseController;
import com.belreren.myinfobanjir.model.LocationEntity;
import com.belreren.myinfobanjir.model.StationEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StationUpdateTest {

    /**
     * The expected first row: station name and state, reading time, then water level, rainfall and
     * flow rate, one per line.
     */
    private static final String KUANTAN = "Sg. Kuantan di Bukit Kenau, Pahang\n2025-12-01 08:00:00\n"
            + "Water Level: 15.3 m\nRainfall: 40.0 mm\nFlow Rate: 310.5 m3/s";

    /**
     * Marks each id as preferred by inserting a StationEntity with isChecked true, one insert per
     * id in argument order.
     */
    private static void prefer(DatabaseController db, String... stationIds) {
        for (String id : stationIds) {
            StationEntity station = new StationEntity();
            station.setStationID(id);
            station.setIsChecked(true);
            db.insertStation(station);
        }
    }

    private static String entry(ListView list, int position) {
        // Asks the adapter for a fresh row, since a null convertView forces a new view, so the
        // text is read without depending on which rows the ListView has laid out.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.station_update)).getText().toString();
    }

    @Test
    public void drawerScreenListsEachPreferredStation() {
        MainActivity activity = Host.start();
        prefer(new DatabaseController(activity), "3830401", "3015001");

        StationUpdateActivity screen = Robolectric.setupActivity(StationUpdateActivity.class);
        ListView list = (ListView) screen.findViewById(R.id.updates);
        // The row count equals the number of preferred ids, here two.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(KUANTAN, entry(list, 0));
    }

    @Test
    public void tabListsEachPreferredStation() {
        MainActivity activity = Host.start();
        prefer(new DatabaseController(activity), "3830401", "3116003", "3015002");

        Host.showTab(activity, 3);
        ListView list = (ListView) Host.tab(activity, StationUpdateFragment.class).getView().findViewById(R.id.updates);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(KUANTAN, entry(list, 0));
    }

    @Test
    public void tabListsPreferredStationWithoutReading() {
        MainActivity activity = Host.start();
        DatabaseController db = new DatabaseController(activity);
        LocationEntity unread = new LocationEntity();
        unread.setStationId("3015099");
        unread.setStationName("Sg. Gombak di Batu");
        unread.setStateName("Selangor");
        // The location has names but no reading, which the entry checked below relies on.
        db.insertLocation(unread);
        prefer(db, "3830401", "3015099");

        Host.showTab(activity, 3);
        ListView list = (ListView) Host.tab(activity, StationUpdateFragment.class).getView().findViewById(R.id.updates);
        assertEquals(2, list.getAdapter().getCount());
        // With no reading, the entry has no time line and shows 0.0 for each of the three values.
        assertEquals("Sg. Gombak di Batu, null\nWater Level: 0.0 m\nRainfall: 0.0 mm\nFlow Rate: 0.0 m3/s", entry(list, 1));
    }

    @Test
    public void noPreferredStationsAsksForThem() {
        Robolectric.setupActivity(StationUpdateActivity.class);
        assertEquals("Please Select Preferred Stations", ShadowToast.getTextOfLatestToast());

        MainActivity activity = Host.launch();
        // Clears the toast left by the activity above, so that the last assertion can only pass on
        // the tab's own toast.
        ShadowToast.reset();
        Host.showTab(activity, 3);
        // With nothing preferred, the tab leaves its list with no adapter at all rather than an
        // empty one.
        assertNull(((ListView) Host.tab(activity, StationUpdateFragment.class).getView().findViewById(R.id.updates)).getAdapter());
        assertEquals("Please Select Preferred Stations", ShadowToast.getTextOfLatestToast());
    }
}
