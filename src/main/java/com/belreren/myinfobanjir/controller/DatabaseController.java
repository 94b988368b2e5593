/*
 * Keeps a local SQLite cache of flood-monitoring data: station locations with coordinates and
 * readings, per-station forecasts, alert remarks, forecast summaries, a station list with a
 * checked flag, and a log of loaded flags. Android's SQLiteOpenHelper runs onCreate to build the
 * six tables the first time the database file is opened, and onUpgrade when DATABASE_VERSION
 * rises. Each public method opens the database through getReadableDatabase or getWritableDatabase,
 * runs one query or write, and closes it before returning, so callers only need to construct the
 * controller with a Context. Reads map cursor columns by position into model entities, writes map
 * entity getters into ContentValues by column name, and timestamps travel as text through
 * Constants.FORMATTER in both directions.
 */
package com.belreren.myinfobanjir.controller;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.belreren.myinfobanjir.Constants;
import com.belreren.myinfobanjir.model.AlertEntity;
import com.belreren.myinfobanjir.model.ForecastEntity;
import com.belreren.myinfobanjir.model.ForecastInfoEntity;
import com.belreren.myinfobanjir.model.LocationEntity;
import com.belreren.myinfobanjir.model.StationEntity;

import java.util.ArrayList;
import java.util.Date;

import org.joda.time.DateTime;

public class DatabaseController extends SQLiteOpenHelper {

    /* LOG CAT TAG */
    private static final String LOGCAT = "DATABASE";

    /**
     * Name of the SQLite database file that SQLiteOpenHelper opens or creates in the app's private
     * storage.
     */
    private static final String DATABASE_NAME = "PublicInfobanjir";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on the next open, which drops and
     * recreates every table.
     */
    private static final int DATABASE_VERSION = 1;

    private static final String LOCATION_TABLE = "LOCATION_TABLE";
    private static final String FORECAST_TABLE = "FORECAST_TABLE";
    private static final String FORECAST_INFO_TABLE = "INFORMATION_TABLE";
    private static final String ALERT_FORECAST_TABLE = "ALERT_TABLE";
    private static final String STATION_TABLE = "PREFERRED_STATIONS";
    private static final String DATA_LOADED_TABLE = "DATA_LOADED_TABLE";


    //LocationEntity Table
    private static final String LOCATION_STATION_ID = "STATION_ID";
    /**
     * Column order in the CREATE statement, not the order of these constants, fixes the cursor
     * indices 0 to 8 that the location readers use.
     */
    private static final String LOCATION_STATION_NAME = "STATION_NAME";
    private static final String LOCATION_STATE = "STATE";
    private static final String LOCATION_LATITUDE = "LATITUDE";
    private static final String LOCATION_LONGITUDE = "LONGITUDE";
    private static final String LOCATION_MARKER_IMAGE = "MARKER_IMAGE";
    private static final String LOCATION_LASTUPDATEDON = "LASTUPDATEDON";
    private static final String LOCATION_WATERLEVEL = "WATERLEVEL";
    private static final String LOCATION_RAINFALL = "RAINFALL";



    //ForecastEntity Table
    private static final String FORECAST_STATION_ID = "STATION_ID";
    private static final String FORECAST_STATE = "STATE";
    private static final String FORECAST_RAINFALL = "RAINFALL";
    private static final String FORECAST_WATER_LEVEL = "WATER_LEVEL";
    private static final String FORECAST_FLOW_RATE = "FLOW_RATE";
    private static final String FORECAST_TIMESTAMP = "TIMESTAMP";
    /**
     * Holds the same text "TIMESTAMP" as FORECAST_TIMESTAMP and FORECAST_INFO_TIMESTAMP; the
     * information table is created with this constant but sorted with FORECAST_INFO_TIMESTAMP,
     * which works because the names are identical.
     */
    private static final String UPDATE_TIMESTAMP = "TIMESTAMP";

    //AlertEntity Table

    private static final String ALERT_FORECAST_STATION_ID = "STATION_ID";
    private static final String ALERT_FORECAST_STATION_NAME = "STATION_NAME";
    private static final String ALERT_FORECAST_STATE = "STATE";
    private static final String ALERT_FORECAST_RAIN_REMARKS = "RAINFALL_DETAILS";
    private static final String ALERT_FORECAST_WATER_REMARKS = "WATER_LEVEL_DETAILS";
    private static final String ALERT_FORECAST_TIMESTAMP = "TIMESTAMP";

//Data Loaded and Forecast Information Tables
    private static final String DATA_LOADED = "IS_DATA_LOADED";
    private static final String FORECAST_INFO_ID="FORECAST_ID";
    private static final String FORECAST_INFO_TIMESTAMP = "TIMESTAMP";
    private static final String FORECAST_INFO_SUMMARY = "FORECAST_SUMMARY";

    //StationEntity Preferred Stations Table

    private static final String STATION_ID = "STATION_ID";
    /**
     * Unlike the other tables, the preferred-station state column is named "STATE_CODE" rather
     * than "STATE".
     */
    private static final String STATION_STATE = "STATE_CODE";
    private static final String STATION_NAME = "STATION_NAME";
    private static final String STATION_DISTRICT = "DISTRICT_ID";
    private static final String STATION_CHECKED = "IS_CHECKED";

    /**
     * The constructor does not open the database; the file is opened, and onCreate run if it is
     * new, on the first getReadableDatabase or getWritableDatabase call.
     */
    public DatabaseController(Context context){
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        Log.i(LOGCAT, "Controller Created");
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The UNIQUE ... ON CONFLICT REPLACE clause means an insert with an existing station ID
        // deletes the old row and writes the new one, so every insert into this table behaves as
        // an upsert instead of failing.
        String CREATE_LOCATION_TABLE = "CREATE TABLE " + LOCATION_TABLE + " ( "
                + LOCATION_STATION_ID + " TEXT PRIMARY KEY, "
                + LOCATION_STATION_NAME + " TEXT, "
                + LOCATION_STATE + " TEXT, "
                + LOCATION_LATITUDE + " REAL, "
                + LOCATION_LONGITUDE + " REAL, "
                + LOCATION_MARKER_IMAGE + " TEXT, "
                + LOCATION_LASTUPDATEDON + " TEXT, "
                + LOCATION_WATERLEVEL + " REAL, "
                + LOCATION_RAINFALL + " REAL, "
                + "UNIQUE (" + LOCATION_STATION_ID + ") ON CONFLICT REPLACE "
                + ")";

        // Same replace-on-conflict rule keyed by station ID, so the table holds at most one
        // forecast per station; column order fixes indices 0 to 5 read in getAllForecasts.
        String CREATE_FORECAST_TABLE = "CREATE TABLE " + FORECAST_TABLE + " ( "
                + FORECAST_STATION_ID + " TEXT PRIMARY KEY, "
                + FORECAST_STATE + " TEXT, "
                + FORECAST_RAINFALL + " REAL, "
                + FORECAST_WATER_LEVEL + " REAL, "
                + FORECAST_FLOW_RATE + " REAL, "
                + FORECAST_TIMESTAMP + " DATETIME, "
                + "UNIQUE (" + FORECAST_STATION_ID + ") ON CONFLICT REPLACE "
                + ")";

        // Keyed by forecast ID with replace on conflict; the third column, at index 2, is the text
        // timestamp parsed back by the readers.
        String CREATE_FORECASTINFO_TABLE = "CREATE TABLE " + FORECAST_INFO_TABLE + " ( "
                + FORECAST_INFO_ID + " TEXT PRIMARY KEY, "
                + FORECAST_INFO_SUMMARY + " TEXT, "
                + UPDATE_TIMESTAMP + " DATETIME, "
                + "UNIQUE (" + FORECAST_INFO_ID + ") ON CONFLICT REPLACE "
                + ")";

        // One alert row per station ID; re-inserting an alert for the same station overwrites its
        // remarks and timestamp.
        String CREATE_ALERT_FORECAST_TABLE = "CREATE TABLE " + ALERT_FORECAST_TABLE + " ( "
                + ALERT_FORECAST_STATION_ID + " TEXT PRIMARY KEY, "
                + ALERT_FORECAST_STATION_NAME + " TEXT, "
                + ALERT_FORECAST_STATE + " TEXT, "
                + ALERT_FORECAST_RAIN_REMARKS + " TEXT, "
                + ALERT_FORECAST_WATER_REMARKS + " TEXT, "
                + ALERT_FORECAST_TIMESTAMP + " DATETIME, "
                + "UNIQUE (" + ALERT_FORECAST_STATION_ID + ") ON CONFLICT REPLACE "
                + ")";
        // Column order here (ID, name, state code, district, checked) sets the indices
        // getAllStations reads, independent of the put order in insertStation.
        String CREATE_STATION_TABLE = "CREATE TABLE " + STATION_TABLE + " ( "
                + STATION_ID + " TEXT PRIMARY KEY, "
                + STATION_NAME + " TEXT, "
                + STATION_STATE + " TEXT, "
                + STATION_DISTRICT + " TEXT, "
                + STATION_CHECKED + " NUMERIC, "
                + "UNIQUE (" + STATION_ID + ") ON CONFLICT REPLACE "
                + ")";

        // This table has no key or uniqueness rule, so every setLoadedStatus call appends a new
        // row and the readers pick the newest by timestamp.
        String CREATE_DATA_LOADED_TABLE = "CREATE TABLE " + DATA_LOADED_TABLE + " ( " +DATA_LOADED + " INTEGER, "
               + FORECAST_INFO_TIMESTAMP + " DATETIME" + " )";

        // The statements run in order; if one throws SQLException the rest are skipped and the
        // error is only logged, so later tables would not exist.
        try{
            db.execSQL(CREATE_LOCATION_TABLE);
            db.execSQL(CREATE_FORECAST_TABLE);
            db.execSQL(CREATE_FORECASTINFO_TABLE);
            db.execSQL(CREATE_ALERT_FORECAST_TABLE);
            db.execSQL(CREATE_STATION_TABLE);
            db.execSQL(CREATE_DATA_LOADED_TABLE);
            Log.i(LOGCAT,"Tables Created");
        } catch (SQLException ex){
            Log.e(LOGCAT, "On Create: " + ex.getMessage());
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        String DROP_LOCATION_TABLE = "DROP TABLE IF EXISTS " + LOCATION_TABLE;
        String DROP_FORECAST_TABLE = "DROP TABLE IF EXISTS " + FORECAST_TABLE;
        String DROP_FORECAST_INFO_TABLE = "DROP TABLE IF EXISTS " + FORECAST_INFO_TABLE;
        String DROP_ALERT_FORECAST_TABLE = "DROP TABLE IF EXISTS " + ALERT_FORECAST_TABLE;
        String DROP_STATION_TABLE = "DROP TABLE IF EXISTS " + STATION_TABLE;
        String DROP_DATA_LOADED_TABLE = "DROP TABLE IF EXISTS " + DATA_LOADED_TABLE;

        try{
            db.execSQL(DROP_LOCATION_TABLE);
            db.execSQL(DROP_FORECAST_TABLE);
            db.execSQL(DROP_FORECAST_INFO_TABLE);
            db.execSQL(DROP_ALERT_FORECAST_TABLE);
            db.execSQL(DROP_STATION_TABLE);
            db.execSQL(DROP_DATA_LOADED_TABLE);
            Log.i(LOGCAT, "Deleted, Upgrading Now");
        } catch (SQLException ex){
            Log.e(LOGCAT, "OnUpgrade: " + ex.getMessage());
        }
        // Recreates the schema empty after the drops; no cached rows are carried over, so all data
        // must be written again after an upgrade.
        onCreate(db);
    }


    public int getDataLoadedStatus(){
        int isLoaded = 0;
        // Sorts by the stored timestamp text, newest first, and keeps one row; column 0 of that
        // row is the IS_DATA_LOADED flag.
        String selectQuery = "SELECT * FROM " + DATA_LOADED_TABLE + " ORDER BY " + FORECAST_INFO_TIMESTAMP + " DESC " +
                "LIMIT 1";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery,null);

        // An empty table leaves isLoaded at 0. With rows (1, t1) and (0, t2), where t2 sorts after
        // t1, the result is 0.
        if (c.moveToFirst()) {
            isLoaded = c.getInt(0);
        }
        Log.i(LOGCAT, "Data Loaded : " + isLoaded);
        c.close();
        db.close();
        return isLoaded;
    }
    public void setLoadedStatus(int isLoaded){
        // Current time formatted with Constants.FORMATTER, the same pattern the readers use, so
        // this row is ordered against the others by that text.
        DateTime timestamp = new DateTime(new Date());
        String updateTs = timestamp.toString(Constants.FORMATTER);
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(DATA_LOADED, isLoaded);
        values.put(FORECAST_INFO_TIMESTAMP, updateTs);

        db.insert(DATA_LOADED_TABLE, null, values);
        Log.i(LOGCAT, "Data Loaded: " + isLoaded + " At Time: " + updateTs);
        db.close();
    }


    public ArrayList<LocationEntity> getAllLocations(){
        ArrayList<LocationEntity> locList = new ArrayList<>();
        String selectQuery = "SELECT * FROM " + LOCATION_TABLE;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery,null);

        // The count check guards the empty table; moveToFirst then lets the do-while read the
        // first row before moveToNext advances.
        if (c.getCount() > 0) {
            c.moveToFirst();
            do {
                LocationEntity loc = new LocationEntity();
                // Station ID, name and state are trimmed of surrounding whitespace; the marker
                // image and last-updated text are returned as stored.
                loc.setStationId(c.getString(0).trim());
                loc.setStationName(c.getString(1).trim());
                loc.setStateName(c.getString(2).trim());
                loc.setLatitude(c.getDouble(3));
                loc.setLongitude(c.getDouble(4));
                loc.setMarkerImage(c.getString(5));
                loc.setLastUpdatedOn(c.getString(6));
                loc.setWaterlevel(c.getDouble(7));
                loc.setRainfall(c.getDouble(8));

                locList.add(loc);
            } while (c.moveToNext());
        }
        Log.i(LOGCAT, "Location Size: " + locList.size());
        c.close();
        db.close();
        return locList;
    }
    /**
     * Get the details of the selected location.
     * @param stationId StationEntity ID of the selected location
     * @return Details of the selected location
     */
    public LocationEntity getLocationByStation(String stationId) {
        // When no row matches, this blank entity is returned unchanged, and the log shows whatever
        // getStationName returns by default.
        LocationEntity loc = new LocationEntity();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.query(LOCATION_TABLE, new String[]{ LOCATION_STATION_ID, LOCATION_STATION_NAME,
                    LOCATION_STATE, LOCATION_LATITUDE, LOCATION_LONGITUDE, LOCATION_MARKER_IMAGE,
                LOCATION_LASTUPDATEDON, LOCATION_WATERLEVEL, LOCATION_RAINFALL},
                LOCATION_STATION_ID +"=?", new String[]{stationId}, null, null, null);

        // The station ID is the primary key, so at most one row matches and only the first is
        // read.
        if (c.getCount() > 0) {
            c.moveToFirst();

            loc.setStationId(c.getString(0).trim());
            loc.setStationName(c.getString(1).trim());
            loc.setStateName(c.getString(2).trim());
            loc.setLatitude(c.getDouble(3));
            loc.setLongitude(c.getDouble(4));
            loc.setMarkerImage(c.getString(5));
            loc.setLastUpdatedOn(c.getString(6));
            loc.setWaterlevel(c.getDouble(7));
            loc.setRainfall(c.getDouble(8));
        }
        Log.i(LOGCAT, "Location Found For: " + loc.getStationName());
        c.close();
        db.close();
        return loc;
    }

    /**
     * Insert the details of a single location
     * @param loc Details of the location to be inserted
     */
    public void insertLocation(LocationEntity loc) {
        // A single-row write with no explicit transaction; a matching station ID replaces the
        // existing row because of the table's conflict rule.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();

        values.put(LOCATION_STATION_ID, loc.getStationId());
        values.put(LOCATION_STATION_NAME, loc.getStationName());
        values.put(LOCATION_STATE, loc.getStateName());
        values.put(LOCATION_LATITUDE, loc.getLatitude());
        values.put(LOCATION_LONGITUDE, loc.getLongitude());
        values.put(LOCATION_MARKER_IMAGE, loc.getMarkerImage());
        values.put(LOCATION_LASTUPDATEDON, loc.getLastUpdatedOn());
        values.put(LOCATION_WATERLEVEL, loc.getWaterlevel());
        values.put(LOCATION_RAINFALL, loc.getRainfall());

        // The return value of insert is not checked, so the success message is logged whether or
        // not the row was written.
        db.insert(LOCATION_TABLE, null, values);
        Log.i(LOGCAT, "Location: " + loc.getStationName() + " Inserted Successfully");
        db.close();
    }

    /**
     * Insert the details of a list of locations
     * @param locList List of locations to be inserted
     */
    public void insertLocations(ArrayList<LocationEntity> locList) {
        try {

            // An empty list still clears the existing locations, so the table ends up empty. The
            // delete and the inserts are one transaction, so a reader on another thread sees the
            // old rows or the new ones, never an emptied table; an exception rolls it back and is
            // only logged.
            SQLiteDatabase db = this.getWritableDatabase();
            db.beginTransaction();
            try {
                db.execSQL("DELETE FROM " + LOCATION_TABLE);
                for (LocationEntity loc : locList) {
                    ContentValues values = new ContentValues();
                    values.put(LOCATION_STATION_ID, loc.getStationId());
                    values.put(LOCATION_STATION_NAME, loc.getStationName());
                    values.put(LOCATION_STATE, loc.getStateName());
                    values.put(LOCATION_LATITUDE, loc.getLatitude());
                    values.put(LOCATION_LONGITUDE, loc.getLongitude());
                    values.put(LOCATION_MARKER_IMAGE, loc.getMarkerImage());
                    values.put(LOCATION_LASTUPDATEDON, loc.getLastUpdatedOn());
                    values.put(LOCATION_WATERLEVEL, loc.getWaterlevel());
                    values.put(LOCATION_RAINFALL, loc.getRainfall());

                    db.insert(LOCATION_TABLE, null, values);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }

            Log.i(LOGCAT, locList.size() + " " + "locations inserted Successfully");
            // Reached only when the transaction block finishes without throwing; an exception goes
            // straight to the catch below.
            db.close();
        }catch(Exception ex){
            Log.e("Exception: ",ex.getMessage());
        }
    }

    /**
     * Get the total number of locations in DB
     * @return Number of locations in DB
     */
    public int getLocationCount() {
        // Counts by building the full list, so each call reads and maps every location row.
        return getAllLocations().size();
    }

    /**
     * Get forecast details for all the monitoring stations
     * @return Forecast details of all stations from DB
     */

    public ArrayList<ForecastEntity> getAllForecasts(){
        ArrayList<ForecastEntity> forecastList = new ArrayList<>();
        String selectQuery = "SELECT * FROM " + FORECAST_TABLE;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery,null);

        // Same traversal as getAllLocations, but with no ORDER BY, so rows come in whatever order
        // SQLite returns them.
        if (c.getCount() > 0) {
            c.moveToFirst();
            do {
                ForecastEntity fcast = new ForecastEntity();
                fcast.setStationId(c.getString(0).trim());
                fcast.setState(c.getString(1).trim());
                fcast.setRainfall(c.getDouble(2));
                fcast.setWaterLevel(c.getDouble(3));
                fcast.setFlowRate(c.getDouble(4));
                // The stored text is parsed with the formatter used by insertForecast; Joda's
                // parse throws IllegalArgumentException on text in any other pattern.
                fcast.setTimestamp(DateTime.parse(c.getString(5), Constants.FORMATTER));

                forecastList.add(fcast);
            } while (c.moveToNext());
        }
        Log.i(LOGCAT, "Forecast Size: " + forecastList.size());
        c.close();
        db.close();
        return forecastList;
    }

    /**
     * Get the forecast details of the selected location.
     * @param stationID StationEntity ID of the selected location
     * @return Forecast details of the selected location
     */
    public ForecastEntity getForecastByStation(String stationID) {
        ForecastEntity fcast = new ForecastEntity();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.query(FORECAST_TABLE, new String[] {
                FORECAST_STATION_ID, FORECAST_STATE, FORECAST_RAINFALL, FORECAST_WATER_LEVEL,
                FORECAST_FLOW_RATE, FORECAST_TIMESTAMP},
                FORECAST_STATION_ID + " =?",
                new String[]{stationID}, null, null, null, String.valueOf(1));
        if (c.getCount() > 0){
            if (c.moveToFirst()){
                fcast.setStationId(c.getString(0).trim());
                fcast.setState(c.getString(1).trim());
                fcast.setRainfall(c.getDouble(2));
                fcast.setWaterLevel(c.getDouble(3));
                fcast.setFlowRate(c.getDouble(4));
                fcast.setTimestamp(DateTime.parse(c.getString(5), Constants.FORMATTER));
            }
        }else {
            // When no forecast exists, the entity carries only the requested station ID, and its
            // numeric fields and timestamp keep ForecastEntity's defaults.
            fcast.setStationId(stationID);
            }
        Log.i(LOGCAT, "Forecast found for: " + fcast.getStationId());
        c.close();
        db.close();
        return fcast;
    }

    /**
     * Insert the forecast details of a single location
     * @param fcast Forecast details of the location to be inserted
     */

    public void insertForecast(ForecastEntity fcast) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(FORECAST_STATION_ID, fcast.getStationId());
        values.put(FORECAST_STATE, fcast.getState());
        values.put(FORECAST_RAINFALL, fcast.getRainfall());
        values.put(FORECAST_WATER_LEVEL, fcast.getWaterLevel());
        values.put(FORECAST_FLOW_RATE, fcast.getFlowRate());

        // The entity's timestamp must be set before this call, because it is formatted to text
        // here for storage.
        values.put(FORECAST_TIMESTAMP, fcast.getTimestamp().toString(Constants.FORMATTER));

        db.insert(FORECAST_TABLE, null, values);
        Log.i(LOGCAT, "Forecast For: " + fcast.getStationId() + " Inserted Successfully");
        db.close();
    }

    /**
     * Get the total number of forecast details in DB
     * @return Number of forecast details in DB
     */
    public int getForecastCount() {
        // Counts by loading and parsing every forecast row, timestamps included.
        return getAllForecasts().size();
    }

    public ArrayList<ForecastInfoEntity> getAllForecastInfo(){
        ArrayList<ForecastInfoEntity> forecastList = new ArrayList<>();
        String selectQuery = "SELECT * FROM " + FORECAST_INFO_TABLE;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery,null);

        // The ID and summary are read as stored, without the trimming the location and forecast
        // readers apply.
        if (c.getCount() > 0) {
            c.moveToFirst();
            do {
                ForecastInfoEntity fInfo = new ForecastInfoEntity();
                fInfo.setForecastId(c.getString(0));
                fInfo.setForecastSummary(c.getString(1));
                fInfo.setTimestamp(DateTime.parse(c.getString(2),Constants.FORMATTER));


                forecastList.add(fInfo);
            } while (c.moveToNext());
        }
        Log.i(LOGCAT, "Information Size: " + forecastList.size());
        c.close();
        db.close();
        return forecastList;
    }

    /**
     * Insert a single forecast information entry
     * @param fcastInfo Forecast information.
     */

    public void insertForecastInfo(ForecastInfoEntity fcastInfo) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put(FORECAST_INFO_ID, fcastInfo.getForecastId());
        values.put(FORECAST_INFO_SUMMARY, fcastInfo.getForecastSummary());
        // Written under UPDATE_TIMESTAMP, which is the same "TIMESTAMP" column the max-timestamp
        // query sorts on.
        values.put(UPDATE_TIMESTAMP, fcastInfo.getTimestamp().toString(Constants.FORMATTER));

        // A repeated forecast ID replaces the earlier entry because of the table's conflict rule.
        db.insert(FORECAST_INFO_TABLE, null, values);
        Log.i(LOGCAT, "Information For: " + fcastInfo.getForecastId() + " Inserted Successfully");
        db.close();
    }

    /**
     * Get the total number of forecast information entries in DB
     * @return Number of forecast information entries in DB
     */
    public int getForecastInfoCount() {
        // Counts by loading every information row, so one unparsable timestamp makes this call
        // throw as well.
        return getAllForecastInfo().size();
    }

    public ForecastInfoEntity getForecastInfoByMaxTimestamp(){
        ForecastInfoEntity fInfo = new ForecastInfoEntity();
        SQLiteDatabase db = this.getReadableDatabase();

        // Newest entry by timestamp text; on an empty table the blank entity is returned with no
        // fields set.
        String selectQuery = "SELECT * FROM " + FORECAST_INFO_TABLE + " ORDER BY " + FORECAST_INFO_TIMESTAMP + " DESC " +
                "LIMIT 1";

        Cursor cursor = db.rawQuery(selectQuery,null);
        if (cursor.getCount() > 0){
            cursor.moveToFirst();
            fInfo.setForecastId(cursor.getString(0));
            fInfo.setForecastSummary(cursor.getString(1));
            fInfo.setTimestamp(DateTime.parse(cursor.getString(2), Constants.FORMATTER));

            // Logged only when a row was found, under its own tag rather than LOGCAT.
            Log.d("DATABASE Forecast ID", fInfo.getForecastId());

        }
        cursor.close();
        db.close();
        return fInfo;

    }

    /**
     * Get alert information from all the monitoring stations
     * @return Alert information from all the monitoring stations
     */
    public ArrayList<AlertEntity> getAllAlerts(){
        ArrayList<AlertEntity> alertList = new ArrayList<>();
        String selectQuery = "SELECT * FROM " + ALERT_FORECAST_TABLE;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery,null);

        // Alerts are mapped without trimming, unlike getAlertById, which trims the ID, name and
        // state.
        if (c.getCount() > 0) {
            c.moveToFirst();
            do {
                AlertEntity alert = new AlertEntity();
                alert.setStationId(c.getString(0));
                alert.setStationName(c.getString(1));
                alert.setState(c.getString(2));
                alert.setRainfall_remarks(c.getString(3));
                alert.setWaterLevel_remarks(c.getString(4));
                // The timestamp column must hold text in the Constants.FORMATTER pattern for this
                // parse to succeed.
                alert.setTimestamp(DateTime.parse(c.getString(5),Constants.FORMATTER));

                alertList.add(alert);
            } while (c.moveToNext());
        }
        Log.i(LOGCAT, "Alert Size: " + alertList.size());
        c.close();
        db.close();
        return alertList;
    }

    /**
     * Get alert information of the selected monitoring station
     * @param stationId StationEntity Id of the selected monitoring station
     * @return Alert information of the selected monitoring station
     */
    public AlertEntity getAlertById(String stationId){
        AlertEntity fa = new AlertEntity();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(ALERT_FORECAST_TABLE, new String[]{
                ALERT_FORECAST_STATION_ID, ALERT_FORECAST_STATION_NAME, ALERT_FORECAST_STATE,
                ALERT_FORECAST_RAIN_REMARKS, ALERT_FORECAST_WATER_REMARKS, ALERT_FORECAST_TIMESTAMP},
                ALERT_FORECAST_STATION_ID + " =?",
                new String[]{stationId}, null, null, null, String.valueOf(1));
        // moveToFirst alone covers the no-match case; the entity then keeps AlertEntity's defaults
        // and the log shows its default station ID.
        if (cursor.moveToFirst()){
            fa.setStationId(cursor.getString(0).trim());
            fa.setStationName(cursor.getString(1).trim());
            fa.setState(cursor.getString(2).trim());
            fa.setRainfall_remarks(cursor.getString(3));
            fa.setWaterLevel_remarks(cursor.getString(4));
            fa.setTimestamp(DateTime.parse(cursor.getString(5),Constants.FORMATTER));
        }

        Log.i(LOGCAT, "Alert found for: " + fa.getStationId());
        cursor.close();
        db.close();
        return fa;
    }

    /**
     * Insert alert information of the monitoring station
     * @param fcast Alert information to be inserted
     */
    public void insertAlertForecast(AlertEntity fcast) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();

        values.put(ALERT_FORECAST_STATION_ID, fcast.getStationId());
        values.put(ALERT_FORECAST_STATION_NAME, fcast.getStationName());
        values.put(ALERT_FORECAST_STATE, fcast.getState());
        values.put(ALERT_FORECAST_RAIN_REMARKS, fcast.getRainfall_remarks());
        values.put(ALERT_FORECAST_WATER_REMARKS, fcast.getWaterLevel_remarks());
        // The alert's timestamp must be non-null, because it is formatted to text for the DATETIME
        // column.
        values.put(ALERT_FORECAST_TIMESTAMP, fcast.getTimestamp().toString(Constants.FORMATTER));

        db.insert(ALERT_FORECAST_TABLE, null, values);
        Log.i(LOGCAT, "Alert For: " + fcast.getStationId() + " Inserted Successfully");
        db.close();
    }

    /**
     * Get the total number of alert information in DB
     * @return Number of alert information in DB
     */
    public int getAlertCount() {
        // Counts by loading and parsing all alert rows.
        return getAllAlerts().size();
    }

    /**
     * Delete all the exisiting alert information from DB
     */
    public void deleteAllAlerts(){
        // Removes every row but keeps the table and its schema.
        String deleteQuery = "DELETE FROM " + ALERT_FORECAST_TABLE;
        SQLiteDatabase db = this.getWritableDatabase();
        // Only execSQL is inside the try; a failure from getWritableDatabase above propagates to
        // the caller.
        try {
            db.execSQL(deleteQuery);
            Log.i(LOGCAT, "Alerts Deleted Successfully");
        }catch (Exception ex){
            Log.e(LOGCAT, "Exception in Deleting Alerts: " + ex.getMessage());
        }
        db.close();
    }

    /**
     * Delete all the exisiting forecast information details
     */
    public void deleteAllForecastInfo(){
       // This outer try also covers opening the database, so unlike deleteAllAlerts no exception
       // reaches the caller.
       try{
            String deleteQuery = "DELETE FROM " + FORECAST_INFO_TABLE;
           SQLiteDatabase db = this.getWritableDatabase();
            try {
                db.execSQL(deleteQuery);

                Log.i(LOGCAT, "Forecast Info Deleted Successfully");
            }catch (Exception ex){
                Log.e(LOGCAT, "Exception in Deleting Forecast Info: " + ex.getMessage());
            }
            db.close();
        }  catch(Exception e){
               Log.d("exception",e.toString());
           }
    }

    /**
     * Unlike the other list readers, this one has no separate count check; moveToFirst returning
     * false handles an empty table.
     */
    public ArrayList<StationEntity> getAllStations(){
        ArrayList<StationEntity> stationList = new ArrayList<>();
        String selectQuery = "SELECT * FROM " + STATION_TABLE;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery,null);

        if (c.moveToFirst()){
            do{
                StationEntity station = new StationEntity();
                station.setStationID(c.getString(0));
                station.setStationName(c.getString(1));
                station.setStateCode(c.getString(2));
                station.setDistrictId(c.getString(3));
                // Any positive stored value maps to true; insertStation stores the boolean as 1 or
                // 0.
                station.setIsChecked(c.getInt(4) > 0);

                stationList.add(station);
            }while(c.moveToNext());
        }
        Log.d(LOGCAT, "Stations Size: " + stationList.size());
        c.close();
        db.close();
        return stationList;
    }

    /**
     * Delete all the exisiting stations from database
     */
    public void deleteAllStations(){
        String deleteQuery = "DELETE FROM " + STATION_TABLE;
        SQLiteDatabase db = this.getWritableDatabase();
        // Failures from execSQL are logged, while a failure opening the database propagates, as in
        // deleteAllAlerts.
        try {
            db.execSQL(deleteQuery);
            Log.i(LOGCAT, "Stations Deleted Successfully");
        }catch (Exception ex){
            Log.e(LOGCAT, "Exception in Deleting Stations: " + ex.getMessage());
        }
        db.close();

    }

    /**
     * Delete all the exisiting locations from database
     */
    public void deleteAllLocations(){
        // Same double guard as deleteAllForecastInfo: the inner catch logs the delete failing, the
        // outer one catches the open failing.
        try{
            String deleteQuery = "DELETE FROM " + LOCATION_TABLE;
            SQLiteDatabase db = this.getWritableDatabase();
            try {
                db.execSQL(deleteQuery);

                Log.i(LOGCAT, "Locations Deleted Successfully");
            }catch (Exception ex){
                Log.e(LOGCAT, "Exception in Deleting Locations: " + ex.getMessage());
            }
            db.close();
        }catch (Exception e){
            Log.e("Exception",e.getMessage());
        }

    }

    /**
     * A station whose ID is already stored replaces the old row, so re-inserting it with a changed
     * checked flag updates that flag.
     */
    public void insertStation (StationEntity station){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(STATION_ID, station.getStationID());
        values.put(STATION_STATE, station.getStateCode());
        values.put(STATION_NAME, station.getStationName());
        values.put(STATION_DISTRICT, station.getDistrictId());
        // ContentValues accepts the boolean directly, and SQLite stores it as 1 or 0 in the
        // NUMERIC column.
        values.put(STATION_CHECKED, station.isChecked());

        db.insert(STATION_TABLE, null, values);
        db.close();
        Log.d(LOGCAT + "Station: ", station.getStationName() + " Inserted Successfully");
    }

    /**
     * Counts by loading every station row into entities.
     */
    public int getStationsCount(){
        return getAllStations().size();
    }

}
