/*
 * Groups a time zone entry with a list of timed operations as one configuration result, created
 * either with the default constructor or with a result code.
 */
package com.torretix.main.tlv;

import java.util.ArrayList;
import java.util.List;

public class SystemConfigTLV extends BasetlvVo{
	private TimeZoneTLV	timeZoneTLV;
	private List<TimingOfOperationTLV>	timingOfOperationTLVList=new ArrayList<TimingOfOperationTLV>();
	public SystemConfigTLV(){}
	public SystemConfigTLV(int resultCode) {
		super();
		setResultCode(resultCode);
	}
	public TimeZoneTLV getTimeZoneTLV() {
		return timeZoneTLV;
	}
	public void setTimeZoneTLV(TimeZoneTLV timeZoneTLV) {
		this.timeZoneTLV = timeZoneTLV;
	}
	/**
	 * A null field yields a new empty list on each call, so items added to that returned list are
	 * not kept.
	 */
	public List<TimingOfOperationTLV> getTimingOfOperationTLVList() {
		return timingOfOperationTLVList == null ? new ArrayList<TimingOfOperationTLV>() : timingOfOperationTLVList;
	}
	public void setTimingOfOperationTLVList(List<TimingOfOperationTLV> timingOfOperationTLVList) {
		this.timingOfOperationTLVList = timingOfOperationTLVList;
	}
	
	@Override
	public String toString() {
		return "SystemConfigTLV [timeZoneTLV=" + timeZoneTLV + ", timingOfOperationTLVList=" + timingOfOperationTLVList
				+ ", tag31=" + "]";
	}
	
	
}
