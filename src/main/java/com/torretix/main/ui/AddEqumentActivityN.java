/*
 * Lets the user add one appliance (an infrared device with a chosen control code, a camera, or a
 * Z-Wave node) under a controller, saves it to the local database and then asks for a sync. Child
 * screens started with startActivityForResult return the device type, controller, control code or
 * scanned QR text, and onActivityResult copies them into hidden TextViews and fields that the save
 * methods read later. After a save, message 3 on mHandler posts a LocalSyncNotEvent. The sync
 * outcome returns through the EventBus subscribers as message 88 (success) or 84 (failure), and a
 * failure deletes the record just saved. Z-Wave inclusion runs in the cintf service, whose
 * progress arrives as ZwareConfigEvent, and a screen wake lock is held between onStart and onStop.
 */
package com.torretix.main.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.client.android.CaptureActivity;
import com.iremote.zwave.cintf;
import com.torretix.main.BaseApplication;
import com.torretix.main.R;
import com.torretix.main.adapter.CustomerPopAdapter__;
import com.torretix.main.annotation.AnnotationParser;
import com.torretix.main.annotation.ViewComponent;
import com.torretix.main.bus.EqumentChangeEvent;
import com.torretix.main.bus.EventBus;
import com.torretix.main.bus.LocalSyncDoneEvent;
import com.torretix.main.bus.LocalSyncEvent;
import com.torretix.main.bus.LocalSyncNotEvent;
import com.torretix.main.bus.RepeaterRequestEvent;
import com.torretix.main.bus.RepeaterResponseEvent;
import com.torretix.main.bus.ZwareConfigEvent;
import com.torretix.main.constant.IRemoteConstant;
import com.torretix.main.dao.ElectricalDaoImpl;
import com.torretix.main.dao.LocalSyncEntityDaoImpl;
import com.torretix.main.dao.RepearterDaoImpl;
import com.torretix.main.domain.Electrical;
import com.torretix.main.domain.LocalSyncEntity;
import com.torretix.main.domain.Repeater;
import com.torretix.main.kstTool.KstDialogUtil;
import com.torretix.main.kstTool.WeakHandlerO;
import com.torretix.main.pojo.BaseVo;
import com.torretix.main.pojo.HanderTmpVo;
import com.torretix.main.pojo.ResultCheckVo;
import com.torretix.main.tlv.TLVParseUtils;
import com.torretix.main.util.LogUtil;
import com.torretix.main.util.NetUtil;
import com.torretix.main.util.RemoteUtils;
import com.torretix.main.util.SharedPreferencesUtils;
import com.torretix.main.util.ToastUtil;
import com.torretix.main.util.XEncryptByteUtil;
import com.torretix.main.view.MessageDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.Subscriber;

/**
 * Description:添加设备
 */

public class AddEqumentActivityN extends BaseActivity implements View.OnClickListener {
    /**
     * Backdrop behind the camera popup: ChooiceCamerDid makes it visible and the popup's dismiss
     * listener hides it again.
     */
    @ViewComponent(id = R.id.sch_bk_rl)
    private RelativeLayout relativeLayout;
    /**
     * Created by initClassPopWindow's runnable and replaced on every call to it; finish() and
     * message 8888 check it for null before dismissing.
     */
    private PopupWindow popupclassWindow;
    private CustomerPopAdapter__ menuAdapter;
    /**
     * Backing list shared with menuAdapter; initClassPopWindow clears it each time it rebuilds the
     * popup.
     */
    private ArrayList<BaseVo> clazzPopVo = new ArrayList<BaseVo>();
    private TextView textview_tiptitle;
    private ListView popListView;
    /**
     * Anchor for showAtLocation in ChooiceCamerDid; with Gravity.CENTER and offsets 0, 0 the popup
     * is centred in the window.
     */
    @ViewComponent(id = R.id.sch_btn_bottom)
    private Button btnBottom;
    /**
     * Assigned in onCreate after initView; dialogs, toasts and child-screen intents all use it.
     */
    private Context context;
    private EditText text_equment_name;
    private Button choice_equmenttype_btn;
    private TextView choice_equtype_text;
    private TextView choice_equtype_text_tip;
    private Button choice_repear_btn;
    private TextView choice_repear_text;
    private TextView choice_repear_text_tip;
    private TextView textview_fragment_top_name;
    /**
     * 返回
     */
    private TextView image_fragment_top_back;
    private TextView textview_fragment_right_name;
    /**
     * Shows only the label of the control code row; the selected value itself is kept in
     * control_code_hideId.
     */
    private TextView control_code_Text;
    /**
     * Holds the chosen control code value. An empty text means no code is selected, which blocks
     * the infrared save and clears the check mark.
     */
    private TextView control_code_hideId;
    private Button config_contrlcode_btn;
    /**
     * Holds the device type value: "AC" from initData, the value returned by the type chooser, or
     * the Z-Wave type number written just before saveElectricalZware.
     */
    private TextView choice_equtype_value;
    /**
     * Holds the controller uuid; every repeater lookup and every saved record's repeater uuid is
     * read from this text.
     */
    private TextView choice_repear_value;
    /**
     * keytext returned by the control code screen; it is stored with a record only when
     * control_code_hideId is non-empty.
     */
    private String controlCodeArray = "";
    /**
     * Check mark that is visible only while a control code value is selected.
     */
    private ImageView imageview_isselect;
    /**
     * Text form of the Z-Wave node id. It is set to "0" by the infrared save and to the event's
     * nuid by the ZwareConfigEvent handler, and saveElectricalZware parses it.
     */
    private TextView nuid_code_hideId;
    /**
     * mac and moduelIp come from the launching intent; when mac is non-empty they are forwarded to
     * the control code screen instead of the stored repeater's address.
     */
    private String mac = null;
    private String moduelIp = null;
    /**
     * A non-empty value fixes the controller: initData copies it into choice_repear_value and
     * hides the controller chooser row.
     */
    private String moduleUUID = null;
    private String wifiSsId = null;
    /**
     * "1" hides the save label, renames the repeater in initData and makes leaving the screen wait
     * for a sync. getStringExtra can replace this default with null, so every test checks for null
     * first.
     */
    private String isFirstSetting = "0";

    private View view_getcode;
    private RelativeLayout relativeLayout_getcode;

    private View view_addequement;
    private RelativeLayout relativeLayout_addequement;

    private Button btn_addEqu;

    private RelativeLayout relativeLayout_choice_repear;
    private View relativeLayout_choice_repear_view_split;
    /**
     * Name from the intent that initData writes onto the repeater during a first setting and that
     * is forwarded to the control code screen.
     */
    private String repeaterName = null;
    /**
     * Node id of a local record that a Z-Wave add or delete reports, or -1 for none.
     * deleteLocalElec removes that record when the add finishes, and addZwareEqument resets it to
     * -1 before each run.
     */
    private int oldNuid = -1;
    @ViewComponent(id = R.id.relativeLayout_addcammer)
    private RelativeLayout relativeLayout_addcammer;
    @ViewComponent(id = R.id.view_addcammer)
    private View view_addcammer;

    @ViewComponent(id = R.id.relativeLayout_userpwd)
    private RelativeLayout relativeLayout_userpwd;
    @ViewComponent(id = R.id.view_userpwd)
    private View view_userpwd;

    @ViewComponent(id = R.id.relativeLayout_username)
    private RelativeLayout relativeLayout_username;
    @ViewComponent(id = R.id.view_username)
    private View view_username;

    @ViewComponent(id = R.id.relativeLayout_cammerid)
    private RelativeLayout relativeLayout_cammerid;
    @ViewComponent(id = R.id.view_cammerid)
    private View view_cammerid;

    /**
     * Last record built by a save method; messages 84 and 484 delete it by its uuid when the sync
     * fails.
     */
    private Electrical electrical = null;
    /**
     * Non-virtual controllers of the account; the camera save asks for a controller at its first
     * check only when this list is non-empty.
     */
    private List<Repeater> allRepeater = null;

    /**
     * Camera uuid field, filled by a QR scan or by message 8888 and stored as the appliance uuid.
     */
    @ViewComponent(id = R.id.edittext_cammer_uuid)
    private TextView edittext_cammer_uuid;
    @ViewComponent(id = R.id.edittext_cammer_username)
    private EditText edittext_cammer_username;
    @ViewComponent(id = R.id.edittext_cammer_passwd)
    private EditText edittext_cammer_passwd;

    @ViewComponent(id = R.id.btn_onekeywifi)
    private Button btn_onekeywifi;
    @ViewComponent(id = R.id.btn_searchbywifi)
    private Button btn_searchbywifi;

    @ViewComponent(id = R.id.relativeLayout_onekeywifi)
    private RelativeLayout relativeLayout_onekeywifi;

    @ViewComponent(id = R.id.view_onekeywifi)
    private View view_onekeywifi;

    @ViewComponent(id = R.id.btn_QRCode)
    private Button btn_QRCode;

    // 控制方式相关字段
    private String majortype = "";
    /**
     * productorid, controlmodeid and codeindex come back from the control code screen, are sent to
     * it again on the next visit, and are stored with each record; codeindex -1 means none chosen.
     */
    private String productorid = "";
    private String controlmodeid = "";
    private int codeindex = -1;
    private String codeid = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated with a null root and then passed to setContentView, so initView looks its views
        // up in the same tree that is displayed.
        View view = getLayoutInflater().inflate(R.layout.frament_equment_add, null, false);
        // Android requires window features to be requested before content is set, so this call has
        // to stay ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(view);
        BaseApplication.getInstance().addActivity(this);
        // Must run before initData, which calls setOnClickListener on @ViewComponent fields such
        // as btn_QRCode that initView never assigns.
        AnnotationParser parser = AnnotationParser.getInstance();
        parser.initAllComponent(this);
        initView(view);
        context = this;
        // Registration lets the @Subscriber methods receive LocalSyncDoneEvent,
        // RepeaterResponseEvent and ZwareConfigEvent; onDestroy unregisters.
        EventBus.getDefault().register(this);
        // Extras that are absent come back as null and overwrite the field defaults, for example
        // isFirstSetting changes from "0" to null.
        if (getIntent() != null) {
            mac = getIntent().getStringExtra("mac");
            moduelIp = getIntent().getStringExtra("moduelIp");
            wifiSsId = getIntent().getStringExtra("wifiSsId");
            moduleUUID = getIntent().getStringExtra("moduleUUID");
            isFirstSetting = getIntent().getStringExtra("isFirstSetting");
            repeaterName = getIntent().getStringExtra("repeaterName");
            LogUtil.e(this.getClass().getSimpleName() + "  mac=" + mac + " moduelIp=" + moduelIp + " moduleUUID=" + moduleUUID + " isFirstSetting=" + isFirstSetting + " repeaterName=" + repeaterName);
        }
        // The wake lock is acquired here and again by onStart, released in onStop, and released
        // for good in onDestroy.
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // This is a dim-screen wake lock that also turns the screen on, held while the activity
        // is visible. onStop releases it and onStart takes it again.
        mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, this.getClass().getName());
        mWakeLock.acquire();
        // Runs last because it reads moduleUUID, isFirstSetting and repeaterName, which were just
        // copied from the intent.
        initData();
    }

    /**
     * Posts to the UI thread, shows the backdrop and opens the popup only when it is not already
     * showing, so repeated calls do not stack windows. It expects initClassPopWindow to have
     * created popupclassWindow.
     */
    private void ChooiceCamerDid() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                relativeLayout.setVisibility(View.VISIBLE);
                if (!popupclassWindow.isShowing()) {
                    popupclassWindow.showAtLocation(btnBottom, Gravity.CENTER, 0, 0);
                }
            }
        });
    }

    /**
     * 初始化弹出式窗口（设备列表）
     *
     */
    void initClassPopWindow() {
        // On the UI thread, rebuilds the list, adapter and PopupWindow, replacing any earlier
        // popupclassWindow. The adapter receives mHandler, whose case 8888 writes the chosen
        // camera id into the uuid field and dismisses this popup.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                clazzPopVo.clear();
                View view = LayoutInflater.from(AddEqumentActivityN.this).inflate(R.layout.ibu_order_pop_window, null);
                popListView = (ListView) view.findViewById(R.id.listView1);
                textview_tiptitle = (TextView) view.findViewById(R.id.textview_tiptitle);
                menuAdapter = new CustomerPopAdapter__(AddEqumentActivityN.this, clazzPopVo, mHandler, "");
                popListView.setAdapter(menuAdapter);
                popListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

                    }
                });
                textview_tiptitle.setVisibility(View.VISIBLE);
                // Full width, with height wrapping the list content.
                popupclassWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                popupclassWindow.setOutsideTouchable(true);
                popupclassWindow.setAnimationStyle(R.style.AnimBottom);
                // A background drawable combined with setOutsideTouchable and setFocusable lets a
                // tap outside the popup or the back key dismiss it on older platform versions.
                ColorDrawable dw = new ColorDrawable(getResources().getColor(R.color.transparent_xx));
                popupclassWindow.setBackgroundDrawable(dw);
                popupclassWindow.update();
                popupclassWindow.setTouchable(true);
                popupclassWindow.setFocusable(true);
                // Runs for every dismissal, whether by an outside tap, by message 8888 or by
                // finish(), so the backdrop never stays visible alone.
                popupclassWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        relativeLayout.setVisibility(View.GONE);
                    }
                });
            }
        });
    }

    private void initView(View view) {
        relativeLayout_choice_repear = (RelativeLayout) view.findViewById(R.id.relativeLayout_choice_repear);
        relativeLayout_choice_repear_view_split = view.findViewById(R.id.relativeLayout_choice_repear_view_split);
        text_equment_name = (EditText) view.findViewById(R.id.text_equment_name);
        choice_equmenttype_btn = (Button) view.findViewById(R.id.choice_equmenttype_btn);
        choice_repear_btn = (Button) view.findViewById(R.id.choice_repear_btn);
        config_contrlcode_btn = (Button) view.findViewById(R.id.config_contrlcode_btn);
        choice_equmenttype_btn.setOnClickListener(this);
        choice_repear_btn.setOnClickListener(this);
        config_contrlcode_btn.setOnClickListener(this);
        textview_fragment_top_name = (TextView) view.findViewById(R.id.textview_fragment_top_name);
        textview_fragment_top_name.setText(getString(R.string.v_btnadd_equ));
        textview_fragment_right_name = (TextView) view.findViewById(R.id.textview_fragment_right_name);
        textview_fragment_right_name.setVisibility(View.VISIBLE);
        image_fragment_top_back = (TextView) view.findViewById(R.id.image_fragment_top_back);
        image_fragment_top_back.setText(getString(R.string.v_goback));
        textview_fragment_right_name.setOnClickListener(this);
        image_fragment_top_back.setOnClickListener(this);

        choice_equtype_text = (TextView) view.findViewById(R.id.choice_equtype_text);
        choice_equtype_text_tip = (TextView) view.findViewById(R.id.choice_equtype_text_tip);
        choice_equtype_value = (TextView) view.findViewById(R.id.choice_equtype_value);

        choice_repear_text = (TextView) view.findViewById(R.id.choice_repear_text);
        choice_repear_text_tip = (TextView) view.findViewById(R.id.choice_repear_text_tip);
        choice_repear_value = (TextView) view.findViewById(R.id.choice_repear_value);
        control_code_Text = (TextView) view.findViewById(R.id.control_code_Text);
        control_code_hideId = (TextView) view.findViewById(R.id.control_code_hideId);
        imageview_isselect = (ImageView) view.findViewById(R.id.imageview_isselect);
        nuid_code_hideId = (TextView) view.findViewById(R.id.nuid_code_hideId);

        view_getcode = view.findViewById(R.id.view_getcode);
        relativeLayout_getcode = (RelativeLayout) view.findViewById(R.id.relativeLayout_getcode);
        view_addequement = view.findViewById(R.id.view_addequement);
        relativeLayout_addequement = (RelativeLayout) view.findViewById(R.id.relativeLayout_addequement);
        btn_addEqu = (Button) view.findViewById(R.id.btn_addEqu);


    }

    /**
     * The tag matches the LocalSyncEvent posts in synRepeaterConfirm, so only those confirm syncs
     * arrive here. Success becomes message 488 and failure becomes 484 carrying the result code,
     * and mHandler does the dialog and finish work.
     */
    @Subscriber(tag = "tag_add_equment_confirm")
    public synchronized void onAsyncTaskResultXX(final LocalSyncDoneEvent event) {
        try {
            LogUtil.e(">>返回:" + event);
            if (event.isSuccess()) {
                mHandler.sendEmptyMessage(488);
            } else {
                mHandler.obtainMessage(484, event.getResultCode()).sendToTarget();
            }
        } catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
        }

    }

    /**
     * Only result code "10220" opens the dialog; any other code, or null, does nothing. Each
     * button rewrites the account's LocalSyncEntity, shows progress, posts a LocalSyncEvent with
     * the confirm tag and arms message 7778 after 50000 ms (50 s); messages 484 and 488 cancel
     * that timeout through removeCallbacksAndMessages.
     */
    private void synRepeaterConfirm(String resultCodeX) {
        if (resultCodeX != null && "10220".equals(resultCodeX)) {
            new AlertDialog.Builder(context).setTitle(getString(R.string.t_Prompt)).setMessage(getString(R.string.v_sync_diff)).setNegativeButton(getString(R.string.v_updatef_local), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    LocalSyncEntity localSyncEntity = LocalSyncEntityDaoImpl.getInstance().findObjByAccount(SharedPreferencesUtils.getInstance().getUserName());
                    // When no sync entity exists for the account, or it is empty, the dialog just
                    // closes and no sync starts.
                    if (localSyncEntity != null && !localSyncEntity.isEmpty()) {
                        String currDateN = RemoteUtils.getInstance().getCurrDateNow();
                        // Reads the key "<user>_serverlastupdatedate" and falls back to the
                        // current date when nothing is stored, then uses it as the local last
                        // update time.
                        String serverLastUpdate = SharedPreferencesUtils.getInstance().getStringValByKey(SharedPreferencesUtils.getInstance().getUserName() + "_serverlastupdatedate", currDateN);
                        LogUtil.e("currDateN=" + currDateN + " serverLastUpdate=" + serverLastUpdate);
                        localSyncEntity.setLastupdatetime(serverLastUpdate);
                        LocalSyncEntityDaoImpl.getInstance().updateLocalSyncEntity(localSyncEntity);
                        KstDialogUtil.getInstance().showProgressDialog(context, 0, "");
                        // The first flag is true here and false in the other button; the last
                        // argument routes the result back to onAsyncTaskResultXX.
                        EventBus.getDefault().post(new LocalSyncEvent(true, false, "tag_add_equment_confirm"));
                        mHandler.sendEmptyMessageDelayed(7778, 50000);
                    }
                }
            }).setPositiveButton(getString(R.string.v_updatef_server), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    LocalSyncEntity localSyncEntity = LocalSyncEntityDaoImpl.getInstance().findObjByAccount(SharedPreferencesUtils.getInstance().getUserName());
                    if (localSyncEntity != null && !localSyncEntity.isEmpty()) {
                        // Clears the last sync time and stamps the current date as the last update
                        // before posting the sync with the first flag false.
                        localSyncEntity.setLastsyntime("");
                        localSyncEntity.setLastupdatetime(RemoteUtils.getInstance().getCurrDateNow());
                        LocalSyncEntityDaoImpl.getInstance().updateLocalSyncEntity(localSyncEntity);
                        KstDialogUtil.getInstance().showProgressDialog(context, 0, "");
                        EventBus.getDefault().post(new LocalSyncEvent(false, false, "tag_add_equment_confirm"));
                        mHandler.sendEmptyMessageDelayed(7778, 50000);
                    }
                }
            }).create().show();
        }
    }

    private void initData() {
        // The account name is passed for both account arguments.
        allRepeater = RepearterDaoImpl.getInstance().findAllNotVirualRepeaterByAccount(SharedPreferencesUtils.getInstance().getUserName(), SharedPreferencesUtils.getInstance().getUserName());
        if (moduleUUID != null && !"".equalsIgnoreCase(moduleUUID)) {
            choice_repear_value.setText(moduleUUID);
            relativeLayout_choice_repear.setVisibility(View.GONE);
            relativeLayout_choice_repear_view_split.setVisibility(View.GONE);
        } else {
            // A controller is preselected only when exactly one matches (third argument 1); zero
            // or several leave it blank, so the user has to pick one through choice_repear_btn.
            List<Repeater> repeaterList = RepearterDaoImpl.getInstance().findRepeaterByAccount(SharedPreferencesUtils.getInstance().getUserName(), SharedPreferencesUtils.getInstance().getUserName(), 1);
            if (repeaterList != null && repeaterList.size() == 1) {
                choice_repear_value.setText(repeaterList.get(0).getRepeateruuId());
                choice_repear_text_tip.setText(getString(R.string.v_Controller));
                choice_repear_text.setText(repeaterList.get(0).getRepeaterName());
            }
        }
        // On a first setting the save label is hidden and the stored repeater, when it exists
        // locally, is renamed to the name from the intent.
        if (isFirstSetting != null && "1".equals(isFirstSetting)) {
            textview_fragment_right_name.setVisibility(View.INVISIBLE);
            Repeater repeaterX = RepearterDaoImpl.getInstance().findRepeaterByUUid(choice_repear_value.getText().toString(), SharedPreferencesUtils.getInstance().getUserName());
            if (repeaterX != null && !repeaterX.isEmptyRepeater()) {
                repeaterX.setRepeaterName(repeaterName);
                RepearterDaoImpl.getInstance().updateRepeater(repeaterX);
            }
        }
        text_equment_name.setText("");
        text_equment_name.setSelection(text_equment_name.getText().toString().length());
        // Default type "AC" with majortype "infrared"; showOrHideView is not called here, so the
        // rows keep their layout visibility until a type is chosen.
        choice_equtype_value.setText("AC");
        choice_equtype_text_tip.setText(getString(R.string.v_equ_type));
        choice_equtype_text.setText(getString(R.string.v_AirConditioner));
        //默认修改为红外
        majortype = "infrared";

        // These buttons are @ViewComponent fields, so their listeners can only be set after the
        // annotation parser has run.
        btn_addEqu.setOnClickListener(this);
        btn_QRCode.setOnClickListener(this);
        btn_searchbywifi.setOnClickListener(this);
        btn_onekeywifi.setOnClickListener(this);
    }

    /**
     * Chooses which input rows are visible from majortype. "infrared" shows the control code row,
     * "camera" shows the uuid, user, password and add-camera rows and hides btn_searchbywifi, and
     * "zWave" shows the add-equipment row; any other value leaves every row as it is.
     */
    private void showOrHideView() {
        if (majortype.equals("infrared")) {
            view_getcode.setVisibility(View.VISIBLE);
            relativeLayout_getcode.setVisibility(View.VISIBLE);
            view_addequement.setVisibility(View.GONE);
            relativeLayout_addequement.setVisibility(View.GONE);
            view_cammerid.setVisibility(View.GONE);
            relativeLayout_cammerid.setVisibility(View.GONE);
            view_username.setVisibility(View.GONE);
            relativeLayout_username.setVisibility(View.GONE);
            view_userpwd.setVisibility(View.GONE);
            relativeLayout_userpwd.setVisibility(View.GONE);
            view_addcammer.setVisibility(View.GONE);
            relativeLayout_addcammer.setVisibility(View.GONE);
            relativeLayout_onekeywifi.setVisibility(View.GONE);
            view_onekeywifi.setVisibility(View.GONE);
        } else if (majortype.equals("camera")) {
            view_getcode.setVisibility(View.GONE);
            relativeLayout_getcode.setVisibility(View.GONE);
            view_addequement.setVisibility(View.GONE);
            relativeLayout_addequement.setVisibility(View.GONE);
            view_cammerid.setVisibility(View.VISIBLE);
            relativeLayout_cammerid.setVisibility(View.VISIBLE);
            view_username.setVisibility(View.VISIBLE);
            relativeLayout_username.setVisibility(View.VISIBLE);
            view_userpwd.setVisibility(View.VISIBLE);
            relativeLayout_userpwd.setVisibility(View.VISIBLE);
            view_addcammer.setVisibility(View.VISIBLE);
            relativeLayout_addcammer.setVisibility(View.VISIBLE);
            btn_searchbywifi.setVisibility(View.GONE);
            relativeLayout_onekeywifi.setVisibility(View.GONE);
            view_onekeywifi.setVisibility(View.GONE);
        } else if (majortype.equals("zWave")) {
            view_getcode.setVisibility(View.GONE);
            relativeLayout_getcode.setVisibility(View.GONE);
            view_addequement.setVisibility(View.VISIBLE);
            relativeLayout_addequement.setVisibility(View.VISIBLE);
            view_cammerid.setVisibility(View.GONE);
            relativeLayout_cammerid.setVisibility(View.GONE);
            view_username.setVisibility(View.GONE);
            relativeLayout_username.setVisibility(View.GONE);
            view_userpwd.setVisibility(View.GONE);
            relativeLayout_userpwd.setVisibility(View.GONE);
            view_addcammer.setVisibility(View.GONE);
            relativeLayout_addcammer.setVisibility(View.GONE);
            relativeLayout_onekeywifi.setVisibility(View.GONE);
            view_onekeywifi.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        LogUtil.e("requestCode:" + requestCode + " resultCode=" + resultCode + " Intent:" + data);
        if (requestCode == IRemoteConstant.request_code_equmenttype) {//选择设备类型请求码
            if (data == null) {
                return;
            }
            String keytext = data.getStringExtra("keytext");
            String typeValue = data.getStringExtra("value");
            /**控制方式：红外、wifi摄像头、zWave等*/
            majortype = data.getStringExtra("vtype");
            // The chosen control code is cleared when the new mode is not infrared or the type
            // value changes. For example, going from "AC" to "TV" in infrared clears it, while
            // choosing "AC" again keeps it.
            if (!majortype.equals("infrared") || (choice_equtype_value.getText() != null && typeValue != null && !typeValue.equals(choice_equtype_value.getText().toString()))) {
                control_code_hideId.setText("");
                imageview_isselect.setVisibility(View.INVISIBLE);
            }
            choice_equtype_text_tip.setText(getString(R.string.v_equ_type));
            choice_equtype_text.setText(keytext);
            choice_equtype_value.setText(typeValue);

            showOrHideView();
        } else if (requestCode == IRemoteConstant.request_code_repear) {//选择遥控器请求码
            if (data == null) {
                return;
            }
            String keytext = data.getStringExtra("keytext");
            String typeValue = data.getStringExtra("value");
            // Picking a different controller drops the control code chosen for the previous one;
            // picking the same uuid keeps it.
            if (choice_repear_value.getText() != null && typeValue != null && !typeValue.equals(choice_repear_value.getText().toString())) {
                control_code_hideId.setText("");
                imageview_isselect.setVisibility(View.INVISIBLE);
            }
            choice_repear_text_tip.setText(getString(R.string.v_Controller));
            choice_repear_text.setText(keytext);
            choice_repear_value.setText(typeValue);
        } else if (requestCode == IRemoteConstant.request_code_controlcode) {//选择控制码请求码
            if (data == null) {
                return;
            }
            String keytextXX = data.getStringExtra("keytext");
            String typeValue = data.getStringExtra("value");
            // 控制方式相关字段
            productorid = data.getStringExtra("productorid");
            controlmodeid = data.getStringExtra("controlmodeid");
            codeindex = data.getIntExtra("codeindex", -1);
            // The visible label is always reset to the generic prompt and the check mark shows the
            // selection; the returned keytext goes into controlCodeArray instead.
            String keytext = getString(R.string.v_choice_ctrlcode);
            if (RemoteUtils.isEmpty(typeValue)) {
                keytext = getString(R.string.v_choice_ctrlcode);
                imageview_isselect.setVisibility(View.INVISIBLE);
            } else {
                imageview_isselect.setVisibility(View.VISIBLE);
            }
            controlCodeArray = keytextXX;
            control_code_Text.setText(keytext);
            control_code_hideId.setText(typeValue);
        } else if (requestCode == REQUEST_GR_CODE) {//扫二维码请求码
            if (data == null) {
                return;
            }
            String result = data.getStringExtra("result");
            processQrCodeString(result);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Writes the raw scanned text into the camera uuid field without parsing or checking it.
     */
    private void processQrCodeString(String result) {
        LogUtil.e("返回结果为:" + result);
        edittext_cammer_uuid.setText(result);
    }

    /**
     * This must match the REQUEST_GR_CODE branch in onActivityResult.
     */
    private static final int REQUEST_GR_CODE = 9991;

    /**
     * Reached only through message 66666. Two separate getUUID calls give the record's main key
     * and its electrical uuid, and the second one also keys the stored camera credentials.
     */
    private void saveElectricalcammer() {
        KstDialogUtil.getInstance().showProgressDialog(AddEqumentActivityN.this, 0, getString(R.string.v_saveing));
        electrical = new Electrical();
        electrical.setMainKeyId(RemoteUtils.getInstance().getUUID());
        /**电器uuid**/
        electrical.setElectricaluuId(RemoteUtils.getInstance().getUUID());
        /**电器名称(别名)**/
        electrical.setElectricalName(text_equment_name.getText().toString());
        /**电器类型**/
        electrical.setElectricalType(choice_equtype_value.getText().toString());
        // Records that are not Z-Wave always store node id 0.
        electrical.setNuid(0);
        if (control_code_hideId != null && !"".equals(control_code_hideId.getText().toString().trim())) {
            electrical.setControluuId(control_code_hideId.getText().toString());
            electrical.setControlCodeArray(controlCodeArray);
        }
        electrical.setMajortype(majortype);
        // The record is built further and saved only when a controller uuid is present; otherwise
        // only a toast is shown.
        if (!RemoteUtils.isEmpty(choice_repear_value.getText().toString())) {
            electrical.setRepeateruuId(choice_repear_value.getText().toString().trim());
            electrical.setControlmodeid(controlmodeid);
            electrical.setProductorId(productorid);
            electrical.setCodeindex(codeindex);
            electrical.setApplianceuuid(edittext_cammer_uuid.getText().toString());
            // The key combines user and record uuid, for example "cammer_username_<user>_<uuid>",
            // so each camera keeps its own username and password in shared preferences.
            String usernamekey = "cammer_username_" + SharedPreferencesUtils.getInstance().getUserName() + "_" + electrical.getElectricaluuId();
            SharedPreferencesUtils.getInstance().setStringValByKey(usernamekey, edittext_cammer_username.getText().toString());
            String userpwdkey = "cammer_userpwd_" + SharedPreferencesUtils.getInstance().getUserName() + "_" + electrical.getElectricaluuId();
            SharedPreferencesUtils.getInstance().setStringValByKey(userpwdkey, edittext_cammer_passwd.getText().toString());
            electrical.setUserAccount(SharedPreferencesUtils.getInstance().getUserName());
            electrical.setOwnerAccount(SharedPreferencesUtils.getInstance().getUserName());
            // When addElectrical returns false, the progress dialog is removed and a failure
            // dialog is shown, and no sync is requested.
            boolean saveFlag = ElectricalDaoImpl.getInstance().addElectrical(electrical);
            if (saveFlag) {
                // The sync request (message 3) carries the controller only when it is stored locally.
                Repeater repeaterY = RepearterDaoImpl.getInstance().findRepeaterByUUid(choice_repear_value.getText().toString(), SharedPreferencesUtils.getInstance().getUserName());
                if (repeaterY != null && !repeaterY.isEmptyRepeater()) {
                    Message msg = mHandler.obtainMessage();
                    HanderTmpVo handerTmpVo = new HanderTmpVo();
                    handerTmpVo.setElectricalUUid(electrical.getElectricaluuId());
                    handerTmpVo.setIp(repeaterY.getRepeaterIp());
                    handerTmpVo.setMac(repeaterY.getRepeaterMac());
                    handerTmpVo.setRepeaterUUId(repeaterY.getRepeateruuId());
                    msg.what = 3;
                    msg.obj = handerTmpVo;
                    // After a 400 ms delay, message 3 posts the sync request; the progress dialog
                    // stays until message 84, 88 or the 50 s timeout closes it.
                    mHandler.sendMessageDelayed(msg, 400);
                    KstDialogUtil.getInstance().showProgressDialog(AddEqumentActivityN.this, 0, getString(R.string.v_saveing));
                } else {
                    // Without a stored repeater, message 3 goes out with no obj; case 3 casts a
                    // null and still posts the sync.
                    mHandler.sendEmptyMessageDelayed(3, 400);
                }
            } else {
                KstDialogUtil.getInstance().removeDialog(AddEqumentActivityN.this);
                showMessageDialog(context, getString(R.string.t_Prompt), getString(R.string.t_save_fail));
            }
        } else {
            ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.t_pls_choicerrepeater));
        }
    }

    /**
     * Called by the ZwareConfigEvent handler after it has written the node id and type. Each check
     * either shows a toast and returns, or continues; no record is saved until all of them pass.
     */
    private void saveElectricalZware() {
        if (text_equment_name.getText() == null || "".equals(text_equment_name.getText().toString().trim())) {
            ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.t_pls_inputequname));
            return;
        }
        if (choice_equtype_value.getText() == null || "".equals(choice_equtype_value.getText().toString().trim())) {
            ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.t_pls_inputequtype));
            return;
        }
        if (choice_repear_value.getText() == null || "".equals(choice_repear_value.getText().toString().trim())) {
            ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.t_pls_choicerrepeater));
            return;
        }
        // A type value of "0" returns silently, without a toast.
        if (RemoteUtils.isEmpty(choice_equtype_value.getText().toString()) || "0".equals(choice_equtype_value.getText().toString())) {
            return;
        }
        // Names must be unique per account; the first argument is null.
        boolean isExsits = ElectricalDaoImpl.getInstance().isExsitElecName(null, text_equment_name.getText().toString().trim(), SharedPreferencesUtils.getInstance().getUserName());
        if (isExsits) {
            ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.t_exist_name));
        } else {
            //通过socket配置无痕的网络判断
            if (!NetUtil.isNetworkAvailable() || NetUtil.isMobile()) {//网络未连接 或者使用的移动网络
                ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), R.string.settingNotWifi);
                return;
            }
            Repeater repeaterX = RepearterDaoImpl.getInstance().findRepeaterByUUid(choice_repear_value.getText().toString(), SharedPreferencesUtils.getInstance().getUserName());
            // Owner and online checks run only when the controller is stored locally; a controller
            // that is not found skips them.
            if (repeaterX != null && !repeaterX.isEmptyRepeater()) {
                if (!repeaterX.getOwnerAccount().equals(SharedPreferencesUtils.getInstance().getUserName())) {//不为主账号
                    ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.t_not_owner));
                    return;
                }
                if (repeaterX.getStatus() != 1) {//设备离线
                    ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.t_repeater_offline));
                    return;
                }
            }
            electrical = new Electrical();
            electrical.setMainKeyId(RemoteUtils.getInstance().getUUID());
            /**电器uuid**/
            electrical.setElectricaluuId(RemoteUtils.getInstance().getUUID());
            /**电器名称(别名)**/
            electrical.setElectricalName(text_equment_name.getText().toString());
            /**电器类型**/
            electrical.setElectricalType(choice_equtype_value.getText().toString());
            // Integer.parseInt throws on text that is not numeric; the calling subscriber's catch
            // logs the exception, so nothing is saved.
            electrical.setNuid(Integer.parseInt(nuid_code_hideId.getText().toString()));
            electrical.setRepeateruuId(choice_repear_value.getText().toString().trim());
            if (control_code_hideId != null && !"".equals(control_code_hideId.getText().toString().trim())) {
                electrical.setControluuId(control_code_hideId.getText().toString());
                electrical.setControlCodeArray(controlCodeArray);
            }
            electrical.setMajortype(majortype);
            electrical.setControlmodeid(controlmodeid);
            electrical.setProductorId(productorid);
            electrical.setCodeindex(codeindex);
            electrical.setUserAccount(SharedPreferencesUtils.getInstance().getUserName());
            electrical.setOwnerAccount(SharedPreferencesUtils.getInstance().getUserName());
            boolean saveFlag = ElectricalDaoImpl.getInstance().addElectrical(electrical);
            // The sync request and progress dialog happen only when the controller is stored
            // locally; otherwise the record stays saved with no sync.
            if (saveFlag) {
                Repeater repeaterY = RepearterDaoImpl.getInstance().findRepeaterByUUid(choice_repear_value.getText().toString(), SharedPreferencesUtils.getInstance().getUserName());
                if (repeaterY != null && !repeaterY.isEmptyRepeater()) {
                    Message msg = mHandler.obtainMessage();
                    HanderTmpVo handerTmpVo = new HanderTmpVo();
                    handerTmpVo.setElectricalUUid(electrical.getElectricaluuId());
                    handerTmpVo.setIp(repeaterY.getRepeaterIp());
                    handerTmpVo.setMac(repeaterY.getRepeaterMac());
                    handerTmpVo.setRepeaterUUId(repeaterY.getRepeateruuId());
                    msg.what = 3;
                    msg.obj = handerTmpVo;
                    mHandler.sendMessageDelayed(msg, 400);
                    showProgressDialog(context, getString(R.string.t_Prompt), getString(R.string.v_saveing));
                }
            } else {
                showMessageDialog(context, getString(R.string.t_Prompt), getString(R.string.t_save_fail));
            }
        }
    }

    /**
     * Reached from the save label after onClick has already passed the same four checks. The
     * remaining checks (unique name, Wi-Fi, owner, online) each return with a toast.
     */
    private void saveElectricalinfrared() {
        if (text_equment_name.getText() == null || "".equals(text_equment_name.getText().toString().trim())) {
            ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.t_pls_inputequname));
            return;
        }
        if (choice_equtype_value.getText() == null || "".equals(choice_equtype_value.getText().toString().trim())) {
            ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.t_pls_inputequtype));
            return;
        }
        if (choice_repear_value.getText() == null || "".equals(choice_repear_value.getText().toString().trim())) {
            ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.t_pls_choicerrepeater));
            return;
        }
        if (RemoteUtils.isEmpty(control_code_hideId.getText().toString())) {
            ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.t_pls_choicectrlcode));
        } else {

            // Resets the node id text to "0", matching the nuid 0 stored in the record below.
            nuid_code_hideId.setText("0");
            boolean isExsits = ElectricalDaoImpl.getInstance().isExsitElecName(null, text_equment_name.getText().toString().trim(), SharedPreferencesUtils.getInstance().getUserName());
            if (isExsits) {
                ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.t_exist_name));
            } else {
                //通过socket配置无痕的网络判断
                if (!NetUtil.isNetworkAvailable() || NetUtil.isMobile()) {//网络未连接 或者使用的移动网络
                    ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), R.string.settingNotWifi);
                    return;
                }
                Repeater repeaterX = RepearterDaoImpl.getInstance().findRepeaterByUUid(choice_repear_value.getText().toString(), SharedPreferencesUtils.getInstance().getUserName());
                if (repeaterX != null && !repeaterX.isEmptyRepeater()) {
                    if (!repeaterX.getOwnerAccount().equals(SharedPreferencesUtils.getInstance().getUserName())) {//不为主账号
                        ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.t_not_owner));
                        return;
                    }
                    if (repeaterX.getStatus() != 1) {//设备离线
                        ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.t_repeater_offline));
                        return;
                    }
                }
                electrical = new Electrical();
                electrical.setMainKeyId(RemoteUtils.getInstance().getUUID());
                /**电器uuid**/
                electrical.setElectricaluuId(RemoteUtils.getInstance().getUUID());
                /**电器名称(别名)**/
                electrical.setElectricalName(text_equment_name.getText().toString());
                /**电器类型**/
                electrical.setElectricalType(choice_equtype_value.getText().toString());
                electrical.setRepeateruuId(choice_repear_value.getText().toString().trim());
                electrical.setNuid(0);
                if (control_code_hideId != null && !"".equals(control_code_hideId.getText().toString().trim())) {
                    electrical.setControluuId(control_code_hideId.getText().toString());
                    electrical.setControlCodeArray(controlCodeArray);
                }
                electrical.setMajortype(majortype);
                electrical.setControlmodeid(controlmodeid);
                electrical.setProductorId(productorid);
                electrical.setCodeindex(codeindex);
                electrical.setUserAccount(SharedPreferencesUtils.getInstance().getUserName());
                electrical.setOwnerAccount(SharedPreferencesUtils.getInstance().getUserName());
                boolean saveFlag = ElectricalDaoImpl.getInstance().addElectrical(electrical);
                if (saveFlag) {
                    Repeater repeaterY = RepearterDaoImpl.getInstance().findRepeaterByUUid(choice_repear_value.getText().toString(), SharedPreferencesUtils.getInstance().getUserName());
                    if (repeaterY != null && !repeaterY.isEmptyRepeater()) {
                        Message msg = mHandler.obtainMessage();
                        HanderTmpVo handerTmpVo = new HanderTmpVo();
                        handerTmpVo.setElectricalUUid(electrical.getElectricaluuId());
                        handerTmpVo.setIp(repeaterY.getRepeaterIp());
                        handerTmpVo.setMac(repeaterY.getRepeaterMac());
                        handerTmpVo.setRepeaterUUId(repeaterY.getRepeateruuId());
                        msg.what = 3;
                        msg.obj = handerTmpVo;
                        mHandler.sendMessageDelayed(msg, 400);
                        showProgressDialog(context, getString(R.string.t_Prompt), getString(R.string.v_saveing));
                    }
                } else {
                    showMessageDialog(context, getString(R.string.t_Prompt), getString(R.string.t_save_fail));
                }
            }
        }
    }

    /**
     * Builds a request with business id 20013, the id that
     * onAsyncTaskResult(RepeaterResponseEvent) handles. The client request id is the short
     * produced from XEncryptByteUtil's request bytes. The handler then receives message 1 carrying
     * only the electrical uuid.
     */
    private void writeRepeaterSystemConfig(HanderTmpVo handerTmpVo) {//初始化无痕设置参数
        RepeaterRequestEvent repeaterRequestEvent = new RepeaterRequestEvent();
        repeaterRequestEvent.setClientRequestId(TLVParseUtils.getInstance().byteArrayToShort(XEncryptByteUtil.getInstance().getClientRequestUUID()));
        repeaterRequestEvent.setNewMouleIp(handerTmpVo.getIp());
        repeaterRequestEvent.setMac(handerTmpVo.getMac());
        /**电器唯一键**/
        repeaterRequestEvent.setElectricaluuId(handerTmpVo.getElectricalUUid());
        repeaterRequestEvent.setRepeaterUuid(handerTmpVo.getRepeaterUUId());
        repeaterRequestEvent.setRequestBusinessId(20013);
        Message msg = mHandler.obtainMessage();
        msg.what = 1;
        msg.obj = repeaterRequestEvent.getElectricaluuId();
        mHandler.sendMessage(msg);
    }

    @Subscriber
    public void onAsyncTaskResult(final RepeaterResponseEvent event) {
        try {
            LogUtil.e(getClass().getSimpleName() + "onAsyncTaskResult接收到反馈" + ":" + event);
            if (event != null) {
                if (event.getRequestBusinessId() != 20013 && isListenerEvent(event.getRequestBusinessId())) {
                    return;
                }
                // The listener map is keyed by the decimal id string, for example "20013".
                listenerMap.remove(String.valueOf(event.getRequestBusinessId()));
                closeMessageDialog();
                closeProgressDialog(context);
                switch (event.getRequestBusinessId()) {
                    case 20013://操作电器唯一id结果
                        ResultCheckVo resultCheckVoX = TLVParseUtils.getInstance().getSocketResult((short[]) event.getResponseData(), event.getResponseDataLen(), event.getResponseCode(), event.getResponseMessage() + ":" + event.getConnectStatus().getConnectStatusStr());
                        // Success needs both response code 1 and tag1 0; anything else, including
                        // a null parse result, sends message 2 with the same uuid.
                        if (resultCheckVoX != null && resultCheckVoX.getResponseCode() == 1 && resultCheckVoX.getTag1() == 0) {//初始化电器唯一标识成功
                            Message msg = mHandler.obtainMessage();
                            msg.what = 1;
                            msg.obj = event.getElectricaluuId();
                            mHandler.sendMessage(msg);
                        } else {//初始化电器唯一标识失败
                            Message msg = mHandler.obtainMessage();
                            msg.what = 2;
                            msg.obj = event.getElectricaluuId();
                            mHandler.sendMessage(msg);
                        }
                        break;
                }
            }
        } catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
        }
    }

    @Override
    public void onClick(View v) {
        // Sends each control to its action: chooser buttons open child screens, the title labels
        // go back or save, and the bottom buttons start Z-Wave inclusion or a QR scan.
        int i = v.getId();
        if (i == R.id.choice_equmenttype_btn) {//选择设备类型
            // The choice comes back in onActivityResult under request_code_equmenttype and sets
            // majortype and the type value.
            Intent intent = new Intent(context, EqumentTypeActivityN.class);
            startActivityForResult(intent, IRemoteConstant.request_code_equmenttype);
            overridePendingTransition(R.anim.text_slide_in_right, R.anim.text_slide_out_left);
        } else if (i == R.id.choice_repear_btn) {//选择遥控器
            Intent intentX = new Intent(context, RepearChoiceActivity.class);
            startActivityForResult(intentX, IRemoteConstant.request_code_repear);
            overridePendingTransition(R.anim.text_slide_in_right, R.anim.text_slide_out_left);
        } else if (i == R.id.config_contrlcode_btn) {//选择控制码
            // When a module uuid came with the intent, the controller is fixed and the owner and
            // Wi-Fi checks are skipped; otherwise the selected controller must pass them.
            if (moduleUUID != null && !"".equalsIgnoreCase(moduleUUID)) {
                // The name is required at this point only on a first setting; a device type is
                // required in both cases.
                if (isFirstSetting != null && "1".equals(isFirstSetting)) {
                    if (RemoteUtils.isEmpty(text_equment_name.getText().toString())) {
                        ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.t_pls_inputequname));
                        return;
                    }
                }
                if (choice_equtype_value.getText() == null || "".equalsIgnoreCase(choice_equtype_value.getText().toString())) {
                    ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.t_pls_inputequtype));
                    return;
                }
                Intent intentY = new Intent(context, ChoiceContrlCodeActivityN.class);
                // The address from the intent takes priority; otherwise the stored repeater's mac,
                // IP and SSID are sent when the repeater exists.
                if (mac != null && !"".equalsIgnoreCase(mac)) {//通过socket获取的设备(已连接)
                    intentY.putExtra("mac", mac);
                    intentY.putExtra("moduelIp", moduelIp);
                    intentY.putExtra("wifiSsId", wifiSsId);
                } else {
                    Repeater repeater = RepearterDaoImpl.getInstance().findRepeaterByUUid(choice_repear_value.getText().toString(), SharedPreferencesUtils.getInstance().getUserName());
                    if (repeater != null && !repeater.isEmptyRepeater()) {
                        intentY.putExtra("mac", repeater.getRepeaterMac());
                        intentY.putExtra("moduelIp", repeater.getRepeaterIp());
                        intentY.putExtra("wifiSsId", repeater.getWifiSsId());
                    }
                }
                // getText() passes a CharSequence extra, not a String.
                intentY.putExtra("deviceType", choice_equtype_value.getText());
                intentY.putExtra("repeaterUUID", moduleUUID);
                intentY.putExtra("isFirstSetting", isFirstSetting);
                intentY.putExtra("equmentName", text_equment_name.getText().toString());
                intentY.putExtra("repeaterName", repeaterName);


                // 控制方式相关字段
                intentY.putExtra("productorid", productorid);
                intentY.putExtra("controlmodeid", controlmodeid);
                // The codeindex extra has a different type depending on the case: Integer -1 when
                // no code is selected, otherwise the String code value. The other branch passes
                // the int field codeindex.
                intentY.putExtra("codeindex", RemoteUtils.isEmpty(control_code_hideId.getText().toString()) ? -1 : control_code_hideId.getText().toString());

                startActivityForResult(intentY, IRemoteConstant.request_code_controlcode);
                overridePendingTransition(R.anim.text_slide_in_right, R.anim.text_slide_out_left);
            } else {
                if (isFirstSetting != null && "1".equals(isFirstSetting)) {
                    if (RemoteUtils.isEmpty(text_equment_name.getText().toString())) {
                        ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.t_pls_inputequname));
                        return;
                    }
                }
                if (choice_equtype_value.getText() == null || "".equalsIgnoreCase(choice_equtype_value.getText().toString())) {
                    ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.t_pls_inputequtype));
                    return;
                }
                if (choice_repear_value.getText() == null || "".equals(choice_repear_value.getText().toString().trim())) {
                    ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.t_pls_choicerrepeater));
                    return;
                }
                Repeater repeater = RepearterDaoImpl.getInstance().findRepeaterByUUid(choice_repear_value.getText().toString(), SharedPreferencesUtils.getInstance().getUserName());
                if (repeater != null && !repeater.isEmptyRepeater()) {
                    if (!repeater.getOwnerAccount().equals(SharedPreferencesUtils.getInstance().getUserName())) {//不为主账号
                        ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.t_not_owner));
                        return;
                    }
                    // Blocks when the repeater's network value is 1 or the phone's current SSID
                    // differs from the SSID stored for the controller.
                    if (repeater.getNetwork() == 1 || !repeater.getWifiSsId().equals(RemoteUtils.getInstance().getSSid())) {
                        ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), R.string.settingNotWifi);
                        return;
                    }
                }
                Intent intentY = new Intent(context, ChoiceContrlCodeActivityN.class);
                if (mac != null && !"".equalsIgnoreCase(mac)) {//通过socket获取的设备(已连接)
                    intentY.putExtra("mac", mac);
                    intentY.putExtra("moduelIp", moduelIp);
                } else {
                    if (repeater != null && !repeater.isEmptyRepeater()) {
                        intentY.putExtra("mac", repeater.getRepeaterMac());
                        intentY.putExtra("moduelIp", repeater.getRepeaterIp());
                    }
                }
                intentY.putExtra("deviceType", choice_equtype_value.getText());
                intentY.putExtra("repeaterUUID", choice_repear_value.getText());
                intentY.putExtra("isFirstSetting", isFirstSetting);
                intentY.putExtra("equmentName", text_equment_name.getText().toString());
                intentY.putExtra("repeaterName", repeaterName);
                // 控制方式相关字段
                intentY.putExtra("productorid", productorid);
                intentY.putExtra("controlmodeid", controlmodeid);
                intentY.putExtra("codeindex", codeindex);
                startActivityForResult(intentY, IRemoteConstant.request_code_controlcode);
                overridePendingTransition(R.anim.text_slide_in_right, R.anim.text_slide_out_left);
            }
        } else if (i == R.id.image_fragment_top_back) {//退出时候保存或者检查
            // Also reached from onBackPressed, so both ways of leaving behave the same.
            backSaveRepeaterName();
        } else if (i == R.id.textview_fragment_right_name) {//保存或者检查
            // The save label works differently for each majortype: infrared saves directly, zWave
            // only shows a hint, and camera validates and then saves through message 66666.
            if (majortype.equals("infrared")) {
                if (text_equment_name.getText() == null || "".equals(text_equment_name.getText().toString().trim())) {
                    ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.t_pls_inputequname));
                    return;
                }
                if (choice_equtype_value.getText() == null || "".equals(choice_equtype_value.getText().toString().trim())) {
                    ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.t_pls_inputequtype));
                    return;
                }
                if (choice_repear_value.getText() == null || "".equals(choice_repear_value.getText().toString().trim())) {
                    ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.t_pls_choicerrepeater));
                    return;
                }
                if (RemoteUtils.isEmpty(control_code_hideId.getText().toString())) {
                    ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.t_pls_choicectrlcode));
                    return;
                } else {
                    saveElectricalinfrared();
                }
            } else if (majortype.equals("zWave")) {
                // Z-Wave devices are saved only after inclusion through btn_addEqu.
                ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.t_pls_clickaddbtn));
            } else if (majortype.equals("camera")) {//保存并检查 摄像头
                if (choice_equtype_value.getText().toString() == null || "".equals(choice_equtype_value.getText().toString().trim())) {
                    ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.t_pls_inputequtype));
                    return;
                }
                // The controller check here applies only when the account has non-virtual
                // controllers; the check before saving still requires a non-empty controller
                // value.
                if (allRepeater != null && allRepeater.size() > 0) {
                    if (choice_repear_value.getText() == null || "".equals(choice_repear_value.getText().toString().trim())) {
                        ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.t_pls_choicerrepeater));
                        return;
                    }
                }
                if (text_equment_name.getText() == null || "".equals(text_equment_name.getText().toString().trim())) {
                    ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.t_pls_inputequname));
                    return;
                }
                boolean isExsits = ElectricalDaoImpl.getInstance().isExsitElecName(null, text_equment_name.getText().toString().trim(), SharedPreferencesUtils.getInstance().getUserName());
                if (isExsits) {
                    ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.t_exist_name));
                } else {
                    if (!NetUtil.isNetworkAvailable() || NetUtil.isMobile()) {//网络未连接 或者使用的移动网络
                        ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), R.string.settingNotWifi);
                        return;
                    }
                    Repeater repeaterX = RepearterDaoImpl.getInstance().findRepeaterByUUid(choice_repear_value.getText().toString(), SharedPreferencesUtils.getInstance().getUserName());
                    if (repeaterX != null && !repeaterX.isEmptyRepeater()) {
                        if (!repeaterX.getOwnerAccount().equals(SharedPreferencesUtils.getInstance().getUserName())) {//不为主账号
                            ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.t_not_owner));
                            return;
                        }
                        // Status 1 counts as online; any other status stops the save.
                        if (repeaterX.getStatus() != 1) {
                            ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.t_repetearnotonline));
                            return;
                        }
                    }
                    if (RemoteUtils.isEmpty(choice_repear_value.getText().toString())) {
                        ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.t_pls_choicerrepeater));
                    } else {
                        // Message 66666 removes this dialog and calls saveElectricalcammer, which
                        // shows its own saving dialog.
                        KstDialogUtil.getInstance().showProgressDialog(AddEqumentActivityN.this, 0, "");
                        mHandler.sendEmptyMessage(66666);
                    }
                }
            }
        } else if (i == R.id.btn_addEqu) {
            // Runs all checks and then starts inclusion in the cintf service.
            addZwareEqument(false);
        } else if (i == R.id.btn_addEqu_test) {
            // The test variant runs the same checks and returns before the service is started.
            addZwareEqument(true);
        } else if (i == R.id.btn_QRCode) {
            // The scan result returns under REQUEST_GR_CODE and fills the camera uuid field.
            Intent intent2 = new Intent(context, CaptureActivity.class);
            startActivityForResult(intent2, REQUEST_GR_CODE);
        }
    }

    /**
     * Unlike the save methods, this stops when the controller is not stored locally, because the
     * service needs that repeater's IP.
     */
    private void addZwareEqument(boolean isTest) {
        if (RemoteUtils.isEmpty(text_equment_name.getText().toString())) {
            ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.t_pls_inputequname));
            return;
        }

        if (RemoteUtils.isEmpty(choice_equtype_value.getText().toString())) {
            ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.t_pls_inputequtype));
            return;
        }
        if (RemoteUtils.isEmpty(choice_repear_value.getText().toString())) {
            ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.t_pls_choicerrepeater));
            return;
        }
        Repeater repeater = RepearterDaoImpl.getInstance().findRepeaterByUUid(choice_repear_value.getText().toString(), SharedPreferencesUtils.getInstance().getUserName());
        if (repeater != null && !repeater.isEmptyRepeater()) {
            if (!repeater.getOwnerAccount().equals(SharedPreferencesUtils.getInstance().getUserName())) {//不为主账号
                ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.t_not_owner));
                return;
            }
            if (repeater.getNetwork() == 1 || !repeater.getWifiSsId().equals(RemoteUtils.getInstance().getSSid())) {
                ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), R.string.settingNotWifi);
                return;
            }
        } else {
            ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.t_pls_choicerrepeater));
            return;
        }

        // Returning here leaves oldNuid untouched and starts no service.
        if (isTest) {
            return;
        }
        // Clears any node id left from an earlier run so that a stale value is not deleted when
        // this add finishes.
        oldNuid = -1;
        Intent zwareService = new Intent(context, cintf.class);
        zwareService.setAction(cintf.ZWARE_ACTION);
        zwareService.putExtra("optType", cintf.ZWARE_OPT_TYPE_ADD);
        zwareService.putExtra("ipaddr", repeater.getRepeaterIp());

        // Node ids of this controller's Z-Wave records are sent as bytes. The cast keeps only the
        // low 8 bits: 200 becomes -56 and 300 becomes 44.
        List<Electrical> listElectrical = ElectricalDaoImpl.getInstance().findZwareElectricalByUuId(repeater.getRepeateruuId(), SharedPreferencesUtils.getInstance().getUserName());
        byte[] alloldnuid = new byte[listElectrical.size()];
        for (int i = 0; i < listElectrical.size(); i++) {
            LogUtil.e("====nuid=" + listElectrical.get(i).getNuid());
            alloldnuid[i] = (byte) listElectrical.get(i).getNuid();
            LogUtil.e("===转换nuidxxxx==" + alloldnuid[i]);
        }
        zwareService.putExtra("oldnuid", alloldnuid);
        // The progress dialog stays until ZwareConfigEvent replaces it with step texts or closes
        // it.
        KstDialogUtil.getInstance().showProgressDialog(this, 0, getString(R.string.t_addequing_tip));
        startService(zwareService);
    }

    /*** 按nuid删除本地设备 ***/
    private void deleteLocalElec(int oldNuidX) {
        // Only positive node ids are deleted, so the -1 sentinel and 0 never remove anything;
        // deletion is limited to the account and the currently shown controller uuid.
        if (oldNuidX > 0)
            ElectricalDaoImpl.getInstance().deleteElectricalByNuid(SharedPreferencesUtils.getInstance().getUserName(), choice_repear_value.getText().toString(), oldNuidX);
    }

    /**
     * On a first setting, message 33 requests a sync and a fallback finishes the screen after
     * 60000 ms. Message 88 finishes sooner and clears that runnable, and message 84 also clears it
     * through removeCallbacksAndMessages, which leaves the screen open. Otherwise the screen
     * finishes immediately.
     */
    private void backSaveRepeaterName() {
        if (isFirstSetting != null && "1".equals(isFirstSetting)) {
            mHandler.sendEmptyMessage(33);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    LogUtil.e("超时");
                    AddEqumentActivityN.this.finish();
                    overridePendingTransition(R.anim.text_slide_in_right, R.anim.text_slide_out_left);
                }
            }, 60000);
        } else {
            finish();
            overridePendingTransition(R.anim.text_slide_in_right, R.anim.text_slide_out_left);
        }
    }

    @Override
    public void onBackPressed() {
        backSaveRepeaterName();
    }

    @Override
    protected void onStart() {
        // onCreate already holds the lock, so the first onStart skips acquire; later starts take
        // it again after onStop released it.
        super.onStart();
        if (mWakeLock != null && !mWakeLock.isHeld()) {
            mWakeLock.acquire();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Checking isHeld first avoids releasing a lock that is not held.
        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
        }
    }

    protected void doDestroy() {

    }

    /**
     * The tag matches the LocalSyncNotEvent posted by messages 3 and 33. Success maps to 88 and
     * failure to 84 carrying the result code.
     */
    @Subscriber(tag = "add_equment")
    public synchronized void onAsyncTaskResult(final LocalSyncDoneEvent event) {
        try {
            LogUtil.e("返回:" + event);
            if (event.isSuccess()) {
                mHandler.sendEmptyMessage(88);
            } else {
                mHandler.obtainMessage(84, event.getResultCode()).sendToTarget();
            }
        } catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
        }

    }

    @Subscriber
    public synchronized void onAsyncTaskResult(ZwareConfigEvent event) {
        try {
            LogUtil.e("--->>" + event);
            String optType = event.getOptType();
            if (optType != null && optType.equals(cintf.ZWARE_OPT_TYPE_ADD)) {
                if (event.getResultCode() == 5) {
                    KstDialogUtil.getInstance().removeDialog(context);
                    showProgressDialogNewNotClose(context, "", getString(R.string.t_addequing_init));
                } else if (event.getResultCode() == 4) {
                    KstDialogUtil.getInstance().removeDialog(context);
                    showProgressDialogNewNotClose(context, "", getString(R.string.t_addequing_step2));
                    // Code 4 reports an existing node id; it is remembered so that the local
                    // record with that id can be deleted when the add ends.
                    oldNuid = event.getNuid();
                    LogUtil.e("XXXX删除本地nuid=" + event.getNuid());
                } else if (event.getResultCode() == cintf.DEFALUT_CODE) {//正常通知
                    KstDialogUtil.getInstance().removeDialog(context);
                    showProgressDialogNewNotClose(context, "", getString(R.string.t_addequing_step1));
                } else if (event.getResultCode() == 1) {
                    closeProgressDialogNew();
                    // Type 0xFF (255) is rejected as unsupported, and any remembered node id is
                    // deleted first.
                    if (event.getType() == 0XFF) {//设备类型不在范围写的设备
                        closeProgressDialogNew();
                        KstDialogUtil.getInstance().removeDialog(context);
                        if (oldNuid != -1) {
                            deleteLocalElec(oldNuid);
                        }
                        closeProgressDialogNew();
                        KstDialogUtil.getInstance().removeDialog(context);
                        showMessageDialog(context, getString(R.string.t_error_tip), getString(R.string.t_equ_notsupport));
                    } else if (event.getNuid() == 0) {
                        ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.t_add_fail));
                        if (oldNuid != -1) {
                            deleteLocalElec(oldNuid);
                        }
                        closeProgressDialogNew();
                        KstDialogUtil.getInstance().removeDialog(context);
                    } else {//添加到控制码成功
                        if (event.getNuid() != -1) {
                            // The new node id is written first so that saveElectricalZware can
                            // parse it.
                            nuid_code_hideId.setText(String.valueOf(event.getNuid()));
                            if (oldNuid != -1) {
                                deleteLocalElec(oldNuid);
                            }
                            // The type is compared as a decimal string, so type 37 matches only an
                            // array entry "37"; with no match nothing is saved and an error dialog
                            // is shown.
                            String[] driveValue = getResources().getStringArray(R.array.devicetype_ir_value);
                            boolean isZwareType = false;
                            for (String v : driveValue) {
                                if (v != null && v.equals(String.valueOf(event.getType()))) {
                                    isZwareType = true;
                                    break;
                                }
                            }
                            if (!isZwareType) {
                                KstDialogUtil.getInstance().removeDialog(context);
                                showMessageDialog(context, getString(R.string.t_error_tip), getString(R.string.t_equtype_notok));
                                return;
                            }
                            // Replaces the screen's chosen type with the type the node reported
                            // before saving.
                            choice_equtype_value.setText(String.valueOf(event.getType()));
                            saveElectricalZware();
                        } else {
                            nuid_code_hideId.setText(String.valueOf(event.getNuid()));
                            if (oldNuid != -1) {
                                deleteLocalElec(oldNuid);
                            }
                            KstDialogUtil.getInstance().removeDialog(context);
                            showMessageDialog(context, getString(R.string.t_error_tip), getString(R.string.t_equtype_notok));
                        }
                    }
                }
            } else if (optType != null && optType.equals(cintf.ZWARE_OPT_TYPE_DEL)) {
                // A delete report only remembers the node id; the matching local record is removed
                // when the next add ends.
                oldNuid = event.getNuid();
                LogUtil.e("删除本地nuid=" + event.getNuid());
            } else if (optType != null && optType.equals(cintf.ZWARE_OPT_TYPE_DEFAULT)) {
                // The reset result code is shown after the toast text.
                ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.t_reset_returncode) + event.getResultCode());
                KstDialogUtil.getInstance().removeDialog(context);
            }
        } catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        doDestroy();
        LogUtil.ee("=============ondestory()");
        // Unregisters before the dialog cleanup so that no event arrives at a destroyed screen.
        EventBus.getDefault().unregister(this);
        closeProgressDialogNew();
        try {
            if (mWakeLock != null) {
                // onStop has usually already released the lock; with reference counting off, this
                // second release does not throw for a lock that is not held.
                mWakeLock.setReferenceCounted(false);
                mWakeLock.release();
                mWakeLock = null;
            }
        } catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
        }
    }


    /**
     * Shows a MessageDialog with an empty title, unlike the three-argument showMessageDialog that
     * the save and event paths call.
     */
    private void showMessageDialog(String conten) {
        new MessageDialog(this).createDialog("", conten).show();
    }

    @Override
    public void finish() {
        // Hides the keyboard and the popup before the window goes away.
        hideKeyBoard(getWindow().getDecorView());
        if (popupclassWindow != null) {
            popupclassWindow.dismiss();
        }
        if (mHandler != null) {
            // Clearing the queue 600 ms later lets the EqumentChangeEvent that messages 88 and 488
            // post after 500 ms still be delivered.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    LogUtil.e(getClass().getSimpleName() + " on finish() > remoteCallBackAndMessages ");
                    mHandler.removeCallbacksAndMessages(null);
                }
            }, 600);
        }
        doDestroy();
        super.finish();
    }

    /**
     * Screen wake lock; see onCreate, onStart, onStop and onDestroy for when it is held.
     */
    private PowerManager.WakeLock mWakeLock;
    /**
     * WeakHandlerO holds the activity weakly; when getWeakRefObject() returns null, the message is
     * logged and dropped.
     */
    private Handler mHandler = new WeakHandlerO(this) {
        @Override
        public void handleMessage(Message message) {
            if (getWeakRefObject() == null) {
                LogUtil.e("####finish   message=" + message.toString());
                return;
            }
            LogUtil.e("msg.what====" + message.what);
            if (message != null) {
                switch (message.what) {
                    case 3: {//保存到本地后请求同步
                        // Posts the sync with the "add_equment" tag and arms a 50000 ms timeout
                        // toast; the result messages 84 and 88 cancel it through
                        // removeCallbacksAndMessages.
                        HanderTmpVo obj = (HanderTmpVo) message.obj;
                        EventBus.getDefault().post(new LocalSyncNotEvent(true, "add_equment"));
                        mHandler.postDelayed(new Runnable() {
                            public void run() {
                                closeProgressDialogNew();
                                closeMessageDialog();
                                ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.t_opttimeout));
                            }
                        }, 50000);
                        break;
                    }
                    case 33: {//返回时请求同步
                        // Same sync and timeout as case 3, sent when leaving a first setting.
                        EventBus.getDefault().post(new LocalSyncNotEvent(true, "add_equment"));
                        mHandler.postDelayed(new Runnable() {
                            public void run() {
                                closeProgressDialogNew();
                                closeMessageDialog();
                                ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.t_opttimeout));
                            }
                        }, 50000);
                        break;
                    }
                    case 84: {//(失败 )
                        // Clears every pending message and runnable, including the 50 s timeout
                        // and the 60 s finish fallback.
                        mHandler.removeCallbacksAndMessages(null);
                        closeProgressDialogNew();
                        closeMessageDialog();
                        KstDialogUtil.getInstance().removeDialog(new WeakReference<>(context).get());
                        // String.valueOf turns a null obj into "null", which matches no special
                        // code.
                        String errorCode = String.valueOf(message.obj);
                        // The conflict code keeps the saved record and lets the user choose how to
                        // resolve it in synRepeaterConfirm; any other code deletes the record
                        // below.
                        if (errorCode != null && "10220".equals(errorCode)) {
                            synRepeaterConfirm(errorCode);
                            return;
                        }
                        ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), IRemoteConstant.getErrorCodeMsg(errorCode));
                        if (electrical != null) {
                            ElectricalDaoImpl.getInstance().deleteElectricalByElecUuId(electrical.getElectricaluuId(), SharedPreferencesUtils.getInstance().getUserName());
                        }
                        break;
                    }
                    case 88: {//成功
                        // Clears the pending timeouts, then posts the change event 500 ms later so
                        // that it still fires after finish().
                        mHandler.removeCallbacksAndMessages(null);
                        closeProgressDialogNew();
                        closeMessageDialog();
                        mHandler.postDelayed(new Runnable() {
                            public void run() {
                                EventBus.getDefault().post(new EqumentChangeEvent());
                            }
                        }, 500);
                        finish();
                        overridePendingTransition(R.anim.text_slide_in_right, R.anim.text_slide_out_left);
                        break;
                    }
                    // Same cleanup and rollback as case 84, but without the conflict dialog.
                    case 484: {//同步确认失败
                        mHandler.removeCallbacksAndMessages(null);
                        closeProgressDialogNew();
                        closeMessageDialog();
                        KstDialogUtil.getInstance().removeDialog(new WeakReference<>(context).get());
                        ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), IRemoteConstant.getErrorCodeMsg(String.valueOf(message.obj)));
                        if (electrical != null) {
                            ElectricalDaoImpl.getInstance().deleteElectricalByElecUuId(electrical.getElectricaluuId(), SharedPreferencesUtils.getInstance().getUserName());
                        }
                        break;
                    }
                    // Success after a confirm sync; it finishes exactly like case 88.
                    case 488: {//同步确认成功
                        mHandler.removeCallbacksAndMessages(null);
                        closeProgressDialogNew();
                        closeMessageDialog();
                        KstDialogUtil.getInstance().removeDialog(new WeakReference<>(context).get());
                        mHandler.postDelayed(new Runnable() {
                            public void run() {
                                EventBus.getDefault().post(new EqumentChangeEvent());
                            }
                        }, 500);
                        finish();
                        overridePendingTransition(R.anim.text_slide_in_right, R.anim.text_slide_out_left);
                        break;
                    }
                    // Reached when neither 484 nor 488 arrives within 50 s of a confirm sync; the
                    // saved record is kept.
                    case 7778: {//同步超时
                        mHandler.removeCallbacksAndMessages(null);
                        closeProgressDialogNew();
                        closeMessageDialog();
                        KstDialogUtil.getInstance().removeDialog(new WeakReference<>(context).get());
                        ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.t_sync_timeout));
                        break;
                    }
                    // Case 8888 updates the camera uuid field. removeMessages drops
                    // any further 66666 still queued, so the camera record is saved once per
                    // pending request.
                    case 66666:
                        KstDialogUtil.getInstance().removeDialog(AddEqumentActivityN.this);
                        saveElectricalcammer();
                        mHandler.removeMessages(66666);
                        break;
                    // obj is converted with String.valueOf, so a null obj shows "null" in the uuid
                    // field.
                    case 8888: {//选择摄像头did
                        if (popupclassWindow != null && popupclassWindow.isShowing()) {
                            popupclassWindow.dismiss();
                        }
                        String didno = String.valueOf(message.obj);
                        LogUtil.e("选择了didno=" + didno);
                        edittext_cammer_uuid.setText(didno);
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    };
}
