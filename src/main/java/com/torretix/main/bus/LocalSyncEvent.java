/*
 * Event object carrying two flags, whether remote data should be loaded and whether this is a
 * login sync. It also carries a tag, written to the tag field that the class inherits, since it
 * declares none itself.
 */
package com.torretix.main.bus;

public class LocalSyncEvent extends BaseEvent {
	/**
	 * @Fields isLoadRemote : 是否需要加载远程数据
	 */
	private boolean isLoadRemote;
	/**
	 * @Fields isLoginSync :登录同步
	 */
	private boolean isLoginSync;

	/**
	 * Private, so both flags and the tag must be given.
	 */
	private LocalSyncEvent() {
	}

	public LocalSyncEvent(boolean isLoadRemote, boolean isLoginSync,String tag) {
		this.isLoadRemote = isLoadRemote;
		this.isLoginSync = isLoginSync;
		this.tag = tag;
	}

	public boolean isLoadRemote() {
		return isLoadRemote;
	}

	public void setLoadRemote(boolean isLoadRemote) {
		this.isLoadRemote = isLoadRemote;
	}

	public boolean isLoginSync() {
		return isLoginSync;
	}

	public void setLoginSync(boolean isLoginSync) {
		this.isLoginSync = isLoginSync;
	}

	@Override
	public String toString() {
		return "LocalSyncEvent [isLoadRemote=" + isLoadRemote + ", isLoginSync=" + isLoginSync + ", tag=" + tag + "]";
	}
	
	
}
