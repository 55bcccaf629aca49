package com.landaRen.support.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.dalvivex.sdk.platform.common.utils.OSTools;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class Tools {

    /**
     * The font at fontsPath in the assets; throws when it is missing.
     */
    public static Typeface createTypeface(Context context, String fontsPath) {
        return Typeface.createFromAsset(context.getAssets(), fontsPath);
    }

    public static void applyFont(View view, String fontsPath, Typeface typeface) {
        applyFont(view, fontsPath, typeface, null);
    }

    /**
     * Sets the font on every text view in the tree except those whose id is in skipIds; a null
     * typeface is loaded from fontsPath.
     */
    public static void applyFont(View view, String fontsPath, Typeface typeface, List<Integer> skipIds) {
        if (typeface == null) {
            typeface = createTypeface(view.getContext(), fontsPath);
        }
        if (skipIds != null && skipIds.contains(view.getId())) {
            return;
        }
        if (view instanceof TextView) {
            ((TextView) view).setTypeface(typeface);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                applyFont(group.getChildAt(i), fontsPath, typeface, skipIds);
            }
        }
    }

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus() != null ? activity.getCurrentFocus() : activity.getWindow().getDecorView();
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * The account SDK's signature: OSTools.sign.
     */
    @SuppressWarnings("unchecked")
    public static String sign(Map<String, ?> params, String appKey) {
        return OSTools.sign((Map<String, Object>) params, appKey);
    }

    /**
     * HMAC-SHA256 with appKey over "key=value" of the sorted keys joined by "&", array and list
     * elements joined by commas; keys with null values are left out, so {b:[1,2], a:"x", c:null}
     * signs "a=x&b=1,2".
     */
    public static String signNew(Map<String, ?> params, String appKey) {
        List<String> keys = new ArrayList<>(params.keySet());
        Collections.sort(keys);
        StringBuilder sb = new StringBuilder();
        for (String key : keys) {
            Object value = params.get(key);
            if (value == null) {
                continue;
            }
            sb.append(sb.length() == 0 ? "" : "&").append(key).append('=');
            if (value.getClass().isArray() || value instanceof List) {
                int size = value instanceof List ? ((List<?>) value).size() : Array.getLength(value);
                for (int i = 0; i < size; i++) {
                    sb.append(i == 0 ? "" : ",").append(value instanceof List ? ((List<?>) value).get(i) : Array.get(value, i));
                }
            } else {
                sb.append(value);
            }
        }
        return HMACUtils.sha256HMAC(sb.toString(), appKey);
    }

    public static String signNewString(Map<String, String> params, String appKey) {
        return signNew(params, appKey);
    }

    /**
     * Reads the stream to its end as UTF-8 text and closes it.
     */
    public static String readByIs(InputStream is) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = is.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            is.close();
        }
    }

    public static boolean isAssetsExits(Context context, String path) {
        try {
            context.getAssets().open(path).close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Type name of the active network ("WIFI", "MOBILE", ...), "NONE" without one.
     */
    public static String getNetworkType(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info == null ? "NONE" : info.getTypeName();
    }

    public static boolean isNotNull(Object o) {
        return o != null;
    }

    /**
     * 6 to 15 digits, an optional leading "+".
     */
    public static boolean isPhone(String mobile) {
        return mobile != null && mobile.matches("\\+?\\d{6,15}");
    }

    /**
     * The text with every match of regEx (the characters not allowed) removed.
     */
    public static String stringFilter(String text, String regEx) {
        return text.replaceAll(regEx, "");
    }
}
