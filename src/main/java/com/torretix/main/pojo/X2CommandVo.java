/*
 * Carries one command of a scene or scene association both ways. Gson reads and writes the fields
 * directly, so renaming a field changes the JSON key. A command holds an infrared code, a single
 * Z-Wave command or grouped Z-Wave commands as integer lists, plus target ids, a description, a
 * delay and a position.
 */
package com.torretix.main.pojo;

import java.util.List;

/**
 * One command of a scene or scene association (commandlist); Gson field names are the JSON keys.
 * Lists left null are omitted from the upload.
 */
public class X2CommandVo {

    private String applianceid;
    private String deviceid;
    private String description;
    /**
     * 延时(秒)
     */
    private int delay;
    /**
     * Has a setter but no getter; Gson serializes the field itself, so the value still reaches the
     * JSON.
     */
    private int index;
    private List<Integer> infraredcode;
    private List<Integer> zwavecommand;
    /**
     * key8/key9 switches: command groups separated by 00 46 00
     */
    private List<Integer> zwavecommands;

    public String getApplianceid() {
        return applianceid;
    }

    public void setApplianceid(String applianceid) {
        this.applianceid = applianceid;
    }

    public String getDeviceid() {
        return deviceid;
    }

    public void setDeviceid(String deviceid) {
        this.deviceid = deviceid;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getDelay() {
        return delay;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public List<Integer> getInfraredcode() {
        return infraredcode;
    }

    public void setInfraredcode(List<Integer> infraredcode) {
        this.infraredcode = infraredcode;
    }

    /**
     * Returns the stored list itself, so changing it changes this command.
     */
    public List<Integer> getZwavecommand() {
        return zwavecommand;
    }

    public void setZwavecommand(List<Integer> zwavecommand) {
        this.zwavecommand = zwavecommand;
    }

    public List<Integer> getZwavecommands() {
        return zwavecommands;
    }

    public void setZwavecommands(List<Integer> zwavecommands) {
        this.zwavecommands = zwavecommands;
    }

    @Override
    public String toString() {
        // Prints the lists with their own toString, or null for a list never set.
        return "X2CommandVo{" +
                "applianceid='" + applianceid + '\'' +
                ", deviceid='" + deviceid + '\'' +
                ", description='" + description + '\'' +
                ", delay=" + delay +
                ", index=" + index +
                ", infraredcode=" + infraredcode +
                ", zwavecommand=" + zwavecommand +
                ", zwavecommands=" + zwavecommands +
                '}';
    }
}
