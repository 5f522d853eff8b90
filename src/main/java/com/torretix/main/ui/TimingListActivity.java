/*
 * Shows the timing entries stored for one electrical device, and drives deleting and switching
 * them through a chain of EventBus events and handler messages. onCreate reads the electrical uuid
 * from the intent and loads the electrical and its repeater. It then fills the list from the
 * timing DAO on a worker thread, and the rows come back through the hander field. Item actions
 * arrive as TimingChangeEvent, and after owner and network checks a delete goes to message 13 and
 * a switch to message 6; each of these posts a sync event and arms a timeout on handler. Result
 * subscribers turn each returned event into a message code, and handler then posts the next stage,
 * shows an error, offers a resync choice on code "10220", or reloads the list, with most result
 * messages first clearing pending timeouts through removeCallbacksAndMessages(null).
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
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.torretix.main.BaseApplication;
import com.torretix.main.R;
import com.torretix.main.adapter.TimingListAdapter;
import com.torretix.main.bus.EventBus;
import com.torretix.main.bus.LocalSyncDoneEvent;
import com.torretix.main.bus.LocalSyncEvent;
import com.torretix.main.bus.LocalSyncNotEvent;
import com.torretix.main.bus.LocalSyncTimingDoneEvent;
import com.torretix.main.bus.LocalSyncTimingEvent;
import com.torretix.main.bus.RepeaterRequestEvent;
import com.torretix.main.bus.RepeaterResponseEvent;
import com.torretix.main.bus.TimingChangeEvent;
import com.torretix.main.constant.IRemoteConstant;
import com.torretix.main.dao.ElectricalDaoImpl;
import com.torretix.main.dao.LocalSyncEntityDaoImpl;
import com.torretix.main.dao.RepearterDaoImpl;
import com.torretix.main.dao.TimingEntityDaoImpl;
import com.torretix.main.domain.Electrical;
import com.torretix.main.domain.LocalSyncEntity;
import com.torretix.main.domain.Repeater;
import com.torretix.main.domain.TimingEntity;
import com.torretix.main.kstTool.KstDialogUtil;
import com.torretix.main.kstTool.WeakHandlerO;
import com.torretix.main.pojo.ResultCheckVo;
import com.torretix.main.pojo.WriteRepeaterVo;
import com.torretix.main.task.KstThreadO;
import com.torretix.main.task.TaskItemO;
import com.torretix.main.task.TaskObjectListener;
import com.torretix.main.tlv.TLVParseUtils;
import com.torretix.main.util.LogUtil;
import com.torretix.main.util.NetUtil;
import com.torretix.main.util.RemoteUtils;
import com.torretix.main.util.SharedPreferencesUtils;
import com.torretix.main.util.ToastUtil;
import com.torretix.main.util.XEncryptByteUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public class TimingListActivity extends BaseActivity implements View.OnClickListener {

	private Context context;
	private TextView image_fragment_top_back;
	private TextView textview_fragment_top_name;
	private TextView textview_fragment_right_name;
	/**
	 * Created in initData before the first load, because getTimingEntityList calls refresh on it
	 * right away.
	 */
	private TimingListAdapter timingListAdapter = null;
	/**
	 * Replaced rather than filled when a load finishes: message 99200 assigns the DAO's list to
	 * this field, and reflushUI hands whichever list is current to the adapter.
	 */
	private List<TimingEntity> timingEntityList = null;
	private ListView listView = null;
	private int currentpage = 1 ;
	private int totalpage ;
	/**
	 * Read from the "electricaluuId" intent extra. It selects the timing rows and the electrical,
	 * and it is passed on to AddOrEditTimingActivity.
	 */
	private String electricaluuId = null ;
	private Electrical electricalX = null ;
	/**
	 * Looked up once in initData through the electrical's repeater uuid. The owner checks, the
	 * network and SSID checks and the sync events of messages 6 and 13 all read it, so it must be
	 * set before any click or TimingChangeEvent is handled.
	 */
	private Repeater repeaterX = null ;
	/**
	 * Registration here pairs with unregister in onDestroy. The intent extra is read before
	 * initData because initData queries by electricaluuId.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.timing_layout);
		EventBus.getDefault().register(this);
		BaseApplication.getInstance().addActivity(this);
		context = this ;
		
		initView();
		if(getIntent()!=null)
		{
			electricaluuId = getIntent().getStringExtra("electricaluuId");
			LogUtil.e("electricaluuId="+electricaluuId);
		}
		
		initData();
	}

	/**
	 * Only binds the views; listeners and texts are set in initData, after the data objects exist.
	 */
	public void initView() {
		

		listView = (ListView) findViewById(R.id.device_timing_lv);
		image_fragment_top_back = (TextView) findViewById(R.id.image_fragment_top_back);
		textview_fragment_top_name = (TextView) findViewById(R.id.textview_fragment_top_name);
		textview_fragment_right_name = (TextView) findViewById(R.id.textview_fragment_right_name);
		

	}

	public void initData() {
		timingEntityList = new ArrayList<TimingEntity>();
		// The adapter starts with the empty list and must exist before getTimingEntityList, which
		// clears and refreshes it at once.
		timingListAdapter = new TimingListAdapter(this, R.layout.timing_item, timingEntityList);

		// The query runs on a worker thread, so rows reach the list later through message 99200;
		// currentpage is still 1 here.
		getTimingEntityList(currentpage, true);
		listView.setAdapter(timingListAdapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});
		
		// Both lookups are scoped by the current user name from SharedPreferencesUtils, and the
		// repeater is found through the electrical's repeater uuid.
		electricalX = ElectricalDaoImpl.getInstance().findElectricalByUuId(electricaluuId
				, SharedPreferencesUtils.getInstance().getUserName());
		
		repeaterX  = RepearterDaoImpl.getInstance().findRepeaterByUUid(electricalX.getRepeateruuId()
				, SharedPreferencesUtils.getInstance().getUserName());
		
		
		image_fragment_top_back.setOnClickListener(this);
		textview_fragment_top_name.setText(getString(R.string.v_timing_list));
		// The right title view becomes the add button: it gets a selector built from bg_title_add
		// and bg_title_add_s, and its text is cleared.
		textview_fragment_right_name.setBackgroundDrawable(RemoteUtils.getInstance().newSelector(context
				.getResources().getDrawable(R.drawable.bg_title_add), context
				.getResources().getDrawable(R.drawable.bg_title_add_s)));
		textview_fragment_right_name.setText("");
		textview_fragment_right_name.setOnClickListener(this);

	}

	/**
	 * 获取数据
	 */
	private void getTimingEntityList(final  int currentpage	, boolean isrefreshui) {

		// Clearing and refreshing first empties the shown rows at once, so an entry deleted a
		// moment ago vanishes before the worker finishes the new query.
		timingEntityList.clear();
		timingListAdapter.refresh(timingEntityList);
		// TaskItemO runs getObject on the KstThreadO started below. update is left empty, and
		// results go back as hander messages instead of through the return value, which is always
		// null.
		TaskItemO item = new TaskItemO(this);
		item.setListener(new TaskObjectListener() {

			@Override
			@SuppressWarnings("unchecked")
			public <T> void update(T obj) {

			}

			@Override
			public <T> T getObject() {

				if (context != null) {
					
				// Queries every timing row for this electrical and user; nothing here splits the
				// result into pages.
				List<TimingEntity> listTimingEntity =  TimingEntityDaoImpl.getInstance().findListByelectricaluuId(electricaluuId, SharedPreferencesUtils.getInstance()
						.getUserName());
					
					// Only a null list sends 99400, which toasts v_nottimingdata. An empty list
					// still goes through 99200 and shows no rows.
					if (listTimingEntity == null) {
						hander.sendEmptyMessage(99400);
						return null;
					}
					Message msg = hander.obtainMessage();
					msg.obj = listTimingEntity;
					msg.what = 99200;
					hander.sendMessage(msg);
					
				}
				return null;
			}
		});

		// A new thread is started on every call, so two quick reloads can overlap, and the last
		// 99200 message to arrive decides the shown list.
		Thread pAccountThread = new KstThreadO(item, handler);
		pAccountThread.start();
		
	
	}

	/**
	 * Receives only load results: 99200 carries the DAO's list, and 99400 means the DAO returned
	 * null.
	 */
	Handler hander = new WeakHandlerO(TimingListActivity.this) {
		
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			
			int what = msg.what;
			switch (what) {
			case 99200:
				// Swaps in the loaded list as the field that reflushUI and later refreshes read.
				timingEntityList = (List<TimingEntity>) msg.obj;
				reflushUI();
				break;
			case 99400:
				// The WeakReference is read back at once while the context field still holds the
				// activity, so the toast gets this activity; the same pattern is used for every
				// toast below.
				ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.v_nottimingdata));
				
				break;
			default:
				break;
			}
		}
	};

	/**
	 * runOnUiThread lets this be called from any thread. It shows the list and passes the current
	 * timingEntityList to the adapter, which also redraws in-memory changes such as a switch state
	 * set back after a cancelled dialog.
	 */
	private synchronized void reflushUI() {

		runOnUiThread(new Runnable() {

			@Override
			public void run() {

				listView.setVisibility(View.VISIBLE);

				LogUtil.e("reflushUI size  "+timingEntityList.size());
				timingListAdapter.refresh(timingEntityList);
			

			}
		});

	}
	
	/**
	 * Result of the delete's second stage, posted by message 98: success becomes 88, and failure
	 * becomes 84 with the result code as obj.
	 */
	@Subscriber(tag = "tag_delete_timing_requment_list")
	public synchronized void onAsyncTaskResult(LocalSyncDoneEvent event) {
		try {
			LogUtil.e("返回:" + event);

			if (event.isSuccess()) {
				handler.sendEmptyMessage(88);
			} else {
				
				handler.obtainMessage(84,
						event.getResultCode()).sendToTarget();
			}
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}
	}
	
	/**
	 * Result of the resync that synRepeaterConfirm starts after code "10220": success becomes 488,
	 * failure 484.
	 */
	@Subscriber(tag = "tag_delete_timing_requment_list_confirm")
	public synchronized void onAsyncTaskResultXX(LocalSyncDoneEvent event) {
		try {
			LogUtil.e(">>返回:" + event);

			if (event.isSuccess()) {
				handler.sendEmptyMessage(488);
			} else {
				
				handler.obtainMessage(484,
						event.getResultCode()).sendToTarget();
			}
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}
	}
	
	/**
	 * Drives every multi-step operation. A delete runs 13, then 98 or 94, then 88 or 84, and 488
	 * or 484 after a resync. A switch runs 6, then 198 or 194, then 188 or 184, and 44198/44194 or
	 * 44188/44184 after resyncs. Timeouts are either Runnables posted here or the delayed messages
	 * 7778, 447778 and 557778, so removeCallbacksAndMessages(null) on this handler cancels both
	 * kinds at once.
	 */
	Handler handler = new WeakHandlerO(TimingListActivity.this) {
		@Override
		public void handleMessage(Message msg) {
			// Once getWeakRefObject() returns null the message is only logged, so no dialog or
			// toast is touched after the activity reference is gone.
			if (getWeakRefObject() == null) {
				LogUtil.e("####finish " + "  message=" + msg.toString());
			} else {
				switch (msg.what) {
				
				 // Starts the switch sync. Earlier callbacks are not cleared here; the 50 s
				 // Runnable stays armed until a later result message removes it, and if none
				 // arrives it closes the dialogs and toasts t_opttimeout.
				 case 6:
					 EventBus.getDefault().post(new LocalSyncTimingEvent(repeaterX.getRepeateruuId(), "tag_update_timing_list"));
					 handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							KstDialogUtil.getInstance().removeDialog(context);
							closeProgressDialogNew();
							closeMessageDialog();
							ToastUtil.getInstance().showToast(
									new WeakReference<Context>(context).get(),
									getString(R.string.t_opttimeout));
						}
					}, 50000);
					 break;
					 
				 // Switch failure from a repeater response. obj is the request's WriteRepeaterVo,
				 // whose entity already holds the new state written by updateTimingStateGO.
				 case 7:
					 ToastUtil.getInstance().showToast(
							 new WeakReference<Context>(context).get(),
							 getString(R.string.t_update_fail));
					 WriteRepeaterVo failedRepeaterVo = (WriteRepeaterVo) msg.obj;
					 if (failedRepeaterVo != null) {
						 // 更新失败，恢复原来的开关状态
						 TimingEntity failedTimingEntity = failedRepeaterVo.getTimingEntity();
						 // Flips 0 and 1: a switch-on that stored 1 is written back as 0, and the
						 // reload below then shows the stored value.
						 failedTimingEntity.setState(failedTimingEntity.getState() == 0 ? 1 : 0);
						 TimingEntityDaoImpl.getInstance().updateTimingEntity(failedTimingEntity);
					 }
					 getTimingEntityList(currentpage, true);
					 break;
					 
				 // The row is removed from the local database before the sync is posted, so the
				 // reload after 88 or 488 no longer finds it. This timeout is 60 s instead of 50
				 // s.
				 case 13:
					 WriteRepeaterVo deleteRepeaterVo = (WriteRepeaterVo) msg.obj;
					 TimingEntityDaoImpl.getInstance().deleteTimingEntity(deleteRepeaterVo.getTimingEntity());
					 EventBus.getDefault().post(new LocalSyncTimingEvent(repeaterX.getRepeateruuId(), "tag_delete_timing_list"));
					 handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							KstDialogUtil.getInstance().removeDialog(context);
							closeProgressDialogNew();
							closeMessageDialog();
							ToastUtil.getInstance().showToast(
									new WeakReference<Context>(context).get(),
									getString(R.string.t_opttimeout));
						}
					}, 60000);
					 break;
				
				 // The delete's first sync stage succeeded: the 60 s timeout is cleared, the
				 // second stage is posted under tag_delete_timing_requment_list, and a new 50 s
				 // timeout is armed.
				 case 98:
					 handler.removeCallbacksAndMessages(null);
					 
					 EventBus.getDefault().post(new LocalSyncNotEvent(true, "tag_delete_timing_requment_list"));
					 handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							KstDialogUtil.getInstance().removeDialog(context);
							closeProgressDialogNew();
							closeMessageDialog();
							
							ToastUtil.getInstance().showToast(
									new WeakReference<Context>(context).get(),
									getString(R.string.t_opttimeout));
						}
					}, 50000);
					 break;
					 
				 // The delete's first stage failed. Everything is closed and the text
				 // IRemoteConstant gives for the code is toasted if there is one; unlike 84, there
				 // is no "10220" resync choice here.
				 case 94:
					 handler.removeCallbacksAndMessages(null);
					 KstDialogUtil.getInstance().removeDialog(context);
						closeProgressDialogNew();
						closeMessageDialog();
						// String.valueOf turns a null obj into the text "null", so the lookup
						// never receives null.
						String errorCode_94 = String.valueOf(msg.obj);
						
						if (!RemoteUtils.isEmpty(IRemoteConstant
								.getErrorCodeMsg(errorCode_94))) {
							ToastUtil.getInstance().showToast(
									new WeakReference<Context>(context).get(),
									IRemoteConstant.getErrorCodeMsg(errorCode_94));
						}
					 break;
				 // Delete fully synced: the timeout is cleared, dialogs close, t_delete_success is
				 // toasted and the list reloads from the database.
				 case 88:
					 handler.removeCallbacksAndMessages(null);
					 KstDialogUtil.getInstance()
						.removeDialog(
						context);
					 ToastUtil.getInstance().showToast(
								new WeakReference<Context>(context).get(),
								getString(R.string.t_delete_success));
						closeProgressDialogNew();
						closeMessageDialog();
						
						getTimingEntityList(currentpage, true);
					break;
					
					// The repeater rejected the delete. Only the KstDialogUtil dialog is removed
					// and the in-memory rows are redrawn, with no reload.
					case 14:
						KstDialogUtil.getInstance().removeDialog(context);
						ToastUtil.getInstance().showToast(
								new WeakReference<Context>(context).get(),
								getString(R.string.t_delete_fail));
						reflushUI();
						break;
					
					// The delete's second stage failed. Code "10220" opens the resync dialog of
					// synRepeaterConfirm and stops here; any other code shows its mapped message
					// when one exists.
					case 84:
				 		 handler.removeCallbacksAndMessages(null);
				 		 KstDialogUtil.getInstance().removeDialog(context);
				 		 closeProgressDialogNew();
				 		 closeMessageDialog();
				 		 String errorCode = String.valueOf(msg.obj);
						if (errorCode != null
								&& "10220".equals(errorCode)) {
							synRepeaterConfirm(errorCode);
							break;
						}
						KstDialogUtil.getInstance().removeDialog(context);
						if (!RemoteUtils.isEmpty(IRemoteConstant
								.getErrorCodeMsg(errorCode))) {
							ToastUtil.getInstance().showToast(
									new WeakReference<Context>(context).get(),
									IRemoteConstant.getErrorCodeMsg(errorCode));
						}
						break;
					
					// The switch's second stage failed; code "10220" goes to synRepeaterConfirm2,
					// whose resync answers as 44188 or 44184.
					case 184:
						handler.removeCallbacksAndMessages(null);
						KstDialogUtil.getInstance().removeDialog(context);
						String errorCode_184 = String.valueOf(msg.obj);
						if (errorCode_184 != null
								&& "10220".equals(errorCode_184)) {
							synRepeaterConfirm2(errorCode_184);
							break;
						}
						KstDialogUtil.getInstance().removeDialog(context);
						if (!RemoteUtils.isEmpty(IRemoteConstant
								.getErrorCodeMsg(errorCode_184))) {
							ToastUtil
									.getInstance()
									.showToast(
											new WeakReference<Context>(
													context).get(),
											IRemoteConstant
													.getErrorCodeMsg(errorCode_184));
						}
						break;
					
					// The switch's first stage failed; code "10220" goes to synRepeaterConfirm3,
					// whose resync answers as 44198 or 44194.
					case 194:
						
						handler.removeCallbacksAndMessages(null);
						KstDialogUtil.getInstance().removeDialog(context);
						closeProgressDialogNew();
						closeMessageDialog();
						
						String errorCode_194 = String.valueOf(msg.obj);
						if (errorCode_194 != null
								&& "10220".equals(errorCode_194)) {
							synRepeaterConfirm3(errorCode_194);
							break;
						}
						KstDialogUtil.getInstance().removeDialog(context);
						if (!RemoteUtils.isEmpty(IRemoteConstant
								.getErrorCodeMsg(errorCode_194))) {
							ToastUtil
									.getInstance()
									.showToast(
											new WeakReference<Context>(
													context).get(),
											IRemoteConstant
													.getErrorCodeMsg(errorCode_194));
						}
						break;
					// Switch fully synced: the timeout is cleared and the dialogs close before the
					// reload.
					case 188:
						
						handler.removeCallbacksAndMessages(null);
						
						
						KstDialogUtil.getInstance()
						.removeDialog(
								context);
						ToastUtil.getInstance().showToast(
								new WeakReference<Context>(context).get(),
								getString(R.string.v_edit_success));
						closeProgressDialogNew();
						closeMessageDialog();
						
						// Reloads from the database: the sync has rebuilt the timing rows under new
						// ids, so the rows in memory would no longer match (a delete would miss).
						getTimingEntityList(currentpage, true);
						break;
					// The switch's first stage succeeded. The timeout is replaced and the second
					// stage is posted under tag_update_timing_requment_list, whose result comes
					// back as 188 or 184.
					case 198:
						handler.removeCallbacksAndMessages(null);
						
						EventBus.getDefault().post(new LocalSyncNotEvent(true, "tag_update_timing_requment_list"));
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								KstDialogUtil.getInstance().removeDialog(context);
								closeProgressDialogNew();
								closeMessageDialog();
								ToastUtil.getInstance().showToast(
										new WeakReference<Context>(context).get(),
										getString(R.string.t_opttimeout));
							}
						}, 50000);
						break;
					
					// The resync after a delete failed. No further resync choice is offered, only
					// the mapped error text.
					case 484:
						
						handler.removeCallbacksAndMessages(null);
						
						KstDialogUtil
								.getInstance()
								.removeDialog(
										context);
						
						
						closeProgressDialogNew();
						closeMessageDialog();

						String errorCode_484 = String.valueOf(msg.obj);
						if (!RemoteUtils.isEmpty(IRemoteConstant
								.getErrorCodeMsg(errorCode_484))) {
							ToastUtil.getInstance().showToast(
									new WeakReference<Context>(context).get(),
									IRemoteConstant.getErrorCodeMsg(errorCode_484));
						}
						break;
					// The resync after a delete succeeded, which ends the delete the same way as
					// 88.
					case 488:
						
						handler.removeCallbacksAndMessages(null);
						
						KstDialogUtil
								.getInstance()
								.removeDialog(
										context);
						
						ToastUtil.getInstance().showToast(
								new WeakReference<Context>(context).get(),
								getString(R.string.t_delete_success));
						closeProgressDialogNew();
						closeMessageDialog();
						getTimingEntityList(currentpage, true);
						break;
					// Fires 50 s after synRepeaterConfirm posts its resync, unless 488 or 484
					// clears it first.
					case 7778:
						handler.removeCallbacksAndMessages(null);
						KstDialogUtil.getInstance().removeDialog(context);
						closeProgressDialogNew();
						closeMessageDialog();
						ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.t_sync_timeout));
						break;
				// The resync of the switch's first stage failed; only the mapped error text is
				// shown.
				case 44194:
						
						handler.removeCallbacksAndMessages(null);
						
						KstDialogUtil
								.getInstance()
								.removeDialog(
										context);
						closeProgressDialogNew();
						closeMessageDialog();

						String errorCode_44194 = String.valueOf(msg.obj);
						if (!RemoteUtils.isEmpty(IRemoteConstant
								.getErrorCodeMsg(errorCode_44194))) {
							ToastUtil.getInstance().showToast(
									new WeakReference<Context>(context).get(),
									IRemoteConstant.getErrorCodeMsg(errorCode_44194));
						}
						break;
				// The resync of the switch's first stage succeeded, so the flow rejoins the normal
				// second stage: it posts the same LocalSyncNotEvent as 198, answered by 188 or
				// 184.
				case 44198:
						handler.removeCallbacksAndMessages(null);
						
						KstDialogUtil
								.getInstance()
								.removeDialog(
										context);
						
						EventBus.getDefault().post(new LocalSyncNotEvent(true, "tag_update_timing_requment_list"));
						
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								KstDialogUtil.getInstance().removeDialog(context);
								closeProgressDialogNew();
								closeMessageDialog();
								ToastUtil.getInstance().showToast(
										new WeakReference<Context>(context).get(),
										getString(R.string.t_opttimeout));
							}
						}, 50000);
						break;
					
				// The resync of the switch's second stage failed; after the dialogs are removed,
				// only the mapped error text is shown.
				case 44184:
						
						handler.removeCallbacksAndMessages(null);
						
						Context context_44184 = new WeakReference<Context>(
								context).get();
						KstDialogUtil.getInstance().removeDialog(context_44184);
						KstDialogUtil
								.getInstance()
								.removeDialog(
										context);

						closeProgressDialogNew();

						String errorCode_44184 = String.valueOf(msg.obj);
						if (!RemoteUtils.isEmpty(IRemoteConstant
								.getErrorCodeMsg(errorCode_44184))) {
							ToastUtil.getInstance().showToast(
									new WeakReference<Context>(context).get(),
									IRemoteConstant.getErrorCodeMsg(errorCode_44184));
						}
						break;
					
				// The resync of the switch's second stage succeeded: v_edit_success is toasted and
				// the list reloads, as in 188.
				case 44188:
						
						handler.removeCallbacksAndMessages(null);
						
						Context context_44188 = new WeakReference<Context>(
								context).get();
						KstDialogUtil.getInstance().removeDialog(context_44188);
						KstDialogUtil
						.getInstance()
						.removeDialog(
								context);
						ToastUtil.getInstance().showToast(
								new WeakReference<Context>(context).get(),
								getString(R.string.v_edit_success));
						
						KstDialogUtil.getInstance().removeDialog(context);
						closeProgressDialogNew();
						closeMessageDialog();
						
						getTimingEntityList(currentpage, true);
						break;
						
					// Timeout of synRepeaterConfirm2's resync. Unlike the other timeouts, it shows
					// a message dialog with t_sync_timeout instead of a toast.
					case 447778:
				 		 handler.removeCallbacksAndMessages(null);
				 		 KstDialogUtil.getInstance().removeDialog(context);
				 		closeProgressDialogNew();
						showMessageDialog(context, getString(R.string.t_Prompt), getString(R.string.t_sync_timeout));
						break;
					
					// Timeout of synRepeaterConfirm3's resync, armed for 50 s and cleared by 44198
					// or 44194.
					case 557778:
						handler.removeCallbacksAndMessages(null);
						KstDialogUtil.getInstance().removeDialog(context);
						closeProgressDialogNew();
						closeMessageDialog();
						ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.t_sync_timeout));
						break;
					default:
						break;
				}
			}
		}
	};
	
	
	/**
	 * Offers a choice between v_updatef_local and v_updatef_server after a delete's second stage
	 * returned "10220". Either button rewrites the user's LocalSyncEntity and posts a
	 * LocalSyncEvent whose result returns under tag_delete_timing_requment_list_confirm. The inner
	 * check repeats the caller's test, so any other code shows nothing.
	 */
	private void synRepeaterConfirm(final String resultCode) {// 10220

		if (resultCode != null && "10220".equals(resultCode)) {
			KstDialogUtil.getInstance().removeDialog(context);
			new AlertDialog.Builder(context)
					.setTitle(getString(R.string.t_Prompt))
					.setMessage(getString(R.string.v_sync_diff))
					.setNegativeButton(getString(R.string.v_updatef_local),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									KstDialogUtil.getInstance().removeDialog(
											context);
									KstDialogUtil.getInstance()
											.showProgressDialog(context, 0, "");

									// The sync record is read per user. When it is null or empty,
									// neither branch posts an event or arms a timeout.
									LocalSyncEntity localSyncEntity = LocalSyncEntityDaoImpl
											.getInstance()
											.findObjByAccount(
													SharedPreferencesUtils
															.getInstance()
															.getUserName());
									if (localSyncEntity != null
											&& !localSyncEntity.isEmpty()) {
										// lastupdatetime becomes the stored
										// "<user>_serverlastupdatedate" preference, with the
										// current date string passed as the default value.
										String currDateN = RemoteUtils
												.getInstance().getCurrDateNow();
										String serverLastUpdate = SharedPreferencesUtils
												.getInstance()
												.getStringValByKey(
														SharedPreferencesUtils
																.getInstance()
																.getUserName()
																+ "_serverlastupdatedate",
														currDateN);
										LogUtil.e("currDateN=" + currDateN
												+ " serverLastUpdate="
												+ serverLastUpdate);
										localSyncEntity
												.setLastupdatetime(serverLastUpdate);
										LocalSyncEntityDaoImpl.getInstance()
												.updateLocalSyncEntity(
														localSyncEntity);

										
											KstDialogUtil
													.getInstance()
													.showProgressDialog(
															context, 0, "");
											// The first LocalSyncEvent flag is true on this button
											// and false on the other one; the result arrives as
											// 488 or 484.
											EventBus.getDefault().post(
													new LocalSyncEvent(
															true,
															false,
															"tag_delete_timing_requment_list_confirm"));

											// Message 7778 reports a timeout if no result clears
											// it within 50 s.
											handler.sendEmptyMessageDelayed(
													7778,
													50000);
									}

								}
							})
					.setPositiveButton(getString(R.string.v_updatef_server),
							new DialogInterface.OnClickListener() {
								// This button resets lastsyntime and stamps lastupdatetime with
								// the current date before posting the resync with a false first
								// flag.
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									KstDialogUtil.getInstance().removeDialog(
											context);
									KstDialogUtil.getInstance()
											.showProgressDialog(context, 0, "");

									LocalSyncEntity localSyncEntity = LocalSyncEntityDaoImpl
											.getInstance()
											.findObjByAccount(
													SharedPreferencesUtils
															.getInstance()
															.getUserName());
									if (localSyncEntity != null
											&& !localSyncEntity.isEmpty()) {
										localSyncEntity.setLastsyntime("");
										localSyncEntity
												.setLastupdatetime(RemoteUtils
														.getInstance()
														.getCurrDateNow());
										LocalSyncEntityDaoImpl.getInstance()
												.updateLocalSyncEntity(
														localSyncEntity);

										KstDialogUtil
												.getInstance()
												.showProgressDialog(context, 0,
														"");
										EventBus.getDefault().post(
												new LocalSyncEvent(
														false,
														false,
														"tag_delete_timing_requment_list_confirm"));

										handler.sendEmptyMessageDelayed(
												7778,
												50000);
									}
								}
							}).create().show();
		}

	}
	
	
	
	// 定时列表的删除
	@Subscriber(tag = "tag_delete_timing_list")
	public synchronized void onAsyncTaskResult(LocalSyncTimingDoneEvent event) {
		// Result of the first delete sync posted by message 13: success becomes 98, failure
		// becomes 94 with the result code.
		try {
			LogUtil.e("返回:" + event);

			if (event.isSuccess()) {
				handler.sendEmptyMessage(98);
			} else {
				
				handler.obtainMessage(94,
						event.getResultCode()).sendToTarget();
			}
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}
	}
	
	/**
	 * Result of the switch's second stage, posted by 198 or 44198. The code is turned into a
	 * String before it is sent, while the other subscribers pass it unchanged and the handler
	 * applies String.valueOf later.
	 */
	@Subscriber(tag = "tag_update_timing_requment_list")
	public synchronized void onAsyncTaskResultX(LocalSyncDoneEvent event) {
		try {
			LogUtil.e("返回:" + event);

			if (event.isSuccess()) {
				handler.sendEmptyMessage(188);
			} else {
				
				handler.obtainMessage(
						184,
						String.valueOf(event.getResultCode()))
						.sendToTarget();
			}
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}
	}
	
	/**
	 * Result of synRepeaterConfirm2's resync: 44188 on success, 44184 with the code on failure.
	 */
	@Subscriber(tag = "tag_update_timing_requment_list_confirm")
	public synchronized void onAsyncTaskResultXa(LocalSyncDoneEvent event) {
		try {
			LogUtil.e("返回:" + event);

			if (event.isSuccess()) {
				handler.sendEmptyMessage(44188);
			} else {
				
				handler.obtainMessage(
						44184,
						event.getResultCode()).sendToTarget();
			}
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}
	}
	
	
	
	/**
	 * Same dialog and record updates as synRepeaterConfirm, but for the switch's second stage. Its
	 * resync reports under tag_update_timing_requment_list_confirm and times out through 447778.
	 */
	private void synRepeaterConfirm2(final String resultCode) {// 10220
		if (resultCode != null && "10220".equals(resultCode)) {
			new AlertDialog.Builder(context)
					.setTitle(getString(R.string.t_Prompt))
					.setMessage(getString(R.string.v_sync_diff))
					.setNegativeButton(getString(R.string.v_updatef_local),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									KstDialogUtil.getInstance().removeDialog(
											context);
									KstDialogUtil.getInstance()
											.showProgressDialog(context, 0, "");

									LocalSyncEntity localSyncEntity = LocalSyncEntityDaoImpl
											.getInstance()
											.findObjByAccount(
													SharedPreferencesUtils
															.getInstance()
															.getUserName());
									if (localSyncEntity != null
											&& !localSyncEntity.isEmpty()) {
										String currDateN = RemoteUtils
												.getInstance().getCurrDateNow();
										String serverLastUpdate = SharedPreferencesUtils
												.getInstance()
												.getStringValByKey(
														SharedPreferencesUtils
																.getInstance()
																.getUserName()
																+ "_serverlastupdatedate",
														currDateN);
										LogUtil.e("currDateN=" + currDateN
												+ " serverLastUpdate="
												+ serverLastUpdate);
										localSyncEntity
												.setLastupdatetime(serverLastUpdate);
										LocalSyncEntityDaoImpl.getInstance()
												.updateLocalSyncEntity(
														localSyncEntity);

										KstDialogUtil
												.getInstance()
												.showProgressDialog(context, 0,
														"");
										EventBus.getDefault().post(
												new LocalSyncEvent(
														true,
														false,
														"tag_update_timing_requment_list_confirm"));

										handler.sendEmptyMessageDelayed(
												447778,
												50000);
									}

								}
							})
					.setPositiveButton(getString(R.string.v_updatef_server),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									KstDialogUtil.getInstance().removeDialog(
											context);
									KstDialogUtil.getInstance()
											.showProgressDialog(context, 0, "");
									LocalSyncEntity localSyncEntity = LocalSyncEntityDaoImpl
											.getInstance()
											.findObjByAccount(
													SharedPreferencesUtils
															.getInstance()
															.getUserName());
									if (localSyncEntity != null
											&& !localSyncEntity.isEmpty()) {
										localSyncEntity.setLastsyntime("");
										localSyncEntity
												.setLastupdatetime(RemoteUtils
														.getInstance()
														.getCurrDateNow());
										LocalSyncEntityDaoImpl.getInstance()
												.updateLocalSyncEntity(
														localSyncEntity);

										KstDialogUtil
												.getInstance()
												.showProgressDialog(context, 0,
														"");
										EventBus.getDefault().post(
												new LocalSyncEvent(
														false,
														false,
														"tag_update_timing_requment_list_confirm"));

										handler.sendEmptyMessageDelayed(
												447778,
												50000);
									}
								}
							}).create().show();
		}

	}
	
	/**
	 * Result of the first switch sync posted by message 6: success becomes 198, failure 194.
	 */
	@Subscriber(tag = "tag_update_timing_list")
	public synchronized void onAsyncTaskResultX(LocalSyncTimingDoneEvent event) {
		try {
			LogUtil.e("返回:" + event);

			if (event.isSuccess()) {
				handler.sendEmptyMessage(198);
			} else {
				
				handler.obtainMessage(
						194,
						event.getResultCode()).sendToTarget();
			}
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}
	}
	
	/**
	 * Result of synRepeaterConfirm3's resync: 44198 on success, 44194 on failure.
	 */
	@Subscriber(tag = "tag_update_timing_list_confirm")
	public synchronized void onAsyncTaskResultXc(LocalSyncTimingDoneEvent event) {
		try {
			LogUtil.e("返回:" + event);

			if (event.isSuccess()) {
				handler.sendEmptyMessage(44198);
			} else {
				
				handler.obtainMessage(
						44194,
						event.getResultCode()).sendToTarget();
			}
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}
	}
	
	/**
	 * Resync choice for the switch's first stage. It makes the same record updates as
	 * synRepeaterConfirm and reports under tag_update_timing_list_confirm, with timeout message
	 * 557778.
	 */
	private void synRepeaterConfirm3(final String resultCode) {// 10220
		if (resultCode != null && "10220".equals(resultCode)) {
			new AlertDialog.Builder(context)
					.setTitle(getString(R.string.t_Prompt))
					.setMessage(getString(R.string.v_sync_diff))
					.setNegativeButton(getString(R.string.v_updatef_local),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									KstDialogUtil.getInstance().removeDialog(
											context);
									KstDialogUtil.getInstance()
											.showProgressDialog(context, 0, "");

									LocalSyncEntity localSyncEntity = LocalSyncEntityDaoImpl
											.getInstance()
											.findObjByAccount(
													SharedPreferencesUtils
															.getInstance()
															.getUserName());
									if (localSyncEntity != null
											&& !localSyncEntity.isEmpty()) {
										String currDateN = RemoteUtils
												.getInstance().getCurrDateNow();
										String serverLastUpdate = SharedPreferencesUtils
												.getInstance()
												.getStringValByKey(
														SharedPreferencesUtils
																.getInstance()
																.getUserName()
																+ "_serverlastupdatedate",
														currDateN);
										LogUtil.e("currDateN=" + currDateN
												+ " serverLastUpdate="
												+ serverLastUpdate);
										localSyncEntity
												.setLastupdatetime(serverLastUpdate);
										LocalSyncEntityDaoImpl.getInstance()
												.updateLocalSyncEntity(
														localSyncEntity);

										KstDialogUtil
												.getInstance()
												.showProgressDialog(context, 0,
														"");
										EventBus.getDefault()
												.post(new LocalSyncEvent(true,
														false,
														"tag_update_timing_list_confirm"));

										handler.sendEmptyMessageDelayed(
												557778,
												50000);
									}

								}
							})
					.setPositiveButton(getString(R.string.v_updatef_server),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									KstDialogUtil.getInstance().removeDialog(
											context);
									KstDialogUtil.getInstance()
											.showProgressDialog(context, 0, "");

									LocalSyncEntity localSyncEntity = LocalSyncEntityDaoImpl
											.getInstance()
											.findObjByAccount(
													SharedPreferencesUtils
															.getInstance()
															.getUserName());
									if (localSyncEntity != null
											&& !localSyncEntity.isEmpty()) {
										localSyncEntity.setLastsyntime("");
										localSyncEntity
												.setLastupdatetime(RemoteUtils
														.getInstance()
														.getCurrDateNow());
										LocalSyncEntityDaoImpl.getInstance()
												.updateLocalSyncEntity(
														localSyncEntity);

										KstDialogUtil
												.getInstance()
												.showProgressDialog(context, 0,
														"");
										EventBus.getDefault()
												.post(new LocalSyncEvent(false,
														false,
														"tag_update_timing_list_confirm"));

										handler.sendEmptyMessageDelayed(
												557778,
												50000);
									}
								}
							}).create().show();
		}

	}
	
	
	
	
	/***
	 * 定时列表条目的刷新、删除与开关操作
	 */
	@Subscriber(mode = ThreadMode.MAIN)
	public synchronized void onAsyncTaskResult(TimingChangeEvent event) {
		// optFlag 0 reloads, 1 asks to delete the entity, and 2 asks to switch it to
		// event.isCheck(); any other value is ignored.
		LogUtil.e(getClass().getSimpleName() + " TimingChangeEvent()" + event);
		switch (event.getOptFlag()) {
		case 0:
			getTimingEntityList(currentpage, true);
			break;

		case 1:

			// Only the repeater's owner may delete; anyone else gets settingNotOwner and nothing
			// more happens.
			if (!RemoteUtils.getInstance().isRepeaterOwner(
					SharedPreferencesUtils.getInstance().getUserName(),
					repeaterX.getOwnerAccount())) {
				// 不是转发器的所有者
				ToastUtil
						.getInstance()
						.showToast(
								new WeakReference<Context>(context).get(),
								R.string.settingNotOwner);
				return;
			}

			// Allowed only with an available network that is not mobile and a repeater whose
			// network field is not 1; every other case shows settingNotWifi.
			if (NetUtil.isNetworkAvailable() && !NetUtil.isMobile()
					&& repeaterX.getNetwork() != 1) {

				// The repeater's stored SSID must equal the phone's current SSID, or
				// settingNotWifi is shown instead.
				if (repeaterX.getWifiSsId().equals(RemoteUtils.getInstance().getSSid())) {

					remoteTimingEntity(event.getTimingEntity(),
							event.getPosition());
				} else {
					ToastUtil
							.getInstance()
							.showToast(
									new WeakReference<Context>(context).get(),
									R.string.settingNotWifi);
				}
			} else {
				ToastUtil
						.getInstance()
						.showToast(
								new WeakReference<Context>(context).get(),
								R.string.settingNotWifi);
			}

			break;

		case 2:

			if (!RemoteUtils.getInstance().isRepeaterOwner(
					SharedPreferencesUtils.getInstance().getUserName(),
					repeaterX.getOwnerAccount())) {
				// 不是转发器的所有者
				ToastUtil
						.getInstance()
						.showToast(
								new WeakReference<Context>(context).get(),
								R.string.settingNotOwner);
				return;
			}

			if (NetUtil.isNetworkAvailable() && !NetUtil.isMobile()
					&& repeaterX.getNetwork() != 1) {

				if (repeaterX.getWifiSsId().equals(RemoteUtils.getInstance().getSSid())) {
					// Passes the same owner, network and SSID gates as a delete, then shows a
					// confirmation dialog before anything is written.
					updateTimingState(event.getTimingEntity(), event.isCheck());
				} else {
					ToastUtil
							.getInstance()
							.showToast(
									new WeakReference<Context>(context).get(),
									R.string.settingNotWifi);
				}
			} else {
				ToastUtil
						.getInstance()
						.showToast(
								new WeakReference<Context>(context).get(),
								R.string.settingNotWifi);
			}

			break;

		default:
			break;
		}

	}

	/**
	 * Asks for confirmation; cancelling only redraws the current rows, and OK hands the entity to
	 * the one-argument overload.
	 */
	private void remoteTimingEntity(final TimingEntity timingEntity,
			final int position) {
		new AlertDialog.Builder(context)
				.setTitle(getString(R.string.t_Prompt))
				.setMessage(getString(R.string.v_confirm_delte))
				.setNegativeButton(getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								reflushUI();
							}
						})
				.setPositiveButton(getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								remoteTimingEntity(timingEntity);
							}
						}).create().show();
	}

	/**
	 * Builds a repeater request with business id
	 * request_business_delete_timing_to_timinglistactivity and a 16-bit client request id. Its
	 * WriteRepeaterVo is handed straight to message 13, which deletes locally and posts the sync.
	 */
	private void remoteTimingEntity(final TimingEntity timingEntity) {
		// The progress dialog opens before the checks; the null-entity branch closes it again and
		// toasts t_delete_fail.
		KstDialogUtil.getInstance().showProgressDialog(context, 0, "");
		if (timingEntity == null) {
			closeProgressDialog(context);
			KstDialogUtil.getInstance().removeDialog(context);
			ToastUtil.getInstance().showToast(
					new WeakReference<Context>(context).get(),
					getString(R.string.t_delete_fail));
		} else {
			// Looks up the repeater by the entity's own repeater uuid, in a local variable that
			// hides the repeaterX field.
			Repeater repeaterX = RepearterDaoImpl
					.getInstance()
					.findRepeaterByUUid(
							timingEntity.getRepeateruuId(),
							SharedPreferencesUtils.getInstance().getUserName());

			// A missing or empty repeater toasts t_elec_notexist and skips the delete.
			if (repeaterX != null && !repeaterX.isEmptyRepeater()) {

				RepeaterRequestEvent repeaterRequestEvent = new RepeaterRequestEvent();
				repeaterRequestEvent.setClientRequestId(TLVParseUtils
						.getInstance().byteArrayToShort(
								XEncryptByteUtil.getInstance().getClientRequestUUID()));
				repeaterRequestEvent.setNewMouleIp(repeaterX.getRepeaterIp());
				repeaterRequestEvent.setMac(repeaterX.getRepeaterMac());
				repeaterRequestEvent.setRepeaterUuid(repeaterX.getRepeateruuId());
				repeaterRequestEvent.setRequestUuid(RemoteUtils.getInstance().getUUID());
				repeaterRequestEvent.setRequestData(new WriteRepeaterVo(
						repeaterX, timingEntity));
				repeaterRequestEvent
						.setRequestBusinessId(IRemoteConstant.request_business_delete_timing_to_timinglistactivity);

				Message msg = handler.obtainMessage();
				msg.what = 13;
				msg.obj = repeaterRequestEvent.getRequestData();
				handler.sendMessage(msg);

			} else {
				ToastUtil.getInstance().showToast(
						new WeakReference<Context>(context).get(),
						getString(R.string.t_elec_notexist));
			}
		}
	}

	/**
	 * Builds the prompt from t_confirm_opttiming with v_opened or v_closed filled in, then waits
	 * for the user's choice.
	 */
	private void updateTimingState(final TimingEntity timingEntity, final boolean ischeck) {

		String tmptip = getString(R.string.t_confirm_opttiming,
				ischeck ? getResources().getString(R.string.v_opened)
						: getString(R.string.v_closed));
		new AlertDialog.Builder(context)
				.setTitle(getString(R.string.t_Prompt))
				.setMessage(tmptip)
				.setNegativeButton(getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								// Writes in memory the opposite of what confirming stores (ischeck
								// true gives 0 here and 1 in updateTimingStateGO), so the redraw
								// shows the switch opposite to the requested position.
								timingEntity.setState(ischeck ? 0 : 1);
								reflushUI();
							}
						})
				.setPositiveButton(getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								updateTimingStateGO(timingEntity, ischeck);
							}
						}).create().show();
	}

	/**
	 * Stores the new state locally before any sync is attempted; a later failure in message 7
	 * flips it back.
	 */
	private void updateTimingStateGO(final TimingEntity timingEntity, boolean ischeck) {
		KstDialogUtil.getInstance().showProgressDialog(context, 0, "");

		if (timingEntity == null) {
			KstDialogUtil.getInstance().removeDialog(context);
			closeProgressDialog(context);
			ToastUtil.getInstance().showToast(
					new WeakReference<Context>(context).get(),
					getString(R.string.t_updating_fail));
		} else {
			// true stores 1 and false stores 0.
			timingEntity.setState(ischeck ? 1 : 0);
			TimingEntityDaoImpl.getInstance().updateTimingEntity(timingEntity);
			// Uses the repeater of the entity rather than the repeaterX field, and fills the
			// request with its IP, MAC and uuid plus a WriteRepeaterVo of repeater and entity.
			Repeater repeaterX = RepearterDaoImpl
					.getInstance()
					.findRepeaterByUUid(
							timingEntity.getRepeateruuId(),
							SharedPreferencesUtils.getInstance().getUserName());

			RepeaterRequestEvent repeaterRequestEvent = new RepeaterRequestEvent();
			repeaterRequestEvent.setClientRequestId(TLVParseUtils.getInstance()
					.byteArrayToShort(XEncryptByteUtil.getInstance().getClientRequestUUID()));

			repeaterRequestEvent.setNewMouleIp(repeaterX.getRepeaterIp());
			repeaterRequestEvent.setMac(repeaterX.getRepeaterMac());
			repeaterRequestEvent.setRepeaterUuid(repeaterX.getRepeateruuId());
			repeaterRequestEvent.setRequestUuid(RemoteUtils.getInstance().getUUID());
			repeaterRequestEvent.setRequestData(new WriteRepeaterVo(repeaterX,
					timingEntity));
			
			
			// Message 6 starts the switch sync chain and arms its timeout.
			handler.sendEmptyMessage(6);
			
		}
	}

	// 定时设置
	@Subscriber
	public void onAsyncTaskResult(RepeaterResponseEvent event)
	{
		// Handles repeater responses for the two business ids of this screen. Any exception is
		// logged and swallowed, so it does not propagate out of the subscriber.
		try
		{
			LogUtil.e("onAsyncTaskResult>>>>>" + event);
			// && binds tighter than ||, so this returns for a null event or for any business id
			// other than the timing delete and status-update ids.
			if (event==null || event.getRequestBusinessId() != IRemoteConstant.request_business_delete_timing_to_timinglistactivity
					&& event.getRequestBusinessId() != IRemoteConstant.request_business_update_status_timing_to_timinglistactivity)

			{
				return;
			}

			// closeProgressDialog runs for both ids before the switch, and the delete case calls
			// it again.
			closeProgressDialog(context);
			switch (event.getRequestBusinessId())
			{
				case IRemoteConstant.request_business_delete_timing_to_timinglistactivity:
					closeProgressDialog(context);
					// The response payload is cast to short[], and TLVParseUtils checks it
					// together with its length, the response code, and the message joined with the
					// connect status text.
					short[] data = (short[]) event.getResponseData();
					
					ResultCheckVo resultCheckVo = TLVParseUtils.getInstance()
							.getSocketResult(
									data,
									event.getResponseDataLen(),
									event.getResponseCode(),
									event.getResponseMessage() + ":"
											+ event.getConnectStatus().getConnectStatusStr());

					// Success needs a non-null result with response code 1 and tag1 0. The
					// request's WriteRepeaterVo then goes to 13; otherwise 14 redraws without
					// deleting.
					if (resultCheckVo != null && resultCheckVo.getResponseCode() == 1
							&& resultCheckVo.getTag1() == 0) {

						Message msg = handler.obtainMessage();
						msg.what = 13;
						msg.obj = event.getRequestData();
						handler.sendMessage(msg);
					} else {
						handler.sendEmptyMessage(14);
					}
					break;
					
					case IRemoteConstant.request_business_update_status_timing_to_timinglistactivity:
					
					short[] data2 = (short[]) event.getResponseData();
					ResultCheckVo resultCheckVo2 = TLVParseUtils.getInstance()
							.getSocketResult(
									data2,
									event.getResponseDataLen(),
									event.getResponseCode(),
									event.getResponseMessage() + ":"
											+ event.getConnectStatus().getConnectStatusStr());
					
					// Same success test. Success starts the sync through 6, and failure passes the
					// request data to 7 so that the stored state is flipped back.
					if (resultCheckVo2 != null  && resultCheckVo2.getResponseCode() == 1 &&
							resultCheckVo2.getTag1() == 0) {
						
						
						handler.sendEmptyMessage(6);
					} else {
						Message msg = handler.obtainMessage();
						msg.what = 7;
						msg.obj = event.getRequestData();
						handler.sendMessage(msg);
					}
					
					 
					break;
				default:
					break;
			}
		}
		catch (Exception e)
		{
			LogUtil.e(Log.getStackTraceString(e));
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

	/**
	 * Unregistering pairs with register in onCreate; events posted after this no longer reach this
	 * activity.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtil.ee("=============ondestory()");
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Back finishes with a slide animation. The add button repeats the owner check and requires an
	 * available, non-mobile network, but unlike item actions it does not compare SSIDs.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		  case R.id.image_fragment_top_back:
			  
			  finish();
			  overridePendingTransition(R.anim.text_slide_in_right, R.anim.text_slide_out_left);
			  break;
		  case R.id.textview_fragment_right_name:
			  
			  	if (!RemoteUtils.getInstance().isRepeaterOwner(
						SharedPreferencesUtils.getInstance().getUserName(),
						repeaterX.getOwnerAccount())) {
					// 不是转发器的所有者
					ToastUtil
							.getInstance()
							.showToast(
									new WeakReference<Context>(context).get(),
									R.string.settingNotOwner);
					return;
				}

				if (NetUtil.isNetworkAvailable() && !NetUtil.isMobile()) {
					
					// The editor receives the same electricaluuId. Returning from it does not
					// reload this list by itself; a reload happens only through
					// getTimingEntityList, for example on TimingChangeEvent optFlag 0.
					Intent in = new Intent(context, AddOrEditTimingActivity.class);
					in.putExtra("electricaluuId", electricaluuId);
					in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(in);
					overridePendingTransition(R.anim.text_slide_in_right, R.anim.text_slide_out_left);
				} else {
					ToastUtil
							.getInstance()
							.showToast(
									new WeakReference<Context>(context).get(),
									R.string.settingNotWifi);
				}
				break;
				default:
				  break;
		}
		
	}
	
	/**
	 * 300 ms after finishing, every pending message and timeout Runnable on handler is dropped, so
	 * no timeout toast fires after the screen has closed; hander is not cleared here.
	 */
	@Override
	public void finish() {
		super.finish();
		hideKeyBoard(getWindow().getDecorView());
		if (handler != null) {
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					LogUtil.e(getClass().getSimpleName() + " on finish() > remoteCallBackAndMessages ");
					handler.removeCallbacksAndMessages(null);
				}
			}, 300);

		}
	}

}
