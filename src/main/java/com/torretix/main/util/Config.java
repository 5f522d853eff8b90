/*
 * Holds app-wide constants: the server base address, a default country code, a platform flag, an
 * alarm-settings switch and the endpoint URLs. SERVER_URL comes from a method call, so it is not a
 * compile-time constant, and none of the URLs built from it are either. Every URL is therefore
 * concatenated once, when Config is first loaded. The "torretix.server" property has to be set
 * before any code touches Config, because a later change leaves the URLs unchanged.
 */
package com.torretix.main.util;

/**
 * App-wide settings. The cloud is one address, SERVER_URL (system property "torretix.server",
 * default this machine), and every URL below hangs off it.
 */
public class Config {

    /**
     * Read once at class load; when the property is absent the second argument is used unchanged.
     */
    public static final String SERVER_URL = System.getProperty("torretix.server", "http://127.0.0.1:8090");

    /** Same format as the part after "*" in R.array.country_code_list. */
    public static final String Default_countrycode = "+86";

    /** 1 = none of the platform-specific behaviours (2/3 hide agreement and update, 3/4 mall, 4 remote agreement). */
    public static final int PLATFORM_FLAG = 1;

    /** Alarm time-slot settings and the arm/disarm scene tiles. */
    public static final boolean isShowAlarmSetting = true;

    /* ---------- account ---------- */
    public static final String X2_URL_PHONE_LOGIN_IN = SERVER_URL + "/user/login";
    /**
     * Each endpoint is SERVER_URL followed by a fixed path, so with the property unset this one is
     * the default base followed by "/user/tokenlogin". Moving the server only ever needs the
     * property, never these lines.
     */
    public static final String X2_URL_AISAINOFUSER_LOGIN = SERVER_URL + "/user/tokenlogin";
    public static final String X2_URL_GET_MESSAGECODE = SERVER_URL + "/user/registercode";
    public static final String X2_URL_PHONE_REGISTER = SERVER_URL + "/user/register";
    public static final String X2_URL_RESET_RANDCODE = SERVER_URL + "/user/resetcode";
    public static final String X2_URL_RESET_PWD = SERVER_URL + "/user/resetpassword";
    public static final String X2_URL_PHONE_UPDATEPWD = SERVER_URL + "/user/updatepassword";
    public static final String X2_URL_REPORTNETWORK = SERVER_URL + "/user/reportnetwork";
    public static final String X2_URL_SETARMSTATUS = SERVER_URL + "/user/setarmstatus";

    /* ---------- sync ---------- */
    public static final String X2_URL_SYNCHRONIZE2 = SERVER_URL + "/sync/synchronize";

    /* ---------- sharing ---------- */
    public static final String X2_URL_QUERY_SHARE_REQUEST = SERVER_URL + "/share/query";
    /**
     * All sharing endpoints sit under "/share/"; the request, response and delete paths differ
     * only in their last segment.
     */
    public static final String X2_URL_RESPONSE_REQUEST = SERVER_URL + "/share/response";
    public static final String X2_URL_SET_SHARE_REQUEST = SERVER_URL + "/share/request";
    public static final String X2_URL_DEL_REQUEST = SERVER_URL + "/share/delete";
    public static final String X2_URL_INVITE_TO_REGISTER = SERVER_URL + "/share/invite";
    public static final String X2_URL_SEND_SMS_TOFRID_REQUEST = SERVER_URL + "/share/sendsms";

    /* ---------- devices ---------- */
    public static final String URL_FORWARD_CONTROLCODE = SERVER_URL + "/device/forward";
    /**
     * Device endpoints use "/device/" and the control-code lookups use "/code/", but all of them
     * are built from the same SERVER_URL.
     */
    public static final String X2_URL_SETENABLESTATUS = SERVER_URL + "/device/setenablestatus";
    public static final String X2_URL_UNALARMNOTIFICATION = SERVER_URL + "/device/unalarm";
    public static final String X2_URL_GETREMOTETEMPERATURE = SERVER_URL + "/device/temperature";
    public static final String URL_GET_CONTROL_CODEBYID = SERVER_URL + "/code/byid";
    public static final String URL_GET_CONTROL_CODE_BYDEV_TYPE = SERVER_URL + "/code/bytype";
    public static final String URL_QUERY_CODE_LIB_IRCODE = SERVER_URL + "/code/match";

    /* ---------- notifications ---------- */
    public static final String X2_URL_GET_NOTIFYSET = SERVER_URL + "/notify/getsetting";
    /**
     * The notification group splits settings ("getsetting", "setsetting", "deletesetting") from
     * the notifications themselves ("query", "clear", "delete").
     */
    public static final String X2_URL_SET_NOTIFYSET = SERVER_URL + "/notify/setsetting";
    public static final String X2_URL_DELETE_NOTIFYSET = SERVER_URL + "/notify/deletesetting";
    public static final String X2_URL_QUERY_NOTIFY = SERVER_URL + "/notify/query";
    public static final String X2_URL_CLEARNOTIFICATION = SERVER_URL + "/notify/clear";
    public static final String X2_URL_DELETE_NOTIFY = SERVER_URL + "/notify/delete";

    /* ---------- web pages and downloads (callers append "&...") ---------- */
    public static final String URL_GET_ADVERT = SERVER_URL + "/web/advert?v=1";
    /**
     * These three already carry a query string ("?v=1"), so extra parameters are joined with "&".
     * MallCenterActivity, for example, produces the mall path followed by "?v=1&platform=1&nn="
     * and a random int when no extra is passed.
     */
    public static final String URL_LOCKUSER_MANAGER_URL = SERVER_URL + "/web/lockuser?v=1";
    public static final String URL_MALL_CENTER = SERVER_URL + "/web/mall?v=1";
    /**
     * The agreement pages have no query string, so any parameter added to them would have to begin
     * with "?" rather than "&".
     */
    public static final String URL_TECUS_AGREEMENT_CN = SERVER_URL + "/web/agreement_cn.html";
    public static final String URL_TECUS_AGREEMENT_EN = SERVER_URL + "/web/agreement_en.html";
    public static final String URL_DOWNLOAD_CAMERA_APK_URL = SERVER_URL + "/download/camera.apk";
}
