/*
 * Event object carrying one int, a tab resource id; the no-argument constructor is public and
 * leaves tabResid at 0.
 */
package com.torretix.main.bus;

/**
 * @ClassName: ChangeTabEvent 
 *
 */
public class ChangeTabEvent extends BaseEvent {
	private int tabResid;

	public ChangeTabEvent(){
	}

	public ChangeTabEvent(int tabResid) {
		this.tabResid = tabResid;
	}

	public int getTabResid() {
		return tabResid;
	}

	public void setTabResid(int tabResid) {
		this.tabResid = tabResid;
	}

	@Override
	public String toString() {
		return "ChangeTabEvent [tabResid=" + tabResid + "]";
	}
	
}
