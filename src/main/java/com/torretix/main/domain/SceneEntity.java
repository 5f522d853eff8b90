/*
 * Stores one scene row keyed by mainKeyId, with its sceneId, name, an int icon resource id and the
 * bound user and owner accounts. tempFlag has no @DatabaseField, so it exists only in memory and
 * in Java serialization. All getters return fields unchanged, so unset strings come back as null,
 * unlike the converting getters in the other domain classes.
 */
package com.torretix.main.domain;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable
public class SceneEntity  implements Serializable{

    private static final long serialVersionUID = -8024161297068842566L;

    /** 主键*/
    @DatabaseField(id=true)
    private String mainKeyId;

    /** 场景Id*/
    @DatabaseField
    private String sceneId;

    /** 场景名称*/
    @DatabaseField
    private String sceneName;

    /** 场景图标*/
    @DatabaseField
    private int sceneResId;

    /** 临时标记，不入库*/
    private String tempFlag;


    /** 绑定用户*/
    @DatabaseField
    private String userAccount;

    /**
     * 绑定拥有人
     */
    @DatabaseField
    private String ownerAccount;

    /**
     * sceneId is a column separate from mainKeyId, and only mainKeyId is the table id.
     */
    public String getSceneId() {
        return sceneId;
    }

    public void setSceneId(String sceneId) {
        this.sceneId = sceneId;
    }

    public String getSceneName() {
        return sceneName;
    }

    public void setSceneName(String sceneName) {
        this.sceneName = sceneName;
    }

    /**
     * Primitive int, so a scene never given an icon holds 0.
     */
    public int getSceneResId() {
        return sceneResId;
    }

    public void setSceneResId(int sceneResId) {
        this.sceneResId = sceneResId;
    }

    public String getTempFlag() {
        return tempFlag;
    }

    public void setTempFlag(String tempFlag) {
        this.tempFlag = tempFlag;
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

    public String getOwnerAccount() {
        return ownerAccount;
    }

    public void setOwnerAccount(String ownerAccount) {
        this.ownerAccount = ownerAccount;
    }

    /**
     * Includes tempFlag even though it is not stored.
     */
    @Override
    public String toString() {
        return "SceneEntity [mainKeyId=" + mainKeyId + ", sceneId=" + sceneId
                + ", sceneName=" + sceneName + ", sceneResId=" + sceneResId
                + ", tempFlag=" + tempFlag + ", userAccount=" + userAccount
                + ", ownerAccount=" + ownerAccount + "]";
    }
}
