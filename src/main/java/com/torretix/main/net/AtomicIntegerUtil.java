/*
 * Shared counter whose ids go 1, 2, 3 and onward atomically, wrapping to Integer.MIN_VALUE after
 * Integer.MAX_VALUE.
 */
package com.torretix.main.net;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Process-wide counter for packet ids.
 */
public class AtomicIntegerUtil {

    private static final AtomicInteger counter = new AtomicInteger(0);

    public static int getIncrementID() {
        return counter.incrementAndGet();
    }
}
