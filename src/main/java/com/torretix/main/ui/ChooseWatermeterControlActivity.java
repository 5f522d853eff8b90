/*
 * Drives a control screen for a single device, identified by the uuid passed in the launching
 * intent. It loads the device, its gateway (Repeater) and its status row from local DAOs, then
 * draws the open or closed panel, the meter value and the alarm or fault indicators from that row.
 * Outside scene mode, the top-right menu changes enable status over HTTP, opens rename or linkage
 * screens, or deletes the device and then runs a local sync. In scene mode, the on/off checkbox
 * state becomes a SceneItemEntity posted on the event bus. Worker threads, HTTP callbacks and
 * event-bus subscribers all report back as numbered messages to the single `handler`. That handler
 * shares the mutable fields xelectrical, xrepeater, isSceneFlag, isInputpwdFlag and
 * remotepwd_value with every path.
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
import com.torretix.main.bus.WatermeterAlarmChangeEvent;
import com.torretix.main.bus.ZwareWarningChangeEvent;
import com.torretix.main.constant.IRemoteConstant;
import com.torretix.main.dao.AppliancestatusDaoImpl;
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
import com.torretix.main.util.PhoneUtil;
import com.torretix.main.util.PopupWindowUtil;
import com.torretix.main.util.RemoteUtils;
import com.torretix.main.util.SharedPreferencesUtils;
import com.torretix.main.util.ToastUtil;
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
 * The activity is its own click listener. onClick routes by view id for the back button, the
 * top-right button, the warning button and the three buttons of the remote-password popup. Clicks
 * on the main panel and the checkbox reach onClick but return without doing anything.
 */
public class ChooseWatermeterControlActivity extends BaseActivity implements android.view.View.OnClickListener {
    private TextView image_fragment_top_back;
    private TextView textview_fragment_top_name;
    private TextView textview_fragment_right_name;
    private CheckBox onoff_checkbox;
    private RelativeLayout relativeLayout_opt_main;
    private TextView textView_nowtemple;
    private ImageView imageView_temple_icon;
    private RelativeLayout relativeLayout_warningmsg;
    private TextView textView_warning;
    private Button btn_warning_icon;
    /**
     * Set to `this` in onCreate. Toasts, dialogs, intents and the progress helpers all use it, so
     * nothing may run before onCreate assigns it.
     */
    private Context context;
    /**
     * Intent extra. When it contains an underscore, scene items are built with operation flag 4
     * instead of 3 (see the isLinkage checks in onClick and OpeatorClick).
     */
    private String linkage;
    /**
     * Intent extra. Any non-empty value switches the screen into scene mode; initData mirrors this
     * into isSceneFlag, and onClick and OpeatorClick test it directly.
     */
    private String sceneFlag = null;
    /**
     * Key used in every lookup of the device record, always together with the current user name
     * from SharedPreferencesUtils. When empty, initData does no device lookup and the scene-mode
     * save only shows the not-exist toast.
     */
    private String electricaluuId = null;
    private String controluuId = null;
    /**
     * Intent extra. Used as the repeater uuid in local requests and in the fallback gateway
     * lookups in sendControlCode and message 4545. The other lookups use
     * xelectrical.getRepeateruuId() instead.
     */
    private String repeateruuId = null;
    /**
     * Cached device record. It is reloaded from the DAO in initData, onResume, onStop, the alarm
     * subscribers, the scene-mode save and forwardControlCode, so any edit made on another screen
     * is picked up on the next reload.
     */
    private Electrical xelectrical = null;

    /**
     * Becomes 1 only in handler case 16, after the popup's OK button was pressed with non-empty
     * text. forwardControlCode reads it to pick the password to send.
     */
    private AtomicInteger isInputpwdFlag = new AtomicInteger(0);

    /**
     * The device's gateway. Its network flag, Wi-Fi SSID, status, owner account and stored remote
     * password decide whether commands go locally or through the server, and whether the menu may
     * be used.
     */
    private Repeater xrepeater = null;

    /**
     * Content view of the password popup. showPopWin inflates it again on every call, so button
     * fields always point at the latest popup.
     */
    private View remotepwd_popupView = null;


    /**
     * Set in showPopWin and set back to null by onDismissSearchView once the popup is dismissed;
     * isShowing relies on that null.
     */
    private PopupWindow remotepwdPopup;
    private EditText text_remotepwd_name;

    private Button remotepwd_btn_cancel;
    private Button remotepwd_btn_ok;
    private ImageButton remotepwd_close_;
    /**
     * Last password typed in the popup. It is stored in onClick and again by message 16, and
     * forwardControlCode sends it instead of the stored gateway password while isInputpwdFlag is
     * 1.
     */
    private String remotepwd_value;
    /**
     * Either 0 or 1, set in initData from sceneFlag. While it is 1, sendControlCode and
     * forwardControlCode return false without sending, toggle reverts are skipped, and warning
     * indicators are hidden.
     */
    private AtomicInteger isSceneFlag = new AtomicInteger(0);

    /**
     * Second lock taken inside the already synchronized sendControlCode, so two command sends
     * never build and post their packets at the same time.
     */
    private Object sendOjb = new Object();
    /**
     * Snapshot of the device read right before a delete is confirmed. When the delete sync fails
     * (84, 484) or the 50-second fallback fires, addOrUpdateElectrical writes it back, undoing the
     * local delete done in message 13.
     */
    private Electrical electrical = null;
    /**
     * Top-right menu. initPopWinData clears it and adds one edit item at index 0.
     * refreshEnableStatus later rewrites the icon and title of index 0 to the enable or disable
     * action.
     */
    private TitlePopup titlePopup;
    private ImageView imageview_warnicon;
    private RelativeLayout relativeLayout_battery, relativeLayout_warnicon, relativeLayout_fstatus;
    private TextView textview_fstatusvalue;
    /**
     * Created once in initData. Message 7 and message 999999999 detach it before changing the
     * checkbox and reattach it afterwards, so a programmatic revert does not post message 7 again.
     */
    private XXOnCheckedChangeListener xxOnCheckedChangeListener;
    /**
     * Scene item built by the scene-mode save in onClick. A delayed runnable reads it 800 ms
     * later, after finish() has been called.
     */
    private SceneItemEntity sceneItemEntity;
    private ImageView imageview_linkage;

    /**
     * Set-up order matters. The window feature is requested before setContentView, intent extras
     * are read before initData (which needs sceneFlag and electricaluuId), and the bus is
     * registered before any subscriber event can be useful.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = getLayoutInflater().inflate(R.layout.choose_zware_control, null);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(view);
        context = this;
        // Registers the @Subscriber methods below. onDestroy undoes this, and nothing else
        // unregisters, so events keep arriving while the activity is stopped.
        EventBus.getDefault().register(this);
        BaseApplication.getInstance().addActivity(this);
        initView(view);
        // All extras may be null. A null sceneFlag means non-scene mode, and a null electricaluuId
        // skips the device lookups in initData.
        if (getIntent() != null) {
            linkage = getIntent().getStringExtra("linkage");
            electricaluuId = getIntent().getStringExtra("electricaluuId");
            controluuId = getIntent().getStringExtra("controluuId");
            repeateruuId = getIntent().getStringExtra("repeateruuId");
            sceneFlag = getIntent().getStringExtra("sceneFlag");
            LogUtil.e(getClass().getSimpleName() + "electricaluuId= " + electricaluuId + " controluuId=" + controluuId
                    + " repeateruuId=" + repeateruuId + " sceneFlag=" + sceneFlag);
        }
        // initData runs here and again from every onResume. The first start therefore initialises
        // twice, which is why initPopWinData clears the menu before adding to it.
        initData();
    }

    /**
     * Binds every view used later. The popup menu is 90 dp wide, converted to pixels for this
     * device, with a wrap-content height.
     */
    private void initView(View view) {
        image_fragment_top_back = (TextView) view.findViewById(R.id.image_fragment_top_back);
        textview_fragment_top_name = (TextView) view.findViewById(R.id.textview_fragment_top_name);
        textview_fragment_right_name = (TextView) view.findViewById(R.id.textview_fragment_right_name);
        relativeLayout_battery = (RelativeLayout) view.findViewById(R.id.relativeLayout_battery);
        relativeLayout_warnicon = (RelativeLayout) view.findViewById(R.id.relativeLayout_warnicon);
        imageview_warnicon = (ImageView) view.findViewById(R.id.imageview_warnicon);
        onoff_checkbox = (CheckBox) view.findViewById(R.id.onoff_checkbox);
        relativeLayout_opt_main = (RelativeLayout) view.findViewById(R.id.relativeLayout_opt_main);
        textView_nowtemple = (TextView) view.findViewById(R.id.textView_nowtemple);
        imageView_temple_icon = (ImageView) view.findViewById(R.id.imageView_temple_icon);
        relativeLayout_warningmsg = (RelativeLayout) view.findViewById(R.id.relativeLayout_warningmsg);
        textView_warning = (TextView) view.findViewById(R.id.textView_warning);
        btn_warning_icon = (Button) view.findViewById(R.id.btn_warning_icon);
        relativeLayout_fstatus = (RelativeLayout) view.findViewById(R.id.relativeLayout_fstatus);
        textview_fstatusvalue = (TextView) view.findViewById(R.id.textview_fstatusvalue);
        imageview_linkage = (ImageView) view.findViewById(R.id.imageview_linkage);
        // PhoneUtil.dip2px turns 90 dp into pixels for the current screen density, so the menu
        // keeps the same physical width on every display.
        titlePopup = new TitlePopup(this, PhoneUtil.dip2px(context, 90.0f), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Re-entrant set-up, called from onCreate and onResume. It resets the title, decides scene
     * mode, reloads the device, gateway and status row, rebuilds the menu and redraws the panel in
     * that order. The redraw needs the status row found through xelectrical.
     */
    private void initData() {
        xxOnCheckedChangeListener = new XXOnCheckedChangeListener();
        image_fragment_top_back.setOnClickListener(this);
        textview_fragment_top_name.setText("");

        // Placeholder background. initButtonAndBackImage at the end of this method replaces it
        // according to the real status.
        relativeLayout_opt_main.setBackgroundResource(R.drawable.watermeter_open);
        textview_fragment_right_name.setOnClickListener(this);
        //isSceneFlag.get() 0非情景进入 1 情景进入
        if (RemoteUtils.isEmpty(sceneFlag)) {
            textview_fragment_right_name.setBackgroundResource(R.drawable.rightopt_more_selector);
            textview_fragment_right_name.setText("");
            isSceneFlag.set(0);// 0非情景进入 1 情景进入
        } else {
            textview_fragment_right_name.setText(getString(R.string.v_done));
            isSceneFlag.set(1);// 0非情景进入 1 情景进入
        }
        // The checkbox only matters when building a scene item, since its checked state chooses
        // the open or close command. Outside scene mode it is invisible, but it keeps its space in
        // the layout.
        if (isSceneFlag.get() == 1) {
            onoff_checkbox.setVisibility(View.VISIBLE);
        } else {
            onoff_checkbox.setVisibility(View.INVISIBLE);
        }

        relativeLayout_opt_main.setOnClickListener(this);
        relativeLayout_battery.setVisibility(View.GONE);
        imageview_linkage.setVisibility(View.GONE);
        relativeLayout_fstatus.setVisibility(View.VISIBLE);
        // First lookup, used for the title. Only a non-empty record sets the name, so a missing
        // device leaves the title blank.
        if (!RemoteUtils.isEmpty(electricaluuId)) {
            xelectrical = ElectricalDaoImpl.getInstance().findElectricalByUuId(electricaluuId, SharedPreferencesUtils.getInstance().getUserName());
            if (xelectrical != null && !xelectrical.isEmpty()) {
                textview_fragment_top_name.setText(xelectrical.getElectricalName());
            }
        }
        // Same query as above, repeated only when the first one gave null or an empty record.
        if (!RemoteUtils.isEmpty(electricaluuId)) {
            //查一下数据库，看看本地是否存在
            if (xelectrical == null || xelectrical.isEmpty()) {
                xelectrical = ElectricalDaoImpl.getInstance().findElectricalByUuId(electricaluuId, SharedPreferencesUtils.getInstance().getUserName());
            }
        }
        // A null repeater uuid is mapped to "" before the lookup, so the DAO is never queried with
        // null here.
        xrepeater = RepearterDaoImpl.getInstance().findRepeaterByUUid(xelectrical.getRepeateruuId() == null ? "" : xelectrical.getRepeateruuId(), SharedPreferencesUtils.getInstance().getUserName());
        initPopWinData();
        // The status row is keyed by user, repeater uuid, device type and nuid. Its status, enable
        // status and float fstatus feed the panel drawing.
        Appliancestatus tmpAppliancestatus = AppliancestatusDaoImpl.getInstance().findAppStatusById(SharedPreferencesUtils.getInstance().getUserName(), xelectrical.getRepeateruuId(), xelectrical.getElectricalType(), xelectrical.getNuid());
        initButtonAndBackImage(tmpAppliancestatus.getStatus(), tmpAppliancestatus.getEnablestatus(), tmpAppliancestatus.getFstatus());
    }

    //初始化开关背景和告警提示
    private void initButtonAndBackImage(int status, int enablestatus, float fstatus) {
        // Draws the panel from one status row. Example with status -1 and enablestatus 0, not in
        // scene mode, for the matching device type: the background becomes the closed image, and
        // the type branch hides the warning widgets. The fault block then shows the message row,
        // the warning layout, the fault text and icon_fault2, and hides btn_warning_icon. Because
        // the warning layout is now visible and enablestatus is not 1, the last block keeps the
        // message row visible and attaches the click listener to the warning button.
        String elecType = xelectrical.getElectricalType();
        // Never changes from false in this method, so each `!isZwareOpt && enablestatus == 1` test
        // reduces to `enablestatus == 1`.
        boolean isZwareOpt = false;
        // Only this device type updates the meter text, background and alarm icons. The fault
        // block and scene-mode block below run for every type.
        if (elecType.equals(IRemoteConstant.deviceType_zwave_watermeter_key15)) {
            textview_fstatusvalue.setText(String.valueOf(fstatus));
            // Any status other than -1 and 0 counts as open, including the alarm codes 251, 252
            // and 255 handled just below.
            if (-1 != status && status != 0) {//开
                relativeLayout_opt_main.setBackgroundResource(R.drawable.watermeter_open);
            } else {//关闭
                relativeLayout_opt_main.setBackgroundResource(R.drawable.watermeter_close);
            }
            relativeLayout_warningmsg.setVisibility(View.INVISIBLE);
            relativeLayout_warnicon.setVisibility(View.INVISIBLE);
            textView_warning.setText("");
            // Status 251 shows the dismantle icon and the remove-alarm text, and 252 shows the
            // warning icon with the low-battery text. Both make the warning layout and message row
            // visible. 255 and every other value hide them.
            if (status == 251) {//拆除报警
                relativeLayout_warnicon.setVisibility(View.VISIBLE);
                imageview_warnicon.setImageResource(R.drawable.icon_dismantle_police);
                textView_warning.setText(getString(R.string.v_remove_alarm));
                relativeLayout_warningmsg.setVisibility(View.VISIBLE);
            } else if (status == 252) {//低电压
                relativeLayout_warnicon.setVisibility(View.VISIBLE);
                imageview_warnicon.setImageResource(R.drawable.icon_police);
                textView_warning.setText(getString(R.string.v_lowbatty));
                relativeLayout_warningmsg.setVisibility(View.VISIBLE);
            } else if (status == 255) {
                imageview_warnicon.setVisibility(View.INVISIBLE);
                relativeLayout_warnicon.setVisibility(View.INVISIBLE);
                textView_warning.setText("");
            } else {//正常
                imageview_warnicon.setVisibility(View.INVISIBLE);
                relativeLayout_warnicon.setVisibility(View.INVISIBLE);
                textView_warning.setText("");
            }
            // A disabled device (enablestatus 1) overrides any alarm icon with icon_fault, but
            // leaves the warning text already set above.
            if (!isZwareOpt && enablestatus == 1) {//设备已禁用
                relativeLayout_warnicon.setVisibility(View.VISIBLE);
                imageview_warnicon.setImageResource(R.drawable.icon_fault);
            }
        }
        // Runs after the type-specific block, so a status of -1 replaces whatever text and icon
        // were chosen there.
        if (status == -1) {//故障
            relativeLayout_warningmsg.setVisibility(View.VISIBLE);
            relativeLayout_warnicon.setVisibility(View.VISIBLE);
            textView_warning.setText(getString(R.string.v_fault_fail));
            btn_warning_icon.setVisibility(View.GONE);
            imageview_warnicon.setImageResource(R.drawable.icon_fault2);
            imageview_warnicon.setVisibility(View.VISIBLE);
        } else {
            btn_warning_icon.setVisibility(View.VISIBLE);
            imageview_warnicon.setVisibility(View.INVISIBLE);
        }

        // In scene mode all warnings are hidden, whatever the status, because the screen only
        // records a scene action there.
        if (isSceneFlag.get() == 1) {
            relativeLayout_warningmsg.setVisibility(View.INVISIBLE);
            textView_warning.setText("");
            relativeLayout_warnicon.setVisibility(View.INVISIBLE);
        } else {
            // The message row and click handler are kept only when some branch above left the
            // warning layout visible. A disabled device hides the row even then, so the button
            // cannot be pressed for it.
            if (relativeLayout_warnicon.getVisibility() == View.VISIBLE) {
                if (!isZwareOpt && enablestatus == 1) {
                    relativeLayout_warningmsg.setVisibility(View.INVISIBLE);
                } else {
                    relativeLayout_warningmsg.setVisibility(View.VISIBLE);
                    btn_warning_icon.setOnClickListener(this);
                }
            }
        }
    }

    /**
     * Rebuilds the menu from scratch with a single edit item. The click listener routes by the
     * item's drawable id, not by position, so after refreshEnableStatus changes item 0's icon, the
     * same slot leads to enable or disable instead.
     */
    private void initPopWinData() {
        titlePopup.cleanAction();
        AppliancestatusDaoImpl.getInstance().findAppStatusById(SharedPreferencesUtils.getInstance().getUserName(), xelectrical.getRepeateruuId(), xelectrical.getElectricalType(), xelectrical.getNuid());

        // This is index 0, the slot refreshEnableStatus later retitles.
        titlePopup.addAction(new ActionItem(this, getString(R.string.v_modify), R.drawable.icon_edit_));
        // Every branch first requires the current user to own the gateway (isRepeaterOwner against
        // xrepeater's owner account). Otherwise it only shows settingNotOwner.
        titlePopup.setItemOnClickListener(new TitlePopup.OnItemOnClickListener() {

            @Override
            public void onItemClick(ActionItem item, int position) {
                // icon_failed asks to disable (status 1) and icon_recover asks to enable (status
                // 0). Both go through the confirmation dialog in toChangeEqumentEnableStatus.
                if (item.drawableId == R.drawable.icon_failed) {//禁用设备
                    if (!RemoteUtils.getInstance().isRepeaterOwner(SharedPreferencesUtils.getInstance().getUserName(), xrepeater.getOwnerAccount())) {
                        ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), R.string.settingNotOwner);
                    } else {
                        toChangeEqumentEnableStatus(1);
                    }
                } else if (item.drawableId == R.drawable.icon_recover) {//启用设备
                    if (!RemoteUtils.getInstance().isRepeaterOwner(SharedPreferencesUtils.getInstance().getUserName(), xrepeater.getOwnerAccount())) {
                        ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), R.string.settingNotOwner);
                    } else {
                        toChangeEqumentEnableStatus(0);
                    }
                } else if (item.drawableId == R.drawable.icon_linkage) {//关联设备
                    if (!RemoteUtils.getInstance().isRepeaterOwner(SharedPreferencesUtils.getInstance().getUserName(), xrepeater.getOwnerAccount())) {
                        ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), R.string.settingNotOwner);
                    } else {
                        // Opens the linkage editor. It passes the device uuid, the repeater uuid
                        // from the intent and the nuid as a string, with "0" when no device is
                        // loaded.
                        Intent intent = new Intent(context, AddOrEditLinkage1Activity.class);
                        intent.putExtra("electricaluuId", electricaluuId);
                        intent.putExtra("repeateruuId", repeateruuId);
                        // String.valueOf turns the nuid into text for the extra; for example, nuid
                        // 7 is sent as "7".
                        intent.putExtra("nuid", String.valueOf(xelectrical != null ? xelectrical.getNuid() : 0));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        overridePendingTransition(R.anim.text_slide_in_right, R.anim.text_slide_out_left);
                    }
                } else if (item.drawableId == R.drawable.icon_edit_) {//编辑设备
                    if (!RemoteUtils.getInstance().isRepeaterOwner(SharedPreferencesUtils.getInstance().getUserName(), xrepeater.getOwnerAccount())) {
                        ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), R.string.settingNotOwner);
                    } else {
                        // Rename and delete need a network connection that is not mobile data. No
                        // network and mobile data both show the same settingNotWifi toast.
                        if (NetUtil.isNetworkAvailable()) {//有网络连接
                            if (!NetUtil.isMobile()) {//WIFI模式
                                toUpdateEqument();
                            } else {
                                ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), R.string.settingNotWifi);
                            }
                        } else {
                            ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), R.string.settingNotWifi);
                        }
                    }
                } else if (item.drawableId == R.drawable.icon_delete2) {//删除设备
                    if (!RemoteUtils.getInstance().isRepeaterOwner(SharedPreferencesUtils.getInstance().getUserName(), xrepeater.getOwnerAccount())) {
                        ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), R.string.settingNotOwner);
                    } else {
                        if (NetUtil.isNetworkAvailable()) {//有网络连接
                            if (!NetUtil.isMobile()) {//WIFI模式
                                deleteEqumentConfirm();
                            } else {
                                ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), R.string.settingNotWifi);
                            }
                        } else {
                            ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), R.string.settingNotWifi);
                        }
                    }
                }
            }
        });
    }

    /**
     * Shows a confirmation dialog. Only the positive button continues, passing the same status to
     * execChangeEqumentEnableStatus; cancel just dismisses.
     */
    private void toChangeEqumentEnableStatus(int status) {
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
                })
                .create()
                .show();

    }


    /**
     * 修改设备是否可用状态
     */
    private void execChangeEqumentEnableStatus(final int status) {//0启用 1禁用
        //启动一个新的线程，用于访问服务器相关操作

        TaskItemO item = new TaskItemO<>(this);
        // getObject does the blocking POST and returns a parsed X2ResultBaseVo, or null when the
        // request fails. update takes that value, closes the progress dialog and reports the
        // outcome. KstThreadO is started with this item and the activity handler.
        item.setListener(new TaskObjectListener() {
            @Override
            public <T> void update(T obj) {
                // Runs first so the progress dialog closes on both the success and the failure
                // path.
                KstDialogUtil.getInstance().removeDialog(context);
                X2ResultBaseVo tmpX2ResultBaseVo = (X2ResultBaseVo) obj;
                // Only resultCode 0 counts as saved. A null result shows t_save_fail, and any
                // other code is turned into text by IRemoteConstant.getErrorCodeMsg.
                if (tmpX2ResultBaseVo != null && tmpX2ResultBaseVo.getResultCode() == 0) {
                    ToastUtil.getInstance().showToast(context, getString(R.string.v_savesuccess));
                    //更新本地设备状态
                    Appliancestatus tmpAppliancestatus = AppliancestatusDaoImpl.getInstance().findAppStatusById(SharedPreferencesUtils.getInstance().getUserName(), xelectrical.getRepeateruuId(), xelectrical.getElectricalType(), xelectrical.getNuid());
                    // The new enable status is written into the cached row before saving, so
                    // refreshEnableStatus reads it back and redraws menu item 0 and the fault
                    // icon.
                    if (tmpAppliancestatus != null && !tmpAppliancestatus.isEmpty()) {
                        tmpAppliancestatus.setEnablestatus(status);
                    }
                    // Saves the row back to the local database so other screens see the new enable
                    // status.
                    AppliancestatusDaoImpl.getInstance().updateAppliancestatus(tmpAppliancestatus);
                    refreshEnableStatus();
                } else {
                    ToastUtil.getInstance().showToast(context, tmpX2ResultBaseVo == null ? getString(R.string.t_save_fail) : IRemoteConstant.getErrorCodeMsg(String.valueOf(tmpX2ResultBaseVo.getResultCode())));
                }
            }

            @Override
            public <T> T getObject() {
                // POST parameters: deviceid is the gateway uuid, nuid is the device number as
                // text, and enablestatus is "0" or "1". Cookies come from a new
                // OkPersistentCookieStore.
                OKHttpXClientUtil hcu = new OKHttpXClientUtil(Config.X2_URL_SETENABLESTATUS, OKHttpXClientUtil.METHOD_POST);
                hcu.addParam("deviceid", xelectrical.getRepeateruuId());
                hcu.addParam("nuid", String.valueOf(xelectrical.getNuid()));
                hcu.addParam("enablestatus", String.valueOf(status));
                OkPersistentCookieStore cookieStore = new OkPersistentCookieStore();
                X2HttpResultVo x2HttpResultVo = hcu.syncConnectNew(cookieStore);
                T resultObj;
                // Any network status other than NET_SUCCESS becomes null, which update reports as
                // a save failure.
                if (x2HttpResultVo.getStatus() == OKHttpXClientUtil.NET_SUCCESS) {
                    resultObj = (T) JsonUtils.getGson().fromJson(x2HttpResultVo.getResponseString(), X2ResultBaseVo.class);
                } else {
                    LogUtil.e("======获取失败，请检查网络");
                    resultObj = null;
                }
                return resultObj;
            }
        });

        // The progress dialog is shown before the thread starts and is removed at the top of
        // update.
        Thread paThread = new KstThreadO(item, handler);
        KstDialogUtil.getInstance().showProgressDialog(context, 0, "");

        paThread.start();
    }

    /**
     * Brings menu item 0 and the fault icon in line with the stored enable status. Any exception,
     * for example from reading the row or the menu, is only logged.
     */
    private void refreshEnableStatus() {
        try {
            Appliancestatus tmpAppliancestatus = AppliancestatusDaoImpl.getInstance().findAppStatusById(SharedPreferencesUtils.getInstance().getUserName(), xelectrical.getRepeateruuId(), xelectrical.getElectricalType(), xelectrical.getNuid());
            // enablestatus 1 means the device is disabled. Item 0 then offers "enable" with
            // icon_recover and the fault icon appears. Every other value offers "disable" with
            // icon_failed and hides the warning layout.
            if (tmpAppliancestatus != null && tmpAppliancestatus.getEnablestatus() == 1) {
                titlePopup.getAction(0).setDrawableId(context, R.drawable.icon_recover);
                titlePopup.getAction(0).setmTitle(getString(R.string.v_enabledevice));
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
     * 编辑设备名称
     */
    private void toUpdateEqument() {
        // The rename screen receives the device uuid under the extra key equmentUUID. onResume
        // reloads the title when this screen comes back.
        Intent intent = new Intent(context, EditEqumentNameActivity.class);
        intent.putExtra("equmentUUID", electricaluuId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        overridePendingTransition(R.anim.text_slide_in_right, R.anim.text_slide_out_left);
    }

    //询问是否删除设备
    private void deleteEqumentConfirm() {
        // Confirmation before deleting. Only the positive button continues.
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
                        // The record is captured into the `electrical` field before anything is
                        // deleted, so the failure and timeout paths in the handler can write it
                        // back.
                        electrical = ElectricalDaoImpl.getInstance().findElectricalByUuId(electricaluuId, SharedPreferencesUtils.getInstance().getUserName());
                        remoteEqument(electrical);
                    }
                })
                .create()
                .show();
    }

    /**
     * 删除设备
     */
    private void remoteEqument(Electrical electrical) {
        // Any exception while building the delete request is logged, and the screen stays open
        // with no dialog.
        try {
            deleteEleConfig();
        } catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
        }
    }

    /**
     * Builds a request for business 30016 around a WriteRepeaterVo of the gateway and device. Only
     * the request data leaves this method: message 13 carries it to the handler, which deletes the
     * local record and starts the sync.
     */
    private void deleteEleConfig() {
        Electrical electrical = ElectricalDaoImpl.getInstance().findElectricalByUuId(electricaluuId, SharedPreferencesUtils.getInstance().getUserName());
        RepeaterRequestEvent repeaterRequestEvent = new RepeaterRequestEvent();
        // The TLV serial number is the short made from the client-request UUID bytes.
        repeaterRequestEvent.setClientRequestId(TLVParseUtils.getInstance().byteArrayToShort(XEncryptByteUtil.getInstance().getClientRequestUUID()));//TLV发送包流水号
        repeaterRequestEvent.setNewMouleIp(xrepeater.getRepeaterIp());
        repeaterRequestEvent.setMac(xrepeater.getRepeaterMac());
        repeaterRequestEvent.setRepeaterUuid(xrepeater.getRepeateruuId());
        repeaterRequestEvent.setRequestUuid(RemoteUtils.getInstance().getUUID());
        // The WriteRepeaterVo holds the gateway and the record reloaded just above. Handler case
        // 13 reads the device uuid back out of it.
        repeaterRequestEvent.setRequestData(new WriteRepeaterVo(xrepeater, electrical));//TLV发送包
        repeaterRequestEvent.setRequestBusinessId(30016);
        // Handing the work to the handler moves the DAO delete and event post onto the handler's
        // thread.
        Message msg = handler.obtainMessage();
        msg.what = 13;
        msg.obj = repeaterRequestEvent.getRequestData();//传递数据
        handler.sendMessage(msg);
    }

    /**
     * When a device is chosen on the linkage screen, this screen closes.
     */
    @Subscriber
    public void onAsyncTaskResult(SelectAssoEqumentEvent event) {
        LogUtil.e(getClass().getSimpleName() + "选择联动 SelectAssoEqumentEvent()");
        //选择关联设备后结束当前界面
        finish();
    }


    /**
     * 删除设备后的同步结果
     */
    @Subscriber(tag = "tag_delete_alarm_equment")
    public synchronized void onAsyncTaskResult(LocalSyncDoneEvent event) {
        // Result of the sync started by message 13 under tag tag_delete_alarm_equment. Success
        // becomes message 88, which closes the screen. Failure becomes message 84 with the result
        // code, which may open the conflict dialog for code 10220.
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
     * Result of the sync restarted from synRepeaterConfirm under the confirm tag. Success becomes
     * 488, failure becomes 484; both cancel the pending 7778 timeout through
     * removeCallbacksAndMessages.
     */
    @Subscriber(tag = "tag_delete_alarm_equment_confirm")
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

    /**
     * Only result code 10220 opens the sync-conflict dialog; any other code does nothing here.
     * Each button updates the local sync entity, shows progress, posts a LocalSyncEvent tagged for
     * the confirm subscriber, and schedules message 7778 50 seconds later as a timeout.
     */
    private void synRepeaterConfirm(String resultCode) {
        if (resultCode != null && "10220".equals(resultCode)) {
            new AlertDialog.Builder(context)
                    .setTitle(getString(R.string.t_Prompt))
                    .setMessage(getString(R.string.v_sync_diff))
                    .setNegativeButton(getString(R.string.v_updatef_local), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            LocalSyncEntity localSyncEntity = LocalSyncEntityDaoImpl.getInstance().findObjByAccount(SharedPreferencesUtils.getInstance().getUserName());
                            // With no sync entity for the user, the dialog just closes: no sync is
                            // posted and no timeout is scheduled.
                            if (localSyncEntity != null && !localSyncEntity.isEmpty()) {
                                // The stored server date defaults to the current time. For
                                // example, when user "u1" has no "u1_serverlastupdatedate" entry,
                                // the local update time becomes now.
                                String currDateN = RemoteUtils.getInstance().getCurrDateNow();
                                String serverLastUpdate = SharedPreferencesUtils.getInstance().
                                        getStringValByKey(SharedPreferencesUtils.getInstance().getUserName() + "_serverlastupdatedate", currDateN);
                                LogUtil.e("currDateN=" + currDateN + " serverLastUpdate=" + serverLastUpdate);
                                localSyncEntity.setLastupdatetime(serverLastUpdate);//设置本地时间为服务器最后更新时间
                                LocalSyncEntityDaoImpl.getInstance().updateLocalSyncEntity(localSyncEntity);
                                KstDialogUtil.getInstance().showProgressDialog(context, 0, "");
                                EventBus.getDefault().post(new LocalSyncEvent(true, false, "tag_delete_alarm_equment_confirm"));
                                // Cleared by removeCallbacksAndMessages in cases 488 and 484 when
                                // the confirm sync answers within 50 seconds.
                                handler.sendEmptyMessageDelayed(7778, 50000);
                            }
                        }
                    })
                    .setPositiveButton(getString(R.string.v_updatef_server), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            LocalSyncEntity localSyncEntity = LocalSyncEntityDaoImpl.getInstance().findObjByAccount(SharedPreferencesUtils.getInstance().getUserName());
                            if (localSyncEntity != null && !localSyncEntity.isEmpty()) {
                                // Keeping the server copy clears the last sync time and stamps the
                                // local update time as now, and the LocalSyncEvent's first
                                // argument is false instead of true.
                                localSyncEntity.setLastsyntime("");
                                localSyncEntity.setLastupdatetime(RemoteUtils.getInstance().getCurrDateNow());//设置本地时间为当前时间
                                LocalSyncEntityDaoImpl.getInstance().updateLocalSyncEntity(localSyncEntity);
                                KstDialogUtil.getInstance().showProgressDialog(context, 0, "");
                                EventBus.getDefault().post(new LocalSyncEvent(false, false, "tag_delete_alarm_equment_confirm"));
                                handler.sendEmptyMessageDelayed(7778, 50000);
                            }
                        }
                    })
                    .create()
                    .show();
        }
    }

    /**
     * Reloads the device and its status row and redraws the panel. An empty or missing row leaves
     * the screen unchanged.
     */
    @Subscriber
    public void onAsyncTaskResult(ZwareWarningChangeEvent event) {
        LogUtil.e(getClass().getSimpleName() + " ZwareWarningChangeEvent()");
        xelectrical = ElectricalDaoImpl.getInstance().findElectricalByUuId(electricaluuId, SharedPreferencesUtils.getInstance().getUserName());
        Appliancestatus tmpAppliancestatus = AppliancestatusDaoImpl.getInstance().findAppStatusById(SharedPreferencesUtils.getInstance().getUserName(), xelectrical.getRepeateruuId(), xelectrical.getElectricalType(), xelectrical.getNuid());
        LogUtil.e("tmpAppliancestatus=" + tmpAppliancestatus);
        if (tmpAppliancestatus != null && !tmpAppliancestatus.isEmpty()) {
            initButtonAndBackImage(tmpAppliancestatus.getStatus(), tmpAppliancestatus.getEnablestatus(), tmpAppliancestatus.getFstatus());
        }
    }

    /**
     * Same redraw as the warning-change subscriber, triggered by alarm changes instead.
     */
    @Subscriber
    public void onAsyncTaskResult(WatermeterAlarmChangeEvent event) {
        LogUtil.e(getClass().getSimpleName() + " WatermeterAlarmChangeEvent()");
        xelectrical = ElectricalDaoImpl.getInstance().findElectricalByUuId(electricaluuId, SharedPreferencesUtils.getInstance().getUserName());
        Appliancestatus tmpAppliancestatus = AppliancestatusDaoImpl.getInstance().findAppStatusById(SharedPreferencesUtils.getInstance().getUserName(), xelectrical.getRepeateruuId(), xelectrical.getElectricalType(), xelectrical.getNuid());
        LogUtil.e("tmpAppliancestatus=" + tmpAppliancestatus);
        if (tmpAppliancestatus != null && !tmpAppliancestatus.isEmpty()) {
            initButtonAndBackImage(tmpAppliancestatus.getStatus(), tmpAppliancestatus.getEnablestatus(), tmpAppliancestatus.getFstatus());
        }
    }

    /**
     * Gateway status 0 (offline) shows the fault icon. Every other status, and a missing gateway,
     * hides the warning layout. InitRepeaterServiceEvent is posted one second later in both cases.
     */
    @Subscriber
    public synchronized void onAsyncTaskResult(RepeaterOnOffEvent event) {
        try {
            xrepeater = RepearterDaoImpl.getInstance().findRepeaterByUUid(xelectrical.getRepeateruuId(), SharedPreferencesUtils.getInstance().getUserName());
            if (xrepeater != null && xrepeater.getStatus() == 0) {//网关不在线
                relativeLayout_warnicon.setVisibility(View.VISIBLE);
                imageview_warnicon.setImageResource(R.drawable.icon_fault);
            } else {
                relativeLayout_warnicon.setVisibility(View.INVISIBLE);
            }
            //重置
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    EventBus.getDefault().post(new InitRepeaterServiceEvent());
                }
            }, 1000L);
        } catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
        }
    }

    @Subscriber
    public void onAsyncTaskResult(RepeaterResponseEvent event) {
        // Accepts the two business ids this screen sends, plus any id for which isListenerEvent is
        // false. Each accepted response removes its entry from listenerMap and closes the progress
        // dialog before the switch.
        try {
            LogUtil.e("onAsyncTaskResult>>>>>" + event);
            // 400006 is the id registered in sendControlCode, and 30016 is the delete id. The
            // getRequestBusinessId check guards against responses meant for other screens.
            if (event != null && (event.getRequestBusinessId() == 400006 || event.getRequestBusinessId() == 30016 || !isListenerEvent(event.getRequestBusinessId()))) {
                listenerMap.remove(String.valueOf(event.getRequestBusinessId()));//删除监听事件
                closeProgressDialog(context);//关闭等待
                switch (event.getRequestBusinessId()) {
                    case 30016://删除设备
                    {
                        closeProgressDialog(context);//关闭等待
                        // A response counts as successful only when getSocketResult reports
                        // responseCode 1 and tag1 0.
                        ResultCheckVo resultCheckVo = TLVParseUtils.getInstance().getSocketResult(
                                (short[]) event.getResponseData(), event.getResponseDataLen(),
                                event.getResponseCode(), event.getResponseMessage() + ":" + event.getConnectStatus().getConnectStatusStr());
                        // On success the original request data goes back into message 13, which
                        // deletes locally and starts the sync. Any other result shows the
                        // delete-failed dialog through message 14.
                        if (resultCheckVo != null && resultCheckVo.getResponseCode() == 1 && resultCheckVo.getTag1() == 0) {
                            Message msg = handler.obtainMessage();
                            msg.what = 13;
                            msg.obj = event.getRequestData();//传递数据
                            handler.sendMessage(msg);
                        } else {
                            handler.sendEmptyMessage(14);
                        }
                    }
                    break;
                    case 400006://远程操作
                    {
                        // Result of a local on/off command. Success shows the success toast
                        // through message 6.
                        ResultCheckVo resultCheckVo = TLVParseUtils.getInstance().
                                getSocketResult((short[]) event.getResponseData(),
                                        event.getResponseDataLen(), event.getResponseCode(),
                                        event.getResponseMessage() + ":" + event.getConnectStatus().getConnectStatusStr());

                        if (resultCheckVo != null && resultCheckVo.getResponseCode() == 1 && resultCheckVo.getTag1() == 0) {
                            handler.sendEmptyMessage(6);
                        } else {
                            ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), IRemoteConstant.getErrorCodeMsg(String.valueOf(resultCheckVo.getTag1())));
                            // The request uuid is the resId string from sendControlCode. When the
                            // command came from message 7 it is "999999999", so message 999999999
                            // flips the checkbox back.
                            handler.obtainMessage(999999999, event.getRequestUuid()).sendToTarget();
                        }

                    }
                    break;
                }
            }
        } catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
        }
    }

    /**
     * Runs on every return to the screen: it clears the typed-password flag, redraws from the
     * stored status, and shows the fault icon when the gateway is offline.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // Clearing the flag makes a password typed on an earlier visit stop taking priority over
        // the stored gateway password.
        isInputpwdFlag.set(0);
        if (xelectrical != null && !xelectrical.isEmpty()) {
            Appliancestatus appliancestatus = AppliancestatusDaoImpl.getInstance().findAppStatusById(SharedPreferencesUtils.getInstance().getUserName(), xelectrical.getRepeateruuId(), xelectrical.getElectricalType(), xelectrical.getNuid());
            if (appliancestatus != null && !appliancestatus.isEmpty()) {
                initButtonAndBackImage(appliancestatus.getStatus(), appliancestatus.getEnablestatus(), appliancestatus.getFstatus());
            }
        }
        // Reloads the gateway only when it is missing or empty, using "" in place of a null
        // repeater uuid.
        if (xrepeater == null || xrepeater.isEmptyRepeater()) {
            xrepeater = RepearterDaoImpl.getInstance().findRepeaterByUUid(xelectrical.getRepeateruuId() == null ? "" : xelectrical.getRepeateruuId(), SharedPreferencesUtils.getInstance().getUserName());
        }
        if (xrepeater != null && !xrepeater.isEmptyRepeater()) {
            if (xrepeater.getStatus() == 0) {//网关不在线
                relativeLayout_warnicon.setVisibility(View.VISIBLE);
                imageview_warnicon.setImageResource(R.drawable.icon_fault);
            }
        }

    }

    /**
     * Reloads the device and reruns initData, so a name changed on the rename screen shows on
     * return. Exceptions are logged and the screen keeps its old state.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            LogUtil.e("onResume()electricaluuId=" + electricaluuId);
            if (!RemoteUtils.isEmpty(electricaluuId)) {
                // When the device no longer exists, for example after a delete, initData is
                // skipped and the title keeps its last value.
                xelectrical = ElectricalDaoImpl.getInstance().findElectricalByUuId(electricaluuId, SharedPreferencesUtils.getInstance().getUserName());
                if (xelectrical != null && !xelectrical.isEmpty()) {
                    textview_fragment_top_name.setText(xelectrical.getElectricalName());
                    initData();
                }
            }
        } catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
        }
    }

    /**
     * Formats shorts as a bracketed comma list. For example, {1, 2, 3} gives "[1,2,3]", an empty
     * array gives "[]", and null gives "".
     */
    private String convertByte2String(short[] srcByte) {
        if (srcByte == null) {
            return "";
        }
        StringBuffer sb = new StringBuffer();
        sb.append("[");
        // A comma follows every element except the last, so the list never ends in a trailing
        // comma.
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
     * Describes the checkbox state as the lock-open or lock-close string, stored in the scene
     * item's operator text.
     */
    private String getOpeaterInfo() {
        StringBuffer sb = new StringBuffer();
        if (onoff_checkbox.isChecked()) {
            sb.append(getString(R.string.v_lockopen));
        } else {
            sb.append(getString(R.string.v_lockclose));
        }
        return sb.toString();
    }

    /**
     * Outside scene mode, saves the checkbox state as "1" or "0" into the device's airStatusCode,
     * closes the password popup, and drops messages 1 to 17. Codes outside that range, such as 88,
     * 7778, 4545 and 999999999, stay queued.
     */
    @Override
    protected void onStop() {
        super.onStop();
        LogUtil.e(getClass().getSimpleName() + " stop() ");
        handler.removeMessages(4);
        // The saved value is "1" when checked and "0" otherwise.
        StringBuffer sb = new StringBuffer();
        sb.append(onoff_checkbox.isChecked() ? "1" : "0");
        // Scene mode never writes the checkbox state into the device record, because there it only
        // describes the scene action.
        if (!RemoteUtils.isEmpty(electricaluuId) && isSceneFlag.get() == 0) {
            xelectrical = ElectricalDaoImpl.getInstance().findElectricalByUuId(electricaluuId, SharedPreferencesUtils.getInstance().getUserName());
            if (xelectrical != null && !xelectrical.isEmpty()) {
                xelectrical.setAirStatusCode(sb.toString());
                ElectricalDaoImpl.getInstance().updateElectrical(xelectrical);
            }
            LogUtil.e(getClass().getSimpleName() + " 退出时保存空调状态:" + sb.toString());
        }
        // closePopup ignores its argument and dismisses remotepwdPopup, so passing a null view
        // here is fine.
        closePopup(remotepwd_popupView);

        // Removing by what-code cancels queued messages but not Runnables posted with postDelayed;
        // those are cleared only by removeCallbacksAndMessages(null).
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

    /**
     * Unregistering stops the subscribers from touching views after the activity is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.e("onDestroy()");
        EventBus.getDefault().unregister(this);
    }

    /**
     * Dispatches by view id. Back and the top-right button return early. The password buttons, the
     * close button and the warning button fall through to the end of the method.
     */
    @Override
    public void onClick(View view) {
        int i = view.getId();
        // Back posts ReloadChangeTabEvent after 800 ms and then finishes. finish() clears the
        // handler only after 1100 ms, so the 800 ms post still runs.
        if (i == R.id.image_fragment_top_back) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    EventBus.getDefault().post(new ReloadChangeTabEvent(R.id.layout_bottom_groups1));
                }
            }, 800L);//执行后返回消息
            finish();
            overridePendingTransition(R.anim.text_slide_in_right, R.anim.text_slide_out_left);
            return;
        } else if (i == R.id.textview_fragment_right_name) {//完成情景
            if (RemoteUtils.isEmpty(sceneFlag)) {
                if (xrepeater == null || xrepeater.isEmptyRepeater()) {
                    xrepeater = RepearterDaoImpl.getInstance().findRepeaterByUUid(xelectrical.getRepeateruuId(), SharedPreferencesUtils.getInstance().getUserName());
                }
                // With no gateway record at all, the network and owner checks are skipped and only
                // the offline test below applies.
                if (xrepeater != null && !xrepeater.isEmptyRepeater()) {
                    if (NetUtil.isNetworkAvailable() && xrepeater.getNetwork() != 1 && xrepeater.getWifiSsId().equals(RemoteUtils.getInstance().getSSid())) {
                        if (!RemoteUtils.getInstance().isRepeaterOwner(SharedPreferencesUtils.getInstance().getUserName(), xrepeater.getOwnerAccount())) {
                            ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), R.string.settingNotOwner);
                            return;
                        }
                    } else {
                        ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), R.string.settingNotWifi);
                        return;
                    }
                }
                // A missing gateway falls to the else branch here, so the menu is shown anyway.
                if (xrepeater != null && xrepeater.getStatus() == 0) {//网关不在线不能操作
                    LogUtil.e(getString(R.string.v_gatewayoffline));
                    ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.v_gatewayoffline));
                } else {
                    titlePopup.show(view);
                }
            } else {
                // Scene mode saves a scene item built from the checkbox state, then finishes. It
                // finishes even when the device or its code is missing, but not when
                // electricaluuId is empty.
                if (!RemoteUtils.isEmpty(electricaluuId)) {
                    xelectrical = ElectricalDaoImpl.getInstance().findElectricalByUuId(electricaluuId, SharedPreferencesUtils.getInstance().getUserName());
                    if (xelectrical != null) {
                        boolean isLinkage = false;
                        // A linkage value with an underscore, for example "a_b", selects operation
                        // flag 4. Any value without one, or null, selects 3.
                        if (linkage != null && linkage.indexOf("_") != -1) {
                            isLinkage = true;
                        }
                        sceneItemEntity = new SceneItemEntity();
                        // Scene bytes use the first short of a new client-request UUID, a fixed
                        // second byte of 1, isFullMode false and isScence true. Commands sent to
                        // the device use full mode instead.
                        short[] bytesBus = convertBusinessBytesX(XEncryptByteUtil.getInstance().getClientRequestUUID()[0], (short) 1, false, true, isLinkage ? 4 : 3);

                        if (bytesBus == null) {//本地没有找到控制码
                            ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.t_equorcode_notexist));
                            return;
                        } else {
                            // The same bracketed byte string is stored as the business bytes, send
                            // bytes and zwave command.
                            sceneItemEntity.setElecBusiness(convertByte2String(bytesBus));
                            sceneItemEntity.setElecOpeator(getOpeaterInfo());
                            sceneItemEntity.setElecSendByte(convertByte2String(bytesBus));
                            sceneItemEntity.setZwavecommand(convertByte2String(bytesBus));
                            sceneItemEntity.setElectricaluuId(xelectrical.getElectricaluuId());
                            sceneItemEntity.setSceneItemId(RemoteUtils.getInstance().getUUID());
                            sceneItemEntity.setMainKeyId(RemoteUtils.getInstance().getUUID());
                            sceneItemEntity.setUserAccount(SharedPreferencesUtils.getInstance().getUserName());
                            LogUtil.e("save sceneItemEntity:" + sceneItemEntity);
                            //发送添加消息
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    EventBus.getDefault().post(new AddSceneEvent(new WeakReference<SceneItemEntity>(sceneItemEntity).get(), linkage), "tag_add_zwaretiming");
                                }
                            }, 800L);//执行后返回消息
                        }
                    } else {
                        ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.t_elec_notexist));
                    }
                    // Reached whether or not the device was found. The 800 ms AddSceneEvent post
                    // above still runs because finish() clears the handler only after 1100 ms.
                    finish();
                } else {
                    ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.t_elec_notexist));
                }
            }
            return;
        } else if (i == R.id.onoff_checkbox || i == R.id.relativeLayout_top1) {
            // 开关和顶栏的点击不做处理
            return;
        } else if (i == R.id.remotepwd_btn_cancel) {
            this.closePopup(view);
        } else if (i == R.id.remotepwd_btn_ok) {
            // Empty input only shows t_inputpwd. Non-empty input goes to message 16, which closes
            // the popup and forwards the command with it.
            if (text_remotepwd_name != null && text_remotepwd_name.getText() != null && !"".equalsIgnoreCase(text_remotepwd_name.getText().toString())) {
                remotepwd_value = text_remotepwd_name.getText().toString();
                Message msg = handler.obtainMessage();
                msg.what = 16;
                msg.obj = remotepwd_value;
                handler.sendMessage(msg);
            } else {
                ToastUtil.getInstance().showToast(this, getString(R.string.t_inputpwd));
            }
        } else if (i == R.id.remotepwd_close_) {
            this.closePopup(remotepwd_popupView);
        } else if (i == R.id.btn_warning_icon) {
            // The warning button reads the current status row. Low battery is cleared on this
            // device only, and every other alarm is cleared through the server.
            Appliancestatus appliancestatus = AppliancestatusDaoImpl.getInstance().findAppStatusById(SharedPreferencesUtils.getInstance().getUserName(), xelectrical.getRepeateruuId(), xelectrical.getElectricalType(), xelectrical.getNuid());
            // Example: status 252 is rewritten to 1 and saved. initButtonAndBackImage(1, …) then
            // shows the open background and takes the normal branch, which hides the alarm icons.
            if (appliancestatus.getStatus() == 252) {//电量低只需要在当前界面隐藏警告，不通知远程
                relativeLayout_warnicon.setVisibility(View.INVISIBLE);
                if (appliancestatus != null && !appliancestatus.isEmpty()) {
                    appliancestatus.setStatus(1);
                    AppliancestatusDaoImpl.getInstance().updateAppliancestatus(appliancestatus);
                    initButtonAndBackImage(appliancestatus.getStatus(), appliancestatus.getEnablestatus(), appliancestatus.getFstatus());
                }
                relativeLayout_warnicon.setVisibility(View.INVISIBLE);
                relativeLayout_warningmsg.setVisibility(View.INVISIBLE);
            } else {
                unalarmnotification();
            }
        }
    }

    /**
     * Asks the server to clear the device's alarm. On result 0 the status row is set to 1 locally
     * and the panel is redrawn. Code 10012 triggers relogin, and everything else, including a null
     * result, shows the operation-failed toast.
     */
    private void unalarmnotification() {
        TaskItemO item = new TaskItemO<>(this);
        item.setListener(new TaskObjectListener() {
            @Override
            public <T> void update(T obj) {
                // A null result, from a network failure or a missing device or status row, falls
                // through to the failure toast.
                X2ReportResultVo x2ReportResultVo = (X2ReportResultVo) obj;
                if (x2ReportResultVo != null && x2ReportResultVo.getResultCode() == 0) {
                    Appliancestatus appliancestatus = AppliancestatusDaoImpl.getInstance().findAppStatusById(SharedPreferencesUtils.getInstance().getUserName(), xelectrical.getRepeateruuId(), xelectrical.getElectricalType(), xelectrical.getNuid());
                    relativeLayout_warnicon.setVisibility(View.INVISIBLE);
                    if (appliancestatus != null && !appliancestatus.isEmpty()) {
                        appliancestatus.setStatus(1);
                        AppliancestatusDaoImpl.getInstance().updateAppliancestatus(appliancestatus);
                        initButtonAndBackImage(appliancestatus.getStatus(), appliancestatus.getEnablestatus(), appliancestatus.getFstatus());
                    }
                    relativeLayout_warnicon.setVisibility(View.INVISIBLE);
                    relativeLayout_warningmsg.setVisibility(View.INVISIBLE);
                    ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.v_liftedsuccess));
                } else if (x2ReportResultVo != null && x2ReportResultVo.getResultCode() == 10012) {
                    //重新登录
                    relogin(getApplicationContext());
                } else {
                    ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.v_opera_fail));
                }
            }

            @Override
            public <T> T getObject() {
                // Returns null without any request when the device or its status row is missing.
                if (xelectrical != null && !xelectrical.isEmpty()) {
                    Appliancestatus appliancestatus = AppliancestatusDaoImpl.getInstance().findAppStatusById(SharedPreferencesUtils.getInstance().getUserName(), xelectrical.getRepeateruuId(), xelectrical.getElectricalType(), xelectrical.getNuid());
                    if (appliancestatus != null && !appliancestatus.isEmpty()) {
                        OKHttpXClientUtil hcu = new OKHttpXClientUtil(Config.X2_URL_UNALARMNOTIFICATION, OKHttpXClientUtil.METHOD_POST);
                        hcu.addParam("deviceid", appliancestatus.getDeviceid());
                        hcu.addParam("nuid", "" + appliancestatus.getNuid());
                        OkPersistentCookieStore cookieStore = new OkPersistentCookieStore();
                        X2HttpResultVo x2HttpResultVo = hcu.syncConnectNew(cookieStore);
                        T resultObj;
                        if (x2HttpResultVo.getStatus() == OKHttpXClientUtil.NET_SUCCESS) {
                            resultObj = (T) JsonUtils.getGson().fromJson(x2HttpResultVo.getResponseString(), X2ReportResultVo.class);
                        } else {
                            LogUtil.e("======获取失败，请检查网络");
                            resultObj = null;
                        }
                        return resultObj;
                    }
                }
                return null;
            }
        });
        Thread paThread = new KstThreadO(item, handler);
        paThread.start();
    }

    /**
     * 判断窗口是否处于显示状态
     *
     * @return 密码窗口是否正在显示
     */
    public boolean isShowing() {
        // True only while a popup exists and Android reports it showing; onDismissSearchView sets
        // the field to null after dismissal.
        return (remotepwdPopup != null && remotepwdPopup.isShowing());
    }

    /**
     * Opens a fresh full-screen password popup. The progress dialog and any popup already shown
     * are closed first. When NetUtil.checkNet returns -1, only the no-connection toast appears.
     */
    public void showPopWin() {
        closeProgressDialog(context);
        if (isShowing()) {
            remotepwdPopup.dismiss();
        }
        // A value of -1 means no connection; every other value goes on to build the popup.
        int checkNet = NetUtil.checkNet();
        if (checkNet == -1) {
            ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), R.string.net_not_connect);
        } else {
            LayoutInflater layInflater = getLayoutInflater();
            // Each call inflates a new view and rebinds the close, cancel and OK buttons, so the
            // fields always refer to the current popup.
            remotepwd_popupView = layInflater.inflate(R.layout.remote_pwd_popup, null);

            remotepwd_close_ = (ImageButton) remotepwd_popupView.findViewById(R.id.remotepwd_close_);
            remotepwd_close_.setOnClickListener(this);

            text_remotepwd_name = (EditText) remotepwd_popupView.findViewById(R.id.text_remotepwd_name);

            remotepwd_btn_cancel = (Button) remotepwd_popupView.findViewById(R.id.remotepwd_btn_cancel);
            remotepwd_btn_cancel.setOnClickListener(this);

            remotepwd_btn_ok = (Button) remotepwd_popupView.findViewById(R.id.remotepwd_btn_ok);
            remotepwd_btn_ok.setOnClickListener(this);

            // 初始化PopupWindow成员
            remotepwdPopup = new PopupWindow(remotepwd_popupView, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
            // PopupWindowUtil.initPopup receives the black_bg drawable as the popup background
            // before the popup is shown.
            PopupWindowUtil.initPopup(remotepwdPopup, context.getResources().getDrawable(R.drawable.black_bg));

            // runOnUiThread runs the block at once when already on the UI thread and posts it
            // otherwise. The isFinishing check keeps the popup from being shown on a closing
            // activity.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The dismiss listener is attached after showing, and it clears remotepwdPopup
                    // so isShowing turns false.
                    if (!isFinishing()) {
                        //显示对话框
                        remotepwdPopup.showAtLocation(remotepwd_popupView, Gravity.CENTER, 0, 0);
                        //关闭事件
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
     * Called from the popup's dismiss listener. Setting the field to null lets the next showPopWin
     * start fresh.
     */
    public void onDismissSearchView() {
        if (remotepwdPopup != null) {
            if (remotepwdPopup.isShowing()) {
                remotepwdPopup.dismiss();
            }
            // Once null, isShowing returns false, so dismissSearchView and showPopWin skip the old
            // popup.
            remotepwdPopup = null;
        }
    }

    /**
     * The view argument does not choose the popup; this always goes through dismissSearchView.
     */
    public void closePopup(View view) {
        //关闭窗口
        dismissSearchView();
    }

    /**
     * Dismisses only a popup that is showing; when none exists this does nothing.
     */
    public void dismissSearchView() {
        if ((this.isShowing()) && (remotepwdPopup != null)) {
            remotepwdPopup.dismiss();
        }
    }

    /**
     * Hides the keyboard, then clears every pending message and Runnable 1100 ms after finishing.
     * That delay is longer than the 400, 500 and 800 ms posts that callers make just before
     * finish(), so those still run.
     */
    @Override
    public void finish() {
        hideKeyBoard(getWindow().getDecorView());
        // `handler` is a field initialiser, so it already exists whenever finish() can be called.
        if (handler != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    LogUtil.e(getClass().getSimpleName() + " on finish() > remoteCallBackAndMessages ");
                    handler.removeCallbacksAndMessages(null);
                }
            }, 1100L);
        }
        super.finish();
    }

    /**
     * Central dispatcher for results from worker threads, HTTP callbacks, event subscribers and
     * clicks. WeakHandlerO holds the activity weakly, and messages that arrive after it has been
     * collected are only logged.
     */
    Handler handler = new WeakHandlerO<ChooseWatermeterControlActivity>(this) {
        @Override
        public void handleMessage(Message msg) {
            // getWeakRefObject returns null once the activity has been collected; such messages
            // are only logged in the else branch.
            if (getWeakRefObject() != null) {//检查this指针是否被回收
                switch (msg.what) {
                    // Sends the on/off command for the current checkbox state. Outside scene mode,
                    // an offline gateway or a failed send flips the checkbox back to its previous
                    // state.
                    case 7: {
                        if (isSceneFlag.get() != 1 && xrepeater != null && xrepeater.getStatus() == 0) {//网关不在线
                            ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.t_repetearnotonline));
                            boolean newChecked = !onoff_checkbox.isChecked();
                            // The listener is removed around setChecked so the revert does not
                            // post message 7 again and loop.
                            onoff_checkbox.setOnCheckedChangeListener(null);
                            onoff_checkbox.setChecked(newChecked);
                            onoff_checkbox.setOnCheckedChangeListener(xxOnCheckedChangeListener);
                            return;
                        }
                        // Request id 999999999 ties later failure messages to this toggle: message
                        // 999999999 with that id reverts the checkbox.
                        boolean returnFlag = sendControlCode(999999999);
                        // A false return covers no network, a missing code, a missing password
                        // (which opens the popup) and scene mode, but scene mode is excluded from
                        // the revert here.
                        if (!returnFlag && isSceneFlag.get() != 1) {//发送失败，恢复开关状态
                            boolean newChecked = !onoff_checkbox.isChecked();
                            onoff_checkbox.setOnCheckedChangeListener(null);
                            onoff_checkbox.setChecked(newChecked);
                            onoff_checkbox.setOnCheckedChangeListener(xxOnCheckedChangeListener);
                        }
                    }
                    break;
                    case 6: {//发送成功
                        ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.t_opt_success));
                    }
                    break;
                    case 11: {//显示提示
                        ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), String.valueOf(msg.obj));
                        closeProgressDialog(context);
                    }
                    break;
                    // Delete sync failed. All pending work is cancelled, including the 50-second
                    // fallback from case 13. Code 10220 opens the conflict dialog and stops. Any
                    // other code shows its error, restores the saved record, and falls through
                    // into 488, which closes the screen.
                    case 84: {
                        handler.removeCallbacksAndMessages(null);
                        KstDialogUtil.getInstance().removeDialog(ChooseWatermeterControlActivity.this);
                        closeProgressDialogNew();
                        closeMessageDialog();
                        // String.valueOf turns a null obj into "null", so errorCode itself is
                        // never null here.
                        String errorCode = String.valueOf(msg.obj);
                        if (errorCode != null && "10220".equals(errorCode)) {
                            synRepeaterConfirm(errorCode);
                            break;
                        } else {
                            ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), IRemoteConstant.getErrorCodeMsg(errorCode));
                            // The record was deleted locally in case 13; writing the snapshot back
                            // undoes that delete when the sync fails.
                            if (electrical != null) {
                                ElectricalDaoImpl.getInstance().addOrUpdateElectrical(electrical);
                            }
                        }
                    }
                    // 继续执行下面的结束流程
                    case 488: {//同步完成，结束界面
                        // Case 488 is reached by a successful confirm sync and by fall-through
                        // from 84. EqumentChangeEvent is posted 500 ms later, before finish()'s
                        // 1100 ms cleanup, so listeners still hear of the change.
                        handler.removeCallbacksAndMessages(null);
                        KstDialogUtil.getInstance().removeDialog(ChooseWatermeterControlActivity.this);
                        closeProgressDialogNew();
                        closeMessageDialog();
                        // The 500 ms post is queued after removeCallbacksAndMessages above, so
                        // that call does not cancel it.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                EventBus.getDefault().post(new EqumentChangeEvent());
                            }
                        }, 500L);
                        finish();
                        overridePendingTransition(R.anim.text_slide_in_right, R.anim.text_slide_out_left);
                    }
                    break;
                    // The confirm sync failed. The error is shown, the record restored, and
                    // execution falls through into 7778, so the timeout toast also appears after
                    // the error toast.
                    case 484: {
                        handler.removeCallbacksAndMessages(null);
                        KstDialogUtil.getInstance().removeDialog(ChooseWatermeterControlActivity.this);
                        closeProgressDialogNew();
                        closeMessageDialog();
                        String errorCode = String.valueOf(msg.obj);
                        ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), IRemoteConstant.getErrorCodeMsg(errorCode));
                        if (electrical != null) {
                            ElectricalDaoImpl.getInstance().addOrUpdateElectrical(electrical);
                        }
                    }
                    // 继续执行下面的超时提示
                    case 7778: {//远程同步超时
                        // Reached by the delayed 7778 sent from synRepeaterConfirm after 50
                        // seconds, and by fall-through from 484. It clears all pending work and
                        // the dialogs, but the screen stays open.
                        handler.removeCallbacksAndMessages(null);
                        KstDialogUtil.getInstance().removeDialog(ChooseWatermeterControlActivity.this);
                        closeProgressDialogNew();
                        closeMessageDialog();
                        ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.t_sync_timeout));
                    }
                    break;
                    // Server error from a forwarded command: 10012 triggers relogin, and any other
                    // code shows its mapped message.
                    case 101: {//要重新登录
                        String resultCode = String.valueOf(msg.obj);
                        if (resultCode != null && "10012".equals(resultCode)) {//要重新登录
                            //重新登录
                            relogin(context);
                        } else {
                            ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), IRemoteConstant.getErrorCodeMsg(resultCode));
                        }
                    }
                    break;
                    // Saves a typed password on the gateway record after the server accepted the
                    // forwarded command or rejected it for a reason other than 10007. The gateway
                    // is reloaded by the intent's repeater uuid when missing.
                    case 4545: {//保存遥控密码
                        String remotePwd = (String) msg.obj;
                        if (remotePwd != null && !RemoteUtils.isEmpty(remotePwd)) {
                            // A null or empty password in obj means nothing is saved.
                            if (xrepeater == null || xrepeater.isEmptyRepeater()) {
                                xrepeater = RepearterDaoImpl.getInstance().findRepeaterByUUid(repeateruuId, SharedPreferencesUtils.getInstance().getUserName());
                            }
                            xrepeater.setRemotePwd(remotePwd);//保存遥控密码
                            RepearterDaoImpl.getInstance().updateRepeater(xrepeater);
                        }
                    }
                    break;
                    // Delete step: shows progress, removes the device record locally, then asks
                    // for a sync tagged tag_delete_alarm_equment. The subscriber with that tag
                    // turns the result into 88 or 84.
                    case 13://删除设备
                    {
                        // obj must be the WriteRepeaterVo built in deleteEleConfig or returned
                        // with a 30016 response; any other type would throw ClassCastException
                        // here.
                        WriteRepeaterVo writeRepeaterVo = (WriteRepeaterVo) msg.obj;
                        KstDialogUtil.getInstance().showProgressDialog(ChooseWatermeterControlActivity.this, 0, "");
                        // The timing-entity lookup runs before the device record is deleted, so it
                        // still sees the device's uuid.
                        TimingEntityDaoImpl.getInstance().isExistByElecuuId(writeRepeaterVo.getElectrical().getElectricaluuId(), SharedPreferencesUtils.getInstance().getUserName());
                        ElectricalDaoImpl.getInstance().deleteElectricalByElecUuId(writeRepeaterVo.getElectrical().getElectricaluuId(), SharedPreferencesUtils.getInstance().getUserName());
                        // Posted after the local delete, so the sync already sees the device gone.
                        EventBus.getDefault().post(new LocalSyncNotEvent(true, "tag_delete_alarm_equment"));

                        // A 50-second fallback toast and restore. It is cancelled by the
                        // removeCallbacksAndMessages calls in 84 and 88.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                closeProgressDialogNew();
                                closeMessageDialog();
                                ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.t_opttimeout));
                                if (electrical != null) {
                                    ElectricalDaoImpl.getInstance().addOrUpdateElectrical(electrical);
                                }
                            }
                        }, 50 * 1000L);
                    }
                    break;
                    // Successful delete sync. Same cleanup as 488: dialogs closed,
                    // EqumentChangeEvent posted after 500 ms, screen finished.
                    case 88: {//删除成功
                        handler.removeCallbacksAndMessages(null);
                        KstDialogUtil.getInstance().removeDialog(ChooseWatermeterControlActivity.this);
                        closeProgressDialogNew();
                        closeMessageDialog();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                EventBus.getDefault().post(new EqumentChangeEvent());
                            }
                        }, 500L);
                        finish();
                        overridePendingTransition(R.anim.text_slide_in_right, R.anim.text_slide_out_left);
                    }
                    break;
                    // Delete failed on the gateway side (30016 not acknowledged); a modal message
                    // is shown and nothing is changed locally.
                    case 14: {//删除设备提示删除失败
                        showMessageDialog(context, getString(R.string.t_Prompt), getString(R.string.t_delete_fail));
                    }
                    break;
                    // From the popup's OK button. The popup closes, the typed password is marked
                    // as preferred, and the command is forwarded with request id 1. A later
                    // failure message therefore carries "1" and does not flip the checkbox.
                    case 16://输入遥控密码后转发
                    {
                        closePopup(remotepwd_popupView);
                        remotepwd_value = (String) msg.obj;
                        // Must be set before forwardControlCode runs, because that method picks
                        // remotepwd_value over the stored password only while the flag is 1.
                        isInputpwdFlag.set(1);
                        forwardControlCode(remotepwd_value, 1);
                    }
                    break;
                    case 17: {
                        closeProgressDialog(context);
                    }
                    break;
                    // Sent after result code 10007 (wrong password), so the user can type the
                    // password again.
                    case 888: {
                        showPopWin();
                    }
                    break;
                    // Sent after a successful forward, carrying the resId text; it changes no
                    // state here.
                    case 999999998: {
                        if (String.valueOf(msg.obj).equals("999999999")) {
                            return;
                        }
                    }
                    break;
                    // Reverts the toggle only for the id "999999999" used by message 7 and outside
                    // scene mode. For example, a 10007 after a forward from message 16 carries
                    // "1", so the checkbox keeps its state.
                    case 999999999: {
                        if (String.valueOf(msg.obj).equals("999999999") && isSceneFlag.get() != 1) {
                            boolean newChecked = !onoff_checkbox.isChecked();
                            onoff_checkbox.setOnCheckedChangeListener(null);
                            onoff_checkbox.setChecked(newChecked);
                            onoff_checkbox.setOnCheckedChangeListener(xxOnCheckedChangeListener);
                            if (onoff_checkbox.isChecked()) {
                                return;
                            }
                        }
                    }
                    break;
                    // Sends with request id 1, so a later failure message does not revert the
                    // checkbox.
                    case 5:
                        if (isSceneFlag.get() != 1) {
                            sendControlCode(1);
                        }
                        break;
                }
            } else {
                LogUtil.e("####finish   message=" + msg.toString());
            }
        }
    };

    /**
     * 发命令
     *
     * @param resId 请求流水号
     *
     * @return 发送标记 true成功 false失败
     */
    private synchronized boolean sendControlCode(int resId) {
        // Decides how a command travels. Without a network it shows a toast and returns false. In
        // scene mode it returns false. On the gateway's local Wi-Fi it frames the packet and posts
        // it on the bus as business 400006. Otherwise it delegates to forwardControlCode with the
        // same resId.
        synchronized (sendOjb) {
            // A fresh client-request UUID per send. Both shorts go into the packet and the whole
            // array becomes the TLV serial number.
            short[] clientRequestUuid = XEncryptByteUtil.getInstance().getClientRequestUUID();
            // Full-mode, non-scene bytes with operation flag 2; the open or close variant follows
            // the checkbox.
            short[] bytesBus = convertBusinessBytesX(clientRequestUuid[0], clientRequestUuid[1], true, false, 2);
            boolean returnFlag = false;
            // The network check comes before the scene check, so scene mode without a network
            // still shows the no-network toast.
            if (!NetUtil.isNetworkAvailable()) {//网络连接
                ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.t_netnotconnected));
            } else {
                // Scene mode returns here before anything is sent, keeping scene edits from
                // reaching the device.
                if (isSceneFlag.get() == 1) {//情景设置按钮拨动操作时禁止发生指令到远程
                    return false;
                } else {
                    // Local delivery needs a gateway not marked network 1 and a Wi-Fi SSID equal
                    // to the phone's current SSID.
                    if (xrepeater.getNetwork() != 1 && xrepeater.getWifiSsId().equals(RemoteUtils.getInstance().getSSid())) {//与网关在同一WIFI下，本地发送
                        RepeaterRequestEvent repeaterRequestEvent = new RepeaterRequestEvent();
                        repeaterRequestEvent.setClientRequestId(TLVParseUtils.getInstance().byteArrayToShort(clientRequestUuid));//TLV发送包流水号
                        // Gateway fallback lookup by the intent's repeater uuid, used only when
                        // the cached record is missing or empty.
                        if (xrepeater == null || xrepeater.isEmptyRepeater()) {
                            xrepeater = RepearterDaoImpl.getInstance().findRepeaterByUUid(repeateruuId, SharedPreferencesUtils.getInstance().getUserName());
                        }
                        repeaterRequestEvent.setNewMouleIp(xrepeater.getRepeaterIp());
                        repeaterRequestEvent.setMac(xrepeater.getRepeaterMac());
                        repeaterRequestEvent.setRepeaterUuid(repeateruuId);
                        repeaterRequestEvent.setRequestUuid(resId + "");
                        //1、转义
                        Short[] toByte = XEncryptByteUtil.getInstance().replaceCharacterByte(XEncryptByteUtil.getInstance().toObjects(bytesBus));
                        LogUtil.e("转义后:" + TLVParseUtils.getInstance().toHexString(toByte));
                        //加上包头包尾
                        Short[] addHFByte = XEncryptByteUtil.getInstance().addHeadAndFoot2Byte(toByte);
                        LogUtil.e("加包头包尾后:" + TLVParseUtils.getInstance().toHexString(addHFByte));
                        // Escaping applies to the payload only; the head and foot are added
                        // afterwards, so they are not escaped themselves.
                        repeaterRequestEvent.setRequestData(XEncryptByteUtil.getInstance().toPrimitives(addHFByte));//TLV发送包
                        // 400006 is the id the response subscriber switches on to report the
                        // result of this command.
                        repeaterRequestEvent.setRequestBusinessId(400006);
                        closeProgressDialog(context);//关闭等待
                        showProgressDialog(context, getString(R.string.t_Prompt), getString(R.string.t_sendctrlcode));//参数2标题 参数3内容
                        // Registering the id lets the RepeaterResponseEvent subscriber recognise
                        // and remove it when the gateway answers.
                        listenerMap.put("400006", 400006);//添加监听事件
                        // Returning true means the packet was posted, not that the device acted;
                        // the outcome arrives later as a RepeaterResponseEvent.
                        EventBus.getDefault().post(repeaterRequestEvent);
                        returnFlag = true;
                    } else {
                        // Remote delivery is started with no typed password, so the stored or
                        // previously typed one is used.
                        return forwardControlCode(null, resId);
                    }
                }
            }
            return returnFlag;
        }
    }

    /**
     * Lets the HTTP callback show a toast through the handler. Case 11 also closes the progress
     * dialog.
     */
    private void showToastMessage(String message) {
        Message msg = handler.obtainMessage();
        msg.what = 11;
        msg.obj = message;
        handler.sendMessage(msg);
    }

    /**
     * 通过服务器转发控制命令
     *
     * @param pwdParam 用户输入的遥控密码，成功后保存
     * @param resId    请求流水号
     *
     * @return 发送标记 true成功 false 失败
     */
    private boolean forwardControlCode(final String pwdParam, final int resId) {
        // Sends the command through the server. It resolves the device and gateway, picks the
        // password, builds the command bytes and posts them asynchronously. It returns false on
        // any precondition failure and true once the request is started. The callback reports the
        // outcome through handler messages, and a failure with resId "999999999" reverts the
        // toggle.
        final String pwdCopy = pwdParam;
        // The device is reloaded only when the cache is empty; after this a missing device ends
        // the call with a toast.
        if (!RemoteUtils.isEmpty(electricaluuId)) {
            if (xelectrical == null || xelectrical.isEmpty()) {
                xelectrical = ElectricalDaoImpl.getInstance().findElectricalByUuId(electricaluuId, SharedPreferencesUtils.getInstance().getUserName());
            }
        }
        if (xelectrical == null || xelectrical.isEmpty()) {
            ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.t_elec_notexist));
            return false;
        }
        // The gateway is always reloaded here, using the device's own repeater uuid rather than
        // the intent extra.
        xrepeater = RepearterDaoImpl.getInstance().findRepeaterByUUid(xelectrical.getRepeateruuId(), SharedPreferencesUtils.getInstance().getUserName());
        if (xrepeater == null || xrepeater.isEmptyRepeater()) {
            ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.t_repetear_notexist));
            return false;
        }
        final String deviceid = xrepeater.getRepeateruuId();//获取设备的uuid
        // The stored gateway password is the default; the typed one replaces it under the flag
        // check below.
        String password = xrepeater.getRemotePwd();
        // The typed password takes precedence over the stored one once the user entered one in
        // this visit. onStart resets the flag to 0.
        if (isInputpwdFlag.get() == 1 && !RemoteUtils.isEmpty(remotepwd_value)) {
            password = remotepwd_value;
        }
        // Scene mode never forwards, even when called directly from message 16.
        if (isSceneFlag.get() == 1) {//情景设置按钮拨动操作时禁止发生指令到远程
            return false;
        }
        // A password is required only for remote delivery. When none is available, the popup opens
        // and false is returned, so message 16 can retry with the typed value.
        if (xrepeater.getNetwork() == 1 || !xrepeater.getWifiSsId().equals(RemoteUtils.getInstance().getSSid())) {
            if (RemoteUtils.isEmpty(password)) {

                closePopup(remotepwd_popupView);
                showPopWin();
                return false;
            }
        }
        if (!NetUtil.isNetworkAvailable()) {//网络连接
            ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.t_netnotconnected));
            return false;
        }
        // Same code as sendControlCode, except the second byte is fixed at 1 instead of taken from
        // the UUID.
        short[] clientRequestUuid = XEncryptByteUtil.getInstance().getClientRequestUUID();
        // A null result from convertBusinessBytesX ends the call below with the
        // control-code-not-found toast.
        short[] bytesBus = convertBusinessBytesX(clientRequestUuid[0], (short) 1, true, false, 2);
        if (bytesBus == null) {//本地没有找到控制码
            ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.v_ctrlcodenotexist));
            return false;
        }
        final short[] convertedBytes = bytesBus;
        if (convertedBytes == null) {
            ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.v_codeerror2));
            return false;
        }
        // Drops the first four entries and the last one. For example, a 10-element array sends
        // indices 4 to 8: the loop appends index 8 without a comma at i == length - 2 and stops,
        // giving "[b4,b5,b6,b7,b8]".
        StringBuffer irCodeBuff = new StringBuffer("[");
        for (int i = 4; i < convertedBytes.length; i++) {
            if (i == convertedBytes.length - 2) {//去掉校验码
                irCodeBuff.append(convertedBytes[i]);
                break;
            } else {
                irCodeBuff.append(convertedBytes[i]).append(",");
            }
        }
        irCodeBuff.append("]");
        final String infraredcode = irCodeBuff.toString();
        //加密密码
        byte[] pwdEncrybyte = EncryptPassword.encrypt(String.valueOf(password));
        // Formats the encrypted password bytes as a bracketed comma list, the same shape as
        // infraredcode, for the log line below.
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
        LogUtil.e(getClass().getSimpleName() + " 转发zware控制命令 deviceid=" + deviceid + " zwavecommand=" + infraredcode);
        LogUtil.e(getClass().getSimpleName() + " 加密后为:" + encyPwd);
        //转发指令到指定设备
        OKHttpXClientUtil hcu = new OKHttpXClientUtil(Config.URL_FORWARD_CONTROLCODE,
                OKHttpXClientUtil.METHOD_POST, new OKHttpXClientUtil.NetClientCallback() {
                    // Status 4 means the connection failed and status 1 means the server answered.
                    // For status 1, resultCode "0" is success, "10007" asks for the password
                    // again, and any other code goes to message 101. Every failure path sends
                    // 999999999 with this resId.
                    @Override
                    public void execute(int status, String response, List<HttpCookie> cookies) {
                        handler.sendEmptyMessage(17); //取消等待对话框
                        closeProgressDialog(context);//关闭等待
                        LogUtil.e("response===" + response);
                        // Connection failure shows the no-network toast and reports the failure
                        // with this resId.
                        if (status == 4) {//连接失败
                            showToastMessage(getString(R.string.t_netnotconnected));
                            handler.obtainMessage(999999999, resId + "").sendToTarget();
                        } else {
                            if (status == 1) {//发送成功
                                try {
                                    // resultCode is read from the response JSON; any parsing error
                                    // goes to the catch below, which reports the failure.
                                    String resultCode = JsonUtils.getObject(response).getString("resultCode");
                                    LogUtil.e("resultCode===" + resultCode);
                                    if (resultCode != null && "0".equals(resultCode)) {
                                        showToastMessage(getString(R.string.v_ctrlfromnetok));
                                        // On success the typed password, if any, is saved through
                                        // message 4545 so later forwards can use it without the
                                        // popup.
                                        handler.obtainMessage(999999998, resId + "").sendToTarget();
                                        if (!RemoteUtils.isEmpty(pwdCopy)) {//保存遥控密码
                                            Message xmsg = handler.obtainMessage();
                                            xmsg.what = 4545;
                                            xmsg.obj = pwdCopy;
                                            handler.sendMessage(xmsg);
                                        }
                                    } else {//发送失败
                                        // A wrong password does not save the typed value; message
                                        // 888 reopens the popup instead.
                                        if (resultCode.equals("10007")) {//密码错误，重新输入
                                            showToastMessage(getString(R.string.t_passwd_error));
                                            handler.obtainMessage(999999999, resId + "").sendToTarget();
                                            handler.obtainMessage(888).sendToTarget();
                                            return;
                                        } else {
                                            // Other server errors still save the typed password,
                                            // and message 101 decides between relogin (10012) and
                                            // an error toast.
                                            handler.obtainMessage(999999999, resId + "").sendToTarget();
                                            Message msg = handler.obtainMessage();
                                            msg.what = 101;
                                            msg.obj = resultCode;
                                            handler.sendMessage(msg);
                                            if (!RemoteUtils.isEmpty(pwdCopy)) {//保存遥控密码
                                                Message xmsg = handler.obtainMessage();
                                                xmsg.what = 4545;
                                                xmsg.obj = pwdCopy;
                                                handler.sendMessage(xmsg);
                                            }
                                            return;
                                        }
                                    }
                                } catch (Exception e) {
                                    LogUtil.e(Log.getStackTraceString(e));
                                    handler.obtainMessage(999999999, resId + "").sendToTarget();
                                    showToastMessage(getString(R.string.v_ctrlfromnetfail));
                                }
                            } else {
                                // A status other than 1 or 4 is treated as a failed forward.
                                handler.obtainMessage(999999999, resId + "").sendToTarget();
                                showToastMessage(getString(R.string.v_ctrlfromnetfail));
                            }
                            closeProgressDialog(context);//关闭等待
                        }
                    }
                });
        // Sent fields: password, deviceid (the gateway uuid) and zwavecommand (the trimmed byte
        // list).
        hcu.addParam("password", password);
        hcu.addParam("deviceid", deviceid);
        hcu.addParam("zwavecommand", infraredcode);
        showProgressDialog(context, getString(R.string.t_Prompt), getString(R.string.v_ctrlfromneting));
        OkPersistentCookieStore cookieStore = new OkPersistentCookieStore();
        // Asynchronous: the method returns before any answer. The callback closes the progress
        // dialog shown just above.
        hcu.asyncConnectNew(cookieStore);
        // True only means the request was started. Callers such as message 7 skip their revert
        // because a failure will arrive later as message 999999999.
        return true;
    }

    private short[] convertBusinessBytesX(short ipbyte, short radombyte, boolean isFullMode, boolean isScence, int optFlag) { //isScence：true 情景进入 false 按钮弹出窗口进入 optFlag 操作类型
        // The checkbox chooses the open or close builder. Both receive the user name, the device
        // nuid, the two id bytes, the mode flags and the operation flag (2 for control, 3 for
        // scene, 4 for linkage scene).
        try {
            // Checked means open (toBuilderOpenSSOAlarm) and unchecked means close
            // (toBuilderCloseSSOAlarm).
            if (onoff_checkbox.isChecked()) {
                return XEncryptByteUtil.getInstance().toPrimitives(TLVServiceImpl.getInstance().toBuilderOpenSSOAlarm(SharedPreferencesUtils.
                        getInstance().getUserName(), xelectrical.getNuid(), ipbyte, radombyte, isFullMode, isScence, optFlag));//optFlag为3进入情景控制
            } else {
                return XEncryptByteUtil.getInstance().toPrimitives(TLVServiceImpl.getInstance().toBuilderCloseSSOAlarm(SharedPreferencesUtils.
                        getInstance().getUserName(), xelectrical.getNuid(), ipbyte, radombyte, isFullMode, isScence, optFlag));//optFlag为3进入情景控制
            }
        } catch (Exception e) {
            // Any builder failure returns null, which every caller reports as a missing code.
            LogUtil.e(Log.getStackTraceString(e));
            return null;
        }
    }

    /**
     * Turns any checkbox change into message 7, whose handler case sends the command or reverts
     * the toggle.
     */
    class XXOnCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The new checked state is not passed on; case 7 reads it back from onoff_checkbox.
            handler.sendEmptyMessage(7);
        }
    }

    /**
     * Click handler with the same two modes as the top-right button. In normal mode it shows the
     * menu only on the gateway's local Wi-Fi, without the owner and offline checks onClick makes.
     * In scene mode it saves the scene item after 400 ms.
     */
    class OpeatorClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Normal mode reloads a missing gateway and requires a network, a network flag other
            // than 1 and a matching SSID before showing the menu.
            if (RemoteUtils.isEmpty(sceneFlag)) {//非情景入口进入
                if (xrepeater == null || xrepeater.isEmptyRepeater()) {
                    xrepeater = RepearterDaoImpl.getInstance().findRepeaterByUUid(xelectrical.getRepeateruuId(), SharedPreferencesUtils.getInstance().getUserName());
                }
                if (NetUtil.isNetworkAvailable() && xrepeater.getNetwork() != 1 && xrepeater.getWifiSsId().equals(RemoteUtils.getInstance().getSSid())) {//与网关在同一WIFI下
                    titlePopup.show(v);//右上角弹出框
                } else {
                    ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), R.string.settingNotWifi);
                }
            } else {
                // With an empty device uuid no item is built, but finish() still runs below.
                if (!RemoteUtils.isEmpty(electricaluuId)) {
                    boolean isLinkage = false;
                    if (linkage != null && linkage.indexOf("_") != -1) {
                        isLinkage = true;
                    }
                    xelectrical = ElectricalDaoImpl.getInstance().findElectricalByUuId(electricaluuId, SharedPreferencesUtils.getInstance().getUserName());
                    if (xelectrical != null && !xelectrical.isEmpty()) {
                        final SceneItemEntity sceneItemEntity = new SceneItemEntity();
                        // Built exactly like the onClick scene bytes: first UUID short, second
                        // byte 1, scene flags, operation 3 or 4 depending on linkage.
                        short[] bytesBus = convertBusinessBytesX(XEncryptByteUtil.getInstance().getClientRequestUUID()[0], (short) 1, false, true, isLinkage ? 4 : 3);
                        if (bytesBus == null) {//本地没有找到控制码
                            ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.v_codeerror2));
                            return;
                        } else {
                            sceneItemEntity.setElecBusiness(convertByte2String(bytesBus));
                            sceneItemEntity.setElecOpeator(getOpeaterInfo());
                            sceneItemEntity.setElecSendByte(convertByte2String(bytesBus));
                            sceneItemEntity.setElectricaluuId(xelectrical.getElectricaluuId());
                            sceneItemEntity.setSceneItemId(RemoteUtils.getInstance().getUUID());
                            sceneItemEntity.setMainKeyId(RemoteUtils.getInstance().getUUID());
                            sceneItemEntity.setZwavecommand(convertByte2String(bytesBus));
                            sceneItemEntity.setUserAccount(SharedPreferencesUtils.getInstance().getUserName());
                            //发送添加消息
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    EventBus.getDefault().post(new AddSceneEvent(sceneItemEntity, linkage), "tag_add_zwaretiming");
                                }
                            }, 400L);//执行后返回消息
                        }
                    }
                }
                // Runs for every scene-mode click, including a missing device or a null code. The
                // 400 ms post above still runs before finish()'s 1100 ms cleanup.
                finish();
            }
        }
    }
}
