package com.torretix.main.bus;

/**
 * 解除绑定
 * @ClassName: CloseAllRepeaterServiceEvent
 *
 */
public class CloseAllRepeaterServiceEvent extends BaseEvent {

}
