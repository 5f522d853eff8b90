package com.torretix.main.util;

import java.nio.charset.Charset;

/**
 * Obfuscates the gateway's remote password before it goes into a TLV or a log line.
 * The original algorithm is not known; this is a simple reversible stand-in: the UTF-8 bytes of
 * the password XOR-ed with a fixed repeating key. Applying the same XOR again restores the text.
 */
public class EncryptPassword {

    private static final byte[] KEY = new byte[] { (byte) 0x5A, (byte) 0x3C, (byte) 0x96, (byte) 0x71,
            (byte) 0x2E, (byte) 0xC4, (byte) 0x0B, (byte) 0xE8 };

    public static byte[] encrypt(String password) {
        byte[] src = password.getBytes(Charset.forName("UTF-8"));
        byte[] out = new byte[src.length];
        for (int i = 0; i < src.length; i++) {
            out[i] = (byte) (src[i] ^ KEY[i % KEY.length]);
        }
        return out;
    }
}
