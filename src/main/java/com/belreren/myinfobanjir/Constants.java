/*
 * Holds the web service address, endpoint paths, update intent keys and values, the broadcast
 * action, and the date-time formats shared by the app's classes.
 */
package com.belreren.myinfobanjir;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public final class Constants
{
    //Webservice URI
    public static final String WEBSERVICE_URL ="http://publicinfobanjir.water.gov.my:81/MobileDataService/MobileDataService.svc/";

    // Webservice Endpoint
    public static final String FORECAST_UPDATE_ENDPOINT = "forecastsRWF/";
    public static final String FORECAST_INFO_ENDPOINT = "forecast/";
    /**
     * The fragment passes this name to DroidLogixHttpClient.get on its own, without the base URL.
     */
    public static final String ALERT_UPDATE_ENDPOINT = "LatestADW";
    /**
     * Appended directly after WEBSERVICE_URL, which already ends in a slash, so endpoints have no
     * leading slash.
     */
    public static final String CAMERAS_ENDPOINT = "cameras";
    public static final String STATES_ENDPOINT = "states";
    public static final String LOCATION_ENDPOINT = "location";

    // Update Service Class
    public static final String SERVICE_INTENT = "intent";

    // Update Forecast params
    public static final String UPDATED_VALUE = "Forecast";
    public static final String UPDATED_INFO = "Info";
    public static final String UPDATED_ALERT = "Alert";
    public static final String UPDATED_LOCATIONS = "LocationsUpdate";

    public static final String UPDATE_FORECAST_TIMESTAMP = "Timestamp";
    public static final String UPDATE_STATION_ID = "Station_ID";

    // Update Broadcast Action
    public static final String BROADCAST_UPDATE_ACTION = "com.belreren.myinfobanjir.service.BROADCAST";

    // Joda Time Formatter
    public static final DateTimeFormatter FORMATTER = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss");
    /**
     * Hours and minutes without seconds; alert timestamps are parsed with this format, and one
     * that includes seconds fails to parse.
     */
    public static final DateTimeFormatter ADW_FORMAT = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm");
}
