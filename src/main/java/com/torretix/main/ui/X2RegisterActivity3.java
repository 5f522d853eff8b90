/*
 * Last step of phone registration, where the user sets a password that is posted with the phone
 * number, country code and verification code carried over from X2RegisterActivity2. The network
 * callback posts numbered messages to handler, which shows errors or, on success, stores the
 * country code in shared preferences, opens LoginActivity with the phone as the username, and
 * finishes this screen. The agreement link is shown or hidden according to Config.PLATFORM_FLAG,
 * and it opens AgreementActivity.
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
import com.torretix.main.util.RemoteUtils;
import com.torretix.main.util.SharedPreferencesUtils;
import com.torretix.main.util.ToastUtil;
import com.torretix.main.util.okhttp.OKHttpXClientUtil;

import java.lang.ref.WeakReference;
import java.net.HttpCookie;
import java.util.List;

public class X2RegisterActivity3 extends BaseNotSyncActivity implements View.OnClickListener  {

    private Context context;

    private TextView image_fragment_top_back,textview_fragment_top_name,textview_fragment_right_name,textview_agreement;
    private EditText  edittext_pwd;
    private Button  register_btn;
    /**
     * All three come from the intent extras and may be null. randcode is the code the user typed
     * on the previous screen.
     */
    private String phone=null;
    private String randcode=null;
    private String countrycode=null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE); 
        View view = getLayoutInflater().inflate(R.layout.x2_register_layout3, null);
        setContentView(view);
        BaseApplication.getInstance().addActivity(this);     
        context = this;
        if(getIntent()!=null){
            phone=getIntent().getStringExtra("phone");
            randcode=getIntent().getStringExtra("randcode");
            countrycode=getIntent().getStringExtra("countrycode");
        }
        LogUtil.e(">>>phone="+phone+"  randcode="+randcode+"  countrycode="+countrycode);
        initView(view);
        initData();
        
       
    }
    
    
    private void initView(View view){
        image_fragment_top_back= (TextView) view.findViewById(R.id.image_fragment_top_back);
        textview_fragment_top_name= (TextView) view.findViewById(R.id.textview_fragment_top_name);
        textview_fragment_right_name= (TextView) view.findViewById(R.id.textview_fragment_right_name);
        
        edittext_pwd=(EditText) view.findViewById(R.id.edittext_pwd);
        register_btn= (Button) view.findViewById(R.id.register_btn);
        textview_agreement= (TextView) view.findViewById(R.id.textview_agreement);
    }
    
    private void initData(){
        image_fragment_top_back.setOnClickListener(this);
        textview_fragment_top_name.setText(getString(R.string.t_register_byphone)); 
        textview_fragment_right_name.setVisibility(View.INVISIBLE);
        register_btn.setOnClickListener(this);
        textview_agreement.setOnClickListener(this);
        
        // PLATFORM_FLAG values 2 and 3 hide the agreement link completely; any other value shows
        // it.
        if(Config.PLATFORM_FLAG==2 || Config.PLATFORM_FLAG==3){
           textview_agreement.setVisibility(View.GONE);
        }else{
           textview_agreement.setVisibility(View.VISIBLE);
        }
        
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
     * Network callbacks use this to post a toast as message 11, whose handling also closes the
     * submitting dialog.
     */
    private void showToastMessage(String message){
        Message msg = handler.obtainMessage();
        msg.what = 11;
        msg.obj =message;
        handler.sendMessage(msg);
    }
    
    //------------------------------------------------------------------------------//
    /**
     *提交注册
     */
    private void submitRegister(){
        // Only an empty password is rejected here, with no length or format rule; the text is sent
        // exactly as typed.
        if(RemoteUtils.isEmpty(edittext_pwd.getText().toString())){
            ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.t_inputpwd));            
        }else{
              // The callback first posts message 2 to close the dialog. Code 4 shows the
              // not-connected toast, and code 1 parses resultCode. A resultCode of "0" posts
              // message 1 (success); any other value posts 10 with that code. A parse exception or
              // any other callback code shows the query-failure toast.
              OKHttpXClientUtil hcu = new OKHttpXClientUtil(Config.X2_URL_PHONE_REGISTER, OKHttpXClientUtil.METHOD_POST,new OKHttpXClientUtil.NetClientCallback(){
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
                                if(resultCode != null &&  "0".equals(resultCode)){
                                    Message msg = handler.obtainMessage();
                                    msg.what = 1;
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
                hcu.addParam("password", edittext_pwd.getText().toString()); 
                // The phone number is sent as both the account name and the phone number.
                hcu.addParam("name", phone);
                hcu.addParam("phonenumber", phone);
                hcu.addParam("countrycode", RemoteUtils.getCountryCodeTrimV(countrycode));
                hcu.addParam("randcode", randcode);
                hcu.addParam("language",RemoteUtils.isZh(getApplicationContext())?"zh_CN":"en_US");
                // The dialog opens before the request starts and is closed by message 2 or 11 from
                // the callback.
                showProgressDialog(context ,getString(R.string.t_Prompt),getString(R.string.t_submiting));                
                hcu.asyncConnectNew(null);
            
        }    
    }
    
    //------------------------------------------------------------------------------//
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.image_fragment_top_back:
            finish();
            overridePendingTransition(R.anim.text_slide_in_right, R.anim.text_slide_out_left);
            break;
        case R.id.textview_agreement:
           // The agreement screen is started on top without finishing this one, so the typed
           // password is kept.
           Intent intentX =new Intent(context ,AgreementActivity.class);
           intentX.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.startActivity(intentX);
            this.overridePendingTransition(R.anim.text_slide_in_right,R.anim.text_slide_out_left);
            break;
        case R.id.register_btn:
            submitRegister();
            break;
        default:
            break;
        }
    }
    
   
    
    @Override
    public void finish() {
         super.finish();
         // Unlike the previous screen, there is no timer to cancel; only the keyboard is hidden
         // and handler is cleared after 200 ms.
         hideKeyBoard(getWindow().getDecorView());
         if(handler != null){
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
     * Handles codes 11 (toast and close dialog), 1 (successful registration), 2 (close dialog) and
     * 10 (server error code). It ignores every message once the weak reference is gone.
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
            case 1:
                ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.t_register_success)); 
                Intent  loginIntent=new Intent(context ,LoginActivity.class);
                loginIntent.putExtra("countrycode", countrycode);
                // The country code is saved under the key "countrycode" in shared preferences as
                // well as passed as an extra, so it is still stored after this screen closes.
                SharedPreferencesUtils.getInstance().setStringValByKey("countrycode", countrycode);
                loginIntent.putExtra("username", phone);
                loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
                X2RegisterActivity3.this.startActivity(loginIntent);
                X2RegisterActivity3.this.overridePendingTransition(R.anim.text_slide_in_right,R.anim.text_slide_out_left);
                // This is the overridden finish, so after LoginActivity starts this screen also
                // hides the keyboard and clears handler's queue.
                finish();  
                
                break;
           case 2:
                 closeProgressDialog(context);
                 break;
            case 10:
                  String error_code=String.valueOf(msg.obj);
                  // The server code "10012" triggers relogin; any other code is shown through
                  // IRemoteConstant.getErrorCodeMsg.
                  if(error_code!=null  && "10012".equals(error_code)   ){
                      relogin(context);
                  }else{
                      ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), IRemoteConstant.getErrorCodeMsg(error_code)  );
                  }  
                  break;
           default:
                    break;
            }
        }
    };

}
