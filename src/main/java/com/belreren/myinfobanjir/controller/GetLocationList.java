/*
 * Downloads the full station list on a background thread, stores each station in the local
 * database, and then tells the caller through delegate. A non-cancellable progress dialog covers
 * the download. doInBackground returns the raw body, or an empty string on any caught error, and
 * onPostExecute parses it on the UI thread.
 */
package com.belreren.myinfobanjir.controller;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.belreren.myinfobanjir.Constants;
import com.belreren.myinfobanjir.model.LocationEntity;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class GetLocationList extends AsyncTask<String, Void, String> {

    private ProgressDialog dialog;
    private DatabaseController controller;
    /**
     * Must be set before execute. It is called only after every station has been inserted, with
     * "FINISHED".
     */
    public AsyncResponse delegate = null;

    public GetLocationList(Context context) {
        dialog = new ProgressDialog(context);
        controller = new DatabaseController(context);
    }

    @Override
    protected void onPreExecute() {
        dialog.setMessage("Loading Location List...");
        // The dialog cannot be cancelled while loading; it is dismissed when the list is stored or
        // the download fails.
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    protected String doInBackground(String... params) {
        HttpGet httpGet = new HttpGet(Constants.WEBSERVICE_URL + Constants.LOCATION_ENDPOINT);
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
        // This is empty when the request or read failed, and the JSONArray constructor in
        // onPostExecute then rejects it.
        return result;
    }

    @Override
    protected void onPostExecute(String s) {
        try{
            JSONArray jArray = new JSONArray(s);
            for (int count = 0; count < jArray.length(); count++) {
                LocationEntity location = new LocationEntity();
                JSONObject jObj = jArray.getJSONObject(count);
                // Spaces are removed anywhere in the id, so "AB 12" becomes "AB12", matching how
                // ForecastIntentService parses the same list.
                location.setStationId(jObj.getString("StationId").trim().replaceAll(" ", ""));
                location.setStationName(jObj.getString("StationName").trim());
                location.setStateName(jObj.getString("StateName").trim());
                location.setLatitude(jObj.getDouble("Latitude"));
                location.setLongitude(jObj.getDouble("Longitude"));
                location.setMarkerImage(jObj.getString("MarkerImage"));
                location.setLastUpdatedOn(jObj.getString("LastUpdatedOn"));
                location.setWaterlevel(jObj.getDouble("WaterLevel"));
                location.setRainfall(jObj.getDouble("Last1hRF"));
                // Rows are inserted as each one is parsed. A failure partway keeps earlier rows
                // and does not call the delegate.
                controller.insertLocation(location);
            }
            if(dialog.isShowing()) {
                dialog.setCancelable(true);
                dialog.dismiss();
            }
            // If delegate is unset, the exception thrown here is caught below, after all rows are
            // already stored.
            delegate.onProcessFinished("FINISHED");
        }
        catch (Exception ex) {
            // Reached on an empty or malformed body or any exception in the loop. The dialog is
            // dismissed and the delegate is not called.
            dialog.dismiss();
            Log.e("JSON Exception", ex.getMessage());
        }
    }
}
