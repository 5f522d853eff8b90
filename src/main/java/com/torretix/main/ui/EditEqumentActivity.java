/*
 * Edits one stored infrared appliance, looked up by the "equmentUUID" intent extra for the
 * logged-in user. The form is filled from that record, and child screens return a new type,
 * controller or control code through onActivityResult. Saving checks the form, renames the room
 * item, then sends message 1 to the handler. That message stores the record and posts a local sync
 * tagged "edit_equment", whose LocalSyncDoneEvent comes back as handler message 88 or 84. Result
 * "10220" opens a dialog that re-syncs under "tag_edit_equment_confirm", answered by 488 or 484.
 * One handler runs every step, and its removeCallbacksAndMessages calls cancel the pending 50 s
 * timeouts.
 */
package com.torretix.main.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.torretix.main.BaseApplication;
import com.torretix.main.R;
import com.torretix.main.bus.ChangeTabEvent;
import com.torretix.main.bus.EqumentChangeEvent;
import com.torretix.main.bus.EventBus;
import com.torretix.main.bus.LocalSyncDoneEvent;
import com.torretix.main.bus.LocalSyncEvent;
import com.torretix.main.bus.LocalSyncNotEvent;
import com.torretix.main.bus.RepeaterRequestEvent;
import com.torretix.main.bus.RepeaterResponseEvent;
import com.torretix.main.constant.IRemoteConstant;
import com.torretix.main.dao.ElectricalDaoImpl;
import com.torretix.main.dao.LocalSyncEntityDaoImpl;
import com.torretix.main.dao.RepearterDaoImpl;
import com.torretix.main.dao.RoomEntityDaoImpl;
import com.torretix.main.domain.Electrical;
import com.torretix.main.domain.LocalSyncEntity;
import com.torretix.main.domain.Repeater;
import com.torretix.main.kstTool.KstDialogUtil;
import com.torretix.main.kstTool.WeakHandlerO;
import com.torretix.main.pojo.ResultCheckVo;
import com.torretix.main.pojo.WriteRepeaterVo;
import com.torretix.main.tlv.TLVParseUtils;
import com.torretix.main.util.LogUtil;
import com.torretix.main.util.NetUtil;
import com.torretix.main.util.RemoteUtils;
import com.torretix.main.util.SharedPreferencesUtils;
import com.torretix.main.util.ToastUtil;
import com.torretix.main.util.XEncryptByteUtil;

import org.simple.eventbus.Subscriber;

public class EditEqumentActivity extends BaseActivity implements View.OnClickListener {
	private EditText text_equment_name;
	/**
	 * Keeps the appliance name as loaded; resetFailOpt writes it back onto the room item when a
	 * save fails or times out.
	 */
	private TextView textview_hidename;
	private Button choice_equmenttype_btn;
	private Button choice_repear_btn;
	private Button config_contrlcode_btn;
	private TextView image_fragment_top_back;
	private TextView textview_fragment_right_name;
	private TextView textview_fragment_top_name;
	private ImageView imageview_isselect;
	private TextView choice_equtype_text;
	private TextView choice_equtype_text_tip;
	/**
	 * Holds the type value rather than its display label; it is required before choosing a control
	 * code and is saved as the electrical type.
	 */
	private TextView choice_equtype_value;
	private TextView choice_repear_text;
	private TextView choice_repear_text_tip;
	/**
	 * Holds the controller uuid; saving trims it before writing it as the repeater uuid.
	 */
	private TextView choice_repear_value;
	private TextView equment_hide_id;
	/**
	 * Holds the chosen control code id; saving is refused while it is empty.
	 */
	private TextView control_code_hideId;
	private TextView control_code_Text;
	private Button delete_equment_btn;
	private Context context;
	/**
	 * Stays null when the intent has no "equmentUUID" extra; initData then only shows a toast.
	 */
	private String equmentUUID=null;
	/**
	 * Set only by initData from the appliance's stored controller. A new controller chosen in
	 * onActivityResult changes only the text views, so requests and the control code screen still
	 * use this loaded controller.
	 */
	private Repeater repeater = null;
	private PowerManager.WakeLock mWakeLock;
	/**
	 * Replaced by each control code result, even when that result is null; on save it is written
	 * only when not empty, so the stored array is kept otherwise.
	 */
	private String controlCodeArray="";
	
	/**
	 * These three and codeindex start from the stored appliance and are replaced by a control code
	 * result. They are passed to ChoiceContrlCodeActivityN and written back on save.
	 */
	private String productorid="";
	private String controlmodeid = "";
	private String codeid = "";
	/**
	 * -1 until loaded; a control code result without a "codeindex" extra also sets it back to -1.
	 */
	private int codeindex = -1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = getLayoutInflater().inflate(R.layout.frament_equment_edit, null, false);
		// requestWindowFeature must run before setContentView, because Android refuses window
		// features once content has been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(view);
		this.context = this;
		
		EventBus.getDefault().register(this);
		BaseApplication.getInstance().addActivity(this);
		Intent intent = this.getIntent();
		// Runs before initData, which writes into the views that initView looks up.
		initView(view);
		if(intent!=null&&intent.getStringExtra("equmentUUID")!=null){
			this.equmentUUID = intent.getStringExtra("equmentUUID");
		}
		PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
		// Keeps the screen on, dimmed at least, and wakes it if off, while this screen is
		// visible. onStop releases it and onStart takes it again.
		mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, this.getClass().getName());
		// The lock is reference counted by default; onStart acquires only when it is not already
		// held, so it never counts twice.
		mWakeLock.acquire();
		initData();
	}
	
	//初始化数据
	private void initData() {
		// 查找电器信息
		if(this.equmentUUID!=null&&!"".equals(this.equmentUUID)){
			// The lookup is scoped to the logged-in user name, as is every later DAO call here.
			Electrical electrical = ElectricalDaoImpl.getInstance().findElectricalByUuId(this.equmentUUID,SharedPreferencesUtils.getInstance().getUserName());
			if(electrical!=null&&!electrical.isEmpty()){
				productorid = electrical.getProductorId();
				controlmodeid = electrical.getControlmodeid();
				codeindex = electrical.getCodeindex();
				codeid = electrical.getControluuId();
				controlCodeArray = electrical.getControlCodeArray();
				this.text_equment_name.setText(electrical.getElectricalName());
				// Moves the cursor to the end of the loaded name.
				this.text_equment_name.setSelection(this.text_equment_name.getText().length());
				this.textview_hidename.setText(electrical.getElectricalName());
				this.equment_hide_id.setText(electrical.getElectricaluuId());
				// 按类型值在数组中查找对应的类型名称
			    String[] devicetype_irStr = this.getResources().getStringArray(R.array.devicetype_ir);// 获取红外设备类型
			    String[] devicetype_ir_valueStr = this.getResources().getStringArray(R.array.devicetype_ir_value);
			    // Defaults to 0, so a type missing from the value array shows the first label. If
			    // the stored type matches the third value (ignoring case), index 2 picks the third
			    // label. The two arrays must be parallel.
			    int xIndex=0;
			    for (int i = 0; i < devicetype_ir_valueStr.length; i++) {
					if (devicetype_ir_valueStr[i].equalsIgnoreCase(electrical.getElectricalType())) {
						xIndex = i;
						break;
					}
				}
			    this.choice_equtype_text_tip.setText(this.getString(R.string.v_equ_type));
				this.choice_equtype_text.setText(devicetype_irStr[xIndex]);
				this.choice_equtype_value.setText(electrical.getElectricalType());
				// 查找主控信息
				repeater = RepearterDaoImpl.getInstance().findRepeaterByUUid(electrical.getRepeateruuId(), SharedPreferencesUtils.getInstance().getUserName());
				if(repeater!=null&&!repeater.isEmptyRepeater()){
					this.choice_repear_text.setText(repeater.getRepeaterName());
					this.choice_repear_text_tip.setText(this.getString(R.string.v_Controller));
					this.choice_repear_value.setText(repeater.getRepeateruuId());
				}
				// The right-hand title view is the save trigger; it becomes visible only when the
				// appliance was found.
				this.textview_fragment_right_name.setVisibility(View.VISIBLE);
				this.control_code_hideId.setText(electrical.getControluuId());
				this.control_code_Text.setText(this.getString(R.string.v_choice_ctrlcode));
				
				// The check mark shows whether a control code id is already set.
				if(!RemoteUtils.isEmpty(electrical.getControluuId())){
					imageview_isselect.setVisibility(View.VISIBLE);
				}else{
					imageview_isselect.setVisibility(View.INVISIBLE);
				}
			}
		}else{
			 ToastUtil.getInstance().showToast(EditEqumentActivity.this, getString(R.string.v_camera_idnotexist));
		}
		// Attached on every path, although initView hides this button.
		this.delete_equment_btn.setOnClickListener(this);
	}

	// 按钮控件初始化监听控件
	private void initView(View view) {
		text_equment_name = (EditText) view.findViewById(R.id.text_equment_name);
		textview_hidename = (TextView) view.findViewById(R.id.textview_hidename);
		choice_equmenttype_btn = (Button) view.findViewById(R.id.choice_equmenttype_btn);
		choice_repear_btn = (Button) view.findViewById(R.id.choice_repear_btn);
		config_contrlcode_btn = (Button) view.findViewById(R.id.config_contrlcode_btn);
		config_contrlcode_btn.setOnClickListener(this);
		textview_fragment_top_name = (TextView) view.findViewById(R.id.textview_fragment_top_name);
		textview_fragment_top_name.setText(this.getString(R.string.v_edit_repeater));
		textview_fragment_right_name = (TextView) view.findViewById(R.id.textview_fragment_right_name);
		this.textview_fragment_right_name.setVisibility(View.INVISIBLE);
		imageview_isselect = (ImageView) view.findViewById(R.id.imageview_isselect);
		image_fragment_top_back =  (TextView) view.findViewById(R.id.image_fragment_top_back);
		image_fragment_top_back.setText(getString(R.string.v_goback));
		textview_fragment_right_name.setOnClickListener(this);
		image_fragment_top_back.setOnClickListener(this);
		
		choice_equtype_text = (TextView) view.findViewById(R.id.choice_equtype_text);
		choice_equtype_text_tip = (TextView) view.findViewById(R.id.choice_equtype_text_tip);
		choice_equtype_value = (TextView) view.findViewById(R.id.choice_equtype_value);
		choice_repear_text = (TextView) view.findViewById(R.id.choice_repear_text);
		choice_repear_text_tip = (TextView) view.findViewById(R.id.choice_repear_text_tip);
		choice_repear_value = (TextView) view.findViewById(R.id.choice_repear_value);
		equment_hide_id = (TextView) view.findViewById(R.id.equment_hide_id);
		
		control_code_Text = (TextView) view.findViewById(R.id.control_code_Text);
		control_code_hideId = (TextView) view.findViewById(R.id.control_code_hideId);
		delete_equment_btn = (Button) view.findViewById(R.id.delete_equment_btn);
		delete_equment_btn.setVisibility(View.GONE);
	}
	
	/**
	 * Request codes must match those given to startActivityForResult: request_code_equmenttype
	 * type, request_code_repear controller, request_code_controlcode control code. A null result
	 * leaves the form unchanged.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtil.e("requestCode:"+requestCode+" resultCode="+resultCode+" Intent:"+data);
		if(requestCode==IRemoteConstant.request_code_equmenttype){//设备分类
			// Returning here also skips super.onActivityResult. resultCode is not checked, so only
			// a null Intent leaves the form unchanged.
			if(data==null){return ;}
			String keytext = data.getStringExtra("keytext");
			String typeValue = data.getStringExtra("value");
			this.choice_equtype_text_tip.setText(this.getString(R.string.v_equ_type));
			this.choice_equtype_text.setText(keytext);
			this.choice_equtype_value.setText(typeValue);
		}else if(requestCode==IRemoteConstant.request_code_repear){//切换主控
			if(data==null){return ;}
			String keytext = data.getStringExtra("keytext");
			String typeValue = data.getStringExtra("value");
			this.choice_repear_text_tip.setText(this.getString(R.string.v_Controller));
			this.choice_repear_text.setText(keytext);
			this.choice_repear_value.setText(typeValue);
		}else if(requestCode==IRemoteConstant.request_code_controlcode){
			if(data==null){return ;}
			String codeArray = data.getStringExtra("keytext");
			String typeValue = data.getStringExtra("value");
			productorid = data.getStringExtra("productorid");
			controlmodeid = data.getStringExtra("controlmodeid");
			// -1 when the child screen returns no index.
			codeindex = data.getIntExtra("codeindex", -1);
			String ctrlCodeText ;
			// Both branches set the same label; only the check mark's visibility depends on
			// whether an id came back.
			if(RemoteUtils.isEmpty(typeValue)){
				ctrlCodeText = this.getString(R.string.v_choice_ctrlcode);
				imageview_isselect.setVisibility(View.INVISIBLE);
			}else{
				ctrlCodeText = this.getString(R.string.v_choice_ctrlcode);
				imageview_isselect.setVisibility(View.VISIBLE);
			}
			controlCodeArray = codeArray;
			this.control_code_Text.setText(ctrlCodeText);
			this.control_code_hideId.setText(typeValue);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The tag matches the LocalSyncNotEvent posted by handler message 1. The work moves to the
	 * handler, so the UI changes happen on the main thread.
	 */
	@Subscriber(tag = "edit_equment")
	public synchronized void onAsyncTaskResult(LocalSyncDoneEvent event) {
		try {
			LogUtil.e("返回:" + event);
			if (event.isSuccess()) {
				handler.sendEmptyMessage(88);
			} else {
				// The code is boxed as an Integer; message 84 turns it back into text with
				// String.valueOf, so a code of 10220 compares equal to "10220".
				handler.obtainMessage(84, Integer.valueOf(event.getResultCode())).sendToTarget();
			}
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}
	}
	
	/**
	 * The tag matches the LocalSyncEvent posted from synRepeaterConfirm. Results go to 488 and
	 * 484, which never reopen the conflict dialog.
	 */
	@Subscriber(tag = "tag_edit_equment_confirm")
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
	
	private void synRepeaterConfirm(String resultCode) {
		// Only "10220" opens the dialog; any other code does nothing here.
		if(resultCode!=null&&"10220".equals(resultCode)){
			new AlertDialog.Builder(this.context).setTitle(getString(R.string.t_Prompt))
			.setMessage(this.getString(R.string.v_sync_diff))
			.setNegativeButton(this.getString(R.string.v_updatef_local),new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,int which) {
						dialog.dismiss();
						// If no sync entity exists for the account, the dialog just closes and no
						// sync or timeout starts.
						LocalSyncEntity localSyncEntity = LocalSyncEntityDaoImpl.getInstance().findObjByAccount(SharedPreferencesUtils.getInstance().getUserName());
						if(localSyncEntity!=null&&!localSyncEntity.isEmpty()){
							String currDateN = RemoteUtils.getInstance().getCurrDateNow();
							// The key is the user name plus "_serverlastupdatedate"; when it is
							// absent, the current time is used.
							String serverLastUpdate = SharedPreferencesUtils.getInstance().getStringValByKey(SharedPreferencesUtils.getInstance().getUserName()+"_serverlastupdatedate", currDateN);
							LogUtil.e("currDateN="+currDateN+" serverLastUpdate="+serverLastUpdate);
							localSyncEntity.setLastupdatetime(serverLastUpdate);
							LocalSyncEntityDaoImpl.getInstance().updateLocalSyncEntity(localSyncEntity);
							// This progress dialog is closed by closeProgressDialogNew in 484, 488
							// or the 7778 timeout.
							KstDialogUtil.getInstance().showProgressDialog(EditEqumentActivity.this.context, 0, "");
							EventBus.getDefault().post(new LocalSyncEvent(true,false,"tag_edit_equment_confirm"));
							// Fires the 7778 timeout after 50 s; 484 and 488 cancel it by clearing
							// the handler queue.
							handler.sendEmptyMessageDelayed(7778, 50000L);
						}
					}
				}).setPositiveButton(this.getString(R.string.v_updatef_server),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							dialog.dismiss();
							LocalSyncEntity localSyncEntity = LocalSyncEntityDaoImpl.getInstance().findObjByAccount(SharedPreferencesUtils.getInstance().getUserName());
							if(localSyncEntity!=null&&!localSyncEntity.isEmpty()){
								// 清空上次同步时间
								localSyncEntity.setLastsyntime("");
								localSyncEntity.setLastupdatetime(RemoteUtils.getInstance().getCurrDateNow());
								LocalSyncEntityDaoImpl.getInstance().updateLocalSyncEntity(localSyncEntity);
								KstDialogUtil.getInstance().showProgressDialog(EditEqumentActivity.this.context, 0, "");
								EventBus.getDefault().post(new LocalSyncEvent(false,false,"tag_edit_equment_confirm"));
								handler.sendEmptyMessageDelayed(7778, 50000L);
							}
						}
					}
				).create().show();
		}
	}
	
	//更新电器信息
	private void modifyEqument(Electrical electrical){
		// Closed again through 88, 84 or the message 1 timeout, not by message 1 itself.
		this.showProgressDialog(context, this.getString(R.string.t_Prompt),this.getString(R.string.v_saveing));
		RepeaterRequestEvent repeaterRequestEvent = new RepeaterRequestEvent();
		
		// The request id is the short built from the bytes of a fresh client request UUID.
		repeaterRequestEvent.setClientRequestId(TLVParseUtils.getInstance().byteArrayToShort(XEncryptByteUtil.getInstance().getClientRequestUUID()));
		// Needs repeater to be non-null, which holds only when initData found the controller.
		repeaterRequestEvent.setNewMouleIp(this.repeater.getRepeaterIp());
		repeaterRequestEvent.setMac(this.repeater.getRepeaterMac());
		repeaterRequestEvent.setRepeaterUuid(this.repeater.getRepeateruuId());
		repeaterRequestEvent.setRequestUuid(RemoteUtils.getInstance().getUUID());
		// Only this request data goes on: message 1 stores the appliance locally and starts the
		// sync. The id set below is the one onAsyncTaskResult checks for saves.
		repeaterRequestEvent.setRequestData(new WriteRepeaterVo(this.repeater, electrical));
		repeaterRequestEvent.setRequestBusinessId(IRemoteConstant.request_business_modify_repeater_info_to_editequmentactivity);
		Message msg = handler.obtainMessage();
		msg.what=1;
		msg.obj = repeaterRequestEvent.getRequestData();
		handler.sendMessage(msg);
	}
	
	//删除电器信息
	private void remoteEqument(Electrical electrical){
		this.showProgressDialog(context, this.getString(R.string.t_Prompt),this.getString(R.string.v_deleteing));
		// 删除主控电器
		RepeaterRequestEvent repeaterRequestEvent = new RepeaterRequestEvent();
		
		repeaterRequestEvent.setClientRequestId(TLVParseUtils.getInstance().byteArrayToShort(XEncryptByteUtil.getInstance().getClientRequestUUID()));
		repeaterRequestEvent.setNewMouleIp(this.repeater.getRepeaterIp());
		repeaterRequestEvent.setMac(this.repeater.getRepeaterMac());
		repeaterRequestEvent.setRepeaterUuid(this.repeater.getRepeateruuId());
		repeaterRequestEvent.setRequestUuid(RemoteUtils.getInstance().getUUID());
		repeaterRequestEvent.setRequestData(new WriteRepeaterVo(this.repeater, electrical));
		repeaterRequestEvent.setRequestBusinessId(IRemoteConstant.request_business_delete_equment_to_editequmentactivity);
		Message msg = handler.obtainMessage();
		// Message 3 deletes the local record and navigates away at once, with no sync result
		// awaited.
		msg.what=3;
		msg.obj = repeaterRequestEvent.getRequestData();
		handler.sendMessage(msg);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.config_contrlcode_btn:
			
			// A type is required first, because it is passed to the control code screen as
			// "deviceType".
			if(this.choice_equtype_value.getText()==null||"".equalsIgnoreCase(this.choice_equtype_value.getText().toString())){
				ToastUtil.getInstance().showToast(context, this.getString(R.string.t_pls_inputequtype));
				return ;
			}
			if(this.choice_repear_value.getText()==null||"".equals(this.choice_repear_value.getText().toString().trim())){
				ToastUtil.getInstance().showToast(context, "设备不能为空");
				return ;
			}
		    Intent intent = new Intent(this.context,ChoiceContrlCodeActivityN.class);
		    intent.putExtra("mac", repeater.getRepeaterMac());
		    intent.putExtra("moduelIp", repeater.getRepeaterIp());
		    // getText() returns a CharSequence, so "repeaterUUID" and "deviceType" travel as
		    // CharSequence extras, not Strings.
		    intent.putExtra("repeaterUUID", this.choice_repear_value.getText());
		    intent.putExtra("deviceType", this.choice_equtype_value.getText());
		    intent.putExtra("isFirstSetting","0");//不是第一次设置
		    intent.putExtra("repeaterName",repeater.getRepeaterName());
		    intent.putExtra("equmentName", text_equment_name.getText().toString());
		    
		    intent.putExtra("productorid", productorid); 
		    intent.putExtra("controlmodeid", controlmodeid); 
		    intent.putExtra("codeindex", codeindex); 
		    // Sends the id currently shown in the form, which may differ from the codeid field set
		    // at load.
		    intent.putExtra("codeid", this.control_code_hideId.getText().toString()); 
		    // 选择控制码
			this.startActivityForResult(intent, IRemoteConstant.request_code_controlcode);
			this.overridePendingTransition(R.anim.text_slide_in_right, R.anim.text_slide_out_left);
			break;
		case R.id.image_fragment_top_back:
			this.finish();
			this.overridePendingTransition(R.anim.text_slide_in_right, R.anim.text_slide_out_left);
			break;
		case R.id.textview_fragment_right_name:
			// The owner and network checks run only when a controller was loaded. Mobile data
			// counts as not allowed, so saving needs a non-mobile connection.
			if(repeater!=null&&!repeater.isEmptyRepeater()){
				if(!RemoteUtils.getInstance().isRepeaterOwner(SharedPreferencesUtils.getInstance().getUserName(), repeater.getOwnerAccount())){
					ToastUtil.getInstance().showToast(context, R.string.settingNotOwner);
					return;
				}
				if(!NetUtil.isNetworkAvailable()||NetUtil.isMobile()){
					ToastUtil.getInstance().showToast(context, R.string.settingNotWifi);
					return ;
				}
			}
			if(text_equment_name.getText() == null||"".equals(text_equment_name.getText().toString().trim())){
				ToastUtil.getInstance().showToast(context, getString(R.string.t_pls_inputequname));
				return ;
			}
			//更新
			Electrical electrical = ElectricalDaoImpl.getInstance().findElectricalByUuId(this.equmentUUID,SharedPreferencesUtils.getInstance().getUserName());
			if(electrical!=null&&!electrical.isEmpty()){
				// These values are set before the control code check; an early return below leaves
				// this copy unsaved.
				electrical.setElectricalName(text_equment_name.getText().toString());
				electrical.setElectricalType(this.choice_equtype_value.getText().toString());
				electrical.setRepeateruuId(this.choice_repear_value.getText().toString().trim());
				if(RemoteUtils.isEmpty(this.control_code_hideId.getText().toString())){
					 ToastUtil.getInstance().showToast(context, this.getString(R.string.t_pls_choicectrlcode));
					 return ; 
				}
				// The name is compared trimmed here but saved untrimmed above.
				boolean isExsits = ElectricalDaoImpl.getInstance().isExsitElecName(equmentUUID,text_equment_name.getText().toString().trim(),SharedPreferencesUtils.getInstance().getUserName());
				if(isExsits){
					ToastUtil.getInstance().showToast(context, this.getString(R.string.t_exist_name));
					return ; 
				}
				if(this.control_code_hideId!=null&&!"".equals(this.control_code_hideId.getText().toString().trim())){
					electrical.setControluuId(this.control_code_hideId.getText().toString());
					// An empty array from the control code screen keeps the stored one.
					if(!RemoteUtils.isEmpty(controlCodeArray)){
						electrical.setControlCodeArray(controlCodeArray);
					}
					
				}
				electrical.setProductorId(productorid);
				electrical.setCodeindex(codeindex);
				// The major type is always forced to "infrared" before saving.
				electrical.setMajortype("infrared");
				electrical.setControlmodeid(controlmodeid);
				// The room item is renamed before the sync result arrives; resetFailOpt restores
				// the old name if the save then fails or times out.
				RoomEntityDaoImpl.getInstance().updateRoomItemEntityName(SharedPreferencesUtils.getInstance().getUserName(), electrical.getMajortype(), electrical.getElectricalType(), electrical.getElectricaluuId(),text_equment_name.getText().toString());
				modifyEqument(electrical);
			}else{
				ToastUtil.getInstance().showToast(context, "电器不存在");
				return ; 
			}
			break;
		case R.id.delete_equment_btn:
			//删除
			deleteEqumentConfirm();
			break;
		default:
			break;
		}
	}
	

	/**
	 * Restores only the room item name from textview_hidename. The appliance record itself,
	 * already written by message 1, keeps the edited values.
	 */
	private void resetFailOpt() {
		Electrical electrical = ElectricalDaoImpl.getInstance().findElectricalByUuId(this.equmentUUID,SharedPreferencesUtils.getInstance().getUserName());
		if(electrical!=null&&!electrical.isEmpty()){
			RoomEntityDaoImpl.getInstance().updateRoomItemEntityName(SharedPreferencesUtils.getInstance().getUserName(), electrical.getMajortype(), electrical.getElectricalType(), electrical.getElectricaluuId(), textview_hidename.getText().toString());
		}
	}
	
	@Subscriber
	public void onAsyncTaskResult(RepeaterResponseEvent event) {
		try {
			LogUtil.e(EditEqumentActivity.this.getClass()
					.getSimpleName() + "onAsyncTaskResult接收到反馈:" + event);
			// Handles the two business ids used here, plus any id that isListenerEvent does not
			// report as listened for.
			if(event!=null
					&&(event.getRequestBusinessId()==IRemoteConstant.request_business_modify_repeater_info_to_editequmentactivity||event.getRequestBusinessId()==IRemoteConstant.request_business_delete_equment_to_editequmentactivity
							||!isListenerEvent(event.getRequestBusinessId()))){
				// Drops the pending listener for this id and closes both dialogs before the result
				// is checked.
				this.listenerMap.remove(String.valueOf(event.getRequestBusinessId()));
				closeMessageDialog();
				closeProgressDialog(context);
				switch (event.getRequestBusinessId()) {
				case IRemoteConstant.request_business_modify_repeater_info_to_editequmentactivity:
					// 保存更新是否成功
					this.closeProgressDialog(context);
					// Success needs both a response code of 1 and tag1 of 0; a null result or
					// anything else counts as failure.
					ResultCheckVo resultCheckVo = TLVParseUtils.getInstance().getSocketResult((short[])event.getResponseData(), event.getResponseDataLen(), event.getResponseCode(),event.getResponseMessage()+":"+event.getConnectStatus().getConnectStatusStr());
					if(resultCheckVo!=null&&resultCheckVo.getResponseCode()==1&&resultCheckVo.getTag1()==0){
						Message msg = handler.obtainMessage();
						msg.what=1;
						msg.obj = event.getRequestData();
						// Reuses message 1, so a reply from the controller leads to the same local
						// store and sync as a direct save.
						handler.sendMessage(msg);
					}else{
						handler.sendEmptyMessage(2);
					}
					break;
				case IRemoteConstant.request_business_delete_equment_to_editequmentactivity:// 远程删除
					this.closeProgressDialog(context);
					ResultCheckVo resultCheckVo2 = TLVParseUtils.getInstance().getSocketResult((short[])event.getResponseData(), event.getResponseDataLen(), event.getResponseCode(),event.getResponseMessage()+":"+event.getConnectStatus().getConnectStatusStr());
					if(resultCheckVo2!=null&&resultCheckVo2.getResponseCode()==1&&resultCheckVo2.getTag1()==0){
						Message msg = handler.obtainMessage();
						msg.what=3;
						msg.obj = event.getRequestData();
						handler.sendMessage(msg);
					}else{
						handler.sendEmptyMessage(4);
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
	 * WeakHandlerO holds the activity weakly; a null reference means the activity is gone, so the
	 * message is dropped.
	 */
	Handler handler = new WeakHandlerO(EditEqumentActivity.this) {
		public void handleMessage(Message msg) {
			if (getWeakRefObject() == null) {
				LogUtil.e("####finish   message=" + msg.toString());
				return;
			}
			switch (msg.what) {
			case 7778:
				// Clearing with null removes every pending message and runnable, including the 50
				// s timeouts, because all steps share this one handler.
				handler.removeCallbacksAndMessages(null);
				closeProgressDialogNew();
				closeMessageDialog();
				ToastUtil.getInstance().showToast(EditEqumentActivity.this.context, getString(R.string.t_sync_timeout));
				resetFailOpt();
				break;
			case 2:
				showMessageDialog(EditEqumentActivity.this.context, getString(R.string.t_Prompt),getString(R.string.t_save_fail));
				break;
			case 4:
				showMessageDialog(EditEqumentActivity.this.context, getString(R.string.t_Prompt),getString(R.string.t_delete_fail));
				break;
			
			case 88:
				handler.removeCallbacksAndMessages(null);
				ToastUtil.getInstance().showToast(EditEqumentActivity.this.context, getString(R.string.v_savesuccess));
				closeProgressDialogNew();
				closeMessageDialog();
				// finish() queues its own queue-clearing runnable for 500 ms. The 300 ms runnable
				// queued next is due earlier, so the change event is still posted.
				finish();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						EventBus.getDefault().post(new EqumentChangeEvent());
					}
				}, 300);
				EditEqumentActivity.this.overridePendingTransition(R.anim.text_slide_in_right, R.anim.text_slide_out_left);
				break;
			
			case 84:
				handler.removeCallbacksAndMessages(null);
				closeProgressDialogNew();
				closeMessageDialog();
				String resultMsg = String.valueOf(msg.obj);
				// The code was boxed in 84's obj, so String.valueOf always returns text; "10220"
				// opens the sync choice dialog.
				if(resultMsg!=null&&"10220".equals(resultMsg)){
					synRepeaterConfirm(resultMsg);
				}else{
					// Any other code is shown through IRemoteConstant.getErrorCodeMsg, and the
					// room name is rolled back.
					ToastUtil.getInstance().showToast(EditEqumentActivity.this.context, IRemoteConstant.getErrorCodeMsg(resultMsg));
					resetFailOpt();
				}
				break;
				
			case 484:
				handler.removeCallbacksAndMessages(null);
				closeProgressDialogNew();
				closeMessageDialog();
				String resultMsg2 = String.valueOf(msg.obj);
				ToastUtil.getInstance().showToast(EditEqumentActivity.this.context, IRemoteConstant.getErrorCodeMsg(resultMsg2));
				resetFailOpt();
				break;
			case 488:
				handler.removeCallbacksAndMessages(null);
				ToastUtil.getInstance().showToast(EditEqumentActivity.this.context, getString(R.string.v_savesuccess));
				closeProgressDialogNew();
				closeMessageDialog();
				finish();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						EventBus.getDefault().post(new EqumentChangeEvent());
					}
				}, 300);
				EditEqumentActivity.this.overridePendingTransition(R.anim.text_slide_in_right, R.anim.text_slide_out_left);
				break;
			// Stores the appliance, then asks for a sync tagged "edit_equment". If no 88 or 84
			// arrives within 50 s, the runnable below closes the dialogs, shows a timeout and,
			// like 7778, rolls back the room name through resetFailOpt.
			case 1:
				WriteRepeaterVo writeRepeaterVo = (WriteRepeaterVo) msg.obj;
				if(writeRepeaterVo!=null){
					// Stores the edited record before the sync, so a later failure leaves these
					// values in the appliance table.
					ElectricalDaoImpl.getInstance().updateElectrical(writeRepeaterVo.getElectrical());
				}
				// 电器数据更新成功,发送同步事件更新localsync数据
				EventBus.getDefault().post(new LocalSyncNotEvent(true,"edit_equment"));
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						closeProgressDialogNew();
						closeMessageDialog();
						 ToastUtil.getInstance().showToast(EditEqumentActivity.this.context, getString(R.string.t_opttimeout));
						 resetFailOpt();
					}
				}, 50000L);
				break;
			case 3:
				WriteRepeaterVo writeRepeaterVo2 = (WriteRepeaterVo) msg.obj;
				if(writeRepeaterVo2!=null){
					// Deletes by the record's uuid for the logged-in user.
					ElectricalDaoImpl.getInstance().deleteElectricalByElecUuId(writeRepeaterVo2.getElectrical().getElectricaluuId(), SharedPreferencesUtils.getInstance().getUserName());
				}
				ToastUtil.getInstance().showToast(EditEqumentActivity.this.context, getString(R.string.t_delete_success));
				EventBus.getDefault().post(new LocalSyncNotEvent(true,"delete_edit_equment"));
				Intent intent = new Intent(EditEqumentActivity.this.context,ActivityMain.class);
				intent.putExtra("returnFlag", "1"); 
				// NEW_TASK with CLEAR_TOP brings an existing ActivityMain forward and closes the
				// activities above it.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				EditEqumentActivity.this.overridePendingTransition(R.anim.text_slide_in_right, R.anim.text_slide_out_left);
				
				
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						EventBus.getDefault().post(new EqumentChangeEvent());
					}
				}, 300);
				
				// This runnable is queued before finish() below queues its 500 ms clearing, so it
				// is due no later and runs first.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						EventBus.getDefault().post(new ChangeTabEvent(R.id.layout_bottom_groups1));
					}
				}, 500);
				EditEqumentActivity.this.finish();
				EditEqumentActivity.this.overridePendingTransition(R.anim.text_slide_in_right, R.anim.text_slide_out_left);
				
				break;
			default:
				break;
			}
		};
	};
	
	
	
	/**
	 * Only OK deletes; cancel just closes the dialog.
	 */
	private void deleteEqumentConfirm() {
		new AlertDialog.Builder(this.context).setTitle(getString(R.string.t_Prompt))
			.setMessage(this.getString(R.string.v_confirm_delte))
			.setNegativeButton(this.getString(R.string.cancel),new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,int which) {
						dialog.dismiss();
					}
				}).setPositiveButton(this.getString(R.string.ok),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							dialog.dismiss();
							// Re-reads the record by equmentUUID and hands whatever the lookup
							// returns to remoteEqument.
							Electrical electrical = ElectricalDaoImpl.getInstance().findElectricalByUuId(EditEqumentActivity.this.equmentUUID,SharedPreferencesUtils.getInstance().getUserName());
							remoteEqument(electrical);
						}
					}
				).create().show();
	}

	protected void onStart() {
		super.onStart();
		// Reacquires after onStop released it; the isHeld check keeps the count at one.
		if (mWakeLock != null && !mWakeLock.isHeld()) {
			mWakeLock.acquire();
		}
	};

	protected void onStop() {
		super.onStop();
		if (mWakeLock != null && mWakeLock.isHeld()) {
			mWakeLock.release();
		}
	};

	protected void onDestroy() {
		super.onDestroy();
		// Unregistered before the wake lock is released, so bus events stop reaching this screen.
		EventBus.getDefault().unregister(this);
		LogUtil.ee("=============ondestory()");
		try {
			if (mWakeLock != null) {
				// With reference counting off, a single release frees the lock whatever its count;
				// any exception is only logged.
				mWakeLock.setReferenceCounted(false);
				mWakeLock.release();
				mWakeLock = null;
			}
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}
	};

	@Override
	public void finish() {
		super.finish();
		// Hides the soft keyboard from the decor view after finishing.
		this.hideKeyBoard(getWindow().getDecorView());
		if(handler!=null){
			// The 500 ms delay lets the 300 ms and 500 ms event posts queued before finish() still
			// run before the queue is cleared.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					LogUtil.e(getClass().getSimpleName()+" on finish() > remoteCallBackAndMessages ");
					handler.removeCallbacksAndMessages(null);
				}
			}, 500);
		}
	}
}
