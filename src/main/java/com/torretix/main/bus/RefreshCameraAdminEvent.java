/*
 * Carries a user name, a password and an operation flag. Unlike most events here it does not
 * extend BaseEvent, so EventBus.post skips its getTag logging step for it.
 */
package com.torretix.main.bus;

/**
 * 镜头视频 设置后刷新标识
 * @ClassName: RefreshCameraAdminEvent
 *
 */
public class RefreshCameraAdminEvent {
	private String userName;
	private String userPwd;
	/**
	 * @Fields optFlag : 操作标识
	 */
	private int optFlag;
	private RefreshCameraAdminEvent() {
	}
	
	public RefreshCameraAdminEvent(String userName, String userPwd, int optFlag) {
		this.userName = userName;
		this.userPwd = userPwd;
		this.optFlag = optFlag;
	}
	
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getUserPwd() {
		return userPwd;
	}
	public void setUserPwd(String userPwd) {
		this.userPwd = userPwd;
	}
	public int getOptFlag() {
		return optFlag;
	}
	public void setOptFlag(int optFlag) {
		this.optFlag = optFlag;
	}
	
	@Override
	public String toString() {
		// Output is labelled SettingCameraAdminEvent and includes userPwd verbatim alongside the
		// user name and the flag.
		return "SettingCameraAdminEvent{" +
				"optFlag=" + optFlag +
				", userName='" + userName + '\'' +
				", userPwd='" + userPwd + '\'';
	}
}
