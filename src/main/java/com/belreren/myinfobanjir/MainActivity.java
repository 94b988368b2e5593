/*
 * Hosts the main screen: a navigation drawer that opens other activities, and a container filled
 * with a TabFragment. On creation it asks for any denied permissions and registers four broadcast
 * receivers on one action. It then starts ForecastIntentService for info, alert and location
 * updates, and runs GetLocationList, whose completion callback starts one forecast update per
 * stored location. The receivers write incoming forecasts, forecast info, alerts and locations
 * through a shared DatabaseController. The forecast receiver rebuilds the tabs once the forecast
 * count matches the location count. Static fields hold the activity, its context and the
 * controller so the static nested receivers can reach them.
 */
package com.belreren.myinfobanjir;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;

import com.belreren.myinfobanjir.controller.AsyncResponse;
import com.belreren.myinfobanjir.controller.DatabaseController;
import com.belreren.myinfobanjir.controller.ForecastIntentService;
import com.belreren.myinfobanjir.controller.GetLocationList;
import com.belreren.myinfobanjir.model.AlertEntity;
import com.belreren.myinfobanjir.model.ForecastEntity;
import com.belreren.myinfobanjir.model.ForecastInfoEntity;
import com.belreren.myinfobanjir.model.LocationEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

/**
 * Implements AsyncResponse so that GetLocationList can report back through onProcessFinished.
 */
public class MainActivity extends AppCompatActivity implements AsyncResponse {

    private boolean dataLoaded = false;
    /**
     * Set in onCreate and read by the receivers through getActivityInstance, to reach the UI
     * thread and call updateUI; it holds the most recently created activity.
     */
    private static MainActivity instance;
    //Drawer Components
    private DrawerLayout drawerLayout;
    private NavigationView mNavigationView;
    private FragmentManager mFragmentManager;
    private FragmentTransaction mFragmentTransaction;
    private ActionBarDrawerToggle drawerToggle;

    /**
     * Copied from the controller's loaded status as the last step of onCreate.
     */
    public int dataStatus = 0;

    private LocationUpdateReceiver locationUpdateReceiver;
    private IntentFilter filter;
    private HandlerThread handlerThread;

    //Database components
    private static Context context;
    /**
     * Static so the nested receiver classes can use it. Each place that creates it checks for null
     * first, so one instance is reused across later activity instances.
     */
    private static DatabaseController controller;
    private SQLiteDatabase database;

    private ForecastUpdateReceiver updateReceiver;
    private ForecastInfoReceiver infoReceiver;

    private AlertUpdateReceiver alertReceiver;

    private int TAG_CODE_PERMISSION_REQUEST;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Orientation ignores the sensor, so turning the device does not change the layout.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);

        // Both statics must be set before registerForecastReceivers runs, because
        // ForecastUpdateReceiver's field initializer builds its ProgressDialog from
        // getAppContext().
        context = this;
        instance = this;

        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        mNavigationView = (NavigationView) findViewById(R.id.shiftstuff);

        // A null tint list keeps the menu icons in their own colors instead of a uniform tint.
        mNavigationView.setItemIconTintList(null);
        mNavigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem)
            {
                // The drawer closes on every selection; an item id that none of the checks below
                // match starts nothing.
                drawerLayout.closeDrawers();

                if (menuItem.getItemId() == R.id.station_updates)
                {
                    Intent intent = new Intent(getApplicationContext(), StationUpdateActivity.class);
                    startActivity(intent);
                }

                if (menuItem.getItemId() == R.id.flood_camera)
                {
                    Intent intent = new Intent(getApplicationContext(), CameraStateList.class);
                    startActivity(intent);
                }

                if (menuItem.getItemId() == R.id.station_pref)
                {
                    Intent intent = new Intent(getApplicationContext(), LocationSelection.class);
                    startActivity(intent);
                }

                if(menuItem.getItemId() == R.id.tips)
                {
                    Intent intent = new Intent(getApplicationContext(), FloodSafetyTips.class);
                    startActivity(intent);
                }

                // Returning false leaves the tapped item unmarked as selected.
                return false;
            }

        });


        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setLogo(R.mipmap.ic_launcher);

        // Ties the drawer to the toolbar's navigation button; onPostCreate calls syncState so the
        // icon matches the drawer's state.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
        drawerLayout.setDrawerListener(drawerToggle);


        String[] requiredPermission = {
                "com.belreren.myinfobanjir.permission.MAPS_RECEIVE",
                "android.permission.INTERACT_ACROSS_USERS_FULL",
                "android.permission.ACCESS_FINE_LOCATION",
                "android.permission.ACCESS_COARSE_LOCATION",
                "android.permission.CONTROL_LOCATION_UPDATES"};

        // requestPermissions is asynchronous, so onCreate carries on without waiting for the
        // user's answer.
        givePermissions(requiredPermission, TAG_CODE_PERMISSION_REQUEST);

        // Shows the tabs before any data arrives; ForecastUpdateReceiver calls updateUI again when
        // the forecasts are complete.
        updateUI();

        // Receivers are registered before the services start, because a local broadcast sent
        // before registration is simply not delivered.
        registerForecastReceivers();
        // startServices calls getMaxTimestamp, which creates the controller if it is still null,
        // so it exists before the check below.
        startServices();
        storeInitialData();

        if (controller == null) {
            controller = new DatabaseController(this);
        }
        setupDatabaseIfRequired();

        dataStatus = controller.getDataLoadedStatus();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    //Permission Grant
    private void givePermissions(String[] permissions, int requestCode)
    {
        // Collects only the permissions currently denied, so granted ones are not asked for again.
        List<String> bufferPermission = new ArrayList<>();
        for(int i = 0;i < permissions.length; i++)
        {
            if(ContextCompat.checkSelfPermission(this, permissions[i]) == PackageManager.PERMISSION_DENIED)
                bufferPermission.add(permissions[i]);
        }

        // toArray with an empty array returns a new array sized to the list.
        String[] deniedPermissions = bufferPermission.toArray(new String[0]);
        if(deniedPermissions.length > 0)
            ActivityCompat.requestPermissions(this, deniedPermissions, requestCode);
    }

    /**
     * Each call replaces the container's fragment with a fresh TabFragment, discarding the old
     * one. commit only schedules the transaction. It must be called on the UI thread, as both
     * callers here do.
     */
    public void updateUI() {
        mFragmentManager = getSupportFragmentManager();
        mFragmentTransaction = mFragmentManager.beginTransaction();
        mFragmentTransaction.replace(R.id.containerView, new TabFragment()).commit();
    }

    /**
     * Returns null until the first onCreate has run.
     */
    public static Context getAppContext() {
        return context;
    }
    public static MainActivity getActivityInstance() {
        return instance;
    }

    /**
     * All four receivers share one filter for BROADCAST_UPDATE_ACTION. The three local receivers
     * therefore each see every local broadcast and tell them apart by the SERVICE_INTENT extra.
     */
    private void registerForecastReceivers()
    {
        locationUpdateReceiver = new LocationUpdateReceiver();
        updateReceiver = new ForecastUpdateReceiver();
        // The owner lets ForecastUpdateReceiver check that the activity is not finishing before it
        // shows the dialog.
        updateReceiver.dialog.setOwnerActivity(this);
        infoReceiver = new ForecastInfoReceiver();
        alertReceiver = new AlertUpdateReceiver();

        filter = new IntentFilter(Constants.BROADCAST_UPDATE_ACTION);

        // The location receiver's onReceive runs on this background thread instead of the main
        // thread, which is why it posts map plotting back with runOnUiThread.
        handlerThread = new HandlerThread("ht", Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread.start();
        Looper looper = handlerThread.getLooper();
        Handler handler = new Handler(looper);

        // Only senders holding this app's signature permission reach it; other apps are refused.
        registerReceiver(locationUpdateReceiver, filter, "com.belreren.myinfobanjir.permission.BROADCAST", handler);
        // Receivers registered through LocalBroadcastManager run on the main thread.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(updateReceiver, filter);
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(infoReceiver, filter);
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(alertReceiver, filter);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        drawerToggle.syncState();
    }

    @Override
    public void onStop() {
        super.onStop();
        dataLoaded = true;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Each receiver is unregistered through the same mechanism that registered it. The handler
        // thread is quit only after its receiver is unregistered, so no more broadcasts are
        // dispatched to it.
        unregisterReceiver(locationUpdateReceiver);
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(updateReceiver);
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(infoReceiver);
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(alertReceiver);
        handlerThread.quit();
        // The cache directory is emptied every time the activity is destroyed, and the number of
        // deleted files is logged.
        File cache = getCacheDir();
        int deleteCount = clearCache(cache);

        Log.i("Cache Files Deleted", "File Count: " + deleteCount);
    }

    /**
     * Walks the directory recursively, deleting files but leaving subdirectories in place, and
     * returns how many files were deleted. For example, a.tmp plus a folder d holding b.tmp and
     * c.tmp gives 3, and d remains. An exception at any level is caught there, so that level
     * returns its count so far.
     */
    private int clearCache(File directory){
        int fileCounter = 0;
        try{
            if(directory != null && directory.isDirectory()){
                for(File item: directory.listFiles())
                {
                    if(item.isDirectory())
                    {
                        fileCounter += clearCache(item);
                    }
                    else
                    {
                        if(item.delete())
                            fileCounter += 1;
                    }
                }
            }
        }
        catch(Exception exc){
            Log.e("Failed to clean cache", "Error: %s"+ exc.getMessage());
        }

        return fileCounter;
    }

    private void setupDatabaseIfRequired()
    {
        database = controller.getWritableDatabase();
        if(database == null)
        {
            controller.onCreate(database);
        }
    }

    /**
     * Sends three separate requests to the same service, distinguished by the SERVICE_INTENT
     * value. Only the info request carries a timestamp, the newest stored forecast-info time.
     */
    private void startServices()
    {
        Intent infoIntent = new Intent(this, ForecastIntentService.class);
        infoIntent.putExtra(Constants.SERVICE_INTENT, "info");
        infoIntent.putExtra(Constants.UPDATE_FORECAST_TIMESTAMP, getMaxTimestamp());
        startService(infoIntent);

        Intent intent = new Intent(this, ForecastIntentService.class);
        intent.putExtra(Constants.SERVICE_INTENT,"alert");
        startService(intent);

        intent = new Intent(this, ForecastIntentService.class);
        intent.putExtra(Constants.SERVICE_INTENT,"locationsUpdate");
        startService(intent);
    }

    /**
     * The delegate is set before execute so that completion reaches this activity's
     * onProcessFinished.
     */
    private void storeInitialData()
    {
        if(controller == null)
        {
            controller = new DatabaseController(this);
        }
        GetLocationList locationList = new GetLocationList(this);
        locationList.delegate = this;
        locationList.execute();
    }

    @Override
    public void onProcessFinished(String output) {
        try
        {
            if(output.equalsIgnoreCase("finished"))
            {
                if(controller == null)
                {
                    controller = new DatabaseController(this);
                }
                for (LocationEntity location : controller.getAllLocations())
                {
                    Intent intent = new Intent(this, ForecastIntentService.class);
                    intent.putExtra(Constants.SERVICE_INTENT, "update");
                    intent.putExtra(Constants.UPDATE_STATION_ID, location.getStationId());
                    startService(intent);
                }
            }
        }
        catch(Exception ex)
        {
            Log.e("Fatal Exception", "Couldn't update values: " + ex.getMessage());
        }


    }

    /**
     * Returns the newest stored forecast-info timestamp, or the current time when that timestamp
     * is null.
     */
    private DateTime getMaxTimestamp()
    {
        if(controller == null)
            controller = new DatabaseController(this);

        ForecastInfoEntity result = controller.getForecastInfoByMaxTimestamp();
        DateTime maxDateTime = result.getTimestamp();

        if (maxDateTime == null)
            maxDateTime = DateTime.now();

        return maxDateTime;
    }

    /**
     * Runs on the background handler thread. It stores the locations carried by the broadcast,
     * then plots markers on the UI thread.
     */
    public static class LocationUpdateReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent.getAction().equals(Constants.BROADCAST_UPDATE_ACTION))
            {
                ArrayList<LocationEntity> locations = (ArrayList<LocationEntity>) intent.getSerializableExtra(Constants.UPDATED_LOCATIONS);
                // This runs on its own thread, so it has its own controller: a handle that another
                // thread's controller closes would fail here.
                new DatabaseController(context).insertLocations(locations);

                // Map markers are view work and must run on the UI thread. Any exception from
                // plotting is logged rather than thrown.
                MainActivity.getActivityInstance().runOnUiThread(new Runnable() {
                                     public void run() {
                                         try {
                                             FloodMapFragment.getInstance().plotMarkersOnMap();
                                         }
                                         catch (Exception ex)
                                         {
                                             Log.e("Exception", ex.getMessage());
                                         }
                                     }
                });
            }
        }
    };

    /**
     * Acts only on "info" broadcasts, and only once the controller exists. It inserts every
     * forecast-info entity in the list.
     */
    public static class ForecastInfoReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getStringExtra(Constants.SERVICE_INTENT).equalsIgnoreCase("info") && controller != null) {

                ArrayList<ForecastInfoEntity> information = (ArrayList<ForecastInfoEntity>) intent.getSerializableExtra(Constants.UPDATED_INFO);
                Log.i("FIR Received Size", Integer.toString(information.size()));
                for (ForecastInfoEntity fie : information) {
                    Log.i("FIR Received: Info ID", fie.getForecastId());
                    controller.insertForecastInfo(fie);
                }
            }
        }
    }

    /**
     * On every local broadcast it may show a progress dialog while no forecasts are stored.
     * "update" broadcasts that carry a value insert one forecast. Once the forecast count equals
     * the location count, it sets the loaded status to 1, and if the dialog is showing it rebuilds
     * the tabs and dismisses the dialog. With 5 locations, the dialog appears at count 0 and
     * closes after the fifth insert.
     */
    public static class ForecastUpdateReceiver extends BroadcastReceiver {

        /**
         * Runs when registerForecastReceivers constructs the receiver, so getAppContext must
         * already be set.
         */
        ProgressDialog dialog = new ProgressDialog(MainActivity.getAppContext());

        @Override
        public void onReceive(Context context, Intent intent) {

            dialog.setMessage("Downloading Latest Data, Please Wait...");
            dialog.setCancelable(true);

            // Shows only while the owning activity is alive, since showing a dialog for a
            // finishing activity fails.
            if(controller.getForecastCount() == 0 && dialog != null && dialog.getOwnerActivity() != null && !dialog.getOwnerActivity().isFinishing())
                dialog.show();

            if (intent.getStringExtra(Constants.SERVICE_INTENT).equalsIgnoreCase("update") && intent.hasExtra(Constants.UPDATED_VALUE)) {
                ForecastEntity fe = (ForecastEntity) intent.getSerializableExtra(Constants.UPDATED_VALUE);
                Log.i("FUR Received: Station", fe.getStationId());

                controller.insertForecast(fe);
            }

            // This check runs for every broadcast this receiver gets, including alert and info
            // ones, because all share the filter.
            if(controller.getForecastCount() == controller.getLocationCount()){
                dialog.setCancelable(true);
                controller.setLoadedStatus(1);

                if(dialog.isShowing()){
                   MainActivity.getActivityInstance().updateUI();
                    dialog.dismiss();
                }
            }
        }
    }

    /**
     * Replaces the stored alerts wholesale: any existing alerts are deleted, then each received
     * alert is inserted. An empty list leaves no alerts stored.
     */
    public static class AlertUpdateReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getStringExtra(Constants.SERVICE_INTENT).equalsIgnoreCase("alert") && controller != null)
            {
                ArrayList<AlertEntity> alertUpdate;
               if(controller.getAlertCount() > 0)
                    controller.deleteAllAlerts();

                alertUpdate = (ArrayList<AlertEntity>) intent.getSerializableExtra(Constants.UPDATED_ALERT);
                Log.i("AUR Received Alert Size", Integer.toString(alertUpdate.size()));
                for (AlertEntity alertEntity: alertUpdate)
                {
                    Log.i("AUR Received: Station", alertEntity.getStationId());
                    controller.insertAlertForecast(alertEntity);
                }
            }
        }
    }
}
