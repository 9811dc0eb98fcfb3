// Stand-in for Google Maps (play-services-maps), which needs Google Play services and cannot run
// here: plain state and the callbacks the real one makes, only the members the app calls.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

import mapstandin.MapCamera;
import mapstandin.MapSurface;

/**
 * The map: camera, markers and polylines in plain lists. Camera moves call the idle listener once
 * they end; the loaded callback runs after the map's view is first laid out.
 */
public final class GoogleMap implements MapSurface.Content {

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    private final MapCamera camera = new MapCamera();
    private final UiSettings uiSettings = new UiSettings();
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * Public in this stub so tests can inspect shapes; the real GoogleMap offers no list of its
     * markers or polylines.
     */
    public final List<Marker> markers = new ArrayList<>();
    public final List<Polyline> polylines = new ArrayList<>();
    private OnCameraIdleListener cameraIdleListener;
    private OnMarkerClickListener markerClickListener;
    private OnMapLoadedCallback mapLoadedCallback;
    private boolean loaded;
    MapSurface surface;

    GoogleMap() {
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Projection getProjection() {
        MapCamera now = new MapCamera();
        now.moveTo(camera.lat, camera.lng);
        now.zoom = camera.zoom;
        now.width = camera.width;
        now.height = camera.height;
        return new Projection(now);
    }

    public CameraPosition getCameraPosition() {
        return new CameraPosition(new LatLng(camera.lat, camera.lng), camera.zoom);
    }

    public void moveCamera(CameraUpdate update) {
        update.move.apply(camera);
        onCameraMoved();
    }

    /**
     * Applies the update at once, like moveCamera, whereas the real map animates the camera over
     * time before it goes idle.
     */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        cameraIdleListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        mapLoadedCallback = callback;
        if (loaded && callback != null) {
            main.post(callback::onMapLoaded);
        }
    }

    /** No device position is drawn here. */
    public void setMyLocationEnabled(boolean enabled) {
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, this::remove);
        markers.add(marker);
        redraw();
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options, this::remove);
        polylines.add(polyline);
        redraw();
        return polyline;
    }

    private void remove(Object shape) {
        markers.remove(shape);
        polylines.remove(shape);
        redraw();
    }

    void redraw() {
        if (surface != null) {
            surface.invalidate();
        }
    }

    @Override
    public MapCamera camera() {
        return camera;
    }

    @Override
    public List<double[]> polylines() {
        List<double[]> lines = new ArrayList<>();
        for (Polyline polyline : polylines) {
            List<LatLng> points = polyline.getPoints();
            double[] line = new double[points.size() * 2];
            for (int i = 0; i < points.size(); i++) {
                line[2 * i] = points.get(i).latitude;
                line[2 * i + 1] = points.get(i).longitude;
            }
            lines.add(line);
        }
        return lines;
    }

    @Override
    public List<Integer> polylineColors() {
        List<Integer> colors = new ArrayList<>();
        for (Polyline polyline : polylines) {
            colors.add(polyline.getColor());
        }
        return colors;
    }

    @Override
    public List<double[]> markers() {
        List<double[]> points = new ArrayList<>();
        for (Marker marker : markers) {
            points.add(new double[]{marker.getPosition().latitude, marker.getPosition().longitude});
        }
        return points;
    }

    @Override
    public boolean scrollEnabled() {
        return uiSettings.isScrollGesturesEnabled();
    }

    @Override
    public void onMarkerTap(int index) {
        Marker marker = markers.get(index);
        // When no listener consumes the tap, this stub only calls showInfoWindow; the real map
        // also moves the camera to center the marker.
        if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
            marker.showInfoWindow();
        }
    }

    @Override
    public void onCameraMoved() {
        redraw();
        main.post(() -> {
            if (cameraIdleListener != null) {
                cameraIdleListener.onCameraIdle();
            }
        });
    }

    @Override
    public void onLoaded() {
        loaded = true;
        if (mapLoadedCallback != null) {
            mapLoadedCallback.onMapLoaded();
        }
    }
}
