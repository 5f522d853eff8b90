/*
 * Carries received bytes as a CopyOnWriteArrayList of Short, the frame head and tail markers in a
 * Short array, and a success flag. All three start unset: the list and array are null and the flag
 * is false until setters run.
 */
package com.torretix.main.pojo;

import java.util.Arrays;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReceiBytesVo {
    /**
     * 字节集
     */
    private CopyOnWriteArrayList<Short> listBytes;
    /**
     * 帧头,帧尾
     */
    private Short[] posByte;

    private boolean isSucess;

    /**
     * Returns the stored list itself, so changes made through it are seen by every holder of this
     * object; CopyOnWriteArrayList lets readers iterate while another thread adds.
     */
    public CopyOnWriteArrayList<Short> getListBytes() {
        return listBytes;
    }

    public void setListBytes(CopyOnWriteArrayList<Short> listBytes) {
        this.listBytes = listBytes;
    }

    public Short[] getPosByte() {
        return posByte;
    }

    public void setPosByte(Short[] posByte) {
        this.posByte = posByte;
    }

    public boolean isSucess() {
        return isSucess;
    }

    public void setSucess(boolean isSucess) {
        this.isSucess = isSucess;
    }

    @Override
    public String toString() {
        return "ReceiBytesVo [listBytes=" + listBytes + ", posByte=" + Arrays.toString(posByte) + ", isSucess=" + isSucess + "]";
    }

}
