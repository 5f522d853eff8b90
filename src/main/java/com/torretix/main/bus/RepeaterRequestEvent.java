/*
 * Mutable holder for one request sent toward a repeater: request ids, mac, uuids, a payload, a
 * client request id and a tag. Several getters turn null into defaults, while toString reads the
 * raw fields, so a printed event can show null where a getter would return "".
 */
package com.torretix.main.bus;

import com.torretix.main.tlv.TLVParseUtils;

public class RepeaterRequestEvent extends BaseEvent {

    private String       requestUuid;
    private int requestBusinessId;

    private String       mac;
    private String       repeaterUuid;
    private Object       requestData;
    private String       newMouleIp;
    private short        clientRequestId;
    private String       electricaluuId;
    private boolean isUseTag;

    public String getRequestUuid() {
        return requestUuid;
    }

    public void setRequestUuid(String requestUuid) {
        this.requestUuid = requestUuid;
    }

    public int getRequestBusinessId() {
        return requestBusinessId;
    }

    public void setRequestBusinessId(int requestBusinessId) {
        this.requestBusinessId = requestBusinessId;
    }

    public String getMac() {
        // Null is returned as "" here, in getRepeaterUuid and in getNewMouleIp. getElectricaluuId
        // has no such default and can return null.
        return mac==null?"":mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getRepeaterUuid() {
        return repeaterUuid==null?"":repeaterUuid ;
    }

    public void setRepeaterUuid(String repeaterUuid) {
        this.repeaterUuid = repeaterUuid;
    }

    public Object getRequestData() {
        // A null payload is returned as the String "[0,0,0,0]" rather than null, so code that
        // casts the result to byte[] must expect a String in that case.
        return requestData==null?"[0,0,0,0]":requestData;
    }

    public void setRequestData(Object requestData) {
        this.requestData = requestData;
    }

    public String getNewMouleIp() {
        return newMouleIp==null?"":newMouleIp;
    }

    public void setNewMouleIp(String newMouleIp) {
        this.newMouleIp = newMouleIp;
    }

    public String getElectricaluuId() {
        return electricaluuId;
    }

    public void setElectricaluuId(String electricaluuId) {
        this.electricaluuId = electricaluuId;
    }

    public short getClientRequestId() {
        return clientRequestId;
    }

    public void setClientRequestId(short clientRequestId) {
        this.clientRequestId = clientRequestId;
    }

    public boolean isUseTag() {
        return isUseTag;
    }

    public void setUseTag(boolean useTag) {
        isUseTag = useTag;
    }

    /**
     * This private field hides the tag field that the superclass chain exposes to subclasses. The
     * getTag and setTag overrides below use only this copy, so code reading the inherited field
     * directly will not see values set here.
     */
    private String tag;
    @Override
    public String getTag () {
        return tag==null?"":tag;
    }

    @Override
    public void setTag(String tag) {
        this.tag = tag;
    }



    @Override
    public String toString() {
        // dataStr stays "" when requestData is null or is neither a String nor a byte[]. A String
        // prints as is, and a byte[] is rendered as hex by TLVParseUtils.
        String dataStr = "";
        if (requestData instanceof String) {
            dataStr = String.valueOf(requestData);
        }
        if (requestData instanceof byte[]) {
            dataStr = TLVParseUtils.getInstance().toHexString((byte[]) requestData);
        }

        return "RepeaterRequestEvent{" +
                "isUseTag=" + isUseTag +
                "requestUuid='" + requestUuid + '\'' +
                " clientRequestId=" +clientRequestId+
                ", requestBusinessId=" + requestBusinessId +

                ", mac='" + mac + '\'' +
                ", repeaterUuid='" + repeaterUuid + '\'' +
                ", requestData=" + dataStr +
                ", newMouleIp='" + newMouleIp +
                "'electricaluuId=" + electricaluuId +
                "  tag=" + tag+ '}';
    }
}
