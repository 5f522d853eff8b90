/*
 * Adds no fields to BaseEvent, so its type alone tells receivers what it signals.
 */
package com.torretix.main.bus;

public class ReportLocationEvent extends BaseEvent {

}
