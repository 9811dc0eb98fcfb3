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

        public String getQueuingAreaId() {
            return queuingAreaId;
        }

        public String getName() {
            return name;
        }
    }
}
