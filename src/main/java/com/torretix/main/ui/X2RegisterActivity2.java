/*
 * Second step of phone registration, where the user types the verification code for the phone
 * number and country code passed in by the previous screen, and can ask for the code to be sent
 * again. A 60-second countdown locks the resend button, and isCangetMsgCode records whether
 * resending is allowed. The timer's finish and the resend request's network callback change no
 * state themselves; they post numbered messages to handler, which flips the flag, restarts the
 * countdown or shows toasts. Next passes the phone, the country code and the typed code on to
 * X2RegisterActivity3.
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

public class X2RegisterActivity2 extends BaseNotSyncActivity implements View.OnClickListener   {

    private Context context;

    private TextView image_fragment_top_back,textview_fragment_top_name,textview_fragment_right_name; 
    private EditText  edittext_msgcode;
    private Button  gotonext_btn,getmsgcode_again_btn;
    private TextView  textview_downtime;
    /**
     * One timer is reused for the life of the screen: the first call to timedownShowMsgtip creates
     * it, and later calls cancel and restart it.
     */
    private NewCountDownTimer searchDownInitTimer = null;
    
    private String phone=null;
    private String countrycode=null;
    /**
     * Starts false because initData starts the countdown at once. It turns true when the countdown
     * ends (message 303) or when the user moves on, and false again after a successful resend
     * (message 91).
     */
    private boolean isCangetMsgCode=false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE); 
        View view = getLayoutInflater().inflate(R.layout.x2_register_layout2, null);
        setContentView(view);
        BaseApplication.getInstance().addActivity(this);     
        context = this;
        // Either extra can be null; both are passed through unchanged to the resend request and to
        // the next screen.
        if(getIntent()!=null){
            phone=getIntent().getStringExtra("phone");
            countrycode=getIntent().getStringExtra("countrycode");
        }
        LogUtil.e(">>>phone="+phone+" countrycode="+countrycode);
        initView(view);
        initData();
    }
    
    
    private void initView(View view){
        image_fragment_top_back= (TextView) view.findViewById(R.id.image_fragment_top_back);
        textview_fragment_top_name= (TextView) view.findViewById(R.id.textview_fragment_top_name);
        textview_fragment_right_name= (TextView) view.findViewById(R.id.textview_fragment_right_name);
        
        edittext_msgcode=(EditText) view.findViewById(R.id.edittext_msgcode);
        gotonext_btn= (Button) view.findViewById(R.id.gotonext_btn);
        getmsgcode_again_btn= (Button) view.findViewById(R.id.getmsgcode_again_btn);        
        textview_downtime= (TextView) view.findViewById(R.id.textview_downtime);
        
        
    }
    /**
     * Restarting an existing timer cancels it first, so a resend always begins a full 60 seconds
     * again rather than continuing the old count.
     */
    private void timedownShowMsgtip() {
        if (searchDownInitTimer == null) {
            searchDownInitTimer = new NewCountDownTimer(60 * 1000, 1000) {

                public void onTick(long millisUntilFinished) {
                    if(textview_downtime!=null){
                        // Integer division drops the fraction, so 59500 ms left shows as 59 and
                        // the last tick before finishing shows 0.
                        long downTime=(millisUntilFinished / 1000);
                        textview_downtime.setText(String.format(getString(R.string.t_waitforrequest),String.valueOf(downTime)));
                    }
                }
                public void onFinish() {
                    // The end of the countdown is routed through handler as message 303, which
                    // unlocks resend and clears the countdown text.
                    handler.sendEmptyMessage(303);
                }
            };
        } else {
            searchDownInitTimer.cancel();// 取消
        }
        searchDownInitTimer.start();// 启动
        
        
        
    }
    
    private void initData(){
        image_fragment_top_back.setOnClickListener(this);
        textview_fragment_top_name.setText(getString(R.string.t_register_byphone)); 
        textview_fragment_right_name.setVisibility(View.INVISIBLE);
        gotonext_btn.setOnClickListener(this);
        getmsgcode_again_btn.setOnClickListener(this);
        // The countdown begins as soon as the screen is set up, so resend stays locked for the
        // first 60 seconds.
        timedownShowMsgtip();
    }
    
    @Override
    protected void onStart(){
        super.onStart();
        
    }
    
    @Override
    protected void onStop(){
        super.onStop();     
    }
    
    /**
     * Network callbacks use this to post a toast as message 11; handling that message also closes
     * any progress dialog.
     */
    private void showToastMessage(String message){
        Message msg = handler.obtainMessage();
        msg.what = 11;
        msg.obj =message;
        handler.sendMessage(msg);
    }
    
    //------------------------------------------------------------------------------//
    
    private void gotoNext(){
        // Only emptiness is checked here; the code itself is not validated on this screen and
        // travels on as the randcode extra.
        if(RemoteUtils.isEmpty(edittext_msgcode.getText().toString())){
            ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.t_input_valicode));            
        }else{
            Intent intentX =new Intent(context ,X2RegisterActivity3.class);
            intentX.putExtra("phone", phone);
            intentX.putExtra("randcode", edittext_msgcode.getText().toString());  
            intentX.putExtra("countrycode", countrycode);
            intentX.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The countdown is stopped before leaving, so it does not keep running behind the
            // next screen; resend is unlocked for when the user comes back.
            if(searchDownInitTimer!=null){searchDownInitTimer.cancel();}
            isCangetMsgCode=true;
            textview_downtime.setText("");
            this.startActivity(intentX);    
            this.overridePendingTransition(R.anim.text_slide_in_right,R.anim.text_slide_out_left);            
        }  
    }
    
    /**
     * Requests a new code for the same phone number. The callback first posts message 2 to close
     * the dialog. Code 4 shows the not-connected toast, and code 1 parses resultCode from the
     * JSON. A resultCode of "0" posts 91 to re-lock resend and restart the countdown; any other
     * value goes to message 10 with that code. A parse exception or any other callback code shows
     * the query-failure toast.
     */
    private void getMsgCodeAgain(){
        OKHttpXClientUtil hcu = new OKHttpXClientUtil(Config.X2_URL_GET_MESSAGECODE, OKHttpXClientUtil.METHOD_POST,new OKHttpXClientUtil.NetClientCallback(){
            @Override
            public void execute(int callbackCode,String netCallString,  List<HttpCookie> cookies) {
                handler.sendEmptyMessage(2);
                if (callbackCode==4) {
                    showToastMessage(getString(R.string.t_netnotconnected));   
                }else if(callbackCode == 1){
                    try {
                        closeProgressDialog(context);
                        String  resultCode=JsonUtils.getObject(netCallString).getString("resultCode");
                        LogUtil.e("resultCode==="+resultCode);
                        if(resultCode != null && "0".equals(resultCode)){
                            Message msg = handler.obtainMessage();
                            msg.what = 91;
                            handler.sendMessage(msg);                  
                        }else{
                          Message msg = handler.obtainMessage();
                          msg.what = 10;
                          msg.obj = resultCode;
                          handler.sendMessage(msg); 
                        }
                    } catch (Exception e) {
                        LogUtil.e(Log.getStackTraceString(e));
                        showToastMessage(getString(R.string.v_queryfail_notnet));
                    }
                }else{
                    showToastMessage(getString(R.string.v_queryfail_notnet));  
                    handler.sendEmptyMessage(2);
                }
            }
        });
        hcu.addParam("phonenumber", phone);
        // The country code is sent through RemoteUtils.getCountryCodeTrimV, not as the raw extra.
        hcu.addParam("countrycode", RemoteUtils.getCountryCodeTrimV(countrycode));
        // The language is zh_CN when RemoteUtils.isZh reports Chinese, and en_US otherwise.
        hcu.addParam("language", RemoteUtils.isZh(getApplicationContext()) ? "zh_CN" : "en_US");
        
        hcu.asyncConnectNew(null);
    }
    
    
    
    
    //------------------------------------------------------------------------------//
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.image_fragment_top_back:
            finish();
            overridePendingTransition(R.anim.text_slide_in_right, R.anim.text_slide_out_left);
            break;
        case R.id.gotonext_btn:        
            gotoNext();
            break;
      case R.id.getmsgcode_again_btn:
            // While the countdown runs, the button only shows a please-wait toast and sends no
            // request.
            if(isCangetMsgCode){
                getMsgCodeAgain();
            }else{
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
         // Cancelling here stops onFinish from posting 303 once the screen is closing.
         if(searchDownInitTimer!=null){searchDownInitTimer.cancel();}
         hideKeyBoard(getWindow().getDecorView());
         if(handler != null){
            // Messages queued within the next 200 ms can still be delivered; after that every
            // pending callback and message on handler is removed.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    LogUtil.e(getClass().getSimpleName()+" on finish() > remoteCallBackAndMessages ");
                    handler.removeCallbacksAndMessages(null);
                }
            }, 200);
         }
    }
    
    /**
     * Dispatches the screen's message codes: 11 shows a toast and closes the dialog, 10 handles a
     * server error code, 2 closes the dialog, 303 unlocks resend, and 91 re-locks it and restarts
     * the countdown. Messages are dropped once the weak reference is cleared.
     */
    Handler handler = new WeakHandlerO(this) {
        @Override
        public void handleMessage(Message msg) {
            if (getWeakRefObject() == null) {
                LogUtil.e("####finish   message=" + msg.toString() );
                return;
            }
            switch (msg.what) {
                case 11:
                   ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), String.valueOf(msg.obj));
                   closeProgressDialog(context);
                   break;
              case 10:
                  String error_code=String.valueOf(msg.obj);
                  // Only the server code "10012" triggers relogin; any other code is turned into a
                  // message by IRemoteConstant.getErrorCodeMsg and shown as a toast.
                  if(error_code!=null  && "10012".equals(error_code)   ){
                      relogin(context);
                  }else{
                      ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), IRemoteConstant.getErrorCodeMsg(error_code)  );
                  }  
                  break;
              case 2:
                  closeProgressDialog(context);
                  break;                  
             case 303:
                 isCangetMsgCode=true;
                 textview_downtime.setText("");
                 break;
             case 91:
                 // Locking before the restart keeps the button blocked for the new 60 seconds
                 // until 303 arrives again.
                 isCangetMsgCode=false;
                 timedownShowMsgtip();
                 break;
           default:
                    break;
            }
        }
    };


}
