/*
 * Holds a result code and a temperature kept as text.
 */
package com.torretix.main.pojo;

import com.torretix.main.util.RemoteUtils;

public class X2TemplateResultVo {

	private int resultCode;
	private String temperature;
	public int getResultCode() {
		return resultCode;
	}
	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}
	public String getTemperature() {
		// Whatever RemoteUtils.isEmpty flags as empty is returned as "". Any other value is
		// returned unchanged.
		return RemoteUtils.isEmpty(temperature)?"":temperature;
	}
	public void setTemperature(String temperature) {
		this.temperature = temperature;
	}
	@Override
	public String toString() {
		return "X2TemplateResultVo{" +
				"resultCode=" + resultCode +
				", temperature='" + temperature + '\'' +
				'}';
	}
}
