/*
 * Extends the Tencent map view so that double taps and two-finger pinches zoom the camera, around
 * a focus point when one has been set. Every touch event enters through dispatchTouchEvent, which
 * feeds it to a scale detector and a gesture detector created in the constructor. On a double tap
 * the gesture listener animates a zoom of one level. The scale listener turns the change in
 * horizontal finger span into an immediate zoom step. The scaling flag is shared by the scale
 * listener and dispatchTouchEvent, and it keeps events from reaching the map while a pinch is
 * under way.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Point;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.core.view.GestureDetectorCompat;

import com.tencent.tencentmap.mapsdk.maps.CameraUpdateFactory;
import com.tencent.tencentmap.mapsdk.maps.MapView;
import com.tencent.tencentmap.mapsdk.maps.TencentMap;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * MapView yang menangani zoom lewat ketuk ganda dan cubit, opsional di sekitar titik fokus.
 */
public final class ZoomMapView extends MapView {

    /**
     * Null until setFocus is called, and while it is null both zoom paths use the zoom update that
     * takes no point.
     */
    public Point focus;
    /**
     * True from onScaleBegin until onScaleEnd, and read by dispatchTouchEvent.
     */
    public boolean scaling;
    public ScaleGestureDetector scaleDetector;
    public GestureDetectorCompat gestureDetector;

    public final GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            Intrinsics.checkNotNullParameter(e, "e");
            if (focus != null) {
                TencentMap map = getMap();
                Intrinsics.checkNotNull(map);
                map.animateCamera(CameraUpdateFactory.zoomBy(1F, focus));
            } else {
                TencentMap map = getMap();
                Intrinsics.checkNotNull(map);
                map.animateCamera(CameraUpdateFactory.zoomBy(1F));
            }
            return true;
        }
    };

    public final ScaleGestureDetector.SimpleOnScaleGestureListener scaleListener = new ScaleGestureDetector.SimpleOnScaleGestureListener() {
        public float previousSpan;

        @Override
        public boolean onScale(ScaleGestureDetector scaleGestureDetector) {
            Intrinsics.checkNotNullParameter(scaleGestureDetector, "scaleGestureDetector");
            float currentSpan = ZoomMapView.Companion.getCurrentSpanX(scaleGestureDetector);
            // Ratio of the current horizontal span to the span from the previous callback. With no
            // positive previous span it falls back to 1, which gives a zoom change of 0.
            float factor = previousSpan > 0F ? currentSpan / previousSpan : 1F;
            if (focus != null) {
                TencentMap map = getMap();
                Intrinsics.checkNotNull(map);
                // The zoom change is twice the relative span change: spans of 200 then 220 give
                // factor 1.1 and zoomBy 0.2, and spans of 200 then 180 give factor 0.9 and zoomBy
                // -0.2. moveCamera applies it without animation.
                map.moveCamera(CameraUpdateFactory.zoomBy((factor - 1) * 2, focus));
            } else {
                TencentMap map = getMap();
                Intrinsics.checkNotNull(map);
                map.moveCamera(CameraUpdateFactory.zoomBy((factor - 1) * 2));
            }
            // Each step is measured against the previous callback rather than the pinch start, so
            // the steps add up step by step.
            previousSpan = currentSpan;
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector scaleGestureDetector) {
            Intrinsics.checkNotNullParameter(scaleGestureDetector, "scaleGestureDetector");
            scaling = true;
            // Setting the span here lets the first onScale compute a real ratio instead of falling
            // back to 1.
            previousSpan = ZoomMapView.Companion.getCurrentSpanX(scaleGestureDetector);
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            Intrinsics.checkNotNullParameter(detector, "detector");
            scaling = false;
            super.onScaleEnd(detector);
        }
    };

    public ZoomMapView(Context context) {
        super(context);
        Intrinsics.checkNotNullParameter(context, "context");
        // The listener field initializers have already run by this point, so the detectors get
        // non-null listeners.
        initDetectors(context);
    }

    public final void initDetectors(Context context) {
        gestureDetector = new GestureDetectorCompat(context, gestureListener);
        scaleDetector = new ScaleGestureDetector(context, scaleListener);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        Intrinsics.checkNotNullParameter(event, "event");
        Intrinsics.checkNotNull(scaleDetector);
        // The scale detector sees every event, including events the gesture detector later
        // consumes, so a pinch is tracked either way.
        scaleDetector.onTouchEvent(event);
        Intrinsics.checkNotNull(gestureDetector);
        // The map gets the event only when the gesture detector does not consume it and no pinch
        // is active. Otherwise the view reports the event as handled.
        if (!gestureDetector.onTouchEvent(event) && !scaling) {
            return super.dispatchTouchEvent(event);
        }
        return true;
    }

    public final void setFocus(Point focus) {
        Intrinsics.checkNotNullParameter(focus, "focus");
        this.focus = focus;
    }

    public static final class Companion {
        @TargetApi(11)
        public final float getCurrentSpanX(final ScaleGestureDetector scaleGestureDetector) {
            Intrinsics.checkNotNullParameter(scaleGestureDetector, "scaleGestureDetector");
            return scaleGestureDetector.getCurrentSpanX();
        }

        public Companion() { }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
    public static final Companion Companion = new Companion(null);
}
