package com.torretix.main.view;

import java.nio.charset.Charset;

/**
 * Turns Chinese characters into the first letter of their pinyin, for the A-Z index of the list
 * screens ("北京" becomes "bj"). GB2312 level-1 characters are ordered by pinyin, so the letter
 * follows from the character's GB2312 code. Other text, and the rarer level-2 characters, is
 * returned unchanged.
 */
public class CharacterParser {

    private static final Charset GB2312 = Charset.forName("GB2312");

    /** First GB2312 code of each initial; LETTERS[i] starts at CODES[i]. */
    private static final int[] CODES = {0xB0A1, 0xB0C5, 0xB2C1, 0xB4EE, 0xB6EA, 0xB7A2, 0xB8C1, 0xB9FE,
            0xBBF7, 0xBFA6, 0xC0AC, 0xC2E8, 0xC4C3, 0xC5B6, 0xC5BE, 0xC6DA, 0xC8BB, 0xC8F6, 0xCBFA, 0xCDDA,
            0xCEF4, 0xD1B9, 0xD4D1};
    private static final char[] LETTERS = {'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'j', 'k', 'l', 'm', 'n',
            'o', 'p', 'q', 'r', 's', 't', 'w', 'x', 'y', 'z'};
    /** Last code of level 1. */
    private static final int LEVEL1_END = 0xD7F9;

    private static CharacterParser characterParser = new CharacterParser();

    public static CharacterParser getInstance() {
        return characterParser;
    }

    public String getSelling(String chs) {
        StringBuilder buffer = new StringBuilder(chs.length());
        for (int i = 0; i < chs.length(); i++) {
            buffer.append(firstLetter(chs.charAt(i)));
        }
        return buffer.toString();
    }

    private char firstLetter(char c) {
        if (c < 0x80) {
            return c;
        }
        byte[] bytes = String.valueOf(c).getBytes(GB2312);
        if (bytes.length != 2) {
            return c;
        }
        int code = ((bytes[0] & 0xFF) << 8) | (bytes[1] & 0xFF);
        if (code < CODES[0] || code > LEVEL1_END) {
            return c;
        }
        int i = CODES.length - 1;
        while (code < CODES[i]) {
            i--;
        }
        return LETTERS[i];
    }
}
