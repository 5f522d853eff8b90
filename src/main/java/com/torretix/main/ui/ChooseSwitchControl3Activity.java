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
import com.torretix.main.bus.SwtichStateChangeEvent;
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

import org.json.JSONArray;
import org.simple.eventbus.Subscriber;

/**
 * One onClick serves the back arrow, the right title button, the password popup buttons and the
 * warning button; each of these is wired to this activity in initData, initButtonAndBackImage or
 * showPopWin.
 */
public class ChooseSwitchControl3Activity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout relativeLayout_opt_main, relativeLayout_warnicon, relativeLayout_warningmsg;
	private TextView textView_nowtemple,textView_warning;
	private ImageView imageView_temple_icon, imageview_warnicon;
	private ImageView imageview_linkage, imageview_timing;
	/**
	 * onoff_checkbox1..3 hold the on/off state of gangs 1 to 3 and drive the background drawable.
	 * checkbox_select1..3 are shown only in scene mode, where they pick which gangs go into the
	 * scene. onoff_checkbox is read only in onStop.
	 */
	private CheckBox onoff_checkbox, checkbox_select1, onoff_checkbox1, checkbox_select2, onoff_checkbox2,
			checkbox_select3, onoff_checkbox3;
	private Button btn_warning_icon;// 解除警报按钮
	
	private TextView image_fragment_top_back,textview_fragment_top_name,textview_fragment_right_name;
	private TitlePopup titlePopup;
	/**
	 * When the value contains "_", the scene commands built in onClick use optFlag 4 instead of 3,
	 * and the same string is passed on in the AddSceneEvent.
	 */
	private String linkage;// 是否已存在联动 electricaluuId1_sceneItemId
	/**
	 * Any non-empty value switches the screen to scene mode: initData sets isSceneFlag to 1 and
	 * the right title button becomes a done button.
	 */
	private String sceneFlag = null;
	/**
	 * Key for every ElectricalDaoImpl, timing and linkage lookup, paired with the logged-in user
	 * name.
	 */
	private String electricaluuId = null;
	private String controluuId = null;
	/**
	 * Used to reload the repeater when the cached one is empty, in sendControlCode and message
	 * 4545. Most other lookups go through xelectrical.getRepeateruuId() instead.
	 */
	private String repeateruuId = null;
	/**
	 * Cached rows. They are reloaded in onResume, forwardControlCode, onStop and several event
	 * handlers, so a value read here may be replaced between calls.
	 */
	private Electrical xelectrical = null;
	private Repeater xrepeater = null;
	private Context context;
	private SceneItemEntity sceneItemEntity;
	//是否弹出要密码，0默认，1是
	private AtomicInteger isInputpwdFlag = new AtomicInteger(0);
	private View remotepwd_popupView = null;
	private ImageButton remotepwd_close_;
	private PopupWindow remotepwdPopup;
	private Button remotepwd_btn_cancel, remotepwd_btn_ok;
	private EditText text_remotepwd_name;
	//第一次操作，延时发送
	private boolean isFirstOpt = true;
	//0默认无，1情景联动选择
	private AtomicInteger isSceneFlag = new AtomicInteger(0);
	private String remotepwd_value;
	/**
	 * Lock taken inside the synchronized sendControlCode, so the command bytes and request id for
	 * one toggle are built without another send interleaving.
	 */
	private Object sendOjb = new Object();
	/**
	 * Row read just before a confirmed delete. Messages 84, 484, 7778 and the delete timeout write
	 * it back, so it must be set before message 13 removes the row.
	 */
	private Electrical electrical = null;

	@Subscriber
	public void onAsyncTaskResult(SelectAssoEqumentEvent event) {
		LogUtil.e(getClass().getSimpleName() + "选择联动 SelectAssoEqumentEvent()");
		finish();
	}

	@Subscriber(tag = "tag_delete_swtich3_equment")
	public void onAsyncTaskResult(LocalSyncDoneEvent event) {
		try {
			LogUtil.e("返回3:" + event);
			if (event.isSuccess()) {
				this.handler.sendEmptyMessage(88);
			} else {
				handler.obtainMessage(84, event.getResultCode()).sendToTarget();
			}
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}
	}
	
	@Subscriber(tag = "tag_delete_swtich3_equment_confirm")
	public synchronized void onAsyncTaskResultXX(LocalSyncDoneEvent event) {
		try {
			LogUtil.e(">>返回:" + event);
			if (event.isSuccess()) {
				this.handler.sendEmptyMessage(488);
			} else {
				handler.obtainMessage(484, event.getResultCode()).sendToTarget();
			}
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}
	}
	
	/**
	 * Acts only on result code "10220" and does nothing for any other code. Both buttons update
	 * the user's LocalSyncEntity, show a progress dialog, post a LocalSyncEvent whose first
	 * argument is true for the local choice and false for the server choice, and arm message 7778
	 * as a 50 s timeout.
	 */
	private void synRepeaterConfirm(String resultCodeX){
		if (resultCodeX != null && "10220".equals(resultCodeX)) {
			new AlertDialog.Builder(context).setTitle(getString(R.string.t_Prompt))
					.setMessage(getString(R.string.v_sync_diff))
					.setNegativeButton(getString(R.string.v_updatef_local),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									LocalSyncEntity localSyncEntity = LocalSyncEntityDaoImpl.getInstance().findObjByAccount(SharedPreferencesUtils.getInstance().getUserName());
									// With no sync row for the account, the dialog closes with no
									// sync, no progress dialog and no timeout.
									if(localSyncEntity == null || localSyncEntity.isEmpty()){
										return;
									}
									String currDateN = RemoteUtils.getInstance().getCurrDateNow();
									// The key is the user name plus "_serverlastupdatedate". If
									// nothing is stored, the current time returned by
									// getCurrDateNow is used.
									String serverLastUpdate = SharedPreferencesUtils.getInstance().getStringValByKey(SharedPreferencesUtils.getInstance().getUserName()+"_serverlastupdatedate",currDateN);
									LogUtil.e("currDateN="+currDateN +" serverLastUpdate="+serverLastUpdate);
									localSyncEntity.setLastupdatetime(serverLastUpdate);
									LocalSyncEntityDaoImpl.getInstance().updateLocalSyncEntity(localSyncEntity);
									KstDialogUtil.getInstance().showProgressDialog(context, 0, "");
									EventBus.getDefault().post(new LocalSyncEvent(true,false,"tag_delete_swtich3_equment_confirm"));
									// Fires 50000 ms later unless a 484 or 488 reply runs
									// removeCallbacksAndMessages first. If it fires, the deleted
									// row is written back.
									handler.sendEmptyMessageDelayed(7778,50000);
								}
							})
					.setPositiveButton(getString(R.string.v_updatef_server),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									LocalSyncEntity localSyncEntity = LocalSyncEntityDaoImpl.getInstance().findObjByAccount(SharedPreferencesUtils.getInstance().getUserName());
									if(localSyncEntity == null || localSyncEntity.isEmpty()){
										return;
									}
									// Clears lastsyntime and stamps lastupdatetime with now before
									// the sync is posted with false as the first argument.
									localSyncEntity.setLastsyntime("");
									localSyncEntity.setLastupdatetime(RemoteUtils.getInstance().getCurrDateNow());
									LocalSyncEntityDaoImpl.getInstance().updateLocalSyncEntity(localSyncEntity);
									KstDialogUtil.getInstance().showProgressDialog(context, 0, "");
									EventBus.getDefault().post(new LocalSyncEvent(false,false,"tag_delete_swtich3_equment_confirm"));
									handler.sendEmptyMessageDelayed(7778,50000);
								}
							}).create().show();
		}
	}


	@Subscriber()
	public void onAsyncTaskResult(SwtichStateChangeEvent event) {
		if (!event.getDevicetype().equals(IRemoteConstant.derviceType_switch_key9)) {
			LogUtil.e("非三位开关操作");
			return;
		} else {
			try {
				LogUtil.e("3收到推送:" + event);
				JSONArray stateArrayCode = new JSONArray();
				// Empty or missing statuses leave an empty array, so neither the checkboxes nor
				// the background change.
				if (!RemoteUtils.isEmpty(event.getStatuses())) {
					stateArrayCode = JsonUtils.getArray(event.getStatuses());
				}
				if (stateArrayCode != null && stateArrayCode.length() > 1) {
					int status0 = Integer.parseInt(stateArrayCode.get(0).toString());
					int status1 = Integer.parseInt(stateArrayCode.get(1).toString());
					int status2 = Integer.parseInt(stateArrayCode.get(2).toString());
					if (status0 == 255 && !onoff_checkbox1.isChecked()) {
						// The listener is detached around setChecked so that a change coming from
						// the device is not taken for a user toggle that would send a command
						// back.
						onoff_checkbox1.setOnCheckedChangeListener(null);
						onoff_checkbox1.setChecked(true);
						onoff_checkbox1.setOnCheckedChangeListener(xxOnCheckedChangeListener1);
					} else if (status0 == 0 && onoff_checkbox1.isChecked()) {
						onoff_checkbox1.setOnCheckedChangeListener(null);
						onoff_checkbox1.setChecked(false);
						onoff_checkbox1.setOnCheckedChangeListener(xxOnCheckedChangeListener1);
					}
					if (status1 == 255 && !onoff_checkbox2.isChecked()) {
						onoff_checkbox2.setOnCheckedChangeListener(null);
						onoff_checkbox2.setChecked(true);
						onoff_checkbox2.setOnCheckedChangeListener(xxOnCheckedChangeListener2);
					} else if (status1 == 0 && onoff_checkbox2.isChecked()) {
						onoff_checkbox2.setOnCheckedChangeListener(null);
						onoff_checkbox2.setChecked(false);
						onoff_checkbox2.setOnCheckedChangeListener(xxOnCheckedChangeListener2);
					}
					if (status2 == 255 && !onoff_checkbox3.isChecked()) {
						onoff_checkbox3.setOnCheckedChangeListener(null);
						onoff_checkbox3.setChecked(true);
						onoff_checkbox3.setOnCheckedChangeListener(xxOnCheckedChangeListener3);
					} else if (status2 == 0 && onoff_checkbox3.isChecked()) {
						onoff_checkbox3.setOnCheckedChangeListener(null);
						onoff_checkbox3.setChecked(false);
						onoff_checkbox3.setOnCheckedChangeListener(xxOnCheckedChangeListener3);
					}
					// The eight branches cover every 0/255 combination. A triple holding any other
					// value, for example [1,0,0], keeps the current background.
					if (status0 == 0 && status1 == 0 && status2 == 0) {
						relativeLayout_opt_main.setBackgroundResource(R.drawable.switch3_close);
					} else if (status0 == 255 && status1 == 0
							&& status2 == 0) {
						relativeLayout_opt_main.setBackgroundResource(R.drawable.switch3_1open);
					} else if (status0 == 0 && status1 == 255
							&& status2 == 0) {
						relativeLayout_opt_main.setBackgroundResource(R.drawable.switch3_2open);
					} else if (status0 == 0 && status1 == 0
							&& status2 == 255) {
						relativeLayout_opt_main.setBackgroundResource(R.drawable.switch3_3open);
					} else if (status0 == 255 && status1 == 255
							&& status2 == 0) {
						relativeLayout_opt_main.setBackgroundResource(R.drawable.switch3_12open);
					} else if (status0 == 255 && status1 == 0
							&& status2 == 255) {
						relativeLayout_opt_main.setBackgroundResource(R.drawable.switch3_13open);
					} else if (status0 == 0 && status1 == 255
							&& status2 == 255) {
						relativeLayout_opt_main.setBackgroundResource(R.drawable.switch3_23open);
					} else if (status0 == 255 && status1 == 255
							&& status2 == 255) {
						relativeLayout_opt_main.setBackgroundResource(R.drawable.switch3_open);
					}
				}
			} catch (Exception e) {
				LogUtil.e(Log.getStackTraceString(e));
			}
		}
	}

	/**
	 * 发送控制命令到中继服务,并返回是否发送
	 */
	private synchronized boolean sendControlCode(int index,boolean ischeck,int nuid,int resId) {
		synchronized(sendOjb){
			boolean returnFlag = false;
			// The two shorts are passed into the command as ipbyte and radombyte, and the same
			// pair becomes the request's client id. This ties the command bytes and the request
			// together.
			short[] liuSByte = XEncryptByteUtil.getInstance().getClientRequestUUID();
			short[] bytesBus = convertBusinessBytesX(index,ischeck,nuid, liuSByte[0], liuSByte[1],true,false,2);
			if (!NetUtil.isNetworkAvailable()) {// 网络不可用
				ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(),getString(R.string.t_netnotconnected));
				returnFlag = false;
			} else if (isSceneFlag.get() == 1) {// 添加情景，无需执行任何命令
				returnFlag = false;
			}else if (xrepeater.getNetwork() != 1 && xrepeater.getWifiSsId().equals(RemoteUtils.getInstance().getSSid())) { //是否为中继网关连接，（0：非中继网关连接，1：中继网关连接）
				RepeaterRequestEvent repeaterRequestEvent = new RepeaterRequestEvent();
				repeaterRequestEvent.setClientRequestId(TLVParseUtils.getInstance().byteArrayToShort(liuSByte));
				// Reloads the repeater by repeateruuId when the cached one is empty, before its IP
				// and MAC are copied into the request.
				if(xrepeater == null || xrepeater.isEmptyRepeater()){
					xrepeater = RepearterDaoImpl.getInstance().findRepeaterByUUid(repeateruuId,SharedPreferencesUtils.getInstance().getUserName());
				}
				repeaterRequestEvent.setNewMouleIp(xrepeater.getRepeaterIp());
				repeaterRequestEvent.setMac(xrepeater.getRepeaterMac());
				repeaterRequestEvent.setRepeaterUuid(repeateruuId);
				// Callers pass 999999999 as resId; it travels as the request uuid and is carried
				// back as msg.obj when a gang command fails.
				repeaterRequestEvent.setRequestUuid(resId+"");
				// The payload is transformed in two steps, replaceCharacterByte and then
				// addHeadAndFoot2Byte, and the hex of each step is logged. Only the framed result
				// is sent.
				Short[] toByte = XEncryptByteUtil.getInstance().replaceCharacterByte(XEncryptByteUtil.getInstance().toObjects(bytesBus));
				LogUtil.e("转义后:" + TLVParseUtils.getInstance().toHexString(toByte));
				Short[] addHFByte = XEncryptByteUtil.getInstance().addHeadAndFoot2Byte(toByte);
				LogUtil.e("加包头包尾后:" + TLVParseUtils.getInstance().toHexString(addHFByte));
				repeaterRequestEvent.setRequestData(XEncryptByteUtil.getInstance().toPrimitives(addHFByte));
				
				// The business id lets onAsyncTaskResult(RepeaterResponseEvent) route the reply to
				// the right gang. The listenerMap key put here is later removed with
				// String.valueOf(event.getRequestBusinessId()) when a reply arrives.
				switch (index) {
				case 1:
					repeaterRequestEvent.setRequestBusinessId(IRemoteConstant.request_business_openorcloseazware_chooseswitchcontrolactivity3_1);
					//开关1
					listenerMap.put("400010",400010);
					break;
				case 2:
					repeaterRequestEvent.setRequestBusinessId(IRemoteConstant.request_business_openorcloseazware_chooseswitchcontrolactivity3_2);
					//开关2
					listenerMap.put("400011",400011);
					break;
				case 3:
					repeaterRequestEvent.setRequestBusinessId(IRemoteConstant.request_business_openorcloseazware_chooseswitchcontrolactivity3_3);
					//开关3
					listenerMap.put("400012",400012);
					break;
				default:
					break;
				}
				// Closes any open dialog first so that only one progress dialog is on screen while
				// the request is pending.
				closeProgressDialog(context);
				showProgressDialog(context, getString(R.string.t_Prompt), getString(R.string.t_sendctrlcode));
				// The post is delayed 500 ms while isFirstOpt is still true and 0 ms afterwards.
				// The method returns true before the post runs.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						EventBus.getDefault().post(repeaterRequestEvent);
					}
				}, isFirstOpt ? 500 : 0);
				returnFlag = true;
			} else {//走公网控制
				// Passing null as the typed password means a server reply from this route never
				// triggers message 4545.
				returnFlag = forwardControlCode(null,resId,index,ischeck,nuid);
			}
			return returnFlag;
		}
	}

	private void showToastMessage(String message) {
		// Uses message 11, so the toast is shown and the progress dialog closed from the handler
		// rather than from the HTTP callback.
		Message msg = handler.obtainMessage();
		msg.what = 11;
		msg.obj = message;
		handler.sendMessage(msg);
	}

	//转发到公网的控制命令
	private int index;
	private boolean ischeck;
	private int nuid;
	/**
	 * Sends the command through the server and returns true only when the HTTP request was
	 * started. The password is the repeater's stored remote password, or the typed one while
	 * isInputpwdFlag is 1. remotepwd_valueXX is non-null only on the retry from
	 * message 16. After a server reply it is saved onto the repeater through message 4545, except
	 * when the server answers 10007.
	 */
	private boolean forwardControlCode(String remotepwd_valueXX,int resId,int index,boolean ischeck,int nuid) {
		// The arguments are stored before any check, so even a call that opens the password popup
		// leaves the values needed for the retry.
		this.index = index;
		this.ischeck = ischeck;
		this.nuid = nuid;
		LogUtil.e("index="+index+" ischeck="+ischeck+" nuid="+nuid);
		final String remotepwd_valueXXYY = remotepwd_valueXX;
		// The electrical row is reloaded only when the cache is empty. The repeater just below is
		// always reloaded from that row's repeater id.
		if (!RemoteUtils.isEmpty(electricaluuId) && (xelectrical == null || xelectrical.isEmpty())) {
			xelectrical = ElectricalDaoImpl.getInstance().findElectricalByUuId(electricaluuId,SharedPreferencesUtils.getInstance().getUserName());// 获取电器信息
		}
		if (xelectrical == null || xelectrical.isEmpty()) {
			ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(),getString(R.string.t_elec_notexist));
		} else {
			xrepeater = RepearterDaoImpl.getInstance().findRepeaterByUUid(xelectrical.getRepeateruuId(),SharedPreferencesUtils.getInstance().getUserName());// 获取中继信息
			if (xrepeater == null || xrepeater.isEmptyRepeater()) {
				ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.t_repetear_notexist));
			} else {
				String deviceid = xrepeater.getRepeateruuId();
				String password = xrepeater.getRemotePwd();
				// Example: the stored password is "abc", the user typed "xyz" and isInputpwdFlag
				// is 1, so "xyz" is sent. If the flag is 0, "abc" is sent.
				if (isInputpwdFlag.get() == 1 && !RemoteUtils.isEmpty(remotepwd_value)) {
					password = remotepwd_value;
				}
				if (isSceneFlag.get() == 1) {
					return false;
				}
				// && binds tighter than ||, so the request goes ahead when the phone is on the
				// repeater's own Wi-Fi, or otherwise when a password is known. With network 1 and
				// an empty password, the popup opens instead and the method returns false.
				if (xrepeater.getNetwork() != 1 && xrepeater.getWifiSsId().equals(RemoteUtils.getInstance().getSSid()) || !RemoteUtils.isEmpty(password)) {
					if (!NetUtil.isNetworkAvailable()) {// 网络不可用
						ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(),getString(R.string.t_netnotconnected));
						return false;
					} else {
						// Unlike the local route, the second short is fixed at 1 here rather than
						// taken from the request id pair.
						short[] bytesBus = convertBusinessBytesX(index,ischeck,nuid, XEncryptByteUtil.getInstance().getClientRequestUUID()[0], (short) 1,true,false,2);//reqType2代表手机直接走网关转发
						if(bytesBus == null){
							ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(),"码库不存在");
							return false;
						}
						short[] convert2IRCodebytes = bytesBus;
						if (convert2IRCodebytes != null) {
							StringBuffer irCodeBuff = new StringBuffer("[");
							// Renders the command from index 4 up to length-2, dropping the first
							// four entries and the last one. For a ten-entry array s0..s9 the
							// result is "[s4,s5,s6,s7,s8]".
							for (int i = 4; i < convert2IRCodebytes.length; i++) {
								if (i == convert2IRCodebytes.length - 2) {
									irCodeBuff.append(convert2IRCodebytes[i]);
									break;
								} else {
									irCodeBuff.append(convert2IRCodebytes[i]).append(",");
								}
							}
							irCodeBuff.append("]");
							String infraredcode = irCodeBuff.toString();
							// The encrypted password bytes are written as signed decimals in the
							// same bracketed, comma-joined form, for example "[12,-7,33]".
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
							LogUtil.e(getClass().getSimpleName()+" 转发zware控制命令 deviceid=" + deviceid + " zwavecommand="+ infraredcode);
							LogUtil.e(getClass().getSimpleName() + " 加密后长度:" + encyPwd.length());
							OKHttpXClientUtil hcu = new OKHttpXClientUtil(Config.URL_FORWARD_CONTROLCODE,
									OKHttpXClientUtil.METHOD_POST, new OKHttpXClientUtil.NetClientCallback() {
										@Override
										public void execute(int status, String response,List<HttpCookie> cookies) {
											// Every callback first closes the progress dialog
											// through message 17 and directly, whatever the
											// status.
											handler.sendEmptyMessage(17);
											closeProgressDialog(context);
											LogUtil.e("response===" + response);
											// Status 4 and any status other than 1 both end by
											// sending 999999999, which reloads the checkboxes from
											// the stored status, so a failed forward undoes the
											// optimistic toggle.
											if (status == 4) {//网络异常
												showToastMessage(getString(R.string.t_netnotconnected));
												handler.obtainMessage(999999999,""+resId).sendToTarget();
											} else {
												if (status == 1) {
													try {
														String resultCode = JsonUtils.getObject(response).getString("resultCode");
														LogUtil.e("resultCode===" + resultCode);
														// Result "10007" shows a password error and reopens
														// the popup through 888 without saving the typed
														// password. Any other non-"0" code reloads state,
														// shows the mapped error or re-login through 101,
														// and still saves a typed password through 4545.
														if (resultCode == null || !"0".equals(resultCode)) {
    															if(resultCode.equals("10007")){
    																showToastMessage(getString(R.string.t_passwd_error));
    																handler.obtainMessage(999999999,""+resId).sendToTarget();
    																handler.obtainMessage(888).sendToTarget();
    																return;
    															}
    															handler.obtainMessage(999999999,""+resId).sendToTarget();
    															Message msg = handler.obtainMessage();
    															msg.what = 101;
    															msg.obj = resultCode;
    															handler.sendMessage(msg);
    															if(!RemoteUtils.isEmpty(remotepwd_valueXXYY)){
    																Message xmsg = handler.obtainMessage();
    																xmsg.what = 4545;
    																xmsg.obj = remotepwd_valueXXYY;
    																handler.sendMessage(xmsg);
    															}
															return;
														}else{
															showToastMessage(getString(R.string.v_ctrlfromnetok));
														}
														//更新状态
														handler.obtainMessage(999999998,""+resId).sendToTarget();
														if(!RemoteUtils.isEmpty(remotepwd_valueXXYY)){
															Message xmsg = handler.obtainMessage();
															xmsg.what = 4545;
															xmsg.obj = remotepwd_valueXXYY;
															handler.sendMessage(xmsg);
														}
													} catch (Exception e) {
														LogUtil.e(Log.getStackTraceString(e));
														handler.obtainMessage(999999999,""+resId).sendToTarget();
														showToastMessage(getString(R.string.v_ctrlfromnetfail));
													}
												}else{//网络异常
													handler.obtainMessage(999999999,""+resId).sendToTarget();
													showToastMessage(getString(R.string.v_ctrlfromnetfail));
												}
												closeProgressDialog(context);
											}
										}
									});
							hcu.addParam("password", password);
							hcu.addParam("deviceid", deviceid);
							hcu.addParam("zwavecommand", infraredcode);
							showProgressDialog(context,getString(R.string.t_Prompt),getString(R.string.v_ctrlfromneting));
							// A fresh cookie store is built for each forward.
							OkPersistentCookieStore cookieStore = new OkPersistentCookieStore();
							hcu.asyncConnectNew(cookieStore);
							return true;
						}else{
							ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.v_codeerror2));
							return false;
						}
					}
				} else {
					closePopup(remotepwd_popupView);
					showPopWin();
					return false;
				}
			}
		}
		return false;

	}

	/***
	 * 
	 * @param index 开关序号 1-3
	 * @param isScence true,情景控制,false,普通控制命令
	 * @param optFlag 3:情景 4:联动
	 * 
	 * */
	private short[] convertBusinessBytesX(int index,boolean ischeck,int nuid,short ipbyte,short radombyte,boolean isFullMode,boolean isScence,int optFlag) {
		try {
			short[] ss = null;
			switch (index) {
			case 1:
				ss = ischeck?XEncryptByteUtil.getInstance().toPrimitives(TLVServiceImpl.getInstance().toBuilderOpenSwitch1(SharedPreferencesUtils.getInstance().getUserName(),nuid,ipbyte,radombyte,isFullMode,isScence,optFlag)):
					XEncryptByteUtil.getInstance().toPrimitives(TLVServiceImpl.getInstance().toBuilderCloseSwitch1(SharedPreferencesUtils.getInstance().getUserName(),nuid,ipbyte,radombyte,isFullMode,isScence,optFlag));
				break;
			case 2:
				ss = ischeck?XEncryptByteUtil.getInstance().toPrimitives(TLVServiceImpl.getInstance().toBuilderOpenSwitch2(SharedPreferencesUtils.getInstance().getUserName(),nuid,ipbyte,radombyte,isFullMode,isScence,optFlag)):
					XEncryptByteUtil.getInstance().toPrimitives(TLVServiceImpl.getInstance().toBuilderCloseSwitch2(SharedPreferencesUtils.getInstance().getUserName(),nuid,ipbyte,radombyte,isFullMode,isScence,optFlag));
				break;
			case 3:
				ss = ischeck?XEncryptByteUtil.getInstance().toPrimitives(TLVServiceImpl.getInstance().toBuilderOpenSwitch3(SharedPreferencesUtils.getInstance().getUserName(),nuid,ipbyte,radombyte,isFullMode,isScence,optFlag)):
					XEncryptByteUtil.getInstance().toPrimitives(TLVServiceImpl.getInstance().toBuilderCloseSwitch3(SharedPreferencesUtils.getInstance().getUserName(),nuid,ipbyte,radombyte,isFullMode,isScence,optFlag));
				break;
			default:
				ss = XEncryptByteUtil.getInstance().toPrimitives(TLVServiceImpl.getInstance().toBuilderOpenSwitch1(SharedPreferencesUtils.getInstance().getUserName(),nuid,ipbyte,radombyte,isFullMode,isScence,optFlag));
				break;
			}
			return ss;
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}
		return null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: requestWindowFeature must run before setContentView, and the extras must
		// be read before initData, because initData branches on sceneFlag and electricaluuId.
		super.onCreate(savedInstanceState);
		View view = getLayoutInflater().inflate(R.layout.choose_switch_control3, null);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题栏
		setContentView(view);
		context = this;
		// Registered here and unregistered in onDestroy. Every @Subscriber method can therefore
		// fire for as long as the activity exists.
		EventBus.getDefault().register(this);
		BaseApplication.getInstance().addActivity(this);
		initView(view);
		if(getIntent()!=null){
			this.linkage = getIntent().getStringExtra("linkage");
			this.electricaluuId = getIntent().getStringExtra("electricaluuId");
			this.controluuId = getIntent().getStringExtra("controluuId");
			this.repeateruuId = getIntent().getStringExtra("repeateruuId");
			this.sceneFlag = getIntent().getStringExtra("sceneFlag");
			LogUtil.e("linkage="+this.linkage + " electricaluuId= "+this.electricaluuId +" controluuId="+this.controluuId +" repeateruuId="+repeateruuId + " sceneFlag="+sceneFlag);
		}
		initData();

	}

	/**
	 * Looks up the views and builds the title popup. Its menu actions are added later by
	 * initPopWinData, which initData calls.
	 */
	private void initView(View view) {
		image_fragment_top_back = (TextView)view.findViewById(R.id.image_fragment_top_back);
		textview_fragment_top_name = (TextView)view.findViewById(R.id.textview_fragment_top_name);
		textview_fragment_right_name = (TextView)view.findViewById(R.id.textview_fragment_right_name);
		relativeLayout_warnicon = (RelativeLayout) view.findViewById(R.id.relativeLayout_warnicon);
		imageview_warnicon = (ImageView) view.findViewById(R.id.imageview_warnicon);
		onoff_checkbox = (CheckBox) view.findViewById(R.id.onoff_checkbox);
		relativeLayout_opt_main = (RelativeLayout) view.findViewById(R.id.relativeLayout_opt_main);
		textView_nowtemple = (TextView) view.findViewById(R.id.textView_nowtemple);
		imageView_temple_icon = (ImageView) view.findViewById(R.id.imageView_temple_icon);
		relativeLayout_warningmsg = (RelativeLayout) view.findViewById(R.id.relativeLayout_warningmsg);
		textView_warning = (TextView) view.findViewById(R.id.textView_warning);
		btn_warning_icon = (Button) view.findViewById(R.id.btn_warning_icon);
		// 右上角选择
		titlePopup = new TitlePopup(this, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		 checkbox_select1 = (CheckBox) view.findViewById(R.id.checkbox_select1);
		 onoff_checkbox1 = (CheckBox) view.findViewById(R.id.onoff_checkbox1);
		 checkbox_select2 = (CheckBox) view.findViewById(R.id.checkbox_select2);
		 onoff_checkbox2 = (CheckBox) view.findViewById(R.id.onoff_checkbox2);
		 checkbox_select3 = (CheckBox) view.findViewById(R.id.checkbox_select3);
		 onoff_checkbox3 = (CheckBox) view.findViewById(R.id.onoff_checkbox3);
		 imageview_linkage = (ImageView)view.findViewById(R.id.imageview_linkage);
		 imageview_timing = (ImageView)view.findViewById(R.id.imageview_timing);
	}

	private XXOnCheckedChangeListener xxOnCheckedChangeListener;
	private XXOnCheckedChangeListener1 xxOnCheckedChangeListener1;
	private XXOnCheckedChangeListener2 xxOnCheckedChangeListener2;
	private XXOnCheckedChangeListener3 xxOnCheckedChangeListener3;
	
	/**
	 * Runs from onCreate and again from onResume whenever the electrical row is found. Each run
	 * creates new checkbox listeners, rebuilds the popup actions and resets the scene-selection
	 * boxes. The listeners must exist before initButtonAndBackImage, because initOnOffCheckbox
	 * reattaches them.
	 */
	private void initData() {
		 xxOnCheckedChangeListener = new XXOnCheckedChangeListener();
		 xxOnCheckedChangeListener1 = new XXOnCheckedChangeListener1();
		 xxOnCheckedChangeListener2 = new XXOnCheckedChangeListener2();
		 xxOnCheckedChangeListener3 = new XXOnCheckedChangeListener3();
		 image_fragment_top_back.setOnClickListener(this);
		 textview_fragment_top_name.setText(getString(R.string.v_switcha3));
		 textview_fragment_right_name.setOnClickListener(this);	
		 
		// Control mode shows the "more" icon on the right button, which opens the menu. Scene mode
		// shows the done text, which builds and posts the scene item.
		if (RemoteUtils.isEmpty(sceneFlag)) {//控制类型
			textview_fragment_right_name.setBackgroundResource(R.drawable.rightopt_more_selector);
			textview_fragment_right_name.setText("");
			isSceneFlag.set(0);
		} else {
			textview_fragment_right_name.setText(getString(R.string.v_done));
			isSceneFlag.set(1);
		}
		relativeLayout_opt_main.setOnClickListener(this);
		if (!RemoteUtils.isEmpty(electricaluuId)) {
			xelectrical = ElectricalDaoImpl.getInstance().findElectricalByUuId(electricaluuId,SharedPreferencesUtils.getInstance().getUserName());// 获取电器信息
			if (xelectrical != null && !xelectrical.isEmpty()) {
				textview_fragment_top_name.setText(xelectrical.getElectricalName());
			}
		}
		
		if (!RemoteUtils.isEmpty(electricaluuId) && (xelectrical == null || xelectrical.isEmpty())) {
			xelectrical = ElectricalDaoImpl.getInstance().findElectricalByUuId(electricaluuId,SharedPreferencesUtils.getInstance().getUserName());// 获取电器信息
		}
		// The repeater is keyed by the electrical row's repeater id, or by "" when that id is
		// null.
		xrepeater = RepearterDaoImpl.getInstance().findRepeaterByUUid(xelectrical.getRepeateruuId()==null?"":xelectrical.getRepeateruuId(),SharedPreferencesUtils.getInstance().getUserName());
		initPopWinData();
		// In scene mode the three selection boxes become visible and are unchecked on every call,
		// so a resume clears the user's earlier picks.
		if(isSceneFlag.get() == 1){
			checkbox_select1.setVisibility(View.VISIBLE);
			checkbox_select2.setVisibility(View.VISIBLE);
			checkbox_select3.setVisibility(View.VISIBLE);
			checkbox_select1.setChecked(false);
			checkbox_select2.setChecked(false);
			checkbox_select3.setChecked(false);
		}else{
			checkbox_select1.setVisibility(View.INVISIBLE);
			checkbox_select2.setVisibility(View.INVISIBLE);
			checkbox_select3.setVisibility(View.INVISIBLE);
		}
		initButtonAndBackImage();
		//定时
		boolean isExistTiming = TimingEntityDaoImpl.getInstance().isExistByElecuuId(electricaluuId,SharedPreferencesUtils.getInstance().getUserName());
		if (isExistTiming) {
			imageview_timing.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_timing_f));
		}else{
			imageview_timing.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_timing_gray));
		}
		imageview_timing.setVisibility(View.VISIBLE);
		//情景联动
		boolean isExstisAssoScen = AssoScenceItemDaoImpl.getInstance().isExsitsAssoScenceItemEntity(electricaluuId,SharedPreferencesUtils.getInstance().getUserName());
		if (isExstisAssoScen) {
			imageview_linkage.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_linkage_f));
		}else{
			imageview_linkage.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_linkage_gray));
		}
		imageview_linkage.setVisibility(View.VISIBLE);
	 }
	
	/**
	 * Applies stored statuses to the checkboxes, treating any non-zero value as on. For example
	 * [255,0,7] gives on, off, on. A null array or one with fewer than three entries clears all
	 * three boxes. Listeners are detached around setChecked so that no command is sent.
	 */
	private void initOnOffCheckbox(int[] statuses){
		if(statuses == null || statuses.length < 3){
			onoff_checkbox1.setOnCheckedChangeListener(null);
			onoff_checkbox1.setOnCheckedChangeListener(null);
			onoff_checkbox1.setChecked(false);
			onoff_checkbox1.setOnCheckedChangeListener(xxOnCheckedChangeListener1);
			
			onoff_checkbox2.setOnCheckedChangeListener(null);
			onoff_checkbox2.setChecked(false);
			onoff_checkbox2.setOnCheckedChangeListener(xxOnCheckedChangeListener2);
			
			onoff_checkbox3.setOnCheckedChangeListener(null);
			onoff_checkbox3.setChecked(false);
			onoff_checkbox3.setOnCheckedChangeListener(xxOnCheckedChangeListener3);
			return;
		}
		onoff_checkbox1.setOnCheckedChangeListener(null);
		onoff_checkbox1.setChecked(statuses[0]==0?false:true);
		onoff_checkbox1.setOnCheckedChangeListener(xxOnCheckedChangeListener1);
		
		onoff_checkbox2.setOnCheckedChangeListener(null);
		onoff_checkbox2.setChecked(statuses[1]==0?false:true);
		onoff_checkbox2.setOnCheckedChangeListener(xxOnCheckedChangeListener2);
		
		
		onoff_checkbox3.setOnCheckedChangeListener(null);
		onoff_checkbox3.setChecked(statuses[2]==0?false:true);
		onoff_checkbox3.setOnCheckedChangeListener(xxOnCheckedChangeListener3);
	}
	
	private void changeBackImage(){
		// Reads the current boxes back as 0/255, so exactly one of the eight branches matches. It
		// then picks the drawable and reapplies the same values through initOnOffCheckbox.
		int[] statuses = new int[3];
		statuses[0] = onoff_checkbox1.isChecked()?255:0;
		statuses[1] = onoff_checkbox2.isChecked()?255:0;
		statuses[2] = onoff_checkbox3.isChecked()?255:0;
		if(statuses[0] == 0 && statuses[1] == 0&&statuses[2] == 0){
			relativeLayout_opt_main.setBackgroundResource(R.drawable.switch3_close);
			initOnOffCheckbox(statuses);
		}else if(statuses[0] == 255 && statuses[1] == 0&&statuses[2] == 0){
			relativeLayout_opt_main.setBackgroundResource(R.drawable.switch3_1open);
			initOnOffCheckbox(statuses);
		}else if(statuses[0] == 0 && statuses[1] == 255&&statuses[2] == 0){
			relativeLayout_opt_main.setBackgroundResource(R.drawable.switch3_2open);
			initOnOffCheckbox(statuses);
		}else if(statuses[0] == 0 && statuses[1] == 0&&statuses[2] == 255){
			relativeLayout_opt_main.setBackgroundResource(R.drawable.switch3_3open);
			initOnOffCheckbox(statuses);
		} else if(statuses[0] == 255 && statuses[1] == 255&&statuses[2] == 0){
			relativeLayout_opt_main.setBackgroundResource(R.drawable.switch3_12open);
			initOnOffCheckbox(statuses);
		} else if(statuses[0] == 255 && statuses[1] == 0&&statuses[2] == 255){
			relativeLayout_opt_main.setBackgroundResource(R.drawable.switch3_13open);
			initOnOffCheckbox(statuses);
		} else if(statuses[0] == 0 && statuses[1] == 255&&statuses[2] == 255){
			relativeLayout_opt_main.setBackgroundResource(R.drawable.switch3_23open);
			initOnOffCheckbox(statuses);
		}else if(statuses[0] == 255 && statuses[1] == 255&&statuses[2] == 255){
			relativeLayout_opt_main.setBackgroundResource(R.drawable.switch3_open);
			initOnOffCheckbox(statuses);
		}
	}

	/**
	 * Draws the state from the stored Appliancestatus row rather than from the boxes, then sets up
	 * the warning area. Any exception, for example a missing status row, is logged and the
	 * remaining steps for that call are skipped.
	 */
	private void initButtonAndBackImage() {
		try {
			String elecType = xelectrical.getElectricalType();
			Appliancestatus tmpAppliancestatus = AppliancestatusDaoImpl.getInstance().findAppStatusById(SharedPreferencesUtils.getInstance().getUserName(),xelectrical.getRepeateruuId(),xelectrical.getElectricalType(),xelectrical.getNuid());
			if (elecType.equals(IRemoteConstant.derviceType_switch_key9)) {//三位开关
				JSONArray stateArrayCode = new JSONArray();
				if (!RemoteUtils.isEmpty(tmpAppliancestatus.getStatuses())) {
					stateArrayCode = JsonUtils.getArray(tmpAppliancestatus.getStatuses());
				}
				int[] statuses = new int[3];
				statuses[0] = onoff_checkbox1.isChecked()?255:0;
				statuses[1] = onoff_checkbox2.isChecked()?255:0;
				
				statuses[2] = onoff_checkbox3.isChecked()?255:0;
				// Stored statuses are used only when the array has at least three entries.
				// Otherwise the current checkbox states are kept and just redrawn.
				if(stateArrayCode != null && stateArrayCode.length() > 2){
					statuses[0] = Integer.parseInt(stateArrayCode.get(0).toString());
					statuses[1] = Integer.parseInt(stateArrayCode.get(1).toString());
					statuses[2] = Integer.parseInt(stateArrayCode.get(2).toString());
				}
				if(statuses[0] == 0 && statuses[1] == 0&&statuses[2] == 0){
					relativeLayout_opt_main.setBackgroundResource(R.drawable.switch3_close);
					initOnOffCheckbox(statuses);
				}else if(statuses[0] == 255 && statuses[1] == 0&&statuses[2] == 0){
					initOnOffCheckbox(statuses);
					relativeLayout_opt_main.setBackgroundResource(R.drawable.switch3_1open);
				}else if(statuses[0] == 0 && statuses[1] == 255&&statuses[2] == 0){
					initOnOffCheckbox(statuses);
					relativeLayout_opt_main.setBackgroundResource(R.drawable.switch3_2open);
				}else if(statuses[0] == 0 && statuses[1] == 0&&statuses[2] == 255){
					initOnOffCheckbox(statuses);
					relativeLayout_opt_main.setBackgroundResource(R.drawable.switch3_3open);
				} else if(statuses[0] == 255 && statuses[1] == 255&&statuses[2] == 0){
					initOnOffCheckbox(statuses);
					relativeLayout_opt_main.setBackgroundResource(R.drawable.switch3_12open);
				} else if(statuses[0] == 255 && statuses[1] == 0&&statuses[2] == 255){
					initOnOffCheckbox(statuses);
					relativeLayout_opt_main.setBackgroundResource(R.drawable.switch3_13open);
				} else if(statuses[0] == 0 && statuses[1] == 255&&statuses[2] == 255){
					initOnOffCheckbox(statuses);
					relativeLayout_opt_main.setBackgroundResource(R.drawable.switch3_23open);
				}else if(statuses[0] == 255 && statuses[1] == 255&&statuses[2] == 255){
					initOnOffCheckbox(statuses);
					relativeLayout_opt_main.setBackgroundResource(R.drawable.switch3_open);
				}
			}
			//开关的报警
			relativeLayout_warningmsg.setVisibility(View.INVISIBLE);
			relativeLayout_warnicon.setVisibility(View.INVISIBLE);
			textView_warning.setText("");
			btn_warning_icon.setVisibility(View.VISIBLE);
			// Status 251 shows icon_dismantle_police with v_remove_alarm, 252 shows icon_police
			// with v_lowbatty, and -1 shows icon_fault2 with v_fault_fail and hides the button.
			// Any other value leaves the warning area hidden.
			if(tmpAppliancestatus.getStatus() == 251){
				relativeLayout_warningmsg.setVisibility(View.VISIBLE);
				relativeLayout_warnicon.setVisibility(View.VISIBLE);
				imageview_warnicon.setImageResource(R.drawable.icon_dismantle_police);
				textView_warning.setText(getString(R.string.v_remove_alarm));
			}else if(tmpAppliancestatus.getStatus() == 252){
				relativeLayout_warnicon.setVisibility(View.VISIBLE);
				imageview_warnicon.setImageResource(R.drawable.icon_police);
				textView_warning.setText(getString(R.string.v_lowbatty));
				relativeLayout_warningmsg.setVisibility(View.VISIBLE);
			}else if(tmpAppliancestatus.getStatus() == -1){
				relativeLayout_warningmsg.setVisibility(View.VISIBLE);
				relativeLayout_warnicon.setVisibility(View.VISIBLE);
				textView_warning.setText(getString(R.string.v_fault_fail));
				btn_warning_icon.setVisibility(View.GONE);
				imageview_warnicon.setImageResource(R.drawable.icon_fault2);
			}
			// Scene mode hides the warning entirely. In control mode the button is wired to
			// onClick only while the icon is visible.
			if(isSceneFlag.get() == 1){//情景联动选择添加
				relativeLayout_warningmsg.setVisibility(View.INVISIBLE);
				textView_warning.setText("");
				relativeLayout_warnicon.setVisibility(View.INVISIBLE);
			}else{
				if(relativeLayout_warnicon.getVisibility()==View.VISIBLE){
					relativeLayout_warningmsg.setVisibility(View.VISIBLE);
					btn_warning_icon.setOnClickListener(this);
				}
			}
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}
	}

	/**
	 * Clears and re-adds four actions in a fixed order: linkage, modify, timing, delete. Clicks
	 * are dispatched by drawableId, not by position. Every branch except timing requires the user
	 * to own the repeater, and modify and delete also need a non-mobile network.
	 */
	private void initPopWinData() {
		titlePopup.cleanAction();
		titlePopup.setxnumColumns(4);
		AppliancestatusDaoImpl.getInstance().findAppStatusById(SharedPreferencesUtils.getInstance().getUserName(),xelectrical.getRepeateruuId(),xelectrical.getElectricalType(),xelectrical.getNuid());
		titlePopup.addAction(new ActionItem(ChooseSwitchControl3Activity.this, getString(R.string.v_linkage), R.drawable.icon_linkage));
		titlePopup.addAction(new ActionItem(ChooseSwitchControl3Activity.this, getString(R.string.v_modify), R.drawable.icon_edit_));
		titlePopup.addAction(new ActionItem(ChooseSwitchControl3Activity.this, getString(R.string.v_timing), R.drawable.bg_timing_));
		titlePopup.addAction(new ActionItem(ChooseSwitchControl3Activity.this, getString(R.string.v_optdelete), R.drawable.icon_delete2));
		titlePopup.setItemOnClickListener(new TitlePopup.OnItemOnClickListener() {
			@Override
			public void onItemClick(ActionItem item, int position) {
				// 根据不同的item进行操作
				if (item.drawableId == R.drawable.icon_failed) {//禁用设备
					if (!RemoteUtils.getInstance().isRepeaterOwner(SharedPreferencesUtils.getInstance().getUserName(),xrepeater.getOwnerAccount())) {
						ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(),R.string.settingNotOwner);
					} else{
						toChangeEqumentEnableStatus(1);
					}
				}else if (item.drawableId == R.drawable.icon_recover) {//启用设备
					if (!RemoteUtils.getInstance().isRepeaterOwner(SharedPreferencesUtils.getInstance().getUserName(),xrepeater.getOwnerAccount())) {
						ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(),R.string.settingNotOwner);
					} else{
						toChangeEqumentEnableStatus(0);
					}
				}else if (item.drawableId == R.drawable.icon_linkage) {
					if (!RemoteUtils.getInstance().isRepeaterOwner(SharedPreferencesUtils.getInstance().getUserName(),xrepeater.getOwnerAccount())) {
						ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(),R.string.settingNotOwner);
					} else{
						Intent intent = new Intent(context, AddOrEditLinkage1Activity.class);
						intent.putExtra("electricaluuId", electricaluuId);
						intent.putExtra("repeateruuId", repeateruuId);
						// nuid is passed as a string, and as "0" when the electrical row is
						// missing.
						intent.putExtra("nuid", String.valueOf(xelectrical != null ? xelectrical.getNuid() : 0));
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
						overridePendingTransition(R.anim.text_slide_in_right, R.anim.text_slide_out_left);
					}
				} else if (item.drawableId == R.drawable.icon_edit_) {
					if (!RemoteUtils.getInstance().isRepeaterOwner(SharedPreferencesUtils.getInstance().getUserName(),xrepeater.getOwnerAccount())) {
						ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(),R.string.settingNotOwner);
					}else if(NetUtil.isNetworkAvailable() && !NetUtil.isMobile()){
						toUpdateEqument();
					}else{
						ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(),R.string.settingNotWifi);
					}
				} else if (item.drawableId == R.drawable.bg_timing_) {// 定时
					// Timing opens only when the repeater's iversion is above 9. For example,
					// version 9 shows the not-supported toast.
					if (xrepeater != null && xrepeater.getIversion() > 9) {
						Intent intent = new Intent(context, TimingListActivity.class);
						intent.putExtra("electricaluuId", electricaluuId);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
						overridePendingTransition(R.anim.text_slide_in_right, R.anim.text_slide_out_left);
					} else {
						ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(),getString(R.string.v_versionnotsupporttiming));
					}
				} else if (item.drawableId == R.drawable.icon_delete2) {//删除设备
					if (!RemoteUtils.getInstance().isRepeaterOwner(SharedPreferencesUtils.getInstance().getUserName(),xrepeater.getOwnerAccount())) {
						ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(),R.string.settingNotOwner);
					} else if(NetUtil.isNetworkAvailable() && !NetUtil.isMobile()){
						deleteEqumentConfirm();
					}else{
						ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(),R.string.settingNotWifi);
					}
				}
			}
		});
	}

	@Subscriber()
	public void onAsyncTaskResult(ZwareWarningChangeEvent event) {
		LogUtil.e(getClass().getSimpleName() + " ZwareWarningChangeEvent()");
		xelectrical = ElectricalDaoImpl.getInstance().findElectricalByUuId(this.electricaluuId,SharedPreferencesUtils.getInstance().getUserName());// 获取电器信息
		Appliancestatus tmpAppliancestatus = AppliancestatusDaoImpl.getInstance().findAppStatusById(SharedPreferencesUtils.getInstance().getUserName(),	xelectrical.getRepeateruuId(), xelectrical.getElectricalType(),xelectrical.getNuid());
		LogUtil.e("tmpAppliancestatus="+tmpAppliancestatus);
		if (tmpAppliancestatus != null && !tmpAppliancestatus.isEmpty()) {
			// 启用禁用状态图标
			if (tmpAppliancestatus.getEnablestatus() == 1) {
				relativeLayout_warnicon.setVisibility(View.VISIBLE);
				imageview_warnicon.setImageResource(R.drawable.icon_fault);
			} else {
				relativeLayout_warningmsg.setVisibility(View.INVISIBLE);
				textView_warning.setText("");
				relativeLayout_warnicon.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	//禁用设备 1，启用设备 0
	private void toChangeEqumentEnableStatus(final int status){
		// Asks for confirmation and only then calls execChangeEqumentEnableStatus. Cancel just
		// dismisses the dialog.
		new AlertDialog.Builder(context).setTitle(getString(R.string.t_Prompt))
				.setMessage(getString(R.string.v_edit_equstatusconfirm))
				.setNegativeButton(getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						})
				.setPositiveButton(getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								dialog.dismiss();
								execChangeEqumentEnableStatus(status);
							}
						}).create().show();
	}
	
	/**
	 * getObject makes a blocking syncConnectNew post with deviceid, nuid and enablestatus. It
	 * returns the parsed result, or null when the network status is not NET_SUCCESS. update
	 * receives that value, and on resultCode 0 stores the new enablestatus locally and refreshes
	 * the menu icon.
	 */
	private void execChangeEqumentEnableStatus(final int status){
		// 设置设备启用禁用状态
		TaskItemO item = new TaskItemO(this);
		item.setListener(new TaskObjectListener() {
			@Override
			public <T> void update(T obj) {
				KstDialogUtil.getInstance().removeDialog(context);
				X2ResultBaseVo tmpX2ResultBaseVo = (X2ResultBaseVo) obj;
				if (tmpX2ResultBaseVo != null && tmpX2ResultBaseVo.getResultCode() == 0) {
					ToastUtil.getInstance().showToast(context, getString(R.string.v_savesuccess));
					Appliancestatus tmpAppliancestatus = AppliancestatusDaoImpl.getInstance().findAppStatusById(SharedPreferencesUtils.getInstance().getUserName(),
							xelectrical.getRepeateruuId(),xelectrical.getElectricalType(),xelectrical.getNuid());
					if(tmpAppliancestatus != null && !tmpAppliancestatus.isEmpty()){
						tmpAppliancestatus.setEnablestatus(status);
					}
					AppliancestatusDaoImpl.getInstance().updateAppliancestatus(tmpAppliancestatus);
					//启用禁用状态图标
					refreshEnableStatus();
				} else {
					// A null result shows the generic save-failure text. A non-zero code shows the
					// message mapped from that code.
					ToastUtil.getInstance().showToast(context,
							tmpX2ResultBaseVo == null ? getString(R.string.t_save_fail) : IRemoteConstant.getErrorCodeMsg(String.valueOf(tmpX2ResultBaseVo.getResultCode())));
				}
			}

			@Override
			public <T> T getObject() {
				OKHttpXClientUtil hcu = new OKHttpXClientUtil(Config.X2_URL_SETENABLESTATUS,
						OKHttpXClientUtil.METHOD_POST);
				hcu.addParam("deviceid", xelectrical.getRepeateruuId());
				hcu.addParam("nuid",String.valueOf(xelectrical.getNuid()));
				hcu.addParam("enablestatus",String.valueOf(status));
				OkPersistentCookieStore cookieStore = new OkPersistentCookieStore();
				X2HttpResultVo x2HttpResultVo = hcu.syncConnectNew(cookieStore);
				if (x2HttpResultVo.getStatus() == OKHttpXClientUtil.NET_SUCCESS) {
					return (T) JsonUtils.getGson().fromJson(x2HttpResultVo.getResponseString(),X2ResultBaseVo.class);
				} else {
					LogUtil.e("======获取失败，请检查网络");
				}
				return null;
			}
		});
		// The progress dialog is shown before the thread starts and is removed at the top of
		// update.
		Thread paThread = new KstThreadO(item, handler);
		KstDialogUtil.getInstance().showProgressDialog(context, 0, "");
		paThread.start();
	}
	
	/**
	 * Toggles action 0 between the enable entry (icon_recover) and the disable entry (icon_failed)
	 * from the stored enablestatus, and shows icon_fault while it is 1.
	 */
	private void refreshEnableStatus(){
		try {
			Appliancestatus tmpAppliancestatus = AppliancestatusDaoImpl.getInstance().findAppStatusById(SharedPreferencesUtils.getInstance().getUserName(),
					xelectrical.getRepeateruuId(),xelectrical.getElectricalType(),xelectrical.getNuid());
			if(tmpAppliancestatus != null && tmpAppliancestatus.getEnablestatus() ==1){
				titlePopup.getAction(0).setDrawableId(context, R.drawable.icon_recover);
				titlePopup.getAction(0).setmTitle(getString(R.string.v_enabledevice));
				relativeLayout_warnicon.setVisibility(View.VISIBLE);
				imageview_warnicon.setImageResource(R.drawable.icon_fault);
			}else{
				relativeLayout_warnicon.setVisibility(View.INVISIBLE);
				titlePopup.getAction(0).setDrawableId(context, R.drawable.icon_failed);
				titlePopup.getAction(0).setmTitle(getString(R.string.v_disabledevice));
			}
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}
		
	}
	
	/**
	 * Opens the rename screen, passing this device's uuid as equmentUUID.
	 */
	private void toUpdateEqument(){
		Intent intent = new Intent(context, EditEqumentNameActivity.class);
		intent.putExtra("equmentUUID", electricaluuId);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		overridePendingTransition(R.anim.text_slide_in_right, R.anim.text_slide_out_left);
	}
	
	private void deleteEqumentConfirm() {
		// Only the positive button starts the delete; the row is read into the electrical field
		// just before deleteEqumentConfirm hands it to remoteEqument.
		new AlertDialog.Builder(context).setTitle(getString(R.string.t_Prompt))
				.setMessage(getString(R.string.v_confirm_delte))
				.setNegativeButton(getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						})
				.setPositiveButton(getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								dialog.dismiss();
								electrical = ElectricalDaoImpl.getInstance().findElectricalByUuId(electricaluuId,SharedPreferencesUtils.getInstance().getUserName());
								remoteEqument(electrical);
							}
						}).create().show();
	}

	/**
	 * Delegates to deleteEleConfig, logging any exception so that a failed lookup does not crash
	 * the dialog callback.
	 */
	private void remoteEqument(Electrical electrical) {
		try {
				deleteEleConfig();
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}
	}
	
	// 删除设备
	private void deleteEleConfig() {
		// The row is read again here. Only the request data, a WriteRepeaterVo pairing xrepeater
		// with this row, reaches message 13, which deletes locally and starts the sync.
		Electrical electrical = ElectricalDaoImpl.getInstance().findElectricalByUuId(electricaluuId, SharedPreferencesUtils.getInstance().getUserName());
		RepeaterRequestEvent repeaterRequestEvent = new RepeaterRequestEvent();
		repeaterRequestEvent.setClientRequestId(TLVParseUtils.getInstance().byteArrayToShort(XEncryptByteUtil.getInstance().getClientRequestUUID()));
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

	@Subscriber()
	public synchronized void onAsyncTaskResult(RepeaterOnOffEvent event) {
		try {
			xrepeater = RepearterDaoImpl.getInstance().findRepeaterByUUid(xelectrical.getRepeateruuId(),SharedPreferencesUtils.getInstance().getUserName());// 获取中继信息
			if(xrepeater != null && xrepeater.getStatus() == 0){//离线
				relativeLayout_warnicon.setVisibility(View.VISIBLE);
				imageview_warnicon.setImageResource(R.drawable.icon_fault);
			}else{
				relativeLayout_warnicon.setVisibility(View.INVISIBLE);
			}
			handler.postDelayed(new Runnable(){
				@Override
				public void run(){
					// 重新初始化中继服务
					EventBus.getDefault().post(new InitRepeaterServiceEvent());
				}
			},1000);
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}
	}
	
	@Subscriber()
	public void onAsyncTaskResult(RepeaterResponseEvent event) {
		try {
			LogUtil.e("onAsyncTaskResult>>>>>" + event);
			if (event != null&&(event.getRequestBusinessId() == IRemoteConstant.request_business_openorcloseazware_chooseswitchcontrolactivity3_1
					||event.getRequestBusinessId() == IRemoteConstant.request_business_openorcloseazware_chooseswitchcontrolactivity3_2
					||event.getRequestBusinessId() == IRemoteConstant.request_business_openorcloseazware_chooseswitchcontrolactivity3_3
					||event.getClientRequestId() == 30016
					||!isListenerEvent(event.getRequestBusinessId()))) {
				isFirstOpt = false;
				listenerMap.remove(String.valueOf(event.getRequestBusinessId()));
				closeProgressDialog(context);
				ResultCheckVo resultCheckVoX = null;
				switch(event.getRequestBusinessId()){
				case 30016:
					closeProgressDialog(context);
					//响应处理
					resultCheckVoX = TLVParseUtils.getInstance().getSocketResult((short[]) event.getResponseData(),
							event.getResponseDataLen(), event.getResponseCode(),
							event.getResponseMessage() + ":" + event.getConnectStatus().getConnectStatusStr());
					// Success throughout this method means responseCode 1 and tag1 0. For the
					// 30016 case success sends message 13 with the request data, and anything else
					// sends 14.
					if (resultCheckVoX != null && resultCheckVoX.getResponseCode() == 1 && resultCheckVoX.getTag1() == 0) {
						Message msg = handler.obtainMessage();
						msg.what = 13;
						msg.obj = event.getRequestData();
						handler.sendMessage(msg);
					}else{
						handler.sendEmptyMessage(14);
					}
					break;
					
					
				case IRemoteConstant.request_business_openorcloseazware_chooseswitchcontrolactivity3_1://开关1
					resultCheckVoX = TLVParseUtils.getInstance().getSocketResult((short[]) event.getResponseData(),
							event.getResponseDataLen(), event.getResponseCode(),event.getResponseMessage() + ":" + event.getConnectStatus().getConnectStatusStr());
					if (resultCheckVoX != null && resultCheckVoX.getResponseCode() == 1 && resultCheckVoX.getTag1() == 0) {
						// On success the box already shows the new state, so 311, 321 and 331 only
						// redraw the background.
						this.handler.sendEmptyMessage(311);
					}else{
						// On failure the error text mapped from tag1 is shown, and 310, 320 or 330
						// flips the box back.
						ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(),IRemoteConstant.getErrorCodeMsg(String.valueOf(resultCheckVoX.getTag1())));
						handler.obtainMessage(310,event.getRequestUuid()).sendToTarget();
					}
					break;
				case IRemoteConstant.request_business_openorcloseazware_chooseswitchcontrolactivity3_2://开关2
					resultCheckVoX = TLVParseUtils.getInstance().getSocketResult((short[]) event.getResponseData(),
							event.getResponseDataLen(), event.getResponseCode(),event.getResponseMessage() + ":" + event.getConnectStatus().getConnectStatusStr());
					if (resultCheckVoX != null && resultCheckVoX.getResponseCode() == 1 && resultCheckVoX.getTag1() == 0) {
						this.handler.sendEmptyMessage(321);
					}else{
						ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(),IRemoteConstant.getErrorCodeMsg(String.valueOf(resultCheckVoX.getTag1())));
						handler.obtainMessage(320,event.getRequestUuid()).sendToTarget();
					}
					break;
				case IRemoteConstant.request_business_openorcloseazware_chooseswitchcontrolactivity3_3://开关3
					resultCheckVoX = TLVParseUtils.getInstance().getSocketResult((short[]) event.getResponseData(),
							event.getResponseDataLen(), event.getResponseCode(),event.getResponseMessage() + ":" + event.getConnectStatus().getConnectStatusStr());
					if (resultCheckVoX != null && resultCheckVoX.getResponseCode() == 1 && resultCheckVoX.getTag1() == 0) {
						this.handler.sendEmptyMessage(331);
					}else{
						ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(),IRemoteConstant.getErrorCodeMsg(String.valueOf(resultCheckVoX.getTag1())));
						handler.obtainMessage(330,event.getRequestUuid()).sendToTarget();
					}
					break;
				}
			}
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}
	}
	
	
	// 处理Request连接后的信息
	Handler handler = new WeakHandlerO(this) {
		@Override
		public void handleMessage(final Message msg) {
			if(getWeakRefObject() == null){
				LogUtil.e("####finish   message="+msg.toString());
				return;
			}
			switch (msg.what) {
			// Deletes the row locally before the sync starts; 84, 484, 7778 and the timeout write
			// it back from the electrical field. The 50 s runnable is the delete timeout and is
			// cancelled by removeCallbacksAndMessages in 84 or 88.
			case 13:// 执行删除或修改
				KstDialogUtil.getInstance().showProgressDialog(new WeakReference<Context>(context).get(), 0, getString(R.string.v_deleteing));
				WriteRepeaterVo writeRepeaterVoX = (WriteRepeaterVo) msg.obj;
				ElectricalDaoImpl.getInstance().deleteElectricalByElecUuId(writeRepeaterVoX.getElectrical().getElectricaluuId(),SharedPreferencesUtils.getInstance().getUserName());
				// The tag routes the sync result to the subscriber that maps it to messages 88 or
				// 84.
				EventBus.getDefault().post(new LocalSyncNotEvent(true,"tag_delete_swtich3_equment"));
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						closeProgressDialogNew();
						closeMessageDialog();
						KstDialogUtil.getInstance().removeDialog(new WeakReference<Context>(context).get());
						ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.t_opttimeout));
						if(electrical != null){
							ElectricalDaoImpl.getInstance().addOrUpdateElectrical(electrical);
						}
					}
				}, 50000);
				break;
			case 14:// 执行删除或修改失败
				// Failure reported by the 30016 reply path; it shows a dialog and leaves the local
				// row as it is.
				showMessageDialog(context,getString(R.string.t_Prompt), getString(R.string.t_delete_fail));
				break;
			case 11:
				ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), String.valueOf(msg.obj));
				closeProgressDialog(context);
				break;
			case 17:
				closeProgressDialog(context);
				break;
				
				
			case 101: {
				String resultCode = String.valueOf(msg.obj);
				// Result code "10012" sends the user to re-login; every other code shows its
				// mapped message.
				if (resultCode != null && "10012".equals(resultCode)) {
					relogin(context);
				} else {
					ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(),IRemoteConstant.getErrorCodeMsg(resultCode));
				}
				break;
			}
			case 888://密码输入错误
				// Opens a fresh password popup after the server rejected the password, so the user
				// can retry through message 16.
				showPopWin();
				break;
				
			// Undoes a failed gang 1 command by inverting the box. For example, a user check
			// (true) becomes false again. Scene mode skips the flip, and the background is redrawn
			// either way.
			case 310:
				if(isSceneFlag.get() != 1){
					boolean xisCheck = false;
					if(onoff_checkbox1.isChecked()){
						xisCheck = false;
					}else{
						xisCheck = true;
					}
					onoff_checkbox1.setOnCheckedChangeListener(null);
					onoff_checkbox1.setChecked(xisCheck);
					onoff_checkbox1.setOnCheckedChangeListener(xxOnCheckedChangeListener1);
				}
				changeBackImage();
				break;
			case 311:
				changeBackImage();
				break;
				
			case 320:
				if(isSceneFlag.get() != 1){
					boolean xisCheck = false;
					if(onoff_checkbox2.isChecked()){
						xisCheck = false;
					}else{
						xisCheck = true;
					}
					onoff_checkbox2.setOnCheckedChangeListener(null);
					onoff_checkbox2.setChecked(xisCheck);
					onoff_checkbox2.setOnCheckedChangeListener(xxOnCheckedChangeListener2);
				}
				changeBackImage();
				break;
			case 321:
				changeBackImage();
				break;
				
			case 330:
				if(isSceneFlag.get() != 1){
					boolean xisCheck = false;
					if(onoff_checkbox3.isChecked()){
						xisCheck = false;
					}else{
						xisCheck = true;
					}
					onoff_checkbox3.setOnCheckedChangeListener(null);
					onoff_checkbox3.setChecked(xisCheck);
					onoff_checkbox3.setOnCheckedChangeListener(xxOnCheckedChangeListener3);
				}
				changeBackImage();
				break;
			case 331:
				changeBackImage();
				break;
				
			case 84:
				LogUtil.e(" >84>删除失败");
				// Removes every pending message and runnable on the handler, including the 50 s
				// delete timeout from message 13. Code "10220" then opens the sync-choice dialog
				// and holds off the write-back until that flow ends; any other code restores the
				// row at once.
				handler.removeCallbacksAndMessages(null);
				KstDialogUtil.getInstance().removeDialog(new WeakReference<Context>(context).get());
				closeProgressDialogNew();
				closeMessageDialog();
				String errorCode = String.valueOf(msg.obj);
				if (errorCode != null && "10220".equals(errorCode)) {
					synRepeaterConfirm(errorCode);
				} else {
					ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(),IRemoteConstant.getErrorCodeMsg(errorCode));
					if(electrical != null){
						ElectricalDaoImpl.getInstance().addOrUpdateElectrical(electrical);
					}
				}
				break;
			case 7778:
				// The 50 s timeout armed by either choice in synRepeaterConfirm. It restores the
				// deleted row from the electrical field.
				LogUtil.e(" >84>删除失败");
				handler.removeCallbacksAndMessages(null);
				KstDialogUtil.getInstance().removeDialog(new WeakReference<Context>(context).get());
				closeProgressDialogNew();
				closeMessageDialog();
				ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.t_sync_timeout));
				if(electrical != null){
					ElectricalDaoImpl.getInstance().addOrUpdateElectrical(electrical);
				}
				break;
				
			case 88:
				LogUtil.e(" >3>删除成功");
				// Clears pending work before posting EqumentChangeEvent at 500 ms. That post still
				// runs because the cleanup scheduled by finish waits 1100 ms.
				handler.removeCallbacksAndMessages(null);
				KstDialogUtil.getInstance().removeDialog(new WeakReference<Context>(context).get());
				ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(),getString(R.string.t_delete_success));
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
				// Failure of the sync started from the choice dialog. It restores the row without
				// offering the dialog again.
				case 484:
					LogUtil.e(" >84>删除失败");
					handler.removeCallbacksAndMessages(null);
					KstDialogUtil.getInstance().removeDialog(new WeakReference<Context>(context).get());
					closeProgressDialogNew();
					closeMessageDialog();
					ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(),IRemoteConstant.getErrorCodeMsg(String.valueOf(msg.obj)));
					if(electrical != null){
						ElectricalDaoImpl.getInstance().addOrUpdateElectrical(electrical);
					}
					break;
					
				// Success of the sync started from the choice dialog, handled the same way as
				// message 88.
				case 488:
					LogUtil.e(" >3>删除成功");
					handler.removeCallbacksAndMessages(null);
					KstDialogUtil.getInstance().removeDialog(new WeakReference<Context>(context).get());
					ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(),getString(R.string.t_delete_success));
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
					
			// Saves a typed password onto the repeater row so that later forwards use it as the
			// stored password. The repeater is reloaded first if the cache is empty.
			case 4545:
                String remotePwd = (String)msg.obj;
                if(remotePwd != null && !RemoteUtils.isEmpty(remotePwd)){
                	if(xrepeater == null || xrepeater.isEmptyRepeater()){
    					xrepeater = RepearterDaoImpl.getInstance().findRepeaterByUUid(repeateruuId,SharedPreferencesUtils.getInstance().getUserName());
    				}
                	xrepeater.setRemotePwd(remotePwd);
                	RepearterDaoImpl.getInstance().updateRepeater(xrepeater);
                }
				break;
			// Retries the last command with the typed password. resId is 1 here, so a success
			// reply skips the 999999998 redraw, while a failure still reloads state through
			// 999999999.
			case 16://手动输入密码，确定点击事件
					closePopup(remotepwd_popupView);
					remotepwd_value = (String)msg.obj;
					isInputpwdFlag.set(1);
					forwardControlCode(remotepwd_value,1,index,ischeck,nuid);
				break;
			case 999999998:
				// Example: obj "999999999" redraws from the current boxes; obj "1" from the retry
				// does nothing.
				if(String.valueOf(msg.obj).equals("999999999")){
					changeBackImage();
				}
				break;
			case 999999999:
				// Both branches reload the boxes and warning area from the stored status row,
				// whatever msg.obj holds.
				if(String.valueOf(msg.obj).equals("999999999") && isSceneFlag.get() != 1){
					initButtonAndBackImage();
				}else{
					initButtonAndBackImage();
				}
				break;
			default:
				break;
			}
			
		}
	};

	@Override
	protected void onStart() {
		super.onStart();
		// A new start forgets any typed password, so the stored repeater password is used until
		// the popup is filled again.
		isInputpwdFlag.set(0);
		handler.sendEmptyMessageDelayed(4, 200);
		if(xelectrical != null && !xelectrical.isEmpty()){
			Appliancestatus appliancestatus = AppliancestatusDaoImpl.getInstance().findAppStatusById(SharedPreferencesUtils.getInstance().getUserName(),
					xelectrical.getRepeateruuId(),xelectrical.getElectricalType(),xelectrical.getNuid());
			if(appliancestatus != null && !appliancestatus.isEmpty()){
				String battyval = String.format(getString(R.string.v_battery_left), String.valueOf(appliancestatus.getBattery()));
				textView_nowtemple.setText(battyval+"%");
				// The battery icon is full at 70 or more, empty at 30 or less, and half otherwise;
				// for example 50 gives battery_half.
				imageView_temple_icon.setBackgroundResource(appliancestatus.getBattery()>=70?R.drawable.battery_full:(appliancestatus.getBattery()<=30?R.drawable.battery_empty:R.drawable.battery_half));
				initButtonAndBackImage();
			}
		}
		// The repeater is reloaded only when the cache is empty. It is treated as offline, with
		// icon_fault shown, when its status is 0.
		if(xrepeater == null || xrepeater.isEmptyRepeater()){
			xrepeater = RepearterDaoImpl.getInstance().findRepeaterByUUid(xelectrical.getRepeateruuId()==null?"":xelectrical.getRepeateruuId(),SharedPreferencesUtils.getInstance().getUserName());
		}
		if(xrepeater != null && !xrepeater.isEmptyRepeater() && xrepeater.getStatus() == 0){//离线
			relativeLayout_warnicon.setVisibility(View.VISIBLE);
			imageview_warnicon.setImageResource(R.drawable.icon_fault);
		}
		//定时
		boolean isExistTiming = TimingEntityDaoImpl.getInstance().isExistByElecuuId(electricaluuId,SharedPreferencesUtils.getInstance().getUserName());
		if (isExistTiming) {
			imageview_timing.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_timing_f));
		}else{
			imageview_timing.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_timing_gray));
		}
		imageview_timing.setVisibility(View.VISIBLE);
		//情景联动
		boolean isExstisAssoScen = AssoScenceItemDaoImpl.getInstance().isExsitsAssoScenceItemEntity(electricaluuId,SharedPreferencesUtils.getInstance().getUserName());
		if (isExstisAssoScen) {
			imageview_linkage.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_linkage_f));
		}else{
			imageview_linkage.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_linkage_gray));
		}
		imageview_linkage.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			LogUtil.e("onResume()electricaluuId=" + electricaluuId);
			if (!RemoteUtils.isEmpty(electricaluuId)) {
				xelectrical = ElectricalDaoImpl.getInstance().findElectricalByUuId(electricaluuId,
						SharedPreferencesUtils.getInstance().getUserName());// 获取电器信息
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
	 * Writes the shorts as "[a,b,c]". A null array gives "" and an empty array gives "[]".
	 */
	private String convertByte2String(short[] srcByte){
		if(srcByte == null){
			return "";
		}
		StringBuffer sb = new StringBuffer();
		sb.append("[");
		for(int i =0;i<srcByte.length;i++){
			if(i != srcByte.length-1){
				sb.append(srcByte[i]).append(",");
			}else{
				sb.append(srcByte[i]);
			}
		}
		sb.append("]");
		return sb.toString();
	}
	
	/**
	 * Joins the open or close label of each selected gang with "|". For example, gangs 1 and 3
	 * selected with 1 on and 3 off give the v_switch1open and v_switch3close texts joined by "|".
	 */
	private String getOpeaterInfo(){
		StringBuffer commandBuffer = new StringBuffer();
		if(checkbox_select1.isChecked()){
			commandBuffer.append((onoff_checkbox1.isChecked()?getString(R.string.v_switch1open):getString(R.string.v_switch1close)));
		}
		if(checkbox_select2.isChecked()){
			if(commandBuffer.toString().isEmpty()){
				commandBuffer.append(onoff_checkbox2.isChecked()?getString(R.string.v_switch2open):getString(R.string.v_switch2close));
			}else{
				commandBuffer.append("|").append(onoff_checkbox2.isChecked()?getString(R.string.v_switch2open):getString(R.string.v_switch2close));
			}
		}
		if(checkbox_select3.isChecked()){
			if(commandBuffer.toString().isEmpty()){
				commandBuffer.append(onoff_checkbox3.isChecked()?getString(R.string.v_switch3open):getString(R.string.v_switch3close));
			}else{
				commandBuffer.append("|").append(onoff_checkbox3.isChecked()?getString(R.string.v_switch3open):getString(R.string.v_switch3close));
			}
		}
		return commandBuffer.toString();
	}

	@Override
	protected void onStop() {
		super.onStop();
		LogUtil.e(getClass().getSimpleName() + " stop() ");
		// In control mode only, stores onoff_checkbox as "1" or "0" in the row's airStatusCode,
		// then closes the password popup and removes pending messages 1 to 17.
		this.handler.removeMessages(4);
		// 退出保存空调状态
		StringBuffer sb = new StringBuffer();
		sb.append(onoff_checkbox.isChecked() ? "1" : "0");
		if (!RemoteUtils.isEmpty(electricaluuId) && isSceneFlag.get() == 0) {
			xelectrical = ElectricalDaoImpl.getInstance().findElectricalByUuId(electricaluuId,
					SharedPreferencesUtils.getInstance().getUserName());// 获取电器信息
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

	class XXOnCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Posts empty message 7 on every change of the box it is attached to.
			handler.sendEmptyMessage(7);
		}
	}
	
	
	/**
	 * Three outcomes. A fast double click restores the previous state. An offline repeater (status
	 * 0) outside scene mode shows a toast and flips the box back. Otherwise the command is sent,
	 * and the box is flipped back if nothing was sent outside scene mode. In scene mode the new
	 * state stays and is later read by onClick and getOpeaterInfo.
	 */
	class XXOnCheckedChangeListener1 implements CompoundButton.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (RemoteUtils.getInstance().isFastDoubleCheckClick()) {
				LogUtil.e("点击太快");
				onoff_checkbox1.setOnCheckedChangeListener(null);
				onoff_checkbox1.setChecked(!isChecked);
				onoff_checkbox1.setOnCheckedChangeListener(xxOnCheckedChangeListener1);
			} else if (isSceneFlag.get() != 1 && xrepeater != null && xrepeater.getStatus() == 0) {
				ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), "控制器不在线");
				boolean xisCheck = false;
				if(onoff_checkbox1.isChecked()){
					xisCheck = false;
				}else{
					xisCheck = true;
				}
				onoff_checkbox1.setOnCheckedChangeListener(null);
				onoff_checkbox1.setChecked(xisCheck);
				onoff_checkbox1.setOnCheckedChangeListener(xxOnCheckedChangeListener1);
			} else {// 控制命令
				// resId 999999999 is the value that lets message 999999998 redraw after a
				// successful HTTP forward.
				boolean returnFlag = sendControlCode(1,isChecked,xelectrical.getNuid(),999999999);
				if (!returnFlag) {// 如果没发送
					if (isSceneFlag.get() != 1) {
						boolean xisCheck = false;
						if(onoff_checkbox1.isChecked()){
							xisCheck = false;
						}else{
							xisCheck = true;
						}
						onoff_checkbox1.setOnCheckedChangeListener(null);
						onoff_checkbox1.setChecked(xisCheck);
						onoff_checkbox1.setOnCheckedChangeListener(xxOnCheckedChangeListener1);
					}
				}
			}
		}
	}
	
	/**
	 * Same as XXOnCheckedChangeListener1, for gang 2 and business id
	 * request_business_openorcloseazware_chooseswitchcontrolactivity3_2.
	 */
	class XXOnCheckedChangeListener2 implements CompoundButton.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (RemoteUtils.getInstance().isFastDoubleCheckClick()) {
				LogUtil.e("点击太快");
				onoff_checkbox2.setOnCheckedChangeListener(null);
				onoff_checkbox2.setChecked(!isChecked);
				onoff_checkbox2.setOnCheckedChangeListener(xxOnCheckedChangeListener2);
			} else if (isSceneFlag.get() != 1 && xrepeater != null && xrepeater.getStatus() == 0) {
				ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), "控制器不在线");
				boolean xisCheck = false;
				if(onoff_checkbox2.isChecked()){
					xisCheck = false;
				}else{
					xisCheck = true;
				}
				onoff_checkbox2.setOnCheckedChangeListener(null);
				onoff_checkbox2.setChecked(xisCheck);
				onoff_checkbox2.setOnCheckedChangeListener(xxOnCheckedChangeListener2);
			} else {// 控制命令
				boolean returnFlag = sendControlCode(2,isChecked,xelectrical.getNuid(),999999999);
				if (!returnFlag) {// 如果没发送
					if (isSceneFlag.get() != 1) {
						boolean xisCheck = false;
						if(onoff_checkbox2.isChecked()){
							xisCheck = false;
						}else{
							xisCheck = true;
						}
						onoff_checkbox2.setOnCheckedChangeListener(null);
						onoff_checkbox2.setChecked(xisCheck);
						onoff_checkbox2.setOnCheckedChangeListener(xxOnCheckedChangeListener2);
					}
				}
			}
		}
	}
	
	/**
	 * Same as XXOnCheckedChangeListener1, for gang 3 and business id
	 * request_business_openorcloseazware_chooseswitchcontrolactivity3_3.
	 */
	class XXOnCheckedChangeListener3 implements CompoundButton.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (RemoteUtils.getInstance().isFastDoubleCheckClick()) {
				LogUtil.e("点击太快");
				onoff_checkbox3.setOnCheckedChangeListener(null);
				onoff_checkbox3.setChecked(!isChecked);
				onoff_checkbox3.setOnCheckedChangeListener(xxOnCheckedChangeListener3);
			} else if (isSceneFlag.get() != 1 && xrepeater != null && xrepeater.getStatus() == 0) {
				ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), "控制器不在线");
				boolean xisCheck = false;
				if(onoff_checkbox3.isChecked()){
					xisCheck = false;
				}else{
					xisCheck = true;
				}
				onoff_checkbox3.setOnCheckedChangeListener(null);
				onoff_checkbox3.setChecked(xisCheck);
				onoff_checkbox3.setOnCheckedChangeListener(xxOnCheckedChangeListener3);
			} else {// 控制命令
				boolean returnFlag = sendControlCode(3,isChecked,xelectrical.getNuid(),999999999);
				// The result of the send is logged for gang 3 only; the flip-back logic after it
				// matches the other two gangs.
				LogUtil.e("returnFlag===="+returnFlag);
				if (!returnFlag) {// 如果没发送
					if (isSceneFlag.get() != 1) {
						boolean xisCheck = false;
						if(onoff_checkbox3.isChecked()){
							xisCheck = false;
						}else{
							xisCheck = true;
						}
						onoff_checkbox3.setOnCheckedChangeListener(null);
						onoff_checkbox3.setChecked(xisCheck);
						onoff_checkbox3.setOnCheckedChangeListener(xxOnCheckedChangeListener3);
					}
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if (isSceneFlag.get() != 1) {
			Appliancestatus tmpAppliancestatus = AppliancestatusDaoImpl.getInstance().findAppStatusById(SharedPreferencesUtils.getInstance().getUserName(),
					xelectrical.getRepeateruuId(),xelectrical.getElectricalType(),xelectrical.getNuid());
			if(tmpAppliancestatus != null){
				StringBuffer sb = new StringBuffer();
				sb.append("[");
				sb.append(onoff_checkbox1.isChecked() == false?"0":"255").append(",");
				sb.append(onoff_checkbox2.isChecked() == false?"0":"255").append(",");
				sb.append(onoff_checkbox3.isChecked() == false?"0":"255");
				sb.append("]");
				tmpAppliancestatus.setStatuses(sb.toString());
				AppliancestatusDaoImpl.getInstance().updateAppliancestatus(tmpAppliancestatus);
			}
			// 退出时更新用户电器状态
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					EventBus.getDefault().post(new ReloadChangeTabEvent(R.id.layout_bottom_groups1));
				}
			}, 800);
		}
		ChooseSwitchControl3Activity.this.finish();
		ChooseSwitchControl3Activity.this.overridePendingTransition(R.anim.text_slide_in_right,
				R.anim.text_slide_out_left);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LogUtil.ee("=============ondestory()");
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onClick(View v) {
		// Vibrates on every click before dispatching on the view id.
		VibratorUtil.setVirbrator(context);
		switch (v.getId()) {
		case R.id.image_fragment_top_back://返回
			// Same save-and-reload steps as onBackPressed, so leaving by the arrow or by the back
			// key persists the same state.
			if (isSceneFlag.get() != 1) {
				Appliancestatus tmpAppliancestatus = AppliancestatusDaoImpl.getInstance().findAppStatusById(SharedPreferencesUtils.getInstance().getUserName(),
						xelectrical.getRepeateruuId(),xelectrical.getElectricalType(),xelectrical.getNuid());
				if(tmpAppliancestatus != null){
					StringBuffer sb = new StringBuffer();
					sb.append("[");
					sb.append(onoff_checkbox1.isChecked() == false?"0":"255").append(",");
					sb.append(onoff_checkbox2.isChecked() == false?"0":"255").append(",");
					sb.append(onoff_checkbox3.isChecked() == false?"0":"255");
					sb.append("]");
					tmpAppliancestatus.setStatuses(sb.toString());
					AppliancestatusDaoImpl.getInstance().updateAppliancestatus(tmpAppliancestatus);
				}
				// 退出时更新用户电器状态
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						EventBus.getDefault().post(new ReloadChangeTabEvent(R.id.layout_bottom_groups1));
					}
				}, 800);
			}
			ChooseSwitchControl3Activity.this.finish();
			overridePendingTransition(R.anim.text_slide_in_right, R.anim.text_slide_out_left);
			break;
		case R.id.textview_fragment_right_name:
			// Scene mode: builds one command per selected gang, with isFullMode false and isScence
			// true. The second short is the gang number (1, 2 or 3), and optFlag is 4 when linkage
			// contains "_" and 3 otherwise. Commands are joined with "|".
			if (!RemoteUtils.isEmpty(sceneFlag)) {
			if (!RemoteUtils.isEmpty(electricaluuId)) {
				xelectrical = ElectricalDaoImpl.getInstance().findElectricalByUuId(electricaluuId,
						SharedPreferencesUtils.getInstance().getUserName());// 获取电器信息
				if (xelectrical != null) {
					sceneItemEntity = new SceneItemEntity();
					// With no gang selected, a toast is shown and the screen stays open.
					if(!checkbox_select1.isChecked()&&!checkbox_select2.isChecked()&&!checkbox_select3.isChecked()){
						ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(),getString(R.string.v_pls_choice_switch));
						return;
					}
					boolean isLinkage = false;
					if (linkage != null && linkage.indexOf("_") != -1) {
						isLinkage = true;
					}
					StringBuffer commandBuffer = new StringBuffer();
					if(checkbox_select1.isChecked()){
						short[] bytesBus = convertBusinessBytesX(1,onoff_checkbox1.isChecked(),xelectrical.getNuid(), XEncryptByteUtil.getInstance().getClientRequestUUID()[0], (short) 1,false,true,isLinkage?4:3);
						commandBuffer.append(convertByte2String(bytesBus));
					}
					if(checkbox_select2.isChecked()){
						short[] bytesBus = convertBusinessBytesX(2,onoff_checkbox2.isChecked(),xelectrical.getNuid(), XEncryptByteUtil.getInstance().getClientRequestUUID()[0], (short) 2,false,true,isLinkage?4:3);
						if(commandBuffer.toString().isEmpty()){
							commandBuffer.append(convertByte2String(bytesBus));
						}else{
							commandBuffer.append("|").append(convertByte2String(bytesBus));
						}
					}
					if(checkbox_select3.isChecked()){
						short[] bytesBus = convertBusinessBytesX(3,onoff_checkbox3.isChecked(),xelectrical.getNuid(), XEncryptByteUtil.getInstance().getClientRequestUUID()[0], (short) 3,false,true,isLinkage?4:3);
						if(commandBuffer.toString().isEmpty()){
							commandBuffer.append(convertByte2String(bytesBus));
						}else{
							commandBuffer.append("|").append(convertByte2String(bytesBus));
						}
					}
					LogUtil.e("commandBuffer:::::"+commandBuffer.toString());
					sceneItemEntity.setElecBusiness(commandBuffer.toString());
					sceneItemEntity.setElecOpeator(getOpeaterInfo());
					sceneItemEntity.setElecSendByte(commandBuffer.toString());
					// The same joined string fills the business, send-byte and command fields.
					// Only the operator field holds the readable labels.
					sceneItemEntity.setZwavecommand(commandBuffer.toString());
					sceneItemEntity.setElectricaluuId(xelectrical.getElectricaluuId());
					sceneItemEntity.setSceneItemId(RemoteUtils.getInstance().getUUID());
					sceneItemEntity.setMainKeyId(RemoteUtils.getInstance().getUUID());
					sceneItemEntity.setUserAccount(SharedPreferencesUtils.getInstance().getUserName());
					LogUtil.e("save sceneItemEntity:"+sceneItemEntity);
					// The scene event is posted 800 ms later with the tag "tag_add_zwaretiming".
					// finish is called right after, and its 1100 ms cleanup runs after this post.
					handler.postDelayed(new Runnable(){
						@Override
						public void run() {
							EventBus.getDefault().post(new AddSceneEvent(sceneItemEntity,linkage),"tag_add_zwaretiming");
						}},800);
				}else{
					ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(),getString(R.string.t_elec_notexist));
				}
				finish();
			} else {
				ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(),getString(R.string.t_elec_notexist));
			}
			}else{
				// Control mode: the menu opens only when a network is available, the repeater's
				// network is not 1 and its SSID equals the phone's. If the repeater row is empty,
				// the owner and offline checks are skipped and the menu still opens.
				if(xrepeater == null || xrepeater.isEmptyRepeater()){
					xrepeater = RepearterDaoImpl.getInstance().findRepeaterByUUid(xelectrical.getRepeateruuId(),SharedPreferencesUtils.getInstance().getUserName());
				}
				if(NetUtil.isNetworkAvailable() && xrepeater.getNetwork() != 1 && xrepeater.getWifiSsId().equals(RemoteUtils.getInstance().getSSid())){
					if (xrepeater != null && !xrepeater.isEmptyRepeater() ) {
						if(!RemoteUtils.getInstance().isRepeaterOwner(SharedPreferencesUtils.getInstance().getUserName(),xrepeater.getOwnerAccount())){
							ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(),R.string.settingNotOwner);
							return;
						}
						if (xrepeater != null && xrepeater.getStatus() == 0) {
							LogUtil.e(getString(R.string.v_gatewayoffline));
							ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(),getString(R.string.v_gatewayoffline));
							return;
						}
					}
					titlePopup.show(v);
				}else{
					ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(),R.string.settingNotWifi);
				}
			}
			break;
		case R.id.relativeLayout_top1:
		case R.id.onoff_checkbox:
			break;
			// 弹出密码框点击事件
		case R.id.remotepwd_btn_cancel:// 弹出框取消按钮
			closePopup(v);
			break;
		// An empty field shows a toast and keeps the popup. Otherwise the text goes to message 16,
		// which closes the popup and retries.
		case R.id.remotepwd_btn_ok:
			if (text_remotepwd_name != null && text_remotepwd_name.getText() != null
					&& !"".equalsIgnoreCase(text_remotepwd_name.getText().toString())) {
				remotepwd_value = text_remotepwd_name.getText().toString();// 用户输入密码
				Message msg = handler.obtainMessage();
				msg.what = 16;
				msg.obj = remotepwd_value;
				handler.sendMessage(msg);
			} else {
				ToastUtil.getInstance().showToast(this, getString(R.string.t_inputpwd));
			}
			break;
		case R.id.remotepwd_close_:// 关闭弹出框
			closePopup(remotepwd_popupView);
			break;
		case R.id.btn_warning_icon:
			Appliancestatus appliancestatus = AppliancestatusDaoImpl.getInstance().findAppStatusById(SharedPreferencesUtils.getInstance().getUserName(),xelectrical.getRepeateruuId(),
					xelectrical.getElectricalType(),xelectrical.getNuid());
			// Status 252 is cleared locally to 0 without a server call. Any other status is
			// reported to the server through unalarmnotification.
			if(appliancestatus.getStatus() == 252){//低电量提示,直接取消
				relativeLayout_warnicon.setVisibility(View.INVISIBLE);
				if(appliancestatus != null && !appliancestatus.isEmpty()){
					appliancestatus.setStatus(0);
					AppliancestatusDaoImpl.getInstance().updateAppliancestatus(appliancestatus);
					initButtonAndBackImage();
				}
				relativeLayout_warnicon.setVisibility(View.INVISIBLE);
				relativeLayout_warningmsg.setVisibility(View.INVISIBLE);
			}else{//上报解除警报
				unalarmnotification();
			}
			break;
		default:
			break;
		}
	}
	
	//解除警报
		private void unalarmnotification() {
			TaskItemO item = new TaskItemO(this);
			item.setListener(new TaskObjectListener() {
				@Override
				public <T> void update(T obj) {
					X2ReportResultVo x2ReportResultVo = (X2ReportResultVo) obj;
					if(x2ReportResultVo != null && x2ReportResultVo.getResultCode() == 0){
						Appliancestatus appliancestatus = AppliancestatusDaoImpl.getInstance().findAppStatusById(SharedPreferencesUtils.getInstance().getUserName(),xelectrical.getRepeateruuId(),
								xelectrical.getElectricalType(),xelectrical.getNuid());
						relativeLayout_warnicon.setVisibility(View.INVISIBLE);
						if(appliancestatus != null && !appliancestatus.isEmpty()){
							appliancestatus.setStatus(0);
							AppliancestatusDaoImpl.getInstance().updateAppliancestatus(appliancestatus);
							initButtonAndBackImage();
						}
						relativeLayout_warnicon.setVisibility(View.INVISIBLE);
						relativeLayout_warningmsg.setVisibility(View.INVISIBLE);
						ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.v_liftedsuccess));
					}else if(x2ReportResultVo != null && x2ReportResultVo.getResultCode() == 10012){
						relogin(getApplicationContext());
					}else{
						ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.v_opera_fail));
					}
				}

				@Override
				public <T> T getObject() {
					if(xelectrical == null || xelectrical.isEmpty() ){
						return null;
					}
					Appliancestatus appliancestatus = AppliancestatusDaoImpl.getInstance().findAppStatusById(SharedPreferencesUtils.getInstance().getUserName(),xelectrical.getRepeateruuId(),
							xelectrical.getElectricalType(),xelectrical.getNuid());
					if(appliancestatus == null || appliancestatus.isEmpty()){
						return null;
					}
					OKHttpXClientUtil hcu = new OKHttpXClientUtil(Config.X2_URL_UNALARMNOTIFICATION,
							OKHttpXClientUtil.METHOD_POST);
					hcu.addParam("deviceid", appliancestatus.getDeviceid());
					hcu.addParam("nuid", ""+appliancestatus.getNuid());
					OkPersistentCookieStore cookieStore = new OkPersistentCookieStore();
					X2HttpResultVo x2HttpResultVo = hcu.syncConnectNew(cookieStore);
					if (x2HttpResultVo.getStatus() == OKHttpXClientUtil.NET_SUCCESS) {
						return (T) JsonUtils.getGson().fromJson(x2HttpResultVo.getResponseString(),X2ReportResultVo.class);
					} else {
						LogUtil.e("======获取失败，请检查网络");
					}
					return null;
				}
			});
			Thread paThread = new KstThreadO(item, handler);
			paThread.start();
		}

	public boolean isShowing() {
		// True only while a popup object exists and is currently shown.
		return remotepwdPopup != null && remotepwdPopup.isShowing();
	}

	/**
	 * Builds a new popup each time and wires its buttons to onClick. An open one is dismissed
	 * first, and checkNet -1 shows a toast instead. The popup is shown on the UI thread only if
	 * the activity is not finishing, and its dismiss listener clears the reference.
	 */
	public void showPopWin() {
		closeProgressDialog(context);
		if (isShowing()) {
			remotepwdPopup.dismiss();
		}
		int checkNet = NetUtil.checkNet();
		if (checkNet == -1) {
			ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), R.string.net_not_connect);
		} else {
			
			LayoutInflater layInflater = ChooseSwitchControl3Activity.this.getLayoutInflater();
			remotepwd_popupView = layInflater.inflate(R.layout.remote_pwd_popup, null);
			remotepwd_close_ = (ImageButton) remotepwd_popupView.findViewById(R.id.remotepwd_close_);
			remotepwd_close_.setOnClickListener(this);
			text_remotepwd_name = (EditText) remotepwd_popupView.findViewById(R.id.text_remotepwd_name);
			remotepwd_btn_cancel = (Button) remotepwd_popupView.findViewById(R.id.remotepwd_btn_cancel);
			remotepwd_btn_cancel.setOnClickListener(this);
			remotepwd_btn_ok = (Button) remotepwd_popupView.findViewById(R.id.remotepwd_btn_ok);
			remotepwd_btn_ok.setOnClickListener(this);
			PopupWindowUtil.initPopup(
					remotepwdPopup = new PopupWindow(remotepwd_popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT),
					context.getResources().getDrawable(R.drawable.black_bg));
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (!isFinishing()) {
						remotepwdPopup.showAtLocation(remotepwd_popupView, Gravity.CENTER, 0, 0);
						remotepwdPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
							@Override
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
	 * Clearing the reference makes isShowing false, so the next showPopWin builds a fresh popup.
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
	 * Dismissal goes through dismissSearchView; the popup's dismiss listener then clears the
	 * reference.
	 */
	public void closePopup(View view) {
		// 移除popup view
		dismissSearchView();
	}

	public void dismissSearchView() {
		if (isShowing() && remotepwdPopup != null) {
			remotepwdPopup.dismiss();
		}
	}

	@Override
	public void finish() {
		hideKeyBoard(getWindow().getDecorView());
		if(handler != null){
			this.handler.postDelayed(new Runnable(){
				@Override
				public void run() {
					LogUtil.e(getClass().getSimpleName()+" on finish() > remoteCallBackAndMessages ");
					handler.removeCallbacksAndMessages(null);
				}},1100);
		}
		super.finish();
	}
}
