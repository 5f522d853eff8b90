/*
 * Holds one string flag; getEdit returns it passed through RemoteUtils.getConvertNull2Emtpy, while
 * toString prints the raw stored value.
 */
package com.torretix.main.pojo;

import com.torretix.main.util.RemoteUtils;

public class X2EditUserNameFlagVo {

    private String edit;

    public String getEdit() {
        return RemoteUtils.getConvertNull2Emtpy(edit);
    }

    public void setEdit(String edit) {
        this.edit = edit;
    }

    @Override
    public String toString() {
        return "X2EditUserNameFlagVo{" +
                "edit='" + edit + '\'' +
                '}';
    }
}
