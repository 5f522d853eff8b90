/*
 * Adds nothing to BaseEvent, so receivers can tell it apart only by its type.
 */
package com.torretix.main.bus;

public class RemainingNumberChangeEvent extends BaseEvent {

}
