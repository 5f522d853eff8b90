package com.torretix.main.bus;

/**
 * 设备控制成功后 执行该事件
 * @ClassName: ExecScenceEvent
 *
 */
public class ExecScenceEvent extends BaseEvent {

}
