/*
 * Lets a user create a new scene or edit an existing one: a name, one of eleven icons picked from
 * a horizontally scrolling radio strip, and a list of scene items, each with a delay time. Items
 * are appended when AddSceneEvent arrives on the bus. Delay edits arrive as SceneItemChangeEvent
 * and open a numeric popup. Saving writes the scene and its items through SceneEntityDaoImpl and
 * then starts a local sync. Sync results come back on tagged subscribers and are forwarded to
 * mHandler as message codes, which close dialogs, show errors, offer a conflict choice or finish
 * the screen; sceneResIdIndex and sceneItemList are the state the save path reads.
 */
package com.torretix.main.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.torretix.main.BaseApplication;
import com.torretix.main.R;
import com.torretix.main.adapter.SceneItemListAdapter;
import com.torretix.main.bus.AddSceneEvent;
import com.torretix.main.bus.EventBus;
import com.torretix.main.bus.LocalSyncDoneEvent;
import com.torretix.main.bus.LocalSyncEvent;
import com.torretix.main.bus.LocalSyncNotEvent;
import com.torretix.main.bus.ReloadChangeTabEvent;
import com.torretix.main.bus.SceneItemChangeEvent;
import com.torretix.main.constant.IRemoteConstant;
import com.torretix.main.dao.LocalSyncEntityDaoImpl;
import com.torretix.main.dao.SceneEntityDaoImpl;
import com.torretix.main.domain.LocalSyncEntity;
import com.torretix.main.domain.SceneEntity;
import com.torretix.main.domain.SceneItemEntity;
import com.torretix.main.kstTool.KstDialogUtil;
import com.torretix.main.util.LogUtil;
import com.torretix.main.util.NetUtil;
import com.torretix.main.util.PopupWindowUtil;
import com.torretix.main.util.RemoteUtils;
import com.torretix.main.util.SharedPreferencesUtils;
import com.torretix.main.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.simple.eventbus.Subscriber;

/**
 * Serves as the click listener for the top bar, the icon strip arrows, the list footer button and
 * the delay popup buttons; onClick dispatches on the view id.
 */
public class AddOrEditSceneActivity extends BaseActivity implements View.OnClickListener {


	private ListView listView = null;
	private SceneItemListAdapter sceneItemListAdapter = null;
	/**
	 * Backing list shared with the adapter. The subscribers append to it, and saveOrUpdateScene
	 * persists every entry, so it is the only source of items at save time.
	 */
	private List<SceneItemEntity> sceneItemList = null;

	/**
	 * Non-empty only when the screen was opened for editing. It is read from the "sceneId" intent
	 * extra before initData runs, and initData branches on it.
	 */
	private String sceneId = null;
	/**
	 * The scene loaded in edit mode, or the one created by the first save. Once set it stays
	 * non-null, so a second save updates the row instead of inserting another.
	 */
	private SceneEntity sceneEntity = null;
	/**
	 * Selected icon number, 1 to 11, matching scene_radio_btn1 to scene_radio_btn11; -1 means none
	 * is chosen, which saveOrUpdateScene rejects.
	 */
	private AtomicInteger sceneResIdIndex =new  AtomicInteger(-1);

	private TextView image_fragment_top_back;

	private TextView textview_fragment_top_name;

	private TextView textview_fragment_right_name;

	private EditText text_scene_name;

	private RadioGroup scene_radio_group;

	private RadioButton scene_radio_btn1;

	private RadioButton scene_radio_btn2;
	private RadioButton scene_radio_btn3;
	private RadioButton scene_radio_btn4;
	private RadioButton scene_radio_btn5;
	private RadioButton scene_radio_btn6;
	private RadioButton scene_radio_btn7;
	private RadioButton scene_radio_btn8;
	private RadioButton scene_radio_btn9;
	private RadioButton scene_radio_btn10;
	private RadioButton scene_radio_btn11;
	private Button config_addscene_btn;

	private EditText mEditText;
	private LinearLayout mLinearLayoutCom;
	private Button mButtonSend;

	private ImageView left_iv;
	private ImageView right_iv;

	private HorizontalScrollView pic_hs;

	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inflated before setContentView so the same root can be handed to initView for its
		// lookups.
		View view = getLayoutInflater().inflate(R.layout.addoredit_scene, null);
		// The platform requires window features to be requested before setContentView, so this
		// order must be kept.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(view);
		context = this;
		// Registered before any sync request is posted, so the tagged result events can reach this
		// instance; onDestroy unregisters it.
		EventBus.getDefault().register(this);
		BaseApplication.getInstance().addActivity(this);

		initView(view);
		// sceneId has to be set before initData, which decides between edit and create mode from
		// it.
		if (getIntent() != null) {
			sceneId = getIntent().getStringExtra("sceneId");
			LogUtil.e(getClass().getSimpleName() + "sceneId=" + sceneId);
		}
		initData();
	}

	private void initView(View view) {
		image_fragment_top_back = (TextView) view.findViewById(R.id.image_fragment_top_back);
		textview_fragment_top_name = (TextView) view.findViewById(R.id.textview_fragment_top_name);
		textview_fragment_right_name = (TextView) view.findViewById(R.id.textview_fragment_right_name);
		// ----------评论布局
		mLinearLayoutCom = (LinearLayout) this.findViewById(R.id.ibu_business_det_ll);
		// These lookups use the activity rather than the inflated root; both resolve in the same
		// tree because setContentView has already attached it.
		mEditText = (EditText) this.findViewById(R.id.ibu_business_det_et);
		mButtonSend = (Button) this.findViewById(R.id.ibu_busi_btn_comment_send);

		text_scene_name = (EditText) view.findViewById(R.id.text_scene_name);

		scene_radio_group = (RadioGroup) view.findViewById(R.id.scene_radio_group);

		scene_radio_btn1 = (RadioButton) view.findViewById(R.id.scene_radio_btn1);

		scene_radio_btn2 = (RadioButton) view.findViewById(R.id.scene_radio_btn2);
		scene_radio_btn3 = (RadioButton) view.findViewById(R.id.scene_radio_btn3);
		scene_radio_btn4 = (RadioButton) view.findViewById(R.id.scene_radio_btn4);
		scene_radio_btn5 = (RadioButton) view.findViewById(R.id.scene_radio_btn5);
		scene_radio_btn6 = (RadioButton) view.findViewById(R.id.scene_radio_btn6);
		scene_radio_btn7 = (RadioButton) view.findViewById(R.id.scene_radio_btn7);
		scene_radio_btn8 = (RadioButton) view.findViewById(R.id.scene_radio_btn8);
		scene_radio_btn9 = (RadioButton) view.findViewById(R.id.scene_radio_btn9);
		scene_radio_btn10 = (RadioButton) view.findViewById(R.id.scene_radio_btn10);
		scene_radio_btn11 = (RadioButton) view.findViewById(R.id.scene_radio_btn11);
		
		
		left_iv = (ImageView) view.findViewById(R.id.left_iv);
		right_iv = (ImageView) view.findViewById(R.id.right_iv);

		pic_hs = (HorizontalScrollView) view.findViewById(R.id.pic_hs);
		listView = (ListView) view.findViewById(R.id.more_scene_ListItem_add);
		// The footer holding the add-item button is attached here, before initData sets the
		// adapter, which older platform versions require for addFooterView.
		View optview = getLayoutInflater().inflate(R.layout.addoredit_sceneitem_opt, null);
		config_addscene_btn = (Button) optview.findViewById(R.id.config_addscene_btn);
		listView.addFooterView(optview);

	}

	private void initData() {
		image_fragment_top_back.setOnClickListener(this);
		textview_fragment_top_name.setText(getString(R.string.v_addscence));
		textview_fragment_right_name.setOnClickListener(this);
		
		
		// Each radio gets a selector built by RemoteUtils.newRadioSelector from its _s and _f
		// drawables; button N stands for icon number N stored as sceneResId.
		scene_radio_btn1.setBackgroundDrawable(RemoteUtils.getInstance().newRadioSelector(getResources().getDrawable(R.drawable.scene_hot_s),getResources().getDrawable(R.drawable.scene_hot_f)));
		scene_radio_btn2.setBackgroundDrawable(RemoteUtils.getInstance().newRadioSelector(getResources().getDrawable(R.drawable.scene_cold_s),getResources().getDrawable(R.drawable.scene_cold_f)));
		scene_radio_btn3.setBackgroundDrawable(RemoteUtils.getInstance().newRadioSelector(getResources().getDrawable(R.drawable.scene_tv_s),getResources().getDrawable(R.drawable.scene_tv_f)));
		scene_radio_btn4.setBackgroundDrawable(RemoteUtils.getInstance().newRadioSelector(getResources().getDrawable(R.drawable.scene_karaoke_s),getResources().getDrawable(R.drawable.scene_karaoke_f)));
		scene_radio_btn5.setBackgroundDrawable(RemoteUtils.getInstance().newRadioSelector(getResources().getDrawable(R.drawable.scene_cinema_s),getResources().getDrawable(R.drawable.scene_cinema_f)));
		scene_radio_btn6.setBackgroundDrawable(RemoteUtils.getInstance().newRadioSelector(getResources().getDrawable(R.drawable.scene_smart_house_s),getResources().getDrawable(R.drawable.scene_smart_house_f)));
		scene_radio_btn7.setBackgroundDrawable(RemoteUtils.getInstance().newRadioSelector(getResources().getDrawable(R.drawable.scene_eat_s),getResources().getDrawable(R.drawable.scene_eat_f)));
		scene_radio_btn8.setBackgroundDrawable(RemoteUtils.getInstance().newRadioSelector(getResources().getDrawable(R.drawable.scene_go_off_work_s),getResources().getDrawable(R.drawable.scene_go_off_work_f)));
		scene_radio_btn9.setBackgroundDrawable(RemoteUtils.getInstance().newRadioSelector(getResources().getDrawable(R.drawable.scene_go_to_work_s),getResources().getDrawable(R.drawable.scene_go_to_work_f)));
		scene_radio_btn10.setBackgroundDrawable(RemoteUtils.getInstance().newRadioSelector(getResources().getDrawable(R.drawable.scene_parlor_s),getResources().getDrawable(R.drawable.scene_parlor_f)));
		scene_radio_btn11.setBackgroundDrawable(RemoteUtils.getInstance().newRadioSelector(getResources().getDrawable(R.drawable.scene_rest_s),getResources().getDrawable(R.drawable.scene_rest_f)));

		left_iv.setOnClickListener(this);
		right_iv.setOnClickListener(this);
		config_addscene_btn.setOnClickListener(this);

		// The adapter is given this same list instance, so an item appears by adding it to
		// sceneItemList and calling refreshUi.
		sceneItemList = new ArrayList<SceneItemEntity>();
		sceneItemListAdapter = new SceneItemListAdapter(context, R.layout.scene_item, sceneItemList);
		listView.setAdapter(sceneItemListAdapter);
		getSceneItemlList();

		// Item clicks only log the item; delay edits reach this screen through
		// SceneItemChangeEvent instead.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int pos, long arg3) {
				Object obj = arg0.getItemAtPosition(pos);
				LogUtil.e(getClass().getSimpleName() + "ItemClickListener  obj=" + obj + "  view=" + view);
			}
		});

		// Edit mode. If no scene matches the id for the current user, no icon is checked and
		// sceneResIdIndex stays -1, so a save asks for an icon first.
		if (!RemoteUtils.isEmpty(sceneId))// 修改
		{
			sceneEntity = SceneEntityDaoImpl.getInstance().findBySceneId(sceneId, SharedPreferencesUtils.getInstance().getUserName());
			if (sceneEntity != null) {
				text_scene_name.setText(sceneEntity.getSceneName());
				// Puts the cursor after the loaded name.
				text_scene_name.setSelection(text_scene_name.getText().toString().length());
				//图标
				switch (sceneEntity.getSceneResId()) {
				// A stored sceneResId of 1 to 11 checks the matching radio and records the index.
				// Any other value leaves the index at -1 with nothing checked.
				case 1:
					sceneResIdIndex.set(1);
					scene_radio_btn1.setChecked(true);
					pic_hs.smoothScrollTo(0, 0);
					break;
				case 2:
					sceneResIdIndex.set(2);
					scene_radio_btn2.setChecked(true);
					pic_hs.smoothScrollTo(scene_radio_btn1.getMeasuredWidth(), 0);
					break;
				case 3:
					sceneResIdIndex.set(3);
					scene_radio_btn3.setChecked(true);
					pic_hs.smoothScrollTo(scene_radio_btn2.getMeasuredWidth()*2, 0);
					break;
				case 4:
					sceneResIdIndex.set(4);
					scene_radio_btn4.setChecked(true);
					pic_hs.smoothScrollTo(scene_radio_btn3.getMeasuredWidth()*3, 0);
					break;
				case 5:
					sceneResIdIndex.set(5);
					scene_radio_btn5.setChecked(true);
					pic_hs.smoothScrollTo(scene_radio_btn3.getMeasuredWidth()*4, 0);
					break;
				case 6:
					sceneResIdIndex.set(6);
					scene_radio_btn6.setChecked(true);
					pic_hs.smoothScrollTo(scene_radio_btn4.getMeasuredWidth()*5, 0);
					break;
				case 7:
					sceneResIdIndex.set(7);
					scene_radio_btn7.setChecked(true);
					pic_hs.smoothScrollTo(scene_radio_btn5.getMeasuredWidth()*6, 0);
					break;
				case 8:
					sceneResIdIndex.set(8);
					scene_radio_btn8.setChecked(true);
					pic_hs.smoothScrollTo(scene_radio_btn6.getMeasuredWidth()*7, 0);
					break;
				case 9:
					sceneResIdIndex.set(9);
					scene_radio_btn9.setChecked(true);
					pic_hs.smoothScrollTo(scene_radio_btn7.getMeasuredWidth()*8, 0);
					break;
				case 10:
					sceneResIdIndex.set(10);
					scene_radio_btn10.setChecked(true);
					pic_hs.smoothScrollTo(scene_radio_btn8.getMeasuredWidth()*9, 0);
					break;
				case 11:
					sceneResIdIndex.set(11);
					scene_radio_btn11.setChecked(true);
					break;
					default:;
				}
				// Widths are only known after layout, so the strip is scrolled to the stored icon then.
				final int scrollIndex = sceneResIdIndex.get();
				// Example: stored icon 4 posts a scroll to 3 × the width of scene_radio_btn1. Icon
				// 1 is already in view and -1 has nothing to show, so both skip the post.
				if (scrollIndex > 1) {
					pic_hs.post(new Runnable() {
						@Override
						public void run() {
							pic_hs.smoothScrollTo(scene_radio_btn1.getMeasuredWidth() * (scrollIndex - 1), 0);
						}
					});
				}
			}

			// Items are loaded by scene id even when the scene row itself was not found.
			List<SceneItemEntity> listSceneItem = SceneEntityDaoImpl.getInstance().findItemBySceneId(sceneId, SharedPreferencesUtils.getInstance().getUserName());
			if (listSceneItem != null && listSceneItem.size() > 0) {
				sceneItemList.addAll(listSceneItem);
				refreshUi(sceneItemList);
			}

		} else {
			// New scenes default to icon 1. The index is set by hand because the change listener
			// is attached only below, so this programmatic check does not reach it.
			scene_radio_btn1.setChecked(true);// 第一个按钮值设为true,为选中
			sceneResIdIndex.set(1);
		}

		// Maps the checked radio id to its icon number. Unknown ids, such as the -1 passed when
		// the group is cleared, leave the previous value in place.
		scene_radio_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup radioGroup, int id) {

				switch (id) {
				case R.id.scene_radio_btn1:
					sceneResIdIndex.set(1);
					break;
				case R.id.scene_radio_btn2:
					sceneResIdIndex.set(2);
					break;
				case R.id.scene_radio_btn3:
					sceneResIdIndex.set(3);
					break;
				case R.id.scene_radio_btn4:
					sceneResIdIndex.set(4);
					break;
				case R.id.scene_radio_btn5:
					sceneResIdIndex.set(5);
					break;
				case R.id.scene_radio_btn6:
					sceneResIdIndex.set(6);
					break;
				case R.id.scene_radio_btn7:
					sceneResIdIndex.set(7);
					break;
				case R.id.scene_radio_btn8:
					sceneResIdIndex.set(8);
					break;
				case R.id.scene_radio_btn9:
					sceneResIdIndex.set(9);
					break;
				case R.id.scene_radio_btn10:
					sceneResIdIndex.set(10);
					break;
				case R.id.scene_radio_btn11:
					sceneResIdIndex.set(11);
					break;				
				default:// 未选中

					break;
				}
			}
		});
		// 发送按钮响应事件
		mButtonSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Trimmed, non-blank text is written both to the row's EditText and to the item's
				// sleep time. It is applied only once a SceneItemChangeEvent has set eventTmp.
				// Blank text shows a prompt, and the field is cleared in both cases.
				String mComments = mEditText.getText().toString().trim();
				if (!mComments.equals("")) {
					if (eventTmp != null) {
						eventTmp.getEditText().setText(mComments);
						eventTmp.getItem().setSleepTime(mComments);
						refreshUi(sceneItemList);
						mEditText.getText().clear();
						mLinearLayoutCom.setVisibility(View.GONE);
					}
				} else {
					Toast.makeText(AddOrEditSceneActivity.this, getString(R.string.t_input_delaytime), Toast.LENGTH_SHORT).show();
				}
				mEditText.getText().clear();
			}
		});
	}

	/**
	 * Entry point used by the SceneItemChangeEvent subscriber to open the delay popup.
	 */
	void showEdit() {
		showPopWin();

	}

	private void getSceneItemlList() {

	}

	/**
	 * Pushes the list to the adapter only when it has entries; an empty list leaves the adapter as
	 * it was.
	 */
	private synchronized void refreshUi(List<SceneItemEntity> ecList) {
		LogUtil.e("refreshUi:" + ecList.size());
		if (ecList != null && ecList.size() > 0) {
			sceneItemListAdapter.refresh(ecList);
	
		}
	}

	/**
	 * Bound to the main looper, so the dialog, toast and finish calls below run on the UI thread
	 * whichever thread sends the message.
	 */
	Handler mHandler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Sent by saveOrUpdateScene. The sync request carries the tag "tag_addoredit_scence",
			// so its result returns to the matching subscriber below. The 50 s fallback closes the
			// dialogs and shows a timeout unless a result case first clears it with
			// removeCallbacksAndMessages.
			case 13:
				EventBus.getDefault().post(new LocalSyncNotEvent(true, "tag_addoredit_scence"));
				
				//解决方案五十秒未理会自动关闭此对话框
				mHandler.postDelayed(new Runnable() { 
					@Override
					public void run() {
						closeProgressDialogNew();
						closeMessageDialog();
						KstDialogUtil.getInstance().removeDialog(context);
						ToastUtil.getInstance().showToast(context, getString(R.string.t_opttimeout));					
					}
				}, 50000);
				
				break;
			case 84:
				// Failure of the first sync. Result code 10220 skips the toast and opens the
				// choice dialog in synRepeaterConfirm; any other code is shown through
				// IRemoteConstant.getErrorCodeMsg.
				mHandler.removeCallbacksAndMessages(null);
				closeProgressDialogNew();
				closeMessageDialog();
				KstDialogUtil.getInstance().removeDialog(context);
				// String.valueOf turns a null obj into the text "null", so errorCode itself is
				// never null here.
				String errorCode = String.valueOf(msg.obj);
				if (errorCode != null && "10220".equals(errorCode)) {
					synRepeaterConfirm(errorCode);
					return;
				}
				ToastUtil.getInstance().showToast(context, IRemoteConstant.getErrorCodeMsg(errorCode));	
				break;
			case 88:// 成功就关闭该界面
				// The tab reload is posted 200 ms after finish. onDestroy clears this handler only
				// 500 ms after it runs, so the reload still fires.
				mHandler.removeCallbacksAndMessages(null);
				closeProgressDialogNew();
				closeMessageDialog();
				KstDialogUtil.getInstance().removeDialog(context);
				finish();
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						EventBus.getDefault().post(new ReloadChangeTabEvent(R.id.layout_bottom_groups2));
					}
				}, 200L);
				overridePendingTransition(R.anim.text_slide_in_right, R.anim.text_slide_out_left);
				break;
			// Posted 50 s ahead by synRepeaterConfirm. It arrives only if neither 484 nor 488
			// cleared the queue first.
			case 7778:
				mHandler.removeCallbacksAndMessages(null);
				closeProgressDialogNew();
				closeMessageDialog();
				KstDialogUtil.getInstance().removeDialog(context);
				ToastUtil.getInstance().showToast(context, getString(R.string.t_sync_timeout));
				break;
			case 484:
				// 484 and 488 mirror 84 and 88 for the sync started from the choice dialog. There
				// is no 10220 branch here, so a second conflict only shows a toast.
				mHandler.removeCallbacksAndMessages(null);
				closeProgressDialogNew();
				closeMessageDialog();
				KstDialogUtil.getInstance().removeDialog(context);
				String errorCodex = String.valueOf(msg.obj);
				ToastUtil.getInstance().showToast(context, IRemoteConstant.getErrorCodeMsg(errorCodex));
				break;
			case 488:// 成功就关闭该界面
				mHandler.removeCallbacksAndMessages(null);
				closeProgressDialogNew();
				closeMessageDialog();
				KstDialogUtil.getInstance().removeDialog(context);
				finish();
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						EventBus.getDefault().post(new ReloadChangeTabEvent(R.id.layout_bottom_groups2));
					}
				}, 200L);
				overridePendingTransition(R.anim.text_slide_in_right, R.anim.text_slide_out_left);
				break;
			default:;
			}
		};
	};

	/**
	 * Receives the result of the sync posted by message 13, using the same tag. Success becomes
	 * 88; failure becomes 84 carrying getResultCode as obj. Exceptions are logged so bus delivery
	 * continues.
	 */
	@Subscriber(tag = "tag_addoredit_scence")
	public synchronized void onAsyncTaskResult(final LocalSyncDoneEvent event) {
		try {
			LogUtil.e("返回:" + event);
			if (event.isSuccess()) {
				mHandler.sendEmptyMessage(88);
			} else {
				mHandler.obtainMessage(84, event.getResultCode()).sendToTarget();
			}
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}
	}

	/**
	 * Receives results for the syncs posted from synRepeaterConfirm under the confirm tag, mapping
	 * them to 488 or 484.
	 */
	@Subscriber(tag = "tag_addoredit_scence_confirm")
	public synchronized void onAsyncTaskResultXX(final LocalSyncDoneEvent event) {
		try {
			LogUtil.e(">>返回:" + event);
			if (event.isSuccess()) {
				mHandler.sendEmptyMessage(488);
			} else {
				mHandler.obtainMessage(484, event.getResultCode()).sendToTarget();
			}
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}
	}

	/**
	 * Offers two ways out of the 10220 result, and each rewrites the account's LocalSyncEntity
	 * before posting a new LocalSyncEvent under the confirm tag. If no record is found or it is
	 * empty, the dialog just closes: no progress dialog is shown and no timeout is armed.
	 */
	private void synRepeaterConfirm(final String resultCodeX) {
		if (resultCodeX != null && "10220".equals(resultCodeX)) {
			new AlertDialog.Builder(context).setTitle(getString(R.string.t_Prompt)).setMessage(getString(R.string.v_sync_diff))
					.setNegativeButton(getString(R.string.v_updatef_local), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface paramDialogInterface, int paramInt) {
							paramDialogInterface.dismiss();
							//本地同步
							LocalSyncEntity localSyncEntity = LocalSyncEntityDaoImpl.getInstance().findObjByAccount(SharedPreferencesUtils.getInstance().getUserName());
							if (localSyncEntity != null && !localSyncEntity.isEmpty()) {
								String currDateN = RemoteUtils.getInstance().getCurrDateNow();
								// The key is the user name plus "_serverlastupdatedate"; when it
								// is absent the current time from getCurrDateNow is used.
								String serverLastUpdate = SharedPreferencesUtils.getInstance().getStringValByKey(
										SharedPreferencesUtils.getInstance().getUserName() + "_serverlastupdatedate", currDateN);
								LogUtil.e("currDateN=" + currDateN + " serverLastUpdate=" + serverLastUpdate);
								localSyncEntity.setLastupdatetime(serverLastUpdate);

								LocalSyncEntityDaoImpl.getInstance().updateLocalSyncEntity(localSyncEntity);
								KstDialogUtil.getInstance().showProgressDialog(context, 0, "");
								EventBus.getDefault().post(new LocalSyncEvent(true, false, "tag_addoredit_scence_confirm"));
								mHandler.sendEmptyMessageDelayed(7778, 50000L);
							}
						}
					}).setPositiveButton(getString(R.string.v_updatef_server), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface paramDialogInterface, int paramInt) {
							paramDialogInterface.dismiss();
							//强制更新
							LocalSyncEntity localSyncEntity = LocalSyncEntityDaoImpl.getInstance().findObjByAccount(SharedPreferencesUtils.getInstance().getUserName());
							if (localSyncEntity != null && !localSyncEntity.isEmpty()) {

								// This branch blanks lastsyntime and stamps lastupdatetime with
								// now, and posts with false as the first flag. The other branch
								// keeps lastsyntime and posts with true.
								localSyncEntity.setLastsyntime("");
								localSyncEntity.setLastupdatetime(RemoteUtils.getInstance().getCurrDateNow());
								LocalSyncEntityDaoImpl.getInstance().updateLocalSyncEntity(localSyncEntity);
								KstDialogUtil.getInstance().showProgressDialog(context, 0, "");
								EventBus.getDefault().post(new LocalSyncEvent(false, false, "tag_addoredit_scence_confirm"));
								// Both branches show a progress dialog and arm 7778 as a 50 s
								// timeout, which 484 or 488 cancel.
								mHandler.sendEmptyMessageDelayed(7778, 50000L);
							}

						}
					}).create().show();
		}
	}

	/**
	 * Untagged AddSceneEvent. The carried item is appended and the list redrawn; null events or
	 * events without an item are ignored.
	 */
	@Subscriber
	public void onAsyncTaskResult(final AddSceneEvent event) {
		try {
			LogUtil.e("AddSceneEvent " + event);
			if (event != null && event.getSceneItemEntity() != null) {
				LogUtil.e("elec sendByte" + event.getSceneItemEntity().getElecSendByte());
				sceneItemList.add(event.getSceneItemEntity());
				refreshUi(sceneItemList);
			}
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}
	}

	/**
	 * Same handling as the untagged AddSceneEvent subscriber, for events posted with the
	 * "tag_add_zwaretiming" tag.
	 */
	@Subscriber(tag = "tag_add_zwaretiming")
	public void onAsyncTaskResultxx(final AddSceneEvent event) {
		try {
			LogUtil.e("tag_add_zwaretiming=" + event);
			if (event != null && event.getSceneItemEntity() != null) {
				LogUtil.e("elec sendByte" + event.getSceneItemEntity().getElecSendByte());
				sceneItemList.add(event.getSceneItemEntity());
				refreshUi(sceneItemList);
			}
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}
	}

	/**
	 * Latest change request. Its item and EditText are where the popup OK button and the inline
	 * send button write the delay. Each new event replaces it, and it is null until the first one
	 * arrives.
	 */
	private SceneItemChangeEvent eventTmp;

	/**
	 * Handled only when the event carries an EditText. That field is made focusable and focused,
	 * the event is kept in eventTmp, and the delay popup opens.
	 */
	@Subscriber
	public void onAsyncTaskResult(final SceneItemChangeEvent event) throws Exception {
		if (event != null) {
			LogUtil.e("收到修改请求:" + event);
			if (event != null && event.getEditText() != null) {
				event.getEditText().setFocusable(true);
				event.getEditText().setFocusableInTouchMode(true);
				event.getEditText().requestFocus();
				LogUtil.e("显示输入框:");
				eventTmp = event;
				showEdit();
			}
		}
	}

	/**
	 * Checks run in order: a name, then an icon, then at least one item, and the first missing one
	 * shows its prompt. The scene is then inserted on first save or updated, its stored items are
	 * deleted for this user, and every list entry is re-added. All DAO calls run on the calling
	 * thread.
	 */
	private void saveOrUpdateScene() {
		if (RemoteUtils.isEmpty(text_scene_name.getText().toString())) {
			ToastUtil.getInstance().showToast(context, getString(R.string.t_plsinputscence));
		} else if (sceneResIdIndex.get() == -1) {
			ToastUtil.getInstance().showToast(context, getString(R.string.v_plschoice_res));
		} else if (sceneItemList != null && sceneItemList.size() > 0) {
			KstDialogUtil.getInstance().showProgressDialog(context, 0, getString(R.string.v_saveing));
			if (sceneEntity == null) {
				sceneEntity = new SceneEntity();
				sceneEntity.setUserAccount(SharedPreferencesUtils.getInstance().getUserName());
				sceneEntity.setOwnerAccount(SharedPreferencesUtils.getInstance().getUserName());
				// The main key and the scene id are two separate UUIDs.
				sceneEntity.setMainKeyId(RemoteUtils.getInstance().getUUID());
				sceneEntity.setSceneId(RemoteUtils.getInstance().getUUID());
				sceneEntity.setSceneName(text_scene_name.getText().toString());
				sceneEntity.setSceneResId(sceneResIdIndex.get());
				SceneEntityDaoImpl.getInstance().addSceneEntity(sceneEntity);
			} else {
				sceneEntity.setSceneName(text_scene_name.getText().toString());
				sceneEntity.setSceneResId(sceneResIdIndex.get());
				SceneEntityDaoImpl.getInstance().updateSceneEntity(sceneEntity);
			}

			// 明细
			SceneEntityDaoImpl.getInstance().deleteSceneItemBySceneId(sceneEntity.getSceneId(),SharedPreferencesUtils.getInstance().getUserName(), SharedPreferencesUtils.getInstance().getUserName());

			// Items already saved keep their ids. An item added this session has an empty
			// mainKeyId and gets fresh UUIDs for the key and item id plus the current account;
			// every item is bound to this scene id.
			for (int i = 0; i < sceneItemList.size(); i++) {
				SceneItemEntity sceneItemEntity = sceneItemList.get(i);
				if (RemoteUtils.isEmpty(sceneItemEntity.getMainKeyId())) {
					sceneItemEntity.setMainKeyId(RemoteUtils.getInstance().getUUID());
					sceneItemEntity.setSceneItemId(RemoteUtils.getInstance().getUUID());
					sceneItemEntity.setUserAccount(SharedPreferencesUtils.getInstance().getUserName());
				}
				sceneItemEntity.setSceneId(sceneEntity.getSceneId());
				SceneEntityDaoImpl.getInstance().addSceneItemEntity(sceneItemEntity);
			}
			// The progress dialog opened above stays up until the handler receives a sync result
			// or the 50 s fallback fires.
			mHandler.sendEmptyMessage(13);// 同步
		} else {
			ToastUtil.getInstance().showToast(context, getString(R.string.t_pls_addequ));
		}
	}

	private PopupWindow simplePopup;
	private View simple_popupView = null;
	private Button confrim_btn_ok;
	private Button confrim_btn_cancel;
	private EditText edittext_name;
	private ImageButton imgbtn_close_;
	private TextView textview_syc_tip;
	/**
	 * 输入的内容
	 */
	private String edittext_value;

	/**
	 * True only while a popup exists and is displayed; onDismissSearchView resets the reference
	 * when it closes.
	 */
	public boolean isShowing() {
		return simplePopup != null && simplePopup.isShowing();
	}

	/**
	 * Builds a new popup on each call, dismissing any that is already open. When NetUtil.checkNet
	 * returns -1 it only shows the no-network toast.
	 */
	public void showPopWin() {

		if (isShowing()) {
			simplePopup.dismiss();
		}
		int netFlg = NetUtil.checkNet();
		if (netFlg == -1) {
			ToastUtil.getInstance().showToast(context, R.string.net_not_connect);
			return;
		}

		LayoutInflater layInflater = getLayoutInflater();
		simple_popupView = layInflater.inflate(R.layout.simple_1textview_popup, null);
		imgbtn_close_ = (ImageButton) simple_popupView.findViewById(R.id.imgbtn_close_);
		imgbtn_close_.setOnClickListener(this);

		edittext_name = (EditText) simple_popupView.findViewById(R.id.edittext_name);

		confrim_btn_cancel = (Button) simple_popupView.findViewById(R.id.confrim_btn_cancel);
		confrim_btn_cancel.setText(getString(R.string.cancel));
		confrim_btn_cancel.setOnClickListener(this);

		confrim_btn_ok = (Button) simple_popupView.findViewById(R.id.confrim_btn_ok);
		confrim_btn_ok.setOnClickListener(this);
		confrim_btn_ok.setText(getString(R.string.ok));

		textview_syc_tip = (TextView) simple_popupView.findViewById(R.id.textview_syc_tip);
		textview_syc_tip.setText(getString(R.string.t_input_delaytime));

		edittext_name.setHint(getString(R.string.t_input_delaytime));
		// Numeric keyboard plus a two-character limit allow at most 99. The OK handler then caps
		// the value at 60, so "75" passes this filter but is rejected on OK.
		edittext_name.setInputType(InputType.TYPE_CLASS_NUMBER);
		InputFilter[] filterArray = new InputFilter[1];
		filterArray[0] = new InputFilter.LengthFilter(2);
		edittext_name.setFilters(filterArray);

		if (eventTmp != null) {
			// Pre-fills the item's current delay. A null or "0" sleep time shows an empty field
			// with the hint instead.
			if (eventTmp.getItem().getSleepTime() != null && !"0".equals(eventTmp.getItem().getSleepTime())) {
				edittext_name.setText(eventTmp.getItem().getSleepTime());
				edittext_name.setSelection(eventTmp.getItem().getSleepTime().length());// 将光标移至文字末尾
			} else {
				edittext_name.setText("");
			}
		}

		// Fills the screen in both directions, with black_bg applied by PopupWindowUtil.initPopup.
		simplePopup = new PopupWindow(simple_popupView, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);

		PopupWindowUtil.initPopup(simplePopup, getResources().getDrawable(R.drawable.black_bg));

		// 显示弹出信息
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Skips showing once the activity is finishing. The dismiss listener then drops
				// the reference so the next call starts fresh.
				if (!isFinishing()) {
					simplePopup.showAtLocation(simple_popupView, Gravity.CENTER, 0, 0);
					simplePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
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
	 * Dismisses if still visible and nulls simplePopup, so isShowing returns false until
	 * showPopWin builds a new one.
	 */
	public void onDismissSearchView() {
		if (simplePopup != null) {
			if (simplePopup.isShowing()) {
				simplePopup.dismiss();
			}
			simplePopup = null;
		}
	}

	public void closePopup(View paramView) {
		dismissSearchView();
	}

	/**
	 * Only dismisses; the reference is cleared by the dismiss listener that calls
	 * onDismissSearchView.
	 */
	public void dismissSearchView() {
		if (isShowing() && simplePopup != null) {
			simplePopup.dismiss();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onClick(View view2) {
		switch (view2.getId()) {
		// Steps the icon strip back by one button width plus 24 px, clamped at 0. Example: scrollX
		// 300 and width 120 give 156.
		case R.id.left_iv:
			int width1 = scene_radio_btn1.getMeasuredWidth() ;
			LogUtil.e("scene_radio_btn1.getMeasuredWidth()=" + scene_radio_btn1.getMeasuredWidth());
			int left1 = pic_hs.getScrollX() - width1 - 24;
			if (left1 < 0) {
				left1 = 0;
			}
			pic_hs.smoothScrollTo(left1, 0);
			break;
		// Steps forward by one button width plus 24 px, with 14 px more once scrollX passes 280.
		// Example: scrollX 300 and width 120 give 444 + 14 = 458.
		case R.id.right_iv:
			int width = scene_radio_btn1.getMeasuredWidth() ;
			LogUtil.e("pic_hs.getMeasuredWidth()=" + pic_hs.getMeasuredWidth() + "pic_hs.getScrollX()=" + pic_hs.getScrollX() + " scene_radio_btn1.getMeasuredWidth()=" + scene_radio_btn1.getMeasuredWidth());

			int right1 = pic_hs.getScrollX() + width + 24;
			if (pic_hs.getScrollX() > 280) {
				right1 = right1 + 14;
			}
			pic_hs.smoothScrollTo(right1, 0);
			break;
		case R.id.config_addscene_btn:
			// Opens the item picker with sceneFlag "1".
			Intent intent = new Intent(this, EqumentChoiceActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("sceneFlag", "1");
			startActivity(intent);
			overridePendingTransition(R.anim.text_slide_in_right, R.anim.text_slide_out_left);

			break;
		case R.id.imgbtn_close_:
			closePopup(simple_popupView);
			break;
		case R.id.confrim_btn_ok:
			// An empty field shows a prompt and leaves the popup open.
			if (edittext_name == null || edittext_name.getText() == null || "".equalsIgnoreCase(edittext_name.getText().toString())) {
				ToastUtil.getInstance().showToast(this, getString(R.string.t_pls_inputtime));
			} else {
				edittext_value = edittext_name.getText().toString();
				// Values over 60 clear the field and keep the popup open. Example: "45" is written
				// to the item and closes the popup, while "61" is rejected.
				if (Integer.parseInt(edittext_value) > 60) {
					edittext_name.setText("");
					ToastUtil.getInstance().showToast(this, getString(R.string.t_timemustless60s));
					return;
				}
				if (eventTmp != null) {
					eventTmp.getEditText().setText(edittext_value);
					eventTmp.getItem().setSleepTime(edittext_value);
					refreshUi(sceneItemList);
				}
				closePopup(simple_popupView);
			}
			break;
		case R.id.confrim_btn_cancel:
			closePopup(view2);
			break;
		case R.id.image_fragment_top_back:
			finish();
			overridePendingTransition(R.anim.text_slide_in_right, R.anim.text_slide_out_left);
			break;
		case R.id.textview_fragment_right_name:
			// Saving an existing scene is allowed only when isRepeaterOwner accepts the current
			// user for the scene's owner account. A scene not yet saved skips this check.
			if (sceneEntity != null && !RemoteUtils.getInstance().isRepeaterOwner(SharedPreferencesUtils.getInstance().getUserName(), sceneEntity.getOwnerAccount())) {
				ToastUtil.getInstance().showToast(context,R.string.settingNotOwner);
				return;
			}
			saveOrUpdateScene();
			break;
		default:;
		}

	}

	@Override
	public void finish() {
		// 关闭前隐藏软键盘
		hideKeyBoard(getWindow().getDecorView());
		super.finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		LogUtil.ee("=============ondestory()");
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mHandler.removeCallbacksAndMessages(null);						
			}
		}, 500);
	}
}
