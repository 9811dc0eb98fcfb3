/*
 * Exercises small app helpers on a Robolectric context: country-code lookup by name, a TLS socket
 * factory, country correction for places, place equality, and the passenger database opening an
 * older schema. setUp obtains the context before each test, and the socket test connects to the
 * host and port of the shared test URL.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.mivitra.mdispatch.client.StandIn;

import java.net.Socket;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;

import javax.net.ssl.SSLSocket;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        context = StandIn.setUp();
    }

    @Test
    public void theCountryHelpersFindACountrysCodeByName() {
        // Both helpers map an English country name to its two-letter code and return null for a
        // name they do not know.
        assertEquals("VN", DeviceUtils.getCountryCode("Vietnam"));
        assertNull(DeviceUtils.getCountryCode("Atlantis"));
        assertEquals("DE", CountryUtils.getCountryISO("Germany"));
        assertNull(CountryUtils.getCountryISO("Atlantis"));
    }

    @Test
    public void aTlsSocketAllowsOnlyTls12() throws Exception {
        URL server = new URL(StandIn.URL);
        // A plain socket is connected first and then wrapped by the factory. autoClose true makes
        // closing the TLS socket close the plain one too.
        Socket plain = new Socket(server.getHost(), server.getPort());
        try (SSLSocket socket = (SSLSocket) new TlsSocketFactory().createSocket(plain, server.getHost(), server.getPort(), true)) {
            assertArrayEquals(new String[]{"TLSv1.2"}, socket.getEnabledProtocols());
        }
    }

    @Test
    public void aChinesePlaceOutsideTheMainlandBecomesHongKong() {
        // Both places are tagged cn. checkCountry changes the one whose coordinates lie in Hong
        // Kong to HK but leaves the Beijing one as cn.
        PlaceLocation place = PlaceLocation.Companion.get("{\"address\":\"Central\",\"geo\":[114.158,22.281],\"country\":\"cn\"}");
        place.checkCountry(context);
        assertEquals("HK", place.getCountry());
        PlaceLocation beijing = PlaceLocation.Companion.get("{\"address\":\"Dongcheng\",\"geo\":[116.397,39.905],\"country\":\"cn\"}");
        beijing.checkCountry(context);
        assertEquals("cn", beijing.getCountry());
    }

    @Test
    public void placesAreEqualByTheirGeoAloneAndOneWithoutGeoIsNoneOfThem() {
        // The two places have different addresses and one has a city, yet equal geo makes them
        // equal with one hash, so the set keeps one. A place built without geo equals neither.
        PlaceLocation central = PlaceLocation.Companion.get("{\"address\":\"Central\",\"geo\":[114.158,22.281]}");
        PlaceLocation pier = PlaceLocation.Companion.get("{\"address\":\"Pier 7\",\"city\":\"HK\",\"geo\":[114.158,22.281]}");
        assertEquals(1, new HashSet<>(Arrays.asList(central, pier)).size());
        assertFalse(Arrays.asList(central, pier).contains(new PlaceLocation()));
        assertFalse(new PlaceLocation().equals(central));
    }

    @Test
    public void anOlderPassengerTableKeepsItsRowOnUpgrade() {
        // Creates version 1 of the file with an extra legacy column, one passenger row, and a
        // credit_card table holding only a mask column. This happens before PassengerDbHelper
        // first opens the file.
        SQLiteOpenHelper old = new SQLiteOpenHelper(context, "passenger_info.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE passenger_info(userId TEXT, firstName TEXT, fleetId TEXT, legacy TEXT)");
                db.execSQL("INSERT INTO passenger_info VALUES ('u-1', 'Anna', 'demo', 'x')");
                db.execSQL("CREATE TABLE credit_card(c_cardMask TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        // Opening and closing writes the old database to disk, so the helper below finds it
        // already there.
        old.getWritableDatabase().close();
        old.close();

        PassengerDbHelper helper = PassengerDbHelper.getInstance(context);
        // After the helper opens the file, it still reads the old row's userId and fleetId. The
        // empty card table gives null rather than an empty list.
        assertEquals("u-1", helper.getUserId());
        assertEquals("demo", helper.getFleetId());
        assertNull(helper.getCreditCards());

        CreditCard card = new CreditCard();
        card.setLocalToken("t-1");
        card.setCvv("123");
        helper.addCreditCard(card);
        // The CVV set on the card is not returned when cards are read back, so the first card's
        // CVV is null.
        assertNull(helper.getCreditCards().get(0).getCvv());
    }
}
