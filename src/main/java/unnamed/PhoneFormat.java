package unnamed;

/**
 * A passenger's phone: the country's ISO code, the number as typed and the full international form.
 */
public class PhoneFormat {
    private String country;
    private String number;
    private String full;

    public PhoneFormat(String country, String number, String full) {
        this.country = country;
        this.number = number;
        this.full = full;
    }

    public String getCountry() {
        return country;
    }

    public String getNumber() {
        return number;
    }

    public String getFull() {
        return full;
    }
}
