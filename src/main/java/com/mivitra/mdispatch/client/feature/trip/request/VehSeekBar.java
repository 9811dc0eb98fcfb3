/*
 * Shows a seek bar whose track has a snap node for each nearby vehicle, and whose thumb shows the
 * icon of the vehicle under it. setVehicleNears sets the list and the range: 1500, or 0 for fewer
 * than two vehicles. getNodeIndex maps progress to the nearest node, and onProgressChanged swaps
 * the thumb whenever that node changes; icons are loaded through Glide, cropped round and cached
 * by vehicle type. Releasing a drag animates to the node and reports it as a user choice, a still
 * tap on the thumb is reported as a click after a delay, and setSelectedVehicle moves the bar from
 * code. The thumb, node and background drawables read by the other methods are created in
 * onFinishInflate.
 */
package com.mivitra.mdispatch.client.feature.trip.request;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatSeekBar;

import com.gojo.dispatcher.R;
import com.google.common.collect.Iterables;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import unnamed.AppSettings;
import io.reactivex.disposables.Disposable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import unnamed.VehicleNear;
import unnamed.ViewUtils;

public class VehSeekBar extends AppCompatSeekBar implements SeekBar.OnSeekBarChangeListener {

    /**
     * Progress when the current drag began; animateToNode starts from it unless the user moved the
     * bar more than once.
     */
    public int startProgress;
    public int progressChangeCount;
    /**
     * Round thumb icons keyed by vehicle type, filled by createRoundThumb so a vehicle seen before
     * reuses its icon without another load.
     */
    public HashMap<String, Drawable> thumbCache = new HashMap<>();
    public List<VehicleNear> vehicleNears = new ArrayList<>();
    public VehicleSeekListener listener;
    public Drawable nodeIcon;
    public LayerDrawable thumbLayer;
    public Drawable backgroundDrawable;
    /**
     * Node whose icon the thumb shows; -1 until the first progress change picks one.
     */
    public int selectedIndex = -1;
    public Interpolator interpolator;
    public float touchStartX;
    public boolean touchOnThumb;
    /**
     * Scaled system touch slop; a release farther than this from the press is not a tap.
     */
    public int touchSlop;
    /**
     * Pending delayed click, replaced on each tap and disposed when the view detaches.
     */
    public Disposable timerSubscription;

    // Voi position hien tai ve lai vi tri node the gan nhat
    public void animateToNode(int index, boolean animate) {
        // Nodes are spread evenly over 0..max; with max 1500 and 4 vehicles, index 2 maps to
        // 1500*2/3 = 1000. The Math.max guard gives a list of one or none a divisor of 1, so
        // progress 0.
        int progress = (getMax() * index / Math.max(1, vehicleNears.size() - 1));
        int startPos = startProgress;
        // With at most one user change the animation starts from the progress saved when tracking
        // began; after more it starts from where the bar now is.
        if (progressChangeCount > 1) {
            startPos = getProgress();
        }

        if (animate) {
            ValueAnimator animator = ValueAnimator.ofInt(startPos, progress);
            animator.setDuration(300);
            animator.setInterpolator(interpolator);
            // Each frame sets the progress, which calls onProgressChanged with fromUser false, so
            // the thumb icon follows the animation without raising progressChangeCount.
            animator.addUpdateListener(valueAnimator -> setProgress((Integer) valueAnimator.getAnimatedValue()));
            animator.start();
        }
    }

    public final VehicleNear findVehicle(List<VehicleNear> vehicleNears, String vt) {
        return Iterables.tryFind(vehicleNears, vehicleNear -> vehicleNear.getVehicleType().equals(vt)).orNull();
    }

    @SuppressWarnings("deprecation")
    @Override
    public void setProgressDrawable(Drawable d) {
        super.setProgressDrawable(copyLayerDrawable(d));
    }

    /**
     * Rebuilds nested LayerDrawables with the same layer ids, so the containers are new objects
     * while the leaf drawables are the same instances; anything that is not a LayerDrawable is
     * returned unchanged.
     */
    public final Drawable copyLayerDrawable(Drawable d) {
        if (d instanceof LayerDrawable) {
            LayerDrawable ld = (LayerDrawable) d;
            int layerCount = ld.getNumberOfLayers();
            Drawable[] layers = new Drawable[layerCount];
            for (int i = 0; i < layerCount; i++) {
                layers[i] = copyLayerDrawable(ld.getDrawable(i));
            }
            LayerDrawable result = new LayerDrawable(layers);
            for (int i = 0; i < layerCount; i++) {
                result.setId(i, ld.getId(i));
            }
            return result;
        } else {
            return d;
        }
    }

    public final boolean isMovedBeyondSlop(float touchLocation) {
        return Math.abs(touchLocation - touchStartX) > touchSlop;
    }

    public final int getNodeIndex(SeekBar seekBar) {
        int max = seekBar.getMax();
        int progress = seekBar.getProgress();
        int count = vehicleNears.size();
        if (count > 1) {
            // Rounds progress to the nearest node by counting half-node steps: with max 1500 and 4
            // vehicles the step is 1501/6 = 250, so progress 0..249 gives (0+1)/2 = 0, 250..749
            // gives 1, and 1500 gives (6+1)/2 = 3.
            int nodeIndex = (progress / ((max + 1) / ((count - 1) * 2))) + 1;
            return nodeIndex / 2;
        } else {
            return 0;
        }
    }

    public VehSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.seekBarStyle);
    }

    public VehSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initialize(context);
    }

    public final void initialize(Context context) {
        // Registers itself through super, so drag start, progress changes and drag end all run
        // through this class's callbacks.
        super.setOnSeekBarChangeListener(this);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public Drawable getThumb(){
        // Returns the layer drawable whose normal layer holds the vehicle icon; null until
        // onFinishInflate.
        return thumbLayer;
    }

    public final void showVehicleThumb(final VehicleNear vehicleNear) {
        // A cached round icon is applied at once; otherwise the icon path is appended to the
        // configured image base URL and loaded as a bitmap. With nothing cached and an empty icon
        // path the thumb keeps its current image.
        if (thumbCache.containsKey(vehicleNear.getVehicleType())) {
            setThumbT(thumbCache.get(vehicleNear.getVehicleType()));
        } else if (!TextUtils.isEmpty(vehicleNear.getIcon())) {
            String url = AppSettings.getInstance(getContext()).getImageUrl() + vehicleNear.getIcon();
            Glide.with(getContext()).load(url).asBitmap().into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    // The load finishes later, so createRoundThumb itself checks that this vehicle
                    // is still the selected one.
                    createRoundThumb(vehicleNear, resource);
                }
            });
        }
    }

    public final void createRoundThumb(VehicleNear vehicleNear, Bitmap bitmap){
        // Only apply the icon if this vehicle is still the selected one
        if (selectedIndex == vehicleNears.indexOf(vehicleNear)){
            // Icons are brought to a fixed 74 by 74 square so every thumb has the same size.
            if (bitmap.getHeight() != 74
                    || bitmap.getWidth() != 74) {
                bitmap = Bitmap.createScaledBitmap(bitmap, 74, 74, true);
            }

            // prepare canvas for transfer
            Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),bitmap.getHeight(), Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(output);
            Paint paint = new Paint();
            Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            RectF rectF = new RectF(rect);
            // A corner radius equal to the full width clamps to a circle on a square, so
            // drawRoundRect paints a filled disc.
            float roundPx = bitmap.getWidth();

            // draw bitmap
            paint.setAntiAlias(true);
            canvas.drawARGB(0, 0, 0, 0);
            // TODO: color hard code
            paint.setColor(0xFF424242);
            canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

            // SRC_IN keeps the icon's pixels only where the disc was painted, giving a round crop
            // with transparent corners.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bitmap, rect, rect, paint);

            BitmapDrawable drawable = new BitmapDrawable(getResources(), output);
            thumbCache.put(vehicleNear.getVehicleType(), drawable);
            setThumbT(drawable);
        }
    }

    @Override
    public synchronized void onDraw(@NonNull Canvas canvas) {
        // Nodes are drawn only with at least two vehicles; the base seek bar is drawn last, so
        // progress and thumb sit on top.
        if (vehicleNears.size() > 1) {
            int width = getWidth()
                    - getPaddingLeft()
                    - getPaddingRight();

            int height = getHeight();
            int startX = getPaddingLeft();
            int endX = getWidth() - startX;

            // Line backgroundDrawable
            backgroundDrawable.setBounds(startX, getPaddingTop(), endX, height);
            backgroundDrawable.draw(canvas);

            int count = vehicleNears.size() - 1;
            // Gap between nodes: with a 900 px track and 4 vehicles, count is 3 and space is 300.
            int space = width / count;

            float centerY = height / 2f;
            float centerX = (float) nodeIcon.getIntrinsicWidth() / 2f;

            // Only inner nodes get an icon; with 4 vehicles they sit at startX+300 and startX+600,
            // each shifted left by half the icon width to centre it.
            for (int i = 1; i < count; i++) {
                // Centres the icon vertically, then moves it down by half the top padding.
                float topY = (centerY - ((float) nodeIcon.getIntrinsicHeight() / 2f)) + ((float) getPaddingTop() / 2f);
                canvas.save();
                canvas.translate(((int) (space * i + startX - centerX)), (int) topY);
                nodeIcon.draw(canvas);
                canvas.restore();
            }
        }

        super.onDraw(canvas);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        nodeIcon = getResources().getDrawable(R.drawable.ic_seek_node);
        nodeIcon.setBounds(0, 0, nodeIcon.getIntrinsicWidth(), nodeIcon.getIntrinsicHeight());
        // The thumb is a layer drawable whose normal layer setThumbT later replaces with vehicle
        // icons.
        thumbLayer = (LayerDrawable) getResources().getDrawable(R.drawable.veh_seek_bar);
        backgroundDrawable = getResources().getDrawable(R.drawable.ic_seek_background);
        setThumb(thumbLayer);

        interpolator = new DecelerateInterpolator();
        setInterpolator(interpolator);
    }

    @Override
    public void onInitializeAccessibilityEvent(@NonNull AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(@NonNull AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            progressChangeCount++;
        }

        if (!vehicleNears.isEmpty()) {
            // Both user drags and animation frames reach here, so the icon changes as soon as the
            // progress crosses into another node's range.
            int nodeIndex = getNodeIndex(seekBar);
            VehicleNear vehicleNear = vehicleNears.get(nodeIndex);
            if (selectedIndex != nodeIndex) {
                selectedIndex = nodeIndex;
                showVehicleThumb(vehicleNear);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // A new drag resets the change count and saves the current progress as the animation
        // start.
        progressChangeCount = 0;
        startProgress = seekBar.getProgress();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // With no vehicles yet there is no node to snap to.
        if (vehicleNears.isEmpty()) return;
        // Snaps to the node nearest the release point and reports its vehicle type as chosen by
        // the user.
        int nodeIndex = getNodeIndex(seekBar);
        String vehicleType = vehicleNears.get(nodeIndex).getVehicleType();
        animateToNode(nodeIndex, true);
        if(listener != null) {
            listener.onVehicleNearChanged(vehicleType, true);
        }
    }

    @SuppressWarnings("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // touchOnThumb is set when the press, measured from the left padding, lies within
                // the thumb layer's current horizontal bounds.
                touchStartX = event.getX();
                if (Math.abs(touchStartX - getPaddingLeft()) >= thumbLayer.getBounds().left
                    && Math.abs(touchStartX - getPaddingLeft()) <= thumbLayer.getBounds().right) {
                    touchOnThumb = true;
                } else {
                    touchOnThumb = false;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // A tap on the thumb that stays within touch slop is reported as a click after 400
                // ms. Any pending timer is disposed first, so quick repeated taps give one click.
                // The release still reaches super.onTouchEvent, which ends the tracking.
                if (listener != null && touchOnThumb && !isMovedBeyondSlop(event.getX())) {
                    if (timerSubscription != null && !timerSubscription.isDisposed()) {
                        timerSubscription.dispose();
                    }
                    timerSubscription = Observable.timer(400, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(aLong -> {
                        // Reads the progress when the timer fires rather than at release, and maps
                        // it with the same half-step rounding as getNodeIndex.
                        int max = getMax();
                        int progress = getProgress();
                        int nodeIndex;

                        int count = vehicleNears.size();
                        if (count > 1) {
                            nodeIndex = (progress / ((max + 1) / ((count - 1) * 2))) + 1;
                        } else {
                            nodeIndex = 0;
                        }
                        nodeIndex = nodeIndex / 2;

                        VehicleNear vehicleNear = vehicleNears.get(nodeIndex);
                        if (null != listener) {
                            listener.onSeeBarVehicleClick(vehicleNear.getVehicleType());
                        }
                    }, Throwable::printStackTrace);
                }
                break;
        }

        // Every event still reaches the base seek bar, which handles dragging and the tracking
        // callbacks.
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDetachedFromWindow() {
        // A click still pending when the view goes is dropped.
        if (timerSubscription != null) timerSubscription.dispose();
        super.onDetachedFromWindow();
    }

    public void setListener(VehicleSeekListener listener) {
        this.listener = listener;
    }

    public void setSelectedVehicle(String vehicleType) {
        // Looks for the type among top-level vehicles first, then inside each vehicle's children,
        // where a match selects the parent node; with no match the first vehicle is used, so the
        // list must not be empty.
        VehicleNear vehicle = findVehicle(vehicleNears, vehicleType);

        if (vehicle == null) {
            for (VehicleNear vehicleNear : vehicleNears) {
                if (vehicleNear.getChild() != null) {
                    vehicle = findVehicle(vehicleNear.getChild(), vehicleType);
                    if (vehicle != null) {
                        vehicle = vehicleNear;
                        break;
                    }
                }
            }
        }

        if (vehicle == null) {
            vehicle = vehicleNears.get(0);
        }

        int index = vehicleNears.indexOf(vehicle);
        // selectedIndex itself is updated by onProgressChanged as the animation moves the
        // progress. The listener is told in either case, with userSelected false.
        if (index != selectedIndex) {
            animateToNode(index, true);
            showVehicleThumb(vehicle);
        }

        if (null != listener) {
            listener.onVehicleNearChanged(vehicle.getVehicleType(), false);
        }
    }

    public void setThumbT(Drawable thumb) {
        thumbLayer.setDrawableByLayerId(R.id.normal, thumb);
        /*
         * setThumbOffset(int pixels) customizes where the thumb is drawn relative to the tick marks and progress bar.
         */

        int thumbOffset = thumbLayer.getIntrinsicWidth() / 3;
        setThumb(thumbLayer);
        // The thumb is shifted by a third of its width; a 90 px wide thumb gets an offset of 30.
        setThumbOffset(thumbOffset);
    }

    public void setVehicleNears(List<VehicleNear> vehicleNears) {
        this.vehicleNears = vehicleNears;
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        // Fewer than two vehicles give a zero range and wrap-content width; otherwise the bar
        // fills its parent and uses the 1500 range that getNodeIndex and animateToNode split into
        // node steps.
        if (vehicleNears.size() < 2) {
            setMax(0);
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            setMax(1500);
        }
        // Expects layout params to be present, as they are once the view sits in a layout.
        setLayoutParams(layoutParams);
        // Padding depends on the vehicle count and moves the track ends and node spacing used by
        // onDraw.
        int padding = ViewUtils.paddingRadio(getContext(), vehicleNears.size());
        setPadding(padding, getPaddingTop(), padding, getPaddingBottom());
        // Handle thumbOffset
        int thumbOffset = thumbLayer.getIntrinsicWidth() / 3;
        setThumbOffset(thumbOffset);

        requestLayout();
        invalidate();
    }

    /**
     * onVehicleNearChanged comes from a drag end with userSelected true and from
     * setSelectedVehicle with false; onSeeBarVehicleClick comes from a still tap on the thumb.
     */
    public interface VehicleSeekListener {
        void onVehicleNearChanged(String vehicleType, boolean userSelected);

        void onSeeBarVehicleClick(String vehicleType);
    }
}
