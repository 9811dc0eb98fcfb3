// Stand-in for the Tencent map SDK, whose native map engine cannot load here: plain state and the
// callbacks the real one makes, only the members the app calls.
package com.tencent.tencentmap.mapsdk.maps;

import android.graphics.Point;

import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate scrollBy(float x, float y) {
        return new CameraUpdate(camera -> camera.scrollBy(x, y));
    }

    public static CameraUpdate zoomTo(float zoom) {
        // Stored as given with no limit, unlike the SDK, which keeps zoom within its levels;
        // zoomBy here stays within 2 to 21.
        return new CameraUpdate(camera -> camera.zoom = zoom);
    }

    public static CameraUpdate zoomBy(float amount) {
        return new CameraUpdate(camera -> camera.zoomBy(amount, null));
    }

    public static CameraUpdate zoomBy(float amount, Point focus) {
        return new CameraUpdate(camera -> camera.zoomBy(amount, new int[]{focus.x, focus.y}));
    }

    public static CameraUpdate newLatLngZoom(LatLng target, float zoom) {
        return new CameraUpdate(camera -> {
            camera.moveTo(target.latitude, target.longitude);
            camera.zoom = zoom;
        });
    }

    public static CameraUpdate newLatLngBoundsRect(LatLngBounds bounds, int left, int right, int top, int bottom) {
        return new CameraUpdate(camera -> camera.fit(bounds.southwest.latitude, bounds.southwest.longitude,
                bounds.northeast.latitude, bounds.northeast.longitude, left, top, right, bottom));
    }
}
