package com.torretix.main.bus;

/**
 * Marker event: the repeater list changed, subscribers reload.
 * @ClassName: RepeaterChangeEvent
 *
 */
public class RepeaterChangeEvent extends BaseEvent {

}
