/*
 * Shows and drives a single on/off device. The device record and its gateway record are loaded
 * from the local DAOs using the uuids passed as intent extras, and the screen draws its
 * background, checkbox and warning badges from the stored Appliancestatus. Toggling the checkbox
 * sends an open or close command in one of two ways. Over the LAN it posts a RepeaterRequestEvent
 * and waits for a RepeaterResponseEvent. Otherwise it sends an HTTP forward request that carries
 * the gateway password. Both replies end up as message codes on the weak handler, which restores
 * the checkbox or redraws the view. When the sceneFlag extra is set, no command is sent; the title
 * button turns the checkbox state into a SceneItemEntity posted as an AddSceneEvent.
 */
package com.torretix.main.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.torretix.main.bus.ReloadChangeTabEvent;
import com.torretix.main.bus.RepeaterOnOffEvent;
import com.torretix.main.bus.RepeaterRequestEvent;
import com.torretix.main.bus.RepeaterResponseEvent;
import com.torretix.main.bus.SelectAssoEqumentEvent;
import com.torretix.main.bus.SocketStateChangeEvent;
import com.torretix.main.bus.ZwareWarningChangeEvent;
import com.torretix.main.constant.IRemoteConstant;
import com.torretix.main.dao.AppliancestatusDaoImpl;
import com.torretix.main.dao.AssoScenceItemDaoImpl;
import com.torretix.main.dao.ElectricalDaoImpl;
import com.torretix.main.dao.LocalSyncEntityDaoImpl;
import com.torretix.main.dao.RepearterDaoImpl;
import com.torretix.main.dao.TimingEntityDaoImpl;
import com.torretix.main.domain.Appliancestatus;
import com.torretix.main.domain.Electrical;
import com.torretix.main.domain.LocalSyncEntity;
import com.torretix.main.domain.Repeater;
import com.torretix.main.domain.SceneItemEntity;
import com.torretix.main.kstTool.KstDialogUtil;
import com.torretix.main.kstTool.WeakHandlerO;
import com.torretix.main.pojo.ResultCheckVo;
import com.torretix.main.pojo.WriteRepeaterVo;
import com.torretix.main.pojo.X2HttpResultVo;
import com.torretix.main.pojo.X2ReportResultVo;
import com.torretix.main.pojo.X2ResultBaseVo;
import com.torretix.main.task.KstThreadO;
import com.torretix.main.task.TaskItemO;
import com.torretix.main.task.TaskObjectListener;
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

import org.simple.eventbus.Subscriber;

//一位开关
public class ChooseSwitchControl1Activity extends BaseActivity implements View.OnClickListener {

    private TextView image_fragment_top_back;// 返回
    private TextView textview_fragment_top_name;
    private TextView textview_fragment_right_name;// 右边

    private RelativeLayout relativeLayout_warnicon;
    private ImageView imageview_warnicon;
    /**
     * Holds the on/off state shown to the user. Every programmatic setChecked in this class first
     * detaches xxOnCheckedChangeListener1 and then re-attaches it, so a redraw never counts as a
     * user toggle and never sends a command.
     */
    private CheckBox onoff_checkbox;

    private Context context;
    private RelativeLayout relativeLayout_opt_main;
    private TextView textView_nowtemple;
    private ImageView imageView_temple_icon;
    private RelativeLayout relativeLayout_warningmsg;
    private TextView textView_warning;
    private Button btn_warning_icon;

    private TitlePopup titlePopup;
    private ImageView imageview_linkage;
    private ImageView imageview_timing;
    /**
     * Raw "linkage" intent extra. It is passed on with the AddSceneEvent unchanged. If it contains
     * an underscore, the scene command is built with optFlag 4 instead of 3.
     */
    private String linkage;
    /**
     * Any non-empty value switches the screen into scene mode. initData mirrors this into
     * isSceneFlag, which the rest of the class checks.
     */
    private String sceneFlag = null;

    private String electricaluuId = null;
    private String controluuId = null;
    /**
     * Used only as a fallback key when xrepeater cannot be found through the device record's own
     * repeater uuid, and as the repeater uuid on LAN requests.
     */
    private String repeateruuId = null;
    /**
     * Device record for electricaluuId. It is re-read in onResume, onStop, the right-button
     * handler and several event subscribers, so it may be replaced by a fresh instance at any of
     * those points.
     */
    private Electrical xelectrical = null;
    private Repeater xrepeater = null;
    private XXOnCheckedChangeListener1 xxOnCheckedChangeListener1;
    // 是否输入密码
    private AtomicInteger isInputpwdFlag = new AtomicInteger(0);

    // 请输入网络密码
    private PopupWindow remotepwdPopup;
    private ImageButton remotepwd_close_;
    private EditText text_remotepwd_name;
    private Button remotepwd_btn_cancel;
    private View remotepwd_popupView = null;
    private Button remotepwd_btn_ok;
    private String remotepwd_value;
    /**
     * Scene mode flag, 0 or 1. Set only by initData from sceneFlag; in scene mode no control
     * command is sent and warnings are hidden.
     */
    private AtomicInteger isSceneFlag = new AtomicInteger(0);
    private SceneItemEntity sceneItemEntity;
    /**
     * Lock taken inside sendControlCode so that building and dispatching one command cannot
     * interleave with another.
     */
    private Object sendOjb = new Object();
    /**
     * nuid and ischeck are saved by forwardControlCode so that message 16 can repeat the same
     * remote command after the user has entered a password.
     */
    private int nuid;
    private boolean ischeck;

    /**
     * The first LAN request is posted 500 ms late, and later ones at once. The flag is cleared by
     * the first RepeaterResponseEvent that passes the filter.
     */
    private boolean isFirstOpt = true;
    /**
     * Snapshot of the device record taken when a delete is confirmed. Message 13 deletes the
     * stored record, and the failure and timeout paths write this snapshot back so the device
     * reappears locally.
     */
    private Electrical electrical = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The inflated root is passed to initView, so every findViewById runs on that same view
        // tree.
        View view = getLayoutInflater().inflate(R.layout.choose_switch_control1, null);
        // requestWindowFeature only takes effect before content is added, which is why it comes
        // ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(view);
        this.context = this;
        // Registration lets the @Subscriber methods below receive bus events; onDestroy
        // unregisters.
        EventBus.getDefault().register(this);
        BaseApplication.getInstance().addActivity(this);

        // 查找可视控件
        initView(view);

        // Extras must be read before initData, which uses electricaluuId for every DAO lookup and
        // sceneFlag to choose the mode.
        if (getIntent() != null) {
            linkage = getIntent().getStringExtra("linkage");
            electricaluuId = getIntent().getStringExtra("electricaluuId");
            controluuId = getIntent().getStringExtra("controluuId");
            repeateruuId = getIntent().getStringExtra("repeateruuId");

            sceneFlag = getIntent().getStringExtra("sceneFlag");
            LogUtil.e("linkage=" + linkage + " electricaluuId= " + electricaluuId + " controluuId=" + controluuId + " repeateruuId=" + repeateruuId + " sceneFlag=" + sceneFlag);
        }
        initData();
    }


    /**
     * Binds the widgets used later. titlePopup is created empty here, and initPopWinData fills in
     * its actions.
     */
    private void initView(View view) {
        image_fragment_top_back = (TextView) view.findViewById(R.id.image_fragment_top_back);
        textview_fragment_top_name = (TextView) view.findViewById(R.id.textview_fragment_top_name);
        textview_fragment_right_name = (TextView) view.findViewById(R.id.textview_fragment_right_name);

        relativeLayout_warnicon = (RelativeLayout) view.findViewById(R.id.relativeLayout_warnicon);
        imageview_warnicon = (ImageView) view.findViewById(R.id.imageview_warnicon);

        onoff_checkbox = (CheckBox) view.findViewById(R.id.onoff_checkbox);
        relativeLayout_opt_main = (RelativeLayout) view.findViewById(R.id.relativeLayout_opt_main);
        textView_nowtemple = (TextView) view.findViewById(R.id.textView_nowtemple);
        imageView_temple_icon = (ImageView) view.findViewById(R.id.imageView_temple_icon);
        relativeLayout_warningmsg = (RelativeLayout) view.findViewById(R.id.relativeLayout_warningmsg);
        textView_warning = (TextView) view.findViewById(R.id.textView_warning);
        btn_warning_icon = (Button) view.findViewById(R.id.btn_warning_icon);

        titlePopup = new TitlePopup(this, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // 联动|定时
        onoff_checkbox = (CheckBox) view.findViewById(R.id.onoff_checkbox);
        imageview_linkage = (ImageView) view.findViewById(R.id.imageview_linkage);
        imageview_timing = (ImageView) view.findViewById(R.id.imageview_timing);
    }


    /**
     * Runs from onCreate and again from onResume whenever the device record is found. Each run
     * creates a new checkbox listener, re-binds the click handlers, rebuilds the popup actions and
     * redraws the icons. The repeater lookup reads xelectrical.getRepeateruuId(), so
     * electricaluuId must resolve to a stored device before this runs.
     */
    private void initData() {
        xxOnCheckedChangeListener1 = new XXOnCheckedChangeListener1();
        image_fragment_top_back.setOnClickListener(this);
        textview_fragment_top_name.setText(getString(R.string.v_switcha1));
        textview_fragment_right_name.setOnClickListener(this);

        // Normal mode shows the "more" menu button with no text; scene mode shows a "done" label
        // and sets isSceneFlag to 1.
        if (RemoteUtils.isEmpty(sceneFlag)) {
            textview_fragment_right_name.setBackgroundResource(R.drawable.rightopt_more_selector);
            textview_fragment_right_name.setText("");
            isSceneFlag.set(0);
        } else {
            textview_fragment_right_name.setText(getString(R.string.v_done));
            isSceneFlag.set(1);
        }
        onoff_checkbox.setOnCheckedChangeListener(xxOnCheckedChangeListener1);

        relativeLayout_opt_main.setOnClickListener(this);
        if (!RemoteUtils.isEmpty(electricaluuId)) {
            xelectrical = ElectricalDaoImpl.getInstance().findElectricalByUuId(electricaluuId, SharedPreferencesUtils.getInstance().getUserName());
            if (xelectrical != null && !xelectrical.isEmpty()) {
                textview_fragment_top_name.setText(xelectrical.getElectricalName());
            }
        }

        if (!RemoteUtils.isEmpty(electricaluuId) && (xelectrical == null || xelectrical.isEmpty())) {
            xelectrical = ElectricalDaoImpl.getInstance().findElectricalByUuId(electricaluuId, SharedPreferencesUtils.getInstance().getUserName());
        }
        // A null repeater uuid on the device is replaced by an empty string before the lookup.
        xrepeater = RepearterDaoImpl.getInstance().findRepeaterByUUid(xelectrical.getRepeateruuId() == null ? "" : xelectrical.getRepeateruuId(), SharedPreferencesUtils.getInstance().getUserName());

        initPopWinData();
        // The first argument of initButtonAndBackImage is only logged; the drawing depends on the
        // stored status and the enable status passed as 0.
        initButtonAndBackImage(1, 0);

        // The timing icon is shown bright when at least one timing entry exists for this device
        // and gray otherwise; the linkage icon below follows the same rule for scene links.
        boolean isExistTiming = (TimingEntityDaoImpl.getInstance().isExistByElecuuId(electricaluuId, SharedPreferencesUtils.getInstance().getUserName()));
        if (isExistTiming) {// 图标变亮
            imageview_timing.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_timing_f));
        } else {
            imageview_timing.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_timing_gray));
        }
        imageview_timing.setVisibility(View.VISIBLE);

        // 联动
        boolean isExstisAssoScen = AssoScenceItemDaoImpl.getInstance().isExsitsAssoScenceItemEntity(electricaluuId, SharedPreferencesUtils.getInstance().getUserName());
        if (isExstisAssoScen) {// 图标变亮
            imageview_linkage.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_linkage_f));
        } else {
            imageview_linkage.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_linkage_gray));
        }
        imageview_linkage.setVisibility(View.VISIBLE);
    }


    // 1.发送组包数据,等待回执通知到来
    private synchronized boolean sendControlCode(final boolean ischeck, int nuid, final int resId) {
        synchronized (sendOjb) {
            // The two halves of the client request UUID are used as the ipbyte and radombyte
            // inputs of the TLV builder. The same pair, merged into one short, becomes the
            // request's client id.
            short[] liuSByte = new XEncryptByteUtil().getClientRequestUUID();
            short[] bytesBus = convertBusinessBytesX(ischeck, nuid, liuSByte[0], liuSByte[1], true, false, 2);
            if (!NetUtil.isNetworkAvailable()) {
                ToastUtil.getInstance().showToast(context, getString(R.string.t_netnotconnected));
                return false;
            }
            if (isSceneFlag.get() == 1) {// 场景
                return false;
            }
            // LAN route: the gateway is not flagged network 1 and its stored SSID is the one the
            // phone is joined to right now.
            if (!(xrepeater.getNetwork() == 1) && xrepeater.getWifiSsId().equals(RemoteUtils.getInstance().getSSid())) {
                RepeaterRequestEvent repeaterRequestEvent = new RepeaterRequestEvent();
                repeaterRequestEvent.setClientRequestId(TLVParseUtils.getInstance().byteArrayToShort(liuSByte));
                // If the cached gateway record is missing or empty, it is looked up again by the
                // repeater uuid from the intent.
                if (xrepeater == null || xrepeater.isEmptyRepeater()) {
                    xrepeater = RepearterDaoImpl.getInstance().findRepeaterByUUid(repeateruuId, SharedPreferencesUtils.getInstance().getUserName());
                }
                repeaterRequestEvent.setNewMouleIp(xrepeater.getRepeaterIp());
                repeaterRequestEvent.setMac(xrepeater.getRepeaterMac());
                repeaterRequestEvent.setRepeaterUuid(repeateruuId);
                // resId travels with the request as its request uuid. On a failed reply, message
                // 110 receives it back.
                repeaterRequestEvent.setRequestUuid("" + resId);
                // 转义
                Short[] toByte = (new XEncryptByteUtil().replaceCharacterByte(XEncryptByteUtil.getInstance().toObjects(bytesBus)));
                LogUtil.e("转义后:" + TLVParseUtils.getInstance().toHexString(toByte));
                // 添加包头包尾
                Short[] addHFByte = (new XEncryptByteUtil().addHeadAndFoot2Byte(toByte));
                LogUtil.e("加包头包尾后:" + TLVParseUtils.getInstance().toHexString(addHFByte));

                repeaterRequestEvent.setRequestData(XEncryptByteUtil.getInstance().toPrimitives(addHFByte));
                repeaterRequestEvent.setRequestBusinessId(IRemoteConstant.request_business_openorcloseazware_chooseswitchcontrolactivity1);

                listenerMap.put("400013", 400013);

                // Any dialog already open is closed before the "sending control code" progress
                // dialog is shown, so only one is visible.
                closeProgressDialog(context);
                // 提交局域网
                showProgressDialog(context, getString(R.string.t_Prompt), getString(R.string.t_sendctrlcode));
                // The delay is 500 ms only while isFirstOpt is true, i.e. until a first reply has
                // been accepted.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(repeaterRequestEvent);
                    }
                }, isFirstOpt ? 500L : 0L);
                return true;
            } else {
                return forwardControlCode(null, resId, ischeck, nuid);
            }
        }
    }

    /**
     * Routes the toast through message 11 so it is shown by the handler. The HTTP callback uses
     * this path, and message 11 also closes the progress dialog.
     */
    private void showToastMessage(String message) {
        Message msg = handler.obtainMessage();
        msg.what = 11;
        msg.obj = message;
        handler.sendMessage(msg);
    }

    // 外网转发控制命令
    private boolean forwardControlCode(String remotepwd_valueXX, final int resId, boolean ischeck, int nuid) {
        this.ischeck = ischeck;
        this.nuid = nuid;
        LogUtil.e("index= " + "ischeck=" + ischeck + " nuid=" + nuid);
        final String remotepwd_valueXXYY = remotepwd_valueXX;
        if (!RemoteUtils.isEmpty(electricaluuId) && (xelectrical == null || xelectrical.isEmpty())) {
            xelectrical = ElectricalDaoImpl.getInstance().findElectricalByUuId(electricaluuId, SharedPreferencesUtils.getInstance().getUserName());
        }
        if (xelectrical == null || xelectrical.isEmpty()) {
            ToastUtil.getInstance().showToast(context, getString(R.string.t_elec_notexist));
            return false;
        }
        xrepeater = RepearterDaoImpl.getInstance().findRepeaterByUUid(xelectrical.getRepeateruuId(), SharedPreferencesUtils.getInstance().getUserName());
        if (xrepeater == null || xrepeater.isEmptyRepeater()) {
            ToastUtil.getInstance().showToast(context, getString(R.string.t_repetear_notexist));
            return false;
        }
        String deviceid = xrepeater.getRepeateruuId();
        // 设备密码
        String password = xrepeater.getRemotePwd();
        // A password typed into the popup takes precedence over the stored one. onStart
        // resets the flag to 0.
        if (isInputpwdFlag.get() == 1 && !RemoteUtils.isEmpty(remotepwd_value)) {
            password = remotepwd_value;
        }
        if (isSceneFlag.get() == 1) {// 场景
            return false;
        }

        // 如果密码为空,则输入控制器密码
        if (!((!(xrepeater.getNetwork() == 1) && xrepeater.getWifiSsId().equals(RemoteUtils.getInstance().getSSid())) || !RemoteUtils.isEmpty(password))) {
            closePopup(remotepwd_popupView);
            showPopWin();
            return false;
        }

        if (!NetUtil.isNetworkAvailable()) {
            ToastUtil.getInstance().showToast(context, getString(R.string.t_netnotconnected));
            return false;
        }

        // Unlike the LAN route, the second TLV input is fixed at 1 here instead of the second half
        // of the request UUID.
        short[] bytesBus = convertBusinessBytesX(ischeck, nuid, new XEncryptByteUtil().getClientRequestUUID()[0], (short) 1, true, false, 2);
        // A null comes back when the TLV builder threw inside convertBusinessBytesX.
        if (bytesBus == null) {
            ToastUtil.getInstance().showToast(context, "码库不存在");
            return false;
        }
        // 转发射码
        short[] convert2IRCodebytes = bytesBus;
        if (convert2IRCodebytes != null) {
            StringBuffer irCodeBuff = new StringBuffer("[");
            // Builds a bracketed, comma-separated list of elements from index 4 through index
            // length-2, dropping the first four and the last element. Example: for 10 shorts the
            // result is "[b4,b5,b6,b7,b8]".
            for (int i = 4; i < convert2IRCodebytes.length; i++) {
                if (i != convert2IRCodebytes.length - 2) {
                    irCodeBuff.append(convert2IRCodebytes[i] + ",");
                } else {
                    irCodeBuff.append(convert2IRCodebytes[i]);
                    break;
                }
            }
            irCodeBuff.append("]");

            String infraredcode = irCodeBuff.toString();

            // 密码加密
            byte[] pwdEncrybyte = EncryptPassword.encrypt(String.valueOf(password));
            StringBuffer pwdEncyBuff = new StringBuffer("[");
            for (int i = 0; i < pwdEncrybyte.length; i++) {
                if (i != pwdEncrybyte.length - 1) {
                    pwdEncyBuff.append(pwdEncrybyte[i] + ",");
                } else {
                    pwdEncyBuff.append(pwdEncrybyte[i]);
                }
            }
            pwdEncyBuff.append("]");
            String encyPwd = pwdEncyBuff.toString();

            LogUtil.e(getClass().getSimpleName() + " 转发zware控制命令 " + "deviceid=" + deviceid + " zwavecommand=" + infraredcode);
            // 提交外网
            LogUtil.e(getClass().getSimpleName() + " 加密后为:" + encyPwd);

            // Callback outcomes. Status 4 means no network; any status other than 1 is a failure.
            // A status-1 body with resultCode "0" is success. "10007" means a wrong password: the
            // handler reverts the view and reopens the popup through message 888. Any other code
            // reverts the view and is reported through message 101, which forces a re-login for
            // "10012". Each failure path sends message 999999999 carrying resId so the handler can
            // redraw from stored state.
            OKHttpXClientUtil hcu = new OKHttpXClientUtil(Config.URL_FORWARD_CONTROLCODE, OKHttpXClientUtil.METHOD_POST, new OKHttpXClientUtil.NetClientCallback() {
                @Override
                public void execute(int status, String response, List<HttpCookie> cookies) {
                    handler.sendEmptyMessage(17);
                    closeProgressDialog(context);
                    LogUtil.e("response===" + response);
                    if (status == 4) {
                        showToastMessage(getString(R.string.t_netnotconnected));
                        handler.obtainMessage(999999999, "" + resId).sendToTarget();
                        return;
                    }
                    if (status == 1) {
                        try {
                            String resultCode = JsonUtils.getObject(response).getString("resultCode");
                            LogUtil.e("resultCode===" + resultCode);
                            // 设备 resultCode":0,"message":"OK"}
                            if (resultCode != null && "0".equals(resultCode)) {
                                showToastMessage(getString(R.string.v_ctrlfromnetok));
                                // Message 999999998 redraws the background only when resId was
                                // "999999999", the value the checkbox listener passes. A retry
                                // from the password popup uses resId 1, so it skips that redraw.
                                handler.obtainMessage(999999998, "" + resId).sendToTarget();
                                // 成功后保存下密码
                                if (!RemoteUtils.isEmpty(remotepwd_valueXXYY)) {
                                    Message xmsg = handler.obtainMessage();
                                    xmsg.what = 4545;
                                    xmsg.obj = remotepwd_valueXXYY;
                                    handler.sendMessage(xmsg);
                                }
                            } else if (resultCode.equals("10007")) {
                                showToastMessage(getString(R.string.t_passwd_error));
                                handler.obtainMessage(999999999, "" + resId).sendToTarget();
                                // 密码错误,重新输入远程密码
                                handler.obtainMessage(888).sendToTarget();
                                return;
                            } else {
                                handler.obtainMessage(999999999, "" + resId).sendToTarget();
                                Message msg = handler.obtainMessage();
                                msg.what = 101;
                                msg.obj = resultCode;
                                handler.sendMessage(msg);
                                // Even after an unrecognized result code, a password typed into
                                // the popup is still stored on the gateway record.
                                if (!RemoteUtils.isEmpty(remotepwd_valueXXYY)) {
                                    Message xmsg = handler.obtainMessage();
                                    xmsg.what = 4545;
                                    xmsg.obj = remotepwd_valueXXYY;
                                    handler.sendMessage(xmsg);
                                }
                                return;
                            }
                        } catch (Exception e1) {
                            LogUtil.e(Log.getStackTraceString(e1));
                            handler.obtainMessage(999999999, "" + resId).sendToTarget();
                        }
                    } else {
                        handler.obtainMessage(999999999, "" + resId).sendToTarget();
                        showToastMessage(getString(R.string.v_ctrlfromnetfail));
                    }
                    closeProgressDialog(context);
                }
            });
            hcu.addParam("password", password);
            hcu.addParam("deviceid", deviceid);
            hcu.addParam("zwavecommand", infraredcode);

            // The progress dialog opens before the asynchronous request; the callback closes it
            // through message 17 and closeProgressDialog.
            showProgressDialog(context, getString(R.string.t_Prompt), getString(R.string.v_ctrlfromneting));
            OkPersistentCookieStore cookieStore = new OkPersistentCookieStore();
            hcu.asyncConnectNew(cookieStore);
        } else {
            ToastUtil.getInstance().showToast(context, getString(R.string.v_codeerror2));
            return false;
        }
        return true;
    }

    /**
     * Chooses the open builder when ischeck is true and the close builder otherwise, always
     * passing the logged-in user name. Any exception is logged and null is returned, so callers
     * must allow for null. Control calls pass full mode, not scene, flag 2. Scene items pass not
     * full mode, scene, flag 3 or 4.
     */
    private short[] convertBusinessBytesX(boolean ischeck, int nuid, short ipbyte, short radombyte, boolean isFullMode, boolean isScence, int optFlag) {
        short[] ss = null;
        try {
            LogUtil.e("index== username= " + SharedPreferencesUtils.getInstance().getUserName());
            ss = ischeck ? XEncryptByteUtil.getInstance()
                    .toPrimitives(TLVServiceImpl.getInstance().toBuilderOpenOneSwitch1(SharedPreferencesUtils.getInstance().getUserName(), nuid, ipbyte, radombyte, isFullMode, isScence, optFlag))
                    : XEncryptByteUtil.getInstance().toPrimitives(
                    TLVServiceImpl.getInstance().toBuilderCloseOneSwitch1(SharedPreferencesUtils.getInstance().getUserName(), nuid, ipbyte, radombyte, isFullMode, isScence, optFlag));
        } catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
        }
        return ss;
    }

    // 消息回调
   Handler handler = new WeakHandlerO(this) {
        @Override
        public void handleMessage(Message msg) {
           if(getWeakRefObject()==null){
              LogUtil.e("####finish " + " message=" + msg.toString());
            }else {
               switch (msg.what) {
                   case 999999998:
                       // Success of a remote command. Only a reply to the checkbox's own request
                       // id "999999999" redraws the background from the checkbox.
                       if (String.valueOf(msg.obj).equals("999999999")) {
                           changeBackImage();
                       }
                       break;
                   case 110:
                       // Failed LAN reply. Outside scene mode the checkbox is flipped back with
                       // the listener detached, then changeBackImage redraws the background to
                       // match.
                       boolean isRecovery = true;
                       if (isSceneFlag.get() != 1) {
                           isRecovery = !onoff_checkbox.isChecked();
                           onoff_checkbox.setOnCheckedChangeListener(null);
                           onoff_checkbox.setChecked(isRecovery);
                           onoff_checkbox.setOnCheckedChangeListener(xxOnCheckedChangeListener1);
                       }
                       // 恢复原来的状态
                       changeBackImage();
                       break;
                   case 999999999:
                       // 恢复原来的状态
                       if (String.valueOf(msg.obj).equals("999999999") && isSceneFlag.get() != 1) {
                           initButtonAndBackImage(999999999, 0);
                       } else {
                           initButtonAndBackImage(999992, 0);
                       }
                       break;

                   // Stores a password that the server has just accepted on the gateway record, so
                   // later remote commands can use it without asking again. Null or empty values
                   // are ignored.
                   case 4545:// 成功后获取到的远程密码
                       String remotePwd = (String) msg.obj;
                       if (remotePwd != null) {
                           if (RemoteUtils.isEmpty(remotePwd)) {
                               break;
                           }
                           if (xrepeater == null || xrepeater.isEmptyRepeater()) {
                               xrepeater = RepearterDaoImpl.getInstance().findRepeaterByUUid(repeateruuId, SharedPreferencesUtils.getInstance().getUserName());
                           }
                           xrepeater.setRemotePwd(remotePwd);
                           RepearterDaoImpl.getInstance().updateRepeater(xrepeater);
                       }
                       break;
                   case 111:
                       changeBackImage();
                       break;

                   // Local delete. It removes the device record and posts LocalSyncNotEvent tagged
                   // "tag_delete_swtich1_equment". The reply comes back to the matching
                   // subscriber. If no outcome message arrives within 50 s, the runnable reports a
                   // timeout and writes the saved snapshot back.
                   case 13:// 删除本地设备
                       WriteRepeaterVo writeRepeaterVoX = (WriteRepeaterVo) msg.obj;
                       KstDialogUtil.getInstance().showProgressDialog(ChooseSwitchControl1Activity.this, 0, "");
                       TimingEntityDaoImpl.getInstance().isExistByElecuuId(writeRepeaterVoX.getElectrical().getElectricaluuId(), SharedPreferencesUtils.getInstance().getUserName());
                       ElectricalDaoImpl.getInstance().deleteElectricalByElecUuId(writeRepeaterVoX.getElectrical().getElectricaluuId(), SharedPreferencesUtils.getInstance().getUserName());
                       EventBus.getDefault().post(new LocalSyncNotEvent(true, "tag_delete_swtich1_equment"));
                       handler.postDelayed(new Runnable() {
                           @Override
                           public void run() {
                               closeProgressDialogNew();
                               closeMessageDialog();
                               ToastUtil.getInstance().showToast(context, getString(R.string.t_opttimeout));
                               if (electrical != null) {
                                   ElectricalDaoImpl.getInstance().addOrUpdateElectrical(electrical);
                               }
                           }
                       }, 50000L);
                       break;
                   case 14:// 删除失败
                       showMessageDialog(context, getString(R.string.t_Prompt), getString(R.string.t_delete_fail));
                       break;

                   case 84:// 删除设备
                       // Every delete and sync outcome starts with
                       // removeCallbacksAndMessages(null), which also cancels the 50 s fallback
                       // runnable scheduled by message 13.
                       handler.removeCallbacksAndMessages(null);
                       KstDialogUtil.getInstance().removeDialog(ChooseSwitchControl1Activity.this);
                       closeProgressDialogNew();
                       closeMessageDialog();
                       String errorCode = String.valueOf(msg.obj);
                       // msg.obj is the Integer built by the subscriber, so String.valueOf gives
                       // plain digits. "10220" asks the user which side to keep; any other code is
                       // shown and the deleted device record is restored.
                       if (errorCode != null && "10220".equals(errorCode)) {
                           synRepeaterConfirm(errorCode);
                       } else {
                           // 无响应
                           ToastUtil.getInstance().showToast(context, IRemoteConstant.getErrorCodeMsg(errorCode));
                           if(electrical!=null){
                               ElectricalDaoImpl.getInstance().addOrUpdateElectrical(electrical);
                           }

                       }
                       break;
                   case 88:
                       handler.removeCallbacksAndMessages(null);
                       KstDialogUtil.getInstance().removeDialog(ChooseSwitchControl1Activity.this);
                       closeProgressDialogNew();
                       closeMessageDialog();
                       // 执行成功
                       handler.postDelayed(new Runnable() {
                           @Override
                           public void run() {
                               EventBus.getDefault().post(new EqumentChangeEvent());
                           }
                       }, 500L);
                       finish();
                       overridePendingTransition(R.anim.text_slide_in_right, R.anim.text_slide_out_left);
                       break;


                   // Same as 88, but for the sync the user chose in synRepeaterConfirm.
                   case 488:
                       handler.removeCallbacksAndMessages(null);
                       KstDialogUtil.getInstance().removeDialog(ChooseSwitchControl1Activity.this);
                       closeProgressDialogNew();
                       closeMessageDialog();
                       // 执行成功
                       handler.postDelayed(new Runnable() {
                           @Override
                           public void run() {
                               EventBus.getDefault().post(new EqumentChangeEvent());
                           }
                       }, 500L);
                       finish();
                       overridePendingTransition(R.anim.text_slide_in_right, R.anim.text_slide_out_left);
                       break;
                   case 484:
                       handler.removeCallbacksAndMessages(null);
                       KstDialogUtil.getInstance().removeDialog(ChooseSwitchControl1Activity.this);
                       closeProgressDialogNew();
                       closeMessageDialog();
                       ToastUtil.getInstance().showToast(context, IRemoteConstant.getErrorCodeMsg(String.valueOf(msg.obj)));
                       if(electrical!=null){
                           ElectricalDaoImpl.getInstance().addOrUpdateElectrical(electrical);
                       }

                       break;
                   // Timeout scheduled by synRepeaterConfirm when no sync result arrived within 50
                   // s.
                   case 7778:
                       handler.removeCallbacksAndMessages(null);
                       KstDialogUtil.getInstance().removeDialog(ChooseSwitchControl1Activity.this);
                       closeProgressDialogNew();
                       closeMessageDialog();
                       // 无响应
                       ToastUtil.getInstance().showToast(context, getString(R.string.t_sync_timeout));
                       if(electrical!=null){
                           /**防止本地删除，远程添加*/
                           ElectricalDaoImpl.getInstance().addOrUpdateElectrical(electrical);
                       }
                       break;
                   case 101:
                       // 如果出现用户在其他地方登录时重新登录
                       String resultCode = String.valueOf(msg.obj);
                       // A "10012" result triggers relogin, and every other code is shown as its
                       // mapped error message.
                       if (resultCode != null && "10012".equals(resultCode)) {
                           relogin(context);
                           break;
                       } else {
                           ToastUtil.getInstance().showToast(context, IRemoteConstant.getErrorCodeMsg(resultCode));
                       }
                       break;
                   case 17:
                       closeProgressDialog(context);
                       break;
                   case 11:
                       ToastUtil.getInstance().showToast(context, String.valueOf(msg.obj));
                       closeProgressDialog(context);
                       break;

                   // 请输入网络密码
                   case 888:
                       showPopWin();
                       break;
                   // Password entered in the popup. The popup is closed, the value is marked as
                   // user-entered, and the remote command is repeated with resId 1 using the
                   // ischeck and nuid saved by the last forwardControlCode.
                   case 16:// 设置远程密码,远程控制用的
                       closePopup(remotepwd_popupView);
                       remotepwd_value = (String) msg.obj;
                       isInputpwdFlag.set(1);
                       forwardControlCode(remotepwd_value, 1, ischeck, nuid);
                       break;
                   default:
                       break;
               }
            }


        }
    };

    /**
     * 确定删除设备
     */
    private void synRepeaterConfirm(String resultCodeX) {
        // Only "10220" opens the dialog. "Local" sets the local last-update time to the saved
        // server date (or now if none is saved) and pushes the local configuration with
        // LocalSyncEvent(true, ...). "Server" clears the last sync time and pulls the server copy
        // with LocalSyncEvent(false, ...). Both arm the 50 s message 7778 timeout. If the account
        // has no LocalSyncEntity, nothing is sent.
        if (resultCodeX != null && "10220".equals(resultCodeX)) {
            // 弹出确认是以本地为准，还是以云端为准
            new AlertDialog.Builder(context).setTitle(getString(R.string.t_Prompt)).setMessage(getString(R.string.v_sync_diff))
                    .setNegativeButton(getString(R.string.v_updatef_local), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // 更新时间
                            LocalSyncEntity localSyncEntity = LocalSyncEntityDaoImpl.getInstance().findObjByAccount(SharedPreferencesUtils.getInstance().getUserName());
                            if (localSyncEntity != null && !localSyncEntity.isEmpty()) {
                                String currDateN = RemoteUtils.getInstance().getCurrDateNow();
                                String serverLastUpdate = SharedPreferencesUtils.getInstance().getStringValByKey(SharedPreferencesUtils.getInstance().getUserName() + "_serverlastupdatedate", currDateN);
                                LogUtil.e("currDateN=" + currDateN + " serverLastUpdate=" + serverLastUpdate);
                                localSyncEntity.setLastupdatetime(serverLastUpdate);
                                LocalSyncEntityDaoImpl.getInstance().updateLocalSyncEntity(localSyncEntity);

                                KstDialogUtil.getInstance().showProgressDialog(context, 0, "");
                                // 将配置同步发送到网关
                                EventBus.getDefault().post(new LocalSyncEvent(true, false, "tag_delete_swtich1_equment_confirm"));
                                handler.sendEmptyMessageDelayed(7778, 50000L);
                            }
                        }
                    }).setPositiveButton(getString(R.string.v_updatef_server), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // 清空,拉去服务器列表
                    LocalSyncEntity localSyncEntity = LocalSyncEntityDaoImpl.getInstance().findObjByAccount(SharedPreferencesUtils.getInstance().getUserName());
                    if (localSyncEntity != null && !localSyncEntity.isEmpty()) {
                        localSyncEntity.setLastsyntime("");
                        localSyncEntity.setLastupdatetime(RemoteUtils.getInstance().getCurrDateNow());
                        LocalSyncEntityDaoImpl.getInstance().updateLocalSyncEntity(localSyncEntity);

                        // 以服务器为主
                        KstDialogUtil.getInstance().showProgressDialog(context, 0, "");
                        // 从服务器取得数据然后保存本地
                        EventBus.getDefault().post(new LocalSyncEvent(false, false, "tag_delete_swtich1_equment_confirm"));
                        handler.sendEmptyMessageDelayed(7778, 50000L);
                    }
                }
            }).create().show();
        }
    }


    /**
     * Result of the sync started by a delete: success becomes message 88 and failure becomes
     * message 84 carrying the result code. An exception while converting the code is only logged,
     * so the 50 s fallback from message 13 then decides.
     */
    @Subscriber(tag = "tag_delete_swtich1_equment")
    public synchronized void onAsyncTaskResult(LocalSyncDoneEvent event) {
        try {
            LogUtil.e("返回:" + event);
            if (event.isSuccess()) {
                handler.sendEmptyMessage(88);
            } else {
                handler.obtainMessage(84, Integer.valueOf(event.getResultCode())).sendToTarget();
            }
        } catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
        }
    }

    /**
     * Result of the sync chosen in the 10220 dialog: message 488 on success, message 484 with the
     * code on failure.
     */
    @Subscriber(tag = "tag_delete_swtich1_equment_confirm")
    public synchronized void onAsyncTaskResultXX(LocalSyncDoneEvent event) {
        try {
            LogUtil.e(">>返回:" + event);
            if (event.isSuccess()) {
                handler.sendEmptyMessage(488);
            } else {
                handler.obtainMessage(484, Integer.valueOf(event.getResultCode())).sendToTarget();
            }
        } catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
        }
    }

    /**
     * Closes this screen as soon as a linkage selection finishes elsewhere.
     */
    @Subscriber
    public void onAsyncTaskResult(SelectAssoEqumentEvent event) {
        LogUtil.e(getClass().getSimpleName() + "选择联动 SelectAssoEqumentEvent()");
        finish();
    }

    /**
     * Reloads the device and its status and redraws the warnings with the stored enable status.
     * The call to getRepeateruuId needs a stored device for electricaluuId.
     */
    @Subscriber
    public void onAsyncTaskResult(ZwareWarningChangeEvent event) {
        LogUtil.e(getClass().getSimpleName() + " ZwareWarningChangeEvent()");
        xelectrical = ElectricalDaoImpl.getInstance().findElectricalByUuId(electricaluuId, SharedPreferencesUtils.getInstance().getUserName());
        Appliancestatus tmpAppliancestatus = AppliancestatusDaoImpl.getInstance().findAppStatusById(SharedPreferencesUtils.getInstance().getUserName(), xelectrical.getRepeateruuId(),
                xelectrical.getElectricalType(), xelectrical.getNuid());
        LogUtil.e("tmpAppliancestatus=" + tmpAppliancestatus);
        if (tmpAppliancestatus != null && !tmpAppliancestatus.isEmpty()) {
            initButtonAndBackImage(tmpAppliancestatus.getStatus(), tmpAppliancestatus.getEnablestatus());
        }
    }

    /**
     * Applies state pushes for the single-switch device type only. 255 checks the box and 0
     * unchecks it, each time with the listener detached. Any other status leaves the box as it is.
     * The background is "closed" only for 0. Example: status 251 leaves the checkbox unchanged and
     * shows the open background.
     */
    @Subscriber
    public void onAsyncTaskResult(SocketStateChangeEvent event) {
        try {
            String devicetype = event.getDevicetype();
            if (!devicetype.equals(IRemoteConstant.derviceType_switch_key7)) {
                LogUtil.e("非一位开关操作");
            } else {
                int status0 = event.getStatus();
                // 状态发送变化
                if (status0 == 255 && !onoff_checkbox.isChecked()) {
                    onoff_checkbox.setOnCheckedChangeListener(null);
                    onoff_checkbox.setChecked(true);
                    onoff_checkbox.setOnCheckedChangeListener(xxOnCheckedChangeListener1);
                } else if (status0 == 0 && onoff_checkbox.isChecked()) {
                    onoff_checkbox.setOnCheckedChangeListener(null);
                    onoff_checkbox.setChecked(false);
                    onoff_checkbox.setOnCheckedChangeListener(xxOnCheckedChangeListener1);
                }
                if (status0 == 0) {
                    relativeLayout_opt_main.setBackgroundResource(R.drawable.switch1_close);
                } else {
                    relativeLayout_opt_main.setBackgroundResource(R.drawable.switch1_open);
                }
            }
        } catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
        }
    }

    /**
     * Redraws the background from the checkbox: checked maps to 255 (open) and unchecked to 0
     * (closed). It then writes the same value back to the checkbox with the listener detached.
     */
    private void changeBackImage() {
        boolean isOpen = onoff_checkbox.isChecked();
        int status;
        status = isOpen ? 255 : 0;
        if (status == 0) {
            relativeLayout_opt_main.setBackgroundResource(R.drawable.switch1_close);
            initOnOffCheckbox(status);
        } else {
            relativeLayout_opt_main.setBackgroundResource(R.drawable.switch1_open);
            initOnOffCheckbox(status);
        }
    }

    /**
     * Only 255 counts as on. Example: a stored status of 252 (low battery) or -1 (fault) shows an
     * unchecked box.
     */
    private void initOnOffCheckbox(int statuses) {
        onoff_checkbox.setOnCheckedChangeListener(null);
        onoff_checkbox.setChecked(statuses == 255);
        onoff_checkbox.setOnCheckedChangeListener(xxOnCheckedChangeListener1);
    }

    /**
     * Redraws from the stored Appliancestatus. For the single-switch type, 0 gives the closed
     * background and any other status the open one. The warning area is then reset, and 251, 252
     * and -1 each turn on their own icon and text. enablestatus 1 adds the fault icon. Scene mode
     * hides everything; otherwise a visible icon also shows the message row and makes the warning
     * button clickable. A missing status record ends in the catch and leaves the view unchanged.
     * Example: status 252 with enable 0 shows the police icon, the low-battery text and a
     * clickable button.
     */
    private void initButtonAndBackImage(int from, int enablestatus) {
        try {
            LogUtil.e("from===" + from);
            String elecType = xelectrical.getElectricalType();
            Appliancestatus tmpAppliancestatus = AppliancestatusDaoImpl.getInstance().findAppStatusById(SharedPreferencesUtils.getInstance().getUserName(), xelectrical.getRepeateruuId(),
                    xelectrical.getElectricalType(), xelectrical.getNuid());
            if (elecType.equals(IRemoteConstant.derviceType_switch_key7)) {// 一位开关
                LogUtil.e("tmpAppliancestatus==" + tmpAppliancestatus);
                if (tmpAppliancestatus.getStatus() == 0) {
                    relativeLayout_opt_main.setBackgroundResource(R.drawable.switch1_close);
                    initOnOffCheckbox(tmpAppliancestatus.getStatus());
                } else {
                    relativeLayout_opt_main.setBackgroundResource(R.drawable.switch1_open);
                    initOnOffCheckbox(tmpAppliancestatus.getStatus());
                }
            }

            // 报警字段 W
            relativeLayout_warningmsg.setVisibility(View.INVISIBLE);
            relativeLayout_warnicon.setVisibility(View.INVISIBLE);
            textView_warning.setText("");
            btn_warning_icon.setVisibility(View.VISIBLE);
            if (tmpAppliancestatus.getStatus() == 251) {
                // 拆除警告
                relativeLayout_warningmsg.setVisibility(View.VISIBLE);
                // 报警按钮W
                relativeLayout_warnicon.setVisibility(View.VISIBLE);
                imageview_warnicon.setImageResource(R.drawable.icon_dismantle_police);
                textView_warning.setText(getString(R.string.v_remove_alarm));
            } else if (tmpAppliancestatus.getStatus() == 252) {
                // 电量不足也是需要可以解除的
                // 报警按钮W
                relativeLayout_warnicon.setVisibility(View.VISIBLE);
                imageview_warnicon.setImageResource(R.drawable.icon_police);
                textView_warning.setText(getString(R.string.v_lowbatty));
                relativeLayout_warningmsg.setVisibility(View.VISIBLE);
            } else if (tmpAppliancestatus.getStatus() == -1) {
                // -1 故障
                relativeLayout_warningmsg.setVisibility(View.VISIBLE);
                relativeLayout_warnicon.setVisibility(View.VISIBLE);
                textView_warning.setText(getString(R.string.v_fault_fail));
                // For a fault (-1) the warning button is removed from the layout, so there is
                // nothing to tap to clear it.
                btn_warning_icon.setVisibility(View.GONE);
                imageview_warnicon.setImageResource(R.drawable.icon_fault2);
            }

            // 设备已禁用
            if (enablestatus == 1) {
                relativeLayout_warnicon.setVisibility(View.VISIBLE);
                imageview_warnicon.setImageResource(R.drawable.icon_fault);
            }

            // 场景模式下不显示警报
            if (isSceneFlag.get() == 1) {
                relativeLayout_warningmsg.setVisibility(View.INVISIBLE);// 电量等
                textView_warning.setText("");
                relativeLayout_warnicon.setVisibility(View.INVISIBLE);// 离线图标
            } else {
                if (relativeLayout_warnicon.getVisibility() == View.VISIBLE) {
                    relativeLayout_warningmsg.setVisibility(View.VISIBLE);
                    btn_warning_icon.setOnClickListener(this);
                }
            }
        } catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
        }
    }

    /**
     * cleanAction comes first so the repeated initData calls from onResume do not add the four
     * actions again. The actions are linkage, modify, timing and delete, and they are always added
     * in that order.
     */
    private void initPopWinData() {
        titlePopup.cleanAction();
        titlePopup.setxnumColumns(4);

        AppliancestatusDaoImpl.getInstance().findAppStatusById(SharedPreferencesUtils.getInstance().getUserName(),
                xelectrical.getRepeateruuId(), xelectrical.getElectricalType(), xelectrical.getNuid());
        titlePopup.addAction(new ActionItem(this, getString(R.string.v_linkage), R.drawable.icon_linkage));
        titlePopup.addAction(new ActionItem(this, getString(R.string.v_modify), R.drawable.icon_edit_));
        titlePopup.addAction(new ActionItem(this, getString(R.string.v_timing), R.drawable.bg_timing_));
        titlePopup.addAction(new ActionItem(this, getString(R.string.v_optdelete), R.drawable.icon_delete2));

        // Dispatch is by each action's current drawable id, not by position, so an action whose
        // drawable is changed by refreshEnableStatus takes the matching branch. Most actions check
        // that the signed-in user owns the gateway before acting.
        titlePopup.setItemOnClickListener(new TitlePopup.OnItemOnClickListener() {
            @Override
            public void onItemClick(ActionItem item, int position) {
                if (item.drawableId == R.drawable.icon_failed) {
                    // 非所有者不能操作
                    if (!RemoteUtils.getInstance().isRepeaterOwner(SharedPreferencesUtils.getInstance().getUserName(), xrepeater.getOwnerAccount())) {
                        ToastUtil.getInstance().showToast(context, R.string.settingNotOwner);
                        return;
                    }
                    toChangeEqumentEnableStatus(1);
                } else if (item.drawableId == R.drawable.icon_recover) {// 启用
                    if (!RemoteUtils.getInstance().isRepeaterOwner(SharedPreferencesUtils.getInstance().getUserName(), xrepeater.getOwnerAccount())) {
                        ToastUtil.getInstance().showToast(context, R.string.settingNotOwner);
                        return;
                    }
                    toChangeEqumentEnableStatus(0);
                } else if (item.drawableId == R.drawable.icon_linkage) {// 联动
                    // 非所有者不能操作
                    if (!RemoteUtils.getInstance().isRepeaterOwner(SharedPreferencesUtils.getInstance().getUserName(), xrepeater.getOwnerAccount())) {
                        ToastUtil.getInstance().showToast(context, R.string.settingNotOwner);
                        return;
                    }
                    {
                        Intent intent = new Intent(context, AddOrEditLinkage1Activity.class);
                        intent.putExtra("electricaluuId", electricaluuId);
                        intent.putExtra("repeateruuId", repeateruuId);
                        intent.putExtra("nuid", String.valueOf(xelectrical == null ? 0 : xelectrical.getNuid()));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        overridePendingTransition(R.anim.text_slide_in_right, R.anim.text_slide_out_left);
                    }
                } else if (item.drawableId == R.drawable.icon_edit_) {// 修改
                    // Renaming needs a network connection that is not mobile data, as well as
                    // ownership of the gateway.
                    if (NetUtil.isNetworkAvailable() && !NetUtil.isMobile()) {
                        // 修改设备昵称
                        // 非所有者不能操作
                        if (!RemoteUtils.getInstance().isRepeaterOwner(SharedPreferencesUtils.getInstance().getUserName(), xrepeater.getOwnerAccount())) {
                            ToastUtil.getInstance().showToast(context, R.string.settingNotOwner);
                            return;
                        }
                        toUpdateEqument();
                    } else {
                        ToastUtil.getInstance().showToast(context, R.string.settingNotWifi);
                    }
                } else if (item.drawableId == R.drawable.bg_timing_) {
                    // Timing is opened only when the gateway's iversion is above 9. Example:
                    // iversion 9 shows the "version does not support timing" toast.
                    if (xrepeater != null && xrepeater.getIversion() > 9) {
                        // 定时
                        Intent intent = new Intent(context, TimingListActivity.class);
                        intent.putExtra("electricaluuId", electricaluuId);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        overridePendingTransition(R.anim.text_slide_in_right, R.anim.text_slide_out_left);
                    } else {
                        ToastUtil.getInstance().showToast(context, getString(R.string.v_versionnotsupporttiming));
                    }
                } else if (item.drawableId == R.drawable.icon_delete2) {
                    // 非所有者不能操作
                    if (!RemoteUtils.getInstance().isRepeaterOwner(SharedPreferencesUtils.getInstance().getUserName(), xrepeater.getOwnerAccount())) {
                        ToastUtil.getInstance().showToast(context, R.string.settingNotOwner);
                        return;
                    }
                    if (NetUtil.isNetworkAvailable() && !NetUtil.isMobile()) {
                        deleteEqumentConfirm();
                    } else {
                        ToastUtil.getInstance().showToast(context, R.string.settingNotWifi);
                    }
                }
            }
        });
    }

    /**
     * 修改设备状态
     *
     * @param status
     */
    private void toChangeEqumentEnableStatus(final int status) {
        // Asks for confirmation before changing the enable status on the server. Cancel only
        // closes the dialog.
        new AlertDialog.Builder(context).setTitle(getString(R.string.t_Prompt)).setMessage(getString(R.string.v_edit_equstatusconfirm)).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                execChangeEqumentEnableStatus(status);
            }
        }).create().show();
    }

    /**
     * @param status
     */
    private void execChangeEqumentEnableStatus(final int status) {
        // getObject makes a synchronous POST of deviceid, nuid and enablestatus and returns the
        // parsed X2ResultBaseVo, or null if the HTTP status was not NET_SUCCESS. The task is
        // started on a KstThreadO that is also given the handler. update removes the progress
        // dialog. On result code 0 it stores the new enable status locally and refreshes the menu
        // and icon; otherwise it shows the mapped error, or "save failed" for null.
        TaskItemO item = new TaskItemO(this);

        item.setListener(new TaskObjectListener() {

            @Override
            public <T> void update(T obj) {
                KstDialogUtil.getInstance().removeDialog(ChooseSwitchControl1Activity.this.context);
                X2ResultBaseVo tmpX2ResultBaseVo = (X2ResultBaseVo) obj;
                if (tmpX2ResultBaseVo != null && tmpX2ResultBaseVo.getResultCode() == 0) {
                    ToastUtil.getInstance().showToast(context, getString(R.string.v_savesuccess));
                    // 操作成功后再做本地处理
                    Appliancestatus tmpAppliancestatus = AppliancestatusDaoImpl.getInstance().findAppStatusById(SharedPreferencesUtils.getInstance().getUserName(),
                            xelectrical.getRepeateruuId(), xelectrical.getElectricalType(), xelectrical.getNuid());
                    if (tmpAppliancestatus != null && !tmpAppliancestatus.isEmpty()) {
                        tmpAppliancestatus.setEnablestatus(status);
                    }
                    // updateAppliancestatus runs even when no status record was found, in which
                    // case tmpAppliancestatus is null or empty.
                    AppliancestatusDaoImpl.getInstance().updateAppliancestatus(tmpAppliancestatus);
                    refreshEnableStatus();
                } else {
                    ToastUtil.getInstance().showToast(context, tmpX2ResultBaseVo == null ? getString(R.string.t_save_fail) : IRemoteConstant.getErrorCodeMsg("" + tmpX2ResultBaseVo.getResultCode()));
                }
            }

            @Override
            public <T> T getObject() {
                OKHttpXClientUtil hcu = new OKHttpXClientUtil(Config.X2_URL_SETENABLESTATUS, OKHttpXClientUtil.METHOD_POST);
                hcu.addParam("deviceid", xelectrical.getRepeateruuId());
                hcu.addParam("nuid", String.valueOf(xelectrical.getNuid()));
                hcu.addParam("enablestatus", String.valueOf(status));
                OkPersistentCookieStore cookieStore = new OkPersistentCookieStore();
                X2HttpResultVo x2httpResultVo = hcu.syncConnectNew(cookieStore);
                X2ResultBaseVo x2ResultBaseVo = null;
                if (x2httpResultVo.getStatus() == OKHttpXClientUtil.NET_SUCCESS) {
                    x2ResultBaseVo = JsonUtils.getGson().fromJson(x2httpResultVo.getResponseString(), X2ResultBaseVo.class);
                } else {
                    LogUtil.e("======获取失败，请检查网络");
                }
                return (T) x2ResultBaseVo;
            }
        });

        Thread paThread = new KstThreadO(item, handler);
        KstDialogUtil.getInstance().showProgressDialog(context, 0, "");
        paThread.start();
    }

    /**
     * With enablestatus 1 the first menu action becomes "enable device" with the recover icon and
     * the fault badge is shown. For any other value it becomes "disable device" with the failed
     * icon and the badge is hidden. Exceptions are logged.
     */
    private void refreshEnableStatus() {
        try {
            Appliancestatus tmpAppliancestatus = AppliancestatusDaoImpl.getInstance().findAppStatusById(SharedPreferencesUtils.getInstance().getUserName(), xelectrical.getRepeateruuId(),
                    xelectrical.getElectricalType(), xelectrical.getNuid());
            if (tmpAppliancestatus != null && tmpAppliancestatus.getEnablestatus() == 1) {
                titlePopup.getAction(0).setDrawableId(context, R.drawable.icon_recover);
                titlePopup.getAction(0).setmTitle(getString(R.string.v_enabledevice));

                // 更新报警图标
                relativeLayout_warnicon.setVisibility(View.VISIBLE);
                imageview_warnicon.setImageResource(R.drawable.icon_fault);
            } else {
                // 隐藏报警图标
                relativeLayout_warnicon.setVisibility(View.INVISIBLE);

                titlePopup.getAction(0).setDrawableId(context, R.drawable.icon_failed);
                titlePopup.getAction(0).setmTitle(getString(R.string.v_disabledevice));
            }
        } catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
        }
    }

    /**
     * 修改设备
     */
    private void toUpdateEqument() {
        Intent intent = new Intent(context, EditEqumentNameActivity.class);
        intent.putExtra("equmentUUID", electricaluuId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        overridePendingTransition(R.anim.text_slide_in_right, R.anim.text_slide_out_left);
    }

    /**
     * The device record is read into the field electrical right before deletion, so the failure
     * and timeout paths have a copy to write back.
     */
    private void deleteEqumentConfirm() {
        // 弹出确认是否删除设备
        new AlertDialog.Builder(context).setTitle(getString(R.string.t_Prompt)).setMessage(getString(R.string.v_confirm_delte))
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                electrical = ElectricalDaoImpl.getInstance().findElectricalByUuId(electricaluuId, SharedPreferencesUtils.getInstance().getUserName());
                remoteEqument(electrical);
            }
        }).create().show();

    }

    /**
     * 删除设备
     */
    private void remoteEqument(Electrical electrical) {
        // Delegates to deleteEleConfig and logs any exception; the electrical argument is not
        // read.
        try {
            deleteEleConfig();
        } catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
        }
    }

    /**
     * Builds a delete request with business id 30016 and a WriteRepeaterVo of the cached gateway
     * and the device. Only the request data reaches the handler, as message 13, which deletes the
     * record locally and starts the cloud sync. xrepeater must be loaded, because its IP, MAC and
     * uuid are read here.
     */
    private void deleteEleConfig() {
        Electrical electrical = ElectricalDaoImpl.getInstance().findElectricalByUuId(electricaluuId, SharedPreferencesUtils.getInstance().getUserName());
        RepeaterRequestEvent repeaterRequestEvent = new RepeaterRequestEvent();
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

    /**
     * Called when a gateway goes online or offline. It reloads the gateway record, shows the fault
     * badge when its status is 0 and hides the badge otherwise. After 1 s it posts
     * InitRepeaterServiceEvent.
     */
    @Subscriber
    public synchronized void onAsyncTaskResult(RepeaterOnOffEvent event) {
        try {
            xrepeater = RepearterDaoImpl.getInstance().findRepeaterByUUid(xelectrical.getRepeateruuId(), SharedPreferencesUtils.getInstance().getUserName());
            if (xrepeater != null && xrepeater.getStatus() == 0) {
                // 更新报警图标
                relativeLayout_warnicon.setVisibility(View.VISIBLE);
                imageview_warnicon.setImageResource(R.drawable.icon_fault);
            } else {// 其他状态隐藏
                relativeLayout_warnicon.setVisibility(View.INVISIBLE);
            }
            // 发消息提交给中央网关
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    EventBus.getDefault().post(new InitRepeaterServiceEvent());
                }
            }, 1000);
        } catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
        }
    }

    @Subscriber
    public void onAsyncTaskResult(RepeaterResponseEvent event) {
        try {
            LogUtil.e("onAsyncTaskResult>>>>>" + event);
            // Replies are accepted for the switch business id, for client request id 30016, or for any
            // business id not registered in listenerMap.
            if (event != null && (event.getRequestBusinessId() == IRemoteConstant.request_business_openorcloseazware_chooseswitchcontrolactivity1 || event.getClientRequestId() == 30016 || !isListenerEvent(event.getRequestBusinessId()))) {
                // Any accepted reply ends the first-operation delay, removes its business id from
                // listenerMap and closes the progress dialog before the business id is examined.
                isFirstOpt = false;
                listenerMap.remove(String.valueOf(event.getRequestBusinessId()));
                closeProgressDialog(context);
                switch (event.getRequestBusinessId()) {
                    case IRemoteConstant.request_business_openorcloseazware_chooseswitchcontrolactivity1:
                        // The response counts as success only when the parsed result has response
                        // code 1 and tag1 0. Otherwise tag1 is shown as an error code, and message
                        // 110 reverts the checkbox using the request uuid sent with the command.
                        ResultCheckVo resultCheckVoX = TLVParseUtils.getInstance().getSocketResult((short[]) event.getResponseData(), event.getResponseDataLen(), event.getResponseCode(), "" + event.getResponseMessage() + ":" + event.getConnectStatus().getConnectStatusStr());
                        LogUtil.e("resultCheckVoX==" + resultCheckVoX + "　　");
                        // 执行成功
                        if (resultCheckVoX != null && resultCheckVoX.getResponseCode() == 1 && resultCheckVoX.getTag1() == 0) {
                            handler.sendEmptyMessage(111);
                        } else {
                            ToastUtil.getInstance().showToast(context, IRemoteConstant.getErrorCodeMsg(String.valueOf(resultCheckVoX.getTag1())));
                            handler.obtainMessage(110, event.getRequestUuid()).sendToTarget();
                        }
                        break;
                    // 设备删除
                    case 30016:
                        closeProgressDialog(context);
                        ResultCheckVo resultCheckVo1 = TLVParseUtils.getInstance().getSocketResult((short[]) event.getResponseData(), event.getResponseDataLen(), event.getResponseCode(), "" + event.getResponseMessage() + ":" + event.getConnectStatus().getConnectStatusStr());
                        if (resultCheckVo1 != null && resultCheckVo1.getResponseCode() == 1 && resultCheckVo1.getTag1() == 0) {
                            Message msg = handler.obtainMessage();
                            msg.what = 13;
                            msg.obj = event.getRequestData();
                            handler.sendMessage(msg);

                        } else {
                            handler.sendEmptyMessage(14);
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
     * Each time the screen becomes visible the typed-password flag is reset. The battery line and
     * icon are redrawn from the stored status, the offline badge is shown when the gateway status
     * is 0, and the timing and linkage icons are refreshed. Message 4 is scheduled here and
     * removed in onStop.
     */
    @Override
    protected void onStart() {
        super.onStart();
        isInputpwdFlag.set(0);
        handler.sendEmptyMessageDelayed(4, 200);
        if (xelectrical != null && !xelectrical.isEmpty()) {
            Appliancestatus appliancestatus = AppliancestatusDaoImpl.getInstance().findAppStatusById(SharedPreferencesUtils.getInstance().getUserName(), xelectrical.getRepeateruuId(),
                    xelectrical.getElectricalType(), xelectrical.getNuid());
            if (appliancestatus != null && !appliancestatus.isEmpty()) {
                String battyval = String.format(getString(R.string.v_battery_left), String.valueOf(appliancestatus.getBattery()));
                // 当前电量
                textView_nowtemple.setText(battyval + "%");
                // 70 or more shows the full battery, 30 or less the empty one, and anything
                // between the half icon. Example: 70 is full, 50 is half, 30 is empty.
                imageView_temple_icon.setBackgroundResource(appliancestatus.getBattery() >= 70 ? R.drawable.battery_full : appliancestatus.getBattery() <= 30 ? R.drawable.battery_empty : R.drawable.battery_half);
                // 判断开关是否关闭
                initButtonAndBackImage(0, 0);
            }
        }
        if (xrepeater == null || xrepeater.isEmptyRepeater()) {
            xrepeater = RepearterDaoImpl.getInstance().findRepeaterByUUid(xelectrical.getRepeateruuId() == null ? "" : xelectrical.getRepeateruuId(), SharedPreferencesUtils.getInstance().getUserName());
        }
        if (xrepeater != null && !xrepeater.isEmptyRepeater() && xrepeater.getStatus() == 0) {
            // 更新报警图标
            relativeLayout_warnicon.setVisibility(View.VISIBLE);
            imageview_warnicon.setImageResource(R.drawable.icon_fault);
        }

        boolean isExistTiming = (TimingEntityDaoImpl.getInstance().isExistByElecuuId(electricaluuId, SharedPreferencesUtils.getInstance().getUserName()));
        if (isExistTiming) {// 图标变亮
            imageview_timing.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_timing_f));
        } else {
            imageview_timing.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_timing_gray));
        }
        imageview_timing.setVisibility(View.VISIBLE);

        // 联动
        boolean isExstisAssoScen = AssoScenceItemDaoImpl.getInstance().isExsitsAssoScenceItemEntity(electricaluuId, SharedPreferencesUtils.getInstance().getUserName());
        if (isExstisAssoScen) {// 图标变亮
            imageview_linkage.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_linkage_f));
        } else {
            imageview_linkage.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_linkage_gray));
        }
        imageview_linkage.setVisibility(View.VISIBLE);
    }

    /**
     * Reloads the device and, when it is found, runs initData again. Because onResume follows
     * onStart on every launch, initData always runs twice on first display.
     */
    protected void onResume() {
        super.onResume();
        try {
            LogUtil.e("onResume()" + "electricaluuId=" + electricaluuId);
            if (!RemoteUtils.isEmpty(electricaluuId)) {
                xelectrical = ElectricalDaoImpl.getInstance().findElectricalByUuId(electricaluuId, SharedPreferencesUtils.getInstance().getUserName());
                if (xelectrical != null && !xelectrical.isEmpty()) {
                    textview_fragment_top_name.setText(xelectrical.getElectricalName());
                    // 刷新界面
                    initData();
                }
            }
        } catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
        }
    }

    /**
     * Formats a short array as "[a,b,c]". Examples: {1,2,3} gives "[1,2,3]", an empty array gives
     * "[]", and null gives an empty string.
     */
    private String convertByte2String(short[] srcByte) {
        if (srcByte == null) {
            return "";
        }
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
        return sb.toString();
    }

    /**
     * Returns the localized "switch on" or "switch off" text for the current checkbox, stored as
     * the scene item's operator description.
     */
    private String getOpeaterInfo() {
        StringBuffer commandBuffer = new StringBuffer();
        if (onoff_checkbox.isChecked()) {
            commandBuffer.append(getString(R.string.v_switch_open));
        } else {
            commandBuffer.append(getString(R.string.v_switch_close));
        }
        return commandBuffer.toString();
    }

    /**
     * Outside scene mode, the checkbox is saved as "1" or "0" in the device's airStatusCode. The
     * password popup is closed. Pending handler messages with codes 1 to 17 are then removed;
     * higher codes such as 110, 4545 and 999999999 stay queued.
     */
    protected void onStop() {
        super.onStop();
        LogUtil.e(getClass().getSimpleName() + " stop() ");
        handler.removeMessages(4);
        // 保存最新开关状态
        StringBuffer sb = new StringBuffer();
        sb.append(onoff_checkbox.isChecked() ? "1" : "0");

        // 非场景模式时保存退出时状态
        if (!RemoteUtils.isEmpty(electricaluuId) && isSceneFlag.get() == 0) {
            xelectrical = ElectricalDaoImpl.getInstance().findElectricalByUuId(electricaluuId, SharedPreferencesUtils.getInstance().getUserName());
            if (xelectrical != null && !xelectrical.isEmpty()) {
                xelectrical.setAirStatusCode(sb.toString());
                ElectricalDaoImpl.getInstance().updateElectrical(xelectrical);
            }
            LogUtil.e(getClass().getSimpleName() + " 退出时保存空调状态:" + sb.toString());
        }
        closePopup(remotepwd_popupView);
        /** 回退后，那些消息要处理 */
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

    protected void onDestroy() {
        super.onDestroy();
        LogUtil.ee("=============ondestory()");
        // Undoes the registration from onCreate, so no further bus events reach this activity.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Every click vibrates first and is then dispatched by view id. The ids include the title
     * buttons, the popup's buttons and the warning button.
     */
    public void onClick(View view) {
        VibratorUtil.setVirbrator(context);
        int id = view.getId();
        if (id == R.id.image_fragment_top_back) {
            // Outside scene mode the stored status is saved before leaving: -1 stays -1, and
            // otherwise the checkbox gives 255 or 0. The tab reload is posted after 800 ms, which
            // is before finish() clears the handler at 1100 ms.
            if (isSceneFlag.get() != 1) {// 场景不刷新
                // 返回时保存下
                Appliancestatus xtmpAppliancestatus = AppliancestatusDaoImpl.getInstance().findAppStatusById(SharedPreferencesUtils.getInstance().getUserName(),
                        xelectrical.getRepeateruuId(), xelectrical.getElectricalType(), xelectrical.getNuid());
                if (xtmpAppliancestatus != null) {
                    xtmpAppliancestatus.setStatus(xtmpAppliancestatus.getStatus() == -1 ? -1 : onoff_checkbox.isChecked() ? 255 : 0);
                    AppliancestatusDaoImpl.getInstance().updateAppliancestatus(xtmpAppliancestatus);
                }
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // 消息传递回去-切换到控制列表fragment
                        EventBus.getDefault().post(new ReloadChangeTabEvent(R.id.layout_bottom_groups1));
                    }
                }, 800L);
            }
            finish();
            overridePendingTransition(R.anim.text_slide_in_right, R.anim.text_slide_out_left);
        } else if (id == R.id.textview_fragment_right_name) {
            // 完成操作
            if (RemoteUtils.isEmpty(sceneFlag)) {
                // 非所有者不能操作
                if (xrepeater == null || xrepeater.isEmptyRepeater()) {
                    xrepeater = RepearterDaoImpl.getInstance().findRepeaterByUUid(xelectrical.getRepeateruuId(), SharedPreferencesUtils.getInstance().getUserName());
                }
                if (xrepeater != null && !xrepeater.isEmptyRepeater()) {
                    if (!RemoteUtils.getInstance().isRepeaterOwner(SharedPreferencesUtils.getInstance().getUserName(), xrepeater.getOwnerAccount())) {
                        ToastUtil.getInstance().showToast(context, R.string.settingNotOwner);
                        return;
                    }
                    // The menu needs the same LAN conditions as a local command: network
                    // available, gateway not flagged network 1, and the phone on the gateway's
                    // SSID.
                    if (!(NetUtil.isNetworkAvailable() && !(xrepeater.getNetwork() == 1) && xrepeater.getWifiSsId().equals(RemoteUtils.getInstance().getSSid()))) {
                        ToastUtil.getInstance().showToast(context, R.string.settingNotWifi);
                        return;
                    }
                    if (xrepeater != null) {
                        if (xrepeater.getStatus() == 0) {
                            LogUtil.e(getString(R.string.v_gatewayoffline));
                            ToastUtil.getInstance().showToast(context, getString(R.string.v_gatewayoffline));
                            return;
                        }
                    }
                }
                titlePopup.show(view);
            } else {
                // 完成操作
                if (RemoteUtils.isEmpty(electricaluuId)) {
                    ToastUtil.getInstance().showToast(context, getString(R.string.t_elec_notexist));
                    return;
                }
                // Scene mode: the current checkbox state becomes a command with optFlag 4 when
                // linkage contains an underscore and 3 otherwise. Example: linkage "a_b" gives 4,
                // and null gives 3. The same bracketed byte string fills the business, send-byte
                // and zwavecommand fields.
                xelectrical = ElectricalDaoImpl.getInstance().findElectricalByUuId(electricaluuId, SharedPreferencesUtils.getInstance().getUserName());
                if (xelectrical != null) {
                    sceneItemEntity = new SceneItemEntity();
                    boolean isLinkage = false;
                    if (linkage != null) {
                        isLinkage = linkage.indexOf("_") != -1;
                    }

                    StringBuffer commandBuffer = new StringBuffer();
                    short[] bytesBus = convertBusinessBytesX(onoff_checkbox.isChecked(), xelectrical.getNuid(), new XEncryptByteUtil().getClientRequestUUID()[0], (short) 1, false, true,
                            isLinkage ? 4 : 3);
                    commandBuffer.append(convertByte2String(bytesBus));
                    sceneItemEntity.setElecBusiness(commandBuffer.toString());
                    sceneItemEntity.setElecOpeator(getOpeaterInfo());
                    sceneItemEntity.setElecSendByte(commandBuffer.toString());
                    sceneItemEntity.setZwavecommand(commandBuffer.toString());
                    sceneItemEntity.setElectricaluuId(xelectrical.getElectricaluuId());
                    sceneItemEntity.setSceneItemId(RemoteUtils.getInstance().getUUID());
                    sceneItemEntity.setMainKeyId(RemoteUtils.getInstance().getUUID());
                    sceneItemEntity.setUserAccount(SharedPreferencesUtils.getInstance().getUserName());
                    LogUtil.e("save sceneItemEntity:" + sceneItemEntity);
                    // 保存完成-返回
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            EventBus.getDefault().post(new AddSceneEvent(new WeakReference<SceneItemEntity>(sceneItemEntity).get(), linkage), "tag_add_zwaretiming");
                        }
                    }, 800L);
                } else {
                    ToastUtil.getInstance().showToast(context, getString(R.string.t_elec_notexist));
                }
                finish();
            }
        } else if (id == R.id.onoff_checkbox || id == R.id.relativeLayout_top1) {
            // 不处理
        } else if (id == R.id.remotepwd_btn_cancel) {
            // 请输入远程密码
            closePopup(view);
        } else if (id == R.id.remotepwd_btn_ok) {
            // Only non-empty input is passed on, as message 16, which retries the remote command;
            // an empty field shows the "enter password" toast.
            if (text_remotepwd_name != null && text_remotepwd_name.getText() != null && !"".equalsIgnoreCase(text_remotepwd_name.getText().toString())) {
                remotepwd_value = text_remotepwd_name.getText().toString();
                Message msg = handler.obtainMessage();
                msg.what = 16;
                msg.obj = remotepwd_value;
                handler.sendMessage(msg);
            } else {
                ToastUtil.getInstance().showToast(this, getString(R.string.t_inputpwd));
            }
        } else if (id == R.id.remotepwd_close_) {
            closePopup(remotepwd_popupView);
        } else if (id == R.id.btn_warning_icon) {
            Appliancestatus appliancestatus = AppliancestatusDaoImpl.getInstance()
                    .findAppStatusById(SharedPreferencesUtils.getInstance().getUserName(), xelectrical.getRepeateruuId(), xelectrical.getElectricalType(), xelectrical.getNuid());

            // Low battery (252) is cleared only in local storage, by setting the status to 0 and
            // redrawing. Any other warning is cleared through the server call in
            // unalarmnotification.
            if (appliancestatus.getStatus() == 252) {// 电量不足
                relativeLayout_warnicon.setVisibility(View.INVISIBLE);
                if (appliancestatus != null && !appliancestatus.isEmpty()) {
                    appliancestatus.setStatus(0);
                    AppliancestatusDaoImpl.getInstance().updateAppliancestatus(appliancestatus);
                    initButtonAndBackImage(4, appliancestatus.getEnablestatus());
                }
                relativeLayout_warnicon.setVisibility(View.INVISIBLE);
                relativeLayout_warningmsg.setVisibility(View.INVISIBLE);
            } else {
                // 报警
                unalarmnotification();
            }
        }
    }

    // 手机返回键监控
    public void onBackPressed() {
        super.onBackPressed();
        if (isSceneFlag.get() != 1) {// 场景不刷新
            // 返回时保存下
            Appliancestatus xtmpAppliancestatus = AppliancestatusDaoImpl.getInstance().findAppStatusById(SharedPreferencesUtils.getInstance().getUserName(),
                    xelectrical.getRepeateruuId(), xelectrical.getElectricalType(), xelectrical.getNuid());
            if (xtmpAppliancestatus != null) {
                xtmpAppliancestatus.setStatus(xtmpAppliancestatus.getStatus() == -1 ? -1 : onoff_checkbox.isChecked() ? 255 : 0);
                AppliancestatusDaoImpl.getInstance().updateAppliancestatus(xtmpAppliancestatus);
            }
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // 消息传递回去-切换到控制列表fragment
                    EventBus.getDefault().post(new ReloadChangeTabEvent(R.id.layout_bottom_groups1));
                }
            }, 800L);
        }
        finish();
        overridePendingTransition(R.anim.text_slide_in_right,
                R.anim.text_slide_out_left);
    }

    /**
     * getObject posts the status record's deviceid and nuid to the unalarm URL and returns the
     * parsed result. It returns null when the device or status record is missing or the HTTP
     * status is not NET_SUCCESS. In update, result 0 sets the local status to 0, hides the warning
     * and redraws; 10012 forces a re-login; anything else, including null, shows "operation
     * failed".
     */
    private void unalarmnotification() {// 报警解除
        TaskItemO item = new TaskItemO(this);

        item.setListener(new TaskObjectListener() {

            @Override
            public <T> void update(T obj) {
                X2ReportResultVo x2ReportResultVo= (X2ReportResultVo) obj;
                if (x2ReportResultVo!=null&&x2ReportResultVo.getResultCode()==0) {
                    Appliancestatus appliancestatus = AppliancestatusDaoImpl.getInstance()
                            .findAppStatusById(SharedPreferencesUtils.getInstance().getUserName(), xelectrical.getRepeateruuId(), xelectrical.getElectricalType(), xelectrical.getNuid());
                    relativeLayout_warnicon.setVisibility(View.INVISIBLE);
                    if (appliancestatus != null && !appliancestatus.isEmpty()) {
                        appliancestatus.setStatus(0);// 直接更新成0
                        AppliancestatusDaoImpl.getInstance().updateAppliancestatus(appliancestatus);
                        initButtonAndBackImage(4, appliancestatus.getEnablestatus());
                    }
                    relativeLayout_warnicon.setVisibility(View.INVISIBLE);
                    relativeLayout_warningmsg.setVisibility(View.INVISIBLE);
                    ToastUtil.getInstance().showToast(context, getString(R.string.v_liftedsuccess));
                } else {
                    if(x2ReportResultVo!=null&&x2ReportResultVo.getResultCode()==10012){
                        relogin(getApplicationContext());
                    }else {
                        ToastUtil.getInstance().showToast(context, getString(R.string.v_opera_fail));
                    }

                }
            }

            @Override
            public <T> T getObject() {
                X2ReportResultVo x2ReportResultVo=null;
                if (xelectrical != null && !xelectrical.isEmpty()) {
                    Appliancestatus appliancestatus = AppliancestatusDaoImpl.getInstance()
                            .findAppStatusById(SharedPreferencesUtils.getInstance().getUserName(), xelectrical.getRepeateruuId(), xelectrical.getElectricalType(), xelectrical.getNuid());
                    if (appliancestatus != null && !appliancestatus.isEmpty()) {
                        OKHttpXClientUtil hcu = new OKHttpXClientUtil(Config.X2_URL_UNALARMNOTIFICATION, OKHttpXClientUtil.METHOD_POST);
                        hcu.addParam("deviceid", appliancestatus.getDeviceid());// 设备主键ID
                        hcu.addParam("nuid", "" + appliancestatus.getNuid());// 负载电器nuID
                        OkPersistentCookieStore cookieStore=new OkPersistentCookieStore();
                        X2HttpResultVo x2HttpResultVo=hcu.syncConnectNew(cookieStore);
                        if (x2HttpResultVo.getStatus() == OKHttpXClientUtil.NET_SUCCESS) {
                            x2ReportResultVo=JsonUtils.getGson().fromJson(x2HttpResultVo.getResponseString(), X2ReportResultVo.class);
                        }else {
                            LogUtil.e("======获取失败，请检查网络");
                        }
                    }
                }
                return (T) x2ReportResultVo;
            }
        });


        Thread paThread = new KstThreadO(item, handler);
        paThread.start();


    }

    /**
     * True only while a popup instance exists and is on screen.
     */
    public boolean isShowing() {
        return remotepwdPopup != null && remotepwdPopup.isShowing();
    }

    /**
     * Closes the progress dialog and any open password popup. When NetUtil.checkNet() is -1 only a
     * toast is shown. Otherwise a new popup view is inflated, its close, cancel and OK buttons are
     * routed to onClick, and it is shown on the UI thread unless the activity is finishing.
     */
    public void showPopWin() {
        closeProgressDialog(context);
        if (isShowing()) {
            remotepwdPopup.dismiss();
        }
        int checkNet = NetUtil.checkNet();
        if (checkNet == -1) { // 网络未连接
            ToastUtil.getInstance().showToast(context, R.string.net_not_connect);
        } else {
            LayoutInflater layInflater = getLayoutInflater();
            remotepwd_popupView = layInflater.inflate(R.layout.remote_pwd_popup, null);
            remotepwd_close_ = (ImageButton) remotepwd_popupView.findViewById(R.id.remotepwd_close_);
            remotepwd_close_.setOnClickListener(this);
            text_remotepwd_name = (EditText) remotepwd_popupView.findViewById(R.id.text_remotepwd_name);

            remotepwd_btn_cancel = (Button) remotepwd_popupView.findViewById(R.id.remotepwd_btn_cancel);
            remotepwd_btn_cancel.setOnClickListener(this);

            remotepwd_btn_ok = (Button) remotepwd_popupView.findViewById(R.id.remotepwd_btn_ok);
            remotepwd_btn_ok.setOnClickListener(this);

            remotepwdPopup = new PopupWindow(remotepwd_popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            PopupWindowUtil.initPopup(remotepwdPopup, context.getResources().getDrawable(R.drawable.black_bg));
            runOnUiThread(new Runnable() {
                public void run() {
                    if (!isFinishing()) {
                        remotepwdPopup.showAtLocation(remotepwd_popupView, Gravity.CENTER, 0, 0);
                        // Dismissing the popup by any route clears remotepwdPopup through
                        // onDismissSearchView, so the next showPopWin starts from a fresh
                        // instance.
                        remotepwdPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                            public void onDismiss() {
                                onDismissSearchView();
                            }
                        });
                    }
                }
            });
        }
    }

    public void onDismissSearchView() {
        if (remotepwdPopup != null) {
            if (remotepwdPopup.isShowing()) {
                remotepwdPopup.dismiss();
            }
            remotepwdPopup = null;
        }
    }

    /**
     * The view argument is ignored; this always dismisses the current password popup if it is
     * showing.
     */
    public void closePopup(View view) {
        dismissSearchView();
    }

    public void dismissSearchView() {
        if (isShowing()) {
            if (remotepwdPopup != null) {
                remotepwdPopup.dismiss();
            }
        }
    }

    @Override
    public void finish() {
        hideKeyBoard(getWindow().getDecorView());
        if (handler != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    LogUtil.e(getClass().getSimpleName() + " on finish() > remoteCallBackAndMessages ");
                    handler.removeCallbacksAndMessages(null);
                }
            }, 1100L);
        }
        super.finish();
    }

    // 开关状态变化
    class XXOnCheckedChangeListener1 implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (RemoteUtils.getInstance().isFastDoubleCheckClick()) {
                LogUtil.e("点击太快");
                onoff_checkbox.setOnCheckedChangeListener(null);
                onoff_checkbox.setChecked(!isChecked);
                onoff_checkbox.setOnCheckedChangeListener(xxOnCheckedChangeListener1);
            } else {
                if (isSceneFlag.get() != 1) {
                    if (xrepeater != null && xrepeater.getStatus() == 0) {
                        // 控制器不在线 0的时候
                        ToastUtil.getInstance().showToast(context, "控制器不在线");
                        // xisCheck ends up as the opposite of the current checked state, which
                        // puts the box back where it was before the user's tap.
                        boolean xisCheck;
                        xisCheck = false;
                        if (!onoff_checkbox.isChecked()) {
                            xisCheck = true;
                        }
                        // 恢复原来的状态
                        onoff_checkbox.setOnCheckedChangeListener(null);
                        onoff_checkbox.setChecked(xisCheck);
                        onoff_checkbox.setOnCheckedChangeListener(xxOnCheckedChangeListener1);
                        return;
                    }
                }

                boolean returnFlag = sendControlCode(isChecked, xelectrical.getNuid(), 999999999);
                LogUtil.e("1returnFlag=" + returnFlag);

                // In scene mode sendControlCode always returns false, so this branch is taken and
                // the new checkbox value is kept for the scene item. Example: scene mode without
                // network gives a not-connected toast, but the box stays toggled.
                if (!returnFlag) {
                    // 直接转换正常状态
                    if (isSceneFlag.get() != 1)
                    {
                        boolean isRecovery = true;
                        isRecovery = !onoff_checkbox.isChecked();
                        onoff_checkbox.setOnCheckedChangeListener(null);
                        onoff_checkbox.setChecked(isRecovery);
                        onoff_checkbox.setOnCheckedChangeListener(xxOnCheckedChangeListener1);
                    }
                }
            }
        }
    }
}
