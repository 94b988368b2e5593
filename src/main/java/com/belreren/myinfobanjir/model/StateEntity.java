/*
 * Holds a state's code and name and the list of its districts.
 */
package com.belreren.myinfobanjir.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Groups districts under a state; districts is empty until setDistricts is called.
 */
public class StateEntity implements Serializable {
    private String stateCode, stateName;
    /**
     * Starts as an empty list, so getDistricts is not null and the isEmpty check in
     * ExpandableListAdapter treats the state as having no children.
     */
    private ArrayList<DistrictEntity> districts = new ArrayList<>();

    public StateEntity() {}

    public String getStateCode() {
        return stateCode;
    }

    public void setStateCode(String stateCode) {
        this.stateCode = stateCode;
    }

    public String getStateName() {
        return stateName;
    }

    public void setStateName(String stateName) {
        this.stateName = stateName;
    }

    public ArrayList<DistrictEntity> getDistricts() {
        return districts;
    }

    /**
     * Stores the given list reference in place of the old one.
     */
    public void setDistricts(ArrayList<DistrictEntity> districts) {
        this.districts = districts;
    }
}
