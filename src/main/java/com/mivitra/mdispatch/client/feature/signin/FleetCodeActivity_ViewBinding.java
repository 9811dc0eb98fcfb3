/*
 * Connects FleetCodeActivity to its layout: the edtFleetCode field is filled from the view tree
 * and the continue button gets a debounced click listener that calls onContinueClick. The
 * one-argument constructor uses the window's decor view as the root. unbind reverses both steps
 * and keeps the button reference only so its listener can be removed.
 */
package com.mivitra.mdispatch.client.feature.signin;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.gojo.dispatcher.R;

public class FleetCodeActivity_ViewBinding implements Unbinder {
  public FleetCodeActivity target;

  public View viewBtnContinueFleet;

  @UiThread
  public FleetCodeActivity_ViewBinding(FleetCodeActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public FleetCodeActivity_ViewBinding(final FleetCodeActivity target, View source) {
    this.target = target;

    View view;
    target.edtFleetCode = Utils.findRequiredViewAsType(source, R.id.edtFleetCode, "field 'edtFleetCode'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btnContinueFleet, "method 'onContinueClick'");
    viewBtnContinueFleet = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onContinueClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    FleetCodeActivity target = this.target;
    // Nulling target first makes a second unbind call throw instead of clearing views twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.edtFleetCode = null;

    viewBtnContinueFleet.setOnClickListener(null);
    viewBtnContinueFleet = null;
  }
}
