/*
 * Rebuilds one centred label per vehicle each time the list is set.
 */
package com.mivitra.mdispatch.client.feature.trip.request;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import unnamed.VehicleNear;

/** The names of the vehicle seek bar's nodes, one equal share of the width each. */
public class VehicleLabel extends LinearLayout {

    public VehicleLabel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setVehicleNears(List<VehicleNear> vehicleNears) {
        // Clearing first keeps repeated calls from stacking labels; an empty list leaves the row
        // blank.
        removeAllViews();
        for (VehicleNear near : vehicleNears) {
            TextView label = new TextView(getContext());
            label.setGravity(Gravity.CENTER);
            label.setText(near.getDisplayName());
            // Zero width with weight 1 splits the width evenly: four vehicles in a 400-pixel row
            // get 100 pixels each.
            addView(label, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }
}
