/*
 * Event object carrying one alias string, set through the public constructor or the setter and
 * echoed by toString for logging.
 */
package com.torretix.main.bus;

/**
 * 绑定极光别名成功事件
 * @ClassName: BindJpushEvent 
 * 
 */
public class BindJpushEvent extends BaseEvent {
	/**
	 * 极光别名
	 */
	private String alaisName;
	/**
	 * Private, so callers must construct the event with an alias argument.
	 */
	private BindJpushEvent(){}
	
	public BindJpushEvent(String alaisName) {
		this.alaisName = alaisName;
	}
	
	public String getAlaisName() {
		return alaisName;
	}

	public void setAlaisName(String alaisName) {
		this.alaisName = alaisName;
	}

	@Override
	public String toString() {
		return "BindJpushEvent [alaisName=" + alaisName + "]";
	}
	
}
