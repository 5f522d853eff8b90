// Stand-in for the location SDK's LocationClientOption: the options are kept but change nothing.
package com.baidu.location;

public class LocationClientOption {

    boolean openGps;

    String coorType;

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }
}
