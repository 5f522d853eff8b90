package com.torretix.main.tlv;

import java.io.Serializable;

/**
 * Parent of the TLV value objects: a result code (TLVParseUtils.success_flag = 1,
 * failure_flag = 0) and a message. Serializable because RepeaterVo holds a SystemInfoTLV.
 */
public class BasetlvVo implements Serializable {

    private static final long serialVersionUID = 1L;

    private int resultCode;
    private String resultMessage;

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public String getResultMessage() {
        return resultMessage;
    }

    public void setResultMessage(String resultMessage) {
        this.resultMessage = resultMessage;
    }

    public boolean isSuccess() {
        return resultCode == 1;
    }
}
