/*
 * Runs the phone-number login screen and the first data sync after a successful login. Intent
 * extras or stored preferences fill in the account and country code, and a stored account with a
 * saved password logs in automatically. Login requests go through OKHttpXClientUtil, and every
 * result is turned into a numbered message on one WeakHandlerO handler. On success the handler
 * stores the user state, posts BindJpushEvent, and posts a LocalSyncEvent tagged "login_in". It
 * then waits for either a matching LocalSyncDoneEvent or a 50-second timeout message before
 * opening ActivityMain. The EventBus registration in onCreate must stay in place until onDestroy
 * unregisters it, or the sync result and the picked country code are never delivered.
 */
package com.torretix.main.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.torretix.main.BaseApplication;
import com.torretix.main.R;
import com.torretix.main.bus.BindJpushEvent;
import com.torretix.main.bus.ChangeTabEvent;
import com.torretix.main.bus.EventBus;
import com.torretix.main.bus.LocalSyncDoneEvent;
import com.torretix.main.bus.LocalSyncEvent;
import com.torretix.main.bus.ReceivCountryCodeEvent;
import com.torretix.main.constant.IRemoteConstant;
import com.torretix.main.dao.LocalSyncEntityDaoImpl;
import com.torretix.main.domain.LocalSyncEntity;
import com.torretix.main.kstTool.KstDialogUtil;
import com.torretix.main.kstTool.WeakHandlerO;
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
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.simple.eventbus.Subscriber;

/**
 * 登录界面
 */

public class LoginActivity extends FragmentActivity implements View.OnClickListener {
	private TextView image_fragment_top_back,textview_fragment_top_name;
	private TextView textview_fragment_right_name;
	/**
	 * Filled from intent extras. A non-empty username or an exitCode of "1" turns off the
	 * stored-account auto-login, and a non-empty countrycode overrides the stored one.
	 */
	private String username=null,exitCode=null,countrycode=null;
	private EditText edittext_username,edittext_userpwd;
	private TextView textview_countrycode,textview_countryname;
	private Button xbutton_arrow;
	private CheckBox login_showpwd;
	
	private Button aisilogin_btn;
	
	private Button gologin_btn;
	private TextView textview_forgot_pwd,textview_register;
	private RelativeLayout relativeLayout_register;
	private LinearLayout linearLayout_loginmain,linearlayout_189;
	private InputMethodManager inputMgr=null;
	private Context context;

	/**
	 * Starts at -1, becomes 0 in initData, 2 on a manual login tap and 1 on message 222. Only the
	 * value 1 has an effect: the success message is then ignored.
	 */
	private AtomicInteger cancelAutoLogin=new AtomicInteger(-1);

	/**
	 * Stays true until the first onStart.
	 */
	private boolean isfristcreate=true;
	/**
	 * Keeps the dialog from showMessageDialogConfirm so that a later call can cancel the earlier
	 * dialog before building a new one.
	 */
	private AlertDialog alertDialog=null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature has to be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater inflater = getLayoutInflater();
		View view = inflater.inflate(R.layout.login_layout, null);
		setContentView(view);
		// The extras are read before initView and initData because initData uses them to choose
		// the country code and to decide on auto-login.
		if(getIntent()!=null) {
			username=getIntent().getStringExtra("username");
			exitCode=getIntent().getStringExtra("exitCode");
			countrycode=getIntent().getStringExtra("countrycode");
		}
		// Registering before initData lets this activity receive ReceivCountryCodeEvent from the
		// picker and the LocalSyncDoneEvent for the "login_in" tag.
		EventBus.getDefault().register(this);
		BaseApplication.getInstance().addActivity(this);
		LogUtil.e("username=="+username);
		context=this;
		// hideKeyBoard uses this manager when the screen finishes.
		inputMgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		initView(view);
		initData();
	}

	private void initView(View view){
		image_fragment_top_back=(TextView)view.findViewById(R.id.image_fragment_top_back);
		textview_fragment_top_name=(TextView)view.findViewById(R.id.textview_fragment_top_name);
		textview_fragment_right_name=(TextView)view.findViewById(R.id.textview_fragment_right_name);
		edittext_username=(EditText)view.findViewById(R.id.edittext_username);
		edittext_userpwd=(EditText)view.findViewById(R.id.edittext_userpwd);
		textview_countrycode=(TextView)view.findViewById(R.id.textview_countrycode);
		textview_countryname=(TextView)view.findViewById(R.id.textview_countryname);
		xbutton_arrow=(Button)view.findViewById(R.id.xbutton_arrow);
		login_showpwd=(CheckBox)view.findViewById(R.id.login_showpwd);

		gologin_btn=(Button)view.findViewById(R.id.gologin_btn);
		aisilogin_btn=(Button)view.findViewById(R.id.aisilogin_btn);
		textview_forgot_pwd=(TextView)view.findViewById(R.id.textview_forgot_pwd);
		textview_register=(TextView)view.findViewById(R.id.textview_register);
		relativeLayout_register=(RelativeLayout)view.findViewById(R.id.relativeLayout_register);
		linearLayout_loginmain=(LinearLayout)view.findViewById(R.id.linearLayout_loginmain);
		linearlayout_189=(LinearLayout)view.findViewById(R.id.linearlayout_189);
	}

	private void initData(){
		// Sets the auto-login guard to a neutral value for each new screen, so a leftover 1 cannot
		// block a success message.
		cancelAutoLogin.set(0);
		image_fragment_top_back.setOnClickListener(this);
		// The back control stays clickable in code but is hidden, so users cannot tap it.
		image_fragment_top_back.setVisibility(View.INVISIBLE);
		textview_fragment_top_name.setText(getString(R.string.v_loginbtn));
		textview_fragment_right_name.setVisibility(View.INVISIBLE);

		textview_countrycode.setOnClickListener(this);
		textview_countryname.setOnClickListener(this);
		xbutton_arrow.setOnClickListener(this);

		gologin_btn.setOnClickListener(this);
		aisilogin_btn.setOnClickListener(this);
		textview_forgot_pwd.setOnClickListener(this);
		textview_register.setOnClickListener(this);
		login_showpwd.setOnClickListener(this);
		edittext_username.setText(username==null?"":username);
		// Order of precedence: the countrycode extra, then the stored "countrycode", then
		// Config.Default_countrycode.
		String lastCountrycode= SharedPreferencesUtils.getInstance().getStringValByKey("countrycode", Config.Default_countrycode);
		if (!RemoteUtils.isEmpty(countrycode)){
			lastCountrycode=countrycode;
		}
		textview_countrycode.setText(lastCountrycode);
		// Each array entry must hold a '*'. The text before it is the country name and the text
		// after it is the code, so "Name * 12" becomes "Name" and "12" after trimming. An entry
		// without '*' throws at index 1.
		String country_code_list[]=getResources().getStringArray(R.array.country_code_list);
		for (int i=0;i<country_code_list.length;i++){
			String [] coutrySplit=country_code_list[i].split("\\*");
			// The first entry whose code matches sets the name. If none matches, the name view
			// keeps its layout text.
			if(coutrySplit[1].trim().equals(lastCountrycode)){
				textview_countryname.setText(coutrySplit[0].trim());
				break;
			}
		}
		linearlayout_189.setVisibility(View.GONE);
		textview_countrycode.setVisibility(View.VISIBLE);
		relativeLayout_register.setVisibility(View.VISIBLE);
		linearLayout_loginmain.setVisibility(View.VISIBLE);
		gologin_btn.setVisibility(View.VISIBLE);
		aisilogin_btn.setVisibility(View.GONE);

		// 非主动退出时自动填充上次的账号并尝试自动登录
		if (RemoteUtils.isEmpty(username)&&(exitCode==null||!exitCode.equals("1"))) {
			String userName = SharedPreferencesUtils.getInstance().getUserName();
			String userPwd = SharedPreferencesUtils.getInstance().getUserPwd();
			// The default of 1 leaves the password blank. Only a previous successful login, which
			// writes 0, lets the saved password be filled in.
			int isLoginOut = SharedPreferencesUtils.getInstance().getIntValByKey("isloginout", 1);
			edittext_username.setText(userName);
			edittext_username.setSelection(edittext_username.getText().toString().length());
			if (isLoginOut == 1) {
				edittext_userpwd.setText("");
			} else {
				edittext_userpwd.setText(userPwd);
			}
			// The login runs 400 ms later, on the activity handler. The field check inside the
			// runnable uses whatever the fields hold at that moment, so text cleared in the
			// meantime cancels the auto-login.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if(!RemoteUtils.isEmpty(edittext_username.getText().toString())
							&&!RemoteUtils.isEmpty(edittext_userpwd.getText().toString())) {
						gotoLogin(true);
					}
				}
			}, 400);
		}
	}


	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	protected void onStart(){
		super.onStart();
		LogUtil.e("onStart=====>");
		if(isfristcreate){
			isfristcreate=false;
		}
	}

	/**
	 * 隐藏键盘
	 * @param v
	 */
	public void hideKeyBoard(View v){
		// The window token comes from the view passed in; finish() passes the decor view.
		if (inputMgr != null && inputMgr.isActive()) {
			inputMgr.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
		}
	}
	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Cancels any dialog still showing, then shows a two-button dialog; the negative button closes
	 * this screen.
	 */
	private void showMessageDialogConfirm(Context c, String tip, String message){
			if(alertDialog!=null){
				alertDialog.cancel();
				alertDialog.dismiss();
			}
		  	alertDialog=new AlertDialog.Builder(context)
					.setTitle(tip)
					.setMessage(message)
					.setNegativeButton(getString(R.string.v_loginout), new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							finish();

						}
					})
					.setPositiveButton(getString(R.string.v_relogin_btn), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
								}
							}, 500);

						}
					}).create();
		  	alertDialog.show();
		  }


	@Override
	public void onDestroy(){
		super.onDestroy();
		LogUtil.ee("=============ondestory()");
		// Stops bus delivery to a destroyed activity; registration happened in onCreate.
		EventBus.getDefault().unregister(this);
	}


	/**
	 * Takes the sync result for the "login_in" tag that case 1 posts. The pending 7778 timeout is
	 * removed first so it cannot fire after a real result arrives. Success becomes 7777. Failure
	 * becomes 7778 with the result code as a string, so "10220" opens the conflict dialog.
	 */
	@Subscriber(tag = "login_in")
	public void onAsyncTaskResult(LocalSyncDoneEvent event) {
		try {
			LogUtil.e("event=" + event);
			handler.removeMessages(7778);
			if(event.isSuccess()) {
				handler.sendEmptyMessage(7777);
			}else{
				handler.obtainMessage(7778, String.valueOf(event.getResultCode())).sendToTarget();
			}
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}
	}

	/**
	 * Network callbacks send toast text as message 11, so the toast appears on the handler's
	 * thread and the progress dialog is closed in the same step.
	 */
	private void showToastMessage(String message){
		Message msg = handler.obtainMessage();
		msg.what=11;
		msg.obj=message;
		handler.sendMessage(msg);
	}

	/**
	 * WeakHandlerO refers to this activity only weakly. Once the activity is collected, each
	 * message is logged and dropped.
	 */
	Handler handler=new WeakHandlerO(this){
			@Override
			public void handleMessage(Message msg) {
				if (getWeakRefObject() == null) {
					LogUtil.e("####finish " + "  message=" + msg.toString());
					return;
				}
				switch (msg.what) {
				// Login succeeded: msg.obj is the TmpUserInfoVo built in the gotoLogin callback.
				case 1://登录成功
				case 29:
					LogUtil.e("cancelAutoLogin.get()="+cancelAutoLogin.get());
					// After message 222 the success is ignored completely: nothing is stored and
					// no sync starts.
					if(cancelAutoLogin.get()==1)
						return;
					JPushInterface.clearAllNotifications(context);
					TmpUserInfoVo userInfoVo=(TmpUserInfoVo)msg.obj;
					LogUtil.e("userInfoVo==="+userInfoVo);
					// Resets the stored report time and coordinates and marks the user as logged
					// in. The password is saved exactly as typed, which lets the next initData
					// fill it in.
					SharedPreferencesUtils.getInstance().setLongValByKey("lastreportwifitime", (long)0);
					SharedPreferencesUtils.getInstance().setIntValByKey("latitude",0);
					SharedPreferencesUtils.getInstance().setIntValByKey("longitude",0);
					SharedPreferencesUtils.getInstance().setIntValByKey("isloginout",0);
					SharedPreferencesUtils.getInstance().setIntValByKey("isloginin",1);
					SharedPreferencesUtils.getInstance().setStringValByKey("username", userInfoVo.getUserName());
					SharedPreferencesUtils.getInstance().setStringValByKey("userpasswd",edittext_userpwd.getText().toString());
					SharedPreferencesUtils.getInstance().setIntValByKey("isloginin", 1);
					// These keys use the stored username written just above, so user "123" gets
					// "smsnumber_123", "callnumber_123" and "sys_timezone_123".
					SharedPreferencesUtils.getInstance().setIntValByKey("smsnumber_"+SharedPreferencesUtils.getInstance().getUserName(), userInfoVo.getSmsnumber());
					SharedPreferencesUtils.getInstance().setIntValByKey("callnumber_"+SharedPreferencesUtils.getInstance().getUserName(), userInfoVo.getCallnumber());
					SharedPreferencesUtils.getInstance().setIntValByKey("sys_timezone_"+SharedPreferencesUtils.getInstance().getUserName(), userInfoVo.getTimezone());
					String oldalias = SharedPreferencesUtils.getInstance().getStringValByKey("alias", "");
					// A new alias resets bindaliastatus to 0 before BindJpushEvent is posted with
					// the new alias.
					if(!oldalias.equals(userInfoVo.getAlias())){
						SharedPreferencesUtils.getInstance().setIntValByKey("bindaliastatus",0);
						SharedPreferencesUtils.getInstance().setStringValByKey("alias", userInfoVo.getAlias());
					}
					EventBus.getDefault().post(new BindJpushEvent(userInfoVo.getAlias()));
					
					// Saves the country code shown on screen, which initData reads back on the
					// next visit.
					SharedPreferencesUtils.getInstance().setStringValByKey("countrycode", textview_countrycode.getText().toString());
					//同步

					LocalSyncEntity localSyncEntity = LocalSyncEntityDaoImpl.getInstance().findObjByAccount(SharedPreferencesUtils.getInstance().getUserName());
					// With no usable sync record for this account, a new one is created and stored
					// with syncFlag 0 and the current time as its last sync time.
					if (localSyncEntity == null || localSyncEntity.isEmpty()) {
						localSyncEntity = new LocalSyncEntity(false);
						localSyncEntity.setMainKeyId(RemoteUtils.getInstance().getUUID());
						localSyncEntity.setCreateTime(new Date());
						localSyncEntity.setLastsyntime(RemoteUtils.getInstance().getCurrDateNow());
						localSyncEntity.setSyncFlag(0);
						localSyncEntity.setUserAccount(SharedPreferencesUtils.getInstance().getUserName());
						localSyncEntity.setNickName(RemoteUtils.getInstance().readNameByPhone(SharedPreferencesUtils.getInstance().getUserName()));
						LocalSyncEntityDaoImpl.getInstance().addLocalSyncEntity(localSyncEntity);
					}
					// A record with syncFlag 4 makes the sync request's first flag true; any other
					// value makes it false. The two conflict-dialog buttons choose between the
					// same two values.
					if (localSyncEntity.getSyncFlag() == 4) {//冲突
						EventBus.getDefault().post(new LocalSyncEvent(true, true, "login_in"));
					} else {
						EventBus.getDefault().post(new LocalSyncEvent(false, true, "login_in"));
					}
					KstDialogUtil.getInstance().removeDialog(context);
					KstDialogUtil.getInstance().showProgressDialog(context, 0, getString(R.string.v_syncing));
					// A safety timeout: if no LocalSyncDoneEvent removes it within 50 000 ms, case
					// 7778 runs with a null obj and shows the timeout toast.
					sendEmptyMessageDelayed(7778, 50000);
					break;
				case 2://关闭进度框
					KstDialogUtil.getInstance().removeDialog(context);
					break;
				// Sets the guard that makes case 1 ignore a later success.
				case 222:
					LogUtil.e("设置为 1111111111");
					cancelAutoLogin.set(1);
					break;
				case 10://登录失败，按错误码提示
					// String.valueOf turns a null obj into the text "null", so resultCode is never
					// null here. IRemoteConstant maps the code to the message shown.
					String resultCode = String.valueOf(msg.obj);
					if(resultCode!=null
							&&("10012".equals(resultCode))){
						ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(),IRemoteConstant.getErrorCodeMsg(resultCode));
					}else{
						ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(),IRemoteConstant.getErrorCodeMsg(resultCode));
					}
					break;
				// Sync finished: removes the timeout and the progress dialog, then opens
				// ActivityMain with returnFlag "1". NEW_TASK|CLEAR_TOP clears any activities above
				// an existing copy of it.
				case 7777://同步结束
					removeMessages(7778);
					KstDialogUtil.getInstance().removeDialog(context);
					Intent mainIntent = new Intent(context, ActivityMain.class);
					mainIntent.putExtra("returnFlag", "1");
					mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(mainIntent);
					overridePendingTransition(R.anim.text_slide_in_right, R.anim.text_slide_out_left);
					// The tab change is posted through the application handler because finish()
					// clears this activity's handler after 500 ms.
					BaseApplication.getInstance().handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							EventBus.getDefault().post(new ChangeTabEvent(R.id.layout_bottom_groups1));
						}
					}, 500);
					finish();
					break;
				case 11://提示信息
					ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(),String.valueOf(msg.obj));
					KstDialogUtil.getInstance().removeDialog(context);
					break;
				// A null obj means the 50-second timeout ran out; the message text then comes from
				// getErrorCodeMsg(null). "10220" asks the user which side to keep.
				case 7778://同步超时或失败
					String resultCodeX = (String)msg.obj;
					if(resultCodeX!=null&&"10220".equals(resultCodeX)){
						new AlertDialog.Builder(context)
								.setTitle(getString(R.string.t_Prompt))
								.setMessage(getString(R.string.v_sync_diff))
								.setNegativeButton(getString(R.string.v_updatef_local), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										// Keep local data: the record's last update time becomes
										// the server's last update date stored for this user, or
										// now if none is stored. The sync is then resent with flag
										// true, and the timeout is set again.
										LocalSyncEntity localSyncEntity=LocalSyncEntityDaoImpl.getInstance().findObjByAccount(SharedPreferencesUtils.getInstance().getUserName());
										if(localSyncEntity!=null&&!localSyncEntity.isEmpty()) {
											String currDateN=RemoteUtils.getInstance().getCurrDateNow();
											String serverLastUpdate=SharedPreferencesUtils.getInstance().getStringValByKey(SharedPreferencesUtils.getInstance().getUserName()+"_serverlastupdatedate",currDateN);
											LogUtil.e("currDateN="+currDateN
													+" serverLastUpdate="+serverLastUpdate );
											localSyncEntity.setLastupdatetime(serverLastUpdate);
											LocalSyncEntityDaoImpl.getInstance().updateLocalSyncEntity(localSyncEntity);
											EventBus.getDefault().post(new LocalSyncEvent(true, true, "login_in"));
											sendEmptyMessageDelayed(7778, 50000);
										}
									}
								}).setPositiveButton(getString(R.string.v_updatef_server), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								// Keep server data: clears the last sync time, stamps the update
								// time with now, resends with flag false and sets the timeout
								// again. With no usable record, nothing is sent.
								LocalSyncEntity localSyncEntity=LocalSyncEntityDaoImpl.getInstance().findObjByAccount(SharedPreferencesUtils.getInstance().getUserName());
								if(localSyncEntity!=null&&!localSyncEntity.isEmpty()) {
									localSyncEntity.setLastsyntime("");
									localSyncEntity.setLastupdatetime(RemoteUtils.getInstance().getCurrDateNow());
									LocalSyncEntityDaoImpl.getInstance().updateLocalSyncEntity(localSyncEntity);
									EventBus.getDefault().post(new LocalSyncEvent(false, true, "login_in"));
									sendEmptyMessageDelayed(7778, 50000);
								}
							}
						}).create().show();
					}else{
						KstDialogUtil.getInstance().removeDialog(context);
						ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(),
								getString(R.string.t_sync_timeout)+IRemoteConstant.getErrorCodeMsg(resultCodeX));
					}
					break;
				}
			}
		};


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}



	/**
	 * 登录
	 */
	private void gotoLogin(boolean isAutoLogin){
		// Checks the username first, then the password, and only shows a toast. No request is sent
		// unless both fields have text.
		if(RemoteUtils.isEmpty(edittext_username.getText().toString())){
			ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(),getString(R.string.t_username_notnull));
		}else if(RemoteUtils.isEmpty(edittext_userpwd.getText().toString())){
			ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(),getString(R.string.t_inputpwd));
		}else{

			LogUtil.e("登录:edittext_username="+edittext_username.getText());
			OKHttpXClientUtil hcu = new OKHttpXClientUtil(Config.X2_URL_PHONE_LOGIN_IN, OKHttpXClientUtil.METHOD_POST, new OKHttpXClientUtil.NetClientCallback() {
				@Override
				public void execute(int status, String response, List<HttpCookie> cookies) {
					// Status 4 means there is no network and 1 means the request succeeded; any
					// other status counts as a login failure. Every branch sends message 2 to
					// close the progress dialog.
					if (status == 4) {//网络未连接
						showToastMessage(getString(R.string.t_netnotconnected));
						handler.sendEmptyMessage(2);
					} else if(status==1){//请求成功
						try {
							JSONObject jo = JsonUtils.getObject(response);
							String resultCode = jo.getString("resultCode");
							// Missing fields get defaults: alias "", counts 0, armstatus 0 and
							// timezone 8. A missing resultCode makes getString throw, which ends
							// in the generic failure toast below.
							String alias=jo.has("alias")?jo.getString("alias"):"";
							int smsnumber=jo.has("smsnumber")?jo.getInt("smsnumber"):0;
							int callnumber=jo.has("callnumber")?jo.getInt("callnumber"):0;
							int armstatus=jo.has("armstatus")?jo.getInt("armstatus"):0;
							int timezone=jo.has("timezone")?jo.getInt("timezone"):8;

							if(resultCode!=null&&"0".equals(resultCode)){
								SharedPreferencesUtils.getInstance().setIntValByKey("armstatus", armstatus);
								Message msg = handler.obtainMessage();
								msg.what=1;
								msg.obj=new TmpUserInfoVo(edittext_username.getText().toString(),alias,smsnumber,callnumber,timezone);
								// Stored cookies are replaced with the response cookies only when
								// the response has some.
								if(cookies != null && cookies.size() >0){
									BaseApplication.getInstance().getPersistentCookieStore().clear();
									for(HttpCookie c1:cookies){
										LogUtil.ee("cookie:::::"+c1.getName());
										BaseApplication.getInstance().getPersistentCookieStore().add(c1);
									}
								}
								handler.sendMessage(msg);

							}else{
								// Message 2 closes the progress dialog, then message 10 shows the
								// text for the server's error code.
								handler.sendEmptyMessage(2);
								Message msg = handler.obtainMessage();
								msg.what=10;
								msg.obj=resultCode;
								handler.sendMessage(msg);
							}
						}catch (Exception e){
							LogUtil.e(Log.getStackTraceString(e));
							showToastMessage(getString(R.string.t_login_fail));
							handler.sendEmptyMessage(2);
						}
					}else{
						showToastMessage(getString(R.string.t_login_fail));
						handler.sendEmptyMessage(2);
					}
				}
			});
			// The phone number is trimmed but the password is sent exactly as typed. The language
			// follows the device: zh_CN for Chinese, otherwise en_US.
			hcu.addParam("phonenumber", edittext_username.getText().toString().trim());
			hcu.addParam("countrycode", RemoteUtils.getCountryCodeTrimV(textview_countrycode.getText().toString()));
			hcu.addParam("password", edittext_userpwd.getText().toString());
			hcu.addParam("language", RemoteUtils.isZh(getApplicationContext())?"zh_CN":"en_US");

			// The progress dialog stays up until message 2, 11 or the sync flow removes it. Stored
			// cookies are cleared before the request, so a failed login leaves none behind.
			KstDialogUtil.getInstance().showProgressDialog(context, 0, "");
			OkPersistentCookieStore cookieStore = null;
			BaseApplication.getInstance().getPersistentCookieStore().clear();
			hcu.asyncConnectNew(cookieStore);

		}
	}



	@Override
	public void onClick(View view) {
		Intent intent=null;
		switch (view.getId()) {
		// All three controls open the country picker, which sends its choice back as
		// ReceivCountryCodeEvent.
		case R.id.textview_countrycode:
		case R.id.textview_countryname:
		case R.id.xbutton_arrow:
			intent=new Intent(context,ChoiceCountryCodeActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			overridePendingTransition(R.anim.text_slide_in_right, R.anim.text_slide_out_left);
			break;
		case R.id.login_showpwd:
			// Checked shows the password as plain text; unchecked masks it again with the password
			// variation.
			if(login_showpwd.isChecked()){
				edittext_userpwd.setInputType(InputType.TYPE_CLASS_TEXT);
			}else{
				edittext_userpwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			}
			break;
		case R.id.image_fragment_top_back:
			finish();
			overridePendingTransition(R.anim.text_slide_in_right, R.anim.text_slide_out_left);
			break;
		case R.id.gologin_btn:
			// A manual tap sets the guard to 2, which still lets the success go through.
			cancelAutoLogin.set(2);
			gotoLogin(false);

			break;
		case R.id.textview_forgot_pwd:
			intent=new Intent(context,X2ForgetPwdActivity1.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			overridePendingTransition(R.anim.text_slide_in_right, R.anim.text_slide_out_left);
			break;

		case R.id.textview_register:
			intent=new Intent(context,X2RegisterActivity1.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			overridePendingTransition(R.anim.text_slide_in_right, R.anim.text_slide_out_left);
			break;
		}
	}


	/**
	 * Updates only what is shown. The code is saved to preferences only after a successful login
	 * in case 1.
	 */
	@Subscriber(tag = "tag_ReceivCountryCodeEvent")
	public void onAsyncTaskResult(ReceivCountryCodeEvent event) {
		try {
			textview_countrycode.setText(event.getCountrycode());
			textview_countryname.setText(event.getCountryname());
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}
	}
	@Override
	public void finish() {
		super.finish();
		// Hides the keyboard, then clears every pending callback and message after 500 ms,
		// including the 7778 timeout and the delayed auto-login.
		hideKeyBoard(getWindow().getDecorView());
		if(handler!=null){
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					LogUtil.e(this.getClass().getSimpleName() + " on finish() > remoteCallBackAndMessages ");
					handler.removeCallbacksAndMessages(null);
				}
			}, 500);
		}
	}
}
