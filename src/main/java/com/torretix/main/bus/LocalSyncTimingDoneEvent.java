package com.torretix.main.bus;

/**
 * Result of a LocalSyncTimingEvent, posted under that event's tag. resultCode 0 = ok.
 */
public class LocalSyncTimingDoneEvent extends SyncDoneEvent {

    public LocalSyncTimingDoneEvent(boolean success, int resultCode) {
        super(success, resultCode);
    }
}
