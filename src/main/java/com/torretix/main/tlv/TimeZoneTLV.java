package com.torretix.main.tlv;

/**
 * Time zone block of the repeater configuration: tag 0xD2 zone text, tag 0xD3 whole-hour offset.
 */
public class TimeZoneTLV extends BasetlvVo {

    private String timeID;
    private int timeValue;

    public TimeZoneTLV() {
    }

    public TimeZoneTLV(int resultCode) {
        setResultCode(resultCode);
    }

    public String getTimeID() {
        return timeID;
    }

    public void setTimeID(String timeID) {
        this.timeID = timeID;
    }

    public int getTimeValue() {
        return timeValue;
    }

    public void setTimeValue(int timeValue) {
        this.timeValue = timeValue;
    }

    @Override
    public String toString() {
        return "TimeZoneTLV [timeID=" + timeID + ", timeValue=" + timeValue + "]";
    }
}
