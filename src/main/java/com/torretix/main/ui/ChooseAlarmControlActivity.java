/*
 * Shows one alarm-type device (alarmer, door lock, or smoke, leakage, gas, magnetic or body
 * sensor) from the local database, draws its state and warnings, and lets the user switch it with
 * the check box. A switch is posted as an event to a repeater on the same Wi-Fi, or sent over HTTP
 * through the server with the repeater password; in scene mode the same command bytes become a
 * scene item instead. Background threads, HTTP callbacks and EventBus subscribers report back
 * through numbered handler messages, and the handler runs the UI steps. Deleting, enabling and
 * clearing alarms share the device and repeater records cached in xelectrical and xrepeater.
 */
package com.torretix.main.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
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
import com.torretix.main.bus.ZwareWarningChangeEvent;
import com.torretix.main.constant.IRemoteConstant;
import com.torretix.main.dao.AppliancestatusDaoImpl;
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
 * Implements View.OnClickListener itself, so the back button, the right title button, the warning
 * button and the three password-popup controls all arrive in one onClick that branches on the view
 * id.
 */
public class ChooseAlarmControlActivity extends BaseActivity implements View.OnClickListener{

	//返回
	private TextView image_fragment_top_back;
	//标题栏
	private TextView textview_fragment_top_name;
	//标题栏  开关
	private CheckBox onoff_checkbox;
	//右菜单入口 
	private TextView textview_fragment_right_name;
	//标题栏  更多
	private TitlePopup titlePopup;
	//上下文
	private Context context;
	//中间操作部分
	private RelativeLayout relativeLayout_opt_main;
	//电量容器
	private RelativeLayout relativeLayout_battery;
	//电量状态
	private ImageView imageView_temple_icon;
	//电量值
	private TextView textView_nowtemple;
	//场景标记
	private String sceneFlag=null;
	/******************************************************************/
	//传入的电器ID
	private String electricaluuId=null;
	
	private String controluuId=null;  
	
	/**
	 * Intent extra passed on with AddSceneEvent; when it contains an underscore, the scene command
	 * is built with optFlag 4 instead of 3.
	 */
	private String linkage;
	
	/**
	 * Repeater id from the intent. It is the lookup key when xrepeater is empty in sendControlCode
	 * and in message 4545, and the repeater uuid on locally sent requests.
	 */
	private String repeateruuId=null;
	
	/**
	 * Cached device record for electricaluuId. onResume, onStop and several subscribers reload it,
	 * and most methods dereference it without a null check, so the id must resolve to a stored
	 * device.
	 */
	private Electrical xelectrical=null;
	
	/**
	 * Repeater that owns xelectrical. getNetwork()==1, or a Wi-Fi SSID that differs from the
	 * phone's, sends commands through the server; getStatus()==0 is drawn as offline with the
	 * fault icon.
	 */
	private Repeater xrepeater=null;  //主机
	
	/**告警**/
	//告警只剩一个图标
	private ImageView imageview_warnicon;
	
	/**
	 * Row holding the warning text and the clear button; its final visibility is decided at the
	 * end of initButtonAndBackImage, after every device branch has run.
	 */
	private RelativeLayout relativeLayout_warningmsg;
	
	private TextView textView_warning;
	
	/**
	 * Clear-alarm button. Status 252 is cleared only in the local database; every other status is
	 * cleared on the server through unalarmnotification.
	 */
	private Button btn_warning_icon;
	
	/**
	 * Container of imageview_warnicon. Its being VISIBLE is what makes initButtonAndBackImage show
	 * the warning row and wire btn_warning_icon.
	 */
	private RelativeLayout relativeLayout_warnicon;
	
	/**
	 * Set to 1 once a password typed in the popup is in use (message 16) and reset to 0 in
	 * onStart; while it is 1, forwardControlCode prefers remotepwd_value over the repeater's
	 * stored password.
	 */
	private AtomicInteger isInputpwdFlag=new AtomicInteger(0);
	
	/**
	 * Inflated anew on each showPopWin and used both as the popup content and as the
	 * showAtLocation anchor; it stays null until the popup is first needed.
	 */
	private View remotepwd_popupView=null;
	
	//遥控器输入口令
	private PopupWindow remotepwdPopup;
	/**
	 * Found again on every showPopWin, so these fields point at the popup that was inflated last.
	 */
	private Button remotepwd_btn_ok;
	private ImageButton remotepwd_close_;
	private Button remotepwd_btn_cancel;
	
	/**
	 * Password input; onClick reads it only when the text is non-empty.
	 */
	private EditText text_remotepwd_name;
	
	//遥控器密码
	private String remotepwd_value;
	
	//是否从场景进入的操作
	private AtomicInteger isSceneFlag=new AtomicInteger(0);
	
	private ImageView imageview_linkage;

	/**
	 * Scene item built by the done button. It is kept in a field because the 800 ms delayed
	 * runnable posts it after finish() has already been called.
	 */
	private SceneItemEntity sceneItemEntity;

	/**
	 * Lock taken inside sendControlCode, which is also synchronized on the activity, so building
	 * and posting a command run under both monitors.
	 */
	private Object sendOjb=new Object();

	//待删除的电器
	private Electrical electrical=null;


	/**
	 * Forwards every user toggle to handler message 7 instead of sending here. Code that sets the
	 * check box programmatically removes this listener first, so the change does not queue another
	 * command.
	 */
	class XXOnCheckedChangeListener implements CompoundButton.OnCheckedChangeListener{

		@Override
		public void onCheckedChanged(CompoundButton arg0, boolean b) {
			handler.sendEmptyMessage(7);
		}
	}
	/**
	 * Re-created by each initData call; it takes effect only where the code re-attaches it after a
	 * programmatic setChecked.
	 */
	private XXOnCheckedChangeListener xxOnCheckedChangeListener;

	/**
	 * The steps run in a fixed order: inflate the layout, request the no-title feature, set the
	 * content, register with EventBus (undone in onDestroy), find the views, and only then read
	 * the intent extras and run initData, which needs both the views and the ids.
	 */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = getLayoutInflater().inflate(R.layout.choose_zware_control,null);
		// requestWindowFeature has to come before setContentView; Android rejects the call once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题
		setContentView(view);
		context = this;
		EventBus.getDefault().register(this);
		BaseApplication.getInstance().addActivity(this);
		initView(view);
		// Extras may be absent. A missing one leaves its field null, and an empty sceneFlag later
		// means normal control mode rather than scene editing.
		if(this.getIntent()!=null){
			linkage=this.getIntent().getStringExtra("linkage");
			electricaluuId=this.getIntent().getStringExtra("electricaluuId");
			controluuId=this.getIntent().getStringExtra("controluuId");
			repeateruuId=this.getIntent().getStringExtra("repeateruuId");
			sceneFlag=this.getIntent().getStringExtra("sceneFlag");
			LogUtil.e(getClass().getSimpleName()+"electricaluuId= "+electricaluuId+" controluuId="+controluuId+" repeateruuId="+repeateruuId+" sceneFlag="+sceneFlag);
		}
		initData();
	}
	/**
	 * Only looks up the views and creates the title menu; no listeners are attached here.
	 */
	private void initView(View view){
		this.image_fragment_top_back=(TextView)view.findViewById(R.id.image_fragment_top_back);
		
		this.textview_fragment_top_name=(TextView)view.findViewById(R.id.textview_fragment_top_name);
		this.textview_fragment_right_name=(TextView)view.findViewById(R.id.textview_fragment_right_name);
		this.relativeLayout_battery=(RelativeLayout)view.findViewById(R.id.relativeLayout_battery);
		this.relativeLayout_warnicon=(RelativeLayout)view.findViewById(R.id.relativeLayout_warnicon);
		this.imageview_warnicon=(ImageView)view.findViewById(R.id.imageview_warnicon);
		this.onoff_checkbox=(CheckBox)view.findViewById(R.id.onoff_checkbox);
		
		this.relativeLayout_opt_main=(RelativeLayout)view.findViewById(R.id.relativeLayout_opt_main);
		this.textView_nowtemple=(TextView)view.findViewById(R.id.textView_nowtemple);
		this.imageView_temple_icon=(ImageView)view.findViewById(R.id.imageView_temple_icon);
		this.relativeLayout_warningmsg=(RelativeLayout)view.findViewById(R.id.relativeLayout_warningmsg);
		this.textView_warning=(TextView)view.findViewById(R.id.textView_warning);
		this.btn_warning_icon=(Button)view.findViewById(R.id.btn_warning_icon);
		
		imageview_linkage=(ImageView)view.findViewById(R.id.imageview_linkage);
		// Menu popup for the right title button; initPopWinData fills it and onClick shows it.
		titlePopup = new TitlePopup(this,LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
	}
	
	/**
	 * Runs from onCreate and again from each onResume, so every step must tolerate repeating:
	 * listeners are reassigned, the menu is cleared before it is refilled, and the status is
	 * redrawn from the database.
	 */
	private void initData(){
		xxOnCheckedChangeListener=new XXOnCheckedChangeListener();
		image_fragment_top_back.setOnClickListener(this);
		textview_fragment_top_name.setText(getString(R.string.v_alarm));
		//右菜单
		textview_fragment_right_name.setOnClickListener(this);
		// An empty sceneFlag means normal control mode with the more-menu icon. Otherwise this is
		// scene editing, where the right button reads done and builds a scene item.
		if(RemoteUtils.isEmpty(sceneFlag)){
			textview_fragment_right_name.setBackgroundResource(R.drawable.rightopt_more_selector);
			textview_fragment_right_name.setText("");
			isSceneFlag.set(0);
		}else{
			textview_fragment_right_name.setText(getString(R.string.v_done));
			isSceneFlag.set(1);
		}
		// This visibility is provisional. initButtonAndBackImage makes the box VISIBLE for door
		// locks and GONE for the sensor types, and leaves it unchanged only for the alarmer.
		if(isSceneFlag.get()==1){
			onoff_checkbox.setVisibility(View.VISIBLE);
		}else{
			onoff_checkbox.setVisibility(View.INVISIBLE);
		}
		relativeLayout_opt_main.setOnClickListener(this);
		
		// The battery row stays hidden even though onStart fills in its text and icon.
		this.relativeLayout_battery.setVisibility(View.GONE);
		this.imageview_linkage.setVisibility(View.GONE);
		
		// The device name replaces the default title only when the id resolves to a non-empty
		// record.
		if(!RemoteUtils.isEmpty(electricaluuId)){
			xelectrical=ElectricalDaoImpl.getInstance().findElectricalByUuId(electricaluuId,SharedPreferencesUtils.getInstance().getUserName());
			if(xelectrical!=null&&!xelectrical.isEmpty()){
				this.textview_fragment_top_name.setText(xelectrical.getElectricalName());
			}
		}
		// Tries the lookup once more when the first one produced nothing. From here on xelectrical
		// is dereferenced unconditionally, so it must be non-null.
		if(!RemoteUtils.isEmpty(electricaluuId) && (xelectrical==null || xelectrical.isEmpty())){
			xelectrical=ElectricalDaoImpl.getInstance().findElectricalByUuId(electricaluuId,SharedPreferencesUtils.getInstance().getUserName());
		}
		// A device without a repeater id is looked up with an empty string instead of null.
		xrepeater=RepearterDaoImpl.getInstance().findRepeaterByUUid(xelectrical.getRepeateruuId()==null?"":xelectrical.getRepeateruuId(), SharedPreferencesUtils.getInstance().getUserName());
		initPopWinData();
		
		// The status record is keyed by user, repeater id, device type and node id. Its status and
		// enable status drive the whole drawing, and the record must exist for the next line.
		Appliancestatus tmpAppliancestatus=AppliancestatusDaoImpl.getInstance().
				findAppStatusById(SharedPreferencesUtils.getInstance().getUserName(), xelectrical.getRepeateruuId(), xelectrical.getElectricalType(), xelectrical.getNuid());
		
		initButtonAndBackImage(tmpAppliancestatus.getStatus(),tmpAppliancestatus.getEnablestatus());
	}
	
	/**
	 * Maps a device type, a status code and an enable status onto the background image, warning
	 * icon, warning text and check box. Status codes used: 251 dismantled, 252 low battery, 255
	 * alarmed (alarmer, magnetic sensor), 300 and 301 lock alarms, 1 unlocked for the lock, 0
	 * normal for sensors, -1 failure. An enablestatus of 1 means disabled. For example, a smoke
	 * sensor with status 252 and enablestatus 0 gets the police icon, the low-battery text, the
	 * smoke_open background and a clickable clear button.
	 */
	private void initButtonAndBackImage(int status,int enablestatus){
		//门锁：1-开锁，其它-关锁；251-拆除报警，252-电池低电量
		String elecType=xelectrical.getElectricalType();
		// Only the door lock counts as settable. For every other type, an enablestatus of 1 puts
		// the fault icon over any warning icon and later hides the warning row.
		boolean isZwareOpt=false;//false-不可设置 true-可设置
		if(elecType.equals(IRemoteConstant.derviceType_doorlock_key5)){//门锁
			isZwareOpt=true;
		}else if(elecType.equals(IRemoteConstant.derviceType_smoke_key1)){//烟雾
			isZwareOpt=false;
		}else if(elecType.equals(IRemoteConstant.derviceType_leakage_key2)){//漏水
			isZwareOpt=false;
		}else if(elecType.equals(IRemoteConstant.derviceType_gas_key3)){//燃气
			isZwareOpt=false;
		}else if(elecType.equals(IRemoteConstant.derviceType_magnetometer_key4)){//磁力
			isZwareOpt=false;
		}else if(elecType.equals(IRemoteConstant.derviceType_mobile_key6)){//人体感应
			isZwareOpt=false;
		}
		// Alarmer: status 255 picks the open image and any other value the closed one; the check
		// box is left as initData set it.
		if(elecType.equals(IRemoteConstant.derviceType_alarmer_key10)){//报警器
			this.relativeLayout_opt_main.setBackgroundResource((255==status)?R.drawable.burglar_alarm_open:R.drawable.burglar_alarm_close);
			// Each branch first hides the icon, text and row and then shows only the warning that
			// matches, so redrawing with a new status clears the old warning.
			relativeLayout_warningmsg.setVisibility(View.INVISIBLE);
			this.relativeLayout_warnicon.setVisibility(View.INVISIBLE);
			this.textView_warning.setText("");
			if(status==251){//拆除报警
				this.relativeLayout_warnicon.setVisibility(View.VISIBLE);
				imageview_warnicon.setImageResource(R.drawable.icon_dismantle_police);
				textView_warning.setText(getString(R.string.v_remove_alarm));
			    relativeLayout_warningmsg.setVisibility(View.VISIBLE);
			}else if(status==252){//低电量
				this.relativeLayout_warnicon.setVisibility(View.VISIBLE);
				imageview_warnicon.setImageResource(R.drawable.icon_police);
				textView_warning.setText(getString(R.string.v_lowbatty));
				relativeLayout_warningmsg.setVisibility(View.VISIBLE);
			}else if(status==255){
				this.relativeLayout_warnicon.setVisibility(View.VISIBLE);
				imageview_warnicon.setImageResource(R.drawable.icon_police);
				textView_warning.setText(getString(R.string.v_alarmed_alarm));
				relativeLayout_warningmsg.setVisibility(View.VISIBLE);
			}else{
				this.relativeLayout_warnicon.setVisibility(View.INVISIBLE);
				this.textView_warning.setText("");
			}
			
			// The same fault overlay appears in every device branch: it replaces the warning icon
			// but not the text.
			if(!isZwareOpt && enablestatus==1){//禁用状态 故障错误 
				relativeLayout_warnicon.setVisibility(View.VISIBLE);
				imageview_warnicon.setImageResource(R.drawable.icon_fault);
			}
		}else if(elecType.equals(IRemoteConstant.derviceType_doorlock_key5)){//门锁		
			this.onoff_checkbox.setVisibility(View.VISIBLE);
			this.relativeLayout_opt_main.setBackgroundResource((1==status)?R.drawable.lock_open:R.drawable.lock_close);
			// The listener is removed around setChecked so that redrawing the state does not fire
			// message 7 and send a command to the device.
			if(1==status){
				onoff_checkbox.setOnCheckedChangeListener(null);
				onoff_checkbox.setChecked(true);
				onoff_checkbox.setOnCheckedChangeListener(xxOnCheckedChangeListener);
			}else{
				onoff_checkbox.setOnCheckedChangeListener(null);
				onoff_checkbox.setChecked(false);
				onoff_checkbox.setOnCheckedChangeListener(xxOnCheckedChangeListener);
			}
			relativeLayout_warningmsg.setVisibility(View.INVISIBLE);
			this.relativeLayout_warnicon.setVisibility(View.INVISIBLE);
			this.textView_warning.setText("");
			if(status==251){//拆除报警
				relativeLayout_warningmsg.setVisibility(View.VISIBLE);
				this.relativeLayout_warnicon.setVisibility(View.VISIBLE);
				imageview_warnicon.setImageResource(R.drawable.icon_dismantle_police);
				textView_warning.setText(getString(R.string.v_remove_alarm));
			}else if(status==252){//低电量
				this.relativeLayout_warnicon.setVisibility(View.VISIBLE);
				imageview_warnicon.setImageResource(R.drawable.icon_police);
				textView_warning.setText(getString(R.string.v_lowbatty));
				relativeLayout_warningmsg.setVisibility(View.VISIBLE);
			}else if(status==300){//	锁被连续密码错误五次，已触发告警
				this.relativeLayout_warnicon.setVisibility(View.VISIBLE);
				imageview_warnicon.setImageResource(R.drawable.icon_police);
				textView_warning.setText(getString(R.string.v_lockpwderr5time));
				relativeLayout_warningmsg.setVisibility(View.VISIBLE);
			}else if(status==301){//非法操作
				this.relativeLayout_warnicon.setVisibility(View.VISIBLE);
				imageview_warnicon.setImageResource(R.drawable.icon_police);
				textView_warning.setText(getString(R.string.v_illegalkey));
				relativeLayout_warningmsg.setVisibility(View.VISIBLE);
			}
			
			if(!isZwareOpt && enablestatus==1){//禁用状态 故障错误 
				relativeLayout_warnicon.setVisibility(View.VISIBLE);
				imageview_warnicon.setImageResource(R.drawable.icon_fault);
			}
		}else{
			// Sensor types never show the switch.
			this.onoff_checkbox.setVisibility(View.GONE);
			// For the smoke, leakage and gas sensors, 0 is normal, 251 and 252 are device
			// warnings, and any other value is treated as the sensor's own alarm.
			if(elecType.equals(IRemoteConstant.derviceType_smoke_key1)){//烟雾感应器
				relativeLayout_warningmsg.setVisibility(View.INVISIBLE);
				this.relativeLayout_warnicon.setVisibility(View.INVISIBLE);
				this.textView_warning.setText("");
				if(status==251){//拆除报警
					this.relativeLayout_warnicon.setVisibility(View.VISIBLE);
					imageview_warnicon.setImageResource(R.drawable.icon_dismantle_police);
					textView_warning.setText(getString(R.string.v_remove_alarm));
					relativeLayout_warningmsg.setVisibility(View.VISIBLE);
				}else if(status==252){//低电量
					this.relativeLayout_warnicon.setVisibility(View.VISIBLE);
					imageview_warnicon.setImageResource(R.drawable.icon_police);
					textView_warning.setText(getString(R.string.v_lowbatty));
					relativeLayout_warningmsg.setVisibility(View.VISIBLE);
				}else if(status==0){//正常
					this.relativeLayout_warnicon.setVisibility(View.INVISIBLE);
					textView_warning.setText("");
				}else{
					this.relativeLayout_warnicon.setVisibility(View.VISIBLE);
					imageview_warnicon.setImageResource(R.drawable.icon_police);
					textView_warning.setText(getString(R.string.v_smoke_alarm));
					relativeLayout_warningmsg.setVisibility(View.VISIBLE);
				}
				// The idle image is used only for status 0, so 251 and 252 also draw the triggered
				// image.
				this.relativeLayout_opt_main.setBackgroundResource((0==status)?R.drawable.smoke_close:R.drawable.smoke_open);
				
				if(!isZwareOpt && enablestatus==1){//禁用状态 故障错误 
					relativeLayout_warnicon.setVisibility(View.VISIBLE);
					imageview_warnicon.setImageResource(R.drawable.icon_fault);
				}
			}else if(elecType.equals(IRemoteConstant.derviceType_leakage_key2)){//漏水
				relativeLayout_warningmsg.setVisibility(View.INVISIBLE);
				this.relativeLayout_warnicon.setVisibility(View.INVISIBLE);
				this.textView_warning.setText("");
				if(status==251){//拆除报警
					this.relativeLayout_warnicon.setVisibility(View.VISIBLE);
					imageview_warnicon.setImageResource(R.drawable.icon_dismantle_police);
					textView_warning.setText(getString(R.string.v_remove_alarm));
					relativeLayout_warningmsg.setVisibility(View.VISIBLE);
				}else if(status==252){//低电量
					this.relativeLayout_warnicon.setVisibility(View.VISIBLE);
					imageview_warnicon.setImageResource(R.drawable.icon_police);
					textView_warning.setText(getString(R.string.v_lowbatty));
					relativeLayout_warningmsg.setVisibility(View.VISIBLE);
				}else if(status==0){//正常
					this.relativeLayout_warnicon.setVisibility(View.INVISIBLE);
					textView_warning.setText("");
				}else{
					this.relativeLayout_warnicon.setVisibility(View.VISIBLE);
					imageview_warnicon.setImageResource(R.drawable.icon_police);
					textView_warning.setText(getString(R.string.v_Leakagealarm));
					relativeLayout_warningmsg.setVisibility(View.VISIBLE);
				}
				
				if(!isZwareOpt && enablestatus==1){//禁用状态 故障错误 
					relativeLayout_warnicon.setVisibility(View.VISIBLE);
					imageview_warnicon.setImageResource(R.drawable.icon_fault);
				}
				this.relativeLayout_opt_main.setBackgroundResource((0==status)?R.drawable.leaking_close:R.drawable.leaking_open);
			}else if(elecType.equals(IRemoteConstant.derviceType_gas_key3)){//燃气
				relativeLayout_warningmsg.setVisibility(View.INVISIBLE);
				this.relativeLayout_warnicon.setVisibility(View.INVISIBLE);
				if(status==251){//拆除报警
					this.relativeLayout_warnicon.setVisibility(View.VISIBLE);
					imageview_warnicon.setImageResource(R.drawable.icon_dismantle_police);
					textView_warning.setText(getString(R.string.v_remove_alarm));
					relativeLayout_warningmsg.setVisibility(View.VISIBLE);
				}else if(status==252){//低电量
					this.relativeLayout_warnicon.setVisibility(View.VISIBLE);
					imageview_warnicon.setImageResource(R.drawable.icon_police);
					textView_warning.setText(getString(R.string.v_lowbatty));
					relativeLayout_warningmsg.setVisibility(View.VISIBLE);
				}else if(status==0){//正常
					this.relativeLayout_warnicon.setVisibility(View.INVISIBLE);
					textView_warning.setText("");
				}else{
					this.relativeLayout_warnicon.setVisibility(View.VISIBLE);
					imageview_warnicon.setImageResource(R.drawable.icon_police);
					textView_warning.setText(getString(R.string.v_gasleakage_alarm));
					relativeLayout_warningmsg.setVisibility(View.VISIBLE);
				}
				if(!isZwareOpt && enablestatus==1){//禁用状态 故障错误 
					relativeLayout_warnicon.setVisibility(View.VISIBLE);
					imageview_warnicon.setImageResource(R.drawable.icon_fault);
				}
				this.relativeLayout_opt_main.setBackgroundResource((0==status)?R.drawable.gas_close:R.drawable.gas_open);
			}else if(elecType.equals(IRemoteConstant.derviceType_magnetometer_key4)){//磁力
				relativeLayout_warningmsg.setVisibility(View.INVISIBLE);
				this.relativeLayout_warnicon.setVisibility(View.INVISIBLE);
				if(status==251){//拆除报警
					this.relativeLayout_warnicon.setVisibility(View.VISIBLE);
					imageview_warnicon.setImageResource(R.drawable.icon_dismantle_police);
					textView_warning.setText(getString(R.string.v_remove_alarm));
					relativeLayout_warningmsg.setVisibility(View.VISIBLE);
				}else if(status==252){//低电量
					this.relativeLayout_warnicon.setVisibility(View.VISIBLE);
					imageview_warnicon.setImageResource(R.drawable.icon_police);
					textView_warning.setText(getString(R.string.v_lowbatty));
					relativeLayout_warningmsg.setVisibility(View.VISIBLE);
				}else if(status==255){
					this.relativeLayout_opt_main.setBackgroundResource( R.drawable.magnetometer_open);
				}else{
					this.relativeLayout_opt_main.setBackgroundResource( R.drawable.magnetometer_close);
				}
				if(!isZwareOpt && enablestatus==1){//禁用状态 故障错误 
					relativeLayout_warnicon.setVisibility(View.VISIBLE);
					imageview_warnicon.setImageResource(R.drawable.icon_fault);
				}
			}else if(elecType.equals(IRemoteConstant.derviceType_mobile_key6)){//人体
				relativeLayout_warningmsg.setVisibility(View.INVISIBLE);
				this.relativeLayout_warnicon.setVisibility(View.INVISIBLE);
				if(status==251){//拆除报警
					this.relativeLayout_warnicon.setVisibility(View.VISIBLE);
					imageview_warnicon.setImageResource(R.drawable.icon_dismantle_police);
					textView_warning.setText(getString(R.string.v_remove_alarm));
					relativeLayout_warningmsg.setVisibility(View.VISIBLE);
				}else if(status==252){//低电量
					this.relativeLayout_warnicon.setVisibility(View.VISIBLE);
					imageview_warnicon.setImageResource(R.drawable.icon_police);
					textView_warning.setText(getString(R.string.v_lowbatty));
					relativeLayout_warningmsg.setVisibility(View.VISIBLE);
				}else if(status==0){
					this.relativeLayout_opt_main.setBackgroundResource(R.drawable.mobile_close);
				}else{
					this.relativeLayout_opt_main.setBackgroundResource(R.drawable.mobile_open);
				}
				if(!isZwareOpt && enablestatus==1){//禁用状态 故障错误 
					relativeLayout_warnicon.setVisibility(View.VISIBLE);
					imageview_warnicon.setImageResource(R.drawable.icon_fault);
				}
			}
		}

		//失败
		if(status==-1){
			relativeLayout_warningmsg.setVisibility(View.VISIBLE);
			this.relativeLayout_warnicon.setVisibility(View.VISIBLE);
			textView_warning.setText(getString(R.string.v_fault_fail));
			btn_warning_icon.setVisibility(View.GONE);
			imageview_warnicon.setImageResource(R.drawable.icon_fault2);
		}else{
			btn_warning_icon.setVisibility(View.VISIBLE);
		}
		
		// While a scene is being edited, all warnings are hidden, whatever the device branch set.
		if(isSceneFlag.get()==1){
			relativeLayout_warningmsg.setVisibility(View.INVISIBLE);
			this.textView_warning.setText("");
			this.relativeLayout_warnicon.setVisibility(View.INVISIBLE);
		}else{
			if(this.relativeLayout_warnicon.getVisibility()==View.VISIBLE){
				// A visible warning icon gets its text row and a working clear button only when
				// the device is settable or enabled; a disabled sensor shows just the fault icon.
				// For example, a gas sensor with status 252 and enablestatus 1 ends with the fault
				// icon and no text row.
				if(isZwareOpt || enablestatus!=1){//可设置状态正常
					relativeLayout_warningmsg.setVisibility(View.VISIBLE);
					btn_warning_icon.setOnClickListener(this);
				}else{//禁用状态故障
					relativeLayout_warningmsg.setVisibility(View.INVISIBLE);
				}
				
			}
		}
	}
	
	/**
	 * Rebuilds the two-column right menu with the modify and delete items. cleanAction runs first
	 * so that repeated calls from initData do not stack duplicate items.
	 */
	private void initPopWinData(){
		//右菜单项
		titlePopup.cleanAction();
		titlePopup.setxnumColumns(2);
		AppliancestatusDaoImpl.getInstance().findAppStatusById(SharedPreferencesUtils.getInstance().getUserName(),
				xelectrical.getRepeateruuId(), xelectrical.getElectricalType(), xelectrical.getNuid());
		titlePopup.addAction(new ActionItem(this, getString(R.string.v_modify), R.drawable.icon_edit_));
		titlePopup.addAction(new ActionItem(this, getString(R.string.v_optdelete), R.drawable.icon_delete2));
		
		// Items are told apart by drawable id rather than position, which lets refreshEnableStatus
		// turn item 0 into an enable or disable entry by swapping its drawable. Each branch first
		// checks that the current user owns the repeater; if not, it only shows a toast.
		titlePopup.setItemOnClickListener(new TitlePopup.OnItemOnClickListener() {
			@Override
			public void onItemClick(ActionItem item, int position) {
				if(item.drawableId==R.drawable.icon_failed){
					if(!RemoteUtils.getInstance().isRepeaterOwner(SharedPreferencesUtils.getInstance().getUserName(), xrepeater.getOwnerAccount())){
						ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(),R.string.settingNotOwner);
					}else{
						toChangeEqumentEnableStatus(1);
					}
				}else if(item.drawableId==R.drawable.icon_recover){
					if(!RemoteUtils.getInstance().isRepeaterOwner(SharedPreferencesUtils.getInstance().getUserName(), xrepeater.getOwnerAccount())){
						ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(),R.string.settingNotOwner);
					}else{
						toChangeEqumentEnableStatus(0);
					}
				}else if(item.drawableId==R.drawable.icon_linkage){
					if(!RemoteUtils.getInstance().isRepeaterOwner(SharedPreferencesUtils.getInstance().getUserName(), xrepeater.getOwnerAccount())){
						ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(),R.string.settingNotOwner);
					}else{
						Intent intent = new Intent(context, AddOrEditLinkage1Activity.class);
						intent.putExtra("electricaluuId", electricaluuId);
						intent.putExtra("repeateruuId", repeateruuId);
						// nuid is passed as text, with 0 when no device record is loaded.
						intent.putExtra("nuid",String.valueOf(xelectrical!=null?xelectrical.getNuid():0));
                		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                		startActivity(intent);
                		ChooseAlarmControlActivity.this.overridePendingTransition(R.anim.text_slide_in_right,R.anim.text_slide_out_left);
					}
				}else if(item.drawableId==R.drawable.icon_edit_){
					if(!RemoteUtils.getInstance().isRepeaterOwner(SharedPreferencesUtils.getInstance().getUserName(), xrepeater.getOwnerAccount())){
						ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(),R.string.settingNotOwner);
					}else{
						// Editing and deleting need a network connection that NetUtil does not
						// report as mobile; otherwise the settingNotWifi toast is shown.
						if (NetUtil.isNetworkAvailable() && !NetUtil.isMobile()) {
							toUpdateEqument();
						}else{
							ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(),R.string.settingNotWifi);
						}
					}
				}else if(item.drawableId==R.drawable.icon_delete2){
					if(!RemoteUtils.getInstance().isRepeaterOwner(SharedPreferencesUtils.getInstance().getUserName(), xrepeater.getOwnerAccount())){
						ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(),R.string.settingNotOwner);
					}else{
						if (NetUtil.isNetworkAvailable() && !NetUtil.isMobile()) {
							deleteEqumentConfirm();
						}else{
							ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(),R.string.settingNotWifi);
						}
					}
				}
			}
		});
	}
	
	/**
	 * Asks for confirmation before the enable status changes. Only the positive button reaches
	 * execChangeEqumentEnableStatus; cancel just closes the dialog.
	 */
	private void toChangeEqumentEnableStatus(final int status){
		new AlertDialog.Builder(context)
		.setTitle(getString(R.string.t_Prompt))
		.setMessage(getString(R.string.v_edit_equstatusconfirm))
		.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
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
						execChangeEqumentEnableStatus(status);
					}
				}).create().show();
	}

	/**
	 * Posts the new enable status to the server from a KstThreadO thread. getObject makes the
	 * blocking request and returns null unless the HTTP status is NET_SUCCESS. update casts what
	 * it receives to X2ResultBaseVo: null shows t_save_fail, and a non-zero resultCode shows its
	 * mapped error text.
	 */
	@SuppressWarnings("rawtypes")
	private void execChangeEqumentEnableStatus(final int status){
		TaskItemO  item = new TaskItemO<>(this);
	     item.setListener(new TaskObjectListener(){
	        	@SuppressWarnings("unchecked")
				@Override
	        	public <T> void update(T obj) {
	        		// Removes the progress dialog that was shown before the thread started,
	        		// whatever the result.
	        		KstDialogUtil.getInstance().removeDialog(context);
	        		X2ResultBaseVo resultBaseVo=(X2ResultBaseVo)obj;
	        		if(resultBaseVo!=null&&resultBaseVo.getResultCode()==0){
	    				ToastUtil.getInstance().showToast(context,getString(R.string.v_savesuccess));
	    				// On success, the local status record is updated so that the screen and
	    				// the menu match the server without a reload.
	    				Appliancestatus tmpAppliancestatus=AppliancestatusDaoImpl.getInstance().
	    						findAppStatusById(SharedPreferencesUtils.getInstance().getUserName(), 
	    								xelectrical.getRepeateruuId(), xelectrical.getElectricalType(), xelectrical.getNuid());
    					if(tmpAppliancestatus!=null&&!tmpAppliancestatus.isEmpty()){
    						tmpAppliancestatus.setEnablestatus(status);
    					}
    					AppliancestatusDaoImpl.getInstance().updateAppliancestatus(tmpAppliancestatus);
    					refreshEnableStatus();
	    			}else{
	    				ToastUtil.getInstance().showToast(context,resultBaseVo==null?getString(R.string.t_save_fail):IRemoteConstant.getErrorCodeMsg(String.valueOf(resultBaseVo.getResultCode())));
	    			}
	        	}

	        	@SuppressWarnings("unchecked")
				@Override
				public <T> T getObject() {
	        		// Request fields: deviceid is the repeater id, nuid is the device node id, and
	        		// enablestatus is the 0 or 1 being set.
	        		OKHttpXClientUtil hcu = new OKHttpXClientUtil(Config.X2_URL_SETENABLESTATUS, OKHttpXClientUtil.METHOD_POST);
    				hcu.addParam("deviceid", xelectrical.getRepeateruuId());
    				hcu.addParam("nuid", String.valueOf(xelectrical.getNuid()));
    				hcu.addParam("enablestatus", String.valueOf(status));
    				OkPersistentCookieStore cookieStore=new OkPersistentCookieStore();
    				X2HttpResultVo x2HttpResultVo=hcu.syncConnectNew(cookieStore);
    				X2ResultBaseVo x2ResultBaseVo=null;
    				if(x2HttpResultVo.getStatus()==OKHttpXClientUtil.NET_SUCCESS){
    					x2ResultBaseVo=JsonUtils.getGson().fromJson(x2HttpResultVo.getResponseString(), X2ResultBaseVo.class);
    				}else{
    					LogUtil.e("======获取失败，请检查网络");
    				}
    	        	return (T) x2ResultBaseVo;
	        	}

	        });
	        // The progress dialog is shown just before the thread starts so that it covers the
	        // request; update removes it.
	        Thread paThread = new KstThreadO(item,handler);
	        KstDialogUtil.getInstance().showProgressDialog(context,0,"");
	        paThread.start();
	}
	
	/**
	 * 按启用状态刷新菜单项和故障图标
	 */
	private void refreshEnableStatus(){
		// Any exception from the lookups or the menu is only logged, so the success path that
		// called this is not interrupted.
		try{
			Appliancestatus tmpAppliancestatus=AppliancestatusDaoImpl.getInstance().
					findAppStatusById(SharedPreferencesUtils.getInstance().getUserName(),
							xelectrical.getRepeateruuId(), xelectrical.getElectricalType(), xelectrical.getNuid());
			// An enablestatus of 1 means disabled: item 0 offers enabling (icon_recover, which
			// sends status 0) and the fault icon is shown. Any other value offers disabling
			// (icon_failed, which sends status 1).
			if(tmpAppliancestatus!=null && tmpAppliancestatus.getEnablestatus()==1){//故障
				titlePopup.getAction(0).setDrawableId(context, R.drawable.icon_recover);
				titlePopup.getAction(0).setmTitle(getString(R.string.v_enabledevice));
				relativeLayout_warnicon.setVisibility(View.VISIBLE);
				imageview_warnicon.setImageResource(R.drawable.icon_fault);
			}else{
				relativeLayout_warnicon.setVisibility(View.INVISIBLE);
				titlePopup.getAction(0).setDrawableId(context, R.drawable.icon_failed);
				titlePopup.getAction(0).setmTitle(getString(R.string.v_disabledevice));
			}
			
		}catch(Exception e){
			LogUtil.e(Log.getStackTraceString(e));
		}
	}

	/**
	 * 修改电器
	 */
	private void toUpdateEqument(){
    	// Passes the device id to the name editor; the new name appears when onResume reloads the
    	// record.
    	Intent intent = new Intent(context, EditEqumentNameActivity.class);
		intent.putExtra("equmentUUID", electricaluuId);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		overridePendingTransition(R.anim.text_slide_in_right,R.anim.text_slide_out_left);
	}

	/**
	 * Deleting takes two steps: this dialog, then deleteEleConfig and message 13, which remove the
	 * record locally and start a sync whose result arrives through EventBus.
	 */
	private void deleteEqumentConfirm(){
		new AlertDialog.Builder(context)
		.setTitle(getString(R.string.t_Prompt))
		.setMessage(getString(R.string.v_confirm_delte))
		.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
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
						// The record is kept in the electrical field so that a failed or timed-out
						// sync can put it back with addOrUpdateElectrical.
						electrical=ElectricalDaoImpl.getInstance().findElectricalByUuId(electricaluuId,SharedPreferencesUtils.getInstance().getUserName());
						remoteEqument(electrical);
					}
				}).create().show();
	}
	
	/**
	 * Any exception from deleteEleConfig is logged instead of reaching the dialog callback.
	 */
	private void remoteEqument(final Electrical electrical){
        try {
        	deleteEleConfig();
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}
	}

	/**
	 * Builds a repeater request for business id 30016 and passes only its WriteRepeaterVo on, as
	 * message 13; the request event itself is not posted from here. xrepeater must be loaded,
	 * since its IP, MAC and id are read.
	 */
	private void deleteEleConfig(){
		Electrical electrical=ElectricalDaoImpl.getInstance().findElectricalByUuId(electricaluuId,SharedPreferencesUtils.getInstance().getUserName());
        RepeaterRequestEvent repeaterRequestEvent=new RepeaterRequestEvent();
        repeaterRequestEvent.setClientRequestId(TLVParseUtils.getInstance().byteArrayToShort(XEncryptByteUtil.getInstance().getClientRequestUUID()));
        repeaterRequestEvent.setNewMouleIp(xrepeater.getRepeaterIp());
        repeaterRequestEvent.setMac(xrepeater.getRepeaterMac());
        repeaterRequestEvent.setRepeaterUuid(xrepeater.getRepeateruuId());
        repeaterRequestEvent.setRequestUuid(RemoteUtils.getInstance().getUUID());
        repeaterRequestEvent.setRequestData(new WriteRepeaterVo(xrepeater,electrical));
        repeaterRequestEvent.setRequestBusinessId(30016);
        Message msg=handler.obtainMessage();
    	msg.what=13;
    	msg.obj=repeaterRequestEvent.getRequestData();
        handler.sendMessage(msg);
	}
	
	/**
	 * Result of the LocalSyncNotEvent posted by message 13, matched by tag. Success becomes
	 * message 88; failure becomes message 84 carrying the result code.
	 */
	@Subscriber(tag="tag_delete_alarm_equment")
	public synchronized void onAsyncTaskResult(LocalSyncDoneEvent event){
		try{
			LogUtil.e("返回:"+event);
			if(event.isSuccess()){
				handler.sendEmptyMessage(88);
			}else{
				handler.obtainMessage(84,event.getResultCode()).sendToTarget();
			}
		}catch(Exception e){
			LogUtil.e(Log.getStackTraceString(e));
		}
	}
	/**
	 * Result of the sync started from synRepeaterConfirm: success becomes message 488, and failure
	 * becomes 484 with the result code.
	 */
	@Subscriber(tag="tag_delete_alarm_equment_confirm")
	public synchronized void onAsyncTaskResultXX(LocalSyncDoneEvent event){
		try{
			LogUtil.e(">>返回:"+event);
			if(event.isSuccess()){
				handler.sendEmptyMessage(488);
			}else{
				handler.obtainMessage(484,event.getResultCode()).sendToTarget();
			}
		}catch(Exception e){
			LogUtil.e(Log.getStackTraceString(e));
		}
	}
	
	/**
	 * Acts only on result code 10220; any other code does nothing. The v_updatef_local button
	 * stamps the sync record with the saved server update time and syncs with a first flag of
	 * true. The v_updatef_server button clears the last sync time, sets the update time to now and
	 * syncs with false. Both start a 50 s timeout (message 7778), which the 488 or 484 handling
	 * cancels by clearing the handler.
	 */
	private void synRepeaterConfirm(String resultCode){
		if(resultCode!=null&&"10220".equals(resultCode)){
			new AlertDialog.Builder(context)
			.setTitle(getString(R.string.t_Prompt))
			.setMessage(getString(R.string.v_sync_diff))
			.setNegativeButton(getString(R.string.v_updatef_local), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,
						int which) {
					dialog.dismiss();
					LocalSyncEntity localSyncEntity=LocalSyncEntityDaoImpl.getInstance().findObjByAccount(SharedPreferencesUtils.getInstance().getUserName());
					// When the user has no sync record, nothing happens after the dialog closes.
					if(localSyncEntity!=null&&!localSyncEntity.isEmpty()){
						String currDateN=RemoteUtils.getInstance().getCurrDateNow();
						// The key is the user name plus a fixed suffix; currDateN is the default
						// when no server time was stored.
						String serverLastUpdate=SharedPreferencesUtils.getInstance().getStringValByKey(SharedPreferencesUtils.getInstance().getUserName()+"_serverlastupdatedate", currDateN);
						LogUtil.e("currDateN="+currDateN+" serverLastUpdate="+serverLastUpdate);
						localSyncEntity.setLastupdatetime(serverLastUpdate);
						LocalSyncEntityDaoImpl.getInstance().updateLocalSyncEntity(localSyncEntity);
						KstDialogUtil.getInstance().showProgressDialog(context,0,"");
						EventBus.getDefault().post(new LocalSyncEvent(true, false,"tag_delete_alarm_equment_confirm")); 
						handler.sendEmptyMessageDelayed(7778, 50000);
					}
				}
			})
			.setPositiveButton(getString(R.string.v_updatef_server),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							dialog.dismiss();
							LocalSyncEntity localSyncEntity=LocalSyncEntityDaoImpl.getInstance().findObjByAccount(SharedPreferencesUtils.getInstance().getUserName());
							if(localSyncEntity!=null&&!localSyncEntity.isEmpty()){
								localSyncEntity.setLastsyntime("");
								localSyncEntity.setLastupdatetime(RemoteUtils.getInstance().getCurrDateNow());
								LocalSyncEntityDaoImpl.getInstance().updateLocalSyncEntity(localSyncEntity);
								KstDialogUtil.getInstance().showProgressDialog(context,0,"");
								EventBus.getDefault().post(new LocalSyncEvent(false, false,"tag_delete_alarm_equment_confirm")); 
								handler.sendEmptyMessageDelayed(7778, 50000);
							}
						}
					}).create().show();
		} 
	}
	/**
	 * Redraws from the database when a warning changes; without a status record nothing is
	 * redrawn.
	 */
	@Subscriber
    public void onAsyncTaskResult(ZwareWarningChangeEvent event){
		LogUtil.e(getClass().getSimpleName()+" ZwareWarningChangeEvent()");
		//更新数据库数据
		xelectrical=ElectricalDaoImpl.getInstance().findElectricalByUuId(electricaluuId,SharedPreferencesUtils.getInstance().getUserName());
		Appliancestatus tmpAppliancestatus=AppliancestatusDaoImpl.getInstance().
				findAppStatusById(SharedPreferencesUtils.getInstance().getUserName(), xelectrical.getRepeateruuId(), xelectrical.getElectricalType(), xelectrical.getNuid());
		LogUtil.e("tmpAppliancestatus="+tmpAppliancestatus);
		if(tmpAppliancestatus!=null&&!tmpAppliancestatus.isEmpty()){
			this.initButtonAndBackImage(tmpAppliancestatus.getStatus(),tmpAppliancestatus.getEnablestatus());
		}
	}
	
	/**
	 * Leaves this screen as soon as an associated device has been chosen elsewhere.
	 */
	@Subscriber
	public void onAsyncTaskResult(SelectAssoEqumentEvent event){
		LogUtil.e(getClass().getSimpleName()+"选择联动 SelectAssoEqumentEvent()");
		this.finish();
	}

	/**
	 * Does the same reload and redraw as the warning event; testAlarmerChange posts this event.
	 */
	@Subscriber
	public void onAsyncTaskResult(AlarmerChangeEvent event){
		LogUtil.e(getClass().getSimpleName()+" AlarmerChangeEvent()");
		//更新数据库数据
		xelectrical=ElectricalDaoImpl.getInstance().findElectricalByUuId(electricaluuId,SharedPreferencesUtils.getInstance().getUserName());
		Appliancestatus tmpAppliancestatus=AppliancestatusDaoImpl.getInstance().
				findAppStatusById(SharedPreferencesUtils.getInstance().getUserName(), xelectrical.getRepeateruuId(), xelectrical.getElectricalType(), xelectrical.getNuid());
		LogUtil.e("tmpAppliancestatus="+tmpAppliancestatus);
		if(tmpAppliancestatus!=null&&!tmpAppliancestatus.isEmpty()){
			this.initButtonAndBackImage(tmpAppliancestatus.getStatus(),tmpAppliancestatus.getEnablestatus());
		}
	}
	/**
	 * Writes status 255 into the stored record, blocks the calling thread for one second, and then
	 * posts AlarmerChangeEvent so that the subscriber above redraws the alarmed state.
	 */
	private void testAlarmerChange(){
		LogUtil.e(getClass().getSimpleName()+" testAlarmerChange()");
		//更新数据库数据
		xelectrical=ElectricalDaoImpl.getInstance().findElectricalByUuId(electricaluuId,SharedPreferencesUtils.getInstance().getUserName());
		Appliancestatus tmpAppliancestatus=AppliancestatusDaoImpl.getInstance().
				findAppStatusById(SharedPreferencesUtils.getInstance().getUserName(), xelectrical.getRepeateruuId(), xelectrical.getElectricalType(), xelectrical.getNuid());
		if(tmpAppliancestatus!=null&&!tmpAppliancestatus.isEmpty()){
			tmpAppliancestatus.setStatus(255);
			AppliancestatusDaoImpl.getInstance().updateAppliancestatus(tmpAppliancestatus);
		}
		SystemClock.sleep(1000);
		EventBus.getDefault().post(new AlarmerChangeEvent()); 
	}
	
	/**
	 * 主机开关
	 **/
	@Subscriber
    public synchronized void onAsyncTaskResult(RepeaterOnOffEvent event){
		 try{
			 // Reloads the repeater after it was switched. Status 0 shows the fault icon and any
			 // other value hides the warning icon; one second later, InitRepeaterServiceEvent is
			 // posted.
			 xrepeater=RepearterDaoImpl.getInstance().findRepeaterByUUid(xelectrical.getRepeateruuId(),SharedPreferencesUtils.getInstance().getUserName()); 
			 if(xrepeater!=null&&xrepeater.getStatus()==0){
				 relativeLayout_warnicon.setVisibility(View.VISIBLE);
				 imageview_warnicon.setImageResource(R.drawable.icon_fault);
			 }else{
				 relativeLayout_warnicon.setVisibility(View.INVISIBLE);
			 }
			 handler.postDelayed(new Runnable(){
		    		@Override
		    		public void run() {
		    			EventBus.getDefault().post(new InitRepeaterServiceEvent()); 
		    		}
		    	}, 1000);
		 }catch(Exception e){
			LogUtil.e(Log.getStackTraceString(e));
		 }
	  }
	 
	/***************************************************************************/
	@Subscriber
    public void onAsyncTaskResult(final RepeaterResponseEvent event){
		try{
			LogUtil.e("onAsyncTaskResult>>>>>"+event);
			// Handles only the alarm id and 30016, plus any id that isListenerEvent reports as not
			// listened for. The id is removed from listenerMap before dispatch.
			if(event!=null && (event.getRequestBusinessId()==IRemoteConstant.request_business_openorclosealarm_choosealarmcontrolactivity||event.getRequestBusinessId()==30016||(!isListenerEvent(event.getRequestBusinessId())))){
				//关闭进度框
				listenerMap.remove(String.valueOf(event.getRequestBusinessId()));
				closeProgressDialog(context);
				//服务请求的事件ID
				switch(event.getRequestBusinessId()){
				 // A successful 30016 reply (response code 1, tag1 0) commits the deletion through
				 // message 13 with the request's WriteRepeaterVo. Any other reply shows the
				 // delete-failure dialog through message 14.
				 case 30016:
					 {
						closeProgressDialog(context);
					   	ResultCheckVo resultCheckVo=TLVParseUtils.getInstance().getSocketResult((short[])event.getResponseData(),event.getResponseDataLen(),event.getResponseCode(),event.getResponseMessage()+":"+event.getConnectStatus().getConnectStatusStr());
					   	if(resultCheckVo!=null&&resultCheckVo.getResponseCode()==1&&resultCheckVo.getTag1()==0){
					   		Message msg=handler.obtainMessage();
			                msg.what=13;
			                msg.obj=event.getRequestData();
			                handler.sendMessage(msg);
					   	}else{
					   		handler.sendEmptyMessage(14);
					   	}
					 }
					 
					 break;
				// Switch reply from the local path. Success is message 6. Failure shows the tag1
				// error text and sends message 999999999 with the request uuid, which
				// sendControlCode set to resId, so a user toggle (resId 999999999) is reverted.
				case IRemoteConstant.request_business_openorclosealarm_choosealarmcontrolactivity://开关
					{
					   	ResultCheckVo resultCheckVo=TLVParseUtils.getInstance().getSocketResult((short[])event.getResponseData(),event.getResponseDataLen(),event.getResponseCode(),event.getResponseMessage()+":"+event.getConnectStatus().getConnectStatusStr());
					   	if(resultCheckVo!=null&&resultCheckVo.getResponseCode()==1&&resultCheckVo.getTag1()==0){
					   		handler.sendEmptyMessage(6);
					   	}else{
					   		ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(),IRemoteConstant.getErrorCodeMsg(String.valueOf(resultCheckVo.getTag1())));
					   		handler.obtainMessage(999999999,event.getRequestUuid()).sendToTarget();
					   	}
					}
				    break;
				}
			}
		}catch(Exception e){
			LogUtil.e(Log.getStackTraceString(e));
		}
	}
	
	/**
	 * Chooses the route for one switch command and returns whether it was sent; false tells
	 * message 7 to revert the check box. Checks run in order: no network fails, scene mode returns
	 * false without sending, a repeater on the remote network or on another Wi-Fi goes to
	 * forwardControlCode, and only the same-LAN case posts a RepeaterRequestEvent here. resId
	 * travels back as the request uuid so that the failure message can tell which caller to
	 * revert.
	 */
	private synchronized boolean sendControlCode(final int resId){
		synchronized(sendOjb){
			// The same two-short request id feeds both the command bytes and clientRequestId, so
			// the reply can be matched to this command.
			short[] requestUuid=XEncryptByteUtil.getInstance().getClientRequestUUID();
			// The command reflects the check box at this moment: checked builds the open command,
			// unchecked the close command.
			short[] bytesBus=convertBusinessBytesX(requestUuid[0],requestUuid[1],true,false,2);
			if(!NetUtil.isNetworkAvailable()){
				ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(),getString(R.string.t_netnotconnected));
				return false;
			}else if(isSceneFlag.get()==1){//场景中
				return false;
			}else if(xrepeater.getNetwork()==1||(!xrepeater.getWifiSsId().equals(RemoteUtils.getInstance().getSSid()))){
				return forwardControlCode(null,resId);
		    }else{//与主机在同一局域网，直接发送给主机
				RepeaterRequestEvent repeaterRequestEvent = new RepeaterRequestEvent();
		    	repeaterRequestEvent.setClientRequestId(TLVParseUtils.getInstance().byteArrayToShort(requestUuid));
				if(xrepeater==null||xrepeater.isEmptyRepeater()){
					xrepeater=RepearterDaoImpl.getInstance().findRepeaterByUUid(repeateruuId,SharedPreferencesUtils.getInstance().getUserName());
				}
		    	repeaterRequestEvent.setNewMouleIp(xrepeater.getRepeaterIp());
		    	repeaterRequestEvent.setMac(xrepeater.getRepeaterMac());
		    	repeaterRequestEvent.setRepeaterUuid(repeateruuId);
		    	repeaterRequestEvent.setRequestUuid(resId+"");
		    	// The command goes through replaceCharacterByte and then addHeadAndFoot2Byte on
		    	// boxed Shorts, and is unboxed back to a short array as the request data; both
		    	// steps are logged in hex.
		    	Short[] toByte=XEncryptByteUtil.getInstance().replaceCharacterByte(XEncryptByteUtil.getInstance().toObjects(bytesBus));
		    	LogUtil.e("转义后:"+TLVParseUtils.getInstance().toHexString(toByte));
		    	
			    Short[] addHFByte2 = XEncryptByteUtil.getInstance().addHeadAndFoot2Byte(toByte);
		    	LogUtil.e("加包头包尾后:"+TLVParseUtils.getInstance().toHexString(addHFByte2));
		    	
		    	repeaterRequestEvent.setRequestData(XEncryptByteUtil.getInstance().toPrimitives(addHFByte2));
		    	
		    	repeaterRequestEvent.setRequestBusinessId(IRemoteConstant.request_business_openorclosealarm_choosealarmcontrolactivity);
		    	// Any older progress dialog is closed before the new one opens, so only one is
		    	// shown; onAsyncTaskResult closes it when the reply arrives.
		    	closeProgressDialog(context);
		    	showProgressDialog(context,getString(R.string.t_Prompt),getString(R.string.t_sendctrlcode));
		    	// listenerMap comes from BaseActivity; the response handler removes entries by the
		    	// response's business id.
		    	listenerMap.put("400006", 400006);
	    	    EventBus.getDefault().post(repeaterRequestEvent);
	    		return true;
		    }
		}
	}
	
	/**
	 * Routes the toast through message 11 so that the toast and the dialog close run on the
	 * handler's thread, whichever thread calls this.
	 */
	private void showToastMessage(String message){
		Message msg=handler.obtainMessage();
		msg.what=11;
		msg.obj=message;
		handler.sendMessage(msg);
	}
	
	/**
	 * Sends the command through the server. pwdParam is non-empty only when the user has just
	 * typed a password (message 16). It is then saved to the repeater via message 4545 after any
	 * reply other than wrong password. While isInputpwdFlag is 1 the typed value takes precedence
	 * over the stored remote password.
	 */
	private boolean forwardControlCode(final String pwdParam,final int resId){//中继转发
		// Loads xelectrical if it is empty, then the repeater; if either one is missing, the
		// method fails with a toast.
		if(!RemoteUtils.isEmpty(electricaluuId)&&(xelectrical==null||xelectrical.isEmpty())){
			xelectrical=ElectricalDaoImpl.getInstance().findElectricalByUuId(electricaluuId,SharedPreferencesUtils.getInstance().getUserName());
		}
		if(xelectrical!=null && !xelectrical.isEmpty()){
			xrepeater=RepearterDaoImpl.getInstance().findRepeaterByUUid(xelectrical.getRepeateruuId(), SharedPreferencesUtils.getInstance().getUserName());
			if(xrepeater!=null && !xrepeater.isEmptyRepeater()){
				final String deviceid=xrepeater.getRepeateruuId();
				// The repeater's stored password is the default; a password typed in the popup
				// takes over only while isInputpwdFlag is 1.
				String password=xrepeater.getRemotePwd();
				if(!RemoteUtils.isEmpty(this.remotepwd_value)){
					if(isInputpwdFlag.get()==1){
						password=this.remotepwd_value;
					}
				}
				// Scene editing never sends anything.
				if(isSceneFlag.get()==1){//场景中
					return false;
				}
				// Sends when the repeater is on the same local network or a password is available.
				// With neither, the password popup is shown and false is returned, so message 7
				// reverts the box, and message 16 retries once the user enters a password.
				if((xrepeater.getNetwork()!=1 && xrepeater.getWifiSsId().equals(RemoteUtils.getInstance().getSSid())) || (!RemoteUtils.isEmpty(password))){
					if(!NetUtil.isNetworkAvailable()){
						ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(),getString(R.string.t_netnotconnected));
						return false;
					}else{
						// Built from the first short of a fresh request id and a fixed second
						// value of 0x01; null means convertBusinessBytesX threw.
						final short[] bytesBus=convertBusinessBytesX(XEncryptByteUtil.getInstance().getClientRequestUUID()[0],((short)0x01),true,false,2);
						if(bytesBus==null){
							ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(),getString(R.string.v_ctrlcodenotexist));
							return false;
						}else{
							final short[] irBytes=bytesBus;
							if(irBytes!=null){
								StringBuffer irCodeBuff=new StringBuffer("[");
		                    	// The server command is a bracketed list of elements 4 through
		                    	// length-2, which drops the first four elements and the last one.
		                    	// For a 9-element array it holds elements 4, 5, 6 and 7, as
		                    	// [a,b,c,d].
		                    	for(int i=4;i<irBytes.length;i++){//[193,0,15,]
		                    		if(i==irBytes.length-2){//最后一位，不加逗号
		                    			irCodeBuff.append(irBytes[i]);
		                    			break;
		                    		}
		                    		irCodeBuff.append(irBytes[i]).append(",");
		                    	}
		                    	irCodeBuff.append("]");
		                    	
		                    	final String infraredcode=irCodeBuff.toString();
		                    	
		                    	// The encrypted password is written as a bracketed byte list in
		                    	// the same style and logged.
		                    	byte[] pwdEncrybyte=EncryptPassword.encrypt(String.valueOf(password));
		            			StringBuffer pwdEncyBuff=new StringBuffer("[");
		            			for(int i=0;i<pwdEncrybyte.length;i++){//[193,0,15,]
		                    		if(i==pwdEncrybyte.length-1){//最后一位，不加逗号
		                    			pwdEncyBuff.append(pwdEncrybyte[i]);
		                    		}else{
		                    			pwdEncyBuff.append(pwdEncrybyte[i]).append(",");
		                    		}
		                    	}
		                    	pwdEncyBuff.append("]");
		                    	String encyPwd=pwdEncyBuff.toString();
		                    	
		    					LogUtil.e(getClass().getSimpleName()+" 转发zware控制命令 "+" deviceid="+deviceid+" zwavecommand="+infraredcode);
		    					LogUtil.e(getClass().getSimpleName()+" 加密后为:"+encyPwd);
		    					// The callback reports only through handler messages. 17 closes
		    					// the dialog; 999999999 with resId reverts a user toggle;
		    					// 999999998 marks success; 888 reopens the password popup; 101
		    					// handles other result codes; 4545 stores a typed password.
		    					final OKHttpXClientUtil hcu = new OKHttpXClientUtil(Config.URL_FORWARD_CONTROLCODE,OKHttpXClientUtil.METHOD_POST,new OKHttpXClientUtil.NetClientCallback() {
		    						@Override
		    						public void execute(int status,String response,List<HttpCookie> cookies) {
		    			  				handler.sendEmptyMessage(17);
		    							closeProgressDialog(context);
		    					          LogUtil.e("response==="+response);
		    						  	  // Status 4 is taken as no network, status 1 means a
		    						  	  // response body to parse, and any other status is a
		    						  	  // plain failure.
		    						  	  if(status==4){
		    						  		showToastMessage(getString(R.string.t_netnotconnected));
		    						  		handler.obtainMessage(999999999,resId+"").sendToTarget();
		    						  	  }else{
		    						  	  if(status==1){
		    			        			  try{
		    			        				  String resultCode = JsonUtils.getObject(response).getString("resultCode");
		    			        				  LogUtil.e("resultCode==="+resultCode);
		    			        				  // resultCode 0 is success; a typed password
		    			        				  // (non-empty pwdParam) is then saved to the repeater
		    			        				  // through message 4545.
		    			        				  if(resultCode!=null&&"0".equals(resultCode)){//设置成功
		    			        					  showToastMessage(getString(R.string.v_ctrlfromnetok));
		    			        					  handler.obtainMessage(999999998,resId+"").sendToTarget();
		    			        					  if(!RemoteUtils.isEmpty(pwdParam)){
		    			        						  Message msg=handler.obtainMessage();
			    			        					  msg.what=4545;
			    			        					  msg.obj=pwdParam;
			    			    			        	  handler.sendMessage(msg);
		    			        					  }
		    			        				  }else if(resultCode.equals("10007")){//密码错误
		    			        					  // 10007 (wrong password) reverts the toggle and
		    			        					  // reopens the password popup through 888; the typed
		    			        					  // password is not saved.
		    			        					  showToastMessage(getString(R.string.t_passwd_error));
		    			        					  handler.obtainMessage(999999999,resId+"").sendToTarget();
		    			        					  handler.obtainMessage(888).sendToTarget();
		    			        					  return;
		    			        				  }else{
		    			        					  // Other codes revert the toggle and go to message
		    			        					  // 101 (10012 triggers relogin), and a typed password
		    			        					  // is still saved. A null resultCode throws on the
		    			        					  // equals call above and ends in the catch below as a
		    			        					  // failure.
		    			        					  handler.obtainMessage(999999999,resId+"").sendToTarget();
		    			        					  Message msg=handler.obtainMessage();
	    			        						  msg.what=101;
	    			        						  msg.obj=resultCode;
	    			    			        	  handler.sendMessage(msg);
	    			        						if(!RemoteUtils.isEmpty(pwdParam)){
	    			        							Message msg2=handler.obtainMessage();
		    			        						msg2.what=4545;
		    			        						msg2.obj=pwdParam;
		    			    			        		handler.sendMessage(msg2);
	    			        						}
	    			        						return;
		    			        				  }
		    			        			  }catch(Exception e){
		    			        				  LogUtil.e(Log.getStackTraceString(e));
		    			        				  handler.obtainMessage(999999999,resId+"").sendToTarget();
		    			        				  showToastMessage(getString(R.string.v_ctrlfromnetfail));
		    			        			  }
		    						  	  }else{
		    							      handler.obtainMessage(999999999,resId+"").sendToTarget();
		    						  		  showToastMessage(getString(R.string.v_ctrlfromnetfail));
		    						  	  }
		    						  	 closeProgressDialog(context);
		    						  	  }
		    						}
		    					});
		    					// Form fields: the password, the repeater id as deviceid, and the
		    					// bracketed command as zwavecommand.
		    					hcu.addParam("password",password);
		    					hcu.addParam("deviceid",deviceid);
		    					hcu.addParam("zwavecommand",infraredcode);
		    					showProgressDialog(context,getString(R.string.t_Prompt),getString(R.string.v_ctrlfromneting));
		    					OkPersistentCookieStore cookieStore=new OkPersistentCookieStore();
		    					// Returns true right after the asynchronous request starts; the
		    					// outcome arrives only through the callback.
		    					hcu.asyncConnectNew(cookieStore);
								return true;
							}else{
								ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(),getString(R.string.v_codeerror2));
								return false;
							}
						}
                     }
				}else{
					// Any open popup is closed before a fresh one is shown.
					closePopup(remotepwd_popupView);
					showPopWin();
					return false;
				}
			}else{
				ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(),getString(R.string.t_repetear_notexist));
				return false;
			}
		}else{
			ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(),getString(R.string.t_elec_notexist));
			return false;
		}
	}

	
	/**
	 * Builds the open or close alarm command for xelectrical's node from the check box state and
	 * unboxes it to shorts. isFullMode, isScence and optFlag are passed through: control uses
	 * true, false, 2, and scene items use false, true, and 3, or 4 when linkage contains an
	 * underscore. Any exception returns null, which callers report as a missing code.
	 */
	private short[] convertBusinessBytesX(short ipbyte,short radombyte,boolean isFullMode,boolean isScence,int optFlag){
        short[] ss=null;
        try{
		   ss=onoff_checkbox.isChecked()?XEncryptByteUtil.getInstance().toPrimitives(TLVServiceImpl.getInstance().toBuilderOpendAlarm(SharedPreferencesUtils.getInstance().getUserName(),xelectrical.getNuid(),ipbyte,radombyte,isFullMode,isScence,optFlag))
		   :XEncryptByteUtil.getInstance().toPrimitives(TLVServiceImpl.getInstance().toBuilderCloseAlarm(SharedPreferencesUtils.getInstance().getUserName(),xelectrical.getNuid(),ipbyte,radombyte,isFullMode,isScence,optFlag));
        }catch(Exception e){
        	LogUtil.e(Log.getStackTraceString(e));
        }
        return ss;
	}
	
	/**
	 * Runs after onCreate and on each return to the screen. It clears the typed-password flag so
	 * that a new visit starts with the stored password, then redraws the battery and the status.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		isInputpwdFlag.set(0);
		// Message 4 is queued 200 ms later and removed in onStop.
		handler.sendEmptyMessageDelayed(4, 200);
	     if(xelectrical!=null && !xelectrical.isEmpty()){
	    	 Appliancestatus appliancestatus=AppliancestatusDaoImpl.getInstance()
	    			 .findAppStatusById(SharedPreferencesUtils.getInstance().getUserName(), 
	    					 xelectrical.getRepeateruuId(), xelectrical.getElectricalType(), xelectrical.getNuid());
	    		if(appliancestatus!=null&&!appliancestatus.isEmpty()){
					// The battery number is passed as text into the v_battery_left format, and a
					// percent sign is added after it.
					String battyval=String.format(getString(R.string.v_battery_left), String.valueOf(appliancestatus.getBattery()));
					this.textView_nowtemple.setText(battyval+"%");
					// 70 or more shows full, 30 or less shows empty, and anything between shows
					// half; for example, 50 shows half.
					this.imageView_temple_icon.setBackgroundResource((appliancestatus.getBattery()>=70)?R.drawable.battery_full:(appliancestatus.getBattery()<=30?R.drawable.battery_empty:R.drawable.battery_half));
					this.initButtonAndBackImage(appliancestatus.getStatus(),appliancestatus.getEnablestatus());
	    		}
	     }
		 // The repeater is looked up again while it is still empty, and an offline repeater
		 // (status 0) puts the fault icon over whatever the status drawing chose.
		 if(xrepeater==null || xrepeater.isEmptyRepeater()){
			 xrepeater=RepearterDaoImpl.getInstance().findRepeaterByUUid(xelectrical.getRepeateruuId()==null?"":xelectrical.getRepeateruuId(), SharedPreferencesUtils.getInstance().getUserName());
		 }
		 if(xrepeater!=null&&!xrepeater.isEmptyRepeater()){
			 if(xrepeater.getStatus()==0){
				 relativeLayout_warnicon.setVisibility(View.VISIBLE);
				 imageview_warnicon.setImageResource(R.drawable.icon_fault);
			 }
		 }
	}
	
	/**
	 * Reloads the device so that a name changed in EditEqumentNameActivity appears on return, then
	 * reruns initData; on first launch initData therefore runs twice, once from onCreate and once
	 * here. Exceptions are logged, not thrown.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		try{
			LogUtil.e("onResume()electricaluuId="+electricaluuId);
			if(!RemoteUtils.isEmpty(electricaluuId)){
				xelectrical=ElectricalDaoImpl.getInstance().findElectricalByUuId(electricaluuId,SharedPreferencesUtils.getInstance().getUserName());
				if(xelectrical!=null&&!xelectrical.isEmpty()){
					this.textview_fragment_top_name.setText(xelectrical.getElectricalName());
					initData();
				}
			}
		}catch(Exception e){
			LogUtil.e(Log.getStackTraceString(e));
		}
	}
	
	/**
	 * Renders shorts as a bracketed, comma-separated list without spaces: {1,2,3} becomes [1,2,3],
	 * an empty array becomes [], and null becomes the empty string.
	 */
	private String convertByte2String(short[] srcByte){
		if(srcByte==null){
			return "";
		}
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
	/**
	 * Label for the scene item: the alarming text when the box is checked, the cancel-alarm text
	 * otherwise.
	 */
	private String getOpeaterInfo(){
		StringBuffer sb=new StringBuffer();
		if(onoff_checkbox.isChecked()){
			sb.append(getString(R.string.v_alarming));
		}else{//关
			sb.append(getString(R.string.v_cancel_alarm));
		}
		return sb.toString();
	}
	
	/**
	 * Outside scene editing, saves the check box as "1" or "0" into the device's airStatusCode. It
	 * then closes the password popup and drops pending messages 1 to 17. Messages with other
	 * codes, such as 7778 or 999999999, and posted runnables are not removed here.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		LogUtil.e(getClass().getSimpleName()+" stop() ");
		handler.removeMessages(4);
		StringBuffer sb=new StringBuffer();
		sb.append(onoff_checkbox.isChecked()?"1":"0");
		//保存状态
		if(!RemoteUtils.isEmpty(electricaluuId) && isSceneFlag.get()==0){
			// The record is read fresh, so airStatusCode is the only change written back.
			xelectrical=ElectricalDaoImpl.getInstance().findElectricalByUuId(electricaluuId,SharedPreferencesUtils.getInstance().getUserName());
			if(xelectrical!=null&&!xelectrical.isEmpty()){
               xelectrical.setAirStatusCode(sb.toString());
               ElectricalDaoImpl.getInstance().updateElectrical(xelectrical);
			}
			
			LogUtil.e(getClass().getSimpleName()+" 退出时保存空调状态:"+sb.toString());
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

	/**
	 * Undoes the EventBus registration from onCreate so that subscribers stop firing for a
	 * destroyed activity.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		LogUtil.e("onDestroy()");
		EventBus.getDefault().unregister(this);
	}


	/**
	 * Vibrates on every click, then branches on the view id. The right title button opens the menu
	 * in control mode and finishes the scene item in scene mode; the password popup buttons and
	 * the warning button are also handled here.
	 */
	@Override
	public void onClick(View view) {
		VibratorUtil.setVirbrator(context);
		int i=view.getId();
		if(i==R.id.image_fragment_top_back){
			// The tab reload event is posted 800 ms later, before finish()'s own 1100 ms handler
			// cleanup, so it still fires after the activity starts finishing.
			handler.postDelayed(new Runnable(){
				@Override
				public void run() {
					EventBus.getDefault().post(new ReloadChangeTabEvent(R.id.layout_bottom_groups1)); 
				}
			},800);
			this.finish();
			this.overridePendingTransition(R.anim.text_slide_in_right,R.anim.text_slide_out_left);
		}else if(i==R.id.textview_fragment_right_name){//右上角
			if(RemoteUtils.isEmpty(sceneFlag)){
				// The menu opens only on the same Wi-Fi as a local-network repeater, for the
				// owner, and only while the repeater is online. If no repeater can be loaded,
				// these checks are skipped and the menu opens.
				if(xrepeater==null || xrepeater.isEmptyRepeater()){
					xrepeater=RepearterDaoImpl.getInstance().findRepeaterByUUid(xelectrical.getRepeateruuId(), SharedPreferencesUtils.getInstance().getUserName());
				}
				if(xrepeater!=null&&!xrepeater.isEmptyRepeater()){
					if (NetUtil.isNetworkAvailable()&& xrepeater.getNetwork()!=1 && xrepeater.getWifiSsId().equals(RemoteUtils.getInstance().getSSid())) {
						if(!RemoteUtils.getInstance().isRepeaterOwner(SharedPreferencesUtils.getInstance().getUserName(), xrepeater.getOwnerAccount())){
							ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(),R.string.settingNotOwner);
							return ;
						}
					}else{
						ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(),R.string.settingNotWifi);
						return;
					}
				}
				if(xrepeater!=null&&xrepeater.getStatus()==0){
					LogUtil.e(getString(R.string.v_gatewayoffline));
		            ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(),getString(R.string.v_gatewayoffline));
				}else{
					titlePopup.show(view); 
				}
			}else{
				// Scene mode turns the current check box state into a SceneItemEntity that is
				// posted after 800 ms. Once an id is present, the screen finishes whether or not
				// the device record was found.
				if(!RemoteUtils.isEmpty(electricaluuId)){
					xelectrical=ElectricalDaoImpl.getInstance().findElectricalByUuId(electricaluuId,SharedPreferencesUtils.getInstance().getUserName());
					if(xelectrical!=null){
						// A linkage value containing an underscore selects optFlag 4; otherwise
						// optFlag is 3.
						final boolean isLinkage=linkage!=null&&linkage.indexOf("_")!=-1;
						
						sceneItemEntity=new SceneItemEntity();
						short[] bytesBus=convertBusinessBytesX(XEncryptByteUtil.getInstance().getClientRequestUUID()[0],((short)0x01),false,true,!isLinkage?3:4);
						if(bytesBus==null){
							ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(),getString(R.string.t_equorcode_notexist));
							return;
						}
						// The same bracketed command string goes into elecBusiness, elecSendByte
						// and zwavecommand.
						sceneItemEntity.setElecBusiness(convertByte2String(bytesBus));
						sceneItemEntity.setElecOpeator(getOpeaterInfo());
						sceneItemEntity.setElecSendByte(convertByte2String(bytesBus));
						sceneItemEntity.setZwavecommand(convertByte2String(bytesBus));
						
						sceneItemEntity.setElectricaluuId(xelectrical.getElectricaluuId());
						// Two fresh UUIDs are used: one for the scene item id and one for the main
						// key.
						sceneItemEntity.setSceneItemId(RemoteUtils.getInstance().getUUID());
						sceneItemEntity.setMainKeyId(RemoteUtils.getInstance().getUUID());
						sceneItemEntity.setUserAccount(SharedPreferencesUtils.getInstance().getUserName());
						
						LogUtil.e("save sceneItemEntity:"+sceneItemEntity);
						
			         	handler.postDelayed(new Runnable(){
			         		@Override
			         		public void run() {
			         			EventBus.getDefault().post(new AddSceneEvent(sceneItemEntity,linkage)); 
			         		}
			         	},800);
					}else{
						ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(),getString(R.string.t_elec_notexist));
					}
					finish();
				}else{
					ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(),getString(R.string.t_elec_notexist));
				}
			}
		}else if(i==R.id.onoff_checkbox||i==R.id.relativeLayout_top1){
			//不处理
		}
		else if(i==R.id.remotepwd_btn_cancel){
			closePopup(view);
		}else if(i==R.id.remotepwd_btn_ok){
			// Only a non-empty password goes on to message 16; an empty one just prompts again.
			if(text_remotepwd_name!=null&&text_remotepwd_name.getText()!=null&&!"".equalsIgnoreCase(text_remotepwd_name.getText().toString())){
				remotepwd_value=text_remotepwd_name.getText().toString();
				Message msg=handler.obtainMessage();
        		msg.what=16;
        		msg.obj=remotepwd_value;
        	    handler.sendMessage(msg);
			}else{
				ToastUtil.getInstance().showToast(ChooseAlarmControlActivity.this, getString(R.string.t_inputpwd));
			}
		}else if(i==R.id.remotepwd_close_){//关闭图标
			closePopup(remotepwd_popupView);
		}else if(i==R.id.btn_warning_icon){//解除告警
			Appliancestatus appliancestatus=AppliancestatusDaoImpl.getInstance().
					findAppStatusById(SharedPreferencesUtils.getInstance().getUserName(), 
					xelectrical.getRepeateruuId(), xelectrical.getElectricalType(), xelectrical.getNuid());
			// Low battery (252) is cleared only in the local database and redrawn; any other
			// status goes to the server through unalarmnotification. A status record must exist
			// here.
			if(appliancestatus.getStatus()==252){//低电量消除
				this.relativeLayout_warnicon.setVisibility(View.INVISIBLE);
				if(appliancestatus!=null&&!appliancestatus.isEmpty()){
					appliancestatus.setStatus(0);
					AppliancestatusDaoImpl.getInstance().updateAppliancestatus(appliancestatus);
					initButtonAndBackImage(appliancestatus.getStatus(),appliancestatus.getEnablestatus());
				}
				this.relativeLayout_warnicon.setVisibility(View.INVISIBLE);
				relativeLayout_warningmsg.setVisibility(View.INVISIBLE);
			}else{
				unalarmnotification();
			}
		}
	}
	
	/**
	 * Clears the current alarm on the server for this node. On resultCode 0 it sets the stored
	 * status to 0 and redraws; 10012 triggers relogin; anything else, including null, shows a
	 * failure toast. No progress dialog is shown for this request.
	 */
	private void unalarmnotification(){
		TaskItemO  item = new TaskItemO<>(this);
	     item.setListener(new TaskObjectListener(){
	        	@SuppressWarnings("unchecked")
				@Override
	        	public <T> void update(T obj) {
	        		X2ReportResultVo x2ReportResultVo=(X2ReportResultVo)obj;
	        		if(x2ReportResultVo!=null&&x2ReportResultVo.getResultCode()==0){//成功
	        			Appliancestatus appliancestatus=AppliancestatusDaoImpl.getInstance().
	        					findAppStatusById(SharedPreferencesUtils.getInstance().getUserName(), 
	        					xelectrical.getRepeateruuId(), xelectrical.getElectricalType(), xelectrical.getNuid());
	        			relativeLayout_warnicon.setVisibility(View.INVISIBLE);
	        			if(appliancestatus!=null&&!appliancestatus.isEmpty()){
	        				appliancestatus.setStatus(0);
	        				AppliancestatusDaoImpl.getInstance().updateAppliancestatus(appliancestatus);
	        				initButtonAndBackImage(appliancestatus.getStatus(),appliancestatus.getEnablestatus());
	        			}
	        			relativeLayout_warnicon.setVisibility(View.INVISIBLE);
	        			relativeLayout_warningmsg.setVisibility(View.INVISIBLE);
	        			ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(),getString(R.string.v_liftedsuccess));
	        		}else if(x2ReportResultVo!=null&&x2ReportResultVo.getResultCode()==10012){//重新登录一次
	        			relogin(getApplicationContext());
	        		}else{
	        			ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(),getString(R.string.v_opera_fail));
	        		}
	        	}

	        	@SuppressWarnings("unchecked")
				@Override
				public <T> T getObject() {
	        		// Returns null when the device or status record is missing or the HTTP status
	        		// is not NET_SUCCESS; update treats null as a failure.
	        		if(xelectrical!=null && !xelectrical.isEmpty()){
	        			Appliancestatus appliancestatus=AppliancestatusDaoImpl.getInstance().
	        					findAppStatusById(SharedPreferencesUtils.getInstance().getUserName(), 
	        					xelectrical.getRepeateruuId(), xelectrical.getElectricalType(), xelectrical.getNuid());
	        			if(appliancestatus!=null && !appliancestatus.isEmpty()){
	        				OKHttpXClientUtil hcu = new OKHttpXClientUtil(Config.X2_URL_UNALARMNOTIFICATION, OKHttpXClientUtil.METHOD_POST);
		    				// deviceid and nuid come from the status record rather than from
		    				// xelectrical.
		    				hcu.addParam("deviceid", appliancestatus.getDeviceid());
		    				hcu.addParam("nuid", appliancestatus.getNuid()+"");
		    				OkPersistentCookieStore cookieStore=new OkPersistentCookieStore();
		    				X2HttpResultVo x2HttpResultVo=hcu.syncConnectNew(cookieStore);
		    				if(x2HttpResultVo.getStatus()==OKHttpXClientUtil.NET_SUCCESS){
		    					X2ReportResultVo x2ReportResultVo=JsonUtils.getGson().fromJson(x2HttpResultVo.getResponseString(), X2ReportResultVo.class);
		    					return (T) x2ReportResultVo;
		    				}else{
		    					LogUtil.e("======获取失败，请检查网络");
		    				}
	        			}
	        		}
	        		return null;
	        	}

	        });
	        Thread paThread = new KstThreadO(item,handler);
	        paThread.start();
	}
	
	/**
	 * Null-safe, because onDismissSearchView sets remotepwdPopup to null after dismissal.
	 */
	public boolean isShowing() {
		return remotepwdPopup != null && remotepwdPopup.isShowing();
	}
	
	/**
	 * Rebuilds the password popup from scratch each time. Any popup already showing is dismissed,
	 * nothing is shown when checkNet reports -1, and the new popup's buttons route back to this
	 * activity's onClick.
	 */
	public void showPopWin(){
		closeProgressDialog(context);
		if(isShowing()){
			remotepwdPopup.dismiss();
		}
        int checkNet=NetUtil.checkNet();
        if(checkNet==-1){
        	ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(),R.string.net_not_connect);
        }else {
			LayoutInflater layInflater=getLayoutInflater();
			remotepwd_popupView = layInflater.inflate(R.layout.remote_pwd_popup,(ViewGroup)null);
            //关闭
            remotepwd_close_=(ImageButton)remotepwd_popupView.findViewById(R.id.remotepwd_close_);
            remotepwd_close_.setOnClickListener(this);
            text_remotepwd_name=(EditText)remotepwd_popupView.findViewById(R.id.text_remotepwd_name);
            remotepwd_btn_cancel=(Button)remotepwd_popupView.findViewById(R.id.remotepwd_btn_cancel);
            remotepwd_btn_cancel.setOnClickListener(this);
            remotepwd_btn_ok=(Button)remotepwd_popupView.findViewById(R.id.remotepwd_btn_ok);
            remotepwd_btn_ok.setOnClickListener(this);
            // -1 for width and height is MATCH_PARENT, so the popup covers the screen.
            remotepwdPopup=new PopupWindow(remotepwd_popupView, -1,-1);
            PopupWindowUtil.initPopup(remotepwdPopup, context.getResources().getDrawable(R.drawable.black_bg));
            // Shown through runOnUiThread and skipped when the activity is finishing; the dismiss
            // listener clears the field so that isShowing becomes false.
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
	 * Called from the dismiss listener; setting the field to null makes the next showPopWin start
	 * from a new instance.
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
	 * Ignores its argument and closes the password popup through dismissSearchView.
	 */
	public void closePopup(View view) {
		dismissSearchView();
	}
	public void dismissSearchView() {
		if (isShowing()&&remotepwdPopup != null) {
			remotepwdPopup.dismiss();
		}
	}
	
	/**
	 * Click handler for the main area. In control mode it opens the title menu when on the same
	 * Wi-Fi as a local repeater, without the owner and online checks of onClick. In scene mode it
	 * builds the scene item as onClick does, but posts it after 400 ms with the tag
	 * tag_add_zwaretiming. xrepeater must be loadable, since its network and SSID are read
	 * directly.
	 */
	class OpeatorClick implements View.OnClickListener{

		@Override
		public void onClick(View view) {
			if(RemoteUtils.isEmpty(sceneFlag)){
				if(xrepeater==null || xrepeater.isEmptyRepeater()){
					xrepeater=RepearterDaoImpl.getInstance().findRepeaterByUUid(xelectrical.getRepeateruuId(), SharedPreferencesUtils.getInstance().getUserName());
				}
				if (NetUtil.isNetworkAvailable() && xrepeater.getNetwork()!=1 && xrepeater.getWifiSsId().equals(RemoteUtils.getInstance().getSSid())) {
					titlePopup.show(view); 
					} 
				else{
					ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(),R.string.settingNotWifi);
				}			
			}else{
				if(!RemoteUtils.isEmpty(electricaluuId)){
					final boolean isLinkage=linkage!=null&&linkage.indexOf("_")!=-1;
					xelectrical=ElectricalDaoImpl.getInstance().findElectricalByUuId(electricaluuId,SharedPreferencesUtils.getInstance().getUserName());
					if(xelectrical!=null&&!xelectrical.isEmpty()){
						final SceneItemEntity sceneItemEntity=new SceneItemEntity();
						// isLinkage true gives optFlag 4 and false gives 3, the same mapping as in
						// onClick.
						short[] bytesBus=convertBusinessBytesX(XEncryptByteUtil.getInstance().getClientRequestUUID()[0],((short)0x01),false,true,isLinkage?4:3);
						if(bytesBus==null){
							ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(),getString(R.string.v_codeerror2));
							return;
						}
						
						sceneItemEntity.setElecBusiness(convertByte2String(bytesBus));
						sceneItemEntity.setElecOpeator(getOpeaterInfo());
						sceneItemEntity.setElecSendByte(convertByte2String(bytesBus));
						
						sceneItemEntity.setElectricaluuId(xelectrical.getElectricaluuId());
						sceneItemEntity.setSceneItemId(RemoteUtils.getInstance().getUUID());
						sceneItemEntity.setMainKeyId(RemoteUtils.getInstance().getUUID());
						sceneItemEntity.setZwavecommand(convertByte2String(bytesBus));
						sceneItemEntity.setUserAccount(SharedPreferencesUtils.getInstance().getUserName());
			         	handler.postDelayed(new Runnable(){
			         		@Override
			         		public void run() {
			         			EventBus.getDefault().post(new AddSceneEvent(new WeakReference<SceneItemEntity>(sceneItemEntity).get(),linkage),"tag_add_zwaretiming"); 
			         		}
			         	},400);
					}
				}
				finish();
			}
		}
	}
	
	/**
	 * WeakHandlerO holds the activity weakly; messages that arrive after it is gone are only
	 * logged. Message codes: 88, 84, 488, 484 and 7778 end the delete sync; 13 commits a delete;
	 * 6, 7, 16, 999999999 and 999999998 belong to switching; 4545 stores a password; 888 reopens
	 * the password popup; 101 handles server error codes; 11, 14 and 17 handle toasts and dialogs.
	 */
	Handler handler=new WeakHandlerO(ChooseAlarmControlActivity.this) {
		
		@Override
		public void handleMessage(final Message msg) {
			if(this.getWeakRefObject()==null){
				LogUtil.e("####finish   message="+msg.toString());
			}else{
				int i=msg.what;
				// The delete has synced, and clearing all callbacks also cancels the 50 s timeout
				// from message 13. The change event fires after 500 ms, before finish()'s 1100 ms
				// cleanup, so it is not lost.
				if(i==88){//操作成功
					this.removeCallbacksAndMessages(null);
					KstDialogUtil.getInstance().removeDialog(ChooseAlarmControlActivity.this);
					closeProgressDialogNew();
					closeMessageDialog();
					this.postDelayed(new Runnable(){
						@Override
						public void run() {
							EventBus.getDefault().post(new EqumentChangeEvent());
						}
					},500);
					finish(); 
				    overridePendingTransition(R.anim.text_slide_in_right,R.anim.text_slide_out_left);
				}else if(i==84){//操作失败
					this.removeCallbacksAndMessages(null);
					KstDialogUtil.getInstance().removeDialog(ChooseAlarmControlActivity.this);
					closeProgressDialogNew();
					closeMessageDialog();
					String errorCode=String.valueOf(msg.obj); 
					// Result code 10220 opens the local-versus-server choice instead of restoring
					// the device and keeps the activity open for it; otherwise the activity finishes.
					if(errorCode!=null&&"10220".equals(errorCode)){
						synRepeaterConfirm(errorCode);
						return;
					}else{
						ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(),IRemoteConstant.getErrorCodeMsg(errorCode));
						// Restores the deleted record that deleteEqumentConfirm saved before
						// leaving.
						if(electrical!=null){
							ElectricalDaoImpl.getInstance().addOrUpdateElectrical(electrical);
						}
					}
					this.removeCallbacksAndMessages(null);
					KstDialogUtil.getInstance().removeDialog(ChooseAlarmControlActivity.this);
					closeProgressDialogNew();
					closeMessageDialog();
					this.postDelayed(new Runnable(){
						@Override
						public void run() {
							EventBus.getDefault().post(new EqumentChangeEvent());
						}
					},500);
					finish(); 
				    overridePendingTransition(R.anim.text_slide_in_right,R.anim.text_slide_out_left);
				}else if(i==13){//提交数据
					WriteRepeaterVo writeRepeaterVo=(WriteRepeaterVo)msg.obj;
					KstDialogUtil.getInstance().showProgressDialog(ChooseAlarmControlActivity.this,0,"");
                    TimingEntityDaoImpl.getInstance().isExistByElecuuId(writeRepeaterVo.getElectrical().getElectricaluuId(), SharedPreferencesUtils.getInstance().getUserName());
					ElectricalDaoImpl.getInstance().deleteElectricalByElecUuId(writeRepeaterVo.getElectrical().getElectricaluuId(), SharedPreferencesUtils.getInstance().getUserName());
					EventBus.getDefault().post(new LocalSyncNotEvent(true,"tag_delete_alarm_equment"));
					this.postDelayed(new Runnable(){
						@Override
						public void run() {
							closeProgressDialogNew();
							closeMessageDialog();
			        		ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(),getString(R.string.t_opttimeout));
							if(electrical!=null){
								ElectricalDaoImpl.getInstance().addOrUpdateElectrical(electrical);
							}
						}
					},50000);
				}else if(i==17){
					closeProgressDialog(context);
					
				}else if(i==14){
					 showMessageDialog(context,getString(R.string.t_Prompt),getString(R.string.t_delete_fail));
				}else if(i==11){
					ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(),String.valueOf(msg.obj));
					closeProgressDialog(context);
				}else if(i==6){//操作成功
					ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(),getString(R.string.t_opt_success));
					initButtonAndBackImage(onoff_checkbox.isChecked()?1:255,0);
				}else if(i==7){//开关切换
					if(isSceneFlag.get()!=1 && xrepeater!=null && xrepeater.getStatus()==0){
						ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(),getString(R.string.t_repetearnotonline));
						boolean newChecked=!onoff_checkbox.isChecked();
						onoff_checkbox.setOnCheckedChangeListener(null);
						onoff_checkbox.setChecked(newChecked);
						onoff_checkbox.setOnCheckedChangeListener(xxOnCheckedChangeListener);
						return;
					}
					boolean returnFlag=sendControlCode(999999999);
					if(!returnFlag && isSceneFlag.get()!=1){
						boolean newChecked=!onoff_checkbox.isChecked();
						onoff_checkbox.setOnCheckedChangeListener(null);
						onoff_checkbox.setChecked(newChecked);
						onoff_checkbox.setOnCheckedChangeListener(xxOnCheckedChangeListener);
					}
				}else if(i==999999999){//操作失败 来源于转发
					if(String.valueOf(msg.obj).equals("999999999") && isSceneFlag.get()!=1){
						boolean newChecked=!onoff_checkbox.isChecked();
						onoff_checkbox.setOnCheckedChangeListener(null);
						onoff_checkbox.setChecked(newChecked);
						onoff_checkbox.setOnCheckedChangeListener(xxOnCheckedChangeListener);
						boolean nowChecked=onoff_checkbox.isChecked();
						if(nowChecked){
						}
					}else{
						initButtonAndBackImage(onoff_checkbox.isChecked()?1:0,0);
					}
				}else if(i==999999998){//操作成功
				}else if(i==488){//同步完成
					this.removeCallbacksAndMessages(null);
					KstDialogUtil.getInstance().removeDialog(ChooseAlarmControlActivity.this);
					closeProgressDialogNew();
					closeMessageDialog();
					this.postDelayed(new Runnable(){
						@Override
						public void run() {
							EventBus.getDefault().post(new EqumentChangeEvent());
						}
					},500);
					finish(); 
				    overridePendingTransition(R.anim.text_slide_in_right,R.anim.text_slide_out_left);
				}else if(i==5){
					if(isSceneFlag.get()!=1){
						sendControlCode(1);
					}
				}else if(i==888){
					showPopWin();
				}else if(i==4545){//修改主机的密码
					String remotePwd=(String)msg.obj;
					if(remotePwd!=null&&!RemoteUtils.isEmpty(remotePwd)){
						if(xrepeater==null||xrepeater.isEmptyRepeater()){
							xrepeater=RepearterDaoImpl.getInstance().findRepeaterByUUid(repeateruuId,SharedPreferencesUtils.getInstance().getUserName());
						}
						xrepeater.setRemotePwd(remotePwd);
						RepearterDaoImpl.getInstance().updateRepeater(xrepeater);
					}
				}else if(i==16){//中继转发
					closePopup(remotepwd_popupView);
					remotepwd_value=(String)msg.obj;
					isInputpwdFlag.set(1);
					boolean wantedChecked=!onoff_checkbox.isChecked();
					onoff_checkbox.setOnCheckedChangeListener(null);
					onoff_checkbox.setChecked(wantedChecked);
					onoff_checkbox.setOnCheckedChangeListener(xxOnCheckedChangeListener);
					if(!forwardControlCode(remotepwd_value,999999999)){
						onoff_checkbox.setOnCheckedChangeListener(null);
						onoff_checkbox.setChecked(!wantedChecked);
						onoff_checkbox.setOnCheckedChangeListener(xxOnCheckedChangeListener);
					}
				}else if(i==101){
					String resultCode=String.valueOf(msg.obj);
					if(resultCode!=null&&"10012".equals(resultCode)){//重新登录一次
						relogin(context);
					}else{
						ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(),IRemoteConstant.getErrorCodeMsg(resultCode));
					}
				}else if(i==7778){
					handler.removeCallbacksAndMessages(null);
					KstDialogUtil.getInstance().removeDialog(ChooseAlarmControlActivity.this);
					closeProgressDialogNew();
					closeMessageDialog();
					ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(),getString(R.string.t_sync_timeout));
				}else if(i==484){
					handler.removeCallbacksAndMessages(null);
					KstDialogUtil.getInstance().removeDialog(ChooseAlarmControlActivity.this);
					closeProgressDialogNew();
					closeMessageDialog();
					String resultCode=String.valueOf(msg.obj); 
					ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(),IRemoteConstant.getErrorCodeMsg(resultCode));
					if(electrical!=null){
						ElectricalDaoImpl.getInstance().addOrUpdateElectrical(electrical);
					}
					handler.removeCallbacksAndMessages(null);
					KstDialogUtil.getInstance().removeDialog(ChooseAlarmControlActivity.this);
					closeProgressDialogNew();
					closeMessageDialog();
					ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(),getString(R.string.t_sync_timeout));
				}
			}
		  }
	};
	
	   /**
	    * Hides the keyboard, then clears the handler 1100 ms later rather than at once. Runnables
	    * posted just before finishing with shorter delays (400, 500 and 800 ms) still run, while
	    * longer ones such as the 50 s timeouts are dropped.
	    */
	   public void finish() {
	    	hideKeyBoard(getWindow().getDecorView());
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
