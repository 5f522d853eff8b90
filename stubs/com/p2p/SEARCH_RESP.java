// Stand-in for the camera P2P SDK's SEARCH_RESP: a LAN-search answer (the stand-in search never produces one).
package com.p2p;

public class SEARCH_RESP {

    public SEARCH_RESP(byte[] data) {
    }

    public String getDID() {
        return "";
    }

    public String getIpAddr() {
        return "";
    }

    public String getMacAddr() {
        return "";
    }
}
