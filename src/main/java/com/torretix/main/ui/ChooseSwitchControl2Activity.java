/*
 * Drives the control screen for a two-gang switch. It shows both switch states and the device's
 * warnings, and in scene mode it builds scene commands from the chosen states instead of sending
 * them. A toggle goes through sendControlCode, which posts a RepeaterRequestEvent when the phone
 * shares the gateway's Wi-Fi, or else through forwardControlCode, which posts the command to a
 * forwarding URL with the gateway's remote password. Gateway replies, sync results and device
 * state changes arrive as EventBus subscriptions and are mostly turned into handler messages, so
 * restores, dialogs and redraws run in handleMessage. Deleting the device removes the local
 * record, requests a sync, and re-adds the record if the sync fails or times out.
 */
package com.torretix.main.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torretix.main.BaseApplication;
import com.torretix.main.R;
import com.torretix.main.bus.AddSceneEvent;
import com.torretix.main.bus.EqumentChangeEvent;
import com.torretix.main.bus.EventBus;
import com.torretix.main.bus.InitRepeaterServiceEvent;
import com.torretix.main.bus.LocalSyncDoneEvent;
import com.torretix.main.bus.LocalSyncEvent;
import com.torretix.main.bus.LocalSyncNotEvent;
import com.torretix.main.bus.ReloadChangeTabEvent;
import com.torretix.main.bus.RepeaterOnOffEvent;
import com.torretix.main.bus.RepeaterRequestEvent;
import com.torretix.main.bus.RepeaterResponseEvent;
import com.torretix.main.bus.SelectAssoEqumentEvent;
import com.torretix.main.bus.SwtichStateChangeEvent;
import com.torretix.main.bus.ZwareWarningChangeEvent;
import com.torretix.main.constant.IRemoteConstant;
import com.torretix.main.dao.AppliancestatusDaoImpl;
import com.torretix.main.dao.AssoScenceItemDaoImpl;
import com.torretix.main.dao.ElectricalDaoImpl;
import com.torretix.main.dao.LocalSyncEntityDaoImpl;
import com.torretix.main.dao.RepearterDaoImpl;
import com.torretix.main.dao.TimingEntityDaoImpl;
import com.torretix.main.domain.Appliancestatus;
import com.torretix.main.domain.Electrical;
import com.torretix.main.domain.LocalSyncEntity;
import com.torretix.main.domain.Repeater;
import com.torretix.main.domain.SceneItemEntity;
import com.torretix.main.kstTool.KstDialogUtil;
import com.torretix.main.kstTool.WeakHandlerO;
import com.torretix.main.pojo.ResultCheckVo;
import com.torretix.main.pojo.WriteRepeaterVo;
import com.torretix.main.pojo.X2HttpResultVo;
import com.torretix.main.pojo.X2ReportResultVo;
import com.torretix.main.pojo.X2ResultBaseVo;
import com.torretix.main.task.KstThreadO;
import com.torretix.main.task.TaskItemO;
import com.torretix.main.task.TaskObjectListener;
import com.torretix.main.tlv.TLVParseUtils;
import com.torretix.main.tlv.TLVServiceImpl;
import com.torretix.main.util.Config;
import com.torretix.main.util.EncryptPassword;
import com.torretix.main.util.JsonUtils;
import com.torretix.main.util.LogUtil;
import com.torretix.main.util.NetUtil;
import com.torretix.main.util.PopupWindowUtil;
import com.torretix.main.util.RemoteUtils;
import com.torretix.main.util.SharedPreferencesUtils;
import com.torretix.main.util.ToastUtil;
import com.torretix.main.util.VibratorUtil;
import com.torretix.main.util.XEncryptByteUtil;
import com.torretix.main.util.okhttp.OKHttpXClientUtil;
import com.torretix.main.util.okhttp.OkPersistentCookieStore;
import com.torretix.main.view.ActionItem;
import com.torretix.main.view.TitlePopup;

import java.net.HttpCookie;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.simple.eventbus.Subscriber;

/**
 * Receives clicks for the title bar, the warning button and the password popup's buttons. The two
 * switch checkboxes use XXOnCheckedChangeListener1 and XXOnCheckedChangeListener2 instead, so
 * programmatic setChecked calls can detach them.
 */
public class ChooseSwitchControl2Activity extends BaseActivity implements View.OnClickListener {
    /**
     * Set to this in onCreate and used for toasts, dialogs, progress dialogs and intents
     * throughout, including inside the anonymous callbacks.
     */
    private Context context;
    private TextView image_fragment_top_back, textview_fragment_top_name,
            textview_fragment_right_name;
    private TextView textView_nowtemple,textView_warning;
    private ImageView imageView_temple_icon,imageview_warnicon,imageview_linkage,imageview_timing;
    /**
     * Holds the four actions added by initPopWinData. refreshEnableStatus can replace the first
     * action's icon and title, so the action order matters.
     */
    private TitlePopup titlePopup;// 加号更多内容区域
    /**
     * Filled from Intent extras in onCreate before initData runs. A non-empty sceneFlag puts the
     * screen in scene mode. A linkage value containing an underscore selects optFlag 4 instead of
     * 3 when scene commands are built.
     */
    private String sceneFlag=null,electricaluuId=null,controluuId=null,repeateruuId=null,linkage;
    /**
     * Cached device record. It is reloaded from ElectricalDaoImpl in initData, onResume, onStop,
     * forwardControlCode and the warning-change subscriber, so it picks up renames or changes made
     * on other screens.
     */
    private Electrical xelectrical = null;
    /**
     * Gateway of the device. Its network value, saved Wi-Fi SSID, status and remote password
     * decide which command path is used and whether toggles and settings are allowed.
     */
    private Repeater xrepeater = null;
    /**
     * Becomes 1 when the password popup's OK button is confirmed. onStart resets it to 0, so a
     * typed password is only preferred over the stored one within the current visit.
     */
    private AtomicInteger isInputpwdFlag = new AtomicInteger(0);
    private PopupWindow remotepwdPopup;
    private View remotepwd_popupView = null;
    /**
     * Last command's switch index and node id. forwardControlCode saves them together with ischeck
     * so that message 16 can resend the same command once a password is typed.
     */
    private int index,nuid;
    private ImageButton remotepwd_close_;
    private Button remotepwd_btn_cancel, remotepwd_btn_ok,btn_warning_icon;
    private EditText text_remotepwd_name;
    private CheckBox onoff_checkbox,onoff_checkbox1,onoff_checkbox2,checkbox_select1,checkbox_select2;
    private String remotepwd_value;
    /**
     * 1 in scene mode and 0 otherwise, set by initData from sceneFlag. In scene mode no command is
     * sent, and failed or rejected toggles are not reverted, so the checkboxes simply record the
     * desired state.
     */
    private AtomicInteger isSceneFlag=new AtomicInteger(0);
    /**
     * Extra lock taken inside sendControlCode on top of the method's own monitor. Both serialize
     * command building and dispatch.
     */
    private Object sendOjb=new Object();
    private boolean ischeck;
    private RelativeLayout relativeLayout_opt_main,relativeLayout_warningmsg,relativeLayout_warnicon;
    private SceneItemEntity sceneItemEntity;
    /**
     * Stays true until the first gateway response is accepted. While it is true, the local request
     * is posted 500 ms after the progress dialog is shown rather than immediately.
     */
    private boolean isFirstOpt=true;

    /**
     * Every result path ends here keyed by msg.what. WeakHandlerO supplies getWeakRefObject; when
     * that returns null the message is only logged and dropped, so nothing touches a screen that
     * is gone.
     */
    Handler handler = new WeakHandlerO(this) {
        @Override
        public void handleMessage(Message msg) {
            if (getWeakRefObject() == null) {
                LogUtil.e("####finish   message=" + msg.toString());
                return;
            }
            switch (msg.what) {
                // Posted by showToastMessage from the forwarding callback. It shows the text
                // carried in msg.obj and closes the progress dialog.
                case 11:
                    ToastUtil.getInstance().showToast(context, String.valueOf(msg.obj));
                    closeProgressDialog(context);
                    break;
                case 13: {//本地删除设备并发起同步
                    // Reached from deleteEleConfig and from a successful 30016 gateway reply. The
                    // device row is deleted locally first. LocalSyncNotEvent then requests a sync
                    // whose result returns through the tag_delete_swtich2_equment subscriber as
                    // message 88 or 84.
                    WriteRepeaterVo writeRepeaterVo = (WriteRepeaterVo) msg.obj;
                    KstDialogUtil.getInstance().showProgressDialog(ChooseSwitchControl2Activity.this, 0, "");
                    TimingEntityDaoImpl.getInstance().isExistByElecuuId(writeRepeaterVo.getElectrical().getElectricaluuId(),
                            SharedPreferencesUtils.getInstance().getUserName());
                    ElectricalDaoImpl.getInstance().deleteElectricalByElecUuId(writeRepeaterVo.getElectrical().getElectricaluuId(),
                            SharedPreferencesUtils.getInstance().getUserName());
                    EventBus.getDefault().post(new LocalSyncNotEvent(true, "tag_delete_swtich2_equment"));
                    // Fallback if no sync result comes back within 50 s. Messages 84 and 88 call
                    // removeCallbacksAndMessages(null), which cancels this Runnable, so the
                    // timeout toast and restore only run when neither result arrived.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            closeProgressDialogNew();
                            closeMessageDialog();
                            ToastUtil.getInstance().showToast(context, getString(R.string.t_opttimeout));
                            // electrical is the record captured in deleteEqumentConfirm before the
                            // local delete. Writing it back undoes that delete when the sync gives
                            // no answer.
                            if (electrical != null) {
                                ElectricalDaoImpl.getInstance().addOrUpdateElectrical(electrical);
                            }
                        }
                    }, 50000);
                    break;
                }
                case 14:
                    // Posted when the gateway's 30016 reply is not a success. Only a prompt is
                    // shown; the local record has not been deleted on this path.
                    showMessageDialog(context, getString(R.string.t_Prompt), getString(R.string.t_delete_fail));
                    break;
                // The password popup's OK button lands here. The flag makes forwardControlCode use
                // the typed password instead of the stored one.
                case 16://输入远程密码后重新转发
                    // The popup is closed before retrying, so a second rejection (message 888)
                    // rebuilds a fresh popup rather than stacking on this one.
                    closePopup(remotepwd_popupView);
                    remotepwd_value = (String) msg.obj;
                    isInputpwdFlag.set(1);
                    forwardControlCode(remotepwd_value, 1, index, ischeck, nuid);
                    break;
                case 17:
                    // Sent by the forwarding callback as soon as any HTTP result arrives, closing
                    // the progress dialog ahead of result handling.
                    closeProgressDialog(context);
                    break;
                case 84: {//同步失败
                    handler.removeCallbacksAndMessages(null);
                    KstDialogUtil.getInstance().removeDialog(ChooseSwitchControl2Activity.this);
                    closeProgressDialogNew();
                    closeMessageDialog();
                    String errorCode = String.valueOf(msg.obj);
                    // For 10220 the deleted record is not restored here. synRepeaterConfirm lets
                    // the user choose local or server data and starts a second sync that reports
                    // to 484 or 488. Any other code shows its message and re-adds the record
                    // captured before deletion.
                    if (errorCode != null && "10220".equals(errorCode)) {
                        synRepeaterConfirm(errorCode);
                        break;
                    }
                    ToastUtil.getInstance().showToast(context, IRemoteConstant.getErrorCodeMsg(errorCode));
                    if (electrical != null) {
                        ElectricalDaoImpl.getInstance().addOrUpdateElectrical(electrical);
                    }
                    break;
                }
                case 88://同步成功
                    // Sync succeeded. EqumentChangeEvent is posted 500 ms later. finish() delays
                    // its own handler purge by 1100 ms, so this Runnable still fires after the
                    // screen closes.
                    handler.removeCallbacksAndMessages(null);
                    KstDialogUtil.getInstance().removeDialog(ChooseSwitchControl2Activity.this);
                    closeProgressDialogNew();
                    closeMessageDialog();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            EventBus.getDefault().post(new EqumentChangeEvent());
                        }
                    }, 500);
                    finish();
                    overridePendingTransition(R.anim.text_slide_in_right,R.anim.text_slide_out_left);
                    break;
                case 101: {
                    String resultCode = String.valueOf(msg.obj);
                    // Error result from the forwarding server. Code 10012 triggers relogin instead
                    // of a toast; other codes are mapped to text by
                    // IRemoteConstant.getErrorCodeMsg.
                    if (resultCode != null && "10012".equals(resultCode)) {
                        relogin(context);
                        break;
                    }
                    ToastUtil.getInstance().showToast(context, IRemoteConstant.getErrorCodeMsg(resultCode));
                    break;
                }
                case 210://开关1控制失败，恢复状态
                    // Gateway rejected the switch 1 command. The checkbox is flipped back with its
                    // listener detached, so the revert sends no new command. In scene mode the box
                    // keeps the user's choice. The background is then redrawn from the checkbox
                    // states.
                    if (isSceneFlag.get() != 1) {
                        boolean xisCheck = !onoff_checkbox1.isChecked();
                        onoff_checkbox1.setOnCheckedChangeListener(null);
                        onoff_checkbox1.setChecked(xisCheck);
                        onoff_checkbox1.setOnCheckedChangeListener(xxOnCheckedChangeListener1);
                    }
                    changeBackImage();
                    break;
                case 211:
                    // Gateway confirmed the switch 1 command; the checkboxes already show the new
                    // state, so only the background image is recomputed.
                    changeBackImage();
                    break;
                case 220://开关2控制失败，恢复状态
                    // Same restore as 210, for switch 2 and its own listener.
                    if (isSceneFlag.get() != 1) {
                        boolean xisCheck = !onoff_checkbox2.isChecked();
                        onoff_checkbox2.setOnCheckedChangeListener(null);
                        onoff_checkbox2.setChecked(xisCheck);
                        onoff_checkbox2.setOnCheckedChangeListener(xxOnCheckedChangeListener2);
                    }
                    changeBackImage();
                    break;
                case 221:
                    // Gateway confirmed the switch 2 command; redraw the background only.
                    changeBackImage();
                    break;
                case 484: {
                    // Failure of the confirm sync started from synRepeaterConfirm. It is handled
                    // like 84, but 10220 is not offered again: the error is shown and the deleted
                    // record is written back.
                    handler.removeCallbacksAndMessages(null);
                    KstDialogUtil.getInstance().removeDialog(ChooseSwitchControl2Activity.this);
                    closeProgressDialogNew();
                    closeMessageDialog();
                    String errorCode = String.valueOf(msg.obj);
                    ToastUtil.getInstance().showToast(context, IRemoteConstant.getErrorCodeMsg(errorCode));
                    if (electrical != null) {
                        ElectricalDaoImpl.getInstance().addOrUpdateElectrical(electrical);
                    }
                    break;
                }
                case 488:
                    // Confirm sync succeeded. It closes the screen with the same delayed
                    // EqumentChangeEvent as 88.
                    handler.removeCallbacksAndMessages(null);
                    KstDialogUtil.getInstance().removeDialog(ChooseSwitchControl2Activity.this);
                    closeProgressDialogNew();
                    closeMessageDialog();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            EventBus.getDefault().post(new EqumentChangeEvent());
                        }
                    }, 500);
                    finish();
                    overridePendingTransition(R.anim.text_slide_in_right,R.anim.text_slide_out_left);
                    break;
                case 888:
                    // The forwarding server answered 10007, so the password popup is opened for
                    // the user to type the remote password.
                    showPopWin();
                    break;
                case 4545: {//保存远程密码
                    String remotePwd = (String) msg.obj;
                    // Persists a typed remote password on the gateway record, reloading the record
                    // first if the cache is empty. The forwarding callback sends this after
                    // success and after errors other than 10007, so a password rejected with 10007
                    // is not stored.
                    if (remotePwd != null && !RemoteUtils.isEmpty(remotePwd)) {
                        if (xrepeater == null || xrepeater.isEmptyRepeater()) {
                            xrepeater = RepearterDaoImpl.getInstance().findRepeaterByUUid(repeateruuId,SharedPreferencesUtils.getInstance().getUserName());
                        }
                        xrepeater.setRemotePwd(remotePwd);
                        RepearterDaoImpl.getInstance().updateRepeater(xrepeater);
                    }
                    break;
                }
                case 7778://同步超时
                    // Posted 50 s after synRepeaterConfirm starts the confirm sync. A 484 or 488
                    // result clears it first with removeCallbacksAndMessages, so this only runs
                    // when no result came back; it then restores the deleted record.
                    handler.removeCallbacksAndMessages(null);
                    KstDialogUtil.getInstance().removeDialog(ChooseSwitchControl2Activity.this);
                    closeProgressDialogNew();
                    closeMessageDialog();
                    ToastUtil.getInstance().showToast(context, getString(R.string.t_sync_timeout));
                    if (electrical != null) {
                        ElectricalDaoImpl.getInstance().addOrUpdateElectrical(electrical);
                    }
                    break;
                case 999999998:
                    // Forwarding succeeded. Only the checkbox path sends resId 999999999; the
                    // popup retry passes 1, so after a retry the background is not redrawn here.
                    if (String.valueOf(msg.obj).equals("999999999")) {
                        changeBackImage();
                    }
                    break;
                case 999999999:
                    // Forwarding failed. Both branches reload the stored statuses through
                    // initButtonAndBackImage, which overwrites the toggled checkbox. Its first
                    // argument only goes to the log. Example: a failed toggle in control mode
                    // passes 999999999, while a failed popup retry with resId 1 passes 999992.
                    if (String.valueOf(msg.obj).equals("999999999") && isSceneFlag.get() != 1) {
                        initButtonAndBackImage(999999999, 0);
                        break;
                    }
                    initButtonAndBackImage(999992, 0);
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Another screen reported a linkage selection; this screen simply closes.
     */
    @Subscriber
    public void onAsyncTaskResult(SelectAssoEqumentEvent event) {
        LogUtil.e(getClass().getSimpleName()+"选择联动 SelectAssoEqumentEvent()");
        finish();
    }

    /**
     * 同步结果通知
     *
     * @param event
     */
    @Subscriber(tag = "tag_delete_swtich2_equment")
    public synchronized void onAsyncTaskResult(LocalSyncDoneEvent event) {
        // Only events posted with the tag used by message 13 arrive here. They are turned into
        // handler message 88, or into 84 carrying the result code, so restore and dialog logic
        // runs in handleMessage.
        try {
            LogUtil.e("返回:" + event);
            if (event.isSuccess()) {
                handler.sendEmptyMessage(88);
            } else {
                handler.obtainMessage(84, event.getResultCode()).sendToTarget();
            }
        } catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
        }
    }

    /**
     * 同步结果通知
     *
     * @param event
     */
    @Subscriber(tag = "tag_delete_swtich2_equment_confirm")
    public synchronized void onAsyncTaskResultXX(LocalSyncDoneEvent event) {
        // Receives the result of the sync restarted by synRepeaterConfirm, which uses its own tag.
        // It maps success to 488 and failure to 484 with the result code.
        try {
            LogUtil.e(">>返回:" + event);
            if (event.isSuccess()) {
                handler.sendEmptyMessage(488);
            } else {
                handler.obtainMessage(484, event.getResultCode()).sendToTarget();
            }
        } catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
        }
    }

    private void synRepeaterConfirm(final String resultCodeX) {
        // Asks whether local or server data should win after a 10220 sync error. Both choices
        // rewrite the account's LocalSyncEntity, show a progress dialog, post a new LocalSyncEvent
        // on the confirm tag and schedule the 7778 timeout. If no LocalSyncEntity exists for the
        // account, the dialog closes and nothing else happens.
        if (resultCodeX != null && "10220".equals(resultCodeX)) {
            new AlertDialog.Builder(context)
                    .setTitle(getString(R.string.t_Prompt))
                    .setMessage(getString(R.string.v_sync_diff))
                    .setNegativeButton(getString(R.string.v_updatef_local), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            LocalSyncEntity localSyncEntity = LocalSyncEntityDaoImpl.getInstance().findObjByAccount(
                                    SharedPreferencesUtils.getInstance().getUserName());
                            // Local-wins choice: lastupdatetime becomes the server's last update
                            // date, stored in preferences under the user name plus
                            // _serverlastupdatedate, or the current date when that key is missing.
                            // The sync is then requested with true as its first argument.
                            if (localSyncEntity != null && !localSyncEntity.isEmpty()) {
                                String currDateN = RemoteUtils.getInstance().getCurrDateNow();
                                String serverLastUpdate = SharedPreferencesUtils.getInstance().getStringValByKey(
                                        SharedPreferencesUtils.getInstance().getUserName()
                                                + "_serverlastupdatedate", currDateN);
                                LogUtil.e("currDateN=" + currDateN + " serverLastUpdate=" + serverLastUpdate + "");
                                localSyncEntity.setLastupdatetime(serverLastUpdate);
                                LocalSyncEntityDaoImpl.getInstance().updateLocalSyncEntity(localSyncEntity);
                                KstDialogUtil.getInstance().showProgressDialog(context, 0, "");
                                //重新发起同步请求
                                EventBus.getDefault().post(new LocalSyncEvent(true, false, "tag_delete_swtich2_equment_confirm"));
                                // Fallback in case the confirm subscriber never gets a result; 484
                                // or 488 clear it.
                                handler.sendEmptyMessageDelayed(7778, 50000);
                            }
                        }
                    })
                    .setPositiveButton(getString(R.string.v_updatef_server), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            LocalSyncEntity localSyncEntity = LocalSyncEntityDaoImpl.getInstance().findObjByAccount(
                                    SharedPreferencesUtils.getInstance().getUserName());
                            // Server-wins choice: lastsyntime is cleared and lastupdatetime is set
                            // to now before a sync is requested with false as its first argument.
                            if (localSyncEntity != null && !localSyncEntity.isEmpty()) {
                                localSyncEntity.setLastsyntime("");
                                localSyncEntity.setLastupdatetime(RemoteUtils.getInstance().getCurrDateNow());
                                LocalSyncEntityDaoImpl.getInstance().updateLocalSyncEntity(localSyncEntity);
                                KstDialogUtil.getInstance().showProgressDialog(context, 0, "");
                                //重新发起同步请求
                                EventBus.getDefault().post(new LocalSyncEvent(false, false, "tag_delete_swtich2_equment_confirm"));
                                handler.sendEmptyMessageDelayed(7778, 50000);
                            }
                        }
                    })
                    .create().show();
        }
    }

    /**
     * A device warning changed elsewhere. The device and its stored status are reloaded, and the
     * warning area is redrawn with the stored status and enable status. Nothing is redrawn when no
     * status row exists.
     */
    @Subscriber
    public void onAsyncTaskResult(ZwareWarningChangeEvent event) {
        LogUtil.e(getClass().getSimpleName()+ " ZwareWarningChangeEvent()");
        xelectrical = ElectricalDaoImpl.getInstance().findElectricalByUuId(electricaluuId,SharedPreferencesUtils.getInstance().getUserName());
        Appliancestatus tmpAppliancestatus = AppliancestatusDaoImpl.getInstance().findAppStatusById(SharedPreferencesUtils.getInstance().getUserName(),
                xelectrical.getRepeateruuId(), xelectrical.getElectricalType(),xelectrical.getNuid());
        LogUtil.e("tmpAppliancestatus=" + tmpAppliancestatus);
        if (tmpAppliancestatus != null && !tmpAppliancestatus.isEmpty()) {
            initButtonAndBackImage(tmpAppliancestatus.getStatus(),tmpAppliancestatus.getEnablestatus());
        }
    }


    @Subscriber
    public void onAsyncTaskResult(SwtichStateChangeEvent event) {
        try {
            // Only events for derviceType_switch_key8 devices are applied; any other device type
            // is logged and ignored.
            if(!event.getDevicetype().equals(IRemoteConstant.derviceType_switch_key8)){
                LogUtil.e("非二位开关操作");
            }else {
                // The array stays empty when the event carries no statuses, so the length check
                // below skips all updates.
                JSONArray stateArrayCode=new JSONArray();
                if(!RemoteUtils.isEmpty(event.getStatuses())){
                    stateArrayCode= JsonUtils.getArray(event.getStatuses());
                }
                // Needs at least two entries, one per switch, with 255 meaning on and 0 meaning
                // off. Example: statuses "[255,0]" ticks switch 1, clears switch 2 and selects the
                // switch2_1open background. Any other value leaves that checkbox unchanged, and
                // the background changes only for the four on/off pairs.
                if(stateArrayCode!=null&&stateArrayCode.length()>1){
                    int status0 = Integer.parseInt(stateArrayCode.get(0).toString());
                    int status1 = Integer.parseInt(stateArrayCode.get(1).toString());
                    if(status0==255&&!onoff_checkbox1.isChecked()){
                        // The listener is detached while the state coming from the device is
                        // applied, so mirroring it does not send a command back.
                        onoff_checkbox1.setOnCheckedChangeListener(null);
                        onoff_checkbox1.setChecked(true);
                        onoff_checkbox1.setOnCheckedChangeListener(xxOnCheckedChangeListener1);
                    }else if(status0==0&&onoff_checkbox1.isChecked()){
                        onoff_checkbox1.setOnCheckedChangeListener(null);
                        onoff_checkbox1.setChecked(false);
                        onoff_checkbox1.setOnCheckedChangeListener(xxOnCheckedChangeListener1);
                    }
                    if(status1==255&&!onoff_checkbox2.isChecked()){
                        onoff_checkbox2.setOnCheckedChangeListener(null);
                        onoff_checkbox2.setChecked(true);
                        onoff_checkbox2.setOnCheckedChangeListener(xxOnCheckedChangeListener2);
                    }else if(status1==0&&onoff_checkbox2.isChecked()){
                        onoff_checkbox2.setOnCheckedChangeListener(null);
                        onoff_checkbox2.setChecked(false);
                        onoff_checkbox2.setOnCheckedChangeListener(xxOnCheckedChangeListener2);
                    }
                    if (status0 == 0 && status1 == 0) {
                        relativeLayout_opt_main.setBackgroundResource(R.drawable.switch2_close);
                    } else if (status0 == 0 && status1 == 255) {
                        relativeLayout_opt_main.setBackgroundResource(R.drawable.switch2_2open);
                    } else if (status0 == 255 && status1 == 0) {
                        relativeLayout_opt_main.setBackgroundResource(R.drawable.switch2_1open);
                    } else if (status0 == 255 && status1 == 255) {
                        relativeLayout_opt_main.setBackgroundResource(R.drawable.switch2_open);
                    }
                }
            }
        }catch (Exception e){
            LogUtil.e(Log.getStackTraceString(e));
        }
    }

    //发送控制命令
    private synchronized boolean sendControlCode(int index, boolean ischeck, int nuid,int resId) {
        // Builds an on/off command and sends it either to the gateway on the local network or
        // through forwardControlCode. It returns true once a request is dispatched and false when
        // there is no network or the screen is in scene mode. The checkbox listeners revert the
        // toggle on false outside scene mode. Results arrive later as a RepeaterResponseEvent or
        // as forwarding handler messages.
        synchronized (sendOjb) {
            XEncryptByteUtil byteUtil = new XEncryptByteUtil();
            // The two generated shorts serve as systemId and randomId inside the command. The
            // pair, converted by byteArrayToShort, also becomes the request's client id.
            short[] liuSByte = byteUtil.getClientRequestUUID();
            short systemId = liuSByte[0], randomId =liuSByte[1];
            short[] bytesBus = convertBusinessBytesX(index, ischeck, nuid, systemId, randomId, true, false,2);
            if (!NetUtil.isNetworkAvailable()) {
                ToastUtil.getInstance().showToast(context, getString(R.string.t_netnotconnected));
                return false;
            } else {
                // In scene mode nothing is sent; the checkbox keeps the desired state for the
                // scene command built in onClick.
                if (isSceneFlag.get() == 1) {
                    return false;
                } else {
                    // The local path is used only when the gateway's network value is not 1 and
                    // its saved Wi-Fi SSID equals the phone's current SSID. Anything else goes to
                    // forwardControlCode, which needs a remote password.
                    if (xrepeater.getNetwork()!= 1 && xrepeater.getWifiSsId().equals(RemoteUtils.getInstance().getSSid())) {
                        //如果同一个路由器下
                        final RepeaterRequestEvent repeaterRequestEvent = new RepeaterRequestEvent();
                        repeaterRequestEvent.setClientRequestId(TLVParseUtils.getInstance().byteArrayToShort(liuSByte));
                        if(xrepeater==null||xrepeater.isEmptyRepeater()){
                            xrepeater = RepearterDaoImpl.getInstance().findRepeaterByUUid(repeateruuId,SharedPreferencesUtils.getInstance().getUserName());
                        }
                        repeaterRequestEvent.setNewMouleIp(xrepeater.getRepeaterIp());
                        repeaterRequestEvent.setMac(xrepeater.getRepeaterMac());
                        repeaterRequestEvent.setRepeaterUuid(repeateruuId);
                        repeaterRequestEvent.setRequestUuid(""+resId);
                        // The command bytes are first escaped by replaceCharacterByte and then
                        // framed with a header and footer by addHeadAndFoot2Byte. The framed bytes
                        // become the request data.
                        Short[] toByte = new XEncryptByteUtil().replaceCharacterByte(XEncryptByteUtil.getInstance().toObjects(bytesBus));
                        LogUtil.e("转义后:" + TLVParseUtils.getInstance().toHexString(toByte));
                        Short[] addHFByte = new XEncryptByteUtil().addHeadAndFoot2Byte(toByte);
                        LogUtil.e("加包头包尾后:" + TLVParseUtils.getInstance().toHexString(addHFByte));
                        repeaterRequestEvent.setRequestData(XEncryptByteUtil.getInstance().toPrimitives(addHFByte));
                        switch (index) {
                            case 1://开关1
                                repeaterRequestEvent.setRequestBusinessId(IRemoteConstant.request_business_openorcloseazware_chooseswitchcontrolactivity2_1);
                                // The business ids set here are the ids the
                                // RepeaterResponseEvent subscriber switches on. A response is
                                // matched to switch 1 or switch 2 by this id, not by the client
                                // request id.
                                listenerMap.put("400008", 400008);
                                break;
                            case 2://开关2
                                repeaterRequestEvent.setRequestBusinessId(IRemoteConstant.request_business_openorcloseazware_chooseswitchcontrolactivity2_2);
                                listenerMap.put("400009", 400009);
                                break;
                        }
                        // Any earlier progress dialog is closed before the send prompt is shown;
                        // RepeaterResponseEvent closes it again when a reply arrives.
                        closeProgressDialog(context);
                        showProgressDialog(context, getString(R.string.t_Prompt), getString(R.string.t_sendctrlcode));
                        // The event is posted from the handler, 500 ms late on the first command
                        // of this visit and immediately afterwards.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                EventBus.getDefault().post(repeaterRequestEvent);
                            }
                        }, isFirstOpt?500:0);
                        return true;
                    } else {
                        // The 999999999 resId from the checkbox listeners is passed on, so
                        // forwarding results reach handler cases 999999998 and 999999999 with that
                        // id.
                        return forwardControlCode(null, resId,index, ischeck, nuid);
                    }
                }
            }
        }
    }

    private void showToastMessage(final String message) {
        // Routes a toast through message 11 so it is shown from the handler, and also closes the
        // progress dialog there.
        Message msg = handler.obtainMessage();
        msg.what = 11;
        msg.obj = message;
        handler.sendMessage(msg);
    }

    //转发接口
    private boolean forwardControlCode(final String remotepwd_value, final int resId,int index, boolean ischeck, int nuid) {
        // Sends a command through the forwarding server and reports the outcome via handler
        // messages. It returns true when the HTTP request starts, and false for scene mode, no
        // network, a missing command, or no usable password, which opens the password popup. The
        // command arguments are stored in fields first so a password retry from message 16 can
        // repeat this exact call.
        this.index = index;
        this.ischeck = ischeck;
        this.nuid = nuid;
        LogUtil.e("index=" + index + " ischeck=" + ischeck + " nuid=" + nuid);
        final String remotepwd_valueXXYY = remotepwd_value;
        // The cached device record is reloaded only when it is missing or empty.
        if (!RemoteUtils.isEmpty(electricaluuId) && (xelectrical == null || xelectrical.isEmpty())) {
            xelectrical = ElectricalDaoImpl.getInstance().findElectricalByUuId(electricaluuId,SharedPreferencesUtils.getInstance().getUserName());
        }
        if (xelectrical != null && !xelectrical.isEmpty()) {
            // The gateway is looked up again from the device's repeater uuid on every call,
            // replacing the cached xrepeater.
            xrepeater = RepearterDaoImpl.getInstance().findRepeaterByUUid(xelectrical.getRepeateruuId(),SharedPreferencesUtils.getInstance().getUserName());
            if (xrepeater != null && !xrepeater.isEmptyRepeater()) {
                //如果是wan则走转发接口
                String deviceid = xrepeater.getRepeateruuId();
                String password = xrepeater.getRemotePwd();
                // The typed password takes precedence over the stored one once the popup's OK
                // button set the flag in this visit.
                if (isInputpwdFlag.get() == 1 && !RemoteUtils.isEmpty(remotepwd_value)) {
                    password = remotepwd_value;
                }
                if (isSceneFlag.get() == 1) {
                    return false;
                } else {
                    // && binds tighter than ||, so the request goes ahead when the phone is on the
                    // gateway's LAN or when a password is known. Off the LAN with no password, the
                    // popup is shown and false is returned, so the caller reverts the toggle.
                    if (xrepeater.getNetwork()!= 1 && xrepeater.getWifiSsId().equals(RemoteUtils.getInstance().getSSid()) || !RemoteUtils.isEmpty(password)) {
                        if (!NetUtil.isNetworkAvailable()) {
                            ToastUtil.getInstance().showToast(context, getString(R.string.t_netnotconnected));
                            return false;
                        } else {
                            final XEncryptByteUtil byteUtil = new XEncryptByteUtil();
                            short[] liuSByte = byteUtil.getClientRequestUUID();
                            short systemId = liuSByte[0];
                            // On this path the second id value is fixed at 0x01 instead of taken
                            // from the generated pair.
                            byte randomId = 0x01;
                            short[] bytesBus=convertBusinessBytesX(index, ischeck, nuid, systemId, randomId, true, false,2);
                            // convertBusinessBytesX returns null only when a command builder
                            // threw.
                            if (bytesBus == null) {
                                ToastUtil.getInstance().showToast(context, "码库不存在");
                                return false;
                            } else {
                                short[] convert2IRCodebytes = bytesBus;
                                if (convert2IRCodebytes != null) {
                                    StringBuffer irCodeBuff = new StringBuffer("[");
                                    // The payload omits the first four values and the last one.
                                    // Example: with eight values v0 to v7, i runs 4, 5 and 6 and
                                    // breaks at 6, which gives "[v4,v5,v6]".
                                    for (int i = 4; i < convert2IRCodebytes.length; i++) {
                                        if (i == convert2IRCodebytes.length - 1 - 1) {
                                            irCodeBuff.append(convert2IRCodebytes[i]);
                                            break;
                                        } else {
                                            irCodeBuff.append(convert2IRCodebytes[i]).append(",");
                                        }
                                    }
                                    irCodeBuff.append("]");
                                    String infraredcode = irCodeBuff.toString();
                                    // The encrypted password bytes are rendered as a signed
                                    // decimal list such as "[12,-5,33]". This string only goes to
                                    // the log; the password parameter below is sent as held.
                                    byte[] pwdEncrybyte = EncryptPassword.encrypt(String.valueOf(password));
                                    StringBuffer pwdEncyBuff = new StringBuffer("[");
                                    for (int i = 0; i < pwdEncrybyte.length; i++) {
                                        if (i == pwdEncrybyte.length - 1) {
                                            pwdEncyBuff.append(pwdEncrybyte[i]);
                                        } else {
                                            pwdEncyBuff.append(pwdEncrybyte[i]).append(",");
                                        }
                                    }
                                    pwdEncyBuff.append("]");
                                    String encyPwd = pwdEncyBuff.toString();
                                    LogUtil.e(getClass().getSimpleName()+" 转发zware控制命令 deviceid=" + deviceid + " zwavecommand=" + infraredcode);
                                    LogUtil.e(getClass().getSimpleName() + " 加密后为:" + encyPwd);
                                    OKHttpXClientUtil hcu = new OKHttpXClientUtil(Config.URL_FORWARD_CONTROLCODE,
                                            OKHttpXClientUtil.METHOD_POST, new OKHttpXClientUtil.NetClientCallback() {
                                        // Handles the forwarding response. Every failure sends
                                        // 999999999 with resId so the checkboxes reload from
                                        // stored state; success sends 999999998. A typed password
                                        // is stored through message 4545 except when the server
                                        // answered 10007.
                                        @Override
                                        public void execute(int status, String response, List<HttpCookie> cookies) {
                                            handler.sendEmptyMessage(17);
                                            closeProgressDialog(context);
                                            LogUtil.e("response===" + response);
                                            // Status 4 is treated as no network connection and
                                            // status 1 as a body to parse. Any other status is
                                            // treated as a failed control.
                                            if (status == 4) {
                                                showToastMessage(getString(R.string.t_netnotconnected));
                                                handler.obtainMessage(999999999, ""+resId).sendToTarget();
                                            } else {
                                                if (status == 1) {
                                                    try {
                                                        // The body must be a JSON object with a resultCode
                                                        // string; a parse error lands in the catch below and
                                                        // is treated as a failed control.
                                                        String resultCode = JsonUtils.getObject(response).getString("resultCode");
                                                        LogUtil.e("resultCode===" + resultCode);
                                                        if (resultCode != null && "0".equals(resultCode)) {
                                                            showToastMessage(getString(R.string.v_ctrlfromnetok));
                                                            handler.obtainMessage(999999998, ""+resId).sendToTarget();
                                                            if (!RemoteUtils.isEmpty(remotepwd_valueXXYY)) {
                                                                Message msg = handler.obtainMessage();
                                                                msg.what = 4545;
                                                                msg.obj = remotepwd_valueXXYY;
                                                                handler.sendMessage(msg);
                                                            }
                                                        } else {
                                                            // 10007 marks a wrong password. The checkboxes are
                                                            // reloaded and message 888 reopens the password
                                                            // popup; the typed password is not saved.
                                                            if (resultCode.equals("10007")) {//密码错误，提示需要输入密码
                                                                showToastMessage(getString(R.string.t_passwd_error));
                                                                handler.obtainMessage(999999999, ""+resId).sendToTarget();
                                                                handler.obtainMessage(888).sendToTarget();
                                                                return;
                                                            } else {
                                                                // Other codes go to message 101, which handles
                                                                // relogin for 10012. The password is still saved,
                                                                // since the server did not reject it as wrong.
                                                                handler.obtainMessage(999999999, ""+resId).sendToTarget();
                                                                Message msg = handler.obtainMessage();
                                                                msg.what = 101;
                                                                msg.obj = resultCode;
                                                                handler.sendMessage(msg);
                                                                if (!RemoteUtils.isEmpty(remotepwd_valueXXYY)) {
                                                                    Message xmsg = handler.obtainMessage();
                                                                    xmsg.what = 4545;
                                                                    xmsg.obj = remotepwd_valueXXYY;
                                                                    handler.sendMessage(xmsg);
                                                                }
                                                                return;
                                                            }
                                                        }
                                                    } catch (Exception e) {
                                                        LogUtil.e(Log.getStackTraceString(e));
                                                        handler.obtainMessage(999999999, ""+resId).sendToTarget();
                                                        showToastMessage(getString(R.string.v_ctrlfromnetfail));
                                                    }
                                                } else {
                                                    handler.obtainMessage(999999999, ""+resId).sendToTarget();
                                                    showToastMessage(getString(R.string.v_ctrlfromnetfail));
                                                }
                                                closeProgressDialog(context);
                                            }
                                        }
                                    });
                                    // The password is sent as held, not the encrypted form built
                                    // above. deviceid is the gateway's uuid, and zwavecommand is
                                    // the bracketed payload.
                                    hcu.addParam("password", password);
                                    hcu.addParam("deviceid", deviceid);
                                    hcu.addParam("zwavecommand", infraredcode);
                                    showProgressDialog(context, getString(R.string.t_Prompt), getString(R.string.v_ctrlfromneting));
                                    final OkPersistentCookieStore cookieStore = new OkPersistentCookieStore();
                                    // The request runs asynchronously, so true here only means it
                                    // was started; the outcome arrives in the callback above.
                                    hcu.asyncConnectNew(cookieStore);
                                    return true;
                                } else {
                                    ToastUtil.getInstance().showToast(context, getString(R.string.v_codeerror2));
                                    return false;
                                }
                            }
                        }
                    } else {
                        // No LAN and no password: any open popup is closed and a fresh one is
                        // shown to ask for the remote password.
                        closePopup(remotepwd_popupView);
                        showPopWin();
                        return false;
                    }
                }
            } else {
                ToastUtil.getInstance().showToast(context, getString(R.string.t_repetear_notexist));
            }
        } else {
            ToastUtil.getInstance().showToast(context, getString(R.string.t_elec_notexist));
        }
        return false;
    }

    //业务转码
    private short[] convertBusinessBytesX(int index, boolean ischeck, int nuid, short ipBytes1, short ipBytes2, boolean isFullMode,boolean isScence,int optFlag) {
        // Builds the TLV command for one switch. index 1, 2 or 3 selects the switch, ischeck
        // chooses open or close, and any other index falls back to opening switch 1. The remaining
        // arguments pass straight to the TLVServiceImpl builders. Any exception is logged and
        // turns into a null result, which forwardControlCode reports with a toast.
        short[] ss;
        try {
            LogUtil.e("index==" + index+" username= "+SharedPreferencesUtils.getInstance().getUserName());
            switch (index) {
                case 1://开关1
                    if(ischeck) {
                        ss = XEncryptByteUtil.getInstance().toPrimitives(TLVServiceImpl.getInstance().toBuilderOpenSwitch1(SharedPreferencesUtils.getInstance().getUserName(), nuid, ipBytes1, ipBytes2,isFullMode,isScence,optFlag));
                    }else {
                        ss = XEncryptByteUtil.getInstance().toPrimitives(TLVServiceImpl.getInstance().toBuilderCloseSwitch1(SharedPreferencesUtils.getInstance().getUserName(), nuid, ipBytes1, ipBytes2,isFullMode,isScence,optFlag));
                    }
                    break;
                case 2://开关2
                    if(ischeck) {
                        ss = XEncryptByteUtil.getInstance().toPrimitives(TLVServiceImpl.getInstance().toBuilderOpenSwitch2(SharedPreferencesUtils.getInstance().getUserName(), nuid, ipBytes1, ipBytes2,isFullMode,isScence,optFlag));
                    }else {
                        ss = XEncryptByteUtil.getInstance().toPrimitives(TLVServiceImpl.getInstance().toBuilderCloseSwitch2(SharedPreferencesUtils.getInstance().getUserName(), nuid, ipBytes1, ipBytes2,isFullMode,isScence,optFlag));
                    }
                    break;
                case 3://开关3
                    if(ischeck) {
                        ss = XEncryptByteUtil.getInstance().toPrimitives(TLVServiceImpl.getInstance().toBuilderOpenSwitch3(SharedPreferencesUtils.getInstance().getUserName(), nuid, ipBytes1, ipBytes2,isFullMode,isScence,optFlag));
                    }else {
                        ss = XEncryptByteUtil.getInstance().toPrimitives(TLVServiceImpl.getInstance().toBuilderCloseSwitch3(SharedPreferencesUtils.getInstance().getUserName(), nuid, ipBytes1, ipBytes2,isFullMode,isScence,optFlag));
                    }
                    break;
                default:
                    ss = XEncryptByteUtil.getInstance().toPrimitives(TLVServiceImpl.getInstance().toBuilderOpenSwitch1(SharedPreferencesUtils.getInstance().getUserName(), nuid, ipBytes1, ipBytes2,isFullMode,isScence,optFlag));
            }
        } catch (Exception e) {
            ss = null;
            LogUtil.e(Log.getStackTraceString(e));
        }
        return ss;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置无标题
        View view = getLayoutInflater().inflate(R.layout.choose_switch_control2, null);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(view);
        context = this;
        // Registration happens before initData so state events posted while the screen loads are
        // already received; onDestroy unregisters.
        EventBus.getDefault().register(this);
        BaseApplication.getInstance().addActivity(this);
        initView(view);
        // The extras are read before initData because it uses electricaluuId and sceneFlag to load
        // the device and choose the mode.
        if(getIntent()!=null){
            linkage=getIntent().getStringExtra("linkage");
            electricaluuId=getIntent().getStringExtra("electricaluuId");
            controluuId=getIntent().getStringExtra("controluuId");
            repeateruuId=getIntent().getStringExtra("repeateruuId");
            sceneFlag=getIntent().getStringExtra("sceneFlag");
            LogUtil.e("linkage="+linkage+" electricaluuId= "+electricaluuId+" controluuId="+controluuId+" repeateruuId="+repeateruuId+" sceneFlag="+sceneFlag);
        }
        initData();
    }

    private void initView(View view) {
        // Only looks views up; listeners and content are set in initData.
        image_fragment_top_back = (TextView) view.findViewById(R.id.image_fragment_top_back);
        textview_fragment_top_name = (TextView) view.findViewById(R.id.textview_fragment_top_name);
        textview_fragment_right_name = (TextView) view.findViewById(R.id.textview_fragment_right_name);
        relativeLayout_warnicon = (RelativeLayout) view.findViewById(R.id.relativeLayout_warnicon);
        imageview_warnicon = (ImageView) view.findViewById(R.id.imageview_warnicon);
        onoff_checkbox = (CheckBox) view.findViewById(R.id.onoff_checkbox);
        relativeLayout_opt_main = (RelativeLayout) view.findViewById(R.id.relativeLayout_opt_main);
        textView_nowtemple = (TextView) view.findViewById(R.id.textView_nowtemple);
        imageView_temple_icon = (ImageView) view.findViewById(R.id.imageView_temple_icon);
        relativeLayout_warningmsg = (RelativeLayout) view.findViewById(R.id.relativeLayout_warningmsg);
        textView_warning = (TextView) view.findViewById(R.id.textView_warning);
        btn_warning_icon = (Button) view.findViewById(R.id.btn_warning_icon);
        // The popup is created empty here; initPopWinData fills it with actions.
        titlePopup = new TitlePopup(this, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        checkbox_select1 = (CheckBox) view.findViewById(R.id.checkbox_select1);
        onoff_checkbox1 = (CheckBox) view.findViewById(R.id.onoff_checkbox1);
        checkbox_select2 = (CheckBox) view.findViewById(R.id.checkbox_select2);
        onoff_checkbox2 = (CheckBox) view.findViewById(R.id.onoff_checkbox2);
        imageview_linkage  = (ImageView) view.findViewById(R.id.imageview_linkage);
        imageview_timing  = (ImageView) view.findViewById(R.id.imageview_timing);
    }

    private void initData() {
        // Runs from onCreate and again from onResume whenever the device is found, so it must stay
        // repeatable. The listeners are recreated, the popup actions are cleared before being
        // re-added, and in scene mode the select boxes are unticked each time.
        xxOnCheckedChangeListener = new XXOnCheckedChangeListener();
        xxOnCheckedChangeListener1 = new XXOnCheckedChangeListener1();
        xxOnCheckedChangeListener2 = new XXOnCheckedChangeListener2();
        image_fragment_top_back.setOnClickListener(this);
        textview_fragment_top_name.setText(getString(R.string.v_switcha2));
        textview_fragment_right_name.setOnClickListener(this);
        // Control mode shows the more button with no text. Scene mode shows the done text, which
        // onClick then treats as adding to the scene.
        if (RemoteUtils.isEmpty(sceneFlag)) {
            textview_fragment_right_name.setBackgroundResource(R.drawable.rightopt_more_selector);
            textview_fragment_right_name.setText("");
            isSceneFlag.set(0);
        } else {
            textview_fragment_right_name.setText(getString(R.string.v_done));
            isSceneFlag.set(1);
        }
        relativeLayout_opt_main.setOnClickListener(this);
        // The device name replaces the default title only when the record exists.
        if (!RemoteUtils.isEmpty(electricaluuId)) {
            xelectrical = ElectricalDaoImpl.getInstance().findElectricalByUuId(electricaluuId,SharedPreferencesUtils.getInstance().getUserName());
            if (xelectrical != null && !xelectrical.isEmpty()) {
                textview_fragment_top_name.setText(xelectrical.getElectricalName());
            }
        }
        if (!RemoteUtils.isEmpty(electricaluuId) && (xelectrical == null || xelectrical.isEmpty())) {
            xelectrical = ElectricalDaoImpl.getInstance().findElectricalByUuId(electricaluuId,SharedPreferencesUtils.getInstance().getUserName());
        }
        // An empty string is used when the device has no repeater uuid, so the lookup does not
        // receive null.
        xrepeater = RepearterDaoImpl.getInstance().findRepeaterByUUid(xelectrical.getRepeateruuId()==null?"":xelectrical.getRepeateruuId(),SharedPreferencesUtils.getInstance().getUserName());
        initPopWinData();
        // Scene mode shows the two select boxes that decide which switches go into the scene
        // command.
        if (isSceneFlag.get() == 1) {
            checkbox_select1.setVisibility(View.VISIBLE);
            checkbox_select2.setVisibility(View.VISIBLE);
            checkbox_select1.setChecked(false);
            checkbox_select2.setChecked(false);
        } else {
            checkbox_select1.setVisibility(View.INVISIBLE);
            checkbox_select2.setVisibility(View.INVISIBLE);
        }
        // Draws the switches and warnings from the stored status; enablestatus 0 means no disabled
        // marker is forced.
        initButtonAndBackImage(1,0);
        // The timing and linkage icons turn coloured when this device has a timing entry or a
        // linked scene item, and gray otherwise.
        boolean isExistTiming = TimingEntityDaoImpl.getInstance().isExistByElecuuId(electricaluuId, SharedPreferencesUtils.getInstance().getUserName());
        if (isExistTiming) {
            imageview_timing.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_timing_f));
        } else {
            imageview_timing.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_timing_gray));
        }
        imageview_timing.setVisibility(View.VISIBLE);
        boolean isExstisAssoScen = AssoScenceItemDaoImpl.getInstance().isExsitsAssoScenceItemEntity(electricaluuId,SharedPreferencesUtils.getInstance().getUserName());
        if (isExstisAssoScen) {
            imageview_linkage.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_linkage_f));
        } else {
            imageview_linkage.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_linkage_gray));
        }
        imageview_linkage.setVisibility(View.VISIBLE);
    }
    /**
     * Listener instances are kept in fields so they can be detached and reattached around
     * programmatic setChecked calls.
     */
    private XXOnCheckedChangeListener xxOnCheckedChangeListener;
    private XXOnCheckedChangeListener1 xxOnCheckedChangeListener1;
    private XXOnCheckedChangeListener2 xxOnCheckedChangeListener2;

    private void initOnOffCheckbox(int[] statuses){
        // 0x00FF is 255, the on value. Both checkboxes are set with their listeners detached, so
        // drawing a state never sends a command, and the listeners are reattached afterwards.
        if(statuses!=null&&statuses.length>=2){
            onoff_checkbox1.setOnCheckedChangeListener(null);
            onoff_checkbox1.setChecked(statuses[0] == 0x00FF);
            onoff_checkbox1.setOnCheckedChangeListener(xxOnCheckedChangeListener1);
            onoff_checkbox2.setOnCheckedChangeListener(null);
            onoff_checkbox2.setChecked(statuses[1] == 0x00FF);
            onoff_checkbox2.setOnCheckedChangeListener(xxOnCheckedChangeListener2);
        }else {
            onoff_checkbox1.setOnCheckedChangeListener(null);
            onoff_checkbox1.setChecked(statuses[0] == 0x00FF);
            onoff_checkbox1.setOnCheckedChangeListener(xxOnCheckedChangeListener1);
            onoff_checkbox2.setOnCheckedChangeListener(null);
            onoff_checkbox2.setChecked(statuses[1] == 0x00FF);
            onoff_checkbox2.setOnCheckedChangeListener(xxOnCheckedChangeListener2);
        }
    }

    private void changeBackImage(){
        // Recomputes the background from the current checkboxes. Example: switch 1 off and switch
        // 2 on give [0,255] and the switch2_2open image. initOnOffCheckbox then re-applies the
        // same states, which only rebinds the listeners.
        int []statuses=new int[2];
        statuses[0]=onoff_checkbox1.isChecked()?0x00FF:0x0000;
        statuses[1]=onoff_checkbox2.isChecked()?0x00FF:0x0000;
        if(statuses[0]==0x0000&&statuses[1]==0x0000){
            relativeLayout_opt_main.setBackgroundResource(R.drawable.switch2_close);
            initOnOffCheckbox(statuses);
        }//开关2开
        else if(statuses[0]==0x0000&&statuses[1]==0x00FF){
            relativeLayout_opt_main.setBackgroundResource(R.drawable.switch2_2open);
            initOnOffCheckbox(statuses);
        }//开关1开
        else if(statuses[0]==0x00FF&&statuses[1]==0x0000){
            relativeLayout_opt_main.setBackgroundResource(R.drawable.switch2_1open);
            initOnOffCheckbox(statuses);
        }//开关1和开关2开
        else if(statuses[0]==0x00FF&&statuses[1]==0x00FF){
            relativeLayout_opt_main.setBackgroundResource(R.drawable.switch2_open);
            initOnOffCheckbox(statuses);
        }
    }

    private void initButtonAndBackImage(int from,int enablestatus) {
        // Redraws the switches, background and warning area from the stored Appliancestatus. The
        // from argument is only logged. enablestatus 1 forces the fault icon. Any exception, for
        // example a missing status row, is logged, and the rest of the redraw is skipped.
        try {
            LogUtil.e("from===" + from);
            String elecType = xelectrical.getElectricalType();
            Appliancestatus tmpAppliancestatus = AppliancestatusDaoImpl.getInstance().findAppStatusById(SharedPreferencesUtils.getInstance().getUserName(),
                    xelectrical.getRepeateruuId(), xelectrical.getElectricalType(),xelectrical.getNuid());
            // Switch states are applied only for derviceType_switch_key8 devices; other types only
            // update the warning area.
            if (elecType.equals(IRemoteConstant.derviceType_switch_key8)) {
                LogUtil.e("tmpAppliancestatus==" + tmpAppliancestatus);
                JSONArray stateArrayCode=new JSONArray();
                if(!RemoteUtils.isEmpty(tmpAppliancestatus.getStatuses())){
                    stateArrayCode= JsonUtils.getArray(tmpAppliancestatus.getStatuses());
                }
                int []statuses=new int[2];
                statuses[0]=onoff_checkbox1.isChecked()?0x00FF:0x0000;
                statuses[1]=onoff_checkbox2.isChecked()?0x00FF:0x0000;
                // Stored values take precedence over the checkboxes when the saved array has at
                // least two entries. Example: stored "[0,255]" clears switch 1, ticks switch 2 and
                // selects switch2_2open. With no stored array, the current checkbox states are
                // kept.
                if(stateArrayCode!=null&&stateArrayCode.length()>1){
                    statuses[0]= Integer.parseInt(stateArrayCode.get(0).toString());
                    statuses[1]= Integer.parseInt(stateArrayCode.get(1).toString());
                }
                if(statuses[0]==0x0000&&statuses[1]==0x0000){
                    relativeLayout_opt_main.setBackgroundResource(R.drawable.switch2_close);
                    initOnOffCheckbox(statuses);
                }//开关2开
                else if(statuses[0]==0x0000&&statuses[1]==0x00FF){
                    relativeLayout_opt_main.setBackgroundResource(R.drawable.switch2_2open);
                    initOnOffCheckbox(statuses);
                }//开关1开
                else if(statuses[0]==0x00FF&&statuses[1]==0x0000){
                    relativeLayout_opt_main.setBackgroundResource(R.drawable.switch2_1open);
                    initOnOffCheckbox(statuses);
                }//开关1和开关2开
                else if(statuses[0]==0x00FF&&statuses[1]==0x00FF){
                    relativeLayout_opt_main.setBackgroundResource(R.drawable.switch2_open);
                    initOnOffCheckbox(statuses);
                }
            }
            // The warning area is reset first, so a status that cleared since the last draw hides
            // its old message.
            relativeLayout_warningmsg.setVisibility(View.INVISIBLE);
            relativeLayout_warnicon.setVisibility(View.INVISIBLE);
            textView_warning.setText("");
            btn_warning_icon.setVisibility(View.VISIBLE);
            // 0xFB shows the dismantle alarm, 0xFC shows low battery, and -1 shows a fault with
            // the dismiss button hidden. Any other status leaves the warning area hidden.
            if (tmpAppliancestatus.getStatus() == 0xFB) {//拆除报警
                relativeLayout_warningmsg.setVisibility(View.VISIBLE);
                relativeLayout_warnicon.setVisibility(View.VISIBLE);
                imageview_warnicon.setImageResource(R.drawable.icon_dismantle_police);
                textView_warning.setText(getString(R.string.v_remove_alarm));
            } else if (tmpAppliancestatus.getStatus() == 0xFC) {//缺电状态
                relativeLayout_warnicon.setVisibility(View.VISIBLE);
                imageview_warnicon.setImageResource(R.drawable.icon_police);
                textView_warning.setText(getString(R.string.v_lowbatty));
                relativeLayout_warningmsg.setVisibility(View.VISIBLE);
            } else if (tmpAppliancestatus.getStatus() == -1) {//故障
                relativeLayout_warningmsg.setVisibility(View.VISIBLE);
                relativeLayout_warnicon.setVisibility(View.VISIBLE);
                textView_warning.setText(getString(R.string.v_fault_fail));
                btn_warning_icon.setVisibility(View.GONE);
                imageview_warnicon.setImageResource(R.drawable.icon_fault2);
            }
            // enablestatus 1 shows the fault icon even when the status itself has no warning.
            if (enablestatus == 1) {//设备不可用，网络 故障
                relativeLayout_warnicon.setVisibility(View.VISIBLE);
                imageview_warnicon.setImageResource(R.drawable.icon_fault);
            }
            // Scene mode hides every warning. In control mode, a visible icon also shows the
            // message row and wires the dismiss button to onClick.
            if (isSceneFlag.get() == 1) {
                relativeLayout_warningmsg.setVisibility(View.INVISIBLE);
                textView_warning.setText("");
                relativeLayout_warnicon.setVisibility(View.INVISIBLE);
            } else if (relativeLayout_warnicon.getVisibility() == View.VISIBLE) {
                relativeLayout_warningmsg.setVisibility(View.VISIBLE);
                btn_warning_icon.setOnClickListener(this);
            }
        } catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
        }
    }

    private void initPopWinData() {
        // Clears old actions so the repeated initData calls do not duplicate them. The four
        // actions are added as linkage, modify, timing and delete, and refreshEnableStatus relies
        // on index 0.
        titlePopup.cleanAction();
        titlePopup.setxnumColumns(4);
        AppliancestatusDaoImpl.getInstance().findAppStatusById(SharedPreferencesUtils.getInstance().getUserName(),
                xelectrical.getRepeateruuId(), xelectrical.getElectricalType(),xelectrical.getNuid());
        titlePopup.addAction(new ActionItem(this, getString(R.string.v_linkage), R.drawable.icon_linkage));
        titlePopup.addAction(new ActionItem(this, getString(R.string.v_modify), R.drawable.icon_edit_));
        titlePopup.addAction(new ActionItem(this, getString(R.string.v_timing), R.drawable.bg_timing_));
        titlePopup.addAction(new ActionItem(this, getString(R.string.v_optdelete), R.drawable.icon_delete2));
        titlePopup.setItemOnClickListener(new TitlePopup.OnItemOnClickListener() {

            @Override
            public void onItemClick(ActionItem item, int position) {
                // Clicks are dispatched by the action's drawable id. icon_failed and icon_recover
                // exist only after refreshEnableStatus has swapped the first action. Every branch
                // except timing requires the signed-in user to own the gateway.
                if (item.drawableId == R.drawable.icon_failed) {
                    if (!RemoteUtils.getInstance().isRepeaterOwner(SharedPreferencesUtils.getInstance().getUserName(), xrepeater.getOwnerAccount())) {
                        ToastUtil.getInstance().showToast(context, R.string.settingNotOwner);
                    } else {
                        toChangeEqumentEnableStatus(1);
                    }
                } else if (item.drawableId == R.drawable.icon_recover) {
                    if (!RemoteUtils.getInstance().isRepeaterOwner(SharedPreferencesUtils.getInstance().getUserName(), xrepeater.getOwnerAccount())) {
                        ToastUtil.getInstance().showToast(context, R.string.settingNotOwner);
                    } else {
                        toChangeEqumentEnableStatus(0);
                    }
                } else if (item.drawableId == R.drawable.icon_linkage) {//联动
                    if (!RemoteUtils.getInstance().isRepeaterOwner(SharedPreferencesUtils.getInstance().getUserName(), xrepeater.getOwnerAccount())) {
                        ToastUtil.getInstance().showToast(context, R.string.settingNotOwner);
                    } else {
                        Intent intent = new Intent(context, AddOrEditLinkage1Activity.class);
                        intent.putExtra("electricaluuId", electricaluuId);
                        intent.putExtra("repeateruuId", repeateruuId);
                        intent.putExtra("nuid",String.valueOf(xelectrical!=null?xelectrical.getNuid():0));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        overridePendingTransition(R.anim.text_slide_in_right,R.anim.text_slide_out_left);
                    }
                } else if (item.drawableId == R.drawable.icon_edit_) {//修改
                    if (!RemoteUtils.getInstance().isRepeaterOwner(SharedPreferencesUtils.getInstance().getUserName(), xrepeater.getOwnerAccount())) {
                        ToastUtil.getInstance().showToast(context, R.string.settingNotOwner);
                    } else {
                        // Modify and delete need an available network that is not mobile data;
                        // otherwise the not-on-Wi-Fi toast is shown.
                        if (NetUtil.isNetworkAvailable() && !NetUtil.isMobile()) {
                            toUpdateEqument();
                        } else {
                            ToastUtil.getInstance().showToast(context, R.string.settingNotWifi);
                        }
                    }
                } else if (item.drawableId == R.drawable.bg_timing_) {//定时
                    // Timing opens only for gateways whose iversion is above 9.
                    if (xrepeater != null && xrepeater.getIversion() > 9) {
                        Intent intent = new Intent(context, TimingListActivity.class);
                        intent.putExtra("electricaluuId", electricaluuId);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        overridePendingTransition(R.anim.text_slide_in_right,R.anim.text_slide_out_left);
                    } else {
                        ToastUtil.getInstance().showToast(context, getString(R.string.v_versionnotsupporttiming));
                    }
                } else if (item.drawableId == R.drawable.icon_delete2) {//删除设备
                    if (!RemoteUtils.getInstance().isRepeaterOwner(SharedPreferencesUtils.getInstance().getUserName(), xrepeater.getOwnerAccount())) {
                        ToastUtil.getInstance().showToast(context, R.string.settingNotOwner);
                    } else {
                        if (NetUtil.isNetworkAvailable() && !NetUtil.isMobile()) {
                            deleteEqumentConfirm();
                        } else {
                            ToastUtil.getInstance().showToast(context, R.string.settingNotWifi);
                        }
                    }
                }
            }
        });
    }

    /**
     * 确认切换设备启用状态
     *
     * @param status 0 启用, 1 禁用
     */
    private void toChangeEqumentEnableStatus(final int status) {
        // Asks for confirmation and, on OK, sends the new enable status to the server.
        new AlertDialog.Builder(context)
                .setTitle(getString(R.string.t_Prompt))
                .setMessage(getString(R.string.v_edit_equstatusconfirm))
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        execChangeEqumentEnableStatus(status);
                    }
                }).create().show();
    }

    //执行设备状态切换
    private void execChangeEqumentEnableStatus(final int status) {
        // getObject makes a blocking POST inside the KstThreadO thread and returns the parsed
        // X2ResultBaseVo, or null when the request fails. update receives that object.
        TaskItemO item = new TaskItemO<X2ResultBaseVo>(this);
        item.setListener(new TaskObjectListener() {
            @Override
            public <T> void update(T obj) {
                KstDialogUtil.getInstance().removeDialog(context);
                X2ResultBaseVo tmpX2ResultBaseVo = (X2ResultBaseVo) obj;
                // On resultCode 0 the stored enablestatus is updated and the popup's first action
                // is swapped. A null result shows the save-failed text; other codes show their
                // mapped message.
                if (tmpX2ResultBaseVo != null && tmpX2ResultBaseVo.getResultCode() == 0) {
                    ToastUtil.getInstance().showToast(context, getString(R.string.v_savesuccess));
                    Appliancestatus tmpAppliancestatus = AppliancestatusDaoImpl.getInstance().findAppStatusById(SharedPreferencesUtils.getInstance().getUserName(),
                            xelectrical.getRepeateruuId(), xelectrical.getElectricalType(),xelectrical.getNuid());
                    if (tmpAppliancestatus != null && !tmpAppliancestatus.isEmpty()) {
                        tmpAppliancestatus.setEnablestatus(status);
                    }
                    AppliancestatusDaoImpl.getInstance().updateAppliancestatus(tmpAppliancestatus);
                    refreshEnableStatus();
                } else {
                    ToastUtil.getInstance().showToast(context, tmpX2ResultBaseVo == null ? getString(R.string.t_save_fail) : IRemoteConstant.getErrorCodeMsg(String.valueOf(tmpX2ResultBaseVo.getResultCode())));
                }
            }

            @Override
            public <T> T getObject() {
                OKHttpXClientUtil hcu = new OKHttpXClientUtil(Config.X2_URL_SETENABLESTATUS, OKHttpXClientUtil.METHOD_POST);
                // The server identifies the device by gateway uuid and node id.
                hcu.addParam("deviceid", xelectrical.getRepeateruuId());
                hcu.addParam("nuid", String.valueOf(xelectrical.getNuid()));
                hcu.addParam("enablestatus", String.valueOf(status));
                final OkPersistentCookieStore cookieStore = new OkPersistentCookieStore();
                X2HttpResultVo x2HttpResultVo = hcu.syncConnectNew(cookieStore);
                X2ResultBaseVo elecRcuInfoResultVo = null;
                if (x2HttpResultVo.getStatus() == OKHttpXClientUtil.NET_SUCCESS) {//如果成功
                    elecRcuInfoResultVo = JsonUtils.getGson().fromJson(x2HttpResultVo.getResponseString(), X2ResultBaseVo.class);
                } else {
                    elecRcuInfoResultVo = null;
                    LogUtil.e("======获取失败，请检查网络");
                }
                return (T) elecRcuInfoResultVo;
            }
        });
        Thread paThread = new KstThreadO(item, handler);
        // The progress dialog is removed at the start of update.
        KstDialogUtil.getInstance().showProgressDialog(context, 0, "");
        paThread.start();
    }

    private void refreshEnableStatus() {
        // Reads the stored enablestatus. When it is 1 (disabled), the first popup action becomes
        // icon_recover, which the click dispatch maps to toChangeEqumentEnableStatus(0), and the
        // fault icon is shown. Otherwise the action becomes icon_failed, which maps to status 1,
        // and the icon is hidden.
        try {
            Appliancestatus tmpAppliancestatus = AppliancestatusDaoImpl.getInstance().findAppStatusById(SharedPreferencesUtils.getInstance().getUserName(),
                    xelectrical.getRepeateruuId(), xelectrical.getElectricalType(),xelectrical.getNuid());
            if (tmpAppliancestatus != null && tmpAppliancestatus.getEnablestatus() == 1) {//设备不可用
                titlePopup.getAction(0).setDrawableId(context, R.drawable.icon_recover);
                titlePopup.getAction(0).setmTitle(getString(R.string.v_enabledevice));
                relativeLayout_warnicon.setVisibility(View.VISIBLE);
                imageview_warnicon.setImageResource(R.drawable.icon_fault);
            } else {//设备可用
                relativeLayout_warnicon.setVisibility(View.INVISIBLE);
                titlePopup.getAction(0).setDrawableId(context, R.drawable.icon_failed);
                titlePopup.getAction(0).setmTitle(getString(R.string.v_disabledevice));
            }
        } catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
        }
    }

    private void toUpdateEqument() {
        // Opens the rename screen; onResume later reloads the device so the new name appears in
        // the title.
        Intent intent = new Intent(context, EditEqumentNameActivity.class);
        intent.putExtra("equmentUUID", electricaluuId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        overridePendingTransition(R.anim.text_slide_in_right,R.anim.text_slide_out_left);
    }

    //确认删除
    private void deleteEqumentConfirm() {
        // On OK, the device record is read into the field electrical before anything is deleted,
        // so the sync failure paths in the handler can write it back.
        new AlertDialog.Builder(context)
                .setTitle(getString(R.string.t_Prompt))
                .setMessage(getString(R.string.v_confirm_delte))
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        electrical = ElectricalDaoImpl.getInstance().findElectricalByUuId(electricaluuId,SharedPreferencesUtils.getInstance().getUserName());
                        remoteEqument(electrical);
                    }
                }).create().show();
    }

    //将设备从本地和云端删除
    private void remoteEqument(Electrical electrical) {
        // The parameter is not read; deleteEleConfig loads the device again by electricaluuId.
        try {
            deleteEleConfig();
        }catch (Exception e){
            LogUtil.e(Log.getStackTraceString(e));
        }
    }

    /**
     * Copy of the device taken in deleteEqumentConfirm before deletion. Handler cases 84, 484 and
     * 7778, and the 50 s fallback in case 13, re-add it when the delete sync does not succeed.
     */
    private Electrical electrical=null;
    /**
     * 删除电器配置文件
     */
    private void deleteEleConfig() {
        // Builds a RepeaterRequestEvent with business id 30016 and a WriteRepeaterVo pairing
        // gateway and device. Only its request data is used: it goes straight to message 13, which
        // deletes the record locally and starts the sync.
        Electrical electrical = ElectricalDaoImpl.getInstance().findElectricalByUuId(electricaluuId,SharedPreferencesUtils.getInstance().getUserName());
        RepeaterRequestEvent repeaterRequestEvent = new RepeaterRequestEvent();
        repeaterRequestEvent.setClientRequestId(TLVParseUtils.getInstance().byteArrayToShort(new XEncryptByteUtil().getClientRequestUUID()));
        repeaterRequestEvent.setNewMouleIp(xrepeater.getRepeaterIp());
        repeaterRequestEvent.setMac(xrepeater.getRepeaterMac());
        repeaterRequestEvent.setRepeaterUuid(xrepeater.getRepeateruuId());
        repeaterRequestEvent.setRequestUuid(RemoteUtils.getInstance().getUUID());
        repeaterRequestEvent.setRequestData(new WriteRepeaterVo(xrepeater, electrical));
        repeaterRequestEvent.setRequestBusinessId(30016);
        Message msg = handler.obtainMessage();
        msg.what = 13;
        msg.obj = repeaterRequestEvent.getRequestData();
        handler.sendMessage(msg);
    }

    @Subscriber
    public synchronized void onAsyncTaskResult(RepeaterOnOffEvent event) {
        try {
            // The gateway went on- or offline. It is reloaded, and status 0 shows the fault icon
            // while any other status hides it.
            xrepeater = RepearterDaoImpl.getInstance().findRepeaterByUUid(xelectrical.getRepeateruuId(),SharedPreferencesUtils.getInstance().getUserName());
            if (xrepeater != null && xrepeater.getStatus() == 0) {
                relativeLayout_warnicon.setVisibility(View.VISIBLE);
                imageview_warnicon.setImageResource(R.drawable.icon_fault);
            } else {
                relativeLayout_warnicon.setVisibility(View.INVISIBLE);
            }
            //重启服务
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    EventBus.getDefault().post(new InitRepeaterServiceEvent());
                }
            }, 1000);
        } catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
        }
    }

    //网关响应结果
    @Subscriber
    public void onAsyncTaskResult(RepeaterResponseEvent event) {
        // Handles gateway replies. A reply is accepted for the two switch business ids, for a
        // client request id of 30016, or when isListenerEvent does not report its business id.
        // Accepted replies end the first-command delay, drop the business id from listenerMap and
        // close the progress dialog before being dispatched by business id.
        try {
            LogUtil.e("onAsyncTaskResult>>>>>" + event);
            if (event != null &&(
                    event.getRequestBusinessId() == IRemoteConstant.request_business_openorcloseazware_chooseswitchcontrolactivity2_1
                            || event.getRequestBusinessId() == IRemoteConstant.request_business_openorcloseazware_chooseswitchcontrolactivity2_2
                            ||  event.getClientRequestId() == 30016
                            ||  !isListenerEvent(event.getRequestBusinessId()))) {
                isFirstOpt=false;
                listenerMap.remove(String.valueOf(event.getRequestBusinessId()));
                closeProgressDialog(context);
                switch (event.getRequestBusinessId()) {
                    case 30016: {
                        closeProgressDialog(context);
                        // Success requires responseCode 1 and tag1 0. The original request data is
                        // then passed back as message 13 to delete the device locally and sync.
                        ResultCheckVo resultCheckVoX = TLVParseUtils.getInstance().getSocketResult((short[]) event.getResponseData(), event.getResponseDataLen(),
                                event.getResponseCode(), event.getResponseMessage() + ":" + event.getConnectStatus().getConnectStatusStr());
                        if (resultCheckVoX != null && resultCheckVoX.getResponseCode() == 1 && resultCheckVoX.getTag1() == 0) {//可以删除，同步到云端
                            Message msg = handler.obtainMessage();
                            msg.what = 13;
                            msg.obj = event.getRequestData();
                            handler.sendMessage(msg);
                        } else {
                            handler.sendEmptyMessage(14);
                        }
                    }
                    break;
                    case IRemoteConstant.request_business_openorcloseazware_chooseswitchcontrolactivity2_1: {//开关1
                        ResultCheckVo resultCheckVoX = TLVParseUtils.getInstance().getSocketResult((short[]) event.getResponseData(), event.getResponseDataLen(),
                                event.getResponseCode(), event.getResponseMessage() + ":" + event.getConnectStatus().getConnectStatusStr());
                        LogUtil.e("resultCheckVoX==" + resultCheckVoX+"　　");
                        // On failure, tag1 is shown as an error code, and message 210 restores the
                        // switch 1 checkbox. The request uuid sent with it is not read by that
                        // case.
                        if (resultCheckVoX != null && resultCheckVoX.getResponseCode() == 1 && resultCheckVoX.getTag1() == 0) {
                            handler.sendEmptyMessage(211);
                        } else {
                            ToastUtil.getInstance().showToast(context, IRemoteConstant.getErrorCodeMsg(String.valueOf(resultCheckVoX.getTag1())));
                            handler.obtainMessage(210, event.getRequestUuid()).sendToTarget();
                        }
                    }
                    break;
                    case IRemoteConstant.request_business_openorcloseazware_chooseswitchcontrolactivity2_2: {//开关2
                        ResultCheckVo resultCheckVoX = TLVParseUtils.getInstance().getSocketResult((short[]) event.getResponseData(), event.getResponseDataLen(),
                                event.getResponseCode(), event.getResponseMessage() + ":" + event.getConnectStatus().getConnectStatusStr());
                        LogUtil.e("resultCheckVoX==" + resultCheckVoX+"　　");
                        // Same result check for switch 2, using messages 221 and 220.
                        if (resultCheckVoX != null && resultCheckVoX.getResponseCode() == 1 && resultCheckVoX.getTag1() == 0) {
                            handler.sendEmptyMessage(221);
                        } else {
                            ToastUtil.getInstance().showToast(context, IRemoteConstant.getErrorCodeMsg(String.valueOf(resultCheckVoX.getTag1())));
                            handler.obtainMessage(220, event.getRequestUuid()).sendToTarget();
                        }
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
        // A password typed during an earlier visit is no longer preferred; the stored remote
        // password applies again.
        isInputpwdFlag.set(0);
        handler.sendEmptyMessageDelayed(4, 200);
        if (xelectrical != null && !xelectrical.isEmpty()) {
            Appliancestatus appliancestatus = AppliancestatusDaoImpl.getInstance().findAppStatusById(SharedPreferencesUtils.getInstance().getUserName(),
                    xelectrical.getRepeateruuId(), xelectrical.getElectricalType(),xelectrical.getNuid());
            if (appliancestatus != null && !appliancestatus.isEmpty()) {
                // Battery text is the formatted string plus a percent sign. The icon is full at 70
                // or above, empty at 30 or below, and half in between. Example: 50 selects
                // battery_half.
                String battyval=String.format(getString(R.string.v_battery_left),String.valueOf(appliancestatus.getBattery()));
                textView_nowtemple.setText(battyval+"%");
                imageView_temple_icon.setBackgroundResource(appliancestatus.getBattery()>=70?
                        R.drawable.battery_full:(appliancestatus.getBattery()<=30?
                        R.drawable.battery_empty:R.drawable.battery_half));
                // Passes the stored enablestatus so a disabled device shows the fault icon.
                initButtonAndBackImage(0,appliancestatus.getEnablestatus());
            }
        }
        if(xrepeater==null||xrepeater.isEmptyRepeater()){
            xrepeater = RepearterDaoImpl.getInstance().findRepeaterByUUid(xelectrical.getRepeateruuId()==null?"":xelectrical.getRepeateruuId(),SharedPreferencesUtils.getInstance().getUserName());
        }
        // A known gateway with status 0 (offline) shows the fault icon regardless of the device
        // status drawn above.
        if (xrepeater != null && !xrepeater.isEmptyRepeater() && xrepeater.getStatus() == 0) {//网关离线
            relativeLayout_warnicon.setVisibility(View.VISIBLE);
            imageview_warnicon.setImageResource(R.drawable.icon_fault);
        }
        // The timing and linkage icons are recomputed because those screens open from here and may
        // have added or removed entries.
        boolean isExistTiming = TimingEntityDaoImpl.getInstance().isExistByElecuuId(electricaluuId,SharedPreferencesUtils.getInstance().getUserName());
        if (isExistTiming) {
            imageview_timing.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_timing_f));
        } else {
            imageview_timing.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_timing_gray));
        }
        imageview_timing.setVisibility(View.VISIBLE);
        boolean isExstisAssoScen = AssoScenceItemDaoImpl.getInstance().isExsitsAssoScenceItemEntity(electricaluuId,SharedPreferencesUtils.getInstance().getUserName());
        if (isExstisAssoScen) {
            imageview_linkage.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_linkage_f));
        } else {
            imageview_linkage.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_linkage_gray));
        }
        imageview_linkage.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            LogUtil.e("onResume()electricaluuId="+electricaluuId);
            // The device is reloaded on every resume so a rename shows up. initData then redraws
            // everything, and it runs only when the record exists.
            if(!RemoteUtils.isEmpty(electricaluuId)) {
                xelectrical = ElectricalDaoImpl.getInstance()
                        .findElectricalByUuId(electricaluuId,SharedPreferencesUtils.getInstance().getUserName());
                if (xelectrical != null && !xelectrical.isEmpty()) {
                    textview_fragment_top_name.setText(xelectrical.getElectricalName());
                    initData();
                }
            }
        }catch (Exception e){
            LogUtil.e(Log.getStackTraceString(e));
        }
    }


    private String convertByte2String(short[] srcByte){
        // Renders shorts as a bracketed comma list: null gives an empty string, an empty array
        // gives "[]", and {1,2,3} gives "[1,2,3]".
        if(srcByte==null){
            return "";
        }else {
            StringBuffer sb = new StringBuffer();
            sb.append("[");
            for (int i = 0; i < srcByte.length; i++) {
                if (i != srcByte.length - 1) {
                    sb.append(srcByte[i]).append(",");
                } else {
                    sb.append(srcByte[i]);
                }
            }
            sb.append("]");
            return sb.toString();
        }
    }

    /**
     * 获取组合操作的信息
     * 例如 开关1打开，开关2关闭
     * @return
     */
    private String getOpeaterInfo(){
        // Describes the selected switches in scene mode, joining the parts with a pipe. Example:
        // both boxes selected, switch 1 on and switch 2 off give the switch1open text, then "|",
        // then the switch2close text. With no box selected, the result is empty.
        StringBuffer sb = new StringBuffer();
        if(checkbox_select1.isChecked()){
            sb.append(onoff_checkbox1.isChecked()?getString(R.string.v_switch1open):getString(R.string.v_switch1close));
        }
        if(checkbox_select2.isChecked()){
            if(sb.toString().isEmpty()) {
                sb.append(onoff_checkbox2.isChecked() ? getString(R.string.v_switch2open) : getString(R.string.v_switch2close));
            }else {
                sb.append("|").append(onoff_checkbox2.isChecked() ? getString(R.string.v_switch2open) : getString(R.string.v_switch2close));
            }
        }
        return sb.toString();
    }
    @Override
    protected void onStop() {
        super.onStop();
        LogUtil.e(getClass().getSimpleName()+" stop() " );
        handler.removeMessages(4);
        StringBuffer sb = new StringBuffer();
        // Only the single onoff_checkbox is saved, as "1" or "0", into the device's airStatusCode,
        // and only in control mode with a known device.
        sb.append(onoff_checkbox.isChecked() ? "1" : "0");
        if(!RemoteUtils.isEmpty(electricaluuId)&& isSceneFlag.get()==0) {
            xelectrical = ElectricalDaoImpl.getInstance().findElectricalByUuId(electricaluuId,SharedPreferencesUtils.getInstance().getUserName());
            if (xelectrical != null && !xelectrical.isEmpty()) {
                xelectrical.setAirStatusCode(sb.toString());
                ElectricalDaoImpl.getInstance().updateElectrical(xelectrical);
            }
            LogUtil.e(getClass().getSimpleName()+" 退出时保存空调状态:"+sb.toString());
        }
        closePopup(remotepwd_popupView);
        // Drops any pending messages with codes 1 through 17 so they do not run after the screen
        // stops. Messages with other codes, such as the sync results and the 50 s Runnable, are
        // not removed here.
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
        super.onDestroy();
        LogUtil.ee("=============ondestory()");
        // Balances the register call in onCreate so this screen receives no more events.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View view) {
        VibratorUtil.setVirbrator(context);
        switch (view.getId()) {
            case R.id.image_fragment_top_back://返回，保存开关状态
                // In control mode, the current checkboxes are saved as the stored status array
                // before leaving. Example: switch 1 on and switch 2 off store "[255,0]", which
                // initButtonAndBackImage reads back on the next visit.
                if (isSceneFlag.get() != 1) {
                    Appliancestatus tmpAppliancestatus = AppliancestatusDaoImpl.getInstance().findAppStatusById(SharedPreferencesUtils.getInstance().getUserName(),
                            xelectrical.getRepeateruuId(), xelectrical.getElectricalType(),xelectrical.getNuid());
                    if (tmpAppliancestatus != null) {
                        StringBuffer sb = new StringBuffer();
                        sb.append("[");
                        sb.append(!onoff_checkbox1.isChecked() ? "0" : "255").append(",");
                        sb.append(!onoff_checkbox2.isChecked() ? "0" : "255");
                        sb.append("]");
                        tmpAppliancestatus.setStatuses(sb.toString());
                        AppliancestatusDaoImpl.getInstance().updateAppliancestatus(tmpAppliancestatus);
                    }
                    // ReloadChangeTabEvent is posted 800 ms later, within the 1100 ms before
                    // finish() purges the handler.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            EventBus.getDefault().post(new ReloadChangeTabEvent(R.id.layout_bottom_groups1));
                        }
                    }, 800);
                }
                finish();
                overridePendingTransition(R.anim.text_slide_in_right,R.anim.text_slide_out_left);
                break;
            case R.id.remotepwd_btn_cancel://取消远程密码请输入
                closePopup(view);
                break;
            case R.id.remotepwd_btn_ok://确认输入的远程密码
                // An empty field only shows a toast. A non-empty password goes through message 16,
                // which closes the popup and repeats the last forwardControlCode call with it.
                if (text_remotepwd_name != null && text_remotepwd_name.getText() != null && !"".equalsIgnoreCase(text_remotepwd_name.getText().toString())) {
                    remotepwd_value = text_remotepwd_name.getText().toString();
                    Message msg = handler.obtainMessage();
                    msg.what = 16;
                    msg.obj = remotepwd_value;
                    handler.sendMessage(msg);
                } else {
                    ToastUtil.getInstance().showToast(this, getString(R.string.t_inputpwd));
                }
                break;
            case R.id.remotepwd_close_:
                closePopup(remotepwd_popupView);
                break;
            case R.id.btn_warning_icon://解除
                Appliancestatus appliancestatus = AppliancestatusDaoImpl.getInstance().findAppStatusById(SharedPreferencesUtils.getInstance().getUserName(),
                        xelectrical.getRepeateruuId(), xelectrical.getElectricalType(),xelectrical.getNuid());
                // 252 is the low-battery status (0xFC). It is cleared locally only and the
                // warnings are hidden. Any other status asks the server through
                // unalarmnotification.
                if(appliancestatus.getStatus()==252){//电池电量不足，提供假解除
                    relativeLayout_warnicon.setVisibility(View.INVISIBLE);
                    if(appliancestatus!=null&&!appliancestatus.isEmpty()) {
                        appliancestatus.setStatus(0);
                        AppliancestatusDaoImpl.getInstance().updateAppliancestatus(appliancestatus);
                        initButtonAndBackImage(4,appliancestatus.getEnablestatus());
                    }
                    relativeLayout_warnicon.setVisibility(View.INVISIBLE);
                    relativeLayout_warningmsg.setVisibility(View.INVISIBLE);
                }else {
                    unalarmnotification();
                }
                break;
            // Clicks on these views have no effect in this handler.
            case R.id.relativeLayout_top1:
                break;
            case R.id.checkbox_select1:
                break;
            case R.id.onoff_checkbox:
                break;
            case R.id.relativeLayout_opt_main:
                break;
            case R.id.onoff_checkbox1:
                break;
            case R.id.onoff_checkbox2:
                break;
            case R.id.textview_fragment_right_name://加号
                // In control mode, the more button opens the action popup only for the gateway
                // owner, on the gateway's Wi-Fi, with the gateway online. If no gateway record is
                // found, the popup opens without these checks.
                if (RemoteUtils.isEmpty(sceneFlag)) {
                    if(xrepeater==null||xrepeater.isEmptyRepeater()){
                        xrepeater = RepearterDaoImpl.getInstance().findRepeaterByUUid(xelectrical.getRepeateruuId(),SharedPreferencesUtils.getInstance().getUserName());
                    }
                    if (xrepeater != null && !xrepeater.isEmptyRepeater()) {
                        if (!RemoteUtils.getInstance().isRepeaterOwner(SharedPreferencesUtils.getInstance().getUserName(), xrepeater.getOwnerAccount())) {
                            ToastUtil.getInstance().showToast(context, R.string.settingNotOwner);
                            return;
                        }
                        if (!NetUtil.isNetworkAvailable() || xrepeater.getNetwork() == 1 || !xrepeater.getWifiSsId().equals(RemoteUtils.getInstance().getSSid())) {
                            ToastUtil.getInstance().showToast(context, R.string.settingNotWifi);
                            return;
                        }
                        if (xrepeater != null && xrepeater.getStatus() == 0) {
                            LogUtil.e(getString(R.string.v_gatewayoffline));
                            ToastUtil.getInstance().showToast(context, getString(R.string.v_gatewayoffline));
                            return;
                        }
                    }
                    titlePopup.show(view);
                } else {//添加至场景
                    // Scene mode: builds the command of each selected switch from its checkbox
                    // state, stores them in a new SceneItemEntity and hands it over by event. At
                    // least one select box must be ticked.
                    if (!RemoteUtils.isEmpty(electricaluuId)) {
                        xelectrical = ElectricalDaoImpl.getInstance().findElectricalByUuId(electricaluuId,SharedPreferencesUtils.getInstance().getUserName());
                        if (xelectrical != null) {
                            sceneItemEntity = new SceneItemEntity();
                            if (!checkbox_select1.isChecked()&&!checkbox_select2.isChecked()) {
                                ToastUtil.getInstance().showToast(context, getString(R.string.v_pls_choice_switch));
                                return;
                            }
                            // A linkage value containing an underscore sets optFlag 4 in the built
                            // commands; otherwise 3 is used.
                            boolean isLinkage=linkage != null&&linkage.indexOf("_")!=-1;
                            StringBuffer commandBuffer=new StringBuffer();
                            if(checkbox_select1.isChecked()) {
                                XEncryptByteUtil byteUtil = new XEncryptByteUtil();
                                short[] liuSByte = byteUtil.getClientRequestUUID();
                                short systemId = liuSByte[0];
                                byte randomId = 0x01;
                                // Scene commands are built with isFullMode false and isScence
                                // true, and the second id value fixed at 0x01.
                                short[] bytesBus=convertBusinessBytesX(1, onoff_checkbox1.isChecked(), xelectrical.getNuid(), systemId, randomId,false,true,isLinkage?4:3);
                                commandBuffer.append(convertByte2String(bytesBus));
                            }
                            if(checkbox_select2.isChecked()) {
                                XEncryptByteUtil byteUtil = new XEncryptByteUtil();
                                short[] liuSByte = byteUtil.getClientRequestUUID();
                                short systemId = liuSByte[0];
                                short randomId = 0x01;
                                short[] bytesBus=convertBusinessBytesX(2, onoff_checkbox2.isChecked(), xelectrical.getNuid(), systemId, randomId,false,true,isLinkage?4:3);
                                // Commands for both switches are joined with a pipe, as in
                                // "[...]|[...]", mirroring the text from getOpeaterInfo.
                                if(commandBuffer.toString().isEmpty()) {
                                    commandBuffer.append(convertByte2String(bytesBus));
                                }else {
                                    commandBuffer.append("|").append(convertByte2String(bytesBus));
                                }
                            }
                            // The same command string fills the business, send-byte and
                            // zwavecommand fields of the scene item.
                            sceneItemEntity.setElecBusiness(commandBuffer.toString());
                            sceneItemEntity.setElecOpeator(getOpeaterInfo());
                            sceneItemEntity.setElecSendByte(commandBuffer.toString());
                            sceneItemEntity.setZwavecommand(commandBuffer.toString());
                            sceneItemEntity.setElectricaluuId(xelectrical.getElectricaluuId());
                            sceneItemEntity.setSceneItemId(RemoteUtils.getInstance().getUUID());
                            sceneItemEntity.setMainKeyId(RemoteUtils.getInstance().getUUID());
                            sceneItemEntity.setUserAccount(SharedPreferencesUtils.getInstance().getUserName());
                            LogUtil.e("save sceneItemEntity:"+sceneItemEntity);
                            // AddSceneEvent goes out 800 ms later on the tag_add_zwaretiming tag,
                            // within the 1100 ms before finish() purges the handler.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    EventBus.getDefault().post(new AddSceneEvent(sceneItemEntity,linkage), "tag_add_zwaretiming");
                                }
                            }, 800);
                        } else {
                            ToastUtil.getInstance().showToast(context, getString(R.string.t_elec_notexist));
                        }
                        // The screen closes even when the device record was not found.
                        finish();
                    } else {
                        ToastUtil.getInstance().showToast(context, getString(R.string.t_elec_notexist));
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Same save as the back arrow: in control mode the checkbox states are stored as "[0 or
        // 255,0 or 255]" and the tab reload is posted after 800 ms.
        if (isSceneFlag.get() != 1) {
            Appliancestatus tmpAppliancestatus = AppliancestatusDaoImpl.getInstance().findAppStatusById(SharedPreferencesUtils.getInstance().getUserName(),
                    xelectrical.getRepeateruuId(), xelectrical.getElectricalType(),xelectrical.getNuid());
            if (tmpAppliancestatus != null) {
                StringBuffer sb = new StringBuffer();
                sb.append("[");
                sb.append(!onoff_checkbox1.isChecked() ? "0" : "255").append(",");
                sb.append(!onoff_checkbox2.isChecked() ? "0" : "255");
                sb.append("]");
                tmpAppliancestatus.setStatuses(sb.toString());
                AppliancestatusDaoImpl.getInstance().updateAppliancestatus(tmpAppliancestatus);
            }
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    EventBus.getDefault().post(new ReloadChangeTabEvent(R.id.layout_bottom_groups1));
                }
            }, 800);
        }
        finish();
        overridePendingTransition(R.anim.text_slide_in_right,R.anim.text_slide_out_left);
    }

    private void unalarmnotification() {
        // Asks the server to clear the device's alarm. On resultCode 0 the stored status is set to
        // 0, the warnings are redrawn and hidden, and a success toast is shown. 10012 triggers
        // relogin; null or any other code shows a failure toast.
        TaskItemO item = new TaskItemO<X2ReportResultVo>(this);
        item.setListener(new TaskObjectListener() {
            @Override
            public <T> void update(T obj) {
                X2ReportResultVo x2ReportResultVo = (X2ReportResultVo) obj;
                if (x2ReportResultVo != null && x2ReportResultVo.getResultCode() == 0) {
                    Appliancestatus appliancestatus = AppliancestatusDaoImpl
                            .getInstance().findAppStatusById(
                                    SharedPreferencesUtils.getInstance().getUserName(),
                                    xelectrical.getRepeateruuId(),
                                    xelectrical.getElectricalType(),
                                    xelectrical.getNuid());
                    relativeLayout_warnicon.setVisibility(View.INVISIBLE);
                    if (appliancestatus != null && !appliancestatus.isEmpty()) {
                        appliancestatus
                                .setStatus(0);
                        AppliancestatusDaoImpl.getInstance()
                                .updateAppliancestatus(appliancestatus);
                        initButtonAndBackImage(
                                4,
                                appliancestatus.getEnablestatus());
                    }
                    relativeLayout_warnicon.setVisibility(View.INVISIBLE);
                    relativeLayout_warningmsg.setVisibility(View.INVISIBLE);
                    ToastUtil.getInstance().showToast(context,
                            getString(R.string.v_liftedsuccess));
                } else if (x2ReportResultVo != null && x2ReportResultVo.getResultCode() == 10012) {
                    relogin(getApplicationContext());
                } else {
                    ToastUtil.getInstance().showToast(context, getString(R.string.v_opera_fail));
                }
            }

            @Override
            public <T> T getObject() {
                // Returns null when the device or its status row is missing or the request fails,
                // which update reports as a failure.
                if (xelectrical != null && !xelectrical.isEmpty()) {
                    Appliancestatus appliancestatus = AppliancestatusDaoImpl
                            .getInstance()
                            .findAppStatusById(SharedPreferencesUtils.getInstance().getUserName(),
                                    xelectrical.getRepeateruuId(),
                                    xelectrical.getElectricalType(),
                                    xelectrical.getNuid());
                    if (appliancestatus != null && !appliancestatus.isEmpty()) {
                        OKHttpXClientUtil hcu = new OKHttpXClientUtil(Config.X2_URL_UNALARMNOTIFICATION, OKHttpXClientUtil.METHOD_POST);
                        hcu.addParam("deviceid", appliancestatus.getDeviceid());
                        hcu.addParam("nuid", "" + appliancestatus.getNuid());
                        final OkPersistentCookieStore cookieStore = new OkPersistentCookieStore();
                        X2HttpResultVo x2HttpResultVo = hcu.syncConnectNew(cookieStore);
                        if (x2HttpResultVo.getStatus() == OKHttpXClientUtil.NET_SUCCESS) {//如果成功
                            return (T) JsonUtils.getGson().fromJson(x2HttpResultVo.getResponseString(), X2ReportResultVo.class);
                        } else {
                            LogUtil.e("======获取失败，请检查网络");
                        }
                    }
                }
                return null;
            }
        });
        // getObject runs in this thread, with the handler passed to KstThreadO alongside the task.
        Thread paThread = new KstThreadO(item, handler);
        paThread.start();
    }

    public boolean isShowing() {
        // True only while a popup exists and is on screen; onDismissSearchView nulls the field on
        // dismissal.
        return remotepwdPopup != null && remotepwdPopup.isShowing();
    }

    public void showPopWin() {
        // Rebuilds the password popup from scratch each time after closing any open one. Without a
        // network, checkNet returns -1 and only a toast is shown.
        closeProgressDialog(context);
        if (isShowing()) {
            remotepwdPopup.dismiss();
        }
        int checkNet = NetUtil.checkNet();
        if (checkNet == -1) {
            ToastUtil.getInstance().showToast(context, R.string.net_not_connect);
            return;
        } else {
            // 加载popupWindow的布局文件
            LayoutInflater layInflater = getLayoutInflater();
            // A fresh view means the field starts empty; the OK button reads text_remotepwd_name
            // from this instance.
            remotepwd_popupView = layInflater.inflate(R.layout.remote_pwd_popup, null);
            remotepwd_close_ = (ImageButton) remotepwd_popupView.findViewById(R.id.remotepwd_close_);
            remotepwd_close_.setOnClickListener(this);
            text_remotepwd_name = (EditText) remotepwd_popupView.findViewById(R.id.text_remotepwd_name);
            remotepwd_btn_cancel = (Button) remotepwd_popupView.findViewById(R.id.remotepwd_btn_cancel);
            remotepwd_btn_cancel.setOnClickListener(this);
            remotepwd_btn_ok = (Button) remotepwd_popupView.findViewById(R.id.remotepwd_btn_ok);
            remotepwd_btn_ok.setOnClickListener(this);
            remotepwdPopup = new PopupWindow(remotepwd_popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            PopupWindowUtil.initPopup(remotepwdPopup, context.getResources().getDrawable(R.drawable.black_bg));
            // The popup is shown on the UI thread and skipped if the screen is finishing. The
            // dismiss listener releases the popup reference.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing()) {
                        remotepwdPopup.showAtLocation(remotepwd_popupView, Gravity.CENTER, 0, 0);
                        //popupwindow消失监听方法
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

    public void onDismissSearchView() {
        // Clears remotepwdPopup after any dismissal, so isShowing and the next showPopWin start
        // from no popup.
        if (remotepwdPopup != null) {
            if (remotepwdPopup.isShowing()) {
                remotepwdPopup.dismiss();
            }
            remotepwdPopup = null;
        }
    }

    public void closePopup(View view) {
        // The view argument is not used; whichever password popup is open gets dismissed.
        dismissSearchView();
    }

    public void dismissSearchView() {
        // Dismissing fires the listener set in showPopWin, which then clears the popup reference.
        if (isShowing() && remotepwdPopup != null) {
            remotepwdPopup.dismiss();
        }
    }

    @Override
    public void finish() {
        // The keyboard is hidden so it does not stay open after the screen leaves.
        hideKeyBoard(getWindow().getDecorView());
        if(handler!=null){
            // Pending handler work is purged 1100 ms after finishing, which leaves time for the
            // 500 ms and 800 ms event posts scheduled just before finish().
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    LogUtil.e(getClass().getSimpleName()+" on finish() > remoteCallBackAndMessages ");
                    handler.removeCallbacksAndMessages(null);
                }
            }, 1100);
        }
        super.finish();
    }

    //系统开关
    class XXOnCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
        /**
         * Turns any check change into empty message 7 on the handler.
         */
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            handler.sendEmptyMessage(7);
        }
    }

    //开关1
    class XXOnCheckedChangeListener1 implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // A change that comes too fast after the previous one is undone with the listener
            // detached, so no command is sent.
            if (RemoteUtils.getInstance().isFastDoubleCheckClick()) {
                LogUtil.e("点击太快");
                onoff_checkbox1.setOnCheckedChangeListener(null);
                onoff_checkbox1.setChecked(!isChecked);
                onoff_checkbox1.setOnCheckedChangeListener(xxOnCheckedChangeListener1);
                return;
            } else {
                // In control mode, an offline gateway (status 0) rejects the toggle with a toast
                // and flips the checkbox back.
                if (isSceneFlag.get() != 1 && xrepeater!=null && xrepeater.getStatus() == 0) {
                    ToastUtil.getInstance().showToast(context, "控制器不在线");
                    boolean xisCheck = !onoff_checkbox1.isChecked();
                    onoff_checkbox1.setOnCheckedChangeListener(null);
                    onoff_checkbox1.setChecked(xisCheck);
                    onoff_checkbox1.setOnCheckedChangeListener(xxOnCheckedChangeListener1);
                } else {
                    // resId 999999999 tags forwarding results so cases 999999998 and 999999999
                    // treat them as coming from a toggle. When nothing was dispatched in control
                    // mode, the toggle is reverted; in scene mode, sendControlCode returns false
                    // and the box keeps the chosen state.
                    boolean returnFlag = sendControlCode(1, isChecked, xelectrical.getNuid(),999999999);
                    LogUtil.e("1returnFlag=" + returnFlag);
                    if (!returnFlag && isSceneFlag.get() != 1) {
                        boolean checked = !onoff_checkbox1.isChecked();
                        onoff_checkbox1.setOnCheckedChangeListener(null);
                        onoff_checkbox1.setChecked(checked);
                        onoff_checkbox1.setOnCheckedChangeListener(xxOnCheckedChangeListener1);
                    }
                }
            }
        }
    }

    //开关2
    class XXOnCheckedChangeListener2 implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Same flow as XXOnCheckedChangeListener1, for switch 2: fast-click undo, offline
            // revert, then sendControlCode with index 2 and a revert when nothing was dispatched.
            if (RemoteUtils.getInstance().isFastDoubleCheckClick()) {
                LogUtil.e("点击太快");
                onoff_checkbox2.setOnCheckedChangeListener(null);
                onoff_checkbox2.setChecked(!isChecked);
                onoff_checkbox2.setOnCheckedChangeListener(xxOnCheckedChangeListener2);
                return;
            } else {
                if (isSceneFlag.get() != 1 && xrepeater!=null && xrepeater.getStatus() == 0) {
                    ToastUtil.getInstance().showToast(context, "控制器不在线");
                    boolean xisCheck = !onoff_checkbox2.isChecked();
                    onoff_checkbox2.setOnCheckedChangeListener(null);
                    onoff_checkbox2.setChecked(xisCheck);
                    onoff_checkbox2.setOnCheckedChangeListener(xxOnCheckedChangeListener2);
                } else {
                    boolean returnFlag = sendControlCode(2, isChecked, xelectrical.getNuid(),999999999);
                    LogUtil.e("2returnFlag====" + returnFlag);
                    if (!returnFlag && isSceneFlag.get() != 1) {
                        boolean checked = !onoff_checkbox2.isChecked();
                        onoff_checkbox2.setOnCheckedChangeListener(null);
                        onoff_checkbox2.setChecked(checked);
                        onoff_checkbox2.setOnCheckedChangeListener(xxOnCheckedChangeListener2);
                    }
                }
            }
        }
    }
}
