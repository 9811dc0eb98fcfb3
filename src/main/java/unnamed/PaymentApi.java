package unnamed;

import java.util.Map;

import io.reactivex.Observable;
import retrofit2.http.Body;
import retrofit2.http.POST;

/** The dispatch server's card calls. */
public interface PaymentApi {

    /** {fleetId, userId, zoneId, cardNumber, cardHolder, expiredDate, cvv} → the stored card. */
    @POST("api/payment/addCard")
    Observable<CardReply> addCard(@Body Map<String, Object> body);

    class CardReply {
        private int returnCode;
        private CreditCard card;

        public int getReturnCode() {
            return returnCode;
        }

        public CreditCard getCard() {
            return card;
        }
    }
}
