package com.torretix.main.bus;

/**
 * 镜头管理员密码设置
 * @ClassName: SettingCameraAdminEvent
 *
 */
public class SettingCameraAdminEvent {
    private String userName;
    /**
     * @Fields optFlag : 0 request, 1 result, 2 stored
     */
    private int optFlag;
    private boolean isSuccess;

    public SettingCameraAdminEvent(String userName, String userPwd, int optFlag, boolean isSuccess) {
        // The password is not kept: the screen stores it from its own field.
        this.userName = userName;
        this.optFlag = optFlag;
        this.isSuccess = isSuccess;
    }

    public int getOptFlag() {
        return optFlag;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    @Override
    public String toString() {
        return "SettingCameraAdminEvent{" +
                "optFlag=" + optFlag +
                ", userName='" + userName + '\'' +
                ", isSuccess=" + isSuccess + '}';
    }
}
