/*
 * Shows the devices stored in one folder (identified by the "roomId" extra) as a draggable grid,
 * and lets the folder owner rename the folder or drop a device onto the delete area to remove it.
 * getEqumentGridList builds the device list on a KstThreadO thread, and reflushUI rebinds
 * elecAdapter, whose doConvertElecNew picks each tile's icon, colour and warning badge. Each
 * rename or delete is applied to the local DAO first and recorded in electricalRoomOptVo. A
 * LocalSyncNotEvent or LocalSyncEvent is then posted along with a 50-second timeout. Results come
 * back through the tagged LocalSyncDoneEvent subscribers as mHandler messages, and every failure
 * path ends in syncFailEvent, which undoes the recorded change. Other bus events and the message
 * 999 only trigger a reload of the list.
 */
package com.torretix.main.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.DragElecQuickAdapter;
import com.torretix.main.BaseApplication;
import com.torretix.main.R;
import com.torretix.main.annotation.AnnotationParser;
import com.torretix.main.annotation.ViewComponent;
import com.torretix.main.blurbehind.BlurBehind;
import com.torretix.main.bus.AlarmerChangeEvent;
import com.torretix.main.bus.ConfigSyncDoneEvent;
import com.torretix.main.bus.EqumentChangeEvent;
import com.torretix.main.bus.EventBus;
import com.torretix.main.bus.InitRepeaterServiceEvent;
import com.torretix.main.bus.LocalSyncDoneEvent;
import com.torretix.main.bus.LocalSyncEvent;
import com.torretix.main.bus.LocalSyncNotEvent;
import com.torretix.main.bus.RefreshRepeaterEvent;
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
import com.torretix.main.kstTool.WeakHandlerO;
import com.torretix.main.pojo.ElectricalGroupVo;
import com.torretix.main.pojo.ElectricalRoomOptVo;
import com.torretix.main.task.KstThreadO;
import com.torretix.main.task.TaskItemO;
import com.torretix.main.task.TaskObjectListener;
import com.torretix.main.util.LogUtil;
import com.torretix.main.util.NetUtil;
import com.torretix.main.util.RemoteUtils;
import com.torretix.main.util.SharedPreferencesUtils;
import com.torretix.main.util.ToastUtil;
import com.torretix.main.view.DragGridView;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.Subscriber;

/**
 * 文件夹二级界面
 */
public class RoomItemViewActivity extends BaseActivity implements View.OnClickListener{
	@ViewComponent(id = R.id.grid_home)
	private DragGridView grid_home;
	@ViewComponent(id = R.id.editText_folder)
	private EditText editText_folder;
	@ViewComponent(id = R.id.editText_folder_hide)
	private EditText editText_folder_hide;
	@ViewComponent(id = R.id.textview_other)
	private TextView textview_other;
	@ViewComponent(id = R.id.textview_delete)
	private TextView textview_delete;
	@ViewComponent(id = R.id.linearLayout_delete)
	private LinearLayout linearLayout_delete;
	@ViewComponent(id = R.id.textview_hidevalue)
	private TextView textview_hidevalue;

	/**
	 * Folder id read from the launching intent; every DAO lookup in this screen is filtered by it
	 * together with the current user name.
	 */
	private String roomId;
	/**
	 * Folder loaded in initData. It decides whether the current user owns the folder and may edit
	 * its name, and it supplies the name shown in reflushUI.
	 */
	private RoomEntity roomEntity = null;
	/**
	 * Backing list shared with elecAdapter; it is cleared and refilled in the loader's update
	 * callback before each rebind.
	 */
	private List<ElectricalGroupVo> listElectricalGroupVo = new ArrayList<ElectricalGroupVo>();
	private DragElecQuickAdapter<ElectricalGroupVo> elecAdapter = null;
	/**
	 * Nine tile background colours, cycled by grid position in doConvertElecNew.
	 */
	private int[] bgcolors = { R.color.color_equ_1, R.color.color_equ_2,
			R.color.color_equ_3, R.color.color_equ_4, R.color.color_equ_5,
			R.color.color_equ_6, R.color.color_equ_7, R.color.color_equ_8,
			R.color.color_equ_9 };
	
	/**
	 * Last pending folder operation (3 = device removed, 4 = folder renamed) with the data
	 * syncFailEvent needs to undo it; null until the first rename or delete.
	 */
	private ElectricalRoomOptVo electricalRoomOptVo=null;
	/**
	 * Set to true when a sync reports success (messages 88 and 488), so finish() tells other
	 * screens to reload.
	 */
	private boolean isChange = false;
	/**
	 * Holds the one confirmation dialog this screen keeps. Each new prompt dismisses the previous
	 * one, and finish() dismisses whichever is left.
	 */
	private AlertDialog alertDialog = null;
	/**
	 * The folder name shown before the last confirmed rename, restored if that rename fails.
	 */
	private String roomNameBeforeEdit = null;

	TextWatcher mTextWatcher = new TextWatcher() {
		private int editEnd;
		private int editStart;
		private CharSequence temp;

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			temp = s;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = this.getLayoutInflater().inflate(R.layout.activity_roomitem_view, null); 
		setContentView(view);
		BaseApplication.getInstance().addActivity(this);
		AnnotationParser parser = AnnotationParser.getInstance();
		// Fills the @ViewComponent fields above. It must run before initView and initData, which
		// dereference those fields.
		parser.initAllComponent(this);
		// 初始化模糊对话框
		BlurBehind.getInstance().withAlpha(90)
				.withFilterColor(getResources().getColor(R.color.x2$__EAE8D9))
				.setBackground(this);
		// Subscriptions made here stay live until onDestroy unregisters them, so bus events can
		// arrive while the screen is paused.
		EventBus.getDefault().register(this);
		// A missing extra leaves roomId null, and the DAO lookups then receive null as the folder
		// id.
		roomId = getIntent().getStringExtra("roomId");
		LogUtil.e("roomId===" + roomId);
		initView(view);
		initData();
	}

	public void initView(View v) {
	}

	private void hideKeyBorad(){
		// Hiding is delayed 400 ms and only attempted when the input method is active and some
		// view has focus, since the window token comes from the focused view.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm.isActive()&&RoomItemViewActivity.this.getCurrentFocus()!= null) {
					imm.hideSoftInputFromWindow(RoomItemViewActivity.this.getCurrentFocus().getWindowToken(), 0); // 强制隐藏键盘
				}
			}
		}, 400);
	}
	
	/**
	 * Loads the folder, sets up the adapter, drag, delete and rename listeners, applies the owner
	 * rule to the name field, and then starts the first asynchronous list load.
	 */
	public void initData() {
		roomEntity = RoomEntityDaoImpl.getInstance().findRoomEntityById(SharedPreferencesUtils.getInstance().getUserName(), roomId);
		LogUtil.e("==roomEntity=="+roomEntity);
		
		// 获得MainAdapter
		elecAdapter = new DragElecQuickAdapter<ElectricalGroupVo>(this,
				R.layout.fragment_grid_item_roomitem, listElectricalGroupVo) {
			@Override
			protected void convert(final BaseAdapterHelper helper,
					ElectricalGroupVo item) {
				// -9 means no tile is hidden. Any other mHidePosition equal to this row's position
				// draws the tile invisible, leaving an empty slot while it is dragged.
				if (-9 != mHidePosition && mHidePosition == helper.getPosition()) {
					helper.getView().setVisibility(View.INVISIBLE);
				} else {
					helper.getView().setVisibility(View.VISIBLE);
				}
				doConvertElecNew(helper, item);
			}
		};
		textview_other.setOnClickListener(this);
		grid_home.setAdapter(elecAdapter);
		grid_home.setSelector(new ColorDrawable(Color.TRANSPARENT));
		grid_home.setOnItemClickListener(new ItemClickListener());
		// The drag callbacks drive the delete area: it appears when a drag starts, hides when the
		// drag ends, and setOnDeletePos reports which item was dropped on it.
		grid_home.setOnItemDragListener(new DragGridView.OnItemDragListener() {
			@Override
			public void setOnDragEnd(final Object from, final Object to) {
				LogUtil.e("setOnDragEnd");
			}

			@Override
			public void setOnStartDrag() {
				LogUtil.e("开始setOnStartDrag");
				// Routed through runOnUiThread so the visibility change always happens on the UI
				// thread, whichever thread reports the drag.
				RoomItemViewActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						reSetDeleteTextStatus(1);
					}
				});
			}

			@Override
			public void setOnEndDrag() {
				LogUtil.e("结束setOnEndDrag");
				RoomItemViewActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						reSetDeleteTextStatus(0);
					}
				});
			}

			@Override
			public void setOnDeletePos(int pos) {
				LogUtil.e("删除setOnDeletePos pos===" + pos);
				// -1 means the drop did not land on the delete area, so nothing is removed.
				if (pos == -1)
					return;
				// A position past the end of the list is ignored rather than risking an
				// IndexOutOfBoundsException.
				if (pos < listElectricalGroupVo.size()) {
					ElectricalGroupVo electricalGroupVo = listElectricalGroupVo
							.get(pos);
					// Finds the stored folder entry by user, folder, major type, electrical type
					// and device id. If no entry matches, the drop does nothing.
					RoomItemEntity roomItemEntity = RoomEntityDaoImpl.getInstance().findRoomEntityByNameType(SharedPreferencesUtils.getInstance().getUserName(), roomId, electricalGroupVo.getMajortype(), electricalGroupVo.getElectricalType(),electricalGroupVo.getId());
					if(roomItemEntity!=null){
						if(!roomItemEntity.getPhonenumber().equals(SharedPreferencesUtils.getInstance().getUserName())){
							LogUtil.e("非电器主人不能删除");
							ToastUtil.getInstance().showToast(RoomItemViewActivity.this,getResources().getString(R.string.settingNotOwner));
							return;
						}
						 if (alertDialog != null && alertDialog.isShowing())
							   alertDialog.dismiss(); 
						 // The button labelled "ok" is wired as the negative button and performs
						 // the removal, while "cancel" sits on the positive button; keep this
						 // pairing when editing the dialog.
						 alertDialog = new AlertDialog.Builder(RoomItemViewActivity.this)  
					      .setTitle(getString(R.string.t_Prompt))
					      .setMessage(getString(R.string.t_delete_equ_confirm))  
					      .setNegativeButton(getString(R.string.ok), new DialogInterface.OnClickListener() {  
					          @Override
					          public void onClick(DialogInterface dialog, int which) {
					        	  dialog.dismiss();
					        	  remoteRoomItemEntity( roomItemEntity);
					          }  
					      }).setPositiveButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {  
					          @Override
					          public void onClick(DialogInterface dialog, int which) {  
					        	  dialog.dismiss();
					          }  
					      }).create();
					 alertDialog.show(); 
					}
				}

			}
		});

		// Makes the keyboard show a Done action, which the listener below treats the same as an
		// Enter key press.
		editText_folder.setImeOptions(EditorInfo.IME_ACTION_DONE);
		editText_folder
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						LogUtil.e("==actionId===" + actionId);
						if (actionId == EditorInfo.IME_ACTION_DONE
								|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
							// Debounces the rename: any pending 555 is dropped and a new one is
							// queued for one second later. Two presses 300 ms apart therefore
							// produce a single rename prompt.
							mHandler.removeMessages(555);
							mHandler.sendMessageDelayed(mHandler.obtainMessage(555, ""), 1000);
						    return true;
						}
						return false;
					}
				});

		// Gives initial focus to the hidden field so the keyboard does not open on the folder name
		// when the screen appears.
		editText_folder_hide.requestFocus();
	   // A folder owned by another account gets a non-editable name field. When roomEntity is null
	   // the field stays editable, and updateRoomItemEntityName refuses the change later anyway.
	   if(roomEntity!=null&&!roomEntity.getPhonenumber().equals(SharedPreferencesUtils.getInstance().getUserName())){
			editText_folder.setCursorVisible(false);
			editText_folder.setFocusableInTouchMode(false);
		}else{
			editText_folder.setCursorVisible(true);
			editText_folder.setFocusableInTouchMode(true);
		}
		// The grid stays empty until the background load reaches reflushUI.
		getEqumentGridList();
	}

	/**
	 * Starts syncing a rename that is already saved locally. It refuses a null folder or a folder
	 * owned by another account, records optFlag 4 for rollback, and arms a 50-second timeout that
	 * calls syncFailEvent unless message 88 or 84 cancels it first.
	 */
	private void updateRoomItemEntityName(RoomEntity roomEntity){
		if(roomEntity==null){
			LogUtil.e("文件夹为空");
			return;
		}
		if(!roomEntity.getPhonenumber().equals(SharedPreferencesUtils.getInstance().getUserName())){
			LogUtil.e("非电器主人不能修改名称");
			return;
		}
		electricalRoomOptVo=new ElectricalRoomOptVo();
		// 4: 修改文件夹名称
		electricalRoomOptVo.setOptFlag(4);
		electricalRoomOptVo.setRoomEntity(roomEntity);
		KstDialogUtil.getInstance().showProgressDialog(this, 0, "");
		EventBus.getDefault().post(new LocalSyncNotEvent(true,"tag_RoomentityDeleteEvent"));
		// 50*1000 = 50 000 ms. The runnable is removed by removeCallbacksAndMessages(null) in the
		// 84 and 88 handlers, so it only fires if no result arrives in time.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				KstDialogUtil.getInstance().removeDialog(RoomItemViewActivity.this);
				ToastUtil.getInstance().showToast(RoomItemViewActivity.this,getString(R.string.t_opttimeout));
				syncFailEvent();
			}
		}, 50*1000);
		
	}
	
	/**
	 * 0 hides the delete area and the keyboard. Any other value shows the area.
	 */
	private void reSetDeleteTextStatus(int flag) {
		if (flag == 0) {
			linearLayout_delete.setVisibility(View.INVISIBLE);
			hideKeyBorad();
		} else {
			linearLayout_delete.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Binds one tile: its type icon, name, position-based colour and hidden control id, plus a
	 * warning badge derived from the device's stored status. Everything runs inside try/catch, so
	 * a bad item is logged and left partly bound rather than crashing the grid.
	 */
	private void doConvertElecNew(BaseAdapterHelper helper, ElectricalGroupVo item) {
		// 用 try catch 来避免 异常吧
		try {
			// Icons are set only for optFlag values other than 1 and 2; tiles with those flags
			// keep whatever image the recycled view already had.
			if (item.getOptFlag() != 1
					&& item.getOptFlag() != 2) {
					// Air-conditioning icon is the default. A major type / electrical type pair
					// with no matching branch below keeps it.
					helper.setImageResource(R.id.image_fragment_grid_item,
							R.drawable.portal_air_conditioning);

					if ("infrared"
							.equals(item.getMajortype())
							&& IRemoteConstant.derviceType_ac_key
									.equals(item.getElectricalType())) {
						helper.setImageResource(R.id.image_fragment_grid_item,
								R.drawable.portal_air_conditioning);
					} else if ("infrared"
							.equals(item.getMajortype())
							&& IRemoteConstant.derviceType_tv_key
									.equals(item.getElectricalType())) {
						helper.setImageResource(R.id.image_fragment_grid_item,
								R.drawable.portal_tv);
					} else if ("infrared"
							.equals(item.getMajortype())
							&& IRemoteConstant.derviceType_stb_key
									.equals(item.getElectricalType())) {
						helper.setImageResource(R.id.image_fragment_grid_item,
								R.drawable.portal_box);
					} else if ("zWave"
							.equals(item.getMajortype())
							&& IRemoteConstant.derviceType_smoke_key1
									.equals(item.getElectricalType())) {
						helper.setImageResource(R.id.image_fragment_grid_item,
								R.drawable.portal_smoke);
					} else if ("zWave"
							.equals(item.getMajortype())
							&& IRemoteConstant.derviceType_leakage_key2
									.equals(item.getElectricalType())) {
						helper.setImageResource(R.id.image_fragment_grid_item,
								R.drawable.portal_leaking);
					} else if ("zWave"
							.equals(item.getMajortype())
							&& IRemoteConstant.derviceType_gas_key3
									.equals(item.getElectricalType())) {
						helper.setImageResource(R.id.image_fragment_grid_item,
								R.drawable.portal_gas);
					} else if ("zWave"
							.equals(item.getMajortype())
							&& IRemoteConstant.derviceType_magnetometer_key4
									.equals(item.getElectricalType())) {
						helper.setImageResource(R.id.image_fragment_grid_item,
								R.drawable.portal_magnetometer);
					} else if ("zWave"
							.equals(item.getMajortype())
							&& IRemoteConstant.derviceType_doorlock_key5
									.equals(item.getElectricalType())) {
						helper.setImageResource(R.id.image_fragment_grid_item,
								R.drawable.portal_lock);
					} else if ("zWave"
							.equals(item.getMajortype())
							&& IRemoteConstant.derviceType_mobile_key6
									.equals(item.getElectricalType())) {
						helper.setImageResource(R.id.image_fragment_grid_item,
								R.drawable.portal_mobile);
					} else if ("zWave"
							.equals(item.getMajortype())
							&& IRemoteConstant.derviceType_switch_key7
									.equals(item.getElectricalType())) {
						helper.setImageResource(R.id.image_fragment_grid_item,
								R.drawable.portal_switch1);
					} else if ("zWave"
							.equals(item.getMajortype())
							&& IRemoteConstant.derviceType_switch_key8
									.equals(item.getElectricalType())) {
						helper.setImageResource(R.id.image_fragment_grid_item,
								R.drawable.portal_switch2);
					} else if ("zWave"
							.equals(item.getMajortype())
							&& IRemoteConstant.derviceType_switch_key9
									.equals(item.getElectricalType())) {
						helper.setImageResource(R.id.image_fragment_grid_item,
								R.drawable.portal_switch3);
					} else if ("zWave"
							.equals(item.getMajortype())
							&& IRemoteConstant.derviceType_alarmer_key10
									.equals(item.getElectricalType())) {
						helper.setImageResource(R.id.image_fragment_grid_item,
								R.drawable.portal_burglar_alarm);
					} else if ("zWave"
							.equals(item.getMajortype())
							&& IRemoteConstant.derviceType_socket_key11
									.equals(item.getElectricalType())) {
						helper.setImageResource(R.id.image_fragment_grid_item,
								R.drawable.portal_socket);
					} else if ("zWave"
							.equals(item.getMajortype())
							&& IRemoteConstant.deviceType_socket_key12
									.equals(item.getElectricalType())) {
						helper.setImageResource(R.id.image_fragment_grid_item,
								R.drawable.portal_gas_valve);
					} else if ("zWave"
							.equals(item.getMajortype())
							&& IRemoteConstant.deviceType_wincurtain_key13
						.equals(item.getElectricalType())) {
				      helper.setImageResource(R.id.image_fragment_grid_item,
					R.drawable.portal_curtain);
					} else if ("zWave"
							.equals(item.getMajortype())
							&& IRemoteConstant.deviceType_zwave_air_key14
						.equals(item.getElectricalType())) {
				      helper.setImageResource(R.id.image_fragment_grid_item,
					R.drawable.portal_air_conditioning);
					} else if ("zWave"
							.equals(item.getMajortype())
							&& IRemoteConstant.deviceType_zwave_watermeter_key15
								.equals(item.getElectricalType())) {
				      helper.setImageResource(R.id.image_fragment_grid_item,
					R.drawable.portal_watermeter);
					} else if ("zWave"
							.equals(item.getMajortype())
							&& IRemoteConstant.deviceType_zwave_sos_key16
								.equals(item.getElectricalType())) {
				      helper.setImageResource(R.id.image_fragment_grid_item,
					R.drawable.portal_sos);
					} else if ("camera"
							.equals(item.getMajortype())
							&& IRemoteConstant.derviceType_camera_key1
									.equals(item.getElectricalType())) {
						helper.setImageResource(R.id.image_fragment_grid_item,
								R.drawable.portal_camera);
					}
			}
			int colrIndex;

			// Position 0 gets colour 0; otherwise position modulo 9 is used, e.g. position 10
			// gives index 1 and position 18 gives index 0.
			if (helper.getPosition() == 0) {
				colrIndex = 0;
			} else {
				colrIndex = helper.getPosition() % bgcolors.length;
			}

			helper.setText(R.id.text_fragment_grid_item_name,
					item.getName());
			helper.setSingleLine(R.id.text_fragment_grid_item_name, true);
			helper.setBackgroundDrawable(
					R.id.relativeLayout_equ,
					RemoteUtils.getInstance().newSelector(
							RemoteUtils.getInstance().getShapeDrawble(5, 5, 5, 5,
									BaseApplication.getInstance().getApplicationContext().getResources().getColor(bgcolors[colrIndex])),
							RemoteUtils.getInstance().getShapeDrawble(5, 5, 5, 5,
									BaseApplication.getInstance().getApplicationContext().getResources().getColor(R.color.item_click_press_color))));
			// Puts the control id into a hidden text view of the tile.
			helper.setText(R.id.text_fragment_grid_hideId,
					item.getControluuId());
			// The badge is computed only for optFlag 0. Flag 2 and every other flag simply hide
			// it.
			if (item.getOptFlag() == 0) {
				// repeaterState 0 shows the fault badge at once without looking up stored status,
				// except for cameras, which never show it.
				if (item.getRepeaterState() == 0) {
					if(item.getElectricalType().equals(IRemoteConstant.derviceType_camera_key1)&&item.getMajortype().equals("camera")){
					helper.setVisibility(R.id.relativeLayout_warnicon,View.INVISIBLE);//隐藏岗位图标
					}else{
					helper.setVisibility(R.id.relativeLayout_warnicon,
							View.VISIBLE);// 显示岗位图标
					helper.setImageResource(R.id.imageView_warnicon,
							R.drawable.icon_fault);
					}
				} else {
					// Status is looked up by user, repeater uuid, device type and nuid. A null or
					// empty result leaves the badge hidden, as set just below.
					Appliancestatus tmpAppliancestatus = AppliancestatusDaoImpl.getInstance().findAppStatusById(SharedPreferencesUtils.getInstance().getUserName(), item.getRepeateruuId(), item.getElectricalType(), item.getNuid());
					LogUtil.e("XXXtmpAppliancestatus="+tmpAppliancestatus);
					// Default is hidden with the police image preloaded; the branches below only
					// switch it on for specific status values.
					helper.setVisibility(R.id.relativeLayout_warnicon,
							View.INVISIBLE);// 隐藏岗位图标
					helper.setImageResource(R.id.imageView_warnicon,
							R.drawable.icon_police);
					if (tmpAppliancestatus !=null&& !tmpAppliancestatus.isEmpty()) {
						// Status -1 shows the second fault icon for any device type, before the
						// per-type rules are consulted.
						if(tmpAppliancestatus.getStatus() == -1){
							helper.setVisibility(R.id.relativeLayout_warnicon,
									View.VISIBLE);// 显示岗位图标
							helper.setImageResource(R.id.imageView_warnicon,
									R.drawable.icon_fault2);
						}else{
							helper.setVisibility(R.id.relativeLayout_warnicon,
									View.INVISIBLE);// 隐藏岗位图标
							helper.setImageResource(R.id.imageView_warnicon,
									R.drawable.icon_police);
							// Status 251 shows the dismantle icon for magnetometer, door lock,
							// mobile, smoke, leakage, gas, alarmer, SOS and water meter. Types not
							// listed here keep the hidden default.
							if (tmpAppliancestatus.getDevicetype().equals(
									IRemoteConstant.derviceType_magnetometer_key4)) {
								 if(tmpAppliancestatus.getStatus() == 251){
									helper.setVisibility(R.id.relativeLayout_warnicon,
											View.VISIBLE);
									helper.setImageResource(R.id.imageView_warnicon,
											R.drawable.icon_dismantle_police);
								}else{
									helper.setVisibility(R.id.relativeLayout_warnicon,
											View.INVISIBLE);
								}
							} else if (tmpAppliancestatus.getDevicetype()
									.equals(IRemoteConstant.derviceType_doorlock_key5)) {
								 // Door locks also show the police icon for status 300 or 301;
								 // every other status hides the badge.
								 if(tmpAppliancestatus.getStatus() == 251){
									helper.setVisibility(R.id.relativeLayout_warnicon,
											View.VISIBLE);
									helper.setImageResource(R.id.imageView_warnicon,
											R.drawable.icon_dismantle_police);
								}else if(tmpAppliancestatus.getStatus() == 300||tmpAppliancestatus.getStatus() == 301){
									helper.setVisibility(R.id.relativeLayout_warnicon,
											View.VISIBLE);
									helper.setImageResource(R.id.imageView_warnicon,
											R.drawable.icon_police);
								}else{
									helper.setVisibility(R.id.relativeLayout_warnicon,
											View.INVISIBLE);
								}
							} else if (tmpAppliancestatus.getDevicetype()
									.equals(IRemoteConstant.derviceType_mobile_key6)) {
								 if(tmpAppliancestatus.getStatus() == 251){
									helper.setVisibility(R.id.relativeLayout_warnicon,
											View.VISIBLE);
									helper.setImageResource(R.id.imageView_warnicon,
											R.drawable.icon_dismantle_police);
								}else{
									helper.setVisibility(R.id.relativeLayout_warnicon,
											View.INVISIBLE);
								}
							} else if (tmpAppliancestatus.getDevicetype()
									.equals(IRemoteConstant.derviceType_smoke_key1)) {
								 // Smoke, leakage, gas and alarmer share one rule: 251 dismantle,
								 // 0 hidden, any other status police icon. For example, smoke
								 // status 5 shows the police icon.
								 if(tmpAppliancestatus.getStatus() == 251){
									helper.setVisibility(R.id.relativeLayout_warnicon,
											View.VISIBLE);
									helper.setImageResource(R.id.imageView_warnicon,
											R.drawable.icon_dismantle_police);
								}else if(tmpAppliancestatus.getStatus() == 0){
									helper.setVisibility(R.id.relativeLayout_warnicon,
											View.INVISIBLE);
								}else{
									helper.setVisibility(R.id.relativeLayout_warnicon,
											View.VISIBLE);
									helper.setImageResource(R.id.imageView_warnicon,
											R.drawable.icon_police);
								}
							} else if (tmpAppliancestatus.getDevicetype()
									.equals(IRemoteConstant.derviceType_leakage_key2)) {
								 if(tmpAppliancestatus.getStatus() == 251){
									helper.setVisibility(R.id.relativeLayout_warnicon,
											View.VISIBLE);
									helper.setImageResource(R.id.imageView_warnicon,
											R.drawable.icon_dismantle_police);
								}else if(tmpAppliancestatus.getStatus() == 0){
									helper.setVisibility(R.id.relativeLayout_warnicon,
											View.INVISIBLE);
								}else{
									helper.setVisibility(R.id.relativeLayout_warnicon,
											View.VISIBLE);
									helper.setImageResource(R.id.imageView_warnicon,
											R.drawable.icon_police);
								}
							} else if (tmpAppliancestatus.getDevicetype()
									.equals(IRemoteConstant.derviceType_gas_key3)) {
								 if(tmpAppliancestatus.getStatus() == 251){
									helper.setVisibility(R.id.relativeLayout_warnicon,
											View.VISIBLE);
									helper.setImageResource(R.id.imageView_warnicon,
											R.drawable.icon_dismantle_police);
								}else if(tmpAppliancestatus.getStatus() == 0){
									helper.setVisibility(R.id.relativeLayout_warnicon,
											View.INVISIBLE);
								}else{
									helper.setVisibility(R.id.relativeLayout_warnicon,
											View.VISIBLE);
									helper.setImageResource(R.id.imageView_warnicon,
											R.drawable.icon_police);
								}
							} else if (tmpAppliancestatus.getDevicetype()
									.equals(IRemoteConstant.derviceType_alarmer_key10)) {
								 if(tmpAppliancestatus.getStatus() == 251){
									helper.setVisibility(R.id.relativeLayout_warnicon,
											View.VISIBLE);
									helper.setImageResource(R.id.imageView_warnicon,
											R.drawable.icon_dismantle_police);
								}else if(tmpAppliancestatus.getStatus() == 0){
									helper.setVisibility(R.id.relativeLayout_warnicon,
											View.INVISIBLE);
								}else{
									helper.setVisibility(R.id.relativeLayout_warnicon,
											View.VISIBLE);
									helper.setImageResource(R.id.imageView_warnicon,
											R.drawable.icon_police);
								}
							}
							else if (tmpAppliancestatus.getDevicetype()
									.equals(IRemoteConstant.deviceType_zwave_sos_key16)) {
								 // SOS treats 0, 1 and 2 as quiet and hides the badge; any other
								 // status except 251 shows the police icon.
								 if(tmpAppliancestatus.getStatus() == 251){
									helper.setVisibility(R.id.relativeLayout_warnicon,
											View.VISIBLE);
									helper.setImageResource(R.id.imageView_warnicon,
											R.drawable.icon_dismantle_police);
								}else if(tmpAppliancestatus.getStatus() == 0||tmpAppliancestatus.getStatus() == 1||tmpAppliancestatus.getStatus() == 2){
									helper.setVisibility(R.id.relativeLayout_warnicon,
											View.INVISIBLE);
								}else{
									helper.setVisibility(R.id.relativeLayout_warnicon,
											View.VISIBLE);
									helper.setImageResource(R.id.imageView_warnicon,
											R.drawable.icon_police);
								}
							}
							else if (tmpAppliancestatus.getDevicetype()
									.equals(IRemoteConstant.deviceType_zwave_watermeter_key15)) {
								 // Water meter: 0 hides the badge, and 255 hides both the badge
								 // container and its image. Any other status except 251 shows the
								 // police icon.
								 if(tmpAppliancestatus.getStatus() == 251){
									helper.setVisibility(R.id.relativeLayout_warnicon,
											View.VISIBLE);
									helper.setImageResource(R.id.imageView_warnicon,
											R.drawable.icon_dismantle_police);
								}else if(tmpAppliancestatus.getStatus() == 0){
									helper.setVisibility(R.id.relativeLayout_warnicon,
											View.INVISIBLE);
								}
								else if(tmpAppliancestatus.getStatus() == 255){
									helper.setVisibility(R.id.relativeLayout_warnicon,
											View.INVISIBLE);
									helper.setVisibility(R.id.imageView_warnicon,
											View.INVISIBLE);
								}
								else{
									helper.setVisibility(R.id.relativeLayout_warnicon,
											View.VISIBLE);
									helper.setImageResource(R.id.imageView_warnicon,
											R.drawable.icon_police);
								}
							}
							else if (tmpAppliancestatus.getDevicetype()
									.equals(IRemoteConstant.derviceType_camera_key1)) {
								helper.setVisibility(R.id.relativeLayout_warnicon,
										View.INVISIBLE);//隐藏岗位图标
							}
							
							// Only a door lock sets this flag; every other type leaves it false,
							// so the enable-status check below applies to them.
							boolean isZwareOpt=false;
							if(tmpAppliancestatus.getDevicetype().equals(IRemoteConstant.derviceType_doorlock_key5)){
								isZwareOpt=true;
							}else if(tmpAppliancestatus.getDevicetype().equals(IRemoteConstant.derviceType_smoke_key1)){
								isZwareOpt=false;
							}else if(tmpAppliancestatus.getDevicetype().equals(IRemoteConstant.derviceType_leakage_key2)){
								isZwareOpt=false;
							}else if(tmpAppliancestatus.getDevicetype().equals(IRemoteConstant.derviceType_gas_key3)){
								isZwareOpt=false;
							}else if(tmpAppliancestatus.getDevicetype().equals(IRemoteConstant.derviceType_magnetometer_key4)){
								isZwareOpt=false;
							}else if(tmpAppliancestatus.getDevicetype().equals(IRemoteConstant.derviceType_mobile_key6)){
								isZwareOpt=false;
							}
							// Runs after the per-type rules and overrides them. A smoke sensor
							// with status 251 and enablestatus 1 ends up showing the fault icon,
							// not the dismantle icon.
							if(!isZwareOpt&&tmpAppliancestatus.getEnablestatus() == 1){
							helper.setVisibility(R.id.relativeLayout_warnicon,
							View.VISIBLE);//显示告警
							helper.setImageResource(R.id.imageView_warnicon,
							R.drawable.icon_fault);
							}
						}
					}
				}
			} else if (item.getOptFlag() == 2) {
				// optFlag 2 hides the badge, just like the final else.
				helper.setVisibility(R.id.relativeLayout_warnicon, View.INVISIBLE);
			} else {
				helper.setVisibility(R.id.relativeLayout_warnicon, View.INVISIBLE);// 隐藏岗位图标
			}

		} catch (Exception e) {
			// Catches anything thrown while binding this tile, including a null type or name
			// string, and only logs the stack trace.
			LogUtil.e(Log.getStackTraceString(e));
		}

	}

	/**
	 * Pushes the folder name and the current device list to the views. It may be called from the
	 * loader's callback, so all view work is posted with runOnUiThread.
	 */
	private void reflushUI() {
		try {
         
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The name is written to both the edit field and textview_hidevalue. The hidden
				// copy is the baseline that message 555 compares against and that a rename saves
				// as roomNameBeforeEdit.
				if (roomEntity != null) {
					editText_folder.setText(roomEntity.getName());
					textview_hidevalue.setText(roomEntity.getName());
					editText_folder.setSelection(editText_folder.getText().toString().length());
					hideKeyBorad();
				}
				// An empty list finishes the activity, so a folder whose last device is removed
				// closes itself after the reload.
				if (listElectricalGroupVo.size() <= 0) {
					finish();
				}

				// 传递列表进去，并自动刷新
				elecAdapter.setHideItem(-9);
				// The setHideItem(-9) just above clears any slot hidden during a drag, so the
				// rebind shows every tile again.
				elecAdapter.replaceAll(RoomItemViewActivity.this.listElectricalGroupVo);
			}
		});
		}catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
	   		}
	}
	
	/**
	 * Removes one device from the folder. It is deleted from the local DAO first and recorded with
	 * optFlag 3, so syncFailEvent can re-add it if the sync fails or the 50-second timeout fires.
	 */
	private void remoteRoomItemEntity(RoomItemEntity roomItemEntity){
		if(roomItemEntity==null){
			LogUtil.e("文件夹电器为空");
			return;
		}
		if(!roomItemEntity.getPhonenumber().equals(SharedPreferencesUtils.getInstance().getUserName())){
			LogUtil.e("非电器主人不能删除");
			ToastUtil.getInstance().showToast(RoomItemViewActivity.this,getResources().getString(R.string.settingNotOwner));
			return;
		}
		//本地先删除
		RoomEntityDaoImpl.getInstance().deleteRoomItemEntity(roomItemEntity);
		// The entity removed locally is kept in the operation's list; this is the only copy left
		// for the rollback to write back.
		electricalRoomOptVo=new ElectricalRoomOptVo();
		// 3: 从文件夹删除设备
		electricalRoomOptVo.setOptFlag(3);
		electricalRoomOptVo.getListRoomItemEntity().add(roomItemEntity);
		KstDialogUtil.getInstance().showProgressDialog(this, 0, "");
		EventBus.getDefault().post(new LocalSyncNotEvent(true,"tag_RoomentityDeleteEvent"));
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				KstDialogUtil.getInstance().removeDialog(RoomItemViewActivity.this);
				ToastUtil.getInstance().showToast(RoomItemViewActivity.this,getString(R.string.t_opttimeout));
				syncFailEvent();
			}
		}, 50*1000);
	}

	/**
	 * Untagged completion: a successful sync reloads the grid, and a failed one is ignored.
	 */
	@Subscriber
	public synchronized void onAsyncTaskResult(LocalSyncDoneEvent event) {
		try {
			if (event.isSuccess()) {
				getEqumentGridList();
			}
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}
	}

	
	/**
	 * Result of the sync started by a rename or delete (same tag as the posted LocalSyncNotEvent).
	 * Success becomes message 88; failure becomes 84 carrying the numeric result code.
	 */
	@Subscriber(tag="tag_RoomentityDeleteEvent")
	public synchronized void onAsyncTaskResultA(LocalSyncDoneEvent event) {
		try {
			LogUtil.e("返回:"+event);
			if (event.isSuccess()) {
				//删除子级返回只有成功的时候才更新
				mHandler.sendEmptyMessage(88);
			}else{
				//返回错误码
				mHandler.obtainMessage(84, Integer.valueOf(event.getResultCode())).sendToTarget();
			}
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}
	}
	
	/**
	 * Result of the forced sync chosen in synRepeaterConfirm. Success becomes message 488, and
	 * failure becomes 484 with the result code.
	 */
	@Subscriber(tag="tag_RoomentityDeleteEvent_Confirm")
	public synchronized void onAsyncTaskResultAA(LocalSyncDoneEvent event) {
		try {
			LogUtil.e(">>返回:"+event);
			if (event.isSuccess()) {
				mHandler.sendEmptyMessage(488);
			}else{
				//返回错误码
				mHandler.obtainMessage(484, Integer.valueOf(event.getResultCode())).sendToTarget();
			}
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}
	}
	
	/**
	 * Another screen reported a device change, so the list is rebuilt from the DAO.
	 */
	@Subscriber
	public void onAsyncTaskResult(EqumentChangeEvent event) {
		LogUtil.e(this.getClass().getSimpleName() + " EqumentChangeEvent()");
		getEqumentGridList();
	}

	@Subscriber
	public void onAsyncTaskResult(ConfigSyncDoneEvent event) {
		try {
			getEqumentGridList();
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}
	}

	/**
	 * 处理告警更改信息
	 */
	@Subscriber
	public void onAsyncTaskResult(ZwareWarningChangeEvent event) {
		LogUtil.e(this + " ZwareWarningChangeEvent()");
		// Reloads 50 ms later through mHandler, not inside the bus callback.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				getEqumentGridList();
			}
		}, 50);

	}

	/**
	 * 刷新网关状态
	 */
	@Subscriber
	public void onAsyncTaskResult(RefreshRepeaterEvent event) {
		LogUtil.e(this.getClass().getSimpleName() + " RefreshRepeaterEvent()"	+ event);
		// Only refresh requests for the layout_bottom_groups1 tab reload this grid; all others are
		// ignored.
		if(event.getTabResid()==R.id.layout_bottom_groups1){
			getEqumentGridList();
		}
	}

	/**
	 * 处理报警器状态变化
	 */
	@Subscriber
	public void onAsyncTaskResult(AlarmerChangeEvent event) {
		LogUtil.e(this + " AlarmerChangeEvent()");
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				getEqumentGridList();
			}
		}, 50);
	}

	
	/**
	 * 处理网关上下线状态
	 */
	@Subscriber
	public synchronized void onAsyncTaskResult(RepeaterOnOffEvent event) {
		try {
			LogUtil.e(this.getClass().getSimpleName() + " RepeaterOnOffEvent()");
			// Reloads the grid, then posts InitRepeaterServiceEvent 100 ms later via mHandler.
			getEqumentGridList();
			//初始化服务
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					EventBus.getDefault().post(new InitRepeaterServiceEvent());
				}
			}, 100);
			
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}
	}
	
	//集中网关离线时处理
	private void synRepeaterConfirm(String resultCodeX){
		// Acts only on result code 10220. Any other code, including null, shows nothing here.
		if(resultCodeX!=null&&"10220".equals(resultCodeX)){
			 new AlertDialog.Builder(RoomItemViewActivity.this)  
		      .setTitle(getString(R.string.t_Prompt))
		      .setMessage(getString(R.string.v_sync_diff))
		      .setNegativeButton(getString(R.string.v_updatef_local), new DialogInterface.OnClickListener() {  
		          @Override
		          public void onClick(DialogInterface dialog, int which) {
		        	  dialog.dismiss();
		        	  // Both choices first require a stored sync record for the user; without one
		        	  // the dialog closes and no sync starts.
		        	  LocalSyncEntity localSyncEntity=LocalSyncEntityDaoImpl.getInstance().findObjByAccount(SharedPreferencesUtils.getInstance().getUserName());
		        	  if(localSyncEntity==null||localSyncEntity.isEmpty()){
			        		return;
			        	}
		        	  // The stored server timestamp falls back to the current time when the
		        	  // preference key is absent.
		        	  String currDateN=RemoteUtils.getInstance().getCurrDateNow();
		        	//获取server 上次的同步时间
			          String serverLastUpdate=SharedPreferencesUtils.getInstance().getStringValByKey(SharedPreferencesUtils.getInstance().getUserName()+"_serverlastupdatedate",currDateN);
			          LogUtil.e("currDateN="+currDateN+" serverLastUpdate="+serverLastUpdate);
			          localSyncEntity.setLastupdatetime(serverLastUpdate);
			          LocalSyncEntityDaoImpl.getInstance().updateLocalSyncEntity(localSyncEntity);
			          KstDialogUtil.getInstance().showProgressDialog(RoomItemViewActivity.this, 0, "");
			          // The reply arrives at onAsyncTaskResultAA through the "_Confirm" tag and
			          // becomes message 488 or 484.
			          EventBus.getDefault().post(new LocalSyncEvent(true,false,"tag_RoomentityDeleteEvent_Confirm"));
			          // Message 7778 is the 50-second timeout for this forced sync; 488 or 484
			          // cancels it via removeCallbacksAndMessages(null).
			          mHandler.sendEmptyMessageDelayed(7778, 50*1000);
		          }  
		      }).setPositiveButton(getString(R.string.v_updatef_server), new DialogInterface.OnClickListener() {  
		          @Override
		          public void onClick(DialogInterface dialog, int which) {  
		        	  dialog.dismiss();
		        	  LocalSyncEntity localSyncEntity=LocalSyncEntityDaoImpl.getInstance().findObjByAccount(SharedPreferencesUtils.getInstance().getUserName());
		        	  if(localSyncEntity==null||localSyncEntity.isEmpty())
			        		return;
		        	  // Clearing lastsyntime and stamping lastupdatetime with now is what
		        	  // distinguishes this choice from the first button before the same kind of
		        	  // event is posted.
		        	  localSyncEntity.setLastsyntime("");
		        	  localSyncEntity.setLastupdatetime(RemoteUtils.getInstance().getCurrDateNow());
		        	  //强制从服务器同步
		        	  LocalSyncEntityDaoImpl.getInstance().updateLocalSyncEntity(localSyncEntity);
		        	  KstDialogUtil.getInstance().showProgressDialog(RoomItemViewActivity.this, 0, "");
		        	  EventBus.getDefault().post(new LocalSyncEvent(false,false,"tag_RoomentityDeleteEvent_Confirm"));
		        	  mHandler.sendEmptyMessageDelayed(7778, 50*1000);
		          }  
		      }).create().show();  
		}
	}

	/**
	 * Common failure path for timeouts and error results. It closes the progress dialog and undoes
	 * the last recorded operation; with no operation recorded yet it does nothing more.
	 */
	private void syncFailEvent(){
		LogUtil.e("同步失败");
		KstDialogUtil.getInstance().removeDialog(this);
		//判断前面是否有操作，根据不同类型来执行
		if(electricalRoomOptVo==null)return;
		
		switch (electricalRoomOptVo.getOptFlag()) {
		  case 3:
				//恢复列表
			 LogUtil.e("从一个文件夹删除一个设备");
			 // Writes each removed entry back through addOrUpdateRoomItemEntity and reloads, so
			 // the device reappears in the grid.
			 for (RoomItemEntity tmpRoomItemEntity: electricalRoomOptVo.getListRoomItemEntity()) {
			    RoomEntityDaoImpl.getInstance().addOrUpdateRoomItemEntity(tmpRoomItemEntity);
			  }
			 getEqumentGridList();
			break;
          case 4:
        	  LogUtil.e("修改文件夹名称失败");
        	  //恢复文件夹名称
        	  RoomEntity roomEntity = electricalRoomOptVo.getRoomEntity();
        	  // The folder name is reset in the DAO, both text views and the cached roomEntity, so
        	  // message 555 compares future edits against the restored name.
        	  if(roomEntity!=null){
        		  // roomNameBeforeEdit holds the name from before the edit, captured when the
        		  // rename was confirmed. That is why it serves as the value to roll back to here.
        		  roomEntity.setName(roomNameBeforeEdit);
        		  RoomEntityDaoImpl.getInstance().addOrUpdateRoomEntity(roomEntity);
        		  textview_hidevalue.setText(roomNameBeforeEdit);
        		  editText_folder.setText(roomNameBeforeEdit);
        		  editText_folder.setSelection(editText_folder.getText().toString().length());
        		  if(this.roomEntity!=null){
        			  this.roomEntity.setName(roomNameBeforeEdit);
        		  }
        		  hideKeyBorad();
        		  LogUtil.e("恢复文件夹名称");
        	  }
            break;
		}
	}
		
	
	/**
	 * 加载文件夹内设备列表，正在同步时延迟重新加载
	 */
	private void getEqumentGridList() {
		try {
			// Builds the list off the UI thread. getObject produces it, update receives it, and
			// mHandler is handed to the KstThreadO together with the task item.
			TaskItemO item = new TaskItemO<List<ElectricalGroupVo>>(this);
			item.setListener(new TaskObjectListener() {
				@Override
				public <T> void update(T obj) {
					LogUtil.e("加载完成");
					List<ElectricalGroupVo> listElectrical = (List<ElectricalGroupVo>) obj;
					// The shared list is cleared even when the result is null or empty, so
					// reflushUI then sees size 0.
					listElectricalGroupVo.clear();
					if (listElectrical != null && listElectrical.size() > 0) {
						listElectricalGroupVo.addAll(listElectrical);
					} else {
						LogUtil.e("返回null");
					}
					reflushUI();
				}

				@Override
				public <T> T getObject() {
					// A "synchronized" preference of "1" means a sync is in progress. In that case
					// no query runs, null is returned, and message 999 retries in 4 seconds.
					String key_x2_issynchronized = SharedPreferencesUtils.getInstance().getStringValByKey("synchronized", "0");
					LogUtil.e("key_x2_issynchronized==" + key_x2_issynchronized);
					List<ElectricalGroupVo> list=null;
					if (key_x2_issynchronized != null
							&& key_x2_issynchronized.equals("1")) {
						LogUtil.e("正在同步");
						// Removing a pending 999 first keeps at most one retry queued, however
						// many reloads arrive during a sync.
						mHandler.removeMessages(999);
						mHandler.sendEmptyMessageDelayed(999,4 * 1000);
					}else{
						// Queries the devices in this folder for the current account.
						list = RepearterDaoImpl.getInstance().findRoomEntiyItemListByAccoutAll(SharedPreferencesUtils.getInstance()
								.getUserName(), roomId);//个人账号
					}
					return (T) list;

				}
			});
			Thread paThread = new KstThreadO(item, mHandler);
			paThread.start();
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}
	}
	

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onStart() {
		super.onStart();
		LogUtil.e("onStart");

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LogUtil.e("onDestroy");
		// Matches the register call in onCreate; after this, no subscriber on this instance is
		// invoked.
		EventBus.getDefault().unregister(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen with the slide animation; the event is consumed so the default
		// back handling does not also run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.text_slide_in_right,R.anim.text_slide_out_left);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Closes the keyboard, signals other screens if a sync succeeded, dismisses the dialog, and
	 * schedules clearing of all handler work before the activity finishes.
	 */
	@Override
	public void finish() {
		hideKeyBoard(getWindow().getDecorView());
		if (isChange) {
			// Posted at 300 ms, before the 600 ms cleanup below removes every callback, so the
			// EqumentChangeEvent is still delivered.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					EventBus.getDefault().post(new EqumentChangeEvent());
				}
			}, 300);

		}
		if(alertDialog!=null)alertDialog.dismiss();
		if (mHandler != null) {
			  // Clears every pending message and runnable 600 ms after finish. This includes
			  // 50-second timeouts and 999 retries that would otherwise run on a finished screen.
			  mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					LogUtil.e(getClass().getSimpleName()+" on finish() > remoteCallBackAndMessages ");
					mHandler.removeCallbacksAndMessages(null);
				}
			}, 600);
		  }
		super.finish();
	}

	/**
	 * Central dispatcher for the screen's message codes: 555 rename prompt, 999 sync retry, 7778
	 * forced-sync timeout, 84/88 rename or delete result, 484/488 forced-sync result.
	 */
	private Handler mHandler = new WeakHandlerO(this) {
		@Override
		public void handleMessage(Message msg) {
			// When getWeakRefObject returns null the message is only logged and no view is
			// touched.
			if (getWeakRefObject() == null) {
				LogUtil.e("####finish   message=" + msg.toString());
			} else {
				LogUtil.e("msg.what====" + msg.what);
				if (msg == null)
					return;

				switch (msg.what) {
				// Rename prompt, queued by the editor action with a one-second delay.
				case 555:
					String fileterStr = editText_folder.getText().toString();
					// Does nothing when the field is empty or still equals the last loaded name in
					// textview_hidevalue. For example, "Kitchen" unchanged is skipped, while
					// "Kitchen 2" opens the confirmation dialog.
					if (RemoteUtils.isEmpty(editText_folder.getText().toString())||(fileterStr!=null&&fileterStr.equals(textview_hidevalue.getText().toString()))) {
							LogUtil.e("文件夹为空/名称未修改");
					}else{
						    editText_folder.clearFocus();
						    hideKeyBoard(editText_folder);
						 	if (alertDialog != null && alertDialog.isShowing())
							   alertDialog.dismiss(); 
						 	alertDialog = new AlertDialog.Builder(RoomItemViewActivity.this)  
						      .setTitle(getString(R.string.t_Prompt))
						      .setMessage(getString(R.string.t_changroomname_confirm))  
						      .setNegativeButton(getString(R.string.ok), new DialogInterface.OnClickListener() {  
						          @Override
						          public void onClick(DialogInterface dialog, int which) {
						        	  dialog.dismiss();
						        	  // Saved before any name is overwritten, so syncFailEvent
						        	  // case 4 can restore it.
						        	  roomNameBeforeEdit = textview_hidevalue.getText().toString();
						        	  if(roomEntity!=null){
						        		  roomEntity.setName(fileterStr);
							    	  }
									  // The folder is read fresh from the DAO, renamed and saved.
									  // This fresh copy, not the cached roomEntity, is what
									  // updateRoomItemEntityName sends for syncing.
									  RoomEntity roomEntityTmp  = RoomEntityDaoImpl.getInstance().findRoomEntityById(SharedPreferencesUtils.getInstance().getUserName(), roomId);
									  if(roomEntityTmp!=null){
										  roomEntityTmp.setName(fileterStr);
										  RoomEntityDaoImpl.getInstance().addOrUpdateRoomEntity(roomEntityTmp);
									  }
									  hideKeyBorad();
									  // A null lookup result makes updateRoomItemEntityName return
									  // without syncing, leaving only the local and in-memory
									  // change.
									  updateRoomItemEntityName(roomEntityTmp);
						          }  
						      }).setPositiveButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {  
						          @Override
						          public void onClick(DialogInterface dialog, int which) {  
						        	  dialog.dismiss();
						          }  
						      }).create();
						      alertDialog.show();	
					}
					break;
				// Retry queued while a sync was in progress; it re-runs the loader, which requeues
				// 999 if the flag is still "1".
				case 999:
					LogUtil.e("延迟加载：");
					long synctime = SharedPreferencesUtils.getInstance().getLongValByKey("synctime", 0);
					// A sync older than 60 s is treated as stuck. With synctime 0, the default, or
					// with now 65 000 ms after synctime, the flag is reset to "0", synctime is set
					// to now, and a new sync is posted.
					if ((RemoteUtils.getInstance().getCurrDateNowTime() - synctime) > 60 * 1000) {
						// 同步超过60s未结束则重新同步
						SharedPreferencesUtils.getInstance().setStringValByKey("synchronized", "0");
						SharedPreferencesUtils.getInstance().setLongValByKey("synctime", (RemoteUtils.getInstance().getCurrDateNowTime()));
						//延迟重新发送一次
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								// The new sync is posted 700 ms later, and only when a network is
								// available; otherwise it is just logged.
								if (!NetUtil.isNetworkAvailable()) {
									LogUtil.e("##################blankscreen同步时,没有网络!");
								} else {
									EventBus.getDefault().post(new LocalSyncEvent(false, true, "blankscreen"));// 同步发送event
								}
							}
						}, 300 + 400);
					}
					String key_x2_issynchronized = SharedPreferencesUtils.getInstance().getStringValByKey("synchronized", "0");
					LogUtil.e("key_x2_issynchronized==" + key_x2_issynchronized);
					// Reload runs whether or not the stuck-sync reset happened.
					getEqumentGridList();
					break;
				// Forced-sync timeout: clears all pending handler work, tells the user, and rolls
				// back the last operation.
				case 7778:
					// This also cancels any 999 retry and queued reload, along with the timeout
					// runnables.
					mHandler.removeCallbacksAndMessages(null);
					KstDialogUtil.getInstance().removeDialog(RoomItemViewActivity.this);
					ToastUtil.getInstance().showToast(RoomItemViewActivity.this,getString(R.string.t_sync_timeout));
					syncFailEvent();
					break;
				// Rename or delete failed. Code 10220 opens the local-or-server choice in
				// synRepeaterConfirm; any other code shows its mapped message and rolls back.
				case 84:// 在本地操作,同步时必须判断
					mHandler.removeCallbacksAndMessages(null);
					KstDialogUtil.getInstance().removeDialog(RoomItemViewActivity.this);
					// String.valueOf turns the Integer result code into text such as "10220" for
					// comparison and for getErrorCodeMsg.
					String errorCode = String.valueOf(msg.obj);
					if(errorCode!=null&&"10220".equals(errorCode)){
						//离线集中式网关
						//1、强制同步到本地 2、强制同步到服务器
						synRepeaterConfirm(errorCode);
					}else{
					ToastUtil.getInstance().showToast(RoomItemViewActivity.this,IRemoteConstant.getErrorCodeMsg(errorCode));
					syncFailEvent();
					}
					break;
				// Rename or delete synced. Clearing pending work cancels the 50-second timeout,
				// and the grid reloads after 500 ms.
				case 88:
					mHandler.removeCallbacksAndMessages(null);
					KstDialogUtil.getInstance().removeDialog(RoomItemViewActivity.this);
					LogUtil.e("同步成功..");
					// Makes finish() broadcast EqumentChangeEvent.
					isChange = true;
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							getEqumentGridList();
						}
					}, 500);
					break;
				// Forced sync failed: the mapped error message is shown and the last operation is
				// rolled back; code 10220 gets no special handling here.
				case 484:// 在本地操作,同步时必须判断
					mHandler.removeCallbacksAndMessages(null);
					KstDialogUtil.getInstance().removeDialog(RoomItemViewActivity.this);
					ToastUtil.getInstance().showToast(RoomItemViewActivity.this,IRemoteConstant.getErrorCodeMsg(String.valueOf(msg.obj)));
					syncFailEvent();
					break;
				// Forced sync succeeded; handled the same way as 88.
				case 488:
					mHandler.removeCallbacksAndMessages(null);
					KstDialogUtil.getInstance().removeDialog(RoomItemViewActivity.this);
					LogUtil.e("同步成功");
					isChange = true;
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							getEqumentGridList();
						}
					}, 500);
					break;
				}
			}
		}
	};

	/**
	 * The other-area view closes the screen; clicks from any other view are ignored.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.textview_other:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Opens the control screen for a tapped device, after hiding the delete area. Only optFlag 0
	 * items open anything, and they are blocked when their repeater is known to be offline.
	 */
	private class ItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
			reSetDeleteTextStatus(0);
			Object obj = parent.getItemAtPosition(pos);
			LogUtil.e(this.getClass().getSimpleName() + "ItemClickListener" + "  obj=" + obj);
			if (obj instanceof ElectricalGroupVo) {
				ElectricalGroupVo electrical = (ElectricalGroupVo) obj;
				// Items with optFlag 1 ignore taps, and items with optFlag 2 match the empty
				// branch, so only 0 navigates.
				if (electrical.getOptFlag() != 1) {
					if (electrical.getOptFlag() == 0) {
						// Cameras may be opened even when their repeater reports status 0.
						boolean isOfflineOpt=false;
					  if("camera".equals(electrical.getMajortype())&&
							IRemoteConstant.derviceType_camera_key1.equals(electrical.getElectricalType())){
							isOfflineOpt=true;
					   }
						
						Repeater tmpRepeater = RepearterDaoImpl.getInstance().findRepeaterByUUid(electrical.getRepeateruuId(), SharedPreferencesUtils.getInstance().getUserName());
						// A missing or empty repeater record skips the online check, and the
						// control screen opens anyway.
						if (tmpRepeater != null && !tmpRepeater.isEmptyRepeater()) {
							// 判断设备是否在线 ，不在线不能操作
							if (tmpRepeater.getStatus() == 0&&!isOfflineOpt) {
								ToastUtil.getInstance().showToast(RoomItemViewActivity.this,getString(R.string.t_repetearnotonline));
								return;
							}
						}
					
					  // Picks the control activity from major type plus electrical type. Every
					  // branch passes the same three extras: electrical id, control id and
					  // repeater id.
					  if ("infrared".equals(electrical.getMajortype())
								&& IRemoteConstant.derviceType_ac_key.equals(electrical.getElectricalType())) {
							Intent intent = new Intent(RoomItemViewActivity.this, ChooseAirControlActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.putExtra("electricaluuId", electrical.getId());
						    intent.putExtra("controluuId", electrical.getControluuId());
						    intent.putExtra("repeateruuId", electrical.getRepeateruuId());
							startActivity(intent);
						} else if ("infrared".equals(electrical.getMajortype())&& IRemoteConstant.derviceType_tv_key.equals(electrical.getElectricalType())) {
					    	Intent intent = new Intent(RoomItemViewActivity.this, ChooseTVControlActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.putExtra("electricaluuId", electrical.getId());
							intent.putExtra("controluuId", electrical.getControluuId());
							intent.putExtra("repeateruuId", electrical.getRepeateruuId());
							startActivity(intent);
						} else if ("infrared".equals(electrical.getMajortype()) && IRemoteConstant.derviceType_stb_key.equals(electrical.getElectricalType())) {
							Intent intent = new Intent(RoomItemViewActivity.this,ChooseSTBControlActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.putExtra("electricaluuId", electrical.getId());
							intent.putExtra("controluuId", electrical.getControluuId());
							intent.putExtra("repeateruuId", electrical.getRepeateruuId());
							startActivity(intent);
						} else if ("zWave".equals(electrical.getMajortype())&& IRemoteConstant.derviceType_switch_key7.equals(electrical.getElectricalType())) {
							Intent intent = new Intent(RoomItemViewActivity.this,ChooseSwitchControl1Activity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.putExtra("electricaluuId", electrical.getId());
							intent.putExtra("controluuId", electrical.getControluuId());
							intent.putExtra("repeateruuId", electrical.getRepeateruuId());
							startActivity(intent);
						} else if ("zWave".equals(electrical.getMajortype())&& IRemoteConstant.derviceType_switch_key8.equals(electrical.getElectricalType())) {
							Intent intent = new Intent(RoomItemViewActivity.this,ChooseSwitchControl2Activity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.putExtra("electricaluuId", electrical.getId());
							intent.putExtra("controluuId", electrical.getControluuId());
							intent.putExtra("repeateruuId", electrical.getRepeateruuId());
							startActivity(intent);
						} else if ("zWave".equals(electrical.getMajortype())&& IRemoteConstant.derviceType_switch_key9.equals(electrical.getElectricalType())) {
							Intent intent = new Intent(RoomItemViewActivity.this,ChooseSwitchControl3Activity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.putExtra("electricaluuId", electrical.getId());
							intent.putExtra("controluuId", electrical.getControluuId());
							intent.putExtra("repeateruuId", electrical.getRepeateruuId());
							RoomItemViewActivity.this.startActivity(intent);
						} else if ("zWave".equals(electrical.getMajortype())&& IRemoteConstant.derviceType_alarmer_key10.equals(electrical.getElectricalType())) {
							Intent intent = new Intent(RoomItemViewActivity.this,ChooseAlarmControlActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.putExtra("electricaluuId", electrical.getId());
							intent.putExtra("controluuId", electrical.getControluuId());
							intent.putExtra("repeateruuId", electrical.getRepeateruuId());
							RoomItemViewActivity.this.startActivity(intent);
						} else if ("zWave".equals(electrical.getMajortype())&& IRemoteConstant.derviceType_socket_key11.equals(electrical.getElectricalType())) {
							Intent intent = new Intent(RoomItemViewActivity.this,ChooseScoketControlActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.putExtra("electricaluuId", electrical.getId());
							intent.putExtra("controluuId", electrical.getControluuId());
							intent.putExtra("repeateruuId", electrical.getRepeateruuId());
							startActivity(intent);
						} else if ("zWave".equals(electrical.getMajortype())&& IRemoteConstant.deviceType_socket_key12.equals(electrical.getElectricalType())) {
							Intent intent = new Intent(RoomItemViewActivity.this,ChooseMacArmControlActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.putExtra("electricaluuId", electrical.getId());
							intent.putExtra("controluuId", electrical.getControluuId());
							intent.putExtra("repeateruuId", electrical.getRepeateruuId());
							startActivity(intent);
						}else if("camera".equals(electrical.getMajortype())&& IRemoteConstant.derviceType_camera_key1.equals(electrical.getElectricalType())){
							Intent intent = new Intent(RoomItemViewActivity.this,ChooseCameraControlActivityNN.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.putExtra("electricaluuId", electrical.getId());
							intent.putExtra("controluuId", electrical.getControluuId());
							intent.putExtra("repeateruuId", electrical.getRepeateruuId());
							RoomItemViewActivity.this.startActivity(intent);
						} else if ("zWave".equals(electrical.getMajortype())&& IRemoteConstant.deviceType_wincurtain_key13.equals(electrical.getElectricalType())) {
							Intent intent = new Intent(RoomItemViewActivity.this,ChooseWinCurtainControlActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.putExtra("electricaluuId", electrical.getId());
							intent.putExtra("controluuId", electrical.getControluuId());
							intent.putExtra("repeateruuId", electrical.getRepeateruuId());
							startActivity(intent);
						}
						else if ("zWave".equals(electrical.getMajortype())&& IRemoteConstant.deviceType_zwave_air_key14.equals(electrical.getElectricalType())) {
							Intent intent = new Intent(RoomItemViewActivity.this,ChooseThermostatControlActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.putExtra("electricaluuId", electrical.getId());
							intent.putExtra("controluuId", electrical.getControluuId());
							intent.putExtra("repeateruuId", electrical.getRepeateruuId());
							startActivity(intent);
						}
						else if ("zWave".equals(electrical.getMajortype())&& IRemoteConstant.deviceType_zwave_watermeter_key15.equals(electrical.getElectricalType())) {
							Intent intent = new Intent(RoomItemViewActivity.this,ChooseWatermeterControlActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.putExtra("electricaluuId", electrical.getId());
							intent.putExtra("controluuId", electrical.getControluuId());
							intent.putExtra("repeateruuId", electrical.getRepeateruuId());
							startActivity(intent);
						}
						else if ("zWave".equals(electrical.getMajortype())&& IRemoteConstant.deviceType_zwave_sos_key16.equals(electrical.getElectricalType())) {
							Intent intent = new Intent(RoomItemViewActivity.this,ChooseSosAlarmControlActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.putExtra("electricaluuId", electrical.getId());
							intent.putExtra("controluuId", electrical.getControluuId());
							intent.putExtra("repeateruuId", electrical.getRepeateruuId());
							startActivity(intent);
						}
						else {
							// Any optFlag 0 device not matched above, including door locks and
							// sensors, opens the generic control activity.
							Intent intent = new Intent(RoomItemViewActivity.this,ChooseZwareControlActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.putExtra("electricaluuId", electrical.getId());
							intent.putExtra("controluuId", electrical.getControluuId());
							intent.putExtra("repeateruuId", electrical.getRepeateruuId());
							RoomItemViewActivity.this.startActivity(intent);
						}
					} else if (electrical.getOptFlag() == 2) {
					}
				}
			}
		}
	}
}
