/*
 * Gathers one Repeater with its Electrical entries while a TLV group list is processed. The list
 * starts as an empty ArrayList, so addElectrical works right away.
 */
package com.torretix.main.pojo;

import com.torretix.main.domain.Electrical;
import com.torretix.main.domain.Repeater;

import java.util.ArrayList;
import java.util.List;

/**
 * 处理TLV的group列表
 *
 */
public class SaveTmpVo {
    private Repeater repeater;

    private List<Electrical> electricalList = new ArrayList<Electrical>();

    public Repeater getRepeater() {
        return repeater;
    }

    public void setRepeater(Repeater repeater) {
        this.repeater = repeater;
    }

    public List<Electrical> getElectricalList() {
        return electricalList;
    }

    public void setElectricalList(List<Electrical> electricalList) {
        this.electricalList = electricalList;
    }

    /**
     * Appends to whatever list is current, including one passed in through setElectricalList;
     * after setElectricalList(null), this call throws NullPointerException.
     */
    public void addElectrical(Electrical ec) {
        this.electricalList.add(ec);
    }

}
