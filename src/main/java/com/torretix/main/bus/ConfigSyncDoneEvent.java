package com.torretix.main.bus;

/**
 * Result of a ConfigSyncEvent, posted under that event's tag. resultCode 0 = ok.
 */
public class ConfigSyncDoneEvent extends SyncDoneEvent {

    public ConfigSyncDoneEvent(boolean success, int resultCode) {
        super(success, resultCode);
    }
}
