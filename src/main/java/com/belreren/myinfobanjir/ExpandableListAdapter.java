package com.belreren.myinfobanjir;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.belreren.myinfobanjir.model.StateEntity;

import java.util.ArrayList;

/**
 * First level of the station picker: one group per state, whose single child is a nested list of
 * that state's districts and stations run by SecondLevelAdapter.
 */
public class ExpandableListAdapter extends BaseExpandableListAdapter {
    private Context context;
    private ArrayList<StateEntity> states;
    private LayoutInflater inflater;
    private ExpandableListView listView;

    private int lastExpandedPosition;

    public ExpandableListAdapter(Context context, ArrayList<StateEntity> stateList, ExpandableListView expandableListView) {
        this.context = context;
        this.states = stateList;
        this.listView = expandableListView;

        inflater = LayoutInflater.from(context);
    }

    @Override
    public Object getGroup(int groupPosition) {
        return states.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return states.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(states.get(groupPosition).getStateName());
        return convertView;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return states.get(groupPosition).getDistricts();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // A new nested list each time, since a recycled one may belong to another state.
        ExpandableListView districtList = new NestedListView(context);
        districtList.setAdapter(new SecondLevelAdapter(context, states.get(groupPosition).getDistricts(), districtList));
        return districtList;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A state whose districts have not arrived yet has nothing to open.
        return states.get(groupPosition).getDistricts().isEmpty() ? 0 : 1;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public void onGroupExpanded(int groupPosition)
    {
        if ( groupPosition != lastExpandedPosition )
            listView.collapseGroup(lastExpandedPosition);
        super.onGroupExpanded(groupPosition);
        lastExpandedPosition = groupPosition;
    }

    /**
     * Measures to the full height of its rows, so the whole nested list shows inside a row of the
     * outer list instead of a one-row window.
     */
    private static class NestedListView extends ExpandableListView {
        NestedListView(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
        }
    }
}
