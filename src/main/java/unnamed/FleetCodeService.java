/*
 * Declares one Retrofit POST whose Observable emits the parsed FleetCodeResponse. The raw HashMap
 * body is serialised by the converter configured on the Retrofit instance.
 */
package unnamed;

import java.util.HashMap;

import io.reactivex.Observable;
import retrofit2.http.Body;
import retrofit2.http.POST;

/** Checks a fleet code with the dispatch server. */
public interface FleetCodeService {

    /** body: {fleetId}. */
    @POST("api/fleet/checkFleetCode")
    Observable<FleetCodeResponse> checkFleetCode(@Body HashMap body);

    /** returnCode 200 when the fleet exists, with its flags. */
    class FleetCodeResponse {
        private int returnCode;
        /**
         * When the reply omits a flag, the booleans read false and country reads null, so a
         * missing flag reads as off.
         */
        private boolean active;
        private boolean password;
        private boolean switchMap;
        private String country;

        public int getReturnCode() {
            return returnCode;
        }

        public boolean isActive() {
            return active;
        }

        public boolean isPassword() {
            return password;
        }

        public boolean isSwitchMap() {
            return switchMap;
        }

        public String getCountry() {
            return country;
        }
    }
}
