package com.torretix.main.bus;

/**
 * @ClassName: AlarmerChangeEvent
 *
 */
public class AlarmerChangeEvent extends BaseEvent {

}
