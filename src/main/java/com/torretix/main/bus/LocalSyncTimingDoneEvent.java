package com.torretix.main.bus;

/**
 * Result of a LocalSyncTimingEvent, posted under that event's tag. resultCode 0 = ok.
 */
public class LocalSyncTimingDoneEvent extends BaseEvent {
    private boolean success;
    private int resultCode;

    public LocalSyncTimingDoneEvent(boolean success, int resultCode) {
        this.success = success;
        this.resultCode = resultCode;
    }

    public boolean isSuccess() {
        return success;
    }

    public int getResultCode() {
        return resultCode;
    }

    @Override
    public String toString() {
        return "LocalSyncTimingDoneEvent [success=" + success + ", resultCode=" + resultCode + ", tag=" + tag + "]";
    }
}
