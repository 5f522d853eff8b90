/*
 * Keeps one TCP connection: open() starts a named thread that connects with a 2500 ms timeout,
 * then reads chunks of up to 1024 bytes and passes each to the listener through onReceive. State
 * changes go as messages to mMyHandler, which updates connectStatus and calls onSocketStateChange:
 * STATE_OPEN becomes STATE_CONNECT_SUCCESS, and end of stream or any reader exception becomes
 * STATE_CLOSE. send() writes a packet and arms message 1 on the caller's handler as a reply
 * timeout. If the stream is not open yet, send() waits for it. The mode given to send() is handed
 * back with every received chunk.
 */
package com.torretix.main.net;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.torretix.main.kstTool.WeakHandlerO;
import com.torretix.main.tlv.TLVParseUtils;
import com.torretix.main.util.LogUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.util.concurrent.atomic.AtomicInteger;

public class WpsTcpClient {
	private Socket socket;
	/**
	 * Set by send() before any write; onReceive reads it for every chunk, so a reply that arrives
	 * after a newer send carries the newer mode.
	 */
	private AtomicInteger sendmodule = new AtomicInteger(0);
	private String ip;
	private int port = 17998;// 默认的端口

	private BufferedInputStream inputStream = null;
	/**
	 * Assigned by the reader thread once connected and nulled by close(); send() checks it for
	 * null to choose between writing now and deferring.
	 */
	public BufferedOutputStream outputStream = null;// 默认空

	private IWpsSocketResponse respListener;
	public final int STATE_OPEN = 1;// 网络状态1：连接开启
	public final int STATE_CLOSE = 2;// 网络状态2：连接关闭
	public final int STATE_CONNECT_SUCCESS = 3;// 网络状态3：连接成功
	public final int STATE_CONNECT_FAILED = 4;// 网络状态4：连接失败
	public final int STATE_CONNECT_WAIT = 5;// 网络状态5：连接等待
	public final int STATE_CONNECT_TIMEOUT = 6;// 网络状态6：连接超时
	/**
	 * Starts at STATE_CLOSE; in this class it changes only on mMyHandler, to STATE_CONNECT_SUCCESS
	 * or STATE_CLOSE.
	 */
	public ConnectStatus connectStatus = new ConnectStatus(STATE_CLOSE);
	/**
	 * Caller's handler; send() removes, delays or sends message what=1 on it as the timeout
	 * signal.
	 */
	private Handler mHandler = null;

	public Handler mMyHandler = new WeakHandlerO<WpsTcpClient>(this) {
		@Override
		public void handleMessage(Message msg) {
			// Once getWeakRefObject() returns null, messages are dropped and no state change
			// reaches the listener.
			if (this.getWeakRefObject() == null) {
				LogUtil.e("####finish   message=" + msg.toString());
				return;
			}
			switch (msg.what) {
			case STATE_OPEN:
				connectStatus.setConnectState(STATE_CONNECT_SUCCESS);
				if (respListener != null) {
					respListener.onSocketStateChange(connectStatus);
				}
				break;
			case STATE_CLOSE:
				connectStatus.setConnectState(STATE_CLOSE); // 网络状态2：连接关闭
				if (respListener != null) {
					respListener.onSocketStateChange(connectStatus);
				}
				break;
			}
		}
	};
	private Thread clientThread = null;
	/**
	 * 一台手机可能连接多台终端 连接终端是的id
	 */
	private String tcpClientId;

	public WpsTcpClient(IWpsSocketResponse respListener, Handler mHandler) {
		this.respListener = respListener;
		this.mHandler = mHandler;
		tcpClientId = "TCP" + System.currentTimeMillis();
	}

	public void setParameters(String ip, int port) {
		this.ip = ip;
		this.port = port;
	}

	public Socket getSocket() {
		return socket;
	}

	public void setConnectStateOk() {
		mMyHandler.sendEmptyMessage(STATE_OPEN);
	}

	/**
	 * 连接TCP
	 */
	public boolean open(String ip, int port) {
		// The lock is MyTcpClient's class object, not this instance, so open() calls on any
		// clients are serialized; it covers only starting the thread, not the connect itself.
		synchronized (MyTcpClient.class) {
			try {
				setParameters(ip, port);
				socket = new Socket();
				try {
					socket.setKeepAlive(true);
				} catch (SocketException e) {
					e.printStackTrace();
				}
				clientThread = new Thread(new Runnable() {

					@Override
					public void run() {

						try {// 参数（要连接的远程对象的IP地址，要连接的远程对象的端口，连接超时毫秒数）

							// Blocks for up to 2500 ms. A timeout or refusal throws into the catch
							// below, which closes and reports STATE_CLOSE.
							socket.connect(new InetSocketAddress(WpsTcpClient.this.ip, WpsTcpClient.this.port), 2500);

							inputStream = new BufferedInputStream(socket.getInputStream());
							outputStream = new BufferedOutputStream(socket.getOutputStream());

							mMyHandler.sendEmptyMessage(STATE_OPEN);

							LogUtil.e("ip==" + WpsTcpClient.this.ip + " 连接成功........");
							// 定义个1024字节的 缓存区 , 缓存 从字节流中 读来的字节.

							int revSize = 0;
							byte[] value = new byte[1024];
							int len = 1024;
							// 只要 你当前的socket一直处于 连接中 并且 没有断开.
							// 就一直 循环接收.
							while (socket != null && socket.isConnected()) {

								// revSize is 0 at every read, so each read fills the buffer from
								// its start with up to 1024 bytes.
								int currentSize = inputStream.read(value, revSize, len);

								LogUtil.e("================read=" + currentSize + " " + tcpClientId);
								// -1 means the peer ended the stream: STATE_CLOSE is reported and
								// the loop ends, but close() is not called on this path.
								if (currentSize == -1) {
									LogUtil.e("================read=" + currentSize);
									mMyHandler.sendEmptyMessage(STATE_CLOSE);
									break;
								} else if (currentSize > 0) {
									// A read of 0 bytes is ignored; data is passed with its real
									// length, and a new buffer is made afterwards so the listener
									// may keep the old array.
									onReceive(value, currentSize);
									value = new byte[1024];
									revSize = 0;
								}
								for (int i = 0; i < 1000000; i++) {
									i++;
								}
							}

						} catch (Exception e) {
							// close() runs first because it clears mMyHandler's queue; posting
							// STATE_CLOSE after it keeps that message from being removed.
							LogUtil.e("异常22:" + Log.getStackTraceString(e));
							close();
							mMyHandler.sendEmptyMessage(STATE_CLOSE);
						}
						LogUtil.e(Thread.currentThread().getName() + " 结束");
					}
				}, ip + tcpClientId);
				clientThread.start();
			} catch (Exception e) {
				LogUtil.e(Log.getStackTraceString(e));
			}
			// true is returned in every case, even if the thread failed to start, so the result
			// says nothing about the connection.
			return true;
		}
	}

	/**
	 * 关闭服务
	 */
	public void close() {
		LogUtil.e("关闭");
		try {
			// Drops state messages that are still queued. A reader thread that ends after this
			// still reports STATE_CLOSE.
			mMyHandler.removeCallbacksAndMessages(null);
			if (mHandler != null) {
				LogUtil.e("关闭 mHandler");
			}
			try {
				if (clientThread != null) {
					// An interrupt does not end a blocking socket read; closing the socket makes
					// that read throw, which sends the reader thread to its catch block.
					clientThread.interrupt();
				}
				socket.close();
			} catch (Exception e) {
			}
			try {

				outputStream.close();
				inputStream.close();
			} catch (Exception e) {
			}
			// With outputStream null, later send() calls take the deferred path until a new open()
			// connects.
			inputStream = null;
			outputStream = null;
			socket = null;
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}

	}

	public void stopSelf() {
		try {
			close();
			LogUtil.e("删除,清空");
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}
	}

	/***
	 * 处理返回数据包
	 */
	public void onReceive(byte[] buf, int len) {
		// Failures in hex formatting or in the listener are caught and logged here, so they do not
		// end the reader loop that calls this.
		try {
			LogUtil.e("收到包:" + TLVParseUtils.getInstance().toHexString(buf, len) + " tcpClientId=" + tcpClientId + " ip=" + ip);
			if (respListener != null) {
				respListener.onSocketResponse(connectStatus, buf, len, sendmodule.get());
			}
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}
	}

	/**
	 * 向服务发送数据
	 */
	public synchronized void send(final Packet in, final long timeout, int mo) {
		sendmodule.set(mo);
		if (mHandler != null) {
			// Cancels the timeout armed by the previous send(), so only the newest request can
			// time out.
			mHandler.removeMessages(1);
			LogUtil.e("removeMessages(1)");
		}
		if (outputStream == null) {
			// Deferred attempts at 800, 1800 and 2800 ms: with timeout 3000 and the stream open at
			// 1800 ms, the write happens then and message 1 fires at 4800 ms; still null at 2800
			// ms sends message 1 at once.
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					LogUtil.e("===1outputStream" + outputStream);
					if (outputStream != null) {
						try {
							outputStream.write(in.getPacket(), 0, in.getPacket().length);
							outputStream.flush();
						} catch (Exception e) {
							LogUtil.e("e==" + Log.getStackTraceString(e));
						}
						if (mHandler != null && timeout > 0) {
							mHandler.sendEmptyMessageDelayed(1, timeout);
						}
					} else {
						LogUtil.e("1返回超时 " + timeout);
						mHandler.postDelayed(new Runnable() {

							@Override
							public void run() {

								if (outputStream != null) {
									try {
										outputStream.write(in.getPacket(), 0, in.getPacket().length);
										outputStream.flush();
									} catch (Exception e) {
										LogUtil.e("e==" + Log.getStackTraceString(e));
									}
									if (mHandler != null && timeout > 0) {
										mHandler.sendEmptyMessageDelayed(1, timeout);
									}
								} else {
									mHandler.postDelayed(new Runnable() {

										@Override
										public void run() {
											if (outputStream != null) {
												try {
													outputStream.write(in.getPacket(), 0, in.getPacket().length);
													outputStream.flush();
												} catch (Exception e) {
													LogUtil.e("e==" + Log.getStackTraceString(e));
												}
												if (mHandler != null && timeout > 0) {
													mHandler.sendEmptyMessageDelayed(1, timeout);
												}
											} else {
												if (mHandler != null) {
													mHandler.sendEmptyMessage(1);
												}
											}
										}
									}, 1000);
								}
							}
						}, 1000);
					}
				}
			}, 800);
		} else {
			LogUtil.e("===2outputStream" + outputStream);
			if (outputStream != null) {
				try {
					outputStream.write(in.getPacket(), 0, in.getPacket().length);
					outputStream.flush();
				} catch (Exception e) {
					LogUtil.e("e==" + Log.getStackTraceString(e));
				}
				// A timeout of 0 or less arms nothing; a failed write is only logged, and the
				// timeout is still armed.
				if (mHandler != null && timeout > 0) {
					mHandler.sendEmptyMessageDelayed(1, timeout);
				}
			} else {
				LogUtil.e("返回超时2>>>" + timeout);
				if (mHandler != null) {
					mHandler.sendEmptyMessage(1);
				}
			}
		}

	}

	public AtomicInteger getSendmodule() {
		return sendmodule;
	}

	public void setSendmodule(AtomicInteger sendmodule) {
		this.sendmodule = sendmodule;
	}

	public String getTcpClientId() {
		return tcpClientId;
	}

	public void setTcpClientId(String tcpClientId) {
		this.tcpClientId = tcpClientId;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

}
