/*
 * Second step of a password reset: the page receives the phone number and country code from page
 * 1, takes the verification code the user typed, and passes all three to X2ForgetPwdActivity3. A
 * 60-second NewCountDownTimer shows the remaining wait and sends 303 to handler when it ends,
 * which unlocks the resend button. A successful resend sends 91, which locks the button again and
 * restarts the timer. The isCangetMsgCode flag is the state shared by timer, handler and onClick.
 * finish cancels the timer and clears the handler queue shortly afterwards.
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
import com.torretix.main.constant.IRemoteConstant;
import com.torretix.main.kstTool.WeakHandlerO;
import com.torretix.main.util.Config;
import com.torretix.main.util.JsonUtils;
import com.torretix.main.util.LogUtil;
import com.torretix.main.util.NewCountDownTimer;
import com.torretix.main.util.RemoteUtils;
import com.torretix.main.util.ToastUtil;
import com.torretix.main.util.okhttp.OKHttpXClientUtil;

import java.lang.ref.WeakReference;
import java.net.HttpCookie;
import java.util.List;

/**
 * 忘记密码第二页
 */
public class X2ForgetPwdActivity2 extends BaseNotSyncActivity implements View.OnClickListener{

    private TextView image_fragment_top_back,textview_fragment_top_name;
    private TextView  textview_fragment_right_name;
    private Button gotonext_btn;

    private Button getmsgcode_again_btn;
    private EditText edittext_msgcode;

    private Context context;

    private TextView textview_downtime;

    /**
     * Created once by timedownShowMsgtip and reused for every restart.
     */
    private NewCountDownTimer searchDownInitTimer = null;

    /**
     * Filled from page 1's extras in onCreate; either value stays null when its extra is missing.
     */
    private String phone = null;
    private String countrycode = null;

    /**
     * False from the start, so the first resend waits for the whole countdown. Only handler codes
     * 91 and 303 change it.
     */
    private boolean  isCangetMsgCode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = getLayoutInflater().inflate(R.layout.x2_forgetpwd_layout2, null);
        setContentView(view);
        BaseApplication.getInstance().addActivity(this);
        context = this;

        if(getIntent()!=null){
            phone = getIntent().getStringExtra("phone");
            countrycode = getIntent().getStringExtra("countrycode");
        }

        LogUtil.e(">>>phone="+phone+"   countrycode="+countrycode);
        initView(view);
        initData();

    }

    private void initView(View view) {

        image_fragment_top_back = (TextView) view.findViewById(R.id.image_fragment_top_back);
        textview_fragment_top_name = (TextView) view.findViewById(R.id.textview_fragment_top_name);
        textview_fragment_right_name = (TextView) view.findViewById(R.id.textview_fragment_right_name);
        edittext_msgcode = (EditText) view.findViewById(R.id.edittext_msgcode);
        gotonext_btn = (Button) view.findViewById(R.id.gotonext_btn);
        getmsgcode_again_btn = (Button) view.findViewById(R.id.getmsgcode_again_btn);
        textview_downtime = (TextView) view.findViewById(R.id.textview_downtime);
    }



    /**
     * Starts the countdown, or cancels the running one and starts the same timer again from 60
     * seconds, so each resend gets a full new wait.
     */
    private void timedownShowMsgtip() {

        if(searchDownInitTimer == null){
            // 60秒倒计时,每秒刷新提示
            searchDownInitTimer = new NewCountDownTimer(60*1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    if(textview_downtime!=null){
                        // Whole seconds by integer division: 59,400 ms left shows 59, and any
                        // value under 1000 shows 0.
                        long downTime = millisUntilFinished/1000;
                        textview_downtime.setText(String.format(getString(R.string.t_waitforrequest), String.valueOf(downTime)));
                    }

                }

                @Override
                public void onFinish() {
                    // Sent through handler so the unlock and text clearing happen in the same
                    // place as the other UI updates.
                    handler.sendEmptyMessage(303);
                }
            };
        }else {
            searchDownInitTimer.cancel();//取消原来的
        }

        searchDownInitTimer.start();

    }

    private void initData() {

        image_fragment_top_back.setOnClickListener(this);
        textview_fragment_top_name.setText(getString(R.string.v_forgetpwd_resetpwd));
        textview_fragment_right_name.setVisibility(View.INVISIBLE);

        gotonext_btn.setOnClickListener(this);
        getmsgcode_again_btn.setOnClickListener(this);

        // The countdown begins as soon as the page opens, matching the code request page 1 made
        // just before.
        timedownShowMsgtip();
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
        msg.what = 11;
        msg.obj = message;
        handler.sendMessage(msg);
    }


    /**
     * 校验验证码后进入第3页
     */
    private void gotoNext(){

        // Only emptiness is checked here. The typed code goes on to page 3 as "randcode" without
        // any server check on this page.
        if(RemoteUtils.isEmpty(edittext_msgcode.getText().toString())){
            ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.t_input_valicode));
            return;
        }
        //跳到第3页
        Intent intentX = new Intent(context, X2ForgetPwdActivity3.class);
        intentX.putExtra("phone", phone);
        intentX.putExtra("countrycode", countrycode);
        intentX.putExtra("randcode", edittext_msgcode.getText().toString());
        intentX.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // The countdown stops before leaving so it no longer updates this page, and resend is
        // unlocked for when the user comes back.
        if(searchDownInitTimer!=null){
            searchDownInitTimer.cancel();
            handler.sendEmptyMessage(303);
        }

        startActivity(intentX);
        overridePendingTransition(R.anim.text_slide_in_right, R.anim.text_slide_out_left);
    }

    /**
     * 再次获取验证码
     */
    private void getMsgCodeAgain(){
        // Repeats page 1's request with the stored phone and country code. No progress dialog is
        // shown, and success only restarts the countdown through code 91.
        OKHttpXClientUtil hcu = new OKHttpXClientUtil(Config.X2_URL_RESET_RANDCODE, OKHttpXClientUtil.METHOD_POST, new OKHttpXClientUtil.NetClientCallback() {
            @Override
            public void execute(int status, String response, List<HttpCookie> cookies) {
                handler.sendEmptyMessage(2);
                if (status == 4) {
                    showToastMessage(getString(R.string.t_netnotconnected));
                    return;
                }

                if (status == 1) {
                    try {
                        closeProgressDialog(context);

                        String resultCode = JsonUtils.getObject(response).getString("resultCode");
                        LogUtil.e("resultCode===" + resultCode);

                        // Only "0" counts as success (code 91). Any other value, null included,
                        // goes to code 10.
                        if (resultCode != null && "0".equals(resultCode)) {
                            Message msg = handler.obtainMessage();
                            msg.what = 91;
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
        hcu.addParam("phonenumber", phone);
        // A missing country code falls back to Config.Default_countrycode before
        // RemoteUtils.getCountryCodeTrimV converts it.
        hcu.addParam("countrycode", RemoteUtils.getCountryCodeTrimV(countrycode==null? Config.Default_countrycode:countrycode));
        hcu.addParam("language", RemoteUtils.isZh(getApplicationContext())?"zh_CN":"en_US");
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
                case 91:
                    // Resend is locked first, then the 60-second wait restarts.
                    isCangetMsgCode = false;
                    timedownShowMsgtip();
                    break;
                case 303:
                    isCangetMsgCode = true;
                    // Clearing the countdown text shows that the wait is over.
                    textview_downtime.setText("");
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
            case R.id.gotonext_btn:
                gotoNext();
                break;
            case R.id.getmsgcode_again_btn:
                // While the countdown runs, a tap only shows the wait prompt and sends nothing.
                if(isCangetMsgCode){
                    getMsgCodeAgain();
                }else {
                    ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.t_pls_waiting));
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Stops the countdown along with the page, so its ticks no longer update this screen.
        if(searchDownInitTimer!=null){
            searchDownInitTimer.cancel();
        }
        hideKeyBoard(getWindow().getDecorView());//关闭键盘焦点,避免键盘
        if (handler != null) {
            // Pending messages and callbacks are cleared 200 ms after closing, which drops any
            // late resend reply.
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
