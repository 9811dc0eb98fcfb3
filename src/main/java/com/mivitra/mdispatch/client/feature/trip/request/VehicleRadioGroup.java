/*
 * Shows the child vehicle types of one VehicleNear as a horizontal row of radio buttons, each
 * tagged with its vehicle type, and passes picks to registered listeners. setVehicleNear rebuilds
 * the row. It keeps the earlier pick when the new vehicle has an option of the same type, and
 * otherwise checks the first button. The settingUp flag makes onCheckedChanged stay silent while
 * those checks are made inside setVehicleNear. getVehicleId reads the checked button's tag and
 * falls back to the parent vehicle's own type.
 */
package com.mivitra.mdispatch.client.feature.trip.request;

import android.content.Context;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.ArrayList;
import java.util.List;

import unnamed.VehicleNear;

/**
 * The options (child vehicle types) of one multi vehicle, as radio buttons in a row. The first one
 * is checked when the vehicle is set; a user's choice is reported to the listeners.
 */
public class VehicleRadioGroup extends RadioGroup implements RadioGroup.OnCheckedChangeListener {

    public interface VehicleRadioGroupListener {
        void onVehicleViewOptionChanged(String optionId, boolean isAnimation);
    }

    private final List<VehicleRadioGroupListener> listeners = new ArrayList<>();
    private VehicleNear vehicleNear;
    /**
     * True only while setVehicleNear is rebuilding the buttons; onCheckedChanged ignores every
     * change made in that window.
     */
    private boolean settingUp;

    public VehicleRadioGroup(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setOnCheckedChangeListener(this);
    }

    public void addListener(VehicleRadioGroupListener listener) {
        listeners.add(listener);
    }

    public void removeListener(VehicleRadioGroupListener listener) {
        listeners.remove(listener);
    }

    public VehicleNear getVehicleNear() {
        return vehicleNear;
    }

    /** The checked option's vehicle type. */
    public String getVehicleId() {
        RadioButton checked = findViewById(getCheckedRadioButtonId());
        // With nothing checked (an empty row), findViewById(-1) gives null and the parent's own
        // type is returned, which needs vehicleNear to be set already.
        return checked == null ? vehicleNear.getVehicleType() : (String) checked.getTag();
    }

    public void setVehicleNear(VehicleNear vehicleNear) {
        // Read before removeAllViews clears the buttons, so the pick can be matched against the
        // new options by vehicle type.
        String selected = this.vehicleNear == null ? null : getVehicleId();
        this.vehicleNear = vehicleNear;
        settingUp = true;
        removeAllViews();
        for (VehicleNear option : vehicleNear.getChild()) {
            RadioButton button = new RadioButton(getContext());
            button.setId(generateViewId());
            button.setTag(option.getVehicleType());
            button.setText(option.getDisplayName());
            addView(button);
            if (option.getVehicleType().equals(selected)) {
                check(button.getId());
            }
        }
        if (getCheckedRadioButtonId() == -1 && getChildCount() > 0) {
            check(getChildAt(0).getId());
        }
        settingUp = false;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        RadioButton checked = findViewById(checkedId);
        if (settingUp || checked == null) {
            return;
        }
        // Loops over a copy, so a listener may add or remove listeners during its callback.
        for (VehicleRadioGroupListener listener : new ArrayList<>(listeners)) {
            listener.onVehicleViewOptionChanged((String) checked.getTag(), true);
        }
    }
}
