/*
 * ORMLite-mapped record of one received notification, keyed by mainKeyId, with the login account
 * and push device type as ordinary columns.
 */
package com.torretix.main.domain;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * ORMLite table of received notification messages (see NotifyMsgEntityDaoImpl).
 */
@DatabaseTable
public class NotifyMsgEntity implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * id = true makes mainKeyId the primary key, so each stored message needs its own
     * caller-supplied value.
     */
    @DatabaseField(id = true)
    private String mainKeyId;
    /**
     * 登录账号
     */
    @DatabaseField
    private String userAccount;
    /**
     * 推送通知设备类型
     */
    @DatabaseField
    private String devicetype;

    public String getMainKeyId() {
        return mainKeyId;
    }
}
