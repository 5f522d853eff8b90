/*
 * Mutable holder for one thermostat command step: its index, whether it has run, whether it
 * succeeded, and the command values as shorts.
 */
package com.torretix.main.pojo;

public class ThermostatExecVo {
    private boolean isSuccess;
    private int index; //执行组合命令的下标
    private boolean isRunned;
    private  short[] cmdBytes;

    public ThermostatExecVo() {
    }

    public ThermostatExecVo(int index, boolean isRunned,short[] cmdBytes) {
        this.index = index;
        this.isRunned = isRunned;
        this.cmdBytes = cmdBytes;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public boolean isRunned() {
        return isRunned;
    }

    public void setRunned(boolean runned) {
        isRunned = runned;
    }

    /**
     * A null array, which the no-arg constructor leaves in place, is swapped for an empty one and
     * stored, so callers never receive null.
     */
    public   short[] getCmdBytes() {
        if(cmdBytes == null){
            cmdBytes =  new short[]{};
        }
        return cmdBytes;
    }

    public  void setCmdBytes( short[] cmdBytes) {
        this.cmdBytes = cmdBytes;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public void setSuccess(boolean success) {
        isSuccess = success;
    }
}
