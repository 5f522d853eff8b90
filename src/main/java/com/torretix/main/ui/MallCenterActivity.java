package com.torretix.main.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torretix.main.BaseApplication;
import com.torretix.main.R;
import com.torretix.main.annotation.AnnotationParser;
import com.torretix.main.annotation.ViewComponent;
import com.torretix.main.util.Config;
import com.torretix.main.util.LogUtil;
import com.torretix.main.util.okhttp.OkPersistentCookieStore;
import com.torretix.main.view.VideoEnabledWebChromeClient;
import com.torretix.main.view.VideoEnabledWebView;

import java.lang.reflect.Method;
import java.net.HttpCookie;
import java.util.List;
import java.util.Random;

/**
 * The housekeeping mall web page (PLATFORM_FLAG 3 and 4), started from FragmentMoreFunN with the
 * int extra "platform". Same page machinery as LockUserListActivity: the stored "Usertoken"
 * cookies are copied into the WebView before the mall URL is loaded.
 */
public class MallCenterActivity extends BaseActivity {

    @ViewComponent(id = R.id.relativeLayout_top)
    private LinearLayout relativeLayout_top;
    @ViewComponent(id = R.id.nonVideoLayout)
    private RelativeLayout nonVideoLayout;
    @ViewComponent(id = R.id.videoLayout)
    private ViewGroup videoLayout;
    @ViewComponent(id = R.id.webView)
    private VideoEnabledWebView webView;
    @ViewComponent(id = R.id.progress_bar)
    private ProgressBar mProgressBar;

    private TextView textview_fragment_top_name, image_fragment_top_back, textview_fragment_right_name;
    private VideoEnabledWebChromeClient webChromeClient;
    private int platform;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View mView = getLayoutInflater().inflate(R.layout.mall_center, null);
        setContentView(mView);
        AnnotationParser.getInstance().initAllComponent(this);
        BaseApplication.getInstance().addActivity(this);
        platform = getIntent().getIntExtra("platform", Config.PLATFORM_FLAG);
        LogUtil.e("**********platform=" + platform);

        // The page has its own header, so the app title bar stays hidden, as in LockUserList.
        relativeLayout_top.setVisibility(View.GONE);

        image_fragment_top_back = (TextView) mView.findViewById(R.id.image_fragment_top_back);
        textview_fragment_top_name = (TextView) mView.findViewById(R.id.textview_fragment_top_name);
        textview_fragment_right_name = (TextView) mView.findViewById(R.id.textview_fragment_right_name);

        image_fragment_top_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
                overridePendingTransition(R.anim.text_slide_in_right, R.anim.text_slide_out_left);
            }
        });
        textview_fragment_top_name.setText(getString(R.string.v_housekee_mall));
        textview_fragment_right_name.setVisibility(View.INVISIBLE);

        // "nn" keeps every open from being answered by a URL-keyed cache.
        String url = Config.URL_MALL_CENTER + "&platform=" + platform + "&nn=" + new Random().nextInt();

        // Page script can call JSInterface.back() to close this screen.
        webView.addJavascriptInterface(new Object() {
            @SuppressWarnings("unused")
            @JavascriptInterface
            public void back() {
                LogUtil.e("点击了返回");
                finish();
                overridePendingTransition(R.anim.text_slide_in_right, R.anim.text_slide_out_left);
            }
        }, "JSInterface");

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAppCacheEnabled(true);
        String appCacheDir = this.getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
        webView.getSettings().setAppCachePath(appCacheDir);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setAppCacheMaxSize(1024 * 1024 * 10);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setDatabaseEnabled(true);
        String databaseDir = this.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
        webView.getSettings().setDatabasePath(databaseDir);
        webView.getSettings().setGeolocationEnabled(true);
        webView.getSettings().setGeolocationDatabasePath(databaseDir);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        if (Build.VERSION.SDK_INT >= 21) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }

        // 同步cookie: clear session cookies, copy the token cookies, then flush.
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        if (Build.VERSION.SDK_INT >= 21) {
            cookieManager.removeSessionCookies(null);
        } else {
            cookieManager.removeAllCookie();
        }

        @SuppressWarnings("resource")
        OkPersistentCookieStore cookieStore = new OkPersistentCookieStore();
        List<HttpCookie> listHttpCookie = cookieStore.getCookies();
        LogUtil.e("listHttpCookie===" + (listHttpCookie == null ? "null" : listHttpCookie.size() + ""));
        if (listHttpCookie != null) {
            for (HttpCookie tmpHttpCookie : listHttpCookie) {
                if (tmpHttpCookie.toString().indexOf("Usertoken") != -1) {
                    cookieManager.setCookie(url, tmpHttpCookie.toString());
                }
            }
        }
        LogUtil.e("=========================>" + (cookieManager.getCookie(url) != null));
        if (Build.VERSION.SDK_INT >= 21) {
            cookieManager.flush();
        } else {
            CookieSyncManager.getInstance().sync();
        }

        // 为网页放置占位图片
        View loadingView = getLayoutInflater().inflate(R.layout.view_loading_video, null);
        webChromeClient = new VideoEnabledWebChromeClient(nonVideoLayout, videoLayout, loadingView, webView) {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                mProgressBar.setProgress(progress);
                super.onProgressChanged(view, progress);
            }
        };

        // Fullscreen video sets the fullscreen and keep-screen-on flags; leaving clears both.
        webChromeClient.setOnToggledFullscreen(new VideoEnabledWebChromeClient.ToggledFullscreenCallback() {
            @Override
            public void toggledFullscreen(boolean fullscreen) {
                WindowManager.LayoutParams attrs = getWindow().getAttributes();
                if (fullscreen) {
                    attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                    getWindow().setAttributes(attrs);
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
                } else {
                    attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    attrs.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                    getWindow().setAttributes(attrs);
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                }
            }
        });

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                LogUtil.e("接收https证书");
                super.onReceivedSslError(view, handler, error);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtil.e("====shouldOverrideUrlLoading====url=" + url);
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                mProgressBar.setVisibility(View.VISIBLE);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Cookies set by the page are persisted after each page.
                mProgressBar.setVisibility(View.GONE);
                super.onPageFinished(view, url);
                if (Build.VERSION.SDK_INT >= 21) {
                    flushCookies();
                } else {
                    CookieSyncManager.getInstance().sync();
                }
            }
        });

        // 使用自带webview中的下载
        webView.setDownloadListener(new MyWebViewDownLoadListener());
        webView.setWebChromeClient(webChromeClient);

        LogUtil.e("url=" + url);
        webView.loadUrl(url);

        /*重要，激活webview里面的js代码！*/
        try {
            Method onResume = webView.getClass().getMethod("onResume");
            onResume.invoke(webView, (Object[]) null);
            webView.resumeTimers();
        } catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
        }
    }

    //声明一个下载监听类
    private class MyWebViewDownLoadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                long contentLength) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }

    @TargetApi(21)
    private void flushCookies() {
        CookieManager.getInstance().flush();
    }

    /**
     * Detaches and destroys the WebView once; back() from page script runs off the UI thread,
     * hence runOnUiThread.
     */
    private void destroyWebView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (webView != null) {
                    nonVideoLayout.removeView(webView);
                    webView.removeAllViews();
                    webView.destroy();
                    webView = null;
                }
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        hideKeyBoard(getWindow().getDecorView());
        try {
            destroyWebView();
        } catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
        }
    }

    @Override
    public void onDestroy() {
        try {
            destroyWebView();
        } catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
        }
        super.onDestroy();
    }
}
