/*
 * Mutable holder for a repeater reply. It echoes the request's ids, mac, uuids and payload, and
 * adds a response code, message, data, data length and a ConnectStatus. The mac and repeaterUuid
 * getters turn null into "", and getResponseMessage falls back to a localized string. toString
 * prints the raw fields, except the response data, which it renders according to its type.
 */
package com.torretix.main.bus;

import com.torretix.main.BaseApplication;
import com.torretix.main.R;
import com.torretix.main.net.ConnectStatus;
import com.torretix.main.tlv.TLVParseUtils;

public class RepeaterResponseEvent extends BaseEvent {
    /**
     * These are instance fields, not static ones, so each event holds its own copy and reading
     * them needs an event object: 1 marks success and 0 marks failure.
     */
    public final int   RESPONSE_SUCCESS = 1;
    public final int   RESPONSE_FAILURE = 0;

    private String        requestUuid;
    private int           requestBusinessId;
    private String        mac;
    private String        repeaterUuid;

    private int           responseCode;
    private String        responseMessage;
    /**
     * toString hands this count to the hex formatter together with byte[] or short[] response
     * data.
     */
    private int           responseDataLen;
    private String        newMouleIp;
    private Object        responseData;
    private ConnectStatus connectStatus;

    private Object        requestData;
    private short         clientRequestId;

    private boolean isUseTag;

    private String        electricaluuId;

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
        return mac==null?"":mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getRepeaterUuid() {
        return repeaterUuid==null?"":repeaterUuid;
    }

    public void setRepeaterUuid(String repeaterUuid) {
        this.repeaterUuid = repeaterUuid;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public String getResponseMessage() {
        // A null message is replaced by the app's t_opt_fail string resource, which requires
        // BaseApplication.getInstance() to return the running application. A message that has been
        // set is returned unchanged.
        return responseMessage==null? BaseApplication.getInstance().getString(R.string.t_opt_fail):responseMessage;
    }

    public void setResponseMessage(String responseMessage) {
        this.responseMessage = responseMessage;
    }

    public Object getResponseData() {
        return responseData;
    }

    public void setResponseData(Object responseData) {
        this.responseData = responseData;
    }

    public int getResponseDataLen() {
        return responseDataLen;
    }

    public void setResponseDataLen(int responseDataLen) {
        this.responseDataLen = responseDataLen;
    }

    public ConnectStatus getConnectStatus() {
        return connectStatus;
    }

    public void setConnectStatus(ConnectStatus connectStatus) {
        this.connectStatus = connectStatus;
    }

    public String getNewMouleIp() {
        // Unlike getNewMouleIp in the request event, this returns null when the value is unset.
        return newMouleIp;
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

    public Object getRequestData() {
        return requestData;
    }

    public void setRequestData(Object requestData) {
        this.requestData = requestData;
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

    @Override
    public String toString() {
        // The response data is rendered in this order: a String prints as is, a byte[] goes to the
        // hex formatter with responseDataLen, and anything else is cast to short[].
        String dataStr = "";
        if (responseData instanceof String) {
            dataStr = String.valueOf(this.responseData);
        } else if (responseData instanceof byte[]) {
            dataStr = TLVParseUtils.getInstance().toHexString((byte[]) responseData, responseDataLen);
        } else {
            // A non-array object makes the cast throw ClassCastException, which is caught here so
            // String.valueOf prints the object instead. Null passes the cast and reaches
            // toHexString, and if that call throws, the output is "null".
            try {
                dataStr = TLVParseUtils.getInstance().toHexString((short[]) responseData, responseDataLen);
            } catch (Exception e) {
                dataStr = String.valueOf(this.responseData);
            }
        }
        // The tag printed at the end is not declared in this class, so it resolves to the field
        // inherited through the superclass. responseMessage is printed raw, so a null value shows
        // as null rather than as the fallback text.
        return "RepeaterResponseEvent{" +
                "isUseTag=" + isUseTag +
                "connectStatus=" + connectStatus +
                ", requestUuid='" + requestUuid + '\'' +
                "  clientRequestId=" +clientRequestId+
                ", requestBusinessId=" + requestBusinessId +
                ", mac='" + mac + '\'' +
                ", repeaterUuid='" + repeaterUuid + '\'' +
                ", responseCode=" + responseCode +
                ", responseMessage='" + responseMessage + '\'' +
                ", responseDataLen=" + responseDataLen +
                ", newMouleIp='" + newMouleIp + '\'' +
                ", responseData=" + dataStr +
                "'electricaluuId=" + electricaluuId +
                " readByteTmp="+
                " tag="+tag+'}';
    }
}
