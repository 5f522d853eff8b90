package com.torretix.main.bus;

/**
 * Requests the sync after a repeater has been configured (smart config / WPS).
 */
public class ConfigSyncEvent extends BaseEvent {
    private String repeateruuId;
    private String ip;
    private String ssid;
    private String mac;

    /**
     * The tag is stored in the inherited tag field; the done event is posted under it.
     */
    public ConfigSyncEvent(String repeateruuId, String ip, String ssid, String mac, String tag) {
        this.repeateruuId = repeateruuId;
        this.ip = ip;
        this.ssid = ssid;
        this.mac = mac;
        this.tag = tag;
    }

    public String getRepeateruuId() {
        return repeateruuId;
    }

    public String getIp() {
        return ip;
    }

    public String getSsid() {
        return ssid;
    }

    public String getMac() {
        return mac;
    }
}
