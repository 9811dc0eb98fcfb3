package unnamed;

import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

/** The dispatch server's booking calls. */
public interface BookingApi {

    /** {bookId} → the booking once the server has it. */
    @GET("api/booking/info")
    Observable<BookInfo> getBookInfo(@QueryMap Map<String, String> query);

    /** {vehicleType, zoneId, travelerType, corporateId} → the prices of that vehicle type. */
    @POST("api/booking/carPrice")
    Observable<CarPrices> getCarPrice(@Body Map<String, Object> body);

    /** {fleetId, travelerType, pricingType, vehicleType, airport: [pickup geo, destination geo?]}. */
    @POST("api/booking/geolocations")
    Observable<GeoLocationResponse> geolocations(@Body Map<String, Object> body);

    class BookInfo {
        private int returnCode;
        private Booking book;

        public int getReturnCode() {
            return returnCode;
        }

        public Booking getBook() {
            return book;
        }
    }

    /** A vehicle type's fares: a start fee, then per distance unit and per minute. */
    class CarPrices {
        private double startFee;
        private double perDistance;
        private double perMinute;
        private double minimum;

        public double getStartFee() {
            return startFee;
        }

        public double getPerDistance() {
            return perDistance;
        }

        public double getPerMinute() {
            return perMinute;
        }

        public double getMinimum() {
            return minimum;
        }
    }
}
