package unnamed;

import android.view.MotionEvent;

/** Touches on a GestureMapLayout: the first finger down, each move, the last finger up. */
public interface MapTouchListener {
    void onMapTouchDown();

    void onMapTouchMove(MotionEvent event);

    void onMapTouchUp();
}
