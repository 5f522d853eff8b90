/*
 * Screen for setting a camera's admin password. Tapping the save label posts a
 * SettingCameraAdminEvent through EventBus, and the screen waits for an event with optFlag 1 that
 * carries the result. On success it posts a RefreshCameraAdminEvent and stores the user name
 * "admin" and the password in SharedPreferences under keys built from the logged-in user and the
 * camera UUID from the intent. It then posts a further SettingCameraAdminEvent with flag 2.
 * Registration with EventBus in onCreate is matched by the unregister in onDestroy.
 */
package com.torretix.main.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.torretix.main.BaseApplication;
import com.torretix.main.R;
import com.torretix.main.annotation.AnnotationParser;
import com.torretix.main.annotation.ViewComponent;
import com.torretix.main.bus.EventBus;
import com.torretix.main.bus.RefreshCameraAdminEvent;
import com.torretix.main.bus.SettingCameraAdminEvent;
import com.torretix.main.kstTool.KstDialogUtil;
import com.torretix.main.kstTool.WeakHandlerO;
import com.torretix.main.util.LogUtil;
import com.torretix.main.util.RemoteUtils;
import com.torretix.main.util.SharedPreferencesUtils;
import com.torretix.main.util.ToastUtil;

import org.simple.eventbus.Subscriber;

/***
 * 编辑摄像机管理员
 * 
 * 
 */
public class CameraAdminSettingActivity extends BaseActivity implements
        View.OnClickListener
{
    private TextView textview_fragment_top_name;
    private TextView textview_fragment_right_name;
    private TextView image_fragment_top_back;

    

    /**
     * 输入密码框
     */
    @ViewComponent(id = R.id.etext_admin_pwd)
    private EditText etext_admin_pwd;
    

    /**
     * 输入用户名
     */
    @ViewComponent(id = R.id.text_adminusername)
    private TextView text_adminusername;
    

    /**
     * Read from the intent extra "equmentUUID"; if the extra is absent the preference keys end in
     * the text "null" through string concatenation.
     */
    private String equmentUUID;
    

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        View view = getLayoutInflater().inflate(R.layout.camera_adminsetting, null, false);
        // requestWindowFeature must come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(view);
        AnnotationParser parser = AnnotationParser.getInstance();
        // 初始化所有组件的声明
        parser.initAllComponent(this);
        equmentUUID = getIntent().getStringExtra("equmentUUID");
        LogUtil.e("equmentUUID=="+equmentUUID);
        // Registered before any request can be posted, so the result event cannot arrive unheard.
        EventBus.getDefault().register(this);
        BaseApplication.getInstance().addActivity(this);
        getIntent();
        initView(view);
        initData();
    }

    /**
     * init UI
     * 
     * @param view
     */
    private void initView(View view)
    {
        // The shared title bar is found in the inflated view: the right label becomes the save
        // button and the left one the back button, and both route to onClick.
        textview_fragment_top_name = (TextView) view
                .findViewById(R.id.textview_fragment_top_name);
        textview_fragment_top_name.setText(getString(R.string.v_adminedit));
        textview_fragment_right_name = (TextView) view
                .findViewById(R.id.textview_fragment_right_name);

        textview_fragment_right_name.setVisibility(View.VISIBLE);
        textview_fragment_right_name.setText(getString(R.string.save));
        image_fragment_top_back = (TextView) view
                .findViewById(R.id.image_fragment_top_back);
        image_fragment_top_back.setText(getString(R.string.v_goback));
        textview_fragment_right_name.setOnClickListener(this);
        image_fragment_top_back.setOnClickListener(this);

    }

    /**
     * 初始化数据
     */
    private void initData()
    {

    }



    /**
     * Same as src.contains(test), for example true for ("a&b", "&"); a null src or test throws
     * NullPointerException.
     */
    public static boolean containsString(String src, String test)
    {
        boolean found = false;
        if (src.contains(test))
        {
            found = true;
        }
        return found;
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.image_fragment_top_back:
                finish();
                overridePendingTransition(R.anim.text_slide_in_right,
                        R.anim.text_slide_out_left);
                break;
            case R.id.textview_fragment_right_name:
                // Checks run in order: an empty password gets the input prompt, and a password
                // containing & or ' (for example "ab&c") gets the format error. Only a password
                // passing both checks is sent.
                if (RemoteUtils.isEmpty(etext_admin_pwd.getText().toString()))
                {
                    ToastUtil.getInstance().showToast(
                            CameraAdminSettingActivity.this,
                            getString(R.string.t_inputpwd));
                }
                else
                {
                    if (containsString(etext_admin_pwd.getText().toString(), "&")
                            || containsString(
                                    etext_admin_pwd.getText().toString(), "'"))
                    {
                        ToastUtil.getInstance().showToast(CameraAdminSettingActivity.this,
                                getString(R.string.t_format_error));
                    }
                    else
                    {
                        KstDialogUtil.getInstance().showProgressDialog(CameraAdminSettingActivity.this, 0, getString(R.string.t_setting_ing));
                        // Flag 0 marks the request; the reply is expected back as the same event
                        // type with optFlag 1.
                        EventBus.getDefault().post(new SettingCameraAdminEvent("admin", etext_admin_pwd.getText().toString(), 0, false));
                    }
                   
                }
              
                
                break;
            default:
                break;
        }
        
    }

    /**
     * synchronized serializes deliveries to this instance. The optFlag check ignores flags 0 and
     * 2, including the events this class posts itself.
     */
    @Subscriber
    public synchronized void onAsyncTaskResult(SettingCameraAdminEvent event)
    {
        try
        {
            LogUtil.e(">>返回:"+event);
            if (event.getOptFlag() == 1)
            {
                // The progress dialog is removed before either outcome's toast.
                KstDialogUtil.getInstance().removeDialog(CameraAdminSettingActivity.this);
                if (event.isSuccess())
                {
                    ToastUtil.getInstance().showToast(CameraAdminSettingActivity.this, getString(R.string.v_setting_success));
                    EventBus.getDefault().post(new RefreshCameraAdminEvent("admin", etext_admin_pwd.getText().toString(), 0));

                    // For user "u1" and UUID "abc" the key is "cammer_username_u1_abc"; the
                    // password key follows the same pattern.
                    String usernamekey = "cammer_username_"
                            + SharedPreferencesUtils.getInstance().getUserName() + "_" + equmentUUID;

                    SharedPreferencesUtils.getInstance().setStringValByKey(usernamekey,
                            "admin");

                    String userpwdkey = "cammer_userpwd_"
                            + SharedPreferencesUtils.getInstance().getUserName() + "_" + equmentUUID;

                    // The stored password is read from the field when the result arrives, not when
                    // the request was sent.
                    SharedPreferencesUtils.getInstance().setStringValByKey(userpwdkey,
                            etext_admin_pwd.getText().toString());

                    EventBus.getDefault().post(new SettingCameraAdminEvent("admin", etext_admin_pwd.getText().toString(), 2, false));
                }
                else 
                {
                    ToastUtil.getInstance().showToast(CameraAdminSettingActivity.this, getString(R.string.t_setting_fail));
                }
            }
            
        }
        catch (Exception e)
        {
            LogUtil.e(Log.getStackTraceString(e));
        }
     
    }

    @Override
    protected void onStart()
    {

        super.onStart();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }
    
    @Override
    protected void onDestroy()
    {
        LogUtil.ee("=============ondestory()");
        // Unregistering before super.onDestroy stops further event deliveries to this instance.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void finish()
    {
        super.finish();
        // The keyboard is hidden after super.finish, using the decor view's window token.
        hideKeyBoard(getWindow().getDecorView());

        if (handler != null)
        {
            // Pending messages and callbacks on handler are cleared 500 ms after finish.
            handler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    LogUtil.e(this.getClass().getSimpleName()
                            + " on finish() > remoteCallBackAndMessages ");
                    handler.removeCallbacksAndMessages(null);
                }
            }, 500);
        }

    }

   

    Handler handler = new WeakHandlerO<CameraAdminSettingActivity>(this)
    {
        @Override
        public void handleMessage(Message msg)
        {
            // Messages are logged and dropped once getWeakRefObject() returns null.
            if (getWeakRefObject() == null)
            {
                LogUtil.e("####finish   message=" + msg.toString());
                return;
            }
            int what = msg.what;
           
        }
    };
  

}
