/*
 * Lists the states that have flood cameras and opens the camera list for the chosen state.
 * onCreate binds the adapter to an empty list and starts GetStateList. That task downloads the
 * states JSON in the background, then on the UI thread adds one entry per state and installs the
 * click handler. A click sends the state's code as StateID to CameraListActivity.
 */
package com.belreren.myinfobanjir;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belreren.myinfobanjir.model.CameraEntity;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CameraStateList extends AppCompatActivity
{
    ListView listView;
    FloodCameraListAdapter arrayAdapter;
    /**
     * Backs the adapter; each CameraEntity here holds a state's code and name rather than a
     * camera.
     */
    ArrayList<CameraEntity> cameras = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera_state_list);

        Toolbar toolbar = (Toolbar) findViewById(R.id.sl_toolbar);
        toolbar.setLogo(R.mipmap.ic_launcher);

        listView = (ListView) findViewById(R.id.list_states);
        cameras = new ArrayList<CameraEntity>();

        arrayAdapter = new FloodCameraListAdapter(this, R.layout.state_camera_list, cameras);
        listView.setAdapter(arrayAdapter);

        // No parameters are passed; the request URL is fixed.
        new GetStateList(this).execute();

    }

    public class GetStateList extends AsyncTask<String, Void, String>
    {
        private ProgressDialog dialog;

        public GetStateList(Context context) {
            dialog = new ProgressDialog(context);
        }

        @Override
        protected void onPreExecute()
        {
            // Not cancellable while loading, so the dialog stays up until onPostExecute dismisses
            // it.
            dialog.setMessage("Loading State List...");
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected String doInBackground(String... params)
        {
            // The base URL ends in a slash, so appending the endpoint gives ".../states".
            HttpGet request = new HttpGet(Constants.WEBSERVICE_URL + Constants.STATES_ENDPOINT);
            request.setHeader("Accept", "application/json");
            request.setHeader("Content-type", "application/json");
            DefaultHttpClient httpClient = new DefaultHttpClient();
            HttpResponse response;

            StringBuilder stringBuilder = new StringBuilder();

            try
            {
                response = httpClient.execute(request);
                HttpEntity entity = response.getEntity();
                InputStream stream = entity.getContent();
                BufferedReader reader = new BufferedReader(new InputStreamReader(stream));

                String inputLine;
                while((inputLine = reader.readLine()) != null)
                {
                    // Lines are concatenated without separators, which keeps the JSON valid.
                    stringBuilder.append(inputLine);
                }
                stream.close();
            }
            catch(Exception e)
            {
                Log.d("Error: ", e.getMessage());
            }

            // After a failure, the text read before the error is returned, usually empty; parsing
            // it then throws JSONException and the list stays empty.
            return stringBuilder.toString();
        }


        @Override
        protected void onPostExecute(String result)
        {

            try
            {
                JSONArray jArray = new JSONArray(result);

                for (int i = 0; i < jArray.length(); i++)
                {
                    CameraEntity obj = new CameraEntity();
                    JSONObject jObj = jArray.getJSONObject(i);
                    // Each element needs Code and Name. A missing key stops the loop, but states
                    // added earlier remain.
                    obj.setCamCode(jObj.getString("Code"));
                    obj.setCamName(jObj.getString("Name"));

                    cameras.add(obj);
                }
            }

            catch(JSONException e)
            {
                Log.e("JSON Exception", e.getMessage());
            }

            AdapterView.OnItemClickListener mListener = new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    Intent intent = new Intent(CameraStateList.this, CameraListActivity.class);
                    // The state code becomes the StateID extra that CameraListActivity appends to
                    // its cameras request.
                    intent.putExtra("StateID", cameras.get(position).getCamCode());

                    startActivity(intent);
                }
            };

            listView.setOnItemClickListener(mListener);

            // The list was changed directly, so the adapter must be told to redraw.
            arrayAdapter.notifyDataSetChanged();

            if(dialog.isShowing())
            {
                dialog.setCancelable(true);
                dialog.dismiss();
            }
        }

    }

}
