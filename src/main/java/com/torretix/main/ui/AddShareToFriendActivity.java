/*
 * Lets the user grant another phone number access to their shares, or invite that number to
 * register. The user enters a number or picks one from contacts, picks a country code, and taps
 * one of two buttons that call execShareToFriends with type 1 or type 0. Each request runs on a
 * KstThreadO built from a TaskItemO and mHandler, with a progress dialog shown meanwhile. The
 * listener's getObject returns the parsed reply or null, and update branches on its resultCode. On
 * success it stores a local ShareConfigEntity, posts a ShareChangeEvent after a short delay and
 * closes the screen; result code 10210 offers invitationToRegister with the same type instead.
 * EventBus registration spans onCreate to onDestroy, which is how a chosen country code comes
 * back.
 */
package com.torretix.main.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torretix.main.BaseApplication;
import com.torretix.main.R;
import com.torretix.main.bus.EventBus;
import com.torretix.main.bus.LoginTimeOutEvent;
import com.torretix.main.bus.ReceivCountryCodeEvent;
import com.torretix.main.bus.ShareChangeEvent;
import com.torretix.main.constant.IRemoteConstant;
import com.torretix.main.dao.ShareConfigDaoImpl;
import com.torretix.main.domain.ShareConfigEntity;
import com.torretix.main.kstTool.KstDialogUtil;
import com.torretix.main.pojo.X2HttpResultVo;
import com.torretix.main.pojo.X2ShareResultVo;
import com.torretix.main.task.KstThreadO;
import com.torretix.main.task.TaskItemO;
import com.torretix.main.task.TaskObjectListener;
import com.torretix.main.util.Config;
import com.torretix.main.util.JsonUtils;
import com.torretix.main.util.LogUtil;
import com.torretix.main.util.RemoteUtils;
import com.torretix.main.util.SharedPreferencesUtils;
import com.torretix.main.util.ToastUtil;
import com.torretix.main.util.ValidateUtils;
import com.torretix.main.util.okhttp.OKHttpXClientUtil;
import com.torretix.main.util.okhttp.OkPersistentCookieStore;

import java.lang.ref.WeakReference;

import org.simple.eventbus.Subscriber;

/**
 * 授权给其他用户的界面
 *
 */
public class AddShareToFriendActivity extends BaseActivity implements
        View.OnClickListener {
    /**
     * Set to this in onCreate before initView runs. It is used for resources, toasts, dialogs and
     * the contacts Intent.
     */
    private Context context;

    private TextView image_fragment_top_back;
    private TextView textview_fragment_top_name;
    private TextView textview_fragment_right_name;

    /**
     * The number is read again at request time, in update and in the delayed event runnable, so
     * each of those sees whatever the field holds at that moment.
     */
    private EditText editview_phonenumber;

    /**
     * add_sharetofriend_btn leads to a share request with type 1, and add_sharetofriend_btn_friend
     * to one with type 0.
     */
    private Button add_sharetofriend_btn, add_sharetofriend_btn_friend;
    private Button choice_fromcontacts_btn, xbutton_arrow;

    /**
     * The request sends this text through RemoteUtils.getCountryCodeTrimV, but the local entity
     * and the ShareChangeEvent get the raw text.
     */
    private TextView textview_countrycode;
    private TextView textview_countryname;
    private LinearLayout linearLayout_share2friend;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 隐藏标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = View.inflate(this, R.layout.add_shareto_friends, null);
        this.setContentView(view);
        // 将此activity注册到EventBus总线
        EventBus.getDefault().register(this);
        BaseApplication.getInstance().addActivity(this);
        // This must come before initView, because initView calls context.getResources() to build
        // the contacts button background.
        context = this;
        // initUI
        initView(view);
        // initData
        initData();
    }

    private void initView(View view) {
        image_fragment_top_back = (TextView) view.findViewById(R.id.image_fragment_top_back);
        textview_fragment_top_name = (TextView) view.findViewById(R.id.textview_fragment_top_name);
        textview_fragment_right_name = (TextView) view.findViewById(R.id.textview_fragment_right_name);

        textview_countrycode = (TextView) view.findViewById(R.id.textview_countrycode);
        textview_countryname = (TextView) view.findViewById(R.id.textview_countryname);
        xbutton_arrow = (Button) view.findViewById(R.id.xbutton_arrow);

        editview_phonenumber = (EditText) view.findViewById(R.id.editview_phonenumber);

        add_sharetofriend_btn = (Button) view.findViewById(R.id.add_sharetofriend_btn);
        add_sharetofriend_btn_friend = (Button) view.findViewById(R.id.add_sharetofriend_btn_friend);
        choice_fromcontacts_btn = (Button) view.findViewById(R.id.choice_fromcontacts_btn);
        choice_fromcontacts_btn.setBackgroundDrawable(RemoteUtils.getInstance().newRadioSelector(
                context.getResources().getDrawable(R.color.green),
                context.getResources().getDrawable(R.drawable.notify_border_focus)));

        linearLayout_share2friend = (LinearLayout) view.findViewById(R.id.linearLayout_share2friend);
    }

    private void initData() {
        image_fragment_top_back.setOnClickListener(this);
        textview_fragment_top_name.setText(getString(R.string.v_Authorizeothers));
        textview_fragment_right_name.setVisibility(View.INVISIBLE);

        add_sharetofriend_btn.setOnClickListener(this);
        choice_fromcontacts_btn.setOnClickListener(this);
        add_sharetofriend_btn_friend.setOnClickListener(this);

        // The last stored code is restored, or Config.Default_countrycode when the "countrycode"
        // key is absent.
        String lastCountrycode = SharedPreferencesUtils.getInstance().getStringValByKey(
                "countrycode", Config.Default_countrycode);
        textview_countrycode.setText(lastCountrycode);
        // Each entry is split on '*' into a name at index 0 and a code at index 1, both trimmed.
        // For example, "Alpha * 12" gives "Alpha" and "12", so a stored code "12" shows "Alpha".
        // Every entry needs a '*', or index 1 throws. The first match wins, and with no match the
        // name view keeps its layout text.
        String[] country_code_list = getResources().getStringArray(R.array.country_code_list);
        for (int i = 0; i < country_code_list.length; i++) {
            String[] coutrySplit = country_code_list[i].split("\\*");
            if (coutrySplit[1].trim().equals(lastCountrycode)) {
                textview_countryname.setText(coutrySplit[0].trim());
                break;
            }
        }

        textview_countrycode.setVisibility(View.VISIBLE);
        //只有平台标识为4时才显示该布局
        if (Config.PLATFORM_FLAG == 4) {
            linearLayout_share2friend.setVisibility(View.VISIBLE);
        } else {
            linearLayout_share2friend.setVisibility(View.GONE);
        }
        // The code, the name and the arrow all open the same country picker.
        textview_countrycode.setOnClickListener(this);
        textview_countryname.setOnClickListener(this);
        xbutton_arrow.setOnClickListener(this);
    }


    /*
     * (non-Javadoc)
     *
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view id. Ids that match no case are ignored.
        switch (v.getId()) {
            case R.id.image_fragment_top_back:
                this.finish();
                this.overridePendingTransition(R.anim.text_slide_in_right,
                        R.anim.text_slide_out_left);
                break;
            case R.id.choice_fromcontacts_btn:
            Intent mIntent = new Intent(context, ChoiceContactsActivity.class);
            // Request code request_code_contacts must match the check in onActivityResult, which
            // copies the chosen number into the phone field.
            startActivityForResult(mIntent, IRemoteConstant.request_code_contacts);
            this.overridePendingTransition(R.anim.text_slide_in_right,
                    R.anim.text_slide_out_left);
            break;
            case R.id.add_sharetofriend_btn:
                // The checks run in order: empty, then format through IsValidMobileNoNew, then
                // equal to the logged-in user name. Only a number that passes all three sends a
                // type 1 request. Entering your own number clears the field.
                if (RemoteUtils.isEmpty(editview_phonenumber.getText().toString())) {
                    ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(),
                            getString(R.string.t_inputphonenum));
                } else if (!ValidateUtils.IsValidMobileNoNew(editview_phonenumber.getText().toString())) {
                    ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(),
                            getString(R.string.t_inputcorrectphonenum));
                } else if (SharedPreferencesUtils.getInstance().getUserName()
                        .equals(editview_phonenumber.getText().toString())) {
                    editview_phonenumber.setText("");
                    ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(),
                            getString(R.string.t_not_authself));
                } else {
                    execShareToFriends(1);
                }
                break;
            case R.id.add_sharetofriend_btn_friend:
                // These are the same three checks as the button above, but a passing number sends
                // a type 0 request.
                if (RemoteUtils.isEmpty(editview_phonenumber.getText().toString())) {
                    ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(),
                            getString(R.string.t_inputphonenum));
                } else if (!ValidateUtils.IsValidMobileNoNew(editview_phonenumber.getText().toString())) {
                    ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(),
                            getString(R.string.t_inputcorrectphonenum));
                } else if (SharedPreferencesUtils.getInstance().getUserName()
                        .equals(editview_phonenumber.getText().toString())) {
                    editview_phonenumber.setText("");
                    ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(),
                            getString(R.string.t_not_authself));
                } else {
                    execShareToFriends(0);
                }
                break;
            case R.id.textview_countrycode:
            case R.id.textview_countryname:
            case R.id.xbutton_arrow:
                // Because the picker is started with startActivity and not for a result, its
                // choice arrives through the tagged ReceivCountryCodeEvent subscriber rather than
                // onActivityResult.
                Intent intent = new Intent(context, ChoiceCountryCodeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                this.overridePendingTransition(R.anim.text_slide_in_right,
                        R.anim.text_slide_out_left);
                break;
        }

    }

    //利用Handler和Looper
    Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg != null) {
                switch (msg.what) {
                    default:
                        break;
                }
            }
        }
    };

    /**
     * 邀请其他人注册，如果别人未注册则邀请
     */
    private void invitationToRegister(final int type) {
        // Sends phone number, trimmed country code, language and type to
        // Config.X2_URL_INVITE_TO_REGISTER. This method is reached only from the 10210 dialog in
        // execShareToFriends, which passes its own type through. Result code 0 stores a local
        // share row, schedules a ShareChangeEvent and closes the screen. 10200 shows
        // t_invitedtofail, 10012 posts LoginTimeOutEvent, and anything else, including a null
        // reply, shows t_invitedtofail2.
        TaskItemO item = new TaskItemO<>(this);
        item.setListener(new TaskObjectListener() {
            @Override
            public <T> T getObject() {
                OKHttpXClientUtil hcu = new OKHttpXClientUtil(Config.X2_URL_INVITE_TO_REGISTER,
                        OKHttpXClientUtil.METHOD_POST);
                hcu.addParam("phonenumber", editview_phonenumber.getText().toString());
                hcu.addParam("countrycode", RemoteUtils.getCountryCodeTrimV(textview_countrycode.getText().toString()));
                // The language sent is "zh_CN" when RemoteUtils.isZh reports Chinese, and "en_US"
                // otherwise.
                hcu.addParam("language", RemoteUtils.isZh(getApplicationContext()) ? "zh_CN" : "en_US");
                hcu.addParam("type", String.valueOf(type));
                OkPersistentCookieStore cookieStore = new OkPersistentCookieStore();
                final X2HttpResultVo x2HttpResultVo = hcu.syncConnectNew(cookieStore);
                // Only status NET_SUCCESS is parsed as a response body. Any other status returns null, which
                // update reports as t_invitedtofail2.
                if (x2HttpResultVo.getStatus() == OKHttpXClientUtil.NET_SUCCESS) {
                    return (T) JsonUtils.getGson().fromJson(x2HttpResultVo.getResponseString(), X2ShareResultVo.class);
                } else {
                    LogUtil.e("======获取失败，请检查网络");
                    return null;
                }
            }

            @Override
            public <T> void update(T obj) {
                // The progress dialog shown before the thread starts is removed first, so every
                // branch below leaves it dismissed.
                KstDialogUtil.getInstance().removeDialog(context);
                final X2ShareResultVo x2ShareResultVo = (X2ShareResultVo) obj;
                if(x2ShareResultVo != null && x2ShareResultVo.getResultCode() == 0){
                    ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(),
                            getString(R.string.t_invitedtosucceed));
                    LogUtil.e("返回 shareid:" + x2ShareResultVo.getShareid());
                    //执行本地添加分享用户操作
                    ShareConfigEntity shareConfigEntity = new ShareConfigEntity();
                    shareConfigEntity.setDirection(1);
                    shareConfigEntity.setMainKeyId(RemoteUtils.getInstance().getUUID());
                    shareConfigEntity.setNickName(RemoteUtils.getInstance().readNameByPhone(editview_phonenumber.getText().toString()));
                    shareConfigEntity.setPhonenumber(editview_phonenumber.getText().toString());
                    shareConfigEntity.setCountrycode(textview_countrycode.getText().toString());
                    shareConfigEntity.setShareid(x2ShareResultVo.getShareid());
                    shareConfigEntity.setStatus(0);
                    shareConfigEntity.setType(type);
                    shareConfigEntity.setUserAccount(SharedPreferencesUtils.getInstance().getUserName());
                    ShareConfigDaoImpl.getInstance().addOrUpdateShareConfigEntity(shareConfigEntity);
                    //通知分享成功了
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            //通知分享成功了
                            EventBus.getDefault().post(new ShareChangeEvent(editview_phonenumber.getText().toString(),
                                    x2ShareResultVo.getShareid(), 0, type, textview_countrycode.getText().toString()));
                        }
                    },400);

                    // The screen closes right away, and the delayed event above still runs on
                    // mHandler after this.
                    AddShareToFriendActivity.this.finish();
                    AddShareToFriendActivity.this.overridePendingTransition(R.anim.text_slide_in_right, R.anim.text_slide_out_left);
                }else if(x2ShareResultVo != null && x2ShareResultVo.getResultCode() == 10200){
                    ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(),
                            getString(R.string.t_invitedtofail));
                }else if(x2ShareResultVo != null && x2ShareResultVo.getResultCode() == 10012){
                    EventBus.getDefault().post(new LoginTimeOutEvent());
                }else{
                    ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(),
                            getString(R.string.t_invitedtofail2));
                }
            }
        });

        // The dialog is shown before the thread starts, so update always has a dialog to remove.
        Thread paThread = new KstThreadO(item, mHandler);
        KstDialogUtil.getInstance().showProgressDialog(context, 0, "");
        paThread.start();
    }

    /**
     * Sends phone number, trimmed country code, language and type to
     * Config.X2_URL_SET_SHARE_REQUEST. The reply's resultCode picks one outcome: success, a
     * known-error toast, a login timeout event, an offer to invite the number, or a generic
     * failure toast.
     */
    private void execShareToFriends(final int type) {
        TaskItemO item = new TaskItemO<>(this);
        item.setListener(new TaskObjectListener() {
            @Override
            public <T> T getObject() {
                OKHttpXClientUtil hcu = new OKHttpXClientUtil(Config.X2_URL_SET_SHARE_REQUEST, OKHttpXClientUtil.METHOD_POST);
                hcu.addParam("countrycode", RemoteUtils.getCountryCodeTrimV(textview_countrycode.getText().toString()));
                hcu.addParam("phonenumber", editview_phonenumber.getText().toString());
                hcu.addParam("language", RemoteUtils.isZh(getApplicationContext()) ? "zh_CN" : "en_US");
                hcu.addParam("type", String.valueOf(type));
                OkPersistentCookieStore cookieStore = new OkPersistentCookieStore();
                final X2HttpResultVo x2HttpResultVo = hcu.syncConnectNew(cookieStore);
                // A non-success network status returns null, which update reports through the
                // final t_invitedtofail2 branch.
                if (x2HttpResultVo.getStatus() == OKHttpXClientUtil.NET_SUCCESS) {
                    return (T) JsonUtils.getGson().fromJson(x2HttpResultVo.getResponseString(), X2ShareResultVo.class);
                } else {
                    LogUtil.e("======获取失败，请检查网络");
                    return null;
                }
            }

            @Override
            public <T> void update(T obj) {
                KstDialogUtil.getInstance().removeDialog(context);
                final X2ShareResultVo x2ShareResultVo = (X2ShareResultVo) obj;
                // Success always shows the toast, posts the event and closes the screen. The local
                // row is written only when shareid is non-zero, so a shareid of 0 posts an event
                // with no stored row behind it.
                if (x2ShareResultVo != null && x2ShareResultVo.getResultCode() == 0) {
                    ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(),
                            getString(R.string.t_invitedsuccforconfirm));
                    //执行本地添加分享用户操作
                    if(x2ShareResultVo.getShareid() != 0) {
                        ShareConfigEntity shareEntity = new ShareConfigEntity();
                        shareEntity.setMainKeyId(RemoteUtils.getInstance().getUUID());
                        shareEntity.setDirection(1);
                        shareEntity.setNickName(RemoteUtils.getInstance().readNameByPhone(editview_phonenumber.getText().toString()));
                        shareEntity.setPhonenumber(editview_phonenumber.getText().toString());
                        shareEntity.setCountrycode(textview_countrycode.getText().toString());
                        shareEntity.setShareid(x2ShareResultVo.getShareid());
                        shareEntity.setStatus(0);
                        shareEntity.setType(type);
                        shareEntity.setUserAccount(SharedPreferencesUtils.getInstance().getUserName());
                        ShareConfigDaoImpl.getInstance().addOrUpdateShareConfigEntity(shareEntity);
                    }
                    //通知分享成功了
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            //通知分享成功
                            EventBus.getDefault().post(new ShareChangeEvent(editview_phonenumber.getText().toString(),
                                    x2ShareResultVo.getShareid(), 0, type, textview_countrycode.getText().toString()));
                        }
                    }, 500);

                    AddShareToFriendActivity.this.finish();
                    AddShareToFriendActivity.this.overridePendingTransition(R.anim.text_slide_in_right, R.anim.text_slide_out_left);
                } else if (x2ShareResultVo != null && x2ShareResultVo.getResultCode() == 10201) {
                    ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(),
                            getString(R.string.t_invitedtofail));
                } else if (x2ShareResultVo != null && x2ShareResultVo.getResultCode() == 10210) {
                    new AlertDialog.Builder(context)
                            .setTitle(getString(R.string.t_Prompt)) //
                            .setMessage(getString(R.string.t_notremoteuser)) //
                            .setNegativeButton(getString(R.string.t_onekeyinvite),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            invitationToRegister(type);
                                        }
                                    })
                            .setPositiveButton(getString(R.string.cancel),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }).create().show();
                } else if (x2ShareResultVo != null && x2ShareResultVo.getResultCode() == 30212) {
                    ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(),
                            getString(R.string.v_errorcode_30212));
                } else if (x2ShareResultVo != null && x2ShareResultVo.getResultCode() == 30213) {
                    ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(),
                            getString(R.string.v_errorcode_30213));
                } else if (x2ShareResultVo != null && x2ShareResultVo.getResultCode() == 30410) {
                    ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(),
                            getString(R.string.v_errorcode_30410));
                }else if(x2ShareResultVo != null && x2ShareResultVo.getResultCode() == 30411){
                    ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(),
                            getString(R.string.v_errorcode_30411));
                }else if(x2ShareResultVo != null && x2ShareResultVo.getResultCode() == 10012){
                    EventBus.getDefault().post(new LoginTimeOutEvent());
                }else {
                    ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(),
                            getString(R.string.t_invitedtofail2));
                }
            }
        });

        Thread paThread = new KstThreadO(item, mHandler);
        KstDialogUtil.getInstance().showProgressDialog(context, 0, "");
        paThread.start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.e("requestCode:" + requestCode + " resultCode=" + resultCode + " Intent:" + data);
        // Handles only the contacts picker (request_code_contacts). A null Intent, such as from a cancelled
        // pick, leaves the field unchanged.
        if (requestCode == IRemoteConstant.request_code_contacts && data != null) {
            data.getStringExtra("keytext");
            String typeValue = data.getStringExtra("value");
            editview_phonenumber.setText(typeValue);
        }
    }

    @Override
    protected void onStop() {
        // Only logs. EventBus stays registered until onDestroy, so country events still reach this
        // screen while it is stopped.
        super.onStop();
        LogUtil.e(getClass().getSimpleName(), "--->onStop() unregister ");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //将此activity从注册EventBus总线上解除
        EventBus.getDefault().unregister(this);
    }

    // 接收选择的国家编码
    @Subscriber(tag = "tag_ReceivCountryCodeEvent")
    public void onAsyncTaskResult(ReceivCountryCodeEvent mEvent) {
        // Applies the code and name carried by a ReceivCountryCodeEvent posted with this tag. Any
        // exception is logged and not rethrown.
        try {
            textview_countrycode.setText(mEvent.getCountrycode());
            textview_countryname.setText(mEvent.getCountryname());
        } catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Only logs. Registration happens once, in onCreate, not here.
        LogUtil.e(getClass().getSimpleName(), "--->onStart() register ");
    }

    @Override
    public void finish() {
        // Every close path comes through here, whether the back view or a successful request. The
        // keyboard is hidden through the base class's hideKeyBoard.
        super.finish();
        hideKeyBoard(getWindow().getDecorView());
        if (mHandler != null) {
            // After 600 ms every pending callback and message on mHandler is removed. The 400 ms
            // and 500 ms share events are timed to run before this.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    LogUtil.e(getClass().getSimpleName() + " on finish() > remoteCallBackAndMessages ");
                    mHandler.removeCallbacksAndMessages(null);
                }
            }, 600);
        }
    }
}
