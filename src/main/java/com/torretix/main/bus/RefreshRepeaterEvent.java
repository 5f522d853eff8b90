/*
 * Event object holding one int tab resource id; the public no-argument constructor leaves it at 0,
 * and toString labels output ReloadChangeTabEvent, so search logs for that name.
 */
package com.torretix.main.bus;

/**
 * @ClassName: RefreshRepeaterEvent 
 *
 */
public class RefreshRepeaterEvent extends BaseEvent {
	private int tabResid;

	public RefreshRepeaterEvent(){
	}

	public RefreshRepeaterEvent(int tabResid) {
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
		return "ReloadChangeTabEvent [tabResid=" + tabResid + "]";
	}
	
}
