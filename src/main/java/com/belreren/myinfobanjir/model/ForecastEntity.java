/*
 * Holds one station's reading, filled field by field through setters after the no-argument
 * constructor, with no validation.
 */
package com.belreren.myinfobanjir.model;

import java.io.Serializable;

import org.joda.time.DateTime;

/**
 * Serializable holder for one station's latest reading; timestamp uses Joda DateTime.
 */
public class ForecastEntity implements Serializable {
    /**
     * ControllerTest expects the database to keep one row per stationId, with the newest insert
     * winning.
     */
    private String stationId, state;
    /**
     * Unset readings stay 0.0, which cannot be told apart from a real zero.
     */
    private double rainfall, waterLevel, flowRate;
    /**
     * Null until set. Joda DateTime equality compares the instant and the chronology, time zone
     * included.
     */
    private DateTime timestamp;

    public ForecastEntity() {}

    public String getStationId() {
        return stationId;
    }

    public void setStationId(String stationId) {
        this.stationId = stationId;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public double getRainfall() {
        return rainfall;
    }

    public void setRainfall(double rainfall) {
        this.rainfall = rainfall;
    }

    public double getWaterLevel() {
        return waterLevel;
    }

    public void setWaterLevel(double waterLevel) {
        this.waterLevel = waterLevel;
    }

    public double getFlowRate() {
        return flowRate;
    }

    public void setFlowRate(double flowRate) {
        this.flowRate = flowRate;
    }

    public DateTime getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(DateTime timestamp) {
        this.timestamp = timestamp;
    }
}
