/*
 * Holds one appliance record as a row in an ORMLite table keyed by mainKeyId, linked to a repeater
 * and a switch through their uuid strings and to a user and an owner account. Persisted fields
 * carry @DatabaseField. tempFlag, repeaterState and isEmpty have none, so they live only on the
 * in-memory object and in Java serialization. Some String getters turn a stored null into an empty
 * string while others return the raw value, so callers must know which kind they call.
 */
package com.torretix.main.domain;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable
public class Electrical implements Serializable {

    /**
     * Kept constant so that serialized Electrical objects remain readable after recompiling, as
     * long as the fields stay compatible.
     */
    private static final long serialVersionUID = 5587176435288303428L;
    /** 主键*/
    @DatabaseField(id=true)
    private String mainKeyId;
    /** 关联的主键*/
    @DatabaseField
    private String electricaluuId;
    /**
     * Its getter returns the stored value unchanged, so a record saved without a name yields null,
     * unlike electricalType.
     */
    @DatabaseField
    private String electricalName;
    /** 设备类型*/
    @DatabaseField
    private String electricalType;
    /** 电器图标*/
    @DatabaseField
    private int electricalIconResId;
    /** 中继器主键*/
    @DatabaseField
    private String repeateruuId;
    /** 开关主键*/
    @DatabaseField
    private String controluuId;
    /** 应开关对应的code*/
    @DatabaseField
    private String airStatusCode;
    /** 学习模式电器控制码数组 逗号隔开*/
    @DatabaseField
    private String controlCodeArray;
    /** 绑定用户*/
    @DatabaseField
    private String userAccount;
    /**
     * 绑定拥有人
     */
    @DatabaseField
    private String ownerAccount;

    /**
     * Primitive int column, so an object never given a value holds 0 rather than null.
     */
    @DatabaseField
    private int nuid;
    /**
     * 电器主类型
     */
    @DatabaseField
    private String majortype;
    @DatabaseField
    private String productorId;
    /**
     * 控制方式id
     */
    @DatabaseField
    private String controlmodeid;
    /**
     * 学习码索引
     */
    @DatabaseField
    private int codeindex;
    /**
     * 对应产品信息uuid
     */
    @DatabaseField
    private String applianceuuid;
    /**
     * 临时标记，不入库
     */
    private String tempFlag;
    /**
     * Not a column. Every instance starts at 1, including those ORMLite builds when reading rows,
     * because the initializer runs in the constructor. Only setRepeaterState changes it.
     */
    private int repeaterState=1;//已绑定

    /**
     * 是否空对象
     */
    private boolean isEmpty;

    /**
     * ORMLite needs a no-argument constructor to build objects from rows; isEmpty stays false
     * here.
     */
    public Electrical() {
    }
    /**
     * Marks the object through isEmpty, which is never stored, so the flag is lost when the record
     * is saved and read back.
     */
    public Electrical(boolean isEmpty) {
        this.isEmpty=isEmpty;
    }

    /**
     * Returns an empty string for null so callers need no null check. The same rule covers
     * electricalType, repeateruuId, controluuId, tempFlag, productorId, majortype, controlmodeid
     * and applianceuuid.
     */
    public String getElectricaluuId() {
        return electricaluuId==null?"":electricaluuId;
    }
    public void setElectricaluuId(String electricaluuId) {
        this.electricaluuId = electricaluuId;
    }
    public String getElectricalName() {
        return electricalName;
    }
    public void setElectricalName(String electricalName) {
        this.electricalName = electricalName;
    }
    public String getElectricalType() {
        return electricalType==null?"":electricalType;
    }
    public void setElectricalType(String electricalType) {
        this.electricalType = electricalType;
    }
    public int getElectricalIconResId() {
        return electricalIconResId;
    }
    public void setElectricalIconResId(int electricalIconResId) {
        this.electricalIconResId = electricalIconResId;
    }
    public String getRepeateruuId() {
        return repeateruuId==null?"":repeateruuId;
    }
    public void setRepeateruuId(String repeateruuId) {
        this.repeateruuId = repeateruuId;
    }
    public String getControluuId() {
        return controluuId==null?"":controluuId;
    }
    public void setControluuId(String controluuId) {
        this.controluuId = controluuId;
    }
    public String getTempFlag() {
        return tempFlag==null?"":tempFlag;
    }
    public void setTempFlag(String tempFlag) {
        this.tempFlag = tempFlag;
    }
    public String getProductorId() {
        return productorId==null?"":productorId;
    }
    public void setProductorId(String productorId) {
        this.productorId = productorId;
    }

    /**
     * Returns the raw value, as do the getters for controlCodeArray, userAccount, ownerAccount,
     * electricalName and mainKeyId, so these may be null.
     */
    public String getAirStatusCode() {
        return airStatusCode;
    }

    public void setAirStatusCode(String airStatusCode) {
        this.airStatusCode = airStatusCode;
    }

    /**
     * The field comment says the codes are comma separated. This class neither splits nor checks
     * them, so any parsing falls to the caller.
     */
    public String getControlCodeArray() {
        return controlCodeArray;
    }

    public void setControlCodeArray(String controlCodeArray) {
        this.controlCodeArray = controlCodeArray;
    }

    public String getUserAccount() {
        return userAccount;
    }

    public void setUserAccount(String userAccount) {
        this.userAccount = userAccount;
    }
    public int getNuid() {
        return nuid;
    }
    public void setNuid(int nuid) {
        this.nuid = nuid;
    }
    public String getMainKeyId() {
        return mainKeyId;
    }
    public void setMainKeyId(String mainKeyId) {
        this.mainKeyId = mainKeyId;
    }
    /**
     * Reflects only what the constructor or setEmpty set, so a record read from the table reports
     * false.
     */
    public boolean isEmpty() {
        return isEmpty;
    }
    public void setEmpty(boolean isEmpty) {
        this.isEmpty = isEmpty;
    }
    public int getRepeaterState() {
        return repeaterState;
    }
    public void setRepeaterState(int repeaterState) {
        this.repeaterState = repeaterState;
    }
    public String getMajortype() {
        return majortype==null?"":majortype;
    }
    public String getControlmodeid() {
        return controlmodeid==null?"":controlmodeid;
    }
    public int getCodeindex() {
        return codeindex;
    }
    public String getApplianceuuid() {
        return applianceuuid==null?"":applianceuuid;
    }
    public void setMajortype(String majortype) {
        this.majortype = majortype;
    }
    public void setControlmodeid(String controlmodeid) {
        this.controlmodeid = controlmodeid;
    }
    public void setCodeindex(int codeindex) {
        this.codeindex = codeindex;
    }
    public void setApplianceuuid(String applianceuuid) {
        this.applianceuuid = applianceuuid;
    }
    public String getOwnerAccount() {
        return ownerAccount;
    }
    public void setOwnerAccount(String ownerAccount) {
        this.ownerAccount = ownerAccount;
    }
    /**
     * Prints the raw fields, so unset strings show as null here even where their getters return an
     * empty string. The non-column fields tempFlag, repeaterState and isEmpty appear as well.
     */
    @Override
    public String toString() {
        return "Electrical{" +
                "mainKeyId='" + mainKeyId + '\'' +
                ", electricaluuId='" + electricaluuId + '\'' +
                ", electricalName='" + electricalName + '\'' +
                ", electricalType='" + electricalType + '\'' +
                ", electricalIconResId=" + electricalIconResId +
                ", repeateruuId='" + repeateruuId + '\'' +
                ", controluuId='" + controluuId + '\'' +
                ", airStatusCode='" + airStatusCode + '\'' +
                ", controlCodeArray='" + controlCodeArray + '\'' +
                ", userAccount='" + userAccount + '\'' +
                ", ownerAccount='" + ownerAccount + '\'' +
                ", nuid=" + nuid +
                ", majortype='" + majortype + '\'' +
                ", productorId='" + productorId + '\'' +
                ", controlmodeid='" + controlmodeid + '\'' +
                ", codeindex=" + codeindex +
                ", applianceuuid='" + applianceuuid + '\'' +
                ", tempFlag='" + tempFlag + '\'' +
                ", repeaterState=" + repeaterState +
                ", isEmpty=" + isEmpty +
                '}';
    }
}
