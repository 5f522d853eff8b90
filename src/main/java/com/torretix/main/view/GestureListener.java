package com.torretix.main.view;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Touch listener that reports horizontal swipes: {@link #left()} for a swipe to the left,
 * {@link #right()} for one to the right. Subclasses override those two. Other gestures are left
 * to the view, so a list keeps scrolling vertically.
 */
public class GestureListener extends GestureDetector.SimpleOnGestureListener implements View.OnTouchListener {

    private final GestureDetector gestureDetector;
    private final int minDistance;
    private final int minVelocity;

    public GestureListener(Context context) {
        gestureDetector = new GestureDetector(context, this);
        minDistance = (int) (50 * context.getResources().getDisplayMetrics().density);
        minVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
    }

    public boolean left() {
        return false;
    }

    public boolean right() {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (e1 == null || e2 == null) {
            return false;
        }
        float dx = e2.getX() - e1.getX();
        float dy = e2.getY() - e1.getY();
        if (Math.abs(dx) > Math.abs(dy) && Math.abs(dx) > minDistance && Math.abs(velocityX) > minVelocity) {
            return dx < 0 ? left() : right();
        }
        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }
}
