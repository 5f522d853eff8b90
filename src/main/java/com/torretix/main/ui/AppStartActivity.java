/*
 * Shows a splash screen that fades in, then sends the user to the guide screen, the login screen,
 * or an automatic login followed by a local data sync and the main screen. Control passes through
 * one handler keyed by message codes: the login callback posts 2, 10, 11, 44 or 1010, and case 11
 * saves the profile, posts a LocalSyncEvent and arms a 50-second 7778 timeout. The
 * LocalSyncDoneEvent subscriber cancels that timeout and posts 7777 on success or 7778 with the
 * result code on failure. Event-bus registration in onCreate is paired with unregistering and
 * clearing handler messages in onDestroy.
 */
package com.torretix.main.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.torretix.main.BaseApplication;
import com.torretix.main.R;
import com.torretix.main.bus.BindJpushEvent;
import com.torretix.main.bus.ChangeTabEvent;
import com.torretix.main.bus.EventBus;
import com.torretix.main.bus.LocalSyncDoneEvent;
import com.torretix.main.bus.LocalSyncEvent;
import com.torretix.main.constant.IRemoteConstant;
import com.torretix.main.dao.LocalSyncEntityDaoImpl;
import com.torretix.main.domain.LocalSyncEntity;
import com.torretix.main.kstTool.KstDialogUtil;
import com.torretix.main.kstTool.WeakHandler;
import com.torretix.main.pojo.TmpUserInfoVo;
import com.torretix.main.util.Config;
import com.torretix.main.util.JsonUtils;
import com.torretix.main.util.LogUtil;
import com.torretix.main.util.RemoteUtils;
import com.torretix.main.util.SharedPreferencesUtils;
import com.torretix.main.util.ToastUtil;
import com.torretix.main.util.okhttp.OKHttpXClientUtil;
import com.torretix.main.util.okhttp.OkPersistentCookieStore;

import java.lang.ref.WeakReference;
import java.net.HttpCookie;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.simple.eventbus.Subscriber;

/**
 * Entry activity that owns the splash animation and carries the user through to a later screen.
 */
public class AppStartActivity extends FragmentActivity {
	private Context context;
	private TextView remote_version_id;
	private ImageView  loading_imageId;
	/**
	 * Frame animation taken from the loading image; it is only set when RemoteUtils.isZh is true,
	 * so it stays null otherwise and every later use checks for null.
	 */
	private AnimationDrawable draw=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = getLayoutInflater().inflate(R.layout.layout_start, null);
		setContentView(view);
		context=this;
		// Registration is needed to receive LocalSyncDoneEvent in onAsyncTaskResult; onDestroy
		// undoes it.
		EventBus.getDefault().register(this);
		BaseApplication.getInstance().addActivity(this);
		remote_version_id=(TextView) view.findViewById(R.id.remote_version_idxx);
		loading_imageId=(ImageView) view.findViewById(R.id.loading_imageviewId);
		
		// The animated loading image is shown only for the Chinese locale; otherwise the image is
		// hidden and draw stays null.
		if(RemoteUtils.isZh(this)){
			draw=(AnimationDrawable) loading_imageId.getDrawable();
			draw.start();
		}else{
			loading_imageId.setVisibility(View.INVISIBLE);
		}
	    //透明度动画
	    AlphaAnimation aa = new AlphaAnimation(0.3f, 1.0f);
	    // The fade runs from 0.3 to 1.0 alpha over 2500 ms, and redirectTo runs only from
	    // onAnimationEnd, so routing always waits for the fade to finish.
	    aa.setDuration(2500);
	    //给view对象设置动画效果
	    view.startAnimation(aa);
	    aa.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}
			public void onAnimationRepeat(Animation animation) {
			}
			public void onAnimationEnd(Animation animation) {
				redirectTo();
			}
		});
	    
	    try{
	    	// The label reads "V " plus versionName, for example "V 2.1"; if the lookup throws,
	    	// the error is only logged and the layout's default text stays.
	    	PackageInfo pinfo= getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_CONFIGURATIONS);
	    	String version=pinfo.versionName;
	    	remote_version_id.setText("V "+version);
	    }catch(Exception e){
	    	LogUtil.e(Log.getStackTraceString(e));
	    }
	}
	
	/** 获得SharedPreferences，判断是否为第一次启动 */
	private boolean getIsFirst() {
		//取得相应的值，如果没有该值，说明还未写入，用true作为默认值
		BaseApplication app = BaseApplication.getInstance();
		// An absent "isFirst" key counts as a first launch because the default is true; redirectTo
		// writes false on that first pass.
		SharedPreferences sp = app.getSharedPreferences("iremote_key", Activity.MODE_PRIVATE);
		return sp.getBoolean("isFirst", true);
	}
	
	/**
	 * Network and sync results arrive as messages on this handler, so the screen work and
	 * navigation in onHandleMassage run from the handler rather than from the callers.
	 */
	final Handler mHandler = new StartHandler(AppStartActivity.this);
	private class StartHandler extends WeakHandler<Activity> {
		public StartHandler(@NonNull Activity object) {
			super(object);
		}
		
		@Override
		protected void onHandleMassage(@NonNull Activity activity, Message msg) {
			switch (msg.what) {
			// Code 2 dismisses the progress dialog; the login callback sends it before any other
			// outcome code.
			case 2:
				KstDialogUtil.getInstance().removeDialog(context);
				break;
			case 11:
				try {
					TmpUserInfoVo userInfoVo=(TmpUserInfoVo) msg.obj;
					// Resets location to 0 and sets isloginout to 0, which is the value redirectTo
					// needs to try automatic login on the next launch.
					SharedPreferencesUtils.getInstance().setIntValByKey("latitude", 0);
					SharedPreferencesUtils.getInstance().setIntValByKey("longitude",0);
					
					SharedPreferencesUtils.getInstance().setIntValByKey("isloginout",0);
					SharedPreferencesUtils.getInstance().setStringValByKey("username", userInfoVo.getUserName());
					// SMS count, call count and timezone are stored under keys suffixed with the
					// user name, e.g. "smsnumber_" followed by the name.
					SharedPreferencesUtils.getInstance().setIntValByKey("smsnumber_"+ SharedPreferencesUtils.getInstance().getUserName(), userInfoVo.getSmsnumber());
					SharedPreferencesUtils.getInstance().setIntValByKey("callnumber_"+ SharedPreferencesUtils.getInstance().getUserName(),userInfoVo.getCallnumber());
					SharedPreferencesUtils.getInstance().setIntValByKey(
							"sys_timezone_" +SharedPreferencesUtils.getInstance().getUserName(), userInfoVo.getTimezone());
					SharedPreferencesUtils.getInstance().setIntValByKey("isloginin",1);
				    
				    // A changed alias resets bindaliastatus to 0 before the new alias is stored;
				    // BindJpushEvent is posted whether or not the alias changed.
				    String oldalias=SharedPreferencesUtils.getInstance().getStringValByKey("alias", "");
					if(!oldalias.equals(userInfoVo.getAlias())){
					    SharedPreferencesUtils.getInstance().setIntValByKey("bindaliastatus", 0);
					    SharedPreferencesUtils.getInstance().setStringValByKey("alias",userInfoVo.getAlias());
					}
					EventBus.getDefault().post(new BindJpushEvent(userInfoVo.getAlias()));
					// Each account has one sync record; when none exists or it is empty, a new
					// record is created with the current sync time and syncFlag 0, then saved.
					LocalSyncEntity localSyncEntity=LocalSyncEntityDaoImpl.getInstance().findObjByAccount(SharedPreferencesUtils.getInstance().getUserName());
	    	    	if(localSyncEntity == null || localSyncEntity.isEmpty()){
	    	    		localSyncEntity=new LocalSyncEntity(false);
	    	    		localSyncEntity.setMainKeyId(RemoteUtils.getInstance().getUUID());
	    	    		localSyncEntity.setCreateTime(new Date());
						localSyncEntity.setLastsyntime(RemoteUtils.getInstance().getCurrDateNow());
						localSyncEntity.setSyncFlag(0);
						localSyncEntity.setUserAccount(SharedPreferencesUtils.getInstance().getUserName());
						localSyncEntity.setNickName(RemoteUtils.getInstance().readNameByPhone(SharedPreferencesUtils.getInstance().getUserName()));
						LocalSyncEntityDaoImpl.getInstance().addLocalSyncEntity(localSyncEntity);
	    	    	}
	    	    	////同步
	    	    	if(localSyncEntity.getSyncFlag() == 4){
	    	    		EventBus.getDefault().post(new LocalSyncEvent(true, true, "start_login"));
	    	    	}else{
	    	    		EventBus.getDefault().post(new LocalSyncEvent(false, true, "start_login"));
	    	    	}
	    	    	// sync timeout
	    	    	this.sendEmptyMessageDelayed(7778, 50000);
				} catch (Exception e) {
					LogUtil.e(Log.getStackTraceString(e));
				}
				break;
			// Code 7778 handles both a timeout (null obj) and a reported failure (the code as a
			// string); only "10220" opens a choice dialog, which cannot be cancelled.
			case 7778:
				String resultCode=(String) msg.obj;
				if (resultCode != null && "10220".equals(resultCode))
				{
					new android.app.AlertDialog.Builder(AppStartActivity.this.context)
					.setCancelable(false)
					.setTitle(getString(R.string.t_Prompt))
					.setMessage(getString(R.string.v_sync_diff))
					.setNegativeButton(getString(R.string.v_updatef_local), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							LocalSyncEntity localSyncEntity=LocalSyncEntityDaoImpl.getInstance().findObjByAccount(SharedPreferencesUtils.getInstance().getUserName());
	                        if(localSyncEntity != null && !localSyncEntity.isEmpty()){
	                        	String currDateN=RemoteUtils.getInstance().getCurrDateNow();
	                        	String serverLastUpdate=SharedPreferencesUtils.getInstance().getStringValByKey(SharedPreferencesUtils.getInstance().getUserName()+"_serverlastupdatedate", currDateN);
								LogUtil.e("currDateN="+currDateN +" serverLastUpdate="+serverLastUpdate);
								localSyncEntity.setLastupdatetime(serverLastUpdate);
								LocalSyncEntityDaoImpl.getInstance().updateLocalSyncEntity(localSyncEntity);
								EventBus.getDefault().post(new LocalSyncEvent(true, true, "app_start"));
								sendEmptyMessageDelayed(7778, 50000);
	                        }
						}
					}).setPositiveButton(getString(R.string.v_updatef_server), new DialogInterface.OnClickListener() {
						// Taking server data clears lastsyntime, stamps lastupdatetime with now,
						// posts a sync with false and re-arms the timeout.
						public void onClick(DialogInterface dialog, int which) {
	                        dialog.dismiss();
							LocalSyncEntity localSyncEntity=LocalSyncEntityDaoImpl.getInstance().findObjByAccount(SharedPreferencesUtils.getInstance().getUserName());
	                        if(localSyncEntity != null && !localSyncEntity.isEmpty()){
	                          localSyncEntity.setLastsyntime("");
	                          localSyncEntity.setLastupdatetime(RemoteUtils.getInstance().getCurrDateNow());
							  LocalSyncEntityDaoImpl.getInstance().updateLocalSyncEntity(localSyncEntity);
							  EventBus.getDefault().post(new LocalSyncEvent(false, true, "app_start"));
							  sendEmptyMessageDelayed(7778, 50000);
	                        }
						}
					}).create().show();
					// The splash screen stays open here; the next LocalSyncDoneEvent or timeout
					// decides where to go.
					break;
				}
				// On a timeout or any other code, a toast with the timeout text plus the code's
				// message is shown, and the app still opens the main screen.
				KstDialogUtil.getInstance().removeDialog(context);
				ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(),
						getString(R.string.t_sync_timeout)+IRemoteConstant.getErrorCodeMsg(resultCode));
				Intent intent9 = new Intent(AppStartActivity.this.context,ActivityMain.class);
				intent9.putExtra("returnFlag", "1");
				// The main screen is opened with returnFlag "1" and CLEAR_TOP with NEW_TASK, and
				// this activity then finishes.
				intent9.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent9);
				finish();
				overridePendingTransition(R.anim.text_slide_in_right,
						R.anim.text_slide_out_left);
				// The tab switch is posted on the application's handler after 500 ms because this
				// activity is finishing, and onDestroy clears its own handler's messages.
				BaseApplication.getInstance().handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						 EventBus.getDefault().post(new ChangeTabEvent(R.id.layout_bottom_groups1));
					}
				}, 500);
				break;
			// On success, the pending 7778 timeout is removed first so it cannot fire a second
			// navigation; the rest matches the failure path without the toast.
			case 7777:
				removeMessages(7778);
				KstDialogUtil.getInstance().removeDialog(context);
				Intent intent = new Intent(AppStartActivity.this.context,	ActivityMain.class);
				intent.putExtra("returnFlag", "1");
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				finish();
				overridePendingTransition(R.anim.text_slide_in_right,R.anim.text_slide_out_left);
				BaseApplication.getInstance().handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						 EventBus.getDefault().post(new ChangeTabEvent(R.id.layout_bottom_groups1));
					}
				}, 500);
				break;
			// Code 44 is the general failure route from the login callback: dismiss the dialog and
			// open the login screen.
			case 44:{
				KstDialogUtil.getInstance().removeDialog(context);
				Intent intent5 = new Intent(AppStartActivity.this, LoginActivity.class);
				intent5.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent5);
				overridePendingTransition(R.anim.text_slide_in_right, R.anim.text_slide_out_left);
				finish();
				break;
			}
			case 1010: {
				// The WeakReference is dereferenced at once, so the toast simply receives the
				// activity context.
				ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(),String.valueOf(msg.obj));
				break;
			}
			// Code 10 carries a non-zero login resultCode; both branches show that code's message
			// and open the login screen, and "10012" returns instead of breaking, with the same
			// effect.
			case 10: {
				String resultCodeStr = String.valueOf(msg.obj);
				if (resultCodeStr != null && "10012".equals(resultCodeStr))
				{
					ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(),
							IRemoteConstant.getErrorCodeMsg(resultCodeStr));
					Intent intent2 = new Intent(AppStartActivity.this,LoginActivity.class);
					intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent2);
					overridePendingTransition(R.anim.text_slide_in_right,R.anim.text_slide_out_left);
					finish();
					return;
				}
				ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(),
						IRemoteConstant.getErrorCodeMsg(resultCodeStr));
				Intent intent2 = new Intent(AppStartActivity.this,LoginActivity.class);
				intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent2);
				overridePendingTransition(R.anim.text_slide_in_right, R.anim.text_slide_out_left);
				finish();
				break;
			}
			default:
				break;
			}
		}
	}
	
	@Override
	protected void onResume() 
	{
		// Push-service lifecycle calls are made alongside the activity's own resume and pause.
		JPushInterface.onResume(this);
		super.onResume();
	}
	@Override
	protected void onPause() 
	{
		JPushInterface.onPause(this);
		super.onPause();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		if(RemoteUtils.isZh(this)){
			// The frame animation restarts only if onStop stopped it earlier, so the first onStart
			// does not start it a second time.
			if(isonStop && draw != null){
				draw.start();
			}
			isonStop=false;
		}
	}
	
	/**
	 * Set true by onStop and cleared by onStart for the Chinese locale.
	 */
	boolean isonStop=false;
	@Override
	protected void onStop() {
		isonStop=true;
		if(draw != null){
			draw.stop();
		}
		super.onStop();
	}
	
	@Override
	public void finish() {
		super.finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		LogUtil.ee("=============ondestory()");
		EventBus.getDefault().unregister(this);
		// Removes pending messages, including a 50-second sync timeout, so none are handled after
		// the activity is destroyed.
		mHandler.removeCallbacksAndMessages(null);
		if(draw != null){
			draw.stop();
			// Clearing the callback detaches the drawable from this activity's view.
			draw.setCallback(null);
		}
	}

	private void redirectTo() {
		// On first launch the guide is started through the application object, which needs
		// NEW_TASK; the flag is committed synchronously before finish so the guide is shown once.
		if (getIsFirst()) {
			Intent intent = new Intent(AppStartActivity.this, GuideActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			BaseApplication.getInstance().startActivity(intent);
			SharedPreferences sp = BaseApplication.getInstance().getSharedPreferences("iremote_key", Activity.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean("isFirst", false);
			editor.commit();
			finish();
		} else {
			String userName = SharedPreferencesUtils.getInstance().getUserName();
			String userPwd = SharedPreferencesUtils.getInstance().getUserPwd();
			// isloginout defaults to 1, so the user counts as logged out until case 11 writes 0.
			int isLogout = SharedPreferencesUtils.getInstance().getIntValByKey("isloginout",1);
			LogUtil.e("userName="+userName+"77777>isLogout"+isLogout);
			// An empty name, an empty password or the logged-out flag sends the user to login;
			// only when all three checks pass is automatic login attempted.
			if (RemoteUtils.isEmpty(userName) || RemoteUtils.isEmpty(userPwd) || isLogout != 0) {
				JPushInterface.clearAllNotifications(context);
				Intent intent2 = new Intent(AppStartActivity.this,LoginActivity.class);
				intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent2);
				overridePendingTransition(R.anim.text_slide_in_right, R.anim.text_slide_out_left);
				finish();
			} else {
				JPushInterface.clearAllNotifications(context);
				autoLogin(userName,userPwd);
			}
		}
	}
	
	/**
	 * Sends the text as a 1010 message so the toast is shown from the handler rather than on the
	 * login callback's thread.
	 */
	private void showToastMessage(String message) 
	{
		Message msg = mHandler.obtainMessage();
		msg.what = 1010;
		msg.obj = message;
		mHandler.sendMessage(msg);
	}
	
	/**
	 * Reply to the LocalSyncEvent posted by case 11 or the conflict dialog. It removes any pending
	 * 7778 first so at most one is queued; for example, result code 10220 is sent as "10220" and
	 * opens the conflict dialog.
	 */
	@Subscriber
	public void onAsyncTaskResult(final LocalSyncDoneEvent event) 
	{
		try {
			LogUtil.e("event="+event);
			mHandler.removeMessages(7778);
			if(event.isSuccess()){
				mHandler.sendEmptyMessage(7777);
			}else{
				mHandler.obtainMessage(7778,String.valueOf(event.getResultCode())).sendToTarget();
			}
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}
	}
	
	private void autoLogin(final String username, final String userpwd) 
	{
		// POST login request. In the callback, calltype 4 gives a no-network toast then 44,
		// calltype 1 parses the reply, and any other value gives a login-failed toast then 44.
		OKHttpXClientUtil hcu = new OKHttpXClientUtil(Config.X2_URL_PHONE_LOGIN_IN,OKHttpXClientUtil.METHOD_POST,
				new OKHttpXClientUtil.NetClientCallback() {
			@Override
			public void execute(int calltype, String resultStr,	List<HttpCookie> cookies) {
				mHandler.sendEmptyMessage(2);
				if (calltype == 4) {
					showToastMessage(getString(R.string.t_netnotconnected));
					mHandler.sendEmptyMessage(44);
				} else if(calltype == 1){
					try {
						mHandler.sendEmptyMessage(2);
						JSONObject jo = JsonUtils.getObject(resultStr);
						String resultCode = jo.getString("resultCode");
						String alias = "";
						int smsnumber = 0;
						int callnumber = 0;
						int armstatus=0;
						// Fields missing from the reply keep their defaults: an empty alias, zero
						// counts and arm status, and timezone 8.
						int timezoneNumber=8;
						if (jo.has("alias")) {
							alias = jo.getString("alias");
						}
						if (jo.has("smsnumber")) {
							smsnumber = jo.getInt("smsnumber");
						}
						if (jo.has("callnumber")) {
							callnumber = jo.getInt("callnumber");
						}
						if (jo.has("armstatus")) {
							armstatus = jo.getInt("armstatus");
						}
						if(jo.has("timezone")){
							timezoneNumber=jo.getInt("timezone");
						}
						// Only resultCode "0" is success; armstatus is saved at once, and cookies
						// from the reply replace the persistent store's contents only when the
						// list is non-empty.
						if (resultCode != null && "0".equals(resultCode))
						{
							SharedPreferencesUtils.getInstance().setIntValByKey("armstatus", armstatus);
							Message msg = mHandler.obtainMessage();
							msg.what = 11;
							msg.obj=new TmpUserInfoVo(username, alias, smsnumber, callnumber, timezoneNumber);
							if(cookies != null && cookies.size() > 0){
								BaseApplication.getInstance().getPersistentCookieStore().clear();
								for(HttpCookie c2:cookies){
									BaseApplication.getInstance().getPersistentCookieStore().add(c2);
								}
							}
							// The user-info message is sent after the cookies are stored, so the
							// sync started by case 11 runs with the new cookies.
							mHandler.sendMessage(msg);
						}else{
							Message msg = mHandler.obtainMessage();
							msg.what = 10;
							msg.obj = resultCode;
							mHandler.sendMessage(msg);
						}
					} catch (Exception e) {
						LogUtil.e(Log.getStackTraceString(e));
						mHandler.sendEmptyMessage(44);
					}
				}else{
					showToastMessage(getString(R.string.t_login_fail));
					mHandler.sendEmptyMessage(44);
				}
			}
		});
		hcu.addParam("phonenumber", username);
		hcu.addParam("password", userpwd);
		// The country code comes from preferences, falling back to Config.Default_countrycode, and
		// passes through getCountryCodeTrimV before it is sent.
		String countryCodeTrimV=RemoteUtils.getCountryCodeTrimV(SharedPreferencesUtils.getInstance().getStringValByKey("countrycode", Config.Default_countrycode));
		hcu.addParam("countrycode", countryCodeTrimV);
        // The language parameter is "zh_CN" when RemoteUtils.isZh is true and "en_US" otherwise.
        hcu.addParam("language", RemoteUtils.isZh(this.getApplicationContext())?"zh_CN":"en_US");
        // The cookie store is emptied before the request and no store is passed to it; cookies
        // come back through the callback list instead.
        BaseApplication.getInstance().getPersistentCookieStore().clear();
        hcu.asyncConnectNew((OkPersistentCookieStore) null);
	}
}
