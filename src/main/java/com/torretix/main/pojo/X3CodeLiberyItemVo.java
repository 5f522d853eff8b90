/*
 * Pairs a code id with a list of integers. It is the element type of the codeliberys list in
 * X3ContrlCodeResultVo.
 */
package com.torretix.main.pojo;

import java.util.ArrayList;
import java.util.List;

public class X3CodeLiberyItemVo extends X2BaseVo {
    private String codeid;
    private List<Integer> codelibery;

    public String getCodeid() {
        return codeid==null?"":codeid;
    }

    public List<Integer> getCodelibery() {
        // A null list reads as a fresh empty list that is not stored, so items added to it are
        // lost. A null id reads as "".
        return codelibery==null?new ArrayList<Integer>():codelibery;
    }

    public void setCodeid(String codeid) {
        this.codeid = codeid;
    }

    public void setCodelibery(List<Integer> codelibery) {
        this.codelibery = codelibery;
    }

    @Override
    public String toString() {
        return "X3CodeLiberyItemVo{" +
                "codeid='" + codeid + '\'' +
                ", codelibery=" + codelibery +
                '}';
    }
}
