/*
 * Holds the network state of one repeater from the sync reply. Only deviceid, ip, ssid, mac and
 * status have setters; the other fields can only be filled by reflective parsing such as Gson and
 * otherwise keep their defaults (0 or null). toString prints every field for logging.
 */
package com.torretix.main.pojo;

/**
 * Network state of one repeater in the sync reply (X2ResultVo.iremotesip).
 */
public class X2RemoteIpVo {

    private String deviceid;
    private String ip;
    private String ssid;
    private String mac;
    /**
     * 1 online, 0 offline
     */
    private int status;
    /**
     * 0 unless the reply carries a value; no setter exists.
     */
    private int battery;
    /**
     * 1 = reached through the cloud
     */
    private int network;
    private int networkintensity;
    private int powertype;
    /**
     * An int separate from the String version below; the two are read independently.
     */
    private int iversion;
    /**
     * Kept as text, not a number, so callers must parse it themselves.
     */
    private String temperature;
    private String version;

    public String getDeviceid() {
        return deviceid;
    }

    public void setDeviceid(String deviceid) {
        this.deviceid = deviceid;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Lets callers overwrite the reply's online state locally; the change is not sent anywhere by
     * this class.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    public int getBattery() {
        return battery;
    }

    public int getNetwork() {
        return network;
    }

    public int getNetworkintensity() {
        return networkintensity;
    }

    public int getPowertype() {
        return powertype;
    }

    public int getIversion() {
        return iversion;
    }

    public String getTemperature() {
        return temperature;
    }

    public String getVersion() {
        return version;
    }

    @Override
    public String toString() {
        // Quotes each String field, so a missing value prints as 'null'.
        return "X2RemoteIpVo{" +
                "deviceid='" + deviceid + '\'' +
                ", ip='" + ip + '\'' +
                ", ssid='" + ssid + '\'' +
                ", mac='" + mac + '\'' +
                ", status=" + status +
                ", battery=" + battery +
                ", network=" + network +
                ", networkintensity=" + networkintensity +
                ", powertype=" + powertype +
                ", iversion=" + iversion +
                ", temperature='" + temperature + '\'' +
                ", version='" + version + '\'' +
                '}';
    }
}
