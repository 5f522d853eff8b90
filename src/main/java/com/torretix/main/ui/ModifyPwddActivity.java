/*
 * Changes the signed-in user's password. The inputs are checked on the device, the old and new
 * passwords are posted asynchronously to Config.X2_URL_PHONE_UPDATEPWD, and the network callback
 * reports back only by sending coded messages to the WeakHandlerO handler, which does all the
 * toast and dialog work. Code 1 is success, 2 closes the progress dialog, 10 carries a server
 * result code and 11 carries toast text. On success the stored login state is cleared and a dialog
 * leads to the login screen. finish() hides the keyboard and removes pending handler work 700 ms
 * later.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.torretix.main.BaseApplication;
import com.torretix.main.R;
import com.torretix.main.bus.EventBus;
import com.torretix.main.bus.FinishActivityMainEvent;
import com.torretix.main.constant.IRemoteConstant;
import com.torretix.main.kstTool.WeakHandlerO;
import com.torretix.main.util.Config;
import com.torretix.main.util.JsonUtils;
import com.torretix.main.util.LogUtil;
import com.torretix.main.util.RemoteUtils;
import com.torretix.main.util.SharedPreferencesUtils;
import com.torretix.main.util.ToastUtil;
import com.torretix.main.util.okhttp.OKHttpXClientUtil;
import com.torretix.main.util.okhttp.OkPersistentCookieStore;

import java.net.HttpCookie;
import java.util.List;

public class ModifyPwddActivity extends BaseActivity implements View.OnClickListener{
	private TextView image_fragment_top_back;
	private TextView textview_fragment_top_name;
	private TextView textview_fragment_right_name;
	private Context context;
	private EditText edittext_oldpwd;
	private EditText edittext_newpwd;
	private EditText edittext_newpwd_confirm;
	private Button modify_pwd_btn;
	@Override()
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater inflater = getLayoutInflater();
		View view= inflater.inflate(R.layout.modify_pwd_layout,null);
		setContentView(view);
		
		BaseApplication.getInstance().addActivity(this);
		context=this;
		initView(view);
		initData();
	}
	
	private void initView(View view){
		image_fragment_top_back=(TextView)view.findViewById(R.id.image_fragment_top_back);
		textview_fragment_top_name=(TextView)view.findViewById(R.id.textview_fragment_top_name);
		textview_fragment_right_name=(TextView)view.findViewById(R.id.textview_fragment_right_name);
		edittext_oldpwd=(EditText)view.findViewById(R.id.edittext_oldpwd);
		edittext_newpwd=(EditText)view.findViewById(R.id.edittext_newpwd);
		edittext_newpwd_confirm=(EditText)view.findViewById(R.id.edittext_newpwd_confirm);
		modify_pwd_btn=(Button)view.findViewById(R.id.modify_pwd_btn);
		
	}
	
	private void initData(){
		image_fragment_top_back.setOnClickListener(this);
		textview_fragment_top_name.setText(getString(R.string.v_modifypwd));
		textview_fragment_right_name.setVisibility(View.INVISIBLE);
		modify_pwd_btn.setOnClickListener(this);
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
	 * Text goes out as message 11 so that the toast and the dialog close both run in handleMessage
	 * instead of in the network callback.
	 */
	private void showToastMessage(final String msg){
		Message msg_ = handler.obtainMessage();
		msg_.what = 11;
		msg_.obj = msg;
		handler.sendMessage(msg_);
	}
	private void gotoModifyPwd(){
		// The checks run in a fixed order, and the first failure shows its toast and stops: old
		// empty, new empty, confirm empty, new differs from confirm, new equals old.
		if(RemoteUtils.isEmpty(edittext_oldpwd.getText().toString())){
			ToastUtil.getInstance().showToast(context,getString(R.string.t_inputoldpwd));
			return;
		}
		if(RemoteUtils.isEmpty(edittext_newpwd.getText().toString())){
			ToastUtil.getInstance().showToast(context,getString(R.string.t_inputnewpwd));
			return;
		}
		if(RemoteUtils.isEmpty(edittext_newpwd_confirm.getText().toString())){
			ToastUtil.getInstance().showToast(context,getString(R.string.t_confirmnewpwd));
			return;
		}
		if(!edittext_newpwd.getText().toString().equals(edittext_newpwd_confirm.getText().toString())){
			ToastUtil.getInstance().showToast(context,getString(R.string.t_pwdnoteq));
			return;
		}
		if(edittext_oldpwd.getText().toString().equals(edittext_newpwd.getText().toString())){
			ToastUtil.getInstance().showToast(context,getString(R.string.t_pwd_samewithold));
			return;
		}
		OKHttpXClientUtil hcu = new OKHttpXClientUtil(Config.X2_URL_PHONE_UPDATEPWD,OKHttpXClientUtil.METHOD_POST,new OKHttpXClientUtil.NetClientCallback() {
			@Override
			public void execute(int status,String response,List<HttpCookie> cookies) {
				// Every branch first asks the handler to close the loading dialog.
				handler.sendEmptyMessage(2);// loading窗口dismiss
				if (status==4) {// 网络未连接
					showToastMessage(getString(R.string.t_netnotconnected));
				} else if(status==1){// 请求成功
					try {
						closeProgressDialog(context);
						// Only the string "0" counts as success (message 1); any other value, null
						// included, is sent as message 10 with the code attached.
						String resultCode = JsonUtils.getObject(response).getString("resultCode");
						LogUtil.e("resultCode===" + resultCode);
						if (resultCode != null
								&& "0"
										.equals(resultCode)) {
							Message msg = handler.obtainMessage();
							msg.what = 1;
							handler.sendMessage(msg);
						} else {
							Message msg = handler.obtainMessage();
							msg.what = 10;
							msg.obj = resultCode;
							handler.sendMessage(msg);
						}
					} catch (Exception e) {// 捕获异常
						LogUtil.e(Log.getStackTraceString(e));
						showToastMessage(getString(R.string.v_queryfail_notnet));
					}
				}else {
					showToastMessage(getString(R.string.v_queryfail_notnet));
					handler.sendEmptyMessage(2);// loading窗口dismiss
				}
			}
		});
		hcu.addParam("password",edittext_oldpwd.getText().toString().trim());
		hcu.addParam("newpassword",edittext_newpwd.getText().toString().trim());
		// The progress dialog opens before the request starts and is closed through message 2 or
		// 11.
		showProgressDialog(context,getString(R.string.t_Prompt),getString(R.string.t_submiting));
		// Each submission passes a newly created cookie store to the request.
		OkPersistentCookieStore cookieStore=new OkPersistentCookieStore();
		hcu.asyncConnectNew(cookieStore);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.image_fragment_top_back:
				finish();
				overridePendingTransition(R.anim.text_slide_in_right, R.anim.text_slide_out_left);
				break;
			case R.id.modify_pwd_btn:
				gotoModifyPwd();
				break;
		}

	}
	
	/**
	 * super.finish() runs first; the 700 ms delay lets messages already queued still run before
	 * every pending message and callback on this handler is removed.
	 */
	@Override
	public void finish() {
		super.finish();
		hideKeyBoard(getWindow().getDecorView());
		if (handler != null) {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					LogUtil.e(getClass().getSimpleName()+ " on finish() > remoteCallBackAndMessages ");
					handler.removeCallbacksAndMessages(null);
				}
			}, 700);
		}
	}

	Handler handler = new  WeakHandlerO(this){
		@Override
		public void handleMessage(Message msg) {
			// Once the weakly held activity is gone, messages are logged and dropped.
			if (getWeakRefObject()==null){
				LogUtil.e("####finish   message="+msg.toString());
				return;
			}
			switch (msg.what) {
				case 1:
					ToastUtil.getInstance().showToast(context,getString(R.string.v_editpwdsuccess));
					// The saved password and the login flags (isloginout=1, isloginin=0) are reset
					// before the dialog appears, so the stored state reads as logged out even if
					// the dialog is never confirmed.
					SharedPreferencesUtils.getInstance().setStringValByKey("userpasswd", "");//清空密码
					SharedPreferencesUtils.getInstance().setIntValByKey("isloginout", 1);//设置为退出登录
					SharedPreferencesUtils.getInstance().setIntValByKey("isloginin", 0);//设置为退出登录
					new AlertDialog.Builder(ModifyPwddActivity.this.context)
							.setTitle(getString(R.string.t_Prompt)).setMessage(getString(R.string.v_editpwdsucc_relogin))
							.setNegativeButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(final DialogInterface dialogInterface, int which) {
									dialogInterface.dismiss();
									// The home screen is asked to close first, and the login
									// screen is started 500 ms later. It is started with
									// FLAG_ACTIVITY_NEW_TASK, and then the application's exit runs
									// and this activity finishes.
									EventBus.getDefault().post(new FinishActivityMainEvent());//关闭首页
									handler.postDelayed(new Runnable() {
										@Override
										public void run() {
											JPushInterface.clearAllNotifications(BaseApplication.getInstance().getApplicationContext());
											Intent i = new Intent(context,LoginActivity.class);
											i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
											context.startActivity(i);
											BaseApplication.getInstance().exit(false,true);
											ModifyPwddActivity.this.finish();
										}
									},500);

								}
							}).create().show();
					break;
				case 2:
					closeProgressDialog(context);
					break;
				case 10:
					// String.valueOf turns a null obj into "null", which falls through to the
					// error-message lookup.
					String resultCode = String.valueOf(msg.obj);
					if (resultCode != null
							&& "10012"
									.equals(resultCode)) {// 登陆超时
						// Result code "10012" is the session-timeout case and goes to relogin
						// instead of an error toast.
						relogin(context);
					} else {
						ToastUtil.getInstance().showToast(context,
								IRemoteConstant.getErrorCodeMsg(resultCode));
					}
					break;
				case 11:
					ToastUtil.getInstance().showToast(context, String.valueOf(msg.obj));
					closeProgressDialog(context);
					break;
			}
		}
	};
}
