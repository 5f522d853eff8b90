/*
 * First step of phone registration: the user picks a country code and enters a phone number, and
 * the app requests an SMS code from Config.X2_URL_GET_MESSAGECODE. On resultCode "0" it opens
 * X2RegisterActivity2 with both values. The country code starts from the last value saved in
 * SharedPreferences, and it is replaced whenever a tagged ReceivCountryCodeEvent arrives while the
 * activity is registered with EventBus, between onCreate and onDestroy. The network callback
 * reports through numbered messages to handler (1 next page, 2 close dialog, 10 server code, 11
 * toast text). finish() empties that queue 200 ms after closing.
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

public class X2RegisterActivity1 extends BaseNotSyncActivity implements View.OnClickListener {

    private TextView image_fragment_top_back;
    private TextView textview_fragment_top_name;
    private TextView textview_fragment_right_name;
    private TextView textview_countrycode;
    private TextView textview_countryname;
    private Button xbutton_arrow;
    private EditText edittext_phone;
    private Button getmsg_btn;
    /**
     * Set to this in onCreate and used by the handler and the callback for toasts, dialogs and
     * intents.
     */
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = getLayoutInflater().inflate(R.layout.x2_register_layout1, null);
        setContentView(view);
        BaseApplication.getInstance().addActivity(this);
        // Registration here is paired with unregister in onDestroy, and the two calls must stay
        // matched.
        EventBus.getDefault().register(this);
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
        // 解绑事件
        EventBus.getDefault().unregister(this);
    }

    // This method will be called when a ReceivCountryCodeEvent!
    @Subscriber(tag = "tag_ReceivCountryCodeEvent")
    public void onAsyncTaskResult(ReceivCountryCodeEvent event) {
        // This runs for events posted with tag tag_ReceivCountryCodeEvent and replaces both the
        // code and the name. Any exception while setting them is logged and swallowed, so the
        // previous text remains.
        try {
            textview_countrycode.setText(event.getCountrycode());
            textview_countryname.setText(event.getCountryname());
        } catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
        }
    }

    private void initData() {
        image_fragment_top_back.setOnClickListener(this);
        textview_fragment_top_name.setText(getString(R.string.t_register_byphone));
        textview_fragment_right_name.setVisibility(View.INVISIBLE);
        // This is the last saved value under key "countrycode", or Config.Default_countrycode when
        // nothing is stored.
        String lastCountrycode = SharedPreferencesUtils.getInstance().getStringValByKey("countrycode", Config.Default_countrycode);
        textview_countrycode.setText(lastCountrycode);
        String[] country_code_list = getResources().getStringArray(R.array.country_code_list);
        for (int i = 0; i < country_code_list.length; i++) {
            // Each array entry has the form "name*code". The asterisk is escaped because split
            // takes a regex. For example, "Foo * 12" splits into "Foo " and " 12", which trim to
            // "Foo" and "12". The first entry whose code equals the saved code supplies the name.
            // If none match, the name view keeps its layout text. An entry without an asterisk
            // makes coutrySplit[1] throw ArrayIndexOutOfBoundsException.
            String[] coutrySplit = country_code_list[i].split("\\*");
            if (coutrySplit[1].trim().equals(lastCountrycode)) {
                textview_countryname.setText(coutrySplit[0].trim());
                break;
            }
        }
        textview_countrycode.setVisibility(View.VISIBLE);
        textview_countrycode.setOnClickListener(this);
        textview_countryname.setOnClickListener(this);
        xbutton_arrow.setOnClickListener(this);
        getmsg_btn.setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    Handler handler = new WeakHandlerO<X2RegisterActivity1>(X2RegisterActivity1.this) {
        @Override
        public void handleMessage(Message msg) {
            // Once getWeakRefObject() yields null, the message is only logged, so a response that
            // arrives after the activity is gone changes nothing.
            if (getWeakRefObject() == null) {
                LogUtil.e("####finish" + "   message=" + msg.toString());
                return;
            }

            switch (msg.what) {
                case 1:
                    Intent intentX = new Intent(context, X2RegisterActivity2.class);
                    // The phone and country code are read from the views when this message is
                    // handled, not when the request was sent, so an edit made in between is what
                    // the next page receives. The country code goes on as displayed, while the
                    // request sent it through RemoteUtils.getCountryCodeTrimV.
                    intentX.putExtra("phone", edittext_phone.getText().toString());
                    intentX.putExtra("countrycode", textview_countrycode.getText().toString());
                    intentX.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intentX);
                    overridePendingTransition(R.anim.text_slide_in_right, R.anim.text_slide_out_left);
                    break;
                case 2:
                    closeProgressDialog(context);
                    break;
                case 10:
                    // Code 10012 calls relogin(context). Any other value, including "null" from
                    // String.valueOf when obj is null, is turned into text by
                    // IRemoteConstant.getErrorCodeMsg.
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
        // instead of in the network callback.
        Message msg = handler.obtainMessage();
        msg.what = 11;
        msg.obj = message;
        handler.sendMessage(msg);
    }

    /**
     * 跳转下一步
     */
    private void gotoNext() {
        //1.输入手机号是否为空
        if (RemoteUtils.isEmpty(edittext_phone.getText().toString())) {
            ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.t_inputphonenum));
            return;
        }
        //2.输入手机号是否有效
        if (!ValidateUtils.IsValidMobileNoNew(edittext_phone.getText().toString())) {
            // An empty number and a number rejected by ValidateUtils.IsValidMobileNoNew each stop
            // here with a toast, and no request or dialog is started.
            ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.t_inputcorrectphonenum));
            return;
        }

        // Status 4 means no network, 1 means a response arrived, and anything else counts as a
        // server error. Message 2 is queued first so the dialog closes in every branch.
        OKHttpXClientUtil hcu = new OKHttpXClientUtil(Config.X2_URL_GET_MESSAGECODE, OKHttpXClientUtil.METHOD_POST, new OKHttpXClientUtil.NetClientCallback() {
            @Override
            public void execute(int status, String response, List<HttpCookie> cookies) {

                handler.sendEmptyMessage(2);
                if (status == 4) {//没网的情况
                    showToastMessage(getString(R.string.t_netnotconnected));
                } else if (status == 1) {
                    try {
                        // This closes the dialog directly as well, ahead of the queued message 2.
                        // A body that is not JSON or lacks resultCode throws into the catch.
                        closeProgressDialog(context);
                        // If the response is not JSON or has no resultCode, this throws into the
                        // catch. The catch logs and shows a query failure toast, with no page change.
                        String resultCode = JsonUtils.getObject(response).getString("resultCode");
                        LogUtil.e("resultCode===" + resultCode);
                        // Only the exact string "0" moves to the next page. Any other code goes to
                        // message 10 with the code as obj.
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
                    // Messages 11 and 2 both close the dialog on this path.
                    showToastMessage(getString(R.string.v_queryfail_notnet));
                    handler.sendEmptyMessage(2);
                }
            }

        });
        hcu.addParam("phonenumber", edittext_phone.getText().toString());
        hcu.addParam("countrycode", RemoteUtils.getCountryCodeTrimV(textview_countrycode.getText().toString()));
        // The language is zh_CN when RemoteUtils.isZh reports Chinese, and en_US otherwise.
        hcu.addParam("language", RemoteUtils.isZh(getApplicationContext()) ? "zh_CN" : "en_US");
        // The dialog opens before asyncConnectNew, so each callback branch has an open dialog to
        // dismiss.
        showProgressDialog(context, getString(R.string.t_Prompt), getString(R.string.t_submiting));
        hcu.asyncConnectNew(null);
    }

    @Override
    public void onClick(View v) {
        Intent intentx;
        switch (v.getId()) {
            case R.id.textview_countrycode:
            case R.id.textview_countryname:
            case R.id.xbutton_arrow:
                // The code text, name text and arrow all open the same picker without requesting a
                // result. The displayed code changes only in initData and onAsyncTaskResult.
                intentx = new Intent(this, ChoiceCountryCodeActivity.class);
                startActivity(intentx);
                break;
            case R.id.image_fragment_top_back:
                finish();
                overridePendingTransition(R.anim.text_slide_in_right, R.anim.text_slide_out_left);
                break;
            case R.id.getmsg_btn:
                gotoNext();
                break;
        }
    }

    @Override
    public void finish() {
        // The keyboard is hidden after super.finish(). Then, 200 ms later, every message and
        // runnable still queued on handler is removed. Anything sent after that falls to the
        // weak-reference check in handleMessage.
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
