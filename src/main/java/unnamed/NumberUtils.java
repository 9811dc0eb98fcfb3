package unnamed;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Currency;
import java.util.Locale;

/** Rounding and money texts. */
public final class NumberUtils {

    private NumberUtils() {
    }

    /** value rounded half up to places decimals. */
    public static double round(double value, int places) {
        return BigDecimal.valueOf(value).setScale(places, RoundingMode.HALF_UP).doubleValue();
    }

    /** value with places decimals, e.g. 3.1 and 2 give "3.10". */
    public static String roundNumber(double value, int places) {
        return BigDecimal.valueOf(value).setScale(places, RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * An amount in a currency: its symbol and its usual number of decimals, e.g. USD 12.5 gives
     * "$12.50" and VND 15000 "₫15000"; an unknown code is written before the amount.
     */
    public static String roundNumber(String currencyISO, double value) {
        try {
            Currency currency = Currency.getInstance(currencyISO);
            int places = Math.max(0, currency.getDefaultFractionDigits());
            return currency.getSymbol(Locale.US) + roundNumber(value, places);
        } catch (IllegalArgumentException | NullPointerException e) {
            return (currencyISO == null ? "" : currencyISO + " ") + roundNumber(value, 2);
        }
    }
}
