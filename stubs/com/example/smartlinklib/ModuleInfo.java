// Stand-in for the Wi-Fi module set-up library's ModuleInfo: IP and MAC of a module that answered.
package com.example.smartlinklib;

public class ModuleInfo {

    private String moduleIP;

    private String mac;

    public String getModuleIP() {
        return moduleIP;
    }

    public void setModuleIP(String moduleIP) {
        this.moduleIP = moduleIP;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }
}
