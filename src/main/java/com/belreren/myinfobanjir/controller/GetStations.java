/*
 * Fetches the station list from the location web service on a background thread, then, back on the
 * UI thread, parses it into district and station entities. Stations already present in the
 * caller's saved list are marked checked, and stations are nested under districts and districts
 * under states. All lists and the adapter belong to the caller and are filled in place, so the
 * adapter is notified once at the end. The progress dialog is shown before the request and
 * dismissed after the lists are built.
 */
package com.belreren.myinfobanjir.controller;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.belreren.myinfobanjir.Constants;
import com.belreren.myinfobanjir.ExpandableListAdapter;
import com.belreren.myinfobanjir.model.DistrictEntity;
import com.belreren.myinfobanjir.model.StateEntity;
import com.belreren.myinfobanjir.model.StationEntity;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The String arguments are not read; the background step returns the raw response body as a String
 * for onPostExecute.
 */
public class GetStations extends AsyncTask<String, Void, String> {

	private ProgressDialog dialog;
	/**
	 * stations is filled from the response; dbStations holds previously saved stations and is only
	 * read here, to decide which fetched stations start checked.
	 */
	private ArrayList<StationEntity> stations, dbStations;
	private ArrayList<DistrictEntity> districts;
	private ArrayList<StateEntity> states;
	private ExpandableListAdapter listAdapter;

	/**
	 * Keeps references to the caller's lists and adapter, not copies; context is used only to
	 * build the progress dialog.
	 */
	public GetStations(Context context,ArrayList<StateEntity> nStates, ArrayList<DistrictEntity> nDistricts, ArrayList<StationEntity> nStations, ArrayList<StationEntity> nDbStations, ExpandableListAdapter nListAdapter) {
		dialog = new ProgressDialog(context);
		states = nStates;
		districts = nDistricts;
		stations = nStations;
		dbStations = nDbStations;
		listAdapter = nListAdapter;
	}

	@Override
	protected void onPreExecute() {
		dialog.setMessage("Loading Stations...");
		// Not cancelable, so the user cannot dismiss it while the lists are being rebuilt;
		// onPostExecute restores cancelability before dismissing.
		dialog.setCancelable(false);
		dialog.show();
	}

	@Override
	protected String doInBackground(String... args) {
		// Making HTTP request
		HttpGet httpGet = new HttpGet(Constants.WEBSERVICE_URL + Constants.LOCATION_ENDPOINT);

		// Adding request headers
		httpGet.setHeader("Accept", "application/json");
		httpGet.setHeader("Content-type", "application/json");

		DefaultHttpClient httpClient = new DefaultHttpClient();
		// Stays empty when the request or read fails. An empty string makes the JSON parse in
		// onPostExecute throw and be logged, so no rows are added in that run.
		String response = "";

		try
		{
			HttpResponse httpResponse = httpClient.execute(httpGet);

			// Getting the response from web
			HttpEntity httpentity = httpResponse.getEntity();
			InputStream is = httpentity.getContent();

			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			StringBuilder sb = new StringBuilder();
			String line;
			// Lines are joined without separators, since JSON parsing does not need the line
			// breaks.
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}

			// Close stream
			is.close();
			response = sb.toString();
		}
		catch(Exception e)
		{
			// Any network or read error is only logged; the task still returns the current
			// response value.
			Log.e("HTTP", "" + e.getMessage());
		}

		Log.d("Stations", "" + response);

		return response;
	}

	@Override
	protected void onPostExecute(String response) {
		try
		{
			JSONArray jArray = new JSONArray(response);

			Map<String, DistrictEntity> hashedDistrict = new HashMap<String, DistrictEntity>();
			for (int i = 0; i < jArray.length(); i++)
			{
				DistrictEntity district = new DistrictEntity();
				StationEntity station = new StationEntity();
				JSONObject object = jArray.getJSONObject(i);

				// Store district as expandable list group parent
				district.setDistrictID(object.getString("DistrictID"));
				district.setDistrictName(object.getString("DistrictName"));
				district.setStateCode(object.getString("StateCode"));
				district.setIsChecked(false);

				// Districts are deduplicated by ID. Each row carries its district, and on every
				// row after the first the list is rebuilt through a map keyed by DistrictID, so a
				// later row with the same ID replaces the earlier entry. The rebuilt list takes
				// HashMap order, not response order.
				if (districts.size() == 0)
				{
					districts.add(district);
				}
				else
				{
					for (DistrictEntity d: districts)
					{
						hashedDistrict.put(d.getDistrictID(), d);
					}

					hashedDistrict.put(district.getDistrictID(), district);
					districts.clear();
					districts.addAll(hashedDistrict.values());
				}

				// Store station as expandable list group children
				station.setStationName(object.getString("StationName"));
				station.setStateCode(object.getString("StateCode"));
				station.setDistrictId(object.getString("DistrictID"));
				// Spaces are stripped from the ID so that it can be compared with equals against
				// the saved station IDs below.
				station.setStationID(object.getString("StationId").replaceAll(" ", ""));
				station.setIsChecked(false);

				stations.add(station);
			}
		}
		catch (Exception e)
		{
			Log.e("JSON Error Stations: ", "" + e.getMessage());
		}

		Log.d("DB Stations Empty ?", Boolean.toString(dbStations.size() == 0));
		int checkedStatus;
		// With saved stations present, each fetched station with a matching ID is checked. A
		// district is checked only when all its stations are checked and it has at least one: 3 of
		// 3 checked marks it, while 2 of 3 or 0 of 0 does not.
		if (dbStations.size() > 0)
		{
			for (StationEntity dbS: dbStations)
			{
				for (StationEntity s: stations)
				{
					if (s.getStationID().equals(dbS.getStationID()))
					{
						s.setIsChecked(true);
					}
				}
			}

			for (DistrictEntity d: districts)
			{
				checkedStatus = 0;
				ArrayList<StationEntity> districtStation = new ArrayList<StationEntity>();
				for (StationEntity s: stations)
				{
					if (d.getDistrictID().equals(s.getDistrictId()))
					{
						districtStation.add(s);
						if (s.isChecked())
						{
							checkedStatus++;
						}
					}
				}
				// Each district gets a fresh station list, replacing any list set by an earlier
				// run.
				d.setStations(districtStation);

				if (checkedStatus == districtStation.size() && districtStation.size() > 0)
				{
					d.setIsChecked(true);
				}
			}

			// States are grouped by StateCode, and a state with no matching district gets an empty
			// list.
			for (StateEntity s: states)
			{
				ArrayList<DistrictEntity> stateDistrict = new ArrayList<DistrictEntity>();
				for (DistrictEntity d: districts)
				{
					if (d.getStateCode().equals(s.getStateCode()))
					{
						stateDistrict.add(d);
					}
				}
				s.setDistricts(stateDistrict);
			}
		}
		else
		{
			// Same grouping without saved stations: every station and district keeps the false
			// flag set during parsing.
			for (DistrictEntity d: districts)
			{
				ArrayList<StationEntity> districtStation = new ArrayList<StationEntity>();
				for (StationEntity s: stations)
				{
					if (s.getDistrictId().equals(d.getDistrictID()))
					{
						districtStation.add(s);
					}
				}
				d.setStations(districtStation);
			}

			for (StateEntity s: states)
			{
				ArrayList<DistrictEntity> stateDistrict = new ArrayList<DistrictEntity>();
				for (DistrictEntity d: districts)
				{
					if (d.getStateCode().equals(s.getStateCode()))
					{
						stateDistrict.add(d);
					}
				}
				s.setDistricts(stateDistrict);
			}
		}

		// Called after all grouping, so the adapter redraws once with the nested state, district
		// and station lists.
		listAdapter.notifyDataSetChanged();

		if (dialog.isShowing())
		{
			dialog.setCancelable(true);
			dialog.dismiss();
		}
	}
}
