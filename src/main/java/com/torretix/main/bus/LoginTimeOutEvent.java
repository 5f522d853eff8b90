package com.torretix.main.bus;

/**
 * 登录超时提示
 * @ClassName: LoginTimeOutEvent
 *
 */
public class LoginTimeOutEvent extends BaseEvent {
	
}
