// Stand-in for the Tencent map SDK, whose native map engine cannot load here: plain state and the
// callbacks the real one makes, only the members the app calls.
package com.tencent.tencentmap.mapsdk.maps;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;

import com.tencent.tencentmap.mapsdk.maps.model.CameraPosition;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.Marker;
import com.tencent.tencentmap.mapsdk.maps.model.MarkerOptions;
import com.tencent.tencentmap.mapsdk.maps.model.Polyline;
import com.tencent.tencentmap.mapsdk.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

import mapstandin.MapCamera;
import mapstandin.MapSurface;

/** The map: camera, markers and polylines in plain lists; loaded after its view is first laid out. */
public final class TencentMap implements MapSurface.Content {

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    private final MapCamera camera = new MapCamera();
    private final UiSettings uiSettings = new UiSettings();
    private final Rect mapPadding = new Rect();
    /**
     * Public here, unlike the SDK's TencentMap, which has no such lists; addMarker, addPolyline
     * and each shape's remove() keep them current, and MapSurface draws and hit-tests from them.
     */
    public final List<Marker> markers = new ArrayList<>();
    public final List<Polyline> polylines = new ArrayList<>();
    private OnMarkerClickListener markerClickListener;
    private OnMapLoadedCallback mapLoadedCallback;
    private boolean loaded;
    MapSurface surface;

    TencentMap() {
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

    /** The padding kept around the map's content; a copy the caller may change. */
    public Rect getMapPadding() {
        return new Rect(mapPadding);
    }

    public void moveCamera(CameraUpdate update) {
        update.move.apply(camera);
        redraw();
    }

    public void animateCamera(CameraUpdate update) {
        // Moves at once, the same as moveCamera, where the SDK animates the camera over time; no
        // step in between is drawn.
        moveCamera(update);
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        mapLoadedCallback = callback;
        if (loaded && callback != null) {
            new Handler(Looper.getMainLooper()).post(callback::onMapLoaded);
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

    private void redraw() {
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
        if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
            marker.showInfoWindow();
        }
    }

    @Override
    public void onCameraMoved() {
        redraw();
    }

    @Override
    public void onLoaded() {
        loaded = true;
        if (mapLoadedCallback != null) {
            mapLoadedCallback.onMapLoaded();
        }
    }
}
