/*
 * Converts between objects and JSON text with one shared Gson instance, which also writes org.json
 * JSONObject and JSONArray values as the JSON they hold.
 */
package com.landaRen.support.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

public class GsonUtils {
    // org.json values, such as parts of a server answer handed on, are written as the JSON they hold
    private static final JsonSerializer<Object> AS_JSON = (src, type, context) -> JsonParser.parseString(src.toString());
    private static final Gson GSON = new GsonBuilder().registerTypeHierarchyAdapter(JSONObject.class, AS_JSON)
            .registerTypeHierarchyAdapter(JSONArray.class, AS_JSON).create();

    public static String toString(Object o) {
        return GSON.toJson(o);
    }

    public static <T> T toBean(String json, Class<T> type) {
        return GSON.fromJson(json, type);
    }

    public static <T> Map<String, T> toMaps(String json) {
        // T is erased at runtime, so the values come back as Gson's default types, for example
        // numbers as Double, whatever T the caller names.
        return GSON.fromJson(json, new TypeToken<Map<String, T>>() {
        }.getType());
    }
}
