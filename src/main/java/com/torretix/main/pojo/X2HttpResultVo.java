/*
 * Wraps the outcome of one HTTP call: the constructor fixes status, response text and cookies, and
 * setters let the caller change them afterwards. errormsg can only be set through its setter and
 * has no getter, so it shows only in toString.
 */
package com.torretix.main.pojo;

import java.net.HttpCookie;
import java.util.List;

/**
 * Result of OKHttpXClientUtil.syncConnectNew: status is one of the NET_* values (1 = success).
 */
public class X2HttpResultVo {

    private int status;
    private String responseString;
    private List<HttpCookie> cookies;
    /**
     * Not set by the constructor; it stays null unless setErrormsg is called.
     */
    private String errormsg;

    public X2HttpResultVo(int status, String responseString, List<HttpCookie> cookies) {
        this.status = status;
        this.responseString = responseString;
        // Stores the given list reference itself, so later changes to that list show here.
        this.cookies = cookies;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getResponseString() {
        return responseString;
    }

    public void setResponseString(String responseString) {
        this.responseString = responseString;
    }

    public List<HttpCookie> getCookies() {
        return cookies;
    }

    public void setCookies(List<HttpCookie> cookies) {
        this.cookies = cookies;
    }

    public void setErrormsg(String errormsg) {
        this.errormsg = errormsg;
    }

    @Override
    public String toString() {
        // Includes the whole response text, which can make log lines long.
        return "X2HttpResultVo{" +
                "status=" + status +
                ", responseString='" + responseString + '\'' +
                ", cookies=" + cookies +
                ", errormsg='" + errormsg + '\'' +
                '}';
    }
}
