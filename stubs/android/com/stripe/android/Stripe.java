// Stand-in for the billing SDK (stripe-android), which cannot run here. A payment confirmation
// "opens" and always comes back unpaid; only a test's own call to answerPaidForTests makes the next
// one come back paid. Only the members the app calls, plus that switch.
package com.stripe.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

public class Stripe {
    private static boolean answerPaid;

    public Stripe(Context context, String publishableKey) {
    }

    /** For tests only: the next confirmation comes back paid. */
    public static void answerPaidForTests() {
        answerPaid = true;
    }

    /** Delivers the confirmation's result to the fragment, as the SDK's screen would. */
    public void confirmPayment(Fragment fragment, String clientSecret, int requestCode) {
        Intent data = new Intent()
                .putExtra("clientSecret", clientSecret)
                .putExtra("paid", answerPaid && clientSecret != null);
        answerPaid = false;
        fragment.onActivityResult(requestCode, Activity.RESULT_OK, data);
    }

    /** The result of a confirmation, or null when data is none. */
    public PaymentResult onPaymentResult(int requestCode, Intent data) {
        if (data == null || !data.hasExtra("paid")) {
            return null;
        }
        boolean paid = data.getBooleanExtra("paid", false);
        return new PaymentResult(paid, paid ? null : "The payment was not completed.");
    }

    public static final class PaymentResult {
        public final boolean isPaid;
        public final String error;

        PaymentResult(boolean isPaid, String error) {
            this.isPaid = isPaid;
            this.error = error;
        }
    }
}
