/*
 * Lets the user grant another phone number access by sending a share request, with type 1 from one
 * button and type 0 from the other. The number is typed or comes back from ChoiceContactsActivity
 * through onActivityResult. The country code comes from saved preferences or from the picker
 * through a tagged EventBus event. Each request is a TaskItemO whose getObject does the HTTP call
 * and whose update acts on the parsed X2ShareResultVo, run by a KstThreadO. On success it saves a
 * ShareConfigEntity, posts ShareChangeEvent after a delay and finishes; a 10210 reply offers
 * invitationToRegister with the same type.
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
import android.view.View.OnClickListener;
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
 * initData registers this class as the click listener of the back view, the country fields and the
 * three buttons, so all their taps go through the single onClick switch.
 */
public class AddOrEditDoorLockUserActivity extends BaseActivity implements OnClickListener {
    /**
     * Assigned in onCreate before initView runs; initView already reads resources through it, so
     * assigning it later would raise a NullPointerException there.
     */
    private Context context;
    private TextView image_fragment_top_back, textview_fragment_top_name, textview_fragment_right_name;

    private TextView textview_countrycode, textview_countryname;
    private Button xbutton_arrow;
    private EditText editview_phonenumber;
    private Button add_sharetofriend_btn, add_sharetofriend_btn_friend;

    private Button choice_fromcontacts_btn; //选择通讯录
    private LinearLayout linearLayout_share2friend;


    /**
     * Bound to the main looper, so the runnables posted to it run on the UI thread. It is also
     * handed to each KstThreadO, and finish empties its queue 600 ms later.
     */
    Handler mHandler = new Handler(Looper.getMainLooper()) {

        //是在主线程中运行
        public void handleMessage(Message message) {
            if (message != null) {
                int what = message.what;
            }
        }
    };

    /**
     * The no-title feature has to be requested before setContentView, or Android throws. The
     * EventBus registration made here is what lets onAsyncTaskResult receive country-code events,
     * and it is released only in onDestroy.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        View mRootView = View.inflate(this, R.layout.add_shareto_friends, null);
        setContentView(mRootView);

        EventBus.getDefault().register(this);   // 注册订阅者
        BaseApplication.getInstance().addActivity(this);

        context = this;
        initView(mRootView);
        initData();
    }

    /**
     * 初始化view资源
     * @param mRootView 根布局
     */
    private void initView(View mRootView) {

        // Each lookup assumes the add_shareto_friends layout has these ids with these view types,
        // or the cast throws ClassCastException at startup; the back control is a TextView.
        image_fragment_top_back = (TextView) mRootView.findViewById(R.id.image_fragment_top_back);
        textview_fragment_top_name = (TextView) mRootView.findViewById(R.id.textview_fragment_top_name);
        textview_fragment_right_name = (TextView) mRootView
                .findViewById(R.id.textview_fragment_right_name);

        textview_countrycode = (TextView) mRootView.findViewById(R.id.textview_countrycode);
        textview_countryname = (TextView) mRootView.findViewById(R.id.textview_countryname);
        xbutton_arrow = (Button) mRootView.findViewById(R.id.xbutton_arrow);
        editview_phonenumber = (EditText) mRootView.findViewById(R.id.editview_phonenumber);

        add_sharetofriend_btn = (Button) mRootView.findViewById(R.id.add_sharetofriend_btn);
        add_sharetofriend_btn_friend = (Button) mRootView.findViewById(R.id.add_sharetofriend_btn_friend);
        choice_fromcontacts_btn = (Button) mRootView.findViewById(R.id.choice_fromcontacts_btn);
        choice_fromcontacts_btn.setBackgroundDrawable(RemoteUtils.getInstance().newRadioSelector(context.getResources().getDrawable(R.color.green),
                context.getResources().getDrawable(R.drawable.notify_border_focus)));

        linearLayout_share2friend = (LinearLayout) mRootView.findViewById(R.id.linearLayout_share2friend);
    }

    /**
     * Wires the listeners and restores the last country code from preferences, using
     * Config.Default_countrycode when none is saved. It then resolves that code's display name
     * from the country_code_list resource.
     */
    private void initData() {

        image_fragment_top_back.setOnClickListener(this);
        textview_fragment_top_name.setText(getString(R.string.v_Authorizeothers));

        textview_fragment_right_name.setVisibility(View.INVISIBLE);

        add_sharetofriend_btn.setOnClickListener(this);
        choice_fromcontacts_btn.setOnClickListener(this);
        add_sharetofriend_btn_friend.setOnClickListener(this);

        String lastCountrycode = SharedPreferencesUtils.getInstance().getStringValByKey("countrycode", Config.Default_countrycode);
        textview_countrycode.setText(lastCountrycode);

        // Each entry needs a '*' between name and code, or coutrySplit[1] throws
        // ArrayIndexOutOfBoundsException. The '*' is escaped because split takes a regex. Example:
        // entry 'X * Y' splits into 'X ' and ' Y'. The trimmed 'Y' is compared with the saved
        // code, and on a match the name label shows 'X'. The first match wins through break; with
        // no match the name label keeps its layout text.
        String[] country_code_list = this.getResources().getStringArray(R.array.country_code_list);
        for (int i = 0; i < country_code_list.length; i++) {
            String[] coutrySplit = country_code_list[i].split("\\*");

            if (coutrySplit[1].trim().equals(lastCountrycode)) {
                textview_countryname.setText(coutrySplit[0].trim());
                break;
            }
        }
        textview_countrycode.setVisibility(View.VISIBLE);

        // The share-to-friend row is shown only when Config.PLATFORM_FLAG is 4; otherwise it is
        // GONE and takes no space.
        if (Config.PLATFORM_FLAG == 4) {
            linearLayout_share2friend.setVisibility(View.VISIBLE);
        } else {
            linearLayout_share2friend.setVisibility(View.GONE);
        }
        textview_countrycode.setOnClickListener(this); // 国家码
        textview_countryname.setOnClickListener(this);
        xbutton_arrow.setOnClickListener(this);
    }

    /**
     * Both share buttons run the same three checks in order: an empty number, then the format test
     * through ValidateUtils.IsValidMobileNoNew, then the logged-in user's own name. The first
     * check that fails shows a toast and returns without any request. Otherwise
     * add_sharetofriend_btn sends type 1 and add_sharetofriend_btn_friend sends type 0.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_fragment_top_back:
                finish();
                overridePendingTransition(R.anim.text_slide_in_right, R.anim.text_slide_out_left);
                break;
            case R.id.textview_countrycode: //国家码设置
            case R.id.textview_countryname:
            case R.id.xbutton_arrow:

                // The picker is started with startActivity, not for a result, so onActivityResult
                // never sees it. The chosen code reaches this screen only through the tagged
                // ReceivCountryCodeEvent handled in onAsyncTaskResult.
                Intent intentCountryCode = new Intent(context, ChoiceCountryCodeActivity.class);
                intentCountryCode.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intentCountryCode);
                overridePendingTransition(R.anim.text_slide_in_right, R.anim.text_slide_out_left);
                break;

            case R.id.choice_fromcontacts_btn: // 选择通讯录
                Intent intentX = new Intent(context, ChoiceContactsActivity.class);
                // request_code_contacts must match the check in onActivityResult.
                startActivityForResult(intentX, IRemoteConstant.request_code_contacts);
                overridePendingTransition(R.anim.text_slide_in_right, R.anim.text_slide_out_left);
                break;
            case R.id.add_sharetofriend_btn: // 发给好友  确定
                if (RemoteUtils.isEmpty(editview_phonenumber.getText().toString())) {
                    ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.t_inputphonenum));
                    return;
                }
                if (!ValidateUtils.IsValidMobileNoNew(editview_phonenumber.getText().toString())) {
                    ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.t_inputcorrectphonenum));
                    return;
                }

                // Matches the typed number against the logged-in user name; on a match the field
                // is cleared before the toast, so nothing is sent.
                if (SharedPreferencesUtils.getInstance().getUserName().equals(editview_phonenumber.getText().toString())) {
                    editview_phonenumber.setText("");
                    ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.t_not_authself));
                    return;
                }
                execShareToFriends(1);
                break;
            case R.id.add_sharetofriend_btn_friend:
                if (RemoteUtils.isEmpty(editview_phonenumber.getText().toString())) {
                    ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.t_inputphonenum));
                    return;
                }
                if (!ValidateUtils.IsValidMobileNoNew(editview_phonenumber.getText().toString())) {
                    ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.t_inputcorrectphonenum));
                    return;
                }
                if (SharedPreferencesUtils.getInstance().getUserName().equals(editview_phonenumber.getText().toString())) {
                    editview_phonenumber.setText("");
                    ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.t_not_authself));
                    return;
                }
                execShareToFriends(0);
                break;
            default:
                break;
        }
    }

    // 邀请朋友注册
    @SuppressWarnings("unchecked")
    private void invitationToRegister(final int type) {

        // Reached only from the 10210 dialog in execShareToFriends, with the same type. getObject
        // posts to Config.X2_URL_INVITE_TO_REGISTER and parses the reply; update casts its
        // argument to X2ShareResultVo and branches on resultCode.
        @SuppressWarnings("rawtypes")
        TaskItemO item = new TaskItemO(this);
        item.setListener(new TaskObjectListener() {
            @Override
            public <T> void update(T obj) {
                // Removing the progress dialog first closes it on every branch below, including a
                // null result.
                KstDialogUtil.getInstance().removeDialog(context);
                final X2ShareResultVo x2ShareResultVo = (X2ShareResultVo) obj;
                // Result codes: 0 saves the share and finishes; 10200 shows t_invitedtofail; 10012
                // posts LoginTimeOutEvent. A null result from a network failure, or any other
                // code, shows t_invitedtofail2.
                if (x2ShareResultVo != null && x2ShareResultVo.getResultCode() == 0) {
                    ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.t_invitedtosucceed));
                    LogUtil.e("返回 shareid:" + x2ShareResultVo.getShareid());
                    // 自己入本地库 - 操作数据库
                    ShareConfigEntity newShareConfigEntity = new ShareConfigEntity();
                    // Unlike execShareToFriends, this path saves the entity even when the returned
                    // shareid is 0.
                    newShareConfigEntity.setDirection(1); // 0-他人授权给自己;1-自己授权给其它人
                    newShareConfigEntity.setMainKeyId(RemoteUtils.getInstance().getUUID()); // 主键ID
                    newShareConfigEntity.setNickName(RemoteUtils.getInstance().readNameByPhone(editview_phonenumber.getText().toString())); // 实际名称昵称
                    newShareConfigEntity.setPhonenumber(editview_phonenumber.getText().toString()); // 电话号码
                    newShareConfigEntity.setCountrycode(textview_countrycode.getText().toString()); // 国家码
                    newShareConfigEntity.setShareid(x2ShareResultVo.getShareid());
                    newShareConfigEntity.setStatus(0); // 0处理中；1-同意；2-拒绝
                    newShareConfigEntity.setType(type); // 0-使用权；1-管理权
                    newShareConfigEntity.setUserAccount(SharedPreferencesUtils.getInstance().getUserName());
                    ShareConfigDaoImpl.getInstance().addOrUpdateShareConfigEntity(newShareConfigEntity);

                    // 延时 400ms 通知分享变更
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            EventBus.getDefault().post(new ShareChangeEvent(editview_phonenumber.getText().toString(), x2ShareResultVo.getShareid(), 0, type, textview_countrycode.getText().toString()));
                        }
                    }, 400);

                    // finish schedules a clear of everything queued on mHandler 600 ms from now.
                    // The 400 ms event runnable just posted therefore still fires, but a delay of
                    // about 600 ms or more would let the clear drop it.
                    finish();
                    overridePendingTransition(R.anim.text_slide_in_right, R.anim.text_slide_out_left);
                } else if (x2ShareResultVo != null && x2ShareResultVo.getResultCode() == 10200) {
                    ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.t_invitedtofail));
                } else if (x2ShareResultVo != null && x2ShareResultVo.getResultCode() == 10012) {
                    // Session expiry shows no toast here; it is only signalled through
                    // LoginTimeOutEvent, and the screen stays open.
                    EventBus.getDefault().post(new LoginTimeOutEvent()); // session过期,请重新登录
                } else {
                    ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.t_invitedtofail2));
                }
            }

            @Override
            public <T> T getObject() {
                // Sends phonenumber, the country code passed through getCountryCodeTrimV, and
                // language as zh_CN when RemoteUtils.isZh is true, otherwise en_US. It also sends
                // type as a decimal string, e.g. "1".
                OKHttpXClientUtil hcu = null;
                hcu = new OKHttpXClientUtil(Config.X2_URL_INVITE_TO_REGISTER,
                        OKHttpXClientUtil.METHOD_POST);
                hcu.addParam("phonenumber", editview_phonenumber.getText().toString());
                hcu.addParam("countrycode", RemoteUtils.getCountryCodeTrimV(textview_countrycode.getText().toString()));
                hcu.addParam("language", RemoteUtils.isZh(getApplicationContext()) ? "zh_CN" : "en_US");
                hcu.addParam("type", String.valueOf(type));
                // A new cookie store is made per request. Status NET_SUCCESS is the only success; any other
                // status yields null.
                OkPersistentCookieStore cookieStore = new OkPersistentCookieStore();
                X2HttpResultVo x2HttpResultVo = hcu.syncConnectNew(cookieStore);
                X2ShareResultVo vo;
                // The null returned on failure lands in update's final else branch, the generic
                // t_invitedtofail2 toast.
                if (x2HttpResultVo.getStatus() == OKHttpXClientUtil.NET_SUCCESS) {
                    vo = JsonUtils.getGson().fromJson(x2HttpResultVo.getResponseString(), X2ShareResultVo.class);
                } else {
                    LogUtil.e("======获取失败，请检查网络");
                    vo = null;
                }
                return (T) vo;
            }
        });

        // The progress dialog is shown before the thread starts, so it is already up whenever
        // update removes it.
        @SuppressWarnings("rawtypes")
        Thread paThread = new KstThreadO(item, mHandler);
        KstDialogUtil.getInstance().showProgressDialog(context, 0, "");
        paThread.start();
    }

    /**
     * 新增、编辑 授权朋友
     * @param type 0-使用权；1-管理权
     */
    @SuppressWarnings("unchecked")
    private void execShareToFriends(final int type) {

        // Sends the share request to Config.X2_URL_SET_SHARE_REQUEST with the same parameters and
        // reply parsing as invitationToRegister, but handles more result codes. type is final
        // because the listener, the delayed runnable and the dialog callback all capture it.
        @SuppressWarnings("rawtypes")
        TaskItemO item = new TaskItemO(this);
        item.setListener(new TaskObjectListener() {
            @Override
            public <T> void update(T obj) {
                KstDialogUtil.getInstance().removeDialog(context);
                final X2ShareResultVo x2ShareResultVo = (X2ShareResultVo) obj;
                // Result codes: 0 succeeds; 10201 shows t_invitedtofail; 10210 offers an
                // invitation to register. 30212, 30213, 30410 and 30411 each show the error string
                // named after them. 10012 posts LoginTimeOutEvent, and null or any other code
                // shows t_invitedtofail2.
                if (x2ShareResultVo != null && x2ShareResultVo.getResultCode() == 0) {
                    ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.t_invitedsuccforconfirm));

                    // 自己实体 入本地库 - 操作数据库
                    if (x2ShareResultVo.getShareid() != 0) {
                        // Runs only when the server returned a non-zero shareid. With 0 nothing is
                        // stored locally, yet ShareChangeEvent is still posted with shareid 0 and
                        // the screen still finishes.
                        ShareConfigEntity shareEntity = new ShareConfigEntity();
                        shareEntity.setMainKeyId(RemoteUtils.getInstance().getUUID()); // 主键ID
                        shareEntity.setDirection(1); // 0-他人授权给自己;1-自己授权给其它人
                        shareEntity.setNickName(RemoteUtils.getInstance().readNameByPhone(editview_phonenumber.getText().toString())); // 实际名称昵称
                        shareEntity.setPhonenumber(editview_phonenumber.getText().toString()); // 电话号码
                        shareEntity.setCountrycode(textview_countrycode.getText().toString()); // 国家码
                        shareEntity.setShareid(x2ShareResultVo.getShareid());
                        shareEntity.setStatus(0); // 0处理中；1-同意；2-拒绝
                        shareEntity.setType(type); // 0-使用权；1-管理权
                        shareEntity.setUserAccount(SharedPreferencesUtils.getInstance().getUserName());
                        ShareConfigDaoImpl.getInstance().addOrUpdateShareConfigEntity(shareEntity);
                    }

                    // 延时 500ms 通知分享变更
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            EventBus.getDefault().post(new ShareChangeEvent(editview_phonenumber.getText().toString(), x2ShareResultVo.getShareid(), 0, type, textview_countrycode.getText().toString()));
                        }
                    }, 500);

                    finish();
                    overridePendingTransition(R.anim.text_slide_in_right, R.anim.text_slide_out_left);
                } else if (x2ShareResultVo != null && x2ShareResultVo.getResultCode() == 10201) {
                    ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.t_invitedtofail));
                } else if (x2ShareResultVo != null && x2ShareResultVo.getResultCode() == 10210) {
                    // The negative button carries the invite action and the positive button only
                    // dismisses. invitationToRegister gets this call's type and reads the phone
                    // and country fields again when it runs.
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle(getString(R.string.t_Prompt))
                            .setMessage(getString(R.string.t_notremoteuser))
                            .setNegativeButton(getString(R.string.t_onekeyinvite), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // 邀请注册
                                    invitationToRegister(type);
                                }
                            }).setPositiveButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create().show();
                } else if (x2ShareResultVo != null && x2ShareResultVo.getResultCode() == 30212) {
                    ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.v_errorcode_30212));
                } else if (x2ShareResultVo != null && x2ShareResultVo.getResultCode() == 30213) {
                    ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.v_errorcode_30213));
                } else if (x2ShareResultVo != null && x2ShareResultVo.getResultCode() == 30410) {
                    ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.v_errorcode_30410));
                } else if (x2ShareResultVo != null && x2ShareResultVo.getResultCode() == 30411) {
                    ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.v_errorcode_30411));
                } else if (x2ShareResultVo != null && x2ShareResultVo.getResultCode() == 10012) {
                    EventBus.getDefault().post(new LoginTimeOutEvent()); // session过期,请重新登录
                } else {
                    ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.t_invitedtofail2));
                }
            }

            @Override
            public <T> T getObject() {
                OKHttpXClientUtil hcu = null;
                // Same parameters as invitationToRegister's request, apart from the URL; the reply
                // becomes an X2ShareResultVo only on NET_SUCCESS, otherwise null.
                hcu = new OKHttpXClientUtil(Config.X2_URL_SET_SHARE_REQUEST,
                        OKHttpXClientUtil.METHOD_POST);
                hcu.addParam("countrycode", RemoteUtils.getCountryCodeTrimV(textview_countrycode.getText().toString()));
                hcu.addParam("phonenumber", editview_phonenumber.getText().toString());
                hcu.addParam("language", RemoteUtils.isZh(getApplicationContext()) ? "zh_CN" : "en_US");
                hcu.addParam("type", String.valueOf(type));
                OkPersistentCookieStore cookieStore = new OkPersistentCookieStore();
                X2HttpResultVo x2HttpResultVo = hcu.syncConnectNew(cookieStore);
                X2ShareResultVo vo;
                if (x2HttpResultVo.getStatus() == OKHttpXClientUtil.NET_SUCCESS) {
                    vo = JsonUtils.getGson().fromJson(x2HttpResultVo.getResponseString(), X2ShareResultVo.class);
                } else {
                    LogUtil.e("======获取失败，请检查网络");
                    vo = null;
                }
                return (T) vo;
            }
        });

        @SuppressWarnings("rawtypes")
        Thread paThread = new KstThreadO(item, mHandler);
        KstDialogUtil.getInstance().showProgressDialog(context, 0, "");
        paThread.start();
    }

    /**
     * Only the contacts request is handled, and only its "value" extra is put into the phone
     * field, replacing what was typed. Other request codes and a null Intent leave the field as it
     * is.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.e("requestCode:" + requestCode + " resultCode=" + resultCode + " Intent:" + data);
        // resultCode is not checked, so any return from request_code_contacts that carries data
        // fills the phone field from the "value" extra.
        if (requestCode == IRemoteConstant.request_code_contacts && data != null) {
            String typeKey = data.getStringExtra("keytext");
            String typeValue = data.getStringExtra("value");
            editview_phonenumber.setText(typeValue);
        }
    }

    /**
     * Only logs: the EventBus registration stays until onDestroy, so country-code events still
     * arrive while another screen, such as the country picker, covers this one.
     */
    @Override
    protected void onStop() {
        super.onStop();
        LogUtil.e(getClass().getSimpleName(), "--->" + "onStop() unregister ");
    }

    /**
     * Releases the registration made in onCreate; from then on, events posted with
     * tag_ReceivCountryCodeEvent no longer reach onAsyncTaskResult.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);   // 解注册
    }

    /**
     * API 通知事件 - 国家码
     */
    @Subscriber(tag = "tag_ReceivCountryCodeEvent")
    public void onAsyncTaskResult(ReceivCountryCodeEvent event) {
        // The Subscriber tag limits delivery to ReceivCountryCodeEvent posts made with
        // tag_ReceivCountryCodeEvent. Any exception while setting the labels is logged with its
        // stack trace instead of propagating.
        try {
            textview_countrycode.setText(event.getCountrycode());
            textview_countryname.setText(event.getCountryname());
        } catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
        }
    }

    /**
     * Only logs; registration happens once in onCreate, not on each start.
     */
    @Override
    protected void onStart() {
        super.onStart();
        LogUtil.e(getClass().getSimpleName(), "--->" + "onStart() register ");
    }

    /**
     * Every call to finish in this class goes through here: the back view and both success paths.
     * So each of them also hides the keyboard and later empties mHandler.
     */
    @Override
    public void finish() {
        super.finish();
        // hideKeyBoard is inherited from BaseActivity and is given the window's decor view.
        hideKeyBoard(getWindow().getDecorView());

        // The clear waits 600 ms, longer than the 400 ms and 500 ms event delays used on success,
        // so those ShareChangeEvent posts are delivered before removeCallbacksAndMessages(null)
        // empties the queue.
        if (mHandler != null) {
            /* 延迟600毫秒清除消息 */
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    LogUtil.e(getClass().getSimpleName() + " on finish() > " + "remoteCallBackAndMessages ");
                    mHandler.removeCallbacksAndMessages(null); //清除handler发过来的所有消息
                }
            }, 600);
        }
    }
}
