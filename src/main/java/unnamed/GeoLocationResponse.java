/*
 * Parses the geolocations reply: returnCode, plus a response whose airport flags come in either of
 * two shapes. AdditionalService, AirportService and MeetDriver are nested value types for the
 * fleet's airport services, read only through plain getters.
 */
package unnamed;

/** Whether a trip's pickup and destination are airports (BookingApi.geolocations). */
public class GeoLocationResponse {
    private int returnCode;
    private Payload response;

    public int getReturnCode() {
        return returnCode;
    }

    public Payload getResponse() {
        return response;
    }

    /** The airport flags: [pickup, destination], in airportInfo.check or in airport. */
    public static class Payload {
        private AirportInfo airportInfo;
        /**
         * Either array can be null when the reply uses the other shape, so a reader has to check
         * both.
         */
        private boolean[] airport;

        public AirportInfo getAirportInfo() {
            return airportInfo;
        }

        public boolean[] getAirport() {
            return airport;
        }
    }

    public static class AirportInfo {
        private boolean[] check;

        public boolean[] getCheck() {
            return check;
        }
    }

    /** The fleet's airport services. */
    public static class AdditionalService {
        private AirportService fromAirport;
        private AirportService toAirport;

        public AirportService getFromAirport() {
            return fromAirport;
        }

        public AirportService getToAirport() {
            return toAirport;
        }
    }

    public static class AirportService {
        private boolean active;
        /**
         * This is null when the reply has no meetDriver object.
         */
        private MeetDriver meetDriver;

        public boolean isActive() {
            return active;
        }

        public MeetDriver getMeetDriver() {
            return meetDriver;
        }
    }

    public static class MeetDriver {
        private boolean active;

        /**
         * This getter is named getActive, not isActive as in AirportService.
         */
        public boolean getActive() {
            return active;
        }
    }
}
