/*
 * Holds the extra fields of a pushed device event as a mutable bean that is filled through setters
 * and read through getters. The fields cover device and appliance ids, report and push times,
 * battery, network, arm and status values. String getters return an empty string in place of null,
 * except getStatuses, which returns "[]". getReportTimeL turns the text report time into a number,
 * and toIntegerListString builds a bracketed integer list string in the same form as the statuses
 * default.
 */
package com.torretix.main.pojo;

import com.torretix.main.util.RemoteUtils;

import java.util.List;

public class X2JpushExtrasVo {
    private String type;
    /**
     * shareid, nuid and battery start at -1 rather than 0, so a value that was never set stays
     * distinct from a real 0 reading; the other int fields start at 0.
     */
    private int shareid = -1;				
    private String deviceid;			
    private int nuid = -1;			
    private String reporttime;			
    private int battery = -1;			
    private int status;				
    /**
     * Kept as text; getStatuses yields "[]" when this is null, which matches the bracketed format
     * built by toIntegerListString.
     */
    private String statuses;		
    private long pushtime;		
    private int smsnumber;			
    private int callnumber;			
    private String message;			
    private String devicetype;		
    private String operator;			
    private int network;			
    private int networkintensity;	
    private String majortype;		
    private int armstatus;	
    private float fstatus; 
    private int intparam;
    
    public String getType() {
		return type==null?"":type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public int getShareid() {
		return shareid;
	}
	public void setShareid(int shareid) {
		this.shareid = shareid;
	}
	public String getDeviceid() {
		return deviceid==null?"":deviceid;
	}
	public void setDeviceid(String deviceid) {
		this.deviceid = deviceid;
	}
	public int getNuid() {
		return nuid;
	}
	public void setNuid(int nuid) {
		this.nuid = nuid;
	}
	public String getReporttime() {
		return reporttime==null?"":reporttime;
	}
	
	/**
	 * Parses the report time as a decimal long, so "1500" gives 1500. An empty or null time gives
	 * 0, and any non-numeric text makes Long.parseLong throw NumberFormatException.
	 */
	public long getReportTimeL(){
		return RemoteUtils.isEmpty(getReporttime())?0:Long.parseLong(getReporttime());
	}
	
	public void setReporttime(String reporttime) {
		this.reporttime = reporttime;
	}
	public String getMessage() {
		return message==null?"":message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public String getDevicetype() {
		return devicetype==null?"":devicetype;
	}
	public void setDevicetype(String devicetype) {
		this.devicetype = devicetype;
	}
	
	public int getBattery() {
		return battery;
	}
	public void setBattery(int battery) {
		this.battery = battery;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	
	
	public String getStatuses() {
		return statuses==null?"[]":statuses;
	}
	
	public void setStatuses(String statuses) {
		this.statuses = statuses;
	}
	
	/**
	 * Formats the list as "[a,b,c]", putting a comma after every element except the last, so
	 * [1,2,3] gives "[1,2,3]" and [7] gives "[7]". A null or empty list gives "" rather than "[]".
	 * It reads no field of the bean, and a null element throws NullPointerException when it is
	 * unboxed to int.
	 */
	public String toIntegerListString(List<Integer> listStatus){
		String statusesString="";
		if(listStatus!=null&&listStatus.size()>0){
			StringBuffer sb=new StringBuffer();
			sb.append("[");
			for(int i=0;i<listStatus.size();i++){
				int xxx=listStatus.get(i);
				if(i==listStatus.size()-1){
					sb.append(xxx);
				}else{
					sb.append(xxx).append(",");
				}
			}
			sb.append("]");
			statusesString=sb.toString();
		}
		return statusesString;
	}
	
	
	public String getOperator() {
		return operator==null?"":operator;
	}
	public void setOperator(String operator) {
		this.operator = operator;
	}
	public long getPushtime() {
		return pushtime;
	}
	public void setPushtime(long pushtime) {
		this.pushtime = pushtime;
	}
	public int getSmsnumber() {
		return smsnumber;
	}
	public void setSmsnumber(int smsnumber) {
		this.smsnumber = smsnumber;
	}
	public int getCallnumber() {
		return callnumber;
	}
	public void setCallnumber(int callnumber) {
		this.callnumber = callnumber;
	}
	public int getNetwork() {
		return network;
	}
	public void setNetwork(int network) {
		this.network = network;
	}
	
	
	
	public String getMajortype() {
		return majortype==null?"":majortype;
	}
	public void setMajortype(String majortype) {
		this.majortype = majortype;
	}
	public int getNetworkintensity() {
		return networkintensity;
	}
	public void setNetworkintensity(int networkintensity) {
		this.networkintensity = networkintensity;
	}
	
	public int getArmstatus(){
		return armstatus;
	}
	
	public void setArmstatus(int armstatus){
		this.armstatus=armstatus;
	}
	
	public float getFstatus(){
		return fstatus;
	}
	
	public void setFstatus(float fstatus){
		this.fstatus=fstatus;
	}
	
	public int getIntparam(){
		return intparam;
	}
	// the passed value is ignored
	public void setIntparam(String s){
	}
	@Override
	public String toString() {
		// Prints the raw fields, so unset strings appear as null here even though their getters
		// return defaults.
		return "X2JpushExtrasVo{" +
				"type='" + type + '\'' +
				", shareid=" + shareid +
				", deviceid='" + deviceid + '\'' +
				", nuid=" + nuid +
				", reporttime='" + reporttime + '\'' +
				", battery=" + battery +
				", status=" + status +
				", statuses='" + statuses + '\'' +
				", pushtime=" + pushtime +
				", smsnumber=" + smsnumber +
				", callnumber=" + callnumber +
				", message='" + message + '\'' +
				", devicetype='" + devicetype + '\'' +
				", operator='" + operator + '\'' +
				", network=" + network +
				", networkintensity=" + networkintensity +
				", majortype='" + majortype + '\'' +
				",armstatus="+armstatus+
				",fstatus="+fstatus+
				",intparam="+intparam+
				'}';
	}
}
