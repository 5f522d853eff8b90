/*
 * Pairs a device type with a statuses string. Only the two-argument constructor is reachable from
 * outside.
 */
package com.torretix.main.bus;

public class SwtichStateChangeEvent  extends BaseEvent {

    private String devicetype;
    private String statuses;

    private SwtichStateChangeEvent() {

    }

    public SwtichStateChangeEvent(String devicetype, String statuses) {
        this.devicetype = devicetype;
        this.statuses = statuses;
    }


    public String getStatuses() {
        // Null comes back as "[]" rather than "", unlike getDevicetype, so callers never get null
        // here, although toString still prints the raw null.
        return statuses == null ? "[]" : statuses;
    }

    public void setStatuses(String statuses) {

        this.statuses = statuses;

    }

    public String getDevicetype() {
        return devicetype == null ? "" : devicetype;
    }

    public void setDevicetype(String devicetype) {
        this.devicetype = devicetype;
    }

    @Override
    public String toString() {
        return "SwtichStateChangeEvent [devicetype=" + devicetype + ", statuses=" + statuses + "]";
    }
}
