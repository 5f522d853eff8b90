/*
 * Defines string tags as compile-time constants and provides isExistBusTag, which reports whether
 * a given string exactly equals one of their values. The method lists every declared constant as a
 * fall-through case label of one switch. Membership is therefore an exact, case-sensitive
 * comparison against the values, not the field names. Many tags have a counterpart whose value
 * ends in _confirm. Adding a tag takes two steps: declare the constant and add its case label, or
 * isExistBusTag returns false for it.
 */
package com.torretix.main.constant;

import com.torretix.main.util.RemoteUtils;

/**
 * Holds only static members, so callers use the constants and the check without creating an
 * instance.
 */
public final class BusTagConstats
{
    /**
     * Values do not follow one pattern: this value has no tag_ prefix while
     * tag_add_equment_confirm has one. Callers must pass the value itself, e.g. "apconfig",
     * because "tag_apconfig" matches nothing.
     */
    public final static String tag_apconfig = "apconfig";

    public final static String tag_scence_end = "scence_end";

    /**
     * For these Roomentity fields the value repeats the field name, tag_ prefix included, unlike
     * tag_apconfig and tag_scence_exec around them.
     */
    public final static String tag_RoomentityChangeEvent= "tag_RoomentityChangeEvent";
    public final static String tag_RoomentityChangeEvent_Confirm= "tag_RoomentityChangeEvent_Confirm";
    public final static String tag_RoomentityDeleteEvent = "tag_RoomentityDeleteEvent";
    public final static String tag_RoomentityDeleteEvent_Confirm = "tag_RoomentityDeleteEvent_Confirm";
    public final static String tag_scence_exec = "scence_exec";

    public final static String tag_login_in = "login_in";

    public final static String tag_smarkconfig = "smarkconfig";

    public final static String tag_synctiming = "synctiming";

    /**
     * Prefixless values such as this one and tag_delete_stb_timing sit among prefixed ones such as
     * tag_delete_alarm_equment. Each is recognised only by its exact string.
     */
    public final static String tag_add_equment = "add_equment";

    public final static String tag_delete_air_equment = "delete_air_equment";
    public final static String tag_delete_air_timing = "delete_air_timing";


    public final static String tag_edit_equment = "edit_equment";
    public final static String tag_edit_eqment_name = "edit_eqment_name";


    public final static String tag_delete_alarm_equment = "tag_delete_alarm_equment";

    public final static String tag_delete_stb_equment = "delete_stb_equment";

    public final static String tag_delete_stb_timing = "delete_stb_timing";

    public final static String tag_delete_tv_equment = "tag_delete_tv_equment";

    public final static String tag_delete_tv_timing = "tag_delete_tv_timing";

    public final static String tag_delete_zware_equment = "tag_delete_zware_equment";

    public final static String tag_delete_swtich2_equment = "tag_delete_swtich2_equment";

    public final static String tag_delete_swtich3_equment = "tag_delete_swtich3_equment";

    public final static String tag_edit_repeater = "tag_edit_repeater";

    public final static String tag_edit_repeater_timing = "tag_edit_repeater_timing";

    public final static String tag_addoredit_timing_equment = "tag_addoredit_timing_equment";

    public final static String tag_addoredit_timing = "tag_addoredit_timing";

    public final static String tag_delete_timing_requment_list = "tag_delete_timing_requment_list";

    public final static String tag_delete_timing_list = "tag_delete_timing_list";

    public final static String tag_update_timing_requment_list = "tag_update_timing_requment_list";

    public final static String tag_update_timing_list = "tag_update_timing_list";

    public final static String tag_addoredit_scence = "tag_addoredit_scence";

    public final static String tag_delete_scence = "tag_delete_scence";


    public final static String tag_delete_repeater = "tag_delete_repeater";
    public final static String tag_add_zwaretiming = "tag_add_zwaretiming";

    /**
     * The _confirm tags from here on pair by name with earlier tags. Each is a separate value that
     * needs its own case in isExistBusTag, since a listed base tag does not make its _confirm form
     * match.
     */
    public final static String tag_add_equment_confirm = "tag_add_equment_confirm";

    public final static String tag_delete_scence_confirm = "tag_delete_scence_confirm";

    public final static String tag_addoredit_scence_confirm = "tag_addoredit_scence_confirm";

    public final static String tag_addoredit_linkage = "tag_addoredit_linkage";
    public final static String tag_addoredit_linkage_confirm = "tag_addoredit_linkage_confirm";

    public final static String tag_addoredit_timing_equment_confirm = "tag_addoredit_timing_equment_confirm";

    public final static String tag_delete_air_equment_confirm = "tag_delete_air_equment_confirm";

    public final static String tag_delete_air_timing_confirm = "tag_delete_air_timing_confirm";


    public final static String tag_delete_alarm_equment_confirm = "tag_delete_alarm_equment_confirm";


    public final static String tag_delete_socket_equment = "tag_delete_socket_equment";

    public final static String tag_delete_socket_equment_confirm = "tag_delete_socket_equment_confirm";



    public final static String tag_delete_stb_equment_confirm = "tag_delete_stb_equment_confirm";

    public final static String tag_delete_stb_timing_confirm = "tag_delete_stb_timing_confirm";

    public final static String tag_delete_swtich1_equment = "tag_delete_swtich1_equment";

    public final static String tag_delete_swtich1_equment_confirm = "tag_delete_swtich1_equment_confirm";

    public final static String tag_delete_swtich2_equment_confirm = "tag_delete_swtich2_equment_confirm";

    public final static String tag_delete_swtich3_equment_confirm = "tag_delete_swtich3_equment_confirm";

    public final static String tag_delete_tv_equment_confirm = "tag_delete_tv_equment_confirm";

    public final static String tag_delete_tv_timing_confirm = "tag_delete_tv_timing_confirm";

    public final static String tag_delete_zware_equment_confirm = "tag_delete_zware_equment_confirm";

    public final static String tag_edit_equment_confirm = "tag_edit_equment_confirm";

    public final static String tag_edit_eqment_name_confirm = "tag_edit_eqment_name_confirm";

    public final static String tag_edit_repeater_confirm = "tag_edit_repeater_confirm";

    public final static String tag_delete_timing_requment_list_confirm = "tag_delete_timing_requment_list_confirm";

    public final static String tag_update_timing_requment_list_confirm = "tag_update_timing_requment_list_confirm";

    public final static String tag_update_timing_list_confirm = "tag_update_timing_list_confirm";


    /**
     * Among the three WPS configuration tags, open and close carry the tag_ prefix in their values
     * but the status query does not. "tag_querywpsconfigstatus" is rejected by isExistBusTag while
     * "querywpsconfigstatus" is accepted.
     */
    public final static String tag_openwpsconfig = "tag_openwpsconfig";
    public final static String tag_querywpsconfigstatus = "querywpsconfigstatus";
    public final static String  tag_closewpsconfig = "tag_closewpsconfig";
    /**
     * Returns true only when busTag equals one constant's value exactly; any other string,
     * including one that differs only in letter case, yields false. Example: "login_in" matches
     * tag_login_in and returns true, while "Login_in" passes every case and returns false.
     */
    public static boolean isExistBusTag(String busTag)
    {
        // A switch on a null String throws NullPointerException, so input that RemoteUtils.isEmpty
        // flags returns false before the switch is reached.
        if (RemoteUtils.isEmpty(busTag))
            return false;
        boolean isOk = false;
        // A String switch compares case values with equals. Every case value must be distinct,
        // because a duplicate label fails to compile. That keeps all listed constants holding
        // different strings.
        switch (busTag)
        {
            case BusTagConstats.tag_apconfig:
            case BusTagConstats.tag_scence_end:
            case BusTagConstats.tag_RoomentityChangeEvent:
            case BusTagConstats.tag_RoomentityChangeEvent_Confirm:
            case BusTagConstats.tag_scence_exec:
            case BusTagConstats.tag_login_in:
            case BusTagConstats.tag_smarkconfig:
            case BusTagConstats.tag_synctiming:
            case BusTagConstats.tag_add_equment:
            case BusTagConstats.tag_delete_air_equment:
            case BusTagConstats.tag_delete_air_timing:
            case BusTagConstats.tag_edit_equment:
            case BusTagConstats.tag_edit_eqment_name:
            case BusTagConstats.tag_delete_alarm_equment:
            case BusTagConstats.tag_delete_stb_equment:
            case BusTagConstats.tag_delete_stb_timing:
            case BusTagConstats.tag_delete_tv_equment:
            case BusTagConstats.tag_delete_tv_timing:
            case BusTagConstats.tag_delete_zware_equment:
            case BusTagConstats.tag_delete_swtich2_equment:
            case BusTagConstats.tag_delete_swtich3_equment:
            case BusTagConstats.tag_edit_repeater:
            case BusTagConstats.tag_edit_repeater_timing:
            case BusTagConstats.tag_addoredit_timing_equment:
            case BusTagConstats.tag_addoredit_timing:
            case BusTagConstats.tag_delete_timing_requment_list:
            case BusTagConstats.tag_delete_timing_list:
            case BusTagConstats.tag_update_timing_requment_list:
            case BusTagConstats.tag_update_timing_list:
            case BusTagConstats.tag_addoredit_scence:
            case BusTagConstats.tag_delete_scence:
            case BusTagConstats.tag_delete_repeater:
            case BusTagConstats.tag_add_zwaretiming:
            case BusTagConstats.tag_add_equment_confirm:
            case BusTagConstats.tag_delete_scence_confirm:
            case BusTagConstats.tag_addoredit_scence_confirm:
            case BusTagConstats.tag_addoredit_linkage:
            case BusTagConstats.tag_addoredit_linkage_confirm:
            case BusTagConstats.tag_addoredit_timing_equment_confirm:
            case BusTagConstats.tag_delete_air_equment_confirm:
            case BusTagConstats.tag_delete_air_timing_confirm:
            case BusTagConstats.tag_delete_alarm_equment_confirm:
            case BusTagConstats.tag_delete_socket_equment:
            case BusTagConstats.tag_delete_socket_equment_confirm:
            case BusTagConstats.tag_delete_stb_equment_confirm:
            case BusTagConstats.tag_delete_stb_timing_confirm:
            case BusTagConstats.tag_delete_swtich1_equment:
            case BusTagConstats.tag_delete_swtich1_equment_confirm:
            case BusTagConstats.tag_delete_swtich2_equment_confirm:
            case BusTagConstats.tag_delete_swtich3_equment_confirm:
            case BusTagConstats.tag_delete_tv_equment_confirm:
            case BusTagConstats.tag_delete_tv_timing_confirm:
            case BusTagConstats.tag_delete_zware_equment_confirm:
            case BusTagConstats.tag_edit_equment_confirm:
            case BusTagConstats.tag_edit_eqment_name_confirm:
            case BusTagConstats.tag_edit_repeater_confirm:
            case BusTagConstats.tag_delete_timing_requment_list_confirm:
            case BusTagConstats.tag_update_timing_requment_list_confirm:
            case BusTagConstats.tag_update_timing_list_confirm:
            case BusTagConstats.tag_openwpsconfig:
            case BusTagConstats.tag_querywpsconfigstatus:
            case BusTagConstats.tag_closewpsconfig:
            // Constants declared further down the class still work as case labels because they are
            // compile-time constant Strings, so declaration order does not matter here.
            case BusTagConstats.tag_ReloginAsicEvent:
            case BusTagConstats.tag_UpdateTokenEvent:
            case BusTagConstats.tag_ReceivCountryCodeEvent:
            case BusTagConstats.tag_delete_macarm_equment:
            case BusTagConstats.tag_delete_macmarm_equment_confirm:
            case BusTagConstats.tag_delete_camera_equment:
            case BusTagConstats.tag_delete_camera_equment_confirm:
            case BusTagConstats.tag_WpsConfigTimeOutEvent:
            case BusTagConstats.tag_RoomentityDeleteEvent:
            case BusTagConstats.tag_RoomentityDeleteEvent_Confirm:
            case BusTagConstats.tag_delete_wincurtain_equment:
            case BusTagConstats.tag_delete_wincurtain_equment_confirm:
                // All cases fall through to this one body. A string that matches no case leaves
                // isOk false and goes straight to the return.
                isOk = true;
                break;
        }
        // The result is kept in a flag rather than returned inside the switch, giving one exit
        // after the empty-input check.
        return isOk;
    }






    public final static String tag_delete_macarm_equment = "tag_delete_macarm_equment";


    /**
     * Field name and value are spelled differently here: the value is
     * "tag_delete_macarm_equment_confirm", and isExistBusTag matches only that value.
     */
    public final static String  tag_delete_macmarm_equment_confirm= "tag_delete_macarm_equment_confirm";

    public final static String tag_delete_camera_equment = "tag_delete_camera_equment";



    public final static String  tag_delete_camera_equment_confirm= "tag_delete_camera_equment_confirm";

    public final static String  tag_delete_wincurtain_equment = "tag_delete_wincurtain_equment";

    public final static String  tag_delete_wincurtain_equment_confirm = "tag_delete_wincurtain_equment_confirm";

    /**
     * These event tags are declared after the method but are already listed in its switch.
     */
    public final static String tag_ReloginAsicEvent = "tag_ReloginAsicEvent";
    public final static String tag_UpdateTokenEvent = "tag_UpdateTokenEvent";
    public final static String tag_ReceivCountryCodeEvent = "tag_ReceivCountryCodeEvent";



    /**
     * Like every constant in this class, it must stay listed in isExistBusTag, or the method
     * returns false for it.
     */
    public final static String tag_WpsConfigTimeOutEvent = "tag_WpsConfigTimeOutEvent";

}
