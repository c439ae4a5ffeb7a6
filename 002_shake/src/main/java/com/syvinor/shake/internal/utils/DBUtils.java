/*
 * Converts between JSON object text and a Map<String, String> using the caller's Gson. A TypeToken
 * carries the generic map type, so values are read and written as strings.
 */
package com.syvinor.shake.internal.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Map;

public abstract class DBUtils {

    public static Map<String, String> jsonToMap(Gson gson, String jsonString) {
        Type mapType = new TypeToken<Map<String, String>>() {
        }.getType();
        return gson.fromJson(jsonString, mapType);
    }

    public static String mapToJson(Gson gson, Map<String, String> data) {
        Type mapType = new TypeToken<Map<String, String>>() {
        }.getType();
        return gson.toJson(data, mapType);
    }

}
