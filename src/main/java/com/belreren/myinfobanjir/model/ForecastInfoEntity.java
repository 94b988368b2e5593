/*
 * Serializable bean for one forecast, holding an ID, a summary text and a Joda DateTime timestamp,
 * set through the three-argument constructor or the setters.
 */
package com.belreren.myinfobanjir.model;

import java.io.Serializable;

import org.joda.time.DateTime;

public class ForecastInfoEntity implements Serializable {
    private String forecastId, forecastSummary;
    private DateTime timestamp;

    /**
     * Leaves all three fields null until the setters are called.
     */
    public ForecastInfoEntity() {}

    public ForecastInfoEntity(String fId, String fSummary, DateTime timestamp) {
        this.forecastId = fId;
        this.forecastSummary = fSummary;
        this.timestamp = timestamp;
    }

    public String getForecastId() {
        return forecastId;
    }

    public void setForecastId(String forecastId) {
        this.forecastId = forecastId;
    }

    public String getForecastSummary() {
        return forecastSummary;
    }

    public void setForecastSummary(String forecastSummary) {
        this.forecastSummary = forecastSummary;
    }

    public DateTime getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(DateTime timestamp) {
        this.timestamp = timestamp;
    }
}
