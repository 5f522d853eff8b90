package com.torretix.main;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.WindowManager;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.iremote.zwave.cintf;
import com.torretix.main.bus.EventBus;
import com.torretix.main.bus.ExecUndoShareEvent;
import com.torretix.main.bus.ResetRepeaterServiceEvent;
import com.torretix.main.bus.WifiStateChangeEvent;
import com.torretix.main.kstTool.KstAlertDialogFragment;
import com.torretix.main.net.RepeaterContorlUnit;
import com.torretix.main.pojo.ConfigBytesVo;
import com.torretix.main.pojo.RepeaterVo;
import com.torretix.main.pojo.X2HttpResultVo;
import com.torretix.main.pojo.X2ReportResultVo;
import com.torretix.main.service.IremoteMainService;
import com.torretix.main.service.ScreenObserver;
import com.torretix.main.task.KstThreadO;
import com.torretix.main.task.TaskItemO;
import com.torretix.main.task.TaskObjectListener;
import com.torretix.main.util.Config;
import com.torretix.main.util.CrashHandler;
import com.torretix.main.util.JsonUtils;
import com.torretix.main.util.LogUtil;
import com.torretix.main.util.RemoteUtils;
import com.torretix.main.util.SharedPreferencesUtils;
import com.torretix.main.util.UpdateManager;
import com.torretix.main.util.okhttp.OKHttpXClientUtil;
import com.torretix.main.util.okhttp.OkPersistentCookieStore;
import com.torretix.main.view.CustomDialog;
import com.squareup.okhttp.OkHttpClient;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public class BaseApplication extends Application {
	public static String appName = null;
	private static BaseApplication instance = null;
	public static BaseApplication getInstance() {
		return instance;
	}
	/**
	 * Each call builds a new store and overwrites myCookieStore. A cached store is never returned.
	 */
	public synchronized OkPersistentCookieStore getPersistentCookieStore() {
		myCookieStore = new OkPersistentCookieStore();
		return myCookieStore;
	}
	private List<Activity> activityList = new LinkedList<Activity>();

	public String getAppName() {
		return appName;
	}

	public synchronized void addActivity(Activity activity) {
		activityList.add(activity);
	}

	/**
	 * Returns the most recently added activity, or null when none is tracked. Unlike add and exit,
	 * it is not synchronized.
	 */
	public Activity getLastActivity() {
		Activity activity = null;
		if (activityList != null && activityList.size() > 0) {
			activity = activityList.get(activityList.size() - 1);
		}
		return activity;
	}

	/**
	 * Finishes and removes every tracked activity. isReset marks the user as logged out. When the
	 * list is empty, nothing happens: no logout flags are written and System.exit is never
	 * reached.
	 */
	public synchronized void exit(boolean self, boolean isReset) {
		try {
			if (activityList != null && activityList.size() > 0) {
				LogUtil.e("activityList.size===" + activityList.size());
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
				if (self) {
					// System.exit runs only after the activities are finished and the flags are
					// written.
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

	public void showCustomDialog(int dialogType, int nuid, String btnOk,
			String btnCancel, String title, String msg,
			KstAlertDialogFragment.KstDialogOnClickListener onclickListener) {
		// Any open dialog is dismissed first, so at most one shared dialog exists at a time.
		if (customDialog != null) {
			customDialog.dismiss();
			customDialog = null;
		}
		customDialog = new CustomDialog(handler, BaseApplication.this,
				R.style.Dialog_ActionSetting, R.layout.customer_dialog_popup);
		// The system alert window type is needed because the dialog is built on the application
		// context, which has no activity window token.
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
		handler.sendEmptyMessage(40000001);
	}

	private boolean isBindJpush = false;

	/**
	 * 绑定极光推送
	 * 
	 * @param aisName
	 */
	private void bindJPushAndSetAlias(final String aisName) {
		if (RemoteUtils.isEmpty(aisName)) {
			LogUtil.e("不能绑定 aisName===" + aisName);
		} else {
			// isBindJpush turns true only inside the success callback, so a second call made
			// before the first result arrives starts another setAlias.
			if (isBindJpush) {
				LogUtil.e("已经绑定");
			} else {
				LogUtil.e("绑定======" + aisName);
				JPushInterface.setAlias(this.getApplicationContext(), aisName,
						new TagAliasCallback() {
							@Override
							public void gotResult(int code, String alias,
									Set<String> tags) {
								switch (code) {
								// ExecUndoShareEvent is posted only after a successful bind, so
								// work queued on it waits for the alias.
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
								// Code 6002 is logged as a timeout and retried after 2 s. Every
								// other nonzero code retries after 5 s. Retries continue without
								// limit until code 0 arrives.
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
	 * Returns null when no running process has this pid.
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

	private RepeaterVo repeaterVo = null;
	private OkPersistentCookieStore myCookieStore = null;
	private List<ConfigBytesVo> configBytesVoList = Collections
			.synchronizedList(new ArrayList<ConfigBytesVo>());

	@Override
	public void onCreate() {
		super.onCreate();
		// Any startup exception is only logged, so the remaining steps are skipped without further
		// notice.
		try {
			// instance must be set first because calls below, such as
			// isApkDebugable(getInstance()), read it.
			instance = this;
			// The date suffix makes the name differ on every launch.
			appName = RemoteUtils.getInstance().getUUID() + "___a"
					+ new Date();

			String info2 = "isApkDebugable="
					+ LogUtil.isApkDebugable(BaseApplication.getInstance());
			LogUtil.e(info2);
			String apkComment = UpdateManager
					.readApk(new File(UpdateManager
							.getPackagePath(getApplicationContext())));
			LogUtil.e("apkComment==" + apkComment);
			int pid = android.os.Process.myPid();
			String name = getCurProcessName(this);
			LogUtil.e("pid==" + pid + " getCurProcessName " + name);
			// Processes whose name ends in ":remote" skip everything below: crash reporting, push,
			// the event bus, the screen observer and the service start. A null name counts as the
			// main process, so the setup still runs when the lookup fails.
			if (name != null && name.endsWith(":remote")) {
				LogUtil.e("baidu service :remote");
			} else {
				CrashReport.initCrashReport(getApplicationContext(),
						"YOUR_BUGLY_APP_ID", false);
				JPushInterface.clearAllNotifications(getApplicationContext());
				EventBus.getDefault().register(getApplicationContext());
				JPushInterface.setDebugMode(false);
				JPushInterface.init(getApplicationContext());
				JPushInterface.setLatestNotificationNumber(
						getApplicationContext(), 1);
				LogUtil.i("JPushInterface.setLatestNotificationNumber==");
				Log.d("JPush", "#######PushInterface.setLatestNotificationNumber");
				// The map is created only in the main process and stays null in ":remote"
				// processes.
				repeaterConcurrentHashMap = new ConcurrentHashMap<String, RepeaterContorlUnit>();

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
									EventBus.getDefault().post(
											new ResetRepeaterServiceEvent());
									reportnetwork("", "gprs");
								}
							}

							@Override
							public void notNetState() {
								LogUtil.e("没有网络");
								int aporaiconfigFlag = SharedPreferencesUtils
										.getInstance()
										.getIntValByKey(
												"aporaiconfigstatus",
												-1);
								LogUtil.e("aporaiconfigFlag==" + aporaiconfigFlag);
							}
						});

				// Both services start 500 ms later through the handler, not inside onCreate.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						Intent i = new Intent(getApplicationContext(),
								IremoteMainService.class);
						startService(i);
						Intent i2 = new Intent(getApplicationContext(),
								cintf.class);
						i2.setPackage(getPackageName());
						startService(i2);
					}
				}, 500);

				CrashHandler crashHandler = CrashHandler.getInstance();
				// 注册crashHandler
				crashHandler.active(this);

				LogUtil.e("appName========" + appName + "  cputype=" + cputype());
				LogUtil.e(">>>>>>>" + this.getApplicationContext().getClass().getName());
			}
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}

	}



	/**
	 * Runs on an async thread and does the same work as the screen observer's Wi-Fi callback.
	 */
	@Subscriber(mode = ThreadMode.ASYNC)
	public void onAsyncTaskResult(WifiStateChangeEvent event) {
		LogUtil.e("event=" + event);
		handleWifistate();
	}

	private ScreenObserver mScreenObserver;

	/**
	 * Returns "x86" only when the ABI property contains x86. It returns "arm" for any other value,
	 * empty output or a read failure.
	 */
	private String cputype() {
		try {
			Runtime runtime = Runtime.getRuntime();
			Process process = runtime.exec("getprop ro.product.cpu.abi");
			InputStream is = process.getInputStream();
			BufferedReader bis = new BufferedReader(new InputStreamReader(is));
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
		}
		return "arm";

	}

	// 处理wifi更换
	private synchronized void handleWifistate() {
		LogUtil.e("更换wifi");
		int aporaiconfigFlag = SharedPreferencesUtils.getInstance()
				.getIntValByKey(
						"aporaiconfigstatus", -1);
		LogUtil.e("aporaiconfigFlag==" + aporaiconfigFlag);
		// ai 或者是aporot
		if ((aporaiconfigFlag == 1) || (aporaiconfigFlag == 2)) {
			// 正在配置
		} else {
			// Nothing runs while a configuration is in progress, and no thread is started then.
			new Thread(new Runnable() {
				@Override
				public void run() {
					WifiManager wifimanage = (WifiManager) BaseApplication
							.getInstance().getApplicationContext()
							.getSystemService(Context.WIFI_SERVICE);
					// The 2 s wait runs on this worker thread, so the synchronized caller returns
					// without waiting for it.
					SystemClock.sleep(2 * 1000);
					LogUtil.e("wifimanage.isWifiEnabled="
							+ wifimanage.isWifiEnabled());
					if (wifimanage.isWifiEnabled()) {
						WifiInfo wifiinfo = wifimanage.getConnectionInfo();
						String wifissid = "";
						if (wifiinfo != null) {
							String wifissidNew = wifiinfo.getSSID();
							// Removes the quotes Android puts around a UTF-8 SSID, so "\"Home\""
							// becomes "Home". The length > 2 check leaves a bare pair of quotes
							// unchanged.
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
							return;
						} else {
							int ipaddress = wifiinfo.getIpAddress();
							DhcpInfo dhcpInfo = wifimanage.getDhcpInfo();
							int gateway = dhcpInfo.gateway;
							// 老的ip
							int oldkey_x2_wifiip = SharedPreferencesUtils
									.getInstance().getIntValByKey(
											"wifiip", 0);
							SharedPreferencesUtils.getInstance()
									.setIntValByKey(
											"wifiip", ipaddress);
							// The new IP is stored first either way. Only a change posts the
							// reset, and the default of 0 makes the first nonzero IP count as a
							// change.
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

	private synchronized void reportnetwork(String wifissid, String network) {
		try {
			LogUtil.e("上报网络:wifissid=" + wifissid + " ,network" + network);
			int isApOrAiconfig = SharedPreferencesUtils.getInstance()
					.getIntValByKey(
							"aporaiconfigstatus", -1);
			// Values 1 and 2 mean a configuration is in progress, and nothing is reported then. A
			// missing key reads as -1.
			if (isApOrAiconfig == 1 || isApOrAiconfig == 2) {
				LogUtil.e("正在配置");
			} else {
				int isLoginIn = SharedPreferencesUtils.getInstance()
						.getIntValByKey(
								"isloginin", 0);
				int isLoginOut = SharedPreferencesUtils.getInstance()
						.getIntValByKey(
								"isloginout", 0);
				// A report needs isloginin != 0 and isloginout != 1. exit with isReset writes
				// exactly the opposite pair, which stops reports.
				if (isLoginIn == 0 || 1 == isLoginOut) {
					LogUtil.e("用户已经退出登录/未登陆.");
					// 未登录
				} else {
					// 已经登录的情况
					long lastreportwifitime = SharedPreferencesUtils
							.getInstance().getLongValByKey(
									"lastreportwifitime", 0);
					// Reports less than 5 s after the last one are dropped. For example, last
					// report at 10000 ms and now 13000 ms gives 3000 < 5000, so it is skipped. The
					// timestamp is written in getObject when the request starts, not on success,
					// so a failed request still blocks the next 5 s.
					if (System.currentTimeMillis() - lastreportwifitime < 5 * 1000) {
						LogUtil.e("上报时间间隔s");
					} else {
						TaskItemO<Application, X2ReportResultVo> call = new TaskItemO<Application, X2ReportResultVo>(
								this);
						call.setListener(new TaskObjectListener() {
							@Override
							public <T> void update(T obj) {
								X2ReportResultVo vo = (X2ReportResultVo) obj;
								if (vo != null && vo.getResultCode() == 0) {
									LogUtil.e("上报网络成功");
								} else if (vo != null
										&& vo.getResultCode() == 10012) {

								}
							}

							@Override
							public <T> T getObject() {
								SharedPreferencesUtils.getInstance()
										.setLongValByKey(
												"lastreportwifitime",
												System.currentTimeMillis());
								OKHttpXClientUtil xUtils = new OKHttpXClientUtil(Config.X2_URL_REPORTNETWORK, METHOD_POST);
								xUtils.addParam("network", String.valueOf(network));
								xUtils.addParam("ssid", String.valueOf(wifissid));
								// Every report uses a new cookie store rather than myCookieStore.
								OkPersistentCookieStore myCookieStore = new OkPersistentCookieStore();
								X2HttpResultVo vo = xUtils
										.syncConnectNew(myCookieStore);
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
						KstThreadO<Application, X2ReportResultVo> paThread = new KstThreadO<Application, X2ReportResultVo>(
								call, handler);
						paThread.start();
					}
				}
			}
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}
	}

	public int METHOD_GET = 1;
	public int METHOD_POST = 2;
	public final int NET_SUCCESS = 1;// 成功
	public final int NET_FAILED = 2;// 一般错误
	public final int NET_TIMEOUT = 3;// 超时错误
	public final int NET_NOT_CONNECT = 4;// 无法上网
	public final int RESPONSE_SUCCESS = 1;// 请求成功
	public final int RESPONSE_FAILURE = 0;// 请求失败
	private final int defalut_timeout_value = 10000;
	private ConcurrentHashMap<String, RepeaterContorlUnit> repeaterConcurrentHashMap = null;
	public final OkHttpClient client = new OkHttpClient();
	private Object syncOjb = new Object();
	private Object syncConfigOjb = new Object();
	private Object syncTimingOjb = new Object();
	private short writeClientIp;

	public final Handler handler = new H(this);

	/**
	 * True means the first process whose name starts with the package name is neither foreground
	 * nor visible, or the keyguard is up. Returns false when no process matches.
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

}
