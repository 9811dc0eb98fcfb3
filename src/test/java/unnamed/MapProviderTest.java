/*
 * Runs MapProvider under Robolectric against the local StandIn server and checks, through a
 * recording callback, what each of its map calls delivers. setUp gets a fresh token from StandIn,
 * each test builds a provider with a token, fires requests and blocks in Outcome.await until the
 * first callback arrives. The cases cover normal results, falling back to the proxy when the
 * Google host is unreachable, a refused token, a search with no match, and signed requests.
 */
package unnamed;

import static com.mivitra.mdispatch.client.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.maps.model.LatLng;
import com.mivitra.mdispatch.client.StandIn;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MapProviderTest {

    private static final String UNION_STATION = "38.8973,-77.0063";
    private static final String WHITE_HOUSE = "38.8977,-77.0365";
    private static final String SIGNING_KEY = "c2VjcmV0LXNpZ25pbmcta2V5LWZvci10ZXN0cw==";

    /** Keeps what each callback received. */
    static class Outcome implements DirectionsCallback {
        /**
         * Every callback appends here, so the list would also show a second callback; await looks
         * only at the first entry.
         */
        final List<Object> events = new ArrayList<>();

        @Override
        public void onResponse(DirectionsResponse response) {
            events.add(response);
        }

        @Override
        public void onFailure(String code) {
            events.add("failure " + code);
        }

        @Override
        public void onNetworkError(Throwable error) {
            events.add("network");
        }

        @Override
        public void onAuthError() {
            events.add("auth");
        }

        /**
         * Blocks through StandIn.waitFor until some callback has run, then returns that first
         * event: a response object, or the strings "failure <code>", "network" or "auth".
         */
        Object await() {
            waitFor(() -> !events.isEmpty());
            return events.get(0);
        }
    }

    private String token;

    @Before
    public void setUp() throws Exception {
        StandIn.setUp();
        token = StandIn.mapToken("demo", "u-demo-1");
    }

    private MapProvider provider(String mapToken) {
        return new MapProvider(false, StandIn.URL, "demo", mapToken, "android_v3_examplemdispatcher", "dev-key");
    }

    @Test
    public void eachCallReturnsItsComputedResult() {
        MapProvider provider = provider(token);

        Outcome places = new Outcome();
        provider.autocomplete("union", "s1", UNION_STATION, places);
        AutocompleteResponse found = (AutocompleteResponse) places.await();
        assertEquals("pl-union-station", found.getPredictions().get(0).getPlaceId());

        Outcome details = new Outcome();
        provider.detail("pl-capitol", "s1", details);
        assertEquals("Washington", ((PlaceResponse) details.await()).getSearchDetail().getCity());

        Outcome route = new Outcome();
        provider.direction(UNION_STATION, WHITE_HOUSE, false, route, "driving");
        DirectionsResult directions = (DirectionsResult) route.await();
        // The distance must be 2614 within 30, and the duration that distance divided by 11.1 and
        // rounded: 2614 / 11.1 is about 235.5, which Math.round makes 235, allowed off by 1.
        assertEquals(2614, directions.getDistance(), 30);
        assertEquals(Math.round(directions.getDistance() / 11.1), directions.getDuration(), 1);
        // The overview polyline should decode to just the two endpoints, origin then destination,
        // and the bounds' southwest longitude should be the White House's, the more western of the
        // two.
        List<LatLng> path = PolylineDecoder.decodePolyLineDirection(directions.getOverview_polyline());
        assertEquals(new LatLng(38.8973, -77.0063), path.get(0));
        assertEquals(new LatLng(38.8977, -77.0365), path.get(1));
        assertEquals(-77.0365, directions.getBounds().southwest.longitude, 1e-9);

        Outcome matrix = new Outcome();
        // Two origins joined by "|", with a trailing "|", against one destination; the test
        // expects a single duration of 590 back.
        provider.distancematrix("38.9,-77.0|38.8,-77.1|", "38.85,-77.04", matrix, "driving");
        assertEquals(590, ((DistanceMatrixResponse) matrix.await()).getDuration());

        Outcome geocode = new Outcome();
        provider.geoCoding("38.8899,-77.0091", geocode);
        assertEquals("pl-capitol", ((PlaceResponse) geocode.await()).getSearchDetail().getId());
    }

    @Test
    public void placeCallsFallBackToTheProxyWhenGoogleCannotBeReached() {
        // Nothing normally listens on port 9 of the loopback address, so direct Google calls fail
        // and the provider is expected to switch to the proxy.
        System.setProperty(MapApiFactory.GOOGLE_HOST_PROPERTY, "http://127.0.0.1:9");
        MapProvider provider = provider(token);

        Outcome first = new Outcome();
        provider.autocomplete("market", "s1", UNION_STATION, first);
        assertEquals("pl-union-market", ((AutocompleteResponse) first.await()).getPredictions().get(0).getPlaceId());
        // fallbackActive is static, so it is shared by every MapProvider; the following detail
        // call is expected to succeed as well.
        assertTrue(MapProvider.fallbackActive);

        Outcome next = new Outcome();
        provider.detail("pl-dca", "s1", next);
        assertEquals("Arlington", ((PlaceResponse) next.await()).getSearchDetail().getCity());
    }

    @Test
    public void aRefusedTokenIsAnAuthErrorAndNoMatchIsZeroResults() {
        Outcome refused = new Outcome();
        // A token StandIn did not issue should reach onAuthError, not onFailure.
        provider("m-not-issued").direction(UNION_STATION, WHITE_HOUSE, false, refused, "driving");
        assertEquals("auth", refused.await());

        Outcome none = new Outcome();
        provider(token).autocomplete("zzzz", "s1", UNION_STATION, none);
        assertEquals("failure ZERO_RESULTS", none.await());
    }

    @Test
    public void withSigningKeysCallsGoSignedToGoogleAndCyclingIsSentAsBicycling() {
        MapProvider provider = provider(token);
        // Filling slots 2 to 4 of keys is what, per the test's name, makes requests go signed.
        provider.keys[2] = "gme";
        provider.keys[3] = "gme-demo";
        provider.keys[4] = SIGNING_KEY;

        Outcome driving = new Outcome();
        provider.direction(UNION_STATION, WHITE_HOUSE, false, driving, "driving");
        Outcome cycling = new Outcome();
        // The mode is passed as "Cycling" with a capital; a duration over twice the driving one
        // shows it reached the server as bicycling.
        provider.direction(UNION_STATION, WHITE_HOUSE, false, cycling, "Cycling");
        long drivingTime = ((DirectionsResult) driving.await()).getDuration();
        long cyclingTime = ((DirectionsResult) cycling.await()).getDuration();
        assertTrue(cyclingTime > 2 * drivingTime);

        // A different value in slot 4 should make geocoding fail with REQUEST_DENIED rather than a
        // network or auth error.
        provider.keys[4] = "d3Jvbmcta2V5";
        Outcome badSignature = new Outcome();
        provider.geoCoding("38.8899,-77.0091", badSignature);
        assertEquals("failure REQUEST_DENIED", badSignature.await());
    }
}
