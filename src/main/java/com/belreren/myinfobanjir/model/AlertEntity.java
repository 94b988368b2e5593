/*
 * Holds one alert for a station: its ID, name and state, remarks on rainfall and on water level,
 * and a Joda DateTime timestamp. It is a plain Serializable bean, filled either through the full
 * constructor or through the empty constructor and setters, and no field is checked or defaulted.
 */
package com.belreren.myinfobanjir.model;

import java.io.Serializable;

import org.joda.time.DateTime;

public class AlertEntity implements Serializable {
    private String stationId, stationName, state, rainfall_remarks, waterLevel_remarks;
    private DateTime timestamp;

    /**
     * Leaves every field null until the setters are called.
     */
    public AlertEntity() {}

    /**
     * Parameters come in a different order from the field declaration: the station name is third,
     * after the state.
     */
    public AlertEntity(String sId, String state, String nName, String rRemarks, String wRemarks, DateTime timestamp) {
        this.stationId = sId;
        this.state = state;
        this.stationName = nName;
        this.rainfall_remarks = rRemarks;
        this.waterLevel_remarks = wRemarks;
        this.timestamp = timestamp;
    }

    public String getStationId() {
        return stationId;
    }

    public void setStationId(String stationId) {
        this.stationId = stationId;
    }

    public String getState() { return state; }

    public void setState(String state) { this.state = state; }

    public DateTime getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(DateTime timestamp) {
        this.timestamp = timestamp;
    }

    public String getRainfall_remarks() {
        return rainfall_remarks;
    }

    public void setRainfall_remarks(String rainfall_remarks) {
        this.rainfall_remarks = rainfall_remarks;
    }

    public String getWaterLevel_remarks() {
        return waterLevel_remarks;
    }

    public void setWaterLevel_remarks(String waterLevel_remarks) {
        this.waterLevel_remarks = waterLevel_remarks;
    }

    public String getStationName() {
        return stationName;
    }

    public void setStationName(String stationName) {
        this.stationName = stationName;
    }
}
