/*
 * Adds a stop-time slot to Android's CountDownTimer, and subclasses still supply onTick and
 * onFinish.
 */
package com.torretix.main.util;

import android.os.CountDownTimer;

public abstract class NewCountDownTimer extends CountDownTimer {
    /**
     * Starts at 0 and changes only through setStopTime; the timer never updates it itself.
     */
    private long stopTime = 0L;

    /** 记录停止时的时间
     */
    public long getStopTime() {
        return stopTime;
    }

    public void setStopTime(long stopTime) {
        this.stopTime = stopTime;
    }

    /** 继承
     * @param millisInFuture
     * @param countDownInterval
     */
    public NewCountDownTimer(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }
}
