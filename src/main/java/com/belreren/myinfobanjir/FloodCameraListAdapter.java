/*
 * Shows a list of CameraEntity items, one row per item, displaying only the name. Both camera
 * screens use it: for states and for the cameras of a state.
 */
package com.belreren.myinfobanjir;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belreren.myinfobanjir.model.CameraEntity;

import java.util.List;

public class FloodCameraListAdapter extends ArrayAdapter<CameraEntity>
{
    /**
     * The layout inflated into each new row.
     */
    int resource;

    public FloodCameraListAdapter(Context context, int layoutResource, List<CameraEntity> items)
    {
        super(context, layoutResource, items);
        resource = layoutResource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        LinearLayout listView;

        CameraEntity cameraEntity = getItem(position);

        // A new row is a LinearLayout with the layout inflated into it; a recycled row is reused
        // as it is.
        if (convertView == null)
        {
            listView = new LinearLayout(getContext());
            String inflater = Context.LAYOUT_INFLATER_SERVICE;
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(inflater);
            // attachToRoot is true, so the inflated views are added as children of the wrapper.
            vi.inflate(resource, listView, true);
        }
        else
        {

            listView = (LinearLayout) convertView;
        }

        TextView cameraText = (TextView) listView.findViewById(R.id.listText);
        // Runs for new and recycled rows alike, so a reused row always gets its current item's
        // name.
        cameraText.setText(cameraEntity.getCamName());

        return listView;
    }
}
