/*
 * Turns an encoded polyline into LatLng points by decoding a latitude delta, then a longitude
 * delta, for each point and adding them to running totals.
 */
package unnamed;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/** Decodes a route's polyline in Google's encoded polyline format (1e-5 degree steps). */
public final class PolylineDecoder {

    private PolylineDecoder() {
    }

    public static List<LatLng> decodePolyLineDirection(String encoded) {
        List<LatLng> points = new ArrayList<>();
        int index = 0;
        int lat = 0;
        int lng = 0;
        while (index < encoded.length()) {
            int[] next = decodeValue(encoded, index);
            lat += next[0];
            next = decodeValue(encoded, next[1]);
            lng += next[0];
            index = next[1];
            points.add(new LatLng(lat / 1e5, lng / 1e5));
        }
        return points;
    }

    /** {value, index after it}. */
    private static int[] decodeValue(String encoded, int index) {
        int result = 0;
        int shift = 0;
        int chunk;
        do {
            // Each character carries five data bits once 63 is subtracted, lowest bits first; a
            // chunk of 0x20 or more means another chunk follows.
            chunk = encoded.charAt(index++) - 63;
            result |= (chunk & 0x1f) << shift;
            shift += 5;
        } while (chunk >= 0x20);
        // An odd result is negative, e.g. 3 decodes to -2.
        return new int[]{(result & 1) != 0 ? ~(result >> 1) : result >> 1, index};
    }
}
