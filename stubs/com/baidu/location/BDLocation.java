// Stand-in for the location SDK's BDLocation: one position in degrees.
package com.baidu.location;

public class BDLocation {

    private final double longitude;

    private final double latitude;

    BDLocation(double longitude, double latitude) {
        this.longitude = longitude;
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }
}
