package unnamed;

import android.text.Editable;
import android.text.TextWatcher;

import com.google.i18n.phonenumbers.AsYouTypeFormatter;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.mivitra.mdispatch.client.feature.trip.request.PhoneFragment;

/**
 * Formats the national part of a phone number as it is typed, in the style of its country code
 * (digits grouped with spaces and dashes), and tells the listener after each change.
 */
public class PhoneTextWatcher implements TextWatcher {
    private String countryCode = "+1";
    private PhoneFragment.PhoneUpdateListener listener;
    private boolean formatting;

    /** The country's dialling prefix, e.g. "+1". */
    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setListener(PhoneFragment.PhoneUpdateListener listener) {
        this.listener = listener;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (formatting) {
            return;
        }
        formatting = true;
        String formatted = format(s.toString());
        if (!formatted.equals(s.toString())) {
            s.replace(0, s.length(), formatted);
        }
        formatting = false;
        if (listener != null) {
            listener.updatePhone();
        }
    }

    /** The digits of text grouped as the country writes them, without the country prefix. */
    public final String format(String text) {
        String digits = text.replaceAll("[^0-9]", "");
        if (digits.isEmpty()) {
            return "";
        }
        AsYouTypeFormatter formatter = PhoneNumberUtil.getInstance().getAsYouTypeFormatter("ZZ");
        String result = "";
        for (char c : (countryCode + digits).toCharArray()) {
            result = formatter.inputDigit(c);
        }
        String prefix = countryCode + " ";
        return result.startsWith(prefix) ? result.substring(prefix.length()) : digits;
    }
}
