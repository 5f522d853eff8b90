/*
 * Holds a single int optFlag. The public no-argument constructor leaves it 0 until setOptFlag is
 * called.
 */
package com.torretix.main.bus;

public class ZwareWarningChangeEvent extends BaseEvent {


    private int optFlag;

    public ZwareWarningChangeEvent() {

    }

    public ZwareWarningChangeEvent(int optFlag) {
        this.optFlag = optFlag;
    }

    public int getOptFlag() {
        return optFlag;
    }

    public void setOptFlag(int optFlag) {
        this.optFlag = optFlag;
    }

    @Override
    public String toString() {
        return "ZwareWarningChangeEvent{" +
                "optFlag=" + optFlag +
                '}';
    }

}
