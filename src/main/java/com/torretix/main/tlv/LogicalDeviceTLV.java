/*
 * Holds the five text fields decoded from one logical device block; parsing code fills it through
 * setters, and the inherited result code and message tell whether decoding worked. Values are kept
 * as strings, so code and type compare as text.
 */
package com.torretix.main.tlv;

/**
 * Logical device block: tags 200-204 (uuid, name, code, icon, type), all UTF-8 text.
 */
public class LogicalDeviceTLV extends BasetlvVo {

    /**
     * Plain text, not a java.util.UUID, so no format is checked here.
     */
    private String deviceUUID;
    private String deviceName;
    private String deviceCode;
    private String devicePNG;
    private String deviceType;

    public String getDeviceUUID() {
        return deviceUUID;
    }

    public void setDeviceUUID(String deviceUUID) {
        this.deviceUUID = deviceUUID;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceCode() {
        return deviceCode;
    }

    public void setDeviceCode(String deviceCode) {
        this.deviceCode = deviceCode;
    }

    public String getDevicePNG() {
        return devicePNG;
    }

    public void setDevicePNG(String devicePNG) {
        this.devicePNG = devicePNG;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }
}
