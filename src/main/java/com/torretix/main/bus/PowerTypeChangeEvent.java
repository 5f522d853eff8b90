/*
 * Holds no fields or methods; any meaning it carries comes from the class type itself.
 */
package com.torretix.main.bus;

public class PowerTypeChangeEvent {
}
