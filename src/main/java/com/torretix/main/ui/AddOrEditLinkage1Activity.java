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
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.torretix.main.BaseApplication;
import com.torretix.main.R;
import com.torretix.main.constant.BusTagConstats;
import com.torretix.main.annotation.AnnotationParser;
import com.torretix.main.annotation.ViewComponent;
import com.torretix.main.bus.AddSceneEvent;
import com.torretix.main.bus.EventBus;
import com.torretix.main.bus.LocalSyncDoneEvent;
import com.torretix.main.bus.LocalSyncEvent;
import com.torretix.main.bus.LocalSyncNotEvent;
import com.torretix.main.constant.IRemoteConstant;
import com.torretix.main.dao.AssoScenceItemDaoImpl;
import com.torretix.main.dao.ElectricalDaoImpl;
import com.torretix.main.dao.LocalSyncEntityDaoImpl;
import com.torretix.main.domain.AssoScenceItemEntity;
import com.torretix.main.domain.Electrical;
import com.torretix.main.domain.LocalSyncEntity;
import com.torretix.main.domain.SceneItemEntity;
import com.torretix.main.kstTool.KstDialogUtil;
import com.torretix.main.util.LogUtil;
import com.torretix.main.util.RemoteUtils;
import com.torretix.main.util.SharedPreferencesUtils;
import com.torretix.main.util.ToastUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.Subscriber;

/**
 * Linkage of a trigger device: per channel, the actions run when the trigger turns on and when
 * it turns off. A single-channel trigger uses channel 0; 2- and 3-gang switches use channels 1..n,
 * one tab each. Actions are picked through AssoEqumentChoiceActivity with linkage
 * "<channelid>_<1|0>" (1 = on list, 0 = off list) and come back as AddSceneEvent. Save
 * replaces all AssoScenceItemEntity rows of the trigger, then syncs like AddOrEditSceneActivity.
 */
public class AddOrEditLinkage1Activity extends BaseActivity implements View.OnClickListener {

    private static final String TAG_SYNC = BusTagConstats.tag_addoredit_linkage;
    private static final String TAG_SYNC_CONFIRM = BusTagConstats.tag_addoredit_linkage_confirm;
    /** Trigger state of a row (X2AssoSceneVo.status): 255 turned on, 0 turned off. */
    private static final int STATUS_ON = 255;
    private static final int STATUS_OFF = 0;

    @ViewComponent(id = R.id.linearLayout_tab)
    private RadioGroup linearLayout_tab;
    @ViewComponent(id = R.id.channel_radio_btn1)
    private RadioButton channel_radio_btn1;
    @ViewComponent(id = R.id.channel_radio_btn2)
    private RadioButton channel_radio_btn2;
    @ViewComponent(id = R.id.channel_radio_btn3)
    private RadioButton channel_radio_btn3;

    @ViewComponent(id = R.id.textview_tip_open1)
    private TextView textview_tip_open1;
    @ViewComponent(id = R.id.listview_open1)
    private ListView listview_open1;
    @ViewComponent(id = R.id.btn_addopen1)
    private Button btn_addopen1;
    @ViewComponent(id = R.id.textview_tip_close1)
    private TextView textview_tip_close1;
    @ViewComponent(id = R.id.listview_close1)
    private ListView listview_close1;
    @ViewComponent(id = R.id.btn_addclose1)
    private Button btn_addclose1;

    @ViewComponent(id = R.id.textview_tip_open2)
    private TextView textview_tip_open2;
    @ViewComponent(id = R.id.listview_open2)
    private ListView listview_open2;
    @ViewComponent(id = R.id.btn_addopen2)
    private Button btn_addopen2;
    @ViewComponent(id = R.id.textview_tip_close2)
    private TextView textview_tip_close2;
    @ViewComponent(id = R.id.listview_close2)
    private ListView listview_close2;
    @ViewComponent(id = R.id.btn_addclose2)
    private Button btn_addclose2;

    @ViewComponent(id = R.id.textview_tip_open3)
    private TextView textview_tip_open3;
    @ViewComponent(id = R.id.listview_open3)
    private ListView listview_open3;
    @ViewComponent(id = R.id.btn_addopen3)
    private Button btn_addopen3;
    @ViewComponent(id = R.id.textview_tip_close3)
    private TextView textview_tip_close3;
    @ViewComponent(id = R.id.listview_close3)
    private ListView listview_close3;
    @ViewComponent(id = R.id.btn_addclose3)
    private Button btn_addclose3;

    private TextView image_fragment_top_back;
    private TextView textview_fragment_top_name;
    private TextView textview_fragment_right_name;

    private TextView[] tipOpen, tipClose;
    private ListView[] listOpen, listClose;
    private Button[] addOpen, addClose;
    private RadioButton[] tabs;
    private LinkageItemAdapter[] openAdapters = new LinkageItemAdapter[3];
    private LinkageItemAdapter[] closeAdapters = new LinkageItemAdapter[3];

    /** Trigger device, its gateway, and its node id (only logged). */
    private String electricaluuId, repeateruuId, nuid;
    private int channelCount = 1;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = getLayoutInflater().inflate(R.layout.linkage_all_list, null);
        // Must come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(view);
        AnnotationParser.getInstance().initAllComponent(this);
        context = this;
        // Unregistered in onDestroy.
        EventBus.getDefault().register(this);
        BaseApplication.getInstance().addActivity(this);
        if (getIntent() != null) {
            electricaluuId = getIntent().getStringExtra("electricaluuId");
            repeateruuId = getIntent().getStringExtra("repeateruuId");
            nuid = getIntent().getStringExtra("nuid");
        }
        LogUtil.e("electricaluuId=" + electricaluuId + " repeateruuId=" + repeateruuId + " nuid=" + nuid);
        initView(view);
        initData();
    }

    private void initView(View view) {
        image_fragment_top_back = (TextView) view.findViewById(R.id.image_fragment_top_back);
        textview_fragment_top_name = (TextView) view.findViewById(R.id.textview_fragment_top_name);
        textview_fragment_right_name = (TextView) view.findViewById(R.id.textview_fragment_right_name);

        tabs = new RadioButton[] { channel_radio_btn1, channel_radio_btn2, channel_radio_btn3 };
        tipOpen = new TextView[] { textview_tip_open1, textview_tip_open2, textview_tip_open3 };
        tipClose = new TextView[] { textview_tip_close1, textview_tip_close2, textview_tip_close3 };
        listOpen = new ListView[] { listview_open1, listview_open2, listview_open3 };
        listClose = new ListView[] { listview_close1, listview_close2, listview_close3 };
        addOpen = new Button[] { btn_addopen1, btn_addopen2, btn_addopen3 };
        addClose = new Button[] { btn_addclose1, btn_addclose2, btn_addclose3 };
    }

    private void initData() {
        image_fragment_top_back.setOnClickListener(this);
        textview_fragment_top_name.setText(getString(R.string.v_linkage_setting));
        textview_fragment_right_name.setVisibility(View.VISIBLE);
        textview_fragment_right_name.setText(getString(R.string.save));
        textview_fragment_right_name.setOnClickListener(this);

        // 2- and 3-gang switches have one tab per gang; anything else has a single channel.
        Electrical trigger = ElectricalDaoImpl.getInstance().findElectricalByUuId(electricaluuId,
                SharedPreferencesUtils.getInstance().getUserName());
        if (trigger != null && IRemoteConstant.derviceType_switch_key8.equals(trigger.getElectricalType())) {
            channelCount = 2;
        } else if (trigger != null && IRemoteConstant.derviceType_switch_key9.equals(trigger.getElectricalType())) {
            channelCount = 3;
        }

        int[] openTips = { R.string.v_switch1open, R.string.v_switch2open, R.string.v_switch3open };
        int[] closeTips = { R.string.v_switch1close, R.string.v_switch2close, R.string.v_switch3close };
        for (int i = 0; i < 3; i++) {
            openAdapters[i] = new LinkageItemAdapter(context, new ArrayList<AssoScenceItemEntity>(), i, true);
            closeAdapters[i] = new LinkageItemAdapter(context, new ArrayList<AssoScenceItemEntity>(), i, false);
            listOpen[i].setAdapter(openAdapters[i]);
            listClose[i].setAdapter(closeAdapters[i]);
            addOpen[i].setOnClickListener(this);
            addClose[i].setOnClickListener(this);
            tipOpen[i].setText(getString(channelCount == 1 ? R.string.v_open : openTips[i]));
            tipClose[i].setText(getString(channelCount == 1 ? R.string.v_close : closeTips[i]));
            tabs[i].setVisibility(i < channelCount ? View.VISIBLE : View.GONE);
        }
        linearLayout_tab.setVisibility(channelCount > 1 ? View.VISIBLE : View.GONE);
        linearLayout_tab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                for (int i = 0; i < tabs.length; i++) {
                    if (tabs[i].getId() == checkedId) {
                        showChannel(i);
                    }
                }
            }
        });
        channel_radio_btn1.setChecked(true);
        showChannel(0);

        // Stored rows: status 0 goes to the "off" list, every other status to the "on" list.
        List<AssoScenceItemEntity> rows = AssoScenceItemDaoImpl.getInstance().findAssoScenceItemEntity(electricaluuId,
                SharedPreferencesUtils.getInstance().getUserName());
        for (AssoScenceItemEntity row : rows) {
            int index = indexOfChannel(row.getChannelid());
            (row.getStatus() == STATUS_OFF ? closeAdapters[index] : openAdapters[index]).getItems().add(row);
        }
        for (int i = 0; i < 3; i++) {
            openAdapters[i].notifyDataSetChanged();
            closeAdapters[i].notifyDataSetChanged();
        }
    }

    /**
     * Each channel's tips, lists and buttons share one container (the tip's parent), which is
     * shown only for the selected tab.
     */
    private void showChannel(int index) {
        for (int i = 0; i < 3; i++) {
            ((View) tipOpen[i].getParent()).setVisibility(i == index ? View.VISIBLE : View.GONE);
        }
    }

    private int channelIdOf(int index) {
        return channelCount == 1 ? 0 : index + 1;
    }

    /** Rows with a channel the tabs do not show land on the first tab (their channelid is kept). */
    private int indexOfChannel(int channelid) {
        if (channelCount > 1 && channelid >= 1 && channelid <= channelCount) {
            return channelid - 1;
        }
        return 0;
    }

    /** "<channelid>_1" for the on list, "<channelid>_0" for the off list. */
    private String getLinkage(int index, boolean open) {
        return channelIdOf(index) + "_" + (open ? "1" : "0");
    }

    @Subscriber(tag = "tag_add_zwaretiming")
    public void onAsyncTaskResultxx(final AddSceneEvent event) {
        LogUtil.e("tag_add_zwaretiming=" + event);
        addLinkageItem(event);
    }

    /** The infrared Choose* screens (AC, TV, STB) post their item untagged. */
    @Subscriber
    public void onAsyncTaskResult(final AddSceneEvent event) {
        LogUtil.e("AddSceneEvent " + event);
        addLinkageItem(event);
    }

    /**
     * Routes the item by its linkage. Items without a "<channelid>_<1|0>" linkage
     * (scene or timing items) are ignored.
     */
    private void addLinkageItem(AddSceneEvent event) {
        try {
            if (event == null || event.getSceneItemEntity() == null) {
                return;
            }
            String[] linkageSplit = event.getLinkage().split("_");
            if (linkageSplit.length != 2) {
                return;
            }
            int channelid = Integer.parseInt(linkageSplit[0]);
            boolean open = "1".equals(linkageSplit[1]);
            LinkageItemAdapter adapter = open ? openAdapters[indexOfChannel(channelid)] : closeAdapters[indexOfChannel(channelid)];
            adapter.addOrReplace(toAssoItem(event.getSceneItemEntity(), channelid, open));
        } catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
        }
    }

    /**
     * Fills a row the way BaseApplication rebuilds them from the server: origin = the trigger,
     * target repeater = the target device's gateway, both accounts = the logged-in user, delay
     * "0" when absent (the upload parses it as an int).
     */
    private AssoScenceItemEntity toAssoItem(SceneItemEntity item, int channelid, boolean open) {
        String userName = SharedPreferencesUtils.getInstance().getUserName();
        AssoScenceItemEntity row = new AssoScenceItemEntity();
        row.setMainKeyId(RemoteUtils.isEmpty(item.getMainKeyId()) ? RemoteUtils.getInstance().getUUID() : item.getMainKeyId());
        row.setOrginElectricaluuId(electricaluuId);
        row.setOrginRepeateruuId(repeateruuId);
        row.setElectricaluuId(item.getElectricaluuId());
        Electrical target = ElectricalDaoImpl.getInstance().findElectricalByUuId(item.getElectricaluuId(), userName);
        row.setRepeateruuId(target != null && !RemoteUtils.isEmpty(target.getRepeateruuId()) ? target.getRepeateruuId() : repeateruuId);
        row.setElecOpeator(item.getElecOpeator());
        row.setElecBusiness(item.getElecBusiness());
        row.setElecSendByte(item.getElecSendByte());
        row.setZwavecommand(item.getZwavecommand());
        row.setSleepTime(RemoteUtils.isEmpty(item.getSleepTime()) ? "0" : item.getSleepTime());
        row.setChannelid(channelid);
        row.setStatus(open ? STATUS_ON : STATUS_OFF);
        row.setUserAccount(userName);
        row.setOwnerAccount(userName);
        return row;
    }

    /**
     * Opens the time window editor for a row; its reply (same event and tag, same mainKeyId)
     * replaces the row.
     */
    private void openTimeRange(AssoScenceItemEntity row, String linkage) {
        SceneItemEntity item = new SceneItemEntity();
        item.setMainKeyId(row.getMainKeyId());
        item.setElectricaluuId(row.getElectricaluuId());
        item.setElecOpeator(row.getElecOpeator());
        item.setElecBusiness(row.getElecBusiness());
        item.setElecSendByte(row.getElecSendByte());
        item.setZwavecommand(row.getZwavecommand());
        item.setSleepTime(row.getSleepTime());
        item.setUserAccount(row.getUserAccount());
        Intent intent = new Intent(context, SelectTimeRangeLinkageActivity.class);
        intent.putExtra("seriSceneItemEntity", item);
        intent.putExtra("linkage", linkage);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        overridePendingTransition(R.anim.text_slide_in_right, R.anim.text_slide_out_left);
    }

    private void startChoice(int index, boolean open) {
        Intent intent = new Intent(context, AssoEqumentChoiceActivity.class);
        intent.putExtra("electricaluuId", electricaluuId);
        intent.putExtra("linkage", getLinkage(index, open));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        overridePendingTransition(R.anim.text_slide_in_right, R.anim.text_slide_out_left);
    }

    /**
     * Replaces every stored row of this trigger with the rows of the shown channels, then starts
     * the sync (message 13). Empty lists are saved too: that removes the linkage.
     */
    private void saveLinkage() {
        KstDialogUtil.getInstance().showProgressDialog((Context) new WeakReference(context).get(), 0, getString(R.string.v_saveing));
        String userName = SharedPreferencesUtils.getInstance().getUserName();
        AssoScenceItemDaoImpl.getInstance().deleteAssoScenceItemEntity(electricaluuId, userName);
        for (int i = 0; i < channelCount; i++) {
            for (AssoScenceItemEntity row : openAdapters[i].getItems()) {
                AssoScenceItemDaoImpl.getInstance().addAssoScenceItemEntity(row);
            }
            for (AssoScenceItemEntity row : closeAdapters[i].getItems()) {
                AssoScenceItemDaoImpl.getInstance().addAssoScenceItemEntity(row);
            }
        }
        mHandler.sendEmptyMessage(13);// 同步
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.image_fragment_top_back:
            finish();
            overridePendingTransition(R.anim.text_slide_in_right, R.anim.text_slide_out_left);
            break;
        case R.id.textview_fragment_right_name:
            saveLinkage();
            break;
        default:
            for (int i = 0; i < 3; i++) {
                if (v == addOpen[i]) {
                    startChoice(i, true);
                } else if (v == addClose[i]) {
                    startChoice(i, false);
                }
            }
            break;
        }
    }

    /**
     * Same protocol as AddOrEditSceneActivity: 13 starts the sync with a 50 s timeout, 88/84 are
     * the result, 488/484 the result after a 10220 conflict choice, 7778 that choice's timeout.
     */
    Handler mHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case 13:
                EventBus.getDefault().post(new LocalSyncNotEvent(true, TAG_SYNC));
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        closeDialogs();
                        ToastUtil.getInstance().showToast((Context) new WeakReference(context).get(), getString(R.string.t_opttimeout));
                    }
                }, 50000);
                break;
            case 84:
            case 484:
                mHandler.removeCallbacksAndMessages(null);
                closeDialogs();
                String errorCode = String.valueOf(msg.obj);
                if (msg.what == 84 && "10220".equals(errorCode)) {
                    synRepeaterConfirm(errorCode);
                    return;
                }
                ToastUtil.getInstance().showToast((Context) new WeakReference(context).get(), IRemoteConstant.getErrorCodeMsg(errorCode));
                break;
            case 88:
            case 488:// 成功就关闭该界面
                mHandler.removeCallbacksAndMessages(null);
                closeDialogs();
                ToastUtil.getInstance().showToast((Context) new WeakReference(context).get(), getString(R.string.v_savesuccess));
                finish();
                overridePendingTransition(R.anim.text_slide_in_right, R.anim.text_slide_out_left);
                break;
            case 7778:
                mHandler.removeCallbacksAndMessages(null);
                closeDialogs();
                ToastUtil.getInstance().showToast((Context) new WeakReference(context).get(), getString(R.string.t_sync_timeout));
                break;
            default:;
            }
        };
    };

    private void closeDialogs() {
        closeProgressDialogNew();
        closeMessageDialog();
        KstDialogUtil.getInstance().removeDialog((Context) new WeakReference(context).get());
    }

    @Subscriber(tag = TAG_SYNC)
    public synchronized void onAsyncTaskResult(final LocalSyncDoneEvent event) {
        LogUtil.e("返回:" + event);
        if (event.isSuccess()) {
            mHandler.sendEmptyMessage(88);
        } else {
            mHandler.obtainMessage(84, event.getResultCode()).sendToTarget();
        }
    }

    @Subscriber(tag = TAG_SYNC_CONFIRM)
    public synchronized void onAsyncTaskResultXX(final LocalSyncDoneEvent event) {
        LogUtil.e(">>返回:" + event);
        if (event.isSuccess()) {
            mHandler.sendEmptyMessage(488);
        } else {
            mHandler.obtainMessage(484, event.getResultCode()).sendToTarget();
        }
    }

    /**
     * 10220 (local and server data differ): keep local data or take the server's, then sync
     * again under the confirm tag, as AddOrEditSceneActivity does.
     */
    private void synRepeaterConfirm(final String resultCodeX) {
        new AlertDialog.Builder(context).setTitle(getString(R.string.t_Prompt)).setMessage(getString(R.string.v_sync_diff))
                .setNegativeButton(getString(R.string.v_updatef_local), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                        paramDialogInterface.dismiss();
                        //本地同步
                        LocalSyncEntity localSyncEntity = LocalSyncEntityDaoImpl.getInstance().findObjByAccount(SharedPreferencesUtils.getInstance().getUserName());
                        if (localSyncEntity != null && !localSyncEntity.isEmpty()) {
                            String currDateN = RemoteUtils.getInstance().getCurrDateNow();
                            String serverLastUpdate = SharedPreferencesUtils.getInstance().getStringValByKey(
                                    SharedPreferencesUtils.getInstance().getUserName() + "_serverlastupdatedate", currDateN);
                            localSyncEntity.setLastupdatetime(serverLastUpdate);
                            LocalSyncEntityDaoImpl.getInstance().updateLocalSyncEntity(localSyncEntity);
                            KstDialogUtil.getInstance().showProgressDialog(context, 0, "");
                            EventBus.getDefault().post(new LocalSyncEvent(true, false, TAG_SYNC_CONFIRM));
                            mHandler.sendEmptyMessageDelayed(7778, 50000L);
                        }
                    }
                }).setPositiveButton(getString(R.string.v_updatef_server), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                        paramDialogInterface.dismiss();
                        //强制更新
                        LocalSyncEntity localSyncEntity = LocalSyncEntityDaoImpl.getInstance().findObjByAccount(SharedPreferencesUtils.getInstance().getUserName());
                        if (localSyncEntity != null && !localSyncEntity.isEmpty()) {
                            localSyncEntity.setLastsyntime("");
                            localSyncEntity.setLastupdatetime(RemoteUtils.getInstance().getCurrDateNow());
                            LocalSyncEntityDaoImpl.getInstance().updateLocalSyncEntity(localSyncEntity);
                            KstDialogUtil.getInstance().showProgressDialog(context, 0, "");
                            EventBus.getDefault().post(new LocalSyncEvent(false, false, TAG_SYNC_CONFIRM));
                            mHandler.sendEmptyMessageDelayed(7778, 50000L);
                        }
                    }
                }).create().show();
    }

    @Override
    public void finish() {
        // 关闭前隐藏软键盘
        hideKeyBoard(getWindow().getDecorView());
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Rows of one list (channel tab + on/off): target device name, the action text, the delay
     * (read-only) and a delete button; tapping a row opens its time window.
     */
    private class LinkageItemAdapter extends ArrayAdapter<AssoScenceItemEntity> {

        private List<AssoScenceItemEntity> items;
        private int channelIndex;
        private boolean open;

        public LinkageItemAdapter(Context context, List<AssoScenceItemEntity> items, int channelIndex, boolean open) {
            super(context, R.layout.scene_item, items);
            this.items = items;
            this.channelIndex = channelIndex;
            this.open = open;
        }

        public List<AssoScenceItemEntity> getItems() {
            return items;
        }

        /**
         * A row with the same mainKeyId (a time window reply) is replaced and keeps its stored
         * status; anything else is appended.
         */
        public void addOrReplace(AssoScenceItemEntity row) {
            for (int i = 0; i < items.size(); i++) {
                if (row.getMainKeyId().equals(items.get(i).getMainKeyId())) {
                    row.setStatus(items.get(i).getStatus());
                    row.setChannelid(items.get(i).getChannelid());
                    items.set(i, row);
                    notifyDataSetChanged();
                    return;
                }
            }
            items.add(row);
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View itemView = convertView;
            if (itemView == null) {
                itemView = getLayoutInflater().inflate(R.layout.scene_item, null);
            }
            final AssoScenceItemEntity row = items.get(position);
            Electrical target = ElectricalDaoImpl.getInstance().findElectricalByUuId(row.getElectricaluuId(),
                    SharedPreferencesUtils.getInstance().getUserName());
            ((TextView) itemView.findViewById(R.id.list_item_name)).setText(target == null ? "" : target.getElectricalName());
            ((TextView) itemView.findViewById(R.id.list_item_name2)).setText(row.getElecOpeator());
            EditText edittext_sleeptime = (EditText) itemView.findViewById(R.id.edittext_sleeptime);
            edittext_sleeptime.setText(row.getSleepTime());
            edittext_sleeptime.setEnabled(false);
            itemView.findViewById(R.id.list_item_imageleft).setVisibility(View.GONE);
            itemView.findViewById(R.id.operator_delte_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    items.remove(row);
                    notifyDataSetChanged();
                }
            });
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openTimeRange(row, getLinkage(channelIndex, open));
                }
            });
            return itemView;
        }
    }
}
