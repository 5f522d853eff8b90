/*
 * Second step of adding a repeater. It receives the module's mac, IP, Wi-Fi SSID, UUID, name and
 * first-setting flag by intent, shows the name and UUID, and lets the user edit the name. The next
 * button passes all values, with the edited name, on to AddEqumentActivityN, while back or the top
 * back control return to SmarkConfigNewActivity. finish() hides the keyboard and clears the
 * main-thread handler shortly afterwards.
 */
package com.torretix.main.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.torretix.main.BaseApplication;
import com.torretix.main.R;
import com.torretix.main.bus.EventBus;
import com.torretix.main.util.LogUtil;
import com.torretix.main.util.RemoteUtils;
import com.torretix.main.util.ToastUtil;

import java.lang.ref.WeakReference;

/**
 * 添加中继器步骤界面：填写中继器名称
 */
public class AddRepeaterStepActivity extends BaseActivity implements OnClickListener {

    private TextView image_fragment_top_back;
    private TextView textview_fragment_top_name;
    private TextView textview_fragment_right_name;
    private Context context;
    private Handler mHandler;

    private String mac = null;
    private String moduelIp = null;
    private String wifiSsId = null;
    private String repeaterName = null;
    private String moduleUUID = null;
    /**
     * This default is replaced in onCreate by the intent extra, which is null when the caller did
     * not supply it.
     */
    private String isFirstSetting = "0";

    private EditText text_repeater_name;
    private TextView repeater_uuid_text;
    private Button add_repeater_stepbtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = View.inflate(this, R.layout.add_repeater_step1, null);
        setContentView(view);

        // Unregisters right away, before any other setup; onDestroy unregisters again.
        EventBus.getDefault().unregister(this);

        BaseApplication.getInstance().addActivity(this);

        initView(view);

        // Each extra read here is null if absent; initData relies on mac to decide whether to
        // prefill the fields.
        if (getIntent() != null) {
            mac = getIntent().getStringExtra("mac");
            moduelIp = getIntent().getStringExtra("moduelIp");
            wifiSsId = getIntent().getStringExtra("wifiSsId");
            moduleUUID = getIntent().getStringExtra("moduleUUID");
            repeaterName = getIntent().getStringExtra("repeaterName");
            isFirstSetting = getIntent().getStringExtra("isFirstSetting");
            LogUtil.e(getClass().getSimpleName() + "wifiSsId=" + wifiSsId + " mac=" + mac + " moduelIp=" + moduelIp + " moduleUUID=" + moduleUUID + " repeaterName=" + repeaterName + " isFirstSetting=" + isFirstSetting);
        }
        // Set before initData; onClick and onBackPressed build intents and toasts with it.
        context = this;
        initData();
    }

    private void initView(View view) {

        image_fragment_top_back = (TextView) view.findViewById(R.id.image_fragment_top_back);
        textview_fragment_top_name = (TextView) view.findViewById(R.id.textview_fragment_top_name);
        textview_fragment_right_name = (TextView) view.findViewById(R.id.textview_fragment_right_name);
        text_repeater_name = (EditText) view.findViewById(R.id.text_repeater_name);
        repeater_uuid_text = (TextView) view.findViewById(R.id.repeater_uuid_text);

        add_repeater_stepbtn = (Button) view.findViewById(R.id.add_repeater_stepbtn);
    }


    private void initData() {
        image_fragment_top_back.setOnClickListener(this);
        textview_fragment_top_name.setText(getString(R.string.v_setting));
        textview_fragment_right_name.setVisibility(View.INVISIBLE);
        // Bound to the main looper. Its only case, -1, does nothing, so it serves mostly as the
        // queue that finish() later clears.
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (null == msg) return;
                int msgid = msg.what;
                switch (msgid) {
                    case -1:
                        break;
                }
            }
        };

        // Fields are prefilled only for a known, non-empty mac; otherwise the name box starts
        // empty.
        if (mac != null && !"".equalsIgnoreCase(mac)) {
            text_repeater_name.setText(repeaterName);
            repeater_uuid_text.setText(moduleUUID);
        }
        add_repeater_stepbtn.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(context, SmarkConfigNewActivity.class);
        // CLEAR_TOP brings an existing SmarkConfigNewActivity forward and closes activities above
        // it instead of stacking another copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.text_slide_in_right, R.anim.text_slide_out_left);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        int ids = v.getId();
        if (R.id.image_fragment_top_back == ids) {
            Intent intent = new Intent(context, SmarkConfigNewActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            overridePendingTransition(R.anim.text_slide_in_right, R.anim.text_slide_out_left);
        } else if (R.id.add_repeater_stepbtn == ids) {
            // A name that RemoteUtils.isEmpty accepts stops the flow with a toast; the weak
            // reference is dereferenced at once, so the toast receives this activity.
            if (RemoteUtils.isEmpty(text_repeater_name.getText().toString())) {
                ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.t_pls_inputequname));
            } else {
                Intent intent = new Intent(context, AddEqumentActivityN.class);
                intent.putExtra("mac", mac);
                intent.putExtra("wifiSsId", wifiSsId);
                intent.putExtra("moduelIp", moduelIp);
                intent.putExtra("repeaterName", text_repeater_name.getText().toString());
                intent.putExtra("moduleUUID", moduleUUID);
                // All collected extras go forward unchanged except the name, which is taken from
                // the edit box.
                intent.putExtra("isFirstSetting", isFirstSetting);
                startActivity(intent);
                // This screen closes after launching the next one, so it is no longer on the back
                // stack.
                finish();
                overridePendingTransition(R.anim.text_slide_in_right, R.anim.text_slide_out_left);
            }
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtil.e(getClass().getSimpleName(), "--->onStop() unregister ");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.ee("=============ondestory()");
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        LogUtil.e(getClass().getSimpleName(), "--->onStart() register ");
    }

    @Override
    public void finish() {
        super.finish();
        hideKeyBoard(getWindow().getDecorView());
        if (mHandler != null) {
            // After 200 ms the posted runnable removes every pending callback and message on
            // mHandler. The null check covers finish() running before initData created the
            // handler.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    LogUtil.e(getClass().getSimpleName() + " on finish() > remoteCallBackAndMessages ");
                    mHandler.removeCallbacksAndMessages(null);
                }
            }, 200L);
        }
    }
}
