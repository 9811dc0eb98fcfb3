/*
 * Binds RequestView's annotated fields and click handlers to views in its layout, and undoes that
 * binding. The constructor looks up each required view by id, assigns it to the target's field,
 * and attaches debouncing click listeners to the previous and next buttons that call onPreClick
 * and onNextClick. unbind clears those fields and listeners and may run only once per instance.
 */
package com.mivitra.mdispatch.client.feature.trip.request;

import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.gojo.dispatcher.R;

public class RequestView_ViewBinding implements Unbinder {
  /**
   * Bound view, cleared by unbind; unbind uses its null state to detect a second call.
   */
  public RequestView target;

  public View imbPreView;
  public View imbNextView;

  @UiThread
  public RequestView_ViewBinding(RequestView target) {
    // Uses the view itself as the root for lookups.
    this(target, target);
  }

  @UiThread
  public RequestView_ViewBinding(final RequestView target, View source) {
    this.target = target;

    // Each required lookup throws when the id is missing or the view has the wrong type, naming
    // the field in the message.
    target.mContainerVehicleRadio = Utils.findRequiredViewAsType(source, R.id.containerVehicleRadio, "field 'mContainerVehicleRadio'", HorizontalScrollView.class);
    target.mDividerView = Utils.findRequiredView(source, R.id.vDivider, "field 'mDividerView'");
    target.mContainerSlider = Utils.findRequiredViewAsType(source, R.id.containerSlider, "field 'mContainerSlider'", LinearLayout.class);
    target.mContainerConfirmation = Utils.findRequiredViewAsType(source, R.id.containerConfirmation, "field 'mContainerConfirmation'", LinearLayout.class);
    target.mVehicleRadioGroup = Utils.findRequiredViewAsType(source, R.id.vehicleRadioGroup, "field 'mVehicleRadioGroup'", LinearLayout.class);
    target.mContainerVehicleHorizontalScrollView = Utils.findRequiredViewAsType(source, R.id.containerVHSV, "field 'mContainerVehicleHorizontalScrollView'", LinearLayout.class);
    target.mVehicleLabel = Utils.findRequiredViewAsType(source, R.id.vehicleLabel, "field 'mVehicleLabel'", VehicleLabel.class);
    target.mVehSeekBar = Utils.findRequiredViewAsType(source, R.id.vehSeekBar, "field 'mVehSeekBar'", VehSeekBar.class);
    target.mTextViewCreditCard = Utils.findRequiredViewAsType(source, R.id.tvCreditCard, "field 'mTextViewCreditCard'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.imbPre, "method 'onPreClick'");
    imbPreView = view;
    // DebouncingOnClickListener debounces clicks before they reach the target's handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPreClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.imbNext, "method 'onNextClick'");
    imbNextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNextClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    RequestView target = this.target;
    // A second call fails here instead of clearing the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mContainerVehicleRadio = null;
    target.mDividerView = null;
    target.mContainerSlider = null;
    target.mContainerConfirmation = null;
    target.mVehicleRadioGroup = null;
    target.mContainerVehicleHorizontalScrollView = null;
    target.mVehicleLabel = null;
    target.mVehSeekBar = null;
    target.mTextViewCreditCard = null;

    // Listeners are detached so the buttons no longer hold a reference to the target.
    imbPreView.setOnClickListener(null);
    imbPreView = null;
    imbNextView.setOnClickListener(null);
    imbNextView = null;
  }
}
