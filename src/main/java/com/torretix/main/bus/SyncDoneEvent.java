package com.torretix.main.bus;

/**
 * Result of a sync step, posted under the tag of the event that asked for it. resultCode 0 = ok.
 */
public abstract class SyncDoneEvent extends BaseEvent {
    private boolean success;
    private int resultCode;

    protected SyncDoneEvent(boolean success, int resultCode) {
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
        return getClass().getSimpleName() + " [success=" + success + ", resultCode=" + resultCode + ", tag=" + tag + "]";
    }
}
