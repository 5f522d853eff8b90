/*
 * Read-only view of one share relation from the sync reply. The fields have no setters, so Gson or
 * similar reflection must fill them; absent keys read as null or 0. toString prints all six
 * fields.
 */
package com.torretix.main.pojo;

/**
 * Share relation in the sync reply (X2ResultVo.shares).
 */
public class X2SharesVo {

    private int shareid;
    private String phonenumber;
    private String countrycode;
    private int direction;
    private int type;
    private int status;

    public int getShareid() {
        return shareid;
    }

    public String getPhonenumber() {
        return phonenumber;
    }

    public String getCountrycode() {
        return countrycode;
    }

    public int getDirection() {
        return direction;
    }

    public int getType() {
        return type;
    }

    public int getStatus() {
        return status;
    }

    @Override
    public String toString() {
        // Quotes only the two String fields; the int fields print as bare numbers.
        return "X2SharesVo{" +
                "shareid=" + shareid +
                ", phonenumber='" + phonenumber + '\'' +
                ", countrycode='" + countrycode + '\'' +
                ", direction=" + direction +
                ", type=" + type +
                ", status=" + status +
                '}';
    }
}
