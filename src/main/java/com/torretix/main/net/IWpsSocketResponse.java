package com.torretix.main.net;

/**
 * Socket 响应监听器
 * 
 *
 */
public interface IWpsSocketResponse {

	/**
	 * Method description
	 * 发送响应类型
	 * @param status
	 * @param bs
	 * @param offset
	 * @param length
	 */
	public void onSocketResponse(ConnectStatus status, byte[] bs, int offset, int length);

	/**
	 * Method description
	 * socket连接状态响应
	 * @param status
	 */
	public void onSocketStateChange(ConnectStatus status);

}
