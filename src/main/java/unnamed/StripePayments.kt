package unnamed

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.Fragment
import com.stripe.android.Stripe

/**
 * A booking's card payment confirmation through the billing SDK: it opens the SDK's confirmation
 * and reads its result, as (0, null) when paid, else (1, the error text).
 */
object StripePayments {
    const val REQUEST_CODE = 50000

    @JvmStatic
    fun confirmPayment(fragment: Fragment, stripe: Stripe, clientSecret: String?) {
        stripe.confirmPayment(fragment, clientSecret, REQUEST_CODE)
    }

    @JvmStatic
    fun onPaymentResult(stripe: Stripe, requestCode: Int, data: Intent?, callback: (Pair<Int, String?>) -> Unit) {
        if (requestCode != REQUEST_CODE) return
        val result = stripe.onPaymentResult(requestCode, data) ?: return
        callback(if (result.isPaid) Pair(0, null) else Pair(1, result.error))
    }
}
