/*
 * Serializable group entry for a district: ID, name, owning state code, a checked flag and its
 * list of stations. GetStations builds these from the location response, assigns each one the
 * stations whose district ID matches, and derives the checked flag from them.
 */
package com.belreren.myinfobanjir.model;

import java.io.Serializable;
import java.util.ArrayList;

public class DistrictEntity implements Serializable {
	private String districtID, districtName, stateCode;
	/**
	 * Defaults to false when the empty constructor is used.
	 */
	private boolean isChecked;
	/**
	 * Stored and returned as the same list object, so changes the caller makes to it show up here;
	 * null until setStations or the full constructor sets it.
	 */
	private ArrayList<StationEntity> stations;

	public DistrictEntity() {}

	public DistrictEntity(String districtID, String districtName, boolean isChecked, String stateCode, ArrayList<StationEntity> stations) {
		this.districtID = districtID;
		this.districtName = districtName;
		this.isChecked = isChecked;
		this.stateCode = stateCode;
		this.stations = stations;
	}

	public String getDistrictID() {
		return districtID;
	}

	public void setDistrictID(String districtID) {
		this.districtID = districtID;
	}

	public String getDistrictName() {
		return districtName;
	}

	public void setDistrictName(String districtName) {
		this.districtName = districtName;
	}

	public ArrayList<StationEntity> getStations() {
		return stations;
	}

	public void setStations(ArrayList<StationEntity> stations) {
		this.stations = stations;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setIsChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	public String getStateCode() { return stateCode;
	}

	public void setStateCode(String stateCode) {
		this.stateCode = stateCode;
	}
}
