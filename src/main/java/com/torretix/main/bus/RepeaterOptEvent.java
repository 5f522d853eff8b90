/*
 * Pairs a RepeaterVo with a mac string. Both stay null when the no-argument constructor is used,
 * until the setters run, and neither getter substitutes a default.
 */
package com.torretix.main.bus;

import com.torretix.main.pojo.RepeaterVo;

public class RepeaterOptEvent extends BaseEvent {

    private RepeaterVo repeaterVo;

    private String mac;

    public RepeaterOptEvent() {

    }

    public RepeaterOptEvent(RepeaterVo repeaterVo, String mac) {
        this.repeaterVo = repeaterVo;
        this.mac = mac;
    }

    public RepeaterVo getRepeaterVo() {
        return repeaterVo;
    }

    public void setRepeaterVo(RepeaterVo repeaterVo) {
        this.repeaterVo = repeaterVo;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }
}
