/*
 * Holds fields pulled out of a result: tag1, cmd, subCmd, tag61, tag31, a response code and a
 * response message. tag1 starts at -1, the other numbers at 0.
 */
package com.torretix.main.pojo;

/**
 * 存放提取出来的result字段信息
 *
 */
public class ResultCheckVo {

    public int getTag1() {
        return tag1;
    }

    public void setTag1(int tag1) {
        this.tag1 = tag1;
    }

    /**
     * Defaults to -1, so an object whose setTag1 was never called returns -1 from getTag1.
     */
    private int tag1 = -1;
    private int cmd;
    private int subCmd;
    private String tag61;
    private short tag31;
    private int responseCode;
    private String responseMessage;

    public int getCmd() {
        return cmd;
    }

    public void setCmd(int cmd) {
        this.cmd = cmd;
    }

    public int getSubCmd() {
        return subCmd;
    }

    public void setSubCmd(int subCmd) {
        this.subCmd = subCmd;
    }

    /**
     * Returns "" when tag61 is null, while getResponseMessage returns null as stored; toString
     * prints the raw tag61.
     */
    public String getTag61() {
        return tag61 == null ? "" : tag61;
    }

    public void setTag61(String tag61) {
        this.tag61 = tag61;
    }

    public short getTag31() {
        return tag31;
    }

    public void setTag31(short tag31) {
        this.tag31 = tag31;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public String getResponseMessage() {
        return responseMessage;
    }

    public void setResponseMessage(String responseMessage) {
        this.responseMessage = responseMessage;
    }

    @Override
    public String toString() {
        return "ResultCheckVo [tag1=" + tag1 + ", cmd=" + cmd + ", subCmd=" + subCmd + ", tag61=" + tag61 + ", tag31="
                + tag31 + ", responseCode=" + responseCode + ", responseMessage=" + responseMessage + "]";
    }

}
