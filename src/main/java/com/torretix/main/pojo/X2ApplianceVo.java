/*
 * Mutable bean that maps one appliance to and from JSON: identifiers, code-library data, type
 * strings, a numeric node id, and nested lists of associated scenes and timers. Plain getters and
 * setters expose each field. The two nested-list getters differ in that they substitute a detached
 * empty list for null.
 */
package com.torretix.main.pojo;

import java.util.ArrayList;
import java.util.List;

/**
 * Appliance of a repeater (X2RemoteVo.appliancelist); parsed from the sync reply and built for
 * the myremote upload. Gson field names are the JSON keys.
 */
public class X2ApplianceVo {

    private String applianceid;
    private String applianceuuid;
    private String codeid;
    /**
     * A primitive int, so a value missing from the JSON leaves it at 0 rather than null.
     */
    private int codeindex;
    /**
     * Unlike the scene and timer lists, this field has no null substitute, so getCodelibery can
     * return null.
     */
    private List<Integer> codelibery;
    private String controlmodeid;
    private String devicetype;
    /**
     * infrared, zWave or camera
     */
    private String majortype;
    private String name;
    /**
     * Primitive as well, so an absent node id reads as 0.
     */
    private int nuid;
    private String productorid;
    private List<X2AssoSceneVo> associationscenelist;
    private List<X2TimingVo> timer;

    public String getApplianceid() {
        return applianceid;
    }

    public void setApplianceid(String applianceid) {
        this.applianceid = applianceid;
    }

    public String getApplianceuuid() {
        return applianceuuid;
    }

    public void setApplianceuuid(String applianceuuid) {
        this.applianceuuid = applianceuuid;
    }

    public String getCodeid() {
        return codeid;
    }

    public void setCodeid(String codeid) {
        this.codeid = codeid;
    }

    public int getCodeindex() {
        return codeindex;
    }

    public void setCodeindex(int codeindex) {
        this.codeindex = codeindex;
    }

    /**
     * Returns the stored list itself, so changes the caller makes to it show up in this object.
     */
    public List<Integer> getCodelibery() {
        return codelibery;
    }

    public void setCodelibery(List<Integer> codelibery) {
        this.codelibery = codelibery;
    }

    public String getControlmodeid() {
        return controlmodeid;
    }

    public void setControlmodeid(String controlmodeid) {
        this.controlmodeid = controlmodeid;
    }

    public String getDevicetype() {
        return devicetype;
    }

    public void setDevicetype(String devicetype) {
        this.devicetype = devicetype;
    }

    public String getMajortype() {
        return majortype;
    }

    public void setMajortype(String majortype) {
        this.majortype = majortype;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getNuid() {
        return nuid;
    }

    public void setNuid(int nuid) {
        this.nuid = nuid;
    }

    public String getProductorid() {
        return productorid;
    }

    public void setProductorid(String productorid) {
        this.productorid = productorid;
    }

    /**
     * A null field gives a new empty list that is not stored.
     */
    public List<X2AssoSceneVo> getAssociationscenelist() {
        // While the field is null, items added to the returned list are lost. Pass the list to
        // setAssociationscenelist to keep them.
        return associationscenelist == null ? new ArrayList<X2AssoSceneVo>() : associationscenelist;
    }

    public void setAssociationscenelist(List<X2AssoSceneVo> associationscenelist) {
        // null is accepted here, and the getter later reads it back as an empty list.
        this.associationscenelist = associationscenelist;
    }

    public List<X2TimingVo> getTimer() {
        // Same rule as the scene list: while the field is null, the returned empty list stays
        // detached until it is passed to setTimer.
        return timer == null ? new ArrayList<X2TimingVo>() : timer;
    }

    public void setTimer(List<X2TimingVo> timer) {
        this.timer = timer;
    }

    @Override
    public String toString() {
        // Prints the raw list fields, so a null list shows as "null" here even though its getter
        // would return an empty list.
        return "X2ApplianceVo{" +
                "applianceid='" + applianceid + '\'' +
                ", applianceuuid='" + applianceuuid + '\'' +
                ", codeid='" + codeid + '\'' +
                ", codeindex=" + codeindex +
                ", codelibery=" + codelibery +
                ", controlmodeid='" + controlmodeid + '\'' +
                ", devicetype='" + devicetype + '\'' +
                ", majortype='" + majortype + '\'' +
                ", name='" + name + '\'' +
                ", nuid=" + nuid +
                ", productorid='" + productorid + '\'' +
                ", associationscenelist=" + associationscenelist +
                ", timer=" + timer +
                '}';
    }
}
