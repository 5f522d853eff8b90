/*
 * Holds one notification entry: the alert, device and appliance ids, the device type, the report
 * time, message texts, a name and a major type. getSysReportTime reads the stored report time in
 * the user's saved time zone offset and rewrites it, in the same text pattern, in the phone's
 * default zone. Identity rests on the notification id alone, so equals and hashCode treat entries
 * with the same id as one. Every string getter except getUnalarmphonenumber turns null into an
 * empty string.
 */
package com.torretix.main.pojo;

import com.torretix.main.kstTool.KstDateUtil;
import com.torretix.main.util.LogUtil;
import com.torretix.main.util.RemoteUtils;
import com.torretix.main.util.SharedPreferencesUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * 
 * <p>
 * Title: X2NotifiyMsgItemVo
 * </p>
 * <p>
 * Description:设备来源信息
 * </p>
 *
 */
public class X2NotifiyMsgItemVo {
	private int notificationid; // 告警id
	private String deviceid; // 设备ID
	private int nuid; // 家电ID
	private String devicetype; // 设备类型
	private String reporttime; // 消息上报时间
	private String message;
	private String unalarmphonenumber;
	private String name;
	private String majortype;
	private String appendmessage;	
	
	public int getNuid() {
		return nuid;
	}

	public void setNuid(int nuid) {
		this.nuid = nuid;
	}

	public String getDevicetype() {
		return devicetype == null ? "" : devicetype;
	}

	public void setDevicetype(String devicetype) {
		this.devicetype = devicetype;
	}

	public String getReporttime() {
		return reporttime == null ? "" : reporttime;
	}
	
	// converts the report time from the stored server time zone to the device's default time zone
	public String getSysReportTime(){
		// A null or empty report time comes back as an empty string without any conversion.
		String sysDate=getReporttime();
		if(!RemoteUtils.isEmpty(sysDate)){
			LogUtil.e("原日期:"+sysDate);
			// The stored text must follow the pattern yyyy-MM-dd'T'HH:mm:ss for this parse to
			// produce a date.
			Date oldDate=KstDateUtil.getDateByFormat
					(sysDate, "yyyy-MM-dd'T'HH:mm:ss");
			SharedPreferencesUtils sp = SharedPreferencesUtils.getInstance();
			// The saved offset in hours is read from preferences per user, under "sys_timezone_"
			// plus the user name; 8 is used when nothing is stored, and it resolves to
			// "GMT+08:00".
			int systemTimeZoneOffset =  sp.getIntValByKey(
					"sys_timezone_"+SharedPreferencesUtils.getInstance().getUserName(), 8);
			
			// This name table and the offset table below are parallel, each with 83 entries: index
			// i of one describes the same zone as index i of the other. Both must keep the same
			// length and order whenever either is edited. Repeated offsets always sit beside
			// repeated names, so the first match gives the same result as any later one.
			String[] x_seriesStrZone= new String[]{
					"GMT-12:00","GMT-11:00","GMT-10:00","GMT-09:00","GMT-08:00","GMT-07:00","GMT-07:00",
					"GMT-07:00","GMT-06:00","GMT-06:00","GMT-06:00","GMT-06:00","GMT-06:00","GMT-05:00",
					"GMT-05:00","GMT-05:00","GMT-04:30","GMT-04:00","GMT-04:00","GMT-03:30","GMT-03:00",
					"GMT-03:00","GMT-03:00","GMT-03:00","GMT-02:00","GMT-02:00","GMT-01:00","GMT-01:00",
					"GMT","GMT","GMT+01:00","GMT+01:00","GMT+01:00","GMT+01:00","GMT+01:00","GMT+02:00",
					"GMT+02:00","GMT+02:00","GMT+02:00","GMT+02:00","GMT+02:00","GMT+02:00","GMT+02:00",
					"GMT+02:00","GMT+03:00","GMT+03:00","GMT+03:00","GMT+03:00","GMT+03:00","GMT+03:30",
					"GMT+04:00","GMT+04:00","GMT+04:00","GMT+04:30","GMT+05:00","GMT+05:00","GMT+05:30",
					"GMT+05:45","GMT+06:00","GMT+06:00","GMT+06:00","GMT+06:30","GMT+07:00","GMT+07:00",
					"GMT+08:00","GMT+08:00","GMT+08:00","GMT+08:00","GMT+08:00","GMT+09:00","GMT+09:00",
					"GMT+09:00","GMT+09:30","GMT+10:00","GMT+10:00","GMT+10:00","GMT+10:00","GMT+10:00",
					"GMT+11:00","GMT+12:00","GMT+12:00","GMT+12:00","GMT+13:00"
			};
			
			float[] x_series_zone = new float[]{
					-12.0f, -11.0f, -10.0f,  -9.0f,  -8.0f,  -7.0f,  -7.0f,
					-7.0f,  -6.0f,  -6.0f,  -6.0f,  -6.0f,  -6.0f,  -5.0f,
					-5.0f,  -5.0f,  -4.5f,  -4.0f,  -4.0f,  -3.5f,  -3.0f,  -3.0f,
					-3.0f,  -3.0f,  -2.0f,  -2.0f,  -1.0f,  -1.0f,   0.0f,
					0.0f,   1.0f,   1.0f,   1.0f,   1.0f,   1.0f,   2.0f,
					2.0f,   2.0f,   2.0f,   2.0f,   2.0f,   2.0f,   2.0f,
					2.0f,   3.0f,   3.0f,   3.0f,   3.0f,   3.0f,   3.5f,   4.0f,
					4.0f,   4.0f,   4.5f,   5.0f,   5.0f,   5.5f,   5.75f,
					6.0f,   6.0f,   6.0f,   6.5f,   7.0f,   7.0f,   8.0f,
					8.0f,   8.0f,   8.0f,   8.0f,   9.0f,   9.0f,   9.0f,
					9.5f,   10.0f,  10.0f,  10.0f,  10.0f,  10.0f,  11.0f,
					12.0f,  12.0f,  12.0f,  13.0f
			};
			
			// Fallback used when the stored offset matches no entry; a stored 14, for example,
			// keeps "GMT+08:00".
			String strZone="GMT+08:00";
			// Linear search for the first equal offset; for example, a stored -5 first matches
			// index 13 and selects "GMT-05:00".
			for(int i=0;i<x_series_zone.length;i++){
				if(x_series_zone[i]==systemTimeZoneOffset){
					strZone=x_seriesStrZone[i];
					break;
				}
			}
			// TimeZone.getTimeZone accepts custom "GMT±hh:mm" ids and plain "GMT", so each table
			// name resolves to a fixed-offset zone.
			TimeZone oldtz=TimeZone.getTimeZone(strZone);
			Calendar calendar = Calendar.getInstance(oldtz);
			calendar.setTime(oldDate);
			Date date = calendar.getTime();
			
			// The date goes to KstDateUtil.changeTimeZone with the saved zone as the source and
			// the device default zone as the target. It is then formatted back in the input
			// pattern, so callers get text of the same shape.
			date = KstDateUtil.changeTimeZone(date, oldtz, TimeZone.getDefault());
			
			sysDate = KstDateUtil.formatDate(date, "yyyy-MM-dd'T'HH:mm:ss");
			TimeZone newtz = TimeZone.getDefault();

			// The daylight-saving flags of both zones are only written to the log and have no
			// effect on the returned text.
			boolean oldTimeZone = oldtz.useDaylightTime();
			boolean newTimeZone = newtz.useDaylightTime();
			LogUtil.e("是否用夏令时:"+newTimeZone+" 服务器夏令时:"+oldTimeZone+" 新日期:"+sysDate);
			
		}
		return sysDate;
	}
	
	
	public void setReporttime(String reporttime) {
		this.reporttime = reporttime;
	}

	public String getMessage() {
		return message == null ? "" : message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public int getNotificationid() {
		return notificationid;
	}

	public void setNotificationid(int notificationid) {
		this.notificationid = notificationid;
	}

	public String getDeviceid() {
		return deviceid == null ? "" : deviceid;
	}

	public void setDeviceid(String deviceid) {
		this.deviceid = deviceid;
	}

	/**
	 * Not null-guarded, unlike the other string getters of this class.
	 */
	public String getUnalarmphonenumber() {
		return unalarmphonenumber;
	}

	public void setUnalarmphonenumber(String unalarmphonenumber) {
		this.unalarmphonenumber = unalarmphonenumber;
	}

	public String getName() {
		return name == null ? "" : name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMajortype() {
		return majortype==null?"":majortype;
	}

	public String getAppendmessage() {
		return appendmessage==null?"":appendmessage;
	}

	public void setMajortype(String majortype) {
		this.majortype = majortype;
	}

	public void setAppendmessage(String appendmessage) {
		this.appendmessage = appendmessage;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Only notificationid feeds the hash, which matches equals; an id of 5 hashes to 31 * 1 +
		// 5 = 36.
		result = prime * result + notificationid;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		X2NotifiyMsgItemVo other = (X2NotifiyMsgItemVo) obj;
		if (notificationid != other.notificationid)
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "X2NotifiyMsgItemVo{" +
				"notificationid=" + notificationid +
				", deviceid='" + deviceid + '\'' +
				", nuid=" + nuid +
				", devicetype='" + devicetype + '\'' +
				", reporttime='" + reporttime + '\'' +
				", message='" + message + '\'' +
				", unalarmphonenumber='" + unalarmphonenumber + '\'' +
				", name='" + name + '\'' +
				", majortype='" + majortype + '\'' +
				", appendmessage='" + appendmessage + '\'' +
				'}';
	}
}
