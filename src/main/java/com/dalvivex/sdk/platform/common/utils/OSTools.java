/*
 * Static helpers for the SDK: a BaseInfo string lookup, a lowercase locale tag, a check for a
 * missing current activity, lenient int parsing and request signing. sign builds one string from a
 * map's values in sorted key order. Arrays and lists are flattened through convertToObjectArray
 * into comma-joined values. It returns the HMAC-SHA256 of that string under the secret.
 */
package com.dalvivex.sdk.platform.common.utils;

import android.content.Context;
import android.text.TextUtils;

import com.torvinor.support.base.BaseInfo;
import com.landaRen.support.utils.HMACUtils;
import com.landaRen.support.utils.LogUtils;
import com.dalvivex.sdk.platform.config.SdkConfig;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class OSTools {

    public static String getString(String key) {
        return BaseInfo.Companion.getInstance().getString(key);
    }

    /**
     * Example: the en_US locale gives "en-us", and a locale with no country gives just "en".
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
     * Returns defaultValue for null, empty, non-numeric or out-of-range input and logs a warning.
     * For example, ("12", 0) gives 12 and ("abc", 0) gives 0.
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

    public static String sign(Map<String, Object> originData, String secret) {
        // Sorting the keys in natural String order makes the result independent of the map's
        // iteration order.
        List<String> keyList = new ArrayList<>(originData.keySet());

        Collections.sort(keyList);

        StringBuilder stringBuilder = new StringBuilder();

        // Only values are appended, never keys, with no separator between entries, and null values
        // add nothing. For example, {b=2, a=[x, y]} yields "x,y2".
        for (String key : keyList) {
            Object value = originData.get(key);
            boolean isArray = value != null && value.getClass().isArray();
            boolean isList = (value instanceof List);

            if (isArray || isList) {
                List listValue = isArray ? Arrays.asList(convertToObjectArray(value)) : (List) value;
                for (Object singleValue : listValue) {
                    stringBuilder.append(singleValue).append(',');
                }

                // Drops the comma that follows the last element.
                int lastIndex = stringBuilder.length() - 1;

                if (lastIndex >= 0 && stringBuilder.charAt(lastIndex) == ',') {
                    stringBuilder.deleteCharAt(lastIndex);
                }
            } else if (value != null) {
                stringBuilder.append(value);
            }
        }

        return HMACUtils.sha256HMAC(stringBuilder.toString(), secret);
    }

    /**
     * A primitive array is boxed element by element through java.lang.reflect.Array, so int[]{1,
     * 2} becomes an Object[] holding Integer 1 and 2. An object array is cast and returned as is.
     */
    static Object[] convertToObjectArray(Object array) {
        Class objectClass = array.getClass().getComponentType();
        //判断是否为基本数据类型
        if (objectClass.isPrimitive()) {
            List<Object> list = new ArrayList<>();
            int length = Array.getLength(array);
            //基本数据类型的装箱操作
            for (int i = 0; i < length; i++) {
                list.add(Array.get(array, i));
            }

            return list.toArray();
        } else {
            return (Object[]) array;
        }

    }
}
