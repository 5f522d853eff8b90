package com.torretix.main;
import android.app.Application;
import android.util.Log;
import com.torretix.main.bus.EventBus;
import com.torretix.main.bus.RepeaterRequestEvent;
import com.torretix.main.bus.RepeaterResponseEvent;
import com.torretix.main.dao.RepearterDaoImpl;
import com.torretix.main.domain.Repeater;
import com.torretix.main.net.ConnectStatus;
import com.torretix.main.net.Packet;
import com.torretix.main.net.RepeaterContorlUnit;
import com.torretix.main.tlv.ByteOperatorVo;
import com.torretix.main.tlv.TLVParseUtils;
import com.torretix.main.tlv.TLVServiceImpl;
import com.torretix.main.util.EncryptPassword;
import com.torretix.main.util.JsonUtils;
import com.torretix.main.util.LogUtil;
import com.torretix.main.util.SharedPreferencesUtils;
import com.torretix.main.util.XEncryptByteUtil;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;

/**
 * BaseApplication
 */
public class BaseApplication extends Application {

	//应用场景当中网关列表信息（key是网关的id）
	private ConcurrentHashMap<String,RepeaterContorlUnit> repeaterConcurrentHashMap;

	/**
	 * 根据网关的uuid获取网关对象
     * @param repeaterUuid
     */
	private RepeaterContorlUnit getRepeaterContorlUnitByUuid(String repeaterUuid) {

		//首先从本地服务当中去找
		RepeaterContorlUnit repeaterContorlUnit = null;
		// Units are matched by their own uuid, not by map key, and the first match wins.
		// repeaterUuid must not be null once the map has entries. Every hit restarts the
		// connection through initStart2Connect(false).
		Iterator iterator = repeaterConcurrentHashMap.keySet().iterator();
		while (iterator.hasNext()) {
			repeaterContorlUnit = repeaterConcurrentHashMap.get(iterator.next());
			if (repeaterContorlUnit != null) {
				if (repeaterUuid.equals(repeaterContorlUnit.getRepeateruuId())) {
					repeaterContorlUnit.initStart2Connect(false);
					LogUtil.e("a>>>repeaterunit>");
					return repeaterContorlUnit;
				}
			}
		}

		//本地服务去找没有找到，通过uuid去数据库去取相应的模块信息，据说有就新建并且添加到本地服务列表当中
		Repeater repeaterNew = RepearterDaoImpl.getInstance().findRepeaterByUUid(repeaterUuid, SharedPreferencesUtils.getInstance().getUserName());
		// A missing or empty database record returns null. Callers then build a unit from the
		// event's own IP, MAC and uuid.
		if (repeaterNew != null && !repeaterNew.isEmptyRepeater()) {
			//为空的情况下，新建对象并且将这个对象放在到列表当中去
			if (!repeaterConcurrentHashMap.containsKey(repeaterNew.getRepeateruuId())) {
				//获取对应的模块的对象（新建一个）


				repeaterContorlUnit = new RepeaterContorlUnit() {
					@Override
					public void onSocketResponseS(ConnectStatus reasonId, short[] sourceBytesData, int length , int blueI) {
						// The reply is matched to whatever event was last set on this unit through
						// setEvent. If no response event maps from it, the reply is dropped.
						RepeaterResponseEvent mRepeaterResponseEvent = getRepeaterResponseEventFromReq(getEvent());
						if(mRepeaterResponseEvent!=null){
							execReceivSocketResponseBytes(this,mRepeaterResponseEvent, reasonId,sourceBytesData,length,blueI);
						}
					}
				};
				// Every unit built in this class uses port 8006.
				repeaterContorlUnit.setRepeaterPort("8006");
				repeaterContorlUnit.setRepeaterIp(repeaterNew.getRepeaterIp());
				repeaterContorlUnit.setRepeaterValue(repeaterNew.getRepeaterValue());
				repeaterContorlUnit.setRepeaterKey(repeaterNew.getRepeaterKey());
				repeaterContorlUnit.setRepeaterMac(repeaterNew.getRepeaterMac());
				repeaterContorlUnit.setRepeaterName(repeaterNew.getRepeaterName());
				repeaterContorlUnit.setRepeateruuId(repeaterNew.getRepeateruuId());
				// The connection starts before the unit is put in the map.
				repeaterContorlUnit.initStart2Connect(false);

				repeaterConcurrentHashMap.put(repeaterNew.getRepeateruuId(), repeaterContorlUnit);
				LogUtil.e("b>>>repeaterunit>");
			} else {
				LogUtil.e("c>>>repeaterunit>");
				// This is reached only when a unit is stored under this uuid but its own uuid did
				// not match in the scan above. It is returned without initStart2Connect.
				repeaterContorlUnit = repeaterConcurrentHashMap.get(repeaterNew.getRepeateruuId());
			}
		} else {
			repeaterContorlUnit = null;
		}
		return repeaterContorlUnit;
	}


	/**
	 * 分区数据写入
	 *
	 * @param sendbytesX
	 * @param repeaterContorlUnitY
	 * @return
	 * ps:数据写之前要对数据进行转义
	 */
	private List<Short[]> writeRepeaterInfoSplitAreaY(short[] sendbytesX, RepeaterContorlUnit repeaterContorlUnitY,short liuSH) {
		try {
			List<Short> writeByteList = new ArrayList<Short>();
			// This drops the first four elements and the last one. A length of 10 keeps indices 4
			// to 8, which is 5 elements. An input shorter than 5 leaves nothing, and the loop
			// below never runs.
			for (int i = 4; i < sendbytesX.length - 1; i++) {
				//去掉包头，包尾，frameID
				writeByteList.add(sendbytesX[i]);
			}
			List<Short[]> splitPackBList = new ArrayList<Short[]>();
			int maxLen = writeByteList.size();
			List<Short> tmpByteList = new ArrayList<Short>();
			for (int i = 0; i < maxLen ; i++) {
				Short byteTmp=writeByteList.get(i);
				//转义
			    Short[] replaceBytes= new XEncryptByteUtil().replaceCharacterByte(new Short[]{byteTmp});
				tmpByteList.addAll(Arrays.asList(replaceBytes));
				// Escaping runs per element, so one input can add more than one element. A chunk
				// closes once it holds 950 or more, so it can run past 950: 949 held plus a
				// two-element escape gives 951.
				if(tmpByteList.size()>=950) {//满950字节分一包
					splitPackBList.add(tmpByteList.toArray(new Short[tmpByteList.size()]));
					tmpByteList.clear();
				}
				// The last element flushes whatever is left. If the step above has just closed a
				// chunk, this adds an empty one.
				if (i == maxLen - 1) {
					splitPackBList.add(tmpByteList.toArray(new Short[tmpByteList.size()]));
					tmpByteList.clear();
					break;
				}
			}
			return new ArrayList<>();
		} catch (Exception ex) {
			LogUtil.e(Log.getStackTraceString(ex));
		}
		// Null is returned only when an exception was caught and logged.
		return null;
	}

	/**
	 * 暂不支持有线控制方式
	 * 分区数据写入
	 *
	 * @param sendbytesX
	 * @param repeaterContorlUnitY
	 */
	private void writeRepeaterInfoSplitArea(byte[] sendbytesX, RepeaterContorlUnit repeaterContorlUnitY) {

		// Wired writes are never sent. The caller always gets response code 0 with the
		// not-supported message.
		RepeaterResponseEvent myTempEvent = getRepeaterResponseEventFromReq(repeaterContorlUnitY.getEvent());
		if(myTempEvent!=null)
		{
			myTempEvent.setResponseCode(0);
			myTempEvent.setResponseMessage(getString(R.string.t_notsupportwriteway));
			EventBus.getDefault().post(myTempEvent);
		}
	}

	/**
	 * 网关远程控制密码修改
	 * @param event
     */
	private void toSetRepeaterRemotePwd(RepeaterRequestEvent event){
		//网关对象
		RepeaterContorlUnit repeaterContorlUnit = getRepeaterContorlUnitByUuid(event.getRepeaterUuid());
		// A unit built from the event gets no name, key or value. Only the IP, MAC and uuid are
		// set.
		if (repeaterContorlUnit == null) {
			//没有
			repeaterContorlUnit = new RepeaterContorlUnit() {
				@Override
				public void onSocketResponseS(ConnectStatus reasonId, short[] sourceBytesData, int length, int blueI) {
					RepeaterResponseEvent mRepeaterResponseEvent = getRepeaterResponseEventFromReq(getEvent());
					if (mRepeaterResponseEvent != null) {
						execReceivSocketResponseBytes(this, mRepeaterResponseEvent, reasonId, sourceBytesData, length, blueI);
					}
				}
			};
			repeaterContorlUnit.setRepeaterPort("8006");
			repeaterContorlUnit.setRepeaterIp(event.getNewMouleIp());
			repeaterContorlUnit.setRepeaterMac(event.getMac());
			repeaterContorlUnit.setRepeateruuId(event.getRepeaterUuid());
			repeaterContorlUnit.initStart2Connect(false);
			repeaterConcurrentHashMap.put(event.getRepeaterUuid(), repeaterContorlUnit);
		}
		//数据拼接
		repeaterContorlUnit.setEvent(event);
		Packet packet = new Packet();
		TLVParseUtils.getInstance().stringTobytes(event.getRequestData().toString());
		LogUtil.e("密码22==******");
		// The trimmed request text is encrypted first, then TLV-wrapped, escaped and framed, in
		// that order.
		byte[] sendBytes = EncryptPassword.encrypt(event.getRequestData().toString().trim());
		ByteOperatorVo codeByteVo = new ByteOperatorVo(1);
		codeByteVo.setByteData(sendBytes);
		codeByteVo.setLen(sendBytes.length);
		LogUtil.e("加密业务==" + TLVParseUtils.getInstance().toHexString(sendBytes));
		codeByteVo = TLVParseUtils.getInstance().builderSetRepeaterPWD(codeByteVo, 4096);
		Short[] toByte = new XEncryptByteUtil().replaceCharacterByte(XEncryptByteUtil.getInstance().toObjects(codeByteVo.getByteData()));
		LogUtil.e("转义后:" + TLVParseUtils.getInstance().toHexString(toByte));
		// Escaping runs before the head and foot are added, so the frame markers themselves are
		// never escaped.
		Short[] addHFByte = new XEncryptByteUtil().addHeadAndFoot2Byte(toByte);//增加包头包尾
		LogUtil.e("加包头包尾后:" + TLVParseUtils.getInstance().toHexString(addHFByte));
		packet.setdata(XEncryptByteUtil.getInstance().toPrimitives(addHFByte));
		LogUtil.e("更新远程密码" + "==sendPacket==" + TLVParseUtils.getInstance().toHexString(codeByteVo.getByteData()));
		repeaterContorlUnit.sendPacket(packet, 10000L);
	}

	/**
	 * 网关学习模式设置
	 * @param event
	 */
	private void setRepeaterStudymode(RepeaterRequestEvent event){
		RepeaterContorlUnit repeaterContorlUnit = getRepeaterContorlUnitByUuid(event.getRepeaterUuid());
		if (repeaterContorlUnit == null) {
			//没有
			repeaterContorlUnit = new RepeaterContorlUnit() {
				@Override
				public void onSocketResponseS(ConnectStatus reasonId, short[] sourceBytesData, int length, int blueI) {
					RepeaterResponseEvent mRepeaterResponseEvent = getRepeaterResponseEventFromReq(getEvent());
					if (mRepeaterResponseEvent != null) {
						execReceivSocketResponseBytes(this, mRepeaterResponseEvent, reasonId, sourceBytesData, length, blueI);
					}
				}
			};
			repeaterContorlUnit.setRepeaterPort("8006");
			repeaterContorlUnit.setRepeaterIp(event.getNewMouleIp());
			repeaterContorlUnit.setRepeateruuId(event.getRepeaterUuid());
			repeaterContorlUnit.setRepeaterMac(event.getMac());
			repeaterContorlUnit.initStart2Connect(false);
			repeaterConcurrentHashMap.put(event.getRepeaterUuid(), repeaterContorlUnit);
		}
		//数据拼接
		repeaterContorlUnit.setEvent(event);
		Packet packet = new Packet();
		// The client request id is split into two shorts, passed to the builder as its first and
		// second arguments.
		short clientReqByte[] = TLVParseUtils.getInstance().shortToByteArray(event.getClientRequestId());
		Short[] sendByte = TLVServiceImpl.getInstance().toSetRepeaterInStudyMode(clientReqByte[0],clientReqByte[1]);
		LogUtil.e("业务==" + TLVParseUtils.getInstance().toHexString(sendByte));
		// The built study-mode bytes are sent as returned. This method adds no escaping or head
		// and foot.
		packet.setdata(XEncryptByteUtil.getInstance().toPrimitives(sendByte));
		repeaterContorlUnit.sendPacket(packet, 10000L);
	}

	/**
	 * 网关读取模式设置
	 * @param event
	 */
	private void setRepeaterReadmode(RepeaterRequestEvent event){
		RepeaterContorlUnit repeaterContorlUnit = getRepeaterContorlUnitByUuid(event.getRepeaterUuid());
		if (repeaterContorlUnit == null) {
			//没有
			repeaterContorlUnit = new RepeaterContorlUnit() {
				@Override
				public void onSocketResponseS(ConnectStatus reasonId, short[] sourceBytesData, int length, int blueI) {
					RepeaterResponseEvent mRepeaterResponseEvent = getRepeaterResponseEventFromReq(getEvent());
					if (mRepeaterResponseEvent != null) {
						execReceivSocketResponseBytes(this, mRepeaterResponseEvent, reasonId, sourceBytesData, length, blueI);
					}
				}
			};
			repeaterContorlUnit.setRepeaterPort("8006");
			repeaterContorlUnit.setRepeaterIp(event.getNewMouleIp());
			repeaterContorlUnit.setRepeateruuId(event.getRepeaterUuid());
			repeaterContorlUnit.setRepeaterMac(event.getMac());
			repeaterContorlUnit.initStart2Connect(false);
			repeaterConcurrentHashMap.put(event.getRepeaterUuid(), repeaterContorlUnit);
		}
		//数据拼接
		repeaterContorlUnit.setEvent(event);
		// Read mode uses a 25000 ms timeout, where the other requests here use 10000 ms.
		repeaterContorlUnit.setRepeaterInReadMode(25000L);
	}


	/**
	 * 从服务里面移除网关对象
	 * @param event
     */
	private void removeRepeaterFromService(RepeaterRequestEvent event){
		// The lookup can create a unit from the database and start its connection just before it
		// is destroyed here.
		RepeaterContorlUnit repeaterContorlUnit = getRepeaterContorlUnitByUuid(event.getRepeaterUuid());
		if (repeaterContorlUnit != null) {
			repeaterContorlUnit.destorySelf();
			repeaterConcurrentHashMap.remove(repeaterContorlUnit.getRepeateruuId());
			LogUtil.e(" 从服务器中删除该设备===");
		}
	}

	/**
	 * 从服务里面移除所有的网关对象
	 * @param event
	 */
	private void removeAllRepeaterFromService(RepeaterRequestEvent event){
		// Each unit is destroyed before the map is cleared, so clearing does not drop a unit that
		// is still connected.
		for(RepeaterContorlUnit repeaterContorlUnit : repeaterConcurrentHashMap.values()){
			if(repeaterContorlUnit!=null)
			{
				repeaterContorlUnit.destorySelf();
			}
		}
		LogUtil.e(" 从服务器中删除该所有所有=====设备===");
		repeaterConcurrentHashMap.clear();
	}

	/**
	 * 同步定时器的信息
	 * @param event
     */
	private void syncTimingMsg(RepeaterRequestEvent event){
		RepeaterContorlUnit repeaterContorlUnit = getRepeaterContorlUnitByUuid(event.getRepeaterUuid());
		if (repeaterContorlUnit == null) {
			//没有
			repeaterContorlUnit = new RepeaterContorlUnit() {
				@Override
				public void onSocketResponseS(ConnectStatus reasonId, short[] sourceBytesData, int length, int blueI) {
					RepeaterResponseEvent mRepeaterResponseEvent = getRepeaterResponseEventFromReq(getEvent());
					if (mRepeaterResponseEvent != null) {
						execReceivSocketResponseBytes(this, mRepeaterResponseEvent, reasonId, sourceBytesData, length, blueI);
					}
				}
			};
			repeaterContorlUnit.setRepeaterPort("8006");
			repeaterContorlUnit.setRepeaterIp(event.getNewMouleIp());
			repeaterContorlUnit.setRepeateruuId(event.getRepeaterUuid());
			repeaterContorlUnit.setRepeaterMac(event.getMac());
			repeaterContorlUnit.initStart2Connect(false);
			repeaterConcurrentHashMap.put(event.getRepeaterUuid(), repeaterContorlUnit);
		}
		//数据拼接
		repeaterContorlUnit.setEvent(event);
		// requestData must already be a short[] ready to send. Any other type throws
		// ClassCastException. No escaping or head and foot are added here.
		short sendByte[] = (short[]) event.getRequestData();
		LogUtil.e("发送数据长度:" + sendByte.length);
		LogUtil.e("写入数据>:" + TLVParseUtils.getInstance().toHexString(sendByte));
		Packet packetX = new Packet();
		packetX.setdata(sendByte);
		repeaterContorlUnit.sendPacket(packetX, 10000L,2);
	}

	/**
	 * 执行情景
	 * @param event
     */
	private void doExecScene(RepeaterRequestEvent event) throws Exception{
		RepeaterContorlUnit repeaterContorlUnit = getRepeaterContorlUnitByUuid(event.getRepeaterUuid());
		if (repeaterContorlUnit == null) {
			//没有
			repeaterContorlUnit = new RepeaterContorlUnit() {
				@Override
				public void onSocketResponseS(ConnectStatus reasonId, short[] sourceBytesData, int length, int blueI) {
					RepeaterResponseEvent mRepeaterResponseEvent = getRepeaterResponseEventFromReq(getEvent());
					if (mRepeaterResponseEvent != null) {
						execReceivSocketResponseBytes(this, mRepeaterResponseEvent, reasonId, sourceBytesData, length, blueI);
					}
				}
			};
			repeaterContorlUnit.setRepeaterPort("8006");
			repeaterContorlUnit.setRepeaterIp(event.getNewMouleIp());
			repeaterContorlUnit.setRepeaterMac(event.getMac());
			repeaterContorlUnit.setRepeateruuId(event.getRepeaterUuid());
			repeaterContorlUnit.initStart2Connect(false);
			repeaterConcurrentHashMap.put(event.getRepeaterUuid(), repeaterContorlUnit);
		}
		//数据拼接
		repeaterContorlUnit.setEvent(event);
		Packet packet = new Packet();
		// Four zero elements are the fallback when the request data does not parse as a JSON
		// array.
		short[] sendBytes =new short[]{0,0,0,0};
		String requestdata = String.valueOf(event.getRequestData());
		LogUtil.e("requestdata="+requestdata);
		JSONArray jsonArray = JsonUtils.getArray(requestdata);
		if (jsonArray != null) {
			sendBytes = new short[jsonArray.length()];
			for(int i=0;i<jsonArray.length();i++) {
				// Short.valueOf throws for non-integers or values outside -32768..32767. For
				// example [1,2,300] gives 1,2,300, but 40000 throws out of this method.
				Short intx = Short.valueOf(jsonArray.get(i).toString());
				sendBytes[i] = intx;
			}
		}
		Short[] toByte = new XEncryptByteUtil().replaceCharacterByte(XEncryptByteUtil.getInstance().toObjects(sendBytes)); //字节转义
		LogUtil.e("转义后:" + TLVParseUtils.getInstance().toHexString(toByte));
		Short[] addHFByte = new XEncryptByteUtil().addHeadAndFoot2Byte(toByte);//增加包头包尾
		LogUtil.e("加包头包尾后:" + TLVParseUtils.getInstance().toHexString(addHFByte));
		packet.setdata(XEncryptByteUtil.getInstance().toPrimitives(addHFByte));
		LogUtil.e("执行情景==sendPacket==" + TLVParseUtils.getInstance().toHexString(addHFByte));
		repeaterContorlUnit.sendPacket(packet, 10000L);
	}

	/**
	 * 设置电价模版
	 * @param event
	 */
	private void getElctrilTemplate(RepeaterRequestEvent event){
		RepeaterContorlUnit repeaterContorlUnit = getRepeaterContorlUnitByUuid(event.getRepeaterUuid());
		if (repeaterContorlUnit == null) {
			//没有
			repeaterContorlUnit = new RepeaterContorlUnit() {
				@Override
				public void onSocketResponseS(ConnectStatus reasonId, short[] sourceBytesData, int length, int blueI) {
					RepeaterResponseEvent mRepeaterResponseEvent = getRepeaterResponseEventFromReq(getEvent());
					if (mRepeaterResponseEvent != null) {
						execReceivSocketResponseBytes(this, mRepeaterResponseEvent, reasonId, sourceBytesData, length, blueI);
					}
				}
			};
			repeaterContorlUnit.setRepeaterPort("8006");
			repeaterContorlUnit.setRepeaterIp(event.getNewMouleIp());
			repeaterContorlUnit.setRepeateruuId(event.getRepeaterUuid());
			repeaterContorlUnit.setRepeaterMac(event.getMac());
			repeaterContorlUnit.initStart2Connect(false);
			repeaterConcurrentHashMap.put(event.getRepeaterUuid(), repeaterContorlUnit);
		}
		//数据拼接
		repeaterContorlUnit.setEvent(event);
		// requestData must be a short[] and is sent exactly as given.
		short sendByte[] = (short[]) event.getRequestData();
		LogUtil.e("发送数据长度:" + sendByte.length);
		LogUtil.e("写入数据>:" + TLVParseUtils.getInstance().toHexString(sendByte));
		Packet packetX = new Packet();
		packetX.setdata(sendByte);
		repeaterContorlUnit.sendPacket(packetX, 10000L);
	}



}
