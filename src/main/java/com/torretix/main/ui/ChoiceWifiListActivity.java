/*
 * Lists nearby Wi-Fi networks from the system scan results and returns the chosen network's SSID
 * and security value to the calling activity. initData builds an adapter over an empty list.
 * getChoiceWifiList then runs a scan through a TaskItemO/KstThreadO pair tied to mHandler and
 * pushes each filtered result set into the adapter. Scans repeat once on every onResume, and also
 * through message 1 on mHandler: first 20 seconds after onStart, then every 40 seconds until
 * onStop, a row click or finish clears it. Tapping a row sets the result and closes the screen.
 */
package com.torretix.main.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.hf.smartlink.utils.Utils;
import com.torretix.main.BaseApplication;
import com.torretix.main.R;
import com.torretix.main.adapter.AccessPointAdapterI;
import com.torretix.main.kstTool.WeakHandlerO;
import com.torretix.main.pojo.AccessPointI;
import com.torretix.main.task.KstThreadO;
import com.torretix.main.task.TaskItemO;
import com.torretix.main.task.TaskObjectListener;
import com.torretix.main.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class ChoiceWifiListActivity extends BaseActivity implements
        View.OnClickListener {

    private Context context;

    private TextView image_fragment_top_back, textview_fragment_top_name, textview_fragment_right_name;

    private WifiManager mWifiManager ;
    private AccessPointAdapterI accessPointAdapter = null ;
    private List<AccessPointI> accessPointList = null ;
    private ListView listView = null ;
    /**
     * Holds the raw output of the latest scan. It is written in the task's getObject and only read
     * there.
     */
    private List<ScanResult> scanResultList = null ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(1); // 去除标题栏
        LayoutInflater factory = getLayoutInflater();
        View view = factory.inflate(R.layout.wifiless_list, null);
        context = this;
        setContentView(view);
        BaseApplication.getInstance().addActivity(this);
        initView(view);
        initData();
    }

    private void initView(View view) {
        listView = (ListView) view.findViewById(R.id.wifiless_listItem);

        image_fragment_top_back = (TextView) view
                .findViewById(R.id.image_fragment_top_back);
        textview_fragment_top_name = (TextView) view
                .findViewById(R.id.textview_fragment_top_name);
        textview_fragment_right_name = (TextView) view
                .findViewById(R.id.textview_fragment_right_name);

        // Acquired in initView so it is ready before initData starts the first scan.
        mWifiManager=(WifiManager)getSystemService(WIFI_SERVICE);
    }
    private void initData() {

        accessPointList = new ArrayList<AccessPointI>();
        accessPointAdapter = new AccessPointAdapterI(context,
                R.layout.wireless_list_item, accessPointList);
        // update wifi list
        getChoiceWifiList();

        listView.setAdapter(accessPointAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // The row is read from the adapter, which receives a fresh list on each refresh.
                // Anything that is not an AccessPointI is ignored.
                Object obj= parent.getItemAtPosition(position);
                LogUtil.e(this.getClass().getSimpleName()+"ItemClickListener  obj="+obj);
                if(obj instanceof AccessPointI){
                    AccessPointI accessPointIx=(AccessPointI)obj;
                    Intent intent = new Intent();
                    // The SSID goes back without its surrounding double quotes, and value is the
                    // access point's security field converted to a string.
                    intent.putExtra("keytext",
                            Utils.removeDoubleQuotes(accessPointIx.getSsid()));
                    intent.putExtra("value", ""
                            + accessPointIx.getSecurity());

                    //1 设置启动返回
                    setResult(Activity.RESULT_OK, intent);
                    LogUtil.e("setIntent: keytext=" +intent.getStringExtra("keytext")+"  value="+intent.getStringExtra("value"));
                    //2 停止定时扫描
                    mHandler.removeMessages(1);
                    //3 关闭页面
                    ChoiceWifiListActivity.this.finish();
                    ChoiceWifiListActivity.this.overridePendingTransition(
                            R.anim.text_slide_in_right, R.anim.text_slide_out_left);
                }
            }
        });

        textview_fragment_top_name.setText(getString(R.string.v_wifilist));
        image_fragment_top_back.setOnClickListener(this);
        textview_fragment_right_name.setVisibility(View.INVISIBLE);

    }

    private void getChoiceWifiList() {
        // Each call builds a new task and a new thread. Calls that overlap, such as onResume
        // together with the timer, can therefore run scans side by side.
        TaskItemO pAccountTask = new TaskItemO<String>(this);
        pAccountTask
                .setListener(new TaskObjectListener() {

                    @Override
                    public <T> void update(T obj) {
                    }

                    @Override
                    public <T> T getObject() {

                        openWifi();
                        // startScan only requests a scan, and getScanResults returns the latest
                        // results the system already holds. Networks found by this scan may only
                        // appear on a later pass.
                        mWifiManager.startScan();
                        scanResultList = mWifiManager.getScanResults();
                        LogUtil.e("scanResultList.size:"+(scanResultList==null?"null":scanResultList.size()));
                        // On null or empty results the adapter is not refreshed, so the previous
                        // list stays on screen.
                        if (scanResultList != null && scanResultList.size() > 0) {
                            List<AccessPointI> accessPointListNew = new ArrayList<AccessPointI>();
                            for (ScanResult pResult : scanResultList) {
                                LogUtil.e("Utils.removeDoubleQuotes(scanResult.SSID)::"+Utils.removeDoubleQuotes(pResult.SSID));
                                // skip the device's own access points
                                if (pResult.BSSID!=null&& Utils.removeDoubleQuotes(pResult.SSID).indexOf("iRemote")!=-1) {
                                    continue;
                                }
                                accessPointListNew.add(new AccessPointI(context,pResult));
                            }
                            LogUtil.e("accessPointList>:"+accessPointListNew.size());
                            accessPointAdapter.refresh(accessPointListNew);

                        }
                        // The return value is unused: the adapter is refreshed directly above, and
                        // update() does nothing with the result.
                        return null;
                    }
                });
        Thread pAccountThread = new KstThreadO(pAccountTask, mHandler);
        pAccountThread.start();
    }

    private void openWifi(){
        if(!mWifiManager.isWifiEnabled()){
            mWifiManager.setWifiEnabled(true);
        }
    }

    /**
     * Timer for periodic rescans. Message 1 triggers a scan and re-posts itself 40 seconds later,
     * forming a loop that only removeMessages(1) or removeCallbacksAndMessages stops.
     */
    Handler mHandler = new WeakHandlerO(this) {
        @Override
        public void handleMessage(Message msg) {
            // When getWeakRefObject() yields null, the message is logged and dropped without being
            // re-posted, which ends the loop.
            if (getWeakRefObject() == null){
                LogUtil.e("####finish   message="+msg.toString());
                return;
            }else {
                switch (msg.what) {
                    case 1:
                        getChoiceWifiList();
                        mHandler.sendEmptyMessageDelayed(1, 1000 * 40);
                        break;
                }
            }
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        // Starts the loop 20 seconds out. onResume already scans at once, so this timer tick is
        // the second pass.
        mHandler.sendEmptyMessageDelayed(1, 1000 * 20);
    }

    @Override
    protected void onResume() {
        super.onResume();
        getChoiceWifiList();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with the start in onStart, so each return to the screen restarts a single loop
        // rather than stacking extra ones.
        mHandler.removeMessages(1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.ee("=============ondestory()");
        // Clears every pending message and callback, including the delayed cleanup posted by
        // finish if that has not run yet.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.image_fragment_top_back:
                finish();
                overridePendingTransition(R.anim.text_slide_in_right,
                        R.anim.text_slide_out_left);
                break;

        }
    }
    // 界面隐藏时最后处理
    @Override
    public void finish() {
        super.finish();
        // Hides the soft keyboard attached to the window's decor view as the screen closes.
        hideKeyBoard(getWindow().getDecorView());
        if(mHandler!=null){
            // Clears the handler again 200 ms after finishing. This catches any message 1 posted
            // by a tick that runs in between.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    LogUtil.e(this.getClass().getSimpleName() + " on finish() > remoteCallBackAndMessages ");
                    mHandler.removeCallbacksAndMessages(null);
                }
            }, 200L);
        }
    }
}
