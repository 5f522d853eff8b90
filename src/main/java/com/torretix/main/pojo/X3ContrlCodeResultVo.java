/*
 * Groups a result code with two lists: X3CodeLiberyItemVo entries that hold integer lists, and
 * X3RemoteControlItemVo entries that hold ctrlcode strings. Both item types carry a codeid field.
 */
package com.torretix.main.pojo;

import java.util.ArrayList;
import java.util.List;

public class X3ContrlCodeResultVo extends X2BaseVo {

    private int resultCode;
    private List<X3CodeLiberyItemVo> codeliberys;
    private List<X3RemoteControlItemVo> remotecontrol;

    public int getResultCode() {
        return resultCode;
    }

    public List<X3CodeLiberyItemVo> getCodeliberys() {
        // When the field is null, both list getters return a new empty list that is not stored.
        // Set the list before adding items to it, or the additions are lost.
        return codeliberys==null?new ArrayList<X3CodeLiberyItemVo>():codeliberys;
    }

    public List<X3RemoteControlItemVo> getRemotecontrol() {
        return remotecontrol==null?new ArrayList<X3RemoteControlItemVo>():remotecontrol;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public void setCodeliberys(List<X3CodeLiberyItemVo> codeliberys) {
        this.codeliberys = codeliberys;
    }

    public void setRemotecontrol(List<X3RemoteControlItemVo> remotecontrol) {
        this.remotecontrol = remotecontrol;
    }

    @Override
    public String toString() {
        return "X3ContrlCodeResultVo{" +
                "resultCode=" + resultCode +
                ", codeliberys=" + codeliberys +
                ", remotecontrol=" + remotecontrol +
                '}';
    }
}
