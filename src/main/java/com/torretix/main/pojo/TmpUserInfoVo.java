/*
 * Immutable bundle of a login result: user name, push alias, SMS and call counts, and the server
 * time zone, all set once by the constructor.
 */
package com.torretix.main.pojo;

/**
 * Login result handed to the UI handler as msg.obj.
 */
public class TmpUserInfoVo {

    private String userName;
    /**
     * push alias
     */
    private String alias;
    private int smsnumber;
    private int callnumber;
    /**
     * server time zone (whole hours)
     */
    private int timezone;

    public TmpUserInfoVo(String userName, String alias, int smsnumber, int callnumber, int timezone) {
        this.userName = userName;
        this.alias = alias;
        this.smsnumber = smsnumber;
        this.callnumber = callnumber;
        this.timezone = timezone;
    }

    public String getUserName() {
        return userName;
    }

    public String getAlias() {
        return alias;
    }

    public int getSmsnumber() {
        return smsnumber;
    }

    public int getCallnumber() {
        return callnumber;
    }

    /**
     * Whole-hour offset, the same unit KstDateUtil reads from the sys_timezone_ preference, where
     * 8 is the default.
     */
    public int getTimezone() {
        return timezone;
    }
}
