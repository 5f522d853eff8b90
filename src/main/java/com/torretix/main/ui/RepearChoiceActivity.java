/*
 * Lists the repeaters found for the stored user name and returns the tapped repeater's name and
 * uuid to the caller as the "keytext" and "value" extras. initData binds an adapter to an empty
 * list, then starts a KstThreadO with a task item and the handler hander. The task's getObject
 * queries RepearterDaoImpl, and its update copies the result into repeaterList and rebuilds the
 * adapter. The handler can also replace repeaterList on code 99200 or show a toast on 99400, and
 * finish clears the handler's queue 200 ms after closing.
 */
package com.torretix.main.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.torretix.main.BaseApplication;
import com.torretix.main.R;
import com.torretix.main.adapter.RepearChoiceAdapter;
import com.torretix.main.dao.RepearterDaoImpl;
import com.torretix.main.domain.Repeater;
import com.torretix.main.kstTool.WeakHandlerO;
import com.torretix.main.task.KstThreadO;
import com.torretix.main.task.TaskItemO;
import com.torretix.main.task.TaskObjectListener;
import com.torretix.main.util.LogUtil;
import com.torretix.main.util.SharedPreferencesUtils;
import com.torretix.main.util.ToastUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 中继器选择页
 */
public class RepearChoiceActivity extends BaseActivity {
    private Context context;
    private TextView textview_fragment_top_name, textview_fragment_right_name,image_fragment_top_back;
    private RepearChoiceAdapter repearChoiceAdapter = null;
    private List<Repeater> repeaterList = null;
    private ListView listView = null;
    private int currentpage = 1, totalpage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.repear_list);
        BaseApplication.getInstance().addActivity(this);
        context = this;
        initView();
        initData();
    }


    @Override
    protected void onActivityResult(int arg0, int arg1, Intent arg2) {
        super.onActivityResult(arg0, arg1, arg2);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean b = false;
        // Back closes the page with the slide animation, and returning true consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            this.overridePendingTransition(R.anim.text_slide_in_right,
                    R.anim.text_slide_out_left);
            b = true;
        } else {
            b = super.onKeyDown(keyCode, event);
        }
        return b;
    }

    public void initView() {
        listView = (ListView) findViewById(R.id.repear_list_em);
        image_fragment_top_back = (TextView) findViewById(R.id.image_fragment_top_back);
        textview_fragment_top_name = (TextView) findViewById(R.id.textview_fragment_top_name);
        textview_fragment_right_name = (TextView) findViewById(R.id.textview_fragment_right_name);


    }

    public void initData() {
        repeaterList = new ArrayList<Repeater>();
        repearChoiceAdapter = new RepearChoiceAdapter(context,
                R.layout.repear_list_item, repeaterList);
        // The load is started before the adapter is attached; this works because the adapter
        // already wraps the empty repeaterList that update later fills.
        getRepeaterList(currentpage, true);

        listView.setAdapter(repearChoiceAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {//选项点击之后的响应

            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Intent intent = new Intent();
                // The position indexes repeaterList, the list that reflushUI most recently gave to
                // the adapter.
                intent.putExtra("keytext",
                        repeaterList.get(position).getRepeaterName());
                intent.putExtra("value",
                        repeaterList.get(position).getRepeateruuId());
                setResult(RESULT_OK, intent);
                LogUtil.e("setIntent: " + intent);
                finish();
                overridePendingTransition(R.anim.text_slide_in_right,
                        R.anim.text_slide_out_left);
            }

        });
        textview_fragment_top_name.setText(R.string.list_repeater);
        textview_fragment_right_name.setVisibility(View.INVISIBLE);

        image_fragment_top_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.text_slide_in_right,R.anim.text_slide_out_left);
            }
        });

    }

    private void getRepeaterList(int currentpage, final boolean isrefreshui) {
        try {
            TaskItemO item = new TaskItemO<>(this);
            item.setListener(new TaskObjectListener() {

                @Override
                public <T> void update(T obj) {
                    LogUtil.e("加载完成");
                    List<Repeater> listRepeater = (List<Repeater>) obj;
                    // A null or empty result clears the list, so stale repeaters disappear, and
                    // reflushUI runs in either case.
                    if (listRepeater != null && listRepeater.size() > 0) {
                        repeaterList.clear();
                        repeaterList.addAll(listRepeater);

                    } else {
                        repeaterList.clear();
                    }
                    reflushUI();
                }

                @Override
                public <T> T getObject() {
                    // The stored user name is passed as both account arguments, together with a
                    // fixed 1.
                    List<Repeater> listRepeater = RepearterDaoImpl
                            .getInstance().findRepeaterByAccount(
                                    SharedPreferencesUtils.getInstance().getUserName(),
                                    SharedPreferencesUtils.getInstance().getUserName(),
                                    1);
                    // The list is returned through the generic T and cast back to List<Repeater>
                    // in update.
                    return (T) listRepeater;
                }

            });

            // The thread receives both the task item and hander, so results can arrive through
            // update or as handler messages.
            Thread paThread = new KstThreadO(item, hander);
            paThread.start();

        } catch (Exception e) {
            // An exception while building or starting the task is only logged, and the list keeps
            // its current contents.
            LogUtil.e(Log.getStackTraceString(e));
        }
    }

    Handler hander = new WeakHandlerO<RepearChoiceActivity>(this) {
        public void handleMessage(Message msg) {
            RepearChoiceActivity theActivity = getWeakRefObject();
            if(theActivity==null){
                LogUtil.e("####finish   message="+msg.toString());
            }else {
                switch (msg.what) {
                    case 99200: // 获取成功
                        // Code 99200 replaces the list reference with msg.obj, but the list is
                        // rebuilt only when that result is non-empty.
                        repeaterList = (List<Repeater>) msg.obj;
                        if (repeaterList != null && repeaterList.size() > 0)
                            reflushUI();
                        break;
                    case 99400: // 找不到数据
                        // Code 99400 only shows the no-data toast and leaves the list unchanged.
                        ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.v_no_equdata));
                        break;

                }
            }

        }
    };

    /** 刷新界面 */
    private synchronized void reflushUI() {
        listView.setVisibility(View.VISIBLE);
        // A new adapter is built around the current repeaterList reference, since the handler may
        // have replaced that reference.
        repearChoiceAdapter = new RepearChoiceAdapter(context,
                R.layout.repear_list_item, repeaterList);
        listView.setAdapter(repearChoiceAdapter);
        repearChoiceAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

    }

    @Override
    public void finish() {
        super.finish();
        // The keyboard is hidden using the decor view, once super.finish has been called.
        hideKeyBoard(getWindow().getDecorView());
        if(hander != null){
            // After 200 ms, removes every callback and message still queued on hander, so late
            // load results are dropped.
            hander.postDelayed(new Runnable() {
                @Override
                public void run() {
                    LogUtil.e(getClass().getSimpleName()+" on finish() > remoteCallBackAndMessages ");
                    hander.removeCallbacksAndMessages(null);

                }
            }, 200);
        }
    }
}
