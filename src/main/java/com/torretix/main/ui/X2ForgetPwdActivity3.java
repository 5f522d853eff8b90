/*
 * Lets the user set a new password as the last step of a reset flow, using the phone, randcode and
 * countrycode passed in as intent extras. Tapping the reset button checks that the password field
 * is not empty, shows a progress dialog and posts everything to Config.X2_URL_RESET_PWD. The
 * network callback reports mostly through numbered messages to handler: 1 success, 2 close dialog,
 * 10 server resultCode, 11 toast text. On success the handler closes the app's activities,
 * schedules a wake-up broadcast and ends the process. finish() empties the handler's queue 200 ms
 * after closing.
 */
package com.torretix.main.ui;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.torretix.main.BaseApplication;
import com.torretix.main.R;
import com.torretix.main.constant.IRemoteConstant;
import com.torretix.main.kstTool.WeakHandlerO;
import com.torretix.main.util.Config;
import com.torretix.main.util.JsonUtils;
import com.torretix.main.util.LogUtil;
import com.torretix.main.util.RemoteUtils;
import com.torretix.main.util.ToastUtil;
import com.torretix.main.util.okhttp.OKHttpXClientUtil;

import java.lang.ref.WeakReference;
import java.net.HttpCookie;
import java.util.Calendar;
import java.util.List;

/**
 * 修改密码
 */
public class X2ForgetPwdActivity3 extends BaseNotSyncActivity implements View.OnClickListener {

    private TextView image_fragment_top_back;
    private TextView textview_fragment_top_name;
    private TextView textview_fragment_right_name;
    private EditText edittext_pwd;
    private Button resetpwd_btn;
    private TextView textview_agreement;//服务协议
    /**
     * These three are filled from intent extras in onCreate and sent unchanged as request
     * parameters. Each stays null when its extra is absent.
     */
    private String phone = null;
    private String randcode = null;
    private String countrycode = null;
    /**
     * Set to this in onCreate. The handler and the network callback use it for toasts, dialogs and
     * system services.
     */
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = getLayoutInflater().inflate(R.layout.x2_forgetpwd_layout3, null);
        setContentView(view);
        BaseApplication.getInstance().addActivity(this);
        context = this;
        // Only the fields are filled here; no extra is checked for null or emptiness before the
        // request is built.
        if (getIntent() != null) {
            phone = getIntent().getStringExtra("phone");
            randcode = getIntent().getStringExtra("randcode");
            countrycode = getIntent().getStringExtra("countrycode");
        }
        LogUtil.e(">>>phone=" + phone + " countrycode=" + countrycode);

        initView(view);
        initData();
    }

    private void initView(View view) {
        image_fragment_top_back = (TextView) view.findViewById(R.id.image_fragment_top_back);
        textview_fragment_top_name = (TextView) view.findViewById(R.id.textview_fragment_top_name);
        textview_fragment_right_name = (TextView) view.findViewById(R.id.textview_fragment_right_name);
        edittext_pwd = (EditText) view.findViewById(R.id.edittext_pwd);
        resetpwd_btn = (Button) view.findViewById(R.id.resetpwd_btn);
        textview_agreement = (TextView) view.findViewById(R.id.textview_agreement);

    }

    private void initData() {
        image_fragment_top_back.setOnClickListener(this);
        textview_fragment_top_name.setText(getString(R.string.v_forgetpwd_resetpwd));
        textview_fragment_right_name.setVisibility(View.INVISIBLE);
        resetpwd_btn.setOnClickListener(this);
        textview_agreement.setOnClickListener(this);
        // The agreement link is hidden when Config.PLATFORM_FLAG is 2 or 3, and shown for any
        // other value.
        if (Config.PLATFORM_FLAG == 2 || Config.PLATFORM_FLAG == 3) {
            textview_agreement.setVisibility(View.GONE);
        } else {
            textview_agreement.setVisibility(View.VISIBLE);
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
     * handleMessage returns early once getWeakRefObject() yields null, so a message that arrives
     * after the activity is gone does nothing.
     */
    Handler handler = new WeakHandlerO<X2ForgetPwdActivity3>(X2ForgetPwdActivity3.this) {
        @Override
        public void handleMessage(Message msg) {
            if (getWeakRefObject() == null) {
                LogUtil.e("####finish" + "   message=" + msg.toString());
                return;
            }

            switch (msg.what) {
                case 1:

                    // Order matters on success: the toast, app exit and alarm must all come before
                    // System.exit(0), because nothing after that call runs.
                    ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.t_reset_pwd_success));
                    BaseApplication.getInstance().exit(false, true);
                    LogUtil.e(">>>>>>>>>>>>>>>killBackgroundProcesses");
                    ActivityManager activityMgr = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                    activityMgr.killBackgroundProcesses(context.getPackageName());
                    // 一秒后通过广播重新拉起应用并进入登录页
                    AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                    Intent wakeUpIntent = new Intent("com.torretix.main.WAKEUP");
                    wakeUpIntent.setPackage(getPackageName());
                    wakeUpIntent.putExtra("gotoLogin", "1");
                    // Request code 1 and flags 0 identify this PendingIntent. The gotoLogin extra
                    // "1" travels with the com.torretix.main.WAKEUP broadcast, which is limited to
                    // this package by setPackage.
                    PendingIntent pi = PendingIntent.getBroadcast(context, 1, wakeUpIntent, 0);
                    Calendar cl = Calendar.getInstance();
                    // The trigger time is the current wall-clock time plus 1000 ms, and RTC_WAKEUP
                    // fires even if the device is asleep.
                    cl.add(Calendar.SECOND, 1);
                    am.set(AlarmManager.RTC_WAKEUP, cl.getTimeInMillis(), pi);
                    System.exit(0);
                    break;
                case 2:
                    closeProgressDialog(context);
                    break;
                case 10:
                    // Code 10012 goes to relogin(context). Any other value is mapped to text by
                    // IRemoteConstant.getErrorCodeMsg, including "null", which String.valueOf
                    // produces when obj is null.
                    String resultCode = String.valueOf(msg.obj);
                    if (resultCode != null && "10012".equals(resultCode)) {
                        relogin(context);
                    } else {
                        ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), IRemoteConstant.getErrorCodeMsg(resultCode));
                    }
                    break;
                case 11:
                    ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), String.valueOf(msg.obj));
                    closeProgressDialog(context);
                    break;
            }
        }
    };


    /**
     * 提示消息
     *
     * @param message
     */
    private void showToastMessage(String message) {
        // Text goes through message 11 so that the toast and the dialog close run on the handler
        // rather than inside the network callback.
        Message msg = handler.obtainMessage();
        msg.what = 11;
        msg.obj = message;
        handler.sendMessage(msg);
    }

    /**
     * 提交新密码
     */
    private void submitResetpwd() {
        //1.输入密码是否为空
        if (RemoteUtils.isEmpty(edittext_pwd.getText().toString())) {
            // Only emptiness is checked; the new password has no length or content rule here.
            ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.t_inputpwd));
            return;
        }

        // Status 4 means no network, 1 means a response arrived, and any other value is handled as
        // a server error. Message 2 is sent first in every branch, so the progress dialog is
        // closed whatever the outcome.
        OKHttpXClientUtil hcu = new OKHttpXClientUtil(Config.X2_URL_RESET_PWD, OKHttpXClientUtil.METHOD_POST, new OKHttpXClientUtil.NetClientCallback() {
            @Override
            public void execute(int status, String response, List<HttpCookie> cookies) {
                handler.sendEmptyMessage(2);
                if (status == 4) {//没网的情况
                    showToastMessage(getString(R.string.t_netnotconnected));
                } else if (status == 1) {
                    try {
                        // This closes the dialog directly as well, ahead of the message 2 queued
                        // above.
                        closeProgressDialog(context);
                        // If the response is not JSON or has no resultCode, this throws into the
                        // catch below. The catch logs it and shows the server error message, and
                        // the dialog is still closed by message 2.
                        String resultCode = JsonUtils.getObject(response).getString("resultCode");
                        LogUtil.e("resultCode===" + resultCode);
                        // Only the exact string "0" counts as success. Every other code, including
                        // a null one, goes to message 10.
                        if (resultCode != null && resultCode.equals("0")) {
                            Message msg = handler.obtainMessage();
                            msg.what = 1;
                            handler.sendMessage(msg);
                        } else {
                            Message msg = handler.obtainMessage();
                            msg.what = 10;
                            msg.obj = resultCode;
                            handler.sendMessage(msg);
                        }
                    } catch (Exception e) {
                        LogUtil.e(Log.getStackTraceString(e));
                        showToastMessage(getString(R.string.v_queryfail_notnet));
                    }
                } else {// 服务器错误
                    // Messages 11 and 2 both close the dialog, so it is dismissed twice on this
                    // path.
                    showToastMessage(getString(R.string.v_queryfail_notnet));
                    handler.sendEmptyMessage(2);
                }
            }

        });
        // The password is read from the field at tap time, while the other three values come from
        // the extras captured in onCreate.
        hcu.addParam("password", edittext_pwd.getText().toString());
        hcu.addParam("phonenumber", phone);
        hcu.addParam("countrycode", RemoteUtils.getCountryCodeTrimV(countrycode));
        hcu.addParam("randcode", randcode);
        // The language is zh_CN when RemoteUtils.isZh reports Chinese, and en_US otherwise.
        hcu.addParam("language", RemoteUtils.isZh(getApplicationContext()) ? "zh_CN" : "en_US");
        // The dialog opens before the request starts, so every callback branch has an open dialog
        // to close.
        showProgressDialog(context, getString(R.string.t_Prompt), getString(R.string.t_submiting));
        hcu.asyncConnectNew(null);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_fragment_top_back:
                finish();
                overridePendingTransition(R.anim.text_slide_in_right, R.anim.text_slide_out_left);
                break;
            case R.id.resetpwd_btn:
                submitResetpwd();
                break;
            case R.id.textview_agreement:
                Intent intentX = new Intent(context, AgreementActivity.class);
                // FLAG_ACTIVITY_NEW_TASK is added even though the activity context could start
                // AgreementActivity without it.
                intentX.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intentX);
                overridePendingTransition(R.anim.text_slide_in_right, R.anim.text_slide_out_left);
                break;
        }
    }

    @Override
    public void finish() {
        // The keyboard is hidden after super.finish(). Then, 200 ms later,
        // removeCallbacksAndMessages(null) drops whatever is queued on handler at that moment.
        // Messages sent after that point are left to the weak-reference check in handleMessage.
        super.finish();
        hideKeyBoard(getWindow().getDecorView());
        if (handler != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    LogUtil.e(this.getClass().getSimpleName() + " on finish() > remoteCallBackAndMessages ");
                    handler.removeCallbacksAndMessages(null);
                }
            }, 200);
        }
    }


}
