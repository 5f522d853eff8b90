package com.torretix.main.bus;

/**
 * 设备模式切换监听
 * @ClassName: ArmStatusChangeEvent 
 *
 */
public class ArmStatusChangeEvent extends BaseEvent{
    
}
