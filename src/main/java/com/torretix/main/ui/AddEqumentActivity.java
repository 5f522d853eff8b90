/*
 * Adds a device to a repeater in one of three modes set by majortype: infrared, camera or zWave.
 * Form state lives in views and fields that onActivityResult fills from the type, repeater,
 * control-code and QR-scan screens, and showOrHideView switches the form section to match the
 * mode. Camera adds go from onClick through CamObj.connectDev, updateMsg and MsgHandler to message
 * 66666 and then saveElectricalcammer. Z-Wave adds go from addZwareEqument through the cintf
 * service and ZwareConfigEvent to saveElectricalZware. Infrared adds call saveElectricalinfrared
 * directly. After a local insert, message 3 asks for a sync tagged add_equment, and its reply
 * becomes message 88 (finish) or 84 (error, or a conflict dialog for code 10220); finish and
 * onDestroy both run doDestroy to tear down the camera SDK.
 */
package com.torretix.main.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.samplesep2p_appsdk.CallbackService;
import com.example.samplesep2p_appsdk.CamObj;
import com.example.samplesep2p_appsdk.IAVListener;
import com.example.samplesep2p_appsdk.SearchDidVo;
import com.google.zxing.client.android.CaptureActivity;
import com.iremote.zwave.cintf;
import com.torretix.main.BaseApplication;
import com.torretix.main.R;
import com.torretix.main.adapter.CustomerPopAdapter__;
import com.torretix.main.annotation.AnnotationParser;
import com.torretix.main.annotation.ViewComponent;
import com.torretix.main.bus.EqumentChangeEvent;
import com.torretix.main.bus.EventBus;
import com.torretix.main.bus.LocalSyncDoneEvent;
import com.torretix.main.bus.LocalSyncEvent;
import com.torretix.main.bus.LocalSyncNotEvent;
import com.torretix.main.bus.RepeaterRequestEvent;
import com.torretix.main.bus.RepeaterResponseEvent;
import com.torretix.main.bus.ZwareConfigEvent;
import com.torretix.main.constant.IRemoteConstant;
import com.torretix.main.dao.ElectricalDaoImpl;
import com.torretix.main.dao.LocalSyncEntityDaoImpl;
import com.torretix.main.dao.RepearterDaoImpl;
import com.torretix.main.domain.Electrical;
import com.torretix.main.domain.LocalSyncEntity;
import com.torretix.main.domain.Repeater;
import com.torretix.main.kstTool.KstDialogUtil;
import com.torretix.main.kstTool.WeakHandlerO;
import com.torretix.main.pojo.BaseVo;
import com.torretix.main.pojo.HanderTmpVo;
import com.torretix.main.pojo.ResultCheckVo;
import com.torretix.main.tlv.TLVParseUtils;
import com.torretix.main.util.LogUtil;
import com.torretix.main.util.NetUtil;
import com.torretix.main.util.RemoteUtils;
import com.torretix.main.util.SharedPreferencesUtils;
import com.torretix.main.util.ToastUtil;
import com.torretix.main.util.XEncryptByteUtil;
import com.torretix.main.view.MessageDialog;
import com.p2p.SEARCH_RESP;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.Subscriber;

/**
 * Implements the click listener and the camera SDK's LAN-search, AV and event callbacks, so
 * initCamera can register this activity with CamObj and CallbackService and doDestroy has to
 * unregister it. Much of the form state is kept as view text (choice_equtype_value,
 * choice_repear_value, control_code_hideId, nuid_code_hideId), and the save methods read it back
 * from there.
 */
public class AddEqumentActivity extends BaseActivity implements View.OnClickListener,CallbackService.ILANSearch,IAVListener,CallbackService.IEvent {

	private RelativeLayout  relativeLayout_addequement;
	private Button choice_equmenttype_btn;//选择设备类型
	private Button choice_repear_btn;//选择遥控器
	private Button btn_addEqu;
	@ViewComponent(id = R.id.btn_onekeywifi)
	private Button btn_onekeywifi;
	private TextView choice_equtype_text;
	private TextView choice_equtype_text_tip;
	/**
	 * Holds the selected device type value, for example AC, or the reported Z-Wave type after a
	 * Z-Wave add; validations and saves read this view, not choice_equtype_text.
	 */
	private TextView choice_equtype_value;
	private TextView choice_repear_text;
	private TextView choice_repear_text_tip;
	/**
	 * Holds the selected repeater UUID; every save, the control-code screen and addZwareEqument
	 * look the repeater up by this text.
	 */
	private TextView choice_repear_value;
    private Button config_contrlcode_btn;//选择控制代码
    private TextView image_fragment_top_back;
    private TextView textview_fragment_top_name;
    private TextView textview_fragment_right_name;
    private Context context;
    /**
     * Created in onCreate and set to null in onDestroy, which is why onStart and onStop test it
     * for null.
     */
    private PowerManager.WakeLock mWakeLock;
    private EditText text_equment_name;
    private TextView control_code_Text;
    /**
     * Hidden store for the chosen control-code id; empty means no code is chosen. It is cleared
     * when the type or repeater changes and is required before an infrared save.
     */
    private TextView control_code_hideId;
    private View view_addequement;
    private View view_getcode;
    private RelativeLayout relativeLayout_getcode;
    //红外用到
    private String controlCodeArray="";
    /**
     * mac, moduelIp, wifiSsId, moduleUUID, isFirstSetting and repeaterName come from the launching
     * intent in onCreate and may stay null.
     */
    private String mac = null;
    private String moduelIp = null;
    private String  moduleUUID=null;
    private String wifiSsId = null;
    /**
     * Only the value "1" enables the first-setting path: the repeater rename in initData, the name
     * check on the control-code button and the sync-before-exit in backSaveRepeaterName. The
     * intent may replace this default with null.
     */
    private String isFirstSetting = "0";
    private String repeaterName =null;
    /**
     * Hidden store for the Z-Wave node id. ZwareConfigEvent writes it just before
     * saveElectricalZware parses it, and saveElectricalinfrared sets it to 0.
     */
    private TextView nuid_code_hideId;
    /**
     * -1 means no earlier node id. Result code 4 and the delete operation in ZwareConfigEvent set
     * it, addZwareEqument resets it, and deleteLocalElec uses it to drop local records bound to
     * the old id.
     */
    private int oldNuid = -1;//删除本地设备时，用到对象
    /**
     * The record created by the last save; messages 84 and 484 delete it again by its electrical
     * UUID when the sync fails.
     */
    private Electrical electrical = null;
    private ImageView imageview_isselect;
    private RelativeLayout relativeLayout_choice_repear;
	private View relativeLayout_choice_repear_view_split;
	/**
	 * Non-virtual repeaters of the account, loaded in initData; the first repeater check of the
	 * camera save applies only when this list is non-empty.
	 */
	private List<Repeater> allRepeater = null;
	/**添加摄像头用到控件**/
	@ViewComponent(id = R.id.relativeLayout_cammerid)
	private RelativeLayout relativeLayout_cammerid;
	@ViewComponent(id = R.id.view_cammerid)
	private View view_cammerid;
	@ViewComponent(id = R.id.relativeLayout_username)
	private RelativeLayout relativeLayout_username;
	@ViewComponent(id = R.id.view_username)
	private View view_username;
	@ViewComponent(id = R.id.relativeLayout_userpwd)
	private RelativeLayout relativeLayout_userpwd;
	@ViewComponent(id = R.id.view_userpwd)
	private View view_userpwd;
	@ViewComponent(id = R.id.view_addcammer)
	private View view_addcammer;
	@ViewComponent(id = R.id.relativeLayout_addcammer)
	private RelativeLayout relativeLayout_addcammer;
	@ViewComponent(id = R.id.relativeLayout_onekeywifi)
	private RelativeLayout relativeLayout_onekeywifi;
	@ViewComponent(id = R.id.view_onekeywifi)
	private View view_onekeywifi;
	@ViewComponent(id = R.id.edittext_cammer_uuid)
	private TextView edittext_cammer_uuid;
	@ViewComponent(id = R.id.edittext_cammer_username)
	private EditText edittext_cammer_username;
	@ViewComponent(id = R.id.edittext_cammer_passwd)
	private EditText edittext_cammer_passwd;
	@ViewComponent(id = R.id.sch_btn_bottom)
	private Button btnBottom;
	@ViewComponent(id = R.id.sch_bk_rl)
	private RelativeLayout relativeLayout;
	/**
	 * Static, so every instance of this activity shares one CamObj; initCamera replaces it and
	 * doDestroy disconnects it.
	 */
	public static CamObj m_arrObjCam= null;
	@ViewComponent(id = R.id.btn_searchbywifi)
	private Button btn_searchbywifi;
	@ViewComponent(id = R.id.btn_QRCode)
	private Button btn_QRCode;
	private final static int REQUEST_GR_CODE = 9991; // 扫描二维码
	private PopupWindow popupclassWindow;
	private ListView popListView;
	private CustomerPopAdapter__ menuAdapter;
	private TextView textview_tiptitle;
	private String majortype="";//主菜单类型
	private String productorid="";//厂商编码
	private String controlmodeid="";//控制模式id
	private int codeindex=-1;//遥控器主键id
	private String codeid="";//遥控器id
	/**
	 * DIDs collected by onLANSearch during a LAN search; cleared when a new search starts and
	 * turned into popup rows by initClassPopWindow.
	 */
	private List<SearchDidVo> searchDidVoList=new ArrayList<SearchDidVo>();
	/**
	 * MsgHandler sets this when the camera reports a connection, and message 66666 reads it to
	 * choose between saving and a timeout dialog.
	 */
	private boolean isconnect = false;
	/**
	 * Popup rows, rebuilt from searchDidVoList each time initClassPopWindow runs; key and value
	 * are both the DID.
	 */
	private ArrayList<BaseVo> clazzPopVo = new ArrayList<BaseVo>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view=getLayoutInflater().inflate(R.layout.frament_equment_add, null, false);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(view);
		BaseApplication.getInstance().addActivity(this);
		AnnotationParser  parser = AnnotationParser.getInstance();
		parser.initAllComponent(this);
		initView(view);
		context=this;
		EventBus.getDefault().register(this);
		if(getIntent()!=null){
			mac = getIntent().getStringExtra("mac");
			moduelIp = getIntent().getStringExtra("moduelIp");
			wifiSsId = getIntent().getStringExtra("wifiSsId");
			moduleUUID=getIntent().getStringExtra("moduleUUID");
			isFirstSetting=getIntent().getStringExtra("isFirstSetting");
			repeaterName = getIntent().getStringExtra("repeaterName");
			LogUtil.e(getClass().getSimpleName()+"  mac="+mac+" moduelIp="+moduelIp+" moduleUUID="+moduleUUID+" isFirstSetting="+isFirstSetting
					+" repeaterName="+repeaterName);
		}
		// Keeps the screen on (dim) and wakes it while this screen is visible. onStop releases it
		// and onStart takes it again.
		PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE); 
	    mWakeLock = powerManager.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP|PowerManager.SCREEN_DIM_WAKE_LOCK, getClass().getName());  
	    mWakeLock.acquire();  
	    initData();
	}
	//弹出摄像头uuid列表
	private void ChooiceCamerDid() {
		// Shows the dim overlay and opens the DID popup centred over btnBottom; the isShowing
		// check stops a repeated call from showing it twice. popupclassWindow must exist already.
		// Message 808 ensures this by calling initClassPopWindow first on the same UI thread,
		// where runOnUiThread runs the Runnable at once.
		runOnUiThread(new Runnable(){
		    @Override
		    public void run(){
				relativeLayout.setVisibility(View.VISIBLE);
				if (!popupclassWindow.isShowing()) {
					popupclassWindow.showAtLocation(btnBottom, Gravity.CENTER,0, 0);
				}
			
		    }});
	}
	/**
	 * Builds a new PopupWindow on each call from the current searchDidVoList. mHandler is passed
	 * to CustomerPopAdapter__, the ListView's own item click listener has an empty body, and the
	 * chosen DID arrives as message 8888. Dismissing the popup hides the overlay that
	 * ChooiceCamerDid showed.
	 */
	void initClassPopWindow() {
		runOnUiThread(new Runnable(){
		    @Override
		    public void run(){
		    	clazzPopVo.clear();
		    	 for (SearchDidVo tmpSearchDidVo : searchDidVoList) {
			    	    clazzPopVo.add(new BaseVo(tmpSearchDidVo.getDid(), tmpSearchDidVo.getDid()));
			    }
				View view = LayoutInflater.from(AddEqumentActivity.this).inflate(R.layout.ibu_order_pop_window,null);
				popListView = (ListView) view.findViewById(R.id.listView1);
				textview_tiptitle = (TextView)view.findViewById(R.id.textview_tiptitle);
				menuAdapter = new CustomerPopAdapter__(AddEqumentActivity.this, clazzPopVo,mHandler,"");
				popListView.setAdapter(menuAdapter);
				popListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View itemView, int position,long id) {
					}
				});
			textview_tiptitle.setVisibility(View.VISIBLE);
			// Full width and content height. Because outside touch is enabled and a background
			// drawable is set, a touch outside dismisses the popup and fires the dismiss listener.
			popupclassWindow= new PopupWindow(view, LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
			popupclassWindow.setOutsideTouchable(true);
			popupclassWindow.setAnimationStyle(R.style.AnimBottom);
			ColorDrawable dw = new ColorDrawable(getResources().getColor(R.color.transparent_xx));
			popupclassWindow.setBackgroundDrawable(dw);
			popupclassWindow.update();
			popupclassWindow.setTouchable(true);
			popupclassWindow.setFocusable(true);
			popupclassWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					relativeLayout.setVisibility(View.GONE);
				}
			});
		    	
		    }
		});
	}
	private void initView(View view){
		 relativeLayout_choice_repear=(RelativeLayout)view.findViewById(R.id.relativeLayout_choice_repear);
		 relativeLayout_choice_repear_view_split =view.findViewById(R.id.relativeLayout_choice_repear_view_split);
		
		text_equment_name=(EditText)view.findViewById(R.id.text_equment_name);
		choice_equmenttype_btn=(Button)view.findViewById(R.id.choice_equmenttype_btn);
		choice_repear_btn=(Button)view.findViewById(R.id.choice_repear_btn);
		config_contrlcode_btn=(Button)view.findViewById(R.id.config_contrlcode_btn);
		choice_equmenttype_btn.setOnClickListener(this);
		choice_repear_btn.setOnClickListener(this);
	    config_contrlcode_btn.setOnClickListener(this);
	    textview_fragment_top_name= (TextView)view.findViewById(R.id.textview_fragment_top_name);
	    textview_fragment_top_name.setText(getString(R.string.v_btnadd_equ));
	    textview_fragment_right_name = (TextView)view.findViewById(R.id.textview_fragment_right_name);
	    textview_fragment_right_name.setVisibility(View.VISIBLE);
	    image_fragment_top_back = (TextView)view.findViewById(R.id.image_fragment_top_back);
	    image_fragment_top_back.setText(getString(R.string.v_goback));
	    textview_fragment_right_name.setOnClickListener(this);
	    image_fragment_top_back.setOnClickListener(this);
		choice_equtype_text = (TextView)view.findViewById(R.id.choice_equtype_text);
		choice_equtype_text_tip = (TextView)view.findViewById(R.id.choice_equtype_text_tip);
		choice_equtype_value = (TextView)view.findViewById(R.id.choice_equtype_value);
		choice_repear_text = (TextView)view.findViewById(R.id.choice_repear_text);
		choice_repear_text_tip = (TextView)view.findViewById(R.id.choice_repear_text_tip);
		choice_repear_value = (TextView)view.findViewById(R.id.choice_repear_value);
		control_code_Text = (TextView)view.findViewById(R.id.control_code_Text);
		control_code_hideId = (TextView)view.findViewById(R.id.control_code_hideId);
		imageview_isselect = (ImageView)view.findViewById(R.id.imageview_isselect);
		nuid_code_hideId = (TextView)view.findViewById(R.id.nuid_code_hideId);
		view_getcode = view.findViewById(R.id.view_getcode);
		relativeLayout_getcode =(RelativeLayout)view.findViewById(R.id.relativeLayout_getcode);
		view_addequement= view.findViewById(R.id.view_addequement);
		relativeLayout_addequement =(RelativeLayout)view.findViewById(R.id.relativeLayout_addequement);
		btn_addEqu = (Button)view.findViewById(R.id.btn_addEqu);
	}
	/* 添加子设备确认事件 */
	@Subscriber(tag = "tag_add_equment_confirm")
	public synchronized void onAsyncTaskResultXX(LocalSyncDoneEvent event) {
		// Receives the result of the sync started from synRepeaterConfirm (tag
		// tag_add_equment_confirm). It turns success into message 488 and failure into 484
		// carrying the result code, so the UI work runs on mHandler.
		try {
			LogUtil.e(">>返回:"+event);
			if(event.isSuccess()){
				mHandler.sendEmptyMessage(488);
	    	}else{
	    		mHandler.obtainMessage(484, event.getResultCode()).sendToTarget();
	    	}
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}
	}
	/**
	 * Acts only for result code 10220; any other code returns with no dialog. Both buttons rewrite
	 * the account's LocalSyncEntity, show a progress dialog, post a LocalSyncEvent tagged
	 * tag_add_equment_confirm and arm message 7778 as a 50-second timeout. The reply arrives in
	 * onAsyncTaskResultXX. If the account has no sync entity, a button only closes the dialog.
	 */
	private void synRepeaterConfirm(String resultCode) {
		if(resultCode!=null&&"10220".equals(resultCode)){
			new AlertDialog.Builder(context).setTitle(getString(R.string.t_Prompt)).setMessage(getString(R.string.v_sync_diff))
			.setNegativeButton(getString(R.string.v_updatef_local), new DialogInterface.OnClickListener() {
				@Override
	            public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					LocalSyncEntity localSyncEntity =LocalSyncEntityDaoImpl.getInstance().findObjByAccount(SharedPreferencesUtils.getInstance().getUserName());
					if(localSyncEntity!=null&&!localSyncEntity.isEmpty()){
						String currDateN =RemoteUtils.getInstance().getCurrDateNow();
						// Sets the local update time to the server time stored under the key
						// "<account>_serverlastupdatedate", falling back to now when that key is
						// absent. This button passes true as the first LocalSyncEvent flag.
						String serverLastUpdate =SharedPreferencesUtils.getInstance().getStringValByKey(SharedPreferencesUtils.getInstance().getUserName()+"_serverlastupdatedate",currDateN);
						LogUtil.e("currDateN="+currDateN+" serverLastUpdate="+serverLastUpdate);
						localSyncEntity.setLastupdatetime(serverLastUpdate);
						LocalSyncEntityDaoImpl.getInstance().updateLocalSyncEntity(localSyncEntity);
						KstDialogUtil.getInstance().showProgressDialog(AddEqumentActivity.this.context, 0, "");
						EventBus.getDefault().post(new LocalSyncEvent(true,false,"tag_add_equment_confirm"));
						mHandler.sendEmptyMessageDelayed(7778, 50*1000);
					}
	            }
	        })
			.setPositiveButton(getString(R.string.v_updatef_server), new DialogInterface.OnClickListener() {
				@Override
	            public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					LocalSyncEntity localSyncEntity =LocalSyncEntityDaoImpl.getInstance().findObjByAccount(SharedPreferencesUtils.getInstance().getUserName());
					if(localSyncEntity!=null&&!localSyncEntity.isEmpty()){
						// This button differs from the other: it clears the last sync time, stamps
						// the update time with now and passes false as the first LocalSyncEvent
						// flag.
						localSyncEntity.setLastsyntime("");//时间重置了
						localSyncEntity.setLastupdatetime(RemoteUtils.getInstance().getCurrDateNow());
						LocalSyncEntityDaoImpl.getInstance().updateLocalSyncEntity(localSyncEntity);
						KstDialogUtil.getInstance().showProgressDialog(AddEqumentActivity.this.context, 0, "");
						EventBus.getDefault().post(new LocalSyncEvent(false,false,"tag_add_equment_confirm"));
						mHandler.sendEmptyMessageDelayed(7778, 50*1000);
					}
	            }
	        }).create().show();
		}
	}
	/**
	 * CamObj.initAPI runs before the CamObj is built. This activity is registered as the AV
	 * listener, so camera messages reach updateMsg, and as the LAN-search and event receiver of
	 * CallbackService. Those interfaces are static and doDestroy clears them again.
	 */
	private void initCamera() {
		CamObj.initAPI();
		m_arrObjCam = new CamObj();
		m_arrObjCam.regAVListener(this);
		Intent intent = new Intent();
		intent.setClass(this, CallbackService.class);
		this.startService(intent);
		CallbackService.setLANSearchInterface(this);
		CallbackService.setEventInterface(this);
	}
	
	/**
	 * Main message router: timeouts, sync results, the end of a LAN search, the DID choice and the
	 * camera connect check all land here. If the weak reference to the activity is gone, the
	 * message is only logged. Several cases call removeCallbacksAndMessages(null), which also
	 * cancels the 50-second timeout runnables and the 60-second fallback finish posted earlier.
	 */
	private Handler mHandler = new WeakHandlerO(this) {
		@Override
		public void handleMessage(Message message) {
			if (getWeakRefObject() == null) {
				LogUtil.e("####finish   message="+ message.toString());
			}else{
				LogUtil.e("msg.what===="+ message.what);
				if(message==null) return;
				switch (message.what) {
				// Posted by backSaveRepeaterName on first setting. It asks for a local sync tagged
				// add_equment, whose reply comes back as message 88 or 84; if neither arrives
				// within 50 seconds, the runnable closes the dialogs and shows a timeout toast.
				case 33://未设置路由器名称返回
					EventBus.getDefault().post(new LocalSyncNotEvent(true,"add_equment"));
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							closeProgressDialogNew();
							closeMessageDialog();
							ToastUtil.getInstance().showToast(new WeakReference<Context>(AddEqumentActivity.this.context).get(), getString(R.string.t_opttimeout));
						}
					}, 50*1000);
					break;
				// Posted 400 ms after a successful save; starts the same add_equment sync and
				// 50-second timeout as message 33.
				case 3:
					HanderTmpVo handerTmpVo=(HanderTmpVo)message.obj;
					EventBus.getDefault().post(new LocalSyncNotEvent(true,"add_equment"));
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							closeProgressDialogNew();
							closeMessageDialog();
							ToastUtil.getInstance().showToast(new WeakReference<Context>(AddEqumentActivity.this.context).get(), getString(R.string.t_opttimeout));
						}
					}, 50*1000);
					break;
				// Sync succeeded, and clearing the queue cancels the timeout first.
				// EqumentChangeEvent is posted 500 ms later, while finish clears the queue only
				// after 600 ms, so the event still goes out after the activity finishes.
				case 88:  //保存成功
					mHandler.removeCallbacksAndMessages(null);
					closeProgressDialogNew();
					closeMessageDialog();
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
								EventBus.getDefault().post(new EqumentChangeEvent());
							}
					}, 500);
					finish();
					overridePendingTransition(R.anim.text_slide_in_right, R.anim.text_slide_out_left);
					break;
				// Sync failed, with the code in obj; String.valueOf turns a null obj into the text
				// "null". Code 10220 opens the conflict dialog and keeps the new record. Any other
				// code shows the mapped message and deletes the record the save just added.
				case 84:   //保存失败
					mHandler.removeCallbacksAndMessages(null);
					closeProgressDialogNew();
					closeMessageDialog();
					KstDialogUtil.getInstance().removeDialog(new WeakReference<Context>(AddEqumentActivity.this.context).get());
				    String errorCode_parm =String.valueOf(message.obj);
				    if(errorCode_parm!=null&&"10220".equals(errorCode_parm)){
						synRepeaterConfirm(errorCode_parm);
						return;
					}
				    ToastUtil.getInstance().showToast(new WeakReference<Context>(AddEqumentActivity.this.context).get(), IRemoteConstant.getErrorCodeMsg(errorCode_parm));
				    if(electrical!=null) ElectricalDaoImpl.getInstance().deleteElectricalByElecUuId(electrical.getElectricaluuId(),SharedPreferencesUtils.getInstance().getUserName());
					break;
				// Failure reply to the conflict-resolution sync. Unlike 84 there is no second
				// conflict dialog, so the new record is deleted whatever the code.
				case 484:
				    mHandler.removeCallbacksAndMessages(null);
					closeProgressDialogNew();
					closeMessageDialog();
					KstDialogUtil.getInstance().removeDialog(new WeakReference<Context>(AddEqumentActivity.this.context).get());
				    String errorCode =String.valueOf(message.obj);
				    ToastUtil.getInstance().showToast(new WeakReference<Context>(AddEqumentActivity.this.context).get(), IRemoteConstant.getErrorCodeMsg(errorCode));
				    if(electrical!=null) ElectricalDaoImpl.getInstance().deleteElectricalByElecUuId(electrical.getElectricaluuId(),SharedPreferencesUtils.getInstance().getUserName());
					break;
				// Success reply to the conflict-resolution sync; it ends the same way as 88 and
				// also removes the KstDialogUtil progress dialog that synRepeaterConfirm showed.
				case 488:  //保存成功
					mHandler.removeCallbacksAndMessages(null);
					closeProgressDialogNew();
					closeMessageDialog();
					KstDialogUtil.getInstance().removeDialog(new WeakReference<Context>(AddEqumentActivity.this.context).get());
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
								EventBus.getDefault().post(new EqumentChangeEvent());
							}
					}, 500);
					finish();
					overridePendingTransition(R.anim.text_slide_in_right, R.anim.text_slide_out_left);
					break;
				// Fires 50 seconds after a conflict-resolution sync starts unless 484 or 488
				// cleared the queue first; it only closes the dialogs and shows a timeout toast.
				case 7778:
					mHandler.removeCallbacksAndMessages(null);
					closeProgressDialogNew();
					closeMessageDialog();
					KstDialogUtil.getInstance().removeDialog(new WeakReference<Context>(AddEqumentActivity.this.context).get());
					ToastUtil.getInstance().showToast(new WeakReference<Context>(AddEqumentActivity.this.context).get(), getString(R.string.t_sync_timeout));
					break;
				// Fires 10 seconds after the LAN search starts. The DIDs that onLANSearch gathered
				// by then become the popup list; if none were found, a failure toast appears and
				// any earlier popup is closed.
				case 808:
					CamObj.stopSearchInLAN();
					KstDialogUtil.getInstance().removeDialog(context);
					if(searchDidVoList!=null&&searchDidVoList.size()>0){
						initClassPopWindow();
						ChooiceCamerDid();
					}else{
						ToastUtil.getInstance().showToast(context,getString(R.string.t_searchcamera_fail));
						if(popupclassWindow!=null){
							popupclassWindow.dismiss();// 关闭
						}
					}
					break;
				// The DID chosen in the popup goes into the camera id field, which the camera save
				// reads.
				case 8888://选择摄像头did返回
					if(popupclassWindow!=null&&popupclassWindow.isShowing()){
						popupclassWindow.dismiss();// 关闭
					}
					String didno = String.valueOf(message.obj);
					LogUtil.e("选择了didno="+didno);
					edittext_cammer_uuid.setText(didno);
					break;
				// Camera connect check. It arrives early from MsgHandler when a connection is
				// reported, or 15 seconds after connectDev. Example: the camera connects after 3
				// s, so 66666 runs then and saves, and removeMessages drops the 15-second copy
				// that is still pending so the save does not run twice.
				case 66666://判断摄像头是否连接成功
					if(isconnect){
						KstDialogUtil.getInstance().removeDialog(AddEqumentActivity.this);
						saveElectricalcammer();
					}else{
						KstDialogUtil.getInstance().removeDialog(AddEqumentActivity.this);
						showMessageDialog(getString(R.string.v_camear_connect_timeout));
					}
					mHandler.removeMessages(66666);
					break;
				}
			}
		}
	};
	
	/**
	 * Loads repeaters and presets the form. A moduleUUID from the intent fixes the repeater and
	 * hides its picker. Otherwise a repeater is preselected only when findRepeaterByAccount
	 * returns exactly one, so with zero or several the user must pick. The form starts as an
	 * infrared air conditioner with the value AC.
	 */
	private void initData() {
		initCamera();
		allRepeater =RepearterDaoImpl.getInstance().findAllNotVirualRepeaterByAccount(SharedPreferencesUtils.getInstance().getUserName(),SharedPreferencesUtils.getInstance().getUserName());
		if(moduleUUID!=null&&!"".equalsIgnoreCase(moduleUUID)){
			choice_repear_value.setText(moduleUUID);
			relativeLayout_choice_repear.setVisibility(View.GONE);
			relativeLayout_choice_repear_view_split.setVisibility(View.GONE);
		}else{
			List<Repeater> repeaterList =RepearterDaoImpl.getInstance().findRepeaterByAccount(SharedPreferencesUtils.getInstance().getUserName(),SharedPreferencesUtils.getInstance().getUserName(),1);
			if(repeaterList!=null&&repeaterList.size()==1){
				 choice_repear_value.setText(repeaterList.get(0).getRepeateruuId());
				 choice_repear_text_tip.setText(getString(R.string.v_Controller));
				 choice_repear_text.setText(repeaterList.get(0).getRepeaterName());
			}
		}
		// On first setting the save button is hidden, and the selected repeater gets the
		// repeaterName from the intent; the rename happens only if that repeater exists locally.
		if (isFirstSetting!=null&&"1".equals(isFirstSetting)) {
			
			//未设置过名称进入，保存传入的遥控器名称
			textview_fragment_right_name.setVisibility(View.INVISIBLE);
			Repeater repeater =RepearterDaoImpl.getInstance().findRepeaterByUUid(choice_repear_value.getText().toString(),SharedPreferencesUtils.getInstance().getUserName());
			if(repeater!=null&&!repeater.isEmptyRepeater()){
				repeater.setRepeaterName(repeaterName);
				RepearterDaoImpl.getInstance().updateRepeater(repeater);
			}
		}
		text_equment_name.setText("");
		text_equment_name.setSelection(text_equment_name.getText().toString().length());
		choice_equtype_value.setText("AC");
		choice_equtype_text_tip.setText(getString(R.string.v_equ_type));
		choice_equtype_text.setText(getString(R.string.v_AirConditioner));
		majortype="infrared";
		btn_addEqu.setOnClickListener(this);
		btn_QRCode.setOnClickListener(this);
		btn_searchbywifi.setOnClickListener(this);
		btn_onekeywifi.setOnClickListener(this);
	}
	//显示或隐藏view
	private void showOrHideView(){
		// Infrared shows the control-code row. Camera shows the camera id, user, password, add and
		// one-key-Wi-Fi rows. zWave shows the add-device row. Any other majortype leaves every
		// visibility as it was.
		if(majortype.equals("infrared")){
			view_getcode.setVisibility(View.VISIBLE);
			relativeLayout_getcode.setVisibility(View.VISIBLE);
			view_addequement.setVisibility(View.GONE);
			relativeLayout_addequement.setVisibility(View.GONE);
			view_cammerid.setVisibility(View.GONE);
			relativeLayout_cammerid.setVisibility(View.GONE);
			view_username.setVisibility(View.GONE);
			relativeLayout_username.setVisibility(View.GONE);
			view_userpwd.setVisibility(View.GONE);
			relativeLayout_userpwd.setVisibility(View.GONE);
			view_addcammer.setVisibility(View.GONE);
			relativeLayout_addcammer.setVisibility(View.GONE);
			relativeLayout_onekeywifi.setVisibility(View.GONE);
			view_onekeywifi.setVisibility(View.GONE);
		}else if(majortype.equals("camera")){
			view_getcode.setVisibility(View.GONE);
			relativeLayout_getcode.setVisibility(View.GONE);
			view_addequement.setVisibility(View.GONE);
			relativeLayout_addequement.setVisibility(View.GONE);
			view_cammerid.setVisibility(View.VISIBLE);
			relativeLayout_cammerid.setVisibility(View.VISIBLE);
			view_username.setVisibility(View.VISIBLE);
			relativeLayout_username.setVisibility(View.VISIBLE);
			view_userpwd.setVisibility(View.VISIBLE);
			relativeLayout_userpwd.setVisibility(View.VISIBLE);
			view_addcammer.setVisibility(View.VISIBLE);
			relativeLayout_addcammer.setVisibility(View.VISIBLE);
			relativeLayout_onekeywifi.setVisibility(View.VISIBLE);
			view_onekeywifi.setVisibility(View.VISIBLE);
		}else if(majortype.equals("zWave")){
			view_getcode.setVisibility(View.GONE);
			relativeLayout_getcode.setVisibility(View.GONE);
			view_addequement.setVisibility(View.VISIBLE);
			relativeLayout_addequement.setVisibility(View.VISIBLE);
			view_cammerid.setVisibility(View.GONE);
			relativeLayout_cammerid.setVisibility(View.GONE);
			view_username.setVisibility(View.GONE);
			relativeLayout_username.setVisibility(View.GONE);
			view_userpwd.setVisibility(View.GONE);
			relativeLayout_userpwd.setVisibility(View.GONE);
			view_addcammer.setVisibility(View.GONE);
			relativeLayout_addcammer.setVisibility(View.GONE);
			relativeLayout_onekeywifi.setVisibility(View.GONE);
			view_onekeywifi.setVisibility(View.GONE);
		}
	}
	/**
	 * Request codes: request_code_repear repeater, request_code_equmenttype device type,
	 * request_code_controlcode control code, REQUEST_GR_CODE QR scan. A null result intent is
	 * ignored for each.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtil.e("requestCode:"+requestCode+" resultCode="+resultCode+" Intent:"+data);
		if(requestCode==IRemoteConstant.request_code_equmenttype){
			if(data==null) 
				return;
				String keytext =data.getStringExtra("keytext");
				String typeValue =data.getStringExtra("value");//AC
				majortype =data.getStringExtra("vtype");//infrared、camera、zWave
				// Clears the chosen control code when the new type is not infrared or its value
				// differs from the current one. Example: AC to AC keeps the code, while AC to
				// another infrared value, or to a camera type, clears it and hides the check mark.
				// majortype has already been replaced at this point, so showOrHideView switches to
				// the new section.
				if(!majortype.equals("infrared")||choice_equtype_value.getText()!=null&&typeValue!=null&&!typeValue.equals(choice_equtype_value.getText().toString())){
					control_code_hideId.setText("");//重置
					imageview_isselect.setVisibility(View.INVISIBLE);
				}
				choice_equtype_text_tip.setText(getString(R.string.v_equ_type));
				choice_equtype_text.setText(keytext);
				choice_equtype_value.setText(typeValue);
				showOrHideView();
		}
	
		else if(requestCode==IRemoteConstant.request_code_repear){
			if(data==null) 
				return;
				String keytext =data.getStringExtra("keytext");
				String typeValue =data.getStringExtra("value");
				// Picking the same repeater again keeps the chosen code; a different UUID clears
				// it and hides the check mark.
				if(choice_repear_value.getText()!=null&&typeValue!=null&&!typeValue.equals(choice_repear_value.getText().toString())){
					control_code_hideId.setText("");//重置遥控器后，没有确认直接保存，设备没有直接的关系了
					imageview_isselect.setVisibility(View.INVISIBLE);
				}
				choice_repear_text_tip.setText(getString(R.string.v_Controller));
				choice_repear_text.setText(keytext);
				choice_repear_value.setText(typeValue);
		}else if(requestCode==IRemoteConstant.request_code_controlcode){
			if(data==null) 
				return;
				String codeArray =data.getStringExtra("keytext");
				String typeValue =data.getStringExtra("value");
				// Keeps the manufacturer, the control mode and the code index (-1 when the extra
				// is absent) for the save methods and for the next launch of the control-code
				// screen.
				productorid =data.getStringExtra("productorid");//厂商编码
				controlmodeid =data.getStringExtra("controlmodeid");//控制模式id
				codeindex =data.getIntExtra("codeindex",-1);//遥控器主键id
				// The label always shows the generic choose-code text. Only the check mark shows
				// whether typeValue was set, and control_code_hideId carries the value itself.
				String tmpcodeid =getString(R.string.v_choice_ctrlcode);
				if(RemoteUtils.isEmpty(typeValue)){
					tmpcodeid =getString(R.string.v_choice_ctrlcode);
					imageview_isselect.setVisibility(View.INVISIBLE);
				}else{
					imageview_isselect.setVisibility(View.VISIBLE);
				}
				controlCodeArray=codeArray;
				control_code_Text.setText(tmpcodeid);
				control_code_hideId.setText(typeValue);
		}else if(requestCode==REQUEST_GR_CODE){
				if(data==null) 
					return;
				// Passes the scanner's result extra to processQrCodeString.
				String codeArray =data.getStringExtra("result");
				processQrCodeString(codeArray);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	//处理二维码返回
	private void processQrCodeString(String result) {
		// Puts the scanned text unchanged into the camera id field; its format is not checked
		// here.
		LogUtil.e("返回结果为:"+result);
		edittext_cammer_uuid.setText(result);
	}

	/**
	 * Runs only after a successful camera connect. Camera devices are stored with nuid 0, and the
	 * sync request carries the repeater only if it is found locally.
	 */
	private void saveElectricalcammer(){
		// Shows a saving dialog at once; message 66666 has already removed the connect dialog
		// before calling this.
		KstDialogUtil.getInstance().showProgressDialog(this, 0, getString(R.string.v_saveing));
		electrical =new Electrical();
		// Uses two separate new UUIDs: one as the main key, the other as the electrical UUID that
		// the credential keys and the sync use.
		electrical.setMainKeyId(RemoteUtils.getInstance().getUUID());
		electrical.setElectricaluuId(RemoteUtils.getInstance().getUUID());
		electrical.setElectricalName(text_equment_name.getText().toString());
		electrical.setElectricalType(choice_equtype_value.getText().toString());
		
		electrical.setNuid(0);
		if(control_code_hideId!=null&&!"".equals(control_code_hideId.getText().toString().trim())){
			electrical.setControluuId(control_code_hideId.getText().toString());
			electrical.setControlCodeArray(controlCodeArray);
		}
		electrical.setMajortype(majortype);
		// Without a repeater UUID nothing is saved and only a toast appears.
		if(!RemoteUtils.isEmpty(choice_repear_value.getText().toString())){
			electrical.setRepeateruuId(choice_repear_value.getText().toString().trim());
			electrical.setControlmodeid(controlmodeid);
			electrical.setProductorId(productorid);
			electrical.setCodeindex(codeindex);
			electrical.setApplianceuuid(edittext_cammer_uuid.getText().toString());
			//保存摄像头用户名
			String usernamekey ="cammer_username_"+SharedPreferencesUtils.getInstance().getUserName()+"_"+electrical.getElectricaluuId();
			SharedPreferencesUtils.getInstance().setStringValByKey(usernamekey, edittext_cammer_username.getText().toString());
			//保存摄像头用户密码
			String userpwdkey ="cammer_userpwd_"+SharedPreferencesUtils.getInstance().getUserName()+"_"+electrical.getElectricaluuId();
			SharedPreferencesUtils.getInstance().setStringValByKey(userpwdkey, edittext_cammer_passwd.getText().toString());
			electrical.setUserAccount(SharedPreferencesUtils.getInstance().getUserName());
			electrical.setOwnerAccount(SharedPreferencesUtils.getInstance().getUserName());
			//保存设备
			boolean saveFlag=ElectricalDaoImpl.getInstance().addElectrical(electrical);
			if(saveFlag){
				Repeater repeaterForSync=RepearterDaoImpl.getInstance().findRepeaterByUUid(choice_repear_value.getText().toString(),SharedPreferencesUtils.getInstance().getUserName());
				if(repeaterForSync!=null&&!repeaterForSync.isEmptyRepeater()){
					    Message msg=mHandler.obtainMessage();
					    HanderTmpVo handerTmpVo=new HanderTmpVo();
					   String xx=electrical.getElectricaluuId();
					    handerTmpVo.setElectricalUUid(xx);
					    handerTmpVo.setIp(repeaterForSync.getRepeaterIp());
					    handerTmpVo.setMac(repeaterForSync.getRepeaterMac());
					    handerTmpVo.setRepeaterUUId(repeaterForSync.getRepeateruuId());
					    msg.what=3;
					    msg.obj=handerTmpVo;
					    // Message 3 starts the sync 400 ms later. The progress dialog stays up
					    // until message 88, message 84 or the 50-second timeout closes it.
					    mHandler.sendMessageDelayed(msg, 400);
					    KstDialogUtil.getInstance().showProgressDialog(this, 0, getString(R.string.v_saveing));
				}else{
					    // With no local repeater record, message 3 is sent without a HanderTmpVo,
					    // and the sync still starts.
					    mHandler.sendEmptyMessageDelayed(3, 400);
				}
			}else{
				KstDialogUtil.getInstance().removeDialog(this);
				showMessageDialog(context,getString(R.string.t_Prompt), getString(R.string.t_save_fail));
			}
		}else{
			 ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.t_pls_choicerrepeater));
		}
	}
	/**
	 * Called from the Z-Wave result handler once nuid_code_hideId holds the new node id. The
	 * checks run in this order: name, type, repeater, type neither empty nor 0, unique name, Wi-Fi
	 * rather than mobile data, then owner and online status when the repeater is known locally.
	 * The sync through message 3, and its progress dialog, follow only when the repeater is found
	 * after the insert; otherwise the record is saved and no sync starts.
	 */
	private void saveElectricalZware(){
		if(text_equment_name.getText()==null||"".equals(text_equment_name.getText().toString().trim())){
			ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(),getString(R.string.t_pls_inputequname));
		}else if(choice_equtype_value.getText()==null||"".equals(choice_equtype_value.getText().toString().trim())){
			ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.t_pls_inputequtype));
		}else if(choice_repear_value.getText()==null||"".equals(choice_repear_value.getText().toString().trim())){
			ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.t_pls_choicerrepeater));
		}else{
			//设备类型为空或为0时不保存
			if(!RemoteUtils.isEmpty(choice_equtype_value.getText().toString())&&!"0".equals(choice_equtype_value.getText().toString())){
				//检测设备名称是否重复
				boolean isExsits =ElectricalDaoImpl.getInstance().isExsitElecName(null, text_equment_name.getText().toString().trim(),SharedPreferencesUtils.getInstance().getUserName());
				if(isExsits){
					ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.t_exist_name));
				}else{		
					// A network must be available and must not be mobile; otherwise the
					// settingNotWifi toast is shown and nothing is saved.
					if(NetUtil.isNetworkAvailable()&&!NetUtil.isMobile()){
						Repeater repeaterToCheck=RepearterDaoImpl.getInstance().findRepeaterByUUid(choice_repear_value.getText().toString(),SharedPreferencesUtils.getInstance().getUserName());
						if(repeaterToCheck!=null&&!repeaterToCheck.isEmptyRepeater()){
							// A repeater found locally must belong to the logged-in account and
							// report status 1; either failure returns before any record is
							// created.
							if(!repeaterToCheck.getOwnerAccount().equals(SharedPreferencesUtils.getInstance().getUserName())){
								ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.t_not_owner));
								return;
							}else if(repeaterToCheck.getStatus()!=1){
								ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.t_repeater_offline));
								return;
							}
						}
						electrical =new Electrical();
						electrical.setMainKeyId(RemoteUtils.getInstance().getUUID());
						electrical.setElectricaluuId(RemoteUtils.getInstance().getUUID());
						electrical.setElectricalName(text_equment_name.getText().toString());
						electrical.setElectricalType(choice_equtype_value.getText().toString());
						electrical.setRepeateruuId(choice_repear_value.getText().toString().trim());
						// Uses the node id that the Z-Wave result wrote into the hidden field just
						// before this call.
						electrical.setNuid(Integer.parseInt(nuid_code_hideId.getText().toString()));
						
						// The control-code fields are copied only when control_code_hideId is not
						// blank.
						if(control_code_hideId!=null&&!"".equals(control_code_hideId.getText().toString().trim())){
							electrical.setControluuId(control_code_hideId.getText().toString());
							electrical.setControlCodeArray(controlCodeArray);
						}
						electrical.setMajortype(majortype);
						electrical.setControlmodeid(controlmodeid);
						electrical.setProductorId(productorid);
						electrical.setCodeindex(codeindex);
						electrical.setUserAccount(SharedPreferencesUtils.getInstance().getUserName());
						electrical.setOwnerAccount(SharedPreferencesUtils.getInstance().getUserName());
						//保存设备
						boolean saveFlag=ElectricalDaoImpl.getInstance().addElectrical(electrical);
						if(saveFlag){
							Repeater repeaterForSync=RepearterDaoImpl.getInstance().findRepeaterByUUid(choice_repear_value.getText().toString(),SharedPreferencesUtils.getInstance().getUserName());
							if(repeaterForSync!=null&&!repeaterForSync.isEmptyRepeater()){
								    Message msg=mHandler.obtainMessage();
								    HanderTmpVo handerTmpVo=new HanderTmpVo();
								   String xx=electrical.getElectricaluuId();
								    handerTmpVo.setElectricalUUid(xx);
								    handerTmpVo.setIp(repeaterForSync.getRepeaterIp());
								    handerTmpVo.setMac(repeaterForSync.getRepeaterMac());
								    handerTmpVo.setRepeaterUUId(repeaterForSync.getRepeateruuId());
								    msg.what=3;
								    msg.obj=handerTmpVo;
								    mHandler.sendMessageDelayed(msg, 400);
								    // The progress dialog appears after the 400 ms message is
								    // queued. It is shown on the same thread, so it is up before
								    // message 3 is handled.
								    showProgressDialog(context,getString(R.string.t_Prompt), getString(R.string.v_saveing));
							}
						}else{
							showMessageDialog(context,getString(R.string.t_Prompt), getString(R.string.t_save_fail));
						}
					}else{
						ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), R.string.settingNotWifi);
					}
				}
			}
		}
		
	}
	//红外添加设备
	private void saveElectricalinfrared(){
		// Runs the same four form checks the save button has just run, then sets the node id field
		// to 0; infrared records are stored with nuid 0, as setNuid below shows.
		if(text_equment_name.getText()==null||"".equals(text_equment_name.getText().toString().trim())){
			ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(),getString(R.string.t_pls_inputequname));
		}else if(choice_equtype_value.getText()==null||"".equals(choice_equtype_value.getText().toString().trim())){
			ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.t_pls_inputequtype));
		}else if(choice_repear_value.getText()==null||"".equals(choice_repear_value.getText().toString().trim())){
			ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.t_pls_choicerrepeater));
		}else if(RemoteUtils.isEmpty(control_code_hideId.getText().toString())){
			ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.t_pls_choicectrlcode));
		}else{
			nuid_code_hideId.setText("0");
			//检测设备名称是否重复
			boolean isExsits =ElectricalDaoImpl.getInstance().isExsitElecName(null, text_equment_name.getText().toString().trim(),SharedPreferencesUtils.getInstance().getUserName());
			if(isExsits){
				ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.t_exist_name));
			}else{		
				// Uses the same network, owner and online checks as the Z-Wave save; a repeater
				// missing from the local store skips the owner and online checks.
				if(NetUtil.isNetworkAvailable()&&!NetUtil.isMobile()){
					Repeater repeaterToCheck=RepearterDaoImpl.getInstance().findRepeaterByUUid(choice_repear_value.getText().toString(),SharedPreferencesUtils.getInstance().getUserName());
					if(repeaterToCheck!=null&&!repeaterToCheck.isEmptyRepeater()){
						if(!repeaterToCheck.getOwnerAccount().equals(SharedPreferencesUtils.getInstance().getUserName())){
							ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.t_not_owner));
							return;
						}else if(repeaterToCheck.getStatus()!=1){
							ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(),getString(R.string.t_repeater_offline));
							return;
						}
					}
					electrical =new Electrical();
					electrical.setMainKeyId(RemoteUtils.getInstance().getUUID());
					electrical.setElectricaluuId(RemoteUtils.getInstance().getUUID());
					electrical.setElectricalName(text_equment_name.getText().toString());
					electrical.setElectricalType(choice_equtype_value.getText().toString());
					electrical.setRepeateruuId(choice_repear_value.getText().toString().trim());
					electrical.setNuid(0);
					if(control_code_hideId!=null&&!"".equals(control_code_hideId.getText().toString().trim())){
						electrical.setControluuId(control_code_hideId.getText().toString());
						electrical.setControlCodeArray(controlCodeArray);
					}
					electrical.setMajortype(majortype);
					electrical.setControlmodeid(controlmodeid);
					electrical.setProductorId(productorid);
					electrical.setCodeindex(codeindex);
					electrical.setUserAccount(SharedPreferencesUtils.getInstance().getUserName());
					electrical.setOwnerAccount(SharedPreferencesUtils.getInstance().getUserName());
					//保存设备
					boolean saveFlag=ElectricalDaoImpl.getInstance().addElectrical(electrical);
					if(saveFlag){
						Repeater repeaterForSync=RepearterDaoImpl.getInstance().findRepeaterByUUid(choice_repear_value.getText().toString(),SharedPreferencesUtils.getInstance().getUserName());
						if(repeaterForSync!=null&&!repeaterForSync.isEmptyRepeater()){
							    Message msg=mHandler.obtainMessage();
							    HanderTmpVo handerTmpVo=new HanderTmpVo();
							   String xx=electrical.getElectricaluuId();
							    handerTmpVo.setElectricalUUid(xx);
							    handerTmpVo.setIp(repeaterForSync.getRepeaterIp());
							    handerTmpVo.setMac(repeaterForSync.getRepeaterMac());
							    handerTmpVo.setRepeaterUUId(repeaterForSync.getRepeateruuId());
							    msg.what=3;
							    msg.obj=handerTmpVo;
							    mHandler.sendMessageDelayed(msg, 400);
							    showProgressDialog(context,getString(R.string.t_Prompt), getString(R.string.v_saveing));
						}
					}else{
						showMessageDialog(context,getString(R.string.t_Prompt), getString(R.string.t_save_fail));
					}
				}else{
					ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), R.string.settingNotWifi);
				}
			}
		}
		
	}
	//构造设备配置请求
	private void writeRepeaterSystemConfig(HanderTmpVo handerTmpVo){
		// Copies the IP, MAC, electrical UUID and repeater UUID from the HanderTmpVo into a
		// RepeaterRequestEvent with business id 20013. The client request id is the short made
		// from the bytes of getClientRequestUUID. It then sends message 1 carrying the electrical
		// UUID to mHandler.
		RepeaterRequestEvent repeaterRequestEvent =new RepeaterRequestEvent();
		repeaterRequestEvent.setClientRequestId(TLVParseUtils.getInstance().byteArrayToShort(XEncryptByteUtil.getInstance().getClientRequestUUID()));
		repeaterRequestEvent.setNewMouleIp(handerTmpVo.getIp());
		repeaterRequestEvent.setMac(handerTmpVo.getMac());
		repeaterRequestEvent.setElectricaluuId(handerTmpVo.getElectricalUUid());
		repeaterRequestEvent.setRepeaterUuid(handerTmpVo.getRepeaterUUId());
		
		
		repeaterRequestEvent.setRequestBusinessId(20013);
		Message msg = mHandler.obtainMessage();
		msg.what=1;
        msg.obj =  repeaterRequestEvent.getElectricaluuId();
        mHandler.sendMessage(msg);
	}
	/**
	 * Receives the camera SDK messages that updateMsg forwards, with the type in what and the
	 * payload bytes in obj. Type 256 decides the connect outcome by reading CamObj.getStatus().
	 * The byte-reply types look only at the first byte, zero or not, and send mHandler a different
	 * code for each outcome.
	 */
	@SuppressLint("HandlerLeak")
	Handler MsgHandler = new WeakHandlerO(this){
		@Override
		public void handleMessage(Message msg) {
			LogUtil.e("msg.what==="+msg.what);
			switch (msg.what) {
			case 291://设置摄像头参数
				LogUtil.e("设置摄像头参数");
				if(msg.obj!=null){
					byte[] byts=(byte[]) msg.obj;
					LogUtil.e(TLVParseUtils.getInstance().toHexString(byts));
					if(byts!=null){
						if(byts[0]==0x00){
							mHandler.sendEmptyMessage(900005);
						}else{
							mHandler.sendEmptyMessage(900006);
						}
					}
				}
				
				break;
			// A type 2 message counts as connected: the camera is disconnected and the connect
			// check runs now instead of after 15 seconds.
			case 2:
				isconnect =true;
				m_arrObjCam.disconnectDev();
				mHandler.sendEmptyMessage(66666);
				break;
			case 339:
				if(msg.obj!=null){
					byte[] byts=(byte[]) msg.obj;
					LogUtil.e(TLVParseUtils.getInstance().toHexString(byts));
					if(byts!=null){
						if(byts[0]==0x00){
							mHandler.sendEmptyMessage(900003);
						}else{
							mHandler.sendEmptyMessage(900004);
						}
					}
				}
				break;
			case 323:
				if(msg.obj!=null){
					byte[] byts=(byte[]) msg.obj;
					if(byts!=null){
						if(byts[0]==0x00){
							mHandler.sendEmptyMessage(900001);
						}else{
							mHandler.sendEmptyMessage(900002);
						}
					}
				}
				
				break;
			case 387:
				if(msg.obj!=null){
					byte[] byts=(byte[]) msg.obj;
					if(byts!=null){
						if(byts[0]==0x00){
							mHandler.sendEmptyMessage(1);
						}else{
							mHandler.sendEmptyMessage(0);
						}
					}
				}
				break;
			// Status 11 counts as connected and goes straight to the check, which saves. Statuses
			// 5, 8 and the group 7, 3, 6, 10 each disconnect, clear isconnect, drop the pending
			// 15-second check and show their own dialog, so the user sees one message. Any other
			// status does nothing here, and the 15-second check decides.
			case 256:
				int msgParam = m_arrObjCam.getStatus();
				String did=m_arrObjCam.getDid();
				LogUtil.e("msgParam=" + msgParam+" ,did="+did);
				if (msgParam == 11) {
					isconnect=true;
					KstDialogUtil.getInstance().removeDialog(AddEqumentActivity.this);
					LogUtil.e("getProductSeriesStr===" + m_arrObjCam.getProductSeriesStr());
					m_arrObjCam.disconnectDev();
					mHandler.sendEmptyMessage(66666);
				}else if(msgParam == 5){
					m_arrObjCam.disconnectDev();
					isconnect=false;
					KstDialogUtil.getInstance().removeDialog(AddEqumentActivity.this);
					mHandler.removeMessages(66666);
					showMessageDialog(AddEqumentActivity.this.getString(R.string.v_camera_notexist));
				}else if(msgParam == 8){
					m_arrObjCam.disconnectDev();
					isconnect=false;
					mHandler.removeMessages(66666);
					KstDialogUtil.getInstance().removeDialog(AddEqumentActivity.this);
					showMessageDialog(AddEqumentActivity.this.getString(R.string.v_usernameorpwd_error));
				}else if(msgParam == 7 
						|| msgParam == 3
						|| msgParam == 6
						|| msgParam == 10){
					m_arrObjCam.disconnectDev();
					isconnect=false;
					KstDialogUtil.getInstance().removeDialog(AddEqumentActivity.this);
					mHandler.removeMessages(66666);
					showMessageDialog(AddEqumentActivity.this.getString(R.string.v_camear_connect_timeout));
				}
				break;
			}
		}
	};
	//遥控器响应，添加设备
	@Subscriber
	public  void onAsyncTaskResult(RepeaterResponseEvent event){
		// Handles repeater replies for business id 20013, and for any id that isListenerEvent does
		// not report as listened; for these it drops the listenerMap entry and closes the dialogs.
		// For 20013, success needs response code 1 and tag1 0 from getSocketResult, and the
		// outcome goes to mHandler as what 1 or 2 with the electrical UUID. Exceptions are logged,
		// not rethrown.
		try {
			LogUtil.e(getClass().getSimpleName()+"onAsyncTaskResult接收到反馈:"+event);
			if(event==null) return;
			if(event.getRequestBusinessId()==20013 || !this.isListenerEvent(event.getRequestBusinessId())){
				listenerMap.remove(String.valueOf(event.getRequestBusinessId()));
				this.closeMessageDialog();
				this.closeProgressDialog(this.context);
				switch (event.getRequestBusinessId()) {
				case 20013: {
					ResultCheckVo resultCheckVo =TLVParseUtils.getInstance().getSocketResult((short[]) event.getResponseData(), event.getResponseDataLen(),event.getResponseCode(),event.getResponseMessage()+":"+event.getConnectStatus().getConnectStatusStr());
					if(resultCheckVo!=null&&resultCheckVo.getResponseCode()==1&&resultCheckVo.getTag1()==0){
						//成功
						Message msg = mHandler.obtainMessage();
						msg.what=1;
				        msg.obj =  event.getElectricaluuId();
				        mHandler.sendMessage(msg);
					}else {
						//失败
						Message msg = mHandler.obtainMessage();
						msg.what=2;
				        msg.obj =  event.getElectricaluuId();
				        mHandler.sendMessage(msg);
					}
					
				}break;
				}
			}
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}
		
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.choice_equmenttype_btn:
			Intent intent =new Intent(context,EqumentTypeActivityN.class);
			startActivityForResult(intent, IRemoteConstant.request_code_equmenttype);
			overridePendingTransition(R.anim.text_slide_in_right, R.anim.text_slide_out_left);
			break;
		case R.id.choice_repear_btn:
			Intent repearIntent =new Intent(context,RepearChoiceActivity.class);
			startActivityForResult(repearIntent, IRemoteConstant.request_code_repear);
			overridePendingTransition(R.anim.text_slide_in_right, R.anim.text_slide_out_left);
			break;
		case R.id.config_contrlcode_btn://配置控制代码
			// There are two paths. With a moduleUUID from the intent the repeater is fixed, so no
			// repeater-choice, owner or Wi-Fi checks run. Otherwise a repeater must be picked and,
			// if it is found locally, it must be owned by this account and be on the phone's
			// current Wi-Fi SSID.
			if(moduleUUID!=null&&!"".equalsIgnoreCase(moduleUUID)){
				// The name is required here only on first setting.
				if(isFirstSetting!=null&&"1".equals(isFirstSetting)&&RemoteUtils.isEmpty(text_equment_name.getText().toString())){
					ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.t_pls_inputequname));
				}else if(choice_equtype_value.getText()==null||"".equalsIgnoreCase(choice_equtype_value.getText().toString())){
					ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.t_pls_inputequtype));
				}else{
					
					Intent intent1 = new Intent(context, ChoiceContrlCodeActivityN.class);
					// The MAC, IP and SSID from the intent take priority. Otherwise they come from
					// the local repeater record, and they are left out when that record is not
					// found.
					if(mac!=null&&!"".equalsIgnoreCase(mac)){
						intent1.putExtra("mac", mac);
						intent1.putExtra("moduelIp", moduelIp);
						intent1.putExtra("wifiSsId", wifiSsId);
					}else{
						Repeater repeater =RepearterDaoImpl.getInstance().findRepeaterByUUid(choice_repear_value.getText().toString(),SharedPreferencesUtils.getInstance().getUserName());
						if(repeater!=null&&!repeater.isEmptyRepeater()){
							intent1.putExtra("mac", repeater.getRepeaterMac());
							intent1.putExtra("moduelIp", repeater.getRepeaterIp());
							intent1.putExtra("wifiSsId", repeater.getWifiSsId());
						}
					}
					intent1.putExtra("deviceType", choice_equtype_value.getText());
					intent1.putExtra("repeaterUUID", moduleUUID);
					intent1.putExtra("isFirstSetting", isFirstSetting);
					intent1.putExtra("equmentName",text_equment_name.getText().toString());
					intent1.putExtra("repeaterName", repeaterName);
					
					intent1.putExtra("productorid", productorid);
					intent1.putExtra("controlmodeid", controlmodeid);
					// The codeindex extra is an Integer -1 when no code has been chosen, otherwise
					// the chosen code id as text; the other branch passes the int codeindex field.
					intent1.putExtra("codeindex", RemoteUtils.isEmpty(control_code_hideId.getText().toString())?(Serializable)Integer.valueOf(-1):(Serializable)control_code_hideId.getText().toString());
					startActivityForResult(intent1, IRemoteConstant.request_code_controlcode);
					overridePendingTransition(R.anim.text_slide_in_right, R.anim.text_slide_out_left);
				}
			}else {
				if(isFirstSetting!=null&&"1".equals(isFirstSetting)&&RemoteUtils.isEmpty(text_equment_name.getText().toString())){
					ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.t_pls_inputequname));
				}else if(choice_equtype_value.getText()==null||"".equalsIgnoreCase(choice_equtype_value.getText().toString())){
					ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.t_pls_inputequtype));
				}else if(choice_repear_value.getText()==null||"".equals(choice_repear_value.getText().toString().trim())){
					ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.t_pls_choicerrepeater));
				}else{
					Repeater repeater =RepearterDaoImpl.getInstance().findRepeaterByUUid(choice_repear_value.getText().toString(),SharedPreferencesUtils.getInstance().getUserName());
					if(repeater!=null&&!repeater.isEmptyRepeater()){
						if(!repeater.getOwnerAccount().equals(SharedPreferencesUtils.getInstance().getUserName())){
							ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.t_not_owner));
							return;
						}
						// A network value of 1, or an SSID different from the current one, blocks
						// the screen with the settingNotWifi toast. A repeater missing from the
						// local store skips both checks.
						if(repeater.getNetwork()==1||!repeater.getWifiSsId().equals(RemoteUtils.getInstance().getSSid())){
							ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), R.string.settingNotWifi);
							return;
						}
					}
					Intent intent1 = new Intent(context, ChoiceContrlCodeActivityN.class);
					if(mac!=null&&!"".equalsIgnoreCase(mac)){
						intent1.putExtra("mac", mac);
						intent1.putExtra("moduelIp", moduelIp);
					}else if(repeater!=null&&!repeater.isEmptyRepeater()){
						intent1.putExtra("mac", repeater.getRepeaterMac());
						intent1.putExtra("moduelIp",repeater.getRepeaterIp());
					}
					intent1.putExtra("deviceType", choice_equtype_value.getText());
					intent1.putExtra("repeaterUUID", choice_repear_value.getText());
					intent1.putExtra("isFirstSetting", isFirstSetting);
					intent1.putExtra("equmentName",text_equment_name.getText().toString());
					intent1.putExtra("repeaterName", repeaterName);
					intent1.putExtra("productorid", productorid);
					intent1.putExtra("controlmodeid", controlmodeid);
					intent1.putExtra("codeindex", codeindex);
					startActivityForResult(intent1, IRemoteConstant.request_code_controlcode);
					overridePendingTransition(R.anim.text_slide_in_right, R.anim.text_slide_out_left);
				}
			}
			break;
		case R.id.image_fragment_top_back:
			backSaveRepeaterName();
			break;
		case R.id.textview_fragment_right_name:
			// Infrared saves at once. zWave saves only through the add button. Camera first tests
			// a live connection and saves from message 66666.
			if(majortype.equals("infrared")){
				if(text_equment_name.getText()==null||"".equals(text_equment_name.getText().toString().trim())){
					ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(),getString(R.string.t_pls_inputequname));
				}else if(choice_equtype_value.getText()==null||"".equals(choice_equtype_value.getText().toString().trim())){
					ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.t_pls_inputequtype));
				}else if(choice_repear_value.getText()==null||"".equals(choice_repear_value.getText().toString().trim())){
					ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.t_pls_choicerrepeater));
				}else if(RemoteUtils.isEmpty(control_code_hideId.getText().toString())){
					ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.t_pls_choicectrlcode));
				}else{
					saveElectricalinfrared();
				}
			}else if(majortype.equals("zWave")){
				ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.t_pls_clickaddbtn));
			}else if(majortype.equals("camera")){
				if(choice_equtype_value.getText().toString()==null||"".equals(choice_equtype_value.getText().toString().trim())){
					ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.t_pls_inputequtype));
				}else if(allRepeater!=null&&allRepeater.size()>0&&(choice_repear_value.getText()==null||"".equals(choice_repear_value.getText().toString().trim()))){
					ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.t_pls_choicerrepeater));
				}else if(text_equment_name.getText()==null||"".equals(text_equment_name.getText().toString().trim())){
					ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(),getString(R.string.t_pls_inputequname));
				}else if(edittext_cammer_uuid.getText()==null||"".equals(edittext_cammer_uuid.getText().toString().trim())){
					ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.t_camearid_notnull));
				}else if(edittext_cammer_username.getText()==null||"".equals(edittext_cammer_username.getText().toString().trim())){
					ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.t_username_notnull));
				}else if(edittext_cammer_passwd.getText()==null||"".equals(edittext_cammer_passwd.getText().toString().trim())){
					ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.t_inputpwd));
				}else{
					//检测设备名称是否重复
					boolean isExsits =ElectricalDaoImpl.getInstance().isExsitElecName(null, text_equment_name.getText().toString().trim(),SharedPreferencesUtils.getInstance().getUserName());
					if(isExsits){
						ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.t_exist_name));
					}else{		
						if(NetUtil.isNetworkAvailable()&&!NetUtil.isMobile()){
							Repeater repeaterToCheck=RepearterDaoImpl.getInstance().findRepeaterByUUid(choice_repear_value.getText().toString(),SharedPreferencesUtils.getInstance().getUserName());
							if(repeaterToCheck!=null&&!repeaterToCheck.isEmptyRepeater()){
								if(!repeaterToCheck.getOwnerAccount().equals(SharedPreferencesUtils.getInstance().getUserName())){
									ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.t_not_owner));
									return;
								}else if(repeaterToCheck.getStatus()!=1){
									ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(),getString(R.string.t_repetearnotonline));
									return;
								}
							}
							if(RemoteUtils.isEmpty(choice_repear_value.getText().toString())){
								ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.t_pls_choicerrepeater));
							}else{
								//检测设备云ID是否重复
								boolean isExsitsCamerUUid =ElectricalDaoImpl.getInstance().isExsitElecCamerUUid(null, edittext_cammer_uuid.getText().toString().trim(),SharedPreferencesUtils.getInstance().getUserName());
								if(isExsitsCamerUUid){
									ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.t_camearid_exist));
								}else{
									KstDialogUtil.getInstance().showProgressDialog(this, 0, "");
									// isconnect is reset before connecting, so a result left from
									// an earlier try cannot trigger a save. The delayed 66666
									// decides after 15 seconds unless MsgHandler has already run
									// the check.
									isconnect=false;
									m_arrObjCam.setDid(edittext_cammer_uuid.getText().toString());
									m_arrObjCam.setUser(edittext_cammer_username.getText().toString());
									m_arrObjCam.setPwd(edittext_cammer_passwd.getText().toString());
									m_arrObjCam.setName(text_equment_name.getText().toString());
									LogUtil.e("Did==" + m_arrObjCam.getDid() + " User=" + m_arrObjCam.getUser() + " Name=" + m_arrObjCam.getName());
									int nRet = m_arrObjCam.connectDev();
									LogUtil.e("nRet="+nRet);
									mHandler.sendEmptyMessageDelayed(66666, 15*1000);//判断连接情况
								}
							}
						}else{
							ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), R.string.settingNotWifi);
							return;
						}
					}
				}
			}
			break;
		// The test button runs only the validation and repeater checks of addZwareEqument; no
		// service is started.
		case R.id.btn_addEqu_test:
			addZwareEqument(true);
			break;
		case R.id.btn_addEqu:
			addZwareEqument(false);
			break;
		case R.id.btn_QRCode:
			Intent intentqrcode = new Intent(context, CaptureActivity.class);
			startActivityForResult(intentqrcode, REQUEST_GR_CODE);
			break;
		case R.id.btn_searchbywifi://局域网搜索
			// Results of an earlier search are cleared first; onLANSearch fills the list until
			// message 808 ends the search 10 seconds later.
			searchDidVoList.clear();
			KstDialogUtil.getInstance().showProgressDialog(context, 0, getString(R.string.t_searching));
			CamObj.startSearchInLAN();
			mHandler.sendEmptyMessageDelayed(808, 10 * 1000);//10秒搜索超时
			break;
		case R.id.btn_onekeywifi://一键配Wifi
			// Starts the one-key Wi-Fi screen with an empty equmentUUID and
			// FLAG_ACTIVITY_NEW_TASK, and not for a result, so nothing comes back to
			// onActivityResult.
			Intent intentwifi = new Intent(context, CameraOneKeyWifiActivity.class);
			intentwifi.putExtra("equmentUUID", "");
			intentwifi.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intentwifi);
			overridePendingTransition(R.anim.text_slide_in_right, R.anim.text_slide_out_left);
			break;
		}
	}
	/**
	 * Validates the form, then requires the repeater to be in the local store, owned by this
	 * account and on the phone's Wi-Fi; unlike the other save paths, a missing record stops here.
	 * When this is not a test, it starts the cintf service with the repeater IP and the node ids
	 * already bound to that repeater. Progress and the result come back as ZwareConfigEvent.
	 */
	private void addZwareEqument(boolean isTest){
		if(RemoteUtils.isEmpty(text_equment_name.getText().toString())){
			ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.t_pls_inputequname));
		}else if(RemoteUtils.isEmpty(choice_equtype_value.getText().toString())){
			ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.t_pls_inputequtype));
		}else if(RemoteUtils.isEmpty(choice_repear_value.getText().toString())){
			ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.t_pls_choicerrepeater));
		}else{
			Repeater repeater =RepearterDaoImpl.getInstance().findRepeaterByUUid(choice_repear_value.getText().toString(),SharedPreferencesUtils.getInstance().getUserName());
			if(repeater!=null&&!repeater.isEmptyRepeater()){
				if(!repeater.getOwnerAccount().equals(SharedPreferencesUtils.getInstance().getUserName())){
					ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.t_not_owner));
					return;
				}else if(repeater.getNetwork()==1||!repeater.getWifiSsId().equals(RemoteUtils.getInstance().getSSid())){
					ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), R.string.settingNotWifi);
					return;
				}
			}else{
				ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.t_pls_choicerrepeater));
				return;
			}
			if(!isTest){
				oldNuid=-1;//删除本地设备时，用到对象重置
				Intent zwareService =new Intent(context,cintf.class);
				zwareService.setAction(cintf.ZWARE_ACTION);
				zwareService.putExtra("optType", cintf.ZWARE_OPT_TYPE_ADD);
				zwareService.putExtra("ipaddr", repeater.getRepeaterIp());
				//获取控制器下已添加设备的nuid，发送到控制器
				List<Electrical> listElectrical =ElectricalDaoImpl.getInstance().findZwareElectricalByUuId(repeater.getRepeateruuId(),SharedPreferencesUtils.getInstance().getUserName());
				// Each node id is narrowed to one byte, which keeps its low 8 bits. Example: nuids
				// 2, 5 and 300 become the bytes 2, 5 and 44, and 200 becomes -56 as a signed byte.
				byte[] alloldnuid =new byte[listElectrical.size()];
				for (int i = 0; i < listElectrical.size(); i++) {
					LogUtil.e("====nuid="+listElectrical.get(i).getNuid());
					alloldnuid[i] =(byte)listElectrical.get(i).getNuid();
					LogUtil.e("===转换nuidxxxx=="+alloldnuid[i]);
				}
				zwareService.putExtra("oldnuid",alloldnuid);
				KstDialogUtil.getInstance().showProgressDialog(context, 0, getString(R.string.t_addequing_tip));
				startService(zwareService);
			}
		}
	}
	//删除原来的nuid 操作
	private void deleteLocalElec(int oldNuidX){
		   // Node ids of 0 or less, including the -1 marker, delete nothing. Otherwise every local
		   // record with that nuid under the chosen repeater and account is deleted.
		   if(oldNuidX>0){
				ElectricalDaoImpl.getInstance().deleteElectricalByNuid(SharedPreferencesUtils.getInstance().getUserName(),choice_repear_value.getText().toString(),oldNuidX);
		   }
	}
	//未设置过名字进来的，回退时设置默认保存遥控器的name
	private void backSaveRepeaterName(){
		// On first setting, message 33 asks for a sync before leaving and a 60-second fallback
		// finishes anyway. With no reply, the timeout toast appears at 50 s and the activity
		// finishes at 60 s. Message 88 clears the fallback and finishes at once, while a failure
		// (84) also clears it, so the activity stays open. In all other cases the activity
		// finishes immediately.
		if (isFirstSetting!=null&&"1".equals(isFirstSetting)) {
			mHandler.sendEmptyMessage(33);
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					LogUtil.e("超时");
					finish();
					overridePendingTransition(R.anim.text_slide_in_right, R.anim.text_slide_out_left);
				}
			}, 60*1000);
		}else{
			finish();
			overridePendingTransition(R.anim.text_slide_in_right, R.anim.text_slide_out_left);
		}
	}
	@Override
	public void onBackPressed() {
		// Back goes through the same path as the header back button, so the first-setting sync
		// also runs on a back press.
		backSaveRepeaterName();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// onCreate already took the lock, so the isHeld check stops a second acquire on the first
		// start.
		if (mWakeLock != null && !mWakeLock.isHeld()) {
			mWakeLock.acquire();
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// The isHeld check keeps release from running on a lock that is not held.
		if (mWakeLock != null && mWakeLock.isHeld()) {
			mWakeLock.release();
		}
	}
	
	/**
	 * Reply to the sync started by messages 3 and 33 (tag add_equment): success becomes message
	 * 88, failure becomes message 84 with the result code.
	 */
	@Subscriber(tag = "add_equment")
	public synchronized void onAsyncTaskResult(LocalSyncDoneEvent event) {
		try {
			LogUtil.e("返回:"+event);
			if(event.isSuccess()){
				mHandler.sendEmptyMessage(88);
	    	}else{
	    		mHandler.obtainMessage(84, event.getResultCode()).sendToTarget();
	    	}
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}
	}
	/**
	 * 接收Z-Wave配置结果
	 * @param event
	 */
	@Subscriber
	public synchronized void onAsyncTaskResult(ZwareConfigEvent event) {
		// Drives the Z-Wave add. Codes 5, 4 and cintf.DEFALUT_CODE only update the progress text,
		// and 4 also records the node id for later deletion. Code 1 is the final result: type 255
		// or node id 0 end the add after deleting the records of oldNuid. A valid node id must
		// also have its type listed in devicetype_ir_value before saveElectricalZware runs.
		try {
			LogUtil.e("--->>"+event);
			String optType = event.getOptType();
			if(optType!=null&&optType.equals(cintf.ZWARE_OPT_TYPE_ADD)){
				if(event.getResultCode()==5){
					KstDialogUtil.getInstance().removeDialog(context);
					//注册中
					showProgressDialogNewNotClose(context, "", getString(R.string.t_addequing_init));
				}else if(event.getResultCode()==4){
					KstDialogUtil.getInstance().removeDialog(context);
					showProgressDialogNewNotClose(context, "", getString(R.string.t_addequing_step2));
					// Remembers the reported node id, so the final result can delete local records
					// still bound to it.
					oldNuid=event.getNuid();//用来删除设备，有的设备是不显示在列表的
					LogUtil.e("XXXX删除本地nuid="+event.getNuid());
				}else if(event.getResultCode()==cintf.DEFALUT_CODE){//添加终端中
					KstDialogUtil.getInstance().removeDialog(context);
					showProgressDialogNewNotClose(context, "", getString(R.string.t_addequing_step1));
				}else if(event.getResultCode()==1){
					closeProgressDialogNew();
					if(event.getType()==255){//有nuid，类型不对，需要删除终端
						closeProgressDialogNew();
						KstDialogUtil.getInstance().removeDialog(context);
						if(oldNuid!=-1){
							deleteLocalElec(oldNuid);//绑定了旧NUID的，先删除本地的电器表
						}
						closeProgressDialogNew();
						KstDialogUtil.getInstance().removeDialog(context);
						showMessageDialog(context,getString(R.string.t_error_tip), getString(R.string.t_equ_notsupport));
						return;
					}
					// A node id of 0 ends the add with a failure toast, and nothing is saved.
					if(event.getNuid()==0){
						//没有分配nuid
						ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.t_add_fail));
						if(oldNuid!=-1){
							deleteLocalElec(oldNuid);//绑定了旧NUID的，先删除本地的电器表
						}
						closeProgressDialogNew();
						KstDialogUtil.getInstance().removeDialog(context);
						return;
					}
					// Example: code 4 reports nuid 3, then code 1 reports nuid 7 with a listed
					// type. The records with nuid 3 are removed, nuid_code_hideId becomes 7, the
					// type value becomes the reported type and the device is saved with nuid 7.
					if(event.getNuid()!=-1){//添加成功，走保存流程
						/*******************验证设备类型是否支持开始**********************/
						nuid_code_hideId.setText(String.valueOf(event.getNuid()));
						if(oldNuid!=-1){//有旧的删掉，换个新的
							deleteLocalElec(oldNuid);
						}
						// The reported type is looked up in the devicetype_ir_value array. A type
						// not found there shows the error dialog and nothing is saved.
						String[] driveValue =getResources().getStringArray(R.array.devicetype_ir_value);
						boolean isZwareType =false;//标记是否在设备库中
						for (String v : driveValue) {
							if(v!=null&&v.equals(String.valueOf(event.getType()))){
								isZwareType =true;
								break;
							}
						}
						if(!isZwareType){//不在设备库中走提示
							KstDialogUtil.getInstance().removeDialog(context);
							showMessageDialog(context,getString(R.string.t_error_tip), getString(R.string.t_equtype_notok));
							return;
						}
						/*******************验证设备类型是否支持结束**********************/
						choice_equtype_value.setText(String.valueOf(event.getType()));
						saveElectricalZware();
						return;
					}else{
						// A node id of -1 removes the records of the old id and shows an error
						// dialog; nothing is saved.
						nuid_code_hideId.setText(String.valueOf(event.getNuid()));
						if(oldNuid!=-1){//有旧的删掉，换个新的
							deleteLocalElec(oldNuid);
						}
						KstDialogUtil.getInstance().removeDialog(context);
						showMessageDialog(context,getString(R.string.t_error_tip), getString(R.string.t_equtype_notok));
					}
				}
			}else if(optType!=null&&optType.equals(cintf.ZWARE_OPT_TYPE_DEL)){//删除
				// A delete operation only records its node id; nothing is removed here.
				oldNuid=event.getNuid();//用来删除设备，有的设备是不显示在列表的
				LogUtil.e("删除本地nuid="+event.getNuid());
			}else if(optType!=null&&optType.equals(cintf.ZWARE_OPT_TYPE_DEFAULT)){//恢复出厂返回码
				// The factory-reset return code is appended to the toast text as a number.
				ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.t_reset_returncode)+event.getResultCode());
				KstDialogUtil.getInstance().removeDialog(context);
			}
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}
	}

	
	/**
	 * Runs super.onDestroy, then the camera teardown, EventBus unregistration and the wake lock
	 * release. doDestroy may run a second time here after finish, and its body is wrapped in a try
	 * that logs errors.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		doDestroy();
		LogUtil.ee("=============ondestory()");
		EventBus.getDefault().unregister(this);
		closeProgressDialogNew();
        try {
      	  if(mWakeLock!=null){
          	// With reference counting off, one release frees the lock however many acquires were
          	// made; the field is then nulled so that onStart and onStop skip it.
          	mWakeLock.setReferenceCounted(false);
          	mWakeLock.release();
          	mWakeLock = null;
  		}
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}
        
	}
	/**
	 * Undoes initCamera: it clears isconnect, unregisters the AV listener, disconnects,
	 * deinitialises the API, clears the static CallbackService interfaces and stops the service.
	 * Any exception is logged, so finish and onDestroy carry on.
	 */
	protected void doDestroy() {
		try {
		    this.isconnect=false;
			m_arrObjCam.unregAVListener(this);
			m_arrObjCam.disconnectDev();
			CamObj.deinitAPI();
			CallbackService.setLANSearchInterface(null);
			CallbackService.setEventInterface(null);
			Intent intent = new Intent();
			intent.setClass(AddEqumentActivity.this, CallbackService.class);
			stopService(intent);
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}
	}
	/**
	 * Before finishing, hides the keyboard, closes the DID popup and tears down the camera. The
	 * handler queue is cleared 600 ms later, after the 500 ms EqumentChangeEvent post from
	 * messages 88 and 488 has already run.
	 */
	@Override  
    public void finish() { 
		hideKeyBoard(getWindow().getDecorView());
		if(popupclassWindow!=null){
			popupclassWindow.dismiss();
		}
		if (mHandler != null) {
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					LogUtil.e(getClass().getSimpleName() +" on finish() > remoteCallBackAndMessages ");
					mHandler.removeCallbacksAndMessages(null);
				}
			}, 600);
		}
		doDestroy();
        super.finish();  
	}
	
	/**
	 * Event callbacks from CallbackService are accepted and not acted on.
	 */
	@Override
	public void onEvent(String pDID, int nEventType, int pUserData) {
	}
	/**
	 * Parses one LAN search reply and appends its DID, IP and MAC. A reply already in the list, as
	 * judged by SearchDidVo.equals, is not added again. The list is read when message 808 fires.
	 */
	@Override
	public void onLANSearch(byte[] pData, int nDataSize) {
		SEARCH_RESP  objSearchResp = new SEARCH_RESP(pData);
		SearchDidVo searchDidVo = new SearchDidVo(objSearchResp.getDID(),objSearchResp.getIpAddr(),objSearchResp.getMacAddr());
		if(objSearchResp!=null){
			if(!searchDidVoList.contains(searchDidVo)){
				searchDidVoList.add(searchDidVo);
			 }
		}
	}
	/**
	 * Frame callbacks from the AV listener have empty bodies; only updateMsg is acted on.
	 */
	@Override
	public void updateFrameInfo(Object obj, int nWidth, int nHeigh) {
	}
	@Override
	public void updateBmpFrame(Object obj, byte[] rawVideoData, Bitmap bmp) {
	}
	/**
	 * Forwards each SDK message to MsgHandler, with the type as what and the raw bytes as obj, so
	 * the handling runs on MsgHandler's looper rather than on the calling thread.
	 */
	@Override
	public void updateMsg(Object obj, int nMsgType, byte[] pMsg, int nMsgSize, int pUserData) {
		Message msg = MsgHandler.obtainMessage();
		msg.what = nMsgType;
		msg.obj = pMsg;
		MsgHandler.sendMessage(msg);
	}
	/**
	 * Shows a dialog with an empty title and the given text; the camera connect failures use it.
	 */
	private void showMessageDialog(String conten){
		MessageDialog messageDialog=new MessageDialog(AddEqumentActivity.this);
		messageDialog.createDialog("", conten).show();
	}
	
	
}
