/*
 * Shows and controls one on/off socket device named by the intent's electricaluuId, either live or
 * as a step recorded for a scene. Toggling onoff_checkbox calls sendControlCode, which posts a
 * framed RepeaterRequestEvent on the event bus when the repeater is on the same Wi-Fi, or uses
 * forwardControlCode to send the command over HTTP with the repeater's remote password. Replies
 * from the @Subscriber methods and the HTTP callback become messages for the WeakHandlerO at the
 * end, which repaints or reverts the switch. The same handler drives device deletion and its sync,
 * restoring the saved electrical on failure.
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

/**
 * 控制界面
 */
public class ChooseScoketControlActivity extends BaseActivity implements View.OnClickListener {

    // 标题
    private TextView  textview_fragment_top_name , image_fragment_top_back;
    /**
     * Checked means on (stored status 255). Every programmatic change first detaches
     * xxOnCheckedChangeListener1 and reattaches it afterwards, so repainting from stored or
     * reported state never sends a command back to the device.
     */
    private CheckBox onoff_checkbox;
    private SceneItemEntity sceneItemEntity;
    private ImageView imageView_temple_icon, imageview_warnicon;
    /**
     * Visibility of this icon container decides in initButtonAndBackImage whether the warning
     * message row and its button are shown; the icon is also raised for enablestatus 1 and for a
     * repeater with status 0.
     */
    private RelativeLayout relativeLayout_warnicon = null;
    private TextView textView_nowtemple;
    /**
     * Menu of four actions built by initPopWinData; refreshEnableStatus later rewrites action 0's
     * icon and title, and clicks are dispatched on the icon id, so that slot then acts as the
     * enable or disable switch.
     */
    private TitlePopup titlePopup = null;
    private TextView textview_fragment_right_name;
    private RelativeLayout relativeLayout_opt_main;

    // 是否是联动标志
    private String linkage;
    // 电器uuid
    private String electricaluuId = null;
    // 控制器uuid
    private String controluuId = null;
    // 路由器uuid
    private String repeateruuId = null;
    // 是否是场景标记
    private String sceneFlag = null;

    /**
     * Device record for electricaluuId, reloaded from ElectricalDaoImpl in onResume, onStop, the
     * scene branch of onClick and several handlers; most methods here read it directly and expect
     * the device to exist in the local database.
     */
    private Electrical xelectrical = null;
    /**
     * Repeater that owns the device. Its network flag and Wi-Fi SSID pick the local or forwarded
     * send path, its status 0 blocks toggling, and its owner account gates the menu actions;
     * forwardControlCode and the RepeaterOnOffEvent subscriber replace it with a fresh lookup.
     */
    private Repeater xrepeater = null;
    private Button btn_warning_icon;
    private AtomicInteger isInputpwdFlag = new AtomicInteger(0);
    private TextView textView_warning;
    private RelativeLayout relativeLayout_warningmsg;
    /**
     * Last switch state and node id passed to forwardControlCode; message 16 reuses them to resend
     * the same command after the user enters a password in the popup.
     */
    private boolean ischeck;
    private int nuid;
    /**
     * Set to this activity in onCreate and used for dialogs, toasts and the progress dialog
     * helpers.
     */
    private  Context context ;
  
	/**
	 * Selecting a linkage device elsewhere closes this screen without saving anything.
	 */
	@Subscriber
	public void onAsyncTaskResult(SelectAssoEqumentEvent event) {
		LogUtil.e(getClass().getSimpleName() + "选择联动 SelectAssoEqumentEvent()");
		finish();
	}
	
	/**
	 * Result of the local sync posted by message 13 under tag_delete_socket_equment after the
	 * device was deleted locally: success goes to message 88, failure carries the result code to
	 * message 84, which may offer the sync-conflict dialog.
	 */
	@Subscriber(tag = "tag_delete_socket_equment")
	public synchronized void onAsyncTaskResult(LocalSyncDoneEvent event) {
		try {
			LogUtil.e("返回:" + event);
			if (event.isSuccess()) {
				handler.sendEmptyMessage(88);
			} else {
				handler.obtainMessage(84, event.getResultCode())
						.sendToTarget();
			}
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}
	}
	
	
	/**
	 * Result of the second sync started from synRepeaterConfirm under
	 * tag_delete_socket_equment_confirm; routed to messages 488 and 484, whose
	 * removeCallbacksAndMessages also cancels the pending 7778 timeout.
	 */
	@Subscriber(tag = "tag_delete_socket_equment_confirm")
	public synchronized void onAsyncTaskResultXX(LocalSyncDoneEvent event) {
		try {
			LogUtil.e(">>返回:" + event);
			if (event.isSuccess()) {
				handler.sendEmptyMessage(488);
			} else {
				handler.obtainMessage(484, event.getResultCode())
						.sendToTarget();
			}
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}
	}
    

    /**
     * Only result code 10220 opens the dialog; any other value does nothing. Both buttons reload
     * the account's LocalSyncEntity and return quietly if it is missing, otherwise show a progress
     * dialog, post a LocalSyncEvent tagged for onAsyncTaskResultXX and arm message 7778 as a
     * 50-second timeout.
     */
    private void synRepeaterConfirm(String resultCodeX) {
		if (resultCodeX != null && "10220".equals(resultCodeX)) {
			new AlertDialog.Builder(context).setTitle(getString(R.string.t_Prompt)).setMessage(getString(R.string.v_sync_diff))
				.setNegativeButton(getString(R.string.v_updatef_local), new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int which) {
	                        dialog.dismiss();
	                        // The negative button copies the server's last update time, stored
	                        // under the user name plus "_serverlastupdatedate", into the local
	                        // record, falling back to the current time when none was stored, and
	                        // starts the sync with the first flag true.
	                        LocalSyncEntity localSyncEntity = LocalSyncEntityDaoImpl.getInstance().findObjByAccount(SharedPreferencesUtils.getInstance().getUserName());
	                        if (localSyncEntity == null || localSyncEntity.isEmpty()) {
	                            return;
	                        }
	                        // 将服务上次更新时间同步到本地
	                        String currDateN = RemoteUtils.getInstance().getCurrDateNow();
	                        String serverLastUpdate = SharedPreferencesUtils.getInstance().getStringValByKey(SharedPreferencesUtils.getInstance().getUserName() + "_serverlastupdatedate", currDateN);
	                        LogUtil.e("currDateN=" + currDateN + " serverLastUpdate=" + serverLastUpdate);
	                        localSyncEntity.setLastupdatetime(serverLastUpdate);
	                        LocalSyncEntityDaoImpl.getInstance().updateLocalSyncEntity(localSyncEntity);
	                        KstDialogUtil.getInstance().showProgressDialog(context, 0, "");
	                        EventBus.getDefault().post(new LocalSyncEvent(true, false, "tag_delete_socket_equment_confirm"));
	                        handler.sendEmptyMessageDelayed(7778, 50000);
	                    }
	                }).setPositiveButton(getString(R.string.v_updatef_server), new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int which) {
	                        dialog.dismiss();
	                        LocalSyncEntity localSyncEntity = LocalSyncEntityDaoImpl.getInstance().findObjByAccount(SharedPreferencesUtils.getInstance().getUserName());
	                        if (localSyncEntity == null || localSyncEntity.isEmpty()) {
	                            return;
	                        }
	                        // The positive button clears the last sync time and stamps the local
	                        // update time with now before starting the sync with the first flag
	                        // false.
	                        localSyncEntity.setLastsyntime("");
	                        localSyncEntity.setLastupdatetime(RemoteUtils.getInstance().getCurrDateNow());
	                        LocalSyncEntityDaoImpl.getInstance().updateLocalSyncEntity(localSyncEntity);
	                        KstDialogUtil.getInstance().showProgressDialog(context, 0, "");
	                        EventBus.getDefault().post(new LocalSyncEvent(false, false, "tag_delete_socket_equment_confirm"));
	                        handler.sendEmptyMessageDelayed(7778, 50000);
	                    }
	                }).create().show();
		} 
    }
	
    /**
     * Set only in deleteEqumentConfirm, so it stays null and the restore steps in the handler do
     * nothing unless a delete was confirmed on this screen.
     */
    private Electrical electrical = null;
    
    
    /**
     * Refreshes the switch and warning views from the stored status after a warning change;
     * nothing is repainted when no status record exists for the device.
     */
    @Subscriber
	public void onAsyncTaskResult(ZwareWarningChangeEvent event) {
		LogUtil.e(getClass().getSimpleName() + " ZwareWarningChangeEvent()");
		xelectrical = ElectricalDaoImpl.getInstance().findElectricalByUuId(electricaluuId, SharedPreferencesUtils.getInstance().getUserName());
		Appliancestatus tmpAppliancestatus = AppliancestatusDaoImpl.getInstance().findAppStatusById(SharedPreferencesUtils.getInstance().getUserName(), xelectrical.getRepeateruuId(), xelectrical.getElectricalType(),
				xelectrical.getNuid());
		LogUtil.e("tmpAppliancestatus=" + tmpAppliancestatus);
		if (tmpAppliancestatus != null && !tmpAppliancestatus.isEmpty()) {
			initButtonAndBackImage(tmpAppliancestatus.getStatus(), tmpAppliancestatus.getEnablestatus());
		}
	}
	
	/**
	 * Only events for the single-key socket type are applied. Status 255 checks the box and 0
	 * unchecks it, each only when the box differs; any other value leaves the box alone. The
	 * background is closed only for 0, so e.g. status 251 shows the open image.
	 */
	@Subscriber
	public void onAsyncTaskResult(SocketStateChangeEvent event) {
		try {
			LogUtil.e("SocketStateChangeEvent====" + event);
			if (!event.getDevicetype().equals(IRemoteConstant.derviceType_socket_key11)) {
				LogUtil.e("非一位开关操作");
				return;
			}
			int status = event.getStatus();
			LogUtil.e("状态====" + status);
			if (status == 255 && !onoff_checkbox.isChecked()) {
				onoff_checkbox.setOnCheckedChangeListener(null);
				onoff_checkbox.setChecked(true);
				onoff_checkbox.setOnCheckedChangeListener(xxOnCheckedChangeListener1);
			} else if (status == 0 && onoff_checkbox.isChecked()) {
				onoff_checkbox.setOnCheckedChangeListener(null);
				onoff_checkbox.setChecked(false);
				onoff_checkbox.setOnCheckedChangeListener(xxOnCheckedChangeListener1);
			}
			if (status == 0) {
				relativeLayout_opt_main.setBackgroundResource(R.drawable.socket_close);
			} else {
				relativeLayout_opt_main.setBackgroundResource(R.drawable.socket_open);
			}
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}
	}
	
	/**
	 * 发送指令
	 * 
	 * @param ischeck （true: 开; false:关）
	 * @param nuid
	 * @param resId
	 */
	private synchronized boolean sendControlCode(boolean ischeck, int nuid, int resId) {
		// Returns true when a command was handed off, either to the event bus or to the HTTP
		// forward; false tells the checkbox listener to revert. The method lock plus sendOjb
		// serialise sends. In scene mode nothing is sent and false is returned, but the listener
		// keeps the new state there so it can be recorded.
		boolean returnFlag = false;
		synchronized (sendOjb) {
			// The two request UUID shorts go into the command as its ipbyte and radombyte
			// arguments; the same pair becomes the event's client request id on the LAN path.
			short[] requestUUID = new XEncryptByteUtil().getClientRequestUUID();
			// 获取发送指令字节数组
			short[] bytesBus = convertBusinessBytesX(ischeck, nuid, requestUUID[0], requestUUID[1], true, false, 2);
			// Send path: no network gives a toast and false; scene mode sends nothing; a repeater
			// marked network 1 or on a different SSID than the phone is reached through
			// forwardControlCode; otherwise the command goes to the repeater on the LAN via the
			// event bus.
			if (!NetUtil.isNetworkAvailable()) {
				ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.t_netnotconnected));
			} else if (isSceneFlag.get() == 1) {
				// 场景不用发送
			} else if (xrepeater.getNetwork() == 1 || !xrepeater.getWifiSsId().equals(RemoteUtils.getInstance().getSSid())) {
				// 不在同一局域网时走网络转发
				returnFlag = forwardControlCode(null, resId, ischeck, nuid);
			} else {
				// 发送广播
				RepeaterRequestEvent repeaterRequestEvent = new RepeaterRequestEvent();
				repeaterRequestEvent.setClientRequestId(TLVParseUtils.getInstance().byteArrayToShort(requestUUID));
				if (xrepeater == null || xrepeater.isEmptyRepeater()) {
					xrepeater = RepearterDaoImpl.getInstance().findRepeaterByUUid(repeateruuId, SharedPreferencesUtils.getInstance().getUserName());
				}
				repeaterRequestEvent.setNewMouleIp(xrepeater.getRepeaterIp());
				repeaterRequestEvent.setMac(xrepeater.getRepeaterMac());
				repeaterRequestEvent.setRepeaterUuid(repeateruuId);
				repeaterRequestEvent.setRequestUuid("" + resId);
				// 转义非法字符
				Short[] replaceByte = new XEncryptByteUtil().replaceCharacterByte(XEncryptByteUtil.getInstance().toObjects(bytesBus));
				LogUtil.e("转义后:" + TLVParseUtils.getInstance().toHexString(replaceByte));
				// 加包头与包尾
				Short[] dataBytes = new XEncryptByteUtil().addHeadAndFoot2Byte(replaceByte);
				LogUtil.e("加包头包尾后:" + TLVParseUtils.getInstance().toHexString(dataBytes));
				repeaterRequestEvent.setRequestData(XEncryptByteUtil.getInstance().toPrimitives(dataBytes));
				repeaterRequestEvent.setRequestBusinessId(IRemoteConstant.request_business_openorcloseazware_choosesocketcontrolactivity);
				// Registers the pending request in the shared listenerMap; the
				// RepeaterResponseEvent subscriber removes the entry keyed by the response's
				// business id.
				listenerMap.put("400014", 400014);
				closeProgressDialog(context);
				showProgressDialog(context, getString(R.string.t_Prompt), getString(R.string.t_sendctrlcode));
				// The first send after opening waits 500 ms before posting; isFirstOpt is cleared
				// by the first handled repeater response, after which sends post immediately.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						EventBus.getDefault().post(repeaterRequestEvent);
					}
				}, isFirstOpt == true ? 500 : 0);
				returnFlag = true;
            }
        }
        return returnFlag;
    }

    private void showToastMessage(String message) {
        // Routes a toast through message 11 so text produced in the HTTP callback is shown from
        // the handler, which also closes the progress dialog.
        Message msg = handler.obtainMessage();
        msg.what = 11;
        msg.obj = message;
        handler.sendMessage(msg);
    }

    // 通过网络转发控制指令
    private boolean forwardControlCode(String remotepwdValue, int resId, boolean ischeck, int nuid) {
        // Sends the on/off command through the server instead of the LAN. remotepwdValue is
        // non-null only when message 16 retries after the password popup; when that retry gets any
        // reply other than 10007, the typed password is saved to the repeater via message 4545.
        // Returns true only when the HTTP request was started.
        boolean returnFlag = false;
        this.ischeck = ischeck;
        this.nuid = nuid;
        LogUtil.e("index= ischeck=" + ischeck + " nuid=" + nuid);
        String remotePwdCopy = remotepwdValue;
        // When only the uuid is known the device is loaded before use; if it is still missing the
        // user gets the device-not-exist toast and false is returned.
        if (!RemoteUtils.isEmpty(electricaluuId) && (xelectrical == null || xelectrical.isEmpty())) {
            xelectrical = ElectricalDaoImpl.getInstance().findElectricalByUuId(electricaluuId, SharedPreferencesUtils.getInstance().getUserName());
        }
        if (xelectrical == null || xelectrical.isEmpty()) {
            ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.t_elec_notexist));
            returnFlag = false;
        } else {
            // Re-reads the repeater from the device's repeateruuId, replacing whatever xrepeater
            // held before.
            xrepeater = RepearterDaoImpl.getInstance().findRepeaterByUUid(xelectrical.getRepeateruuId(), SharedPreferencesUtils.getInstance().getUserName());
            if (xrepeater == null || xrepeater.isEmptyRepeater()) {
                ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.t_repetear_notexist));
                returnFlag = false;
            } else {
                String deviceid = xrepeater.getRepeateruuId();
                String password = xrepeater.getRemotePwd();
                // A value typed in the popup takes precedence over the stored password.
                // isInputpwdFlag is 1 only after the popup's OK button, and onStart resets it to
                // 0.
                if (isInputpwdFlag.get() == 1 && !RemoteUtils.isEmpty(remotepwd_value)) {
                    password = remotepwd_value;
                }
                if (isSceneFlag.get() == 1) {
                    // 场景不发送
                	returnFlag = false;
                } else {
                    // 不在同一局域网且没有密码时弹出密码输入框
                    if (!(xrepeater.getNetwork() != 1 && xrepeater.getWifiSsId().equals(RemoteUtils.getInstance().getSSid())) && RemoteUtils.isEmpty(password)) {
                        closePopup(remotepwd_popupView);
                        showPopWin();
                        return returnFlag;
                    }
                    if (!NetUtil.isNetworkAvailable()) {
                        ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.t_netnotconnected));
                        returnFlag = false;
                    } else {
                        short[] requestUUID = new XEncryptByteUtil().getClientRequestUUID();
                        // Unlike the LAN path, the second request byte is fixed at 1 here. A null
                        // result means the TLV builder threw and convertBusinessBytesX logged and
                        // swallowed the exception.
                        short[] bytesBus = convertBusinessBytesX(ischeck, nuid, requestUUID[0], (short) 1, true, false, 2);
                        if (bytesBus == null) {
                            ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), "码库不存在");
                            return false;
                        }
                        // 获取指令数组
                        short[] irCodeBytes = bytesBus;
                        if (irCodeBytes != null) {
                            StringBuffer irCodeBuff = new StringBuffer("[");
                            // Serialises the command without its first four values and its last
                            // one: for a 10-value command, indices 4 to 8 become
                            // "[v4,v5,v6,v7,v8]", sent as the zwavecommand parameter.
                            for (int i = 4; i < irCodeBytes.length; i++) {
                                if (i == (irCodeBytes.length - 2)) {
                                    irCodeBuff.append(irCodeBytes[i]);
                                    break;
                                } else {
                                    irCodeBuff.append(irCodeBytes[i]).append(",");
                                }
                            }
                            irCodeBuff.append("]");
                            String infraredcode = irCodeBuff.toString();
                            // The encrypted password is rendered as a bracketed list of signed
                            // byte values for the log line below.
                            byte[] pwdEncrybyte = EncryptPassword.encrypt(String.valueOf(password));
                            StringBuffer pwdEncyBuff = new StringBuffer("[");
                            for (int i = 0; i < pwdEncrybyte.length; i++) {
                                if (i == pwdEncrybyte.length - 1) {
                                    pwdEncyBuff.append(pwdEncrybyte[i]);
                                } else {
                                    pwdEncyBuff.append(pwdEncrybyte[i]).append(",");
                                }
                            }
                            pwdEncyBuff.append("]");
                            String encyPwd = pwdEncyBuff.toString();
                            LogUtil.e(getClass().getSimpleName() + " 转发zware控制命令 deviceid=" + deviceid + " zwavecommand=" + infraredcode);
                            LogUtil.e(getClass().getSimpleName() + " 加密后为:" + encyPwd);
                            // The callback first sends message 17 to close the progress dialog.
                            // Status 4 is reported as no network; status 1 parses resultCode from
                            // the JSON body; any other status or a parse exception counts as a
                            // failure. Failures post message 999999999 with resId so the switch is
                            // repainted from the stored state.
                            OKHttpXClientUtil hcu = new OKHttpXClientUtil(Config.URL_FORWARD_CONTROLCODE, OKHttpXClientUtil.METHOD_POST, new OKHttpXClientUtil.NetClientCallback() {
                                @Override
                                public void execute(int status, String response, List<HttpCookie> cookieList) {
                                    handler.sendEmptyMessage(17);
                                    closeProgressDialog(context);
                                    LogUtil.e("response===" + response);
                                    if (status == 4) {
                                        showToastMessage(getString(R.string.t_netnotconnected));
                                        handler.obtainMessage(999999999, resId + "").sendToTarget();
                                        return;
                                    } else if (status == 1) {
                                        try {
                                            String resultCode = JsonUtils.getObject(response).getString("resultCode");
                                            LogUtil.e("resultCode===" + resultCode);
                                            // Success posts 999999998 with resId; the handler
                                            // repaints only when resId is "999999999", the id used
                                            // by the checkbox listener, so a retry from the
                                            // password popup (resId 1) leaves the view as it is.
                                            if (resultCode != null && "0".equals(resultCode)) {
                                                showToastMessage(getString(R.string.v_ctrlfromnetok));
                                                // 返回成功请求成功
                                                handler.obtainMessage(999999998, resId + "").sendToTarget();
                                                if (!RemoteUtils.isEmpty(remotePwdCopy)) {
                                                    Message xmsg = handler.obtainMessage();
                                                    xmsg.what = 4545;
                                                    xmsg.obj = remotePwdCopy;
                                                    handler.sendMessage(xmsg);
                                                }
                                            } else {
                                                // 10007 skips saving the typed password and reopens
                                                // the popup through message 888. Any other code goes
                                                // to message 101, where 10012 triggers relogin and
                                                // the rest are shown via getErrorCodeMsg.
                                                if (resultCode.equals("10007")) {
                                                    showToastMessage(getString(R.string.t_passwd_error));
                                                    handler.obtainMessage(999999999, resId + "").sendToTarget();
                                                    handler.obtainMessage(888).sendToTarget();
                                                    return;
                                                }
                                                handler.obtainMessage(999999999, resId + "").sendToTarget();
                                                Message msg = handler.obtainMessage();
                                                msg.what = 101;
                                                msg.obj = resultCode;
                                                handler.sendMessage(msg);
                                                if (!RemoteUtils.isEmpty(remotePwdCopy)) {
                                                    Message xmsg = handler.obtainMessage();
                                                    xmsg.what = 4545;
                                                    xmsg.obj = remotePwdCopy;
                                                    handler.sendMessage(xmsg);
                                                }
                                                return;
                                            }
                                        } catch (Exception e) {
                                            LogUtil.e(Log.getStackTraceString(e));
                                            handler.obtainMessage(999999999, resId + "").sendToTarget();
                                            showToastMessage(getString(R.string.v_ctrlfromnetfail));
                                        }
                                    } else {
                                        handler.obtainMessage(999999999, resId + "").sendToTarget();
                                        showToastMessage(getString(R.string.v_ctrlfromnetfail));
                                    }
                                    closeProgressDialog(context);
                                }
                            });
                            hcu.addParam("password", password);
                            hcu.addParam("deviceid", deviceid);
                            hcu.addParam("zwavecommand", infraredcode);
                            showProgressDialog(context, getString(R.string.t_Prompt), getString(R.string.v_ctrlfromneting));
                            OkPersistentCookieStore cookieStore = new OkPersistentCookieStore();
                            hcu.asyncConnectNew(cookieStore);
                            returnFlag = true;
                        } else {
                            ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.v_codeerror2));
                            returnFlag = false;
                        }
                    }
                }
            }
        }
        return returnFlag;
    }

    /**
     * 方法功能：构造Socket 控制指令
     *
     * @param ischeck （true: 开; false:关）
     */
    private short[] convertBusinessBytesX(boolean ischeck, int nuid, short ipbyte, short radombyte, boolean isFullMode, boolean isScence, int optFlag) {
        // Builds the raw command with TLVServiceImpl's open or close builder chosen by ischeck,
        // using the logged-in user name and nuid. Live sends pass full mode, no scene and opt flag
        // 2; scene recording passes not full mode, scene and opt flag 3 or 4. Returns null if the
        // builder throws.
        short[] bytesBus = null;
        try {
            LogUtil.e("index== username= " + SharedPreferencesUtils.getInstance().getUserName());
            if (ischeck) {
                bytesBus = XEncryptByteUtil.getInstance().toPrimitives(TLVServiceImpl.getInstance().toBuilderOpenSocket(SharedPreferencesUtils.getInstance().getUserName(), nuid, ipbyte, radombyte, isFullMode, isScence, optFlag));
            } else {
                bytesBus = XEncryptByteUtil.getInstance().toPrimitives(TLVServiceImpl.getInstance().toBuilderCloseSocket(SharedPreferencesUtils.getInstance().getUserName(), nuid, ipbyte, radombyte, isFullMode, isScence, optFlag));
            }
        } catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
        }
        return bytesBus;
    }

    /**
     * requestWindowFeature has to run before setContentView, as Android requires. The intent
     * extras are read after initView but before initData, which depends on electricaluuId and
     * sceneFlag.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = getLayoutInflater().inflate(R.layout.choose_socket_control, null);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(view);
        context=this;
        EventBus.getDefault().register(this);
        BaseApplication.getInstance().addActivity(this);
        initView(view);
        // 获取上个界面传来的参数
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
     * Only looks up views; listeners, titles and images are set in initData.
     */
    private void initView(View view) {
        // 返回
        image_fragment_top_back = (TextView) view.findViewById(R.id.image_fragment_top_back);

        // 标题
        textview_fragment_top_name = (TextView) view.findViewById(R.id.textview_fragment_top_name);
        textview_fragment_right_name = (TextView) view.findViewById(R.id.textview_fragment_right_name);
        relativeLayout_warnicon = (RelativeLayout) view.findViewById(R.id.relativeLayout_warnicon);
        imageview_warnicon = (ImageView) view.findViewById(R.id.imageview_warnicon);
        // 开关
        onoff_checkbox = (CheckBox) view.findViewById(R.id.onoff_checkbox);
        relativeLayout_opt_main = (RelativeLayout) view.findViewById(R.id.relativeLayout_opt_main);

        textView_nowtemple = (TextView) view.findViewById(R.id.textView_nowtemple);
        imageView_temple_icon = (ImageView) view.findViewById(R.id.imageView_temple_icon);
        relativeLayout_warningmsg = (RelativeLayout) view.findViewById(R.id.relativeLayout_warningmsg);
        textView_warning = (TextView) view.findViewById(R.id.textView_warning);
        btn_warning_icon = (Button) view.findViewById(R.id.btn_warning_icon);
        titlePopup = new TitlePopup(this, -2, -2);
        onoff_checkbox = (CheckBox) view.findViewById(R.id.onoff_checkbox);
        imageview_linkage = (ImageView) view.findViewById(R.id.imageview_linkage);
        imageview_timing = (ImageView) view.findViewById(R.id.imageview_timing);

    }

    private ImageView imageview_linkage, imageview_timing;
    private AtomicInteger isSceneFlag = new AtomicInteger(0);
    private  Object sendOjb = new Object();
    private XXOnCheckedChangeListener1 xxOnCheckedChangeListener1;

    /**
     * Runs from onCreate and again from every onResume that finds the device, so it has to be
     * repeatable: it creates a fresh checkbox listener, rebuilds the popup menu from scratch and
     * repaints all icons. A non-empty sceneFlag turns the right title button into a done button
     * and sets isSceneFlag to 1, which suppresses sending and warnings.
     */
    private void initData() {
        xxOnCheckedChangeListener1 = new XXOnCheckedChangeListener1();
        // 添加监听事件
        image_fragment_top_back.setOnClickListener(this);
        textview_fragment_top_name.setText(getString(R.string.v_socket));
        textview_fragment_right_name.setOnClickListener(this);
        if (RemoteUtils.isEmpty(sceneFlag)) {// 如果为空，不是场景标识
            textview_fragment_right_name.setBackgroundResource(R.drawable.rightopt_more_selector);
            textview_fragment_right_name.setText("");
            isSceneFlag.set(0);

        } else {// 如果不为空
            textview_fragment_right_name.setText(getString(R.string.v_done));
            isSceneFlag.set(1);
        }
        // 开关
        onoff_checkbox.setOnCheckedChangeListener(xxOnCheckedChangeListener1);
        // Taps on the main area vibrate but match no branch in onClick, so toggling happens only
        // through the checkbox listener.
        relativeLayout_opt_main.setOnClickListener(this);
        // 查询电器相关信息
        if (!RemoteUtils.isEmpty(electricaluuId)) {
            xelectrical = ElectricalDaoImpl.getInstance().findElectricalByUuId(electricaluuId, SharedPreferencesUtils.getInstance().getUserName());
            if (xelectrical != null && !xelectrical.isEmpty()) {
                textview_fragment_top_name.setText(xelectrical.getElectricalName());
            }

        }
        if (!RemoteUtils.isEmpty(electricaluuId) && (xelectrical == null || xelectrical.isEmpty())) {
            xelectrical = ElectricalDaoImpl.getInstance().findElectricalByUuId(electricaluuId, SharedPreferencesUtils.getInstance().getUserName());
        }
        xrepeater = RepearterDaoImpl.getInstance().findRepeaterByUUid(xelectrical.getRepeateruuId() == null ? "" : xelectrical.getRepeateruuId(), SharedPreferencesUtils.getInstance().getUserName());
        initPopWinData();
        // 初始化按钮和背景
        initButtonAndBackImage(1, 0);
        // initButtonAndBackImage was called with enable status 0, so the stored enable flag is
        // applied separately here.
        initEnableStatus();
        // The timing and linkage icons are coloured by whether a timing or an associated scene
        // item exists for this device; onStart repeats this so changes made on those screens show
        // on return.
        boolean isExistTiming = TimingEntityDaoImpl.getInstance().isExistByElecuuId(electricaluuId, SharedPreferencesUtils.getInstance().getUserName());
        if (isExistTiming) {
            imageview_timing.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_timing_f));
        } else {
            imageview_timing.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_timing_gray));
        }
        imageview_timing.setVisibility(View.VISIBLE);
        //判断是否存在关联场景
        boolean isExstisAssoScen = AssoScenceItemDaoImpl.getInstance().isExsitsAssoScenceItemEntity(electricaluuId, SharedPreferencesUtils.getInstance().getUserName());
        if (isExstisAssoScen) {
            imageview_linkage.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_linkage_f));
        } else {
            imageview_linkage.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_linkage_gray));
        }
        imageview_linkage.setVisibility(View.VISIBLE);
    }
    
	/**
	 * Only 255 checks the box; 0 and every other status, such as 251, 252 or -1, leave it
	 * unchecked.
	 */
	private void initOnOffCheckbox(int statuses) {
		onoff_checkbox.setOnCheckedChangeListener(null);
		onoff_checkbox.setChecked(statuses == 255 ? true : false);
		onoff_checkbox.setOnCheckedChangeListener(xxOnCheckedChangeListener1);
	}
	
	/**
	 * Repaints the background from the current checkbox state: checked maps to 255 and the open
	 * image, unchecked to 0 and the closed image. The initOnOffCheckbox call writes back the same
	 * state, so the box itself does not change.
	 */
	private void changeBackImage() {
		int statuses = 255;
		if (onoff_checkbox.isChecked()) {
			statuses = 255;
		} else {
			statuses = 0;
		}
		if (statuses == 0) {
			relativeLayout_opt_main.setBackgroundResource(R.drawable.socket_close);
			initOnOffCheckbox(statuses);
		} else {
			relativeLayout_opt_main.setBackgroundResource(R.drawable.socket_open);
			initOnOffCheckbox(statuses);
		}
	}
	

	/**
	 * Cleared by the first handled RepeaterResponseEvent; until then LAN sends are delayed by 500
	 * ms.
	 */
	private  boolean isFirstOpt = true;
    
    
    /**
     * Runs after the box has already flipped to b, so each rejection flips it back with the
     * listener detached. A too-fast second tap reverts; a non-scene toggle with repeater status 0
     * toasts and reverts; otherwise sendControlCode is tried with resId 999999999 and a false
     * result reverts outside scene mode. In scene mode the new state is kept so onClick can record
     * it.
     */
    class XXOnCheckedChangeListener1 implements CompoundButton.OnCheckedChangeListener { 
        @Override
        public void onCheckedChanged(CompoundButton arg0, boolean b) {
        	if (RemoteUtils.getInstance().isFastDoubleCheckClick()) {
        		LogUtil.e("点击太快");
    			onoff_checkbox.setOnCheckedChangeListener(null);
    			onoff_checkbox.setChecked(!b);
    			onoff_checkbox.setOnCheckedChangeListener(xxOnCheckedChangeListener1);
    		} else if (isSceneFlag.get() != 1 && xrepeater != null && xrepeater.getStatus() == 0) {
    			ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), "控制器不在线");
    			boolean revertedChecked = false;
    			if (!onoff_checkbox.isChecked()) {
    				revertedChecked = true;
    			} else {
    				revertedChecked = false;
    			}
    			onoff_checkbox.setOnCheckedChangeListener(null);
    			onoff_checkbox.setChecked(revertedChecked);
    			onoff_checkbox.setOnCheckedChangeListener(xxOnCheckedChangeListener1);
    		} else {
    			boolean returnFlag = sendControlCode(b, xelectrical.getNuid(), 999999999);
    			LogUtil.e("1returnFlag=" + returnFlag);
    			if (!returnFlag && isSceneFlag.get() != 1) {// 发送失败且不是场景时还原开关
    				boolean revertedChecked = !onoff_checkbox.isChecked();
    				onoff_checkbox.setOnCheckedChangeListener(null);
    				onoff_checkbox.setChecked(revertedChecked);
    				onoff_checkbox.setOnCheckedChangeListener(xxOnCheckedChangeListener1);
    			}
    		}
        }
    }

    /**
     * 变更背景图片
     */
    private void initButtonAndBackImage(int from, int enablestatus) { 
		// The from argument is only logged. Background and checkbox are repainted only for the
		// single-key socket type, from the stored status. The warning views are then reset and
		// raised for status 251, 252 or -1; -1 also hides btn_warning_icon so a fault cannot be
		// dismissed. enablestatus 1 adds the fault icon, and scene mode hides the warning views
		// again. Exceptions are only logged.
		try {
			LogUtil.e("from===" + from);
			String elecType = xelectrical.getElectricalType();
			Appliancestatus tmpAppliancestatus = AppliancestatusDaoImpl.getInstance().findAppStatusById(SharedPreferencesUtils.getInstance().getUserName(), xelectrical.getRepeateruuId(), xelectrical.getElectricalType(),
					xelectrical.getNuid());
			if (elecType.equals(IRemoteConstant.derviceType_socket_key11)) {
				LogUtil.e("tmpAppliancestatus==" + tmpAppliancestatus);
				if (tmpAppliancestatus.getStatus() == 0) { // 处于关的状态
					relativeLayout_opt_main.setBackgroundResource(R.drawable.socket_close);
					initOnOffCheckbox(tmpAppliancestatus.getStatus());
				} else {
					relativeLayout_opt_main.setBackgroundResource(R.drawable.socket_open);
					initOnOffCheckbox(tmpAppliancestatus.getStatus());
				}
			}
			// 初始化警报图标
			relativeLayout_warningmsg.setVisibility(View.INVISIBLE);
			relativeLayout_warnicon.setVisibility(View.INVISIBLE);
			textView_warning.setText("");
			btn_warning_icon.setVisibility(View.VISIBLE);
			if (tmpAppliancestatus.getStatus() == 251) {
				// 拆除警报
				relativeLayout_warningmsg.setVisibility(View.VISIBLE);
				relativeLayout_warnicon.setVisibility(View.VISIBLE);
				imageview_warnicon.setImageResource(R.drawable.icon_dismantle_police);
				textView_warning.setText(getString(R.string.v_remove_alarm));
			} else if (tmpAppliancestatus.getStatus() == 252) {
				// 低电量警报
				relativeLayout_warnicon.setVisibility(View.VISIBLE);
				imageview_warnicon.setImageResource(R.drawable.icon_police);
				textView_warning.setText(getString(R.string.v_lowbatty));
				relativeLayout_warningmsg.setVisibility(View.VISIBLE);
			} else if (tmpAppliancestatus.getStatus() == -1) {
				// 故障
				relativeLayout_warningmsg.setVisibility(View.VISIBLE);
				relativeLayout_warnicon.setVisibility(View.VISIBLE);
				textView_warning.setText(getString(R.string.v_fault_fail));
				btn_warning_icon.setVisibility(View.GONE);
				imageview_warnicon.setImageResource(R.drawable.icon_fault2);
			}
			if (enablestatus == 1) {
				relativeLayout_warnicon.setVisibility(View.VISIBLE);
				imageview_warnicon.setImageResource(R.drawable.icon_fault);
			}
			if (isSceneFlag.get() == 1) {
				relativeLayout_warningmsg.setVisibility(View.INVISIBLE);
				textView_warning.setText("");
				relativeLayout_warnicon.setVisibility(View.INVISIBLE);
			} else {
				// Outside scene mode the warning row and its button listener follow the icon, e.g.
				// enablestatus 1 with status 255 shows the fault icon and also the row with an
				// empty text.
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
     * status is the enablestatus value to send after confirmation: the icon_failed menu item
     * passes 1 and icon_recover passes 0.
     */
    private void toChangeEqumentEnableStatus(final int status) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context) ;
        builder.setTitle(getString(R.string.t_Prompt)).setMessage(getString(R.string.v_edit_equstatusconfirm)).setNegativeButton(getString(R.string.cancel), new AlertDialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setPositiveButton(getString(R.string.ok), new AlertDialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                execChangeEqumentEnableStatus(status);
            }
        }).create().show();
    }

    /**
     * Sets only the fault icon from the stored enable flag; refreshEnableStatus does the same and
     * also relabels the first menu action.
     */
    private void initEnableStatus() {
        try {
            Appliancestatus tmpAppliancestatus = AppliancestatusDaoImpl.getInstance().findAppStatusById(SharedPreferencesUtils.getInstance().getUserName(), xelectrical.getRepeateruuId(), xelectrical.getElectricalType(), xelectrical.getNuid());
            if (tmpAppliancestatus != null && tmpAppliancestatus.getEnablestatus() == 1) {
                relativeLayout_warnicon.setVisibility(View.VISIBLE);
                imageview_warnicon.setImageResource(R.drawable.icon_fault);
            } else {
                relativeLayout_warnicon.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
        }
    }

    /**
     * When the stored enablestatus is 1 the first menu action becomes icon_recover with the enable
     * title, otherwise icon_failed with the disable title; because initPopWinData dispatches on
     * icon ids, this is what turns action 0 into the enable switch.
     */
    private void refreshEnableStatus() {
        try {
            Appliancestatus tmpAppliancestatus = AppliancestatusDaoImpl.getInstance().findAppStatusById(SharedPreferencesUtils.getInstance().getUserName(), xelectrical.getRepeateruuId(), xelectrical.getElectricalType(), xelectrical.getNuid());
            if (tmpAppliancestatus != null && tmpAppliancestatus.getEnablestatus() == 1) {
                titlePopup.getAction(0).setDrawableId(context, R.drawable.icon_recover);
                titlePopup.getAction(0).setmTitle(getString(R.string.v_enabledevice));
                relativeLayout_warnicon.setVisibility(View.VISIBLE);
                imageview_warnicon.setImageResource(R.drawable.icon_fault);
            } else {
                relativeLayout_warnicon.setVisibility(View.INVISIBLE);
                titlePopup.getAction(0).setDrawableId(context, R.drawable.icon_failed);
                titlePopup.getAction(0).setmTitle(getString(R.string.v_disabledevice));
            }
        } catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
        }
    }

    /**
     * getObject performs a synchronous POST of deviceid, nuid and enablestatus and returns null
     * when the HTTP status is not NET_SUCCESS. update closes the progress dialog and, for result
     * code 0, writes the new enablestatus into the local status record before refreshing the menu
     * and icon; otherwise it shows the server's error text or a generic save failure for null.
     */
    private void execChangeEqumentEnableStatus(final int status) {
        TaskItemO item = new TaskItemO(this);
        item.setListener(new TaskObjectListener() {
            @Override
            public <T> void update(T obj) {
                KstDialogUtil.getInstance().removeDialog(context);
                X2ResultBaseVo tmpX2ResultBaseVo = (X2ResultBaseVo) obj;
                if (tmpX2ResultBaseVo != null && tmpX2ResultBaseVo.getResultCode() == 0) {
                    ToastUtil.getInstance().showToast(context, getString(R.string.v_savesuccess));
                    Appliancestatus tmpAppliancestatus = AppliancestatusDaoImpl.getInstance().findAppStatusById(SharedPreferencesUtils.getInstance().getUserName(), xelectrical.getRepeateruuId(), xelectrical.getElectricalType(), xelectrical.getNuid());
                    tmpAppliancestatus.setEnablestatus(status);
                    AppliancestatusDaoImpl.getInstance().updateAppliancestatus(tmpAppliancestatus);
                    refreshEnableStatus();
                } else {
                    ToastUtil.getInstance().showToast(context, tmpX2ResultBaseVo == null ? getString(R.string.t_save_fail) : IRemoteConstant.getErrorCodeMsg(String.valueOf(tmpX2ResultBaseVo.getResultCode())));
                }
            }

            @Override
            public <T> T getObject() {
                OKHttpXClientUtil hcu = new OKHttpXClientUtil(Config.X2_URL_SETENABLESTATUS, OKHttpXClientUtil.METHOD_POST);
                hcu.addParam("deviceid", xelectrical.getRepeateruuId());
                hcu.addParam("nuid", String.valueOf(xelectrical.getNuid()));
                hcu.addParam("enablestatus", String.valueOf(status));
                OkPersistentCookieStore cookieStore = new OkPersistentCookieStore();
                X2HttpResultVo x2HttpResultVo = hcu.syncConnectNew(cookieStore);
                X2ResultBaseVo x2ResultBaseVo = null;
                if (x2HttpResultVo.getStatus() == OKHttpXClientUtil.NET_SUCCESS) {
                    x2ResultBaseVo = JsonUtils.getGson().fromJson(x2HttpResultVo.getResponseString(), X2ResultBaseVo.class);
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

    private void initPopWinData() {
        // cleanAction first keeps repeated initData runs from stacking duplicate items. Items are
        // added as linkage, modify, timing, delete, and the click listener matches on drawableId
        // rather than position. Enable, disable, edit and delete require the current user to own
        // the repeater; edit and delete also need a connection that is not mobile.
        titlePopup.cleanAction();
        titlePopup.setxnumColumns(4);
        AppliancestatusDaoImpl.getInstance().findAppStatusById(SharedPreferencesUtils.getInstance().getUserName(), xelectrical.getRepeateruuId(), xelectrical.getElectricalType(), xelectrical.getNuid());
        titlePopup.addAction(new ActionItem(this, getString(R.string.v_linkage), R.drawable.icon_linkage));
        titlePopup.addAction(new ActionItem(this, getString(R.string.v_modify), R.drawable.icon_edit_));
        titlePopup.addAction(new ActionItem(this, getString(R.string.v_timing), R.drawable.bg_timing_));
        titlePopup.addAction(new ActionItem(this, getString(R.string.v_optdelete), R.drawable.icon_delete2));
        titlePopup.setItemOnClickListener(new TitlePopup.OnItemOnClickListener() {
            @Override
            public void onItemClick(ActionItem item, int position) {
                if (item.drawableId == R.drawable.icon_failed) {
                    if (!RemoteUtils.getInstance().isRepeaterOwner(SharedPreferencesUtils.getInstance().getUserName(), xrepeater.getOwnerAccount())) {
                        ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), R.string.settingNotOwner);
                    } else {
                        toChangeEqumentEnableStatus(1);
                    }
                } else if (item.drawableId == R.drawable.icon_recover) {
                    if (!RemoteUtils.getInstance().isRepeaterOwner(SharedPreferencesUtils.getInstance().getUserName(), xrepeater.getOwnerAccount())) {
                        ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), R.string.settingNotOwner);
                    } else {
                        toChangeEqumentEnableStatus(0);
                    }
                } else if (item.drawableId == R.drawable.icon_edit_) {
                    if (!RemoteUtils.getInstance().isRepeaterOwner(SharedPreferencesUtils.getInstance().getUserName(), xrepeater.getOwnerAccount())) {
                        ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), R.string.settingNotOwner);
                    } else {
                        if (NetUtil.isNetworkAvailable() && !NetUtil.isMobile()) {
                            toUpdateEqument();
                        } else {
                            ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), R.string.settingNotWifi);
                        }
                    }
                } else if (item.drawableId == R.drawable.bg_timing_) {
                    // Timing is refused when the repeater is unknown or its iversion is 9 or
                    // lower, e.g. 9 shows the unsupported toast and 10 opens TimingListActivity.
                    if (xrepeater == null ||  xrepeater.getIversion()<=9) {
                        ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.v_versionnotsupporttiming));
                    } else {
                    	Intent intent = new Intent(context, TimingListActivity.class);
                        intent.putExtra("electricaluuId", electricaluuId);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                         overridePendingTransition(R.anim.text_slide_in_right, R.anim.text_slide_out_left);
                    }
                } else if (item.drawableId == R.drawable.icon_delete2) {
                    if (!RemoteUtils.getInstance().isRepeaterOwner(SharedPreferencesUtils.getInstance().getUserName(), xrepeater.getOwnerAccount())) {
                        ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), R.string.settingNotOwner);
                    } else {
                        if (NetUtil.isNetworkAvailable() && !NetUtil.isMobile()) {
                        	deleteEqumentConfirm();
                        } else {
                            ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), R.string.settingNotWifi);
                        }
                    }
                } else if (item.drawableId == R.drawable.icon_linkage) {
                    // Passes the device uuid, repeater uuid and nuid as a string, "0" when the
                    // device is missing, to the linkage editor.
                    Intent intent = new Intent(context, AddOrEditLinkage1Activity.class);
                    intent.putExtra("electricaluuId", electricaluuId);
                    intent.putExtra("repeateruuId", repeateruuId);
                    intent.putExtra("nuid", String.valueOf(xelectrical != null ?  xelectrical.getNuid() : 0));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    overridePendingTransition(R.anim.text_slide_in_right, R.anim.text_slide_out_left);
                }
            }
        });
    }

    /**
     * Opens the rename screen for this device; onResume later reloads the name into the title.
     */
    private void toUpdateEqument() {
        Intent intent = new Intent(context, EditEqumentNameActivity.class);
        intent.putExtra("equmentUUID", electricaluuId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        overridePendingTransition(R.anim.text_slide_in_right, R.anim.text_slide_out_left);
    }


    /**
     * The device is loaded into the electrical field before deletion starts, so the handler can
     * write it back if the sync fails or times out.
     */
    private void deleteEqumentConfirm() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(getString(R.string.t_Prompt)).setMessage(getString(R.string.v_confirm_delte)).setNegativeButton(getString(R.string.cancel), new AlertDialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setPositiveButton(getString(R.string.ok), new AlertDialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                electrical = ElectricalDaoImpl.getInstance().findElectricalByUuId(electricaluuId, SharedPreferencesUtils.getInstance().getUserName());
                remoteEqument(electrical);
            }
        }).create().show();
    }
    
    private void remoteEqument(final Electrical electrical) {
    	// Delegates to deleteEleConfig, which loads the device again by electricaluuId; any
    	// exception is only logged.
    	try {
			deleteEleConfig();
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}
	}
    
    
	/**
	 * Packs the repeater and device into a WriteRepeaterVo inside a RepeaterRequestEvent with
	 * business id 30016, then hands just that request data to message 13, which deletes the device
	 * locally and starts the sync. A 30016 repeater response is routed to message 13 or 14 by the
	 * RepeaterResponseEvent subscriber.
	 */
	private void deleteEleConfig() {
		Electrical electrical = ElectricalDaoImpl.getInstance().findElectricalByUuId(electricaluuId,
				SharedPreferencesUtils.getInstance().getUserName());
		RepeaterRequestEvent repeaterRequestEvent = new RepeaterRequestEvent();
		repeaterRequestEvent.setClientRequestId(
				TLVParseUtils.getInstance().byteArrayToShort(new XEncryptByteUtil().getClientRequestUUID()));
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
     * On a repeater on/off change the repeater is re-read and the fault icon reflects status 0;
     * one second later an InitRepeaterServiceEvent is posted.
     */
    @Subscriber
    public synchronized void onAsyncTaskResult(RepeaterOnOffEvent event) {
        try {
            xrepeater = RepearterDaoImpl.getInstance().findRepeaterByUUid(xelectrical.getRepeateruuId(), SharedPreferencesUtils.getInstance().getUserName());
            if (xrepeater != null && xrepeater.getStatus() == 0) {
                relativeLayout_warnicon.setVisibility(View.VISIBLE);
                imageview_warnicon.setImageResource(R.drawable.icon_fault);
            } else {
                relativeLayout_warnicon.setVisibility(View.INVISIBLE);
            }
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    //重启初始化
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
			// Responses for the socket id and 30016 are always handled. Other ids are handled only when
			// isListenerEvent reports them as not registered here. Any handled response ends the
			// first-send delay and closes the progress dialog.
			if (event != null && (event.getRequestBusinessId() == IRemoteConstant.request_business_openorcloseazware_choosesocketcontrolactivity
					|| event.getRequestBusinessId() == 30016
					|| !isListenerEvent(event.getRequestBusinessId()))) {
				isFirstOpt = false;
				listenerMap.remove(String.valueOf(event.getRequestBusinessId()));
				closeProgressDialog(context);
				switch (event.getRequestBusinessId()) {
				// A successful check (response code 1 and tag1 0) hands the original request data
				// to message 13; anything else shows the delete-failed dialog via message 14.
				case 30016:
					closeProgressDialog(context);
					ResultCheckVo resultCheckVo = TLVParseUtils.getInstance().getSocketResult(
							(short[]) event.getResponseData(), event.getResponseDataLen(),
							event.getResponseCode(),
							event.getResponseMessage() + ":" + event.getConnectStatus().getConnectStatusStr());
					if (resultCheckVo != null && resultCheckVo.getResponseCode() == 1
							&& resultCheckVo.getTag1() == 0) {
						Message msg = handler.obtainMessage();
						msg.what = 13;
						msg.obj = event.getRequestData();
						handler.sendMessage(msg);
					} else {
						handler.sendEmptyMessage(14);
					}
					break;
				// For the switch command, a failed check toasts the error for tag1 and sends
				// message 110 to flip the box back; success sends 111, which repaints the
				// background from the box.
				case IRemoteConstant.request_business_openorcloseazware_choosesocketcontrolactivity:
					ResultCheckVo resultCheckVoX = TLVParseUtils.getInstance().getSocketResult(
							(short[]) event.getResponseData(), event.getResponseDataLen(),
							event.getResponseCode(),
							event.getResponseMessage() + ":" + event.getConnectStatus().getConnectStatusStr());
					LogUtil.e("resultCheckVoX==" + resultCheckVoX + "　　");
					if (resultCheckVoX == null || resultCheckVoX.getResponseCode() != 1
							|| resultCheckVoX.getTag1() != 0) {
						ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(),
								IRemoteConstant.getErrorCodeMsg(String.valueOf(resultCheckVoX.getTag1())));
						handler.obtainMessage(110, event.getRequestUuid()).sendToTarget();
					} else { // 操作成功，刷新开关状态
						handler.sendEmptyMessage(111);
					}
					break;
				}
			}
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}
	}


    /**
     * Resets the password flag and repaints from stored state each time the screen becomes
     * visible. Battery icon: 70 or more is full, 30 or less empty, else half, so 50 shows half and
     * 30 shows empty. The fault icon is then raised when the repeater reports status 0.
     */
    @Override
    protected void onStart() {
        super.onStart();
        isInputpwdFlag.set(0);
        handler.sendEmptyMessageDelayed(4, 200);
        if (xelectrical != null && !xelectrical.isEmpty()) {
            Appliancestatus appliancestatus = AppliancestatusDaoImpl.getInstance().findAppStatusById(SharedPreferencesUtils.getInstance().getUserName(), xelectrical.getRepeateruuId(), xelectrical.getElectricalType(), xelectrical.getNuid());
            if (appliancestatus != null && !appliancestatus.isEmpty()) {
                String battyval = String.format(getString(R.string.v_battery_left), String.valueOf(appliancestatus.getBattery()));
                textView_nowtemple.setText(battyval + "%");
                imageView_temple_icon.setBackgroundResource(appliancestatus.getBattery() >= 70 ? R.drawable.battery_full : (appliancestatus.getBattery() <= 30 ? R.drawable.battery_empty : R.drawable.battery_half));
                // 初始化按钮和背景
                initButtonAndBackImage(0, appliancestatus.getEnablestatus());
            }
        }
        // A repeater still missing here is looked up by the device's repeateruuId, using an empty
        // id when that is null.
        if (xrepeater == null || xrepeater.isEmptyRepeater()) {
            xrepeater = RepearterDaoImpl.getInstance().findRepeaterByUUid(xelectrical.getRepeateruuId() == null ? "" : xelectrical.getRepeateruuId(), SharedPreferencesUtils.getInstance().getUserName());
        }
        // 判断分贝器是否离线
        if (xrepeater != null && !xrepeater.isEmptyRepeater() && xrepeater.getStatus() == 0) {
            relativeLayout_warnicon.setVisibility(View.VISIBLE);
            imageview_warnicon.setImageResource(R.drawable.icon_fault);
        }
        boolean isExistTiming = TimingEntityDaoImpl.getInstance().isExistByElecuuId(electricaluuId, SharedPreferencesUtils.getInstance().getUserName());
        if (isExistTiming) {
            imageview_timing.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_timing_f));
        } else {
            imageview_timing.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_timing_gray));
        }
        imageview_timing.setVisibility(View.VISIBLE);
        //判断是否存在关联场景
        boolean isExstisAssoScen = AssoScenceItemDaoImpl.getInstance().isExsitsAssoScenceItemEntity(electricaluuId, SharedPreferencesUtils.getInstance().getUserName());
        if (isExstisAssoScen) {
            imageview_linkage.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_linkage_f));
        } else {
            imageview_linkage.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_linkage_gray));
        }
        imageview_linkage.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            LogUtil.e("onResume()" + "electricaluuId=" + electricaluuId);
            if (!RemoteUtils.isEmpty(electricaluuId)) {
                xelectrical = ElectricalDaoImpl.getInstance().findElectricalByUuId(electricaluuId, SharedPreferencesUtils.getInstance().getUserName());
                if (xelectrical != null && !xelectrical.isEmpty()) {
                    textview_fragment_top_name.setText(xelectrical.getElectricalName());
                    initData();
                }
            }
        } catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
        }
    }


    /**
     * 方法功能：转换为字符串数组结构
     *
     * @param srcByte
     * @return
     */
    private String convertByte2String(short[] srcByte) {
        // Null gives ""; otherwise values are comma-joined in brackets, e.g. {1,-2,3} gives
        // "[1,-2,3]" and an empty array gives "[]".
        if (srcByte == null)
            return "";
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
     * 方法功能：获取插座操作信息
     *
     * @return
     */
    private String getOpeaterInfo() {
        // Text stored as the scene item's operation name, taken from the checkbox state at the
        // moment the step is saved.
        StringBuffer commandBuffer = new StringBuffer();
        if (onoff_checkbox.isChecked()) {
            commandBuffer.append(getString(R.string.v_socket_open));
        } else {
            commandBuffer.append(getString(R.string.v_socket_close));
        }
        return commandBuffer.toString();
    }

    @Override
    protected void onStop() {
        // Persists the switch as "1" or "0" in the device's airStatusCode on every stop outside
        // scene mode, closes the password popup and drops handler messages 1 to 17; messages with
        // other codes stay queued.
        super.onStop();
        LogUtil.e(getClass().getSimpleName() + " stop() ");
        handler.removeMessages(4);
        StringBuffer sb = new StringBuffer();
        sb.append(onoff_checkbox.isChecked() ? "1" : "0");
        if (!RemoteUtils.isEmpty(electricaluuId) && isSceneFlag.get() == 0) {
            // 目的是为了退出时全局变量更改
            xelectrical = ElectricalDaoImpl.getInstance().findElectricalByUuId(electricaluuId, SharedPreferencesUtils.getInstance().getUserName());
            if (xelectrical != null && !xelectrical.isEmpty()) {
                xelectrical.setAirStatusCode(sb.toString());
                ElectricalDaoImpl.getInstance().updateElectrical(xelectrical);
            }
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
        // Unregisters from the event bus so the @Subscriber methods stop receiving events once the
        // activity is destroyed.
        super.onDestroy();
        LogUtil.ee("=============ondestory()");
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View view) {
        // Every click vibrates first, then is dispatched on view id: back, the right title button,
        // the password popup buttons and the warning button.
        VibratorUtil.setVirbrator(context);
        int i = view.getId();
        if (i == R.id.image_fragment_top_back) {
            if (isSceneFlag.get() != 1) {
                Appliancestatus tmpAppliancestatus = AppliancestatusDaoImpl.getInstance().findAppStatusById(SharedPreferencesUtils.getInstance().getUserName(), xelectrical.getRepeateruuId(),
                        xelectrical.getElectricalType(), xelectrical.getNuid());
                if (tmpAppliancestatus != null) {
                    // Status -1 is kept as is; otherwise the stored status becomes 0 or 255 from
                    // the box. The ReloadChangeTabEvent is posted after 800 ms and still runs
                    // because finish clears the handler only after 1100 ms.
                    tmpAppliancestatus.setStatus(tmpAppliancestatus.getStatus() == -1 ? -1 : (!onoff_checkbox.isChecked() ? 0 : 255));
                    AppliancestatusDaoImpl.getInstance().updateAppliancestatus(tmpAppliancestatus);
                }
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                    	EventBus.getDefault().post(new ReloadChangeTabEvent(R.id.layout_bottom_groups1));
                    }
                }, 800);
            }
            this.finish();
            overridePendingTransition(R.anim.text_slide_in_right, R.anim.text_slide_out_left);
        } else if (i == R.id.textview_fragment_right_name) {
            if (RemoteUtils.isEmpty(sceneFlag)) {
                if (xrepeater == null || xrepeater.isEmptyRepeater()) {
                    xrepeater = RepearterDaoImpl.getInstance().findRepeaterByUUid(xelectrical.getRepeateruuId(), SharedPreferencesUtils.getInstance().getUserName());
                }
                // Outside scene mode the menu opens only when the network is up and the repeater
                // is on the phone's Wi-Fi (network not 1 and same SSID), the user owns it and it
                // is online; otherwise a toast says which check failed.
                if (NetUtil.isNetworkAvailable() && xrepeater.getNetwork() != 1 && xrepeater.getWifiSsId().equals(RemoteUtils.getInstance().getSSid())) {
                    // 判断是否是主人
                    if (xrepeater != null && !xrepeater.isEmptyRepeater()) {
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
                    ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), R.string.settingNotWifi);
                }
            } else { // 场景操作
                if (!RemoteUtils.isEmpty(electricaluuId)) {
                    xelectrical = ElectricalDaoImpl.getInstance().findElectricalByUuId(electricaluuId, SharedPreferencesUtils.getInstance().getUserName());
                    if (xelectrical != null) {
                        sceneItemEntity = new SceneItemEntity();
                        boolean isLinkage = false;
                        // A linkage value containing "_" records the command with opt flag 4,
                        // otherwise 3; e.g. "abc_1" gives 4 and null gives 3. The command is built
                        // from the current box state without being sent, and the same bracketed
                        // string fills the business, send-byte and zwavecommand fields.
                        if (linkage != null && linkage.indexOf("_") != -1) {
                            isLinkage = true;
                        }
                        StringBuffer commandBuffer = new StringBuffer();
                        short[] bytesBus = convertBusinessBytesX(onoff_checkbox.isChecked(), xelectrical.getNuid(), new XEncryptByteUtil().getClientRequestUUID()[0], (short) 1, false, true, isLinkage ? 4 : 3);
                        commandBuffer.append(convertByte2String(bytesBus));
                        sceneItemEntity.setElecBusiness(commandBuffer.toString()); // 按钮操作指令。如果是两位就需要两个指令
                        sceneItemEntity.setElecOpeator(getOpeaterInfo()); // 操作名称 例如打开或者关闭
                        sceneItemEntity.setElecSendByte(commandBuffer.toString()); // 按钮操作指令。如果是两位就需要两个指令
                        sceneItemEntity.setZwavecommand(commandBuffer.toString()); // 按钮操作指令。如果是两位就需要两个指令
                        sceneItemEntity.setElectricaluuId(xelectrical.getElectricaluuId()); // 设备UUID
                        sceneItemEntity.setSceneItemId(RemoteUtils.getInstance().getUUID());
                        sceneItemEntity.setMainKeyId(RemoteUtils.getInstance().getUUID());
                        sceneItemEntity.setUserAccount(SharedPreferencesUtils.getInstance().getUserName());
                        // The AddSceneEvent is posted with tag tag_add_zwaretiming 800 ms later;
                        // finish below clears handler callbacks only after 1100 ms, so the post
                        // still happens.
                        LogUtil.e("save sceneItemEntity:" + sceneItemEntity);
                        // 保存一条数据
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                EventBus.getDefault().post(new AddSceneEvent(new WeakReference<SceneItemEntity>(sceneItemEntity).get(), linkage), "tag_add_zwaretiming");
                            }
                        }, 800);
                    } else {
                        ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.t_elec_notexist));
                    }
                    this.finish();
                } else {
                    ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.t_elec_notexist));
                }


            }
        } else if (i == R.id.onoff_checkbox || i == R.id.relativeLayout_top1) {
            // 开关区域的点击不做处理
        } else if (i == R.id.remotepwd_btn_cancel) {
            closePopup(view);
        } else if (i == R.id.remotepwd_btn_ok) {
            // An empty password only toasts; a typed one goes through message 16, which closes the
            // popup, sets isInputpwdFlag and resends with resId 1.
            if (text_remotepwd_name == null || text_remotepwd_name.getText() == null || "".equalsIgnoreCase(text_remotepwd_name.getText().toString())) {
                ToastUtil.getInstance().showToast(this, getString(R.string.t_inputpwd));
            } else {
                remotepwd_value = text_remotepwd_name.getText().toString();
                Message msg = handler.obtainMessage();
                msg.what = 16;
                msg.obj = remotepwd_value;
                handler.sendMessage(msg);
            }
        } else if (i == R.id.remotepwd_close_) {
            closePopup(remotepwd_popupView);
        } else if (i == R.id.btn_warning_icon) {
            // 解除掉该状态
            final Appliancestatus appliancestatus = AppliancestatusDaoImpl.getInstance().findAppStatusById(SharedPreferencesUtils.getInstance().getUserName(), xelectrical.getRepeateruuId(), xelectrical.getElectricalType(), xelectrical.getNuid());
            // Status 252 is cleared locally by storing status 0 and repainting; every other
            // warning, e.g. 251, is cleared on the server by unalarmnotification first.
            if (appliancestatus.getStatus() == 252) {
            	relativeLayout_warnicon.setVisibility(View.INVISIBLE);
            	if (appliancestatus != null && !appliancestatus.isEmpty()) {
            		appliancestatus.setStatus(0);
            		AppliancestatusDaoImpl.getInstance().updateAppliancestatus(appliancestatus);
            		initButtonAndBackImage(4, appliancestatus.getEnablestatus());
            	}
                relativeLayout_warnicon.setVisibility(View.INVISIBLE);
                relativeLayout_warningmsg.setVisibility(View.INVISIBLE);
            } else {
                unalarmnotification();
            }
        }
    }
    
    @Override
    public void onBackPressed() {
        // Same status write and delayed tab reload as the back button, after the default back
        // handling.
        super.onBackPressed();
        if (isSceneFlag.get() != 1) {
            Appliancestatus tmpAppliancestatus = AppliancestatusDaoImpl.getInstance().findAppStatusById(SharedPreferencesUtils.getInstance().getUserName(), xelectrical.getRepeateruuId(),
                    xelectrical.getElectricalType(), xelectrical.getNuid());
            if (tmpAppliancestatus != null) {
                tmpAppliancestatus.setStatus(tmpAppliancestatus.getStatus() == -1 ? -1 : (!onoff_checkbox.isChecked() ? 0 : 255));
                AppliancestatusDaoImpl.getInstance().updateAppliancestatus(tmpAppliancestatus);
            }
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    EventBus.getDefault().post(new ReloadChangeTabEvent(R.id.layout_bottom_groups1));
                }
            }, 800);
        }
        this.finish();
        overridePendingTransition(R.anim.text_slide_in_right, R.anim.text_slide_out_left);
    }
    
    /**
     * getObject returns null when the device or its status record is missing or the HTTP call
     * fails, which update reports as a failure; result code 0 stores status 0 and repaints, and
     * 10012 asks for a new login. No progress dialog is shown for this request.
     */
    private void unalarmnotification() {
        TaskItemO item = new TaskItemO(this);
        item.setListener(new TaskObjectListener() {
            public <T> void update(T obj) {
                X2ReportResultVo x2ReportResultVo = (X2ReportResultVo) obj;
                if (x2ReportResultVo != null && x2ReportResultVo.getResultCode() == 0) {
                    Appliancestatus appliancestatus = AppliancestatusDaoImpl.getInstance().findAppStatusById(SharedPreferencesUtils.getInstance().getUserName(), xelectrical.getRepeateruuId(),
                            xelectrical.getElectricalType(), xelectrical.getNuid());
                    relativeLayout_warnicon.setVisibility(View.INVISIBLE);
                    if (appliancestatus != null && !appliancestatus.isEmpty()) {
                        appliancestatus.setStatus(0);
                        AppliancestatusDaoImpl.getInstance().updateAppliancestatus(appliancestatus);
                        initButtonAndBackImage(4, appliancestatus.getEnablestatus());
                    }

                    relativeLayout_warnicon.setVisibility(View.INVISIBLE);
                    relativeLayout_warningmsg.setVisibility(View.INVISIBLE);
                    ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.v_liftedsuccess));
                } else if (x2ReportResultVo != null && x2ReportResultVo.getResultCode() == 10012) {
                    relogin(getApplicationContext());
                } else {
                    ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.v_opera_fail));
                }
            }

            public <T> T getObject() {
                if (xelectrical != null && !xelectrical.isEmpty()) {
                    Appliancestatus appliancestatus = AppliancestatusDaoImpl.getInstance().findAppStatusById(SharedPreferencesUtils.getInstance().getUserName(),
                            xelectrical.getRepeateruuId(), xelectrical.getElectricalType(), xelectrical.getNuid());
                    if (appliancestatus != null && !appliancestatus.isEmpty()) {
                        OKHttpXClientUtil hcu = new OKHttpXClientUtil(Config.X2_URL_UNALARMNOTIFICATION, OKHttpXClientUtil.METHOD_POST);
                        hcu.addParam("deviceid", appliancestatus.getDeviceid());
                        hcu.addParam("nuid", "" + appliancestatus.getNuid());
                        OkPersistentCookieStore cookieStore = new OkPersistentCookieStore();
                        X2HttpResultVo x2HttpResultVo = hcu.syncConnectNew(cookieStore);
                        X2ReportResultVo x2ReportResultVo = null;
                        if (x2HttpResultVo.getStatus() == OKHttpXClientUtil.NET_SUCCESS) {
                            x2ReportResultVo = JsonUtils.getGson().fromJson(x2HttpResultVo.getResponseString(), X2ReportResultVo.class);
                        } else {
                            LogUtil.e("======获取失败，请检查网络");
                        }
                        return (T) x2ReportResultVo;
                    }
                }
                return (T) null;
            }
        });
        Thread paThread = new KstThreadO(item, handler);
        paThread.start();
    }
    

    /* popwindow 使用 */
    private PopupWindow remotepwdPopup;
    /**
     * Views of the remote-password popup are recreated by every showPopWin call; remotepwd_value
     * keeps the last password typed there.
     */
    private Button remotepwd_btn_ok;
    private Button remotepwd_btn_cancel;
    private EditText text_remotepwd_name;
    private ImageButton remotepwd_close_;
    private String remotepwd_value;
    private View remotepwd_popupView = null;



    /**
     * True only while the password popup exists and is displayed.
     */
    public boolean isShowing() {
        return remotepwdPopup != null && remotepwdPopup.isShowing();
    }

    /**
     * 显示密码输入框
     */
    public void showPopWin() {
    	// Closes any progress dialog and an already showing popup, then, if NetUtil reports a
    	// connection, inflates a new full-screen popup whose buttons route to onClick. It is shown
    	// on the UI thread unless the activity is finishing, and its dismiss listener clears
    	// remotepwdPopup.
    	closeProgressDialog(context);
        if (isShowing()) { // 关闭输入框
            remotepwdPopup.dismiss();
        }
        int checkNet = NetUtil.checkNet();
        if (checkNet == -1) {
            ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), R.string.net_not_connect);
        } else {
            LayoutInflater layInflater = getLayoutInflater();
            /* 为方便布局的调用, 创建一个View, 相当于一个容器 */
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
                        // 在屏幕中央显示
                        remotepwdPopup.showAtLocation(remotepwd_popupView, Gravity.CENTER, 0, 0);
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

    /**
     * Dismiss callback: dismisses if still showing and drops the reference so isShowing becomes
     * false.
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
     * Dismisses the current password popup whatever view is passed.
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
    	// Handler cleanup is delayed 1100 ms so runnables posted with shorter delays, such as the
    	// 500 ms EqumentChangeEvent and the 800 ms tab reload or scene save, still run; the
    	// keyboard is hidden before the window goes away.
    	hideKeyBoard(this.getWindow().getDecorView());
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
    
    
	/**
	 * WeakHandlerO holds the activity weakly; once it is gone, messages are only logged. Codes
	 * come from the HTTP callback, the bus subscribers, the checkbox path and the delete flow.
	 */
	Handler handler = new WeakHandlerO(this) {
		@Override
		public void handleMessage(Message msg) {
			if (getWeakRefObject() == null) {
				LogUtil.e("####finish   message=" + msg.toString());
			} else {
				switch (msg.what) {
				// Server error code from the forward: 10012 starts relogin, anything else is
				// turned into a message by getErrorCodeMsg.
				case 101:
					String resultCodeX = String.valueOf(msg.obj);
					if (resultCodeX != null && "10012".equals(resultCodeX)) {
						relogin(context);
					} else {
						ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), IRemoteConstant.getErrorCodeMsg(resultCodeX));
					}
					break;
				// Forward succeeded: repaint from the box only when the request came from the
				// checkbox, i.e. resId "999999999".
				case 999999998:
					if (String.valueOf(msg.obj).equals("999999999")) {
						changeBackImage();
					}
					break;
				// Forward failed: both branches reload the stored status through
				// initButtonAndBackImage, which puts the switch back to the last known state; the
				// first argument is only logged.
				case 999999999: // 指令发送失败的同时状态也一同改变
					if (String.valueOf(msg.obj).equals("999999999") && isSceneFlag.get() != 1) {
						initButtonAndBackImage(999999999, 0);
					} else {
						initButtonAndBackImage(999992, 0);
					}
					break;
				// LAN command failed: outside scene mode the box is flipped back, then the
				// background is repainted to match.
				case 110: // 如果指令发送失败或者取消的话下发刷新回去
					if (isSceneFlag.get() != 1) {
						boolean revertedChecked = !onoff_checkbox.isChecked();
						onoff_checkbox.setOnCheckedChangeListener(null);
						onoff_checkbox.setChecked(revertedChecked);
						onoff_checkbox.setOnCheckedChangeListener(xxOnCheckedChangeListener1);
					}
					changeBackImage();
					break;
				// LAN command accepted: the background is repainted from the box, which already
				// shows the new state.
				case 111: // 如果指令发送成功，刷新
					changeBackImage();
					break;
				case 11:
					ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), String.valueOf(msg.obj));
					closeProgressDialog(context);
					break;
				// Delete synced: everything queued is cleared first, including the 50-second
				// fallback from message 13, then EqumentChangeEvent is posted after 500 ms and the
				// screen closes.
				case 88: // 删除成功
					handler.removeCallbacksAndMessages(null);
					KstDialogUtil.getInstance().removeDialog(context);
					closeProgressDialogNew();
					closeMessageDialog();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							EventBus.getDefault().post(new EqumentChangeEvent());
						}
					}, 500);
					ChooseScoketControlActivity.this.finish();
					ChooseScoketControlActivity.this.overridePendingTransition(R.anim.text_slide_in_right, R.anim.text_slide_out_left);
					break;
				// Delete sync failed: 10220 opens the conflict dialog and leaves the device
				// deleted locally until the second sync reports; any other code toasts and writes
				// the saved electrical back.
				case 84: // 上传失败
					handler.removeCallbacksAndMessages(null);
					KstDialogUtil.getInstance().removeDialog(context);
					closeProgressDialogNew();
					closeMessageDialog();
					String resultCodeX08 = String.valueOf(msg.obj);
					if (resultCodeX08 != null && "10220".equals(resultCodeX08)) {
						ChooseScoketControlActivity.this.synRepeaterConfirm(resultCodeX08);
					} else {
						ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), IRemoteConstant.getErrorCodeMsg(resultCodeX08));
						if (electrical != null) {
							ElectricalDaoImpl.getInstance().addOrUpdateElectrical(electrical);
						}
					}
					break;
				// The 50-second timeout armed by synRepeaterConfirm: shows a timeout toast and
				// restores the saved electrical.
				case 7778: // 同步超时
					handler.removeCallbacksAndMessages(null);
					KstDialogUtil.getInstance().removeDialog(context);
					closeProgressDialogNew();
					closeMessageDialog();
					ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.t_sync_timeout));
					if (electrical != null) {
						ElectricalDaoImpl.getInstance().addOrUpdateElectrical(electrical);
					}
					break;
				// Second sync failed: toast and restore the saved electrical, without offering the
				// dialog again.
				case 484: // 上传失败
					handler.removeCallbacksAndMessages(null);
					KstDialogUtil.getInstance().removeDialog(context);
					closeProgressDialogNew();
					closeMessageDialog();
					String resultCodeX8 = String.valueOf(msg.obj);
					ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), IRemoteConstant.getErrorCodeMsg(resultCodeX8));
					if (electrical != null) {
						ElectricalDaoImpl.getInstance().addOrUpdateElectrical(electrical);
					}
					break;
				// Second sync succeeded: same cleanup and close as message 88.
				case 488: // 删除成功
					handler.removeCallbacksAndMessages(null);
					KstDialogUtil.getInstance().removeDialog(context);
					closeProgressDialogNew();
					closeMessageDialog();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							EventBus.getDefault().post(new EqumentChangeEvent());
						}
					}, 500);
					ChooseScoketControlActivity.this.finish();
					ChooseScoketControlActivity.this.overridePendingTransition(R.anim.text_slide_in_right, R.anim.text_slide_out_left);
					break;
				case 17:
					closeProgressDialog(context);
					break;
				// Password entered in the popup: closes it, marks isInputpwdFlag and resends the
				// last command through the server with resId 1.
				case 16:
					closePopup(remotepwd_popupView);
					remotepwd_value = (String) msg.obj;
					isInputpwdFlag.set(1);
					forwardControlCode(remotepwd_value, 1, ischeck, nuid);
					break;
				// The repeater's reply to the delete request failed its check, so a failure dialog
				// is shown.
				case 14:
					showMessageDialog(context, getString(R.string.t_Prompt), getString(R.string.t_delete_fail));
					break;
				// The device is removed from the local database before the sync is posted.
				// Messages 84, 484 and 7778 and the 50-second fallback below add the saved
				// electrical back when the sync fails or times out.
				case 13:
					WriteRepeaterVo writeRepeaterVo = (WriteRepeaterVo) msg.obj;
					// The progress dialog opened here is closed by the 88, 84, 484 or 488 paths,
					// or by the 50-second fallback runnable, which also shows an operation
					// timeout.
					KstDialogUtil.getInstance().showProgressDialog(ChooseScoketControlActivity.this, 0, "");
					TimingEntityDaoImpl.getInstance().isExistByElecuuId(writeRepeaterVo.getElectrical().getElectricaluuId(), SharedPreferencesUtils.getInstance().getUserName());
					// 删除本地设备并通知同步
					ElectricalDaoImpl.getInstance().deleteElectricalByElecUuId(writeRepeaterVo.getElectrical().getElectricaluuId(), SharedPreferencesUtils.getInstance().getUserName());
					EventBus.getDefault().post(new LocalSyncNotEvent(true, "tag_delete_socket_equment"));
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
					}, 50000);
					break;
				// Stores a typed password whose forward got any reply other than 10007 as the
				// repeater's remote password, so later forwards do not ask again.
				case 4545:
					String tmpRemotepwd = (String) msg.obj;
					if (tmpRemotepwd != null && !RemoteUtils.isEmpty(tmpRemotepwd)) {
						if (xrepeater == null || xrepeater.isEmptyRepeater()) {
							xrepeater = RepearterDaoImpl.getInstance().findRepeaterByUUid(repeateruuId, SharedPreferencesUtils.getInstance().getUserName());
						}
						xrepeater.setRemotePwd(tmpRemotepwd);
						RepearterDaoImpl.getInstance().updateRepeater(xrepeater);
					}
					break;
				// Wrong password reported by the server: show the popup again.
				case 888: // 弹出输入密码框
					showPopWin();
					break;
				default:
					break;
				}
			}
		}

	};

    	
}
