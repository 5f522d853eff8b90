/*
 * Parses JSON text into org.json arrays or objects, or into a class through Gson. Each failure is
 * logged through LogUtil with the input text and stack trace, and the caller gets null back, so
 * results must be null-checked.
 */
package com.torretix.main.util;

import android.util.Log;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One shared Gson plus org.json helpers. Every parse failure gives null instead of an exception.
 */
public class JsonUtils {

    /**
     * Gson instances are thread-safe, so this one object serves every caller of fromJson and
     * getGson.
     */
    private static final Gson gson = new Gson();

    public static Gson getGson() {
        return gson;
    }

    public static JSONArray getArray(String json) {
        try {
            return new JSONArray(json);
        } catch (Exception e) {
            LogUtil.e("getArray failed: " + json + " " + Log.getStackTraceString(e));
            return null;
        }
    }

    public static JSONObject getObject(String json) {
        try {
            return new JSONObject(json);
        } catch (Exception e) {
            LogUtil.e("getObject failed: " + json + " " + Log.getStackTraceString(e));
            return null;
        }
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        try {
            // Gson returns null for null or empty input without throwing, so a null result does
            // not always mean the catch ran.
            return gson.fromJson(json, clazz);
        } catch (Exception e) {
            LogUtil.e("fromJson failed: " + json + " " + Log.getStackTraceString(e));
            return null;
        }
    }
}
