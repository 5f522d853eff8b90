/*
 * Carries one int, tabResid, to receivers. The no-argument constructor leaves it 0 until
 * setTabResid is called, and toString prints only that value.
 */
package com.torretix.main.bus;

public class ReloadChangeTabEvent extends BaseEvent {

    private int tabResid;

    public ReloadChangeTabEvent() {
    }

    public ReloadChangeTabEvent(int tabResid) {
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
