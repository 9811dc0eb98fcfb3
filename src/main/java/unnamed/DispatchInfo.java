package unnamed;

import java.util.List;

/**
 * The fleet's settings for the dispatcher app, sent by the server at sign-in and stored with the
 * passenger (PassengerDbHelper). Also posted on the bus when it is reloaded.
 */
public class DispatchInfo {
    private About about;
    private SocialSetting socialSetting;
    private QueuingArea queuingArea;
    private List<PaymentMethod> paymentClearanceHouses;
    private String googleKey;
    private boolean queueList;
    private boolean assignDriver;
    private double drvRating;
    private boolean multiGateway;
    private boolean carTypeInfo;
    private boolean format24Hour;
    private int maximumBookAhead;
    private int dispatchMode;
    private String bookNowLabel;
    private String bookLaterLabel;

    public About getAbout() {
        return about;
    }

    public SocialSetting getSocialSetting() {
        return socialSetting;
    }

    public QueuingArea getQueuingArea() {
        return queuingArea;
    }

    public List<PaymentMethod> getPaymentClearanceHouses() {
        return paymentClearanceHouses;
    }

    public void setPaymentClearanceHouses(List<PaymentMethod> paymentClearanceHouses) {
        this.paymentClearanceHouses = paymentClearanceHouses;
    }

    /** Whether the dispatch mode "queue list" is offered. */
    public boolean isQueueList() {
        return queueList;
    }

    /** Whether the dispatch mode "assign driver" is offered. */
    public boolean isAssignDriver() {
        return assignDriver;
    }

    /** Non-zero when drivers are rated by likes instead of stars. */
    public double getDrvRating() {
        return drvRating;
    }

    /** Whether each zone has its own payment gateway. */
    public boolean isMultiGateway() {
        return multiGateway;
    }

    /** Whether the car price dialog is offered. */
    public boolean isCarTypeInfo() {
        return carTypeInfo;
    }

    public boolean isFormat24Hour() {
        return format24Hour;
    }

    /** How many days ahead a trip may be booked. */
    public int getMaximumBookAhead() {
        return maximumBookAhead;
    }

    /** The fleet's default dispatch mode, a Booking.BookingMode wire value. */
    public int getDispatchMode() {
        return dispatchMode;
    }

    public String getBookNowLabel() {
        return bookNowLabel;
    }

    public String getBookLaterLabel() {
        return bookLaterLabel;
    }

    /** The map key, encrypted with the user's key (PassengerDbHelper.getGoogleKey decrypts it). */
    public String getGoogleKey() {
        return googleKey;
    }

    public static class About {
        private AboutPage mDispatcherApp;

        public AboutPage getmDispatcherApp() {
            return mDispatcherApp;
        }
    }

    /** The about page of this app: the default content, or a page at url under the image base URL. */
    public static class AboutPage {
        private boolean defaultContent;
        private String url;

        public boolean isDefaultContent() {
            return defaultContent;
        }

        public String getUrl() {
            return url;
        }
    }

    /** The account-deletion page of partner apps, and which apps show its button. */
    public static class SocialSetting {
        private String deletionWeblinkPartner;
        private ShowDeleteButton showDeleteButton;

        public String getDeletionWeblinkPartner() {
            return deletionWeblinkPartner;
        }

        public ShowDeleteButton getShowDeleteButton() {
            return showDeleteButton;
        }
    }

    public static class ShowDeleteButton {
        private boolean androidPartner;

        public boolean isAndroidPartner() {
            return androidPartner;
        }
    }

    /** The fleet's queuing area, where drivers wait in line for trips. */
    public static class QueuingArea {
        private String queuingAreaId;
        private String name;
        private QueuingLocation location;

        public QueuingLocation getLocation() {
            return location;
        }

        public String getQueuingAreaId() {
            return queuingAreaId;
        }

        public String getName() {
            return name;
        }
    }

    /** Where a queuing area is: coordinates [lon, lat] and its address. */
    public static class QueuingLocation {
        private double[] coordinates;
        private String address;
        private String city;
        private String zipCode;
        private String country;

        public double[] getCoordinates() {
            return coordinates;
        }

        public String getAddress() {
            return address;
        }

        public String getCity() {
            return city;
        }

        public String getZipCode() {
            return zipCode;
        }

        public String getCountry() {
            return country;
        }
    }
}
