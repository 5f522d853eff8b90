/*
 * Converts sizes in design pixels into real pixels by scaling with the screen's shorter side over
 * 720, and applies them to text size and padding. measureView forces a measure pass so a view's
 * measured size is known before layout.
 */
package com.torretix.main.kstTool;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Scales sizes given in design pixels (a 720 px wide screen) to the real screen width.
 */
public class KstViewUtil {

    private static final float DESIGN_WIDTH = 720f;

    public int scale(Context context, int designPx) {
        int width = context.getResources().getDisplayMetrics().widthPixels;
        int height = context.getResources().getDisplayMetrics().heightPixels;
        // The shorter side gives the same result in portrait and landscape. On a 1080x1920 screen,
        // 36 design px becomes round(36*1080/720f) = 54 px.
        int shortSide = Math.min(width, height);
        return Math.round(designPx * shortSide / DESIGN_WIDTH);
    }

    public void setTextSize(TextView view, int designPx) {
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale(view.getContext(), designPx));
    }

    public void setPadding(View view, int left, int top, int right, int bottom) {
        Context context = view.getContext();
        view.setPadding(scale(context, left), scale(context, top), scale(context, right), scale(context, bottom));
    }

    /**
     * Measures with unspecified width and wrap-content (or the set) height, so getMeasuredHeight()
     * works before layout.
     */
    public void measureView(View view) {
        ViewGroup.LayoutParams p = view.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // A spec of 0 is UNSPECIFIED with size 0, so a MATCH_PARENT or WRAP_CONTENT width stays
        // unbounded, and only a fixed width of 0 or more is measured exactly.
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
        int childHeightSpec;
        if (p.height > 0) {
            childHeightSpec = View.MeasureSpec.makeMeasureSpec(p.height, View.MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        }
        view.measure(childWidthSpec, childHeightSpec);
    }
}
