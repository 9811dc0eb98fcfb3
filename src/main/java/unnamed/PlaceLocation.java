/*
 * Models a place as a Serializable, Gson-mapped record of address fields, coordinates and booking
 * metadata. geo holds longitude then latitude; getLatLng and the string helpers reorder these
 * where needed. equals and hashCode look only at those two numbers. PlaceLocationFactory, held in
 * Companion and reached through static forwarding methods, converts between JSON and single places
 * or lists. setCountry uppercases codes, and checkCountry relies on that after consulting
 * RegionUtils.
 */
package unnamed;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final  class PlaceLocation implements Serializable {

    public static final int TYPE_FREQUENT = 4;
    public static final int TYPE_FROM = 1;
    public static final int TYPE_HOME = 3;
    public static final int TYPE_TO = 2;
    /**
     * Shared factory instance to which the static get, getList and to methods delegate.
     */
    public static final PlaceLocationFactory Companion = new PlaceLocationFactory(null);

    public String address = null;
    public String city = null;
    public String type ="";
    public String id = "";
    public boolean isHistory = false;

    public double[] geoGps =null;
    /**
     * Gson reads this from a "geo" or "coordinates" key; index 0 is longitude and index 1
     * latitude, as getLatLng shows.
     */
    @SerializedName(alternate = "coordinates", value = "geo")
    public double[] geo =null;
    public String vicinity = null;
    public String cityName = null;
    /**
     * Gson sets this field directly from a "country" or "countryCode" key, so values read from
     * JSON keep their case; only setCountry uppercases.
     */
    @SerializedName(value = "country", alternate = {"countryCode"})
    public String country = null;
    public String timezone = null;

    public boolean savedAddress = false;
    public String from = null;
    public String name = null;
    public String zipCode = null;

    public String zoneId = "";
    public String bookId = null;
    /**
     * Defaults to SINGLE, which isSelectable accepts.
     */
    public LocationType locationType = LocationType.SINGLE;
    public double distanceTour = 0.0;

    public String instructionLink = null;

    /**
     * Rejects a null address; every other field keeps its declared default.
     */
    public PlaceLocation(String address) {
        Intrinsics.checkNotNullParameter(address, "address");
        this.address = address;
    }

    /**
     * A from value of "3rd" is left as it is; otherwise true stores "tencent" and false stores
     * "gg".
     */
    public final void setFrom(boolean fromTencent) {
        if (!Intrinsics.areEqual("3rd", from)) {
            this.from = fromTencent ? "tencent" : "gg";
        }
    }

    /**
     * Needs a non-null geo. When StringsKt.equals matches the country to "cn" and RegionUtils.contains
     * rejects the point, the country becomes "HK", because setCountry uppercases.
     */
    public final void checkCountry(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        // Case-insensitive, so "CN" and "cn" both match, while a null country does not.
        if (StringsKt.equals("cn", country, true)) {
            if (!RegionUtils.contains(context, getLatLng())) {
                setCountry("hk");
            }
        }
    }

    public final boolean isSelectable() {
        // MULTIPLE and a null locationType both make the place not selectable.
        return locationType == LocationType.SINGLE || locationType == LocationType.CHILD;
    }

    @Override
    public boolean equals(Object other) {
        // Only geo[0] and geo[1] are compared, using ==, so NaN never matches and 0.0 equals -0.0.
        // All other fields are ignored. A place without geo equals only another without geo.
        if (other instanceof PlaceLocation) {
            double[] geo = this.geo;
            double[] otherGeo = ((PlaceLocation) other).geo;
            if (geo == null || otherGeo == null) return geo == otherGeo;
            return geo[0] == otherGeo[0] &&
                    geo[1] == otherGeo[1];
        }
        return false;
    }

    public final String getAddress() {
        return this.address;
    }

    public final void setAddress(String value) {
        this.address = value;
    }

    public final String getCity() {
        return this.city;
    }

    public final void setCity(String city) {
        this.city = city;
    }

    public final String getType() {
        return this.type;
    }

    public final void setType(String type) {
        // Rejects null, so type stays non-null as its "" default starts it.
        Intrinsics.checkNotNullParameter(type, "<set-?>");
        this.type = type;
    }

    public final String getId() {
        return this.id;
    }

    public final void setId(String id) {
        Intrinsics.checkNotNullParameter(id, "<set-?>");
        this.id = id;
    }

    public final boolean isHistory() {
        return this.isHistory;
    }

    public final void setHistory(boolean isHistory) {
        this.isHistory = isHistory;
    }

    public final double[] getGeoGps() {
        return this.geoGps;
    }

    public final void setGeoGps(double[] geoGps) {
        this.geoGps = geoGps;
    }

    public final double[] getGeo() {
        return this.geo;
    }

    public final void setGeo(double[] geo) {
        this.geo = geo;
    }

    public final String getVicinity() {
        return this.vicinity;
    }

    public final void setVicinity(String vicinity) {
        this.vicinity = vicinity;
    }

    public final String getCityName() {
        return this.cityName;
    }

    public final void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public final String getCountry() {
        return this.country;
    }

    public final void setCountry(String country) {
        String upperCountry;
        if (country != null) {
            // Locale.US keeps the result independent of the device language, so for example "hk"
            // always becomes "HK".
            upperCountry = country.toUpperCase(Locale.US);
            Intrinsics.checkNotNullExpressionValue(upperCountry, "this as java.lang.String).toUpperCase(locale)");
        } else {
            upperCountry = null;
        }

        this.country = upperCountry;
    }

    public final String getTimezone() {
        // A null or empty timezone falls back to the JVM default zone ID without changing the
        // field.
        if (this.timezone != null && this.timezone.length() != 0)
            return this.timezone;
        return TimeZone.getDefault().getID();
    }

    public final void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public final boolean getSavedAddress() {
        return this.savedAddress;
    }

    public final void setSavedAddress(boolean savedAddress) {
        this.savedAddress = savedAddress;
    }

    public final String getFrom() {
        return this.from;
    }

    public final void setFrom(String from) {
        this.from = from;
    }

    public final String getName() {
        return this.name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final String getZipCode() {
        return this.zipCode;
    }

    public final void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public final String getZoneId() {
        return this.zoneId;
    }

    public final void setZoneId(String zoneId) {
        Intrinsics.checkNotNullParameter(zoneId, "<set-?>");
        this.zoneId = zoneId;
    }

    public final String getBookId() {
        return this.bookId;
    }

    public final void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public final LocationType getLocationType() {
        return this.locationType;
    }

    public final void setLocationType(LocationType locationType) {
        this.locationType = locationType;
    }

    public final double getDistanceTour() {
        return this.distanceTour;
    }

    public final void setDistanceTour(double distanceTour) {
        this.distanceTour = distanceTour;
    }

    public final String getInstructionLink() {
        return this.instructionLink;
    }

    public final void setInstructionLink(String instructionLink) {
        this.instructionLink = instructionLink;
    }

    @Override
    public int hashCode() {
        // As equals, only geo[0] and geo[1] count; + 0.0 makes -0.0 hash as 0.0.
        if (this.geo == null) return 0;
        return 31 * Double.hashCode(this.geo[0] + 0.0) + Double.hashCode(this.geo[1] + 0.0);
    }

    /**
     * Gson calls this no-argument constructor, so defaults such as type = "" and locationType =
     * SINGLE hold for keys absent from the JSON.
     */
    public PlaceLocation() {
    }

    public enum LocationType {
        SINGLE("single"),
        MULTIPLE("multiple"),
        CHILD("child");

        public static final Companion Companion = new Companion(null);
        public final String value;

        private LocationType(String value) {
            this.value = value;
        }

        public final String getValue() {
            return this.value;
        }

        public static final class Companion {
            public Companion() {
            }

            public Companion(DefaultConstructorMarker marker) {
                this();
            }
        }
    }

    /**
     * Holds no state; each call creates a new Gson with default settings.
     */
    public static final class PlaceLocationFactory {

        public PlaceLocationFactory() {
        }

        public final PlaceLocation get(Object any) {
            Intrinsics.checkNotNullParameter(any, "any");
            // any.toString() must yield the JSON of one place, so either a JSON string or an
            // object that prints as JSON works; the check below throws if Gson returns null.
            PlaceLocation location = (new Gson()).fromJson(any.toString(), PlaceLocation.class);
            Intrinsics.checkNotNullExpressionValue(location, "Gson().fromJson(any.toSt\u2026kingLocation::class.java)");
            return location;
        }

        public final ArrayList<PlaceLocation> getList(Object any) {
            // A null argument gives null instead of throwing; the TypeToken subclass carries the
            // generic list type so Gson builds PlaceLocation elements rather than generic maps.
            return any == null ? null : (ArrayList) (new Gson()).fromJson(any.toString(),
                    (new PlaceListTypeToken()).getType());
        }

        public final String to(List<PlaceLocation> extraDestination) {
            Intrinsics.checkNotNullParameter(extraDestination, "extraDestination");
            // Writes a JSON array with the same element type that getList reads, so the output can
            // be parsed back by getList.
            String json = (new Gson()).toJson(extraDestination,
                    (new DestinationListTypeToken()).getType());
            Intrinsics.checkNotNullExpressionValue(json,
                    "Gson().toJson(\n         \u2026     }.type\n            )");
            return json;
        }

        public PlaceLocationFactory(DefaultConstructorMarker marker) {
            this();
        }

        private static final class PlaceListTypeToken extends TypeToken<ArrayList<PlaceLocation>> {
        }

        private static final class DestinationListTypeToken extends TypeToken<ArrayList<PlaceLocation>> {
        }
    }

    public static final String to(List<PlaceLocation> extraDestination) {
        return Companion.to(extraDestination);
    }

    public static final PlaceLocation get(Object any) {
        return Companion.get(any);
    }

    public static final ArrayList<PlaceLocation> getList(Object any) {
        return Companion.getList(any);
    }

    public final LatLng getLatLng() {
        double[] geo = this.geo;
        Intrinsics.checkNotNull(geo);
        // LatLng takes latitude first, so geo[1] comes first; the check above throws when geo is
        // null.
        return new LatLng(geo[1], geo[0]);
    }

    public final String getLatLngString() {
        double[] geo = this.geo;
        Intrinsics.checkNotNull(geo);
        // Example: geo = {114.17, 22.32} gives "22.32,114.17", while getLngLatString gives
        // "114.17,22.32".
        return geo[1] + "," + geo[0];
    }

    public final String getLngLatString() {
        double[] geo = this.geo;
        Intrinsics.checkNotNull(geo);
        return geo[0] + "," + geo[1];
    }
}
