package com.torretix.main;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AlarmManager;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.WindowManager;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.iremote.zwave.cintf;
import com.torretix.main.bus.AlarmerChangeEvent;
import com.torretix.main.bus.BindJpushEvent;
import com.torretix.main.bus.ClearSessionEvent;
import com.torretix.main.bus.CloseAllRepeaterServiceEvent;
import com.torretix.main.bus.ConfigSyncDoneEvent;
import com.torretix.main.bus.ConfigSyncEvent;
import com.torretix.main.bus.EventBus;
import com.torretix.main.bus.ExecUndoShareEvent;
import com.torretix.main.bus.InitRepeaterServiceEvent;
import com.torretix.main.bus.JPushExtrasEvent;
import com.torretix.main.bus.LocalSyncDoneEvent;
import com.torretix.main.bus.LocalSyncEvent;
import com.torretix.main.bus.LocalSyncNotEvent;
import com.torretix.main.bus.LocalSyncTimingDoneEvent;
import com.torretix.main.bus.LocalSyncTimingEvent;
import com.torretix.main.bus.PushReceivExecEvent;
import com.torretix.main.bus.ReloginAsicEvent;
import com.torretix.main.bus.RemainingNumberChangeEvent;
import com.torretix.main.bus.RepeaterOnOffEvent;
import com.torretix.main.bus.RepeaterRequestEvent;
import com.torretix.main.bus.RepeaterResponseEvent;
import com.torretix.main.bus.ResetRepeaterServiceEvent;
import com.torretix.main.bus.ShareChangeEvent;
import com.torretix.main.bus.SocketStateChangeEvent;
import com.torretix.main.bus.SosAlarmChangeEvent;
import com.torretix.main.bus.SwtichStateChangeEvent;
import com.torretix.main.bus.TempearatureChangeEvent;
import com.torretix.main.bus.WatermeterAlarmChangeEvent;
import com.torretix.main.bus.WifiStateChangeEvent;
import com.torretix.main.bus.WinCurtainChangeEvent;
import com.torretix.main.bus.WpsRequestEvent;
import com.torretix.main.bus.ZwareWarningChangeEvent;
import com.torretix.main.constant.BusTagConstats;
import com.torretix.main.constant.IRemoteConstant;
import com.torretix.main.dao.AppliancestatusDaoImpl;
import com.torretix.main.dao.AssoScenceItemDaoImpl;
import com.torretix.main.dao.ElectricalDaoImpl;
import com.torretix.main.dao.LocalSyncEntityDaoImpl;
import com.torretix.main.dao.RepearterDaoImpl;
import com.torretix.main.dao.RoomEntityDaoImpl;
import com.torretix.main.dao.SceneEntityDaoImpl;
import com.torretix.main.dao.ShareConfigDaoImpl;
import com.torretix.main.dao.TimingEntityDaoImpl;
import com.torretix.main.domain.Appliancestatus;
import com.torretix.main.domain.AssoScenceItemEntity;
import com.torretix.main.domain.Electrical;
import com.torretix.main.domain.LocalSyncEntity;
import com.torretix.main.domain.Repeater;
import com.torretix.main.domain.RoomEntity;
import com.torretix.main.domain.RoomItemEntity;
import com.torretix.main.domain.SceneEntity;
import com.torretix.main.domain.SceneItemEntity;
import com.torretix.main.domain.ShareConfigEntity;
import com.torretix.main.domain.TimingEntity;
import com.torretix.main.kstTool.KstAlertDialogFragment;
import com.torretix.main.kstTool.WeakHandler;
import com.torretix.main.mail.MailSenderInfo;
import com.torretix.main.mail.SimpleMailSender;
import com.torretix.main.net.ConnectStatus;
import com.torretix.main.net.Packet;
import com.torretix.main.net.RepeaterContorlUnit;
import com.torretix.main.net.WpsContorlUnit;
import com.torretix.main.pojo.ConfigBytesVo;
import com.torretix.main.pojo.ReadSysConfigVo;
import com.torretix.main.pojo.RepeaterVo;
import com.torretix.main.pojo.ResultCheckVo;
import com.torretix.main.pojo.X2ApplianceVo;
import com.torretix.main.pojo.X2AppliancestatusVo;
import com.torretix.main.pojo.X2AssoSceneVo;
import com.torretix.main.pojo.X2CommandVo;
import com.torretix.main.pojo.X2HttpResultVo;
import com.torretix.main.pojo.X2JpushExtrasVo;
import com.torretix.main.pojo.X2LoginResultVo;
import com.torretix.main.pojo.X2RemoteIpVo;
import com.torretix.main.pojo.X2RemoteVo;
import com.torretix.main.pojo.X2ReportResultVo;
import com.torretix.main.pojo.X2ResultVo;
import com.torretix.main.pojo.X2RoomItemVo;
import com.torretix.main.pojo.X2RoomVo;
import com.torretix.main.pojo.X2SceneVo;
import com.torretix.main.pojo.X2ShareRequestVo;
import com.torretix.main.pojo.X2ShareResultVo;
import com.torretix.main.pojo.X2SharesVo;
import com.torretix.main.pojo.X2TimingVo;
import com.torretix.main.service.IremoteMainService;
import com.torretix.main.service.ScreenObserver;
import com.torretix.main.task.KstThreadO;
import com.torretix.main.task.TaskItemO;
import com.torretix.main.task.TaskObjectListener;
import com.torretix.main.tlv.ByteOperatorVo;
import com.torretix.main.tlv.SystemConfigTLV;
import com.torretix.main.tlv.TLVParseUtils;
import com.torretix.main.tlv.TLVServiceImpl;
import com.torretix.main.util.Config;
import com.torretix.main.util.CrashHandler;
import com.torretix.main.util.EncryptPassword;
import com.torretix.main.util.JsonUtils;
import com.torretix.main.util.LogUtil;
import com.torretix.main.util.NetUtil;
import com.torretix.main.util.RemoteUtils;
import com.torretix.main.util.SharedPreferencesUtils;
import com.torretix.main.util.ToastUtil;
import com.torretix.main.util.UpdateManager;
import com.torretix.main.util.XEncryptByteUtil;
import com.torretix.main.util.okhttp.OKHttpXClientUtil;
import com.torretix.main.util.okhttp.OkPersistentCookieStore;
import com.torretix.main.view.CustomDialog;
import com.torretix.main.wps.WpsResultVo;
import com.squareup.okhttp.OkHttpClient;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import org.json.JSONArray;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

/**
 * Application class. Runs the background job that fetches share requests
 * and the local and configuration synchronisation with the server.
 * <p>
 * Application subclass. This part turns a config sync result into local database rows and reports
 * the outcome on the EventBus under the tag of the event that asked for the sync.
 * <p>
 * Application object that handles bus events for sessions, push binding, repeater sockets and
 * incoming pushes. The handler is used both for the delayed bind message and as the callback
 * target of background login tasks.
 * <p>
 * Application-wide holder of the long connections to repeaters, keyed by repeater uuid. It turns
 * bus events into packets sent on those connections.
 * <p>
 * Application subclass whose private handlers turn push extras (X2JpushExtrasVo) into stored
 * device state or preferences and then post EventBus events. Each handler builds a TaskItemO whose
 * listener supplies getObject and update, and starts a KstThreadO with it and the handler.
 */
public class BaseApplication extends Application {
	/**
	 * Set once in onCreate to a fresh UUID followed by "___a" and the current date, so each
	 * process start carries its own label. In this class it only appears in log lines:
	 * onTerminate, onLowMemory, and the bind and push handlers.
	 */
	public static String appName = null;
	/**
	 * Assigned as the first step of onCreate. getInstance returns null to anything that runs
	 * before that.
	 */
	private static BaseApplication instance = null;
	public static BaseApplication getInstance() {
		return instance;
	}
	/**
	 * Each call builds a new OkPersistentCookieStore, keeps it in myCookieStore and returns it, so
	 * two calls give two different objects. relogin, aisiloginExec and the ClearSessionEvent
	 * handler call it to clear cookies, and relogin calls it again to add the new session's
	 * cookies one by one.
	 */
	public synchronized OkPersistentCookieStore getPersistentCookieStore() {
		myCookieStore = new OkPersistentCookieStore();
		return myCookieStore;
	}
	/**
	 * Activities in the order addActivity received them. getLastActivity reads the tail, and exit
	 * finishes every activity and empties the list; nothing else in this class removes an entry.
	 */
	private List<Activity> activityList = new LinkedList<Activity>();

	public String getAppName() {
		return appName;
	}

	public synchronized void addActivity(Activity activity) {
		activityList.add(activity);
	}

	/**
	 * Returns the most recently added activity, or null when none has been added or exit has
	 * emptied the list. Unlike addActivity and exit it is not synchronized.
	 */
	public Activity getLastActivity() {
		Activity activity = null;
		if (activityList != null && activityList.size() > 0) {
			activity = activityList.get(activityList.size() - 1);
		}
		return activity;
	}

	/**
	 * Finishes every tracked activity and empties the list. With isReset it also marks the user as
	 * logged out (isloginout 1, isloginin 0), which makes reportnetwork skip its upload; with self
	 * it then ends the process. When the list is already empty only a log line is written, and
	 * neither the flags nor System.exit run.
	 */
	public synchronized void exit(boolean self, boolean isReset) {
		try {
			if (activityList != null && activityList.size() > 0) {
				LogUtil.e("activityList.size===" + activityList.size());
				// Removing through the iterator while walking the LinkedList avoids the
				// ConcurrentModificationException that list.remove inside a for-each loop would
				// raise.
				for (Iterator<Activity> iterator = activityList.iterator(); iterator
						.hasNext();) {
					Activity activity = iterator.next();
					activity.finish();
					iterator.remove();
				}
				if (isReset) {
					// 完全退出
					SharedPreferencesUtils.getInstance().setIntValByKey(
							"isloginout", 1);
					SharedPreferencesUtils.getInstance().setIntValByKey(
							"isloginin", 0);
				}
				// The logout flags are written before this point, so they are stored even when the
				// process ends here.
				if (self) {
					System.exit(0);
				}
			} else {
				LogUtil.e("activityList is null ");
			}
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}

	}

	/** 公用弹窗 */
	public CustomDialog customDialog = null;

	/**
	 * Builds one dialog on the application context and shows it through the handler. dialogType
	 * and nuid are handed to the dialog and onclickListener receives the button clicks; in this
	 * class the callers pass type 0, with nuid -1 for share prompts and the push's nuid for
	 * doorbell prompts.
	 */
	public void showCustomDialog(int dialogType, int nuid, String btnOk,
			String btnCancel, String title, String msg,
			KstAlertDialogFragment.KstDialogOnClickListener onclickListener) {
		// Only one dialog is kept: an open one is dismissed and dropped before the new one takes
		// its place in customDialog, the field that the handler's 40000001, 40000003 and 40000004
		// cases act on.
		if (customDialog != null) {
			customDialog.dismiss();
			customDialog = null;
		}
		customDialog = new CustomDialog(handler, BaseApplication.this,
				R.style.Dialog_ActionSetting, R.layout.customer_dialog_popup);
		// A TYPE_SYSTEM_ALERT window needs no activity token, which lets a dialog built on the
		// Application context appear over whatever is on screen; Android only allows this window
		// type with the system-alert-window permission.
		customDialog.getWindow().setType(
				WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		customDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
				WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
		customDialog.setBtnOK(btnOk);
		customDialog.setBtnCancel(btnCancel);
		customDialog.setTitleX(title);
		customDialog.setMessageX(msg);
		customDialog.setOptType(dialogType);
		customDialog.setNuid(nuid);
		customDialog.setmOnClickListener(onclickListener);
		// show is not called here. Message 40000001 makes H call setCanceledOnTouchOutside(false)
		// and show while handling it, so callers on any thread go through the handler.
		handler.sendEmptyMessage(40000001);
	}

	/**
	 * True only after JPush reports code 0 for setAlias. bindJPushAndSetAlias refuses to bind
	 * again while it is set, and the BindJpushEvent handler clears it first so that every new
	 * alias gets a fresh request.
	 */
	private boolean isBindJpush = false;

	/**
	 * 绑定极光推送
	 * 
	 * @param aisName
	 */
	private void bindJPushAndSetAlias(final String aisName) {
		// An empty or missing alias, as RemoteUtils.isEmpty decides, is only logged; no retry is
		// scheduled for it.
		if (RemoteUtils.isEmpty(aisName)) {
			LogUtil.e("不能绑定 aisName===" + aisName);
		} else {
			// Already bound in this process: nothing is sent, so a changed alias needs the flag
			// cleared first, as the BindJpushEvent handler does.
			if (isBindJpush) {
				LogUtil.e("已经绑定");
			} else {
				LogUtil.e("绑定======" + aisName);
				// setAlias returns at once; the outcome arrives later in gotResult, where the
				// flag, the stored bindaliastatus and any retry are handled.
				JPushInterface.setAlias(this.getApplicationContext(), aisName,
						new TagAliasCallback() {
							@Override
							public void gotResult(int code, String alias,
									Set<String> tags) {
								// Code 0 is success: bindaliastatus 1 is stored, isBindJpush is
								// set, and ExecUndoShareEvent is posted so that any pending share
								// request is offered to the user now.
								switch (code) {
								case 0:
									LogUtil.e("绑定成功啊");
									SharedPreferencesUtils.getInstance()
											.setIntValByKey(
													"bindaliastatus",
													1);
									isBindJpush = true;
									EventBus.getDefault().post(
											new ExecUndoShareEvent());
									break;
								// 6002, logged as a timeout, is reported to the crash reporter
								// with account, alias, code and registration id, and the same
								// alias is retried after 2 s. Each retry calls this method again,
								// so attempts repeat until a callback reports 0.
								case 6002:
									LogUtil.e("绑定超时，失败");
									String info = "账号:"
											+ SharedPreferencesUtils
													.getInstance()
													.getUserName()
											+ " 绑定别名:" + aisName + "失败"
											+ " errorcode=" + code
											+ ",RegistrationID="
											+ JPushInterface
													.getRegistrationID(BaseApplication.this
															.getApplicationContext());
									CrashReport
											.postCatchedException(new Exception(
													"" + info));
									isBindJpush = false;
									handler.postDelayed(new Runnable() {
										@Override
										public void run() {
											bindJPushAndSetAlias(aisName);
										}
									}, 2 * 1000);
									break;
								// Every other non-zero code is reported the same way and retried
								// after 5 s instead of 2 s.
								default:
									LogUtil.e("绑定失败");
									String info2 = "账号:"
											+ SharedPreferencesUtils
													.getInstance()
													.getUserName()
											+ " 绑定别名:" + aisName + "失败"
											+ " errorcode=" + code
											+ ",RegistrationID="
											+ JPushInterface
													.getRegistrationID(BaseApplication.this
															.getApplicationContext());
									CrashReport
											.postCatchedException(new Exception(
													"" + info2));
									isBindJpush = false;
									handler.postDelayed(new Runnable() {
										@Override
										public void run() {
											bindJPushAndSetAlias(aisName);
										}
									}, 5 * 1000);
									break;
								}
							}
						});
			}
		}
	}

	/**
	 * Finds this process's name by matching android.os.Process.myPid() against the running-process
	 * list, and returns null when the pid is not listed. onCreate uses it to tell the main process
	 * from the one whose name ends in ":remote".
	 */
	String getCurProcessName(Context context) {
		int pid = android.os.Process.myPid();
		ActivityManager mActivityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		for (RunningAppProcessInfo appProcess : mActivityManager
				.getRunningAppProcesses()) {
			if (appProcess.pid == pid) {
				return appProcess.processName;
			}
		}
		return null;
	}

	/**
	 * Created on the first getRepeaterVo call; resetRepeaterVo swaps in a blank one and
	 * setRepeaterVo replaces it, so callers share one instance between those calls.
	 */
	private RepeaterVo repeaterVo = null;
	/**
	 * Holds the store most recently built by getPersistentCookieStore. The report, share and sync
	 * requests build their own OkPersistentCookieStore instead of reading this field.
	 */
	private OkPersistentCookieStore myCookieStore = null;
	/**
	 * Pages of a timing write, in send order: a start page, one to three data pages and an end
	 * page. localSyncTiming clears and fills it, writeConfigBySplit reads an entry by index and
	 * raises its repeat count, and the RepeaterResponseEvent handler compares the acknowledged
	 * index with its size. These run on different threads; the synchronized wrapper guards each
	 * single call.
	 */
	private List<ConfigBytesVo> configBytesVoList = Collections
			.synchronizedList(new ArrayList<ConfigBytesVo>());

	@Override
	public void onCreate() {
		super.onCreate();
		try {
			instance = this;
			appName = RemoteUtils.getInstance().getUUID() + "___a"
					+ new Date();

			String info2 = "isApkDebugable="
					+ LogUtil.isApkDebugable(BaseApplication.getInstance());
			LogUtil.e(info2);
			// Reads the APK at this package's path with UpdateManager.readApk and only logs the
			// result.
			String apkComment = UpdateManager
					.readApk(new File(UpdateManager
							.getPackagePath(getApplicationContext())));
			LogUtil.e("apkComment==" + apkComment);
			int pid = android.os.Process.myPid();
			String name = getCurProcessName(this);
			LogUtil.e("pid==" + pid + " getCurProcessName " + name);
			// Application.onCreate runs in every process the app starts. The process whose name
			// ends in ":remote" skips everything below, so crash reporting, push, bus
			// registration, the repeater map, the screen observer, the services and the crash
			// handler exist only in the other process.
			if (name != null && name.endsWith(":remote")) {
				LogUtil.e("baidu service :remote");
			} else {
				// Crash reporting is initialised before any other setup, so failures in the steps
				// below can be reported.
				CrashReport.initCrashReport(getApplicationContext(),
						"YOUR_BUGLY_APP_ID", false);
				// Notifications left from earlier are cleared at start, and
				// setLatestNotificationNumber(1) below keeps at most one JPush notification in the
				// tray.
				JPushInterface.clearAllNotifications(getApplicationContext());
				// Registers the application context with the bus; in a normal app that is this
				// object, and from here on the @Subscriber methods below receive events.
				EventBus.getDefault().register(getApplicationContext());
				JPushInterface.setDebugMode(false);
				JPushInterface.init(getApplicationContext());
				JPushInterface.setLatestNotificationNumber(
						getApplicationContext(), 1);
				LogUtil.i("JPushInterface.setLatestNotificationNumber==");
				Log.d("JPush", "#######PushInterface.setLatestNotificationNumber");
				// The map is created only on this path, so in the :remote process it stays null.
				// closeAllSocket, reConnectAllSocket and resetThisSocket check it for null before
				// use.
				repeaterConcurrentHashMap = new ConcurrentHashMap<String, RepeaterContorlUnit>();

				// Screen-on and screen-off callbacks do nothing. A Wi-Fi change runs
				// handleWifistate, a switch to mobile data resets the stored addresses and reports
				// "gprs", and loss of all network only logs.
				mScreenObserver = new ScreenObserver();
				mScreenObserver
						.requestScreenStateUpdate(new ScreenObserver.ScreenStateListener() {
							// 亮屏的时候调用
							@Override
							public void onScreenOn() {
							}

							@Override
							// 灭屏的时候调用
							public void onScreenOff() {
							}

							@Override
							// wifi 改变的时候调用
							public void onWifiState() {
								handleWifistate();

							}

							@Override
							public void on3GState() {
								LogUtil.e("更换3g");
								// Same gate as handleWifistate: aporaiconfigstatus 1 or 2 marks a
								// configuration in progress (-1 when never set), and then the
								// switch to mobile data is ignored.
								int aporaiconfigFlag = SharedPreferencesUtils
										.getInstance()
										.getIntValByKey(
												"aporaiconfigstatus",
												-1);
								LogUtil.e("aporaiconfigFlag==" + aporaiconfigFlag);
								// ai 或者是aporot
								if ((aporaiconfigFlag == 1)
										|| (aporaiconfigFlag == 2)) {
									// 正在配置
								} else {
									// wifiip=0
									SharedPreferencesUtils
											.getInstance()
											.setIntValByKey(
													"wifiip", 0);
									// gatewayip=0
									SharedPreferencesUtils
											.getInstance()
											.setIntValByKey(
													"gatewayip", 0);
									// wifiip has just been zeroed so that, when Wi-Fi returns,
									// handleWifistate compares the new address with a stored 0 and
									// posts another reset. This reset makes resetThisSocket
									// reconnect repeaters whose stored SSID matches the current
									// one, and reportnetwork then sends an empty SSID with network
									// "gprs".
									EventBus.getDefault().post(
											new ResetRepeaterServiceEvent());
									reportnetwork("", "gprs");
								}
							}

							@Override
							public void notNetState() {
								// Without any network only the flag is logged; no state is changed
								// and nothing is reported.
								LogUtil.e("没有网络");
								int aporaiconfigFlag = SharedPreferencesUtils
										.getInstance()
										.getIntValByKey(
												"aporaiconfigstatus",
												-1);
								LogUtil.e("aporaiconfigFlag==" + aporaiconfigFlag);
							}
						});

				// The two services start 500 ms after onCreate, posted on the shared handler
				// rather than started inline.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						Intent i = new Intent(getApplicationContext(),
								IremoteMainService.class);
						startService(i);
						Intent i2 = new Intent(getApplicationContext(),
								cintf.class);
						// setPackage limits the second intent to this package.
						i2.setPackage(getPackageName());
						startService(i2);
					}
				}, 500);

				// Installs the app's own crash handler; it is reached only in the main process.
				CrashHandler crashHandler = CrashHandler.getInstance();
				// 注册crashHandler
				crashHandler.active(this);

				// cputype launches a shell process, so this log line costs one process start each
				// time the app starts.
				LogUtil.e("appName========" + appName + "  cputype=" + cputype());
				LogUtil.e(">>>>>>>" + this.getApplicationContext().getClass().getName());
			}
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}

	}



	/**
	 * Bus route into the same Wi-Fi handling the screen observer uses. ASYNC mode keeps the
	 * posting thread free, and handleWifistate starts its own thread anyway.
	 */
	@Subscriber(mode = ThreadMode.ASYNC)
	public void onAsyncTaskResult(WifiStateChangeEvent event) {
		LogUtil.e("event=" + event);
		handleWifistate();
	}

	private ScreenObserver mScreenObserver;

	/**
	 * Classifies the CPU ABI from getprop ro.product.cpu.abi: a first line containing "x86" (x86
	 * or x86_64) gives "x86", any other line (armeabi-v7a, arm64-v8a) gives "arm", and so do a
	 * missing line and a failure to run the command. The finally block closes the reader and
	 * destroys the child process on every path.
	 */
	private String cputype() {
		Process process = null;
		BufferedReader bis = null;
		try {
			Runtime runtime = Runtime.getRuntime();
			process = runtime.exec("getprop ro.product.cpu.abi");
			InputStream is = process.getInputStream();
			bis = new BufferedReader(new InputStreamReader(is));
			String line = bis.readLine();
			if (line != null) {
				if (line.contains("x86")) {
					return "x86";
				} else {
					return "arm";
				}

			}
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		} finally {
			try {
				if (bis != null) {
					bis.close();
				}
			} catch (Exception e) {
				LogUtil.e(Log.getStackTraceString(e));
			}
			if (process != null) {
				process.destroy();
			}
		}
		return "arm";

	}

	// 处理wifi更换
	private synchronized void handleWifistate() {
		// The synchronized lock covers only the gate check and starting the thread; the SSID and
		// address work runs later on that thread without the lock, so two quick Wi-Fi events can
		// be handled at the same time.
		LogUtil.e("更换wifi");
		int aporaiconfigFlag = SharedPreferencesUtils.getInstance()
				.getIntValByKey(
						"aporaiconfigstatus", -1);
		LogUtil.e("aporaiconfigFlag==" + aporaiconfigFlag);
		// ai 或者是aporot
		if ((aporaiconfigFlag == 1) || (aporaiconfigFlag == 2)) {
			// 正在配置
		} else {
			// Runs off the caller's thread because it sleeps 2 s before reading WifiManager, so
			// the SSID and address read are those present 2 s after the change.
			new Thread(new Runnable() {
				@Override
				public void run() {
					WifiManager wifimanage = (WifiManager) BaseApplication
							.getInstance().getApplicationContext()
							.getSystemService(Context.WIFI_SERVICE);
					SystemClock.sleep(2 * 1000);
					LogUtil.e("wifimanage.isWifiEnabled="
							+ wifimanage.isWifiEnabled());
					// With Wi-Fi switched off nothing is stored or reported; the mobile-data path
					// handles that case.
					if (wifimanage.isWifiEnabled()) {
						WifiInfo wifiinfo = wifimanage.getConnectionInfo();
						String wifissid = "";
						if (wifiinfo != null) {
							String wifissidNew = wifiinfo.getSSID();
							// Strips one pair of surrounding double quotes, which getSSID adds
							// when the name decodes as UTF-8: "\"Home\"" becomes Home. A string of
							// two characters or fewer, or one without a quote at both ends, is
							// kept as it is.
							if (wifissidNew != null && wifissidNew.length() > 2
									&& wifissidNew.charAt(0) == '"'
									&& wifissidNew.charAt(wifissidNew.length() - 1) == '"') {
								wifissid = wifissidNew.substring(1, wifissidNew.length() - 1);
							} else {
								wifissid = wifissidNew;
							}
						}
						LogUtil.e("wifissid===" + wifissid);
						// 避免SSID为“0x”或者空数据！
						if (wifissid == null || "".equals(wifissid)
								|| "0x".equals(wifissid)
								|| "<unknown ssid>".equals(wifissid)) {
							// Empty, "0x" and "<unknown ssid>" are what Android reports when no
							// usable SSID is available; then nothing is stored or reported, and
							// the stored address stays as it was.
							return;
						} else {
							// getIpAddress is the IPv4 address packed into an int, compared as-is
							// with the stored int, so any change of address counts as a change
							// here.
							int ipaddress = wifiinfo.getIpAddress();
							DhcpInfo dhcpInfo = wifimanage.getDhcpInfo();
							int gateway = dhcpInfo.gateway;
							// 老的ip
							int oldkey_x2_wifiip = SharedPreferencesUtils
									.getInstance().getIntValByKey(
											"wifiip", 0);
							// The new address is stored before the comparison below uses the old
							// one, so the next Wi-Fi event compares against this address.
							SharedPreferencesUtils.getInstance()
									.setIntValByKey(
											"wifiip", ipaddress);
							// Only a changed address posts ResetRepeaterServiceEvent, so
							// reconnecting to the same network with the same address keeps the
							// repeater connections. After a switch to mobile data the stored 0
							// makes any real address count as a change.
							if (oldkey_x2_wifiip != ipaddress) {
								EventBus.getDefault().post(
										new ResetRepeaterServiceEvent());
							}

							// 上报网络
							reportnetwork(wifissid, "wifi");
						}
					}
				}
			}).start();
		}
	}

	/**
	 * Reports the phone's network type and SSID to the server, unless a configuration is in
	 * progress, the user is not logged in, or the last report started less than 5 s ago. The two
	 * callers here pass "wifi" with the SSID, or "gprs" with an empty SSID.
	 */
	private synchronized void reportnetwork(String wifissid, String network) {
		try {
			LogUtil.e("上报网络:wifissid=" + wifissid + " ,network" + network);
			int isApOrAiconfig = SharedPreferencesUtils.getInstance()
					.getIntValByKey(
							"aporaiconfigstatus", -1);
			if (isApOrAiconfig == 1 || isApOrAiconfig == 2) {
				LogUtil.e("正在配置");
			} else {
				int isLoginIn = SharedPreferencesUtils.getInstance()
						.getIntValByKey(
								"isloginin", 0);
				int isLoginOut = SharedPreferencesUtils.getInstance()
						.getIntValByKey(
								"isloginout", 0);
				// Logged in means isloginin is not 0 and isloginout is not 1; exit with isReset
				// writes exactly the opposite pair, so after a full exit no report is sent.
				if (isLoginIn == 0 || 1 == isLoginOut) {
					LogUtil.e("用户已经退出登录/未登陆.");
					// 未登录
				} else {
					// 已经登录的情况
					long lastreportwifitime = SharedPreferencesUtils
							.getInstance().getLongValByKey(
									"lastreportwifitime", 0);
					// Throttle example: with the last report stored at 10,000 ms and now at 13,000
					// ms, the gap of 3,000 ms is under 5,000 and the call is dropped. The
					// timestamp is written when the worker starts the request, not here.
					if (System.currentTimeMillis() - lastreportwifitime < 5 * 1000) {
						LogUtil.e("上报时间间隔s");
					} else {
						TaskItemO<Application> call = new TaskItemO<Application>(
								this);
						call.setListener(new TaskObjectListener() {
							@Override
							public <T> void update(T obj) {
								// Only a result code of 0 is acted on, and only by logging; a null
								// result from a failed or unparsable request is ignored.
								X2ReportResultVo vo = (X2ReportResultVo) obj;
								if (vo != null && vo.getResultCode() == 0) {
									LogUtil.e("上报网络成功");
								} else if (vo != null
										&& vo.getResultCode() == 10012) {

								}
							}

							@Override
							public <T> T getObject() {
								// The start time is stored before the request, so failed reports
								// also count for the 5 s throttle.
								SharedPreferencesUtils.getInstance()
										.setLongValByKey(
												"lastreportwifitime",
												System.currentTimeMillis());
								// Both parameters are sent as text; ssid is "" for mobile data.
								OKHttpXClientUtil xUtils = new OKHttpXClientUtil(Config.X2_URL_REPORTNETWORK, METHOD_POST);
								xUtils.addParam("network", String.valueOf(network));
								xUtils.addParam("ssid", String.valueOf(wifissid));
								OkPersistentCookieStore myCookieStore = new OkPersistentCookieStore();
								X2HttpResultVo vo = xUtils
										.syncConnectNew(myCookieStore);
								// RESPONSE_SUCCESS is 1. Any other status is logged and null goes
								// to update.
								if (vo.getStatus() == RESPONSE_SUCCESS) {
									X2ReportResultVo X2ReportResultVo = JsonUtils
											.getGson().fromJson(
													vo.getResponseString(),
													X2ReportResultVo.class);
									return (T) X2ReportResultVo;
								} else {
									LogUtil.e("======请求失败，请检查网络");
								}
								return null;
							}
						});
						// KstThreadO receives the task and the shared handler; getObject does the
						// HTTP work and its return value is what update receives.
						KstThreadO paThread = new KstThreadO(
								call, handler);
						paThread.start();
					}
				}
			}
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}
	}

	/**
	 * Method codes handed to OKHttpXClientUtil; every request built in this class asks for POST.
	 */
	public int METHOD_GET = 1;
	public int METHOD_POST = 2;
	public final int NET_SUCCESS = 1;// 成功
	public final int NET_FAILED = 2;// 一般错误
	public final int NET_TIMEOUT = 3;// 超时错误
	public final int NET_NOT_CONNECT = 4;// 无法上网
	/**
	 * Compared only with the status of the network-report request; the other requests compare with
	 * OKHttpXClientUtil.NET_SUCCESS.
	 */
	public final int RESPONSE_SUCCESS = 1;// 请求成功
	public final int RESPONSE_FAILURE = 0;// 请求失败
	private final int defalut_timeout_value = 10000;
	/**
	 * 长连接实例缓存
	 */
	//应用场景当中网关列表信息（key是网关的id）
	private ConcurrentHashMap<String, RepeaterContorlUnit> repeaterConcurrentHashMap = null;
	public final OkHttpClient client = new OkHttpClient();
	private Object syncOjb = new Object();
	private Object syncConfigOjb = new Object();
	private Object syncTimingOjb = new Object();
	/**
	 * Request id byte of the current timing write. localSyncTiming draws it once per write from
	 * XEncryptByteUtil.getClientRequestUUID, and every start, data and end page, as well as each
	 * page request's clientRequestId, carries it.
	 */
	private short writeClientIp;

	/**
	 * 共同的handler consumer
	 */
	public final Handler handler = new H(this);

	/**
	 * Checks the first running process whose name starts with this package name: it counts as
	 * background when its importance is neither FOREGROUND nor VISIBLE, or when the keyguard is in
	 * restricted-input mode. With no ActivityManager or no such process the result is false, the
	 * same as foreground.
	 */
	public boolean isBackgroundRunning() {
		boolean isgroundRunning = false;
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
		if (am != null) {
			List<RunningAppProcessInfo> processes = am
					.getRunningAppProcesses();
			Iterator<RunningAppProcessInfo> iterator = processes.iterator();
			while (iterator.hasNext()) {
				RunningAppProcessInfo process = iterator.next();
				if (process.processName.startsWith(getApplicationContext()
						.getPackageName())) {
					boolean isBackground = process.importance != RunningAppProcessInfo.IMPORTANCE_FOREGROUND
							&& process.importance != RunningAppProcessInfo.IMPORTANCE_VISIBLE;
					boolean isLockedState = keyguardManager
							.inKeyguardRestrictedInputMode();
					// A locked screen counts as background even when the process itself is in the
					// foreground.
					if (isBackground || isLockedState) {
						isgroundRunning = true;
					} else {
						isgroundRunning = false;
					}
					break;
				}
			}
		}
		return isgroundRunning;
	}

    /**
     * Creates the shared RepeaterVo on first use, so the result is not null.
     */
    public RepeaterVo getRepeaterVo() {
        if (repeaterVo == null) {
            repeaterVo = new RepeaterVo();
        }
        return repeaterVo;
    }

    /**
     * Drops the current values by putting a new empty RepeaterVo in place; anyone still holding
     * the old object keeps it.
     */
    public void resetRepeaterVo() {
        repeaterVo = new RepeaterVo();
    }

    public void setRepeaterVo(RepeaterVo repeaterVo) {
        this.repeaterVo = repeaterVo;
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        LogUtil.e(appName + "  onTerminate  结束. ");
    }

    /**
     * 当手机系统觉得内存低的时候，后台杀掉线程处理
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        JPushInterface.clearAllNotifications(getApplicationContext());
        LogUtil.e(appName + "  onLowMemory  ");
        // Low memory closes every repeater connection and empties the map; later requests rebuild
        // units on demand through getRepeaterContorlUnitByUuid or the fallbacks in the request
        // handlers.
        closeAllSocket();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LogUtil.e("###ConfigurationChanged  " + this);
    }

    /**
     * 应用程序 内部类
     */
    private class H extends WeakHandler<Application> {

        public H(@NonNull Application object) {
            super(object);
        }

        @Override
        protected void onHandleMassage(@NonNull Application application, Message msg) {

            // Messages 2 and 22 change the stored sync state of the current account; 40000001,
            // 40000003 and 40000004 show or dismiss customDialog. Any other code falls to default
            // and does nothing.
            switch (msg.what) {
                // Moves a sync left in progress (flag 2, set by localSyncExec before its request)
                // to 4, the value the LocalSyncNotEvent handler stores for an account that has not
                // synchronized. Any other flag, a missing row or an empty row is left unchanged.
                case 2: {
                    LocalSyncEntity localSyncEntity = LocalSyncEntityDaoImpl.getInstance().findObjByAccount(SharedPreferencesUtils.getInstance().getUserName());
                    if (localSyncEntity != null && !localSyncEntity.isEmpty() && localSyncEntity.getSyncFlag() == 2) {
                        localSyncEntity.setSyncFlag(4);
                        LocalSyncEntityDaoImpl.getInstance().updateLocalSyncEntity(localSyncEntity);
                    }
                    break;
                }

                // Marks the account's row 4 whatever its current flag and empties lastsyntime, so
                // the next localSyncExec sends an empty lastsyntime in every mode.
                case 22: {
                    LocalSyncEntity localSyncEntityX = LocalSyncEntityDaoImpl.getInstance().findObjByAccount(SharedPreferencesUtils.getInstance().getUserName());
                    if (localSyncEntityX != null && !localSyncEntityX.isEmpty()) {
                        localSyncEntityX.setSyncFlag(4);
                        localSyncEntityX.setLastsyntime("");
                        LocalSyncEntityDaoImpl.getInstance().updateLocalSyncEntity(localSyncEntityX);
                    }
                    break;
                }

                // customDialog must already be built; showCustomDialog sends this code right after
                // building it. Touching outside the dialog does not dismiss it.
                case 40000001:
                    BaseApplication.this.customDialog.setCanceledOnTouchOutside(false);
                    BaseApplication.this.customDialog.show();
                    break;

                // Dismisses only when showing, so a message arriving after the user closed the
                // dialog does nothing.
                case 40000003:
                    if (BaseApplication.this.customDialog.isShowing()) {
                        BaseApplication.this.customDialog.dismiss();
                    }
                    break;

                // Same as 40000003; this is the code the door-lock dialog's worker sends once its
                // request returns or the user declines.
                case 40000004:
                    if (BaseApplication.this.customDialog.isShowing()) {
                        BaseApplication.this.customDialog.dismiss();
                    }
                    break;

                default:
                    break;
            }
        }
    }

	/**
	 * On a share-invitation push, asks the server for pending share requests and stores each as a
	 * ShareConfigEntity with direction 0 and status 0 for the current account. update then posts
	 * ExecUndoShareEvent, which loads the status-0 rows and prompts for the first, whether or not
	 * the request succeeded.
	 */
	private void doPushShareThreadExec(final String tagO) {
		try {

			TaskItemO item;
			item = new TaskItemO(this);
			
			item.setListener(new TaskObjectListener() {

				@Override
				public <T> void update(T obj) {
					
					// Posted on every outcome, so the prompt check runs even when no request was
					// stored; with nothing pending it shows nothing.
					EventBus.getDefault().post(new ExecUndoShareEvent() );
					
				}
				
				@Override
				public <T> T getObject() {
					//查询共享请求

					OKHttpXClientUtil hcu = new OKHttpXClientUtil(
							Config.X2_URL_QUERY_SHARE_REQUEST, METHOD_POST);
					OkPersistentCookieStore cookieStore = new OkPersistentCookieStore();
					X2HttpResultVo x2HttpResultVo = hcu.syncConnectNew(cookieStore);
					// Status NET_SUCCESS is the only HTTP outcome that is parsed. Any other status is only
					// logged, and nothing is stored.
					if(x2HttpResultVo.getStatus()==OKHttpXClientUtil.NET_SUCCESS){
						X2ShareResultVo x2ShareResultVo = JsonUtils
								.getGson()
								.fromJson(
										x2HttpResultVo.getResponseString(),
										X2ShareResultVo.class);
						
						if(x2ShareResultVo!=null&&x2ShareResultVo.getResultCode()==0){
							//获取了共享请求列表
							if(x2ShareResultVo.getSharerequest()!=null&&x2ShareResultVo.getSharerequest().size()>0){
								//处理
								for(X2ShareRequestVo tmpX2ShareRequestVo:x2ShareResultVo.getSharerequest()){
									// Each returned request becomes a row with a new UUID main
									// key; whether an existing row for the same shareid is
									// replaced or a second one added is decided by
									// addOrUpdateShareConfigEntity.
									ShareConfigEntity newShareConfigEntity = new ShareConfigEntity();
									
									   newShareConfigEntity.setDirection(0);
									   newShareConfigEntity.setMainKeyId(RemoteUtils.getInstance().getUUID());
									   newShareConfigEntity.setPhonenumber(tmpX2ShareRequestVo.getPhonenumber());
									   newShareConfigEntity.setShareid(tmpX2ShareRequestVo.getShareid());
									   newShareConfigEntity.setCountrycode(tmpX2ShareRequestVo.getCountrycode());
									   newShareConfigEntity.setType(tmpX2ShareRequestVo.getType());
									   // Status 0 is the value ExecUndoShareEvent looks for
									   // through findUnDoShareListByAccount(…, 0); answering later
									   // sets 1 for accept or 4 for reject.
									   newShareConfigEntity.setStatus(0);
									   newShareConfigEntity.setUserAccount(SharedPreferencesUtils.getInstance().getUserName());
									   ShareConfigDaoImpl.getInstance().addOrUpdateShareConfigEntity(newShareConfigEntity);
									
								}
							}
						}
					}else{
						LogUtil.e("======获取失败，请检查网络");
					}
					
					return (T) null;
					
				}
			});
			Thread paThread = new KstThreadO(item,handler);
			paThread.start();
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}
	}

	/**
	 * Starts one account sync with the server. On the calling thread it makes sure a
	 * LocalSyncEntity exists, reads local repeaters, scenes and rooms for upload when asked, and
	 * marks the row in progress with flag 2; the request and the handling of the reply run on a
	 * KstThreadO worker. The outcome reaches subscribers as a LocalSyncDoneEvent posted under the
	 * event's tag, and synchronized covers only this preparation.
	 */
	private synchronized void localSyncExec(LocalSyncEvent eventx){
		
		try {
			
			LogUtil.e("==localSyncExec"+eventx);

			// A copy built from the incoming event's loadRemote, loginSync and tag is what the
			// worker and doneLocalSync2DBNew use.
			final LocalSyncEvent localSyncEvent = new LocalSyncEvent(eventx.isLoadRemote(),eventx.isLoginSync(),eventx.getTag());
			LogUtil.e("==localSyncEvent"+localSyncEvent);
			
			LocalSyncEntity localSyncEntity =LocalSyncEntityDaoImpl.getInstance().findObjByAccount(SharedPreferencesUtils.getInstance().getUserName());
			// First sync for an account: its row is created with flag 0, a new key, the creation
			// time, no lastupdatetime, and a nickname looked up from the phone number.
			if(localSyncEntity==null||localSyncEntity.isEmpty()){
				
				localSyncEntity = new LocalSyncEntity(false);
				localSyncEntity.setMainKeyId(RemoteUtils.getInstance().getUUID());
				localSyncEntity.setCreateTime(new Date());
				localSyncEntity.setLastupdatetime(null);
				localSyncEntity.setSyncFlag(0);
				localSyncEntity.setUserAccount(SharedPreferencesUtils.getInstance().getUserName());
				localSyncEntity.setNickName(RemoteUtils.getInstance().readNameByPhone(SharedPreferencesUtils.getInstance().getUserName()));

				LocalSyncEntityDaoImpl.getInstance().addLocalSyncEntity(localSyncEntity);
			}
			
			//加载配置
			
			List<X2RemoteVo> x2RemoteVoList = new ArrayList<X2RemoteVo>();
			// The lists start empty and stay empty unless local data is uploaded.
			List<X2SceneVo> x2SceneVoList = new ArrayList<X2SceneVo>();
			List<X2RoomVo> x2RoomVoList = new ArrayList<X2RoomVo>();
			
			//需要上传本地配置时，加载配置
			if(localSyncEvent.isLoadRemote()){
				// Local data is gathered only when loadRemote is set; otherwise the three lists
				// are sent as empty JSON arrays ("[]").
				x2RemoteVoList = RepearterDaoImpl.getInstance().findAllRemoteInfoByAccountX2(SharedPreferencesUtils.getInstance().getUserName());
				x2SceneVoList = RepearterDaoImpl.getInstance().findAllSceneByAccountX2(SharedPreferencesUtils.getInstance().getUserName());
				x2RoomVoList = RepearterDaoImpl.getInstance().findAllRoomByAccountX2(SharedPreferencesUtils.getInstance().getUserName());
			}
			
			// Flag 2 marks a sync in progress. doneLocalSync2DBNew later sets 1 on success or 5 or
			// 6 on failure, and handler message 2 turns a lingering 2 into 4; the no-network and
			// HTTP-failure paths below leave it at 2.
			localSyncEntity.setSyncFlag(2);
			LocalSyncEntityDaoImpl.getInstance().updateLocalSyncEntity(localSyncEntity);

			// Final copies so the worker's anonymous class can read them.
			final List<X2RemoteVo> x2RemoteVoListX = x2RemoteVoList;
			final List<X2SceneVo> x2SceneVoListX = x2SceneVoList;
			final List<X2RoomVo> x2RoomVoListX = x2RoomVoList;
			final LocalSyncEntity localSyncEntityX = localSyncEntity;
			
			TaskItemO item;
			item = new TaskItemO(this);
			item.setListener(new TaskObjectListener() {
				@Override
				public <T> void update(T obj) {
				}
				
				@Override
				public <T> T getObject() {
						// Without network the worker posts LocalSyncDoneEvent(false, 10005) under
						// the tag and sends nothing; "synchronized" is not touched on this path.
						if(!NetUtil.isNetworkAvailable()){
							LogUtil.e("##################同步时,没有网络!");
							
							EventBus.getDefault().post(new LocalSyncDoneEvent(false,10005),localSyncEvent.getTag());
						}else{
							// "synchronized" is "1" while a request is outstanding and goes back
							// to "0" on every later outcome; "synctime" records when it last
							// changed.
							SharedPreferencesUtils.getInstance().setStringValByKey("synchronized", "1");
							SharedPreferencesUtils.getInstance().setLongValByKey("synctime", RemoteUtils.getInstance().getCurrDateNowTime());
							
							
							// The same endpoint serves localSyncConfigExec; the tag travels as
							// xxxtag here and configxxxtag there, and only this request also sends
							// loadRemote.
							OKHttpXClientUtil hcu = new OKHttpXClientUtil(Config.X2_URL_SYNCHRONIZE2, METHOD_POST);
							hcu.addParam("myremote", JsonUtils.getGson().toJson(x2RemoteVoListX));
							hcu.addParam("myscene", JsonUtils.getGson().toJson(x2SceneVoListX));
							hcu.addParam("myrooms", JsonUtils.getGson().toJson(x2RoomVoListX));
	
							// How lastsyntime is chosen: with loadRemote the stored lastupdatetime
							// and lastsyntime are both sent; without it a login sync sends "" and
							// any other sync sends the stored lastsyntime. Example:
							// LocalSyncEvent(false, true, "receivepush") sends lastsyntime "".
							if(localSyncEvent.isLoadRemote()){
								hcu.addParam("lastupdatetime", localSyncEntityX.getLastupdatetime());
								hcu.addParam("lastsyntime", localSyncEntityX.getLastsyntime());
							}else{
								if(localSyncEvent.isLoginSync()){
									hcu.addParam("lastsyntime", "");
								}else{
									hcu.addParam("lastsyntime", localSyncEntityX.getLastsyntime());
								}
							}
							
							hcu.addParam("xxxtag", localSyncEvent.getTag());
							// loadRemote goes to the server as "1" or "0".
							hcu.addParam("loadRemote", localSyncEvent.isLoadRemote()?"1":"0");
							OkPersistentCookieStore cookieStore = new OkPersistentCookieStore();
							
							if (LogUtil.isApkDebugable(BaseApplication.getInstance())) {
								SimpleMailSender.getInstance();
		                        MailSenderInfo mailInfo = new MailSenderInfo();
		                        mailInfo.setMailServerHost("smtp.163.com");
		                        mailInfo.setMailServerPort("25");
		                        mailInfo.setValidate(true);
		                        mailInfo.setUserName("debug.sender@mail.example");// 实际发送者
		                        mailInfo.setPassword("MAIL_PASSWORD_PLACEHOLDER");// 您的邮箱密码  
		                        mailInfo.setFromAddress("debug.sender@mail.example");  
		                        mailInfo.setToAddress("debug.sender@mail.example");  
		                        mailInfo.setSubject("iremote调式信息");
		                        mailInfo.setContent("===>>同步:::"+(hcu.toUrl()+hcu.toParamString()));
		                        SimpleMailSender.sendHtmlMail(mailInfo);
							}
							
							X2HttpResultVo x2HttpResultVo = hcu.syncConnectNew(cookieStore);
							
							if (LogUtil.isApkDebugable(BaseApplication.getInstance())) {
								SimpleMailSender.getInstance();
		                        MailSenderInfo mailInfo = new MailSenderInfo();
		                        mailInfo.setMailServerHost("smtp.163.com");
		                        mailInfo.setMailServerPort("25");
		                        mailInfo.setValidate(true);
		                        mailInfo.setUserName("debug.sender@mail.example");// 实际发送者
		                        mailInfo.setPassword("MAIL_PASSWORD_PLACEHOLDER");// 您的邮箱密码  
		                        mailInfo.setFromAddress("debug.sender@mail.example");  
		                        mailInfo.setToAddress("debug.sender@mail.example");  
		                        mailInfo.setSubject("iremote调式信息");
		                        mailInfo.setContent("<<===同步返回:::"+x2HttpResultVo.getResponseString());
		                        SimpleMailSender.sendHtmlMail(mailInfo);
							}
							
							// Only an HTTP success is parsed; every other status resets
							// "synchronized" and posts LocalSyncDoneEvent(false, 10005).
							if(x2HttpResultVo.getStatus()==OKHttpXClientUtil.NET_SUCCESS){
								
								X2ResultVo x2ResultVoTMP = JsonUtils.getGson().fromJson(x2HttpResultVo.getResponseString(), X2ResultVo.class);

								// Both server times are written to the same key, user name +
								// "_serverlastupdatedate"; when both are non-empty,
								// serverlastupdatetime is written second and is the value that
								// stays.
								if(x2ResultVoTMP!=null&&!RemoteUtils.isEmpty(x2ResultVoTMP.getLastsyntime())){
									SharedPreferencesUtils.getInstance().setStringValByKey(SharedPreferencesUtils.getInstance().getUserName()+"_serverlastupdatedate",x2ResultVoTMP.getLastsyntime());
								}
								if(x2ResultVoTMP!=null&&!RemoteUtils.isEmpty(x2ResultVoTMP.getServerlastupdatetime())){
									SharedPreferencesUtils.getInstance().setStringValByKey(SharedPreferencesUtils.getInstance().getUserName()+"_serverlastupdatedate",x2ResultVoTMP.getServerlastupdatetime());
								}
								
								// Result code 0 goes on to write the server data on this same
								// worker thread; doneLocalSync2DBNew then posts the Done event
								// itself.
								if(x2ResultVoTMP!=null&&x2ResultVoTMP.getResultCode()==0){
									doneLocalSync2DBNew(localSyncEvent,x2ResultVoTMP);
								}else{
									//异常了
									SharedPreferencesUtils.getInstance().setStringValByKey("synchronized", "0");
									SharedPreferencesUtils.getInstance().setLongValByKey("synctime", RemoteUtils.getInstance().getCurrDateNowTime());
									// A parsed body with a non-zero code passes that code on, for
									// example 10012, which the LocalSyncDoneEvent handler answers
									// with relogin; an unparsable body reports 10005.
									EventBus.getDefault().post(new LocalSyncDoneEvent(false,x2ResultVoTMP!=null?x2ResultVoTMP.getResultCode():10005),localSyncEvent.getTag());
								}
								
							}else{
								LogUtil.e("======同步失败，请检查网络");
								
								SharedPreferencesUtils.getInstance().setStringValByKey("synchronized", "0");
								SharedPreferencesUtils.getInstance().setLongValByKey("synctime", RemoteUtils.getInstance().getCurrDateNowTime());
								EventBus.getDefault().post(new LocalSyncDoneEvent(false,10005),localSyncEvent.getTag());
							}
							

						}
					return (T) null;
				}
			});
			// The worker's update does nothing: every outcome is posted from getObject or from
			// doneLocalSync2DBNew.
			Thread paThread = new KstThreadO(item,handler);
			paThread.start();
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
			// A failure while preparing reports 10005 under the original event's tag, since the
			// copy may not exist yet.
			EventBus.getDefault().post(new LocalSyncDoneEvent(false,10005),eventx.getTag());
		}
	
	
	}

	/**
	 * Configuration sync after a repeater is set up. Like localSyncExec it posts to the sync
	 * endpoint on a worker, but it always uploads empty lists and an empty lastsyntime, does not
	 * create or flag the LocalSyncEntity first, and reports ConfigSyncDoneEvent with 10024 for
	 * network problems. A code 0 reply goes to doneConfigSync2DB with the copied event, whose
	 * uuid, ip, ssid and mac stand in for the server's address data of that repeater.
	 */
	private synchronized void  localSyncConfigExec(final ConfigSyncEvent eventO){
		
		try {
			// The copy keeps the repeater's uuid, address, SSID and MAC, which
			// findRemoteIpVoByList reads later.
			final ConfigSyncEvent configSyncEvent = new ConfigSyncEvent(eventO.getRepeateruuId(),eventO.getIp(),eventO.getSsid(),eventO.getMac(),eventO.getTag());
			
			//加载配置
			
			final List<X2RemoteVo> x2RemoteVoList = new ArrayList<X2RemoteVo>();
			// The three lists are never filled, so this request never uploads local data.
			final List<X2SceneVo> x2SceneVoList = new ArrayList<X2SceneVo>();
			final List<X2RoomVo> x2RoomVoList = new ArrayList<X2RoomVo>();
			
			TaskItemO item;
			item = new TaskItemO(this);
			item.setListener(new TaskObjectListener() {
				@Override
				public <T> void update(T obj) {
				}
				
				@Override
				public <T> T getObject() {
						if(!NetUtil.isNetworkAvailable()){
							LogUtil.e("##################2同步时,没有网络!");
							
							// No network is reported with 10024, the code this method uses for
							// network problems.
							EventBus.getDefault().post(new ConfigSyncDoneEvent(false,10024),eventO.getTag());
						}else{
							SharedPreferencesUtils.getInstance().setStringValByKey("synchronized", "1");
							SharedPreferencesUtils.getInstance().setLongValByKey("synctime", RemoteUtils.getInstance().getCurrDateNowTime());
							
							
							OKHttpXClientUtil hcu = new OKHttpXClientUtil(Config.X2_URL_SYNCHRONIZE2, METHOD_POST);
							hcu.addParam("myremote", JsonUtils.getGson().toJson(x2RemoteVoList));
							hcu.addParam("myscene", JsonUtils.getGson().toJson(x2SceneVoList));
							hcu.addParam("myrooms", JsonUtils.getGson().toJson(x2RoomVoList));
							
							LocalSyncEntityDaoImpl.getInstance().findObjByAccount(SharedPreferencesUtils.getInstance().getUserName());
							// An empty lastsyntime is sent on every call, as localSyncExec does
							// for login syncs.
							hcu.addParam("lastsyntime", "");
							
							hcu.addParam("configxxxtag", eventO.getTag());
							OkPersistentCookieStore cookieStore = new OkPersistentCookieStore(); 
							

							if (LogUtil.isApkDebugable(BaseApplication.getInstance())) {
								SimpleMailSender.getInstance();
		                        MailSenderInfo mailInfo = new MailSenderInfo();
		                        mailInfo.setMailServerHost("smtp.163.com");
		                        mailInfo.setMailServerPort("25");
		                        mailInfo.setValidate(true);
		                        mailInfo.setUserName("debug.sender@mail.example");// 实际发送者
		                        mailInfo.setPassword("MAIL_PASSWORD_PLACEHOLDER");// 您的邮箱密码  
		                        mailInfo.setFromAddress("debug.sender@mail.example");  
		                        mailInfo.setToAddress("debug.sender@mail.example");  
		                        mailInfo.setSubject("iremote调式信息");
		                        mailInfo.setContent("===>>同步NN:::"+(hcu.toUrl()+hcu.toParamString()));
		                        SimpleMailSender.sendHtmlMail(mailInfo);
							}

							X2HttpResultVo x2HttpResultVo = hcu.syncConnectNew(cookieStore);
							
							if (LogUtil.isApkDebugable(BaseApplication.getInstance())) {
								SimpleMailSender.getInstance();
		                        MailSenderInfo mailInfo = new MailSenderInfo();
		                        mailInfo.setMailServerHost("smtp.163.com");
		                        mailInfo.setMailServerPort("25");
		                        mailInfo.setValidate(true);
		                        mailInfo.setUserName("debug.sender@mail.example");// 实际发送者
		                        mailInfo.setPassword("MAIL_PASSWORD_PLACEHOLDER");// 您的邮箱密码  
		                        mailInfo.setFromAddress("debug.sender@mail.example");  
		                        mailInfo.setToAddress("debug.sender@mail.example");  
		                        mailInfo.setSubject("iremote调式信息");
		                        mailInfo.setContent("<<===同步返回NN:::"+x2HttpResultVo.getResponseString());
		                        SimpleMailSender.sendHtmlMail(mailInfo);
							}
							
							if(x2HttpResultVo.getStatus()==OKHttpXClientUtil.NET_SUCCESS){
								
								X2ResultVo x2ResultVoTMP = JsonUtils.getGson().fromJson(x2HttpResultVo.getResponseString(), X2ResultVo.class);
								
								if(x2ResultVoTMP!=null&&!RemoteUtils.isEmpty(x2ResultVoTMP.getLastsyntime())){
									SharedPreferencesUtils.getInstance().setStringValByKey(SharedPreferencesUtils.getInstance().getUserName()+"_serverlastupdatedate",x2ResultVoTMP.getLastsyntime());
								}
								if(x2ResultVoTMP!=null&&!RemoteUtils.isEmpty(x2ResultVoTMP.getServerlastupdatetime())){
									SharedPreferencesUtils.getInstance().setStringValByKey(SharedPreferencesUtils.getInstance().getUserName()+"_serverlastupdatedate",x2ResultVoTMP.getServerlastupdatetime());
								}
								
								// A code 0 reply is written on this worker thread by
								// doneConfigSync2DB, which posts the Done event itself.
								if(x2ResultVoTMP!=null&&x2ResultVoTMP.getResultCode()==0){
									//成功了
									doneConfigSync2DB(configSyncEvent,x2ResultVoTMP);
								}else{
									//异常了
									
									SharedPreferencesUtils.getInstance().setStringValByKey("synchronized", "0");
									SharedPreferencesUtils.getInstance().setLongValByKey("synctime", RemoteUtils.getInstance().getCurrDateNowTime());
									
									// Non-zero server codes are passed on; an unparsable body
									// gives 10024.
									EventBus.getDefault().post(new ConfigSyncDoneEvent(false,x2ResultVoTMP!=null?x2ResultVoTMP.getResultCode():10024),configSyncEvent.getTag());
								}
								
							}else{
								LogUtil.e("======同步失败，请检查网络");
								
								SharedPreferencesUtils.getInstance().setStringValByKey("synchronized", "0");
								SharedPreferencesUtils.getInstance().setLongValByKey("synctime", RemoteUtils.getInstance().getCurrDateNowTime());
								
								// An HTTP failure resets "synchronized" and reports 10024.
								EventBus.getDefault().post(new ConfigSyncDoneEvent(false,10024),configSyncEvent.getTag());
							}
							
						}
					return (T) null;
				}
			});
			Thread paThread = new KstThreadO(item,handler);
			paThread.start();
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
			// An exception while preparing reports 10005, unlike the 10024 the worker uses for
			// network failures.
			EventBus.getDefault().post(new ConfigSyncDoneEvent(false,10005),eventO.getTag());
		}
		
	}

	/**
	 * 同步成功保存服务端数据-localsync's done use (New)
	 * 
	 */
	private synchronized void doneLocalSync2DBNew(
			LocalSyncEvent nowLocalSyncEventO, X2ResultVo x2ResultVoTMPO) {
		// Writes a successful localSyncExec reply into the local database and reports the outcome.
		// Unlike most tasks here, getObject and update are called directly on the current thread
		// (the worker of localSyncExec), not through KstThreadO. localSyncExec only calls it with
		// result code 0, so getObject normally takes its first branch and returns 0. An exception
		// is logged and reported as LocalSyncDoneEvent(false, 10005) under the event's tag, with
		// the row's flag left as it was.
		LogUtil.e("nowLocalSyncEventO=" + nowLocalSyncEventO
				+ " =x2ResultVoTMPO=" + x2ResultVoTMPO);
		final X2ResultVo resultVo = x2ResultVoTMPO;
		final LocalSyncEvent localSyncEvent = nowLocalSyncEventO;
		final TaskItemO item;
		try {
			// item is kept so update can mark it run through setRuned.
			item = new TaskItemO<Integer>(this);
			item.setListener(new TaskObjectListener() {

				@SuppressWarnings("unchecked")
				@Override
				public <T> void update(T obj) {
					Integer result = (Integer) obj;
					// Success: the row gets flag 1, the server's lastsyntime when it is non-empty
					// (an empty one keeps the old value), lastupdatetime now, and
					// LocalSyncDoneEvent(true, 0) is posted under the tag.
					if (result != null && result == 0) {
						LocalSyncEntity localSyncEntity = LocalSyncEntityDaoImpl
								.getInstance().findObjByAccount(
										SharedPreferencesUtils.getInstance()
												.getUserName());
						if (localSyncEntity != null
								&& !localSyncEntity.isEmpty()) {
							localSyncEntity
									.setSyncFlag(1);
							if (!RemoteUtils.isEmpty(resultVo.getLastsyntime())) {
								localSyncEntity.setLastsyntime(resultVo
										.getLastsyntime());
							}
							localSyncEntity.setLastupdatetime(RemoteUtils
									.getInstance().getCurrDateNow());
							LocalSyncEntityDaoImpl.getInstance()
									.updateLocalSyncEntity(localSyncEntity);
						}

						EventBus.getDefault().post(
								new LocalSyncDoneEvent(true, result),
								localSyncEvent.getTag());
					} else {
						LocalSyncEntity localSyncEntity = LocalSyncEntityDaoImpl
								.getInstance().findObjByAccount(
										SharedPreferencesUtils.getInstance()
												.getUserName());
						if (localSyncEntity != null
								&& !localSyncEntity.isEmpty()) {
							if (!RemoteUtils.isEmpty(resultVo.getLastsyntime())) {
								localSyncEntity.setLastsyntime(resultVo
										.getLastsyntime());
							}
							// Failure flags: 5 when this sync uploaded local data (loadRemote), 6
							// otherwise; the server's lastsyntime is still stored when present.
							if (localSyncEvent.isLoadRemote()) {// load by remote
																// failure
								localSyncEntity
										.setSyncFlag(5);
							} else {
								// other cmd failure
								localSyncEntity
										.setSyncFlag(6);
							}
							LocalSyncEntityDaoImpl.getInstance()
									.updateLocalSyncEntity(localSyncEntity);
						}
						EventBus.getDefault().post(
								new LocalSyncDoneEvent(false, result),
								localSyncEvent.getTag());
					}
					// Both outcomes end by marking the task run and clearing "synchronized", so no
					// path through update leaves it at "1".
					item.setRuned(true);
					SharedPreferencesUtils.getInstance().setStringValByKey(
							"synchronized",
							"0");
					SharedPreferencesUtils.getInstance().setLongValByKey(
							"synctime",
							RemoteUtils.getInstance().getCurrDateNowTime());
		
				}

				@SuppressWarnings("unchecked")
				@Override
				public <T> T getObject() {
					Integer integer = 0;
					if (resultVo != null
							&& resultVo.getResultCode() == 0) {

						// Latest app version data, when the reply has it, is copied to preferences
						// under latestversion, latestiversion, description and downloadurl.
						if (resultVo.getAppversion() != null) {
							SharedPreferencesUtils.getInstance()
									.setStringValByKey(
											"latestversion",
											resultVo.getAppversion()
													.getLatestversion());
							SharedPreferencesUtils.getInstance()
									.setIntValByKey(
											"latestiversion",
											resultVo.getAppversion()
													.getLatestiversion());
							SharedPreferencesUtils.getInstance()
									.setStringValByKey(
											"description",
											resultVo.getAppversion()
													.getDescription());
							SharedPreferencesUtils.getInstance()
									.setStringValByKey(
											"downloadurl",
											resultVo.getAppversion()
													.getDownloadurl());

						}

						// An empty address list means the server holds no repeaters for the
						// account, so all local repeater configuration and every room of the
						// account are deleted.
						if (resultVo.getIremotesip().size() <= 0) {
							LogUtil.e("没有数据,删除所有本地");
							// delete all Repeater (all swichItems)
							RepearterDaoImpl.getInstance()
									.deleteRepeaterAllSysconfig(
											SharedPreferencesUtils
													.getInstance()
													.getUserName());
							// delete all rooms
							RepearterDaoImpl.getInstance().deleteAllRoomEntity(
									SharedPreferencesUtils.getInstance()
											.getUserName());
						}

						// 删除本地不存在的Repeater与设备
						List<Repeater> listAllRepeater = RepearterDaoImpl
								.getInstance()
								.findListByAccount(
										SharedPreferencesUtils.getInstance()
												.getUserName());
						// Any local repeater whose uuid is missing from the server's address list
						// is deleted with its configuration. Example: local A and B with server
						// list [A] deletes B.
						if (listAllRepeater != null && listAllRepeater.size() > 0) {
							for (Repeater tmpRepeater : listAllRepeater) {
								boolean isExist = false;
								for (X2RemoteIpVo tmpX2RemoteIpVo : resultVo
										.getIremotesip()) {
									if (tmpX2RemoteIpVo.getDeviceid().equals(
											tmpRepeater.getRepeateruuId())) {
										isExist = true;
										break;
									}
								}
								if (!isExist) {
									RepearterDaoImpl
											.getInstance()
											.deleteRepeaterAllSysconfigByUUId(
													SharedPreferencesUtils
															.getInstance()
															.getUserName(),
													tmpRepeater.getRepeateruuId());

								}
							}

						}

						// Each repeater the server sends is first deleted locally, so the insert
						// loop below rebuilds it from server data instead of merging with old
						// rows.
						for (X2RemoteVo tmpX2RemoteVo : resultVo.getRemote()) {
							Repeater tmpRepeater = RepearterDaoImpl
									.getInstance()
									.findRepeaterByAccountUUid(
											SharedPreferencesUtils
													.getInstance()
													.getUserName(),
											tmpX2RemoteVo.getPhonenumber(),
											tmpX2RemoteVo.getDeviceid());
							if (tmpRepeater != null
									&& !tmpRepeater.isEmptyRepeater()) {
								RepearterDaoImpl
										.getInstance()
										.deleteRepeaterAllSysconfigByUUId(
												SharedPreferencesUtils
														.getInstance()
														.getUserName(),
												tmpRepeater
														.getRepeateruuId());

							}

						}

						// set room
						RoomEntityDaoImpl.getInstance().deleteEmptyRoomEntity(
								SharedPreferencesUtils.getInstance()
										.getUserName());
						// Before rooms are inserted, the room items of every owner phone number in
						// the reply that has rooms locally are deleted, so each such owner's items
						// come only from this reply.
						for (X2RoomVo tmpX2RoomVo : resultVo.getRooms()) {
							if (RoomEntityDaoImpl.getInstance()
									.countRoomEntity(
											SharedPreferencesUtils
													.getInstance()
													.getUserName(),
											tmpX2RoomVo.getPhonenumber()) > 0) {
								RoomEntityDaoImpl
										.getInstance()
										.deleteRoomItemEntityByOwner(
												SharedPreferencesUtils
														.getInstance()
														.getUserName(),
												tmpX2RoomVo.getPhonenumber());
							}
						}

						// Null rooms and null room items are skipped; each row gets a new main
						// key, and each item takes the phone number and room id of its room.
						for (X2RoomVo roomVo : resultVo.getRooms()) {
							if (roomVo == null) {
								continue;
							}
							RoomEntity newRoomEntity = new RoomEntity();
							newRoomEntity.setMainKeyId(RemoteUtils
									.getInstance().getUUID());
							newRoomEntity.setName(roomVo.getName());
							newRoomEntity.setRoomId(roomVo.getRoomid());
							newRoomEntity
									.setPhonenumber(roomVo.getPhonenumber());
							newRoomEntity.setUserAccount(SharedPreferencesUtils
									.getInstance().getUserName());
							RoomEntityDaoImpl.getInstance()
									.addOrUpdateRoomEntity(newRoomEntity);

							for (X2RoomItemVo tmpX2RoomItemVo : roomVo
									.getAppliancelist()) {
								if (tmpX2RoomItemVo == null) {
									continue;
								}
								RoomItemEntity newRoomItemEntity = new RoomItemEntity();
								newRoomItemEntity
										.setUserAccount(SharedPreferencesUtils
												.getInstance().getUserName());
								newRoomItemEntity.setPhonenumber(newRoomEntity
										.getPhonenumber());
								newRoomItemEntity.setName(tmpX2RoomItemVo
										.getName());
								newRoomItemEntity.setMainKeyId(RemoteUtils
										.getInstance().getUUID());
								newRoomItemEntity.setNuid(tmpX2RoomItemVo
										.getNuid());
								newRoomItemEntity.setRoomId(newRoomEntity
										.getRoomId());
								newRoomItemEntity.setMajortype(tmpX2RoomItemVo
										.getMajortype());
								newRoomItemEntity.setDevicetype(tmpX2RoomItemVo
										.getDevicetype());
								newRoomItemEntity
										.setApplianceid(tmpX2RoomItemVo
												.getApplianceid());
								newRoomItemEntity.setDeviceid(tmpX2RoomItemVo
										.getDeviceid());

								RoomEntityDaoImpl.getInstance()
										.addOrUpdateRoomItemEntity(
												newRoomItemEntity);

							}

						}

						// One Repeater row per server remote: name, uuid and time zone come from
						// the remote, while address, SSID, network, signal, temperature, battery,
						// power type, MAC, status and versions come from the address record with
						// the same device id.
						for (X2RemoteVo tmpX2RemoteVo : resultVo.getRemote()) {
							Repeater newRepeater = new Repeater();
							newRepeater.setMainKeyId(RemoteUtils.getInstance()
									.getUUID());
							newRepeater.setUserAccount(SharedPreferencesUtils
									.getInstance().getUserName());
							newRepeater.setOwnerAccount(tmpX2RemoteVo
									.getPhonenumber()); // 从手机号码获取
							X2RemoteIpVo foundRemoteIpVo = findRemoteIpVoBy(
									resultVo.getIremotesip(),
									tmpX2RemoteVo.getDeviceid(), tmpX2RemoteVo); // 通过UUID找出其IP等数据
							newRepeater.setRepeaterIp(foundRemoteIpVo.getIp());
							newRepeater.setWifiSsId(foundRemoteIpVo.getSsid());
							newRepeater.setNetwork(foundRemoteIpVo.getNetwork());
							newRepeater.setNetworkintensity(foundRemoteIpVo
									.getNetworkintensity());
							newRepeater.setTemperature(foundRemoteIpVo
									.getTemperature());
							newRepeater.setBattery(foundRemoteIpVo.getBattery());
							newRepeater.setPowertype(foundRemoteIpVo
									.getPowertype());
							newRepeater.setRepeaterMac(foundRemoteIpVo.getMac());
							newRepeater.setStatus(foundRemoteIpVo.getStatus());

							newRepeater.setRepeaterName(tmpX2RemoteVo.getName());
							newRepeater.setRepeateruuId(tmpX2RemoteVo
									.getDeviceid());
							newRepeater.setRepeaterZoneId(tmpX2RemoteVo
									.getTimezone().getZoneid());
							newRepeater.setRepeaterZoneText(tmpX2RemoteVo
									.getTimezone().getZonetext());
							newRepeater.setVersion(foundRemoteIpVo.getVersion());
							newRepeater.setIversion(foundRemoteIpVo
									.getIversion());
							RepearterDaoImpl.getInstance().addOrUpdateRepeater(
									newRepeater);

							// Each appliance of the remote becomes an Electrical row owned by the
							// repeater's owner, with icon resource 1 and the code library stored
							// as an integer-list string.
							for (X2ApplianceVo tmpX2ApplianceVo : tmpX2RemoteVo
									.getAppliancelist()) {
								Electrical newElectrical = new Electrical();
								newElectrical.setControlCodeArray(RemoteUtils
										.getInstance().toIntegerListString(
												tmpX2ApplianceVo
														.getCodelibery()));
								newElectrical.setControluuId(tmpX2ApplianceVo
										.getCodeid());
								newElectrical.setElectricalIconResId(1); // 默认图标
								newElectrical.setElectricalName(tmpX2ApplianceVo
										.getName());
								newElectrical.setElectricalType(tmpX2ApplianceVo
										.getDevicetype());
								newElectrical
										.setElectricaluuId(tmpX2ApplianceVo
												.getApplianceid());
								newElectrical.setMainKeyId(RemoteUtils
										.getInstance().getUUID());
								newElectrical.setNuid(tmpX2ApplianceVo
										.getNuid());
								newElectrical.setOwnerAccount(newRepeater
										.getOwnerAccount());
								newElectrical.setProductorId(tmpX2ApplianceVo
										.getProductorid());
								newElectrical.setControlmodeid(tmpX2ApplianceVo
										.getControlmodeid());
								newElectrical.setCodeindex(tmpX2ApplianceVo
										.getCodeindex());
								newElectrical.setMajortype(tmpX2ApplianceVo
										.getMajortype());
								newElectrical.setApplianceuuid(tmpX2ApplianceVo
										.getApplianceuuid());
								newElectrical.setRepeateruuId(newRepeater
										.getRepeateruuId());
								newElectrical
										.setUserAccount(SharedPreferencesUtils
												.getInstance().getUserName());

								ElectricalDaoImpl.getInstance()
										.addOrUpdateElectrical(newElectrical);

							
								// 关联场景
								AssoScenceItemDaoImpl
										.getInstance()
										.deleteAssoScenceItemEntity(
												tmpX2ApplianceVo
														.getApplianceid(),
												SharedPreferencesUtils
														.getInstance()
														.getUserName());
								// Associated scenes of the appliance are deleted and re-created:
								// one row per command of each associated scene, carrying the
								// origin repeater and appliance, the channel, the delay as sleep
								// time and the scene's status.
								for (X2AssoSceneVo tmpX2AssoSceneVo : tmpX2ApplianceVo
										.getAssociationscenelist()) {
									for (X2CommandVo tmpX2CommandVo : tmpX2AssoSceneVo
											.getCommandlist()) {
										// 更新本地
										AssoScenceItemEntity assoScenceItemEntity = new AssoScenceItemEntity();
										assoScenceItemEntity.setOrginRepeateruuId(tmpX2RemoteVo.getDeviceid()); 
										assoScenceItemEntity
												.setMainKeyId(RemoteUtils
														.getInstance().getUUID());
										assoScenceItemEntity
												.setOrginElectricaluuId(tmpX2ApplianceVo
														.getApplianceid());
										assoScenceItemEntity
												.setElecOpeator(tmpX2CommandVo
														.getDescription());
										assoScenceItemEntity
												.setChannelid(tmpX2AssoSceneVo
														.getChannelid());
										// The same infrared-code string is stored as both
										// elecBusiness and elecSendByte.
										assoScenceItemEntity
												.setElecBusiness(RemoteUtils
														.getInstance()
														.toIntegerListString(
																tmpX2CommandVo
																		.getInfraredcode())); // 命令    
										assoScenceItemEntity
												.setElectricaluuId(tmpX2CommandVo
														.getApplianceid());
										assoScenceItemEntity
												.setElecSendByte(RemoteUtils
														.getInstance()
														.toIntegerListString(
																tmpX2CommandVo
																		.getInfraredcode()));
										assoScenceItemEntity
												.setOwnerAccount(SharedPreferencesUtils
														.getInstance()
														.getUserName());
										// repeateruuId is the command's own device id, which can
										// differ from the origin repeater stored above.
										assoScenceItemEntity
												.setRepeateruuId(tmpX2CommandVo
														.getDeviceid()); // 关联switch
										assoScenceItemEntity
												.setSleepTime(String
														.valueOf(tmpX2CommandVo
																.getDelay()));
										assoScenceItemEntity
												.setStatus(tmpX2AssoSceneVo
														.getStatus()); // 是否有效
										assoScenceItemEntity
												.setUserAccount(SharedPreferencesUtils
														.getInstance()
														.getUserName());
									
										// key8/key9开关有特殊处理, zwarecommand用zwarecommands代替
										if (tmpX2ApplianceVo
												.getDevicetype()
												.equals(IRemoteConstant.derviceType_switch_key8)
												|| tmpX2ApplianceVo
														.getDevicetype()
														.equals(IRemoteConstant.derviceType_switch_key9)) {
											// 读取zwarecommands
											List<Integer> listZwarecommands = tmpX2CommandVo
													.getZwavecommands();
											// For key8 and key9 switches the multi-command list
											// zwavecommands is cut by convert2BusiByte and the
											// pieces are joined with "|"; other device types store
											// the single zwavecommand list.
											List<List<Integer>> zwareCommList = convert2BusiByte(listZwarecommands);

											StringBuffer zwareCommBuffer = new StringBuffer();
											if (zwareCommList != null
													&& zwareCommList.size() > 0) {
												for (int i = 0; i < zwareCommList
														.size(); i++) {
													List<Integer> lsComm = zwareCommList
															.get(i);
													if (i == zwareCommList
															.size() - 1) {
														zwareCommBuffer
																.append(RemoteUtils
																		.getInstance()
																		.toIntegerListString(
																				lsComm));

													} else {
														zwareCommBuffer
																.append(RemoteUtils
																		.getInstance()
																		.toIntegerListString(
																				lsComm))
																.append("|");
													}
												}
											}
											assoScenceItemEntity
													.setZwavecommand(zwareCommBuffer
															.toString());
											// 如果zwarecommands为空,则取zwarecommand
											if (RemoteUtils
													.isEmpty(assoScenceItemEntity
															.getZwavecommand())) {
												LogUtil.e("=======empty====");
												// When the split gives an empty string, as it does
												// when convert2BusiByte returns no pieces (a null
												// list or fewer than two values), the single
												// zwavecommand list is stored instead.
												assoScenceItemEntity
														.setZwavecommand(RemoteUtils
																.getInstance()
																.toIntegerListString(
																		tmpX2CommandVo
																				.getZwavecommand()));
											}
											LogUtil.e("zwareCommBuffer=="
													+ zwareCommBuffer);
										} else {
											assoScenceItemEntity
													.setZwavecommand(RemoteUtils
															.getInstance()
															.toIntegerListString(
																	tmpX2CommandVo
																			.getZwavecommand()));
										}

										AssoScenceItemDaoImpl
												.getInstance()
												.addAssoScenceItemEntity(
														assoScenceItemEntity);

									}

								}

								// 设置定时
								TimingEntityDaoImpl
										.getInstance()
										.deleteTimingEntityByElecUuId(
												tmpX2ApplianceVo
														.getApplianceid(),
												SharedPreferencesUtils
														.getInstance()
														.getUserName());
								// Timers of the appliance are deleted and rebuilt; each new
								// TimingEntity gets a new main key and timer id and is linked to
								// the appliance and its repeater.
								for (X2TimingVo tmpX2TimingVo : tmpX2ApplianceVo
										.getTimer()) {
									TimingEntity newTimingEntity = new TimingEntity(
											false);
									// state 默认false
									newTimingEntity
											.setElectricaluuId(newElectrical
													.getElectricaluuId());
									newTimingEntity.setJosnDataArray(tmpX2TimingVo
											.getDescription());
									newTimingEntity
											.setLoopRule(tmpX2TimingVo
													.getWeekday());
									newTimingEntity
											.setMainKeyId(RemoteUtils
													.getInstance().getUUID());
									newTimingEntity.setRepeateruuId(newRepeater
											.getRepeateruuId());
									// Infrared and Z-Wave command lists of a timer are both cut by
									// convert2BusiByte and joined with "|"; a list of one value or
									// none becomes "" here, with no fallback.
									List<List<Integer>> ricodeCommList = convert2BusiByte(tmpX2TimingVo
											.getInfraredcode());
									StringBuffer ricodeCommBuffer = new StringBuffer();
									if (ricodeCommList != null
											&& ricodeCommList.size() > 0) {
										for (int i = 0; i < ricodeCommList
												.size(); i++) {
											List<Integer> lsComm = ricodeCommList
													.get(i);
											if (i == ricodeCommList.size() - 1) {
												ricodeCommBuffer
														.append(RemoteUtils
																.getInstance()
																.toIntegerListString(
																		lsComm));

											} else {
												ricodeCommBuffer
														.append(RemoteUtils
																.getInstance()
																.toIntegerListString(
																		lsComm))
														.append("|");
											}
										}
									}
									newTimingEntity
											.setRiCodeArray(ricodeCommBuffer
													.toString());
									// time is narrowed to a short, so values above 32767 wrap
									// around.
									newTimingEntity
											.setRunTime(new Integer(
													tmpX2TimingVo.getTime())
													.shortValue());
									newTimingEntity.setState(tmpX2TimingVo
											.getValid());
									newTimingEntity.setTimingEntityId(RemoteUtils
											.getInstance().getUUID());

									newTimingEntity
											.setUserAccount(SharedPreferencesUtils
													.getInstance().getUserName());
									List<List<Integer>> zwareCommList = convert2BusiByte(tmpX2TimingVo
											.getZwavecommand());
									StringBuffer zwareCommBuffer = new StringBuffer();
									if (zwareCommList != null
											&& zwareCommList.size() > 0) {
										for (int i = 0; i < zwareCommList
												.size(); i++) {
											List<Integer> lsComm = zwareCommList
													.get(i);
											if (i == zwareCommList.size() - 1) {
												zwareCommBuffer
														.append(RemoteUtils
																.getInstance()
																.toIntegerListString(
																		lsComm));

											} else {
												zwareCommBuffer
														.append(RemoteUtils
																.getInstance()
																.toIntegerListString(
																		lsComm))
														.append("|");
											}
										}
									}
									newTimingEntity.setZwavecommand(zwareCommBuffer.toString());

									TimingEntityDaoImpl.getInstance()
											.addOrUpdateTimingEntity(
													newTimingEntity);

								}

							}

						}

						// 重设情景记录

						if (resultVo.getScene() != null
								&& resultVo.getScene().size() > 0) {
							// Every scene owner (phone number) named in the reply loses all its
							// local scenes first; owners absent from the reply keep theirs.
							for (X2SceneVo tmpX2SceneVo : resultVo.getScene()) {
								SceneEntityDaoImpl.getInstance()
										.deleteAllSceneEntityByOwnerAccount(
												SharedPreferencesUtils
														.getInstance()
														.getUserName(),
												tmpX2SceneVo.getPhonenumber());

							}
						}

						if (resultVo.getScene() != null
								&& resultVo.getScene().size() > 0) {
							for (X2SceneVo tmpX2SceneVo : resultVo.getScene()) {
								SceneEntity newSceneEntity = new SceneEntity();
								newSceneEntity.setMainKeyId(RemoteUtils
										.getInstance().getUUID());
								newSceneEntity.setSceneId(tmpX2SceneVo
										.getSceneid());
								newSceneEntity.setSceneName(tmpX2SceneVo
										.getName());
								// The icon falls back to resource 1 when the icon string is null
								// or not an integer.
								int resId = 1;
								try {
									resId = Integer.parseInt(tmpX2SceneVo
											.getIcon());
								} catch (Exception e) {
									LogUtil.e("tmpX2SceneVo.getIcon()="
											+ tmpX2SceneVo.getIcon() + ">>"
											+ Log.getStackTraceString(e));
								}
								newSceneEntity.setSceneResId(resId);
								newSceneEntity
										.setUserAccount(SharedPreferencesUtils
												.getInstance().getUserName());
								newSceneEntity.setOwnerAccount(tmpX2SceneVo
										.getPhonenumber());
								boolean isNewSenceItem = false;
								for (X2CommandVo tmpX2CommandVo : tmpX2SceneVo
										.getCommandlist()) {
									// 找不到相应设备,执行下一项
									Electrical oldElectrical = ElectricalDaoImpl
											.getInstance()
											.findElectricalByUuId(
													tmpX2CommandVo
															.getApplianceid(),
													SharedPreferencesUtils
															.getInstance()
															.getUserName());
									// Commands whose appliance is not stored locally are skipped;
									// appliances were written above, so only commands for unknown
									// appliances drop out.
									if (oldElectrical == null
											|| oldElectrical.isEmpty()) {
										continue;
									}

									SceneItemEntity newSceneItemEntity = new SceneItemEntity();
									newSceneItemEntity
											.setElecOpeator(tmpX2CommandVo
													.getDescription());
									newSceneItemEntity
											.setElecSendByte(RemoteUtils
													.getInstance()
													.toIntegerListString(
															tmpX2CommandVo
																	.getInfraredcode()));
									newSceneItemEntity
											.setElectricaluuId(tmpX2CommandVo
													.getApplianceid());
									newSceneItemEntity.setMainKeyId(RemoteUtils
											.getInstance().getUUID());
									newSceneItemEntity.setSceneId(newSceneEntity
											.getSceneId());
									newSceneItemEntity
											.setSceneItemId(RemoteUtils
													.getInstance().getUUID());
									newSceneItemEntity.setSleepTime(String
											.valueOf(tmpX2CommandVo.getDelay()));
									newSceneItemEntity
											.setUserAccount(SharedPreferencesUtils
													.getInstance()
													.getUserName());

									// key8/key9开关有特殊处理, zwarecommand用zwarecommands代替
									if (oldElectrical
											.getElectricalType()
											.equals(IRemoteConstant.derviceType_switch_key8)
											|| oldElectrical
													.getElectricalType()
													.equals(IRemoteConstant.derviceType_switch_key9)) {
										// 读取zwarecommands
										List<Integer> listZwarecommands = tmpX2CommandVo
												.getZwavecommands();
										LogUtil.e("listCommands:"
												+ RemoteUtils.getInstance()
														.toIntegerListString(
																listZwarecommands));
										List<List<Integer>> zwareCommList = convert2BusiByte(listZwarecommands);

										StringBuffer zwareCommBuffer = new StringBuffer();
										if (zwareCommList != null
												&& zwareCommList.size() > 0) {
											for (int i = 0; i < zwareCommList
													.size(); i++) {
												List<Integer> lsComm = zwareCommList
														.get(i);
												if (i == zwareCommList.size() - 1) {
													zwareCommBuffer
															.append(RemoteUtils
																	.getInstance()
																	.toIntegerListString(
																			lsComm));

												} else {
													zwareCommBuffer
															.append(RemoteUtils
																	.getInstance()
																	.toIntegerListString(
																			lsComm))
															.append("|");
												}
											}
										}
										newSceneItemEntity
												.setZwavecommand(zwareCommBuffer
														.toString());
										LogUtil.e("b>zwareCommBuffer=="
												+ zwareCommBuffer);
									} else {
										newSceneItemEntity
												.setZwavecommand(RemoteUtils
														.getInstance()
														.toIntegerListString(
																tmpX2CommandVo
																		.getZwavecommand()));
									}

									SceneEntityDaoImpl
											.getInstance()
											.addOrUpdateSceneItemEntity(
													newSceneItemEntity);
									isNewSenceItem = true;

								}
						
								// A scene is saved only if at least one of its commands matched a
								// local appliance, so a scene with none disappears after this
								// sync.
								if (isNewSenceItem) {
									SceneEntityDaoImpl.getInstance()
											.addOrUpdateSceneEntity(
													newSceneEntity);
								}
							}
						}

						// 从服务器更新IP等信息
						// find change repeater ip or network by id
						for (X2RemoteIpVo tmpX2RemoteIpVo : resultVo.getIremotesip()) {
							// Address records are applied once more through
							// updateRepeaterRemoteIp, after all repeater rows exist.
							RepearterDaoImpl.getInstance()
									.updateRepeaterRemoteIp(tmpX2RemoteIpVo);
						}

						// 共享设置
						List<ShareConfigEntity>listShareConfigEntity=ShareConfigDaoImpl.getInstance().findAllListByAccount(SharedPreferencesUtils.getInstance()
								.getUserName());
						// Old share rows are read before being removed so getNickNameByList can
						// carry an earlier nickname over to the new row with the same phone number
						// and shareid.
						ShareConfigDaoImpl
								.getInstance()
								.removeAllByAccount(
										SharedPreferencesUtils.getInstance()
												.getUserName());
						for (X2SharesVo tmpX2SharesVo : resultVo.getShares()) {
							ShareConfigEntity shareConfigEntity = new ShareConfigEntity();
							shareConfigEntity.setDirection(tmpX2SharesVo
									.getDirection());
							shareConfigEntity.setMainKeyId(RemoteUtils
									.getInstance().getUUID());
							shareConfigEntity.setPhonenumber(tmpX2SharesVo
									.getPhonenumber());
							shareConfigEntity.setType(tmpX2SharesVo.getType());
							shareConfigEntity
									.setShareid(tmpX2SharesVo.getShareid());
							shareConfigEntity
									.setStatus(tmpX2SharesVo.getStatus());
							shareConfigEntity.setCountrycode(tmpX2SharesVo
									.getCountrycode());
							shareConfigEntity
									.setUserAccount(SharedPreferencesUtils
											.getInstance().getUserName());
							shareConfigEntity.setNickName(getNickNameByList(listShareConfigEntity,tmpX2SharesVo.getPhonenumber(), tmpX2SharesVo.getShareid()));
							ShareConfigDaoImpl.getInstance()
									.addOrUpdateShareConfigEntity(
											shareConfigEntity);
						}

						// 更新设备状态
						AppliancestatusDaoImpl
								.getInstance()
								.removeAllByAccount(
										SharedPreferencesUtils.getInstance()
												.getUserName());
						// Device statuses are replaced wholesale; unlike doneConfigSync2DB, no
						// lastMessage is carried over from the old rows.
						for (X2AppliancestatusVo tmpX2AppliancestatusVo : resultVo
								.getAppliancestatus()) {
							Appliancestatus appliancestatus = new Appliancestatus();
							appliancestatus.setBattery(tmpX2AppliancestatusVo
									.getBattery());
							appliancestatus.setDeviceid(tmpX2AppliancestatusVo
									.getDeviceid());
							appliancestatus.setDevicetype(tmpX2AppliancestatusVo
									.getDevicetype());
							appliancestatus.setMainKeyId(RemoteUtils
									.getInstance().getUUID());
							appliancestatus.setNuid(tmpX2AppliancestatusVo
									.getNuid());
							appliancestatus.setStatus(tmpX2AppliancestatusVo
									.getStatus());
							appliancestatus
									.setUserAccount(SharedPreferencesUtils
											.getInstance().getUserName());

							appliancestatus.setStatuses(tmpX2AppliancestatusVo
									.getStatuses());
							appliancestatus.setFstatus(tmpX2AppliancestatusVo
									.getFstatus());
							appliancestatus
									.setEnablestatus(tmpX2AppliancestatusVo
											.getEnablestatus());

							AppliancestatusDaoImpl.getInstance()
									.addAppliancestatus(appliancestatus);
						}

						integer = 0;
					} else {
						// Any reply that is not a success returns its code; update treats any
						// value other than 0 as failure.
						integer = resultVo.getResultCode();
					}
					return (T) integer;
				}
			});
			((TaskObjectListener) item.getListener()).update(
					((TaskObjectListener) item.getListener()).getObject());

		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
			EventBus.getDefault().post(
					new LocalSyncDoneEvent(false,
							10005),
					localSyncEvent.getTag());
		}

	}

	/**
	 * Writes a successful localSyncConfigExec reply, calling getObject and update directly on the
	 * current thread. It differs from doneLocalSync2DBNew in that all repeaters and rooms of the
	 * account are deleted before anything is inserted, the repeater named in the event takes its
	 * address from the event (findRemoteIpVoByList), scenes are written without deleting old ones
	 * first, and device statuses keep the lastMessage of the matching old row. The result is a
	 * ConfigSyncDoneEvent under the event's tag; an exception reports 10005.
	 */
	private synchronized void doneConfigSync2DB(final ConfigSyncEvent newConfigSyncEventO,
			final X2ResultVo x2ResultVoTMPO) {

		try {

			final ConfigSyncEvent newConfigSyncEvent = newConfigSyncEventO;
			final X2ResultVo x2ResultVoTMP = x2ResultVoTMPO;
			final TaskItemO item = new TaskItemO(BaseApplication.this);

			item.setListener(new TaskObjectListener() {

				@Override
				public <T> void update(T obj) {

					// On success the row gets flag 1 and the server's lastsyntime, even an empty
					// one; on failure the failure event is posted first and the row is then
					// flagged 6.
					Integer result = (Integer) obj;

					if (result != null && (result == 0)) {

						LocalSyncEntity localSyncEntityY = LocalSyncEntityDaoImpl
								.getInstance().findObjByAccount(
										SharedPreferencesUtils.getInstance()
												.getUserName());

						if (localSyncEntityY != null
								&& !localSyncEntityY.isEmpty()) {

							localSyncEntityY.setSyncFlag(1);
							localSyncEntityY
									.setLastsyntime(x2ResultVoTMP.getLastsyntime());
							LocalSyncEntityDaoImpl.getInstance()
									.updateLocalSyncEntity(localSyncEntityY);
						}

						EventBus.getDefault().post(
								new ConfigSyncDoneEvent(true, result),
								newConfigSyncEvent.getTag());
					} else {

						EventBus.getDefault().post(
								new ConfigSyncDoneEvent(false, result),
								newConfigSyncEvent.getTag());

						LocalSyncEntity localSyncEntityY = LocalSyncEntityDaoImpl
								.getInstance().findObjByAccount(
										SharedPreferencesUtils.getInstance()
												.getUserName());

						if (localSyncEntityY != null
								&& !localSyncEntityY.isEmpty()) {

							localSyncEntityY.setSyncFlag(6);

							LocalSyncEntityDaoImpl.getInstance()
									.updateLocalSyncEntity(localSyncEntityY);
						}
					}

					// Both outcomes mark the task run and reset "synchronized" to "0".
					item.setRuned(true);

					SharedPreferencesUtils.getInstance().setStringValByKey(
							"synchronized", "0");
					SharedPreferencesUtils.getInstance().setLongValByKey(
							"synctime",
							RemoteUtils.getInstance().getCurrDateNowTime());

				}

				@SuppressWarnings("unchecked")
				@Override
				public <T> T getObject() {

					if (x2ResultVoTMP != null
							&& (x2ResultVoTMP.getResultCode() == 0)) {

						if (x2ResultVoTMP.getAppversion() != null) {// appversion

							SharedPreferencesUtils
									.getInstance()
									.setStringValByKey(
											"latestversion",
											x2ResultVoTMP.getAppversion()
													.getLatestversion());

							SharedPreferencesUtils
									.getInstance()
									.setIntValByKey(
											"latestiversion",
											x2ResultVoTMP.getAppversion()
													.getLatestiversion());

							SharedPreferencesUtils
									.getInstance()
									.setStringValByKey(
											"description",
											x2ResultVoTMP.getAppversion()
													.getDescription());

							SharedPreferencesUtils
									.getInstance()
									.setStringValByKey(
											"downloadurl",
											x2ResultVoTMP.getAppversion()
													.getDownloadurl());
						}

						// Unconditional wipe of the account's repeater configuration and rooms;
						// everything below is inserted fresh from the reply.
						RepearterDaoImpl.getInstance()
								.deleteRepeaterAllSysconfig(
										SharedPreferencesUtils.getInstance()
												.getUserName());// RepeaterEntity

						RepearterDaoImpl.getInstance().deleteAllRoomEntity(
								SharedPreferencesUtils.getInstance()
										.getUserName());// RoomEntity

						// Null rooms and null items are skipped; room id and phone number link
						// each item to its room, as in doneLocalSync2DBNew.
						for (X2RoomVo roomVo : x2ResultVoTMP.getRooms()) {

							if (roomVo != null) {

								// RoomEntity
								RoomEntity newRoomEntity = new RoomEntity();
								newRoomEntity.setMainKeyId(RemoteUtils
										.getInstance().getUUID());
								newRoomEntity.setName(roomVo.getName());
								newRoomEntity.setRoomId(roomVo.getRoomid());
								newRoomEntity.setPhonenumber(roomVo
										.getPhonenumber());
								newRoomEntity.setUserAccount(SharedPreferencesUtils
										.getInstance().getUserName());
								
								RoomEntityDaoImpl.getInstance()
								.addOrUpdateRoomEntity(newRoomEntity);

								for (X2RoomItemVo tmpX2RoomItemVo : roomVo
										.getAppliancelist()) {

									if (tmpX2RoomItemVo != null) {

										// RoomItemEntity
										RoomItemEntity newRoomItemEntity = new RoomItemEntity();
										newRoomItemEntity.setUserAccount(SharedPreferencesUtils.getInstance().getUserName());
										newRoomItemEntity.setPhonenumber(newRoomEntity.getPhonenumber());
										newRoomItemEntity.setName(tmpX2RoomItemVo.getName());
										newRoomItemEntity.setMainKeyId(RemoteUtils.getInstance().getUUID());
										newRoomItemEntity.setNuid(tmpX2RoomItemVo.getNuid());
										newRoomItemEntity.setRoomId(newRoomEntity.getRoomId());
										newRoomItemEntity.setMajortype(tmpX2RoomItemVo.getMajortype());
										newRoomItemEntity.setDevicetype(tmpX2RoomItemVo.getDevicetype());
										newRoomItemEntity.setApplianceid(tmpX2RoomItemVo.getApplianceid());
										newRoomItemEntity.setDeviceid(tmpX2RoomItemVo.getDeviceid());

										RoomEntityDaoImpl.getInstance().addOrUpdateRoomItemEntity(newRoomItemEntity);
									}
								}

							}
						}

						for (X2RemoteVo tmpX2RemoteVo : x2ResultVoTMP
								.getRemote()) {

							// Repeater
							Repeater newRepeater = new Repeater();
							newRepeater.setMainKeyId(RemoteUtils.getInstance()
									.getUUID());
							newRepeater
									.setUserAccount(SharedPreferencesUtils
											.getInstance().getUserName());
							newRepeater.setOwnerAccount(tmpX2RemoteVo
									.getPhonenumber());

							// For the repeater being configured the address record comes from the
							// ConfigSyncEvent (local ip, ssid, mac, status 1) rather than from the
							// server list.
							X2RemoteIpVo x2RemoteIpVoF = findRemoteIpVoByList(
									newConfigSyncEvent, x2ResultVoTMP
											.getIremotesip(), tmpX2RemoteVo
											.getDeviceid(), tmpX2RemoteVo);

							newRepeater.setRepeaterIp(x2RemoteIpVoF.getIp());
							newRepeater.setWifiSsId(x2RemoteIpVoF.getSsid());
							newRepeater.setNetwork(x2RemoteIpVoF.getNetwork());
							newRepeater.setNetworkintensity(x2RemoteIpVoF
									.getNetworkintensity());
							newRepeater.setTemperature(x2RemoteIpVoF
									.getTemperature());
							newRepeater.setBattery(x2RemoteIpVoF.getBattery());
							newRepeater.setPowertype(x2RemoteIpVoF
									.getPowertype());
							newRepeater.setRepeaterMac(x2RemoteIpVoF.getMac());
							newRepeater.setStatus(x2RemoteIpVoF.getStatus());
							newRepeater.setRepeaterName(tmpX2RemoteVo.getName());
							newRepeater.setRepeateruuId(tmpX2RemoteVo
									.getDeviceid());
							newRepeater.setRepeaterZoneId(tmpX2RemoteVo
									.getTimezone().getZoneid());
							newRepeater.setRepeaterZoneText(tmpX2RemoteVo
									.getTimezone().getZonetext());
							
							// An address record built from the event carries no version data, so
							// these are the defaults of a new X2RemoteIpVo.
							newRepeater.setVersion(x2RemoteIpVoF	.getVersion());
							newRepeater.setIversion(x2RemoteIpVoF	.getIversion());

							RepearterDaoImpl.getInstance().addOrUpdateRepeater(
									newRepeater);

							for (X2ApplianceVo tmpX2ApplianceVo : tmpX2RemoteVo
									.getAppliancelist()) {

								// Electrical
								Electrical newElectrical = new Electrical();
								newElectrical.setControlCodeArray(RemoteUtils
										.getInstance().toIntegerListString(
												tmpX2ApplianceVo
														.getCodelibery()));
								newElectrical.setControluuId(tmpX2ApplianceVo
										.getCodeid());
								newElectrical
										.setElectricalIconResId(1);
								newElectrical.setElectricalName(tmpX2ApplianceVo
										.getName());
								newElectrical.setElectricalType(tmpX2ApplianceVo
										.getDevicetype());
								newElectrical
										.setElectricaluuId(tmpX2ApplianceVo
												.getApplianceid());
								newElectrical.setMainKeyId(RemoteUtils
										.getInstance().getUUID());
								newElectrical.setNuid(tmpX2ApplianceVo
										.getNuid());
								newElectrical.setOwnerAccount(newRepeater
										.getOwnerAccount());
								newElectrical
										.setProductorId(tmpX2ApplianceVo
												.getProductorid());
								newElectrical
										.setControlmodeid(tmpX2ApplianceVo
												.getControlmodeid());
								newElectrical.setCodeindex(tmpX2ApplianceVo
										.getCodeindex());
								newElectrical.setMajortype(tmpX2ApplianceVo
										.getMajortype());
								newElectrical.setApplianceuuid(tmpX2ApplianceVo
										.getApplianceuuid());
								newElectrical.setRepeateruuId(newRepeater
										.getRepeateruuId());
								newElectrical.setUserAccount(SharedPreferencesUtils
										.getInstance().getUserName());
								ElectricalDaoImpl.getInstance()
										.addOrUpdateElectrical(newElectrical);

								// AssoScenceItemEntity
								AssoScenceItemDaoImpl.getInstance()
										.deleteAssoScenceItemEntity(
												tmpX2ApplianceVo
														.getApplianceid(),
												SharedPreferencesUtils
														.getInstance()
														.getUserName());

								// Associated scenes are rebuilt per appliance exactly as in the
								// local sync: delete by appliance id, then one row per command.
								for (X2AssoSceneVo tmpX2AssoSceneVo : tmpX2ApplianceVo
										.getAssociationscenelist()) {

									for (X2CommandVo tmpX2CommandVo : tmpX2AssoSceneVo
											.getCommandlist()) {

										AssoScenceItemEntity assoScenceItemEntity = new AssoScenceItemEntity();
										assoScenceItemEntity
												.setOrginRepeateruuId(tmpX2RemoteVo
														.getDeviceid());
										assoScenceItemEntity
												.setMainKeyId(RemoteUtils
														.getInstance()
														.getUUID());
										assoScenceItemEntity
												.setOrginElectricaluuId(tmpX2ApplianceVo
														.getApplianceid());
										assoScenceItemEntity
												.setElecOpeator(tmpX2CommandVo
														.getDescription());
										assoScenceItemEntity
												.setChannelid(tmpX2AssoSceneVo
														.getChannelid());
										assoScenceItemEntity.setElecBusiness(RemoteUtils.getInstance().toIntegerListString(tmpX2CommandVo.getInfraredcode()));
										assoScenceItemEntity.setElectricaluuId(tmpX2CommandVo.getApplianceid());
										assoScenceItemEntity.setElecSendByte(RemoteUtils.getInstance().toIntegerListString(tmpX2CommandVo.getInfraredcode()));
										assoScenceItemEntity.setOwnerAccount(SharedPreferencesUtils.getInstance().getUserName());
										assoScenceItemEntity.setRepeateruuId(tmpX2CommandVo.getDeviceid());
										assoScenceItemEntity.setSleepTime(String.valueOf(tmpX2CommandVo.getDelay()));
										assoScenceItemEntity.setStatus(tmpX2AssoSceneVo.getStatus());
										assoScenceItemEntity.setUserAccount(SharedPreferencesUtils.getInstance().getUserName());
										// Same key8/key9 rule as the local sync: split
										// zwavecommands joined with "|", falling back to
										// zwavecommand when that gives an empty string.
										if (tmpX2ApplianceVo.getDevicetype().equals(IRemoteConstant.derviceType_switch_key8) || tmpX2ApplianceVo.getDevicetype().equals(IRemoteConstant.derviceType_switch_key9)) {
											List<Integer> listZwarecommands = tmpX2CommandVo.getZwavecommands();
											List<List<Integer>> zwareCommList = convert2BusiByte(listZwarecommands);

											StringBuffer zwareCommBuffer = new StringBuffer();

											if (zwareCommList != null && zwareCommList.size() > 0) {
												for (int i = 0; i < zwareCommList.size(); i++) {
													List<Integer> lsComm = zwareCommList.get(i);

													if (i == zwareCommList.size() - 1) {
														zwareCommBuffer.append(RemoteUtils.getInstance().toIntegerListString(lsComm));
													} else {
														zwareCommBuffer.append(RemoteUtils.getInstance().toIntegerListString(lsComm)).append("|");
													}
												}
											}
											assoScenceItemEntity.setZwavecommand(zwareCommBuffer.toString());
											if(RemoteUtils.isEmpty(assoScenceItemEntity.getZwavecommand()))
											{
												LogUtil.e("=======empty====");
												assoScenceItemEntity.setZwavecommand(RemoteUtils.getInstance().toIntegerListString(tmpX2CommandVo.getZwavecommand()));
											}
											LogUtil.e("zwareCommBuffer==" + zwareCommBuffer);
										} else {
											assoScenceItemEntity.setZwavecommand(RemoteUtils.getInstance().toIntegerListString(tmpX2CommandVo.getZwavecommand()));
										}
										AssoScenceItemDaoImpl
												.getInstance()
												.addAssoScenceItemEntity(
														assoScenceItemEntity);
									}
								}

								// TimingEntity
								TimingEntityDaoImpl
										.getInstance()
										.deleteTimingEntityByElecUuId(
												tmpX2ApplianceVo
														.getApplianceid(),
												SharedPreferencesUtils
														.getInstance()
														.getUserName());

								// Timers are deleted per appliance and rebuilt; infrared and
								// Z-Wave lists are split and joined with "|" without a fallback.
								for (X2TimingVo tmpX2TimingVo : tmpX2ApplianceVo
										.getTimer()) {

									TimingEntity newTimingEntity = new TimingEntity(
											false);
									newTimingEntity
											.setElectricaluuId(newElectrical
													.getElectricaluuId());
									newTimingEntity
											.setJosnDataArray(tmpX2TimingVo
													.getDescription());
									newTimingEntity.setLoopRule(tmpX2TimingVo
											.getWeekday());
									newTimingEntity.setMainKeyId(RemoteUtils
											.getInstance().getUUID());
									newTimingEntity.setRepeateruuId(newRepeater
											.getRepeateruuId());

									// RiCode
									List<List<Integer>> ricodeCommList = convert2BusiByte(tmpX2TimingVo
											.getInfraredcode());

									StringBuffer ricodeCommBuffer = new StringBuffer();

									if (ricodeCommList != null
											&& ricodeCommList.size() > 0) {

										for (int i = 0; i < ricodeCommList
												.size(); i++) {

											List<Integer> lsComm = ricodeCommList
													.get(i);

											if (i == ricodeCommList.size() - 1) {
												ricodeCommBuffer
														.append(RemoteUtils
																.getInstance()
																.toIntegerListString(
																		lsComm));
											} else {
												ricodeCommBuffer
														.append(
																RemoteUtils
																		.getInstance()
																		.toIntegerListString(
																				lsComm))
														.append("|");
											}
										}
									}

									newTimingEntity
											.setRiCodeArray(ricodeCommBuffer
													.toString());

									// Narrowed to a short as in the other sync.
									newTimingEntity.setRunTime(new Integer(
											tmpX2TimingVo.getTime()).shortValue());
									newTimingEntity.setState(tmpX2TimingVo
											.getValid());
									newTimingEntity
											.setTimingEntityId(RemoteUtils
													.getInstance().getUUID());
									newTimingEntity
											.setUserAccount(SharedPreferencesUtils
													.getInstance()
													.getUserName());

										//zwarecommand
										List<List<Integer>> zwareCommList = convert2BusiByte(tmpX2TimingVo.getZwavecommand());
										StringBuffer zwareCommBuffer = new StringBuffer();
										if (zwareCommList != null && zwareCommList.size() > 0) {
											for (int i = 0; i < zwareCommList.size(); i++) {
												List<Integer> lsComm = zwareCommList.get(i);
												if (i == zwareCommList.size() - 1) {
													zwareCommBuffer.append(RemoteUtils.getInstance().toIntegerListString(lsComm));
												} else {
													zwareCommBuffer.append(RemoteUtils.getInstance().toIntegerListString(lsComm)).append("|");
												}
											}
										}

										newTimingEntity.setZwavecommand(zwareCommBuffer.toString());
									TimingEntityDaoImpl.getInstance()
											.addOrUpdateTimingEntity(
													newTimingEntity);
								}
							}
						}

						// Server address records are applied after all rows exist, including the
						// one just configured, whose row came from the event.
						for (X2RemoteIpVo tmpX2RemoteIpVo : x2ResultVoTMP
								.getIremotesip()) {

							RepearterDaoImpl.getInstance()
									.updateRepeaterRemoteIp(tmpX2RemoteIpVo);
						}

						// No delete step precedes these scene writes; addOrUpdateSceneEntity and
						// addOrUpdateSceneItemEntity decide how existing rows are treated.
						for (X2SceneVo tmpX2SceneVo : x2ResultVoTMP.getScene()) {

							// SceneEntity
							SceneEntity newSceneEntity = new SceneEntity();
							newSceneEntity.setMainKeyId(RemoteUtils
									.getInstance().getUUID());
							newSceneEntity.setSceneId(tmpX2SceneVo.getSceneid());
							newSceneEntity.setSceneName(tmpX2SceneVo.getName());
							int resId = 1;

							try {
								resId = Integer.parseInt(tmpX2SceneVo.getIcon());
							} catch (Exception e) {
								LogUtil.e("tmpX2SceneVo.getIcon()="+tmpX2SceneVo.getIcon()+">>"+Log.getStackTraceString(e));
							}
							newSceneEntity.setSceneResId(resId);
							newSceneEntity
									.setUserAccount(SharedPreferencesUtils
											.getInstance().getUserName());
							newSceneEntity.setOwnerAccount(tmpX2SceneVo
									.getPhonenumber());

							boolean isNewSenceItem = false;
							for (X2CommandVo tmpX2CommandVo : tmpX2SceneVo
									.getCommandlist()) {

								// Only commands whose appliance is stored locally become scene
								// items.
								Electrical oldElectrical = ElectricalDaoImpl
										.getInstance().findElectricalByUuId(
												tmpX2CommandVo.getApplianceid(),
												SharedPreferencesUtils
														.getInstance()
														.getUserName());

								if (oldElectrical != null
										&& !oldElectrical.isEmpty()) {

									// SceneItemEntity
									SceneItemEntity newSceneItemEntity = new SceneItemEntity();
									newSceneItemEntity
											.setElecOpeator(tmpX2CommandVo
													.getDescription());
									newSceneItemEntity.setElecSendByte(RemoteUtils.getInstance().toIntegerListString(tmpX2CommandVo.getInfraredcode()));
									newSceneItemEntity.setElectricaluuId(tmpX2CommandVo.getApplianceid());

									newSceneItemEntity.setMainKeyId(RemoteUtils
											.getInstance().getUUID());
									newSceneItemEntity
											.setSceneId(newSceneEntity
													.getSceneId());
									newSceneItemEntity
											.setSceneItemId(RemoteUtils
													.getInstance().getUUID());
									newSceneItemEntity
											.setSleepTime(String
													.valueOf(tmpX2CommandVo
															.getDelay()));
									newSceneItemEntity
											.setUserAccount(SharedPreferencesUtils
													.getInstance()
													.getUserName());

									if (oldElectrical.getElectricalType().equals(IRemoteConstant.derviceType_switch_key8) || oldElectrical.getElectricalType().equals(IRemoteConstant.derviceType_switch_key9)) {

										List<Integer> listZwarecommands = tmpX2CommandVo.getZwavecommands();
										List<List<Integer>> zwareCommList = convert2BusiByte(listZwarecommands);

										StringBuffer zwareCommBuffer = new StringBuffer();
										if (zwareCommList != null && zwareCommList.size() > 0) {
											for (int i = 0; i < zwareCommList.size(); i++) {
												List<Integer> lsComm = zwareCommList.get(i);
												if (i == zwareCommList.size() - 1) {
													zwareCommBuffer.append(RemoteUtils.getInstance().toIntegerListString(lsComm));
												} else {
													zwareCommBuffer.append(RemoteUtils.getInstance().toIntegerListString(lsComm)).append("|");
												}
											}
										}
										newSceneItemEntity.setZwavecommand(zwareCommBuffer.toString());
										LogUtil.e("zwareCommBuffer==" + zwareCommBuffer);
									} else {
										newSceneItemEntity.setZwavecommand(RemoteUtils.getInstance().toIntegerListString(tmpX2CommandVo.getZwavecommand()));
									}

									SceneEntityDaoImpl
											.getInstance()
											.addOrUpdateSceneItemEntity(
													newSceneItemEntity);

									isNewSenceItem = true;
								}
							}

							// Scenes with no command matching a local appliance are not written.
							if (isNewSenceItem) {
								SceneEntityDaoImpl.getInstance()
										.addOrUpdateSceneEntity(newSceneEntity);
							}
						}

						// Nicknames are carried over from the old share rows, read before the
						// wipe, as in doneLocalSync2DBNew.
						List<ShareConfigEntity> listShareConfigEntity = ShareConfigDaoImpl
								.getInstance().findAllListByAccount(
										SharedPreferencesUtils.getInstance()
												.getUserName());

						// delete shareconfig
						ShareConfigDaoImpl.getInstance().removeAllByAccount(
								SharedPreferencesUtils.getInstance()
										.getUserName());

						for (X2SharesVo tmpX2SharesVo : x2ResultVoTMP
								.getShares()) {

							LogUtil.e("tmpX2SharesVo===" + tmpX2SharesVo);

							// ShareConfigEntity
							ShareConfigEntity shareConfigEntity = new ShareConfigEntity();
							shareConfigEntity.setDirection(tmpX2SharesVo
									.getDirection());
							shareConfigEntity.setMainKeyId(RemoteUtils
									.getInstance().getUUID());
							shareConfigEntity.setPhonenumber(tmpX2SharesVo
									.getPhonenumber());
							shareConfigEntity.setType(tmpX2SharesVo.getType());
							shareConfigEntity.setShareid(tmpX2SharesVo
									.getShareid());
							shareConfigEntity.setCountrycode(tmpX2SharesVo
									.getCountrycode());
							shareConfigEntity.setStatus(tmpX2SharesVo
									.getStatus());
							shareConfigEntity
									.setUserAccount(SharedPreferencesUtils
											.getInstance().getUserName());
							shareConfigEntity
									.setNickName(getNickNameByList(
											listShareConfigEntity, tmpX2SharesVo
													.getPhonenumber(),
											tmpX2SharesVo.getShareid()));

							ShareConfigDaoImpl.getInstance()
									.addOrUpdateShareConfigEntity(
											shareConfigEntity);
						}

						// Old statuses are read before the wipe so each new status can keep the
						// lastMessage of the old row with the same device id, device type and
						// nuid.
						List<Appliancestatus> listAppliancestatus = AppliancestatusDaoImpl
								.getInstance().findAllListByAccount(
										SharedPreferencesUtils.getInstance()
												.getUserName());

						// delete Appliancestatus
						AppliancestatusDaoImpl.getInstance()
								.removeAllByAccount(
										SharedPreferencesUtils.getInstance()
												.getUserName());

						for (X2AppliancestatusVo tmpX2AppliancestatusVo : x2ResultVoTMP
								.getAppliancestatus()) {

							// Appliancestatus
							Appliancestatus appliancestatus = new Appliancestatus();
							appliancestatus.setBattery(tmpX2AppliancestatusVo.getBattery());
							appliancestatus.setDeviceid(tmpX2AppliancestatusVo.getDeviceid());
							appliancestatus.setDevicetype(tmpX2AppliancestatusVo.getDevicetype());
							appliancestatus.setMainKeyId(RemoteUtils.getInstance().getUUID());
							appliancestatus.setNuid(tmpX2AppliancestatusVo.getNuid());
							appliancestatus.setStatus(tmpX2AppliancestatusVo.getStatus());
							appliancestatus.setUserAccount(SharedPreferencesUtils.getInstance().getUserName());
							appliancestatus.setStatuses(tmpX2AppliancestatusVo.getStatuses());
							appliancestatus.setFstatus(tmpX2AppliancestatusVo.getFstatus());
							appliancestatus.setEnablestatus(tmpX2AppliancestatusVo.getEnablestatus());
							// Stays "" when no stored status has the same device id, device
							// type and nuid; the first match wins.
							String lastMessage = "";
							for (Appliancestatus tmpAppliancestatus : listAppliancestatus) {
								if (tmpAppliancestatus.getDeviceid().equals(tmpX2AppliancestatusVo.getDeviceid()) && tmpAppliancestatus.getDevicetype().equals(tmpX2AppliancestatusVo.getDevicetype()) && (tmpAppliancestatus.getNuid() == tmpX2AppliancestatusVo.getNuid())) {
									lastMessage = tmpAppliancestatus.getLastMessage();
									break;
								}
							}
							appliancestatus.setLastMessage(lastMessage);
							AppliancestatusDaoImpl.getInstance().addAppliancestatus(appliancestatus);
						}
					} else {

						// A non-zero server code is returned as is; update reports it as a
						// failure.
						return (T) Integer.valueOf(x2ResultVoTMP.getResultCode());
					}

					return (T) Integer.valueOf(0);
				}
			});

			((TaskObjectListener) item.getListener()).update(((TaskObjectListener) item.getListener()).getObject());

		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
			EventBus.getDefault()
					.post(new ConfigSyncDoneEvent(false, 10005),
							newConfigSyncEventO.getTag());

		}
	}

	/**
	 * 把连续的命令分解成Z-ware的命令
	 */
	protected List<List<Integer>> convert2BusiByte(List<Integer> listZwarecommands) {
		// Cuts a flat command list into separate commands. A null list or one with fewer than two
		// values gives an empty list, and up to 8 values stay one command. Longer lists are cut
		// before each index i (1 ≤ i ≤ size − 4) where values i, i+1 and i+2 are 0x00, 0x46, 0x00,
		// giving [0, m0), [m0, m1), …, [mLast, size); with no such index the whole list is one
		// command. The pieces are subList views of the input.
		List<List<Integer>> zwareCommList;
		if (listZwarecommands != null && listZwarecommands.size() > 1) {
			zwareCommList = new ArrayList<List<Integer>>();
			// A list of 2 to 8 values is returned whole, even when it contains the cut pattern.
			if (listZwarecommands.size() <= 8) {
				zwareCommList.add(listZwarecommands);
			} else {
				List<Integer> indexList = new ArrayList<Integer>();
				// Example: 12 values with the pattern at 2 and 7 give indexList [2, 7] and pieces
				// [0,2), [2,7), [7,12). Index 0 is never tested, since i starts at 1.
				for (int i = 1; i < listZwarecommands.size() - 3; i++) {
					if (listZwarecommands.get(i) == 0x00 && listZwarecommands.get(i + 1) == 0x46 && listZwarecommands.get(i + 2) == 0x00) {
						indexList.add(i);
					}
				}
				LogUtil.e("b>size====" + indexList.size());
				// No cut point found: the list is one command.
				if (indexList.size() <= 0) {
					zwareCommList.add(listZwarecommands);
				} else {
					for (int i = 0; i < indexList.size(); i++) {
						if (i == 0) {
							int x = indexList.get(0);
							if (x < 0) {
								x = 0;
							}
							List<Integer> lastCommandList = null;
							// With a single cut point the tail is taken here, because the branch
							// for the last cut point below needs i > 0.
							if(indexList.size() == 1){
								lastCommandList = listZwarecommands.subList(x, listZwarecommands.size());
							}
							zwareCommList.add(listZwarecommands.subList(0, x));
							if (lastCommandList != null) {
								zwareCommList.add(lastCommandList);
							}
						}
						// The last cut point adds the piece from the previous cut point to it and
						// then the tail up to the end of the list.
						if (i > 0 && i == indexList.size() - 1) {
							int start_ = indexList.get(i - 1);
							int end_ = indexList.get(i);
							if (end_ < 0) {
								end_ = 0;
							}
							zwareCommList.add(listZwarecommands.subList(start_, end_));
							zwareCommList.add(listZwarecommands.subList(indexList.get(i), listZwarecommands.size()));

						} else if (i > 0) {
							// Cut points between the first and the last add only the piece from
							// the previous point to this one.
							int start_ = indexList.get(i - 1);
							int end_ = indexList.get(i);
							if (end_ < 0) {
								end_ = 0;
							}
							zwareCommList.add(listZwarecommands.subList(start_, end_));
						}
					}
				}
			}
		} else {
			zwareCommList = new ArrayList<List<Integer>>();
		}
		return zwareCommList;
	}

	/**
	 * 根据电话号码获取备注
	 */
	private String getNickNameByList(List<ShareConfigEntity> listShareConfigEntity, String phonenumber, int shareid) {
		// Returns the nickname of the old share row with the same phone number and shareid. If
		// none matches, the match is empty, or there are no old rows, the name comes from
		// readNameByPhone for the phone number.
		String nickName = "";
		if (null != listShareConfigEntity && !listShareConfigEntity.isEmpty()) {
			// A null phone number is matched as "" against the old rows; the no-rows branch below
			// passes null through to readNameByPhone.
			if (null == phonenumber)
				phonenumber = "";
			for (ShareConfigEntity tmpShareConfigEntity : listShareConfigEntity) {
				if (phonenumber.equals(tmpShareConfigEntity.getPhonenumber()) && tmpShareConfigEntity.getShareid() == shareid) {
					nickName = tmpShareConfigEntity.getNickName();
					break;
				}
			}
			if (RemoteUtils.isEmpty(nickName))
				nickName = RemoteUtils.getInstance().readNameByPhone(phonenumber);
			return nickName;
		} else {
			nickName = RemoteUtils.getInstance().readNameByPhone(phonenumber);
			return nickName;
		}
	}

	/**
	 * Returns the first address record whose device id equals repeateruuId, then tries
	 * nowRemoteVo's device id, and returns null when neither matches. Its one caller passes the
	 * remote's own device id as repeateruuId, so the second pass looks for the same value.
	 */
	protected X2RemoteIpVo findRemoteIpVoBy(List<X2RemoteIpVo> iremotesip, String repeateruuId, final X2RemoteVo nowRemoteVo) {
		for (X2RemoteIpVo vo : iremotesip) {
			if (vo.getDeviceid().equals(repeateruuId)) {
				return vo;
			}

		}
		for (X2RemoteIpVo vo : iremotesip) {
			if (vo.getDeviceid().equals(nowRemoteVo.getDeviceid())) {
				return vo;
			}
		}
		return null;
	}

    /**
     * For the repeater named in the ConfigSyncEvent, returns a new record with that uuid, the
     * event's ip, ssid and mac, and status 1; for any other repeater, the server record with the
     * same device id, or null when there is none.
     */
    protected X2RemoteIpVo findRemoteIpVoByList(ConfigSyncEvent newConfigSyncEvent, List<X2RemoteIpVo> iremotesip, String repeateruuId, X2RemoteVo tmpX2RemoteVo) {
        X2RemoteIpVo x2RemoteIpVo = null;
        if (!newConfigSyncEvent.getRepeateruuId().equals(repeateruuId)) {
            for (X2RemoteIpVo tmpX2RemoteIpVo : iremotesip) {
                if (tmpX2RemoteIpVo.getDeviceid().equals(repeateruuId)) {
                    x2RemoteIpVo = tmpX2RemoteIpVo;
                    break;
                }
            }
            if (x2RemoteIpVo == null) {
                for (X2RemoteIpVo tmpX2RemoteIpVo : iremotesip) {
                    if (tmpX2RemoteIpVo.getDeviceid().equals(tmpX2RemoteVo.getDeviceid())) {
                        x2RemoteIpVo = tmpX2RemoteIpVo;
                        break;
                    }
                }
            }
        } else {
            x2RemoteIpVo = new X2RemoteIpVo();
            x2RemoteIpVo.setDeviceid(newConfigSyncEvent.getRepeateruuId());
            x2RemoteIpVo.setIp(newConfigSyncEvent.getIp());
            x2RemoteIpVo.setSsid(newConfigSyncEvent.getSsid());
            x2RemoteIpVo.setMac(newConfigSyncEvent.getMac());
            x2RemoteIpVo.setStatus(1);//修改一下当前转发器的状态
        }
        return x2RemoteIpVo;
    }

	//同步
	private void localSyncTiming(final LocalSyncTimingEvent showSyncEvent){
		// Writes the stored timer configuration of one repeater into the device. The configuration
		// is built as bytes, stripped of framing, escaped and cut into pages; up to three data
		// pages plus a start and an end page go into configBytesVoList, and writeConfigBySplit
		// sends them one at a time, each acknowledgement starting the next from the
		// RepeaterResponseEvent handler. Results arrive as LocalSyncTimingDoneEvent under the
		// event's tag: more than three pages gives 10018, an exception 10006, and no writable
		// configuration counts as success (true, 0).
		try {
			final LocalSyncTimingEvent localSyncTimingEvent=new LocalSyncTimingEvent(showSyncEvent.getRepeateruuId(), showSyncEvent.getTag());
			// A new request id byte for each write; all pages of this write carry it.
			writeClientIp = new XEncryptByteUtil().getClientRequestUUID()[0];
			// Pages of any earlier write are dropped here, so a new timing write replaces one
			// still in progress.
			configBytesVoList.clear();
			final SystemConfigTLV ssTLVConfig= RepearterDaoImpl.getInstance().getSystemConfigTLVForWrite(localSyncTimingEvent.getRepeateruuId(), SharedPreferencesUtils.getInstance().getUserName());
			// Missing or unsuccessful TLV data means nothing to write; that case is reported as
			// success below.
			if (ssTLVConfig != null && ssTLVConfig.isSuccess()){
				ByteOperatorVo builderByteOperatorVo=TLVParseUtils.getInstance().toBuilderSystemConfigBytesX(ssTLVConfig,4096);
				//发送数据
				short[] sendbytesX = builderByteOperatorVo.getByteData();
				LogUtil.e("X写入数据>:" + TLVParseUtils.getInstance().toHexString(sendbytesX));
				List<Short> writeByteList=new ArrayList<Short>();
				// Bytes 0–3 and the last byte of the built frame are left out of the payload; the
				// last byte is sent separately in the end page.
				for(int i=4;i<sendbytesX.length-1;i++){
					writeByteList.add(sendbytesX[i]);
				}
				List<Short[]> splitPackBList=new ArrayList<Short[]>();
				List<Short[]> orginPackBList=new ArrayList<Short[]>();

				int i=0;
				int maxLen=writeByteList.size();
				List<Short> tmpByteList=new ArrayList<>();
				List<Short> tmpOrginByteList=new ArrayList<>();
				while(i<maxLen) {
					Short byteTmp = writeByteList.get(i);
					//转义数据
					Short[] replaceBytes = new XEncryptByteUtil().replaceCharacterByte(new Short[]{byteTmp});
					//分包数据
					List<Short> replaceList= Arrays.asList(replaceBytes);
					// Escaping may turn one byte into several, so the page size is measured on the
					// escaped list while tmpOrginByteList keeps the same bytes unescaped; the data
					// pages are built from the unescaped copy.
					tmpByteList.addAll(replaceList);
					tmpOrginByteList.add(byteTmp);
					// A page is closed once it reaches 950 escaped bytes, and the final byte
					// always closes the last page. Example: 2,000 bytes with no escapes give pages
					// of 950, 950 and 100.
					if(tmpByteList.size()>=950){
						splitPackBList.add(tmpByteList.toArray(new Short[tmpByteList.size()]));
						orginPackBList.add(tmpOrginByteList.toArray(new Short[tmpOrginByteList.size()]));
						tmpByteList.clear();;
						tmpOrginByteList.clear();
					}
					if(i==maxLen-1) {
						splitPackBList.add(tmpByteList.toArray(new Short[tmpByteList.size()]));
						orginPackBList.add(tmpOrginByteList.toArray(new Short[tmpOrginByteList.size()]));
						tmpByteList.clear();;
						tmpOrginByteList.clear();
						break;
					}
					i++;
				}
				// Only three data-page builders exist, so a fourth page aborts with a toast and
				// 10018 before anything is sent.
				if((splitPackBList.size())>3){
					ToastUtil.getInstance().showToast(getApplicationContext(), getString(R.string.t_storelimite));
					EventBus.getDefault().post(new LocalSyncTimingDoneEvent(false,10018),localSyncTimingEvent.getTag());
					return;
				}
				//组装第一包(告知对方传递几个包)
				Short[] sendbytesStart =TLVParseUtils.getInstance().builderWriteConfigStartPage(writeByteList.size(), (short)splitPackBList.size(), writeClientIp);
				// Entry 0 is the start page, carrying the unescaped payload length and the page
				// count, so the repeater knows how many pages follow.
				ConfigBytesVo configBytesVo=new ConfigBytesVo(sendbytesStart);
				configBytesVoList.add(configBytesVo);
				// Data pages use a different builder for positions 1, 2 and 3; the check above
				// keeps the loop from reaching a fourth.
				for(int loop=0;loop<orginPackBList.size();loop++) {
					if (loop == 0) {
						Short[] sendbytes1 = TLVParseUtils.getInstance().builderWriteConfigPage1(XEncryptByteUtil.getInstance().toPrimitives(orginPackBList.get(loop)), writeClientIp);
						ConfigBytesVo configBytesVo1 = new ConfigBytesVo(sendbytes1);
						configBytesVoList.add(configBytesVo1);
					} else if (loop == 1) {
						Short[] sendbytes2 = TLVParseUtils.getInstance().builderWriteConfigPage2(XEncryptByteUtil.getInstance().toPrimitives(orginPackBList.get(loop)), writeClientIp);
						ConfigBytesVo configBytesVo2 = new ConfigBytesVo(sendbytes2);
						configBytesVoList.add(configBytesVo2);
					} else if (loop == 2) {
						Short[] sendbytes3 = TLVParseUtils.getInstance().builderWriteConfigPage3(XEncryptByteUtil.getInstance().toPrimitives(orginPackBList.get(loop)), writeClientIp);
						ConfigBytesVo configBytesVo3 = new ConfigBytesVo(sendbytes3);
						configBytesVoList.add(configBytesVo3);
					}
				}
				// The end page carries the frame's last byte, the request id and its own sequence
				// number, page count + 1. With three data pages the list holds five entries:
				// start, three pages, end.
				Short[] sendbytesEnd =TLVParseUtils.getInstance().builderWriteConfigEndPage(sendbytesX[sendbytesX.length-1], writeClientIp,(short)(splitPackBList.size()+1));//随着分包数改变
				ConfigBytesVo configBytesVoEnd=new ConfigBytesVo(sendbytesEnd);
				configBytesVoList.add(configBytesVoEnd);

				LogUtil.e("configBytesVoList.size==="+configBytesVoList.size());
				for(ConfigBytesVo tmpConfigBytesVo:configBytesVoList) {
					LogUtil.e("包==" + TLVParseUtils.getInstance().toHexString(XEncryptByteUtil.getInstance().toPrimitives(tmpConfigBytesVo.getSendByte())));
				}
				// Sending starts at index 0; each later index is requested by the acknowledgement
				// handler.
				writeConfigBySplit(showSyncEvent.getTag(),localSyncTimingEvent.getRepeateruuId(),0);
			} else {
				// No writable configuration for this repeater is reported as success with code 0.
				EventBus.getDefault().post(new LocalSyncTimingDoneEvent(true,0),showSyncEvent.getTag());
			}
		}catch (Exception e){
			LogUtil.e(Log.getStackTraceString(e));
			// Any exception while building the pages is reported as 10006.
			EventBus.getDefault().post(new LocalSyncTimingDoneEvent(false,10006),showSyncEvent.getTag());
		}
	}

	/**
	 * Sends the packet at index on a worker thread. The reply arrives as a RepeaterResponseEvent
	 * with business id x2_request_business_synctiming_baseapplication.
	 */
	private synchronized void writeConfigBySplit(final String flag,final String repeateruuId,final int index){
		try {
			TaskItemO pTaskItem = new TaskItemO(this);
			final Integer indexTmp=index;
			pTaskItem.setListener(new TaskObjectListener() {
				@Override
				public <T> void update(T obj) {
					Integer result = (Integer) obj;
					LogUtil.e("result===" + result);
				}

				@Override
				public <T> T getObject() {
					// index is valid when 0 ≤ index < configBytesVoList.size(); the
					// acknowledgement handler asks for the next index only while the acknowledged
					// one is below size − 1.
					if(indexTmp>=0&&indexTmp<configBytesVoList.size()){//超过包数后无效
						LogUtil.e("发送"+String.valueOf(indexTmp)+"  总大小:"+configBytesVoList.size());
						if(indexTmp==0){//准备
						}
						ConfigBytesVo configBytesVo=configBytesVoList.get(indexTmp);
						int retry = configBytesVo.getRepeatCount();
						// The count is checked before it is raised, so a page goes out at counts
						// 0, 1 and 2 and the fourth request for it fails: three sends in all.
						if (retry >= 3) {//尝试次数3次
							ToastUtil.getInstance().showToast(getApplicationContext(), getString(R.string.t_retrysave_fail));
							EventBus.getDefault().post(new LocalSyncTimingDoneEvent(false,10006),flag);
							return (T) Integer.valueOf(999);
						} else {
							RepeaterRequestEvent repeaterRequestEvent = new RepeaterRequestEvent();
							// Packs writeClientIp and the page index into one short; the response
							// handler unpacks tag31 with shortToByteArray and reads element 1 as
							// the index of the acknowledged page.
							repeaterRequestEvent.setClientRequestId(TLVParseUtils.getInstance().byteArrayToShort(new short[]{writeClientIp,indexTmp.shortValue()}));
							repeaterRequestEvent.setRepeaterUuid(repeateruuId);
							repeaterRequestEvent.setRequestData(XEncryptByteUtil.getInstance().toPrimitives(configBytesVo.getSendByte()));
							repeaterRequestEvent.setRequestUuid(String.valueOf(indexTmp));
							repeaterRequestEvent.setTag(flag);
							// useTag false makes the reply go out untagged, so it reaches
							// onAsyncTaskResult(RepeaterResponseEvent), which filters on this
							// business id.
							repeaterRequestEvent.setUseTag(false);
							repeaterRequestEvent.setRequestBusinessId(IRemoteConstant.x2_request_business_synctiming_baseapplication);
							// The raised count is kept in the shared list entry; a failed
							// acknowledgement resends the same index, and this count ends those
							// resends.
							configBytesVo.setRepeatCount(configBytesVo.getRepeatCount() + 1);
							configBytesVoList.set(indexTmp, configBytesVo);
							EventBus.getDefault().post(repeaterRequestEvent, "write_timing_tag");
							return (T) indexTmp;
						}
					} else {
						// Reached when the handler asks for an index past the last page; the index
						// is shown in the toast text.
						String tp=String.format(getString(R.string.t_beyondsplitsize),String.valueOf(indexTmp));
						ToastUtil.getInstance().showToast(getApplicationContext(),tp);
						EventBus.getDefault().post(new LocalSyncTimingDoneEvent(false,10018),flag);
						return (T) Integer.valueOf(888);
					}
				}
			});
			Thread pAccountThread = new KstThreadO(pTaskItem, handler);
			pAccountThread.start();
		} catch (Exception e){
			LogUtil.e(Log.getStackTraceString(e));
			ToastUtil.getInstance().showToast(getApplicationContext(),e.getMessage());
		}
	}

	//登录超时，自动登录
	public void relogin(final Context context){
		// Logs in again with the stored credentials after the server reported an expired session.
		// Without a stored user name or password this is impossible, so in the foreground it shows
		// a toast, kills background processes of this package, schedules a WAKEUP broadcast one
		// second later and ends the process; in the background it only logs. Otherwise a worker
		// posts the login and, on success, replaces the session cookies, refreshes alias and arm
		// status and posts BindJpushEvent.
		final String userName=SharedPreferencesUtils.getInstance().getUserName();
		final String userPwd=SharedPreferencesUtils.getInstance().getUserPwd();
		final String oldalais=SharedPreferencesUtils.getInstance().getStringValByKey("alias","");
		SharedPreferencesUtils.getInstance().getIntValByKey("bindaliastatus",0);
		final String countrycode = SharedPreferencesUtils.getInstance().getStringValByKey("countrycode", Config.Default_countrycode);
		if(RemoteUtils.isEmpty(userName)||RemoteUtils.isEmpty(userPwd)){
			//非后台模式
			if(!isBackgroundRunning()) {
				ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.t_login_timeout));
				LogUtil.e("登录超时");
				LogUtil.e(">>>>>>>>>>>>>>>killBackgroundProcesses");
				ActivityManager activityMgr = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
				// killBackgroundProcesses affects this package's processes that are in the
				// background; the current process ends itself through System.exit below.
				activityMgr.killBackgroundProcesses(context.getPackageName());
				AlarmManager am;
				am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
				// The broadcast is limited to this package and scheduled as an RTC_WAKEUP alarm
				// one second from now, so it fires after the process has exited.
				Intent wakeUpIntent = new Intent("com.torretix.main.WAKEUP");
				wakeUpIntent.setPackage(getPackageName());
				PendingIntent pi = PendingIntent.getBroadcast(context, 1, wakeUpIntent, 0);
				Calendar cl = Calendar.getInstance();
				cl.add(Calendar.SECOND, 1);
				am.set(AlarmManager.RTC_WAKEUP, cl.getTimeInMillis(), pi);
				System.exit(0);
			} else {
				LogUtil.e("登录超时，后台模式");
			}
		} else {
			// The login runs on a worker; update does nothing, so all effects happen inside
			// getObject.
			final TaskItemO<X2LoginResultVo> pTaskItem = new TaskItemO<X2LoginResultVo>(this);
			pTaskItem.setListener(new TaskObjectListener() {
				@Override
				public <T> void update(T obj) {
				}

				@Override
				public <T> T getObject() {
					OKHttpXClientUtil hcu = new OKHttpXClientUtil(Config.X2_URL_PHONE_LOGIN_IN,METHOD_POST);
					hcu.addParam("phonenumber", userName);
					hcu.addParam("countrycode",RemoteUtils.getCountryCodeTrimV(countrycode));
					hcu.addParam("password", userPwd);
					hcu.addParam("language", RemoteUtils.isZh(getApplicationContext()) ? "zh_CN" : "en_US");
					OkPersistentCookieStore okPersistentCookieStore=null;
					// The user name is read again at request time: if it still equals the captured
					// one, a persistent cookie store is used; if the account changed meanwhile,
					// the store is cleared and the login runs with a null store.
					if(userName.equals(SharedPreferencesUtils.getInstance().getUserName())){
						okPersistentCookieStore=new OkPersistentCookieStore();
					}
					if(okPersistentCookieStore==null) {
						getPersistentCookieStore().clear();
					}
					X2HttpResultVo x2HttpResultVo = hcu.syncConnectNew(okPersistentCookieStore);
					if (x2HttpResultVo.getStatus() == OKHttpXClientUtil.NET_SUCCESS){
						X2LoginResultVo x2LoginResultVo = JsonUtils.getGson().fromJson(x2HttpResultVo.getResponseString(), X2LoginResultVo.class);
						// Only a parsed reply with code 0 changes anything; a failed request is
						// only logged.
						if(x2LoginResultVo != null && x2LoginResultVo.getResultCode() == 0 ) {
							LogUtil.e("登录超时重新登录成功 "+userName+"  "+x2LoginResultVo.getAlias()+" oldalais="+oldalais);
							// The new session's cookie replaces the expired one, as after any login.
							if (x2HttpResultVo.getCookies() != null && x2HttpResultVo.getCookies().size() > 0) {
								getPersistentCookieStore().clear();
								for (java.net.HttpCookie cookie : x2HttpResultVo.getCookies()) {
									getPersistentCookieStore().add(cookie);
								}
							}
							// A changed alias resets bindaliastatus to 0 and stores the new alias;
							// BindJpushEvent is posted either way, and its handler always starts a
							// new bind.
							if (!oldalais.equals(x2LoginResultVo.getAlias())) {
								SharedPreferencesUtils.getInstance().setIntValByKey("bindaliastatus", 0);//登录成功后将标志为未绑定别名
								SharedPreferencesUtils.getInstance().setStringValByKey("alias", x2LoginResultVo.getAlias());
							}
							// armstatus is refreshed from the login reply; doExecZwareWarning
							// writes 2 there for a schedulearm push.
							SharedPreferencesUtils.getInstance().setIntValByKey("armstatus",x2LoginResultVo.getArmstatus());
							//绑定别名
							EventBus.getDefault().post(new BindJpushEvent(x2LoginResultVo.getAlias()));
						}
					} else {
						LogUtil.e("======获取失败，请检查网络");
					}
					return null;
				}
			});
			Thread paThread = new KstThreadO(pTaskItem, handler);
			paThread.start();
		}
	}

    /**
     * Closes every repeater connection and removes its entry while iterating the key set;
     * ConcurrentHashMap iterators allow removal during iteration. An exception from one close
     * stops the loop, leaving the later entries open and in the map.
     */
    protected void closeAllSocket() {
        try {
            if (repeaterConcurrentHashMap != null) {
                for (Iterator iter = repeaterConcurrentHashMap.keySet().iterator(); iter.hasNext(); ) {
                    String key = iter.next().toString();
                    RepeaterContorlUnit repeaterContorlUnit = repeaterConcurrentHashMap.get(key);
                    repeaterContorlUnit.close();
                    repeaterConcurrentHashMap.remove(key);
                }
            }
        } catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
        }
    }

    /**
     * Asks every cached unit to connect again without changing its settings.
     */
    protected void reConnectAllSocket() {
        if (repeaterConcurrentHashMap != null) {
            for (Iterator iter = repeaterConcurrentHashMap.keySet().iterator(); iter.hasNext(); ) {
                String key = iter.next().toString();
                RepeaterContorlUnit repeaterContorlUnit = repeaterConcurrentHashMap.get(key);
                repeaterContorlUnit.initStart2Connect(false);
            }
        }
    }

    /**
     * Runs on ResetRepeaterServiceEvent, posted on a Wi-Fi address change or a switch to mobile
     * data. For each of the account's repeaters whose stored SSID equals the phone's current SSID,
     * an existing unit reconnects and a missing one is created from the database row and
     * connected. Repeaters on other networks, and their units, are left untouched.
     */
    protected void resetThisSocket() {

        if (repeaterConcurrentHashMap != null) {
            List<Repeater> repeaterList = RepearterDaoImpl.getInstance().findListByAccount(SharedPreferencesUtils.getInstance().getUserName());

            for (Repeater repeater : repeaterList) {
                if (!RemoteUtils.isEmpty(repeater.getWifiSsId())
                        && repeater.getWifiSsId().equals(RemoteUtils.getInstance().getSSid())) {
                    LogUtil.e("" + repeater.getWifiSsId() + " " + repeater.getRepeateruuId() + "  " + repeater.getRepeaterIp());
                    if (!repeaterConcurrentHashMap.containsKey(repeater.getRepeateruuId())) {
                        // Replies become a RepeaterResponseEvent copied from the unit's current
                        // request (getEvent); with no current request the reply is dropped.
                        RepeaterContorlUnit repeaterContorlUnit = new RepeaterContorlUnit() {
                            @Override
                            public void onSocketResponseS(ConnectStatus connectStatus, short[] bytes, int read, int sendmodule) {
                                RepeaterResponseEvent repeaterResponseEvent = getRepeaterResponseEventFromReq(getEvent());
                                if (repeaterResponseEvent != null) {
                                    execReceivSocketResponseBytes(this, repeaterResponseEvent, connectStatus, bytes, read, sendmodule);
                                }
                            }
                        };
                        // Port 8006 is the port used for every repeater connection in this class.
                        repeaterContorlUnit.setRepeaterPort("8006");
                        repeaterContorlUnit.setRepeaterIp(repeater.getRepeaterIp());
                        repeaterContorlUnit.setRepeaterValue(repeater.getRepeaterValue());
                        repeaterContorlUnit.setRepeaterKey(repeater.getRepeaterKey());
                        repeaterContorlUnit.setRepeaterMac(repeater.getRepeaterMac());
                        repeaterContorlUnit.setRepeaterName(repeater.getRepeaterName());
                        repeaterContorlUnit.setRepeateruuId(repeater.getRepeateruuId());
                        repeaterContorlUnit.initStart2Connect(false);
                        repeaterConcurrentHashMap.put(repeater.getRepeateruuId(), repeaterContorlUnit);
                    } else {
                        // A cached unit keeps its stored IP; only resetRepeatorService moves a
                        // unit to a new address.
                        RepeaterContorlUnit repeaterContorlUnit = repeaterConcurrentHashMap.get(repeater.getRepeateruuId());
                        if (repeaterContorlUnit != null) {
                            repeaterContorlUnit.initStart2Connect(false);
                        }
                    }
                }
            }
        }
    }

    /**
     * Handler of InitRepeaterServiceEvent: closes and forgets all connections, then opens one for
     * each repeater whose stored SSID matches the current SSID and whose status is 1. The map was
     * just cleared, so the status-0 branch below only finds a unit that this same loop added
     * earlier for the same uuid.
     */
    private void initRepeatorServiceX() {
        closeAllSocket();
        repeaterConcurrentHashMap.clear();
        List<Repeater> repeaterList = RepearterDaoImpl.getInstance().findListByAccount(SharedPreferencesUtils.getInstance().getUserName());
        for (Repeater repeater : repeaterList) {
            if (!RemoteUtils.isEmpty(repeater.getWifiSsId()) && repeater.getWifiSsId().equals(RemoteUtils.getInstance().getSSid())
                    && repeater.getStatus() == 1 && !repeaterConcurrentHashMap.containsKey(repeater.getRepeateruuId())) {
                RepeaterContorlUnit repeaterContorlUnit = new RepeaterContorlUnit() {
                    @Override
                    public void onSocketResponseS(ConnectStatus connectStatus, short[] bytes, int read, int sendmodule) {
                        RepeaterResponseEvent repeaterResponseEvent = getRepeaterResponseEventFromReq(getEvent());
                        if (repeaterResponseEvent != null) {
                            execReceivSocketResponseBytes(this, repeaterResponseEvent, connectStatus, bytes, read, sendmodule);
                        }
                    }
                };
                repeaterContorlUnit.setRepeaterPort("8006");
                repeaterContorlUnit.setRepeaterIp(repeater.getRepeaterIp());
                repeaterContorlUnit.setRepeaterValue(repeater.getRepeaterValue());
                repeaterContorlUnit.setRepeaterKey(repeater.getRepeaterKey());
                repeaterContorlUnit.setRepeaterMac(repeater.getRepeaterMac());
                repeaterContorlUnit.setRepeaterName(repeater.getRepeaterName());
                repeaterContorlUnit.setRepeateruuId(repeater.getRepeateruuId());
                repeaterContorlUnit.initStart2Connect(false);
                repeaterConcurrentHashMap.put(repeater.getRepeateruuId(), repeaterContorlUnit);
            } else if (repeater.getStatus() == 0 && repeaterConcurrentHashMap.containsKey(repeater.getRepeateruuId())) {
                // destorySelf, not close, is used here before the entry is removed.
                RepeaterContorlUnit tmpRepeaterContorlUnit = repeaterConcurrentHashMap.get(repeater.getRepeateruuId());
                if (tmpRepeaterContorlUnit != null) {
                    LogUtil.e(repeater.getRepeateruuId() + "");
                    tmpRepeaterContorlUnit.destorySelf();
                    repeaterConcurrentHashMap.remove(repeater.getRepeateruuId());
                }
            }

        }
        LogUtil.e(getClass().getSimpleName(), "initRepeatorService>size>" + repeaterList.size());
    }

    /**
     * Runs after every LocalSyncDoneEvent and ConfigSyncDoneEvent. It adds units for current-SSID
     * repeaters not yet in the map, and for any repeater that already has a unit it updates the
     * MAC and, when the stored IP differs, moves the unit to the new IP and reconnects. Unlike
     * initRepeatorServiceX nothing is closed or removed, and the status is not checked.
     */
    private void resetRepeatorService() {
        List<Repeater> repeaterList = RepearterDaoImpl.getInstance().findListByAccount(SharedPreferencesUtils.getInstance().getUserName());
        for (Repeater repeater : repeaterList) {
            if (!RemoteUtils.isEmpty(repeater.getWifiSsId()) && repeater.getWifiSsId().equals(RemoteUtils.getInstance().getSSid())
                    && !repeaterConcurrentHashMap.containsKey(repeater.getRepeateruuId())) {
                RepeaterContorlUnit repeaterContorlUnit = new RepeaterContorlUnit() {
                    @Override
                    public void onSocketResponseS(ConnectStatus connectStatus, short[] bytes, int read, int sendmodule) {
                        RepeaterResponseEvent repeaterResponseEvent = getRepeaterResponseEventFromReq(getEvent());
                        if (repeaterResponseEvent != null) {
                            execReceivSocketResponseBytes(this, repeaterResponseEvent, connectStatus, bytes, read, sendmodule);
                        }
                    }
                };
                repeaterContorlUnit.setRepeaterPort("8006");
                repeaterContorlUnit.setRepeaterIp(repeater.getRepeaterIp());
                repeaterContorlUnit.setRepeaterValue(repeater.getRepeaterValue());
                repeaterContorlUnit.setRepeaterKey(repeater.getRepeaterKey());
                repeaterContorlUnit.setRepeaterMac(repeater.getRepeaterMac());
                repeaterContorlUnit.setRepeaterName(repeater.getRepeaterName());
                repeaterContorlUnit.setRepeateruuId(repeater.getRepeateruuId());
                repeaterContorlUnit.initStart2Connect(false);
                repeaterConcurrentHashMap.put(repeater.getRepeateruuId(), repeaterContorlUnit);
            } else {
                RepeaterContorlUnit tmpRepeaterContorlUnit = repeaterConcurrentHashMap.get(repeater.getRepeateruuId());
                if (tmpRepeaterContorlUnit != null) {
                    tmpRepeaterContorlUnit.setRepeaterMac(repeater.getRepeaterMac());
                    // Reconnection happens only on an IP change; a unit whose IP still matches
                    // keeps its connection.
                    if (!tmpRepeaterContorlUnit.getRepeaterIp().equals(repeater.getRepeaterIp())) {
                        tmpRepeaterContorlUnit.setRepeaterIp(repeater.getRepeaterIp());
                        tmpRepeaterContorlUnit.setRepeaterMac(repeater.getRepeaterMac());
                        LogUtil.e("" + tmpRepeaterContorlUnit);
                        tmpRepeaterContorlUnit.initStart2Connect(false);
                        repeaterConcurrentHashMap.put(repeater.getRepeateruuId(), tmpRepeaterContorlUnit);
                    }
                }
            }
        }
        LogUtil.e(getClass().getSimpleName(), "resetRepeatorService>size>" + repeaterList.size());
    }

    /**
     * Removes the map entry whose key equals the unit's uuid and closes the unit; a unit stored
     * under another key is not found.
     */
    private void removeRepeaterContorUntil(RepeaterContorlUnit repeaterContorlUnit) {
        try {

            if (repeaterConcurrentHashMap != null) {
                for (Iterator iter = repeaterConcurrentHashMap.keySet().iterator(); iter.hasNext(); ) {
                    String key = iter.next().toString();
                    if (key.equals(repeaterContorlUnit.getRepeateruuId())) {
                        LogUtil.e("" + key + " " + repeaterContorlUnit.getUnitId());
                        repeaterConcurrentHashMap.remove(key);
                        repeaterContorlUnit.close();
                    }

                }
            }
        } catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
        }
    }

    /**
     * Turns raw bytes read by a repeater unit into a RepeaterResponseEvent. sendmodule, set by the
     * sending call, picks the rule: 1 collects system-config fragments and unwraps their records,
     * 2 (used by syncTimingMsg) and 0 pass the bytes through with code 1. Each event is posted
     * under its tag when useTag is set and the tag is registered in BusTagConstats, otherwise
     * untagged. Except for the two early returns in mode 1, the unit is then closed and removed
     * from the map, so the next request opens a new connection.
     */
    private void execReceivSocketResponseBytes(RepeaterContorlUnit repeaterContorlUnit,
                                               RepeaterResponseEvent repeaterResponseEvent, ConnectStatus connectStatus, short[] bytes, int read, int sendmodule) {
        LogUtil.e("  read=" + read + " sendmodule=" + sendmodule + " execReceivSocketResponseBytes收到::" + TLVParseUtils.getInstance().toHexString(bytes) + " >>>" + repeaterContorlUnit);
        if (1 == sendmodule) {
            if (read > 0) {
                // A fixed 8-byte reply is answered with an empty payload
                if (read == 8 && bytes[0] == 0x0a &&
                        bytes[1] == 0x06 && bytes[2] == 0x00 && bytes[3] == 0x05 &&
                                (bytes[4] == 0x00 & bytes[5] == 0x35)) {


                    ByteOperatorVo byteTotalOperatorAddHead = new ByteOperatorVo(1);
                    byteTotalOperatorAddHead.addArrayBytes(new byte[]{});
                    repeaterResponseEvent.setResponseCode(1);
                    repeaterResponseEvent.setResponseData(byteTotalOperatorAddHead.getByteData());
                    repeaterResponseEvent.setResponseDataLen(byteTotalOperatorAddHead.getLen());
                    repeaterResponseEvent.setConnectStatus(connectStatus);
                    if (repeaterResponseEvent.isUseTag()
                            && !RemoteUtils.isEmpty(repeaterResponseEvent.getTag())
                            && BusTagConstats.isExistBusTag(repeaterResponseEvent.getTag())
                            ) {
                        EventBus.getDefault().post(repeaterResponseEvent, repeaterResponseEvent.getTag());
                    } else {
                        EventBus.getDefault().post(repeaterResponseEvent);
                    }
                    // This early return resets the send mode and fragments but neither closes the
                    // unit nor removes it from the map.
                    repeaterContorlUnit.resetSendmodule();
                    repeaterContorlUnit.getReadByteTmp().clear();
                    return;

                }
                // Fragments are de-duplicated by length and first two bytes, so a repeated
                // delivery of the same fragment is stored once.
                boolean isExist = false;
                int i;
                for (i = 0; i < repeaterContorlUnit.getReadByteTmp().size(); i++) {
                    if (repeaterContorlUnit.getReadByteTmp().get(i).getDataLen() == read && repeaterContorlUnit.getReadByteTmp().get(i).getDataBytes()[0] == bytes[0]
                            && repeaterContorlUnit.getReadByteTmp().get(i).getDataBytes()[1] == bytes[1]
                            ) {
                        isExist = true;
                        break;
                    }

                }
                if (!isExist) {
                    repeaterContorlUnit.getReadByteTmp().add(new ReadSysConfigVo(read, bytes));
                }
                // Only when the unit reports the whole configuration has arrived
                // (isReturnAllConfig) are the fragments joined in arrival order and decoded;
                // otherwise the fragment is kept and control falls through to closing the unit.
                if (repeaterContorlUnit.getReadByteTmp().size() > 0 && repeaterContorlUnit.isReturnAllConfig()) {
                    ByteOperatorVo byteTotalOperatorVo = new ByteOperatorVo(1);
                    for (i = 0; i < repeaterContorlUnit.getReadByteTmp().size(); i++) {
                        byte[] dataTemp = new byte[repeaterContorlUnit.getReadByteTmp().get(i).getDataLen()];
                        System.arraycopy(repeaterContorlUnit.getReadByteTmp().get(i).getDataBytes(), 0
                                , dataTemp, 0, repeaterContorlUnit.getReadByteTmp().get(i).getDataLen());
                        byteTotalOperatorVo.addArrayBytes(dataTemp);
                    }
                    ByteOperatorVo byteReturnOperatorVo = new ByteOperatorVo(1);
                    short[] allBytes = byteTotalOperatorVo.getByteData();
                    int position = 0;
                    boolean returnSuccess = false;
                    // A joined buffer starting 0b 02 is a list of records: bytes 6–7 of a record
                    // hold its length n, its data starts at byte 8, and the next record starts n +
                    // 9 bytes later. Example: n = 3 at position 0 copies bytes 8–10 and moves to
                    // 12; a 12-byte buffer then ends the loop.
                    if (allBytes[0] == 0x0b && allBytes[1] == 0x02) {
                        returnSuccess = true;
                        short dataLen;

                        short[] btmp = new short[2];
                        while ((position + 7 < allBytes.length)) {
                            btmp[0] = allBytes[position + 6];
                            btmp[1] = allBytes[position + 7];
                            dataLen = TLVParseUtils.getInstance().byteArrayToShort(btmp);
                            // A negative length, or one whose data would reach the last byte of
                            // the buffer, ends the whole method without posting and without
                            // closing the unit.
                            if (dataLen < 0 || (position + 7 + dataLen + 1) >= allBytes.length) {
                                return;
                            }
                            byte[] dataTemp = new byte[dataLen];
                            System.arraycopy(allBytes, position + 7 + 1, dataTemp, 0
                                    , dataLen);

                            byteReturnOperatorVo.addArrayBytes(dataTemp);
                            position = 7 + dataLen + 1 + 1 + position;
                        }
                    }
                    // A decoded buffer is posted with code 1 and the joined record data as
                    // payload.
                    if (returnSuccess) {
                        ByteOperatorVo byteTotalOperatorAddHead = new ByteOperatorVo(1);
                        byteTotalOperatorAddHead.addArrayBytes(new byte[]{});
                        byteTotalOperatorAddHead.addArrayBytes(byteReturnOperatorVo.getByteData());
                        repeaterResponseEvent.setResponseCode(1);
                        repeaterResponseEvent.setResponseData(byteTotalOperatorAddHead.getByteData());
                        repeaterResponseEvent.setResponseDataLen(byteTotalOperatorAddHead.getLen());
                        repeaterResponseEvent.setConnectStatus(connectStatus);
                        if (repeaterResponseEvent.isUseTag()
                                && !RemoteUtils.isEmpty(repeaterResponseEvent.getTag())
                                && BusTagConstats.isExistBusTag(repeaterResponseEvent.getTag())
                                ) {
                            EventBus.getDefault().post(repeaterResponseEvent, repeaterResponseEvent.getTag());
                        } else {
                            EventBus.getDefault().post(repeaterResponseEvent);
                        }
                    } else {
                        // A buffer not starting 0b 02 is returned with code 0 and only the bytes
                        // of the latest read, not the joined fragments.
                        repeaterResponseEvent.setResponseCode(0);
                        repeaterResponseEvent.setResponseData(bytes);
                        repeaterResponseEvent.setResponseDataLen(read);
                        repeaterResponseEvent.setConnectStatus(connectStatus);
                        if (repeaterResponseEvent.isUseTag()
                                && !RemoteUtils.isEmpty(repeaterResponseEvent.getTag())
                                && BusTagConstats.isExistBusTag(repeaterResponseEvent.getTag())
                                ) {
                            EventBus.getDefault().post(repeaterResponseEvent, repeaterResponseEvent.getTag());
                        } else {
                            EventBus.getDefault().post(repeaterResponseEvent);
                        }
                    }
                    // Send mode and fragments are reset before the unit is closed below.
                    repeaterContorlUnit.resetSendmodule();
                    repeaterContorlUnit.getReadByteTmp().clear();
                }
            }
            // Mode 1 ends by closing the unit and removing it from the map, even when the
            // configuration is still incomplete.
            LogUtil.e("" + repeaterContorlUnit.getRepeaterIp() + " " + repeaterContorlUnit.getRepeateruuId());
            repeaterContorlUnit.close();
            removeRepeaterContorUntil(repeaterContorlUnit);
        } else if (2 == sendmodule) {

            // Modes 2 and 0 treat one read as the whole answer: code 1, the bytes and length as
            // read, then close and remove.
            repeaterContorlUnit.getReadByteTmp().clear();
            repeaterResponseEvent.setResponseCode(1);
            repeaterResponseEvent.setResponseData(bytes);
            repeaterResponseEvent.setResponseDataLen(read);
            repeaterResponseEvent.setConnectStatus(connectStatus);
            if (repeaterResponseEvent.isUseTag()
                    && !RemoteUtils.isEmpty(repeaterResponseEvent.getTag())
                    && BusTagConstats.isExistBusTag(repeaterResponseEvent.getTag())
                    ) {
                EventBus.getDefault().post(repeaterResponseEvent, repeaterResponseEvent.getTag());
            } else {
                EventBus.getDefault().post(repeaterResponseEvent);
            }
            repeaterContorlUnit.close();
            removeRepeaterContorUntil(repeaterContorlUnit);
        } else if (0 == sendmodule) {
            repeaterContorlUnit.getReadByteTmp().clear();
            repeaterResponseEvent.setResponseCode(1);
            repeaterResponseEvent.setResponseData(bytes);
            repeaterResponseEvent.setResponseDataLen(read);
            repeaterResponseEvent.setConnectStatus(connectStatus);
            if (repeaterResponseEvent.isUseTag()
                    && !RemoteUtils.isEmpty(repeaterResponseEvent.getTag())
                    && BusTagConstats.isExistBusTag(repeaterResponseEvent.getTag())
                    ) {
                EventBus.getDefault().post(repeaterResponseEvent, repeaterResponseEvent.getTag());
            } else {
                EventBus.getDefault().post(repeaterResponseEvent);
            }
            LogUtil.e("" + repeaterContorlUnit.getRepeaterIp() + " " + repeaterContorlUnit.getRepeateruuId());
            repeaterContorlUnit.close();
            removeRepeaterContorUntil(repeaterContorlUnit);
        }

    }

    /**
     * Finds the account's repeater by MAC and returns a connected unit at newIp, updating the
     * stored row's IP when it differs. If the map has no unit under the row's uuid, one is
     * created, connected and cached; otherwise the map is searched for a unit with the same MAC,
     * which moves to newIp and reconnects only if its IP changed. Returns null for an unknown MAC,
     * or when no cached unit has that MAC.
     */
    private RepeaterContorlUnit getRepeaterContorlUnitByMac(String mac, String newIp) {

        Repeater repeaterNew = RepearterDaoImpl.getInstance().findRepeaterByMacX(mac, SharedPreferencesUtils.getInstance().getUserName());
        if (repeaterNew != null && !repeaterNew.isEmptyRepeater()) {
            if (!repeaterNew.getRepeaterIp().equals(newIp)) {
                repeaterNew.setRepeaterIp(newIp);
                LogUtil.e("" + mac + " newIp=" + newIp);
                RepearterDaoImpl.getInstance().updateRepeater(repeaterNew);
            }

            if (!repeaterConcurrentHashMap.containsKey(repeaterNew.getRepeateruuId())) {
                RepeaterContorlUnit tmpRepeaterContorlUnit = new RepeaterContorlUnit() {
                    @Override
                    public void onSocketResponseS(ConnectStatus connectStatus, short[] bytes, int read, int sendmodule) {
                        RepeaterResponseEvent repeaterResponseEvent = getRepeaterResponseEventFromReq(getEvent());
                        if (repeaterResponseEvent != null) {

                            execReceivSocketResponseBytes(this, repeaterResponseEvent, connectStatus, bytes, read, sendmodule);
                        }
                    }
                };
                tmpRepeaterContorlUnit.setRepeaterPort("8006");
                tmpRepeaterContorlUnit.setRepeaterIp(newIp);
                tmpRepeaterContorlUnit.setRepeaterValue(repeaterNew.getRepeaterValue());
                tmpRepeaterContorlUnit.setRepeaterKey(repeaterNew.getRepeaterKey());
                tmpRepeaterContorlUnit.setRepeaterMac(repeaterNew.getRepeaterMac());
                tmpRepeaterContorlUnit.setRepeaterName(repeaterNew.getRepeaterName());
                tmpRepeaterContorlUnit.setRepeateruuId(repeaterNew.getRepeateruuId());
                tmpRepeaterContorlUnit.initStart2Connect(false);
                repeaterConcurrentHashMap.put(repeaterNew.getRepeateruuId(), tmpRepeaterContorlUnit);
                return tmpRepeaterContorlUnit;

            } else {
                for (Iterator<String> iterator = repeaterConcurrentHashMap.keySet().iterator(); iterator
                        .hasNext(); ) {
                    String key = String.valueOf(iterator.next());

                    if (repeaterConcurrentHashMap.get(key).getRepeaterMac().equals(mac)) {
                        RepeaterContorlUnit tmpRepeaterContorlUnit = repeaterConcurrentHashMap.get(key);
                        if (!tmpRepeaterContorlUnit.getRepeaterIp().equals(newIp)) {
                            LogUtil.e("" + mac + " newIp=" + newIp);
                            tmpRepeaterContorlUnit.setRepeaterIp(newIp);
                            tmpRepeaterContorlUnit.initStart2Connect(false);
                        }
                        return tmpRepeaterContorlUnit;
                    }

                }

            }
        }
        return null;
    }

	/**
	 * 根据网关的uuid获取网关对象
     * @param repeaterUuid
     */
	private RepeaterContorlUnit getRepeaterContorlUnitByUuid(String repeaterUuid) {

		//首先从本地服务当中去找
		RepeaterContorlUnit repeaterContorlUnit = null;
		// Returns a unit for the uuid: a cached one is asked to connect again and returned;
		// otherwise one is built from the account's repeater row, connected and cached; null when
		// the account has no such repeater, and the callers then build one from the request's IP
		// and MAC.
		Iterator iterator = repeaterConcurrentHashMap.keySet().iterator();
		while (iterator.hasNext()) {
			repeaterContorlUnit = repeaterConcurrentHashMap.get(iterator.next());
			if (repeaterContorlUnit != null) {
				if (repeaterUuid.equals(repeaterContorlUnit.getRepeateruuId())) {
					repeaterContorlUnit.initStart2Connect(false);
					LogUtil.e("a>>>repeaterunit>");
					return repeaterContorlUnit;
				}
			}
		}

		//本地服务去找没有找到，通过uuid去数据库去取相应的模块信息，据说有就新建并且添加到本地服务列表当中
		Repeater repeaterNew = RepearterDaoImpl.getInstance().findRepeaterByUUid(repeaterUuid, SharedPreferencesUtils.getInstance().getUserName());
		if (repeaterNew != null && !repeaterNew.isEmptyRepeater()) {
			//为空的情况下，新建对象并且将这个对象放在到列表当中去
			if (!repeaterConcurrentHashMap.containsKey(repeaterNew.getRepeateruuId())) {
				//获取对应的模块的对象（新建一个）


				repeaterContorlUnit = new RepeaterContorlUnit() {
					@Override
					public void onSocketResponseS(ConnectStatus reasonId, short[] sourceBytesData, int length , int blueI) {
						RepeaterResponseEvent mRepeaterResponseEvent = getRepeaterResponseEventFromReq(getEvent());
						if(mRepeaterResponseEvent!=null){
							execReceivSocketResponseBytes(this,mRepeaterResponseEvent, reasonId,sourceBytesData,length,blueI);
						}
					}
				};
				repeaterContorlUnit.setRepeaterPort("8006");
				repeaterContorlUnit.setRepeaterIp(repeaterNew.getRepeaterIp());
				repeaterContorlUnit.setRepeaterValue(repeaterNew.getRepeaterValue());
				repeaterContorlUnit.setRepeaterKey(repeaterNew.getRepeaterKey());
				repeaterContorlUnit.setRepeaterMac(repeaterNew.getRepeaterMac());
				repeaterContorlUnit.setRepeaterName(repeaterNew.getRepeaterName());
				repeaterContorlUnit.setRepeateruuId(repeaterNew.getRepeateruuId());
				repeaterContorlUnit.initStart2Connect(false);

				repeaterConcurrentHashMap.put(repeaterNew.getRepeateruuId(), repeaterContorlUnit);
				LogUtil.e("b>>>repeaterunit>");
			} else {
				LogUtil.e("c>>>repeaterunit>");
				repeaterContorlUnit = repeaterConcurrentHashMap.get(repeaterNew.getRepeateruuId());
			}
		} else {
			repeaterContorlUnit = null;
		}
		return repeaterContorlUnit;
	}

	/**
	 * 分区数据写入
	 *
	 * @param sendbytesX
	 * @param repeaterContorlUnitY
	 * @return
	 * ps:数据写之前要对数据进行转义
	 */
	private List<Short[]> writeRepeaterInfoSplitAreaY(short[] sendbytesX, RepeaterContorlUnit repeaterContorlUnitY,short liuSH) {
		try {
			List<Short> writeByteList = new ArrayList<Short>();
			for (int i = 4; i < sendbytesX.length - 1; i++) {
				//去掉包头，包尾，frameID
				writeByteList.add(sendbytesX[i]);
			}
			List<Short[]> splitPackBList = new ArrayList<Short[]>();
			int maxLen = writeByteList.size();
			List<Short> tmpByteList = new ArrayList<Short>();
			for (int i = 0; i < maxLen ; i++) {
				Short byteTmp=writeByteList.get(i);
				//转义
			    Short[] replaceBytes= new XEncryptByteUtil().replaceCharacterByte(new Short[]{byteTmp});
				tmpByteList.addAll(Arrays.asList(replaceBytes));
				if(tmpByteList.size()>=950) {//满950字节分一包
					splitPackBList.add(tmpByteList.toArray(new Short[tmpByteList.size()]));
					tmpByteList.clear();
				}
				if (i == maxLen - 1) {
					splitPackBList.add(tmpByteList.toArray(new Short[tmpByteList.size()]));
					tmpByteList.clear();
					break;
				}
			}
			return new ArrayList<>();
		} catch (Exception ex) {
			LogUtil.e(Log.getStackTraceString(ex));
		}
		return null;
	}

	/**
	 * 暂不支持有线控制方式
	 * 分区数据写入
	 *
	 * @param sendbytesX
	 * @param repeaterContorlUnitY
	 */
	private void writeRepeaterInfoSplitArea(byte[] sendbytesX, RepeaterContorlUnit repeaterContorlUnitY) {

		// Replies at once with code 0 and the not-supported message, posted untagged; nothing is
		// sent to the repeater.
		RepeaterResponseEvent myTempEvent = getRepeaterResponseEventFromReq(repeaterContorlUnitY.getEvent());
		if(myTempEvent!=null)
		{
			myTempEvent.setResponseCode(0);
			myTempEvent.setResponseMessage(getString(R.string.t_notsupportwriteway));
			EventBus.getDefault().post(myTempEvent);
		}
	}

	/**
	 * 网关远程控制密码修改
	 * @param event
     */
	private void toSetRepeaterRemotePwd(RepeaterRequestEvent event){
		//网关对象
		RepeaterContorlUnit repeaterContorlUnit = getRepeaterContorlUnitByUuid(event.getRepeaterUuid());
		// Fallback unit for a repeater unknown locally, built from the request's IP, MAC and uuid
		// and cached; the request handlers below use the same fallback.
		if (repeaterContorlUnit == null) {
			//没有
			repeaterContorlUnit = new RepeaterContorlUnit() {
				@Override
				public void onSocketResponseS(ConnectStatus reasonId, short[] sourceBytesData, int length, int blueI) {
					RepeaterResponseEvent mRepeaterResponseEvent = getRepeaterResponseEventFromReq(getEvent());
					if (mRepeaterResponseEvent != null) {
						execReceivSocketResponseBytes(this, mRepeaterResponseEvent, reasonId, sourceBytesData, length, blueI);
					}
				}
			};
			repeaterContorlUnit.setRepeaterPort("8006");
			repeaterContorlUnit.setRepeaterIp(event.getNewMouleIp());
			repeaterContorlUnit.setRepeaterMac(event.getMac());
			repeaterContorlUnit.setRepeateruuId(event.getRepeaterUuid());
			repeaterContorlUnit.initStart2Connect(false);
			repeaterConcurrentHashMap.put(event.getRepeaterUuid(), repeaterContorlUnit);
		}
		//数据拼接
		repeaterContorlUnit.setEvent(event);
		Packet packet = new Packet();
		TLVParseUtils.getInstance().stringTobytes(event.getRequestData().toString());
		LogUtil.e("密码22==******");
		// The trimmed password text is encrypted, wrapped in the set-password TLV with capacity
		// 4096, escaped, framed with head and tail bytes, and sent with a 10 s timeout.
		byte[] sendBytes = EncryptPassword.encrypt(event.getRequestData().toString().trim());
		ByteOperatorVo codeByteVo = new ByteOperatorVo(1);
		codeByteVo.setByteData(sendBytes);
		codeByteVo.setLen(sendBytes.length);
		LogUtil.e("加密业务==" + TLVParseUtils.getInstance().toHexString(sendBytes));
		codeByteVo = TLVParseUtils.getInstance().builderSetRepeaterPWD(codeByteVo, 4096);
		Short[] toByte = new XEncryptByteUtil().replaceCharacterByte(XEncryptByteUtil.getInstance().toObjects(codeByteVo.getByteData()));
		LogUtil.e("转义后:" + TLVParseUtils.getInstance().toHexString(toByte));
		Short[] addHFByte = new XEncryptByteUtil().addHeadAndFoot2Byte(toByte);//增加包头包尾
		LogUtil.e("加包头包尾后:" + TLVParseUtils.getInstance().toHexString(addHFByte));
		packet.setdata(XEncryptByteUtil.getInstance().toPrimitives(addHFByte));
		LogUtil.e("更新远程密码" + "==sendPacket==" + TLVParseUtils.getInstance().toHexString(codeByteVo.getByteData()));
		repeaterContorlUnit.sendPacket(packet, 10000L);
	}

	/**
	 * 网关学习模式设置
	 * @param event
	 */
	private void setRepeaterStudymode(RepeaterRequestEvent event){
		RepeaterContorlUnit repeaterContorlUnit = getRepeaterContorlUnitByUuid(event.getRepeaterUuid());
		if (repeaterContorlUnit == null) {
			//没有
			repeaterContorlUnit = new RepeaterContorlUnit() {
				@Override
				public void onSocketResponseS(ConnectStatus reasonId, short[] sourceBytesData, int length, int blueI) {
					RepeaterResponseEvent mRepeaterResponseEvent = getRepeaterResponseEventFromReq(getEvent());
					if (mRepeaterResponseEvent != null) {
						execReceivSocketResponseBytes(this, mRepeaterResponseEvent, reasonId, sourceBytesData, length, blueI);
					}
				}
			};
			repeaterContorlUnit.setRepeaterPort("8006");
			repeaterContorlUnit.setRepeaterIp(event.getNewMouleIp());
			repeaterContorlUnit.setRepeateruuId(event.getRepeaterUuid());
			repeaterContorlUnit.setRepeaterMac(event.getMac());
			repeaterContorlUnit.initStart2Connect(false);
			repeaterConcurrentHashMap.put(event.getRepeaterUuid(), repeaterContorlUnit);
		}
		//数据拼接
		repeaterContorlUnit.setEvent(event);
		Packet packet = new Packet();
		// The request id is split into two bytes for the study-mode command, which is sent as
		// TLVServiceImpl returns it, with no escaping or framing step here.
		short clientReqByte[] = TLVParseUtils.getInstance().shortToByteArray(event.getClientRequestId());
		Short[] sendByte = TLVServiceImpl.getInstance().toSetRepeaterInStudyMode(clientReqByte[0],clientReqByte[1]);
		LogUtil.e("业务==" + TLVParseUtils.getInstance().toHexString(sendByte));
		packet.setdata(XEncryptByteUtil.getInstance().toPrimitives(sendByte));
		repeaterContorlUnit.sendPacket(packet, 10000L);
	}

	/**
	 * 网关读取模式设置
	 * @param event
	 */
	private void setRepeaterReadmode(RepeaterRequestEvent event){
		RepeaterContorlUnit repeaterContorlUnit = getRepeaterContorlUnitByUuid(event.getRepeaterUuid());
		if (repeaterContorlUnit == null) {
			//没有
			repeaterContorlUnit = new RepeaterContorlUnit() {
				@Override
				public void onSocketResponseS(ConnectStatus reasonId, short[] sourceBytesData, int length, int blueI) {
					RepeaterResponseEvent mRepeaterResponseEvent = getRepeaterResponseEventFromReq(getEvent());
					if (mRepeaterResponseEvent != null) {
						execReceivSocketResponseBytes(this, mRepeaterResponseEvent, reasonId, sourceBytesData, length, blueI);
					}
				}
			};
			repeaterContorlUnit.setRepeaterPort("8006");
			repeaterContorlUnit.setRepeaterIp(event.getNewMouleIp());
			repeaterContorlUnit.setRepeateruuId(event.getRepeaterUuid());
			repeaterContorlUnit.setRepeaterMac(event.getMac());
			repeaterContorlUnit.initStart2Connect(false);
			repeaterConcurrentHashMap.put(event.getRepeaterUuid(), repeaterContorlUnit);
		}
		//数据拼接
		repeaterContorlUnit.setEvent(event);
		// Read mode is handed to the unit with a 25 s timeout instead of a built packet.
		repeaterContorlUnit.setRepeaterInReadMode(25000L);
	}

	/**
	 * 从服务里面移除网关对象
	 * @param event
     */
	private void removeRepeaterFromService(RepeaterRequestEvent event){
		// The lookup reconnects a cached unit, or builds and connects one from the database row,
		// before it is destroyed and removed; nothing is created when the repeater is unknown.
		RepeaterContorlUnit repeaterContorlUnit = getRepeaterContorlUnitByUuid(event.getRepeaterUuid());
		if (repeaterContorlUnit != null) {
			repeaterContorlUnit.destorySelf();
			repeaterConcurrentHashMap.remove(repeaterContorlUnit.getRepeateruuId());
			LogUtil.e(" 从服务器中删除该设备===");
		}
	}

	/**
	 * 从服务里面移除所有的网关对象
	 * @param event
	 */
	private void removeAllRepeaterFromService(RepeaterRequestEvent event){
		// Destroys every cached unit, then clears the map in one step.
		for(RepeaterContorlUnit repeaterContorlUnit : repeaterConcurrentHashMap.values()){
			if(repeaterContorlUnit!=null)
			{
				repeaterContorlUnit.destorySelf();
			}
		}
		LogUtil.e(" 从服务器中删除该所有所有=====设备===");
		repeaterConcurrentHashMap.clear();
	}

	/**
	 * 同步定时器的信息
	 * @param event
     */
	private void syncTimingMsg(RepeaterRequestEvent event){
		RepeaterContorlUnit repeaterContorlUnit = getRepeaterContorlUnitByUuid(event.getRepeaterUuid());
		if (repeaterContorlUnit == null) {
			//没有
			repeaterContorlUnit = new RepeaterContorlUnit() {
				@Override
				public void onSocketResponseS(ConnectStatus reasonId, short[] sourceBytesData, int length, int blueI) {
					RepeaterResponseEvent mRepeaterResponseEvent = getRepeaterResponseEventFromReq(getEvent());
					if (mRepeaterResponseEvent != null) {
						execReceivSocketResponseBytes(this, mRepeaterResponseEvent, reasonId, sourceBytesData, length, blueI);
					}
				}
			};
			repeaterContorlUnit.setRepeaterPort("8006");
			repeaterContorlUnit.setRepeaterIp(event.getNewMouleIp());
			repeaterContorlUnit.setRepeateruuId(event.getRepeaterUuid());
			repeaterContorlUnit.setRepeaterMac(event.getMac());
			repeaterContorlUnit.initStart2Connect(false);
			repeaterConcurrentHashMap.put(event.getRepeaterUuid(), repeaterContorlUnit);
		}
		//数据拼接
		repeaterContorlUnit.setEvent(event);
		// requestData must be a ready short[] frame; it is sent unchanged with send mode 2, so the
		// reply takes the pass-through branch of execReceivSocketResponseBytes and the unit is
		// closed afterwards.
		short sendByte[] = (short[]) event.getRequestData();
		LogUtil.e("发送数据长度:" + sendByte.length);
		LogUtil.e("写入数据>:" + TLVParseUtils.getInstance().toHexString(sendByte));
		Packet packetX = new Packet();
		packetX.setdata(sendByte);
		repeaterContorlUnit.sendPacket(packetX, 10000L,2);
	}

	/**
	 * 执行情景
	 * @param event
     */
	private void doExecScene(RepeaterRequestEvent event) throws Exception{
		RepeaterContorlUnit repeaterContorlUnit = getRepeaterContorlUnitByUuid(event.getRepeaterUuid());
		if (repeaterContorlUnit == null) {
			//没有
			repeaterContorlUnit = new RepeaterContorlUnit() {
				@Override
				public void onSocketResponseS(ConnectStatus reasonId, short[] sourceBytesData, int length, int blueI) {
					RepeaterResponseEvent mRepeaterResponseEvent = getRepeaterResponseEventFromReq(getEvent());
					if (mRepeaterResponseEvent != null) {
						execReceivSocketResponseBytes(this, mRepeaterResponseEvent, reasonId, sourceBytesData, length, blueI);
					}
				}
			};
			repeaterContorlUnit.setRepeaterPort("8006");
			repeaterContorlUnit.setRepeaterIp(event.getNewMouleIp());
			repeaterContorlUnit.setRepeaterMac(event.getMac());
			repeaterContorlUnit.setRepeateruuId(event.getRepeaterUuid());
			repeaterContorlUnit.initStart2Connect(false);
			repeaterConcurrentHashMap.put(event.getRepeaterUuid(), repeaterContorlUnit);
		}
		//数据拼接
		repeaterContorlUnit.setEvent(event);
		Packet packet = new Packet();
		// requestData is read as a JSON array of numbers: "[1,2,3]" becomes {1, 2, 3}. When
		// getArray returns null, four zero bytes are sent instead. The bytes are then escaped and
		// framed before sending.
		short[] sendBytes =new short[]{0,0,0,0};
		String requestdata = String.valueOf(event.getRequestData());
		LogUtil.e("requestdata="+requestdata);
		JSONArray jsonArray = JsonUtils.getArray(requestdata);
		if (jsonArray != null) {
			sendBytes = new short[jsonArray.length()];
			for(int i=0;i<jsonArray.length();i++) {
				sendBytes[i] = Short.valueOf(jsonArray.get(i).toString());
			}
		}
		Short[] toByte = new XEncryptByteUtil().replaceCharacterByte(XEncryptByteUtil.getInstance().toObjects(sendBytes)); //字节转义
		LogUtil.e("转义后:" + TLVParseUtils.getInstance().toHexString(toByte));
		Short[] addHFByte = new XEncryptByteUtil().addHeadAndFoot2Byte(toByte);//增加包头包尾
		LogUtil.e("加包头包尾后:" + TLVParseUtils.getInstance().toHexString(addHFByte));
		packet.setdata(XEncryptByteUtil.getInstance().toPrimitives(addHFByte));
		LogUtil.e("执行情景==sendPacket==" + TLVParseUtils.getInstance().toHexString(addHFByte));
		repeaterContorlUnit.sendPacket(packet, 10000L);
	}

	/**
	 * 设置电价模版
	 * @param event
	 */
	private void getElctrilTemplate(RepeaterRequestEvent event){
		// Raw short[] request data is sent unchanged with a 10 s timeout.
		RepeaterContorlUnit repeaterContorlUnit = getRepeaterContorlUnitByUuid(event.getRepeaterUuid());
		if (repeaterContorlUnit == null) {
			//没有
			repeaterContorlUnit = new RepeaterContorlUnit() {
				@Override
				public void onSocketResponseS(ConnectStatus reasonId, short[] sourceBytesData, int length, int blueI) {
					RepeaterResponseEvent mRepeaterResponseEvent = getRepeaterResponseEventFromReq(getEvent());
					if (mRepeaterResponseEvent != null) {
						execReceivSocketResponseBytes(this, mRepeaterResponseEvent, reasonId, sourceBytesData, length, blueI);
					}
				}
			};
			repeaterContorlUnit.setRepeaterPort("8006");
			repeaterContorlUnit.setRepeaterIp(event.getNewMouleIp());
			repeaterContorlUnit.setRepeateruuId(event.getRepeaterUuid());
			repeaterContorlUnit.setRepeaterMac(event.getMac());
			repeaterContorlUnit.initStart2Connect(false);
			repeaterConcurrentHashMap.put(event.getRepeaterUuid(), repeaterContorlUnit);
		}
		//数据拼接
		repeaterContorlUnit.setEvent(event);
		short sendByte[] = (short[]) event.getRequestData();
		LogUtil.e("发送数据长度:" + sendByte.length);
		LogUtil.e("写入数据>:" + TLVParseUtils.getInstance().toHexString(sendByte));
		Packet packetX = new Packet();
		packetX.setdata(sendByte);
		repeaterContorlUnit.sendPacket(packetX, 10000L);
	}

    /**
     * 设置中继器主人用户
     *
     * @param event 请求内容
     */
    private void setRepeaterMasterRepeaterVo(final RepeaterRequestEvent event) {
        // Finds the repeater by MAC first, then by uuid, and creates and caches a unit from the
        // request when both fail. An existing unit moves to the request's IP when it differs
        // (case-insensitive compare) and reconnects in either case; the owner frame is then sent
        // with a 6 s timeout.
        RepeaterContorlUnit repeaterContorlUnitX = getRepeaterContorlUnitByMac(event.getMac(), event.getNewMouleIp());
        LogUtil.e("根据mac取得:" + (repeaterContorlUnitX != null ? repeaterContorlUnitX.getRepeateruuId() : " null"));
        if (repeaterContorlUnitX == null) {
            repeaterContorlUnitX = getRepeaterContorlUnitByUuid(event.getRepeaterUuid());
        }
        LogUtil.e("根据uuid取得:" + (repeaterContorlUnitX != null ? repeaterContorlUnitX.getRepeateruuId() : " null"));
        if (repeaterContorlUnitX == null) {
            LogUtil.e("repeaterContorlUnitX=" + repeaterContorlUnitX + event.getNewMouleIp());

            repeaterContorlUnitX = new RepeaterContorlUnit() {
                @Override
                public void onSocketResponseS(ConnectStatus connectStatus, short[] bytes, int read, int sendmodule) {

                    RepeaterResponseEvent repeaterResponseEvent = getRepeaterResponseEventFromReq(getEvent());
                    if (repeaterResponseEvent != null) {
                        execReceivSocketResponseBytes(this, repeaterResponseEvent, connectStatus, bytes, read, sendmodule);

                    }
                }

            };
            repeaterContorlUnitX.setRepeaterPort("8006");
            repeaterContorlUnitX.setRepeaterIp(event.getNewMouleIp());
            repeaterContorlUnitX.setRepeaterMac(event.getMac());
            repeaterContorlUnitX.setRepeateruuId(event.getRepeaterUuid());
            repeaterContorlUnitX.initStart2Connect(false);
            repeaterConcurrentHashMap.put(event.getRepeaterUuid(), repeaterContorlUnitX);
        } else if (repeaterContorlUnitX != null
                && !repeaterContorlUnitX.getRepeaterIp().equalsIgnoreCase(event.getNewMouleIp())) {
            repeaterContorlUnitX.setRepeaterIp(event.getNewMouleIp());
            repeaterContorlUnitX.initStart2Connect(false);
        } else {
            repeaterContorlUnitX.initStart2Connect(false);

        }

        repeaterContorlUnitX.setEvent(event);
        short sendByte[] = (short[]) event.getRequestData();
        LogUtil.e("发送数据长度:" + sendByte.length);
        LogUtil.e("设置主人数据>:" + TLVParseUtils.getInstance().toHexString(sendByte));
        Packet packetX = new Packet();
        packetX.setdata(sendByte);
        repeaterContorlUnitX.sendPacket(packetX, 6000L);

    }

    /**
     * Routes a repeater request by business id to the code that sends it; unknown ids are ignored
     * and any exception is only logged.
     */
    private void doTaskThreadExec(final RepeaterRequestEvent event) {
        try {
            switch (event.getRequestBusinessId()) {
                case IRemoteConstant.request_business_get_repeater_info_to_smarkconfignewactivity_byconfig:
                case IRemoteConstant.request_business_get_repeater_info_to_wifiactivityn_byconfig:
                    RepeaterContorlUnit repeaterContorlUnitX = null;
                    // For a uuid not starting with "XXXX8888_____" the unit is looked up by MAC
                    // and then by uuid. For one that does, only a cached unit of the repeater with
                    // that MAC gets its IP updated, and a new unit is built below that is not put
                    // in the map.
                    if (!event.getRepeaterUuid().startsWith("XXXX8888_____")) {
                        repeaterContorlUnitX = getRepeaterContorlUnitByMac(event.getMac(), event.getNewMouleIp());
                        LogUtil.e("非XXXX8888根据mac取得:" + (repeaterContorlUnitX != null ? repeaterContorlUnitX.getRepeateruuId() : " null"));
                        if (repeaterContorlUnitX == null) {
                            repeaterContorlUnitX = getRepeaterContorlUnitByUuid(event.getRepeaterUuid());
                        }
                    } else {
                        Repeater repeaterNew = RepearterDaoImpl.getInstance().findRepeaterByMacX(event.getMac(), SharedPreferencesUtils.getInstance().getUserName());
                        if (repeaterNew != null &&
                                !repeaterNew.isEmptyRepeater()
                                && repeaterConcurrentHashMap.containsKey(repeaterNew.getRepeateruuId())) {

                            RepeaterContorlUnit tmpRepeaterContorlUnit = repeaterConcurrentHashMap.get(repeaterNew.getRepeateruuId());
                            if ((!repeaterNew.getRepeaterIp().equals(event.getNewMouleIp()))) {

                                tmpRepeaterContorlUnit.setRepeaterIp(event.getNewMouleIp());
                                LogUtil.e("xx更新本地ip::: mac=" + event.getMac() + " newIp=" + event.getNewMouleIp());
                                tmpRepeaterContorlUnit.initStart2Connect(false);
                                repeaterConcurrentHashMap.put(repeaterNew.getRepeateruuId(), tmpRepeaterContorlUnit);
                            }
                        }
                    }
                    LogUtil.e("根据uuid取得:" + (repeaterContorlUnitX != null ? repeaterContorlUnitX.getRepeateruuId() : " null"));
                    if (repeaterContorlUnitX == null) {

                        LogUtil.e("repeaterContorlUnitX=" + repeaterContorlUnitX + event.getNewMouleIp());

                        repeaterContorlUnitX = new RepeaterContorlUnit() {
                            @Override
                            public void onSocketResponseS(ConnectStatus connectStatus, short[] bytes, int read, int sendmodule) {

                                RepeaterResponseEvent repeaterResponseEvent = getRepeaterResponseEventFromReq(getEvent());
                                if (repeaterResponseEvent != null) {
                                    execReceivSocketResponseBytes(this, repeaterResponseEvent, connectStatus, bytes, read, sendmodule);


                                    // After posting the reply, this unit closes itself when the
                                    // MAC belongs to no local repeater and the uuid carries the
                                    // "XXXX8888_____" prefix.
                                    Repeater repeaterNew = RepearterDaoImpl.getInstance().findRepeaterByMacX(repeaterResponseEvent.getMac(), SharedPreferencesUtils.getInstance().getUserName());
                                    if ((repeaterNew == null ||
                                            repeaterNew.isEmptyRepeater())
                                            && repeaterResponseEvent.getRepeaterUuid().startsWith("XXXX8888_____")) {
                                        close();
                                    }

                                }
                            }

                        };
                        repeaterContorlUnitX.setRepeaterPort("8006");
                        repeaterContorlUnitX.setRepeaterIp(event.getNewMouleIp());
                        repeaterContorlUnitX.setRepeaterMac(event.getMac());
                        repeaterContorlUnitX.setRepeateruuId(event.getRepeaterUuid());
                        repeaterContorlUnitX.initStart2Connect(false);

                    } else if (repeaterContorlUnitX != null
                            && !repeaterContorlUnitX.getRepeaterIp().equalsIgnoreCase(event.getNewMouleIp())) {
                        // A unit at another IP is closed, moved and reconnected; one with no
                        // socket client is connected; otherwise the existing connection is reused.
                        repeaterContorlUnitX.close();
                        repeaterContorlUnitX.setRepeaterIp(event.getNewMouleIp());
                        repeaterContorlUnitX.initStart2Connect(false);
                    } else if (repeaterContorlUnitX.getSocketClient() == null) {
                        repeaterContorlUnitX.initStart2Connect(false);
                    }
                    LogUtil.e("repeaterContorlUnitXaaa =" + repeaterContorlUnitX);


                    repeaterContorlUnitX.setEvent(event);
                    Packet packetX = new Packet();
                    // The request id is split into two bytes for the get-sysconfig frame, which is
                    // sent with a 10 s timeout.
                    short clientRequestUUID[] = TLVParseUtils.getInstance().shortToByteArray(event.getClientRequestId());

                    Short setdata[] = TLVServiceImpl.getInstance().toGetSysconfig(clientRequestUUID[0], clientRequestUUID[1]);

                    packetX.setdata(setdata);


                    LogUtil.e("==sendPacket==" + TLVParseUtils.getInstance().toHexString(setdata));

                    repeaterContorlUnitX.sendPacket(packetX, 10000L);

                    break;
                case IRemoteConstant.request_business_send_controlcode_chooseaircontrolactivity:
                    // The control-code cases send requestData unchanged as a short[] frame, using
                    // the uuid lookup or a fallback unit built from the request.
                    RepeaterContorlUnit repeaterContorlUnit = getRepeaterContorlUnitByUuid(event.getRepeaterUuid());
                    LogUtil.e("找到repeaterContorlUnit=" + repeaterContorlUnit);

                    if (repeaterContorlUnit == null) {
                        repeaterContorlUnit = new RepeaterContorlUnit() {
                            @Override
                            public void onSocketResponseS(ConnectStatus connectStatus, short[] bytes, int read, int sendmodule) {

                                RepeaterResponseEvent repeaterResponseEvent = getRepeaterResponseEventFromReq(getEvent());
                                if (repeaterResponseEvent != null) {
                                    execReceivSocketResponseBytes(this, repeaterResponseEvent, connectStatus, bytes, read, sendmodule);
                                }
                            }

                        };
                        repeaterContorlUnit.setRepeaterPort("8006");
                        repeaterContorlUnit.setRepeaterIp(event.getNewMouleIp());
                        repeaterContorlUnit.setRepeaterMac(event.getMac());
                        repeaterContorlUnit.setRepeateruuId(event.getRepeaterUuid());
                        repeaterContorlUnit.initStart2Connect(false);
                        repeaterConcurrentHashMap.put(event.getRepeaterUuid(), repeaterContorlUnit);
                    }
                    repeaterContorlUnit.setEvent(event);
                    Packet packet = new Packet();
                    short sendBytes[] = (short[]) event.getRequestData();

                    packet.setdata(sendBytes);
                    LogUtil.e("发送空调控制码==sendPacket==" + TLVParseUtils.getInstance().toHexString(sendBytes));
                    repeaterContorlUnit.sendPacket(packet, 10000L);
                    break;

                case IRemoteConstant.request_business_send_atcontrolcode_new:
                case IRemoteConstant.request_business_send_atcontrolcode_new_more:
                    RepeaterContorlUnit repeaterContorlUnit1 = getRepeaterContorlUnitByUuid(event.getRepeaterUuid());
                    if (repeaterContorlUnit1 == null) {
                        repeaterContorlUnit1 = new RepeaterContorlUnit() {
                            @Override
                            public void onSocketResponseS(ConnectStatus connectStatus, short[] bytes, int read, int sendmodule) {

                                RepeaterResponseEvent repeaterResponseEvent = getRepeaterResponseEventFromReq(getEvent());
                                if (repeaterResponseEvent != null) {
                                    execReceivSocketResponseBytes(this, repeaterResponseEvent, connectStatus, bytes, read, sendmodule);
                                }
                            }

                        };
                        repeaterContorlUnit1.setRepeaterPort("8006");
                        repeaterContorlUnit1.setRepeaterIp(event.getNewMouleIp());
                        repeaterContorlUnit1.setRepeaterMac(event.getMac());
                        repeaterContorlUnit1.setRepeateruuId(event.getRepeaterUuid());
                        repeaterContorlUnit1.initStart2Connect(false);
                        repeaterConcurrentHashMap.put(event.getRepeaterUuid(), repeaterContorlUnit1);
                    }
                    repeaterContorlUnit1.setEvent(event);
                    Packet packet1 = new Packet();
                    short sendBytes1[] = (short[]) event.getRequestData();
                    packet1.setdata(sendBytes1);
                    LogUtil.e("直接发送控制码==sendPacket==" + TLVParseUtils.getInstance().toHexString(sendBytes1));
                    repeaterContorlUnit1.sendPacket(packet1, 10000L);
                    break;
                case IRemoteConstant.request_business_openorclosezware_choosemacarmcontrolactivity:
                case IRemoteConstant.request_business_openorclosezware_choosezwarecontrolactivity:
                case IRemoteConstant.request_business_openorclosealarm_choosealarmcontrolactivity:
                case IRemoteConstant.request_business_openorcloseazware_chooseswitchcontrolactivity:
                case IRemoteConstant.request_business_openorcloseazware_chooseswitchcontrolactivity2_1:
                case IRemoteConstant.request_business_openorcloseazware_chooseswitchcontrolactivity2_2:
                case IRemoteConstant.request_business_openorcloseazware_chooseswitchcontrolactivity3_1:
                case IRemoteConstant.request_business_openorcloseazware_chooseswitchcontrolactivity3_2:
                case IRemoteConstant.request_business_openorcloseazware_chooseswitchcontrolactivity3_3:
                case IRemoteConstant.request_business_openorcloseazware_chooseswitchcontrolactivity1:
                case IRemoteConstant.request_business_openorcloseazware_choosesocketcontrolactivity:
                    // All listed Z-Wave switch, socket and alarm ids share this path: unit by uuid
                    // or from the request, raw frame, 10 s timeout.
                    RepeaterContorlUnit zwaveContorlUnit = getRepeaterContorlUnitByUuid(event.getRepeaterUuid());
                    LogUtil.e("找到repeaterContorlUnit=" + zwaveContorlUnit);
                    if (zwaveContorlUnit == null) {
                        zwaveContorlUnit = new RepeaterContorlUnit() {
                            @Override
                            public void onSocketResponseS(ConnectStatus connectStatus, short[] bytes, int read, int sendmodule) {

                                RepeaterResponseEvent repeaterResponseEvent = getRepeaterResponseEventFromReq(getEvent());
                                if (repeaterResponseEvent != null) {
                                    execReceivSocketResponseBytes(this, repeaterResponseEvent, connectStatus, bytes, read, sendmodule);
                                }
                            }

                        };
                        zwaveContorlUnit.setRepeaterPort("8006");
                        zwaveContorlUnit.setRepeaterIp(event.getNewMouleIp());
                        zwaveContorlUnit.setRepeaterMac(event.getMac());
                        zwaveContorlUnit.setRepeateruuId(event.getRepeaterUuid());
                        zwaveContorlUnit.initStart2Connect(false);
                        repeaterConcurrentHashMap.put(event.getRepeaterUuid(), zwaveContorlUnit);
                    }
                    zwaveContorlUnit.setEvent(event);
                    Packet zwavePacket = new Packet();
                    short zwaveSendBytes[] = (short[]) event.getRequestData();
                    zwavePacket.setdata(zwaveSendBytes);
                    LogUtil.e("发送zware控制码==sendPacket==" + TLVParseUtils.getInstance().toHexString(zwaveSendBytes));
                    zwaveContorlUnit.sendPacket(zwavePacket, 10000L);
                    break;
                // Owner setting, timing pages, template, password, study and read mode, removal
                // and scene execution each have their own method.
                case IRemoteConstant.x2_request_business_setrepeater_owner_to_smarkconfignewactivity:
                case IRemoteConstant.x2_request_business_setrepeater_owner_to_wifiactivitynactivity:
                    setRepeaterMasterRepeaterVo(event);
                    break;
                // An untagged timing request reaches syncTimingMsg here, and a tagged one through
                // onAsyncTaskResultX.
                case IRemoteConstant.x2_request_business_synctiming_baseapplication:
                    syncTimingMsg(event);
                    break;
                case IRemoteConstant.x2_req_get_equ_template_chooseaircontrol:
                    getElctrilTemplate(event);
                    break;
                case IRemoteConstant.request_business_set_repeater_remotepwd_settingrepeateractivity:
                    toSetRepeaterRemotePwd(event);
                    break;
                case IRemoteConstant.request_business_set_repeater_studymode_choicecontrlcodeactivity:
                    setRepeaterStudymode(event);
                    break;
                case IRemoteConstant.request_business_set_repeater_readcodemode_choicecontrlcodeactivity:
                    setRepeaterReadmode(event);
                    break;
                case IRemoteConstant.request_business_remove_repeater_from_service:
                    removeRepeaterFromService(event);
                    break;
                case IRemoteConstant.request_business_send_scene_control_to_fragmentscene:
                case IRemoteConstant.request_business_send_scene_control_to_fragmentscene_notrespo:
                    doExecScene(event);
                    break;
                case IRemoteConstant.request_business_remove_repeater_from_service_all:
                    removeAllRepeaterFromService(event);
                    break;
                default:
                    break;
            }

        } catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
        }
    }

    /**
     * Copies the identifying fields of a request (MAC, uuid, business id, request uuid, IP,
     * appliance uuid, client request id, request data, tag and useTag) into a new response so
     * subscribers can match the reply; returns null for a null request.
     */
    private RepeaterResponseEvent getRepeaterResponseEventFromReq(RepeaterRequestEvent event) {
        RepeaterResponseEvent repeaterResponseEvent = null;
        if (event != null) {
            repeaterResponseEvent = new RepeaterResponseEvent();
            repeaterResponseEvent.setMac(event.getMac());
            repeaterResponseEvent.setRepeaterUuid(event.getRepeaterUuid());
            repeaterResponseEvent.setRequestBusinessId(event.getRequestBusinessId());
            repeaterResponseEvent.setRequestUuid(event.getRequestUuid());

            repeaterResponseEvent.setNewMouleIp(event.getNewMouleIp());
            repeaterResponseEvent.setElectricaluuId(event.getElectricaluuId());
            repeaterResponseEvent.setClientRequestId(event.getClientRequestId());
            repeaterResponseEvent.setRequestData(event.getRequestData());
            repeaterResponseEvent.setTag(event.getTag());
            repeaterResponseEvent.setUseTag(event.isUseTag());
        }

        return repeaterResponseEvent;
    }

    /**
     * Logs in again with the stored aiuserttoken on a worker. A null result or non-zero code is
     * logged as failure. On success the time is stored under user name + "_lastupdatetokentime",
     * and when the reply has a phone number and a new alias, bindaliastatus is reset, the alias
     * stored and BindJpushEvent posted.
     */
    private void aisiloginExec() {
        try {
            TaskItemO item = new TaskItemO(BaseApplication.this);
            item.setListener(new TaskObjectListener() {
                @Override
                public <T> void update(T mPojo) {
                    X2LoginResultVo x2LoginResultVo = (X2LoginResultVo) mPojo;
                    LogUtil.e("返回:" + x2LoginResultVo);
                    if (x2LoginResultVo != null && x2LoginResultVo.getResultCode() == 0) {
                        LogUtil.e("自动更新token登录成功,phonenumber=" + x2LoginResultVo.getPhonenumber());
                        String key = SharedPreferencesUtils.getInstance().getUserName() + "_lastupdatetokentime";
                        SharedPreferencesUtils.getInstance().
                                setLongValByKey(key, System.currentTimeMillis());
                        if (!RemoteUtils.isEmpty(x2LoginResultVo.getPhonenumber())) {
                            String oldalias = SharedPreferencesUtils.getInstance()
                                    .getStringValByKey("alias", "");
                            if (!oldalias.equals(x2LoginResultVo.getAlias())) {
                                SharedPreferencesUtils.getInstance().
                                        setIntValByKey("bindaliastatus", 0);
                                SharedPreferencesUtils.getInstance().
                                        setStringValByKey("alias", x2LoginResultVo.getAlias());
                                EventBus.getDefault().post(new BindJpushEvent(x2LoginResultVo.getAlias()));
                            }
                        }
                    } else {
                        LogUtil.e("自动更新token登录失败");
                    }
                }

                @Override
                public <T> T getObject() {
                    String token = SharedPreferencesUtils.getInstance().
                            getStringValByKey("aiuserttoken", "");
                    OKHttpXClientUtil hcu = new OKHttpXClientUtil(Config.X2_URL_AISAINOFUSER_LOGIN,
                            OKHttpXClientUtil.METHOD_POST);
                    hcu.addParam("usertoken", token);
                    LogUtil.e("usertoken===" + token);
                    // Cookies are cleared and the request is sent with no cookie store.
                    getPersistentCookieStore().clear();
                    X2HttpResultVo x2HttpResultVo = hcu.syncConnectNew(null);
                    T t;
                    // Only status NET_SUCCESS is parsed. Any other status returns null, which update reports
                    // as a failed login.
                    if (x2HttpResultVo.getStatus() == OKHttpXClientUtil.NET_SUCCESS) {
                        LogUtil.e("response>>>>" + x2HttpResultVo.getResponseString());
                        X2LoginResultVo vo = JsonUtils.getGson().fromJson(x2HttpResultVo.getResponseString(), X2LoginResultVo.class);
                        t = (T) vo;
                        if (t != null && vo.getResultCode() == 0 && !RemoteUtils.isEmpty(vo.getPhonenumber())) {
                        }
                    } else {
                        LogUtil.e("======登录失败，请检查网络");
                        t = null;
                    }
                    return t;
                }
            });

            Thread paThread = new KstThreadO(item, handler);
            paThread.start();
        } catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
        }
    }

	/******************************
	 * 
	 * 电量电池预警逻辑
	 * 
	 ******************************/
	private void doExecBatteryWarning(final X2JpushExtrasVo x2JpushExtrasVo) {
		// Stores the battery level of a battery push in the matching device status, only for
		// values of 0 or more, and returns the stored status. update posts RepeaterOnOffEvent for
		// the value -9999 and ZwareWarningChangeEvent(1) for any other.
		try {
			TaskItemO<BaseApplication> item = new TaskItemO<BaseApplication>(this);
			item.setListener(new TaskObjectListener() {
				@Override
				public <T> void update(T obj) {
					Integer result = (Integer) obj;
					if (result != null && result == -9999) {
						EventBus.getDefault().post(new RepeaterOnOffEvent(x2JpushExtrasVo.getDeviceid()));
					} else {
						EventBus.getDefault().post(new ZwareWarningChangeEvent(1));
					}

				}

				@SuppressWarnings("unchecked")
				@Override
				public <T> T getObject() {
					Appliancestatus tmpAppliancestatus = AppliancestatusDaoImpl.getInstance().findAppStatusById(SharedPreferencesUtils.getInstance().getUserName(),
							x2JpushExtrasVo.getDeviceid(), x2JpushExtrasVo.getDevicetype(), x2JpushExtrasVo.getNuid());
					if (tmpAppliancestatus != null && !tmpAppliancestatus.isEmpty() && x2JpushExtrasVo.getBattery() > -1) {
						tmpAppliancestatus.setBattery(x2JpushExtrasVo.getBattery());
						AppliancestatusDaoImpl.getInstance().updateAppliancestatus(tmpAppliancestatus);
					}

					return (T) new Integer(tmpAppliancestatus.getStatus());
				}
			});
			Thread paThread = new KstThreadO(item, handler);
			paThread.start();
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}
	}

	/******************************
	 * 
	 * 执行通断开关操作
	 * 
	 ******************************/
	private void doExecSwitchStatus(final X2JpushExtrasVo x2JpushExtrasVo) {
		// Stores the statuses of a switch push. When the push's operator is the current user the
		// change is only logged, so the user's own action does not trigger a second refresh;
		// otherwise SwtichStateChangeEvent carries the device type and stored statuses. A null
		// lookup gives no event.
		try {
			TaskItemO<BaseApplication> item = new TaskItemO<BaseApplication>(this);
			item.setListener(new TaskObjectListener() {
				@SuppressWarnings("unchecked")
				@Override
				public <T> void update(T obj) {
					Appliancestatus tmpAppliancestatus = (Appliancestatus) obj;
					if (tmpAppliancestatus != null) {
						if (!RemoteUtils.isEmpty(x2JpushExtrasVo.getOperator()) && x2JpushExtrasVo.getOperator().equals(SharedPreferencesUtils.getInstance().getUserName())) {
							LogUtil.e("操作返回" + x2JpushExtrasVo.getOperator() + " statuses= " + x2JpushExtrasVo.getStatuses());
						} else {
							EventBus.getDefault().post(new SwtichStateChangeEvent(x2JpushExtrasVo.getDevicetype(), tmpAppliancestatus.getStatuses()));
						}
					}
				}

				@SuppressWarnings("unchecked")
				@Override
				public <T> T getObject() {
					Appliancestatus tmpAppliancestatus = AppliancestatusDaoImpl.getInstance().findAppStatusById(SharedPreferencesUtils.getInstance().getUserName(),
							x2JpushExtrasVo.getDeviceid(), x2JpushExtrasVo.getDevicetype(), x2JpushExtrasVo.getNuid());
					if (tmpAppliancestatus != null && !tmpAppliancestatus.isEmpty()) {
						tmpAppliancestatus.setStatuses(x2JpushExtrasVo.getStatuses());
						AppliancestatusDaoImpl.getInstance().updateAppliancestatus(tmpAppliancestatus);
					}

					return (T) tmpAppliancestatus;
				}
			});
			Thread paThread = new KstThreadO(item, handler);
			paThread.start();
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}
	}

	/******************************
	 * 
	 * 执行插座操作
	 * 
	 ******************************/
	private void doExecSocketStatus(final X2JpushExtrasVo x2JpushExtrasVo) {
		// Same as the switch handler but for sockets, with the single status value and
		// SocketStateChangeEvent.
		try {
			TaskItemO<BaseApplication> item = new TaskItemO<BaseApplication>(this);
			item.setListener(new TaskObjectListener() {
				@SuppressWarnings("unchecked")
				@Override
				public <T> void update(T obj) {
					Appliancestatus tmpAppliancestatus = (Appliancestatus) obj;
					if (tmpAppliancestatus != null) {
						if (!RemoteUtils.isEmpty(x2JpushExtrasVo.getOperator()) && x2JpushExtrasVo.getOperator().equals(SharedPreferencesUtils.getInstance().getUserName())) {
							LogUtil.e("操作返回" + x2JpushExtrasVo.getOperator() + " statuses= " + x2JpushExtrasVo.getStatuses());
						} else {
							LogUtil.e("发送>>>>状态推送");
							EventBus.getDefault().post(new SocketStateChangeEvent(x2JpushExtrasVo.getDevicetype(), tmpAppliancestatus.getStatus()));
						}
					}
				}

				@SuppressWarnings("unchecked")
				@Override
				public <T> T getObject() {
					Appliancestatus tmpAppliancestatus = AppliancestatusDaoImpl.getInstance().findAppStatusById(SharedPreferencesUtils.getInstance().getUserName(),
							x2JpushExtrasVo.getDeviceid(), x2JpushExtrasVo.getDevicetype(), x2JpushExtrasVo.getNuid());
					if (tmpAppliancestatus != null && !tmpAppliancestatus.isEmpty()) {
						tmpAppliancestatus.setStatus(x2JpushExtrasVo.getStatus());
						AppliancestatusDaoImpl.getInstance().updateAppliancestatus(tmpAppliancestatus);
					}
					return (T) tmpAppliancestatus;
				}
			});
			Thread paThread = new KstThreadO(item, handler);
			paThread.start();
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}
	}

	/******************************
	 * 
	 * 执行门铃振铃操作
	 * 
	 ******************************/
	private void doExecDoorbellring(final X2JpushExtrasVo x2JpushExtrasVo) {
		// A doorbell push reported more than 2 minutes ago is dropped; a fresher one posts
		// JPushExtrasEvent with flag 0, which shows the open-door dialog. Example: reported at t
		// and handled at t + 150,000 ms, it is dropped.
		try {
			TaskItemO<BaseApplication> item = new TaskItemO<BaseApplication>(this);
			item.setListener(new TaskObjectListener() {
				@Override
				public <T> void update(T obj) {
					Integer result = (Integer) obj;
					if (result != null && result == 1) {
						EventBus.getDefault().post(
								new JPushExtrasEvent(0, x2JpushExtrasVo.getType(), x2JpushExtrasVo.getDeviceid(), x2JpushExtrasVo.getDevicetype(), x2JpushExtrasVo.getNuid(),
										x2JpushExtrasVo.getMajortype()));
					}

				}

				@Override
				public <T> T getObject() {
					Object o = null;
					if (System.currentTimeMillis() - x2JpushExtrasVo.getReportTimeL() > 2 * 60 * 1000) {
						LogUtil.e("门铃已经超过两分钟");
						o = null;
					} else {
						o = new Integer(1);
					}
					return (T) o;
				}
			});
			Thread paThread = new KstThreadO(item, handler);
			paThread.start();
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}
	}

	/******************************
	 * 
	 * 恒温器
	 * 
	 ******************************/
	private void doExecTempearture(final X2JpushExtrasVo x2JpushExtrasVo) {
		try {
			TaskItemO<BaseApplication> item = new TaskItemO<BaseApplication>(this);
			item.setListener(new TaskObjectListener() {
				@Override
				public <T> void update(T obj) {
					EventBus.getDefault().post(new TempearatureChangeEvent());
				}

				@Override
				public <T> T getObject() {
					// The value is stored as text under "template_" + device id + "_" + device
					// type + "_" + nuid; update then posts TempearatureChangeEvent
					// unconditionally.
					SharedPreferencesUtils.getInstance().setStringValByKey("template_" + x2JpushExtrasVo.getDeviceid() + "_" + x2JpushExtrasVo.getDevicetype() + "_" + x2JpushExtrasVo.getNuid(),
							String.valueOf(x2JpushExtrasVo.getIntparam()));
					return null;
				}
			});
			Thread paThread = new KstThreadO(item, handler);
			paThread.start();
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}
	}

	/******************************
	 * 
	 * SOS报警
	 * 
	 ******************************/
	private void doExecSosAlarmOpt(final X2JpushExtrasVo x2JpushExtrasVo) {
		// The SOS, thermostat, water-meter, curtain and alarmer handlers share one pattern: update
		// the matching status row and post their change event unconditionally.
		try {
			TaskItemO<BaseApplication> item = new TaskItemO<BaseApplication>(this);
			item.setListener(new TaskObjectListener() {
				@Override
				public <T> void update(T obj) {
					EventBus.getDefault().post(new SosAlarmChangeEvent());
				}

				@Override
				public <T> T getObject() {
					Appliancestatus tmpAppliancestatus = AppliancestatusDaoImpl.getInstance().findAppStatusById(SharedPreferencesUtils.getInstance().getUserName(),
							x2JpushExtrasVo.getDeviceid(), x2JpushExtrasVo.getDevicetype(), x2JpushExtrasVo.getNuid());
					if (tmpAppliancestatus != null && !tmpAppliancestatus.isEmpty()) {
						tmpAppliancestatus.setStatus(x2JpushExtrasVo.getStatus());
						AppliancestatusDaoImpl.getInstance().updateAppliancestatus(tmpAppliancestatus);
					}
					return (T) new Integer(tmpAppliancestatus.getStatus());
				}
			});
			Thread paThread = new KstThreadO(item, handler);
			paThread.start();
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}
	}

	/******************************
	 * 
	 * 恒温器
	 * 
	 ******************************/
	private void doExecThermostatOpt(final X2JpushExtrasVo x2JpushExtrasVo) {
		try {
			TaskItemO<BaseApplication> item = new TaskItemO<BaseApplication>(this);
			item.setListener(new TaskObjectListener() {
				@Override
				public <T> void update(T obj) {
					EventBus.getDefault().post(new ZwareWarningChangeEvent());
				}

				@Override
				public <T> T getObject() {
					Appliancestatus tmpAppliancestatus = AppliancestatusDaoImpl.getInstance().findAppStatusById(SharedPreferencesUtils.getInstance().getUserName(),
							x2JpushExtrasVo.getDeviceid(), x2JpushExtrasVo.getDevicetype(), x2JpushExtrasVo.getNuid());
					if (tmpAppliancestatus != null && !tmpAppliancestatus.isEmpty()) {
						tmpAppliancestatus.setStatus(x2JpushExtrasVo.getStatus());
						// Thermostat pushes also store statuses, not only status.
						tmpAppliancestatus.setStatuses(x2JpushExtrasVo.getStatuses());
						AppliancestatusDaoImpl.getInstance().updateAppliancestatus(tmpAppliancestatus);
					}

					return (T) new Integer(tmpAppliancestatus.getStatus());
				}
			});
			Thread paThread = new KstThreadO(item, handler);
			paThread.start();
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}
	}

	/******************************
	 * 
	 * 水表报警状态
	 * 
	 ******************************/
	private void doExecWatermeterAlarmOpt(final X2JpushExtrasVo x2JpushExtrasVo) {
		try {
			TaskItemO<BaseApplication> item = new TaskItemO<BaseApplication>(this);
			item.setListener(new TaskObjectListener() {
				@Override
				public <T> void update(T obj) {
					EventBus.getDefault().post(new WatermeterAlarmChangeEvent());
				}

				@Override
				public <T> T getObject() {
					Appliancestatus tmpAppliancestatus = AppliancestatusDaoImpl.getInstance().findAppStatusById(SharedPreferencesUtils.getInstance().getUserName(),
							x2JpushExtrasVo.getDeviceid(), x2JpushExtrasVo.getDevicetype(), x2JpushExtrasVo.getNuid());
					if (tmpAppliancestatus != null && !tmpAppliancestatus.isEmpty()) {
						tmpAppliancestatus.setStatus(x2JpushExtrasVo.getStatus());
						// Water-meter pushes also store fstatus.
						tmpAppliancestatus.setFstatus(x2JpushExtrasVo.getFstatus());
						AppliancestatusDaoImpl.getInstance().updateAppliancestatus(tmpAppliancestatus);
					}
					return (T) new Integer(tmpAppliancestatus.getStatus());
				}
			});
			Thread paThread = new KstThreadO(item, handler);
			paThread.start();
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}
	}

	/******************************
	 * 
	 * 窗帘操作
	 * 
	 ******************************/
	private void doExecWinCurtainOpt(final X2JpushExtrasVo x2JpushExtrasVo) {
		try {
			TaskItemO<BaseApplication> item = new TaskItemO<BaseApplication>(this);
			item.setListener(new TaskObjectListener() {
				@Override
				public <T> void update(T obj) {
					EventBus.getDefault().post(new WinCurtainChangeEvent());
				}

				@Override
				public <T> T getObject() {
					Appliancestatus tmpAppliancestatus = AppliancestatusDaoImpl.getInstance().findAppStatusById(SharedPreferencesUtils.getInstance().getUserName(),
							x2JpushExtrasVo.getDeviceid(), x2JpushExtrasVo.getDevicetype(), x2JpushExtrasVo.getNuid());
					if (tmpAppliancestatus != null && !tmpAppliancestatus.isEmpty()) {
						tmpAppliancestatus.setStatus(x2JpushExtrasVo.getStatus());
						AppliancestatusDaoImpl.getInstance().updateAppliancestatus(tmpAppliancestatus);
					}
					return (T) new Integer(tmpAppliancestatus.getStatus());
				}
			});
			Thread paThread = new KstThreadO(item, handler);
			paThread.start();
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}
	}

	/******************************
	 * 
	 * 报警器操作
	 * 
	 ******************************/
	private void doExecAlarmerOpt(final X2JpushExtrasVo x2JpushExtrasVo) {
		try {
			TaskItemO<BaseApplication> item = new TaskItemO<BaseApplication>(this);
			item.setListener(new TaskObjectListener() {
				@Override
				public <T> void update(T obj) {
					EventBus.getDefault().post(new AlarmerChangeEvent());
				}

				@Override
				public <T> T getObject() {
					Appliancestatus tmpAppliancestatus = AppliancestatusDaoImpl.getInstance().findAppStatusById(SharedPreferencesUtils.getInstance().getUserName(),
							x2JpushExtrasVo.getDeviceid(), x2JpushExtrasVo.getDevicetype(), x2JpushExtrasVo.getNuid());
					if (tmpAppliancestatus != null && !tmpAppliancestatus.isEmpty()) {
						tmpAppliancestatus.setStatus(x2JpushExtrasVo.getStatus());
						AppliancestatusDaoImpl.getInstance().updateAppliancestatus(tmpAppliancestatus);
					}
					return (T) new Integer(tmpAppliancestatus.getStatus());
				}
			});
			Thread paThread = new KstThreadO(item, handler);
			paThread.start();
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}
	}

	/******************************
	 * 
	 * 剩余电话和短信
	 * 
	 ******************************/
	private void doExecRemainingNumberOpt(final X2JpushExtrasVo x2JpushExtrasVo) {
		try {
			TaskItemO<BaseApplication> item = new TaskItemO<BaseApplication>(this);
			item.setListener(new TaskObjectListener() {
				@Override
				public <T> void update(T obj) {
					EventBus.getDefault().post(new RemainingNumberChangeEvent());
				}

				@Override
				public <T> T getObject() {
					// Remaining SMS and call counts are kept per account under "smsnumber_" and
					// "callnumber_" plus the user name.
					SharedPreferencesUtils.getInstance().setIntValByKey("smsnumber_" + SharedPreferencesUtils.getInstance().getUserName(), x2JpushExtrasVo.getSmsnumber());
					SharedPreferencesUtils.getInstance().setIntValByKey("callnumber_" + SharedPreferencesUtils.getInstance().getUserName(), x2JpushExtrasVo.getCallnumber());
					return null;
				}
			});
			Thread paThread = new KstThreadO(item, handler);
			paThread.start();
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}
	}

	/**
	 * Applies a warning push. Remote online and offline pushes set the repeater's status to 1 or 0
	 * and return -9999, which update turns into RepeaterOnOffEvent. disabledevice and enabledevice
	 * set enablestatus 1 or 0 and schedulearm sets armstatus 2, each returning null. Other
	 * messages become a status code per device type, stored with the message as lastMessage, and
	 * update posts ZwareWarningChangeEvent. Nothing happens while a configuration is in progress.
	 */
	private void doExecZwareWarning(final X2JpushExtrasVo x2JpushExtrasVo){
		try{
			int aporaiconfigFlag = SharedPreferencesUtils.getInstance().getIntValByKey("aporaiconfigstatus", -1);
			LogUtil.e("aporaiconfigFlag=="+aporaiconfigFlag);
			if (aporaiconfigFlag == 1
					|| aporaiconfigFlag == 2) {
				return;
			}

			TaskItemO<Integer> item = new TaskItemO<Integer>(this);
			item.setListener(new TaskObjectListener() {
				public <T> void update(T obj) {
					Integer result = (Integer) obj;
					if(result != null && result == -9999){
				        EventBus.getDefault().post(
				        		new RepeaterOnOffEvent(x2JpushExtrasVo.getDeviceid()));
					}else{
						EventBus.getDefault().post(
								new ZwareWarningChangeEvent());
					}
				}
				public <T> T getObject() {
			    	Integer status = null;
			    	if(x2JpushExtrasVo.getMessage().equals("remoteoffline")){
			    		//远程 : 0远程断开1远程打开
			    		Repeater r = RepearterDaoImpl.getInstance().findRepeaterByUUid(x2JpushExtrasVo.getDeviceid(),SharedPreferencesUtils.getInstance().getUserName());
			    		if(r != null){
			    			if(!r.isEmptyRepeater()){
					    		r.setStatus(0);
					    		RepearterDaoImpl.getInstance().updateRepeater(r);
			    			}
			    		}
			    		status = new Integer(-9999);
			    	}else if(x2JpushExtrasVo.getMessage().equals("remoteonline")){
			    		//远程 : 0远程断开1远程打开
			    		Repeater r = RepearterDaoImpl.getInstance().findRepeaterByUUid(x2JpushExtrasVo.getDeviceid(),SharedPreferencesUtils.getInstance().getUserName());
			    		if(r != null){
			    			if(!r.isEmptyRepeater()){
					    		r.setStatus(1);
					    		// An online push also stores the network type and signal strength
					    		// it reports.
					    		r.setNetwork(x2JpushExtrasVo.getNetwork());
					    		r.setNetworkintensity(x2JpushExtrasVo.getNetworkintensity());
					    		RepearterDaoImpl.getInstance().updateRepeater(r);
			    			}
			    		}
			    		status = new Integer(-9999);
			    	}else{
		    			Appliancestatus as = AppliancestatusDaoImpl.getInstance().findAppStatusById(SharedPreferencesUtils.getInstance().getUserName(), x2JpushExtrasVo.getDeviceid(), x2JpushExtrasVo.getDevicetype(), x2JpushExtrasVo.getNuid());
						// For an existing row the three special messages are checked first; the
						// device-type mapping below applies only to the rest.
						if(as != null && !as.isEmpty()){
							//更新当前状态
							if(x2JpushExtrasVo.getMessage().equals("disabledevice")){
								//设备失效
								as.setEnablestatus(1);
								as.setLastMessage(x2JpushExtrasVo.getMessage());
								AppliancestatusDaoImpl.getInstance().updateAppliancestatus(as);
								return null;
							}else if(x2JpushExtrasVo.getMessage().equals("enabledevice")){
								//设备有效
								as.setEnablestatus(0);
								as.setLastMessage(x2JpushExtrasVo.getMessage());
								AppliancestatusDaoImpl.getInstance().updateAppliancestatus(as);
								return null;
							}else if(x2JpushExtrasVo.getMessage().equals("schedulearm")){
								LogUtil.e("按时间设置");
								//按时间设置
								SharedPreferencesUtils.getInstance().setIntValByKey("armstatus", 2);
								return null;
							}else if(x2JpushExtrasVo.getDevicetype().equals(IRemoteConstant.derviceType_magnetometer_key4)){

								if(x2JpushExtrasVo.getMessage().equals("dooropen")){
									as.setStatus(255);
									// The key combines push type, device type, nuid and account.
									// Example: with the last open stored at 1,000,000 ms, an open
									// at 1,100,000 ms is 100,000 ms later, under 120,000, so the
									// stored time is kept.
									String key = "opendoortimes_"+x2JpushExtrasVo.getType()+"_"+x2JpushExtrasVo.getDevicetype()+"_"+x2JpushExtrasVo.getNuid()+"_"+SharedPreferencesUtils.getInstance().getUserName();
									long opendoorTime = SharedPreferencesUtils.getInstance().getLongValByKey(key, 0L);
									LogUtil.e("上次开门时间:"+opendoorTime+" 时间差:"+(System.currentTimeMillis()-opendoorTime));
									// record the open time at most once every two minutes
									if(System.currentTimeMillis()-opendoorTime>120000L) {
										SharedPreferencesUtils.getInstance().setLongValByKey(key, System.currentTimeMillis());
									}
								}else if(x2JpushExtrasVo.getMessage().equals("tampleralarm")){
									as.setStatus(251);
								}else if(x2JpushExtrasVo.getMessage().equals("malfunction")){
									as.setStatus(-1);
								}else if(x2JpushExtrasVo.getMessage().equals("recovery")){
									as.setStatus(0);
								}else if(x2JpushExtrasVo.getMessage().equals("lowbattery")){
									as.setStatus(252);
								}else if(x2JpushExtrasVo.getMessage().equals("unalarmtampleralarm")){
									as.setStatus(0);
								}else{
									// For a magnetometer every message other than dooropen,
									// tampleralarm, malfunction and lowbattery leaves status 0.
									as.setStatus(0);
								}
							}else if(x2JpushExtrasVo.getDevicetype().equals(IRemoteConstant.derviceType_doorlock_key5)){
								if(x2JpushExtrasVo.getMessage().equals("doorlockopen")){
									as.setStatus(1);

									LogUtil.e("锁开了");
									// A door-lock opening also posts JPushExtrasEvent with flag 1;
									// the JPushExtrasEvent handler shows a dialog only for flag 0.
									EventBus.getDefault().post(
											new JPushExtrasEvent(1,x2JpushExtrasVo.getType(),x2JpushExtrasVo.getDeviceid(),x2JpushExtrasVo.getDevicetype(),x2JpushExtrasVo.getNuid(),x2JpushExtrasVo.getMajortype()));
								}else if(x2JpushExtrasVo.getMessage().equals("tampleralarm")){
									as.setStatus(251);
								}else if(x2JpushExtrasVo.getMessage().equals("malfunction")){
									as.setStatus(-1);
								}else if(x2JpushExtrasVo.getMessage().equals("recovery")){
									as.setStatus(0);
								}else if(x2JpushExtrasVo.getMessage().equals("lowbattery")){
									as.setStatus(252);
								}else if(x2JpushExtrasVo.getMessage().equals("unalarmtampleralarm")){
									// For a door lock, unalarmtampleralarm and unlisted messages
									// give 255, while 300 and 301 mark five wrong passwords and a
									// lock key error.
									as.setStatus(255);
								}else if(x2JpushExtrasVo.getMessage().equals("passworderror5times")){
									as.setStatus(300);
								}else if(x2JpushExtrasVo.getMessage().equals("lockkeyerror")){
									as.setStatus(301);
								}
								else{
									as.setStatus(255);
								}
							}else if(x2JpushExtrasVo.getDevicetype().equals(IRemoteConstant.derviceType_mobile_key6)){
								// For a motion type, moveout gives 0 and unlisted messages give
								// 255.
								if(x2JpushExtrasVo.getMessage().equals("moveout")){
									as.setStatus(0);
								}else if(x2JpushExtrasVo.getMessage().equals("tampleralarm")){
									as.setStatus(251);
								}else if(x2JpushExtrasVo.getMessage().equals("malfunction")){
									as.setStatus(-1);
								}else if(x2JpushExtrasVo.getMessage().equals("recovery")){
									as.setStatus(0);
								}else if(x2JpushExtrasVo.getMessage().equals("lowbattery")){
									as.setStatus(252);
								}else if(x2JpushExtrasVo.getMessage().equals("unalarmtampleralarm")){
									as.setStatus(0);
								}else{
									as.setStatus(255);
								}
							}else if(x2JpushExtrasVo.getDevicetype().equals(IRemoteConstant.deviceType_zwave_sos_key16)){
								// The SOS type compares the message ignoring case, so "sos" also
								// counts; any other message clears it to 0. Types not matched
								// above fall to the generic mapping, where smoke, gas, water,
								// door-lock-open, move-out and door-open messages give 255.
								if(x2JpushExtrasVo.getMessage().toUpperCase().equals("SOS")){
									as.setStatus(255);
								}else{
									as.setStatus(0);
								}
							}else if(x2JpushExtrasVo.getMessage().equals("smoke")
									|| x2JpushExtrasVo.getMessage().equals("gasleak")
									|| x2JpushExtrasVo.getMessage().equals("waterleak")
									|| x2JpushExtrasVo.getMessage().equals("doorlockopen")
									|| x2JpushExtrasVo.getMessage().equals("moveout")
									|| x2JpushExtrasVo.getMessage().equals("dooropen")
									){
								//烟感、燃气、水浸、门锁开门、人体红外、门磁开门
								as.setStatus(255);
							}else if(x2JpushExtrasVo.getMessage().equals("tampleralarm")){
								as.setStatus(251);
							}else if(x2JpushExtrasVo.getMessage().equals("malfunction")){
								as.setStatus(-1);
							}else if(x2JpushExtrasVo.getMessage().equals("recovery")){
								as.setStatus(0);
							}else if(x2JpushExtrasVo.getMessage().equals("lowbattery")){
								as.setStatus(252);
							}else if(x2JpushExtrasVo.getMessage().equals("unalarmsmoke")
									|| x2JpushExtrasVo.getMessage().equals("unalarmgasleak")
									|| x2JpushExtrasVo.getMessage().equals("unalarmwaterleak")
									|| x2JpushExtrasVo.getMessage().equals("unalarmtampleralarm")){
								as.setStatus(0);
							}else{
								as.setStatus(0);
							}

							// The push message is kept as lastMessage; doneConfigSync2DB carries
							// it across a later configuration sync.
							as.setLastMessage(x2JpushExtrasVo.getMessage());
							AppliancestatusDaoImpl.getInstance().updateAppliancestatus(as);
							if(x2JpushExtrasVo.getMessage().equals("lowbattery")){
							}
						}else{
							as = new Appliancestatus();
							// No status row yet: a new one is built with battery 100 and the same
							// mapping, except that a door-lock opening posts no event and there is
							// no SOS branch.
							as.setBattery(100);
							as.setDeviceid(x2JpushExtrasVo.getDeviceid());
							as.setDevicetype(x2JpushExtrasVo.getDevicetype());
							as.setLastMessage(x2JpushExtrasVo.getMessage());
							as.setMainKeyId(RemoteUtils.getInstance().getUUID());
							if(x2JpushExtrasVo.getDevicetype().equals(IRemoteConstant.derviceType_magnetometer_key4)){
								if(x2JpushExtrasVo.getMessage().equals("dooropen")){
									as.setStatus(255);
								}else if(x2JpushExtrasVo.getMessage().equals("tampleralarm")){
									as.setStatus(251);
								}else if(x2JpushExtrasVo.getMessage().equals("malfunction")){
									as.setStatus(-1);
								}else if(x2JpushExtrasVo.getMessage().equals("recovery")){
									as.setStatus(0);
								}else if(x2JpushExtrasVo.getMessage().equals("lowbattery")){
									as.setStatus(252);
								}else if(x2JpushExtrasVo.getMessage().equals("unalarmtampleralarm")){
									as.setStatus(0);
								}else{
									as.setStatus(0);
								}
							}else if(x2JpushExtrasVo.getDevicetype().equals(IRemoteConstant.derviceType_doorlock_key5)){
								if(x2JpushExtrasVo.getMessage().equals("doorlockopen")){
									as.setStatus(1);
								}else if(x2JpushExtrasVo.getMessage().equals("tampleralarm")){
									as.setStatus(251);
								}else if(x2JpushExtrasVo.getMessage().equals("malfunction")){
									as.setStatus(-1);
								}else if(x2JpushExtrasVo.getMessage().equals("recovery")){
									as.setStatus(0);
								}else if(x2JpushExtrasVo.getMessage().equals("lowbattery")){
									as.setStatus(252);
								}else if(x2JpushExtrasVo.getMessage().equals("unalarmtampleralarm")){
									as.setStatus(255);
								}else if(x2JpushExtrasVo.getMessage().equals("passworderror5times")){
									as.setStatus(300);
								}else if(x2JpushExtrasVo.getMessage().equals("lockkeyerror")){
									as.setStatus(301);
								}
								else{
									as.setStatus(255);
								}
							}else if(x2JpushExtrasVo.getDevicetype().equals(IRemoteConstant.derviceType_mobile_key6)){
								if(x2JpushExtrasVo.getMessage().equals("moveout")){
									as.setStatus(0);
								}else if(x2JpushExtrasVo.getMessage().equals("tampleralarm")){
									as.setStatus(251);
								}else if(x2JpushExtrasVo.getMessage().equals("malfunction")){
									as.setStatus(-1);
								}else if(x2JpushExtrasVo.getMessage().equals("recovery")){
									as.setStatus(0);
								}else if(x2JpushExtrasVo.getMessage().equals("lowbattery")){
									as.setStatus(252);
								}else if(x2JpushExtrasVo.getMessage().equals("unalarmtampleralarm")){
									as.setStatus(0);
								}else{
									as.setStatus(255);
								}
							}else if(x2JpushExtrasVo.getMessage().equals("smoke")
									|| x2JpushExtrasVo.getMessage().equals("gasleak")
									|| x2JpushExtrasVo.getMessage().equals("waterleak")
									|| x2JpushExtrasVo.getMessage().equals("doorlockopen")
									|| x2JpushExtrasVo.getMessage().equals("moveout")
									|| x2JpushExtrasVo.getMessage().equals("dooropen")
									){
								as.setStatus(255);
							}else if(x2JpushExtrasVo.getMessage().equals("tampleralarm")){
								as.setStatus(251);
							}else if(x2JpushExtrasVo.getMessage().equals("malfunction")){
								as.setStatus(-1);
							}else if(x2JpushExtrasVo.getMessage().equals("recovery")){
								as.setStatus(0);
							}else if(x2JpushExtrasVo.getMessage().equals("lowbattery")){
								as.setStatus(252);
							}else if(x2JpushExtrasVo.getMessage().equals("unalarmsmoke")
									|| x2JpushExtrasVo.getMessage().equals("unalarmgasleak")
									|| x2JpushExtrasVo.getMessage().equals("unalarmwaterleak")
									|| x2JpushExtrasVo.getMessage().equals("unalarmtampleralarm")){
								as.setStatus(0);
							}else{
								as.setStatus(0);
							}
							as.setNuid(x2JpushExtrasVo.getNuid());
							as.setUserAccount(SharedPreferencesUtils.getInstance().getUserName());
							// The row is added before the special messages are checked; for
							// disabledevice and enabledevice addAppliancestatus is then called a
							// second time with the new enablestatus.
							AppliancestatusDaoImpl.getInstance().addAppliancestatus(as);
							if(x2JpushExtrasVo.getMessage().equals("disabledevice")){
								//设备失效
								as.setEnablestatus(1);
								as.setLastMessage(x2JpushExtrasVo.getMessage());
								AppliancestatusDaoImpl.getInstance().addAppliancestatus(as);
								return null;
							}else if(x2JpushExtrasVo.getMessage().equals("enabledevice")){
								//设备有效
								as.setEnablestatus(0);
								as.setLastMessage(x2JpushExtrasVo.getMessage());
								AppliancestatusDaoImpl.getInstance().addAppliancestatus(as);
								return null;
							}else if(x2JpushExtrasVo.getMessage().equals("schedulearm")){
								LogUtil.e("按时间设置");
								//按时间设置
								SharedPreferencesUtils.getInstance().setIntValByKey("armstatus", 2);
								return null;
							}
							if(x2JpushExtrasVo.getMessage().equals("lowbattery")){
							}
						}
						// The computed status is one of the mapped codes, never -9999, so update
						// posts ZwareWarningChangeEvent.
						status = new Integer(as.getStatus());
			    	}
					return (T) status;
				}
			});
			Thread paThread = new KstThreadO(item, handler);
			paThread.start();
		}catch(Exception ex){
			LogUtil.e(Log.getStackTraceString(ex));
		}
	}

    @Subscriber
    public void onAsyncTaskResult(ClearSessionEvent event) throws Exception {
        try {
            LogUtil.e("event=" + event);
            // Clears the session cookies through getPersistentCookieStore.
            getPersistentCookieStore().clear();
        } catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
        }
    }

    @Subscriber(mode = ThreadMode.ASYNC)
    public void onAsyncTaskResult(InitRepeaterServiceEvent event) throws Exception {
        // Full rebuild of the repeater connections, unlike ResetRepeaterServiceEvent below, which
        // only adds or reconnects units.
        initRepeatorServiceX();
    }

    @Subscriber(mode = ThreadMode.ASYNC)
    public void onAsyncTaskResult(ResetRepeaterServiceEvent event) throws Exception {
        try {
            resetThisSocket();
        } catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
        }
    }

    @Subscriber(mode = ThreadMode.ASYNC)
    public void onAsyncTaskResult(CloseAllRepeaterServiceEvent event) throws Exception {
        try {
            closeAllSocket();
        } catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
        }
    }

    @Subscriber(mode = ThreadMode.ASYNC)
    public void onAsyncTaskResult(BindJpushEvent event) throws Exception {
        try {
            LogUtil.e("绑定推送别名::" + event + " " + appName);
            // Queues message 555559 for 2 s later unless one is already pending, so several bind
            // events within 2 s leave one message.
            if (!handler.hasMessages(555559)) {
                handler.sendEmptyMessageDelayed(555559, 2000);
            }
            // The flag is cleared first so bindJPushAndSetAlias sends a new request for the
            // event's alias even after an earlier success.
            isBindJpush = false;
            bindJPushAndSetAlias(event.getAlaisName());
        } catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
        }
    }

    @Subscriber(mode = ThreadMode.ASYNC)
    public void onAsyncTaskResult(PushReceivExecEvent event) {
        // Locking the event object serializes only deliveries of the same event instance; each
        // delivery hands its work to a new thread.
        synchronized (event) {
            try {
                LogUtil.e("接收到推送消息:" + event + " " + appName + " " + this);
                if (event != null) {
                    int aporaiconfigFlag = SharedPreferencesUtils.getInstance().getIntValByKey("aporaiconfigstatus", -1);
                    LogUtil.e("aporaiconfigFlag==" + aporaiconfigFlag);
                    // while the device is being configured or synced, pushes are ignored
                    if (aporaiconfigFlag == 1
                            || aporaiconfigFlag == 2
                            ) {
                        LogUtil.e("配置状态，忽略推送:" + event);
                        return;
                    }

                    // Dispatch by push type runs on a new thread. shareinvitation fetches pending
                    // shares, infochanged and iremoteownerchanged request a sync without upload,
                    // shareinvitationdeleted requests a login-style sync, and warnings, battery,
                    // device status, remaining numbers, doorbell and temperature go to their
                    // handlers.
                    new Thread() {
                        @Override
                        public void run() {
                            if (event.getX2JpushExtrasVo().getType().
                                    equals("shareinvitation")) {
                                doPushShareThreadExec(SharedPreferencesUtils.getInstance()
                                        .getStringValByKey("alias", ""));
                            } else if (event.getX2JpushExtrasVo().getType().
                                    equals("infochanged")) {
                                // The configuration gate is read again on this thread before the
                                // sync is requested.
                                int aporaiconfigFlag = SharedPreferencesUtils.getInstance().
                                        getIntValByKey("aporaiconfigstatus", -1);
                                LogUtil.e("aporaiconfigFlag==" + aporaiconfigFlag);
                                if (aporaiconfigFlag == 1
                                        || aporaiconfigFlag == 2
                                        ) {
                                    return;
                                }
                                // LocalSyncEvent(false, false, …) sends the stored lastsyntime and
                                // uploads nothing.
                                EventBus.getDefault().post(new LocalSyncEvent(false, false, "infochanged"));
                            } else if (event.getX2JpushExtrasVo().getType().
                                    equals("iremoteownerchanged")) {
                                EventBus.getDefault().post(new LocalSyncEvent(false, false, "infochanged"));
                            } else if (event.getX2JpushExtrasVo().getType().
                                    equals("shareinvitationaccepted")) {
                                // Acceptance and rejection post ShareChangeEvent with 8 and 9,
                                // plus the share's type and country code from the local row for
                                // this shareid.
                                ShareConfigEntity tmpShareConfigEntity = ShareConfigDaoImpl.getInstance().findShareConfigEntityById(SharedPreferencesUtils.getInstance().getUserName(), event.getX2JpushExtrasVo().getShareid());
                                EventBus.getDefault().post(new ShareChangeEvent("",
                                        event.getX2JpushExtrasVo().getShareid(), 8,
                                        tmpShareConfigEntity.getType(), tmpShareConfigEntity.getCountrycode()));
                            } else if (event.getX2JpushExtrasVo().getType().
                                    equals("shareinvitationrejected")) {
                                ShareConfigEntity tmpShareConfigEntity = ShareConfigDaoImpl.getInstance().findShareConfigEntityById(SharedPreferencesUtils.getInstance().getUserName(), event.getX2JpushExtrasVo().getShareid());
                                EventBus.getDefault().post(new ShareChangeEvent("",
                                        event.getX2JpushExtrasVo().getShareid(), 9,
                                        tmpShareConfigEntity.getType(), tmpShareConfigEntity.getCountrycode()));
                            } else if (event.getX2JpushExtrasVo().getType().
                                    equals("shareinvitationdeleted")) {
                                // A deleted share triggers a login-style sync (empty lastsyntime)
                                // so the local copy is rebuilt from the server.
                                EventBus.getDefault().post(new LocalSyncEvent(false, true, "shareinvitationdeleted"));
                            } else if (event.getX2JpushExtrasVo().getType().
                                    equals("warning")) {
                                // Warnings are de-duplicated by a key of push type, device type,
                                // nuid and account: a push is applied only if its pushtime is
                                // newer than the stored one, which it then replaces. Example: with
                                // 1,000 stored, a push with 900 is skipped.
                                String key = event.getX2JpushExtrasVo().getType() + "_"
                                        + event.getX2JpushExtrasVo().getDevicetype() + "_"
                                        + event.getX2JpushExtrasVo().getNuid() + "_"
                                        + SharedPreferencesUtils.getInstance().getUserName();
                                long pushTime = SharedPreferencesUtils.getInstance()
                                        .getLongValByKey(key, 0);
                                LogUtil.ee("告警db_pushtime:" + pushTime + "  web_pushtime:" + event.getX2JpushExtrasVo().
                                        getPushtime() + " key=" + key);
                                if (pushTime < event.getX2JpushExtrasVo().getPushtime()) {
                                    doExecZwareWarning(event.getX2JpushExtrasVo());
                                    SharedPreferencesUtils.getInstance().
                                            setLongValByKey(key, event.getX2JpushExtrasVo().getPushtime());
                                }
                                // Whatever the de-duplication decided, if the device id names a
                                // local repeater marked offline (status 0), a login-style sync is
                                // requested, unless a configuration has started.
                                Repeater tmpRepeater = RepearterDaoImpl.getInstance().
                                        findRepeaterByUUid(event.getX2JpushExtrasVo().getDeviceid(), SharedPreferencesUtils.getInstance().getUserName());
                                if (tmpRepeater != null && !tmpRepeater.isEmptyRepeater()) {
                                    LogUtil.e("转发器" + event.getX2JpushExtrasVo().getDeviceid() + "(0 离线  1 在线) 状态=" + tmpRepeater.getStatus());
                                    if (tmpRepeater.getStatus() == 0) {
                                        int aporaiconfigFlag = SharedPreferencesUtils.getInstance().
                                                getIntValByKey("aporaiconfigstatus", -1);
                                        LogUtil.e("转发器离线了，需要同步，判断是否正在同步" + "aporaiconfigFlag==" + aporaiconfigFlag);
                                        if (aporaiconfigFlag == 1
                                                || aporaiconfigFlag == 2
                                                ) {
                                            return;
                                        }
                                        EventBus.getDefault().post(new LocalSyncEvent(false, true, "receivepush"));
                                    }
                                }
                            } else if (event.getX2JpushExtrasVo().getType().
                                    equals("battery")) {
                                doExecBatteryWarning(event.getX2JpushExtrasVo());
                            } else if (event.getX2JpushExtrasVo().getType().
                                    equals("devicestatus")) {
                                // Device-status pushes for Z-Wave devices: key8 and key9 switches
                                // and key7, key11 and key12 switches and sockets are de-duplicated
                                // by pushtime like warnings; alarmer, curtain, SOS, water-meter
                                // and air types are applied every time.
                                if (event.getX2JpushExtrasVo().getMajortype().equals("zWave")
                                        && (event.getX2JpushExtrasVo().getDevicetype().
                                        equals(IRemoteConstant.derviceType_switch_key8) || event.getX2JpushExtrasVo().getDevicetype().
                                        equals(IRemoteConstant.derviceType_switch_key9))
                                        ) {
                                    String key = event.getX2JpushExtrasVo().getType() + "_"
                                            + event.getX2JpushExtrasVo().getDevicetype() + "_"
                                            + event.getX2JpushExtrasVo().getNuid() + "_"
                                            + SharedPreferencesUtils.getInstance().getUserName();
                                    long pushTime = SharedPreferencesUtils.getInstance()
                                            .getLongValByKey(key, 0);
                                    LogUtil.ee("db_pushtime:" + pushTime + "  web_pushtime:" + event.getX2JpushExtrasVo().
                                            getPushtime() + " key=" + key);
                                    if (pushTime < event.getX2JpushExtrasVo().getPushtime()) {
                                        doExecSwitchStatus(event.getX2JpushExtrasVo());
                                        SharedPreferencesUtils.getInstance().
                                                setLongValByKey(key, event.getX2JpushExtrasVo().getPushtime());
                                    }
                                } else if (event.getX2JpushExtrasVo().getMajortype().equals("zWave")
                                        && (event.getX2JpushExtrasVo().getDevicetype().
                                        equals(IRemoteConstant.derviceType_switch_key7) || event.getX2JpushExtrasVo().getDevicetype().
                                        equals(IRemoteConstant.derviceType_socket_key11) || event.getX2JpushExtrasVo().getDevicetype().
                                        equals(IRemoteConstant.deviceType_socket_key12))
                                        ) {
                                    String key = event.getX2JpushExtrasVo().getType() + "_"
                                            + event.getX2JpushExtrasVo().getDevicetype() + "_"
                                            + event.getX2JpushExtrasVo().getNuid() + "_"
                                            + SharedPreferencesUtils.getInstance().getUserName();
                                    long pushTime = SharedPreferencesUtils.getInstance()
                                            .getLongValByKey(key, 0);
                                    LogUtil.ee("xdb_pushtime:" + pushTime + "  xweb_pushtime:" + event.getX2JpushExtrasVo().
                                            getPushtime() + " key=" + key);
                                    if (pushTime < event.getX2JpushExtrasVo().getPushtime()) {
                                        doExecSocketStatus(event.getX2JpushExtrasVo());
                                        SharedPreferencesUtils.getInstance().
                                                setLongValByKey(key, event.getX2JpushExtrasVo().getPushtime());
                                    }
                                } else if (event.getX2JpushExtrasVo().getMajortype().equals("zWave")
                                        && (event.getX2JpushExtrasVo().getDevicetype().
                                        equals(IRemoteConstant.derviceType_alarmer_key10))
                                        ) {
                                    doExecAlarmerOpt(event.getX2JpushExtrasVo());
                                } else if (event.getX2JpushExtrasVo().getMajortype().equals("zWave")
                                        && (event.getX2JpushExtrasVo().getDevicetype().
                                        equals(IRemoteConstant.deviceType_wincurtain_key13))
                                        ) {
                                    doExecWinCurtainOpt(event.getX2JpushExtrasVo());
                                } else if (event.getX2JpushExtrasVo().getMajortype().equals("zWave")
                                        && (event.getX2JpushExtrasVo().getDevicetype().
                                        equals(IRemoteConstant.deviceType_zwave_sos_key16))
                                        ) {
                                    doExecSosAlarmOpt(event.getX2JpushExtrasVo());
                                } else if (event.getX2JpushExtrasVo().getMajortype().equals("zWave")
                                        && (event.getX2JpushExtrasVo().getDevicetype().
                                        equals(IRemoteConstant.deviceType_zwave_watermeter_key15))
                                        ) {
                                    doExecWatermeterAlarmOpt(event.getX2JpushExtrasVo());
                                } else if (event.getX2JpushExtrasVo().getMajortype().equals("zWave")
                                        && (event.getX2JpushExtrasVo().getDevicetype().
                                        equals(IRemoteConstant.deviceType_zwave_air_key14))
                                        ) {
                                    doExecThermostatOpt(event.getX2JpushExtrasVo());
                                }
                                // As for warnings, a device-status push for an offline local
                                // repeater requests a login-style sync.
                                Repeater tmpRepeater = RepearterDaoImpl.getInstance().
                                        findRepeaterByUUid(event.getX2JpushExtrasVo().getDeviceid(), SharedPreferencesUtils.getInstance().getUserName());
                                if (tmpRepeater != null && !tmpRepeater.isEmptyRepeater()) {
                                    LogUtil.e("转发器" + event.getX2JpushExtrasVo().getDeviceid() + "(0 离线  1 在线) 状态=" + tmpRepeater.getStatus());
                                    if (tmpRepeater.getStatus() == 0) {
                                        int aporaiconfigFlag = SharedPreferencesUtils.getInstance().
                                                getIntValByKey("aporaiconfigstatus", -1);
                                        LogUtil.e("转发器离线了，需要同步，判断是否正在同步" + "aporaiconfigFlag==" + aporaiconfigFlag);
                                        if (aporaiconfigFlag == 1
                                                || aporaiconfigFlag == 2
                                                ) {
                                            return;
                                        }
                                        EventBus.getDefault().post(new LocalSyncEvent(false, true, "receivepush"));
                                    }
                                }
                            } else if (event.getX2JpushExtrasVo().getType().
                                    equals("remainingnumber")) {
                                doExecRemainingNumberOpt(event.getX2JpushExtrasVo());
                            } else if (event.getX2JpushExtrasVo().getType().
                                    equals("doorbellring")) {
                                doExecDoorbellring(event.getX2JpushExtrasVo());
                            } else if (event.getX2JpushExtrasVo().getType().
                                    equals("doorbellring")) {
                                doExecDoorbellring(event.getX2JpushExtrasVo());
                            } else if (event.getX2JpushExtrasVo().getType().
                                    equals("temperature")) {
                                doExecTempearture(event.getX2JpushExtrasVo());
                            }
                        }
                    }.start();
                }
            } catch (Exception e) {
                LogUtil.e(Log.getStackTraceString(e));
            }
        }
    }

    /**
     * 执行方法 #########################################
     */
    @Subscriber(mode = ThreadMode.ASYNC, tag = "write_timing_tag")
    public void onAsyncTaskResultX(final RepeaterRequestEvent event) throws Exception {
        if (event != null) {
            try {
                // On the timing tag only business id x2_request_business_synctiming_baseapplication is handled. Other ids are ignored.
                switch (event.getRequestBusinessId()) {
                    // Timing pages posted by writeConfigBySplit carry the "write_timing_tag" tag
                    // and arrive here.
                    case IRemoteConstant.x2_request_business_synctiming_baseapplication:
                        syncTimingMsg(event);
                        break;
                    default:
                        break;
                }


            } catch (Exception e) {
                LogUtil.e(Log.getStackTraceString(e));
            }
        }
    }

    /**
     * 重启长连接
     */
    @Subscriber(mode = ThreadMode.ASYNC, tag = "tag_ReloginAsicEvent")
    public void onAsyncTaskResult(final ReloginAsicEvent event) {

        if (event != null) {
            try {
              // Token login runs on the tag "tag_ReloginAsicEvent".
              aisiloginExec();
            } catch (Exception e) {
                LogUtil.e(Log.getStackTraceString(e));
            }
        }
    }

    /**
     * 执行WPS请求
     */
    @org.simple.eventbus.Subscriber(mode = ThreadMode.ASYNC)
    public void onAsyncTaskResult(final WpsRequestEvent event) {
        if (event != null) {
            try {

                // One-shot unit for a WPS request: it connects to the event's IP and port, sends
                // requestData as bytes with a 10 s timeout, posts one WpsResultVo under its tag
                // and closes itself.
                WpsContorlUnit tmpWpsContorlUnit = new WpsContorlUnit() {
                    @Override
                    public void onSocketResponseS(ConnectStatus connectStatus, byte[] bytes, int read, int sendmodule) {
                        WpsResultVo tmpWpsResultVo = new WpsResultVo();
                        LogUtil.e("bytes.len=" + bytes.length + " read=" + read);
                        // No bytes read and a buffer under 10 bytes count as a timeout; otherwise
                        // bytes 0–3 give the JSON length.
                        if (read == 0 && bytes.length < 10) {
                            tmpWpsResultVo.setResult(WpsResultVo.TIMEOUT_RESULT);
                        } else {
                            // 前4字节为数据长度
                            byte lenbyte[] = new byte[]{bytes[0], bytes[1], bytes[2], bytes[3]};
                            int len = TLVParseUtils.getInstance().byteArrayToInt(lenbyte);
                            LogUtil.e("len===" + len);
                            // The declared length must fit in what was read: with read = 30, a
                            // length up to 26 is accepted and bytes 4–29 are parsed as JSON; a
                            // longer one is a format error.
                            if (len + 4 > read) {
                                tmpWpsResultVo.setResult(WpsResultVo.ERROR_DATA_FORMATE);
                            } else {
                                byte paramByte[] = new byte[len];
                                for (int i = 4; i < len + 4; i++) {
                                    paramByte[i - 4] = bytes[i];
                                }
                                // Decoded with the platform default charset, which is UTF-8 on
                                // Android.
                                String resultJson = new String(paramByte);
                                WpsResultVo receivedWpsResultVo = JsonUtils.getGson().fromJson(resultJson, WpsResultVo.class);
                                tmpWpsResultVo.setId(receivedWpsResultVo.getId());
                                tmpWpsResultVo.setReturn_Parameter(receivedWpsResultVo.getReturn_Parameter());
                            }

                        }

                        // Without a tag the result is dropped, but the unit still closes.
                        if (!RemoteUtils.isEmpty(getTag())) {
                            EventBus.getDefault().post(tmpWpsResultVo, getTag());
                        }
                        close();
                    }

                };

                // Tag and event are set before connecting so the reply callback can read them.
                tmpWpsContorlUnit.setTag(event.getTag());
                tmpWpsContorlUnit.setEvent(event);
                tmpWpsContorlUnit.setIp(event.getIp());
                tmpWpsContorlUnit.setPort(event.getPort());


                byte[] sendbyte = (byte[]) event.getRequestData();

                Packet packet = new Packet();

                packet.setdata(sendbyte);

                LogUtil.e("执行==sendPacket==" + TLVParseUtils.getInstance().toHexString(sendbyte));
                tmpWpsContorlUnit.initStart2Connect(false);
                tmpWpsContorlUnit.sendPacket(packet, 10000L);
            } catch (Exception e) {
                LogUtil.e(Log.getStackTraceString(e));
            }
        }
    }

    /**
     * 执行中转数据请求
     */
    @org.simple.eventbus.Subscriber(mode = ThreadMode.ASYNC)
    public void onAsyncTaskResult(final RepeaterRequestEvent event) throws Exception {
        if (event != null) {
            // Every untagged repeater request, including x2_request_business_synctiming_baseapplication, goes through the full dispatcher.
            doTaskThreadExec(event);
        }
    }

	@Subscriber(mode = ThreadMode.ASYNC)
	public void onAsyncTaskResult(RepeaterResponseEvent event) {
		LogUtil.e("event>>>>>>>>"+event);
		// Only timing-page acknowledgements are handled here; other responses are left to their
		// own subscribers.
		if(event != null&& event.getRequestBusinessId() == IRemoteConstant.x2_request_business_synctiming_baseapplication) {
			switch (event.getRequestBusinessId()) {
				case IRemoteConstant.x2_request_business_synctiming_baseapplication:
					LogUtil.e("进入hander:");
					// tag31 holds the client request id echoed by the repeater; its second byte is
					// the page index set in writeConfigBySplit.
					ResultCheckVo resultCheckVoX = TLVParseUtils.getInstance().getSocketResult((short[]) event.getResponseData(), event.getResponseDataLen(), event.getResponseCode(), event.getResponseMessage() + ":" + event.getConnectStatus().getConnectStatusStr());
					short liushuiH = resultCheckVoX.getTag31();
					short[] indexX = TLVParseUtils.getInstance().shortToByteArray(liushuiH);
					LogUtil.e("resultCheckVoX======" + resultCheckVoX + configBytesVoList.size() + " indexX[1]=" + indexX[1]);
					// Success needs a response code of 1 and tag1 0. Example with 5 entries
					// (start, three pages, end): acknowledged index 3 sends index 4, and
					// acknowledged 4 posts LocalSyncTimingDoneEvent(true, 0). A failure resends
					// the same index, and the page's repeat count stops this after three sends.
					if(resultCheckVoX.getResponseCode() == 1&&resultCheckVoX.getTag1()==0){//成功及业务成功
						if(indexX[1]<(configBytesVoList.size()-1)) {
							writeConfigBySplit(event.getTag(),event.getRepeaterUuid(),indexX[1] + 1);
						} else {//完成
							EventBus.getDefault().post(new LocalSyncTimingDoneEvent(true,0),event.getTag());
						}
					} else {
						LogUtil.e("保存失败，重发");
						writeConfigBySplit(event.getTag(),event.getRepeaterUuid(),indexX[1]);
					}
				break;
			}
		}
	}

	/**
	 * Entry point for LocalSyncEvent. The WeakReference is read back at once while the argument
	 * still holds the event, so it returns the same object. The lock covers only the preparation
	 * in localSyncExec; the request runs on the worker that method starts.
	 */
	@Subscriber(mode = ThreadMode.ASYNC)
	public synchronized void onAsyncYunTask(LocalSyncEvent localSyncEvent){
			try {
                LogUtil.e("同步中..." + localSyncEvent);
                WeakReference<LocalSyncEvent> showSyncEventRP = new WeakReference<LocalSyncEvent>(localSyncEvent);
                LocalSyncEvent showSyncEvent = showSyncEventRP.get();
                localSyncExec(showSyncEvent);
            } catch (Exception e){
                LogUtil.e(Log.getStackTraceString(e));
            }
	}

	@Subscriber(mode = ThreadMode.ASYNC)
	public synchronized void onAsyncConfigTask(ConfigSyncEvent configSyncEvent){
            WeakReference<ConfigSyncEvent> showSyncEventRP = new WeakReference<ConfigSyncEvent>(configSyncEvent);
            ConfigSyncEvent showSyncEvent = showSyncEventRP.get();
			// Entry point for ConfigSyncEvent; localSyncConfigExec catches its own exceptions.
			localSyncConfigExec(showSyncEvent);
	}

	@Subscriber(mode = ThreadMode.ASYNC)
	public void onAsyncTaskResult(LocalSyncTimingEvent localSyncTimingEvent){
		try {
            LogUtil.e("同步定时器");
            WeakReference<LocalSyncTimingEvent> localSyncTimingEventRP = new WeakReference<LocalSyncTimingEvent>(localSyncTimingEvent);
            LocalSyncTimingEvent showSyncEvent = localSyncTimingEventRP.get();

			// Entry point for LocalSyncTimingEvent; localSyncTiming reports its own failures as
			// LocalSyncTimingDoneEvent.
			localSyncTiming(showSyncEvent);
		}catch (Exception e){
			LogUtil.e(Log.getStackTraceString(e));
        }
	}

	//同步失败，直接未同步
	@Subscriber(mode = ThreadMode.ASYNC)
	public synchronized void onAsyncTaskResult(LocalSyncNotEvent localSyncEvent){
		// Records that the account has not synchronized (flag 4, row created if missing, creation
		// and update time now), then requests a normal sync that uploads local data when the event
		// asks for it.
		try {
            LogUtil.e("未同步标示");
			LocalSyncEntity LocalSyncEntity = LocalSyncEntityDaoImpl.getInstance().findObjByAccount(SharedPreferencesUtils.getInstance().getUserName());
			//保存数据
			if(LocalSyncEntity == null || LocalSyncEntity.isEmpty()) {
				LocalSyncEntity localSyncEntity = new LocalSyncEntity(false);
				localSyncEntity.setMainKeyId(RemoteUtils.getInstance().getUUID());
				localSyncEntity.setCreateTime(new Date());
				localSyncEntity.setLastupdatetime(RemoteUtils.getInstance().getCurrDateNow());
				localSyncEntity.setSyncFlag(4);
				localSyncEntity.setUserAccount(SharedPreferencesUtils.getInstance().getUserName());
				localSyncEntity.setNickName(RemoteUtils.getInstance().readNameByPhone(SharedPreferencesUtils.getInstance().getUserName()));
				LocalSyncEntityDaoImpl.getInstance().addLocalSyncEntity(localSyncEntity);
			} else {
				LocalSyncEntity.setSyncFlag(4);
				LocalSyncEntity.setCreateTime(new Date());
				LocalSyncEntity.setLastupdatetime(RemoteUtils.getInstance().getCurrDateNow());
				LocalSyncEntityDaoImpl.getInstance().updateLocalSyncEntity(LocalSyncEntity);
			}
			// The new event keeps loadRemote and the tag but is never a login sync, so the stored
			// lastsyntime is sent.
			EventBus.getDefault().post(new LocalSyncEvent(localSyncEvent.isLoadRemote(), false,localSyncEvent.getTag()));
		}catch (Exception e){
			LogUtil.e(Log.getStackTraceString(e));
		}
	}

	@Subscriber(mode = ThreadMode.ASYNC)
	public void onAsyncTaskResult(LocalSyncDoneEvent localSyncDoneEvent){
		try {
			// 10012 in the foreground shows the mapped error text and logs in again; in the
			// background nothing is shown. resetRepeatorService runs in every case, so repeater
			// addresses stored by the sync reach the live connections.
			if(localSyncDoneEvent.getResultCode()==10012&&!isBackgroundRunning()){
				ToastUtil.getInstance().showToast(getApplicationContext(), IRemoteConstant.getErrorCodeMsg(String.valueOf(10012)));
				relogin(getApplicationContext());
			}
			//轮训服务
			resetRepeatorService();
		}catch (Exception e){
			LogUtil.e(Log.getStackTraceString(e));
		}
	}

	@Subscriber(mode = ThreadMode.ASYNC)
	public void onAsyncTaskResult(ConfigSyncDoneEvent configSyncDoneEvent){
		try {
			// Same handling for configuration syncs: relogin on 10012 in the foreground, then
			// resetRepeatorService.
			if (configSyncDoneEvent.getResultCode() == 10012 && !isBackgroundRunning()) {
				ToastUtil.getInstance().showToast(getApplicationContext(), IRemoteConstant.getErrorCodeMsg(String.valueOf(10012)));
				relogin(getApplicationContext());
			}
			//轮训服务
			resetRepeatorService();
		} catch (Exception e){
			LogUtil.e(Log.getStackTraceString(e));
		}
	}

	@Subscriber(mode = ThreadMode.ASYNC)
	public void onAsyncTaskResult(LocalSyncTimingDoneEvent localSyncTimingDoneEvent){
		try {
			LogUtil.e("event="+localSyncTimingDoneEvent);
		} catch (Exception e){
			LogUtil.e(Log.getStackTraceString(e));
		}
	}

    /**
     * 接收异步定时任务的事件返回
     */
    @Subscriber(mode = ThreadMode.MAIN)
    public void onAsyncTaskResult(ExecUndoShareEvent event) throws Exception {
        try {
            // Rows with status 0 are shares not yet answered; only the first is offered, and the
            // ExecUndoShareEvent posted 10 s after an answer offers the next.
            List<ShareConfigEntity> listShareConfigEntity = ShareConfigDaoImpl.getInstance().findUnDoShareListByAccount(SharedPreferencesUtils.getInstance().getUserName(), 0);
            if (listShareConfigEntity != null && listShareConfigEntity.size() > 0) {
                ShareConfigEntity xmpShareConfigEntity = listShareConfigEntity.get(0);
                KstDialogListenerImpl kstDialogListenerImpl = new KstDialogListenerImpl(xmpShareConfigEntity);
                String tipx = String.format(getString(R.string.t_sharefromother_confirm), xmpShareConfigEntity.getPhonenumber());

                // Buttons are accept and reject; nuid is -1 because no device is involved.
                showCustomDialog(0, -1, getString(R.string.v_accept), getString(R.string.v_reject), getString(R.string.t_Prompt), tipx, kstDialogListenerImpl);
            }
        } catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));

        }

    }

    /**
     * 接收异步定时任务的事件返回
     *
     * @param event jpush 通知操作
     */
    @Subscriber(mode = ThreadMode.MAIN)
    public void onAsyncTaskResult(JPushExtrasEvent event) throws Exception {
        try {

            LogUtil.e("==event==" + event);
            // A doorbell ring (flag 0) asks whether to open the door lock, as DoorBelingDialogListenerImpl answers.
            if (event.getOptFlag() == 0) {
                showCustomDialog(0, event.getNuid(), getString(R.string.v_lockopen), getString(R.string.cancel),
                        getString(R.string.t_Prompt), getString(R.string.v_toopendoorlock), new DoorBelingDialogListenerImpl(event));
            }
        } catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
        }


    }

    /**
     * 用户共享操作
     */
    class KstDialogListenerImpl implements KstAlertDialogFragment.KstDialogOnClickListener {
        /**
         * The share being answered; execClickEvent posts its shareid and then updates or deletes
         * this object's row.
         */
        private ShareConfigEntity shareConfigEntity;

        private KstDialogListenerImpl() {
        }

        public KstDialogListenerImpl(ShareConfigEntity shareConfigEntity) {
            this.shareConfigEntity = shareConfigEntity;
        }

        @Override
        public void onPositiveClick() {
            execClickEvent(true);
        }

        @Override
        public void onNegativeClick() {
            execClickEvent(false);
        }

        /**
         * 执行点击事件
         *
         * @param isAgreen 是否同意
         */
        private void execClickEvent(final boolean isAgreen) {


            // The task is built on this listener object, not on the application.
            TaskItemO item = new TaskItemO(this);
            item.setListener(new TaskObjectListener() {
                @Override
                public <T> T getObject() {
                    OKHttpXClientUtil hcu = new OKHttpXClientUtil(Config.X2_URL_RESPONSE_REQUEST, METHOD_POST);


                    hcu.addParam("shareid", String.valueOf(shareConfigEntity.getShareid()));
                    // The answer is sent as "1" for accept and "0" for reject.
                    hcu.addParam("response", isAgreen ? "1" : "0");

                    OkPersistentCookieStore cookieStore = new OkPersistentCookieStore();
                    X2HttpResultVo x2HttpResultVo = hcu.syncConnectNew(cookieStore);

                    if (x2HttpResultVo.getStatus() == OKHttpXClientUtil.NET_SUCCESS) {
                        X2ShareResultVo x2ShareResultVo = JsonUtils.getGson().fromJson(x2HttpResultVo.getResponseString(), X2ShareResultVo.class);
                        if (x2ShareResultVo != null && x2ShareResultVo.getResultCode() == 0) {
                            // Success stores status 1 for an accepted share and 4 for a rejected
                            // one, so findUnDoShareListByAccount(…, 0) no longer returns it.
                            shareConfigEntity.setStatus(isAgreen == true ? 1 : 4);
                            ShareConfigDaoImpl.getInstance().updateShareConfigEntity(shareConfigEntity);
                        } else if (x2ShareResultVo != null && x2ShareResultVo.getResultCode() == 10211) {//10211	坏境共享被其他人取消了

                            // Code 10211 is logged as a share already cancelled, and the local row
                            // is deleted.
                            LogUtil.e("共享已经被取消，删除本地");
                            ShareConfigDaoImpl.getInstance().deleteShareConfigEntity(shareConfigEntity);

                        } else if (x2ShareResultVo != null && x2ShareResultVo.getResultCode() == 30214) {
                            // 30214 only shows its message, 10012 logs in again, and other codes
                            // are not handled.
                            ToastUtil.getInstance().showToast(getApplicationContext(), getString(R.string.v_errorcode_30214));
                        } else if (x2ShareResultVo != null && x2ShareResultVo.getResultCode() == 10012) {
                            relogin(getApplicationContext());
                        }

                    } else {
                        LogUtil.e("======获取失败，请检查网络");
                    }

                    return null;
                }

                @Override
                public <T> void update(T obj) {
                    //接受邀请处理，模拟jpush 推送消息，进行具体服务器同步信息操作
                    EventBus.getDefault().post(new LocalSyncEvent(false, true, "shareinvitationaccepted"));

                    // update runs whatever the answer or result: it requests a login-style sync
                    // and, 10 s later on the handler, posts ExecUndoShareEvent so any other
                    // pending share is offered.
                    BaseApplication.this.handler.postDelayed(new Runnable() {//10秒中后再进行同步操作
                        @Override
                        public void run() {
                            //共享处理完成后再检查一次未处理的共享
                            EventBus.getDefault().post(new ExecUndoShareEvent());
                        }
                    }, 10000);
                }
            });
            Thread paThread = new KstThreadO(item, BaseApplication.this.handler);
            paThread.start();
        }

        public ShareConfigEntity getShareConfigEntity() {
            return shareConfigEntity;
        }

        public void setShareConfigEntity(ShareConfigEntity shareConfigEntity) {
            this.shareConfigEntity = shareConfigEntity;
        }
    }

    /**
     * 门铃按钮通知：
     */
    class DoorBelingDialogListenerImpl implements KstAlertDialogFragment.KstDialogOnClickListener {

        /**
         * The doorbell push the dialog was shown for; its device id selects the repeater and its
         * nuid the lock.
         */
        private JPushExtrasEvent pushExtrasEvent;


        private DoorBelingDialogListenerImpl() {

        }

        public DoorBelingDialogListenerImpl(JPushExtrasEvent pushExtrasEvent) {
            this.pushExtrasEvent = pushExtrasEvent;
        }

        @Override
        public void onPositiveClick() {
            execClickEvent(true);
        }

        @Override
        public void onNegativeClick() {
            execClickEvent(false);
        }


        /**
         * 转换业务协议 .用于门锁的启动与锁定
         *
         * @return 转换失败时为 null
         */
        private short[] convertBusinessBytesX(short ipbyte, short radombyte, boolean isFullMode, boolean isScence, int optFlag) {
            // Builds the open command for the current user and the push's nuid; any exception
            // leaves null, which execClickEvent reports as a missing code library.
            short[] content = null;
            try {
                TLVServiceImpl tlvService = TLVServiceImpl.getInstance();
                content = XEncryptByteUtil.getInstance().toPrimitives(tlvService.toBuilderOpendLocked(SharedPreferencesUtils.getInstance().getUserName(), pushExtrasEvent.getNuid(), ipbyte, radombyte, isFullMode, isScence, optFlag));
            } catch (Exception e1) {
                LogUtil.e(Log.getStackTraceString(e1));
            }
            return content;
        }


        private void execClickEvent(final boolean isAgreen) {

            // Both buttons first check that the push's repeater exists locally; if not, only a
            // toast is shown, and the dialog is not dismissed.
            final Repeater xrepeater = RepearterDaoImpl.getInstance().findRepeaterByUUid(pushExtrasEvent.getDeviceid(), SharedPreferencesUtils.getInstance().getUserName());

            if (xrepeater == null || xrepeater.isEmptyRepeater()) {
                ToastUtil.getInstance().showToast(getApplicationContext(), getString(R.string.t_repetear_notexist));
            } else {

                final String deviceid = xrepeater.getRepeateruuId();


                // Arguments: a fresh client request byte, 1 as radombyte, full mode, not a scene,
                // and option 2.
                short[] bytesBus = convertBusinessBytesX(XEncryptByteUtil.getInstance().getClientRequestUUID()[0], (short) 1, true, false, 2);
                if (bytesBus == null) {//码库不存在
                    ToastUtil.getInstance().showToast(getApplicationContext(), "码库不存在");
                    return;
                }

                short[] convert2IRCodebytes = bytesBus;

                if (convert2IRCodebytes == null) {
                    ToastUtil.getInstance().showToast(getApplicationContext(), getString(R.string.v_codeerror2));
                    return;
                }
                StringBuffer irCodeBuff = new StringBuffer();
                irCodeBuff.append("[");
                // The command is sent as text "[a,b,…]" holding elements 4 through length − 2,
                // leaving out the first four values and the last. Example: a 10-element command
                // gives elements 4–8, five values.
                for (int i = 4; i < convert2IRCodebytes.length; i++) {//前四个字节是协议，后一个字节是校验位,此处不要
                    if (i == (convert2IRCodebytes.length - 2)) {
                        irCodeBuff.append(convert2IRCodebytes[i]);
                        break;
                    }
                    irCodeBuff.append(convert2IRCodebytes[i]).append(",");
                }
                irCodeBuff.append("]");

                /**
                 * 密码转化加密
                 */
                final String infraredcode = irCodeBuff.toString();
                // The gateway's stored remote password. This dialog has no password popup, so
                // without a stored one the former default is sent.
                final String passwd = RemoteUtils.isEmpty(xrepeater.getRemotePwd()) ? "123456" : xrepeater.getRemotePwd();
                byte[] pwdEncrybyte = EncryptPassword.encrypt(String.valueOf(passwd));
                StringBuffer pwdEncyBuff = new StringBuffer();
                pwdEncyBuff.append("[");
                for (int i = 0; i < pwdEncrybyte.length; i++) {
                    if (i == (pwdEncrybyte.length - 1)) {
                        pwdEncyBuff.append(pwdEncrybyte[i]);
                    } else {
                        pwdEncyBuff.append(pwdEncrybyte[i]).append(",");
                    }
                }
                pwdEncyBuff.append("]");

                final String encyPwd = pwdEncyBuff.toString();


                LogUtil.e(getClass().getSimpleName() + " 转发zware控制命令 deviceid=" + deviceid + " 加密前password=****** zwavecommand=" + infraredcode);
                LogUtil.e(getClass().getSimpleName() + "******" + " 加密后为:" + encyPwd);


                TaskItemO item = new TaskItemO(this);
                item.setListener(new TaskObjectListener() {
                    @Override
                    public <T> T getObject() {
                        // Declining only dismisses the dialog with 40000004; accepting posts the
                        // password, repeater uuid and command to the forwarding endpoint and
                        // dismisses once the request returns.
                        if (isAgreen) {

                            OKHttpXClientUtil hcu = new OKHttpXClientUtil(Config.URL_FORWARD_CONTROLCODE, METHOD_POST);
                            hcu.addParam("password", passwd);
                            hcu.addParam("deviceid", deviceid);
                            hcu.addParam("zwavecommand", infraredcode);


                            X2HttpResultVo x2HttpResultVo = null;
                            OkPersistentCookieStore cookieStore = new OkPersistentCookieStore();
                            x2HttpResultVo = hcu.syncConnectNew(cookieStore);

                            //关闭等待框
                            BaseApplication.this.handler.sendEmptyMessage(40000004);
                            if (x2HttpResultVo.getStatus() == OKHttpXClientUtil.NET_SUCCESS) {

                                X2ShareResultVo x2ShareResultVo = JsonUtils.getGson().fromJson(x2HttpResultVo.getResponseString(), X2ShareResultVo.class);

                                // Code 0 shows a success toast, 10012 logs in again, and an HTTP
                                // failure shows the failure toast; other codes show nothing.
                                if (x2ShareResultVo != null && x2ShareResultVo.getResultCode() == 0) {
                                    /**
                                     * 响应成功提示
                                     */
                                    ToastUtil.getInstance().showToast(getApplicationContext(), getString(R.string.t_opt_success));
                                } else if (x2ShareResultVo != null && x2ShareResultVo.getResultCode() == 10012) {
                                    relogin(getApplicationContext());
                                }

                            } else {
                                LogUtil.e("======获取失败，请检查网络");
                                ToastUtil.getInstance().showToast(getApplicationContext(), getString(R.string.v_opera_fail));

                            }

                        } else {
                            //关闭等待框
                            BaseApplication.this.handler.sendEmptyMessage(40000004);
                        }

                        return null;
                    }

                    @Override
                    public <T> void update(T obj) {

                    }
                });
                Thread paThread = new KstThreadO(item, BaseApplication.this.handler);
                paThread.start();
            }
        }

        public JPushExtrasEvent getPushExtrasEvent() {
            return pushExtrasEvent;
        }

        public void setPushExtrasEvent(JPushExtrasEvent pushExtrasEvent) {
            this.pushExtrasEvent = pushExtrasEvent;
        }
    }

}
