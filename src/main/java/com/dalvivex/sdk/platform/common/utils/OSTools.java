package com.dalvivex.sdk.platform.common.utils;

import android.content.Context;
import android.text.TextUtils;

import com.torvinor.support.base.BaseInfo;
import com.landaRen.support.utils.LogUtils;
import com.landaRen.support.utils.Tools;
import com.dalvivex.sdk.platform.config.SdkConfig;

import java.util.Locale;
import java.util.Map;

public class OSTools {

    public static String getString(String key) {
        return BaseInfo.Companion.getInstance().getString(key);
    }

    /**
     * Builds a lower-case tag from the current locale, for example zh_CN gives "zh-cn" and en with
     * no country gives "en".
     */
    public static String getLanguage(Context context) {
        Locale language = context.getResources().getConfiguration().locale;

        String languageStr = language.getLanguage();
        if (!TextUtils.isEmpty(languageStr)) {
            languageStr = languageStr.toLowerCase();
        }

        String country = language.getCountry();

        if (!TextUtils.isEmpty(country)) {
            country = country.toLowerCase();
        }

        if (TextUtils.isEmpty(country)) {
            return languageStr;
        }

        return languageStr + "-" + country;
    }

    public static boolean isActivityEmpty() {
        return SdkConfig.getInstance().getActivity() == null;
    }

    /**
     * Returns defaultValue for null, non-numeric or out-of-range input, for example "3000000000".
     */
    public static int string2IntSafely(String value, int defaultValue) {
        int result = defaultValue;
        try {
            result = Integer.parseInt(value);
        } catch (Exception e) {
            LogUtils.w(e);
        }

        return result;
    }

    /**
     * Keys are sorted in case-sensitive String order and only their values are concatenated, with
     * no separators between them. Array and list elements are joined by commas, and null values
     * add nothing. For example {b:[1,2], a:"x", c:null} signs "x1,2".
     */
    public static String sign(Map<String, Object> originData, String secret) {
        return Tools.sign(originData, secret);
    }
}
