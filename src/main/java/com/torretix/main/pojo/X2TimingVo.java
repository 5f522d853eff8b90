package com.torretix.main.pojo;

import java.util.List;

/**
 * Timer of an appliance (X2ApplianceVo.timer); Gson field names are the JSON keys.
 */
public class X2TimingVo {

    /**
     * JSON text of the chosen action
     */
    private String description;
    /**
     * weekday mask (64 Sun ... 1 Sat)
     */
    private int weekday;
    private int valid;
    /**
     * packed run time: minute in the high byte, hour in the low byte
     */
    private int time;
    private List<Integer> infraredcode;
    private List<Integer> zwavecommand;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getWeekday() {
        return weekday;
    }

    public void setWeekday(int weekday) {
        this.weekday = weekday;
    }

    public int getValid() {
        return valid;
    }

    public void setValid(int valid) {
        this.valid = valid;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public List<Integer> getInfraredcode() {
        return infraredcode;
    }

    public void setInfraredcode(List<Integer> infraredcode) {
        this.infraredcode = infraredcode;
    }

    public List<Integer> getZwavecommand() {
        return zwavecommand;
    }

    public void setZwavecommand(List<Integer> zwavecommand) {
        this.zwavecommand = zwavecommand;
    }

    @Override
    public String toString() {
        return "X2TimingVo{" +
                "description='" + description + '\'' +
                ", weekday=" + weekday +
                ", valid=" + valid +
                ", time=" + time +
                ", infraredcode=" + infraredcode +
                ", zwavecommand=" + zwavecommand +
                '}';
    }
}
