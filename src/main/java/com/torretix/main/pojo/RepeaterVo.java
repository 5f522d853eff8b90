/*
 * Wraps a Repeater with per-repeater bookkeeping: its position in a search result, a delete flag,
 * retry counters for fetching system info, fetching system config and setting the owner, the
 * fetched system-info TLV, and whether setting the owner succeeded. Counters start at 0 and flags
 * at false. The class only stores these values, so callers do the incrementing and any limit
 * checks. Because it implements Serializable, serializing works only when the Repeater and
 * SystemInfoTLV it holds are serializable too.
 */
package com.torretix.main.pojo;

import com.torretix.main.domain.Repeater;
import com.torretix.main.tlv.SystemInfoTLV;

import java.io.Serializable;

public class RepeaterVo implements Serializable {
    /**
     * A fixed value keeps serialized forms readable after recompiling, as long as the fields stay
     * compatible.
     */
    private static final long serialVersionUID = -1334035711065557909L;
    private Repeater repeater;
    //查询出来的结果位置
    private int searchIndex;

    private boolean deleteFlag = false;

    private int tryGetSysInfoCount = 0;
    private int tryGetSysConfigCount = 0;

    private SystemInfoTLV systemInfoTLV = null;

    //设置拥有者的状态
    private boolean setOwnerSuccess = false;
    /**
     * Number of owner-setting attempts so far, paired with setOwnerSuccess.
     */
    private int trySetOwnerCount = 0;

    public Repeater getRepeater() {
        return repeater;
    }

    public void setRepeater(Repeater repeater) {
        this.repeater = repeater;
    }

    public boolean isDeleteFlag() {
        return deleteFlag;
    }

    public void setDeleteFlag(boolean deleteFlag) {
        this.deleteFlag = deleteFlag;
    }

    public int getSearchIndex() {
        return searchIndex;
    }

    public void setSearchIndex(int searchIndex) {
        this.searchIndex = searchIndex;
    }

    public int getTryGetSysInfoCount() {
        return tryGetSysInfoCount;
    }

    public void setTryGetSysInfoCount(int tryGetSysInfoCount) {
        this.tryGetSysInfoCount = tryGetSysInfoCount;
    }

    public int getTryGetSysConfigCount() {
        return tryGetSysConfigCount;
    }

    public void setTryGetSysConfigCount(int tryGetSysConfigCount) {
        this.tryGetSysConfigCount = tryGetSysConfigCount;
    }

    public SystemInfoTLV getSystemInfoTLV() {
        return systemInfoTLV;
    }

    public void setSystemInfoTLV(SystemInfoTLV systemInfoTLV) {
        this.systemInfoTLV = systemInfoTLV;
    }

    public boolean isSetOwnerSuccess() {
        return setOwnerSuccess;
    }

    public void setSetOwnerSuccess(boolean setOwnerSuccess) {
        this.setOwnerSuccess = setOwnerSuccess;
    }

    public int getTrySetOwnerCount() {
        return trySetOwnerCount;
    }

    public void setTrySetOwnerCount(int trySetOwnerCount) {
        this.trySetOwnerCount = trySetOwnerCount;
    }

    /**
     * Shows only the repeater uuid of systemInfoTLV, or "null" when it is unset, instead of the
     * whole TLV.
     */
    @Override
    public String toString() {
        return "RepeaterVo [repeater=" + repeater + ", searchIndex=" + searchIndex + ", deleteFlag=" + deleteFlag
                + ", tryGetSysInfoCount=" + tryGetSysInfoCount + ", tryGetSysConfigCount=" + tryGetSysConfigCount
                + ", systemInfoTLV=" + (systemInfoTLV == null ? "null" : systemInfoTLV.getRepeaterUUID())
                + ", setOwnerSuccess=" + setOwnerSuccess + " trySetOwnerCount=" + trySetOwnerCount + "]";
    }

}
