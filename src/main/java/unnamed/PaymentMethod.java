package unnamed;

/**
 * A payment method the fleet offers ("cash" or "credit"), part of the dispatch info.
 */
public class PaymentMethod {
    private String type;
    private boolean active;
    private boolean bankVerification;
    private boolean requireEmail;
    private boolean requireName;

    public String getType() {
        return type;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isBankVerification() {
        return bankVerification;
    }

    public boolean isRequireEmail() {
        return requireEmail;
    }

    public boolean isRequireName() {
        return requireName;
    }
}
