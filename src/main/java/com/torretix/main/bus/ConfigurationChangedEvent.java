package com.torretix.main.bus;

/**
 * 屏幕方向变化事件监听
 * @ClassName: ConfigurationChangedEvent
 *
 */
public class ConfigurationChangedEvent {
}
