/*
 * Hosts a Tencent map view inside a gesture-detecting layout and puts the map controller interface
 * on top of it, converting Google Maps coordinates, bounds and polylines to Tencent types and
 * back. Touch and zoom callbacks from the layout drive a refresh cycle. Touch down stops the cycle
 * and disables clicks. Touch up re-enables clicks and starts a repeating check of whether the map
 * centre moved; a move outside a zoom schedules a delayed request to the listener, which then
 * stops the cycle. onCreateView must run first, since most methods dereference the map and view
 * fields directly.
 */
package unnamed;

import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.PolylineOptions;
import com.mivitra.mapprovider.map.QUpMap;
import com.tencent.tencentmap.mapsdk.maps.CameraUpdate;
import com.tencent.tencentmap.mapsdk.maps.CameraUpdateFactory;
import com.tencent.tencentmap.mapsdk.maps.TencentMap;
import com.tencent.tencentmap.mapsdk.maps.model.BitmapDescriptorFactory;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import kotlin.NotImplementedError;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class TencentMapFragment extends Fragment implements MapController, MapTouchListener,
		GestureMapLayout.ZoomListener {

	/**
	 * Null until onCreateView gets it from the map view.
	 */
	public TencentMap tencentMap;
	public QUpMap.MapListener listener;
	/**
	 * True during a pinch or after a double tap; while set, checkCameraChange records the new
	 * centre but schedules no request.
	 */
	public boolean zooming;
	/**
	 * Centre seen by the previous check or seeded by setFocus, compared exactly against the
	 * current centre to detect movement.
	 */
	public LatLng lastCenter;
	public ZoomMapView mapView;
	/**
	 * Screen point treated as the map centre; when null, the camera target is used instead.
	 */
	public Point focus;
	public GestureMapLayout mapContainer;
	/**
	 * One-shot delay before a request, disposed by any touch move and by each interval tick.
	 */
	public Disposable timerDisposable;
	/**
	 * Repeating camera check, started on touch up and cancelled on touch down or once a request
	 * fires.
	 */
	public Disposable intervalDisposable;

	@Override
	public Object addMarker(MapMarker<?> qupMarker) {
		MarkerOptions options = new MarkerOptions(
				new LatLng
						(qupMarker.getLat(), qupMarker.getLon()))
				.alpha(qupMarker.getAlpha());
		// A resource id takes priority over a bitmap; with neither, no icon is set on the options.
		if (qupMarker.getResId$qup_android_mapprovider_release() > 0) {
			options.icon(BitmapDescriptorFactory.fromResource(qupMarker.getResId$qup_android_mapprovider_release()));
		} else if (qupMarker.getIcon() != null) {
			options.icon(BitmapDescriptorFactory.fromBitmap(qupMarker.getIcon()));
		}
		// The anchor is applied only when both values are positive, so an anchor of 0 on either
		// axis leaves the default; values are passed in V, U order.
		if (qupMarker.getV() > 0 && qupMarker.getU() > 0) {
			options.anchor(qupMarker.getV(), qupMarker.getU());
		}
		if (qupMarker.getIndex() != null) {
			options.zIndex(qupMarker.getIndex());
		}
		return tencentMap.addMarker(options);
	}

	@Override
	public Object addPolyline(PolylineOptions polylineOptions) {
		com.tencent.tencentmap.mapsdk.maps.model.PolylineOptions options =
				new com.tencent.tencentmap.mapsdk.maps.model.PolylineOptions();
		ArrayList<LatLng> polyline = new ArrayList<>();
		// Only the points are carried over; colour and width are fixed below whatever the incoming
		// options hold.
		for (int i = 0; i < polylineOptions.getPoints().size(); i++) {
			com.google.android.gms.maps.model.LatLng latLng = polylineOptions.getPoints().get(i);
			polyline.add(new LatLng(latLng.latitude, latLng.longitude));
		}
		options.color(Color.parseColor("#4A4A4A"));
		options.width(5);
		options.addAll(polyline);
		return tencentMap.addPolyline(options);
	}

	public final void configureMapUi() {
		tencentMap.getUiSettings().setZoomGesturesEnabled(true);
		tencentMap.getUiSettings().setScrollGesturesEnabled(true);
		tencentMap.getUiSettings().setTiltGesturesEnabled(false);
		tencentMap.getUiSettings().setZoomControlsEnabled(false);
		tencentMap.getUiSettings().setScaleViewEnabled(false);
		// onCreateView switches the location layer off again right after this call.
		setMyLocationEnabled(true);
	}

	@Override
	public com.google.android.gms.maps.model.LatLng fromScreenLocation(Point point) {
		LatLng lng = tencentMap.getProjection().fromScreenLocation(point);
		return new com.google.android.gms.maps.model.LatLng(lng.latitude, lng.longitude);
	}

	@Override
	public Object getVisibleRegion() {
		return tencentMap.getProjection().getVisibleRegion();
	}

	@Override
	public Float getZoomLevel() {
		return tencentMap.getCameraPosition().zoom;
	}

	@Override
	public void newLatLngBounds(LatLngBounds latLngBounds) {
		// Before onCreateView the layout is null and the call does nothing.
		if (mapContainer == null) {
			return;
		}
		int h = mapContainer.getHeight();
		int w = mapContainer.getWidth();
		// Padding scales with the shorter side, e.g. 1080x1920 gives d = 1080, left and right 270,
		// top 90, bottom 360.
		int d = Math.min(h, w);

		int width = d / 4;
		int paddingLeft = width;
		int paddingRight = width;
		int paddingTop = d / 12;
		int paddingBottom = d / 3;

		// The extra padding is added to the map's current padding values rather than replacing
		// them.
		Rect padding = tencentMap.getMapPadding();
		padding.left += paddingLeft;
		padding.right += paddingRight;
		padding.top += paddingTop;
		padding.bottom += paddingBottom;

		newLatLngBounds(latLngBounds, padding.left, padding.right, padding.top, padding.bottom);
	}

	@Override
	public void newLatLngZoom(com.google.android.gms.maps.model.LatLng latLng, boolean animate) {
		LatLng lng = new LatLng(latLng.latitude, latLng.longitude);
		// Always zooms to level 15, regardless of the current zoom.
		float level = 15;
		CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(lng, level);
		if (animate) {
			tencentMap.animateCamera(cameraUpdate);
		} else {
			tencentMap.moveCamera(cameraUpdate);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {

		FragmentActivity activity = getActivity();
		// Throws NullPointerException if the fragment is not attached to an activity.
		Objects.requireNonNull(activity);
		mapView = new ZoomMapView(activity);

		mapContainer = new GestureMapLayout(activity);
		mapContainer.addView(mapView);
		// The fragment receives the layout's touch and zoom callbacks, which drive the refresh
		// cycle.
		mapContainer.addTouchEventListener(this);
		mapContainer.addZoomListener(this);

		tencentMap = mapView.getMap();

		// If the view yields no map, UI setup and the load callback are skipped.
		if (tencentMap != null) {
			configureMapUi();
			// Moves without animation to the last known location, if any.
			moveToLastKnownLocation();
			setMyLocationEnabled(false);
			tencentMap.setOnMapLoadedCallback(() -> {
				if (listener != null) {
					listener.onMapLoaded();
				}
			});
		}

		return mapContainer;
	}

	@Override
	public void onDestroy() {
		if (mapView != null) {
			mapView.onDestroy();
		}
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		// Disposing both streams stops pending ticks from calling into the map after the view is
		// gone.
		if (intervalDisposable != null) {
			intervalDisposable.dispose();
		}
		if (timerDisposable != null) {
			timerDisposable.dispose();
		}

		if (mapView != null) {
			mapView.onDestroy();
		}
		super.onDestroyView();
	}

	@Override
	public boolean onDoubleTap() {
		// Nothing here clears the flag; the next touch down does.
		zooming = true;
		if (listener != null) {
			listener.zoom();
		}
		return true;
	}

	@Override
	public void onMapTouchDown() {
		// Clearing the flag lets a pan that follows a zoom trigger a request.
		zooming = false;
		cancelRefreshTimer();
		if (listener != null) {
			listener.onEnableClick(false);
		}
	}

	@Override
	public void onMapTouchMove(MotionEvent motionEvent) {
		// Dragging cancels any pending delayed request so it cannot fire mid-gesture.
		if (timerDisposable != null && !timerDisposable.isDisposed()) {
			timerDisposable.dispose();
		}
	}

	@Override
	public void onMapTouchUp() {
		if (listener != null) {
			listener.onEnableClick(true);
		}
		startRefreshTimer();
	}

	@Override
	public void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	public void onTwoFingerTap() {
	}

	@Override
	public void onZoomEnd() {
		// With zoom gestures disabled the flags stay untouched, but the listener is still told
		// about the zoom.
		if (this.tencentMap.getUiSettings().isZoomGesturesEnabled()) {
			zooming = false;
			this.tencentMap.getUiSettings().setScrollGesturesEnabled(true);
		}
		if (listener != null) {
			listener.zoom();
		}
	}

	@Override
	public void onZoomStart() {
		// Scrolling is turned off while pinching so the two gestures do not both move the camera.
		if (this.tencentMap.getUiSettings().isZoomGesturesEnabled()) {
			zooming = true;
			this.tencentMap.getUiSettings().setScrollGesturesEnabled(false);
		}
	}

	@Override
	public void scrollBy(float x, float y) {
		tencentMap.moveCamera(CameraUpdateFactory.scrollBy(x, y));
	}

	@Override
	public void setFocus(Point focus) {
		this.focus = focus;
		mapView.setFocus(focus);
		mapContainer.setCenterCoordinates(this.focus);
		// Seeding the last centre means the first check after this sees no movement.
		this.lastCenter = tencentMap.getProjection().fromScreenLocation(this.focus);
	}

	@Override
	public void setGestureEnable(boolean enabled) {
		// Guarded by the view field, but the map field is what gets used.
		if (mapView != null) {
			tencentMap.getUiSettings().setScrollGesturesEnabled(enabled);
			tencentMap.getUiSettings().setZoomGesturesEnabled(enabled);
		}
	}

	@Override
	public void setListener(QUpMap.MapListener listener) {
		this.listener = listener;
	}

	@Override
	public void setMyLocationEnabled(final boolean enable) {
		tencentMap.setMyLocationEnabled(enable);
	}

	@Override
	public void setOnCameraIdleListener(final GoogleMap.OnCameraIdleListener idleListener) {
		throw new NotImplementedError("An operation is not implemented: not implemented");
	}

	@Override
	public void setOnMarkerClick
			(final Function1<Object, Unit> listener) {
		tencentMap.setOnMarkerClickListener(marker -> {
			listener.invoke(marker);
			// Returning true consumes the click.
			return true;
		});
	}

	@Override
	public void setOnMarkerClickListener() {
		tencentMap.setOnMarkerClickListener(marker -> {
			// Only markers with a title open an info window; every click is consumed either way.
			if (!TextUtils.isEmpty(marker.getTitle())) {
				marker.showInfoWindow();
			}
			return true;
		});
	}

	@Override
	public void setRotateGesturesEnabled(boolean rotateGesturesEnabled) {
	}

	@Override
	public com.google.android.gms.maps.model.LatLng target() {
		LatLng latLng = tencentMap.getCameraPosition().target;
		return new com.google.android.gms.maps.model.LatLng(latLng.latitude, latLng.longitude);
	}

	@Override
	public Point toScreenLocation(com.google.android.gms.maps.model.LatLng latLng1) {
		LatLng latLng = new LatLng(latLng1.latitude, latLng1.longitude);

		return tencentMap.getProjection().toScreenLocation(latLng);
	}

	@Override
	public void zoomTo(float level) {
		tencentMap.moveCamera(CameraUpdateFactory.zoomTo(level));
	}

	public final void moveToLastKnownLocation() {
		Location current = LocationHelper.Companion.getInstance(getActivity()).getLastKnowLocation();
		// With no known location the camera is left where it is.
		if (current != null) {
			newLatLngZoom(new com.google.android.gms.maps.model.LatLng(current.getLatitude(), current.getLongitude()),
					false);
		}
	}

	private void newLatLngBounds(LatLngBounds bounds, int left, int right, int top, int bottom) {
		com.google.android.gms.maps.model.LatLng corner = bounds.southwest;
		LatLng sw = new LatLng(corner.latitude, corner.longitude);
		corner = bounds.northeast;
		LatLng ne = new LatLng(corner.latitude, corner.longitude);
		com.tencent.tencentmap.mapsdk.maps.model.LatLngBounds tencentBounds =
				new com.tencent.tencentmap.mapsdk.maps.model.LatLngBounds(sw, ne);
		tencentMap.moveCamera(CameraUpdateFactory.newLatLngBoundsRect(tencentBounds, left, right, top, bottom));
	}

	public final void cancelRefreshTimer() {
		if (intervalDisposable != null) {
			intervalDisposable.dispose();
		}
		// Clearing the field makes repeated calls harmless and lets the interval be started again.
		intervalDisposable = null;
	}

	public final void checkCameraChange() {
		try {
			// Uses the map position under the focus point when one is set, otherwise the camera
			// target.
			LatLng currentCenter = focus != null ?
					tencentMap.getProjection().fromScreenLocation(focus) :
					tencentMap.getCameraPosition().target;

			// With no previous centre both flags are false, so the first check always counts as a
			// move.
			boolean latEqual = lastCenter != null && currentCenter.latitude == lastCenter.latitude;
			boolean lngEqual = lastCenter != null && currentCenter.longitude == lastCenter.longitude;

			// skip when the centre has not moved
			if (latEqual && lngEqual) {
				return;
			}

			// Waits 600 ms before requesting; the field is overwritten here, and each interval
			// tick disposes the previous timer before calling this method.
			if (!zooming) {
				timerDisposable = Observable
						.timer(600, TimeUnit.MILLISECONDS)
						.subscribeOn(Schedulers.newThread())
						.observeOn(AndroidSchedulers.mainThread())
						.subscribe(tick -> {
							if (listener != null) {
								listener.onRequest();
							}
							// After a request the repeating check stops until the next touch up
							// restarts it.
							cancelRefreshTimer();
						}, Throwable::printStackTrace);
			}
			// Updated even while zooming, so a zoomed centre does not cause a request on a later
			// tick.
			lastCenter = currentCenter;
		} catch (Exception e) {
			// Any failure, such as a null map or projection, is printed and swallowed, so the
			// interval keeps running.
			e.printStackTrace();
		}
	}

	public final void startRefreshTimer() {
		// Cancelling first ensures only one interval runs at a time.
		cancelRefreshTimer();
		// First tick after 100 ms, then every 5000 ms; after a pan released at t = 0, the check
		// runs at 100 ms and the request fires near 700 ms.
		intervalDisposable = Observable.interval(100, 5000, TimeUnit.MILLISECONDS)
				.subscribeOn(Schedulers.newThread())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(tick -> {
					if (timerDisposable != null && !timerDisposable.isDisposed()) {
						timerDisposable.dispose();
					}
					checkCameraChange();
				}, Throwable::printStackTrace);
	}

}
