package com.torretix.main.util;

import java.util.regex.Pattern;

public class ValidateUtils {

    /**
     * Country codes are chosen separately, so any all-digit number of 5 to 15 digits (the E.164
     * maximum) is accepted.
     */
    private static final Pattern MOBILE_NO = Pattern.compile("^\\d{5,15}$");

    public static boolean IsValidMobileNoNew(String mobile) {
        return MOBILE_NO.matcher(mobile).matches();
    }
}
