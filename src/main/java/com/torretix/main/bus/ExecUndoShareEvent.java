package com.torretix.main.bus;

/**
 * 执行推出分享
 * @ClassName: ExecUndoShareEvent 
 *
 */
public class ExecUndoShareEvent extends BaseEvent {
}
