/*
 * Drives a PhoneFragment inside a Robolectric activity to check how typed digits are formatted,
 * validated to an international number and filtered for the fleet's country. Each test first calls
 * phoneEntry. It stores a fleet setting with the wanted country, hosts the fragment, and waits
 * until the fragment's country adapter has entries, so the spinner is filled before any text is
 * set.
 */
package com.mivitra.mdispatch.client.feature.trip.request;

import static com.mivitra.mdispatch.client.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.gojo.dispatcher.R;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.AppSettings;
import unnamed.Country;

@RunWith(RobolectricTestRunner.class)
public class PhoneFragmentTest {

    /**
     * The fleet country is stored before the fragment is created, and the first test expects the
     * spinner to show that country. commitNow attaches the fragment synchronously rather than on a
     * later loop pass.
     */
    private static PhoneFragment phoneEntry(String fleetCountry) {
        AppSettings.getInstance(RuntimeEnvironment.getApplication())
                .addFleetCodeAndPasswordSetting("demo", true, false, fleetCountry);
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        host.setTheme(R.style.AppTheme);
        host.setContentView(R.layout.main_activity);
        PhoneFragment fragment = new PhoneFragment();
        host.getSupportFragmentManager().beginTransaction().add(R.id.mainContainer, fragment).commitNow();
        // Blocks until the country adapter holds at least one entry. Without this, a test could
        // read the spinner's selection while it is still empty.
        waitFor(() -> fragment.adapter.getCount() > 0);
        // Runs any main-thread work that is still queued once the adapter has filled.
        org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idle();
        return fragment;
    }

    @Test
    public void aTypedNumberIsFormattedAndValidatesToE164ForTheFleetsCountry() {
        PhoneFragment fragment = phoneEntry("VN");
        assertEquals("VN", ((Country) fragment.countrySpinner.getSelectedItem()).getCountryISO());
        AtomicInteger updates = new AtomicInteger();
        fragment.setListener(updates::incrementAndGet);

        fragment.phoneEditText.setText("912345678");

        // For VN, a nine-digit number is shown grouped 3-3-3 and validates to +84 followed by the
        // digits. The listener fires once for this single text change.
        assertEquals("912 345 678", fragment.getText());
        assertEquals("+84912345678", fragment.validate());
        assertEquals(1, updates.get());
        // Two digits are too short for a valid number, so validate returns null.
        fragment.phoneEditText.setText("12");
        assertNull(fragment.validate());
    }

    @Test
    public void theInputFilterRefusesLaterNonDigitsAndAnEleventhUsDigit() {
        PhoneFragment fragment = phoneEntry("US");
        fragment.phoneEditText.setText("202555014");
        // The letter appended after digits is refused, so the nine digits still read 202-555-014.
        fragment.phoneEditText.append("x");
        assertEquals("202-555-014", fragment.getText());

        // A tenth digit completes a US number (+1 and ten digits). An eleventh digit is refused,
        // so the validated number stays the same.
        fragment.phoneEditText.append("3");
        assertEquals("+12025550143", fragment.validate());
        fragment.phoneEditText.append("9");
        assertEquals("+12025550143", fragment.validate());

        // After clearing, the fourteen digits appended at once are refused as a whole, and the
        // following 5 becomes the entire text. So the filter judges each insertion as a unit
        // against the current field.
        fragment.phoneEditText.setText("");
        fragment.phoneEditText.append("20255501439876");
        fragment.phoneEditText.append("5");
        assertEquals("5", fragment.getText());
    }
}
