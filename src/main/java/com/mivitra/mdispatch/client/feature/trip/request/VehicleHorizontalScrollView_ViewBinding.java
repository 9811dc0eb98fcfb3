/*
 * Binds the vehicle radio group into the scroll view and clears it on unbind, which may run only
 * once.
 */
package com.mivitra.mdispatch.client.feature.trip.request;

import android.view.View;
import android.widget.RadioGroup;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.gojo.dispatcher.R;

public class VehicleHorizontalScrollView_ViewBinding implements Unbinder {
  public VehicleHorizontalScrollView target;

  @UiThread
  public VehicleHorizontalScrollView_ViewBinding(VehicleHorizontalScrollView target) {
    // A view binds its own children: the view itself is the source.
    this(target, target);
  }

  @UiThread
  public VehicleHorizontalScrollView_ViewBinding(VehicleHorizontalScrollView target, View source) {
    this.target = target;

    // Throws if no view with this id exists under source or if it is not a RadioGroup.
    target.mRadioGroup = Utils.findRequiredViewAsType(source, R.id.vehicle, "field 'mRadioGroup'", RadioGroup.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VehicleHorizontalScrollView target = this.target;
    // A second unbind throws because target was already nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRadioGroup = null;
  }
}
