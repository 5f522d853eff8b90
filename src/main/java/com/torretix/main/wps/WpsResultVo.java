/*
 * Holds a Gson-mapped reply with a result code, an ID and a return parameter. toOptParameterVo
 * Base64-decodes the return parameter and parses the text as JSON into an OptParameterVo, so the
 * parameter has to be Base64 of OptParameterVo JSON.
 */
package com.torretix.main.wps;

import android.util.Log;

import com.google.gson.annotations.SerializedName;
import com.torretix.main.util.JsonUtils;
import com.torretix.main.util.LogUtil;
import com.torretix.main.util.RemoteUtils;

public class WpsResultVo {
    /**
     * toOptParameterVo treats this result as a timeout and skips decoding for it.
     */
    public static int TIMEOUT_RESULT = -999;
    public static int ERROR_DATA_FORMATE = -998;

    @SerializedName("Result")
    private int result;
    @SerializedName("ID")
    private int id;
    @SerializedName("return_Parameter")
    private String return_Parameter;

    public int getResult() {
        return result;
    }

    public int getId() {
        return id;
    }

    public String getReturn_Parameter() {
        // Gives "" rather than null when the key was missing.
        return return_Parameter == null ? "" : return_Parameter;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setReturn_Parameter(String return_Parameter) {
        this.return_Parameter = return_Parameter;
    }

    /**
     * A reply whose result is TIMEOUT_RESULT, whose parameter is empty, or whose decoding throws
     * yields a fresh OptParameterVo with null fields. Any other reply yields whatever Gson parses
     * from the decoded text.
     */
    public OptParameterVo toOptParameterVo() {
        OptParameterVo tmpOptParameterVo = new OptParameterVo();
        try {
            if (getResult() != TIMEOUT_RESULT && !RemoteUtils.isEmpty(getReturn_Parameter())) {
                String decodePar = RemoteUtils.getInstance().decodeBase64(getReturn_Parameter());
                LogUtil.e("decodePar=" + decodePar);
                tmpOptParameterVo = JsonUtils.getGson().fromJson(decodePar, OptParameterVo.class);
            }
        } catch (Exception e) {
            // A failure is only logged, and the caller gets the default object instead of an
            // exception.
            LogUtil.e(Log.getStackTraceString(e));
        }
        return tmpOptParameterVo;
    }


    @Override
    public String toString() {
        return "WpsResultVo{" +
                "result='" + result + '\'' +
                ", id='" + id + '\'' +
                ", return_Parameter='" + return_Parameter + '\'' +
                '}';
    }


}
