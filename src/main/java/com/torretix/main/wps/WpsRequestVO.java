/*
 * Carries an RPC-style request of method name, numeric ID, plugin name, version and parameter
 * string, mapped to JSON by Gson. The annotations fix the wire keys such as "RPCMethod" and
 * "Plugin_Name", so renaming a Java field leaves the JSON unchanged.
 */
package com.torretix.main.wps;

import com.google.gson.annotations.SerializedName;

public class WpsRequestVO {

    @SerializedName("RPCMethod")
    private String rpcMethod;
    /**
     * A primitive int defaults to 0, so an ID that was never set cannot be told apart from an ID
     * of 0.
     */
    @SerializedName("ID")
    private int id;
    @SerializedName("Plugin_Name")
    private String plugin_Name;
    @SerializedName("Version")
    private String version;
    @SerializedName("Parameter")
    private String parameter;

    public String getRpcMethod() {
        return rpcMethod;
    }

    public int getId() {
        return id;
    }

    public String getPlugin_Name() {
        return plugin_Name;
    }

    public String getVersion() {
        return version;
    }

    public String getParameter() {
        return parameter;
    }

    public void setRpcMethod(String rpcMethod) {
        this.rpcMethod = rpcMethod;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setPlugin_Name(String plugin_Name) {
        this.plugin_Name = plugin_Name;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setParameter(String parameter) {
        this.parameter = parameter;
    }

    @Override
    public String toString() {
        // The id is quoted here like the strings, for example id='5', although Gson writes it as a
        // JSON number.
        return "WpsRequestVO{" +
                "rpcMethod='" + rpcMethod + '\'' +
                ", id='" + id + '\'' +
                ", plugin_Name='" + plugin_Name + '\'' +
                ", version='" + version + '\'' +
                ", parameter='" + parameter + '\'' +
                '}';
    }

}
