/*
 * Sits over a map view and reports its touches to listeners without consuming any of them. Each
 * event first feeds a scale detector and a gesture detector, is then sorted by action for the
 * MapTouchListeners and ZoomListeners, and then goes on to the map through normal dispatch. The
 * scaling flag and the second-finger time are shared between the detector callbacks and that
 * dispatch, which keeps a pinch from also counting as a two-finger tap. After the children draw, a
 * pin is painted at the last point given to setCenterCoordinates.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps a map view and reports its gestures before the map gets them: touch down, move and up to
 * the MapTouchListeners; pinch start and end, double tap and two-finger tap to the ZoomListeners.
 * It also draws the centre pin at the coordinates it is given.
 */
public class GestureMapLayout extends FrameLayout implements CenterPinView {

    public interface ZoomListener {
        void onZoomStart();

        void onZoomEnd();

        boolean onDoubleTap();

        void onTwoFingerTap();
    }

    /** Longest time between the second finger down and up that counts as a two-finger tap. */
    public static final long TWO_FINGER_TAP_MS = 300;

    private final List<MapTouchListener> touchListeners = new ArrayList<>();
    private final List<ZoomListener> zoomListeners = new ArrayList<>();
    private final Paint pinPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    private Point centerPin;
    /**
     * Set when a pinch begins and cleared only on the first finger down, so a pinch anywhere in a
     * gesture blocks any later two-finger tap in that same gesture.
     */
    private boolean scaling;
    /**
     * Event time in milliseconds of the second finger down, compared when that finger lifts.
     */
    private long secondFingerDown;

    public GestureMapLayout(Context context) {
        super(context);
        pinPaint.setColor(Color.rgb(0x15, 0x65, 0xC0));
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                scaling = true;
                for (ZoomListener listener : zoomListeners) {
                    listener.onZoomStart();
                }
                // Returning true keeps the detector tracking this gesture, so onScaleEnd follows.
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                for (ZoomListener listener : zoomListeners) {
                    listener.onZoomEnd();
                }
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent event) {
                boolean handled = false;
                for (ZoomListener listener : zoomListeners) {
                    // The |= operator does not stop early, so every listener gets the double tap,
                    // and any true answer marks it handled.
                    handled |= listener.onDoubleTap();
                }
                return handled;
            }
        });
    }

    public void addTouchEventListener(MapTouchListener listener) {
        touchListeners.add(listener);
    }

    public void addZoomListener(ZoomListener listener) {
        zoomListeners.add(listener);
    }

    /**
     * A null point removes the pin; invalidate asks for a redraw so dispatchDraw paints the pin in
     * its new place.
     */
    @Override
    public void setCenterCoordinates(Point point) {
        centerPin = point;
        invalidate();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The detectors see the event before the switch, so a pinch that begins on this event has
        // already set scaling.
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scaling = false;
                for (MapTouchListener listener : touchListeners) {
                    listener.onMapTouchDown();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                for (MapTouchListener listener : touchListeners) {
                    listener.onMapTouchMove(event);
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only the second finger counts; a third finger down (count 3) leaves the stored
                // time alone.
                if (event.getPointerCount() == 2) {
                    secondFingerDown = event.getEventTime();
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // On POINTER_UP the count still includes the lifting finger, so 2 means the second
                // finger is leaving. For example, down at 1000 and up at 1250 gives 250, which is
                // at most 300, so it is a tap; up at 1400 gives 400, so it is not.
                if (event.getPointerCount() == 2 && !scaling
                        && event.getEventTime() - secondFingerDown <= TWO_FINGER_TAP_MS) {
                    for (ZoomListener listener : zoomListeners) {
                        listener.onTwoFingerTap();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                for (MapTouchListener listener : touchListeners) {
                    listener.onMapTouchUp();
                }
                break;
            default:
                break;
        }
        // Listeners only observe, so the map still gets every event.
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawn after the children, so the pin sits above the map.
        super.dispatchDraw(canvas);
        if (centerPin != null) {
            // The tip sits at the point: a stem 4 wide and 36 high with a head of radius 12 on
            // top. The point (100, 200) gives a stem spanning x 98 to 102 and y 164 to 200, and a
            // head centred at (100, 164).
            canvas.drawRect(centerPin.x - 2, centerPin.y - 36, centerPin.x + 2, centerPin.y, pinPaint);
            canvas.drawCircle(centerPin.x, centerPin.y - 36, 12, pinPaint);
        }
    }
}
