/*
 * Converts dp to pixels for the current screen density and reads the display size in pixels.
 */
package com.torretix.main.util;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

public class PhoneUtil {

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to nearest: 3 dp at density 1.5 gives 4.5 + 0.5 = 5.0,
        // cast to 5.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * [0] = width, [1] = height in pixels.
     */
    public static int[] getScreenPixels(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return new int[] { dm.widthPixels, dm.heightPixels };
    }
}
