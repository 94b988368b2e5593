/*
 * Shows flood alerts kept in a local SQLite table and refreshes them from the web service.
 * onCreateView builds the list and the swipe container, and onStart loads the table into an
 * AlertListAdapter. A swipe-down calls onRefresh, which requests the alert endpoint. A JSON array
 * reply is turned into AlertEntity objects, and these replace the table's rows. loadInformation
 * then re-reads the table. The adapter field is created on the first load and reused later, so
 * each reload only swaps its cursor.
 */
package com.belreren.myinfobanjir;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.belreren.myinfobanjir.controller.DatabaseController;
import com.belreren.myinfobanjir.model.AlertEntity;
import com.belreren.myinfobanjir.services.DroidLogixHttpClient;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONObject;

public class AlertForecastFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener
{

    /**
     * Set in onCreateView; loadInformation checks it, so it does nothing before the view exists.
     */
    private View rootView;
    /**
     * Created on the first load and then kept; later loads hand it a new cursor instead of
     * building another adapter.
     */
    private AlertListAdapter adapter;
    private DatabaseController controller;

    private ListView mAlertListView;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedBundleInstance)
    {
        rootView = inflater.inflate(R.layout.fragment_alert_forecast, container, false);

        mAlertListView = (ListView) rootView.findViewById(R.id.alertList);

        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.alertNotificationContainer);
        // Registers this fragment, so a swipe-down on the container calls onRefresh.
        mSwipeRefreshLayout.setOnRefreshListener(this);

        return rootView;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }



    @Override
    public void onStart()
    {
        super.onStart();
        // The list is re-read from the local table each time the fragment starts, so rows stored
        // in the meantime appear.
        loadInformation();
    }


    public void loadInformation()
    {
        // The Runnable is not posted to a thread or handler; run() is called directly below, so
        // the query runs on the calling thread.
        final Runnable r = new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    if(rootView != null)
                    {
                        controller = new DatabaseController(getContext());
                        try
                        {
                            SQLiteDatabase db = controller.getWritableDatabase();
                            // CursorAdapter needs a column named _id, so STATION_ID is aliased to
                            // it; the other column names are the ones AlertListAdapter reads by
                            // name.
                            Cursor alertCursor = db.rawQuery("SELECT STATION_ID AS _id, STATION_NAME, STATE, RAINFALL_DETAILS, WATER_LEVEL_DETAILS, TIMESTAMP FROM ALERT_TABLE", null);

                            Log.i("AFF Cursor Size1", Integer.toString(alertCursor.getCount()));

                            if (adapter == null)
                            {
                                adapter = new AlertListAdapter(getContext(), alertCursor, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
                            }
                            else
                            {
                                // changeCursor gives the new cursor to the existing adapter and
                                // closes the previous one.
                                adapter.changeCursor(alertCursor);
                            }

                            // The adapter is attached only once, so repeated loads keep the same
                            // ListView adapter.
                            if(mAlertListView.getAdapter() == null)
                            {
                                mAlertListView.setAdapter(adapter);
                            }
                            adapter.notifyDataSetChanged();
                            db.close();
                        }
                        catch (Exception ex)
                        {
                            Log.e("DB ERROR", ex.getMessage());
                        }
                    }
                }
                catch(Exception ex)
                {
                    Toast.makeText(getContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
                }

            }
        };
        r.run();
    }

    @Override
    public void onRefresh()
    {
        try {
            // Which onSuccess overload runs depends on whether the reply body is a JSON object or
            // a JSON array.
            DroidLogixHttpClient.get(Constants.ALERT_UPDATE_ENDPOINT, null, new JsonHttpResponseHandler(){
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    // An object-shaped reply only reaches the base handler; only an array reply
                    // updates the table.
                    super.onSuccess(statusCode, headers, response);

                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                    super.onSuccess(statusCode, headers, response);
                    try
                    {
                        ArrayList<AlertEntity> myAlerts = new ArrayList<>();
                        // Each array element becomes one AlertEntity. A missing key makes
                        // getString throw, and that ends the update before the database is
                        // touched.
                        for(int i=0; i<response.length(); i++)
                        {
                            JSONObject jsonObj = response.getJSONObject(i);
                            AlertEntity alertObj = new AlertEntity();
                            alertObj.setStationId(jsonObj.getString("StationID"));
                            alertObj.setStationName(jsonObj.getString("StationName"));
                            alertObj.setState(jsonObj.getString("State"));
                            alertObj.setRainfall_remarks(jsonObj.getString("RainDetail"));
                            alertObj.setWaterLevel_remarks(jsonObj.getString("WLDetail"));
                            // TimeStamp must match ADW_FORMAT, which has hours and minutes but no
                            // seconds, or parse throws and nothing is stored.
                            alertObj.setTimestamp(DateTime.parse(jsonObj.getString("TimeStamp"), Constants.ADW_FORMAT));
                            myAlerts.add(alertObj);
                        }

                        DatabaseController dbcon = new DatabaseController(getContext());

                        if (dbcon != null)
                        {
                            // Old rows are deleted first, so the table then holds only the latest
                            // download and not old and new alerts together.
                            if(dbcon.getAlertCount() > 0)
                            {
                                dbcon.deleteAllAlerts();
                            }
                            for (AlertEntity obj : myAlerts)
                            {
                                dbcon.insertAlertForecast(obj);
                            }
                        }
                        // Re-queries the table so the list shows the rows just inserted.
                        loadInformation();
                    }
                    catch (Exception ex) {}
                }
            });
            // Clears the refresh spinner once get returns; the callbacks above never touch the
            // spinner.
            mSwipeRefreshLayout.setRefreshing(false);
        }
        catch(Exception e)
        {
            // If the request could not be started, the spinner is still cleared so the gesture
            // does not stay stuck.
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }
}
