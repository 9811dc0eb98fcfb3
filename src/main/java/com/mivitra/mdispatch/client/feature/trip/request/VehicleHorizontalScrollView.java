/*
 * Shows a radio button for each vehicle type in a horizontally scrolling row, and snaps the scroll
 * so an item starts at the left edge. setVehicleNears reconciles the radio group with a new list:
 * it reuses radios by vehicle id, puts them in list order, sizes them so at most three share the
 * screen width, shrinks the text until the longest name fits and drops radios no longer listed.
 * onScrollChanged mirrors the scroll position in scrollX, which is where every snap animation
 * starts. The dragging flag is set on press, cleared on release and set again after one snap, so
 * snapping runs once per gesture end. Check changes, item clicks and previous/next arrow
 * visibility are reported to the listener.
 */
package com.mivitra.mdispatch.client.feature.trip.request;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.gojo.dispatcher.R;
import com.mivitra.mdispatch.client.core.app.DispatchActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppLogger;
import unnamed.AppSettings;
import com.google.common.collect.Iterables;
import com.bumptech.glide.Glide;
import unnamed.VehicleNear;

public class VehicleHorizontalScrollView extends HorizontalScrollView implements RadioGroup.OnCheckedChangeListener, View.OnLayoutChangeListener {
    
    public VehicleNear vehicleNear;
    public List<VehicleNear> vehicleNears;
    public VehicleHorizontalListener listener;
    public float lastTouchX;
    /**
     * Last scroll offset seen by onScrollChanged or set by onLayoutChange; snap animations start
     * from here.
     */
    public int scrollX;
    /**
     * False only between a release and the next snap; while it is false, onScrollChanged snaps
     * once the scroll slows.
     */
    public boolean dragging;
    /**
     * Set while the code checks a radio itself, so onCheckedChanged does not report it as a user
     * choice.
     */
    public boolean ignoreCheckChange;
    @BindView(R.id.vehicle) public RadioGroup mRadioGroup;

    public WindowManager windowManager;
    public int padding;

    /**
     * Used only to measure display names when fitting the text size.
     */
    public TextPaint textPaint;

    /**
     * Size of the last move step, read on release to decide on an immediate snap.
     */
    public float touchDelta;
    public boolean injected;
    public Interpolator interpolator;

    public boolean hasNext = false;
    public boolean hasPrevious = false;

    public boolean canScrollNext() {
        return hasNext;
    }

    public boolean canScrollPrevious() {
        return hasPrevious;
    }

    public interface VehicleHorizontalListener {
        void onVehicleNearHorizontalChanged(String vehicleType, boolean userSelected);

        void onVehicleClick(String vehicleType);

        void backToHome();

        void onHidePre(boolean hide);

        void onHideNext(boolean hide);
    }

    public VehicleHorizontalScrollView(Context context) {
        this(context, null);
    }

    public VehicleHorizontalScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VehicleHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Inflates the layout into this view before binding, so mRadioGroup exists for the
        // listeners set next.
        inflate(context, R.layout.vehicle_horizontal_scroll_view, this);
        ButterKnife.bind(this);
        mRadioGroup.setOnCheckedChangeListener(this);

        if (!injected && context instanceof DispatchActivity) {
            ((DispatchActivity) context).inject(this);
            injected = true;
        }

        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Gap between items; item widths, snap positions and paging all use it.
        padding = getResources().getDimensionPixelSize(R.dimen.pad_28);


        Rect textRect = new Rect();
        textPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        textPaint.density = getResources().getDisplayMetrics().density;

        float heightText = getResources().getDimensionPixelSize(R.dimen.size_small);
        textPaint.setTextSize(heightText);
        textPaint.setAntiAlias(true);
        int textColor = ContextCompat.getColor(context, R.color.text);
        textPaint.setColor(textColor);
        textPaint.getTextBounds("W", 0, 1, textRect);

        textPaint.setTypeface(Typeface.DEFAULT);
        interpolator = new DecelerateInterpolator();

        // Watches the radio group's own layout, so a change in its width scrolls back to the
        // checked radio.
        mRadioGroup.addOnLayoutChangeListener(this);
    }

    private List<VehicleTypeRadio> getVehicleRadios() {
        final List<VehicleTypeRadio> vehicleTypeRadios = new ArrayList<>();
        for (int i = 0; i < mRadioGroup.getChildCount(); i++) {
            // Every child of the radio group is expected to be a VehicleTypeRadio.
            VehicleTypeRadio vehicleTypeRadio = (VehicleTypeRadio) mRadioGroup.getChildAt(i);
            vehicleTypeRadios.add(vehicleTypeRadio);
        }

        return vehicleTypeRadios;
    }

    private void setTextSize(float size) {
        for (VehicleTypeRadio vehicleTypeRadio : getVehicleRadios()) {
            vehicleTypeRadio.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }

    public final void animateToIndex(int index, boolean checkNext) {
        int current = scrollX;
        int width = calcItemWidth(vehicleNears.size());
        // Item i starts at i*(width+padding); with 300 px items and 20 px padding, index 2 spans
        // 640 to 960. With checkNext the scroll goes to whichever of the two is nearer, so from
        // 900 it lands on 960.
        int start = index * (width + padding);
        int end = (index + 1) * (width + padding);

        int endPos = start;
        if (Math.abs(current - start) > Math.abs(current - end) && checkNext) {
            endPos = end;
        }

        ValueAnimator animator = ValueAnimator.ofInt(current, endPos);
        animator.setDuration(300);
        animator.setInterpolator(interpolator);
        // Animates from the last known scroll over 300 ms; each scrollTo feeds back into
        // onScrollChanged.
        animator.addUpdateListener(valueAnimator -> scrollTo((Integer) valueAnimator.getAnimatedValue(), 0));
        animator.start();
    }

    public final VehicleTypeRadio findRadio(List<VehicleTypeRadio> vehicleTypeRadios, String vt) {
        return Iterables.tryFind(vehicleTypeRadios, vehicleTypeRadio -> vehicleTypeRadio.getVehicleId().equals(vt)).orNull();
    }

    public final int calcItemWidth(float size) {
        // At most three items share the screen, so longer lists scroll.
        if (size > 3)
            size = 3;

        Display display = windowManager.getDefaultDisplay();
        Point size1 = new Point();
        display.getSize(size1);
        int width = size1.x;

        // Screen width minus one padding on each side and between items, split evenly: a 1080 px
        // screen with 20 px padding and five vehicles gives (1080 - 80) / 3 = 333.
        float itemWidth = width - (padding * (size + 1));

        return (int) (itemWidth / size);
    }

    public final int getIndexForScroll(int currentScroll) {
        int width = getChildAt(0).getWidth();
        int countItem = vehicleNears.size();
        if (countItem > 1) {
            // Same half-step rounding as the seek bar: with 4 vehicles and a 1199 px child the
            // step is 1200/6 = 200, so scroll 0..199 gives 0, 200..599 gives 1 and 600..999 gives
            // 2.
            int nodeIndex = (currentScroll / ((width + 1) / ((countItem - 1) * 2))) + 1;
            return nodeIndex / 2;
        } else {
            return 0;
        }
    }

    public String getVehicleId() {
        // Expects a radio to be checked; its id is the vehicle type.
        VehicleTypeRadio vehicleTypeRadio = mRadioGroup.findViewById(mRadioGroup.getCheckedRadioButtonId());
        return vehicleTypeRadio.getVehicleId();
    }

    public VehicleNear getVehicleNear() {
        return vehicleNear;
    }

    public final void snapToNearest() {
        int index = getIndexForScroll(scrollX);
        animateToIndex(index, true);
    }

    public final void removeStaleRadios(List<VehicleTypeRadio> vehicleTypeRadios, List<VehicleNear> vehicleNears) {
        for (VehicleTypeRadio vehicleTypeRadio : vehicleTypeRadios) {
            // A radio is kept when some vehicle in the new list has its id as type.
            boolean hasVehicle = Iterables.any(vehicleNears, vehicleNear -> vehicleTypeRadio.getVehicleId().equals(vehicleNear.getVehicleType()));

            // remove all check
            if (!hasVehicle) {
                // The check is cleared before removal so the group no longer points at the removed
                // radio; the loop runs over a snapshot list, so removing views does not disturb
                // it.
                if (vehicleTypeRadio.isChecked()) {
                    mRadioGroup.clearCheck();
                }
                mRadioGroup.removeView(vehicleTypeRadio);
            }
        }
    }

    public void notifyDataSetChanged() {
        if (listener != null) {
            // Re-reports the checked vehicle as a change not made by the user.
            listener.onVehicleNearHorizontalChanged(getVehicleId(), false);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (!ignoreCheckChange) {
            // A cleared check arrives with id -1, finds no view and is skipped.
            VehicleTypeRadio vtr = group.findViewById(checkedId);
            if (vtr != null) {
                String vehicleType = vtr.getVehicleId();
                if (listener != null) {
                    listener.onVehicleNearHorizontalChanged(vehicleType, true);
                }
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();
        final int actionCode = action & MotionEvent.ACTION_MASK;
        final boolean pointerUp = actionCode == MotionEvent.ACTION_POINTER_UP;
        final int skipIndex = pointerUp ? ev.getActionIndex() : -1;

        // Determine focal point
        int count = ev.getPointerCount();
        // The focal x is the mean of all pointers, leaving out one that is lifting; pointers at
        // 100 and 300 give 200, and when the second lifts only 100 counts.
        float sumX = 0;
        for (int i = 0; i < count; i++) {
            if (skipIndex == i) continue;
            sumX += ev.getX(i);
        }
        final int div = pointerUp ? count - 1 : count;
        final float x = sumX / div;

        // A new press records the focal point and blocks snapping in onScrollChanged until
        // release.
        if (actionCode == MotionEvent.ACTION_DOWN) {
            lastTouchX = x;
            dragging = true;
        }

        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        AppLogger.e("onLayoutChange", left + " - " + right + " - " + oldLeft + " - " + oldRight);
        // A change in the group's right edge, as when items are added or removed, sets scrollX to
        // the checked radio's left edge, or half the padding when that is 0, and animates to that
        // radio's start; a radio must be checked.
        if (oldRight != right) {
            View vehicle = mRadioGroup.findViewById(mRadioGroup.getCheckedRadioButtonId());
            scrollX = vehicle.getLeft() != 0 ? vehicle.getLeft() : padding / 2;
            animateToIndex(mRadioGroup.indexOfChild(vehicle), false);
        }
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        scrollX = l;

        // Resting at 0 with no movement clears both flags and tells the listener nothing.
        if (scrollX == 0 && oldl == 0) {
            hasPrevious = false;
            hasNext = false;
            return;
        }

        int index = getIndexForScroll(scrollX);

        if (listener != null) {

            boolean showNext;

            int vehicleCount = vehicleNears.size();
            // The same flag goes to hasNext and to onHideNext; it is true with three or fewer
            // vehicles, or when exactly three items remain from the index, as with five vehicles
            // at index 2.
            if (vehicleCount <= 3 || vehicleCount - index == 3) {
                showNext = true;
            } else {
                showNext = false;
            }

            hasNext = showNext;
            listener.onHideNext(showNext);

            boolean showPre = false;
            if (index >= 1) {
                showPre = true;
            }
            hasPrevious = showPre;
            // onHidePre receives the opposite of showPre, so it is asked to hide while the index
            // is 0.
            listener.onHidePre(!showPre);
        }

        // Snap once the scroll has nearly stopped and no finger is down
        if (!dragging) {
            // A step under 2 px means a fling has nearly stopped; dragging is set first so the
            // snap's own scroll frames do not start another snap.
            if (Math.abs(l - oldl) < 2) {
                dragging = true;
                snapToNearest();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();
        final int actionCode = action & MotionEvent.ACTION_MASK;
        final boolean pointerUp = actionCode == MotionEvent.ACTION_POINTER_UP;
        final int skipIndex = pointerUp ? ev.getActionIndex() : -1;

        // Determine focal pointer
        int count = ev.getPointerCount();
        float sumX = 0;
        for (int i = 0; i < count; i++) {
            if (skipIndex == i) continue;
            sumX += ev.getX(i);
        }
        final int div = pointerUp ? count - 1 : count;
        final float x = sumX / div;

        switch (actionCode) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                // lastTouchX moves only when the step reaches 2 px, so slow movement builds up
                // against an older point.
                touchDelta = Math.abs(lastTouchX - x);
                if (touchDelta >= 2) {
                    lastTouchX = x;
                }

                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Clearing dragging lets onScrollChanged snap once a fling slows; a release whose
                // last move step was 5 px or less snaps at once.
                dragging = false;
                if (touchDelta <= 5) {
                    snapToNearest();
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public boolean pageScroll(int direction) {
        boolean right = direction == FOCUS_RIGHT;
        int width = getWidth();
        int newScroll = 0;

        if (right) {
            // Paging right starts from the current scroll, or half the padding at 0, and adds one
            // view width, clamped so the page does not pass the content's right edge; paging left
            // subtracts a width and stops at 0.
            newScroll = (getScrollX() > 0 ? getScrollX() : padding / 2) + width;

            if (getChildCount() > 0) {
                View view = getChildAt(0);
                if (newScroll + width > view.getRight()) {
                    newScroll = view.getRight() - width;
                }
            }
        } else {
            newScroll = getScrollX() - width;
            if (newScroll < 0) {
                newScroll = 0;
            }
        }
        // The target becomes an item index and the scroll animates to that item's start; the call
        // reports the page move as handled.
        int currentIndex = getIndexForScroll(newScroll);

        animateToIndex(currentIndex, false);

        return true;
    }

    public void setListener(VehicleHorizontalListener listener) {
        this.listener = listener;
    }

    public void setVehicleNear(VehicleNear vehicleNear) {
        this.vehicleNear = vehicleNear;
        // Keeps the parent vehicle and fills the row with its children, which must not be null.
        setVehicleNears(vehicleNear.getChild());
    }

    public void setVehicleNears(List<VehicleNear> vehicleNears) {
        this.vehicleNears = vehicleNears;
        List<VehicleTypeRadio> vehicleTypeRadios = getVehicleRadios();
        float maxLength = 0;
        String maxString = "";
        int itemWidth = calcItemWidth(vehicleNears.size());
        int index = 0;
        String baseUrl = AppSettings.getInstance(getContext()).getImageUrl();
        // Names are measured at the normal size, not the size an earlier list shrank to.
        textPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.size_small));

        for (VehicleNear vehicleNearT : vehicleNears) {
            // Radios are matched by vehicle id; a type without one gets a newly inflated radio
            // appended to the group.
            VehicleTypeRadio vtr = findRadio(vehicleTypeRadios, vehicleNearT.getVehicleType());
            if (vtr == null) {
                vtr = (VehicleTypeRadio) inflate(getContext(), R.layout.vehicle_type_radio, null);
                mRadioGroup.addView(vtr);
            }

            // Neu 2 index bi khac nhau
            if (index != vehicleTypeRadios.indexOf(vtr)) {
                // A radio out of place is moved to its list position; a new radio is not in the
                // snapshot, so indexOf gives -1 and it is always moved.
                mRadioGroup.removeView(vtr);
                mRadioGroup.addView(vtr, index);
            }

            vtr.setLayoutParams(new LinearLayout.LayoutParams(itemWidth, LayoutParams.MATCH_PARENT));
            vtr.setListener(vehicleType -> {
                if(listener != null) {
                    listener.onVehicleClick(vehicleType);
                }
            });

            vtr.setVehicleId(vehicleNearT.getVehicleType());
            // The image URL is the configured base URL plus the vehicle's getIs value, loaded at
            // the item width.
            vtr.setUrl(Glide.with(getContext()), baseUrl + vehicleNearT.getIs(), itemWidth);
            vtr.setText(vehicleNearT.getDisplayName());

            // Track the longest display name
            float width = textPaint.measureText(vehicleNearT.getDisplayName());
            // maxLength starts at 0, so the first name always sets the longest; later names
            // replace it only when wider.
            if (maxLength == 0 || width > maxLength) {
                maxLength = width;
                maxString = vehicleNearT.getDisplayName();
            }
            index++;
        }

        float textSize = textPaint.getTextSize();


        // Handle text local name
        while (maxLength > itemWidth) {
            textSize -= 1;
            textPaint.setTextSize(textSize);
            maxLength = textPaint.measureText(maxString);
        }


        // The text size drops one pixel at a time until the longest name measures no more than an
        // item's width, and every radio then gets that size.
        setTextSize(textSize);
        removeStaleRadios(vehicleTypeRadios, vehicleNears);

        // With nothing checked after the update, the first radio is checked while
        // ignoreCheckChange is set, so no user choice is reported, and the listener gets
        // backToHome instead.
        if (mRadioGroup.getCheckedRadioButtonId() == -1 && mRadioGroup.getChildCount() > 0) {
            ignoreCheckChange = true;
            mRadioGroup.check(mRadioGroup.getChildAt(0).getId());
            ignoreCheckChange = false;

            if(listener != null) {
                listener.backToHome();
            }
        }
    }
}
