/*
 * Lists the flood cameras of one state and opens the chosen camera's image. onCreate reads the
 * state code from the intent and binds an adapter to an empty list. It then starts GetCameraList,
 * which downloads the camera JSON in the background. On the UI thread, GetCameraList fills the
 * shared cameras list, refreshes the adapter and installs the click handler. A click passes that
 * camera's URL to ImageViewActivity.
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
import org.json.JSONObject;

public class CameraListActivity extends AppCompatActivity
{
    ListView listView;
    FloodCameraListAdapter arrayAdapter;
    String stateId;
    /**
     * The same list backs the adapter: items are added here in onPostExecute, and click positions
     * index into it.
     */
    ArrayList<CameraEntity> cameras = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_list);

        Toolbar toolbar = (Toolbar) findViewById(R.id.cl_toolbar);
        toolbar.setLogo(R.mipmap.ic_launcher);

        // The state code sent by CameraStateList; it becomes the last path segment of the request.
        stateId = getIntent().getStringExtra("StateID");

        listView = (ListView) findViewById(R.id.list_camera);
        cameras = new ArrayList<CameraEntity>();

        arrayAdapter = new FloodCameraListAdapter(this, R.layout.state_camera_list, cameras);
        listView.setAdapter(arrayAdapter);

        new GetCameraList(this).execute(stateId);
    }

    public class GetCameraList extends AsyncTask<String, Void, String>
    {
        /**
         * Shown in onPreExecute and dismissed in onPostExecute, so it covers the whole download.
         */
        private ProgressDialog dialog;

        public GetCameraList(Context context) {
            dialog = new ProgressDialog(context);
        }


        @Override
        protected void onPreExecute()
        {
            dialog.setMessage("Loading Camera List...");
            // The dialog cannot be cancelled during loading, so the user waits until the list is
            // filled.
            dialog.setCancelable(false);
            dialog.show();
        }


        @Override
        protected String doInBackground(String... params)
        {
            // For state id "X" this gives the base URL followed by "cameras/X". trim only strips
            // whitespace at the two ends of the whole string.
            String param = (Constants.WEBSERVICE_URL + Constants.CAMERAS_ENDPOINT + "/" + params[0]).trim();
            HttpGet request = new HttpGet(param);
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
                // Lines are joined without separators; this is fine for JSON, which needs no
                // newlines between tokens.
                while((inputLine = reader.readLine()) != null)
                {
                    stringBuilder.append(inputLine);
                }
                stream.close();
            }
            catch(Exception e)
            {
                Log.d("Error: ", e.getMessage());
            }

            // After a failure, the text read so far is returned, which is empty if nothing was
            // read; onPostExecute then fails to parse it and adds no items.
            return stringBuilder.toString();
        }


        @Override
        protected void onPostExecute(String result)
        {
            try
            {
                // onPostExecute runs on the UI thread, so the list and views can be changed here.
                JSONArray jArray = new JSONArray(result);

                for (int i = 0; i < jArray.length(); i++)
                {
                    CameraEntity obj = new CameraEntity();
                    JSONObject jObj = jArray.getJSONObject(i);
                    // Each element needs Id, CameraURL and Name. A missing key stops the loop, but
                    // items added before it stay in the list.
                    obj.setCamId(jObj.getString("Id"));
                    obj.setCamURL(jObj.getString("CameraURL"));
                    obj.setCamName(jObj.getString("Name"));

                    cameras.add(obj);
                }
            }

            catch(Exception ex)
            {
                Log.e("JSON Error: ", "" + ex.getMessage());
            }

            AdapterView.OnItemClickListener mListener = new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    Intent intent = new Intent(CameraListActivity.this, ImageViewActivity.class);
                    // position indexes cameras directly because the adapter shows that same list
                    // in the same order.
                    intent.putExtra("CamURL", cameras.get(position).getCamURL());

                    startActivity(intent);
                }
            };

            listView.setOnItemClickListener(mListener);

            // Needed because items were added to the backing list directly and not through the
            // adapter.
            arrayAdapter.notifyDataSetChanged();

            // The dialog is made cancellable again before it is dismissed.
            if(dialog.isShowing())
            {
                dialog.setCancelable(true);
                dialog.dismiss();
            }
        }
    }
}
