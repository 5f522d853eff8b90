package com.torretix.main;
import android.app.Application;
import android.util.Log;
import com.torretix.main.bus.EventBus;
import com.torretix.main.bus.RepeaterResponseEvent;
import com.torretix.main.constant.BusTagConstats;
import com.torretix.main.dao.RepearterDaoImpl;
import com.torretix.main.domain.Repeater;
import com.torretix.main.net.ConnectStatus;
import com.torretix.main.net.RepeaterContorlUnit;
import com.torretix.main.pojo.ReadSysConfigVo;
import com.torretix.main.tlv.ByteOperatorVo;
import com.torretix.main.tlv.TLVParseUtils;
import com.torretix.main.util.LogUtil;
import com.torretix.main.util.RemoteUtils;
import com.torretix.main.util.SharedPreferencesUtils;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class BaseApplication extends Application {

    private ConcurrentHashMap<String, RepeaterContorlUnit> repeaterConcurrentHashMap;

    protected void closeAllSocket() {
        try {
            if (repeaterConcurrentHashMap != null) {
                for (Iterator iter = repeaterConcurrentHashMap.keySet().iterator(); iter.hasNext(); ) {
                    String key = (String) iter.next().toString();
                    RepeaterContorlUnit repeaterContorlUnit = repeaterConcurrentHashMap.get(key);
                    repeaterContorlUnit.close();
                    repeaterConcurrentHashMap.remove(key);
                }
            }
        } catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
        }
    }

    protected void reConnectAllSocket() {
        if (repeaterConcurrentHashMap != null) {
            for (Iterator iter = repeaterConcurrentHashMap.keySet().iterator(); iter.hasNext(); ) {
                String key = (String) iter.next().toString();
                RepeaterContorlUnit repeaterContorlUnit = repeaterConcurrentHashMap.get(key);
                repeaterContorlUnit.initStart2Connect(false);
            }
        }
    }

    protected void resetThisSocket() {

        if (repeaterConcurrentHashMap != null) {
            List<Repeater> repeaterList = RepearterDaoImpl.getInstance().findListByAccount(SharedPreferencesUtils.getInstance().getUserName());

            for (Repeater repeater : repeaterList) {
                if (!RemoteUtils.isEmpty(repeater.getWifiSsId())
                        && repeater.getWifiSsId().equals(RemoteUtils.getInstance().getSSid())) {
                    LogUtil.e("" + repeater.getWifiSsId() + " " + repeater.getRepeateruuId() + "  " + repeater.getRepeaterIp());
                    if (!repeaterConcurrentHashMap.containsKey(repeater.getRepeateruuId())) {
                        RepeaterContorlUnit repeaterContorlUnit = new RepeaterContorlUnit() {
                            @Override
                            public void onSocketResponseS(ConnectStatus connectStatus, short[] bytes, int read, int sendmodule) {
                                RepeaterResponseEvent repeaterResponseEvent = getRepeaterResponseEventFromReq(getEvent());
                                if (repeaterResponseEvent != null) {
                                    execReceivSocketResponseBytes(this, repeaterResponseEvent, connectStatus, bytes, read, sendmodule);
                                }
                            }
                        };
                        repeaterContorlUnit.setRepeaterPort("8006");
                        repeaterContorlUnit.setRepeaterIp(repeater.getRepeaterIp());
                        repeaterContorlUnit.setRepeaterValue(repeater.getRepeaterValue());
                        repeaterContorlUnit.setRepeaterKey(repeater.getRepeaterKey());
                        repeaterContorlUnit.setRepeaterMac(repeater.getRepeaterMac());
                        repeaterContorlUnit.setRepeaterName(repeater.getRepeaterName());
                        repeaterContorlUnit.setRepeateruuId(repeater.getRepeateruuId());
                        repeaterContorlUnit.initStart2Connect(false);
                        repeaterConcurrentHashMap.put(repeater.getRepeateruuId(), repeaterContorlUnit);
                    } else {
                        RepeaterContorlUnit repeaterContorlUnit = repeaterConcurrentHashMap.get(repeater.getRepeateruuId());
                        if (repeaterContorlUnit != null) {
                            repeaterContorlUnit.initStart2Connect(false);
                        }
                    }
                }
            }
        }
    }

    private void initRepeatorServiceX() {
        closeAllSocket();
        repeaterConcurrentHashMap.clear();
        List<Repeater> repeaterList = RepearterDaoImpl.getInstance().findListByAccount(SharedPreferencesUtils.getInstance().getUserName());
        for (Repeater repeater : repeaterList) {
            if (!RemoteUtils.isEmpty(repeater.getWifiSsId()) && repeater.getWifiSsId().equals(RemoteUtils.getInstance().getSSid())
                    && repeater.getStatus() == 1 && !repeaterConcurrentHashMap.containsKey(repeater.getRepeateruuId())) {
                RepeaterContorlUnit repeaterContorlUnit = new RepeaterContorlUnit() {
                    @Override
                    public void onSocketResponseS(ConnectStatus connectStatus, short[] bytes, int read, int sendmodule) {
                        RepeaterResponseEvent repeaterResponseEvent = getRepeaterResponseEventFromReq(getEvent());
                        if (repeaterResponseEvent != null) {
                            execReceivSocketResponseBytes(this, repeaterResponseEvent, connectStatus, bytes, read, sendmodule);
                        }
                    }
                };
                repeaterContorlUnit.setRepeaterPort("8006");
                repeaterContorlUnit.setRepeaterIp(repeater.getRepeaterIp());
                repeaterContorlUnit.setRepeaterValue(repeater.getRepeaterValue());
                repeaterContorlUnit.setRepeaterKey(repeater.getRepeaterKey());
                repeaterContorlUnit.setRepeaterMac(repeater.getRepeaterMac());
                repeaterContorlUnit.setRepeaterName(repeater.getRepeaterName());
                repeaterContorlUnit.setRepeateruuId(repeater.getRepeateruuId());
                repeaterContorlUnit.initStart2Connect(false);
                repeaterConcurrentHashMap.put(repeater.getRepeateruuId(), repeaterContorlUnit);
            } else if (repeater.getStatus() == 0 && repeaterConcurrentHashMap.containsKey(repeater.getRepeateruuId())) {
                RepeaterContorlUnit tmpRepeaterContorlUnit = repeaterConcurrentHashMap.get(repeater.getRepeateruuId());
                if (tmpRepeaterContorlUnit != null) {
                    LogUtil.e(repeater.getRepeateruuId() + "");
                    tmpRepeaterContorlUnit.destorySelf();
                    repeaterConcurrentHashMap.remove(repeater.getRepeateruuId());
                }
            }

        }
        LogUtil.e(getClass().getSimpleName(), "initRepeatorService>size>" + repeaterList.size());
    }

    private void resetRepeatorService() {
        List<Repeater> repeaterList = RepearterDaoImpl.getInstance().findListByAccount(SharedPreferencesUtils.getInstance().getUserName());
        for (Repeater repeater : repeaterList) {
            if (!RemoteUtils.isEmpty(repeater.getWifiSsId()) && repeater.getWifiSsId().equals(RemoteUtils.getInstance().getSSid())
                    && !repeaterConcurrentHashMap.containsKey(repeater.getRepeateruuId())) {
                RepeaterContorlUnit repeaterContorlUnit = new RepeaterContorlUnit() {
                    @Override
                    public void onSocketResponseS(ConnectStatus connectStatus, short[] bytes, int read, int sendmodule) {
                        RepeaterResponseEvent repeaterResponseEvent = getRepeaterResponseEventFromReq(getEvent());
                        if (repeaterResponseEvent != null) {
                            execReceivSocketResponseBytes(this, repeaterResponseEvent, connectStatus, bytes, read, sendmodule);
                        }
                    }
                };
                repeaterContorlUnit.setRepeaterPort("8006");
                repeaterContorlUnit.setRepeaterIp(repeater.getRepeaterIp());
                repeaterContorlUnit.setRepeaterValue(repeater.getRepeaterValue());
                repeaterContorlUnit.setRepeaterKey(repeater.getRepeaterKey());
                repeaterContorlUnit.setRepeaterMac(repeater.getRepeaterMac());
                repeaterContorlUnit.setRepeaterName(repeater.getRepeaterName());
                repeaterContorlUnit.setRepeateruuId(repeater.getRepeateruuId());
                repeaterContorlUnit.initStart2Connect(false);
                repeaterConcurrentHashMap.put(repeater.getRepeateruuId(), repeaterContorlUnit);
            } else {
                RepeaterContorlUnit tmpRepeaterContorlUnit = repeaterConcurrentHashMap.get(repeater.getRepeateruuId());
                if (tmpRepeaterContorlUnit != null) {
                    tmpRepeaterContorlUnit.setRepeaterMac(repeater.getRepeaterMac());
                    if (!tmpRepeaterContorlUnit.getRepeaterIp().equals(repeater.getRepeaterIp())) {
                        tmpRepeaterContorlUnit.setRepeaterIp(repeater.getRepeaterIp());
                        tmpRepeaterContorlUnit.setRepeaterMac(repeater.getRepeaterMac());
                        LogUtil.e("" + tmpRepeaterContorlUnit);
                        tmpRepeaterContorlUnit.initStart2Connect(false);
                        repeaterConcurrentHashMap.put(repeater.getRepeateruuId(), tmpRepeaterContorlUnit);
                    }
                }
            }
        }
        LogUtil.e(getClass().getSimpleName(), "resetRepeatorService>size>" + repeaterList.size());
    }

    private void removeRepeaterContorUntil(RepeaterContorlUnit repeaterContorlUnit) {
        try {

            if (repeaterConcurrentHashMap != null) {
                for (Iterator iter = repeaterConcurrentHashMap.keySet().iterator(); iter.hasNext(); ) {
                    String key = (String) iter.next().toString();
                    if (key.equals(repeaterContorlUnit.getRepeateruuId())) {
                        LogUtil.e("" + key + " " + repeaterContorlUnit.getUnitId());
                        repeaterConcurrentHashMap.remove(key);
                        repeaterContorlUnit.close();
                    }

                }
            }
        } catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
        }
    }

    private void execReceivSocketResponseBytes(RepeaterContorlUnit repeaterContorlUnit,
                                               RepeaterResponseEvent repeaterResponseEvent, ConnectStatus connectStatus, short[] bytes, int read, int sendmodule) {
        LogUtil.e("  read=" + read + " sendmodule=" + sendmodule + " execReceivSocketResponseBytes收到::" + TLVParseUtils.getInstance().toHexString(bytes) + " >>>" + repeaterContorlUnit);
        if (1 == sendmodule) {
            if (read > 0) {
                // A fixed 8-byte reply is answered with an empty payload
                if (read == 8 && bytes[0] == 0x0a &&
                        bytes[1] == 0x06 && bytes[2] == 0x00 && bytes[3] == 0x05 &&
                                (bytes[4] == 0x00 & bytes[5] == 0x35)) {


                    ByteOperatorVo byteTotalOperatorAddHead = new ByteOperatorVo(1);
                    byteTotalOperatorAddHead.addArrayBytes(new byte[]{});
                    repeaterResponseEvent.setResponseCode(1);
                    repeaterResponseEvent.setResponseData(byteTotalOperatorAddHead.getByteData());
                    repeaterResponseEvent.setResponseDataLen(byteTotalOperatorAddHead.getLen());
                    repeaterResponseEvent.setConnectStatus(connectStatus);
                    if (repeaterResponseEvent.isUseTag()
                            && !RemoteUtils.isEmpty(repeaterResponseEvent.getTag())
                            && BusTagConstats.isExistBusTag(repeaterResponseEvent.getTag())
                            ) {
                        EventBus.getDefault().post(repeaterResponseEvent, repeaterResponseEvent.getTag());
                    } else {
                        EventBus.getDefault().post(repeaterResponseEvent);
                    }
                    repeaterContorlUnit.resetSendmodule();
                    repeaterContorlUnit.getReadByteTmp().clear();
                    return;

                }
                boolean isExist = false;
                int i;
                for (i = 0; i < repeaterContorlUnit.getReadByteTmp().size(); i++) {
                    if (repeaterContorlUnit.getReadByteTmp().get(i).getDataLen() == read && repeaterContorlUnit.getReadByteTmp().get(i).getDataBytes()[0] == bytes[0]
                            && repeaterContorlUnit.getReadByteTmp().get(i).getDataBytes()[1] == bytes[1]
                            ) {
                        isExist = true;
                        break;
                    }

                }
                if (!isExist) {
                    repeaterContorlUnit.getReadByteTmp().add(new ReadSysConfigVo(read, bytes));
                }
                if (repeaterContorlUnit.getReadByteTmp().size() > 0 && repeaterContorlUnit.isReturnAllConfig()) {
                    ByteOperatorVo byteTotalOperatorVo = new ByteOperatorVo(1);
                    for (i = 0; i < repeaterContorlUnit.getReadByteTmp().size(); i++) {
                        byte[] dataTemp = new byte[repeaterContorlUnit.getReadByteTmp().get(i).getDataLen()];
                        System.arraycopy(repeaterContorlUnit.getReadByteTmp().get(i).getDataBytes(), 0
                                , dataTemp, 0, repeaterContorlUnit.getReadByteTmp().get(i).getDataLen());
                        byteTotalOperatorVo.addArrayBytes(dataTemp);
                    }
                    ByteOperatorVo byteReturnOperatorVo = new ByteOperatorVo(1);
                    short[] allBytes = byteTotalOperatorVo.getByteData();
                    int position = 0;
                    boolean returnSuccess = false;
                    if (allBytes[0] == 0x0b && allBytes[1] == 0x02) {
                        returnSuccess = true;
                        short dataLen;

                        short[] btmp = new short[2];
                        while ((position + 7 < allBytes.length)) {
                            btmp[0] = allBytes[position + 6];
                            btmp[1] = allBytes[position + 7];
                            dataLen = TLVParseUtils.getInstance().byteArrayToShort(btmp);
                            if (dataLen < 0 || (position + 7 + dataLen + 1) >= allBytes.length) {
                                return;
                            }
                            byte[] dataTemp = new byte[dataLen];
                            System.arraycopy(allBytes, position + 7 + 1, dataTemp, 0
                                    , dataLen);

                            byteReturnOperatorVo.addArrayBytes(dataTemp);
                            position = 7 + dataLen + 1 + 1 + position;
                        }
                    }
                    if (returnSuccess) {
                        ByteOperatorVo byteTotalOperatorAddHead = new ByteOperatorVo(1);
                        byteTotalOperatorAddHead.addArrayBytes(new byte[]{});
                        byteTotalOperatorAddHead.addArrayBytes(byteReturnOperatorVo.getByteData());
                        repeaterResponseEvent.setResponseCode(1);
                        repeaterResponseEvent.setResponseData(byteTotalOperatorAddHead.getByteData());
                        repeaterResponseEvent.setResponseDataLen(byteTotalOperatorAddHead.getLen());
                        repeaterResponseEvent.setConnectStatus(connectStatus);
                        if (repeaterResponseEvent.isUseTag()
                                && !RemoteUtils.isEmpty(repeaterResponseEvent.getTag())
                                && BusTagConstats.isExistBusTag(repeaterResponseEvent.getTag())
                                ) {
                            EventBus.getDefault().post(repeaterResponseEvent, repeaterResponseEvent.getTag());
                        } else {
                            EventBus.getDefault().post(repeaterResponseEvent);
                        }
                    } else {
                        repeaterResponseEvent.setResponseCode(0);
                        repeaterResponseEvent.setResponseData(bytes);
                        repeaterResponseEvent.setResponseDataLen(read);
                        repeaterResponseEvent.setConnectStatus(connectStatus);
                        if (repeaterResponseEvent.isUseTag()
                                && !RemoteUtils.isEmpty(repeaterResponseEvent.getTag())
                                && BusTagConstats.isExistBusTag(repeaterResponseEvent.getTag())
                                ) {
                            EventBus.getDefault().post(repeaterResponseEvent, repeaterResponseEvent.getTag());
                        } else {
                            EventBus.getDefault().post(repeaterResponseEvent);
                        }
                    }
                    repeaterContorlUnit.resetSendmodule();
                    repeaterContorlUnit.getReadByteTmp().clear();
                }
            }
            LogUtil.e("" + repeaterContorlUnit.getRepeaterIp() + " " + repeaterContorlUnit.getRepeateruuId());
            repeaterContorlUnit.close();
            removeRepeaterContorUntil(repeaterContorlUnit);
        } else if (2 == sendmodule) {

            repeaterContorlUnit.getReadByteTmp().clear();
            repeaterResponseEvent.setResponseCode(1);
            repeaterResponseEvent.setResponseData(bytes);
            repeaterResponseEvent.setResponseDataLen(read);
            repeaterResponseEvent.setConnectStatus(connectStatus);
            if (repeaterResponseEvent.isUseTag()
                    && !RemoteUtils.isEmpty(repeaterResponseEvent.getTag())
                    && BusTagConstats.isExistBusTag(repeaterResponseEvent.getTag())
                    ) {
                EventBus.getDefault().post(repeaterResponseEvent, repeaterResponseEvent.getTag());
            } else {
                EventBus.getDefault().post(repeaterResponseEvent);
            }
            repeaterContorlUnit.close();
            removeRepeaterContorUntil(repeaterContorlUnit);
        } else if (0 == sendmodule) {
            repeaterContorlUnit.getReadByteTmp().clear();
            repeaterResponseEvent.setResponseCode(1);
            repeaterResponseEvent.setResponseData(bytes);
            repeaterResponseEvent.setResponseDataLen(read);
            repeaterResponseEvent.setConnectStatus(connectStatus);
            if (repeaterResponseEvent.isUseTag()
                    && !RemoteUtils.isEmpty(repeaterResponseEvent.getTag())
                    && BusTagConstats.isExistBusTag(repeaterResponseEvent.getTag())
                    ) {
                EventBus.getDefault().post(repeaterResponseEvent, repeaterResponseEvent.getTag());
            } else {
                EventBus.getDefault().post(repeaterResponseEvent);
            }
            LogUtil.e("" + repeaterContorlUnit.getRepeaterIp() + " " + repeaterContorlUnit.getRepeateruuId());
            repeaterContorlUnit.close();
            removeRepeaterContorUntil(repeaterContorlUnit);
        }

    }


    private RepeaterContorlUnit getRepeaterContorlUnitByMac(String mac, String newIp) {

        Repeater repeaterNew = RepearterDaoImpl.getInstance().findRepeaterByMacX(mac, SharedPreferencesUtils.getInstance().getUserName());
        if (repeaterNew != null && !repeaterNew.isEmptyRepeater()) {
            if (!repeaterNew.getRepeaterIp().equals(newIp)) {
                repeaterNew.setRepeaterIp(newIp);
                LogUtil.e("" + mac + " newIp=" + newIp);
                RepearterDaoImpl.getInstance().updateRepeater(repeaterNew);
            }

            if (!repeaterConcurrentHashMap.containsKey(repeaterNew.getRepeateruuId())) {
                RepeaterContorlUnit tmpRepeaterContorlUnit = new RepeaterContorlUnit() {
                    @Override
                    public void onSocketResponseS(ConnectStatus connectStatus, short[] bytes, int read, int sendmodule) {
                        RepeaterResponseEvent repeaterResponseEvent = getRepeaterResponseEventFromReq(getEvent());
                        if (repeaterResponseEvent != null) {

                            execReceivSocketResponseBytes(this, repeaterResponseEvent, connectStatus, bytes, read, sendmodule);
                        }
                    }
                };
                tmpRepeaterContorlUnit.setRepeaterPort("8006");
                tmpRepeaterContorlUnit.setRepeaterIp(newIp);
                tmpRepeaterContorlUnit.setRepeaterValue(repeaterNew.getRepeaterValue());
                tmpRepeaterContorlUnit.setRepeaterKey(repeaterNew.getRepeaterKey());
                tmpRepeaterContorlUnit.setRepeaterMac(repeaterNew.getRepeaterMac());
                tmpRepeaterContorlUnit.setRepeaterName(repeaterNew.getRepeaterName());
                tmpRepeaterContorlUnit.setRepeateruuId(repeaterNew.getRepeateruuId());
                tmpRepeaterContorlUnit.initStart2Connect(false);
                repeaterConcurrentHashMap.put(repeaterNew.getRepeateruuId(), tmpRepeaterContorlUnit);
                return tmpRepeaterContorlUnit;

            } else {
                for (Iterator<String> iterator = repeaterConcurrentHashMap.keySet().iterator(); iterator
                        .hasNext(); ) {
                    String key = String.valueOf(iterator.next());

                    if (repeaterConcurrentHashMap.get(key).getRepeaterMac().equals(mac)) {
                        RepeaterContorlUnit tmpRepeaterContorlUnit = repeaterConcurrentHashMap.get(key);
                        if (!tmpRepeaterContorlUnit.getRepeaterIp().equals(newIp)) {
                            LogUtil.e("" + mac + " newIp=" + newIp);
                            tmpRepeaterContorlUnit.setRepeaterIp(newIp);
                            tmpRepeaterContorlUnit.initStart2Connect(false);
                        }
                        return tmpRepeaterContorlUnit;
                    }

                }

            }
        }
        return null;
    }


}
