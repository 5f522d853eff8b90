/*
 * Event object with a remote-loading flag and a tag written to the tag field inherited from
 * BaseEvent; the private no-argument constructor forces both through the public one.
 */
package com.torretix.main.bus;

public class LocalSyncNotEvent extends BaseEvent {
	/**
	 * @Fields isLoadRemote : 是否需要加载远程数据
	 */
	private boolean isLoadRemote;

	private LocalSyncNotEvent() {
	}

	public LocalSyncNotEvent(boolean isLoadRemote,String tag) {
		this.isLoadRemote = isLoadRemote;
		this.tag = tag;
	}

	public boolean isLoadRemote() {
		return isLoadRemote;
	}

	public void setLoadRemote(boolean isLoadRemote) {
		this.isLoadRemote = isLoadRemote;
	}
	
	@Override
	public String toString() {
		return "LocalSyncNotEvent [isLoadRemote=" + isLoadRemote + ", tag=" + tag + "]";
	}
	
}
