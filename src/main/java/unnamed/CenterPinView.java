package unnamed;

import android.graphics.Point;

/** A view that shows the map's centre pin at a screen point. */
public interface CenterPinView {
    void setCenterCoordinates(Point point);
}
