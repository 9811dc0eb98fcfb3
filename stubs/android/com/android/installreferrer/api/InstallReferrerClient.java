// Stand-in for the Play Install Referrer library's client, which needs the Play Store's service
// (missing on this machine). The referrer text comes from the system property "install.referrer",
// which a run or a test sets; when it is unset, setup answers FEATURE_NOT_SUPPORTED, as the real
// client does without the Play Store. Only the members the app calls.
package com.android.installreferrer.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

public class InstallReferrerClient {

    public static final String REFERRER_PROPERTY = "install.referrer";

    public static final class InstallReferrerResponse {
        public static final int OK = 0;
        public static final int FEATURE_NOT_SUPPORTED = 2;

        private InstallReferrerResponse() {
        }
    }

    private boolean connected;

    private InstallReferrerClient() {
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    /** Answers the listener on the main thread, as the real client does. */
    public void startConnection(final InstallReferrerStateListener listener) {
        final String referrer = System.getProperty(REFERRER_PROPERTY);
        new Handler(Looper.getMainLooper()).post(() -> {
            connected = referrer != null;
            listener.onInstallReferrerSetupFinished(connected
                    ? InstallReferrerResponse.OK : InstallReferrerResponse.FEATURE_NOT_SUPPORTED);
        });
    }

    public ReferrerDetails getInstallReferrer() throws RemoteException {
        if (!connected) {
            throw new IllegalStateException("Service not connected");
        }
        return new ReferrerDetails(System.getProperty(REFERRER_PROPERTY));
    }

    public void endConnection() {
        connected = false;
    }

    public static final class Builder {
        private Builder(Context context) {
        }

        public InstallReferrerClient build() {
            return new InstallReferrerClient();
        }
    }
}
