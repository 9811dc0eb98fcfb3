/*
 * Plain data holder for the passenger's profile and fleet settings, read and written through
 * getters and setters. The getters return the held objects themselves rather than copies, so a
 * change made through a returned object shows here too. limitPOBDistance has no setter in this
 * class, so it stays null unless it is filled by other means.
 */
package unnamed;

/**
 * The signed-in passenger (the dispatcher's account), stored in one row by PassengerDbHelper.
 */
public class PassengerInfo {
    private String password;
    private String userId;
    private String lastName;
    private String firstName;
    private String avatar;
    private String email;
    private String deviceToken;
    private String unitDistance;
    private String currencyISO;
    private String fleetId;
    private PhoneFormat phoneFormat;
    private DispatchInfo dispatcherInfo;
    /**
     * A primitive, so it is false until setEditedProfile(true) is called.
     */
    private boolean editedProfile;
    /**
     * Null until filled without a setter, so callers must check for null before calling isEnable
     * or getValue.
     */
    private LimitDistanceConfig.LimitPobDistance limitPOBDistance;

    public String getPassword() {
        return password;
    }

    /**
     * Setters store values as given, with no checks, so every reference field accepts null.
     */
    public void setPassword(String password) {
        this.password = password;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public String getUnitDistance() {
        return unitDistance;
    }

    public void setUnitDistance(String unitDistance) {
        this.unitDistance = unitDistance;
    }

    public String getCurrencyISO() {
        return currencyISO;
    }

    public void setCurrencyISO(String currencyISO) {
        this.currencyISO = currencyISO;
    }

    public String getFleetId() {
        return fleetId;
    }

    public void setFleetId(String fleetId) {
        this.fleetId = fleetId;
    }

    public PhoneFormat getPhoneFormat() {
        return phoneFormat;
    }

    public void setPhoneFormat(PhoneFormat phoneFormat) {
        this.phoneFormat = phoneFormat;
    }

    public DispatchInfo getDispatcherInfo() {
        return dispatcherInfo;
    }

    public void setDispatcherInfo(DispatchInfo dispatcherInfo) {
        this.dispatcherInfo = dispatcherInfo;
    }

    public boolean isEditedProfile() {
        return editedProfile;
    }

    public void setEditedProfile(boolean editedProfile) {
        this.editedProfile = editedProfile;
    }

    public LimitDistanceConfig.LimitPobDistance getLimitPOBDistance() {
        // Returns the held object itself, so setting its fields changes this passenger's limit as
        // well.
        return limitPOBDistance;
    }
}
