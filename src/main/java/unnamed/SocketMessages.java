/*
 * Builds the JSON bodies of socket requests. Each public builder passes name, value pairs to
 * object, and the trip builders then add the numbers and point arrays. Any JSONException is
 * rethrown as IllegalArgumentException.
 */
package unnamed;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The JSON of the socket requests. Geo points are [lon, lat]; an absent value is left out. */
public final class SocketMessages {

    private SocketMessages() {
    }

    /** "subscribe", "unSubscribe", "getTrackingDrv": {userId}. */
    public static JSONObject getSubscribe(String userId) {
        return object("userId", userId);
    }

    /** "cancel": {fleetId, bookId}. */
    public static JSONObject getJSONCancelJob(String fleetId, String bookId) {
        return object("fleetId", fleetId, "bookId", bookId);
    }

    /** "getFleetInfo": {fleetId, vehicleType}. */
    public static JSONObject getJSONGetIconOnMap(String fleetId, String vehicleType) {
        return object("fleetId", fleetId, "vehicleType", vehicleType);
    }

    /** "eta": the trip to price; distance in metres, duration in seconds. */
    public static JSONObject getJSONGetETA(String dropOffZipCode, String pickUpZipCode, String vehicleType,
                                           double distance, long duration, String fleetId, String userId,
                                           double[] pickUpGeo, double[] dropOffGeo, String pickUpCity,
                                           String pickupTime, int bookType, int typeMode, String promoCode,
                                           String phone) {
        JSONObject json = object("dropOffZipCode", dropOffZipCode, "pickUpZipCode", pickUpZipCode,
                "vehicleTypeRequest", vehicleType, "fleetId", fleetId, "userId", userId, "city", pickUpCity,
                "pickupTime", pickupTime, "promoCode", promoCode, "phone", phone);
        try {
            // The numbers are always written, so a zero distance or duration still appears. put
            // throws JSONException for a NaN or infinite distance, which ends as
            // IllegalArgumentException.
            json.put("distance", distance);
            json.put("duration", duration);
            json.put("bookType", bookType);
            json.put("typeMode", typeMode);
            // putOpt with a null array leaves the key out, so a trip without a drop-off point has
            // no dropOffGeo.
            json.putOpt("pickUpGeo", geo(pickUpGeo));
            json.putOpt("dropOffGeo", geo(dropOffGeo));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return json;
    }

    /** "checkPromotionCodePartner": the promo code for a pickup, time and phone. */
    public static JSONObject getJSONPromotionCode(String fleetId, String promoCode, String pickupTime,
                                                  double[] pickUpGeo, String pickUpCity, String phone) {
        JSONObject json = object("fleetId", fleetId, "promoCode", promoCode, "pickupTime", pickupTime,
                "city", pickUpCity, "phone", phone);
        try {
            // A null pickUpGeo leaves "geo" out, the same way the text values are dropped.
            json.putOpt("geo", geo(pickUpGeo));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return json;
    }

    private static JSONArray geo(double[] point) throws JSONException {
        // The array's values keep their order, e.g. {-73.9, 40.7} gives [-73.9,40.7]; the order of
        // the pair is whatever the caller put in.
        return point == null ? null : new JSONArray(point);
    }

    /** Name, value pairs; null values are left out. */
    private static JSONObject object(String... pairs) {
        JSONObject json = new JSONObject();
        try {
            // pairs must have an even length, since a name without a value throws
            // ArrayIndexOutOfBoundsException. When a name repeats, its last non-null value wins,
            // because putOpt skips nulls.
            for (int i = 0; i < pairs.length; i += 2) {
                json.putOpt(pairs[i], pairs[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return json;
    }
}
