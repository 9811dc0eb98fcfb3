package unnamed;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * One line of the asset countries.dat: "ISO;dialling code;name", e.g. "US;1;United States".
 * num is the line's index in the file.
 */
public class Country {
    private final String countryISO;
    private final int countryCode;
    private final String name;
    private final int num;

    /** Every country of countries.dat, in the file's order. */
    public static List<Country> readAll(Context context) {
        List<Country> countries = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                context.getAssets().open("countries.dat"), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                countries.add(new Country(line, countries.size()));
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return countries;
    }

    public Country(String line, int num) {
        String[] fields = line.split(";", 3);
        this.countryISO = fields[0].trim();
        this.countryCode = Integer.parseInt(fields[1].trim());
        this.name = fields[2].trim();
        this.num = num;
    }

    public String getCountryISO() {
        return countryISO;
    }

    public int getCountryCode() {
        return countryCode;
    }

    /** The dialling prefix put before a typed number, e.g. "+1". */
    public String getCountryCodeStr() {
        return "+" + countryCode;
    }

    public String getName() {
        return name;
    }

    public int getNum() {
        return num;
    }

    /** The country's flag: its ISO letters as regional indicator symbols. */
    public String getFlag() {
        StringBuilder flag = new StringBuilder();
        for (char c : countryISO.toUpperCase().toCharArray()) {
            flag.appendCodePoint(0x1F1E6 + c - 'A');
        }
        return flag.toString();
    }
}
