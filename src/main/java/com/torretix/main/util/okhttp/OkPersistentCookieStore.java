/*
 * Keeps a list of HttpCookie in memory and mirrors it to one JSON array string in preferences. On
 * save, each cookie's relative Max-Age is turned into an absolute end time, and on load it is
 * turned back. Every method that touches the list locks the class object, so all instances share
 * one lock, and add reloads before merging so a write by another instance is not lost.
 * getSSLConfig does not touch the cookies.
 */
package com.torretix.main.util.okhttp;

import android.util.Log;

import com.torretix.main.util.LogUtil;
import com.torretix.main.util.SharedPreferencesUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.HttpCookie;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLContext;

/**
 * The session cookies, kept through SharedPreferencesUtils (key "usercookies") so that every
 * instance sees the same cookies: each instance loads them when it is made, and clear() and add()
 * write through at once.
 */
public class OkPersistentCookieStore {

    /**
     * Per-instance copy, replaced wholesale by each load.
     */
    private final List<HttpCookie> cookies = new ArrayList<HttpCookie>();

    public OkPersistentCookieStore() {
        load();
    }

    public List<HttpCookie> getCookies() {
        synchronized (OkPersistentCookieStore.class) {
            // Returns a fresh list, so callers cannot change the store through it.
            List<HttpCookie> result = new ArrayList<HttpCookie>();
            for (HttpCookie cookie : cookies) {
                if (!cookie.hasExpired()) {
                    result.add(cookie);
                }
            }
            return result;
        }
    }

    public void clear() {
        synchronized (OkPersistentCookieStore.class) {
            cookies.clear();
            // Writes an empty JSON array, so later instances also start with no cookies.
            save();
        }
    }

    /**
     * Adds or replaces (same name, domain and path) a cookie, merged with what is stored now.
     */
    public void add(HttpCookie cookie) {
        synchronized (OkPersistentCookieStore.class) {
            // Reloads first so the merge starts from what is stored now, not from this instance's
            // older copy.
            load();
            // Removing before adding keeps one copy and moves the new one to the end.
            cookies.remove(cookie);
            cookies.add(cookie);
            save();
        }
    }

    /**
     * The platform's default TLS context (the cloud uses a normal certificate).
     */
    public static SSLContext getSSLConfig() throws NoSuchAlgorithmException {
        return SSLContext.getDefault();
    }

    private void load() {
        synchronized (OkPersistentCookieStore.class) {
            // Cleared first so that repeated loads do not duplicate entries.
            cookies.clear();
            SharedPreferencesUtils sp = SharedPreferencesUtils.getInstance();
            String text = sp.getStringValByKey(sp.key_X2_usercookies, "");
            if (text.length() == 0) {
                return;
            }
            try {
                JSONArray array = new JSONArray(text);
                long now = System.currentTimeMillis();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject o = array.getJSONObject(i);
                    // A missing name makes getString throw, which ends the loop in the catch;
                    // cookies read before it stay loaded.
                    HttpCookie cookie = new HttpCookie(o.getString("name"), o.optString("value", ""));
                    if (o.has("domain")) {
                        cookie.setDomain(o.getString("domain"));
                    }
                    if (o.has("path")) {
                        cookie.setPath(o.getString("path"));
                    }
                    cookie.setSecure(o.optBoolean("secure", false));
                    cookie.setHttpOnly(o.optBoolean("httpOnly", false));
                    cookie.setVersion(o.optInt("version", 0));
                    // -1 marks a cookie without Max-Age, left at HttpCookie's default.
                    long expiresAt = o.optLong("expiresAt", -1);
                    if (expiresAt >= 0) {
                        // An end 90 s ahead gives Max-Age 90. Less than 1 s left truncates to 0,
                        // and the cookie is dropped.
                        long left = (expiresAt - now) / 1000;
                        if (left <= 0) {
                            continue;
                        }
                        cookie.setMaxAge(left);
                    }
                    cookies.add(cookie);
                }
            } catch (Exception e) {
                LogUtil.e(Log.getStackTraceString(e));
            }
        }
    }

    private void save() {
        try {
            JSONArray array = new JSONArray();
            // now anchors every expiresAt in this save: Max-Age 3600 at time t stores t + 3600000,
            // and -1 stays -1.
            long now = System.currentTimeMillis();
            for (HttpCookie cookie : cookies) {
                JSONObject o = new JSONObject();
                o.put("name", cookie.getName());
                o.put("value", cookie.getValue() == null ? "" : cookie.getValue());
                if (cookie.getDomain() != null) {
                    o.put("domain", cookie.getDomain());
                }
                if (cookie.getPath() != null) {
                    o.put("path", cookie.getPath());
                }
                o.put("secure", cookie.getSecure());
                o.put("httpOnly", cookie.isHttpOnly());
                o.put("version", cookie.getVersion());
                // Max-Age counts from when the cookie was made, so store the absolute end.
                o.put("expiresAt", cookie.getMaxAge() < 0 ? -1 : now + cookie.getMaxAge() * 1000);
                array.put(o);
            }
            SharedPreferencesUtils sp = SharedPreferencesUtils.getInstance();
            // The whole list replaces the stored value in one write.
            sp.setStringValByKey(sp.key_X2_usercookies, array.toString());
        } catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
        }
    }
}
