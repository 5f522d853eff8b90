/*
 * Manages one TCP link to a repeater: it opens a MyTcpClient on the stored IP and port, sends
 * packets after short delays, filters incoming frames and hands the rest to the subclass through
 * onSocketResponseS. All timing runs on mHandler: delayed sends, the retry messages 22222 and
 * 33333, and message 1, which reports a timeout frame and closes the link. The timeout armed by
 * setRepeaterInReadMode is cancelled by setEvent, by any frame that passes the listener's filters,
 * and by close, which also drops every other pending send. Reconnecting always goes through close
 * first, so calling initStart2Connect wipes whatever was queued before it.
 */
package com.torretix.main.net;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.torretix.main.bus.RepeaterRequestEvent;
import com.torretix.main.kstTool.WeakHandlerO;
import com.torretix.main.pojo.ReadSysConfigVo;
import com.torretix.main.pojo.ResultCheckVo;
import com.torretix.main.tlv.ByteOperatorVo;
import com.torretix.main.tlv.TLVParseUtils;
import com.torretix.main.util.LogUtil;
import com.torretix.main.util.XEncryptByteUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class RepeaterContorlUnit {
    
	
	/**
	 * Connection states passed to onSocketResponseS; of these, only STATE_CONNECT_TIMEOUT is set
	 * in this class, by handler message 1.
	 */
	public final int STATE_OPEN = 1;
	public final int STATE_CLOSE = 2;
	public final int STATE_CONNECT_SUCCESS = 3;
	public final int STATE_CONNECT_FAILED = 4;
	public final int STATE_CONNECT_WAIT = 5;
	public final int STATE_CONNECT_TIMEOUT = 6;
	
	private String unitId;
	
	private String repeateruuId;
	private String repeaterIp;
	private String repeaterPort;
	private String repeaterName;
	private String repeaterMac;
	private String repeaterKey;
	private String repeaterValue;

	private MyTcpClient socketClient = null;
	private RepeaterRequestEvent event = null;

	/**
	 * Holds config chunks collected by callers; isReturnAllConfig and getValidateCode join their
	 * data in list order and search it, and both accept a null or empty list.
	 */
	private List<ReadSysConfigVo> readByteTmp = new ArrayList<ReadSysConfigVo>();
	private Packet testPacket = new Packet();
	/**
	 * Serves two roles: the payload of the probe packet sent right after connecting, and the frame
	 * passed to onSocketResponseS when a timeout fires.
	 */
	private short[] timeoutbyte = new short[] { 0X7E,0X00,0X00,0X00,0X00,0X00,0X7E};

	public RepeaterContorlUnit() {
		// the init packet sent after connecting is the timeout frame
		testPacket.setdata(timeoutbyte);
		// Built from the millisecond clock, so two units created in the same millisecond share an
		// id unless setUnitId replaces it.
		unitId = "UNIT_" + String.valueOf(System.currentTimeMillis());
	}

	private MyTcpClient getSocketClientxxx() { 
		
		if(socketClient == null){
			LogUtil.e("socket不存在....");
		}
		return socketClient;
	}
	
	public RepeaterRequestEvent getEvent() {
		return event;
	}

	/**
	 * Setting an event also cancels a pending timeout.
	 */
	public void setEvent(RepeaterRequestEvent event) {
		this.event = event;
		// 停止等待表象
		mHandler.removeMessages(1);
	}

	/**
	 * Returns an empty string rather than null, as getRepeaterIp and getRepeaterMac do; the other
	 * getters can return null.
	 */
	public String getRepeateruuId() {
		return repeateruuId == null ? "" : repeateruuId;
	}

	public void setRepeateruuId(String repeateruuId) {
		this.repeateruuId = repeateruuId;
	}

	public String getRepeaterIp() {
		return repeaterIp == null ? "" : repeaterIp;
	}

	public void setRepeaterIp(String repeaterIp) {
		this.repeaterIp = repeaterIp;
	}

	public String getRepeaterName() {
		return repeaterName;
	}

	public void setRepeaterName(String repeaterName) {
		this.repeaterName = repeaterName;
	}

	public String getRepeaterKey() {
		return repeaterKey;
	}

	public void setRepeaterKey(String repeaterKey) {
		this.repeaterKey = repeaterKey;
	}

	/**
	 * Arms message 1 to fire after timeoutStart milliseconds; it is dropped by setEvent, by a
	 * frame that passes the listener's filters, by close, or by any reconnect, since
	 * initStart2Connect begins with close.
	 */
	public void setRepeaterInReadMode(long timeoutStart) {

		LogUtil.e("控制器:" + getRepeateruuId() + "进入命令模式，等待"  +timeoutStart + " 后超时..");

		// 超时设置
		mHandler.sendEmptyMessageDelayed(1, timeoutStart);
	}

	/**
	 * Returns true only when no exception was thrown while opening, not that the link is up; for
	 * example, a null or non-numeric repeaterPort makes Integer.valueOf throw, the unit is closed
	 * and false is returned. When sendtest is true, testPacket goes out 200 ms later if a client
	 * still exists.
	 */
	public boolean initStart2Connect(final boolean sendtest)  {
		boolean connect_falg = true;
		try {
			// Closing first discards the old client and clears every queued runnable and message
			// on mHandler, including pending timeouts and retries.
			close();

			socketClient = new MyTcpClient(socketListener, mHandler);

			socketClient.open(repeaterIp,Integer.valueOf(repeaterPort));
			LogUtil.e("初始化连接:" + repeaterIp);

			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					
					if(socketClient != null){
						LogUtil.e("发送初始化包:");
						if(sendtest){
						   socketClient.send(testPacket, 0, 0);
						}
					}
				
				}
			}, 200);
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
			close();
			connect_falg = false;
		}
		
		return connect_falg;
	}

	/**
	 * Sends 300 ms after the call. With no client it connects first; if the client is still null
	 * at 300 ms it queues message 33333 for 400 ms later, whose handler reconnects and, if still
	 * unconnected after another 1000 ms, fires the timeout, so a dead link reports a timeout about
	 * 1.7 s after the call.
	 */
	public void sendPacket(final Packet packet,final long timeout,final int sendmodule) {

		try {
			
			if(socketClient == null){
				
				initStart2Connect(true);
				
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						
						if(socketClient == null){
							MyPacket myPacket = new MyPacket(packet, sendmodule, timeout);
							Message msg = mHandler.obtainMessage(33333, myPacket);
							mHandler.sendMessageDelayed(msg, 400);
						}else{
							socketClient.send(packet, timeout, sendmodule);
						}
						
					}}, 300);
				
			}else{
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						
						if(socketClient != null){
							socketClient.send(packet, timeout, sendmodule);
						}
					}

				}, 300);
			}
		
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}

	}

	/**
	 * Same flow as the three-argument overload with sendmodule fixed at 0, except that the 300 ms
	 * check reconnects once more before queueing message 22222, giving three connect attempts
	 * instead of two before the timeout path. Only the call itself is synchronized; the posted
	 * runnables run later on the handler's thread.
	 */
	public synchronized void sendPacket(final Packet packet,  final long timeout) {
		
		

		try {

			if(socketClient == null){
				
				initStart2Connect(true);
				
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						
						if(socketClient == null){
							MyPacket myPacket = new MyPacket(packet, 0, timeout);
							Message msg = mHandler.obtainMessage(22222, myPacket);
							// Reconnecting before the message is queued matters: the close inside
							// initStart2Connect would otherwise remove message 22222.
							initStart2Connect(true);
							mHandler.sendMessageDelayed(msg, 400);
							
							LogUtil.e("socketClient3");
						}else{
							LogUtil.e("socketClient2");
							socketClient.send(packet, timeout, 0);
						}
						
					}}, 300);
				
			}else{
				LogUtil.e("socketClient1");
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						
						socketClient.send(packet, timeout, 0);
					}

				}, 300);
			}
		
		
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}

	}
	
	
	public Handler mHandler = new WeakHandlerO(this) {

		@SuppressWarnings("rawtypes")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// The subclass receives STATE_CONNECT_TIMEOUT with timeoutbyte, sendResult 0 and
			// sendmodule 0; the link is then closed, which also drops any queued sends.
			case 1:

				LogUtil.e("RepeaterContorlUnit:" + repeateruuId + "  超时");
				ConnectStatus status = new ConnectStatus();
				status.setConnectState(STATE_CONNECT_TIMEOUT);
				onSocketResponseS(status, timeoutbyte, 0, 0);
				close();
				break;
			// Retry for the two-argument sendPacket: if the client is still null, reconnect and
			// check again 1000 ms later, falling back to message 1 when that also fails.
			case 22222:
				final MyPacket myPack = (MyPacket) msg.obj;
				
				if(socketClient == null){
					
					initStart2Connect(true);
					
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							
							if(socketClient == null){
								sendEmptyMessage(1);
							}else{
								socketClient.send(myPack.getPack(), myPack.getTimeout(), myPack.getSendmodlue());
							}
							
						}}, 1000);
					
				}else{
					socketClient.send(myPack.getPack(), myPack.getTimeout(), myPack.getSendmodlue());
				}
			
				
				break;
			// Same retry as 22222, used by the three-argument sendPacket; both resend with the
			// timeout and sendmodule stored in MyPacket.
			case 33333:

				final MyPacket myPackx = (MyPacket) msg.obj;
				
				if(socketClient == null){
					
					initStart2Connect(true);
					
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							
							if(socketClient == null){
								sendEmptyMessage(1);
							}else{
								socketClient.send(myPackx.getPack(), myPackx.getTimeout(), myPackx.getSendmodlue());
							}
							
						}}, 1000);
					
				}else{
					socketClient.send(myPackx.getPack(), myPackx.getTimeout(), myPackx.getSendmodlue());
				}
			
				
				break;
			}
		}
	};

	/**
	 * Listener handed to MyTcpClient. Frames of two or more values are checked against the leading
	 * pairs below, and a matching frame is dropped without cancelling the timeout or reaching the
	 * subclass. Null frames and one-value frames skip every check and are forwarded.
	 */
	private ISocketResponse socketListener = new ISocketResponse() {
		@Override
		public void onSocketResponse(ConnectStatus state, short[] newbyte,
				int sendResult, int sendmodule) {
			
			
			
			LogUtil.e("socketListener收到信息:" + TLVParseUtils.getInstance().toHexString(newbyte, sendResult));
			if (newbyte != null && newbyte.length > 1) {

				if(newbyte[0] == (byte)84){
					LogUtil.e("电信的...");
					return;
				}
				if ((newbyte[0] == (byte) 100) && (newbyte[1] == (byte) 1 || newbyte[1] == (byte) 2 || newbyte[1] == (byte) 3 || newbyte[1] == (byte) 4 || newbyte[1] == (byte) 5)) {
					LogUtil.e("云端的?");
					return;
				}
				
				if ((newbyte[0] == (byte) 101) && (newbyte[1] == (byte) 1 || newbyte[1] == (byte) 2 || newbyte[1] == (byte) 3 || newbyte[1] == (byte) 4 ||newbyte[1] == (byte) 5)) {
					LogUtil.e("云端的?");
					return;
				}
				
				if ((newbyte[0] == (byte) 102) && (newbyte[1] == (byte) 1 || newbyte[1] == (byte) 2 || newbyte[1] == (byte) 3 || newbyte[1] == (byte) 4 ||newbyte[1] == (byte) 5)) {
					LogUtil.e("云端的?");
					return;
				}
				
				
				
				if ((newbyte[0] == (byte) 103) && (newbyte[1] == (byte) 1 || newbyte[1] == (byte) 2 || newbyte[1] == (byte) 3 || newbyte[1] == (byte) 4 ||newbyte[1] == (byte) 5)) {
					LogUtil.e("云端的?");
					return;
				}
				
				
				
				
				
				if ((newbyte[0] == (byte) 66) && (newbyte[1] == (byte) 1 || newbyte[1] == (byte) 2 || newbyte[1] == (byte) 3 || newbyte[1] == (byte) 4 ||newbyte[1] == (byte) 5)) {
					LogUtil.e("云端的66?");
					return;
				}
				
				if ((newbyte[0] == (byte) 65) && (newbyte[1] == (byte) 1 || newbyte[1] == (byte) 2 || newbyte[1] == (byte) 3 || newbyte[1] == (byte) 4 ||newbyte[1] == (byte) 5)) {
					LogUtil.e("云端的?");
					return;
				}
				
				if ((newbyte[0] == (byte) 64) && (newbyte[1] == (byte) 1 || newbyte[1] == (byte) 2 || newbyte[1] == (byte) 3 || newbyte[1] == (byte) 4 ||newbyte[1] == (byte) 5)) {
					LogUtil.e("云端的?");
					return;
				}
				
				if(newbyte[0] == (byte) 0  &&  newbyte[1] == (byte) 0 ){
					LogUtil.e("初始化的?");
					return;
				}
				
				
				
				if ((newbyte[0] == (byte) 30) && (newbyte[1] == (byte) 1 || newbyte[1] == (byte) 2 || newbyte[1] == (byte) 3 || newbyte[1] == (byte) 4 ||newbyte[1] == (byte) 5|| newbyte[1] == (byte) 6|| newbyte[1] == (byte) 9||newbyte[1] == (byte) 10)) {
					LogUtil.e("云端的?");
					return;
				}
				
				if ((newbyte[0] == (byte) 30) && (newbyte[1] == (byte) 20)) {
					LogUtil.e("x云端的?7e 1e 14 00 00 0a 7e");
					return;
				}
				
				if((newbyte[0] == (byte) 113)&&(newbyte[1] == (byte) 5) || (newbyte[0] == (byte) 91)&&(newbyte[1] == (byte) 3) ){
					LogUtil.e("SOS告警");
					return;
				}
				
				
				// Only frames that survived the prefix filters are parsed here; tag31 is split
				// into two values and compared with the client id from XEncryptByteUtil.
				ResultCheckVo checkVo = TLVParseUtils.getInstance().getSocketResult(
						newbyte, sendResult, 1, "");

				short[] tag31byte = TLVParseUtils.getInstance().shortToByteArray(checkVo.getTag31());
				short[] clientIp = XEncryptByteUtil.getInstance()
						.getClientRequestUUID();

				LogUtil.e("tag31:" + tag31byte[1] +" "+tag31byte[0]+"   clientIp:="+clientIp[1]+" "+clientIp[0]);

				// Frames starting 4, 2 bypass the ownership check and are dropped only when tag1
				// parses as -1. Other frames are dropped when both tag31 halves are positive and
				// neither equals clientIp[0].
				if((newbyte[0] == (byte) 4) && (newbyte[1] == (byte) 2)){
					
					if(checkVo.getTag1() == -1){
						LogUtil.e("空的？");
						return;
					}
					
				}else{
					if (tag31byte[0] > 0 && tag31byte[0] != clientIp[0]
							&& tag31byte[1] > 0 && tag31byte[1] != clientIp[0]) {
						LogUtil.e("非本人请求数据");
						return;
					}
				}
				
				
				
				
				
			}

			

			// Reaching here counts as a live reply, so the pending timeout is cancelled before the
			// subclass sees the frame.
			mHandler.removeMessages(1);

			onSocketResponseS(state, newbyte, sendResult, sendmodule);

			
		}

		@Override
		public void onSocketStateChange(ConnectStatus state) {

		}
	};

	/**
	 * Implemented by subclasses; receives every frame that passes the filters plus the timeout
	 * frame raised by message 1.
	 */
	public abstract void onSocketResponseS(ConnectStatus state, short[] newbyte,
			int sendResult, int sendmodule);

	/**
	 * Can be called when already closed, since a null client is skipped. Clearing mHandler first
	 * stops delayed sends from reaching the client being torn down.
	 */
	public synchronized void close() {
		try {
			mHandler.removeCallbacksAndMessages(null);
			if (socketClient != null)
				socketClient.close();

			socketClient = null;

			LogUtil.e("关闭::" + repeaterIp+" repeateruuId="+repeateruuId);
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}
	}
	
	
	

	public String getRepeaterValue() {
		return repeaterValue;
	}

	public void setRepeaterValue(String repeaterValue) {
		this.repeaterValue = repeaterValue;
	}

	public String getRepeaterPort() {
		return repeaterPort;
	}

	public void setRepeaterPort(String repeaterPort) {
		this.repeaterPort = repeaterPort;
	}
	
	public void resetSendmodule(){
		
	}

	public String getRepeaterMac() {
		return repeaterMac == null ? "" : repeaterMac;
	}

	public void setRepeaterMac(String repeaterMac) {
		this.repeaterMac = repeaterMac;
	}
	
	/**
	 * Unlike close, stops the client with stopSelf instead of close; afterwards the unit has no
	 * client, so the next send reconnects as usual.
	 */
	public synchronized void destorySelf(){
		try {
			LogUtil.e("删除服务:" + this.toString());
			mHandler.removeCallbacksAndMessages(null);
			if (socketClient != null){
				socketClient.stopSelf();
				socketClient = null;
			}
				
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}
	}

	public MyTcpClient getSocketClient() {
		return socketClient;
	}

	public void setSocketClient(MyTcpClient socketClient) {
		this.socketClient = socketClient;
	}
	
	
	/**
	 * Returns the live list, so chunks added by callers are what the two scans below read.
	 */
	public List<ReadSysConfigVo> getReadByteTmp() {
		return readByteTmp;
	}

	/**
	 * Joins each chunk's first getDataLen bytes and looks for a window where value i is 10, i+1 is
	 * 6, i+4 is 0 and i+5 is 53, with i+2 and i+3 unchecked. The window must fit entirely, so the
	 * six values 10,6,1,2,0,53 give true, while a stream that ends 10,6,1,2,0 gives false.
	 */
	public boolean isReturnAllConfig(){
		
		if(readByteTmp != null && readByteTmp.size() > 0) {
			ByteOperatorVo bvo = new ByteOperatorVo(1);
			for (int i = 0; i < readByteTmp.size(); i++) {
				// System.arraycopy throws IndexOutOfBoundsException if getDataLen exceeds the
				// chunk's byte array, and nothing in this method catches it.
				byte[] btemp = new byte[readByteTmp.get(i).getDataLen()];
				System.arraycopy(readByteTmp.get(i).getDataBytes(), 0, btemp, 0,readByteTmp.get(i).getDataLen());
				bvo.addArrayBytes(btemp);
			}
			short[] newbyte = bvo.getByteData();
			
			LogUtil.e("当前所有包:"+TLVParseUtils.getInstance().toHexString(newbyte));
			
			for (int i = 0; i < newbyte.length; i++) {
				    if(i + 5 < newbyte.length){
				    	if((newbyte[i] == 10)
								&&(newbyte[i+1] == 6) && (newbyte[i+4] == 0) && (newbyte[i+5] == 53) ){
				    		return true;
				    	}
				    }
					
			}
		}
		
		
		
		return false;
	}
	
	
	/**
	 * Uses the same window as isReturnAllConfig but needs three more values after it and returns
	 * the value at i+8; for 10,6,1,2,0,53,8,9,7 it returns 7. A matching window too near the end,
	 * or no match, returns 0, which cannot be told apart from a real code of 0.
	 */
	public short getValidateCode(){
		
		if(readByteTmp != null && readByteTmp.size() > 0) {
			ByteOperatorVo bvo = new ByteOperatorVo(1);
			for (int i = 0; i < readByteTmp.size(); i++) {
				byte[] btemp = new byte[readByteTmp.get(i).getDataLen()];
				System.arraycopy(readByteTmp.get(i).getDataBytes(), 0, btemp, 0,readByteTmp.get(i).getDataLen());
				bvo.addArrayBytes(btemp);
			}
			short[] newbyte = bvo.getByteData();
			
			for (int i = 0; i < newbyte.length; i++) {
				    if(i + 8 < newbyte.length){
				    	if((newbyte[i] == 10)
								&&(newbyte[i+1] == 6) && (newbyte[i+4] == 0) && (newbyte[i+5] == 53) ){
				    		return newbyte[i+8];
				    	}
				    }
					
			}
		}
		
		
		
		return 0;
	}
	
	

	public void setReadByteTmp(List<ReadSysConfigVo> readByteTmp) {
		this.readByteTmp = readByteTmp;
	}

	public String getUnitId() {
		return unitId;
	}

	public void setUnitId(String unitId) {
		this.unitId = unitId;
	}
    @Override
	public String toString() {
    	
    	String socketMSg = "";
    	
    	if(socketClient != null){
    		 // The client's id and IP are prefixed only while a client exists.
    		 socketMSg = "tcpClientID:"+socketClient.getTcpClientId()+" ip="+socketClient.getIp();
    	}
    	
    	
		return   socketMSg + "RepeaterContorlUnit [unitId=" + unitId + ", repeateruuId=" + repeateruuId + ", repeateruuId=" + repeateruuId
				+ ", repeaterIp=" + repeaterIp + ", repeaterPort="
				+ repeaterPort + ", repeaterName=" + repeaterName
				+ " repeaterMac=" + repeaterMac + ", repeaterKey="
				+ repeaterKey + ", repeaterValue=" + repeaterValue
				+ ", socketClient=" + socketClient + ", event=" + event
				+ ", readByteTmp=" + readByteTmp + ", mHandler=" + mHandler
				+ ", socketListener=" + socketListener + " ]";
	}
	

	
	

}
