/*
 * Read-only view of one notification setting: nothing assigns the fields, so they keep defaults
 * unless Gson fills them, and the start and end times stay as the reply's text, unparsed.
 */
package com.torretix.main.pojo;

/**
 * One notification setting (X2NotifySetResultVo.notificationsetting).
 */
public class X2NotifiySetItemVo {

    private int notificationtype;
    private int athome;
    private String starttime;
    private String endtime;

    public int getNotificationtype() {
        return notificationtype;
    }

    public int getAthome() {
        return athome;
    }

    public String getStarttime() {
        return starttime;
    }

    public String getEndtime() {
        return endtime;
    }
}
