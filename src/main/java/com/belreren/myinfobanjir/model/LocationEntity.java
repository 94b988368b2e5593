/*
 * Holds one station's name, state, coordinates, marker image text and latest water level and
 * rainfall, all set through setters after the no-argument constructor with no checks.
 */
package com.belreren.myinfobanjir.model;

import java.io.Serializable;

/**
 * Serializable holder for one monitoring station's location and latest readings; lastUpdatedOn is
 * kept as the text the service sent.
 */
public class LocationEntity implements Serializable {
    /**
     * lastUpdatedOn is stored as text and never parsed, unlike the DateTime in ForecastEntity.
     */
    private String stationId, stationName, stateName, markerImage, lastUpdatedOn;
    /**
     * Any value not set stays 0.0, so a station whose latitude and longitude were never set sits
     * at 0, 0.
     */
    private double latitude, longitude, waterlevel, rainfall;

    /**
     * ControllerTest builds one with only the id, name and state set, leaving the numbers at 0.0
     * and the other texts null.
     */
    public LocationEntity() {}

    public String getStationId() {
        return stationId;
    }

    public void setStationId(String stationId) {
        this.stationId = stationId;
    }

    public String getStationName() {
        return stationName;
    }

    public void setStationName(String stationName) {
        this.stationName = stationName;
    }

    public String getStateName() {
        return stateName;
    }

    public void setStateName(String stateName) {
        this.stateName = stateName;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getMarkerImage() {
        return markerImage;
    }

    public void setMarkerImage(String markerImage) {
        this.markerImage = markerImage;
    }

    public String getLastUpdatedOn() {
        return lastUpdatedOn;
    }

    public void setLastUpdatedOn(String lastUpdatedOn) {
        this.lastUpdatedOn = lastUpdatedOn;
    }

    /**
     * The getter and setter spell waterlevel with a lowercase l, unlike getWaterLevel in
     * ForecastEntity.
     */
    public double getWaterlevel() {
        return waterlevel;
    }

    public void setWaterlevel(double waterlevel) {
        this.waterlevel = waterlevel;
    }

    public double getRainfall() {
        return rainfall;
    }

    public void setRainfall(double rainfall) {
        this.rainfall = rainfall;
    }
}
