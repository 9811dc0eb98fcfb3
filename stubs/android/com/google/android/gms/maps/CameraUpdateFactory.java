// Stand-in for Google Maps (play-services-maps), which needs Google Play services and cannot run
// here: plain state and the callbacks the real one makes, only the members the app calls.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate scrollBy(float x, float y) {
        return new CameraUpdate(camera -> camera.scrollBy(x, y));
    }

    public static CameraUpdate zoomTo(float zoom) {
        return new CameraUpdate(camera -> camera.zoom = zoom);
    }

    public static CameraUpdate newLatLngZoom(LatLng target, float zoom) {
        return new CameraUpdate(camera -> {
            camera.moveTo(target.latitude, target.longitude);
            camera.zoom = zoom;
        });
    }

    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate(camera -> camera.fit(bounds.southwest.latitude, bounds.southwest.longitude,
                bounds.northeast.latitude, bounds.northeast.longitude, padding, padding, padding, padding));
    }
}
