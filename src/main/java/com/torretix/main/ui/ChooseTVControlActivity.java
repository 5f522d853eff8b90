/*
 * Runs a TV infrared remote screen. Each key tap stores a key value and sends message 5 to the
 * handler, which builds a control packet from the downloaded code library. The packet goes to the
 * gateway on the local network as a RepeaterRequestEvent. When the gateway is on another network,
 * the IR code inside the packet is instead posted to the server over HTTP together with the
 * gateway password. HTTP callbacks and EventBus subscribers only send messages to the handler, and
 * the handler changes the shared fields and the UI. Sending waits until window focus and a
 * download result have set the two load flags. In scene mode nothing is sent; the right title
 * button saves the chosen key's packet as a scene item, and deleting the device drops the local
 * row first and restores it if the follow-up sync fails or times out.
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
import org.json.JSONObject;
import org.simple.eventbus.Subscriber;

public class ChooseTVControlActivity extends BaseActivity implements View.OnClickListener {
    private TextView image_fragment_top_back;
    private TextView textview_fragment_top_name;
    private TextView textview_fragment_right_name;
    private CheckBox checkb_opt_avtv;
    private CheckBox checkb_opt_onoff;
    private CheckBox checkb_opt_novolume;
    private CheckBox checkb_opt_back;
    private ImageButton imageButton_up;
    private ImageButton imageButton_left;
    private ImageButton imageButton_bottom;
    private ImageButton imageButton_right;
    private ImageButton imageButton_ok;
    private CheckBox checkb_opt_mode;
    private TextView textview_volume_up;
    private TextView textview_volume_down;
    private TextView textview_opt_undefine;
    private TextView textview_opt_undefine2;
    private TextView textview_progam_up;
    private TextView textview_progam_down;
    /**
     * Digital font loaded from assets in initData; it is handed to the number grid adapter only.
     */
    private Typeface tf = null;
    private Context context;
    private LinearLayout linearLayout_opt_num;
    private LinearLayout linearLayout_opt_nor;
    private MyGridView gridview_opt_num;
    /**
     * Gateway record looked up by the repeateruuId extra whenever it is null or reports
     * isEmptyRepeater. It supplies IP and MAC for local requests and receives the remote password
     * saved by message 4545.
     */
    private Repeater repeater = null;
    /**
     * Intent extra; any non-empty value puts the screen into scene-selection mode, mirrored as 1
     * in isSceneFlag by initData.
     */
    private String sceneFlag = null;
    private String electricaluuId = null;
    private String controluuId = null;
    private String repeateruuId = null;
    /**
     * JSON array text of the code library. It is taken from the stored device or from a successful
     * download (message 1). sendControlCode treats null, "" and the text "null" (any case) as no
     * library.
     */
    private String controlCodeArray = null;
    /**
     * Device row, re-read from the database in initData, onResume, onStop and the scene save
     * branch. Its repeateruuId selects xrepeater, so most paths need it non-null.
     */
    private Electrical xelectrical = null;
    /**
     * Gateway of the device, reloaded before each send. Status 0 is treated as offline. Network 1,
     * or a WiFi SSID different from the phone's, routes commands through the server.
     */
    private Repeater xrepeater = null;
    /**
     * Download state: -1 until any download result, 1 once a library is held or none is needed, 0
     * after a failed or empty download. sendControlCode only refuses on -1; 0 falls through to the
     * missing-library check.
     */
    private AtomicInteger downloadCodeFlag = new AtomicInteger(-1);
    /**
     * Set to 1 when a password is confirmed in the popup (message 16) and reset to 0 in onStart;
     * nothing shown reads it.
     */
    private AtomicInteger isInputpwdFlag = new AtomicInteger(0);
    private View remotepwd_popupView = null;
    private PopupWindow remotepwdPopup;
    private ImageButton remotepwd_close_;
    private EditText text_remotepwd_name;
    private Button remotepwd_btn_cancel;
    private Button remotepwd_btn_ok;
    private String remotepwd_value;
    private ScrollView scrollView_layout;
    private LinearLayout linearLayout_body_;
    private RelativeLayout relativeLayout_opt_main;
    private TvNumGridAdapter tvNumGridAdapter = null;
    private List<BaseVo> tvNumlList = null;
    /**
     * 0 until the window first gains focus or initData finds no download is needed. Both send
     * paths refuse while it is 0, and nothing resets it.
     */
    private AtomicInteger isLoadFinishFlag = new AtomicInteger(0);
    /**
     * 0/1 copy of sceneFlag. Atomic so the handler, the send paths and the event subscribers can
     * all read it.
     */
    private AtomicInteger isSceneFlag = new AtomicInteger(0);
    /**
     * Key code of the last tapped key, read later by the packet builders, getYHcode and
     * getOpeaterInfo. -1 means no key chosen yet, which the forward path and the scene save
     * refuse.
     */
    private AtomicInteger keyPressValue = new AtomicInteger(-1);
    private TitlePopup titlePopup;
    /**
     * True until the first accepted RepeaterResponseEvent. While true, a local request is posted
     * 500 ms late instead of at once.
     */
    private boolean isFirstOpt = true;
    /**
     * Intent extra passed on with AddSceneEvent. A value containing "_" makes the scene item store
     * the extracted IR bytes instead of the whole framed packet.
     */
    private String linkage;
    private ImageView imageview_linkage;
    private ImageView imageview_timing;
    /**
     * Kept in a field so the power checkbox can be reverted without looping. Handler code detaches
     * it, calls setChecked and reattaches it, so the revert does not send another 77777.
     */
    private XXOnCheckedChangeListener xxOnCheckedChangeListener;
    private SceneItemEntity sceneItemEntity;
    /**
     * Lock taken inside sendControlCode in addition to the method's own monitor.
     */
    private Object sendOjb = new Object();
    /**
     * Device snapshot taken when deletion is confirmed. Every failure and timeout branch of the
     * delete flow writes it back with addOrUpdateElectrical, undoing the local delete from message
     * 13.
     */
    private Electrical electrical = null;
    /**
     * Main-thread hub for this screen. Background callbacks only send it messages, and all field
     * changes and UI work they cause happen here.
     */
    Handler handler = new WeakHandlerO(this) {
        @Override
        public void handleMessage(Message msg) {
            // Once the weakly held activity is gone, the message is logged and dropped so no view
            // or field is touched.
            if (getWeakRefObject() == null) {
                LogUtil.e("####finish   message=" + msg.toString());
                return;
            }
            switch (msg.what) {
                // Download succeeded. A non-empty library replaces the field and is persisted into
                // the device row so later visits skip the download. An empty string sets the flag
                // back to 0, so sends report a missing library.
                case 1:
                    ChooseTVControlActivity.this.downloadCodeFlag.set(1);
                    String codeliberys = (String) msg.obj;
                    LogUtil.e("码库Id:" + controluuId + "获取码库成功::::" + codeliberys + "  " + controlCodeArray);
                    if (codeliberys != null && codeliberys.length() > 0) {
                        ChooseTVControlActivity.this.controlCodeArray = codeliberys;
                        if (xelectrical != null) {
                            xelectrical.setControlCodeArray(ChooseTVControlActivity.this.controlCodeArray);
                            ElectricalDaoImpl.getInstance().updateElectrical(xelectrical);
                        }
                    } else {
                        ChooseTVControlActivity.this.downloadCodeFlag.set(0);
                    }
                    break;
                // The download callback sends this before its result message, so it runs while the
                // library field is still empty. It closes the progress dialog, resets the flag to
                // 0, and schedules a new download in 10 s when neither the field nor the stored
                // device holds a library; a following message 1 or 10 then sets the final flag.
                case 2:
                    closeProgressDialog(context);
                    downloadCodeFlag.set(0);
                    if (RemoteUtils.isEmpty(controlCodeArray) && xelectrical != null && RemoteUtils.isEmpty(xelectrical.getControlCodeArray())) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                downloadControlCode(controluuId, electricaluuId);
                            }
                        }, 10000);
                    }
                    break;
                // Every key tap ends here after setting keyPressValue. resId 1 makes a forwarding
                // failure leave the power checkbox alone.
                case 5:
                    LogUtil.e("sendControlCode--->" + keyPressValue.get());
                    sendControlCode(1);
                    break;
                // Sent by the response subscriber when a local control request (30001) comes back
                // with response code 1 and tag1 0.
                case 6:
                    ToastUtil.getInstance().showToast(new WeakReference<>(context).get(), getString(R.string.t_opt_success));
                    break;
                // Server answered the download with a non-zero result. The flag drops to 0 so
                // sends stop reporting "loading". The error is shown only if no library is held,
                // and result 10012 calls relogin instead of showing a toast.
                case 10:
                    ChooseTVControlActivity.this.downloadCodeFlag.set(0);
                    if (RemoteUtils.isEmpty(ChooseTVControlActivity.this.controlCodeArray)) {
                        String resultCode = String.valueOf(msg.obj);
                        if (resultCode != null && "10012".equals(resultCode)){
                            relogin(context);
                            break;
                        }
                        ToastUtil.getInstance().showToast(new WeakReference<>(context).get(), IRemoteConstant.getErrorCodeMsg(resultCode));
                    }
                    break;
                // Toast requested from a background thread through showToastMessage; the progress
                // dialog is closed at the same time.
                case 11:
                    ToastUtil.getInstance().showToast(new WeakReference<>(context).get(), String.valueOf(msg.obj));
                    closeProgressDialog(context);
                    break;

                // Sent 400 ms after a direction-pad tap by resetTVConditionBackground, returning
                // the pad from its highlighted drawable to the plain one.
                case 12:
                    relativeLayout_opt_main.setBackgroundResource(R.drawable.bg_tv);
                    break;
                // Local delete step of device removal. Timing entries are looked up before the row
                // is deleted. With timings, a timing sync is requested and answered on
                // tag_delete_tv_timing; otherwise a plain sync is answered on
                // tag_delete_tv_equment.
                case 13:
                    WriteRepeaterVo writeRepeaterVoX = (WriteRepeaterVo) msg.obj;
                    //本地化删除
                    KstDialogUtil.getInstance().showProgressDialog(ChooseTVControlActivity.this, 0, "");
                    boolean isExistTiming = TimingEntityDaoImpl.getInstance().isExistByElecuuId(writeRepeaterVoX.getElectrical().getElectricaluuId(), SharedPreferencesUtils.getInstance().getUserName());
                    ElectricalDaoImpl.getInstance().deleteElectricalByElecUuId(writeRepeaterVoX.getElectrical().getElectricaluuId(), SharedPreferencesUtils.getInstance().getUserName());
                    if (isExistTiming) {
                        EventBus.getDefault().post(new LocalSyncTimingEvent(xrepeater.getRepeateruuId(), "tag_delete_tv_timing"));
                    } else {
                        EventBus.getDefault().post(new LocalSyncNotEvent(true, "tag_delete_tv_equment"));
                        // Timeout that fires only if no done message cleared the handler within 50
                        // s; it puts the deleted electrical row back.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                closeProgressDialogNew();
                                closeMessageDialog();

                                ToastUtil.getInstance().showToast(new WeakReference<>(context).get(), getString(R.string.t_opttimeout));
                                if (electrical != null) {
                                    ElectricalDaoImpl.getInstance().addOrUpdateElectrical(electrical);
                                }
                            }
                        }, 50000L);
                    }
                    break;
                // Gateway refused the delete request (30016) or returned no parsable result.
                case 14:
                    showMessageDialog(context, getString(R.string.t_Prompt), getString(R.string.t_delete_fail));
                    break;
                // Password popup confirmed with non-empty text. The popup closes and forwarding is
                // retried with the typed password and resId 1.
                case 16:
                    closePopup(remotepwd_popupView);
                    remotepwd_value = (String) msg.obj;
                    isInputpwdFlag.set(1);
                    forwardControlCode(remotepwd_value, 1);
                    break;

                // First message of each forwarding callback, so the progress dialog closes on the
                // main thread whatever the outcome.
                case 17:
                    closeProgressDialog(context);
                    break;
                // Power checkbox changed, including changes made in code while the listener is
                // attached. Outside scene mode an offline gateway only shows a toast and flips the
                // box back. Otherwise key 11 is sent, and a false return outside scene mode flips
                // it back too. Example: the box was off and the user turns it on, sending fails,
                // xisCheck = !true = false, so it shows off again.
                case 77777:
                    if (isSceneFlag.get() != 1 && xrepeater != null && xrepeater.getStatus() == 0) {
                        ToastUtil.getInstance().showToast(new WeakReference<>(context).get(), getString(R.string.v_gatewayoffline));
                        // The listener is removed around setChecked so the revert does not send
                        // another 77777 and retry the send.
                        boolean xisCheck = (!checkb_opt_onoff.isChecked()) ? true : false;
                        checkb_opt_onoff.setOnCheckedChangeListener(null);
                        checkb_opt_onoff.setChecked(xisCheck);
                        checkb_opt_onoff.setOnCheckedChangeListener(xxOnCheckedChangeListener);
                    } else {
                        ChooseTVControlActivity.this.keyPressValue.set(11);
                        boolean sendResult = sendControlCode(999999999);
                        if (!sendResult && isSceneFlag.get() != 1) {
                            boolean xisCheck = (!checkb_opt_onoff.isChecked()) ? true : false;
                            checkb_opt_onoff.setOnCheckedChangeListener(null);
                            checkb_opt_onoff.setChecked(xisCheck);
                            checkb_opt_onoff.setOnCheckedChangeListener(xxOnCheckedChangeListener);
                        }
                    }
                    break;
                // Sent by the forwarding callback on every failure, carrying the resId it was
                // called with. Only resId 999999999, used by the power toggle, flips the checkbox
                // back; key taps pass 1 and keep their state.
                case 999999999:
                    String resId = String.valueOf(msg.obj);
                    if (resId.equals("999999999")) {
                        if (isSceneFlag.get() != 1) {
                            boolean xisCheck = (!checkb_opt_onoff.isChecked()) ? true : false;
                            checkb_opt_onoff.setOnCheckedChangeListener(null);
                            checkb_opt_onoff.setChecked(xisCheck);
                            checkb_opt_onoff.setOnCheckedChangeListener(xxOnCheckedChangeListener);
                        }
                    }
                    break;
                case 999999998:
                    String resIdX = String.valueOf(msg.obj);
                    if (resIdX.equals("999999999")) {
                    }
                    break;

                // Plain delete sync failed. removeCallbacksAndMessages also cancels the pending 50
                // s timeout. Result 10220 asks the user which side to keep; any other code shows
                // its message and restores the deleted row.
                case 84:
                    handler.removeCallbacksAndMessages(null);
                    KstDialogUtil.getInstance().removeDialog(ChooseTVControlActivity.this);
                    closeProgressDialogNew();
                    closeMessageDialog();

                    String errorCodex = String.valueOf(msg.obj);
                    if (errorCodex != null && "10220".equals(errorCodex)) {
                        synRepeaterConfirm(errorCodex);
                    } else {
                        ToastUtil.getInstance().showToast(new WeakReference<>(context).get(), IRemoteConstant.getErrorCodeMsg(errorCodex));
                        if (electrical != null) {
                            ElectricalDaoImpl.getInstance().addOrUpdateElectrical(electrical);
                        }
                    }
                    break;
                // Delete sync succeeded. EqumentChangeEvent is posted 500 ms later, which is still
                // before the cleanup that finish schedules at 1100 ms, so it is not removed.
                case 88:
                    handler.removeCallbacksAndMessages(null);
                    KstDialogUtil.getInstance().removeDialog(ChooseTVControlActivity.this);
                    closeProgressDialogNew();
                    closeMessageDialog();

                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            EventBus.getDefault().post(new EqumentChangeEvent());
                        }
                    }, 500);
                    finish();
                    overridePendingTransition(R.anim.text_slide_in_right, R.anim.text_slide_out_left);
                    break;
                // Timing sync failed during deletion. It is handled like 84, but a 10220 conflict
                // goes to the timing variant of the choice dialog.
                case 94:
                    handler.removeCallbacksAndMessages(null);
                    KstDialogUtil.getInstance().removeDialog(ChooseTVControlActivity.this);
                    closeProgressDialogNew();
                    closeMessageDialog();

                    String errorCodeB = String.valueOf(msg.obj);
                    if (errorCodeB != null && "10220".equals(errorCodeB)) {
                        synRepeaterConfirm2(errorCodeB);
                    } else {
                        ToastUtil.getInstance().showToast(new WeakReference<>(context).get(), IRemoteConstant.getErrorCodeMsg(errorCodeB));
                        if (electrical != null) {
                            ElectricalDaoImpl.getInstance().addOrUpdateElectrical(electrical);
                        }
                    }
                    break;
                // Remembers a password that the server accepted or rejected with a code other than
                // 10007, by writing it into the gateway record. Later forwards then read it
                // through getRemotePwd without showing the popup. A null or empty value stores
                // nothing.
                case 4545:
                    String remotePwd = (String) msg.obj;
                    if (remotePwd==null||RemoteUtils.isEmpty(remotePwd)) {
                        return;
                    }
                    if (repeater == null || repeater.isEmptyRepeater()) {
                        repeater = RepearterDaoImpl.getInstance().findRepeaterByUUid(repeateruuId, SharedPreferencesUtils.getInstance().getUserName());
                    }
                    repeater.setRemotePwd(remotePwd);
                    RepearterDaoImpl.getInstance().updateRepeater(repeater);
                    break;
                // Re-sync after a 10220 conflict on the plain delete path failed; the error is
                // shown and the row restored.
                case 484:
                    handler.removeCallbacksAndMessages(null);
                    KstDialogUtil.getInstance().removeDialog(ChooseTVControlActivity.this);
                    closeProgressDialogNew();
                    closeMessageDialog();

                    ToastUtil.getInstance().showToast(new WeakReference<>(context).get(), IRemoteConstant.getErrorCodeMsg(String.valueOf(msg.obj)));
                    if (electrical != null) {
                        ElectricalDaoImpl.getInstance().addOrUpdateElectrical(electrical);
                    }
                    break;
                // Fires 50 s after a conflict choice in synRepeaterConfirm if no done event
                // removed it first; the deleted row is restored.
                case 7778:
                    handler.removeCallbacksAndMessages(null);
                    KstDialogUtil.getInstance().removeDialog(ChooseTVControlActivity.this);
                    closeProgressDialogNew();
                    closeMessageDialog();

                    ToastUtil.getInstance().showToast(new WeakReference<>(context).get(), getString(R.string.t_sync_timeout));
                    if (electrical != null) {
                        ElectricalDaoImpl.getInstance().addOrUpdateElectrical(electrical);
                    }
                    break;
                // Timing-path counterpart of 7778, armed by synRepeaterConfirm2; the timeout is
                // shown as a dialog instead of a toast.
                case 447778:
                    handler.removeCallbacksAndMessages(null);
                    KstDialogUtil.getInstance().removeDialog(ChooseTVControlActivity.this);
                    closeProgressDialogNew();
                    closeMessageDialog();

                    showMessageDialog(context, getString(R.string.t_Prompt), getString(R.string.t_sync_timeout));
                    if (electrical != null) {
                        ElectricalDaoImpl.getInstance().addOrUpdateElectrical(electrical);
                    }
                    break;

                // Re-sync after a conflict succeeded; the screen closes exactly as in message 88.
                case 488:
                    handler.removeCallbacksAndMessages(null);
                    KstDialogUtil.getInstance().removeDialog(ChooseTVControlActivity.this);
                    closeProgressDialogNew();
                    closeMessageDialog();

                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            EventBus.getDefault().post(new EqumentChangeEvent());
                        }
                    }, 500);
                    finish();
                    overridePendingTransition(R.anim.text_slide_in_right, R.anim.text_slide_out_left);
                    break;
                // Re-sync after a conflict on the timing path failed; the error is shown and the
                // row restored.
                case 4494:
                    handler.removeCallbacksAndMessages(null);
                    KstDialogUtil.getInstance().removeDialog(ChooseTVControlActivity.this);
                    closeProgressDialogNew();
                    closeMessageDialog();

                    ToastUtil.getInstance().showToast(new WeakReference<>(context).get(), IRemoteConstant.getErrorCodeMsg(String.valueOf(msg.obj)));
                    if (electrical != null) {
                        ElectricalDaoImpl.getInstance().addOrUpdateElectrical(electrical);
                    }
                    break;
                // Timing sync succeeded, so the device sync now runs on tag_delete_tv_equment with
                // a fresh 50 s timeout. Its done event leads to 88 or 84, which cancel that
                // timeout.
                case 98:
                    handler.removeCallbacksAndMessages(null);
                    EventBus.getDefault().post(new LocalSyncNotEvent(true, "tag_delete_tv_equment"));
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            KstDialogUtil.getInstance().removeDialog(ChooseTVControlActivity.this);
                            closeProgressDialogNew();
                            closeMessageDialog();
                            ToastUtil.getInstance().showToast(new WeakReference<>(context).get(), getString(R.string.t_opttimeout));
                            if (electrical != null) {
                                ElectricalDaoImpl.getInstance().addOrUpdateElectrical(electrical);
                            }
                        }
                    }, 50000L);
                    break;
                // Same second step as 98, reached after a successful re-sync on the timing
                // conflict path.
                case 4498:
                    handler.removeCallbacksAndMessages(null);
                    EventBus.getDefault().post(new LocalSyncNotEvent(true, "tag_delete_tv_equment"));
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            KstDialogUtil.getInstance().removeDialog(ChooseTVControlActivity.this);
                            closeProgressDialogNew();
                            closeMessageDialog();
                            ToastUtil.getInstance().showToast(new WeakReference<>(context).get(), getString(R.string.t_opttimeout));
                            if (electrical != null) {
                                ElectricalDaoImpl.getInstance().addOrUpdateElectrical(electrical);
                            }
                        }
                    }, 50000L);
                    break;
                // Non-zero result from the forwarding server other than 10007. Result 10012 calls
                // relogin; any other code shows its mapped error message.
                case 101:
                    String errorCode = String.valueOf(msg.obj);
                    if (errorCode != null && "10012".equals(errorCode)) {
                        relogin(context);
                    } else {
                        ToastUtil.getInstance().showToast(new WeakReference<>(context).get(), IRemoteConstant.getErrorCodeMsg(errorCode));
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Runs its checks in order: load flag, download flag, library text, gateway existence and
     * status, phone network. It then forwards through the server or posts a framed packet to the
     * local gateway. Returns true only when a request was actually started; the power toggle uses
     * false to flip its checkbox back.
     */
    synchronized private boolean sendControlCode(int resId) {
        synchronized (ChooseTVControlActivity.this.sendOjb) {
            boolean result = true;
            if (isLoadFinishFlag.get() == 0) {
                LogUtil.e("isLoadFinishFlag=" + isLoadFinishFlag);
                result = false;
                ToastUtil.getInstance().showToast(new WeakReference<>(context).get(), getString(R.string.v_loading_ctrlcode));
            } else if (downloadCodeFlag.get() == -1) {
                LogUtil.e("downloadCodeFlag=" + downloadCodeFlag);
                result = false;
                ToastUtil.getInstance().showToast(new WeakReference<>(context).get(), getString(R.string.v_loading_ctrlcode));
            } else if (controlCodeArray == null || "".equalsIgnoreCase(controlCodeArray) || "null".equalsIgnoreCase(controlCodeArray)) {
                result = false;
                ToastUtil.getInstance().showToast(new WeakReference<>(context).get(), getString(R.string.v_ctrlcodenotexist));
            } else {
                // The gateway is re-read on every send so status, network and SSID changes made
                // elsewhere take effect.
                xrepeater = RepearterDaoImpl.getInstance().findRepeaterByUUid(xelectrical.getRepeateruuId(), SharedPreferencesUtils.getInstance().getUserName());
                if (xrepeater == null || xrepeater.isEmptyRepeater()) {
                    result = false;
                    ToastUtil.getInstance().showToast(new WeakReference<>(context).get(), getString(R.string.t_elec_notexist));
                } else if (xrepeater != null && xrepeater.getStatus() == 0) {
                    LogUtil.e(getString(R.string.v_gatewayoffline));
                    result = false;
                } else {
                    LogUtil.e("码库:" + controlCodeArray);
                    // The two values from getClientRequestUUID become the ipbyte and radombyte
                    // arguments of the packet builder.
                    short[] liuSByte = XEncryptByteUtil.getInstance().getClientRequestUUID();
                    // Built before the network check. The result is null when the library JSON
                    // cannot be parsed or the conversion throws.
                    short[] bytesBus = convertBusinessBytesTVX(liuSByte[0], liuSByte[1], true, false);
                    if (!NetUtil.isNetworkAvailable()) {
                        result = false;
                        ToastUtil.getInstance().showToast(new WeakReference<>(context).get(), getString(R.string.t_netnotconnected));
                    } else {
                        if (xrepeater.getNetwork() == 1 || !xrepeater.getWifiSsId().equals(RemoteUtils.getInstance().getSSid())) {
                            // 不在同一局域网时经服务器转发
                            result = forwardControlCode(null, resId);
                        } else {
                            // Only the local branch uses bytesBus; the forwarding branch builds
                            // its own packet with a fixed second value of 1.
                            if (bytesBus == null) {
                                ToastUtil.getInstance().showToast(new WeakReference<>(context).get(), getString(R.string.v_ctrlcodeerror));
                                result = false;
                            } else {
                                if (isSceneFlag.get() == 1) {
                                    result = false;
                                    LogUtil.e("isSceneFlag=" + isSceneFlag);
                                } else {
                                    // Local path: the packet is escaped by replaceCharacterByte,
                                    // wrapped by addHeadAndFoot2Byte and sent as business id
                                    // 30001. The client request id is computed from the packet by
                                    // byteArrayToShort.
                                    RepeaterRequestEvent repeaterRequestEvent = new RepeaterRequestEvent();
                                    repeaterRequestEvent.setClientRequestId(TLVParseUtils.getInstance().byteArrayToShort(bytesBus));
                                    if (repeater == null || repeater.isEmptyRepeater()) {
                                        repeater = RepearterDaoImpl.getInstance().findRepeaterByUUid(repeateruuId, SharedPreferencesUtils.getInstance().getUserName());
                                    }
                                    repeaterRequestEvent.setNewMouleIp(repeater.getRepeaterIp());
                                    repeaterRequestEvent.setMac(repeater.getRepeaterMac());
                                    repeaterRequestEvent.setRepeaterUuid(repeateruuId);
                                    repeaterRequestEvent.setRequestUuid(RemoteUtils.getInstance().getUUID());
                                    Short[] toByte = XEncryptByteUtil.getInstance().replaceCharacterByte(XEncryptByteUtil.getInstance().toObjects(bytesBus));
                                    LogUtil.e("转义后:" + TLVParseUtils.getInstance().toHexString(toByte));
                                    Short[] addHFByte = XEncryptByteUtil.getInstance().addHeadAndFoot2Byte(toByte);
                                    LogUtil.e("加包头包尾后:" + TLVParseUtils.getInstance().toHexString(addHFByte));
                                    repeaterRequestEvent.setRequestData(XEncryptByteUtil.getInstance().toPrimitives(addHFByte));
                                    repeaterRequestEvent.setRequestBusinessId(30001);//发送控制命令
                                    showProgressDialog(context, getString(R.string.t_Prompt), getString(R.string.t_sendctrlcode));
                                    // Registered under its business id; the response subscriber
                                    // removes the entry when a 30001 reply arrives.
                                    listenerMap.put("30001", 30001);
                                    // Posting through the handler keeps the EventBus post on the
                                    // main thread. Only the first request waits 500 ms, until
                                    // isFirstOpt is cleared by a response.
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            EventBus.getDefault().post(repeaterRequestEvent);
                                        }
                                    }, isFirstOpt ? 500L : 0L);
                                }
                            }
                        }
                    }
                }
            }
            return result;
        }
    }

    /**
     * Scrolls to the lowest point on the next main-loop pass, after layout has measured the views.
     * The offset is inner height minus scroll height, clamped at 0: inner 1800 and scroll 1200
     * gives 600, while inner 900 gives 0. Either view being null makes it a no-op.
     */
    public void scrollToBottom(final View scroll, final View inner) {
        Handler mHandler = new WeakHandlerO(this);
        mHandler.post(new Runnable() {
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
     * Server route for a command. It posts the gateway uuid, the password and the IR code text,
     * then returns true once the request is queued. The outcome arrives later through handler
     * messages 17, 11, 101, 4545, 999999998 and 999999999. Without any password off the LAN it
     * opens the password popup and returns false; the popup's OK re-enters through message 16.
     */
    private boolean forwardControlCode(final String remotepwdValue, final int resId) {
        LogUtil.e("forwardControlCode============");
        if (!RemoteUtils.isEmpty(electricaluuId)) {
            if (xelectrical == null || xelectrical.isEmpty()) {
                xelectrical = ElectricalDaoImpl.getInstance().findElectricalByUuId(electricaluuId, SharedPreferencesUtils.getInstance().getUserName());
            }
        }
        // Needs xelectrical non-null here; it is re-read above only when electricaluuId is
        // non-empty.
        xrepeater = RepearterDaoImpl.getInstance().findRepeaterByUUid(xelectrical.getRepeateruuId(), SharedPreferencesUtils.getInstance().getUserName());
        if (xrepeater == null || xrepeater.isEmptyRepeater()) {
            ToastUtil.getInstance().showToast(new WeakReference<>(context).get(), getString(R.string.t_elec_notexist));
            return false;
        }
        String deviceid = xrepeater.getRepeateruuId();
        if (isLoadFinishFlag.get() == 0) {
            ToastUtil.getInstance().showToast(new WeakReference<>(context).get(), getString(R.string.v_loading_ctrlcode));
            return false;
        }
        if (isSceneFlag.get() == 1) {
            return false;
        }
        // A password typed in the popup wins over the one stored on the gateway record.
        String password = !RemoteUtils.isEmpty(remotepwdValue) ? remotepwdValue : xrepeater.getRemotePwd();
        // 如果电视机没有加锁，WIFI断开
        if (RemoteUtils.isEmpty(password) && (xrepeater.getNetwork() == 1 || !xrepeater.getWifiSsId().equals(RemoteUtils.getInstance().getSSid()))) {
            //弹出由用户输入电视机密码的弹出框
            closePopup(remotepwd_popupView);
            showPopWin();
            return false;
        }
        if (!NetUtil.isNetworkAvailable()) {
            ToastUtil.getInstance().showToast(new WeakReference<>(context).get(), getString(R.string.t_netnotconnected));
            return false;
        }


        // Unlike the local path, this also refuses when no key has been chosen yet.
        if (keyPressValue.get() == -1) {
            ToastUtil.getInstance().showToast(new WeakReference<>(context).get(), getString(R.string.v_choiceopt));
            return false;
        } else {
            // The second header value is fixed at 1 here, whereas the local path uses the second
            // value from getClientRequestUUID.
            short[] bytesBus = convertBusinessBytesTVX(XEncryptByteUtil.getInstance().getClientRequestUUID()[0], (short) 1, true, false);
            if (bytesBus == null) {
                ToastUtil.getInstance().showToast(new WeakReference<>(context).get(), "码库不存在");
                return false;
            }
            // Only the IR code section of the framed packet is sent to the server; see
            // convert2IRCodebytes for how it is cut out.
            short[] convert2IRCodebytes = convert2IRCodebytes(bytesBus);
            if (convert2IRCodebytes == null) {
                ToastUtil.getInstance().showToast(new WeakReference<>(context).get(), getString(R.string.v_codeerror2));
                return false;
            }

            // Joins the values as a JSON-style array without a trailing comma: {12, -3, 40}
            // becomes "[12,-3,40]", and an empty array gives "[]".
            StringBuffer irCodeBuff = new StringBuffer("[");
            for (int i = 0; i < convert2IRCodebytes.length; i++) {
                if (i == convert2IRCodebytes.length - 1) {
                    irCodeBuff.append(convert2IRCodebytes[i]);
                } else {
                    irCodeBuff.append(convert2IRCodebytes[i]).append(",");
                }
            }
            irCodeBuff.append("]");
            String infraredcode = irCodeBuff.toString();
            LogUtil.e(getClass().getSimpleName() + " 转发控制命令" + " deviceid=" + deviceid + " infraredcode=" + infraredcode);
            // Status 4 and any status other than 1 count as network failures. For status 1,
            // resultCode "0" is success; "10007" shows the password error; other codes go to
            // message 101. Every failure also sends 999999999 with resId so a power toggle can be
            // reverted.
            OKHttpXClientUtil hcu = new OKHttpXClientUtil(Config.URL_FORWARD_CONTROLCODE, OKHttpXClientUtil.METHOD_POST, new OKHttpXClientUtil.NetClientCallback() {
                @Override
                public void execute(int status, String response, List<HttpCookie> cookies) {
                    handler.sendEmptyMessage(17);
                    closeProgressDialog(ChooseTVControlActivity.this.context);
                    if (status == 4) {
                        showToastMessage(getString(R.string.t_netnotconnected));
                        handler.obtainMessage(999999999, "" + resId).sendToTarget();
                        return;
                    }
                    if (status == 1) {
                        try {
                            String resultCode = JsonUtils.getObject(response).getString("resultCode");
                            if (resultCode != null && "0".equals(resultCode)) {
                                handler.obtainMessage(999999998, "" + resId).sendToTarget();
                                showToastMessage(getString(R.string.v_ctrlfromnetok));
                                // The typed password is persisted only after the server has
                                // answered; it is saved on success and on codes other than 10007.
                                if (!RemoteUtils.isEmpty(remotepwdValue)) {
                                    Message xmsg = handler.obtainMessage();
                                    xmsg.what = 4545;
                                    xmsg.obj = remotepwdValue;
                                    handler.sendMessage(xmsg);
                                }
                            } else {
                                if (resultCode.equals("10007")) {
                                    showToastMessage(getString(R.string.t_passwd_error));
                                    handler.obtainMessage(999999999, "" + resId).sendToTarget();
                                    handler.obtainMessage(888).sendToTarget();
                                    return;
                                }
                                handler.obtainMessage(999999999, "" + resId).sendToTarget();
                                Message msg = handler.obtainMessage();
                                msg.what = 101;
                                msg.obj = resultCode;
                                handler.sendMessage(msg);
                                if (!RemoteUtils.isEmpty(remotepwdValue)) {
                                    Message xmsg = handler.obtainMessage();
                                    xmsg.what = 4545;
                                    xmsg.obj = remotepwdValue;
                                    handler.sendMessage(xmsg);
                                }
                                return;
                            }
                        } catch (Exception e) {
                            LogUtil.e(Log.getStackTraceString(e));
                            handler.obtainMessage(999999999, "" + resId).sendToTarget();
                            showToastMessage(getString(R.string.v_ctrlfromnetfail));
                        }
                    } else {
                        handler.obtainMessage(999999999, "" + resId).sendToTarget();
                        showToastMessage(getString(R.string.v_ctrlfromnetfail));
                    }
                    closeProgressDialog(ChooseTVControlActivity.this.context);
                }
            });
            // Parameters are set after the callback is built but before asyncConnectNew starts the
            // request.
            hcu.addParam("password", password);
            hcu.addParam("deviceid", deviceid);
            hcu.addParam("infraredcode", infraredcode);
            showProgressDialog(context, getString(R.string.t_Prompt), getString(R.string.v_ctrlfromneting));
            OkPersistentCookieStore cookieStore = new OkPersistentCookieStore();
            hcu.asyncConnectNew(cookieStore);
            return true;
        }
    }

    /**
     * Cuts the IR code out of a framed packet. A length is read from elements 6 and 7 with
     * byteArrayToShort, and that many values are copied from index 8 on; a length of 3 returns
     * elements 8, 9 and 10. Null or empty input gives null, and a packet shorter than 8 plus the
     * length throws ArrayIndexOutOfBoundsException.
     */
    private short[] convert2IRCodebytes(short[] receivbytes) {
        if (receivbytes != null && receivbytes.length > 0) {
            short[] tmpbyte = new short[2];
            tmpbyte[0] = receivbytes[6];
            tmpbyte[1] = receivbytes[7];
            short tagLen = TLVParseUtils.getInstance().byteArrayToShort(tmpbyte);
            short[] returnByte = new short[tagLen];
            for (int i = 0; i < tagLen; i++) {
                returnByte[i] = receivbytes[i + 8];
            }
            return returnByte;
        } else {
            return null;
        }
    }

    /**
     * Builds the full packet for the current key. Each library number is narrowed with byteValue,
     * so 200 becomes -56 and 255 becomes -1. convert2BussinessByteTV merges the library with the
     * key value and its two-value pair from getYHcode. The low-8-bit checksum is appended, and
     * builderSendControllCodeX adds the header from the four arguments. Any exception gives null.
     */
    private short[] convertBusinessBytesTVX(short ipbyte, short radombyte, boolean isFullMode, boolean isScence) {
        try {
            JSONArray jsonArray = JsonUtils.getArray(controlCodeArray);
            short[] codebytes = new short[jsonArray.length()];
            for (int i = 0; i < jsonArray.length(); i++) {
                Integer intx = Integer.parseInt(jsonArray.get(i).toString());
                codebytes[i] = intx.byteValue();
            }
            short[] busByte = TLVParseUtils.getInstance().convert2BussinessByteTV(codebytes, keyPressValue.get(), getYHcode(keyPressValue.get()));
            short low8byte = TLVParseUtils.getInstance().countBytesReturnLow8byte(busByte);
            LogUtil.e("==业务sendPacket==" + TLVParseUtils.getInstance().toHexString(busByte));

            ByteOperatorVo byteOperatorVo = new ByteOperatorVo(1);
            byteOperatorVo.setByteData(busByte);
            byteOperatorVo.addArrayBytes(new short[]{low8byte});
            // The length counts the appended checksum, so a 20-value business block gives 21.
            byteOperatorVo.setLen(busByte.length + 1);

            byteOperatorVo = TLVParseUtils.getInstance().builderSendControllCodeX(byteOperatorVo, ipbyte, radombyte, isFullMode, isScence);
            return byteOperatorVo.getByteData();
        } catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
            return null;
        }
    }

    /**
     * Same business block and checksum as convertBusinessBytesTVX but without the header. Only the
     * scene save uses it, for the text after "key|" in elecBusiness.
     */
    private short[] convertBusinessBytesTV_Orgin() {
        try {
            JSONArray jsonArray = JsonUtils.getArray(controlCodeArray);
            short[] codebytes = new short[jsonArray.length()];
            for (int i = 0; i < jsonArray.length(); i++) {
                Integer intx = Integer.parseInt(jsonArray.get(i).toString());
                codebytes[i] = intx.byteValue();
            }
            short[] busByte = TLVParseUtils.getInstance().convert2BussinessByteTV(codebytes, keyPressValue.get(), getYHcode(keyPressValue.get()));
            short low8byte = TLVParseUtils.getInstance().countBytesReturnLow8byte(busByte);
            ByteOperatorVo byteOperatorVo = new ByteOperatorVo(1);
            byteOperatorVo.setByteData(busByte);
            byteOperatorVo.addArrayBytes(new short[]{low8byte});
            byteOperatorVo.setLen(busByte.length + 1);
            return byteOperatorVo.getByteData();
        } catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
            return null;
        }

    }

    /**
     * 将按键值转换为对应的两字节码
     *
     * @param keyPressValueX 按键值
     */
    private int[] getYHcode(int keyPressValueX) {
        // Returns the two-value pair that convert2BussinessByteTV needs for a key value. Key
        // values match those set by onClick and ItemClickListener; any value without a case,
        // including -1, gives null.
        int[] returnCode = null;
        switch (keyPressValueX) {
            case 41://确定
                returnCode = new int[]{24, 143};
                break;
            case 43://上
                returnCode = new int[]{71, 58};
                break;
            case 45://左
                returnCode = new int[]{42, 64};
                break;
            case 47://右
                returnCode = new int[]{68, 55};
                break;
            case 49:// 下
                returnCode = new int[]{20, 51};
                break;
            case 35://0
                returnCode = new int[]{85, 78};
                break;
            case 15://1
                returnCode = new int[]{14, 57};
                break;
            case 17://2
                returnCode = new int[]{92, 16};
                break;
            case 19://3
                returnCode = new int[]{23, 85};
                break;
            case 21://4
                returnCode = new int[]{63, 54};
                break;
            case 23://5
                returnCode = new int[]{82, 26};
                break;
            case 25://6
                returnCode = new int[]{83, 59};
                break;
            case 27://7
                returnCode = new int[]{27, 49};
                break;
            case 29://8
                returnCode = new int[]{8, 29};
                break;
            case 31://9
                returnCode = new int[]{86, 57};
                break;
            case 11://开机
                returnCode = new int[]{3, 36};
                break;
            case 37://avtv
                returnCode = new int[]{74, 34};
                break;
            case 39://返回
                returnCode = new int[]{95, 86};
                break;
            case 13://静音
                returnCode = new int[]{85, 90};
                break;
            case 33://常用
                returnCode = new int[]{96, 47};
                break;
            case 3: //节目+
                returnCode = new int[]{84, 63};
                break;
            case 7://节目-
                returnCode = new int[]{83, 14};
                break;
            case 1://音量-
                returnCode = new int[]{38, 31};
                break;
            case 9://音量+
                returnCode = new int[]{28, 32};
                break;
            case 5://menu
                returnCode = new int[]{83, 14};
                break;

            default:
                break;
        }
        return returnCode;
    }

    /**
     * initView must run before context is set and before initData, because initData uses context
     * for assets, drawables and the adapter and needs every view found.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = getLayoutInflater().inflate(R.layout.choose_tv_control, null);
        //(注意必须要在setContentView()之前)
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(view);
        EventBus.getDefault().register(this);
        BaseApplication.getInstance().addActivity(this);
        initView(view);
        // Assigned after initView, which does not need it, and before initData, which does.
        context = this;
        // The extras must be read before initData: it picks the device, the scene mode and the
        // download from them.
        if (getIntent() != null) {
            linkage = getIntent().getStringExtra("linkage");
            electricaluuId = getIntent().getStringExtra("electricaluuId");
            controluuId = getIntent().getStringExtra("controluuId");
            repeateruuId = getIntent().getStringExtra("repeateruuId");
            sceneFlag = getIntent().getStringExtra("sceneFlag");
            LogUtil.e("linkage=" + linkage + " electricaluuId= " + electricaluuId + " controluuId=" + controluuId + " repeateruuId=" + repeateruuId + " sceneFlag=" + sceneFlag);
        }
        initData();
    }

    /**
     * Binds the views only. titlePopup is created here because initPopWinData, called from
     * initData, fills it.
     */
    private void initView(View view) {
        ///////////title....
        image_fragment_top_back = (TextView) view.findViewById(R.id.image_fragment_top_back);
        textview_fragment_top_name = (TextView) view.findViewById(R.id.textview_fragment_top_name);
        textview_fragment_right_name = (TextView) view.findViewById(R.id.textview_fragment_right_name);
        //////////////////////////btn...
        checkb_opt_avtv = (CheckBox) view.findViewById(R.id.checkb_opt_avtv);
        checkb_opt_onoff = (CheckBox) view.findViewById(R.id.checkb_opt_onoff);
        checkb_opt_novolume = (CheckBox) view.findViewById(R.id.checkb_opt_novolume);
        checkb_opt_back = (CheckBox) view.findViewById(R.id.checkb_opt_back);

        imageButton_up = (ImageButton) view.findViewById(R.id.imageButton_up);
        imageButton_left = (ImageButton) view.findViewById(R.id.imageButton_left);
        imageButton_right = (ImageButton) view.findViewById(R.id.imageButton_right);
        imageButton_bottom = (ImageButton) view.findViewById(R.id.imageButton_bottom);
        imageButton_ok = (ImageButton) view.findViewById(R.id.imageButton_ok);

        checkb_opt_mode = (CheckBox) view.findViewById(R.id.checkb_opt_mode);

        textview_volume_up = (TextView) view.findViewById(R.id.textview_volume_up);
        textview_volume_down = (TextView) view.findViewById(R.id.textview_volume_down);
        textview_opt_undefine = (TextView) view.findViewById(R.id.textview_opt_undefine);
        textview_opt_undefine2 = (TextView) view.findViewById(R.id.textview_opt_undefine2);
        textview_progam_up = (TextView) view.findViewById(R.id.textview_progam_up);
        textview_progam_down = (TextView) view.findViewById(R.id.textview_progam_down);
        linearLayout_opt_num = (LinearLayout) view.findViewById(R.id.linearLayout_opt_num);
        linearLayout_opt_nor = (LinearLayout) view.findViewById(R.id.linearLayout_opt_nor);
        gridview_opt_num = (MyGridView) view.findViewById(R.id.gridview_opt_num);
        relativeLayout_opt_main = (RelativeLayout) view.findViewById(R.id.relativeLayout_opt_main);

        titlePopup = new TitlePopup(this, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        imageview_linkage = (ImageView) view.findViewById(R.id.imageview_linkage);
        imageview_timing = (ImageView) view.findViewById(R.id.imageview_timing);
    }

    /**
     * Also re-run from onResume when the device's control id has changed. It then re-binds every
     * listener, rebuilds the number grid and may start a new download.
     */
    private void initData() {
        tf = Typeface.createFromAsset(context.getAssets(), "fonts/digifaw.ttf");
        xxOnCheckedChangeListener = new XXOnCheckedChangeListener();
        //////title。。。
        image_fragment_top_back.setOnClickListener(this);
        textview_fragment_top_name.setText(getString(R.string.v_tv));
        textview_fragment_right_name.setOnClickListener(this);
        // No sceneFlag: the right title button shows the menu icon and opens the popup menu. With
        // sceneFlag it reads "done" and saves a scene item.
        if (RemoteUtils.isEmpty(sceneFlag)) {
            textview_fragment_right_name.setBackgroundResource(R.drawable.rightopt_more_selector);
            textview_fragment_right_name.setText("");
            isSceneFlag.set(0);
        } else {
            textview_fragment_right_name.setText(getString(R.string.v_done));
            isSceneFlag.set(1);
        }
        ///////////弹出菜单数据
        initPopWinData();
        //获取最新电器信息，返回最新电器Or空电器对象
        if (!RemoteUtils.isEmpty(electricaluuId)) {
            xelectrical = ElectricalDaoImpl.getInstance().findElectricalByUuId(electricaluuId, SharedPreferencesUtils.getInstance().getUserName());
            if (xelectrical != null && !xelectrical.isEmpty()) {//控制电器存在
                textview_fragment_top_name.setText(xelectrical.getElectricalName());
                controlCodeArray = xelectrical.getControlCodeArray();
                // This runs before the power listener is attached further down, so on the first
                // run restoring the saved state does not send message 77777.
                if (!RemoteUtils.isEmpty(xelectrical.getAirStatusCode()) && "1".equals(xelectrical.getAirStatusCode())) {
                    //状态码保存开关状态
                    checkb_opt_onoff.setChecked(true);
                } else {
                    checkb_opt_onoff.setChecked(false);
                }
            }
        }
        //码库下载
        if (RemoteUtils.isEmpty(controluuId)) {
            // Falls back to the control id stored on the device; this needs xelectrical to have
            // been found above.
            controluuId = xelectrical.getControluuId();
        }
        // With no control id, or a library already held, both flags are set at once so keys work
        // without waiting. Otherwise a download is started and downloadCodeFlag stays -1 until it
        // answers.
        if (controluuId == null || "".equalsIgnoreCase(controluuId) || !RemoteUtils.isEmpty(controlCodeArray)) {
            isLoadFinishFlag.set(1);
            downloadCodeFlag.set(1);
        } else {
            downloadControlCode(controluuId, electricaluuId);
        }
        checkb_opt_avtv.setBackgroundDrawable(RemoteUtils.getInstance().newSelector(context.getResources().getDrawable(R.drawable.button_av_tv), context.getResources().getDrawable(R.drawable.button_av_tv_s)));
        checkb_opt_novolume.setBackgroundDrawable(RemoteUtils.getInstance().newSelector(context.getResources().getDrawable(R.drawable.button_mute), context.getResources().getDrawable(R.drawable.button_mute_s)));
        checkb_opt_back.setBackgroundDrawable(RemoteUtils.getInstance().newSelector(context.getResources().getDrawable(R.drawable.button_back_tv), context.getResources().getDrawable(R.drawable.button_back_tv_s)));
        checkb_opt_avtv.setOnClickListener(this);
        checkb_opt_novolume.setOnClickListener(this);
        checkb_opt_back.setOnClickListener(this);

        imageButton_up.setOnClickListener(this);
        imageButton_left.setOnClickListener(this);
        imageButton_right.setOnClickListener(this);
        imageButton_bottom.setOnClickListener(this);
        imageButton_ok.setOnClickListener(this);
        checkb_opt_mode.setOnClickListener(this);

        checkb_opt_onoff.setOnCheckedChangeListener(xxOnCheckedChangeListener);

        //其它按钮
        textview_volume_up.setBackgroundDrawable(RemoteUtils.getInstance().newSelector(RemoteUtils.getInstance().getShapeDrawble(5, 5, 5, 5, getResources().getColor(R.color.tv_num_bg_color)), RemoteUtils.getInstance().getShapeDrawble(5, 5, 5, 5, getResources().getColor(R.color.item_smalltxt_color))));
        textview_volume_down.setBackgroundDrawable(RemoteUtils.getInstance().newSelector(RemoteUtils.getInstance().getShapeDrawble(5, 5, 5, 5, getResources().getColor(R.color.tv_num_bg_color)), RemoteUtils.getInstance().getShapeDrawble(5, 5, 5, 5, getResources().getColor(R.color.item_smalltxt_color))));
        textview_opt_undefine.setBackgroundDrawable(RemoteUtils.getInstance().newSelector(RemoteUtils.getInstance().getShapeDrawble(5, 5, 5, 5, getResources().getColor(R.color.tv_num_bg_color)), RemoteUtils.getInstance().getShapeDrawble(5, 5, 5, 5, getResources().getColor(R.color.item_smalltxt_color))));
        textview_opt_undefine2.setBackgroundDrawable(RemoteUtils.getInstance().newSelector(RemoteUtils.getInstance().getShapeDrawble(5, 5, 5, 5, getResources().getColor(R.color.tv_num_bg_color)), RemoteUtils.getInstance().getShapeDrawble(5, 5, 5, 5, getResources().getColor(R.color.item_smalltxt_color))));
        textview_progam_up.setBackgroundDrawable(RemoteUtils.getInstance().newSelector(RemoteUtils.getInstance().getShapeDrawble(5, 5, 5, 5, getResources().getColor(R.color.tv_num_bg_color)), RemoteUtils.getInstance().getShapeDrawble(5, 5, 5, 5, getResources().getColor(R.color.item_smalltxt_color))));
        textview_progam_down.setBackgroundDrawable(RemoteUtils.getInstance().newSelector(RemoteUtils.getInstance().getShapeDrawble(5, 5, 5, 5, getResources().getColor(R.color.tv_num_bg_color)), RemoteUtils.getInstance().getShapeDrawble(5, 5, 5, 5, getResources().getColor(R.color.item_smalltxt_color))));
        textview_volume_up.setOnClickListener(this);
        textview_volume_down.setOnClickListener(this);
        textview_opt_undefine.setOnClickListener(this);
        textview_opt_undefine2.setOnClickListener(this);
        textview_progam_up.setOnClickListener(this);
        textview_progam_down.setOnClickListener(this);
        //切换数字区域与常规区域
        checkb_opt_mode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    linearLayout_opt_num.setVisibility(View.VISIBLE);
                    linearLayout_opt_nor.setVisibility(View.GONE);
                    scrollToBottom(scrollView_layout, linearLayout_body_);
                } else {
                    linearLayout_opt_num.setVisibility(View.GONE);
                    linearLayout_opt_nor.setVisibility(View.VISIBLE);
                }
            }
        });
        //数字区域适配器
        tvNumlList = new ArrayList<>();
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
        tvNumGridAdapter.setTf(tf);
        gridview_opt_num.setAdapter(tvNumGridAdapter);
        gridview_opt_num.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gridview_opt_num.setOnItemClickListener(new ItemClickListener());

        // Delayed one second so the layout has been measured before scrolling.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollToBottom(scrollView_layout, linearLayout_body_);
            }
        }, 1000);

        if (!RemoteUtils.isEmpty(electricaluuId)) {
            if (xelectrical == null || xelectrical.isEmpty()) {
                xelectrical = ElectricalDaoImpl.getInstance().findElectricalByUuId(electricaluuId, SharedPreferencesUtils.getInstance().getUserName());
            }
        }
        // The timing icon is colored when timing entries exist for this device and gray otherwise;
        // onStart refreshes it again.
        xrepeater = RepearterDaoImpl.getInstance().findRepeaterByUUid(xelectrical.getRepeateruuId(), SharedPreferencesUtils.getInstance().getUserName());
        boolean isExistTiming = TimingEntityDaoImpl.getInstance().isExistByElecuuId(electricaluuId, SharedPreferencesUtils.getInstance().getUserName());
        if (isExistTiming) {
            imageview_timing.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_timing_f));
        } else {
            imageview_timing.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_timing_gray));
        }
        imageview_timing.setVisibility(View.VISIBLE);
    }

    /**
     * Lets background callbacks show a toast: the text travels as message 11 and is shown on the
     * main thread.
     */
    private void showToastMessage(String message) {
        Message msg = handler.obtainMessage();
        msg.what = 11;
        msg.obj = message;
        handler.sendMessage(msg);
    }

    /**
     * Schedules message 12 so a direction-pad highlight lasts 400 ms.
     */
    private void resetTVConditionBackground() {
        handler.sendEmptyMessageDelayed(12, 400);
    }

    /**
     * Does no work itself and posts every checked-state change as message 77777, so sending and
     * any revert run on the handler.
     */
    class XXOnCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            handler.sendEmptyMessage(77777);
        }
    }

    ///////初始化弹出菜单///////////////////
    private void initPopWinData() {
        titlePopup.cleanAction();
        titlePopup.setxnumColumns(3);
        titlePopup.addAction(new ActionItem(this, getString(R.string.v_modify), R.drawable.icon_edit_));
        titlePopup.addAction(new ActionItem(this, getString(R.string.v_timing), R.drawable.bg_timing_));
        titlePopup.addAction(new ActionItem(this, getString(R.string.v_optdelete), R.drawable.icon_delete2));
        titlePopup.setItemOnClickListener(new TitlePopup.OnItemOnClickListener() {
            @Override
            public void onItemClick(ActionItem item, int position) {
                if (item.drawableId == R.drawable.icon_edit_) {
                    toUpdateEqument();
                } else if (item.drawableId == R.drawable.bg_timing_) {
                    Intent intent = new Intent(context, TimingListActivity.class);
                    intent.putExtra("electricaluuId", electricaluuId);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    overridePendingTransition(R.anim.text_slide_in_right, R.anim.text_slide_out_left);
                } else if (item.drawableId == R.drawable.icon_delete2) {
                    deleteEqumentConfirm();
                } else if (item.drawableId == R.drawable.icon_linkage) {
                    // Only the gateway owner may open the linkage editor; other accounts get a
                    // toast.
                    if (!RemoteUtils.getInstance().isRepeaterOwner(SharedPreferencesUtils.getInstance().getUserName(), xrepeater.getOwnerAccount())) {
                        ToastUtil.getInstance().showToast(new WeakReference<>(context).get(), R.string.settingNotOwner);
                    } else {
                        Intent intent = new Intent(context, AddOrEditLinkage1Activity.class);
                        intent.putExtra("electricaluuId", electricaluuId);
                        intent.putExtra("repeateruuId", repeateruuId);
                        intent.putExtra("nuid", String.valueOf((xelectrical == null) ? 0 : xelectrical.getNuid()));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        overridePendingTransition(R.anim.text_slide_in_right, R.anim.text_slide_out_left);
                    }
                }
            }
        });
    }

    //编辑修改
    private void toUpdateEqument() {
        // Opens the edit screen for this device; onResume afterwards reloads the device and
        // re-runs initData if its control id changed.
        Intent intent = new Intent(context, EditEqumentActivity.class);
        intent.putExtra("equmentUUID", electricaluuId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        overridePendingTransition(R.anim.text_slide_in_right, R.anim.text_slide_out_left);
    }

    //.确认删除
    private void deleteEqumentConfirm() {
        // The OK button reads the device row into the electrical field before deleting, so every
        // failure path can restore exactly that row.
        new
                AlertDialog.Builder(context)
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
                        electrical = ElectricalDaoImpl.getInstance().findElectricalByUuId(electricaluuId, SharedPreferencesUtils.getInstance().getUserName());
                        remoteEqument(electrical);

                    }
                }).create().show();
    }

    ////远程删除
    private void remoteEqument(Electrical electrical) {
        // Builds a delete request for business id 30016 but does not post it to EventBus. Only its
        // request data, a WriteRepeaterVo holding gateway and device, goes to message 13, which
        // deletes locally and starts the sync.
        showProgressDialog(context, getString(R.string.t_Prompt), getString(R.string.v_deleteing));
        if (repeater == null || repeater.isEmptyRepeater()) {
            repeater = RepearterDaoImpl.getInstance().findRepeaterByUUid(repeateruuId, SharedPreferencesUtils.getInstance().getUserName());
        }
        RepeaterRequestEvent repeaterRequestEvent = new RepeaterRequestEvent();
        repeaterRequestEvent.setClientRequestId(TLVParseUtils.getInstance().byteArrayToShort(XEncryptByteUtil.getInstance().getClientRequestUUID()));
        repeaterRequestEvent.setNewMouleIp(repeater.getRepeaterIp());
        repeaterRequestEvent.setMac(repeater.getRepeaterMac());
        repeaterRequestEvent.setRepeaterUuid(repeater.getRepeateruuId());
        repeaterRequestEvent.setRequestUuid(RemoteUtils.getInstance().getUUID());
        repeaterRequestEvent.setRequestData(new WriteRepeaterVo(repeater, electrical));
        repeaterRequestEvent.setRequestBusinessId(30016);
        Message msg = handler.obtainMessage();
        msg.what = 13;
        msg.obj = repeaterRequestEvent.getRequestData();
        handler.sendMessage(msg);
    }

    //.EventBus  Function...
    @Subscriber
    public void onAsyncTaskResult(SelectAssoEqumentEvent event) {
        LogUtil.e(getClass().getSimpleName() + "选择联动 SelectAssoEqumentEvent()");
        finish();
    }

    /**
     * Result of the plain sync started by message 13, 98 or 4498. Success goes to 88, which closes
     * the screen; failure goes to 84 with the result code.
     */
    @Subscriber(tag = "tag_delete_tv_equment")
    synchronized public void onAsyncTaskResult(LocalSyncDoneEvent event) {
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
     * Conflict dialog for result 10220. "Local" sets lastupdatetime to the stored server update
     * time, falling back to now, and posts LocalSyncEvent(true, ...). "Server" clears lastsyntime,
     * sets lastupdatetime to now and posts LocalSyncEvent(false, ...). Both arm the 50 s timeout
     * 7778. Without a LocalSyncEntity for the account, nothing is sent.
     */
    private void synRepeaterConfirm(String resultCodeX) {
        if (resultCodeX != null && "10220".equals(resultCodeX)) {
            new AlertDialog.Builder(context)
                    .setTitle(getString(R.string.t_Prompt))
                    .setMessage(getString(R.string.v_sync_diff))
                    .setNegativeButton(getString(R.string.v_updatef_local), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            LocalSyncEntity localSyncEntity = LocalSyncEntityDaoImpl.getInstance().findObjByAccount(SharedPreferencesUtils.getInstance().getUserName());
                            if (localSyncEntity != null && !localSyncEntity.isEmpty()) {
                                String currDateN = RemoteUtils.getInstance().getCurrDateNow();
                                String serverLastUpdate = SharedPreferencesUtils.getInstance().getStringValByKey(SharedPreferencesUtils.getInstance().getUserName() + "_serverlastupdatedate", currDateN);
                                LogUtil.e("currDateN=" + currDateN + " serverLastUpdate=" + serverLastUpdate);
                                localSyncEntity.setLastupdatetime(serverLastUpdate);
                                LocalSyncEntityDaoImpl.getInstance().updateLocalSyncEntity(localSyncEntity);
                                KstDialogUtil.getInstance().showProgressDialog(context, 0, "");
                                EventBus.getDefault().post(new LocalSyncEvent(true, false, "tag_delete_tv_equment_confirm"));
                                handler.sendEmptyMessageDelayed(7778, 50000L);
                            }
                        }
                    })
                    .setPositiveButton(getString(R.string.v_updatef_server), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            LocalSyncEntity localSyncEntity = LocalSyncEntityDaoImpl.getInstance().findObjByAccount(SharedPreferencesUtils.getInstance().getUserName());
                            if (localSyncEntity != null && !localSyncEntity.isEmpty()) {
                                localSyncEntity.setLastsyntime("");
                                localSyncEntity.setLastupdatetime(RemoteUtils.getInstance().getCurrDateNow());
                                LocalSyncEntityDaoImpl.getInstance().updateLocalSyncEntity(localSyncEntity);
                                KstDialogUtil.getInstance().showProgressDialog(context, 0, "");
                                EventBus.getDefault().post(new LocalSyncEvent(false, false, "tag_delete_tv_equment_confirm"));
                                handler.sendEmptyMessageDelayed(7778, 50000L);
                            }
                        }
                    })
                    .create().show();
        }
    }

    //.EventBus  Function...
    @Subscriber(tag = "tag_delete_tv_equment_confirm")
    synchronized public void onAsyncTaskResultXX(LocalSyncDoneEvent event) {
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

    //.EventBus  Function...2
    @Subscriber(tag = "tag_delete_tv_timing")
    synchronized public void onAsyncTaskResult(LocalSyncTimingDoneEvent event) {
        try {
            LogUtil.e("返回:" + event);
            if (event.isSuccess()) {
                handler.sendEmptyMessage(98);
            } else {
                handler.obtainMessage(94, event.getResultCode()).sendToTarget();
            }
        } catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
        }
    }

    //.EventBus  Function...2
    @Subscriber(tag = "tag_delete_tv_timing_confirm")
    synchronized public void onAsyncTaskResultXX2(LocalSyncDoneEvent event) {
        try {
            LogUtil.e(">>返回:" + event);
            if (event.isSuccess()) {
                handler.sendEmptyMessage(4498);
            } else {
                handler.obtainMessage(4494, event.getResultCode()).sendToTarget();
            }
        } catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
        }
    }

    /**
     * Same conflict choice as synRepeaterConfirm for the timing path. Its events use the
     * timing-confirm tag and the timeout message is 447778.
     */
    private void synRepeaterConfirm2(String resultCodeX) {
        if (resultCodeX != null && "10220".equals(resultCodeX)) {
            new AlertDialog.Builder(context)
                    .setTitle(getString(R.string.t_Prompt))
                    .setMessage(getString(R.string.v_sync_diff))
                    .setNegativeButton(getString(R.string.v_updatef_local), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            LocalSyncEntity localSyncEntity = LocalSyncEntityDaoImpl.getInstance().findObjByAccount(SharedPreferencesUtils.getInstance().getUserName());
                            if (localSyncEntity != null && !localSyncEntity.isEmpty()) {
                                String currDateN = RemoteUtils.getInstance().getCurrDateNow();
                                String serverLastUpdate = SharedPreferencesUtils.getInstance().getStringValByKey(SharedPreferencesUtils.getInstance().getUserName() + "_serverlastupdatedate", currDateN);
                                LogUtil.e("currDateN=" + currDateN + " serverLastUpdate=" + serverLastUpdate);
                                localSyncEntity.setLastupdatetime(serverLastUpdate);
                                LocalSyncEntityDaoImpl.getInstance().updateLocalSyncEntity(localSyncEntity);
                                KstDialogUtil.getInstance().showProgressDialog(context, 0, "");
                                EventBus.getDefault().post(new LocalSyncEvent(true, false, "tag_delete_tv_timing_confirm"));
                                handler.sendEmptyMessageDelayed(447778, 50000L);
                            }
                        }
                    })
                    .setPositiveButton(getString(R.string.v_updatef_server), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            LocalSyncEntity localSyncEntity = LocalSyncEntityDaoImpl.getInstance().findObjByAccount(SharedPreferencesUtils.getInstance().getUserName());
                            if (localSyncEntity != null && !localSyncEntity.isEmpty()) {
                                localSyncEntity.setLastsyntime("");
                                localSyncEntity.setLastupdatetime(RemoteUtils.getInstance().getCurrDateNow());
                                LocalSyncEntityDaoImpl.getInstance().updateLocalSyncEntity(localSyncEntity);
                                KstDialogUtil.getInstance().showProgressDialog(context, 0, "");
                                EventBus.getDefault().post(new LocalSyncEvent(false, false, "tag_delete_tv_timing_confirm"));
                                handler.sendEmptyMessageDelayed(447778, 50000L);
                            }
                        }
                    })
                    .create().show();
        }
    }

    /**
     * Re-reads the gateway when its on/off state changes, then asks for the gateway service to be
     * re-initialized one second later.
     */
    @Subscriber
    synchronized public void onAsyncTaskResult(RepeaterOnOffEvent event) {
        try {
            xrepeater = RepearterDaoImpl.getInstance().findRepeaterByUUid(xelectrical.getRepeateruuId(), SharedPreferencesUtils.getInstance().getUserName());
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

    /**
     * Handles replies for ids 30001 and 30016, and for any id that isListenerEvent reports false.
     * Each handled reply clears isFirstOpt and the listenerMap entry and closes the progress
     * dialog.
     */
    @Subscriber
    public void onAsyncTaskResult(RepeaterResponseEvent event) {
        try {
            LogUtil.e("onAsyncTaskResult>>>>>" + event);
            if (event != null) {
                if (event.getRequestBusinessId() == 30001
                        || event.getRequestBusinessId() == 30016
                        || !isListenerEvent(event.getRequestBusinessId())) {
                    isFirstOpt = false;
                    listenerMap.remove(String.valueOf(event.getRequestBusinessId()));
                    closeProgressDialog(context);
                    switch (event.getRequestBusinessId()) {
                        case 30001:
                            //sendControlCode
                            ResultCheckVo resultCheckVoX = TLVParseUtils.getInstance().getSocketResult(
                                    (short[]) event.getResponseData(),
                                    event.getResponseDataLen(),
                                    event.getResponseCode(),
                                    event.getResponseMessage() + ":" + event.getConnectStatus().getConnectStatusStr());
                            if (resultCheckVoX != null) {
                                // Success requires both response code 1 and tag1 0; any other
                                // result shows the response message and connection status.
                                if (resultCheckVoX.getResponseCode() == 1 && resultCheckVoX.getTag1() == 0) {
                                    handler.sendEmptyMessage(6);
                                } else {
                                    ToastUtil.getInstance().showToast(this,
                                            event.getResponseMessage() + event.getConnectStatus().getConnectStatusStr());
                                }
                            } else {
                                ToastUtil.getInstance().showToast(this,
                                        event.getResponseMessage() + event.getConnectStatus().getConnectStatusStr());
                            }
                            break;
                        case 30016:
                            closeProgressDialog(context);
                            ResultCheckVo resultCheckVox = TLVParseUtils.getInstance().getSocketResult(
                                    (short[]) event.getResponseData(),
                                    event.getResponseDataLen(),
                                    event.getResponseCode(),
                                    event.getResponseMessage() + ":" + event.getConnectStatus().getConnectStatusStr());
                            if (resultCheckVox != null) {
                                // Same success rule as above. Success sends the request data on to
                                // message 13 and the local delete; anything else goes to message
                                // 14.
                                if (resultCheckVox.getResponseCode() == 1
                                        && resultCheckVox.getTag1() == 0) {
                                    Message msg = handler.obtainMessage();
                                    msg.what = 13;
                                    msg.obj = event.getRequestData();
                                    handler.sendMessage(msg);
                                } else {
                                    handler.sendEmptyMessage(14);
                                }
                            } else {
                                handler.sendEmptyMessage(14);
                            }
                            break;
                        default:
                            break;
                    }
                }
            }

        } catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
        }
    }

    //---下载码库---
    private void downloadControlCode(final String controluuId, final String electricaluuId) {
        LogUtil.e("下载码库:controluuId=" + controluuId + " electricaluuId=" + electricaluuId);
        if (!RemoteUtils.isEmpty(controluuId)) {
            OKHttpXClientUtil hcu = new OKHttpXClientUtil(Config.URL_GET_CONTROL_CODEBYID, OKHttpXClientUtil.METHOD_POST, new OKHttpXClientUtil.NetClientCallback() {
                @Override
                public void execute(int status, String response, List<HttpCookie> cookies) {
                    handler.sendEmptyMessage(2);
                    if (status == 4) {
                        showToastMessage(getString(R.string.t_netnotconnected));
                    } else if (status == 1) {
                        try {
                            closeProgressDialog(context);
                            JSONObject jo = JsonUtils.getObject(response);
                            String resultCode = jo.getString("resultCode");
                            String codelibery = "[]";
                            if (jo.has("codelibery")) {
                                codelibery = jo.getString("codelibery");
                            } else {
                                codelibery = "[]";
                            }
                            LogUtil.e("resultCode===" + resultCode);
                            if (resultCode != null && "0".equals(resultCode)) {
                                Message msg = handler.obtainMessage();
                                msg.what = 1;
                                msg.obj = codelibery;
                                handler.sendMessage(msg);
                            } else {
                                Message msg = handler.obtainMessage();
                                msg.what = 10;
                                msg.obj = resultCode;
                                handler.sendMessage(msg);
                            }
                        } catch (Exception e) {
                            LogUtil.e(Log.getStackTraceString(e));
                        }
                    } else {
                        handler.sendEmptyMessage(2);
                    }
                }
            });
            hcu.addParam("deviceid", electricaluuId);
            hcu.addParam("codeid", controluuId);
            OkPersistentCookieStore cookieStore = new OkPersistentCookieStore();
            hcu.asyncConnectNew(cookieStore);
        }
    }

    /**
     * The first time the window gains focus, key sends are allowed; nothing resets the flag
     * afterwards.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            isLoadFinishFlag.set(1);
        }
    }

    /**
     * Runs on every return to the screen. It retries the download when the library is null or "",
     * and refreshes the timing icon after a visit to the timing list.
     */
    @Override
    protected void onStart() {
        super.onStart();
        try {
            isInputpwdFlag.set(0);
            handler.sendEmptyMessageDelayed(4, 200);
            //检测码库是否存在
            if (controlCodeArray == null || "".equalsIgnoreCase(controlCodeArray)) {
                downloadControlCode(controluuId, electricaluuId);
            }
            boolean isExistTiming = TimingEntityDaoImpl.getInstance().isExistByElecuuId(electricaluuId, SharedPreferencesUtils.getInstance().getUserName());
            if (isExistTiming) {
                imageview_timing.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_timing_f));
            } else {
                imageview_timing.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_timing_gray));
            }
        } catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
        }
    }

    /**
     * Re-reads the device so a rename shows. If the stored control id differs from the current
     * one, the new id and its library are adopted and initData is re-run, which may download
     * again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            LogUtil.e("onResume()electricaluuId=" + electricaluuId);
            if (!RemoteUtils.isEmpty(electricaluuId)) {
                xelectrical = ElectricalDaoImpl.getInstance().findElectricalByUuId(electricaluuId, SharedPreferencesUtils.getInstance().getUserName());
                if (xelectrical != null && !xelectrical.isEmpty()) {//控制电器存在
                    textview_fragment_top_name.setText(xelectrical.getElectricalName());
                    if (xelectrical.getControluuId() != null && !controluuId.equals(xelectrical.getControluuId())) {
                        controluuId = xelectrical.getControluuId();
                        controlCodeArray = xelectrical.getControlCodeArray();
                        initData();
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
        }
    }

    /**
     * Outside scene mode the power checkbox is saved as airStatusCode "1" or "0", which initData
     * reads back. The removeMessages calls drop pending messages 1 to 17; runnables posted with
     * postDelayed, such as the 50 s timeouts, are not removed by them.
     */
    @Override
    protected void onStop() {
        super.onStop();
        handler.removeMessages(4);
        closePopup(remotepwd_popupView);
        if (!RemoteUtils.isEmpty(electricaluuId)) {
            if (isSceneFlag.get() == 0) {
                xelectrical = ElectricalDaoImpl.getInstance().findElectricalByUuId(electricaluuId, SharedPreferencesUtils.getInstance().getUserName());
                if (xelectrical != null && !xelectrical.isEmpty()) {//控制电器存在
                    xelectrical.setAirStatusCode(checkb_opt_onoff.isChecked() ? "1" : "0");
                    ElectricalDaoImpl.getInstance().updateElectrical(xelectrical);
                }
                LogUtil.e(getClass().getSimpleName() + "退出时保存电视机状态");
            }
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
        super.onDestroy();
        LogUtil.ee("=============ondestory()");
        EventBus.getDefault().unregister(this);
    }


    /**
     * True only while a password popup exists and is displayed.
     */
    public boolean isShowing() {
        return remotepwdPopup != null && remotepwdPopup.isShowing();
    }

    /**
     * Rebuilds the password popup on each call, after dismissing any one still showing. If
     * checkNet reports -1 it only shows a toast. The popup is shown only while the activity is not
     * finishing, and its dismiss listener clears the field.
     */
    public void showPopWin() {
        if (isShowing()) {
            remotepwdPopup.dismiss();
        }
        int checkNet = NetUtil.checkNet();
        if (checkNet == -1) {
            ToastUtil.getInstance().showToast(new WeakReference<>(context).get(), R.string.net_not_connect);
        } else {

            // 获取自定义布局文件的视图
            LayoutInflater layInflater = this
                    .getLayoutInflater();
            remotepwd_popupView = layInflater.inflate(R.layout.remote_pwd_popup,
                    null);
            remotepwd_close_ = (ImageButton) remotepwd_popupView.findViewById(R.id.remotepwd_close_);
            remotepwd_close_.setOnClickListener(this);
            text_remotepwd_name = (EditText) remotepwd_popupView.findViewById(R.id.text_remotepwd_name);
            remotepwd_btn_cancel = (Button) remotepwd_popupView.findViewById(R.id.remotepwd_btn_cancel);
            remotepwd_btn_cancel.setOnClickListener(this);
            remotepwd_btn_ok = (Button) remotepwd_popupView.findViewById(R.id.remotepwd_btn_ok);
            remotepwd_btn_ok.setOnClickListener(this);

            // 创建PopupWindow实例
            remotepwdPopup = new PopupWindow(remotepwd_popupView,
                    ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.FILL_PARENT);
            PopupWindowUtil.initPopup(remotepwdPopup,
                    context.getResources().getDrawable(R.drawable.black_bg));
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing()) {
                        // 显示窗口
                        remotepwdPopup.showAtLocation(remotepwd_popupView,
                                Gravity.CENTER, 0, 0); // 设置layout在PopupWindow中显示的位置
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
     * Clearing the field after dismissal makes isShowing false, so the next showPopWin builds a
     * fresh popup.
     */
    public void onDismissSearchView() {
        if (remotepwdPopup != null) {
            if (remotepwdPopup.isShowing()) {
                remotepwdPopup.dismiss();
            }
            remotepwdPopup = null;
        }
    }

    /**
     * The view argument is ignored; it only dismisses the popup when one is showing.
     */
    public void closePopup(View view) {
        dismissSearchView();
    }

    public void dismissSearchView() {
        if (isShowing() && remotepwdPopup != null) {
            remotepwdPopup.dismiss();
        }
    }

    /**
     * Formats values as "[a,b,c]" for scene storage, for example {5, -1} gives "[5,-1]"; an empty
     * array gives "[]" and null gives an empty string.
     */
    private String convertByte2String(short[] srcByte) {
        String s = "";
        if (srcByte == null) {
            return s;
        }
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

    /**
     * Readable name of the key saved as the scene item's operator text; key values without a case
     * give null.
     */
    private String getOpeaterInfo(int keyPressValueX) {
        String returnInfo = null;
        switch (keyPressValueX) {
            case 41://确定
                returnInfo = getString(R.string.ok);
                break;
            case 43://上
                returnInfo = getString(R.string.v_direct_up);
                break;
            case 45://左
                returnInfo = getString(R.string.v_direct_left);
                break;
            case 47://右
                returnInfo = getString(R.string.v_direct_right);
                break;
            case 49:// 下
                returnInfo = getString(R.string.v_direct_down);
                break;
            case 35://0
                returnInfo = getString(R.string.v_num0);
                break;
            case 15://1
                returnInfo = getString(R.string.v_num1);
                break;
            case 17://2
                returnInfo = getString(R.string.v_num2);
                break;
            case 19://3
                returnInfo = getString(R.string.v_num3);
                break;
            case 21://4
                returnInfo = getString(R.string.v_num4);
                break;
            case 23://5
                returnInfo = getString(R.string.v_num5);
                break;
            case 25://6
                returnInfo = getString(R.string.v_num6);
                break;
            case 27://7
                returnInfo = getString(R.string.v_num7);
                break;
            case 29://8
                returnInfo = getString(R.string.v_num8);
                break;
            case 31://9
                returnInfo = getString(R.string.v_num9);
                break;
            case 11://开机
                returnInfo = getString(R.string.v_pwoer_sup);
                break;
            case 37://avtv
                returnInfo = getString(R.string.v_avtv);
                break;
            case 39://返回
                returnInfo = getString(R.string.v_goback);
                break;
            case 13://静音
                returnInfo = getString(R.string.v_mute);
                break;
            case 33://常用
                returnInfo = getString(R.string.v_nor_key);
                break;
            case 3: //节目+
                returnInfo = getString(R.string.v_channel_up);
                break;
            case 7://节目-
                returnInfo = getString(R.string.v_channel_down);
                break;
            case 1://音量-
                returnInfo = getString(R.string.v_volum_down);
                break;
            case 9://音量+
                returnInfo = getString(R.string.v_volum_up);
                break;
            case 5://menu
                returnInfo = getString(R.string.v_menu);
                break;
            default:
                break;
        }
        return returnInfo;
    }

    // 点击事件
    @Override
    public void onClick(final View v) {
        // Direction pad and side keys set their key code and send message 5. The direction pad
        // also shows a highlighted background that message 12 reverts 400 ms later.
        switch (v.getId()) {
            case R.id.image_fragment_top_back:
                //返回
                if (isSceneFlag.get() != 1) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            EventBus.getDefault().post(new ReloadChangeTabEvent(R.id.layout_bottom_groups1));
                        }
                    }, 800);
                }
                finish();
                overridePendingTransition(R.anim.text_slide_in_right, R.anim.text_slide_out_left);
                break;
            case R.id.textview_fragment_right_name:
                // Menu mode: the menu opens only when the phone is on the gateway's WiFi and the
                // user owns the gateway. An offline gateway (status 0) also blocks it.
                if (RemoteUtils.isEmpty(sceneFlag)) {
                    //弹出菜单
                    if (xrepeater == null || xrepeater.isEmptyRepeater()) {
                        xrepeater = RepearterDaoImpl.getInstance().findRepeaterByUUid(xelectrical.getRepeateruuId(), SharedPreferencesUtils.getInstance().getUserName());
                    }
                    if (!NetUtil.isNetworkAvailable() || xrepeater.getNetwork() == 1
                            || !xrepeater.getWifiSsId().equals(RemoteUtils.getInstance().getSSid())) {
                        ToastUtil.getInstance().showToast(new WeakReference<>(context).get(), R.string.settingNotWifi);
                        return;
                    }
                    if (xrepeater != null && !xrepeater.isEmptyRepeater()) {
                        if (!RemoteUtils.getInstance().isRepeaterOwner(SharedPreferencesUtils.getInstance().getUserName(), xrepeater.getOwnerAccount())) {
                            ToastUtil.getInstance().showToast(new WeakReference<>(context).get(), R.string.settingNotOwner);
                            return;
                        }
                        if (xrepeater.getStatus() == 0) {
                            LogUtil.e(getString(R.string.v_gatewayoffline));
                            ToastUtil.getInstance().showToast(new WeakReference<>(context).get(), getString(R.string.v_gatewayoffline));
                            return;
                        }
                    }
                    titlePopup.show(v);
                } else {
                    //"完成"，保存所选操作
                    if (RemoteUtils.isEmpty(controlCodeArray)) {
                        ToastUtil.getInstance().showToast(new WeakReference<>(context).get(), "码库不存在");
                    } else {
                        //修改（关联）操作，选择
                        if (!RemoteUtils.isEmpty(electricaluuId)) {
                            xelectrical = ElectricalDaoImpl.getInstance().findElectricalByUuId(electricaluuId, SharedPreferencesUtils.getInstance().getUserName());
                            if (xelectrical != null && !xelectrical.isEmpty()) {//控制电器存在
                                sceneItemEntity = new SceneItemEntity();
                                if (keyPressValue.get() == -1) {
                                    ToastUtil.getInstance().showToast(new WeakReference<>(context).get(), getString(R.string.v_choiceopt));
                                    return;
                                }
                                short[] bytesBus = convertBusinessBytesTVX(((short) 0), (short) 1, false, true);
                                short[] convert2IRCodebytes = convert2IRCodebytes(bytesBus);
                                if (bytesBus == null) {
                                    ToastUtil.getInstance().showToast(new WeakReference<>(context).get(), "码库不存在");
                                    return;
                                }
                                if (bytesBus != null) {
                                    sceneItemEntity.setElecBusiness(keyPressValue.get() + "|" + convertByte2String(convertBusinessBytesTV_Orgin()));
                                    sceneItemEntity.setElecOpeator(getOpeaterInfo(keyPressValue.get()));
                                    if (linkage != null && linkage.indexOf("_") != -1) {
                                        sceneItemEntity.setElecSendByte(convertByte2String(convert2IRCodebytes));
                                    } else {
                                        //场景存储成为透传
                                        sceneItemEntity.setElecSendByte(convertByte2String(bytesBus));
                                    }
                                    sceneItemEntity.setElectricaluuId(xelectrical.getElectricaluuId());
                                    sceneItemEntity.setSceneItemId(RemoteUtils.getInstance().getUUID());
                                    sceneItemEntity.setMainKeyId(RemoteUtils.getInstance().getUUID());
                                    sceneItemEntity.setUserAccount(SharedPreferencesUtils.getInstance().getUserName());
                                    LogUtil.e("save sceneItemEntity:" + sceneItemEntity);
                                    // Posted 800 ms later while finish runs right away; finish's
                                    // cleanup waits 1100 ms, so the AddSceneEvent is still
                                    // delivered.
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            EventBus.getDefault().post(new AddSceneEvent(sceneItemEntity, linkage));
                                        }
                                    }, 800);
                                }
                            }
                        }
                        finish();
                    }
                }
                break;
            case R.id.remotepwd_btn_cancel:
                //取消
                closePopup(v);
                break;
            case R.id.remotepwd_btn_ok:
                //确定
                if (text_remotepwd_name != null && text_remotepwd_name.getText() != null && !"".equalsIgnoreCase(text_remotepwd_name.getText().toString())) {
                    remotepwd_value = text_remotepwd_name.getText().toString();
                    Message msg = handler.obtainMessage();
                    msg.what = 16;
                    msg.obj = remotepwd_value;
                    handler.sendMessage(msg);
                } else {
                    //提示
                    ToastUtil.getInstance().showToast(this, getString(R.string.t_inputpwd));
                }
                break;
            case R.id.remotepwd_close_:
                //退出密码区域
                closePopup(remotepwd_popupView);
                break;
            case R.id.imageButton_up: //上
                relativeLayout_opt_main.setBackgroundResource(R.drawable.bg_tv_s_2);
                resetTVConditionBackground();
                keyPressValue.set(43);
                handler.sendEmptyMessage(5);
                break;
            case R.id.imageButton_left: //左
                relativeLayout_opt_main.setBackgroundResource(R.drawable.bg_tv_s_5);
                resetTVConditionBackground();
                keyPressValue.set(45);
                handler.sendEmptyMessage(5);
                break;
            case R.id.imageButton_right: //右
                relativeLayout_opt_main.setBackgroundResource(R.drawable.bg_tv_s_3);
                resetTVConditionBackground();
                keyPressValue.set(47);
                handler.sendEmptyMessage(5);
                break;
            case R.id.imageButton_bottom: //下
                relativeLayout_opt_main.setBackgroundResource(R.drawable.bg_tv_s_4);
                resetTVConditionBackground();
                keyPressValue.set(49);
                handler.sendEmptyMessage(5);
                break;
            case R.id.imageButton_ok://OK
                relativeLayout_opt_main.setBackgroundResource(R.drawable.bg_tv_s_1);
                resetTVConditionBackground();
                keyPressValue.set(41);
                handler.sendEmptyMessage(5);
                break;
            case R.id.checkb_opt_onoff:
                keyPressValue.set(11);
                handler.sendEmptyMessage(5);
                break;
            case R.id.checkb_opt_avtv:
                keyPressValue.set(37);
                handler.sendEmptyMessage(5);
                break;
            case R.id.checkb_opt_novolume:
                keyPressValue.set(13);
                handler.sendEmptyMessage(5);
                break;
            case R.id.checkb_opt_back:
                keyPressValue.set(39);
                handler.sendEmptyMessage(5);
                break;
            case R.id.textview_volume_up:
                keyPressValue.set(9);
                handler.sendEmptyMessage(5);
                break;
            case R.id.textview_progam_up:
                keyPressValue.set(3);
                handler.sendEmptyMessage(5);
                break;
            case R.id.textview_volume_down:
                keyPressValue.set(1);
                handler.sendEmptyMessage(5);
                break;
            case R.id.textview_progam_down:
                keyPressValue.set(7);
                handler.sendEmptyMessage(5);
                break;
            default:
                break;
        }
    }

    /**
     * Clears the handler 1100 ms after finishing, after the hidden keyboard. Delayed posts of 500
     * or 800 ms still run, while the 10 s download retry and 50 s timeouts are dropped.
     */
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

    /**
     * 监听选择选项
     */
    private class ItemClickListener implements AdapterView.OnItemClickListener {
        /**
         * Turns a grid value into a key code and sends message 5. Digit n from 1 to 9 maps to 13 +
         * 2n, so 5 gives 23; 0 gives 35; "-2" gives 1. "-1" and any other value send nothing.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
            Object obj = parent.getItemAtPosition(pos);
            LogUtil.e(getClass().getSimpleName() + "ItemClickListener  obj=" + obj);
            if (obj instanceof BaseVo) {
                LogUtil.e("你点击了" + obj);
                BaseVo tmpVo = ((BaseVo) obj);
                int numValue = Integer.parseInt(tmpVo.getValue());
                switch (numValue) {
                    case -2:
                        keyPressValue.set(1);
                        handler.sendEmptyMessage(5);
                        break;
                    case 0:
                        keyPressValue.set(35);
                        handler.sendEmptyMessage(5);
                        break;
                    case 1:
                        keyPressValue.set(15);
                        handler.sendEmptyMessage(5);
                        break;
                    case 2:
                        keyPressValue.set(17);
                        handler.sendEmptyMessage(5);
                        break;
                    case 3:
                        keyPressValue.set(19);
                        handler.sendEmptyMessage(5);
                        break;
                    case 4:
                        keyPressValue.set(21);
                        handler.sendEmptyMessage(5);
                        break;
                    case 5:
                        keyPressValue.set(23);
                        handler.sendEmptyMessage(5);
                        break;
                    case 6:
                        keyPressValue.set(25);
                        handler.sendEmptyMessage(5);
                        break;
                    case 7:
                        keyPressValue.set(27);
                        handler.sendEmptyMessage(5);
                        break;
                    case 8:
                        keyPressValue.set(29);
                        handler.sendEmptyMessage(5);
                        break;
                    case 9:
                        keyPressValue.set(31);
                        handler.sendEmptyMessage(5);
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
