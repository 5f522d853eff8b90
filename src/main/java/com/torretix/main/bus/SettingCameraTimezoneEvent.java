/*
 * Does not extend BaseEvent. Two public constructors cover two cases: one takes optFlag and a
 * success flag and leaves the settings fields 0 or null, and the other takes optFlag plus the full
 * settings and leaves isSuccess false. The private no-argument constructor keeps outside code from
 * building an event without optFlag.
 */
package com.torretix.main.bus;

public class SettingCameraTimezoneEvent {


    private int optFlag;
    private int nsecToNow;
    private int nsecTimeZone;
    private int benableNTP;
    private String chNTPServer;
    private int nindexTimeZoneTable;
    private boolean isSuccess;

    /**
     * With no explicit superclass, super() here calls Object's constructor.
     */
    private SettingCameraTimezoneEvent() {
        super();
    }

    public SettingCameraTimezoneEvent(int optFlag,boolean suc) {
        super();
        this.optFlag = optFlag;
        this.isSuccess = suc;
    }
    /**
     * nsecToNow, nsecTimeZone, benableNTP and nIndexTimeZoneTable are all int, so swapping two of
     * them at a call site still compiles and silently stores the values in the wrong fields.
     */
    public SettingCameraTimezoneEvent(int optFlag, int nsecToNow, int nsecTimeZone, int benableNTP, String chNTPServer, int nIndexTimeZoneTable) {
        this.optFlag = optFlag;
        this.nsecToNow = nsecToNow;
        this.nsecTimeZone = nsecTimeZone;
        this.benableNTP = benableNTP;
        this.chNTPServer = chNTPServer;
        this.nindexTimeZoneTable = nIndexTimeZoneTable;
    }

    public int getOptFlag() {
        return optFlag;
    }

    public void setOptFlag(int optFlag) {
        this.optFlag = optFlag;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public void setIsSuccess(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }

    public int getNsecToNow() {
        return nsecToNow;
    }

    public void setNsecToNow(int nsecToNow) {
        this.nsecToNow = nsecToNow;
    }

    public int getNsecTimeZone() {
        return nsecTimeZone;
    }

    public void setNsecTimeZone(int nsecTimeZone) {
        this.nsecTimeZone = nsecTimeZone;
    }

    public int getBenableNTP() {
        return benableNTP;
    }

    public void setBenableNTP(int benableNTP) {
        this.benableNTP = benableNTP;
    }

    public String getChNTPServer() {
        return chNTPServer;
    }

    public void setChNTPServer(String chNTPServer) {
        this.chNTPServer = chNTPServer;
    }

    public int getNindexTimeZoneTable() {
        return nindexTimeZoneTable;
    }

    public void setNindexTimeZoneTable(int nindexTimeZoneTable) {
        this.nindexTimeZoneTable = nindexTimeZoneTable;
    }

    @Override
    public String toString() {
        // The label nIndexTimeZoneTable differs in case from the field nindexTimeZoneTable, but it
        // prints the field's value.
        return "SettingCameraTimezoneEvent{" +
                "optFlag=" + optFlag +
                ", isSuccess=" + isSuccess +
                ", nsecToNow=" + nsecToNow +
                ", nsecTimeZone=" + nsecTimeZone +
                ", benableNTP=" + benableNTP +
                ", chNTPServer='" + chNTPServer + '\'' +
                ", nIndexTimeZoneTable=" + nindexTimeZoneTable +
                '}';
    }
}
