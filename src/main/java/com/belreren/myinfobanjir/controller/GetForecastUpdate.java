/*
 * Downloads the latest readings for one station on a background thread and stores them in the
 * local database, showing a progress dialog while it runs. doInBackground returns the raw response
 * body, or an empty string on any caught error. onPostExecute then runs on the UI thread and
 * parses the body into a ForecastEntity. It labels the entity with the id and state of the
 * LocationEntity given to the constructor, then inserts it.
 */
package com.belreren.myinfobanjir.controller;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.belreren.myinfobanjir.Constants;
import com.belreren.myinfobanjir.model.ForecastEntity;
import com.belreren.myinfobanjir.model.LocationEntity;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;

public class GetForecastUpdate extends AsyncTask<String, Void, String> {

    private DatabaseController controller;
    private LocationEntity location;
    private ProgressDialog dialog;

    public GetForecastUpdate(Context context, LocationEntity station) {
        controller = new DatabaseController(context);
        location = station;
        dialog = new ProgressDialog(context);
    }

    @Override
    public void onPreExecute() {
        dialog.setMessage("Loading...");
        dialog.show();
    }

    @Override
    public String doInBackground(String... args) {
        HttpGet httpGet = new HttpGet(Constants.WEBSERVICE_URL + Constants.FORECAST_UPDATE_ENDPOINT + location.getStationId());
        httpGet.setHeader("Accept", "application/json");
        httpGet.setHeader("Content-type", "application/json");

        DefaultHttpClient httpClient = new DefaultHttpClient();
        String result = "";
        try {
            HttpResponse response = httpClient.execute(httpGet);
            HttpEntity responseEntity = response.getEntity();

            InputStream in = responseEntity.getContent();
            BufferedReader buffer = new BufferedReader(new InputStreamReader(in));
            StringBuilder sb = new StringBuilder();
            String line;
            while((line = buffer.readLine()) != null) {
                sb.append(line);
            }
            in.close();
            result = sb.toString();
        }
        catch (Exception ex) {
            Log.e("HTTP Exception", ex.getMessage());
        }
        // This is empty when the request or read failed, and the JSON parse in onPostExecute then
        // rejects it.
        return result;
    }

    @Override
    public void onPostExecute(String JsonString) {
        ForecastEntity forecast = new ForecastEntity();
        try {
            // An empty or non-object body throws JSONException here, so nothing is inserted and
            // the dialog is dismissed.
            JSONObject jObj = new JSONObject(JsonString);
            // Id and state come from the station passed in, because the response carries only the
            // readings and their time.
            forecast.setStationId(location.getStationId());
            forecast.setState(location.getStateName());
            forecast.setRainfall(jObj.getDouble("Rainfall"));
            forecast.setWaterLevel(jObj.getDouble("Waterlevel"));
            forecast.setFlowRate(jObj.getDouble("Flow"));
            DateTime timestamp = DateTime.parse(jObj.getString("DataReceived_DateTime"), Constants.FORMATTER);
            forecast.setTimestamp(timestamp);
            controller.insertForecast(forecast);
            if(dialog.isShowing()) dialog.dismiss();
        } catch(JSONException jError) {
            dialog.dismiss();
            Log.e("JSON Exception", jError.getMessage());
        }
    }

}
