/*
 * Pairs a time zone id with its display text.
 */
package com.torretix.main.pojo;

public class X2TimeZoneVo {
	private String zoneid;
	private String zonetext;
	public String getZoneid() {
		// Unset fields fall back to "+8" here and to the zonetext default below, so neither getter
		// returns null.
		return zoneid==null?"+8":zoneid;
	}
	public void setZoneid(String zoneid) {
		this.zoneid = zoneid;
	}
	public String getZonetext() {
		return zonetext==null?"中国/北京":zonetext;
	}
	public void setZonetext(String zonetext) {
		this.zonetext = zonetext;
	}
	@Override
	public String toString() {
		return "X2TimeZoneVo [zoneid=" + zoneid + ", zonetext=" + zonetext
				+ "]";
	}
	
	
}
