/*
 * Shows one repeater's settings screen and pushes edits back to local storage and the sync
 * service. onCreate loads the repeater for the current user from the uuid in the Intent, and
 * initData fills the views and the electrical list. The title-bar menu leads to save, remote
 * password or delete, each gated by network, ownership and same-Wi-Fi checks. Save rewrites the
 * repeater's local configuration in handler message 4, then posts a sync event. Bus subscribers
 * turn sync and device replies into numbered messages for mHandler, which closes dialogs, shows
 * results and finishes the screen. A 50 s delayed task or message 7778 acts as the timeout until
 * removeCallbacksAndMessages cancels it.
 */
package com.torretix.main.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torretix.main.BaseApplication;
import com.torretix.main.R;
import com.torretix.main.adapter.EqumentEditListAdapter;
import com.torretix.main.bus.EqumentChangeEvent;
import com.torretix.main.bus.EventBus;
import com.torretix.main.bus.LocalSyncDoneEvent;
import com.torretix.main.bus.LocalSyncEvent;
import com.torretix.main.bus.LocalSyncNotEvent;
import com.torretix.main.bus.LocalSyncTimingDoneEvent;
import com.torretix.main.bus.LocalSyncTimingEvent;
import com.torretix.main.bus.RepeaterRequestEvent;
import com.torretix.main.bus.RepeaterResponseEvent;
import com.torretix.main.constant.IRemoteConstant;
import com.torretix.main.dao.AssoScenceItemDaoImpl;
import com.torretix.main.dao.ElectricalDaoImpl;
import com.torretix.main.dao.LocalSyncEntityDaoImpl;
import com.torretix.main.dao.RepearterDaoImpl;
import com.torretix.main.dao.RoomEntityDaoImpl;
import com.torretix.main.dao.SceneEntityDaoImpl;
import com.torretix.main.dao.TimingEntityDaoImpl;
import com.torretix.main.domain.AssoScenceItemEntity;
import com.torretix.main.domain.Electrical;
import com.torretix.main.domain.LocalSyncEntity;
import com.torretix.main.domain.Repeater;
import com.torretix.main.domain.RoomItemEntity;
import com.torretix.main.domain.SceneEntity;
import com.torretix.main.domain.SceneItemEntity;
import com.torretix.main.domain.TimingEntity;
import com.torretix.main.kstTool.KstDialogUtil;
import com.torretix.main.kstTool.WeakHandlerO;
import com.torretix.main.pojo.ResultCheckVo;
import com.torretix.main.pojo.WriteRepeaterVo;
import com.torretix.main.tlv.TLVParseUtils;
import com.torretix.main.util.LogUtil;
import com.torretix.main.util.NetUtil;
import com.torretix.main.util.PhoneUtil;
import com.torretix.main.util.PopupWindowUtil;
import com.torretix.main.util.RemoteUtils;
import com.torretix.main.util.SharedPreferencesUtils;
import com.torretix.main.util.ToastUtil;
import com.torretix.main.util.XEncryptByteUtil;
import com.torretix.main.view.ActionItem;
import com.torretix.main.view.TitlePopup;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.simple.eventbus.Subscriber;

/**
 * 
 * 控制器设置
 *
 */
public class SettingRepeaterActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Same object as this activity, kept so the anonymous listeners and handler can reach it for
	 * dialogs and toasts.
	 */
	private Context context;
	/**
	 * Row loaded for the Intent's uuid and the current user; it may be null or empty, and most
	 * actions check both before use. saveRepeaterConfirm and deleteRepeaterConfirm read it from
	 * storage again and replace it.
	 */
	private Repeater repeater=null;
	private TitlePopup titlePopup;
	private PopupWindow remotepwdPopup;
	private TextView textview_fragment_top_name, choice_timezone_txt,choice_timezone_txt_tip,choice_timezone_value;
	private TextView textview_uuid,textview_powerby,textview_networktype,textview_version;
	private TextView image_fragment_top_back;//backLayout外层
	private TextView textview_fragment_right_name;//edit_addLayout外层
	private EditText text_repeater_name,text_remotepwd_name;
	private Button choice_aera_btn;
	private Button remotepwd_btn_cancel,remotepwd_btn_ok;
	private ImageButton remotepwd_close_;
	private ImageView imageview_networktype;
	private ListView  listView=null;
	private EqumentEditListAdapter equmentListAdapter=null;
	private List<Electrical> electricalList=null;
	/**
	 * Both values come from the Intent extras in onCreate; repeateruuId is the key used to look
	 * the repeater up.
	 */
	private String repeateruuId=null,moduelIp=null;
	private RelativeLayout relativeLayout_network,relativeLayout_powerby;
	private View view_network,view_powerby;
	/**
	 * View of the most recently inflated password popup; showPopWin inflates a new one each call
	 * and replaces this reference.
	 */
	private View remotepwd_popupView=null;
	/**
	 * Set to true by the name watcher and by a timezone choice, so it only turns on after the
	 * initial values are in place.
	 */
	private boolean isEditChanged=false;
	/**
	 * Order matters here: views are bound before the Intent is read, and repeater must be loaded
	 * before initData, because initData and getElectricalList read it. The bus registration here
	 * is paired with the unregister in onDestroy.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View mainView = getLayoutInflater().inflate(
				R.layout.setting_repeater, null);
		// requestWindowFeature has to run before setContentView, so the title bar is removed
		// before the inflated layout is attached.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(mainView);
		EventBus.getDefault().register(this);
		BaseApplication.getInstance().addActivity(this);
		this.context = this;
		initView(mainView);
		// The extras can be missing, in which case repeater becomes whatever the lookup returns
		// for a null uuid, and initData skips the info block unless a non-empty repeater comes
		// back.
		if (getIntent() != null) {
			repeateruuId = getIntent().getStringExtra("repeateruuId");
			moduelIp=getIntent().getStringExtra("moduelIp");
			repeater = getRepeaterByRepeaterUUID(repeateruuId);
		}
		
		initData();
	}
	
	/**
	 * Binds the title-bar views from the activity and the body views from the inflated layout; it
	 * only binds views and sets no listeners or text.
	 */
	private void initView(View mainview){
		//==========title===========
		image_fragment_top_back=(TextView)findViewById(R.id.image_fragment_top_back);
		textview_fragment_top_name=(TextView)findViewById(R.id.textview_fragment_top_name);
		textview_fragment_right_name=(TextView)findViewById(R.id.textview_fragment_right_name);
		//==========main===========
		text_repeater_name=(EditText)mainview.findViewById(R.id.text_repeater_name);
		listView=(ListView)mainview.findViewById(R.id.search_more_equment_ListItem);
		choice_aera_btn=(Button)mainview.findViewById(R.id.choice_aera_btn);
		choice_timezone_value=(TextView)mainview.findViewById(R.id.choice_timezone_value);
		choice_timezone_txt=(TextView)mainview.findViewById(R.id.choice_timezone_txt);
		choice_timezone_txt_tip=(TextView)mainview.findViewById(R.id.choice_timezone_txt_tip);
		
		imageview_networktype=(ImageView)mainview.findViewById(R.id.imageview_networktype);
		textview_networktype=(TextView)mainview.findViewById(R.id.textview_networktype);
		textview_uuid=(TextView)mainview.findViewById(R.id.textview_uuid);
		textview_version=(TextView)mainview.findViewById(R.id.textview_version);
		// The menu popup is 180 dp wide, converted to pixels for the device density, and as tall
		// as its items.
		titlePopup = new TitlePopup(this, PhoneUtil.dip2px(context, 180), LayoutParams.WRAP_CONTENT);
		relativeLayout_network=(RelativeLayout)mainview.findViewById(R.id.relativeLayout_network);
		view_network=mainview.findViewById(R.id.view_network);
		textview_powerby=(TextView)mainview.findViewById(R.id.textview_powerby);
		relativeLayout_powerby=(RelativeLayout)mainview.findViewById(R.id.relativeLayout_powerby);
		view_powerby=mainview.findViewById(R.id.view_powerby);
	}
	
	/**
	 * Sets up the title bar and the empty adapter, copies the repeater's fields into the views,
	 * and only then attaches the name watcher and loads the electricals and menu items.
	 */
	private void initData(){
		//==========title===========
		image_fragment_top_back.setOnClickListener(this);
		textview_fragment_top_name.setText(getString(R.string.v_repeater_setting));
		textview_fragment_right_name.setOnClickListener(this);
		textview_fragment_right_name.setBackgroundResource(R.drawable.rightopt_more_selector);
		textview_fragment_right_name.setText("");
		//==========main===========
		choice_aera_btn.setOnClickListener(this);
		// The adapter starts with an empty list; getElectricalList replaces its contents only when
		// storage returns at least one electrical.
		electricalList=new ArrayList<Electrical>();
		equmentListAdapter=new EqumentEditListAdapter(context,
				R.layout.simple_list_item,
				electricalList);
		listView.setAdapter(equmentListAdapter);
		
		//==========设置INFO===========
		if(repeater!=null && !repeater.isEmptyRepeater()){
			// A stored zone text is shown with its zone id; when the text is null or empty, the
			// default city is shown with zone value 8. saveRepeaterConfirm writes the same default
			// back when the value field is empty.
			if(repeater.getRepeaterZoneText()!=null && !"".equalsIgnoreCase(repeater.getRepeaterZoneText())){
				choice_timezone_txt.setText(repeater.getRepeaterZoneText());
				choice_timezone_value.setText(repeater.getRepeaterZoneId());
			}
			else{
				choice_timezone_txt_tip.setText(getString(R.string.v_timezone2));
				choice_timezone_txt.setText(getString(R.string.v_default_city));
				choice_timezone_value.setText(String.valueOf(8));
			}
			
			text_repeater_name.setText(repeater.getRepeaterName());
			// Places the cursor after the last character of the loaded name.
			text_repeater_name.setSelection(text_repeater_name.getText().toString().length());
			textview_uuid.setText(repeater.getRepeateruuId());
			textview_version.setText(repeater.getVersion());
			// Status 0 is shown as offline with the icon hidden; any other status shows the icon
			// and the signal strength as a percentage. Network 0 selects the Wi-Fi icon and any
			// other value the GSM icon.
			if(repeater.getStatus()==0){
				if(repeater.getNetwork()==0){
					imageview_networktype.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_wifi)); 
				}
				else{
					imageview_networktype.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_gsm));
				}
				imageview_networktype.setVisibility(View.GONE);
				textview_networktype.setText(getResources().getString(R.string.v_repeater_offline));
			}
			else{
				imageview_networktype.setVisibility(View.VISIBLE);
				if(repeater.getNetwork()==0){
					imageview_networktype.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_wifi)); 
					textview_networktype.setText(getResources().getString(R.string.v_signal_strength)+repeater.getNetworkintensity() + "%");
				}
				else{
					imageview_networktype.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_gsm));
					textview_networktype.setText(getResources().getString(R.string.v_signal_strength)+repeater.getNetworkintensity() + "%");
				}
			}
			// Power type 1 shows the battery level, for example "… 80%" when getBattery() is 80;
			// any other value shows the adapter text.
			if(repeater.getPowertype()==1){
				textview_powerby.setText(getResources().getString(R.string.v_powered_battery)+" "+repeater.getBattery()+"%");
			}
			else{
				textview_powerby.setText(getResources().getString(R.string.v_powered_adapter));
			}
			
			// The power row appears only when iversion is 25 or more, and the network row (below)
			// only when it is above 11. So version 20 shows the network row but not the power row,
			// and version 11 shows neither.
			if(repeater.getIversion()>=25){
				//需要根据版本号控制是否显示
				relativeLayout_powerby.setVisibility(View.VISIBLE);
				view_powerby.setVisibility(View.VISIBLE);
			}
			else{
				relativeLayout_powerby.setVisibility(View.GONE);
				view_powerby.setVisibility(View.GONE);
			}
			
			if(repeater.getIversion()>11){
				//需要根据版本号控制是否显示
				relativeLayout_network.setVisibility(View.VISIBLE);
				view_network.setVisibility(View.VISIBLE);
			}
			else{
				relativeLayout_network.setVisibility(View.GONE);
				view_network.setVisibility(View.GONE);
			}
		}
		// The watcher is attached after the name was filled in by setText above, so loading the
		// stored name does not set isEditChanged.
		text_repeater_name.addTextChangedListener(watcher); 
		// Must follow the adapter setup above, since it feeds its result into equmentListAdapter.
		getElectricalList();
		initPopWinData();
	}
	
	/**
	 * Only onTextChanged acts: it logs the text and marks the name as edited. The other two
	 * callbacks are empty.
	 */
	private TextWatcher watcher = new TextWatcher() {  
        @Override  
        public void afterTextChanged(Editable s) {
        }  
        
        @Override  
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }  
        
        @Override  
        public void onTextChanged(CharSequence s, int start, int before, int count){
        	Log.e("TAG", "[TextWatcher][onTextChanged]"+s);
        	isEditChanged=true;
        }  
	};
	
	/**
	 * Decides whether a stored room item should be written back after a save. A null item or an
	 * item whose phonenumber is not the current user name gives true, so it is kept. An empty or
	 * null list gives false. Otherwise the result is true only if some electrical matches the item
	 * on type, major type and uuid together.
	 */
	private boolean isRoomItemInElecList(List<Electrical> electricalList,
			RoomItemEntity tmpRoomItemEntity) {
		boolean isExist=true;
		try {
			if(tmpRoomItemEntity==null){
				return isExist;
			}
			
			// A null phonenumber throws here; the catch logs it and the method returns the initial
			// true.
			if(!tmpRoomItemEntity.getPhonenumber().equals(SharedPreferencesUtils.getInstance().getUserName())){
				return isExist;
			}
			
			if(electricalList==null || electricalList.size()<=0){
				return false;
			}
			
			// From here the default is false, so an exception inside the loop before a match also
			// yields false.
			isExist=false;
			for (Electrical tmpElectrical : electricalList) {
				if(tmpElectrical.getElectricalType().equals(tmpRoomItemEntity.getDevicetype()) &&
						tmpElectrical.getMajortype().equals(tmpRoomItemEntity.getMajortype()) &&
						tmpElectrical.getElectricaluuId().equals(tmpRoomItemEntity.getApplianceid()) ){
					isExist=true;
					break;
				}
			}
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}
		
		return isExist;
	}
	
	/**
	 * Sends the password typed in the popup to the repeater, addressed by its IP, MAC and uuid.
	 * The reply is handled in onAsyncTaskResult(RepeaterResponseEvent) under the same business id.
	 */
	private void writeRepeaterRemotePwd(){
		RepeaterRequestEvent repeaterRequestEvent=new RepeaterRequestEvent();
		// Each request carries a fresh client id converted to a short from the generated bytes,
		// plus a new request uuid.
		repeaterRequestEvent.setClientRequestId(TLVParseUtils.getInstance().byteArrayToShort(XEncryptByteUtil.getInstance().getClientRequestUUID()));
		repeaterRequestEvent.setNewMouleIp(repeater.getRepeaterIp());
		repeaterRequestEvent.setMac(repeater.getRepeaterMac());
		repeaterRequestEvent.setRepeaterUuid(repeater.getRepeateruuId());
		repeaterRequestEvent.setRequestUuid(RemoteUtils.getInstance().getUUID());
		// Reads the popup's field, so showPopWin must have inflated the popup before this runs.
		repeaterRequestEvent.setRequestData(text_remotepwd_name.getText().toString());
		repeaterRequestEvent.setRequestBusinessId(IRemoteConstant.request_business_set_repeater_remotepwd_settingrepeateractivity);
		EventBus.getDefault().post(repeaterRequestEvent);
		// Registers the id as awaited, so the reply handler removes it when the reply arrives.
		putListenerEvent(IRemoteConstant.request_business_set_repeater_remotepwd_settingrepeateractivity);
	}
	
	/**
	 * Shows the saving dialog and packs the repeater and its electricals into a WriteRepeaterVo.
	 * The request is built with the same addressing as the other requests, and its data is then
	 * handed to handler message 4.
	 */
	private void saveOrUpdateRepeater(Repeater repeater,List<Electrical>electricalList){
		showProgressDialog(context,getString(R.string.t_Prompt), getString(R.string.v_saveing));
		RepeaterRequestEvent repeaterRequestEvent=new RepeaterRequestEvent();
		repeaterRequestEvent.setClientRequestId(TLVParseUtils.getInstance().byteArrayToShort(XEncryptByteUtil.getInstance().getClientRequestUUID()));
		repeaterRequestEvent.setNewMouleIp(repeater.getRepeaterIp());
		repeaterRequestEvent.setMac(repeater.getRepeaterMac());
		
		repeaterRequestEvent.setRepeaterUuid(repeater.getRepeateruuId());
		repeaterRequestEvent.setRequestUuid(RemoteUtils.getInstance().getUUID());
		repeaterRequestEvent.setRequestData(new WriteRepeaterVo(repeater, electricalList));
		repeaterRequestEvent.setRequestBusinessId(IRemoteConstant.request_business_saveorupdaterepeater_to_settingrepeateractivity);
		
		//本地直接按写入成功处理
		Message msg=mHandler.obtainMessage();
		msg.what=4;
		// Message 4 expects a WriteRepeaterVo in obj and skips all work when it is null.
		msg.obj=repeaterRequestEvent.getRequestData();
		mHandler.sendMessage(msg);
	}
	
	/**
	 * Result of the sync started after a save (tag_edit_repeater). Success becomes message 88 and
	 * failure becomes 84 with the result code, so all dialog and toast work runs in handleMessage.
	 */
	@Subscriber(tag = "tag_edit_repeater")
	public synchronized void onAsyncTaskResult(LocalSyncDoneEvent event) {
		try {
			LogUtil.e("返回:"+event);
			if(event.isSuccess()){
				mHandler.sendEmptyMessage(88);
			}
			else{
				mHandler.obtainMessage(84, event.getResultCode()).sendToTarget();
			}
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}
	}
	
	/**
	 * Result of the sync run after the user picks a side in synRepeaterConfirm. Success becomes
	 * 488 and failure becomes 484 with the result code.
	 */
	@Subscriber(tag = "tag_edit_repeater_confirm")
	public synchronized void onAsyncTaskResultXX(LocalSyncDoneEvent event) {
		try {
			LogUtil.e(">>返回:"+event);
			if(event.isSuccess()){
				mHandler.sendEmptyMessage(488);
			}
			else{
				mHandler.obtainMessage(484, event.getResultCode()).sendToTarget();
			}
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}
	}
	
	/**
	 * Only result code "10220" opens the choice dialog; null or any other code returns without
	 * showing anything. Each button sets the local sync record's times, posts a LocalSyncEvent
	 * tagged tag_edit_repeater_confirm, and schedules 7778 as a 50 s timeout.
	 */
	private void synRepeaterConfirm(String resultCodeX) {
		if(resultCodeX==null){
			return;
		}
		if(!"10220".equals(resultCodeX)){
			return;
		}
		new AlertDialog.Builder(context)
		.setTitle(getString(R.string.t_Prompt))
		.setMessage(getString(R.string.v_sync_diff))
		.setNegativeButton(getString(R.string.v_updatef_local),new android.content.DialogInterface.OnClickListener() {  
			// Sets the local record's last-update time to the server date stored under
			// "<user>_serverlastupdatedate", or to the current date when none is stored, then
			// syncs with a first flag of true. Without a sync record for this account nothing is
			// sent.
			@Override  
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				LocalSyncEntity localSyncEntity=LocalSyncEntityDaoImpl.getInstance().findObjByAccount(SharedPreferencesUtils.getInstance().getUserName());
				if(localSyncEntity==null || localSyncEntity.isEmpty()){
					return;
				}
				String currDateN=RemoteUtils.getInstance().getCurrDateNow();
				String serverLastUpdate=SharedPreferencesUtils.getInstance().getStringValByKey(SharedPreferencesUtils.getInstance().getUserName()+"_serverlastupdatedate",currDateN);
				LogUtil.e("currDateN="+currDateN+" serverLastUpdate="+serverLastUpdate);
				localSyncEntity.setLastupdatetime(serverLastUpdate);
				LocalSyncEntityDaoImpl.getInstance().updateLocalSyncEntity(localSyncEntity);
				KstDialogUtil.getInstance().showProgressDialog(context, 0, "");
				EventBus.getDefault().post(new LocalSyncEvent(true, false,"tag_edit_repeater_confirm"));
				// Message 488 or 484 clears all pending messages, which cancels this timeout; if
				// neither arrives within 50 s, 7778 shows the timeout toast.
				mHandler.sendEmptyMessageDelayed(7778, 50000L);
			}  
		})
		.setPositiveButton(getString(R.string.v_updatef_server), new android.content.DialogInterface.OnClickListener() {  
			// Clears the last-sync time and stamps the last-update time with the current date
			// before syncing with a first flag of false. It also does nothing when the account has
			// no sync record.
			@Override  
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				LocalSyncEntity localSyncEntity=LocalSyncEntityDaoImpl.getInstance().findObjByAccount(SharedPreferencesUtils.getInstance().getUserName());
				if(localSyncEntity==null || localSyncEntity.isEmpty()){
					return;
				}
				localSyncEntity.setLastsyntime("");
				localSyncEntity.setLastupdatetime(RemoteUtils.getInstance().getCurrDateNow());
				LocalSyncEntityDaoImpl.getInstance().updateLocalSyncEntity(localSyncEntity);
				KstDialogUtil.getInstance().showProgressDialog(context, 0, "");
				EventBus.getDefault().post(new LocalSyncEvent(false, false,"tag_edit_repeater_confirm"));
				mHandler.sendEmptyMessageDelayed(7778, 50000L);
			}  
		})
		.create()
		.show();  
	}
	
	/**
	 * Result of the sync after a delete (tag_delete_repeater): 98 on success, 94 with the result
	 * code on failure.
	 */
	@Subscriber(tag = "tag_delete_repeater")
	public synchronized void onAsyncTaskResultX(LocalSyncDoneEvent event) {
		try {
			LogUtil.e("返回:"+event);
			if(event.isSuccess()){
				mHandler.sendEmptyMessage(98);
			}
			else{
				mHandler.obtainMessage(94, event.getResultCode()).sendToTarget();
			}
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}
	}
	
	/**
	 * Result of the timing sync posted from message 4; it reuses the delete messages, 98 on
	 * success and 94 on failure.
	 */
	@Subscriber(tag = "tag_edit_repeater_timing")
	public synchronized void onAsyncTaskResult(LocalSyncTimingDoneEvent event) {
		try {
			LogUtil.e("返回:"+event);
			if(event.isSuccess()){
				mHandler.sendEmptyMessage(98);
			}
			else{
				mHandler.obtainMessage(94, event.getResultCode()).sendToTarget();
			}
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}
	}
	
	/**
	 * All UI reactions run here, keyed by msg.what, and several cases post further work to this
	 * same handler. Cases 88, 84, 7778, 488, 484, 98 and 94 start with
	 * removeCallbacksAndMessages(null), which drops pending timeouts and any other queued
	 * messages.
	 */
	Handler mHandler=new WeakHandlerO(this){
        @Override
		public void handleMessage(Message msg) {
        	// When getWeakRefObject() returns null, the message is logged and dropped without
        	// touching any view.
        	if(getWeakRefObject()==null){
        		LogUtil.e("####finish   message=" + msg.toString());
        		return;
        	}
			if (msg != null) {
				switch (msg.what) {
					// Sent by saveRemotePwd once the password field is non-empty: the popup
					// closes, the saving dialog shows, and the request goes out.
					case 1:
						//==========发送远程密码===========
						closePopup(remotepwd_popupView);
						showProgressDialog(context,getString(R.string.t_Prompt), getString(R.string.v_saveing));
						writeRepeaterRemotePwd();
						break;
					// Rewrites the repeater's local configuration. Related rows are read first,
					// everything under the repeater is deleted, the repeater is added with a new
					// mainKeyId, and each electrical is stored again with the rows tied to the
					// kept ones. Then the sync is posted.
					case 4:
						WriteRepeaterVo writeRepeaterVo=(WriteRepeaterVo)msg.obj;
						if(writeRepeaterVo!=null){
							// Timings, scene items, scenes, associations and room items are all
							// read before deleteRepeaterAllSysconfig below, so the copies held in
							// these lists can be written back after the delete.
							List<TimingEntity> timingEntityList=TimingEntityDaoImpl.getInstance().findListByRepeateruuId(writeRepeaterVo.getRepeater().getRepeateruuId(),SharedPreferencesUtils.getInstance().getUserName());
							
							//==========情景============
							//-------查询控制器下的电器-------
							List<String> electricalIds=new ArrayList<String>();
							// Only electricals that already have a mainKeyId count as existing,
							// and their uuids drive the scene and association lookups.
							for (Electrical ec:writeRepeaterVo.getElectricalList()){
								if(!RemoteUtils.isEmpty(ec.getMainKeyId())){
									electricalIds.add(ec.getElectricaluuId());
								}
							}
							
							List<SceneItemEntity> listSceneItemEntity=SceneEntityDaoImpl.getInstance().findItemByElecId(electricalIds, SharedPreferencesUtils.getInstance().getUserName());
							//-------查询情景-------
							List<String> sceneIdsList=new ArrayList<String>();
							for(SceneItemEntity tmpPoEntity:listSceneItemEntity){
								sceneIdsList.add(tmpPoEntity.getSceneId());
							}
							List<SceneEntity> listSceneEntity=SceneEntityDaoImpl.getInstance().findBySceneIds(sceneIdsList,SharedPreferencesUtils.getInstance().getUserName());
							//-------查询情景关联电器-------
							List<AssoScenceItemEntity> listAssoScenceItemEntity=AssoScenceItemDaoImpl.getInstance().findAssoScenceItemEntityBy(electricalIds,SharedPreferencesUtils.getInstance().getUserName());
							//==========房间============
							List<RoomItemEntity> listRoomItemEntity=RoomEntityDaoImpl.getInstance().findRoomItemEntityByRepeateruuId(writeRepeaterVo.getRepeater().getRepeateruuId(), SharedPreferencesUtils.getInstance().getUserName());
							
							//==========删除本地电器===========
							RepearterDaoImpl.getInstance().deleteRepeaterAllSysconfig(writeRepeaterVo.getRepeater(),SharedPreferencesUtils.getInstance().getUserName());
							LogUtil.e(">>>>>>>>情景 listSceneItemEntity.size="+listSceneItemEntity.size()+" listSceneEntity.size="+listSceneEntity.size()+" listAssoScenceItemEntity.size="+listAssoScenceItemEntity.size());
							//==========保存控制器===========
							try {
								// A fresh mainKeyId is set before the insert. If the insert
								// throws, a failure toast is shown, but the loop below still runs.
								writeRepeaterVo.getRepeater().setMainKeyId(RemoteUtils.getInstance().getUUID());
								RepearterDaoImpl.getInstance().addRepeater(writeRepeaterVo.getRepeater());
							} catch (Exception e1) {
								LogUtil.e(Log.getStackTraceString(e1));
								ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.t_save_fail)+e1.getMessage());
							}
							// Counts the timings restored, for comparison with
							// timingEntityList.size() after the loop.
							int timingEntityCount=0;
							if(writeRepeaterVo.getElectricalList()!=null && writeRepeaterVo.getElectricalList().size()>0){
								for(Electrical ec:writeRepeaterVo.getElectricalList()){
									// An electrical without a mainKeyId is stored as new, owned by
									// the current user, with freshly generated key and uuid.
									// Existing electricals take the restore branch below.
									if(RemoteUtils.isEmpty(ec.getMainKeyId())){
										ec.setUserAccount(SharedPreferencesUtils.getInstance().getUserName());
										ec.setOwnerAccount(SharedPreferencesUtils.getInstance().getUserName());
										ec.setMainKeyId(RemoteUtils.getInstance().getUUID());
										ec.setElectricaluuId(RemoteUtils.getInstance().getUUID());
									}
									else{
										//==========定时===========
										Iterator iterator=timingEntityList.iterator();
										// Timings are matched to the electrical by uuid, ignoring
										// case; each match is stored again and counted.
										while(iterator.hasNext()){
											TimingEntity timingEntity=(TimingEntity)iterator.next();
											if(timingEntity.getElectricaluuId().equalsIgnoreCase(ec.getElectricaluuId())){
												timingEntityCount++;
												TimingEntityDaoImpl.getInstance().addTimingEntity(timingEntity);
											}
										}
										
										//==========情景============
										iterator=listSceneItemEntity.iterator();
										// The scene items and scenes read earlier are written back
										// through addOrUpdate, once for each existing electrical
										// in the list.
										while(iterator.hasNext()){
											SceneItemEntity tmpSceneItemEntity=(SceneItemEntity)iterator.next();
											SceneEntityDaoImpl.getInstance().addOrUpdateSceneItemEntity(tmpSceneItemEntity);
										}
										iterator=listSceneEntity.iterator();
										while(iterator.hasNext()){
											SceneEntity tmpSceneEntity=(SceneEntity)iterator.next();
											SceneEntityDaoImpl.getInstance().addOrUpdateSceneEntity(tmpSceneEntity);
										}
										//==========房间============
										if(listRoomItemEntity!=null && listRoomItemEntity.size()>0){
											iterator=listRoomItemEntity.iterator();
											while(iterator.hasNext()){
												RoomItemEntity tmpRoomItemEntity=(RoomItemEntity)iterator.next();
												//--------判断---------
												boolean isExist=isRoomItemInElecList(writeRepeaterVo.getElectricalList(),tmpRoomItemEntity);
												// Room items are written back only when
												// isRoomItemInElecList keeps them, so items of
												// electricals dropped from the list are not restored
												// unless they belong to another account.
												if(isExist){
													RoomEntityDaoImpl.getInstance().addOrUpdateRoomItemEntity(tmpRoomItemEntity);
												}
											}
										}
										//==========关联============
										for (AssoScenceItemEntity tmpAssoScenceItemEntity : listAssoScenceItemEntity) {
											boolean isExist=false;
											for (String elecStr : electricalIds) {
												if(elecStr!=null && elecStr.equals(tmpAssoScenceItemEntity.getOrginElectricaluuId())){
													isExist=true;
													break;
												}
												if(elecStr!=null && elecStr.equals(tmpAssoScenceItemEntity.getElectricaluuId())){
													isExist=true;
													break;
												}
											}
											LogUtil.e("isExist=="+isExist);
											//--------添加关联--------
											if(isExist){
												AssoScenceItemDaoImpl.getInstance().addAssoScenceItemEntity(tmpAssoScenceItemEntity);
											}
										}
									}
									// Every electrical, new or existing, is linked to this
									// repeater's uuid before it is stored.
									ec.setRepeateruuId(writeRepeaterVo.getRepeater().getRepeateruuId());
									ElectricalDaoImpl.getInstance().addElectrical(ec);
								}
							}
							
							//=================同步=================
							EventBus.getDefault().post(new LocalSyncNotEvent(true,"tag_edit_repeater"));
							// Timeout for the sync posted above: message 88 or 84 clears this
							// runnable, and otherwise after 50 s it closes the dialogs and shows
							// the timeout toast.
							mHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									closeProgressDialogNew();
									closeMessageDialog();
									ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(),  getString(R.string.t_opttimeout));
								}
							}, 50000L);
							
							//==========重新请求数据===========
							LogUtil.e("timingEntityList.size="+timingEntityList.size()+" timingEntityCount="+timingEntityCount);
							
							// Fewer timings restored than were stored means some belonged to
							// electricals no longer in the list. For example, 3 stored and 2
							// restored posts a timing sync for the repeater, and its result
							// arrives as 98 or 94.
							if(timingEntityList.size()!=timingEntityCount){
								EventBus.getDefault().post(new LocalSyncTimingEvent(writeRepeaterVo.getRepeater().getRepeateruuId(),"tag_edit_repeater_timing"));
							}
						}
						break;
					// Password accepted by the repeater: the value is saved on the local repeater
					// row, and nothing happens if the repeater is null or empty.
					case 2:
						if(repeater!=null && !repeater.isEmptyRepeater()){
							String remotePwd=String.valueOf(msg.obj);
							// The popup field wins when it exists. The value from the reply's
							// request data is used only when no popup was ever inflated; a null
							// obj would become the text "null".
							repeater.setRemotePwd(text_remotepwd_name==null?remotePwd:text_remotepwd_name.getText().toString());
							//==========更新控制器===========
							RepearterDaoImpl.getInstance().updateRepeater(repeater);
							ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.v_savesuccess));
						}
						break;
					// Password write failed: closes the progress dialog and shows the save-failed
					// toast.
					case 3:
						//==========失败===========
						closeProgressDialog(context);
						ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.t_save_fail));
						break;
					// Save failed on the device path: shown as a dialog instead of a toast.
					case 5:
						//==========失败===========
						showMessageDialog(context,getString(R.string.t_Prompt), getString(R.string.t_save_fail));
						break;
					case 88:
						mHandler.removeCallbacksAndMessages(null);//取消回掉
						closeProgressDialogNew();
						closeMessageDialog();
						// A fresh Handler is used so the EqumentChangeEvent fires after 500 ms.
						// finish() removes all of mHandler's callbacks after 200 ms, which would
						// cancel a runnable queued on mHandler.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								EventBus.getDefault().post(new EqumentChangeEvent());
							}
						}, 500);
						// The screen closes right after the successful sync, with the slide
						// animation.
						finish();
						overridePendingTransition(R.anim.text_slide_in_right,R.anim.text_slide_out_left);
						break;
					// Save sync failed; result code "10220" opens the local-or-server choice in
					// synRepeaterConfirm, and any other code is shown through
					// IRemoteConstant.getErrorCodeMsg.
					case 84:
						mHandler.removeCallbacksAndMessages(null);//取消回掉
						closeProgressDialogNew();
						closeMessageDialog();
						// String.valueOf turns a null result code into "null" and passes it on to
						// the error-message lookup.
						String errorCode=String.valueOf(msg.obj);
						if(errorCode!=null && "10220".equals(errorCode)){
							synRepeaterConfirm(errorCode);
						}
						else{
							ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), IRemoteConstant.getErrorCodeMsg(errorCode));
						}
						break;
					// Reached only if the sync started from synRepeaterConfirm got no reply within
					// 50 s.
					case 7778:
						mHandler.removeCallbacksAndMessages(null);//取消回掉
						closeProgressDialogNew();
						closeMessageDialog();
						ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(),  getString(R.string.t_sync_timeout));
						break;
					// Same finishing steps as 88, for the sync started from synRepeaterConfirm.
					case 488:
						mHandler.removeCallbacksAndMessages(null);//取消回掉
						closeProgressDialogNew();
						closeMessageDialog();
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								EventBus.getDefault().post(new EqumentChangeEvent());
							}
						}, 500);
						finish();
						overridePendingTransition(R.anim.text_slide_in_right,R.anim.text_slide_out_left);
						break;
					// Failure of that confirm sync is only reported, without offering the choice
					// again.
					case 484:
						mHandler.removeCallbacksAndMessages(null);//取消回掉
						closeProgressDialogNew();
						closeMessageDialog();
						String errorCodeX=String.valueOf(msg.obj);
						ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), IRemoteConstant.getErrorCodeMsg(errorCodeX));
						break;
					// Delete or timing sync succeeded: the success toast shows and finish runs 400
					// ms later on mHandler. That runnable is queued after the clear, so it is not
					// removed.
					case 98:
						mHandler.removeCallbacksAndMessages(null);//取消回掉
						closeProgressDialogNew();
						closeMessageDialog();
						ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(),getString(R.string.t_delete_success));
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								finish();
								overridePendingTransition(R.anim.text_slide_in_right,R.anim.text_slide_out_left);
							}
						}, 400);
						overridePendingTransition(R.anim.text_slide_in_right,R.anim.text_slide_out_left);
						break;
					// Delete or timing sync failed: the error text for the code is shown and the
					// screen stays open.
					case 94:
						mHandler.removeCallbacksAndMessages(null);//取消回掉
						closeProgressDialogNew();
						closeMessageDialog();
						String failErrorCode=String.valueOf(msg.obj);
						ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), IRemoteConstant.getErrorCodeMsg(failErrorCode));
						break;
					default:
						break;
				}
			}
		}
	};

	/**
	 * Handles device replies. The save reply becomes message 4 or 5 and the password reply becomes
	 * message 2 or 3; any other business id reaches no case here.
	 */
	@Subscriber
	public void onAsyncTaskResult(RepeaterResponseEvent event) {
		try {
			LogUtil.e("onAsyncTaskResult>>>>>" + event);
			if (event == null) {
				return;
			}
			// Replies to the two ids below are always handled. Any other business id is dropped when
			// isListenerEvent reports it. Otherwise its key is removed from listenerMap and it
			// falls to the default case.
			if (event.getRequestBusinessId()!=IRemoteConstant.request_business_set_repeater_remotepwd_settingrepeateractivity
					&& event.getRequestBusinessId()!=IRemoteConstant.request_business_saveorupdaterepeater_to_settingrepeateractivity
					&& isListenerEvent(event.getRequestBusinessId())) {
				return;
			}
			// The key is removed as a string, matching how putListenerEvent's entries are looked
			// up by business id.
			listenerMap.remove(String.valueOf(event.getRequestBusinessId()));
			LogUtil.e("==="+(event.getRequestBusinessId()==IRemoteConstant.request_business_set_repeater_remotepwd_settingrepeateractivity));
			switch (event.getRequestBusinessId()) {
			case IRemoteConstant.request_business_saveorupdaterepeater_to_settingrepeateractivity:
				//==========停止加载===========
				closeProgressDialog(context);
				//==========解析数据===========
				ResultCheckVo resultCheckVo=TLVParseUtils.getInstance().getSocketResult(
						(short[]) event.getResponseData(),event.getResponseDataLen(),event.getResponseCode(),
						event.getResponseMessage()+":"+event.getConnectStatus().getConnectStatusStr());
				// Success needs both a response code of 1 and tag1 of 0; a null parse result or
				// any other pair counts as failure.
				if(resultCheckVo!=null && resultCheckVo.getResponseCode()==1 && resultCheckVo.getTag1()==0){
					//==========成功===========
					Message msg=mHandler.obtainMessage();
					msg.what=4;
					msg.obj=event.getRequestData();
					mHandler.sendMessage(msg);
				}
				else{
					//==========失败===========
					mHandler.sendEmptyMessage(5);
				}
				break;
			case IRemoteConstant.request_business_set_repeater_remotepwd_settingrepeateractivity:
				//==========停止加载===========
				closeProgressDialog(context);
				//==========解析数据===========
				ResultCheckVo resultCheckVo2=TLVParseUtils.getInstance().getSocketResult(
						(short[]) event.getResponseData(),event.getResponseDataLen(),event.getResponseCode(),
						event.getResponseMessage()+":"+event.getConnectStatus().getConnectStatusStr());
				// Same success rule for the password reply. The request data, the typed password,
				// is passed as obj for message 2.
				if(resultCheckVo2!=null && resultCheckVo2.getResponseCode()==1 && resultCheckVo2.getTag1()==0){
					//==========成功===========
					mHandler.obtainMessage(2, event.getRequestData()).sendToTarget();
				}
				else{
					//==========失败===========
					LogUtil.e(event.getResponseMessage() + event.getConnectStatus().getConnectStatusStr());
					mHandler.sendEmptyMessage(3);
				}
				break;

			default:
				break;
			}

		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}
	}
	
	//=========菜单信息=========
	private void initPopWinData(){
		//给标题栏弹窗添加子类
		titlePopup.addAction(new ActionItem(this, context.getString(R.string.save), R.drawable.icon_preserve_));
		// Each menu item is later identified by its drawable id, so the three icons here must stay
		// distinct and match the checks in onItemClick.
		titlePopup.addAction(new ActionItem(this, context.getString(R.string.v_settingremotepwd), R.drawable.icon_remote_password_));
		titlePopup.addAction(new ActionItem(this, context.getString(R.string.v_optdelete), R.drawable.icon_delete2));
		//弹窗子类项按钮单击事件
		titlePopup.setItemOnClickListener(new TitlePopup.OnItemOnClickListener() {
			// Each branch runs its guards in order and stops at the first failing one with a
			// toast. The common guards are network available, current user owns the repeater, and
			// phone on the repeater's own Wi-Fi and not on mobile data. Save also requires status
			// 1 (online).
			@Override
			public void onItemClick(ActionItem item, int position) {
				if(item.drawableId==R.drawable.icon_preserve_){
					if(NetUtil.isNetworkAvailable()==false){
						ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.t_netnotconnected));
						return;
					}
					// Every guard only applies when repeater is non-null; a null repeater passes
					// through, and saveRepeaterConfirm then reports v_savefail_notequ.
					if(repeater!=null && repeater.getStatus()!=1){
						ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), "控制器不在线");
						return;
					}
					if(repeater!=null && !repeater.isEmptyRepeater() && !RemoteUtils.getInstance().isRepeaterOwner(SharedPreferencesUtils.getInstance().getUserName(), repeater.getOwnerAccount())){
						ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), R.string.settingNotOwner);
						return;
					}
					// Network 1 blocks the action outright. Otherwise the repeater's stored SSID
					// must equal the phone's current one, and mobile data must be off.
					if(repeater!=null && (repeater.getNetwork()==1
							|| (!repeater.getWifiSsId().equals(RemoteUtils.getInstance().getSSid())) || NetUtil.isMobile())){
						ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.settingNotWifi));
						return;
					}
					saveRepeaterConfirm();
				}
				else if(item.drawableId==R.drawable.icon_remote_password_){
					if(NetUtil.isNetworkAvailable()==false){
						ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.t_netnotconnected));
						return;
					}
					if(repeater!=null && !repeater.isEmptyRepeater() && !RemoteUtils.getInstance().isRepeaterOwner(SharedPreferencesUtils.getInstance().getUserName(), repeater.getOwnerAccount())){
						ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), R.string.settingNotOwner);
						return;
					}
					if(repeater!=null && (repeater.getNetwork()==1
							|| (!repeater.getWifiSsId().equals(RemoteUtils.getInstance().getSSid())) || NetUtil.isMobile())){
						ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.settingNotWifi));
						return;
					}
					// The password is edited in a separate activity, which receives the repeater's
					// uuid, MAC and IP.
					Intent intent=new Intent(context, SettingRemotePwdActivity.class);
					intent.putExtra("repeateruuId", repeater.getRepeateruuId());
					intent.putExtra("mac", repeater.getRepeaterMac());
					intent.putExtra("moduelIp", repeater.getRepeaterIp());
					startActivity(intent);
				}
				else if(item.drawableId==R.drawable.icon_delete2){
					if(NetUtil.isNetworkAvailable()==false){
						ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.t_netnotconnected));
						return;
					}
					if(repeater!=null && !repeater.isEmptyRepeater() && !RemoteUtils.getInstance().isRepeaterOwner(SharedPreferencesUtils.getInstance().getUserName(), repeater.getOwnerAccount())){
						ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), R.string.settingNotOwner);
						return;
					}
					if(repeater!=null && (repeater.getNetwork()==1
							|| (!repeater.getWifiSsId().equals(RemoteUtils.getInstance().getSSid())) || NetUtil.isMobile())){
						ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.settingNotWifi));
						return;
					}
					// Delete gets the same owner and Wi-Fi checks, but unlike save it does not
					// require the repeater to be online.
					deleteRepeaterConfirm();
				}
			}
		});
	}

	
  	//========保存控制器流程====
	private void saveRepeaterConfirm(){
		// The name must be non-empty after trimming. Otherwise a toast asks for it and no dialog
		// is shown.
		if(text_repeater_name.getText()==null || "".equalsIgnoreCase(text_repeater_name.getText().toString().trim())){
			ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.t_pls_inputequname));
			return;
		}
		new AlertDialog.Builder(context)
		.setTitle(getString(R.string.t_Prompt))
		.setMessage(getString(R.string.v_confirm_save))
		.setNegativeButton(getString(R.string.cancel),new android.content.DialogInterface.OnClickListener() {  
			@Override  
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}  
		})
		.setPositiveButton(getString(R.string.ok), new android.content.DialogInterface.OnClickListener() {  
			@Override  
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// The confirmed save reads the repeater from storage again, so the edited name and
				// zone are applied to the stored row rather than to the copy loaded in onCreate.
				if(repeater!=null && !repeater.isEmptyRepeater()){
					LogUtil.e(getString(R.string.save)+String.valueOf(repeater));
					repeater=RepearterDaoImpl.getInstance().findRepeaterByUUid(repeater.getRepeateruuId(),SharedPreferencesUtils.getInstance().getUserName());//重新刷新
					repeater.setRepeaterName(text_repeater_name.getText().toString().trim());
					// An empty zone value falls back to zone 8 with the default city text, the
					// same default shown by initData.
					if(choice_timezone_value.getText()!=null 
							&& !"".equalsIgnoreCase(choice_timezone_value.getText().toString())){
						repeater.setRepeaterZoneId(choice_timezone_value.getText().toString().trim());
						repeater.setRepeaterZoneText(String.valueOf(choice_timezone_txt.getText()));
					}
					else{
						//==========更新数据============
						repeater.setRepeaterZoneId(String.valueOf(8));
						repeater.setRepeaterZoneText(getString(R.string.v_default_city));
					}
					LogUtil.e("保存:"+repeater.getRepeaterMac()+"   "+repeater.getRepeateruuId()+"   "+repeater.getRepeaterIp()+" 设备数量:"+equmentListAdapter.getItems().size());
					// The network-type and SSID checks are repeated after the dialog, since the
					// phone may have changed networks while it was open.
					if(repeater.getNetwork()!=1 && (repeater.getWifiSsId().equals(RemoteUtils.getInstance().getSSid()))){
						electricalList = equmentListAdapter.getItems();
						if(electricalList!=null){
							for(int j=0;j<electricalList.size();j++){
								// New electricals get their key and uuid here, before
								// saveOrUpdateRepeater, so message 4 already sees them with a
								// mainKeyId.
								if(RemoteUtils.isEmpty(electricalList.get(j).getMainKeyId())){
									//==========说明是新建的===========
									electricalList.get(j).setMainKeyId(RemoteUtils.getInstance().getUUID());
									electricalList.get(j).setElectricaluuId(RemoteUtils.getInstance().getUUID());
								}
							}
						}
						// The adapter is refreshed with the same list object, which now holds the
						// assigned ids.
						saveOrUpdateRepeater(repeater,electricalList);
						equmentListAdapter.refresh(electricalList);
					}
					else{
						ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(),getString(R.string.v_notconnet));
					}
				}
				else{
					// Reached when the screen has no usable repeater.
					ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.v_savefail_notequ));
				}
			}  
		})  
		.create()
		.show();  
	}
	
	//=========删除控制器流程=========
    private void deleteRepeaterConfirm(){
		// Asks for confirmation, then checks ownership again, and on OK sends the delete and
		// clears the local configuration for the repeater.
		new AlertDialog.Builder(context)
		.setTitle(getString(R.string.t_Prompt))
		.setMessage(getString(R.string.v_confirm_delte2))
		.setNegativeButton(getString(R.string.cancel),new android.content.DialogInterface.OnClickListener() {  
			@Override  
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}  
		})
		.setPositiveButton(getString(R.string.ok), new android.content.DialogInterface.OnClickListener() {  
			@Override  
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if(repeater!=null && !repeater.isEmptyRepeater()){
					LogUtil.e(getString(R.string.v_optdelete)+String.valueOf(repeater));
					// Ownership is checked again at confirm time, with the same rule as the menu
					// guard.
					if(repeater!=null && !repeater.isEmptyRepeater() && !RemoteUtils.getInstance().isRepeaterOwner(SharedPreferencesUtils.getInstance().getUserName(), repeater.getOwnerAccount())){
						ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), R.string.settingNotOwner);
						return;
					}
					// The delete request is sent, and the local configuration is removed
					// right away without waiting for its reply. The sync result arrives on
					// tag_delete_repeater as message 98 or 94, with a 50 s timeout after that. The
					// repeater is read again first, since a save's sync stores it under a new key.
					repeater=getRepeaterByRepeaterUUID(repeater.getRepeateruuId());
					deleteRepearFromService(repeater);
					RepearterDaoImpl.getInstance().deleteRepeaterAllSysconfig(repeater,SharedPreferencesUtils.getInstance().getUserName());
					//==========同步==============
					EventBus.getDefault().post(new LocalSyncNotEvent(true,"tag_delete_repeater"));
					// Cleared by message 98 or 94; otherwise, after 50 s, the dialogs close and
					// the timeout toast shows.
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							closeProgressDialogNew();
							closeMessageDialog();
							ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(),  getString(R.string.t_opttimeout));
						}
					}, 50000L);
				}
			}  
		})  
		.create()
		.show();  
	}
	
	/**
	 * Posts the removal request addressed by uuid, MAC and IP, and registers its business id as
	 * awaited. Its reply reaches onAsyncTaskResult, which has no case for this id. Failures while
	 * building or posting are only logged.
	 */
	private void deleteRepearFromService(Repeater repeater){
		try {
			RepeaterRequestEvent repeaterRequestEvent=new RepeaterRequestEvent();
			repeaterRequestEvent.setClientRequestId(TLVParseUtils.getInstance().byteArrayToShort(XEncryptByteUtil.getInstance().getClientRequestUUID()));
			repeaterRequestEvent.setRepeaterUuid(repeater.getRepeateruuId());
			repeaterRequestEvent.setMac(repeater.getRepeaterMac());
			repeaterRequestEvent.setNewMouleIp(repeater.getRepeaterIp());
			repeaterRequestEvent.setRequestUuid(RemoteUtils.getInstance().getUUID());
			repeaterRequestEvent.setRequestBusinessId(IRemoteConstant.request_business_remove_repeater_from_service);
			EventBus.getDefault().post(repeaterRequestEvent);
			putListenerEvent(IRemoteConstant.request_business_remove_repeater_from_service);
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}
	}
	
	/**
	 * Lookups are scoped to the current user name, so the same uuid under another account is not
	 * found.
	 */
	private Repeater getRepeaterByRepeaterUUID(String repeateruuId){
		LogUtil.e("getRepeaterByRepeaterUUID = "+repeateruuId);
		return RepearterDaoImpl.getInstance().findRepeaterByUUid(repeateruuId,SharedPreferencesUtils.getInstance().getUserName());
	}

	/**
	 * Loads the repeater's electricals for the current user. An empty or null result leaves the
	 * adapter as it is, and nothing loads when the repeater is null or empty.
	 */
	private void getElectricalList(){
		LogUtil.e("repeater="+repeater);
		if(repeater!=null && !repeater.isEmptyRepeater()){
			List<Electrical> electricalList=ElectricalDaoImpl.getInstance().findElectricalByRepeaterUuId(repeater.getRepeateruuId(),SharedPreferencesUtils.getInstance().getUserName());
			LogUtil.e("repeater.getRepeateruuId="+repeater.getRepeateruuId()+" electricalList="+electricalList);
			if(electricalList!=null && electricalList.size()>0){
				equmentListAdapter.refreshNew(electricalList);
				equmentListAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Handles the timezone chooser's result. The display text comes from extra "keytext" and the
	 * zone value from extra "value"; saveRepeaterConfirm later reads the value.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtil.e("requestCode:" + requestCode + " resultCode=" + resultCode
				+ " Intent:" + data);
		switch (requestCode) {
		//跳转到选择时区
		case IRemoteConstant.request_code_choice_timezone:
			// No data means the chooser returned nothing, so the current zone stays.
			if(data==null){
				return;
			}
			String keytext=data.getStringExtra("keytext");
			String typeValue=data.getStringExtra("value");
			choice_timezone_txt_tip.setText(getString(R.string.v_timezone2));
			choice_timezone_txt.setText(keytext);
			choice_timezone_value.setText(typeValue);
			// A chosen zone counts as an edit, just like typing in the name field.
			isEditChanged=true;
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * the popupwindow is visibility??
	 * @return
	 */
	public boolean isShowing() {
	    // True only while a popup exists and is on screen; onDismissSearchView sets the reference
	    // to null once it closes.
	    return remotepwdPopup != null && remotepwdPopup.isShowing();
	}
	
	/**
	 * close the pop
	 */
	public void onDismissSearchView() {
	    // Run by the dismiss listener, so remotepwdPopup becomes null after any dismissal.
	    // text_remotepwd_name keeps pointing at the last popup's field.
	    if (remotepwdPopup != null) {
	        if (remotepwdPopup.isShowing()) {
	        	remotepwdPopup.dismiss();
	        }
	        remotepwdPopup = null;
	    }
	}
	
	/**
	 * close
	 * @param v
	 */
	public void closePopup(View v) {
	    // The view argument is ignored; closing always acts on the current password popup.
	    dismissSearchView();
	}

	/**
	 * close
	 */
	public void dismissSearchView() {
	    // Dismisses only a visible popup; the dismiss listener then clears the reference.
	    if (isShowing()) {
	    	remotepwdPopup.dismiss();
	    }
	}
	
		/**
		 * Builds a new full-screen password popup on each call, wiring its close, cancel and OK
		 * buttons to onClick.
		 */
		public void showPopWin(Context context){
			if(isShowing()){
				remotepwdPopup.dismiss();
			}
			// checkNet returning -1 means no network: a toast is shown and no popup is built.
			int k=NetUtil.checkNet();
			if(k==-1){
				ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), R.string.net_not_connect);
				return;
			}
			// The popup view and its fields are rebound, so later reads of text_remotepwd_name see
			// this popup's input.
			remotepwd_popupView= LayoutInflater.from(context).inflate(R.layout.remote_pwd_popup, null);
			remotepwd_close_=(ImageButton)remotepwd_popupView.findViewById(R.id.remotepwd_close_);
			remotepwd_close_.setOnClickListener(this);
			text_remotepwd_name=(EditText)remotepwd_popupView.findViewById(R.id.text_remotepwd_name);
			remotepwd_btn_cancel=(Button)remotepwd_popupView.findViewById(R.id.remotepwd_btn_cancel);
			remotepwd_btn_cancel.setOnClickListener(this);
			remotepwd_btn_ok=(Button)remotepwd_popupView.findViewById(R.id.remotepwd_btn_ok);
			remotepwd_btn_ok.setOnClickListener(this);
			remotepwdPopup=new PopupWindow(remotepwd_popupView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			PopupWindowUtil.initPopup(remotepwdPopup, context.getResources().getDrawable(R.drawable.black_bg));
			// Showing is posted to the UI thread and skipped if the activity is already finishing.
			// The dismiss listener is attached after showAtLocation.
			runOnUiThread(new Runnable() {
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

	/**
	 * Routes clicks by view id: back, title-bar menu, timezone chooser, and the password popup's
	 * close, cancel and OK buttons.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		//==========top部分===========
		if (id == R.id.image_fragment_top_back) {
			finish();
			overridePendingTransition(R.anim.text_slide_in_right,
				R.anim.text_slide_out_left);
		}
		else if (id == R.id.textview_fragment_right_name) {
			// The menu opens only for the owner and only on a non-mobile network. The menu items
			// repeat these checks and also compare the Wi-Fi SSID.
			if(repeater!=null && !repeater.isEmptyRepeater() && !RemoteUtils.getInstance().isRepeaterOwner(SharedPreferencesUtils.getInstance().getUserName(), repeater.getOwnerAccount())){
				ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), R.string.settingNotOwner);
				return;
			}
			if(NetUtil.isNetworkAvailable()==false || NetUtil.isMobile()){
				ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), R.string.settingNotWifi);
				return;
			}
			titlePopup.show(v);
		}
		//==========main部分===========
		else if (id == R.id.choice_aera_btn) {
			// The result returns through onActivityResult with request_code_choice_timezone.
			Intent intent=new Intent(context, ChoiceTimeZoneActivity.class);
			startActivityForResult(intent, IRemoteConstant.request_code_choice_timezone);
			overridePendingTransition(R.anim.text_slide_in_right,
					R.anim.text_slide_out_left);
		}
		//==============密码弹窗信息================
		else if (id == R.id.remotepwd_close_ || id == R.id.remotepwd_btn_cancel) {
			// Close and cancel both only dismiss the popup; nothing typed is kept or sent.
			closePopup(v);
		}
		else if (id == R.id.remotepwd_btn_ok) {
			//==========保存===========
			saveRemotePwd();
		}
	}
	
	/**
	 * Rejects a missing or empty password (spaces are not trimmed) with a toast. Otherwise it
	 * sends message 1, which closes the popup and sends the request.
	 */
	private void saveRemotePwd(){
		// The field is null until showPopWin has run once.
		if(text_remotepwd_name==null || text_remotepwd_name.getText()==null || "".equalsIgnoreCase(text_remotepwd_name.getText().toString())){
			ToastUtil.getInstance().showToast(this, getString(R.string.t_inputpwd));
			return;
		}
		//=================发送到远程=================
		mHandler.sendEmptyMessage(1);
	}
	@Override
	protected void onStart() {
		super.onStart();
		
	}
	/**
	 * A progress dialog left open when the screen stops is closed here.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		closeProgressDialog(context);
		
	}
	/**
	 * Unregisters from the bus, ending the subscriptions started in onCreate.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		LogUtil.ee("=============ondestory()");
		EventBus.getDefault().unregister(this);
	}
	
	/**
	 * Besides closing the screen, hides the keyboard and after 200 ms clears every queued message
	 * and runnable on mHandler. Pending 50 s timeouts and 7778 therefore never fire after the
	 * screen closes.
	 */
	@Override
	public void finish() {
		super.finish();
		hideKeyBoard(getWindow().getDecorView());
		if(mHandler!=null){
			// The clear is delayed 200 ms, so work posted during those 200 ms is still removed,
			// while the exit animation starts at once.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					LogUtil.e(getClass().getSimpleName()+" on finish() > remoteCallBackAndMessages ");
					mHandler.removeCallbacksAndMessages(null);
				}
			}, 200);
		}
	}
}
