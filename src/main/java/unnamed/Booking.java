/*
 * Holds one booking in three roles: the request the booking screen sends as "rq", the check fields
 * the server fills in on its reply, and the copy BookingDatabase stores. BookingSerializer builds
 * the wire JSON from Gson's plain field tree. It drops the local mode, writes the trip type as its
 * ordinal, and embeds the vehicle-type text as a real JSON array. getStatus(String) maps server
 * status words onto the numbers that getStatusString turns into text.
 */
package unnamed;

import androidx.annotation.StringRes;

import com.gojo.dispatcher.R;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * A booking: the request the booking screen builds and sends as "rq", the reply fields the server
 * adds to it, and the stored booking the details screen follows. Status: 1 driver assigned, 2
 * passenger on board, 3 finished, 4 reservation, 5 driver arrived, 6 being dispatched, 7 driver on
 * the way, 0 unknown. A new request starts in queue-list mode, as the booking screen does.
 */
public class Booking {

    /** Dispatch modes; getValues() is the wire value of "dispatchType". */
    public enum BookingMode {
        /**
         * Each number is stored in the constant instead of taken from ordinal(), so reordering the
         * constants leaves getValues() unchanged.
         */
        AUTO_DISPATCH(0),
        QUEUE_LIST(1),
        ASSIGN_DRIVER(2);

        private final int values;

        BookingMode(int values) {
            this.values = values;
        }

        public int getValues() {
            return values;
        }
    }

    /** Trip types, in wire order (the ordinal is sent). */
    public enum TypeMode {
        /**
         * BookingSerializer sends ordinal(), so ONE_WAY is 0, FROM_AIRPORT 1 and TO_AIRPORT 2;
         * reordering these constants changes what the server receives.
         */
        ONE_WAY,
        FROM_AIRPORT,
        TO_AIRPORT
    }

    /** A driver's rating: the sum of the stars given, and how many times. */
    public static class BookingRating {
        /**
         * Both default to 0 when the JSON leaves them out.
         */
        private long stars;
        private long time;

        public long getStars() {
            return stars;
        }

        public long getTime() {
            return time;
        }
    }

    /**
     * Writes a booking as the "rq" request: every field set, except the local mode (dispatchType
     * carries it); the trip type as its wire ordinal and the counted vehicle types ("di" list, kept
     * as JSON text) as an array.
     */
    public static class BookingSerializer implements JsonSerializer<Booking> {
        /**
         * A Gson without this serializer registered, so toJsonTree below does not call back into
         * serialize and recurse.
         */
        private static final Gson PLAIN = new Gson();

        @Override
        public JsonElement serialize(Booking booking, Type type, JsonSerializationContext context) {
            // Gson's default tree leaves out null reference fields but always includes primitives,
            // so unset ints and booleans go out as 0 and false.
            JsonObject json = PLAIN.toJsonTree(booking).getAsJsonObject();
            // Removing it keeps the enum name out of the request.
            json.remove("mode");
            if (booking.typeMode != null) {
                // Replaces the default enum name, e.g. "TO_AIRPORT" becomes 2.
                json.addProperty("typeMode", booking.typeMode.ordinal());
            }
            if (booking.vehicleType != null) {
                // The stored array text is parsed so it is sent as a nested array and not as a
                // quoted string; text that is not valid JSON makes parseString throw and fails the
                // whole serialization.
                json.add("vehicleType", JsonParser.parseString(booking.vehicleType));
            }
            return json;
        }
    }

    private String bookId;
    private int status;
    /**
     * -1 means no update status was received. Initializers in this class (this one, QUEUE_LIST,
     * ONE_WAY and the true reply checks) survive Gson reading because Booking has an implicit
     * no-argument constructor that Gson calls, so keys absent from the JSON keep these values.
     */
    private int updateStatus = -1;
    private PlaceLocation pickUp;
    private PlaceLocation destination;
    private String driverUserId;
    private String fleetId;
    /**
     * BookingSerializer drops this from the request, but BookingDatabase's plain Gson still stores
     * it, so a stored booking keeps its mode.
     */
    private BookingMode mode = BookingMode.QUEUE_LIST;
    private String driverPhone;
    private String vhcPhone;
    private String plateNumber;
    private String vehicleModeAndMake;
    private String driverFirstName;
    private String driverLastName;
    private String driverAvatar;
    private String vehicleAvatar;
    private String liked;
    private BookingRating rating;
    private String note;
    private String pickUpTime;
    private String travelMode;
    private String vehicleTypeRequest;
    /**
     * Kept as text so BookingDatabase round-trips it as a string, while BookingSerializer parses
     * it into an array only for the request.
     */
    private String vehicleType;
    private boolean reservation;
    private String displayName;
    private String psgFirstName;
    private JsonObject psgPhone;
    private int type;
    /**
     * Non-null by default, so the serializer writes the ordinal unless setTypeMode(null) was
     * called, in which case Gson omits the key.
     */
    private TypeMode typeMode = TypeMode.ONE_WAY;
    private boolean isDestRequired;
    private BookEta bookETA;
    private int dispatchMode;
    private int dispatchType;
    private String distance;
    private double distanceValue;
    private String time;
    private long estimateValue;
    private String promoValue;
    private String crossToken;
    private String localToken;
    private String gateway;
    private String cardMask;
    private int paymentType;
    private String promo;
    private String queueId;
    // "rq" reply fields
    private boolean limitPOBDistance = true;
    private boolean validDiffPUCountry = true;
    private boolean validDOCountry = true;
    private boolean limit = true;
    private boolean credit = true;
    private boolean notBlackList = true;
    private boolean timePickUp = true;
    private String minimumBookAhead;
    private String maximumBookAhead;
    private boolean preAuthorized = true;
    private int preAuthorizedCode;
    private String clientSecret;
    private String currencyISO;
    private double preAuthorizedAmount;
    private boolean phoneNumberValid = true;
    private boolean active = true;

    /** The status number of a server status text. */
    public int getStatus(String serverStatus) {
        // A missing status gives 0, the same as an unrecognized word. The method reads no field of
        // this booking, so the result depends only on the argument.
        if (serverStatus == null) {
            return 0;
        }
        // Matching is case-sensitive: "Confirmed" falls to the default and gives 0.
        switch (serverStatus) {
            case "confirmed":
                return 1;
            case "engaged":
                return 2;
            case "completed":
                return 3;
            case "reserved":
                return 4;
            case "arrived":
                return 5;
            case "pending":
                return 6;
            case "onTheWay":
                return 7;
            default:
                return 0;
        }
    }

    /** The name of this booking's status. */
    @StringRes
    public int getStatusString() {
        // Reads the stored status number, not a server word; any value outside 1 to 7, 0 included,
        // shows the unknown text.
        switch (status) {
            case 1:
                return R.string.status_confirmed;
            case 2:
                return R.string.status_engaged;
            case 3:
                return R.string.status_completed;
            case 4:
                return R.string.status_reserved;
            case 5:
                return R.string.status_arrived;
            case 6:
                return R.string.status_pending;
            case 7:
                return R.string.status_on_the_way;
            default:
                return R.string.status_unknown;
        }
    }

    public String getBookId() { return bookId; }
    public void setBookId(String bookId) { this.bookId = bookId; }
    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }
    /**
     * No setter exists, so within this class the value changes only when Gson reads an
     * updateStatus key.
     */
    public int getUpdateStatus() { return updateStatus; }
    public PlaceLocation getPickUp() { return pickUp; }
    public void setPickUp(PlaceLocation pickUp) { this.pickUp = pickUp; }
    public PlaceLocation getDestination() { return destination; }
    public void setDestination(PlaceLocation destination) { this.destination = destination; }
    public String getDriverUserId() { return driverUserId; }
    public void setDriverUserId(String driverUserId) { this.driverUserId = driverUserId; }
    public String getFleetId() { return fleetId; }
    public void setFleetId(String fleetId) { this.fleetId = fleetId; }
    public BookingMode getMode() { return mode; }
    public void setMode(BookingMode mode) { this.mode = mode; }
    public String getDriverPhone() { return driverPhone; }
    public void setDriverPhone(String driverPhone) { this.driverPhone = driverPhone; }
    public String getVhcPhone() { return vhcPhone; }
    public String getPlateNumber() { return plateNumber; }
    public void setPlateNumber(String plateNumber) { this.plateNumber = plateNumber; }
    public String getVehicleModeAndMake() { return vehicleModeAndMake; }
    public String getDriverFirstName() { return driverFirstName; }
    public void setDriverFirstName(String driverFirstName) { this.driverFirstName = driverFirstName; }
    public void setDriverLastName(String driverLastName) { this.driverLastName = driverLastName; }
    public String getDriverAvatar() { return driverAvatar; }
    public void setDriverAvatar(String driverAvatar) { this.driverAvatar = driverAvatar; }
    public String getVehicleAvatar() { return vehicleAvatar; }
    public String getLiked() { return liked; }
    public void setLiked(String liked) { this.liked = liked; }
    public BookingRating getRating() { return rating; }
    public void setRating(BookingRating rating) { this.rating = rating; }
    public String getNote() { return note; }
    public void setNote(String note) { this.note = note; }
    public String getPickUpTime() { return pickUpTime; }
    public void setPickUpTime(String pickUpTime) { this.pickUpTime = pickUpTime; }
    public String getTravelMode() { return travelMode; }
    public String getVehicleTypeRequest() { return vehicleTypeRequest; }
    public void setVehicleTypeRequest(String vehicleTypeRequest) { this.vehicleTypeRequest = vehicleTypeRequest; }
    /** The counted vehicle types, as JSON array text. */
    public String getVehicleType() { return vehicleType; }
    public void setVehicleType(String vehicleType) { this.vehicleType = vehicleType; }
    public boolean isReservation() { return reservation; }
    public void setReservation(boolean reservation) { this.reservation = reservation; }
    public String getDisplayName() { return displayName; }
    public void setDisplayName(String displayName) { this.displayName = displayName; }
    public String getPsgFirstName() { return psgFirstName; }
    public void setPsgFirstName(String psgFirstName) { this.psgFirstName = psgFirstName; }
    public void setPsgPhone(JsonObject psgPhone) { this.psgPhone = psgPhone; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public TypeMode getTypeMode() { return typeMode; }
    public void setTypeMode(TypeMode typeMode) { this.typeMode = typeMode; }
    public boolean isDestRequired() { return isDestRequired; }
    public void setIsDestRequired(boolean isDestRequired) { this.isDestRequired = isDestRequired; }
    public void setBookETA(BookEta bookETA) { this.bookETA = bookETA; }
    public void setDispatchMode(int dispatchMode) { this.dispatchMode = dispatchMode; }
    public void setDispatchType(int dispatchType) { this.dispatchType = dispatchType; }
    public void setDistance(String distance) { this.distance = distance; }
    public void setDistanceValue(double distanceValue) { this.distanceValue = distanceValue; }
    public void setTime(String time) { this.time = time; }
    public void setEstimateValue(long estimateValue) { this.estimateValue = estimateValue; }
    public void setPromoValue(String promoValue) { this.promoValue = promoValue; }
    public void setCrossToken(String crossToken) { this.crossToken = crossToken; }
    public void setLocalToken(String localToken) { this.localToken = localToken; }
    public void setGateway(String gateway) { this.gateway = gateway; }
    public void setCardMask(String cardMask) { this.cardMask = cardMask; }
    public void setPaymentType(int paymentType) { this.paymentType = paymentType; }
    /** The promo code sent; in the "rq" reply, a promo error code. */
    public String getPromo() { return promo; }
    public void setPromo(String promo) { this.promo = promo; }
    public void setQueueId(String queueId) { this.queueId = queueId; }
    public boolean isLimitPOBDistance() { return limitPOBDistance; }
    public boolean isValidDiffPUCountry() { return validDiffPUCountry; }
    public boolean isValidDOCountry() { return validDOCountry; }
    public boolean isLimit() { return limit; }
    public boolean isCredit() { return credit; }
    public boolean isNotBlackList() { return notBlackList; }
    public boolean isTimePickUp() { return timePickUp; }
    /** "-1" for no check, else minutes as decimal text. */
    public String getMinimumBookAhead() { return minimumBookAhead; }
    /** "-1" for no check, else days. */
    public String getMaximumBookAhead() { return maximumBookAhead; }
    public boolean isPreAuthorized() { return preAuthorized; }
    public int getPreAuthorizedCode() { return preAuthorizedCode; }
    public String getClientSecret() { return clientSecret; }
    public String getCurrencyISO() { return currencyISO; }
    public double getPreAuthorizedAmount() { return preAuthorizedAmount; }
    public boolean isPhoneNumberValid() { return phoneNumberValid; }
    public boolean isActive() { return active; }
}
