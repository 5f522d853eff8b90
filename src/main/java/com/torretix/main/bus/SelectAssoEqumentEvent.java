/*
 * An empty class outside the BaseEvent hierarchy, so only its type carries meaning.
 */
package com.torretix.main.bus;

public class SelectAssoEqumentEvent {
}
