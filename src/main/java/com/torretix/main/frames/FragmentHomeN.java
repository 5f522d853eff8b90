/*
 * Shows the signed-in user's appliances and room entries as a draggable grid, draws type and alarm
 * icons on each tile, and opens the matching control or room screen on tap. Data moves from
 * RepearterDaoImpl through a KstThreadO task into listElectricalGroupVo; update() then appends an
 * add tile and reflushUI hands the list to the adapter on the UI thread. Dragging an appliance
 * onto another appliance or onto a room entry writes room rows locally, posts a LocalSyncNotEvent,
 * and waits on the handler for a tagged result or a 50 second timeout. electricalRoomOptVo keeps
 * the last such change so syncFailEvent can undo it before reloading. Bus events and handler
 * messages trigger every later reload through getEqumentGridList.
 */
package com.torretix.main.frames;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.DragElecQuickAdapter;
import com.torretix.main.BaseApplication;
import com.torretix.main.R;
import com.torretix.main.blurbehind.BlurBehind;
import com.torretix.main.blurbehind.OnBlurCompleteListener;
import com.torretix.main.bus.AlarmerChangeEvent;
import com.torretix.main.bus.ConfigSyncDoneEvent;
import com.torretix.main.bus.EqumentChangeEvent;
import com.torretix.main.bus.EventBus;
import com.torretix.main.bus.InitRepeaterServiceEvent;
import com.torretix.main.bus.LocalSyncDoneEvent;
import com.torretix.main.bus.LocalSyncEvent;
import com.torretix.main.bus.LocalSyncNotEvent;
import com.torretix.main.bus.RefreshRepeaterEvent;
import com.torretix.main.bus.ReloadChangeTabEvent;
import com.torretix.main.bus.RepeaterOnOffEvent;
import com.torretix.main.bus.ZwareWarningChangeEvent;
import com.torretix.main.constant.IRemoteConstant;
import com.torretix.main.dao.AppliancestatusDaoImpl;
import com.torretix.main.dao.LocalSyncEntityDaoImpl;
import com.torretix.main.dao.RepearterDaoImpl;
import com.torretix.main.dao.RoomEntityDaoImpl;
import com.torretix.main.domain.Appliancestatus;
import com.torretix.main.domain.LocalSyncEntity;
import com.torretix.main.domain.Repeater;
import com.torretix.main.domain.RoomEntity;
import com.torretix.main.domain.RoomItemEntity;
import com.torretix.main.kstTool.KstDialogUtil;
import com.torretix.main.kstTool.WeakHandler;
import com.torretix.main.pojo.ElectricalGroupVo;
import com.torretix.main.pojo.ElectricalRoomOptVo;
import com.torretix.main.task.KstThreadO;
import com.torretix.main.task.TaskItemO;
import com.torretix.main.task.TaskObjectListener;
import com.torretix.main.ui.AddEqumentActivityN;
import com.torretix.main.ui.ChooseAirControlActivity;
import com.torretix.main.ui.ChooseAlarmControlActivity;
import com.torretix.main.ui.ChooseCameraControlActivityNN;
import com.torretix.main.ui.ChooseMacArmControlActivity;
import com.torretix.main.ui.ChooseSTBControlActivity;
import com.torretix.main.ui.ChooseScoketControlActivity;
import com.torretix.main.ui.ChooseSosAlarmControlActivity;
import com.torretix.main.ui.ChooseSwitchControl1Activity;
import com.torretix.main.ui.ChooseSwitchControl2Activity;
import com.torretix.main.ui.ChooseSwitchControl3Activity;
import com.torretix.main.ui.ChooseTVControlActivity;
import com.torretix.main.ui.ChooseThermostatControlActivity;
import com.torretix.main.ui.ChooseWatermeterControlActivity;
import com.torretix.main.ui.ChooseWinCurtainControlActivity;
import com.torretix.main.ui.ChooseZwareControlActivity;
import com.torretix.main.ui.RoomItemViewActivity;
import com.torretix.main.util.LogUtil;
import com.torretix.main.util.NetUtil;
import com.torretix.main.util.RemoteUtils;
import com.torretix.main.util.SharedPreferencesUtils;
import com.torretix.main.util.ToastUtil;
import com.torretix.main.view.DragGridView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.simple.eventbus.Subscriber;

/**
 * Each grid tile carries an optFlag that click, drag and rendering code all branch on: 0 is an
 * appliance, 1 is the add tile that update() appends after every load, and 2 is a room entry whose
 * id is a room id.
 */
public class FragmentHomeN extends Fragment{
	private Button btnBottom;
	private RelativeLayout relativeLayout;
	private DragGridView mGridView;
	private int currentpage = 1;
	private int totalpage;

	/**
	 * initData creates the adapter and its backing list. update() clears and refills the list in
	 * place, and reflushUI passes it to the adapter. Both must exist before the first load
	 * completes.
	 */
	private DragElecQuickAdapter<ElectricalGroupVo> elecAdapter = null;
	private List<ElectricalGroupVo>  listElectricalGroupVo = null;
	
	/**
	 * Nine tile background colors, chosen in doConvertElecNew by grid position modulo the array
	 * length. Position 9 therefore reuses the first color.
	 */
	private int[] bgcolors = new int[]{R.color.color_equ_1,R.color.color_equ_2,R.color.color_equ_3,
			                           R.color.color_equ_4,R.color.color_equ_5,R.color.color_equ_6,
			                           R.color.color_equ_7,R.color.color_equ_8,R.color.color_equ_9
			
	};
	/**
	 * Set to true once onCreateView has built the view and started the first load.
	 */
	private boolean isFirstCreate = false;
	/**
	 * Holds the last pending room change and the rows it wrote. Flag 1 means a new room, 2 means
	 * an item added to an existing room, and 3 means an item removed. syncFailEvent reads it to
	 * undo the change. Each new drag or removal replaces it, so only the latest change can be
	 * rolled back.
	 */
	private ElectricalRoomOptVo electricalRoomOptVo = null;
	private int testCount = 0;
	
	/**
	 * Registers on the bus once per fragment instance. onDestroy and onDetach both unregister.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.e("onCreate:=============="+this);
		// Registering in onCreate rather than onCreateView keeps the subscribers registered across
		// view rebuilds, including the rebuild in onConfigurationChanged.
		EventBus.getDefault().register(this);
	}

	/**
	 * 拖动电器到文件夹
	 */
	private boolean addElectricalToRoom(ElectricalGroupVo fromElectricalVo,ElectricalGroupVo toElectricalGroupVo){
		// Returns true only when local rows were written and a sync was started; every rejected
		// case just logs. The checks run in this order: null tiles, a dragged tile that is not an
		// appliance, a drop on the add tile, and an appliance dropped on itself. Two cases remain,
		// appliance onto appliance and appliance onto a room entry. A target with any other flag
		// falls through both branches and returns false.
		boolean execResult = false;
		if(fromElectricalVo == null || toElectricalGroupVo == null){
			LogUtil.e("拖到对象为空");
		}else{
			if(fromElectricalVo.getOptFlag() != 0){
				LogUtil.e("非设备不能拖");
			}else if(fromElectricalVo.getOptFlag() == 0 && toElectricalGroupVo.getOptFlag() == 1){
				LogUtil.e("拖到新增按钮，无效操作");
			}else if(fromElectricalVo.getOptFlag() == 0 && toElectricalGroupVo.getOptFlag() == 0 && fromElectricalVo.getElectricalType().equals(toElectricalGroupVo.getElectricalType()) && fromElectricalVo.getId().equals(toElectricalGroupVo.getId())){
				LogUtil.e("相同的设备，无效操作");
			}else{
				//对方是设备
				if(fromElectricalVo.getOptFlag() == 0 && toElectricalGroupVo.getOptFlag() == 0){
					electricalRoomOptVo = new ElectricalRoomOptVo();
					electricalRoomOptVo.setOptFlag(1);
				    //文件夹本地入库
					RoomEntity roomEntity = new RoomEntity();
					// The room id and the row key are two separately generated UUIDs. The item
					// rows below link to the room through getRoomId, not through the row key.
					roomEntity.setRoomId(RemoteUtils.getInstance().getUUID());
					roomEntity.setUserAccount(SharedPreferencesUtils.getInstance().getUserName());
					roomEntity.setPhonenumber(SharedPreferencesUtils.getInstance().getUserName());
					roomEntity.setName("新房间");
					roomEntity.setMainKeyId(RemoteUtils.getInstance().getUUID());
					RoomEntityDaoImpl.getInstance().addOrUpdateRoomEntity(roomEntity);
					electricalRoomOptVo.setRoomEntity(roomEntity);
					//放到文件夹电器本地入库
					RoomItemEntity roomItemEntity = new RoomItemEntity();
					roomItemEntity.setMainKeyId(RemoteUtils.getInstance().getUUID());
					// Each item row copies the repeater uuid, appliance id, name, type, owner
					// account, major type and nuid from its tile. The owner account is stored as
					// the item's phone number, which remoteRoomItemEntity later compares with the
					// signed-in user.
					roomItemEntity.setDeviceid(toElectricalGroupVo.getRepeateruuId());
					roomItemEntity.setApplianceid(toElectricalGroupVo.getId());
					roomItemEntity.setName(toElectricalGroupVo.getName());
					roomItemEntity.setDevicetype(toElectricalGroupVo.getElectricalType());
					roomItemEntity.setPhonenumber(toElectricalGroupVo.getOwnerAccount());
					roomItemEntity.setMajortype(toElectricalGroupVo.getMajortype());
					roomItemEntity.setNuid(toElectricalGroupVo.getNuid());
					roomItemEntity.setRoomId(roomEntity.getRoomId());
					roomItemEntity.setUserAccount(SharedPreferencesUtils.getInstance().getUserName());
					RoomEntityDaoImpl.getInstance().addOrUpdateRoomItemEntity(roomItemEntity);
					electricalRoomOptVo.getListRoomItemEntity().add(roomItemEntity);
					//放到文件夹电器本地入库
					RoomItemEntity roomItemEntity2 = new RoomItemEntity();
					roomItemEntity2.setMainKeyId(RemoteUtils.getInstance().getUUID());
					roomItemEntity2.setDeviceid(fromElectricalVo.getRepeateruuId());
					roomItemEntity2.setApplianceid(fromElectricalVo.getId());
					roomItemEntity2.setName(fromElectricalVo.getName());
					roomItemEntity2.setDevicetype(fromElectricalVo.getElectricalType());
					roomItemEntity2.setPhonenumber(fromElectricalVo.getOwnerAccount());
					roomItemEntity2.setMajortype(fromElectricalVo.getMajortype());
					roomItemEntity2.setNuid(fromElectricalVo.getNuid());
					roomItemEntity2.setRoomId(roomEntity.getRoomId());
					roomItemEntity2.setUserAccount(SharedPreferencesUtils.getInstance().getUserName());
					RoomEntityDaoImpl.getInstance().addOrUpdateRoomItemEntity(roomItemEntity2);
					electricalRoomOptVo.getListRoomItemEntity().add(roomItemEntity2);
					//提交到服务器房间
					execResult = true;
					// The progress dialog stays up until the handler gets message 88 or 84, or
					// until the 50 second runnable below fires. Both messages clear all handler
					// callbacks first, which cancels this timeout.
					KstDialogUtil.getInstance().showProgressDialog(getActivity(), 0, "");
					// The event carries the tag that onAsyncTaskResultA subscribes to, so the
					// outcome comes back as message 88 or 84.
					EventBus.getDefault().post(new LocalSyncNotEvent(true,"tag_RoomentityChangeEvent"));
					// On timeout the runnable removes the dialog, shows a timeout toast, and calls
					// syncFailEvent to delete the room rows written above.
					hander.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							KstDialogUtil.getInstance().removeDialog(getActivity());
							ToastUtil.getInstance().showToast(new WeakReference<Context>(getActivity()).get(), getString(R.string.t_opttimeout));
							syncFailEvent();
						}
					}, 50000);
				}else if(fromElectricalVo.getOptFlag() == 0 && toElectricalGroupVo.getOptFlag() == 2){
					//放到一个现有的文件夹中
                    RoomEntity roomEntity = RoomEntityDaoImpl.getInstance().findRoomEntityById(SharedPreferencesUtils.getInstance().getUserName(),toElectricalGroupVo.getId());
                    // If the room is not found, execResult stays false, no row is written and no
                    // sync starts.
                    if(roomEntity == null){
                    	LogUtil.e("找不到文件夹");
                    }else{
                    	electricalRoomOptVo = new ElectricalRoomOptVo();
                    	electricalRoomOptVo.setOptFlag(2);
                    	electricalRoomOptVo.setRoomEntity(roomEntity);
						//放到文件夹电器本地入库
						RoomItemEntity roomItemEntity2 = new RoomItemEntity();
						// Only the dragged appliance gets a row, because the room entry already
						// exists with its own items.
						roomItemEntity2.setMainKeyId(RemoteUtils.getInstance().getUUID());
						roomItemEntity2.setDeviceid(fromElectricalVo.getRepeateruuId());
						roomItemEntity2.setApplianceid(fromElectricalVo.getId());
						roomItemEntity2.setName(fromElectricalVo.getName());
						roomItemEntity2.setDevicetype(fromElectricalVo.getElectricalType());
						roomItemEntity2.setPhonenumber(fromElectricalVo.getOwnerAccount());
						roomItemEntity2.setMajortype(fromElectricalVo.getMajortype());
						roomItemEntity2.setNuid(fromElectricalVo.getNuid());
						roomItemEntity2.setRoomId(roomEntity.getRoomId());
						roomItemEntity2.setUserAccount(SharedPreferencesUtils.getInstance().getUserName());
						RoomEntityDaoImpl.getInstance().addOrUpdateRoomItemEntity(roomItemEntity2);
						electricalRoomOptVo.getListRoomItemEntity().add(roomItemEntity2);
						//提交到服务器房间
						execResult = true;
						KstDialogUtil.getInstance().showProgressDialog(getActivity(), 0, "");
						EventBus.getDefault().post(new LocalSyncNotEvent(true,"tag_RoomentityChangeEvent"));
						hander.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								KstDialogUtil.getInstance().removeDialog(getActivity());
								ToastUtil.getInstance().showToast(new WeakReference<Context>(getActivity()).get(), getString(R.string.t_opttimeout));
								syncFailEvent();
							}
						}, 50000);
                    }
				}
				LogUtil.e("electricalRoomOptVo="+electricalRoomOptVo);
			}
		}
		return execResult;
	}
	
	/**
	 * Removes one item from its room locally, then runs the same sync-and-timeout cycle as a drag.
	 * Only the appliance owner may do this, meaning the item's phone number must equal the stored
	 * user name. Flag 3 lets syncFailEvent re-insert the same row object if the sync fails.
	 */
	private void remoteRoomItemEntity(RoomItemEntity roomItemEntity){
		if(roomItemEntity == null){
    		LogUtil.e("文件夹电器为空");
    	}else{
    		if(!roomItemEntity.getPhonenumber().equals(SharedPreferencesUtils.getInstance().getUserName())){
    			LogUtil.e("非电器主人不能删除");
    		}else{
    			 // The local delete happens before the sync starts, so a failure or timeout has to
    			 // put the row back through syncFailEvent.
    			 RoomEntityDaoImpl.getInstance().deleteRoomItemEntity(roomItemEntity);
    		 	 electricalRoomOptVo = new ElectricalRoomOptVo();
    		 	 electricalRoomOptVo.setOptFlag(3);
    		 	 electricalRoomOptVo.getListRoomItemEntity().add(roomItemEntity);
    		 	 KstDialogUtil.getInstance().showProgressDialog(getActivity(), 0, "");
				 EventBus.getDefault().post(new LocalSyncNotEvent(true,"tag_RoomentityChangeEvent"));
				 hander.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							KstDialogUtil.getInstance().removeDialog(getActivity());
							ToastUtil.getInstance().showToast(new WeakReference<Context>(getActivity()).get(), getString(R.string.t_opttimeout));
							syncFailEvent();
						}
					}, 50000);

    		}
    	}
	}
	
	/**
	 * Opens a room entry. The blur runs first, and the room screen starts only from its completion
	 * callback with the entry id passed as roomId. A detached fragment, or any tile that is not a
	 * room entry, does nothing.
	 */
	private void viewGridviewItem(final ElectricalGroupVo electricalGroupVo){
		LogUtil.e("viewGridviewItem");
		if(getActivity() !=  null){
			if(electricalGroupVo == null || electricalGroupVo.getOptFlag() != 2){
				LogUtil.e("非文件夹");
			}else{
				BlurBehind.getInstance().execute(getActivity(),new OnBlurCompleteListener() {

					@Override
					public void onBlurComplete() {
						Intent intent = new Intent(getActivity(),RoomItemViewActivity.class);
						// The room screen is started without a transition animation.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
						intent.putExtra("roomId", electricalGroupVo.getId());
						startActivity(intent);
					}
				});
				
			}
		}
	}
	
	/**
	 * Outcome of room changes posted with tag_RoomentityChangeEvent. Success becomes message 88;
	 * failure becomes message 84 with the result code boxed as an Integer. This keeps all dialog,
	 * toast and rollback work on the handler.
	 */
	@Subscriber(tag = "tag_RoomentityChangeEvent")
	public synchronized void onAsyncTaskResultA(LocalSyncDoneEvent event) {
		try {
			
			LogUtil.e("返回:"+event);
			if(event.isSuccess()){
				hander.sendEmptyMessage(88);
			}else{
				// The code travels in msg.obj, and the 84 branch turns it back into a string with
				// String.valueOf.
				hander.obtainMessage(84, Integer.valueOf(event.getResultCode())).sendToTarget();
			}
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}
	}
	
	/**
	 * Outcome of the re-sync started from the conflict dialog. It maps to 488 and 484, and the 484
	 * branch never checks for the dialog code, so a second conflict rolls back instead of asking
	 * again.
	 */
	@Subscriber(tag = "tag_RoomentityChangeEvent_Confirm")
	public synchronized void onAsyncTaskResultAA(LocalSyncDoneEvent event) {
		try {
			
			LogUtil.e(">>返回:"+event);
			if(event.isSuccess()){
				hander.sendEmptyMessage(488);
			}else{
				hander.obtainMessage(484, Integer.valueOf(event.getResultCode())).sendToTarget();
			}
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}
	}
	
	/**
	 * Only the result code "10220" shows this dialog; any other code shows nothing. Each button
	 * rewrites the account's LocalSyncEntity, posts a LocalSyncEvent tagged for
	 * onAsyncTaskResultAA, and arms message 7778 as a 50 second timeout. Rollback of the original
	 * change is left to the 484 or 7778 outcome.
	 */
	private void synRepeaterConfirm(String resultCodeX){
		if(resultCodeX != null && "10220".equals(resultCodeX)){
			AlertDialog dialog = null;
			dialog = new AlertDialog.Builder(getActivity())
					.setTitle(getString(R.string.t_Prompt))
					.setMessage(getString(R.string.v_sync_diff))
					.setNegativeButton(
							getString(
									R.string.v_updatef_local),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									
									dialog.dismiss();
									LocalSyncEntity localSyncEntity = LocalSyncEntityDaoImpl.getInstance().findObjByAccount(SharedPreferencesUtils.getInstance().getUserName());
									// When the account has no sync record, the button just closes
									// the dialog and no sync or timeout starts.
									if(localSyncEntity == null || localSyncEntity.isEmpty()){
										return;
									}else{
										String currDateN = RemoteUtils.getInstance().getCurrDateNow();
						                // Reads the saved server last-update time under the key
						                // made of the user name plus "_serverlastupdatedate". If
						                // none was saved, it falls back to the current date.
						                String serverLastUpdate = SharedPreferencesUtils.getInstance().getStringValByKey(SharedPreferencesUtils.getInstance().getUserName()+"_serverlastupdatedate", currDateN);
						                LogUtil.e("currDateN="+currDateN+" serverLastUpdate="+serverLastUpdate);
										localSyncEntity.setLastupdatetime(serverLastUpdate);
										LocalSyncEntityDaoImpl.getInstance().updateLocalSyncEntity(localSyncEntity);
										//同步远程设备
										KstDialogUtil.getInstance().showProgressDialog(getActivity(), 0, "");
										// This button passes true as the first LocalSyncEvent
										// flag, and the other button passes false. The tag routes
										// the result to onAsyncTaskResultAA.
										EventBus.getDefault().post(new LocalSyncEvent(true,false,"tag_RoomentityChangeEvent_Confirm"));
										hander.sendEmptyMessageDelayed(7778, 50000);
									}
								}
							})
					.setPositiveButton(
							getString(
									R.string.v_updatef_server),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									
									dialog.dismiss();
									LocalSyncEntity localSyncEntity = LocalSyncEntityDaoImpl.getInstance().findObjByAccount(SharedPreferencesUtils.getInstance().getUserName());
									if(localSyncEntity == null || localSyncEntity.isEmpty()){
										return;
									}else{
										// This button clears the last sync time and stamps the
										// update time with the current date before syncing, while
										// the other button copies the server's saved time.
										localSyncEntity.setLastsyntime("");
										localSyncEntity.setLastupdatetime(RemoteUtils.getInstance().getCurrDateNow());
										LocalSyncEntityDaoImpl.getInstance().updateLocalSyncEntity(localSyncEntity);
										//同步远程设备
										KstDialogUtil.getInstance().showProgressDialog(getActivity(), 0, "");
										EventBus.getDefault().post(new LocalSyncEvent(false,false,"tag_RoomentityChangeEvent_Confirm"));
										hander.sendEmptyMessageDelayed(7778, 50000);
									}
								}
							}).create();
			dialog.show();
		}
	}
	
	/**
	 * Builds the grid and starts the first load each time the view is created. initView must run
	 * before initData, because initData attaches the adapter and listeners to mGridView.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_home, container, false);
		initView(view);
		initData();
		isFirstCreate = true;
		LogUtil.e("oncreateview:=============="+this);
		return view;
	}

	/**
	 * Looks up the grid and the bottom views in the given root. onConfigurationChanged also calls
	 * it, possibly with a freshly inflated root.
	 */
	public void initView(View view) {
		
		mGridView = (DragGridView)view.findViewById(R.id.grid_home);
		mGridView.setBackgroundColor(Color.TRANSPARENT);
		
		relativeLayout = (RelativeLayout) view.findViewById(R.id.sch_bk_rl);
		btnBottom=(Button)view.findViewById(R.id.sch_btn_bottom);
	
	}
	
	/**
	 * Draws one tile. The main icon comes from optFlag, or for appliances from the major type and
	 * device type. Then come the name, a background chosen by position, the hidden control id, and
	 * finally the warning badge. Adapter item views can be reused, so each branch sets the badge
	 * state explicitly. Any exception is logged, so one bad item does not stop the rest of the
	 * grid.
	 */
	private synchronized  void doConvertElecNew(BaseAdapterHelper helper,ElectricalGroupVo item){
		try {
			// Only the water meter status 255 path hides the badge image itself. Without this
			// reset at the start of every bind, a reused view would keep it hidden.
			helper.setVisibility(R.id.imageView_warnicon, View.VISIBLE);
			if(item.getOptFlag() == 1){
				helper.setImageResource(R.id.image_fragment_grid_item, R.drawable.portal_add);
			}else if(item.getOptFlag() == 2){
				helper.setImageResource(R.id.image_fragment_grid_item, R.drawable.portal_file);
				if(item.getRepeaterState() == -1){
					helper.setVisibility(R.id.relativeLayout_warnicon, View.VISIBLE);
					helper.setImageResource(R.id.imageView_warnicon, R.drawable.icon_police);
				}else{
					helper.setVisibility(R.id.relativeLayout_warnicon, View.INVISIBLE);
					helper.setImageResource(R.id.imageView_warnicon, R.drawable.icon_police);
				}
			}else{
				// The air conditioning icon is set first as the default, so any type not matched
				// below keeps it.
				helper.setImageResource(R.id.image_fragment_grid_item, R.drawable.portal_air_conditioning);
				if("infrared".equals(item.getMajortype()) && IRemoteConstant.derviceType_ac_key.equals(item.getElectricalType())){
					helper.setImageResource(R.id.image_fragment_grid_item, R.drawable.portal_air_conditioning);
				}else if("infrared".equals(item.getMajortype()) && IRemoteConstant.derviceType_tv_key.equals(item.getElectricalType())){
					helper.setImageResource(R.id.image_fragment_grid_item, R.drawable.portal_tv);
				}else if("infrared".equals(item.getMajortype()) && IRemoteConstant.derviceType_stb_key.equals(item.getElectricalType())){
					helper.setImageResource(R.id.image_fragment_grid_item, R.drawable.portal_box);
				}else if("zWave".equals(item.getMajortype()) && IRemoteConstant.derviceType_smoke_key1.equals(item.getElectricalType())){
					helper.setImageResource(R.id.image_fragment_grid_item, R.drawable.portal_smoke);
				}else if("zWave".equals(item.getMajortype()) && IRemoteConstant.derviceType_leakage_key2.equals(item.getElectricalType())){
					helper.setImageResource(R.id.image_fragment_grid_item, R.drawable.portal_leaking);
				}else if("zWave".equals(item.getMajortype()) && IRemoteConstant.derviceType_gas_key3.equals(item.getElectricalType())){
					helper.setImageResource(R.id.image_fragment_grid_item, R.drawable.portal_gas);
				}else if("zWave".equals(item.getMajortype()) && IRemoteConstant.derviceType_magnetometer_key4.equals(item.getElectricalType())){
					helper.setImageResource(R.id.image_fragment_grid_item, R.drawable.portal_magnetometer);
				}else if("zWave".equals(item.getMajortype()) && IRemoteConstant.derviceType_doorlock_key5.equals(item.getElectricalType())){
					helper.setImageResource(R.id.image_fragment_grid_item, R.drawable.portal_lock);
				}else if("zWave".equals(item.getMajortype()) && IRemoteConstant.derviceType_mobile_key6.equals(item.getElectricalType())){
					helper.setImageResource(R.id.image_fragment_grid_item, R.drawable.portal_mobile);
				}else if("zWave".equals(item.getMajortype()) && IRemoteConstant.derviceType_switch_key7.equals(item.getElectricalType())){
					helper.setImageResource(R.id.image_fragment_grid_item, R.drawable.portal_switch1);
				}else if("zWave".equals(item.getMajortype()) && IRemoteConstant.derviceType_switch_key8.equals(item.getElectricalType())){
					helper.setImageResource(R.id.image_fragment_grid_item, R.drawable.portal_switch2);
				}else if("zWave".equals(item.getMajortype()) && IRemoteConstant.derviceType_switch_key9.equals(item.getElectricalType())){
					helper.setImageResource(R.id.image_fragment_grid_item, R.drawable.portal_switch3);
				}else if("zWave".equals(item.getMajortype()) && IRemoteConstant.derviceType_alarmer_key10.equals(item.getElectricalType())){
					helper.setImageResource(R.id.image_fragment_grid_item, R.drawable.portal_burglar_alarm);
				}else if("zWave".equals(item.getMajortype()) && IRemoteConstant.derviceType_socket_key11.equals(item.getElectricalType())){
					helper.setImageResource(R.id.image_fragment_grid_item, R.drawable.portal_socket);
				}else if("zWave".equals(item.getMajortype()) && (IRemoteConstant.deviceType_socket_key12.equals(item.getElectricalType()))){
					helper.setImageResource(R.id.image_fragment_grid_item,R.drawable.portal_gas_valve);
				}else if("zWave".equals(item.getMajortype()) && (IRemoteConstant.deviceType_wincurtain_key13.equals(item.getElectricalType()))){
					helper.setImageResource(R.id.image_fragment_grid_item,R.drawable.portal_curtain);
				}else if("zWave".equals(item.getMajortype()) && (IRemoteConstant.deviceType_zwave_air_key14.equals(item.getElectricalType()))){
					helper.setImageResource(R.id.image_fragment_grid_item,R.drawable.portal_air_conditioning);
				}else if("zWave".equals(item.getMajortype()) && (IRemoteConstant.deviceType_zwave_watermeter_key15.equals(item.getElectricalType()))){
					helper.setImageResource(R.id.image_fragment_grid_item,R.drawable.portal_watermeter);
				}else if("zWave".equals(item.getMajortype()) && (IRemoteConstant.deviceType_zwave_sos_key16.equals(item.getElectricalType()))){
					helper.setImageResource(R.id.image_fragment_grid_item,R.drawable.portal_sos);
				}else if("camera".equals(item.getMajortype()) && (IRemoteConstant.derviceType_camera_key1.equals(item.getElectricalType()))){
					helper.setImageResource(R.id.image_fragment_grid_item,R.drawable.portal_camera);
				}
			}
			// Position 0 gives index 0, and other positions give position % 9; for example,
			// position 10 uses bgcolors[1]. Both branches give the same result for position 0.
			int colrIndex = 0;
			if(helper.getPosition() == 0){
				colrIndex = 0;
			}else{
				colrIndex = helper.getPosition() % bgcolors.length;
			}
			helper.setText(R.id.text_fragment_grid_item_name,item.getName());
			helper.setSingleLine(R.id.text_fragment_grid_item_name, true);
            // The background is a selector that shows the position color normally and
            // item_click_press_color when pressed. Both drawables are built with the same 5,5,5,5
            // shape arguments.
            helper.setBackgroundDrawable(R.id.relativeLayout_equ, RemoteUtils.getInstance().newSelector(RemoteUtils.getInstance().getShapeDrawble(5, 5, 5, 5, BaseApplication.getInstance().getApplicationContext().getResources().getColor(bgcolors[colrIndex])), RemoteUtils.getInstance().getShapeDrawble(5, 5, 5, 5,BaseApplication.getInstance().getApplicationContext().getResources().getColor(R.color.item_click_press_color))));
			// The control uuid goes into a hidden text view on the tile.
			helper.setText(R.id.text_fragment_grid_hideId, item.getControluuId());
           
			//报警显示
			if(item.getOptFlag() == 0){
				if(item.getRepeaterState() == 0){
					if(item.getElectricalType().equals(IRemoteConstant.derviceType_camera_key1) && item.getMajortype().equals("camera")){
						helper.setVisibility(R.id.relativeLayout_warnicon, View.INVISIBLE);
					}else{
						helper.setVisibility(R.id.relativeLayout_warnicon, View.VISIBLE);
						helper.setImageResource(R.id.imageView_warnicon, R.drawable.icon_fault);
					}
				}else{
					
					// Status is read from the local DAO on every bind, so the badge reflects
					// whatever the last sync stored.
					Appliancestatus tmpAppliancestatus = AppliancestatusDaoImpl.getInstance().findAppStatusById(SharedPreferencesUtils.getInstance().getUserName(), item.getRepeateruuId(), item.getElectricalType(),item.getNuid());
					LogUtil.e("XXXtmpAppliancestatus="+tmpAppliancestatus);
					// The badge starts hidden with the alarm icon, and a missing or empty status
					// record leaves it that way.
					helper.setVisibility(R.id.relativeLayout_warnicon, View.INVISIBLE);
					helper.setImageResource(R.id.imageView_warnicon, R.drawable.icon_police);
					if(tmpAppliancestatus == null || tmpAppliancestatus.isEmpty()){
						
					}else{
						// Status -1 shows the second fault icon and skips every per-type rule and
						// the enable check below.
						if(tmpAppliancestatus.getStatus() == -1){
							helper.setVisibility(R.id.relativeLayout_warnicon, View.VISIBLE);
							helper.setImageResource(R.id.imageView_warnicon, R.drawable.icon_fault2);
						}else{
							helper.setVisibility(R.id.relativeLayout_warnicon, View.INVISIBLE);
							helper.setImageResource(R.id.imageView_warnicon, R.drawable.icon_police);
							// Per-type rules. Status 251 shows the dismantle icon for every type
							// listed except the camera, and the door lock also shows it for 300
							// and 301. Smoke, leakage, gas and alarmer hide the badge at 0 and
							// show the alarm icon for any other value. Magnetometer and mobile
							// hide it for anything but 251. Types not listed keep the hidden
							// badge.
							if(tmpAppliancestatus.getDevicetype().equals(IRemoteConstant.derviceType_magnetometer_key4)){//磁铁
								if(tmpAppliancestatus.getStatus() == 251){
									helper.setVisibility(R.id.relativeLayout_warnicon, View.VISIBLE);
									helper.setImageResource(R.id.imageView_warnicon, R.drawable.icon_dismantle_police);
								}else{
									helper.setVisibility(R.id.relativeLayout_warnicon, View.INVISIBLE);
								}
							}else if(tmpAppliancestatus.getDevicetype().equals(IRemoteConstant.derviceType_doorlock_key5)){//门锁
								if(tmpAppliancestatus.getStatus() == 251 || tmpAppliancestatus.getStatus() == 300 || tmpAppliancestatus.getStatus() == 301){
									helper.setVisibility(R.id.relativeLayout_warnicon, View.VISIBLE);
									helper.setImageResource(R.id.imageView_warnicon, R.drawable.icon_dismantle_police);
								}else{
									helper.setVisibility(R.id.relativeLayout_warnicon, View.INVISIBLE);
								}
							}else if(tmpAppliancestatus.getDevicetype().equals(IRemoteConstant.derviceType_mobile_key6)){//移动
								if(tmpAppliancestatus.getStatus() == 251){
									helper.setVisibility(R.id.relativeLayout_warnicon, View.VISIBLE);
									helper.setImageResource(R.id.imageView_warnicon, R.drawable.icon_dismantle_police);
								}else{
									helper.setVisibility(R.id.relativeLayout_warnicon, View.INVISIBLE);
								}
							}else if(tmpAppliancestatus.getDevicetype().equals(IRemoteConstant.derviceType_smoke_key1)){//烟雾
								if(tmpAppliancestatus.getStatus() == 251){
									helper.setVisibility(R.id.relativeLayout_warnicon, View.VISIBLE);
									helper.setImageResource(R.id.imageView_warnicon, R.drawable.icon_dismantle_police);
								}else if(tmpAppliancestatus.getStatus() == 0){
									helper.setVisibility(R.id.relativeLayout_warnicon, View.INVISIBLE);
								}else{
									helper.setVisibility(R.id.relativeLayout_warnicon, View.VISIBLE);
									helper.setImageResource(R.id.imageView_warnicon, R.drawable.icon_police);
								}
							}else if(tmpAppliancestatus.getDevicetype().equals(IRemoteConstant.derviceType_leakage_key2)){
								if(tmpAppliancestatus.getStatus() == 251){
									helper.setVisibility(R.id.relativeLayout_warnicon, View.VISIBLE);
									helper.setImageResource(R.id.imageView_warnicon, R.drawable.icon_dismantle_police);
								}else if(tmpAppliancestatus.getStatus() == 0){
									helper.setVisibility(R.id.relativeLayout_warnicon, View.INVISIBLE);
								}else{
									helper.setVisibility(R.id.relativeLayout_warnicon, View.VISIBLE);
									helper.setImageResource(R.id.imageView_warnicon, R.drawable.icon_police);
								}
							}else if(tmpAppliancestatus.getDevicetype().equals(IRemoteConstant.derviceType_gas_key3)){
								if(tmpAppliancestatus.getStatus() == 251){
									helper.setVisibility(R.id.relativeLayout_warnicon, View.VISIBLE);
									helper.setImageResource(R.id.imageView_warnicon, R.drawable.icon_dismantle_police);
								}else if(tmpAppliancestatus.getStatus() == 0){
									helper.setVisibility(R.id.relativeLayout_warnicon, View.INVISIBLE);
								}else{
									helper.setVisibility(R.id.relativeLayout_warnicon, View.VISIBLE);
									helper.setImageResource(R.id.imageView_warnicon, R.drawable.icon_police);
								}
							}else if(tmpAppliancestatus.getDevicetype().equals(IRemoteConstant.derviceType_alarmer_key10)){
								if(tmpAppliancestatus.getStatus() == 251){
									helper.setVisibility(R.id.relativeLayout_warnicon, View.VISIBLE);
									helper.setImageResource(R.id.imageView_warnicon, R.drawable.icon_dismantle_police);
								}else if(tmpAppliancestatus.getStatus() == 0){
									helper.setVisibility(R.id.relativeLayout_warnicon, View.INVISIBLE);
								}else{
									helper.setVisibility(R.id.relativeLayout_warnicon, View.VISIBLE);
									helper.setImageResource(R.id.imageView_warnicon, R.drawable.icon_police);
								}
							}else if(tmpAppliancestatus.getDevicetype().equals(IRemoteConstant.deviceType_zwave_sos_key16)){
								if(tmpAppliancestatus.getStatus() == 251){
									helper.setVisibility(R.id.relativeLayout_warnicon, View.VISIBLE);
									helper.setImageResource(R.id.imageView_warnicon, R.drawable.icon_dismantle_police);
								}else if(tmpAppliancestatus.getStatus() == 0 || tmpAppliancestatus.getStatus() == 1 || tmpAppliancestatus.getStatus() == 2){
									helper.setVisibility(R.id.relativeLayout_warnicon, View.INVISIBLE);
								}else{
									helper.setVisibility(R.id.relativeLayout_warnicon, View.VISIBLE);
									helper.setImageResource(R.id.imageView_warnicon, R.drawable.icon_police);
								}
							}else if(tmpAppliancestatus.getDevicetype().equals(IRemoteConstant.deviceType_zwave_watermeter_key15)){
								if(tmpAppliancestatus.getStatus() == 251){
									helper.setVisibility(R.id.relativeLayout_warnicon, View.VISIBLE);
									helper.setImageResource(R.id.imageView_warnicon, R.drawable.icon_dismantle_police);
								}else if(tmpAppliancestatus.getStatus() == 0){
									helper.setVisibility(R.id.relativeLayout_warnicon, View.INVISIBLE);
								}else if(tmpAppliancestatus.getStatus() == 255){
									helper.setVisibility(R.id.relativeLayout_warnicon, View.INVISIBLE);
									helper.setVisibility(R.id.imageView_warnicon, View.INVISIBLE);
								}else{
									helper.setVisibility(R.id.relativeLayout_warnicon, View.VISIBLE);
									helper.setImageResource(R.id.imageView_warnicon, R.drawable.icon_police);
								}
							}else if(tmpAppliancestatus.getDevicetype().equals(IRemoteConstant.derviceType_camera_key1)){
								helper.setVisibility(R.id.relativeLayout_warnicon, View.INVISIBLE);
							}
							
							// Only the door lock ends with isZwareOpt true; every other type,
							// listed or not, goes on to the enable check. There, enablestatus 1
							// replaces the per-type result with the fault icon. For example, a gas
							// sensor at status 0 with enablestatus 1 first hides the badge, then
							// shows the fault icon.
							boolean isZwareOpt = false;
							//门锁不根据enablestatus显示故障图标
							if(tmpAppliancestatus.getDevicetype().equals(IRemoteConstant.derviceType_doorlock_key5)){ 
								isZwareOpt = true;
							}else if(tmpAppliancestatus.getDevicetype().equals(IRemoteConstant.derviceType_smoke_key1)){
								isZwareOpt = false;
							}else if(tmpAppliancestatus.getDevicetype().equals(IRemoteConstant.derviceType_leakage_key2)){
								isZwareOpt = false;
							}else if(tmpAppliancestatus.getDevicetype().equals(IRemoteConstant.derviceType_gas_key3)){
								isZwareOpt = false;
							}else if(tmpAppliancestatus.getDevicetype().equals(IRemoteConstant.derviceType_magnetometer_key4)){
								isZwareOpt = false;
							}else if(tmpAppliancestatus.getDevicetype().equals(IRemoteConstant.derviceType_mobile_key6)){
								isZwareOpt = false;
							}
							if(!isZwareOpt){
								if(tmpAppliancestatus.getEnablestatus() == 1 ){
									helper.setVisibility(R.id.relativeLayout_warnicon, View.VISIBLE);
									helper.setImageResource(R.id.imageView_warnicon, R.drawable.icon_fault);
								}
							}
						}
					}
					
					
				}
			}else if(item.getOptFlag() == 2){
				if(item.getRepeaterState() == -1){
					helper.setVisibility(R.id.relativeLayout_warnicon, View.VISIBLE);
					helper.setImageResource(R.id.imageView_warnicon, R.drawable.icon_police);
				}else{
					helper.setVisibility(R.id.relativeLayout_warnicon, View.INVISIBLE);
					helper.setImageResource(R.id.imageView_warnicon, R.drawable.icon_police);
				}
			}else{
				helper.setVisibility(R.id.relativeLayout_warnicon, View.INVISIBLE);
			}
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}
	}

	/**
	 * Creates a new list and adapter, wires the click and drag listeners, then starts a load.
	 * onConfigurationChanged calls it again, so each call replaces the previous list, adapter and
	 * listeners on the grid.
	 */
	public void initData() {
		listElectricalGroupVo = new ArrayList<ElectricalGroupVo>();

		// Every bind first decides whether the tile itself is visible, then delegates the contents
		// to doConvertElecNew.
		elecAdapter = new DragElecQuickAdapter<ElectricalGroupVo>(getActivity(), R.layout.fragment_grid_item, listElectricalGroupVo) {

			@Override
			protected void convert(BaseAdapterHelper helper, ElectricalGroupVo item) {
				// -9 means no position is hidden. Otherwise the tile at mHidePosition is kept
				// invisible and all others are shown, and reflushUI resets it to -9 on every
				// reload.
				if (-9 != mHidePosition && mHidePosition == helper.getPosition()) {
					helper.getView().setVisibility(View.INVISIBLE);
				}else{
					helper.getView().setVisibility(View.VISIBLE);
				}
				doConvertElecNew(helper,item);
			}
		};

		mGridView.setAdapter(elecAdapter);
		// A transparent list selector leaves press feedback to the selector drawable that
		// doConvertElecNew sets on each tile.
		mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mGridView.setOnItemClickListener(new ItemClickListener());
		mGridView.setOnItemDragListener(new DragGridView.OnItemDragListener() {

			@Override
			public void setOnDragEnd(Object from, Object to) {
				LogUtil.e("setOnDragEnd");
				// A drop is accepted only when both tiles have the same owner account and that
				// owner is the signed-in user. Otherwise a not-owner toast is shown and nothing is
				// written.
				if(from != null && from instanceof ElectricalGroupVo && to != null && to instanceof ElectricalGroupVo){
					if(!((ElectricalGroupVo)from).getOwnerAccount().equals(((ElectricalGroupVo)to).getOwnerAccount()) || !SharedPreferencesUtils.getInstance().getUserName().equals(((ElectricalGroupVo)to).getOwnerAccount())){
						ToastUtil.getInstance().showToast(getActivity(), getResources().getString(R.string.settingNotOwner));
					}else{
						addElectricalToRoom((ElectricalGroupVo)from,((ElectricalGroupVo)to));
					}
				}
			}
			@Override
			public void setOnStartDrag() {
				LogUtil.e("开始setOnStartDrag");
			}

			@Override
			public void setOnEndDrag() {
				LogUtil.e("结束setOnEndDrag");
			}

			@Override
			public void setOnDeletePos(int pos) {
				LogUtil.e("setOnDeletePos pos=="+pos);
			}
			
		});
		// The first load uses currentpage, which stays 1. The time zone lookup that follows is
		// only logged.
		getEqumentGridList(currentpage,true);
		TimeZone zTimeZone = TimeZone.getDefault();
		LogUtil.e("zTimeZone.id====="+zTimeZone.getID());
	}
	
	//加载电器列表
	private void getEqumentGridList(final int currentpage,final boolean isrefreshui){
		
		try {
			
			// The task item pairs getObject, which produces the list, with update, which takes it.
			// KstThreadO is started with this item and the handler.
			TaskItemO<FragmentHomeN> item = new TaskItemO<FragmentHomeN>(this);
			item.setListener(new TaskObjectListener() {
				
				@Override
				public <T> void update(T obj) {
					LogUtil.e("加载完成");
					@SuppressWarnings("unchecked")
					List<ElectricalGroupVo> listElectrical=(List<ElectricalGroupVo>) obj;
					// The list is cleared and refilled in place. A null or empty result still
					// leaves a list holding just the add tile.
					listElectricalGroupVo.clear();
					if(listElectrical != null && listElectrical.size() > 0){
						listElectricalGroupVo.addAll(listElectrical);
					}else{
						LogUtil.e("返回null");
					}
					
					// The add tile has only a name and flag 1. It is always appended after every
					// appliance and room entry, so it sits at the end of the grid.
					ElectricalGroupVo addElectricalGroupVo = new ElectricalGroupVo();
					addElectricalGroupVo.setName(getString(R.string.v_btnadd_equ));
					addElectricalGroupVo.setOptFlag(1);
				    listElectricalGroupVo.add(addElectricalGroupVo);
					reflushUI();
				}
				
				@SuppressWarnings("unchecked")
				@Override
				public <T> T getObject() {
					// While the stored "synchronized" flag is "1", the DAO is not read and the
					// list stays null. Message 999 is scheduled 4 seconds out instead.
					String key_x2_issynchronized = SharedPreferencesUtils.getInstance().getStringValByKey("synchronized","0");
					LogUtil.e("key_x2_issynchronized=="+key_x2_issynchronized);
					List<ElectricalGroupVo> list = null;
					if(key_x2_issynchronized != null && key_x2_issynchronized.equals("1")){
						LogUtil.e("正在同步");
						// Removing earlier 999 messages first keeps only one retry queued, however
						// many reloads arrive during a sync.
						hander.removeMessages(999);
						hander.sendEmptyMessageDelayed(999, 4000);
					}else{
						list = RepearterDaoImpl.getInstance().findElectricalVoListByAccout(SharedPreferencesUtils.getInstance().getUserName());
					}
					return (T) list;
				}
			});
			Thread paThread = new KstThreadO<FragmentHomeN>(item,hander);
			paThread.start();
		} catch (Exception e) {
			 LogUtil.e(Log.getStackTraceString(e));
		}
	}
	
	/**
	 * Hands the reloaded list to the adapter (it keeps its own copy) on the UI thread.
	 */
	private void reflushUI() {
		try {
			if (getActivity() == null) {
				return;
			}
			// Adapter calls go through runOnUiThread, so the adapter is touched only on the UI
			// thread, whatever thread update() ran on. A detached fragment skips the refresh.
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// 传递列表进去，并自动刷新
					elecAdapter.setHideItem(-9);
					elecAdapter.replaceAll(listElectricalGroupVo);
				}
			});
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}
	}

	/**
	 * Rebuilds the views and adapter on the current root, or on a newly inflated layout when there
	 * is no view, and then reloads through initData.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		LogUtil.e("onConfigurationChanged>>");
		LayoutInflater inflater = (LayoutInflater)getActivity().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = getView() != null ? getView() : inflater.inflate(R.layout.fragment_home, null);
		initView(view);
		initData();
	}
	
	/**
	 * Undoes the local rows recorded in electricalRoomOptVo according to its flag, then reloads
	 * page 1. Flag 1 deletes both items and the new room, flag 2 deletes the added item, and flag
	 * 3 re-inserts the removed item. With no recorded change, it only removes the dialog.
	 */
	private void syncFailEvent(){
		LogUtil.e("同步失败");
		KstDialogUtil.getInstance().removeDialog(getActivity());
		if(electricalRoomOptVo == null){
			
		}else{
			// Items are deleted before their room in the flag 1 case, so no item row is left
			// pointing at a deleted room id.
			switch (electricalRoomOptVo.getOptFlag()) {
			case 1:
					//恢复文件夹列表为合并前样子
					for(RoomItemEntity tmpRoomItemEntity : electricalRoomOptVo.getListRoomItemEntity()){
						RoomEntityDaoImpl.getInstance().deleteRoomItemEntity(tmpRoomItemEntity);
					}
					if(electricalRoomOptVo.getRoomEntity() != null){
						RoomEntityDaoImpl.getInstance().deleteRoomEntity(electricalRoomOptVo.getRoomEntity());
					}
				break;
			case 2:
				    //恢复文件列表为合并前样子
					for(RoomItemEntity tmpRoomItemEntity : electricalRoomOptVo.getListRoomItemEntity()){
						RoomEntityDaoImpl.getInstance().deleteRoomItemEntity(tmpRoomItemEntity);
					}
				break;
			case 3:
				    //恢复被删除的电器
					for(RoomItemEntity tmpRoomItemEntity : electricalRoomOptVo.getListRoomItemEntity()){
						RoomEntityDaoImpl.getInstance().addOrUpdateRoomItemEntity(tmpRoomItemEntity);
					}
				
				break;
			default:
				break;
			}
			getEqumentGridList(1,true);
		}
	}
	//--------------------定义消息机制处理对象
	final Handler hander = new WeakHandler<Fragment>(this) {
		@Override
		protected void onHandleMassage(@NonNull Fragment f, Message msg) {
			switch(msg.what){
			case 88://同步成功
				// Clearing happens before the 500 ms reload is posted, so the reload survives. The
				// pending timeout, which would call syncFailEvent and undo the change, is dropped.
				hander.removeCallbacksAndMessages(null);
				KstDialogUtil.getInstance().removeDialog(new WeakReference<Context>(getActivity()).get());
				LogUtil.e("同步成功..");
				hander.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						getEqumentGridList(1,true);
					}
				}, 500);
				break;
			case 84://同步失败
				hander.removeCallbacksAndMessages(null);
				KstDialogUtil.getInstance().removeDialog(new WeakReference<Context>(getActivity()).get());
				// msg.obj is the boxed result code, so an Integer 10220 becomes "10220" here for
				// the string comparison.
				String errorCode = String.valueOf(msg.obj);
				// This code opens the choice dialog instead of rolling back immediately. The
				// change is rolled back only if the dialog's re-sync fails or times out.
				if(errorCode != null && "10220".equals(errorCode)){
					synRepeaterConfirm(errorCode);
				}else{
					ToastUtil.getInstance().showToast(new WeakReference<Context>(getActivity()).get(), IRemoteConstant.getErrorCodeMsg(errorCode));
					syncFailEvent();
				}
				
				break;
			case 488://同步成功
				hander.removeCallbacksAndMessages(null);
				KstDialogUtil.getInstance().removeDialog(new WeakReference<Context>(getActivity()).get());
				hander.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						getEqumentGridList(1,true);
					}
				}, 500);
				break;
			case 484://同步失败
				// A failed re-sync rolls back the original change and reloads, the same as an
				// ordinary failure.
				hander.removeCallbacksAndMessages(null);
				KstDialogUtil.getInstance().removeDialog(new WeakReference<Context>(getActivity()).get());
				ToastUtil.getInstance().showToast(new WeakReference<Context>(getActivity()).get(), IRemoteConstant.getErrorCodeMsg(String.valueOf(msg.obj)));
				syncFailEvent();
				break;
			// Only the conflict dialog arms 7778. When it fires, it removes the dialog, shows a
			// timeout toast and rolls back.
			case 7778://同步超时
				hander.removeCallbacksAndMessages(null);
				KstDialogUtil.getInstance().removeDialog(new WeakReference<Context>(getActivity()).get());
				ToastUtil.getInstance().showToast(new WeakReference<Context>(getActivity()).get(), getString(R.string.t_sync_timeout));
				syncFailEvent();
				break;
			case 999:
				LogUtil.e("延迟加载：");
				long syntime = SharedPreferencesUtils.getInstance().getLongValByKey("synctime",0);
				// If more than 60 000 ms have passed since the stored "synctime", the flag is
				// reset to "0" and synctime is set to now. After 700 ms, a LocalSyncEvent tagged
				// "blankscreen" is posted if a network is available.
				if((RemoteUtils.getInstance().getCurrDateNowTime() - syntime) > 60 * 1000 ){
					SharedPreferencesUtils.getInstance().setStringValByKey("synchronized", "0");
					SharedPreferencesUtils.getInstance().setLongValByKey("synctime",RemoteUtils.getInstance().getCurrDateNowTime());
					hander.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							if(!NetUtil.isNetworkAvailable()){
								LogUtil.e("##################blankscreen同步时,没有网络!");
							}else{
								EventBus.getDefault().post(new LocalSyncEvent(false,true,"blankscreen"));
							}
						}
					}, 700);
				}
				// The reload runs either way. If the flag is still "1", getObject queues the next
				// 999, so the check repeats every 4 seconds until the flag clears.
				String key_x2_issynchronized = SharedPreferencesUtils.getInstance().getStringValByKey("synchronized","0");
				LogUtil.e("key_x2_issynchronized=="+key_x2_issynchronized);
				getEqumentGridList(1,true);
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	public void onStart() {
		super.onStart();
		LogUtil.e(getClass().getSimpleName() + " onStart()");
	}

	/**
	 * Unregistering and clearing the handler stop bus reloads, pending timeouts, delayed reloads
	 * and 999 retries from running after destruction.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtil.ee("=============ondestory()");
		EventBus.getDefault().unregister(this);
		hander.removeCallbacksAndMessages(null);
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		LogUtil.e("onDestroyView");
	}
	/**
	 * Repeats the bus unregister and handler clear when the fragment detaches.
	 */
	@Override
	public void onDetach() {
		super.onDetach();
		LogUtil.e("onDetach");
		EventBus.getDefault().unregister(this);
		hander.removeCallbacksAndMessages(null);
	}
	
	
	@Subscriber
	public void onAsyncTaskResult(RefreshRepeaterEvent event) {
		LogUtil.e(getClass().getSimpleName() + " RefreshRepeaterEvent()"+event);
		// Reloads only when the event names this tab's bottom item, layout_bottom_groups1.
		if(event.getTabResid() == R.id.layout_bottom_groups1){
			getEqumentGridList(1,true);
		}
	}
	
	/**
	 * Any finished config sync reloads page 1; an exception is only logged.
	 */
	@Subscriber
	public void onAsyncTaskResult(ConfigSyncDoneEvent event) {
		try {
			
			getEqumentGridList(1,true);
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// The progress dialog is removed when the screen stops. A pending result or timeout is
		// still handled by the handler afterwards.
		KstDialogUtil.getInstance().removeDialog(getActivity());
		LogUtil.e(getClass().getSimpleName() + " onStop()");
	}
	/**
	 * Any appliance change reloads the grid at currentpage.
	 */
	@Subscriber
	public void onAsyncTaskResult(EqumentChangeEvent event) {
		LogUtil.e(getClass().getSimpleName() + " EqumentChangeEvent()");
		getEqumentGridList(currentpage,true);
	}
	
	@Subscriber
	public void onAsyncTaskResult(final ReloadChangeTabEvent event) {
		// Does nothing while detached. Otherwise it reloads on the UI thread, but only when the
		// event names this fragment's tab.
		if(getActivity() == null){
			
		}else{
			
			getActivity().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
			        LogUtil.e(getClass().getSimpleName()
							+ " ReloadChangeTabEvent()" + event + " tabIndex.get()=");
					int i = event.getTabResid();
					if (i == R.id.layout_bottom_groups1) {
						getEqumentGridList(currentpage, true);
					}
				}
			});
			
		}
	}
	/**
	 * The reload is queued 50 ms out on the handler, so an outcome branch or onDestroy that clears
	 * the handler cancels it.
	 */
	@Subscriber
	public void onAsyncTaskResult(ZwareWarningChangeEvent event) {
		LogUtil.e(this+" ZwareWarningChangeEvent()");
		hander.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				getEqumentGridList(currentpage,true);
			}
		} , 50);
	}

	/**
	 * Same 50 ms handler-queued reload as the warning event, and it can be cancelled the same way.
	 */
	@Subscriber
	public void onAsyncTaskResult(AlarmerChangeEvent event) {
		LogUtil.e(this+" AlarmerChangeEvent()");
		hander.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				getEqumentGridList(currentpage,true);
			}
		} , 50);
	}
	
	/**
	 * Reloads immediately, then posts InitRepeaterServiceEvent 100 ms later through the handler.
	 */
	@Subscriber
	public synchronized void onAsyncTaskResult(RepeaterOnOffEvent event){
		try {
			LogUtil.e(getClass().getSimpleName() + " RepeaterOnOffEvent()");
			getEqumentGridList(currentpage,true);
			hander.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					EventBus.getDefault().post(new InitRepeaterServiceEvent());
				}
			}, 100);
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}
	}
	
	 
	/**
	 * Untagged LocalSyncDoneEvent: reloads only on success and ignores failures.
	 */
	@Subscriber
	public synchronized void onAsyncTaskResult(LocalSyncDoneEvent event) {
		try {
			if(event.isSuccess()){
				getEqumentGridList(currentpage,true);
			}
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onResume() {
		super.onResume();
		LogUtil.e(getClass().getSimpleName() + " onResume 更新列表");
	}
	
	// ----------------------------- 点击电器事件--------------------------
	private class ItemClickListener implements AdapterView.OnItemClickListener {

		/**
		 * Dispatches a tap by optFlag. The add tile checks the network, appliances check their
		 * repeater, and room entries open through viewGridviewItem.
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos,
				long id) {
			// The tapped object comes from the adapter at that position; anything that is not an
			// ElectricalGroupVo is ignored.
			Object obj = parent.getItemAtPosition(pos);
			LogUtil.e(getClass().getSimpleName() + "ItemClickListener  obj="
					+ obj);
			if (obj instanceof ElectricalGroupVo) {
				ElectricalGroupVo electrical = (ElectricalGroupVo) obj;
				if(electrical.getOptFlag() == 1){//添加电器按钮
					// Adding a device needs a network that is not mobile data, and a toast names
					// the check that failed.
					if (!NetUtil.isNetworkAvailable()) {
						ToastUtil.getInstance().showToast(new WeakReference<Context>(getActivity()).get(), getString(R.string.t_netnotconnected));
					} else if(NetUtil.isMobile()){
					ToastUtil.getInstance().showToast(
							new WeakReference<Context>(getActivity()).get(),
							R.string.settingNotWifi);

					} else {
						// The add screen is started from the application context, which is why
						// FLAG_ACTIVITY_NEW_TASK is required.
						Intent intent = new Intent(getActivity(),AddEqumentActivityN.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
						BaseApplication.getInstance().startActivity(intent);
					}
				}else if(electrical.getOptFlag() == 0 ){//电器
					Repeater tmpRepeater = RepearterDaoImpl.getInstance()
							.findRepeaterByUUid(electrical.getRepeateruuId(),SharedPreferencesUtils.getInstance().getUserName());
					// Cameras skip the offline check. Other appliances are blocked only when their
					// repeater is found, is not empty and has status 0. A repeater that is not
					// found does not block the tap.
					boolean isOfflineOpt = false;
					if("camera".equals(electrical.getMajortype()) && IRemoteConstant.derviceType_camera_key1.equals(electrical.getElectricalType())){
						isOfflineOpt = true;
					}
					
					if ( (tmpRepeater != null)
							&& (!tmpRepeater.isEmptyRepeater())
							&& (tmpRepeater.getStatus() == 0 ) && (!isOfflineOpt)) {
						
						
						ToastUtil.getInstance().showToast(
								new WeakReference<Context>(getActivity()).get(),
								getString(R.string.t_repetearnotonline));

					} else {
				        // The control screen is chosen by major type plus device type. Each screen
				        // gets the appliance id, control uuid and repeater uuid as extras.
				        if("infrared".equals(electrical.getMajortype()) && IRemoteConstant.derviceType_ac_key.equals(electrical.getElectricalType())){
				        	Intent intent = new Intent(getActivity(), ChooseAirControlActivity.class);
				    		   intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				    		   intent.putExtra("electricaluuId", electrical.getId());
				    		   intent.putExtra("controluuId", electrical.getControluuId());
				    		   intent.putExtra("repeateruuId", electrical.getRepeateruuId());
				    		   startActivity(intent);
				    	}else if("infrared".equals(electrical.getMajortype()) && IRemoteConstant.derviceType_tv_key.equals(electrical.getElectricalType())){
				    		Intent intent = new Intent(getActivity(), ChooseTVControlActivity.class);
				    		   intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				    		   intent.putExtra("electricaluuId", electrical.getId());
				    		   intent.putExtra("controluuId", electrical.getControluuId());
				    		   intent.putExtra("repeateruuId", electrical.getRepeateruuId());
				    		   startActivity(intent);
				    	}else if("infrared".equals(electrical.getMajortype()) && IRemoteConstant.derviceType_stb_key.equals(electrical.getElectricalType())){
				    		Intent intent = new Intent(getActivity(), ChooseSTBControlActivity.class);
				    		   intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				    		   intent.putExtra("electricaluuId", electrical.getId());
				    		   intent.putExtra("controluuId", electrical.getControluuId());
				    		   intent.putExtra("repeateruuId", electrical.getRepeateruuId());
				    		   startActivity(intent);
				    	}else if("zWave".equals(electrical.getMajortype()) && IRemoteConstant.derviceType_switch_key7.equals(electrical.getElectricalType())){
				    		Intent intent = new Intent(getActivity(), ChooseSwitchControl1Activity.class);
				    		   intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				    		   intent.putExtra("electricaluuId", electrical.getId());
				    		   intent.putExtra("controluuId", electrical.getControluuId());
				    		   intent.putExtra("repeateruuId", electrical.getRepeateruuId());
				    		   startActivity(intent);
				    	}else if("zWave".equals(electrical.getMajortype()) && IRemoteConstant.derviceType_switch_key8.equals(electrical.getElectricalType())){
				    		Intent intent = new Intent(getActivity(), ChooseSwitchControl2Activity.class);
				    		   intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				    		   intent.putExtra("electricaluuId", electrical.getId());
				    		   intent.putExtra("controluuId", electrical.getControluuId());
				    		   intent.putExtra("repeateruuId", electrical.getRepeateruuId());
				    		   startActivity(intent);
				    	}else if("zWave".equals(electrical.getMajortype()) && IRemoteConstant.derviceType_switch_key9.equals(electrical.getElectricalType())){
				    		Intent intent = new Intent(getActivity(), ChooseSwitchControl3Activity.class);
				    		   intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				    		   intent.putExtra("electricaluuId", electrical.getId());
				    		   intent.putExtra("controluuId", electrical.getControluuId());
				    		   intent.putExtra("repeateruuId", electrical.getRepeateruuId());
				    		   startActivity(intent);
				    	}else if("zWave".equals(electrical.getMajortype()) && IRemoteConstant.derviceType_alarmer_key10.equals(electrical.getElectricalType())){
				    		Intent intent = new Intent(getActivity(), ChooseAlarmControlActivity.class);
				    		   intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				    		   intent.putExtra("electricaluuId", electrical.getId());
				    		   intent.putExtra("controluuId", electrical.getControluuId());
				    		   intent.putExtra("repeateruuId", electrical.getRepeateruuId());
				    		   startActivity(intent);
				    	}else if("zWave".equals(electrical.getMajortype()) && IRemoteConstant.derviceType_socket_key11.equals(electrical.getElectricalType())){
				    		Intent intent = new Intent(getActivity(), ChooseScoketControlActivity.class);
				    		   intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				    		   intent.putExtra("electricaluuId", electrical.getId());
				    		   intent.putExtra("controluuId", electrical.getControluuId());
				    		   intent.putExtra("repeateruuId", electrical.getRepeateruuId());
				    		   startActivity(intent);
				    	}else if("zWave".equals(electrical.getMajortype()) && (IRemoteConstant.deviceType_socket_key12.equals(electrical.getElectricalType()))){
				    		Intent intent = new Intent(getActivity(), ChooseMacArmControlActivity.class);
		    		   intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    		   intent.putExtra("electricaluuId", electrical.getId());
		    		   intent.putExtra("controluuId", electrical.getControluuId());
		    		   intent.putExtra("repeateruuId", electrical.getRepeateruuId());
		    		   startActivity(intent);
				    	}else if("camera".equals(electrical.getMajortype()) && (IRemoteConstant.derviceType_camera_key1.equals(electrical.getElectricalType()))){
				    		Intent intent = new Intent(getActivity(), ChooseCameraControlActivityNN.class);
				    		   intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				    		   intent.putExtra("electricaluuId", electrical.getId());
				    		   intent.putExtra("controluuId", electrical.getControluuId());
				    		   intent.putExtra("repeateruuId", electrical.getRepeateruuId());
				    		   startActivity(intent);
				    	}else if("zWave".equals(electrical.getMajortype()) && (IRemoteConstant.deviceType_wincurtain_key13.equals(electrical.getElectricalType()))){
				    		Intent intent = new Intent(getActivity(), ChooseWinCurtainControlActivity.class);
		    		      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    		      intent.putExtra("electricaluuId", electrical.getId());
		    		      intent.putExtra("controluuId", electrical.getControluuId());
		    		      intent.putExtra("repeateruuId", electrical.getRepeateruuId());
		    		      startActivity(intent);
				    	}else if("zWave".equals(electrical.getMajortype()) && (IRemoteConstant.deviceType_zwave_watermeter_key15.equals(electrical.getElectricalType()))){
				    		Intent intent = new Intent(getActivity(), ChooseWatermeterControlActivity.class);
				    		   intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				    		   intent.putExtra("electricaluuId", electrical.getId());
				    		   intent.putExtra("controluuId", electrical.getControluuId());
				    		   intent.putExtra("repeateruuId", electrical.getRepeateruuId());
				    		   startActivity(intent);
				    	}else if("zWave".equals(electrical.getMajortype()) && (IRemoteConstant.deviceType_zwave_sos_key16.equals(electrical.getElectricalType()))){
				    		Intent intent = new Intent(getActivity(), ChooseSosAlarmControlActivity.class);
				    		   intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				    		   intent.putExtra("electricaluuId", electrical.getId());
				    		   intent.putExtra("controluuId", electrical.getControluuId());
				    		   intent.putExtra("repeateruuId", electrical.getRepeateruuId());
				    		   startActivity(intent);
				    	}else if("zWave".equals(electrical.getMajortype()) && (IRemoteConstant.deviceType_zwave_air_key14.equals(electrical.getElectricalType()))){
				    		Intent intent = new Intent(getActivity(), ChooseThermostatControlActivity.class);
		    		      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    		      intent.putExtra("electricaluuId", electrical.getId());
		    		      intent.putExtra("controluuId", electrical.getControluuId());
		    		      intent.putExtra("repeateruuId", electrical.getRepeateruuId());
		    		      startActivity(intent);
				    	}else{
				    		// Any type not matched above opens this screen, including the smoke,
				    		// leakage, gas, magnetometer, door lock and mobile types.
				    		Intent intent = new Intent(getActivity(), ChooseZwareControlActivity.class);
				    		   intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				    		   intent.putExtra("electricaluuId", electrical.getId());
				    		   intent.putExtra("controluuId", electrical.getControluuId());
				    		   intent.putExtra("repeateruuId", electrical.getRepeateruuId());
				    		   startActivity(intent);
				    	}
					}
				}else if(electrical.getOptFlag() == 2){
					viewGridviewItem(electrical);
				}
			}

		}
	}

}
