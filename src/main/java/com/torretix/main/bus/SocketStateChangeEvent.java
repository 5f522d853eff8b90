/*
 * Pairs a device type string with an int status. The no-argument constructor is private, so the
 * two-argument constructor is the only way to build the event from outside.
 */
package com.torretix.main.bus;

public class SocketStateChangeEvent  extends BaseEvent {


    private String devicetype;
    private int status;

    private SocketStateChangeEvent() {

    }

    public SocketStateChangeEvent(String devicetype, int status) {
        this.devicetype = devicetype;
        this.status = status;
    }


    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getDevicetype() {
        // Null becomes "" here, but toString prints the raw field and can show null.
        return devicetype==null?"":devicetype;
    }

    public void setDevicetype(String devicetype) {
        this.devicetype = devicetype;
    }

    @Override
    public String toString() {
        return "SocketStateChangeEvent [devicetype=" + devicetype + ", status=" + status + "]";
    }
}
