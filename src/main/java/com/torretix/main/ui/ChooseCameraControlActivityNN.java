/*
 * Shows one locally stored camera device and lets its owner open a separate camera app, rename the
 * device, or delete it, and relays camera setting requests from other screens to the camera SDK
 * object. onCreate reads the uuids from the intent, then initData loads the Electrical record and
 * its Repeater, gives camObj the device id and stored login, and builds the top-right menu.
 * Deletion runs through the handler: message 13 removes the record locally and posts a tagged sync
 * event. The sync result comes back through LocalSyncDoneEvent subscribers as messages 88 or 84.
 * Result code "10220" opens a dialog that picks the sync direction, ending in 488, 484 or timeout
 * 7778.
 */
package com.torretix.main.ui;

import android.graphics.Bitmap;

import com.example.samplesep2p_appsdk.CamObj;
import com.example.samplesep2p_appsdk.IAVListener;
import com.torretix.main.bus.RefreshCameraAdminEvent;
import com.torretix.main.bus.SettingCameraAdminEvent;
import com.torretix.main.bus.SettingCameraTimezoneEvent;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torretix.main.R;
import com.torretix.main.annotation.AnnotationParser;
import com.torretix.main.annotation.ViewComponent;
import com.torretix.main.bus.EqumentChangeEvent;
import com.torretix.main.bus.EventBus;
import com.torretix.main.bus.LocalSyncDoneEvent;
import com.torretix.main.bus.LocalSyncEvent;
import com.torretix.main.bus.LocalSyncNotEvent;
import com.torretix.main.bus.ReloadChangeTabEvent;
import com.torretix.main.bus.RepeaterRequestEvent;
import com.torretix.main.bus.RepeaterResponseEvent;
import com.torretix.main.bus.SelectAssoEqumentEvent;
import com.torretix.main.constant.IRemoteConstant;
import com.torretix.main.dao.ElectricalDaoImpl;
import com.torretix.main.dao.LocalSyncEntityDaoImpl;
import com.torretix.main.dao.RepearterDaoImpl;
import com.torretix.main.domain.Electrical;
import com.torretix.main.domain.LocalSyncEntity;
import com.torretix.main.domain.Repeater;
import com.torretix.main.kstTool.KstDialogUtil;
import com.torretix.main.kstTool.WeakHandlerO;
import com.torretix.main.pojo.ResultCheckVo;
import com.torretix.main.pojo.WriteRepeaterVo;
import com.torretix.main.tlv.TLVParseUtils;
import com.torretix.main.util.Config;
import com.torretix.main.util.DownLoadApkManager;
import com.torretix.main.util.LogUtil;
import com.torretix.main.util.NetUtil;
import com.torretix.main.util.RemoteUtils;
import com.torretix.main.util.SharedPreferencesUtils;
import com.torretix.main.util.ToastUtil;
import com.torretix.main.util.XEncryptByteUtil;
import com.torretix.main.view.ActionItem;
import com.torretix.main.view.MessageDialog;
import com.torretix.main.view.TitlePopup;

import java.lang.ref.WeakReference;
import java.util.List;

import org.simple.eventbus.Subscriber;

/**
 * 网关控制页面(启动了单独的摄像头控制页)
 */
public class ChooseCameraControlActivityNN extends BaseActivity implements
        View.OnClickListener, IAVListener {

    /**
     * Filled by AnnotationParser.initAllComponent in onCreate and null before it, so initData,
     * which sets the click listeners, must run after that call.
     */
    @ViewComponent(id = R.id.btn_viewcamera)
    private Button btn_viewcamera;
    @ViewComponent(id = R.id.relativeLayout_opt_main)
    private RelativeLayout relativeLayout_opt_main;

    // 返回键
    private TextView image_fragment_top_back;
    // 中间title txt
    private TextView textview_fragment_top_name;
    /**
     * Acts as the menu button: initData clears its text, gives it the "more" background and routes
     * its clicks to onClick, which shows titlePopup.
     */
    private TextView textview_fragment_right_name;

    // 保存使用的参数
    private String electricaluuId = null;// 电器uuid
    /**
     * Read from the intent in onCreate, but in this class only logged; the repeater is looked up
     * through the Electrical's own repeateruuId instead.
     */
    private String controluuId = null; // 遥控器uuid
    private String repeateruuId = null;// 无线板uuid

    /**
     * Loaded in initData from electricaluuId and the current user name; initData and the menu
     * handlers call methods on it without a null check, so the record is expected to exist when
     * the screen opens.
     */
    private Electrical xelectrical = null;
    /**
     * Set just before a delete so that the failure paths (84, 484, 7778) and the 50 s timeout
     * can write this record back after message 13 removed it locally.
     */
    private Electrical electrical;
    /**
     * Set in initData and reloaded in onClick when null or empty; its owner account gates edit,
     * delete and the menu, and deleteEleConfig copies its IP, MAC and uuid.
     */
    private Repeater xrepeater;
    /** The camera, through its SDK: the camera setting screens' requests go to it from here. */
    private CamObj camObj = new CamObj();

    /**
     * WeakHandlerO holds this activity through a weak reference; once that reference is cleared,
     * each message is logged and dropped. Message 13 starts a delete, and 84, 88, 484, 488 and
     * 7778 end one.
     */
    Handler handler = new WeakHandlerO(this) {
        @Override
        public void handleMessage(android.os.Message msg) {
            if (getWeakRefObject() == null) {
                LogUtil.e("####finish" + "   message=" + msg.toString());
                return;
            }
            switch (msg.what) {
                case 13:// 请求删除 elec cf
                    // The progress dialog stays up until a result case or the 50 s fallback closes
                    // it.
                    KstDialogUtil.getInstance().showProgressDialog(ChooseCameraControlActivityNN.this,0,"");
                    WriteRepeaterVo writeRepeaterVo = (WriteRepeaterVo) msg.obj;
                    // The local delete happens before the sync result is known, so each failure
                    // path must write the saved electrical field back.
                    ElectricalDaoImpl.getInstance().deleteElectricalByElecUuId(writeRepeaterVo.getElectrical().getElectricaluuId(),SharedPreferencesUtils.getInstance().getUserName());
                    // The tag must equal the one on onAsyncTaskResult(LocalSyncDoneEvent), or the
                    // sync result never reaches this screen and only the 50 s fallback ends the
                    // wait.
                    EventBus.getDefault().post(new LocalSyncNotEvent(true,"tag_delete_camera_equment"));

                    // This fallback toast and restore run only if no result message clears the
                    // handler within 50 s. Every result case begins with
                    // removeCallbacksAndMessages(null) to cancel it.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            closeProgressDialogNew();
                            closeMessageDialog();
                            ToastUtil.getInstance().showToast(new WeakReference<Context>(ChooseCameraControlActivityNN.this).get(), getString(R.string.t_opttimeout));
                            if (electrical != null) {
                                ElectricalDaoImpl.getInstance().addOrUpdateElectrical(electrical);
                            }
                        }
                    },50*1000);
                    break;
                // msg.obj is the sync result code. String.valueOf turns a null obj into the text
                // "null", so the null test alone never skips the comparison below.
                case 84:// 删除 elec 异常回调
                    handler.removeCallbacksAndMessages(null);
                    closeProgressDialogNew();
                    closeMessageDialog();
                    KstDialogUtil.getInstance().removeDialog(ChooseCameraControlActivityNN.this);
                    String errorCode = String.valueOf(msg.obj);
                    // Code "10220" does not restore the record here: synRepeaterConfirm asks which
                    // side wins, and its own result later comes back as 484, 488 or 7778.
                    if (errorCode != null && "10220".equals(errorCode)) {
                        synRepeaterConfirm(errorCode);
                        break;
                    }
                    ToastUtil.getInstance().showToast(new WeakReference<Context>(ChooseCameraControlActivityNN.this).get(), IRemoteConstant.getErrorCodeMsg(errorCode));
                    if (electrical != null) {
                        ElectricalDaoImpl.getInstance().addOrUpdateElectrical(electrical);
                    }
                    break;
                // Success: the record stays deleted. EqumentChangeEvent is posted after 500 ms,
                // which is before finish()'s 900 ms cleanup clears the handler, so it still fires
                // after the screen closes.
                case 88:// 删除 elec 返回
                    handler.removeCallbacksAndMessages(null);
                    KstDialogUtil.getInstance().removeDialog(ChooseCameraControlActivityNN.this);
                    closeProgressDialogNew();
                    closeMessageDialog();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            EventBus.getDefault().post(new EqumentChangeEvent());// 更新主页
                        }
                    },500);
                    ChooseCameraControlActivityNN.this.finish();
                    overridePendingTransition(R.anim.text_slide_in_right, R.anim.text_slide_out_left);
                    break;
                // Failure after the user chose a sync direction; restores the locally deleted
                // record like case 84 but offers no second confirmation.
                case 484:// 异常回调
                    handler.removeCallbacksAndMessages(null);
                    closeProgressDialogNew();
                    closeMessageDialog();
                    KstDialogUtil.getInstance().removeDialog(ChooseCameraControlActivityNN.this);
                    String msgCode = String.valueOf(msg.obj);
                    ToastUtil.getInstance().showToast(new WeakReference<Context>(ChooseCameraControlActivityNN.this).get(), IRemoteConstant.getErrorCodeMsg(msgCode));
                    if (electrical != null) {
                        ElectricalDaoImpl.getInstance().addOrUpdateElectrical(electrical);
                    }
                    break;
                // Success after the sync-direction choice; same ending as 88, with the 500 ms
                // refresh running before finish()'s 900 ms cleanup.
                case 488:// 确认同步后删除成功
                    handler.removeCallbacksAndMessages(null);
                    closeProgressDialogNew();
                    closeMessageDialog();
                    KstDialogUtil.getInstance().removeDialog(ChooseCameraControlActivityNN.this);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            EventBus.getDefault().post(new EqumentChangeEvent());// 更新主页
                        }
                    },500);
                    ChooseCameraControlActivityNN.this.finish();
                    overridePendingTransition(R.anim.text_slide_in_right, R.anim.text_slide_out_left);
                    break;
                // Sent delayed by 50000 ms from both synRepeaterConfirm buttons; it fires only
                // when no 484 or 488 arrived first to clear the handler.
                case 7778:// 同步超时
                    handler.removeCallbacksAndMessages(null);
                    closeProgressDialogNew();
                    closeMessageDialog();
                    KstDialogUtil.getInstance().removeDialog(ChooseCameraControlActivityNN.this);
                    ToastUtil.getInstance().showToast(new WeakReference<Context>(ChooseCameraControlActivityNN.this).get(), getString(R.string.t_sync_timeout));
                    if (electrical != null) {
                        ElectricalDaoImpl.getInstance().addOrUpdateElectrical(electrical);
                    }
                    break;
                default:
                    break;
            }
        }

        ;
    };

    int lastnftNotZero = 1;
    int nFlip = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = getLayoutInflater().inflate(R.layout.choose_camera_play_nn, null);
        // Android requires requestWindowFeature before setContentView, so this order must stay.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(view);

        AnnotationParser annotationParser = AnnotationParser.getInstance();
        // Must run before initData, which dereferences the annotated btn_viewcamera and
        // relativeLayout_opt_main.
        annotationParser.initAllComponent(this);

        // Registered before any request is sent so that the setting and sync-result subscribers
        // below already receive events; onDestroy unregisters.
        EventBus.getDefault().register(this);
        initView(view);
        // The intent extras must be read before initData, which looks up the Electrical by
        // electricaluuId.
        if (getIntent() != null) {
            electricaluuId = getIntent().getStringExtra("electricaluuId");
            controluuId = getIntent().getStringExtra("controluuId");
            repeateruuId = getIntent().getStringExtra("repeateruuId");
            LogUtil.e(this.getClass().getSimpleName() + "electricaluuId= " + electricaluuId + " controluuId=" + controluuId + " repeateruuId=" + repeateruuId);
        }
        // Runs last because it needs the views from initView, titlePopup, and the uuids read
        // above.
        initData();
    }

    /**
     * 初始化控件
     */
    private void initView(View view) {
        // 返回键
        image_fragment_top_back = (TextView) view.findViewById(R.id.image_fragment_top_back);
        textview_fragment_top_name = (TextView) view.findViewById(R.id.textview_fragment_top_name);
        textview_fragment_right_name = (TextView) view.findViewById(R.id.textview_fragment_right_name);

        // Created empty here; initPopWinData adds the modify and delete items, so initView has to
        // come before initData.
        titlePopup = new TitlePopup(this, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }



    /**
     * A SelectAssoEqumentEvent from anywhere in the app closes this screen.
     */
    @Subscriber
    public void onAsyncTaskResult(SelectAssoEqumentEvent event) {
        LogUtil.e(this.getClass().getSimpleName() + "选择联动 SelectAssoEqumentEvent()");
        finish();
    }

    /**
     * 同步结果
     *
     * @param event
     */
    @Subscriber(tag = "tag_delete_camera_equment")
    public synchronized void onAsyncTaskResult(LocalSyncDoneEvent event) {
        try {
            LogUtil.e("返回:" + event);
            if (event.isSuccess()) {
                handler.sendEmptyMessage(88);
            } else {
                // The result code rides in msg.obj; case 84 turns it into a string with
                // String.valueOf before comparing it with "10220".
                handler.obtainMessage(84, event.getResultCode()).sendToTarget();
            }
        } catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
        }
    }

    /**
     * 同步结果
     *
     * @param event
     */
    @Subscriber(tag = "tag_delete_camera_equment_confirm")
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



    /** CameraAdminSettingActivity's request (flag 0) goes to the camera; the answer comes in updateMsg. */
    @Subscriber
    public void onAsyncTaskResult(SettingCameraAdminEvent event) {
        if (event.getOptFlag() == 0) {
            camObj.connectDev();
            camObj.setUserPwd(event.getUserName(), event.getUserPwd());
        }
    }

    /** The admin screen stored the camera's new password: later connections use it. */
    @Subscriber
    public void onAsyncTaskResult(RefreshCameraAdminEvent event) {
        // Only updates camObj's stored login; it does not reconnect, so the new values apply from
        // the next connectDev.
        camObj.setUser(event.getUserName());
        camObj.setPwd(event.getUserPwd());
    }

    /** CameraTimezoneSettingActivity's save (flag 0) and back (flag 2) go to the camera. */
    @Subscriber
    public void onAsyncTaskResult(SettingCameraTimezoneEvent event) {
        // Flag 1 is the answer event that updateMsg posts itself; skipping it keeps this
        // subscriber from sending the camera's own reply back as a new request.
        if (event.getOptFlag() != 1) {
            camObj.connectDev();
            camObj.setDatetime(event.getNsecToNow(), event.getNsecTimeZone(), event.getBenableNTP(),
                    event.getChNTPServer(), event.getNindexTimeZoneTable());
        }
    }

    /** The camera's answers: 323 to the user setting, 339 to the time setting (first byte 0 = done), as flag-1 events. */
    @Override
    public void updateMsg(Object obj, int nMsgType, byte[] pMsg, int nMsgSize, int pUserData) {
        if (nMsgType == 323) {
            EventBus.getDefault().post(new SettingCameraAdminEvent(camObj.getUser(), null, 1, pMsg[0] == 0));
        } else if (nMsgType == 339) {
            EventBus.getDefault().post(new SettingCameraTimezoneEvent(1, pMsg[0] == 0));
        }
    }

    /**
     * Required by IAVListener; this screen shows no video, so frame size and bitmap callbacks do
     * nothing.
     */
    @Override
    public void updateFrameInfo(Object obj, int nWidth, int nHeigh) {
    }

    @Override
    public void updateBmpFrame(Object obj, byte[] rawVideoData, Bitmap bmp) {
    }

    private TitlePopup titlePopup;

    /**
     * False while remotepwdPopup is null, so the dismiss methods below can be called at any time.
     */
    public boolean isShowing() {
        return remotepwdPopup != null && remotepwdPopup.isShowing();
    }

    /**
     * Unlike dismissSearchView, this also drops the popup reference, so isShowing returns false
     * afterwards.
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
     * The view argument is ignored; it only delegates to dismissSearchView.
     */
    public void closePopup(View view) {
        dismissSearchView();
    }

    public void dismissSearchView() {
        if (isShowing()) {
            remotepwdPopup.dismiss();
        }
    }

    // 网关相应事件
    @Subscriber
    public void onAsyncTaskResult(RepeaterResponseEvent event) {
        // The handled events are business id 400014, client request id 30016, or any business id
        // for which isListenerEvent returns false. Those events first lose their listenerMap entry
        // and close the progress dialog. Others are left for other handlers.
        try {
            LogUtil.e("onAsyncTaskResult>>>>>" + event);
            if (event != null && (event.getRequestBusinessId() == 400014 || event.getClientRequestId() == 30016 || !isListenerEvent(event.getRequestBusinessId()))) {
                listenerMap.remove(String.valueOf(event.getRequestBusinessId()));
                closeProgressDialog(this);
                switch (event.getRequestBusinessId()) {
                    // Parses the TLV reply; only response code 1 with tag1 0 counts as success. It
                    // then sends message 13 with the request's data, which must be a
                    // WriteRepeaterVo, and case 13 casts it back to that type. Any other result
                    // sends message 14.
                    case 30016:
                        closeProgressDialog(this);
                        ResultCheckVo resultCheckVo = TLVParseUtils.getInstance().getSocketResult((short[]) event.getResponseData(),
                                event.getResponseDataLen(), event.getResponseCode(), event.getResponseMessage() + ":" + event.getConnectStatus().getConnectStatusStr());
                        if (resultCheckVo != null && resultCheckVo.getResponseCode() == 1) {
                            if (resultCheckVo.getTag1() == 0) {
                                Message msg = handler.obtainMessage();
                                msg.what = 13;
                                msg.obj = event.getRequestData();
                                handler.sendMessage(msg);
                            } else {
                                handler.sendEmptyMessage(14);
                            }
                        } else {
                            handler.sendEmptyMessage(14);
                        }
                        break;
                    // Tag1 0 sends message 111; any other tag1 is shown as the error text from
                    // IRemoteConstant, and message 110 carries the request uuid.
                    case 400014:
                        ResultCheckVo resultCheckVox = TLVParseUtils.getInstance().getSocketResult((short[]) event.getResponseData(),
                                event.getResponseDataLen(), event.getResponseCode(), event.getResponseMessage() + ":" + event.getConnectStatus().getConnectStatusStr());
                        LogUtil.e("resultCheckVoX==" + resultCheckVox + "　　");
                        if (resultCheckVox != null && resultCheckVox.getResponseCode() == 1) {
                            if (resultCheckVox.getTag1() == 0) {
                                handler.sendEmptyMessage(111);
                            } else {
                                ToastUtil.getInstance().showToast(new WeakReference<Context>(ChooseCameraControlActivityNN.this).get(), IRemoteConstant.getErrorCodeMsg(String.valueOf(resultCheckVox.getTag1())));
                                handler.obtainMessage(110, event.getRequestUuid()).sendToTarget();
                            }
                        } else {
                            ToastUtil.getInstance().showToast(new WeakReference<Context>(ChooseCameraControlActivityNN.this).get(), IRemoteConstant.getErrorCodeMsg(String.valueOf(resultCheckVox.getTag1())));
                            handler.obtainMessage(110, event.getRequestUuid()).sendToTarget();
                        }
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
        }
    }


    /**
     * sync confirm
     * 本地覆盖服务器
     * 服务器覆盖本地
     */
    private void synRepeaterConfirm(String result) {
        if (result == null || !"10220".equals(result)) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(ChooseCameraControlActivityNN.this);
        builder.setTitle(getString(R.string.t_Prompt)).setMessage(getString(R.string.v_sync_diff)).setNegativeButton(getString(R.string.v_updatef_local), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                LocalSyncEntity localSyncEntity = LocalSyncEntityDaoImpl.getInstance().findObjByAccount(SharedPreferencesUtils.getInstance().getUserName());
                // With no sync entity for the account, the button only closes the dialog: no
                // progress dialog, sync or timeout follows.
                if (localSyncEntity == null || localSyncEntity.isEmpty()) {
                    return;
                }
                String currDateN = RemoteUtils.getInstance().getCurrDateNow();
                // Key is the user name plus "_serverlastupdatedate", for example
                // "u1_serverlastupdatedate"; if nothing is stored, the current date from
                // getCurrDateNow is used.
                String serverLastUpdate = SharedPreferencesUtils.getInstance().getStringValByKey(SharedPreferencesUtils.getInstance().getUserName() + "_serverlastupdatedate", currDateN);
                LogUtil.e("currDateN=" + currDateN + " serverLastUpdate=" + serverLastUpdate);
                localSyncEntity.setLastupdatetime(serverLastUpdate);//服务器上次时间
                LocalSyncEntityDaoImpl.getInstance().updateLocalSyncEntity(localSyncEntity);
                KstDialogUtil.getInstance().showProgressDialog(ChooseCameraControlActivityNN.this,0,"");
                EventBus.getDefault().post(new LocalSyncEvent(true, false, "tag_delete_camera_equment_confirm"));

                // A 484 or 488 result clears this pending 7778 through
                // removeCallbacksAndMessages(null); otherwise it ends the wait after 50 s.
                handler.sendEmptyMessageDelayed(7778, 50000L);
            }
        }).setPositiveButton(getString(R.string.v_updatef_server), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                LocalSyncEntity localSyncEntity = LocalSyncEntityDaoImpl.getInstance().findObjByAccount(SharedPreferencesUtils.getInstance().getUserName());
                if (localSyncEntity == null || localSyncEntity.isEmpty()) {
                    return;
                }
                localSyncEntity.setLastsyntime("");
                localSyncEntity.setLastupdatetime(RemoteUtils.getInstance().getCurrDateNow());
                LocalSyncEntityDaoImpl.getInstance().updateLocalSyncEntity(localSyncEntity);
                KstDialogUtil.getInstance().showProgressDialog(ChooseCameraControlActivityNN.this,0,"");
                EventBus.getDefault().post(new LocalSyncEvent(false, false, "tag_delete_camera_equment_confirm"));
                handler.sendEmptyMessageDelayed(7778, 50000L);
            }

        }).create().show();
    }

    private View remotepwd_popupView = null;
    private EditText text_account_name;
    private EditText text_remotepwd_name;
    private ImageButton remotepwd_close_;
    private Button remotepwd_btn_cancel;
    private Button remotepwd_btn_ok;

    /**
     * Checked by isShowing and the dismiss methods, which tolerate it being null.
     */
    private PopupWindow remotepwdPopup;

    /**
     * 关联数据请求
     */
    private void initData() {
        btn_viewcamera.setOnClickListener(this);
        relativeLayout_opt_main.setOnClickListener(this);
        image_fragment_top_back.setOnClickListener(this);

        // The title shows the device name only when a non-empty record is found; otherwise it
        // keeps its layout text.
        if (!RemoteUtils.isEmpty(electricaluuId)) {
            xelectrical = ElectricalDaoImpl.getInstance().findElectricalByUuId(electricaluuId, SharedPreferencesUtils.getInstance().getUserName());
            if (xelectrical != null && !xelectrical.isEmpty()) {
                textview_fragment_top_name.setText(xelectrical.getElectricalName());
            }
        }
        textview_fragment_right_name.setOnClickListener(this);
        textview_fragment_right_name.setBackgroundResource(R.drawable.rightopt_more_selector);
        textview_fragment_right_name.setText("");

        if (!RemoteUtils.isEmpty(electricaluuId) && (xelectrical == null || xelectrical.isEmpty())) {
            xelectrical = ElectricalDaoImpl.getInstance().findElectricalByUuId(electricaluuId, SharedPreferencesUtils.getInstance().getUserName());
        }

        // A null repeateruuId is passed as "" so the lookup always gets a string.
        xrepeater = RepearterDaoImpl.getInstance().findRepeaterByUUid(xelectrical.getRepeateruuId() == null ? "" : xelectrical.getRepeateruuId(), SharedPreferencesUtils.getInstance().getUserName());
        // The camera's id, and the user and password stored when it was added or last set.
        String camerakey = SharedPreferencesUtils.getInstance().getUserName() + "_" + electricaluuId;
        camObj.setDid(xelectrical.getApplianceuuid());
        camObj.setUser(SharedPreferencesUtils.getInstance().getStringValByKey("cammer_username_" + camerakey, "admin"));
        camObj.setPwd(SharedPreferencesUtils.getInstance().getStringValByKey("cammer_userpwd_" + camerakey, ""));
        // From here updateMsg receives the camera's answers; doDestroy unregisters before
        // disconnecting.
        camObj.regAVListener(this);


        initPopWinData();

    }


    /**
     * 初始化右上角菜单（修改、删除）
     */
    private void initPopWinData() {
        titlePopup.cleanAction();
        titlePopup.setxnumColumns(2);
        titlePopup.addAction(new ActionItem(ChooseCameraControlActivityNN.this, getString(R.string.v_modify), R.drawable.icon_edit_));
        titlePopup.addAction(new ActionItem(ChooseCameraControlActivityNN.this, getString(R.string.v_optdelete), R.drawable.icon_delete2));

        titlePopup.setItemOnClickListener(new TitlePopup.OnItemOnClickListener() {
            @Override
            public void onItemClick(ActionItem item, int position) {
                if (item.drawableId == R.drawable.icon_edit_) {
                    // 如果是自己添加的，判断一下无线板绑定关系。自己的无线板在线才可以远程配置
                    Repeater tmpRepeater = RepearterDaoImpl.getInstance().findRepeaterByUUid(xelectrical.getRepeateruuId(), SharedPreferencesUtils.getInstance().getUserName());
                    // The offline check runs only when a non-empty repeater is found; status 0
                    // blocks the action.
                    if (tmpRepeater != null && !tmpRepeater.isEmptyRepeater() && tmpRepeater.getStatus() == 0) {// 网关不在线
                        ToastUtil.getInstance().showToast(new WeakReference<Context>(ChooseCameraControlActivityNN.this).get(), getString(R.string.t_repetearnotonline));
                        return;
                    }
                    // Only the repeater's owner account may edit; the check compares the logged-in
                    // user name with xrepeater's owner.
                    if (!RemoteUtils.getInstance().isRepeaterOwner(SharedPreferencesUtils.getInstance().getUserName(), xrepeater.getOwnerAccount())) {// 不是网关所有者
                        ToastUtil.getInstance().showToast(new WeakReference<Context>(ChooseCameraControlActivityNN.this).get(), R.string.settingNotOwner);
                        return;
                    }

                    if (!NetUtil.isNetworkAvailable()) {
                        ToastUtil.getInstance().showToast(new WeakReference<Context>(ChooseCameraControlActivityNN.this).get(), R.string.t_netnotconnected);
                        return;
                    }
                    // Passes the same offline, owner and network checks as delete, differing only
                    // in the toast used when no network is available.
                    toUpdateEqument();
                } else if (item.drawableId == R.drawable.icon_delete2) {
                    // 如果是自己添加的，判断一下无线板绑定关系。自己的无线板在线才可以远程配置
                    Repeater tmpRepeater = RepearterDaoImpl.getInstance().findRepeaterByUUid(xelectrical.getRepeateruuId(), SharedPreferencesUtils.getInstance().getUserName());
                    if (tmpRepeater != null && !tmpRepeater.isEmptyRepeater() && tmpRepeater.getStatus() == 0) {// 网关不在线
                        ToastUtil.getInstance().showToast(new WeakReference<Context>(ChooseCameraControlActivityNN.this).get(), getString(R.string.t_repetearnotonline));
                        return;
                    }
                    if (!RemoteUtils.getInstance().isRepeaterOwner(SharedPreferencesUtils.getInstance().getUserName(), xrepeater.getOwnerAccount())) {// 不是网关所有者
                        ToastUtil.getInstance().showToast(new WeakReference<Context>(ChooseCameraControlActivityNN.this).get(), R.string.settingNotOwner);
                        return;
                    }

                    if (!NetUtil.isNetworkAvailable()) {
                        ToastUtil.getInstance().showToast(new WeakReference<Context>(ChooseCameraControlActivityNN.this).get(), R.string.settingNotWifi);
                        return;
                    }
                    // The delete goes through one more confirmation dialog before anything
                    // changes.
                    deleteEqumentConfirm();
                }
            }
        });
    }

    /**
     * The target screen receives the device uuid under the key "equmentUUID"; the new-task flag is
     * added to the intent.
     */
    private void toUpdateEqument() {
        Intent assoControl = new Intent(this, EditEqumentNameActivity.class);
        assoControl.putExtra("equmentUUID", electricaluuId);
        assoControl.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(assoControl);
        overridePendingTransition(R.anim.text_slide_in_right, R.anim.text_slide_out_left);
    }

    private void deleteEqumentConfirm() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.t_Prompt)).setMessage(getString(R.string.v_confirm_delte)).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Stores a fresh copy of the record in the field before deletion so 84, 484, 7778
                // and the 50 s fallback can restore it.
                electrical = ElectricalDaoImpl.getInstance().findElectricalByUuId(electricaluuId, SharedPreferencesUtils.getInstance().getUserName());
                remoteEqument(electrical);
            }
        }).create().show();
    }


    /**
     * The parameter is not used: deleteEleConfig looks the record up again. Any exception is only
     * logged, which leaves the confirmation dialog closed with no message.
     */
    private void remoteEqument(Electrical xelectrical) {
        try {
            deleteEleConfig();
        } catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
        }
    }


    /**
     * Packs the repeater and a freshly loaded Electrical into a WriteRepeaterVo inside a request
     * with business id 30016. It then sends that same WriteRepeaterVo to the handler as message
     * 13, which starts the local delete and sync.
     */
    private void deleteEleConfig() {
        // This local variable is separate from the electrical field; case 13 takes the uuid from
        // it through the WriteRepeaterVo.
        Electrical electrical = ElectricalDaoImpl.getInstance().findElectricalByUuId(electricaluuId, SharedPreferencesUtils.getInstance().getUserName());
        RepeaterRequestEvent repeaterRequestEvent = new RepeaterRequestEvent();
        // The client request id is the short made by byteArrayToShort from the bytes of a new
        // client request UUID.
        repeaterRequestEvent.setClientRequestId(TLVParseUtils.getInstance().byteArrayToShort(new XEncryptByteUtil().getClientRequestUUID()));
        repeaterRequestEvent.setNewMouleIp(xrepeater.getRepeaterIp());
        repeaterRequestEvent.setMac(xrepeater.getRepeaterMac());
        repeaterRequestEvent.setRepeaterUuid(xrepeater.getRepeateruuId());
        repeaterRequestEvent.setRequestUuid(RemoteUtils.getInstance().getUUID());
        repeaterRequestEvent.setRequestData(new WriteRepeaterVo(xrepeater, electrical));
        repeaterRequestEvent.setRequestBusinessId(30016);
        Message msg = handler.obtainMessage();
        msg.what = 13;
        msg.obj = repeaterRequestEvent.getRequestData();
        handler.sendMessage(msg);
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }


    /**
     * Only logs; the camera stays connected until doDestroy.
     */
    @Override
    protected void onStop() {
        super.onStop();
        LogUtil.e(getClass().getSimpleName() + " stop() ");
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back disconnects the camera before default handling; doDestroy runs again from
        // onDestroy, so unreg and disconnect are called twice on this path.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            doDestroy();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        LogUtil.ee("=============ondestory()");
        // Unregistered before doDestroy, so no setting events reach camObj while it disconnects.
        EventBus.getDefault().unregister(this);
        doDestroy();
        super.onDestroy();
    }

    protected void doDestroy() {
        camObj.unregAVListener(this);
        camObj.disconnectDev();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_viewcamera:
            // If the camera app's package is not installed, DownLoadApkManager offers a download
            // from Config.URL_DOWNLOAD_CAMERA_APK_URL. Otherwise that app's main activity is
            // started directly by component, with the user name and this app's package name as
            // extras.
            case R.id.relativeLayout_opt_main:// 未安装摄像头应用时提示下载
                boolean isExist=RemoteUtils.checkApkExist(ChooseCameraControlActivityNN.this,"com.torretix.ipcam.main");
                if (!isExist){
                    DownLoadApkManager.getDownLoadApkManager().downloadApkFromUrl(ChooseCameraControlActivityNN.this,Config.URL_DOWNLOAD_CAMERA_APK_URL,getString(R.string.t_notinstallapk_title),getString(R.string.t_notinstallapk_msg));
                }else {
                    ComponentName apk2Component = new ComponentName("com.torretix.ipcam.main", "com.liou.coolcamhbplus.MainActivity");
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("userName", SharedPreferencesUtils.getInstance().getUserName());
                    bundle.putString("app_openfrom",getPackageName());
                    intent.putExtras(bundle);
                    intent.setComponent(apk2Component);
                    startActivity(intent);
                }
                break;
            // The tab reload is posted 800 ms ahead, just before finish()'s 900 ms handler
            // cleanup; a delay above 900 ms would be cleared before it fires.
            case R.id.image_fragment_top_back:
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(new ReloadChangeTabEvent(R.id.layout_bottom_groups1));
                    }
                },800);
                finish();
                overridePendingTransition(R.anim.text_slide_in_right, R.anim.text_slide_out_left);
                break;

            case R.id.textview_fragment_right_name:
                // Retries the repeater lookup so a repeater added after onCreate is still found.
                if (xrepeater == null || xrepeater.isEmptyRepeater()) {
                    xrepeater = RepearterDaoImpl.getInstance().findRepeaterByUUid(xelectrical.getRepeateruuId(), SharedPreferencesUtils.getInstance().getUserName());
                }

                // The owner, Wi-Fi and online checks apply only when a repeater is found; with
                // none, the menu opens without them.
                if (xrepeater != null && !xrepeater.isEmptyRepeater()) {
                    if (!RemoteUtils.getInstance().isRepeaterOwner(SharedPreferencesUtils.getInstance().getUserName(), xrepeater.getOwnerAccount())) {// 不是网关所有者
                        ToastUtil.getInstance().showToast(new WeakReference<Context>(this).get(), R.string.settingNotOwner);
                        return;
                    }

                    // Blocks when there is no network, when the repeater's network field is 1, or
                    // when the phone's current SSID differs from the repeater's stored Wi-Fi SSID.
                    if (!NetUtil.isNetworkAvailable() || xrepeater.getNetwork() == 1 || !xrepeater.getWifiSsId().equals(RemoteUtils.getInstance().getSSid())) {
                        ToastUtil.getInstance().showToast(new WeakReference<Context>(this).get(), R.string.settingNotWifi);
                        return;
                    } else {
                        if (xrepeater != null && xrepeater.getStatus() == 0) {
                            LogUtil.e(getString(R.string.v_gatewayoffline));
                            ToastUtil.getInstance().showToast(new WeakReference<Context>(this).get(), getString(R.string.v_gatewayoffline));
                            return;
                        }
                    }
                }
                titlePopup.show(v);
                break;


            default:
                break;
        }
    }


    /**
     * Sends SIGNAL_KILL to each running process whose name equals the argument exactly; with no
     * match nothing happens.
     */
    public void amKillProcess(String process) {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> rapis = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo rapi : rapis) {
            if (rapi.processName.equals(process)) {
                LogUtil.e("删除:" + process);
                android.os.Process.sendSignal(rapi.pid, android.os.Process.SIGNAL_KILL);
            }
        }
    }

    /**
     * The override below also runs on this path, so the keyboard is hidden and the handler cleanup
     * is scheduled.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.text_slide_in_right, R.anim.text_slide_out_left);
    }

    @Override
    public void finish() {
        hideKeyBoard(getWindow().getDecorView());
        if(handler != null) {

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    LogUtil.e(getClass().getSimpleName() + " on finish() > remoteCallBackAndMessages ");
                    handler.removeCallbacksAndMessages(null);
                }
            }, 900);
        }
        super.finish();
    }

    /**
     * showMessageDialog dismisses and cancels any earlier instance before creating a new one, so
     * at most one such dialog is referenced at a time.
     */
    MessageDialog messageDialog = null;

    private void showMessageDialog(String conten) {
        if (messageDialog != null) {
            messageDialog.dismiss();
            messageDialog.cancel();
        }
        messageDialog = new MessageDialog(this);
        messageDialog.createDialog("", conten).show();
    }

}
