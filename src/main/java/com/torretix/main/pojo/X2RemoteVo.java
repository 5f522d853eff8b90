/*
 * Describes a remote device by its id, phone number, name, time zone, country code and appliance
 * list. Getters fill in defaults: a missing id becomes "A00000000A", and a missing name is taken
 * from the last six characters of the id. A missing time zone or appliance list becomes a new
 * empty object.
 */
package com.torretix.main.pojo;

import com.torretix.main.util.RemoteUtils;

import java.util.ArrayList;
import java.util.List;

public class X2RemoteVo {
    private String deviceid; //设备的唯一标识        
    private String phonenumber;//设备的号码
    private String name; //设备的别名    
    private X2TimeZoneVo timezone; //设备所属的时区    
    private String countrycode;	
    private List<X2ApplianceVo> appliancelist;
    	
	public String getDeviceid() {
		// getName relies on this fallback, so it still has an id to cut from when none was set.
		return RemoteUtils.isEmpty(deviceid)?"A00000000A":deviceid;
	}
	public void setDeviceid(String deviceid) {
		this.deviceid = deviceid;
	}
	public String getPhonenumber() {
		return phonenumber==null?"":phonenumber;
	}
	public void setPhonenumber(String phonenumber) {
		this.phonenumber = phonenumber;
	}
	public String getName() {
		// Without a name, the last six characters of the id are used, so the id "A00000000A" gives
		// "00000A". An id shorter than six characters makes substring throw
		// StringIndexOutOfBoundsException.
		return RemoteUtils.isEmpty(name)?getDeviceid().substring(getDeviceid().length()-6):name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public List<X2ApplianceVo> getAppliancelist() {
		return appliancelist==null?new ArrayList<X2ApplianceVo>():appliancelist;
	}
	public void setAppliancelist(List<X2ApplianceVo> appliancelist) {
		this.appliancelist = appliancelist;
	}
	
	public X2TimeZoneVo getTimezone() {
		// When unset, a new X2TimeZoneVo is created on every call, so changes made to the returned
		// object are not stored.
		return timezone==null?new X2TimeZoneVo():timezone;
	}
	public void setTimezone(X2TimeZoneVo timezone) {
		this.timezone = timezone;
	}
	
	public String getCountrycode() {
		// Unlike the other getters of this class, this returns null when unset.
		return countrycode;
	}
	public void setCountrycode(String countrycode) {
		this.countrycode = countrycode;
	}
	@Override
	public String toString() {
		// Prints the raw fields, so defaults supplied by the getters do not appear here.
		return "X2RemoteVo{" +
				"deviceid='" + deviceid + '\'' +
				", countrycode='" + countrycode + '\'' +
				", phonenumber='" + phonenumber + '\'' +
				", name='" + name + '\'' +
				", timezone=" + timezone +
				", appliancelist=" + appliancelist +
				'}';
	}


}
