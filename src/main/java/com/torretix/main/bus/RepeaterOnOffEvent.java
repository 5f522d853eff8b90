/*
 * Carries a repeater uuid string. The no-argument constructor is private, so outside code can
 * build the event only through the one-argument constructor.
 */
package com.torretix.main.bus;

public class RepeaterOnOffEvent  extends BaseEvent {
    private String repeateruuid;

    private RepeaterOnOffEvent() {

    }

    public RepeaterOnOffEvent(String repeateruuid) {
        this.repeateruuid = repeateruuid;
    }



    public String getRepeateruuid() {
        // A null uuid comes back as "", so callers never get null from this getter.
        return repeateruuid==null?"":repeateruuid;
    }

    public void setRepeateruuid(String repeateruuid) {
        this.repeateruuid = repeateruuid;
    }
}
