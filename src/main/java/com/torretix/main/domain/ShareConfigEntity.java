/*
 * Persistent record of one share entry, stored as an ORMLite table row keyed by mainKeyId. Each
 * row holds a share id, account, phone number, nickname, country code and integer direction,
 * status and type codes. Besides the columns, each instance carries an isEmpty flag that lives
 * only in memory. The flag is set through a constructor or setter, so a caller can tag an instance
 * without touching its stored data.
 */
package com.torretix.main.domain;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable
public class ShareConfigEntity implements Serializable {

    /**
     * Fixed so serialized share entries remain readable after recompiling.
     */
    private static final long serialVersionUID = 2326344913256690956L;
    @DatabaseField(id = true)
    private String mainKeyId;
    @DatabaseField
    private int shareid;
    @DatabaseField
    private String userAccount;
    @DatabaseField
    private String phonenumber;
    @DatabaseField
    private String nickName;//昵称
    @DatabaseField
    private int direction;
    @DatabaseField
    private int status;
    @DatabaseField
    private String countrycode;//国家代码信息
    @DatabaseField
    private int type;

    private boolean isEmpty;

    /**
     * No-arg constructor, the form ORMLite needs to build instances when reading rows; it leaves
     * isEmpty false.
     */
    public ShareConfigEntity(){}

    /**
     * Sets only the in-memory flag; every column keeps its default, null for strings and 0 for
     * ints.
     */
    public ShareConfigEntity(boolean isEmpty){
        this.isEmpty=isEmpty;
    }

    public String getMainKeyId() {
        return mainKeyId;
    }

    public void setMainKeyId(String mainKeyId) {
        this.mainKeyId = mainKeyId;
    }

    public String getPhonenumber() {
        return phonenumber;
    }

    public void setPhonenumber(String phonenumber) {
        this.phonenumber = phonenumber;
    }

    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getUserAccount() {
        // A null account is returned as an empty string; phonenumber and countrycode have no such
        // rule and may come back null.
        return userAccount==null?"":userAccount;
    }

    public void setUserAccount(String userAccount) {
        this.userAccount = userAccount;
    }


    public int getShareid() {
        return shareid;
    }

    public void setShareid(int shareid) {
        this.shareid = shareid;
    }

    public boolean isEmpty() {
        return isEmpty;
    }

    public void setEmpty(boolean isEmpty) {
        this.isEmpty = isEmpty;
    }

    public String getNickName() {
        // Same null-to-empty rule as getUserAccount.
        return nickName==null?"":nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getCountrycode() {
        return countrycode;
    }

    public void setCountrycode(String countrycode) {
        this.countrycode = countrycode;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // Prints the raw fields rather than the getters, so null account or nickname shows as null
        // here; isEmpty is included although it is not a column.
        return "ShareConfigEntity{" +
                "mainKeyId='" + mainKeyId + '\'' +
                ", shareid=" + shareid +
                ", userAccount='" + userAccount + '\'' +
                ", phonenumber='" + phonenumber + '\'' +
                ", nickName='" + nickName + '\'' +
                ", direction=" + direction +
                ", status=" + status +
                ", countrycode='" + countrycode + '\'' +
                ", type=" + type +
                ", isEmpty=" + isEmpty +
                '}';
    }
}
