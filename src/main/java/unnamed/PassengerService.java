package unnamed;

import java.util.Map;

import io.reactivex.Observable;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * The dispatch server's passenger calls. Bodies carry fleetId with phone (the full number) or
 * userId; every reply has a returnCode (200 ok, 401 wrong password or code, 404 unknown).
 */
public interface PassengerService {

    /** {fleetId, phone, password | code} → passenger, dispatchInfo and the tokens. */
    @POST("api/passenger/login")
    Observable<Reply> login(@Body Map<String, Object> body);

    /** {fleetId, phone}: the server sends a sign-in code by SMS. */
    @POST("api/passenger/sendCode")
    Observable<Reply> sendCode(@Body Map<String, Object> body);

    /** {fleetId, phone}: the server sends a new password by SMS. */
    @POST("api/passenger/resetPassword")
    Observable<Reply> resetPassword(@Body Map<String, Object> body);

    /** {fleetId, userId} → token, expiresIn. */
    @POST("api/passenger/refreshToken")
    Observable<Reply> refreshToken(@Body Map<String, Object> body);

    /** {fleetId, userId} → tokenMap. */
    @POST("api/passenger/mapToken")
    Observable<Reply> mapToken(@Body Map<String, Object> body);

    /** {fleetId, userId} → dispatchInfo. */
    @POST("api/fleet/dispatchInfo")
    Observable<Reply> dispatchInfo(@Body Map<String, Object> body);

    /** {fleetId, userId, firstName, lastName, email} → passenger. */
    @POST("api/passenger/updateProfile")
    Observable<Reply> updateProfile(@Body Map<String, Object> body);

    /** {fleetId, userId, oldPassword, newPassword}; 401 when oldPassword is wrong. */
    @POST("api/passenger/changePassword")
    Observable<Reply> changePassword(@Body Map<String, Object> body);

    class Reply {
        private int returnCode;
        private PassengerInfo passenger;
        private DispatchInfo dispatchInfo;
        private String token;
        private long expiresIn;
        private String fleetToken;
        private String tokenMap;

        public int getReturnCode() {
            return returnCode;
        }

        public PassengerInfo getPassenger() {
            return passenger;
        }

        public DispatchInfo getDispatchInfo() {
            return dispatchInfo;
        }

        public String getToken() {
            return token;
        }

        public long getExpiresIn() {
            return expiresIn;
        }

        public String getFleetToken() {
            return fleetToken;
        }

        public String getTokenMap() {
            return tokenMap;
        }
    }
}
