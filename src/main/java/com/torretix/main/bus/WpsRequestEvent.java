/*
 * Plain holder for a business id, an ip, a port and a payload. It is built with the default
 * constructor and filled by setters, and any field left unset stays 0 or null.
 */
package com.torretix.main.bus;

public class WpsRequestEvent extends BaseEvent {


    private int requestBusinessId;

    private String ip;
    private int port;
    private Object requestData;


    public int getRequestBusinessId() {
        return requestBusinessId;
    }

    public String getIp() {
        return ip;
    }

    public int getPort() {
        return port;
    }

    public Object getRequestData() {
        return requestData;
    }

    public void setRequestBusinessId(int requestBusinessId) {
        this.requestBusinessId = requestBusinessId;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setPort(int port) {
        this.port = port;

    }

    public void setRequestData(Object requestData) {
        this.requestData = requestData;
    }


    @Override
    public String toString() {
        // requestData is printed through its own toString, so a byte[] payload shows as an array
        // type and hash code rather than its bytes.
        return "WpsRequestEvent{" +
                "requestBusinessId=" + requestBusinessId +
                ", ip='" + ip + '\'' +
                ", port=" + port +
                ", requestData=" + requestData +
                '}';
    }

}
