package com.dalvivex.sdk.platform.common.utils;

import java.util.Locale;

/**
 * The device's country as a three-letter ISO code, or null when the locale names none.
 */
public class CountryUtils {

    public static String getCountry() {
        try {
            String country = Locale.getDefault().getISO3Country();
            return country.isEmpty() ? null : country;
        } catch (Exception e) {
            return null;
        }
    }
}
