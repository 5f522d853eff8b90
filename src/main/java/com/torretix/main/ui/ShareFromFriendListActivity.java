/*
 * Lists the signed-in account's share entries read from the local database, lets the user switch
 * between view and edit mode, and deletes a share on the server after confirmation. Loading and
 * deleting each hand a TaskItemO, whose getObject() does the slow work, to a KstThreadO together
 * with the handler, and the result comes back through update(). The list field is the one
 * collection the adapter, the click handlers and the event handlers all share. Events drive
 * reloads and deletes, and the activity registers with the event bus in onCreate and unregisters
 * in onDestroy.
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
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.torretix.main.BaseApplication;
import com.torretix.main.R;
import com.torretix.main.adapter.ShareFromFriendsAdapter;
import com.torretix.main.bus.ChangeNickNameEvent;
import com.torretix.main.bus.EventBus;
import com.torretix.main.bus.LocalSyncDoneEvent;
import com.torretix.main.bus.LocalSyncEvent;
import com.torretix.main.bus.LoginTimeOutEvent;
import com.torretix.main.bus.ShareChangeEvent;
import com.torretix.main.constant.IRemoteConstant;
import com.torretix.main.dao.ShareConfigDaoImpl;
import com.torretix.main.domain.ShareConfigEntity;
import com.torretix.main.kstTool.KstDialogUtil;
import com.torretix.main.kstTool.WeakHandlerO;
import com.torretix.main.pojo.X2HttpResultVo;
import com.torretix.main.pojo.X2ShareResultVo;
import com.torretix.main.task.KstThreadO;
import com.torretix.main.task.TaskItemO;
import com.torretix.main.task.TaskObjectListener;
import com.torretix.main.util.Config;
import com.torretix.main.util.JsonUtils;
import com.torretix.main.util.LogUtil;
import com.torretix.main.util.RemoteUtils;
import com.torretix.main.util.SharedPreferencesUtils;
import com.torretix.main.util.ToastUtil;
import com.torretix.main.util.okhttp.OKHttpXClientUtil;
import com.torretix.main.util.okhttp.OkPersistentCookieStore;
import com.torretix.main.view.TitlePopup;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.simple.eventbus.Subscriber;

public class ShareFromFriendListActivity extends BaseActivity {
    private Context context;
    private TextView image_fragment_top_back;
    private TextView textview_fragment_top_name;
	private TextView textview_fragment_right_name;
	private TextView textview_nodata;
	private TitlePopup titlePopup;
	/**
	 * Mode passed to the adapter: 1 is edit mode, anything else is view mode. It starts at 0, and
	 * because the adapter copies it when built, a change only shows after reflushUI().
	 */
	private int optFlag;
	private ShareFromFriendsAdapter  shareFriendsAdapter = null;
	/**
	 * The adapter is always given this same list object, so clearing or adding here changes what
	 * the list view shows once the adapter is rebuilt or notified.
	 */
	private List<ShareConfigEntity> shareConfigEntityList  = Collections.synchronizedList(new ArrayList<>());
	private ListView listView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 // Android requires the window feature to be requested before setContentView().
		 this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		 setContentView(R.layout.search_more_repeater_list);
		 // Registered before initData() so events raised while the first load runs are still
		 // received.
		 EventBus.getDefault().register(this);
		 BaseApplication.getInstance().addActivity(this);
		 context=this;
		 // initView() must run first because initData() uses every view it looks up.
		 initView();
		 initData();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean flag = false;
		// The back key finishes with the slide animation and returns true so the base class does
		// not handle it again.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			overridePendingTransition(R.anim.text_slide_in_right,R.anim.text_slide_out_left);
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		
		return flag;
	}

	public void initView(){
		listView = (ListView) findViewById(R.id.search_more_repeater_ListItem);
		image_fragment_top_back = (TextView) findViewById(R.id.image_fragment_top_back);
		textview_fragment_top_name = (TextView) findViewById(R.id.textview_fragment_top_name);
		textview_fragment_right_name = (TextView) findViewById(R.id.textview_fragment_right_name);
		textview_nodata = (TextView) findViewById(R.id.textview_nodata);
	}

	public void initData(){
		// At this point optFlag is still 0 and the list is still empty.
		shareFriendsAdapter = new ShareFromFriendsAdapter(context,R.layout.sharetofromfriend_item,shareConfigEntityList,optFlag);
		listView.setAdapter(shareFriendsAdapter);
		// The no-data text appears whenever the adapter reports zero rows.
		listView.setEmptyView(textview_nodata);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				LogUtil.e("onItemClick >"+view+"  position="+position+"  parent"+parent+"  id="+id);
				// The click position indexes straight into shareConfigEntityList, which works
				// because the adapter is built over this same list.
				ShareConfigEntity tmpShareConfigEntity=shareConfigEntityList.get(position);
				if(tmpShareConfigEntity!=null){
					Intent intentShare = new Intent(context, EditShareEntityNameActivity.class);
					intentShare.putExtra("isEditLoginner", 0);
					intentShare.putExtra("mainKeyId", tmpShareConfigEntity.getMainKeyId());
					// CLEAR_TOP with SINGLE_TOP reuses an existing edit screen on the stack
					// instead of stacking a second one.
					intentShare.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intentShare);
					overridePendingTransition(R.anim.text_slide_in_right, R.anim.text_slide_out_left);
				}

			}
		});


		textview_fragment_top_name.setText(getString(R.string.v_auth_forme));
		// In edit mode the label reads "done" only when there are rows; with an empty list it
		// keeps the "modify" text.
		if(optFlag!=1) {
			textview_fragment_right_name.setText(getString(R.string.v_modify));
		}else{
			textview_fragment_right_name.setText(shareConfigEntityList.size()>0?getString(R.string.v_done):getString(R.string.v_modify));
		}
		textview_fragment_right_name.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Toggles the mode and rebuilds the adapter before setting the label. Example:
				// optFlag 0 with 3 rows becomes 1 with label "done"; with 0 rows it becomes 1 but
				// the label stays "modify".
				if(optFlag==1) {
					optFlag=0;
					reflushUI();
					textview_fragment_right_name.setText(getString(R.string.v_modify));
				}else{
					optFlag=1;
					reflushUI();
					textview_fragment_right_name.setText(shareConfigEntityList.size()>0?getString(R.string.v_done):getString(R.string.v_modify));
				}

			}
		});

		image_fragment_top_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.text_slide_in_right,R.anim.text_slide_out_left);
			}
		});
		getShareFromFriendList();
	}

	private void getShareFromFriendList() {
		TaskItemO item = new TaskItemO<List<String>>(this);
		item.setListener(new TaskObjectListener() {
			@Override
			public <T> void update(T t) {
				//更新UI，设置数据
				KstDialogUtil.getInstance().removeDialog(context);
				List<ShareConfigEntity> listShareConfigEntity = (List<ShareConfigEntity>) t;
				// The list always takes what the database holds, so the last deleted or rejected
				// share leaves the screen too.
				shareConfigEntityList.clear();
				// A null result leaves the list empty, so the no-data view shows.
				if(listShareConfigEntity!=null){
					shareConfigEntityList.addAll(listShareConfigEntity);
				}
				reflushUI();
			}

			@Override
			public <T> T getObject() {
				//返回取到的数据，会传到update的T t，进行UI更新
				List<ShareConfigEntity> listShareConfigEntity = ShareConfigDaoImpl.getInstance().findListByAccount(SharedPreferencesUtils.getInstance().getUserName(),0);
				// The rows are handed to update(), which refills shareConfigEntityList on the UI
				// thread before redrawing.
				return (T) listShareConfigEntity;
			}

		});

		Thread paThread = new KstThreadO(item, hander);
		// The dialog is shown before the thread starts so update() always has a dialog to remove.
		KstDialogUtil.getInstance().showProgressDialog(context, 0, "");
		paThread.start();
	}
	/**
	 * Holds the activity only weakly. handleMessage() just logs when the activity is gone, and the
	 * handler is also used to schedule the delayed reloads that finish() clears.
	 */
	Handler hander = new WeakHandlerO<ShareFromFriendListActivity>(this){
		@Override
		public void handleMessage(Message msg) {
			if (getWeakRefObject() == null) {
				LogUtil.e("####finish   message=" + msg.toString());
				return;
			}
		}
	};

	/**
	 * Builds a new adapter on every call instead of only notifying the old one, so the current
	 * optFlag reaches it. Synchronized on the activity, like the event handlers.
	 */
	private synchronized  void reflushUI() {
		listView.setVisibility(View.VISIBLE);
		LogUtil.e("reflushUI size  "+shareConfigEntityList.size());
		shareFriendsAdapter = new ShareFromFriendsAdapter(context,R.layout.sharetofromfriend_item,shareConfigEntityList,optFlag);
		listView.setEmptyView(textview_nodata);
		listView.setAdapter(shareFriendsAdapter);
		shareFriendsAdapter.notifyDataSetChanged();
	}

	/**
	 * Sends shareid and type to the delete endpoint. In update(), result code 0 means success,
	 * 10211 and 10012 get their own handling, and any other code or a null result shows the
	 * generic failure.
	 */
	private synchronized void deleteShareToFriends(final int shareid,final int type) {
		TaskItemO item = new TaskItemO<X2ShareResultVo>(this);
		item.setListener(new TaskObjectListener() {
			@Override
			public <T> void update(T t) {
				//更新UI，设置数据
				KstDialogUtil.getInstance().removeDialog(context);
				X2ShareResultVo x2ShareResultVo = (X2ShareResultVo) t;

				if (null == x2ShareResultVo || x2ShareResultVo.getResultCode() != 0) {
					// For 10211 the server's message is looked up by code, a sync event tagged
					// "sharefrom_ok" is posted, and the list is read again from the database after
					// 8000 ms.
					if (null != x2ShareResultVo && x2ShareResultVo.getResultCode() == 10211) {
						ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), IRemoteConstant.getErrorCodeMsg(String.valueOf(x2ShareResultVo.getResultCode())));
						EventBus.getDefault().post(new LocalSyncEvent(false,true,"sharefrom_ok"));
						hander.postDelayed(new Runnable() {
							@Override
							public void run() {
								getShareFromFriendList();
							}
						},8000);
					} else if (null != x2ShareResultVo && x2ShareResultVo.getResultCode() == 10012) {
						// Code 10012 means the session expired, so a login-timeout event is posted
						// for other screens to handle.
						ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.v_session_timeout));
						EventBus.getDefault().post(new LoginTimeOutEvent());
					} else {
						ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(),  getString(R.string.v_deleteshare_fail));
					}
				} else {
					ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.t_delete_success));
					// Removes the first entry with direction 0, the same shareid and the current
					// account. The break is required because the for-each loop would throw
					// ConcurrentModificationException on its next step after a removal.
					for(ShareConfigEntity tmpShareConfigEntity :shareConfigEntityList){
						if(tmpShareConfigEntity.getDirection()==0&&tmpShareConfigEntity.getShareid()==shareid
								&&tmpShareConfigEntity.getUserAccount().equals(SharedPreferencesUtils.getInstance().getUserName())){
							shareConfigEntityList.remove(tmpShareConfigEntity);
							reflushUI();
							break;
						}
					}
					// After the local removal, a sync is requested and the list is reloaded from
					// the database 8 seconds later so it matches the synced state.
					EventBus.getDefault().post(new LocalSyncEvent(false,true,""));
					hander.postDelayed(new Runnable() {
						@Override
						public void run() {
							getShareFromFriendList();
						}
					},8000);

				}
			}

			@Override
			public <T> T getObject() {
				//返回取到的数据，会传到update的T t，进行UI更新
				X2ShareResultVo x2ShareResultVo = null;
				OKHttpXClientUtil hcu = new OKHttpXClientUtil(Config.X2_URL_DEL_REQUEST, OKHttpXClientUtil.METHOD_POST);
				hcu.addParam("shareid",String.valueOf(shareid));
				// Server messages are requested in Chinese when the device language is Chinese and
				// in English otherwise.
				hcu.addParam("language", RemoteUtils.isZh(getApplicationContext()) ? "zh_CN" : "en_US");
				hcu.addParam("type",String.valueOf(type));
				// A new persistent cookie store object is built for each request and handed to the
				// synchronous call.
				OkPersistentCookieStore okPersistentCookieStore=new OkPersistentCookieStore();
				X2HttpResultVo x2HttpResultVo = hcu.syncConnectNew(okPersistentCookieStore);
				// Status NET_SUCCESS is the only case where the body is parsed. Otherwise null goes to
				// update(), which shows the generic delete failure.
				if (x2HttpResultVo.getStatus() == OKHttpXClientUtil.NET_SUCCESS) {
					x2ShareResultVo = JsonUtils.getGson().fromJson(x2HttpResultVo.getResponseString(), X2ShareResultVo.class);
				} else {
					LogUtil.e("======获取失败，请检查网络");
				}
				return (T) x2ShareResultVo;
			}
		});

		Thread paThread = new KstThreadO(item, hander);
		KstDialogUtil.getInstance().showProgressDialog(context, 0, "");
		paThread.start();
	}

	@Subscriber
	public void onAsyncTaskResult(final ShareChangeEvent event) {
		try {
			LogUtil.e("event>>>>>>>>"+event);
			// Flag 0 reloads the list, flag 1 asks before deleting, and any other value is
			// ignored.
			switch (event.getOptFlag()) {
				case 0:
					getShareFromFriendList();
					break;
				case 1:
					// The negative button carries the "ok" text and runs the delete, while the
					// positive button carries "cancel" and only closes the dialog.
					new AlertDialog.Builder(context).setTitle(getString(R.string.t_Prompt)).setMessage(getString(R.string.v_confirm_share))
							.setNegativeButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									deleteShareToFriends(event.getShareId(),event.getType());
								}
							}).setPositiveButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).create().show();
					break;
			}

		} catch (Exception e) {
			// Exceptions are logged and swallowed so a bad event does not crash the screen.
			LogUtil.e(Log.getStackTraceString(e));
		}
	}

	@Subscriber
	public synchronized void onAsyncTaskResult(LocalSyncDoneEvent event) {
		try {
			// Every finished local sync reloads the list from the database.
			getShareFromFriendList();
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}
	}

	@Subscriber
	public synchronized void onAsyncTaskResult(ChangeNickNameEvent event) {
		try {
			if(event.getOptFlag()==0) {
				getShareFromFriendList();
			}else if(event.getOptFlag()==1) {
				// The event's position indexes the shared list. An out-of-range position throws,
				// and the catch below logs it.
				ShareConfigEntity tmpShareConfigEntity = shareConfigEntityList.get(event.getPosition());
				if (tmpShareConfigEntity != null) {
					Intent intentShare = new Intent(context, EditShareEntityNameActivity.class);
					intentShare.putExtra("isEditLoginner", 0);
					intentShare.putExtra("mainKeyId", tmpShareConfigEntity.getMainKeyId());
					intentShare.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intentShare);
					overridePendingTransition(R.anim.text_slide_in_right, R.anim.text_slide_out_left);
				}
			}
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
    }

    @Override
	protected void onDestroy() {
		super.onDestroy();
        LogUtil.ee("=============ondestory()");
		// Unregistering keeps events from reaching this activity after it is destroyed.
		EventBus.getDefault().unregister(this);
	}
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

	}

	@Override
	public void finish() {
		super.finish();
		// Hides the soft keyboard through the window's decor view.
		hideKeyBoard(getWindow().getDecorView());
		if (hander != null) {
			// After 200 ms, all pending messages and runnables are removed, including any 8-second
			// reload still waiting, so none runs after the screen closes.
			hander.postDelayed(new Runnable() {
				@Override
				public void run() {
					LogUtil.e(getClass().getSimpleName() + " on finish() > remoteCallBackAndMessages ");
					hander.removeCallbacksAndMessages(null);
				}
			}, 200);
		}
	}
}
