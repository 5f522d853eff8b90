/*
 * Drives a single control screen for a climate device, kept as one shared short array
 * (businessBytesX) that holds temperature, fan speed, power, mode and the type of the last
 * operation. Clicks, the seek bar and the power checkbox change that array and post codes to the
 * weak handler. The handler calls sendControlCode. That method either posts a framed
 * RepeaterRequestEvent on the event bus when the phone is on the gateway's Wi‑Fi, or hands off to
 * forwardControlCode for an HTTP POST. Answers come back through the @Subscriber methods and
 * handler codes, which roll back the power switch on failure. In scene-edit mode the same array is
 * packed into a SceneItemEntity instead of being sent, and a delete path chains local record
 * removal, sync events and timeouts.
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
import com.torretix.main.annotation.AnnotationParser;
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
import com.torretix.main.bus.TempearatureChangeEvent;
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
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.simple.eventbus.Subscriber;

/**
 * The activity is its own click listener for the screen's views and for the buttons of the
 * remote-password popup. Almost all follow-up work goes through the handler field, so UI updates
 * land on the handler's looper even when they start from network or bus callbacks.
 */
public class ChooseThermostatControlActivity extends BaseActivity implements View.OnClickListener{

	public int METHOD_POST=2;//访问网络方式
	private TextView image_fragment_top_back;
	private TextView textview_fragment_top_name;
	private RelativeLayout relativeLayout_opt_main;
	private RelativeLayout relativeLayout_top1;
	private RelativeLayout relativeLayout_top2;
	private RelativeLayout relativeLayout_left;
	private RelativeLayout relativeLayout_right;
	private RelativeLayout relativeLayout_bottom1;
	private RelativeLayout relativeLayout_bottom2;
	private RelativeLayout relativeLayout_center;
	private ImageButton imgbtn_temp_heating;
	private ImageButton imgbtn_wind;
	private ImageButton imgbtn_windvelocity;
	private SeekBar seek_temperature;
	private ImageButton icon_temperature_low;
	private ImageButton icon_temperature_high;
	private CheckBox onoff_checkbox;
	private TextView textview_fragment_right_name;
	private ImageView imageview_linkage;
	private ImageView imageview_timing;
	private Context context;
	public final int NET_SUCCESS=1;//网络访问成功
	private TitlePopup titlePopup;
	/**
	 * Digital-style font loaded from assets in initData and applied only to class_template_txt,
	 * the text that shows the template temperature.
	 */
	private Typeface tf = null;
	//默认25度
	private int temperature_value=25;
	private XXOnCheckedChangeListener xxOnCheckedChangeListener;
	private TextView class_template_txt;
	/**
	 * 空调状态：0 温度 1 风速 2 开关 3 模式 4 本次操作类型(1温度 2风速 3开关 4模式)
	 */
	private short[] businessBytesX=new short[7];
	/**风力**/
	private int[] wind_power = {1,2,3,4};
	private int wind_power_index = 0;
	private String linkage=null;
	private String sceneFlag=null;//是否为情景
	private String electricaluuId=null;
	private String repeateruuId=null;
	private Electrical xelectrical=null;
	private Repeater xrepeater=null;

	/**
	 * While it is −1, sendControlCode refuses with the loading toast. initData sets it to 1, and
	 * nothing here sets it back.
	 */
	private AtomicInteger downloadCodeFlag=new AtomicInteger(-1);//下载红外码库信息标志

	/**
	 * When it is 1 and the gateway has no stored remote password, the forwarding methods fall back
	 * to remotepwd_value, the value typed into the popup.
	 */
	private AtomicInteger isInputpwdFlag=new AtomicInteger(1);//是否已经输入了密码
	private PopupWindow remotepwdPopup;
	private Button remotepwd_btn_cancel;
	private Button remotepwd_btn_ok;
	private ImageButton remotepwd_close_;
	private EditText text_remotepwd_name;
	private View remotepwd_popupView=null;
	private String remotepwd_value;
	/**
	 * Gate for sendControlCode. It is set to 1 at the end of initData's lookup and again whenever
	 * the window gains focus.
	 */
	private AtomicInteger isLoadFinishFlag = new AtomicInteger(0);//界面是否完全显示

	private SceneItemEntity sceneItemEntity;
	/**
	 * 1 when the "sceneFlag" extra was non-empty. In that state commands are built but never sent,
	 * the seek bar listener stays detached, and the temperature and fan buttons only show a toast.
	 */
	private AtomicInteger isSceneFlag=new AtomicInteger(0);//是否为场景编辑
	/**
	 * Lock that sendControlCode takes, on top of its own synchronized modifier, so that building
	 * and queuing one command never interleaves with another.
	 */
	private Object sendOjb=new Object();//控制码同步锁
	/**
	 * True only during the first 500 ms after onCreate; a delayed runnable there clears it.
	 */
	private boolean isOncreate=false;
	/**
	 * Cleared by the first RepeaterResponseEvent the screen handles. Until then the first local
	 * send waits 500 ms and the first template query waits 5 s instead of 3 s.
	 */
	private boolean isFirstOpt=true;

	@Subscriber
	public void onAsyncTaskResult(ZwareWarningChangeEvent event) {
		LogUtil.e(getClass().getSimpleName()+"  "+event);
		try {
			xelectrical=ElectricalDaoImpl.getInstance().findElectricalByUuId(electricaluuId,SharedPreferencesUtils.getInstance().getUserName());
			//恢复操作码
			Appliancestatus tmpAppliancestatus=AppliancestatusDaoImpl.getInstance().findAppStatusById(SharedPreferencesUtils.getInstance().getUserName(), xelectrical.getRepeateruuId(), xelectrical.getElectricalType(), xelectrical.getNuid());
			LogUtil.e("tmpAppliancestatus="+tmpAppliancestatus);
			if(tmpAppliancestatus!=null&&!tmpAppliancestatus.isEmpty()){
				LogUtil.e("恢复状态getStatuses:"+tmpAppliancestatus.getStatuses());
				try{
					JSONArray stateArrayCode=new JSONArray();
					if(!RemoteUtils.isEmpty(tmpAppliancestatus.getStatuses())){
						stateArrayCode=JsonUtils.getArray(tmpAppliancestatus.getStatuses());
					}
					// Needs at least three entries; a shorter or empty array leaves the three
					// slots as they were, and a parse error is logged without undoing slots
					// already set.
					if(stateArrayCode!=null&&stateArrayCode.length()>2){
						businessBytesX[3]=(short) Integer.parseInt(stateArrayCode.get(0).toString());//模式
						businessBytesX[1]=(short) Integer.parseInt(stateArrayCode.get(1).toString());//风速
						businessBytesX[0]=(short) Integer.parseInt(stateArrayCode.get(2).toString());//温度
					}
				}catch(Exception e){
					LogUtil.e(Log.getStackTraceString(e));
				}
				//开关：0表示关闭，其他表示开启
				businessBytesX[2]=(short) ( (-1!=tmpAppliancestatus.getStatus()) ? tmpAppliancestatus.getStatus() : 0);
				initAirStatusCode();
			}
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}
	}

	/**
	 * 联动选择设备
	 * @param event
	 */
	@Subscriber
	public void onAsyncTaskResult(SelectAssoEqumentEvent event) {
		// Choosing a linked device somewhere else closes this screen; finish() also unregisters it
		// from the bus.
		LogUtil.e(getClass().getSimpleName()+"选择联动 SelectAssoEqumentEvent()");
		finish();
	}

	@Subscriber(tag="delete_air_equment")
	public  synchronized void onAsyncTaskResult(LocalSyncDoneEvent event){
		try {
			LogUtil.e("返回:"+event);
			if(event.isSuccess()){
				handler.sendEmptyMessage(88);
			}else{
				handler.obtainMessage(84, Integer.valueOf(event.getResultCode())).sendToTarget();
			}
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}
	}


	/**
	 * Copy of the device read just before deletion. The failure and timeout codes 84, 484, 7778,
	 * 94, 447778, 4494 and the 50 s runnables write it back with addOrUpdateElectrical, because
	 * message 13 has already deleted the local record.
	 */
	private Electrical electrical=null;

	@Subscriber(tag="tag_delete_air_equment_confirm")
	public  synchronized void onAsyncTaskResultXX(LocalSyncDoneEvent event){
		try {
			LogUtil.e(">>返回:"+event);
			if(event.isSuccess()){
				handler.sendEmptyMessage(488);
			}else{
				handler.obtainMessage(484, Integer.valueOf(event.getResultCode())).sendToTarget();
			}
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}
	}


	private void synRepeaterConfirm(String resultCodeX){
		// Acts only for result code "10220" and asks which side should win. "Local" stamps the
		// entity with the saved server update time (or now, if none is saved) and syncs with the
		// first flag true. "Server" clears the last sync time, stamps now and syncs with false.
		// Both arm code 7778 as a 50 s timeout, and the result handlers clear it with
		// removeCallbacksAndMessages. If the account has no LocalSyncEntity the dialog just
		// closes.
		if(resultCodeX!=null && "10220".equals(resultCodeX)){
			new AlertDialog.Builder(context)
					.setTitle(getString(R.string.t_Prompt))
					.setMessage(getString(R.string.v_sync_diff))
					.setNegativeButton(getString(R.string.v_updatef_local), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							LocalSyncEntity localSyncEntity=LocalSyncEntityDaoImpl.getInstance().findObjByAccount(SharedPreferencesUtils.getInstance().getUserName());
							if(localSyncEntity!=null&&!localSyncEntity.isEmpty()){
								String currDateN=RemoteUtils.getInstance().getCurrDateNow();
								String serverLastUpdate=SharedPreferencesUtils.getInstance().getStringValByKey(SharedPreferencesUtils.getInstance().getUserName()+"_serverlastupdatedate", currDateN);
								LogUtil.e("currDateN="+currDateN+" serverLastUpdate="+serverLastUpdate);
								localSyncEntity.setLastupdatetime(serverLastUpdate);
								LocalSyncEntityDaoImpl.getInstance().updateLocalSyncEntity(localSyncEntity);
								KstDialogUtil.getInstance().showProgressDialog(context, 0,"");
								EventBus.getDefault().post(new LocalSyncEvent(true,false,"tag_delete_air_equment_confirm"));
								handler.sendEmptyMessageDelayed(7778, 50000);
							}
						}
					})
					.setPositiveButton(getString(R.string.v_updatef_server), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							LocalSyncEntity localSyncEntity=LocalSyncEntityDaoImpl.getInstance().findObjByAccount(SharedPreferencesUtils.getInstance().getUserName());
							if(localSyncEntity!=null&&!localSyncEntity.isEmpty()){
								localSyncEntity.setLastsyntime("");
								localSyncEntity.setLastupdatetime(RemoteUtils.getInstance().getCurrDateNow());
								LocalSyncEntityDaoImpl.getInstance().updateLocalSyncEntity(localSyncEntity);
								KstDialogUtil.getInstance().showProgressDialog(context, 0,"");
								EventBus.getDefault().post(new LocalSyncEvent(false,false,"tag_delete_air_equment_confirm"));
								handler.sendEmptyMessageDelayed(7778, 50000);
							}
						}
					}).create().show();
		}
	}

	@Subscriber(tag="delete_air_timing")
	public  synchronized void onAsyncTaskResult(LocalSyncTimingDoneEvent event){
		try {
			LogUtil.e("返回:"+event);
			if(event.isSuccess()){
				handler.sendEmptyMessage(98);
			}else{
				handler.obtainMessage(94, Integer.valueOf(event.getResultCode())).sendToTarget();
			}
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}
	}


	@Subscriber(tag="tag_delete_air_timing_confirm")
	public  synchronized void onAsyncTaskResultXX2(LocalSyncDoneEvent event){
		try {
			LogUtil.e(">>返回:"+event);
			if(event.isSuccess()){
				handler.sendEmptyMessage(4498);
			}else{
				handler.obtainMessage(4494, Integer.valueOf(event.getResultCode())).sendToTarget();
			}
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}
	}

	private void synRepeaterConfirm2(String resultCodeX){
		// Same choice as synRepeaterConfirm, but for the timing-delete chain. The result comes
		// back under "tag_delete_air_timing_confirm" to onAsyncTaskResultXX2, and the 50 s timeout
		// is code 447778.
		if(resultCodeX!=null && "10220".equals(resultCodeX)){
			new AlertDialog.Builder(context)
					.setTitle(getString(R.string.t_Prompt))
					.setMessage(getString(R.string.v_sync_diff))
					.setNegativeButton(getString(R.string.v_updatef_local), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							LocalSyncEntity localSyncEntity=LocalSyncEntityDaoImpl.getInstance().findObjByAccount(SharedPreferencesUtils.getInstance().getUserName());
							if(localSyncEntity!=null&&!localSyncEntity.isEmpty()){
								String currDateN=RemoteUtils.getInstance().getCurrDateNow();
								String serverLastUpdate=SharedPreferencesUtils.getInstance().getStringValByKey(SharedPreferencesUtils.getInstance().getUserName()+"_serverlastupdatedate", currDateN);
								LogUtil.e("currDateN="+currDateN+" serverLastUpdate="+serverLastUpdate);
								localSyncEntity.setLastupdatetime(serverLastUpdate);
								LocalSyncEntityDaoImpl.getInstance().updateLocalSyncEntity(localSyncEntity);
								KstDialogUtil.getInstance().showProgressDialog(context, 0,"");
								EventBus.getDefault().post(new LocalSyncEvent(true,false,"tag_delete_air_timing_confirm"));
								handler.sendEmptyMessageDelayed(447778, 50000);
							}
						}
					})
					.setPositiveButton(getString(R.string.v_updatef_server), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							LocalSyncEntity localSyncEntity=LocalSyncEntityDaoImpl.getInstance().findObjByAccount(SharedPreferencesUtils.getInstance().getUserName());
							if(localSyncEntity!=null&&!localSyncEntity.isEmpty()){
								localSyncEntity.setLastsyntime("");
								localSyncEntity.setLastupdatetime(RemoteUtils.getInstance().getCurrDateNow());
								LocalSyncEntityDaoImpl.getInstance().updateLocalSyncEntity(localSyncEntity);
								KstDialogUtil.getInstance().showProgressDialog(context, 0,"");
								EventBus.getDefault().post(new LocalSyncEvent(false,false,"tag_delete_air_timing_confirm"));
								handler.sendEmptyMessageDelayed(447778, 50000);
							}
						}
					}).create().show();
		}
	}

	@Subscriber
	public  synchronized void onAsyncTaskResult(RepeaterOnOffEvent event){
		try {
			xrepeater=RepearterDaoImpl.getInstance().findRepeaterByUUid(xelectrical.getRepeateruuId(),SharedPreferencesUtils.getInstance().getUserName());
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					EventBus.getDefault().post(new InitRepeaterServiceEvent());
				}
			}, 1000);
			if(xrepeater!=null&&!xrepeater.isEmptyRepeater()){
				// Preference key is "template_" + gateway uuid + "_" + device type + "_" + nuid,
				// for example "template_G1_5_3". It falls back to "26" when nothing has been
				// stored yet.
				String template=SharedPreferencesUtils.getInstance().getStringValByKey("template_"+xelectrical.getRepeateruuId()+"_"+xelectrical.getElectricalType()+"_"+xelectrical.getNuid(), "26");
				class_template_txt.setText(template);
			}
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}
	}
	@Subscriber
	public  synchronized void onAsyncTaskResult(TempearatureChangeEvent event){
		try {
			LogUtil.e("event="+event);
			String template=SharedPreferencesUtils.getInstance().getStringValByKey("template_"+xelectrical.getRepeateruuId()+"_"+xelectrical.getElectricalType()+"_"+xelectrical.getNuid(), "26");
			class_template_txt.setText(template);
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}
	}

	/**
	 * The mode buttons set a pressed-style background first; code 12 restores the default 400 ms
	 * later, so the highlight only flashes.
	 */
	private void resetAirConditionBackground(){
		handler.sendEmptyMessageDelayed(12, 400);
	}

	@Override
		public void onWindowFocusChanged(boolean hasFocus)
		{
			super.onWindowFocusChanged(hasFocus);
			if(hasFocus){
				isLoadFinishFlag.set(1);
			}
		}

	/**
	 * 发送控制码，返回是否已发出
	 */
	private synchronized boolean sendControlCode(int resId) {
		synchronized (sendOjb) {
			if(isLoadFinishFlag.get()==0){
				ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(),getString(R.string.v_loading_ctrlcode));
				return false;
			}
			if(downloadCodeFlag.get()==-1){
				ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(),getString(R.string.v_loading_ctrlcode));
				return false;
			}
			// Both values of this per-request pair go into the TLV builder, and the same pair
			// becomes the numeric client request id below, so a response can be matched to its
			// request.
			short[] liuSByte = XEncryptByteUtil.getInstance().getClientRequestUUID();
			short[] bytesBus = convertBusinessBytesX(liuSByte[0], liuSByte[1], true, false, 2);
			if(!NetUtil.isNetworkAvailable()){
				ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(),getString(R.string.t_netnotconnected));
				return false;
			}
			if(xrepeater!=null&&xrepeater.getStatus()==0){
				LogUtil.e(getString(R.string.v_gatewayoffline));
				return false;
			}
			// Counts as remote when the gateway is flagged network 1 or its Wi‑Fi SSID differs
			// from the phone's current one. The same test appears in initRepeaterTemplate,
			// forwardControlCode and the right-corner button.
			if(xrepeater.getNetwork()==1||!xrepeater.getWifiSsId().equals(RemoteUtils.getInstance().getSSid())){//远程
				return forwardControlCode(null,resId);
			}
			if(bytesBus==null){
				ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(),getString(R.string.v_ctrlcodeerror));
				return false;
			}
			if(isSceneFlag.get()==1){//编辑场景情况
				return false;
			}
			final RepeaterRequestEvent repeaterRequestEvent=new RepeaterRequestEvent();
			repeaterRequestEvent.setClientRequestId(TLVParseUtils.getInstance().byteArrayToShort(liuSByte));
			// The gateway record may have been dropped since initData, so it is reloaded by the
			// repeateruuId extra before its IP and MAC are read.
			if(xrepeater==null||xrepeater.isEmptyRepeater()) {
				xrepeater = RepearterDaoImpl.getInstance().findRepeaterByUUid(repeateruuId, SharedPreferencesUtils.getInstance().getUserName());
			}
			repeaterRequestEvent.setNewMouleIp(xrepeater.getRepeaterIp());
			repeaterRequestEvent.setMac(xrepeater.getRepeaterMac());
			repeaterRequestEvent.setRepeaterUuid(repeateruuId);
			repeaterRequestEvent.setRequestUuid(resId+"");
			// Escaping runs before the header and footer are added, so the framing bytes appended
			// next stay as they are. The framed array becomes the request payload.
			Short[] toByte = XEncryptByteUtil.getInstance().replaceCharacterByte(XEncryptByteUtil.getInstance().toObjects(bytesBus));
			LogUtil.e("转义后:"+TLVParseUtils.getInstance().toHexString(toByte));
			Short[] addHFByte = XEncryptByteUtil.getInstance().addHeadAndFoot2Byte(toByte);
			LogUtil.e("加包头包尾后:"+TLVParseUtils.getInstance().toHexString(addHFByte));
			repeaterRequestEvent.setRequestData(XEncryptByteUtil.getInstance().toPrimitives(addHFByte));
			repeaterRequestEvent.setRequestBusinessId(30001);
			closeProgressDialog(context);
			showProgressDialog(context,getString(R.string.t_Prompt),  getString(R.string.t_sendctrlcode));
			// Marks 30001 as awaited; onAsyncTaskResult(RepeaterResponseEvent) removes the entry
			// when the answer arrives.
			listenerMap.put("30001", 30001);
			// The bus post is delayed 500 ms only until the first response has been handled
			// (isFirstOpt), then it runs at once. The request is final so the runnable can capture
			// it.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					EventBus.getDefault().post(repeaterRequestEvent);
				}
			}, (isFirstOpt?500:0));
			return true;
		}
	}

	/**
	 * 提供基本Toast提示
	 * @param message
	 */
	private void showToastMessage(String message) {
		Message msg = handler.obtainMessage();
		msg.what = 11;
		msg.obj = message;
		handler.sendMessage(msg);
	}



	/**
	 * 转发控制码-(网络远程控制)
	 */
	private boolean forwardControlCode(String remotepwd_valueXX,final int resId) {
		if(!RemoteUtils.isEmpty(electricaluuId)&&(xelectrical==null||xelectrical.isEmpty())){
			xelectrical=ElectricalDaoImpl.getInstance().findElectricalByUuId(electricaluuId,SharedPreferencesUtils.getInstance().getUserName());
		}
		if(xelectrical==null||xelectrical.isEmpty()){
			ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(),getString(R.string.t_elec_notexist));
			return false;
		}
		xrepeater=RepearterDaoImpl.getInstance().findRepeaterByUUid(xelectrical.getRepeateruuId(),SharedPreferencesUtils.getInstance().getUserName());
		if(xrepeater==null||xrepeater.isEmptyRepeater()){
			ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(),getString(R.string.t_repetear_notexist));
			return false;
		}
		final String deviceid = xrepeater.getRepeateruuId();
		final String password = xrepeater.getRemotePwd();
		String passwordX=RemoteUtils.isEmpty(remotepwd_valueXX)?password:remotepwd_valueXX;//远程密码
		if(RemoteUtils.isEmpty(passwordX)&&isInputpwdFlag.get()==1){
			passwordX=this.remotepwd_value;
		}
		if(isSceneFlag.get()==1){//编辑场景情况
			return false;
		}
		if((xrepeater.getNetwork()==1||!xrepeater.getWifiSsId().equals(RemoteUtils.getInstance().getSSid()))
				&&RemoteUtils.isEmpty(passwordX)){//不在同一网络且无密码
			closePopup(remotepwd_popupView);
			showPopWin();
			return false;
		}
		if(!NetUtil.isNetworkAvailable()){
			ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(),getString(R.string.t_netnotconnected));
			return false;
		}
		// The request pair's first value and a fixed second value of 1 seed the TLV build here,
		// unlike the local path, which uses both values of the pair.
		short[]  bytesBus= convertBusinessBytesX(XEncryptByteUtil.getInstance().getClientRequestUUID()[0], (short)1, true, false, 2);
		if(bytesBus==null){
			ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(),getString(R.string.v_ctrlcodenotexist));
			return false;
		}
		// Sends the framed bytes from index 4 through length − 2, dropping the first four values
		// and the last one. For example, a 10-value array gives the five values at indices 4 to 8
		// as "[a,b,c,d,e]".
		StringBuffer irCodeBuff=new StringBuffer("[");
		short[] convert2IRCodebytes =bytesBus;
		if(convert2IRCodebytes!=null) {
			for (int i = 4; i < convert2IRCodebytes.length; i++) {
				if (i == convert2IRCodebytes.length - 2) {
					irCodeBuff.append(convert2IRCodebytes[i]);
					break;
				} else {
					irCodeBuff.append(convert2IRCodebytes[i]).append(",");
				}
			}
			irCodeBuff.append("]");
		}else{
			ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(),getString(R.string.v_codeerror2));
			return false;
		}
		final String infraredcode = irCodeBuff.toString();
		byte[] pwdEncrybyte = EncryptPassword.encrypt(String.valueOf(passwordX));//加密密码
		StringBuffer pwdEncyBuff=new StringBuffer("[");
		for(int i=0;i<pwdEncrybyte.length;i++){
			if(i==pwdEncrybyte.length-1){
				pwdEncyBuff.append(pwdEncrybyte[i]);
			}else{
				pwdEncyBuff.append(pwdEncrybyte[i]).append(",");
			}
		}
		pwdEncyBuff.append("]");
		String encyPwd2 = pwdEncyBuff.toString();
		LogUtil.ee(getClass().getSimpleName() + " 转发控制命令 deviceid=" + deviceid + " infraredcode="+ infraredcode);
		LogUtil.e(getClass().getSimpleName() + " 加密后为:" + encyPwd2);
		String passwordEncyXX = passwordX;
		final String remotepwd_valueXXYY=remotepwd_valueXX;
		// The callback always closes the progress dialog through code 17 first. Status 4 and any
		// status other than 1 report failure. Status 1 is parsed as JSON: "0" is success, "10007"
		// shows the password-error toast and reopens the popup through code 888, and any other
		// code is shown through code 101. All failures post 999999999 with resId.
		OKHttpXClientUtil hcu = new OKHttpXClientUtil(Config.URL_FORWARD_CONTROLCODE,OKHttpXClientUtil.METHOD_POST, new OKHttpXClientUtil.NetClientCallback() {
			@Override
			public void execute(int status,String response, List<HttpCookie> cookies) {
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
						if (resultCode != null && "0".equals(resultCode)) {
							showToastMessage(getString(R.string.v_ctrlfromnetok));
							handler.obtainMessage(999999998, resId + "").sendToTarget();
							// A password typed into the popup is saved to the gateway record
							// through code 4545 after a reply that is not "10007", so later
							// forwards need no popup.
							if(!RemoteUtils.isEmpty(remotepwd_valueXXYY)){
								Message xmsg = handler.obtainMessage();
								xmsg.what = 4545;
								xmsg.obj = remotepwd_valueXXYY;
								handler.sendMessage(xmsg);
							}
						} else {
							if(resultCode.equals("10007")){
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
							if(!RemoteUtils.isEmpty(remotepwd_valueXXYY)){
								Message xmsg = handler.obtainMessage();
								xmsg.what = 4545;
								xmsg.obj = remotepwd_valueXXYY;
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
		hcu.addParam("password", passwordEncyXX);
		hcu.addParam("deviceid", deviceid);
		hcu.addParam("zwavecommand", infraredcode);
		showProgressDialog(context,getString(R.string.t_Prompt), getString(R.string.v_ctrlfromneting));
		OkPersistentCookieStore cookieStore = new OkPersistentCookieStore();
		hcu.asyncConnectNew(cookieStore);
		return true;
	}

	/**
	 * 根据操作类型生成控制命令
	 * @return
	 */
	private short[] getSendCmdBytes(){
		short[] sendByte=new short[1];
		switch (businessBytesX[4]) {
			case 1://气温
				LinkedList<Short> byteList=new LinkedList<Short>();
				byteList.add((short)0x43);
				byteList.add((short)1);
				byteList.add(businessBytesX[3]);//模式
				byteList.add((short)1);
				byteList.add(businessBytesX[0]);
				Short[] dataByte = new Short[byteList.size()];
				sendByte=XEncryptByteUtil.getInstance().toPrimitives(byteList.toArray(dataByte));
				break;
			case 2://风速
				switch (businessBytesX[1]) {
					case 0:
						sendByte=new short[]{0x44,1,0x0};
						break;
					case 1:
						sendByte=new short[]{0x44,1,0x1};
						break;
					case 2:
						sendByte=new short[]{0x44,1,0x5};
						break;
					case 3:
						sendByte=new short[]{0x44,1,0x3};
						break;
				}
				break;
			case 3://开关
				if(businessBytesX[2]==1){
					sendByte=new short[]{0x40,1,0x5};
				}else{
					sendByte=new short[]{0x40,1,0x0};
				}
				break;
			case 4://模式
				switch (businessBytesX[3]) {
					case 1:
						sendByte=new short[]{0x40,1,0x1};
						break;
					case 2:
						sendByte=new short[]{0x40,1,0x2};
						break;
					case 3:
						sendByte=new short[]{0x40,1,0x3};
						break;
					case 6:
						sendByte=new short[]{0x40,1,0x6};
						break;
					case 8:
						sendByte=new short[]{0x40,1,0x8};
						break;
				}
				break;
		}
		return sendByte;
	}

	/**
	 * Same layout as getSendCmdBytes, but the second value is 3 instead of 1; both arrays go into
	 * the same TLV frame. For power on it returns an empty array, so only the off case carries a
	 * report command.
	 */
	private short[] getSendCmdReportBytes(){
		short[] sendByte=new short[1];
		switch (businessBytesX[4]) {
			case 1://气温
				LinkedList<Short> byteList=new LinkedList<Short>();
				byteList.add((short)0x43);
				byteList.add((short)3);
				byteList.add(businessBytesX[3]);//模式
				byteList.add((short)1);
				byteList.add(businessBytesX[0]);
				Short[] dataByte = new Short[byteList.size()];
				sendByte=XEncryptByteUtil.getInstance().toPrimitives(byteList.toArray(dataByte));
				break;
			case 2://风速
				switch (businessBytesX[1]) {
					case 0:
						sendByte=new short[]{0x44,3,0x0};
						break;
					case 1:
						sendByte=new short[]{0x44,3,0x1};
						break;
					case 2:
						sendByte=new short[]{0x44,3,0x5};
						break;
					case 3:
						sendByte=new short[]{0x44,3,0x3};
						break;
				}
				break;
			case 3://开关
				if(businessBytesX[2]==1){
					sendByte=new short[]{};
				}else{
					sendByte=new short[]{0x40,3,0x0};
				}
				break;
			case 4://模式
				switch (businessBytesX[3]) {
					case 1:
						sendByte=new short[]{0x40,3,0x1};
						break;
					case 2:
						sendByte=new short[]{0x40,3,0x2};
						break;
					case 3:
						sendByte=new short[]{0x40,3,0x3};
						break;
					case 6:
						sendByte=new short[]{0x40,3,0x6};
						break;
					case 8:
						sendByte=new short[]{0x40,3,0x8};
						break;
				}
				break;
		}
		return sendByte;
	}

	/**
	 * Packs both command arrays with the user name and the device nuid into one thermostat TLV
	 * frame. Any exception, including a null xelectrical, is logged and yields null; every caller
	 * treats null as a "code error" toast and sends nothing.
	 */
	private short[] convertBusinessBytesX(short ipbyte,short radombyte,boolean isFullMode,boolean isScence,int optFlag){
		short[] ss=null;
		try{
			short[] sendcmd=getSendCmdBytes();
			short[] sendcmdReport=getSendCmdReportBytes();
			ss= XEncryptByteUtil.getInstance().toPrimitives(TLVServiceImpl.getInstance().
					toBuilderOptThemostat(SharedPreferencesUtils.getInstance().getUserName(), xelectrical.getNuid(),ipbyte, radombyte, isFullMode, isScence, optFlag,sendcmd,sendcmdReport));
		}catch(Exception e){
			LogUtil.e(Log.getStackTraceString(e));
		}
		return ss;
	}

	/**
	 * Same frame builder as convertBusinessBytesX, but with the fixed request {0x31,0x4,0x1,0} and
	 * an empty report array, used by the local and HTTP template queries.
	 */
	private short[] convertBusinessBytesTemplate(short ipbyte,short radombyte,boolean isFullMode,boolean isScence,int optFlag){
		short[] ss=null;
		try{
			short[] sendcmd={0x31,0x4,0x1,0};//获取自定义温度模板
			short[] sendcmdReport=new short[]{};
			ss= XEncryptByteUtil.getInstance().toPrimitives(TLVServiceImpl.getInstance().
					toBuilderOptThemostat(SharedPreferencesUtils.getInstance().getUserName(), xelectrical.getNuid(),ipbyte, radombyte, isFullMode, isScence, optFlag,sendcmd,sendcmdReport));
		}catch(Exception e){
			LogUtil.e(Log.getStackTraceString(e));
		}
		return ss;
	}

	/**
	 * Vibrates, then shows the thumb image that has the number drawn on it; for example 24 selects
	 * seekbar_thumb24. Values outside 16 to 30 leave the current thumb as it is.
	 */
	private void changeSeektemperatureBg(){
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
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isOncreate=true;
		View view = getLayoutInflater().inflate(R.layout.choose_air_control, null);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(view);
		EventBus.getDefault().register(this);
		AnnotationParser parser = AnnotationParser.getInstance();
		parser.initAllComponent(this);
		BaseApplication.getInstance().addActivity(this);
		initView(view);
		// context is set only here, after initView; initData and every toast use it.
		context=this;
		if(getIntent()!=null){
			linkage=getIntent().getStringExtra("linkage");
			electricaluuId=getIntent().getStringExtra("electricaluuId");
			repeateruuId=getIntent().getStringExtra("repeateruuId");
			sceneFlag=getIntent().getStringExtra("sceneFlag");
			LogUtil.e("linkage="+linkage+" electricaluuId= "+electricaluuId+" controluuId= repeateruuId="+repeateruuId+" sceneFlag="+sceneFlag);
		}
		initData();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				isOncreate=false;
			}
		}, 500);
	}

	/**
	 * Only binds the layout's views. titlePopup is created here because initPopWinData fills it
	 * during initData.
	 */
	private void initView(View view) {
		image_fragment_top_back=(TextView) view.findViewById(R.id.image_fragment_top_back);
		textview_fragment_top_name=(TextView) view.findViewById(R.id.textview_fragment_top_name);
		textview_fragment_right_name=(TextView) view.findViewById(R.id.textview_fragment_right_name);
		seek_temperature=(SeekBar) view.findViewById(R.id.seek_temperature);
		icon_temperature_low=(ImageButton) view.findViewById(R.id.icon_temperature_low);
		icon_temperature_high=(ImageButton) view.findViewById(R.id.icon_temperature_high);
		class_template_txt=(TextView) view.findViewById(R.id.class_template_txt);
		imgbtn_temp_heating=(ImageButton) view.findViewById(R.id.imgbtn_temp_heating);
		onoff_checkbox=(CheckBox) view.findViewById(R.id.onoff_checkbox);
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
		titlePopup = new TitlePopup(this, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);	
	}
	
	
	/**
	 * Dragging (onProgressChanged) posts code 15, which only updates the state and the thumb.
	 * Releasing posts code 3, which sends; for example progress 8 gives 24 degrees. A drag
	 * therefore sends one command, not one per step.
	 */
	private SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			LogUtil.e("onStopTrackingTouch:" + seekBar.getProgress());
			temperature_value=seekBar.getProgress()+16;
			Message msg= handler.obtainMessage();
			msg.what=3;//发送温度
			msg.obj=temperature_value;
			handler.sendMessage(msg);
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			LogUtil.e("onStartTrackingTouch:" + seekBar.getProgress());
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
			LogUtil.e("onProgressChanged:" + seekBar.getProgress() + " i="+ i + "  b=" + b);
			temperature_value=seekBar.getProgress()+16;
			Message msg= handler.obtainMessage();
			msg.what=15;//更新温度显示
			msg.obj=temperature_value;
			handler.sendMessage(msg);
		}
	};
	
	/**
	 * Sets up the screen from stored data: it first wires listeners and the scene/normal header,
	 * then loads the device and restores the status array, with 25 degrees, fan 0, off, mode 2 and
	 * type 1 when no status was saved. After that it moves the seek bar, shows the template and
	 * the timing/linkage icons, and queues a template query after 5 s (3 s once a response has
	 * been handled).
	 */
	private void initData() {
		listenerMap.clear();
		xxOnCheckedChangeListener=new XXOnCheckedChangeListener();
		tf = Typeface.createFromAsset(context.getAssets(), "fonts/digifaw.ttf");
		image_fragment_top_back.setOnClickListener(this);
		textview_fragment_top_name.setText("");
		textview_fragment_right_name.setOnClickListener(this);
		// An empty sceneFlag means normal control with the "more" menu. Any value turns the
		// right-corner text into "done", and isSceneFlag = 1 then blocks sending everywhere.
		if(RemoteUtils.isEmpty(sceneFlag)){//非编辑场景
			textview_fragment_right_name.setBackgroundResource(R.drawable.rightopt_more_selector);
			textview_fragment_right_name.setText("");
			isSceneFlag.set(0);
		}else{
			textview_fragment_right_name.setText(getString(R.string.v_done)); // 添加场景
			isSceneFlag.set(1);
		}
		changeSeektemperatureBg();
		icon_temperature_low.setOnClickListener(this);
		icon_temperature_high.setOnClickListener(this);
		onoff_checkbox.setOnCheckedChangeListener(xxOnCheckedChangeListener);
		class_template_txt.setOnClickListener(this);
		relativeLayout_center.setOnClickListener(this);
		relativeLayout_opt_main.setOnClickListener(this);
		relativeLayout_top1.setOnClickListener(this);
		relativeLayout_top2.setOnClickListener(this);
		relativeLayout_left.setOnClickListener(this);
		relativeLayout_right.setOnClickListener(this);
		relativeLayout_bottom1.setOnClickListener(this);
		relativeLayout_bottom2.setOnClickListener(this);
		initPopWinData();
		if(!RemoteUtils.isEmpty(electricaluuId)){
			xelectrical=ElectricalDaoImpl.getInstance().findElectricalByUuId(electricaluuId,SharedPreferencesUtils.getInstance().getUserName());
			if(xelectrical!=null&&!xelectrical.isEmpty()){
				textview_fragment_top_name.setText(xelectrical.getElectricalName());
			}
		}
		// The two send gates open here, before the status is restored, so sendControlCode can run
		// as soon as a user action reaches it.
		isLoadFinishFlag.set(1);
		downloadCodeFlag.set( 1);

		LogUtil.e("获取状态");
		Appliancestatus tmpAppliancestatus=AppliancestatusDaoImpl.getInstance().findAppStatusById(SharedPreferencesUtils.getInstance().getUserName(), xelectrical.getRepeateruuId(), xelectrical.getElectricalType(), xelectrical.getNuid());
		// Only a record with non-null statuses is used. The defaults are written first so that a
		// short or unreadable array still leaves valid values behind.
		if(tmpAppliancestatus!=null&&tmpAppliancestatus.getStatuses()!=null){
			LogUtil.e("恢复状态getStatuses:"+tmpAppliancestatus.getStatuses());
			businessBytesX[0]=(short)25;
			businessBytesX[1]=(short)0x0;
			businessBytesX[2]=(short)0x0;
			businessBytesX[3]=(short)0x2;
			businessBytesX[4]=(short)0x1;
			try{
				JSONArray stateArrayCode=new JSONArray();
				if(!RemoteUtils.isEmpty(tmpAppliancestatus.getStatuses())){
					stateArrayCode=JsonUtils.getArray(tmpAppliancestatus.getStatuses());
				}
				if(stateArrayCode!=null&&stateArrayCode.length()>2){
					businessBytesX[3]=(short) Integer.parseInt(stateArrayCode.get(0).toString());//模式
					businessBytesX[1]=(short) Integer.parseInt(stateArrayCode.get(1).toString());//风速
					businessBytesX[0]=(short) Integer.parseInt(stateArrayCode.get(2).toString());//温度
				}
			}catch(Exception e){
				LogUtil.e(Log.getStackTraceString(e));
			}
			//开关：0表示关闭，其他表示开启
			businessBytesX[2]=(short) (-1 == tmpAppliancestatus.getStatus() ? 0 : tmpAppliancestatus.getStatus());
		}else{
			// 气温：默認
			businessBytesX[0]=(short)25;
			// 风速
			businessBytesX[1]=(short)0x0;
			// 开关
			businessBytesX[2]=(short)0x0;
			// 模式
			businessBytesX[3]=(short)0x2;
			businessBytesX[4]=(short)0x1;
		}
		initAirStatusCode();
		
		// 调节温度的滑动条监听器
		seek_temperature.setOnSeekBarChangeListener(null);
		temperature_value=businessBytesX[0];
		seek_temperature.setProgress(temperature_value-16);
		initOnOffCompents();
		seek_temperature.setOnSeekBarChangeListener(onSeekBarChangeListener);
		if(isSceneFlag.get()==1){
			seek_temperature.setOnSeekBarChangeListener(null);
		}
		changeSeektemperatureBg();
		class_template_txt.setTypeface(tf);
		class_template_txt.setTextScaleX(0.8f);

		if(!RemoteUtils.isEmpty(electricaluuId)&&(xelectrical==null||xelectrical.isEmpty())){
			xelectrical=ElectricalDaoImpl.getInstance().findElectricalByUuId(electricaluuId,SharedPreferencesUtils.getInstance().getUserName());
		}
		// A null gateway uuid on the device is replaced by "" so the lookup runs without one.
		xrepeater=RepearterDaoImpl.getInstance().findRepeaterByUUid(xelectrical.getRepeateruuId()==null?"":xelectrical.getRepeateruuId(),SharedPreferencesUtils.getInstance().getUserName());
		if(xelectrical!=null&&!xelectrical.isEmpty()){
			String template=SharedPreferencesUtils.getInstance().getStringValByKey("template_"+xelectrical.getRepeateruuId()+"_"+xelectrical.getElectricalType()+"_"+xelectrical.getNuid(), "26");
			class_template_txt.setText(template);
		}

		//初始化定时和联动
		boolean isExistTiming=TimingEntityDaoImpl.getInstance().isExistByElecuuId(electricaluuId,SharedPreferencesUtils.getInstance().getUserName());
		if(isExistTiming){
			imageview_timing.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_timing_f));
		}else{
			imageview_timing.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_timing_gray));
		}
		imageview_timing.setVisibility(View.VISIBLE);
		boolean isExstisAssoScen=AssoScenceItemDaoImpl.getInstance().isExsitsAssoScenceItemEntity(electricaluuId,SharedPreferencesUtils.getInstance().getUserName());
		if(isExstisAssoScen){
			imageview_linkage.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_linkage_f));
		}else{
			imageview_linkage.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_linkage_gray));
		}
		imageview_linkage.setVisibility(View.VISIBLE);
		// Queried with a delay so that the gateway and bus are ready before the first template
		// request.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				initRepeaterTemplate(false);
			}
		}, (isFirstOpt? 5000 : 3000));
	}

	/**
	 * Asks the gateway for the stored template temperature. Scene mode and no network stop it
	 * quietly. A remote gateway goes to getAirTemplateFromApi instead. A local, online gateway
	 * gets a framed request with business id 400004, posted at once and answered in
	 * onAsyncTaskResult(RepeaterResponseEvent).
	 */
	private void  initRepeaterTemplate(boolean isShowLoad){
		try {
			if(xrepeater!=null&&xrepeater.getIversion()>=25){
				LogUtil.e("新版本室温"+xrepeater.getTemperature());
			}
			if(isSceneFlag.get()==1){//编辑场景情况
				return;
			}
			if(!NetUtil.isNetworkAvailable()){
				LogUtil.e("没有网络");
				return;
			}
			if(xrepeater.getNetwork()==1||!xrepeater.getWifiSsId().equals(RemoteUtils.getInstance().getSSid())){//远程
				getAirTemplateFromApi(123);
				return;
			}
			final RepeaterRequestEvent repeaterRequestEvent=new RepeaterRequestEvent();
			short[] liuSByte = XEncryptByteUtil.getInstance().getClientRequestUUID();
			repeaterRequestEvent.setClientRequestId(TLVParseUtils.getInstance().byteArrayToShort(liuSByte));
			if(xrepeater==null||xrepeater.isEmptyRepeater()) {
				xrepeater = RepearterDaoImpl.getInstance().findRepeaterByUUid(repeateruuId, SharedPreferencesUtils.getInstance().getUserName());
			}
			// Status 0 stops here without a toast, unlike sendControlCode.
			if(xrepeater.getStatus()==0){
				return;
			}
			repeaterRequestEvent.setNewMouleIp(xrepeater.getRepeaterIp());
			repeaterRequestEvent.setMac(xrepeater.getRepeaterMac());
			repeaterRequestEvent.setRepeaterUuid(repeateruuId);
			repeaterRequestEvent.setRequestUuid( RemoteUtils.getInstance().getUUID());
			short[] liuSByteXX = XEncryptByteUtil.getInstance().getClientRequestUUID();
			final short[] bytesBusXX = convertBusinessBytesTemplate(liuSByteXX[0], liuSByteXX[1], true, false, 2);
			Short[] toByte = XEncryptByteUtil.getInstance().replaceCharacterByte(XEncryptByteUtil.getInstance().toObjects(bytesBusXX));
			LogUtil.e("转义后:"+TLVParseUtils.getInstance().toHexString(toByte));
			Short[] addHFByte = XEncryptByteUtil.getInstance().addHeadAndFoot2Byte(toByte);
			LogUtil.e("加包头包尾后:"+TLVParseUtils.getInstance().toHexString(addHFByte));
			repeaterRequestEvent.setRequestData(XEncryptByteUtil.getInstance().toPrimitives(addHFByte));
			repeaterRequestEvent.setRequestBusinessId(400004);
			closeProgressDialog(context);
			showProgressDialog(context,getString(R.string.t_Prompt), "");
			listenerMap.put("400004", 400004);
			EventBus.getDefault().post(repeaterRequestEvent);
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}
	}

	/**
	 * 通过网络获取空调温度模板
	 * @param resId
	 */
	private boolean getAirTemplateFromApi(final int resId){
		if(!RemoteUtils.isEmpty(electricaluuId)&&(xelectrical==null||xelectrical.isEmpty())){
			xelectrical=ElectricalDaoImpl.getInstance().findElectricalByUuId(electricaluuId,SharedPreferencesUtils.getInstance().getUserName());
		}
		if(xelectrical==null||xelectrical.isEmpty()){
			ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(),getString(R.string.t_elec_notexist));
			return false;
		}
		xrepeater=RepearterDaoImpl.getInstance().findRepeaterByUUid(xelectrical.getRepeateruuId(),SharedPreferencesUtils.getInstance().getUserName());
		if(xrepeater==null||xrepeater.isEmptyRepeater()){
			ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(),getString(R.string.t_repetear_notexist));
			return false;
		}
		final String deviceid = xrepeater.getRepeateruuId();
		final String password = xrepeater.getRemotePwd();
		String passwordX=password;//远程密码
		if(RemoteUtils.isEmpty(password)&&isInputpwdFlag.get()==1){
			passwordX=this.remotepwd_value;
		}
		if(isSceneFlag.get()==1){//编辑场景情况
			return false;
		}
		if((xrepeater.getNetwork()==1||!xrepeater.getWifiSsId().equals(RemoteUtils.getInstance().getSSid()))
				&&RemoteUtils.isEmpty(passwordX)) {//不在同一网络且无密码
			closePopup(remotepwd_popupView);
			showPopWin();
			return false;
		}
		if(!NetUtil.isNetworkAvailable()){
			ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(),getString(R.string.t_netnotconnected));
			return false;
		}
		short[]  bytesBus= convertBusinessBytesTemplate(XEncryptByteUtil.getInstance().getClientRequestUUID()[0], (short) 1, true, false, 2);
		if(bytesBus==null){
			ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(),getString(R.string.v_ctrlcodenotexist));
			return false;
		}
		StringBuffer irCodeBuff=new StringBuffer("[");
		short[] convert2IRCodebytes =bytesBus;
		if(convert2IRCodebytes!=null) {
			for (int i = 4; i < convert2IRCodebytes.length; i++) {
				if (i == convert2IRCodebytes.length - 2) {
					irCodeBuff.append(convert2IRCodebytes[i]);
					break;
				} else {
					irCodeBuff.append(convert2IRCodebytes[i]).append(",");
				}
			}
			irCodeBuff.append("]");
		}else{
			ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(),getString(R.string.v_codeerror2));
			return false;
		}
		final String infraredcode = irCodeBuff.toString();
		byte[] pwdEncrybyte = EncryptPassword.encrypt(String.valueOf(passwordX));//加密密码
		StringBuffer pwdEncyBuff=new StringBuffer("[");
		for(int i=0;i<pwdEncrybyte.length;i++){
			if(i==pwdEncrybyte.length-1){
				pwdEncyBuff.append(pwdEncrybyte[i]);
			}else{
				pwdEncyBuff.append(pwdEncrybyte[i]).append(",");
			}
		}
		pwdEncyBuff.append("]");
		String encyPwd2 = pwdEncyBuff.toString();
		LogUtil.ee(getClass().getSimpleName() + " 转发控制命令 deviceid=" + deviceid + " infraredcode="+ infraredcode);
		LogUtil.e(getClass().getSimpleName() + " 加密后为:" + encyPwd2);
		String passwordEncyXX = passwordX;
		final String passwordX1=passwordX;
		OKHttpXClientUtil hcu = new OKHttpXClientUtil(Config.URL_FORWARD_CONTROLCODE,OKHttpXClientUtil.METHOD_POST, new OKHttpXClientUtil.NetClientCallback() {
			@Override
			public void execute(int status,String response, List<HttpCookie> cookies) {
				handler.sendEmptyMessage(17);
				closeProgressDialog(context);
				LogUtil.e("response===" + response);
				if (status == 4) {
					showToastMessage(getString(R.string.t_netnotconnected));
					return;
				} else if (status == 1) {
					try {
						String resultCode = JsonUtils.getObject(response).getString("resultCode");
						LogUtil.e("resultCode===" + resultCode);
						if (resultCode != null && "0".equals(resultCode)) {
							if(!RemoteUtils.isEmpty(passwordX1)){
								Message xmsg = handler.obtainMessage();
								xmsg.what = 4545;
								xmsg.obj = passwordX1;
								handler.sendMessage(xmsg);
							}
						} else {
							if(resultCode.equals("10007")){
								showToastMessage(getString(R.string.t_passwd_error));
								return;
							}
							Message msg = handler.obtainMessage();
							msg.what = 101;
							msg.obj = resultCode;
							handler.sendMessage(msg);
							if(!RemoteUtils.isEmpty(passwordX1)){
								Message xmsg = handler.obtainMessage();
								xmsg.what = 4545;
								xmsg.obj = passwordX1;
								handler.sendMessage(xmsg);
							}
							return;
						}
					} catch (Exception e) {
						LogUtil.e(Log.getStackTraceString(e));
						showToastMessage(getString(R.string.v_ctrlfromnetfail));
					}
				} else {
					showToastMessage(getString(R.string.v_ctrlfromnetfail));
				}
				closeProgressDialog(context);
			}
		});
		hcu.addParam("password", passwordEncyXX);
		hcu.addParam("deviceid", deviceid);
		hcu.addParam("zwavecommand", infraredcode);
		showProgressDialog(context,getString(R.string.t_Prompt), "");
		OkPersistentCookieStore cookieStore = new OkPersistentCookieStore();
		hcu.asyncConnectNew(cookieStore);
		return true;
	}

	/**
	 * The temperature slider only works while power is non-zero; the +/− buttons are not disabled
	 * here but are stopped by code 3's checkbox check.
	 */
	private void initOnOffCompents(){
		if(businessBytesX[2]==0){
			//关机状态
			seek_temperature.setEnabled(false);
		}else{
			//非关机状态
			seek_temperature.setEnabled(true);
		}
	}

	/**
	 * Brings the fan icon, checkbox and mode icon in line with businessBytesX. Values outside each
	 * switch leave that widget unchanged, and modes 3 and 6 share the automatic icon.
	 */
	private void initAirStatusCode(){
		switch (businessBytesX[1]) {
			case 0:
				imgbtn_windvelocity.setBackgroundResource(R.drawable.icon_wind_speed_1);
				wind_power_index=0;
				break;
			case 1:
				imgbtn_windvelocity.setBackgroundResource(R.drawable.icon_wind_speed_2);
				wind_power_index=1;
				break;
			case 2:
				imgbtn_windvelocity.setBackgroundResource(R.drawable.icon_wind_speed_3);
				wind_power_index=2;
				break;
			case 3:
				imgbtn_windvelocity.setBackgroundResource(R.drawable.icon_wind_speed_4);
				wind_power_index=3;
				break;
		}
		switch (businessBytesX[2]) {
			case 0://关机
				// The checkbox listener is detached around setChecked so that syncing the UI does
				// not fire code 7 and send a power command.
				onoff_checkbox.setOnCheckedChangeListener(null);
				onoff_checkbox.setChecked(false);
				onoff_checkbox.setOnCheckedChangeListener(xxOnCheckedChangeListener);
				break;

			case 1:
				onoff_checkbox.setOnCheckedChangeListener(null);
				onoff_checkbox.setChecked(true);
				onoff_checkbox.setOnCheckedChangeListener(xxOnCheckedChangeListener);
				break;
		}
		
		switch (businessBytesX[3]) {
			case 1://heating
				imgbtn_temp_heating.setBackgroundResource(R.drawable.icon_heating_gray);
				break;
			case 2://refrigeration
				imgbtn_temp_heating.setBackgroundResource(R.drawable.icon_refrigeration_gray);
				break;
			case 3://automatic
				imgbtn_temp_heating.setBackgroundResource(R.drawable.icon_automatic_gray);
				break;
			case 6://air
				imgbtn_temp_heating.setBackgroundResource(R.drawable.icon_automatic_gray);
				break;
			case 8://wet
				imgbtn_temp_heating.setBackgroundResource(R.drawable.icon_wet_gray);
				break;
		}
	}

	/**
	 * Every real tap on the power checkbox sets the power slot and operation type 3, then code 7
	 * decides whether to send or undo.
	 */
	class XXOnCheckedChangeListener implements CompoundButton.OnCheckedChangeListener{
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
									 boolean isChecked) {
			if(isChecked){
				businessBytesX[2]=(short)0x1;//开机
				businessBytesX[4]=(short)0x3;
			}else{
				businessBytesX[2]=(short)0x0;//关机
				businessBytesX[4]=(short)0x3;
			}
			handler.sendEmptyMessage(7);
		}
	}




	/**
	 * Fills the "more" menu with four actions. Clicks are matched by the item's drawable id, not
	 * its position, so reordering the items is harmless. Rename, delete and linkage need the user
	 * to own the gateway and to be on a non-mobile network; timing opens without those checks.
	 */
	private void initPopWinData() {
		titlePopup.cleanAction();
		titlePopup.setxnumColumns(4);//设置每行显示4个
		titlePopup.addAction(new ActionItem(this, getString(R.string.v_linkage), R.drawable.icon_linkage));
		titlePopup.addAction(new ActionItem(this, getString(R.string.v_modify), R.drawable.icon_edit_));
		titlePopup.addAction(new ActionItem(this, getString(R.string.v_timing), R.drawable.bg_timing_));
		titlePopup.addAction(new ActionItem(this, getString(R.string.v_optdelete), R.drawable.icon_delete2));
		titlePopup.setItemOnClickListener(new TitlePopup.OnItemOnClickListener() {
			@Override
			public void onItemClick(ActionItem item, int position) {
				//根据图片判断点击的菜单项
				if(item.drawableId==R.drawable.icon_edit_){//设备改名
					if(!RemoteUtils.getInstance().isRepeaterOwner(SharedPreferencesUtils.getInstance().getUserName(),xrepeater.getOwnerAccount())){
						ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(),R.string.settingNotOwner);
					}else{
						if(NetUtil.isNetworkAvailable()&&!NetUtil.isMobile()){
							toUpdateEqument();
						}else{
							ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(),R.string.settingNotWifi);
						}
					}
				}else if(item.drawableId==R.drawable.bg_timing_){//定时
					Intent intent=new Intent(context, TimingListActivity.class);
					intent.putExtra("electricaluuId",electricaluuId);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
					overridePendingTransition(R.anim.text_slide_in_right,R.anim.text_slide_out_left);
				}else if(item.drawableId==R.drawable.icon_delete2){//删除
					if(!RemoteUtils.getInstance().isRepeaterOwner(SharedPreferencesUtils.getInstance().getUserName(),xrepeater.getOwnerAccount())){
						ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(),R.string.settingNotOwner);
					}else{
						if(NetUtil.isNetworkAvailable()&&!NetUtil.isMobile()){
							deleteEqumentConfirm();
						}else{
							ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(),R.string.settingNotWifi);
						}
					}
				}else if(item.drawableId==R.drawable.icon_linkage){//联动
					if(!RemoteUtils.getInstance().isRepeaterOwner(SharedPreferencesUtils.getInstance().getUserName(),xrepeater.getOwnerAccount())){
						ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(),R.string.settingNotOwner);
					}else{
						if(NetUtil.isNetworkAvailable()&&!NetUtil.isMobile()){
							Intent intent=new Intent(context, AddOrEditLinkage1Activity.class);
							intent.putExtra("electricaluuId",electricaluuId);
							intent.putExtra("repeateruuId",repeateruuId);
							intent.putExtra("nuid",String.valueOf(xelectrical==null?0:xelectrical.getNuid()));
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
							overridePendingTransition(R.anim.text_slide_in_right,R.anim.text_slide_out_left);
						}else{
							ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(),R.string.settingNotWifi);
						}
					}
				}
			}
		});	
	}

	/**
	 * 修改设备名称
	 */
	private void toUpdateEqument(){
		Intent intent=new Intent(context,EditEqumentNameActivity.class);
		intent.putExtra("equmentUUID",electricaluuId);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		overridePendingTransition(R.anim.text_slide_in_right,R.anim.text_slide_out_left);
	}
	/**
	 * On OK the device is re-read into the electrical field before deletion, so every failure path
	 * can write the same record back.
	 */
	private void deleteEqumentConfirm(){
		new AlertDialog.Builder(context)
				.setTitle(getString(R.string.t_Prompt))
				.setMessage(getString(R.string.v_confirm_delte))
				.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						electrical=ElectricalDaoImpl.getInstance().findElectricalByUuId(electricaluuId,SharedPreferencesUtils.getInstance().getUserName());
						remoteEqument(electrical);
					}
				}).create().show();
	}
	/**
	 * Builds the delete request (business id 30016) with a WriteRepeaterVo of the gateway and
	 * device, and passes that VO straight to code 13, which removes the local record and starts
	 * the sync chain. Any exception is only logged, and the progress dialog stays open.
	 */
	private void remoteEqument(Electrical electrical){
		try {
			showProgressDialog(context,getString(R.string.t_Prompt), getString(R.string.v_deleteing));
			if(xrepeater==null||xrepeater.isEmptyRepeater()) {
				xrepeater = RepearterDaoImpl.getInstance().findRepeaterByUUid(repeateruuId, SharedPreferencesUtils.getInstance().getUserName());
			}
			RepeaterRequestEvent repeaterRequestEvent=new RepeaterRequestEvent();
			repeaterRequestEvent.setClientRequestId(TLVParseUtils.getInstance().byteArrayToShort(XEncryptByteUtil.getInstance().getClientRequestUUID()));
			repeaterRequestEvent.setNewMouleIp(xrepeater.getRepeaterIp());
			repeaterRequestEvent.setMac(xrepeater.getRepeaterMac());
			repeaterRequestEvent.setRepeaterUuid(xrepeater.getRepeateruuId());
			repeaterRequestEvent.setRequestUuid(RemoteUtils.getInstance().getUUID());
			repeaterRequestEvent.setRequestData(new WriteRepeaterVo(xrepeater,electrical));
			repeaterRequestEvent.setRequestBusinessId(30016); //设备删除
			Message msg=handler.obtainMessage();
			msg.what=13;
			msg.obj=repeaterRequestEvent.getRequestData();
			handler.sendMessage(msg);
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}
	}

	@Subscriber
	public void onAsyncTaskResult(final RepeaterResponseEvent event) {
		try {
			LogUtil.e("onAsyncTaskResult>>>>>"+event);
			if(event==null){
				return;
			}
			if(event.getRequestBusinessId()!=30001&&event.getRequestBusinessId()!=30016
					&&event.getRequestBusinessId()!=400004
					&&isListenerEvent(event.getRequestBusinessId())){
				return;
			}
			// The first handled answer ends the extra start-up delays for sends and template
			// queries, and removes the awaited business id.
			isFirstOpt=false;
			listenerMap.remove(String.valueOf(event.getRequestBusinessId()));
			closeProgressDialog(context);
			KstDialogUtil.getInstance().removeDialog(context);
			switch (event.getRequestBusinessId()) {
				case 30001:
					ResultCheckVo resultCheckVoX= TLVParseUtils.getInstance().getSocketResult((short[])event.getResponseData(), event.getResponseDataLen(),
							event.getResponseCode(), event.getResponseMessage()+":"+event.getConnectStatus().getConnectStatusStr());
					if(resultCheckVoX==null
							|| resultCheckVoX.getResponseCode()!=1 ||  resultCheckVoX.getTag1()!=0){
						ToastUtil.getInstance().showToast(this, event.getResponseMessage()+event.getConnectStatus().getConnectStatusStr());
						handler.obtainMessage(999999999, event.getRequestUuid()).sendToTarget();
					}else{
						handler.sendEmptyMessage(6);
					}
					break;
				case 30016://请求删除主机通道设备
					closeProgressDialog(context);
					ResultCheckVo resultCheckVo= TLVParseUtils.getInstance().getSocketResult((short[])event.getResponseData(), event.getResponseDataLen(),
							event.getResponseCode(), event.getResponseMessage()+":"+event.getConnectStatus().getConnectStatusStr());
					if(resultCheckVo==null
							|| resultCheckVo.getResponseCode()!=1 ||  resultCheckVo.getTag1()!=0){
						handler.sendEmptyMessage(14);
					}else{
						Message msg=handler.obtainMessage();
						msg.what=13;
						msg.obj=event.getRequestData();
						handler.sendMessage(msg);
					}
					break;
				// The reply is only logged; code 77099 is posted with the fixed string "21.2" and
				// does not update the template label.
				case 400004://自定义模板
					LogUtil.e(TLVParseUtils.getInstance().toHexString((short[]) event.getResponseData())+"len="+event.getResponseDataLen());
					closeProgressDialog(context);
					Message msg=handler.obtainMessage();
					msg.what=77099;
					msg.obj=String.valueOf(21.2);
					handler.sendMessage(msg);
					break;
			}
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		try {
			handler.sendEmptyMessageDelayed(4, 200);
			boolean isExistTiming=TimingEntityDaoImpl.getInstance().isExistByElecuuId(electricaluuId,SharedPreferencesUtils.getInstance().getUserName());
			if(isExistTiming){
				imageview_timing.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_timing_f));
			}else{
				imageview_timing.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_timing_gray));
			}
			boolean isExstisAssoScen=AssoScenceItemDaoImpl.getInstance().isExsitsAssoScenceItemEntity(electricaluuId,SharedPreferencesUtils.getInstance().getUserName());
			if(isExstisAssoScen){
				imageview_linkage.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_linkage_f));
			}else{
				imageview_linkage.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_linkage_gray));
			}
			imageview_linkage.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			LogUtil.e("onResume()electricaluuId="+electricaluuId);
			if(!RemoteUtils.isEmpty(electricaluuId)){
				xelectrical=ElectricalDaoImpl.getInstance().findElectricalByUuId(electricaluuId,SharedPreferencesUtils.getInstance().getUserName());
				if(xelectrical!=null&&!xelectrical.isEmpty()){
					textview_fragment_top_name.setText(xelectrical.getElectricalName());
					LogUtil.e("onResume initData");
				}
			}
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}
	}

	/**
	 * Turns a short array into a bracketed, comma-separated string: {1,2,3} gives "[1,2,3]", an
	 * empty array gives "[]" and null gives "". Scene saving stores this string in three fields.
	 */
	private String convertByte2String(short[] srcByte){
		if(srcByte==null){
			return "";
		}else{
			StringBuffer sb=new StringBuffer();
			sb.append("[");
			for(int i=0;i<srcByte.length;i++){
				if(i!=srcByte.length-1){
					sb.append(srcByte[i]).append(",");
				}else{
					sb.append(srcByte[i]);
				}
			}
			sb.append("]");
			return sb.toString();
		}
	}
	/**
	 * 联动操作需要执行的操作信息
	 * @return
	 */
	private String getOpeaterInfo(){
		StringBuffer sb=new StringBuffer();
		switch (businessBytesX[4]) {
			case 1://温度
			case 2://风速
			case 4://模式
				switch (businessBytesX[3]) {
					case 1://heating
						sb.append(" "+getString(R.string.v_toHeating));
						break;
					case 2://refrigeration
						sb.append(" "+getString(R.string.v_torefrigeration));
						break;
					case 3://automatic
						sb.append(" "+getString(R.string.v_toautoting));
						break;
					case 6://air
						sb.append(" "+getString(R.string.v_air));
						break;
					case 8://wet
						sb.append(" "+getString(R.string.v_toDehumidifier));
						break;
				}
				break;
			case 3://开关
				switch (businessBytesX[2]) {
					case 0:
						sb.append(" "+getString(R.string.v_close));
						break;
					case 1:
						sb.append(" "+getString(R.string.v_open));
						break;
				}
				break;
		}
		return sb.toString();
	}

	@Override
	protected void onStop() {
		super.onStop();
		LogUtil.e(getClass().getSimpleName()+" stop() ");
		handler.removeMessages(4);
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
		EventBus.getDefault().unregister(this);
	}
	
	@Override
	public void onClick(View view) {
		VibratorUtil.setVirbrator(context);
		int id=view.getId();
		// All the inequality tests hold once id equals relativeLayout_center, so this guard only
		// blocks a tap on the centre area while power is 0; the other buttons rely on the checks
		// in codes 3 and 5.
		if(id!=R.id.onoff_checkbox
				&&id!=R.id.image_fragment_top_back
				&&id!=R.id.textview_fragment_right_name
				&&id!=R.id.remotepwd_btn_cancel
				&&id!=R.id.remotepwd_btn_ok
				&&id!=R.id.remotepwd_close_
				&&id!=R.id.class_template_txt
				&&id==R.id.relativeLayout_center
				&&businessBytesX[2]==0 ){
			ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(),getString(R.string.v_air_notopen));
			return;
		}
		// The tab-reload post (800 ms) runs before the 1100 ms cleanup that finish() schedules, so
		// it is not removed with the other pending messages.
		if(id==R.id.image_fragment_top_back){
			if(isSceneFlag.get()!=1){
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						EventBus.getDefault().post(new ReloadChangeTabEvent(R.id.layout_bottom_groups1));
					}
				},800);
			}
			finish();//关闭Activity
			overridePendingTransition(R.anim.text_slide_in_right, R.anim.text_slide_out_left);
		}else if(id==R.id.class_template_txt||id==R.id.relativeLayout_center){
			initRepeaterTemplate(true);
		}else if(id==R.id.textview_fragment_right_name){
			// Outside scene mode this opens the menu only for the owner, on the gateway's own
			// Wi‑Fi and with the gateway online. If no gateway record is found the menu opens
			// without these checks.
			if(RemoteUtils.isEmpty(sceneFlag)){
				//判断网络
				if(xrepeater==null||xrepeater.isEmptyRepeater()) {
					xrepeater = RepearterDaoImpl.getInstance().findRepeaterByUUid(xelectrical.getRepeateruuId(), SharedPreferencesUtils.getInstance().getUserName());
				}
				if(xrepeater!=null&&!xrepeater.isEmptyRepeater()){
					if(!NetUtil.isNetworkAvailable()||xrepeater.getNetwork()==1||!xrepeater.getWifiSsId().equals(RemoteUtils.getInstance().getSSid())){
						ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(),R.string.settingNotWifi);
						return;
					}
					if(!RemoteUtils.getInstance().isRepeaterOwner(SharedPreferencesUtils.getInstance().getUserName(),xrepeater.getOwnerAccount())){
						ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(),R.string.settingNotOwner);
						return;
					}
					if(xrepeater!=null&&xrepeater.getStatus()==0){
						LogUtil.e(getString(R.string.v_gatewayoffline));
						ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(),getString(R.string.v_gatewayoffline));
						return;
					}
				}
				titlePopup.show(view);
			}else{//保存情景
				if(!RemoteUtils.isEmpty(electricaluuId)){
					// Temperature and fan steps (types 1 and 2) cannot be saved as scene actions;
					// only a power or mode choice passes.
					if(businessBytesX[4]==1||businessBytesX[4]==2){
						ToastUtil.getInstance().showToast(this,getString(R.string.v_not_allow_opt));
						return;
					}
					xelectrical=ElectricalDaoImpl.getInstance().findElectricalByUuId(electricaluuId,SharedPreferencesUtils.getInstance().getUserName());
					if(xelectrical!=null){
						boolean isLinkage=false;
						if(linkage!=null&&linkage.indexOf("_")!=-1){
							isLinkage=true;
						}
						sceneItemEntity=new SceneItemEntity();
						// Scene frames use zero request values, are not in full mode and are
						// marked as scenes. optFlag is 4 when the linkage extra contains "_", else
						// 3. For example, linkage "a_b" gives 4.
						short[] bytesBus=convertBusinessBytesX((short)0, (short)0, false, true, (isLinkage?4:3));
						if(bytesBus==null){
							ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(),getString(R.string.t_equorcode_notexist));
							return;
						}else{
							sceneItemEntity.setElecBusiness(convertByte2String(bytesBus));
						}
						sceneItemEntity.setElecOpeator(getOpeaterInfo());
						LogUtil.e("===========linkage="+linkage);
						sceneItemEntity.setElecSendByte(convertByte2String(bytesBus));
						sceneItemEntity.setZwavecommand(convertByte2String(bytesBus));
						sceneItemEntity.setElectricaluuId(xelectrical.getElectricaluuId());
						sceneItemEntity.setSceneItemId(RemoteUtils.getInstance().getUUID());
						sceneItemEntity.setMainKeyId(RemoteUtils.getInstance().getUUID());
						sceneItemEntity.setUserAccount(SharedPreferencesUtils.getInstance().getUserName());
						LogUtil.e("save sceneItemEntity:"+sceneItemEntity);
						// AddSceneEvent is posted 800 ms after finish() begins, ahead of the 1100
						// ms handler cleanup, under the tag the receiving screen listens on.
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								EventBus.getDefault().post(new AddSceneEvent(sceneItemEntity,linkage),"tag_add_zwaretiming");
							}
						}, 800);
					}else{
						ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(),getString(R.string.t_elec_notexist));
					}
					finish();
				}else {//电器不存在
					ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(),getString(R.string.t_elec_notexist));
				}
			}
		}else if(id==R.id.icon_temperature_low){//减温度
			if(isSceneFlag.get()==1){
				ToastUtil.getInstance().showToast(this,getString(R.string.v_not_allow_opt));
			}else{
				// The seek bar clamps the step at its own limits, so temperature is recomputed
				// from the clamped progress: progress 0 minus 1 stays 0, which is still 16.
				seek_temperature.setProgress(seek_temperature.getProgress()-1);
				temperature_value=seek_temperature.getProgress()+16;
				businessBytesX[0]=(short) temperature_value;
				businessBytesX[4]=(short)0x1;//气温
				Message msg= handler.obtainMessage();
				msg.what=3;
				msg.obj=temperature_value;
				handler.sendMessage(msg);
			}
		}else if(id==R.id.icon_temperature_high){//加温度
			if(isSceneFlag.get()==1){
				ToastUtil.getInstance().showToast(this,getString(R.string.v_not_allow_opt));
			}else{
				seek_temperature.setProgress(seek_temperature.getProgress()+1);
				temperature_value=seek_temperature.getProgress()+16;
				businessBytesX[0]=(short) temperature_value;
				businessBytesX[4]=(short)0x1;//气温
				Message msg=  handler.obtainMessage();
				msg.what=3;
				msg.obj=temperature_value;
				handler.sendMessage(msg);
			}
		}else if(id==R.id.onoff_checkbox){
			// 开关由XXOnCheckedChangeListener处理
		}else if(id==R.id.relativeLayout_top1){
			// 模式制热
			relativeLayout_opt_main.setBackgroundResource(R.drawable.bg_air_conditioning_s6);
			imgbtn_temp_heating.setBackgroundResource(R.drawable.icon_heating_gray);
			businessBytesX[3]=(short)0x1;//heating
			businessBytesX[4]=(short)0x4;//模式
			handler.sendEmptyMessage(5);
		}else if(id==R.id.relativeLayout_top2){
			// 模式除湿
			relativeLayout_opt_main.setBackgroundResource(R.drawable.bg_air_conditioning_s1);
			imgbtn_temp_heating.setBackgroundResource(R.drawable.icon_wet_gray);
			businessBytesX[3]=(short)0x8;//wet
			businessBytesX[4]=(short)0x4;//模式
			handler.sendEmptyMessage(5);
		}else if(id==R.id.relativeLayout_left){
			// 模式制冷
			relativeLayout_opt_main.setBackgroundResource(R.drawable.bg_air_conditioning_s5);
			imgbtn_temp_heating.setBackgroundResource(R.drawable.icon_refrigeration_gray);
			businessBytesX[3]=(short)0x2;//refrigeration
			businessBytesX[4]=(short)0x4;//模式
			handler.sendEmptyMessage(5);
		}else if(id==R.id.relativeLayout_right){
			// This area only shows the error text for result code 10021 and changes no state.
			if(isSceneFlag.get()==1){
				ToastUtil.getInstance().showToast(this,getString(R.string.v_not_allow_opt));
				return;
			}
			relativeLayout_opt_main.setBackgroundResource(R.drawable.bg_air_conditioning_s2);
			ToastUtil.getInstance().showToast(this,getString(R.string.v_http_iremote_error_code_msg_10021));
		}else if(id==R.id.relativeLayout_bottom1){
			//模式自动
			relativeLayout_opt_main.setBackgroundResource(R.drawable.bg_air_conditioning_s4);
			imgbtn_temp_heating.setBackgroundResource(R.drawable.icon_automatic_gray);
			businessBytesX[3]=(short)0x3;//automatic
			businessBytesX[4]=(short)0x4;//模式
			handler.sendEmptyMessage(5);
		}else if(id==R.id.relativeLayout_bottom2){
			if(isSceneFlag.get()==1){
				ToastUtil.getInstance().showToast(this,getString(R.string.v_not_allow_opt));
				return;
			}
			relativeLayout_opt_main.setBackgroundResource(R.drawable.bg_air_conditioning_s3);
			// 风速
			updateWindvelocity();
		}else if(id==R.id.remotepwd_btn_cancel){
			closePopup(view);
		}else if(id==R.id.remotepwd_btn_ok){
			if(text_remotepwd_name==null||text_remotepwd_name.getText()==null||"".equalsIgnoreCase(text_remotepwd_name.getText().toString())){
				ToastUtil.getInstance().showToast(this,getString(R.string.t_inputpwd));
			}else{
				remotepwd_value= text_remotepwd_name.getText().toString();
				Message msg= handler.obtainMessage();
				msg.what=16;
				msg.obj=remotepwd_value;
				handler.sendMessage(msg);
			}
		}else if(id==R.id.remotepwd_close_){
			closePopup(remotepwd_popupView);
		}
	}
	/**
	 * Steps the index 0→1→2→3→0 and sets the fan code to value − 1; for example index 3 wraps to
	 * 0, giving value 1 and fan code 0. The command is sent through code 5.
	 */
	private void updateWindvelocity(){
		wind_power_index++;
		if(wind_power_index>=wind_power.length){
			wind_power_index=0;
		}
		switch (wind_power[wind_power_index]) {
			case 1:
				imgbtn_windvelocity.setBackgroundResource(R.drawable.icon_wind_speed_1);
				businessBytesX[1]=0x0;
				businessBytesX[4]=(short)0x2;//风速
				break;
			case 2:
				imgbtn_windvelocity.setBackgroundResource(R.drawable.icon_wind_speed_2);
				businessBytesX[1]=0x1;
				businessBytesX[4]=(short)0x2;//风速
				break;
			case 3:
				imgbtn_windvelocity.setBackgroundResource(R.drawable.icon_wind_speed_3);
				businessBytesX[1]=0x2;
				businessBytesX[4]=(short)0x2;//风速
				break;
			case 4:
				imgbtn_windvelocity.setBackgroundResource(R.drawable.icon_wind_speed_4);
				businessBytesX[1]=0x3;
				businessBytesX[4]=(short)0x2;//风速
				break;
		}
		handler.sendEmptyMessage(5);
	}

	/**
	 * 判断此Popupwindow是否正在显示
	 *
	 * @return
	 */
	public boolean isShowing() {
		return remotepwdPopup!=null&&remotepwdPopup.isShowing();
	}

	/**
	 * 显示Popupwindow
	 *
	 */
	public void showPopWin() {
		closeProgressDialog(context);
		if (isShowing()) {
			remotepwdPopup.dismiss();
		}
		int checkNet = NetUtil.checkNet();
		if (checkNet == -1) {//网络不可用
			ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(),R.string.net_not_connect);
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
			remotepwdPopup = new PopupWindow(remotepwd_popupView,
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			PopupWindowUtil.initPopup(remotepwdPopup, context.getResources().getDrawable(R.drawable.black_bg));
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(!isFinishing()){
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
	 * remotepwdPopup将要被关闭时触发
	 */
	public void onDismissSearchView() {
		if (remotepwdPopup != null) {
			if(remotepwdPopup.isShowing()){
				remotepwdPopup.dismiss();
			}
			remotepwdPopup=null;
		}
	}


	/**
	 * The view argument is ignored; this always closes the password popup, if one is showing.
	 */
	public void closePopup(View view){
		dismissSearchView();
	}
	public void dismissSearchView(){
		if (isShowing()) {
			if(remotepwdPopup!=null){
				remotepwdPopup.dismiss();
			}
		}
	}

	@Override
	public void finish() {
		hideKeyBoard(getWindow().getDecorView());
		LogUtil.e("onDestroy()");
		EventBus.getDefault().unregister(this);
		if(handler!=null){
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					LogUtil.e(getClass().getSimpleName()+" on finish() > remoteCallBackAndMessages ");
					handler.removeCallbacksAndMessages(null);
				}
			},1100);
		}
		super.finish();
	}


	/**
	 * Posted codes are dropped once the weakly held activity is gone. The codes form a protocol:
	 * 3, 5 and 7 send; 11, 12 and 17 are UI chores; 13 to 16 cover delete, drag and password; 84
	 * to 4498 are delete/sync results; 101, 4545 and 888 come from HTTP replies; 999999999 undoes
	 * a power change.
	 */
	Handler handler=new WeakHandlerO(this){
		@Override
		public void handleMessage(Message msg) {
			if(getWeakRefObject()==null){
				LogUtil.e("####finish   message="+msg.toString());
				return;
			}
			switch (msg.what) {
				// Device-sync failure clears every pending message, including the 50 s timeout,
				// then either offers the local-or-server choice for "10220" or shows the mapped
				// error and restores the deleted record.
				case 84:
					KstDialogUtil.getInstance().removeDialog(ChooseThermostatControlActivity.this);
					handler.removeCallbacksAndMessages(null);
					closeProgressDialogNew();
					closeMessageDialog();
					String errorCode=String.valueOf(msg.obj);
					if(errorCode!=null && "10220".equals(errorCode)){
						synRepeaterConfirm(errorCode);
					}else {
						ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), IRemoteConstant.getErrorCodeMsg(errorCode));
						if (electrical != null) {
							ElectricalDaoImpl.getInstance().addOrUpdateElectrical(electrical);
						}
					}
					break;
				// Deletion finished: the screen closes and EqumentChangeEvent goes out 500 ms
				// later, still before finish()'s 1100 ms cleanup.
				case 88:
					handler.removeCallbacksAndMessages(null);
					KstDialogUtil.getInstance().removeDialog(ChooseThermostatControlActivity.this);
					closeProgressDialogNew();
					closeMessageDialog();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							EventBus.getDefault().post(new EqumentChangeEvent());
						}
					},500);
					finish();//关闭Activity
					overridePendingTransition(R.anim.text_slide_in_right, R.anim.text_slide_out_left);
					break;
				case 484:
					KstDialogUtil.getInstance().removeDialog(ChooseThermostatControlActivity.this);
					handler.removeCallbacksAndMessages(null);
					closeProgressDialogNew();
					closeMessageDialog();
					ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), IRemoteConstant.getErrorCodeMsg(String.valueOf(msg.obj)));
					if(electrical!=null){
						ElectricalDaoImpl.getInstance().addOrUpdateElectrical(electrical);
					}
					break;
				case 488:
					handler.removeCallbacksAndMessages(null);
					KstDialogUtil.getInstance().removeDialog(ChooseThermostatControlActivity.this);
					closeProgressDialogNew();
					closeMessageDialog();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							EventBus.getDefault().post(new EqumentChangeEvent());
						}
					},500);
					finish();//关闭Activity
					overridePendingTransition(R.anim.text_slide_in_right, R.anim.text_slide_out_left);
					break;
				// Nothing answered the retry sync within 50 s. The device record is restored so
				// the list still shows it.
				case 7778://同步超时
					KstDialogUtil.getInstance().removeDialog(ChooseThermostatControlActivity.this);
					handler.removeCallbacksAndMessages(null);
					closeProgressDialogNew();
					closeMessageDialog();
					ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(),getString(R.string.t_sync_timeout));
					if(electrical!=null){
						ElectricalDaoImpl.getInstance().addOrUpdateElectrical(electrical);
					}
					break;
				// Timings were removed, so the device sync runs next. The 50 s runnable reports a
				// timeout unless code 88 or 84 arrives first and clears it.
				case 98:
					handler.removeCallbacksAndMessages(null);
					EventBus.getDefault().post(new LocalSyncNotEvent(true,"delete_air_equment"));
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							closeProgressDialogNew();
							closeMessageDialog();
							KstDialogUtil.getInstance().removeDialog(ChooseThermostatControlActivity.this);
							ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(),getString(R.string.t_opttimeout));
							if(electrical!=null){
								ElectricalDaoImpl.getInstance().addOrUpdateElectrical(electrical);
							}
						}
					}, 50000);
					break;
				case 94:
					handler.removeCallbacksAndMessages(null);
					closeProgressDialogNew();
					closeMessageDialog();
					KstDialogUtil.getInstance().removeDialog(ChooseThermostatControlActivity.this);
					String errorCodeB=String.valueOf(msg.obj);
					if(errorCodeB!=null && "10220".equals(errorCodeB)){
						synRepeaterConfirm2(errorCodeB);
					}else {
						ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), IRemoteConstant.getErrorCodeMsg(errorCodeB));
						if (electrical != null) {
							ElectricalDaoImpl.getInstance().addOrUpdateElectrical(electrical);
						}
					}
					break;
				case 447778:
					handler.removeCallbacksAndMessages(null);
					closeProgressDialogNew();
					closeMessageDialog();
					KstDialogUtil.getInstance().removeDialog(ChooseThermostatControlActivity.this);
					showMessageDialog(context, getString(R.string.t_Prompt),  getString(R.string.t_sync_timeout));

					if(electrical!=null){
						ElectricalDaoImpl.getInstance().addOrUpdateElectrical(electrical);
					}
					break;
				case 4494:
					handler.removeCallbacksAndMessages(null);
					closeProgressDialogNew();
					closeMessageDialog();
					KstDialogUtil.getInstance().removeDialog(ChooseThermostatControlActivity.this);
					String errorCodeBx=String.valueOf(msg.obj);
					ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), IRemoteConstant.getErrorCodeMsg(errorCodeBx));
					if(electrical!=null){
						ElectricalDaoImpl.getInstance().addOrUpdateElectrical(electrical);
					}
					break;
				// Same as code 98, but reached after the user's choice in synRepeaterConfirm2.
				case 4498:
					handler.removeCallbacksAndMessages(null);
					EventBus.getDefault().post(new LocalSyncNotEvent(true,"delete_air_equment"));
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							closeProgressDialogNew();
							closeMessageDialog();
							KstDialogUtil.getInstance().removeDialog(ChooseThermostatControlActivity.this);
							ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(),getString(R.string.t_opttimeout));
							if(electrical!=null){
								ElectricalDaoImpl.getInstance().addOrUpdateElectrical(electrical);
							}
						}
					}, 50000);
					break;
				case 101://提示结果码
					String resultCode=String.valueOf(msg.obj);
					// Result code "10012" triggers a new login through the base class instead of
					// showing a message.
					if(resultCode!=null && "10012".equals(resultCode)){//重新登录
						relogin(context);
						return;
					}
					ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), IRemoteConstant.getErrorCodeMsg(resultCode));
					break;
				case 4545://修改临时密码
					// Saves a popup password to the gateway record after an accepted HTTP forward.
					// The gateway is reloaded by uuid if the cached copy is missing or empty.
					String remotePwd=(String) msg.obj;
					if(remotePwd==null||RemoteUtils.isEmpty(remotePwd)){
						return;
					}
					if(xrepeater==null||xrepeater.isEmptyRepeater()) {
						xrepeater = RepearterDaoImpl.getInstance().findRepeaterByUUid(repeateruuId, SharedPreferencesUtils.getInstance().getUserName());
					}
					xrepeater.setRemotePwd(remotePwd);
					RepearterDaoImpl.getInstance().updateRepeater(xrepeater);
					break;
				// Sends a temperature change. With no network nothing is sent. With power off
				// outside scene mode the thumb changes but the value is not stored. The
				// temperature is narrowed to byte and then to short, which keeps 16 to 30
				// unchanged.
				case 3:
					if(!NetUtil.isNetworkAvailable()){
						ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(),getString(R.string.t_netnotconnected));
						return;
					}
					changeSeektemperatureBg();
					if(!onoff_checkbox.isChecked()&&isSceneFlag.get()==0){
						ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(),getString(R.string.v_air_notopen));
						return;
					}
					temperature_value=(int) msg.obj;
					businessBytesX[0]=(byte) temperature_value;
					businessBytesX[4]=(short)0x1;
					sendControlCode(1);
					break;
				// Sends a mode or fan change after starting the 400 ms background reset; with
				// power off outside scene mode, the local state has changed but nothing is sent.
				case 5:
					resetAirConditionBackground();
					if(!onoff_checkbox.isChecked()&&isSceneFlag.get()==0){
						ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(),getString(R.string.v_air_notopen));
						return;
					}
					sendControlCode(1);
					break;
				case 6:
					ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(),getString(R.string.t_opt_success));
					break;
				case 7://开关
					// An offline gateway outside scene mode gets no command: the checkbox and
					// power slot are flipped back at once. Otherwise the command goes out with
					// resId 999999999. A false return outside scene mode undoes the toggle at
					// once, while later failures undo it through code 999999999.
					if(isSceneFlag.get()!=1&&xrepeater!=null&&xrepeater.getStatus()==0){
						ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(),getString(R.string.v_gatewayoffline));
						boolean xisCheck=(onoff_checkbox.isChecked()?false:true);
						onoff_checkbox.setOnCheckedChangeListener(null);
						onoff_checkbox.setChecked(xisCheck);
						onoff_checkbox.setOnCheckedChangeListener(xxOnCheckedChangeListener);
						if(onoff_checkbox.isChecked()){
							businessBytesX[2]=(short)0x1;//开机
							businessBytesX[4]=(short)0x3;
						}else{
							businessBytesX[2]=(short)0x0;//关机
							businessBytesX[4]=(short)0x3;
						}
					}else{
						resetAirConditionBackground();
						boolean returnFlag=sendControlCode(999999999);
						if(!returnFlag&&isSceneFlag.get()!=1){//失败回滚开机关机
							boolean xisCheck=(onoff_checkbox.isChecked()?false:true);
							onoff_checkbox.setOnCheckedChangeListener(null);
							onoff_checkbox.setChecked(xisCheck);
							onoff_checkbox.setOnCheckedChangeListener(xxOnCheckedChangeListener);
							if(onoff_checkbox.isChecked()){
								businessBytesX[2]=(short)0x1;//开机
								businessBytesX[4]=(short)0x3;
							}else{
								businessBytesX[2]=(short)0x0;//关机
								businessBytesX[4]=(short)0x3;
							}
						}
						initOnOffCompents();
					}
					break;
				case 11:
					ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(),String.valueOf(msg.obj));
					closeProgressDialog(context);
					break;
				case 12://重置空调操作背景
					relativeLayout_opt_main.setBackgroundResource(R.drawable.bg_air_conditioning_);
					break;
				// Reads timing existence before deleting the device record. If timings exist, the
				// timing sync (tag "delete_air_timing") runs first; otherwise the device sync runs
				// directly, with a 50 s timeout that restores the record.
				case 13:
					WriteRepeaterVo writeRepeaterVoX=(WriteRepeaterVo) msg.obj;
					KstDialogUtil.getInstance().showProgressDialog(ChooseThermostatControlActivity.this, 0,"");
					boolean isExistTiming=TimingEntityDaoImpl.getInstance().isExistByElecuuId(writeRepeaterVoX.getElectrical().getElectricaluuId(),SharedPreferencesUtils.getInstance().getUserName());
					//删除本地设备
					ElectricalDaoImpl.getInstance().deleteElectricalByElecUuId(writeRepeaterVoX.getElectrical().getElectricaluuId(),SharedPreferencesUtils.getInstance().getUserName());
					if(isExistTiming){//发送删除本地已存的定时
						EventBus.getDefault().post(new LocalSyncTimingEvent(xrepeater.getRepeateruuId(),"delete_air_timing"));
					}else{
						EventBus.getDefault().post(new LocalSyncNotEvent(true,"delete_air_equment"));
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								closeProgressDialogNew();
								closeMessageDialog();
								ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(),getString(R.string.t_opttimeout));
								if(electrical!=null){
									ElectricalDaoImpl.getInstance().addOrUpdateElectrical(electrical);
								}
							}
						}, 50000);
					}
					break;
				case 14:
					showMessageDialog(context, getString(R.string.t_Prompt),  getString(R.string.t_delete_fail));
					break;
				// Drag updates only the state and thumb; code 3 on release does the send.
				case 15://拖动温度
					temperature_value=(int) msg.obj;
					businessBytesX[0]=(short)  temperature_value;
					businessBytesX[4]=(short)0x1;//气温
					changeSeektemperatureBg();
					break;
				// Keeps the typed password, sets the fallback flag and retries with resId 1; a
				// failure of that retry therefore does not flip the checkbox.
				case 16://记录临时密码
					closePopup(remotepwd_popupView);
					remotepwd_value= (String) msg.obj;
					isInputpwdFlag.set(1);
					forwardControlCode(remotepwd_value,1);
					break;
				case 17:
					closeProgressDialog(context);
					break;
				case 888:
					showPopWin();
					break;
				case 999999999:
					// Only failures tagged with "999999999", the power resId, flip the checkbox
					// and power slot back; temperature, mode and fan failures carry "1" and leave
					// the UI as it is.
					if(String.valueOf(msg.obj).equals(String.valueOf(999999999))){
						if(isSceneFlag.get()!=1){//失败回滚开机关机
							boolean xisCheck=(onoff_checkbox.isChecked()?false:true);
							onoff_checkbox.setOnCheckedChangeListener(null);
							onoff_checkbox.setChecked(xisCheck);
							onoff_checkbox.setOnCheckedChangeListener(xxOnCheckedChangeListener);
							if(onoff_checkbox.isChecked()){
								businessBytesX[2]=(short)0x1;//开机
								businessBytesX[4]=(short)0x3;
							}else{
								businessBytesX[2]=(short)0x0;//关机
								businessBytesX[4]=(short)0x3;
							}

						}
					}
					break;
				case 999999998:
					// Success replies are posted with resId, but no state changes here for any
					// value.
					if(String.valueOf(msg.obj).equals(String.valueOf(999999999))){

					}
					break;
			}
		}
	};
}
