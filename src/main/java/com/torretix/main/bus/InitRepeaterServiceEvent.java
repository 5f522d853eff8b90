package com.torretix.main.bus;

/**
 * @ClassName: InitRepeaterServiceEvent
 *
 */
public class InitRepeaterServiceEvent extends BaseEvent {

}
