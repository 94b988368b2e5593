/*
 * Shows the latest reading for each stored station as a list. When the view is created, it reads
 * all stations from the database controller, fetches one forecast per station, formats each
 * forecast as a multi-line message and passes the messages to a list adapter. If no stations are
 * stored, it shows a toast asking for a selection and sets no adapter on the list.
 */
package com.belreren.myinfobanjir;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.belreren.myinfobanjir.controller.DatabaseController;
import com.belreren.myinfobanjir.model.ForecastEntity;
import com.belreren.myinfobanjir.model.StationEntity;

import java.util.ArrayList;

public class StationUpdateFragment extends Fragment {

    /**
     * These three lists are filled in the same order, so index i in each refers to the same
     * station.
     */
    private ArrayList<StationEntity> stations;
    private ArrayList<ForecastEntity> forecasts;
    private ArrayList<String> messages;

    private DatabaseController controller;
    private ListView updateView;
    private StationUpdateAdapter adapter;

    public StationUpdateFragment () {
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LinearLayout rootView = (LinearLayout) inflater.inflate(
                R.layout.activity_station_updates, container, false);
        updateView = (ListView) rootView.findViewById(R.id.updates);
        // A new controller is created each time the view is built, with the host activity as its
        // context.
        controller = new DatabaseController(getActivity());

        if(controller.getStationsCount() > 0) {
            stations = controller.getAllStations();
            forecasts = new ArrayList<>();
            for (StationEntity station : stations) {
                // One forecast is fetched per station, so forecasts keeps the station order: two
                // stations give forecasts at index 0 and 1.
                forecasts.add(controller.getForecastByStation(station.getStationID()));
            }

            messages = new ArrayList<>();
            for (ForecastEntity forecast : forecasts) {
                // Five lines per entry, e.g. "Name, State", timestamp, "Water Level: 2.5 m",
                // "Rainfall: 10.0 mm", "Flow Rate: 3.2 m3/s"; a station with no reading has no timestamp.
                StringBuilder builder = new StringBuilder();
                // The station name comes from a separate location lookup keyed by the forecast's
                // station ID, not from the stations list.
                builder.append(controller.getLocationByStation(forecast.getStationId())
                        .getStationName()).append(", ");
                builder.append(forecast.getState()).append("\n");
                if (forecast.getTimestamp() != null)
                    builder.append(forecast.getTimestamp().toString(Constants.FORMATTER)).append("\n");
                builder.append("Water Level: ").append(forecast.getWaterLevel()).append(" m\n");
                builder.append("Rainfall: ").append(forecast.getRainfall()).append(" mm\n");
                builder.append("Flow Rate: ").append(forecast.getFlowRate()).append(" m3/s");
                messages.add(builder.toString());
            }

            // The adapter gets the list view as well as the messages, one row per message.
            adapter = new StationUpdateAdapter(getActivity(), updateView, messages);
            updateView.setAdapter(adapter);
        }
        else{
            Toast.makeText(
                    getActivity().getApplicationContext(),
                    "Please Select Preferred Stations",
                    Toast.LENGTH_LONG
            ).show();
        }
        return rootView;
    }
}
