/*
 * Shows a full-screen page with a back header and a WebView that loads one of two bundled HTML
 * guides from the app's assets. onCreate builds the views and picks the Chinese or English page
 * once, based on RemoteUtils.isZh. onDestroy tears the WebView down.
 */
package com.torretix.main.ui;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.TextView;

import com.torretix.main.R;
import com.torretix.main.util.LogUtil;
import com.torretix.main.util.RemoteUtils;

public class UserGuideActivity extends BaseActivity{


    private TextView image_fragment_top_back,textview_fragment_top_name;
    private TextView textview_fragment_right_name;
    /**
     * Kept as a field so onDestroy can reach it. It stays null if onCreate never reached the
     * lookup, which the null check in onDestroy allows for.
     */
    private WebView webView = null;

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @SuppressLint("ResourceAsColor")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because requesting a window feature after content is set
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        View view = getLayoutInflater().inflate(R.layout.user_guide, null);
        setContentView(view);
    
        image_fragment_top_back = (TextView) view.findViewById(R.id.image_fragment_top_back);
        textview_fragment_top_name = (TextView) view.findViewById(R.id.textview_fragment_top_name);
        textview_fragment_right_name = (TextView) view.findViewById(R.id.textview_fragment_right_name);
    
        image_fragment_top_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserGuideActivity.this.finish();
                // Called right after finish so the closing page uses these slide animations
                // instead of the default transition.
                overridePendingTransition(R.anim.text_slide_in_right, R.anim.text_slide_out_left);
            }
        });
        textview_fragment_top_name.setText(getString(R.string.t_use_guide));
        // INVISIBLE rather than GONE keeps the right slot's space, so the header keeps the spacing
        // the layout gives it.
        textview_fragment_right_name.setVisibility(View.INVISIBLE);

        // 获取WebView
        webView = (WebView) view.findViewById(R.id.userGuide_wv);
        
        
       
        //加载需要显示的网页
        if(RemoteUtils.isZh(this)){
            // Used when RemoteUtils.isZh is true; every other case loads the English page below.
            webView.loadUrl("file:///android_asset/guide_cn.html");
        }else{
            webView.loadUrl("file:///android_asset/guide_en.html" );
        }


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.ee("=============ondestory()");
        try {
            if (webView != null) {
                // Child views are removed before destroy. Any exception is only logged, so the
                // rest of the teardown is not interrupted.
                webView.removeAllViews();
                webView.destroy();
            }
        }catch (Exception e){
            LogUtil.e(Log.getStackTraceString(e));
        }
    }
}
