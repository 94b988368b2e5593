/*
 * Downloads the state list from the web service off the main thread. Back on the main thread, it
 * parses each JSON element's Code and Name into a new StateEntity, appends it to the list the
 * caller passed in and tells the adapter to redraw. The adapter should be built over that same
 * list. States are appended and never cleared, so running the task twice duplicates them. A
 * non-cancelable progress dialog covers the whole run.
 */
package com.belreren.myinfobanjir.controller;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.belreren.myinfobanjir.Constants;
import com.belreren.myinfobanjir.ExpandableListAdapter;
import com.belreren.myinfobanjir.model.StateEntity;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches the state list and fills the caller's states list in place, so results reach the
 * caller only through that shared reference.
 */
public class GetStates extends AsyncTask<String, Void, String> {

	private ProgressDialog dialog;
	private ArrayList<StateEntity> states;
	private ExpandableListAdapter listAdapter;

	public GetStates(Context context, ArrayList<StateEntity> nStates, ExpandableListAdapter nListAdapter) {
		dialog = new ProgressDialog(context);
		states = nStates;
		listAdapter = nListAdapter;
	}

	@Override
	protected void onPreExecute() {
		dialog.setMessage("Loading States...");
		dialog.setCancelable(false);
		dialog.show();
	}

	@Override
	protected String doInBackground(String... args) {
		HttpGet httpGet = new HttpGet(Constants.WEBSERVICE_URL + Constants.STATES_ENDPOINT);
		httpGet.setHeader("Accept", "application/json");
		httpGet.setHeader("Content-type", "application/json");

		DefaultHttpClient httpClient = new DefaultHttpClient();
		// Stays empty on any network failure; onPostExecute then fails to parse it, logs the error
		// and leaves the list unchanged.
		String response = "";

		try
		{
			HttpResponse httpResponse = httpClient.execute(httpGet);
			HttpEntity httpentity = httpResponse.getEntity();
			InputStream is = httpentity.getContent();

			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			StringBuilder sb = new StringBuilder();
			String line;
			// readLine drops line breaks, so lines are joined with nothing between them, which
			// JSON tolerates.
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}
			is.close();
			response = sb.toString();
		}
		catch(Exception e)
		{
			Log.e("HTTP", "" + e.getMessage());
		}

		return response;
	}

	@Override
	protected void onPostExecute(String response) {
		try
		{
			// A malformed element or a missing Code or Name stops the loop at that element, and
			// the states added before it remain.
			JSONArray jArray = new JSONArray(response);
			for (int i = 0; i < jArray.length(); i++)
			{
				JSONObject object = jArray.getJSONObject(i);
				StateEntity state = new StateEntity();
				state.setStateCode(object.getString("Code"));
				state.setStateName(object.getString("Name"));
				// Districts stay empty, so ExpandableListAdapter gives these states no child row
				// until districts are set.
				states.add(state);
			}
		}
		catch (Exception e)
		{
			Log.e("JSON Error States: ", "" + e.getMessage());
		}

		// Runs after failures too, so the list redraws with whatever states were added.
		listAdapter.notifyDataSetChanged();

		if (dialog.isShowing())
		{
			dialog.setCancelable(true);
			dialog.dismiss();
		}
	}
}
