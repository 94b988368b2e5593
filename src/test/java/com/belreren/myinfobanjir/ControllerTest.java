/*
 * Robolectric tests of the data layer. GetForecastUpdate must store the forecast the server gives
 * for one station, and AppStatus must follow the active network. A second insertForecast for the
 * same station must replace the first, and the loaded flag must come from the newest
 * DATA_LOADED_TABLE row.
 */
package com.belreren.myinfobanjir;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import com.belreren.myinfobanjir.controller.DatabaseController;
import com.belreren.myinfobanjir.controller.GetForecastUpdate;
import com.belreren.myinfobanjir.model.ForecastEntity;
import com.belreren.myinfobanjir.model.LocationEntity;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ControllerTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void getForecastUpdateStoresThatStationsForecast() {
        Host.serve("server");
        DatabaseController db = new DatabaseController(app);
        LocationEntity station = new LocationEntity();
        station.setStationId("3930402");
        station.setStationName("Sg. Lepar di Kampung Jeram");
        station.setStateName("Pahang");
        db.insertLocation(station);

        // The task takes a started activity, built here by Robolectric, and the station is passed
        // as read back from the database.
        new GetForecastUpdate(Robolectric.setupActivity(StationUpdateActivity.class), db.getLocationByStation("3930402")).execute();
        // The task is asynchronous, so the check waits until the forecast table holds exactly one
        // row.
        Host.await(() -> db.getForecastCount() == 1);
        ForecastEntity forecast = db.getForecastByStation("3930402");
        assertEquals("Pahang", forecast.getState());
        assertEquals(22.7, forecast.getWaterLevel(), 0);
        // Joda DateTime equality includes the zone, so the stored timestamp must come back in the
        // default zone that this constructor uses.
        assertEquals(new DateTime(2025, 12, 1, 8, 30), forecast.getTimestamp());
    }

    @Test
    public void appStatusAnswersFromConnectivityAndReachability() {
        assertTrue(AppStatus.getInstance(app).isOnline());
        // Clearing the active network must turn isOnline false, yet isServerAvailable is still
        // expected to be true afterwards.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(AppStatus.getInstance(app).isOnline());

        assertTrue(AppStatus.getInstance(app).isServerAvailable());
    }

    @Test
    public void sameKeyInsertReplacesTheRow() {
        DatabaseController db = new DatabaseController(app);
        // Two inserts for one station: the count of 1 and the level of 2.5 show that the second
        // replaced the first.
        for (double level : new double[]{1.5, 2.5}) {
            ForecastEntity forecast = new ForecastEntity();
            forecast.setStationId("3015001");
            forecast.setState("Selangor");
            forecast.setWaterLevel(level);
            forecast.setTimestamp(DateTime.now());
            db.insertForecast(forecast);
        }
        assertEquals(1, db.getForecastCount());
        assertEquals(2.5, db.getForecastByStation("3015001").getWaterLevel(), 0);
    }

    @Test
    public void loadedFlagIsReadFromTheNewestRow() {
        DatabaseController db = new DatabaseController(app);
        // An empty table reads as 0.
        assertEquals(0, db.getDataLoadedStatus());
        // Values are the flag, then the timestamp text. The row with the later time is inserted
        // first, so reading 1 shows the choice goes by timestamp, not by insertion order.
        db.getWritableDatabase().execSQL("INSERT INTO DATA_LOADED_TABLE VALUES (?, ?)", new Object[]{1, "2025-12-01 09:00:00"});
        db.getWritableDatabase().execSQL("INSERT INTO DATA_LOADED_TABLE VALUES (?, ?)", new Object[]{0, "2025-12-01 08:00:00"});
        assertEquals(1, db.getDataLoadedStatus());
    }
}
