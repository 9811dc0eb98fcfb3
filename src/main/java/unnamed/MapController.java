package unnamed;

import android.graphics.Point;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.PolylineOptions;
import com.mivitra.mapprovider.map.QUpMap;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * A map fragment behind QUpMap (CustomMapFragment for Google, TencentMapFragment for Tencent).
 * Points are Google LatLng whatever the map; markers and polylines come back as the map's own.
 */
public interface MapController {
    void setListener(QUpMap.MapListener listener);

    void setOnMarkerClickListener();

    void setOnMarkerClick(Function1<Object, Unit> listener);

    void setOnCameraIdleListener(GoogleMap.OnCameraIdleListener listener);

    void setMyLocationEnabled(boolean enabled);

    void setGestureEnable(boolean enabled);

    Object addMarker(MapMarker<?> marker);

    Object addPolyline(PolylineOptions options);

    Object getVisibleRegion();

    void newLatLngBounds(LatLngBounds bounds);

    void newLatLngZoom(LatLng latLng, boolean animate);

    LatLng target();

    Float getZoomLevel();

    void zoomTo(float zoom);

    void setFocus(Point point);

    Point toScreenLocation(LatLng latLng);

    LatLng fromScreenLocation(Point point);

    void scrollBy(float x, float y);

    void setRotateGesturesEnabled(boolean enabled);
}
