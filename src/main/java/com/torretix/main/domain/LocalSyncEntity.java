/*
 * Stores one sync-state row per mainKeyId with a user account, a creation time, an int syncFlag, a
 * nickname and two timestamps kept as strings. Only the isEmpty flag lives outside the table; it
 * is set through the public constructor or setEmpty.
 */
package com.torretix.main.domain;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;

@DatabaseTable
public class LocalSyncEntity  implements Serializable{

    private static final long serialVersionUID = -9196007193944093249L;
    @DatabaseField(id=true)
    private String mainKeyId;
    @DatabaseField
    private String userAccount;
    /**
     * ORMLite maps this column from java.util.Date. lastsyntime and lastupdatetime, by contrast,
     * are plain strings whose format this class does not check.
     */
    @DatabaseField
    private Date createTime;
    /**
     * 同步状态
     */
    @DatabaseField
    private int syncFlag;
    @DatabaseField
    private String lastsyntime;
    @DatabaseField
    private String lastupdatetime;
    /**
     * 昵称
     */
    @DatabaseField
    private String nickName;
    private boolean isEmpty;
    /**
     * Private, so other code must state isEmpty when creating an instance. ORMLite can still reach
     * this constructor by reflection to build rows, and those rows leave isEmpty false.
     */
    private LocalSyncEntity(){}
    public LocalSyncEntity(boolean isEmpty){
        this.isEmpty=isEmpty;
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
    public Date getCreateTime() {
        return createTime;
    }
    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }
    public int getSyncFlag() {
        return syncFlag;
    }
    public void setSyncFlag(int syncFlag) {
        this.syncFlag = syncFlag;
    }
    /**
     * Null becomes an empty string here and in getLastupdatetime and getNickName. getUserAccount
     * and getMainKeyId return null as stored.
     */
    public String getLastsyntime() {
        return lastsyntime==null?"":lastsyntime;
    }
    public void setLastsyntime(String lastsyntime) {
        this.lastsyntime = lastsyntime;
    }
    public String getLastupdatetime() {
        return lastupdatetime==null?"":lastupdatetime;
    }
    public void setLastupdatetime(String lastupdatetime) {
        this.lastupdatetime = lastupdatetime;
    }
    public boolean isEmpty() {
        return isEmpty;
    }
    public void setEmpty(boolean isEmpty) {
        this.isEmpty = isEmpty;
    }
    public String getNickName() {
        return nickName==null?"":nickName;
    }
    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    @Override
    public String toString() {
        return "LocalSyncEntity [mainKeyId=" + mainKeyId + ", userAccount="
                + userAccount + ", createTime=" + createTime + ", syncFlag="
                + syncFlag + ", lastsyntime=" + lastsyntime
                + ", lastupdatetime=" + lastupdatetime + ", nickName="
                + nickName + ", isEmpty=" + isEmpty + "]";
    }
}
