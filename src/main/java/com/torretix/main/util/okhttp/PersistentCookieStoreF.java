package com.torretix.main.util.okhttp;

import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * In-memory CookieStore behind the per-request CookieManager. getCookies() returns the live list,
 * so callers may clear it; the store is seeded with add(HttpCookie).
 */
public class PersistentCookieStoreF implements CookieStore {

    private final List<HttpCookie> cookies = Collections.synchronizedList(new ArrayList<HttpCookie>());
    private final List<URI> uris = new ArrayList<URI>();

    public PersistentCookieStoreF() {
    }

    /**
     * Adds or replaces (same name, domain and path) a cookie not tied to a URI.
     */
    public void add(HttpCookie cookie) {
        if (cookie == null) {
            return;
        }
        synchronized (cookies) {
            cookies.remove(cookie);
            cookies.add(cookie);
        }
    }

    @Override
    public void add(URI uri, HttpCookie cookie) {
        if (cookie == null) {
            return;
        }
        if (cookie.getDomain() == null && uri != null && uri.getHost() != null) {
            cookie.setDomain(uri.getHost());
        }
        add(cookie);
        synchronized (uris) {
            if (uri != null && !uris.contains(uri)) {
                uris.add(uri);
            }
        }
    }

    /**
     * Unexpired cookies whose domain is unset or matches the URI's host.
     */
    @Override
    public List<HttpCookie> get(URI uri) {
        List<HttpCookie> result = new ArrayList<HttpCookie>();
        String host = uri == null ? null : uri.getHost();
        synchronized (cookies) {
            for (HttpCookie cookie : cookies) {
                if (cookie.hasExpired()) {
                    continue;
                }
                String domain = cookie.getDomain();
                if (domain == null || host == null || domain.equalsIgnoreCase(host)
                        || HttpCookie.domainMatches(domain, host)) {
                    result.add(cookie);
                }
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
        synchronized (uris) {
            return new ArrayList<URI>(uris);
        }
    }

    @Override
    public boolean remove(URI uri, HttpCookie cookie) {
        return cookies.remove(cookie);
    }

    @Override
    public boolean removeAll() {
        boolean had = !cookies.isEmpty();
        cookies.clear();
        synchronized (uris) {
            uris.clear();
        }
        return had;
    }
}
