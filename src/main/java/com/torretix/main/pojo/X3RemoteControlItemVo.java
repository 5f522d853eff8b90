/*
 * Holds a code id and a control code string. It is the element type of the remotecontrol list in
 * X3ContrlCodeResultVo.
 */
package com.torretix.main.pojo;

public class X3RemoteControlItemVo extends X2BaseVo {
    private String codeid;
    private String ctrlcode;

    public String getCodeid() {
        // Both getters turn null into "", so callers can compare or concatenate the values without
        // null checks.
        return codeid==null?"":codeid;
    }

    public String getCtrlcode() {
        return ctrlcode==null?"":ctrlcode;
    }

    public void setCodeid(String codeid) {
        this.codeid = codeid;
    }

    public void setCtrlcode(String ctrlcode) {
        this.ctrlcode = ctrlcode;
    }

    @Override
    public String toString() {
        return "X3RemoteControlItemVo{" +
                "codeid='" + codeid + '\'' +
                ", ctrlcode='" + ctrlcode + '\'' +
                '}';
    }
}
