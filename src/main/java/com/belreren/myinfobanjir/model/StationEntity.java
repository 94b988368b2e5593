/*
 * Holds a station's id, name, state code and district id, together with whether the user has it
 * checked.
 */
package com.belreren.myinfobanjir.model;

import java.io.Serializable;

/**
 * Serializable holder for one station the user can prefer, with its district and check state.
 */
public class StationEntity implements Serializable {
    /**
     * stationID is spelled with a capital ID in both accessors, unlike the stationId of the other
     * entities.
     */
    private String stationID, stationName, stateCode, districtId;
    /**
     * False until setIsChecked is called.
     */
    private boolean isChecked;

    public StationEntity() {}

    public String getStationID() {
        return stationID;
    }

    public void setStationID(String stationID) {
        this.stationID = stationID;
    }

    public String getStationName() {
        return stationName;
    }

    public void setStationName(String stationName) {
        this.stationName = stationName;
    }

    public String getStateCode() {
        return stateCode;
    }

    public void setStateCode(String stateCode) {
        this.stateCode = stateCode;
    }

    public String getDistrictId() {
        return districtId;
    }

    public void setDistrictId(String districtId) {
        this.districtId = districtId;
    }

    public boolean isChecked() {
        return isChecked;
    }

    /**
     * The setter is setIsChecked while the getter is isChecked, so callers must use these exact
     * names.
     */
    public void setIsChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }
}
