/*
 * Persists one notification-setting row per mainKeyId for a user account: an int notification
 * type, an int at-home setting and start and end times held as strings. The isEmpty flag is not a
 * column and exists only on the in-memory object.
 */
package com.torretix.main.domain;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable
public class NotificationSetEntity implements Serializable {

    private static final long serialVersionUID = -3841438479332068272L;
    @DatabaseField(id = true)
    private String mainKeyId;
    @DatabaseField
    private String userAccount;
    /**
     * 消息通知类型
     */
    @DatabaseField
    private int notificationtype;
    /**
     * 在家设置
     */
    @DatabaseField
    private int athome;
    /**
     * Stored as free text, with no format or ordering check between starttime and endtime. Both
     * getters return an empty string for null.
     */
    @DatabaseField
    private String starttime;
    @DatabaseField
    private String endtime;
    private boolean isEmpty;

    /**
     * Needed by ORMLite to build objects from rows; such objects report isEmpty as false.
     */
    public NotificationSetEntity() {

    }

    public NotificationSetEntity(boolean isEmpty) {
        this.isEmpty = isEmpty;
    }

    public String getMainKeyId() {
        return mainKeyId;
    }

    public void setMainKeyId(String mainKeyId) {
        this.mainKeyId = mainKeyId;
    }

    public String getUserAccount() {
        return userAccount;
    }

    public void setUserAccount(String userAccount) {
        this.userAccount = userAccount;
    }

    /**
     * Primitive int, so an object never given a type holds 0, as athome does.
     */
    public int getNotificationtype() {
        return notificationtype;
    }

    public void setNotificationtype(int notificationtype) {
        this.notificationtype = notificationtype;
    }

    public int getAthome() {
        return athome;
    }

    public void setAthome(int athome) {
        this.athome = athome;
    }

    public String getStarttime() {
        return starttime == null ? "" : starttime;
    }

    public void setStarttime(String starttime) {
        this.starttime = starttime;
    }

    public String getEndtime() {
        return endtime == null ? "" : endtime;
    }

    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }

    public boolean isEmpty() {
        return isEmpty;
    }

    public void setEmpty(boolean isEmpty) {
        this.isEmpty = isEmpty;
    }

    /**
     * Prints the raw fields, so unset times show as null here.
     */
    @Override
    public String toString() {
        return "NotificationSetEntity [mainKeyId=" + mainKeyId
                + ", userAccount=" + userAccount + ", notificationtype="
                + notificationtype + ", athome=" + athome + ", starttime="
                + starttime + ", endtime=" + endtime + ", isEmpty=" + isEmpty
                + "]";
    }

}
