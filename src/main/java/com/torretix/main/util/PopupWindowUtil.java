/*
 * Gives PopupWindows a common setup before they are shown and dismisses them later. Each initPopup
 * overload makes the window touchable, focusable and closable by an outside touch; the overloads
 * differ only in background and animation.
 */
package com.torretix.main.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.widget.PopupWindow;

import com.torretix.main.R;

public class PopupWindowUtil {
    /**
     * 方法描述：初始化pop
     * @param pop pop
     */
    public static void initPopup(PopupWindow pop,Context ctx) {
        pop.setBackgroundDrawable(ctx.getResources().getDrawable(R.drawable.black_bg));
        pop.setOutsideTouchable(true);
        pop.setTouchable(true);
        pop.setFocusable(true);
    }

    /**
     * 方法描述：初始化pop
     * @param pop pop
     * @param background background
     */
    public static void initPopup(PopupWindow pop, Drawable background) {
        // A null background leaves whatever background the window already has.
        if (background != null) {
            pop.setBackgroundDrawable(background);
        }
        pop.setOutsideTouchable(true);
        pop.setAnimationStyle(R.style.popup_anim);
        pop.setTouchable(true);
        pop.setFocusable(true);
    }

    /**
     * 方法描述：初始化pop
     * @param pop pop
     * @param background background
     */
    public static void initPopup(PopupWindow pop, Drawable background, int direction) {
        if (background != null) {
            pop.setBackgroundDrawable(background);
        }
        pop.setOutsideTouchable(true);

        // direction picks the animation: 0 is top to bottom, 1 is scale, and 2 is bottom to top.
        // Any other value falls back to the popup animation that the two-argument overload uses.
        if (direction == 0) {
            pop.setAnimationStyle(R.style.top_to_bottom_anim);
        } else if (direction == 1) {
            pop.setAnimationStyle(R.style.popup_scale_anim);
        } else if (direction == 2) {
            pop.setAnimationStyle(R.style.bottom_to_top_anim);
        } else {
            pop.setAnimationStyle(R.style.popup_anim);
        }
        pop.setTouchable(true);
        pop.setFocusable(true);
    }

    /**
     * 方法描述：销毁pop
     * @param pop pop
     */
    public static void disPopup(PopupWindow pop) {
        // Windows that are null or already hidden are ignored, so this can be called repeatedly.
        if (pop != null && pop.isShowing()) {
            pop.dismiss();
        }
    }

    /**
     *关闭popupWindow，通过handler
     */
    public static void dismiss(Handler handler, final PopupWindow pop){
        if(pop!=null&&pop.isShowing()){
            // The showing check runs on the caller's thread, while dismiss runs later on the
            // handler's thread; with a null handler nothing happens.
            if(null!=handler) {
                handler.post(new Runnable() {
                    public void run() {
                        pop.dismiss();
                    }
                });
            }
        }
    }
}
