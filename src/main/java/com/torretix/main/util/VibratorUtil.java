package com.torretix.main.util;

import android.content.Context;
import android.os.Vibrator;

/**
 * Short haptic pulse for key presses (needs android.permission.VIBRATE).
 */
public class VibratorUtil {

    public static void setVirbrator(Context context) {
        ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(50);
    }
}
