/*
 * Runs the WPS pairing screen. It asks the gateway to open WPS and polls its status until a device
 * reports an IP. It then reads that module's system info, sends an owner request with the current
 * user name, and hands off to data sync and the next screen. Gateway commands go out as
 * WpsRequestEvent posts and come back as WpsResultVo on three tagged subscribers. Module requests
 * go out chiefly as RepeaterRequestEvent with business ids 20009 and 400001 and are matched to
 * replies through listenerMap. Most state changes run as numbered messages on mHandler, including
 * the 8 s retry poll 30003, while retry counters and the fetched SystemInfoTLV live in the shared
 * repeater object held by BaseApplication. A second path, started by showConfigPopWin, runs
 * SmartLinkManipulator and a UDP search on port 48899 and feeds found modules into the same fetch
 * and owner steps.
 */
package com.torretix.main.ui;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.annotation.NonNull;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.smartlinklib.ModuleInfo;
import com.example.smartlinklib.SmartLinkManipulator;
import com.torretix.main.BaseApplication;
import com.torretix.main.R;
import com.torretix.main.bus.ConfigSyncDoneEvent;
import com.torretix.main.bus.ConfigSyncEvent;
import com.torretix.main.bus.EventBus;
import com.torretix.main.bus.ReloadChangeTabEvent;
import com.torretix.main.bus.RepeaterRequestEvent;
import com.torretix.main.bus.RepeaterResponseEvent;
import com.torretix.main.bus.ReportLocationEvent;
import com.torretix.main.bus.ResetRepeaterServiceEvent;
import com.torretix.main.bus.WpsConfigTimeOutEvent;
import com.torretix.main.bus.WpsRequestEvent;
import com.torretix.main.constant.IRemoteConstant;
import com.torretix.main.dao.ElectricalDaoImpl;
import com.torretix.main.dao.RepearterDaoImpl;
import com.torretix.main.domain.Repeater;
import com.torretix.main.kstTool.KstDialogUtil;
import com.torretix.main.kstTool.WeakHandler;
import com.torretix.main.net.UdpBroadcastI;
import com.torretix.main.pojo.ContextVo;
import com.torretix.main.pojo.HanderTmpVo;
import com.torretix.main.pojo.Module;
import com.torretix.main.pojo.ResultCheckVo;
import com.torretix.main.task.KstThreadO;
import com.torretix.main.task.TaskItemO;
import com.torretix.main.task.TaskObjectListener;
import com.torretix.main.tlv.SystemInfoTLV;
import com.torretix.main.tlv.TLVParseUtils;
import com.torretix.main.tlv.TLVServiceImpl;
import com.torretix.main.util.JsonUtils;
import com.torretix.main.util.LogUtil;
import com.torretix.main.util.NetUtil;
import com.torretix.main.util.NewCountDownTimer;
import com.torretix.main.util.PhoneUtil;
import com.torretix.main.util.PopupWindowUtil;
import com.torretix.main.util.RemoteUtils;
import com.torretix.main.util.SharedPreferencesUtils;
import com.torretix.main.util.ToastUtil;
import com.torretix.main.util.XEncryptByteUtil;
import com.torretix.main.view.MessageDialog;
import com.torretix.main.view.TitlePopup;
import com.torretix.main.wps.OptParameterVo;
import com.torretix.main.wps.WpsRequestVO;
import com.torretix.main.wps.WpsResultVo;

import java.lang.ref.WeakReference;
import java.net.DatagramPacket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.simple.eventbus.Subscriber;

/**
 * One onClick switch serves the back control, the password toggle and the start button; the
 * listener bookkeeping methods and relogin below override members declared higher in the
 * hierarchy.
 */
public class WpsConfigActivity extends BaseActivity implements View.OnClickListener {
    private TextView image_fragment_top_back, textview_fragment_top_name;
    private TextView textview_fragment_right_name;
    private EditText smarkconfig_ssid;
    private EditText smarkconfig_pwd;
    private CheckBox smarkconfig_showpwd;
    private Button startConfig_btn;
    private ImageButton smarkconfig_help;
    private TitlePopup titlePopup;

    /**
     * Status codes kept in mConfigStatusInteger; start2LoadSysInfo and showConfigPopWin reset it
     * to -1, and cases 203 and 203203 write the literal 2, the same value as search_status_found.
     */
    private final static int search_status_timeout = 1;
    private final static int search_status_found = 2;
    private final static int search_getbaseinfo_failure = 3;
    private final static int search_getbaseinfo_ok = 4;
    private final static int search_get_config_failure = 5;
    private final static int search_get_config_ok = 6;
    private Context context;
    private SmartLinkManipulator sm;

    /**
     * Set when runConfigInitAction starts a SmartLinkManipulator session; closeSmarkConfig and
     * onDismissConfigView clear it, and onDismissConfigView stops the session when it is set.
     */
    private boolean isconncting = false; //是已经连接配置的状态
    private AnimationDrawable draw_configinit = null;
    private AnimationDrawable draw_configSearch = null;
    private ImageView config_init_imageview;
    private ImageButton config_init_close_;

    /**
     * Static, so it is shared by every instance of this activity; onCreate assigns it and
     * hideKeyBoard checks it for null before use.
     */
    private static InputMethodManager inputMgr = null;
    private PopupWindow configPopup;
    private View config_init_popupView = null;
    private PowerManager.WakeLock mWakeLock;
    /**
     * Popup countdown: showConfigPopWin creates it for 60 s and case 202 swaps an existing one for
     * a 50 s timer; every version sends 205777, the AP failure dialog, from onFinish.
     */
    private CountDownTimer mDownInitTimer;
    private TextView textview_down60s;
    /**
     * Seconds shown by the 6069000 countdown; runConfigInitAction and closeConfigInitPopup reset
     * it to 30, and only the timer first created in showConfigPopWin overwrites it from onTick.
     */
    private long millisUntilFinishedleft = 30;
    /**
     * Lock held while cases 33099 and 33098 read and fill the shared repeater object.
     */
    private Object getRepeaterObject = new Object();
    /**
     * 消息处理类
     */
    final Handler mHandler = new MessageHandler(this);

    private class MessageHandler extends WeakHandler<Activity> {

        public MessageHandler(@NonNull Activity object) {
            super(object);
        }

        @Override
        protected void onHandleMassage(@NonNull Activity activity, Message msg) {
            switch (msg.what) {
                // closeSmarkConfig sends this; closeProgressDialog only queues 9998, so the
                // progress dialog is removed one message later.
                case search_status_found:
                    closeProgressDialog(context);
                    break;
                // Counts failed base-info reads in the activity's own tryGetSysInfoCount, separate
                // from the repeater object's counter. Starting from 0, the first two failures
                // raise it to 1 and 2 and each queue an immediate 90001 retry; the third raises it
                // to 3, which passes > 2, shows the failure dialog and cancels a queued 90001.
                case 207: //查询信息失败次数
                    LogUtil.e("查询失败次数:" + tryGetSysInfoCount.get());
                    tryGetSysInfoCount.set(tryGetSysInfoCount.get() + 1);
                    if (tryGetSysInfoCount.get() > 2) {
                        mConfigStatusInteger.set(search_getbaseinfo_failure);
                        closeConfigInitPopup(config_init_popupView);
                        closeMessageDialog();
                        showMessageDialogConfirm(context, getString(R.string.t_Prompt), getString(R.string.t_getbaseinfo_fail));
                        removeMessages(90001);
                    } else {
                        sendEmptyMessage(90001);
                    }
                    break;
                // An empty result from getSSid, which happens off Wi-Fi or on an error, blanks the
                // field; a non-empty SSID is written only when it differs from the field's text.
                case 20:
                    String ssid = getSSid();
                    LogUtil.e("ssid=" + ssid + "  smarkconfig_ssid= " + smarkconfig_ssid.getText().toString());
                    if (!(ssid == null || "".equals(ssid))) {
                        if (!ssid.equals(smarkconfig_ssid.getText().toString()))
                            smarkconfig_ssid.setText(ssid);
                    } else {
                        smarkconfig_ssid.setText("");
                    }
                    break;
                // Sent when SmartLink times out: starts the UDP search and, if the popup countdown
                // exists, swaps it for a 50 s timer whose finish reports the AP failure through
                // 205777. When mDownInitTimer is still null no countdown is started here.
                case 202:
                    runSearchAction();
                    if (mDownInitTimer != null) {
                        mDownInitTimer.cancel();
                        mDownInitTimer = new CountDownTimer(50000, 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                if (textview_down60s != null) {
                                    textview_down60s.setText("" + millisUntilFinished / 1000);
                                }
                            }

                            @Override
                            public void onFinish() {
                                if (textview_down60s != null) {
                                    textview_down60s.performClick();
                                }
                                LogUtil.e("mDownInitTimer onFinish");
                                mHandler.sendEmptyMessage(205777);
                            }
                        };
                        mDownInitTimer.start();
                    }
                    break;
                // Takes the ModuleInfo in msg.obj as the current module and asks it for base info
                // at once, without the loader thread that 203203 starts.
                case 203: //真正开始连接
                    mConfigStatusInteger.set(2);
                    mi = (ModuleInfo) msg.obj;
                    getRepeaterBaseInfoByConfig(mi.getMac(), mi.getModuleIP());
                    break;
                // Common stop step that cases 209, 208 and 2009 send after their own cleanup; the
                // popup close also removes every pending message on mHandler, poll and countdown
                // included.
                case 205: //关闭当前任务,
                    closeCurrentTask();
                    closeConfigInitPopup(config_init_popupView);
                    break;
                // Retry queued by case 207; it does nothing once showConfigPopWin has set mi to
                // null.
                case 90001:
                    if (mi != null) {
                        getRepeaterBaseInfoByConfig(mi.getMac(), mi.getModuleIP());
                    }
                    break;

                // Takes one found module per run, sends its base-info request and removes it from
                // successMacSet, then comes back 9 s later for the next; when the map is empty the
                // 303 chain stops.
                case 303:
                    LogUtil.e("303  " + successMacSet.size());
                    if (successMacSet.size() > 0) {
                        Iterator iterator = successMacSet.keySet().iterator();
                        while (iterator.hasNext()) {
                            String key = String.valueOf(iterator.next());
                            Module moule = successMacSet.get(key);
                            getRepeaterBaseInfoByConfig(moule.getMac(), moule.getIp());
                            successMacSet.remove(key);
                            //发送消息，开始下一单元的配置
                            mHandler.sendEmptyMessageDelayed(303, 9000);
                            // Stopping after the first key keeps the iterator from advancing past
                            // the map.remove above and leaves the other modules to later 303
                            // rounds.
                            break;
                        }
                    } else {
                        mHandler.removeMessages(303);
                    }
                    break;
                // Queued by runSearchAction at 4 s and 5 s, after the three 301 broadcasts. If no
                // module has answered by the 4 s read it sends 2027777, whose popup close removes
                // all pending messages, so the 5 s read never runs and the search ends as a
                // timeout.
                case 302:
                    //取出map中内容进行执行
                    LogUtil.e("302  " + successMacSet.size());
                    if (successMacSet.size() > 0) {
                        // Once a module has answered, the remaining scheduled broadcasts and
                        // reads are dropped.
                        removeMessages(301);
                        removeMessages(302);
                        Iterator iterator = successMacSet.keySet().iterator();
                        while (iterator.hasNext()) {
                            String key = String.valueOf(iterator.next());
                            Module moule = successMacSet.get(key);
                            getRepeaterBaseInfoByConfig(moule.getMac(), moule.getIp());
                            successMacSet.remove(key);
                            //发送消息，开始下一单元的配置，
                            mHandler.sendEmptyMessageDelayed(303, 9000);
                            break;
                        }
                    } else {
                        sendEmptyMessage(2027777);
                    }
                    break;
                // Each of the three runs reopens the socket and sends the same fixed text; answers
                // are collected by onReceived in runSearchAction.
                case 301:
                    udpBroadcast.open();
                    udpBroadcast.send("JWZH-iRemote");
                    break;
                // Search ended with no module: stops the search animation and timer, sets the
                // status to timeout and shows the confirm dialog, whose buttons either restart
                // from the start button or leave for SmarkConfigNewActivity.
                case 2027777:
                    if (draw_configSearch != null)
                        draw_configSearch.stop();
                    if (searchDownInitTimer != null)
                        searchDownInitTimer.cancel();
                    //查找完成
                    closeCurrentTask();
                    mConfigStatusInteger.set(search_status_timeout);
                    isconncting = false;//执行完成，配置其没有执行关闭操作
                    closeConfigInitPopup(config_init_popupView);
                    showMessageDialogConfirm(context, getString(R.string.t_Prompt), getString(R.string.t_confing_timeout));
                    listenerMap.clear();
                    closeCurrentTask();

                    break;
                // Queued by showMessageDialog; the dialog is created with an empty title and the
                // ContextVo's message, and any failure to show it is only logged.
                case 7777:
                    try {
                        ContextVo contextVo = (ContextVo) msg.obj;
                        messageDialog = new MessageDialog(contextVo.getContext());
                        messageDialog.createDialog("", contextVo.getMessage()).show();
                    } catch (Exception ex) {
                        LogUtil.e(Log.getStackTraceString(ex));
                    }
                    break;
                // Queued by closeMessageDialog; nothing happens when no message dialog is showing.
                case 7776:
                    try {
                        if (messageDialog != null && messageDialog.isShowing()) {
                            messageDialog.dismiss();
                            messageDialog = null;
                        }
                    } catch (Exception ex) {
                        LogUtil.e(Log.getStackTraceString(ex));
                    }
                    break;
                // Only logs the ContextVo carried in msg.obj.
                case 9999:
                    try {
                        ContextVo contextVo = (ContextVo) msg.obj;
                        LogUtil.e("收到:" + contextVo);
                    } catch (Exception ex) {
                        LogUtil.e(Log.getStackTraceString(ex));
                    }
                    break;
                // Queued by closeProgressDialog; removes the dialog registered for the given
                // context and cancels a pending 700007, which would otherwise try to close the
                // same dialog again.
                case 9998:
                    try {
                        Context cc = (Context) msg.obj;
                        KstDialogUtil.getInstance().removeDialog(cc);
                        KstDialogUtil.getInstance().removeDialog(cc);
                        removeMessages(700007);
                    } catch (Exception ex) {
                        LogUtil.e(Log.getStackTraceString(ex));
                    }
                    break;
                // Delayed close of the progress dialog for the context in msg.obj; case 9998
                // cancels it when the dialog was closed earlier.
                case 700007:
                    Context c = (Context) msg.obj;
                    LogUtil.e("延迟时间到，进行关闭");
                    closeProgressDialog(c);
                    break;
                // msg.obj is a result code turned into a string; 10012 leads to relogin, which
                // ends the process, and any other code is shown as the text IRemoteConstant maps
                // it to.
                case 10:
                    String resultCode = String.valueOf(msg.obj);
                    if (resultCode != null && "10012".equals(resultCode)) {
                        relogin(context);
                    } else {
                        ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), IRemoteConstant.getErrorCodeMsg(resultCode));
                    }
                    break;
                // Queued by showToastMessage; shows the text and also closes the progress dialog.
                case 11://显示提示
                    ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), String.valueOf(msg.obj));
                    closeProgressDialog(context);
                    break;
                // Reached when isRepeaterLoadOK passes or the owner request succeeds. The poll and
                // popup are stopped first, so no 30003 round can run during the sync. With system
                // info but no owner success, for example after ten failed owner attempts, it shows
                // the owner failure dialog; with both it updates a stored repeater record and
                // posts the sync, whose reply returns as ConfigSyncDoneEvent and then 304444.
                // Without system info it shows the not-connected dialog.
                case 205555://同步数据主线程
                    removeMessages(30003);
                    closeCurrentTask();
                    closeConfigInitPopup(config_init_popupView);
                    if (BaseApplication.getInstance().getRepeaterVo() != null && BaseApplication.getInstance().getRepeaterVo().getSystemInfoTLV() != null) {
                        if (!BaseApplication.getInstance().getRepeaterVo().isSetOwnerSuccess()) {
                            showMessageDialogConfirm(context, getString(R.string.t_Prompt), getString(R.string.t_setowner_fail));
                            listenerMap.clear();
                            closeCurrentTask();
                            break;
                        }
                        //查数据库信息,如果有就到首页，显示继电器信息
                        Repeater repeaterTmpX = RepearterDaoImpl.getInstance().findRepeaterByUUid(BaseApplication.getInstance().getRepeaterVo().getSystemInfoTLV().getRepeaterUUID(), SharedPreferencesUtils.getInstance().getUserName());
                        LogUtil.e("repeaterTmpX==" + repeaterTmpX);
                        // Only a stored, non-empty record is rewritten with the current user as
                        // owner and user and with the SSID captured when start was pressed; a
                        // missing record is left as is here, and 305555 then opens
                        // AddRepeaterStepActivity.
                        if (repeaterTmpX != null && !repeaterTmpX.isEmptyRepeater()) { //有，更新wifi名称
                            repeaterTmpX.setOwnerAccount(SharedPreferencesUtils.getInstance().getUserName());
                            repeaterTmpX.setUserAccount(SharedPreferencesUtils.getInstance().getUserName());
                            repeaterTmpX.setWifiSsId(wifiSSID);
                            RepearterDaoImpl.getInstance().updateRepeater(repeaterTmpX);
                        }
                        // The module IP and MAC come from mi, set by the 203203 message; the sync
                        // is tagged smarkconfig, the tag of the ConfigSyncDoneEvent subscriber at
                        // the end of this class.
                        synchronizeData(BaseApplication.getInstance().getRepeaterVo().getSystemInfoTLV().getRepeaterUUID(), mi.getModuleIP(), wifiSSID, mi.getMac());
                        showProgressDialogNewNotClose(WpsConfigActivity.this, "", getString(R.string.t_syncing));
                        WpsConfigActivity.this.overridePendingTransition(R.anim.text_slide_in_right, R.anim.text_slide_out_left);

                    } else {
                        showMessageDialogConfirm(context, getString(R.string.t_Prompt), getString(R.string.v_notconnet2));
                        listenerMap.clear();
                        closeCurrentTask();
                    }

                    break;
                // AP failure: sent when a popup countdown finishes, whether a CountDownTimer or
                // the 6069000 loop.
                case 205777://AP配置未成功
                    closeCurrentTask();
                    closeConfigInitPopup(config_init_popupView);
                    showMessageDialogConfirm(context, getString(R.string.t_Prompt), getString(R.string.t_confing_apmodefail));
                    listenerMap.clear();
                    closeCurrentTask();
                    break;
                // Records the config failure and closes the popup and both dialogs before the
                // common 205 stop.
                case 209:
                    mConfigStatusInteger.set(search_get_config_failure);
                    closeConfigInitPopup(config_init_popupView);
                    closeMessageDialog();
                    closeProgressDialog(context);
                    mHandler.sendEmptyMessage(205);//直接调用停止成功
                    break;
                case 208:
                    closeConfigInitPopup(config_init_popupView);
                    closeMessageDialog();
                    closeProgressDialog(context);
                    mHandler.sendEmptyMessage(205);//直接调用停止成功
                    break;
                // msg.obj is "1" or "0" from the ConfigSyncDoneEvent subscriber; "1" moves on to
                // 305555, anything else shows the sync failure dialog and clears the pending ids.
                case 304444:
                    String result = String.valueOf(msg.obj);
                    if (result != null && result.equals("1")) {
                        sendEmptyMessage(305555);
                    } else {
                        showMessageDialogConfirm(context, getString(R.string.t_Prompt), getString(R.string.t_syncnet_fail));
                        listenerMap.clear();
                        closeCurrentTask();
                    }
                    break;
                // Chooses the next screen after a successful sync. If a stored repeater with this
                // UUID exists for the user and isExistElectricalRepeaterUuid reports true for it,
                // the app returns to ActivityMain and posts ReloadChangeTabEvent for
                // layout_bottom_groups1 500 ms later. Otherwise AddRepeaterStepActivity opens with
                // the module data and isFirstSetting set to 1. Both routes reset
                // aporaiconfigstatus to 0 and finish this screen; an exception is swallowed and
                // leaves the screen open.
                case 305555: //同步数据成功
                    try {
                        Repeater repeaterTmp = RepearterDaoImpl.getInstance().findRepeaterByUUid(BaseApplication.getInstance().getRepeaterVo().getSystemInfoTLV().getRepeaterUUID(), SharedPreferencesUtils.getInstance().getUserName());
                        LogUtil.e("repeaterTmp==" + repeaterTmp);
                        if (repeaterTmp != null && !repeaterTmp.isEmptyRepeater()) {
                            //有继电器，返回到首页
                            boolean isExistElec = ElectricalDaoImpl.getInstance().isExistElectricalRepeaterUuid(repeaterTmp.getRepeateruuId(), SharedPreferencesUtils.getInstance().getUserName());
                            LogUtil.e("isExistElec==" + isExistElec);
                            if (isExistElec) {
                                SharedPreferencesUtils.getInstance().setIntValByKey("aporaiconfigstatus", 0);//reset 为默认状态
                                Intent mainIntent = new Intent(context, ActivityMain.class);
                                mainIntent.putExtra("returnFlag", "1");
                                // Per the Android intent flags, CLEAR_TOP ends any activities
                                // stacked above an existing ActivityMain instance instead of
                                // starting a second one on top.
                                mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                BaseApplication.getInstance().exit(false, false);
                                startActivity(mainIntent);
                                WpsConfigActivity.this.overridePendingTransition(R.anim.text_slide_in_right, R.anim.text_slide_out_left);
                                // The 500 ms delay is shorter than the 800 ms cleanup that
                                // finish() schedules, so this post still runs after the finish
                                // call below.
                                mHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        EventBus.getDefault().post(new ReloadChangeTabEvent(R.id.layout_bottom_groups1));
                                    }
                                }, 500);
                                finish();
                                break;
                            }
                        }
                        //没有继电器，跳去绑定继电器页面
                        SharedPreferencesUtils.getInstance().setIntValByKey("aporaiconfigstatus", 0);//reset 为默认状态

                        Intent intent = new Intent(context, AddRepeaterStepActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // On the WPS path mac is the fixed text set in onAsyncTaskResult2, because
                        // the gateway status reply supplies only an IP.
                        intent.putExtra("mac", mi.getMac());
                        intent.putExtra("wifiSsId", wifiSSID);
                        intent.putExtra("moduelIp", mi.getModuleIP());
                        intent.putExtra("repeaterName", "");
                        // moduleUUID falls back to an empty string when no system info was stored.
                        intent.putExtra("moduleUUID", BaseApplication.getInstance().getRepeaterVo().getSystemInfoTLV() == null ? "" : BaseApplication.getInstance().getRepeaterVo().getSystemInfoTLV().getRepeaterUUID());
                        intent.putExtra("isFirstSetting", "1");//第一次设置
                        startActivity(intent);
                        WpsConfigActivity.this.overridePendingTransition(R.anim.text_slide_in_right, R.anim.text_slide_out_left);
                        finish();
                    } catch (Exception ex) {
                    }
                    break;
                // Interprets the owner reply for business id 400001. Tag 10022 ends the flow with
                // the gateway dialog. Tag 10004 only logs, so the 8 s poll keeps running and sends
                // another owner request while fewer than ten were made. Tag 0 marks success and
                // goes straight to 205555 instead of waiting for the next round. Any other result
                // is logged and left to the poll.
                case 88099: //设置主人返回结果
                    try {
                        ResultCheckVo resultCheckVoX = (ResultCheckVo) msg.obj;
                        if (resultCheckVoX != null && resultCheckVoX.getResponseCode() == 1 && resultCheckVoX.getTag1() == 10022) {
                            //已经绑定到网关，不能重复绑定继电器
                            removeMessages(30003);
                            closeCurrentTask();
                            closeConfigInitPopup(config_init_popupView);
                            showMessageDialogConfirm(context, getString(R.string.t_Prompt), getString(R.string.t_notauth2addgatway));
                            listenerMap.clear();
                            closeCurrentTask();
                        } else if (resultCheckVoX != null && resultCheckVoX.getResponseCode() == 1 && resultCheckVoX.getTag1() == 10004) {
                            int trycount = BaseApplication.getInstance().getRepeaterVo().getTrySetOwnerCount();
                            LogUtil.e("云端未准备好,trycount=" + trycount);
                        } else if (resultCheckVoX != null && resultCheckVoX.getResponseCode() == 1 && resultCheckVoX.getTag1() == 0) {
                            BaseApplication.getInstance().getRepeaterVo().setSetOwnerSuccess(true);
                            BaseApplication.getInstance().getRepeaterVo().setTrySetOwnerCount(BaseApplication.getInstance().getRepeaterVo().getTrySetOwnerCount() + 1);
                            LogUtil.e("设置主人成功");
                            removeMessages(30003);
                            sendEmptyMessage(205555);
                        } else {
                            LogUtil.e(getString(R.string.t_setowner_fail));
                        }
                    } catch (Exception ex) {
                        LogUtil.e(Log.getStackTraceString(ex));
                    }
                    break;

                // Repeats the step getObject made in start2LoadSysInfo, with the same counters and
                // limits, every 8 s until isRepeaterLoadOK holds. With no module replies at all,
                // the first step fetches, the 8 s round fetches again, and the rounds from 16 s to
                // 88 s each count one owner attempt without sending. The 96 s round then passes
                // isRepeaterLoadOK and reaches 205555, which shows the not-connected dialog
                // because no system info arrived.
                case 30003://超时机制,重新尝试2次获取基本信息id
                    final Repeater tmpRepeater = (Repeater) msg.obj;
                    LogUtil.e("30003  " + tmpRepeater);
                    if (isRepeaterLoadOK()) { //跳转到下一页
                        //停止获取基本信息线程
                        mConfigStatusInteger.set(search_get_config_ok);
                        mHandler.sendEmptyMessage(205555);
                        break;
                    } else {
                        if (BaseApplication.getInstance().getRepeaterVo().getTryGetSysInfoCount() < 2
                                && BaseApplication.getInstance().getRepeaterVo().getSystemInfoTLV() == null) {
                            getRepeaterBaseInfoByConfig(tmpRepeater.getRepeaterMac(), tmpRepeater.getRepeaterIp());
                            BaseApplication.getInstance().getRepeaterVo().setTryGetSysInfoCount(BaseApplication.getInstance().getRepeaterVo().getTryGetSysInfoCount() + 1);
                        } else {
                            if (!BaseApplication.getInstance().getRepeaterVo().isSetOwnerSuccess() && BaseApplication.getInstance().getRepeaterVo().getTrySetOwnerCount() < 10) {
                                if (BaseApplication.getInstance().getRepeaterVo().getSystemInfoTLV() == null) {
                                    BaseApplication.getInstance().getRepeaterVo().setTrySetOwnerCount(BaseApplication.getInstance().getRepeaterVo().getTrySetOwnerCount() + 1);
                                } else {
                                    String xrepeaterUUid = BaseApplication.getInstance().getRepeaterVo().getSystemInfoTLV().getRepeaterUUID();
                                    LogUtil.e("xrepeaterUUid=======" + xrepeaterUUid);
                                    if (xrepeaterUUid == null) {
                                        BaseApplication.getInstance().getRepeaterVo().setTrySetOwnerCount(BaseApplication.getInstance().getRepeaterVo().getTrySetOwnerCount() + 1);
                                    } else {
                                        setRepeaterOwner(xrepeaterUUid, tmpRepeater.getRepeaterMac(), tmpRepeater.getRepeaterIp());
                                        BaseApplication.getInstance().getRepeaterVo().setTrySetOwnerCount(BaseApplication.getInstance().getRepeaterVo().getTrySetOwnerCount() + 1);
                                    }
                                }
                            }
                        }
                        // the next round, every 8 s as the first one (it was filled into the message
                        // being handled and sent empty at once, which ended the poll)
                        Message msgX = new Message();
                        msgX.what = 30003;
                        msgX.obj = tmpRepeater;
                        mHandler.sendMessageDelayed(msgX, 8000);
                    }
                    break;

                // Records config success, then runs the same close-and-stop sequence as 209 and
                // 208.
                case 2009://返回新的设备
                    LogUtil.e("返回新的设备...");
                    mConfigStatusInteger.set(search_get_config_ok);
                    closeConfigInitPopup(config_init_popupView);
                    closeMessageDialog();
                    closeProgressDialog(context);
                    mHandler.sendEmptyMessage(205);
                    break;
                // 33099 carries a parsed SystemInfoTLV from a 20009 reply with response code 1 and
                // tag1 0; 33098 carries null for any other reply. Both give the shared repeater
                // object a Repeater when it has none, so even a failed read leaves the module's IP
                // and MAC recorded.
                case 33099:
                case 33098:
                    HanderTmpVo handerTmpVo33099 = (HanderTmpVo) msg.obj;
                    LogUtil.e(" msg.what=" + msg.what + " " + handerTmpVo33099 + " repeaterVo=" + BaseApplication.getInstance().getRepeaterVo());
                    synchronized (getRepeaterObject) {

                        if (BaseApplication.getInstance().getRepeaterVo().getRepeater() == null) {
                            Repeater xRepeater = new Repeater();
                            xRepeater.setRepeaterIp(handerTmpVo33099.getIp());
                            xRepeater.setRepeaterMac(handerTmpVo33099.getMac());
                            BaseApplication.getInstance().getRepeaterVo().setRepeater(xRepeater);
                        }

                        // Only flag 0 replies are applied; both reply branches in
                        // onAsyncTaskResult build HanderTmpVo with flag 0.
                        if (handerTmpVo33099.getRequestFlag() == 0) {
                            // A successful TLV replaces the stored system info and copies its
                            // UUID, IP and MAC onto the Repeater; once getSystemInfoTLV is
                            // non-null the poll's fetch phase is over.
                            if (handerTmpVo33099.getSystemInfoTLV() != null && handerTmpVo33099.getSystemInfoTLV().isSuccess()) {
                                BaseApplication.getInstance().getRepeaterVo().setSystemInfoTLV(handerTmpVo33099.getSystemInfoTLV());
                                BaseApplication.getInstance().getRepeaterVo().getRepeater().setRepeateruuId(handerTmpVo33099.getSystemInfoTLV().getRepeaterUUID());
                                BaseApplication.getInstance().getRepeaterVo().getRepeater().setRepeaterIp(handerTmpVo33099.getIp());
                                BaseApplication.getInstance().getRepeaterVo().getRepeater().setRepeaterMac(handerTmpVo33099.getMac());
                            }

                            if (handerTmpVo33099.getSystemInfoTLV() != null && handerTmpVo33099.getSystemInfoTLV().isSuccess()) {
                                SystemInfoTLV tmpSystemInfoTLV = handerTmpVo33099.getSystemInfoTLV();
                                // tag16 == 1 restarts loading through start2LoadSysInfo with this
                                // TLV, which sets the fetch counter to 3 so the next step sends
                                // the owner request at once; other TLVs are only recorded, keeping
                                // the first per MAC.
                                if (tmpSystemInfoTLV != null && tmpSystemInfoTLV.getTag16() == 1) {
                                    LogUtil.e("找到一个配置状态的::::" + tmpSystemInfoTLV);
                                    successSystemInfoMap.put(handerTmpVo33099.getMac(), tmpSystemInfoTLV);
                                    //找到就终止掉UDP连接，开始连接尝试
                                    mi = new ModuleInfo();
                                    mi.setMac(handerTmpVo33099.getMac());
                                    mi.setModuleIP(handerTmpVo33099.getIp());
                                    start2LoadSysInfo(mi, tmpSystemInfoTLV);
                                } else {
                                    if (!successSystemInfoMap.containsKey(handerTmpVo33099.getMac()))
                                        successSystemInfoMap.put(handerTmpVo33099.getMac(), handerTmpVo33099.getSystemInfoTLV());
                                }
                            }
                        }
                    }
                    break;
                // Entry into module loading for both paths: onConnect sends it 7 s after SmartLink
                // finds a module, and onAsyncTaskResult2 sends it 6 s after the gateway reports a
                // device IP. Setting isRuningConfig makes the three WPS result subscribers ignore
                // later gateway replies, including the reply to the WPS_OFF just sent.
                case 203203:
                    mConfigStatusInteger.set(2);
                    mi = (ModuleInfo) msg.obj;
                    showProgressDialogNewNotClose(WpsConfigActivity.this.context, "", getString(R.string.v_config_repeatering));
                    isRuningConfig = true;
                    start2LoadSysInfo(mi, null);
                    break;
                // Fallback countdown on the popup, one step every 2.5 s. Started from 30, the
                // value reaches 0 after 30 steps, and the 31st step, about 77 s after 6069001,
                // sends 205777. If the first popup timer ran until 6069001 cancelled it at 46 s,
                // its onTick left about 14, so the 15th step, about 37 s later, sends it.
                case 6069000:
                    if (millisUntilFinishedleft <= 0) {
                        if (textview_down60s != null)
                            textview_down60s.performClick();
                        LogUtil.e("millisUntilFinishedleft 倒计时结束");
                        mHandler.sendEmptyMessage(205777);
                    }
                    textview_down60s.setText("" + millisUntilFinishedleft);
                    millisUntilFinishedleft--;
                    mHandler.sendEmptyMessageDelayed(6069000, 2500);
                    break;
                // Reached 46 s after runConfigInitAction through 6069002: the popup timer is
                // cancelled before its own 60 s finish, the UDP search starts while the SmartLink
                // session is still running, and the 2.5 s countdown takes over.
                case 6069001://打开
                    mDownInitTimer.cancel();
                    LogUtil.e("倒计时剩余" + millisUntilFinishedleft);
                    runSearchAction();
                    mHandler.sendEmptyMessageDelayed(6069000, 2500);
                    break;
                // onConnect and onConnectTimeOut remove this message, so the fallback starts only
                // while SmartLink has reported neither outcome.
                case 6069002:
                    sendEmptyMessage(6069001);
                    break;
            }
        }
    }

    /**
     * The one confirm dialog; showMessageDialogConfirm closes the previous one before creating the
     * next.
     */
    private AlertDialog alertDialog = null;

    /**
     * Stops the SmartLink session and the UDP socket together. udpBroadcast is set to null after
     * closing, so the next runSearchAction constructs a new UdpBroadcastI instead of reusing the
     * closed one. A failure inside StopConnection drops sm, and runConfigInitAction fetches it
     * again from SmartLinkManipulator.getInstence.
     */
    private synchronized void closeSmarkConfig() {
        try {
            LogUtil.e("关闭udp连接");
            mHandler.sendEmptyMessage(search_status_found);
            isconncting = false;
            if (sm != null) {
                sm.StopConnection();
            }
        } catch (Exception ex) {
            LogUtil.e(Log.getStackTraceString(ex));
            sm = null;
        }
        try {
            if (udpBroadcast != null) {
                udpBroadcast.close();
                udpBroadcast = null;
            }
        } catch (Exception ex) {
            LogUtil.e(Log.getStackTraceString(ex));
        }
        //关闭dialog
        KstDialogUtil.getInstance().removeDialog(context);
    }


    //设置主人的连接方式
    public synchronized void setRepeaterOwner(String repeaterUUid, String mac, String moduelIp) {
        // Builds the owner request TLV from the user name, the SSID captured on start, the module
        // MAC and IP, the longitude and latitude ints from preferences (0 when never stored) and
        // both halves of a fresh client request id, which is also set on the event through
        // byteArrayToShort.
        LogUtil.e("repeaterUUid=" + repeaterUUid + " mac=" + mac + " moduelIp=" + moduelIp);
        // The owner request is skipped while a 400001 request is pending. The key is removed by
        // the 400001 reply, and start2LoadSysInfo clears it with the rest of listenerMap.
        if (iscontainsKey(400001)) {
            LogUtil.e("正在请求基本");
        } else {
            try {
                short[] clientIdByte = XEncryptByteUtil.getInstance().getClientRequestUUID();
                RepeaterRequestEvent repeaterRequestEvent = new RepeaterRequestEvent();
                repeaterRequestEvent.setClientRequestId(TLVParseUtils.getInstance().byteArrayToShort(clientIdByte));
                repeaterRequestEvent.setNewMouleIp(moduelIp);
                repeaterRequestEvent.setRepeaterUuid(repeaterUUid);
                repeaterRequestEvent.setMac(mac);
                int lonText = SharedPreferencesUtils.getInstance().getIntValByKey("longitude", 0);
                int latText = SharedPreferencesUtils.getInstance().getIntValByKey("latitude", 0);
                Short[] setOwnerByte = TLVServiceImpl.getInstance().toBuilderSetRepeaterMaster(SharedPreferencesUtils.getInstance().getUserName(),
                        wifiSSID, mac, moduelIp, lonText, latText, clientIdByte[0], clientIdByte[1]);
                repeaterRequestEvent.setRequestData(XEncryptByteUtil.getInstance().toPrimitives(setOwnerByte));
                repeaterRequestEvent.setRequestBusinessId(400001);
                // The key is registered before the post, so a reply delivered during the post
                // still passes the listenerMap check in onAsyncTaskResult.
                putListenerEvent(400001);
                EventBus.getDefault().post(repeaterRequestEvent);
            } catch (Exception ex) {
                LogUtil.e(Log.getStackTraceString(ex));
            }
        }
    }


    //获取中继器动态地址
    private synchronized void getRepeaterBaseInfoByConfig(String mac, String moduelIp) {
        // Sends at most one base-info request (business id 20009) at a time to the module at
        // moduelIp; the reply becomes message 33099 or 33098. The UUID sent is the fixed prefix
        // followed by the MAC, so it differs for each module.
        if (iscontainsKey(20009)) {
            LogUtil.e("正在请求基本");
        } else {
            try {
                RepeaterRequestEvent repeaterRequestEvent = new RepeaterRequestEvent();
                repeaterRequestEvent.setClientRequestId(TLVParseUtils.getInstance().byteArrayToShort(XEncryptByteUtil.getInstance().getClientRequestUUID()));
                repeaterRequestEvent.setNewMouleIp(moduelIp);
                repeaterRequestEvent.setRepeaterUuid("XXXX8888_____" + mac);//修改为不存在的UUID
                repeaterRequestEvent.setMac(mac);
                repeaterRequestEvent.setRequestBusinessId(20009);
                putListenerEvent(20009);
                EventBus.getDefault().post(repeaterRequestEvent);
            } catch (Exception ex) {
                LogUtil.e(Log.getStackTraceString(ex));
            }
        }
    }

    /**
     * Receives every RepeaterResponseEvent posted on the bus; other ids, 30033 from
     * deleteALLRepearFromService among them, are ignored here. Parsing runs in this subscriber and
     * the results go to mHandler as 33099, 33098 or 88099.
     */
    @Subscriber
    public void onAsyncTaskResult(RepeaterResponseEvent event) {
        try {
            LogUtil.e(this.getClass().getSimpleName() + " onAsyncTaskResult>>>>>" + event);
            printMap();
            // 20009, 20008 and 400001 are accepted only while a request with that id is pending.
            // The key is removed before dispatch so that the next request with that id can be
            // sent.
            if (event != null && (event.getRequestBusinessId() == 20009 || event.getRequestBusinessId() == 20008
                    || event.getRequestBusinessId() == 400001)
                    && isListenerEvent(event.getRequestBusinessId())) {
                listenerMap.remove(String.valueOf(event.getRequestBusinessId()));
                switch (event.getRequestBusinessId()) {
                    case 20009:
                        ResultCheckVo resultCheckVoX = TLVParseUtils.getInstance().getSocketResult(((short[]) event.getResponseData()), event.getResponseDataLen(),
                                event.getResponseCode(), event.getResponseMessage() + ":" + event.getConnectStatus().getConnectStatusStr());
                        // Only response code 1 with tag1 0 is parsed into a SystemInfoTLV; any
                        // other result becomes 33098 with a null TLV.
                        if (resultCheckVoX != null && resultCheckVoX.getResponseCode() == 1 && resultCheckVoX.getTag1() == 0) {
                            SystemInfoTLV systemInfoTLV = TLVParseUtils.getInstance().builderSystemInfoTLV(((short[]) event.getResponseData()), event.getResponseDataLen());
                            Message msg = mHandler.obtainMessage();
                            msg.what = 33099;
                            HanderTmpVo handerTmpVo = new HanderTmpVo(systemInfoTLV, event.getMac(), 0);//0是正常跑的
                            handerTmpVo.setIp(event.getNewMouleIp());
                            msg.obj = handerTmpVo;
                            mHandler.sendMessage(msg);
                        } else {
                            Message msg = mHandler.obtainMessage();
                            msg.what = 33098;
                            HanderTmpVo handerTmpVoX = new HanderTmpVo((SystemInfoTLV) null, event.getMac(), 0);//0是正常跑的
                            handerTmpVoX.setIp(event.getNewMouleIp());
                            msg.obj = handerTmpVoX;
                            mHandler.sendMessage(msg);
                        }
                        break;
                    case 400001:
                        ResultCheckVo resultCheckVoY = TLVParseUtils.getInstance().getSocketResult(((short[]) event.getResponseData()), event.getResponseDataLen(),
                                event.getResponseCode(), event.getResponseMessage() + ":" + event.getConnectStatus().getConnectStatusStr());
                        Message msg = mHandler.obtainMessage();
                        msg.what = 88099;
                        msg.obj = resultCheckVoY;
                        mHandler.sendMessage(msg);
                        break;
                }
            }
        } catch (Exception ex) {
            LogUtil.e(Log.getStackTraceString(ex));
        }
    }

    /**
     * Second lock taken inside the synchronized showConfigPopWin.
     */
    private Object sendOjb = new Object();

    /**
     * Pending request ids, keyed by the id's decimal string with the Integer id as value; a
     * duplicate put replaces the entry. It is cleared in bulk by onCreate, start2LoadSysInfo,
     * runConfigInitAction and the failure cases.
     */
    public Map listenerMap = Collections.synchronizedMap(new HashMap());

    @Override
    public synchronized boolean isListenerEvent(int requestBusinessId) {
        return iscontainsKey(requestBusinessId);
    }

    @Override
    public void putListenerEvent(int requestBusinessId) {
        listenerMap.put(String.valueOf(requestBusinessId), requestBusinessId);
    }

    @Override
    public synchronized boolean iscontainsKey(int requestBusinessId) {
        return listenerMap.containsKey(String.valueOf(requestBusinessId));
    }

    @Override
    public void printMap() {
        Iterator iterator = listenerMap.keySet().iterator();
        StringBuffer sb = new StringBuffer();
        while (iterator.hasNext()) {
            sb.append(iterator.next() + " , ");
        }
        LogUtil.e(sb.toString());
    }

    /**
     * Routes a toast through case 11, which also closes the progress dialog.
     */
    private void showToastMessage(String message) {
        Message msg = mHandler.obtainMessage();
        msg.what = 11;
        msg.obj = message;
        mHandler.sendMessage(msg);
    }


    ///////////////////////////各种浮动窗口与UI调用与交互//////////////////////////////////
    private void initView(View view) {
        // Binds the layout's views and loads the digital font that showConfigPopWin applies to the
        // countdown text.
        image_fragment_top_back = (TextView) view.findViewById(R.id.image_fragment_top_back);
        textview_fragment_top_name = (TextView) view.findViewById(R.id.textview_fragment_top_name);
        textview_fragment_right_name = (TextView) view.findViewById(R.id.textview_fragment_right_name);
        smarkconfig_ssid = (EditText) view.findViewById(R.id.smarkconfig_ssid);
        smarkconfig_pwd = (EditText) view.findViewById(R.id.smarkconfig_pwd);
        smarkconfig_showpwd = (CheckBox) view.findViewById(R.id.smarkconfig_showpwd);
        startConfig_btn = (Button) view.findViewById(R.id.startConfig_btn);
        smarkconfig_help = (ImageButton) view.findViewById(R.id.smarkconfig_help);
        titlePopup = new TitlePopup(this, PhoneUtil.dip2px(context, 200), ViewGroup.LayoutParams.WRAP_CONTENT);
        tf = Typeface.createFromAsset(context.getAssets(), "fonts/digifaw.ttf");
    }

    private void initData() {
        // Wires the click handlers and hides the top-right control, whose onClick case does
        // nothing.
        image_fragment_top_back.setOnClickListener(this);
        textview_fragment_top_name.setText(getString(R.string.t_wps_confing));
        textview_fragment_right_name.setOnClickListener(this);
        textview_fragment_right_name.setBackgroundResource(R.drawable.rightopt_more_selector);
        textview_fragment_right_name.setText("");
        textview_fragment_right_name.setVisibility(View.GONE);
        startConfig_btn.setOnClickListener(this);
        smarkconfig_showpwd.setOnClickListener(this);
        smarkconfig_help.setOnClickListener(this);
        // Start is clicked automatically 1 s later. initData runs in onCreate and in every
        // later onResume, so each such resume schedules another click.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startConfig_btn.performClick();
            }
        }, 1000);
    }

    @Override
    protected void onResume() {
        LogUtil.e("onResume()");
        // Skipped on the first resume because onCreate has already run initData; every later
        // resume runs it again.
        if (!isFirst) {
            initData();
        }
        isFirst = false;
        super.onResume();
    }


    @Override
    public void onClick(View view) {
        // Back resets aporaiconfigstatus to 0 before finishing; the help and right-hand entries
        // have no action here.
        switch (view.getId()) {
            case R.id.image_fragment_top_back:
                SharedPreferencesUtils.getInstance().setIntValByKey("aporaiconfigstatus", 0);
                finish();
                overridePendingTransition(R.anim.text_slide_in_right, R.anim.text_slide_out_left);
                break;
            case R.id.textview_fragment_right_name:
                break;
            case R.id.smarkconfig_showpwd:
                // Plain TYPE_CLASS_TEXT shows the password; adding TYPE_TEXT_VARIATION_PASSWORD
                // masks it again.
                if (smarkconfig_showpwd.isChecked()) {
                    smarkconfig_pwd.setInputType(InputType.TYPE_CLASS_TEXT);
                } else {
                    smarkconfig_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                break;
            case R.id.smarkconfig_help:
                break;
            // Each start resets the repeater object's three counters and cancels any 30003 poll,
            // so a retry from the confirm dialog begins with fresh limits.
            case R.id.startConfig_btn:
                hideKeyBoard(getWindow().getDecorView());
                KstDialogUtil.getInstance().removeDialog(context);
                BaseApplication.getInstance().getRepeaterVo().setTryGetSysConfigCount(0);
                BaseApplication.getInstance().getRepeaterVo().setTryGetSysInfoCount(0);
                BaseApplication.getInstance().getRepeaterVo().setTrySetOwnerCount(0);
                mHandler.removeMessages(30003);
                wifiSSID = getSSid();

                // The Wi-Fi and gateway IPs are stored as the int values WifiManager reports; a
                // Wi-Fi IP that differs from the stored one, including the first run where the
                // stored default is 0, posts ResetRepeaterServiceEvent.
                WifiManager wifimanage = (WifiManager) BaseApplication.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);//获取WifiManager
                //检查wifi是否开启
                if (wifimanage.isWifiEnabled()) {

                    WifiInfo wifiinfo = wifimanage.getConnectionInfo();
                    DhcpInfo dhcpInfo = wifimanage.getDhcpInfo();
                    int wifiIp = wifiinfo.getIpAddress();
                    int gateway = dhcpInfo.gateway;
                    int oldkey_x2_wifiip = SharedPreferencesUtils.getInstance().getIntValByKey("wifiip", 0);
                    SharedPreferencesUtils.getInstance().setIntValByKey("wifiip", wifiIp);
                    SharedPreferencesUtils.getInstance().setIntValByKey("gatewayip", gateway);
                    if (oldkey_x2_wifiip != wifiIp) {
                        EventBus.getDefault().post(new ResetRepeaterServiceEvent());
                    }
                }

                // The open and query counters restart at zero, and isRuningConfig is cleared so
                // the WPS result subscribers act on replies again.
                trysearchcount = 0;
                tryopencount = 0;
                isRuningConfig = false;
                gotoOpenWpsMode();//打开wps配置模式，开始查询是否有设备加入。
                break;
        }
    }

    /**
     * trysearchcount caps gotoqueryWpsMode at 40 sends; tryopencount counts WPS_ON sends and is
     * reset by every status reply; isRuningConfig mutes the WPS subscribers once a module is being
     * loaded.
     */
    private int trysearchcount = 0;
    private int tryopencount = 0;
    private boolean isRuningConfig = false;
    /**
     * True only until the first onResume.
     */
    private boolean isFirst = true;
    /**
     * SSID captured when start is pressed and again when SmartLink starts; used in the owner
     * request, the local record update and the sync event.
     */
    private String wifiSSID = null;

    /**
     * Sends WPS_ON to the gateway: the command JSON is Base64-encoded into the parameter field of
     * an outer request JSON, toAddLen2WpsRequestCmd turns that JSON's bytes into the payload, and
     * the event targets the gateway IP on port 17998. The reply arrives on the tag_openwpsconfig
     * subscriber, and tryopencount limits its timeout retries.
     */
    private void gotoOpenWpsMode() {
        showProgressDialogNewNotClose(context, "", getString(R.string.t_wps_open));
        tryopencount++;
        OptParameterVo optParameterVo = new OptParameterVo();
        optParameterVo.setCmdType("WPS_ON");
        optParameterVo.setSequenceId("01");
        optParameterVo.setTimeout("30");//默认30秒时间
        String openCmdItemJson = JsonUtils.getGson().toJson(optParameterVo, OptParameterVo.class);
        LogUtil.e("开启openCmdItemJson=" + openCmdItemJson);
        WpsRequestVO requestvo = new WpsRequestVO();
        requestvo.setId(1);
        requestvo.setPlugin_Name("Plugin_ID");//固定插件名称为Plugin_ID
        requestvo.setRpcMethod("Post");
        requestvo.setVersion("1.0");
        requestvo.setParameter(RemoteUtils.getInstance().encodeBase64(openCmdItemJson));
        String openCmdJson = JsonUtils.getGson().toJson(requestvo, WpsRequestVO.class);
        LogUtil.e("开启openCmdJson=" + openCmdJson);
        Byte[] sendbytes = TLVServiceImpl.getInstance().toAddLen2WpsRequestCmd(openCmdJson.getBytes());
        WpsRequestEvent tmpWpsRequestEvent = new WpsRequestEvent();
        tmpWpsRequestEvent.setPort(17998);
        tmpWpsRequestEvent.setIp(XEncryptByteUtil.getInstance().getGatewayIp());
        tmpWpsRequestEvent.setRequestData(XEncryptByteUtil.getInstance().toPrimitives(sendbytes));
        tmpWpsRequestEvent.setTag("tag_openwpsconfig");
        EventBus.getDefault().post(tmpWpsRequestEvent);
    }

    private void gotoqueryWpsMode() {
        // Each call sends one WPS_QY query and counts it; once 40 have been sent the next call
        // sends WPS_OFF and shows the timeout dialog instead. Replies queue queries 10 s apart, so
        // the cap is reached after roughly 400 s.
        if (trysearchcount >= 40) {
            LogUtil.e("查询次数超过40次，退出");
            gotoCloseWpsMode();
            closeProgressDialogNew();
            showMessageDialogConfirm(context, getString(R.string.t_Prompt), getString(R.string.t_opt_timeout));
        } else {
            showProgressDialogNewNotClose(context, "", getString(R.string.t_pls_open_wpsmode));
            OptParameterVo optParameterVo = new OptParameterVo();
            optParameterVo.setCmdType("WPS_QY");
            optParameterVo.setSequenceId("01");
            String queryCmdItemJson = JsonUtils.getGson().toJson(optParameterVo, OptParameterVo.class);
            LogUtil.e("查询queryCmdItemJson=" + queryCmdItemJson);
            WpsRequestVO requestvo = new WpsRequestVO();
            requestvo.setId(1);
            requestvo.setPlugin_Name("Plugin_ID");//固定插件名称为Plugin_ID
            requestvo.setRpcMethod("Post");
            requestvo.setVersion("1.0");
            requestvo.setParameter(RemoteUtils.getInstance().encodeBase64(queryCmdItemJson));
            String queryCmdJson = JsonUtils.getGson().toJson(requestvo, WpsRequestVO.class);
            LogUtil.e("查询 queryCmdJson=" + queryCmdJson);
            Byte[] sendbytes = TLVServiceImpl.getInstance().toAddLen2WpsRequestCmd(queryCmdJson.getBytes());
            WpsRequestEvent tmpWpsRequestEvent = new WpsRequestEvent();
            tmpWpsRequestEvent.setPort(17998);
            tmpWpsRequestEvent.setIp(XEncryptByteUtil.getInstance().getGatewayIp());
            tmpWpsRequestEvent.setRequestData(XEncryptByteUtil.getInstance().toPrimitives(sendbytes));
            tmpWpsRequestEvent.setTag("querywpsconfigstatus");
            EventBus.getDefault().post(tmpWpsRequestEvent);
            trysearchcount++;
        }

    }

    /**
     * Sends WPS_OFF the same way; its reply goes to onAsyncTaskResult3, which only logs or toasts
     * and never opens the confirm dialog.
     */
    private void gotoCloseWpsMode() {
        OptParameterVo optParameterVo = new OptParameterVo();
        optParameterVo.setCmdType("WPS_OFF");
        optParameterVo.setSequenceId("01");
        String closeCmdItemJson = JsonUtils.getGson().toJson(optParameterVo, OptParameterVo.class);
        LogUtil.e("关闭closeCmdItemJson=" + closeCmdItemJson);
        WpsRequestVO requestvo = new WpsRequestVO();
        requestvo.setId(1);
        requestvo.setPlugin_Name("Plugin_ID");//固定插件名称为Plugin_ID
        requestvo.setRpcMethod("Post");
        requestvo.setVersion("1.0");
        requestvo.setParameter(RemoteUtils.getInstance().encodeBase64(closeCmdItemJson));
        String closeCmdJson = JsonUtils.getGson().toJson(requestvo, WpsRequestVO.class);
        LogUtil.e("关闭 closeCmdJson=" + closeCmdJson);
        Byte[] sendbytes = TLVServiceImpl.getInstance().toAddLen2WpsRequestCmd(closeCmdJson.getBytes());
        WpsRequestEvent tmpWpsRequestEvent = new WpsRequestEvent();
        tmpWpsRequestEvent.setPort(17998);
        tmpWpsRequestEvent.setIp(XEncryptByteUtil.getInstance().getGatewayIp());
        tmpWpsRequestEvent.setRequestData(XEncryptByteUtil.getInstance().toPrimitives(sendbytes));
        tmpWpsRequestEvent.setTag("tag_closewpsconfig");
        EventBus.getDefault().post(tmpWpsRequestEvent);
    }

    /**
     * 获取SSID
     *
     * @return
     */
    private String getSSid() {
        // Returns an empty string off Wi-Fi or on any error; the SSID is unquoted below.
        String s = "";
        if (NetUtil.isWifi() == false) {
            return s;
        }
        try {
            WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
            if (wm != null) {
                WifiInfo wi = wm.getConnectionInfo();
                if (wi != null) {
                    s = wi.getSSID();
                    Log.e(getClass().getName(), "getSSid=" + s);
                    // Quotes around the SSID are stripped, so "Home" with quotes becomes Home; a
                    // value of two characters or fewer is returned unchanged.
                    if (s.length() > 2 && s.charAt(0) == '"'
                            && s.charAt(s.length() - 1) == '"')
                        s = s.substring(1, s.length() - 1);
                }
            }
        } catch (Exception ex) {
            LogUtil.e(Log.getStackTraceString(ex));
            s = "";
        }
        return s;
    }


    private View config_search_popupView = null;
    private ImageView config_search_imageview = null;
    private ImageButton config_search_close_, config_help_close;

    /**
     * Created by runSearchAction, closed and set to null by closeSmarkConfig.
     */
    UdpBroadcastI udpBroadcast = null;

    //查找成功的设备
    private Map<String, Module> successMacSet = Collections.synchronizedMap(new HashMap<String, Module>());
    /**
     * MAC to SystemInfoTLV from case 33099; start2LoadSysInfo and runConfigInitAction clear it.
     */
    private Map<String, SystemInfoTLV> successSystemInfoMap = Collections.synchronizedMap(new HashMap<String, SystemInfoTLV>());
    private Typeface tf = null;

    public boolean isConfigPopupShowing() {
        return configPopup != null && configPopup.isShowing();
    }

    private AtomicInteger mConfigStatusInteger = new AtomicInteger(-1);
    /**
     * Failure counter for case 207 only; showConfigPopWin resets it.
     */
    private AtomicInteger tryGetSysInfoCount = new AtomicInteger(0);
    /**
     * Module currently being loaded; replaced by 203, 203203 and a tag16 reply in 33099, and set
     * to null by showConfigPopWin, which case 90001 checks.
     */
    private ModuleInfo mi = new ModuleInfo();//ip地址信息
    /**
     * Thread running the current loader task; closeCurrentTask interrupts it and start2LoadSysInfo
     * replaces it.
     */
    private Thread currentThread = null;
    private boolean isLoadingFlag = true;


    @Override
    public void relogin(Context context) {
        ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.t_login_timeout));
        BaseApplication.getInstance().exit(false, true);
        LogUtil.e(">>>>>>>>>>>>>>>killBackgroundProcesses");
        ActivityManager activityMgr = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
        activityMgr.killBackgroundProcesses(context.getPackageName());
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent wakeUpIntent = new Intent("com.torretix.main.WAKEUP");
        wakeUpIntent.setPackage(getPackageName());
        PendingIntent pi = PendingIntent.getBroadcast(context, 1, wakeUpIntent, 0);
        Calendar cl = Calendar.getInstance();
        cl.add(Calendar.SECOND, 1);
        am.set(AlarmManager.RTC_WAKEUP, cl.getTimeInMillis(), pi);
        System.exit(0);
    }

    /**
     * The last argument "smarkconfig" matches the tag of the ConfigSyncDoneEvent subscriber at the
     * end of this class.
     */
    private void synchronizeData(String repeaterUUID, String ip, String wifiSSID, String mac) {
        EventBus.getDefault().post(new ConfigSyncEvent(repeaterUUID, ip, wifiSSID, mac, "smarkconfig"));
    }

    //判断对象是否载入完成
    private boolean isRepeaterLoadOK() {
        // True when both phases are done: the fetch phase ends with system info present or two
        // fetches made, and the owner phase with success or ten attempts made. For example, a
        // stored TLV with ten failed owner attempts passes, and 205555 then shows the owner
        // failure dialog.
        return BaseApplication.getInstance().getRepeaterVo() != null
                && (BaseApplication.getInstance().getRepeaterVo().getTryGetSysInfoCount() >= 2
                || BaseApplication.getInstance().getRepeaterVo().getSystemInfoTLV() != null)
                && (BaseApplication.getInstance().getRepeaterVo().isSetOwnerSuccess()
                || BaseApplication.getInstance().getRepeaterVo().getTrySetOwnerCount() >= 10);
    }

    /**
     * Interrupts the loader thread if one exists; messages it already queued on mHandler, such as
     * a 30003 round, stay queued.
     */
    private void closeCurrentTask() {
        isLoadingFlag = false;
        if (currentThread != null) {
            try {
                currentThread.interrupt();

            } catch (Exception ex) {
                LogUtil.e(Log.getStackTraceString(ex));
            }
        }
    }

    //开始加载加载系统信息
    private void start2LoadSysInfo(final ModuleInfo mi, SystemInfoTLV systemInfoTLV) {
        // Resets the per-module state and starts the staged load. A new Repeater for this module
        // and user goes into the shared repeater object. A TLV with tag16 == 1 is stored at once
        // and the fetch counter set to 3, skipping the fetch phase; otherwise that counter starts
        // at 0. The task is then handed, with mHandler, to a new KstThreadO and started.
        LogUtil.e("start2LoadSysInfo 开始连接设备..mi=" + mi.getModuleIP() + " " + mi.getMac() + " systemInfoTLV=" + systemInfoTLV);
        // Clearing listenerMap drops pending 20009 and 400001 keys, so a late reply to an earlier
        // request is ignored unless a new request with the same id is pending by then.
        listenerMap.clear();
        successSystemInfoMap.clear();
        mConfigStatusInteger.set(-1);
        closeCurrentTask();
        isLoadingFlag = true;
        TaskItemO taskItemO = new TaskItemO<Object>(this);
        //开始查询数据
        final Repeater repeaterX = new Repeater();
        if (mi != null) {
            repeaterX.setRepeaterIp(mi.getModuleIP());
            repeaterX.setRepeaterMac(mi.getMac());
        }
        repeaterX.setUserAccount(SharedPreferencesUtils.getInstance().getUserName());
        repeaterX.setRepeateruuId(systemInfoTLV == null ? "" : systemInfoTLV.getRepeaterUUID());
        // Cases 33099 and 33098 fill this Repeater when replies arrive, so later replies update
        // this module's record.
        BaseApplication.getInstance().getRepeaterVo().setRepeater(repeaterX);//初始化继电器信息
        if (systemInfoTLV != null && systemInfoTLV.getTag16() == 1) {  //有
            BaseApplication.getInstance().getRepeaterVo().setSystemInfoTLV(systemInfoTLV);
            BaseApplication.getInstance().getRepeaterVo().setTryGetSysInfoCount(3);
        } else { //无信息执行获取系统信息页面
            BaseApplication.getInstance().getRepeaterVo().setTryGetSysInfoCount(0);
        }
        BaseApplication.getInstance().getRepeaterVo().setTrySetOwnerCount(0);
        taskItemO.setListener(new TaskObjectListener() {
            @Override
            public <T> void update(T obj) {
                LogUtil.e("加载完成..");
            }

            @Override
            public <T> T getObject() {
                //判断对象加载完成
                if (isRepeaterLoadOK()) { //跳转到下一页
                    //停止获取基本信息线程
                    mConfigStatusInteger.set(search_get_config_ok);
                    mHandler.sendEmptyMessage(205555);
                } else {
                    // Each call does at most one step. It fetches system info while fewer than 2
                    // fetches were made and none arrived; otherwise it sends an owner request
                    // while fewer than 10 attempts were made and none succeeded. Every attempt
                    // counts, also one without system info or without a UUID, so they cannot keep
                    // the loop alive forever.
                    if (BaseApplication.getInstance().getRepeaterVo().getTryGetSysInfoCount() < 2
                            && BaseApplication.getInstance().getRepeaterVo().getSystemInfoTLV() == null) {
                        getRepeaterBaseInfoByConfig(repeaterX.getRepeaterMac(), repeaterX.getRepeaterIp());
                        BaseApplication.getInstance().getRepeaterVo().setTryGetSysInfoCount(BaseApplication.getInstance().getRepeaterVo().getTryGetSysInfoCount() + 1);
                    } else {
                        if (!BaseApplication.getInstance().getRepeaterVo().isSetOwnerSuccess() && BaseApplication.getInstance().getRepeaterVo().getTrySetOwnerCount() < 10) {
                            if (BaseApplication.getInstance().getRepeaterVo().getSystemInfoTLV() == null) {
                                BaseApplication.getInstance().getRepeaterVo().setTrySetOwnerCount(BaseApplication.getInstance().getRepeaterVo().getTrySetOwnerCount() + 1);
                            } else {
                                String xrepeaterUUid = BaseApplication.getInstance().getRepeaterVo().getSystemInfoTLV().getRepeaterUUID();
                                LogUtil.e("xrepeaterUUid=======" + xrepeaterUUid);
                                if (xrepeaterUUid == null) {
                                    BaseApplication.getInstance().getRepeaterVo().setTrySetOwnerCount(BaseApplication.getInstance().getRepeaterVo().getTrySetOwnerCount() + 1);
                                } else {
                                    setRepeaterOwner(xrepeaterUUid, repeaterX.getRepeaterMac(), repeaterX.getRepeaterIp());
                                    BaseApplication.getInstance().getRepeaterVo().setTrySetOwnerCount(BaseApplication.getInstance().getRepeaterVo().getTrySetOwnerCount() + 1);
                                }
                            }
                        }
                    }
                    // Each step queues the first 30003 round 8 s later with repeaterX, from which
                    // that round takes the MAC and IP for its own step.
                    Message msg = new Message();
                    msg.what = 30003;
                    msg.obj = repeaterX;
                    mHandler.sendMessageDelayed(msg, 8000);//超时机制
                }
                return null;
            }
        });

        currentThread = new KstThreadO(taskItemO, mHandler);
        currentThread.start();
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseApplication.getInstance().resetRepeaterVo();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = getLayoutInflater().inflate(R.layout.layout_wpsconfig, null);
        setContentView(view);
        EventBus.getDefault().register(this);
        BaseApplication.getInstance().addActivity(this);
        context = this;
        /**
         * 菜单部分UI
         */
        initView(view);
        initData();
        PowerManager mPowerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        //保持唤醒
        mWakeLock = mPowerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, this.getClass().getName());
        mWakeLock.acquire();
        inputMgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);//软键盘辅助
        listenerMap.clear();
        EventBus.getDefault().post(new ReportLocationEvent());
    }


    @Override
    public void hideKeyBoard(View v) {
        if (inputMgr != null && inputMgr.isActive()) {
            inputMgr.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
        }
    }

    @Override
    protected void closeProgressDialog(Context c) {
        try {
            Message message = mHandler.obtainMessage(9998, c);
            message.sendToTarget();
        } catch (Exception ex) {
            LogUtil.e(Log.getStackTraceString(ex));
        }
    }

    @Override
    protected void showMessageDialog(Context c, String tip, String message) {
        try {
            Message msg = mHandler.obtainMessage(7777, new ContextVo(c, message));
            msg.sendToTarget();
        } catch (Exception ex) {
            LogUtil.e(Log.getStackTraceString(ex));
        }
    }

    @Override
    protected void closeMessageDialog() {
        try {
            Message message = mHandler.obtainMessage(7776);
            message.sendToTarget();
        } catch (Exception ex) {
            LogUtil.e(Log.getStackTraceString(ex));
        }
    }

    /**
     * Config配置弹出框
     */
    public synchronized void showConfigPopWin(Context context) {
        // Starts the SmartLink path. State from an earlier attempt is cleared, and without a
        // network connection it stops after a toast. Otherwise it builds the full-screen popup
        // with a 60 s countdown whose finish sends 205777, shows it if the activity is not
        // finishing, and calls runConfigInitAction. The 46 s 6069002 message from
        // runConfigInitAction takes over before that 60 s finish.
        synchronized (sendOjb) {
            successMacSet.clear();
            mConfigStatusInteger.set(-1);
            tryGetSysInfoCount.set(0);
            mi = null;
            isconncting = false;
            if (isConfigPopupShowing()) {
                configPopup.dismiss();
            }
            int checkNet = NetUtil.checkNet();
            if (checkNet == -1) {
                ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), R.string.net_not_connect);
                return;
            }
            config_init_popupView = LayoutInflater.from(context).inflate(R.layout.config_init_popup, null);
            config_init_close_ = (ImageButton) config_init_popupView.findViewById(R.id.config_init_close_);
            config_init_imageview = (ImageView) config_init_popupView.findViewById(R.id.config_init_imageview);
            textview_down60s = (TextView) config_init_popupView.findViewById(R.id.textview_down60s);
            textview_down60s.setTypeface(tf);
            // Only this first timer stores the seconds left in millisUntilFinishedleft; the
            // replacement timer below only updates the text and leaves the 30 that
            // runConfigInitAction set.
            if (mDownInitTimer == null) {
                mDownInitTimer = new CountDownTimer(60000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (textview_down60s != null) {
                            millisUntilFinishedleft = millisUntilFinished / 1000;
                            textview_down60s.setText("" + millisUntilFinished / 1000);
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (textview_down60s != null) {
                            textview_down60s.performClick();
                        }
                        LogUtil.e("mDownInitTimer onFinish");
                        mHandler.sendEmptyMessage(205777);
                    }
                };
            } else {
                mDownInitTimer.cancel();
                mDownInitTimer = new CountDownTimer(60000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (textview_down60s != null) {
                            textview_down60s.setText("" + millisUntilFinished / 1000);
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (textview_down60s != null) {
                            textview_down60s.performClick();
                        }
                        LogUtil.e("mDownInitTimer onFinish");
                        mHandler.sendEmptyMessage(205777);
                    }
                };
            }
            mDownInitTimer.start();
            draw_configinit = (AnimationDrawable) config_init_imageview.getDrawable();
            draw_configinit.start();
            config_init_close_.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeConfigInitPopup(v);
                }
            });
            configPopup = new PopupWindow(config_init_popupView,
                    ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
            PopupWindowUtil.initPopup(configPopup, context.getResources().getDrawable(R.drawable.black_bg));
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing()) {
                        configPopup.showAtLocation(config_init_popupView, Gravity.CENTER, 0, 0);
                        configPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                onDismissConfigView();
                            }
                        });
                    }
                }
            });
            // Called right after the showAtLocation runnable is queued, without waiting for the
            // popup to appear.
            runConfigInitAction();
        }
    }

    /**
     * Prepares a fresh SmartLink attempt. It resets the shared repeater object, the pending ids,
     * both result maps and the fallback countdown, and closes any earlier session and socket. It
     * then starts SmartLinkManipulator with the current SSID and the password field. Whatever the
     * callbacks do later, 6069002 is queued for 46 s as the UDP fallback.
     */
    private synchronized void runConfigInitAction() {
        try {
            BaseApplication.getInstance().resetRepeaterVo();
            listenerMap.clear();
            closeSmarkConfig();
            successMacSet.clear();
            successSystemInfoMap.clear();
            millisUntilFinishedleft = 30;
            mHandler.removeMessages(6069000);
            mHandler.removeMessages(6069001);
            mHandler.removeMessages(6069002);
            if (!isconncting) {
                isconncting = true;
                sm = SmartLinkManipulator.getInstence();
                wifiSSID = getSSid();
                // The password is trimmed, so leading or trailing spaces in the field are not
                // sent.
                String ps = smarkconfig_pwd.getText().toString().trim();
                SmartLinkManipulator.ConnectCallBack callback = new SmartLinkManipulator.ConnectCallBack() {
                    @Override
                    public void onConnectTimeOut() {
                        closeSmarkConfig();
                        mHandler.removeMessages(6069002);
                        mHandler.sendEmptyMessage(202);
                        LogUtil.e(">>>>>>配置超时");
                    }

                    @Override
                    public void onConnect(ModuleInfo moduleInfo) {
                        Message msg = new Message();
                        msg.what = 203203;
                        msg.obj = moduleInfo;
                        LogUtil.e(">>返回ip:" + moduleInfo.getModuleIP() + "  " + moduleInfo.getMac());
                        closeSmarkConfig();
                        mHandler.removeMessages(6069002);
                        mHandler.sendMessageDelayed(msg, 7000);
                    }

                    @Override
                    public void onConnectOk() {
                        LogUtil.e("onConnectOk()");
                    }
                };
                try {
                    sm.setConnection(wifiSSID, ps, context);
                } catch (SocketException e) {
                    e.printStackTrace();
                } catch (UnknownHostException e) {
                    e.printStackTrace();
                }
                sm.Startconnection(callback);
            } else {
                sm.StopConnection();
                isconncting = false;
            }
            mHandler.sendEmptyMessageDelayed(6069002, 46000);
        } catch (Exception ex) {
            LogUtil.e(Log.getStackTraceString(ex));
        }
    }

    /**
     * Besides hiding the popup, onDismissConfigView stops the loader thread and SmartLink and
     * removes every callback and message on mHandler, so callers lose any poll, countdown or
     * delayed post queued before this call; messages sent after it, as in 205555, are kept.
     */
    public synchronized void closeConfigInitPopup(View v) {
        onDismissConfigView();
        if (draw_configinit != null) {
            draw_configinit.stop();
        }
        millisUntilFinishedleft = 30;
        mHandler.removeMessages(6069000);
        mHandler.removeMessages(6069001);
        mHandler.removeMessages(6069002);
    }

    /**
     * Also runs from the popup's dismiss listener when configPopup.dismiss fires it; configPopup
     * is set to null afterwards.
     */
    public void onDismissConfigView() {
        try {
            closeCurrentTask();
            if (isconncting) {
                if (sm != null) {
                    sm.StopConnection();
                }
                isconncting = false;
            }
            if (mDownInitTimer != null) {
                mDownInitTimer.cancel();
            }
            if (mHandler != null) {
                mHandler.removeCallbacksAndMessages(null);
            }
            if (configPopup != null) {
                if (configPopup.isShowing()) {
                    configPopup.dismiss();
                }
                configPopup = null;
            }
        } catch (Exception ex) {
            LogUtil.e(Log.getStackTraceString(ex));
        }
    }


    public boolean isHelpPopupShowing() {
        return helpPopup != null && helpPopup.isShowing();
    }

    /**
     * Help UI 显示弹出框
     */
    private PopupWindow helpPopup;

    /**
     * Replaces any showing help popup with a new full-screen one; its close button and dismiss
     * listener both end in onDismissHelpView, which sets helpPopup to null.
     */
    public void showHelpPopWin(Context context) {
        if (isHelpPopupShowing()) {
            helpPopup.dismiss();
        }
        final View inflate = LayoutInflater.from(context).inflate(R.layout.config_help_popup, null);
        config_help_close = (ImageButton) inflate.findViewById(R.id.config_help_close);
        config_help_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeHelpPopup(v);
            }
        });
        helpPopup = new PopupWindow(inflate,
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        PopupWindowUtil.initPopup(helpPopup, context.getResources().getDrawable(R.drawable.black_bg));
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    helpPopup.showAtLocation(inflate, Gravity.CENTER, 0, 0);
                    helpPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            onDismissHelpView();
                        }
                    });
                }
            }
        });
    }


    public void closeHelpPopup(View v) {
        onDismissHelpView();
    }


    public void onDismissHelpView() {
        if (helpPopup != null) {
            if (helpPopup.isShowing())
                helpPopup.dismiss();
            helpPopup = null;
        }
    }

    /**
     * 检查搜索的UI弹出框
     * configSearch弹出窗口
     * 打开按钮面板，，
     */
    private PopupWindow searchPopup;

    /**
     * Closes udpBroadcast without setting it to null, so a later runSearchAction keeps this
     * instance and calls updatePort and open on it.
     */
    public void closePopup(View v) {
        dismissSearchView();
        try {
            if (udpBroadcast != null)
                udpBroadcast.close();
        } catch (Exception ex) {
            LogUtil.e(Log.getStackTraceString(ex));
        }
    }

    public void dismissSearchView() {
        if (isShowing()) {
            searchPopup.dismiss();
        }
    }

    public boolean isShowing() {
        return searchPopup != null && searchPopup.isShowing();
    }

    private NewCountDownTimer searchDownInitTimer;
    private TextView search_textview_down60s;

    /**
     * Like onDismissConfigView, this removes every callback and message on mHandler.
     */
    public void onDismissSearchView() {
        if (searchDownInitTimer != null)
            searchDownInitTimer.cancel();
        if (mHandler != null)
            mHandler.removeCallbacksAndMessages(null);
        if (searchPopup != null) {
            if (searchPopup.isShowing())
                searchPopup.dismiss();
            searchPopup = null;
        }
    }

    public void searchSuccess(ArrayList<String> moduleList) {
        closePopup(config_search_popupView);
        ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.t_search_fail));
    }

    /**
     * Starts a UDP discovery round on port 48899. The found-module map is cleared, and the socket
     * is created or moved to the port, opened and set receiving. Three broadcasts at 1, 2 and 3 s
     * and two reads at 4 and 5 s are then queued as 301 and 302.
     */
    public void runSearchAction() {

        successMacSet.clear();
        if (udpBroadcast == null) {
            udpBroadcast = new UdpBroadcastI(48899) {
                @Override
                public void onReceived(DatagramPacket dp) {
                    try {
                        // An answer must split on commas into exactly three fields, read as IP,
                        // MAC and UUID; any other field count is dropped, only the first answer
                        // per MAC is kept, and parse errors are swallowed.
                        String receiveStr = new String(dp.getData(), dp.getOffset(), dp.getOffset() + dp.getLength());
                        Log.e("onReceived", "###onReceived#data###" + receiveStr);
                        if (receiveStr != null && receiveStr.length() > 0) {
                            String[] info = receiveStr.split(",");
                            if (info.length == 3) {
                                Module mo = new Module();
                                mo.setMac(info[1]);
                                mo.setIp(info[0]);
                                mo.setModuleUUID(info[2]);
                                if (!successMacSet.containsKey(mo.getMac())) {
                                    successMacSet.put(mo.getMac(), mo);
                                }
                            }
                        }
                    } catch (Exception ex) {
                    }
                }

                @Override
                public void onReceived(List<DatagramPacket> dpList) {
                }
            };
        } else {
            udpBroadcast.updatePort(48899);
        }

        udpBroadcast.open();
        //i客户端发送广播
        udpBroadcast.startReceiv();
        mHandler.sendEmptyMessageDelayed(301, 1000);//发送三个
        mHandler.sendEmptyMessageDelayed(301, 2000);//发送三个
        mHandler.sendEmptyMessageDelayed(301, 3000);//发送三个

        mHandler.sendEmptyMessageDelayed(302, 4000);//取出map中内容进行执行
        mHandler.sendEmptyMessageDelayed(302, 5000);//取出map中内容进行执行
    }

    @Override
    protected void onStart() {
        super.onStart();
        try {
            // When the local database has no repeater for this user, deleteALLRepearFromService
            // posts its 30033 request; a failed lookup is only logged.
            List<Repeater> list = RepearterDaoImpl.getInstance().findListByAccount(SharedPreferencesUtils.getInstance().getUserName());
            if (list == null || list.size() <= 0) {
                deleteALLRepearFromService();
            }
        } catch (Exception ex) {
            LogUtil.e(Log.getStackTraceString(ex));
        }
        // aporaiconfigstatus stays 2 while this screen is in use; the back controls and both
        // routes out of 305555 set it back to 0.
        SharedPreferencesUtils.getInstance().setIntValByKey("aporaiconfigstatus", 2);
        LogUtil.e("key_x2_aporaiconfig set =2");
        // The SSID field is filled 1 s after each onStart through case 20; onDestroy removes this
        // message.
        mHandler.sendEmptyMessageDelayed(20, 1000);

    }

    //删除云端的所有中继器
    private void deleteALLRepearFromService() {
        // The request carries empty UUID, MAC and IP plus a new request UUID; 30033 is not among
        // the ids onAsyncTaskResult accepts, so its key stays in listenerMap until a bulk clear.
        try {
            RepeaterRequestEvent repeaterRequestEvent = new RepeaterRequestEvent();
            repeaterRequestEvent.setClientRequestId(TLVParseUtils.getInstance().byteArrayToShort(XEncryptByteUtil.getInstance().getClientRequestUUID()));
            repeaterRequestEvent.setRepeaterUuid("");
            repeaterRequestEvent.setMac("");
            repeaterRequestEvent.setNewMouleIp("");
            repeaterRequestEvent.setRequestUuid(RemoteUtils.getInstance().getUUID());
            repeaterRequestEvent.setRequestBusinessId(30033);
            EventBus.getDefault().post(repeaterRequestEvent);
            putListenerEvent(30033);
        } catch (Exception ex) {
            LogUtil.e(Log.getStackTraceString(ex));
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        SharedPreferencesUtils.getInstance().setIntValByKey("aporaiconfigstatus", 0);
    }

    private MessageDialog messageDialog;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        LogUtil.ee("=============ondestory()");
        mHandler.removeMessages(20);
        try {
            closeSmarkConfig();
            closeCurrentTask();
            closeConfigInitPopup(config_init_popupView);
        } catch (Exception ex) {
        }
        //关闭dialog
        KstDialogUtil.getInstance().removeDialog(context);
        try {
            if (mWakeLock != null) {
                // With reference counting off, the single release frees the lock however often it
                // was acquired.
                mWakeLock.setReferenceCounted(false);
                mWakeLock.release();//释放
                mWakeLock = null;
            }
        } catch (Exception ex) {
            LogUtil.e(Log.getStackTraceString(ex));
        }

    }

    @Override
    public void finish() {
        super.finish();
        EventBus.getDefault().unregister(this);
        try {
            closeSmarkConfig();
            closeCurrentTask();
        } catch (Exception ex) {
            LogUtil.e(Log.getStackTraceString(ex));
        }
        hideKeyBoard(getWindow().getDecorView());
        if (mHandler != null)
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    LogUtil.e(getClass().getSimpleName() + " on finish() > remoteCallBackAndMessages ");
                    mHandler.removeCallbacksAndMessages(null);
                }
            }, 800);
    }

    @Subscriber(tag = "tag_WpsConfigTimeOutEvent")
    public void onAsyncTaskResult(WpsConfigTimeOutEvent event) {
        closeProgressDialogNew();
        gotoCloseWpsMode();
        showMessageDialogConfirm(context, getString(R.string.t_Prompt), getString(R.string.t_opt_timeout));
    }

    @Subscriber(tag = "tag_openwpsconfig")
    public void onAsyncTaskResult(WpsResultVo event) {
        try {
            LogUtil.e("result==" + event + " isRuningConfig=" + isRuningConfig);
            if (isRuningConfig) {//正在配置，不做提示
            } else {
                if (event.getResult() == event.TIMEOUT_RESULT) {
                    if (tryopencount > 3) {
                        mHandler.removeCallbacksAndMessages(null);
                        //操作超时，请检测网络
                        closeProgressDialogNew();
                        showMessageDialogConfirm(context, getString(R.string.t_Prompt), getString(R.string.t_openwps_timeout));
                        tryopencount = 0;
                    } else {//重新打开, 10秒后尝试
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                gotoOpenWpsMode();
                            }
                        }, 10000);
                    }
                } else if (event.getResult() == WpsResultVo.ERROR_DATA_FORMATE) {
                    //返回数据格式不正确
                    closeProgressDialogNew();
                    //关闭wps
                    gotoCloseWpsMode();
                    showMessageDialogConfirm(context, getString(R.string.t_Prompt), getString(R.string.t_errorreturn_wps));
                } else {
                    if (event.getResult() == 0) {
                        OptParameterVo tmpOptParameterVo = event.toOptParameterVo();
                        if (!RemoteUtils.isEmpty(tmpOptParameterVo.getStatus()) && tmpOptParameterVo.getStatus().equals("0")) {//成功
                            LogUtil.e("开启wps成功");
                            gotoqueryWpsMode();
                        } else if (!RemoteUtils.isEmpty(tmpOptParameterVo.getStatus()) && tmpOptParameterVo.getStatus().equals("1")) {
                            LogUtil.e("开启wps失败");
                            closeProgressDialogNew();
                            gotoCloseWpsMode();
                            showMessageDialogConfirm(context, getString(R.string.t_Prompt), getString(R.string.t_openwps_fail));
                        } else {
                            closeProgressDialogNew();
                            gotoCloseWpsMode();
                            showMessageDialogConfirm(context, getString(R.string.t_Prompt), getString(R.string.t_opt_fail));
                        }

                    } else {
                        closeProgressDialogNew();
                        showMessageDialogConfirm(context, getString(R.string.t_Prompt), getString(R.string.t_opt_fail));
                    }
                }
            }
        } catch (Exception ex) {
            LogUtil.e(Log.getStackTraceString(ex));
        }
    }

    @Subscriber(tag = "querywpsconfigstatus")
    public void onAsyncTaskResult2(WpsResultVo event) {
        try {
            tryopencount = 0;
            LogUtil.e("result==" + event + " isRuningConfig=" + isRuningConfig);
            if (isRuningConfig) {//正在配置，不做提示
            } else {
                if (event.getResult() == event.TIMEOUT_RESULT) {
                    closeProgressDialogNew();
                    gotoCloseWpsMode();
                    showMessageDialogConfirm(context, getString(R.string.t_Prompt), getString(R.string.t_querywps_timeout));
                } else if (event.getResult() == WpsResultVo.ERROR_DATA_FORMATE) {
                    //返回数据格式不正确
                    closeProgressDialogNew();
                    showMessageDialogConfirm(context, getString(R.string.t_Prompt), getString(R.string.t_errorreturn_wps));
                } else {
                    if (event.getResult() == 0) {
                        OptParameterVo tmpOptParameterVo = event.toOptParameterVo();
                        if (!RemoteUtils.isEmpty(tmpOptParameterVo.getStatus()) && tmpOptParameterVo.getStatus().equals("0")) {
                            LogUtil.e("wps已经开启，状态=0，未有设备加入,继续查询..");
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    gotoqueryWpsMode();//状态=0，未有设备加入，继续查询
                                }
                            }, 10000);


                        } else if (!RemoteUtils.isEmpty(tmpOptParameterVo.getStatus()) && tmpOptParameterVo.getStatus().equals("1")) {
                            //未开启WPS
                            LogUtil.e("wps未开启,状态=1 ");
                            closeProgressDialogNew();
                            gotoCloseWpsMode();
                            showMessageDialogConfirm(context, getString(R.string.t_Prompt), getString(R.string.t_notopenwpsmode));

                        } else if (!RemoteUtils.isEmpty(tmpOptParameterVo.getStatus()) && tmpOptParameterVo.getStatus().equals("3")) {
                            //wps超时关闭
                            LogUtil.e("wps超时关闭,状态=3");
                            closeProgressDialogNew();
                            gotoCloseWpsMode();
                            showMessageDialogConfirm(context, getString(R.string.t_Prompt), getString(R.string.t_wpswait_timeout));
                        } else if (!RemoteUtils.isEmpty(tmpOptParameterVo.getStatus()) && tmpOptParameterVo.getStatus().equals("2")) {
                            //已有设备接入
                            if (RemoteUtils.isEmpty(tmpOptParameterVo.getDevInfo())) {
                                LogUtil.e("返回ip为空，10秒后重新查询..");
                                //10秒后重新查询,间隔10秒
                                mHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        gotoqueryWpsMode();
                                    }
                                }, 10000);
                            } else {


                                LogUtil.e("..已取得ip关闭wps..");
                                mHandler.removeCallbacksAndMessages(null);
                                gotoCloseWpsMode();
                                showProgressDialogNewNotClose(context, "", getString(R.string.t_findwpsequ_closewps));
                                LogUtil.e("已有设备接入,状态=2，ip=" + tmpOptParameterVo.getDevInfo());
                                ModuleInfo mi = new ModuleInfo();
                                mi.setModuleIP(tmpOptParameterVo.getDevInfo());
                                mi.setMac("XXXX8888_____wps");//修改为不存在的UUID
                                Message msg = new Message();
                                msg.what = 203203;
                                msg.obj = mi;
                                LogUtil.e(">>返回ip:" + mi.getModuleIP() + "  " + mi.getMac());
                                closeSmarkConfig();
                                mHandler.removeMessages(6069002);
                                //等待管理器关闭
                                mHandler.sendMessageDelayed(msg, 6000);//6秒


                            }

                        } else {
                            closeProgressDialogNew();
                            gotoCloseWpsMode();
                            showMessageDialogConfirm(context, getString(R.string.t_Prompt), getString(R.string.t_opt_fail));
                        }

                    } else {
                        closeProgressDialogNew();
                        gotoCloseWpsMode();
                        showMessageDialogConfirm(context, getString(R.string.t_Prompt), getString(R.string.t_opt_fail));
                    }
                }
            }
        } catch (Exception ex) {
            LogUtil.e(Log.getStackTraceString(ex));
        }
    }

    /**
     * Shows the confirm dialog used by the failure paths. Go back finishes this screen and opens
     * SmarkConfigNewActivity 300 ms later with NEW_TASK and CLEAR_TOP; Retry clicks start 500 ms
     * later, which resets the counters and sends WPS_ON again.
     */
    private void showMessageDialogConfirm(Context c, String tip, String message) {
        if (alertDialog != null) {
            alertDialog.cancel();
            alertDialog.dismiss();
        }
        alertDialog = new AlertDialog.Builder(context).setTitle(tip).setMessage(
                message).setNegativeButton(getString(R.string.v_goback),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(WpsConfigActivity.this, SmarkConfigNewActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                WpsConfigActivity.this.startActivity(intent);
                            }
                        }, 300);
                        WpsConfigActivity.this.finish();
                    }

                }).setPositiveButton(getString(R.string.v_retrybtn),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                startConfig_btn.performClick();
                            }
                        }, 500);
                    }
                }).create();
        alertDialog.show();
    }

    @Subscriber(tag = "tag_closewpsconfig")
    public void onAsyncTaskResult3(WpsResultVo event) {
        try {
            LogUtil.e("result==" + event + " isRuningConfig=" + isRuningConfig);
            if (isRuningConfig) {//正在配置，不做提示
            } else {
                if (event.getResult() == event.TIMEOUT_RESULT) {
                    //操作超时，请检测网络
                    closeProgressDialogNew();
                    LogUtil.e("操作超时，请检测网络1");
                } else if (event.getResult() == WpsResultVo.ERROR_DATA_FORMATE) {
                    closeProgressDialogNew();
                    LogUtil.e("返回数据格式不正确3");
                } else {
                    if (event.getResult() == 0) {
                        OptParameterVo tmpOptParameterVo = event.toOptParameterVo();
                        if (!RemoteUtils.isEmpty(tmpOptParameterVo.getStatus()) && tmpOptParameterVo.getStatus().equals("0")) {//成功
                            LogUtil.e("关闭wps成功");
                        } else if (!RemoteUtils.isEmpty(tmpOptParameterVo.getStatus()) && tmpOptParameterVo.getStatus().equals("1")) {
                            LogUtil.e(getString(R.string.t_closewps_fail));
                            closeProgressDialogNew();
                            ToastUtil.getInstance().showToast(context, getString(R.string.t_closewps_fail));
                        } else {
                            closeProgressDialogNew();
                            ToastUtil.getInstance().showToast(context, getString(R.string.t_opt_fail));
                        }
                    } else {

                        closeProgressDialogNew();
                        LogUtil.e(getString(R.string.t_opt_fail));
                    }
                }
            }
        } catch (Exception ex) {
            LogUtil.e(Log.getStackTraceString(ex));
        }
    }

    @Subscriber(tag = "smarkconfig")
    public void onAsyncTaskResult(ConfigSyncDoneEvent event) {
        try {
            LogUtil.e("收到同步成功" + event);
            mHandler.obtainMessage(304444, event.isSuccess() == true ? "1" : "0").sendToTarget();
        } catch (Exception ex) {
            LogUtil.e(Log.getStackTraceString(ex));
        }
    }


}
