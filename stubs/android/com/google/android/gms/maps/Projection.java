// Stand-in for Google Maps (play-services-maps), which needs Google Play services and cannot run
// here: plain state and the callbacks the real one makes, only the members the app calls.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

import mapstandin.MapCamera;

/** Screen pixels of the map's view and LatLng, for the camera at the time it was asked for. */
public final class Projection {
    private final MapCamera camera;

    Projection(MapCamera camera) {
        this.camera = camera;
    }

    public Point toScreenLocation(LatLng point) {
        int[] xy = camera.toScreen(point.latitude, point.longitude);
        return new Point(xy[0], xy[1]);
    }

    public LatLng fromScreenLocation(Point point) {
        double[] at = camera.fromScreen(point.x, point.y);
        return new LatLng(at[0], at[1]);
    }

    public VisibleRegion getVisibleRegion() {
        LatLng nearLeft = fromScreenLocation(new Point(0, camera.height));
        LatLng nearRight = fromScreenLocation(new Point(camera.width, camera.height));
        LatLng farLeft = fromScreenLocation(new Point(0, 0));
        LatLng farRight = fromScreenLocation(new Point(camera.width, 0));
        return new VisibleRegion(nearLeft, nearRight, farLeft, farRight, new LatLngBounds(nearLeft, farRight));
    }
}
