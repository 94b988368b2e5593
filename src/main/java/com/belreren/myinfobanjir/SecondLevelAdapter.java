/*
 * Adapts a list of districts, each holding stations, to a two-level expandable list with a
 * checkbox on every row. A synthetic "Select All" district with ID "0" sits at index 0. The click
 * listeners keep three levels of check state consistent: Select All, each district, and each
 * station. Each change writes into the shared DistrictEntity and StationEntity objects and then
 * calls notifyDataSetChanged, so rows redraw from that state. Only one group stays expanded at a
 * time.
 */
package com.belreren.myinfobanjir;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.belreren.myinfobanjir.model.DistrictEntity;
import com.belreren.myinfobanjir.model.StationEntity;

import java.util.ArrayList;

public class SecondLevelAdapter extends BaseExpandableListAdapter {
    private Context context;
    private ArrayList<DistrictEntity> districts;
    private LayoutInflater inflater;
    private ExpandableListView listView;

    private int lastExpandedPosition;

    /**
     * Mutates the caller's list by inserting Select All at index 0; an empty list gets no Select
     * All entry.
     */
    public SecondLevelAdapter(Context context, ArrayList<DistrictEntity> districtList, ExpandableListView expandableListView) {
        this.context = context;
        this.districts = districtList;
        if(districts.size() > 0)
            addSelectAllDistrict(districts.get(0).getStateCode());
        this.listView = expandableListView;

        inflater = LayoutInflater.from(context);
    }

    private void addSelectAllDistrict(String stateCode)
    {
        // If index 0 already has ID "0", nothing is added, so passing the same list to a second
        // adapter does not insert Select All twice.
        if(!districts.get(0).getDistrictID().equalsIgnoreCase("0")){
            DistrictEntity defaultDistrict = new DistrictEntity();
            defaultDistrict.setIsChecked(false);
            // An empty station list means the Select All group has no children.
            defaultDistrict.setStations(new ArrayList<StationEntity>());
            defaultDistrict.setDistrictName("Select All");
            defaultDistrict.setDistrictID("0");
            defaultDistrict.setStateCode(stateCode);

            districts.add(0, defaultDistrict);
        }
    }

    @Override
    public Object getGroup(int groupPosition) {
        return districts.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return districts.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are positions; hasStableIds reports true on that basis.
        return groupPosition;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
    {
        // Rows are recycled, so the text, check state and listener are all reset from the data on
        // every bind.
        final DistrictEntity district = (DistrictEntity) getGroup(groupPosition);
        if ( convertView == null ){
            convertView = inflater.inflate(R.layout.list_district_group, parent, false);
        }

        TextView textView = (TextView) convertView.findViewById(R.id.districts);
        final CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.district_checkbox);

        textView.setText(district.getDistrictName());
        checkBox.setChecked(district.isChecked());

        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A CheckBox toggles before onClick runs, so isChecked already shows the state the
                // user just chose.
                if (district.getDistrictID().equalsIgnoreCase("0") && checkBox.isChecked()) {
                    // Select All has been checked, select all respective districts & stations
                    for (DistrictEntity d: districts) {
                        for (StationEntity s: d.getStations()) {
                            s.setIsChecked(true);
                        }
                        d.setIsChecked(true);
                    }
                    notifyDataSetChanged(); // Inform parent ListView that something has changed.
                } else if(district.getDistrictID().equalsIgnoreCase("0")) {
                    // Select All checkbox has been unchecked
                    for (DistrictEntity d: districts) {
                        for (StationEntity s : d.getStations()) {
                            s.setIsChecked(false);
                        }
                        d.setIsChecked(false);
                    }
                    notifyDataSetChanged(); // Inform parent ListView that something has changed.
                } else if (checkBox.isChecked()) {
                    // District has been checked
                    district.setIsChecked(true);

                    // Set other stations in district as checked
                    for (StationEntity s : district.getStations()) {
                        s.setIsChecked(true);
                    }

                    // Check the same for "All Districts" option
                    int dCount = 1;

                    for (int x = 1; x < districts.size(); x++) {
                        if (districts.get(x).isChecked())
                            dCount++;
                    }

                    if (dCount == districts.size()) {
                        //select all auto-check
                        districts.get(0).setIsChecked(true);
                    }

                    // Since list is a complex UI widget; Have to inform Adapter that data may be altered
                    notifyDataSetChanged();
                } else {
                    //If unchecked, uncheck this district and its stations.
                    district.setIsChecked(false);

                    // Immediately discount as Select All cannot be checked anymore
                    districts.get(0).setIsChecked(false);

                    for (StationEntity s : district.getStations()) {
                        s.setIsChecked(false);
                    }
                    notifyDataSetChanged();
                }
            }
        });
        return convertView;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return districts.get(groupPosition).getStations().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
    {
        final DistrictEntity district = (DistrictEntity) getGroup(groupPosition);
        final StationEntity station = district.getStations().get(childPosition);

        if ( convertView == null ){
            convertView = inflater.inflate(R.layout.list_stations, parent, false);
        }

        TextView textView = (TextView) convertView.findViewById(R.id.stations);
        final CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.station_checkbox);

        textView.setText(station.getStationName());
        checkBox.setChecked(station.isChecked());

        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isChecked here is already the toggled state, as in the group listener.
                if (checkBox.isChecked()) {
                    int sCount = 0;
                    int dCount = 0;

                    station.setIsChecked(true);

                    // If all other checkboxes within district are checked, check the district too
                    for (StationEntity s : district.getStations()) {
                        if (s.isChecked())
                            sCount++;
                    }

                    if (sCount == district.getStations().size()) {
                        //district auto-check
                        district.setIsChecked(true);
                    }

                    // Check the same for "All Districts" option
                    for (int x = 1; x < districts.size(); x++) {
                        if (districts.get(x).isChecked())
                            dCount++;
                    }

                    if (dCount == districts.size() - 1) {
                        //select all auto-check
                        districts.get(0).setIsChecked(true);
                    }

                    // Since list is a complex UI widget; Have to inform Adapter that data may be altered
                    notifyDataSetChanged();
                } else {
                    // If unchecked, uncheck district.

                    station.setIsChecked(false);
                    // Unchecking one station clears its district and Select All, while the
                    // district's other stations stay as they were.
                    district.setIsChecked(false);

                    //immediately discount as Select All cannot be checked anymore
                    districts.get(0).setIsChecked(false);

                    notifyDataSetChanged();
                }
            }
        });

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return districts.get(groupPosition).getStations().size();
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Collapses the previously expanded group first. lastExpandedPosition starts at 0, so the
     * first expansion of another group collapses group 0, which has no effect if it was not open.
     */
    @Override
    public void onGroupExpanded(int groupPosition)
    {
        if ( groupPosition != lastExpandedPosition )
            listView.collapseGroup(lastExpandedPosition);
        super.onGroupExpanded(groupPosition);
        lastExpandedPosition = groupPosition;
    }
}
