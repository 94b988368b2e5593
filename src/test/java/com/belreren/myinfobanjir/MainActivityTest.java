/*
 * Checks MainActivity's frame and startup work: the drawer menu and tabs, the tips screen, what
 * the first download stores, one alarm per handled task, a station with no reading, the loading
 * dialog after a failed download, and cleanup on destroy. Tests that need stored data use
 * Host.start, which also runs the services the app starts until none are left. The others use
 * launch, which only creates the activity.
 */
package com.belreren.myinfobanjir;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Menu;

import com.belreren.myinfobanjir.controller.DatabaseController;
import com.belreren.myinfobanjir.controller.ForecastIntentService;
import com.belreren.myinfobanjir.model.AlertEntity;
import com.belreren.myinfobanjir.model.ForecastEntity;

import java.io.File;
import java.util.ArrayList;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsWithDrawerMenuAndFourTabs() {
        MainActivity activity = Host.launch();

        // The drawer's menu must hold these four titled items.
        Menu menu = ((NavigationView) activity.findViewById(R.id.shiftstuff)).getMenu();
        assertEquals("Station Updates", menu.findItem(R.id.station_updates).getTitle().toString());
        assertEquals("Flood Camera", menu.findItem(R.id.flood_camera).getTitle().toString());
        assertEquals("Station Preferences", menu.findItem(R.id.station_pref).getTitle().toString());
        assertEquals("Flood Safety Tips", menu.findItem(R.id.tips).getTitle().toString());

        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tabs);
        // Four tabs, with only the first and last titles checked, and the map page must already
        // exist right after launch.
        assertEquals(4, tabs.getTabCount());
        assertEquals("Map", tabs.getTabAt(0).getText().toString());
        assertEquals("My Stations", tabs.getTabAt(3).getText().toString());
        assertNotNull(Host.tab(activity, FloodMapFragment.class));
    }

    @Test
    public void drawerTipsItemOpensFloodSafetyTips() {
        MainActivity activity = Host.launch();
        ((NavigationView) activity.findViewById(R.id.shiftstuff)).getMenu().performIdentifierAction(R.id.tips, 0);

        // The tips item starts FloodSafetyTips with an intent, which is then built on its own so
        // its text can be read.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(FloodSafetyTips.class.getName(), intent.getComponent().getClassName());
        FloodSafetyTips tips = Robolectric.buildActivity(FloodSafetyTips.class, intent).setup().get();
        assertTrue(Views.texts(tips.getWindow().getDecorView()).contains("Never walk, swim or drive through flood water"));
    }

    @Test
    public void firstStartStoresLocationsForecastsSummariesAndAlerts() {
        Host.start();

        DatabaseController db = new DatabaseController(MainActivity.getAppContext());
        // The served data gives six locations and six forecasts, and sets the data-loaded status
        // to 1.
        assertEquals(6, db.getLocationCount());
        assertEquals(6, db.getForecastCount());
        ForecastEntity reading = db.getForecastByStation("3830401");
        assertEquals("Pahang", reading.getState());
        assertEquals(310.5, reading.getFlowRate(), 0);
        assertEquals(1, db.getDataLoadedStatus());
        // Two summaries and four alerts are stored as well.
        assertEquals(2, db.getForecastInfoCount());
        assertEquals(4, db.getAlertCount());
    }

    @Test
    public void everyHandledTaskKeepsItsOwnAlarm() {
        // The count is the sum of all tasks, so each task must keep a separate alarm rather than
        // share one.
        MainActivity activity = Host.start();
        // info, alert, locationsUpdate and one update per station
        assertEquals(3 + 6, shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());
    }

    @Test
    public void stationWithoutReadingLeavesTheRestRunning() {
        MainActivity activity = Host.start();
        // An update for a station id that has no reading in the served data.
        Intent update = new Intent(activity, ForecastIntentService.class)
                .putExtra("intent", "update").putExtra("Station_ID", "0000000");
        Robolectric.buildIntentService(ForecastIntentService.class, update).create().handleIntent();
        // Settling with services on runs whatever that update starts in turn.
        Host.settle(true);

        // The app keeps running, and the forecast count is still six.
        assertFalse(activity.isFinishing());
        assertEquals(6, new DatabaseController(activity).getForecastCount());
    }

    @Test
    public void failedLocationDownloadTakesItsDialogAway() {
        // That folder has no station list, so the server answers with an error.
        Host.launch("server-bad");
        // Right after launch, the latest dialog is the location-list progress dialog.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertEquals("Loading Location List...", shadowOf((ProgressDialog) loading).getMessage().toString());
        // That dialog must close once the download fails.
        Host.await(() -> !loading.isShowing());
    }

    @Test
    public void destroyDeletesCacheFilesAndStopsReceiving() throws Exception {
        // Statics are cleared by hand because this test builds its own controller instead of using
        // launch.
        Host.newProcess();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // A file in the cache directory must be gone after destroy.
        File cached = new File(controller.get().getCacheDir(), "tile.tmp");
        assertTrue(cached.createNewFile());
        DatabaseController db = new DatabaseController(controller.get());
        // One alert is stored before destroy, for the broadcast below to be checked against.
        db.insertAlertForecast(new AlertEntity("3015001", "Selangor", "Sg. Klang", "No rain", "Water level normal", DateTime.now()));

        controller.pause().stop().destroy();
        assertFalse(cached.exists());
        // No receivers are left registered on the application.
        assertTrue(shadowOf(controller.get().getApplication()).getRegisteredReceivers().isEmpty());
        // An alert broadcast with an empty list, sent after destroy, must leave the one stored
        // alert in place.
        LocalBroadcastManager.getInstance(controller.get()).sendBroadcast(new Intent("com.belreren.myinfobanjir.service.BROADCAST")
                .putExtra("intent", "alert").putExtra("Alert", new ArrayList<AlertEntity>()));
        Host.settle(false);
        assertEquals(1, db.getAlertCount());
    }
}
