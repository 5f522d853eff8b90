/*
 * Lets the user type a new remote-control password for one repeater, sends it as a
 * RepeaterRequestEvent on the EventBus, and stores it in the local record once a matching
 * RepeaterResponseEvent reports success. The repeater is looked up in onCreate from the
 * "repeateruuId" extra and the signed-in user name. Save posts message 1 to mHandler, which shows
 * a progress dialog and sends the request. The response subscriber closes the dialog and posts 2
 * on success or 3 on failure. Only case 2 writes the database and closes the screen three seconds
 * later.
 */
package com.torretix.main.ui;

import android.content.Context;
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
import com.torretix.main.bus.EventBus;
import com.torretix.main.bus.RepeaterRequestEvent;
import com.torretix.main.bus.RepeaterResponseEvent;
import com.torretix.main.constant.IRemoteConstant;
import com.torretix.main.dao.RepearterDaoImpl;
import com.torretix.main.domain.Repeater;
import com.torretix.main.kstTool.WeakHandlerO;
import com.torretix.main.pojo.ResultCheckVo;
import com.torretix.main.tlv.TLVParseUtils;
import com.torretix.main.util.LogUtil;
import com.torretix.main.util.NewCountDownTimer;
import com.torretix.main.util.RemoteUtils;
import com.torretix.main.util.SharedPreferencesUtils;
import com.torretix.main.util.ToastUtil;
import com.torretix.main.util.XEncryptByteUtil;

import org.simple.eventbus.Subscriber;

/**
 * Edits the remote-control password of one repeater. The password is sent with business id
 * request_business_set_repeater_remotepwd_settingrepeateractivity and, if the repeater
 * accepts it, stored in the local repeater record.
 */
public class SettingRemotePwdActivity extends BaseActivity implements View.OnClickListener {

    private TextView image_fragment_top_back;
    private TextView textview_fragment_top_name;
    private TextView textview_fragment_right_name;

    private EditText remote_pwd_text;

    /**
     * Created in initData, so it is null until then. Every UI step of the save flow runs in its
     * handleMessage.
     */
    private Handler mHandler;

    private String repeateruuId = null;
    private String moduelIp = null;
    private Context context;
    /**
     * Stays null when there is no intent. writeRepeaterRemotePwd reads the IP, MAC and uuid from
     * it directly, so the save flow needs a record found here.
     */
    private Repeater repeater = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = getLayoutInflater().inflate(R.layout.setting_remotepwd, null);
        // requestWindowFeature has to run before setContentView; inflating the layout first does
        // not set any content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(view);
        // Pairs with the unregister in onDestroy, so responses arrive only while the activity
        // exists.
        EventBus.getDefault().register(this);

        BaseApplication.getInstance().addActivity(this);
        initView(view);
        context = this;
        if (this.getIntent() != null) {
            repeateruuId = this.getIntent().getStringExtra("repeateruuId");
            moduelIp = this.getIntent().getStringExtra("moduelIp");
            // The lookup is keyed by both the uuid from the intent and the current user name.
            repeater = getRepeaterByRepeaterUUID(repeateruuId);
        }
        initData();
    }

    private Repeater getRepeaterByRepeaterUUID(String repeateruuId) {
        LogUtil.e("getRepeaterByRepeaterUUID = " + repeateruuId);
        return RepearterDaoImpl.getInstance().findRepeaterByUUid(repeateruuId, SharedPreferencesUtils.getInstance().getUserName());
    }

    private void initView(View view) {
        // top layout
        image_fragment_top_back = (TextView) view.findViewById(R.id.image_fragment_top_back);
        textview_fragment_top_name = (TextView) view.findViewById(R.id.textview_fragment_top_name);
        textview_fragment_right_name = (TextView) view.findViewById(R.id.textview_fragment_right_name);

        remote_pwd_text = (EditText) view.findViewById(R.id.remote_pwd_text);

    }

    private void initData() {
        textview_fragment_top_name.setText(getString(R.string.v_settingremotepwd));
        // return
        image_fragment_top_back.setOnClickListener(this);

        textview_fragment_right_name.setText(getString(R.string.save));
        textview_fragment_right_name.setOnClickListener(this);

        // When getWeakRefObject returns null, the message is only logged and no dialog or database
        // work happens.
        mHandler = new WeakHandlerO(SettingRemotePwdActivity.this) {
            @Override
            public void handleMessage(Message message) {
                if (this.getWeakRefObject() == null) {
                    LogUtil.e("####finish   message=" + message.toString());
                } else {
                    if (null != message) {
                        switch (message.what) {
                            case 1:
                                showProgressDialog(context, getString(R.string.t_Prompt), getString(R.string.v_saveing));
                                // The dialog is shown before sending and is closed again in
                                // onAsyncTaskResult or in onStop.
                                writeRepeaterRemotePwd();
                                break;
                            case 2:// The repeater accepted the new password.
                                // With no usable record, nothing happens here: no dialog, no save
                                // and no close.
                                if (repeater != null && !repeater.isEmptyRepeater()) {//Non-null
                                    // Stores the field's text as it is when the reply is handled,
                                    // read again from the EditText.
                                    repeater.setRemotePwd(remote_pwd_text.getText().toString());
                                    RepearterDaoImpl.getInstance().updateRepeater(repeater);
                                    showMessageDialog(context, getString(R.string.t_Prompt), getString(R.string.v_savesuccess));
                                    // Closes the screen 3000 ms after the success dialog; onTick
                                    // is empty because only the end matters.
                                    new NewCountDownTimer(3 * 1000, 1000) {
                                        @Override
                                        public void onTick(long millisUntilFinished) {
                                        }

                                        @Override
                                        public void onFinish() {
                                            finish();
                                        }
                                    }.start();
                                }
                                break;
                            case 3:
                                showMessageDialog(context, getString(R.string.t_Prompt), getString(R.string.t_save_fail));
                                break;
                            default:
                                break;
                        }
                    }
                }

            }
        };

    }

    /**
     * Send a message and write it to the relay.
     */
    private void writeRepeaterRemotePwd() {

        // The business id set below must match the id the response subscriber filters on.
        // Replies carrying any other id are ignored.
        RepeaterRequestEvent repeaterRequestEvent = new RepeaterRequestEvent();
        // The client request id is the short that byteArrayToShort makes from the bytes of
        // getClientRequestUUID.
        repeaterRequestEvent.setClientRequestId(TLVParseUtils.getInstance().byteArrayToShort(XEncryptByteUtil.getInstance().getClientRequestUUID()));
        repeaterRequestEvent.setNewMouleIp(repeater.getRepeaterIp());
        repeaterRequestEvent.setMac(repeater.getRepeaterMac());
        repeaterRequestEvent.setRepeaterUuid(repeater.getRepeateruuId());
        repeaterRequestEvent.setRequestUuid(RemoteUtils.getInstance().getUUID());
        // Sent exactly as typed, because saveRemotePwd only rejects an empty field.
        repeaterRequestEvent.setRequestData(remote_pwd_text.getText().toString());//The password which remote control the repeater.

        // Communication business code.
        repeaterRequestEvent.setRequestBusinessId(IRemoteConstant.request_business_set_repeater_remotepwd_settingrepeateractivity);
        // Post it.
        EventBus.getDefault().post(repeaterRequestEvent);

    }

    /*Receiving relay messages.*/
    @Subscriber
    public void onAsyncTaskResult(RepeaterResponseEvent event) {
        try {
            // Every RepeaterResponseEvent posted while this activity is registered arrives here,
            // so only request_business_set_repeater_remotepwd_settingrepeateractivity is acted on.
            LogUtil.e("onAsyncTaskResult>>>>>" + event);
            // Event processing.
            if (event != null && event.getRequestBusinessId() == IRemoteConstant.request_business_set_repeater_remotepwd_settingrepeateractivity) {
                LogUtil.e("===" + (event.getRequestBusinessId() == IRemoteConstant.request_business_set_repeater_remotepwd_settingrepeateractivity));
                switch (event.getRequestBusinessId()) {
                    //Update the repeater remote access password after a successful update.
                    case IRemoteConstant.request_business_set_repeater_remotepwd_settingrepeateractivity:
                        // The dialog is closed before parsing, so an exception in getSocketResult,
                        // caught below, still leaves no dialog open.
                        closeProgressDialog(context);
                        // The response data is cast to short[], and the message argument joins the
                        // response message and the connection status string with a colon.
                        ResultCheckVo resultCheckVo = TLVParseUtils.getInstance().getSocketResult((short[]) event.getResponseData(), event.getResponseDataLen(), event.getResponseCode(), event.getResponseMessage() + ":" + event.getConnectStatus().getConnectStatusStr());
                        // Success needs both response code 1 and tag1 0. For example, code 1 with
                        // tag1 2 sends failure message 3.
                        if (resultCheckVo != null && resultCheckVo.getResponseCode() == 1 && resultCheckVo.getTag1() == 0) {
                            //成功去更新数据库中remotepwd
                            mHandler.sendEmptyMessage(2);
                        } else {
                            LogUtil.e(event.getResponseMessage() + event.getConnectStatus().getConnectStatusStr());
                            mHandler.sendEmptyMessage(3);
                        }
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception e) {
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
        // Closing the dialog here keeps it from staying up while the screen is not visible.
        closeProgressDialog(context);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.ee("=============ondestory()");
        // Ends delivery of RepeaterResponseEvent to this instance.
        EventBus.getDefault().unregister(this);

    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.image_fragment_top_back:
                finish();
                overridePendingTransition(R.anim.text_slide_in_right, R.anim.text_slide_out_left);
                break;
            case R.id.textview_fragment_right_name:
                saveRemotePwd();
                break;
        }
    }

    /**
     * Save the module remote control password.
     */
    private void saveRemotePwd() {
        // Only a null field or exactly empty text is refused. For example, three spaces pass and
        // are sent as the password.
        if (remote_pwd_text == null || remote_pwd_text.getText() == null || "".equalsIgnoreCase(remote_pwd_text.getText().toString())) {
            ToastUtil.getInstance().showToast(this, getString(R.string.t_inputpwd));
        } else {
            // Goes through mHandler rather than calling the send directly, so showing progress and
            // sending both happen in handleMessage.
            mHandler.sendEmptyMessage(1);
        }
    }

    @Override
    public void finish() {
        super.finish();
        hideKeyBoard(getWindow().getDecorView());
        if (mHandler != null) {
            // After 200 ms this removes everything still queued on mHandler, such as a pending 2
            // or 3 message. The countdown in case 2 reaches this method after three seconds.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    LogUtil.e(getClass().getSimpleName() + " on finish() > remoteCallBackAndMessages ");
                    mHandler.removeCallbacksAndMessages(null);
                }
            }, 200);
        }
    }
}
