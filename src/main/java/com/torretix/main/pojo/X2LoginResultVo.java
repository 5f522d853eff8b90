/*
 * Carries a login result code together with an alias, message and call counts, a phone number, an
 * arm status and a time zone value, as a plain mutable bean.
 */
package com.torretix.main.pojo;

public class X2LoginResultVo {
    private int resultCode;
    private String alias;
    private int smsnumber;
    private int callnumber;
    private String phonenumber;
    private int armstatus;
    private int timezone;

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public int getSmsnumber() {
        return smsnumber;
    }

    public void setSmsnumber(int smsnumber) {
        this.smsnumber = smsnumber;
    }

    public int getCallnumber() {
        return callnumber;
    }

    public void setCallnumber(int callnumber) {
        this.callnumber = callnumber;
    }

    /**
     * Only the phone number is null-guarded; getAlias can still return null.
     */
    public String getPhonenumber() {
        return phonenumber==null?"":phonenumber;
    }

    public void setPhonenumber(String phonenumber) {
        this.phonenumber = phonenumber;
    }

    public int getArmstatus()
    {
        return armstatus;
    }

    public void setArmstatus(int armstatus)
    {
        this.armstatus = armstatus;
    }

    /**
     * Stored as an int, so only whole-number time zone values can be held.
     */
    public int getTimezone()
    {
        return timezone;
    }

    public void setTimezone(int timezone)
    {
        this.timezone = timezone;
    }

    @Override
    public String toString() {
        // Shows raw field values, so a null phone number prints as null even though its getter
        // returns an empty string.
        return "X2LoginResultVo{" +
                "resultCode=" + resultCode +
                ", alias='" + alias + '\'' +
                ", smsnumber=" + smsnumber +
                ", callnumber=" + callnumber +
                ", phonenumber='" + phonenumber + '\'' +
                ", armstatus=" + armstatus +
                ", timezone=" + timezone +
                '}';
    }


}
