/*
 * Turns the screen into a set-top-box remote. On entry it loads the stored electrical and its
 * repeater, then uses the cached control-code library or downloads one. Each key press stores a
 * key code and sends message 5 to the UI handler. sendControlCode then builds a packet from the
 * library. It sends the packet straight to the repeater as a RepeaterRequestEvent, or falls back
 * to forwardControlCode, which posts the IR bytes and a password to a cloud endpoint. In scene
 * mode, the "done" button turns the chosen key into a SceneItemEntity instead of sending it. The
 * "more" menu starts a deletion that syncs through event-bus round trips, conflict dialogs and
 * 50-second timeouts, all coordinated by numbered handler messages.
 */
package com.torretix.main.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.torretix.main.BaseApplication;
import com.torretix.main.R;
import com.torretix.main.adapter.TvNumGridAdapter;
import com.torretix.main.bus.AddSceneEvent;
import com.torretix.main.bus.EqumentChangeEvent;
import com.torretix.main.bus.EventBus;
import com.torretix.main.bus.InitRepeaterServiceEvent;
import com.torretix.main.bus.LocalSyncDoneEvent;
import com.torretix.main.bus.LocalSyncEvent;
import com.torretix.main.bus.LocalSyncNotEvent;
import com.torretix.main.bus.LocalSyncTimingDoneEvent;
import com.torretix.main.bus.LocalSyncTimingEvent;
import com.torretix.main.bus.ReloadChangeTabEvent;
import com.torretix.main.bus.RepeaterOnOffEvent;
import com.torretix.main.bus.RepeaterRequestEvent;
import com.torretix.main.bus.RepeaterResponseEvent;
import com.torretix.main.bus.SelectAssoEqumentEvent;
import com.torretix.main.constant.IRemoteConstant;
import com.torretix.main.dao.ElectricalDaoImpl;
import com.torretix.main.dao.LocalSyncEntityDaoImpl;
import com.torretix.main.dao.RepearterDaoImpl;
import com.torretix.main.dao.TimingEntityDaoImpl;
import com.torretix.main.domain.Electrical;
import com.torretix.main.domain.LocalSyncEntity;
import com.torretix.main.domain.Repeater;
import com.torretix.main.domain.SceneItemEntity;
import com.torretix.main.kstTool.KstDialogUtil;
import com.torretix.main.kstTool.WeakHandlerO;
import com.torretix.main.pojo.BaseVo;
import com.torretix.main.pojo.ResultCheckVo;
import com.torretix.main.pojo.WriteRepeaterVo;
import com.torretix.main.tlv.ByteOperatorVo;
import com.torretix.main.tlv.TLVParseUtils;
import com.torretix.main.util.Config;
import com.torretix.main.util.EncryptPassword;
import com.torretix.main.util.JsonUtils;
import com.torretix.main.util.LogUtil;
import com.torretix.main.util.NetUtil;
import com.torretix.main.util.PopupWindowUtil;
import com.torretix.main.util.RemoteUtils;
import com.torretix.main.util.SharedPreferencesUtils;
import com.torretix.main.util.ToastUtil;
import com.torretix.main.util.XEncryptByteUtil;
import com.torretix.main.util.okhttp.OKHttpXClientUtil;
import com.torretix.main.util.okhttp.OkPersistentCookieStore;
import com.torretix.main.view.ActionItem;
import com.torretix.main.view.MyGridView;
import com.torretix.main.view.TitlePopup;

import java.lang.ref.WeakReference;
import java.net.HttpCookie;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.Subscriber;

/**
 * A single onClick routes every registered button by view id. The power checkbox and the number
 * grid use their own listener classes.
 */
public class ChooseSTBControlActivity extends BaseActivity implements
        View.OnClickListener {

    /**
     * Loaded from assets in initData and passed to the number-grid adapter.
     */
    private Typeface typeface = null;
    /**
     * Null until onCreate assigns it after initView. initData reads assets through it, so it must
     * be set before initData runs.
     */
    private Context context;

    private TextView image_fragment_top_back,textview_fragment_top_name,textview_fragment_right_name, //头部标题
            textview_volume_up,textview_volume_down,
            textview_opt_undefine,textview_opt_undefine2,
            textview_progam_up,textview_progam_down,
            textview_home_,textview_home2_,textview_home3_,textview_home4_
            ;
    /**
     * checkb_opt_onoff mirrors the electrical's airStatusCode: it is restored from the record in
     * initData and written back in onStop.
     */
    private CheckBox checkb_opt_avtv,checkb_opt_onoff,checkb_opt_novolume,checkb_opt_back,
            checkb_opt_mode
            ;
    private ImageButton imageButton_up,imageButton_left,imageButton_right,
                imageButton_bottom,imageButton_ok,remotepwd_close_;

    private Button remotepwd_btn_cancel,remotepwd_btn_ok;
    private LinearLayout linearLayout_opt_num,linearLayout_opt_nor
            ,linearLayout_body_
            ;
    private MyGridView gridview_opt_num;
    private RelativeLayout relativeLayout_opt_main;
    private ScrollView scrollView_layout;
    private TitlePopup titlePopup;

    /**
     * Built anew by showPopWin. onDismissSearchView sets it back to null, which makes isShowing
     * false.
     */
    private PopupWindow remotepwdPopup;
    private EditText text_remotepwd_name;
    private ImageView imageview_linkage,imageview_timing;

    /**
     * Filled only when the "done" button is pressed in scene mode, then handed to AddSceneEvent.
     */
    private SceneItemEntity sceneItemEntity;

    /**
     * Intent extra. When it contains "_", the scene item stores just the IR bytes instead of the
     * whole packet.
     */
    private String linkage;

    /**
     * Loaded lazily from the repeateruuId intent extra and used for IP, MAC and the saved
     * password. currentRepeater is looked up separately through the electrical's own repeater uuid
     * and drives the online and Wi-Fi decisions.
     */
    private Repeater repeater = null;
    /**
     * controlCodeArray holds the control-code library as JSON array text. The send checks treat
     * null, "" and the literal "null" as no library.
     */
    private String sceneFlag = null,electricaluuId = null,controluuId = null,repeateruuId = null,
            controlCodeArray = null;
    /**
     * Reloaded from the DAO in several places: initData, onResume, onStop, forwardControlCode and
     * the scene-mode "done" branch. Code that reads it assumes one of these ran first.
     */
    private Electrical currentElectrical = null;
    private Repeater currentRepeater = null;

    /**
     * sendControlCode refuses while this is -1. initData sets it to 1 straight away when a cached
     * library exists, so no download is awaited.
     */
    private AtomicInteger downloadCodeFlag = new AtomicInteger(-1); // -1 未返回结果 1 下载成功 0 下载失败

    /**
     * Set to 1 by message 16 after the user types a password, and reset to 0 in every onStart.
     * While it is 1, forwardControlCode uses remotepwd_value instead of the repeater's stored
     * password.
     */
    private AtomicInteger isInputpwdFlag = new AtomicInteger(0)  // 0代表没有输入过密码
            ;

    /**
     * Holds the text from the password popup. forwardControlCode also passes it on so that message
     * 4545 can store it on the repeater.
     */
    private String remotepwd_value;

    /**
     * Inflated again by each showPopWin call. closePopup receives it but ignores it.
     */
    private View remotepwd_popupView = null;
    /**
     * Kept in a field so the power handling can detach it, set the checkbox, and reattach it
     * without firing message 77777 again.
     */
    private CheckChangeListener checkChangeListener;
    private TvNumGridAdapter tvNumGridAdapter = null;
    private List<BaseVo> tvNumlList = null;
    /**
     * The first direct send is posted 500 ms late. The first RepeaterResponseEvent clears this
     * flag, after which sends go out at once.
     */
    private boolean isFirstOpt = true;
    /**
     * Set by onWindowFocusChanged when the window gains focus, or by initData when a library is
     * already cached. Until then, key presses only toast a loading message.
     */
    private AtomicInteger isLoadFinishFlag = new AtomicInteger(0); //  0代表没完成加载 1 已经完成加载
    /**
     * 1 when a non-empty sceneFlag extra came in. In that mode no code is sent directly or through
     * the cloud, and onStop does not save the power state.
     */
    private AtomicInteger isSceneFlag = new AtomicInteger(0); // 0代表不是添加 场景

    /**
     * Odd key codes from 1 to 45 set by the buttons and the grid. getYHcode and getOpeaterInfo
     * translate the same codes.
     */
    private AtomicInteger keyPressValue = new AtomicInteger(-1); // -1 代表未选择按键
    /**
     * Snapshot of the electrical taken when deletion is confirmed. Failure and timeout paths write
     * it back with addOrUpdateElectrical, because message 13 has already deleted the local record.
     */
    private Electrical electrical = null;

    /**
     * Inner lock in sendControlCode. The method is also synchronized on the activity itself.
     */
    private Object sendObj = new Object();
    /**
     * Every UI change from network callbacks and event-bus subscribers is funnelled through this
     * handler by message code. The WeakHandlerO holds the activity weakly, so messages that arrive
     * after the activity is gone are only logged.
     */
    Handler handler = new WeakHandlerO(this) {
        @Override
        public void handleMessage(Message msg) {
            // A cleared reference means the activity was collected. The message is dropped so no
            // view or DAO work runs for it.
            if (getWeakRefObject() == null) {
                LogUtil.e("####finish   message=" + msg.toString());
            } else {
                switch (msg.what) {
                    // msg.obj is the library text from downloadControlCode. A non-empty value is
                    // written into currentElectrical and saved, so the next visit finds it cached
                    // and skips the download. An empty string turns the flag back to 0.
                    case 1: { //下载码库成功
                        downloadCodeFlag.set(1);
                        String codeliberys = (String) msg.obj;
                        LogUtil.e("码库Id:" + controluuId + "获取码库成功::::" + codeliberys + "  " + controlCodeArray );

                        if (codeliberys != null && codeliberys.length() > 0) {
                            controlCodeArray = codeliberys; // 更新码库
                            if (currentElectrical != null) {
                                currentElectrical.setControlCodeArray(controlCodeArray);
                                ElectricalDaoImpl.getInstance().updateElectrical(currentElectrical);
                            }
                        } else {
                            downloadCodeFlag.set(0);
                        }
                        break;
                    }
                    // Sent first by every download callback, before message 1 or 10 from the same
                    // callback. It resets the flag to 0 before the result arrives. The retry test
                    // reads the fields as they are at this moment, and then schedules another
                    // download 10 seconds later.
                    case 2:
                        closeProgressDialog(context);
                        downloadCodeFlag.set(0);
                        if (RemoteUtils.isEmpty(controlCodeArray) && currentElectrical != null && RemoteUtils.isEmpty(currentElectrical.getControlCodeArray())) {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    downloadControlCode(controluuId, electricaluuId);
                                }
                            }, 1000 * 10);
                        }
                        break;
                    // Every key press lands here. The argument 1 is passed through as resId, which
                    // the failure message 999999999 ignores, so ordinary keys never revert the
                    // power checkbox.
                    case 5:
                        LogUtil.e("sendControlCode--->" + keyPressValue.get() );
                        sendControlCode(1);
                        break;
                    case 6:
                        ToastUtil.getInstance().showToast(
                                new WeakReference<Context>(context).get(), getString(R.string.t_opt_success));
                        break;
                    // The server answered with a non-zero resultCode. With a cached library still
                    // present, the error is not shown. A code of "10012" triggers relogin; any
                    // other code is shown as its mapped message.
                    case 10:
                        downloadCodeFlag.set(0);
                        if (RemoteUtils.isEmpty(controlCodeArray)) {
                            String resultCode = String.valueOf(msg.obj);
                            if (resultCode != null && "10012".equals(resultCode)) {
                                relogin(context);
                            } else {
                                ToastUtil.getInstance().showToast(
                                        new WeakReference<Context>(context).get(), IRemoteConstant.getErrorCodeMsg(resultCode));
                            }
                        }
                        break;
                    // Used by showToastMessage so that network callbacks show toasts through the
                    // handler. It also closes the progress dialog.
                    case 11:
                        ToastUtil.getInstance().showToast(
                                new WeakReference<Context>(context).get(),
                                String.valueOf(msg.obj));
                        closeProgressDialog(context);
                        break;
                    // Restores the plain remote background; resetTVConditionBackground posts this
                    // 400 ms after a direction key swaps in its highlight image.
                    case 12:  // TV显示默认条件遥控器
                        relativeLayout_opt_main.setBackgroundResource(R.drawable.bg_tv);
                        break;
                    // Deletion starts locally: the electrical is removed at once and restored from
                    // the electrical field if a later sync fails. Timings are checked before the
                    // delete so the result picks the sync route. With timings, "delete_stb_timing"
                    // runs first. Without them, the device sync runs directly with a 50-second
                    // timeout that toasts and restores the electrical.
                    case 13: {
                        // msg.obj is the WriteRepeaterVo pairing repeater and electrical, produced
                        // either by remoteEqument or by a successful 30016 response.
                        WriteRepeaterVo writeRepeaterVoX = (WriteRepeaterVo) msg.obj;
                        KstDialogUtil.getInstance().showProgressDialog(ChooseSTBControlActivity.this, 0, "");
                        boolean isExistTiming = TimingEntityDaoImpl.getInstance().isExistByElecuuId(writeRepeaterVoX.getElectrical().getElectricaluuId(), SharedPreferencesUtils.getInstance().getUserName());
                        ElectricalDaoImpl.getInstance().deleteElectricalByElecUuId(writeRepeaterVoX.getElectrical().getElectricaluuId(), SharedPreferencesUtils.getInstance().getUserName());
                        if (isExistTiming) {
                            // The timing sync result arrives at the "delete_stb_timing"
                            // subscriber, which sends 98 on success or 94 on failure.
                            EventBus.getDefault().post(new LocalSyncTimingEvent(currentRepeater.getRepeateruuId(), "delete_stb_timing"));
                        } else {
                            EventBus.getDefault().post(new LocalSyncNotEvent(true, "delete_stb_equment"));
                            // This timeout stays queued until one of the result cases calls
                            // removeCallbacksAndMessages(null). Reaching the 50 seconds therefore
                            // means no sync result arrived.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    closeProgressDialogNew();
                                    closeMessageDialog();
                                    ToastUtil.getInstance().showToast(
                                            new WeakReference<Context>(context)
                                                    .get(), getString(R.string.t_opttimeout));
                                    if (electrical != null) {
                                        ElectricalDaoImpl.getInstance().addOrUpdateElectrical(electrical);
                                    }
                                }
                            }, 50000);
                        }
                        break;
                    }
                    // Reached when a 30016 response fails its result check.
                    case 14:
                        showMessageDialog(context, getString(R.string.t_Prompt),
                                getString(R.string.t_delete_fail));
                        break;
                    // The password came from the popup's OK button. The popup is closed and the
                    // override flag set before the cloud send is retried with that password.
                    case 16:
                        closePopup(remotepwd_popupView);
                        remotepwd_value = (String) msg.obj;
                        isInputpwdFlag.set(1);
                        forwardControlCode(remotepwd_value,1);
                        break;
                    case 17:
                        closeProgressDialog(context);
                        break;
                    // A failed "delete_stb_equment" sync. Clearing all callbacks cancels the
                    // pending 50-second timeout. msg.obj is the Integer result code, so
                    // String.valueOf(10220) gives "10220" and the conflict dialog opens; any other
                    // code toasts and restores the electrical snapshot.
                    case 84: {
                        handler.removeCallbacksAndMessages(null);
                        KstDialogUtil.getInstance().removeDialog(ChooseSTBControlActivity.this);
                        closeProgressDialogNew();
                        closeMessageDialog();
                        String errorCode = String.valueOf(msg.obj);
                        if (errorCode != null && "10220".equals(errorCode)) {  //同步冲突
                            synRepeaterConfirm(errorCode);
                        } else {
                            ToastUtil.getInstance().showToast(
                                    new WeakReference<Context>(context).get(), IRemoteConstant.getErrorCodeMsg(errorCode));
                            if (electrical != null) {
                                ElectricalDaoImpl.getInstance().addOrUpdateElectrical(electrical);
                            }
                        }
                        break;
                    }
                    // The device sync succeeded. EventBus posting is delayed 500 ms, which is
                    // shorter than the 1100 ms cleanup that finish() schedules, so it still runs
                    // after the activity closes.
                    case 88:
                        handler.removeCallbacksAndMessages(null);
                        KstDialogUtil.getInstance().removeDialog(ChooseSTBControlActivity.this);
                        closeProgressDialogNew();
                        closeMessageDialog();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                EventBus.getDefault().post(new EqumentChangeEvent());
                            }
                        }, 500);
                        finish();
                        overridePendingTransition(R.anim.text_slide_in_right,
                                R.anim.text_slide_out_left);
                        break;
                    // Timing sync failed. A conflict opens the timing variant of the dialog; other
                    // codes toast and restore the electrical.
                    case 94: {
                        handler.removeCallbacksAndMessages(null);
                        KstDialogUtil.getInstance().removeDialog(ChooseSTBControlActivity.this);
                        closeProgressDialogNew();
                        closeMessageDialog();
                        String errorCode1 = String.valueOf(msg.obj);
                        if (errorCode1 != null && "10220".equals(errorCode1)) {  //同步冲突
                            synRepeaterConfirm2(errorCode1);
                        } else {
                            ToastUtil.getInstance().showToast(
                                    new WeakReference<Context>(context).get(), IRemoteConstant.getErrorCodeMsg(errorCode1));
                            if (electrical != null) {
                                ElectricalDaoImpl.getInstance().addOrUpdateElectrical(electrical);
                            }
                        }
                        break;
                    }
                    // Timing sync succeeded, so the device sync starts next. It reuses the
                    // "delete_stb_equment" tag, so cases 84 and 88 handle its result, and its own
                    // 50-second timeout is armed.
                    case 98:
                        handler.removeCallbacksAndMessages(null);
                        EventBus.getDefault().post(new LocalSyncNotEvent(true, "delete_stb_equment"));
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                closeProgressDialogNew();
                                closeMessageDialog();
                                KstDialogUtil.getInstance().removeDialog(ChooseSTBControlActivity.this);
                                ToastUtil.getInstance().showToast(
                                        new WeakReference<Context>(context)
                                                .get(), getString(R.string.t_opttimeout));
                                if (electrical != null) {
                                    ElectricalDaoImpl.getInstance().addOrUpdateElectrical(electrical);
                                }
                            }
                        }, 50000);
                        break;
                    // Shows the server error from a cloud forward, or starts relogin for "10012".
                    case 101: {
                        String errorCode5 = String.valueOf(msg.obj);
                        if (errorCode5 != null && "10012".equals(errorCode5)) {  //没有登录
                            relogin(context);
                        } else {
                            ToastUtil.getInstance().showToast(
                                    new WeakReference<Context>(context).get(), IRemoteConstant.getErrorCodeMsg(errorCode5));
                        }
                        break;
                    }
                    // The re-sync started from the device conflict dialog failed. Its 7778 timeout
                    // is cancelled, and the snapshot is restored.
                    case 484: {
                        handler.removeCallbacksAndMessages(null);
                        KstDialogUtil.getInstance().removeDialog(ChooseSTBControlActivity.this);
                        closeProgressDialogNew();
                        closeMessageDialog();
                        String errorCode2 = String.valueOf(msg.obj);
                        ToastUtil.getInstance().showToast(
                                new WeakReference<Context>(context).get(), IRemoteConstant.getErrorCodeMsg(errorCode2));
                        if (electrical != null) {
                            ElectricalDaoImpl.getInstance().addOrUpdateElectrical(electrical);
                        }
                        break;
                    }
                    // The re-sync from the device conflict dialog succeeded. It closes the same
                    // way as case 88, including the 500 ms change event.
                    case 488:  //同步网关完成
                        handler.removeCallbacksAndMessages(null);
                        KstDialogUtil.getInstance().removeDialog(ChooseSTBControlActivity.this);
                        closeProgressDialogNew();
                        closeMessageDialog();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                EventBus.getDefault().post(new EqumentChangeEvent());
                            }
                        }, 500);
                        finish();
                        overridePendingTransition(R.anim.text_slide_in_right,
                                R.anim.text_slide_out_left);
                        break;
                    // Sent by forwardControlCode when the server reports a wrong password
                    // ("10007"), so the user can type another one.
                    case 888:
                        showPopWin();
                        break;
                    // The re-sync from the timing conflict dialog failed. Its 447778 timeout is
                    // cancelled and the snapshot restored.
                    case 4494: {  //同步网关失败
                        handler.removeCallbacksAndMessages(null);
                        KstDialogUtil.getInstance().removeDialog(ChooseSTBControlActivity.this);
                        closeProgressDialogNew();
                        closeMessageDialog();
                        String errorCode4 = String.valueOf(msg.obj);
                        ToastUtil.getInstance().showToast(
                                new WeakReference<Context>(context).get(), IRemoteConstant.getErrorCodeMsg(errorCode4));
                        if (electrical != null) {
                            ElectricalDaoImpl.getInstance().addOrUpdateElectrical(electrical);
                        }
                        break;
                    }
                    // The re-sync from the timing conflict dialog succeeded. Deletion then
                    // continues with the device sync, as in case 98.
                    case 4498:
                        handler.removeCallbacksAndMessages(null);
                        EventBus.getDefault().post(new LocalSyncNotEvent(true, "delete_stb_equment"));
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                KstDialogUtil.getInstance().removeDialog(ChooseSTBControlActivity.this);
                                closeProgressDialogNew();
                                closeMessageDialog();
                                ToastUtil.getInstance().showToast(
                                        new WeakReference<Context>(context)
                                                .get(), getString(R.string.t_opttimeout));
                                if (electrical != null) {
                                    ElectricalDaoImpl.getInstance().addOrUpdateElectrical(electrical);
                                }
                            }
                        }, 50000);
                        break;
                    // Saves the popup password on the repeater record. It is sent after a cloud
                    // forward with a typed password gets any parsed result code except "10007", so
                    // a rejected password is not stored.
                    case 4545: {
                        String remotePwd = (String) msg.obj;
                        if (remotePwd != null && !RemoteUtils.isEmpty(remotePwd)) {
                            // The lazily loaded repeater may not exist yet; it is fetched by the
                            // intent's repeater uuid before the password is set.
                            if (repeater == null || repeater.isEmptyRepeater()) {
                                repeater = RepearterDaoImpl.getInstance()
                                        .findRepeaterByUUid(repeateruuId, SharedPreferencesUtils.getInstance().getUserName());
                            }
                            repeater.setRemotePwd(remotePwd);
                            RepearterDaoImpl.getInstance().updateRepeater(repeater);
                        }
                        break;
                    }
                    // No result from the device conflict re-sync within the 50 seconds armed in
                    // synRepeaterConfirm.
                    case 7778:
                        handler.removeCallbacksAndMessages(null);
                        KstDialogUtil.getInstance().removeDialog(ChooseSTBControlActivity.this);
                        closeProgressDialogNew();
                        closeMessageDialog();
                        ToastUtil.getInstance().showToast(
                                new WeakReference<Context>(context).get(), getString(R.string.t_sync_timeout));
                        if (electrical != null) {
                            ElectricalDaoImpl.getInstance().addOrUpdateElectrical(electrical);
                        }
                        break;
                    // Fired by CheckChangeListener on any change of the power checkbox. With the
                    // gateway offline outside scene mode, the checkbox is flipped back: a tap that
                    // made it checked (true) sets it to false. The listener is removed around
                    // setChecked so that undoing the tap does not fire this message again.
                    case 77777:  //发送开关机
                        if (isSceneFlag.get() != 1 && currentRepeater != null && currentRepeater.getStatus() == 0) {
                            ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(),
                                    getString(R.string.v_gatewayoffline));

                            boolean newChecked = false;
                            if (!checkb_opt_onoff.isChecked()) {
                                newChecked = true;
                            }
                            checkb_opt_onoff.setOnCheckedChangeListener(null);
                            checkb_opt_onoff.setChecked(newChecked);
                            checkb_opt_onoff.setOnCheckedChangeListener(checkChangeListener);
                        }  else {
                            // Key 1 is the power key. Passing 999999999 as the close argument lets
                            // a later cloud failure message find the power toggle and revert it.
                            keyPressValue.set(1);
                            // A false return covers failures that sendControlCode spots before
                            // sending. Failures reported later by the cloud call arrive separately
                            // as message 999999999.
                            if (!sendControlCode(999999999)) { // 发送失败
                                if (isSceneFlag.get() != 1) {
                                    boolean newChecked = false;
                                    if (!checkb_opt_onoff.isChecked()) {
                                        newChecked = true;
                                    }
                                    checkb_opt_onoff.setOnCheckedChangeListener(null);
                                    checkb_opt_onoff.setChecked(newChecked);
                                    checkb_opt_onoff.setOnCheckedChangeListener(checkChangeListener);
                                }

                            }
                        }
                        break;
                    // No result from the timing conflict re-sync within 50 seconds. This case
                    // shows a message dialog instead of a toast.
                    case 447778:
                        handler.removeCallbacksAndMessages(null);
                        KstDialogUtil.getInstance().removeDialog(ChooseSTBControlActivity.this);
                        closeProgressDialogNew();
                        closeMessageDialog();
                        showMessageDialog(context, getString(R.string.t_Prompt),
                                getString(R.string.t_sync_timeout));
                        if (electrical != null) {
                            ElectricalDaoImpl.getInstance().addOrUpdateElectrical(electrical);
                        }
                        break;
                    // Success messages from forwardControlCode carry the resId; nothing further is
                    // done with them here.
                    case 999999998: { //成功
                        String resId = String.valueOf(msg.obj);
                        if (resId.equals(999999999 + "")) {
                        }
                        break;
                    }
                    // Only the power toggle sends resId 999999999, so only its failure reverts the
                    // checkbox. Ordinary keys send "1" and are ignored here.
                    case 999999999: { //失败
                        String resIdValue = String.valueOf(msg.obj);
                        if (resIdValue.equals(999999999 + "")) {
                            if (isSceneFlag.get() != 1) { //回显

                                boolean newChecked = false;
                                if (!checkb_opt_onoff.isChecked()) {
                                    newChecked = true;
                                }
                                checkb_opt_onoff.setOnCheckedChangeListener(null);
                                checkb_opt_onoff.setChecked(newChecked);
                                checkb_opt_onoff.setOnCheckedChangeListener(checkChangeListener);
                            }
                        }
                        break;
                    }

                    default:
                        break;
                }
            }
        }

    };

    /**
     * The checks run in a fixed order: page loaded, download answered, library present, packet
     * built, network up, repeater online. Then the route is chosen: direct to the repeater on the
     * same Wi-Fi, otherwise through the cloud. True means the send was started or handed to
     * forwardControlCode and accepted there; false means it stopped before sending. close is
     * passed on as resId only on the cloud route.
     */
    private synchronized boolean sendControlCode(int close) {
        boolean success = true;
        synchronized(sendObj){
            if (isLoadFinishFlag.get() == 0) {
                LogUtil.e("isLoadFinishFlag=" + isLoadFinishFlag);
                ToastUtil.getInstance().showToast(
                        new WeakReference<Context>(context).get(),
                        ChooseSTBControlActivity.this.getString(R.string.v_loading_ctrlcode));
                success = false;
            } else if (downloadCodeFlag.get() == -1) {
                LogUtil.e("downloadCodeFlag=" + downloadCodeFlag);
                ToastUtil.getInstance().showToast(
                        new WeakReference<Context>(context).get(),
                        ChooseSTBControlActivity.this.getString(R.string.v_loading_ctrlcode));
                success = false;
            } else if (controlCodeArray == null || "".equalsIgnoreCase(controlCodeArray) || "null".equalsIgnoreCase(controlCodeArray)) {
                ToastUtil.getInstance().showToast(
                        new WeakReference<Context>(context).get(),
                        ChooseSTBControlActivity.this.getString(R.string.v_ctrlcodenotexist));
                success = false;
            } else { // 正常发送
                LogUtil.e("码库:" + controlCodeArray);
                // The two shorts of this client request id go into the packet header, and the same
                // pair becomes the event's client request id below.
                short[] clientRequestUuid = XEncryptByteUtil.getInstance()
                        .getClientRequestUUID();
                // Full packet mode, not a scene. A null result means the library could not be
                // turned into a packet.
                short[] bytesBus = convertBusinessBytesSTBX(clientRequestUuid[0],
                        clientRequestUuid[1], true, false);
                if (!NetUtil.isNetworkAvailable()) {
                    ToastUtil.getInstance().showToast(
                            new WeakReference<Context>(context).get(),
                            ChooseSTBControlActivity.this.getString(R.string.t_netnotconnected));
                    success = false;
                } else {
                    // Refreshed by the electrical's own repeater uuid, so currentElectrical must
                    // already be loaded here.
                    currentRepeater = RepearterDaoImpl
                            .getInstance().findRepeaterByUUid(currentElectrical.getRepeateruuId(), SharedPreferencesUtils.getInstance().getUserName());

                    // An offline gateway (status 0) only logs here. The offline toast for the
                    // power key comes from message 77777.
                    if (currentRepeater != null && currentRepeater.getStatus() == 0) { //网关不在线
                        String msg = ChooseSTBControlActivity.this
                                .getString(R.string.v_gatewayoffline);
                        LogUtil.e(msg);
                        success = false;
                    } else if (currentRepeater.getNetwork() != 1 && currentRepeater.getWifiSsId().equals(RemoteUtils.getInstance().getSSid())) {

                        if (bytesBus != null) {
                            // Scene mode never sends directly, so this returns false.
                            if (isSceneFlag.get() == 1) {
                                LogUtil.e("isSceneFlag=" + isSceneFlag);
                                success = false;
                            } else {
                                RepeaterRequestEvent repeaterRequestEvent = new RepeaterRequestEvent();
                                repeaterRequestEvent.setClientRequestId(TLVParseUtils.getInstance().byteArrayToShort(clientRequestUuid));
                                // IP, MAC and repeater uuid come from the intent's repeater
                                // record, while the routing above used currentRepeater.
                                if (repeater == null) {
                                    repeater = RepearterDaoImpl
                                            .getInstance().findRepeaterByUUid(repeateruuId, SharedPreferencesUtils.getInstance().getUserName());
                                }
                                repeaterRequestEvent.setNewMouleIp(repeater
                                        .getRepeaterIp());
                                repeaterRequestEvent.setMac(repeater.getRepeaterMac());
                                repeaterRequestEvent.setRepeaterUuid(repeateruuId);
                                repeaterRequestEvent.setRequestUuid(RemoteUtils.getInstance().getUUID());

                                // The packet is escaped first and then framed with head and foot
                                // bytes. The log lines show the bytes after each of the two steps.
                                Short[] toByte = XEncryptByteUtil.getInstance().replaceCharacterByte(XEncryptByteUtil.getInstance().toObjects(bytesBus));
                                LogUtil.e("转义后:" + TLVParseUtils.getInstance().toHexString(toByte));
                                Short[] addHFByte = XEncryptByteUtil.getInstance().addHeadAndFoot2Byte(toByte);
                                LogUtil.e("加包头包尾后:" + TLVParseUtils.getInstance().toHexString(addHFByte));

                                repeaterRequestEvent
                                        .setRequestData(XEncryptByteUtil.getInstance().toPrimitives(addHFByte));

                                // Business id 30001 is how
                                // onAsyncTaskResult(RepeaterResponseEvent) recognises the answer
                                // to this send.
                                repeaterRequestEvent.setRequestBusinessId(30001);
                                showProgressDialog(context,
                                        getString(R.string.t_Prompt),
                                        getString(R.string.t_sendctrlcode));
                                // Registers 30001 in the inherited listenerMap. The response
                                // handler removes the entry when the answer arrives.
                                listenerMap.put("30001", 30001);
                                // The first direct send is delayed 500 ms; later ones go out at
                                // once because the first response clears isFirstOpt.
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        EventBus.getDefault().post(repeaterRequestEvent);
                                    }
                                }, isFirstOpt  ? 500 : 0);
                            }
                        }
                        else {
                            ToastUtil.getInstance().showToast(
                                    new WeakReference<Context>(context).get(),
                                    ChooseSTBControlActivity.this.getString(R.string.v_ctrlcodeerror));
                            success = false;
                        }



                    } else {
                        // Outside the same-Wi-Fi case, the result of the cloud forward becomes
                        // this method's result.
                        success = forwardControlCode(null, close);
                    }


                }
            }
        }


        return success;
    }
    /**
     * 通过云端转发控制码
     */
    private boolean forwardControlCode(String remotePwdParam,int resId) {

        String remotePwdCopy = remotePwdParam;
        LogUtil.e("forwardControlCode============");
        boolean success = true;
        // The electrical is fetched again when it is missing or empty, as long as an electrical
        // uuid was passed in.
        if (!RemoteUtils.isEmpty(electricaluuId) && (currentElectrical == null || currentElectrical.isEmpty())) {
            currentElectrical = ElectricalDaoImpl.getInstance().findElectricalByUuId(electricaluuId, SharedPreferencesUtils.getInstance().getUserName());
        }
        // An electrical that is still empty ends the send with false and no toast.
        if (currentElectrical.isEmpty()) {
            return false;
        }
        currentRepeater = RepearterDaoImpl.getInstance()
                .findRepeaterByUUid(currentElectrical.getRepeateruuId(), SharedPreferencesUtils.getInstance().getUserName());
        String deviceid = currentRepeater.getRepeateruuId(); // 设备Id
        String password = currentRepeater.getRemotePwd(); //设备密码
        //   设备密码  没有密码 手动输入密码
        if (isInputpwdFlag.get() == 1 && !RemoteUtils.isEmpty(remotepwd_value)) {
            // A typed password replaces the stored one until the next onStart resets
            // isInputpwdFlag.
            password = remotepwd_value;
        }

        if (isLoadFinishFlag.get() == 0) {
            ToastUtil.getInstance().showToast(
                    new WeakReference<Context>(context).get(),
                    ChooseSTBControlActivity.this.getString(R.string.v_loading_ctrlcode));
            success = false;
        } else if (this.isSceneFlag.get() == 1) {
            success = false;
        } else  if (RemoteUtils.isEmpty(password) && (currentRepeater.getNetwork() == 1
                || currentRepeater.getNetwork() != 1 && !currentRepeater.getWifiSsId().equals(RemoteUtils.getInstance().getSSid()))) { // 密码  更新网关时密码是空的，会使云端控制失败
            // With no password on a cloud-routed repeater (network type 1, or a different SSID),
            // the popup asks for one. Its OK button leads to message 16, which calls this method
            // again with the typed value.
            closePopup(remotepwd_popupView);
            showPopWin();
            success = false;
        } else if (!NetUtil.isNetworkAvailable()) {
            ToastUtil.getInstance().showToast(
                    new WeakReference<Context>(context).get(),
                    ChooseSTBControlActivity.this.getString(R.string.t_netnotconnected));
            success = false;
        } else if(keyPressValue.get() == -1){
            ToastUtil.getInstance().showToast(
                    new WeakReference<Context>(context).get(),
                    ChooseSTBControlActivity.this.getString(R.string.v_choiceopt));
            success = false;

        } else { // 正常发送

            // Header values: the first short of a fresh client uuid and a fixed 0x0001. Only the
            // IR payload of this packet is sent, after extraction below.
            short[] bytesBus = convertBusinessBytesSTBX(XEncryptByteUtil.getInstance()
                    .getClientRequestUUID()[0], (short) 0x0001, true, false);
            if (bytesBus == null) {
                ToastUtil.getInstance().showToast(
                        new WeakReference<Context>(context).get(), "码库不存在");
                success = false;
            } else {
                short[] convert2IRCodebytes = convert2IRCodebytes(bytesBus);
                // 转换为ir码
                if (convert2IRCodebytes == null) {
                    ToastUtil.getInstance().showToast(
                            new WeakReference<Context>(context).get(),
                            ChooseSTBControlActivity.this.getString(R.string.v_codeerror2));
                    success = false;
                } else {
                    // Formats the IR bytes as a bracketed list, for example {3,-1,5} becomes
                    // "[3,-1,5]".
                    StringBuffer irCodeBuff = new StringBuffer("[");
                    for (int i =0;i < convert2IRCodebytes.length;i++){
                        if (i == convert2IRCodebytes.length -1) {
                            irCodeBuff.append(convert2IRCodebytes[i]);
                        } else {
                            irCodeBuff.append(convert2IRCodebytes[i]).append(",");
                        }

                    }
                    irCodeBuff.append("]");
                    String infraredcode = irCodeBuff.toString();
                    // The encrypted password is rendered as signed Java bytes, so values above 127
                    // appear negative, for example "[12,-3,45]". This string only goes to the log;
                    // the password parameter below is sent as held.
                    byte[] pwdEncrybyte = EncryptPassword.encrypt(String.valueOf(password));

                    StringBuffer pwdEncyBuff = new StringBuffer("[");

                    for (int i =0;i < pwdEncrybyte.length;i++){
                        if (i == pwdEncrybyte.length -1) {
                            pwdEncyBuff.append(pwdEncrybyte[i]);
                        } else {
                            pwdEncyBuff.append(pwdEncrybyte[i]).append(",");
                        }

                    }
                    pwdEncyBuff.append("]");

                    String encyPwd = pwdEncyBuff.toString();
                    LogUtil.e(this.getClass().getSimpleName() + " 转发控制命令 deviceid="
                            + deviceid + " infraredcode=" + infraredcode);
                    LogUtil.e(this.getClass().getSimpleName() + " 加密后为:"
                            + encyPwd);

                    // The callback reports to the UI through handler messages. Status 4 means no
                    // network, 1 means a response arrived, and any other value is treated as
                    // failure.
                    OKHttpXClientUtil hcu = new OKHttpXClientUtil(Config.URL_FORWARD_CONTROLCODE, OKHttpXClientUtil.METHOD_POST, new OKHttpXClientUtil.NetClientCallback() {
                        @Override
                        public void execute(int status, String response, List<HttpCookie> cookies) {
                            // Closes the progress dialog through message 17 as well as directly.
                            handler.sendEmptyMessage(17);
                            closeProgressDialog(ChooseSTBControlActivity.this.context);
                            if (status == 4) { // 网络未连接
                                showToastMessage(getString(R.string.t_netnotconnected));
                                // resId travels back with the failure, so the power toggle can be
                                // reverted.
                                handler.obtainMessage(999999999, resId + "").sendToTarget();
                            } else {
                                if (status == 1) {
                                    try {
                                        JSONObject synRepeaterJo = JsonUtils.getObject(response);
                                        String resultCode = synRepeaterJo.getString("resultCode");
                                        // Result code "0" means the server accepted the command.
                                        if (resultCode != null && "0".equals(resultCode)) {

                                            String msg = getString(R.string.v_ctrlfromnetok);
                                            showToastMessage(msg);
                                            handler.obtainMessage(999999998, resId + "").sendToTarget();

                                            if (!RemoteUtils.isEmpty(remotePwdCopy)) {
                                                Message msg2 = handler.obtainMessage();
                                                msg2.what = 4545;
                                                msg2.obj = remotePwdCopy;
                                                handler.sendMessage(msg2);
                                            }

                                        } else {
                                            // A wrong password reopens the popup (888) and returns
                                            // before message 4545, so the rejected password is not
                                            // stored on the repeater.
                                            if (resultCode.equals("10007")) {
                                                String msg = getString(R.string.t_passwd_error);
                                                showToastMessage(msg);
                                                handler.obtainMessage(888).sendToTarget();
                                                handler.obtainMessage(999999999, resId + "").sendToTarget();
                                                return;
                                            }
                                            // Any other code reports failure, then shows the code
                                            // through message 101, which handles relogin for
                                            // "10012".
                                            handler.obtainMessage(999999999, resId + "").sendToTarget();
                                            Message msg1 = handler.obtainMessage();
                                            msg1.what = 101;
                                            msg1.obj = resultCode;
                                            handler.sendMessage(msg1);

                                            // The typed password is saved here even though the
                                            // command failed, because only "10007" marks it as
                                            // wrong.
                                            if (!RemoteUtils.isEmpty(remotePwdCopy)) {
                                                Message msg2 = handler.obtainMessage();
                                                msg2.what = 4545;
                                                msg2.obj = remotePwdCopy;
                                                handler.sendMessage(msg2);
                                            }
                                            return;
                                        }
                                    } catch (Exception ex) {
                                        // A response that cannot be parsed reverts the power
                                        // toggle through 999999999, like any other failure.
                                        LogUtil.e(Log.getStackTraceString(ex));
                                        handler.obtainMessage(999999999, resId + "").sendToTarget();
                                        showToastMessage(getString(R.string.v_ctrlfromnetfail));
                                    }

                                } else { //失败
                                    handler.obtainMessage(999999999, resId + "").sendToTarget();
                                    String msg = getString(R.string.v_ctrlfromnetfail);
                                    showToastMessage(msg);

                                }

                                // Reached after a response was parsed or after a failed status;
                                // the dialog was already closed at the top of the callback.
                                closeProgressDialog(ChooseSTBControlActivity.this.context);
                            }
                        }
                    });
                    // Form parameters of the POST. The device id is the repeater uuid, and
                    // infraredcode is the bracketed list built above.
                    hcu.addParam("password", password);
                    hcu.addParam("deviceid", deviceid);
                    hcu.addParam("infraredcode", infraredcode);
                    showProgressDialog(context, getString(R.string.t_Prompt),
                            getString(R.string.v_ctrlfromneting));

                    // Each request gets a new OkPersistentCookieStore.
                    OkPersistentCookieStore cookieStore = new OkPersistentCookieStore();
                    hcu.asyncConnectNew(cookieStore);
                }
            }

        }
        return success;
    }

    /**
     * 从数据包中取出红外码数据
     */
    private short[] convert2IRCodebytes(short[] receivbytes) {

        short[] returnByte = null;
        if (receivbytes == null || receivbytes.length <= 0) {
            return null;
        }
        short[] tmpbyte = {receivbytes[6], receivbytes[7]};
        short tagLen = TLVParseUtils.getInstance().byteArrayToShort(tmpbyte);
        returnByte = new short[tagLen];
        for (int i = 0; i < tagLen; i++) {
            returnByte[i] = receivbytes[i + 8];
        }
        return returnByte;
    }

    /**
     * 按当前按键生成控制码数据包
     *
     * @param isFullMode 是否全包模式
     * @param isScence 是否场景
     **/
    private short[] convertBusinessBytesSTBX(short ipbyte, short radombyte, boolean isFullMode, boolean isScence) {
        short[] byteData = null;
        try {
            JSONArray jsonArray = JsonUtils.getArray(controlCodeArray);
            short[] codebytes = new short[(jsonArray.length())];
            for (int i = 0; i < jsonArray.length(); i++) {
                Integer value = Integer.parseInt(jsonArray.get(i).toString());
                // byteValue keeps only the low 8 bits as a signed byte, so a library value of 200
                // is stored as -56 and 255 as -1.
                codebytes[i] = (short) value.byteValue();
            }
            short[] busByte = TLVParseUtils.getInstance().convert2BussinessByteSTB(codebytes, keyPressValue.get(),getYHcode(keyPressValue.get()));

            // The checksum is appended as one extra entry after the business bytes, which is why
            // the length is set to busByte.length + 1.
            short low8byte = TLVParseUtils.getInstance().countBytesReturnLow8byte(busByte);
            LogUtil.e("==业务sendPacket==" + TLVParseUtils.getInstance().toHexString(busByte));

            ByteOperatorVo byteOperatorVo = new ByteOperatorVo(1);
            byteOperatorVo.setByteData(busByte);
            byteOperatorVo.addArrayBytes(new short[]{low8byte});
            byteOperatorVo.setLen(busByte.length + 1);

            byteData = TLVParseUtils.getInstance().builderSendControllCodeX(byteOperatorVo,
                    ipbyte, radombyte, isFullMode, isScence).getByteData();
        } catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
        }

        return byteData;

    }
    /**
     * 转换二进制，不要全包
     *
     **/
    private short[] convertBusinessBytesSTB_Orgin() {
        short[] byteData = null;
        try {
            JSONArray jsonArray = JsonUtils.getArray(controlCodeArray);
            short[] codebytes = new short[(jsonArray.length())];
            for (int i = 0; i < jsonArray.length(); i++) {
                Integer value = Integer.parseInt(jsonArray.get(i).toString());
                codebytes[i] = (short) value.byteValue();
            }
            short[] busByte = TLVParseUtils.getInstance().convert2BussinessByteSTB(codebytes, keyPressValue.get(),getYHcode(keyPressValue.get()));

            short low8byte = TLVParseUtils.getInstance().countBytesReturnLow8byte(busByte);

            ByteOperatorVo byteOperatorVo = new ByteOperatorVo(1);
            byteOperatorVo.setByteData(busByte);
            byteOperatorVo.addArrayBytes(new short[]{low8byte});
            byteOperatorVo.setLen(busByte.length + 1);

            byteData = byteOperatorVo.getByteData();
        } catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
        }

        return byteData;

    }

    /**
     * Gives the two-value pair that convert2BussinessByteSTB receives for a key code. Codes
     * without a case, including 47 and 49, return null.
     */
    private int[] getYHcode(int keyCode){
        int[] returnCode = null;
        switch (keyCode) {
            case 1: //待机
                returnCode =  new int[] {0x26,0x1f};
                break;

            case 3: //数字1
                returnCode = new int[] {0x54,0x3f};
                break;

            case 5: //数字2
                returnCode =  new int[] {0x53,0x0e};
                break;
            case 7: //数字3
                returnCode =  new int[] {0x20,0x4c};
                break;
            case 9: //数字4
                returnCode = new int[] {0x1c,0x20};
                break;
            case 11: //数字5
                returnCode =  new int[] {0x03,0x24};
                break;
            case 13: //数字6
                returnCode =  new int[] {0x55,0x5a};
                break;
            case 15: //数字7
                returnCode =  new int[] {0x0e,0x39};
                break;
            case 17: //数字8
                returnCode =  new int[] {0x5c,0x10};
                break;
            case 19: //数字9
                returnCode =  new int[] {0x17,0x55};
                break;
            case 21: //导视
                returnCode =  new int[] {0x3f,0x36};
                break;
            case 23: //数字0
                returnCode = new int[] {0x52,0x1a};
                break;
            case 25: //返回
                returnCode =  new int[] {0x53,0x3b};
                break;
            case 27: //上
                returnCode =  new int[] {0x1b,0x31};
                break;
            case 29: //左
                returnCode =  new int[] {0x08,0x1d};
                break;
            case 31: //确定
                returnCode =  new int[] {0x56,0x39};
                break;
            case 33: //右
                returnCode =  new int[] {0x60,0x2f};
                break;
            case 35: //下
                returnCode =  new int[] {0x55,0x4e};
                break;
            case 37: //音量＋
                returnCode =  new int[] {0x4a,0x22};
                break;
            case 39: //音量－
                returnCode =  new int[] {0x5f,0x56};
                break;
            case 41: //频道＋
                returnCode =  new int[] {0x18,0x8f};
                break;
            case 43: //频道-
                returnCode =  new int[] {0x47,0x3a};
                break;
            case 45: //菜单
                returnCode =  new int[] {0x2a,0x40};
                break;

            default:
                break;
        }
        return  returnCode;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = getLayoutInflater().inflate(R.layout.choose_stb_control,
                null);
        // Android requires requestWindowFeature before setContentView; called later, it throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(view);
        //注册事件
        EventBus.getDefault().register(this);
        BaseApplication.getInstance().addActivity(this);
        initView(view);

        context = ChooseSTBControlActivity.this;
        // The extras default to null when missing, and the later code treats null like an empty
        // value through RemoteUtils.isEmpty.
        if (this.getIntent() != null) {
            linkage = this.getIntent().getStringExtra("linkage");
            electricaluuId = this.getIntent().getStringExtra("electricaluuId");
            controluuId = this.getIntent().getStringExtra("controluuId");
            repeateruuId = this.getIntent().getStringExtra("repeateruuId");
            sceneFlag = this.getIntent().getStringExtra("sceneFlag");

            LogUtil.e("linkage=" + linkage + " electricaluuId= "
                    + electricaluuId + " controluuId=" + controluuId
                    + " repeateruuId=" + repeateruuId + " sceneFlag="
                    + sceneFlag);
        }

        initData();
    }

    /**
     * Only looks up views and builds the menu popup. Listeners and drawables are attached in
     * initData, after context has been set.
     */
    private void initView(View view) {
        image_fragment_top_back = ((TextView) view.findViewById(R.id.image_fragment_top_back));
        textview_fragment_top_name  = ((TextView) view.findViewById(R.id.textview_fragment_top_name));
        textview_fragment_right_name  = ((TextView) view.findViewById(R.id.textview_fragment_right_name));


        checkb_opt_avtv = (CheckBox) view.findViewById(R.id.checkb_opt_avtv); // av/tv
        checkb_opt_onoff = (CheckBox) view.findViewById(R.id.checkb_opt_onoff); // 开关
        checkb_opt_novolume = (CheckBox) view.findViewById(R.id.checkb_opt_novolume); // 静音
        checkb_opt_back = (CheckBox) view.findViewById(R.id.checkb_opt_back); // 返回

        imageButton_up = (ImageButton) view.findViewById(R.id.imageButton_up); // 上
        imageButton_left = (ImageButton) view.findViewById(R.id.imageButton_left); // 左
        imageButton_right = (ImageButton) view.findViewById(R.id.imageButton_right); // 右
        imageButton_bottom = (ImageButton) view.findViewById(R.id.imageButton_bottom); // 下
        imageButton_ok = (ImageButton) view.findViewById(R.id.imageButton_ok); // 确定

        checkb_opt_mode = (CheckBox) view.findViewById(R.id.checkb_opt_mode); // 数字键盘切换

        textview_volume_up = (TextView) view.findViewById(R.id.textview_volume_up);
        textview_volume_down = (TextView) view.findViewById(R.id.textview_volume_down);
        textview_opt_undefine = (TextView) view.findViewById(R.id.textview_opt_undefine);
        textview_opt_undefine2 = (TextView) view.findViewById(R.id.textview_opt_undefine2);
        textview_progam_up = (TextView) view.findViewById(R.id.textview_progam_up);
        textview_progam_down = (TextView) view.findViewById(R.id.textview_progam_down);
        textview_home_ = (TextView) view.findViewById(R.id.textview_home_);
        textview_home2_ = (TextView) view.findViewById(R.id.textview_home2_);
        textview_home3_ = (TextView) view.findViewById(R.id.textview_home3_);
        textview_home4_ = (TextView) view.findViewById(R.id.textview_home4_);
        linearLayout_opt_num = ((LinearLayout) view.findViewById(R.id.linearLayout_opt_num));
        linearLayout_opt_nor = ((LinearLayout) view.findViewById(R.id.linearLayout_opt_nor));
        gridview_opt_num = ((MyGridView) view.findViewById(R.id.gridview_opt_num));
        relativeLayout_opt_main =  ((RelativeLayout) view.findViewById(R.id.relativeLayout_opt_main));
        scrollView_layout =  ((ScrollView) view.findViewById(R.id.scrollView_layout));
        linearLayout_body_ = ((LinearLayout) view.findViewById(R.id.linearLayout_body_));



        titlePopup = new TitlePopup(this, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        imageview_linkage = ((ImageView) view.findViewById(R.id.imageview_linkage));
        imageview_timing = ((ImageView) view.findViewById(R.id.imageview_timing));


    }

    /**
     * Posting defers the scroll until after layout, so measured heights are available. The offset
     * is the inner height minus the scroll view height, clamped at zero. For example, 1800 and
     * 1200 give 600, while 1000 and 1200 give -200, which becomes 0.
     */
    public void scrollToBottom(final View scroll, final View inner) {

        Handler mHandler = new WeakHandlerO(this);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (scroll == null || inner == null) {
                    return;
                }
                int offset = inner.getMeasuredHeight() - scroll.getHeight();
                if (offset < 0) {
                    offset = 0;
                }
                scroll.scrollTo(0, offset);
            }
        });
    }

    /**
     * Also re-run from onResume when the electrical's control uuid changes, so every step here
     * must tolerate a second run. In order, it sets the scene mode, builds the menu, restores the
     * electrical and power state, downloads or accepts the library, styles and wires the controls,
     * fills the number grid, and refreshes the repeater and the timing icon.
     */
    private void initData() {
        typeface = Typeface.createFromAsset(context.getAssets(),
                "fonts/digifaw.ttf");
        checkChangeListener = new CheckChangeListener();

        image_fragment_top_back.setOnClickListener(this);
        textview_fragment_top_name.setText(getString(R.string.v_tv));
        textview_fragment_right_name.setOnClickListener(this);
        // An empty sceneFlag selects normal mode, where the right button opens the menu. A
        // non-empty one turns the button into "done" for building a scene item.
        if (RemoteUtils.isEmpty(sceneFlag)) {
            textview_fragment_right_name.setBackgroundResource(R.drawable.rightopt_more_selector);
            textview_fragment_right_name.setText("");
            isSceneFlag.set(0);
        } else { //场景
            textview_fragment_right_name.setText(getString(R.string.v_done));
            isSceneFlag.set(1);
        }

        // initPopWinData clears earlier actions first, so a repeated initData does not duplicate
        // menu entries.
        initPopWinData();

        if (!RemoteUtils.isEmpty(electricaluuId)) {
            currentElectrical = ElectricalDaoImpl.getInstance().findElectricalByUuId(electricaluuId, SharedPreferencesUtils.getInstance().getUserName());
            if (currentElectrical != null && !currentElectrical.isEmpty()) {

                textview_fragment_top_name.setText(currentElectrical.getElectricalName());
                controlCodeArray = currentElectrical.getControlCodeArray();
                // airStatusCode "1" means the box was left on. On the first run the checked-change
                // listener is attached only later, so restoring the state sends no key.
                if (!RemoteUtils.isEmpty(currentElectrical.getAirStatusCode()) && "1".equals(currentElectrical.getAirStatusCode())) { //打开状态
                    checkb_opt_onoff.setChecked(true);
                }
                else { //关闭状态

                    checkb_opt_onoff.setChecked(false);
                }
            }
        }

        // Falls back to the record's control uuid; currentElectrical must be non-null at this
        // point.
        if (RemoteUtils.isEmpty(controluuId)) {
            controluuId = currentElectrical.getControluuId();
        }

        // A download is needed only when a control uuid exists and no library is cached. Otherwise
        // both flags are set ready at once, and key presses can go out before the window gains
        // focus.
        if (controluuId != null && !"".equalsIgnoreCase(controluuId)
                && RemoteUtils.isEmpty(controlCodeArray)) {
            downloadControlCode(controluuId, electricaluuId);
        }
        else {
            isLoadFinishFlag.set(1);
            downloadCodeFlag.set(1);
        }



        // Each selector pairs a normal and a pressed drawable for the three checkbox keys.
        checkb_opt_avtv.setBackgroundDrawable(RemoteUtils
                .getInstance().newSelector(
                        context.getResources().getDrawable(
                                R.drawable.button_av_tv),
                        context.getResources().getDrawable(
                                R.drawable.button_av_tv_s)));
        checkb_opt_novolume.setBackgroundDrawable(RemoteUtils
                .getInstance().newSelector(
                        context.getResources().getDrawable(
                                R.drawable.button_mute),
                        context.getResources().getDrawable(
                                R.drawable.button_mute_s)));
        checkb_opt_back.setBackgroundDrawable(RemoteUtils
                .getInstance().newSelector(
                        context.getResources().getDrawable(
                                R.drawable.button_back_tv),
                        context.getResources().getDrawable(
                                R.drawable.button_back_tv_s)));
        checkb_opt_avtv.setOnClickListener(this);
        checkb_opt_novolume.setOnClickListener(this);
        checkb_opt_back.setOnClickListener(this);

        imageButton_up.setOnClickListener(this);
        imageButton_left.setOnClickListener(this);
        imageButton_right.setOnClickListener(this);
        imageButton_bottom.setOnClickListener(this);
        imageButton_ok.setOnClickListener(this);

        checkb_opt_mode.setOnClickListener(this);
        // The power checkbox is driven by checked changes rather than clicks. Its state is also
        // changed from code when reverting, which is why message 77777 swaps listeners.
        checkb_opt_onoff.setOnCheckedChangeListener(checkChangeListener);

        // Volume, program and spare keys share one pair of shape drawables: tv_num_bg_color
        // normally and item_smalltxt_color when pressed. The four home keys each get their own
        // colour pair.
        textview_volume_up.setBackgroundDrawable(RemoteUtils
                .getInstance()
                .newSelector(
                        RemoteUtils
                                .getInstance()
                                .getShapeDrawble(
                                        5,
                                        5,
                                        5,
                                        5,
                                        context.getResources().getColor(
                                                R.color.tv_num_bg_color)),
                        RemoteUtils.getInstance().getShapeDrawble(
                                5,
                                5,
                                5,
                                5,
                                context.getResources().getColor(
                                        R.color.item_smalltxt_color))));
        textview_volume_down.setBackgroundDrawable(RemoteUtils
                .getInstance()
                .newSelector(
                        RemoteUtils
                                .getInstance()
                                .getShapeDrawble(
                                        5,
                                        5,
                                        5,
                                        5,
                                        context.getResources().getColor(
                                                R.color.tv_num_bg_color)),
                        RemoteUtils.getInstance().getShapeDrawble(
                                5,
                                5,
                                5,
                                5,
                                context.getResources().getColor(
                                        R.color.item_smalltxt_color))));

        textview_opt_undefine.setBackgroundDrawable(RemoteUtils
                .getInstance()
                .newSelector(
                        RemoteUtils
                                .getInstance()
                                .getShapeDrawble(
                                        5,
                                        5,
                                        5,
                                        5,
                                        context.getResources().getColor(
                                                R.color.tv_num_bg_color)),
                        RemoteUtils.getInstance().getShapeDrawble(
                                5,
                                5,
                                5,
                                5,
                                context.getResources().getColor(
                                        R.color.item_smalltxt_color))));
        textview_opt_undefine2.setBackgroundDrawable(RemoteUtils
                .getInstance()
                .newSelector(
                        RemoteUtils
                                .getInstance()
                                .getShapeDrawble(
                                        5,
                                        5,
                                        5,
                                        5,
                                        context.getResources().getColor(
                                                R.color.tv_num_bg_color)),
                        RemoteUtils.getInstance().getShapeDrawble(
                                5,
                                5,
                                5,
                                5,
                                context.getResources().getColor(
                                        R.color.item_smalltxt_color))));
        textview_progam_up.setBackgroundDrawable(RemoteUtils
                .getInstance()
                .newSelector(
                        RemoteUtils
                                .getInstance()
                                .getShapeDrawble(
                                        5,
                                        5,
                                        5,
                                        5,
                                        context.getResources().getColor(
                                                R.color.tv_num_bg_color)),
                        RemoteUtils.getInstance().getShapeDrawble(
                                5,
                                5,
                                5,
                                5,
                                context.getResources().getColor(
                                        R.color.item_smalltxt_color))));
        textview_progam_down.setBackgroundDrawable(RemoteUtils
                .getInstance()
                .newSelector(
                        RemoteUtils
                                .getInstance()
                                .getShapeDrawble(
                                        5,
                                        5,
                                        5,
                                        5,
                                        context.getResources().getColor(
                                                R.color.tv_num_bg_color)),
                        RemoteUtils.getInstance().getShapeDrawble(
                                5,
                                5,
                                5,
                                5,
                                context.getResources().getColor(
                                        R.color.item_smalltxt_color))));
        textview_home_.setBackgroundDrawable(RemoteUtils
                .getInstance()
                .newSelector(
                        RemoteUtils
                                .getInstance()
                                .getShapeDrawble(
                                        5,
                                        5,
                                        5,
                                        5,
                                        context.getResources().getColor(
                                                R.color.color_home1_nor)),
                        RemoteUtils.getInstance().getShapeDrawble(
                                5,
                                5,
                                5,
                                5,
                                context.getResources().getColor(
                                        R.color.color_home1_press))));
        textview_home2_.setBackgroundDrawable(RemoteUtils
                .getInstance()
                .newSelector(
                        RemoteUtils
                                .getInstance()
                                .getShapeDrawble(
                                        5,
                                        5,
                                        5,
                                        5,
                                        context.getResources().getColor(
                                                R.color.color_home2_nor)),
                        RemoteUtils.getInstance().getShapeDrawble(
                                5,
                                5,
                                5,
                                5,
                                context.getResources().getColor(
                                        R.color.color_home2_press))));
        textview_home3_.setBackgroundDrawable(RemoteUtils
                .getInstance()
                .newSelector(
                        RemoteUtils
                                .getInstance()
                                .getShapeDrawble(
                                        5,
                                        5,
                                        5,
                                        5,
                                        context.getResources().getColor(
                                                R.color.color_home3_nor)),
                        RemoteUtils.getInstance().getShapeDrawble(
                                5,
                                5,
                                5,
                                5,
                                context.getResources().getColor(
                                        R.color.color_home3_press))));
        textview_home4_.setBackgroundDrawable(RemoteUtils
                .getInstance()
                .newSelector(
                        RemoteUtils
                                .getInstance()
                                .getShapeDrawble(
                                        5,
                                        5,
                                        5,
                                        5,
                                        context.getResources().getColor(
                                                R.color.color_home4_nor)),
                        RemoteUtils.getInstance().getShapeDrawble(
                                5,
                                5,
                                5,
                                5,
                                context.getResources().getColor(
                                        R.color.color_home4_press))));

        textview_volume_up.setOnClickListener(this);
        textview_volume_down.setOnClickListener(this);
        textview_opt_undefine.setOnClickListener(this);
        textview_opt_undefine2.setOnClickListener(this);
        textview_progam_up.setOnClickListener(this);
        textview_progam_down.setOnClickListener(this);
        textview_home_.setOnClickListener(this);
        textview_home2_.setOnClickListener(this);
        textview_home3_.setOnClickListener(this);
        textview_home4_.setOnClickListener(this);

        // Checking the mode box swaps the number pad in for the navigation pad and scrolls down so
        // the pad is visible.
        checkb_opt_mode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                if (isChecked) { //显示数字键
                    linearLayout_opt_num.setVisibility(View.VISIBLE);
                    linearLayout_opt_nor.setVisibility(View.GONE);

                    scrollToBottom(scrollView_layout, linearLayout_body_);
                } else {
                    linearLayout_opt_num.setVisibility(View.GONE);
                    linearLayout_opt_nor.setVisibility(View.VISIBLE);
                }
            }
        });


        // Each grid entry pairs a label with a value that ItemClickListener parses. The "-/--"
        // entry ("-2") and the custom entry ("-1") hit its default branch and send nothing.
        tvNumlList = new ArrayList<BaseVo>();
        tvNumlList.add(new BaseVo("1", "1"));
        tvNumlList.add(new BaseVo("2", "2"));
        tvNumlList.add(new BaseVo("3", "3"));
        tvNumlList.add(new BaseVo("-/--", "-2"));
        tvNumlList.add(new BaseVo("4", "4"));
        tvNumlList.add(new BaseVo("5", "5"));
        tvNumlList.add(new BaseVo("6", "6"));
        tvNumlList.add(new BaseVo("0", "0"));
        tvNumlList.add(new BaseVo("7", "7"));
        tvNumlList.add(new BaseVo("8", "8"));
        tvNumlList.add(new BaseVo("9", "9"));
        tvNumlList.add(new BaseVo(getString(R.string.v_customdefined), "-1"));
        tvNumGridAdapter = new TvNumGridAdapter(context, R.layout.tvnum_grid_item, tvNumlList);
        tvNumGridAdapter.setTf(typeface);
        gridview_opt_num.setAdapter(tvNumGridAdapter);
        gridview_opt_num.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gridview_opt_num.setOnItemClickListener(new ItemClickListener());
        // Scrolls to the bottom one second after setup, once the grid has had time to lay out.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollToBottom(scrollView_layout, linearLayout_body_);
            }
        }, 1000);


        // Refreshes the electrical if an earlier lookup left it empty. The repeater lookup below
        // needs its repeater uuid.
        if (!RemoteUtils.isEmpty(electricaluuId) && (currentElectrical == null || currentElectrical.isEmpty())) {
            currentElectrical = ElectricalDaoImpl.getInstance().findElectricalByUuId(electricaluuId, SharedPreferencesUtils.getInstance().getUserName());
        }
        currentRepeater = RepearterDaoImpl.getInstance()
                .findRepeaterByUUid(currentElectrical.getRepeateruuId(), SharedPreferencesUtils.getInstance().getUserName());

        // Shows the coloured timing icon when any timing exists for this electrical, the grey one
        // otherwise. onStart repeats this check.
        boolean isExistTiming = TimingEntityDaoImpl.getInstance().isExistByElecuuId(electricaluuId, SharedPreferencesUtils.getInstance().getUserName());
        if (isExistTiming) {
            imageview_timing.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_timing_f)); //定时 图片更换
        }
        else {
            imageview_timing.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_timing_gray)); //定时 图片更换
        }
        imageview_timing.setVisibility(View.VISIBLE);

    }
    /**
     * Lets network callbacks show a toast through message 11, which also closes the progress
     * dialog.
     */
    private void showToastMessage(String message) {
        Message msg = handler.obtainMessage();
        msg.what = 11;
        msg.obj = message;
        handler.sendMessage(msg);
    }

    /**
     * Message 12 puts back the default background 400 ms after a direction key changed it.
     */
    private void resetTVConditionBackground() {
        handler.sendEmptyMessageDelayed(12, 400);
    }

    /**
     * Actions are told apart by their drawable id in the click listener, so each action needs a
     * distinct drawable.
     */
    private void initPopWinData() {
        titlePopup.cleanAction();
        titlePopup.setxnumColumns(3);
        titlePopup.addAction(new ActionItem(this, getString(R.string.v_modify),
                R.drawable.icon_edit_));
        titlePopup.addAction(new ActionItem(this, getString(R.string.v_timing),
                R.drawable.bg_timing_));
        titlePopup.addAction(new ActionItem(this, getString(R.string.v_optdelete),
                R.drawable.icon_delete2));
        titlePopup
                .setItemOnClickListener(new TitlePopup.OnItemOnClickListener() {

                    @Override
                    public void onItemClick(ActionItem item, int position) {
                        if (item.drawableId == R.drawable.icon_edit_) { //修改
                            toUpdateEqument();
                        }
                        else if (item.drawableId == R.drawable.bg_timing_) { //定时
                            // Timings are edited on their own screen; onStart refreshes the timing
                            // icon when this activity is shown again.
                            Intent intent = new Intent(context, TimingListActivity.class);
                            intent.putExtra("electricaluuId", electricaluuId);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            overridePendingTransition(R.anim.text_slide_in_right,
                                    R.anim.text_slide_out_left);
                        }
                        else if (item.drawableId == R.drawable.icon_delete2) {  //删除
                            deleteEqumentConfirm();
                        }
                        else if (item.drawableId == R.drawable.icon_linkage) { //联动
                            Intent intent = new Intent(context, AddOrEditLinkage1Activity.class);
                            intent.putExtra("electricaluuId", electricaluuId);
                            intent.putExtra("repeateruuId", repeateruuId);
                            intent.putExtra("nuid", String.valueOf(currentElectrical == null ? 0 : currentElectrical.getNuid()));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            overridePendingTransition(R.anim.text_slide_in_right,
                                    R.anim.text_slide_out_left);
                        }
                    }
                });

    }

    /**
     * The edit screen receives the uuid under "equmentUUID". onResume then reloads the name and,
     * if the control uuid changed, the library.
     */
    private void toUpdateEqument() {
        Intent intent = new Intent(context, EditEqumentActivity.class);
        intent.putExtra("equmentUUID", electricaluuId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        overridePendingTransition(R.anim.text_slide_in_right,
                R.anim.text_slide_out_left);
    }

    /**
     * On confirmation, the electrical is read into the electrical field before deletion starts.
     * Failure and timeout paths restore the record from this snapshot.
     */
    private void deleteEqumentConfirm() {
        new AlertDialog.Builder(context)
                .setTitle(getString(R.string.t_Prompt))
                .setMessage(getString(R.string.v_confirm_delte))
                .setNegativeButton(getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                .setPositiveButton(getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                electrical = ElectricalDaoImpl.getInstance().findElectricalByUuId(electricaluuId, SharedPreferencesUtils.getInstance().getUserName());
                                remoteEqument(electrical);


                            }
                        }).create().show();

    }

    /**
     * Shows the deleting dialog and builds a request that pairs the repeater with the given
     * electrical under business id 30016. The request's WriteRepeaterVo goes to message 13, which
     * deletes the local record and starts the sync chain.
     */
    private void remoteEqument(Electrical electrical) {

        showProgressDialog(context, getString(R.string.t_Prompt),
                getString(R.string.v_deleteing));

        // Loaded lazily by the intent's repeater uuid; a null result makes the calls below throw.
        if (repeater == null) {
            repeater = RepearterDaoImpl.getInstance()
                    .findRepeaterByUUid(repeateruuId, SharedPreferencesUtils.getInstance().getUserName());
        }
        RepeaterRequestEvent repeaterRequestEvent = new RepeaterRequestEvent();
        repeaterRequestEvent.setClientRequestId(TLVParseUtils.getInstance().byteArrayToShort(XEncryptByteUtil.getInstance().getClientRequestUUID()));

        repeaterRequestEvent.setNewMouleIp(repeater.getRepeaterIp());
        repeaterRequestEvent.setMac(repeater.getRepeaterMac());

        repeaterRequestEvent.setRepeaterUuid(repeater.getRepeateruuId());
        repeaterRequestEvent.setRequestUuid(RemoteUtils.getInstance()
                .getUUID());

        repeaterRequestEvent.setRequestData(new WriteRepeaterVo(repeater, electrical));
        repeaterRequestEvent.setRequestBusinessId(30016);

        Message msg = handler.obtainMessage();
        msg.what = 13;
        msg.obj = repeaterRequestEvent.getRequestData();
        handler.sendMessage(msg);
    }

    /**
     * Choosing a linked device elsewhere closes this screen.
     */
    @Subscriber
    public void onAsyncTaskResult(SelectAssoEqumentEvent event) { //选择联动
        LogUtil.e(this.getClass().getSimpleName() + "选择联动 SelectAssoEqumentEvent()");
        finish();
    }

    /**
     * Receives the result of the device sync started by message 13, 98 or 4498: 88 on success, 84
     * on failure. Integer.valueOf throws on a non-numeric result code; that case is caught and
     * only logged, so the pending timeout ends the wait.
     */
    @Subscriber(tag = "delete_stb_equment")
    public synchronized void onAsyncTaskResult(LocalSyncDoneEvent event) {
        try {
            LogUtil.e("返回:" + event);
            if (event.isSuccess()) {
                handler.sendEmptyMessage(88);
            } else {
                handler.obtainMessage(84, Integer.valueOf(event.getResultCode())).sendToTarget();

            }
        }
        catch (Exception ex) {
            LogUtil.e(Log.getStackTraceString(ex));
        }
    }

    /**
     * Result of the device re-sync started from synRepeaterConfirm: 488 on success, 484 on
     * failure.
     */
    @Subscriber(tag = "tag_delete_stb_equment_confirm")
    public synchronized void onAsyncTaskResultXX(LocalSyncDoneEvent event) {
        try {
            LogUtil.e(">>返回:" + event);
            if (event.isSuccess()) {
                handler.sendEmptyMessage(488);
            } else {
                handler.obtainMessage(484, Integer.valueOf(event.getResultCode())).sendToTarget();
            }
        }
        catch (Exception ex) {
            LogUtil.e(Log.getStackTraceString(ex));
        }
    }

    /**
     * On a 10220 conflict, the user picks which side wins. "Local" sets lastupdatetime to the
     * stored server date and syncs with the first flag true. "Server" clears lastsyntime, sets
     * lastupdatetime to now and syncs with the flag false. Both post under the confirm tag and arm
     * the 50-second 7778 timeout. Without a stored LocalSyncEntity, either button only closes the
     * dialog.
     */
    private void synRepeaterConfirm(String resultCode) {
        if (resultCode != null && "10220".equals(resultCode)) {   //冲突
            new AlertDialog.Builder(this)
                    .setTitle(ChooseSTBControlActivity.this.getString(R.string.t_Prompt))
                    .setMessage(getString(R.string.v_sync_diff))
                    .setNegativeButton(getString(R.string.v_updatef_local),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    LocalSyncEntity localSyncEntity = LocalSyncEntityDaoImpl.getInstance().findObjByAccount(SharedPreferencesUtils.getInstance().getUserName());
                                    if (localSyncEntity != null && !localSyncEntity.isEmpty()) {
                                        String currDateN = RemoteUtils.getInstance().getCurrDateNow();
                                        // The key is the user name followed by
                                        // "_serverlastupdatedate"; when no value is stored, the
                                        // current date is used.
                                        String serverLastUpdate = SharedPreferencesUtils
                                                .getInstance().getStringValByKey(
                                                        SharedPreferencesUtils.getInstance().getUserName() + "_serverlastupdatedate",
                                                        currDateN);
                                        LogUtil.e("currDateN="+currDateN + " serverLastUpdate="+serverLastUpdate);
                                        localSyncEntity.setLastupdatetime(serverLastUpdate);
                                        LocalSyncEntityDaoImpl.getInstance().updateLocalSyncEntity(localSyncEntity);

                                        KstDialogUtil.getInstance().showProgressDialog(ChooseSTBControlActivity.this, 0, "");
                                        EventBus.getDefault().post(new LocalSyncEvent(true, false, "tag_delete_stb_equment_confirm"));
                                        handler.sendEmptyMessageDelayed(7778, 50000);
                                    }

                                }
                            })
                    .setPositiveButton(getString(R.string.v_updatef_server),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    LocalSyncEntity localSyncEntity = LocalSyncEntityDaoImpl.getInstance().findObjByAccount(SharedPreferencesUtils.getInstance().getUserName());
                                    if (localSyncEntity != null && !localSyncEntity.isEmpty()) {
                                        localSyncEntity.setLastsyntime("");
                                        localSyncEntity.setLastupdatetime(RemoteUtils.getInstance().getCurrDateNow());
                                        LocalSyncEntityDaoImpl.getInstance().updateLocalSyncEntity(localSyncEntity);

                                        KstDialogUtil.getInstance().showProgressDialog(ChooseSTBControlActivity.this, 0, "");
                                        EventBus.getDefault().post(new LocalSyncEvent(false, false, "tag_delete_stb_equment_confirm"));
                                        handler.sendEmptyMessageDelayed(7778, 50000);
                                    }
                                }
                            }).create().show();

        }


    }

    /**
     * Result of the timing sync started by message 13: 98 continues with the device sync, 94
     * reports failure.
     */
    @Subscriber(tag = "delete_stb_timing")
    public synchronized void onAsyncTaskResult(LocalSyncTimingDoneEvent event) {
        try {
            LogUtil.e("返回:" + event);
            if (event.isSuccess()) {
                handler.sendEmptyMessage(98);
            } else {
                handler.obtainMessage(94, Integer.valueOf(event.getResultCode())).sendToTarget();

            }
        }
        catch (Exception ex) {
            LogUtil.e(Log.getStackTraceString(ex));
        }
    }

    /**
     * Result of the timing re-sync started from synRepeaterConfirm2: 4498 continues with the
     * device sync, 4494 reports failure.
     */
    @Subscriber(tag = "tag_delete_stb_timing_confirm")
    public synchronized void onAsyncTaskResultXX2(LocalSyncDoneEvent event) {
        try {
            LogUtil.e(">>返回:" + event);
            if (event.isSuccess()) {
                handler.sendEmptyMessage(4498);
            } else {
                handler.obtainMessage(4494, Integer.valueOf(event.getResultCode())).sendToTarget();
            }
        }
        catch (Exception ex) {
            LogUtil.e(Log.getStackTraceString(ex));
        }
    }

    /**
     * Matches synRepeaterConfirm except for the tag "tag_delete_stb_timing_confirm" and the
     * timeout message 447778, so results reach the timing cases.
     */
    private void synRepeaterConfirm2(String resultCode) {
        if (resultCode != null && "10220".equals(resultCode)) {   //冲突
            new AlertDialog.Builder(this)
                    .setTitle(ChooseSTBControlActivity.this.getString(R.string.t_Prompt))
                    .setMessage(getString(R.string.v_sync_diff))
                    .setNegativeButton(getString(R.string.v_updatef_local),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    LocalSyncEntity localSyncEntity = LocalSyncEntityDaoImpl.getInstance().findObjByAccount(SharedPreferencesUtils.getInstance().getUserName());
                                    if (localSyncEntity != null && !localSyncEntity.isEmpty()) {
                                        String currDateN = RemoteUtils.getInstance().getCurrDateNow();
                                        String serverLastUpdate = SharedPreferencesUtils
                                                .getInstance().getStringValByKey(
                                                        SharedPreferencesUtils.getInstance().getUserName() + "_serverlastupdatedate",
                                                        currDateN);
                                        LogUtil.e("currDateN="+currDateN + " serverLastUpdate="+serverLastUpdate);
                                        localSyncEntity.setLastupdatetime(serverLastUpdate);
                                        LocalSyncEntityDaoImpl.getInstance().updateLocalSyncEntity(localSyncEntity);
                                        KstDialogUtil.getInstance().showProgressDialog(ChooseSTBControlActivity.this, 0, "");
                                        EventBus.getDefault().post(new LocalSyncEvent(true, false, "tag_delete_stb_timing_confirm"));
                                        handler.sendEmptyMessageDelayed(447778, 50000);
                                    }

                                }
                            })
                    .setPositiveButton(getString(R.string.v_updatef_server),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    LocalSyncEntity localSyncEntity = LocalSyncEntityDaoImpl.getInstance().findObjByAccount(SharedPreferencesUtils.getInstance().getUserName());
                                    if (localSyncEntity != null && !localSyncEntity.isEmpty()) {
                                        localSyncEntity.setLastsyntime("");
                                        localSyncEntity.setLastupdatetime(RemoteUtils.getInstance().getCurrDateNow());
                                        LocalSyncEntityDaoImpl.getInstance().updateLocalSyncEntity(localSyncEntity);

                                        KstDialogUtil.getInstance().showProgressDialog(ChooseSTBControlActivity.this, 0, "");
                                        EventBus.getDefault().post(new LocalSyncEvent(false, false, "tag_delete_stb_timing_confirm"));
                                        handler.sendEmptyMessageDelayed(447778, 50000);
                                    }
                                }
                            }).create().show();

        }

    }




    /**
     * A repeater going on or offline refreshes currentRepeater. The repeater service is
     * re-initialised one second later through InitRepeaterServiceEvent.
     */
    @Subscriber
    public synchronized void onAsyncTaskResult(RepeaterOnOffEvent event) {
        try {
            currentRepeater = RepearterDaoImpl.getInstance()
                    .findRepeaterByUUid(currentElectrical.getRepeateruuId(), SharedPreferencesUtils.getInstance().getUserName());
            /*** 重新初始化服务 **/
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    EventBus.getDefault().post(new InitRepeaterServiceEvent()); //重新初始化
                }
            }, 1000);
        }
        catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
        }
    }

    /**
     * Accepts 30001 and 30016, plus any id for which isListenerEvent is false. The pending
     * listener entry is removed and the progress dialog closed. A successful result means response
     * code 0x0001 with tag1 0x00: for 30001 it toasts success, and for 30016 it re-sends message
     * 13 with the request data.
     */
    @Subscriber
    public void onAsyncTaskResult(RepeaterResponseEvent event) {
        try {
            LogUtil.e("onAsyncTaskResult>>>>>" + event);
            if (event != null && (event.getRequestBusinessId() == 30001 || event.getRequestBusinessId() == 30016 || !isListenerEvent(event.getRequestBusinessId()))) {
                // After the first response, direct sends are no longer delayed by 500 ms.
                isFirstOpt = false;
                listenerMap.remove(String.valueOf(event.getRequestBusinessId()));
                closeProgressDialog(context);
                switch (event.getRequestBusinessId()) {
                    case 30001:
                        ResultCheckVo resultCheckVoX = TLVParseUtils.getInstance()
                                .getSocketResult((short[]) event.getResponseData(),
                                        event.getResponseDataLen(),
                                        event.getResponseCode(),
                                        event.getResponseMessage() + ":" + event.getConnectStatus().getConnectStatusStr());

                        if (resultCheckVoX != null && resultCheckVoX.getResponseCode() == 0x0001
                                && resultCheckVoX.getTag1() == 0x00) {

                            handler.sendEmptyMessage(6);
                        }
                        else {
                            ToastUtil
                                    .getInstance()
                                    .showToast(
                                            ChooseSTBControlActivity.this,
                                            event.getResponseMessage() + event.getConnectStatus().getConnectStatusStr());
                        }
                        break;
                    case 30016:
                        closeProgressDialog(context);

                        ResultCheckVo resultCheckVoX2 = TLVParseUtils.getInstance()
                                .getSocketResult((short[]) event.getResponseData(),
                                        event.getResponseDataLen(),
                                        event.getResponseCode(),
                                        event.getResponseMessage() + ":" + event.getConnectStatus().getConnectStatusStr());
                        if (resultCheckVoX2 != null && resultCheckVoX2.getResponseCode() == 0x0001 && resultCheckVoX2.getTag1() == 0x00) {

                            Message msg = handler.obtainMessage();
                            msg.what = 13;
                            msg.obj = event.getRequestData();
                            handler.sendMessage(msg);

                        }
                        else {
                            handler.sendEmptyMessage(14);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
        catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
        }

    }


    /**
     * 下载机顶盒码库
     **/
    private void downloadControlCode(String controluuId, String electricaluuId) {
        LogUtil.e("下载码库:controluuId=" + controluuId + " electricaluuId="
                + electricaluuId);

        if (!RemoteUtils.isEmpty(controluuId)) {

            OKHttpXClientUtil hcu = new OKHttpXClientUtil(Config.URL_GET_CONTROL_CODEBYID, OKHttpXClientUtil.METHOD_POST, new OKHttpXClientUtil.NetClientCallback() {
                @Override
                public void execute(int status, String response, List<HttpCookie> cookies) {
                    handler.sendEmptyMessage(2);
                    // With no network, only a toast follows message 2, so downloadCodeFlag stays
                    // 0.
                    if (status == 4) { // 网络未连接
                        showToastMessage(getString(R.string.t_netnotconnected));
                    } else if (status == 1) {

                        JSONObject jo;
                        try {
                            closeProgressDialog(context);
                            jo = JsonUtils.getObject(response);
                            String resultCode = jo.getString("resultCode");
                            // 下载到码库
                            String codeLibrary;

                            if (jo.has("codelibery")) {
                                codeLibrary = jo.getString("codelibery");
                            } else {
                                codeLibrary = "[]";
                            }
                            LogUtil.e("resultCode===" + resultCode);
                            if (resultCode != null && "0".equals(resultCode)) {

                                codeLibrary.length();
                                Message msg = handler.obtainMessage();
                                msg.what = 1;
                                msg.obj = codeLibrary;
                                handler.sendMessage(msg);
                            } else {

                                Message msg = handler.obtainMessage();
                                msg.what = 10;
                                msg.obj = resultCode;
                                handler.sendMessage(msg);
                            }

                        } catch (JSONException e) {
                            // A malformed body leaves the flag at 0, as set by message 2.
                            LogUtil.e(Log.getStackTraceString(e));
                        }
                    } else { //失败
                        LogUtil.e("下载码库失败 status=" + status);
                    }
                }
            });
            hcu.addParam("deviceid", electricaluuId);
            hcu.addParam("codeid", controluuId);

            OkPersistentCookieStore cookieStore = new OkPersistentCookieStore();
            hcu.asyncConnectNew(cookieStore);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            isLoadFinishFlag.set(1);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        try {
            isInputpwdFlag.set(0);
            handler.sendEmptyMessageDelayed(4, 200L);
            // Unlike the send checks, this test does not treat the text "null" as missing.
            if (controlCodeArray == null || "".equalsIgnoreCase(controlCodeArray)) {
                downloadControlCode(controluuId, electricaluuId);
            }
            boolean isExistTiming = TimingEntityDaoImpl.getInstance().isExistByElecuuId(electricaluuId, SharedPreferencesUtils.getInstance().getUserName());
            if (isExistTiming) {
                imageview_timing.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_timing_f)); //定时 图片更换
            }
            else {
                imageview_timing.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_timing_gray)); //定时 图片更换
            }
            imageview_timing.setVisibility(View.VISIBLE);
        }
        catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            LogUtil.e("onResume()electricaluuId=" + electricaluuId);

            if (!RemoteUtils.isEmpty(electricaluuId)) {
                currentElectrical = ElectricalDaoImpl.getInstance().findElectricalByUuId(electricaluuId, SharedPreferencesUtils.getInstance().getUserName());
                if (currentElectrical != null && !currentElectrical.isEmpty()) {

                    textview_fragment_top_name.setText(currentElectrical.getElectricalName());
                    if (currentElectrical.getControluuId() != null
                            && !controluuId.equals(currentElectrical.getControluuId())) { //更新码库
                        controluuId = currentElectrical.getControluuId();

                        controlCodeArray = currentElectrical.getControlCodeArray();
                        initData();

                    }
                }
            }
        }
        catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        handler.removeMessages(4);
        closePopup(remotepwd_popupView);

        if (!RemoteUtils.isEmpty(electricaluuId) && this.isSceneFlag.get() == 0) {
            currentElectrical = ElectricalDaoImpl.getInstance().findElectricalByUuId(electricaluuId, SharedPreferencesUtils.getInstance().getUserName());
            if (currentElectrical != null && !currentElectrical.isEmpty()) {

                currentElectrical.setAirStatusCode(checkb_opt_onoff.isChecked() ? "1" : "0"); //退出时保存机顶盒状态
                ElectricalDaoImpl.getInstance().updateElectrical(currentElectrical);
            }
            LogUtil.e(this.getClass().getSimpleName() + "退出时保存机顶盒状态");
        }


        handler.removeMessages(1);
        handler.removeMessages(2);
        handler.removeMessages(3);
        handler.removeMessages(4);
        handler.removeMessages(5);
        handler.removeMessages(6);
        handler.removeMessages(7);
        handler.removeMessages(8);
        handler.removeMessages(9);
        handler.removeMessages(10);
        handler.removeMessages(11);
        handler.removeMessages(12);
        handler.removeMessages(13);
        handler.removeMessages(14);
        handler.removeMessages(15);
        handler.removeMessages(16);
        handler.removeMessages(17);
    }

    @Override
    protected void onDestroy() {
        // Unregisters from the bus registered in onCreate, so subscribers no longer reach the
        // destroyed activity.
        super.onDestroy();
        LogUtil.ee("=============ondestory()");
        // 取消事件注册
        EventBus.getDefault().unregister(this);
    }

    /**
     * False both before the first popup and after onDismissSearchView has cleared the field.
     */
    public boolean isShowing() {
        return (remotepwdPopup != null && remotepwdPopup.isShowing());
    }

    /****
     * 显示远程密码输入弹窗
     **/
    public void showPopWin() {
        if (isShowing()) {
            remotepwdPopup.dismiss();
        }

        // 判断网络是否连接
        int checkNet = NetUtil.checkNet();
        if (checkNet == -1) {
            ToastUtil.getInstance().showToast(
                    new WeakReference<Context>(context).get(),
                    R.string.net_not_connect);
            return;
        } else {

            LayoutInflater layInflater = getLayoutInflater();
            remotepwd_popupView = layInflater.inflate(R.layout.remote_pwd_popup, null);
            remotepwd_close_ = ((ImageButton) remotepwd_popupView
                    .findViewById(R.id.remotepwd_close_));
            remotepwd_close_.setOnClickListener(this);

            text_remotepwd_name = ((EditText) remotepwd_popupView
                    .findViewById(R.id.text_remotepwd_name));


            remotepwd_btn_cancel = ((Button) remotepwd_popupView
                    .findViewById(R.id.remotepwd_btn_cancel));
            remotepwd_btn_cancel.setOnClickListener(this);

            remotepwd_btn_ok = ((Button) remotepwd_popupView
                    .findViewById(R.id.remotepwd_btn_ok));
            remotepwd_btn_ok.setOnClickListener(this);


            remotepwdPopup = new PopupWindow(remotepwd_popupView,
                    android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                    android.view.ViewGroup.LayoutParams.MATCH_PARENT);

            PopupWindowUtil.initPopup(remotepwdPopup,
                    context.getResources().getDrawable(R.drawable.black_bg));
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing()) {
                        remotepwdPopup
                                .showAtLocation(remotepwd_popupView,
                                        Gravity.CENTER, 0, 0);



                        // Dismissal from any source clears the popup field through
                        // onDismissSearchView.
                        remotepwdPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                onDismissSearchView();
                            }
                        });

                    }
                }
            });

        }
    }

    /**
     * Clearing the field makes isShowing false, so the next showPopWin builds a new popup.
     */
    public void onDismissSearchView() {
        if (remotepwdPopup != null) {
            if(remotepwdPopup.isShowing()) {
                remotepwdPopup.dismiss();
            }
            remotepwdPopup = null;
        }

    }

    /** 关闭popWin */
    public void closePopup(View view) {
        // The view argument is not used; dismissal targets remotepwdPopup.
        dismissSearchView();
    }

    /** 关闭 search popwindow */
    public void dismissSearchView() {
        // The popup's dismiss listener then sets the field to null.
        if (isShowing()) {
            if (remotepwdPopup != null) {
                remotepwdPopup.dismiss();
            }
        }
    }


    /**
     * Formats values as a bracketed, comma-separated list: {1,-2} gives "[1,-2]", an empty array
     * gives "[]", and null gives "".
     */
    private String convertByte2String(short[] srcByte){
        String s = "";
        if (srcByte == null) {

            return s;
        }
        StringBuffer sb = new StringBuffer();
        sb.append("[");
        for (int i = 0 ;i < srcByte.length;i++){
            if (i != srcByte.length -1) {
                sb.append(srcByte[i]).append(",");
            } else {
                sb.append(srcByte[i]);
            }

        }
        sb.append("]");
        s = sb.toString();
        return  s;

    }

    /**
     * Gives the display label stored as a scene item's operation. Codes 47 and 49 give an empty
     * string, and unknown codes give null.
     */
    private String getOpeaterInfo(int keyCode) {
        String returnInfo = null;
        switch (keyCode) {
            case 1: //待机
                returnInfo = getString(R.string.v_standby);
                break;

            case 3: //数字1
                returnInfo = getString(R.string.v_num1);
                break;

            case 5: //数字2
                returnInfo =  getString(R.string.v_num2);
                break;
            case 7: //数字3
                returnInfo = getString(R.string.v_num3);
                break;
            case 9: //数字4
                returnInfo = getString(R.string.v_num4);
                break;
            case 11: //数字5
                returnInfo = getString(R.string.v_num5);
                break;
            case 13: //数字6
                returnInfo = getString(R.string.v_num6);
                break;
            case 15: //数字7
                returnInfo =  getString(R.string.v_num7);
                break;
            case 17: //数字8
                returnInfo =  getString(R.string.v_num8);
                break;
            case 19: //数字9
                returnInfo = getString(R.string.v_num9);
                break;
            case 21: //导视
                returnInfo =  getString(R.string.v_guide);
                break;
            case 23: //数字0
                returnInfo = getString(R.string.v_num0);
                break;
            case 25: //返回
                returnInfo = getString(R.string.v_goback);
                break;
            case 27: //上
                returnInfo =  getString(R.string.v_direct_up);
                break;
            case 29: //左
                returnInfo =  getString(R.string.v_direct_left);
                break;
            case 31: //确定
                returnInfo =  getString(R.string.ok);
                break;
            case 33: //右
                returnInfo = getString(R.string.v_direct_right);
                break;
            case 35: //下
                returnInfo =  getString(R.string.v_direct_down);
                break;
            case 37: //音量＋
                returnInfo =  getString(R.string.v_volum_up);
                break;
            case 39: //音量－
                returnInfo =  getString(R.string.v_volum_down);
                break;
            case 41: //频道＋
                returnInfo =  getString(R.string.v_channel_up);
                break;
            case 43: //频道-
                returnInfo = getString(R.string.v_channel_down);
                break;
            case 45: //菜单
                returnInfo =  getString(R.string.v_menu);
                break;
            case 47: //标注
                returnInfo =  "";
                break;
            case 49: //遥控
                returnInfo =  "";
                break;

            default:
                break;
        }
        return  returnInfo;

    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.image_fragment_top_back) {
            // Outside scene mode, the tab reload is posted 800 ms after finish. That is before
            // finish's 1100 ms cleanup, so it still runs.
            if (this.isSceneFlag.get() != 1) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(new ReloadChangeTabEvent(R.id.layout_bottom_groups1));
                    }
                }, 800);
            }
            finish();
            overridePendingTransition(R.anim.text_slide_in_right,
                    R.anim.text_slide_out_left);

        } else if (viewId == R.id.textview_fragment_right_name) {
            // In normal mode, the menu opens only for the repeater's owner, on the repeater's own
            // Wi-Fi and with the gateway online. If the repeater record is missing or empty, these
            // checks are skipped and the menu opens anyway.
            if (RemoteUtils.isEmpty(sceneFlag)){
                currentRepeater = RepearterDaoImpl
                        .getInstance().findRepeaterByUUid(currentElectrical.getRepeateruuId(), SharedPreferencesUtils.getInstance().getUserName());
                if (currentRepeater != null && !currentRepeater.isEmptyRepeater()) {
                    if (!RemoteUtils
                            .getInstance()
                            .isRepeaterOwner(
                                    SharedPreferencesUtils.getInstance()
                                            .getUserName(),
                                    currentRepeater.getOwnerAccount())) {
                        // 提示 只有默认用户可以参与设置
                        ToastUtil.getInstance().showToast(
                                new WeakReference<Context>(context).get(),
                                R.string.settingNotOwner);
                        return;
                    }
                    // Menu actions need a local link: network available, repeater network type not
                    // 1, and a matching SSID.
                    if (!NetUtil.isNetworkAvailable() || currentRepeater.getNetwork() == 1 || !currentRepeater.getWifiSsId()
                            .equals(RemoteUtils.getInstance().getSSid())
                            ) { // 不是wifi模式,不能控制
                        ToastUtil.getInstance().showToast(
                                new WeakReference<Context>(context).get(),
                                R.string.settingNotWifi);
                        return;
                    }

                    if (currentRepeater.getStatus() == 0) {
                        String msg = ChooseSTBControlActivity.this
                                .getString(R.string.v_gatewayoffline);
                        LogUtil.e(msg);

                        ToastUtil.getInstance().showToast(
                                new WeakReference<Context>(context).get(),
                                this.getString(R.string.v_gatewayoffline));
                        return;
                    }
                }
                titlePopup.show(view);
            } else {
                // Scene mode requires a library, an existing electrical and a chosen key before it
                // builds the item.
                if (RemoteUtils.isEmpty(controlCodeArray)) {
                    ToastUtil.getInstance().showToast(
                            new WeakReference<Context>(context).get(), "码库不存在");
                    return;
                }
                if (!RemoteUtils.isEmpty(electricaluuId)) {
                    currentElectrical = ElectricalDaoImpl.getInstance().findElectricalByUuId(electricaluuId, SharedPreferencesUtils.getInstance().getUserName());
                    if (currentElectrical == null || currentElectrical.isEmpty()) {
                        ToastUtil.getInstance().showToast(
                                new WeakReference<Context>(context).get(), getString(R.string.t_elec_notexist));
                        return;
                    }
                }
                sceneItemEntity = new SceneItemEntity();
                if (keyPressValue.get() == -1) {
                    ToastUtil
                            .getInstance()
                            .showToast(
                                    new WeakReference<Context>(context).get(),
                                    ChooseSTBControlActivity.this
                                            .getString(R.string.v_choiceopt));
                } else {
                    // Scene packets use zero header values, partial mode and the scene flag.
                    // Message 5 is skipped, so nothing is sent to the device.
                    short[] bytesBus = convertBusinessBytesSTBX((short) 0x0000, (short) 0x0000, false, true);
                    if (bytesBus == null) {
                        ToastUtil.getInstance().showToast(
                                new WeakReference<Context>(context).get(), "码库不存在");
                    } else {
                        short[] convert2IRCodebytes = convert2IRCodebytes(bytesBus);


                        if (bytesBus != null) {
                            // The business text is the key code, "|", and the header-free bytes,
                            // for example "27|[...]" for the up key.
                            sceneItemEntity.setElecBusiness(keyPressValue.get() + "|" + convertByte2String(convertBusinessBytesSTB_Orgin()));
                            LogUtil.e("setElecBusiness====" + keyPressValue.get() + "|" + convertByte2String(convertBusinessBytesSTB_Orgin()));
                            sceneItemEntity.setElecOpeator(getOpeaterInfo(keyPressValue.get()));
                            if (linkage != null && linkage.indexOf("_") != -1) {
                                sceneItemEntity.setElecSendByte(convertByte2String(convert2IRCodebytes));
                            } else {
                                sceneItemEntity.setElecSendByte(convertByte2String(bytesBus));
                            }
                            sceneItemEntity.setElectricaluuId(currentElectrical.getElectricaluuId());
                            sceneItemEntity.setMainKeyId(RemoteUtils.getInstance().getUUID());
                            sceneItemEntity.setSceneItemId(RemoteUtils.getInstance().getUUID());
                            sceneItemEntity.setUserAccount(SharedPreferencesUtils.getInstance().getUserName());
                            // The AddSceneEvent is posted 800 ms after finish, within the 1100 ms
                            // before finish clears the handler.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    EventBus.getDefault().post(new AddSceneEvent(sceneItemEntity, linkage));   //刷新数据
                                }
                            }, 800);

                        }
                        finish();
                    }
                }


            }



        } else if (viewId == R.id.remotepwd_btn_cancel) { // 取消
            closePopup(view);
        } else if (viewId == R.id.remotepwd_btn_ok) {
            // An empty password only shows a toast. A non-empty one goes through message 16, which
            // closes the popup and retries the cloud send.
            if (text_remotepwd_name != null
                    && text_remotepwd_name.getText() != null
                    && !"".equalsIgnoreCase(text_remotepwd_name
                    .getText().toString())) {
                remotepwd_value = text_remotepwd_name.getText().toString();

                Message msg = handler.obtainMessage();
                msg.what = 16;
                msg.obj = remotepwd_value;
                handler.sendMessage(msg);
            } else {
                ToastUtil.getInstance().showToast(this,
                        this.getString(R.string.t_inputpwd));
            }
        } else if (viewId == R.id.remotepwd_close_) { // 关闭
            closePopup(remotepwd_popupView);
        } else if (viewId == R.id.imageButton_up) {
            // Each direction key shows its highlight image and queues message 12 to restore the
            // default after 400 ms. It then sets its key code (up 27, left 29, right 33, down 35,
            // OK 31) and sends message 5.
            relativeLayout_opt_main.setBackgroundResource(R.drawable.bg_tv_s_2);
            resetTVConditionBackground();
            keyPressValue.set(27);
            handler.sendEmptyMessage(5);
        } else if (viewId == R.id.imageButton_left) {
            relativeLayout_opt_main.setBackgroundResource(R.drawable.bg_tv_s_5);
            resetTVConditionBackground();
            keyPressValue.set(29);
            handler.sendEmptyMessage(5);
        } else if (viewId == R.id.imageButton_right) {
            relativeLayout_opt_main.setBackgroundResource(R.drawable.bg_tv_s_3);
            resetTVConditionBackground();
            keyPressValue.set(33);
            handler.sendEmptyMessage(5);
        } else if (viewId == R.id.imageButton_bottom) {
            relativeLayout_opt_main.setBackgroundResource(R.drawable.bg_tv_s_4);
            resetTVConditionBackground();
            keyPressValue.set(35);
            handler.sendEmptyMessage(5);
        } else if (viewId == R.id.imageButton_ok) {
            relativeLayout_opt_main.setBackgroundResource(R.drawable.bg_tv_s_1);
            resetTVConditionBackground();
            keyPressValue.set(31);
            handler.sendEmptyMessage(5);
        } else if (viewId == R.id.checkb_opt_onoff) {

            keyPressValue.set(1);
            handler.sendEmptyMessage(5);


        } else if (viewId == R.id.checkb_opt_avtv) {
            keyPressValue.set(21);
            handler.sendEmptyMessage(5);
        } else if (viewId == R.id.checkb_opt_novolume) {
            keyPressValue.set(39);
            handler.sendEmptyMessage(5);
        } else if (viewId == R.id.checkb_opt_back) {
            keyPressValue.set(25);
            handler.sendEmptyMessage(5);
        } else if (viewId == R.id.textview_volume_up) {

            keyPressValue.set(37);
            handler.sendEmptyMessage(5);
        } else if (viewId == R.id.textview_progam_up) {

            keyPressValue.set(41);
            handler.sendEmptyMessage(5);
        } else if (viewId == R.id.textview_volume_down) {

            keyPressValue.set(39);
            handler.sendEmptyMessage(5);
        } else if (viewId == R.id.textview_progam_down) {

            keyPressValue.set(43);
            handler.sendEmptyMessage(5);
        } else if (viewId == R.id.textview_home_) {

            keyPressValue.set(45);
            handler.sendEmptyMessage(5);
        } else if (viewId == R.id.textview_home2_) {

            keyPressValue.set(45);
            handler.sendEmptyMessage(5);
        } else if (viewId == R.id.textview_home3_) {

            keyPressValue.set(45);
            handler.sendEmptyMessage(5);
        } else if (viewId == R.id.textview_home4_) {

            keyPressValue.set(45);
            handler.sendEmptyMessage(5);
        }
    }

    @Override
    public void finish() {
        hideKeyBoard(getWindow().getDecorView());
        if (handler != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    LogUtil.e(getClass().getSimpleName() + " on finish() > remoteCallBackAndMessages ");
                    handler.removeCallbacksAndMessages(null);
                }
            }, 1100);
        }

        super.finish();
    }

    /** 数字键盘 */
    private class ItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            Object obj = parent.getItemAtPosition(position);

            LogUtil.e(this.getClass().getSimpleName() + "ItemClickListener  obj=" + obj);
            if (obj instanceof BaseVo) {
                LogUtil.e("你点击了" + obj);
                BaseVo tmpVo = (BaseVo) obj;
                int numValue = Integer.parseInt(tmpVo.getValue());

                switch (numValue) {
                    case 0:
                        keyPressValue.set(23);
                        handler.sendEmptyMessage(5);
                        break;
                    case 1:
                        keyPressValue.set(3);
                        handler.sendEmptyMessage(5);
                        break;
                    case 2:
                        keyPressValue.set(5);
                        handler.sendEmptyMessage(5);
                        break;
                    case 3:
                        keyPressValue.set(7);
                        handler.sendEmptyMessage(5);
                        break;
                    case 4:
                        keyPressValue.set(9);
                        handler.sendEmptyMessage(5);
                        break;
                    case 5:
                        keyPressValue.set(11);
                        handler.sendEmptyMessage(5);
                        break;
                    case 6:
                        keyPressValue.set(13);
                        handler.sendEmptyMessage(5);
                        break;
                    case 7:
                        keyPressValue.set(15);
                        handler.sendEmptyMessage(5);
                        break;
                    case 8:
                        keyPressValue.set(17);
                        handler.sendEmptyMessage(5);
                        break;
                    case 9:
                        keyPressValue.set(19);
                        handler.sendEmptyMessage(5);
                        break;

                    default:
                        break;
                }
            }
        }
    }

    /**
     * Any checked change, including one made from code while attached, sends message 77777. That
     * case detaches this listener before it sets the checkbox itself.
     */
    class CheckChangeListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            handler.sendEmptyMessage(77777);
        }
    }
}
