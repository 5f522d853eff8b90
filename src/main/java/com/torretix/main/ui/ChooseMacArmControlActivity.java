/*
 * Shows a stored device's on/off state, warnings and battery level, and lets the user switch it,
 * enable or disable it, clear an alarm, rename or delete it, or open its linkage and timing
 * screens; with a sceneFlag extra the checkbox instead becomes a scene command. A toggle goes to
 * sendControlCode, which posts a framed bus request when the phone's SSID matches the repeater's
 * and its network value is not 1, and otherwise calls forwardControlCode for an HTTP request
 * carrying the repeater password. Bus events and HTTP callbacks become numbered messages for the
 * weak handler, which redraws views, rolls back the checkbox, restores a deleted record or
 * finishes.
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
import com.torretix.main.bus.SocketStateChangeEvent;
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

import java.lang.ref.WeakReference;
import java.net.HttpCookie;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.simple.eventbus.Subscriber;

/**
 * 机械手臂
 */
public class ChooseMacArmControlActivity extends BaseActivity implements View.OnClickListener {

    private TextView image_fragment_top_back;
    private TextView textview_fragment_top_name;
    private TextView textview_fragment_right_name;
    /**
     * Shows the device state: checked for status 255, unchecked for 0. Every programmatic
     * setChecked in this class first detaches xxOnCheckedChangeListener1 and then reattaches it,
     * so only user taps send a command.
     */
    private CheckBox onoff_checkbox;
    private Button btn_warning_icon;
    /**
     * Four-column action menu filled by initPopWinData. Its click listener chooses the action by
     * the tapped item's drawable id, not its position, so swapping an item's drawable, as
     * refreshEnableStatus does, changes what that item runs.
     */
    private TitlePopup titlePopup;
    /**
     * Intent extra handed back unchanged in the AddSceneEvent. If it contains an underscore, the
     * scene command is built with optFlag 4; otherwise it uses 3.
     */
    private String linkage;
    private RelativeLayout relativeLayout_opt_main, relativeLayout_warningmsg;
    private XXOnCheckedChangeListener1 xxOnCheckedChangeListener1;
    /**
     * Intent extra. When it is non-empty the screen is in scene mode (isSceneFlag 1): the right
     * title button reads done, toggles send nothing, and done stores a scene item built from the
     * checkbox.
     */
    private String sceneFlag = null;
    /**
     * Identifies the device. Together with the user name from SharedPreferencesUtils it keys the
     * device, timing and linkage lookups.
     */
    private String electricaluuId = null;
    private String controluuId = null;
    /**
     * Intent extra used as the repeater uuid in LAN requests, and as the fallback key when
     * xrepeater is reloaded in sendControlCode or message 4545. Elsewhere the repeater is found
     * through xelectrical's own repeater uuid.
     */
    private String repeateruuId = null;
    private ImageView imageview_linkage, imageview_timing;

    /**
     * Device record for electricaluuId and the current user, reloaded in initData, onResume,
     * onStop and on warning events. Many methods dereference it without a null check, so the
     * intent must name a device that exists for this user.
     */
    private Electrical xelectrical = null;
    /**
     * Repeater record the device belongs to. Its network value, Wi-Fi SSID, status, owner account,
     * version and stored remote password decide which send path is used and which menu actions are
     * allowed.
     */
    private Repeater xrepeater = null;
    /**
     * Message 16 sets this to 1 when the user submits a typed password, and onStart sets it back
     * to 0. forwardControlCode uses remotepwd_value instead of the stored repeater password only
     * while it is 1.
     */
    private AtomicInteger isInputpwdFlag = new AtomicInteger(0);
    /**
     * Last password typed in the popup. It stays set after use, but it only takes effect through
     * isInputpwdFlag.
     */
    private String remotepwd_value;
    private View remotepwd_popupView = null;
    private ImageButton remotepwd_close_;
    private Button remotepwd_btn_cancel;
    private Button remotepwd_btn_ok;
    private PopupWindow remotepwdPopup;
    private EditText text_remotepwd_name;
    private TextView textView_nowtemple;
    private ImageView imageView_temple_icon;
    private RelativeLayout relativeLayout_warnicon;
    private ImageView imageview_warnicon;
    private TextView textView_warning;
    private SceneItemEntity sceneItemEntity;
    /**
     * Holds sceneFlag as 0 or 1, set in initData. It is checked throughout to stop sending,
     * warning display and checkbox rollback in scene mode.
     */
    private AtomicInteger isSceneFlag = new AtomicInteger(0);
    private Context context;
    /**
     * Lock taken inside sendControlCode on top of the method's own monitor, so building and
     * dispatching one command is not interleaved with another.
     */
    private Object sendOjb = new Object();
    /**
     * True until the first matching RepeaterResponseEvent arrives. While it is true, a LAN request
     * is posted after 500 ms; after that it is posted at once.
     */
    private boolean isFirstOpt = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = getLayoutInflater().inflate(R.layout.choose_macarm_control, null);
        // requestWindowFeature has to come before setContentView. The view is already inflated but
        // is attached only on the next line.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(view);
        context = this;
        // Registered here and unregistered only in onDestroy, so the @Subscriber methods also run
        // while the screen is stopped or hidden.
        EventBus.getDefault().register(this);
        BaseApplication.getInstance().addActivity(this);
        initView(view);
        if (getIntent() != null) {
            linkage = getIntent().getStringExtra("linkage");
            electricaluuId = getIntent().getStringExtra("electricaluuId");
            controluuId = getIntent().getStringExtra("controluuId");
            repeateruuId = getIntent().getStringExtra("repeateruuId");
            sceneFlag = getIntent().getStringExtra("sceneFlag");
            LogUtil.e("linkage=" + linkage + " electricaluuId= " + electricaluuId + " controluuId=" + controluuId + " repeateruuId=" + repeateruuId + " sceneFlag=" + sceneFlag);
        }
        // Runs after the extras are read, because it looks up the device by electricaluuId and
        // picks scene mode from sceneFlag.
        initData();
    }

    @Subscriber
    public void onAsyncTaskResult(SelectAssoEqumentEvent selectAssoEqumentEvent) {
        LogUtil.e(getClass().getSimpleName() + "选择联动 SelectAssoEqumentEvent()");
        // Any linkage selection posted on the bus closes this screen.
        finish();
    }

    private void initView(View view) {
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

        // Only creates the empty menu; initPopWinData adds its items and the click listener.
        titlePopup = new TitlePopup(this, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        onoff_checkbox = (CheckBox) view.findViewById(R.id.onoff_checkbox);
        imageview_linkage = (ImageView) view.findViewById(R.id.imageview_linkage);
        imageview_timing = (ImageView) view.findViewById(R.id.imageview_timing);
    }

    @SuppressWarnings("deprecation")
    private void initData() {
        xxOnCheckedChangeListener1 = new XXOnCheckedChangeListener1();
        image_fragment_top_back.setOnClickListener(this);
        textview_fragment_top_name.setText(getString(R.string.v_mecarm));
        textview_fragment_right_name.setOnClickListener(this);
        // Normal mode shows the menu icon with no text; scene mode shows the done label. Both go
        // through onClick for textview_fragment_right_name.
        if (RemoteUtils.isEmpty(sceneFlag)) {
            textview_fragment_right_name.setBackgroundResource(R.drawable.rightopt_more_selector);
            textview_fragment_right_name.setText("");
            isSceneFlag.set(0);
        } else {
            textview_fragment_right_name.setText(getString(R.string.v_done));
            isSceneFlag.set(1);
        }
        onoff_checkbox.setOnCheckedChangeListener(xxOnCheckedChangeListener1);
        relativeLayout_opt_main.setOnClickListener(this);
        if (!RemoteUtils.isEmpty(electricaluuId)) {
            xelectrical = ElectricalDaoImpl.getInstance().findElectricalByUuId(electricaluuId, SharedPreferencesUtils.getInstance().getUserName());
            if (xelectrical != null && !xelectrical.isEmpty()) {
                textview_fragment_top_name.setText(xelectrical.getElectricalName());
            }
        }
        if (!RemoteUtils.isEmpty(electricaluuId)) {
            // Retries the lookup only when the first one returned nothing or an empty record.
            if (xelectrical == null || xelectrical.isEmpty()) {
                xelectrical = ElectricalDaoImpl.getInstance().findElectricalByUuId(electricaluuId, SharedPreferencesUtils.getInstance().getUserName());
            }
        }

        // A null repeater uuid on the device is passed as an empty string, so the lookup itself
        // gets a non-null key.
        xrepeater = RepearterDaoImpl.getInstance().findRepeaterByUUid(xelectrical.getRepeateruuId() == null ? "" : xelectrical.getRepeateruuId(), SharedPreferencesUtils.getInstance().getUserName());
        // The menu is rebuilt on each initData call. onResume also calls initData, and cleanAction
        // inside stops items being added twice.
        initPopWinData();
        // The from argument is only logged. An enablestatus of 0 means the disabled-device icon is
        // not forced here.
        initButtonAndBackImage(1, 0);
        // The timing icon is highlighted when any timing entry exists for this device, and grey
        // otherwise. The linkage icon below follows the same rule for linked scene items.
        boolean isExistTiming = TimingEntityDaoImpl.getInstance().isExistByElecuuId(electricaluuId, SharedPreferencesUtils.getInstance().getUserName());
        if (isExistTiming) {
            imageview_timing.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_timing_f));
        } else {
            imageview_timing.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_timing_gray));
        }
        imageview_timing.setVisibility(View.VISIBLE);
        boolean isExstisAssoScen = AssoScenceItemDaoImpl.getInstance().isExsitsAssoScenceItemEntity(electricaluuId, SharedPreferencesUtils.getInstance().getUserName());
        if (isExstisAssoScen) {
            imageview_linkage.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_linkage_f));
        } else {
            imageview_linkage.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_linkage_gray));
        }
        imageview_linkage.setVisibility(View.VISIBLE);
    }

    private void initOnOffCheckbox(int statuses) {
        onoff_checkbox.setOnCheckedChangeListener(null);
        // Example: statuses 255 checks the box; 0, 251, 252 or -1 unchecks it.
        onoff_checkbox.setChecked(statuses == 255 ? true : false);
        onoff_checkbox.setOnCheckedChangeListener(xxOnCheckedChangeListener1);

    }

    private void changeBackImage() {
        // Redraws the background from the checkbox rather than the stored status. Checked maps to
        // 255 (open image) and unchecked to 0 (closed image); re-setting the checkbox with the
        // listener detached causes no send.
        int statuses = onoff_checkbox.isChecked() ? 255 : 0;
        if (statuses == 0) {
            relativeLayout_opt_main.setBackgroundResource(R.drawable.gas_valve_close);
            initOnOffCheckbox(statuses);
        } else {
            relativeLayout_opt_main.setBackgroundResource(R.drawable.gas_valve_open);
            initOnOffCheckbox(statuses);
        }
    }

    /**
     * 初始化按钮和图标
     */
    private void initButtonAndBackImage(int from, int enablestatus) {
        try {
            LogUtil.e("from===" + from);
            String elecType = xelectrical.getElectricalType();
            // Status is keyed by user, repeater uuid, device type and nuid, all taken from
            // xelectrical.
            Appliancestatus tmpAppliancestatus = AppliancestatusDaoImpl.getInstance().findAppStatusById(SharedPreferencesUtils.getInstance().getUserName(), xelectrical.getRepeateruuId(), xelectrical.getElectricalType(), xelectrical.getNuid());
            // Only socket_key12 devices get their background and checkbox driven from the stored
            // status. Other types keep their current look and only get the warning handling below.
            if (elecType.equals(IRemoteConstant.deviceType_socket_key12)) {
                LogUtil.e("tmpAppliancestatus==" + tmpAppliancestatus);
                if (tmpAppliancestatus.getStatus() == 0) {
                    relativeLayout_opt_main.setBackgroundResource(R.drawable.gas_valve_close);
                    initOnOffCheckbox(tmpAppliancestatus.getStatus());
                } else {
                    relativeLayout_opt_main.setBackgroundResource(R.drawable.gas_valve_open);
                    initOnOffCheckbox(tmpAppliancestatus.getStatus());
                }
            }
            // Warning views are reset before the status checks, so a cleared warning disappears on
            // the next redraw.
            relativeLayout_warningmsg.setVisibility(View.INVISIBLE);
            relativeLayout_warnicon.setVisibility(View.INVISIBLE);
            textView_warning.setText("");
            btn_warning_icon.setVisibility(View.VISIBLE);

            // 251 shows icon_dismantle_police with v_remove_alarm; 252 shows icon_police with
            // v_lowbatty; -1 shows icon_fault2 with v_fault_fail and hides the clear button. Any
            // other status leaves the warning hidden.
            if (tmpAppliancestatus.getStatus() == 251) {
                relativeLayout_warningmsg.setVisibility(View.VISIBLE);
                relativeLayout_warnicon.setVisibility(View.VISIBLE);
                imageview_warnicon.setImageResource(R.drawable.icon_dismantle_police);
                textView_warning.setText(getString(R.string.v_remove_alarm));

            } else if (tmpAppliancestatus.getStatus() == 252) {
                relativeLayout_warnicon.setVisibility(View.VISIBLE);
                imageview_warnicon.setImageResource(R.drawable.icon_police);
                textView_warning.setText(getString(R.string.v_lowbatty));
                relativeLayout_warningmsg.setVisibility(View.VISIBLE);
            } else if (tmpAppliancestatus.getStatus() == -1) {
                relativeLayout_warningmsg.setVisibility(View.VISIBLE);
                relativeLayout_warnicon.setVisibility(View.VISIBLE);
                textView_warning.setText(getString(R.string.v_fault_fail));
                btn_warning_icon.setVisibility(View.GONE);
                imageview_warnicon.setImageResource(R.drawable.icon_fault2);
            }
            // A disabled device (enablestatus 1) overrides the icon with icon_fault but keeps
            // whatever message the status branch chose.
            if (enablestatus == 1) {//故障显示带叉号的summary图标
                relativeLayout_warnicon.setVisibility(View.VISIBLE);
                imageview_warnicon.setImageResource(R.drawable.icon_fault);
            }
            // Runs last so that scene mode hides any warning set above. Otherwise the message row
            // follows the icon, and the clear button is wired to onClick only here.
            if (isSceneFlag.get() == 1) {
                relativeLayout_warningmsg.setVisibility(View.INVISIBLE);
                textView_warning.setText("");
                relativeLayout_warnicon.setVisibility(View.INVISIBLE);
            } else if (relativeLayout_warnicon.getVisibility() == View.VISIBLE) {
                relativeLayout_warningmsg.setVisibility(View.VISIBLE);
                btn_warning_icon.setOnClickListener(this);
            }


        } catch (Exception e) {
            // Any exception, including one from a missing status record, is logged and skips the
            // remaining steps, leaving the views partly updated.
            LogUtil.e(Log.getStackTraceString(e));
        }
    }

    private void initPopWinData() {
        // Clears earlier items so that repeated initData calls, from onCreate and then onResume,
        // do not stack duplicates.
        titlePopup.cleanAction();
        titlePopup.setxnumColumns(4);
        AppliancestatusDaoImpl.getInstance().findAppStatusById(SharedPreferencesUtils.getInstance().getUserName(), xelectrical.getRepeateruuId(), xelectrical.getElectricalType(), xelectrical.getNuid());
        titlePopup.addAction(new ActionItem(this, getString(R.string.v_linkage), R.drawable.icon_linkage));
        titlePopup.addAction(new ActionItem(this, getString(R.string.v_modify), R.drawable.icon_edit_));
        titlePopup.addAction(new ActionItem(this, getString(R.string.v_timing), R.drawable.bg_timing_));
        titlePopup.addAction(new ActionItem(this, getString(R.string.v_optdelete), R.drawable.icon_delete2));
        titlePopup.setItemOnClickListener(new TitlePopup.OnItemOnClickListener() {
            @Override
            public void onItemClick(ActionItem item, int position) {
                // icon_failed and icon_recover are not among the items added above. They only
                // appear once refreshEnableStatus swaps the drawable of action 0.
                if (item.drawableId == R.drawable.icon_failed) {//设备禁用
                    // Each owner-only action compares the logged-in user with the repeater's owner
                    // account and shows settingNotOwner otherwise.
                    if (!RemoteUtils.getInstance().isRepeaterOwner(SharedPreferencesUtils.getInstance().getUserName(), xrepeater.getOwnerAccount())) {
                        ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), R.string.settingNotOwner);
                    } else {
                        toChangeEqumentEnableStatus(1);
                    }
                } else if (item.drawableId == R.drawable.icon_recover) {//设备启用
                    if (!RemoteUtils.getInstance().isRepeaterOwner(SharedPreferencesUtils.getInstance().getUserName(), xrepeater.getOwnerAccount())) {
                        ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), R.string.settingNotOwner);
                    } else {
                        toChangeEqumentEnableStatus(0);
                    }
                } else if (item.drawableId == R.drawable.icon_linkage) {//联动
                    if (!RemoteUtils.getInstance().isRepeaterOwner(SharedPreferencesUtils.getInstance().getUserName(), xrepeater.getOwnerAccount())) {
                        ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), R.string.settingNotOwner);
                    } else {

                        Intent intent = new Intent(context, AddOrEditLinkage1Activity.class);
                        intent.putExtra("electricaluuId", electricaluuId);
                        intent.putExtra("repeateruuId", repeateruuId);
                        // Sends "0" as nuid when the device record is missing.
                        intent.putExtra("nuid", String.valueOf(xelectrical != null ? xelectrical.getNuid() : 0));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        overridePendingTransition(R.anim.text_slide_in_right, R.anim.text_slide_out_left);
                    }

                } else if (item.drawableId == R.drawable.icon_edit_) {//编辑
                    //修改设备名称
                    if (!RemoteUtils.getInstance().isRepeaterOwner(SharedPreferencesUtils.getInstance().getUserName(), xrepeater.getOwnerAccount())) {
                        ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), R.string.settingNotOwner);
                    } else {
                        // Rename and delete require a network that is not mobile. Otherwise
                        // settingNotWifi is shown and nothing happens.
                        if (NetUtil.isNetworkAvailable() && !NetUtil.isMobile()) {
                            toUpdateEqument();
                        } else {
                            ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), R.string.settingNotWifi);
                        }
                    }

                } else if (item.drawableId == R.drawable.bg_timing_) {//定时
                    // Timing needs a repeater version above 9. For example, iversion 10 opens
                    // TimingListActivity, while 9 shows v_versionnotsupporttiming.
                    if (xrepeater != null && xrepeater.getIversion() > 9) {
                        Intent intent = new Intent(context, TimingListActivity.class);
                        intent.putExtra("electricaluuId", electricaluuId);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        overridePendingTransition(R.anim.text_slide_in_right, R.anim.text_slide_out_left);
                    } else {
                        ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.v_versionnotsupporttiming));
                    }
                } else if (item.drawableId == R.drawable.icon_delete2) {
                    //删除设备
                    if (!RemoteUtils.getInstance().isRepeaterOwner(SharedPreferencesUtils.getInstance().getUserName(), xrepeater.getOwnerAccount())) {
                        ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), R.string.settingNotOwner);
                    } else {
                        if (NetUtil.isNetworkAvailable() && !NetUtil.isMobile()) {
                            deleteEqumentConfirm();
                        } else {
                            ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), R.string.settingNotWifi);
                        }
                    }
                }
            }
        });
    }


    /**
     * 启用禁用功能
     */
    private void toChangeEqumentEnableStatus(final int status) {
        // Asks for confirmation first. Cancel only dismisses; OK starts
        // execChangeEqumentEnableStatus with the same status, 1 to disable or 0 to enable.
        new AlertDialog.Builder(context).setTitle(getString(R.string.t_Prompt))
                .setMessage(getString(R.string.v_edit_equstatusconfirm))
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }

                }).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                execChangeEqumentEnableStatus(status);

            }
        }).create().show();
    }

    /**
     * 执行启用禁用功能
     */
    private void execChangeEqumentEnableStatus(final int status) {
        TaskItemO item = new TaskItemO<X2ResultBaseVo>(this);

        item.setListener(new TaskObjectListener() {

            @Override
            public <T> void update(T obj) {
                // The progress dialog shown before the thread started is removed whatever the
                // outcome.
                KstDialogUtil.getInstance().removeDialog(context);
                X2ResultBaseVo tmpX2ResultBaseVo = (X2ResultBaseVo) obj;
                if (tmpX2ResultBaseVo != null && tmpX2ResultBaseVo.getResultCode() == 0) {
                    ToastUtil.getInstance().showToast(context, getString(R.string.v_savesuccess));
                    // On success the new enablestatus is written to the local status record, and
                    // refreshEnableStatus redraws the menu and icon from that record.
                    Appliancestatus tmpAppliancestatus = AppliancestatusDaoImpl.getInstance().findAppStatusById(SharedPreferencesUtils.getInstance().getUserName(), xelectrical.getRepeateruuId(), xelectrical.getElectricalType(), xelectrical.getNuid());
                    if (tmpAppliancestatus != null && !tmpAppliancestatus.isEmpty()) {
                        tmpAppliancestatus.setEnablestatus(status);
                    }
                    AppliancestatusDaoImpl.getInstance().updateAppliancestatus(tmpAppliancestatus);
                    refreshEnableStatus();
                } else {
                    // A null result, from a network failure or a parse that yields nothing, shows
                    // t_save_fail. Otherwise the server's resultCode is mapped through
                    // IRemoteConstant.getErrorCodeMsg.
                    ToastUtil.getInstance().showToast(context, tmpX2ResultBaseVo == null ? getString(R.string.t_save_fail) : IRemoteConstant.getErrorCodeMsg(String.valueOf(tmpX2ResultBaseVo.getResultCode())));
                }

            }

            @SuppressWarnings("unchecked")
            @Override
            public <T> T getObject() {
                // Synchronous POST of deviceid (the repeater uuid), nuid and enablestatus. Its
                // parsed result is returned to update.
                OKHttpXClientUtil hcu = new OKHttpXClientUtil(Config.X2_URL_SETENABLESTATUS, OKHttpXClientUtil.METHOD_POST);
                hcu.addParam("deviceid", xelectrical.getRepeateruuId());
                hcu.addParam("nuid", String.valueOf(xelectrical.getNuid()));
                hcu.addParam("enablestatus", String.valueOf(status));
                X2ResultBaseVo tmpX2ResultVo = null;
                OkPersistentCookieStore cookieStore = new OkPersistentCookieStore();
                X2HttpResultVo x2HttpResultVo = hcu.syncConnectNew(cookieStore);
                // Only NET_SUCCESS responses are parsed. Anything else returns null, which update
                // reports as a save failure.
                if (x2HttpResultVo.getStatus() == OKHttpXClientUtil.NET_SUCCESS) {
                    tmpX2ResultVo = JsonUtils.getGson().fromJson(x2HttpResultVo.getResponseString(), X2ResultBaseVo.class);

                } else {
                    LogUtil.e("======获取失败，请检查网络");
                }
                return (T) tmpX2ResultVo;
            }
        });
        Thread paThread = new KstThreadO(item, handler);
        // The dialog is shown before the thread starts, so update can always remove it.
        KstDialogUtil.getInstance().showProgressDialog(context, 0, "");
        paThread.start();
    }

    /**
     * 刷新启用禁用的状态
     */
    private void refreshEnableStatus() {
        try {
            // Reads enablestatus back from the local record. For 1, action 0 becomes the enable
            // item and the fault icon is shown; otherwise it becomes the disable item and the icon
            // is hidden.
            Appliancestatus tmpAppliancestatus = AppliancestatusDaoImpl.getInstance().findAppStatusById(SharedPreferencesUtils.getInstance().getUserName(), xelectrical.getRepeateruuId(), xelectrical.getElectricalType(), xelectrical.getNuid());
            if (tmpAppliancestatus != null && tmpAppliancestatus.getEnablestatus() == 1) {//0=可用 1=不可用
                // Action 0 is the first item added in initPopWinData. Because clicks are
                // dispatched by drawable id, a tap on it now runs the enable or disable
                // confirmation.
                titlePopup.getAction(0).setDrawableId(context, R.drawable.icon_recover);
                titlePopup.getAction(0).setmTitle(getString(R.string.v_enabledevice));
                //缺省显示故障图标summary
                relativeLayout_warnicon.setVisibility(View.VISIBLE);
                imageview_warnicon.setImageResource(R.drawable.icon_fault);
            } else {
                relativeLayout_warnicon.setVisibility(View.INVISIBLE);
                titlePopup.getAction(0).setDrawableId(context, R.drawable.icon_failed);
                titlePopup.getAction(0).setmTitle(getString(R.string.v_disabledevice));
            }
        } catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
        }
    }

    /**
     * 修改用户中心设备的名字
     */
    private void toUpdateEqument() {
        // Only the device uuid is passed; the rename screen does its own lookup.
        Intent intent = new Intent(context, EditEqumentNameActivity.class);
        intent.putExtra("equmentUUID", electricaluuId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        overridePendingTransition(R.anim.text_slide_in_right, R.anim.text_slide_out_left);
    }

    /**
     * 删除设备
     */
    private void deleteEqumentConfirm() {
        new AlertDialog.Builder(context).setTitle(getString(R.string.t_Prompt))
                .setMessage(getString(R.string.v_confirm_delte))
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }

                }).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                // Keeps a full copy of the record in the field electrical before it is deleted.
                // Timeout and failure paths in the handler use it to restore the device.
                electrical = ElectricalDaoImpl.getInstance().findElectricalByUuId(electricaluuId, SharedPreferencesUtils.getInstance().getUserName());
                remoteEqument(electrical);

            }
        }).create().show();
    }

    /**
     * Snapshot taken at delete confirmation and restored with addOrUpdateElectrical by messages 13
     * (timeout runnable), 84, 484 and 7778. It stays null if the screen never started a delete.
     */
    private Electrical electrical = null;

    /**
     * 删除设备
     *
     * @param electrical
     */
    private void remoteEqument(Electrical electrical) {
        try {
            // Exceptions from building the delete request are only logged, so a failure leaves the
            // device in place with no message.
            deleteEleConfig();// 删除设备
        } catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
        }
    }

    private void deleteEleConfig() {
        Electrical electrical = ElectricalDaoImpl.getInstance().findElectricalByUuId(electricaluuId, SharedPreferencesUtils.getInstance().getUserName());
        RepeaterRequestEvent repeaterRequestEvent = new RepeaterRequestEvent();
        // The client request id is the short derived from a fresh request uuid array.
        repeaterRequestEvent.setClientRequestId(TLVParseUtils.getInstance().byteArrayToShort(new XEncryptByteUtil().getClientRequestUUID()));
        repeaterRequestEvent.setNewMouleIp(xrepeater.getRepeaterIp());
        repeaterRequestEvent.setMac(xrepeater.getRepeaterMac());
        repeaterRequestEvent.setRepeaterUuid(xrepeater.getRepeateruuId());
        repeaterRequestEvent.setRequestUuid(RemoteUtils.getInstance().getUUID());
        // The payload pairs the repeater with the freshly read device record. Handler message 13
        // reads the device uuid from it.
        repeaterRequestEvent.setRequestData(new WriteRepeaterVo(xrepeater, electrical));
        // 30016 is the business id that onAsyncTaskResult(RepeaterResponseEvent) treats as a
        // delete reply.
        repeaterRequestEvent.setRequestBusinessId(30016);
        // Only the WriteRepeaterVo payload leaves this method, as the obj of message 13, which
        // deletes the record locally and starts a bus sync.
        Message msg = handler.obtainMessage();
        msg.what = 13;
        msg.obj = repeaterRequestEvent.getRequestData();
        handler.sendMessage(msg);
    }

    @Subscriber
    public synchronized void onAsyncTaskResult(RepeaterOnOffEvent repeaterOnOffEvent) {
        try {
            // Reloads the repeater on any on/off event and shows the fault icon while its status
            // is 0.
            xrepeater = RepearterDaoImpl.getInstance().findRepeaterByUUid(xelectrical.getRepeateruuId(), SharedPreferencesUtils.getInstance().getUserName());
            if (xrepeater != null && xrepeater.getStatus() == 0) {
                relativeLayout_warnicon.setVisibility(View.VISIBLE);
                imageview_warnicon.setImageResource(R.drawable.icon_fault);
            } else {
                relativeLayout_warnicon.setVisibility(View.INVISIBLE);
            }
            // InitRepeaterServiceEvent is posted one second later via the handler. Clearing the
            // handler within that second drops it.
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

    @Subscriber(tag = "tag_delete_macarm_equment")
    public synchronized void onAsyncTaskResult(LocalSyncDoneEvent event) {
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

    @Subscriber(tag = "tag_delete_macarm_equment_confirm")
    public synchronized void onAsyncTaskResultXX(LocalSyncDoneEvent event) {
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

    @Subscriber
    public void onAsyncTaskResult(ZwareWarningChangeEvent zwareWarningChangeEvent) {
        LogUtil.e(getClass().getSimpleName() + " ZwareWarningChangeEvent()");
        // Reloads the device and its status, then redraws. The status is passed as from, which is
        // only logged; enablestatus decides the fault icon.
        xelectrical = ElectricalDaoImpl.getInstance().findElectricalByUuId(electricaluuId, SharedPreferencesUtils.getInstance().getUserName());
        Appliancestatus tmpAppliancestatus = AppliancestatusDaoImpl.getInstance().findAppStatusById(SharedPreferencesUtils.getInstance().getUserName(), xelectrical.getRepeateruuId(), xelectrical.getElectricalType(), xelectrical.getNuid());
        LogUtil.e("tmpAppliancestatus=" + tmpAppliancestatus);
        if (tmpAppliancestatus != null && !tmpAppliancestatus.isEmpty()) {
            initButtonAndBackImage(tmpAppliancestatus.getStatus(), tmpAppliancestatus.getEnablestatus());
        }
    }

    private void synRepeaterConfirm(String resultCode) {
        // Only result code 10220 opens the choice dialog. Both choices update the user's
        // LocalSyncEntity, post a LocalSyncEvent tagged for the confirm subscriber and schedule
        // message 7778 as a 50 second timeout.
        if (resultCode != null && "10220".equals(resultCode)) {
            new AlertDialog.Builder(context).setTitle(getString(R.string.t_Prompt)).setMessage(getString(R.string.v_sync_diff)).setNegativeButton(getString(R.string.v_updatef_local), new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    LocalSyncEntity localSyncEntity = LocalSyncEntityDaoImpl.getInstance().findObjByAccount(SharedPreferencesUtils.getInstance().getUserName());
                    if (localSyncEntity != null && !localSyncEntity.isEmpty()) {
                        String currDateN = RemoteUtils.getInstance().getCurrDateNow();
                        // Copies the stored server last-update date, falling back to now, into the
                        // local entity before syncing with the first flag true.
                        String serverLastUpdate = SharedPreferencesUtils.getInstance().getStringValByKey(SharedPreferencesUtils.getInstance().getUserName() + "_serverlastupdatedate", currDateN);
                        LogUtil.e("currDateN=" + currDateN + " serverLastUpdate=" + serverLastUpdate);
                        localSyncEntity.setLastupdatetime(serverLastUpdate);
                        LocalSyncEntityDaoImpl.getInstance().updateLocalSyncEntity(localSyncEntity);
                        KstDialogUtil.getInstance().showProgressDialog(context, 0, "");
                        EventBus.getDefault().post(new LocalSyncEvent(true, false, "tag_delete_macarm_equment_confirm"));
                        handler.sendEmptyMessageDelayed(7778, 50 * 1000);
                    }
                }
            }).setPositiveButton(getString(R.string.v_updatef_server), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                    LocalSyncEntity localSyncEntity = LocalSyncEntityDaoImpl.getInstance().findObjByAccount(SharedPreferencesUtils.getInstance().getUserName());
                    if (localSyncEntity != null && !localSyncEntity.isEmpty()) {
                        // Clears the last sync time and stamps the local update time with now,
                        // then syncs with the first flag false.
                        localSyncEntity.setLastsyntime("");
                        localSyncEntity.setLastupdatetime(RemoteUtils.getInstance().getCurrDateNow());
                        LocalSyncEntityDaoImpl.getInstance().updateLocalSyncEntity(localSyncEntity);
                        KstDialogUtil.getInstance().showProgressDialog(context, 0, "");
                        EventBus.getDefault().post(new LocalSyncEvent(false, false, "tag_delete_macarm_equment_confirm"));
                        handler.sendEmptyMessageDelayed(7778, 50 * 1000);
                    }
                }
            }).create().show();
        }
    }

    @Subscriber
    public void onAsyncTaskResult(SocketStateChangeEvent event) {
        try {
            LogUtil.e("SocketStateChangeEvent====" + event);
            // Events for other device types are ignored, so only socket_key12 state changes reach
            // this screen.
            if (!event.getDevicetype().equals(IRemoteConstant.deviceType_socket_key12)) {
                LogUtil.e("非机械手臂操作");
                return;
            }
            int status = event.getStatus();
            LogUtil.e("状态====" + status);
            // The checkbox is changed only when it disagrees with the event, and with the listener
            // detached so no command is echoed back. Statuses other than 0 and 255 leave it as it
            // is.
            if (status == 255 && !onoff_checkbox.isChecked()) {
                onoff_checkbox.setOnCheckedChangeListener(null);
                onoff_checkbox.setChecked(true);
                onoff_checkbox.setOnCheckedChangeListener(xxOnCheckedChangeListener1);
            } else if (status == 0 && onoff_checkbox.isChecked()) {
                onoff_checkbox.setOnCheckedChangeListener(null);
                onoff_checkbox.setChecked(false);
                onoff_checkbox.setOnCheckedChangeListener(xxOnCheckedChangeListener1);
            }
            // Any non-zero status, such as 252, shows the open image.
            if (status == 0) {
                relativeLayout_opt_main.setBackgroundResource(R.drawable.gas_valve_close);
            } else {
                relativeLayout_opt_main.setBackgroundResource(R.drawable.gas_valve_open);
            }
        } catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
        }
    }

    private synchronized boolean sendControlCode(boolean ischeck, int nuid, int msgWhat) {
        // Builds the command before any check so LAN and HTTP paths share the same client request
        // id pair. Returning false tells the checkbox listener to roll the box back, except in
        // scene mode.
        synchronized (sendOjb) {
            short[] liuSByte = new XEncryptByteUtil().getClientRequestUUID();
            short[] bytesBus = convertBusinessBytesX(ischeck, nuid, liuSByte[0], liuSByte[1], true, false, 2);
            boolean returnFlag = false;
            // Check order matters: no network shows a toast, scene mode sends nothing, the local
            // path needs the network value not 1 and the phone SSID equal to the repeater's, and
            // anything else is forwarded over HTTP.
            if (!NetUtil.isNetworkAvailable()) {//没网络
                ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.t_netnotconnected));
            } else if (isSceneFlag.get() == 1) {
                returnFlag = false;
            } else if (xrepeater.getNetwork() != 1 && xrepeater.getWifiSsId().equals(RemoteUtils.getInstance().getSSid())) {
                //走局域网
                RepeaterRequestEvent repeaterRequestEvent = new RepeaterRequestEvent();
                repeaterRequestEvent.setClientRequestId(TLVParseUtils.getInstance().byteArrayToShort(liuSByte));
                if (xrepeater == null || xrepeater.isEmptyRepeater()) {
                    xrepeater = RepearterDaoImpl.getInstance().findRepeaterByUUid(repeateruuId, SharedPreferencesUtils.getInstance().getUserName());
                }
                repeaterRequestEvent.setNewMouleIp(xrepeater.getRepeaterIp());
                repeaterRequestEvent.setMac(xrepeater.getRepeaterMac());
                repeaterRequestEvent.setRepeaterUuid(repeateruuId);
                // msgWhat travels as the request uuid and comes back in the response, which
                // message 110 receives as its obj.
                repeaterRequestEvent.setRequestUuid(msgWhat + "");
                // The business bytes are escaped by replaceCharacterByte and then framed with head
                // and foot bytes by addHeadAndFoot2Byte. Framing must come after escaping so the
                // frame markers are not escaped.
                Short[] toByte = new XEncryptByteUtil().replaceCharacterByte(XEncryptByteUtil.getInstance().toObjects(bytesBus));
                LogUtil.e("转义后:" + TLVParseUtils.getInstance().toHexString(toByte));
                //加上包头包尾
                Short[] addHFByte = new XEncryptByteUtil().addHeadAndFoot2Byte(toByte);
                LogUtil.e("加包头包尾后:" + TLVParseUtils.getInstance().toHexString(addHFByte));
                repeaterRequestEvent.setRequestData(XEncryptByteUtil.getInstance().toPrimitives(addHFByte));
                repeaterRequestEvent.setRequestBusinessId(IRemoteConstant.request_business_openorclosezware_choosemacarmcontrolactivity);
                // Adds entry "50018" to the inherited listenerMap. The response handler removes
                // the entry keyed by the reply's business id.
                listenerMap.put("50018", 50018);
                closeProgressDialog(context);
                showProgressDialog(context, getString(R.string.t_Prompt), getString(R.string.t_sendctrlcode));
                // On the first control a 500 ms delay precedes posting; afterwards it is
                // immediate. The request reaches the repeater through whichever bus subscriber
                // handles RepeaterRequestEvent.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(repeaterRequestEvent);
                    }
                }, isFirstOpt ? 500 : 0);
                returnFlag = true;
            } else {
                // Remote path. forwardControlCode returns true once the HTTP request is started,
                // not when it succeeds.
                returnFlag = forwardControlCode(null, msgWhat, ischeck, nuid);
            }
            return returnFlag;
        }
    }

    private void showToastMessage(String msnInfo) {
        // Routes a toast through handler message 11, which also closes the progress dialog. This
        // lets the HTTP callback show text without touching views itself.
        Message msg = handler.obtainMessage();
        msg.what = 11;
        msg.obj = msnInfo;
        handler.sendMessage(msg);
    }

    /**
     * 转发控制指令
     *
     * @param remotePwdParam
     * @return
     */
    private boolean forwardControlCode(String remotePwdParam, int msgWhat, boolean ischeck, int nuid) {
        // Stores the toggle and nuid in fields so that message 16 can retry with the same values
        // after the password popup.
        this.ischeck = ischeck;
        this.nuid = nuid;
        LogUtil.e("index= ischeck=" + ischeck + " nuid=" + nuid);
        final String remotePwdCopy = remotePwdParam;
        if (!RemoteUtils.isEmpty(electricaluuId)) {
            if (xelectrical == null || xelectrical.isEmpty()) {
                xelectrical = ElectricalDaoImpl.getInstance().findElectricalByUuId(electricaluuId, SharedPreferencesUtils.getInstance().getUserName());
            }
        }
        if (xelectrical != null && !xelectrical.isEmpty()) {
            xrepeater = RepearterDaoImpl.getInstance().findRepeaterByUUid(xelectrical.getRepeateruuId(), SharedPreferencesUtils.getInstance().getUserName());
        } else {
            ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.t_elec_notexist));
            return false;
        }
        if (xrepeater == null || xrepeater.isEmptyRepeater()) {
            ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.t_repetear_notexist));
            return false;
        }
        String deviceid = xrepeater.getRepeateruuId();

        String password = xrepeater.getRemotePwd();
        // The repeater's stored remote password is the default. A typed one replaces it only while
        // isInputpwdFlag is 1.
        if (!RemoteUtils.isEmpty(remotepwd_value)) {
            if (isInputpwdFlag.get() == 1) {
                password = remotepwd_value;
            }
        }
        if (isSceneFlag.get() == 1) {//场景调控
            return false;
        }
        // Same local-network test as sendControlCode. Reached from there only after that test
        // failed, so the request proceeds only with a non-empty password; otherwise the password
        // popup opens and false is returned.
        if ((xrepeater.getNetwork() != 1 && xrepeater.getWifiSsId().equals(RemoteUtils.getInstance().getSSid())) || !RemoteUtils.isEmpty(password)) {
        } else {
            closePopup(remotepwd_popupView);
            showPopWin();
            return false;
        }
        if (!NetUtil.isNetworkAvailable()) {//没网络
            ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.t_netnotconnected));
            return false;
        }
        // Unlike the LAN path, the second request id byte is fixed at 1 here.
        short[] bytesBus = convertBusinessBytesX(ischeck, nuid, new XEncryptByteUtil().getClientRequestUUID()[0], (short) 1, true, false, 2);
        if (bytesBus == null) {//码库不存在 提示码库不存在
            ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), "码库不存在");
            return false;

        }
        short[] convert2IRCodebytes = bytesBus;
        if (convert2IRCodebytes != null) {
            StringBuffer irCodeBuff = new StringBuffer();
            irCodeBuff.append("[");
            // The command string skips the first four values and the last one. For example, 10
            // values give indices 4 through 8 joined as "[a4,a5,a6,a7,a8]"; 4 or fewer give "[]".
            for (int i = 4; i < convert2IRCodebytes.length; i++) {
                if (i == convert2IRCodebytes.length - 2) {
                    irCodeBuff.append(convert2IRCodebytes[i]);
                    break;
                } else {
                    irCodeBuff.append(convert2IRCodebytes[i]).append(",");
                }
            }
            irCodeBuff.append("]");
            final String infraredcode = irCodeBuff.toString();
            byte[] pwdEncrybyte = EncryptPassword.encrypt(String.valueOf(password));
            StringBuffer pwdEncyBuff = new StringBuffer();
            pwdEncyBuff.append("[");
            for (int i = 0; i < pwdEncrybyte.length; i++) {
                if (i == pwdEncrybyte.length - 1) {
                    pwdEncyBuff.append(pwdEncrybyte[i]);
                } else {
                    pwdEncyBuff.append(pwdEncrybyte[i]).append(",");
                }
            }
            pwdEncyBuff.append("]");
            String encyPwd = pwdEncyBuff.toString();

            LogUtil.e(getClass().getSimpleName() + " 转发zware控制命令 deviceid=" + deviceid + " zwavecommand=" + infraredcode);
            OKHttpXClientUtil hcu = new OKHttpXClientUtil(Config.URL_FORWARD_CONTROLCODE, OKHttpXClientUtil.METHOD_POST, new OKHttpXClientUtil.NetClientCallback() {

                @Override
                public void execute(int status, String response, List<HttpCookie> mCookies) {
                    // Message 17 closes the progress dialog first, whatever the outcome.
                    handler.sendEmptyMessage(17);
                    closeProgressDialog(context);
                    LogUtil.e("response===" + response);
                    // Status 4 shows the no-network toast; status 1 parses the JSON resultCode;
                    // any other status is a failed control. Each failure sends 999999999 with
                    // msgWhat so the view is redrawn from the stored status.
                    if (status == 4) {//没网络
                        showToastMessage(getString(R.string.t_netnotconnected));
                        handler.obtainMessage(999999999, msgWhat + "").sendToTarget();
                    } else {
                        if (status == 1) {
                            try {
                                String resultCode = JsonUtils.getObject(response).getString("resultCode");
                                LogUtil.e("resultCode===" + resultCode);
                                // Any resultCode other than "0" is a failure. "10007" shows
                                // t_passwd_error and reopens the password popup through 888
                                // without saving the typed password; other codes go to message
                                // 101, which handles relogin or shows the mapped error.
                                if (null == resultCode || !"0".equals(resultCode)) {
                                    if (resultCode.equals("10007")) {
                                        showToastMessage(getString(R.string.t_passwd_error));
                                        handler.obtainMessage(999999999, msgWhat + "").sendToTarget();
                                        handler.obtainMessage(888).sendToTarget();
                                        return;
                                    }
                                    handler.obtainMessage(999999999, msgWhat + "").sendToTarget();
                                    Message msg = handler.obtainMessage();
                                    msg.what = 101;
                                    msg.obj = resultCode;
                                    handler.sendMessage(msg);
                                    // A typed password is saved to the repeater by message 4545
                                    // after any non-10007 result, success or failure.
                                    if (!RemoteUtils.isEmpty(remotePwdCopy)) {//如果输入密码
                                        Message xmsg = handler.obtainMessage();
                                        xmsg.what = 4545;
                                        xmsg.obj = remotePwdCopy;
                                        handler.sendMessage(xmsg);
                                    }
                                    return;
                                } else {
                                    // Success sends 999999998, which repaints from the checkbox
                                    // only for requests whose msgWhat is 999999999, i.e. ones
                                    // started by a checkbox tap.
                                    showToastMessage(getString(R.string.v_ctrlfromnetok));
                                    handler.obtainMessage(999999998, msgWhat + "").sendToTarget();
                                    if (!RemoteUtils.isEmpty(remotePwdCopy)) {//如果输入密码
                                        Message xmsg = handler.obtainMessage();
                                        xmsg.what = 4545;
                                        xmsg.obj = remotePwdCopy;
                                        handler.sendMessage(xmsg);
                                    }
                                }
                            } catch (Exception e) {
                                LogUtil.e(Log.getStackTraceString(e));
                                handler.obtainMessage(999999999, msgWhat + "").sendToTarget();
                                showToastMessage(getString(R.string.v_ctrlfromnetfail));
                            }
                        } else {
                            handler.obtainMessage(999999999, msgWhat + "").sendToTarget();
                            showToastMessage(getString(R.string.v_ctrlfromnetfail));
                        }
                        closeProgressDialog(context);
                    }
                }
            });
            // The plain password string, deviceid (the repeater uuid) and the bracketed command
            // list are the POST parameters; the request is sent asynchronously.
            hcu.addParam("password", password);
            hcu.addParam("deviceid", deviceid);
            hcu.addParam("zwavecommand", infraredcode);
            showProgressDialog(context, getString(R.string.t_Prompt), getString(R.string.v_ctrlfromneting));
            OkPersistentCookieStore cookieStore = new OkPersistentCookieStore();
            hcu.asyncConnectNew(cookieStore);
            return true;
        } else {
            ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.v_codeerror2));
            return false;
        }
    }

    /**
     * 转换业务字节数组
     */
    private short[] convertBusinessBytesX(boolean ischeck, int nuid, short ipbyte, short radombyte, boolean isFullMode, boolean isScence, int optFlag) {
        // Picks the open or close TLV builder from ischeck and converts its boxed result to
        // primitives. Any exception returns null, which forwardControlCode reports as a missing
        // code library.
        short[] ss = null;
        try {
            LogUtil.e("index== username= " + SharedPreferencesUtils.getInstance().getUserName());
            ss = ischeck ? XEncryptByteUtil.getInstance().toPrimitives(TLVServiceImpl.getInstance().toBuilderOpenSocket(SharedPreferencesUtils.getInstance().getUserName(), nuid, ipbyte, radombyte, isFullMode, isScence, optFlag))
                    : XEncryptByteUtil.getInstance().toPrimitives(TLVServiceImpl.getInstance().toBuilderCloseSocket(SharedPreferencesUtils.getInstance().getUserName(), nuid, ipbyte, radombyte, isFullMode, isScence, optFlag));
        } catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
            return null;
        }
        return ss;
    }

    /**
     * Joins values as a bracketed comma list. For example, {3,0,255} gives "[3,0,255]", an empty
     * array gives "[]", and null gives "".
     */
    private String convertByte2String(short[] srcByte) {
        if (srcByte == null) {
            return "";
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
     * 获取信息
     */
    private String getOpeaterInfo() {
        // Text stored as the scene item's operator description, chosen from the checkbox at the
        // moment done is pressed.
        StringBuffer commandBuffer = new StringBuffer();
        if (onoff_checkbox.isChecked()) {
            //开
            commandBuffer.append(getString(R.string.v_mecarm_open));
        } else {
            //关
            commandBuffer.append(getString(R.string.v_mecarm_close));
        }
        return commandBuffer.toString();
    }

    /**
     * Last toggle target and nuid sent through forwardControlCode, reused by message 16 after a
     * password is entered.
     */
    private int nuid;
    private boolean ischeck;

    /**
     * 单项选择监听
     */
    class XXOnCheckedChangeListener1 implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            // A tap that comes too soon after the last one is undone by flipping the box back with
            // the listener detached, so nothing is sent.
            if (RemoteUtils.getInstance().isFastDoubleCheckClick()) {
                LogUtil.e("点击太快");
                onoff_checkbox.setOnCheckedChangeListener(null);
                onoff_checkbox.setChecked(!isChecked);
                onoff_checkbox.setOnCheckedChangeListener(xxOnCheckedChangeListener1);
                return;
            }
            // When the repeater status is 0 outside scene mode, the tap is reverted with an
            // offline toast. For example, a tap that checked the box sets it back to unchecked.
            if (null != xrepeater && xrepeater.getStatus() == 0 && isSceneFlag.get() != 1) {
                ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), "控制器不在线");
                boolean xisCheck = false;
                if (!onoff_checkbox.isChecked()) {
                    xisCheck = true;
                }
                onoff_checkbox.setOnCheckedChangeListener(null);
                onoff_checkbox.setChecked(xisCheck);
                onoff_checkbox.setOnCheckedChangeListener(xxOnCheckedChangeListener1);
                return;
            }
            // Passes 999999999 as msgWhat. The handler uses this value to tell checkbox-started
            // requests from password retries, which pass 1.
            boolean returnFlag = sendControlCode(isChecked, xelectrical.getNuid(), 999999999);
            LogUtil.e("1returnFlag=" + returnFlag);
            // In scene mode the new checkbox state is kept even though nothing was sent, because
            // the done button builds the scene command from it.
            if (!returnFlag && isSceneFlag.get() != 1) {
                boolean xisCheck = false;
                if (!onoff_checkbox.isChecked()) {
                    xisCheck = true;
                }
                onoff_checkbox.setOnCheckedChangeListener(null);
                onoff_checkbox.setChecked(xisCheck);
                onoff_checkbox.setOnCheckedChangeListener(xxOnCheckedChangeListener1);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Resetting the flag on each start means a password typed earlier is not reused
        // automatically until the popup is used again.
        isInputpwdFlag.set(0);
        handler.sendEmptyMessageDelayed(4, 200);
        if (xelectrical != null && !xelectrical.isEmpty()) {
            Appliancestatus appliancestatus = AppliancestatusDaoImpl.getInstance().findAppStatusById(SharedPreferencesUtils.getInstance().getUserName(), xelectrical.getRepeateruuId(), xelectrical.getElectricalType(), xelectrical.getNuid());
            if (appliancestatus != null && !appliancestatus.isEmpty()) {
                String battyval = String.format(getString(R.string.v_battery_left), String.valueOf(appliancestatus.getBattery()));
                textView_nowtemple.setText(battyval + "%");
                // Battery icon: 70 or more shows full, 30 or less shows empty, anything between
                // shows half. For example, 50 gives half and 30 gives empty.
                imageView_temple_icon.setBackgroundResource(appliancestatus.getBattery() >= 70 ? R.drawable.battery_full : appliancestatus.getBattery() <= 30 ? R.drawable.battery_empty : R.drawable.battery_half);
                // Redraws with the stored enablestatus, so a disabled device shows the fault icon
                // on return to the screen.
                initButtonAndBackImage(0, appliancestatus.getEnablestatus());
            }
        }

        if (xrepeater == null || xrepeater.isEmptyRepeater()) {
            xrepeater = RepearterDaoImpl.getInstance().findRepeaterByUUid(xelectrical.getRepeateruuId() == null ? "" : xelectrical.getRepeateruuId(), SharedPreferencesUtils.getInstance().getUserName());
        }
        // An offline repeater (status 0) also shows the fault icon, on top of whatever
        // initButtonAndBackImage chose.
        if (xrepeater != null && !xrepeater.isEmptyRepeater() && xrepeater.getStatus() == 0) {
            relativeLayout_warnicon.setVisibility(View.VISIBLE);
            imageview_warnicon.setImageResource(R.drawable.icon_fault);
        }
        boolean isExistTiming = TimingEntityDaoImpl.getInstance().isExistByElecuuId(electricaluuId, SharedPreferencesUtils.getInstance().getUserName());
        if (isExistTiming) {
            imageview_timing.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_timing_f));
        } else {
            imageview_timing.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_timing_gray));
        }
        imageview_timing.setVisibility(View.VISIBLE);
        boolean isExstisAssoScen = AssoScenceItemDaoImpl.getInstance().isExsitsAssoScenceItemEntity(electricaluuId, SharedPreferencesUtils.getInstance().getUserName());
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
        //主要是更新联动、定时标志
        try {
            LogUtil.e("onResume()electricaluuId=" + electricaluuId);
            if (!RemoteUtils.isEmpty(electricaluuId)) {
                // Reloads on every resume so that a name changed in the rename screen, or linkage
                // and timing added elsewhere, show up when returning.
                xelectrical = ElectricalDaoImpl.getInstance().findElectricalByUuId(electricaluuId, SharedPreferencesUtils.getInstance().getUserName());
                if (xelectrical != null && !xelectrical.isEmpty()) {
                    textview_fragment_top_name.setText(xelectrical.getElectricalName());
                    // Also rebuilds the menu, which restores action 0 to the linkage item even
                    // after refreshEnableStatus had changed it.
                    initData();
                }
            }
        } catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
        }

    }

    @Subscriber
    public void onAsyncTaskResult(RepeaterResponseEvent repeaterResponseEvent) {
        try {
            LogUtil.e("onAsyncTaskResult>>>>>" + repeaterResponseEvent);
            if (repeaterResponseEvent == null) {
                return;
            }

            // Accepted replies are those with the control business id, a client request id of
            // 30016, or a business id for which the inherited isListenerEvent returns false.
            // Everything else is left to other screens.
            if (repeaterResponseEvent.getRequestBusinessId() == IRemoteConstant.request_business_openorclosezware_choosemacarmcontrolactivity || repeaterResponseEvent.getClientRequestId() == 30016 || !isListenerEvent(repeaterResponseEvent.getRequestBusinessId())) {
                // Any accepted reply ends the first-send delay, and the listenerMap entry for its
                // business id is removed.
                isFirstOpt = false;
                listenerMap.remove(String.valueOf(repeaterResponseEvent.getRequestBusinessId()));
                closeProgressDialog(context);
                switch (repeaterResponseEvent.getRequestBusinessId()) {
                    case 30016://删除设备
                        closeProgressDialog(context);
                        ResultCheckVo resultCheckVo = TLVParseUtils.getInstance().getSocketResult((short[]) repeaterResponseEvent.getResponseData(), repeaterResponseEvent.getResponseDataLen(), repeaterResponseEvent.getResponseCode(), repeaterResponseEvent.getResponseMessage() + ":" + repeaterResponseEvent.getConnectStatus().getConnectStatusStr());
                        // A delete reply counts as success only with response code 1 and tag1 0.
                        // It then reuses the request payload in message 13; otherwise message 14
                        // shows a failure dialog.
                        if (resultCheckVo != null && resultCheckVo.getResponseCode() == 1 && resultCheckVo.getTag1() == 0) {
                            Message msg = handler.obtainMessage();
                            msg.what = 13;
                            msg.obj = repeaterResponseEvent.getRequestData();
                            handler.sendMessage(msg);
                        } else {
                            handler.sendEmptyMessage(14);
                        }
                        break;
                    case IRemoteConstant.request_business_openorclosezware_choosemacarmcontrolactivity://转发指令
                        ResultCheckVo resultCheckVoX = TLVParseUtils.getInstance().getSocketResult((short[]) repeaterResponseEvent.getResponseData(), repeaterResponseEvent.getResponseDataLen(), repeaterResponseEvent.getResponseCode(), repeaterResponseEvent.getResponseMessage() + ":" + repeaterResponseEvent.getConnectStatus().getConnectStatusStr());
                        LogUtil.e("resultCheckVoX==" + resultCheckVoX + "　　");
                        // Control success (code 1, tag1 0) repaints from the checkbox via 111. A
                        // failure shows the tag1 error and sends 110 with the request uuid to roll
                        // the box back.
                        if (resultCheckVoX != null && resultCheckVoX.getResponseCode() == 1 && resultCheckVoX.getTag1() == 0) {
                            handler.sendEmptyMessage(111);
                        } else {
                            ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), IRemoteConstant.getErrorCodeMsg(String.valueOf(resultCheckVoX.getTag1())));
                            handler.obtainMessage(110, repeaterResponseEvent.getRequestUuid()).sendToTarget();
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
    public void onClick(View v) {
        // Every click vibrates first, including password popup buttons and the warning button.
        VibratorUtil.setVirbrator(context);
        int id = v.getId();
        if (id == R.id.image_fragment_top_back) {
            if (isSceneFlag.get() != 1) {
                Appliancestatus tmpAppliancestatus = AppliancestatusDaoImpl.getInstance().findAppStatusById(SharedPreferencesUtils.getInstance().getUserName(), xelectrical.getRepeateruuId(), xelectrical.getElectricalType(), xelectrical.getNuid());
                if (tmpAppliancestatus != null) {
                    // Stored status -1 is kept; otherwise it becomes 0 or 255 from the checkbox.
                    // For example, a stored 252 with the box checked becomes 255.
                    tmpAppliancestatus.setStatus(tmpAppliancestatus.getStatus() == -1 ? -1 : (onoff_checkbox.isChecked() == false ? 0 : 255));
                    AppliancestatusDaoImpl.getInstance().updateAppliancestatus(tmpAppliancestatus);
                }
                // Posted 800 ms ahead, before finish schedules its 1100 ms handler clear, so the
                // tab reload still runs after the screen closes.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(new ReloadChangeTabEvent(R.id.layout_bottom_groups1));
                    }
                }, 800);
            }
            finish();
            overridePendingTransition(R.anim.text_slide_in_right, R.anim.text_slide_out_left);
        } else if (id == R.id.textview_fragment_right_name) {
            if (RemoteUtils.isEmpty(sceneFlag)) {
                if (xrepeater == null || xrepeater.isEmptyRepeater()) {
                    xrepeater = RepearterDaoImpl.getInstance().findRepeaterByUUid(xelectrical.getRepeateruuId(), SharedPreferencesUtils.getInstance().getUserName());
                }
                // Settings need the phone on the repeater's own Wi-Fi. For example, a repeater
                // with network 1, or a different SSID, shows settingNotWifi and the menu stays
                // closed.
                if (!NetUtil.isNetworkAvailable() || xrepeater.getNetwork() == 1 || !xrepeater.getWifiSsId().equals(RemoteUtils.getInstance().getSSid())) {
                    ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), R.string.settingNotWifi);
                    return;
                }
                if (xrepeater != null && !xrepeater.isEmptyRepeater()) {
                    if (!RemoteUtils.getInstance().isRepeaterOwner(SharedPreferencesUtils.getInstance().getUserName(), xrepeater.getOwnerAccount())) {
                        ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), R.string.settingNotOwner);
                        return;
                    }
                    // Owner and online checks are skipped when the repeater record is missing, and
                    // the menu still opens.
                    if (xrepeater != null && xrepeater.getStatus() == 0) {
                        LogUtil.e(getString(R.string.v_gatewayoffline));
                        ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.v_gatewayoffline));
                        return;
                    }
                }
                titlePopup.show(v);
            } else {
                if (!RemoteUtils.isEmpty(electricaluuId)) {
                    xelectrical = ElectricalDaoImpl.getInstance().findElectricalByUuId(electricaluuId, SharedPreferencesUtils.getInstance().getUserName());
                    if (xelectrical != null) {
                        sceneItemEntity = new SceneItemEntity();
                        boolean isLinkage = false;
                        // Any underscore in linkage marks a linkage scene. For example, "a_b"
                        // builds with optFlag 4, while null or "ab" uses 3.
                        if (linkage != null && linkage.indexOf("_") != -1) {
                            isLinkage = true;
                        }
                        StringBuffer commandBuffer = new StringBuffer();
                        // Scene commands are built with isFullMode false and isScence true, using
                        // the checkbox as the target state and 1 as the second id byte.
                        short[] bytesBus = convertBusinessBytesX(onoff_checkbox.isChecked(), xelectrical.getNuid(), new XEncryptByteUtil().getClientRequestUUID()[0], (short) 1, false, true, isLinkage ? 4 : 3);
                        commandBuffer.append(convertByte2String(bytesBus));
                        sceneItemEntity.setElecBusiness(commandBuffer.toString());
                        sceneItemEntity.setElecOpeator(getOpeaterInfo());
                        sceneItemEntity.setElecSendByte(commandBuffer.toString());
                        // The same bracketed list is stored as business bytes, send bytes and
                        // command, alongside fresh uuids for the item and main key.
                        sceneItemEntity.setZwavecommand(commandBuffer.toString());
                        sceneItemEntity.setElectricaluuId(xelectrical.getElectricaluuId());
                        sceneItemEntity.setSceneItemId(RemoteUtils.getInstance().getUUID());
                        sceneItemEntity.setMainKeyId(RemoteUtils.getInstance().getUUID());
                        sceneItemEntity.setUserAccount(SharedPreferencesUtils.getInstance().getUserName());
                        LogUtil.e("save sceneItemEntity:" + sceneItemEntity);

                        // The event is posted 800 ms later through the handler under tag
                        // "tag_add_zwaretiming". finish clears the handler after 1100 ms, so the
                        // post still happens.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                EventBus.getDefault().post(new AddSceneEvent(new WeakReference<>(sceneItemEntity).get(), linkage), "tag_add_zwaretiming");
                            }
                        }, 800);
                    } else {
                        ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.t_elec_notexist));
                    }

                    // The screen closes whether or not the device was found, as long as an
                    // electricaluuId was given.
                    finish();
                } else {
                    ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.t_elec_notexist));
                }
            }
        } else if (id == R.id.onoff_checkbox || id == R.id.relativeLayout_top1) {
            // 无操作
        } else if (id == R.id.remotepwd_btn_cancel) {
            closePopup(v);
        } else if (id == R.id.remotepwd_btn_ok) {
            // An empty password shows t_inputpwd. A non-empty one goes to message 16, which closes
            // the popup and retries the control.
            if (text_remotepwd_name != null && text_remotepwd_name.getText() != null && !"".equalsIgnoreCase(text_remotepwd_name.getText().toString())) {
                remotepwd_value = text_remotepwd_name.getText().toString();
                Message msg = handler.obtainMessage();
                msg.what = 16;
                msg.obj = remotepwd_value;
                handler.sendMessage(msg);
            } else {
                ToastUtil.getInstance().showToast(ChooseMacArmControlActivity.this, getString(R.string.t_inputpwd));
            }
        } else if (id == R.id.remotepwd_close_) {
            closePopup(remotepwd_popupView);
        } else if (id == R.id.btn_warning_icon) {
            Appliancestatus appliancestatus = AppliancestatusDaoImpl.getInstance().findAppStatusById(SharedPreferencesUtils.getInstance().getUserName(), xelectrical.getRepeateruuId(), xelectrical.getElectricalType(), xelectrical.getNuid());
            // Status 252 is cleared locally to 0 without contacting the server. Any other status
            // asks the server to lift the alarm through unalarmnotification.
            if (appliancestatus != null && appliancestatus.getStatus() == 252) {
                relativeLayout_warnicon.setVisibility(View.INVISIBLE);
                if (appliancestatus != null && !appliancestatus.isEmpty()) {
                    appliancestatus.setStatus(0);
                    AppliancestatusDaoImpl.getInstance().updateAppliancestatus(appliancestatus);
                    initButtonAndBackImage(4, appliancestatus.getEnablestatus());
                }
                relativeLayout_warnicon.setVisibility(View.INVISIBLE);
                relativeLayout_warningmsg.setVisibility(View.INVISIBLE);
            } else
                unalarmnotification();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (isSceneFlag.get() != 1) {
            Appliancestatus tmpAppliancestatus = AppliancestatusDaoImpl.getInstance().findAppStatusById(SharedPreferencesUtils.getInstance().getUserName(), xelectrical.getRepeateruuId(), xelectrical.getElectricalType(), xelectrical.getNuid());
            if (tmpAppliancestatus != null) {
                // Same status save and delayed tab reload as the back button, applied after the
                // system back handling.
                tmpAppliancestatus.setStatus(tmpAppliancestatus.getStatus() == -1 ? -1 : (onoff_checkbox.isChecked() == false ? 0 : 255));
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
        overridePendingTransition(R.anim.text_slide_in_right, R.anim.text_slide_out_left);
    }

    private void unalarmnotification() {
        // getObject makes the synchronous POST and returns the parsed result, which update then
        // checks. No progress dialog is shown for this request.
        TaskItemO item = new TaskItemO<X2ReportResultVo>(this);
        item.setListener(new TaskObjectListener() {

            @Override
            public <T> void update(T obj) {
                X2ReportResultVo x2ReportResultVo = (X2ReportResultVo) obj;
                // On resultCode 0 the local status is reset to 0 and the warning views are hidden.
                // 10012 triggers relogin; any other result or null shows v_opera_fail.
                if (x2ReportResultVo != null && x2ReportResultVo.getResultCode() == 0) {
                    Appliancestatus appliancestatus = AppliancestatusDaoImpl.getInstance().findAppStatusById(SharedPreferencesUtils.getInstance().getUserName(), xelectrical.getRepeateruuId(), xelectrical.getElectricalType(), xelectrical.getNuid());
                    relativeLayout_warnicon.setVisibility(View.INVISIBLE);
                    if (appliancestatus != null && !appliancestatus.isEmpty()) {
                        appliancestatus.setStatus(0);
                        AppliancestatusDaoImpl.getInstance().updateAppliancestatus(appliancestatus);
                        initButtonAndBackImage(4, appliancestatus.getEnablestatus());
                    }
                    relativeLayout_warnicon.setVisibility(View.INVISIBLE);
                    relativeLayout_warningmsg.setVisibility(View.INVISIBLE);
                    ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.v_liftedsuccess));
                } else if (x2ReportResultVo != null && x2ReportResultVo.getResultCode() == 10012) {
                    relogin(getApplicationContext());
                } else
                    ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.v_opera_fail));
            }

            @SuppressWarnings("unchecked")
            @Override
            public <T> T getObject() {

                // A missing device or status record returns null without a request, which update
                // reports as a failure.
                if (xelectrical == null || xelectrical.isEmpty())
                    return null;
                Appliancestatus appliancestatus = AppliancestatusDaoImpl.getInstance().findAppStatusById(SharedPreferencesUtils.getInstance().getUserName(), xelectrical.getRepeateruuId(), xelectrical.getElectricalType(), xelectrical.getNuid());
                if (appliancestatus == null || appliancestatus.isEmpty())
                    return null;
                OKHttpXClientUtil hcu = new OKHttpXClientUtil(Config.X2_URL_UNALARMNOTIFICATION, OKHttpXClientUtil.METHOD_POST);
                hcu.addParam("deviceid", appliancestatus.getDeviceid());
                hcu.addParam("nuid", "" + appliancestatus.getNuid());
                X2ReportResultVo x2ReportResultVo = null;
                OkPersistentCookieStore cookieStore = new OkPersistentCookieStore();
                X2HttpResultVo x2HttpResultVo = hcu.syncConnectNew(cookieStore);
                if (x2HttpResultVo.getStatus() == OKHttpXClientUtil.NET_SUCCESS) {
                    x2ReportResultVo = JsonUtils.getGson().fromJson(x2HttpResultVo.getResponseString(), X2ReportResultVo.class);

                } else {
                    LogUtil.e("======获取失败，请检查网络");
                }
                return (T) x2ReportResultVo;
            }
        });
        Thread pThread = new KstThreadO(item, handler);
        pThread.start();
    }

    /**
     * True only while a password popup exists and is on screen.
     */
    public boolean isShowing() {
        return remotepwdPopup != null && remotepwdPopup.isShowing();
    }

    /**
     * 弹出窗口
     */
    public void showPopWin() {
        // A fresh popup is inflated on each call after any visible one is dismissed, so its views
        // and listeners always belong to the current window.
        closeProgressDialog(context);
        if (isShowing()) {
            remotepwdPopup.dismiss();
        }
        // With no network (checkNet -1), only a toast is shown and no popup is built.
        int checkNet = NetUtil.checkNet();
        if (checkNet == -1) {
            ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), R.string.net_not_connect);
        } else {
            LayoutInflater layInflater = getLayoutInflater();
            remotepwd_popupView = layInflater.inflate(R.layout.remote_pwd_popup, null);
            remotepwd_close_ = (ImageButton) remotepwd_popupView.findViewById(R.id.remotepwd_close_);
            remotepwd_close_.setOnClickListener(this);
            text_remotepwd_name = (EditText) remotepwd_popupView.findViewById(R.id.text_remotepwd_name);
            remotepwd_btn_cancel = (Button) remotepwd_popupView.findViewById(R.id.remotepwd_btn_cancel);
            remotepwd_btn_cancel.setOnClickListener(this);
            remotepwd_btn_ok = (Button) remotepwd_popupView.findViewById(R.id.remotepwd_btn_ok);
            remotepwd_btn_ok.setOnClickListener(this);
            // Full-screen popup whose buttons all route back to this activity's onClick.
            remotepwdPopup = new PopupWindow(remotepwd_popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            PopupWindowUtil.initPopup(remotepwdPopup, context.getResources().getDrawable(R.drawable.black_bg));
            // Showing is posted to the UI thread and skipped once the activity is finishing. The
            // dismiss listener nulls the field so isShowing turns false.
            runOnUiThread(new Runnable() {
                public void run() {
                    if (!isFinishing()) {
                        remotepwdPopup.showAtLocation(remotepwd_popupView, Gravity.CENTER, 0, 0);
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
        // Drops the reference after dismissal so that the next showPopWin builds a new window.
        if (remotepwdPopup != null) {
            if (remotepwdPopup.isShowing())
                remotepwdPopup.dismiss();
            remotepwdPopup = null;
        }
    }

    /**
     * The view argument is ignored; closing always goes through the single remotepwdPopup.
     */
    public void closePopup(View paramView) {
        dismissSearchView();

    }

    public void dismissSearchView() {
        if (this.isShowing() && remotepwdPopup != null) {
            remotepwdPopup.dismiss();
        }
    }

    @Override
    public void finish() {
        // Hides the keyboard before closing.
        hideKeyBoard(getWindow().getDecorView());
        if (handler != null) {
            // Clears all handler work 1100 ms after finishing, which lets the 500 ms and 800 ms
            // posts made just before finish still run.
            handler.postDelayed(new Runnable() {
                public void run() {
                    LogUtil.e(getClass().getSimpleName() + " on finish() > remoteCallBackAndMessages ");
                    handler.removeCallbacksAndMessages(null);
                }
            }, 1100);
        }
        super.finish();
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtil.e(getClass().getSimpleName() + " stop() ");
        // Codes 1 to 17 are removed here. Larger codes such as 84, 101, 888 or 7778 and any posted
        // Runnable remain queued.
        handler.removeMessages(4);
        StringBuffer sb = new StringBuffer();
        // The checkbox is saved as "1" or "0" into the device's air status code, outside scene
        // mode only.
        sb.append(onoff_checkbox.isChecked() ? "1" : "0");
        if (!RemoteUtils.isEmpty(electricaluuId) && isSceneFlag.get() == 0) {
            xelectrical = ElectricalDaoImpl.getInstance().findElectricalByUuId(electricaluuId, SharedPreferencesUtils.getInstance().getUserName());
            if (xelectrical != null && !xelectrical.isEmpty()) {
                xelectrical.setAirStatusCode(sb.toString());
                ElectricalDaoImpl.getInstance().updateElectrical(xelectrical);
            }
            LogUtil.e(getClass().getSimpleName() + " 退出时保存空调状态:" + sb.toString());
        }
        closePopup(remotepwd_popupView);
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
        // Events stop arriving only here, after the activity is destroyed.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Dispatches the numbered messages sent by sends, HTTP callbacks, bus subscribers and dialogs.
     */
    Handler handler = new WeakHandlerO(this) {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            // Messages arriving after the referenced activity is gone are logged and dropped.
            if (getWeakRefObject() == null) {
                LogUtil.e("####finish   message=" + msg.toString());
                return;
            }
            switch (msg.what) {
                // Shows obj as toast text and closes the progress dialog; used by
                // showToastMessage.
                case 11:
                    ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), String.valueOf(msg.obj));
                    closeProgressDialog(context);
                    break;
                // Deletes the device record locally, then asks for a sync tagged
                // "tag_delete_macarm_equment". A 50 second runnable restores the snapshot unless
                // message 88, 84 or 7778 clears the handler first.
                case 13:// 删除设备
                    WriteRepeaterVo writeRepeaterVoX = (WriteRepeaterVo) msg.obj;
                    KstDialogUtil.getInstance().showProgressDialog(ChooseMacArmControlActivity.this, 0, "");
                    TimingEntityDaoImpl.getInstance().isExistByElecuuId(writeRepeaterVoX.getElectrical().getElectricaluuId(), SharedPreferencesUtils.getInstance().getUserName());
                    ElectricalDaoImpl.getInstance().deleteElectricalByElecUuId(writeRepeaterVoX.getElectrical().getElectricaluuId(), SharedPreferencesUtils.getInstance().getUserName());
                    EventBus.getDefault().post(new LocalSyncNotEvent(true, "tag_delete_macarm_equment"));
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            closeProgressDialogNew();
                            closeMessageDialog();
                            ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.t_opttimeout));
                            if (electrical != null) {
                                ElectricalDaoImpl.getInstance().addOrUpdateElectrical(electrical);//还位
                            }
                        }
                    }, 50 * 1000);
                    break;
                // Failure dialog for a delete reply that did not return code 1 with tag1 0.
                case 14:
                    showMessageDialog(ChooseMacArmControlActivity.this, getString(R.string.t_Prompt), getString(R.string.t_delete_fail));
                    break;
                // Retries the control with the typed password, msgWhat 1 and the toggle and nuid
                // stored by the last forwardControlCode call.
                case 16:
                    closePopup(remotepwd_popupView);
                    remotepwd_value = (String) msg.obj;
                    isInputpwdFlag.set(1);
                    forwardControlCode(remotepwd_value, 1, ischeck, nuid);
                    break;
                case 17:
                    closeProgressDialog(context);
                    break;
                // Result code 10012 triggers relogin; other codes show their mapped error text.
                case 101:
                    String resultCode = String.valueOf(msg.obj);
                    if (resultCode != null && "10012".equals(resultCode)) {
                        relogin(context);
                    } else {
                        ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), IRemoteConstant.getErrorCodeMsg(resultCode));
                    }
                    break;
                // Saves a password that was typed and sent into the repeater record, reloading the
                // repeater by repeateruuId if needed.
                case 4545://更新密码信息
                    String remotePwd = (String) msg.obj;
                    String remotepwdValue = remotePwd;
                    if (remotePwd != null && !RemoteUtils.isEmpty(remotepwdValue)) {
                        if (xrepeater == null || xrepeater.isEmptyRepeater()) {
                            xrepeater = RepearterDaoImpl.getInstance().findRepeaterByUUid(repeateruuId, SharedPreferencesUtils.getInstance().getUserName());
                        }
                        xrepeater.setRemotePwd(remotepwdValue);
                        RepearterDaoImpl.getInstance().updateRepeater(xrepeater);
                    }

                    break;
                // Reopens the password popup after the server rejected the password.
                case 888:
                    showPopWin();
                    break;
                // Successful delete sync. Clearing the handler cancels the 50 second restore
                // runnable, the device-change event is posted 500 ms later, and the screen closes.
                case 88:
                    closeProgressDialogNew();
                    handler.removeCallbacksAndMessages(null);
                    KstDialogUtil.getInstance().removeDialog(ChooseMacArmControlActivity.this);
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
                // Failed delete sync. Clearing the handler cancels the restore timer; code 10220
                // opens the sync choice dialog, while any other code shows its error and restores
                // the snapshot.
                case 84:
                    KstDialogUtil.getInstance().removeDialog(ChooseMacArmControlActivity.this);
                    handler.removeCallbacksAndMessages(null);
                    closeProgressDialogNew();
                    closeMessageDialog();
                    String resultCodex = String.valueOf(msg.obj);
                    if (resultCodex != null && "10220".equals(resultCodex)) {
                        synRepeaterConfirm(resultCodex);
                    } else {
                        ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), IRemoteConstant.getErrorCodeMsg(resultCodex));
                        if (electrical != null) {
                            ElectricalDaoImpl.getInstance().addOrUpdateElectrical(electrical);//还位
                        }
                    }

                    break;
                // Failed retry sync from the choice dialog: shows the mapped error and restores
                // the snapshot.
                case 484:
                    KstDialogUtil.getInstance().removeDialog(ChooseMacArmControlActivity.this);
                    handler.removeCallbacksAndMessages(null);
                    closeProgressDialogNew();
                    closeMessageDialog();
                    String resultCodeX = String.valueOf(msg.obj);
                    ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), IRemoteConstant.getErrorCodeMsg(resultCodeX));
                    if (electrical != null) {
                        ElectricalDaoImpl.getInstance().addOrUpdateElectrical(electrical);//还位
                    }
                    break;
                // Successful retry sync: same close-down as message 88.
                case 488:
                    closeProgressDialogNew();
                    KstDialogUtil.getInstance().removeDialog(ChooseMacArmControlActivity.this);
                    handler.removeCallbacksAndMessages(null);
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
                // Fires when neither confirm result arrived within 50 seconds; the sync timeout is
                // reported and the snapshot restored.
                case 7778://超时删除同步
                    KstDialogUtil.getInstance().removeDialog(ChooseMacArmControlActivity.this);
                    handler.removeCallbacksAndMessages(null);
                    closeProgressDialogNew();
                    closeMessageDialog();
                    ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.t_sync_timeout));
                    if (electrical != null) {
                        ElectricalDaoImpl.getInstance().addOrUpdateElectrical(electrical);//还位
                    }
                    break;
                // Repaints the background from the checkbox after a successful LAN control reply.
                case 111:
                    changeBackImage();
                    break;
                case 999999999://本地刷新
                    // Both branches redraw from the stored status, with enablestatus 0. The from
                    // value differs only in the log.
                    if (String.valueOf(msg.obj).equals("999999999") && isSceneFlag.get() != 1) {
                        initButtonAndBackImage(999999999, 0);
                    } else
                        initButtonAndBackImage(999992, 0);
                    break;
                case 999999998://本地刷新
                    // Only checkbox-started requests (obj "999999999") repaint from the checkbox;
                    // password retries (obj "1") leave the view as it is.
                    if (String.valueOf(msg.obj).equals("999999999"))
                        changeBackImage();
                    break;
                case 110://本地刷新  如果设置失败 开关按钮回到初始状态
                    boolean xisCheck = false;
                    // Outside scene mode the box is flipped back with the listener detached. For
                    // example, a failed switch that checked it unchecks it again; the background
                    // then follows the box.
                    if (isSceneFlag.get() != 1) {//场景调控
                        xisCheck = !onoff_checkbox.isChecked();
                        onoff_checkbox.setOnCheckedChangeListener(null);
                        onoff_checkbox.setChecked(xisCheck);
                        onoff_checkbox.setOnCheckedChangeListener(xxOnCheckedChangeListener1);
                    }
                    changeBackImage();
                    break;
                default:
                    break;
            }
        }
    };
}
