/*
 * Runs one-tap network setup for a gateway module. It sends the phone's Wi-Fi SSID and the typed
 * password to the module over SmartLink, then loads the module's system info and registers the
 * current user as its owner. If SmartLink times out, or after 46 seconds, it falls back to a UDP
 * broadcast search of the LAN and queries each module that replies. Every step is driven by
 * numbered messages on mHandler, so work from SmartLink callbacks, the event bus and the location
 * client is moved onto the UI thread. Shared progress lives in BaseApplication's repeater state,
 * and listenerMap lets only one request of each kind be in flight. On success it syncs data and
 * opens either the add-repeater screen or the main screen.
 */
package com.torretix.main.ui;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.location.LocationManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.annotation.NonNull;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.hf.smartlink.android.WifiActivityN;
import com.torretix.main.BaseApplication;
import com.torretix.main.R;
import com.torretix.main.bus.CloseAllRepeaterServiceEvent;
import com.torretix.main.bus.ConfigSyncDoneEvent;
import com.torretix.main.bus.ConfigSyncEvent;
import com.torretix.main.bus.EventBus;
import com.torretix.main.bus.ReloadChangeTabEvent;
import com.torretix.main.bus.RepeaterRequestEvent;
import com.torretix.main.bus.RepeaterResponseEvent;
import com.torretix.main.constant.IRemoteConstant;
import com.torretix.main.dao.ElectricalDaoImpl;
import com.torretix.main.dao.RepearterDaoImpl;
import com.torretix.main.domain.Repeater;
import com.torretix.main.kstTool.KstDialogUtil;
import com.torretix.main.kstTool.WeakHandler;
import com.torretix.main.net.UdpBroadcastI;
import com.torretix.main.pojo.ContextVo;
import com.torretix.main.pojo.HanderTmpVo;
import com.torretix.main.pojo.ResultCheckVo;
import com.torretix.main.task.KstThreadO;
import com.torretix.main.task.TaskItemO;
import com.torretix.main.task.TaskObjectListener;
import com.torretix.main.tlv.SystemInfoTLV;
import com.torretix.main.tlv.TLVParseUtils;
import com.torretix.main.tlv.TLVServiceImpl;
import com.torretix.main.util.LogUtil;
import com.torretix.main.util.NetUtil;
import com.torretix.main.util.NewCountDownTimer;
import com.torretix.main.util.PhoneUtil;
import com.torretix.main.util.PopupWindowUtil;
import com.torretix.main.util.RemoteUtils;
import com.torretix.main.util.SharedPreferencesUtils;
import com.torretix.main.util.ToastUtil;
import com.torretix.main.util.XEncryptByteUtil;
import com.torretix.main.view.ActionItem;
import com.torretix.main.view.MessageDialog;
import com.torretix.main.view.TitlePopup;

import java.lang.ref.WeakReference;
import java.net.DatagramPacket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.simple.eventbus.Subscriber;

/**
 * SmartLink 一键配置网关界面
 */
public class SmarkConfigNewActivity extends BaseActivity implements
		OnClickListener {
	/**
	 * Values stored in mConfigStatusInteger; handler cases 203 and 203203 also write the literal
	 * 2, which equals search_status_found.
	 */
	private static final int search_status_timeout = 1;
	private static final int search_status_found = 2;
	private static final int search_getbaseinfo_failure = 3;
	private static final int search_getbaseinfo_ok = 4;
	private static final int search_get_config_failure = 5;
	private static final int search_get_config_ok = 6;

	private TextView image_fragment_top_back;
	private TextView textview_fragment_top_name,
			textview_fragment_right_name;
	private EditText smarkconfig_ssid, smarkconfig_pwd;
	private CheckBox smarkconfig_showpwd;
	private Button startConfig_btn;
	private ImageButton smarkconfig_help;
	private Context context;
	private TitlePopup titlePopup;
	private PopupWindow configPopup, helpPopup;
	private TextView textview_down60s, search_textview_down60s;

	private boolean isconncting = false;
	private ImageButton config_init_close_, config_search_close_, config_help_close;
	private ImageView config_init_imageview, config_search_imageview;
	
	private AnimationDrawable draw_configinit = null;
	private Object getRepeaterObject = new Object();
	private CountDownTimer mDownInitTimer;
	private NewCountDownTimer searchDownInitTimer;

	private AnimationDrawable draw_configSearch = null;

	private View config_search_popupView = null, config_init_popupView = null;
	UdpBroadcastI udpBroadcast = null;
	private PopupWindow searchPopup;

	/**
	 * Modules found by the LAN search, keyed by MAC; the UDP receive callback adds to it while
	 * handler cases 302 and 303 drain it one entry at a time, hence the synchronized wrapper.
	 */
	private Map<String, com.torretix.main.pojo.Module> successMacSet = Collections
			.synchronizedMap(new HashMap<String, com.torretix.main.pojo.Module>());
	/**
	 * System info replies seen for each MAC during a search, filled by handler case 33099 and
	 * cleared whenever loading restarts.
	 */
	private Map<String, SystemInfoTLV> successSystemInfoMap = Collections.synchronizedMap(new HashMap<String, SystemInfoTLV>()); 
				
	private Typeface tf = null;
	/**
	 * Setup outcome as one of the search_* codes, with -1 while setup is still running.
	 */
	private AtomicInteger mConfigStatusInteger = new AtomicInteger(-1);
	/**
	 * Counts failed system-info queries for handler case 207, which gives up once the count passes
	 * 2.
	 */
	private AtomicInteger tryGetSysInfoCount = new AtomicInteger(0);
	private static InputMethodManager inputMgr = null;
	private com.example.smartlinklib.ModuleInfo mi = new com.example.smartlinklib.ModuleInfo();
	private com.example.smartlinklib.SmartLinkManipulator sm;

	/**
	 * Loader thread started by start2LoadSysInfo; closeCurrentTask interrupts it but leaves the
	 * reference in place.
	 */
	private Thread currentThread = null;
	private boolean isLoadingFlag = true;

	private Object sendOjb = new Object();
	public LocationClient mLocationClient;
	public MyLocationListener mMyLocationListener;
	private MessageDialog messageDialog;
	/**
	 * Keys are the decimal string of a request business id; a key present means a request of that
	 * kind is awaiting its reply.
	 */
	public Map listenerMap = Collections.synchronizedMap(new HashMap());
	private boolean isFirst = true;
	private PowerManager.WakeLock mWakeLock;
	 

	private String wifiSSID = null;
	/**
	 * Seconds shown by the fallback countdown of handler case 6069000; reset to 30 before each
	 * setup attempt.
	 */
	private long millisUntilFinishedleft = 30;
	private String tempcoor = "bd09ll";
	/**
	 * All asynchronous results funnel into this handler, so that dialogs, popups and shared state
	 * are touched on one thread.
	 */
	final Handler mHandler = new H(this);
	
	@Override
	public synchronized boolean isListenerEvent(int requestBusinessId) {
		// Same check as iscontainsKey; onAsyncTaskResult uses it to drop replies nobody asked for.
		return iscontainsKey(requestBusinessId);
	}

	@Override
	public void putListenerEvent(int requestBusinessId) {
		// Putting an id twice just overwrites the entry, so the map holds one key per business id.
		listenerMap.put(String.valueOf(requestBusinessId), requestBusinessId);
	}

	@Override
	public synchronized boolean iscontainsKey(int requestBusinessId) {
		return listenerMap.containsKey(String.valueOf(requestBusinessId));
	}

	@Override
	public void printMap() {
		// Diagnostic only: logs every pending request key, separated by commas.
		Iterator iterator = listenerMap.keySet().iterator();
		StringBuffer sb = new StringBuffer();
		while (iterator.hasNext()) {
			sb.append(iterator.next() + " , ");
		}
		LogUtil.e(sb.toString());
	}

	private void showToastMessage(String message) {
		// Message 11 shows the text as a toast and also closes any progress dialog.
		Message msg = mHandler.obtainMessage();
		msg.what = 11;
		msg.obj = message;
		mHandler.sendMessage(msg);
	}

	@Override
	public void relogin(Context context) {
		// Shows the timeout toast, exits the app's activities, kills background processes for this
		// package, and schedules a package-local WAKEUP broadcast one second later before the
		// process is killed.
		WeakReference<Context> weakReference = new WeakReference<Context>(
				context);
		ToastUtil.getInstance().showToast(weakReference.get(),
				getString(R.string.t_login_timeout));
		BaseApplication.getInstance().exit(false, true);
		LogUtil.e(">>>>>>>>>>>>>>>killBackgroundProcesses");
		ActivityManager activityMgr = (ActivityManager) context
				.getSystemService(ACTIVITY_SERVICE);
		activityMgr.killBackgroundProcesses(context.getPackageName());
		// 开启一个延迟的进程
		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		Intent wakeIntent = new Intent("com.torretix.main.WAKEUP");
		wakeIntent.setPackage(getPackageName());
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 1,
				wakeIntent, 0);

		// The alarm must be registered before System.exit below, or nothing would bring the app
		// back.
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.SECOND, 1);
		alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
				pendingIntent);
		System.exit(0);
	}

	/***
	 * 同步数据
	 * 
	 * @param repeaterUUID
	 */
	private void synchronizeData(String repeaterUUID, String ip,
			String wifiSSID, String mac) {
		// The tag "smarkconfig" matches the ConfigSyncDoneEvent subscriber below, which returns
		// the sync result as message 304444.
		EventBus.getDefault().post(
				new ConfigSyncEvent(repeaterUUID, ip, wifiSSID, mac,
						"smarkconfig"));
	}
	
	private boolean isRepeaterLoadOK() {
		// Loading is done once system info is known (or 5 fetch attempts are used up) and the
		// owner is set (or 10 owner attempts are used up). Example: 5 failed fetches and 10 owner
		// attempts also count as done, and case 205555 then reports v_notconnet2 because no system
		// info exists.
		if (BaseApplication.getInstance().getRepeaterVo()!=null && (BaseApplication.getInstance().getRepeaterVo().getTryGetSysInfoCount()>=5 ||	BaseApplication.getInstance().getRepeaterVo().getSystemInfoTLV()!=null )
				&& (BaseApplication.getInstance().getRepeaterVo().isSetOwnerSuccess() || BaseApplication.getInstance().getRepeaterVo().getTrySetOwnerCount()>=10)) {
			return true;
		}
		return false;
	}

	private void closeCurrentTask() {
		// Clearing the flag comes before the interrupt so the loader sees it stop; currentThread
		// stays non-null afterwards.
		isLoadingFlag = false;
		if (currentThread != null) {
			try {
				currentThread.interrupt();
			} catch (Exception e) {
				LogUtil.e(Log.getStackTraceString(e));
			}
		}
	}

	private void start2LoadSysInfo(com.example.smartlinklib.ModuleInfo mi,SystemInfoTLV systemInfoTLV) {
		LogUtil.e("start2LoadSysInfo 开始连接设备..mi="+mi.getModuleIP()+" "+mi.getMac() + " systemInfoTLV="+systemInfoTLV );
		// Starts from a clean slate: pending request keys, collected system info and the status
		// are cleared, and any previous loader is interrupted before a new one starts.
		listenerMap.clear();
		successSystemInfoMap.clear();
		mConfigStatusInteger.set(-1);
		closeCurrentTask();
		isLoadingFlag = true;
		TaskItemO itemO = new TaskItemO<>(this);
		Repeater repeaterX = new Repeater();
		if (mi != null) {
			repeaterX.setRepeaterIp(mi.getModuleIP());
			repeaterX.setRepeaterMac(mi.getMac());
		}
		repeaterX.setUserAccount(SharedPreferencesUtils.getInstance()
				.getUserName());
		// A module found without system info gets an empty UUID, filled in later by handler case
		// 33099.
		String repeaterX2Uuid = systemInfoTLV == null ? "" : systemInfoTLV
				.getRepeaterUUID();
		repeaterX.setRepeateruuId(repeaterX2Uuid);
		BaseApplication.getInstance().getRepeaterVo().setRepeater(repeaterX);
		// A module already reporting tag16 == 1 keeps its system info, and the fetch counter
		// starts at 3 instead of 0; with info present, isRepeaterLoadOK skips straight to the
		// owner step.
		if (systemInfoTLV!=null && systemInfoTLV.getTag16() == 1) {// 己经配置过了..
			BaseApplication.getInstance().getRepeaterVo().setSystemInfoTLV(systemInfoTLV);
			BaseApplication.getInstance().getRepeaterVo().setTryGetSysInfoCount(3);
		}else{
			BaseApplication.getInstance().getRepeaterVo().setTryGetSysInfoCount(0);
		}
		BaseApplication.getInstance().getRepeaterVo().setTrySetOwnerCount(0);
		// The listener's getObject performs one polling step: finish when loaded, else fetch
		// system info or try to set the owner, then queue message 30003. Case 30003 repeats the
		// same step and requeues itself every 8 seconds.
		itemO.setListener(new TaskObjectListener() {
			@Override
			public <T> void update(T obj) {
				LogUtil.e("加载完成..");
			}

			@SuppressWarnings("unchecked")
			@Override
			public <T> T getObject() {
				if (isRepeaterLoadOK()) {
					mConfigStatusInteger.set(search_get_config_ok);// 连接设备成功
					mHandler.sendEmptyMessage(205555);
				}else{ 
					// System info comes first, for up to 5 attempts, and each attempt raises the
					// counter.
					if (BaseApplication.getInstance().getRepeaterVo().getTryGetSysInfoCount()<5 && BaseApplication.getInstance().getRepeaterVo().getSystemInfoTLV() == null) {
						getRepeaterBaseInfoByConfig( repeaterX.getRepeaterMac(),	repeaterX.getRepeaterIp());
						BaseApplication
								.getInstance()
								.getRepeaterVo()
								.setTryGetSysInfoCount(
										BaseApplication.getInstance()
												.getRepeaterVo()
												.getTryGetSysInfoCount() + 1);
					} else if (!BaseApplication.getInstance().getRepeaterVo().isSetOwnerSuccess()	&& BaseApplication.getInstance().getRepeaterVo().getTrySetOwnerCount() < 10) {
						// The owner counter rises only when no UUID is available; a real owner
						// request raises it only on success, in case 88099.
						if (BaseApplication.getInstance().getRepeaterVo().getSystemInfoTLV() == null) {
							BaseApplication.getInstance().getRepeaterVo().setTrySetOwnerCount(	BaseApplication.getInstance().getRepeaterVo().getTrySetOwnerCount() + 1);
						}else{
							String xrepeaterUUid = BaseApplication.getInstance().getRepeaterVo().getSystemInfoTLV().getRepeaterUUID();
							LogUtil.e("xrepeaterUUid======="+xrepeaterUUid);
							if (xrepeaterUUid ==null) {
								BaseApplication.getInstance().getRepeaterVo().setTrySetOwnerCount(	BaseApplication.getInstance().getRepeaterVo().getTrySetOwnerCount() + 1);
							}else{
								setRepeaterOwner(xrepeaterUUid,repeaterX.getRepeaterMac(),	repeaterX.getRepeaterIp());
							}
						}
						
					}
					Message msg = mHandler.obtainMessage();
					msg.what=30003;
					msg.obj = repeaterX;
					//延迟8秒
					mHandler.sendMessageDelayed(msg, 8000);
				}
				
				return null;
			}
		});
		// KstThreadO is given both the task and mHandler.
		currentThread = new KstThreadO(itemO, mHandler);
		currentThread.start();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}


	/***
	 * gps是否打开
	 * 
	 * @param context
	 * @return
	 */
	public static final boolean isOPen(final Context context) {
		// True when either the GPS or the network location provider is on.
		LocationManager locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		boolean gps = locationManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER);
		boolean network = locationManager
				.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		if (gps || network) {
			return true;
		}
		return false;
	}

	/***
	 * 打开gps
	 * 
	 * @param context
	 */
	public static final void openGPS(final Context context) {
		// Sends a broadcast to the system settings widget provider; any exception from the send is
		// logged and ignored.
		Intent GPSIntent = new Intent();
		GPSIntent.setClassName("com.android.settings",
				"com.android.settings.widget.SettingsAppWidgetProvider");
		GPSIntent.addCategory("android.intent.category.ALTERNATIVE");
		GPSIntent.setData(Uri.parse("custom:3"));
		try {
			LogUtil.e("打开gps");
			PendingIntent.getBroadcast(context, 0, GPSIntent, 0).send();
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Clears repeater state from any earlier attempt before the UI reads it.
		BaseApplication.getInstance().resetRepeaterVo();
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 无title
		View view = getLayoutInflater().inflate(R.layout.layout_smarkconfignew,null);
		setContentView(view);

		// Registered before the CloseAllRepeaterServiceEvent post below, and unregistered in
		// onDestroy.
		EventBus.getDefault().register(this);
		BaseApplication.getInstance().addActivity(this);

		context = this;
		initView(view);
		initData();// 初始化数据
		// 防止屏幕休眠 加屏幕唤醒锁 wake lock
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// The wake lock keeps the screen on for the whole setup; onDestroy releases it.
		mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK
				| PowerManager.ACQUIRE_CAUSES_WAKEUP, getClass().getName());
		mWakeLock.acquire();
		// inputMgr is static, so it is shared by every instance of this activity.
		inputMgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

		listenerMap.clear();
		mMyLocationListener = new MyLocationListener();
		startLocate();
		EventBus.getDefault().post(new CloseAllRepeaterServiceEvent());
		// The GPS check runs 2 seconds after creation, through mHandler.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// 开启GPS
				boolean isopengps = isOPen(SmarkConfigNewActivity.this);
				if (!isopengps) {
					LogUtil.e("");
					openGPS(SmarkConfigNewActivity.this);
				}
			}
		}, 2000);
	}

	/***
	 * 隐藏键盘
	 * 
	 * @param view
	 */
	@Override
	public void hideKeyBoard(View view) {
		// Hides the soft keyboard only when an input method manager exists and is active.
		if (inputMgr != null && inputMgr.isActive()) {
			inputMgr.hideSoftInputFromWindow(view.getApplicationWindowToken(),
					0);
		}
	}

	/***
	 * 开始定位
	 */
	private void startLocate() {
		// Replaces any running client, so calling this again does not leave two clients running.
		if (mLocationClient != null && mLocationClient.isStarted()) {
			mLocationClient.stop();
			mLocationClient = null;
		}
		mLocationClient = new LocationClient(this);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		// tempcoor selects the coordinate type the client reports in; MyLocationListener stores
		// what it receives.
		option.setCoorType(tempcoor);
		mLocationClient.registerLocationListener(mMyLocationListener);
		mLocationClient.setLocOption(option);
		mLocationClient.start();
		mLocationClient.requestLocation();
	}

	private void stopLocate() {
		// Stops the client only if it was started; the client reference is kept.
		if (mLocationClient != null && mLocationClient.isStarted()) {
			mLocationClient.unRegisterLocationListener(mMyLocationListener);
			mLocationClient.stop();
		}
	}

	/**
	 * 显示进度条
	 * 
	 * @param c
	 * @param title
	 * @param message
	 */
	@Override
	protected void showProgressDialog(Context c, String title, String message) {
		try {
			// The title is ignored; message 9999 shows the dialog, and message 700007 closes it
			// after 35 seconds unless closeProgressDialog first cancels that.
			mHandler.obtainMessage(9999,
					new ContextVo(c, message)).sendToTarget();
			Message message2 = mHandler.obtainMessage(
					700007, c);
			mHandler.sendMessageDelayed(message2,
					35000);// 延迟35秒关闭，防止进度条一直不消失
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}
	}

	/**
	 * 关闭进度条
	 * 
	 * @param c
	 */
	@Override
	protected void closeProgressDialog(Context c) {
		try {
			// Message 9998 removes the dialog and also drops the pending 35-second auto-close.
			mHandler.obtainMessage(9998, c)
					.sendToTarget();
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}
	}

	@Override
	protected void showMessageDialog(Context c, String title, String message) {
		try {
			// The title is ignored; message 7777 builds a fresh MessageDialog and replaces the
			// stored reference.
			mHandler.obtainMessage(7777,
					new ContextVo(c, message)).sendToTarget();
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}

	}

	/***
	 * 关闭提示框
	 */
	@Override
	protected void closeMessageDialog() {
		try {
			// Message 7776 dismisses the stored dialog only if it is showing.
			mHandler.sendEmptyMessage(7776);
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}
	}

	/***
	 * 设置网关设备的主人
	 * 
	 * @param mac
	 * @param moduelIp
	 */
	public synchronized void setRepeaterOwner(String repeaterUUid,
			String mac, String moduelIp) {
		LogUtil.e("repeaterUUid=" + repeaterUUid + " mac=" + mac
				+ " moduelIp=" + moduelIp);
		// Only one owner request may be in flight. The key is cleared when the owner reply
		// arrives, and start2LoadSysInfo clears it with the rest of listenerMap.
		if (iscontainsKey(IRemoteConstant.x2_request_business_setrepeater_owner_to_smarkconfignewactivity)) {
			LogUtil.e("正在请求基本");
			return;
		}
		try {
			// One client request UUID supplies both the request id and the two shorts passed to
			// the payload builder, so they match.
			short[] clientIdByte = XEncryptByteUtil.getInstance()
					.getClientRequestUUID();
			RepeaterRequestEvent repeaterRequestEvent = new RepeaterRequestEvent();
			repeaterRequestEvent.setClientRequestId(TLVParseUtils.getInstance()
					.byteArrayToShort(clientIdByte));
			repeaterRequestEvent.setNewMouleIp(moduelIp);
			repeaterRequestEvent.setRepeaterUuid(repeaterUUid);
			repeaterRequestEvent.setMac(mac);
			// Coordinates are the integer microdegrees saved by MyLocationListener; they default
			// to 0 when no fix has been stored yet.
			int lonText = SharedPreferencesUtils.getInstance()
					.getIntValByKey("longitude", 0);
			int latText = SharedPreferencesUtils.getInstance()
					.getIntValByKey("latitude", 0);
			LogUtil.e("lonText#=" + lonText + "  latText=" + latText);

			Short[] vals = TLVServiceImpl.getInstance()
					.toBuilderSetRepeaterMaster(
							SharedPreferencesUtils.getInstance().getUserName(),
							wifiSSID, mac, moduelIp, lonText, latText,
							clientIdByte[0], clientIdByte[1]);

			repeaterRequestEvent.setRequestData(XEncryptByteUtil.getInstance()
					.toPrimitives(vals));
			repeaterRequestEvent
					.setRequestBusinessId(IRemoteConstant.x2_request_business_setrepeater_owner_to_smarkconfignewactivity);
			// The key is recorded before posting, so a reply that arrives right away is still
			// accepted.
			putListenerEvent(IRemoteConstant.x2_request_business_setrepeater_owner_to_smarkconfignewactivity);
			EventBus.getDefault().post(repeaterRequestEvent);
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}
	}

	/***
	 * 获取网关设备的基本信息
	 */
	private synchronized void getRepeaterBaseInfoByConfig(String mac,
			String moduelIp) {

		// At most one system-info request is outstanding; further calls return until onAsyncTaskResult
		// removes the key.
		if (iscontainsKey(IRemoteConstant.request_business_get_repeater_info_to_smarkconfignewactivity_byconfig)) {
			LogUtil.e("正在请求基本");
			return;
		}
		try {
			RepeaterRequestEvent repeaterRequestEvent = new RepeaterRequestEvent();
			repeaterRequestEvent.setClientRequestId(TLVParseUtils.getInstance()
					.byteArrayToShort(
							XEncryptByteUtil.getInstance()
									.getClientRequestUUID()));
			repeaterRequestEvent.setNewMouleIp(moduelIp);

			// The real UUID is not known before system info arrives, so a placeholder made from a
			// fixed prefix and the MAC is sent instead.
			repeaterRequestEvent.setRepeaterUuid("XXXX8888_____" + mac);
			repeaterRequestEvent.setMac(mac);
			repeaterRequestEvent.setRequestBusinessId(IRemoteConstant.request_business_get_repeater_info_to_smarkconfignewactivity_byconfig);
			// As with the owner request, the key is marked before the event is posted.
			putListenerEvent(IRemoteConstant.request_business_get_repeater_info_to_smarkconfignewactivity_byconfig);
			EventBus.getDefault().post(repeaterRequestEvent);
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}
	}

	@Subscriber
	public void onAsyncTaskResult(RepeaterResponseEvent result) {
		try {
			LogUtil.e(this.getClass().getSimpleName() + " onAsyncTaskResult>>>>>"
					+ result);
			printMap();
			// Replies are handled only for these three business ids, and only if their key is
			// still pending; anything else, including null, is ignored.
			if (result == null
					|| !(result.getRequestBusinessId() == IRemoteConstant.request_business_get_repeater_info_to_smarkconfignewactivity_byconfig
							|| result.getRequestBusinessId() == IRemoteConstant.request_business_get_repeater_systemconfig_to_smarkconfignewactivity_byconfig
							|| result.getRequestBusinessId() == IRemoteConstant.x2_request_business_setrepeater_owner_to_smarkconfignewactivity)
					|| !isListenerEvent(result.getRequestBusinessId())) {
				return;
			}
			// Removing the key lets the next poll send a new request of the same kind.
			listenerMap.remove(String.valueOf(result.getRequestBusinessId()));
			Message msg = null;
			// The system-config id passes the filter but reaches only the default branch.
			switch (result.getRequestBusinessId()) {
			case IRemoteConstant.x2_request_business_setrepeater_owner_to_smarkconfignewactivity:
				// Owner reply: the parsed ResultCheckVo goes to case 88099 on the UI thread.
				ResultCheckVo tmp400001 = TLVParseUtils.getInstance()
						.getSocketResult((short[]) result.getResponseData(),
								result.getResponseDataLen(),
								result.getResponseCode(),
								result.getResponseMessage() + ":" + result.getConnectStatus().getConnectStatusStr());
				msg = mHandler.obtainMessage();
				msg.what = 88099;
				msg.obj = tmp400001;
				mHandler.sendMessage(msg);
				break;
				
			case IRemoteConstant.request_business_get_repeater_info_to_smarkconfignewactivity_byconfig:
				ResultCheckVo tmpvo = TLVParseUtils.getInstance()
						.getSocketResult((short[]) result.getResponseData(),
								result.getResponseDataLen(),
								result.getResponseCode(),
								result.getResponseMessage() + ":" + result.getConnectStatus().getConnectStatusStr());
				// A reply counts as success only with response code 1 and tag1 0; only then is the
				// payload parsed into a SystemInfoTLV.
				if (tmpvo != null && tmpvo.getResponseCode() == 1
						&& tmpvo.getTag1() == 0) {
					SystemInfoTLV systemInfoTLV = TLVParseUtils.getInstance()
							.builderSystemInfoTLV(
									(short[]) result.getResponseData(),
									result.getResponseDataLen());
					msg = mHandler.obtainMessage();
					msg.what = 33099;
					// Request flag 0 is the only value case 33098/33099 acts on; the module IP is
					// carried along so a repeater can be built from the reply.
					HanderTmpVo handerTmpVo = new HanderTmpVo(systemInfoTLV,
							result.getMac(), 0);
					handerTmpVo.setIp(result.getNewMouleIp());
					msg.obj = handerTmpVo;
					mHandler.sendMessage(msg);
				} else {
					msg = mHandler.obtainMessage();
					msg.what = 33098;
					// Failure goes through as 33098 with a null TLV, so the handler only creates
					// the placeholder repeater.
					HanderTmpVo handerTmpVo = new HanderTmpVo((SystemInfoTLV) null,
							result.getMac(), 0);
					handerTmpVo.setIp(result.getNewMouleIp());
					msg.obj = handerTmpVo;
					mHandler.sendMessage(msg);

				}
				break;
			default:
				break;
			}
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}
	}

	private void initView(View view) {

		image_fragment_top_back = (TextView) view.findViewById(R.id.image_fragment_top_back);
		textview_fragment_top_name = (TextView) view
				.findViewById(R.id.textview_fragment_top_name);
		textview_fragment_right_name = (TextView) view
				.findViewById(R.id.textview_fragment_right_name);
		smarkconfig_ssid = (EditText) view.findViewById(R.id.smarkconfig_ssid);
		smarkconfig_pwd = (EditText) view.findViewById(R.id.smarkconfig_pwd);
		smarkconfig_showpwd = (CheckBox) view.findViewById(R.id.smarkconfig_showpwd);
		startConfig_btn = (Button) view.findViewById(R.id.startConfig_btn);
		smarkconfig_help = (ImageButton) view
				.findViewById(R.id.smarkconfig_help);
		// Popup width is 80 dp; -2 is the wrap-content layout value.
		titlePopup = new TitlePopup(this, PhoneUtil.dip2px(context, 80), -2);
		// Digital-style font used for the countdown number in the setup popup.
		tf = Typeface.createFromAsset(context.getAssets(),
				"fonts/digifaw.ttf");
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// Runs from onCreate and again from every onResume, so the SSID field is refreshed each
		// time the screen returns.
		image_fragment_top_back.setOnClickListener(this);
		textview_fragment_top_name.setText(getString(R.string.v_smarkconfig));
		textview_fragment_right_name.setOnClickListener(this);
		textview_fragment_right_name
				.setBackgroundResource(R.drawable.rightopt_more_selector);
		textview_fragment_right_name.setText("");
		smarkconfig_ssid.setText(getSSid());
		smarkconfig_showpwd.setOnClickListener(this);
		startConfig_btn.setOnClickListener(this);
		smarkconfig_help.setOnClickListener(this);
		initPopWinData();
	}

	private void initPopWinData() {
		// Clearing first keeps the menu from getting duplicate items, since initData calls this
		// again on resume.
		titlePopup.cleanAction();
		titlePopup.addAction(new ActionItem(SmarkConfigNewActivity.this,
				getString(R.string.t_ap_config), R.drawable.icon_ap_));
		titlePopup.addAction(new ActionItem(SmarkConfigNewActivity.this,
				getString(R.string.t_wps_confing), R.drawable.icon_wps));
		titlePopup
				.setItemOnClickListener(new TitlePopup.OnItemOnClickListener() {

					@Override
					public void onItemClick(ActionItem item, int position) {
						// Items are told apart by their icon id; either choice opens the other
						// setup screen and finishes this one.
						if (item.drawableId == R.drawable.icon_wps) {
							Intent intent = new Intent(context,
									WpsConfigActivity.class);
							startActivity(intent);
							overridePendingTransition(
									R.anim.text_slide_in_right,
									R.anim.text_slide_out_left);
							// 关闭当前Activity
							SmarkConfigNewActivity.this.finish();
						} else if (item.drawableId == R.drawable.icon_ap_) {
							Intent intent = new Intent(context,
									WifiActivityN.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
									| Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
							overridePendingTransition(
									R.anim.text_slide_in_right,
									R.anim.text_slide_out_left);
							// 关闭当前Activity
							SmarkConfigNewActivity.this.finish();
						}
					}
				});
	}

	private void gotoSearchConfig() {

	}

	@Override
	protected void onResume() {
		LogUtil.e("onResume()");
		initData();
		super.onResume();
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.image_fragment_top_back) {
			// 设置wifi配置模块
			SharedPreferencesUtils.getInstance().setIntValByKey("aporaiconfigstatus", 0);
			finish();
			overridePendingTransition(R.anim.text_slide_in_right,R.anim.text_slide_out_left);
		} else if (id == R.id.textview_fragment_right_name) {
			titlePopup.show(view);
		} else if (id == R.id.smarkconfig_showpwd) {
			if (smarkconfig_showpwd.isChecked()) { // 选中状态 显示明文--设置为可见的密码
				// Checked shows the password as plain text; unchecked applies the password
				// variation so it is masked again.
				smarkconfig_pwd.setInputType(InputType.TYPE_CLASS_TEXT);
			} else { // 不选中 隐藏明文--设置为隐藏密码
				smarkconfig_pwd
						.setInputType(InputType.TYPE_CLASS_TEXT
								| InputType.TYPE_TEXT_VARIATION_PASSWORD);
			}
		} else if (id == R.id.smarkconfig_help) {
			Intent intent = new Intent(context, HelpConfigActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			overridePendingTransition(R.anim.text_slide_in_right,
					R.anim.text_slide_out_left);
		} else if (id == R.id.startConfig_btn) {
			// Setup starts only on an available Wi-Fi connection with a non-empty SSID and a
			// non-empty password; otherwise a toast explains why.
			if (NetUtil.isNetworkAvailable() && NetUtil.isWifi()
					&& !"".equals(smarkconfig_ssid.getText().toString())) {
				if (RemoteUtils.isEmpty(smarkconfig_pwd.getText().toString())) {
					WeakReference<Context> mContext = new WeakReference<Context>(
							this.context);
					ToastUtil.getInstance().showToast(mContext.get(),
							getString(R.string.t_wifi_pwd));
				} else {
					hideKeyBoard(getWindow().getDecorView());
					showConfigPopWin(context);
				}
			} else {
				WeakReference<Context> mContext = new WeakReference<Context>(
						this.context);
				ToastUtil.getInstance().showToast(mContext.get(),
						getString(R.string.t_wifi_mode));
			}
		}
	}
	
	private String getSSid() {
		// Returns "" when not on Wi-Fi or when reading the connection info throws.
		String ssid = "";
		if (NetUtil.isWifi()) {
			try {
				WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
				if (wm != null) {
					WifiInfo wi = wm.getConnectionInfo();
					if (wi != null) {
						ssid = wi.getSSID();
						Log.e(getClass().getName(), "getSSid=" + ssid);
						// Example: a raw value of "Home" with its surrounding quotes becomes Home;
						// a value of two characters or fewer is returned unchanged.
						if (ssid.length() > 2 && ssid.charAt(0) == '"'	&& ssid.charAt(ssid.length() - 1) == '"') {// WifiInfo 返回的 SSID 带引号，需要去掉
							ssid = ssid.substring(1, ssid.length() - 1);
						}
					}
				}
			} catch (Exception e) {
				LogUtil.e(Log.getStackTraceString(e));
				ssid = "";
			}
		}
		return ssid;
	}

	public boolean isConfigPopupShowing() {
		return configPopup != null && configPopup.isShowing();
	}

	public synchronized void showConfigPopWin(final Context context) {
		// Held on both this and sendOjb, so two taps cannot start overlapping setups.
		synchronized (sendOjb) {
			// Clears the results of any previous attempt; mi = null means no module has answered
			// yet.
			successMacSet.clear();
			mConfigStatusInteger.set(-1);// 正在配置中
			tryGetSysInfoCount.set(0);
			mi = null;
			isconncting = false;

			if (isConfigPopupShowing()) {
				configPopup.dismiss();
			}
			// By the checks here, -1 means no connection and 1 means Wi-Fi; any other type is
			// rejected.
			int type = NetUtil.checkNet();
			if (type == -1) {
				ToastUtil.getInstance().showToast(
						new WeakReference<Context>(context).get(),
						R.string.net_not_connect);
				return;
			} else if (type != 1) {
				ToastUtil.getInstance().showToast(
						new WeakReference<Context>(context).get(),
						R.string.settingNotWifi);
				return;
			}

			// 显示配置进度框
			config_init_popupView = LayoutInflater.from(context).inflate(
					R.layout.config_init_popup, null);

			config_init_close_ = (ImageButton) config_init_popupView
					.findViewById(R.id.config_init_close_);

			config_init_imageview = (ImageView) config_init_popupView
					.findViewById(R.id.config_init_imageview);
			
			// 倒计时显示数字
			textview_down60s = (TextView) config_init_popupView
					.findViewById(R.id.textview_down60s);
			textview_down60s.setTypeface(tf);

			if (mDownInitTimer == null) {
				// 60-second countdown with one tick per second; if it runs out, message 205777
				// ends setup as failed. Case 6069001 cancels it when the fallback search begins.
				mDownInitTimer = new CountDownTimer(60000, 1000) {
					@Override
					public void onTick(long millisUntilFinished) {
						if (textview_down60s != null) {
							// Saves the remaining seconds too; the replacement timer in the else
							// branch only updates the text.
							millisUntilFinishedleft = millisUntilFinished / 1000;
							textview_down60s.setText(""
									+ (millisUntilFinished / 1000));
						}
					}

					@SuppressWarnings("deprecation")
					@Override
					public void onFinish() {
						if (textview_down60s != null) {
							textview_down60s.performClick();
						}
						LogUtil.e("mDownInitTimer onFinish");
						mHandler.sendEmptyMessage(205777);
					}
				};

			} else {
				mDownInitTimer.cancel();
				mDownInitTimer = new CountDownTimer(60000, 1000) {
					@Override
					public void onTick(long millisUntilFinished) {
						if (textview_down60s != null) {
							textview_down60s.setText(""
									+ (millisUntilFinished / 1000));
						}
					}

					@SuppressWarnings("deprecation")
					@Override
					public void onFinish() {
						if (textview_down60s != null) {
							textview_down60s.performClick();
						}
						LogUtil.e("mDownInitTimer onFinish");
						mHandler.sendEmptyMessage(205777);
					}
				};
			}
			mDownInitTimer.start();
			draw_configinit = (AnimationDrawable) config_init_imageview
					.getDrawable();
			draw_configinit.start();
			config_init_close_.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					closeConfigInitPopup(view);
				}
			});
			// Full-screen popup; dismissing it in any way runs onDismissConfigView, which cancels
			// all pending work.
			configPopup = new PopupWindow(config_init_popupView,
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

			PopupWindowUtil.initPopup(configPopup,
					context.getResources().getDrawable(R.drawable.black_bg));
			// 显示配置界面..
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (!isFinishing()) {
						configPopup.showAtLocation(config_init_popupView,
								Gravity.CENTER, 0, 0);
						configPopup
								.setOnDismissListener(new PopupWindow.OnDismissListener() {
									@Override
									public void onDismiss() {
										onDismissConfigView();
									}
								});
					}
				}
			});
			// SmartLink starts after the popup is queued, so its countdown and the 46-second
			// fallback begin together.
			runConfigInitAction();
		}
	}

	private synchronized void closeSmarkConfig() {
		try {
			LogUtil.e("关闭udp连接");
			// Handler case 2 closes the progress dialog.
			mHandler.sendEmptyMessage(search_status_found);
			isconncting = false;
			if (sm != null) {
				sm.StopConnection();
			}

		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
			// A failed stop discards the SmartLink reference; runConfigInitAction gets the
			// instance again.
			sm = null;
		}
		try {
			if (udpBroadcast != null) {
				udpBroadcast.close();
				// Nulling the broadcaster makes the next runSearchAction build a new one.
				udpBroadcast = null;
			}
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}
	}

	private synchronized void runConfigInitAction() {
		try {
			// Shared repeater state, pending keys and earlier results are reset, and the three
			// fallback messages are cancelled, before a new SmartLink round starts.
			BaseApplication.getInstance().resetRepeaterVo();
			listenerMap.clear();
			closeSmarkConfig();
			successMacSet.clear();
			successSystemInfoMap.clear();
			millisUntilFinishedleft = 30;
			mHandler.removeMessages(6069000);
			mHandler.removeMessages(6069001);
			mHandler.removeMessages(6069002);
			// closeSmarkConfig above has just cleared isconncting, so the start branch is the one
			// taken.
			if (!isconncting) {
				isconncting = true;
				com.example.smartlinklib.SmartLinkManipulator.ConnectCallBack callback = null;
				sm = com.example.smartlinklib.SmartLinkManipulator
						.getInstence();

				/** 连接Wi-Fi的SSID */
				wifiSSID = getSSid();
				/** AP的密码 */
				String password = smarkconfig_pwd.getText().toString().trim();
				callback = new com.example.smartlinklib.SmartLinkManipulator.ConnectCallBack() {
					@Override
					public void onConnectTimeOut() {
						// 关闭连接
						closeSmarkConfig();
						mHandler.removeMessages(6069002);
						mHandler.sendEmptyMessage(202);
						LogUtil.e(">>>>>>配置超时");
					}

					@Override
					public void onConnect(
							final com.example.smartlinklib.ModuleInfo mi) {
						Message msg = new Message();
						msg.what = 203203;
						msg.obj = mi;
						LogUtil.e(">>返回ip:" + mi.getModuleIP() + "  "
								+ mi.getMac());
						// 关闭连接
						closeSmarkConfig();
						mHandler.removeMessages(6069002);
						mHandler.sendMessageDelayed(msg, 7000);
					}

					@Override
					public void onConnectOk() {
						LogUtil.e("onConnectOk()");
					}
				};
				// Setup exceptions are only printed; Startconnection below still runs.
				try {
					sm.setConnection(wifiSSID, password, context);
				} catch (SocketException e) {
					e.printStackTrace();
				} catch (UnknownHostException e) {
					e.printStackTrace();
				}
				sm.Startconnection(callback);
			} else {
				// 关闭连接
				sm.StopConnection();
				isconncting = false;
			}
			// Fallback: if neither callback fires within 46 seconds, 6069002 starts the LAN
			// search.
			mHandler.sendEmptyMessageDelayed(6069002, 46000);
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}

	}

	// 关闭初始化
	public synchronized void closeConfigInitPopup(View view) {
		// Cancels the loader, SmartLink, the countdown and every queued handler message, then
		// stops the animation and resets the fallback count to 30.
		onDismissConfigView();
		if (draw_configinit != null) {
			draw_configinit.stop();
		}
		millisUntilFinishedleft = 30;
		mHandler.removeMessages(6069000);
		mHandler.removeMessages(6069001);
		mHandler.removeMessages(6069002);
	}

	public void onDismissConfigView() {
		try {

			// Loader first, then SmartLink, then timers.
			closeCurrentTask();
			if (isconncting) {
				// 关闭连接
				if (sm != null) {
					sm.StopConnection();
				}
				isconncting = false;
			}

			if (mDownInitTimer != null) {
				mDownInitTimer.cancel();
			}
			if (mHandler != null) {
				// Every pending handler message is dropped, including the 30003 polls and the
				// delayed 203203, so closing the popup also cancels any loading still in progress.
				// Callers that need a later step send it after this call.
				mHandler.removeCallbacksAndMessages(null);
			}
			if (configPopup != null) {
				if (configPopup.isShowing()) {
					configPopup.dismiss();
				}
				// A null configPopup makes later calls skip this block.
				configPopup = null;
			}
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}
	}

	public boolean isHelpPopupShowing() {
		return helpPopup != null && helpPopup.isShowing();
	}

	public void showHelpPopWin(final Context context) {

		// Any open help popup is dismissed before a new one is built.
		if (isHelpPopupShowing()) {
			helpPopup.dismiss();
		}

		// 显示在线帮助提示框
		final View helpView = LayoutInflater.from(context).inflate(
				R.layout.config_help_popup, null);

		config_help_close = (ImageButton) helpView
				.findViewById(R.id.config_help_close);

		config_help_close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				closeHelpPopup(view);
			}
		});
		// Full-screen help popup, shown on the UI thread only while the activity is not finishing.
		helpPopup = new PopupWindow(helpView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		PopupWindowUtil.initPopup(helpPopup,
				context.getResources().getDrawable(R.drawable.black_bg));
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (!isFinishing()) {
					helpPopup.showAtLocation(helpView, Gravity.CENTER, 0, 0);
					helpPopup
							.setOnDismissListener(new PopupWindow.OnDismissListener() {
								@Override
								public void onDismiss() {
									onDismissHelpView();
								}
							});
				}
			}
		});
	}

	public void closeHelpPopup(View view) {
		onDismissHelpView();
	}

	public void onDismissHelpView() {
		// Dismisses the help popup and drops the reference so it can be rebuilt.
		if (helpPopup != null) {
			if (helpPopup.isShowing()) {
				helpPopup.dismiss();
			}
			helpPopup = null;
		}
	}

	public void closePopup(View view) {
		dismissSearchView();
		try {
			if (udpBroadcast != null) {
				udpBroadcast.close();
			}
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}
	}

	public void dismissSearchView() {
		if (isShowing()) {
			searchPopup.dismiss();
		}
	}

	public boolean isShowing() {
		return searchPopup != null && searchPopup.isShowing();
	}

	public void onDismissSearchView() {
		// Stops the search countdown, clears every pending handler message and drops the search
		// popup.
		if (searchDownInitTimer != null) {
			searchDownInitTimer.cancel();
		}
		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
		}
		if (searchPopup != null) {
			if (searchPopup.isShowing()) {
				searchPopup.dismiss();
			}
			searchPopup = null;
		}
	}

	public void searchSuccess(ArrayList<String> moduleList) {
		this.closePopup(config_search_popupView);
		WeakReference<Context> mContext = new WeakReference<Context>(
				this.context);
		ToastUtil.getInstance().showToast(mContext.get(),
				getString(R.string.t_search_fail));
	}

	public void runSearchAction() {
		successMacSet.clear();
		if (udpBroadcast == null) {
			// Listens on UDP port 48899; each datagram is expected as "ip,mac,uuid".
			udpBroadcast = new UdpBroadcastI(48899) {
				@Override
				public void onReceived(DatagramPacket packet) {
					try {
						String data = new String(packet.getData(),
								packet.getOffset(), packet.getOffset()
										+ packet.getLength());
						Log.e("onReceived", "###onReceived#data###" + data);
						if (data != null && data.length() > 0) {
							// 格式: ip,mac,uuid
							String[] info = data.split(",");
							// Datagrams that do not split into exactly three fields are ignored,
							// and only the first reply from each MAC is kept.
							if (info.length == 3) {
								com.torretix.main.pojo.Module moudle = new com.torretix.main.pojo.Module();
								moudle.setMac(info[1]);
								moudle.setIp(info[0]);
								moudle.setModuleUUID(info[2]);
								if (!successMacSet.containsKey(moudle.getMac())) {
									successMacSet.put(moudle.getMac(), moudle);
								}
							}
						}

					} catch (Exception e) {

					}

				}

				@Override
				public void onReceived(List<DatagramPacket> packets) {
				}
			};
		} else {
			// An existing broadcaster is reused and pointed back at port 48899.
			udpBroadcast.updatePort(48899);
		}
		udpBroadcast.open();
		udpBroadcast.startReceiv();
		// Message 301 sends a probe at 1, 2 and 3 seconds; message 302 checks for replies at 4 and
		// 5 seconds.
		mHandler.sendEmptyMessageDelayed(301,1000);
		mHandler.sendEmptyMessageDelayed(301,2000);
		mHandler.sendEmptyMessageDelayed(301,3000);
		mHandler.sendEmptyMessageDelayed(302,4000);
		mHandler.sendEmptyMessageDelayed(302,5000);
	}

	@Override
	protected void onStart() {
		super.onStart();
		try {
			List<Repeater> list = RepearterDaoImpl.getInstance()
					.findListByAccount(
							SharedPreferencesUtils.getInstance().getUserName());
			// With no repeaters stored locally for this account, the server binding is cleared as
			// well.
			if (list == null || list.size() <= 0) {
				deleteALLRepearFromService();
			} 
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}
		// 设置wifi配置模块
		
		SharedPreferencesUtils.getInstance().setIntValByKey("aporaiconfigstatus", 2);
		LogUtil.e("key_x2_aporaiconfig set =2");
		// Message 20 re-reads the SSID one second after start, keeping the field in line with the
		// current Wi-Fi.
		mHandler.sendEmptyMessageDelayed(20, 1000);
	}
	/***
	 * 如果本地没有一个网关，可以从服务端清除最后一个网关绑定的关系
	 */
	private void deleteALLRepearFromService() {
		try {
			RepeaterRequestEvent repeaterRequestEvent = new RepeaterRequestEvent();
			repeaterRequestEvent.setClientRequestId(TLVParseUtils.getInstance()
					.byteArrayToShort(XEncryptByteUtil.getInstance().getClientRequestUUID()));
			// Empty UUID, MAC and IP together with business id 30033 make up this request; the id
			// is registered in listenerMap after posting.
			repeaterRequestEvent.setRepeaterUuid("");
			repeaterRequestEvent.setMac("");
			repeaterRequestEvent.setNewMouleIp("");
			repeaterRequestEvent.setRequestUuid(RemoteUtils.getInstance()
					.getUUID());
			repeaterRequestEvent.setRequestBusinessId(30033);
			EventBus.getDefault().post(repeaterRequestEvent);
			putListenerEvent(30033);
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}

	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/** 暂停 */
	@Override
	protected void onPause() {

		super.onPause();
	}

	/** 按下手机返回按键 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Same status reset as the back button in the title bar.
		SharedPreferencesUtils.getInstance().setIntValByKey("aporaiconfigstatus", 0);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering first stops bus replies from reaching a destroyed screen; the cleanup that
		// follows can throw, and its errors are ignored.
		EventBus.getDefault().unregister(this);
		LogUtil.ee("=============ondestory()");
		mHandler.removeMessages(20);
		try {
			closeSmarkConfig();
			closeCurrentTask();
			closeConfigInitPopup(config_init_popupView);
		} catch (Exception e) {
		}
		stopLocate();
		KstDialogUtil.getInstance().removeDialog(context);
		try {
			if (mWakeLock != null) {
				// With reference counting off, one release frees the lock however many times it
				// was acquired.
				mWakeLock.setReferenceCounted(false);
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
		try {
			// SmartLink and the loader stop as soon as finishing starts, and the keyboard is
			// hidden.
			closeSmarkConfig();
			closeCurrentTask();
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}
		hideKeyBoard(getWindow().getDecorView());
		if (mHandler != null) {
			// Handler messages are cleared 600 ms later instead of right away, so work already
			// posted for that window still runs.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					LogUtil.e(getClass()
							.getSimpleName() + " on finish() > remoteCallBackAndMessages ");
					mHandler.removeCallbacksAndMessages(null);
				}
			}, 600);
		}
	}

	@Subscriber(tag = "smarkconfig")
	public void onAsyncTaskResult(ConfigSyncDoneEvent result) {
		try {
			LogUtil.e("收到同步成功" + result);
			// Reports success as "1" and failure as "0" to case 304444.
			mHandler.obtainMessage(
					304444,
					result.isSuccess() ? "1" : "0").sendToTarget();
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}

	}

	/**
	 * 定位回调监听
	 */
	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Only fixes whose longitude and latitude are both strictly positive pass this check.
			if (location != null && !(location.getLongitude() <= Double.MIN_VALUE)
					&& !(location.getLatitude() <= Double.MIN_VALUE)) {
				LogUtil.e("xx======经纬度:" + location.getLongitude() + " "
						+ location.getLatitude());
				// Stored as integer microdegrees: 113.123456 becomes 113123456. Values up to 180
				// fit in an int.
				SharedPreferencesUtils.getInstance().setIntValByKey(
						"longitude",
						(int) (location.getLongitude() * 1000000));
				SharedPreferencesUtils.getInstance().setIntValByKey(
						"latitude",
						(int) (location.getLatitude() * 1000000));

			}
		}

	}

	private class H extends WeakHandler<Activity> {

		public H(@NonNull Activity object) {
			super(object);
		}

		@Override
		protected void onHandleMassage(@NonNull Activity activity, Message msg) {
			// Message codes come from the callbacks and the event handlers above; a case may queue
			// another code, and this sequence drives the whole setup flow.
			switch (msg.what) {

			case 2:
				closeProgressDialog(context);// 收到数据即可关闭
				break;

			case 10: {
				String msgcode = String.valueOf(msg.obj);
				// Code "10012" triggers relogin; any other code is looked up with getErrorCodeMsg
				// and shown as a toast.
				if (msgcode != null && "10012".equals(msgcode)) {// 账号失效了
					relogin(context);
				} else {
					WeakReference<Context> mContext = new WeakReference<Context>(
							context);
					ToastUtil.getInstance().showToast(mContext.get(),IRemoteConstant.getErrorCodeMsg(msgcode));
				}
				break;
			}

			case 11:
				ToastUtil.getInstance().showToast(
						new WeakReference<Context>(context).get(),
						String.valueOf(msg.obj));
				closeProgressDialog(context);
				break;

			case 20: {
				String ssid = getSSid();
				LogUtil.e("ssid=" + ssid + "  smarkconfig_ssid= "
						+ smarkconfig_ssid.getText().toString());
				// Clears the field when Wi-Fi has no SSID, and updates it only when the value has
				// changed.
				if (ssid != null && !"".equals(ssid)) {
					if (!ssid.equals(smarkconfig_ssid.getText()
							.toString())) {
						smarkconfig_ssid.setText(ssid);
					}

				} else {
					smarkconfig_ssid.setText("");
				}
				break;
			}

			case 202:
				// 配置超时后改为搜索局域网内的设备
				runSearchAction();
				if (mDownInitTimer != null) {
					mDownInitTimer.cancel();
					mDownInitTimer = new CountDownTimer(50000, 1000) {
						@Override
						public void onTick(long millisUntilFinished) {
							if (textview_down60s != null) {
								textview_down60s.setText(""
										+ (millisUntilFinished / 1000));
							}
						}

						@Override
						public void onFinish() {
							if (textview_down60s != null) {
								textview_down60s.performClick();
							}
							LogUtil.e("mDownInitTimer onFinish");
							mHandler.sendEmptyMessage(205777);
						}
					};
					mDownInitTimer.start();
				}
				break;

			case 203:
				mConfigStatusInteger.set(2);
				mi = (com.example.smartlinklib.ModuleInfo) msg.obj;
				getRepeaterBaseInfoByConfig(mi.getMac(), mi.getModuleIP());
				break;

			case 205:
				closeCurrentTask();
				closeConfigInitPopup(config_init_popupView);
				break;

			case 207:
				LogUtil.e("查询失败次数:" + tryGetSysInfoCount.get());
				// The third failure gives up. Example: counts 1 and 2 retry through 90001, and
				// count 3 shows t_getbaseinfo_fail.
				tryGetSysInfoCount.set(tryGetSysInfoCount.get() + 1);
				if (tryGetSysInfoCount.get() > 2) {
					mConfigStatusInteger.set(search_getbaseinfo_failure);
					closeConfigInitPopup(config_init_popupView);
					closeMessageDialog();
					showMessageDialog(context, getString(R.string.t_Prompt),
							getString(R.string.t_getbaseinfo_fail));
					removeMessages(90001);
				} else {
					sendEmptyMessage(90001);
				}
				break;

			case 208:
				closeConfigInitPopup(config_init_popupView);
				closeMessageDialog();
				closeProgressDialog(context);
				mHandler.sendEmptyMessage(205);
				break;

			case 209:
				mConfigStatusInteger.set(search_get_config_failure);
				closeConfigInitPopup(config_init_popupView);
				closeMessageDialog();
				closeProgressDialog(context);
				mHandler.sendEmptyMessage(205);
				break;

			case 301:
				// Reopened before each of the three probes; closeSmarkConfig or closePopup may
				// have closed it in between.
				udpBroadcast.open();
				udpBroadcast.send("JWZH-iRemote");
				break;

			case 302:
				LogUtil.e("302  "+successMacSet.size());
				
				// Once any module has replied, the remaining probes and checks are cancelled. Only
				// the first MAC is queried now; the rest follow through 303 every 9 seconds.
				if (successMacSet.size()>0) {
					removeMessages(301);
					removeMessages(302);
					Iterator<String> its = successMacSet.keySet().iterator();
					while (its.hasNext()) {
						String mac = String.valueOf(its.next());
						com.torretix.main.pojo.Module moule = successMacSet
								.get(mac);
						getRepeaterBaseInfoByConfig(moule.getMac(),
								moule.getIp());
						successMacSet.remove(mac);
						mHandler.sendEmptyMessageDelayed(303, 9000);
						break;
					}
				}else{
					// No replies yet: 2027777 ends setup. It closes the popup, which also drops
					// the 5-second 302 still pending.
					sendEmptyMessage(2027777);
				}
				break;

			case 303:
				LogUtil.e("303  "+successMacSet.size());
				// Handles one queued MAC per 9-second step and stops requeueing once the map is
				// empty.
				if (successMacSet.size() > 0) {
					Iterator<String> its = successMacSet.keySet().iterator();
					while (its.hasNext()) {
						String mac = String.valueOf(its.next());
						com.torretix.main.pojo.Module moule = successMacSet
								.get(mac);
						getRepeaterBaseInfoByConfig(moule.getMac(),
								moule.getIp());
						successMacSet.remove(mac);
						mHandler.sendEmptyMessageDelayed(303, 9000);
						break;
					}
				}else{
					mHandler.removeMessages(303);
				}
				
				break;

			case 2009:
				LogUtil.e("返回新的设备...");
				// 6 is search_get_config_ok.
				mConfigStatusInteger.set(6);
				closeConfigInitPopup(config_init_popupView);
				closeMessageDialog();
				closeProgressDialog(context);
				mHandler.sendEmptyMessage(205);
				break;

			case 7776:
				try {
					if (messageDialog != null && messageDialog.isShowing()) {
						messageDialog.dismiss();
						messageDialog = null;
					}
				} catch (Exception e) {
					LogUtil.e(Log.getStackTraceString(e));
				}
				break;

			case 7777:
				try {
					ContextVo contextV = (ContextVo) msg.obj;
					messageDialog = new MessageDialog(contextV.getContext());
					messageDialog.createDialog("", contextV.getMessage())
							.show();
				} catch (Exception e) {
					LogUtil.e(Log.getStackTraceString(e));
				}
				break;

			case 9998:
				try {
					Context cc = (Context) msg.obj;
					KstDialogUtil.getInstance().removeDialog(cc);
					// The dialog is removed twice, and then the pending 35-second auto-close is
					// cancelled.
					KstDialogUtil.getInstance().removeDialog(cc);
					removeMessages(700007);
				} catch (Exception e) {
					LogUtil.e(Log.getStackTraceString(e));
				}
				break;

			case 9999:
				try {
					ContextVo contextVo = (ContextVo) msg.obj;
					LogUtil.e("收到:" + contextVo);
					KstDialogUtil.getInstance().showProgressDialog(
							contextVo.getContext(), 0, contextVo.getMessage());
				} catch (Exception e) {
					LogUtil.e(Log.getStackTraceString(e));
				}
				break;

			case 30003: {
				Repeater tmpRepeater = (Repeater) msg.obj;
				LogUtil.e("30003>>>  "+tmpRepeater );
				
				// Same polling step as the loader's getObject; it requeues itself every 8 seconds
				// until loading finishes or 205555 or 88099 removes it.
				if (isRepeaterLoadOK()) {
					mConfigStatusInteger.set(search_get_config_ok);//  连接设备成功
					mHandler.removeMessages(30003);
					mHandler.sendEmptyMessage(205555);
					break;
				}
				
				if (BaseApplication.getInstance().getRepeaterVo().getTryGetSysInfoCount()<5 && BaseApplication.getInstance().getRepeaterVo().getSystemInfoTLV() == null) {
					getRepeaterBaseInfoByConfig(tmpRepeater.getRepeaterMac() , tmpRepeater.getRepeaterIp());
					BaseApplication.getInstance().getRepeaterVo().setTryGetSysInfoCount(BaseApplication.getInstance().getRepeaterVo().getTryGetSysInfoCount() + 1);
				
				} else if (!BaseApplication.getInstance().getRepeaterVo().isSetOwnerSuccess()	&& BaseApplication.getInstance().getRepeaterVo().getTrySetOwnerCount() < 10) {
					if (BaseApplication.getInstance().getRepeaterVo().getSystemInfoTLV() == null) {
						BaseApplication.getInstance().getRepeaterVo().setTrySetOwnerCount(	BaseApplication.getInstance().getRepeaterVo().getTrySetOwnerCount() + 1);
					}else{
						String xrepeaterUUid = BaseApplication.getInstance().getRepeaterVo().getSystemInfoTLV().getRepeaterUUID();
						LogUtil.e("xrepeaterUUid======="+xrepeaterUUid);
						if (xrepeaterUUid ==null) {
							BaseApplication.getInstance().getRepeaterVo().setTrySetOwnerCount(	BaseApplication.getInstance().getRepeaterVo().getTrySetOwnerCount() + 1);
						}else{
							setRepeaterOwner(xrepeaterUUid,tmpRepeater.getRepeaterMac(),	tmpRepeater.getRepeaterIp());
						}
					}
				}
				msg = mHandler.obtainMessage();
				msg.what=30003;
				msg.obj = tmpRepeater;
				//延迟8秒
				mHandler.sendMessageDelayed(msg, 8000);
				break;
			}

			case 33098:
			case 33099: {
				HanderTmpVo handerTmpVo = (HanderTmpVo) msg.obj;
				LogUtil.e(" msg.what="+msg.what+" "+handerTmpVo+" repeaterVo="+BaseApplication.getInstance().getRepeaterVo());
				// getRepeaterObject serializes updates to the shared repeater state.
				synchronized (getRepeaterObject) {
					// When no repeater exists yet, a placeholder is created from the reply's IP
					// and MAC.
					if (BaseApplication.getInstance().getRepeaterVo().getRepeater() == null) {
						Repeater repeater = new Repeater();
						repeater.setRepeaterIp(handerTmpVo.getIp());
						repeater.setRepeaterMac(handerTmpVo.getMac());
						BaseApplication.getInstance().getRepeaterVo().setRepeater(repeater);					
					}
					if (handerTmpVo.getRequestFlag() == 0) {
						// A successful TLV becomes the current system info, and its UUID, IP and
						// MAC are copied onto the shared repeater.
						if (handerTmpVo.getSystemInfoTLV()!=null && handerTmpVo.getSystemInfoTLV().isSuccess()) {
							BaseApplication
									.getInstance()
									.getRepeaterVo()
									.setSystemInfoTLV(
											handerTmpVo.getSystemInfoTLV());
							BaseApplication
									.getInstance()
									.getRepeaterVo()
									.getRepeater()
									.setRepeateruuId(
											handerTmpVo.getSystemInfoTLV()
													.getRepeaterUUID());
							BaseApplication
									.getInstance()
									.getRepeaterVo()
									.getRepeater()
									.setRepeaterIp(handerTmpVo.getIp());
							BaseApplication
									.getInstance()
									.getRepeaterVo()
									.getRepeater()
									.setRepeaterMac(handerTmpVo.getMac());
						}
						
						if (handerTmpVo.getSystemInfoTLV()!=null && handerTmpVo.getSystemInfoTLV().isSuccess()) {
							final SystemInfoTLV tmpSystemInfoTLV =  handerTmpVo.getSystemInfoTLV();
							// A module already reporting tag16 == 1 is adopted right away: mi
							// points to it and loading restarts with its info. Other modules are
							// only recorded the first time their MAC is seen.
							if (tmpSystemInfoTLV != null	&& tmpSystemInfoTLV.getTag16() == 1) {// 找到一个配置好状态的
								LogUtil.e("找到一个配置状态的::::" + tmpSystemInfoTLV);
								successSystemInfoMap.put(handerTmpVo.getMac(),	tmpSystemInfoTLV);
								mi = new com.example.smartlinklib.ModuleInfo();
								mi.setMac(handerTmpVo.getMac());
								mi.setModuleIP(handerTmpVo.getIp());
								start2LoadSysInfo(mi,tmpSystemInfoTLV);
							}else if (!successSystemInfoMap.containsKey(handerTmpVo.getMac())) {
								successSystemInfoMap.put(handerTmpVo.getMac(),	handerTmpVo.getSystemInfoTLV());
							}
						}
						
						
					}
					break;
				}
			}

			case 88099:
				try {
					ResultCheckVo resultCheckVo1 = (ResultCheckVo) msg.obj;
					// tag1 10022: polling stops, the popup closes, and the UUID is shown in a
					// dialog.
					if(resultCheckVo1 !=null && resultCheckVo1.getResponseCode() ==1 && resultCheckVo1.getTag1() ==10022){//云端已经绑定了
						// 一直在循环查询，所以需要在这里移除定时消息
						removeMessages(30003);
						closeCurrentTask();
						closeConfigInitPopup(config_init_popupView);
						String repeaterUUID1 = BaseApplication.getInstance()
								.getRepeaterVo().getRepeater().getRepeateruuId();
						showMessageDialog(context, getString(R.string.t_Prompt),
								getString(R.string.t_notauth2addgatway)
										+ "(" + repeaterUUID1 + ")");
						listenerMap.clear();
						closeCurrentTask();
					} else if (resultCheckVo1 !=null && resultCheckVo1.getResponseCode() ==1 && resultCheckVo1.getTag1() ==10004) {
						LogUtil.e("云端未准备好");
					} else if (resultCheckVo1 !=null && resultCheckVo1.getResponseCode() ==1 && resultCheckVo1.getTag1() ==0) {//设置主人成功
						// Success also raises the owner counter, so isRepeaterLoadOK holds; 205555
						// then finishes the flow.
						BaseApplication.getInstance().getRepeaterVo().setSetOwnerSuccess(true);
						BaseApplication.getInstance().getRepeaterVo().setTrySetOwnerCount(	BaseApplication.getInstance().getRepeaterVo().getTrySetOwnerCount() + 1);
						LogUtil.e("设置主人成功");
						removeMessages(30003);
						mHandler.sendEmptyMessage(205555);
					} else {
						LogUtil.e(getString(R.string.t_setowner_fail));
					}
				} catch (Exception e) {
					LogUtil.e(Log.getStackTraceString(e));
				}
				break;

			case 90001:
				// Retries the system-info query for the module SmartLink reported; nothing is sent
				// if mi is null.
				if (mi != null) {
					getRepeaterBaseInfoByConfig(mi.getMac(), mi.getModuleIP());
				}
				break;

			case 203203:
				mConfigStatusInteger.set(2);
				// The module from SmartLink's onConnect starts the loader with no system info yet.
				mi = (com.example.smartlinklib.ModuleInfo) msg.obj;
				start2LoadSysInfo(mi, null);
				break;

			case 205555:
				LogUtil.e("配置完成  ");
				mHandler.removeMessages(30003);
				// Closing the popup empties the handler queue; the progress dialog and its
				// 35-second auto-close are queued after that, so they survive.
				closeCurrentTask();
				closeConfigInitPopup(config_init_popupView);
				if (BaseApplication.getInstance().getRepeaterVo()!=null &&	BaseApplication.getInstance().getRepeaterVo().getSystemInfoTLV()!=null ) {
					// System info without a confirmed owner counts as failure, since 10 owner
					// attempts also satisfy isRepeaterLoadOK.
					if (!BaseApplication.getInstance().getRepeaterVo().isSetOwnerSuccess()) {
						showMessageDialog(context, getString(R.string.t_Prompt),
								getString(R.string.t_setowner_fail));
						listenerMap.clear();
						closeCurrentTask();
						break;
					}
					
					Repeater tmpxrepeater = RepearterDaoImpl.getInstance().findRepeaterByUUid(BaseApplication
							.getInstance().getRepeaterVo().getSystemInfoTLV().getRepeaterUUID(),SharedPreferencesUtils.getInstance().getUserName());
					LogUtil.e("repeaterTmpX=="+tmpxrepeater);
					// A local record for this UUID, if present, is reassigned to the current user
					// and the current SSID before syncing.
					if (tmpxrepeater != null && !tmpxrepeater.isEmptyRepeater()) {
						tmpxrepeater.setOwnerAccount(SharedPreferencesUtils.getInstance().getUserName());
						tmpxrepeater.setUserAccount(SharedPreferencesUtils.getInstance().getUserName());
						tmpxrepeater.setWifiSsId(wifiSSID);
						RepearterDaoImpl.getInstance().updateRepeater(tmpxrepeater);
					}
					
					
					synchronizeData(BaseApplication.getInstance().getRepeaterVo()
							.getSystemInfoTLV().getRepeaterUUID(), mi.getModuleIP(),
							wifiSSID, mi.getMac());

					showProgressDialog(SmarkConfigNewActivity.this, "", getString(R.string.t_syncing));
					overridePendingTransition(R.anim.text_slide_in_right,R.anim.text_slide_out_left);
				}else{
					showMessageDialog(context, getString(R.string.t_Prompt),
							getString(R.string.v_notconnet2));
					listenerMap.clear();
					closeCurrentTask();
				}
				
				break;

			case 205777:
				// Countdown expired: loading stops, the popup closes and a failure dialog is
				// shown.
				closeCurrentTask();
				closeConfigInitPopup(config_init_popupView);
				showMessageDialog(context, getString(R.string.t_Prompt),
						getString(R.string.t_confing_apmodefail));
				listenerMap.clear();
				closeCurrentTask();
				break;

			case 304444: {// 同步数据失败，不让退出
				String datastr = String.valueOf(msg.obj);
				// "1" comes from a successful sync and moves on to 305555.
				if (datastr != null && datastr.equals("1")) {
					sendEmptyMessage(305555);
				} else {
					KstDialogUtil.getInstance().removeDialog(SmarkConfigNewActivity.this);
					showMessageDialog(SmarkConfigNewActivity.this,getString(R.string.t_Prompt), getString(R.string.t_syncnet_fail));
					// A failed sync clears every pending message, so no later step fires.
					mHandler.removeCallbacksAndMessages(null);
					listenerMap.clear();
					closeCurrentTask();
				}
				break;
			}

			case 305555:// 退出并刷新

				try {
					Repeater tmpxrepeater = RepearterDaoImpl.getInstance().findRepeaterByUUid(BaseApplication
							.getInstance().getRepeaterVo().getSystemInfoTLV().getRepeaterUUID(),SharedPreferencesUtils.getInstance().getUserName());
					LogUtil.e("repeaterTmp=="+tmpxrepeater);
					// With no local record, or only an empty one, the add-repeater screen opens
					// with the module's MAC, IP, SSID and UUID.
					if (tmpxrepeater == null || tmpxrepeater.isEmptyRepeater()) {
						SharedPreferencesUtils.getInstance().setIntValByKey("aporaiconfigstatus", 0);
						Intent mainintent = new Intent(context,AddRepeaterStepActivity.class);
						mainintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						mainintent.putExtra("mac", mi.getMac());
						mainintent.putExtra("wifiSsId", wifiSSID);
						mainintent.putExtra("moduelIp", mi.getModuleIP());
						mainintent.putExtra("repeaterName", "");
						mainintent.putExtra("moduleUUID", BaseApplication.getInstance().getRepeaterVo().getSystemInfoTLV()==null?"":BaseApplication.getInstance().getRepeaterVo().getSystemInfoTLV().getRepeaterUUID() );
						mainintent.putExtra("isFirstSetting", "1");
						SmarkConfigNewActivity.this.startActivity(mainintent);
						overridePendingTransition(R.anim.text_slide_in_right,R.anim.text_slide_out_left);
						finish();
						return;
					}else{
						// A known repeater without appliances is sent to the same add-repeater
						// screen.
						boolean isExist = ElectricalDaoImpl.getInstance().isExistElectricalRepeaterUuid(tmpxrepeater.getRepeateruuId(),
								SharedPreferencesUtils.getInstance().getUserName());
						LogUtil.e("isExistElec=="+isExist);
						if (!isExist) {
							SharedPreferencesUtils.getInstance().setIntValByKey("aporaiconfigstatus", 0);
							Intent mainintent = new Intent(context,AddRepeaterStepActivity.class);
							mainintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							mainintent.putExtra("mac", mi.getMac());
							mainintent.putExtra("wifiSsId", wifiSSID);
							mainintent.putExtra("moduelIp", mi.getModuleIP());
							mainintent.putExtra("repeaterName", "");
							mainintent.putExtra("moduleUUID", BaseApplication.getInstance().getRepeaterVo().getSystemInfoTLV()==null?"":BaseApplication.getInstance().getRepeaterVo().getSystemInfoTLV().getRepeaterUUID() );
							mainintent.putExtra("isFirstSetting", "1");
							SmarkConfigNewActivity.this.startActivity(mainintent);
							overridePendingTransition(R.anim.text_slide_in_right,R.anim.text_slide_out_left);
							finish();
							return;
						}else{
							SharedPreferencesUtils.getInstance().setIntValByKey("aporaiconfigstatus", 0);
							
							Intent mainintent = new Intent(context,ActivityMain.class);
							mainintent.putExtra("returnFlag", "1");
							mainintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
							// A known repeater that has appliances returns to the main screen.
							BaseApplication.getInstance().exit(false, false);
							SmarkConfigNewActivity.this.startActivity(mainintent);
							overridePendingTransition(R.anim.text_slide_in_right, R.anim.text_slide_out_left);
							// Posted before finish(), which queues its own 600 ms clear
							// afterwards, so this tab reload runs first.
							mHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									EventBus.getDefault()
											.post(new ReloadChangeTabEvent(
													R.id.layout_bottom_groups1));
								}
							}, 600);
							finish();
						}
						
					}
					
				} catch (Exception e) {
					 
				}
				break;

			case 700007: {// 加载超时，关闭进度条
				Context c = (Context) msg.obj;
				LogUtil.e("延迟时间到，进行关闭");
				// Fires 35 seconds after showProgressDialog unless 9998 cancelled it first.
				closeProgressDialog(c);
				break;
			}

			case 2027777:
				if (draw_configSearch != null) {
					draw_configSearch.stop();
				}
				if (searchDownInitTimer != null) {
					searchDownInitTimer.cancel();
				}
				closeCurrentTask();
				// The LAN search found nothing: status becomes search_status_timeout, SmartLink is
				// marked idle and the popup closes.
				mConfigStatusInteger.set(search_status_timeout);
				isconncting = false;
				closeConfigInitPopup(config_init_popupView);
				showMessageDialog(context, getString(R.string.t_Prompt),
						getString(R.string.t_confing_timeout));
				listenerMap.clear();
				closeCurrentTask();
				break;

			case 6069000:// 搜索倒计时
				// Counts down from 30 in 2.5-second steps, about 75 seconds. At 0 it sends 205777,
				// which closes the popup and clears the queue; that also cancels this step, even
				// though it requeues below.
				if (millisUntilFinishedleft <= 0) {
					if (textview_down60s != null) {
						textview_down60s.performClick();
					}
					LogUtil.e("millisUntilFinishedleft 倒计时结束");
					mHandler.sendEmptyMessage(205777);
				}
				textview_down60s.setText("" + millisUntilFinishedleft);
				millisUntilFinishedleft--;
				mHandler.sendEmptyMessageDelayed(6069000, 2500);
				break;

			case 6069001:
				// The 60-second timer is cancelled, because the 2.5-second countdown of 6069000
				// takes over the on-screen number.
				mDownInitTimer.cancel();
				LogUtil.e("倒计时剩余" + millisUntilFinishedleft);
				runSearchAction();// 开始搜索wifi设备
				mHandler.sendEmptyMessageDelayed(6069000, 2500);

				break;

			case 6069002:
				// The 46-second fallback set by runConfigInitAction forwards to 6069001.
				sendEmptyMessage(6069001);
				break;

			default:
				break;
			}

		}
	}

}
