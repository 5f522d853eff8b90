/*
 * Event object holding an operation flag and an item index, both fixed by the public constructor
 * and changeable through setters; it overrides no toString.
 */
package com.torretix.main.bus;

public class ChangeNickNameEvent extends BaseEvent {
	/**
	 * @Fields optFlag : 操作标识
	 */
	private int optFlag;
	/**
	 * @Fields position : 操作item的索引
	 */
	private int position;
	
	/**
	 * Private, so both ints must be given.
	 */
	private ChangeNickNameEvent(){}
	
	
	public ChangeNickNameEvent(int optFlag,int position) {
		this.optFlag = optFlag;
		this.position = position;
	}


	public int getOptFlag() {
		return optFlag;
	}
	public void setOptFlag(int optFlag) {
		this.optFlag = optFlag;
	}
	public int getPosition() {
		return position;
	}
	public void setPosition(int position) {
		this.position = position;
	}
	
	
}
