/*
 * Plain holder for system information values, carried as an integer, two strings and an int tag,
 * with a toString listing all four.
 */
package com.torretix.main.tlv;

public class SystemInfoTLV extends BasetlvVo{

	private Integer viserInt;	
	private String repeaterUUID;
	private String viserStr;
	/**
	 * Unlike viserInt, which stays null until set, this primitive reads 0 when never assigned.
	 */
	private int tag16;	
	
	public Integer getViserInt() {
		return viserInt;
	}	
	
	public void setViserInt(Integer viserInt) {
		this.viserInt = viserInt;
	}
	public String getRepeaterUUID() {
		return repeaterUUID;
	}
	public void setRepeaterUUID(String repeaterUUID) {
		this.repeaterUUID = repeaterUUID;
	}
	public String getViserStr() {
		return viserStr;
	}
	public void setViserStr(String viserStr) {
		this.viserStr = viserStr;
	}

	public int getTag16() {
		return tag16;
	}

	public void setTag16(int tag16) {
		this.tag16 = tag16;
	}

	@Override
	public String toString() {
		return "SystemInfoTLV [viserInt=" + viserInt + ", repeaterUUID=" + repeaterUUID + ", viserStr=" + viserStr + ", tag16=" + tag16 + "]";
	}

	
}
