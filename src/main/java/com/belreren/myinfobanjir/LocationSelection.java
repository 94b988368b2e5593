/*
 * Fills the picker's state and station lists through two background loaders that share those lists
 * and one adapter. The stations saved earlier are read first and handed to the station loader. On
 * pause, the saved set is rewritten from the check states of the loaded stations.
 */
package com.belreren.myinfobanjir;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.ExpandableListView;

import com.belreren.myinfobanjir.controller.DatabaseController;
import com.belreren.myinfobanjir.controller.GetStates;
import com.belreren.myinfobanjir.controller.GetStations;
import com.belreren.myinfobanjir.model.DistrictEntity;
import com.belreren.myinfobanjir.model.StateEntity;
import com.belreren.myinfobanjir.model.StationEntity;

import java.util.ArrayList;

/**
 * Lets the user pick stations, grouped by state and district. The checked ones are saved whenever
 * the screen pauses once the lists have loaded.
 */
public class LocationSelection extends AppCompatActivity
{
    private ExpandableListView expandableListView;
    /**
     * Shared with both loaders, which fill the lists it shows.
     */
    private ExpandableListAdapter listAdapter;
    private DatabaseController controller;
    private ArrayList<StateEntity> states;
    private ArrayList<StationEntity> stations;
    /**
     * Stations saved before this screen opened, read before the loaders start.
     */
    private ArrayList<StationEntity> dbStations;
    private ArrayList<DistrictEntity> districts;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_selection);
        ((Toolbar)findViewById(R.id.ls_toolbar)).setLogo(R.mipmap.ic_launcher);

        expandableListView = (ExpandableListView) findViewById(R.id.mainList);
        controller = new DatabaseController(this);
        states = new ArrayList<>();
        stations = new ArrayList<>();
        districts = new ArrayList<>();
        dbStations = controller.getAllStations();

        listAdapter = new ExpandableListAdapter(this, states, expandableListView);
        expandableListView.setAdapter(listAdapter);
        // Both loaders start at once and fill states, districts and stations in the background,
        // and each is handed the shared adapter.
        new GetStates(this, states, listAdapter).execute();
        new GetStations(this, states, districts, stations, dbStations, listAdapter).execute();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Until both lists have loaded nothing could be checked, so the saved stations stay
        if (states.isEmpty() || stations.isEmpty()) return;
        // Persist only the stations the user has checked
        controller.deleteAllStations();
        // Stations are reached through each state's districts, so a station is saved only if a
        // loader placed it in a district; the flat stations list serves only the loaded check
        // above.
        for (StateEntity s : states)
        {
            for (DistrictEntity d : s.getDistricts())
            {
                for(StationEntity st : d.getStations())
                if (st.isChecked())
                controller.insertStation(st);
            }
        }
    }
}
