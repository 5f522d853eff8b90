package com.torretix.main.bus;

/**
 * Result of a LocalSyncEvent, posted under that event's tag. resultCode 0 = ok.
 */
public class LocalSyncDoneEvent extends SyncDoneEvent {

    public LocalSyncDoneEvent(boolean success, int resultCode) {
        super(success, resultCode);
    }
}
