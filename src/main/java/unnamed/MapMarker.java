/*
 * Holds a marker's settings for the map fragments to read when they add it, and forwards later
 * changes to the map's own marker once setMarker has stored it. Each forwarding method tests the
 * stored object's type, Google Marker or Tencent Marker, and does nothing for null or any other
 * type, so setters called before setMarker only update the fields. The static helpers apply the
 * same type test to marker objects held elsewhere, such as by MarkerAnimator. MapMarkerBuilder
 * fills a single instance, and build returns that same instance.
 */
package unnamed;

import android.graphics.Bitmap;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

/**
 * A marker to put on either map: position, icon (a drawable resource, or a bitmap), anchor (v
 * horizontal, u vertical), alpha and z-index. Once added, the map's own marker is kept with
 * setMarker, and the setters here change it too.
 */
public class MapMarker<T> {
    /**
     * Starts at 1, fully opaque, since no setter here changes it.
     */
    private float alpha = 1f;
    private double lat;
    private double lon;
    private int resId;
    private Bitmap icon;
    private float v;
    private float u;
    private Float index;
    /**
     * The map's own marker, null until setMarker is called; its runtime type picks the branch in
     * every forwarding method.
     */
    private T marker;

    public float getAlpha() {
        return alpha;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }

    /** Keeps the name the map fragments call. */
    public int getResId$qup_android_mapprovider_release() {
        return resId;
    }

    public Bitmap getIcon() {
        return icon;
    }

    public float getV() {
        return v;
    }

    public float getU() {
        return u;
    }

    public Float getIndex() {
        return index;
    }

    public T getMarker() {
        return marker;
    }

    /**
     * Stores the object without checking its type; an object of neither marker type makes every
     * later forwarding call do nothing.
     */
    public void setMarker(T marker) {
        this.marker = marker;
    }

    /**
     * The fields change first, so the position is kept even when no marker is attached yet.
     */
    public void setPosition(double lat, double lon) {
        this.lat = lat;
        this.lon = lon;
        move(marker, lat, lon);
    }

    public void setIcon(int resId) {
        this.resId = resId;
        // A resource icon goes through each SDK's own BitmapDescriptorFactory, because the two
        // marker types take different descriptor classes.
        if (marker instanceof Marker) {
            ((Marker) marker).setIcon(BitmapDescriptorFactory.fromResource(resId));
        } else if (marker instanceof com.tencent.tencentmap.mapsdk.maps.model.Marker) {
            ((com.tencent.tencentmap.mapsdk.maps.model.Marker) marker).setIcon(
                    com.tencent.tencentmap.mapsdk.maps.model.BitmapDescriptorFactory.fromResource(resId));
        }
    }

    public void setIcon(Bitmap icon) {
        this.icon = icon;
        setMarkerIcon(marker, icon);
    }

    public void setTitle(String title) {
        if (marker instanceof Marker) {
            ((Marker) marker).setTitle(title);
        } else if (marker instanceof com.tencent.tencentmap.mapsdk.maps.model.Marker) {
            ((com.tencent.tencentmap.mapsdk.maps.model.Marker) marker).setTitle(title);
        }
    }

    public void showInfoWindow() {
        if (marker instanceof Marker) {
            ((Marker) marker).showInfoWindow();
        } else if (marker instanceof com.tencent.tencentmap.mapsdk.maps.model.Marker) {
            ((com.tencent.tencentmap.mapsdk.maps.model.Marker) marker).showInfoWindow();
        }
    }

    /** Takes the marker off its map. */
    public void remove() {
        if (marker instanceof Marker) {
            ((Marker) marker).remove();
        } else if (marker instanceof com.tencent.tencentmap.mapsdk.maps.model.Marker) {
            ((com.tencent.tencentmap.mapsdk.maps.model.Marker) marker).remove();
        }
    }

    /** Moves a Google or Tencent marker. */
    static void move(Object marker, double lat, double lon) {
        if (marker instanceof Marker) {
            ((Marker) marker).setPosition(new LatLng(lat, lon));
        } else if (marker instanceof com.tencent.tencentmap.mapsdk.maps.model.Marker) {
            ((com.tencent.tencentmap.mapsdk.maps.model.Marker) marker).setPosition(
                    new com.tencent.tencentmap.mapsdk.maps.model.LatLng(lat, lon));
        }
    }

    /** The position of a Google or Tencent marker, or null for anything else. */
    static LatLng position(Object marker) {
        if (marker instanceof Marker) {
            return ((Marker) marker).getPosition();
        } else if (marker instanceof com.tencent.tencentmap.mapsdk.maps.model.Marker) {
            com.tencent.tencentmap.mapsdk.maps.model.LatLng at =
                    ((com.tencent.tencentmap.mapsdk.maps.model.Marker) marker).getPosition();
            // A Tencent position is turned into a Google LatLng, so callers get one type back from
            // either map.
            return new LatLng(at.latitude, at.longitude);
        }
        // MarkerAnimator.animate treats this null as no position and moves the marker straight to
        // its target without animating.
        return null;
    }

    static void setMarkerIcon(Object marker, Bitmap icon) {
        if (marker instanceof Marker) {
            ((Marker) marker).setIcon(BitmapDescriptorFactory.fromBitmap(icon));
        } else if (marker instanceof com.tencent.tencentmap.mapsdk.maps.model.Marker) {
            ((com.tencent.tencentmap.mapsdk.maps.model.Marker) marker).setIcon(
                    com.tencent.tencentmap.mapsdk.maps.model.BitmapDescriptorFactory.fromBitmap(icon));
        }
    }

    public static class MapMarkerBuilder<T> {
        /**
         * Created with the builder, so every setter below writes into this one object.
         */
        private final MapMarker<T> marker = new MapMarker<>();

        public MapMarkerBuilder<T> resId(int resId) {
            // The builder writes the private fields directly, which a nested class is allowed to
            // do.
            marker.resId = resId;
            return this;
        }

        public MapMarkerBuilder<T> lat(double lat) {
            marker.lat = lat;
            return this;
        }

        public MapMarkerBuilder<T> lon(double lon) {
            marker.lon = lon;
            return this;
        }

        public MapMarkerBuilder<T> v(float v) {
            marker.v = v;
            return this;
        }

        public MapMarkerBuilder<T> u(float u) {
            marker.u = u;
            return this;
        }

        public MapMarker<T> build() {
            // Returns the same object on each call, so builder calls made after build still change
            // the marker already built.
            return marker;
        }
    }
}
