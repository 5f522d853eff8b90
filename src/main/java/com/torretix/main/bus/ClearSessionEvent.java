package com.torretix.main.bus;

/**
 * 清除session
 * @ClassName: ClearSessionEvent
 *
 */
public class ClearSessionEvent extends BaseEvent {

}
