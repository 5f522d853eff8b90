/*
 * Shows a selectable list of time zones and returns the picked one to the calling activity.
 * onCreate inflates the layout and binds the header views and the list. initData then builds an
 * adapter over timeZoneList, fills that list from getZones() and wires the click handlers. Each
 * entry holds a zone's display name as key text and its raw UTC offset in whole hours as value.
 * Tapping a row sends both back through setResult and closes the screen with a slide animation,
 * while the back control closes it without setting a result.
 */
package com.torretix.main.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.torretix.main.R;
import com.torretix.main.adapter.TimeZoneAdapter;
import com.torretix.main.pojo.BaseVo;
import com.torretix.main.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

public class ChoiceTimeZoneActivity extends BaseActivity implements View.OnClickListener {

    private Context context;

    private ListView listView = null;
    private TimeZoneAdapter timeZoneAdapter = null;

    /**
     * Backing list shared with timeZoneAdapter. It is cleared and refilled in place, so the
     * adapter keeps the same list object, and the item click indexes into it by position.
     */
    private List<BaseVo> timeZoneList = null;

    private final String XMLTAG_TIMEZONE = "timezone";

    private final String KEY_ID = "id";
    private final String KEY_DISPLAYNAME = "name";
    private final String KEY_GMT = "gmt";
    private final String KEY_OFFSET = "offset";

    private final int HOURS_1 = 60 * 60 * 1000;
    private final int HOURS_24 = 24 * HOURS_1;
    private final int HOURS_HALF = 30 * 60 * 1000;

    /**
     * 界面按钮
     */
    private TextView image_fragment_top_back;
    private TextView textview_fragment_top_name;
    private TextView textview_fragment_right_name;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before setContentView, because window features can no longer be requested
        // once content has been set.
        requestWindowFeature(1); // 去除标题栏
        LayoutInflater factory = getLayoutInflater();
        View view = factory.inflate(R.layout.timezone_list, null);
        context = this;
        setContentView(view);
        initView(view);
        initData();

    }

    private void initView(View view) {

        image_fragment_top_back = (TextView) view
                .findViewById(R.id.image_fragment_top_back);
        textview_fragment_top_name = (TextView) view
                .findViewById(R.id.textview_fragment_top_name);
        textview_fragment_right_name = (TextView) view
                .findViewById(R.id.textview_fragment_right_name);

        listView = (ListView) view.findViewById(R.id.timezone_list_em);

    }

    private void initData() {

        timeZoneList = new ArrayList<BaseVo>();
        // The adapter is created over the still-empty list before the list is filled, so
        // getChoiceTimeZoneList only has to notify it afterwards.
        timeZoneAdapter = new TimeZoneAdapter(context,
                R.layout.timezone_list_item, timeZoneList);
        // update timezone list
        getChoiceTimeZoneList();

        listView.setAdapter(timeZoneAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                Intent intent = new Intent();
                // Both extras are strings: keytext is the zone's display name, and value is the
                // signed hour offset, such as +8 or -5.
                intent.putExtra("keytext",
                        timeZoneList.get(position).getKeyText());
                intent.putExtra("value", ""
                        + timeZoneList.get(position).getValue());

                //1 设置启动返回
                setResult(Activity.RESULT_OK, intent);
                LogUtil.e("setIntent: " +intent);

                //2 关闭页面
                ChoiceTimeZoneActivity.this.finish();
                ChoiceTimeZoneActivity.this.overridePendingTransition(
                        R.anim.text_slide_in_right, R.anim.text_slide_out_left);
            }
        });

        textview_fragment_top_name.setText(getString(R.string.t_timezone_list));
        image_fragment_top_back.setOnClickListener(this);
        textview_fragment_right_name.setVisibility(View.INVISIBLE);

    }

    // set timezone into list
    private void getChoiceTimeZoneList() {
        // Clearing first keeps a repeated call from duplicating every entry.
        timeZoneList.clear();

        List<HashMap> zonesMap = getZones();
        for (int i = 0; i < zonesMap.size(); i++) {
            HashMap tmMap = zonesMap.get(i);
            BaseVo vo = new BaseVo();
            vo.setKeyText(String.valueOf(tmMap.get("name")));

            // TimeZone.getTimeZone falls back to GMT for an id it does not recognise, so such an
            // entry ends up with offset 0.
            TimeZone timeZoneParis = TimeZone.getTimeZone(String.valueOf(tmMap
                    .get("id")));
            // Integer division truncates toward zero and drops half-hour parts. For example,
            // 19800000 ms (+5:30) gives 5, and -12600000 ms (-3:30) gives -3.
            int timeZoneOffset = (timeZoneParis.getRawOffset()) / (HOURS_1);
            // Only positive offsets get an added plus sign. Zero stays "0", and negative values
            // already carry their minus.
            vo.setValue(timeZoneOffset > 0 ? "+" + timeZoneOffset
                    : String.valueOf(timeZoneOffset));
            timeZoneList.add(vo);
        }

        reflushUI();
    }

    /**
     * 判断是否存在该时区
     * @param timeZoneVo
     * @return
     */
    private boolean isExistZone(BaseVo timeZoneVo) {
        for (BaseVo baseVo : timeZoneList) {
            if (baseVo.getKeyText().equalsIgnoreCase(timeZoneVo.getKeyText())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The list is made visible on every call, but the adapter is only notified when there are
     * entries. postInvalidate may be called from any thread.
     */
    private synchronized void reflushUI() {
        listView.setVisibility(View.VISIBLE);
        if (timeZoneList.size() > 0) {
            timeZoneAdapter.notifyDataSetChanged();
            listView.postInvalidate();
        }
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
    protected void onDestroy() {
        super.onDestroy();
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
}
