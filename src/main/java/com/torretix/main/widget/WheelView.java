package com.torretix.main.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Slot-machine wheel (hours, minutes, seconds) built on {@link TosGallery}.
 */
public class WheelView extends TosGallery {

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
