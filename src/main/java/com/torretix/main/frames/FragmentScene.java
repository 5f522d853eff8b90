/*
 * Shows the current account's scenes in a grid and runs a tapped scene by sending each device
 * command either straight to the device's gateway on the same Wi-Fi or through the server's
 * forwarding endpoint. Scenes load from SceneEntityDaoImpl on a worker thread, and reflushUI then
 * appends the alarm and add tiles and rebinds the adapter. doExecScene turns the scene's items
 * into X2ExecScenceVo steps, and toExecScenceBusi schedules them on the handler at growing delays,
 * with results coming back as tagged bus events. The handler's message codes drive the popups,
 * progress dialogs, delete syncs and timeouts, plus a step-by-step runner whose state sits in
 * dosceneIndex, isExecSceneing and sceneItemList.
 */
package com.torretix.main.frames;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torretix.main.BaseApplication;
import com.torretix.main.R;
import com.torretix.main.adapter.SceneGridAdapter;
import com.torretix.main.bus.ArmStatusChangeEvent;
import com.torretix.main.bus.ConfigSyncDoneEvent;
import com.torretix.main.bus.EventBus;
import com.torretix.main.bus.LocalSyncDoneEvent;
import com.torretix.main.bus.LocalSyncEvent;
import com.torretix.main.bus.LocalSyncNotEvent;
import com.torretix.main.bus.ReloadChangeTabEvent;
import com.torretix.main.bus.RepeaterChangeEvent;
import com.torretix.main.bus.RepeaterRequestEvent;
import com.torretix.main.bus.RepeaterResponseEvent;
import com.torretix.main.constant.IRemoteConstant;
import com.torretix.main.dao.ElectricalDaoImpl;
import com.torretix.main.dao.LocalSyncEntityDaoImpl;
import com.torretix.main.dao.RepearterDaoImpl;
import com.torretix.main.dao.SceneEntityDaoImpl;
import com.torretix.main.dao.ShareConfigDaoImpl;
import com.torretix.main.domain.Electrical;
import com.torretix.main.domain.LocalSyncEntity;
import com.torretix.main.domain.Repeater;
import com.torretix.main.domain.SceneEntity;
import com.torretix.main.domain.SceneItemEntity;
import com.torretix.main.domain.ShareConfigEntity;
import com.torretix.main.kstTool.KstDialogUtil;
import com.torretix.main.kstTool.WeakHandler;
import com.torretix.main.pojo.ResultCheckVo;
import com.torretix.main.pojo.X2ExecScenceVo;
import com.torretix.main.pojo.X2HttpResultVo;
import com.torretix.main.pojo.X2LoginResultVo;
import com.torretix.main.pojo.X2ResultVo;
import com.torretix.main.task.KstThreadO;
import com.torretix.main.task.TaskItemO;
import com.torretix.main.task.TaskObjectListener;
import com.torretix.main.tlv.TLVParseUtils;
import com.torretix.main.tlv.TLVServiceImpl;
import com.torretix.main.ui.AddOrEditSceneActivity;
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
import com.torretix.main.view.MessageDialog;
import com.torretix.main.view.RemoteProgressDialog;

import java.lang.ref.WeakReference;
import java.net.HttpCookie;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

/**
 * Implementing View.OnClickListener covers only the close and cancel ids of the remote-password
 * popup; those buttons also carry inner listeners that do the same dismissal. Worker threads and
 * network callbacks in this class post a message code to hander rather than touching views
 * themselves.
 */
public class FragmentScene extends Fragment implements View.OnClickListener {
    private GridView mGridView;
    private SceneGridAdapter sceneGridAdapter = null;
    private List<SceneEntity> sceneList = null;
    /**
     * Page number handed to getSceneEntityGridList; the loader reads every scene of the account
     * whatever page it receives, so this value does not change what is shown.
     */
    private int currentpage = 1;
    private int totalpage;
    private String repeateruuId;
    /**
     * Starts at 1111 and is read only by case 99, which shows the running dialog when dosceneNum +
     * 1 is at most sceneItemListSize. With the start value that needs a sceneItemListSize of 1112
     * or more: 1112 shows the dialog and 1111 does not.
     */
    private AtomicInteger dosceneNum = new AtomicInteger(1111);
    /**
     * Position in sceneItemList of the next item for the 300001/300002 runner. doExecScene and a
     * tap without network reset it to 0, and cases 999999998 and 300001 move it forward by one per
     * item.
     */
    private AtomicInteger dosceneIndex = new AtomicInteger(0);
    /**
     * Runner state read by 300001 and 300002: 0 not started, 1 a command is out, 2 the last item
     * finished so the next may go, 3 failed or timed out. Only 0 and 2 let 300001 send. While it
     * is 0 or 1, 300002 reposts itself with no delay until a message such as 7, 8, 999999998 or
     * 999999999 moves it to 2 or 3.
     */
    private AtomicInteger isExecSceneing = new AtomicInteger(0);

    /**
     * doExecScene fills it from the database and clears it once the items are turned into steps.
     * The 300001/300002 runner reads it by dosceneIndex and treats an index at or past its size as
     * the end of the scene.
     */
    private List<SceneItemEntity> sceneItemList = new ArrayList<SceneItemEntity>();
    /**
     * Steps built by doExecScene for toExecScenceBusi. While it holds steps, a typed password
     * (case 1666) reruns toExecScenceBusi; when it is empty, case 1666 falls back to
     * forwardControlCode. The scence_end subscriber, onDestroy and onDetach clear it.
     */
    private List<X2ExecScenceVo> listX2ExecScenceVo = new ArrayList<X2ExecScenceVo>();
    private PopupWindow simplePopup;
    private View simple_popupView = null;
    private ImageButton imgbtn_close_;
    private TextView textview_syc_tip;
    private EditText edittext_name;
    private Button confrim_btn_cancel;
    private Button confrim_btn_ok;
    private MessageDialog messageDialog;

    /**
     * METHOD_POST is the constant toExecScenceBusi passes when it builds its forwarding request;
     * setenablestatus and forwardControlCode use the constant on OKHttpXClientUtil instead.
     */
    public int METHOD_GET = 1;
    public int METHOD_POST = 2;
    public final int NET_SUCCESS = 1;
    /**
     * The one progress dialog this fragment shows. showProgressDialogNew reuses it while it is on
     * screen, closeProgressDialogNew dismisses it and sets it back to null, and showProgressDialog
     * replaces it with a new one every time.
     */
    private RemoteProgressDialog pbDialog;
    /**
     * Business ids of requests awaiting a reply, keyed by the id's decimal string. One key stands
     * for every request with that id, so the first
     * request_business_send_scene_control_to_fragmentscene reply removes it even while more such
     * requests are still out.
     */
    public HashMap listenerMap = new HashMap<>();
    private PopupWindow remotepwdPopup;
    private ImageButton remotepwd_close_;
    private EditText text_remotepwd_name;
    private Button remotepwd_btn_cancel;
    private Button remotepwd_btn_ok;
    private View remotepwd_popupView = null;

    /**
     * Case 1666 sets it to 1 once a password has been typed. forwardControlCode uses the typed
     * remotepwd_value instead of the gateway's stored password only while this is 1 and the typed
     * value is not empty; nothing in this class sets it back to 0.
     */
    private AtomicInteger isInputpwdFlag = new AtomicInteger(0);
    /**
     * It is 1 from the moment toExecScenceBusi starts scheduling until the run ends, and
     * doExecScene turns a new tap away with a "try later" toast while it is 1. It returns to 0 on
     * messages 198 and 700007, in the end and failure branches of 300002, in the scence_end
     * subscriber, and when doExecScene or toExecScenceBusi finds nothing to run.
     */
    private AtomicInteger isRunning = new AtomicInteger(0);
    /**
     * Password typed in the remote-password popup. doExecScene and a tap without network set it to
     * null, so a typed value lasts for one run. remotePwdOf falls back to it when the gateway has
     * no stored password, and case 4545 writes it into the gateway row after a server reply.
     */
    private String remotepwd_value;
    /**
     * Set by message 7776. Case 99 compares it with dosceneNum, and each direct
     * request_business_send_scene_control_to_fragmentscene request sends it as its request uuid.
     */
    private int sceneItemListSize = 0;
    /**
     * Item, gateway and device captured just before case 7777 or 300001 calls forwardControlCode,
     * which reads them from these fields instead of taking arguments. Case 1666 relies on them
     * still holding the last item when it calls forwardControlCode again.
     */
    private SceneItemEntity sceneItemEntityNow = null;
    private Repeater repeaterNow = null;
    private Electrical electricalNow = null;
    /**
     * Lock taken inside the already synchronized doExecScene, so the running check and the state
     * reset happen as one step.
     */
    private Object sendOjb = new Object();
    private String edittext_value;
    /**
     * Becomes true when onCreateView runs and stays true. onResume reloads the grid only while it
     * is false, so after the first view is built, reloads come from initData, the bus events and
     * the arm-status path.
     */
    boolean isFirstCreate = false;

    /**
     * Asks whether a reply for this business id is still awaited. Keys are the id's decimal text,
     * the same form every put in this class uses, so id 42 is stored and found under "42".
     */
    public boolean isListenerEvent(int requestBusinessId) {
        return iscontainsKey(requestBusinessId);
    }

    /**
     * The value is the id itself. Putting an id that is already present overwrites the same single
     * entry, so the map never counts how many requests share an id.
     */
    public void putListenerEvent(int requestBusinessId) {
        listenerMap.put("" + requestBusinessId, requestBusinessId);
    }

    public boolean iscontainsKey(int requestBusinessId) {
        return listenerMap.containsKey("" + requestBusinessId);
    }

    /**
     * Debug helper that prints every waiting key to standard output, separated by " , ", followed
     * by a newline.
     */
    public void printMap() {
        Iterator itesss = listenerMap.keySet().iterator();
        while (itesss.hasNext()) {
            java.lang.Object key = itesss.next();
            System.out.print(key + " , ");
        }
        System.out.print("\n");
    }

    /**
     * Kept from onCreateView because showPopWinW inflates the password popup with it, so that
     * popup can appear only after the view has been created.
     */
    private LayoutInflater inflater;

    /**
     * Registration with the bus happens here, before any view exists, so subscribers such as the
     * ConfigSyncDoneEvent one can run before the grid is built. onDestroy and onDetach both
     * unregister.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.e("onCreate:==============" + this);
        EventBus.getDefault().register(this);

    }

    /**
     * initView must run before initData, because initData attaches the adapter and the click
     * listeners to the grid that initView finds.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        this.inflater = inflater;
        View view = inflater.inflate(R.layout.fragment_scene, container, false);
        initView(view);
        initData();
        isFirstCreate = true;
        return view;
    }

    public void initView(View view) {
        mGridView = (GridView) view.findViewById(R.id.grid_scene);
        mGridView.setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Binds an empty list first so the grid has an adapter at once. reflushUI(false) then adds the
     * synthetic tiles, and the background load replaces the list's contents when it returns.
     */
    public void initData() {
        sceneList = new ArrayList<SceneEntity>();
        sceneGridAdapter = new SceneGridAdapter(getActivity(), R.layout.fragment_grid_scene_item, sceneList);
        mGridView.setAdapter(sceneGridAdapter);
        mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        mGridView.setOnItemClickListener(new ItemClickListener());
        mGridView.setOnItemLongClickListener(new ItemLongClickListener());
        reflushUI(false);
        getSceneEntityGridList(currentpage, true);
    }

    /**
     * getObject runs on a KstThreadO worker and reads every scene of the current account. update
     * receives that list, replaces sceneList's contents (clearing it for a null or empty result)
     * and calls reflushUI(false) to add the synthetic tiles again. Neither argument changes what
     * is loaded.
     */
    private void getSceneEntityGridList(final int currentpage, boolean isrefreshui) {
        try {
            TaskItemO item = new TaskItemO<>(this);
            item.setListener(new TaskObjectListener() {
                @SuppressWarnings("unchecked")
                @Override
                public <T> void update(final T obj) {
                    LogUtil.e("加载完成");
                    List<SceneEntity> listSceneEntity = (List<SceneEntity>) obj;
                    // Case 99200 can replace sceneList with the list it carries, so the field is
                    // recreated here if it ended up null before the contents are replaced.
                    if (sceneList == null) {
                        sceneList = new ArrayList<SceneEntity>();
                    }
                    if (listSceneEntity != null && listSceneEntity.size() > 0) {
                        sceneList.clear();
                        sceneList.addAll(listSceneEntity);
                    } else {
                        sceneList.clear();
                    }
                    reflushUI(false);
                }

                @Override
                public <T> T getObject() {
                    List<SceneEntity> listSceneEntity = SceneEntityDaoImpl.getInstance().findAllByAccount
                            (SharedPreferencesUtils.getInstance().getUserName());
                    return (T) listSceneEntity;
                }
            });
            Thread paThread = new KstThreadO(item, hander);
            paThread.start();
        } catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
        }
    }

    /**
     * Runs on a bus worker thread, so the tab check moves onto the UI thread, and nothing happens
     * once the fragment has no activity. Only layout_bottom_groups2 reloads the scene list.
     */
    @Subscriber(mode = ThreadMode.ASYNC)
    public void onAsyncTaskResult(final ReloadChangeTabEvent event) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LogUtil.e(getClass().getSimpleName() + " ReloadChangeTabEvent()" + event + " tabIndex.get()=");
                    int i = event.getTabResid();
                    switch (i) {
                        case R.id.layout_bottom_groups1:
                            break;
                        case R.id.layout_bottom_groups2:
                            try {
                                getSceneEntityGridList(currentpage, true);
                            } catch (Exception e) {
                                LogUtil.e(Log.getStackTraceString(e));
                            }
                            break;
                        default:
                            break;
                    }
                }
            });
        }
    }

    /**
     * Sends the new arm status to the server on a worker thread. On resultCode 0 it saves the
     * status under the "armstatus" preference, which reflushUI reads to pick the alarm tiles.
     * Callers pass 3, 1 or 0 from the at-home, go-out and disarm tiles. The progress dialog
     * appears before the thread starts, and update removes it whenever the fragment still has an
     * activity.
     */
    private void setenablestatus(final int status) {
        try {
            TaskItemO item = new TaskItemO<>(this);
            item.setListener(new TaskObjectListener() {
                @Override
                public <T> T getObject() {
                    OKHttpXClientUtil hcu = new OKHttpXClientUtil(Config.X2_URL_SETARMSTATUS, OKHttpXClientUtil.METHOD_POST);
                    OkPersistentCookieStore cookieStore = new OkPersistentCookieStore();
                    hcu.addParam("armstatus", String.valueOf(status));
                    X2HttpResultVo x2HttpResultVo = hcu.syncConnectNew(cookieStore);
                    return (T) x2HttpResultVo;
                }

                @Override
                public <T> void update(final T obj) {
                    // A reply that arrives after the fragment lost its activity is dropped, since
                    // the toasts and resources below need one.
                    if (getActivity() == null) {
                        return;
                    }
                    KstDialogUtil.getInstance().removeDialog(getActivity());
                    X2HttpResultVo x2HttpResultVo = (X2HttpResultVo) obj;
                    // A null result or any status other than NET_SUCCESS is treated as a network
                    // failure, and nothing is saved.
                    if (x2HttpResultVo == null || x2HttpResultVo.getStatus() != OKHttpXClientUtil.NET_SUCCESS) {
                        LogUtil.e("======获取失败，请检查网络");
                        ToastUtil.getInstance().showToast(getActivity(), getResources().getString(R.string.t_setting_fail));
                        return;
                    }

                    X2ResultVo tmpX2ResultVo = JsonUtils.getGson().fromJson(x2HttpResultVo.getResponseString(), X2ResultVo.class);
                    if (tmpX2ResultVo != null && tmpX2ResultVo.getResultCode() == 0) {
                        ToastUtil.getInstance().showToast(getActivity(), getResources().getString(R.string.v_setting_success));
                        // The preference is written before reflushUIByStatus reloads, so the
                        // rebuilt grid shows the disarm tile for any non-zero status and the two
                        // arm tiles for 0.
                        SharedPreferencesUtils.getInstance().setIntValByKey("armstatus", status);
                        reflushUIByStatus();
                    } else if (tmpX2ResultVo != null && tmpX2ResultVo.getResultCode() == 30500) {
                        // Result 30500 puts getNotreadyapplianceStr() in front of its error text.
                        ToastUtil.getInstance().showToast(getActivity(), tmpX2ResultVo.getNotreadyapplianceStr() + getResources().getString(R
                                .string.v_errorcode_30500));
                    } else {
                        ToastUtil.getInstance().showToast(getActivity(), getResources().getString(R.string.t_setting_fail));
                    }
                }
            });
            Thread paThread = new KstThreadO(item, hander);
            // The dialog is shown before the worker starts, so it is already up by the time update
            // removes it.
            KstDialogUtil.getInstance().showProgressDialog(getActivity(), 0, "");
            paThread.start();
        } catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
        }
    }

    /**
     * Forces a fresh start after the server reports a login timeout. It shows the toast, exits the
     * app through BaseApplication, kills the package's background processes, arms an alarm that
     * broadcasts com.torretix.main.WAKEUP one second later, and ends the process. Case 10 calls it
     * with the activity when the result code is 10012.
     */
    public void relogin(Context context) {
        ToastUtil.getInstance().showToast(new WeakReference<Context>(getActivity()).get(), getString(R.string.t_login_timeout));
        BaseApplication.getInstance().exit(false, true);
        LogUtil.e(">>>>>>>>>>>>>>>killBackgroundProcesses");
        ActivityManager activityMgr = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        activityMgr.killBackgroundProcesses(context.getPackageName());

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // setPackage limits the wake-up broadcast to this app's own receivers.
        Intent wakeUpIntent = new Intent("com.torretix.main.WAKEUP");
        wakeUpIntent.setPackage(getActivity().getPackageName());
        PendingIntent pi = PendingIntent.getBroadcast(getActivity(), 1, wakeUpIntent, 0);
        //再过1秒唤醒
        Calendar cl = Calendar.getInstance();
        cl.add(Calendar.SECOND, 1);
        // RTC_WAKEUP fires at wall-clock time one second from now even if the device is asleep.
        // The alarm has to be set before System.exit, which ends the process and anything after
        // it.
        am.set(AlarmManager.RTC_WAKEUP, cl.getTimeInMillis(), pi);

        System.exit(0);
    }

    /**
     * Central dispatcher: worker threads, network callbacks, timers and popups send it message
     * codes, and each case below makes the matching UI or state change. Runnables posted with
     * postDelayed also run here, so removeCallbacksAndMessages(null) cancels pending steps,
     * timeouts and timers together.
     */
    final Handler hander = new WeakHandler<Fragment>(this) {
        @Override
        protected void onHandleMassage(@NonNull Fragment f, final Message msg) {
            switch (msg.what) {
                case 17://取消弹出
                    closeProgressDialog(getActivity());
                    break;
                // Lets callbacks on other threads show a toast: showToastMessage posts the text as
                // msg.obj, and this case shows it on the handler's thread.
                case 1110://提示弹出信息
                    ToastUtil.getInstance().showToast(new WeakReference<Context>(getActivity()).get(), String.valueOf(msg.obj));
                    closeProgressDialog(getActivity());
                    break;
                // Has no action; onStop removes any pending 444.
                case 444:
                    break;
                case 1666:
                    // Password entered: the popup closes, the password is kept, and the scene
                    // that toExecScenceBusi held back runs, else forwardControlCode runs again
                    // with the item, repeater and electrical stored before the popup appeared.
                    closeProgressDialog(getActivity());
                    closePopupW(remotepwd_popupView);
                    dismissSearchViewW();
                    remotepwd_value = (String) msg.obj;
                    isInputpwdFlag.set(1);
                    if (listX2ExecScenceVo.size() > 0) {
                        toExecScenceBusi();
                    } else {
                        forwardControlCode();
                    }
                    break;
                // Stores the item count that case 99 and the direct sends in 7777 and 300001 use.
                // A null obj gives 0, and text that is not a whole number makes Integer.parseInt
                // throw.
                case 7776:
                    sceneItemListSize = (msg.obj == null ? 0 : Integer.parseInt(String.valueOf(msg.obj)));
                    break;
                // Runs one scene item at once. It replaces any pending 99 with one a second from
                // now and sends 98. Then, unless the password popup is showing, it finds the
                // item's device and gateway and sends the command directly on the local network or
                // hands it to forwardControlCode for the server.
                case 7777:
                    hander.removeMessages(99);
                    hander.sendEmptyMessage(98);
                    hander.sendEmptyMessageDelayed(99, 1000);
                    if (!isShowingW()) {
                        SceneItemEntity sceneItemEntityX = (SceneItemEntity) msg.obj;
                        if (sceneItemEntityX != null) {
                            RepeaterRequestEvent repeaterRequestEvent = new RepeaterRequestEvent();
                            // The request id is the pair of random shorts from
                            // getClientRequestUUID folded into one short by byteArrayToShort.
                            repeaterRequestEvent.setClientRequestId(TLVParseUtils.getInstance().byteArrayToShort(XEncryptByteUtil
                                    .getInstance()
                                    .getClientRequestUUID()));
                            Electrical electrical = ElectricalDaoImpl.getInstance().findElectricalByUuId(sceneItemEntityX.getElectricaluuId(),
                                    SharedPreferencesUtils
                                            .getInstance().getUserName());
                            if (electrical != null && !electrical.isEmpty()) {
                                Repeater repeaterX = RepearterDaoImpl.getInstance().findRepeaterByUUid(electrical
                                                .getRepeateruuId(),
                                        SharedPreferencesUtils.getInstance().getUserName());
                                if (repeaterX != null && !repeaterX.isEmptyRepeater()) {
                                    if (!NetUtil.isNetworkAvailable()) {
                                        ToastUtil.getInstance().showToast(new WeakReference<Context>(getActivity()).get(), getString(R.string
                                                .t_netnotconnected));
                                        hander.obtainMessage(98).sendToTarget();
                                    } else {
                                        // Direct sending needs the gateway's network flag to be
                                        // other than 1 and its stored Wi-Fi name to equal the
                                        // phone's current one; otherwise the server forwards the
                                        // command.
                                        if (repeaterX.getNetwork() != 1 && repeaterX.getWifiSsId().equals(RemoteUtils
                                                .getInstance().getSSid())) {
                                            repeaterRequestEvent.setNewMouleIp(repeaterX.getRepeaterIp());
                                            repeaterRequestEvent.setMac(repeaterX.getRepeaterMac());
                                            repeaterRequestEvent.setRepeaterUuid(electrical.getRepeateruuId());
                                            repeaterRequestEvent.setRequestUuid("" + sceneItemListSize);
                                            repeaterRequestEvent.setRequestData(sceneItemEntityX.getElecSendByte());
                                            repeaterRequestEvent.setRequestBusinessId(IRemoteConstant.request_business_send_scene_control_to_fragmentscene);
                                            EventBus.getDefault().post(repeaterRequestEvent);
                                        } else {
                                            //以下使用外网转发
                                            sceneItemEntityNow = sceneItemEntityX;
                                            repeaterNow = repeaterX;
                                            electricalNow = electrical;
                                            forwardControlCode();
                                        }
                                    }
                                } else {
                                    ToastUtil.getInstance().showToast(new WeakReference<Context>(getActivity()).get(), getString(R.string
                                            .t_repetear_notexist));
                                    hander.obtainMessage(98).sendToTarget();
                                }
                            } else {
                                ToastUtil.getInstance().showToast(new WeakReference<Context>(getActivity()).get(), getString(R.string
                                        .t_elec_notexist));
                                hander.obtainMessage(98).sendToTarget();
                            }
                        }
                    }
                    break;
                case 98: {
                    closeProgressDialog(getActivity());
                }
                break;
                // Sent together with 98 on each lookup or network failure in 300001, so the run
                // ends with the dialog closed and a new scene allowed.
                case 198: {
                    closeProgressDialogNew();
                    isRunning.set(0);
                }
                break;
                // Unless the password popup is up, shows the running dialog when dosceneNum + 1 ≤
                // sceneItemListSize; with dosceneNum at 1111 that needs a size of at least 1112.
                case 99: {
                    closeProgressDialog(getActivity());
                    if (!isShowingW()) {
                        if ((dosceneNum.get() + 1) <= sceneItemListSize) {
                            showProgressDialogNew(getActivity(), getString(R.string.t_Prompt), getString(R.string.t_scence_execing));
                        }
                    }
                }
                break;
                // Replaces sceneList with the list in the message and takes repeateruuId from the
                // gateway of the first item of the first scene. An empty or null list makes get(0)
                // throw; the catch logs it, and the grid is still redrawn below.
                case 99200:
                    List<SceneEntity> listSceneEntity = (List<SceneEntity>) msg.obj;
                    sceneList = listSceneEntity;
                    try {
                        List<SceneItemEntity> sceneItemEntityList = SceneEntityDaoImpl.getInstance().findItemBySceneId
                                (sceneList
                                                .get(0).getSceneId(),
                                        SharedPreferencesUtils
                                                .getInstance().getUserName());
                        if (sceneItemEntityList != null && sceneItemEntityList.size() > 0) {
                            SceneItemEntity sceneItemEntity = sceneItemEntityList.get(0);
                            Electrical ec = ElectricalDaoImpl.getInstance().findElectricalByUuId(sceneItemEntity.getElectricaluuId(),
                                    SharedPreferencesUtils
                                            .getInstance().getUserName());
                            if (ec != null && !ec.isEmpty()) {
                                repeateruuId = ec.getRepeateruuId();
                            }
                        }
                    } catch (Exception e) {
                        LogUtil.e(Log.getStackTraceString(e));
                    }
                    reflushUI(false);
                    break;
                // Edit chosen in the scene popup: the popup closes and the editor opens for the
                // scene id carried in msg.obj.
                case 5: {
                    closePopup(simple_popupView);
                    String sceneId = String.valueOf(msg.obj);
                    Intent intent = new Intent(getActivity(), AddOrEditSceneActivity.class);
                    intent.putExtra("sceneId", sceneId);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
                break;
                // Delete chosen in the scene popup. The scene is removed locally for the current
                // account, then a LocalSyncNotEvent tagged tag_delete_scence asks for a server
                // sync, whose reply comes back as 88 or 84. The 50-second runnable reports a
                // timeout only if neither arrives, because 88 and 84 clear every pending callback
                // first.
                case 6: {
                    closePopup(simple_popupView);
                    String sceneId = String.valueOf(msg.obj);

                    boolean isDeleted = SceneEntityDaoImpl.getInstance().deleteSceneEntityBySceneId(sceneId,
                            SharedPreferencesUtils
                                    .getInstance().getUserName(), SharedPreferencesUtils.getInstance().getUserName());
                    if (isDeleted) {
                        //更新至服务器
                        EventBus.getDefault().post(new LocalSyncNotEvent(true, "tag_delete_scence"));
                        hander.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                closeProgressDialogNew();
                                KstDialogUtil.getInstance().removeDialog(new WeakReference<Context>(getActivity()).get());
                                ToastUtil.getInstance().showToast(new WeakReference<Context>(getActivity()).get(), getString(R.string
                                        .t_opttimeout));
                            }
                        }, 50000);
                    } else {
                        ToastUtil.getInstance().showToast(new WeakReference<Context>(getActivity()).get(), getString(R.string
                                .t_delete_fail));
                    }
                }
                break;
                // Saves the typed password on repeaterNow after a server reply, and only when the
                // text is not empty and a gateway was captured for this item.
                case 4545: {
                    String remotePwd = (String) msg.obj;
                    if (remotePwd != null && !RemoteUtils.isEmpty(remotePwd) && repeaterNow != null) {
                        repeaterNow.setRemotePwd(remotePwd);
                        RepearterDaoImpl.getInstance().updateRepeater(repeaterNow);
                    }
                }
                break;
                // Reopens the password popup after the server answered 10007.
                case 888:
                    showPopWinW();
                    break;
                // A server step failed: state 3 makes 300002, due in 200 ms, end the run with the
                // failure toast.
                case 999999999:
                    closePopupW(remotepwd_popupView);
                    isExecSceneing.set(3);
                    hander.sendEmptyMessageDelayed(300002, 200);
                    break;
                // A server step succeeded. The runner moves to the next item and schedules it
                // after that item's sleepTime seconds, plus a 300002 watchdog 20 seconds after
                // that: sleepTime "3" gives 300001 at 3000 ms and 300002 at 23000 ms. A sleepTime
                // that is not a number schedules 300002 in 30 s instead, and once past the last
                // item nothing is scheduled here.
                case 999999998:
                    closePopupW(remotepwd_popupView);
                    isExecSceneing.set(2);
                    dosceneIndex.set(dosceneIndex.get() + 1);
                    if (dosceneIndex.get() < sceneItemList.size()) {
                        try {
                            int seeptime = Integer.parseInt(sceneItemList.get(dosceneIndex.get()).getSleepTime()) * 1000;
                            hander.sendEmptyMessageDelayed(300001, seeptime);
                            hander.removeMessages(300002);
                            hander.sendEmptyMessageDelayed(300002, seeptime + 20000);
                        } catch (Exception e) {
                            LogUtil.e(Log.getStackTraceString(e));
                            hander.sendEmptyMessageDelayed(300002, 30000);
                        }
                    }
                    break;
                // Sends the item at dosceneIndex when the runner is idle (0) or the last item is
                // done (2). It checks the device, gateway, network and gateway status in that
                // order and ends the run through 98 and 198 at the first failure. Otherwise it
                // sends directly on the local network or through forwardControlCode.
                case 300001: {
                    LogUtil.e("300001= isExecSceneing=" + isExecSceneing.get() + " dosceneIndex=" + dosceneIndex.get() + "  sceneItemList=" +
                            (sceneItemList == null ? "null" : sceneItemList.size()));
                    if (isExecSceneing.get() == 0 || isExecSceneing.get() == 2) {
                        if (sceneItemList != null && dosceneIndex.get() < sceneItemList.size()) {
                            SceneItemEntity sceneItemEntityX = sceneItemList.get(dosceneIndex.get());
                            if (sceneItemEntityX != null) {
                                Electrical electrical = ElectricalDaoImpl.getInstance().findElectricalByUuId(sceneItemEntityX
                                                .getElectricaluuId(),
                                        SharedPreferencesUtils
                                                .getInstance().getUserName());
                                if (electrical != null && !electrical.isEmpty()) {
                                    Repeater repeaterX = RepearterDaoImpl.getInstance().findRepeaterByUUid(electrical
                                                    .getRepeateruuId(),
                                            SharedPreferencesUtils.getInstance().getUserName());
                                    if (repeaterX != null && !repeaterX.isEmptyRepeater()) {
                                        if (!NetUtil.isNetworkAvailable()) {
                                            ToastUtil.getInstance().showToast(new WeakReference<Context>(getActivity()).get(), getString(R
                                                    .string
                                                    .t_netnotconnected));
                                            hander.obtainMessage(98).sendToTarget();
                                            hander.obtainMessage(198).sendToTarget();
                                        } else if (repeaterX != null && (repeaterX.getStatus() == 0)) {
                                            ToastUtil.getInstance().showToast(new WeakReference<Context>(getActivity()).get(), getString(R
                                                    .string
                                                    .t_repetearnotonline));
                                            hander.obtainMessage(98).sendToTarget();
                                            hander.obtainMessage(198).sendToTarget();
                                        } else {
                                            if (repeaterX.getNetwork() != 1 && repeaterX.getWifiSsId()
                                                    .equals(RemoteUtils
                                                            .getInstance().getSSid())) {
                                                String[] elecSendByteSplit = null;
                                                // For these five device types the command comes from
                                                // getZwavecommand. Each '|'-separated segment is a
                                                // JSON number array that is wrapped with the header
                                                // from toBuilderAddHead2ZwareScence and rewritten in
                                                // place as "[a,b,...]" text.
                                                if (electrical.getElectricalType().equals(IRemoteConstant
                                                        .derviceType_doorlock_key5) || electrical.getElectricalType().equals
                                                        (IRemoteConstant
                                                                .derviceType_switch_key7)
                                                        || electrical.getElectricalType().equals(IRemoteConstant
                                                        .derviceType_switch_key8)
                                                        || electrical.getElectricalType().equals(IRemoteConstant
                                                        .derviceType_switch_key9)
                                                        || electrical.getElectricalType().equals(IRemoteConstant
                                                        .derviceType_socket_key11)) {
                                                    elecSendByteSplit = sceneItemEntityX.getZwavecommand().split("\\|");
                                                    LogUtil.ee("sceneItemEntityX.getZwavecommand()=" + sceneItemEntityX.getZwavecommand() +
                                                            "   elecSendByteSplit.length:" + elecSendByteSplit.length);
                                                    // One random pair serves every segment of this item.
                                                    short[] randomByte = new XEncryptByteUtil().getClientRequestUUID();
                                                    for (int i = 0; i < elecSendByteSplit.length; i++) {
                                                        String codeSplit = elecSendByteSplit[i];
                                                        JSONArray jsonArrayCode = new JSONArray();
                                                        // An empty segment keeps an empty array, so it
                                                        // produces no values and is sent as its original
                                                        // text.
                                                        if (!RemoteUtils.isEmpty(codeSplit)) {
                                                            jsonArrayCode = JsonUtils.getArray(codeSplit);
                                                        }
                                                        List<Short> codeLiberyList = new ArrayList<Short>();
                                                        if (jsonArrayCode != null) {
                                                            try {
                                                                if (jsonArrayCode.length() > 0) {
                                                                    for (int loo = 0; loo < jsonArrayCode.length(); loo++) {
                                                                        // A value that is not a valid short throws. The
                                                                        // catch logs it, and the list keeps only the values
                                                                        // added before it, so a partly parsed segment can
                                                                        // still be wrapped.
                                                                        codeLiberyList.add(Short.valueOf(jsonArrayCode.get(loo).toString()));
                                                                    }
                                                                }
                                                            } catch (Exception e) {
                                                                LogUtil.e(Log.getStackTraceString(e));
                                                            }
                                                        }
                                                        // Only a segment with at least one parsed value is
                                                        // wrapped; any other segment stays as stored.
                                                        if (codeLiberyList.size() > 0) {
                                                            Short[] dataByte = new Short[codeLiberyList.size()];
                                                            Short[] dataByte1 = codeLiberyList.toArray(dataByte);
                                                            Short[] toConvertByte = TLVServiceImpl.getInstance().toBuilderAddHead2ZwareScence
                                                                    (XEncryptByteUtil
                                                                            .getInstance().toPrimitives(dataByte1), randomByte[0], randomByte
                                                                            [1], SharedPreferencesUtils
                                                                            .getInstance()
                                                                            .getUserName());
                                                            // convertByte2String renders the wrapped shorts as
                                                            // "[v0,v1,...]", which is the form the request data
                                                            // takes.
                                                            elecSendByteSplit[i] = convertByte2String(XEncryptByteUtil.getInstance()
                                                                    .toPrimitives(toConvertByte));
                                                        }
                                                    }
                                                } else {
                                                    //普通电器类别，发送控制命令
                                                    elecSendByteSplit = sceneItemEntityX.getElecSendByte().split("\\|");
                                                }

                                                if (elecSendByteSplit != null && elecSendByteSplit.length > 0) {
                                                    // One segment: it is sent at once as a
                                                    // request_business_send_scene_control_to_fragmentscene
                                                    // request, dosceneIndex moves to the next item, and
                                                    // the step is marked as waiting (1).
                                                    if (elecSendByteSplit.length <= 1) {
                                                        RepeaterRequestEvent repeaterRequestEvent = new RepeaterRequestEvent();
                                                        short[] liuSByte = XEncryptByteUtil.getInstance()
                                                                .getClientRequestUUID();
                                                        repeaterRequestEvent.setClientRequestId(TLVParseUtils.getInstance()
                                                                .byteArrayToShort(liuSByte));
                                                        LogUtil.e("发送**:" + elecSendByteSplit[0]);
                                                        repeaterRequestEvent.setNewMouleIp(repeaterX.getRepeaterIp());
                                                        repeaterRequestEvent.setMac(repeaterX.getRepeaterMac());
                                                        repeaterRequestEvent.setRepeaterUuid(electrical.getRepeateruuId());
                                                        repeaterRequestEvent.setRequestUuid("" + sceneItemListSize);
                                                        repeaterRequestEvent.setRequestData(elecSendByteSplit[0]);
                                                        repeaterRequestEvent.setRequestBusinessId(IRemoteConstant.request_business_send_scene_control_to_fragmentscene);
                                                        // The id is marked as awaited before the post, so
                                                        // the key already exists when a reply comes in.
                                                        listenerMap.put("" + repeaterRequestEvent.getRequestBusinessId(), repeaterRequestEvent
                                                                .getRequestBusinessId());
                                                        showProgressDialogNew(getActivity(), getString(R
                                                                .string.t_Prompt), getString(R.string.t_scence_execing));
                                                        // The index moves on when the command is sent, not
                                                        // when the reply comes, so 300002 finds the next
                                                        // item once the state becomes 2.
                                                        dosceneIndex.set(dosceneIndex.get() + 1);
                                                        isExecSceneing.set(1);
                                                        EventBus.getDefault().post(repeaterRequestEvent);
                                                        //此处超时，认为执行成功
                                                        hander.removeMessages(300002);
                                                        // The watchdog is reset to 11 seconds after the
                                                        // send. If the state is still 1 then, 300002 keeps
                                                        // reposting itself until the state changes.
                                                        hander.sendEmptyMessageDelayed(300002, 10000 + 1000);
                                                    } else {
                                                        // Several segments: segment i goes out i × 10 s from
                                                        // now, so three segments are sent at 0 s, 10 s and
                                                        // 20 s. All but the last use business id
                                                        // request_business_send_scene_control_to_fragmentscene_notrespo,
                                                        // and the last uses
                                                        // request_business_send_scene_control_to_fragmentscene.
                                                        hander.removeMessages(300002);

                                                        // The array must be final for the runnables below,
                                                        // which read their segment when they fire.
                                                        final String[] eleByteTmp = elecSendByteSplit;
                                                        for (int i = 0; i < elecSendByteSplit.length; i++) {
                                                            LogUtil.e(i + " 发送:" + eleByteTmp[i] + "  elecSendByteSplit.length:" + elecSendByteSplit
                                                                    .length);
                                                            if (i >= 0 && i == elecSendByteSplit.length - 1) {
                                                                final RepeaterRequestEvent repeaterRequestEventxxx =
                                                                        new RepeaterRequestEvent();
                                                                short[] liuSBytexxx = XEncryptByteUtil.getInstance
                                                                        ().getClientRequestUUID();
                                                                repeaterRequestEventxxx.setClientRequestId(TLVParseUtils.getInstance()
                                                                        .byteArrayToShort
                                                                                (liuSBytexxx));
                                                                repeaterRequestEventxxx.setNewMouleIp(repeaterX.getRepeaterIp());
                                                                repeaterRequestEventxxx.setMac(repeaterX.getRepeaterMac());
                                                                repeaterRequestEventxxx.setRepeaterUuid(electrical.getRepeateruuId());
                                                                repeaterRequestEventxxx.setRequestUuid("" + sceneItemListSize);
                                                                repeaterRequestEventxxx.setRequestData(eleByteTmp[i]);
                                                                repeaterRequestEventxxx.setRequestBusinessId(IRemoteConstant.request_business_send_scene_control_to_fragmentscene);
                                                                // For the last segment the index and state move on
                                                                // now, while the request itself waits i × 10 s. A
                                                                // three-segment item counts as sent as soon as it is
                                                                // scheduled, and its last command leaves at 20 s.
                                                                dosceneIndex.set(dosceneIndex.get() + 1);
                                                                isExecSceneing.set(1);
                                                                //此处需要延时10s再发送

                                                                hander.postDelayed(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        listenerMap.put("" + repeaterRequestEventxxx.getRequestBusinessId(),
                                                                                repeaterRequestEventxxx.getRequestBusinessId());
                                                                        showProgressDialogNew(getActivity(), getString(R
                                                                                .string.t_Prompt), getString(R.string.t_scence_execing));
                                                                        // The watchdog is cancelled when the last segment
                                                                        // leaves, so from then on the run waits for a state
                                                                        // change instead of a timer.
                                                                        hander.removeMessages(300002);
                                                                        EventBus.getDefault().post(repeaterRequestEventxxx);
                                                                    }
                                                                }, i * 10000);
                                                                break;
                                                            }
                                                            // Earlier segments carry the notrespo business id
                                                            // and put that id into listenerMap only when they
                                                            // fire.
                                                            final RepeaterRequestEvent repeaterRequestEventxxx = new RepeaterRequestEvent();
                                                            short[] liuSBytexxx = XEncryptByteUtil.getInstance().getClientRequestUUID();
                                                            repeaterRequestEventxxx.setClientRequestId(TLVParseUtils.getInstance()
                                                                    .byteArrayToShort
                                                                            (liuSBytexxx));
                                                            repeaterRequestEventxxx.setNewMouleIp(repeaterX.getRepeaterIp());
                                                            repeaterRequestEventxxx.setMac(repeaterX.getRepeaterMac());
                                                            repeaterRequestEventxxx.setRepeaterUuid(electrical.getRepeateruuId());
                                                            repeaterRequestEventxxx.setRequestUuid("" + sceneItemListSize);
                                                            repeaterRequestEventxxx.setRequestData(eleByteTmp[i]);
                                                            repeaterRequestEventxxx.setRequestBusinessId(IRemoteConstant.request_business_send_scene_control_to_fragmentscene_notrespo);
                                                            hander.postDelayed(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    listenerMap.put("" + repeaterRequestEventxxx.getRequestBusinessId(),
                                                                            repeaterRequestEventxxx.getRequestBusinessId());
                                                                    // Each earlier segment sets the state back to 1 when
                                                                    // it fires, so the state stays 1 while segments are
                                                                    // still going out.
                                                                    isExecSceneing.set(1);
                                                                    EventBus.getDefault().post(repeaterRequestEventxxx);
                                                                }
                                                            }, i * 10000);
                                                        }
                                                    }
                                                } else {
                                                    // With no segment to send, the item is skipped: the
                                                    // index moves on, state 2 is set, and 300002 runs in
                                                    // 200 ms to schedule the next item.
                                                    dosceneIndex.set(dosceneIndex.get() + 1);
                                                    isExecSceneing.set(2);
                                                    hander.removeMessages(300002);
                                                    hander.sendEmptyMessageDelayed(300002, 100 * 2);
                                                }
                                            } else {
                                                //以下使用外网转发
                                                sceneItemEntityNow = sceneItemEntityX;
                                                repeaterNow = repeaterX;
                                                electricalNow = electrical;
                                                forwardControlCode();
                                            }
                                        }
                                    } else {
                                        ToastUtil.getInstance().showToast(new WeakReference<Context>(getActivity()).get(), getString(R.string
                                                .t_repetear_notexist));
                                        hander.obtainMessage(98).sendToTarget();
                                        hander.obtainMessage(198).sendToTarget();
                                    }
                                } else {
                                    ToastUtil.getInstance().showToast(new WeakReference<Context>(getActivity()).get(), getString(R.string
                                            .t_elec_notexist));
                                    hander.obtainMessage(98).sendToTarget();
                                    hander.obtainMessage(198).sendToTarget();
                                }
                            }
                        }
                    }
                }
                break;
                // Watchdog and scheduler for the runner. States 0 and 1 repost it with no delay.
                // State 2 schedules the next item after its sleepTime seconds or, past the last
                // item, ends the run with the done toast. State 3 ends the run with the failure
                // toast.
                case 300002: {
                    LogUtil.ee("300002= isExecSceneing=" + isExecSceneing.get() + " dosceneIndex=" + dosceneIndex.get() + "  sceneItemList="
                            + (sceneItemList == null ? "null" : sceneItemList.size()));
                    if (isExecSceneing.get() == 0 || isExecSceneing.get() == 1) {
                        hander.sendEmptyMessageDelayed(300002, 0);
                    } else if (isExecSceneing.get() == 2) {
                        if (dosceneIndex.get() < sceneItemList.size()) {
                            try {
                                int sleepTimx = Integer.parseInt(sceneItemList.get(dosceneIndex.get()).getSleepTime());
                                // A sleepTime of zero or less is raised to 2 s, so "0" schedules
                                // 300001 after 2000 ms and "5" after 5000 ms. Text that is not a
                                // number reposts 300002 at once.
                                if (sleepTimx <= 0) {
                                    sleepTimx = 2;
                                }
                                int seeptime = sleepTimx * 1000;
                                hander.sendEmptyMessageDelayed(300001, seeptime);
                            } catch (Exception e) {
                                LogUtil.e(Log.getStackTraceString(e));
                                hander.sendEmptyMessageDelayed(300002, 0);
                            }
                        } else {
                            hander.removeMessages(300002);
                            // Clearing every message also drops delayed step runnables and the
                            // 61-second dialog timeout, so nothing from this run fires afterwards.
                            hander.removeCallbacksAndMessages(null);
                            closeProgressDialogNew();
                            listenerMap.clear();
                            ToastUtil.getInstance().showToast(new WeakReference<Context>(getActivity()).get(), getString(R.string
                                    .t_scence_done));
                            isRunning.set(0);
                        }
                    } else if (isExecSceneing.get() == 3) {
                        //超时
                        closeProgressDialogNew();
                        hander.removeCallbacksAndMessages(null);
                        listenerMap.clear();
                        ToastUtil.getInstance().showToast(new WeakReference<Context>(getActivity()).get(), getString(R.string
                                .t_scence_fail));
                        isRunning.set(0);
                    }
                }
                break;
                case 99400:
                    break;
                // Fires 61 s after the last showProgressDialogNew, with msg.obj holding the
                // context captured when it was scheduled. It shows the timeout toast, marks the
                // runner failed and allows a new scene.
                case 700007:
                    Context c = (Context) msg.obj;
                    ToastUtil.getInstance().showToast(c, getString(R.string.t_opttimeout));
                    LogUtil.e("延迟时间到，进行关闭");
                    isRunning.set(0);
                    isExecSceneing.set(3);
                    closeProgressDialogNew();
                    break;
                // Marks the runner failed and replaces any pending 300002 with one in 200 ms,
                // which ends the run with the failure toast.
                case 8:
                    isExecSceneing.set(3);
                    hander.removeMessages(300002);
                    hander.sendEmptyMessageDelayed(300002, 200);
                    break;
                // Marks the current item done and lets 300002, 200 ms later, schedule the next
                // item or finish the run.
                case 7:
                    isExecSceneing.set(2);
                    hander.sendEmptyMessageDelayed(300002, 200);
                    break;
                // Only 10012 forces relogin; other codes passed here are ignored.
                case 10:
                    String resultCode = String.valueOf(msg.obj);
                    if (resultCode != null && "10012".equals(resultCode)) {
                        relogin(getActivity());
                    }
                    break;
                // Delete sync succeeded: all pending work, including the 50-second timeout from
                // case 6, is cancelled, and the list reloads from page 1.
                case 88:
                    hander.removeCallbacksAndMessages(null);
                    closeProgressDialogNew();
                    ToastUtil.getInstance().showToast(new WeakReference<Context>(getActivity()).get(), getString(R.string.t_delete_success));
                    KstDialogUtil.getInstance().removeDialog(new WeakReference<Context>(getActivity()).get());
                    getSceneEntityGridList(1, true);
                    break;
                // Delete sync failed, with the result code in msg.obj. Code 10220 asks which side
                // wins through synRepeaterConfirm, and any other code shows its mapped message.
                case 84:
                    hander.removeCallbacksAndMessages(null);
                    closeProgressDialogNew();
                    KstDialogUtil.getInstance().removeDialog(new WeakReference<Context>(getActivity()).get());
                    String errorCode = String.valueOf(msg.obj);
                    if (errorCode != null && "10220".equals(errorCode)) {
                        synRepeaterConfirm(errorCode);
                    } else {
                        ToastUtil.getInstance().showToast(new WeakReference<Context>(getActivity()).get(), IRemoteConstant.getErrorCodeMsg
                                (errorCode));
                    }
                    break;
                // Same handling as 88 and 84, for the sync started from synRepeaterConfirm; its
                // 7778 timeout is cancelled along with everything else.
                case 488:
                    hander.removeCallbacksAndMessages(null);
                    closeProgressDialogNew();
                    ToastUtil.getInstance().showToast(new WeakReference<Context>(getActivity()).get(), getString(R.string.t_delete_success));
                    KstDialogUtil.getInstance().removeDialog(new WeakReference<Context>(getActivity()).get());
                    getSceneEntityGridList(1, true);
                    break;
                case 484:
                    hander.removeCallbacksAndMessages(null);
                    closeProgressDialogNew();
                    KstDialogUtil.getInstance().removeDialog(new WeakReference<Context>(getActivity()).get());
                    errorCode = String.valueOf(msg.obj);
                    ToastUtil.getInstance().showToast(new WeakReference<Context>(getActivity()).get(), IRemoteConstant.getErrorCodeMsg
                            (errorCode));
                    break;
                // The confirm sync did not answer within 50 s.
                case 7778:
                    hander.removeCallbacksAndMessages(null);
                    closeProgressDialogNew();
                    KstDialogUtil.getInstance().removeDialog(new WeakReference<Context>(getActivity()).get());
                    ToastUtil.getInstance().showToast(new WeakReference<Context>(getActivity()).get(), getString(R.string.t_sync_timeout));
                    break;
            }
        }
    };

    /**
     * Asks whether local or server data should win after result 10220. Keeping local sets the last
     * update time to the stored server time (or now if none is stored) and syncs with the first
     * flag true. Taking the server's data clears the last sync time, stamps now and syncs with
     * that flag false. Both wait for the tag_delete_scence_confirm reply with a 50-second 7778
     * timeout, and neither does anything without a local sync row.
     */
    private void synRepeaterConfirm(String resultCodeX) {
        if (resultCodeX != null && "10220".equals(resultCodeX)) {
            new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.t_Prompt))
                    .setMessage(getString(R.string.v_sync_diff))
                    .setNegativeButton(getString(R.string.v_updatef_local), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                            LocalSyncEntity localSyncEntity = LocalSyncEntityDaoImpl.getInstance().findObjByAccount(SharedPreferencesUtils
                                    .getInstance().getUserName());
                            if (localSyncEntity != null && !localSyncEntity.isEmpty()) {
                                //取得最新的时间
                                String serverLastUpdate = SharedPreferencesUtils.getInstance().getStringValByKey(SharedPreferencesUtils
                                        .getInstance().getUserName() + "_serverlastupdatedate", RemoteUtils
                                        .getInstance().getCurrDateNow());
                                // The stored server time comes from the preference named after the
                                // account followed by _serverlastupdatedate.
                                localSyncEntity.setLastupdatetime(serverLastUpdate);
                                LocalSyncEntityDaoImpl.getInstance().updateLocalSyncEntity(localSyncEntity);
                                KstDialogUtil.getInstance().showProgressDialog(getActivity(), 0, "");
                                EventBus.getDefault().post(new LocalSyncEvent(true, false, "tag_delete_scence_confirm"));
                                hander.sendEmptyMessageDelayed(7778, 50000);
                            }
                        }
                    }).setPositiveButton(getString(R.string.v_updatef_server), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                    LocalSyncEntity localSyncEntity = LocalSyncEntityDaoImpl.getInstance().findObjByAccount(SharedPreferencesUtils
                            .getInstance().getUserName());
                    if (localSyncEntity != null && !localSyncEntity.isEmpty()) {
                        //取服务器数据
                        localSyncEntity.setLastsyntime("");//设为空使服务器覆盖到本地
                        //取得最新的时间
                        localSyncEntity.setLastupdatetime(RemoteUtils.getInstance().getCurrDateNow());
                        LocalSyncEntityDaoImpl.getInstance().updateLocalSyncEntity(localSyncEntity);
                        KstDialogUtil.getInstance().showProgressDialog(getActivity(), 0, "");
                        EventBus.getDefault().post(new LocalSyncEvent(false, false, "tag_delete_scence_confirm"));
                        hander.sendEmptyMessageDelayed(7778, 50000);
                    }
                }
            }).create().show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The first resume follows onCreateView, which already loads, so the reload here is skipped
     * once isFirstCreate is true.
     */
    @Override
    public void onResume() {
        super.onResume();
        LogUtil.e(getClass().getSimpleName() + " onResume 更新列表");
        if (!isFirstCreate) {
            getSceneEntityGridList(currentpage, true);
        }
    }

    /**
     * Taps are routed by the tile's tempFlag: "add" opens the editor; "gohome", "goout" and
     * "disarm" ask to set arm status 3, 1 or 0; any other tile runs the scene.
     */
    private class ItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
            Object obj = parent.getItemAtPosition(pos);
            LogUtil.e(getClass().getSimpleName() + "ItemClickListener  obj=" + obj);
            if (obj instanceof SceneEntity) {
                SceneEntity sceneEntity = (SceneEntity) obj;
                // Adding needs a network that is not mobile data, an online Wi-Fi gateway and an
                // online gateway, checked in that order, with a toast for the first check that
                // fails.
                if (sceneEntity.getTempFlag() != null && "add".equals(sceneEntity.getTempFlag())) {
                    //增加场景
                    //判断网络是否连接，没有连接则提醒到网络设置
                    if (!NetUtil.isNetworkAvailable()) {
                        ToastUtil.getInstance().showToast(new WeakReference<Context>(getActivity()).get(), getString(R.string
                                .t_netnotconnected));
                    } else {
                        if (NetUtil.isMobile()) {
                            ToastUtil.getInstance().showToast(new WeakReference<Context>(getActivity()).get(), R.string.settingNotWifi);
                        } else {
                            boolean isExistWifiRepeaterOnline = RepearterDaoImpl.getInstance().isExistWifiRepeateOnline
                                    (SharedPreferencesUtils.getInstance().getUserName());
                            if (!isExistWifiRepeaterOnline) {
                                ToastUtil.getInstance().showToast(new WeakReference<Context>(getActivity()).get(), R.string.settingNotWifi);
                            } else {
                                boolean isExistRepeaterOnline = RepearterDaoImpl.getInstance().isExistRepeateOnline(SharedPreferencesUtils
                                        .getInstance().getUserName());
                                if (!isExistRepeaterOnline) {
                                    ToastUtil.getInstance().showToast(new WeakReference<Context>(getActivity()).get(), getString(R.string
                                            .t_repetearnotonline));
                                } else {

                                    Intent intent = new Intent(getActivity(), AddOrEditSceneActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                }
                            }
                        }
                    }
                } else if (sceneEntity.getTempFlag() != null && "gohome".equals(sceneEntity.getTempFlag())) {
                    if (!NetUtil.isNetworkAvailable()) {
                        ToastUtil.getInstance().showToast(new WeakReference<Context>(getActivity()).get(), getString(R.string
                                .t_netnotconnected));
                    } else {
                        showChgStatusDialog(getString(R.string.v_athome_alarm_config), 3);
                    }
                } else if (sceneEntity.getTempFlag() != null && "goout".equals(sceneEntity.getTempFlag())) {
                    if (!NetUtil.isNetworkAvailable()) {
                        ToastUtil.getInstance().showToast(new WeakReference<Context>(getActivity()).get(), getString(R.string
                                .t_netnotconnected));
                    } else {
                        showChgStatusDialog(getString(R.string.v_goout_alarm_config), 1);
                    }
                } else if (sceneEntity.getTempFlag() != null && "disarm".equals(sceneEntity.getTempFlag())) {
                    if (!NetUtil.isNetworkAvailable()) {
                        ToastUtil.getInstance().showToast(new WeakReference<Context>(getActivity()).get(), getString(R.string
                                .t_netnotconnected));
                    } else {
                        showChgStatusDialog(getString(R.string.v_disaram_alarm_config), 0);
                    }
                } else {
                    //执行场景
                    //判断WiFi是否已经打开，且有main网关在线，没有则提醒到网络设置,有则直接执行
                    if (!NetUtil.isNetworkAvailable()) {
                        // Without a network the runner state is reset too, so a leftover run can
                        // neither block nor continue after the toast.
                        isRunning.set(0);
                        listenerMap.clear();
                        hander.removeCallbacksAndMessages(null);
                        dosceneIndex.set(0);
                        remotepwd_value = null;
                        isExecSceneing.set(0);
                        ToastUtil.getInstance().showToast(new WeakReference<Context>(getActivity()).get(), getString(R.string
                                .t_netnotconnected));
                    } else {
                        // At least one gateway, shared ones included, must be online before the
                        // scene runs.
                        boolean isExistRepeateInShareOnline = RepearterDaoImpl.getInstance().isExistRepeateInShareOnline
                                (SharedPreferencesUtils.getInstance().getUserName());
                        if (!isExistRepeateInShareOnline) {
                            ToastUtil.getInstance().showToast(new WeakReference<Context>(getActivity()).get(), getString(R.string
                                    .t_repetearnotonline));
                        } else {
                            doExecScene(sceneEntity.getSceneId());
                        }
                    }
                }
            }
        }
    }

    /**
     * Long presses act like taps on the alarm tiles and do nothing on the add tile. On a scene
     * they open the edit/delete popup after checking the network, that the scene is stored for
     * this account and owned by it, that the network is not mobile data, and that a Wi-Fi gateway
     * is online. Each refusal returns false, which leaves the long press unconsumed.
     */
    private class ItemLongClickListener implements AdapterView.OnItemLongClickListener {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id) {
            Object obj = parent.getItemAtPosition(pos);
            LogUtil.e(getClass().getSimpleName() + "ItemLongClickListener  obj=" + obj);
            if (obj instanceof SceneEntity) {
                SceneEntity sceneEntity = (SceneEntity) obj;
                final String sceneId = sceneEntity.getSceneId();
                if (sceneEntity.getTempFlag() != null && "add".equals(sceneEntity.getTempFlag())) {
                } else if (sceneEntity.getTempFlag() != null && "gohome".equals(sceneEntity.getTempFlag())) {
                    if (!NetUtil.isNetworkAvailable()) {
                        ToastUtil.getInstance().showToast(new WeakReference<Context>(getActivity()).get(), getString(R.string
                                .t_netnotconnected));
                        return false;
                    }
                    showChgStatusDialog(getString(R.string.v_athome_alarm_config), 3);
                } else if (sceneEntity.getTempFlag() != null && "goout".equals(sceneEntity.getTempFlag())) {
                    if (!NetUtil.isNetworkAvailable()) {
                        ToastUtil.getInstance().showToast(new WeakReference<Context>(getActivity()).get(), getString(R.string
                                .t_netnotconnected));
                        return false;
                    }
                    showChgStatusDialog(getString(R.string.v_goout_alarm_config), 1);
                } else if (sceneEntity.getTempFlag() != null && "disarm".equals(sceneEntity.getTempFlag())) {
                    if (!NetUtil.isNetworkAvailable()) {
                        ToastUtil.getInstance().showToast(new WeakReference<Context>(getActivity()).get(), getString(R.string
                                .t_netnotconnected));
                        return false;
                    }
                    showChgStatusDialog(getString(R.string.v_disaram_alarm_config), 0);
                } else {
                    //编辑场景
                    //判断WiFi是否已经打开，且有main网关在线，没有则提醒到网络设置
                    if (!NetUtil.isNetworkAvailable()) {
                        ToastUtil.getInstance().showToast(new WeakReference<Context>(getActivity()).get(), getString(R.string
                                .t_netnotconnected));
                        return false;
                    } else {
                        //添加判断为自己的场景
                        SceneEntity tmpSceneEntity = SceneEntityDaoImpl.getInstance().findBySceneId(sceneId, SharedPreferencesUtils
                                .getInstance().getUserName());
                        // A scene that is not found for this account is treated as not owned.
                        if (tmpSceneEntity == null) {
                            ToastUtil.getInstance().showToast(new WeakReference<Context>(getActivity()).get(), R.string.settingNotOwner);
                            return false;
                        } else {
                            if (!RemoteUtils.getInstance().isRepeaterOwner(SharedPreferencesUtils.getInstance().getUserName(),
                                    tmpSceneEntity.getOwnerAccount())) {
                                ToastUtil.getInstance().showToast(new WeakReference<Context>(getActivity()).get(), R.string.settingNotOwner);
                                return false;
                            }
                        }
                        if (NetUtil.isMobile()) {
                            ToastUtil.getInstance().showToast(new WeakReference<Context>(getActivity()).get(), R.string.settingNotWifi);
                            return false;
                        } else {
                            boolean isExistWifiRepeaterOnline = RepearterDaoImpl.getInstance().isExistWifiRepeateOnline
                                    (SharedPreferencesUtils.getInstance().getUserName());
                            if (!isExistWifiRepeaterOnline) {
                                ToastUtil.getInstance().showToast(new WeakReference<Context>(getActivity()).get(), R.string.settingNotWifi);
                                return false;
                            } else {
                                showPopWin(sceneId);
                            }
                        }
                    }
                }
            }
            return true;
        }
    }

    /**
     * Reloads from page 1 while the fragment has an activity; the callers are the arm-status
     * success path and the ArmStatusChangeEvent subscriber.
     */
    private synchronized void reflushUIByStatus() {
        try {
            if (getActivity() != null) {
                getSceneEntityGridList(1, true);
            }
        } catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
        }
    }

    /**
     * Runs on the UI thread and stops if the fragment is detached. Without isdelete it appends the
     * arm tiles and then the add tile, and binds a new adapter. The arm tiles appear only when
     * Config.isShowAlarmSetting is set: two when the saved status is 0, one disarm tile otherwise.
     * With no activity, getActivity() is null, and the exception is caught and logged.
     */
    private synchronized void reflushUI(final boolean isdelete) {
        try {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isDetached()){
                        LogUtil.e("isDetached");
                        return;
                    }
                    mGridView.setVisibility(View.VISIBLE);
                    if (!isdelete) {
                        if (Config.isShowAlarmSetting) {
                            int key_x2_armstatus = SharedPreferencesUtils.getInstance().getIntValByKey("armstatus", 0);
                            if (key_x2_armstatus == 0) {
                                SceneEntity sceneEntitya = new SceneEntity();
                                sceneEntitya.setSceneName(getString(R.string.v_athome_alarm));
                                sceneEntitya.setTempFlag("gohome");
                                // Tiles are added to the live list, so each call adds another set;
                                // the grid shows them once because each load clears sceneList
                                // before calling this.
                                sceneList.add(sceneEntitya);
                                SceneEntity sceneEntityb = new SceneEntity();
                                sceneEntityb.setSceneName(getString(R.string.v_goout_alarm));
                                sceneEntityb.setTempFlag("goout");
                                sceneList.add(sceneEntityb);
                            } else {
                                //已经布置
                                SceneEntity sceneEntityb = new SceneEntity();
                                sceneEntityb.setSceneName(getString(R.string.v_Disarm));
                                sceneEntityb.setTempFlag("disarm");
                                sceneList.add(sceneEntityb);
                            }
                        }
                        SceneEntity sceneEntity = new SceneEntity();
                        sceneEntity.setSceneName(getString(R.string.v_addscence));
                        sceneEntity.setTempFlag("add");
                        sceneList.add(sceneEntity);
                    }
                    // A new adapter is created on each redraw because sceneList may be a different
                    // list object after case 99200.
                    sceneGridAdapter = new SceneGridAdapter(getActivity(), R.layout.fragment_grid_scene_item, sceneList);
                    mGridView.setAdapter(sceneGridAdapter);
                    sceneGridAdapter.notifyDataSetChanged();

                }
            });
        } catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        LogUtil.e(getClass().getSimpleName() + " onStart()");
    }

    @Override
    public void onStop() {
        super.onStop();
        LogUtil.e(getClass().getSimpleName() + " onStop()");
        // Drops a pending 444, the only message cancelled on stop.
        hander.removeMessages(444);
    }

    /**
     * Unregisters from the bus, closes the progress dialog, empties the steps and drops every
     * pending message and runnable, so no scheduled step or timeout runs after destroy.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        LogUtil.ee("=============ondestory()");
        closeProgressDialogNew();
        listX2ExecScenceVo.clear();
        hander.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Repeats the destroy cleanup, including unregistering from the bus.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        LogUtil.e("onDetach");
        closeProgressDialogNew();
        listX2ExecScenceVo.clear();
        EventBus.getDefault().unregister(this);
        hander.removeCallbacksAndMessages(null);
    }

    /**
     * Runs on a bus worker thread; the load starts its own worker, and reflushUI moves to the UI
     * thread.
     */
    @Subscriber(mode = ThreadMode.ASYNC)
    public void onAsyncTaskResult(ConfigSyncDoneEvent event) {
        try {
            getSceneEntityGridList(currentpage, true);
        } catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
        }
    }

    /**
     * Only logs; a gateway change does not reload the grid.
     */
    @Subscriber(mode = ThreadMode.ASYNC)
    public void onAsyncTaskResult(RepeaterChangeEvent event) {
        LogUtil.e(getClass().getSimpleName() + " RepeaterChangeEvent()");
    }

    /**
     * An arm status change made elsewhere reloads the grid so the alarm tiles match the saved
     * status.
     */
    @Subscriber(mode = ThreadMode.ASYNC)
    public void onAsyncTaskResult(ArmStatusChangeEvent event) {
        LogUtil.e(getClass().getSimpleName() + " ArmStatusChangeEvent()");
        reflushUIByStatus();
    }

    /**
     * Untagged sync results reload the grid only on success.
     */
    @Subscriber
    public synchronized void onAsyncTaskResult(LocalSyncDoneEvent event) {
        try {
            if (event.isSuccess()) {
                getSceneEntityGridList(currentpage, true);
            }
        } catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
        }
    }

    /**
     * Reply to the delete sync from case 6, passed to the handler as 88 on success or as 84 with
     * the result code.
     */
    @Subscriber(tag = "tag_delete_scence")
    public synchronized void onAsyncTaskResultX(LocalSyncDoneEvent event) {
        try {
            LogUtil.e("返回:" + event);
            if (event.isSuccess()) {
                hander.obtainMessage(88).sendToTarget();
            } else {
                hander.obtainMessage(84, Integer.valueOf(event.getResultCode())).sendToTarget();
            }
        } catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
        }
    }

    /**
     * Reply to the sync from synRepeaterConfirm, passed on as 488 or 484.
     */
    @Subscriber(tag = "tag_delete_scence_confirm")
    public synchronized void onAsyncTaskResultXX(LocalSyncDoneEvent event) {
        try {
            LogUtil.e(">>返回:" + event);
            if (event.isSuccess()) {
                hander.obtainMessage(488).sendToTarget();
            } else {
                hander.obtainMessage(484, Integer.valueOf(event.getResultCode())).sendToTarget();
            }
        } catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
        }
    }

    /**
     * Receives the result of the last step, posted under scence_end by toExecScenceBusi or for a
     * request sent with that tag. For every business id, including -888888 from a rejected server
     * step, it ends the run: the dialog closes, isRunning returns to 0, waiting ids and pending
     * work are dropped, the steps are cleared and the done toast shows.
     */
    @Subscriber(tag = "scence_end")
    public void onAsyncTaskResultX(RepeaterResponseEvent event) {
        try {
            LogUtil.e("onAsyncTaskResult scence_end>>>>>" + event);
            if (event.getRequestBusinessId() == -999999999 || event.getRequestBusinessId() == -999999) {
            } else if (event.getRequestBusinessId() == -888888) {
            }
            closeProgressDialogNew();
            isRunning.set(0);
            listenerMap.clear();
            hander.removeCallbacksAndMessages(null);
            listX2ExecScenceVo.clear();
            ToastUtil.getInstance().showToast(new WeakReference<Context>(getActivity()).get(), getString(R.string.t_scence_done));
        } catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
        }
    }


    /**
     * Receives results for steps other than the last. For the two scene business ids it removes
     * the waiting key. A reply to the main id is parsed with getSocketResult, and the run
     * continues the same way whatever it contains.
     */
    @Subscriber(tag = "scence_exec")
    public void onAsyncTaskResult(RepeaterResponseEvent event) {
        try {
            LogUtil.e("onAsyncTaskResult>>>>>" + event);
            LogUtil.ee("event:" + event.getRequestBusinessId());
            if (event == null) {
                return;
            }
            // Only replies to these two ids are tracked. The reply removes its id from listenerMap.
            if (event.getRequestBusinessId() == IRemoteConstant.request_business_send_scene_control_to_fragmentscene || event.getRequestBusinessId() == IRemoteConstant.request_business_send_scene_control_to_fragmentscene_notrespo) {
                listenerMap.remove(String.valueOf(event.getRequestBusinessId()));
                switch (event.getRequestBusinessId()) {
                    case IRemoteConstant.request_business_send_scene_control_to_fragmentscene: {
                        ResultCheckVo resultCheckVoX = TLVParseUtils.getInstance().getSocketResult((short[]) event.getResponseData(), event
                                .getResponseDataLen(), event.getResponseCode(), event.getResponseMessage() + ":" + event.getConnectStatus()
                                .getConnectStatusStr());
                        LogUtil.ee("resultCheckVoX===" + resultCheckVoX);
                        if (resultCheckVoX != null && resultCheckVoX.getResponseCode() == 1 && resultCheckVoX
                                .getTag1() == 0) {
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


    AlertDialog dialog = null;

    /**
     * Keeps one dialog at a time in the dialog field; OK passes statues on to setenablestatus.
     */
    private void showChgStatusDialog(String conten, final int statues) {
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = new AlertDialog.Builder(getActivity()).setMessage(conten)
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        setenablestatus(statues);
                    }
                }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
        dialog.show();
    }

    /**
     * Builds the step list for a scene and starts it. A second tap while isRunning is 1 only shows
     * a toast. Otherwise it resets the runner and listener state, loads the items by scene id,
     * keeps items of this account or of an account in its share list, turns each into one or more
     * steps and calls toExecScenceBusi. A scene with no items gives the failure toast.
     */
    private synchronized void doExecScene(final String sceneId) {
        synchronized (sendOjb) {
            if (isRunning.get() == 1) {
                ToastUtil.getInstance().showToast(new WeakReference<Context>(getActivity()).get(), getString(R.string.t_execscence_optlater));
                return;
            }
            listenerMap.clear();
            hander.removeCallbacksAndMessages(null);
            dosceneIndex.set(0);
            remotepwd_value = null;
            isExecSceneing.set(0);
            LogUtil.e("################### " + sceneId);
            // Items are looked up by scene id alone; ownership is checked item by item below.
            sceneItemList = SceneEntityDaoImpl.getInstance().findItemBySceneId(sceneId);
            LogUtil.e("###################sceneItemList " + (sceneItemList == null ? "null" : sceneItemList.size() + ""));
            String username = SharedPreferencesUtils.getInstance().getUserName();
            // Share rows for this account; an item whose account appears in them counts as owned.
            List<ShareConfigEntity> listShareConfigEntity = ShareConfigDaoImpl.getInstance().findListByAccount
                    (username, 1);
            if (sceneItemList != null && sceneItemList.size() > 0) {
                boolean isOwner = false;
                int execIndex = 0;
                listX2ExecScenceVo.clear();
                // Items whose account is neither this one nor in the share list are skipped with
                // no step and no message.
                for (int i = 0; i < sceneItemList.size(); i++) {
                    SceneItemEntity sceneItemEntityX = sceneItemList.get(i);
                    if (sceneItemEntityX != null) {
                        isOwner = false;
                        // Account names are compared with equals, so a difference in case counts
                        // as another account.
                        if (sceneItemEntityX.getUserAccount().equals(username)) {
                            isOwner = true;
                        }

                        if (!isOwner) {
                            //共享用户分享的电器，也认为是此账户下的电器
                            if (listShareConfigEntity != null && listShareConfigEntity.size() > 0) {
                                for (ShareConfigEntity tmpShareConfigEntity : listShareConfigEntity) {
                                    if (tmpShareConfigEntity.getUserAccount().equals(sceneItemEntityX.getUserAccount())) {
                                        isOwner = true;
                                        break;
                                    }
                                }
                            }
                        }
                        if (isOwner) {
                            //查询此电器是否在此网关mac地址下
                            Electrical electrical = ElectricalDaoImpl.getInstance().findElectricalByUuId(sceneItemEntityX.getElectricaluuId(),
                                    SharedPreferencesUtils
                                            .getInstance().getUserName());
                            // A missing device still becomes a step, with state 4 and code 4, so
                            // toExecScenceBusi reports it instead of sending it. sleepTime must be
                            // decimal text here and below, since Integer.parseInt throws otherwise
                            // and no catch in this method covers it.
                            if (electrical == null || electrical.isEmpty()) {
                                X2ExecScenceVo tmpX2ExecScenceVo = new X2ExecScenceVo();
                                tmpX2ExecScenceVo.setElectricalType(electrical == null ? "" : electrical.getElectricalType());
                                tmpX2ExecScenceVo.setIsexistElectrical(false);
                                tmpX2ExecScenceVo.setRepeaterState(4);
                                tmpX2ExecScenceVo.setElectricaluuId(sceneItemEntityX.getElectricaluuId());
                                tmpX2ExecScenceVo.setIndex(execIndex++);
                                tmpX2ExecScenceVo.setSleepTime(Integer.parseInt(sceneItemEntityX.getSleepTime()));
                                tmpX2ExecScenceVo.setZware(false);
                                tmpX2ExecScenceVo.setSocketMode(true);
                                tmpX2ExecScenceVo.setResultCode(4);
                                tmpX2ExecScenceVo.setResultMessage(getString(R.string.t_elec_notexist));
                                listX2ExecScenceVo.add(tmpX2ExecScenceVo);
                                continue;
                            }
                            //增加判断电器是zwave类别
                            if (electrical.getMajortype().equals("zWave")) {
                                // A missing repeater gives state 4 and code 5. An offline repeater
                                // (status 0) gives state 6 and code 6, so toExecScenceBusi skips it.
                                Repeater repeaterX = RepearterDaoImpl.getInstance().findRepeaterByUUid(electrical
                                                .getRepeateruuId(),
                                        SharedPreferencesUtils.getInstance().getUserName());
                                if (repeaterX == null || repeaterX.isEmptyRepeater()) {
                                    X2ExecScenceVo tmpX2ExecScenceVo = new X2ExecScenceVo();
                                    tmpX2ExecScenceVo.setIsexistElectrical(true);
                                    tmpX2ExecScenceVo.setRepeaterState(4);
                                    tmpX2ExecScenceVo.setElectricalType(electrical.getElectricalType());
                                    tmpX2ExecScenceVo.setElectricaluuId(sceneItemEntityX.getElectricaluuId());
                                    tmpX2ExecScenceVo.setIndex(execIndex++);
                                    tmpX2ExecScenceVo.setSleepTime(Integer.parseInt(sceneItemEntityX.getSleepTime()));
                                    tmpX2ExecScenceVo.setZware(true);
                                    tmpX2ExecScenceVo.setSocketMode(true);
                                    tmpX2ExecScenceVo.setResultCode(5);
                                    tmpX2ExecScenceVo.setResultMessage(getString(R.string.t_repetear_notexist));
                                    listX2ExecScenceVo.add(tmpX2ExecScenceVo);
                                    continue;
                                }
                                if (repeaterX.getStatus() == 0) {
                                    X2ExecScenceVo tmpX2ExecScenceVo = new X2ExecScenceVo();
                                    tmpX2ExecScenceVo.setIsexistElectrical(true);
                                    tmpX2ExecScenceVo.setElectricalType(electrical.getElectricalType());
                                    tmpX2ExecScenceVo.setRepeaterState(6);
                                    tmpX2ExecScenceVo.setElectricaluuId(sceneItemEntityX.getElectricaluuId());
                                    tmpX2ExecScenceVo.setIndex(execIndex++);
                                    tmpX2ExecScenceVo.setSleepTime(Integer.parseInt(sceneItemEntityX.getSleepTime()));
                                    tmpX2ExecScenceVo.setZware(true);
                                    tmpX2ExecScenceVo.setSocketMode(true);
                                    tmpX2ExecScenceVo.setResultCode(6);
                                    tmpX2ExecScenceVo.setResultMessage(getString(R.string.t_repetearnotonline));
                                    listX2ExecScenceVo.add(tmpX2ExecScenceVo);
                                    continue;
                                }

                                // For a zWave device each non-empty segment becomes its own step.
                                // The first takes the item's sleepTime and later ones take 3 s for
                                // doorlock_key5 or 1 s otherwise, so a lock with sleepTime 2 and
                                // three segments gives 2, 3 and 3.
                                String[] infraredcodSplit = sceneItemEntityX.getZwavecommand().split("\\|");
                                LogUtil.e("a>sceneItemEntityX.getZwavecommand()==" + sceneItemEntityX.getZwavecommand() + " size=" +
                                        infraredcodSplit.length);
                                // On the gateway's own Wi-Fi, each segment is wrapped with
                                // toBuilderAddHead2ZwareScence using one random pair for the item
                                // and becomes a socket step.
                                if (repeaterX.getNetwork() != 1 && repeaterX.getWifiSsId()
                                        .equals(RemoteUtils
                                                .getInstance().getSSid())) {
                                    short[] randomByte = XEncryptByteUtil.getInstance().getClientRequestUUID();
                                    String[] elecSendByteSplit = sceneItemEntityX.getZwavecommand().split("\\|");
                                    LogUtil.e("b>sceneItemEntityX.getZwavecommand()==" + sceneItemEntityX.getZwavecommand() +
                                            "  size=" + elecSendByteSplit.length);
                                    for (int k = 0; k < elecSendByteSplit.length; k++) {
                                        String codeSplit = elecSendByteSplit[k];
                                        LogUtil.e("b>codeSplit=" + codeSplit);
                                        JSONArray jsonArrayCode = new JSONArray();
                                        if (!RemoteUtils.isEmpty(codeSplit)) {
                                            jsonArrayCode = JsonUtils.getArray(codeSplit);
                                        }
                                        List<Short> codeLiberyList = new ArrayList<Short>();
                                        // In this branch a bad value keeps the values parsed
                                        // before it; the server branch below drops the whole
                                        // segment instead.
                                        if (jsonArrayCode != null) {
                                            try {
                                                if (jsonArrayCode.length() > 0) {
                                                    for (int loo = 0; loo < jsonArrayCode.length(); loo++) {
                                                        codeLiberyList.add(Short.valueOf(jsonArrayCode.get(loo).toString()));
                                                    }
                                                }
                                            } catch (Exception e) {
                                                LogUtil.e(Log.getStackTraceString(e));
                                            }
                                        }
                                        if (codeLiberyList.size() > 0) {
                                            Short[] dataByte = new Short[codeLiberyList.size()];
                                            Short dataByte1[] = codeLiberyList.toArray(dataByte);
                                            Short[] toConvertByte = TLVServiceImpl.getInstance().toBuilderAddHead2ZwareScence
                                                    (XEncryptByteUtil
                                                            .getInstance().toPrimitives(dataByte1), randomByte[0],
                                                            randomByte[1], SharedPreferencesUtils.getInstance()
                                                                    .getUserName());
                                            elecSendByteSplit[k] = convertByte2String(XEncryptByteUtil.getInstance().toPrimitives
                                                    (toConvertByte));
                                            LogUtil.e("b>infraredcodSplit[k]=" + elecSendByteSplit[k]);
                                            X2ExecScenceVo tmpX2ExecScenceVo = new X2ExecScenceVo();
                                            tmpX2ExecScenceVo.setIsexistElectrical(true);
                                            tmpX2ExecScenceVo.setElectricalType(electrical.getElectricalType());
                                            tmpX2ExecScenceVo.setRepeaterState(repeaterX.getStatus());
                                            tmpX2ExecScenceVo.setRepeaterByUUid(repeaterX.getRepeateruuId());
                                            tmpX2ExecScenceVo.setRepeaterIp(repeaterX.getRepeaterIp());
                                            tmpX2ExecScenceVo.setRepeaterMac(repeaterX.getRepeaterMac());
                                            tmpX2ExecScenceVo.setSsid(repeaterX.getWifiSsId());
                                            tmpX2ExecScenceVo.setElectricaluuId(sceneItemEntityX.getElectricaluuId());
                                            tmpX2ExecScenceVo.setIndex(execIndex);
                                            tmpX2ExecScenceVo.setSleepTime(k == 0 ? Integer.parseInt(sceneItemEntityX.getSleepTime()) :
                                                    (electrical.getElectricalType().equals(IRemoteConstant.derviceType_doorlock_key5) ?
                                                            3 :
                                                            1));
                                            tmpX2ExecScenceVo.setZware(true);
                                            tmpX2ExecScenceVo.setSocketMode(true);
                                            tmpX2ExecScenceVo.setSendCommands(elecSendByteSplit[k]);
                                            listX2ExecScenceVo.add(tmpX2ExecScenceVo);
                                            execIndex++;
                                        }
                                    }
                                } else {
                                    // Otherwise the segment goes to the server: its values are
                                    // followed by 0, 12, the account's byte length from
                                    // shortToByteArray and the account's bytes, and the step is
                                    // marked as not socket mode. A value that fails to parse drops
                                    // that segment, since the catch surrounds the whole segment.
                                    for (int k = 0; k < infraredcodSplit.length; k++) {
                                        try {
                                            String codeSplit = infraredcodSplit[k];
                                            LogUtil.e("a>codeSplit=" + codeSplit);
                                            JSONArray jsonArrayCode = new JSONArray();
                                            if (!RemoteUtils.isEmpty(codeSplit)) {
                                                jsonArrayCode = JsonUtils.getArray(codeSplit);
                                            }
                                            List<Short> codeLiberyList = new ArrayList<Short>();
                                            if (jsonArrayCode != null && jsonArrayCode.length() > 0) {
                                                for (int loo = 0; loo < jsonArrayCode.length(); loo++) {
                                                    codeLiberyList.add(Short.valueOf(jsonArrayCode.get(loo).toString()));
                                                }
                                            }
                                            if (codeLiberyList.size() > 0) {
                                                Short[] dataByte = new Short[codeLiberyList.size()];
                                                Short dataByte1[] = codeLiberyList.toArray(dataByte);
                                                LinkedList<Short> byteList = new LinkedList<Short>();
                                                for (short value : dataByte1) {
                                                    byteList.add(value);
                                                }
                                                byte[] accbyte = TLVParseUtils.getInstance().stringTobytes(SharedPreferencesUtils.getInstance()
                                                        .getUserName());
                                                byteList.add((short) 0);
                                                byteList.add((short) 12);
                                                short[] accLenByte = TLVParseUtils.getInstance().shortToByteArray((short) accbyte.length);
                                                for (int x = 0; x < accLenByte.length; x++) {
                                                    byteList.add(accLenByte[x]);
                                                }
                                                for (int x = 0; x < accbyte.length; x++) {
                                                    byteList.add((short) accbyte[x]);
                                                }
                                                Short[] dataBytexx = new Short[byteList.size()];
                                                dataBytexx = byteList.toArray(dataBytexx);
                                                infraredcodSplit[k] = convertByte2String(XEncryptByteUtil.getInstance().toPrimitives
                                                        (dataBytexx));
                                                LogUtil.e("a>infraredcodSplit[k]=" + infraredcodSplit[k]);
                                                X2ExecScenceVo tmpX2ExecScenceVo = new X2ExecScenceVo();
                                                tmpX2ExecScenceVo.setElectricalType(electrical.getElectricalType());
                                                tmpX2ExecScenceVo.setIsexistElectrical(true);
                                                tmpX2ExecScenceVo.setRepeaterState(repeaterX.getStatus());
                                                tmpX2ExecScenceVo.setRepeaterByUUid(repeaterX.getRepeateruuId());
                                                tmpX2ExecScenceVo.setRepeaterIp(repeaterX.getRepeaterIp());
                                                tmpX2ExecScenceVo.setRepeaterMac(repeaterX.getRepeaterMac());
                                                tmpX2ExecScenceVo.setSsid(repeaterX.getWifiSsId());
                                                tmpX2ExecScenceVo.setElectricaluuId(sceneItemEntityX.getElectricaluuId());
                                                tmpX2ExecScenceVo.setIndex(execIndex);
                                                tmpX2ExecScenceVo.setSleepTime(k == 0 ? Integer.parseInt(sceneItemEntityX.getSleepTime()) :
                                                        (electrical.getElectricalType().equals(IRemoteConstant.derviceType_doorlock_key5) ?
                                                                3 : 1));
                                                tmpX2ExecScenceVo.setZware(true);
                                                tmpX2ExecScenceVo.setSocketMode(false);
                                                tmpX2ExecScenceVo.setSendCommands(infraredcodSplit[k]);
                                                listX2ExecScenceVo.add(tmpX2ExecScenceVo);
                                                execIndex++;
                                            }
                                        } catch (Exception e) {
                                            LogUtil.e(Log.getStackTraceString(e));
                                        }
                                    }
                                }
                            } else {
                                // Other devices give exactly one step per item, and only the first
                                // segment is ever sent.
                                short[] randomByte = XEncryptByteUtil.getInstance().getClientRequestUUID();
                                X2ExecScenceVo tmpX2ExecScenceVo = new X2ExecScenceVo();
                                tmpX2ExecScenceVo.setZware(false);
                                tmpX2ExecScenceVo.setIsexistElectrical(true);
                                tmpX2ExecScenceVo.setElectricalType(electrical.getElectricalType());
                                Repeater repeaterX = RepearterDaoImpl.getInstance().findRepeaterByUUid(electrical
                                                .getRepeateruuId(),
                                        SharedPreferencesUtils.getInstance().getUserName());
                                //查询此电器是否在此网关mac下，不存在则显示不存在
                                if (repeaterX != null && !repeaterX.isEmptyRepeater()) {
                                    // An offline gateway (status 0) sets code 5 but leaves the
                                    // state at 0, which toExecScenceBusi does not skip, so the
                                    // step is still scheduled.
                                    tmpX2ExecScenceVo.setRepeaterState(repeaterX.getStatus());
                                    if (tmpX2ExecScenceVo.getRepeaterState() == 0) {
                                        tmpX2ExecScenceVo.setResultCode(5);
                                        tmpX2ExecScenceVo.setResultMessage(getString(R.string.t_repetearnotonline));
                                    }
                                    tmpX2ExecScenceVo.setRepeaterByUUid(repeaterX.getRepeateruuId());
                                    tmpX2ExecScenceVo.setRepeaterIp(repeaterX.getRepeaterIp());
                                    tmpX2ExecScenceVo.setRepeaterMac(repeaterX.getRepeaterMac());
                                    tmpX2ExecScenceVo.setSsid(repeaterX.getWifiSsId());
                                } else {
                                    // A missing gateway gives state 4 and code 5, and
                                    // toExecScenceBusi skips the step.
                                    tmpX2ExecScenceVo.setRepeaterState(4);
                                    tmpX2ExecScenceVo.setResultCode(5);
                                    tmpX2ExecScenceVo.setResultMessage(getString(R.string.t_repetear_notexist));
                                }
                                tmpX2ExecScenceVo.setElectricaluuId(sceneItemEntityX.getElectricaluuId());
                                tmpX2ExecScenceVo.setIndex(execIndex);
                                tmpX2ExecScenceVo.setSleepTime(Integer.parseInt(sceneItemEntityX.getSleepTime()));

                                // A missing gateway leaves repeaterX null here, so the step takes
                                // the server branch, though state 4 still makes toExecScenceBusi
                                // skip it.
                                if (repeaterX != null && repeaterX.getNetwork() != 1 && repeaterX.getWifiSsId()
                                        .equals(RemoteUtils
                                                .getInstance().getSSid())) {
                                    tmpX2ExecScenceVo.setSocketMode(true);
                                    String[] elecSendByteSplit = sceneItemEntityX.getElecSendByte().split("\\|");
                                    try {
                                        for (int k = 0; k < elecSendByteSplit.length; k++) {
                                            String codeSplit = elecSendByteSplit[k];
                                            JSONArray jsonArrayCode = new JSONArray();
                                            if (!RemoteUtils.isEmpty(codeSplit)) {
                                                jsonArrayCode = JsonUtils.getArray(codeSplit);
                                            }
                                            List<Short> codeLiberyList = new ArrayList<Short>();
                                            // Only values from index 8 up to the second-last are
                                            // kept, so a 12-value segment keeps indices 8, 9 and
                                            // 10. With nine values or fewer nothing is kept, and
                                            // the segment is sent as its original text.
                                            if (jsonArrayCode != null && jsonArrayCode.length() > 8) {
                                                for (int loo = 8; loo < jsonArrayCode.length() - 1; loo++) {
                                                    codeLiberyList.add(Short.valueOf(jsonArrayCode.get(loo).toString()));
                                                }
                                            }
                                            if (codeLiberyList.size() > 0) {
                                                Short[] dataByte = new Short[codeLiberyList.size()];
                                                Short dataByte1[] = codeLiberyList.toArray(dataByte);
                                                // The kept values are wrapped with
                                                // toBuilderAddValidCodeScence and the item's random
                                                // pair.
                                                Short[] toConvertByte = TLVServiceImpl.getInstance().toBuilderAddValidCodeScence
                                                        (XEncryptByteUtil
                                                                        .getInstance().toPrimitives(dataByte1), randomByte[0],
                                                                randomByte[1]);
                                                elecSendByteSplit[k] = convertByte2String(XEncryptByteUtil.getInstance().toPrimitives
                                                        (toConvertByte));
                                                LogUtil.e("elecSendByteSplit[k]=" + elecSendByteSplit[k]);
                                            }
                                        }
                                    } catch (Exception e) {
                                        LogUtil.e(Log.getStackTraceString(e));
                                    }
                                    // Only the first segment becomes the step's command; later
                                    // segments are converted and then dropped.
                                    tmpX2ExecScenceVo.setSendCommands(elecSendByteSplit[0]);
                                } else {
                                    tmpX2ExecScenceVo.setSocketMode(false);
                                    String[] infraredcodSplit = sceneItemEntityX.getElecSendByte().split("\\|");
                                    try {
                                        for (int k = 0; k < infraredcodSplit.length; k++) {
                                            String codeSplit = infraredcodSplit[k];
                                            JSONArray jsonArrayCode = new JSONArray();
                                            if (!RemoteUtils.isEmpty(codeSplit)) {
                                                jsonArrayCode = JsonUtils.getArray(codeSplit);
                                            }
                                            List<Short> codeLiberyList = new ArrayList<Short>();
                                            // The server gets the same slice, from index 8 up to
                                            // the second-last value, without a wrapper.
                                            if (jsonArrayCode != null && jsonArrayCode.length() > 8) {
                                                for (int loo = 8; loo < jsonArrayCode.length() - 1; loo++) {
                                                    codeLiberyList.add(Short.valueOf(jsonArrayCode.get(loo).toString()));
                                                }
                                            }
                                            if (codeLiberyList.size() > 0) {
                                                Short[] dataByte = new Short[codeLiberyList.size()];
                                                Short dataByte1[] = codeLiberyList.toArray(dataByte);
                                                infraredcodSplit[k] = convertByte2String(XEncryptByteUtil.getInstance().toPrimitives
                                                        (dataByte1));
                                                LogUtil.e("c>infraredcodSplit[k]=" + infraredcodSplit[k]);
                                            }
                                        }
                                    } catch (Exception e) {
                                        LogUtil.e(Log.getStackTraceString(e));
                                    }
                                    tmpX2ExecScenceVo.setSendCommands(infraredcodSplit[0]);
                                }

                                listX2ExecScenceVo.add(tmpX2ExecScenceVo);
                                execIndex++;
                            }
                        }
                    }
                }
                // The items are cleared once they are turned into steps, so the runner in 300001
                // finds nothing left over from this call.
                sceneItemList.clear();
                toExecScenceBusi();
            } else {
                // Nothing to run: isRunning is cleared, and waiting ids and pending work are
                // dropped.
                isRunning.set(0);
                ToastUtil.getInstance().showToast(new WeakReference<Context>(getActivity()).get(), getString(R.string
                        .t_execscen_fail_fdel));
                listenerMap.clear();
                hander.removeCallbacksAndMessages(null);
            }
        }
    }

    /**
     * Schedules every step on the handler. Each step's delay is a running total in seconds,
     * counted through that step: 2 for each of the five listed device types, plus the step's own
     * sleepTime, plus 3 for each server step. Step 0 fires at once. Skipped steps post a
     * -999999999 result, socket steps post a request to the gateway, and server steps call the
     * forwarding endpoint on a worker.
     */
    private void toExecScenceBusi() {
        // With no steps the run fails at once; this also happens when every item was skipped as
        // not owned.
        if (listX2ExecScenceVo == null || listX2ExecScenceVo.size() <= 0) {
            isRunning.set(0);
            ToastUtil.getInstance().showToast(new WeakReference<Context>(getActivity()).get(), getString(R.string.t_execscen_fail_fdel));
            listenerMap.clear();
            hander.removeCallbacksAndMessages(null);
            return;
        }
        // A step through the server needs the gateway's remote password. With none stored and
        // none typed, the popup asks for it and case 1666 starts the scene again.
        for (X2ExecScenceVo vo : listX2ExecScenceVo) {
            if (vo.isIsexistElectrical() && vo.getRepeaterState() != 4 && vo.getRepeaterState() != 5 && vo.getRepeaterState() != 6
                    && !vo.isSocketMode() && RemoteUtils.isEmpty(remotePwdOf(findRepeaterOf(vo)))) {
                showPopWinW();
                return;
            }
        }
        // size_ identifies the last step, whose result is tagged scence_end so that its subscriber
        // ends the run.
        final int size_ = listX2ExecScenceVo.size();
        showProgressDialogNew(getActivity(), getString(R.string.t_Prompt), getString(R.string.t_scence_execing));
        int sleepTime = 0;
        // isRunning is set before any step is posted, so a second tap during the schedule is
        // refused.
        isRunning.set(1);
        for (int i = 0; i < listX2ExecScenceVo.size(); i++) {
            final X2ExecScenceVo tmpX2ExecScenceVo = listX2ExecScenceVo.get(i);
            if (tmpX2ExecScenceVo.getElectricalType().equals(IRemoteConstant.derviceType_doorlock_key5) || tmpX2ExecScenceVo
                    .getElectricalType().equals(IRemoteConstant.derviceType_switch_key7)
                    || tmpX2ExecScenceVo.getElectricalType().equals(IRemoteConstant.derviceType_switch_key8)
                    || tmpX2ExecScenceVo.getElectricalType().equals(IRemoteConstant.derviceType_switch_key9)
                    || tmpX2ExecScenceVo.getElectricalType().equals(IRemoteConstant.derviceType_socket_key11)) {
                sleepTime += 2;//锁的多等2s
            }
            // Example: A is a switch_key7 socket step with sleep 1, and B is an ordinary server
            // step with sleep 2. After A the total is 2 + 1 = 3; after B it is 3 + 2 + 3 = 8. A
            // fires at 0 ms and B at 8000 ms.
            sleepTime += tmpX2ExecScenceVo.getSleepTime() + (tmpX2ExecScenceVo.isSocketMode() ? 0 : 3);
            final int tmpi = i;
            // Steps with a missing device or with state 4, 5 or 6 are not sent; a made-up result
            // with id -999999999 is posted at the step's time instead.
            if (tmpX2ExecScenceVo.isIsexistElectrical() == false || tmpX2ExecScenceVo.getRepeaterState() == 4 ||
                    tmpX2ExecScenceVo.getRepeaterState() == 5
                    || tmpX2ExecScenceVo.getRepeaterState() == 6) {
                RepeaterResponseEvent repeaterResponseEvent = new RepeaterResponseEvent();
                repeaterResponseEvent.setMac(tmpX2ExecScenceVo.getRepeaterMac());
                repeaterResponseEvent.setRepeaterUuid(tmpX2ExecScenceVo.getRepeaterByUUid());
                repeaterResponseEvent.setRequestBusinessId(-999999999);
                repeaterResponseEvent.setRequestUuid(String.valueOf(i));
                repeaterResponseEvent.setNewMouleIp(tmpX2ExecScenceVo.getRepeaterMac());
                repeaterResponseEvent.setElectricaluuId(tmpX2ExecScenceVo.getElectricaluuId());
                // Results made here carry client request id 0xFF (255) instead of a random one.
                repeaterResponseEvent.setClientRequestId((short) 0xFF);
                final RepeaterResponseEvent finalRepeaterResponseEvent = repeaterResponseEvent;
                hander.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        TaskItemO item = new TaskItemO<>(this);
                        item.setListener(new TaskObjectListener() {
                            @Override
                            public <T> void update(T obj) {
                            }

                            @Override
                            public <T> T getObject() {
                                LogUtil.e("tmpX2ExecScenceVo.getIndex()::" + tmpX2ExecScenceVo.getRepeaterState() + "  tmpi=" + tmpi);
                                // Only the last skipped step reaches a subscriber in this class,
                                // through scence_end; earlier ones go out under "xxxxx", which
                                // nothing here listens to.
                                EventBus.getDefault().post(finalRepeaterResponseEvent, tmpi == size_ - 1 ? "scence_end" : "xxxxx");
                                return null;
                            }
                        });
                        // The result is posted from a fresh worker thread, with no handler given
                        // for an update.
                        Thread pAccountThread = new KstThreadO(item, null);
                        pAccountThread.start();
                    }
                }, i == 0 ? 0 : sleepTime * 1000);
            } else {
                // Socket mode sends straight to the repeater as a
                // request_business_send_scene_control_to_fragmentscene request. The tag on the
                // event chooses which subscriber receives its reply.
                if (tmpX2ExecScenceVo.isSocketMode()) {
                    final RepeaterRequestEvent repeaterRequestEventxxx = new RepeaterRequestEvent();
                    short[] liuSBytexxx = XEncryptByteUtil.getInstance().getClientRequestUUID();
                    repeaterRequestEventxxx.setClientRequestId(TLVParseUtils.getInstance().byteArrayToShort(liuSBytexxx));
                    repeaterRequestEventxxx.setNewMouleIp(tmpX2ExecScenceVo.getRepeaterIp());
                    repeaterRequestEventxxx.setMac(tmpX2ExecScenceVo.getRepeaterMac());
                    repeaterRequestEventxxx.setRepeaterUuid(tmpX2ExecScenceVo.getRepeaterByUUid());
                    repeaterRequestEventxxx.setRequestUuid("" + tmpi);
                    repeaterRequestEventxxx.setRequestData(tmpX2ExecScenceVo.getSendCommands());
                    repeaterRequestEventxxx.setRequestBusinessId(IRemoteConstant.request_business_send_scene_control_to_fragmentscene);
                    repeaterRequestEventxxx.setTag(tmpi == size_ - 1 ? "scence_end" : "scence_exec");
                    repeaterRequestEventxxx.setUseTag(true);
                    hander.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The id goes into listenerMap on the handler thread just before the
                            // request is handed to its worker, so isListenerEvent turns true only
                            // once the request is about to go out.
                            listenerMap.put("" + repeaterRequestEventxxx.getRequestBusinessId(),
                                    repeaterRequestEventxxx.getRequestBusinessId
                                            ());
                            TaskItemO item = new TaskItemO<>(this);
                            item.setListener(new TaskObjectListener() {
                                @Override
                                public <T> void update(T obj) {
                                }

                                @Override
                                public <T> T getObject() {
                                    LogUtil.e("执行:" + tmpX2ExecScenceVo.getSendCommands() + " tmpi=" + tmpi);
                                    EventBus.getDefault().post(repeaterRequestEventxxx);
                                    return null;
                                }
                            });
                            Thread pAccountThread = new KstThreadO(item, null);
                            pAccountThread.start();
                        }
                    }, i == 0 ? 0 : sleepTime * 1000);
                } else {
                    // Built now with the step's index, so the worker can report which step the
                    // result belongs to and whether it is the last.
                    final OKHttpXClientUtil hcu = new OKHttpXClientUtil(Config.URL_FORWARD_CONTROLCODE, METHOD_POST);
                    hcu.setIndex(tmpi);
                    // The password is resolved when the step is scheduled, so a password typed
                    // later in the run does not reach this step.
                    final String password = remotePwdOf(findRepeaterOf(tmpX2ExecScenceVo));
                    hcu.addParam("password", password);
                    hcu.addParam("deviceid", tmpX2ExecScenceVo.getRepeaterByUUid());
                    hcu.addParam((tmpX2ExecScenceVo.isZware() ? "zwavecommand" : "infraredcode"), tmpX2ExecScenceVo.getSendCommands());
                    LogUtil.e("###==#####" + tmpX2ExecScenceVo);
                    hander.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            TaskItemO item = new TaskItemO<>(this);
                            item.setListener(new TaskObjectListener() {
                                @Override
                                public <T> void update(T obj) {
                                }

                                @Override
                                public <T> T getObject() {
                                    OkPersistentCookieStore cookieStore = new OkPersistentCookieStore();
                                    LogUtil.e("执行index:" + hcu.getIndex() + " | " + hcu.toParamString());
                                    X2HttpResultVo x2HttpResultVo = hcu.syncConnectNew(cookieStore);
                                    // Success needs HTTP status NET_SUCCESS and a resultCode of 0 in the
                                    // body. Every other outcome is posted as -888888.
                                    if (x2HttpResultVo.getStatus() == OKHttpXClientUtil.NET_SUCCESS) {
                                        X2LoginResultVo x2LoginResultVo = JsonUtils.getGson().fromJson(x2HttpResultVo
                                                .getResponseString(), X2LoginResultVo.class);
                                        if (x2LoginResultVo != null && x2LoginResultVo.getResultCode() == 0) {
                                            // 成功后保存下输入的密码
                                            final Repeater storedRepeater = findRepeaterOf(tmpX2ExecScenceVo);
                                            // A password that worked is saved on the gateway only
                                            // when the gateway had none stored.
                                            if (!storedRepeater.isEmptyRepeater() && RemoteUtils.isEmpty(storedRepeater.getRemotePwd())) {
                                                storedRepeater.setRemotePwd(password);
                                                RepearterDaoImpl.getInstance().updateRepeater(storedRepeater);
                                            }
                                            final RepeaterResponseEvent repeaterResponseEvent = new RepeaterResponseEvent();
                                            repeaterResponseEvent.setMac(tmpX2ExecScenceVo.getRepeaterMac());
                                            repeaterResponseEvent.setRepeaterUuid(tmpX2ExecScenceVo.getRepeaterByUUid());
                                            // -999999 marks a server step that succeeded.
                                            repeaterResponseEvent.setRequestBusinessId(-999999);
                                            repeaterResponseEvent.setRequestUuid(String.valueOf(hcu.getIndex()));
                                            repeaterResponseEvent.setNewMouleIp(tmpX2ExecScenceVo.getRepeaterMac());
                                            repeaterResponseEvent.setElectricaluuId(tmpX2ExecScenceVo.getElectricaluuId());
                                            repeaterResponseEvent.setClientRequestId((short) 0xFF);
                                            EventBus.getDefault().post(repeaterResponseEvent, hcu.getIndex() == size_ -
                                                    1 ? "scence_end" : "scence_exec");
                                        } else {
                                            RepeaterResponseEvent repeaterResponseEvent = new RepeaterResponseEvent();
                                            repeaterResponseEvent.setMac(tmpX2ExecScenceVo.getRepeaterMac());
                                            repeaterResponseEvent.setRepeaterUuid(tmpX2ExecScenceVo.getRepeaterByUUid());
                                            // -888888 marks a step the server rejected.
                                            repeaterResponseEvent.setRequestBusinessId(-888888);
                                            repeaterResponseEvent.setRequestUuid(String.valueOf(hcu.getIndex()));
                                            repeaterResponseEvent.setNewMouleIp(tmpX2ExecScenceVo.getRepeaterMac());
                                            repeaterResponseEvent.setElectricaluuId(tmpX2ExecScenceVo.getElectricaluuId());
                                            repeaterResponseEvent.setClientRequestId((short) 0xFF);
                                            EventBus.getDefault().post(repeaterResponseEvent, hcu.getIndex() ==
                                                    size_ -
                                                            1 ? "scence_end" : "scence_exec");
                                        }
                                    } else {
                                        RepeaterResponseEvent repeaterResponseEvent = new RepeaterResponseEvent();
                                        repeaterResponseEvent.setMac(tmpX2ExecScenceVo.getRepeaterMac());
                                        repeaterResponseEvent.setRepeaterUuid(tmpX2ExecScenceVo.getRepeaterByUUid());
                                        repeaterResponseEvent.setRequestBusinessId(-888888);
                                        repeaterResponseEvent.setRequestUuid(String.valueOf(hcu.getIndex()));
                                        repeaterResponseEvent.setNewMouleIp(tmpX2ExecScenceVo.getRepeaterMac());
                                        repeaterResponseEvent.setElectricaluuId(tmpX2ExecScenceVo.getElectricaluuId());
                                        repeaterResponseEvent.setClientRequestId((short) 0xFF);
                                        EventBus.getDefault().post(repeaterResponseEvent, hcu.getIndex() == size_ -
                                                1 ? "scence_end" : "scence_exec");
                                    }
                                    return null;
                                }
                            });
                            Thread pAccountThread = new KstThreadO(item, null);
                            pAccountThread.start();
                        }
                    }, i == 0 ? 0 : sleepTime * 1000);
                }
            }
        }
    }

    /**
     * Looks the step's gateway up again for the current account at the time of each call, so a
     * password saved in the meantime is seen.
     */
    private Repeater findRepeaterOf(X2ExecScenceVo vo) {
        return RepearterDaoImpl.getInstance().findRepeaterByUUid(vo.getRepeaterByUUid(), SharedPreferencesUtils.getInstance().getUserName());
    }

    /**
     * The gateway's stored remote password, else the one typed in the password popup.
     */
    private String remotePwdOf(Repeater repeater) {
        return repeater == null || RemoteUtils.isEmpty(repeater.getRemotePwd()) ? remotepwd_value : repeater.getRemotePwd();
    }

    /**
     * Always makes a new dialog that the user can cancel, replacing the reference without closing
     * any dialog already shown.
     */
    protected void showProgressDialog(Context c, String title, String message) {
        try {
            pbDialog = new RemoteProgressDialog(c, message);
            pbDialog.setTitle(title);
            pbDialog.setCanceledOnTouchOutside(false);
            pbDialog.show();
            pbDialog.setCancelable(true);
        } catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
        }
    }

    /**
     * While the dialog is showing, only its message changes; otherwise a new non-cancelable dialog
     * is made. Each call restarts the 61-second 700007 timeout, so a run that keeps showing
     * progress keeps pushing that timeout back.
     */
    protected void showProgressDialogNew(Context c, String title, String message) {
        try {
            if (pbDialog != null && pbDialog.isShowing()) {
                pbDialog.toSetMessage(message);
                pbDialog.show();
                //该消息进行延时
                hander.removeMessages(700007);
                //第二个参数为需要发送的消息
                Message delayMsg = hander.obtainMessage(700007, c);
                hander.sendMessageDelayed(delayMsg, 61000);
                return;
            } else {
                pbDialog = new RemoteProgressDialog(c, message);
            }
            pbDialog.setTitle(title);
            pbDialog.setCanceledOnTouchOutside(false);
            pbDialog.setCancelable(false);
            pbDialog.show();
            //该消息进行延时
            hander.removeMessages(700007);
            //第二个参数为需要发送的消息
            Message delayMsg = hander.obtainMessage(700007, c);
            hander.sendMessageDelayed(delayMsg, 61000);
        } catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
        }
    }

    /**
     * Has no body, so case 17, case 98 and the other callers close nothing through it;
     * closeProgressDialogNew is the method that removes the dialog.
     */
    protected void closeProgressDialog(Context c) {
    }

    /**
     * Closes the dialog whether or not it is showing, clears the reference so the next
     * showProgressDialogNew creates a new one, and cancels the pending 700007 timeout.
     */
    protected void closeProgressDialogNew() {
        try {
            if (pbDialog != null && pbDialog.isShowing()) {
                pbDialog.cancel();
                pbDialog.dismiss();
                pbDialog = null;
            }
            if (pbDialog != null) {
                pbDialog.cancel();
                pbDialog.dismiss();
                pbDialog = null;
            }
            hander.removeMessages(700007);
        } catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
        }
    }

    /**
     * True while the scene edit/delete popup is on screen.
     */
    public boolean isShowing() {
        if (simplePopup != null && simplePopup.isShowing()) {
            return true;
        }
        return false;
    }

    /**
     * Builds the edit/delete popup for one scene. The disabled text field serves as its label. The
     * button named cancel is relabelled as modify and sends 5; the OK button is relabelled as
     * delete and sends 6; both carry the scene id. Without a connection (checkNet -1) only a toast
     * shows, and the popup is not shown while the activity is finishing.
     */
    public void showPopWin(final String sceneId) {
        if (isShowing()) {
            simplePopup.dismiss();
        }
        int checkNet = NetUtil.checkNet();
        if (checkNet == -1) {
            ToastUtil.getInstance().showToast(new WeakReference<Context>(getActivity()).get(), R.string.net_not_connect);
        } else {
            LayoutInflater layInflater = getActivity().getLayoutInflater();
            simple_popupView = layInflater.inflate(R.layout.simple_1textview_popup, null);
            imgbtn_close_ = (ImageButton) simple_popupView.findViewById(R.id.imgbtn_close_);
            imgbtn_close_.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closePopup(v);
                }
            });
            TextView textview_pading = (TextView) simple_popupView.findViewById(R.id.textview_pading);
            textview_pading.setVisibility(View.GONE);
            edittext_name = (EditText) simple_popupView.findViewById(R.id.edittext_name);
            edittext_name.setVisibility(View.VISIBLE);
            edittext_name.setEnabled(false);
            edittext_name.setBackgroundDrawable(null);
            edittext_name.setText(getString(R.string.v_choiceopt));
            edittext_name.setTextColor(getResources().getColor(R.color.white));
            edittext_name.setTextSize(21.0F);
            confrim_btn_cancel = (Button) simple_popupView.findViewById(R.id.confrim_btn_cancel);
            confrim_btn_cancel.setText(getString(R.string.v_modify));
            confrim_btn_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Message msg = hander.obtainMessage();
                    msg.what = 5;
                    msg.obj = sceneId;
                    hander.sendMessage(msg);
                }
            });

            confrim_btn_ok = (Button) simple_popupView.findViewById(R.id.confrim_btn_ok);
            confrim_btn_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Message msg = hander.obtainMessage();
                    msg.what = 6;
                    msg.obj = sceneId;
                    hander.sendMessage(msg);
                }
            });
            confrim_btn_ok.setText(getString(R.string.v_optdelete));
            textview_syc_tip = (TextView) simple_popupView.findViewById(R.id.textview_syc_tip);
            textview_syc_tip.setText(getString(R.string.t_Prompt));

            simplePopup = new PopupWindow(simple_popupView, -1, -1);
            PopupWindowUtil.initPopup(simplePopup, getActivity().getResources().getDrawable(R.drawable.black_bg));
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!getActivity().isFinishing()) {
                        simplePopup.showAtLocation(simple_popupView, Gravity.CENTER, 0, 0);
                        simplePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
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
     * Dismiss listener for the scene popup; setting the field to null makes isShowing report false
     * until the next popup.
     */
    public void onDismissSearchView() {
        if (simplePopup != null) {
            if (simplePopup.isShowing()) {
                simplePopup.dismiss();
            }
            simplePopup = null;
        }
    }

    /**
     * The view argument is not used; every close goes through dismissSearchView.
     */
    public void closePopup(View view) {
        dismissSearchView();
    }

    public void dismissSearchView() {
        if (isShowing() && (simplePopup != null)) {
            simplePopup.dismiss();
        }
    }

    /**
     * True while the remote-password popup is on screen; cases 7777 and 99 hold back while it is.
     */
    public boolean isShowingW() {
        if (remotepwdPopup != null && remotepwdPopup.isShowing()) {
            return true;
        }
        return false;
    }

    /**
     * Shows the remote-password popup. OK with non-empty text stores the text in remotepwd_value
     * and sends 1666, which resumes the run; empty text only shows a toast. Close and cancel just
     * dismiss the popup, leaving the held steps in listX2ExecScenceVo until a later tap rebuilds
     * them. The inflater stored by onCreateView must already be set.
     */
    public void showPopWinW() {
        closeProgressDialog(getActivity());
        if (isShowingW()) {
            remotepwdPopup.dismiss();
        }
        int checkNet = NetUtil.checkNet();
        if (checkNet == -1) {
            ToastUtil.getInstance().showToast(new WeakReference<Context>(getActivity()).get(), R.string.net_not_connect);
        } else {
            remotepwd_popupView = inflater.inflate(R.layout.remote_pwd_popup, null);
            remotepwd_close_ = (ImageButton) remotepwd_popupView.findViewById(R.id.remotepwd_close_);
            remotepwd_close_.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    closePopupW(remotepwd_popupView);
                    dismissSearchViewW();
                }
            });
            text_remotepwd_name = (EditText) remotepwd_popupView.findViewById(R.id.text_remotepwd_name);
            remotepwd_btn_cancel = (Button) remotepwd_popupView.findViewById(R.id.remotepwd_btn_cancel);
            remotepwd_btn_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    closePopupW(remotepwd_popupView);
                    dismissSearchViewW();
                }
            });
            remotepwd_btn_ok = (Button) remotepwd_popupView.findViewById(R.id.remotepwd_btn_ok);
            remotepwd_btn_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    if (text_remotepwd_name != null && text_remotepwd_name.getText() != null && !"".equalsIgnoreCase(text_remotepwd_name
                            .getText().toString())) {
                        remotepwd_value = text_remotepwd_name.getText().toString();
                        Message msg = hander.obtainMessage();
                        msg.what = 1666;
                        msg.obj = remotepwd_value;
                        hander.sendMessage(msg);
                    } else {
                        ToastUtil.getInstance().showToast(new WeakReference<Context>(getActivity()).get(), getString(R.string.t_inputpwd));
                    }
                }
            });
            remotepwdPopup = new PopupWindow(remotepwd_popupView, -1, -1);
            PopupWindowUtil.initPopup(remotepwdPopup, getActivity().getResources().getDrawable(R.drawable.black_bg));
            if (!getActivity().isFinishing()) {
                remotepwdPopup.showAtLocation(remotepwd_popupView, Gravity.CENTER, 0, 0);
                remotepwdPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        onDismissSearchViewW();
                    }
                });
            }
        }
    }

    /**
     * Dismiss listener for the password popup; setting the field to null makes isShowingW report
     * false.
     */
    public void onDismissSearchViewW() {
        if (remotepwdPopup != null) {
            if (remotepwdPopup.isShowing()) {
                remotepwdPopup.dismiss();
            }
            remotepwdPopup = null;
        }
    }

    public void closePopupW(View view) {
        dismissSearchViewW();
    }

    public void dismissSearchViewW() {
        if (isShowingW() && (remotepwdPopup != null)) {
            remotepwdPopup.dismiss();
        }
    }

    /**
     * Renders shorts as a JSON-style list: {1, -2, 3} gives "[1,-2,3]", an empty array gives "[]"
     * and null gives "".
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
     * 转发控制指令
     */
    private boolean forwardControlCode() {
        try {
            // Works on repeaterNow, electricalNow and sceneItemEntityNow, which the caller sets.
            // If repeaterNow is null, the exception lands in the catch at the end, which fails the
            // runner.
            String deviceid = repeaterNow.getRepeateruuId();
            String password = repeaterNow.getRemotePwd();
            String elecType = null;
            if (electricalNow == null) {
                elecType = "";
            } else {
                elecType = electricalNow.getElectricalType();
            }
            // The typed password replaces the stored one only after case 1666 has set
            // isInputpwdFlag.
            if (!RemoteUtils.isEmpty(remotepwd_value) && isInputpwdFlag.get() == 1) {
                password = remotepwd_value;
            }
            // With no password, the dialog closes and the popup asks for one; case 1666 then calls
            // this method again for the same stored item.
            if (RemoteUtils.isEmpty(password)) {
                closeProgressDialogNew();
                closePopupW(remotepwd_popupView);
                //如果密码为空
                showPopWinW();
                return false;
            } else {
                sceneItemEntityNow.getElecSendByte();
                String[] infraredcodSplit = null;
                String infraredcodex = null;
                boolean isZware = false;
                // For the five listed device types the segments come from getZwavecommand and are
                // rewritten as "[...]" text of the same values, and the request uses the
                // zwavecommand parameter.
                if (elecType.equals(IRemoteConstant.derviceType_doorlock_key5) || elecType.equals(IRemoteConstant.derviceType_switch_key7)
                        || elecType
                        .equals(IRemoteConstant.derviceType_switch_key8)
                        || elecType.equals(IRemoteConstant.derviceType_switch_key9)
                        || elecType.equals(IRemoteConstant.derviceType_socket_key11)) {
                    isZware = true;
                    infraredcodSplit = sceneItemEntityNow.getZwavecommand().split("\\|");
                    new XEncryptByteUtil().getClientRequestUUID();
                    for (int i = 0; i < infraredcodSplit.length; i++) {
                        String codeSplit = infraredcodSplit[i];
                        JSONArray jsonArrayCode = new JSONArray();
                        if (!RemoteUtils.isEmpty(codeSplit)) {
                            jsonArrayCode = JsonUtils.getArray(codeSplit);
                        }
                        List<Short> codeLiberyList = new ArrayList<Short>();
                        if (jsonArrayCode != null && jsonArrayCode.length() > 0) {
                            for (int loo = 0; loo < jsonArrayCode.length(); loo++) {
                                codeLiberyList.add(Short.valueOf(jsonArrayCode.get(loo).toString()));
                            }
                        }
                        if (codeLiberyList.size() > 0) {
                            Short[] dataByte = new Short[codeLiberyList.size()];
                            Short dataByte1[] = codeLiberyList.toArray(dataByte);
                            infraredcodSplit[i] = convertByte2String(XEncryptByteUtil.getInstance().toPrimitives(dataByte1));
                        }
                    }
                    infraredcodex = sceneItemEntityNow.getZwavecommand();
                } else {
                    //普通电器类别，发送控制命令
                    isZware = false;
                    infraredcodSplit = sceneItemEntityNow.getElecSendByte().split("\\|");
                    for (int i = 0; i < infraredcodSplit.length; i++) {
                        String codeSplit = infraredcodSplit[i];
                        JSONArray jsonArrayCode = new JSONArray();
                        if (!RemoteUtils.isEmpty(codeSplit)) {
                            jsonArrayCode = JsonUtils.getArray(codeSplit);
                        }
                        List<Short> codeLiberyList = new ArrayList<Short>();
                        // Other devices keep values from index 8 up to the eighth-from-last, so a
                        // 20-value segment keeps indices 8 to 12. With fifteen values or fewer
                        // nothing is kept, and the segment is sent as it was stored.
                        if (jsonArrayCode != null && jsonArrayCode.length() > 8) {
                            for (int loo = 8; loo < jsonArrayCode.length() - 7; loo++) {
                                codeLiberyList.add(Short.valueOf(jsonArrayCode.get(loo).toString()));
                            }
                        }
                        if (codeLiberyList.size() > 0) {
                            Short[] dataByte = new Short[codeLiberyList.size()];
                            Short dataByte1[] = codeLiberyList.toArray(dataByte);
                            infraredcodSplit[i] = convertByte2String(XEncryptByteUtil.getInstance().toPrimitives(dataByte1));
                        }
                    }
                    infraredcodex = sceneItemEntityNow.getElecSendByte();
                }

                // The encrypted password is formatted as "[b0,b1,...]" only for the log line
                // below, where both forms of the password are masked.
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
                LogUtil.e(getClass().getSimpleName() + " 转发控制命令 deviceid=" + deviceid + " 加密前password=" + "******" + " infraredcode=" +
                        infraredcodex + " isZware=" + isZware);
                LogUtil.e(getClass().getSimpleName() + "******" + " 加密后为:" + (encyPwd == null ? "" : "******"));
                // A single segment is posted at once, and its callback reports the result to the
                // runner. Status 4 means no network. Status 1 reads resultCode: "0" sends
                // 999999998 for success; "10007" fails the step and reopens the password popup
                // through 888; any other code fails the step and goes to case 10. Any other
                // status, or a body that cannot be read, fails the step through 999999999.
                if (infraredcodSplit.length <= 1) {
                    OKHttpXClientUtil hcu = new OKHttpXClientUtil(Config.URL_FORWARD_CONTROLCODE, OKHttpXClientUtil.METHOD_POST, new
                            OKHttpXClientUtil.NetClientCallback() {
                                @Override
                                public void execute(int status, String response, List<HttpCookie> cookies) {
                                    hander.sendEmptyMessage(17);
                                    closeProgressDialog(getActivity());
                                    if (status == 4) {
                                        showToastMessage(getString(R.string.t_netnotconnected));
                                        hander.obtainMessage(999999999, "").sendToTarget();
                                    } else if (status == 1) {
                                        try {
                                            String resultCode = JsonUtils.getObject(response).getString("resultCode");
                                            LogUtil.e("resultCode===" + resultCode);
                                            // A typed password is saved through 4545 on any
                                            // readable reply, before the result code is checked.
                                            if (!RemoteUtils.isEmpty(remotepwd_value)) {
                                                Message xmsg = hander.obtainMessage();
                                                xmsg.what = 4545;
                                                xmsg.obj = remotepwd_value;
                                                hander.sendMessage(xmsg);
                                            }
                                            if (resultCode != null && "0".equals(resultCode)) {
                                                hander.obtainMessage(999999998, "").sendToTarget();
                                            } else {
                                                if (resultCode.equals("10007")) {
                                                    //密码错误
                                                    showToastMessage(getString(R.string.t_passwd_error));
                                                    hander.obtainMessage(999999999, "").sendToTarget();
                                                    hander.obtainMessage(888).sendToTarget();
                                                } else {
                                                    hander.obtainMessage(999999999, "").sendToTarget();
                                                    Message msg = hander.obtainMessage();
                                                    msg.what = 10;
                                                    msg.obj = resultCode;
                                                    hander.sendMessage(msg);
                                                }
                                            }
                                        } catch (JSONException e) {
                                            LogUtil.e(Log.getStackTraceString(e));
                                            hander.obtainMessage(999999999, "").sendToTarget();
                                        }
                                    } else {
                                        hander.obtainMessage(999999999, "").sendToTarget();
                                    }
                                    closeProgressDialog(getActivity());
                                }
                            });
                    hcu.addParam("password", password);
                    hcu.addParam("deviceid", deviceid);
                    hcu.addParam((isZware ? "zwavecommand" : "infraredcode"), infraredcodSplit[0]);

                    LogUtil.e("deviceid=" + deviceid + "isZware==" + isZware + "  code=" + infraredcodSplit[0]);
                    OkPersistentCookieStore cookieStore = new OkPersistentCookieStore();
                    showProgressDialogNew(getActivity(), getString(R.string.t_Prompt), getString(R.string.t_scence_execing));
                    hcu.asyncConnectNew(cookieStore);
                } else {
                    // Several segments are sent i × 10 s apart, so three go out at 0, 10 and 20 s.
                    // Only the last one has a callback that reports to the runner; the earlier
                    // ones have an empty callback.
                    for (int i = 0; i < infraredcodSplit.length; i++) {
                        if (i >= 0 && i == infraredcodSplit.length - 1) {
                            final String codeSplit = infraredcodSplit[i];
                            final String passwd = password;
                            final boolean isZware_ = isZware;
                            final OKHttpXClientUtil hcu = new OKHttpXClientUtil(Config.URL_FORWARD_CONTROLCODE, OKHttpXClientUtil
                                    .METHOD_POST, new OKHttpXClientUtil.NetClientCallback() {
                                @Override
                                public void execute(int status, String response, List<HttpCookie> cookies) {
                                    hander.sendEmptyMessage(17);
                                    closeProgressDialog(getActivity());
                                    if (status == 4) {
                                        showToastMessage(getString(R.string.t_netnotconnected));
                                        hander.obtainMessage(999999999, "").sendToTarget();
                                    } else if (status == 1) {
                                        try {
                                            String resultCode = JsonUtils.getObject(response).getString("resultCode");
                                            LogUtil.e("resultCode===" + resultCode);
                                            if (!RemoteUtils.isEmpty(remotepwd_value)) {
                                                Message xmsg = hander.obtainMessage();
                                                xmsg.what = 4545;
                                                xmsg.obj = remotepwd_value;
                                                hander.sendMessage(xmsg);
                                            }
                                            if (resultCode != null && "0".equals(resultCode)) {
                                                hander.obtainMessage(999999998, "").sendToTarget();
                                            } else {
                                                if (resultCode.equals("10007")) {
                                                    //密码错误
                                                    showToastMessage(getString(R.string.t_passwd_error));
                                                    hander.obtainMessage(999999999, "").sendToTarget();
                                                    hander.obtainMessage(888).sendToTarget();
                                                } else {
                                                    hander.obtainMessage(999999999, "").sendToTarget();
                                                    Message msg = hander.obtainMessage();
                                                    msg.what = 10;
                                                    msg.obj = resultCode;
                                                    hander.sendMessage(msg);
                                                }
                                            }
                                        } catch (JSONException e) {
                                            LogUtil.e(Log.getStackTraceString(e));
                                            hander.obtainMessage(999999999, "").sendToTarget();
                                        }
                                    } else {
                                        hander.obtainMessage(999999999, "").sendToTarget();
                                    }
                                    closeProgressDialog(getActivity());
                                }
                            });
                            hcu.addParam("password", passwd);
                            hcu.addParam("deviceid", deviceid);
                            hcu.addParam((isZware_ ? "zwavecommand" : "infraredcode"), codeSplit);

                            LogUtil.e("deviceid=" + deviceid + "isZware==" + isZware_ + "  code=" + codeSplit);

                            hander.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // The dialog appears only when the last segment leaves, which
                                    // also restarts its 61-second timeout.
                                    showProgressDialogNew(getActivity(), getString(R.string.t_Prompt), getString(R.string.t_scence_execing));
                                    OkPersistentCookieStore cookieStore = new OkPersistentCookieStore();
                                    hcu.asyncConnectNew(cookieStore);
                                }
                            }, i * 10000);
                        } else {
                            final String codeSplit = infraredcodSplit[i];
                            final String passwd = password;
                            final boolean isZware_ = isZware;
                            final OKHttpXClientUtil hcu = new OKHttpXClientUtil(Config.URL_FORWARD_CONTROLCODE, OKHttpXClientUtil
                                    .METHOD_POST, new OKHttpXClientUtil.NetClientCallback() {
                                @Override
                                public void execute(int status, String response, List<HttpCookie> cookies) {
                                }
                            });
                            hcu.addParam("password", passwd);
                            hcu.addParam("deviceid", deviceid);
                            hcu.addParam((isZware_ ? "zwavecommand" : "infraredcode"), codeSplit);

                            LogUtil.e("deviceid=" + deviceid + "isZware==" + isZware_ + "  code=" + codeSplit);

                            hander.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    OkPersistentCookieStore cookieStore = new OkPersistentCookieStore();
                                    hcu.asyncConnectNew(cookieStore);
                                }
                            }, i * 10000);
                        }
                    }
                }
            }
            return true;
        } catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
            isExecSceneing.set(3);
            hander.removeMessages(300002);
            hander.sendEmptyMessageDelayed(300002, 200);
            return false;
        }
    }

    /**
     * Posts the text as message 1110, so callers on other threads can show a toast; the handler
     * shows it and then calls closeProgressDialog.
     */
    private void showToastMessage(String message) {
        Message msg = hander.obtainMessage();
        msg.what = 1110;
        msg.obj = message;
        hander.sendMessage(msg);
    }

    /**
     * Handles only the password popup's close and cancel ids; clicks from other views are ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.remotepwd_close_:
            case R.id.remotepwd_btn_cancel: {
                closePopupW(remotepwd_popupView);
                dismissSearchViewW();
            }
            break;
        }
    }
}
