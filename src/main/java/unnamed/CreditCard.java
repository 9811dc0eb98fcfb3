/*
 * Each field has one getter and one setter that read or write it directly, with no checks, copies
 * or derived values, so any combination of values can be set. The same object serves as stored
 * card data and as a bus message. For a bus message, only action adds meaning.
 */
package unnamed;

/**
 * A saved payment card (or the cash entry, type 1) of the signed-in passenger. Also posted on the
 * bus by the card screens, with action telling the booking screen what to do.
 */
public class CreditCard {
    /**
     * Every string field starts as null and stays null until its setter runs, because no getter
     * supplies a default.
     */
    private String localToken;
    private String cardType;
    private String cardMask;
    private String cardHolder;
    private String expiredDate;
    private String cvv;
    private String postalCode;
    private String qrcodeImageUrl;
    private String id;
    private String crossToken;
    private String localFleetId;
    private String privateKeys;
    private String gateway;
    /**
     * This defaults to 0, so a card built without setType is not the cash entry.
     */
    private int type;
    /**
     * The accessors are isDefault and setDefault, and there is no getDefault.
     */
    private boolean isDefault;
    /**
     * Left unset, this is 0, which the bus reader handles like -1 and treats as a request to add a
     * card. To have the booking screen select this card, call setAction(3) before posting.
     */
    private int action;

    public String getLocalToken() {
        return localToken;
    }

    public void setLocalToken(String localToken) {
        this.localToken = localToken;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getCardMask() {
        return cardMask;
    }

    public void setCardMask(String cardMask) {
        this.cardMask = cardMask;
    }

    public String getCardHolder() {
        return cardHolder;
    }

    public void setCardHolder(String cardHolder) {
        this.cardHolder = cardHolder;
    }

    public String getExpiredDate() {
        return expiredDate;
    }

    public void setExpiredDate(String expiredDate) {
        this.expiredDate = expiredDate;
    }

    public String getCvv() {
        return cvv;
    }

    public void setCvv(String cvv) {
        this.cvv = cvv;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public String getQrcodeImageUrl() {
        return qrcodeImageUrl;
    }

    public void setQrcodeImageUrl(String qrcodeImageUrl) {
        this.qrcodeImageUrl = qrcodeImageUrl;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCrossToken() {
        return crossToken;
    }

    public void setCrossToken(String crossToken) {
        this.crossToken = crossToken;
    }

    public String getLocalFleetId() {
        return localFleetId;
    }

    public void setLocalFleetId(String localFleetId) {
        this.localFleetId = localFleetId;
    }

    public String getPrivateKeys() {
        return privateKeys;
    }

    public void setPrivateKeys(String privateKeys) {
        this.privateKeys = privateKeys;
    }

    public String getGateway() {
        return gateway;
    }

    public void setGateway(String gateway) {
        this.gateway = gateway;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    /** On the bus: -1 or 0 to add a card when none is stored, 3 to select this card. */
    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }
}
