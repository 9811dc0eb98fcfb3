/*
 * Checks which location providers are on and leads the user to a required location mode.
 * getLocationMode turns the GPS and network providers into a code from 0 to 3.
 * ensureLocationEnabled compares that code with requiredMode (1, 3, or 13 meaning either 1 or 3)
 * and either runs the callback or opens SettingActivity. SettingActivity shows
 * SettingDialogFragment, which offers the system location settings or LocationAdviceActivity, a
 * web guide chosen by mode and SDK level. Each time SettingActivity resumes it re-checks the mode
 * and finishes once it is met. The mode travels as the "requiredMode" extra or argument,
 * defaulting to 13.
 */
package com.mivitra.mapprovider.utils

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.MenuItem
import android.webkit.WebView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.app.AppOpsManagerCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import unnamed.R

object LocationUtils {

    /**
     * @return  0 = location off
     *          1 = location high accuracy
     *          2 = location network only
     *          3 = location gps only
     */
    @JvmStatic
    fun getLocationMode(context: Context): Int {
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        val networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        // The combined case must be tested first. For example, GPS on with network off gives 3,
        // and network on alone gives 2.
        return when {
            gpsEnabled && networkEnabled -> 1
            networkEnabled -> 2
            gpsEnabled -> 3
            else -> 0
        }
    }

    /**
     * Returns true if the permission or its app op is not granted
     */
    @JvmStatic
    fun isNotGranted(context: Context, permission: String): Boolean {
        // A permission with no matching app op returns false without running either check.
        val op = AppOpsManagerCompat.permissionToOp(permission) ?: return false

        // noteOp records the operation as well as checking it. The result is true if either the
        // app op or the runtime permission is not allowed.
        return AppOpsManagerCompat.noteOp(context, op,
                android.os.Process.myUid(), context.packageName) !=
                AppOpsManagerCompat.MODE_ALLOWED ||
                ContextCompat.checkSelfPermission(context, permission) !=
                PackageManager.PERMISSION_GRANTED
    }

    fun ensureLocationEnabled(activity: FragmentActivity,
                              requiredMode: Int,
                              openSettings: Boolean,
                              onReady: () -> Unit) {
        val currentMode = getLocationMode(activity)
        // Required mode 13 accepts high accuracy (1) or gps only (3)
        if (currentMode in arrayOf(1, 3)
                && requiredMode == 13 ||
                currentMode == 1 &&
                requiredMode == 1 ||
                currentMode == 3 &&
                requiredMode == 3) {
            onReady()
        } else if (openSettings) {
            try {
                // Any failure to start the activity is swallowed, and onReady is not called.
                activity.startActivity(SettingActivity.getIntent(activity, requiredMode))
            } catch (ignored: Throwable) {
            }
        }
    }

    class SettingDialogFragment: DialogFragment() {

        private var finishOnDismiss = false
        /**
         * Holds its default only until onCreateDialog reads the fragment arguments.
         */
        private var requiredMode = 13

        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            // arguments!! requires the fragment to be created through newInstance, which always
            // sets them.
            arguments!!.apply {
                finishOnDismiss = getBoolean("finish")
                requiredMode = getInt("requiredMode",
                        13)
            }

            val activity = activity!!
            return AlertDialog.Builder(activity, R.style.AppCompat_AlertDialog)
                    .setCancelable(false)
                    .setMessage(
                        when (requiredMode) {
                            // Modes 13 and 3 get their own messages; 1 and any other value share
                            // the generic one.
                            13 -> R.string.setting_location_high_gps
                            3 -> R.string.setting_location_gps
                            else -> R.string.setting_location
                        })
                    .setNeutralButton(R.string.how) { _, _ ->
                        startActivity(LocationAdviceActivity.getIntent(activity, requiredMode))
                    }
                    .setPositiveButton(R.string.go_setting) { _, _ ->
                        startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
                    }
                    .create()
        }

        /**
         * When finishOnDismiss is true, pressing any button closes the dialog and also ends the
         * host activity.
         */
        override fun onDismiss(dialog: DialogInterface) {
            super.onDismiss(dialog)

            val activity = activity
            if (finishOnDismiss && activity != null) {
                activity.finish()
            }
        }

        companion object {
            /**
             * The values are kept in the fragment arguments, which the fragment framework restores
             * along with the fragment after it is recreated.
             */
            fun newInstance(finishOnDismiss: Boolean, requiredMode: Int): SettingDialogFragment {
                return SettingDialogFragment().apply {
                    arguments = Bundle().apply {
                        putBoolean("finish", finishOnDismiss)
                        putInt("requiredMode", requiredMode)
                    }
                }
            }
        }
    }

    class LocationAdviceActivity: AppCompatActivity() {
        @SuppressLint("SetJavaScriptEnabled")
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(R.layout.location_advice_act)

            // The default of 13 matches the default used by the other classes here.
            val requiredMode = intent.getIntExtra("requiredMode",
                    13)

            val wvView = findViewById<WebView>(R.id.wvTerm)
            // Toolbar
            val toolbar = findViewById<Toolbar>(R.id.toolbar)
            setSupportActionBar(toolbar)
            supportActionBar?.apply {
                setDisplayHomeAsUpEnabled(true)
                setTitle("")
            }

            wvView.settings.apply {
                useWideViewPort = true
                javaScriptEnabled = true
            }
            // API 28 and later get a different set of guide pages. Within each set, mode 3, mode
            // 13, and any other value (such as 1) each load a different page.
            if (Build.VERSION.SDK_INT >= 28) {
                when (requiredMode) {
                    3 ->
                        wvView.loadUrl("https://guides.example/guide/LocationSettingGuide_Android_9.0_GPS_only.html")
                    13 ->
                        wvView.loadUrl("https://guides.example/guide/LocationSettingGuide_Android_9.0.html")
                    else ->
                        wvView.loadUrl("https://guides.example/guide/LocationSettingGuide_Android_9.0_High_accuracy.html")
                }
            } else {
                when (requiredMode) {
                    3 ->
                        wvView.loadUrl("https://guides.example/guide/LocationSettingGuide_Android_4.4_GPS_only.html")
                    13 ->
                        wvView.loadUrl("https://guides.example/guide/LocationSettingGuide_Android_4.4.html")
                    else ->
                        wvView.loadUrl("https://guides.example/guide/LocationSettingGuide_Android_4.4_High_accuracy.html")
                }
            }
        }

        override fun onOptionsItemSelected(item: MenuItem): Boolean {
            // Home finishes the activity, but the super result is still returned.
            if (item.itemId == android.R.id.home) finish()

            return super.onOptionsItemSelected(item)
        }

        companion object {
            fun getIntent(context: Context, requiredMode: Int): Intent {
                return Intent(context, LocationAdviceActivity::class.java)
                        .putExtra("requiredMode", requiredMode)
            }
        }
    }

    class SettingActivity: AppCompatActivity() {
        private var requiredMode = 13

        fun showSettingDialog() {
            // Passes true so that dismissing the dialog also ends this activity.
            SettingDialogFragment.newInstance(true, requiredMode)
                    .show(supportFragmentManager, "SettingDialog")
        }

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            requiredMode = intent
                    .getIntExtra("requiredMode", 13)
            // After a recreation the dialog comes back with the saved state.
            if (savedInstanceState == null) showSettingDialog()
        }

        /**
         * Handles a new intent delivered to this running instance: it takes the new mode and shows
         * the dialog only if none is tagged already.
         */
        override fun onNewIntent(intent: Intent?) {
            super.onNewIntent(intent)
            intent ?: return

            requiredMode = intent
                    .getIntExtra("requiredMode", 13)
            if (supportFragmentManager.findFragmentByTag("SettingDialog") == null) {
                showSettingDialog()
            }
        }

        /**
         * Runs on every resume, including the return from the system settings screen. openSettings
         * is false so this activity does not launch itself again, and it finishes once the mode is
         * met.
         */
        override fun onResume() {
            super.onResume()
            ensureLocationEnabled(this, requiredMode, false) { finish() }
        }

        companion object {
            fun getIntent(context: Context, requiredMode: Int): Intent {
                return Intent(context, SettingActivity::class.java)
                        .putExtra("requiredMode", requiredMode)
            }
        }
    }
}
