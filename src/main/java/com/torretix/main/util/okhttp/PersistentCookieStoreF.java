package com.torretix.main.util.okhttp;

import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

/**
 * In-memory CookieStore behind the per-request CookieManager (one request, one thread).
 * getCookies() returns the live list, so callers may clear it; the store is seeded with
 * add(HttpCookie). Cookies are not tied to URIs.
 */
public class PersistentCookieStoreF implements CookieStore {

    private final List<HttpCookie> cookies = new ArrayList<HttpCookie>();

    /**
     * Adds or replaces (same name, domain and path) a cookie.
     */
    public void add(HttpCookie cookie) {
        cookies.remove(cookie);
        cookies.add(cookie);
    }

    @Override
    public void add(URI uri, HttpCookie cookie) {
        add(cookie);
    }

    /**
     * Unexpired cookies whose domain is unset or matches the URI's host.
     */
    @Override
    public List<HttpCookie> get(URI uri) {
        List<HttpCookie> result = new ArrayList<HttpCookie>();
        String host = uri.getHost();
        for (HttpCookie cookie : cookies) {
            String domain = cookie.getDomain();
            if (!cookie.hasExpired() && (domain == null || domain.equalsIgnoreCase(host)
                    || HttpCookie.domainMatches(domain, host))) {
                result.add(cookie);
            }
        }
        return result;
    }

    @Override
    public List<HttpCookie> getCookies() {
        return cookies;
    }

    @Override
    public List<URI> getURIs() {
        return new ArrayList<URI>();
    }

    @Override
    public boolean remove(URI uri, HttpCookie cookie) {
        return cookies.remove(cookie);
    }

    @Override
    public boolean removeAll() {
        boolean had = !cookies.isEmpty();
        cookies.clear();
        return had;
    }
}
