/*
 * Binds MyBookDetailsActivity's views and clicks to the activity and later undoes that. The
 * constructor looks up each id in the source view, stores the views the activity keeps in its
 * fields, and attaches debounced click listeners that call the activity's handlers; unbind clears
 * those fields and listeners. The view fields of this class exist only so that unbind can remove
 * their listeners.
 */
package com.mivitra.mdispatch.client.feature.mybooking;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.gojo.dispatcher.R;
import com.mivitra.mdispatch.client.core.control.RoundedImageView;

public class MyBookDetailsActivity_ViewBinding implements Unbinder {
  public MyBookDetailsActivity target;

  public View viewBtnUpdate;

  public View viewBtnCancel;

  public View viewImCall;

  public View viewTvEditTo;

  public View viewTvEditNote;

  public View viewImMessage;

  @UiThread
  public MyBookDetailsActivity_ViewBinding(MyBookDetailsActivity target) {
    // With no source given, the whole window's decor view is searched.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MyBookDetailsActivity_ViewBinding(final MyBookDetailsActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails when the id is not in the layout; the text names the field and method
    // for that failure's message.
    view = Utils.findRequiredView(source, R.id.btnUpdate, "field 'mBtnUpdate' and method 'updateBook'");
    target.mBtnUpdate = Utils.castView(view, R.id.btnUpdate, "field 'mBtnUpdate'", Button.class);
    viewBtnUpdate = view;
    // A tap arriving right after another, before the main thread has run its next queued task, is
    // ignored, so a double tap runs updateBook once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.updateBook();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnCancel, "field 'mBtnCancel' and method 'onCancelClick'");
    target.mBtnCancel = Utils.castView(view, R.id.btnCancel, "field 'mBtnCancel'", Button.class);
    viewBtnCancel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCancelClick();
      }
    });
    // These two are bound as plain views, with no type check.
    target.mProAvatar = Utils.findRequiredView(source, R.id.progressAvatar, "field 'mProAvatar'");
    target.mProVehicle = Utils.findRequiredView(source, R.id.progressVehicle, "field 'mProVehicle'");
    target.imAvatar = Utils.findRequiredViewAsType(source, R.id.imAvatar, "field 'imAvatar'", RoundedImageView.class);
    target.imVehicle = Utils.findRequiredViewAsType(source, R.id.imVehicle, "field 'imVehicle'", RoundedImageView.class);
    target.mScrollView = Utils.findRequiredViewAsType(source, R.id.llScroll, "field 'mScrollView'", LinearLayout.class);
    // The call, edit and message controls get click handlers only; the activity keeps no field for
    // them.
    view = Utils.findRequiredView(source, R.id.imCall, "method 'onCallClick'");
    viewImCall = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCallClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.tvEditTo, "method 'onEditDestinationClick'");
    viewTvEditTo = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onEditDestinationClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.tvEditNote, "method 'onEditNoteClick'");
    viewTvEditNote = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onEditNoteClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.imMessage, "method 'onMessageClick'");
    viewImMessage = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onMessageClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MyBookDetailsActivity target = this.target;
    // A second unbind throws, because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The activity's view fields are nulled, so code running after onDestroy finds null rather
    // than a detached view.
    target.mBtnUpdate = null;
    target.mBtnCancel = null;
    target.mProAvatar = null;
    target.mProVehicle = null;
    target.imAvatar = null;
    target.imVehicle = null;
    target.mScrollView = null;

    // Listeners are removed so the views no longer hold handlers that reference the activity.
    viewBtnUpdate.setOnClickListener(null);
    viewBtnUpdate = null;
    viewBtnCancel.setOnClickListener(null);
    viewBtnCancel = null;
    viewImCall.setOnClickListener(null);
    viewImCall = null;
    viewTvEditTo.setOnClickListener(null);
    viewTvEditTo = null;
    viewTvEditNote.setOnClickListener(null);
    viewTvEditNote = null;
    viewImMessage.setOnClickListener(null);
    viewImMessage = null;
  }
}
