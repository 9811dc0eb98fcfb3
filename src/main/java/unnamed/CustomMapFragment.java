/*
 * Wraps a Google Maps support fragment in a gesture-detecting layout and exposes camera, marker,
 * polyline and gesture controls that all act on the GoogleMap stored once getMapAsync delivers it.
 * Touch events from that layout drive a poll-and-debounce cycle. Lifting a finger starts a
 * repeating check of whether the map centre, or the coordinates under the focus point, has moved,
 * and a move schedules a 600 ms timer that calls the listener's onRequest and stops polling.
 * Touching down stops polling, finger movement or a new tick cancels a pending timer, and zoom
 * gestures set zoomInProgress so no request is scheduled mid-zoom.
 */
package unnamed;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.mivitra.mapprovider.map.QUpMap;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public final class CustomMapFragment extends SupportMapFragment implements MapController, MapTouchListener, GestureMapLayout.ZoomListener {

    // ---------------------
    // state
    // ---------------------
    public GoogleMap googleMap;
    /**
     * Receives load, click-enable, zoom and request callbacks; every call site checks it for null
     * first.
     */
    public QUpMap.MapListener mapListener;
    public @Nullable GestureMapLayout touchLayer;
    /**
     * Screen point whose map coordinates are compared between poll ticks; when null the camera
     * target is compared instead.
     */
    public @Nullable Point focusPoint;
    /**
     * Coordinates seen at the last poll tick or set by setFocus, used to decide whether the map
     * has moved since.
     */
    public @Nullable LatLng lastCenter;
    /**
     * Set by a pinch start or double tap and cleared by a new touch or a pinch end; while set, a
     * detected move updates lastCenter without scheduling a request.
     */
    public boolean zoomInProgress;
    /**
     * Pending 600 ms timer that fires onRequest; disposed on finger move, on each poll tick and
     * when the view is destroyed.
     */
    public @Nullable Disposable debounceSubscription;
    /**
     * Repeating interval started on touch-up; only one runs at a time because startPolling stops
     * any earlier one first.
     */
    public @Nullable Disposable pollSubscription = null;

    public CustomMapFragment() {
        // colour values are parsed on creation; the results are not kept
        Color.parseColor("#00FF00");
        Color.parseColor("#F6FD00");
        Color.parseColor("#FFA21C");
        Color.parseColor("#FF2A39");
    }

    // ---------------------
    // lifecycle
    // ---------------------
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The map view is placed inside the gesture layer and the layer is what gets returned, so
        // every touch reaches the layer's listeners.
        ViewGroup root = (ViewGroup) super.onCreateView(
                inflater, container, savedInstanceState);

        // wrap map in a gesture-capable layout
        touchLayer = new GestureMapLayout(Objects.requireNonNull(getActivity()));
        if (root != null) {
            touchLayer.addView(root);
        }
        touchLayer.addTouchEventListener(this);
        touchLayer.addZoomListener(this);

        // asynchronously get the GoogleMap instance
        getMapAsync(map -> {
            googleMap = map;
            // 1) setup UI & permissions
            configureMapUi();
            // 2) recenter to last known location if any
            moveToLastLocation();
            // configureMapUi switched the location layer on; this switches it off again after the
            // recentre, still subject to the permission check.
            setMyLocationEnabled(false);
            // 3) hook up load-finished callback
            map.setOnMapLoadedCallback(() -> {
                if (mapListener != null) {
                    mapListener.onMapLoaded();
                }
            });
        });

        return touchLayer;
    }

    @Override
    public void onDestroyView() {
        // Disposing both subscriptions stops the timers from calling back after the view is gone.
        if (pollSubscription != null) pollSubscription.dispose();
        if (debounceSubscription != null) debounceSubscription.dispose();
        super.onDestroyView();
    }

    // ---------------------
    // MapController
    // ---------------------
    @Override
    public void setGestureEnable(boolean enabled) {
        if (googleMap == null) return;
        googleMap.getUiSettings().setScrollGesturesEnabled(enabled);
        googleMap.getUiSettings().setZoomGesturesEnabled(enabled);
    }

    @Override
    public void setRotateGesturesEnabled(boolean enabled) {
        googleMap.getUiSettings().setRotateGesturesEnabled(enabled);
    }

    @Override
    public void scrollBy(float x, float y) {
        googleMap.moveCamera(CameraUpdateFactory.scrollBy(x, y));
    }

    @Override
    public void setListener(QUpMap.MapListener listener) {
        this.mapListener = listener;
    }

    @Override
    public void onTwoFingerTap() { /* no-op */ }

    @Override
    public void setFocus(Point point) {
        focusPoint = point;
        lastCenter = googleMap.getProjection().fromScreenLocation(point);
        touchLayer.setCenterCoordinates(point);
    }

    @Override
    public void setOnCameraIdleListener(@NonNull GoogleMap.OnCameraIdleListener l) {
        googleMap.setOnCameraIdleListener(l);
    }

    @Override
    public LatLng target() {
        return googleMap.getCameraPosition().target;
    }

    @Override
    public void newLatLngBounds(@NonNull LatLngBounds bounds) {
        if (touchLayer == null) return;
        // A quarter of the shorter side of the layer, e.g. a 1080 by 1920 px layer gives 1080 / 4
        // = 270 px of padding.
        int padding = Math.min(touchLayer.getHeight(), touchLayer.getWidth()) / 4;
        googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, padding));
    }

    @Override
    public void newLatLngZoom(@NonNull LatLng position, boolean animate) {
        // Always zoom level 13 whatever the current zoom; the update is only applied once the map
        // exists.
        CameraUpdate update = CameraUpdateFactory.newLatLngZoom(position, 13f);
        if (googleMap == null) return;

        if (animate) {
            googleMap.animateCamera(update);
        } else {
            googleMap.moveCamera(update);
        }
    }

    @Override
    public void zoomTo(float v) {
        googleMap.moveCamera(CameraUpdateFactory.zoomTo(v));
    }

    @Override
    public Object getVisibleRegion() {
        return googleMap.getProjection().getVisibleRegion();
    }

    @Override
    public Object addMarker(MapMarker<?> marker) {
        MarkerOptions options = new MarkerOptions()
            .alpha(marker.getAlpha())
            .position(new LatLng(marker.getLat(), marker.getLon()));
        // A positive resource id takes precedence over a bitmap; with neither, the options keep
        // the default marker icon.
        if (marker.getResId$qup_android_mapprovider_release() > 0) {
            options.icon(BitmapDescriptorFactory.fromResource(marker.getResId$qup_android_mapprovider_release()));
        } else if (marker.getIcon() != null) {
            options.icon(BitmapDescriptorFactory.fromBitmap(marker.getIcon()));
        }
        // Applied only when both values are strictly positive, so a 0 on either axis keeps the
        // default anchor; V is passed as the horizontal and U as the vertical fraction, for the
        // marker and its info window alike.
        if (marker.getV() > 0 && marker.getU() > 0) {
            options.anchor(marker.getV(), marker.getU())
                    .infoWindowAnchor(marker.getV(), marker.getU());
        }
        if (marker.getIndex() != null) {
            options.zIndex(marker.getIndex());
        }
        return googleMap.addMarker(options);
    }

    @Override
    public Object addPolyline(PolylineOptions rectOptions) {
        // Colour and width set here replace any the caller already put on the options.
        rectOptions.color(Color.parseColor("#4A4A4A"));
        rectOptions.width(5);
        return googleMap.addPolyline(rectOptions);
    }

    @Override
    public void setOnMarkerClick(@NonNull Function1<Object, Unit> listener) {
        googleMap.setOnMarkerClickListener(marker -> {
            listener.invoke(marker);
            // Returning true consumes the click, so the map skips its default marker behaviour of
            // moving the camera and opening the info window.
            return true;
        });
    }

    @Override
    public void setOnMarkerClickListener() {
        googleMap.setOnMarkerClickListener(marker -> {
            // Since the click is consumed, the info window opens here only for markers with a
            // non-empty title.
            if(!TextUtils.isEmpty(marker.getTitle())) {
                marker.showInfoWindow();
            }
            return true;
        });
    }

    @Override
    public Float getZoomLevel() {
        return googleMap.getCameraPosition().zoom;
    }
    @Override
    public @NonNull Point toScreenLocation(@NonNull LatLng latLng) {
        return googleMap.getProjection().toScreenLocation(latLng);
    }

    @Override
    public @NonNull LatLng fromScreenLocation(@NonNull Point point) {
        return googleMap.getProjection().fromScreenLocation(point);
    }

    @Override
    public void setMyLocationEnabled(boolean isEnabled) {
        FragmentActivity activity = getActivity();
        if (activity == null) return;

        // Leaves the location layer unchanged unless at least one of fine or coarse location
        // permission is granted.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        googleMap.setMyLocationEnabled(isEnabled);
    }

    // ---------------------
    // MapTouchListener
    // ---------------------
    @Override
    public void onMapTouchDown() {
        // A new touch clears a zoom flag left by a double tap and stops polling during the
        // gesture; clicks stay disabled until touch-up.
        zoomInProgress = false;
        stopPolling();
        if (mapListener != null) {
            mapListener.onEnableClick(false);
        }
    }

    @Override
    public void onMapTouchUp() {
        if (mapListener != null) {
            mapListener.onEnableClick(true);
        }
        startPolling();
    }

    @Override
    public void onMapTouchMove(@NonNull MotionEvent motionEvent) {
        // Cancels a request pending from an earlier tick, so onRequest fires only after the map
        // has stayed still for 600 ms.
        if (debounceSubscription != null && !debounceSubscription.isDisposed()) {
            debounceSubscription.dispose();
        }
    }

    // ---------------------
    // ZoomListener
    // ---------------------
    @Override
    public void onZoomStart() {
        if (googleMap == null) return;
        // Only acts while zoom gestures are on, so after setGestureEnable(false) a pinch does not
        // re-enable scrolling.
        if (googleMap.getUiSettings().isZoomGesturesEnabled()) {
            zoomInProgress = true;
            // Scrolling is off during a pinch so the map does not pan while zooming.
            googleMap.getUiSettings().setScrollGesturesEnabled(false);
        }
    }

    @Override
    public void onZoomEnd() {
        if (googleMap == null) return;
        if (googleMap.getUiSettings().isZoomGesturesEnabled()) {
            zoomInProgress = false;
            googleMap.getUiSettings().setScrollGesturesEnabled(true);
        }
        // The listener is told about the zoom even when zoom gestures are off.
        if (mapListener != null) {
            mapListener.zoom();
        }
    }

    /**
     * Marks a zoom as in progress and notifies the listener.
     *
     * @return always {@code false}; the event is not consumed.
     */
    @Override
    public boolean onDoubleTap() {
        zoomInProgress = true;
        if (mapListener != null) {
            mapListener.zoom();
        }
        return false;
    }

    // ---------------------
    // internal
    // ---------------------
    public final void configureMapUi() {
        // Needs googleMap set; it is called from the getMapAsync callback.
        googleMap.getUiSettings().setZoomGesturesEnabled(true);
        googleMap.getUiSettings().setScrollGesturesEnabled(true);
        googleMap.getUiSettings().setTiltGesturesEnabled(false);
        googleMap.getUiSettings().setZoomControlsEnabled(false);
        googleMap.getUiSettings().setRotateGesturesEnabled(false);
        setMyLocationEnabled(true);
    }

    public final void moveToLastLocation() {
        // Throws if the fragment is detached; with no last known location the camera stays where
        // it is.
        Location lastLoc = LocationHelper.Companion.getInstance(Objects.requireNonNull(getActivity()))
                .getLastKnowLocation();
        if (lastLoc != null) {
            newLatLngZoom(
                    new LatLng(lastLoc.getLatitude(), lastLoc.getLongitude()),
                    false
            );
        }
    }

    public final void startPolling() {
        // Stopping first keeps a single interval alive when several touch-ups arrive.
        stopPolling();
        // First tick after 100 ms, then every 5000 ms, e.g. at 100, 5100 and 10100 ms, handled on
        // the main thread until stopPolling runs.
        pollSubscription = Observable
                .interval(100, 5_000, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        tick -> {
                            if (debounceSubscription != null && !debounceSubscription.isDisposed()) {
                                debounceSubscription.dispose();
                            }
                            // schedule a one-shot “camera-idle” emit after 600ms
                            scheduleCameraIdle();
                        },
                        Throwable::printStackTrace
                );
    }

    public final void scheduleCameraIdle() {
        try {
            LatLng newCenter;
            // The focus point's coordinates are recomputed each tick, so a pan that moves the map
            // under that point counts as movement.
            if (focusPoint != null) {
                newCenter = googleMap.getProjection().fromScreenLocation(focusPoint);
            } else {
                newCenter = googleMap.getCameraPosition().target;
            }

            // Exact equality on both coordinates, so any change at all counts as movement; with no
            // previous centre, every tick counts as a move.
            if (lastCenter != null) {
                // If the centre has not moved, nothing is scheduled and lastCenter is left as it
                // was.
                if (newCenter.latitude == lastCenter.latitude &&
                        newCenter.longitude == lastCenter.longitude) {
                    return;
                }
            }

            // During a zoom nothing is scheduled, but lastCenter is still updated below, so the
            // same position will not trigger a request on a later tick.
            if (!zoomInProgress) {
                debounceSubscription = Observable.timer(600, TimeUnit.MILLISECONDS)
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(tick -> {
                            if (mapListener != null) {
                                mapListener.onRequest();
                            }
                            // After one request polling ends and resumes only on the next
                            // touch-up.
                            stopPolling();
                        }, Throwable::printStackTrace);
            }
            lastCenter = newCenter;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void stopPolling() {
        if (pollSubscription != null) {
            pollSubscription.dispose();
        }
        pollSubscription = null;
    }

}
