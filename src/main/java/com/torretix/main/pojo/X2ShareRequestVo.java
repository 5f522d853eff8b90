/*
 * Read-only view of one pending share request; the fields are filled only by reflective parsing
 * such as Gson and keep defaults (null or 0) otherwise.
 */
package com.torretix.main.pojo;

/**
 * Pending share request (X2ShareResultVo.sharerequest).
 */
public class X2ShareRequestVo {

    private String phonenumber;
    private int shareid;
    private String countrycode;
    private int type;

    public String getPhonenumber() {
        return phonenumber;
    }

    public int getShareid() {
        return shareid;
    }

    public String getCountrycode() {
        return countrycode;
    }

    public int getType() {
        return type;
    }
}
