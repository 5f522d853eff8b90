package com.torretix.main.pojo;

/**
 * Holds a loop index for use inside a posted Runnable.
 */
public class IntegerTmpVo {

    private int index;

    public IntegerTmpVo(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
}
