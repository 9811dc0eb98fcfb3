package unnamed;

/** The fare estimate of a trip ("eta" reply "response"). */
public class BookEta {
    private String currencyISO;
    private String etaFare;
}
