package com.torretix.main.pojo;

/**
 * Reply of a report / forward request; Gson field names are the JSON keys.
 */
public class X2ReportResultVo {

    private int resultCode;

    public int getResultCode() {
        return resultCode;
    }
}
