/*
 * Wraps one private SharedPreferences file for app settings. A lazily created shared instance
 * exposes typed get and set methods, keyed by the string constants below. Each accessor reopens
 * the file by name through the application context, so every instance, including any made with the
 * public constructor, reads and writes the same data. Writes use commit, which completes before
 * the setter returns.
 */
package com.torretix.main.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.torretix.main.BaseApplication;

public class SharedPreferencesUtils {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built object to
     * other threads.
     */
    private static volatile SharedPreferencesUtils sharedPreferencesUtils = null;

    public static SharedPreferencesUtils getInstance() {
        if (sharedPreferencesUtils == null)
            synchronized (SharedPreferencesUtils.class) {
                // The check is repeated under the lock so that two threads racing past the first
                // check still create only one instance.
                if (sharedPreferencesUtils == null)
                    sharedPreferencesUtils = new SharedPreferencesUtils();
            }
        return sharedPreferencesUtils;

    }

    public SharedPreferencesUtils() {

    }

    /*
	 * 配置文件名
	 */
    public final String preferences_key = "preferences_key";

    /* 用户名 */
    public final String key_x2_userName = "username";
    /* 密码 */
    public final String key_x2_userPasswd = "userpasswd";

    /**
     * These constants are the key names stored in the file; changing a value leaves data saved
     * under the old name unreachable.
     */
    public final String key_x2_alias = "alias";

    public final String key_x2_longitude = "longitude";
    public final String key_x2_latitude = "latitude";
    public final String key_x2_isLoginOut = "isloginout";
    public final String key_x2_isLoginIn = "isloginin";
    public final String key_x2_bindaliastatus = "bindaliastatus";
    public final String key_x2_aporaiconfig = "aporaiconfigstatus";
    public final String key_x2_usernickname = "nickname";
    public final String key_x2_backgroupmode = "backgroupmode";
    public final String key_X2_usercookies = "usercookies";
    public final String key_X2_smsnumber = "smsnumber";
    public final String key_X2_callnumber = "callnumber";
    public final String key_X2_systimezone = "sys_timezone";//系统时区
    public final String key_x2_wifiip = "wifiip";
    public final String key_x2_gateway = "gatewayip";
    public final String key_x2_templatex = "template";
    public final String key_x2_template_air = "template_air";

    public final String key_x2_pushrecievtimes = "pushrecievtimes";
    public final String key_x2_opendoortimes = "opendoortimes";


    public final String key_x2_aiuser_token = "aiuserttoken";
    public final String key_x2_serverlastupdatedate = "serverlastupdatedate";
    public final String key_x2_issynchronized = "synchronized";
    public final String key_x2_synctime = "synctime";
    public final String key_x2_latestversion = "latestversion";
    public final String key_x2_latestiversion = "latestiversion";
    public final String key_x2_description = "description";
    public final String key_x2_downloadurl = "downloadurl";
    public final String key_x2_aircodestatus = "aircodestatus";
    public final String key_x2_lastupdatetokentime = "lastupdatetokentime";
    public final String key_x2_countrycode = "countrycode";

    public final String key_x2_armstatus = "armstatus";

    public final String key_x2_cammer_username = "cammer_username";
    public final String key_x2_cammer_userpwd = "cammer_userpwd";
    public final String key_x2_lastreportwifitime = "lastreportwifitime";


    public String getStringValByKey(String key, String defaultValue) {
        // Each call reopens the file through the application context, so callers need no Context.
        SharedPreferences share = BaseApplication.getInstance().getApplicationContext().getSharedPreferences(preferences_key, Context.MODE_PRIVATE);
        // defaultValue is returned when the key was never set.
        return share.getString(key, defaultValue);
    }

    public boolean getBooleanValByKey(String key, boolean defaultValue) {
        SharedPreferences share = BaseApplication.getInstance().getApplicationContext().getSharedPreferences(preferences_key, Context.MODE_PRIVATE);
        // As with every typed getter here, a key must be read with the type it was stored as;
        // SharedPreferences throws ClassCastException on a mismatch.
        return share.getBoolean(key, defaultValue);
    }

    public int getIntValByKey(String key, int defaultValue) {
        SharedPreferences share = BaseApplication.getInstance().getApplicationContext().getSharedPreferences(preferences_key, Context.MODE_PRIVATE);
        int v = share.getInt(key, defaultValue);
        // Logs every read at error level with key, default and result, for example key=armstatus
        // defaultValue=0 v=0 when the key is unset.
        LogUtil.e("getIntValByKey  key=" + key + " defaultValue=" + defaultValue + " v=" + v);
        return v;
    }

    public long getLongValByKey(String key, long defaultValue) {
        SharedPreferences share = BaseApplication.getInstance().getApplicationContext().getSharedPreferences(preferences_key, Context.MODE_PRIVATE);
        long v = share.getLong(key, defaultValue);
        LogUtil.e("getLongValByKey  key=" + key + " defaultValue=" + defaultValue + " v=" + v);
        return v;
    }

    public boolean setStringValByKey(String key, String value) {
        SharedPreferences share = BaseApplication.getInstance().getApplicationContext().getSharedPreferences(preferences_key, Context.MODE_PRIVATE);
        // Passing null to putString removes the key, so a later read returns the caller's default.
        share.edit().putString(key, value).commit();
        // Callers get true in every case, because commit's boolean result is not passed on.
        return true;
    }

    public boolean setBooleanValByKey(String key, boolean value) {
        SharedPreferences share = BaseApplication.getInstance().getApplicationContext().getSharedPreferences(preferences_key, Context.MODE_PRIVATE);
        share.edit().putBoolean(key, value).commit();
        return true;
    }

    public boolean setIntValByKey(String key, int value) {
        SharedPreferences share = BaseApplication.getInstance().getApplicationContext().getSharedPreferences(preferences_key, Context.MODE_PRIVATE);
        // Each setter opens its own editor and commits one key, so writing several keys means
        // several separate disk writes.
        share.edit().putInt(key, value).commit();
        LogUtil.e("setIntValByKey  key=" + key + " val=" + value);
        return true;
    }

    public boolean setLongValByKey(String key, long value) {
        SharedPreferences share = BaseApplication.getInstance().getApplicationContext().getSharedPreferences(preferences_key, Context.MODE_PRIVATE);
        share.edit().putLong(key, value).commit();
        LogUtil.e("setLongValByKey  key=" + key + " val=" + value);
        return true;
    }

    public String getUserName() {
        // Missing credentials come back as an empty string rather than null.
        return getStringValByKey(key_x2_userName, "");
    }


    public String getUserPwd() {
        return getStringValByKey(key_x2_userPasswd, "");
    }
}
