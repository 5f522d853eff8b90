/*
 * Gathers the app's shared constants and turns server result codes into user-facing text. String
 * keys name device categories and device kinds. Int codes tag activity results and background
 * business requests, further ints list the server's error codes, and KEY_ strings name kinds of
 * pushed events. getErrorCodeMsg holds the only logic: it parses a result code string, matches it
 * against the error constants and a local timeout code, and reads the matching message from the
 * application's string resources through BaseApplication.
 */
package com.torretix.main.constant;

import android.util.Log;

import com.torretix.main.BaseApplication;
import com.torretix.main.R;
import com.torretix.main.util.LogUtil;
import com.torretix.main.util.RemoteUtils;

/**
 * Every member is static, so callers use the class name. Final blocks subclassing, but with no
 * constructor declared, the implicit public one still allows instances.
 */
public final class IRemoteConstant {
    /**
     * Top-level device categories. The per-kind keys below repeat the same strings across
     * categories, so a kind key only has one meaning once its category is known.
     */
    public static final String majortype_infrared = "infrared";
    public static final String majortype_zWave = "zWave";
    public static final String majortype_camera = "camera";

    /**
     * Infrared appliance kinds. These and the kind keys below are public static but not final, so
     * any code can reassign them at runtime, and none of them can serve as a switch case label.
     */
    public static String derviceType_tv_key = "TV";
    public static String derviceType_ac_key = "AC";
    public static String derviceType_stb_key = "STB";

    /**
     * Device-kind keys written as decimal strings. Keys 7, 8 and 9 all carry switch in their
     * names, so the name alone does not identify one value.
     */
    public static String derviceType_smoke_key1 = "1";
    public static String derviceType_leakage_key2 = "2";
    public static String derviceType_gas_key3 = "3";
    public static String derviceType_magnetometer_key4 = "4";
    public static String derviceType_doorlock_key5 = "5";
    public static String derviceType_mobile_key6 = "6";
    public static String derviceType_switch_key7 = "7";
    public static String derviceType_switch_key8 = "8";
    public static String derviceType_switch_key9 = "9";
    public static String derviceType_alarmer_key10 = "10";
    public static String derviceType_socket_key11 = "11";
    public static String deviceType_socket_key12 = "12";
    public static String deviceType_wincurtain_key13 = "13";
    public static String deviceType_zwave_air_key14 = "14";
    public static String deviceType_zwave_watermeter_key15 = "15";
    public static String deviceType_zwave_sos_key16 = "16";
    /**
     * No key 17 or 18 is defined here; 19 follows 16.
     */
    public static String deviceType_zwave_lockcore_key19 = "19";

    /**
     * Holds the same value as derviceType_smoke_key1, so a bare "1" cannot tell a camera from that
     * kind unless the major type is also checked.
     */
    public static String derviceType_camera_key1 = "1";

    /**
     * Its four-digit value keeps it apart from the 1 to 19 kind keys above.
     */
    public static String deviceType_zware_key9999 = "9999";


    /**
     * Request codes for activity results, all between 100 and 110 and each different from the
     * others, so a result handler can tell which screen returned.
     */
    public static final int request_code_repear = 100;
    public static final int request_code_equmenttype = 101;
    public static final int request_code_controlcode = 102;
    public static final int request_code_choice_manufacturer = 103;
    public static final int request_code_choice_wifi = 104;
    public static final int request_code_choice_timezone = 105;
    public static final int request_code_add_electrical_new = 106;
    public static final int request_code_contacts = 107;
    public static final int request_code_zware = 109;
    public static final int request_code_choice_controlmode = 110;

    /**
     * Tags for background business requests. They let a reply be matched to its request and
     * screen. Every value in this whole group differs from every other. A new tag needs an unused
     * value, because a repeated value makes two requests indistinguishable by tag.
     */
    public static final int request_business_get_repeater_systemconfig = 20004;
    public static final int request_business_get_repeater_systemconfig_searchresultrepeateractivity = 30003;
    public static final int request_business_set_repeater_remotepwd_settingrepeateractivity = 30004;
    public static final int request_business_set_repeater_studymode_choicecontrlcodeactivity = 30005;
    public static final int request_business_set_repeater_readcodemode_choicecontrlcodeactivity = 30006;
    /**
     * The _all variant further down uses a separate value, 30033, so the two removals stay apart.
     */
    public static final int request_business_remove_repeater_from_service = 30007;
    public static final int request_business_get_repeater_info_to_smarkconfignewactivity_byconfig = 20009;
    public static final int request_business_get_repeater_systemconfig_to_smarkconfignewactivity_byconfig = 20008;
    public static final int request_business_send_controlcode_chooseaircontrolactivity = 30001; // 发送控制代码
    public static final int request_business_updatesocket_ip_bymac = 20003; // 根据mac，更新网关ip
    public static final int request_business_send_atcontrolcode_new = 30018;
    /**
     * Sits 1000 above the preceding tag (30018 + 1000 = 31018), so the two sends carry different
     * tags.
     */
    public static final int request_business_send_atcontrolcode_new_more = 31018;
    public static final int request_business_updatesocket_repeateruuid_bymac = 20005; // 根据mac，更新网关uuid

    public static final int request_business_get_repeater_systemconfig_to_addoreditrepeateractivity = 20010;
    public static final int request_business_saveorupdaterepeater_to_settingrepeateractivity = 30012;
    public static final int request_business_saveorupdaterepeater_to_addoreditrepeateractivity = 30013;
    public static final int request_business_modify_repeater_info_to_editequmentactivity = 30014;
    public static final int request_business_delete_equment_to_editequmentactivity = 30015;
    public static final int request_business_delete_equment_to_chooseaircontrolactivity = 30016;

    public static final int request_business_delete_timing_to_timinglistactivity = 30020;
    public static final int request_business_update_status_timing_to_timinglistactivity = 30021;
    public static final int request_business_write_systemconfig_addoredittimingactivity = 30019;


    public static final int request_business_get_repeater_info_to_smarkconfignewactivity_bysearch = 30011;
    public static final int request_business_get_repeater_systemconfig_to_smarkconfignewactivity_bysearch = 30010;
    public static final int request_business_get_repeater_show_systemconfig_searchresultrepeateractivity = 30009;

    public static final int request_business_send_scene_control_to_fragmentscene = 30017;
    /**
     * Sits 20000 above the scene tag before it (30017 + 20000 = 50017), so the two scene sends can
     * be told apart by tag.
     */
    public static final int request_business_send_scene_control_to_fragmentscene_notrespo = 50017;
    public static final int request_business_write_systemconfig = 20006; // 将获取的新数据写到本地文件中
    public static final int request_business_write_systemconfig_addoreditrepeateractivity = 20012; // 网关添加完后将获取的新数据写本地
    public static final int request_business_write_systemconfig_addequmentactivityy = 20013;
    public static final int request_business_send_atcontrolcode_deleteX = 20001;
    public static final int request_business_get_repeater_info_to_wifiactivityn_byconfig = 30091;
    public static final int request_business_get_repeater_systemconfig_to_wifiactivityn_byconfig = 30090;
    /**
     * The z-wave and alarm control tags use six-digit values from 400005 upward, outside the
     * five-digit range used by most tags above.
     */
    public static final int request_business_openorclosezware_choosezwarecontrolactivity = 400005;
    public static final int request_business_openorclosezware_choosemacarmcontrolactivity = 50018;
    public static final int request_business_remove_repeater_from_service_all = 30033;
    public static final int request_business_openorcloseazware_chooseswitchcontrolactivity = 400007;
    public static final int request_business_openorcloseazware_chooseswitchcontrolactivity1 = 400013;
    public static final int request_business_openorcloseazware_chooseswitchcontrolactivity2_1 = 400008;
    public static final int request_business_openorcloseazware_chooseswitchcontrolactivity2_2 = 400009;
    public static final int request_business_openorcloseazware_chooseswitchcontrolactivity3_1 = 400010;
    public static final int request_business_openorcloseazware_chooseswitchcontrolactivity3_2 = 400011;
    public static final int request_business_openorcloseazware_chooseswitchcontrolactivity3_3 = 400012;

    public static final int request_business_openorcloseazware_choosesocketcontrolactivity = 400014;
    public static final int request_business_openorclosealarm_choosealarmcontrolactivity = 400006;

    /**
     * These four tags continue the same series. Together with the z-wave and alarm tags, they fill
     * every value from 400001 to 400014 exactly once.
     */
    public static final int x2_request_business_setrepeater_owner_to_smarkconfignewactivity = 400001;//设置手机号获取owner
    public static final int x2_request_business_setrepeater_owner_to_wifiactivitynactivity = 400002;//设置手机号获取owner
    public static final int x2_request_business_synctiming_baseapplication = 400003;
    public static final int x2_req_get_equ_template_chooseaircontrol = 400004;




    //服务器端返回的错误码
    public static final int http_iremote_error_code_10001 = 10001;//设备在数据库不存在
    /**
     * The server error codes start with the 10001 constant just above. Each constant's value
     * equals the number in its name, and getErrorCodeMsg has a case for every one of them.
     */
    public static final int http_iremote_error_code_10002 = 10002;//用户不存在
    public static final int http_iremote_error_code_10003 = 10003;//用户不活跃
    public static final int http_iremote_error_code_10004 = 10004;//getway 不在线
    public static final int http_iremote_error_code_10005 = 10005;//accesstoken错误或过期
    public static final int http_iremote_error_code_10006 = 10006;//密码错误
    public static final int http_iremote_error_code_10007 = 10007;//用户已存在
    public static final int http_iremote_error_code_10008 = 10008;//db异常
    public static final int http_iremote_error_code_10009 = 10009;//用户被禁用
    public static final int http_iremote_error_code_10010 = 10010;//用户名密码不匹配
    public static final int http_iremote_error_code_10011 = 10011;//request json格式有误
    public static final int http_iremote_error_code_10012 = 10012;//sessionkey 异常
    public static final int http_iremote_error_code_10013 = 10013;//accesstoken 不存在
    public static final int http_iremote_error_code_10014 = 10014;//预约时间小于当前时间
    public static final int http_iremote_error_code_10015 = 10015;//命名重复
    public static final int http_iremote_error_code_10016 = 10016;//修改Item未找到
    public static final int http_iremote_error_code_10017 = 10017;//添加预约数量大于设置上限
    public static final int http_iremote_error_code_10018 = 10018;//密码与old 相同
    public static final int http_iremote_error_code_10019 = 10019;//命令模板
    public static final int http_iremote_error_code_10020 = 10020;//邮箱已被绑定
    public static final int http_iremote_error_code_10021 = 10021;//手机号已被绑定
    public static final int http_iremote_error_code_10022 = 10022;//该手机号或邮箱没有权限操作Getway
    public static final int http_iremote_error_code_10024 = 10024;//操作失败
    public static final int http_iremote_error_code_10100 = 10100;//userkey不存在
    public static final int http_iremote_error_code_10101 = 10101;//userkey已绑定
    public static final int http_iremote_error_code_10102 = 10102;//gatwayDB不存在,db异常
    public static final int http_iremote_error_code_10103 = 10103;//设备未绑定
    public static final int http_iremote_error_code_10104 = 10104;//设备uuid 已设置过
    public static final int http_iremote_error_code_10200 = 10200;//添加,删除panel不在线
    public static final int http_iremote_error_code_10201 = 10201;//添加panel 已存在
    public static final int http_iremote_error_code_10210 = 10210;//添加,删除 share 邮箱中 未开启邀请功能
    public static final int http_iremote_error_code_10211 = 10211;//邀请用户不存在
    public static final int http_iremote_error_code_10220 = 10220;//重置密码发送邮件错误(邮箱有误)

    /**
     * The string value of each constant, not its name, is the event kind. For example,
     * KEY_ARM_STATUS holds "armstatuschange" and KEY_ZWARE_WARNING holds "warning".
     */
    public static final String KEY_INFOCHANGED = "infochanged";
    public static final String KEY_ARM_STATUS = "armstatuschange";
    public static final String KEY_DOORBELLRING = "doorbellring";
    public static final String KEY_IREMOTEOWNERCHANGED = "iremoteownerchanged";
    public static final String KEY_REMAININGNUMBER = "remainingnumber";
    public static final String KEY_SHAREINVITATION = "shareinvitation";
    public static final String KEY_DELETE_SHARE = "shareinvitationdeleted";//删除邀请者
    public static final String KEY_REJECT_SHARE = "shareinvitationrejected";
    public static final String KEY_ACCEPT_SHARE = "shareinvitationaccepted";
    public static final String KEY_BATTERY_WARNING = "battery";
    public static final String KEY_ZWARE_WARNING = "warning";
    public static final String KEY_DEVICE_TEMPERATURE = "temperature";//设备温度
    public static final String KEY_DEVICE_STATUS = "devicestatus";

    /**
     * Negative, so it cannot collide with any server code listed here, all of which lie between
     * 10001 and 10220. getErrorCodeMsg maps it to the operation-timeout text.
     */
    public static final int http_error_codemsg_timeout = -8800;


    /**
     * Maps a result code string to localized text. "10004" parses to 10004 and returns the
     * gateway-offline text. "abc" or " 10004" fail to parse, since parseInt does not trim, and
     * return the generic parameter message. "-8800" returns the timeout text.
     */
    public static String getErrorCodeMsg(String resultcode) {
        // Logs every call at error level, empty codes included, before any check runs.
        LogUtil.e("=========resultcode:" + resultcode);
        String errorCodeMsg = "";
        // Checked before any resource lookup, so an empty code returns "" instead of the generic
        // message. What counts as empty is decided by RemoteUtils.isEmpty.
        if (RemoteUtils.isEmpty(resultcode)) {
            return errorCodeMsg;
        }
        // Default for any non-empty code that matches no case below, unparseable ones included. It
        // is resolved through the application context on each call, so the text comes from the
        // app's current resources.
        errorCodeMsg = BaseApplication.getInstance().getApplicationContext().getString(R.string.v_parameter_isnull);

        // 0 is the value left when parsing fails. No case has the value 0, so a failed parse ends
        // at the default message.
        int intCode = 0;
        try {
            intCode = Integer.parseInt(resultcode);
        } catch (Exception e) {
            // The parse failure is logged with its stack trace and not rethrown, so bad input only
            // changes which message comes back.
            LogUtil.e(resultcode + "   >" + Log.getStackTraceString(e));
        }
        if (RemoteUtils.isEmpty(resultcode)) {
            return errorCodeMsg;
        }
        // The case labels compile because the constants are static final ints. A matched case
        // overwrites the preset default, which is why the switch needs no default branch.
        switch (intCode) {
            // The local timeout code is handled in the same switch as the server codes.
            case http_error_codemsg_timeout:
                errorCodeMsg = BaseApplication.getInstance().getApplicationContext().getString(R.string.t_opttimeout);
                break;
            // This case reads the camera-id-not-exist string rather than a numbered
            // v_http_iremote_error_code_msg entry.
            case http_iremote_error_code_10001:
                errorCodeMsg = BaseApplication.getInstance().getApplicationContext().getString(R.string.v_camera_idnotexist);
                break;
            case http_iremote_error_code_10002:
                errorCodeMsg = BaseApplication.getInstance().getApplicationContext().getString(R.string.v_http_iremote_error_code_msg_10002);
                break;
            case http_iremote_error_code_10003:
                errorCodeMsg = BaseApplication.getInstance().getApplicationContext().getString(R.string.v_http_iremote_error_code_msg_10003);
                break;
            case http_iremote_error_code_10004:
                // Like 10010, 10012, 10022 and 10024, this case reads a general-purpose string
                // instead of a numbered v_http_iremote_error_code_msg entry, so its text is not
                // specific to this code.
                errorCodeMsg = BaseApplication.getInstance().getApplicationContext().getString(R.string.v_gatewayoffline);//Getway不在线
                break;
            case http_iremote_error_code_10005:
                errorCodeMsg = BaseApplication.getInstance().getApplicationContext().getString(R.string.v_http_iremote_error_code_msg_10005);
                break;
            case http_iremote_error_code_10006:
                errorCodeMsg = BaseApplication.getInstance().getApplicationContext().getString(R.string.v_http_iremote_error_code_msg_10006);
                break;
            case http_iremote_error_code_10007:
                errorCodeMsg = BaseApplication.getInstance().getApplicationContext().getString(R.string.v_http_iremote_error_code_msg_10007);
                break;
            case http_iremote_error_code_10008:
                errorCodeMsg = BaseApplication.getInstance().getApplicationContext().getString(R.string.v_http_iremote_error_code_msg_10008);
                break;
            case http_iremote_error_code_10009:
                errorCodeMsg = BaseApplication.getInstance().getApplicationContext().getString(R.string.v_http_iremote_error_code_msg_10009);
                break;
            case http_iremote_error_code_10010:
                errorCodeMsg = BaseApplication.getInstance().getApplicationContext().getString(R.string.v_usernameorpwd_error);  //用户名密码不匹配
                break;
            case http_iremote_error_code_10011:
                errorCodeMsg = BaseApplication.getInstance().getApplicationContext().getString(R.string.v_http_iremote_error_code_msg_10011);
                break;
            case http_iremote_error_code_10012:
                errorCodeMsg = BaseApplication.getInstance().getApplicationContext().getString(R.string.v_session_timeout);
                break;
            case http_iremote_error_code_10013:
                errorCodeMsg = BaseApplication.getInstance().getApplicationContext().getString(R.string.v_http_iremote_error_code_msg_10013);
                break;
            case http_iremote_error_code_10014:
                errorCodeMsg = BaseApplication.getInstance().getApplicationContext().getString(R.string.v_http_iremote_error_code_msg_10014);
                break;
            case http_iremote_error_code_10015:
                errorCodeMsg = BaseApplication.getInstance().getApplicationContext().getString(R.string.v_http_iremote_error_code_msg_10015);
                break;
            case http_iremote_error_code_10016:
                errorCodeMsg = BaseApplication.getInstance().getApplicationContext().getString(R.string.v_http_iremote_error_code_msg_10016);
                break;
            case http_iremote_error_code_10017:
                errorCodeMsg = BaseApplication.getInstance().getApplicationContext().getString(R.string.v_http_iremote_error_code_msg_10017);
                break;
            case http_iremote_error_code_10018:
                errorCodeMsg = BaseApplication.getInstance().getApplicationContext().getString(R.string.v_http_iremote_error_code_msg_10018);
                break;
            case http_iremote_error_code_10019:
                errorCodeMsg = BaseApplication.getInstance().getApplicationContext().getString(R.string.v_http_iremote_error_code_msg_10019);
                break;
            case http_iremote_error_code_10020:
                errorCodeMsg = BaseApplication.getInstance().getApplicationContext().getString(R.string.v_http_iremote_error_code_msg_10020);
                break;
            case http_iremote_error_code_10021:
                errorCodeMsg = BaseApplication.getInstance().getApplicationContext().getString(R.string.v_http_iremote_error_code_msg_10021);
                break;
            case http_iremote_error_code_10022:
                errorCodeMsg = BaseApplication.getInstance().getApplicationContext().getString(R.string.t_notauth2addgatway); //该邮箱或手机号没有权限操作Getway
                break;
            case http_iremote_error_code_10024:
                errorCodeMsg = BaseApplication.getInstance().getApplicationContext().getString(R.string.t_opt_fail); //操作失败
                break;
            case http_iremote_error_code_10100:
                errorCodeMsg = BaseApplication.getInstance().getApplicationContext().getString(R.string.v_http_iremote_error_code_msg_10100);
                break;
            case http_iremote_error_code_10101:
                errorCodeMsg = BaseApplication.getInstance().getApplicationContext().getString(R.string.v_http_iremote_error_code_msg_10101);
                break;
            case http_iremote_error_code_10102:
                errorCodeMsg = BaseApplication.getInstance().getApplicationContext().getString(R.string.v_http_iremote_error_code_msg_10102);
                break;
            case http_iremote_error_code_10103:
                errorCodeMsg = BaseApplication.getInstance().getApplicationContext().getString(R.string.v_http_iremote_error_code_msg_10103);
                break;
            case http_iremote_error_code_10104:
                errorCodeMsg = BaseApplication.getInstance().getApplicationContext().getString(R.string.v_http_iremote_error_code_msg_10104);
                break;
            case http_iremote_error_code_10200:
                errorCodeMsg = BaseApplication.getInstance().getApplicationContext().getString(R.string.v_http_iremote_error_code_msg_10200);
                break;
            case http_iremote_error_code_10201:
                errorCodeMsg = BaseApplication.getInstance().getApplicationContext().getString(R.string.v_http_iremote_error_code_msg_10201);
                break;
            case http_iremote_error_code_10210:
                errorCodeMsg = BaseApplication.getInstance().getApplicationContext().getString(R.string.v_http_iremote_error_code_msg_10210);
                break;
            case http_iremote_error_code_10211:
                errorCodeMsg = BaseApplication.getInstance().getApplicationContext().getString(R.string.v_http_iremote_error_code_msg_10211);
                break;
            case http_iremote_error_code_10220:
                errorCodeMsg = BaseApplication.getInstance().getApplicationContext().getString(R.string.v_http_iremote_error_code_msg_10220); //重置密码发送邮件错误
                break;
        }
        // Still holds the generic parameter message here when no case matched.
        return errorCodeMsg;
    }
}
