/*
 * Carries an ip address, an operation type string, a type, a nuid and a result code, all set
 * through the one public five-argument constructor. The setters can change them afterwards.
 */
package com.torretix.main.bus;

public class ZwareConfigEvent extends BaseEvent {

    private String ipaddr;

    private String optType;

    private int type;

    private int nuid;

    private int resultCode;

    private ZwareConfigEvent() {

    }

    /**
     * type, nuid and resultCode are all int, so their order must be kept at each call; a swap
     * still compiles and silently stores the values in the wrong fields.
     */
    public ZwareConfigEvent(String ipaddr, String optType, int type, int nuid, int resultCode) {
        this.ipaddr = ipaddr;
        this.optType = optType;
        this.type = type;
        this.nuid = nuid;
        this.resultCode = resultCode;
    }

    public String getIpaddr() {
        return ipaddr;
    }

    public void setIpaddr(String ipaddr) {
        this.ipaddr = ipaddr;
    }

    public String getOptType() {
        // Only optType maps null to "", so getIpaddr can still return null.
        return optType == null ? "" : optType;
    }

    public void setOptType(String optType) {
        this.optType = optType;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getNuid() {
        return nuid;
    }

    public void setNuid(int nuid) {
        this.nuid = nuid;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    @Override
    public String toString() {
        return "ZwareConfigEvent [ipaddr=" + ipaddr + ", optType=" + optType + ", type=" + type + ", nuid=" + nuid
                + ", resultCode=" + resultCode + "]";
    }

}
