package com.torretix.main;
import android.app.Application;
import android.os.Handler;
import android.util.Log;
import com.torretix.main.bus.BindJpushEvent;
import com.torretix.main.bus.ClearSessionEvent;
import com.torretix.main.bus.CloseAllRepeaterServiceEvent;
import com.torretix.main.bus.ConfigSyncEvent;
import com.torretix.main.bus.EventBus;
import com.torretix.main.bus.InitRepeaterServiceEvent;
import com.torretix.main.bus.LocalSyncEvent;
import com.torretix.main.bus.PushReceivExecEvent;
import com.torretix.main.bus.ResetRepeaterServiceEvent;
import com.torretix.main.bus.ShareChangeEvent;
import com.torretix.main.constant.IRemoteConstant;
import com.torretix.main.dao.RepearterDaoImpl;
import com.torretix.main.dao.ShareConfigDaoImpl;
import com.torretix.main.domain.Repeater;
import com.torretix.main.domain.ShareConfigEntity;
import com.torretix.main.pojo.X2HttpResultVo;
import com.torretix.main.pojo.X2LoginResultVo;
import com.torretix.main.pojo.X2RemoteIpVo;
import com.torretix.main.pojo.X2RemoteVo;
import com.torretix.main.task.KstThreadO;
import com.torretix.main.task.TaskItemO;
import com.torretix.main.task.TaskObjectListener;
import com.torretix.main.util.Config;
import com.torretix.main.util.JsonUtils;
import com.torretix.main.util.LogUtil;
import com.torretix.main.util.RemoteUtils;
import com.torretix.main.util.SharedPreferencesUtils;
import com.torretix.main.util.okhttp.OKHttpXClientUtil;
import java.lang.ref.WeakReference;
import java.util.List;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

/**
 * Application object that handles bus events for sessions, push binding, repeater sockets and
 * incoming pushes. The handler is used both for the delayed bind message and as the callback
 * target of background login tasks.
 */
public class BaseApplication extends Application {

    private static BaseApplication instance = null;
    public static String appName = null;
    public int METHOD_POST = 2;
    private boolean isBindJpush;
    public final Handler handler;

    /**
     * Picks the address record to use for repeateruuId. If the event concerns a different
     * repeater, the list is searched by repeateruuId first and then by the remote's own device id.
     * The first match wins, and null is returned when neither id is found or the list is empty. If
     * the event concerns this same repeater, the list is not consulted and a fresh record is built
     * from the event.
     */
    protected X2RemoteIpVo findRemoteIpVoByList(ConfigSyncEvent newConfigSyncEvent, List<X2RemoteIpVo> iremotesip, String repeateruuId, X2RemoteVo tmpX2RemoteVo) {
        X2RemoteIpVo xx2RemoteIpVo = null;
        // The event's repeater id and every listed device id must be non-null, since equals is
        // called on them.
        if (!newConfigSyncEvent.getRepeateruuId().equals(repeateruuId)) {
            for (X2RemoteIpVo tmpX2RemoteIpVo : iremotesip) {
                if (tmpX2RemoteIpVo.getDeviceid().equals(repeateruuId)) {
                    xx2RemoteIpVo = tmpX2RemoteIpVo;
                    break;
                }
            }
            // The fallback runs only when the repeateruuId search found nothing.
            if (xx2RemoteIpVo == null) {
                for (X2RemoteIpVo tmpX2RemoteIpVo : iremotesip) {
                    if (tmpX2RemoteIpVo.getDeviceid().equals(tmpX2RemoteVo.getDeviceid())) {
                        xx2RemoteIpVo = tmpX2RemoteIpVo;
                        break;
                    }
                }
            }
        } else {
            // The record built here carries the event's latest ip, ssid and mac rather than any
            // stored copy.
            xx2RemoteIpVo = new X2RemoteIpVo();
            xx2RemoteIpVo.setDeviceid(newConfigSyncEvent.getRepeateruuId());
            xx2RemoteIpVo.setIp(newConfigSyncEvent.getIp());
            xx2RemoteIpVo.setSsid(newConfigSyncEvent.getSsid());
            xx2RemoteIpVo.setMac(newConfigSyncEvent.getMac());
            xx2RemoteIpVo.setStatus(1);//修改一下当前转发器的状态
        }
        return xx2RemoteIpVo;
    }

    @Subscriber
    public void onAsyncTaskResult(ClearSessionEvent event) throws Exception {
        try {
            LogUtil.e("event=" + event);
            // Failures are logged and swallowed, so a bus post never sees this exception despite
            // the throws clause.
            getPersistentCookieStore().clear();
        } catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
        }
    }

    @Subscriber(mode = ThreadMode.ASYNC)
    public void onAsyncTaskResult(InitRepeaterServiceEvent event) throws Exception {

    }

    @Subscriber(mode = ThreadMode.ASYNC)
    public void onAsyncTaskResult(ResetRepeaterServiceEvent event) throws Exception {
        try {
            // Errors are logged and swallowed here as well.
            resetThisSocket();
        } catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
        }
    }

    @Subscriber(mode = ThreadMode.ASYNC)
    public void onAsyncTaskResult(CloseAllRepeaterServiceEvent event) throws Exception {
        try {
            closeAllSocket();
        } catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
        }
    }

    @Subscriber(mode = ThreadMode.ASYNC)
    public void onAsyncTaskResult(BindJpushEvent event) throws Exception {
        try {
            LogUtil.e("绑定推送别名::" + event + " " + appName);
            // The check keeps repeated bind events within the 2000 ms window from queueing more
            // than one delayed message.
            if (!handler.hasMessages(555559)) {
                handler.sendEmptyMessageDelayed(555559, 2000);
            }
            // The flag is reset before binding, so the new alias attempt starts from an unbound
            // state.
            isBindJpush = false;
            bindJPushAndSetAlias(event.getAlaisName());
        } catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
        }
    }

    /**
     * Re-logs in with the stored user token on a KstThreadO worker. getObject performs the
     * request, and update receives its result.
     */
    private void aisiloginExec() {
        try {
            TaskItemO item = new TaskItemO(BaseApplication.this);
            item.setListener(new TaskObjectListener() {
                @Override
                public <T> void update(T mPojo) {
                    X2LoginResultVo x2LoginResultVo = (X2LoginResultVo) mPojo;
                    LogUtil.e("返回:" + x2LoginResultVo);
                    if (x2LoginResultVo != null && x2LoginResultVo.getResultCode() == 0) {
                        LogUtil.e("自动更新token登录成功,phonenumber=" + x2LoginResultVo.getPhonenumber());
                        // The time of the last successful refresh is stored per user, keyed as
                        // user name plus "_lastupdatetokentime".
                        String key = SharedPreferencesUtils.getInstance().getUserName() + "_lastupdatetokentime";
                        SharedPreferencesUtils.getInstance().
                                setLongValByKey(key, System.currentTimeMillis());
                        if (!RemoteUtils.isEmpty(x2LoginResultVo.getPhonenumber())) {
                            String oldalias = SharedPreferencesUtils.getInstance()
                                    .getStringValByKey("alias", "");
                            // A null alias from the server never equals the stored one, so it also
                            // counts as a change and triggers a rebind.
                            if (!oldalias.equals(x2LoginResultVo.getAlias())) {
                                // The bind status is reset and the new alias is saved before the
                                // bind event is posted. A later login that returns the same alias
                                // therefore does not rebind.
                                SharedPreferencesUtils.getInstance().
                                        setIntValByKey("bindaliastatus", 0);
                                SharedPreferencesUtils.getInstance().
                                        setStringValByKey("alias", x2LoginResultVo.getAlias());
                                EventBus.getDefault().post(new BindJpushEvent(x2LoginResultVo.getAlias()));
                            }
                        }
                    } else {
                        LogUtil.e("自动更新token登录失败");
                    }
                }

                @Override
                public <T> T getObject() {
                    String token = SharedPreferencesUtils.getInstance().
                            getStringValByKey("aiuserttoken", "");
                    OKHttpXClientUtil hcu = new OKHttpXClientUtil(Config.X2_URL_AISAINOFUSER_LOGIN,
                            OKHttpXClientUtil.METHOD_POST);
                    hcu.addParam("usertoken", token);
                    LogUtil.e("usertoken===" + token);
                    // Cookies are cleared before the request so the token login does not carry an
                    // earlier session.
                    getPersistentCookieStore().clear();
                    X2HttpResultVo x2HttpResultVo = hcu.syncConnectNew(null);
                    T t;
                    // Only status 1 is parsed. Any other status returns null, which update reports
                    // as a failed login.
                    if (x2HttpResultVo.getStatus() == 1) {
                        LogUtil.e("response>>>>" + x2HttpResultVo.getResponseString());
                        X2LoginResultVo vo = JsonUtils.getGson().fromJson(x2HttpResultVo.getResponseString(), X2LoginResultVo.class);
                        t = (T) vo;
                        if (t != null && vo.getResultCode() == 0 && !RemoteUtils.isEmpty(vo.getPhonenumber())) {
                        }
                    } else {
                        LogUtil.e("======登录失败，请检查网络");
                        t = null;
                    }
                    return t;
                }
            });

            Thread paThread = new KstThreadO(item, handler);
            paThread.start();
        } catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
        }
    }

    @Subscriber(mode = ThreadMode.ASYNC)
    public void onAsyncTaskResult(PushReceivExecEvent eventx) {
        // The lock is held only while the event is checked and the worker is started, not while
        // the worker runs.
        synchronized (eventx) {
            try {
                LogUtil.e("接收到推送消息:" + eventx + " " + appName + " " + this);
                PushReceivExecEvent event = new WeakReference<>(eventx).get();
                if (event != null) {
                    // A flag value of 1 or 2 means configuration or sync is under way. The default
                    // of -1 lets pushes through.
                    int aporaiconfigFlag = SharedPreferencesUtils.getInstance().getIntValByKey("aporaiconfigstatus", -1);
                    LogUtil.e("aporaiconfigFlag==" + aporaiconfigFlag);
                    // while the device is being configured or synced, pushes are ignored
                    if (aporaiconfigFlag == 1
                            || aporaiconfigFlag == 2
                            ) {
                        LogUtil.e("配置状态，忽略推送:" + eventx);
                        return;
                    }

                    // Handling runs on its own thread. The surrounding catch covers only the work
                    // done before the thread starts.
                    new Thread() {
                        @Override
                        public void run() {
                            if (event.getX2JpushExtrasVo().getType().
                                    equals("shareinvitation")) {
                                doPushShareThreadExec(SharedPreferencesUtils.getInstance()
                                        .getStringValByKey("alias", ""));
                            } else if (event.getX2JpushExtrasVo().getType().
                                    equals("infochanged")) {
                                // The flag is read again here because configuration may have begun
                                // after the first check.
                                int aporaiconfigFlag = SharedPreferencesUtils.getInstance().
                                        getIntValByKey("aporaiconfigstatus", -1);
                                LogUtil.e("aporaiconfigFlag==" + aporaiconfigFlag);
                                if (aporaiconfigFlag == 1
                                        || aporaiconfigFlag == 2
                                        ) {
                                    return;
                                }
                                EventBus.getDefault().post(new LocalSyncEvent(false, false, "infochanged"));
                            } else if (event.getX2JpushExtrasVo().getType().
                                    equals("iremoteownerchanged")) {
                                EventBus.getDefault().post(new LocalSyncEvent(false, false, "infochanged"));
                            } else if (event.getX2JpushExtrasVo().getType().
                                    equals("shareinvitationaccepted")) {
                                ShareConfigEntity tmpShareConfigEntity = ShareConfigDaoImpl.getInstance().findShareConfigEntityById(SharedPreferencesUtils.getInstance().getUserName(), event.getX2JpushExtrasVo().getShareid());
                                EventBus.getDefault().post(new ShareChangeEvent("",
                                        event.getX2JpushExtrasVo().getShareid(), 8,
                                        tmpShareConfigEntity.getType(), tmpShareConfigEntity.getCountrycode()));
                            } else if (event.getX2JpushExtrasVo().getType().
                                    equals("shareinvitationrejected")) {
                                ShareConfigEntity tmpShareConfigEntity = ShareConfigDaoImpl.getInstance().findShareConfigEntityById(SharedPreferencesUtils.getInstance().getUserName(), event.getX2JpushExtrasVo().getShareid());
                                EventBus.getDefault().post(new ShareChangeEvent("",
                                        event.getX2JpushExtrasVo().getShareid(), 9,
                                        tmpShareConfigEntity.getType(), tmpShareConfigEntity.getCountrycode()));
                            } else if (event.getX2JpushExtrasVo().getType().
                                    equals("shareinvitationdeleted")) {
                                EventBus.getDefault().post(new LocalSyncEvent(false, true, "shareinvitationdeleted"));
                            } else if (event.getX2JpushExtrasVo().getType().
                                    equals("warning")) {
                                // This is a de-duplication key made of
                                // type_devicetype_nuid_username. A push is handled only if its
                                // pushtime is newer than the stored one, and that time is then
                                // saved. For example, with 1000 stored, a push at 1000 is skipped
                                // and a push at 1001 is handled, after which 1001 is stored. The
                                // stored value defaults to 0, so the first push with a positive
                                // time is handled.
                                String key = event.getX2JpushExtrasVo().getType() + "_"
                                        + event.getX2JpushExtrasVo().getDevicetype() + "_"
                                        + event.getX2JpushExtrasVo().getNuid() + "_"
                                        + SharedPreferencesUtils.getInstance().getUserName();
                                long pushTime = SharedPreferencesUtils.getInstance()
                                        .getLongValByKey(key, 0);
                                LogUtil.ee("告警db_pushtime:" + pushTime + "  web_pushtime:" + event.getX2JpushExtrasVo().
                                        getPushtime() + " key=" + key);
                                if (pushTime < event.getX2JpushExtrasVo().getPushtime()) {
                                    doExecZwareWarning(event.getX2JpushExtrasVo());
                                    SharedPreferencesUtils.getInstance().
                                            setLongValByKey(key, event.getX2JpushExtrasVo().getPushtime());
                                }
                                // This repeater check runs whether or not the warning was a
                                // duplicate. When the stored repeater is offline (status 0), a
                                // local sync is requested unless configuration is in progress.
                                Repeater tmpRepeater = RepearterDaoImpl.getInstance().
                                        findRepeaterByUUid(event.getX2JpushExtrasVo().getDeviceid(), SharedPreferencesUtils.getInstance().getUserName());
                                if (tmpRepeater != null && !tmpRepeater.isEmptyRepeater()) {
                                    LogUtil.e("转发器" + event.getX2JpushExtrasVo().getDeviceid() + "(0 离线  1 在线) 状态=" + tmpRepeater.getStatus());
                                    if (tmpRepeater.getStatus() == 0) {
                                        int aporaiconfigFlag = SharedPreferencesUtils.getInstance().
                                                getIntValByKey("aporaiconfigstatus", -1);
                                        LogUtil.e("转发器离线了，需要同步，判断是否正在同步" + "aporaiconfigFlag==" + aporaiconfigFlag);
                                        if (aporaiconfigFlag == 1
                                                || aporaiconfigFlag == 2
                                                ) {
                                            return;
                                        }
                                        EventBus.getDefault().post(new LocalSyncEvent(false, true, "receivepush"));
                                    }
                                }
                            } else if (event.getX2JpushExtrasVo().getType().
                                    equals("battery")) {
                                doExecBatteryWarning(event.getX2JpushExtrasVo());
                            } else if (event.getX2JpushExtrasVo().getType().
                                    equals("devicestatus")) {
                                // Only zWave pushes reach a device handler. Any other majortype
                                // skips straight to the repeater check below. getMajortype and
                                // getDevicetype must be non-null.
                                if (event.getX2JpushExtrasVo().getMajortype().equals("zWave")
                                        && (event.getX2JpushExtrasVo().getDevicetype().
                                        equals(IRemoteConstant.derviceType_switch_key8) || event.getX2JpushExtrasVo().getDevicetype().
                                        equals(IRemoteConstant.derviceType_switch_key9))
                                        ) {
                                    // Switch types 8 and 9 use the same pushtime de-duplication as
                                    // warnings, keyed under the "devicestatus" type.
                                    String key = event.getX2JpushExtrasVo().getType() + "_"
                                            + event.getX2JpushExtrasVo().getDevicetype() + "_"
                                            + event.getX2JpushExtrasVo().getNuid() + "_"
                                            + SharedPreferencesUtils.getInstance().getUserName();
                                    long pushTime = SharedPreferencesUtils.getInstance()
                                            .getLongValByKey(key, 0);
                                    LogUtil.ee("db_pushtime:" + pushTime + "  web_pushtime:" + event.getX2JpushExtrasVo().
                                            getPushtime() + " key=" + key);
                                    if (pushTime < event.getX2JpushExtrasVo().getPushtime()) {
                                        doExecSwitchStatus(event.getX2JpushExtrasVo());
                                        SharedPreferencesUtils.getInstance().
                                                setLongValByKey(key, event.getX2JpushExtrasVo().getPushtime());
                                    }
                                } else if (event.getX2JpushExtrasVo().getMajortype().equals("zWave")
                                        && (event.getX2JpushExtrasVo().getDevicetype().
                                        equals(IRemoteConstant.derviceType_switch_key7) || event.getX2JpushExtrasVo().getDevicetype().
                                        equals(IRemoteConstant.derviceType_socket_key11) || event.getX2JpushExtrasVo().getDevicetype().
                                        equals(IRemoteConstant.deviceType_socket_key12))
                                        ) {
                                    // Switch 7 and sockets 11 and 12 are de-duplicated with the
                                    // same kind of key. Alarmer, curtain, SOS, water meter and
                                    // thermostat pushes below are handled on every arrival.
                                    String key = event.getX2JpushExtrasVo().getType() + "_"
                                            + event.getX2JpushExtrasVo().getDevicetype() + "_"
                                            + event.getX2JpushExtrasVo().getNuid() + "_"
                                            + SharedPreferencesUtils.getInstance().getUserName();
                                    long pushTime = SharedPreferencesUtils.getInstance()
                                            .getLongValByKey(key, 0);
                                    LogUtil.ee("xdb_pushtime:" + pushTime + "  xweb_pushtime:" + event.getX2JpushExtrasVo().
                                            getPushtime() + " key=" + key);
                                    if (pushTime < event.getX2JpushExtrasVo().getPushtime()) {
                                        doExecSocketStatus(event.getX2JpushExtrasVo());
                                        SharedPreferencesUtils.getInstance().
                                                setLongValByKey(key, event.getX2JpushExtrasVo().getPushtime());
                                    }
                                } else if (event.getX2JpushExtrasVo().getMajortype().equals("zWave")
                                        && (event.getX2JpushExtrasVo().getDevicetype().
                                        equals(IRemoteConstant.derviceType_alarmer_key10))
                                        ) {
                                    doExecAlarmerOpt(event.getX2JpushExtrasVo());
                                } else if (event.getX2JpushExtrasVo().getMajortype().equals("zWave")
                                        && (event.getX2JpushExtrasVo().getDevicetype().
                                        equals(IRemoteConstant.deviceType_wincurtain_key13))
                                        ) {
                                    doExecWinCurtainOpt(event.getX2JpushExtrasVo());
                                } else if (event.getX2JpushExtrasVo().getMajortype().equals("zWave")
                                        && (event.getX2JpushExtrasVo().getDevicetype().
                                        equals(IRemoteConstant.deviceType_zwave_sos_key16))
                                        ) {
                                    doExecSosAlarmOpt(event.getX2JpushExtrasVo());
                                } else if (event.getX2JpushExtrasVo().getMajortype().equals("zWave")
                                        && (event.getX2JpushExtrasVo().getDevicetype().
                                        equals(IRemoteConstant.deviceType_zwave_watermeter_key15))
                                        ) {
                                    doExecWatermeterAlarmOpt(event.getX2JpushExtrasVo());
                                } else if (event.getX2JpushExtrasVo().getMajortype().equals("zWave")
                                        && (event.getX2JpushExtrasVo().getDevicetype().
                                        equals(IRemoteConstant.deviceType_zwave_air_key14))
                                        ) {
                                    doExecThermostatOpt(event.getX2JpushExtrasVo());
                                }
                                // This repeats the offline-repeater sync check after any
                                // devicestatus push, including ones skipped as duplicates.
                                Repeater tmpRepeater = RepearterDaoImpl.getInstance().
                                        findRepeaterByUUid(event.getX2JpushExtrasVo().getDeviceid(), SharedPreferencesUtils.getInstance().getUserName());
                                if (tmpRepeater != null && !tmpRepeater.isEmptyRepeater()) {
                                    LogUtil.e("转发器" + event.getX2JpushExtrasVo().getDeviceid() + "(0 离线  1 在线) 状态=" + tmpRepeater.getStatus());
                                    if (tmpRepeater.getStatus() == 0) {
                                        int aporaiconfigFlag = SharedPreferencesUtils.getInstance().
                                                getIntValByKey("aporaiconfigstatus", -1);
                                        LogUtil.e("转发器离线了，需要同步，判断是否正在同步" + "aporaiconfigFlag==" + aporaiconfigFlag);
                                        if (aporaiconfigFlag == 1
                                                || aporaiconfigFlag == 2
                                                ) {
                                            return;
                                        }
                                        EventBus.getDefault().post(new LocalSyncEvent(false, true, "receivepush"));
                                    }
                                }
                            } else if (event.getX2JpushExtrasVo().getType().
                                    equals("remainingnumber")) {
                                doExecRemainingNumberOpt(event.getX2JpushExtrasVo());
                            } else if (event.getX2JpushExtrasVo().getType().
                                    equals("doorbellring")) {
                                doExecDoorbellring(event.getX2JpushExtrasVo());
                            } else if (event.getX2JpushExtrasVo().getType().
                                    equals("doorbellring")) {
                                doExecDoorbellring(event.getX2JpushExtrasVo());
                            } else if (event.getX2JpushExtrasVo().getType().
                                    equals("temperature")) {
                                doExecTempearture(event.getX2JpushExtrasVo());
                            }
                        }
                    }.start();
                }
            } catch (Exception e) {
                LogUtil.e(Log.getStackTraceString(e));
            }
        }
    }
}
