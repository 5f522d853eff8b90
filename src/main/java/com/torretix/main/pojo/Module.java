package com.torretix.main.pojo;

/**
 * Wi-Fi module found by the UDP broadcast search (reply "ip,mac,uuid"). Callers must import or
 * fully qualify it, or the simple name resolves to java.lang.Module.
 */
public class Module {

    private String ip;
    private String mac;
    private String moduleUUID;

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setModuleUUID(String moduleUUID) {
        this.moduleUUID = moduleUUID;
    }
}
