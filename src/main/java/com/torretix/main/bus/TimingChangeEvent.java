/*
 * Carries an optFlag and, optionally, a TimingEntity, its position and a check flag. The three
 * public constructors fill progressively more fields: the one-argument form leaves the entity
 * null, position 0 and isCheck false, and the three-argument form leaves only isCheck false. There
 * is no toString override, so printing uses the inherited one.
 */
package com.torretix.main.bus;

import com.torretix.main.domain.TimingEntity;

public class TimingChangeEvent extends BaseEvent {

	private int optFlag = 0;

	private TimingEntity timingEntity;

	private int position;

	private boolean isCheck;

	private TimingChangeEvent() {

	}

	public TimingChangeEvent(int optFlag) {
		this.optFlag = optFlag;
	}

	public TimingChangeEvent(int optFlag, TimingEntity timingEntity, int position) {
		this.optFlag = optFlag;
		this.timingEntity = timingEntity;
		this.position = position;
	}

	public TimingChangeEvent(int optFlag, TimingEntity timingEntity, boolean isCheck, int position) {
		this.optFlag = optFlag;
		this.timingEntity = timingEntity;
		this.isCheck = isCheck;
		this.position = position;

	}

	public int getOptFlag() {
		return optFlag;
	}

	public void setOptFlag(int optFlag) {
		this.optFlag = optFlag;
	}

	public TimingEntity getTimingEntity() {
		return timingEntity;
	}

	public void setTimingEntity(TimingEntity timingEntity) {
		this.timingEntity = timingEntity;
	}

	public boolean isCheck() {
		return isCheck;
	}

	public void setCheck(boolean check) {
		isCheck = check;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

}
