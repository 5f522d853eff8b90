package com.torretix.main.pojo;

/**
 * Reply carrying only a result code; Gson field names are the JSON keys.
 */
public class X2ResultBaseVo {

    private int resultCode;

    public int getResultCode() {
        return resultCode;
    }
}
