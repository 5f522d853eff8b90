/*
 * Holds one integer capability code, with a getter, a setter and a toString that prints it.
 */
package com.torretix.main.pojo;

public class X2CapabilityVo {
	private int capabilitycode;

	public int getCapabilitycode() {
		return capabilitycode;
	}

	public void setCapabilitycode(int capabilitycode) {
		this.capabilitycode = capabilitycode;
	}

	@Override
	public String toString() {
		return "X2CapabilityVo{" +
				"capabilitycode=" + capabilitycode +
				'}';
	}
}
