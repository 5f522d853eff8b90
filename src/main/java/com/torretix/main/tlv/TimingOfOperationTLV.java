/*
 * Describes one timed operation for a device: a loop rule, a short run time, a state, a flag and
 * two string lists.
 */
package com.torretix.main.tlv;

import java.util.ArrayList;
import java.util.List;

public class TimingOfOperationTLV extends BasetlvVo {
	private String deviceUUID;
	private int loopRule;
	/**
	 * Held as a short, so values above 32767 cannot be stored.
	 */
	private short runTime;

	/**
	 * Both lists start empty rather than null; their getters also return a fresh empty list if a
	 * setter stored null, and anything added to that list is lost.
	 */
	private List<String> riCodeList=new ArrayList<String>();
	private List<String> josnDataList=new ArrayList<String>();
	private int state;
	private boolean isZware;
	
	
	public String getDeviceUUID() {
		return deviceUUID;
	}
	public void setDeviceUUID(String deviceUUID) {
		this.deviceUUID = deviceUUID;
	}
	public int getLoopRule() {
		return loopRule;
	}
	public void setLoopRule(int loopRule) {
		this.loopRule = loopRule;
	}
	public short getRunTime() {
		return runTime;
	}
	public void setRunTime(short runTime) {
		this.runTime = runTime;
	}
	public List<String> getRiCodeList() {
		return riCodeList==null ? new ArrayList<String>() : riCodeList;
	}
	public void setRiCodeList(List<String> riCodeList) {
		this.riCodeList = riCodeList;
	}
	public List<String> getJosnDataList() {
		return josnDataList==null ? new ArrayList<String>() : josnDataList;
	}
	public void setJosnDataList(List<String> josnDataList) {
		this.josnDataList = josnDataList;
	}
	public int getState() {
		return state;
	}
	public void setState(int state) {
		this.state = state;
	}
	
	
	
	/**
	 * Accessors follow the bean naming isZware()/setZware() for the boolean field of the same
	 * name.
	 */
	public boolean isZware() {
		return isZware;
	}
	public void setZware(boolean isZware) {
		this.isZware = isZware;
	}
	@Override
	public String toString() {
		return "TimingOfOperationTLV [deviceUUID=" + deviceUUID + ", loopRule=" + loopRule + ", runTime=" + runTime
				+ ", riCodeList=" + riCodeList + ", josnDataList=" + josnDataList + ", state=" + state + ", isZware="
				+ isZware + "]";
	}
	
}
