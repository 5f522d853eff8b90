/*
 * Event object carrying a repeater uuid and a tag written to the inherited tag field; its
 * no-argument constructor is private, so both come from the public constructor.
 */
package com.torretix.main.bus;

public class LocalSyncTimingEvent extends BaseEvent {
	/**
	 * @Fields repeateruuId : 集中器id
	 */
	private String repeateruuId;

	private LocalSyncTimingEvent() {
	}

	public LocalSyncTimingEvent(String repeateruuId,String tag) {
		this.repeateruuId = repeateruuId;
		this.tag=tag;
	}

	public String getRepeateruuId() {
		return repeateruuId;
	}

	public void setRepeateruuId(String repeateruuId) {
		this.repeateruuId = repeateruuId;
	}
	
	@Override
	public String toString() {
		return "LocalSyncTimingEvent [repeateruuId=" + repeateruuId + ", tag=" + tag + "]";
	}
	
}
