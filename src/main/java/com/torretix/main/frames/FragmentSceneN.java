package com.torretix.main.frames;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torretix.main.BaseApplication;
import com.torretix.main.R;
import com.torretix.main.adapter.SceneGridAdapter;
import com.torretix.main.bus.ArmStatusChangeEvent;
import com.torretix.main.bus.ConfigSyncDoneEvent;
import com.torretix.main.bus.EventBus;
import com.torretix.main.bus.LocalSyncDoneEvent;
import com.torretix.main.bus.LocalSyncEvent;
import com.torretix.main.bus.LocalSyncNotEvent;
import com.torretix.main.bus.ReloadChangeTabEvent;
import com.torretix.main.bus.RepeaterChangeEvent;
import com.torretix.main.bus.RepeaterRequestEvent;
import com.torretix.main.bus.RepeaterResponseEvent;
import com.torretix.main.constant.IRemoteConstant;
import com.torretix.main.dao.ElectricalDaoImpl;
import com.torretix.main.dao.LocalSyncEntityDaoImpl;
import com.torretix.main.dao.RepearterDaoImpl;
import com.torretix.main.dao.SceneEntityDaoImpl;
import com.torretix.main.dao.ShareConfigDaoImpl;
import com.torretix.main.domain.Electrical;
import com.torretix.main.domain.LocalSyncEntity;
import com.torretix.main.domain.Repeater;
import com.torretix.main.domain.SceneEntity;
import com.torretix.main.domain.SceneItemEntity;
import com.torretix.main.domain.ShareConfigEntity;
import com.torretix.main.kstTool.KstDialogUtil;
import com.torretix.main.kstTool.WeakHandler;
import com.torretix.main.pojo.IntegerTmpVo;
import com.torretix.main.pojo.ResultCheckVo;
import com.torretix.main.pojo.X2ExecScenceVo;
import com.torretix.main.pojo.X2HttpResultVo;
import com.torretix.main.pojo.X2LoginResultVo;
import com.torretix.main.pojo.X2ResultVo;
import com.torretix.main.task.KstThreadO;
import com.torretix.main.task.TaskItemO;
import com.torretix.main.task.TaskListListener;
import com.torretix.main.task.TaskObjectListener;
import com.torretix.main.tlv.TLVParseUtils;
import com.torretix.main.tlv.TLVServiceImpl;
import com.torretix.main.ui.AddOrEditSceneActivity;
import com.torretix.main.util.Config;
import com.torretix.main.util.EncryptPassword;
import com.torretix.main.util.JsonUtils;
import com.torretix.main.util.LogUtil;
import com.torretix.main.util.NetUtil;
import com.torretix.main.util.PopupWindowUtil;
import com.torretix.main.util.RemoteUtils;
import com.torretix.main.util.SharedPreferencesUtils;
import com.torretix.main.util.ToastUtil;
import com.torretix.main.util.XEncryptByteUtil;
import com.torretix.main.util.okhttp.OKHttpXClientUtil;
import com.torretix.main.util.okhttp.OkPersistentCookieStore;
import com.torretix.main.view.MessageDialog;
import com.torretix.main.view.RemoteProgressDialog;

import java.lang.ref.WeakReference;
import java.net.HttpCookie;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

/**
 * 场景
 */
public class FragmentSceneN extends Fragment implements View.OnClickListener {

	private GridView mGridView;

	/**
	 * Backing list for the grid, holding the account's scenes first and then the synthetic tiles
	 * that reflushUI appends. SceneGridAdapter is built over this list, and replaceAll is handed
	 * it again after every refresh.
	 */
	private List<SceneEntity> sceneList = new ArrayList<SceneEntity>();
	private SceneGridAdapter sceneGridAdapter;

	/**
	 * Passed to getSceneEntityGridList, which ignores its page argument and always loads every
	 * scene of the account.
	 */
	private int currentpage = 1;
	private int totalpage;
	/**
	 * Read only by message 99, which shows the run dialog when dosceneNum + 1 is at most
	 * sceneItemListSize. At its initial 1111, that needs a sceneItemListSize of 1112 or more.
	 */
	private AtomicInteger dosceneNum = new AtomicInteger(1111);
	/**
	 * The one progress dialog for scene runs. showProgressDialogNew reuses it while it is showing,
	 * and closeProgressDialogNew dismisses it and sets it to null.
	 */
	private RemoteProgressDialog pbDialog;

	/**
	 * Position in sceneItemList of the next item for the message-driven runner (300001 and
	 * 300002). doExecScene resets it to 0, and each item that is sent or skipped adds one.
	 */
	private AtomicInteger dosceneIndex = new AtomicInteger(0);
	/**
	 * State of the message-driven runner: doExecScene sets 0, a sent piece sets 1, a finished or
	 * skipped item or message 7 sets 2, and a failure, message 8 or the 700007 timeout sets 3.
	 * Message 300002 reads it to decide whether to wait, go on or stop.
	 */
	private AtomicInteger isExecSceneing = new AtomicInteger(0);
	/**
	 * Items of the scene being run, refilled by doExecScene on each start. Handler messages read
	 * it by dosceneIndex, so any index used against it must be below its size.
	 */
	private CopyOnWriteArrayList<SceneItemEntity> sceneItemList = new CopyOnWriteArrayList<SceneItemEntity>();

	// 可以执行的设备列表
	private CopyOnWriteArrayList<X2ExecScenceVo> listX2ExecScenceVo = new CopyOnWriteArrayList<X2ExecScenceVo>();

	/**
	 * Set by message 99200 to the repeater uuid of the first device in the first scene.
	 */
	private String repeateruuId;

	// 弹出层布局
	private PopupWindow simplePopup;
	// 弹出层所在View
	private View simple_popupView = null;
	private ImageButton imgbtn_close_;
	private EditText edittext_name;
	private String edittext_value;
	private Button confrim_btn_cancel;
	private Button confrim_btn_ok;
	private TextView textview_syc_tip;
	/**
	 * METHOD_POST is what the per-entry HTTP forwards in forExecScenceBusi and toExecScenceBusi
	 * pass to OKHttpXClientUtil.
	 */
	public int METHOD_GET = 1;
	public int METHOD_POST = 2;
	private MessageDialog messageDialog;

	public final int NET_SUCCESS = 1; // 成功

	/**
	 * True while listenerMap holds the business id. Keys are the id's decimal string, so the int
	 * 30017 and the key "30017" name the same entry.
	 */
	public boolean isListenerEvent(int requestBusinessId) {
		return iscontainsKey(requestBusinessId);
	}

	/**
	 * Registers an expected reply. The value stored is the id itself, and only the key is ever
	 * looked up.
	 */
	public void putListenerEvent(int requestBusinessId) {
		listenerMap.put(String.valueOf(requestBusinessId), requestBusinessId);
	}

	public boolean iscontainsKey(int requestBusinessId) {
		return listenerMap.containsKey(String.valueOf(requestBusinessId));
	}

	/**
	 * Outstanding business ids keyed by String.valueOf(id). The scence_exec subscriber removes an
	 * id when its reply arrives, and every end or reset of a run clears the map.
	 */
	public HashMap listenerMap = new HashMap();

	/**
	 * The item, repeater and device that forwardControlCode sends next. They are set together just
	 * before it is called, and message 4545 writes a typed password back into repeaterNow.
	 */
	private SceneItemEntity sceneItemEntityNow;
	private Repeater repeaterNow;
	private Electrical electricalNow;

	/**
	 * Registers for the event bus here, before any view exists. onDestroy and onDetach both
	 * unregister.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.e("onCreate:==============" + this);
		EventBus.getDefault().register(this);
	}

	/**
	 * Stores the inflater because showPopWinW inflates the password popup with it, so that popup
	 * cannot be built before the first onCreateView. Setting isFirstCreate to true makes onResume
	 * skip its reload from then on, since nothing sets it back to false; onStart still reloads.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater;
		View view = inflater.inflate(R.layout.fragment_scene, container, false);
		initView(view);
		initData();
		isFirstCreate = true;
		return view;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (outState.isEmpty()) {
			// 保证Bundle非空
			outState.putBoolean("bug:fix", true);
		}
	}

	public void initView(View view) {
		mGridView = (GridView) view.findViewById(R.id.grid_scene);
		mGridView.setBackgroundColor(Color.TRANSPARENT);
	}

	/**
	 * The adapter wraps sceneList itself. reflushUI(false) first shows only the synthetic tiles on
	 * the still empty list. getSceneEntityGridList then replaces them with the stored scenes plus
	 * a fresh set of tiles once its worker finishes.
	 */
	public void initData() {
		sceneGridAdapter = new SceneGridAdapter(getActivity(),
				R.layout.fragment_grid_scene_item, sceneList);
		mGridView.setAdapter(sceneGridAdapter);

		mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mGridView.setOnItemClickListener(new ItemClickListener());
		mGridView.setOnItemLongClickListener(new ItemLongClickListener());

		reflushUI(false);
		getSceneEntityGridList(currentpage, true);
	}

	/**
	 * Lock taken inside doExecScene on top of the method's own monitor. Nothing else in this class
	 * synchronizes on it.
	 */
	private Object sendOjb = new Object();

	/**
	 * Loads every scene of the signed-in account on a KstThreadO worker and rebuilds the grid;
	 * both parameters are ignored. getList does the DAO read by user name. update clears
	 * sceneList, refills it with the result (a null or empty result leaves it empty) and then
	 * calls reflushUI(false), which adds the synthetic tiles back. Any exception while building or
	 * starting the task is only logged.
	 */
	private void getSceneEntityGridList(final int currentpage,
			final boolean isrefreshui) {
		try {
			TaskItemO<List<SceneEntity>> item = new TaskItemO<List<SceneEntity>>(
					FragmentSceneN.this);
			item.setListener(new TaskListListener() {

				@Override
				public List<?> getList() {
					List<SceneEntity> listSceneEntity = SceneEntityDaoImpl
							.getInstance().findAllByAccount(
									SharedPreferencesUtils.getInstance()
											.getUserName());
					LogUtil.e("**** listSceneEntity *** ="
							+ ((listSceneEntity == null) ? "null" : ""
									+ listSceneEntity.size()));
					return listSceneEntity;
				}

				@Override
				public void update(List<?> paramList) {
					LogUtil.e("加载完成");
					List<SceneEntity> listSceneEntity = (List<SceneEntity>) paramList;
					// sceneList can be replaced by msg.obj in message 99200, so it is rebuilt here
					// if that left it null.
					if (sceneList == null) {
						sceneList = new ArrayList<SceneEntity>();
					}
					if (listSceneEntity != null && listSceneEntity.size() > 0) {
						sceneList.clear();
						sceneList.addAll(listSceneEntity);
					} else {
						sceneList.clear();
					}
					// This must follow the refill. reflushUI(false) appends tiles to whatever
					// sceneList already holds, so calling it without a fresh refill adds a second
					// set of tiles.
					reflushUI(false);
				}

			});

			// Passes hander. In this class, tasks whose update does work are given hander, and
			// those with an empty update are given null.
			Thread paThread = new KstThreadO(item, hander);
			paThread.start();
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}
	}

	/**
	 * 切换到场景标签时重新加载列表
	 */
	@Subscriber
	public void onAsyncTaskResult(ReloadChangeTabEvent event) {
		// Ignored once the fragment is detached. Only a switch to the tab whose id is
		// R.id.layout_bottom_groups2 reloads the scenes; the layout_bottom_groups1 case does
		// nothing.
		if (getActivity() == null) {
			return;
		}
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				LogUtil.e(this.getClass().getSimpleName() + " ReloadChangeTabEvent()" 
				+ event + " tabIndex.get()=");
				int i = event.getTabResid();
				switch (i) {
				case R.id.layout_bottom_groups1:
					break;
				case R.id.layout_bottom_groups2:
					try {
						getSceneEntityGridList(currentpage, true);
					} catch (Exception e) {
						LogUtil.e(Log.getStackTraceString(e));
					}
					break;
				}
			}
		});
	}

	/**
	 * Posts the requested arm status to Config.X2_URL_SETARMSTATUS on a worker and reports the
	 * outcome with toasts. The tiles pass 3 for gohome, 1 for goout and 0 for disarm. The
	 * KstDialogUtil progress dialog is shown before the thread starts and removed first thing in
	 * update.
	 */
	private void setenablestatus(final int status) {
		try {

			TaskItemO<X2HttpResultVo> item = new TaskItemO<X2HttpResultVo>(
					FragmentSceneN.this);

			item.setListener(new TaskObjectListener() {

				@SuppressWarnings("unchecked")
				@Override
				public <T> T getObject() {
					// Runs on the worker. It sends a single armstatus parameter and hands the
					// resulting X2HttpResultVo to update unchanged.
					OKHttpXClientUtil hcu = new OKHttpXClientUtil(
							Config.X2_URL_SETARMSTATUS,
							OKHttpXClientUtil.METHOD_POST);
					// Each HTTP call in this class creates its own new OkPersistentCookieStore.
					OkPersistentCookieStore cookieStore = new OkPersistentCookieStore();
					hcu.addParam("armstatus", String.valueOf(status));
					X2HttpResultVo x2HttpResultVo = hcu
							.syncConnectNew(cookieStore);
					return (T) x2HttpResultVo;
				}

				@Override
				public <T> void update(T obj) {
					if (getActivity() == null) {
						return;
					}
					KstDialogUtil.getInstance().removeDialog(
							FragmentSceneN.this.getActivity());
					X2HttpResultVo x2HttpResultVo = (X2HttpResultVo) obj;
					// Success needs both a transport status of NET_SUCCESS and a JSON resultCode
					// of 0. Only then is the status stored under armstatus and the list reloaded,
					// which swaps the alarm tiles. Code 30500 fills the not-ready appliance text
					// into v_errorcode_30500. Any other code, an unparsed body or a failed request
					// gives the generic failure toast.
					if (x2HttpResultVo != null
							&& x2HttpResultVo.getStatus() == OKHttpXClientUtil.NET_SUCCESS) {
						X2ResultVo tmpX2ResultVo = JsonUtils.getGson()
								.fromJson(x2HttpResultVo.getResponseString(),
										X2ResultVo.class);
						if (tmpX2ResultVo != null
								&& tmpX2ResultVo.getResultCode() == 0) {
							ToastUtil.getInstance().showToast(
									FragmentSceneN.this.getActivity(),
									FragmentSceneN.this.getResources()
											.getString(R.string.v_setting_success));
							SharedPreferencesUtils.getInstance()
							.setIntValByKey("armstatus", status);
							reflushUIByStatus();
						} else if (tmpX2ResultVo != null
								&& tmpX2ResultVo.getResultCode() == 30500) {
							ToastUtil
									.getInstance()
									.showToast(
											FragmentSceneN.this.getActivity(),
											String.format(
											FragmentSceneN.this.getResources().getString(
											R.string.v_errorcode_30500),
											tmpX2ResultVo.getNotreadyapplianceStr()));
						} else {
							ToastUtil.getInstance().showToast(
									FragmentSceneN.this.getActivity(),
									FragmentSceneN.this.getResources()
											.getString(R.string.t_setting_fail));
						}
					} else {
						LogUtil.e("======获取失败，请检查网络");
						ToastUtil.getInstance().showToast(
								FragmentSceneN.this.getActivity(),
								FragmentSceneN.this.getResources()
										.getString(R.string.t_setting_fail));
					}
				}
			});

			Thread paThread = new KstThreadO(item, hander);
			// Shown before start, so update, which removes it, cannot run before the dialog is up.
			KstDialogUtil.getInstance().showProgressDialog(getActivity(), 0,"");
			paThread.start();
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}
	}

	/**
	 * Shuts the app down and schedules a restart. After a timeout toast, it calls
	 * BaseApplication.exit, kills the package's background processes, sets an RTC_WAKEUP alarm
	 * that broadcasts <package>.WAKEUP one second later, SIGKILLs the matching process and finally
	 * calls System.exit(0). The alarm is set before the kills because nothing after System.exit
	 * runs. It needs an attached fragment, since getActivity() builds the intent.
	 */
	public void relogin(Context context) {
		ToastUtil.getInstance().showToast(
				new WeakReference<Context>(getActivity()).get(),
				getString(R.string.t_login_timeout));
		BaseApplication app = BaseApplication.getInstance();
		app.exit(false, true);

		LogUtil.e(">>>>>>>>>>>>>>>" + "killBackgroundProcesses");
		ActivityManager activityMgr = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		activityMgr.killBackgroundProcesses(context.getPackageName());

		// 1秒后 重新启动本应用
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		// setPackage limits the broadcast to this app. Request code 1 and flags 0 identify the
		// PendingIntent.
		Intent wakeUpIntent = new Intent(getActivity().getPackageName()
				+ ".WAKEUP");
		wakeUpIntent.setPackage(getActivity().getPackageName());
		PendingIntent pi = PendingIntent.getBroadcast(getActivity(), 1,
				wakeUpIntent, 0);
		// One second from now in wall-clock time, which matches the RTC_WAKEUP alarm type.
		Calendar cl = Calendar.getInstance();
		cl.add(Calendar.SECOND, 1);
		am.set(AlarmManager.RTC_WAKEUP, cl.getTimeInMillis(), pi);
		amKillProcess(context.getPackageName());
		System.exit(0);
	}

	/**
	 * Sends SIGKILL to every listed running process whose name equals process exactly. relogin
	 * passes the app's own package name, so the current process is among them. Does nothing when
	 * the fragment is detached.
	 */
	public void amKillProcess(String process) {
		if (getActivity() == null) {
			return;
		}
		ActivityManager am = (ActivityManager) getActivity()
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> runningProcesses = am
				.getRunningAppProcesses();
		for (ActivityManager.RunningAppProcessInfo runningProcess : runningProcesses) {
			if (runningProcess.processName.equals(process)) {
				LogUtil.e("删除:" + process);
				android.os.Process.sendSignal(runningProcess.pid,
						android.os.Process.SIGNAL_KILL);
			}
		}
	}

	/**
	 * Routes a toast through hander as message 1110, which shows the text and then calls
	 * closeProgressDialog. The HTTP callbacks in forwardControlCode use this rather than showing
	 * the toast themselves.
	 */
	private void showToastMessage(String message) {
		Message msg = hander.obtainMessage();
		msg.what = 1110;
		msg.obj = message;
		hander.sendMessage(msg);
	}

	/**
	 * Message pump for the fragment: the scene runners, the popups, deletes, syncs and timeouts
	 * all change state through its cases. WeakHandler passes the fragment in as f, and each case
	 * casts it to FragmentSceneN. Being a static nested class, the handler reaches the fragment
	 * only through that argument.
	 */
	private static class H extends WeakHandler<Fragment> {

		public H (@NonNull Fragment object) {
			super(object);
		}

		@Override
		protected void onHandleMassage(@NonNull Fragment f, Message msg) {
			int what = msg.what;
			switch (what) {
				// Replaces sceneList with the list in msg.obj and records the repeater uuid of the
				// first device of the first scene. An empty list or a missing device throws inside
				// the try and is logged, and the grid is still rebuilt afterwards.
				case 99200: {
					((FragmentSceneN)f).sceneList = (List<SceneEntity>) msg.obj;
					try {
						List<SceneItemEntity> sceneItemEntityList = SceneEntityDaoImpl
								.getInstance().findItemBySceneId(
										((FragmentSceneN)f).sceneList.get(0).getSceneId(),
										SharedPreferencesUtils.getInstance()
												.getUserName());
						if (sceneItemEntityList != null
								&& sceneItemEntityList.size() > 0) {
							Electrical ec = ElectricalDaoImpl.getInstance()
									.findElectricalByUuId(
											sceneItemEntityList.get(0)
													.getElectricaluuId(),
											SharedPreferencesUtils
													.getInstance().getUserName());
							if (ec != null && !ec.isEmpty()) {
								((FragmentSceneN)f).repeateruuId = ec.getRepeateruuId();
							}
						}
					} catch (Exception e) {
						LogUtil.e(Log.getStackTraceString(e));
					}
					((FragmentSceneN)f).reflushUI(false);
					break;
				}
				case 99400: {
					break;
				}
				case 4545: {// 保存输入的控制密码
					String remotePwd = (String) msg.obj;
					// Stored only when a repeater is current and the text is non-empty, so an
					// empty value never overwrites a stored password.
					if (remotePwd != null && !RemoteUtils.isEmpty(remotePwd)
							&& ((FragmentSceneN)f).repeaterNow != null) {
						((FragmentSceneN)f).repeaterNow.setRemotePwd(remotePwd);
						RepearterDaoImpl.getInstance().updateRepeater(((FragmentSceneN)f).repeaterNow);
					}
					break;
				}
				// Sets sceneItemListSize, the count that the old runner uses as requestUuid and
				// that message 99 compares against. A null obj gives 0, and a non-numeric one
				// throws NumberFormatException.
				case 7776: {
					((FragmentSceneN)f).sceneItemListSize = msg.obj == null ? 0 : Integer
							.parseInt(String.valueOf(msg.obj));
				}
					break;

				// Runs one scene item outside the step runner. The progress timers restart first
				// (98 now, 99 after one second), and nothing more happens while the password popup
				// is showing. The device and its repeater must exist and the network must be up,
				// or else a toast and 98 follow.
				case 7777: {
					((FragmentSceneN)f).hander.removeMessages(99);
					((FragmentSceneN)f).hander.sendEmptyMessage(98);
					((FragmentSceneN)f).hander.sendEmptyMessageDelayed(99, 1000);
					if (!((FragmentSceneN)f).isShowingW()) {
						// msg.obj is a SceneItemEntity; null does nothing beyond the timer reset.
						SceneItemEntity sceneItemEntityX = (SceneItemEntity) msg.obj;
						if (sceneItemEntityX != null) {
							RepeaterRequestEvent repeaterRequestEvent = new RepeaterRequestEvent();
							// The client request id is the pair from getClientRequestUUID folded
							// into one short by byteArrayToShort.
							short[] liuSByte = XEncryptByteUtil.getInstance()
									.getClientRequestUUID();
							repeaterRequestEvent.setClientRequestId(TLVParseUtils
									.getInstance().byteArrayToShort(liuSByte));
							Electrical electrical = ElectricalDaoImpl
									.getInstance().findElectricalByUuId(
											sceneItemEntityX.getElectricaluuId(),
											SharedPreferencesUtils.getInstance()
													.getUserName());
							if (electrical == null || electrical.isEmpty()) {
								ToastUtil.getInstance()
										.showToast(
												new WeakReference<Context>(
														((FragmentSceneN)f).getActivity()).get(),
														((FragmentSceneN)f).getString(R.string.t_elec_notexist));
								((FragmentSceneN)f).hander.sendEmptyMessage(98);
							} else {

								Repeater repeaterX = RepearterDaoImpl
										.getInstance().findRepeaterByUUid(
												electrical.getRepeateruuId(),
												SharedPreferencesUtils
														.getInstance()
														.getUserName());
								if (repeaterX == null
										|| repeaterX.isEmptyRepeater()) {
									ToastUtil
											.getInstance()
											.showToast(
													new WeakReference<Context>(
															((FragmentSceneN)f)
																	.getActivity())
															.get(),
															((FragmentSceneN)f)
																	.getString(R.string.t_repetear_notexist));
									((FragmentSceneN)f).hander.sendEmptyMessage(98);
								} else {
									if (!NetUtil.isNetworkAvailable()) {
										ToastUtil
										.getInstance()
										.showToast(
										new WeakReference<Context>(
												((FragmentSceneN)f)
												.getActivity())
												.get(),
										((FragmentSceneN)f)
										.getString(R.string.t_netnotconnected));
										((FragmentSceneN)f).hander
												.sendEmptyMessage(98);
									} else {
										// The same route choice appears throughout this class:
										// network 1 or 2, or a repeater SSID different from the
										// phone's current SSID, goes through the server. Only a
										// matching SSID with another network value sends straight
										// to the repeater. A null repeater SSID would throw here.
										if (repeaterX.getNetwork() == 1
												|| repeaterX.getNetwork() == 2
												|| !repeaterX
														.getWifiSsId()
														.equals(RemoteUtils
																.getInstance()
																.getSSid())) {
											((FragmentSceneN)f).sceneItemEntityNow = sceneItemEntityX;
											((FragmentSceneN)f).repeaterNow = repeaterX;
											((FragmentSceneN)f).electricalNow = electrical;

											((FragmentSceneN)f).forwardControlCode();
										} else {
											// Direct send: the repeater is addressed by IP and
											// MAC, requestUuid is sceneItemListSize, and the data
											// is the stored elecSendByte, without the trimming
											// that forwardControlCode applies.
											repeaterRequestEvent
													.setNewMouleIp(repeaterX
															.getRepeaterIp());
											repeaterRequestEvent
													.setMac(repeaterX
															.getRepeaterMac());
											repeaterRequestEvent
													.setRepeaterUuid(electrical
															.getRepeateruuId());
											repeaterRequestEvent
													.setRequestUuid(""
															+ ((FragmentSceneN)f).sceneItemListSize);

											repeaterRequestEvent
													.setRequestData(sceneItemEntityX
															.getElecSendByte());
											repeaterRequestEvent
													.setRequestBusinessId(IRemoteConstant.request_business_send_scene_control_to_fragmentscene);
											EventBus.getDefault().post(
													repeaterRequestEvent);

										}
									}
								}
							}
						}
					}
					break;
				}
				// Reopens the password popup. forwardControlCode's callbacks send this after
				// result code 10007.
				case 888: {
					((FragmentSceneN)f).showPopWinW();
					break;
				}
				// Failure of a forwarded command: closes the password popup and sets state 3, so
				// the 300002 check 200 ms later stops the run with the failure toast.
				case 999999999: {
					((FragmentSceneN)f).closePopupW(((FragmentSceneN)f).remotepwd_popupView);
					((FragmentSceneN)f).isExecSceneing.set(3);
					((FragmentSceneN)f).hander.sendEmptyMessageDelayed(300002, 200);
					break;
				}
				// Success of a forwarded command: moves dosceneIndex to the next item and, if one
				// is left, schedules it through 300001 after that item's sleep time, plus a 300002
				// check 20 s after that. With a sleep time of "3", these fire at 3000 ms and 23000
				// ms. An unparsable sleep time leaves only a 300002 check at 30 s, which parses it
				// again in state 2. With no item left, nothing new is scheduled here.
				case 999999998: {
					((FragmentSceneN)f).closePopupW(((FragmentSceneN)f).remotepwd_popupView);
					((FragmentSceneN)f).isExecSceneing.set(2);
					((FragmentSceneN)f).dosceneIndex.set(((FragmentSceneN)f).dosceneIndex.get() + 1);
					if (((FragmentSceneN)f).dosceneIndex.get() < ((FragmentSceneN)f).sceneItemList
							.size()) {
						int seeptime = 0;
						try {
							seeptime = Integer
									.parseInt(((FragmentSceneN)f).sceneItemList.get(
											((FragmentSceneN)f).dosceneIndex.get()).getSleepTime())
									* 1000;
							((FragmentSceneN)f).hander.sendEmptyMessageDelayed(300001,
									seeptime);
							((FragmentSceneN)f).hander.removeMessages(300002);
							((FragmentSceneN)f).hander.sendEmptyMessageDelayed(300002,
									(seeptime + 20 * 1000));
						} catch (Exception e) {
							LogUtil.e(Log.getStackTraceString(e));
							((FragmentSceneN)f).hander.sendEmptyMessageDelayed(300002,
									30000);
						}
					}
					break;
				}
				// Both 17 and 98 call closeProgressDialog, whose body is empty. The dialog from
				// showProgressDialogNew stays up until closeProgressDialogNew runs.
				case 17: {
					((FragmentSceneN)f).closeProgressDialog(((FragmentSceneN)f).getActivity());
					break;
				}
				case 1110: {
					ToastUtil.getInstance().showToast(
							new WeakReference<Context>(((FragmentSceneN)f).getActivity()).get(),
							String.valueOf(msg.obj));// 弹出消息
					((FragmentSceneN)f).closeProgressDialog(((FragmentSceneN)f).getActivity());
					break;
				}
				// The password typed in the popup comes back here. isInputpwdFlag lets
				// forwardControlCode fall back to it. The scene that toExecScenceBusiNew held
				// back runs, else the same *Now item is sent again.
				case 1666: {
					((FragmentSceneN)f).closeProgressDialog(((FragmentSceneN)f).getActivity());
					((FragmentSceneN)f).closePopupW(((FragmentSceneN)f).remotepwd_popupView);
					((FragmentSceneN)f).dismissSearchViewW();
					((FragmentSceneN)f).remotepwd_value = (String) msg.obj;
					((FragmentSceneN)f).isInputpwdFlag.set(1);
					if (((FragmentSceneN)f).listX2ExecScenceVo.size() > 0) {
						((FragmentSceneN)f).toExecScenceBusiNew();
					} else {
						((FragmentSceneN)f).forwardControlCode();
					}
					break;
				}
				// Shows the run dialog unless the password popup is up, and only while dosceneNum
				// + 1 is at most sceneItemListSize, which needs at least 1112 items while
				// dosceneNum is 1111.
				case 99: {
					((FragmentSceneN)f).closeProgressDialog(((FragmentSceneN)f).getActivity());
					if (((FragmentSceneN)f).isShowingW()){
					}else{
						if (((FragmentSceneN)f).dosceneNum.get() + 1
								<= (((FragmentSceneN)f).sceneItemListSize)) {
							((FragmentSceneN)f).showProgressDialogNew(((FragmentSceneN)f).getActivity(),
									((FragmentSceneN)f).getString(R.string.t_Prompt),
									((FragmentSceneN)f).getString(R.string.t_scence_execing));
						}
					}
					break;
				}

				case 98: {
					((FragmentSceneN)f).closeProgressDialog(((FragmentSceneN)f).getActivity());
					break;
				}
				// Sent by 300001's failure branches right after 98. It closes the run dialog and
				// clears isRunning, so another scene can start.
				case 198: {
					((FragmentSceneN)f).closeProgressDialogNew();// 通知返回关闭
					((FragmentSceneN)f).isRunning.set(0);
					break;
				}
				// Modify button of the long-press menu. It closes the menu and opens
				// AddOrEditSceneActivity with the scene id in the "sceneId" extra, adding
				// FLAG_ACTIVITY_NEW_TASK.
				case 5: {
					((FragmentSceneN)f).closePopup(((FragmentSceneN)f).simple_popupView);
					String sceneId = String.valueOf(msg.obj);
					Intent intent = new Intent(((FragmentSceneN)f).getActivity(),
							AddOrEditSceneActivity.class);
					intent.putExtra("sceneId", sceneId);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					((FragmentSceneN)f).startActivity(intent);
					break;
				}
				// Delete button. It removes the scene locally, then posts LocalSyncNotEvent tagged
				// tag_delete_scence and waits for the LocalSyncDoneEvent with that tag, which
				// arrives as 88 or 84. The runnable posted 50 s ahead is the timeout; 88 and 84
				// clear every pending callback, which cancels it. A failed local delete only shows
				// a toast and starts no sync.
				case 6: {
					((FragmentSceneN)f).closePopup(((FragmentSceneN)f).simple_popupView);

					String sceneId = String.valueOf(msg.obj);
					boolean isSuccess = SceneEntityDaoImpl.getInstance()
							.deleteSceneEntityBySceneId(
									sceneId,
									SharedPreferencesUtils.getInstance()
											.getUserName(),
									SharedPreferencesUtils.getInstance()
											.getUserName());
					if (isSuccess) {
						// 这里还需要进行同步
						KstDialogUtil.getInstance().showProgressDialog(((FragmentSceneN)f).getActivity(), 0,
								((FragmentSceneN)f).getString(R.string.v_deleteing));
						EventBus.getDefault().post(new LocalSyncNotEvent(true,"tag_delete_scence"));
						((FragmentSceneN)f).hander.postDelayed(new Runnable() {
							@Override
							public void run() {
								((FragmentSceneN)f).closeProgressDialogNew();
								KstDialogUtil.getInstance().removeDialog(
								new WeakReference<Context>(((FragmentSceneN)f).getActivity()).get());
								ToastUtil
								.getInstance()
								.showToast(new WeakReference<Context>(
										((FragmentSceneN)f).getActivity()).get(),
										((FragmentSceneN)f).getString(R.string.t_opttimeout));

							}
						}, 50000);
					} else {
						ToastUtil.getInstance().showToast(
								new WeakReference<Context>(((FragmentSceneN)f).getActivity())
										.get(),
								((FragmentSceneN)f).getString(R.string.t_delete_fail));
					}
					break;
				}
				// Message 7 sets state 2 and message 8 sets state 3, each read by a 300002 check
				// 200 ms later. Message 8 first drops any 300002 already queued.
				case 7: {// 继续执行
					((FragmentSceneN)f).isExecSceneing.set(2);
					((FragmentSceneN)f).hander.sendEmptyMessageDelayed(300002, 200);
					break;
				}

				case 8: {// 停止执行
					((FragmentSceneN)f).isExecSceneing.set(3);
					((FragmentSceneN)f).hander.removeMessages(300002);
					((FragmentSceneN)f).hander.sendEmptyMessageDelayed(300002, 200);
					break;
				}
				// Result code 10012 from a forwarded command restarts the app through relogin.
				// Other codes also arrive here and are ignored.
				case 10: {
					String resultCode = String.valueOf(msg.obj);
					if (resultCode != null && "10012".equals(resultCode)) {
						((FragmentSceneN)f).relogin(((FragmentSceneN)f).getActivity());
					}
					break;
				}
				// Delete sync succeeded. removeCallbacksAndMessages(null) also cancels the 50 s
				// timeout runnable from case 6 and any queued run messages, and then the list
				// reloads from page 1.
				case 88: {
					((FragmentSceneN)f).hander.removeCallbacksAndMessages(null);
					KstDialogUtil.getInstance().removeDialog(
							new WeakReference<Context>(((FragmentSceneN)f).getActivity()).get());
					((FragmentSceneN)f).closeProgressDialogNew();//关闭新的对话框
					ToastUtil.getInstance().showToast(
							new WeakReference<Context>(((FragmentSceneN)f).getActivity()).get(),
							((FragmentSceneN)f).getString(R.string.t_delete_success));
					((FragmentSceneN)f).getSceneEntityGridList(1,true);
					break;
				}
				// Delete sync failed, with the code in msg.obj. Code 10220 opens
				// synRepeaterConfirm to pick which side's data wins. Any other code is shown
				// through IRemoteConstant.getErrorCodeMsg.
				case 84: {
					((FragmentSceneN)f).hander.removeCallbacksAndMessages(null);
					((FragmentSceneN)f).closeProgressDialogNew();//关闭新的对话框
					KstDialogUtil.getInstance().removeDialog(
							new WeakReference<Context>(((FragmentSceneN)f).getActivity()).get());
					String errorCode = String.valueOf(msg.obj);
					if (errorCode != null
							&& "10220".equals(errorCode)){
						((FragmentSceneN)f).synRepeaterConfirm(errorCode);
					}else{
						ToastUtil.getInstance().showToast(
								new WeakReference<Context>(((FragmentSceneN)f).getActivity()).get(),
								IRemoteConstant.getErrorCodeMsg(errorCode));
					}
					break;
				}
				// Results of the second sync started from synRepeaterConfirm. Like 88 and 84,
				// these clear every pending message, including the 7778 timeout.
				case 488: {
					((FragmentSceneN)f).hander.removeCallbacksAndMessages(null);
					((FragmentSceneN)f).closeProgressDialogNew();
					ToastUtil.getInstance().showToast(
							new WeakReference<Context>(((FragmentSceneN)f).getActivity()).get(),
							((FragmentSceneN)f).getString(R.string.t_delete_success));
					KstDialogUtil.getInstance().removeDialog(
						new WeakReference<Context>(((FragmentSceneN)f).getActivity()).get());
					((FragmentSceneN)f).getSceneEntityGridList(1,true);
					break;
				}
				case 484: {
					((FragmentSceneN)f).hander.removeCallbacksAndMessages(null);
					((FragmentSceneN)f).closeProgressDialogNew();
					KstDialogUtil.getInstance().removeDialog(
							new WeakReference<Context>(((FragmentSceneN)f).getActivity()).get());
					String errorCode = String.valueOf(msg.obj);
					ToastUtil.getInstance().showToast(
								new WeakReference<Context>(((FragmentSceneN)f).getActivity()).get(),
								IRemoteConstant.getErrorCodeMsg(errorCode));
					break;
				}
				// Fires 50 s after synRepeaterConfirm posts its LocalSyncEvent, unless 488 or 484
				// has cleared it first.
				case 7778: {// 同步超时
					((FragmentSceneN)f).hander.removeCallbacksAndMessages(null);
					((FragmentSceneN)f).closeProgressDialogNew();//关闭新的对话框
					KstDialogUtil.getInstance().removeDialog(
							new WeakReference<Context>(((FragmentSceneN)f).getActivity()).get());
					ToastUtil
					.getInstance()
					.showToast(new WeakReference<Context>(
							((FragmentSceneN)f).getActivity()).get(),
							((FragmentSceneN)f).getString(R.string.t_sync_timeout));
					break;
				}
				// Completion of one entry of listX2ExecScenceVo. 118 and 119 come from the
				// scence_exec subscriber for success and failure, and 120 comes from the HTTP
				// task. All three mark the entry done and let forExecScenceBusi send the next, so
				// a failed step does not stop the scene. msg.obj is the entry's list position as a
				// string, so "2" marks the third entry. A value that matches no position, such as
				// a reply after the list was cleared, changes nothing.
				case 118:
				case 119:
				case 120: {// 执行完成
					String requestId = String.valueOf(msg.obj);
					LogUtil.e("执行完成requestId=" + requestId + " what=" + what);
					for (int i = 0; i < ((FragmentSceneN)f).listX2ExecScenceVo.size(); i++) {
						if (String.valueOf(i).equals(requestId)) {
							X2ExecScenceVo tmpX2ExecScenceVo = ((FragmentSceneN)f).listX2ExecScenceVo
									.get(i);
							tmpX2ExecScenceVo.setRunned(true);
							((FragmentSceneN)f).listX2ExecScenceVo.set(i, tmpX2ExecScenceVo);
							((FragmentSceneN)f).forExecScenceBusi();
							break;
						}
					}
					break;
				}

				// Step of the message-driven runner. It runs sceneItemList[dosceneIndex] when the
				// state is 0 or 2 and the index is in range, and does nothing otherwise. A missing
				// device, a missing repeater, no network, or a repeater with status 0 ends the run
				// with a toast, 98 and 198.
				case 300001: {
					LogUtil.e("300001= isExecSceneing=" + ((FragmentSceneN)f).isExecSceneing.get()
							+ " dosceneIndex=" + ((FragmentSceneN)f).dosceneIndex.get()
							+ "  sceneItemList="
							+ ((((FragmentSceneN)f).sceneItemList == null) ? "null" : ((FragmentSceneN)f).sceneItemList
									.size()));
					if (((((FragmentSceneN)f).isExecSceneing.get() == 0)
							|| (((FragmentSceneN)f).isExecSceneing.get() == 2))
							&& (((FragmentSceneN)f).sceneItemList != null && (((FragmentSceneN)f).dosceneIndex
									.get() < ((FragmentSceneN)f).sceneItemList.size()))) {
						SceneItemEntity sceneItemEntityX = ((FragmentSceneN)f).sceneItemList
								.get(((FragmentSceneN)f).dosceneIndex.get());
						if (sceneItemEntityX != null) {
							Electrical electrical = ElectricalDaoImpl
									.getInstance().findElectricalByUuId(
											sceneItemEntityX.getElectricaluuId(),
											SharedPreferencesUtils.getInstance()
													.getUserName());
							if (electrical == null || electrical.isEmpty()) {
								ToastUtil.getInstance().showToast(
										new WeakReference<Context>(((FragmentSceneN)f)
												.getActivity()).get(),
										((FragmentSceneN)f).getString(R.string.t_elec_notexist));
								((FragmentSceneN)f).hander.sendEmptyMessage(98);
								((FragmentSceneN)f).hander.sendEmptyMessage(198);
							} else {
								Repeater repeaterX = RepearterDaoImpl
										.getInstance().findRepeaterByUUid(
												electrical.getRepeateruuId(),
												SharedPreferencesUtils
														.getInstance()
														.getUserName());
								if (repeaterX == null
										|| repeaterX.isEmptyRepeater()) {
									ToastUtil
											.getInstance()
											.showToast(
													new WeakReference<Context>(
															((FragmentSceneN)f)
																	.getActivity())
															.get(),
													((FragmentSceneN)f)
															.getString(R.string.t_repetear_notexist));
									((FragmentSceneN)f).hander.sendEmptyMessage(98);
									((FragmentSceneN)f).hander.sendEmptyMessage(198);
								} else {
									if (!NetUtil.isNetworkAvailable()){
										ToastUtil
										.getInstance()
										.showToast(new WeakReference<Context>(((FragmentSceneN)f)
												.getActivity()).get(),
										((FragmentSceneN)f).getString(R.string.t_netnotconnected));
										((FragmentSceneN)f).hander.sendEmptyMessage(98);
										((FragmentSceneN)f).hander.sendEmptyMessage(198);
									} else if (repeaterX != null
											&& repeaterX.getStatus() == 0) {
										ToastUtil
												.getInstance()
												.showToast(
														new WeakReference<Context>(
																((FragmentSceneN)f)
																		.getActivity())
																.get(),
														((FragmentSceneN)f)
																.getString(R.string.t_repetearnotonline));
										((FragmentSceneN)f).hander.sendEmptyMessage(98);
										((FragmentSceneN)f).hander.sendEmptyMessage(198);
									} else {
										// Server route: the item, its device and its repeater
										// become the *Now fields that forwardControlCode reads.
										if (repeaterX.getNetwork() == 1
												|| repeaterX.getNetwork() == 2 || !repeaterX
												.getWifiSsId()
												.equals(RemoteUtils
														.getInstance()
														.getSSid())) {
											((FragmentSceneN)f).sceneItemEntityNow = sceneItemEntityX;
											((FragmentSceneN)f).repeaterNow = repeaterX;
											((FragmentSceneN)f).electricalNow = electrical;

											((FragmentSceneN)f).forwardControlCode();
										} else {
											// 进行发送判断
											String[] elecSendByteSplit = null;
											// Device types other than the seven listed send their
											// stored elecSendByte pieces unchanged. Those seven
											// send their zwavecommand pieces instead, each wrapped
											// by toBuilderAddHead2ZwareScence together with the
											// account name.
											if (!electrical
													.getElectricalType()
													.equals(IRemoteConstant.derviceType_doorlock_key5)
													&& !electrical
															.getElectricalType()
															.equals(IRemoteConstant.deviceType_zwave_lockcore_key19)
													&& !electrical
															.getElectricalType()
															.equals(IRemoteConstant.derviceType_switch_key7)
													&& !electrical
															.getElectricalType()
															.equals(IRemoteConstant.derviceType_switch_key8)
													&& !electrical
															.getElectricalType()
															.equals(IRemoteConstant.derviceType_switch_key9)
													&& !electrical
															.getElectricalType()
															.equals(IRemoteConstant.derviceType_socket_key11)
													&& !electrical
															.getElectricalType()
															.equals(IRemoteConstant.deviceType_zwave_air_key14)) {
												elecSendByteSplit = sceneItemEntityX
														.getElecSendByte().split("\\|");
											} else {
												elecSendByteSplit = sceneItemEntityX
														.getZwavecommand().split("\\|");
												LogUtil.ee("sceneItemEntityX.getZwavecommand()="+
												sceneItemEntityX.getZwavecommand()+"   elecSendByteSplit.length:"+elecSendByteSplit.length);
												// One request id pair for the whole item, so every
												// piece of it carries the same two id values.
												short[] randomByte = new XEncryptByteUtil()
														.getClientRequestUUID();

												for (int i = 0; i < elecSendByteSplit.length; i++) {
													String codeSplit = elecSendByteSplit[i];
													// An empty piece stays an empty JSONArray and adds
													// no values. If a value fails Short.valueOf, the
													// loop stops at it, the error is logged, and the
													// values read before it are still wrapped.
													JSONArray jsonArrayCode = new JSONArray();
													if (!RemoteUtils
															.isEmpty(codeSplit)) {
														jsonArrayCode = JsonUtils
																.getArray(codeSplit);
													}
													List<Short> codeLiberyList = new ArrayList<Short>();
													if (jsonArrayCode != null) {
														try {
															if (jsonArrayCode.length() > 0) {
																for (int loo = 0; loo < jsonArrayCode
																		.length(); loo++) {
																	codeLiberyList
																			.add(Short.valueOf(jsonArrayCode
																					.get(loo)
																					.toString()));
																}
															}
														} catch (Exception e) {
															LogUtil.e(Log
																	.getStackTraceString(e));
														}
													}
													// Only pieces that yielded values are wrapped and
													// rewritten into the "[a,b,...]" form; the others
													// keep their stored text.
													if (codeLiberyList.size() > 0) {
														Short[] dataByte = new Short[codeLiberyList
																.size()];
														Short[] dataByte1 = codeLiberyList
																.toArray(dataByte);
														Short[] toConvertByte = TLVServiceImpl
																.getInstance()
																// 如果是zware的话，还必须加头部
																.toBuilderAddHead2ZwareScence(
																		XEncryptByteUtil
																				.getInstance()
																				.toPrimitives(
																						dataByte1),
																		randomByte[0],
																		randomByte[1],
																		SharedPreferencesUtils
																				.getInstance()
																				.getUserName());
														elecSendByteSplit[i] = ((FragmentSceneN)f).convertByte2String(XEncryptByteUtil
																.getInstance()
																.toPrimitives(
																		toConvertByte));
													}
												}
											}
											// With no pieces, the item is skipped: state 2 and a
											// 300002 check 200 ms later move on to the next item.
											if (elecSendByteSplit == null
													|| elecSendByteSplit.length <= 0) {// 没有可发指令
												((FragmentSceneN)f).dosceneIndex
														.set(((FragmentSceneN)f).dosceneIndex.get() + 1);
												((FragmentSceneN)f).isExecSceneing.set(2);
												((FragmentSceneN)f).hander.removeMessages(300002);
												((FragmentSceneN)f).hander.sendEmptyMessageDelayed(
														300002, 200);
											} else {
												// A single piece goes out at once under business id
												// request_business_send_scene_control_to_fragmentscene.
												// The 300002 timer at 11 s replaces any
												// earlier one.
												if (elecSendByteSplit.length <= 1) {
													RepeaterRequestEvent repeaterRequestEvent = new RepeaterRequestEvent();
													short[] liuSByte = XEncryptByteUtil
															.getInstance()
															.getClientRequestUUID();
													repeaterRequestEvent
															.setClientRequestId(TLVParseUtils
																	.getInstance()
																	.byteArrayToShort(
																			liuSByte));
													LogUtil.e("发送**:"+elecSendByteSplit[0]);
													repeaterRequestEvent
															.setNewMouleIp(repeaterX
																	.getRepeaterIp());
													repeaterRequestEvent
															.setMac(repeaterX
																	.getRepeaterMac());
													repeaterRequestEvent
															.setRepeaterUuid(electrical
																	.getRepeateruuId());
													repeaterRequestEvent
															.setRequestUuid(""
																	+ ((FragmentSceneN)f).sceneItemListSize);

													repeaterRequestEvent
															.setRequestData(elecSendByteSplit[0]);
													repeaterRequestEvent
															.setRequestBusinessId(IRemoteConstant.request_business_send_scene_control_to_fragmentscene);
													((FragmentSceneN)f).listenerMap
															.put("" + 30017,
																	repeaterRequestEvent
																			.getRequestBusinessId());

													((FragmentSceneN)f).showProgressDialogNew(((FragmentSceneN)f)
															.getActivity(),
															((FragmentSceneN)f)
																	.getString(R.string.t_Prompt),
															((FragmentSceneN)f)
																	.getString(R.string.t_scence_execing));
													((FragmentSceneN)f).dosceneIndex
															.set(((FragmentSceneN)f).dosceneIndex
																	.get() + 1);
													((FragmentSceneN)f).isExecSceneing.set(1);
													// From here, state 1 holds until a later message
													// sets 2 or 3. A 300002 that fires while the state
													// is 1 sends itself again at once.
													EventBus.getDefault().post(
															repeaterRequestEvent);
													((FragmentSceneN)f).hander
															.removeMessages(300002);
													((FragmentSceneN)f).hander
															.sendEmptyMessageDelayed(
																	300002, 11 * 1000);
												} else {
													((FragmentSceneN)f).hander
															.removeMessages(300002);
													// Several pieces go out 10 s apart: piece i fires at
													// i * 10 s, so three pieces fire at 0, 10 and 20 s.
													// Only the last uses business id
													// request_business_send_scene_control_to_fragmentscene.
													// The earlier ones use
													// request_business_send_scene_control_to_fragmentscene_notrespo,
													// which the scence_exec subscriber
													// does not turn into a completion.
													final String[] eleByteTmp = elecSendByteSplit;
													for (int i = 0; i < elecSendByteSplit.length; i++) {
														LogUtil.e(i + " 发送:"
																+ eleByteTmp[i]
																+ "  elecSendByteSplit.length:"+elecSendByteSplit.length);

														if (i >= 0
																&& i == elecSendByteSplit.length - 1) {
															// Built now but posted at i * 10 s. dosceneIndex and
															// state 1 are set immediately, and the runnable
															// registers the business id and restarts the dialog
															// and its 61 s timeout just before posting.
															final RepeaterRequestEvent repeaterRequestEventxxx = new RepeaterRequestEvent();
															short[] liuSBytexxx = XEncryptByteUtil
																	.getInstance()
																	.getClientRequestUUID();
															repeaterRequestEventxxx
																	.setClientRequestId(TLVParseUtils
																			.getInstance()
																			.byteArrayToShort(
																					liuSBytexxx));
															repeaterRequestEventxxx
																	.setNewMouleIp(repeaterX
																			.getRepeaterIp());
															repeaterRequestEventxxx
																	.setMac(repeaterX
																			.getRepeaterMac());
															repeaterRequestEventxxx
																	.setRepeaterUuid(electrical
																			.getRepeateruuId());
															repeaterRequestEventxxx
																	.setRequestUuid(""
																			+ ((FragmentSceneN)f).sceneItemListSize);

															repeaterRequestEventxxx
																	.setRequestData(eleByteTmp[i]);
															repeaterRequestEventxxx
																	.setRequestBusinessId(IRemoteConstant.request_business_send_scene_control_to_fragmentscene);

															((FragmentSceneN)f).dosceneIndex
																	.set(((FragmentSceneN)f).dosceneIndex
																			.get() + 1);
															((FragmentSceneN)f).isExecSceneing.set(1);
															((FragmentSceneN)f).hander
																	.postDelayed(
																			new Runnable() {
																				@Override
																				public void run() {
																					((FragmentSceneN)f).listenerMap
																							.put(""
																									+ repeaterRequestEventxxx
																											.getRequestBusinessId(),
																									repeaterRequestEventxxx
																											.getRequestBusinessId());

																					((FragmentSceneN)f).showProgressDialogNew(
																									((FragmentSceneN)f).getActivity(),
																									((FragmentSceneN)f).getString(R.string.t_Prompt),
																									((FragmentSceneN)f).getString(R.string.t_scence_execing));

																					((FragmentSceneN)f).hander
																							.removeMessages(300002);
																					EventBus.getDefault()
																							.post(repeaterRequestEventxxx);

																				}
																			},
																			i * 10 * 1000);

														} else {
															// Earlier pieces set state 1 only when their own
															// runnable fires.
															final RepeaterRequestEvent repeaterRequestEventxxx = new RepeaterRequestEvent();
															short[] liuSBytexxx = XEncryptByteUtil
																	.getInstance()
																	.getClientRequestUUID();
															repeaterRequestEventxxx
																	.setClientRequestId(TLVParseUtils
																			.getInstance()
																			.byteArrayToShort(
																					liuSBytexxx));
															repeaterRequestEventxxx
																	.setNewMouleIp(repeaterX
																			.getRepeaterIp());
															repeaterRequestEventxxx
																	.setMac(repeaterX
																			.getRepeaterMac());
															repeaterRequestEventxxx
																	.setRepeaterUuid(electrical
																			.getRepeateruuId());
															repeaterRequestEventxxx
																	.setRequestUuid(""
																			+ ((FragmentSceneN)f).sceneItemListSize);

															repeaterRequestEventxxx
																	.setRequestData(eleByteTmp[i]);
															repeaterRequestEventxxx
																	.setRequestBusinessId(IRemoteConstant.request_business_send_scene_control_to_fragmentscene_notrespo);

															((FragmentSceneN)f).hander
																	.postDelayed(
																			new Runnable() {

																				@Override
																				public void run() {
																					((FragmentSceneN)f).listenerMap
																							.put(""
																									+ repeaterRequestEventxxx
																											.getRequestBusinessId(),
																									repeaterRequestEventxxx
																											.getRequestBusinessId());
																					((FragmentSceneN)f).isExecSceneing
																							.set(1);
																					EventBus.getDefault()
																							.post(repeaterRequestEventxxx);
																				}
																			},
																			i * 10 * 1000);
														}
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
					break;
				// Checks the runner state. In state 0 or 1 it sends itself again with no delay, so
				// it keeps being handled until another message changes the state. In state 2 it
				// schedules 300001 for sceneItemList[dosceneIndex] after that item's sleep time in
				// seconds, with 0 or less raised to 2, so "0" gives 2000 ms; with no item left,
				// the run finishes with the done toast. State 3 ends the run with the failure
				// toast. Both endings clear every pending message and listenerMap, close the
				// dialog and set isRunning to 0.
				case 300002: {
					LogUtil.ee("300002= isExecSceneing=" + ((FragmentSceneN)f).isExecSceneing.get()
							+ " dosceneIndex=" + ((FragmentSceneN)f).dosceneIndex.get()
							+ "  sceneItemList="
							+ ((((FragmentSceneN)f).sceneItemList == null) ? "null" : ((FragmentSceneN)f).sceneItemList
									.size()));
					if ((((FragmentSceneN)f).isExecSceneing.get() == 0)
							|| (((FragmentSceneN)f).isExecSceneing.get() == 1)) {
						((FragmentSceneN)f).hander.sendEmptyMessageDelayed(300002, 0);
						break;
					}
					if (((FragmentSceneN)f).isExecSceneing.get() == 2) {
						if (((FragmentSceneN)f).dosceneIndex.get() < ((FragmentSceneN)f).sceneItemList
								.size()) {
							try{
								int sleepTimx = Integer
										.parseInt(((FragmentSceneN)f).sceneItemList.get(
												((FragmentSceneN)f).dosceneIndex.get()).getSleepTime());// 延时
								if (sleepTimx <= 0) {
									sleepTimx = 2;
								}
								int seeptime = sleepTimx * 1000;
								((FragmentSceneN)f).hander.sendEmptyMessageDelayed(300001, seeptime);
							}catch(Exception e){
								// A sleep time that does not parse sends 300002 again at once,
								// with the state still 2.
								LogUtil.e(Log.getStackTraceString(e));
								((FragmentSceneN)f).hander.sendEmptyMessageDelayed(300002, 0);
							}
						} else {
							((FragmentSceneN)f).hander.removeMessages(300002);
							((FragmentSceneN)f).hander.removeCallbacksAndMessages(null);
							((FragmentSceneN)f).closeProgressDialogNew();

							((FragmentSceneN)f).listenerMap.clear();
							ToastUtil.getInstance().showToast(
									new WeakReference<Context>(((FragmentSceneN)f)
											.getActivity()).get(),
									((FragmentSceneN)f).getString(R.string.t_scence_done));
							((FragmentSceneN)f).isRunning.set(0);
						}
					} else if (((FragmentSceneN)f).isExecSceneing.get() == 3) {// 停止执行
						((FragmentSceneN)f).closeProgressDialogNew();
						((FragmentSceneN)f).hander.removeCallbacksAndMessages(null);
						((FragmentSceneN)f).listenerMap.clear();
						ToastUtil.getInstance().showToast(
								new WeakReference<Context>(((FragmentSceneN)f).getActivity())
										.get(),
								((FragmentSceneN)f).getString(R.string.t_scence_fail));
						((FragmentSceneN)f).isRunning.set(0);
					}
					break;
				}
				// Fires 61 s after the last showProgressDialogNew; msg.obj is the context passed
				// then, and the timeout toast is shown with it. It sets isRunning to 0, sets state
				// 3 and closes the dialog.
				case 700007: {
					Context c = (Context) msg.obj;
					ToastUtil
							.getInstance()
							.showToast(c,
									((FragmentSceneN)f).getString(R.string.t_opttimeout));
					LogUtil.e("延迟时间到，进行关闭");
					((FragmentSceneN)f).isRunning.set(0);
					((FragmentSceneN)f).isExecSceneing.set(3);
					((FragmentSceneN)f).closeProgressDialogNew();// 通知返回关闭
					break;
				}
				default:
					break;
			}
		}
	}

	/**
	 * Built with this fragment during field initialization. All run, popup and sync messages in
	 * this class go through it, and removeCallbacksAndMessages(null) on it is the common reset.
	 */
	final Handler hander = new H(this);

	/**
	 * code值转为string
	 */
	private String convertByte2String(short[] srcByte) {
		if (srcByte == null) {
			return "";
		}
		StringBuffer sb = new StringBuffer();
		sb.append("[");
		for (int i = 0; i < srcByte.length; i++) {
			if (i != srcByte.length - 1) {
				sb.append(srcByte[i]).append(",");
			} else {
				sb.append(srcByte[i]);
			}
		}
		sb.append("]");
		return sb.toString();
	}

	/**
	 * The arm-status confirmation. showChgStatusDialog dismisses the previous one before building
	 * a new one, so only one is open at a time.
	 */
	AlertDialog dialog = null;

	// 进行转发控制码
	private boolean forwardControlCode() {
		// Sends sceneItemEntityNow through Config.URL_FORWARD_CONTROLCODE for repeaterNow. Returns
		// false when it had to open the password popup or when anything threw; a throw also sets
		// state 3 and queues 300002, which stops the run. Each POST result arrives in a callback
		// that sends 999999998 on code "0", 999999999 plus 888 on "10007", and 999999999 plus 10
		// on any other code.
		boolean isSuscess = true;
		try {
			// repeaterNow must be set; a null throws here and ends in the catch at the bottom.
			String deviceid = repeaterNow.getRepeateruuId();
			String password = repeaterNow.getRemotePwd();

			// A null electricalNow gives an empty type, which matches none of the listed types, so
			// the elecSendByte pieces are used.
			String elecType = electricalNow == null ? "" : electricalNow
					.getElectricalType();

			// The typed password is only a fallback. A password stored on the repeater wins even
			// after the popup has been used.
			if (RemoteUtils.isEmpty(password) && (isInputpwdFlag.get() == 1)) {
				password = remotepwd_value;

			}
			// With no password, the run dialog closes and the popup opens. Its OK button sends
			// 1666, which calls this method again.
			if (RemoteUtils.isEmpty(password)) {
				// 先进行密码填充，再进行wifi同步操作
				closeProgressDialogNew();
				closePopupW(remotepwd_popupView);
				showPopWinW();
				isSuscess = false;
			} else {
				String infraredcode = sceneItemEntityNow.getElecSendByte();

				// 支持zwave设备发送
				boolean isZware = false;

				String[] infraredcodSplit = null;
				// For the seven listed types, the zwavecommand pieces keep all their values and
				// are only rewritten into the bracketed form. For all other types, the
				// elecSendByte pieces are trimmed by position.
				if (elecType.equals(
						IRemoteConstant.derviceType_doorlock_key5)
						|| elecType
								.equals(IRemoteConstant.deviceType_zwave_lockcore_key19)
						|| elecType
								.equals(IRemoteConstant.derviceType_switch_key7)
						|| elecType
								.equals(IRemoteConstant.derviceType_switch_key8)
						|| elecType
								.equals(IRemoteConstant.derviceType_switch_key9)
						|| elecType
								.equals(IRemoteConstant.derviceType_socket_key11)
						|| elecType
								.equals(IRemoteConstant.deviceType_zwave_air_key14)) {
					infraredcode = sceneItemEntityNow.getZwavecommand();
					infraredcodSplit = infraredcode.split("\\|");
					isZware = true;

					new XEncryptByteUtil().getClientRequestUUID();
					for (int i = 0; i < infraredcodSplit.length; i++) {
						String codeSplit = infraredcodSplit[i];
						JSONArray jsonArrayCode = new JSONArray();
						if (!RemoteUtils.isEmpty(codeSplit)) {
							jsonArrayCode = JsonUtils.getArray(codeSplit);
						}
						List<Short> codeLiberyList = new ArrayList<Short>();
						if (jsonArrayCode != null && jsonArrayCode.length() > 0) {
							for (int loo = 0; loo < jsonArrayCode.length(); loo++) {
								codeLiberyList.add(Short.valueOf(jsonArrayCode
										.get(loo).toString()));
							}
						}
						if (codeLiberyList.size() > 0) {
							Short[] dataByte = new Short[codeLiberyList.size()];
							Short[] dataByte1 = codeLiberyList.toArray(dataByte);
							infraredcodSplit[i] = convertByte2String(XEncryptByteUtil
									.getInstance().toPrimitives(dataByte1));
						}
					}
					// infraredcode is only logged below; the split and rewritten pieces are what
					// is sent.
					infraredcode = sceneItemEntityNow.getZwavecommand();
				} else {
					infraredcode = sceneItemEntityNow.getElecSendByte();
					infraredcodSplit = infraredcode.split("\\|");
					for (int i = 0; i < infraredcodSplit.length; i++) {
						String codeSplit = infraredcodSplit[i];
						JSONArray jsonArrayCode = new JSONArray();
						if (!RemoteUtils.isEmpty(codeSplit)) {
							jsonArrayCode = JsonUtils.getArray(codeSplit);
						}
						List<Short> codeLiberyList = new ArrayList<Short>();
						// Pieces of other types keep positions 8 up to length - 8, dropping eight
						// leading and seven trailing values, so a 20-value piece keeps positions 8
						// to 12. A piece of 15 values or fewer yields nothing and is sent as
						// stored.
						if (jsonArrayCode != null && jsonArrayCode.length() > 8) {
							for (int loo = 8; loo < jsonArrayCode.length() - 7; loo++) {
								codeLiberyList.add(Short.valueOf(jsonArrayCode
										.get(loo).toString()));
							}
						}
						if (codeLiberyList.size() > 0) {
							Short[] dataByte = new Short[codeLiberyList.size()];
							Short[] dataByte1 = codeLiberyList.toArray(dataByte);
							infraredcodSplit[i] = convertByte2String(XEncryptByteUtil
									.getInstance().toPrimitives(dataByte1));
						}
					}
					infraredcode = sceneItemEntityNow.getElecSendByte();
				}
				byte[] pwdEncrybyte = EncryptPassword.encrypt(String
						.valueOf(password));
				StringBuffer pwdEncyBuff = new StringBuffer("[");
				for (int i = 0; i < pwdEncrybyte.length; i++) {
					if (i == pwdEncrybyte.length - 1) {
						pwdEncyBuff.append(pwdEncrybyte[i]);
					} else {
						pwdEncyBuff.append(pwdEncrybyte[i]).append(",");
					}
				}
				pwdEncyBuff.append("]");
				String encyPwd = pwdEncyBuff.toString();
				LogUtil.e(this.getClass().getSimpleName() + " 转发控制命令 deviceid="
						+ deviceid + " infraredcode="
						+ infraredcode + " isZware=" + isZware);
				LogUtil.e(this.getClass().getSimpleName()
						+ " 加密后为:" + encyPwd);
				// A single piece is posted at once with the run dialog shown, and its callback
				// decides how the run continues.
				if (infraredcodSplit.length <= 1) {
					OKHttpXClientUtil hcu = new OKHttpXClientUtil(
							Config.URL_FORWARD_CONTROLCODE,
							OKHttpXClientUtil.METHOD_POST,
							new OKHttpXClientUtil.NetClientCallback() {

								@Override
								public void execute(int status,
										String response, List<HttpCookie> cookies) {
									FragmentSceneN.this.hander.sendEmptyMessage(17);
									FragmentSceneN.this
											.closeProgressDialog(FragmentSceneN.this
													.getActivity());
									// Status 4 is treated as no connection and status 1 as a reply
									// with a body to parse. Any other status stops the run.
									if (status == 4) {
										FragmentSceneN.this
												.showToastMessage(getString(R.string.t_netnotconnected));
										FragmentSceneN.this.hander
										.obtainMessage(
												999999999,
												"").sendToTarget();
									} else if (status == 1) {
										try {
											String resultCode = JsonUtils
													.getObject(response)
													.getString("resultCode");

											LogUtil.e("resultCode==="
													+ resultCode);
											// A typed password is handed to 4545 for saving as
											// soon as a body was parsed, before the result code is
											// checked.
											if (!RemoteUtils
													.isEmpty(FragmentSceneN.this.remotepwd_value)) {
												Message xmsg = FragmentSceneN.this.hander
														.obtainMessage();
												xmsg.what = 4545;
												xmsg.obj = FragmentSceneN.this.remotepwd_value;
												FragmentSceneN.this.hander
														.sendMessage(xmsg);
											}
											if (resultCode != null
													&& "0".equals(resultCode)) {
												// 通知对应设备执行成功
												FragmentSceneN.this.hander
												.obtainMessage(
														999999998,
														"").sendToTarget();
											} else if (resultCode.equals(String
													.valueOf("10007"))) {
												// 密码不正确
												FragmentSceneN.this
														.showToastMessage(getString(R.string.t_passwd_error));
												FragmentSceneN.this.hander
														.obtainMessage(
																999999999,
																"")
														.sendToTarget();
												FragmentSceneN.this.hander
														.obtainMessage(888)
														.sendToTarget();
												return;
											} else {
												FragmentSceneN.this.hander
														.obtainMessage(
																999999999,
																"")
														.sendToTarget();

												Message msg = FragmentSceneN.this.hander
														.obtainMessage();
												msg.what = 10;
												msg.obj = resultCode;
												FragmentSceneN.this.hander
														.sendMessage(msg);
											}
										} catch (JSONException e) {
											LogUtil.e(Log
													.getStackTraceString(e));
										}
									} else {
										FragmentSceneN.this.hander
												.obtainMessage(
														999999999,
														"").sendToTarget();
									}
									FragmentSceneN.this
											.closeProgressDialog(FragmentSceneN.this
													.getActivity());

								}

							});
					// Parameters: the password, the repeater uuid as deviceid, and the first piece
					// under zwavecommand or infraredcode depending on the device type.
					hcu.addParam("password", String.valueOf(password));
					hcu.addParam("deviceid", deviceid);
					hcu.addParam(isZware ? "zwavecommand" : "infraredcode",
							infraredcodSplit[0]);
					LogUtil.e("deviceid=" + deviceid + "isZware==" + isZware
							+ "  code=" + infraredcodSplit[0]);

					OkPersistentCookieStore cookieStore = new OkPersistentCookieStore();
					showProgressDialogNew(
							FragmentSceneN.this.getActivity(),
							FragmentSceneN.this.getString(R.string.t_Prompt),
							FragmentSceneN.this
									.getString(R.string.t_scence_execing));
					hcu.asyncConnectNew(cookieStore);
				} else {
					// Several pieces go out 10 s apart on hander, piece i at i * 10 s, so three
					// pieces leave at 0, 10 and 20 s. Only the last piece has a callback that
					// moves the run on, and it also reopens the run dialog just before its POST.
					// Earlier pieces use an empty callback, so their results are not examined.
					for (int i = 0; i < infraredcodSplit.length; i++) {
						if (i >= 0 && i == infraredcodSplit.length - 1) {
							final String codeSplit = infraredcodSplit[i];
							final String passwd = password;
							final boolean zware = isZware;
							final OKHttpXClientUtil hcu = new OKHttpXClientUtil(
									Config.URL_FORWARD_CONTROLCODE,
									OKHttpXClientUtil.METHOD_POST,
									new OKHttpXClientUtil.NetClientCallback() {

										@Override
										public void execute(int status,
												String response,
												List<HttpCookie> cookies) {
											FragmentSceneN.this.hander
													.sendEmptyMessage(17);
											FragmentSceneN.this
													.closeProgressDialog(FragmentSceneN.this
															.getActivity());
											if (status == 4) {
												FragmentSceneN.this
														.showToastMessage(getString(R.string.t_netnotconnected));
												FragmentSceneN.this.hander
														.obtainMessage(
																999999999,
																"").sendToTarget();
											} else if (status == 1) {
												try {
													String resultCode = JsonUtils
															.getObject(response)
															.getString("resultCode");

													LogUtil.e("resultCode==="
															+ resultCode);
													if (!RemoteUtils.isEmpty(FragmentSceneN.this.remotepwd_value)) {
														Message xmsg = FragmentSceneN.this.hander
																.obtainMessage();
														xmsg.what = 4545;
														xmsg.obj = FragmentSceneN.this.remotepwd_value;
														FragmentSceneN.this.hander
																.sendMessage(xmsg);
													}
													if (resultCode != null
															&& "0".equals(resultCode)) {
														// 通知对应设备执行成功
														FragmentSceneN.this.hander
														.obtainMessage(
																999999998,
																"").sendToTarget();
													} else if (resultCode.equals("10007")) {
														// 密码不正确
														FragmentSceneN.this.showToastMessage(getString(R.string.t_passwd_error));
														FragmentSceneN.this.hander.obtainMessage(
																999999999,
																"")
																.sendToTarget();
														FragmentSceneN.this.hander
																.obtainMessage(888)
																.sendToTarget();
														return;
													} else {
														FragmentSceneN.this.hander
																.obtainMessage(
																		999999999,
																		"")
																.sendToTarget();

														Message msg = FragmentSceneN.this.hander
																.obtainMessage();
														msg.what = 10;
														msg.obj = resultCode;
														FragmentSceneN.this.hander
																.sendMessage(msg);
													}
												} catch (JSONException e) {
													LogUtil.e(Log
															.getStackTraceString(e));
												}
											} else {
												FragmentSceneN.this.hander
														.obtainMessage(
																999999999,
																"").sendToTarget();
											}
											FragmentSceneN.this
													.closeProgressDialog(FragmentSceneN.this
															.getActivity());

										}

									});
							hcu.addParam("password", String.valueOf(passwd));
							hcu.addParam("deviceid", deviceid);
							hcu.addParam(zware ? "zwavecommand"
									: "infraredcode", codeSplit);
							LogUtil.e("deviceid=" + deviceid + "isZware=="
									+ zware + "  code=" + codeSplit);
							hander.postDelayed(new Runnable() {
								@Override
								public void run() {
									showProgressDialogNew(
											FragmentSceneN.this.getActivity(),
											FragmentSceneN.this
													.getString(R.string.t_Prompt),
											FragmentSceneN.this
													.getString(R.string.t_scence_execing));
									OkPersistentCookieStore cookieStore = new OkPersistentCookieStore();
									hcu.asyncConnectNew(cookieStore);
								}
							}, (i) * 10 * 1000);
						} else {
							final String codeSplit = infraredcodSplit[i];
							final String passwd = password;
							final boolean zware = isZware;
							final OKHttpXClientUtil hcu = new OKHttpXClientUtil(
									Config.URL_FORWARD_CONTROLCODE,
									OKHttpXClientUtil.METHOD_POST,
									new OKHttpXClientUtil.NetClientCallback() {
										@Override
										public void execute(int status,
												String response,
												List<HttpCookie> cookies) {

										}
									});
							hcu.addParam("password", String.valueOf(passwd));
							hcu.addParam("deviceid", deviceid);
							hcu.addParam(zware ? "zwavecommand"
									: "infraredcode", codeSplit);
							LogUtil.e("deviceid=" + deviceid + "isZware=="
									+ zware + "  code=" + codeSplit);
							hander.postDelayed(new Runnable() {
								@Override
								public void run() {
									OkPersistentCookieStore cookieStore = new OkPersistentCookieStore();
									hcu.asyncConnectNew(cookieStore);
								}
							}, (i) * 10 * 1000);
						}
					}
				}
			}
		} catch (Exception e) {
			// Any exception, such as repeaterNow or sceneItemEntityNow being null, ends the old
			// runner: state 3, then a 300002 check in 200 ms.
			LogUtil.e(Log.getStackTraceString(e));
			isSuscess = false;
			isExecSceneing.set(3);
			hander.removeMessages(300002);
			hander.sendEmptyMessageDelayed(300002, 200);
		}
		return isSuscess;
	}

	// 进行执行，用于过渡期用
	private void forExecScenceBusi() {
		// Sends the first entry of listX2ExecScenceVo that has not run yet, then returns. That
		// entry's completion (118–120) calls this method again, so entries run strictly one after
		// another. Each send waits for its entry's own sleep time, so entries with sleep 2, 0 and
		// 5 go out 2 s, 0 s and 5 s after the previous one completes. When every entry has run,
		// the dialog closes, all run state is reset and the done toast is shown.
		for (int i = 0; i < listX2ExecScenceVo.size(); i++) {
			X2ExecScenceVo tmpX2ExecScenceVo = listX2ExecScenceVo.get(i);
			// Entries with no device, or with repeater state 4, 5 or 6 as doExecScene sets for a
			// missing or offline repeater, are marked as run without sending.
			if (!tmpX2ExecScenceVo.isIsexistElectrical()
					|| (tmpX2ExecScenceVo.getRepeaterState() == 4)
					|| (tmpX2ExecScenceVo.getRepeaterState() == 5)
					|| (tmpX2ExecScenceVo.getRepeaterState() == 6)) {
				tmpX2ExecScenceVo.setRunned(true);
				listX2ExecScenceVo.set(i, tmpX2ExecScenceVo);
			}
		}
		boolean isRunDone = true;
		for (int i = 0; i < listX2ExecScenceVo.size(); i++) {
			if (!listX2ExecScenceVo.get(i).isRunned()) {
				isRunDone = false;
				break;
			}
		}
		if (!isRunDone) {
			for (int i = 0; i < listX2ExecScenceVo.size(); i++) {
				final X2ExecScenceVo tmpX2ExecScenceVo = listX2ExecScenceVo.get(i);
				// IntegerTmpVo carries i into the runnable. It is the entry's list position and
				// travels as requestUuid or as the HTTP client's index.
				final IntegerTmpVo tmpIntegerTmpVo = new IntegerTmpVo(i);
				if (!tmpX2ExecScenceVo.isRunned()) {
					hander.postDelayed(new Runnable() {
						@Override
						public void run() {
							// Direct route: the prepared command goes out as a
							// RepeaterRequestEvent addressed by the repeater's IP and MAC.
							if (tmpX2ExecScenceVo.isSocketMode()) {// 直连
								final RepeaterRequestEvent repeaterRequestEventxxx = new RepeaterRequestEvent();
								short[] liuSBytexxx = XEncryptByteUtil.getInstance().getClientRequestUUID();
								repeaterRequestEventxxx
										.setClientRequestId(TLVParseUtils.getInstance().byteArrayToShort(liuSBytexxx));
								repeaterRequestEventxxx.setNewMouleIp(tmpX2ExecScenceVo.getRepeaterIp());
								repeaterRequestEventxxx.setMac(tmpX2ExecScenceVo.getRepeaterMac());
								repeaterRequestEventxxx.setRepeaterUuid(tmpX2ExecScenceVo.getRepeaterByUUid());

								repeaterRequestEventxxx.setRequestUuid("" + tmpIntegerTmpVo.getIndex());

								repeaterRequestEventxxx.setRequestData(tmpX2ExecScenceVo.getSendCommands());
								repeaterRequestEventxxx.setRequestBusinessId(IRemoteConstant.request_business_send_scene_control_to_fragmentscene);
								// Tagged scence_exec, the same tag as the subscriber that produces
								// 118 and 119.
								repeaterRequestEventxxx.setTag("scence_exec");
								repeaterRequestEventxxx.setUseTag(true);
								// listenerMap is changed on the handler thread only, as the replies do.
								listenerMap.put(""
										+ repeaterRequestEventxxx.getRequestBusinessId(),
										repeaterRequestEventxxx
												.getRequestBusinessId());
								// The post is made from a KstThreadO worker started with no
								// handler, and update does nothing.
								TaskItemO<String> item = new TaskItemO<String>(this);
								item.setListener(new TaskObjectListener() {
									@Override
									public <T> T getObject() {
										EventBus.getDefault().post(repeaterRequestEventxxx);
										return null;
									}

									@Override
									public <T> void update(T paramList) {
									}
								});
								Thread pAccountThread = new KstThreadO(item, null);
								pAccountThread.start();

							} else {
								// 使用密码
								final OKHttpXClientUtil hcu = new OKHttpXClientUtil(Config.URL_FORWARD_CONTROLCODE,
										FragmentSceneN.this.METHOD_POST);
								// Server route: the index set on the client comes back from update
								// as message 120 whatever the HTTP outcome, so a failed forward
								// still advances the run. The password comes from remotePwdOf.
								hcu.setIndex(tmpIntegerTmpVo.getIndex());
								hcu.addParam("password", remotePwdOf(tmpX2ExecScenceVo));
								hcu.addParam("deviceid",
										tmpX2ExecScenceVo.getRepeaterByUUid());
								hcu.addParam(
										tmpX2ExecScenceVo.isZware() ? "zwavecommand" : "infraredcode",
										tmpX2ExecScenceVo.getSendCommands());
								LogUtil.e("###==#####" + tmpX2ExecScenceVo);
								TaskItemO<String> item = new TaskItemO<String>(this);
								item.setListener(new TaskObjectListener() {
									@Override
									public <T> T getObject() {
										OkPersistentCookieStore cookieStore = new OkPersistentCookieStore();
										LogUtil.e("执行index:" + hcu.getIndex() + " | " + hcu.toParamString());
										X2HttpResultVo x2HttpResultVo = hcu.syncConnectNew(cookieStore);
										if (x2HttpResultVo.getStatus() == OKHttpXClientUtil.NET_SUCCESS) {
										}
										return null;
									}

									@Override
									public <T> void update(T paramList) {
										FragmentSceneN.this.hander
														.obtainMessage(120,
																String.valueOf(hcu
																		.getIndex()))
														.sendToTarget();
									}
								});
								Thread pAccountThread = new KstThreadO(item, hander);
								pAccountThread.start();

							}
						}
					}, (tmpX2ExecScenceVo.getSleepTime()) * 1000);
					// Leaving the loop after scheduling one entry keeps exactly one entry in
					// flight.
					break;
				}
			}
		} else {
			closeProgressDialogNew();
			isRunning.set(0);
			listenerMap.clear();
			hander.removeCallbacksAndMessages(null);
			listX2ExecScenceVo.clear();
			ToastUtil.getInstance().showToast(
					new WeakReference<Context>(getActivity()).get(),
					getString(R.string.t_scence_done));
		}
	}

	// 整理场景中各设备的执行指令并开始执行
	private synchronized void doExecScene(String sceneId) {
		// Builds listX2ExecScenceVo for a scene and starts it through toExecScenceBusiNew; while
		// isRunning is 1, it shows a toast instead. The reset of listenerMap, pending messages,
		// dosceneIndex, the typed password and the runner state comes first. Items are looked up
		// by scene id alone, and only those owned by the user, or by an account in the user's
		// share configs, get entries; the rest are dropped silently. Sleep times must be integer
		// strings, since parseInt is outside any catch in most branches.
		synchronized (sendOjb) {
			if (isRunning.get() == 1) {
				ToastUtil.getInstance().showToast(
						new WeakReference<Context>(getActivity()).get(),
						getString(R.string.t_execscence_optlater));
			} else {
				listenerMap.clear();
				hander.removeCallbacksAndMessages(null);
				dosceneIndex.set(0);
				// Clearing the typed password means each run asks again when a repeater has none
				// stored.
				remotepwd_value = null;
				isExecSceneing.set(0);
				sceneItemList.clear();
				LogUtil.e("################### " + sceneId);
				List<SceneItemEntity> sceneItemListN = SceneEntityDaoImpl
						.getInstance().findItemBySceneId(sceneId);
				if (sceneItemListN != null) {
					sceneItemList.addAll(sceneItemListN);
				}
				LogUtil.e("###################sceneItemList "
						+ ((sceneItemList == null) ? "null" : sceneItemList
								.size() + ""));
				String username = SharedPreferencesUtils.getInstance()
						.getUserName();
				// Share configs of the current user with flag 1. An item whose account appears
				// among them counts as owned.
				List<ShareConfigEntity> listShareConfigEntity = ShareConfigDaoImpl
						.getInstance().findListByAccount(username, 1);
				// execIndex counts the entries added, so it always equals an entry's position in
				// listX2ExecScenceVo, which is the index that 118–120 look up.
				if (sceneItemList != null && sceneItemList.size() > 0) {
					int execIndex = 0;
					listX2ExecScenceVo.clear();
					for (int i = 0; i < sceneItemList.size(); i++) {
						SceneItemEntity sceneItemEntityX = sceneItemList
								.get(i);
						if (sceneItemEntityX != null) {
							boolean isOwner = false;
							if (sceneItemEntityX.getUserAccount().equals(
									username)) {
								isOwner = true;
							}
							if (!isOwner) {
								if (listShareConfigEntity != null
										&& listShareConfigEntity.size() > 0) {
									for (ShareConfigEntity tmpShareConfigEntity : listShareConfigEntity) {
										if (tmpShareConfigEntity
												.getUserAccount().equals(
														sceneItemEntityX
																.getUserAccount())) {
											isOwner = true;
											break;
										}
									}
								}
							}
							if (isOwner) {
								Electrical electrical = ElectricalDaoImpl
										.getInstance()
										.findElectricalByUuId(
												sceneItemEntityX
														.getElectricaluuId(),
												SharedPreferencesUtils
														.getInstance()
														.getUserName());
								// Missing device: a placeholder entry with state 4 and result code
								// 4, which forExecScenceBusi marks as run without sending.
								if (electrical == null
										|| electrical.isEmpty()) {
									X2ExecScenceVo tmpX2ExecScenceVo = new X2ExecScenceVo();
									if (electrical != null) {
										tmpX2ExecScenceVo.setElectricalType(electrical.getElectricalType());
									}

									tmpX2ExecScenceVo.setIsexistElectrical(false);
									tmpX2ExecScenceVo.setRepeaterState(4);
									tmpX2ExecScenceVo
											.setElectricaluuId(sceneItemEntityX
													.getElectricaluuId());
									tmpX2ExecScenceVo.setIndex(execIndex);
									tmpX2ExecScenceVo
											.setSleepTime(Integer
													.parseInt(sceneItemEntityX
															.getSleepTime()));
									tmpX2ExecScenceVo.setZware(false);
									tmpX2ExecScenceVo.setSocketMode(true);
									tmpX2ExecScenceVo
											.setResultCode(4);
									tmpX2ExecScenceVo
											.setResultMessage(getString(R.string.t_elec_notexist));
									listX2ExecScenceVo.add(tmpX2ExecScenceVo);
									execIndex++;
								} else {
									// Devices whose majortype is "zWave" can give several entries,
									// one per '|' piece. All other devices give exactly one entry,
									// built from their first piece.
									if (electrical.getMajortype().equals(
											"zWave")) {
										// 主站协议
										Repeater repeaterX = RepearterDaoImpl
												.getInstance()
												.findRepeaterByUUid(
														electrical
																.getRepeateruuId(),
														SharedPreferencesUtils
																.getInstance()
																.getUserName());
										// Missing repeater: state 4 and result code 5, so the
										// entry is skipped at run time.
										if (repeaterX == null
												|| repeaterX.isEmptyRepeater()) {
											X2ExecScenceVo tmpX2ExecScenceVo = new X2ExecScenceVo();
											tmpX2ExecScenceVo
													.setIsexistElectrical(true);
											tmpX2ExecScenceVo
													.setRepeaterState(4);
											tmpX2ExecScenceVo
													.setElectricalType(electrical
															.getElectricalType());
											tmpX2ExecScenceVo
													.setElectricaluuId(sceneItemEntityX
															.getElectricaluuId());
											tmpX2ExecScenceVo
													.setIndex(execIndex);
											tmpX2ExecScenceVo
													.setSleepTime(Integer
															.parseInt(sceneItemEntityX
																	.getSleepTime()));
											tmpX2ExecScenceVo.setZware(true);
											tmpX2ExecScenceVo
													.setSocketMode(true);
											tmpX2ExecScenceVo
													.setResultCode(5);
											tmpX2ExecScenceVo
													.setResultMessage(getString(R.string.t_repetear_notexist));
											listX2ExecScenceVo
													.add(tmpX2ExecScenceVo);
											execIndex++;
										} else {
											// An offline repeater adds an entry with result code
											// 6 and repeater state 6, so forExecScenceBusi skips
											// it.
											if (repeaterX.getStatus() == 0) {
												X2ExecScenceVo tmpX2ExecScenceVo = new X2ExecScenceVo();
												tmpX2ExecScenceVo
														.setIsexistElectrical(true);
												tmpX2ExecScenceVo
														.setElectricalType(electrical
																.getElectricalType());
												tmpX2ExecScenceVo
														.setRepeaterState(6);// 未上线
												tmpX2ExecScenceVo
														.setElectricaluuId(sceneItemEntityX
																.getElectricaluuId());
												tmpX2ExecScenceVo
														.setIndex(execIndex);
												tmpX2ExecScenceVo
														.setSleepTime(Integer
																.parseInt(sceneItemEntityX
																		.getSleepTime()));
												tmpX2ExecScenceVo
														.setZware(true);
												tmpX2ExecScenceVo
														.setSocketMode(true);
												tmpX2ExecScenceVo
														.setResultCode(6);
												tmpX2ExecScenceVo
														.setResultMessage(getString(R.string.t_repetearnotonline));
												listX2ExecScenceVo
														.add(tmpX2ExecScenceVo);
												execIndex++;
											} else {
												String[] infraredcodSplit = sceneItemEntityX
														.getZwavecommand()
														.split("\\|");
												LogUtil.e("a>sceneItemEntityX.getZwavecommand()=="
														+ sceneItemEntityX
																.getZwavecommand()
														+ " size="
														+ infraredcodSplit.length);
												if (repeaterX.getNetwork() == 1
														|| repeaterX
																.getNetwork() == 2
														|| !repeaterX
																.getWifiSsId()
																.equals(RemoteUtils
																		.getInstance()
																		.getSSid())) {
													// 互联网或其他网络时走服务器转发；只有wifi或双模且ssid相同时走wifi
													for (int k = 0; k < infraredcodSplit.length; k++) {
														// Each piece that yields values becomes its own
														// server entry. After the command values come 0 and
														// 12, then the values from shortToByteArray for the
														// account's byte length, then the account bytes. A
														// piece that throws is logged and gets no entry, and
														// the remaining pieces still go ahead.
														try {
															String codeSplit = infraredcodSplit[k];
															LogUtil.e("a>codeSplit="
																	+ codeSplit);
															JSONArray jsonArrayCode = new JSONArray();
															if (!RemoteUtils
																	.isEmpty(codeSplit)) {
																jsonArrayCode = JsonUtils
																		.getArray(codeSplit);
															}
															List<Short> codeLiberyList = new ArrayList<Short>();
															if (jsonArrayCode != null
																	&& jsonArrayCode
																			.length() > 0) {
																for (int loo = 0; loo < jsonArrayCode
																		.length(); loo++) {
																	codeLiberyList
																			.add(Short.valueOf(jsonArrayCode
																					.get(loo)
																					.toString()));
																}
															}
															if (codeLiberyList
																	.size() > 0) {
																Short[] dataByte = new Short[codeLiberyList
																		.size()];
																Short[] dataByte1 = codeLiberyList
																		.toArray(dataByte);
																// 在指令后追加账号字段
																List<Short> listShortNew = new LinkedList<Short>();
																for (Short tmpnPrimitive : dataByte1) {
																	short tmpnP = tmpnPrimitive;
																	listShortNew
																			.add(Short
																					.valueOf(tmpnP));
																}
																byte[] accbyte = TLVParseUtils
																		.getInstance()
																		.stringTobytes(
																				SharedPreferencesUtils
																						.getInstance()
																						.getUserName());
																// 增加四个字节的头
																listShortNew
																		.add(Short
																				.valueOf((short) 0));
																listShortNew
																		.add(Short
																				.valueOf((short) 12));
																short[] accLenByte = TLVParseUtils
																		.getInstance()
																		.shortToByteArray(
																				(short) accbyte.length);
																for (int x = 0; x < accLenByte.length; x++) {
																	listShortNew
																			.add(Short
																					.valueOf(accLenByte[x]));
																}
																for (int x = 0; x < accbyte.length; x++) {
																	listShortNew
																			.add(Short
																					.valueOf((short) accbyte[x]));
																}
																Short[] dataBytexx = new Short[listShortNew
																		.size()];
																Short[] dataByteNews = listShortNew
																		.toArray(dataBytexx);
																infraredcodSplit[k] = convertByte2String(XEncryptByteUtil
																		.getInstance()
																		.toPrimitives(
																				dataByteNews));


																LogUtil.e("a>infraredcodSplit[k]="
																		+ infraredcodSplit[k]);

																// Server entries record the repeater's uuid, address
																// and SSID, with socket mode false, so they go out
																// by HTTP with remotePwdOf.
																X2ExecScenceVo tmpX2ExecScenceVo = new X2ExecScenceVo();
																tmpX2ExecScenceVo.setElectricalType(electrical.getElectricalType());
																tmpX2ExecScenceVo
																		.setIsexistElectrical(true);
																tmpX2ExecScenceVo
																		.setRepeaterState(repeaterX
																				.getStatus());
																tmpX2ExecScenceVo
																		.setRepeaterByUUid(repeaterX
																				.getRepeateruuId());
																tmpX2ExecScenceVo
																		.setRepeaterIp(repeaterX
																				.getRepeaterIp());
																tmpX2ExecScenceVo
																		.setRepeaterMac(repeaterX
																				.getRepeaterMac());
																tmpX2ExecScenceVo
																		.setSsid(repeaterX
																				.getWifiSsId());
																tmpX2ExecScenceVo
																		.setElectricaluuId(sceneItemEntityX
																				.getElectricaluuId());
																tmpX2ExecScenceVo
																		.setIndex(execIndex);
																tmpX2ExecScenceVo
																		.setSleepTime(Integer
																				.parseInt(sceneItemEntityX
																						.getSleepTime()));
																tmpX2ExecScenceVo
																		.setZware(true);
																tmpX2ExecScenceVo
																		.setSocketMode(false);
																tmpX2ExecScenceVo
																		.setSendCommands(infraredcodSplit[k]);
																listX2ExecScenceVo
																		.add(tmpX2ExecScenceVo);
																execIndex++;
															}
														} catch (Exception e) {
															LogUtil.e(Log
																	.getStackTraceString(e));
														}
													}
												} else {
													// Direct entries share one request id pair for the
													// whole item, passed with the account name to
													// toBuilderAddHead2ZwareScence. A piece whose values
													// fail partway keeps the values read before the
													// failure.
													short[] randomByte = XEncryptByteUtil
															.getInstance()
															.getClientRequestUUID();
													String[] elecSendByteSplit = sceneItemEntityX
															.getZwavecommand()
															.split("\\|");
													LogUtil.e("b>sceneItemEntityX.getZwavecommand()=="
															+ sceneItemEntityX
																	.getZwavecommand()
															+ "  size="
															+ elecSendByteSplit.length);
													for (int k = 0; k < elecSendByteSplit.length; k++) {
														String codeSplit = elecSendByteSplit[k];
														LogUtil.e("b>codeSplit="
																+ codeSplit);
														JSONArray jsonArrayCode = new JSONArray();
														if (!RemoteUtils
																.isEmpty(codeSplit)) {
															jsonArrayCode = JsonUtils
																	.getArray(codeSplit);
														}
														List<Short> codeLiberyList = new ArrayList<Short>();
														if (jsonArrayCode != null) {
															try {
																if (jsonArrayCode
																		.length() > 0) {
																	for (int loo = 0; loo < jsonArrayCode
																			.length(); loo++) {
																		codeLiberyList
																				.add(Short.valueOf(jsonArrayCode
																						.get(loo)
																						.toString()));
																	}
																}
															} catch (Exception e) {
																LogUtil.e(Log
																		.getStackTraceString(e));
															}
														}
														if (codeLiberyList
																.size() > 0) {
															Short[] dataByte = new Short[codeLiberyList
																	.size()];
															Short[] dataByte1 = codeLiberyList
																	.toArray(dataByte);

															// 该部已经加索引值
															Short[] toConvertByte = TLVServiceImpl
																	.getInstance()
																	.toBuilderAddHead2ZwareScence(
																			XEncryptByteUtil
																					.getInstance()
																					.toPrimitives(
																							dataByte1),
																			randomByte[0],
																			randomByte[1],
																			SharedPreferencesUtils
																					.getInstance()
																					.getUserName());

															elecSendByteSplit[k] = convertByte2String(XEncryptByteUtil
																	.getInstance()
																	.toPrimitives(
																			toConvertByte));
															LogUtil.e("b>infraredcodSplit[k]="
																	+ elecSendByteSplit[k]);

															X2ExecScenceVo tmpX2ExecScenceVo = new X2ExecScenceVo();
															tmpX2ExecScenceVo
																	.setIsexistElectrical(true);
															tmpX2ExecScenceVo.setElectricalType(electrical.getElectricalType());
															tmpX2ExecScenceVo
																	.setRepeaterState(repeaterX
																			.getStatus());
															tmpX2ExecScenceVo
																	.setRepeaterByUUid(repeaterX
																			.getRepeateruuId());
															tmpX2ExecScenceVo
																	.setRepeaterIp(repeaterX
																			.getRepeaterIp());
															tmpX2ExecScenceVo
																	.setRepeaterMac(repeaterX
																			.getRepeaterMac());
															tmpX2ExecScenceVo
																	.setSsid(repeaterX
																			.getWifiSsId());
															tmpX2ExecScenceVo
																	.setElectricaluuId(sceneItemEntityX
																			.getElectricaluuId());
															tmpX2ExecScenceVo
																	.setIndex(execIndex);
															tmpX2ExecScenceVo
																	.setSleepTime(Integer
																			.parseInt(sceneItemEntityX
																					.getSleepTime()));
															tmpX2ExecScenceVo
																	.setZware(true);
															// Socket mode, so forExecScenceBusi posts these
															// entries as RepeaterRequestEvents.
															tmpX2ExecScenceVo
																	.setSocketMode(true);
															tmpX2ExecScenceVo
																	.setSendCommands(elecSendByteSplit[k]);
															listX2ExecScenceVo
																	.add(tmpX2ExecScenceVo);
															execIndex++;
														}
													}
												}

											}
										}
									} else {
										// zigbee协议和其他协议
										short[] randomByte = XEncryptByteUtil
												.getInstance()
												.getClientRequestUUID();
										// Other protocols: exactly one entry per item. A missing
										// repeater gives state 4 with code 5. A repeater with
										// status 0 gets code 5, and that status 0 becomes its
										// state.
										X2ExecScenceVo tmpX2ExecScenceVo = new X2ExecScenceVo();
										tmpX2ExecScenceVo.setZware(false);
										tmpX2ExecScenceVo
												.setIsexistElectrical(true);
										tmpX2ExecScenceVo
												.setElectricalType(electrical
														.getElectricalType());

										Repeater repeaterX = RepearterDaoImpl
												.getInstance()
												.findRepeaterByUUid(
														electrical
																.getRepeateruuId(),
														SharedPreferencesUtils
																.getInstance()
																.getUserName());
										if (repeaterX == null
												|| repeaterX.isEmptyRepeater()) {// 不存在
											tmpX2ExecScenceVo
													.setRepeaterState(4);
											tmpX2ExecScenceVo
													.setResultCode(5);
											tmpX2ExecScenceVo
													.setResultMessage(getString(R.string.t_repetear_notexist));
										} else {
											tmpX2ExecScenceVo
													.setRepeaterState(repeaterX
															.getStatus());
											if (tmpX2ExecScenceVo
													.getRepeaterState() == 0) {
												tmpX2ExecScenceVo
														.setResultCode(5);
												tmpX2ExecScenceVo
														.setResultMessage(getString(R.string.t_repetearnotonline));
											}
											tmpX2ExecScenceVo
													.setRepeaterByUUid(repeaterX
															.getRepeateruuId());
											tmpX2ExecScenceVo
													.setRepeaterIp(repeaterX
															.getRepeaterIp());
											tmpX2ExecScenceVo
													.setRepeaterMac(repeaterX
															.getRepeaterMac());
											tmpX2ExecScenceVo
													.setSsid(repeaterX
															.getWifiSsId());
										}

										tmpX2ExecScenceVo
												.setElectricaluuId(sceneItemEntityX
														.getElectricaluuId());

										tmpX2ExecScenceVo.setIndex(execIndex);
										tmpX2ExecScenceVo
												.setSleepTime(Integer
														.parseInt(sceneItemEntityX
																.getSleepTime()));
										// A null repeater also takes the server branch here; its
										// entry already has state 4, so it is never sent.
										if (repeaterX == null
												|| repeaterX.getNetwork() == 1
												|| repeaterX.getNetwork() == 2
												|| !repeaterX
														.getWifiSsId()
														.equals(RemoteUtils
																.getInstance()
																.getSSid())) {
											// 互联网或其他网络时走服务器转发；只有wifi或双模且ssid相同时走wifi
											tmpX2ExecScenceVo
													.setSocketMode(false);
											String[] infraredcodSplit = sceneItemEntityX
													.getElecSendByte().split(
															"\\|");
											try {
												for (int loo9 = 0; loo9 < infraredcodSplit.length; loo9++) {
													String codeSplit = infraredcodSplit[loo9];

													JSONArray jsonArrayCode = new JSONArray();
													if (!RemoteUtils
															.isEmpty(codeSplit)) {
														jsonArrayCode = JsonUtils
																.getArray(codeSplit);
													}
													List<Short> codeLiberyList = new ArrayList<Short>();
													// Server pieces keep positions 8 up to length - 2,
													// dropping eight leading values and the last one, so
													// a 12-value piece keeps positions 8, 9 and 10. Only
													// the first piece becomes the entry's command.
													if (jsonArrayCode != null
															&& jsonArrayCode
																	.length() > 8) {
														for (int loo = 8; loo < jsonArrayCode
																.length() - 1; loo++) {
															codeLiberyList
																	.add(Short.valueOf(jsonArrayCode
																			.get(loo)
																			.toString()));
														}
													}
													if (codeLiberyList.size() > 0) {
														Short[] dataByte = new Short[codeLiberyList
																.size()];
														Short[] dataByte1 = codeLiberyList
																.toArray(dataByte);
														infraredcodSplit[loo9] = convertByte2String(XEncryptByteUtil
																.getInstance()
																.toPrimitives(
																		dataByte1));

														LogUtil.e("c>infraredcodSplit[k]="
																+ infraredcodSplit[loo9]);
													}
												}
											} catch (Exception e) {
												LogUtil.e(Log
														.getStackTraceString(e));
											}
											tmpX2ExecScenceVo
													.setSendCommands(infraredcodSplit[0]);
										} else {
											// wifi直连时需要加验证码
											tmpX2ExecScenceVo
													.setSocketMode(true);
											String[] elecSendByteSplit = sceneItemEntityX
													.getElecSendByte().split(
															"\\|");
											try {
												for (int k = 0; k < elecSendByteSplit.length; k++) {
													String codeSplit = elecSendByteSplit[k];

													JSONArray jsonArrayCode = new JSONArray();
													if (!RemoteUtils
															.isEmpty(codeSplit)) {
														jsonArrayCode = JsonUtils
																.getArray(codeSplit);
													}
													List<Short> codeLiberyList = new ArrayList<Short>();
													// Same trim as the server branch, followed by
													// toBuilderAddValidCodeScence with the item's
													// request id pair. Again, only the first piece is
													// sent.
													if (jsonArrayCode != null
															&& jsonArrayCode
																	.length() > 8) {
														for (int loo = 8; loo < jsonArrayCode
																.length() - 1; loo++) {
															codeLiberyList
																	.add(Short.valueOf(jsonArrayCode
																			.get(loo)
																			.toString()));
														}
													}
													if (codeLiberyList.size() > 0) {
														Short[] dataByte = new Short[codeLiberyList
																.size()];
														Short[] dataByte1 = codeLiberyList
																.toArray(dataByte);
														// 进行修改加索引值
														Short[] toConvertByte = TLVServiceImpl
																.getInstance()
																.toBuilderAddValidCodeScence(
																		XEncryptByteUtil
																				.getInstance()
																				.toPrimitives(
																						dataByte1),
																		randomByte[0],
																		randomByte[1]);
														elecSendByteSplit[k] = convertByte2String(XEncryptByteUtil
																.getInstance()
																.toPrimitives(
																		toConvertByte));
														LogUtil.e("elecSendByteSplit[k]="
																+ elecSendByteSplit[k]);
													}
												}
											} catch (Exception e) {
												LogUtil.e(Log
														.getStackTraceString(e));
											}
											tmpX2ExecScenceVo
													.setSendCommands(elecSendByteSplit[0]);
										}
										listX2ExecScenceVo
												.add(tmpX2ExecScenceVo);
										execIndex++;
									}
								}
							}
						}
					}
					// Called only after every item has its entries. If all items were dropped or
					// failed, the empty list makes it show the failure toast.
					toExecScenceBusiNew();
				} else {
					// The scene has no items: nothing runs and isRunning stays 0.
					isRunning.set(0);
					LogUtil.e("************************<<2>>**************************");
					ToastUtil.getInstance().showToast(
							new WeakReference<Context>(getActivity()).get(),
							getString(R.string.t_execscen_fail_fdel));
					listenerMap.clear();
					hander.removeCallbacksAndMessages(null);
				}
			}
		}
	}

	// 网关存的控制密码，没有则用输入的密码
	private String remotePwdOf(X2ExecScenceVo vo) {
		// The repeater is read from the DAO on each call, so a password saved by 4545 is used for
		// the next entry.
		Repeater repeater = RepearterDaoImpl.getInstance().findRepeaterByUUid(vo.getRepeaterByUUid(),
				SharedPreferencesUtils.getInstance().getUserName());
		return repeater == null || RemoteUtils.isEmpty(repeater.getRemotePwd()) ? remotepwd_value : repeater.getRemotePwd();
	}

	// 过渡期使用
	private void toExecScenceBusiNew() {
		// Entry point of the listX2ExecScenceVo runner. After the password check, it shows the run
		// dialog, sets isRunning to 1 and lets forExecScenceBusi send the first entry. Returning
		// for the popup leaves isRunning at 0.
		if (listX2ExecScenceVo != null && listX2ExecScenceVo.size() > 0) {
			// A step through the server needs the gateway's remote password. With none stored
			// and none typed, the popup asks for it and case 1666 starts the scene again.
			for (X2ExecScenceVo vo : listX2ExecScenceVo) {
				if (vo.isIsexistElectrical() && vo.getRepeaterState() != 4 && vo.getRepeaterState() != 5
						&& vo.getRepeaterState() != 6 && !vo.isSocketMode() && RemoteUtils.isEmpty(remotePwdOf(vo))) {
					showPopWinW();
					return;
				}
			}
			showProgressDialogNew(FragmentSceneN.this.getActivity(),
					getString(R.string.t_Prompt),
					getString(R.string.t_scence_execing));
			isRunning.set(1);
			forExecScenceBusi();
		} else {
			isRunning.set(0);
			LogUtil.e("************************<<3>>**************************");
			ToastUtil.getInstance().showToast(
					new WeakReference<Context>(getActivity()).get(),
					getString(R.string.t_execscen_fail_fdel));
			listenerMap.clear();
			hander.removeCallbacksAndMessages(null);
		}
	}

	/**
	 * Runner for the same list that schedules every entry up front on hander instead of waiting
	 * for completions. Delays add up: each entry adds its sleep time, plus 3 when it goes through
	 * the server and 2 for the seven listed types. Entry i waits the running total, except the
	 * first, which goes at once. A direct entry with sleep 1 followed by a server entry of a
	 * listed type with sleep 2 go out at 0 s and 1 + 2 + 2 + 3 = 8 s.
	 */
	private void toExecScenceBusi() {
		if (listX2ExecScenceVo != null && listX2ExecScenceVo.size() > 0) {
			final int size_ = listX2ExecScenceVo.size();
			showProgressDialogNew(FragmentSceneN.this.getActivity(),
					getString(R.string.t_Prompt),
					getString(R.string.t_scence_execing));
			int sleepTime = 0;
			isRunning.set(1);
			for (int i = 0; i < listX2ExecScenceVo.size(); i++) {
				final X2ExecScenceVo tmpX2ExecScenceVo = listX2ExecScenceVo
						.get(i);

				if (tmpX2ExecScenceVo.getElectricalType().equals(
						IRemoteConstant.derviceType_doorlock_key5)
						|| tmpX2ExecScenceVo
								.getElectricalType()
								.equals(IRemoteConstant.deviceType_zwave_lockcore_key19)
						|| tmpX2ExecScenceVo
								.getElectricalType()
								.equals(IRemoteConstant.derviceType_switch_key7)
						|| tmpX2ExecScenceVo
								.getElectricalType()
								.equals(IRemoteConstant.derviceType_switch_key8)
						|| tmpX2ExecScenceVo
								.getElectricalType()
								.equals(IRemoteConstant.derviceType_switch_key9)
						|| tmpX2ExecScenceVo
								.getElectricalType()
								.equals(IRemoteConstant.derviceType_socket_key11)
						|| tmpX2ExecScenceVo
								.getElectricalType()
								.equals(IRemoteConstant.deviceType_zwave_air_key14)) {
					sleepTime += 2;
				}
				sleepTime += tmpX2ExecScenceVo.getSleepTime()
						+ (tmpX2ExecScenceVo.isSocketMode() ? 0 : 3);
				final int tmpi = i;
				if (!tmpX2ExecScenceVo.isIsexistElectrical()
						|| (tmpX2ExecScenceVo.getRepeaterState() == 4)
						|| (tmpX2ExecScenceVo.getRepeaterState() == 5)
						|| (tmpX2ExecScenceVo.getRepeaterState() == 6)) {
					// Skipped entries still post a RepeaterResponseEvent, with business id
					// -999999999 and tag "xxxxx", or scence_end for the last entry, so a skipped
					// last entry still ends the run.
					final RepeaterResponseEvent repeaterResponseEvent = new RepeaterResponseEvent();
					repeaterResponseEvent.setMac(tmpX2ExecScenceVo.getRepeaterMac());
					repeaterResponseEvent.setRepeaterUuid(tmpX2ExecScenceVo.getRepeaterByUUid());
					repeaterResponseEvent.setRequestBusinessId(-999999999);
					repeaterResponseEvent.setRequestUuid(tmpi + "");
					repeaterResponseEvent.setNewMouleIp(tmpX2ExecScenceVo.getRepeaterMac());
					repeaterResponseEvent.setElectricaluuId(tmpX2ExecScenceVo.getElectricaluuId());
					// These responses are made locally, with client request id 255.
					repeaterResponseEvent.setClientRequestId((short) 255);

					hander.postDelayed(new Runnable() {
						@Override
						public void run() {
							TaskItemO<String> item = new TaskItemO<String>(this);
							item.setListener(new TaskObjectListener() {
								@Override
								public <T> T getObject() {
									LogUtil.e("tmpX2ExecScenceVo.getIndex()::" + tmpX2ExecScenceVo.getRepeaterState()
											+ "  tmpi=" + tmpi);
									EventBus.getDefault().post(repeaterResponseEvent,
											tmpi == (size_ - 1) ? "scence_end" : "xxxxx");
									return null;
								}

								@Override
								public <T> void update(T paramList) {
								}
							});
							Thread pAccountThread = new KstThreadO(item, null);
							pAccountThread.start();
						}
					}, i == 0 ? 0 : sleepTime* 1000);
				} else {
					if (tmpX2ExecScenceVo.isSocketMode()) {// 直连
						final RepeaterRequestEvent repeaterRequestEventxxx = new RepeaterRequestEvent();
						short[] liuSBytexxx = XEncryptByteUtil.getInstance().getClientRequestUUID();
						repeaterRequestEventxxx
								.setClientRequestId(TLVParseUtils.getInstance().byteArrayToShort(liuSBytexxx));
						repeaterRequestEventxxx.setNewMouleIp(tmpX2ExecScenceVo.getRepeaterIp());
						repeaterRequestEventxxx.setMac(tmpX2ExecScenceVo.getRepeaterMac());
						repeaterRequestEventxxx.setRepeaterUuid(tmpX2ExecScenceVo.getRepeaterByUUid());

						repeaterRequestEventxxx.setRequestUuid("" + tmpi);

						repeaterRequestEventxxx.setRequestData(tmpX2ExecScenceVo.getSendCommands());
						repeaterRequestEventxxx.setRequestBusinessId(IRemoteConstant.request_business_send_scene_control_to_fragmentscene);
						// Only the last direct entry is tagged scence_end; the others use
						// scence_exec.
						repeaterRequestEventxxx.setTag(tmpi == (size_ - 1) ? "scence_end" : "scence_exec");
						repeaterRequestEventxxx.setUseTag(true);

						hander.postDelayed(new Runnable() {
							@Override
							public void run() {
								// listenerMap is changed on the handler thread only, as the replies do.
								listenerMap.put(""
										+ repeaterRequestEventxxx
												.getRequestBusinessId(),
										repeaterRequestEventxxx
												.getRequestBusinessId());
								TaskItemO<String> item = new TaskItemO<String>(this);
								item.setListener(new TaskObjectListener() {
									@Override
									public <T> T getObject() {
										LogUtil.e("执行:" + tmpX2ExecScenceVo.getSendCommands() + " tmpi=" + tmpi);
										EventBus.getDefault().post(repeaterRequestEventxxx);
										return null;
									}

									@Override
									public <T> void update(T paramList) {
									}
								});
								Thread pAccountThread = new KstThreadO(item, null);
								pAccountThread.start();
							}
						}, i == 0 ? 0 : sleepTime * 1000);
					} else {
						// 使用密码
						final OKHttpXClientUtil hcu = new OKHttpXClientUtil(Config.URL_FORWARD_CONTROLCODE,
								FragmentSceneN.this.METHOD_POST);
						// The index is the entry's position, compared with size_ - 1 to choose the
						// scence_end tag.
						hcu.setIndex(tmpi);
						hcu.addParam("password", remotePwdOf(tmpX2ExecScenceVo));
						hcu.addParam("deviceid", tmpX2ExecScenceVo.getRepeaterByUUid());
						hcu.addParam(tmpX2ExecScenceVo.isZware() ? "zwavecommand" : "infraredcode",
								tmpX2ExecScenceVo.getSendCommands());
						LogUtil.e("###==#####" + tmpX2ExecScenceVo);
						hander.postDelayed(new Runnable() {
							@Override
							public void run() {
								TaskItemO<String> item = new TaskItemO<String>(this);
								item.setListener(new TaskObjectListener() {
									@Override
									public <T> T getObject() {
										OkPersistentCookieStore cookieStore = new OkPersistentCookieStore();
										LogUtil.e("执行index:" + hcu.getIndex() + " | " + hcu.toParamString());
										X2HttpResultVo x2HttpResultVo = hcu.syncConnectNew(cookieStore);
										// Server results become RepeaterResponseEvents: -999999
										// when resultCode is 0, and -888888 for any other code or
										// a failed request. The scence_exec subscriber handles
										// neither negative id; only the last index, tagged
										// scence_end, has an effect.
										if (x2HttpResultVo.getStatus() == OKHttpXClientUtil.NET_SUCCESS) {
											// 通知成功
											X2LoginResultVo x2LoginResultVo = JsonUtils.getGson()
													.fromJson(x2HttpResultVo.getResponseString(), X2LoginResultVo.class);
											if (x2LoginResultVo != null && x2LoginResultVo.getResultCode() == 0) {
												RepeaterResponseEvent repeaterResponseEvent = new RepeaterResponseEvent();
												repeaterResponseEvent.setMac(tmpX2ExecScenceVo.getRepeaterMac());
												repeaterResponseEvent.setRepeaterUuid(tmpX2ExecScenceVo.getRepeaterByUUid());
												repeaterResponseEvent.setRequestBusinessId(-999999);
												repeaterResponseEvent.setRequestUuid(String.valueOf(hcu.getIndex()));
												repeaterResponseEvent.setNewMouleIp(tmpX2ExecScenceVo.getRepeaterMac());
												repeaterResponseEvent
														.setElectricaluuId(tmpX2ExecScenceVo.getElectricaluuId());
												repeaterResponseEvent.setClientRequestId((short) 255);
												EventBus.getDefault().post(repeaterResponseEvent,
														hcu.getIndex() == (size_ - 1) ? "scence_end" : "scence_exec");
											} else {
												RepeaterResponseEvent repeaterResponseEvent = new RepeaterResponseEvent();
												repeaterResponseEvent.setMac(tmpX2ExecScenceVo.getRepeaterMac());
												repeaterResponseEvent.setRepeaterUuid(tmpX2ExecScenceVo.getRepeaterByUUid());
												repeaterResponseEvent.setRequestBusinessId(-888888);
												repeaterResponseEvent.setRequestUuid(String.valueOf(hcu.getIndex()));
												repeaterResponseEvent.setNewMouleIp(tmpX2ExecScenceVo.getRepeaterMac());
												repeaterResponseEvent
														.setElectricaluuId(tmpX2ExecScenceVo.getElectricaluuId());
												repeaterResponseEvent.setClientRequestId((short) 255);
												EventBus.getDefault().post(repeaterResponseEvent,
														hcu.getIndex() == (size_ - 1) ? "scence_end" : "scence_exec");
											}
										} else {
											RepeaterResponseEvent repeaterResponseEvent = new RepeaterResponseEvent();
											repeaterResponseEvent.setMac(tmpX2ExecScenceVo.getRepeaterMac());
											repeaterResponseEvent.setRepeaterUuid(tmpX2ExecScenceVo.getRepeaterByUUid());
											repeaterResponseEvent.setRequestBusinessId(-888888);
											repeaterResponseEvent.setRequestUuid(String.valueOf(hcu.getIndex()));
											repeaterResponseEvent.setNewMouleIp(tmpX2ExecScenceVo.getRepeaterMac());
											repeaterResponseEvent
													.setElectricaluuId(tmpX2ExecScenceVo.getElectricaluuId());
											repeaterResponseEvent.setClientRequestId((short) 255);
											EventBus.getDefault().post(repeaterResponseEvent,
													hcu.getIndex() == (size_ - 1) ? "scence_end" : "scence_exec");
										}
										return null;
									}

									@Override
									public <T> void update(T paramList) {
									}
								});
								Thread pAccountThread = new KstThreadO(item, null);
								pAccountThread.start();
							}
						}, i == 0 ? 0 : sleepTime * 1000);

					}
				}
			}
		} else {
			isRunning.set(0);
			LogUtil.e("************************<<1>>**************************");
			ToastUtil.getInstance().showToast(
					new WeakReference<Context>(getActivity()).get(),
					getString(R.string.t_execscen_fail_fdel));
			listenerMap.clear();
			hander.removeCallbacksAndMessages(null);
		}
	}

	/**
	 * Creates a new RemoteProgressDialog on every call. Back can cancel it but outside touches
	 * cannot, and no 700007 timeout is set.
	 */
	protected void showProgressDialog(Context c, String title, String message) {
		try {
			pbDialog = new RemoteProgressDialog(c, message);
			pbDialog.setTitle(title);
			pbDialog.setCanceledOnTouchOutside(false);
			pbDialog.show();
			pbDialog.setCancelable(true);
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}
	}

	/**
	 * Reuses the dialog while it is showing and only changes its message; otherwise it builds one
	 * that neither back nor outside touches can cancel. Either way, the 700007 timeout moves to 61
	 * s from now, so each step of a run pushes it back.
	 */
	protected void showProgressDialogNew(Context c, String title, String message) {
		try {
			if (pbDialog != null && pbDialog.isShowing()) {
				pbDialog.toSetMessage(message);
				pbDialog.show();

				hander.removeMessages(700007);
				Message delayMsg = hander.obtainMessage(700007, c);
				hander.sendMessageDelayed(delayMsg, 61 * 1000);
			} else {
				pbDialog = new RemoteProgressDialog(c, message);
				pbDialog.setTitle(title);
				pbDialog.setCanceledOnTouchOutside(false);
				pbDialog.setCancelable(false);
				pbDialog.show();

				hander.removeMessages(700007);
				Message delayMsg = hander.obtainMessage(700007, c);
				hander.sendMessageDelayed(delayMsg, 61 * 1000);
			}
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}
	}

	/**
	 * Empty body; calls to it close nothing.
	 */
	protected void closeProgressDialog(Context context) {
	}

	/**
	 * The second test catches a dialog that exists but is no longer showing, and after either
	 * branch pbDialog is null. The 700007 timeout is always removed, so closing the dialog also
	 * cancels that timeout.
	 */
	protected void closeProgressDialogNew() {
		try {
			if (pbDialog != null && pbDialog.isShowing()) {
				pbDialog.cancel();
				pbDialog.dismiss();
				pbDialog = null;
			}
			if (pbDialog != null) {
				pbDialog.cancel();
				pbDialog.dismiss();
				pbDialog = null;
			}
			hander.removeMessages(700007);
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}
	}

	/**
	 * Concerns the long-press menu popup; isShowingW covers the password popup.
	 */
	public boolean isShowing() {
		return simplePopup != null && simplePopup.isShowing();
	}

	/** 显示菜单的PopupWindow */
	public void showPopWin(final String sceneId) {
		// Builds the long-press menu for a scene; with no network (checkNet returns -1), it only
		// shows a toast. The button labelled v_modify sends 5 and the one labelled v_optdelete
		// sends 6, both carrying sceneId. The popup is shown through runOnUiThread unless the
		// activity is finishing, and its dismiss listener sets simplePopup to null, so the next
		// call builds a new one.
		if (isShowing()) {
			simplePopup.dismiss();
		}
		int checkNet = NetUtil.checkNet();// 联网
		if (checkNet == -1) {
			ToastUtil.getInstance().showToast(
					new WeakReference<Context>(getActivity()).get(),
					R.string.net_not_connect);
		} else {
			LayoutInflater layInflater = getActivity()
					.getLayoutInflater();
			// 找到布局文件,simple_1textview_popup弹出框布局。
			simple_popupView = layInflater.inflate(
					R.layout.simple_1textview_popup, null);
			imgbtn_close_ = (ImageButton) simple_popupView
					.findViewById(R.id.imgbtn_close_);
			imgbtn_close_.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					closePopup(v);
				}
			});
			TextView textview_pading = (TextView) simple_popupView
					.findViewById(R.id.textview_pading);
			textview_pading.setVisibility(View.GONE);
			edittext_name = (EditText) simple_popupView
					.findViewById(R.id.edittext_name);
			edittext_name.setVisibility(View.VISIBLE);
			// Disabled and without a background, the EditText only displays the v_choiceopt
			// prompt.
			edittext_name.setEnabled(false);
			edittext_name.setBackgroundDrawable(null);
			edittext_name.setText(getString(R.string.v_choiceopt));
			edittext_name.setTextColor(getResources().getColor(R.color.white));
			edittext_name.setTextSize(21);

			confrim_btn_cancel = (Button) simple_popupView
					.findViewById(R.id.confrim_btn_cancel);
			confrim_btn_cancel.setText(getString(R.string.v_modify));
			confrim_btn_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Message msg = hander.obtainMessage();
					msg.what = 5;
					msg.obj = sceneId;
					hander.sendMessage(msg);
				}
			});

			confrim_btn_ok = (Button) simple_popupView
					.findViewById(R.id.confrim_btn_ok);

			confrim_btn_ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Message msg = hander.obtainMessage();
					msg.what = 6;
					msg.obj = sceneId;
					hander.sendMessage(msg);
				}
			});
			confrim_btn_ok.setText((getString(R.string.v_optdelete)));
			textview_syc_tip = (TextView) simple_popupView
					.findViewById(R.id.textview_syc_tip);
			textview_syc_tip.setText(getString(R.string.t_Prompt));

			// 创建PopupWindow对象，宽高都铺满
			simplePopup = new PopupWindow(simple_popupView,
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			PopupWindowUtil.initPopup(simplePopup, getActivity()
					.getResources().getDrawable(R.drawable.black_bg));
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					if (getActivity().isFinishing()) {
					} else {
						simplePopup.showAtLocation(simple_popupView,
								Gravity.CENTER, 0, 0);// 显示
						simplePopup
								.setOnDismissListener(new PopupWindow.OnDismissListener() {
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
	 * Dismiss listener target. Setting simplePopup to null makes isShowing report false
	 * afterwards.
	 */
	public void onDismissSearchView() {
		if (simplePopup != null) {
			if (simplePopup.isShowing()) {
				simplePopup.dismiss();
			}
			simplePopup = null;
		}
	}

	/**
	 * The view argument is not used. Dismissing leads to onDismissSearchView through the listener.
	 */
	public void closePopup(View view) {
		dismissSearchView();
	}

	public void dismissSearchView() {
		if (isShowing() && simplePopup != null) {
			simplePopup.dismiss();
		}
	}

	/**
	 * Reloads the whole list while attached. The arm tiles change because reflushUI reads
	 * armstatus again during that reload.
	 */
	private synchronized void reflushUIByStatus(){
		try {
		if (getActivity() == null) {
			return;
		}

			getSceneEntityGridList(1, true);
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}
	}

	/**
	 * Appends synthetic tiles to sceneList on the UI thread and hands the list to the adapter.
	 * With Config.isShowAlarmSetting, armstatus 0 gives the gohome and goout tiles and any other
	 * value gives the disarm tile; the add tile always comes last. isdelete true skips the tiles,
	 * and no caller in this class passes true. Because tiles are appended, each call with false
	 * must follow a refill of sceneList.
	 */
	private synchronized void reflushUI(final boolean isdelete) {
		try {
			if (getActivity() == null) {
				LogUtil.e("getActivity is null*** ");
			} else {
				getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								mGridView.setVisibility(View.VISIBLE);
								if (!isdelete) {
									if (Config.isShowAlarmSetting){
									int key_x2_armstatus = SharedPreferencesUtils.getInstance().getIntValByKey("armstatus", 0);
									if (key_x2_armstatus == 0) {
										SceneEntity sceneEntitya = new SceneEntity();
										sceneEntitya
										.setSceneName(getString(R.string.v_athome_alarm));
										sceneEntitya.setTempFlag("gohome");
										sceneList.add(sceneEntitya);

										SceneEntity sceneEntityb = new SceneEntity();
										sceneEntityb
										.setSceneName(getString(R.string.v_goout_alarm));
										sceneEntityb.setTempFlag("goout");
										sceneList.add(sceneEntityb);
									}else{
										SceneEntity sceneEntityb = new SceneEntity();
										sceneEntityb
												.setSceneName(getString(R.string.v_Disarm));
										sceneEntityb.setTempFlag("disarm");
										sceneList.add(sceneEntityb);
									}
									}

									SceneEntity sceneEntity = new SceneEntity();
									sceneEntity
											.setSceneName(getString(R.string.v_addscence));
									sceneEntity.setTempFlag("add");
									sceneList.add(sceneEntity);
								}
								// replaceAll receives the same list object that the adapter was
								// created with.
								sceneGridAdapter.replaceAll(sceneList);
							}
						});
			}
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}
	}

	/**
	 * Reloads on every start, so the first display loads once from initData and once here.
	 */
	@Override
	public void onStart() {
		super.onStart();
		LogUtil.e(this.getClass().getSimpleName() + " onStart()");
		getSceneEntityGridList(1, true);
	}

	@Override
	public void onStop() {
		LogUtil.e(this.getClass().getSimpleName() + " onStop()");
		hander.removeMessages(444);
		super.onStop();
	}

	/**
	 * Unregisters, closes the run dialog, empties the run list and drops every message and
	 * runnable queued on hander, so no delayed send queued there fires later.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		LogUtil.ee("=============ondestory()");
		closeProgressDialogNew();
		listX2ExecScenceVo.clear();
		hander.removeCallbacksAndMessages(null);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

	}

	/**
	 * Repeats onDestroy's cleanup when the fragment detaches.
	 */
	@Override
	public void onDetach() {
		super.onDetach();
		LogUtil.e("onDetach");
		closeProgressDialogNew();
		listX2ExecScenceVo.clear();

		EventBus.getDefault().unregister(this);
		hander.removeCallbacksAndMessages(null);
	}

	boolean isFirstCreate = false;

	/**
	 * Taps. The add tile needs a network that is not mobile data, an online Wi-Fi repeater and an
	 * online repeater before it opens the editor. The arm tiles ask to confirm status 3, 1 or 0. A
	 * real scene needs a network and an online repeater among the user's own or shared ones, then
	 * runs through doExecScene.
	 */
	private class ItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> arg0, View view, int pos,
				long arg3) {
			Object obj = arg0.getItemAtPosition(pos);
			LogUtil.e(this.getClass().getSimpleName() + "ItemClickListener  obj="
					+ obj);
			if (obj instanceof SceneEntity) {
				final SceneEntity sceneEntity = (SceneEntity) obj;
				if ((sceneEntity != null) && (sceneEntity.getTempFlag() != null)
						&& "add".equals(sceneEntity.getTempFlag())) {
					if (!NetUtil.isNetworkAvailable()) {
						ToastUtil
								.getInstance()
								.showToast(
										new WeakReference<Context>(
												getActivity()).get(),
										getString(R.string.t_netnotconnected));
					} else if (NetUtil.isMobile()) {
						ToastUtil.getInstance().showToast(
								new WeakReference<Context>(getActivity()).get(),
								R.string.settingNotWifi);
					} else {// 是wifi情况
						boolean isExistWifiRepeaterOnline = RepearterDaoImpl
								.getInstance().isExistWifiRepeateOnline(
										SharedPreferencesUtils.getInstance()
												.getUserName());
						if (!isExistWifiRepeaterOnline) {
							ToastUtil
									.getInstance()
									.showToast(
											new WeakReference<Context>(
													getActivity()).get(),
											R.string.settingNotWifi);
						} else {
							boolean isExistRepeaterOnline = RepearterDaoImpl
									.getInstance().isExistRepeateOnline(
											SharedPreferencesUtils.getInstance()
													.getUserName());
							if (!isExistRepeaterOnline) {// 有基站判断基站是否上线
								ToastUtil
										.getInstance()
										.showToast(
												new WeakReference<Context>(
														getActivity()).get(),
														getString(R.string.t_repetearnotonline));
							} else {
								Intent intent = new Intent(getActivity(),
										AddOrEditSceneActivity.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(intent);
							}
						}
					}
				} else if ((sceneEntity != null)
						&& (sceneEntity.getTempFlag() != null)
						&& "gohome".equals(sceneEntity.getTempFlag())) {
					if (!NetUtil.isNetworkAvailable()) {
						ToastUtil
								.getInstance()
								.showToast(
										new WeakReference<Context>(
												getActivity()).get(),
										getString(R.string.t_netnotconnected));
					} else {
						showChgStatusDialog(getString(R.string.v_athome_alarm_config),3);
					}
				} else if ((sceneEntity != null)
						&& (sceneEntity.getTempFlag() != null)
						&& "goout".equals(sceneEntity.getTempFlag())) {
					if (!NetUtil.isNetworkAvailable()) {
						ToastUtil
								.getInstance()
								.showToast(
										new WeakReference<Context>(
												getActivity()).get(),
										getString(R.string.t_netnotconnected));
					} else {
						showChgStatusDialog(getString(R.string.v_goout_alarm_config),1);
					}
				} else if ((sceneEntity != null)
						&& (sceneEntity.getTempFlag() != null)
						&& "disarm".equals(sceneEntity.getTempFlag())) {
					if (!NetUtil.isNetworkAvailable()) {
						ToastUtil
								.getInstance()
								.showToast(
										new WeakReference<Context>(
												getActivity()).get(),
										getString(R.string.t_netnotconnected));
					} else {
						showChgStatusDialog(getString(R.string.v_disaram_alarm_config),0);
					}
				}else {
					// Without a network, the run state is reset as well as showing the toast.
					if (!NetUtil.isNetworkAvailable()) {
						isRunning.set(0);
						listenerMap.clear();
						hander.removeCallbacksAndMessages(null);
						dosceneIndex.set(0);
						remotepwd_value = null;
						isExecSceneing.set(0);
						ToastUtil
								.getInstance()
								.showToast(
										new WeakReference<Context>(
												getActivity()).get(),
										getString(R.string.t_netnotconnected));
					} else {
						boolean isExistRepeateInShareOnline = RepearterDaoImpl.getInstance().isExistRepeateInShareOnline(
								SharedPreferencesUtils.getInstance().getUserName());
						if (!isExistRepeateInShareOnline) {// 有基站判断基站是否上线
							ToastUtil.getInstance()
							.showToast(
									new WeakReference<Context>(getActivity()).get(),
											getString(R.string.t_repetearnotonline));
						}else{
						doExecScene(sceneEntity.getSceneId());
						}
					}
				}
			}
		}
	}

	/**
	 * Confirmation that neither back nor outside touches can cancel. OK calls setenablestatus with
	 * statues; cancel only closes it.
	 */
	private void showChgStatusDialog(String conten,final int statues) {

		if(dialog!=null)
			dialog.dismiss();
		dialog = new AlertDialog.Builder(FragmentSceneN.this.getActivity())
				.setMessage(conten)
				.setPositiveButton(FragmentSceneN.this.getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int i) {
								dialog.dismiss();
								setenablestatus(statues);
							}
						})
				.setNegativeButton(
						FragmentSceneN.this.getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int i) {
								dialog.dismiss();
							}
						}).create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * Long presses. Arm tiles behave as they do on tap, and the add tile does nothing. A real
	 * scene opens the modify/delete menu only if it is found for the account, isRepeaterOwner
	 * accepts the user for its owner account, the connection is not mobile data, and a Wi-Fi
	 * repeater is online. A failed check returns false, so the press is not reported as handled;
	 * all other paths return true.
	 */
	private class ItemLongClickListener implements AdapterView.OnItemLongClickListener {
		@Override
		public boolean onItemLongClick(AdapterView<?> arg0, View view, int pos,
				long arg3) {
			Object obj = arg0.getItemAtPosition(pos);

			LogUtil.e(this.getClass().getSimpleName() + "ItemLongClickListener  obj="
					+ obj);
			if (obj instanceof SceneEntity) {
				final SceneEntity sceneEntity = (SceneEntity) obj;
				final String sceneId = sceneEntity.getSceneId();
				if ((sceneEntity != null) && (sceneEntity.getTempFlag() != null)
						&& "add".equals(sceneEntity.getTempFlag())) {
				} else if ((sceneEntity != null)
						&& (sceneEntity.getTempFlag() != null)
						&& "gohome".equals(sceneEntity.getTempFlag())) {
					if (!NetUtil.isNetworkAvailable()) {
						ToastUtil
								.getInstance()
								.showToast(
										new WeakReference<Context>(
												getActivity()).get(),
										getString(R.string.t_netnotconnected));
						return false;
					} else {
						showChgStatusDialog(getString(R.string.v_athome_alarm_config),3);
					}
				} else if ((sceneEntity != null)
						&& (sceneEntity.getTempFlag() != null)
						&& "goout".equals(sceneEntity.getTempFlag())) {
					if (!NetUtil.isNetworkAvailable()) {
						ToastUtil
								.getInstance()
								.showToast(
										new WeakReference<Context>(
												getActivity()).get(),
										getString(R.string.t_netnotconnected));
						return false;
					} else {
						showChgStatusDialog(getString(R.string.v_goout_alarm_config),1);
					}
				}else if ((sceneEntity != null)
						&& (sceneEntity.getTempFlag() != null)
						&& "disarm".equals(sceneEntity.getTempFlag())) {
					if (!NetUtil.isNetworkAvailable()) {
						ToastUtil
								.getInstance()
								.showToast(
										new WeakReference<Context>(
												getActivity()).get(),
										getString(R.string.t_netnotconnected));
						return false;
					} else {
						showChgStatusDialog(getString(R.string.v_disaram_alarm_config),0);
					}
				} else {
					if (!NetUtil.isNetworkAvailable()) {
						ToastUtil
								.getInstance()
								.showToast(
										new WeakReference<Context>(
												getActivity()).get(),
										getString(R.string.t_netnotconnected));
						return false;
					} else {
						SceneEntity tmpSceneEntity = SceneEntityDaoImpl
								.getInstance().findBySceneId(
										sceneId,
										SharedPreferencesUtils.getInstance()
												.getUserName());
						if (tmpSceneEntity == null) {
							ToastUtil
									.getInstance()
									.showToast(
											new WeakReference<Context>(
													getActivity()).get(),
											R.string.settingNotOwner);
							return false;
						}
						boolean isLiuOwner = RemoteUtils.getInstance().isRepeaterOwner(
										SharedPreferencesUtils.getInstance().getUserName(),tmpSceneEntity.getOwnerAccount());
						if (!isLiuOwner) {
							ToastUtil
									.getInstance()
									.showToast(
											new WeakReference<Context>(
													getActivity()).get(),
											R.string.settingNotOwner);
							return false;
						}
						if (NetUtil.isMobile()) {
							ToastUtil.getInstance().showToast(
									new WeakReference<Context>(getActivity())
											.get(), R.string.settingNotWifi);
							return false;
						}
						boolean isExistWifiRepeaterOnline = RepearterDaoImpl
								.getInstance().isExistWifiRepeateOnline(
										SharedPreferencesUtils.getInstance()
												.getUserName());
						if (!isExistWifiRepeaterOnline) {
							ToastUtil
									.getInstance()
									.showToast(
											new WeakReference<Context>(
													getActivity()).get(),
											R.string.settingNotWifi);
							return false;
						} else {
							showPopWin(sceneId);
						}
					}
				}
			}
			return true;
		}
	}

	/** ****************************************button事件捕获************************************** */

	@Override
	public void onClick(View v) {
		// Handles the password popup's close and cancel ids when the fragment is their listener.
		// showPopWinW sets its own listeners on those views with the same effect.
		switch (v.getId()) {
		case R.id.remotepwd_close_:
		case R.id.remotepwd_btn_cancel:
			closePopupW(remotepwd_popupView);
			dismissSearchViewW();
			break;
		default:
			break;
		}
	}

	// 弹出层布局
	private View remotepwd_popupView = null;
	private ImageButton remotepwd_close_;
	private EditText text_remotepwd_name;
	private Button remotepwd_btn_ok;
	private Button remotepwd_btn_cancel;
	private String remotepwd_value;// 输入密码存放位置
	/**
	 * Set to 1 by message 1666 and never reset in this class, so forwardControlCode keeps falling
	 * back to remotepwd_value whenever the repeater has no stored password. doExecScene clears
	 * that value on each start.
	 */
	private AtomicInteger isInputpwdFlag = new AtomicInteger(0);
	/**
	 * Set to 1 by toExecScenceBusiNew and toExecScenceBusi. Set back to 0 by every end of a run,
	 * by 198 and 700007, and when a scene has nothing to run.
	 */
	private AtomicInteger isRunning = new AtomicInteger(0);// 正在执行，这时候不允许执行其他的场景了,必须执行完才行

	/**
	 * Written only by message 7776. The old runner uses it as requestUuid, and message 99 uses it
	 * as the bound.
	 */
	private int sceneItemListSize = 0;// 存放此次的场景数
	private PopupWindow remotepwdPopup;
	private LayoutInflater inflater;

	public boolean isShowingW() {
		return remotepwdPopup != null && remotepwdPopup.isShowing();
	}


	// 弹出控制密码输入框
	public void showPopWinW() {
		// Builds the password popup each time, using the inflater saved in onCreateView; with no
		// network (checkNet returns -1), it only shows a toast. Unlike showPopWin, it shows the
		// popup directly rather than through runOnUiThread.
		closeProgressDialog(FragmentSceneN.this.getActivity());
		if (isShowingW()) {
			remotepwdPopup.dismiss();
		}
		int checkNet = NetUtil.checkNet();// 联网
		if (checkNet == -1) {
			ToastUtil.getInstance().showToast(
					new WeakReference<Context>(getActivity()).get(),
					R.string.net_not_connect);
		} else {
			remotepwd_popupView = inflater.inflate(R.layout.remote_pwd_popup,
					null);
			remotepwd_close_ = (ImageButton) remotepwd_popupView
					.findViewById(R.id.remotepwd_close_);
			remotepwd_close_.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					closePopupW(remotepwd_popupView);
					dismissSearchViewW();
				}
			});

			text_remotepwd_name = (EditText) remotepwd_popupView
					.findViewById(R.id.text_remotepwd_name);

			remotepwd_btn_cancel = (Button) remotepwd_popupView
					.findViewById(R.id.remotepwd_btn_cancel);
			remotepwd_btn_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					closePopupW(remotepwd_popupView);
					dismissSearchViewW();
				}
			});

			remotepwd_btn_ok = (Button) remotepwd_popupView
					.findViewById(R.id.remotepwd_btn_ok);

			remotepwd_btn_ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Only empty text is refused, so a value made of spaces counts as a password.
					// Otherwise the text becomes remotepwd_value and goes to message 1666, which
					// resumes the run.
					if (text_remotepwd_name == null
							|| text_remotepwd_name.getText() == null
							|| "".equalsIgnoreCase(text_remotepwd_name.getText()
									.toString())) {
						ToastUtil.getInstance().showToast(
								new WeakReference<Context>(getActivity()).get(),
								getString(R.string.t_inputpwd));
					} else {
						remotepwd_value = text_remotepwd_name.getText()
								.toString();
						Message msg = hander.obtainMessage();
						msg.what = 1666;
						msg.obj = remotepwd_value;
						hander.sendMessage(msg);
					}
				}
			});
			remotepwdPopup = new PopupWindow(remotepwd_popupView,
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			PopupWindowUtil.initPopup(remotepwdPopup, getActivity()
					.getResources().getDrawable(R.drawable.black_bg));

			// When the activity is finishing, the popup is built but not shown, and isShowingW
			// stays false.
			if (getActivity().isFinishing()) {
			} else {
				remotepwdPopup.showAtLocation(remotepwd_popupView,
						Gravity.CENTER, 0, 0);// 显示
				remotepwdPopup
						.setOnDismissListener(new PopupWindow.OnDismissListener() {
							@Override
							public void onDismiss() {
								onDismissSearchViewW();
							}
						});
			}
		}

	}

	/**
	 * Sets remotepwdPopup to null on dismiss, so isShowingW turns false; messages 7777 and 99 test
	 * that.
	 */
	public void onDismissSearchViewW() {
		if (remotepwdPopup != null) {
			if (remotepwdPopup.isShowing()) {
				remotepwdPopup.dismiss();
			}
			remotepwdPopup = null;
		}
	}

	public void closePopupW(View view) {
		dismissSearchViewW();
	}

	public void dismissSearchViewW() {
		if (isShowingW() && remotepwdPopup != null) {
			remotepwdPopup.dismiss();
		}
	}

	/**
	 * End of a toExecScenceBusi run. Whatever the business id, this response closes the dialog,
	 * clears isRunning, clears listenerMap, pending messages and the entry list, and shows the
	 * done toast.
	 */
	@Subscriber(tag = "scence_end")
	public void onAsyncTaskResultX(RepeaterResponseEvent event) {
		try {
			LogUtil.e("onAsyncTaskResult scence_end>>>>>" + event);
			if (event.getRequestBusinessId() == -999999999) {
				// 根本不存在该zwave设备
			} else if (event.getRequestBusinessId() == -999999) {
			} else if (event.getRequestBusinessId() == -888888) {
			}
			closeProgressDialogNew();
			isRunning.set(0);
			listenerMap.clear();
			hander.removeCallbacksAndMessages(null);
			listX2ExecScenceVo.clear();
			ToastUtil.getInstance().showToast(
					new WeakReference<Context>(getActivity()).get(),
					getString(R.string.t_scence_done));
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}
	}

	/**
	 * Direct replies for the current run. Only business ids
	 * request_business_send_scene_control_to_fragmentscene and
	 * request_business_send_scene_control_to_fragmentscene_notrespo are handled, and both clear the
	 * listener entry. Only the first is parsed. A missing result or a response code other
	 * than 1 gives 119, tag1 == 0 gives 118, and anything else gives 119. The requestUuid returned
	 * is the list position used by 118–120.
	 */
	@Subscriber(tag = "scence_exec")
	public void onAsyncTaskResult(RepeaterResponseEvent event) {
		try {
			LogUtil.e("onAsyncTaskResult>>>>>" + event);
			LogUtil.ee("event:"+ event.getRequestBusinessId());
			if  (event == null) {
				return;
			}
			if (event.getRequestBusinessId() == IRemoteConstant.request_business_send_scene_control_to_fragmentscene
					|| event.getRequestBusinessId() == IRemoteConstant.request_business_send_scene_control_to_fragmentscene_notrespo) {
				listenerMap.remove(String.valueOf(event.getRequestBusinessId()));
				switch (event.getRequestBusinessId()) {
				case IRemoteConstant.request_business_send_scene_control_to_fragmentscene: {
					ResultCheckVo resultCheckVoX = TLVParseUtils
							.getInstance()
							.getSocketResult(
									(short[]) event.getResponseData(),
									event.getResponseDataLen(),
									event.getResponseCode(),
									event.getResponseMessage()+":"+ event.getConnectStatus().getConnectStatusStr());
					LogUtil.ee("resultCheckVoX===" + resultCheckVoX);
					if (resultCheckVoX == null
							|| resultCheckVoX.getResponseCode() != 1) {
						hander
								.obtainMessage(
										119,
										event.getRequestUuid())
								.sendToTarget();
					} else {
						if (resultCheckVoX.getTag1() == 0) {// 判断回复内容是否成功
							hander.obtainMessage(118,
									event.getRequestUuid()).sendToTarget();
						} else {
							hander
									.obtainMessage(
											119,
											event.getRequestUuid())
									.sendToTarget();
						}
					}
				}
					break;
				}
			}
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}
	}

	/**
	 * Delivered in ASYNC mode. The reload starts its own worker, and reflushUI posts its view work
	 * to the UI thread.
	 */
	@Subscriber(mode = ThreadMode.ASYNC)
	public void onAsyncTaskResult(ConfigSyncDoneEvent event) {
		try {
			getSceneEntityGridList(currentpage, true);
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}
	}

	/**
	 * Repeater changes and arm-status changes both reload the list, so the tiles follow the stored
	 * armstatus.
	 */
	@Subscriber(mode = ThreadMode.ASYNC)
	public void onAsyncTaskResult(final RepeaterChangeEvent event) {
		LogUtil.e(this.getClass().getSimpleName() + " RepeaterChangeEvent()");
		reflushUIByStatus();
	}

	@Subscriber(mode = ThreadMode.ASYNC)
	public void onAsyncTaskResult(final ArmStatusChangeEvent event) {
		LogUtil.e(this.getClass().getSimpleName() + " ArmStatusChangeEvent()");
		reflushUIByStatus();
	}

	/**
	 * An untagged local-sync completion reloads page 1. The tagged delete replies go to the two
	 * subscribers below instead.
	 */
	@Subscriber
	public synchronized void onAsyncTaskResultIN(final LocalSyncDoneEvent event) {
		try{
			LogUtil.e("**********设备信息同步完成*******"+event);
			getSceneEntityGridList(1, true);
		}catch(Exception e){
			LogUtil.e(Log.getStackTraceString(e));
		}
	}

	/**
	 * Reply to the sync started by deleting a scene (message 6). Success goes to 88, and failure
	 * goes to 84 with the result code.
	 */
	@Subscriber(tag = "tag_delete_scence")
	public synchronized void onAsyncTaskResultX(LocalSyncDoneEvent event) {
		try{
			LogUtil.e("返回:"+event);
			if (event.isSuccess()){
				hander.sendEmptyMessage(88);
			}else{
				Message msg = hander.obtainMessage(84, event.getResultCode());
				msg.sendToTarget();
			}
		}catch(Exception e){
			LogUtil.e(Log.getStackTraceString(e));
		}
	}

	/**
	 * Reply to the sync chosen in synRepeaterConfirm. Success goes to 488, and failure goes to 484
	 * with the result code.
	 */
	@Subscriber(tag = "tag_delete_scence_confirm")
	public synchronized void onAsyncTaskResultXX(LocalSyncDoneEvent event) {
		try{
			LogUtil.e(">>返回:"+event);
			if (event.isSuccess()){
				hander.sendEmptyMessage(488);
			}else{
				Message msg = hander.obtainMessage(484, event.getResultCode());
				msg.sendToTarget();
			}
		}catch(Exception e){
			LogUtil.e(Log.getStackTraceString(e));
		}
	}

	/**
	 * Acts only on result code 10220. The v_updatef_local button copies the time stored under
	 * <user>_serverlastupdatedate (now, when absent) into the local sync record and posts
	 * LocalSyncEvent(true, false, ...). The v_updatef_server button empties lastsyntime, stamps
	 * lastupdatetime with now and posts LocalSyncEvent(false, false, ...). Both use tag
	 * tag_delete_scence_confirm and start a 7778 timeout at 50 s, and without a sync record for
	 * the account they post nothing.
	 */
	private void synRepeaterConfirm(String resultCodeX){
		if (resultCodeX != null && "10220".equals(resultCodeX)) {
			new AlertDialog.Builder(getActivity())
					.setTitle(getString(R.string.t_Prompt))
					.setMessage(getString(R.string.v_sync_diff))
					.setNegativeButton(getString(R.string.v_updatef_local),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									LocalSyncEntity localSyncEntity = LocalSyncEntityDaoImpl
									.getInstance().findObjByAccount(SharedPreferencesUtils.getInstance().getUserName());
									if (localSyncEntity != null&&!localSyncEntity.isEmpty()) {
										String serverLastUpdate = SharedPreferencesUtils.getInstance()
												.getStringValByKey(SharedPreferencesUtils.getInstance().
														getUserName()+"_serverlastupdatedate",
												RemoteUtils.getInstance().getCurrDateNow());
										localSyncEntity.setLastupdatetime(serverLastUpdate);
										LocalSyncEntityDaoImpl.getInstance().updateLocalSyncEntity(localSyncEntity);

										KstDialogUtil.getInstance().showProgressDialog(getActivity(), 0,"");
										EventBus.getDefault().post(new LocalSyncEvent(true,false,
												"tag_delete_scence_confirm"));
										hander.sendEmptyMessageDelayed(7778, 50000);
									}
								}
							}).setPositiveButton(getString(R.string.v_updatef_server),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									LocalSyncEntity localSyncEntity = LocalSyncEntityDaoImpl
									.getInstance().findObjByAccount(SharedPreferencesUtils.getInstance().getUserName());
									if (localSyncEntity != null&&!localSyncEntity.isEmpty()) {
										localSyncEntity.setLastsyntime("");
										localSyncEntity.setLastupdatetime(RemoteUtils.getInstance().getCurrDateNow());
										LocalSyncEntityDaoImpl.getInstance().updateLocalSyncEntity(localSyncEntity);

										KstDialogUtil.getInstance().showProgressDialog(getActivity(), 0,"");
										EventBus.getDefault().post(new LocalSyncEvent(false,false,
												"tag_delete_scence_confirm"));
										hander.sendEmptyMessageDelayed(7778, 50000);
									}
								}
							}).create().show();
		}
	}

	@Override
	public void onActivityResult(int arg0, int arg1, Intent arg2) {
		super.onActivityResult(arg0, arg1, arg2);
	}

	/**
	 * Reloads only while isFirstCreate is false, which holds only until the first onCreateView.
	 */
	@Override
	public void onResume() {
		super.onResume();
		LogUtil.e(this.getClass().getSimpleName() + " onResume 更新列表");
		if (!isFirstCreate) {
			getSceneEntityGridList(currentpage, true);
		}
	}

}
