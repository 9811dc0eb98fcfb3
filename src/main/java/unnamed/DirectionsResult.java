/*
 * Fields mirror the JSON of a directions reply. Each getter reads only routes[0], and duration and
 * distance read only its first leg. A reply with no routes makes every getter throw.
 * CallbackObserver passes only "OK" replies to onResponse.
 */
package unnamed;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/** A route (the first one found): duration in seconds, distance in metres, encoded path, bounds. */
public class DirectionsResult extends DirectionsResponse {
    private List<Route> routes;

    /**
     * Throws IndexOutOfBoundsException when the list is empty, and NullPointerException when
     * routes is null.
     */
    private Route route() {
        return routes.get(0);
    }

    public long getDuration() {
        return route().legs.get(0).duration.value;
    }

    public double getDistance() {
        // The distance is stored in metres as a long and widened to double. A route with several
        // legs reports only its first leg.
        return route().legs.get(0).distance.value;
    }

    public String getOverview_polyline() {
        return route().overviewPolyline.points;
    }

    public LatLngBounds getBounds() {
        Bounds bounds = route().bounds;
        // LatLngBounds takes the southwest corner first and the northeast corner second, matching
        // the JSON corner names.
        return new LatLngBounds(new LatLng(bounds.southwest.lat, bounds.southwest.lng),
                new LatLng(bounds.northeast.lat, bounds.northeast.lng));
    }

    static class Route {
        /**
         * Maps the JSON key overview_polyline onto this camel-case field.
         */
        @SerializedName("overview_polyline")
        Polyline overviewPolyline;
        Bounds bounds;
        List<Leg> legs;
    }

    static class Polyline {
        String points;
    }

    static class Bounds {
        Point southwest;
        Point northeast;
    }

    static class Point {
        double lat;
        double lng;
    }

    static class Leg {
        Value distance;
        Value duration;
    }

    static class Value {
        long value;
    }
}
