package com.torretix.main.bus;

/**
 * 主界面关闭事件
 * @ClassName: FinishActivityMainEvent
 *
 */
public class FinishActivityMainEvent extends BaseEvent {

}
