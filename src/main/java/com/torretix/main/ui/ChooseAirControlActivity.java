/*
 * Drives one infrared air conditioner through a repeater. Each control edits the businessBytes
 * state and queues a Handler message, and the handler calls sendControlCode, which packs that
 * state with the downloaded code library held in controlCodeArray. A packet goes out as a
 * RepeaterRequestEvent on the EventBus when the repeater is on the phone's Wi-Fi, or through
 * forwardControlCode as an HTTP request that needs the repeater's remote password. When started
 * with sceneFlag, nothing is sent; the done button builds a SceneItemEntity and posts
 * AddSceneEvent instead. Deleting the device removes it locally, then runs timing and device syncs
 * whose tagged result events map to handler codes, and writes the device back on failure or
 * timeout. The state array is saved to preferences on stop, destroy and finish, and initData
 * restores it.
 */
package com.torretix.main.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torretix.main.BaseApplication;
import com.torretix.main.R;
import com.torretix.main.bus.AddSceneEvent;
import com.torretix.main.bus.EqumentChangeEvent;
import com.torretix.main.bus.EventBus;
import com.torretix.main.bus.InitRepeaterServiceEvent;
import com.torretix.main.bus.LocalSyncDoneEvent;
import com.torretix.main.bus.LocalSyncEvent;
import com.torretix.main.bus.LocalSyncNotEvent;
import com.torretix.main.bus.LocalSyncTimingDoneEvent;
import com.torretix.main.bus.LocalSyncTimingEvent;
import com.torretix.main.bus.ReloadChangeTabEvent;
import com.torretix.main.bus.RepeaterOnOffEvent;
import com.torretix.main.bus.RepeaterRequestEvent;
import com.torretix.main.bus.RepeaterResponseEvent;
import com.torretix.main.bus.SelectAssoEqumentEvent;
import com.torretix.main.constant.IRemoteConstant;
import com.torretix.main.dao.ElectricalDaoImpl;
import com.torretix.main.dao.LocalSyncEntityDaoImpl;
import com.torretix.main.dao.RepearterDaoImpl;
import com.torretix.main.dao.RoomEntityDaoImpl;
import com.torretix.main.dao.TimingEntityDaoImpl;
import com.torretix.main.domain.Electrical;
import com.torretix.main.domain.LocalSyncEntity;
import com.torretix.main.domain.Repeater;
import com.torretix.main.domain.RoomItemEntity;
import com.torretix.main.domain.SceneItemEntity;
import com.torretix.main.kstTool.KstDialogUtil;
import com.torretix.main.kstTool.WeakHandlerO;
import com.torretix.main.pojo.ResultCheckVo;
import com.torretix.main.pojo.WriteRepeaterVo;
import com.torretix.main.pojo.X2HttpResultVo;
import com.torretix.main.pojo.X2TemplateResultVo;
import com.torretix.main.task.KstThreadO;
import com.torretix.main.task.TaskItemO;
import com.torretix.main.task.TaskObjectListener;
import com.torretix.main.tlv.ByteOperatorVo;
import com.torretix.main.tlv.TLVParseUtils;
import com.torretix.main.tlv.TLVServiceImpl;
import com.torretix.main.util.Config;
import com.torretix.main.util.EncryptPassword;
import com.torretix.main.util.JsonUtils;
import com.torretix.main.util.LogUtil;
import com.torretix.main.util.NetUtil;
import com.torretix.main.util.PopupWindowUtil;
import com.torretix.main.util.RemoteUtils;
import com.torretix.main.util.SharedPreferencesUtils;
import com.torretix.main.util.ToastUtil;
import com.torretix.main.util.VibratorUtil;
import com.torretix.main.util.XEncryptByteUtil;
import com.torretix.main.util.okhttp.OKHttpXClientUtil;
import com.torretix.main.util.okhttp.OkPersistentCookieStore;
import com.torretix.main.view.ActionItem;
import com.torretix.main.view.TitlePopup;

import java.lang.ref.WeakReference;
import java.net.HttpCookie;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.Subscriber;

/**
 * 选择空调控制码库
 */
public class ChooseAirControlActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Title bar views: the back button, the title that shows the device name, and the right button
     * that opens the menu or, in scene mode, saves the scene.
     */
    private TextView image_fragment_top_back;
    private TextView textview_fragment_top_name;
    private TextView textview_fragment_right_name;

    /**
     * Power switch. Its checked state mirrors businessBytes[4]. Code detaches its listener
     * whenever it sets the switch, so only user taps queue message 7.
     */
    private CheckBox onoff_checkbox;
    /**
     * Temperature slider. Progress 0 maps to 16, so temperature_value = progress + 16 (progress 9
     * gives 25). Thumb drawables exist for 16 to 30.
     */
    private SeekBar seek_temperature;
    /**
     * Main panel. Its background shows which section was pressed, and message 12, posted 400 ms
     * after a mode or wind change, puts back the plain background.
     */
    private RelativeLayout relativeLayout_opt_main;
    /**
     * Tap regions around the panel, as onClick uses them: top1 heating, top2 dehumidify, left
     * cooling, right wind direction, bottom1 auto, bottom2 fan speed, and center room temperature.
     */
    private RelativeLayout relativeLayout_top1;
    private RelativeLayout relativeLayout_top2;
    private RelativeLayout relativeLayout_left;
    private RelativeLayout relativeLayout_right;
    private RelativeLayout relativeLayout_bottom1;
    private RelativeLayout relativeLayout_bottom2;
    private RelativeLayout relativeLayout_center;
    /**
     * Room temperature label, drawn in the digital font from assets. Tapping it or the center
     * region queries the repeater again.
     */
    private TextView class_template_txt;
    /**
     * Step buttons. Each moves the slider one notch and sends at once through message 3.
     */
    private ImageButton icon_temperature_low;
    private ImageButton icon_temperature_high;

    /**
     * Icons for wind direction and fan speed, set by initAirStatusCode and by the two update
     * methods.
     */
    private ImageButton imgbtn_wind;
    private ImageButton imgbtn_windvelocity;
    /**
     * Assigned to this activity in onCreate before initData, which needs it for assets, dialogs
     * and toasts.
     */
    private Context context;
    /**
     * Menu shown by the right title button outside scene mode.
     */
    private TitlePopup titlePopup;
    private ImageView imageview_linkage;
    /**
     * Turns to bg_timing_f when the device has timings and to bg_timing_gray otherwise. initData
     * and onStart both check this.
     */
    private ImageView imageview_timing;

    /**
     * One shared listener instance, so code can detach it with null and attach the same object
     * back afterwards.
     */
    private XXOnCheckedChangeListener xxOnCheckedChangeListener;
    /**
     * Scene entry built by the done button in scene mode and handed to AddSceneEvent.
     */
    private SceneItemEntity sceneItemEntity;

    /**
     * Request method passed to OKHttpXClientUtil by getAirTemplateFromApi.
     */
    public int METHOD_POST = 2;
    public final int NET_SUCCESS = 1;

    private Typeface typeface = null;

    /**
     * Current set temperature, within the 16 to 30 range the slider offers. initData takes it from
     * businessBytes[0] when a saved state exists.
     */
    private int temperature_value = 25;
    /**
     * Air conditioner state sent with every command. Entries: 0 temperature, 1 fan speed 1-4, 2
     * direction 1-4, 3 set to 0 by direction changes, 4 power 0 or 1, 5 the code of the control
     * last changed (1 power, 2 mode, 3 speed, 4 direction, 6 warmer, 7 cooler), and 6 mode 1-5. A
     * restored state takes the stored array's length.
     */
    private short[] businessBytes = new short[7];

    /**
     * Mode icon. Modes 4 and 5 share the heating icon in initAirStatusCode.
     */
    private ImageButton imgbtn_temp_heating;

    /**
     * Direction cycle. updateWindForward advances the index before reading it, so index 1 means
     * the next tap selects value 3.
     */
    private int wind_forward[] = {1, 2, 3, 4};//1上风、2中风、3下风、4自动
    private int wind_forward_index = 1;

    /**
     * Fan speed cycle. From index 0 the first tap moves to index 1 and sends value 2, and index 3
     * wraps back to 0.
     */
    private int wind_power[] = {1, 2, 3, 4};//1自动、2低风、3中风、4高风
    private int wind_power_index = 0;

    /**
     * linkage is passed on in AddSceneEvent. When it contains an underscore, the scene keeps only
     * the infrared payload. A non-empty sceneFlag turns on scene mode.
     */
    private String linkage = null;//联动
    private String sceneFlag = null;//是否场景

    /**
     * Ids from the Intent. controluuId falls back to the device's own code id, and onResume adopts
     * a changed one.
     */
    private String electricaluuId = null;//电器uuid
    private String controluuId = null;//码库uuid
    private String repeateruuId = null;//中继器uuid
    /**
     * Code library as a JSON array of numbers, cached on the Electrical row. Sending is refused
     * while it is null, empty or the text null.
     */
    private String controlCodeArray = null;//保存码
    /**
     * Cached device and repeater rows. Several paths reload them from the DAOs when they are null
     * or empty.
     */
    private Electrical xelectrical = null;
    private Repeater xrepeater = null;
    /**
     * Password popup views. Every showPopWin call creates them again.
     */
    private ImageButton remotepwd_close_;//输入遥控器密码popupWindow
    private Button remotepwd_btn_cancel;
    private Button remotepwd_btn_ok;
    private EditText text_remotepwd_name;
    /**
     * Password typed in the popup. forwardControlCode uses it only while isInputpwdFlag is 1, and
     * onStart clears that flag.
     */
    private String remotepwd_value;
    private AtomicInteger downloadCodeFlag = new AtomicInteger(-1);//-1未下载、0下载失败、1下载成功
    private AtomicInteger isInputpwdFlag = new AtomicInteger(0);//是否输入过密码
    /**
     * resId of the command that opened the password popup. The value 999999999 marks a power
     * toggle, and message 16 handles it by flipping the switch again.
     */
    private int popupResId;//打开密码框的指令
    private PopupWindow remotepwdPopup;//输入遥控器密码popupWindow
    private View remotepwd_popupView = null;
    /**
     * Set to 1 when the window gains focus, or by initData when a cached code library exists.
     * Until then both send paths refuse with the loading toast.
     */
    private AtomicInteger isLoadFinishFlag = new AtomicInteger(0);//加载是否完成
    /**
     * Follows whether sceneFlag was given. In scene mode the send paths return false and the state
     * is not saved.
     */
    private AtomicInteger isSceneFlag = new AtomicInteger(0);//是否是场景模式

    /**
     * Lock taken inside sendControlCode, in addition to the method's own lock on this activity.
     */
    private Object sendOjb = new Object();//发送同步对象

    /**
     * 是否oncreate中
     */
    private boolean isOncreate = false;
    /**
     * True until the first repeater response arrives. While it is set, local sends wait 500 ms and
     * the first temperature query waits 5 s instead of 3 s.
     */
    private boolean isFirstOpt = true;
    /**
     * Snapshot taken right before a delete. Failure and timeout handlers write it back with
     * addOrUpdateElectrical, which undoes the local delete.
     */
    private Electrical electrical = null;
    private List<RoomItemEntity> electricalRoomItemList = null;
///////////////////Event回调方法////////////////////////

    /**
     * 选择联动事件
     * @param event
     */
    @Subscriber
    public void onAsyncTaskResult(SelectAssoEqumentEvent event) {
        // Any SelectAssoEqumentEvent closes this screen; the event's content is not read.
        LogUtil.e(getClass().getSimpleName() + "选择联动 SelectAssoEqumentEvent()");
        finish();
    }

    /**
     * Result of the device sync started for a delete (tag delete_air_equment). Success queues 88
     * and failure queues 84 with the result code, so the rest of the work runs on the handler.
     */
    @Subscriber(tag = "delete_air_equment")
    public synchronized void onAsyncTaskResult(LocalSyncDoneEvent event) {
        try {
            LogUtil.e("返回:" + event);
            if (event.isSuccess()) {
                handler.sendEmptyMessage(88);
            } else {
                handler.obtainMessage(84, event.getResultCode()).sendToTarget();
            }
        } catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
        }
    }

    /**
     * Result of the device sync retried after a conflict choice (tag
     * tag_delete_air_equment_confirm). Success maps to 488 and failure to 484.
     */
    @Subscriber(tag = "tag_delete_air_equment_confirm")
    public synchronized void onAsyncTaskResultXX(LocalSyncDoneEvent event) {
        try {
            LogUtil.e(">>返回:" + event);
            if (event.isSuccess()) {
                handler.sendEmptyMessage(488);
            } else {
                handler.obtainMessage(484, event.getResultCode()).sendToTarget();
            }
        } catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
        }
    }

    /**
     * 冲突确认
     *
     * @param resultCodeX
     */
    private void synRepeaterConfirm(String resultCodeX) {
        // Only result code 10220 opens the dialog. Both buttons reset the account's
        // LocalSyncEntity times, show a progress dialog, start a LocalSyncEvent with the confirm
        // tag and arm a 50 s timeout, message 7778.
        if (resultCodeX != null && "10220".equals(resultCodeX)) {
            new AlertDialog.Builder(context).setTitle(getString(R.string.t_Prompt))
                    .setMessage(getString(R.string.v_sync_diff))
                    .setNegativeButton(getString(R.string.v_updatef_local), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            //用服务端的，更新时间
                            LocalSyncEntity localSyncEntity = LocalSyncEntityDaoImpl.getInstance().findObjByAccount(SharedPreferencesUtils.getInstance().getUserName());
                            // When the account has no LocalSyncEntity, the button only closes the
                            // dialog: no sync and no timeout.
                            if (localSyncEntity != null && !localSyncEntity.isEmpty()) {
                                String currDateN = RemoteUtils.getInstance().getCurrDateNow();
                                // The saved server last-update date becomes the local update time,
                                // and the sync below starts with its first flag true. Example:
                                // when no date was saved, serverLastUpdate equals currDateN, so
                                // the time is simply set to now.
                                String serverLastUpdate = SharedPreferencesUtils.getInstance().getStringValByKey(SharedPreferencesUtils.getInstance().getUserName() + "_serverlastupdatedate", currDateN);
                                LogUtil.e("currDateN=" + currDateN + " serverLastUpdate=" + serverLastUpdate);
                                localSyncEntity.setLastupdatetime(serverLastUpdate);
                                LocalSyncEntityDaoImpl.getInstance().updateLocalSyncEntity(localSyncEntity);
                                KstDialogUtil.getInstance().showProgressDialog(context, 0, "");
                                EventBus.getDefault().post(new LocalSyncEvent(true, false, "tag_delete_air_equment_confirm"));
                                // After 50 s, message 7778 stops waiting, toasts a timeout and
                                // writes the device back. Results 488 and 484 cancel it first
                                // through removeCallbacksAndMessages.
                                handler.sendEmptyMessageDelayed(7778, 50 * 1000);
                            }
                        }
                    }).setPositiveButton(getString(R.string.v_updatef_server), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    LocalSyncEntity localSyncEntity = LocalSyncEntityDaoImpl.getInstance().findObjByAccount(SharedPreferencesUtils.getInstance().getUserName());
                    // Positive button: the local times are reset as shown, and the sync starts
                    // with its first flag false.
                    if (localSyncEntity != null && !localSyncEntity.isEmpty()) {
                        //清空服务端时间
                        localSyncEntity.setLastsyntime("");
                        //更新本地时间
                        localSyncEntity.setLastupdatetime(RemoteUtils.getInstance().getCurrDateNow());
                        LocalSyncEntityDaoImpl.getInstance().updateLocalSyncEntity(localSyncEntity);
                        KstDialogUtil.getInstance().showProgressDialog(context, 0, "");
                        //启动同步
                        EventBus.getDefault().post(new LocalSyncEvent(false, false, "tag_delete_air_equment_confirm"));
                        handler.sendEmptyMessageDelayed(7778, 50 * 1000);
                    }
                }
            }).create().show();
        }
    }

    ////////////////////////////////////////////////////////////////////////////

    @Subscriber(tag = "delete_air_timing")
    public synchronized void onAsyncTaskResult(LocalSyncTimingDoneEvent event) {
        // Result of the timing sync that runs before deleting a device with timings. Success
        // queues 98, which starts the device sync; failure queues 94.
        try {
            LogUtil.e("返回:" + event);
            if (event.isSuccess()) {
                handler.sendEmptyMessage(98);
            } else {
                handler.obtainMessage(94, event.getResultCode()).sendToTarget();
            }
        } catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
        }
    }

    /**
     * Result of the timing sync retried after a conflict choice. Success maps to 4498 and failure
     * to 4494.
     */
    @Subscriber(tag = "tag_delete_air_timing_confirm")
    public synchronized void onAsyncTaskResultXX2(LocalSyncDoneEvent event) {
        try {
            LogUtil.e(">>返回:" + event);
            if (event.isSuccess()) {
                handler.sendEmptyMessage(4498);
            } else {
                handler.obtainMessage(4494, event.getResultCode()).sendToTarget();
            }
        } catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
        }
    }

    /**
     * 冲突确认
     *
     * @param resultCodeX
     */
    private void synRepeaterConfirm2(String resultCodeX) {
        // Offers the same two choices as synRepeaterConfirm, for the timing sync. The retry uses
        // tag tag_delete_air_timing_confirm, and its 50 s timeout is message 447778.
        if (resultCodeX != null && "10220".equals(resultCodeX)) {
            new AlertDialog.Builder(context).setTitle(getString(R.string.t_Prompt))
                    .setMessage(getString(R.string.v_sync_diff))
                    .setNegativeButton(getString(R.string.v_updatef_local), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            //用服务端的，更新时间
                            LocalSyncEntity localSyncEntity = LocalSyncEntityDaoImpl.getInstance().findObjByAccount(SharedPreferencesUtils.getInstance().getUserName());
                            if (localSyncEntity != null && !localSyncEntity.isEmpty()) {
                                String currDateN = RemoteUtils.getInstance().getCurrDateNow();
                                String serverLastUpdate = SharedPreferencesUtils.getInstance().getStringValByKey(SharedPreferencesUtils.getInstance().getUserName() + "_serverlastupdatedate", currDateN);
                                LogUtil.e("currDateN=" + currDateN + " serverLastUpdate=" + serverLastUpdate);
                                localSyncEntity.setLastupdatetime(serverLastUpdate);
                                LocalSyncEntityDaoImpl.getInstance().updateLocalSyncEntity(localSyncEntity);
                                KstDialogUtil.getInstance().showProgressDialog(context, 0, "");
                                EventBus.getDefault().post(new LocalSyncEvent(true, false, "tag_delete_air_timing_confirm"));
                                // Timeout 447778 shows a message dialog instead of a toast, and it
                                // also writes the device back.
                                handler.sendEmptyMessageDelayed(447778, 50 * 1000);
                            }
                        }
                    }).setPositiveButton(getString(R.string.v_updatef_server), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    LocalSyncEntity localSyncEntity = LocalSyncEntityDaoImpl.getInstance().findObjByAccount(SharedPreferencesUtils.getInstance().getUserName());
                    if (localSyncEntity != null && !localSyncEntity.isEmpty()) {
                        //清空服务端时间
                        localSyncEntity.setLastsyntime("");
                        //更新本地时间
                        localSyncEntity.setLastupdatetime(RemoteUtils.getInstance().getCurrDateNow());
                        LocalSyncEntityDaoImpl.getInstance().updateLocalSyncEntity(localSyncEntity);
                        KstDialogUtil.getInstance().showProgressDialog(context, 0, "");
                        //启动同步
                        EventBus.getDefault().post(new LocalSyncEvent(false, false, "tag_delete_air_timing_confirm"));
                        handler.sendEmptyMessageDelayed(447778, 50 * 1000);
                    }
                }
            }).create().show();
        }
    }

    /////////////////////////////////////////////////////////////////

    @Subscriber
    public synchronized void onAsyncTaskResult(RepeaterOnOffEvent event) {
        try {
            // Reloads the current device's repeater so its status and temperature are fresh. This
            // needs xelectrical; when it is null, the exception is caught and logged.
            xrepeater = RepearterDaoImpl.getInstance().findRepeaterByUUid(xelectrical.getRepeateruuId(), SharedPreferencesUtils.getInstance().getUserName());
            // InitRepeaterServiceEvent goes out 1 s later, after this handler has returned.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    EventBus.getDefault().post(new InitRepeaterServiceEvent());

                }
            }, 1000);
            if (xrepeater != null && !xrepeater.isEmptyRepeater()) {
                // Repeaters with iversion 25 or more report their temperature directly. Older ones
                // show the last value saved by message 88099, or 26 when none was saved.
                String template = SharedPreferencesUtils.getInstance().getStringValByKey("template_air_" + xrepeater.getRepeateruuId(), "26");
                class_template_txt.setText(xrepeater.getIversion() >= 25 ? getString(R.string.v_roomtemperature) + xrepeater.getTemperature() : getString(R.string.v_roomtemperature) + template);
            }
        } catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
        }
    }

    ////////////////////////////////////////////////
    private void resetAirConditionBackground() {
        // Message 12 after 400 ms puts back the plain panel background, so a pressed section stays
        // highlighted only briefly.
        handler.sendEmptyMessageDelayed(12, 400);
    }

    /**
     * Each focus gain marks loading as done. Sends tried before the window is first focused get
     * the loading toast.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            isLoadFinishFlag.set(1);
        }
    }

    /**
     * 发送红外码
     *
     * @param resId TLV协议的requestId
     * @return
     */
    private synchronized boolean sendControlCode(int resId) {
        // Checks run in this order: screen loaded, download tried, code present, network, repeater
        // online, route, packet built, scene mode. A local send returns true once queued. A remote
        // send returns whatever forwardControlCode returns. Callers that toggled power flip it
        // back on false.
        synchronized (sendOjb) {

            if (isLoadFinishFlag.get() == 0) {
                ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.v_loading_ctrlcode));
                return false;
            }
            if (downloadCodeFlag.get() == -1) {
                ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.v_loading_ctrlcode));
                return false;
            }
            if (controlCodeArray == null || "".equalsIgnoreCase(controlCodeArray) || "null".equalsIgnoreCase(controlCodeArray)) {
                ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.v_ctrlcodenotexist));
                return false;
            }
            LogUtil.e("码库:" + controlCodeArray);
            // A fresh client request id. Its two entries seed the packet builder, and together
            // they become the event's clientRequestId.
            short[] liuSByte = XEncryptByteUtil.getInstance().getClientRequestUUID();
            short[] bytesBus = convertBusinessBytesX(liuSByte[0], liuSByte[1], true, false);
            if (!NetUtil.isNetworkAvailable()) {
                ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.t_netnotconnected));
                return false;
            }

            // Status 0 returns false and only logs. Message 7 checks the same status first and
            // shows the offline toast.
            if (xrepeater != null && xrepeater.getStatus() == 0) {
                LogUtil.e(getString(R.string.v_gatewayoffline));
                return false;
            }
            // Network 1, or a repeater SSID that differs from the phone's, means the repeater is
            // not on this Wi-Fi. The command then goes through the server, and forwardControlCode
            // works out the password.
            if (xrepeater.getNetwork() == 1
                    || !xrepeater.getWifiSsId().equals(RemoteUtils.getInstance().getSSid())) {
                //外网
                return forwardControlCode(null, resId);
            }
            if (bytesBus == null) {
                ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.v_ctrlcodeerror));
                return false;
            }
            // Scene mode stops here. The change stays in businessBytes for the scene to record.
            if (isSceneFlag.get() == 1) {
                return false;
            }
            final RepeaterRequestEvent repeaterRequestEvent = new RepeaterRequestEvent();
            repeaterRequestEvent.setClientRequestId(TLVParseUtils.getInstance().byteArrayToShort(liuSByte));
            // Falls back to the repeater named in the Intent when the cached one is missing.
            if (xrepeater == null || xrepeater.isEmptyRepeater()) {
                xrepeater = RepearterDaoImpl.getInstance().findRepeaterByUUid(repeateruuId, SharedPreferencesUtils.getInstance().getUserName());
            }
            repeaterRequestEvent.setNewMouleIp(xrepeater.getRepeaterIp());
            repeaterRequestEvent.setMac(xrepeater.getRepeaterMac());
            repeaterRequestEvent.setRepeaterUuid(repeateruuId);
            // The request uuid holds resId. The command failure path passes the response's request
            // uuid to message 999999999, so a rejected power toggle can be reverted.
            repeaterRequestEvent.setRequestUuid(resId + "");
            // Escapes the packet, then adds header and footer bytes, converting between Short[]
            // and short[] as each helper needs.
            Short[] sendPacket = XEncryptByteUtil.getInstance().replaceCharacterByte(XEncryptByteUtil.getInstance().toObjects(bytesBus));
            LogUtil.e("转义后:" + TLVParseUtils.getInstance().toHexString(sendPacket));
            sendPacket = XEncryptByteUtil.getInstance().addHeadAndFoot2Byte(sendPacket);
            LogUtil.e("加包头包尾后:" + TLVParseUtils.getInstance().toHexString(sendPacket));
            repeaterRequestEvent.setRequestData(XEncryptByteUtil.getInstance().toPrimitives(sendPacket));
            // This business id routes the response to the first case of
            // onAsyncTaskResult(RepeaterResponseEvent).
            repeaterRequestEvent.setRequestBusinessId(IRemoteConstant.request_business_send_controlcode_chooseaircontrolactivity);
            closeProgressDialog(context);
            showProgressDialog(context, getString(R.string.t_Prompt), getString(R.string.t_sendctrlcode));
            // Marks 30001 in listenerMap while the command is out.
            listenerMap.put("30001", 30001);
            // The first send after opening waits 500 ms. isFirstOpt turns false on the first
            // repeater response.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    EventBus.getDefault().post(repeaterRequestEvent);
                }
            }, isFirstOpt ? 500 : 0);
            return true;
        }
    }

    /**
     * 转换红外码
     *
     * @param receivbytes
     * @return
     */
    private short[] convert2IRCodebytes(short[] receivbytes) {
        // Pulls the payload out of a built packet: elements 6 and 7 hold its length, and the
        // payload starts at 8. Example: if byteArrayToShort makes 20 of elements 6 and 7, elements
        // 8 to 27 are returned. Null or empty input gives null.
        short[] returnByte = null;
        if (receivbytes != null && receivbytes.length > 0) {
            //6-7 是长度
            short[] tmpbyte = {receivbytes[6], receivbytes[7]};
            short tagLen = TLVParseUtils.getInstance().byteArrayToShort(tmpbyte);
            returnByte = new short[tagLen];
            for (int i = 0; i < tagLen; i++) {
                returnByte[i] = receivbytes[i + 8];
            }
        }
        return returnByte;
    }

    /**
     * Toasts through message 11, so the toast and the closing of the progress dialog happen on the
     * handler rather than in the network callback.
     */
    private void showToastMessage(String message) {
        Message msg = handler.obtainMessage();
        msg.what = 11;
        msg.obj = message;
        handler.sendMessage(msg);
    }

    /**
     * Sends the current state through the server, for repeaters off the phone's Wi-Fi.
     * tmpremotePass is a password just typed in the popup, and message 4545 saves it on the
     * repeater once the server answers. Returns false when no request was made, including when the
     * password popup opened instead.
     */
    private boolean forwardControlCode(String tmpremotePass, final int resId) {
        final String remotepwd_value_fin = tmpremotePass;
        //通过互联网转发
        if (!RemoteUtils.isEmpty(electricaluuId) && (xelectrical == null || xelectrical.isEmpty())) {
            xelectrical = ElectricalDaoImpl.getInstance().findElectricalByUuId(electricaluuId,
                    SharedPreferencesUtils.getInstance().getUserName());
        }
        if (xelectrical == null || xelectrical.isEmpty()) {
            ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.t_elec_notexist));
            return false;
        }
        xrepeater = RepearterDaoImpl.getInstance().findRepeaterByUUid(xelectrical.getRepeateruuId(),
                SharedPreferencesUtils.getInstance().getUserName());
        if (xrepeater == null || xrepeater.isEmptyRepeater()) {
            ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.t_repetear_notexist));
            return false;
        }
        String deviceid = xrepeater.getRepeateruuId();
        // Password source order: the argument, then the repeater's stored remote password, then
        // remotepwd_value if one was typed since onStart.
        String password = tmpremotePass;
        if (RemoteUtils.isEmpty(password)) {
            password = xrepeater.getRemotePwd();
        }
        if (RemoteUtils.isEmpty(password) && isInputpwdFlag.get() == 1) {
            password = remotepwd_value;
        }
        if (isLoadFinishFlag.get() == 0) {
            ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.v_loading_ctrlcode));
            return false;
        }
        if (isSceneFlag.get() == 1) {
            return false;
        }
        // With no password on the remote route, the popup opens and popupResId remembers the
        // command. Message 16 resends it once the user types a password.
        if ((xrepeater.getNetwork() == 1
                || !xrepeater.getWifiSsId().equals(RemoteUtils.getInstance().getSSid()))
                && RemoteUtils.isEmpty(password)) {
            //没有密码时提示输入
            closePopup(remotepwd_popupView);
            popupResId = resId;
            showPopWin();
            return false;
        }
        if (!NetUtil.isNetworkAvailable()) {
            ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.t_netnotconnected));
            return false;
        }
        // Packet built with the request id's first entry and 1. convert2IRCodebytes then keeps
        // only the payload, which is sent as text such as [12,-3,40].
        short[] irCodeBytes = convertBusinessBytesX(XEncryptByteUtil.getInstance().getClientRequestUUID()[0], (short) 1, true, false);
        if (irCodeBytes == null) {
            ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.v_ctrlcodenotexist));
            return false;
        }
        short[] irCodeBytes2 = convert2IRCodebytes(irCodeBytes);
        if (irCodeBytes2 == null) {
            ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.v_codeerror2));
            return false;
        }
        StringBuffer irCodeBuff = new StringBuffer("[");
        for (int i = 0; i < irCodeBytes2.length; i++) {
            if (i == irCodeBytes2.length - 1) {
                irCodeBuff.append(irCodeBytes2[i]);
            } else {
                irCodeBuff.append(irCodeBytes2[i]).append(",");
            }
        }
        irCodeBuff.append("]");
        String infraredcode = irCodeBuff.toString();
        //password
        byte[] encyterBytePass = EncryptPassword.encrypt(String.valueOf(password));
        StringBuffer passEncyrBuff = new StringBuffer("[");
        for (int i = 0; i < encyterBytePass.length; i++) {
            if (i == encyterBytePass.length - 1) {
                passEncyrBuff.append(encyterBytePass[i]);
            } else {
                passEncyrBuff.append(encyterBytePass[i]).append(",");
            }
        }
        passEncyrBuff.append("]");
        String encyPwd = passEncyrBuff.toString();
        LogUtil.ee(getClass().getSimpleName() + " 转发控制命令 deviceid=" + deviceid + " infraredcode=" + infraredcode);
        // Every path of this callback starts by queuing 17, which closes the progress dialog.
        // Failures queue 999999999 with resId, and that handler flips the power switch back only
        // when resId is 999999999.
        OKHttpXClientUtil hcu = new OKHttpXClientUtil(Config.URL_FORWARD_CONTROLCODE, OKHttpXClientUtil.METHOD_POST, new OKHttpXClientUtil.NetClientCallback() {
            @Override
            public void execute(int status, String response, List<HttpCookie> cookies) {
                handler.sendEmptyMessage(17);
                closeProgressDialog(context);
                LogUtil.e("response===" + response);
                // Status 4 is treated as no network.
                if (status == 4) {
                    showToastMessage(getString(R.string.t_netnotconnected));
                    //失败 还未修改
                    handler.obtainMessage(999999999, resId + "").sendToTarget();
                    return;
                }
                if (status != 1) {
                    //失败 还未修改
                    handler.obtainMessage(999999999, resId + "").sendToTarget();
                    showToastMessage(getString(R.string.v_ctrlfromnetfail));
                } else {
                    try {
                        Object object = JsonUtils.getObject(response);
                        String resultCode = ((JSONObject) object).getString("resultCode");
                        LogUtil.e("resultCode===" + resultCode);
                        // resultCode 0 is success. A password typed in the popup is then stored on
                        // the repeater through 4545.
                        if (resultCode != null && "0".equals(resultCode)) {
                            //成功 还未修改
                            showToastMessage(getString(R.string.v_ctrlfromnetok));
                            handler.obtainMessage(999999998, resId + "").sendToTarget();
                            //加入密码
                            if (!RemoteUtils.isEmpty(remotepwd_value_fin)) {
                                Message xmsg = handler.obtainMessage();
                                xmsg.what = 4545;
                                xmsg.obj = remotepwd_value_fin;
                                handler.sendMessage(xmsg);
                            }
                        } else if (resultCode.equals("10007")) {//密码错误
                            // The command is reverted through 999999999, popupResId keeps resId,
                            // and message 888 reopens the popup so the user can try again.
                            showToastMessage(getString(R.string.t_passwd_error));
                            //失败 还未修改
                            handler.obtainMessage(999999999, resId + "").sendToTarget();
                            popupResId = resId;
                            handler.obtainMessage(888).sendToTarget();
                            return;
                        } else {
                            //失败 还未修改
                            handler.obtainMessage(999999999, resId + "").sendToTarget();
                            // Any other code goes to message 101, where 10012 leads to relogin and
                            // the rest show their error text. A typed password is still saved.
                            Message msg = handler.obtainMessage();
                            msg.what = 101;
                            msg.obj = resultCode;
                            handler.sendMessage(msg);
                            if (!RemoteUtils.isEmpty(remotepwd_value_fin)) {
                                Message xmsg = handler.obtainMessage();
                                xmsg.what = 4545;
                                xmsg.obj = remotepwd_value_fin;
                                handler.sendMessage(xmsg);
                            }
                            return;
                        }
                    } catch (Exception e) {
                        // A response that is not JSON, or has no resultCode, lands here and counts
                        // as a failure.
                        LogUtil.e(Log.getStackTraceString(e));
                        handler.obtainMessage(999999999, resId + "").sendToTarget();
                        showToastMessage(getString(R.string.v_ctrlfromnetfail));
                    }
                }
                closeProgressDialog(context);
            }
        });
        // Form fields for the forward endpoint. deviceid is the repeater's uuid, not the device's.
        hcu.addParam("password", password);
        hcu.addParam("deviceid", deviceid);
        hcu.addParam("infraredcode", infraredcode);
        showProgressDialog(context, getString(R.string.t_Prompt), getString(R.string.v_ctrlfromneting));
        // asyncConnectNew runs the request with a new cookie store and calls execute when it
        // completes.
        OkPersistentCookieStore cookieStore = new OkPersistentCookieStore();
        hcu.asyncConnectNew(cookieStore);
        return true;
    }

    /**
     * Builds the full packet. The code library becomes shorts through Integer.byteValue (200
     * becomes -56), convert2BussinessByte merges in businessBytes, and a checksum from
     * countBytesReturnLow8byte is appended. builderSendControllCodeX then wraps it with the two
     * request id parts and the full-mode and scene flags. Any exception, such as a library that is
     * not a JSON array, returns null.
     */
    private short[] convertBusinessBytesX(short ipbyte, short radombyte,
                                          boolean isFullMode, boolean isScence) {
        try {
            JSONArray jsonArray = JsonUtils.getArray(controlCodeArray);
            short[] sendBytes = new short[jsonArray.length()];
            for (int i = 0; i < jsonArray.length(); i++) {
                Integer intx = Integer.parseInt(jsonArray.get(i).toString());
                sendBytes[i] = intx.byteValue();
            }
            //业务日志
            sendBytes = TLVParseUtils.getInstance().convert2BussinessByte(sendBytes, businessBytes);
            short low8byte = TLVParseUtils.getInstance().countBytesReturnLow8byte(sendBytes);
            LogUtil.e("==业务sendPacket==" + TLVParseUtils.getInstance().toHexString(sendBytes));
            ByteOperatorVo byteOperatorVo = new ByteOperatorVo(1);
            byteOperatorVo.setByteData(sendBytes);
            byteOperatorVo.addArrayBytes(new short[]{low8byte});
            // The length covers the data plus the one checksum element.
            byteOperatorVo.setLen(sendBytes.length + 1);
            byteOperatorVo = TLVParseUtils.getInstance().builderSendControllCodeX(byteOperatorVo, ipbyte, radombyte, isFullMode, isScence);
            LogUtil.e(byteOperatorVo + "==命令sendPacket==" + TLVParseUtils.getInstance().toHexString(byteOperatorVo.getByteData()));
            return byteOperatorVo.getByteData();
        } catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
            return null;
        }
    }

    /**
     * Gives the same data and checksum as convertBusinessBytesX, without the outer wrapper. The
     * scene branch of onClick stores this form after the |.
     */
    private short[] convertBusinessBytes_Orgin() {
        try {
            JSONArray jsonArray = JsonUtils.getArray(controlCodeArray);
            LogUtil.e("controlCodeArray=" + controlCodeArray);
            short[] sendBytes = new short[jsonArray.length()];
            for (int i = 0; i < jsonArray.length(); i++) {
                Integer intx = Integer.parseInt(jsonArray.get(i).toString());
                sendBytes[i] = intx.byteValue();
            }
            //业务日志
            sendBytes = TLVParseUtils.getInstance().convert2BussinessByte(sendBytes, businessBytes);
            short low8byte = TLVParseUtils.getInstance().countBytesReturnLow8byte(sendBytes);

            LogUtil.e("==业务sendPacket==" + TLVParseUtils.getInstance().toHexString(sendBytes));
            ByteOperatorVo byteOperatorVo = new ByteOperatorVo(1);
            byteOperatorVo.setByteData(sendBytes);
            byteOperatorVo.addArrayBytes(new short[]{low8byte});
            byteOperatorVo.setLen(sendBytes.length + 1);
            return byteOperatorVo.getByteData();
        } catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
            return null;
        }
    }

    /**
     * 改变下面滑动条背景
     */
    private void changeSeektemperatureBg() {
        // Vibrates, then picks the thumb drawable that shows temperature_value. For a value
        // outside 16 to 30 the thumb stays as it was.
        VibratorUtil.setVirbrator(context);
        switch (temperature_value) {
            case 16:
                seek_temperature.setThumb(getResources().getDrawable(R.drawable.seekbar_thumb16));
                break;
            case 17:
                seek_temperature.setThumb(getResources().getDrawable(R.drawable.seekbar_thumb17));
                break;
            case 18:
                seek_temperature.setThumb(getResources().getDrawable(R.drawable.seekbar_thumb18));
                break;
            case 19:
                seek_temperature.setThumb(getResources().getDrawable(R.drawable.seekbar_thumb19));
                break;
            case 20:
                seek_temperature.setThumb(getResources().getDrawable(R.drawable.seekbar_thumb20));
                break;
            case 21:
                seek_temperature.setThumb(getResources().getDrawable(R.drawable.seekbar_thumb21));
                break;
            case 22:
                seek_temperature.setThumb(getResources().getDrawable(R.drawable.seekbar_thumb22));
                break;
            case 23:
                seek_temperature.setThumb(getResources().getDrawable(R.drawable.seekbar_thumb23));
                break;
            case 24:
                seek_temperature.setThumb(getResources().getDrawable(R.drawable.seekbar_thumb24));
                break;
            case 25:
                seek_temperature.setThumb(getResources().getDrawable(R.drawable.seekbar_thumb25));
                break;
            case 26:
                seek_temperature.setThumb(getResources().getDrawable(R.drawable.seekbar_thumb26));
                break;
            case 27:
                seek_temperature.setThumb(getResources().getDrawable(R.drawable.seekbar_thumb27));
                break;
            case 28:
                seek_temperature.setThumb(getResources().getDrawable(R.drawable.seekbar_thumb28));
                break;
            case 29:
                seek_temperature.setThumb(getResources().getDrawable(R.drawable.seekbar_thumb29));
                break;
            case 30:
                seek_temperature.setThumb(getResources().getDrawable(R.drawable.seekbar_thumb30));
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isOncreate = true;
        View view = getLayoutInflater().inflate(R.layout.choose_air_control, null);
        // requestWindowFeature has to come before setContentView; Android does not accept window
        // features after the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(view);
        // Registers the @Subscriber methods. finish and onDestroy unregister them.
        EventBus.getDefault().register(this);
        BaseApplication.getInstance().addActivity(this);
        this.initView(view);
        // context is assigned after initView, which does not use it, and before initData, which
        // does.
        context = this;
        // Extras are read before initData because initData loads the device, the code and the
        // saved state from them.
        if (getIntent() != null) {
            linkage = getIntent().getStringExtra("linkage");
            electricaluuId = getIntent().getStringExtra("electricaluuId");
            controluuId = getIntent().getStringExtra("controluuId");
            repeateruuId = getIntent().getStringExtra("repeateruuId");
            sceneFlag = getIntent().getStringExtra("sceneFlag");
            LogUtil.e("linkage=" + linkage + " electricaluuId= " + electricaluuId + " controluuId=" + controluuId + " repeateruuId=" + repeateruuId + " sceneFlag=" + sceneFlag);
        }
        initData();
        // isOncreate stays true until 500 ms after creation.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                isOncreate = false;
            }
        }, 500);
    }

    /**
     * Looks up the views by id. initData attaches the listeners later.
     */
    private void initView(View view) {
        image_fragment_top_back = (TextView) view.findViewById(R.id.image_fragment_top_back);
        textview_fragment_top_name = (TextView) view.findViewById(R.id.textview_fragment_top_name);
        textview_fragment_right_name = (TextView) view.findViewById(R.id.textview_fragment_right_name);
        seek_temperature = (SeekBar) view.findViewById(R.id.seek_temperature);
        icon_temperature_low = (ImageButton) view.findViewById(R.id.icon_temperature_low);
        icon_temperature_high = (ImageButton) view.findViewById(R.id.icon_temperature_high);
        class_template_txt = (TextView) view.findViewById(R.id.class_template_txt);
        imgbtn_temp_heating = (ImageButton) view.findViewById(R.id.imgbtn_temp_heating);

        onoff_checkbox = (CheckBox) view.findViewById(R.id.onoff_checkbox);
        relativeLayout_opt_main = (RelativeLayout) view.findViewById(R.id.relativeLayout_opt_main);
        relativeLayout_top1 = (RelativeLayout) view.findViewById(R.id.relativeLayout_top1);
        relativeLayout_top2 = (RelativeLayout) view.findViewById(R.id.relativeLayout_top2);
        relativeLayout_left = (RelativeLayout) view.findViewById(R.id.relativeLayout_left);
        relativeLayout_right = (RelativeLayout) view.findViewById(R.id.relativeLayout_right);
        relativeLayout_bottom1 = (RelativeLayout) view.findViewById(R.id.relativeLayout_bottom1);
        relativeLayout_bottom2 = (RelativeLayout) view.findViewById(R.id.relativeLayout_bottom2);
        relativeLayout_center = (RelativeLayout) view.findViewById(R.id.relativeLayout_center);
        imgbtn_wind = (ImageButton) view.findViewById(R.id.imgbtn_wind);
        imgbtn_windvelocity = (ImageButton) view.findViewById(R.id.imgbtn_windvelocity);
        imageview_linkage = (ImageView) view.findViewById(R.id.imageview_linkage);
        imageview_timing = (ImageView) view.findViewById(R.id.imageview_timing);

        // The menu popup is created here, and initPopWinData fills it.
        titlePopup = new TitlePopup(this, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private void initData() {

        // Clears request markers left in listenerMap. Next come listeners, device lookup, code
        // download, state restore, and then the views that depend on that state.
        listenerMap.clear();
        xxOnCheckedChangeListener = new XXOnCheckedChangeListener();
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/digifaw.ttf");
        image_fragment_top_back.setOnClickListener(this);
        textview_fragment_top_name.setText(getString(R.string.t_liveroom_air));

        textview_fragment_right_name.setOnClickListener(this);
        // An empty sceneFlag gives the normal menu button. Any value turns the right button into a
        // done button and turns on scene mode.
        if (RemoteUtils.isEmpty(sceneFlag)) {
            textview_fragment_right_name.setBackgroundResource(R.drawable.rightopt_more_selector);
            textview_fragment_right_name.setText("");
            isSceneFlag.set(0);
        } else {
            textview_fragment_right_name.setText(getString(R.string.v_done));
            isSceneFlag.set(1);
        }
        // This first call draws the thumb for the default 25. It runs again after the saved state
        // is restored.
        changeSeektemperatureBg();
        icon_temperature_low.setOnClickListener(this);
        icon_temperature_high.setOnClickListener(this);

        onoff_checkbox.setOnCheckedChangeListener(xxOnCheckedChangeListener);
        relativeLayout_center.setOnClickListener(this);
        class_template_txt.setOnClickListener(this);
        relativeLayout_opt_main.setOnClickListener(this);
        relativeLayout_top1.setOnClickListener(this);
        relativeLayout_top2.setOnClickListener(this);
        relativeLayout_left.setOnClickListener(this);
        relativeLayout_right.setOnClickListener(this);
        relativeLayout_bottom1.setOnClickListener(this);
        relativeLayout_bottom2.setOnClickListener(this);
        //重要事件
        initPopWinData();
        // The device row supplies the title and any cached code library.
        if (!RemoteUtils.isEmpty(electricaluuId)) {
            xelectrical = ElectricalDaoImpl.getInstance().findElectricalByUuId(electricaluuId,
                    SharedPreferencesUtils.getInstance().getUserName());
            if (xelectrical != null && !xelectrical.isEmpty()) {
                textview_fragment_top_name.setText(xelectrical.getElectricalName());
                controlCodeArray = xelectrical.getControlCodeArray();
            }
        }

        // Without a controluuId extra, the device's own code id is used, so xelectrical must be
        // loaded by this point.
        if (RemoteUtils.isEmpty(controluuId)) {
            controluuId = xelectrical.getControluuId();
        }
        // Downloads only when there is a code id but no cached code. Otherwise the screen counts
        // as loaded, with the code already present.
        if (controluuId != null && !"".equalsIgnoreCase(controluuId) && RemoteUtils.isEmpty(controlCodeArray)) {
            downloadControlCode(controluuId, electricaluuId);
        } else {
            isLoadFinishFlag.set(1);
            downloadCodeFlag.set(1);
        }
        //读取出状态
        String key = "aircodestatus_" + SharedPreferencesUtils.getInstance().getUserName() + "_" + electricaluuId;
        // Saved state per account and device, written by onStop, onDestroy and finish as text such
        // as [25,1,2,1,0,1,2].
        String lastAirCode = SharedPreferencesUtils.getInstance().getStringValByKey(key, "");
        LogUtil.e(getClass().getSimpleName() + " 读取出上次操作的温度状态: " + lastAirCode);
        if (!RemoteUtils.isEmpty(lastAirCode)) {
            // Each stored number passes through Integer.byteValue, and the array takes the stored
            // length.
            JSONArray jsonArray = JsonUtils.getArray(lastAirCode);
            businessBytes = new short[jsonArray.length()];
            try {
                for (int i = 0; i < jsonArray.length(); i++) {
                    Integer intx = Integer.parseInt(jsonArray.get(i).toString());
                    businessBytes[i] = intx.byteValue();
                }
            } catch (Exception e) {
                LogUtil.e(Log.getStackTraceString(e));
            }
            temperature_value = (int) businessBytes[0];
        } else {
            // Default state: temperature 25, speed 1, direction 2, entry 3 set to 1, power off,
            // last control 1, mode 2.
            businessBytes[0] = 0x19;
            businessBytes[1] = 0x01;
            businessBytes[2] = 0x02;
            businessBytes[3] = 0x01;
            businessBytes[4] = 0x00;
            businessBytes[5] = 0x01;
            businessBytes[6] = 0x02;
            temperature_value = 25;
        }
        initAirStatusCode();
        // The listener is detached while progress is set, so restoring 25 as progress 9 does not
        // queue message 15.
        seek_temperature.setOnSeekBarChangeListener(null);
        seek_temperature.setProgress(temperature_value - 16);
        initOnOffCompents();
        seek_temperature.setOnSeekBarChangeListener(onSeekBarChangeListener);
        changeSeektemperatureBg();
        class_template_txt.setTypeface(typeface);
        class_template_txt.setTextScaleX(0.8f);

        if (!RemoteUtils.isEmpty(electricaluuId) && (xelectrical == null || xelectrical.isEmpty())) {
            xelectrical = ElectricalDaoImpl.getInstance().findElectricalByUuId(electricaluuId,
                    SharedPreferencesUtils.getInstance().getUserName());
        }
        // The repeater is found through the device. A null repeater id is looked up as an empty
        // string.
        xrepeater = RepearterDaoImpl.getInstance().findRepeaterByUUid(xelectrical.getRepeateruuId() == null ? "" : xelectrical.getRepeateruuId(), SharedPreferencesUtils.getInstance().getUserName());
        if (xrepeater != null && !xrepeater.isEmptyRepeater()) {
            String template = SharedPreferencesUtils.getInstance().getStringValByKey("template_air_" + xrepeater.getRepeateruuId(), "26");
            class_template_txt.setText(xrepeater.getIversion() >= 25 ? getString(R.string.v_roomtemperature) + xrepeater.getTemperature() : getString(R.string.v_roomtemperature) + template);
        }

        // The timing icon shows whether any timing exists for this device.
        boolean isExistTiming = TimingEntityDaoImpl.getInstance().isExistByElecuuId(electricaluuId, SharedPreferencesUtils.getInstance().getUserName());
        if (isExistTiming) {
            imageview_timing.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_timing_f));
        } else {
            imageview_timing.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_timing_gray));
        }
        imageview_timing.setVisibility(View.VISIBLE);
        // The first room temperature query runs later: after 5 s while isFirstOpt is true, after 3
        // s otherwise.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                //初始化主温度
                initRepeaterTemplate(false);
            }
        }, isFirstOpt ? 5000 : 3000);
    }

    /**
     * Asks for the room temperature. Nothing happens in scene mode or without a network. Remote
     * repeaters go through the server API. Otherwise an x2_req_get_equ_template_chooseaircontrol
     * request goes to the local repeater, answered through message 88099. tobeClick shows a
     * progress dialog for user taps.
     */
    private void initRepeaterTemplate(boolean tobeClick) {
        try {
            // For iversion 25 or more this only logs; the query below still runs.
            if (xrepeater != null && xrepeater.getIversion() >= 25) {
                //新版本，无需操作直接显示
                LogUtil.e("新版本室温" + xrepeater.getTemperature());
            }
            if (isSceneFlag.get() == 1) {
                return;
            }
            if (!NetUtil.isNetworkAvailable()) {
                LogUtil.e("没有网络");
                return;
            }
            // Off the phone's Wi-Fi, the temperature comes from the server instead.
            if (xrepeater.getNetwork() == 1
                    || !xrepeater.getWifiSsId().equals(RemoteUtils.getInstance().getSSid())) {
                //走互联网，直接获取温度
                getAirTemplateFromApi();
                return;
            }
            //主动获取温度
            RepeaterRequestEvent repeaterRequestEvent = new RepeaterRequestEvent();
            short[] liuSByte = XEncryptByteUtil.getInstance().getClientRequestUUID();
            repeaterRequestEvent.setClientRequestId(TLVParseUtils.getInstance().byteArrayToShort(liuSByte));
            if (xrepeater == null || xrepeater.isEmptyRepeater()) {
                xrepeater = RepearterDaoImpl.getInstance().findRepeaterByUUid(repeateruuId, SharedPreferencesUtils.getInstance().getUserName());
            }
            // An offline repeater is skipped without any message.
            if (xrepeater.getStatus() == 0) {
                return;
            }
            repeaterRequestEvent.setNewMouleIp(xrepeater.getRepeaterIp());
            repeaterRequestEvent.setMac(xrepeater.getRepeaterMac());
            repeaterRequestEvent.setRepeaterUuid(repeateruuId);
            repeaterRequestEvent.setRequestUuid(RemoteUtils.getInstance().getUUID());
            Short[] sendPacket = TLVServiceImpl.getInstance().toBulderGetTemperature(liuSByte[0], liuSByte[1]);
            repeaterRequestEvent.setRequestData(XEncryptByteUtil.getInstance().toPrimitives(sendPacket));
            repeaterRequestEvent.setRequestBusinessId(IRemoteConstant.x2_req_get_equ_template_chooseaircontrol);
            closeProgressDialog(context);
            // Only taps by the user show a progress dialog. The automatic query after initData
            // runs without one.
            if (tobeClick) {
                showProgressDialog(context, getString(R.string.t_Prompt), "");
            }
            // Marks 400004 in listenerMap. The answer arrives as business id
            // x2_req_get_equ_template_chooseaircontrol and goes on to message 88099.
            listenerMap.put("400004", 400004);
            EventBus.getDefault().post(repeaterRequestEvent);
        } catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
        }
    }

    /**
     * 从API获取
     */
    private void getAirTemplateFromApi() {
        try {
            //异步获取温度
            TaskItemO item = new TaskItemO(this);
            item.setListener(new TaskObjectListener() {
                @Override
                public <T> void update(T obj) {
                    final X2TemplateResultVo tmpX2TemplateResultVo = (X2TemplateResultVo) obj;
                    // A null result means the request failed. Only resultCode 0 changes the label.
                    if (tmpX2TemplateResultVo != null) {
                        if (tmpX2TemplateResultVo.getResultCode() == 0) {
                            LogUtil.e("获取温度成功:" + tmpX2TemplateResultVo);
                            // The label changes through runOnUiThread. The value is shown as
                            // returned, without the room temperature prefix or the decimal
                            // trimming that message 88099 applies.
                            ChooseAirControlActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (!RemoteUtils.isEmpty(tmpX2TemplateResultVo.getTemperature())) {
                                        class_template_txt.setText(tmpX2TemplateResultVo.getTemperature());
                                    }
                                }
                            });
                        } else if (tmpX2TemplateResultVo.getResultCode() == 10012) {
                        }
                    }
                }

                @Override
                public <T> T getObject() {
                    T result = null;
                    OKHttpXClientUtil hcu = new OKHttpXClientUtil(Config.X2_URL_GETREMOTETEMPERATURE, METHOD_POST);
                    hcu.addParam("deviceid", String.valueOf(xelectrical.getRepeateruuId()));
                    OkPersistentCookieStore cookieStore = new OkPersistentCookieStore();
                    X2HttpResultVo x2HttpResultVo = hcu.syncConnectNew(cookieStore);
                    // Only a NET_SUCCESS status is parsed; anything else leaves result null.
                    if (x2HttpResultVo.getStatus() == OKHttpXClientUtil.NET_SUCCESS) {
                        result = (T) JsonUtils.getGson().fromJson(x2HttpResultVo.getResponseString(), X2TemplateResultVo.class);
                    } else {
                        LogUtil.e("======请求失败，请检查网络");
                    }
                    return result;
                }
            });
            KstThreadO paThread = new KstThreadO(item, handler);
            paThread.start();
        } catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
        }
    }

    /**
     * The slider can be used only while the power entry is not 0.
     */
    private void initOnOffCompents() {
        if (businessBytes[4] == 0x00) {//关闭状态
            seek_temperature.setEnabled(false);
        } else {
            seek_temperature.setEnabled(true);
        }
    }

    /**
     * Sets the icons and cycle indexes from the restored state. Each index is the value minus 1,
     * so the next tap moves on from the current setting. Example: stored direction 4 sets index 3,
     * and the next direction tap wraps to index 0, value 1. Unknown values leave the icon and the
     * index unchanged.
     */
    private void initAirStatusCode() {
        switch ((int) businessBytes[1]) {
            case 1://自动
                imgbtn_windvelocity.setBackgroundResource(R.drawable.icon_wind_speed_1);
                wind_power_index = 0;
                break;
            case 2://低
                imgbtn_windvelocity.setBackgroundResource(R.drawable.icon_wind_speed_2);
                wind_power_index = 1;
                break;
            case 3://中
                imgbtn_windvelocity.setBackgroundResource(R.drawable.icon_wind_speed_3);
                wind_power_index = 2;
                break;
            case 4://高
                imgbtn_windvelocity.setBackgroundResource(R.drawable.icon_wind_speed_4);
                wind_power_index = 3;
                break;
            default:
                break;
        }
        LogUtil.e("初始化businessBytes==" + businessBytes[2]);
        // The direction icons run in reverse: value 1 uses icon_wind_3 and value 3 uses
        // icon_wind_1.
        switch ((int) (businessBytes[2])) {
            case 1://上风
                imgbtn_wind.setBackgroundResource(R.drawable.icon_wind_3);
                wind_forward_index = 0;
                break;
            case 2://中风
                imgbtn_wind.setBackgroundResource(R.drawable.icon_wind_2);
                wind_forward_index = 1;
                break;
            case 3://下风
                imgbtn_wind.setBackgroundResource(R.drawable.icon_wind_1);
                wind_forward_index = 2;
                break;
            case 4://自动
                imgbtn_wind.setBackgroundResource(R.drawable.icon_wind_4);
                wind_forward_index = 3;
                break;
            default:
                break;
        }
        // The power listener is detached while the switch is restored, so no command is sent.
        switch ((int) businessBytes[4]) {
            case 0://关
                onoff_checkbox.setOnCheckedChangeListener(null);
                onoff_checkbox.setChecked(false);
                onoff_checkbox.setOnCheckedChangeListener(xxOnCheckedChangeListener);
                break;
            case 1://开
                onoff_checkbox.setOnCheckedChangeListener(null);
                onoff_checkbox.setChecked(true);
                onoff_checkbox.setOnCheckedChangeListener(xxOnCheckedChangeListener);
                break;
            default:
                break;
        }
        //1自动控温、2制冷、3抽湿、4送风、5制热
        switch ((int) businessBytes[6]) {
            case 1://自动控温
                imgbtn_temp_heating.setBackgroundResource(R.drawable.icon_automatic_gray);
                break;
            case 2://制冷
                imgbtn_temp_heating.setBackgroundResource(R.drawable.icon_refrigeration_gray);
                break;
            case 3://抽湿
                imgbtn_temp_heating.setBackgroundResource(R.drawable.icon_wet_gray);
                break;
            case 4:
            case 5://制热
                imgbtn_temp_heating.setBackgroundResource(R.drawable.icon_heating_gray);
                break;
            default:
                break;
        }
    }

    /**
     * Fills the menu with edit, timing and delete items in 3 columns. Clicks are told apart by the
     * item's drawableId.
     */
    private void initPopWinData() {
        titlePopup.cleanAction();
        titlePopup.setxnumColumns(3);
        //添加项目
        titlePopup.addAction(new ActionItem(this, getString(R.string.v_modify), R.drawable.icon_edit_));
        titlePopup.addAction(new ActionItem(this, getString(R.string.v_timing), R.drawable.bg_timing_));
        titlePopup.addAction(new ActionItem(this, getString(R.string.v_optdelete), R.drawable.icon_delete2));
        titlePopup.setItemOnClickListener(new TitlePopup.OnItemOnClickListener() {

            @Override
            public void onItemClick(ActionItem item, int position) {
                // Edit needs an account that owns the repeater, and a network that is available
                // and not mobile.
                if (item.drawableId == R.drawable.icon_edit_) {
                    if (!RemoteUtils.getInstance().isRepeaterOwner(SharedPreferencesUtils.getInstance().getUserName(),
                            xrepeater.getOwnerAccount())) {
                        ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), R.string.settingNotOwner);
                        return;
                    }
                    if (NetUtil.isNetworkAvailable() && !NetUtil.isMobile()) {
                    } else {
                        ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), R.string.settingNotWifi);
                        return;
                    }
                    toUpdateEqument();
                } else if (item.drawableId == R.drawable.bg_timing_) {
                    // The timing list opens for this device without an ownership check.
                    Intent intent = new Intent(context, TimingListActivity.class);
                    intent.putExtra("electricaluuId", electricaluuId);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    overridePendingTransition(R.anim.text_slide_in_right, R.anim.text_slide_out_left);
                } else if (item.drawableId == R.drawable.icon_delete2) {
                    // Delete has the same owner and Wi-Fi checks as edit, then asks for
                    // confirmation.
                    if (!RemoteUtils.getInstance().isRepeaterOwner(SharedPreferencesUtils.getInstance().getUserName(),
                            xrepeater.getOwnerAccount())) {
                        ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), R.string.settingNotOwner);
                        return;
                    }
                    //删除
                    if (NetUtil.isNetworkAvailable() && !NetUtil.isMobile()) {
                    } else {
                        ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), R.string.settingNotWifi);
                        return;
                    }
                    deleteEqumentConfirm();
                } else if (item.drawableId == R.drawable.icon_linkage) {
                    if (!RemoteUtils.getInstance().isRepeaterOwner(SharedPreferencesUtils.getInstance().getUserName(),
                            xrepeater.getOwnerAccount())) {
                        ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), R.string.settingNotOwner);
                        return;
                    }
                    Intent intent = new Intent(context, AddOrEditLinkage1Activity.class);
                    intent.putExtra("electricaluuId", electricaluuId);
                    intent.putExtra("repeateruuId", repeateruuId);
                    intent.putExtra("nuid", String.valueOf(xelectrical == null ? 0 : xelectrical.getNuid()));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    overridePendingTransition(R.anim.text_slide_in_right, R.anim.text_slide_out_left);
                }
            }
        });

    }

    private void toUpdateEqument() {
        // Opens the editor for this device. onResume reloads the name and the code id whenever the
        // activity comes back.
        Intent intent = new Intent(context, EditEqumentActivity.class);
        intent.putExtra("equmentUUID", electricaluuId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        overridePendingTransition(R.anim.text_slide_in_right, R.anim.text_slide_out_left);
    }

    /**
     * A confirmed delete first snapshots the device into electrical, so later failures can restore
     * it, then hands it to remoteEqument.
     */
    private void deleteEqumentConfirm() {
        new AlertDialog.Builder(context).setTitle(getString(R.string.t_Prompt))
                .setMessage(getString(R.string.v_confirm_delte))
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                //删除
                electrical = ElectricalDaoImpl.getInstance().findElectricalByUuId(electricaluuId,
                        SharedPreferencesUtils.getInstance().getUserName());
                electricalRoomItemList = RoomEntityDaoImpl.getInstance().findRoomEntiyItemListByElecId(SharedPreferencesUtils.getInstance().getUserName(), electricaluuId);
                remoteEqument(electrical);
            }
        }).create().show();
    }

    /**
     * Builds a request_business_delete_equment_to_chooseaircontrolactivity request but uses only
     * its data. Message 13 receives the WriteRepeaterVo and performs the local delete and sync.
     */
    private void remoteEqument(Electrical electrical) {
        try {
            showProgressDialog(context, getString(R.string.t_Prompt), getString(R.string.v_deleteing));
            // Falls back to the Intent's repeater id when no repeater is cached.
            if (xrepeater == null || xrepeater.isEmptyRepeater()) {
                xrepeater = RepearterDaoImpl.getInstance().findRepeaterByUUid(repeateruuId, SharedPreferencesUtils.getInstance().getUserName());
            }
            RepeaterRequestEvent repeaterRequestEvent = new RepeaterRequestEvent();
            repeaterRequestEvent.setClientRequestId(TLVParseUtils.getInstance().byteArrayToShort(XEncryptByteUtil.getInstance().getClientRequestUUID()));
            repeaterRequestEvent.setNewMouleIp(xrepeater.getRepeaterIp());
            repeaterRequestEvent.setMac(xrepeater.getRepeaterMac());
            repeaterRequestEvent.setRepeaterUuid(xrepeater.getRepeateruuId());
            repeaterRequestEvent.setRequestUuid(RemoteUtils.getInstance().getUUID());
            repeaterRequestEvent.setRequestData(new WriteRepeaterVo(xrepeater, electrical));
            repeaterRequestEvent.setRequestBusinessId(IRemoteConstant.request_business_delete_equment_to_chooseaircontrolactivity);
            Message msg = handler.obtainMessage();
            msg.what = 13;
            msg.obj = repeaterRequestEvent.getRequestData();
            handler.sendMessage(msg);
        } catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
        }
    }

    /**
     * 中继器返回结果
     * @param event
     */
    @Subscriber
    public void onAsyncTaskResult(RepeaterResponseEvent event) {
        try {
            LogUtil.e("onAsyncTaskResult>>>>>" + event);
            // Handles the three ids this screen sends (command, delete, temperature) and any id
            // isListenerEvent rejects. The switch ignores the rest.
            if (event != null && (event.getRequestBusinessId() == IRemoteConstant.request_business_send_controlcode_chooseaircontrolactivity || event.getRequestBusinessId() == IRemoteConstant.request_business_delete_equment_to_chooseaircontrolactivity
                    || event.getRequestBusinessId() == IRemoteConstant.x2_req_get_equ_template_chooseaircontrol || !isListenerEvent(event.getRequestBusinessId()))) {
                // After any handled response, local sends no longer wait 500 ms.
                isFirstOpt = false;
                // Drops the listenerMap entry keyed by this business id, then closes both kinds of
                // dialog before acting on the result.
                listenerMap.remove(String.valueOf(event.getRequestBusinessId()));
                closeProgressDialog(context);
                KstDialogUtil.getInstance().removeDialog(context);
                switch (event.getRequestBusinessId()) {
                    case IRemoteConstant.request_business_send_controlcode_chooseaircontrolactivity: {
                        ResultCheckVo resultCheckVoX = TLVParseUtils.getInstance().getSocketResult((short[]) event.getResponseData(),
                                event.getResponseDataLen(), event.getResponseCode(),
                                event.getResponseMessage() + ":" + event.getConnectStatus().getConnectStatusStr());
                        // Success requires responseCode 1 and tag1 0. Anything else shows the
                        // response message with the connection status.
                        if (resultCheckVoX != null && resultCheckVoX.getResponseCode() == 1 && resultCheckVoX.getTag1() == 0) {
                            handler.sendEmptyMessage(6);
                        } else {
                            ToastUtil.getInstance().showToast(this, event.getResponseMessage() + event.getConnectStatus().getConnectStatusStr());
                            handler.obtainMessage(999999999, event.getRequestUuid()).sendToTarget();
                        }
                        break;
                    }
                    case IRemoteConstant.request_business_delete_equment_to_chooseaircontrolactivity: {
                        closeProgressDialog(context);
                        ResultCheckVo resultCheckVoX = TLVParseUtils.getInstance().getSocketResult((short[]) event.getResponseData(),
                                event.getResponseDataLen(), event.getResponseCode(),
                                event.getResponseMessage() + ":" + event.getConnectStatus().getConnectStatusStr());
                        // A successful delete passes the request data on to message 13. A failure
                        // shows the delete-failed dialog through 14.
                        if (resultCheckVoX != null && resultCheckVoX.getResponseCode() == 1 && resultCheckVoX.getTag1() == 0) {
                            Message msg = handler.obtainMessage();
                            msg.what = 13;
                            msg.obj = event.getRequestData();
                            handler.sendMessage(msg);
                        } else {
                            handler.sendEmptyMessage(14);
                        }
                        break;
                    }
                    case IRemoteConstant.x2_req_get_equ_template_chooseaircontrol: {
                        ResultCheckVo resultCheckVoX = TLVParseUtils.getInstance().getSocketResult((short[]) event.getResponseData(),
                                event.getResponseDataLen(), event.getResponseCode(),
                                event.getResponseMessage() + ":" + event.getConnectStatus().getConnectStatusStr());
                        // The parsed result goes to 88099 whatever its code, and that handler
                        // checks for success.
                        Message msg = handler.obtainMessage();
                        msg.what = 88099;
                        msg.obj = resultCheckVoX;
                        handler.sendMessage(msg);
                        break;
                    }
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
        }
    }

    ///////////////////////Handler//////////////////
    Handler handler = new WeakHandlerO(this) {
        // Controls, network callbacks and subscribers queue message codes here, and the cases
        // below run the sends, dialogs, syncs and rollbacks.
        @Override
        public void handleMessage(Message msg) {
            // When getWeakRefObject gives null, the message is logged and dropped.
            if (getWeakRefObject() == null) {
                LogUtil.e("####finish   message=" + msg.toString());
                return;
            }
            switch (msg.what) {
                // 1: code library downloaded. A non-empty string is kept and written to the device
                // row; an empty one marks the download as failed.
                case 1:
                    downloadCodeFlag.set(1);
                    String codeliberys = (String) msg.obj;
                    LogUtil.e("码库Id:" + controluuId + "获取码库成功::::" + codeliberys + "  " + controlCodeArray);
                    if (codeliberys != null && codeliberys.length() > 0) {
                        controlCodeArray = codeliberys;
                        //保存到本地数据库
                        if (xelectrical != null) {
                            xelectrical.setControlCodeArray(controlCodeArray);
                            ElectricalDaoImpl.getInstance().updateElectrical(xelectrical);
                        }
                    } else {
                        downloadCodeFlag.set(0);
                    }
                    break;
                case 2://下载码库结束
                    // 2 is queued at the start of every download callback, so it is handled before
                    // the 1 or 10 that follows. If no code is known at that moment, another
                    // download is scheduled 5 s later.
                    closeProgressDialog(context);
                    closeMessageDialog();
                    downloadCodeFlag.set(0);
                    //重新查询数据库
                    if (RemoteUtils.isEmpty(controlCodeArray) &&
                            (xelectrical != null && RemoteUtils.isEmpty(xelectrical.getControlCodeArray()))) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                downloadControlCode(controluuId, electricaluuId);
                            }
                        }, 5000);
                    }
                    break;
                case 3:
                    // 3: temperature change. It needs a network, and with power off outside scene
                    // mode it only toasts. Otherwise the value in msg.obj goes into entry 0 and is
                    // sent with resId 1.
                    if (!NetUtil.isNetworkAvailable()) {
                        ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.t_netnotconnected));
                        return;
                    }
                    changeSeektemperatureBg();
                    if (!onoff_checkbox.isChecked() && isSceneFlag.get() == 0) {
                        ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.v_air_notopen));
                    } else {
                        temperature_value = (int) msg.obj;
                        businessBytes[0] = (byte) temperature_value;
                        sendControlCode(1);
                    }
                    break;
                case 5:
                    // 5: a mode, direction or speed change that the caller already wrote into
                    // businessBytes. It is sent unless the power is off outside scene mode.
                    resetAirConditionBackground();
                    if (!onoff_checkbox.isChecked() && isSceneFlag.get() == 0) {
                        ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.v_air_notopen));
                    } else {
                        sendControlCode(1);
                    }
                    break;
                case 6://接受服务指令回调，操作成功
                    ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.t_opt_success));
                    break;
                case 7://开关空调
                    // Scene mode skips the offline check. Outside scene mode, an offline repeater
                    // gets a toast and the switch flips back.
                    if (isSceneFlag.get() == 1
                            || (xrepeater != null && xrepeater.getStatus() == 0)) {//获取网关是否离线
                        if (isSceneFlag.get() != 1) {
                            ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.v_gatewayoffline));
                            flipPower();
                            break;
                        }
                    }
                    //立即更新界面
                    resetAirConditionBackground();
                    // resId 999999999 tags this send as a power toggle, so later failures also
                    // flip the switch back. A false return flips it back at once.
                    if (!sendControlCode(999999999) && isSceneFlag.get() != 1) {
                        flipPower();
                    }
                    // The slider's enabled state follows the final power value, after any flip
                    // back.
                    initOnOffCompents();
                    break;
                case 10:
                    // 10: the server refused the download. An error shows only when no code is
                    // cached, and 10012 leads to relogin.
                    downloadCodeFlag.set(0);
                    if (RemoteUtils.isEmpty(controlCodeArray)) {
                        String resultCode = String.valueOf(msg.obj);
                        if (resultCode != null && "10012".equals(resultCode)) {
                            relogin(context);
                        } else {
                            ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), IRemoteConstant.getErrorCodeMsg(resultCode));
                        }
                    }
                    break;
                case 11:
                    ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), String.valueOf(msg.obj));
                    closeProgressDialog(context);
                    break;
                case 12:
                    // 12: the end of the brief highlight started by resetAirConditionBackground.
                    relativeLayout_opt_main.setBackgroundResource(R.drawable.bg_air_conditioning_);
                    break;
                case 13:
                    WriteRepeaterVo writeRepeaterVoX = (WriteRepeaterVo) msg.obj;
                    // Deletes the device locally, then syncs. If it has timings, the timing sync
                    // runs first (tag delete_air_timing, results 94 and 98), and message 98 then
                    // starts the device sync. Otherwise the device sync (tag delete_air_equment,
                    // results 84 and 88) starts now with a 50 s timeout that toasts and restores it.
                    KstDialogUtil.getInstance().showProgressDialog(ChooseAirControlActivity.this, 0, "");
                    boolean isExistTiming = TimingEntityDaoImpl.getInstance().isExistByElecuuId(writeRepeaterVoX.getElectrical().getElectricaluuId(), SharedPreferencesUtils.getInstance().getUserName());
                    ElectricalDaoImpl.getInstance().deleteElectricalByElecUuId(writeRepeaterVoX.getElectrical().getElectricaluuId(), SharedPreferencesUtils.getInstance().getUserName());
                    if (isExistTiming) {
                        EventBus.getDefault().post(new LocalSyncTimingEvent(xrepeater.getRepeateruuId(), "delete_air_timing"));
                    } else {
                        EventBus.getDefault().post(new LocalSyncNotEvent(true, "delete_air_equment"));
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                closeProgressDialogNew();
                                closeMessageDialog();
                                ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.t_opttimeout));
                                if (electrical != null) {
                                    ElectricalDaoImpl.getInstance().addOrUpdateElectrical(electrical);
                                }
                            }
                        }, 50 * 1000);
                    }
                    break;
                case 14:
                    showMessageDialog(context, getString(R.string.t_Prompt), getString(R.string.t_delete_fail));
                    break;
                case 15://seek_temperature事件
                    // Updates the temperature and thumb only. Nothing is sent until the finger
                    // lifts, which queues message 3.
                    temperature_value = (int) msg.obj;
                    changeSeektemperatureBg();
                    break;
                case 16:
                    closePopup(remotepwd_popupView);
                    // A power toggle was flipped back when the popup opened: it is flipped to the
                    // user's choice again and retried with the power-toggle id, so a failure puts
                    // it back. Other keys retry with resId 1.
                    remotepwd_value = (String) msg.obj;
                    isInputpwdFlag.set(1);
                    if (popupResId == 999999999) {
                        flipPower();
                        if (!forwardControlCode(remotepwd_value, 999999999)) {
                            flipPower();
                        }
                    } else {
                        forwardControlCode(remotepwd_value, 1);//重新发送
                    }
                    break;
                case 17://关闭进度
                    closeProgressDialog(context);
                    break;
                // 84: the device sync for the delete failed. Clearing all handler work also
                // cancels its 50 s timeout. 10220 opens the conflict dialog; other codes toast and
                // write back the snapshot, which undoes the delete.
                case 84:
                    //异步线程，回调
                    KstDialogUtil.getInstance().removeDialog(ChooseAirControlActivity.this);
                    handler.removeCallbacksAndMessages(null);
                    closeProgressDialogNew();
                    closeMessageDialog();
                    String errorCode = String.valueOf(msg.obj);
                    if (errorCode != null && "10220".equals(errorCode)) {
                        synRepeaterConfirm(errorCode);
                        break;
                    }
                    ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), IRemoteConstant.getErrorCodeMsg(errorCode));
                    if (electrical != null) {
                        ElectricalDaoImpl.getInstance().addOrUpdateElectrical(electrical);
                    }
                    break;
                // 88: device sync done. EqumentChangeEvent is posted 500 ms later, which is before
                // finish clears the handler at 1100 ms.
                case 88:
                    handler.removeCallbacksAndMessages(null);
                    KstDialogUtil.getInstance().removeDialog(ChooseAirControlActivity.this);
                    closeProgressDialogNew();
                    closeMessageDialog();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            EventBus.getDefault().post(new EqumentChangeEvent());
                        }
                    }, 500);
                    finish();
                    overridePendingTransition(R.anim.text_slide_in_right, R.anim.text_slide_out_left);
                    break;
                // 94: the timing sync failed. It is handled like 84, but 10220 opens
                // synRepeaterConfirm2.
                case 94:
                    //定时同步异步线程，回调
                    handler.removeCallbacksAndMessages(null);
                    closeProgressDialogNew();
                    closeMessageDialog();
                    KstDialogUtil.getInstance().removeDialog(ChooseAirControlActivity.this);
                    String errorCodeB = String.valueOf(msg.obj);
                    if (errorCodeB != null && "10220".equals(errorCodeB)) {
                        synRepeaterConfirm2(errorCodeB);
                        break;
                    }
                    ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), IRemoteConstant.getErrorCodeMsg(errorCodeB));
                    if (electrical != null) {
                        ElectricalDaoImpl.getInstance().addOrUpdateElectrical(electrical);
                        break;
                    }
                    break;
                // 98: timing sync done. The device sync follows with its own 50 s timeout, and 84
                // or 88 answers it.
                case 98:
                    //定时同步异步线程，回调
                    handler.removeCallbacksAndMessages(null);
                    EventBus.getDefault().post(new LocalSyncNotEvent(true, "delete_air_equment"));
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            closeProgressDialogNew();
                            closeMessageDialog();
                            KstDialogUtil.getInstance().removeDialog(ChooseAirControlActivity.this);
                            ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.t_opttimeout));
                            if (electrical != null) {
                                ElectricalDaoImpl.getInstance().addOrUpdateElectrical(electrical);
                            }
                        }
                    }, 50 * 1000);
                    break;
                // 101: an error code from the forward request, other than a wrong password.
                case 101:
                    String resultCode = String.valueOf(msg.obj);
                    if (resultCode != null && "10012".equals(resultCode)) {
                        relogin(context);
                    } else {
                        ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), IRemoteConstant.getErrorCodeMsg(resultCode));
                    }
                    break;
                // 484 and 488 answer the device sync retried after a conflict choice. 484 toasts
                // and writes back like 84, without a second conflict dialog; 488 matches 88.
                case 484:
                    //异步线程，回调（回滚）
                    KstDialogUtil.getInstance().removeDialog(ChooseAirControlActivity.this);
                    handler.removeCallbacksAndMessages(null);
                    closeProgressDialogNew();
                    closeMessageDialog();
                    ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), IRemoteConstant.getErrorCodeMsg(String.valueOf(msg.obj)));
                    if (electrical != null) {
                        ElectricalDaoImpl.getInstance().addOrUpdateElectrical(electrical);
                    }
                    break;
                case 488:
                    handler.removeCallbacksAndMessages(null);
                    KstDialogUtil.getInstance().removeDialog(ChooseAirControlActivity.this);
                    closeProgressDialogNew();
                    closeMessageDialog();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            EventBus.getDefault().post(new EqumentChangeEvent());
                        }
                    }, 500);
                    finish();
                    overridePendingTransition(R.anim.text_slide_in_right, R.anim.text_slide_out_left);
                    break;
                // 888: reopens the password popup after a wrong password.
                case 888:
                    showPopWin();
                    break;
                // 4494 and 4498 answer the timing sync retried after a conflict choice. 4498 goes
                // on to the device sync, like 98.
                case 4494:
                    //定时同步异步线程
                    handler.removeCallbacksAndMessages(null);//清空callback
                    closeProgressDialogNew();
                    closeMessageDialog();
                    KstDialogUtil.getInstance().removeDialog(ChooseAirControlActivity.this);
                    String errorCodeBx = String.valueOf(msg.obj);
                    ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), IRemoteConstant.getErrorCodeMsg(errorCodeBx));
                    if (electrical != null) {
                        ElectricalDaoImpl.getInstance().addOrUpdateElectrical(electrical);
                    }
                    break;
                case 4498:
                    //定时同步异步线程，回调
                    handler.removeCallbacksAndMessages(null);
                    EventBus.getDefault().post(new LocalSyncNotEvent(true, "delete_air_equment"));
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            closeProgressDialogNew();
                            closeMessageDialog();
                            KstDialogUtil.getInstance().removeDialog(ChooseAirControlActivity.this);
                            ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.t_opttimeout));
                            if (electrical != null) {
                                ElectricalDaoImpl.getInstance().addOrUpdateElectrical(electrical);
                            }
                        }
                    }, 50 * 1000);
                    break;
                case 4545:
                    //登陆后，加入密码
                    String remotePwd = (String) msg.obj;
                    if (remotePwd != null && !RemoteUtils.isEmpty(remotePwd)) {
                        if (xrepeater == null || xrepeater.isEmptyRepeater()) {
                            xrepeater = RepearterDaoImpl.getInstance().findRepeaterByUUid(repeateruuId, SharedPreferencesUtils.getInstance().getUserName());
                        }
                        xrepeater.setRemotePwd(remotePwd);
                        RepearterDaoImpl.getInstance().updateRepeater(xrepeater);
                    }
                    break;
                // 7778: no answer to the retried device sync within 50 s. The snapshot is written
                // back.
                case 7778:
                    KstDialogUtil.getInstance().removeDialog(ChooseAirControlActivity.this);
                    handler.removeCallbacksAndMessages(null);
                    closeProgressDialogNew();
                    closeMessageDialog();
                    ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.t_sync_timeout));
                    if (electrical != null) {
                        ElectricalDaoImpl.getInstance().addOrUpdateElectrical(electrical);
                    }
                    break;
                // 447778: the same for the retried timing sync, shown as a dialog.
                case 447778:
                    handler.removeCallbacksAndMessages(null);
                    closeProgressDialogNew();
                    closeMessageDialog();
                    KstDialogUtil.getInstance().removeDialog(ChooseAirControlActivity.this);
                    showMessageDialog(context, getString(R.string.t_Prompt), getString(R.string.t_sync_timeout));
                    if (electrical != null) {
                        ElectricalDaoImpl.getInstance().addOrUpdateElectrical(electrical);
                    }
                    break;
                case 999999998:
                    String resId = String.valueOf(msg.obj);
                    if (resId.equals("999999999")) {
                        break;
                    }
                    break;
                case 999999999:
                    // Only power toggles revert, identified by resId 999999999 in msg.obj. In
                    // scene mode nothing reverts.
                    String resIdX = String.valueOf(msg.obj);
                    if (resIdX.equals("999999999") && isSceneFlag.get() != 1) {
                        flipPower();
                    }
                    break;
                case 88099:
                    //获取最新温度
                    try {
                        closeProgressDialog(context);
                        ResultCheckVo resultCheckVoX = (ResultCheckVo) msg.obj;
                        LogUtil.e("返回温度::::::::::" + resultCheckVoX);
                        if (resultCheckVoX != null && resultCheckVoX.getResponseCode() == 1 &&
                                resultCheckVoX.getTag1() == 0) {
                            // tag61 holds the temperature text. A decimal part is cut when the dot
                            // is not the first character, so 26.5 shows as 26. The value is saved
                            // under template_air_ plus the repeater id for repeaters that don't
                            // report temperature directly.
                            String template = resultCheckVoX.getTag61();
                            if (template.indexOf(".") > 0) {
                                template = template.substring(0, template.indexOf("."));
                            }
                            //保存本地
                            if (!RemoteUtils.isEmpty(template)) {
                                if (xrepeater != null && !xrepeater.isEmptyRepeater()) {
                                    SharedPreferencesUtils.getInstance().setStringValByKey("template_air_" + xrepeater.getRepeateruuId(), template);
                                }
                                class_template_txt.setText(getString(R.string.v_roomtemperature) + template);
                            }
                        }
                    } catch (Exception e) {
                        LogUtil.e(Log.getStackTraceString(e));
                    }
                    break;
                default:
                    break;
            }
        }
    };

    ////////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * 下载控制码
     *
     * @param ctroluuid
     */
    private void downloadControlCode(String ctroluuid, String electricaluuid) {
        // Returns at once without a code id. Otherwise it requests the code library for this
        // device and code id. The callback always queues 2 first, then 1 with the library or 10
        // with the result code.
        LogUtil.e("下载码库:controluuId=" + ctroluuid + " electricaluuId=" + electricaluuid);
        if (RemoteUtils.isEmpty(ctroluuid)) {
            return;
        }
        OKHttpXClientUtil hcu = new OKHttpXClientUtil(Config.URL_GET_CONTROL_CODEBYID, OKHttpXClientUtil.METHOD_POST, new OKHttpXClientUtil.NetClientCallback() {
            @Override
            public void execute(int status, String response, List<HttpCookie> cookies) {
                handler.sendEmptyMessage(2);
                if (status == 4) {
                    showToastMessage(getString(R.string.t_netnotconnected));
                    return;
                }
                if (status == 1) {
                    JSONObject jo = null;
                    String resultCode = null;
                    String codelibery = null;
                    try {
                        closeProgressDialog(context);
                        jo = JsonUtils.getObject(response);
                        resultCode = jo.getString("resultCode");
                        // A response without codelibery counts as the list [], and message 1
                        // stores that text as the code.
                        codelibery = jo.has("codelibery") ? jo.getString("codelibery") : "[]";
                        LogUtil.e("resultCode===" + resultCode);
                        if (resultCode != null && "0".equals(resultCode)) {
                            Message msg = handler.obtainMessage();
                            msg.what = 1;
                            msg.obj = codelibery;
                            handler.sendMessage(msg);
                        } else {
                            Message msg = handler.obtainMessage();
                            msg.what = 10;
                            msg.obj = resultCode;
                            handler.sendMessage(msg);
                        }
                    } catch (JSONException e) {
                        LogUtil.e(Log.getStackTraceString(e));
                    }
                } else {
                    showToastMessage(getString(R.string.v_loadctrlcode_fail));
                }
            }
        });
        hcu.addParam("deviceid", electricaluuid);
        hcu.addParam("codeid", ctroluuid);
        OkPersistentCookieStore cookieStore = new OkPersistentCookieStore();
        hcu.asyncConnectNew(cookieStore);
    }

    @Override
    protected void onStart() {
        super.onStart();
        try {
            LogUtil.e("==businessBytes[2]==" + businessBytes[2]);
            // Each start forgets a password typed in an earlier session. forwardControlCode then
            // uses the stored one or asks again.
            isInputpwdFlag.set(0);
            handler.sendEmptyMessageDelayed(4, 200);
            // Retries the download when no library is cached, then refreshes the timing icon as
            // initData does.
            if (controlCodeArray == null || "".equalsIgnoreCase(controlCodeArray)) {
                downloadControlCode(controluuId, electricaluuId);
            }
            boolean isExistTiming = TimingEntityDaoImpl.getInstance().isExistByElecuuId(electricaluuId, SharedPreferencesUtils.getInstance().getUserName());
            if (isExistTiming) {
                imageview_timing.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_timing_f));
            } else {
                imageview_timing.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_timing_gray));
            }
        } catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            LogUtil.e("onResume()electricaluuId=" + electricaluuId);
            // Reloads the device so a new name shows. When its code id differs from controluuId,
            // the activity switches to that id and to its stored code library.
            if (!RemoteUtils.isEmpty(electricaluuId)) {
                xelectrical = ElectricalDaoImpl.getInstance().findElectricalByUuId(electricaluuId,
                        SharedPreferencesUtils.getInstance().getUserName());
                if (xelectrical != null && !xelectrical.isEmpty()) {
                    textview_fragment_top_name.setText(xelectrical.getElectricalName());
                    if (xelectrical.getControluuId() != null && !controluuId.equals(xelectrical.getControluuId())) {
                        controluuId = xelectrical.getControluuId();
                        controlCodeArray = xelectrical.getControlCodeArray();
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
        }
    }

    private String convertByte2String(short[] srcByte) {
        // Formats the array as [a,b,c]; for example {25,1} gives [25,1]. Null gives an empty
        // string.
        String returnStr = null;
        if (srcByte == null) {
            returnStr = "";
        } else {
            StringBuffer sb = new StringBuffer();
            sb.append("[");
            for (int i = 0; i < srcByte.length; i++) {
                if (i != srcByte.length - 1) {
                    sb.append(srcByte[i]).append(",");
                } else {
                    sb.append(srcByte[i]);
                }
            }
            sb.append("]");
            returnStr = sb.toString();
        }
        return returnStr;
    }

    private String getOpeaterInfo() {
        // Builds the readable summary stored on scene items. Power off gives only v_close. Case
        // 0x01 continues into default, so power on appends mode, temperature with v_tempera_v,
        // direction and speed. Example: state [25,3,2,0,1,4,2] gives v_open, v_torefrigeration, 25
        // with v_tempera_v, v_middle and v_windspeed_mid, each after a space.
        StringBuffer sb = new StringBuffer();
        switch (businessBytes[4]) {
            case 0x00:
                sb.append(" " + getString(R.string.v_close));
                break;
            case 0x01:
                sb.append(" " + getString(R.string.v_open));
            default:
                switch (businessBytes[6]) {
                    case 0x01:
                        sb.append(" " + getString(R.string.v_toautoting));
                        break;
                    case 0x02:
                        sb.append(" " + getString(R.string.v_torefrigeration));
                        break;
                    case 0x03:
                        sb.append(" " + getString(R.string.v_toDehumidifier));
                        break;
                    case 0x04:
                        sb.append(" " + getString(R.string.v_air));
                        break;
                    case 0x05:
                        sb.append(" " + getString(R.string.v_toHeating));
                        break;
                    default:
                        break;
                }
                sb.append(" ").append(businessBytes[0] + getString(R.string.v_tempera_v));
                switch (businessBytes[2]) {
                    case 0x01:
                        sb.append(" " + getString(R.string.v_up));
                        break;
                    case 0x02:
                        sb.append(" " + getString(R.string.v_middle));
                        break;
                    case 0x03:
                        sb.append(" " + getString(R.string.v_down));
                        break;
                    case 0x04:
                        sb.append(" " + getString(R.string.v_toautoting));
                        break;
                    default:
                        break;
                }
                switch (businessBytes[1]) {
                    case 0x01:
                        sb.append(" " + getString(R.string.v_windspeed_auto));
                        break;
                    case 0x02:
                        sb.append(" " + getString(R.string.v_windspeed_low));
                        break;
                    case 0x03:
                        sb.append(" " + getString(R.string.v_windspeed_mid));
                        break;
                    case 0x04:
                        sb.append(" " + getString(R.string.v_windspeed_high));
                        break;
                    default:
                        break;
                }
                break;
        }
        return sb.toString();
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtil.e(getClass().getSimpleName() + " stop() ");
        // Saves the state as [a,...,g] under the per-device key unless in scene mode, closes the
        // password popup, and removes messages 1 to 17. Higher codes, such as the 50 s timeouts,
        // stay queued.
        handler.removeMessages(4);
        StringBuffer sb = new StringBuffer();
        sb.append("[");
        for (int i = 0; i < businessBytes.length; i++) {
            if (i != businessBytes.length - 1) {
                sb.append(businessBytes[i]).append(",");
            } else {
                sb.append(businessBytes[i]);
            }
        }
        sb.append("]");
        if (!RemoteUtils.isEmpty(electricaluuId) && isSceneFlag.get() == 0) {
            String key = "aircodestatus_" + SharedPreferencesUtils.getInstance().getUserName() + "_" + electricaluuId;
            SharedPreferencesUtils.getInstance().setStringValByKey(key, sb.toString());
            LogUtil.e(getClass().getSimpleName() + " 退出时保存空调状态:" + sb.toString());
        }
        closePopup(remotepwd_popupView);
        handler.removeMessages(1);
        handler.removeMessages(2);
        handler.removeMessages(3);
        handler.removeMessages(4);
        handler.removeMessages(5);
        handler.removeMessages(6);
        handler.removeMessages(7);
        handler.removeMessages(8);
        handler.removeMessages(9);
        handler.removeMessages(10);
        handler.removeMessages(11);
        handler.removeMessages(12);
        handler.removeMessages(13);
        handler.removeMessages(14);
        handler.removeMessages(15);
        handler.removeMessages(16);
        handler.removeMessages(17);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.e("onDestroy()");
        // Unregisters and saves the state again, in the same format and under the same rule as
        // onStop.
        EventBus.getDefault().unregister(this);
        StringBuffer sb = new StringBuffer();
        sb.append("[");
        for (int i = 0; i < businessBytes.length; i++) {
            if (i != businessBytes.length - 1) {
                sb.append(businessBytes[i]).append(",");
            } else {
                sb.append(businessBytes[i]);
            }
        }
        sb.append("]");
        if (!RemoteUtils.isEmpty(electricaluuId) && isSceneFlag.get() == 0) {
            String key = "aircodestatus_" + SharedPreferencesUtils.getInstance().getUserName() + "_" + electricaluuId;
            SharedPreferencesUtils.getInstance().setStringValByKey(key, sb.toString());
            LogUtil.e(getClass().getSimpleName() + " 退出时保存空调状态:" + sb.toString());
        }

    }

    @Override
    public void onClick(View view) {
        VibratorUtil.setVirbrator(context);
        int id = view.getId();
        // With the power off, every control except power, back, the right button, the password
        // popup buttons and the temperature area toasts and stops.
        if (id != R.id.onoff_checkbox && id != R.id.image_fragment_top_back
                && id != R.id.textview_fragment_right_name) {
            if (id != R.id.remotepwd_btn_cancel && id != R.id.remotepwd_btn_ok
                    && id != R.id.remotepwd_close_) {
                if (id != R.id.relativeLayout_center && id != R.id.class_template_txt) {
                    if (businessBytes[4] == 0x00) {//处于关闭
                        ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.v_air_notopen));
                        return;
                    }
                }
            }
        }
        if (id == R.id.image_fragment_top_back) {
            // Outside scene mode, the main tab reload is posted after 800 ms, which is before
            // finish clears the handler at 1100 ms.
            if (isSceneFlag.get() != 1) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(new ReloadChangeTabEvent(R.id.layout_bottom_groups1));
                    }
                }, 800);
            }
            finish();
            overridePendingTransition(R.anim.text_slide_in_right, R.anim.text_slide_out_left);
        } else if (id == R.id.textview_fragment_right_name) {
            if (RemoteUtils.isEmpty(sceneFlag)) {
                // Normal mode: the menu opens only on the phone's Wi-Fi, for the owner, with the
                // repeater online. When no repeater is found, the menu opens without these checks.
                if (xrepeater == null || xrepeater.isEmptyRepeater()) {
                    xrepeater = RepearterDaoImpl.getInstance().findRepeaterByUUid(xelectrical.getRepeateruuId(), SharedPreferencesUtils.getInstance().getUserName());
                }
                if (xrepeater != null && !xrepeater.isEmptyRepeater()) {
                    if (!NetUtil.isNetworkAvailable() || xrepeater.getNetwork() == 1
                            || !xrepeater.getWifiSsId().equals(RemoteUtils.getInstance().getSSid())) {
                        ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), R.string.settingNotWifi);
                        return;
                    }
                    if (!RemoteUtils.getInstance().isRepeaterOwner(SharedPreferencesUtils.getInstance().getUserName(),
                            xrepeater.getOwnerAccount())) {
                        ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), R.string.settingNotOwner);
                        return;
                    }
                    if (xrepeater != null && xrepeater.getStatus() == 0) {
                        LogUtil.e(getString(R.string.v_gatewayoffline));
                        ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.v_gatewayoffline));
                        return;
                    }
                }
                titlePopup.show(view);
            } else {
                // Scene mode: the current state becomes a SceneItemEntity and the activity
                // finishes. Nothing is sent to the device.
                if (!RemoteUtils.isEmpty(electricaluuId)) {
                    xelectrical = ElectricalDaoImpl.getInstance().findElectricalByUuId(electricaluuId,
                            SharedPreferencesUtils.getInstance().getUserName());
                    if (xelectrical != null) {
                        sceneItemEntity = new SceneItemEntity();
                        // Packet built with zero request id parts, not in full mode, and with the
                        // scene flag set.
                        short[] bytesBus = convertBusinessBytesX((short) 0x00, (short) 0x00, false, true);
                        if (bytesBus == null) {
                            ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.t_equorcode_notexist));
                            return;
                        }
                        short[] irCodeBytes2 = convert2IRCodebytes(bytesBus);
                        // elecBusiness is the state list, a |, then the packet without its
                        // wrapper, such as [25,1,2,1,1,1,2]|[...].
                        sceneItemEntity.setElecBusiness(convertByte2String(businessBytes) + "|" + convertByte2String(convertBusinessBytes_Orgin()));
                        sceneItemEntity.setElecOpeator(getOpeaterInfo());
                        LogUtil.e("===========linkage=" + linkage);
                        // A linkage containing an underscore stores only the infrared payload;
                        // otherwise the whole scene packet is stored.
                        if (linkage != null && linkage.indexOf("_") != -1) {
                            LogUtil.e("===========linkage=" + convertByte2String(irCodeBytes2));
                            sceneItemEntity.setElecSendByte(convertByte2String(irCodeBytes2));
                        } else {
                            sceneItemEntity.setElecSendByte(convertByte2String(bytesBus));
                        }
                        sceneItemEntity.setElectricaluuId(xelectrical.getElectricaluuId());
                        sceneItemEntity.setSceneItemId(RemoteUtils.getInstance().getUUID());
                        sceneItemEntity.setMainKeyId(RemoteUtils.getInstance().getUUID());
                        sceneItemEntity.setUserAccount(SharedPreferencesUtils.getInstance().getUserName());

                        LogUtil.e("save sceneItemEntity:" + sceneItemEntity);
                        // AddSceneEvent goes out after 800 ms. It still runs, because finish
                        // clears the handler only after 1100 ms.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                EventBus.getDefault().post(new AddSceneEvent(sceneItemEntity, linkage));
                            }
                        }, 800);
                    } else {
                        ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.t_elec_notexist));
                    }
                    finish();
                } else {
                    ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.t_elec_notexist));
                }
            }
        } else if (id == R.id.relativeLayout_center || id == R.id.class_template_txt) {
            initRepeaterTemplate(true);
        } else if (id == R.id.icon_temperature_low) {
            // SeekBar keeps progress within its range, so at the lowest step the value stays. With
            // the listener attached this also queues 15. Example: progress 9 becomes 8, the
            // temperature becomes 24, entry 5 is set to 7, and message 3 sends it.
            seek_temperature.setProgress(seek_temperature.getProgress() - 1);
            temperature_value = seek_temperature.getProgress() + 16;
            businessBytes[5] = 0x07;
            Message msg = handler.obtainMessage();
            msg.what = 3;
            msg.obj = temperature_value;
            handler.sendMessage(msg);
        } else if (id == R.id.icon_temperature_high) {
            // The same for warmer, with entry 5 set to 6.
            seek_temperature.setProgress(seek_temperature.getProgress() + 1);
            temperature_value = seek_temperature.getProgress() + 16;
            businessBytes[5] = 0x06;
            Message msgX = handler.obtainMessage();
            msgX.what = 3;
            msgX.obj = temperature_value;
            handler.sendMessage(msgX);
        } else if (id == R.id.onoff_checkbox) {
        } else if (id == R.id.relativeLayout_top1) {
            // Each mode section highlights its part of the panel, sets entry 5 to 2 and entry 6 to
            // its mode (5, heating, here), then message 5 sends it and restores the panel after
            // 400 ms.
            relativeLayout_opt_main.setBackgroundResource(R.drawable.bg_air_conditioning_s6);
            imgbtn_temp_heating.setBackgroundResource(R.drawable.icon_heating_gray);
            businessBytes[5] = 0x02;
            businessBytes[6] = 0x05;
            handler.sendEmptyMessage(5);
        } else if (id == R.id.relativeLayout_top2) {
            relativeLayout_opt_main.setBackgroundResource(R.drawable.bg_air_conditioning_s1);
            imgbtn_temp_heating.setBackgroundResource(R.drawable.icon_wet_gray);
            businessBytes[5] = 0x02;
            businessBytes[6] = 0x03;
            handler.sendEmptyMessage(5);
        } else if (id == R.id.relativeLayout_left) {
            relativeLayout_opt_main.setBackgroundResource(R.drawable.bg_air_conditioning_s5);
            imgbtn_temp_heating.setBackgroundResource(R.drawable.icon_refrigeration_gray);
            businessBytes[5] = 0x02;
            businessBytes[6] = 0x02;
            handler.sendEmptyMessage(5);
        } else if (id == R.id.relativeLayout_right) {
            relativeLayout_opt_main.setBackgroundResource(R.drawable.bg_air_conditioning_s2);
            updateWindForward();
        } else if (id == R.id.relativeLayout_bottom1) {
            relativeLayout_opt_main.setBackgroundResource(R.drawable.bg_air_conditioning_s4);
            imgbtn_temp_heating.setBackgroundResource(R.drawable.icon_automatic_gray);
            businessBytes[5] = 0x02;
            businessBytes[6] = 0x01;
            handler.sendEmptyMessage(5);
        } else if (id == R.id.relativeLayout_bottom2) {
            relativeLayout_opt_main.setBackgroundResource(R.drawable.bg_air_conditioning_s3);
            updateWindvelocity();
        } else if (id == R.id.remotepwd_btn_cancel) {
            closePopup(view);
        } else if (id == R.id.remotepwd_btn_ok) {
            // Empty input only toasts. Otherwise message 16 retries the remembered command with
            // this password.
            if (text_remotepwd_name == null || text_remotepwd_name.getText() == null || "".equalsIgnoreCase(text_remotepwd_name.getText().toString())) {
                ToastUtil.getInstance().showToast(this, getString(R.string.t_inputpwd));
            } else {
                remotepwd_value = text_remotepwd_name.getText().toString();
                Message msg = handler.obtainMessage();
                msg.what = 16;
                msg.obj = remotepwd_value;
                handler.sendMessage(msg);
            }
        } else if (id == R.id.remotepwd_close_) {
            closePopup(remotepwd_popupView);
        }
    }

    private void updateWindForward() {
        // Advances the direction cycle and wraps after the fourth value, so from index 3 the next
        // value is 1. It writes the direction to entry 2, clears entry 3, sets entry 5 to 4, and
        // message 5 sends it.
        wind_forward_index++;
        if (wind_forward_index >= wind_forward.length) {
            wind_forward_index = 0;
        }
        switch (wind_forward[wind_forward_index]) {
            case 1://上风
                imgbtn_wind.setBackgroundResource(R.drawable.icon_wind_3);
                businessBytes[2] = 0x01;
                businessBytes[3] = 0x00;
                businessBytes[5] = 0x04;
                break;
            case 2://中风
                imgbtn_wind.setBackgroundResource(R.drawable.icon_wind_2);
                businessBytes[2] = 0x02;
                businessBytes[3] = 0x00;
                businessBytes[5] = 0x04;
                break;
            case 3://下风
                imgbtn_wind.setBackgroundResource(R.drawable.icon_wind_1);
                businessBytes[2] = 0x03;
                businessBytes[3] = 0x00;
                businessBytes[5] = 0x04;
                break;
            case 4://自动
                imgbtn_wind.setBackgroundResource(R.drawable.icon_wind_4);
                businessBytes[2] = 0x04;
                businessBytes[3] = 0x00;
                businessBytes[5] = 0x04;
                break;
            default:
                break;
        }
        handler.sendEmptyMessage(5);
    }

    private void updateWindvelocity() {
        // Advances the fan speed cycle the same way, writing entry 1 and setting entry 5 to 3.
        wind_power_index++;
        if (wind_power_index >= wind_power.length) {
            wind_power_index = 0;
        }
        switch (wind_power[wind_power_index]) {
            case 1://自动
                imgbtn_windvelocity.setBackgroundResource(R.drawable.icon_wind_speed_1);
                businessBytes[1] = 0x01;
                businessBytes[5] = 0x03;
                break;
            case 2://低
                imgbtn_windvelocity.setBackgroundResource(R.drawable.icon_wind_speed_2);
                businessBytes[1] = 0x02;
                businessBytes[5] = 0x03;
                break;
            case 3://中
                imgbtn_windvelocity.setBackgroundResource(R.drawable.icon_wind_speed_3);
                businessBytes[1] = 0x03;
                businessBytes[5] = 0x03;
                break;
            case 4://高
                imgbtn_windvelocity.setBackgroundResource(R.drawable.icon_wind_speed_4);
                businessBytes[1] = 0x04;
                businessBytes[5] = 0x03;
                break;
            default:
                break;
        }
        handler.sendEmptyMessage(5);
    }

    /**
     * initData attaches this listener only after it has set the restored progress.
     */
    private SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            // Fires on each step, including steps set by the arrow buttons. It only updates the
            // thumb, through message 15.
            LogUtil.e("onProgressChanged:" + seekBar.getProgress() + " i=" + i + "  b=" + b);
            temperature_value = seekBar.getProgress() + 16;
            Message msg = handler.obtainMessage();
            msg.what = 15;
            msg.obj = temperature_value;
            handler.sendMessage(msg);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            LogUtil.e("onStartTrackingTouch:" + seekBar.getProgress());
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            LogUtil.e("onStopTrackingTouch:" + seekBar.getProgress());
            // The command is sent once, when the finger lifts, through message 3.
            temperature_value = seekBar.getProgress() + 16;
            Message msg = handler.obtainMessage();
            msg.what = 3;
            msg.obj = temperature_value;
            handler.sendMessage(msg);
        }
    };
    ////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Flips the power checkbox and businessBytes[4]. The listener is detached meanwhile, so the
     * flip doesn't queue another message 7.
     */
    private void flipPower() {
        onoff_checkbox.setOnCheckedChangeListener(null);
        onoff_checkbox.setChecked(!onoff_checkbox.isChecked());
        onoff_checkbox.setOnCheckedChangeListener(xxOnCheckedChangeListener);
        businessBytes[4] = (short) (onoff_checkbox.isChecked() ? 0x01 : 0x00);
    }

    public boolean isShowing() {
        return remotepwdPopup != null && remotepwdPopup.isShowing();
    }

    public void showPopWin() {
        // Builds a fresh popup each time, after closing the progress dialog and any open popup.
        // With no network (checkNet gives -1) it only toasts.
        closeProgressDialog(context);
        if (isShowing()) {
            remotepwdPopup.dismiss();
        }
        int checkNet = NetUtil.checkNet();
        if (checkNet == -1) {
            ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), R.string.net_not_connect);
            return;
        }
        LayoutInflater layInflater = getLayoutInflater();
        remotepwd_popupView = layInflater.inflate(R.layout
                .remote_pwd_popup, null);
        remotepwd_close_ = (ImageButton) remotepwd_popupView.findViewById(R.id
                .remotepwd_close_);
        remotepwd_close_.setOnClickListener(this);
        text_remotepwd_name = (EditText) remotepwd_popupView.findViewById(R.id
                .text_remotepwd_name);
        remotepwd_btn_cancel = (Button) remotepwd_popupView.findViewById(R
                .id.remotepwd_btn_cancel);
        remotepwd_btn_cancel.setOnClickListener(this);
        remotepwd_btn_ok = (Button) remotepwd_popupView.findViewById(R.id
                .remotepwd_btn_ok);
        remotepwd_btn_ok.setOnClickListener(this);
        remotepwdPopup = new PopupWindow
                (remotepwd_popupView, ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
        PopupWindowUtil.initPopup(remotepwdPopup, context.getResources
                ().getDrawable(R.drawable.black_bg));
        // Shown through runOnUiThread and skipped when the activity is finishing. The dismiss
        // listener clears remotepwdPopup.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (!isFinishing()) {
                    remotepwdPopup.showAtLocation(remotepwd_popupView,
                            Gravity.CENTER, 0, 0);
                    remotepwdPopup.setOnDismissListener(new PopupWindow
                            .OnDismissListener() {

                        @Override
                        public void onDismiss() {
                            onDismissSearchView();
                        }
                    });
                }
            }
        });
    }

    /**
     * Clearing the field makes isShowing false, so the next showPopWin starts from scratch.
     */
    public void onDismissSearchView() {
        if (remotepwdPopup != null) {
            if (remotepwdPopup.isShowing()) {
                remotepwdPopup.dismiss();
            }
            remotepwdPopup = null;
        }
    }

    /**
     * The view argument is not used; the popup field decides what closes.
     */
    public void closePopup(View view) {
        dismissSearchView();
    }

    public void dismissSearchView() {
        // Dismissing fires the listener set in showPopWin, which then clears the field.
        if (isShowing() && remotepwdPopup != null) {
            remotepwdPopup.dismiss();
        }
    }

    class XXOnCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // A user tap on power: entry 4 takes the new state, entry 5 becomes 1, and message 7
            // sends it or flips it back.
            if (isChecked) {
                businessBytes[4] = 0x01;
                businessBytes[5] = 0x01;
            } else {
                businessBytes[4] = 0x00;
                businessBytes[5] = 0x01;
            }
            handler.sendEmptyMessage(7);
        }
    }

    @Override
    public void finish() {
        // Hides the keyboard, unregisters and saves the state the same way onStop does.
        hideKeyBoard(getWindow().getDecorView());
        LogUtil.e("onDestroy()");
        EventBus.getDefault().unregister(this);
        StringBuffer sb = new StringBuffer();
        sb.append("[");
        for (int i = 0; i < businessBytes.length; i++) {
            if (i != businessBytes.length - 1) {
                sb.append(businessBytes[i]).append(",");
            } else {
                sb.append(businessBytes[i]);
            }
        }
        sb.append("]");
        if (!RemoteUtils.isEmpty(electricaluuId) && isSceneFlag.get() == 0) {
            String key = "aircodestatus_" + SharedPreferencesUtils.getInstance().getUserName() + "_" + electricaluuId;
            SharedPreferencesUtils.getInstance().setStringValByKey(key, sb.toString());
            LogUtil.e(getClass().getSimpleName() + " 222退出时保存空调状态:" + sb.toString());
        }

        // The handler is cleared 1100 ms later, so runnables posted just before, such as the 500
        // ms and 800 ms events, still run.
        if (handler != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    LogUtil.e(getClass().getSimpleName() + " on finish() > remoteCallBackAndMessages ");
                    handler.removeCallbacksAndMessages(null);
                }
            }, 1100);
        }
        super.finish();
    }
}
