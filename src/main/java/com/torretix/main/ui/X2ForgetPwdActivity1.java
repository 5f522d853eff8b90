/*
 * First step of a password reset: the user enters a phone number and picks a country code, and the
 * page asks the server to send a verification code before opening X2ForgetPwdActivity2. onCreate
 * registers on the event bus, builds the views and restores the last country code from
 * SharedPreferences. The picker activity is opened from onClick, and a chosen code reaches this
 * page through the tagged subscriber. gotoNext validates the number and posts it with
 * OKHttpXClientUtil. Its callback reports back mostly by sending message codes 1, 2, 10 and 11 to
 * handler, which does the navigation, toasts and dialog closing. finish clears the handler's queue
 * shortly after closing.
 */
package com.torretix.main.ui;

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
import com.torretix.main.bus.EventBus;
import com.torretix.main.bus.ReceivCountryCodeEvent;
import com.torretix.main.constant.IRemoteConstant;
import com.torretix.main.kstTool.WeakHandlerO;
import com.torretix.main.util.Config;
import com.torretix.main.util.JsonUtils;
import com.torretix.main.util.LogUtil;
import com.torretix.main.util.RemoteUtils;
import com.torretix.main.util.SharedPreferencesUtils;
import com.torretix.main.util.ToastUtil;
import com.torretix.main.util.ValidateUtils;
import com.torretix.main.util.okhttp.OKHttpXClientUtil;

import java.lang.ref.WeakReference;
import java.net.HttpCookie;
import java.util.List;

import org.simple.eventbus.Subscriber;

/**
 * 忘记密码第一页
 */
public class X2ForgetPwdActivity1 extends BaseNotSyncActivity implements View.OnClickListener{

    private TextView image_fragment_top_back,textview_fragment_top_name;
    private TextView  textview_fragment_right_name;
    private Button getmsg_btn;
    private EditText edittext_phone;

    private TextView textview_countrycode;
    private TextView textview_countryname;

    private Button xbutton_arrow;

    /**
     * The activity itself, stored so the anonymous handler and network callback can pass it to
     * toasts, dialogs and intents.
     */
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = getLayoutInflater().inflate(R.layout.x2_forgetpwd_layout1, null);
        setContentView(view);
        // Registered here and unregistered in onDestroy. Between those two calls,
        // onAsyncTaskResult receives country-code events.
        EventBus.getDefault().register(this);

        BaseApplication.getInstance().addActivity(this);
        context = this;

        initView(view);
        initData();

    }

    private void initView(View view) {
        image_fragment_top_back = (TextView) view.findViewById(R.id.image_fragment_top_back);
        textview_fragment_top_name = (TextView) view.findViewById(R.id.textview_fragment_top_name);
        textview_fragment_right_name = (TextView) view.findViewById(R.id.textview_fragment_right_name);
        textview_countrycode = (TextView) view.findViewById(R.id.textview_countrycode);
        textview_countryname = (TextView) view.findViewById(R.id.textview_countryname);
        xbutton_arrow = (Button) view.findViewById(R.id.xbutton_arrow);

        edittext_phone = (EditText) view.findViewById(R.id.edittext_phone);
        getmsg_btn = (Button) view.findViewById(R.id.getmsg_btn);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initData() {

        image_fragment_top_back.setOnClickListener(this);
        textview_fragment_top_name.setText(getString(R.string.v_forgetpwd_resetpwd));
        textview_fragment_right_name.setVisibility(View.INVISIBLE);

        getmsg_btn.setOnClickListener(this);
        // Country code last saved under "countrycode", or Config.Default_countrycode when nothing
        // is saved. This screen only reads the value and never writes it.
        String lastCountrycode = SharedPreferencesUtils.getInstance().getStringValByKey("countrycode",Config.Default_countrycode);
        textview_countrycode.setText(lastCountrycode);
        String [] country_code_list = getResources().getStringArray(R.array.country_code_list);

        // 条目格式为 "国家名*区号"
        for(int i = 0;i<country_code_list.length;i++){
            // Each entry must hold a '*', with the name before it and the code after, so "Name *
            // 12" trims to "Name" and "12". An entry without '*' has no index 1 and throws. If no
            // code matches, the name view keeps its layout text.
            String []coutrySplit = country_code_list[i].split("\\*");
            if(coutrySplit[1].trim().equals(lastCountrycode)){
                textview_countryname.setText(coutrySplit[0].trim());
                break;
            }
        }
        textview_countrycode.setVisibility(View.VISIBLE);
        textview_countrycode.setOnClickListener(this);
        textview_countryname.setOnClickListener(this);
        xbutton_arrow.setOnClickListener(this);
    }


    /**
     * Receives events posted under this tag while the page is registered and shows the code and
     * name they carry. Failures while setting the text are logged rather than thrown.
     */
    @Subscriber(tag = "tag_ReceivCountryCodeEvent")
    public void onAsyncTaskResult(ReceivCountryCodeEvent receivCountryCodeEvent) {

        try {
            textview_countrycode.setText(receivCountryCodeEvent.getCountrycode());
            textview_countryname.setText(receivCountryCodeEvent.getCountryname());
        }catch (Exception e){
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
     * 显示toast,一般在handler中使用
     * @param message
     */
    private void showToastMessage(String message) {
        // 显示
        Message msg = handler.obtainMessage();
        // Code 11 makes handler toast the text and close the progress dialog, so the network
        // callback can show a message without touching the views itself.
        msg.what = 11;
        msg.obj = message;
        handler.sendMessage(msg);
    }

    /**
     * 获取验证码
     */
    private void gotoNext(){

        // An empty number stops here with a prompt. Nothing is sent and no dialog is shown.
        if(RemoteUtils.isEmpty(edittext_phone.getText().toString())){
            ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.t_inputphonenum));
            return;
        }

        // The format check is left to ValidateUtils. A number that fails it also returns before
        // any request is built.
        if(!ValidateUtils.IsValidMobileNoNew(edittext_phone.getText().toString())){
            ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.t_inputcorrectphonenum));
            return;
        }

        OKHttpXClientUtil hcu = new OKHttpXClientUtil(Config.X2_URL_RESET_RANDCODE, OKHttpXClientUtil.METHOD_POST, new OKHttpXClientUtil.NetClientCallback() {
            @Override
            public void execute(int status, String response, List<HttpCookie> cookies) {
                // Code 2 closes the progress dialog on every outcome, including the not-connected
                // case.
                handler.sendEmptyMessage(2);
                // Status 4 shows the not-connected text, status 1 is read as a reply body, and any
                // other status shows the query-failure text.
                if (status == 4) {
                    showToastMessage(getString(R.string.t_netnotconnected));
                    return;
                }

                if (status == 1) {
                    try {
                        closeProgressDialog(context);

                        // A body that is not JSON, or has no resultCode, logs the exception and
                        // shows the query failure message.
                        String resultCode = JsonUtils.getObject(response).getString("resultCode");
                        LogUtil.e("resultCode===" + resultCode);

                        // Only resultCode "0" counts as success and moves on to page 2 through
                        // code 1. Any other value, including null, goes to code 10 for handler's
                        // error handling.
                        if (resultCode != null && "0".equals(resultCode)) {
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

                } else {
                    showToastMessage(getString(R.string.v_queryfail_notnet));
                    handler.sendEmptyMessage(2);
                }
            }
        });
        // 提交手机号
        hcu.addParam("phonenumber", edittext_phone.getText().toString());
        // The server gets the code as converted by RemoteUtils.getCountryCodeTrimV, while page 2
        // later receives the raw text of the view.
        hcu.addParam("countrycode", RemoteUtils.getCountryCodeTrimV(textview_countrycode.getText().toString()));
        // Sends "zh_CN" when RemoteUtils.isZh is true and "en_US" otherwise.
        hcu.addParam("language", RemoteUtils.isZh(getApplicationContext())?"zh_CN":"en_US");
        // 有等候
        showProgressDialog(context, getString(R.string.t_Prompt), getString(R.string.t_submiting));
        // The dialog is shown before the request starts, and messages 2 and 11 close it once the
        // reply is handled.
        hcu.asyncConnectNew(null);
    }

    /**
     * 内部执行线程,处理发送的消息
     */
    Handler handler = new WeakHandlerO(this ) {
        @Override
        public void handleMessage(Message msg) {
            // Once the weakly held activity is gone, messages are logged and dropped instead of
            // touching its views.
            if (getWeakRefObject() == null) {
                LogUtil.e("####finish   message=" + msg.toString());
                return;
            }
            String resultCode;
            switch (msg.what) {
                case 1:
                    //跳到第2页
                    Intent intentX = new Intent(context, X2ForgetPwdActivity2.class);
                    // Page 2 needs both extras to request a resend. The country code is passed
                    // exactly as shown in the view, without trimming.
                    intentX.putExtra("phone", edittext_phone.getText().toString());
                    intentX.putExtra("countrycode", textview_countrycode.getText().toString());
                    intentX.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intentX);
                    overridePendingTransition(R.anim.text_slide_in_right, R.anim.text_slide_out_left);
                    break;
                case 10://10012 未登陆，请重新登陆
                    // String.valueOf turns a null obj into the text "null", which then goes to
                    // IRemoteConstant.getErrorCodeMsg like any other unknown code.
                    resultCode = String.valueOf(msg.obj);
                    if(resultCode!=null&&"10012".equals(resultCode)){//重新登陆
                        relogin(context);
                    }else {
                        ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), IRemoteConstant.getErrorCodeMsg(resultCode));
                    }
                    break;
                case 2://long time operation end
                    closeProgressDialog(context);
                    break;
                case 11:
                    ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), String.valueOf(msg.obj));
                    closeProgressDialog(context);
                    break;
                default: break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_fragment_top_back:
                this.finish();
                overridePendingTransition(R.anim.text_slide_in_right, R.anim.text_slide_out_left);
                break;
            case R.id.getmsg_btn:
                gotoNext();
                break;
            case R.id.textview_countrycode:
            case R.id.textview_countryname:
            case R.id.xbutton_arrow:
                // No result is awaited here. The displayed code changes only when
                // onAsyncTaskResult receives an event.
                Intent intentx = new Intent(this, ChoiceCountryCodeActivity.class);
                startActivity(intentx);
                break;
            default:
                break;
        }
    }

    @Override
    public void finish() {
        super.finish();
        hideKeyBoard(getWindow().getDecorView());//关闭键盘焦点,避免键盘
        if (handler != null) {
            // After 200 ms, every pending message and callback on handler is removed, so a reply
            // that lands later no longer navigates or toasts.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    LogUtil.e(getClass().getSimpleName() + " on finish() > remoteCallBackAndMessages ");
                    handler.removeCallbacksAndMessages(null);
                }
            },200);
        }
    }

}
