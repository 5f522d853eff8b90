/*
 * Persistent record of one item of a scene, stored through ORMLite as one table row keyed by
 * mainKeyId. It holds device identifiers, command and byte strings, a sleep time, the owning
 * account and a weekday/start/end time window. Fields are plain get/set pairs. A few getters
 * substitute a default for a missing value, so callers receive a usable string while the column
 * keeps what was stored. toString gives a log-friendly dump.
 */
package com.torretix.main.domain;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.torretix.main.util.RemoteUtils;

import java.io.Serializable;

/**
 * With no table name given, ORMLite derives the table name from the class and each column name
 * from its annotated field, so renaming a field here changes the column it maps to.
 */
@DatabaseTable
public class SceneItemEntity implements Serializable {

    /**
     * Kept fixed so serialized instances stay readable after recompiling; changing it makes
     * previously serialized items fail to deserialize.
     */
    private static final long serialVersionUID = -1185208425067689870L;
    /**
     * Primary key column: ORMLite lookups and updates by id go through it, so two items given the
     * same mainKeyId end up as one row.
     */
    @DatabaseField(id = true)
    private String mainKeyId;
    @DatabaseField
    private String sceneItemId;
    @DatabaseField
    private String electricaluuId;
    @DatabaseField
    private String elecOpeator;
    @DatabaseField
    private String elecBusiness;
    @DatabaseField
    private String zwavecommand;
    @DatabaseField
    private String elecSendByte;
    @DatabaseField
    private String sceneId;
    @DatabaseField
    private String sleepTime;
    @DatabaseField
    private String userAccount;
    /**
     * Linkage time window: weekday mask and start/end time.
     */
    @DatabaseField
    private int weekday;
    @DatabaseField
    private String starttime;
    @DatabaseField
    private String endtime;




    public String getSceneItemId() {
        return sceneItemId;
    }

    public void setSceneItemId(String sceneItemId) {
        this.sceneItemId = sceneItemId;
    }

    public String getElectricaluuId() {
        // A null id is returned as an empty string so callers can compare or concatenate without a
        // null check; the field itself still holds null.
        return electricaluuId == null?"":electricaluuId;
    }

    public void setElectricaluuId(String electricaluuId) {
        this.electricaluuId = electricaluuId;
    }

    public String getElecOpeator() {
        return elecOpeator;
    }

    public void setElecOpeator(String elecOpeator) {
        this.elecOpeator = elecOpeator;
    }

    public String getElecBusiness() {
        return elecBusiness;
    }

    public void setElecBusiness(String elecBusiness) {
        this.elecBusiness = elecBusiness;
    }

    public String getElecSendByte() {
        return elecSendByte;
    }

    public void setElecSendByte(String elecSendByte) {
        this.elecSendByte = elecSendByte;
    }

    public String getSceneId() {
        return sceneId;
    }

    public void setSceneId(String sceneId) {
        this.sceneId = sceneId;
    }

    public String getSleepTime() {
        // RemoteUtils.isEmpty decides the fallback: when it reports the stored value empty, "2" is
        // returned instead, so a missing sleep time reads as "2" while the column keeps the
        // original value.
        return RemoteUtils.isEmpty(sleepTime)?"2":sleepTime;
    }

    public void setSleepTime(String sleepTime) {
        this.sleepTime = sleepTime;
    }

    public String getUserAccount() {
        return userAccount;
    }

    public void setUserAccount(String userAccount) {
        this.userAccount = userAccount;
    }

    public String getMainKeyId() {
        return mainKeyId;
    }

    public void setMainKeyId(String mainKeyId) {
        this.mainKeyId = mainKeyId;
    }

    public String getZwavecommand() {
        // Same null-to-empty rule as getElectricaluuId; the other string getters return null as
        // stored.
        return zwavecommand==null?"":zwavecommand;
    }

    public void setZwavecommand(String zwavecommand) {
        this.zwavecommand = zwavecommand;
    }

    public int getWeekday() {
        return weekday;
    }

    public void setWeekday(int weekday) {
        this.weekday = weekday;
    }

    public String getStarttime() {
        return starttime;
    }

    public void setStarttime(String starttime) {
        this.starttime = starttime;
    }

    public String getEndtime() {
        return endtime;
    }

    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }

    @Override
    public String toString() {
        // weekday, starttime and endtime are not included, so log lines built from this text do
        // not show the time window.
        return "SceneItemEntity [mainKeyId=" + mainKeyId + ", sceneItemId=" + sceneItemId + ", electricaluuId="
                + electricaluuId + ", elecOpeator=" + elecOpeator + ", elecBusiness=" + elecBusiness + ", zwavecommand="
                + zwavecommand + ", elecSendByte=" + elecSendByte + ", sceneId=" + sceneId + ", sleepTime=" + sleepTime
                + ", userAccount=" + userAccount + "]";
    }


}
