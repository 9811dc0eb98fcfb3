/*
 * Maps a country display name back to its two-letter region code. getCountryISO builds a
 * CountryInfo for every region the JVM lists and drops incomplete ones. It then sorts them with
 * CountryNameComparator and scans for an exact name match. Each CountryInfo carries the
 * three-letter code, the two-letter code and the display name. The static initializer runs once at
 * class load and requires AppConfig.SOCKET_V2 to be non-null.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Locale;
import kotlin.jvm.internal.Intrinsics;

public final class CountryUtils {

    static {
        new CountryUtils();
        Locale US = Locale.US;
        Locale spain = new Locale("es", "ES"); // Spain
        Locale greeceEnglish = new Locale("en", "GR"); // Greece
        Locale BR = new Locale("pt", "BR"); // Brazil
        Locale FRANCE = Locale.FRANCE; // France
        Locale indonesia = new Locale("in", "ID"); // Indonesia
        Locale GERMANY = Locale.GERMANY; // Germany
        Locale vietnam = new Locale("vi", "VN"); // Vietnam
        Locale greece = new Locale("el", "GR"); // Greece
        Locale arabic = new Locale("ar", ""); // Arabic
        Locale russian = new Locale("ru", ""); // Russian
        Locale china = new Locale("zh", "CN"); // China
        Locale taiwan = new Locale("zh", "TW"); // Taiwan
        Locale italian = new Locale("it", ""); // Italian
        Locale urdu = new Locale("ur", ""); // Urdu
        Locale spanish = new Locale("es", ""); // Spanish
        Boolean socketV2 = AppConfig.SOCKET_V2;
        // Class initialization throws if AppConfig.SOCKET_V2 is null, because this Kotlin check
        // rejects it.
        Intrinsics.checkNotNullExpressionValue(socketV2, "SOCKET_V2");
        socketV2.booleanValue();

    }

    public static final String getCountryISO(String countryName) {
        Intrinsics.checkNotNullParameter(countryName, "countryName");
        ArrayList<CountryInfo> countryInfoList = new ArrayList();
        for (String isoCountry : Locale.getISOCountries()) {
            Locale locale = new Locale("en", isoCountry);
            String iso = locale.getISO3Country();
            String countryCode = locale.getCountry();
            // The Locale is English, but getDisplayCountry() with no argument renders the name in
            // the default display locale, so which names can match depends on that setting.
            String displayCountry = locale.getDisplayCountry();
            // Regions missing any of the three values are skipped, so no entry ever has an empty
            // code or name.
            if (!Intrinsics.areEqual("", iso) && !Intrinsics.areEqual("", countryCode) && !Intrinsics.areEqual("", displayCountry)) {
                Intrinsics.checkNotNullExpressionValue(iso, "iso");
                Intrinsics.checkNotNullExpressionValue(countryCode, "code");
                Intrinsics.checkNotNullExpressionValue(displayCountry, "name");
                countryInfoList.add(new CountryInfo(iso, countryCode, displayCountry));
            }
        }
        // Orders by name with String.compareTo; entries with equal names keep their original order
        // because Collections.sort is stable.
        Collections.sort(countryInfoList, new CountryNameComparator());
        CountryInfo countryInfo = null;
        Iterator iterator = countryInfoList.iterator();

        while (iterator.hasNext()) {
            CountryInfo candidate = (CountryInfo) iterator.next();
            // The match is exact and case-sensitive: with an English default locale "Germany"
            // matches and yields "DE", while "germany" yields null.
            if (Intrinsics.areEqual(candidate.getName(), countryName)) {
                countryInfo = candidate;
                break;
            }
        }

        // Returns the two-letter value from Locale.getCountry, not the three-letter iso value, or
        // null when no name matched.
        return countryInfo == null ? null : countryInfo.getCode();
    }

    /**
     * Immutable record of one region; the constructor rejects null for any of its three values.
     */
    public static  final class CountryInfo {
        public final String iso;
        public final String code;
        public final String name;

        public CountryInfo(String iso, String code, String name) {
            super();
            Intrinsics.checkNotNullParameter(iso, "iso");
            Intrinsics.checkNotNullParameter(code, "code");
            Intrinsics.checkNotNullParameter(name, "name");
            this.iso = iso;
            this.code = code;
            this.name = name;
        }

        public  final String getCode() {
            return this.code;
        }

        public final  String getName() {
            return this.name;
        }

        @Override
        public  String toString() {
            // Joins iso, code and name with " - ", for example "DEU - DE - Germany".
            return this.iso + " - " + this.code + " - " + this.name;
        }
    }

    public static final class CountryNameComparator implements Comparator<CountryInfo> {

        @Override
        public int compare(CountryInfo c1, CountryInfo c2) {
            Intrinsics.checkNotNullParameter(c1, "c1");
            Intrinsics.checkNotNullParameter(c2, "c2");
            // String.compareTo compares UTF-16 units, so uppercase letters sort before lowercase
            // and accented letters after all ASCII letters.
            return c1.getName().compareTo(c2.getName());
        }
    }
}
