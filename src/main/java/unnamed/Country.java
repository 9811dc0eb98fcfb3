package unnamed;

/**
 * One line of the asset countries.dat: "ISO;dialling code;name", e.g. "US;1;United States".
 * num is the line's index in the file.
 */
public class Country {
    private final String countryISO;
    private final int countryCode;
    private final String name;
    private final int num;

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
