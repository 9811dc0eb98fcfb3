package unnamed;

import java.util.List;

/**
 * The fleet's settings for the dispatcher app, sent by the server at sign-in and stored with the
 * passenger (PassengerDbHelper). Also posted on the bus when it is reloaded.
 */
public class DispatchInfo {
    private About about;
    private List<PaymentMethod> paymentClearanceHouses;
    private String googleKey;

    public About getAbout() {
        return about;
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
}
