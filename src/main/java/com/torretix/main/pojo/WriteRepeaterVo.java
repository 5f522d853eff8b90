/*
 * Bundles a Repeater with the data to write to it: a single Electrical, a list of Electricals or a
 * TimingEntity. The no-argument constructor is private, so every instance comes from one of the
 * three public constructors. Each of these sets repeater and one of the three payloads; the other
 * two stay null until a setter fills them. A reader can test which payload is non-null to learn
 * the kind of write, and must not assume electricalList is non-null.
 */
package com.torretix.main.pojo;

import com.torretix.main.domain.Electrical;
import com.torretix.main.domain.Repeater;
import com.torretix.main.domain.TimingEntity;

import java.util.List;

/**
 * 写网关信息的列表
 *
 */
public class WriteRepeaterVo {

    /**
     * 网关信息
     */
    private Repeater repeater;

    /**
     * 电器信息
     */
    private List<Electrical> electricalList;
    /***
     * 单个电器信息
     */
    private Electrical electrical;
    /**
     * 定时信息
     */
    private TimingEntity timingEntity;

    private WriteRepeaterVo() {
    }

    public WriteRepeaterVo(Repeater repeaterX, Electrical electricalX) {
        this.repeater = repeaterX;
        this.electrical = electricalX;
    }

    /**
     * Keeps the caller's list reference, so later changes the caller makes to that list show up
     * here.
     */
    public WriteRepeaterVo(Repeater repeaterx,
                           List<Electrical> electricalListx) {
        this.repeater = repeaterx;
        this.electricalList = electricalListx;
    }

    public WriteRepeaterVo(Repeater repeaterx, TimingEntity timingEntityx) {
        this.repeater = repeaterx;
        this.timingEntity = timingEntityx;
    }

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

    public Electrical getElectrical() {
        return electrical;
    }

    public void setElectrical(Electrical electrical) {
        this.electrical = electrical;
    }

    public TimingEntity getTimingEntity() {
        return timingEntity;
    }

    public void setTimingEntity(TimingEntity timingEntity) {
        this.timingEntity = timingEntity;
    }

}
