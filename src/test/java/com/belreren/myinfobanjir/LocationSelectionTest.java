/*
 * Checks the station selection screen. Its list of states opens into nested district lists that
 * begin with a Select All row, with stations under each district. Clicks on the checkboxes keep
 * the station, district and Select All flags in agreement. open builds the screen against the
 * served data and waits until three states and the first state's districts are present. The tests
 * build row views straight from the adapters instead of through layout. Leaving the screen stores
 * the checked stations, and they come back checked on the next open, while a screen whose lists
 * failed to load leaves the stored stations as they were.
 */
package com.belreren.myinfobanjir;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.belreren.myinfobanjir.controller.DatabaseController;
import com.belreren.myinfobanjir.model.DistrictEntity;
import com.belreren.myinfobanjir.model.StateEntity;
import com.belreren.myinfobanjir.model.StationEntity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LocationSelectionTest {

    /**
     * Held so a test can pause and stop the same activity it reads from, and so open can replace
     * it.
     */
    private ActivityController<LocationSelection> screen;
    private ExpandableListView states;

    @Before
    public void open() {
        // Served before building, so the screen's downloads read the normal data folder.
        Host.serve("server");
        screen = Robolectric.buildActivity(LocationSelection.class).setup();
        states = (ExpandableListView) screen.get().findViewById(R.id.mainList);
        // Tests need state 0's districts as well as the three state groups, so both must hold
        // before any test runs.
        Host.await(() -> states.getExpandableListAdapter().getGroupCount() == 3
                && !state(0).getDistricts().isEmpty());
    }

    private StateEntity state(int position) {
        return (StateEntity) states.getExpandableListAdapter().getGroup(position);
    }

    /** Opens a state and answers its nested list of districts. */
    private ExpandableListView districts(int statePosition) {
        states.expandGroup(statePosition);
        // A state's only child is the view holding its districts, so child 0 is the nested
        // ExpandableListView.
        return (ExpandableListView) states.getExpandableListAdapter().getChildView(statePosition, 0, true, null, states);
    }

    private static String label(View row, int textId) {
        return ((TextView) row.findViewById(textId)).getText().toString();
    }

    /**
     * Looks a district up by name so tests do not depend on district order. Group 0 is Select All,
     * and an unknown name fails the test.
     */
    private static int position(ExpandableListView districts, String name) {
        ExpandableListAdapter adapter = districts.getExpandableListAdapter();
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            if (((DistrictEntity) adapter.getGroup(i)).getDistrictName().equals(name)) return i;
        }
        throw new AssertionError(name);
    }

    private static CheckBox districtBox(ExpandableListView districts, int position) {
        // Builds a fresh row view from the adapter, so a click goes through the listener the
        // adapter attaches to that checkbox.
        View row = districts.getExpandableListAdapter().getGroupView(position, true, null, districts);
        return (CheckBox) row.findViewById(R.id.district_checkbox);
    }

    private static CheckBox stationBox(ExpandableListView districts, int district, int station) {
        View row = districts.getExpandableListAdapter().getChildView(district, station, false, null, districts);
        return (CheckBox) row.findViewById(R.id.station_checkbox);
    }

    /**
     * Reads the model's checked flag rather than a drawn checkbox, so it reflects clicks without a
     * redraw.
     */
    private static boolean checked(ExpandableListView districts, int position) {
        return ((DistrictEntity) districts.getExpandableListAdapter().getGroup(position)).isChecked();
    }

    @Test
    public void statesOpenToDistrictsAndStations() {
        // Pahang is group 1, and the tests below treat group 0 as Selangor.
        assertEquals("Pahang", label(states.getExpandableListAdapter().getGroupView(1, false, null, states), android.R.id.text1));

        ExpandableListView selangor = districts(0);
        ExpandableListAdapter adapter = selangor.getExpandableListAdapter();
        // Three groups: Select All plus the two districts looked up below, Klang and Petaling.
        assertEquals(3, adapter.getGroupCount());
        assertEquals("Select All", label(adapter.getGroupView(0, false, null, selangor), R.id.districts));
        int klang = position(selangor, "Klang");
        // Klang has two stations; the label of the second one is checked.
        assertEquals(2, adapter.getChildrenCount(klang));
        assertEquals("Sg. Klang di Kampung Jawa",
                label(adapter.getChildView(klang, 1, true, null, selangor), R.id.stations));

        // Expanding another state collapses the open one, so only one state is open at a time.
        states.expandGroup(1);
        assertFalse(states.isGroupExpanded(0));
    }

    @Test
    public void checkBoxesFollowTheDistrictAndSelectAllRules() {
        ExpandableListView selangor = districts(0);
        int klang = position(selangor, "Klang");
        int petaling = position(selangor, "Petaling");

        // Both of Klang's stations check the district; Petaling too checks Select All.
        stationBox(selangor, klang, 0).performClick();
        // One of Klang's two stations checked still leaves the district unchecked.
        assertFalse(checked(selangor, klang));
        stationBox(selangor, klang, 1).performClick();
        assertTrue(checked(selangor, klang));
        // Select All stays off while Petaling is unchecked.
        assertFalse(checked(selangor, 0));
        districtBox(selangor, petaling).performClick();
        // Checking a district checks its stations too.
        assertTrue(((StationEntity) selangor.getExpandableListAdapter().getChild(petaling, 0)).isChecked());
        assertTrue(checked(selangor, 0));

        // Unchecking a station unchecks its district and Select All.
        stationBox(selangor, klang, 0).performClick();
        assertFalse(checked(selangor, klang));
        assertFalse(checked(selangor, 0));
        assertTrue(checked(selangor, petaling));

        // Select All checks, then unchecks, everything in the state.
        districtBox(selangor, 0).performClick();
        // Selangor has three stations in all: two in Klang and one in Petaling.
        assertEquals(3, checkedStations(state(0)).size());
        districtBox(selangor, 0).performClick();
        assertEquals(0, checkedStations(state(0)).size());
        // Unchecking Select All clears the district flags as well as the station flags.
        assertFalse(checked(selangor, petaling));
    }

    /**
     * Walks every district's stations in the state model, where the screen's clicks are recorded.
     */
    private static List<StationEntity> checkedStations(StateEntity state) {
        List<StationEntity> checked = new ArrayList<>();
        for (DistrictEntity district : state.getDistricts()) {
            for (StationEntity station : district.getStations()) {
                if (station.isChecked()) checked.add(station);
            }
        }
        return checked;
    }

    @Test
    public void leavingStoresTheCheckedStationsAndTheyComeBackChecked() {
        // Checks the whole Kuantan district in Pahang and Petaling's first station in Selangor,
        // then leaves the screen.
        ExpandableListView pahang = districts(1);
        districtBox(pahang, position(pahang, "Kuantan")).performClick();
        ExpandableListView selangor = districts(0);
        stationBox(selangor, position(selangor, "Petaling"), 0).performClick();
        screen.pause().stop();

        List<String> stored = new ArrayList<>();
        for (StationEntity station : new DatabaseController(screen.get()).getAllStations()) {
            stored.add(station.getStationID());
        }
        // Sorted so the comparison does not depend on the order in which the database returns
        // rows.
        stored.sort(null);
        // Three ids are stored: the Kuantan district's stations plus the one Petaling station.
        assertEquals(List.of("3116003", "3830401", "3930402"), stored);

        // Calling open again builds a new screen, which must read the stored ids and tick them.
        open();
        pahang = districts(1);
        assertTrue(checked(pahang, position(pahang, "Kuantan")));
        // Both the model flag and the drawn checkbox show Kuantan as checked.
        assertTrue(districtBox(pahang, position(pahang, "Kuantan")).isChecked());
        selangor = districts(0);
        assertTrue(stationBox(selangor, position(selangor, "Petaling"), 0).isChecked());
        // Klang's station stays unchecked, so only the stored ids come back.
        assertFalse(stationBox(selangor, position(selangor, "Klang"), 0).isChecked());
    }

    @Test
    public void leavingWhenTheListsDidNotLoadKeepsTheSavedStations() {
        // One station is saved before the failing screen opens.
        DatabaseController db = new DatabaseController(screen.get());
        StationEntity saved = new StationEntity();
        saved.setStationID("3830401");
        db.insertStation(saved);

        // That folder has no station or state list, so both downloads fail.
        Host.serve("server-bad");
        ActivityController<LocationSelection> offline = Robolectric.buildActivity(LocationSelection.class).setup();
        // Lets both failed downloads finish before leaving.
        Host.settle(false);
        // Pausing is what stores the selection. With no lists loaded, the saved station must
        // survive it.
        offline.pause();
        Host.serve("server");
        // Still exactly one stored station.
        assertEquals(1, db.getStationsCount());
    }
}
