/*
 * Immutable event that carries camera admin credentials, an operation stage and an outcome; the
 * constructor sets every field once and the getters only read them.
 */
package com.torretix.main.bus;

/**
 * 镜头管理员密码设置
 * @ClassName: SettingCameraAdminEvent
 *
 */
public class SettingCameraAdminEvent {
    private String userName;
    private String userPwd;
    /**
     * @Fields optFlag : 0 request, 1 result, 2 stored
     */
    private int optFlag;
    private boolean isSuccess;

    public SettingCameraAdminEvent(String userName, String userPwd, int optFlag, boolean isSuccess) {
        this.userName = userName;
        this.userPwd = userPwd;
        this.optFlag = optFlag;
        this.isSuccess = isSuccess;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserPwd() {
        return userPwd;
    }

    public int getOptFlag() {
        return optFlag;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    @Override
    public String toString() {
        // Prints optFlag, userName and isSuccess but leaves out userPwd, so logging the event
        // never writes the password.
        return "SettingCameraAdminEvent{" +
                "optFlag=" + optFlag +
                ", userName='" + userName + '\'' +
                ", isSuccess=" + isSuccess + '}';
    }
}
