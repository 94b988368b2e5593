/*
 * Lists stored forecast information through a cursor-backed list and refreshes it from the server
 * on a swipe. loadInformation queries the local table and switches between the list and an empty
 * message. It runs after the activity is created, each time the fragment becomes visible, and
 * after a refresh has stored new data. onRefresh fetches a JSON array, replaces the stored
 * forecasts with it and reloads. The controller, cursor and adapter are shared between loads, and
 * the cursor and controller are closed with the view.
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
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.belreren.myinfobanjir.controller.DatabaseController;
import com.belreren.myinfobanjir.model.ForecastInfoEntity;
import com.belreren.myinfobanjir.services.DroidLogixHttpClient;

import cz.msebera.android.httpclient.Header;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONObject;

public class ForecastInformationFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener
{
    private View rootView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ListView mForecastListview;
    private TextView mForecastEmptyView;
    private DatabaseController controller;
    /**
     * The cursor currently behind the adapter; each reload swaps in a new one.
     */
    private Cursor cursor;
    /**
     * Created on the first load and reused afterward, so the list keeps a single adapter.
     */
    private ForecastInfoAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedBundleInstance)
    {
        rootView = inflater.inflate(R.layout.fragment_forecast_info, container, false);
        mSwipeRefreshLayout = (SwipeRefreshLayout)rootView.findViewById
                (R.id.forecasttNotificationContainer);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mForecastListview = (ListView)rootView.findViewById(R.id.forecastlistview);
        mForecastEmptyView  = (TextView)rootView.findViewById(R.id.emptyListElem);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        loadInformation();
    }

    @Override
    public void onStart() { super.onStart(); }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
        // Visibility hints can come before the view exists; loadInformation then does nothing
        // because rootView is null.
        if (isVisibleToUser) { loadInformation();   }
    }

    @Override
    public void onDestroyView()
    {
        if (cursor!=null) cursor.close();
        if (controller!=null) controller.close();
        super.onDestroyView();
    }

    private void loadInformation ()
    {
        // Runs synchronously on the calling thread, and any failure is shown as a long toast with
        // the exception's message.
        Runnable loadInformation = new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    if (rootView != null)
                    {
                        // One controller serves every load, and its database stays open for the
                        // cursor, which reads rows as the list scrolls; both close with the view.
                        if (controller == null) controller = new DatabaseController(getContext());
                        SQLiteDatabase db = controller.getWritableDatabase();
                        // The forecast ID is aliased to _id because CursorAdapter requires an _id
                        // column; the adapter also reads these column names.
                        cursor = db.rawQuery("SELECT FORECAST_ID AS _id, FORECAST_SUMMARY, " +
                                "TIMESTAMP FROM INFORMATION_TABLE", null);
                        Log.i("FIF Cursor Size1", Integer.toString(cursor.getCount()));
                        if (adapter == null)
                        {
                            adapter = new ForecastInfoAdapter
                                    (getContext(), cursor, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
                        }
                        else
                        {
                            // changeCursor closes the previous cursor, so only the latest one
                            // stays open.
                            adapter.changeCursor(cursor);
                        }

                        if (cursor.getCount() > 0)
                        {
                            // The adapter is attached the first time rows exist; the list is shown
                            // whenever they do.
                            if (mForecastListview.getAdapter() == null)
                            {
                                mForecastListview.setAdapter(adapter);
                            }
                            mForecastListview.setVisibility(View.VISIBLE);
                            mForecastEmptyView.setVisibility(View.GONE);
                        }
                        else
                        {
                            mForecastListview.setVisibility(View.GONE);
                            mForecastEmptyView.setVisibility(View.VISIBLE);
                        }
                        adapter.notifyDataSetChanged();
                    }
                }
                catch (Exception ex)
                {
                    Toast.makeText(getContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        };
        loadInformation.run();
    }

    @Override
    public void onRefresh()
    {
        try
        {
            // The current time, formatted as year-month-day_hour-minute-second, is appended to the
            // endpoint path.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
            DroidLogixHttpClient.get(Constants.FORECAST_INFO_ENDPOINT + simpleDateFormat.format(new Date()), null, new JsonHttpResponseHandler()
            {
                @Override
                public void onSuccess(int statuscode, Header[] headers, JSONObject result)
                {
                    // An object response is accepted but not stored; only an array updates the
                    // forecasts.
                    super.onSuccess(statuscode, headers, result);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONArray result)
                {
                    super.onSuccess(statusCode, headers, result);
                    try
                    {
                        ArrayList<ForecastInfoEntity> forecastList = new ArrayList<>();
                        // Every element must have ForecastID, ForecastSummary and a
                        // ForecastDateTime that parses with Constants.FORMATTER. One bad element
                        // throws before anything is written, so the stored forecasts stay as they
                        // were.
                        for(int i=0; i < result.length(); i++)
                        {
                            JSONObject jsonObject = result.getJSONObject(i);
                            ForecastInfoEntity forecast= new ForecastInfoEntity();
                            forecast.setForecastId(jsonObject.getString("ForecastID"));
                            forecast.setForecastSummary(jsonObject.getString("ForecastSummary"));
                            forecast.setTimestamp(DateTime.parse(jsonObject.getString("ForecastDateTime"), Constants.FORMATTER));
                            forecastList.add(forecast);
                        }
                        // Replace the stored forecasts with the fresh set
                        DatabaseController dbController =new DatabaseController(getContext());
                        if (dbController != null)
                        {
                            if (dbController.getForecastInfoCount() > 0)
                            {
                                // Rows are deleted only when some exist, and then every parsed
                                // forecast is inserted, so an empty array leaves the table empty.
                                dbController.deleteAllForecastInfo();
                            }
                            for(ForecastInfoEntity f : forecastList)
                            {
                                dbController.insertForecastInfo(f);
                            }
                        }
                        // Reloading runs the query again and swaps the new cursor into the
                        // adapter.
                        loadInformation();
                    }
                    catch(Exception ex)
                    {
                        Log.e("test", ex.getMessage());
                    }
                }
            });
            // The request is asynchronous, so the spinner is stopped as soon as the request is
            // sent, before any response arrives.
            mSwipeRefreshLayout.setRefreshing(false);
        }
        catch(Exception ex)
        {
            // If sending the request throws, the spinner is still stopped.
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }
}
