/*
 * Shows one SOS alarm device and lets the user switch it, clear its alarm, or save its on/off
 * command as a scene item. Device, gateway and status rows are loaded through DAOs keyed by the
 * logged-in user name, and initButtonAndBackImage redraws the warning and battery views from them.
 * A switch command goes out in one of two ways: as a RepeaterRequestEvent on the EventBus when the
 * phone shares the gateway's Wi-Fi, or as an HTTP forward with the gateway's remote password
 * otherwise. Replies from both paths and from the delete/sync flow come back as bus events or
 * callbacks, and each is turned into a numbered handler message so the UI work happens in one
 * place. State shared across these steps is xelectrical, xrepeater, isSceneFlag, the typed
 * password and the electrical snapshot; initView must run before initData because initData uses
 * the bound views and titlePopup.
 */
package com.torretix.main.ui;

import android.annotation.SuppressLint;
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
import com.torretix.main.bus.SosAlarmChangeEvent;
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
import com.torretix.main.util.JsonUtils;
import com.torretix.main.util.LogUtil;
import com.torretix.main.util.NetUtil;
import com.torretix.main.util.PopupWindowUtil;
import com.torretix.main.util.RemoteUtils;
import com.torretix.main.util.SharedPreferencesUtils;
import com.torretix.main.util.ToastUtil;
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
 * zware SOS报警器控制页面
 */
public class ChooseSosAlarmControlActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * 上一个页面传入 scene标志，非空表示场景模式
	 */
	private String sceneFlag = null;
	/**
	 * 设备UUID
	 */
	private String electricaluuId = null;
	/**
	 * 控制命令UUID
	 */
	private String controluuId = null;
	/**
	 * 设备所关联的网关UUID
	 */
	private String repeateruuId = null;

	/**
	 * The activity itself, set in onCreate; used for strings, toasts, dialogs and starting other
	 * screens.
	 */
	private Context context;
	private TextView image_fragment_top_back;
	private TextView textview_fragment_top_name;
	private TextView textview_fragment_right_name;
	private ImageView imageview_linkage;

	/**
	 * Intent extra. A value containing "_" makes scene items use optFlag 4 instead of 3, and the
	 * raw value is passed on with AddSceneEvent.
	 */
	private String linkage;

	/**
	 * 当前电器
	 */
	private Electrical xelectrical = null;
	/**
	 * Gateway row for xelectrical's repeateruuId. Several paths reload it when it is null or
	 * empty. Its network flag, Wi-Fi SSID, status and owner account decide whether a command is
	 * sent locally, forwarded, refused or blocked.
	 */
	private Repeater xrepeater = null;

	private Button btn_warning_icon;
	private ImageView imageView_temple_icon;
	private TextView textView_nowtemple;
	/**
	 * 异常告警图标
	 */
	private ImageView imageview_warnicon;
	private RelativeLayout relativeLayout_battery;
	private RelativeLayout relativeLayout_warningmsg;
	private TextView textView_warning;

	private RelativeLayout relativeLayout_warnicon;

	private CheckBox onoff_checkbox;

	private RelativeLayout relativeLayout_opt_main;

	/**
	 * Set to 1 by message 16 once the user submits a remote password, and reset to 0 in onStart.
	 * While it is 1 and remotepwd_value is non-empty, forwardControlCode uses the typed password
	 * instead of the stored one.
	 */
	private AtomicInteger isInputpwdFlag = new AtomicInteger(0);
	/**
	 * 弹出模式窗口
	 */
	private PopupWindow remotepwdPopup;
	/**
	 * 弹出层内容视图
	 */
	private View remotepwd_popupView = null;
	/**
	 * 关闭按钮close_
	 */
	private ImageButton remotepwd_close_;

	/**
	 * 远程密码
	 */
	private EditText text_remotepwd_name;
	private Button remotepwd_btn_cancel;
	private Button remotepwd_btn_ok;
	/**
	 * Last password typed into the popup. Message 4545 persists it onto the gateway row once the
	 * server has answered the forwarded command.
	 */
	private String remotepwd_value;

	/**
	 * 1 when the sceneFlag extra is non-empty, otherwise 0; set in initData. In scene mode no
	 * control command is sent, the checkbox is shown, and warning indicators are hidden.
	 */
	private AtomicInteger isSceneFlag = new AtomicInteger(0);
	/**
	 * Held as a field so that the runnable posted 800 ms later by the done button still sees the
	 * item built in onClick.
	 */
	private SceneItemEntity sceneItemEntity;
	/**
	 * Inner lock of sendControlCode; the method is also synchronized on the activity.
	 */
	private Object sendOjb = new Object();
	/**
	 * This is a snapshot of the electrical taken before deletion. The 84 and 484 handlers write it
	 * back when the sync fails, and the 50 s timeout of message 13 when it does not answer.
	 */
	private Electrical electrical = null;

	/**
	 * Inflates the layout, registers on the EventBus (onDestroy unregisters), then reads the
	 * extras and calls initData. initView comes before initData because initData and
	 * initPopWinData use the views and titlePopup it creates.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = this.getLayoutInflater().inflate(
				R.layout.choose_zware_control, null);
		// The no-title feature is requested after inflating but before setContentView; Android
		// requires window features to be requested before the content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(view);

		context = this;
		//同步事件初始化
		EventBus.getDefault().register(this);
		BaseApplication.getInstance().addActivity(this);

		initView(view);

		// Every extra is read as a string; an extra that is absent leaves its field null, and a
		// null sceneFlag selects normal control mode in initData.
		if (this.getIntent() != null) {
			linkage = getIntent().getStringExtra("linkage");
			electricaluuId = this.getIntent().getStringExtra("electricaluuId");
			controluuId = this.getIntent().getStringExtra("controluuId");
			repeateruuId = this.getIntent().getStringExtra("repeateruuId");
			sceneFlag = this.getIntent().getStringExtra("sceneFlag");

			LogUtil.e(this.getClass().getSimpleName() + "electricaluuId= "
					+ electricaluuId + " controluuId=" + controluuId
					+ " repeateruuId=" + repeateruuId + " sceneFlag="
					+ sceneFlag);
		}
		initData();
	}

	/**
	 * Only binds views and creates the menu popup; listeners and visibility are set later in
	 * initData and initButtonAndBackImage.
	 */
	private void initView(View view) {
		image_fragment_top_back = (TextView) view
				.findViewById(R.id.image_fragment_top_back);
		textview_fragment_top_name = (TextView) view
				.findViewById(R.id.textview_fragment_top_name);
		textview_fragment_right_name = (TextView) view
				.findViewById(R.id.textview_fragment_right_name);

		relativeLayout_battery = (RelativeLayout) view
				.findViewById(R.id.relativeLayout_battery);
		relativeLayout_warnicon = (RelativeLayout) view
				.findViewById(R.id.relativeLayout_warnicon);
		imageview_warnicon = (ImageView) view
				.findViewById(R.id.imageview_warnicon);
		onoff_checkbox = (CheckBox) view.findViewById(R.id.onoff_checkbox);
		relativeLayout_opt_main = (RelativeLayout) view
				.findViewById(R.id.relativeLayout_opt_main);

		textView_nowtemple = (TextView) view
				.findViewById(R.id.textView_nowtemple);
		imageView_temple_icon = (ImageView) view
				.findViewById(R.id.imageView_temple_icon);

		relativeLayout_warningmsg = (RelativeLayout) view
				.findViewById(R.id.relativeLayout_warningmsg);
		textView_warning = (TextView) view.findViewById(R.id.textView_warning);
		btn_warning_icon = (Button) view.findViewById(R.id.btn_warning_icon);

		imageview_linkage = (ImageView) view
				.findViewById(R.id.imageview_linkage);

		titlePopup = new TitlePopup(this, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * Also rerun from onResume whenever the device row is found, so it recreates the checkbox
	 * listener and rebuilds the menu each time; initPopWinData clears the old actions first, so
	 * they do not pile up.
	 */
	private void initData() {
		xxOnCheckedChangeListener = new XXOnCheckedChangeListener();
		image_fragment_top_back.setOnClickListener(this);
		textview_fragment_top_name.setText(context.getString(R.string.v_alarm));

		textview_fragment_right_name.setOnClickListener(this);
		// 自动模式,或情景模式标志
		if (RemoteUtils.isEmpty(sceneFlag)) {
			textview_fragment_right_name
					.setBackgroundResource(R.drawable.rightopt_more_selector);
			textview_fragment_right_name.setText("");

			isSceneFlag.set(0);
		} else {
			textview_fragment_right_name.setText(context
					.getString(R.string.v_done));
			isSceneFlag.set(1);
		}
		// The switch is shown only in scene mode, where its checked state picks the open or close
		// command that is saved.
		if (isSceneFlag.get() == 1) {
			onoff_checkbox.setVisibility(View.VISIBLE);
		} else {
			onoff_checkbox.setVisibility(View.INVISIBLE);
		}
		relativeLayout_opt_main.setOnClickListener(this);
		relativeLayout_battery.setVisibility(View.GONE);
		imageview_linkage.setVisibility(View.GONE);
		// 设置设备名称
		if (!RemoteUtils.isEmpty(electricaluuId)) {
			xelectrical = ElectricalDaoImpl.getInstance()
					.findElectricalByUuId(electricaluuId,
							SharedPreferencesUtils.getInstance().getUserName());
			if (xelectrical != null && !xelectrical.isEmpty()) {
				textview_fragment_top_name
						.setText(xelectrical.getElectricalName());
			}
		}
		// The second lookup runs only when the first returned null or an empty row. It uses the
		// same uuid and user name.
		if (!RemoteUtils.isEmpty(electricaluuId)
				&& (xelectrical == null || xelectrical.isEmpty())) {
			xelectrical = ElectricalDaoImpl.getInstance()
					.findElectricalByUuId(electricaluuId,
							SharedPreferencesUtils.getInstance().getUserName());
		}
		// A null gateway uuid on the device is replaced by "" before the gateway lookup.
		xrepeater = RepearterDaoImpl.getInstance().findRepeaterByUUid(
				xelectrical.getRepeateruuId() == null ? "" : xelectrical
						.getRepeateruuId(),
				SharedPreferencesUtils.getInstance().getUserName());
		initPopWinData();
		// Status row for this gateway, device type and nuid. Its status and enablestatus values
		// drive the first redraw of the warning views.
		Appliancestatus tmpAppliancestatus = AppliancestatusDaoImpl
				.getInstance()
				.findAppStatusById(
						SharedPreferencesUtils.getInstance().getUserName(),
						xelectrical.getRepeateruuId(),
						xelectrical.getElectricalType(), xelectrical.getNuid());
		initButtonAndBackImage(tmpAppliancestatus.getStatus(),
				tmpAppliancestatus.getEnablestatus());
		// The linkage icon is coloured when an associated scene item exists for this device and
		// grey otherwise; onStart repeats this check.
		boolean isExstisAssoScen = AssoScenceItemDaoImpl.getInstance()
				.isExsitsAssoScenceItemEntity(
						electricaluuId,
						SharedPreferencesUtils.getInstance().getUserName());
		if (isExstisAssoScen) {
			imageview_linkage.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.icon_linkage_f));
		} else {
			imageview_linkage.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.icon_linkage_gray));
		}
		imageview_linkage.setVisibility(View.VISIBLE);
	}

	/**
	 * 初始化开关在状态
	 */
	@SuppressLint("ResourceAsColor")
	private void initButtonAndBackImage(int status, int enablestatus) {
		String elecType = xelectrical.getElectricalType();
		boolean isZwareOpt = false;
		if (elecType.equals(IRemoteConstant.derviceType_doorlock_key5)) {// 门锁
			isZwareOpt = true;
		} else if (elecType.equals(IRemoteConstant.derviceType_smoke_key1)) {// 烟雾
			isZwareOpt = false;
		} else if (elecType.equals(IRemoteConstant.derviceType_leakage_key2)) {// 漏电
			isZwareOpt = false;
		} else if (elecType.equals(IRemoteConstant.derviceType_gas_key3)) {// 燃气
			isZwareOpt = false;
		} else if (elecType.equals(IRemoteConstant.derviceType_magnetometer_key4)) {// 门磁
			isZwareOpt = false;
		} else if (elecType.equals(IRemoteConstant.derviceType_mobile_key6)) {// 移动
			isZwareOpt = false;
		}

		// Only the SOS type sets the background and the per-status messages. Other types go
		// straight to the -1 check and the scene override below.
		if (elecType.equals(IRemoteConstant.deviceType_zwave_sos_key16)) {// 16
			relativeLayout_opt_main
					.setBackgroundResource(status == 255 ? R.drawable.sos_open
							: R.drawable.sos_close);

			// All warnings are reset first, so each redraw starts from a hidden state and shows
			// only what the current status calls for.
			relativeLayout_warningmsg.setVisibility(View.INVISIBLE);
			relativeLayout_warnicon.setVisibility(View.INVISIBLE);
			textView_warning.setText("");
			if (status == 251) {// 支持移除告警
				relativeLayout_warnicon.setVisibility(View.VISIBLE);
				imageview_warnicon.setImageResource(R.drawable.icon_dismantle_police);
				textView_warning.setText(context
						.getString(R.string.v_remove_alarm));
				relativeLayout_warningmsg.setVisibility(View.VISIBLE);
			} else if (status == 252) {
				relativeLayout_warnicon.setVisibility(View.VISIBLE);
				imageview_warnicon.setImageResource(R.drawable.icon_police);
				textView_warning.setText(context.getString(R.string.v_lowbatty));
				relativeLayout_warningmsg.setVisibility(View.VISIBLE);
			} else if (status == 255) {// 警报中
				relativeLayout_warnicon.setVisibility(View.VISIBLE);
				imageview_warnicon.setImageResource(R.drawable.icon_police);
				textView_warning.setText("SOS "
						+ context.getString(R.string.v_sso_running));
				relativeLayout_warningmsg.setVisibility(View.VISIBLE);
			} else {
				relativeLayout_warnicon.setVisibility(View.INVISIBLE);
				textView_warning.setText("");
			}
			// A disabled device overrides whatever status icon was just chosen with the fault
			// icon.
			if (!isZwareOpt && enablestatus == 1) {
				relativeLayout_warnicon.setVisibility(View.VISIBLE);
				imageview_warnicon.setImageResource(R.drawable.icon_fault);
			}
		}

		// Status -1 applies to every type. It shows the fault text with icon_fault2 and hides the
		// clear button, so it cannot be dismissed from here.
		if (status == -1) {
			relativeLayout_warningmsg.setVisibility(View.VISIBLE);
			relativeLayout_warnicon.setVisibility(View.VISIBLE);
			textView_warning.setText(context
					.getString(R.string.v_fault_fail));
			btn_warning_icon.setVisibility(View.GONE);
			imageview_warnicon.setImageResource(R.drawable.icon_fault2);
		} else {
			btn_warning_icon.setVisibility(View.VISIBLE);
		}

		// Scene mode hides every warning, whatever the status, because the page is only choosing a
		// command.
		if (isSceneFlag.get() == 1) {
			relativeLayout_warningmsg.setVisibility(View.INVISIBLE);
			textView_warning.setText("");
			relativeLayout_warnicon.setVisibility(View.INVISIBLE);
		} else {
			// The message row and the clear-button listener are set only when an icon is showing.
			// A disabled device keeps its message hidden, and the button then stays without a
			// listener.
			if (relativeLayout_warnicon.getVisibility() == View.VISIBLE) {
				if (!isZwareOpt && enablestatus == 1) {
					relativeLayout_warningmsg.setVisibility(View.INVISIBLE);
				} else {
					relativeLayout_warningmsg.setVisibility(View.VISIBLE);
					btn_warning_icon.setOnClickListener(this);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		// The tab reload is posted 800 ms later on the handler. finish() schedules its own cleanup
		// of all handler callbacks at 1100 ms, so this post still runs first.
		if (id == R.id.image_fragment_top_back) {
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					EventBus.getDefault().post(
							new ReloadChangeTabEvent(
									R.id.layout_bottom_groups1));
				}
			}, 800);
			this.finish();
			this.overridePendingTransition(R.anim.text_slide_in_right,
					R.anim.text_slide_out_left);
		} else if (id == R.id.textview_fragment_right_name) {// 确定按钮
			// In normal mode the menu opens only if the gateway is usable. A known gateway must be
			// reachable over the same Wi-Fi, meaning network available, network flag not 1, and a
			// matching SSID, and the current user must own it; otherwise a toast is shown and
			// nothing else happens.
			if (RemoteUtils.isEmpty(sceneFlag)) {// 自动模块
				if (xrepeater == null || xrepeater.isEmptyRepeater()) {
					xrepeater = RepearterDaoImpl.getInstance()
							.findRepeaterByUUid(xelectrical.getRepeateruuId(),
									SharedPreferencesUtils.getInstance().getUserName());
				}
				if (xrepeater != null && !xrepeater.isEmptyRepeater()) {
					if (!NetUtil.isNetworkAvailable()
							|| xrepeater.getNetwork() == 1
							|| !xrepeater.getWifiSsId().equals(RemoteUtils.getInstance().getSSid())) {
			
						ToastUtil.getInstance().showToast(
								new WeakReference<Context>(context).get(),
								R.string.settingNotWifi);
						return;
					}
					if(!RemoteUtils.getInstance().isRepeaterOwner(SharedPreferencesUtils.getInstance().getUserName(), xrepeater.getOwnerAccount())){
						ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(),
								R.string.settingNotOwner);
						return;
					}
				}

				// An offline gateway (status 0) only gets a toast. Any other case, including an
				// unknown gateway, shows the menu under the button.
				if(xrepeater != null && xrepeater.getStatus() == 0){
					LogUtil.e(context.getString(R.string.v_gatewayoffline));
					ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(),
							context.getString(R.string.v_gatewayoffline));
				}else{
					titlePopup.show(v);

				}
			} else {
				// Scene mode builds the command without sending it. It uses random byte 1,
				// isFullMode false, isScence true, and optFlag 4 for linkage or 3 otherwise. The
				// same "[a,b,...]" text is stored as business bytes, send bytes and zwavecommand.
				if (!RemoteUtils.isEmpty(electricaluuId)) {
					xelectrical = ElectricalDaoImpl.getInstance()
							.findElectricalByUuId(electricaluuId,
									SharedPreferencesUtils.getInstance().getUserName());
					if (xelectrical != null) {
						boolean isLinkage = false;
						if (linkage != null && linkage.indexOf("_") != -1) {
							isLinkage = true;
						}
						sceneItemEntity = new SceneItemEntity();
						short[] bytesBus = convertBusinessBytesX(
								XEncryptByteUtil.getInstance()
										.getClientRequestUUID()[0],
								(short) 1, false, true, isLinkage? 4: 3);
						// convertBusinessBytesX returns null when the TLV builder throws, so a
						// device with no usable code ends here with a toast.
						if (bytesBus == null) {
							ToastUtil.getInstance()
									.showToast(
											new WeakReference<Context>(context)
													.get(),
											getString(R.string.t_equorcode_notexist));
							return;
						}
						sceneItemEntity
								.setElecBusiness(convertByte2String(bytesBus));
						sceneItemEntity.setElecOpeator(getOpeaterInfo());
						sceneItemEntity
								.setElecSendByte(convertByte2String(bytesBus));
						sceneItemEntity
								.setZwavecommand(convertByte2String(bytesBus));
						sceneItemEntity.setElectricaluuId(xelectrical
								.getElectricaluuId());
						// 主键ID
						sceneItemEntity.setSceneItemId(RemoteUtils.getInstance().getUUID());
						sceneItemEntity.setMainKeyId(RemoteUtils.getInstance().getUUID());
						// 设置用户账号
						sceneItemEntity.setUserAccount(SharedPreferencesUtils
								.getInstance().getUserName());

						LogUtil.e("save sceneItemEntity:" + sceneItemEntity);
						// The item is posted with tag "tag_add_zwaretiming" 800 ms later, and
						// finish() runs right after. The 1100 ms cleanup that finish() schedules
						// does not cancel this post.
						handler.postDelayed(new Runnable() {

							@Override
							public void run() {
								EventBus.getDefault().post(new AddSceneEvent(sceneItemEntity, linkage), "tag_add_zwaretiming");
							}
						}, 800);
					} else {
						ToastUtil.getInstance().showToast(
								new WeakReference<Context>(context).get(),
								context.getString(R.string.t_elec_notexist));
					}
				} else {
					ToastUtil.getInstance().showToast(
							new WeakReference<Context>(context).get(),
							context.getString(R.string.t_elec_notexist));
					return;
				}
				// Reached after a missing device row as well as after success, so the page closes
				// either way unless the uuid itself was empty.
				finish();
			}
		} else if (id == R.id.remotepwd_btn_cancel) {
			closePopup(v);
		} else if (id == R.id.remotepwd_btn_ok) {
			// A non-empty password is handed to message 16, which closes the popup, marks the
			// typed password as in use, and retries forwardControlCode with intCode 1.
			if (text_remotepwd_name != null
					&& text_remotepwd_name.getText() != null
					&& !"".equalsIgnoreCase(text_remotepwd_name.getText()
							.toString())) {
				remotepwd_value = text_remotepwd_name.getText().toString();

				Message message = handler.obtainMessage();
				message.what = 16;
				message.obj = remotepwd_value;
				handler.sendMessage(message);
			} else {
				ToastUtil.getInstance().showToast(this,
						context.getString(R.string.t_inputpwd));
			}
		} else if (id == R.id.remotepwd_close_) {
			closePopup(remotepwd_popupView);
		} else if (id == R.id.btn_warning_icon) {
			Appliancestatus appliancestatus = AppliancestatusDaoImpl
					.getInstance()
					.findAppStatusById(
							SharedPreferencesUtils.getInstance().getUserName(),
							xelectrical.getRepeateruuId(),
							xelectrical.getElectricalType(),
							xelectrical.getNuid());
			if (appliancestatus.getStatus() == 252) {
				relativeLayout_warnicon.setVisibility(View.INVISIBLE);
				if (appliancestatus != null && appliancestatus.isEmpty() == false) {
					appliancestatus.setStatus(1);
					AppliancestatusDaoImpl.getInstance().updateAppliancestatus(appliancestatus);
					initButtonAndBackImage(appliancestatus.getStatus(),
							appliancestatus.getEnablestatus());
				}
				relativeLayout_warnicon.setVisibility(View.INVISIBLE);
				relativeLayout_warningmsg.setVisibility(View.INVISIBLE);
			} else {
				unalarmnotification();
			}
		}
	}

	/**
	 * 解除告警状态
	 */
	private void unalarmnotification() {
		TaskItemO item = new TaskItemO<X2ReportResultVo>(this);
		item.setListener(new TaskObjectListener() {
			@SuppressWarnings("unchecked")
			@Override
			public <T> void update(T obj) {

				X2ReportResultVo x2ReportResultVo = (X2ReportResultVo) obj;
				// Result code 0 clears the alarm locally by setting status 1, saving it and
				// redrawing. 10012 starts a relogin. A null result or any other code shows the
				// generic failure toast.
				if (x2ReportResultVo != null && x2ReportResultVo.getResultCode() == 0) {
					Appliancestatus appliancestatus = AppliancestatusDaoImpl
							.getInstance()
							.findAppStatusById(SharedPreferencesUtils.getInstance().getUserName(),
											xelectrical.getRepeateruuId(),
											xelectrical.getElectricalType(),
											xelectrical.getNuid());
					relativeLayout_warnicon.setVisibility(View.INVISIBLE);
					if (appliancestatus != null && appliancestatus.isEmpty() == false) {
						appliancestatus.setStatus(1);
						AppliancestatusDaoImpl.getInstance().updateAppliancestatus(appliancestatus);
						initButtonAndBackImage(appliancestatus.getStatus(),
								appliancestatus.getEnablestatus());
					}
					relativeLayout_warnicon.setVisibility(View.INVISIBLE);
					relativeLayout_warningmsg.setVisibility(View.INVISIBLE);
					ToastUtil
							.getInstance()
							.showToast(
									new WeakReference<Context>(context).get(),
									context.getString(R.string.v_liftedsuccess));
				} else if (x2ReportResultVo != null && x2ReportResultVo.getResultCode() == 10012) {
					relogin(getApplicationContext());
				}else{
					ToastUtil
					.getInstance()
					.showToast(
							new WeakReference<Context>(context).get(),
							context.getString(R.string.v_opera_fail));
				}
			}
			@SuppressWarnings("unchecked")
			@Override
			public <T> T getObject() {
				// Nothing is requested unless both the device row and its status row exist;
				// otherwise null is returned and update shows the failure toast.
				if (xelectrical != null && xelectrical.isEmpty() == false) {
					Appliancestatus appliancestatus = AppliancestatusDaoImpl.getInstance().findAppStatusById(
									SharedPreferencesUtils.getInstance().getUserName(),
									xelectrical.getRepeateruuId(),
									xelectrical.getElectricalType(),
									xelectrical.getNuid());
					if (appliancestatus != null
							&& appliancestatus.isEmpty() == false) {
						OKHttpXClientUtil hcu = new OKHttpXClientUtil(
								Config.X2_URL_UNALARMNOTIFICATION,
								OKHttpXClientUtil.METHOD_POST);
						hcu.addParam("deviceid",
								appliancestatus.getDeviceid());
						hcu.addParam("nuid", appliancestatus.getNuid() + "");
	
						OkPersistentCookieStore cookieStore = new OkPersistentCookieStore();
						X2HttpResultVo x2HttpResultVo = hcu .syncConnectNew(cookieStore);
						X2ReportResultVo t = null;
						// Only a NET_SUCCESS status is parsed; any other status leaves t null,
						// which update reports as a failure.
						if (x2HttpResultVo.getStatus() == OKHttpXClientUtil.NET_SUCCESS) {
							t = JsonUtils.getGson().fromJson(x2HttpResultVo.getResponseString(), X2ReportResultVo.class);
						} else {
							LogUtil.e("======获取失败，请检查网络");
						}
						return (T) t;
					}
				}
				return null;

			}
		});

		Thread paThread = new KstThreadO(item, handler);
		paThread.start();

	}

	/**
	 * 根据开关状态生成开启或关闭SOS报警的业务字节
	 */
	private short[] convertBusinessBytesX(short ipbyte, short radombyte,
			boolean isFullMode, boolean isScence, int optFlag) {
		short[] result = null;
		try {
			if (onoff_checkbox.isChecked()) {// 开的
				result = XEncryptByteUtil.getInstance().toPrimitives(
						TLVServiceImpl.getInstance()
						.toBuilderOpenSSOAlarm(
								SharedPreferencesUtils.getInstance()
										.getUserName(), xelectrical.getNuid(),
								ipbyte, radombyte, isFullMode, isScence,
								optFlag));
			} else {
				result = XEncryptByteUtil.getInstance().toPrimitives(
						TLVServiceImpl.getInstance()
						.toBuilderCloseSSOAlarm(
								SharedPreferencesUtils.getInstance()
										.getUserName(), xelectrical.getNuid(),
								ipbyte, radombyte, isFullMode, isScence,
								optFlag));
			}
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}
		return result;
	}

	/**
	 * 发送控制指令
	 * @param intCode 作为请求标识回传
	 */
	private synchronized boolean sendControlCode(int intCode) {
		synchronized (sendOjb) {
			short []comandRandomBytes = XEncryptByteUtil.getInstance().getClientRequestUUID();
			short[] bytesBus = convertBusinessBytesX(
					comandRandomBytes[0], comandRandomBytes[1], true,
					false, 2);
			boolean hasData = false;
			if (!NetUtil.isNetworkAvailable()) {// 没网络提示用户设置网络
				ToastUtil.getInstance().showToast(
						new WeakReference<Context>(context).get(),
						getString(R.string.t_netnotconnected));
			} else if (isSceneFlag.get() == 1) {// 场景模式下不能发送控制命令
			} else {
				// Network flag 1 or an SSID other than the phone's current one sends the command
				// through the server. Otherwise it goes to the gateway's IP and MAC over the bus.
				if (xrepeater.getNetwork() == 1
						|| !xrepeater.getWifiSsId().equals( RemoteUtils.getInstance().getSSid())) {// 走网络发送
					hasData = forwardControlCode(null, intCode );
				} else {
					RepeaterRequestEvent repeaterRequestEvent = new RepeaterRequestEvent();
					// The two random shorts from getClientRequestUUID become the client request
					// id, so the same pair both tags the request and seeds the TLV bytes.
					repeaterRequestEvent.setClientRequestId(TLVParseUtils.getInstance()
							.byteArrayToShort(comandRandomBytes));
					if (xrepeater == null || xrepeater.isEmptyRepeater()) {
						xrepeater = RepearterDaoImpl
								.getInstance()
								.findRepeaterByUUid(repeateruuId,
										SharedPreferencesUtils.getInstance().getUserName());
					}

					repeaterRequestEvent.setNewMouleIp(xrepeater
							.getRepeaterIp());
					repeaterRequestEvent
							.setMac(xrepeater.getRepeaterMac());
					repeaterRequestEvent.setRepeaterUuid(repeateruuId);
					// The caller's intCode travels as requestUuid and comes back in
					// RepeaterResponseEvent. Message 999999999 flips the switch back only when it
					// reads "999999999", which is the code message 7 passes.
					repeaterRequestEvent.setRequestUuid(""+intCode);

					// Frame order matters: the TLV shorts are escaped first by
					// replaceCharacterByte, then wrapped with head and foot, so the framing bytes
					// themselves are not escaped.
					Short[] tlvByteArray = XEncryptByteUtil.getInstance()
							.toObjects(bytesBus);
					Short[] byte1 = XEncryptByteUtil.getInstance()
							.replaceCharacterByte(tlvByteArray);

					LogUtil.e("转义后:"
							+ TLVParseUtils.getInstance().toHexString(byte1));

					// 拼接包头包尾
					Short[] sendByte2 = XEncryptByteUtil.getInstance()
							.addHeadAndFoot2Byte(byte1);
					LogUtil.e("加包头包尾后:"
							+ TLVParseUtils.getInstance().toHexString(
									sendByte2));
					repeaterRequestEvent.setRequestData(XEncryptByteUtil
							.getInstance().toPrimitives(sendByte2));
					// Business id 400006 is put in listenerMap before posting, so the
					// RepeaterResponseEvent subscriber handles the reply and removes the entry.
					repeaterRequestEvent
							.setRequestBusinessId(400006);

					// Any open progress dialog is closed before the new one is shown, so only one
					// is visible.
					closeProgressDialog(context);
					showProgressDialog(context,
							context.getString(R.string.t_Prompt),
							context.getString(R.string.t_sendctrlcode));
					listenerMap.put(
							String.valueOf(repeaterRequestEvent.getRequestBusinessId()),
							repeaterRequestEvent.getRequestBusinessId());
					EventBus.getDefault().post(repeaterRequestEvent);
					hasData = true;
				}
			}
			return hasData;
		}
	}
	
	/**
	 * Toasts from the HTTP callback go through message 11, which shows the text and closes the
	 * progress dialog in one step.
	 */
	private void showToastMessage(String tip) {
		Message message = handler.obtainMessage();
		message.what = 11;
		message.obj = tip;
		handler.sendMessage(message);
	}

	/**
	 * 远程控制命令
	 *
	 */
	private boolean forwardControlCode(String remotePwd, int intCode) {
		final String remotePwd_ = remotePwd;
		if (!RemoteUtils.isEmpty(electricaluuId)
				&& (xelectrical == null || xelectrical.isEmpty())) {
			xelectrical = ElectricalDaoImpl.getInstance().findElectricalByUuId(
					electricaluuId,
					SharedPreferencesUtils.getInstance().getUserName());
		}

		if (xelectrical == null || xelectrical.isEmpty()) {
			ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(),
					getString(R.string.t_elec_notexist));
			return false;
		}
		// The gateway is always reloaded here from the device's gateway uuid, replacing whatever
		// xrepeater held.
		xrepeater = RepearterDaoImpl.getInstance().findRepeaterByUUid(xelectrical.getRepeateruuId(),
				SharedPreferencesUtils.getInstance().getUserName());
		if (xrepeater == null || xrepeater.isEmptyRepeater()) {
			ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(),
					getString(R.string.t_repetear_notexist));
			return false;

		}
		String deviceid = xrepeater.getRepeateruuId();
		String password = xrepeater.getRemotePwd();
		if (isInputpwdFlag.get() == 1 && !RemoteUtils.isEmpty(remotepwd_value)) {
			password = remotepwd_value;
		}
		if (isSceneFlag.get() == 1) {
			return false;
		}

		// The password is required only for the remote case, which is network flag 1 or an SSID
		// mismatch. On the same Wi-Fi, an empty password is sent as is.
		if ((xrepeater.getNetwork() == 1
				|| !xrepeater.getWifiSsId().equals(
						RemoteUtils.getInstance().getSSid()))
				&& RemoteUtils.isEmpty(password)) {
			closePopup(remotepwd_popupView);
			showPopWin();
			return false;
		}

		if (!NetUtil.isNetworkAvailable()) {// 没网络提示用户设置网络
			ToastUtil.getInstance().showToast(
					new WeakReference<Context>(context).get(),
					getString(R.string.t_netnotconnected));
			return false;
		}

		short []guid = XEncryptByteUtil.getInstance().getClientRequestUUID();
		// Unlike sendControlCode, the random byte is fixed at 1 and only the first request short
		// is used.
		short[] bytesBus = convertBusinessBytesX(guid[0], (short)1, true, false, 2);
		if (bytesBus == null) {
			ToastUtil.getInstance().showToast(
					new WeakReference<Context>(context).get(),
					getString(R.string.v_ctrlcodenotexist));
			return false;
		}
		// 走网络发送，拼接zware控制命令
		short[] irCodeBytes = bytesBus;
		if (irCodeBytes == null) {
			ToastUtil.getInstance().showToast(
					new WeakReference<Context>(context).get(),
					getString(R.string.v_codeerror2));
			return false;
		}
		StringBuffer irCodeBuff = new StringBuffer();
		irCodeBuff.append("[");
		// The server receives the shorts without the first four and without the last one. Example:
		// a length-8 array a0..a7 gives "[a4,a5,a6]", because the loop stops after appending index
		// 6 (length-2). Any array of length 4 or less gives "[]".
		for (int i = 4; i < irCodeBytes.length; i++) {
			if (i == irCodeBytes.length - 2) {
				irCodeBuff.append(irCodeBytes[i]);
				break;
			} else {
				irCodeBuff.append(irCodeBytes[i]).append(",");
			}
		}
		irCodeBuff.append("]");
		String infraredcode = irCodeBuff.toString();

		LogUtil.e(this.getClass().getSimpleName() + " 转发zware控制命令"
				+ " deviceid=" + deviceid
				+ " zwavecommand=" + infraredcode);

		OKHttpXClientUtil hcu = new OKHttpXClientUtil(
				Config.URL_FORWARD_CONTROLCODE, OKHttpXClientUtil.METHOD_POST,
				new OKHttpXClientUtil.NetClientCallback() {
					// The callback first sends 17 to close the progress dialog. Status 4 means no
					// connection and status 1 means a response to parse. Every failure sends
					// 999999999 carrying intCode so message 7's switch change can be undone.
					@Override
					public void execute(int status, String response,
							List<HttpCookie> cookies) {
						handler.sendEmptyMessage(17);
						closeProgressDialog(context);
						LogUtil.e("response===" + response);
						if (status == 4) {
							showToastMessage(getString(R.string.t_netnotconnected));
							handler.obtainMessage(999999999, intCode + "").sendToTarget();
							return;
						} else if (status == 1) {
							try {
								String resultCode = JsonUtils.getObject(response).getString("resultCode");
								LogUtil.e("resultCode===" + resultCode);

								// Code 10007 is treated as a bad password: a toast is shown, the
								// switch is undone, and message 888 reopens the password popup.
								// Other non-zero codes go to message 101, which maps them or
								// starts a relogin for 10012, and still save the typed password
								// through 4545.
								if (resultCode == null || !"0".equals(resultCode)) {// 失败
									if (resultCode.equals("10007")) {
										showToastMessage(getString(R.string.t_passwd_error));
										handler.obtainMessage(999999999, intCode + "").sendToTarget();
										// 远程密码无效
										handler.obtainMessage(888).sendToTarget();
										return;
									} else {
										handler.obtainMessage(999999999, intCode + "").sendToTarget();
										Message message = handler.obtainMessage();
										message.what = 101;
										message.obj = resultCode;
										handler.sendMessage(message);
										if (!RemoteUtils.isEmpty(remotePwd_)) {
											message = handler.obtainMessage();
											message.what = 4545;
											message.obj = remotePwd_;
											handler.sendMessage(message);
										}
										return;
									}
								} else {
									// On success the typed password, if any, is persisted through
									// 4545 so later commands do not ask again.
									showToastMessage(getString(R.string.v_ctrlfromnetok));
									handler.obtainMessage(999999998, intCode + "").sendToTarget();

									if (!RemoteUtils.isEmpty(remotePwd_)) {
										Message message = handler.obtainMessage();
										message.what = 4545;
										message.obj = remotePwd_;
										handler.sendMessage(message);
									}
								}

							}catch (Exception e) {
								LogUtil.e(Log.getStackTraceString(e));
								handler.obtainMessage(999999999, intCode + "").sendToTarget();
								showToastMessage(getString(R.string.v_ctrlfromnetfail));
							}
						} else {
							handler.obtainMessage(999999999,
									intCode + "").sendToTarget();
								showToastMessage(getString(R.string.v_ctrlfromnetfail));
						}
						closeProgressDialog(context);
					}
				});
		// The request is sent asynchronously after the progress dialog is shown; the method
		// returns true right away, and the outcome arrives only through the callback above.
		hcu.addParam("password", password);
		hcu.addParam("deviceid", deviceid);
		hcu.addParam("zwavecommand", infraredcode);
		showProgressDialog(context, getString(R.string.t_Prompt),
				getString(R.string.v_ctrlfromneting));
		OkPersistentCookieStore cookieStore = new OkPersistentCookieStore();
		hcu.asyncConnectNew(cookieStore);

		return true;
	}

	@Override
	protected void onStart() {
		super.onStart();
		isInputpwdFlag.set(0);
		if (xelectrical != null && xelectrical.isEmpty() == false) {
			Appliancestatus appliancestatus = AppliancestatusDaoImpl.getInstance().findAppStatusById(
							SharedPreferencesUtils.getInstance().getUserName(),
							xelectrical.getRepeateruuId(),
							xelectrical.getElectricalType(), xelectrical.getNuid());
			if (appliancestatus != null && appliancestatus.isEmpty() == false){
				String battyval = String.format(context
						.getString(R.string.v_battery_left),
						String.valueOf(appliancestatus.getBattery()));
				textView_nowtemple.setText(battyval + "%");
				// A battery of 70 or more shows full, 30 or less shows empty, and anything between
				// shows half; for example 50 gives battery_half.
				imageView_temple_icon
						.setBackgroundResource(appliancestatus.getBattery() >= 70 ? R.drawable.battery_full
								: appliancestatus.getBattery() <= 30 ? R.drawable.battery_empty
										: R.drawable.battery_half);
				initButtonAndBackImage(appliancestatus.getStatus(),
						appliancestatus.getEnablestatus());
			}
		}

		// A null gateway uuid on the device is looked up as "". An offline gateway (status 0) then
		// overrides the warning icon with the fault icon.
		if (xrepeater == null || xrepeater.isEmptyRepeater()) {
			xrepeater = RepearterDaoImpl.getInstance().findRepeaterByUUid(
					xelectrical.getRepeateruuId() == null ? "" : xelectrical
							.getRepeateruuId(),
					SharedPreferencesUtils.getInstance().getUserName());
		}
		if (xrepeater != null && xrepeater.isEmptyRepeater() == false){
			if(xrepeater.getStatus() == 0){
				relativeLayout_warnicon.setVisibility(View.VISIBLE);
				imageview_warnicon.setImageResource(R.drawable.icon_fault);
			}
		}

		// 更新联动状态
		boolean isExstisAssoScen = AssoScenceItemDaoImpl.getInstance().isExsitsAssoScenceItemEntity(
						electricaluuId,
						SharedPreferencesUtils.getInstance().getUserName());
		if (isExstisAssoScen) {
			imageview_linkage.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.icon_linkage_f));
		} else {
			imageview_linkage.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.icon_linkage_gray));
		}
		imageview_linkage.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try{
			LogUtil.e("onResume()" + "electricaluuId=" + electricaluuId);
			if (!RemoteUtils.isEmpty(electricaluuId)){
				xelectrical =  ElectricalDaoImpl.getInstance().findElectricalByUuId(electricaluuId, SharedPreferencesUtils.getInstance().getUserName());
				if (xelectrical != null && xelectrical.isEmpty() == false){
					textview_fragment_top_name.setText(xelectrical
							.getElectricalName());
					initData();
				}
			}
		}catch (Exception e){
			LogUtil.e(Log.getStackTraceString(e));
		}
	}

	/*
	 * 字节转[12,12,12]格式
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
	 * 取得开关信息
	 */
	private String getOpeaterInfo() {
		StringBuffer sb = new StringBuffer();
		if (onoff_checkbox.isChecked()) {
			sb.append(getString(R.string.v_lockopen));
		} else {
			sb.append(getString(R.string.v_lockclose));
		}
		return sb.toString();
	}

	@Override
	protected void onStop() {
		super.onStop();

		LogUtil.e(this.getClass().getSimpleName() + " stop() ");
		handler.removeMessages(4);
		StringBuffer sb = new StringBuffer();
		sb.append(onoff_checkbox.isChecked() ? "1" : "0");
		if (!RemoteUtils.isEmpty(electricaluuId) && isSceneFlag.get() == 0) {
			xelectrical = ElectricalDaoImpl.getInstance().findElectricalByUuId(electricaluuId, SharedPreferencesUtils.getInstance().getUserName());
			if (xelectrical != null && xelectrical.isEmpty() == false) {
				xelectrical.setAirStatusCode(sb.toString());
				ElectricalDaoImpl.getInstance().updateElectrical(xelectrical);
			}
			LogUtil.e(this.getClass().getSimpleName() + " 退出时保存空调状态:" + sb.toString());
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
		EventBus.getDefault().unregister(this);
	}


	/*
	 * 开关状态改变
	 */
	private XXOnCheckedChangeListener xxOnCheckedChangeListener = null;

	/**
	 * Every change of the switch, in either direction, becomes message 7, so the checked state is
	 * read again when the command is built.
	 */
	class XXOnCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(CompoundButton arg0, boolean b) {
			handler.sendEmptyMessage(7);
		}

	}


	/**
	 * The handler keeps the activity through WeakHandlerO. When getWeakRefObject returns null the
	 * activity is gone, and the message is logged and dropped.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new WeakHandlerO(this) {
		@Override
		public void handleMessage(Message msg) {
			Object activity = getWeakRefObject();
			if (activity == null) {
				LogUtil.e("####finish   message=" + msg.toString());
				return;
			}
			switch (msg.what) {
			// 10012 starts a relogin; any other code is shown through the error-code message
			// table.
			case 101: {
				String resultCode = String.valueOf(msg.obj);
				if (resultCode != null && "10012".equals(resultCode)) {
					relogin(context);
				} else {
					ToastUtil.getInstance().showToast(
							new WeakReference<Context>(context).get(),
							IRemoteConstant.getErrorCodeMsg(resultCode));
				}
			}
				break;
			// Undoes a failed switch command. When the request code is "999999999" outside scene
			// mode, the switch is flipped back with its listener detached so no new message 7
			// fires. Any other code only redraws the background, using status 1 or 0 and
			// enablestatus 0.
			case 999999999:
				if (String.valueOf(msg.obj).equals("999999999")
						&& isSceneFlag.get() != 1) {
					boolean onoffFlag = !onoff_checkbox.isChecked();
					onoff_checkbox.setOnCheckedChangeListener(null);
					onoff_checkbox.setChecked(onoffFlag);
					onoff_checkbox.setOnCheckedChangeListener(xxOnCheckedChangeListener);
				} else {
					initButtonAndBackImage(onoff_checkbox.isChecked() ? 1 : 0, 0);
				}
				break;
			// Success of a forwarded command needs no further UI change; both branches are empty.
			case 999999998:
				if (String.valueOf(msg.obj).equals("999999999")) {
				} else {
				}
				break;

			// Sent when the server rejects the forwarded password with 10007, so the user can type
			// it again.
			case 888: {
				showPopWin();
			}
				break;
			case 13:
				// The snapshot in electrical was taken in deleteEqumentConfirm before this deletes
				// the local row. The LocalSyncNotEvent carries the tag "tag_delete_alarm_equment",
				// so its result returns to onAsyncTaskResult(LocalSyncDoneEvent) as message 88 or
				// 84.
				WriteRepeaterVo writeRepeaterVo = (WriteRepeaterVo) msg.obj;
				KstDialogUtil.getInstance().showProgressDialog(
						ChooseSosAlarmControlActivity.this, 0, "");
				TimingEntityDaoImpl.getInstance().isExistByElecuuId(
						writeRepeaterVo.getElectrical().getElectricaluuId(),
						SharedPreferencesUtils.getInstance().getUserName());
				// 删除本地
				ElectricalDaoImpl.getInstance().deleteElectricalByElecUuId(writeRepeaterVo.getElectrical().getElectricaluuId(),
									SharedPreferencesUtils
											.getInstance().getUserName());

				EventBus.getDefault().
				post(new LocalSyncNotEvent(true, "tag_delete_alarm_equment"));
				
				// This is a 50 s timeout toast and restore. Messages 84, 88, 488, 484 and 7778
				// call removeCallbacksAndMessages(null), which cancels it once any sync result
				// arrives.
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						closeProgressDialogNew();
						closeMessageDialog();
						// 提示
						ToastUtil.getInstance().showToast(
								new WeakReference<Context>(context).get(),
								getString(R.string.t_opttimeout));
						if (electrical != null){
							ElectricalDaoImpl.getInstance().addOrUpdateElectrical(electrical);
						}
					}
				}, 50000);
				break;
			// Sent when a 30016 response fails its result check.
			case 14:
				showMessageDialog(context, getString(R.string.t_Prompt), getString(R.string.t_delete_fail));
				break;
			// Handles the password from the popup. It closes the popup, marks the typed password
			// as in use, and forwards with intCode 1, so a failure only redraws instead of
			// flipping the switch.
			case 16: {
				closePopup(remotepwd_popupView);
				remotepwd_value = (String) msg.obj;
				isInputpwdFlag.set(1);
				forwardControlCode(remotepwd_value,1);
			}
				break;
			case 17:
				closeProgressDialog(context);
				break;
			case 11:
				ToastUtil.getInstance().showToast(
						new WeakReference<Context>(context).get(),
						String.valueOf(msg.obj));
				closeProgressDialog(context);
				break;
			// Saves the password the server accepted on the gateway row, reloading the row by
			// repeateruuId if xrepeater is unset.
			case 4545: {
				String remotePwd = (String) msg.obj;
				if (remotePwd != null && !RemoteUtils.isEmpty(remotePwd)) {
					if (xrepeater == null || xrepeater.isEmptyRepeater()) {
						xrepeater = RepearterDaoImpl.getInstance().findRepeaterByUUid(repeateruuId, SharedPreferencesUtils.getInstance().getUserName());
					}
					xrepeater.setRemotePwd(remotePwd);
					RepearterDaoImpl.getInstance().updateRepeater(xrepeater);
				}
			}
				break;
			// Fires 50 s after a local-or-server choice when no 488 or 484 has arrived. It clears
			// every pending message and callback and closes both dialogs before the timeout toast.
			case 7778:
				handler.removeCallbacksAndMessages(null);
				KstDialogUtil.getInstance().removeDialog(ChooseSosAlarmControlActivity.this);
				closeProgressDialogNew();
				closeMessageDialog();
				// 提示
				ToastUtil.getInstance().showToast(
						new WeakReference<Context>(context).get(),
						getString(R.string.t_sync_timeout));
				break;
			// Sends with intCode 1, so a failed local reply redraws rather than flipping the
			// switch.
			case 5:
				if (isSceneFlag.get() != 1) {
					sendControlCode(1);
				}
				break;
			// Handles a switch change. With an offline gateway outside scene mode it shows a toast
			// and flips the switch back without sending. Otherwise it sends with code 999999999,
			// so a failed reply also flips the switch back, and a send that did not go out flips
			// it back right away.
			case 7: {
				// 网关离线时提示并还原开关状态
				if (isSceneFlag.get() != 1 && xrepeater != null
						&& xrepeater.getStatus() == 0) {
					ToastUtil.getInstance().showToast(
							new WeakReference<Context>(context).get(),
							getString(R.string.t_repetearnotonline));
					boolean onoffFlag = !onoff_checkbox.isChecked();
					onoff_checkbox.setOnCheckedChangeListener(null);
					onoff_checkbox.setChecked(onoffFlag);
					onoff_checkbox.setOnCheckedChangeListener(xxOnCheckedChangeListener);
					break;
				}
				boolean returnFlag = sendControlCode(999999999);
				if (!returnFlag && isSceneFlag.get() != 1) {
					boolean onoffFlag = !onoff_checkbox.isChecked();
					onoff_checkbox.setOnCheckedChangeListener(null);
					onoff_checkbox.setChecked(onoffFlag);
					onoff_checkbox.setOnCheckedChangeListener(xxOnCheckedChangeListener);
				}
			}
				break;
			// Reached when a 400006 reply passes its result check.
			case 6: {

				ToastUtil.getInstance().showToast(
						new WeakReference<Context>(context).get(),
						getString(R.string.t_opt_success));
				
                // Checked redraws with status 255, unchecked with 1.
                initButtonAndBackImage(onoff_checkbox.isChecked()? 255: 1, 0);
			}
			break;
			// 10220 opens the local-or-server sync choice. Every other code shows the mapped error
			// and restores the deleted row, then continues into the page-closing code below.
			case 84:
				// removeCallbacksAndMessages(null) runs first, so the 50 s timeout runnable from
				// message 13 cannot fire after this result. The break for 10220 keeps the page
				// open while the user chooses which data to keep.
				handler.removeCallbacksAndMessages(null);
				KstDialogUtil.getInstance().removeDialog(
						ChooseSosAlarmControlActivity.this);
				closeProgressDialogNew();
				closeMessageDialog();
				String errorCode = String.valueOf(msg.obj);
				if (errorCode != null && "10220".equals(errorCode)) {
					synRepeaterConfirm(errorCode);
					break;
				} else {
					// 提示
					ToastUtil.getInstance().showToast(
							new WeakReference<Context>(context).get(),
							IRemoteConstant.getErrorCodeMsg(errorCode));

					if (electrical != null){
						ElectricalDaoImpl.getInstance().addOrUpdateElectrical(electrical);
					}
				}
				// 继续执行下面的关闭页面逻辑
			case 488:
			case 88:
				// 删除成功后
				handler.removeCallbacksAndMessages(null);
				KstDialogUtil.getInstance().removeDialog(
						ChooseSosAlarmControlActivity.this);
				closeProgressDialogNew();
				closeMessageDialog();

				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						EventBus.getDefault().post(new EqumentChangeEvent());
					}
				}, 500);
				finish();
				overridePendingTransition(R.anim.text_slide_in_right,
						R.anim.text_slide_out_left);
				break;
			// Failed confirmed sync: shows the mapped error, restores the snapshot row, then shows
			// the sync-timeout toast as well. The page stays open.
			case 484:
				handler.removeCallbacksAndMessages(null);
				KstDialogUtil.getInstance().removeDialog(
						ChooseSosAlarmControlActivity.this);
				closeProgressDialogNew();
				closeMessageDialog();
				String errorCode2 = String.valueOf(msg.obj);
				// 提示
				ToastUtil.getInstance().showToast(
						new WeakReference<Context>(context).get(),
						IRemoteConstant.getErrorCodeMsg(errorCode2));
				if (electrical != null){
					ElectricalDaoImpl.getInstance().addOrUpdateElectrical(electrical);
				}
				ToastUtil.getInstance().showToast(
						new WeakReference<Context>(context).get(),
						getString(R.string.t_sync_timeout));
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * 删除电器响应
	 * @param event
	 */
	@SuppressWarnings("rawtypes")
	@Subscriber(tag = "tag_delete_alarm_equment")
	public synchronized void onAsyncTaskResult(LocalSyncDoneEvent event) {
		try{
			LogUtil.e("返回:"+event);
			if (event.isSuccess()){
				handler.sendEmptyMessage(88);
			}else{
				handler.obtainMessage(84, Integer.valueOf(event.getResultCode())).sendToTarget();
			}
		}catch (Exception e){
			LogUtil.e(Log.getStackTraceString(e));
		}
	}
	
	@SuppressWarnings("rawtypes")
	@Subscriber(tag = "tag_delete_alarm_equment_confirm")
	public synchronized void onAsyncTaskResultXX(LocalSyncDoneEvent event) {
		try{
			LogUtil.e(">>返回:"+event);
			if (event.isSuccess()){
				handler.sendEmptyMessage(488);
			}else{
				handler.obtainMessage(484, Integer.valueOf(event.getResultCode())).sendToTarget();
			}
		}catch (Exception e){
			LogUtil.e(Log.getStackTraceString(e));
		}
	}
	
	/**
	 * 同步服务器提醒
	 * @param errorCode
	 */
	private void synRepeaterConfirm(String errorCode) {
		final String xerrorCode = errorCode;
		if (xerrorCode != null && "10220".equals(xerrorCode)) {
				new AlertDialog.Builder(context)
						.setTitle(getString(R.string.t_Prompt))
						.setMessage(
								getString(R.string.v_sync_diff))
						// 使用本地数据
						.setNegativeButton(getString(R.string.v_updatef_local),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										LocalSyncEntity localSyncEntity = LocalSyncEntityDaoImpl
												.getInstance()
												.findObjByAccount(
														SharedPreferencesUtils
																.getInstance()
																.getUserName());
										if (localSyncEntity != null
												&& localSyncEntity.isEmpty() == false) {
											String currDateN = RemoteUtils.getInstance().getCurrDateNow();
											String serverLastUpdate = SharedPreferencesUtils.getInstance()
													.getStringValByKey(SharedPreferencesUtils.getInstance().getUserName()
															+ "_serverlastupdatedate", currDateN);
											LogUtil.e("currDateN="+ currDateN + " serverLastUpdate=" + serverLastUpdate);
											localSyncEntity.setLastupdatetime(serverLastUpdate);
											LocalSyncEntityDaoImpl.getInstance().updateLocalSyncEntity(localSyncEntity);
											KstDialogUtil.getInstance().showProgressDialog(context, 0, "");
											EventBus.getDefault().post(new LocalSyncEvent(true,false, "tag_delete_alarm_equment_confirm"));
											handler.sendEmptyMessageDelayed(7778, 50 * 1000);
										}
									}
								})
						// 使用服务器数据
						.setPositiveButton(getString(R.string.v_updatef_server),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										LocalSyncEntity localSyncEntity = LocalSyncEntityDaoImpl
												.getInstance()
												.findObjByAccount(
														SharedPreferencesUtils
																.getInstance()
																.getUserName());
										if (localSyncEntity != null
												&& localSyncEntity.isEmpty() == false) {
											localSyncEntity.setLastsyntime("");
											localSyncEntity.setLastupdatetime(RemoteUtils.getInstance().getCurrDateNow());
											LocalSyncEntityDaoImpl.getInstance().updateLocalSyncEntity(localSyncEntity);
											KstDialogUtil.getInstance().showProgressDialog(context, 0, "");
											EventBus.getDefault().post(new LocalSyncEvent(false,false, "tag_delete_alarm_equment_confirm"));
											handler.sendEmptyMessageDelayed(7778, 50 * 1000);
										}
									}
								}).create().show();
		}
	}
	
	
	@Subscriber
	public void onAsyncTaskResult(ZwareWarningChangeEvent event) {
		LogUtil.e(this.getClass().getSimpleName() + " ZwareWarningChangeEvent()");
		xelectrical = ElectricalDaoImpl.getInstance().findElectricalByUuId(electricaluuId,SharedPreferencesUtils.getInstance().getUserName());
		Appliancestatus tmpAppliancestatus = AppliancestatusDaoImpl
				.getInstance()
				.findAppStatusById(
						SharedPreferencesUtils.getInstance().getUserName(),
						xelectrical.getRepeateruuId(),
						xelectrical.getElectricalType(), xelectrical.getNuid());
		LogUtil.e("tmpAppliancestatus=" + tmpAppliancestatus);
		if (tmpAppliancestatus != null
				&& tmpAppliancestatus.isEmpty() == false) {
			initButtonAndBackImage(tmpAppliancestatus.getStatus(),
					tmpAppliancestatus.getEnablestatus());
		}
	}
	
	@Subscriber
	public void onAsyncTaskResult(SelectAssoEqumentEvent event) {
		LogUtil.e(this.getClass().getSimpleName() + "选择联动 SelectAssoEqumentEvent()");
		this.finish();
	}

	@Subscriber
	public void onAsyncTaskResult(SosAlarmChangeEvent event) {
		LogUtil.e(this.getClass().getSimpleName() + " SosAlarmChangeEvent()");
		xelectrical = ElectricalDaoImpl.getInstance().findElectricalByUuId(
				electricaluuId,
				SharedPreferencesUtils.getInstance().getUserName());
		Appliancestatus tmpAppliancestatus = AppliancestatusDaoImpl
				.getInstance()
				.findAppStatusById(
						SharedPreferencesUtils.getInstance().getUserName(),
						xelectrical.getRepeateruuId(),
						xelectrical.getElectricalType(), xelectrical.getNuid());
		LogUtil.e("tmpAppliancestatus=" + tmpAppliancestatus);
		if (tmpAppliancestatus != null
				&& tmpAppliancestatus.isEmpty() == false) {
			initButtonAndBackImage(tmpAppliancestatus.getStatus(),
					tmpAppliancestatus.getEnablestatus());
		}

	}
	
	@SuppressWarnings("rawtypes")
	@Subscriber
	public synchronized void onAsyncTaskResult(RepeaterOnOffEvent event) {
		try{
			xrepeater = RepearterDaoImpl.getInstance().findRepeaterByUUid(xelectrical.getRepeateruuId(), SharedPreferencesUtils.getInstance().getUserName());
			if(xrepeater != null && xrepeater.getStatus() == 0){
				relativeLayout_warnicon.setVisibility(View.VISIBLE);
				imageview_warnicon.setImageResource(R.drawable.icon_fault);
			}else{
				relativeLayout_warnicon.setVisibility(View.INVISIBLE);
			}
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					EventBus.getDefault().post(new InitRepeaterServiceEvent());
				}
			}, 1000);
		}catch (Exception e){
			LogUtil.e(Log.getStackTraceString(e));
		}
	}

	/**
	 * 任务异步结果
	 * 
	 * @param event
	 */
	@Subscriber
	public void onAsyncTaskResult(RepeaterResponseEvent event) {
		try {
			LogUtil.e("onAsyncTaskResult>>>>>" + event);

			if (event == null) {
				return;
			}

			if (!(event.getRequestBusinessId() == 400006
					|| event.getRequestBusinessId() == 30016
					|| !isListenerEvent(event.getRequestBusinessId()))) {
				return;
			}
			// The listener entry and the progress dialog are cleared before the reply is parsed,
			// so a parse exception still leaves the page usable.
			listenerMap.remove(String.valueOf(event.getRequestBusinessId()));
			closeProgressDialog(context);
			switch (event.getRequestBusinessId()) {
			case 30016: {
				closeProgressDialog(context);
				// A 30016 reply counts as success only with responseCode 1 and tag1 0. Success
				// passes the original request data to message 13; anything else shows the failure
				// dialog through message 14.
				ResultCheckVo deleteCheckVo = TLVParseUtils.getInstance()
						.getSocketResult((short[]) event.getResponseData(),
								event.getResponseDataLen(),
								event.getResponseCode(), event
										.getResponseMessage()
										+ ":"
										+ event.getConnectStatus()
												.getConnectStatusStr());
				if (deleteCheckVo != null
						&& deleteCheckVo.getResponseCode() == 1
						&& deleteCheckVo.getTag1() == 0) {
					Message message = handler.obtainMessage();
					message.what = 13;
					message.obj = event.getRequestData();
					handler.sendMessage(message);
				} else {
					handler.sendEmptyMessage(14);
				}
			}
				break;
			case 400006:
				// A switch reply failing the same check shows the message for its tag1. It then
				// sends 999999999 with the echoed requestUuid, so only requests sent with code
				// 999999999 flip the switch back. Success goes to message 6.
				ResultCheckVo resultCheckVo = TLVParseUtils.getInstance()
						.getSocketResult((short[]) event.getResponseData(),
								event.getResponseDataLen(),
								event.getResponseCode(), event
										.getResponseMessage()
										+ ":"
										+ event.getConnectStatus()
												.getConnectStatusStr());
				if (resultCheckVo == null
						|| resultCheckVo.getResponseCode() != 1
						|| resultCheckVo.getTag1() != 0) {
					ToastUtil
							.getInstance()
							.showToast(
									new WeakReference<Context>(context).get(),
									IRemoteConstant
											.getErrorCodeMsg(String
													.valueOf(resultCheckVo
															.getTag1())));
					handler.obtainMessage(999999999,
							event.getRequestUuid()).sendToTarget();

				} else {
					handler.sendEmptyMessage(6);
				}
				break;
			default:
				break;
			}
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}
	}

	/**
	 * Click handler along the lines of the title-bar button. Normal mode shows the menu only on
	 * the gateway's Wi-Fi, with no owner check. Scene mode posts the item after 400 ms and
	 * finishes even when the device row is missing.
	 */
	class OpeatorClick implements View.OnClickListener {

		@Override
		public void onClick(final View view) {
			if (RemoteUtils.isEmpty(sceneFlag)) {// 自动模块
				if (xrepeater == null || xrepeater.isEmptyRepeater()) {
					xrepeater = RepearterDaoImpl.getInstance()
							.findRepeaterByUUid(xelectrical.getRepeateruuId(),
									SharedPreferencesUtils.getInstance().getUserName());
				}
				if (NetUtil.isNetworkAvailable()) {
					if (xrepeater.getNetwork() != 1
							&& xrepeater.getWifiSsId()
									.equals(RemoteUtils.getInstance().getSSid())) {
						titlePopup.show(view);
					} else {

						ToastUtil.getInstance().showToast(
								new WeakReference<Context>(context).get(),
								R.string.settingNotWifi);
					}
				} else {

					ToastUtil.getInstance().showToast(
							new WeakReference<Context>(context).get(),
							R.string.settingNotWifi);
				}
			} else {
				if (!RemoteUtils.isEmpty(electricaluuId)) {
					boolean isLinkage = false;
					if (linkage != null && linkage.indexOf("_") != -1) {
						isLinkage = true;
					}
					xelectrical = ElectricalDaoImpl.getInstance()
							.findElectricalByUuId(electricaluuId,
									SharedPreferencesUtils.getInstance().getUserName());
					if (xelectrical != null && xelectrical.isEmpty() == false) {
						final SceneItemEntity sceneItemEntity = new SceneItemEntity();
						short[] bytesBus = convertBusinessBytesX(
								XEncryptByteUtil.getInstance()
										.getClientRequestUUID()[0],
								(short) 1, false, true, isLinkage ? 4 : 3);
						if (bytesBus == null) {
							ToastUtil.getInstance().showToast(
									new WeakReference<Context>(context).get(),
									getString(R.string.v_codeerror2));
							return;
						}
						sceneItemEntity
								.setElecBusiness(convertByte2String(bytesBus));
						sceneItemEntity.setElecOpeator(getOpeaterInfo());
						sceneItemEntity
								.setElecSendByte(convertByte2String(bytesBus));
						sceneItemEntity.setElectricaluuId(xelectrical
								.getElectricaluuId());
						// 主键ID
						sceneItemEntity.setSceneItemId(RemoteUtils.getInstance().getUUID());
						sceneItemEntity.setMainKeyId(RemoteUtils.getInstance().getUUID());
						sceneItemEntity
								.setZwavecommand(convertByte2String(bytesBus));
						// 设置用户账号
						sceneItemEntity.setUserAccount(SharedPreferencesUtils
								.getInstance().getUserName());
						handler.postDelayed(new Runnable() {

							@Override
							public void run() {
								EventBus.getDefault().post(
										new AddSceneEvent(sceneItemEntity,
												linkage), "tag_add_zwaretiming");
							}
						}, 400);
					}
				}
				finish();
			}
		}
	}

	private TitlePopup titlePopup;

	/**
	 * 初始化弹出层数据
	 */
	private void initPopWinData() {
		titlePopup.cleanAction();
		titlePopup.setxnumColumns(3);
		AppliancestatusDaoImpl.getInstance().findAppStatusById(SharedPreferencesUtils.getInstance().getUserName(),
				xelectrical.getRepeateruuId(), xelectrical.getElectricalType(),	xelectrical.getNuid());
		titlePopup.addAction(new ActionItem(this, context.getString(R.string.v_linkage),
				R.drawable.icon_linkage));
		titlePopup.addAction(new ActionItem(this, context.getString(R.string.v_modify),
				R.drawable.icon_edit_));
		titlePopup.addAction(new ActionItem(this, context.getString(R.string.v_optdelete),
				R.drawable.icon_delete2));
		titlePopup
				.setItemOnClickListener(new TitlePopup.OnItemOnClickListener() {
					@Override
					public void onItemClick(ActionItem item, int position) {
						// icon_failed disables the device (enablestatus 1) and icon_recover
						// enables it (0), both after a confirmation dialog.
						if (item.drawableId == R.drawable.icon_failed) {
							if(!RemoteUtils.getInstance().isRepeaterOwner(SharedPreferencesUtils.getInstance().getUserName(),
									xrepeater.getOwnerAccount())){
								ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(),
										R.string.settingNotOwner);
							}else{
								toChangeEqumentEnableStatus(1);
							}
						}else if (item.drawableId == R.drawable.icon_recover) {
							if(!RemoteUtils.getInstance().isRepeaterOwner(SharedPreferencesUtils.getInstance().getUserName(),
									xrepeater.getOwnerAccount())){
								ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(),
										R.string.settingNotOwner);
							}else{
								toChangeEqumentEnableStatus(0);
							}
						} else if (item.drawableId == R.drawable.icon_linkage) {
							if(!RemoteUtils.getInstance().isRepeaterOwner(SharedPreferencesUtils.getInstance().getUserName(),
									xrepeater.getOwnerAccount())){
								ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(),
										R.string.settingNotOwner);
							}else{
								// Opens the linkage editor with the device, gateway and nuid; the
								// nuid falls back to "0" when the device row is missing.
								Intent intent = new Intent(context,
										AddOrEditLinkage1Activity.class);
								intent.putExtra("electricaluuId", electricaluuId);
								intent.putExtra("repeateruuId", repeateruuId);
								intent.putExtra("nuid", String.valueOf(xelectrical != null ? xelectrical.getNuid() : 0));
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								context.startActivity(intent);
								ChooseSosAlarmControlActivity.this.overridePendingTransition(
										R.anim.text_slide_in_right, R.anim.text_slide_out_left);
							}
						} else if (item.drawableId == R.drawable.icon_edit_) {
							if(!RemoteUtils.getInstance().isRepeaterOwner(SharedPreferencesUtils.getInstance().getUserName(),
									xrepeater.getOwnerAccount())){
								ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(),
										R.string.settingNotOwner);
							}else{
								// Editing and deleting require a network connection that is not
								// mobile data, matching the toast's Wi-Fi message.
								if (NetUtil.isNetworkAvailable() && !NetUtil.isMobile()) {
									toUpdateEqument();
								} else {
									ToastUtil.getInstance().showToast(
											new WeakReference<Context>(context).get(),
											R.string.settingNotWifi);
								}
							}
						} else if (item.drawableId == R.drawable.icon_delete2) {// 删除设备
							if(!RemoteUtils.getInstance().isRepeaterOwner(SharedPreferencesUtils.getInstance().getUserName(),
									xrepeater.getOwnerAccount())){
								ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(),
										R.string.settingNotOwner);
							}else{
								if (NetUtil.isNetworkAvailable() && !NetUtil.isMobile()) {
									deleteEqumentConfirm();
								} else {
									ToastUtil.getInstance().showToast(
											new WeakReference<Context>(context).get(),
											R.string.settingNotWifi);
								}
							}
						}
					}
				});
	}
	
	/**
	 * 弹出框
	 * @param enablestatus 1：禁用，0：启用
	 */
	private void toChangeEqumentEnableStatus(final int enablestatus){
		// Nothing is sent until OK is pressed; the chosen value is passed unchanged to
		// execChangeEqumentEnableStatus.
		AlertDialog.Builder mDialog = new AlertDialog.Builder(context)
		.setTitle(getString(R.string.t_Prompt))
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
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						execChangeEqumentEnableStatus(enablestatus);
					}
				});
		mDialog.create().show();
	} 
	
	/**
	 * 执行修改设备使能状态
	 */
	private void execChangeEqumentEnableStatus(final int enablestatus){
		TaskItemO item = new TaskItemO<X2ResultBaseVo>(this);
		item.setListener(new TaskObjectListener() {
			@SuppressWarnings("unchecked")
			@Override
			public <T> void update(T obj) {
				KstDialogUtil.getInstance().removeDialog(context);
				X2ResultBaseVo tmpX2ResultBaseVo = (X2ResultBaseVo) obj;
				if (tmpX2ResultBaseVo != null  && tmpX2ResultBaseVo.getResultCode() == 0){
					ToastUtil.getInstance().showToast(context, getString(R.string.v_savesuccess));
					Appliancestatus tmpAppliancestatus = AppliancestatusDaoImpl.getInstance().
							findAppStatusById(SharedPreferencesUtils.getInstance().getUserName(), 
									xelectrical.getRepeateruuId(), xelectrical.getElectricalType(),
									xelectrical.getNuid());
					if (tmpAppliancestatus != null && tmpAppliancestatus.isEmpty() == false){
						tmpAppliancestatus.setEnablestatus(enablestatus);
					}
					AppliancestatusDaoImpl.getInstance().updateAppliancestatus(tmpAppliancestatus);
					refreshEnableStatus();
				}else{
					ToastUtil.getInstance().showToast(context, tmpX2ResultBaseVo == null ? 
							getString(R.string.t_save_fail) : IRemoteConstant.getErrorCodeMsg(String.valueOf(tmpX2ResultBaseVo.getResultCode())));
				}
			}

			@SuppressWarnings("unchecked")
			@Override
			public <T> T getObject() {
				OKHttpXClientUtil hcu = new OKHttpXClientUtil(
						Config.X2_URL_SETENABLESTATUS,
						OKHttpXClientUtil.METHOD_POST);
				hcu.addParam("deviceid", xelectrical.getRepeateruuId());
				hcu.addParam("nuid", String.valueOf(xelectrical.getNuid()));
				hcu.addParam("enablestatus", String.valueOf(enablestatus));
				OkPersistentCookieStore cookieStore = new OkPersistentCookieStore();
				X2HttpResultVo x2HttpResultVo = hcu.syncConnectNew(cookieStore);
				X2ResultBaseVo t = null;
				if (x2HttpResultVo.getStatus() == OKHttpXClientUtil.NET_SUCCESS) {
					t = JsonUtils.getGson().fromJson(x2HttpResultVo.getResponseString(),
							X2ResultBaseVo.class);
				} else {
					LogUtil.e("======获取失败，请检查网络");
				}
				return (T) t;
			}
		});
		
		Thread paThread = new KstThreadO(item, handler);
		// The progress dialog is shown before the thread starts, and update removes it whatever
		// the result.
		KstDialogUtil.getInstance().showProgressDialog(context, 0, "");
		paThread.start();
	}
	
	/**
	 * 刷新使能状态
	 */
	private void refreshEnableStatus(){
		try{
			Appliancestatus tmpAppliancestatus = AppliancestatusDaoImpl.getInstance().
					findAppStatusById(SharedPreferencesUtils.getInstance().getUserName(), 
							xelectrical.getRepeateruuId(), xelectrical.getElectricalType(), 
							xelectrical.getNuid());
			if (tmpAppliancestatus != null && tmpAppliancestatus.getEnablestatus() == 1){
				titlePopup.getAction(0).setDrawableId(context, R.drawable.icon_recover);
				titlePopup.getAction(0).setmTitle(getString(R.string.v_enabledevice));
				relativeLayout_warnicon.setVisibility(View.VISIBLE);
				imageview_warnicon.setImageResource(R.drawable.icon_fault);
			}else{
				relativeLayout_warnicon.setVisibility(View.INVISIBLE);
				titlePopup.getAction(0).setDrawableId(context, R.drawable.icon_failed);
				titlePopup.getAction(0).setmTitle(getString(R.string.v_disabledevice));
			}
		}catch (Exception e){
			LogUtil.e(Log.getStackTraceString(e));
		}
	}

	/**
	 * Opens the name editor for this device; onResume reloads the row so the new name shows when
	 * the user comes back.
	 */
	private void toUpdateEqument() {
		Intent intent = new Intent(context, EditEqumentNameActivity.class);
		intent.putExtra("equmentUUID", electricaluuId);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		this.overridePendingTransition(R.anim.text_slide_in_right,
				R.anim.text_slide_out_left);
	}
	
	/**
	 * 删除设备确认
	 */
	private void deleteEqumentConfirm() {
		AlertDialog.Builder mDialog = new AlertDialog.Builder(context)
				.setTitle(getString(R.string.t_Prompt))
				.setMessage(getString(R.string.v_confirm_delte))
				.setNegativeButton(getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						})
				.setPositiveButton(getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								electrical = ElectricalDaoImpl.getInstance()
										.findElectricalByUuId(
												electricaluuId,
												SharedPreferencesUtils
														.getInstance()
														.getUserName()
										);
								remoteEqument(electrical);
							}
						});
		mDialog.create().show();
	}

	/**
	 * 删除设备
	 */
	private void remoteEqument(Electrical electrical) {
		try {
			deleteEleConfig();
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}
	}

	/**
	 * 组装删除设备请求并交给handler处理
	 */
	private void deleteEleConfig() {

		Electrical electrical = ElectricalDaoImpl.getInstance()
				.findElectricalByUuId(
						electricaluuId,
						SharedPreferencesUtils.getInstance().getUserName()
				);
		RepeaterRequestEvent repeaterRequestEvent = new RepeaterRequestEvent();
		repeaterRequestEvent.setClientRequestId(TLVParseUtils.getInstance()
				.byteArrayToShort(XEncryptByteUtil.getInstance().getClientRequestUUID()));
		repeaterRequestEvent.setNewMouleIp(xrepeater.getRepeaterIp());
		repeaterRequestEvent.setMac(xrepeater.getRepeaterMac());
		repeaterRequestEvent.setRepeaterUuid(xrepeater.getRepeateruuId());
		repeaterRequestEvent.setRequestUuid(RemoteUtils.getInstance().getUUID());

		// 删除本地数据
		repeaterRequestEvent.setRequestData(new WriteRepeaterVo(xrepeater,
				electrical));
		repeaterRequestEvent
				.setRequestBusinessId(30016);// 删除设备

		Message message = handler.obtainMessage();
		message.what = 13;
		message.obj = repeaterRequestEvent.getRequestData();
		handler.sendMessage(message);
	}
	
	@Override
	public void finish() {
		
		hideKeyBoard(getWindow().getDecorView());
		if (handler != null) {
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					LogUtil.e(this.getClass().getSimpleName() + " on finish() > remoteCallBackAndMessages ");
					handler.removeCallbacksAndMessages(null);
				}
			}, 1100);
		}
		super.finish();
	}

	/**
	 * True only while the remote-password popup exists and is showing.
	 */
	public boolean isShowing() {
		return remotepwdPopup != null && remotepwdPopup.isShowing();
	}

	/**
	 * 弹出全屏popup
	 */
	public void showPopWin() {
		closeProgressDialog(context);
		if (isShowing()) {
			remotepwdPopup.dismiss();
		}
		int checkNet = NetUtil.checkNet();
		if (checkNet == -1) {
			ToastUtil.getInstance().showToast(
					new WeakReference<Context>(context).get(),
					R.string.net_not_connect);
		} else {
			LayoutInflater layInflater = getLayoutInflater();

			remotepwd_popupView = layInflater.inflate(
					R.layout.remote_pwd_popup, null);

			remotepwd_close_ = (ImageButton) remotepwd_popupView
					.findViewById(R.id.remotepwd_close_);
			remotepwd_close_.setOnClickListener(this);
			text_remotepwd_name = (EditText) remotepwd_popupView
					.findViewById(R.id.text_remotepwd_name);

			remotepwd_btn_cancel = (Button) remotepwd_popupView
					.findViewById(R.id.remotepwd_btn_cancel);
			remotepwd_btn_cancel.setOnClickListener(this);
			remotepwd_btn_ok = (Button) remotepwd_popupView
					.findViewById(R.id.remotepwd_btn_ok);
			remotepwd_btn_ok.setOnClickListener(this);
			remotepwdPopup = new PopupWindow(remotepwd_popupView,
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			PopupWindowUtil.initPopup(remotepwdPopup, context.getResources()
					.getDrawable(R.drawable.black_bg));

			this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (!isFinishing()) {
						remotepwdPopup.showAtLocation(remotepwd_popupView,
								Gravity.CENTER, 0, 0);
						remotepwdPopup
								.setOnDismissListener(new PopupWindow.OnDismissListener() {
									// 重写papopupWindow消失时调用的事件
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
	 * Also clears the field, so isShowing returns false afterwards and the next showPopWin builds
	 * a new popup.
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
	 * 关闭弹出层
	 */
	public void closePopup(View view) {
		dismissSearchView();
	}

	/**
	 * 关闭弹出框
	 */
	public void dismissSearchView() {
		if (isShowing() && remotepwdPopup != null) {
			remotepwdPopup.dismiss();
		}
	}
}
