package com.torretix.main.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.torretix.main.BaseApplication;
import com.torretix.main.R;
import com.torretix.main.adapter.SceneItemListAdapter;
import com.torretix.main.bus.AddSceneEvent;
import com.torretix.main.bus.EventBus;
import com.torretix.main.bus.LocalSyncDoneEvent;
import com.torretix.main.bus.LocalSyncEvent;
import com.torretix.main.bus.LocalSyncNotEvent;
import com.torretix.main.constant.BusTagConstats;
import com.torretix.main.constant.IRemoteConstant;
import com.torretix.main.dao.AssoScenceItemDaoImpl;
import com.torretix.main.dao.ElectricalDaoImpl;
import com.torretix.main.dao.LocalSyncEntityDaoImpl;
import com.torretix.main.domain.AssoScenceItemEntity;
import com.torretix.main.domain.Electrical;
import com.torretix.main.domain.LocalSyncEntity;
import com.torretix.main.domain.SceneItemEntity;
import com.torretix.main.util.LogUtil;
import com.torretix.main.util.RemoteUtils;
import com.torretix.main.util.SharedPreferencesUtils;
import com.torretix.main.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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

    /** Per channel tab (index 0..2): its radio button, and its "on" and "off" tips, lists and add buttons. */
    private static final int[] TABS = { R.id.channel_radio_btn1, R.id.channel_radio_btn2, R.id.channel_radio_btn3 };
    private static final int[] TIPS_OPEN = { R.id.textview_tip_open1, R.id.textview_tip_open2, R.id.textview_tip_open3 };
    private static final int[] TIPS_CLOSE = { R.id.textview_tip_close1, R.id.textview_tip_close2, R.id.textview_tip_close3 };
    private static final int[] LISTS_OPEN = { R.id.listview_open1, R.id.listview_open2, R.id.listview_open3 };
    private static final int[] LISTS_CLOSE = { R.id.listview_close1, R.id.listview_close2, R.id.listview_close3 };
    private static final int[] ADDS_OPEN = { R.id.btn_addopen1, R.id.btn_addopen2, R.id.btn_addopen3 };
    private static final int[] ADDS_CLOSE = { R.id.btn_addclose1, R.id.btn_addclose2, R.id.btn_addclose3 };

    private SceneItemListAdapter[] openAdapters = new SceneItemListAdapter[3];
    private SceneItemListAdapter[] closeAdapters = new SceneItemListAdapter[3];
    /**
     * Stored rows by mainKeyId: a listed stored row is saved again with its own channel and
     * trigger state (the upload also knows states 1, 2 and 99, which this screen does not create).
     */
    private Map<String, AssoScenceItemEntity> storedRows = new HashMap<String, AssoScenceItemEntity>();

    /** Trigger device and its gateway. */
    private String electricaluuId, repeateruuId;
    private int channelCount = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.linkage_all_list);
        // Unregistered in onDestroy.
        EventBus.getDefault().register(this);
        BaseApplication.getInstance().addActivity(this);
        electricaluuId = getIntent().getStringExtra("electricaluuId");
        repeateruuId = getIntent().getStringExtra("repeateruuId");
        LogUtil.e("electricaluuId=" + electricaluuId + " repeateruuId=" + repeateruuId);
        initData();
    }

    private void initData() {
        findViewById(R.id.image_fragment_top_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.textview_fragment_top_name)).setText(getString(R.string.v_linkage_setting));
        TextView textview_fragment_right_name = (TextView) findViewById(R.id.textview_fragment_right_name);
        textview_fragment_right_name.setText(getString(R.string.save));
        textview_fragment_right_name.setOnClickListener(this);

        // 2- and 3-gang switches have one tab per gang; anything else has a single channel.
        String userName = SharedPreferencesUtils.getInstance().getUserName();
        Electrical trigger = ElectricalDaoImpl.getInstance().findElectricalByUuId(electricaluuId, userName);
        if (trigger != null && IRemoteConstant.derviceType_switch_key8.equals(trigger.getElectricalType())) {
            channelCount = 2;
        } else if (trigger != null && IRemoteConstant.derviceType_switch_key9.equals(trigger.getElectricalType())) {
            channelCount = 3;
        }

        int[] openTips = { R.string.v_switch1open, R.string.v_switch2open, R.string.v_switch3open };
        int[] closeTips = { R.string.v_switch1close, R.string.v_switch2close, R.string.v_switch3close };
        for (int i = 0; i < 3; i++) {
            openAdapters[i] = newAdapter(i, true);
            closeAdapters[i] = newAdapter(i, false);
            ((ListView) findViewById(LISTS_OPEN[i])).setAdapter(openAdapters[i]);
            ((ListView) findViewById(LISTS_CLOSE[i])).setAdapter(closeAdapters[i]);
            findViewById(ADDS_OPEN[i]).setOnClickListener(this);
            findViewById(ADDS_CLOSE[i]).setOnClickListener(this);
            ((TextView) findViewById(TIPS_OPEN[i])).setText(getString(channelCount == 1 ? R.string.v_open : openTips[i]));
            ((TextView) findViewById(TIPS_CLOSE[i])).setText(getString(channelCount == 1 ? R.string.v_close : closeTips[i]));
            findViewById(TABS[i]).setVisibility(i < channelCount ? View.VISIBLE : View.GONE);
        }
        RadioGroup linearLayout_tab = (RadioGroup) findViewById(R.id.linearLayout_tab);
        linearLayout_tab.setVisibility(channelCount > 1 ? View.VISIBLE : View.GONE);
        linearLayout_tab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                for (int i = 0; i < TABS.length; i++) {
                    if (TABS[i] == checkedId) {
                        showChannel(i);
                    }
                }
            }
        });
        linearLayout_tab.check(TABS[0]);

        // Stored rows: status 0 goes to the "off" list, every other status to the "on" list.
        for (AssoScenceItemEntity row : AssoScenceItemDaoImpl.getInstance().findAssoScenceItemEntity(electricaluuId, userName)) {
            storedRows.put(row.getMainKeyId(), row);
            int index = indexOfChannel(row.getChannelid());
            (row.getStatus() == STATUS_OFF ? closeAdapters[index] : openAdapters[index]).getItems().add(toSceneItem(row));
        }
    }

    /**
     * The project's scene row adapter; here the delay is shown only (nothing on this screen takes
     * its SceneItemChangeEvent), and tapping a row opens its time window.
     */
    private SceneItemListAdapter newAdapter(final int index, final boolean open) {
        return new SceneItemListAdapter(this, R.layout.scene_item, new ArrayList<SceneItemEntity>()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View itemView = super.getView(position, convertView, parent);
                final SceneItemEntity item = getItem(position);
                itemView.findViewById(R.id.edittext_sleeptime).setEnabled(false);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openTimeRange(item, getLinkage(index, open));
                    }
                });
                return itemView;
            }
        };
    }

    /**
     * Each channel's tips, lists and buttons share one container (the tip's parent), which is
     * shown only for the selected tab.
     */
    private void showChannel(int index) {
        for (int i = 0; i < 3; i++) {
            ((View) findViewById(TIPS_OPEN[i]).getParent()).setVisibility(i == index ? View.VISIBLE : View.GONE);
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
    public void onZwareSceneItemAdded(final AddSceneEvent event) {
        LogUtil.e("tag_add_zwaretiming=" + event);
        addLinkageItem(event);
    }

    /** The infrared Choose* screens (AC, TV, STB) and the alarm screen post their item untagged. */
    @Subscriber
    public void onAsyncTaskResult(final AddSceneEvent event) {
        LogUtil.e("AddSceneEvent " + event);
        addLinkageItem(event);
    }

    /**
     * Routes the item by its linkage "<channelid>_<1|0>"; items without one (scene or timing
     * items) are ignored. An item with the mainKeyId of a listed one (a time window reply)
     * replaces it; anything else gets a mainKeyId and is appended.
     */
    private void addLinkageItem(AddSceneEvent event) {
        SceneItemEntity item = event.getSceneItemEntity();
        String linkage = event.getLinkage();
        if (item == null || linkage == null || linkage.indexOf("_") == -1) {
            return;
        }
        String[] linkageSplit = linkage.split("_");
        int index = indexOfChannel(Integer.parseInt(linkageSplit[0]));
        SceneItemListAdapter adapter = "1".equals(linkageSplit[1]) ? openAdapters[index] : closeAdapters[index];
        List<SceneItemEntity> items = adapter.getItems();
        if (RemoteUtils.isEmpty(item.getMainKeyId())) {
            item.setMainKeyId(RemoteUtils.getInstance().getUUID());
        }
        for (int i = 0; i < items.size(); i++) {
            if (item.getMainKeyId().equals(items.get(i).getMainKeyId())) {
                items.set(i, item);
                adapter.notifyDataSetChanged();
                return;
            }
        }
        items.add(item);
        adapter.notifyDataSetChanged();
    }

    private SceneItemEntity toSceneItem(AssoScenceItemEntity row) {
        SceneItemEntity item = new SceneItemEntity();
        item.setMainKeyId(row.getMainKeyId());
        item.setElectricaluuId(row.getElectricaluuId());
        item.setElecOpeator(row.getElecOpeator());
        item.setElecBusiness(row.getElecBusiness());
        item.setElecSendByte(row.getElecSendByte());
        item.setZwavecommand(row.getZwavecommand());
        item.setSleepTime(row.getSleepTime());
        return item;
    }

    /**
     * Fills a row the way BaseApplication rebuilds them from the server: origin = the trigger,
     * target repeater = the target device's gateway, both accounts = the logged-in user (the
     * item's delay reads "2" when it has none).
     */
    private AssoScenceItemEntity toAssoItem(SceneItemEntity item, int channelid, int status, String userName) {
        AssoScenceItemEntity row = new AssoScenceItemEntity();
        row.setMainKeyId(item.getMainKeyId());
        row.setOrginElectricaluuId(electricaluuId);
        row.setOrginRepeateruuId(repeateruuId);
        row.setElectricaluuId(item.getElectricaluuId());
        Electrical target = ElectricalDaoImpl.getInstance().findElectricalByUuId(item.getElectricaluuId(), userName);
        row.setRepeateruuId(target != null && !RemoteUtils.isEmpty(target.getRepeateruuId()) ? target.getRepeateruuId() : repeateruuId);
        row.setElecOpeator(item.getElecOpeator());
        row.setElecBusiness(item.getElecBusiness());
        row.setElecSendByte(item.getElecSendByte());
        row.setZwavecommand(item.getZwavecommand());
        row.setSleepTime(item.getSleepTime());
        AssoScenceItemEntity stored = storedRows.get(item.getMainKeyId());
        row.setChannelid(stored != null ? stored.getChannelid() : channelid);
        row.setStatus(stored != null ? stored.getStatus() : status);
        row.setUserAccount(userName);
        row.setOwnerAccount(userName);
        return row;
    }

    /** Opens the time window editor for an item; its reply (AddSceneEvent, same mainKeyId) replaces the item. */
    private void openTimeRange(SceneItemEntity item, String linkage) {
        Intent intent = new Intent(this, SelectTimeRangeLinkageActivity.class);
        intent.putExtra("seriSceneItemEntity", item);
        intent.putExtra("linkage", linkage);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        overridePendingTransition(R.anim.text_slide_in_right, R.anim.text_slide_out_left);
    }

    private void startChoice(int index, boolean open) {
        Intent intent = new Intent(this, AssoEqumentChoiceActivity.class);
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
        showProgressDialog(this, "", getString(R.string.v_saveing));
        String userName = SharedPreferencesUtils.getInstance().getUserName();
        AssoScenceItemDaoImpl.getInstance().deleteAssoScenceItemEntity(electricaluuId, userName);
        for (int i = 0; i < channelCount; i++) {
            for (SceneItemEntity item : openAdapters[i].getItems()) {
                AssoScenceItemDaoImpl.getInstance().addAssoScenceItemEntity(toAssoItem(item, channelIdOf(i), STATUS_ON, userName));
            }
            for (SceneItemEntity item : closeAdapters[i].getItems()) {
                AssoScenceItemDaoImpl.getInstance().addAssoScenceItemEntity(toAssoItem(item, channelIdOf(i), STATUS_OFF, userName));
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
                if (v.getId() == ADDS_OPEN[i]) {
                    startChoice(i, true);
                } else if (v.getId() == ADDS_CLOSE[i]) {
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
                        closeProgressDialog(AddOrEditLinkage1Activity.this);
                        ToastUtil.getInstance().showToast(AddOrEditLinkage1Activity.this, getString(R.string.t_opttimeout));
                    }
                }, 50000);
                break;
            case 84:
            case 484:
                mHandler.removeCallbacksAndMessages(null);
                closeProgressDialog(AddOrEditLinkage1Activity.this);
                String errorCode = String.valueOf(msg.obj);
                if (msg.what == 84 && "10220".equals(errorCode)) {
                    synRepeaterConfirm();
                    return;
                }
                ToastUtil.getInstance().showToast(AddOrEditLinkage1Activity.this, IRemoteConstant.getErrorCodeMsg(errorCode));
                break;
            case 88:
            case 488:// 成功就关闭该界面
                mHandler.removeCallbacksAndMessages(null);
                closeProgressDialog(AddOrEditLinkage1Activity.this);
                ToastUtil.getInstance().showToast(AddOrEditLinkage1Activity.this, getString(R.string.v_savesuccess));
                finish();
                overridePendingTransition(R.anim.text_slide_in_right, R.anim.text_slide_out_left);
                break;
            case 7778:
                mHandler.removeCallbacksAndMessages(null);
                closeProgressDialog(AddOrEditLinkage1Activity.this);
                ToastUtil.getInstance().showToast(AddOrEditLinkage1Activity.this, getString(R.string.t_sync_timeout));
                break;
            default:;
            }
        };
    };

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
    public synchronized void onSyncConfirmDone(final LocalSyncDoneEvent event) {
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
    private void synRepeaterConfirm() {
        new AlertDialog.Builder(this).setTitle(getString(R.string.t_Prompt)).setMessage(getString(R.string.v_sync_diff))
                .setNegativeButton(getString(R.string.v_updatef_local), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                        paramDialogInterface.dismiss();
                        syncAgain(true);
                    }
                }).setPositiveButton(getString(R.string.v_updatef_server), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                        paramDialogInterface.dismiss();
                        syncAgain(false);
                    }
                }).create().show();
    }

    /**
     * Keeping local data (本地同步) dates the local change at the server's last update; taking the
     * server's (强制更新) clears the last sync time. Nothing happens without a stored sync entity.
     */
    private void syncAgain(boolean keepLocal) {
        String userName = SharedPreferencesUtils.getInstance().getUserName();
        LocalSyncEntity localSyncEntity = LocalSyncEntityDaoImpl.getInstance().findObjByAccount(userName);
        if (localSyncEntity == null || localSyncEntity.isEmpty()) {
            return;
        }
        String currDateN = RemoteUtils.getInstance().getCurrDateNow();
        if (keepLocal) {
            localSyncEntity.setLastupdatetime(SharedPreferencesUtils.getInstance().getStringValByKey(userName + "_serverlastupdatedate", currDateN));
        } else {
            localSyncEntity.setLastsyntime("");
            localSyncEntity.setLastupdatetime(currDateN);
        }
        LocalSyncEntityDaoImpl.getInstance().updateLocalSyncEntity(localSyncEntity);
        showProgressDialog(this, "", "");
        EventBus.getDefault().post(new LocalSyncEvent(keepLocal, false, TAG_SYNC_CONFIRM));
        mHandler.sendEmptyMessageDelayed(7778, 50000L);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        mHandler.removeCallbacksAndMessages(null);
    }
}
