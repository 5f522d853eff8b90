package com.torretix.main.bus;

/**
 * 重启Repeater Service服务
 */
public class ResetRepeaterServiceEvent extends BaseEvent {

}
