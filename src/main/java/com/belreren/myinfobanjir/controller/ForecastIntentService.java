/*
 * Fetches flood data from the web service in the background, hands it to the app through
 * broadcasts, and then schedules itself to run again. Each incoming intent names a task: a
 * station's latest readings, forecast summaries for a timestamp, or the station list; any other
 * task fetches the current alerts. The handler calls one receive method, which builds the URL and
 * calls a matching fetch method that reads and parses the JSON response. The result lands in an
 * instance field, which the handler then puts on the outgoing intent. After every task, the same
 * work intent is re-armed through AlarmManager to fire five minutes later.
 */
package com.belreren.myinfobanjir.controller;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.SyncHttpClient;
import com.belreren.myinfobanjir.Constants;
import com.belreren.myinfobanjir.model.AlertEntity;
import com.belreren.myinfobanjir.model.ForecastEntity;
import com.belreren.myinfobanjir.model.ForecastInfoEntity;
import com.belreren.myinfobanjir.model.LocationEntity;

import cz.msebera.android.httpclient.Header;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ForecastIntentService extends IntentService {

    private static final String LOGCAT = "ForecastIntentService";
    private static final String REFRESH_CYCLE = "com.belreren.myinfobanjir.REFRESH_ATTEMPT";
    private static final String REFRESH_DELAY = "com.belreren.myinfobanjir.REFRESH_DELAY";
    /**
     * Sent as the REFRESH_CYCLE extra on every rescheduled intent.
     */
    private static final int UPDATE_CYCLE = 1;
    /**
     * The delay is in milliseconds: 300000 ms = 300 s. It is used both as the alarm offset and as
     * the REFRESH_DELAY extra.
     */
    private static final int UPDATE_DELAY = 300000; // 5 Minutes
    /**
     * This is the station row looked up for an update task. receiveUpdateFromServer reads it, so
     * it must be assigned before that fetch runs.
     */
    private LocationEntity location;
    /**
     * Each field holds the result of the last task of its kind. They are not cleared between
     * intents handled by the same instance, so when a fetch throws IOException the field keeps
     * whatever it held before.
     */
    private ForecastEntity forecast;
    private ArrayList<ForecastInfoEntity> infoList;
    private ArrayList<AlertEntity> alertList;
    private ArrayList<LocationEntity> locationList;

    /**
     * The framework creates the service through this no-argument constructor; the empty string
     * becomes the worker thread's name.
     */
    public ForecastIntentService() {
        super("");
    }

    public ForecastIntentService(String name) {
        super(name);
    }

    /**
     * Runs on the IntentService worker thread, one intent at a time, so two tasks never write the
     * result fields at once.
     */
    @Override
    protected void onHandleIntent(Intent workIntent) {
        String task = workIntent.getStringExtra(Constants.SERVICE_INTENT);
        Log.d(LOGCAT, "Service Intent: " + task);
        // The outgoing intent carries the task name back, so receivers can tell which result extra
        // it holds.
        Intent intent = new Intent(Constants.BROADCAST_UPDATE_ACTION);
        intent.putExtra(Constants.SERVICE_INTENT, task);

        if(task.equalsIgnoreCase("update")) {
            receiveStationUpdate(workIntent);
            // When the station fetch yields null, the broadcast is still sent, just without
            // UPDATED_VALUE.
            if (forecast != null) {
                Log.d(LOGCAT, "Updated Values For: " + forecast.getStationId());
                intent.putExtra(Constants.UPDATED_VALUE, forecast);
            }
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
        }
        else if(task.equalsIgnoreCase("info")) {
            receiveForecastInfoUpdate(workIntent);
            Log.d(LOGCAT, "Info Received Size: " + infoList.size());
            intent.putExtra(Constants.UPDATED_INFO, infoList);
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
        }

        else if(task.equalsIgnoreCase("locationsUpdate")) {
            receiveLocationUpdates();
            Log.d(LOGCAT, "Locations received Size: " + locationList.size());
            intent.putExtra(Constants.UPDATED_LOCATIONS, locationList);
            // Unlike the other tasks, this result goes out as a system-wide broadcast. Receivers
            // registered only with LocalBroadcastManager do not get it.
            getApplicationContext().sendBroadcast(intent);
        }

        else {
            // Any task name not matched above, including a misspelled one, fetches alerts.
            receiveAlertUpdates(workIntent);
            Log.d(LOGCAT, "Alert Received Size: " + alertList.size());
            intent.putExtra(Constants.UPDATED_ALERT, alertList);
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
        }

        // These extras are written into the work intent itself, which then becomes the alarm's
        // intent. The next run therefore repeats the same task and station.
        workIntent.putExtra(REFRESH_CYCLE, UPDATE_CYCLE);
        workIntent.putExtra(REFRESH_DELAY, UPDATE_DELAY);
        // For tasks without a station id the extra is null, and string concatenation turns, for
        // example, "info" + null into "infonull". Each such task still gets one stable request
        // code.
        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);

        // PendingIntent matching ignores extras, so each task, and each station's update, has its
        // own request code and keeps its own alarm; FLAG_UPDATE_CURRENT refreshes its extras.
        PendingIntent pi = PendingIntent.getService(getApplicationContext(),
                (task + workIntent.getStringExtra(Constants.UPDATE_STATION_ID)).hashCode(),
                workIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // RTC_WAKEUP counts from wall-clock time and wakes the device. The next run fires
        // UPDATE_DELAY ms after this one finishes, not on a fixed grid.
        am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + UPDATE_DELAY, pi);
    }

    /**
     * The station row is looked up before the fetch because receiveUpdateFromServer logs
     * location's station id.
     */
    private void receiveStationUpdate(Intent workIntent) {
        String stationId = workIntent.getStringExtra(Constants.UPDATE_STATION_ID);
        DatabaseController controller = new DatabaseController(this);
        location = controller.getLocationByStation(stationId);
        String url = Constants.WEBSERVICE_URL + Constants.FORECAST_UPDATE_ENDPOINT + stationId;
        try {
            forecast = receiveUpdateFromServer(url);
            // Station id and state come from the database row, not from the response. The state is
            // copied only when the row has one.
            if(forecast != null && location.getStationId() != null) {
                forecast.setStationId(location.getStationId());
                if(location.getStateName() != null)
                    forecast.setState(location.getStateName());
            }
        } catch (IOException ioe) {
            Log.e(LOGCAT, "IO Exception @ Update Data: " + ioe.getMessage());
        }
    }

    private void receiveLocationUpdates() {
        String url = Constants.WEBSERVICE_URL + Constants.LOCATION_ENDPOINT;
        try {
            locationList = receiveLocationUpdatesFromServer(url);
        } catch (IOException ex) {
            // Only an IOException from closing the stream reaches this catch; connect and parse
            // errors are handled inside the fetch method.
            Log.e(LOGCAT, "IO Exception @ Location Update: " + ex.getMessage());
        }
    }

    private void receiveForecastInfoUpdate(Intent workIntent) {
        // The pattern yields only digits, hyphens and one underscore, so the timestamp can sit in
        // the URL path without escaping. It is formatted in the device's default time zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
        // The extra must be a Joda DateTime; it travels as a Serializable and is cast back here.
        DateTime timestamp = (DateTime)workIntent.getExtras().get(Constants.UPDATE_FORECAST_TIMESTAMP);
        Date newDate = timestamp.toDate();
        String url = Constants.WEBSERVICE_URL + Constants.FORECAST_INFO_ENDPOINT + format.format(newDate);
        try {
            infoList = receiveInfoFromServer(url);
        } catch (IOException ioe) {
            Log.e(LOGCAT, "IO Exception @ Update Info: " + ioe.getMessage());
        }
    }

    private void receiveAlertUpdates(Intent workIntent) {
        try {
            // The path string is joined onto the service's base URL.
            alertList = receiveAlertsFromServer(Constants.ALERT_UPDATE_ENDPOINT);
        } catch (IOException ioe) {
            Log.e(LOGCAT, "IO Exception @ Update Alerts: " + ioe.getMessage());
        }
    }

    /**
     * Reads the whole body as one string with line breaks dropped, parses it as a JSON array, and
     * maps each object to a LocationEntity. Any error inside the try is logged and ends the loop,
     * including a connection failure or a missing key. The returned list then holds the stations
     * parsed before the error, or none.
     */
    private ArrayList<LocationEntity> receiveLocationUpdatesFromServer(String aUrl) throws IOException {
        Log.d("URL ", aUrl);
        InputStream inputStream = null;
        HttpURLConnection urlConnection = null;
        ArrayList<LocationEntity> locations = new ArrayList<>();
        try {
            URL url = new URL(aUrl);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.connect();

            inputStream = urlConnection.getInputStream();
            Log.d("Parsing", "Input Stream");
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuilder buffer = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                buffer.append(line);
            }

            String inputString = buffer.toString();
            Log.d("Buffer", inputString);
            JSONArray jsonArray = new JSONArray(inputString);
            Log.d("JSon Array", Integer.toString(jsonArray.length()));

            for(int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                Log.d("JSON Object", jsonObject.toString());
                LocationEntity location = new LocationEntity();

                // Spaces are stripped anywhere in the id, so " AB 12 " becomes "AB12", the same
                // form GetLocationList stores.
                location.setStationId(jsonObject.getString("StationId").trim().replaceAll(" ", ""));
                location.setStationName(jsonObject.getString("StationName").trim());
                location.setStateName(jsonObject.getString("StateName").trim());
                location.setLatitude(jsonObject.getDouble("Latitude"));
                location.setLongitude(jsonObject.getDouble("Longitude"));
                location.setMarkerImage(jsonObject.getString("MarkerImage"));
                location.setLastUpdatedOn(jsonObject.getString("LastUpdatedOn"));
                location.setWaterlevel(jsonObject.getDouble("WaterLevel"));
                location.setRainfall(jsonObject.getDouble("Last1hRF"));
                locations.add(location);
            }
            reader.close();

        } catch (JSONException jsonError) {
            Log.d("JSON Exception", jsonError.getMessage());
        } catch (Exception error) {
            Log.d("Exception", error.getMessage());
        }
        finally {
            // Closing here also covers the error paths. An IOException from close is the only
            // exception this method lets out.
            if(inputStream != null)
                inputStream.close();
            if(urlConnection != null)
                urlConnection.disconnect();
        }
        return locations;
    }

    /**
     * Returns null when the request or the JSON parse fails before the entity is created. If a
     * later key such as "Flow" is missing, the entity comes back with only the fields set so far.
     */
    private ForecastEntity receiveUpdateFromServer(String aUrl) throws IOException {
        Log.d("URL & Station ", aUrl + " " + location.getStationId());
        InputStream inputStream = null;
        HttpURLConnection urlConnection = null;
        // This local shadows the field of the same name; the caller assigns the returned value to
        // the field.
        ForecastEntity forecast = null;
        try {
            URL url = new URL(aUrl);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.connect();
            inputStream = urlConnection.getInputStream();
            Log.d("Parsing", "Input Stream");
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuilder buffer = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                buffer.append(line);
            }
            String inputString = buffer.toString();
            Log.d("Buffer", inputString);
            JSONObject jsonObject = new JSONObject(inputString);
            forecast = new ForecastEntity();
            String strDate = (String) jsonObject.get("DataReceived_DateTime");
            // A timestamp that does not match Constants.FORMATTER is logged here and leaves the
            // timestamp unset, while the readings are still parsed.
            try {
                DateTime timestamp = DateTime.parse(strDate, Constants.FORMATTER);
                forecast.setTimestamp(timestamp);
            } catch (Exception e) {
                Log.d("Date Exception", e.getMessage());
            }
            forecast.setRainfall(jsonObject.getDouble("Rainfall"));
            forecast.setWaterLevel(jsonObject.getDouble("Waterlevel"));
            forecast.setFlowRate(jsonObject.getDouble("Flow"));
            reader.close();
        } catch (JSONException jsonError) {
            Log.d("JSON Exception", jsonError.getMessage());
        } catch (Exception error) {
            Log.d("Exception", error.getMessage());
        }
        finally {
            if(inputStream != null)
                inputStream.close();
            if(urlConnection != null)
                urlConnection.disconnect();
        }
        return forecast;
    }

    /**
     * Follows the same read-and-parse path as the station list, producing one ForecastInfoEntity
     * per array element. A missing key or an unparseable ForecastDateTime leaves the loop through
     * the outer catch, so later elements are dropped.
     */
    private ArrayList<ForecastInfoEntity> receiveInfoFromServer(String aUrl) throws IOException {
        Log.d("URL ", aUrl);
        InputStream inputStream = null;
        HttpURLConnection urlConnection = null;
        ArrayList<ForecastInfoEntity> forecasts = new ArrayList<>();
        try {
            URL url = new URL(aUrl);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.connect();

            inputStream = urlConnection.getInputStream();
            Log.d("Parsing", "Input Stream");
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuilder buffer = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                buffer.append(line);
            }

            String inputString = buffer.toString();
            Log.d("Buffer", inputString);
            JSONArray jsonArray = new JSONArray(inputString);
            Log.d("JSon Array", Integer.toString(jsonArray.length()));

            for(int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                Log.d("JSON Object", jsonObject.toString());
                ForecastInfoEntity forecast = new ForecastInfoEntity();
                forecast.setForecastId(jsonObject.getString("ForecastID"));
                String timestamp = jsonObject.getString("ForecastDateTime");
                forecast.setTimestamp(DateTime.parse(timestamp, Constants.FORMATTER));
                forecast.setForecastSummary(jsonObject.getString("ForecastSummary"));
                forecasts.add(forecast);
            }

            reader.close();
        } catch (JSONException jsonError) {
            Log.d("JSON Exception", jsonError.getMessage());
        } catch (Exception error) {
            Log.d("Exception", error.getMessage());
        }
        finally {
            if(inputStream != null)
                inputStream.close();
            if(urlConnection != null)
                urlConnection.disconnect();
        }
        return forecasts;
    }

    /**
     * The request runs on this thread, so the response callback has filled the list before this
     * call returns. Only an array response adds alerts; an object response adds nothing.
     */
    private ArrayList<AlertEntity> receiveAlertsFromServer(String aUrl) throws IOException {
        // Declared final so the anonymous handler can add to it.
        final ArrayList<AlertEntity> bufferAlertList = new ArrayList<AlertEntity>();
        new SyncHttpClient().get(Constants.WEBSERVICE_URL + aUrl, null, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);

                try {
                    // A missing key or bad timestamp ends the loop silently, keeping the alerts
                    // already added.
                    for (int count = 0; count < response.length(); count++) {
                        JSONObject alertObj = response.getJSONObject(count);
                        AlertEntity alert = new AlertEntity();
                        alert.setStationId(alertObj.getString("StationID"));
                        alert.setStationName(alertObj.getString("StationName"));
                        alert.setState(alertObj.getString("State"));
                        alert.setRainfall_remarks(alertObj.getString("RainDetail"));
                        alert.setWaterLevel_remarks(alertObj.getString("WLDetail"));
                        // Alert timestamps are parsed with ADW_FORMAT, not the FORMATTER used for
                        // forecast data.
                        alert.setTimestamp(DateTime.parse(alertObj.getString("TimeStamp"), Constants.ADW_FORMAT));
                        bufferAlertList.add(alert);
                    }
                } catch (Exception e) {
                }
            }
        });

        return bufferAlertList;
    }
}
