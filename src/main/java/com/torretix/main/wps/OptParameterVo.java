/*
 * Holds the command details decoded from a reply's JSON through Gson. Each field is bound to a
 * fixed JSON key by its annotation, so Java names can change freely but the keys must stay exactly
 * as written.
 */
package com.torretix.main.wps;

import com.google.gson.annotations.SerializedName;

public class OptParameterVo {

    @SerializedName("CmdType")
    private String cmdType;
    @SerializedName("SequenceId")
    private String sequenceId;
    @SerializedName("Timeout")
    private String timeout;
    @SerializedName("Status")
    private String status;
    /**
     * This key is the only one in lower camel case, and Gson matches it as written.
     */
    @SerializedName("devInfo")
    private String devInfo;

    public String getCmdType() {
        return cmdType;
    }

    public String getSequenceId() {
        return sequenceId;
    }

    public String getTimeout() {
        return timeout;
    }

    public String getStatus() {
        // Gives "" instead of null when the Status key was absent or null.
        return status == null ? "" : status;
    }

    public String getDevInfo() {
        return devInfo;
    }

    public void setCmdType(String cmdType) {
        this.cmdType = cmdType;
    }

    public void setSequenceId(String sequenceId) {
        this.sequenceId = sequenceId;
    }

    public void setTimeout(String timeout) {
        this.timeout = timeout;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setDevInfo(String devInfo) {
        this.devInfo = devInfo;
    }

    @Override
    public String toString() {
        // Prints the raw field, so a missing status shows as null here even though getStatus
        // returns "".
        return "OptParameterVo{" +
                "cmdType='" + cmdType + '\'' +
                ", sequenceId='" + sequenceId + '\'' +
                ", timeout='" + timeout + '\'' +
                ", status='" + status + '\'' +
                ", devInfo='" + devInfo + '\'' +
                '}';
    }
}
