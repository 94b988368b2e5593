/*
 * Shows one text summary per stored station. For each station it looks up the forecast and the
 * location name, builds a multi-line message, and passes the list of messages to a
 * StationUpdateAdapter. With no stations stored it shows only a toast asking the user to pick
 * stations.
 */
package com.belreren.myinfobanjir;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;
import android.widget.Toast;

import com.belreren.myinfobanjir.controller.DatabaseController;
import com.belreren.myinfobanjir.model.ForecastEntity;
import com.belreren.myinfobanjir.model.StationEntity;

import java.util.ArrayList;

public class StationUpdateActivity extends AppCompatActivity {

    private DatabaseController controller;
    private ArrayList<StationEntity> stations;
    private ArrayList<ForecastEntity> forecasts;
    private ArrayList<String> messages;
    private ListView updateView;

    private StationUpdateAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_station_updates);

        Toolbar toolbar = (Toolbar) findViewById(R.id.su_toolbar);
        toolbar.setLogo(R.mipmap.ic_launcher);

        updateView = (ListView) findViewById(R.id.updates);
        controller = new DatabaseController(this);

        if(controller.getStationsCount() > 0)
        {
            stations = controller.getAllStations();
            forecasts = new ArrayList<>();
            for(StationEntity se: stations)
            {
                // forecasts is filled in the same order as stations, one forecast per station.
                forecasts.add(controller.getForecastByStation(se.getStationID()));
            }

            messages = new ArrayList<>();
            for(ForecastEntity fe: forecasts)
            {
                // The display name comes from the location record that matches the forecast's
                // station id.
                String stationName = controller.getLocationByStation(fe.getStationId()).getStationName();

                StringBuilder sb = new StringBuilder();
                sb.append(stationName + ", ");
                sb.append(fe.getState() + "\n");
                // The timestamp line is left out when there is none. With all fields present, a
                // message reads, for example, "Name, State", the formatted time, "Water Level: 1.2
                // m", "Rainfall: 0.0 mm", "Flow Rate: 3.4 m3/s" on separate lines.
                if(fe.getTimestamp() != null)
                    sb.append(fe.getTimestamp().toString(Constants.FORMATTER) + "\n");
                sb.append("Water Level: " + fe.getWaterLevel() + " m\n" );
                sb.append("Rainfall: " + fe.getRainfall() + " mm\n");
                sb.append("Flow Rate: " + fe.getFlowRate() + " m3/s");

                messages.add(sb.toString());
            }

            adapter = new StationUpdateAdapter(this, updateView, messages);
            updateView.setAdapter(adapter);
        }
        else
        {
            Toast.makeText(getApplicationContext(), "Please Select Preferred Stations", Toast.LENGTH_LONG).show();
        }
    }
}
