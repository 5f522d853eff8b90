/*
 * Read-only holder of the newest app version's name, integer version, description and download
 * URL. It has no setters, so its fields are filled reflectively, and any field left unset reads as
 * null or 0.
 */
package com.torretix.main.pojo;

/**
 * Latest app version sent with the sync reply (X2ResultVo.appversion).
 */
public class AppversionVo {

    private String latestversion;
    /**
     * Integer form of the version, which can be compared numerically, unlike the latestversion
     * string.
     */
    private int latestiversion;
    private String description;
    private String downloadurl;

    public String getLatestversion() {
        return latestversion;
    }

    public int getLatestiversion() {
        return latestiversion;
    }

    public String getDescription() {
        return description;
    }

    public String getDownloadurl() {
        return downloadurl;
    }

    @Override
    public String toString() {
        return "AppversionVo{" +
                "latestversion='" + latestversion + '\'' +
                ", latestiversion=" + latestiversion +
                ", description='" + description + '\'' +
                ", downloadurl='" + downloadurl + '\'' +
                '}';
    }
}
