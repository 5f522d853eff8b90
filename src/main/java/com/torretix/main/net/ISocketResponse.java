package com.torretix.main.net;

/**
 * Socket 响应监听器
 * 
 */
public interface ISocketResponse {

	/**
	 * <p>Title: onSocketResponse</p>
	 * <p>Description: 响应信息处理方法</p>
	 * @param status socket连接状态
	 * @param bs 响应信息字节数组
	 * @param offset 信息数组偏移量
	 * @param length 响应信息有效长度
	 */
	public void onSocketResponse(ConnectStatus status, short[] bs, int offset, int length);

	/**
	 * <p>Title: onSocketStateChange</p>
	 * <p>Description: socket连接状态响应</p>
	 * @param status socket状态
	 */
	public void onSocketStateChange(ConnectStatus status);

}
