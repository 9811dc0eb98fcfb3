/*
 * A vertical panel for choosing a vehicle type when requesting a trip, in one of two layouts
 * picked by AppFlags.TAXI_GROUP. In group mode a seek bar and label list every type, and each
 * multi type gets its own hidden horizontal scroll view of child types. Otherwise each multi type
 * gets a radio group and a single scroll view holds the whole list. setVehicleNears stores the
 * list and reconciles these child views with it. Child widgets report back through the three
 * listener interfaces; updateVehicleNear and notifyVehicleChanged record selectedVehicleType and
 * pass the change to RequestViewCallback, while a repeat pick of the selected type is sent as a
 * click. Views are bound in onFinishInflate, before any other method can touch them.
 */
package com.mivitra.mdispatch.client.feature.trip.request;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.gojo.dispatcher.R;
import com.google.common.base.Predicate;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppFlags;
import unnamed.AppLogger;
import com.google.common.collect.Iterables;
import unnamed.VehicleNear;

public class RequestView extends LinearLayout implements
        VehicleHorizontalScrollView.VehicleHorizontalListener,
        VehSeekBar.VehicleSeekListener, VehicleRadioGroup.VehicleRadioGroupListener {
    @BindView(R.id.containerVehicleRadio)
    public HorizontalScrollView mContainerVehicleRadio;
    @BindView(R.id.vDivider)
    public View mDividerView;
    @BindView(R.id.containerSlider)
    public LinearLayout mContainerSlider;
    @BindView(R.id.containerConfirmation)
    public LinearLayout mContainerConfirmation;
    @BindView(R.id.vehicleRadioGroup)
    public LinearLayout mVehicleRadioGroup;
    @BindView(R.id.containerVHSV)
    public LinearLayout mContainerVehicleHorizontalScrollView;
    @BindView(R.id.vehicleLabel)
    public VehicleLabel mVehicleLabel;
    @BindView(R.id.vehSeekBar)
    public VehSeekBar mVehSeekBar;
    @BindView(R.id.tvCreditCard)
    public TextView mTextViewCreditCard;

    /**
     * Top-level entries, each possibly holding children; it stays null until setVehicleNears, and
     * the lookup methods iterate it.
     */
    public List<VehicleNear> vehicleNears;
    /**
     * Last value passed to notifyVehicleChanged; click handlers compare against it to tell a
     * repeat pick from a new one.
     */
    public String selectedVehicleType;
    public RequestViewCallback listener;
    /**
     * Scroll view currently shown and driven by the next and previous arrows.
     */
    public VehicleHorizontalScrollView selectedScrollView;
    public boolean confirmationShown;

    public RequestView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Every child of the container is cast, so only VehicleHorizontalScrollView instances may be
     * added to it.
     */
    private List<VehicleHorizontalScrollView> getVehicleHorizontalScrollView() {
        List<VehicleHorizontalScrollView> scrollViews = new ArrayList<>();
        VehicleHorizontalScrollView horizontalScrollView;
        for (int i = 0; i < mContainerVehicleHorizontalScrollView.getChildCount(); i++) {
            horizontalScrollView = (VehicleHorizontalScrollView) mContainerVehicleHorizontalScrollView.getChildAt(i);
            scrollViews.add(horizontalScrollView);
        }
        return scrollViews;
    }

    private List<VehicleRadioGroup> getVehicleRadioGroups() {
        List<VehicleRadioGroup> radioGroups = new ArrayList<>();
        VehicleRadioGroup radioGroup;
        for (int i = 0; i < mVehicleRadioGroup.getChildCount(); i++) {
            radioGroup = (VehicleRadioGroup) mVehicleRadioGroup.getChildAt(i);
            radioGroups.add(radioGroup);
        }
        return radioGroups;
    }

    private void setConfirmationView(boolean confirmationShown) {
        this.confirmationShown = confirmationShown;
    }

    /**
     * Searches top-level entries first, then the children of each entry, one level deep. For type
     * "B" that is a child of entry "A", the child "B" is returned and not "A". Returns null when
     * no entry matches.
     */
    public final VehicleNear findVehicleNear(String vehicleType) {
        VehicleNear near = Iterables.tryFind(vehicleNears, vehicleTypePredicate(vehicleType)).orNull();
        if (near == null) {
            for (VehicleNear nearSelect : vehicleNears) {
                if (nearSelect.getChild() != null) {
                    near = Iterables.tryFind(nearSelect.getChild(), vehicleTypePredicate(vehicleType)).orNull();
                    if (near != null) {
                        return near;
                    }
                }
            }
        }
        return near;
    }

    public final Predicate<VehicleNear> vehicleTypePredicate(final String vehicleType) {
        return near -> near != null && near.getVehicleType().equals(vehicleType);
    }

    @Override
    public void backToHome() {
        if (listener != null) {
            listener.backToHome();
        }
    }

    /**
     * Matches by vehicle type rather than identity, so a new VehicleNear object with the same type
     * finds the existing view.
     */
    public final VehicleHorizontalScrollView findHorizontalScrollView(List<VehicleHorizontalScrollView> scrollViews, final VehicleNear near) {
        return Iterables.tryFind(scrollViews, scrollView -> near != null && scrollView != null
                && scrollView.getVehicleNear().getVehicleType().equals(near.getVehicleType())).orNull();
    }

    public final VehicleRadioGroup findRadioGroup(List<VehicleRadioGroup> radioGroups, final VehicleNear near) {
        return Iterables.tryFind(radioGroups, group -> near != null && group != null
                && group.getVehicleNear().getVehicleType().equals(near.getVehicleType())).orNull();
    }

    /**
     * Hides every group view and then shows the one matching the type, if any. When a group view
     * matches, the view's own vehicle id is reported instead of the requested type; otherwise the
     * type is reported and the containers are hidden.
     */
    public final void updateVehicleNear(String vehicleType, boolean isAnimation) {
        VehicleNear near = findVehicleNear(vehicleType);
        if (AppFlags.TAXI_GROUP) {
            List<VehicleHorizontalScrollView> viewHorizontalScrolls = getVehicleHorizontalScrollView();
            for (VehicleHorizontalScrollView scrollView : viewHorizontalScrolls) {
                scrollView.setVisibility(GONE);
            }

            selectedScrollView = findHorizontalScrollView(viewHorizontalScrolls, near);
            if (selectedScrollView != null) {
                mContainerVehicleHorizontalScrollView.setVisibility(VISIBLE);
                mDividerView.setVisibility(VISIBLE);
                selectedScrollView.setVisibility(VISIBLE);
                notifyVehicleChanged(selectedScrollView.getVehicleId(), isAnimation);
                // near is non-null here, since a scroll view is only found for a non-null near;
                // the arrows are considered only when there are more than three children.
                findViewById(R.id.imbNext).setVisibility(near.getChild() != null && near.getChild().size() > 3
                        && !selectedScrollView.canScrollNext() ? VISIBLE : INVISIBLE);
                findViewById(R.id.imbPre).setVisibility(near.getChild() != null && near.getChild().size() > 3
                        && selectedScrollView.canScrollPrevious() ? VISIBLE : INVISIBLE);
            } else {
                notifyVehicleChanged(vehicleType, isAnimation);
                mContainerVehicleHorizontalScrollView.setVisibility(GONE);
                mDividerView.setVisibility(GONE);
                findViewById(R.id.imbNext).setVisibility(INVISIBLE);
                findViewById(R.id.imbPre).setVisibility(INVISIBLE);
            }
        } else {
            List<VehicleRadioGroup> viewRadioGroups = getVehicleRadioGroups();
            for (VehicleRadioGroup radioGroup : viewRadioGroups) {
                radioGroup.setVisibility(GONE);
            }
            VehicleRadioGroup radioGroup = findRadioGroup(viewRadioGroups, near);
            if (radioGroup != null) {
                mContainerVehicleRadio.setVisibility(VISIBLE);
                mDividerView.setVisibility(VISIBLE);
                radioGroup.setVisibility(VISIBLE);
                notifyVehicleChanged(radioGroup.getVehicleId(), isAnimation);
            } else {
                notifyVehicleChanged(vehicleType, isAnimation);
                mContainerVehicleRadio.setVisibility(GONE);
                mDividerView.setVisibility(GONE);
            }
        }
    }

    /**
     * The field is updated before the listener runs, so the listener can read the new selection.
     */
    public final void notifyVehicleChanged(String type, boolean isAnimation) {
        selectedVehicleType = type;
        if (listener != null) {
            listener.onVehicleChanged(type, isAnimation);
        }
        AppLogger.e("RequestView", "updateDriverNear - " + type);
    }

    public boolean isConfirmationView() {
        return confirmationShown;
    }

    /**
     * Reconciles scroll views with the list: a single-vehicle type loses its view, while a multi
     * type reuses its view or gets a new one that stays hidden until updateVehicleNear shows it.
     * Views for types missing from the list are left in place.
     */
    public final void updateHorizontalScrollViews(List<VehicleNear> vehicleNearList) {
        List<VehicleHorizontalScrollView> viewHorizontalScrolls = getVehicleHorizontalScrollView();
        for (VehicleNear near : vehicleNearList) {
            VehicleHorizontalScrollView scrollView = findHorizontalScrollView(viewHorizontalScrolls, near);
            if (!near.isMulti()) {
                if (scrollView != null) {
                    mContainerVehicleHorizontalScrollView.removeView(scrollView);
                }
                continue;
            }
            if (scrollView == null) {
                scrollView = new VehicleHorizontalScrollView(getContext());
                scrollView.setVisibility(GONE);
                mContainerVehicleHorizontalScrollView.addView(scrollView);
            }
            scrollView.setListener(this);
            scrollView.setVehicleNear(near);
        }
    }

    public final void updateRadioGroups() {
        List<VehicleRadioGroup> viewRadioGroups = getVehicleRadioGroups();
        for (VehicleNear near : vehicleNears) {
            VehicleRadioGroup radioGroup = findRadioGroup(viewRadioGroups, near);
            // The listener is removed before the view, so a detached group cannot call back into
            // this view.
            if (!near.isMulti()) {
                if (radioGroup != null) {
                    radioGroup.removeListener(RequestView.this);
                    mVehicleRadioGroup.removeView(radioGroup);
                }
                continue;
            }
            if (radioGroup == null) {
                // addListener runs only on creation, so a reused group is not registered twice.
                radioGroup = new VehicleRadioGroup(getContext());
                radioGroup.addListener(this);
                radioGroup.setVisibility(GONE);
                mVehicleRadioGroup.addView(radioGroup);
            }
            radioGroup.setVehicleNear(near);
        }
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // Fields are null until bind runs, so the seek bar listener can only be set after it.
        ButterKnife.bind(this);
        mVehSeekBar.setListener(this);
    }

    @Override
    public void onHideNext(boolean hide) {
        findViewById(R.id.imbNext).setVisibility(hide ? INVISIBLE : VISIBLE);
    }

    @Override
    public void onHidePre(boolean hide) {
        findViewById(R.id.imbPre).setVisibility(hide ? INVISIBLE : VISIBLE);
    }

    @OnClick(R.id.imbNext)
    public void onNextClick() {
        if (selectedScrollView != null) {
            selectedScrollView.pageScroll(View.FOCUS_RIGHT);
        }
    }

    @OnClick(R.id.imbPre)
    public void onPreClick() {
        if (selectedScrollView != null) {
            selectedScrollView.pageScroll(View.FOCUS_LEFT);
        }
    }

    /**
     * A type with no horizontal scroll view is forwarded straight away as a click; listener is not
     * null-checked here, so setListener must come first.
     */
    @Override
    public void onSeeBarVehicleClick(String vehicleId) {
        VehicleNear vehicle = findVehicleNear(vehicleId);
        List<VehicleHorizontalScrollView> viewHorizontalScrolls = getVehicleHorizontalScrollView();
        selectedScrollView = findHorizontalScrollView(viewHorizontalScrolls, vehicle);
        if (selectedScrollView == null) {
            listener.onVehicleClick(vehicleId);
        }
    }

    @Override
    public void onVehicleClick(String vehicleType) {
        if (listener != null) {
            // Only a pick of the type that is already selected is forwarded, so the first pick
            // changes the selection and the second counts as a click.
            if (vehicleType.equals(selectedVehicleType)) {
                VehicleNear vehicle = findVehicleNear(vehicleType);
                if (AppFlags.TAXI_GROUP) {
                    List<VehicleHorizontalScrollView> viewHorizontalScrolls = getVehicleHorizontalScrollView();
                    selectedScrollView = findHorizontalScrollView(viewHorizontalScrolls, vehicle);
                    // In group mode, a type with a scroll view counts as clicked only when that
                    // view's current id equals the type.
                    if (selectedScrollView == null || vehicleType.equals(selectedScrollView.getVehicleId())) {
                        listener.onVehicleClick(vehicleType);
                    }
                } else {
                    List<VehicleRadioGroup> viewRadioGroups = getVehicleRadioGroups();
                    VehicleRadioGroup radioGroup = findRadioGroup(viewRadioGroups, vehicle);
                    if (radioGroup == null) {
                        listener.onVehicleClick(vehicleType);
                    }
                }
            }
        }
    }

    @Override
    public void onVehicleNearChanged(String vehicleType, boolean isAnimation) {
        updateVehicleNear(vehicleType, isAnimation);
    }

    @Override
    public void onVehicleNearHorizontalChanged(String vehicleType, boolean isAnimation) {
        // In group mode the selection is only recorded; a repeat pick made with animation is
        // handled as a click.
        if (AppFlags.TAXI_GROUP) {
            if (!vehicleType.equals(selectedVehicleType)) {
                notifyVehicleChanged(vehicleType, isAnimation);
            } else if (isAnimation) {
                onVehicleClick(vehicleType);
            }
        } else {
            updateVehicleNear(vehicleType, isAnimation);
        }
    }

    @Override
    public void onVehicleViewOptionChanged(String optionId, boolean isAnimation) {
        // A repeat pick made with animation calls listener directly, without the null check used
        // elsewhere.
        if (!optionId.equals(selectedVehicleType)) {
            notifyVehicleChanged(optionId, isAnimation);
        } else {
            if (isAnimation) {
                listener.onVehicleClick(optionId);
            }
        }
    }

    /**
     * Only the horizontal scroll container is emptied; radio groups and vehicleNears stay.
     */
    public void removeAllView() {
        selectedVehicleType = null;
        selectedScrollView = null;
        if (mContainerVehicleHorizontalScrollView != null) {
            mContainerVehicleHorizontalScrollView.removeAllViews();
        }
    }

    public void setListener(RequestViewCallback listener) {
        this.listener = listener;
    }

    /**
     * Keeps the last four characters behind "***" for input longer than four: "4111111111111111"
     * becomes "***1111". Shorter, empty or null input is passed to setText unchanged.
     */
    public void setSelectedCard(String cardNumber) {
        String last4digitCard = cardNumber;
        if (!TextUtils.isEmpty(cardNumber) && cardNumber.length() > 4) {
            last4digitCard = "***" + cardNumber.substring(cardNumber.length() - 4, cardNumber.length());
        }
        mTextViewCreditCard.setText(last4digitCard);
    }

    public void setSelectedCard(int cardNumberResId) {
        mTextViewCreditCard.setText(cardNumberResId);
    }

    /**
     * Must run after inflation, since it writes to bound views.
     */
    public void setVehicleNears(List<VehicleNear> vehicleNearList) {
        this.vehicleNears = vehicleNearList;
        if (AppFlags.TAXI_GROUP) {
            updateHorizontalScrollViews(vehicleNearList);
            mVehicleLabel.setVehicleNears(vehicleNearList);
            mVehicleLabel.setVisibility(VISIBLE);
            mVehSeekBar.setVehicleNears(vehicleNearList);
            mVehSeekBar.setSelectedVehicle(selectedVehicleType);
            mVehSeekBar.setVisibility(VISIBLE);
            mContainerVehicleRadio.setVisibility(GONE);
        } else {
            mVehSeekBar.setVisibility(GONE);
            updateRadioGroups();
            // Outside group mode a single scroll view holds the whole list; it is created once and
            // replaces whatever the container held.
            if (selectedScrollView == null) {
                selectedScrollView = new VehicleHorizontalScrollView(getContext());
                mContainerVehicleHorizontalScrollView.removeAllViews();
                mContainerVehicleHorizontalScrollView.addView(selectedScrollView);
            }
            selectedScrollView.setListener(this);
            selectedScrollView.setVehicleNears(vehicleNearList);
            // The next arrow is considered only when more than three types are listed.
            findViewById(R.id.imbNext).setVisibility(vehicleNearList.size() > 3 && !selectedScrollView.canScrollNext()
                    ? VISIBLE : INVISIBLE);
            selectedScrollView.notifyDataSetChanged();
        }
    }

    /**
     * Shows confirmation in place of the slider and sets the flag that isConfirmationView reports.
     */
    public void showConfirmationView() {
        setConfirmationView(true);
        mContainerSlider.setVisibility(GONE);
        mContainerConfirmation.setVisibility(VISIBLE);
    }

    public void showRequestView() {
        setConfirmationView(false);
        mContainerSlider.setVisibility(VISIBLE);
        mContainerConfirmation.setVisibility(GONE);
    }

    public interface RequestViewCallback {
        void backToHome();

        void onVehicleChanged(String vehicleType, boolean isAnimation);

        void onVehicleClick(String vehicleType);
    }
}
