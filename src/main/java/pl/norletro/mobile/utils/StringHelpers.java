/*
 * Static string checks and the device language; the e-mail and emptiness checks both return false
 * for null.
 */
package pl.norletro.mobile.utils;

import android.util.Patterns;

import java.util.Locale;

public class StringHelpers {

    /**
     * Device language as a two-letter code, e.g. "pl", "ru", "uk".
     */
    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static boolean isValidEmail(CharSequence email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static boolean isNotEmpty(String text) {
        // Only null and "" are empty; a blank string such as " " counts as not empty.
        return text != null && text.length() > 0;
    }
}
