package com.torretix.main.ui;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;

import com.torretix.main.BaseApplication;
import com.torretix.main.R;
import com.torretix.main.util.Config;
import com.torretix.main.util.LogUtil;
import com.torretix.main.util.UpdateManager;

import java.lang.ref.WeakReference;

/**
 * 关于AC
 */
public class AboutmeActivity extends BaseNotSyncActivity implements OnClickListener {

    private TextView image_fragment_top_back;
    private TextView textview_fragment_top_name;
    private TextView textview_fragment_right_name;
    private Context context;
    private TextView textview_version;
    private TextView textivew_copyright;
    private TextView textview_check_version;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = getLayoutInflater().inflate(R.layout.aboutme_layout, null);
        setContentView(view);

        BaseApplication.getInstance().addActivity(this);
        context = this;
        // initData uses the fields set here, so the views have to be found first or it would throw
        // a NullPointerException.
        initView(view);
        initData();
    }

    private void initView(View view) {
        image_fragment_top_back = (TextView) view.findViewById(R.id.image_fragment_top_back);
        textview_fragment_top_name = (TextView) view.findViewById(R.id.textview_fragment_top_name);
        textview_fragment_right_name = (TextView) view.findViewById(R.id.textview_fragment_right_name);
        textview_version = (TextView) view.findViewById(R.id.textview_version);
        textivew_copyright = (TextView) view.findViewById(R.id.textivew_copyright);
        textview_check_version = (TextView) view.findViewById(R.id.textview_check_version);
    }

    private void initData() {

        image_fragment_top_back.setOnClickListener(this);
        textview_fragment_top_name.setText(getString(R.string.v_about));

        //软件版本描述
        String version = "v1.0";
        try {
            PackageInfo pinfo = AboutmeActivity.this.getPackageManager().getPackageInfo(AboutmeActivity.this.getPackageName(), 16384);
            version = pinfo.versionName;
        } catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
        }
        // The version string is placed into the v_versionno resource format, for example v1.0
        // inserted where that format expects it.
        String versionstr = String.format(getString(R.string.v_versionno), version);
        textview_version.setText(versionstr);

        //Copyright
        String copyright = String.format(getString(R.string.v_copyright), "");
        if (Config.PLATFORM_FLAG != 2 && Config.PLATFORM_FLAG != 3) {
            textivew_copyright.setText(copyright);
        }

        textview_fragment_right_name.setVisibility(View.INVISIBLE);
        //文字显示 点击出发对应的事件
        textview_check_version.setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.textview_check_version:
                LogUtil.e("检测更新");
                // The weak reference is dereferenced at once, so the update manager receives this
                // activity as its context along with the two true flags.
                UpdateManager.getUpdateManager().checkAppUpdate(new WeakReference<Context>(context).get(), true, true);
                break;
            case R.id.image_fragment_top_back:
                finish();
                // Called after finish() so the exit uses these slide animations instead of the
                // default transition.
                overridePendingTransition(R.anim.text_slide_in_right, R.anim.text_slide_out_left);
                break;
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.ee("=============ondestory()");
    }
}
