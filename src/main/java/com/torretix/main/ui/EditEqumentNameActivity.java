/*
 * Lets the user rename, or after a confirmation dialog delete, one stored appliance record chosen
 * by the "equmentUUID" intent extra, showing its type, its repeater and whether a control code is
 * set. A rename writes the new name to the room item table and the appliance table, then posts a
 * sync request on the event bus and waits for a LocalSyncDoneEvent tagged "edit_eqment_name". A
 * timeout or failed sync restores the old room item name through resetFailOpt. A "10220" result
 * code opens a dialog that rewrites the local sync record and retries under the
 * "tag_edit_eqment_name_confirm" tag. Bus callbacks and repeater responses all pass through one
 * handler keyed by message code, and each final result clears that handler's pending timeout.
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

import java.lang.ref.WeakReference;

import org.simple.eventbus.Subscriber;

public class EditEqumentNameActivity extends BaseActivity implements View.OnClickListener{
	private TextView choice_equtype_text;  //选择类型
	private TextView choice_equtype_text_tip;//选择类型标签
	private TextView choice_equtype_value;
	private TextView choice_repear_text; //选择遥控器
	private TextView choice_repear_text_tip;//选择遥控器标签
	private TextView choice_repear_value;
	private TextView control_code_Text;
	private TextView control_code_hideId;
	private ImageView imageview_isselect;
	private Button delete_equment_btn;
	private PowerManager.WakeLock mWakeLock;//保持屏幕唤醒
	/**
	 * Stays null when the intent has no "equmentUUID" extra; initData then only shows a toast, and
	 * later lookups by this id find no record.
	 */
	private String equmentUUID=null;
	
	private TextView textview_fragment_right_name;
    private EditText text_equment_name;
    
    private TextView textview_hidename; //隐藏的名称原来
    private TextView equment_hide_id;//隐藏的ID
    
    private Button choice_equmenttype_btn;
    private Button choice_repear_btn;
	private TextView image_fragment_top_back;
	private TextView textview_fragment_top_name;
	private Context context;
	
	/**
	 * Set in initData from the appliance's repeater id and left null when there is no record. When
	 * it is null, onClick skips the owner and Wi-Fi checks. modifyEqument and remoteEqument read
	 * its IP, MAC and uuid.
	 */
	private Repeater repeater=null;
	private Button config_contrlcode_btn;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context=EditEqumentNameActivity.this;
		View view = getLayoutInflater().inflate(R.layout.frament_equment_editname, null,false);
		// requestWindowFeature has to run before setContentView, or Android throws; the view is
		// already inflated, but inflating does not count.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(view);
		// Registering here lets the @Subscriber methods below receive events from the first save
		// onward; onDestroy unregisters.
		EventBus.getDefault().register(this);
		BaseApplication.getInstance().addActivity(this);
		Intent intent=getIntent();
		// initView runs before the extra is read because initData fills the views it looks up.
		initView(view);
		if(intent!=null&&intent.getStringExtra("equmentUUID")!=null){
			equmentUUID=intent.getStringExtra("equmentUUID");
		}
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// The screen stays awake while this activity is visible; onStop releases the lock and
		// onStart takes it again.
		mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, getClass().getName());  
		mWakeLock.acquire();

		initData();
	}

	private String controlCodeArray="";
	/**
	 * Fills the form from the stored record; with no id or no matching record, the fields keep
	 * their layout defaults and the save button stays hidden.
	 */
	private void initData(){
		if(equmentUUID==null||"".equals(equmentUUID)){
			ToastUtil.getInstance().showToast(EditEqumentNameActivity.this,getString(R.string.v_camera_idnotexist));
		}else{
			// The record is looked up by uuid and by the signed-in user name, so each account only
			// sees its own appliances.
			Electrical electrical=ElectricalDaoImpl.getInstance().findElectricalByUuId(equmentUUID, SharedPreferencesUtils.getInstance().getUserName());
			if(electrical!=null&&!electrical.isEmpty()){
				controlCodeArray=electrical.getControlCodeArray();
				text_equment_name.setText(electrical.getElectricalName());
				text_equment_name.setSelection(text_equment_name.getText().length());
				textview_hidename.setText(electrical.getElectricalName());
				equment_hide_id.setText(electrical.getElectricaluuId());
				String[] devicetype_irStr=getResources().getStringArray(R.array.devicetype_ir);
				String[] devicetype_ir_valueStr=getResources().getStringArray(R.array.devicetype_ir_value);
				// devicetype_ir and devicetype_ir_value are read as parallel arrays. For example,
				// if the stored type matches value entry 2, label entry 2 is shown. With no match,
				// xIndex stays 0 and the first label appears.
				int xIndex=0;
				for(int i=0;i<devicetype_ir_valueStr.length;i++){
					if(devicetype_ir_valueStr[i].equalsIgnoreCase(electrical.getElectricalType())){
						xIndex=i;
						break;
					}
				}
				choice_equtype_text_tip.setText(getString(R.string.v_equ_type));
				choice_equtype_text.setText(devicetype_irStr[xIndex]);
				choice_equtype_value.setText(electrical.getElectricalType());
				
				// The repeater labels are only filled when the repeater lookup returns a non-empty
				// object; otherwise they keep their defaults.
				repeater=RepearterDaoImpl.getInstance().findRepeaterByUUid(electrical.getRepeateruuId(),SharedPreferencesUtils.getInstance().getUserName());
				if(repeater!=null&&!repeater.isEmptyRepeater()){
					choice_repear_text.setText(repeater.getRepeaterName());
					choice_repear_text_tip.setText(getString(R.string.v_equname));
					choice_repear_value.setText(repeater.getRepeateruuId());
				}
				
				// The save button (the right-hand title text) becomes visible only after a record
				// has loaded, so a save is only possible for an existing appliance.
				textview_fragment_right_name.setVisibility(View.VISIBLE);
				control_code_hideId.setText(electrical.getControluuId());
				control_code_Text.setText(getString(R.string.v_choice_ctrlcode));
				// The check mark shows whether a control uuid is stored; the hidden text view
				// keeps the id itself.
				if(!RemoteUtils.isEmpty(electrical.getControluuId())){
					imageview_isselect.setVisibility(View.VISIBLE);
				}else{
					imageview_isselect.setVisibility(View.INVISIBLE);
				}
			}
		
		}
		delete_equment_btn.setOnClickListener(this);
	}
	private void initView(View view){
		text_equment_name=(EditText)view.findViewById(R.id.text_equment_name);
		textview_hidename=(TextView)view.findViewById(R.id.textview_hidename);
		choice_equmenttype_btn=(Button)view.findViewById(R.id.choice_equmenttype_btn);
		choice_repear_btn=(Button)view.findViewById(R.id.choice_repear_btn);
		config_contrlcode_btn=(Button)view.findViewById(R.id.config_contrlcode_btn);
		config_contrlcode_btn.setOnClickListener(this);
		textview_fragment_top_name=(TextView)view.findViewById(R.id.textview_fragment_top_name);
		textview_fragment_top_name.setText(getString(R.string.v_editequ_name));
		textview_fragment_right_name=(TextView)view.findViewById(R.id.textview_fragment_right_name);
		// Hidden until initData confirms the record exists.
		textview_fragment_right_name.setVisibility(View.INVISIBLE);
		
		imageview_isselect=(ImageView)view.findViewById(R.id.imageview_isselect);
		
		image_fragment_top_back=(TextView)view.findViewById(R.id.image_fragment_top_back);
		image_fragment_top_back.setText(getString(R.string.v_goback));
		
		textview_fragment_right_name.setOnClickListener(this);
		image_fragment_top_back.setOnClickListener(this);
		
		choice_equtype_text=(TextView)view.findViewById(R.id.choice_equtype_text);
		choice_equtype_text_tip=(TextView)view.findViewById(R.id.choice_equtype_text_tip);
		choice_equtype_value=(TextView)view.findViewById(R.id.choice_equtype_value);
		
		choice_repear_text=(TextView)view.findViewById(R.id.choice_repear_text);
		choice_repear_text_tip=(TextView)view.findViewById(R.id.choice_repear_text_tip);
		choice_repear_value=(TextView)view.findViewById(R.id.choice_repear_value);
		
		equment_hide_id=(TextView)view.findViewById(R.id.equment_hide_id);
		
		control_code_Text=(TextView)view.findViewById(R.id.control_code_Text);
		control_code_hideId=(TextView)view.findViewById(R.id.control_code_hideId);
		
		delete_equment_btn=(Button)view.findViewById(R.id.delete_equment_btn);
		// The delete button starts hidden; initData attaches its click listener either way.
		delete_equment_btn.setVisibility(View.GONE);
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	 /**
	  * Undoes the optimistic room item rename by writing back the original name kept in
	  * textview_hidename; it runs on timeout and on sync failure.
	  */
	 private void resetFailOpt(){
		  Electrical electrical=ElectricalDaoImpl.getInstance().findElectricalByUuId(equmentUUID,SharedPreferencesUtils.getInstance().getUserName());
		  if(electrical!=null&&!electrical.isEmpty()){
			  RoomEntityDaoImpl.getInstance().updateRoomItemEntityName(SharedPreferencesUtils.getInstance().getUserName(), electrical.getMajortype(), electrical.getElectricalType(), electrical.getElectricaluuId(),textview_hidename.getText().toString());                
		  }  
	  }
	
	/**
	 * 修改应用
	 * @param electrical
	 */
	private void modifyEqument(Electrical electrical){
		// The progress dialog shown here is closed by a later handler result or by the 50 s
		// timeout posted in case 1.
		showProgressDialog(context,getString(R.string.t_Prompt),getString(R.string.v_saveing));
		RepeaterRequestEvent data1=new RepeaterRequestEvent();
		data1.setClientRequestId(TLVParseUtils.getInstance().byteArrayToShort(XEncryptByteUtil.getInstance().getClientRequestUUID()));
		data1.setNewMouleIp(repeater.getRepeaterIp());
		data1.setMac(repeater.getRepeaterMac());
		data1.setRepeaterUuid(repeater.getRepeateruuId());
		data1.setRequestUuid(RemoteUtils.getInstance().getUUID());
		data1.setRequestData(new WriteRepeaterVo(repeater, electrical));
		// Business id 30014 is the one the RepeaterResponseEvent subscriber handles as a modify
		// result.
		data1.setRequestBusinessId(30014);
		
		// Message 1 carries the WriteRepeaterVo that holds the renamed appliance, so the handler
		// can persist it.
		Message msg = handler.obtainMessage();
		msg.what = 1;
		msg.obj =data1.getRequestData();
		handler.sendMessage(msg);
	}
	/**
	 * Same structure as modifyEqument, but it shows the deleting text, uses business id 30015 and
	 * sends message 3, which removes the record.
	 */
	private void remoteEqument(Electrical electrical){
		
		showProgressDialog(context,getString(R.string.t_Prompt),getString(R.string.v_deleteing));
		RepeaterRequestEvent data1=new RepeaterRequestEvent();
		data1.setClientRequestId(TLVParseUtils.getInstance().byteArrayToShort(XEncryptByteUtil.getInstance().getClientRequestUUID()));
		data1.setNewMouleIp(repeater.getRepeaterIp());
		data1.setMac(repeater.getRepeaterMac());
		data1.setRepeaterUuid(repeater.getRepeateruuId());
		data1.setRequestUuid(RemoteUtils.getInstance().getUUID());
		data1.setRequestData(new WriteRepeaterVo(repeater, electrical));
		data1.setRequestBusinessId(30015);
		
		Message msg = handler.obtainMessage();
		msg.what = 3;
		msg.obj =data1.getRequestData();
		handler.sendMessage(msg);
	}
	
    @Override
	public void onClick(View v) {
		// The back view, the save view and the delete button each route through this one listener.
		int id = v.getId();
		if (id == R.id.image_fragment_top_back) {
			EditEqumentNameActivity.this.finish();
			overridePendingTransition(R.anim.text_slide_in_right, R.anim.text_slide_out_left);
		} else if (id == R.id.textview_fragment_right_name) {
			// Owner and network checks apply only when a repeater is known. Non-owners get the
			// settingNotOwner toast; no network or a mobile connection gets settingNotWifi.
			if(repeater!=null&&!repeater.isEmptyRepeater()){
				if(!RemoteUtils.getInstance().isRepeaterOwner(SharedPreferencesUtils.getInstance().getUserName(),repeater.getOwnerAccount())){
					ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), R.string.settingNotOwner);
					return ;
				}
				if(!NetUtil.isNetworkAvailable()||NetUtil.isMobile()){
					ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), R.string.settingNotWifi);
					return ;
				}
			}
			// A name made only of spaces counts as empty. The non-empty name itself is saved
			// without trimming.
			if(text_equment_name.getText()!=null&&!"".equals(text_equment_name.getText().toString().trim())){
				Electrical electrical=ElectricalDaoImpl.getInstance().findElectricalByUuId(equmentUUID,SharedPreferencesUtils.getInstance().getUserName());
				if(electrical!=null&&!electrical.isEmpty()){
					// The entered text is compared with the originally loaded name, so an
					// unchanged name just closes the screen and writes nothing.
					if(textview_hidename.getText().toString().equals(text_equment_name.getText().toString())){
						LogUtil.e("名称未变");
						finish();
					}else{
						electrical.setElectricalName(text_equment_name.getText().toString());
						// The room item name is changed before the sync result arrives;
						// resetFailOpt reverts it if the sync times out or fails.
						RoomEntityDaoImpl.getInstance().updateRoomItemEntityName(SharedPreferencesUtils.getInstance().getUserName(), electrical.getMajortype(), electrical.getElectricalType(), electrical.getElectricaluuId(),text_equment_name.getText().toString());                
						modifyEqument(electrical);
					}
				}else{
					ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.t_elec_notexist));
				}
			}else{
				ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.t_pls_inputequname));
			}
		} else if (id == R.id.delete_equment_btn) {
			deleteEqumentConfirm();
		}
	}
	/**
	 * Every result path arrives here as a message code: 1 and 3 persist edits or deletions, 88 and
	 * 488 mean sync success, 84 and 484 mean sync failure, 7778 is the confirm-retry timeout, and
	 * 2 and 4 show failure dialogs.
	 */
	Handler handler=new WeakHandlerO(this){
		@Override
		public void handleMessage(Message msg) {
			// When the weak reference returns null, the message is logged and dropped instead of
			// touching views.
			if(getWeakRefObject()==null){
				LogUtil.e("####finish   message="+msg.toString());
				return;
			}
			switch (msg.what) {
			case 1://修改应用

				// The appliance table is updated here, after the room item rename in onClick, so
				// both tables carry the new name before the sync request goes out.
				WriteRepeaterVo writeRepeaterVo=(WriteRepeaterVo)msg.obj;
			if(writeRepeaterVo!=null){
				   ElectricalDaoImpl.getInstance().updateElectrical(writeRepeaterVo.getElectrical());
			   }
				
				// The "edit_eqment_name" tag routes the sync result back to
				// onAsyncTaskResult(LocalSyncDoneEvent) below.
				EventBus.getDefault().post(new LocalSyncNotEvent(true, "edit_eqment_name"));
				
				// Timeout guard: if no result code clears the handler within 50000 ms, the dialogs
				// close, a timeout toast appears and the room item name is restored.
				handler.postDelayed(new Runnable() {  
               	   @Override  
               	   public void run() {  
               		   closeProgressDialogNew();
					   closeMessageDialog();
					   ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.t_opttimeout));
					   resetFailOpt();
               	   }  
					}, 50000);  
				 
				break;
			// Failure of the confirm retry: the pending 7778 timeout is cancelled, and the
			// server's error code is turned into a message through IRemoteConstant.
			case 484:
				// Passing null removes every pending callback and message, which includes the 50 s
				// timeout runnable.
				handler.removeCallbacksAndMessages(null);
				closeProgressDialogNew();
				closeMessageDialog();
 			   
 			    ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), IRemoteConstant.getErrorCodeMsg(String.valueOf(msg.obj)));
 			    resetFailOpt();
				
				break;
			// Success of the confirm retry behaves like success of the first sync (case 88).
			case 488:
				handler.removeCallbacksAndMessages(null);
				ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(),getString(R.string.v_edit_success));
				closeProgressDialogNew();
				closeMessageDialog();
				// finish() is overridden to clear this handler after 500 ms, so the 300 ms
				// EqumentChangeEvent below still runs before that clear.
				finish();
				handler.postDelayed(new Runnable() {  
              	   @Override  
              	   public void run() {  
              		 EventBus.getDefault(). post(new EqumentChangeEvent());
              	   }  
				}, 300);  
				overridePendingTransition(R.anim.text_slide_in_right, R.anim.text_slide_out_left);
				break;
			// First-sync success: cancel the timeout, show the success toast, close the screen,
			// and tell listeners the appliance list changed.
			case 88:
				handler.removeCallbacksAndMessages(null);
				ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(),getString(R.string.v_edit_success));
				closeProgressDialogNew();
				closeMessageDialog();
				finish();
				handler.postDelayed(new Runnable() {  
              	   @Override  
              	   public void run() {  
              		 EventBus.getDefault(). post(new EqumentChangeEvent());
              	   }  
				}, 300);  
				overridePendingTransition(R.anim.text_slide_in_right, R.anim.text_slide_out_left);
				break;
			// Shown when a 30014 repeater response is not a success.
			case 2:
				showMessageDialog(context, getString(R.string.t_Prompt), getString(R.string.t_save_fail));
				break;
			// Deletion removes the local record first, then posts a sync tagged
			// "delete_edit_equment" and returns to the main activity.
			case 3://删除应用
				
				WriteRepeaterVo writeRepeaterVoX=(WriteRepeaterVo)msg.obj;
				if(writeRepeaterVoX!=null){
				   // The record is deleted by the uuid held in the WriteRepeaterVo, not by
				   // equmentUUID.
				   ElectricalDaoImpl.getInstance().deleteElectricalByElecUuId(writeRepeaterVoX.getElectrical().getElectricaluuId(),SharedPreferencesUtils.getInstance().getUserName());
				}
				ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.t_delete_success));
				EventBus.getDefault().post(new LocalSyncNotEvent(true, "delete_edit_equment"));
				
				Intent intentX = new Intent(context, ActivityMain.class);
				intentX.putExtra("returnFlag", "1");
				// CLEAR_TOP brings the existing ActivityMain forward and closes activities above
				// it; the "returnFlag" extra of "1" is passed along to it.
				intentX.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);	
				EditEqumentNameActivity.this.startActivity(intentX);
				overridePendingTransition(R.anim.text_slide_in_right, R.anim.text_slide_out_left);	
				handler.postDelayed(new Runnable() {  
	              		 @Override  
	              	   public void run() {  
	              		EventBus.getDefault(). post(new EqumentChangeEvent());
	              	   }  
				}, 300); 
				
				// At 500 ms this runs after the 300 ms change event, so the list refresh is posted
				// before the bottom tab switches.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						//恢复到 遥控器分组列表页
						EventBus.getDefault().post(new ChangeTabEvent(R.id.layout_bottom_groups1));
					}
				},500);
				// The overridden finish queues its own 500 ms handler clear after the two
				// runnables above, so both of them are posted before the clear.
				EditEqumentNameActivity.this.finish();
				overridePendingTransition(R.anim.text_slide_in_right, R.anim.text_slide_out_left);

				break;
			case 4:
				showMessageDialog(context, getString(R.string.t_Prompt), getString(R.string.t_delete_fail));
				
				break ;
			// Confirm-retry timeout, queued 50000 ms after either dialog choice in
			// synRepeaterConfirm; it shows the sync timeout toast and restores the room item name.
			case 7778:

				handler.removeCallbacksAndMessages(null);
				   closeProgressDialogNew();
				   closeMessageDialog();
				   ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.t_sync_timeout));
				   resetFailOpt();
				break;
			// First-sync failure. Result code "10220" opens the choice dialog instead of an error
			// toast, and the name is not reverted yet, because the retry may still succeed.
			case 84:
				handler.removeCallbacksAndMessages(null);
				   closeProgressDialogNew();
				   closeMessageDialog();
				   
				   String resultCode=String.valueOf(msg.obj);
				   if(resultCode!=null&&"10220".equals(resultCode)){
					   synRepeaterConfirm(resultCode);
				   }else{
	 			      ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), IRemoteConstant.getErrorCodeMsg(resultCode));
	 			      resetFailOpt();
				   }
				break;
			default:
				break;
			}
		}
	};
	/**
	 * 编辑修改 
	 * @param event
	 */
	@Subscriber(tag="edit_eqment_name")
	public synchronized void onAsyncTaskResult(final LocalSyncDoneEvent event) {
		try {
			LogUtil.e("返回:"+event);
			// Success becomes message 88; failure becomes 84 with the result code as the message
			// object, so the handler case can read it with String.valueOf.
			if(event.isSuccess()){
			   handler.sendEmptyMessage(88);
			}else{
			   handler.obtainMessage(84, event.getResultCode()).sendToTarget();
			}
		}catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}
	}
	/**
	 * 编辑修改 二次确认
	 * @param event
	 */
	@Subscriber(tag="tag_edit_eqment_name_confirm")
	public synchronized void onAsyncTaskResultXX(final LocalSyncDoneEvent event) {
		// Same mapping as the "edit_eqment_name" subscriber, but it uses codes 488 and 484 so the
		// handler can tell a retry result from a first result.
		try {
			LogUtil.e(">>返回:"+event);
			if(event.isSuccess()){
			   handler.sendEmptyMessage(488);
			}else{
			   handler.obtainMessage(484, event.getResultCode()).sendToTarget();
			}
		}catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}
	}

	private void synRepeaterConfirm(String resultCode){
       // Only a "10220" result opens the dialog; any other code does nothing here.
       if(resultCode!=null&&"10220".equals(resultCode)){
     	   new AlertDialog.Builder(context).setTitle(getString(R.string.t_Prompt))
					.setMessage(getString(R.string.v_sync_diff))
					.setNegativeButton(getString(R.string.v_updatef_local), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
							//将服务端的时间保存到本地 
							LocalSyncEntity localSyncEntity=LocalSyncEntityDaoImpl.getInstance().findObjByAccount(SharedPreferencesUtils.getInstance().getUserName());
							if(localSyncEntity!=null&&!localSyncEntity.isEmpty()){
								String currDateN = RemoteUtils.getInstance().getCurrDateNow();
								// The stored server update date is read from preferences under
								// "<user>_serverlastupdatedate". If none is stored, the current
								// time is used instead.
								String serverLastUpdate = SharedPreferencesUtils.getInstance().getStringValByKey(SharedPreferencesUtils.getInstance().getUserName() + "_serverlastupdatedate", currDateN);
								LogUtil.e("currDateN=" + currDateN + " serverLastUpdate=" + serverLastUpdate);
								localSyncEntity.setLastupdatetime(serverLastUpdate);
								LocalSyncEntityDaoImpl.getInstance().updateLocalSyncEntity(localSyncEntity);
								KstDialogUtil.getInstance().showProgressDialog(context, 0, "");
								// The first LocalSyncEvent argument is true on this choice and
								// false on the other one; the tag sends the result to
								// onAsyncTaskResultXX.
								EventBus.getDefault().post(new LocalSyncEvent(true, false, "tag_edit_eqment_name_confirm"));
								// Queues the 7778 timeout; a 488 or 484 result removes it through
								// removeCallbacksAndMessages(null).
								handler.sendEmptyMessageDelayed(7778, 50000);
							}
						}
					})
					.setPositiveButton(getString(R.string.v_updatef_server), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							 dialog.dismiss();
							 LocalSyncEntity localSyncEntity=LocalSyncEntityDaoImpl.getInstance().findObjByAccount(SharedPreferencesUtils.getInstance().getUserName());
								if(localSyncEntity!=null&&!localSyncEntity.isEmpty()){
									 // This choice clears the last sync time and stamps the update
									 // time with the current time before asking for a sync.
									 localSyncEntity.setLastsyntime("");
									 localSyncEntity.setLastupdatetime(RemoteUtils.getInstance().getCurrDateNow());
									 LocalSyncEntityDaoImpl.getInstance().updateLocalSyncEntity(localSyncEntity);
									 KstDialogUtil.getInstance().showProgressDialog(context, 0, "");
									 EventBus.getDefault().post(new LocalSyncEvent(false, false, "tag_edit_eqment_name_confirm"));
									 handler.sendEmptyMessageDelayed(7778, 50000);
								}
						}
					}).create().show();
     		   
     	    }
	}
	
	@Subscriber
	public void onAsyncTaskResult(final RepeaterResponseEvent event) {
		try {
			LogUtil.e(getClass().getSimpleName()+"onAsyncTaskResult接收到反馈:"+event);
			if(event==null){
				return;
			}
			// Business ids 30014 and 30015 are always handled. Any other id is handled only when
			// isListenerEvent reports it is not listened for, and the switch below ignores it. The
			// listenerMap entry for the id is removed either way.
			if(event.getRequestBusinessId()==30014||event.getRequestBusinessId()==30015||!isListenerEvent(event.getRequestBusinessId())){
				listenerMap.remove(String.valueOf(event.getRequestBusinessId()));
				closeMessageDialog();
				closeProgressDialog(context);
				switch (event.getRequestBusinessId()) {
				   case 30014://修改
					      closeProgressDialog(context);
					      // The response payload is cast to short[] before it is parsed, and the
					      // response message is joined with the connection status text to form the
					      // message string.
					      ResultCheckVo resultCheckVo=TLVParseUtils.getInstance().getSocketResult((short [])event.getResponseData(), event.getResponseDataLen(), event.getResponseCode(), event.getResponseMessage()+":"+event.getConnectStatus().getConnectStatusStr());
						 // A response counts as success only when the response code is 1 and tag1
						 // is 0. Success sends message 1 again with the event's request data;
						 // anything else sends message 2.
						 if(resultCheckVo!=null&&resultCheckVo.getResponseCode()==1&&resultCheckVo.getTag1()==0){
							   Message msg = handler.obtainMessage();
						       msg.what = 1;
						       msg.obj =event.getRequestData();
						       handler.sendMessage(msg);
						 }else{
						      handler.sendEmptyMessage(2);
						 }
					     break;
					case 30015://删除应用
						     closeProgressDialog(context);
						     ResultCheckVo resultCheckVoX=TLVParseUtils.getInstance().getSocketResult((short [])event.getResponseData(), event.getResponseDataLen(), event.getResponseCode(), event.getResponseMessage()+":"+event.getConnectStatus().getConnectStatusStr());
							 if(resultCheckVoX!=null&&resultCheckVoX.getResponseCode()==1&&resultCheckVoX.getTag1()==0){
								   Message msg = handler.obtainMessage();
							       msg.what = 3;
							       msg.obj =event.getRequestData();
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
	 * Deletion runs only after the positive button; Cancel just dismisses the dialog.
	 */
	private void deleteEqumentConfirm(){
		new AlertDialog.Builder(context).setTitle(getString(R.string.t_Prompt))
		.setMessage(getString(R.string.v_confirm_delte))
		.setNegativeButton(getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
				}
		})
		.setPositiveButton(getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
					// The record is looked up again at confirm time, so the deletion uses the
					// current stored state rather than the values loaded into the form.
					Electrical electrical=ElectricalDaoImpl.getInstance().findElectricalByUuId(equmentUUID,SharedPreferencesUtils.getInstance().getUserName());
					remoteEqument(electrical);
				}
		})
		.create().show();
	}
	@Override
	protected void onStart() {
		super.onStart();
		// The isHeld check keeps the lock acquired only once when the activity becomes visible
		// again.
		if (mWakeLock != null && !mWakeLock.isHeld()) {
			mWakeLock.acquire();
		}
	}
	@Override
	protected void onStop() {
		super.onStop();
		// Releasing only when held avoids releasing a lock that onStop already released on an
		// earlier stop.
		if (mWakeLock != null && mWakeLock.isHeld()) {
			mWakeLock.release();
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		LogUtil.ee("=============ondestory()");
		// Unregistering stops late sync or repeater events from reaching a destroyed activity.
		EventBus.getDefault().unregister(this);
		try {
			if (mWakeLock != null) {
				mWakeLock.setReferenceCounted(false); //独占 锁 否则会报 wakelock over released 错误
				mWakeLock.release();
				mWakeLock = null;
			}
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}

	}

	@Override
	public void finish() {
		super.finish();
		hideKeyBoard(getWindow().getDecorView());
		if(handler!=null){
			// The clear is delayed by 500 ms so that runnables posted with shorter delays, such as
			// the 300 ms change events, run first; the later 500 ms clear then drops whatever is
			// still pending.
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
