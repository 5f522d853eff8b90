package com.torretix.main;
import android.app.Application;
import android.util.Log;
import com.torretix.main.bus.EventBus;
import com.torretix.main.bus.ReloginAsicEvent;
import com.torretix.main.bus.RepeaterRequestEvent;
import com.torretix.main.bus.RepeaterResponseEvent;
import com.torretix.main.bus.WpsRequestEvent;
import com.torretix.main.dao.RepearterDaoImpl;
import com.torretix.main.domain.Repeater;
import com.torretix.main.net.ConnectStatus;
import com.torretix.main.net.Packet;
import com.torretix.main.net.RepeaterContorlUnit;
import com.torretix.main.net.WpsContorlUnit;
import com.torretix.main.tlv.TLVParseUtils;
import com.torretix.main.tlv.TLVServiceImpl;
import com.torretix.main.util.JsonUtils;
import com.torretix.main.util.LogUtil;
import com.torretix.main.util.RemoteUtils;
import com.torretix.main.util.SharedPreferencesUtils;
import com.torretix.main.wps.WpsResultVo;
import java.lang.ref.WeakReference;
import java.util.concurrent.ConcurrentHashMap;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

/**
 * Application-wide holder of the long connections to repeaters, keyed by repeater uuid. It turns
 * bus events into packets sent on those connections.
 */
public class BaseApplication extends Application {

   

    /**
     * 长连接实例缓存
     */
    private ConcurrentHashMap<String, RepeaterContorlUnit> repeaterConcurrentHashMap;

   

    /**
     * 设置中继器主人用户
     *
     * @param event 请求内容
     */
    private void setRepeaterMasterRepeaterVo(final RepeaterRequestEvent event) {
        // Looks up the cached unit by mac first, then by uuid. A new connection is created only
        // when both miss.
        RepeaterContorlUnit repeaterContorlUnitX = getRepeaterContorlUnitByMac(event.getMac(), event.getNewMouleIp());
        LogUtil.e("根据mac取得:" + (repeaterContorlUnitX != null ? repeaterContorlUnitX.getRepeateruuId() : " null"));
        if (repeaterContorlUnitX == null) {
            repeaterContorlUnitX = getRepeaterContorlUnitByUuid(event.getRepeaterUuid());
        }
        LogUtil.e("根据uuid取得:" + (repeaterContorlUnitX != null ? repeaterContorlUnitX.getRepeateruuId() : " null"));
        if (repeaterContorlUnitX == null) {
            LogUtil.e("repeaterContorlUnitX=" + repeaterContorlUnitX + event.getNewMouleIp());

            // Each response builds a fresh RepeaterResponseEvent from the request stored on this
            // unit at that moment. If no request is stored, the reply is ignored.
            repeaterContorlUnitX = new RepeaterContorlUnit() {
                @Override
                public void onSocketResponseS(ConnectStatus connectStatus, short[] bytes, int read, int sendmodule) {

                    RepeaterResponseEvent repeaterResponseEvent = getRepeaterResponseEventFromReq(getEvent());
                    if (repeaterResponseEvent != null) {
                        execReceivSocketResponseBytes(this, repeaterResponseEvent, connectStatus, bytes, read, sendmodule);

                    }
                }

            };
            repeaterContorlUnitX.setRepeaterPort("8006");
            repeaterContorlUnitX.setRepeaterIp(event.getNewMouleIp());
            repeaterContorlUnitX.setRepeaterMac(event.getMac());
            repeaterContorlUnitX.setRepeateruuId(event.getRepeaterUuid());
            repeaterContorlUnitX.initStart2Connect(false);
            // Cached under the request uuid, so later uuid lookups reuse this connection.
            repeaterConcurrentHashMap.put(event.getRepeaterUuid(), repeaterContorlUnitX);
        } else if (repeaterContorlUnitX != null
                && !repeaterContorlUnitX.getRepeaterIp().equalsIgnoreCase(event.getNewMouleIp())) {
            repeaterContorlUnitX.setRepeaterIp(event.getNewMouleIp());
            repeaterContorlUnitX.initStart2Connect(false);
        } else {
            // An unchanged IP still triggers initStart2Connect before sending.
            repeaterContorlUnitX.initStart2Connect(false);

        }

        // The anonymous callback rebuilds its response from getEvent(), so the request must be
        // attached before sendPacket or the reply is matched to the previous request.
        repeaterContorlUnitX.setEvent(event);
        // Request data must be a short[]. Any other type throws ClassCastException, which the
        // caller's catch only logs.
        short sendByte[] = (short[]) (short[]) event.getRequestData();
        LogUtil.e("发送数据长度:" + sendByte.length);
        LogUtil.e("设置主人数据>:" + TLVParseUtils.getInstance().toHexString(sendByte));
        Packet packetX = new Packet();
        packetX.setdata(sendByte);
        // This request uses 6000L as the sendPacket limit, while the other requests in this class
        // use 10000L.
        repeaterContorlUnitX.sendPacket(packetX, 6000L);

    }

    /**
     * 执行方法 #########################################
     */
    @Subscriber(mode = ThreadMode.ASYNC, tag = "write_timing_tag")
    public void onAsyncTaskResultX(final RepeaterRequestEvent event) throws Exception {
        if (event != null) {
            try {
                // On the timing tag only business id 400003 is handled. Other ids are ignored.
                switch (event.getRequestBusinessId()) {
                    case 400003:
                        syncTimingMsg(event);
                        break;
                    default:
                        break;
                }


            } catch (Exception e) {
                // Exceptions are logged and swallowed, so a failed request never propagates to the
                // bus thread.
                LogUtil.e(Log.getStackTraceString(e));
            }
        }
    }

    /**
     * Dispatches a repeater request by business id. Unknown ids do nothing, and any exception is
     * only logged.
     */
    private void doTaskThreadExec(final RepeaterRequestEvent event) {
        try {
            switch (event.getRequestBusinessId()) {
                case 20009:
                case 30091:
                    RepeaterContorlUnit repeaterContorlUnitX = null;
                    // For "XXXX8888_____" uuids the unit is not taken from the cache. The database
                    // record only refreshes the IP of an already cached unit, so
                    // repeaterContorlUnitX stays null here and a new unit is built below.
                    if (!event.getRepeaterUuid().startsWith("XXXX8888_____")) {
                        repeaterContorlUnitX = getRepeaterContorlUnitByMac(event.getMac(), event.getNewMouleIp());
                        LogUtil.e("非XXXX8888根据mac取得:" + (repeaterContorlUnitX != null ? repeaterContorlUnitX.getRepeateruuId() : " null"));
                        if (repeaterContorlUnitX == null) {
                            repeaterContorlUnitX = getRepeaterContorlUnitByUuid(event.getRepeaterUuid());
                        }
                    } else {
                        Repeater repeaterNew = RepearterDaoImpl.getInstance().findRepeaterByMacX(event.getMac(), SharedPreferencesUtils.getInstance().getUserName());
                        if (repeaterNew != null &&
                                !repeaterNew.isEmptyRepeater()
                                && repeaterConcurrentHashMap.containsKey(repeaterNew.getRepeateruuId())) {

                            RepeaterContorlUnit tmpRepeaterContorlUnit = repeaterConcurrentHashMap.get(repeaterNew.getRepeateruuId());
                            if ((!repeaterNew.getRepeaterIp().equals(event.getNewMouleIp()))) {

                                tmpRepeaterContorlUnit.setRepeaterIp(event.getNewMouleIp());
                                LogUtil.e("xx更新本地ip::: mac=" + event.getMac() + " newIp=" + event.getNewMouleIp());
                                tmpRepeaterContorlUnit.initStart2Connect(false);
                                repeaterConcurrentHashMap.put(repeaterNew.getRepeateruuId(), tmpRepeaterContorlUnit);
                            }
                        }
                    }
                    LogUtil.e("根据uuid取得:" + (repeaterContorlUnitX != null ? repeaterContorlUnitX.getRepeateruuId() : " null"));
                    if (repeaterContorlUnitX == null) {

                        LogUtil.e("repeaterContorlUnitX=" + repeaterContorlUnitX + event.getNewMouleIp());

                        // Unlike the other cases, this unit is not put into
                        // repeaterConcurrentHashMap, so a later request cannot find it by uuid.
                        repeaterContorlUnitX = new RepeaterContorlUnit() {
                            @Override
                            public void onSocketResponseS(ConnectStatus connectStatus, short[] bytes, int read, int sendmodule) {

                                RepeaterResponseEvent repeaterResponseEvent = getRepeaterResponseEventFromReq(getEvent());
                                if (repeaterResponseEvent != null) {
                                    execReceivSocketResponseBytes(this, repeaterResponseEvent, connectStatus, bytes, read, sendmodule);


                                    // After the reply is handled, a connection opened for a
                                    // "XXXX8888_____" uuid is closed when the current user has no
                                    // non-empty repeater record for that mac.
                                    Repeater repeaterNew = RepearterDaoImpl.getInstance().findRepeaterByMacX(repeaterResponseEvent.getMac(), SharedPreferencesUtils.getInstance().getUserName());
                                    if ((repeaterNew == null ||
                                            repeaterNew.isEmptyRepeater())
                                            && repeaterResponseEvent.getRepeaterUuid().startsWith("XXXX8888_____")) {
                                        close();
                                    }

                                }
                            }

                        };
                        repeaterContorlUnitX.setRepeaterPort("8006");
                        repeaterContorlUnitX.setRepeaterIp(event.getNewMouleIp());
                        repeaterContorlUnitX.setRepeaterMac(event.getMac());
                        repeaterContorlUnitX.setRepeateruuId(event.getRepeaterUuid());
                        repeaterContorlUnitX.initStart2Connect(false);

                    } else if (repeaterContorlUnitX != null
                            && !repeaterContorlUnitX.getRepeaterIp().equalsIgnoreCase(event.getNewMouleIp())) {
                        // Closes the old socket before switching the IP, so two connections for
                        // one unit do not coexist. setRepeaterMasterRepeaterVo reconnects without
                        // this close.
                        repeaterContorlUnitX.close();
                        repeaterContorlUnitX.setRepeaterIp(event.getNewMouleIp());
                        repeaterContorlUnitX.initStart2Connect(false);
                    } else if (repeaterContorlUnitX.getSocketClient() == null) {
                        repeaterContorlUnitX.initStart2Connect(false);
                    }
                    LogUtil.e("repeaterContorlUnitXaaa =" + repeaterContorlUnitX);


                    repeaterContorlUnitX.setEvent(event);
                    Packet packetX = new Packet();
                    // The client request id is split into two shorts, and toGetSysconfig takes
                    // both halves in this order.
                    short clientRequestUUID[] = TLVParseUtils.getInstance().shortToByteArray(event.getClientRequestId());

                    Short setdata[] = TLVServiceImpl.getInstance().toGetSysconfig(clientRequestUUID[0], clientRequestUUID[1]);

                    packetX.setdata(setdata);


                    LogUtil.e("==sendPacket==" + TLVParseUtils.getInstance().toHexString(setdata));

                    repeaterContorlUnitX.sendPacket(packetX, 10000L);

                    break;
                case 30001:
                    // Lookup is by uuid only. An existing unit keeps its old IP even if the
                    // request carries a new one.
                    RepeaterContorlUnit repeaterContorlUnit = getRepeaterContorlUnitByUuid(event.getRepeaterUuid());
                    LogUtil.e("找到repeaterContorlUnit=" + repeaterContorlUnit);

                    if (repeaterContorlUnit == null) {
                        repeaterContorlUnit = new RepeaterContorlUnit() {
                            @Override
                            public void onSocketResponseS(ConnectStatus connectStatus, short[] bytes, int read, int sendmodule) {

                                RepeaterResponseEvent repeaterResponseEvent = getRepeaterResponseEventFromReq(getEvent());
                                if (repeaterResponseEvent != null) {
                                    execReceivSocketResponseBytes(this, repeaterResponseEvent, connectStatus, bytes, read, sendmodule);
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
                    repeaterContorlUnit.setEvent(event);
                    Packet packet = new Packet();
                    short sendBytes[] = (short[]) (short[]) event.getRequestData();

                    packet.setdata(sendBytes);
                    LogUtil.e("发送空调控制码==sendPacket==" + TLVParseUtils.getInstance().toHexString(sendBytes));
                    repeaterContorlUnit.sendPacket(packet, 10000L);
                    break;

                case 30018:
                case 31018:
                    RepeaterContorlUnit repeaterContorlUnit1 = getRepeaterContorlUnitByUuid(event.getRepeaterUuid());
                    if (repeaterContorlUnit1 == null) {
                        repeaterContorlUnit1 = new RepeaterContorlUnit() {
                            @Override
                            public void onSocketResponseS(ConnectStatus connectStatus, short[] bytes, int read, int sendmodule) {

                                RepeaterResponseEvent repeaterResponseEvent = getRepeaterResponseEventFromReq(getEvent());
                                if (repeaterResponseEvent != null) {
                                    execReceivSocketResponseBytes(this, repeaterResponseEvent, connectStatus, bytes, read, sendmodule);
                                }
                            }

                        };
                        repeaterContorlUnit1.setRepeaterPort("8006");
                        repeaterContorlUnit1.setRepeaterIp(event.getNewMouleIp());
                        repeaterContorlUnit1.setRepeaterMac(event.getMac());
                        repeaterContorlUnit1.setRepeateruuId(event.getRepeaterUuid());
                        repeaterContorlUnit1.initStart2Connect(false);
                        repeaterConcurrentHashMap.put(event.getRepeaterUuid(), repeaterContorlUnit1);
                    }
                    repeaterContorlUnit1.setEvent(event);
                    Packet packet1 = new Packet();
                    short sendBytes1[] = (short[]) (short[]) event.getRequestData();
                    packet1.setdata(sendBytes1);
                    LogUtil.e("直接发送控制码==sendPacket==" + TLVParseUtils.getInstance().toHexString(sendBytes1));
                    repeaterContorlUnit1.sendPacket(packet1, 10000L);
                    break;
                // All these ids share one path: reuse or create the unit by uuid and send the
                // request data as is.
                case 50018:
                case 400005:
                case 400006:
                case 400007:
                case 400008:
                case 400009:
                case 400010:
                case 400011:
                case 400012:
                case 400013:
                case 400014:
                    RepeaterContorlUnit zwaveContorlUnit = getRepeaterContorlUnitByUuid(event.getRepeaterUuid());
                    LogUtil.e("找到repeaterContorlUnit=" + zwaveContorlUnit);
                    if (zwaveContorlUnit == null) {
                        zwaveContorlUnit = new RepeaterContorlUnit() {
                            @Override
                            public void onSocketResponseS(ConnectStatus connectStatus, short[] bytes, int read, int sendmodule) {

                                RepeaterResponseEvent repeaterResponseEvent = getRepeaterResponseEventFromReq(getEvent());
                                if (repeaterResponseEvent != null) {
                                    execReceivSocketResponseBytes(this, repeaterResponseEvent, connectStatus, bytes, read, sendmodule);
                                }
                            }

                        };
                        zwaveContorlUnit.setRepeaterPort("8006");
                        zwaveContorlUnit.setRepeaterIp(event.getNewMouleIp());
                        zwaveContorlUnit.setRepeaterMac(event.getMac());
                        zwaveContorlUnit.setRepeateruuId(event.getRepeaterUuid());
                        zwaveContorlUnit.initStart2Connect(false);
                        repeaterConcurrentHashMap.put(event.getRepeaterUuid(), zwaveContorlUnit);
                    }
                    zwaveContorlUnit.setEvent(event);
                    Packet zwavePacket = new Packet();
                    short zwaveSendBytes[] = (short[]) (short[]) event.getRequestData();
                    zwavePacket.setdata(zwaveSendBytes);
                    LogUtil.e("发送zware控制码==sendPacket==" + TLVParseUtils.getInstance().toHexString(zwaveSendBytes));
                    zwaveContorlUnit.sendPacket(zwavePacket, 10000L);
                    break;
                case 400001:
                case 400002:
                    setRepeaterMasterRepeaterVo(event);
                    break;
                case 400003:
                    syncTimingMsg(event);
                    break;
                case 400004:
                    getElctrilTemplate(event);
                    break;
                case 30004:
                    toSetRepeaterRemotePwd(event);
                    break;
                case 30005:
                    setRepeaterStudymode(event);
                    break;
                case 30006:
                    setRepeaterReadmode(event);
                    break;
                case 30007:
                    removeRepeaterFromService(event);
                    break;
                case 30017:
                case 50017:
                    doExecScene(event);
                    break;
                case 30033:
                    removeAllRepeaterFromService(event);
                    break;
                default:
                    break;
            }

        } catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
        }
    }

    /**
     * Copies the routing fields of a request into a new response event. A null request gives null,
     * and the callers then skip handling.
     */
    private RepeaterResponseEvent getRepeaterResponseEventFromReq(RepeaterRequestEvent event) {
        RepeaterResponseEvent repeaterResponseEvent = null;
        if (event != null) {
            repeaterResponseEvent = new RepeaterResponseEvent();
            repeaterResponseEvent.setMac(event.getMac());
            repeaterResponseEvent.setRepeaterUuid(event.getRepeaterUuid());
            repeaterResponseEvent.setRequestBusinessId(event.getRequestBusinessId());
            repeaterResponseEvent.setRequestUuid(event.getRequestUuid());

            repeaterResponseEvent.setNewMouleIp(event.getNewMouleIp());
            repeaterResponseEvent.setElectricaluuId(event.getElectricaluuId());
            repeaterResponseEvent.setClientRequestId(event.getClientRequestId());
            repeaterResponseEvent.setRequestData(event.getRequestData());
            repeaterResponseEvent.setTag(event.getTag());
            repeaterResponseEvent.setUseTag(event.isUseTag());
        }

        return repeaterResponseEvent;
    }

    /**
     * 重启长连接
     */
    @Subscriber(mode = ThreadMode.ASYNC, tag = "tag_ReloginAsicEvent")
    public void onAsyncTaskResult(final ReloginAsicEvent event) {

        if (event != null) {
            try {
              // Exceptions from restarting the long connection are only logged.
              aisiloginExec();
            } catch (Exception e) {
                LogUtil.e(Log.getStackTraceString(e));
            }
        }
    }
    /**
     * 执行WPS请求
     */
    @org.simple.eventbus.Subscriber(mode = ThreadMode.ASYNC)
    public void onAsyncTaskResult(final WpsRequestEvent event) {
        if (event != null) {
            try {

                WpsContorlUnit tmpWpsContorlUnit = new WpsContorlUnit() {
                    @Override
                    public void onSocketResponseS(ConnectStatus connectStatus, byte[] bytes, int read, int sendmodule) {
                        WpsResultVo tmpWpsResultVo = new WpsResultVo();
                        LogUtil.e("bytes.len=" + bytes.length + " read=" + read);
                        // A zero-length read with fewer than 10 bytes in the buffer is reported as
                        // a timeout rather than parsed.
                        if (read == 0 && bytes.length < 10) {
                            tmpWpsResultVo.setResult(WpsResultVo.TIMEOUT_RESULT);
                        } else {
                            // 前4字节为数据长度
                            byte lenbyte[] = new byte[]{bytes[0], bytes[1], bytes[2], bytes[3]};
                            int len = TLVParseUtils.getInstance().byteArrayToInt(lenbyte);
                            LogUtil.e("len===" + len);
                            // The declared body length plus its 4-byte header must fit in what was
                            // read. For example, len 20 needs read of at least 24, otherwise the
                            // result is a format error.
                            if (len + 4 > read) {
                                tmpWpsResultVo.setResult(WpsResultVo.ERROR_DATA_FORMATE);
                            } else {
                                byte paramByte[] = new byte[len];
                                for (int i = 4; i < len + 4; i++) {
                                    paramByte[i - 4] = bytes[i];
                                }
                                // Decoded with the platform default charset, which is UTF-8 on
                                // Android.
                                String resultJson = new String(paramByte);
                                WpsResultVo xxWpsResultVo = JsonUtils.getGson().fromJson(resultJson, WpsResultVo.class);
                                tmpWpsResultVo.setId(xxWpsResultVo.getId());
                                tmpWpsResultVo.setReturn_Parameter(xxWpsResultVo.getReturn_Parameter());
                            }

                        }

                        // The result is posted only when a tag was set. Without one it is dropped,
                        // but the connection is still closed.
                        if (!RemoteUtils.isEmpty(getTag())) {
                            EventBus.getDefault().post(tmpWpsResultVo, getTag());
                        }
                        // Each WPS request gets its own short-lived unit, closed after its first
                        // response.
                        close();
                    }

                };

                tmpWpsContorlUnit.setTag(event.getTag());
                tmpWpsContorlUnit.setEvent(event);
                tmpWpsContorlUnit.setIp(event.getIp());
                tmpWpsContorlUnit.setPort(event.getPort());


                byte[] sendbyte = (byte[]) (byte[]) event.getRequestData();

                Packet packet = new Packet();

                packet.setdata(sendbyte);

                LogUtil.e("执行==sendPacket==" + TLVParseUtils.getInstance().toHexString(sendbyte));
                // Connects before sending. The unit has no cached connection to reuse.
                tmpWpsContorlUnit.initStart2Connect(false);
                tmpWpsContorlUnit.sendPacket(packet, 10000L);
            } catch (Exception e) {
                LogUtil.e(Log.getStackTraceString(e));
            }
        }
    }

    /**
     * 执行中转数据请求
     */
    @org.simple.eventbus.Subscriber(mode = ThreadMode.ASYNC)
    public void onAsyncTaskResult(final RepeaterRequestEvent event) throws Exception {
        if (event != null) {
            WeakReference<RepeaterRequestEvent> weakEventx= new WeakReference<RepeaterRequestEvent>(event);
            RepeaterRequestEvent eventx = weakEventx.get();
            // Every untagged repeater request, including 400003, goes through the full dispatcher.
            doTaskThreadExec(eventx);
        }
    }


}
