/*
 * Binds the booking fragment's views by id and wires nine clickable views to its handlers. The
 * constructor looks up each required view, casts it where the fragment has a typed field, and
 * keeps every clicked view in a field here. unbind then clears the fragment's twenty fields and
 * detaches the nine listeners, and can run only once per binding.
 */
package com.mivitra.mdispatch.client.feature.trip;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.gojo.dispatcher.R;
import com.mivitra.mdispatch.client.feature.trip.request.RequestView;

/**
 * Implements Butter Knife's Unbinder; calling unbind is what releases the references set here.
 */
public class NewBookFragment_ViewBinding implements Unbinder {
  /**
   * Non-null while bound; unbind sets it to null, which is how a second unbind is detected.
   */
  public NewBookFragment target;

  /**
   * Each of these nine fields keeps a view that got a click listener, so unbind can detach exactly
   * those listeners.
   */
  public View viewImClearDestination;

  public View viewBtnPreBook;

  public View viewBtnRequestCab;

  public View viewLlPromo;

  public View viewTvAddToPickUp;

  public View viewTvCreditCard;

  public View viewTvETAFare;

  public View viewTvPickUp;

  public View viewTvTimePickup;

  @UiThread
  public NewBookFragment_ViewBinding(final NewBookFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is absent or the view has another type; the quoted
    // text names the field in that error.
    target.mEditFullName = Utils.findRequiredViewAsType(source, R.id.edtFullName, "field 'mEditFullName'", EditText.class);
    target.mEditNote = Utils.findRequiredViewAsType(source, R.id.edtNote, "field 'mEditNote'", EditText.class);
    // When a view has both a field and a handler, it is found untyped first so the same instance
    // can be cast for the field and kept for unbind.
    view = Utils.findRequiredView(source, R.id.tvTimePickup, "field 'mTextViewTimePickup' and method 'onTimePickupClick'");
    target.mTextViewTimePickup = Utils.castView(view, R.id.tvTimePickup, "field 'mTextViewTimePickup'", TextView.class);
    viewTvTimePickup = view;
    // The debouncing listener drops a click that arrives before the main thread has re-enabled
    // clicks after the previous one, so a double tap runs the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onTimePickupClick();
      }
    });
    target.mRequestView = Utils.findRequiredViewAsType(source, R.id.requestView, "field 'mRequestView'", RequestView.class);
    // No type is given, so these fields receive a plain View.
    target.mHeaderConfirm = Utils.findRequiredView(source, R.id.headerConfirm, "field 'mHeaderConfirm'");
    target.mETAProgressView = Utils.findRequiredView(source, R.id.progressETA, "field 'mETAProgressView'");
    // The field keeps the spelling mIMCLearDestination; renaming it in the fragment requires the
    // same change here.
    view = Utils.findRequiredView(source, R.id.imClearDestination, "field 'mIMCLearDestination' and method 'onClearDestinationClick'");
    target.mIMCLearDestination = Utils.castView(view, R.id.imClearDestination, "field 'mIMCLearDestination'", ImageButton.class);
    viewImClearDestination = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClearDestinationClick();
      }
    });
    target.mContainTimePickup = Utils.findRequiredView(source, R.id.llTime, "field 'mContainTimePickup'");
    target.tvNoSupArea = Utils.findRequiredViewAsType(source, R.id.tvNoSupArea, "field 'tvNoSupArea'", TextView.class);
    target.mModeView = Utils.findRequiredViewAsType(source, R.id.rgMode, "field 'mModeView'", RadioGroup.class);
    target.mContainDispatch = Utils.findRequiredView(source, R.id.containDispatch, "field 'mContainDispatch'");
    target.viewEta = Utils.findRequiredView(source, R.id.viewEta, "field 'viewEta'");
    view = Utils.findRequiredView(source, R.id.tvETAFare, "field 'mETAView' and method 'onETAClick'");
    target.mETAView = Utils.castView(view, R.id.tvETAFare, "field 'mETAView'", TextView.class);
    viewTvETAFare = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onETAClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnPreBook, "field 'btnPreBook' and method 'onPreBookClick'");
    target.btnPreBook = Utils.castView(view, R.id.btnPreBook, "field 'btnPreBook'", Button.class);
    viewBtnPreBook = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onPreBookClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnRequestCab, "field 'mButtonRequestCab' and method 'onRequestCabClick'");
    target.mButtonRequestCab = Utils.castView(view, R.id.btnRequestCab, "field 'mButtonRequestCab'", Button.class);
    viewBtnRequestCab = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onRequestCabClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.tvPickUp, "field 'mTextViewPickUpLocation' and method 'onSearchFromClick'");
    target.mTextViewPickUpLocation = Utils.castView(view, R.id.tvPickUp, "field 'mTextViewPickUpLocation'", TextView.class);
    viewTvPickUp = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSearchFromClick();
      }
    });
    target.mPinView = Utils.findRequiredViewAsType(source, R.id.pinView, "field 'mPinView'", TextView.class);
    target.mTextViewPromo = Utils.findRequiredViewAsType(source, R.id.tvPromoCode, "field 'mTextViewPromo'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tvAddToPickUp, "field 'mTextViewDestination' and method 'onSearchToClick'");
    target.mTextViewDestination = Utils.castView(view, R.id.tvAddToPickUp, "field 'mTextViewDestination'", TextView.class);
    viewTvAddToPickUp = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSearchToClick();
      }
    });
    target.llDestination = Utils.findRequiredViewAsType(source, R.id.llDestination, "field 'llDestination'", LinearLayout.class);
    // The promo row and the card row have a handler but no field.
    view = Utils.findRequiredView(source, R.id.llPromo, "method 'onPromoCodeClick'");
    viewLlPromo = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onPromoCodeClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.tvCreditCard, "method 'onCreditClick'");
    viewTvCreditCard = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCreditClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    NewBookFragment target = this.target;
    // A second unbind fails fast instead of touching nulled fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the rest means the check above rejects any further unbind.
    this.target = null;

    // Nulling the fragment's fields drops its references to the views; using them after unbind
    // throws NullPointerException.
    target.mEditFullName = null;
    target.mEditNote = null;
    target.mTextViewTimePickup = null;
    target.mRequestView = null;
    target.mHeaderConfirm = null;
    target.mETAProgressView = null;
    target.mIMCLearDestination = null;
    target.mContainTimePickup = null;
    target.tvNoSupArea = null;
    target.mModeView = null;
    target.mContainDispatch = null;
    target.viewEta = null;
    target.mETAView = null;
    target.btnPreBook = null;
    target.mButtonRequestCab = null;
    target.mTextViewPickUpLocation = null;
    target.mPinView = null;
    target.mTextViewPromo = null;
    target.mTextViewDestination = null;
    target.llDestination = null;

    // Listeners are removed before the views are dropped, so the views no longer point back to the
    // fragment through their handlers.
    viewImClearDestination.setOnClickListener(null);
    viewImClearDestination = null;
    viewBtnPreBook.setOnClickListener(null);
    viewBtnPreBook = null;
    viewBtnRequestCab.setOnClickListener(null);
    viewBtnRequestCab = null;
    viewLlPromo.setOnClickListener(null);
    viewLlPromo = null;
    viewTvAddToPickUp.setOnClickListener(null);
    viewTvAddToPickUp = null;
    viewTvCreditCard.setOnClickListener(null);
    viewTvCreditCard = null;
    viewTvETAFare.setOnClickListener(null);
    viewTvETAFare = null;
    viewTvPickUp.setOnClickListener(null);
    viewTvPickUp = null;
    viewTvTimePickup.setOnClickListener(null);
    viewTvTimePickup = null;
  }
}
