/*
 * Shows the repeaters stored for the signed-in user name as a grid that ends in one extra "add"
 * tile, and sends taps to device setup or to the settings of a repeater. Each load runs the DAO
 * query on a KstThreadO thread and rebuilds the grid through reflushUI, which expects the list to
 * have been cleared or replaced first. Loads start in initData, in every onResume and on three
 * EventBus events, so the activity stays registered from onCreate to onDestroy. The handler named
 * hander carries load results and delayed work, and finish clears it shortly after closing.
 */
package com.torretix.main.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.torretix.main.BaseApplication;
import com.torretix.main.R;
import com.torretix.main.adapter.RepeaterGridAdapter;
import com.torretix.main.bus.ConfigSyncDoneEvent;
import com.torretix.main.bus.EventBus;
import com.torretix.main.bus.InitRepeaterServiceEvent;
import com.torretix.main.bus.LocalSyncDoneEvent;
import com.torretix.main.bus.RepeaterOnOffEvent;
import com.torretix.main.dao.RepearterDaoImpl;
import com.torretix.main.domain.Repeater;
import com.torretix.main.kstTool.WeakHandlerO;
import com.torretix.main.task.KstThreadO;
import com.torretix.main.task.TaskItemO;
import com.torretix.main.task.TaskObjectListener;
import com.torretix.main.util.LogUtil;
import com.torretix.main.util.NetUtil;
import com.torretix.main.util.RemoteUtils;
import com.torretix.main.util.SharedPreferencesUtils;
import com.torretix.main.util.ToastUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.simple.eventbus.Subscriber;

/**
 * Grid list of the repeaters bound to the current account.
 */
public class RepeaterListActivity extends BaseActivity implements View.OnClickListener {

    private TextView image_fragment_top_back;
    private TextView textview_fragment_top_name;
    private TextView textview_fragment_right_name;

    // gridview title layout
    private GridView mGridView;
    /**
     * Rebuilt in every reflushUI call, so the grid always shows the adapter built last.
     */
    private RepeaterGridAdapter repeaterGridAdapter = null;
    /**
     * Shared by the adapter, the loader callback and the handler. The callback clears and refills
     * it in place, while handler message 99200 replaces the reference with the list carried in the
     * message.
     */
    private List<Repeater> repeaterList = null;

    // page related
    private int totalpage;
    private int currentpage = 1;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = getLayoutInflater().inflate(R.layout.fragment_repeater, null);
        setContentView(view);
        // This registration pairs with the unregister in onDestroy, and the @Subscriber methods
        // below receive events only in between.
        EventBus.getDefault().register(this);
        BaseApplication.getInstance().addActivity(this);
        context = this;
        initView(view);
        initData();
    }

    private void initView(View view) {
        // title layout
        image_fragment_top_back = (TextView) view
                .findViewById(R.id.image_fragment_top_back);
        textview_fragment_top_name = (TextView) view
                .findViewById(R.id.textview_fragment_top_name);
        textview_fragment_right_name = (TextView) view
                .findViewById(R.id.textview_fragment_right_name);

        // gridview title
        mGridView = (GridView) view.findViewById(R.id.grid_repeater);
        mGridView.setBackgroundColor(Color.TRANSPARENT);

    }

    private void initData() {
        // back button
        image_fragment_top_back.setOnClickListener(this);
        textview_fragment_top_name.setText(getString(R.string.app_name_2));
        textview_fragment_right_name.setVisibility(View.INVISIBLE);
        // Wrapped with Collections.synchronizedList so that each single add, clear or addAll on it
        // is atomic.
        repeaterList = Collections.synchronizedList(new ArrayList<Repeater>());
        repeaterGridAdapter = new RepeaterGridAdapter(context,
                R.layout.fragment_grid_repeater_item, repeaterList);
        mGridView.setAdapter(repeaterGridAdapter);
        mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        mGridView.setOnItemClickListener(new ItemClickListener());
        mGridView.setOnItemLongClickListener(new ItemLongClickListener());

        // This is the first load, and onResume starts another right after onCreate. The update
        // path clears the list before filling it, so the second load does not duplicate tiles.
        getRepeaterGridList(currentpage, true);
    }

    /**
     * Get the repeater function list.
     */
    private void getRepeaterGridList(final int currentpage, final boolean isrefreshui) {
        // getObject runs the account query with the user name from SharedPreferencesUtils. update
        // receives that result, clears the grid list and refills it, so a null or empty result
        // leaves only the add tile once reflushUI runs.
        TaskItemO item = new TaskItemO(this);
        item.setListener(new TaskObjectListener() {
            public <T> void update(T object) {
                List<Repeater> listRepeater = (List<Repeater>) object;
                repeaterList.clear();
                if (listRepeater != null && listRepeater.size() > 0) {
                    repeaterList.addAll(listRepeater);
                }

                reflushUI();
            }

            public <T> T getObject() {
                List<Repeater> listRepeater = RepearterDaoImpl.getInstance().findListByAccount(SharedPreferencesUtils.getInstance().getUserName());
                return (T) listRepeater;
            }
        });
        // The handler is passed along with the task, and its case 99200 also feeds a list into
        // reflushUI.
        Thread paThread = new KstThreadO(item, hander);
        paThread.start();
    }

    /**
     * Appends the add placeholder (tempFlag "add") after the loaded repeaters, then builds a fresh
     * adapter and sets it on the grid. Because it appends, two calls without clearing give two add
     * tiles. For example, two stored repeaters give three tiles, with the add tile at position 2.
     * synchronized keeps two refreshes from interleaving their append and adapter swap.
     */
    private synchronized void reflushUI() {
        Repeater repeater = new Repeater();
        repeater.setRepeaterName(getString(R.string.v_add_repeater));
        repeater.setTempFlag("add");
        repeaterList.add(repeater);
        repeaterGridAdapter = new RepeaterGridAdapter(context,
                R.layout.fragment_grid_repeater_item, repeaterList);
        mGridView.setAdapter(repeaterGridAdapter);
        repeaterGridAdapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.e(getClass().getSimpleName() + " onResume 更新列表");
        // Reloads on every return to the screen, so records changed while another activity was on
        // top are shown.
        getRepeaterGridList(currentpage, true);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.ee("=============ondestory()");
        EventBus.getDefault().unregister(this);
    }

    /**
     * After the local task is complete, reload.
     *
     * @param event
     */
    @Subscriber
    public synchronized void onAsyncTaskResult(LocalSyncDoneEvent event) {
        try {
            // Only a successful local sync triggers a reload, and a failed one leaves the grid as
            // it is.
            if (event.isSuccess()) {
                getRepeaterGridList(currentpage, true);
            }
        } catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
        }
    }

    /**
     * After the sync configuration is completed, reload.
     *
     * @param event
     */
    @Subscriber
    public void onAsyncTaskResult(ConfigSyncDoneEvent event) {
        try {
            // Reloads without any success check, unlike the local sync handler.
            getRepeaterGridList(currentpage, true);
        } catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
        }
    }

    /**
     * Go online and offline, and then reload.
     *
     * @param event
     */
    @Subscriber
    public synchronized void onAsyncTaskResult(RepeaterOnOffEvent event) {
        try {
            getRepeaterGridList(currentpage, true);
            // InitRepeaterServiceEvent is posted through hander 500 ms after the reload starts. If
            // the cleanup posted by finish runs before then, this post is dropped.
            hander.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Trigger initialization of the local service.
                    EventBus.getDefault().post(new InitRepeaterServiceEvent());
                }
            }, 500);

        } catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.image_fragment_top_back:
                finish();
                overridePendingTransition(R.anim.text_slide_in_right,
                        R.anim.text_slide_out_left);
                break;
        }
    }

    @Override
    public void finish() {
        super.finish();
        hideKeyBoard(getWindow().getDecorView());
        if (hander != null) {
            // Clearing waits 200 ms, then removes every pending callback and message on hander,
            // including a queued 99200 result or the delayed InitRepeaterServiceEvent post.
            hander.postDelayed(new Runnable() {
                @Override
                public void run() {
                    LogUtil.e(getClass().getSimpleName() + " on finish() > remoteCallBackAndMessages ");
                    hander.removeCallbacksAndMessages(null);
                }
            }, 200);
        }
    }

    /**
     * Built over this activity. When getWeakRefObject returns null, the message is only logged and
     * no UI is touched.
     */
    Handler hander = new WeakHandlerO(RepeaterListActivity.this) {
        @Override
        public void handleMessage(Message msg) {
            if (this.getWeakRefObject() == null) {
                LogUtil.e("####finish   message=" + msg.toString());
            } else {
                switch (msg.what) {
                    case 99200:
                        // Swaps in the message payload as the list. reflushUI then appends the add
                        // tile to that new list and builds the adapter over it.
                        repeaterList = (List<Repeater>) msg.obj;
                        reflushUI();
                        break;
                    default:
                        break;
                }
            }


        }

    };

    /**
     * Dispatches by tile: the add placeholder leads to network setup, and a stored repeater leads
     * to its settings screen.
     */
    private class ItemClickListener implements AdapterView.OnItemClickListener {
        @SuppressWarnings("unchecked")
        @Override
        public void onItemClick(AdapterView<?> arg0, View view, int position,
                                long arg3) {// 点击事件监听
            Object obj = arg0.getItemAtPosition(position);
            LogUtil.e(getClass().getSimpleName() + "ItemClickListener  obj=" + obj);
            if (obj instanceof Repeater) {
                Repeater repeater = (Repeater) obj;
                // The placeholder item for adding a new repeater
                if (repeater.getTempFlag() != null && "add".equals(repeater.getTempFlag())) {
                    // Check if the WIFI is connected now, and the smart link and add central device is needed.
                    if (!NetUtil.isNetworkAvailable()) {
                        // Setup needs a non-mobile connection. No network stops here with
                        // t_netnotconnected, and mobile data stops with settingNotWifi.
                        ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.t_netnotconnected));
                    } else {
                        if (NetUtil.isMobile()) {// Connected over mobile data, not WiFi.
                            ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.settingNotWifi));
                        } else {// put call smart link view
                            Intent intent = new Intent(context, SmarkConfigNewActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                    }
                } else {
                    // An empty repeater skips the owner check and goes straight to the network
                    // check below. A repeater owned by another account stops with settingNotOwner.
                    if (repeater == null || repeater.isEmptyRepeater()) {
                        //Unbind
                    } else {
                        //Non-holders
                        boolean isowner = RemoteUtils.getInstance().isRepeaterOwner(SharedPreferencesUtils.getInstance().getUserName(), repeater.getOwnerAccount());
                        if (!isowner) {
                            //Non-holders
                            ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), R.string.settingNotOwner);
                            return;
                        } else {
                            if (!NetUtil.isNetworkAvailable()) {
                                ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.t_netnotconnected));
                                return;
                            }
                        }
                    }

                    // Owners pass this network check a second time, and its result decides whether
                    // SettingRepeaterActivity opens.
                    if (!NetUtil.isNetworkAvailable()) {
                        ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.t_netnotconnected));
                    } else {
                        Intent intent = new Intent(context,
                                SettingRepeaterActivity.class);
                        // The extra keys "repeateruuId" and "moduelIp" are the same names
                        // SettingRemotePwdActivity reads, so renaming one side breaks the lookup
                        // there.
                        intent.putExtra("repeateruuId", repeater.getRepeateruuId());
                        intent.putExtra("moduelIp", repeater.getRepeaterIp());
                        startActivity(intent);
                    }

                }

            }
        }

    }

    /**
     * Long-click listener.
     */
    private class ItemLongClickListener implements AdapterView.OnItemLongClickListener {
        @SuppressWarnings("unchecked")
        @Override
        public boolean onItemLongClick(AdapterView<?> arg0, View view,
                                       int position, long arg3) {
            // Returning true consumes the long press, so it does nothing and no click follows it.
            return true;
        }

    }


}
