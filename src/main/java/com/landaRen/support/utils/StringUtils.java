package com.landaRen.support.utils;

import android.text.TextUtils;

public class StringUtils {

    /**
     * True when any of the strings is null or empty.
     */
    public static boolean isEmpty(String... strings) {
        for (String s : strings) {
            if (TextUtils.isEmpty(s)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A colour such as "#RRGGBB", "#AARRGGBB" or "0xAARRGGBB" as a number; six digits are opaque.
     * Anything that does not parse gives 0.
     */
    public static long str2Hex(String color) {
        if (TextUtils.isEmpty(color)) {
            return 0;
        }
        String hex = color.trim().replaceFirst("^(#|0x|0X)", "");
        try {
            long value = Long.parseLong(hex, 16);
            return hex.length() <= 6 ? value | 0xFF000000L : value;
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
