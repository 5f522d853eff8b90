/*
 * Screen for one window-curtain device. It loads the device, its repeater and its stored status
 * through the DAOs, and shows a curtain picture, an open/closed checkbox and a slider. User
 * changes go to sendControlCode, which posts a RepeaterRequestEvent on the EventBus when the phone
 * is on the repeater's Wi-Fi, or falls back to forwardControlCode, an HTTP POST that may first ask
 * for the remote password. Replies arrive as RepeaterResponseEvent or an HTTP callback and become
 * numbered messages for the shared handler, which redraws or flips the checkbox back. With a
 * sceneFlag extra the screen only builds a scene item on Done; the overflow menu adds linkage,
 * rename, timing, enable/disable and delete.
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
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torretix.main.BaseApplication;
import com.torretix.main.R;
import com.torretix.main.bus.AddSceneEvent;
import com.torretix.main.bus.AlarmerChangeEvent;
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
import com.torretix.main.bus.WinCurtainChangeEvent;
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

import java.net.HttpCookie;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.simple.eventbus.Subscriber;

/**
 * Implements OnClickListener so one onClick switch serves the toolbar, the step buttons, the
 * warning button and the buttons of the password popup.
 */
public class ChooseWinCurtainControlActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView image_fragment_top_back;
	private TextView textview_fragment_top_name;
	private TextView textview_fragment_right_name;

	private RelativeLayout relativeLayout_battery;
	private SeekBar seek_temperature;
	private ImageButton icon_temperature_low;
	private ImageButton icon_temperature_high;
	private RelativeLayout relativeLayout_warnicon;
	private ImageView imageview_warnicon;
	private CheckBox onoff_checkbox;
	/**
	 * One listener instance is kept so the code can detach it with
	 * setOnCheckedChangeListener(null), set the checkbox, and reattach the same object without
	 * firing message 7.
	 */
	private XXOnCheckedChangeListener xxOnCheckedChangeListener;
	private RelativeLayout relativeLayout_opt_main;

	private TextView textView_nowtemple;
	private ImageView imageView_temple_icon;
	private RelativeLayout relativeLayout_warningmsg;
	private TextView textView_warning;

	private Button btn_warning_icon;
	/**
	 * Non-empty only when launched to edit a scene; initData turns it into isSceneFlag, and the
	 * right toolbar button checks it again to choose between the menu and Done.
	 */
	private String sceneFlag=null;
	private String electricaluuId=null;
	private String controluuId = null;
	private String repeateruuId =null;

	/**
	 * Scene or linkage key from the launching intent; onClick only checks whether it contains "_"
	 * and passes it on unchanged in AddSceneEvent.
	 */
	private String linkage;
	private int nowState;
	private int oldState;
	/**
	 * The device being controlled; many methods dereference it and reload it from
	 * ElectricalDaoImpl by electricaluuId when it is null or empty.
	 */
	private Electrical xelectrical=null;
	/**
	 * Repeater the device belongs to; its network flag, Wi-Fi SSID, owner account, online status
	 * and version decide the control path and which menu actions are allowed.
	 */
	private Repeater xrepeater=null;
	/**
	 * Set to 1 by message 16 after the popup's OK, read by forwardControlCode to prefer the typed
	 * password over the stored one, and reset to 0 in onStart.
	 */
	private AtomicInteger isInputpwdFlag= new AtomicInteger(0);//1表示已输入密码

	private PopupWindow remotepwdPopup;
	private View remotepwd_popupView=null;

	private ImageButton remotepwd_close_;
	private EditText text_remotepwd_name;
	private Button remotepwd_btn_cancel;
	private Button remotepwd_btn_ok;
	private TextView textview_hidevalue;
	private TitlePopup titlePopup;
	private Context context;
	/**
	 * Password typed into the popup; forwardControlCode uses it only while isInputpwdFlag is 1.
	 */
	private String remotepwd_value;
	private ImageView imageview_linkage;
	private ImageView imageview_timing;

	/**
	 * 1 in scene-editing mode, 0 otherwise; every send path checks it and returns without sending
	 * when it is 1.
	 */
	private AtomicInteger isSceneFlag = new AtomicInteger(0);
	/**
	 * Built in onClick for the Done button and read by the delayed runnable that posts
	 * AddSceneEvent, so it must be a field and not a local.
	 */
	private SceneItemEntity sceneItemEntity;
	/**
	 * Lock object held by sendControlCode so request ids and requests are built one at a time.
	 */
	private Object sendOjb = new Object();
	/**
	 * Copy of the device read just before a delete; the timeout runnable and the error cases 84
	 * and 484 write it back with addOrUpdateElectrical to undo the local delete.
	 */
	private Electrical electrical = null;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = getLayoutInflater().inflate(R.layout.choose_wincurtain_control, null);
		// requestWindowFeature has to come before setContentView; Android rejects window features
		// requested after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(view);
		this.context=this;
		// Registration comes before initData so the @Subscriber methods below get device, alarm
		// and repeater events from the first redraw on; onDestroy unregisters.
		EventBus.getDefault().register(this);
		BaseApplication.getInstance().addActivity(this);
		// initView must run before initData, which sets listeners and text on the views it finds.
		initView(view);
		// The extras have to be read before initData, because initData looks up the device by
		// electricaluuId and sets scene mode from sceneFlag.
		if (getIntent() != null) {
			linkage=getIntent().getStringExtra("linkage");
			electricaluuId = getIntent().getStringExtra("electricaluuId");
			controluuId = getIntent().getStringExtra("controluuId");
			repeateruuId = getIntent().getStringExtra("repeateruuId");
			sceneFlag=getIntent().getStringExtra("sceneFlag");
			LogUtil.e(this.getClass().getSimpleName() + "electricaluuId= " + electricaluuId + " controluuId=" + controluuId + " repeateruuId=" + repeateruuId + " sceneFlag="+sceneFlag);
		}
		initData();
	}

	/**
	 * Only binds views by id and creates the overflow TitlePopup; no data is read here, so it can
	 * run before the intent extras are parsed.
	 */
	private void initView(View view) {
		image_fragment_top_back = (TextView) view.findViewById(R.id.image_fragment_top_back);
		textview_fragment_top_name = (TextView) view.findViewById(R.id.textview_fragment_top_name);
		textview_fragment_right_name = (TextView) view.findViewById(R.id.textview_fragment_right_name);
		relativeLayout_battery = (RelativeLayout) view.findViewById(R.id.relativeLayout_battery);
		seek_temperature = (SeekBar) view.findViewById(R.id.seek_temperature);
		icon_temperature_low=(ImageButton)view.findViewById(R.id.icon_temperature_low);
		icon_temperature_high=(ImageButton)view.findViewById(R.id.icon_temperature_high);
		relativeLayout_warnicon = (RelativeLayout) view.findViewById(R.id.relativeLayout_warnicon);
		imageview_warnicon=(ImageView)view.findViewById(R.id.imageview_warnicon);
		onoff_checkbox=(CheckBox)view.findViewById(R.id.onoff_checkbox);
		relativeLayout_opt_main=(RelativeLayout)view.findViewById(R.id.relativeLayout_opt_main);
		textView_nowtemple=(TextView)view.findViewById(R.id.textView_nowtemple);
		imageView_temple_icon=(ImageView)view.findViewById(R.id.imageView_temple_icon);
		relativeLayout_warningmsg=(RelativeLayout)view.findViewById(R.id.relativeLayout_warningmsg);
		textView_warning=(TextView)view.findViewById(R.id.textView_warning);
		btn_warning_icon=(Button)view.findViewById(R.id.btn_warning_icon);
		imageview_linkage=(ImageView)view.findViewById(R.id.imageview_linkage);
		imageview_timing=(ImageView)view.findViewById(R.id.imageview_timing);

		// Popup is created empty here; initPopWinData fills its four actions once xelectrical is
		// known.
		titlePopup = new TitlePopup(this, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * Runs from onCreate and again from each onResume, so it sets up listeners, the toolbar mode,
	 * the popup actions and all widget states from the database every time. It dereferences
	 * xelectrical and the status row without null checks.
	 */
	private void initData() {
		xxOnCheckedChangeListener=new XXOnCheckedChangeListener();
		image_fragment_top_back.setOnClickListener(this);
		textview_fragment_top_name.setText("");
		textview_fragment_right_name.setOnClickListener(this);

		// Outside scene mode the right button shows the "more" icon and opens titlePopup; in scene
		// mode it shows the Done text and saves a scene item.
		if(RemoteUtils.isEmpty(sceneFlag)){
			textview_fragment_right_name.setBackgroundResource(R.drawable.rightopt_more_selector);
			textview_fragment_right_name.setText("");
			isSceneFlag.set(0);
		}else{
			textview_fragment_right_name.setText(getString(R.string.v_done));
			isSceneFlag.set(1);
		}

		relativeLayout_opt_main.setOnClickListener(this);
		relativeLayout_battery.setVisibility(View.GONE);
		imageview_linkage.setVisibility(View.GONE);

		if (!RemoteUtils.isEmpty(electricaluuId)) {
			xelectrical = ElectricalDaoImpl.getInstance().findElectricalByUuId(electricaluuId, SharedPreferencesUtils.getInstance().getUserName());
			if (xelectrical != null && !xelectrical.isEmpty()) {
				textview_fragment_top_name.setText(xelectrical.getElectricalName());
			}
		}
		if(!RemoteUtils.isEmpty(electricaluuId)&&(xelectrical==null||xelectrical.isEmpty())){
			xelectrical = ElectricalDaoImpl.getInstance().findElectricalByUuId(electricaluuId, SharedPreferencesUtils.getInstance().getUserName());
		}
		// A null repeater uuid is replaced by "" so the lookup gets a string key.
		xrepeater=RepearterDaoImpl.getInstance().findRepeaterByUUid(xelectrical.getRepeateruuId()==null?"":xelectrical.getRepeateruuId(), SharedPreferencesUtils.getInstance().getUserName());
		initPopWinData();
		Appliancestatus tmpAppliancestatus=AppliancestatusDaoImpl.getInstance().findAppStatusById(SharedPreferencesUtils.getInstance().getUserName(),xelectrical.getRepeateruuId(),xelectrical.getElectricalType(),xelectrical.getNuid());
		initButtonAndBackImage(tmpAppliancestatus.getStatus(),tmpAppliancestatus.getEnablestatus());
		// The listener is removed while setting the checkbox so this initial state does not post
		// message 7 and send a command.
		onoff_checkbox.setOnCheckedChangeListener(null);
		// Here the checkbox is on only for status 1 through 100: 0 gives off, 60 gives on, 251
		// gives off. initButtonAndBackImage, called just before, uses a non-zero rule instead, and
		// this assignment is the one that stays.
		if(tmpAppliancestatus.getStatus()>0&&tmpAppliancestatus.getStatus()<=100){
			onoff_checkbox.setChecked(true);
		}else{
			onoff_checkbox.setChecked(false);
		}
		onoff_checkbox.setOnCheckedChangeListener(xxOnCheckedChangeListener);
		icon_temperature_low.setOnClickListener(this);
		icon_temperature_high.setOnClickListener(this);
		seek_temperature.setOnSeekBarChangeListener(null);

		// Same detach, set and reattach order as the checkbox, so seeding the slider does not
		// reach onStopTrackingTouch or send anything.
		seek_temperature.setProgress(tmpAppliancestatus.getStatus());
		seek_temperature.setOnSeekBarChangeListener(onSeekBarChangeListener);
		initOnOffCompents();

		// The timing and linkage icons are coloured when a timing entry or a linked scene item
		// exists for this device, and gray otherwise; onStart repeats the same checks.
		boolean isExistTiming=TimingEntityDaoImpl.getInstance().isExistByElecuuId(electricaluuId, SharedPreferencesUtils.getInstance().getUserName());
		if(isExistTiming){
			imageview_timing.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_timing_f));
		}else{
			imageview_timing.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_timing_gray));
		}
		imageview_timing.setVisibility(View.VISIBLE);
		boolean isExstisAssoScen=AssoScenceItemDaoImpl.getInstance().isExsitsAssoScenceItemEntity(electricaluuId, SharedPreferencesUtils.getInstance().getUserName());
		if(isExstisAssoScen){
			imageview_linkage.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_linkage_f));
		}else{
			imageview_linkage.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_linkage_gray));
		}
		imageview_linkage.setVisibility(View.VISIBLE);
	}
	//设置SeekBar的值，不触发监听
	private void setSeekBarState(final int status){
		// Uses runOnUiThread so callers on any thread can update the slider. The listener is
		// detached while the progress is set so nothing is sent.
		runOnUiThread(new Runnable() {
			public void run() {
				seek_temperature.setOnSeekBarChangeListener(null);
				seek_temperature.setProgress(status);
				seek_temperature.setOnSeekBarChangeListener(onSeekBarChangeListener);
			}
		});
	}

	/**
	 * Redraws the picture, checkbox, warning row and slider for a given status; enablestatus only
	 * adds the fault icon when it is 1. Example for the curtain type: 0 gives curtain_open4 and
	 * unchecked, 99 gives curtain_open1, 30 gives curtain_open3, 60 gives curtain_open2, each
	 * checked. Any exception, such as a missing status row, is only logged.
	 */
	private void initButtonAndBackImage(final int status,int enablestatus){
		try {
			String elecType = xelectrical.getElectricalType();

			Appliancestatus tmpAppliancestatus = AppliancestatusDaoImpl
					.getInstance().findAppStatusById(
							SharedPreferencesUtils.getInstance().getUserName(),
							xelectrical.getRepeateruuId(),
							xelectrical.getElectricalType(),
							xelectrical.getNuid());
			// The passed status replaces the stored one on this in-memory copy only; nothing is
			// saved here.
			tmpAppliancestatus.setStatus(status);
			// Only the window-curtain type changes the background; for other types the picture
			// stays as it is and only the warning part below runs.
			if (elecType
					.equals(IRemoteConstant.deviceType_wincurtain_key13)) {
				// 窗帘
				LogUtil.e("tmpAppliancestatus==" + tmpAppliancestatus);
				if (tmpAppliancestatus.getStatus() == 0) {
					relativeLayout_opt_main
							.setBackgroundResource(R.drawable.curtain_open4);
					initOnOffCheckbox(tmpAppliancestatus.getStatus());
				} else if(tmpAppliancestatus.getStatus()==99){
					relativeLayout_opt_main
							.setBackgroundResource(R.drawable.curtain_open1);
					initOnOffCheckbox(tmpAppliancestatus.getStatus());
				}else if (tmpAppliancestatus.getStatus() >= 1
						&& tmpAppliancestatus.getStatus() <= 40) {
					relativeLayout_opt_main
							.setBackgroundResource(R.drawable.curtain_open3);
					initOnOffCheckbox(tmpAppliancestatus.getStatus());
				} else {
					relativeLayout_opt_main
							.setBackgroundResource(R.drawable.curtain_open2);
					initOnOffCheckbox(tmpAppliancestatus.getStatus());
				}
			}

			// Warning widgets are reset first, so the branches below only have to turn on what
			// applies to the current status.
			relativeLayout_warningmsg.setVisibility(View.INVISIBLE);
			relativeLayout_warnicon.setVisibility(View.INVISIBLE);
			textView_warning.setText("");
			btn_warning_icon.setVisibility(View.VISIBLE);
			// Status 251 shows the remove-alarm text, 252 the low-battery text, and -1 the fault
			// text with the clear button hidden; any other status leaves the row hidden.
			if (tmpAppliancestatus.getStatus() == 251) {
				relativeLayout_warningmsg.setVisibility(View.VISIBLE);
				relativeLayout_warnicon.setVisibility(View.VISIBLE);
				imageview_warnicon
						.setImageResource(R.drawable.icon_dismantle_police);
				textView_warning.setText(getString(R.string.v_remove_alarm));
			} else if (tmpAppliancestatus.getStatus() == 252) {
				relativeLayout_warnicon.setVisibility(View.VISIBLE);
				imageview_warnicon.setImageResource(R.drawable.icon_police);
				textView_warning.setText(getString(R.string.v_lowbatty));
				relativeLayout_warningmsg.setVisibility(View.VISIBLE);
			} else if (tmpAppliancestatus.getStatus() == -1) {
				relativeLayout_warningmsg.setVisibility(View.VISIBLE);
				relativeLayout_warnicon.setVisibility(View.VISIBLE);
				textView_warning.setText(getString(R.string.v_fault_fail));
				btn_warning_icon.setVisibility(View.GONE);
				imageview_warnicon.setImageResource(R.drawable.icon_fault2);
			}
			// A disabled device shows the fault icon without a message; it may override the icon
			// chosen above.
			if (enablestatus == 1) {
				relativeLayout_warnicon.setVisibility(View.VISIBLE);
				imageview_warnicon.setImageResource(R.drawable.icon_fault);
			}
			// Scene mode hides every warning, even one set just above, so the editor only shows
			// the curtain state.
			if (isSceneFlag.get() == 1) {
				//情景模式下不显示告警
				relativeLayout_warningmsg.setVisibility(View.INVISIBLE);
				textView_warning.setText("");
				relativeLayout_warnicon.setVisibility(View.INVISIBLE);
			} else {
				//显示
				if (relativeLayout_warnicon.getVisibility() == View.VISIBLE) {
					relativeLayout_warningmsg.setVisibility(View.VISIBLE);
					btn_warning_icon.setOnClickListener(this);
				}
			}
			// The slider is set from the raw status passed in, not from the copy loaded above.
			setSeekBarState(status);
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}
	}

	/**
	 * Any non-zero status checks the box, so 99, 30 and also 251 or -1 show as checked; the
	 * listener is detached so this sends nothing.
	 */
	private void initOnOffCheckbox(int statuses){
		onoff_checkbox.setOnCheckedChangeListener(null);
		onoff_checkbox.setChecked(statuses==0?false:true);
		onoff_checkbox.setOnCheckedChangeListener(xxOnCheckedChangeListener);
	}

	/**
	 * Clears and rebuilds the four menu actions with one shared click listener, so repeated
	 * initData calls do not add duplicates. Items are matched by drawableId, not by position.
	 */
	private void initPopWinData() {

		titlePopup.cleanAction();
		titlePopup.setxnumColumns(4);
		AppliancestatusDaoImpl.getInstance().findAppStatusById(SharedPreferencesUtils.getInstance().getUserName(),xelectrical.getRepeateruuId(),xelectrical.getElectricalType(),xelectrical.getNuid());
		titlePopup.addAction(new ActionItem(this, getString(R.string.v_linkage), R.drawable.icon_linkage));
		titlePopup.addAction(new ActionItem(this, getString(R.string.v_modify), R.drawable.icon_edit_));
		titlePopup.addAction(new ActionItem(this, getString(R.string.v_timing), R.drawable.bg_timing_));
		titlePopup.addAction(new ActionItem(this, getString(R.string.v_optdelete), R.drawable.icon_delete2));

		titlePopup.setItemOnClickListener(new TitlePopup.OnItemOnClickListener() {

			@Override
			public void onItemClick(ActionItem item, int position) {
				// icon_failed and icon_recover are not among the four actions added above; they
				// only appear after refreshEnableStatus rewrites action 0, and then lead to
				// disable (1) or enable (0) with a confirmation dialog.
				if (item.drawableId == R.drawable.icon_failed) {
					if (!RemoteUtils.getInstance().isRepeaterOwner(
							SharedPreferencesUtils.getInstance().getUserName(),
							xrepeater.getOwnerAccount())) {
						ToastUtil.getInstance().showToast(context,
								R.string.settingNotOwner);
						return;
					}
					//执行禁用
					toChangeEqumentEnableStatus(1);
				}else if(item.drawableId==R.drawable.icon_recover){
					if (!RemoteUtils.getInstance().isRepeaterOwner(
							SharedPreferencesUtils.getInstance().getUserName(),
							xrepeater.getOwnerAccount())) {
						ToastUtil.getInstance().showToast(context,
								R.string.settingNotOwner);
						return;
					}
					//执行激活
					toChangeEqumentEnableStatus(0);
				} else if (item.drawableId == R.drawable.icon_linkage) {
					// Each management action first checks that the signed-in account owns the
					// repeater and stops with a toast if not.
					if (!RemoteUtils.getInstance().isRepeaterOwner(
							SharedPreferencesUtils.getInstance().getUserName(),
							xrepeater.getOwnerAccount())) {
						ToastUtil.getInstance().showToast(context,
								R.string.settingNotOwner);
						return;
					}
					// 添加联动设备
					Intent intent = new Intent(context, AddOrEditLinkage1Activity.class);
					intent.putExtra("electricaluuId", electricaluuId);
					intent.putExtra("repeateruuId", repeateruuId);
					// nuid is sent as a string, with "0" when the device is missing.
					intent.putExtra("nuid", ""+ (xelectrical==null?0:xelectrical.getNuid()));
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
					overridePendingTransition(R.anim.text_slide_in_right,
							R.anim.text_slide_out_left);

				} else if (item.drawableId == R.drawable.icon_edit_) {
					if (!RemoteUtils.getInstance().isRepeaterOwner(
							SharedPreferencesUtils.getInstance().getUserName(),
							xrepeater.getOwnerAccount())) {
						ToastUtil.getInstance().showToast(context,
								R.string.settingNotOwner);
						return;
					}
					// Rename and delete need Wi-Fi: no network or a mobile connection stops with
					// the settingNotWifi toast.
					if (!NetUtil.isNetworkAvailable()||NetUtil.isMobile()) {
						ToastUtil.getInstance().showToast(context,
								R.string.settingNotWifi);
						return;
					}
					toUpdateEqument();
				} else if (item.drawableId == R.drawable.bg_timing_) {
					// Timing is offered only for repeaters with a version above 9; a missing
					// repeater counts as unsupported.
					if (xrepeater==null||xrepeater.getIversion() <= 9) {
						ToastUtil.getInstance().showToast(context, getString(R.string.v_versionnotsupporttiming));
						return;
					}
					Intent intent = new Intent(context, TimingListActivity.class);
					intent.putExtra("electricaluuId", electricaluuId);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
					overridePendingTransition(R.anim.text_slide_in_right, R.anim.text_slide_out_left);
				}  else if (item.drawableId == R.drawable.icon_delete2) {
					if (!RemoteUtils.getInstance().isRepeaterOwner(
							SharedPreferencesUtils.getInstance().getUserName(),
							xrepeater.getOwnerAccount())) {
						ToastUtil.getInstance().showToast(context,
								R.string.settingNotOwner);
						return;
					}
					if (!NetUtil.isNetworkAvailable()||NetUtil.isMobile()) {
						ToastUtil.getInstance().showToast(context,
								R.string.settingNotWifi);
						return;
					}
					deleteEqumentConfirm();
				}
			}
		});

	}

	/**
	 * Confirmation dialog; only the positive button reaches execChangeEqumentEnableStatus with the
	 * given status, and cancel just dismisses.
	 */
	private void toChangeEqumentEnableStatus(final int status){
		new AlertDialog.Builder(context).setTitle(getString(R.string.t_Prompt)).setMessage(getString(R.string.v_edit_equstatusconfirm)).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				execChangeEqumentEnableStatus(status);
			}
		}).create().show();
	}
	/**
	 * 执行禁用
	 * @param status disableStatus,1表示禁用，0表示解除禁用
	 */
	private void execChangeEqumentEnableStatus(final int status){
		// The task pairs getObject, which does the blocking HTTP call on the KstThreadO thread
		// started below, with update, which receives its result. The progress dialog is shown
		// before the thread starts and removed in update.
		TaskItemO item = new TaskItemO(this);
		item.setListener(new TaskObjectListener() {

			@Override
			public <T> void update(T obj) {
				KstDialogUtil.getInstance().removeDialog(context);
				X2ResultBaseVo resultVo=(X2ResultBaseVo)obj;
				// Result code 0 means success; the new enablestatus is then written to the local
				// status row and the menu and icon are redrawn. Any other code is shown through
				// getErrorCodeMsg, and a null result shows the generic save failure.
				if(resultVo!=null&&resultVo.getResultCode()==0){
					ToastUtil.getInstance().showToast(context, getString(R.string.v_savesuccess));
					Appliancestatus tmpAppliancestatus=AppliancestatusDaoImpl.getInstance().findAppStatusById(SharedPreferencesUtils.getInstance().getUserName(), xelectrical.getRepeateruuId(), xelectrical.getElectricalType(), xelectrical.getNuid());
					if(tmpAppliancestatus!=null&&!tmpAppliancestatus.isEmpty()){
						tmpAppliancestatus.setEnablestatus(status);
					}
					AppliancestatusDaoImpl.getInstance().updateAppliancestatus(tmpAppliancestatus);
					refreshEnableStatus();
				}else{
					ToastUtil.getInstance().showToast(context,resultVo==null?getString(R.string.t_save_fail):IRemoteConstant.getErrorCodeMsg(String.valueOf(resultVo.getResultCode())));
				}
			}

			@SuppressWarnings("unchecked")
			@Override
			public <T> T getObject(){
				// Synchronous POST of repeater uuid, nuid and the new enablestatus; on a
				// non-success network status it logs and returns null, which update reports as a
				// failure.
				OKHttpXClientUtil hcu = new OKHttpXClientUtil(Config.X2_URL_SETENABLESTATUS, OKHttpXClientUtil.METHOD_POST);
				hcu.addParam("deviceid", xelectrical.getRepeateruuId());
				hcu.addParam("nuid", String.valueOf(xelectrical.getNuid()));
				hcu.addParam("enablestatus", String.valueOf(status));
				OkPersistentCookieStore cookieStore = new OkPersistentCookieStore();
				X2HttpResultVo x2HttpResultVo = hcu.syncConnectNew(cookieStore);
				if(x2HttpResultVo.getStatus()==OKHttpXClientUtil.NET_SUCCESS){
					return (T)JsonUtils.getGson().fromJson(x2HttpResultVo.getResponseString(), X2ResultBaseVo.class);
				}else{
					LogUtil.e("======获取失败，请检查网络");
				}

				return null;
			}
		});

		Thread paThread = new KstThreadO(item, handler);
		KstDialogUtil.getInstance().showProgressDialog(context, 0, "");
		paThread.start();
	}
	/**
	 * 刷新禁用状态
	 */
	private void refreshEnableStatus(){
		// Reads enablestatus back from the database. When it is 1, action 0 becomes the enable
		// item and the fault icon shows; otherwise action 0 becomes the disable item and the icon
		// is hidden. Action 0 is the one built as linkage in initPopWinData.
		try{
			Appliancestatus tmpAppliancestatus=AppliancestatusDaoImpl.getInstance().findAppStatusById(SharedPreferencesUtils.getInstance().getUserName(), xelectrical.getRepeateruuId(), xelectrical.getElectricalType(), xelectrical.getNuid());
			if(tmpAppliancestatus!=null&&tmpAppliancestatus.getEnablestatus()==1){
				//禁用设备
				titlePopup.getAction(0).setDrawableId(context, R.drawable.icon_recover);
				titlePopup.getAction(0).setmTitle(getString(R.string.v_enabledevice));//本地禁用，未激活
				relativeLayout_warnicon.setVisibility(View.VISIBLE);
				imageview_warnicon.setImageResource(R.drawable.icon_fault);
			}else{
				//激活
				relativeLayout_warnicon.setVisibility(View.INVISIBLE);
				titlePopup.getAction(0).setDrawableId(context, R.drawable.icon_failed);
				titlePopup.getAction(0).setmTitle(getString(R.string.v_disabledevice));//本地激活，可控制
			}
		}catch(Exception e){
			LogUtil.e(Log.getStackTraceString(e));
		}
	}

	private void toUpdateEqument() {
		// Opens the rename screen for this device; onResume reloads the device and redraws, so a
		// new name shows on return.
		Intent intent = new Intent(context, EditEqumentNameActivity.class);
		intent.putExtra("equmentUUID",electricaluuId);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		overridePendingTransition(R.anim.text_slide_in_right,R.anim.text_slide_out_left);
	}

	private void deleteEqumentConfirm() {
		new AlertDialog.Builder(context).setTitle(getString(R.string.t_Prompt)).setMessage(getString(R.string.v_confirm_delte)).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// The device is read again here and kept in the electrical field, so a later
				// failure or timeout can write it back after the local delete.
				electrical = ElectricalDaoImpl.getInstance().findElectricalByUuId(electricaluuId, SharedPreferencesUtils.getInstance().getUserName());
				remoteEqument(electrical);
			}
		}).create().show();
	}

	// 删除电器
	private void remoteEqument(Electrical electrical) {
		// Wraps deleteEleConfig so any exception while building the delete request is only logged.
		try {
			deleteEleConfig();
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}
	}

	/**
	 * 删除电器控制配置
	 */
	private void deleteEleConfig() {
		// Builds a RepeaterRequestEvent for business id 30016, but only its request data, a
		// WriteRepeaterVo of repeater and device, goes on as message 13. The delete itself then
		// happens in the handler, not through a repeater round trip.
		Electrical electrical = ElectricalDaoImpl.getInstance().findElectricalByUuId(electricaluuId, SharedPreferencesUtils.getInstance().getUserName());
		RepeaterRequestEvent repeaterRequestEvent = new RepeaterRequestEvent();
		repeaterRequestEvent.setClientRequestId(TLVParseUtils.getInstance().byteArrayToShort(XEncryptByteUtil.getInstance().getClientRequestUUID()));
		repeaterRequestEvent.setNewMouleIp(xrepeater.getRepeaterIp());
		repeaterRequestEvent.setMac(xrepeater.getRepeaterMac());
		repeaterRequestEvent.setRepeaterUuid(xrepeater.getRepeateruuId());
		repeaterRequestEvent.setRequestUuid(RemoteUtils.getInstance().getUUID());
		WriteRepeaterVo twoObj = new WriteRepeaterVo(xrepeater, electrical);
		repeaterRequestEvent.setRequestData(twoObj);
		repeaterRequestEvent.setRequestBusinessId(30016);
		Message msg = handler.obtainMessage();
		msg.what = 13;
		msg.obj = repeaterRequestEvent.getRequestData();
		handler.sendMessage(msg);
	}

	/**
	 * Sends one control value: local EventBus request when on the repeater's Wi-Fi, server
	 * forwarding otherwise. commandId is echoed back as the request uuid; 333 marks slider steps
	 * and 999999999 the checkbox, which decides later whether a failure flips the checkbox back.
	 * Returns false when nothing was sent.
	 */
	private synchronized boolean sendControlCode(int commandId,int optCode) {
		synchronized (sendOjb) {
			short[] clientRequestUuid = XEncryptByteUtil.getInstance()
					.getClientRequestUUID();

			// The payload is built from the two halves of a fresh client request uuid, full mode,
			// not a scene, optFlag 2, and the target value.
			short[] bytesBus = convertBusinessBytesX(clientRequestUuid[0],
					clientRequestUuid[1], true, false,2,optCode);

			// No network ends with a toast; scene mode then ends silently, so the scene editor
			// never reaches the device.
			if (!NetUtil.isNetworkAvailable()) {
				ToastUtil.getInstance().showToast(context,
						getString(R.string.t_netnotconnected));
				return false;
			}
			//场景模式下不控制
			if(isSceneFlag.get()==1){
				return false;
			}
			// A repeater flagged with network 1, or one whose stored SSID differs from the phone's
			// current SSID, is reached through the server; the same commandId and value are passed
			// on.
			if (xrepeater.getNetwork() == 1 || !xrepeater.getWifiSsId().equals(RemoteUtils.getInstance().getSSid())){
				//不在同一局域网，通过网络转发
				return forwardControlCode(null,commandId,optCode);
			}
			RepeaterRequestEvent repeaterRequestEvent = new RepeaterRequestEvent();
			repeaterRequestEvent.setClientRequestId(TLVParseUtils.getInstance()
					.byteArrayToShort(clientRequestUuid));
			// The repeater is read again only when missing or empty; otherwise the cached one
			// supplies IP and MAC.
			if (xrepeater == null || xrepeater.isEmptyRepeater()) {
				xrepeater = RepearterDaoImpl.getInstance().findRepeaterByUUid(repeateruuId,
						SharedPreferencesUtils.getInstance().getUserName());
			}
			repeaterRequestEvent.setNewMouleIp(xrepeater.getRepeaterIp());
			repeaterRequestEvent.setMac(xrepeater.getRepeaterMac());
			repeaterRequestEvent.setRepeaterUuid(repeateruuId);
			// The commandId travels as the request uuid and comes back in RepeaterResponseEvent,
			// where it is passed to message 6 or 999999999.
			repeaterRequestEvent.setRequestUuid("" + commandId);
			Short[] xobjs = XEncryptByteUtil.getInstance().toObjects(bytesBus);

			// Escaping comes before adding the head and foot bytes, so the frame markers
			// themselves are not escaped.
			xobjs = XEncryptByteUtil.getInstance().replaceCharacterByte(xobjs);
			LogUtil.e("转义后:"
					+ TLVParseUtils.getInstance().toHexString(xobjs));
			xobjs = XEncryptByteUtil.getInstance().addHeadAndFoot2Byte(
					xobjs);
			LogUtil.e("加包头包尾后:"
					+ TLVParseUtils.getInstance().toHexString(xobjs));
			repeaterRequestEvent.setRequestData(XEncryptByteUtil.getInstance().toPrimitives(xobjs));
			repeaterRequestEvent
					.setRequestBusinessId(400006);
			closeProgressDialog(context);
			showProgressDialog(context, getString(R.string.t_Prompt),
					getString(R.string.t_sendctrlcode));
			// Registering business id 400006 tells the response handler to take replies for it;
			// the entry is removed when the response arrives.
			listenerMap.put(""+400006, 400006);
			EventBus.getDefault().post(repeaterRequestEvent);
			return true;
		}
	}

	/**
	 * Sends the text as message 11, so the toast and the closing of the progress dialog both run
	 * in handleMessage.
	 */
	private void showToastMessage(final String message) {
		Message msg=handler.obtainMessage();
		msg.what=11;
		msg.obj=message;
		handler.sendMessage(msg);
	}

	/**
	 * 通过服务器转发控制命令
	 */
	private boolean forwardControlCode(String remotepwd_valueXX,final int resId,int statusx) {
		// Sends the control value through the server with the repeater password. resId is the
		// command id, posted back with message 999999999 on failure or 999999998 on success.
		// Returns true once the async POST is started; when a password is needed it opens the
		// popup and returns false.
		final String remotepwd_valueXXYY = remotepwd_valueXX;
		// The device is reloaded only when missing, but the repeater is always read again so the
		// password and network flag are current.
		if(!RemoteUtils.isEmpty(electricaluuId)&&(xelectrical==null||xelectrical.isEmpty())){
			xelectrical = ElectricalDaoImpl.getInstance().findElectricalByUuId(electricaluuId, SharedPreferencesUtils.getInstance().getUserName());
		}
		if(xelectrical==null||xelectrical.isEmpty()){
			ToastUtil.getInstance().showToast(context,getString(R.string.t_elec_notexist));
			return false;
		}
		xrepeater = RepearterDaoImpl.getInstance().findRepeaterByUUid(xelectrical.getRepeateruuId(), SharedPreferencesUtils.getInstance().getUserName());
		if(xrepeater==null||xrepeater.isEmptyRepeater()){
			ToastUtil.getInstance().showToast(context,getString(R.string.t_repetear_notexist));
			return false;
		}
		String deviceid = xrepeater.getRepeateruuId();
		String password = xrepeater.getRemotePwd();
		// A password typed since the last onStart replaces the stored remotePwd.
		if(isInputpwdFlag.get()==1&&!RemoteUtils.isEmpty(this.remotepwd_value)){
			password = this.remotepwd_value;
		}
		//场景模式下不控制
		if(isSceneFlag.get()==1){
			return false;
		}
		// Sending goes on when the repeater is on this Wi-Fi with network not 1, or when a
		// password exists. Otherwise the popup opens, keeping statusx so message 16 can retry with
		// the same value.
		if(!((xrepeater.getNetwork()!=1&&xrepeater.getWifiSsId().equals(RemoteUtils.getInstance().getSSid()))||!RemoteUtils.isEmpty(password))){
			//需要输入密码
			closePopup(remotepwd_popupView);
			showPopWin(statusx);
			return false;
		}
		if(!NetUtil.isNetworkAvailable()){
			ToastUtil.getInstance().showToast(context,getString(R.string.t_netnotconnected));
			return false;
		}
		// Unlike the local path, the second uuid half is replaced by the constant 1.
		short[] bytesBus=convertBusinessBytesX(XEncryptByteUtil.getInstance().getClientRequestUUID()[0],(short)1,true,false,2,statusx);
		if(bytesBus==null){
			ToastUtil.getInstance().showToast(context,getString(R.string.v_ctrlcodenotexist));
			return false;
		}
		short[] convert2IRCodebytes=bytesBus;
		if(convert2IRCodebytes==null){
			ToastUtil.getInstance().showToast(context,getString(R.string.v_codeerror2));
			return false;
		}
		//去掉前4位和最后一位
		StringBuffer irCodeBuff=new StringBuffer("[");
		// Joins elements from index 4 to length-2. Example: 10 elements give indices 4 to 8, so
		// "[e4,e5,e6,e7,e8]" with the last element left out.
		for(int i=4;i<convert2IRCodebytes.length;i++){
			if(i==convert2IRCodebytes.length-2){
				irCodeBuff.append(convert2IRCodebytes[i]);
				break;
			}
			irCodeBuff.append(convert2IRCodebytes[i]).append(",");
		}
		irCodeBuff.append("]");
		String infraredcode=irCodeBuff.toString();
		LogUtil.e(this.getClass().getSimpleName()+" 转发zware控制命令 deviceid="+deviceid+" zwavecommand="+infraredcode);
		OKHttpXClientUtil hcu = new OKHttpXClientUtil(Config.URL_FORWARD_CONTROLCODE, OKHttpXClientUtil.METHOD_POST, new OKHttpXClientUtil.NetClientCallback() {
			@Override
			public void execute(int status, String response, List<HttpCookie> cookies) {
				// Message 17 and the direct call both close the progress dialog shown before the
				// POST.
				handler.sendEmptyMessage(17);
				closeProgressDialog(context);
				LogUtil.e("response==="+response);
				// Callback status 4 is treated as no network and 1 as a reply to parse; any other
				// status reports failure. Every failure posts 999999999 with resId, so a checkbox
				// change is undone.
				if(status==4){
					showToastMessage(getString(R.string.t_netnotconnected));
					handler.obtainMessage(999999999,""+resId).sendToTarget();
					return;
				}
				if(status==1){
					try{
						String resultCode=JsonUtils.getObject(response).getString("resultCode");
						LogUtil.e("resultCode==="+resultCode);
						// 10007 shows the password error, undoes the change and reopens the
						// password popup through message 888 with value 0. Other non-zero codes go
						// to message 101, which may ask for a new login.
						if(resultCode==null||!"0".equals(resultCode)){
							if(resultCode.equals("10007")){
								//密码错误
								showToastMessage(getString(R.string.t_passwd_error));
								handler.obtainMessage(999999999,""+resId).sendToTarget();
								handler.obtainMessage(888).sendToTarget();
								return;
							}
							handler.obtainMessage(999999999,""+resId).sendToTarget();
							Message msg=handler.obtainMessage();
							msg.what=101;
							msg.obj=resultCode;
							handler.sendMessage(msg);
							if(!RemoteUtils.isEmpty(remotepwd_valueXXYY)){
								Message xmsg=handler.obtainMessage();
								xmsg.what=4545;
								xmsg.obj=remotepwd_valueXXYY;
								handler.sendMessage(xmsg);
							}
							return;
						}
						// Success posts 999999998. When a password was passed in, message 4545
						// also stores it on the repeater.
						showToastMessage(getString(R.string.v_ctrlfromnetok));
						handler.obtainMessage(999999998,""+resId).sendToTarget();
						if(!RemoteUtils.isEmpty(remotepwd_valueXXYY)){
							Message xmsg=handler.obtainMessage();
							xmsg.what=4545;
							xmsg.obj=remotepwd_valueXXYY;
							handler.sendMessage(xmsg);
						}
					}catch(Exception e){
						LogUtil.e(Log.getStackTraceString(e));
						handler.obtainMessage(999999999,""+resId).sendToTarget();
						showToastMessage(getString(R.string.v_ctrlfromnetfail));
					}
				}else{
					handler.obtainMessage(999999999,""+resId).sendToTarget();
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
		return true;
	}

	/**
	 * Receives the WeakHandlerO reference to this activity; once that reference is gone, messages
	 * are only logged and dropped. All message codes used in this class are handled here.
	 */
	Handler handler = new WeakHandlerO(this) {

		@Override
		public void handleMessage(Message msg) {
			if (getWeakRefObject() == null) {
				LogUtil.e("####finish   message=" + msg.toString());
				return;
			}
			switch (msg.what) {
				// Slider released: in scene mode the checkbox and picture follow the value,
				// otherwise it is sent with command id 333. Example: value 0 in scene mode
				// unchecks the box and shows curtain_open4.
				case 3: {
					if(!NetUtil.isNetworkAvailable()){
						ToastUtil.getInstance().showToast(context,getString(R.string.t_netnotconnected));
						return;
					}
					int temperature_value=(Integer) msg.obj;
					if(isSceneFlag.get()==1){
						//场景模式下只刷新界面
						onoff_checkbox.setOnCheckedChangeListener(null);
						onoff_checkbox.setChecked(temperature_value>0);
						onoff_checkbox.setOnCheckedChangeListener(xxOnCheckedChangeListener);
						initButtonAndBackImage(temperature_value,0);
						return;
					}
					sendControlCode(333,temperature_value);
					break;
				}
				// Local command acknowledged. For "333" the picture and checkbox follow the
				// current slider value; for "999999999" they follow the checkbox, giving 99 when
				// checked and 0 when unchecked.
				case 6: {
					ToastUtil.getInstance().showToast(context, getString(R.string.t_opt_success));
					String resIdA=String.valueOf(msg.obj);
					if(resIdA==null){
						resIdA="";
					}
					if(resIdA.equals("333")){
						int progres=seek_temperature.getProgress();
						onoff_checkbox.setOnCheckedChangeListener(null);
						onoff_checkbox.setChecked(progres>0);
						onoff_checkbox.setOnCheckedChangeListener(xxOnCheckedChangeListener);
						initButtonAndBackImage(progres,0);
						return;
					}
					if(resIdA.equals("999999999")){
						initButtonAndBackImage(onoff_checkbox.isChecked()?99:0,0);
					}
					break;
				}
				// Checkbox changed. If the repeater's status is 0 outside scene mode, the change
				// is reverted at once: a box just checked goes back to unchecked, with slider and
				// picture at 0. Scene mode ignores the change. Otherwise checked sends 99 and
				// unchecked sends 0, with command id 999999999.
				case 7: {
					if(isSceneFlag.get()!=1&&(xrepeater != null && xrepeater.getStatus() == 0)){
						LogUtil.e("控制器不在线" + xrepeater.getStatus());
						ToastUtil.getInstance().showToast(context,getString(R.string.t_repetearnotonline));
						boolean needSetChecked = false;
						needSetChecked = onoff_checkbox.isChecked() ? false	: true;
						onoff_checkbox.setOnCheckedChangeListener(null);
						onoff_checkbox.setChecked(needSetChecked);
						onoff_checkbox.setOnCheckedChangeListener(xxOnCheckedChangeListener);
						setSeekBarState(needSetChecked?99:0);
						initButtonAndBackImage(needSetChecked?99:0,0);
						return;
					}else if(isSceneFlag.get()==1){
						boolean xisCheck = onoff_checkbox.isChecked();
						LogUtil.e("xisCheck==" + xisCheck);
						//场景下不发送命令
						return;
					}
					int closeOpenFlag=(!onoff_checkbox.isChecked()?0:99);
					sendControlCode(999999999,closeOpenFlag);
					break;
				}
				// Toast from showToastMessage; the progress dialog is closed here as well.
				case 11:
					ToastUtil.getInstance().showToast(context, String.valueOf(msg.obj));
					closeProgressDialog(context);
					break;
				// Deletes the electrical locally, then posts a sync tagged
				// tag_delete_wincurtain_equment. The 50 s runnable reports a timeout and restores
				// the electrical unless message 84 or 88 clears the handler first.
				case 13: {//删除电器
					WriteRepeaterVo writeRepeaterVo = (WriteRepeaterVo) msg.obj;
					KstDialogUtil.getInstance().showProgressDialog(ChooseWinCurtainControlActivity.this, 0, "");
					TimingEntityDaoImpl.getInstance().isExistByElecuuId(writeRepeaterVo.getElectrical().getElectricaluuId(), SharedPreferencesUtils.getInstance().getUserName());
					ElectricalDaoImpl.getInstance().deleteElectricalByElecUuId(writeRepeaterVo.getElectrical().getElectricaluuId(), SharedPreferencesUtils.getInstance().getUserName());
					EventBus.getDefault().post(new LocalSyncNotEvent(true,"tag_delete_wincurtain_equment"));
					handler.postDelayed(new Runnable() {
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
				}
				// The only sender of 14 is the 30016 response branch in
				// onAsyncTaskResult(RepeaterResponseEvent).
				case 14:
					showMessageDialog(context, getString(R.string.t_Prompt), getString(R.string.t_delete_fail));
					break;
				// OK in the password popup. The hidden text view holds the value to retry, parsed
				// to int with 0 for empty. The flag is set before forwardControlCode so the typed
				// password is used, and resId 1 is passed.
				case 16: {
					closePopup(remotepwd_popupView);

					String status = (String)msg.obj;
					int xstatus=0;
					if(!RemoteUtils.isEmpty(status)){
						xstatus = Integer.parseInt(status);
					}
					isInputpwdFlag.set(1);//1表示有密码
					forwardControlCode(null,1,xstatus);
					break;
				}
				// Closes the progress dialog after the forwarding callback finishes.
				case 17:
					closeProgressDialog(context);
					break;
				// A 10220 code opens the sync choice dialog and keeps this screen open; any other
				// code re-adds the electrical saved before the delete, then carries on into case
				// 488, which closes this screen.
				case 84: {//显示删除电器结果
					handler.removeCallbacksAndMessages(null);
					KstDialogUtil.getInstance().removeDialog(ChooseWinCurtainControlActivity.this);
					closeProgressDialogNew();
					closeMessageDialog();
					String errorCode = String.valueOf(msg.obj);
					if (errorCode != null	&& "10220".equals(errorCode)) {
						//弹出提示同步框，提示：网络同步数据与本地同步数据不一致，
						synRepeaterConfirm(errorCode);
						break;
					} else {
						ToastUtil.getInstance().showToast(context, IRemoteConstant.getErrorCodeMsg(errorCode));
						if (electrical != null) {
							ElectricalDaoImpl.getInstance().addOrUpdateElectrical(electrical);
						}
					}
				}
				// fall through
				case 488: {
					handler.removeCallbacksAndMessages(null);
					KstDialogUtil.getInstance().removeDialog(ChooseWinCurtainControlActivity.this);
					closeProgressDialogNew();
					closeMessageDialog();
					handler.postDelayed(new Runnable() {
						public void run() {
							EventBus.getDefault().post(new EqumentChangeEvent());
						}
					}, 500);
					finish();
					overridePendingTransition(R.anim.text_slide_in_right, R.anim.text_slide_out_left);
					break;
				}
				case 88:
					handler.removeCallbacksAndMessages(null);
					KstDialogUtil.getInstance().removeDialog(ChooseWinCurtainControlActivity.this);
					closeProgressDialogNew();
					closeMessageDialog();
					handler.postDelayed(new Runnable() {
						public void run() {
							EventBus.getDefault().post(new EqumentChangeEvent());
						}
					}, 500);
					finish();
					overridePendingTransition(R.anim.text_slide_in_right, R.anim.text_slide_out_left);
					break;
				// 10012 sends the user to login and shows no toast; any other code is shown
				// through getErrorCodeMsg.
				case 101: {
					String resultCode=String.valueOf(msg.obj);
					if(resultCode!=null&&"10012".equals(resultCode)){
						relogin(context);
						return;
					}
					ToastUtil.getInstance().showToast(context, IRemoteConstant.getErrorCodeMsg(resultCode));
					break;
				}
				case 484: {//显示控制器中删除电器结果
					handler.removeCallbacksAndMessages(null);
					KstDialogUtil.getInstance().removeDialog(ChooseWinCurtainControlActivity.this);
					closeProgressDialogNew();
					closeMessageDialog();
					String errorCodeX = String.valueOf(msg.obj);
					ToastUtil.getInstance().showToast(context, IRemoteConstant.getErrorCodeMsg(errorCodeX));
					if (electrical != null) {
						ElectricalDaoImpl.getInstance().addOrUpdateElectrical(electrical);
					}
				}
				// fall through
				case 7778://显示请求超时
					handler.removeCallbacksAndMessages(null);
					KstDialogUtil.getInstance().removeDialog(ChooseWinCurtainControlActivity.this);
					closeProgressDialogNew();
					closeMessageDialog();
					ToastUtil.getInstance().showToast(context, getString(R.string.t_sync_timeout));
					break;
				// Reopens the password popup after a password error, with 0 as the value to retry.
				case 888:
					//需要输入密码
					showPopWin(0);
					break;
				// Saves a password that the server accepted, or that came with a failure other
				// than 10007, as the repeater's remotePwd.
				case 4545: {
					String remotePwd=(String)msg.obj;
					if(remotePwd!=null&&!RemoteUtils.isEmpty(remotePwd)){
						if(xrepeater==null||xrepeater.isEmptyRepeater()){
							xrepeater=RepearterDaoImpl.getInstance().findRepeaterByUUid(repeateruuId, SharedPreferencesUtils.getInstance().getUserName());
						}
						xrepeater.setRemotePwd(remotePwd);
						RepearterDaoImpl.getInstance().updateRepeater(xrepeater);
					}
					break;
				}
				// Success from server forwarding; nothing changes on screen for either command id.
				case 999999998: {
					String resId = String.valueOf(msg.obj);
					if(resId.equals("999999999")){
						return;
					}
					break;
				}
				case 999999999: {//控制失败，恢复开关状态
					// Only a failed checkbox command ("999999999") flips the box back, outside
					// scene mode; a failed slider step ("333") leaves the slider where it is.
					// Example: turning on fails, so the box is unchecked and slider and picture go
					// to 0.
					String resIdX=String.valueOf(msg.obj);
					if(resIdX.equals("999999999")&&isSceneFlag.get()!=1){
						boolean needSetChecked = onoff_checkbox.isChecked() ? false : true;
						onoff_checkbox.setOnCheckedChangeListener(null);
						onoff_checkbox.setChecked(needSetChecked);
						onoff_checkbox.setOnCheckedChangeListener(xxOnCheckedChangeListener);
						setSeekBarState(needSetChecked?99:0);
						initButtonAndBackImage(needSetChecked?99:0,0);
					}
					break;
				}
				default:
					break;
			}
		}
	};


	/**
	 * Result of the sync started by message 13's LocalSyncNotEvent; the tag makes sure only that
	 * sync reaches here. Success sends 88, which closes the screen; failure sends 84 with the
	 * result code.
	 */
	@Subscriber(tag ="tag_delete_wincurtain_equment" )
	public synchronized void onAsyncTaskResult(final LocalSyncDoneEvent event) {
		try {
			LogUtil.e("返回:" + event);
			if (event.isSuccess()) {//同步成功
				handler.sendEmptyMessage(88);
			}else{
				handler.obtainMessage(84,event.getResultCode()).sendToTarget();
			}
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}
	}

	/**
	 * Result of the sync started from synRepeaterConfirm; success sends 488 and failure sends 484
	 * with the result code.
	 */
	@Subscriber(tag ="tag_delete_wincurtain_equment_confirm" )
	public synchronized void onAsyncTaskResultXX(final LocalSyncDoneEvent event) {
		try {
			LogUtil.e(">>返回:" + event);
			if (event.isSuccess()) {//同步成功
				handler.sendEmptyMessage(488);
			}else{
				handler.obtainMessage(484,event.getResultCode()).sendToTarget();
			}
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}
	}

	/**
	 * Shown only for code 10220 and offers two ways to bring local and server data back in line.
	 * Either choice updates the account's LocalSyncEntity, posts a LocalSyncEvent with the confirm
	 * tag and starts a 50 s timeout (7778). A missing entity makes the button do nothing.
	 */
	private void synRepeaterConfirm(String errorCode) {
		if (errorCode != null && "10220".equals(errorCode)) {
			new AlertDialog.Builder(context).setTitle(getString(R.string.t_Prompt))
					.setMessage(getString(R.string.v_sync_diff))
					.setNegativeButton(getString(R.string.v_updatef_local), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							//初始化更新时间
							LocalSyncEntity localSyncEntity= LocalSyncEntityDaoImpl.getInstance().findObjByAccount(SharedPreferencesUtils.getInstance().getUserName());
							if(localSyncEntity==null||localSyncEntity.isEmpty()){
								return;
							}
							String currDateN=RemoteUtils.getInstance().getCurrDateNow();
							String serverLastUpdate=SharedPreferencesUtils.getInstance().getStringValByKey(SharedPreferencesUtils.getInstance().getUserName()+"_serverlastupdatedate", currDateN);
							LogUtil.e("currDateN="+currDateN+" serverLastUpdate="+serverLastUpdate);
							localSyncEntity.setLastupdatetime(serverLastUpdate);
							LocalSyncEntityDaoImpl.getInstance().updateLocalSyncEntity(localSyncEntity);

							KstDialogUtil.getInstance().showProgressDialog(context, 0, "");

							EventBus.getDefault().post(new LocalSyncEvent(true,false,"tag_delete_wincurtain_equment_confirm"));
							// Cases 488 and 484 clear all handler messages, so this timeout only
							// fires when no sync result arrives within 50 s.
							handler.sendEmptyMessageDelayed(7778, 50000L);
						}
					}).setPositiveButton( getString(R.string.v_updatef_server), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();

					// This choice clears the last sync time and sets the update time to now before
					// syncing with both flags false.
					LocalSyncEntity localSyncEntity= LocalSyncEntityDaoImpl.getInstance().findObjByAccount(SharedPreferencesUtils.getInstance().getUserName());
					if(localSyncEntity==null||localSyncEntity.isEmpty()){
						return;
					}
					localSyncEntity.setLastsyntime("");
					//初始化更新时间
					String currDateN=RemoteUtils.getInstance().getCurrDateNow();
					localSyncEntity.setLastupdatetime(currDateN);
					LocalSyncEntityDaoImpl.getInstance().updateLocalSyncEntity(localSyncEntity);

					KstDialogUtil.getInstance().showProgressDialog(context, 0, "");
					EventBus.getDefault().post(new LocalSyncEvent(false,false,"tag_delete_wincurtain_equment_confirm"));
					handler.sendEmptyMessageDelayed(7778, 50000L);
				}
			}).create().show();
		}
	}

	/**
	 * 初始化开关控件
	 */
	private void initOnOffCompents() {
	}

	/**
	 * Warning, alarm and curtain change events reload the device and its status row and redraw
	 * through initButtonAndBackImage; nothing is drawn if the row is missing or empty.
	 */
	@Subscriber public void onAsyncTaskResult(final ZwareWarningChangeEvent event) {
		LogUtil.e(this.getClass().getSimpleName() + " ZwareWarningChangeEvent()");
		xelectrical = ElectricalDaoImpl.getInstance().findElectricalByUuId(electricaluuId, SharedPreferencesUtils.getInstance().getUserName());
		Appliancestatus tmpAppliancestatus= AppliancestatusDaoImpl.getInstance().findAppStatusById(SharedPreferencesUtils.getInstance().getUserName(),xelectrical.getRepeateruuId(),xelectrical.getElectricalType(),xelectrical.getNuid());
		LogUtil.e("tmpAppliancestatus="+tmpAppliancestatus);
		if(tmpAppliancestatus!=null&&!tmpAppliancestatus.isEmpty()){
			initButtonAndBackImage(tmpAppliancestatus.getStatus(),tmpAppliancestatus.getEnablestatus());
		}
	}

	/**
	 * Selecting a linked device closes this screen.
	 */
	@Subscriber public void onAsyncTaskResult(final SelectAssoEqumentEvent event) {
		LogUtil.e(this.getClass().getSimpleName() + "选择联动 SelectAssoEqumentEvent()");
		finish();
	}

	@Subscriber public void onAsyncTaskResult(final AlarmerChangeEvent event) {
		LogUtil.e(this.getClass().getSimpleName() + " AlarmerChangeEvent()");
		xelectrical = ElectricalDaoImpl.getInstance().findElectricalByUuId(electricaluuId, SharedPreferencesUtils.getInstance().getUserName());
		Appliancestatus tmpAppliancestatus= AppliancestatusDaoImpl.getInstance().findAppStatusById(SharedPreferencesUtils.getInstance().getUserName(),xelectrical.getRepeateruuId(),xelectrical.getElectricalType(),xelectrical.getNuid());
		LogUtil.e("tmpAppliancestatus="+tmpAppliancestatus);
		if(tmpAppliancestatus!=null&&!tmpAppliancestatus.isEmpty()){
			initButtonAndBackImage(tmpAppliancestatus.getStatus(),tmpAppliancestatus.getEnablestatus());
		}
	}
	@Subscriber public void onAsyncTaskResultA(final WinCurtainChangeEvent event) {
		LogUtil.e(this.getClass().getSimpleName() + " WinCurtainChangeEvent()");
		xelectrical = ElectricalDaoImpl.getInstance().findElectricalByUuId(electricaluuId, SharedPreferencesUtils.getInstance().getUserName());
		Appliancestatus tmpAppliancestatus= AppliancestatusDaoImpl.getInstance().findAppStatusById(SharedPreferencesUtils.getInstance().getUserName(),xelectrical.getRepeateruuId(),xelectrical.getElectricalType(),xelectrical.getNuid());
		LogUtil.e("tmpAppliancestatus="+tmpAppliancestatus);
		if(tmpAppliancestatus!=null&&!tmpAppliancestatus.isEmpty()){
			initButtonAndBackImage(tmpAppliancestatus.getStatus(),tmpAppliancestatus.getEnablestatus());
		}
	}

	/**
	 * 控制器在线状态变化
	 * @param event
	 */
	@Subscriber
	public synchronized	void onAsyncTaskResult(final RepeaterOnOffEvent event) {
		// Repeater went online or offline: status 0 shows the fault icon, otherwise the icon is
		// hidden. After 1 s an InitRepeaterServiceEvent is posted.
		try {
			xrepeater = RepearterDaoImpl.getInstance().findRepeaterByUUid(xelectrical.getRepeateruuId(), SharedPreferencesUtils.getInstance().getUserName());
			if(xrepeater!=null&&xrepeater.getStatus()==0){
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
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}
	}

	@Subscriber
	public void onAsyncTaskResult(RepeaterResponseEvent event) {
		try {
			LogUtil.e("onAsyncTaskResult>>>>>" + event);
			// Handles 400006 control replies and 30016 delete replies, and also any business id
			// not registered in listenerMap. The id is then removed from the map and the progress
			// dialog closed.
			if (null != event && (event.getRequestBusinessId()== 400006||event.getRequestBusinessId()== 30016||!isListenerEvent(event.getRequestBusinessId()))) {
				listenerMap.remove(""+event.getRequestBusinessId());
				closeProgressDialog(context);
				switch (event.getRequestBusinessId()) {
					case 30016://删除电器请求
						closeProgressDialog(context);
						ResultCheckVo resultCheckVox = TLVParseUtils.getInstance().getSocketResult((short[]) event.getResponseData(), event.getResponseDataLen(), event.getResponseCode(), event.getResponseMessage() + ":" + event.getConnectStatus().getConnectStatusStr());
						// Success needs responseCode 1 and tag1 0; the request data then goes to
						// message 13 for the local delete, and any other result goes to 14.
						if (resultCheckVox != null&& resultCheckVox.getResponseCode() == 1&& resultCheckVox.getTag1() == 0) {
							Message msg = handler.obtainMessage();
							msg.what = 13;
							msg.obj = event.getRequestData();
							handler.sendMessage(msg);
						} else {
							// 界面提示失败
							handler.sendEmptyMessage(14);
						}
						break;
					case 400006: {
						ResultCheckVo resultCheckVo = TLVParseUtils.getInstance().getSocketResult((short[]) event.getResponseData(), event.getResponseDataLen(), event.getResponseCode(), event.getResponseMessage() + ":" + event.getConnectStatus().getConnectStatusStr());
						// The same success test for control replies; the request uuid, which is
						// the commandId from sendControlCode, picks the redraw in message 6 or the
						// undo in 999999999.
						if (resultCheckVo != null && resultCheckVo.getResponseCode() == 1 && resultCheckVo.getTag1() == 0) {
							//控制指令返回
							handler.obtainMessage(6,event.getRequestUuid()).sendToTarget();
						}else{
							ToastUtil.getInstance().showToast(context, IRemoteConstant.getErrorCodeMsg(String.valueOf(resultCheckVo.getTag1())));
							handler.obtainMessage(999999999,event.getRequestUuid()).sendToTarget();
						}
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

	@Override
	protected void onStart() {
		// Runs on every return to the screen. The typed password is forgotten, and the battery
		// text, status picture, repeater fault icon and timing and linkage icons are refreshed
		// from the database.
		super.onStart();
		//重置密码输入标记
		isInputpwdFlag.set(0);
		handler.sendEmptyMessageDelayed(4, 200);
		if (xelectrical != null && !xelectrical.isEmpty()) {
			Appliancestatus appliancestatus = AppliancestatusDaoImpl.getInstance().findAppStatusById(SharedPreferencesUtils.getInstance().getUserName(), xelectrical.getRepeateruuId(), xelectrical.getElectricalType(), xelectrical.getNuid());
			if (appliancestatus != null && !appliancestatus.isEmpty()) {
				// Battery level picks the icon: 70 or more is full, 30 or less empty, between them
				// half. Example: 50 shows battery_half and "50%" after the formatted text.
				String battyval = String.format(getString(R.string.v_battery_left),String.valueOf(appliancestatus.getBattery()));
				textView_nowtemple.setText(battyval + "%");
				imageView_temple_icon.setBackgroundResource(appliancestatus.getBattery() >= 70 ? R.drawable.battery_full	: (appliancestatus.getBattery() <= 30 ? R.drawable.battery_empty: R.drawable.battery_half));
				initButtonAndBackImage(appliancestatus.getStatus(), appliancestatus.getEnablestatus());
			}
		}
		// The repeater is looked up only when the cached one is missing; an offline repeater
		// (status 0) shows the fault icon.
		if (xrepeater == null || xrepeater.isEmptyRepeater()) {
			xrepeater = RepearterDaoImpl.getInstance().findRepeaterByUUid(xelectrical.getRepeateruuId()==null?"":xelectrical.getRepeateruuId(), SharedPreferencesUtils.getInstance().getUserName());
		}
		if(xrepeater!=null&&!xrepeater.isEmptyRepeater()&&xrepeater.getStatus()==0){
			relativeLayout_warnicon.setVisibility(View.VISIBLE);
			imageview_warnicon.setImageResource(R.drawable.icon_fault);
		}
		boolean isExistTiming = TimingEntityDaoImpl.getInstance().isExistByElecuuId(electricaluuId, SharedPreferencesUtils.getInstance().getUserName());
		if (isExistTiming) {
			imageview_timing.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_timing_f));
		} else {
			imageview_timing.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_timing_gray));
		}
		boolean isExstisAssoScen=AssoScenceItemDaoImpl.getInstance().isExsitsAssoScenceItemEntity(electricaluuId, SharedPreferencesUtils.getInstance().getUserName());
		if(isExstisAssoScen){
			imageview_linkage.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_linkage_f));
		}else{
			imageview_linkage.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_linkage_gray));
		}
		imageview_linkage.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads the device and calls initData again, so a rename or a change made in another
		// screen shows on return; an unknown uuid leaves the screen as it is.
		try {
			LogUtil.e("onResume()electricaluuId=" + electricaluuId);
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
	 * Formats shorts as a bracketed, comma-separated list: {1,2,3} gives "[1,2,3]", an empty array
	 * "[]", null "". The result is stored in the scene item fields.
	 */
	private String convertByte2String(short[] srcByte){
		if (srcByte == null){
			return "";
		}
		StringBuffer sb=new StringBuffer();
		sb.append("[");
		for(int i=0;i<srcByte.length;i++){
			if(i!=srcByte.length-1)
				sb.append(srcByte[i]).append(",");
			else
				sb.append(srcByte[i]);
		}
		sb.append("]");
		return sb.toString();
	}


	/**
	 * Builds the curtain command through TLVServiceImpl for this device's nuid and converts it to
	 * short[]. Returns null if anything throws, including a null xelectrical, and callers treat
	 * null as "no control code".
	 */
	private short[] convertBusinessBytesX(short ipByte,short randomByte,boolean isFullMode,boolean isScence,int optFlag,int status){
		short[] x=null;
		try{
			x=XEncryptByteUtil.getInstance().toPrimitives(TLVServiceImpl.getInstance().toBuilderOptWinCurtain(SharedPreferencesUtils.getInstance().getUserName(), xelectrical.getNuid(), ipByte, randomByte, isFullMode,isScence,optFlag,status));
		}catch(Exception e){
			LogUtil.e(Log.getStackTraceString(e));
		}
		return x;
	}

	/**
	 * Chooses the close or open text from the checkbox, for the scene item's operator description.
	 */
	private String getOpeaterInfo(){
		StringBuffer sb = new StringBuffer();
		if(!onoff_checkbox.isChecked()){
			sb.append(getString(R.string.v_wincurtain_close));
		}else{
			sb.append(getString(R.string.v_wincurtain_open));
		}
		return sb.toString();
	}

	@Override
	protected void onStop() {
		// Pending messages 1 to 17 are dropped and the password popup is closed, so slider,
		// checkbox and toast work does not run while the screen is hidden. Higher codes, such as
		// the delete and sync results and the 50 s timeouts, stay queued.
		super.onStop();
		LogUtil.e(this.getClass().getSimpleName() + " stop() ");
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
		// Unregisters what onCreate registered, so EventBus no longer calls the subscribers of
		// this instance.
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.remotepwd_close_:
				closePopup(remotepwd_popupView);
				break;
			case R.id.remotepwd_btn_cancel:
				closePopup(v);
				break;
			// An empty password only shows a toast. Otherwise the password is kept in
			// remotepwd_value and message 16 retries with the value stored in the hidden text
			// view.
			case R.id.remotepwd_btn_ok:
				if (text_remotepwd_name != null&& text_remotepwd_name.getText() != null
						&& !"".equalsIgnoreCase(text_remotepwd_name.getText().toString())) {
					this.remotepwd_value = text_remotepwd_name.getText().toString();
					Message msg = handler.obtainMessage();
					msg.what = 16;
					msg.obj=textview_hidevalue.getText().toString();
					handler.sendMessage(msg);

				} else {
					ToastUtil.getInstance().showToast(this, getString(R.string.t_inputpwd));
				}
				break;
			// Steps one lower, with 0 as the floor: progress 0 becomes -1, the slider shows 0 and
			// 0 is sent with command id 333. In scene mode only the checkbox and picture change,
			// and the unclamped value goes to initButtonAndBackImage.
			case R.id.icon_temperature_low: {
				if(!NetUtil.isNetworkAvailable()){
					ToastUtil.getInstance().showToast(context,getString(R.string.t_netnotconnected));
					return;
				}
				if(isSceneFlag.get() == 1){
					seek_temperature.setOnSeekBarChangeListener(null);
					int progress = seek_temperature.getProgress();
					progress = progress - 1;
					seek_temperature.setProgress(progress<0?0:progress);
					seek_temperature.setOnSeekBarChangeListener(onSeekBarChangeListener);
					if(progress<=0){
						onoff_checkbox.setOnCheckedChangeListener(null);
						onoff_checkbox.setChecked(false);
						onoff_checkbox.setOnCheckedChangeListener(xxOnCheckedChangeListener);
					}else{
						onoff_checkbox.setOnCheckedChangeListener(null);
						onoff_checkbox.setChecked(true);
						onoff_checkbox.setOnCheckedChangeListener(xxOnCheckedChangeListener);
					}
					initButtonAndBackImage(progress, 0);
					return;
				}
				seek_temperature.setOnSeekBarChangeListener(null);
				int progress = seek_temperature.getProgress();
				progress = progress - 1;
				seek_temperature.setProgress(progress<0?0:progress);
				seek_temperature.setOnSeekBarChangeListener(onSeekBarChangeListener);
				sendControlCode(333,progress<0?0:progress);
				return;
			}
			// Steps one higher, with 99 as the cap: progress 99 becomes 100, the slider stays at
			// 99 and 99 is sent. In scene mode the checkbox is checked for any value above 0.
			case R.id.icon_temperature_high:{
				if(!NetUtil.isNetworkAvailable()){
					ToastUtil.getInstance().showToast(context,getString(R.string.t_netnotconnected));
					return;
				}
				if(isSceneFlag.get() == 1){
					seek_temperature.setOnSeekBarChangeListener(null);
					int progress = seek_temperature.getProgress();
					progress = progress + 1;
					seek_temperature.setProgress(progress<=99?progress:99);
					seek_temperature.setOnSeekBarChangeListener(onSeekBarChangeListener);
					if(progress<=0){
						onoff_checkbox.setOnCheckedChangeListener(null);
						onoff_checkbox.setChecked(false);
						onoff_checkbox.setOnCheckedChangeListener(xxOnCheckedChangeListener);
					}else{
						onoff_checkbox.setOnCheckedChangeListener(null);
						onoff_checkbox.setChecked(true);
						onoff_checkbox.setOnCheckedChangeListener(xxOnCheckedChangeListener);
					}
					initButtonAndBackImage(progress, 0);
					return;
				}
				seek_temperature.setOnSeekBarChangeListener(null);
				int progress = seek_temperature.getProgress();
				progress = progress + 1;
				seek_temperature.setProgress(progress<=99?progress:99);
				seek_temperature.setOnSeekBarChangeListener(onSeekBarChangeListener);
				sendControlCode(333,progress<=99?progress:99);
				return;
			}
			// Status 252 is cleared only locally, by writing status 0 and redrawing; any other
			// warning is cleared through the server by unalarmnotification.
			case R.id.btn_warning_icon:
				Appliancestatus appliancestatus = AppliancestatusDaoImpl.getInstance().findAppStatusById(SharedPreferencesUtils.getInstance().getUserName(), xelectrical.getRepeateruuId(), xelectrical.getElectricalType(), xelectrical.getNuid());
				if (appliancestatus.getStatus() == 252) {
					relativeLayout_warnicon.setVisibility(View.INVISIBLE);
					if (appliancestatus != null && !appliancestatus.isEmpty()) {
						appliancestatus.setStatus(0);
						AppliancestatusDaoImpl.getInstance().updateAppliancestatus(appliancestatus);
						initButtonAndBackImage(appliancestatus.getStatus(), appliancestatus.getEnablestatus());
					}
					relativeLayout_warnicon.setVisibility(View.INVISIBLE);
					relativeLayout_warningmsg.setVisibility(View.INVISIBLE);
				} else {
					unalarmnotification();
				}
				break;
			// The tab reload event is posted after 800 ms, which is before the 1100 ms handler
			// cleanup that finish() schedules, so it still runs.
			case R.id.image_fragment_top_back: {
				handler.postDelayed(new Runnable() {
					public void run() {
						EventBus.getDefault().post(new ReloadChangeTabEvent(R.id.layout_bottom_groups1));
					}
				}, 800);
				finish();
				overridePendingTransition(R.anim.text_slide_in_right,R.anim.text_slide_out_left);
				break;
			}
			// Outside scene mode the menu opens only on the repeater's Wi-Fi, for its owner, and
			// while the repeater's status is not 0. In scene mode it saves the current checkbox
			// state as a scene item and closes the screen.
			case R.id.textview_fragment_right_name: {
				if (RemoteUtils.isEmpty(sceneFlag)) {
					if (xrepeater == null || xrepeater.isEmptyRepeater()) {
						xrepeater = RepearterDaoImpl.getInstance().findRepeaterByUUid(xelectrical.getRepeateruuId(),
								SharedPreferencesUtils.getInstance().getUserName());
					}
					if (xrepeater != null && !xrepeater.isEmptyRepeater()) {
						if (!NetUtil.isNetworkAvailable() || xrepeater.getNetwork() == 1 || !xrepeater.getWifiSsId().equals(RemoteUtils.getInstance().getSSid())) {
							ToastUtil.getInstance().showToast(context,
									R.string.settingNotWifi);
							return;
						}
						if (!RemoteUtils.getInstance().isRepeaterOwner(SharedPreferencesUtils.getInstance().getUserName(),
								xrepeater.getOwnerAccount())) {
							ToastUtil.getInstance().showToast(context,R.string.settingNotOwner);
							return;
						}

					}
					if(xrepeater!=null&&xrepeater.getStatus()==0){
						LogUtil.e(getString(R.string.v_gatewayoffline));
						ToastUtil.getInstance().showToast(context,getString(R.string.v_gatewayoffline));
						return;
					}
					titlePopup.show(v);
				} else {
					if(RemoteUtils.isEmpty(electricaluuId)){
						ToastUtil.getInstance().showToast(context,getString(R.string.t_elec_notexist));
						return;
					}
					xelectrical = ElectricalDaoImpl.getInstance().findElectricalByUuId(electricaluuId, SharedPreferencesUtils.getInstance().getUserName());
					if(xelectrical!=null){
						boolean isLinkage=false;
						// A linkage key containing "_" switches the command's optFlag from 3 to 4;
						// e.g. "a_b" gives 4. The value is 99 when checked and 0 when unchecked.
						if(linkage!=null&&linkage.indexOf("_")!=-1){
							isLinkage=true;
						}
						sceneItemEntity=new SceneItemEntity();

						short[] bytesBus=convertBusinessBytesX(XEncryptByteUtil.getInstance().getClientRequestUUID()[0],(short)1,false,true,!isLinkage?3:4,!onoff_checkbox.isChecked()?0:99);
						if(bytesBus==null){
							ToastUtil.getInstance().showToast(context,getString(R.string.t_equorcode_notexist));
							return;
						}
						// The same bracketed byte text goes into the business, send-byte and
						// zwavecommand fields.
						sceneItemEntity.setElecBusiness(convertByte2String(bytesBus));
						sceneItemEntity.setElecOpeator(getOpeaterInfo());
						sceneItemEntity.setElecSendByte(convertByte2String(bytesBus));
						sceneItemEntity.setZwavecommand(convertByte2String(bytesBus));

						sceneItemEntity.setElectricaluuId(xelectrical.getElectricaluuId());
						sceneItemEntity.setSceneItemId(RemoteUtils.getInstance().getUUID());
						sceneItemEntity.setMainKeyId(RemoteUtils.getInstance().getUUID());
						sceneItemEntity.setUserAccount(SharedPreferencesUtils.getInstance().getUserName());
						LogUtil.e("save sceneItemEntity:"+sceneItemEntity);
						// The 800 ms delay is shorter than the 1100 ms cleanup in finish(), so the
						// AddSceneEvent is still posted after finish() below.
						handler.postDelayed(new Runnable() {
							public void run() {
								EventBus.getDefault().post(new AddSceneEvent(sceneItemEntity,linkage),"tag_add_zwaretiming");
							}
						}, 800);
					}else{
						ToastUtil.getInstance().showToast(context,getString(R.string.t_elec_notexist));
					}
					finish();
				}
				break;
			}
			default:
				break;
		}
	}

	// 撤销报警
	private void unalarmnotification() {
		// Clears an alarm through the server. getObject does a blocking POST of the status row's
		// deviceid and nuid on a KstThreadO thread; on result code 0 update writes status 0
		// locally and redraws. Code 10012 asks for a new login, and anything else shows a failure
		// toast.
		TaskItemO item = new TaskItemO(this);
		item.setListener(new TaskObjectListener() {
			@Override
			public <T> void update(T obj) {
				X2ReportResultVo x2ReportResultVo = (X2ReportResultVo) obj;
				if (x2ReportResultVo != null && x2ReportResultVo.getResultCode() == 0) {
					Appliancestatus appliancestatus = AppliancestatusDaoImpl.getInstance().findAppStatusById(SharedPreferencesUtils.getInstance().getUserName(), xelectrical.getRepeateruuId(), xelectrical.getElectricalType(), xelectrical.getNuid());
					relativeLayout_warnicon.setVisibility(View.INVISIBLE);
					if (appliancestatus != null && !appliancestatus.isEmpty()) {
						appliancestatus.setStatus(0);
						AppliancestatusDaoImpl.getInstance().updateAppliancestatus(appliancestatus);
						initButtonAndBackImage(appliancestatus.getStatus(), appliancestatus.getEnablestatus());
					}
					relativeLayout_warnicon.setVisibility(View.INVISIBLE);
					relativeLayout_warningmsg.setVisibility(View.INVISIBLE);
					ToastUtil.getInstance().showToast(context, getString(R.string.v_liftedsuccess));
				} else if (x2ReportResultVo != null && x2ReportResultVo.getResultCode() == 10012) {
					relogin(getApplicationContext());
				} else {
					ToastUtil.getInstance().showToast(context, getString(R.string.v_opera_fail));
				}
			}

			@SuppressWarnings("unchecked")
			@Override
			public <T> T getObject() {
				// Returns null without any request when the device or its status row is missing;
				// update then shows the failure toast.
				if (xelectrical == null || xelectrical.isEmpty()) {
					return null;
				}
				Appliancestatus appliancestatus = AppliancestatusDaoImpl.getInstance().findAppStatusById(SharedPreferencesUtils.getInstance().getUserName(), xelectrical.getRepeateruuId(), xelectrical.getElectricalType(), xelectrical.getNuid());
				if (appliancestatus == null || appliancestatus.isEmpty()) {
					return null;
				}
				OKHttpXClientUtil hcu = new OKHttpXClientUtil(Config.X2_URL_UNALARMNOTIFICATION, OKHttpXClientUtil.METHOD_POST);
				hcu.addParam("deviceid", appliancestatus.getDeviceid());
				hcu.addParam("nuid", "" + appliancestatus.getNuid());
				OkPersistentCookieStore cookieStore = new OkPersistentCookieStore();
				X2HttpResultVo x2HttpResultVo = hcu.syncConnectNew(cookieStore);
				if (x2HttpResultVo.getStatus() == OKHttpXClientUtil.NET_SUCCESS) {
					return (T) JsonUtils.getGson().fromJson(x2HttpResultVo.getResponseString(), X2ReportResultVo.class);
				} else {
					LogUtil.e("======获取失败，请检查网络");
				}
				return null;
			}
		});
		Thread paThread = new KstThreadO(item, handler);
		paThread.start();
	}



	/**
	 * Only the release of the thumb acts: onStopTrackingTouch posts the final progress as message
	 * 3. Progress changes during a drag are only logged, so one command is sent per drag.
	 */
	private SeekBar.OnSeekBarChangeListener onSeekBarChangeListener=new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
			LogUtil.e("onProgressChanged:"+seekBar.getProgress()+" i="+i+"  b="+b);
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			LogUtil.e("onStartTrackingTouch:"+seekBar.getProgress());
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			LogUtil.e("onStopTrackingTouch:"+seekBar.getProgress());

			int temperature_value = seekBar.getProgress();
			Message msg = handler.obtainMessage();
			msg.what = 3;
			msg.obj=temperature_value;
			handler.sendMessage(msg);
		}
	};

	/**
	 * Every checkbox change, by the user or by setChecked with this listener attached, posts
	 * message 7, which sends or reverts. This is why other code detaches it before setting the
	 * box.
	 */
	class XXOnCheckedChangeListener implements CompoundButton.OnCheckedChangeListener{
		@Override
		public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
			handler.sendEmptyMessage(7);
		}
	}

	/**
	 * True only while the password popup exists and is on screen.
	 */
	public boolean isShowing(){
		return this.remotepwdPopup!=null&&this.remotepwdPopup.isShowing();
	}
	/**
	 * Builds a new full-screen password popup each time, after closing any shown one. optStatus is
	 * kept in a hidden text view so OK can retry the same value. No network (checkNet -1) ends
	 * with a toast and no popup.
	 */
	public void showPopWin(int optStatus) {
		closeProgressDialog(context);
		if (this.isShowing()) {
			this.remotepwdPopup.dismiss();
		}
		int checkNet = NetUtil.checkNet();
		if (checkNet == -1) {
			ToastUtil.getInstance().showToast(this, R.string.net_not_connect);
			return;
		}
		LayoutInflater layInflater = getLayoutInflater();
		this.remotepwd_popupView = layInflater.inflate(R.layout.remote_pwd_popup, (ViewGroup) null);
		remotepwd_close_ = (ImageButton) remotepwd_popupView.findViewById(R.id.remotepwd_close_);
		remotepwd_close_.setOnClickListener(this);
		text_remotepwd_name = (EditText) remotepwd_popupView.findViewById(R.id.text_remotepwd_name);
		textview_hidevalue = (TextView) remotepwd_popupView.findViewById(R.id.textview_hidevalue);
		remotepwd_btn_cancel = (Button) remotepwd_popupView.findViewById(R.id.remotepwd_btn_cancel);
		remotepwd_btn_cancel.setOnClickListener(this);
		remotepwd_btn_ok = (Button) remotepwd_popupView.findViewById(R.id.remotepwd_btn_ok);
		remotepwd_btn_ok.setOnClickListener(this);
		textview_hidevalue.setText(String.valueOf(optStatus));
		this.remotepwdPopup = new PopupWindow(remotepwd_popupView,ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		PopupWindowUtil.initPopup(this.remotepwdPopup, this.context.getResources().getDrawable(R.drawable.black_bg));

		// The popup is shown from runOnUiThread and skipped when the activity is finishing; its
		// dismiss listener clears the reference through onDismissSearchView.
		runOnUiThread(new Runnable() {
			public void run() {
				if(!ChooseWinCurtainControlActivity.this.isFinishing()){
					ChooseWinCurtainControlActivity.this.remotepwdPopup.showAtLocation(ChooseWinCurtainControlActivity.this.remotepwd_popupView, Gravity.CENTER, 0, 0);
					ChooseWinCurtainControlActivity.this.remotepwdPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
						public void onDismiss() {
							ChooseWinCurtainControlActivity.this.onDismissSearchView();
						}
					});
				}
			}
		});
	}

	/**
	 * Dismisses if still shown and drops the popup reference, so isShowing reports false
	 * afterwards.
	 */
	public void onDismissSearchView() {
		if(remotepwdPopup!=null){
			if(this.remotepwdPopup.isShowing()){
				this.remotepwdPopup.dismiss();
			}
			this.remotepwdPopup=null;
		}
	}

	/**
	 * The view argument is ignored; every caller just dismisses the password popup.
	 */
	public void closePopup(View v) {
		dismissSearchView();
	}

	public void dismissSearchView() {
		if (isShowing()&&remotepwdPopup!=null) {
			this.remotepwdPopup.dismiss();
		}
	}

	/**
	 * 退出时延迟清除handler中的消息
	 */
	@Override
	public void finish() {
		// The keyboard is hidden before finishing. Queued messages and runnables are cleared only
		// after 1100 ms, so shorter delayed posts such as the 500 ms EqumentChangeEvent and the
		// 800 ms events still run.
		hideKeyBoard(getWindow().getDecorView());
		if (this.handler != null) {
			this.handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					LogUtil.e(this.getClass().getSimpleName()+ " on finish() > remoteCallBackAndMessages ");
					handler.removeCallbacksAndMessages(null);
				}
			}, 1100);
		}
		super.finish();
	}
}
