/*
 * Shows a server page in a web view, passing the device id and nuid taken from the launching
 * intent in its address. onCreate hides the native header and builds the address once with
 * pageUrl. It copies every stored cookie whose text contains "Usertoken" into the web view's
 * cookie manager for that address. It then wires a chrome client that drives the progress bar and
 * toggles full-screen window flags, and a web client that persists cookies after each page. A
 * script object named JSInterface lets the page close the screen, and finish, onDetachedFromWindow
 * and onDestroy each queue the same web view teardown.
 */
package com.torretix.main.ui;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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

import com.torretix.main.R;
import com.torretix.main.util.Config;
import com.torretix.main.util.LogUtil;
import com.torretix.main.util.okhttp.OkPersistentCookieStore;
import com.torretix.main.view.VideoEnabledWebChromeClient;
import com.torretix.main.view.VideoEnabledWebView;

import java.lang.reflect.Method;
import java.net.HttpCookie;
import java.util.List;
import java.util.Random;

public class LockUserListActivity extends BaseActivity {
	
	private LinearLayout relativeLayout_top;
	private RelativeLayout nonVideoLayout;
	private TextView textview_fragment_top_name,image_fragment_top_back,textview_fragment_right_name;
	/**
	 * Looked up from the layout in onCreate; each teardown runnable removes it from nonVideoLayout
	 * and destroys it when it is non-null.
	 */
	private VideoEnabledWebView webView;
	private VideoEnabledWebChromeClient webChromeClient;
	private String deviceid;
	/**
	 * nuid defaults to 0 and platform to Config.PLATFORM_FLAG when the intent lacks these extras;
	 * platform is only logged in this class.
	 */
	private int nuid;
	private int platform;
	private ProgressBar mProgressBar = null;
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, otherwise the platform throws an
		// AndroidRuntimeException.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		View mView  = getLayoutInflater().inflate(R.layout.mall_center, null);
		setContentView(mView);
		platform = getIntent().getIntExtra("platform", Config.PLATFORM_FLAG);
		deviceid = getIntent().getStringExtra("deviceid");
		nuid = getIntent().getIntExtra("nuid", 0);
		
		LogUtil.e("**********deviceid="+deviceid+" nuid="+nuid+" platform="+platform);
		
		nonVideoLayout = (RelativeLayout) mView.findViewById(R.id.nonVideoLayout);
		
		relativeLayout_top = (LinearLayout) mView.findViewById(R.id.relativeLayout_top);
		// The native header is hidden, so its back handler and title below only matter if it is
		// shown again; the page closes the screen through JSInterface.back instead.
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
		
		mProgressBar = (ProgressBar) mView.findViewById(R.id.progress_bar);
		
		// Computed once and reused for both the cookie copy and loadUrl; pageUrl appends a random
		// integer, so a second call would give a different address and the cookies would not match
		// it.
		String url = pageUrl();
		
		webView = (VideoEnabledWebView) findViewById(R.id.webView);
		
		// Exposed to page scripts as JSInterface; on API 17 and later only methods annotated with
		// JavascriptInterface are callable, so back is the one entry point. Calls arrive on a web
		// view background thread, which is why finish queues the teardown with runOnUiThread.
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
		// Cache and database files live in private app directories named cache and database;
		// geolocation data shares the database directory.
		String appCacheDir = this.getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
		webView.getSettings().setAppCachePath(appCacheDir);
		webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		// 1024 * 1024 * 10 = 10,485,760 bytes, a 10 MiB cap for the application cache.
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
		// Third-party cookie acceptance is set per web view and exists only from API 21.
		if (Build.VERSION.SDK_INT >= 21) {
			CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
		}
		
		// 同步cookie
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		// Existing web cookies are cleared before the stored ones are copied in: from API 21 only
		// session cookies are removed, on older versions all cookies are.
		if (Build.VERSION.SDK_INT >= 21) {
			cookieManager.removeSessionCookie();
		} else {
			cookieManager.removeAllCookie();
		}
		
		@SuppressWarnings("resource")
        OkPersistentCookieStore cookieStore = new OkPersistentCookieStore();
		// Reads the cookies persisted by the app's HTTP layer; a null list skips the copy and is
		// logged as "null".
		List<HttpCookie> listHttpCookie = cookieStore.getCookies();
		
		LogUtil.e("aaalistHttpCookie==="
				+ (listHttpCookie == null ? "null" : listHttpCookie.size()
						+ ""));
		if (listHttpCookie != null) {
			for (HttpCookie tmpHttpCookie : listHttpCookie) {
				
				// A substring test on the cookie's full name=value text, so the match can come
				// from either the name or the value; each match is set for url.
				if(tmpHttpCookie.toString().indexOf("Usertoken") != -1 )
				{
					LogUtil.e("aaaa####cookies#### url=" + url);
					
					cookieManager.setCookie(url, tmpHttpCookie.toString());
				} 
				
			}
		}
		LogUtil.e("=========================>" + (cookieManager.getCookie(url) != null));
		
		// Persists the copied cookies before the page loads; CookieSyncManager.getInstance throws
		// IllegalStateException unless createInstance was called first.
		if (Build.VERSION.SDK_INT >= 21) {
			cookieManager.flush();
		} else {
			CookieSyncManager.getInstance().sync();
		}
		
		// This local hides the field of the same name; the chrome client gets this view, while
		// teardown uses the field, both found by R.id.nonVideoLayout.
		View nonVideoLayout = findViewById(R.id.nonVideoLayout);
		ViewGroup videoLayout = (ViewGroup)findViewById(R.id.videoLayout);
		// 为网页放置占位图片
		View loadingView = getLayoutInflater().inflate(R.layout.view_loading_video, null);

		// Receives both layouts, the placeholder view and the web view; this override also feeds
		// load progress, 0 to 100, to the progress bar before the default handling.
		webChromeClient = new VideoEnabledWebChromeClient(nonVideoLayout, videoLayout, loadingView, webView)
			{
				@Override
				public void onProgressChanged(WebView view, int progress) {
					mProgressBar.setProgress(progress);
					super.onProgressChanged(view, progress);
				}
		
			};
		
		webChromeClient.setOnToggledFullscreen(new VideoEnabledWebChromeClient.ToggledFullscreenCallback()
		{
			@Override
			public void toggledFullscreen(boolean fullscreen)
			{
				// Entering full screen sets FLAG_FULLSCREEN and FLAG_KEEP_SCREEN_ON and dims the
				// system bars; leaving clears just those two flags with AND NOT, so other window
				// flags are kept.
				if (fullscreen)
				{
					//全屏
					WindowManager.LayoutParams attrs = getWindow().getAttributes();
					attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
					attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
					getWindow().setAttributes(attrs);
					if (Build.VERSION.SDK_INT >= 14) {
						//noinspection all
						getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
					}
				}
				else
				{
					//非全屏
					WindowManager.LayoutParams attrs = getWindow().getAttributes();
					attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
					attrs.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
					getWindow().setAttributes(attrs);
					if (Build.VERSION.SDK_INT >= 14) {
						//noinspection all
						getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
					}

				}

			}
		});
		
		webView.setWebViewClient(new WebViewClient() {
			
			@Override
			public void onReceivedSslError(WebView view,
					final SslErrorHandler handler, SslError error) {
				LogUtil.e("接收https证书");
				// The default implementation cancels the request, so a page with a certificate
				// error is not loaded.
				super.onReceivedSslError(view, handler, error);
			}
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				LogUtil.e("====shouldOverrideUrlLoading====url="+url);
				// Returning the default false keeps every link inside this web view instead of
				// handing it to another app.
				return super.shouldOverrideUrlLoading(view, url);
			};
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				mProgressBar.setVisibility(View.VISIBLE);
				super.onPageStarted(view, url, favicon);
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				// The bar is hidden when any page finishes, and cookies the page set are
				// persisted; flushCookies holds the API 21 call behind the version check.
				mProgressBar.setVisibility(View.GONE);
				super.onPageFinished(view, url);
				if (Build.VERSION.SDK_INT >= 21) {
					flushCookies();
				} else {
					CookieSyncManager.getInstance().sync();
				}
			}
			
			@Override
			public void onLoadResource(WebView view, String url) {
				super.onLoadResource(view, url);
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		});
		
		// 使用自带webview中的下载
		webView.setDownloadListener(new MyWebViewDownLoadListener());
		
		webView.setWebChromeClient(webChromeClient);
		
		LogUtil.e("url="+url);
		webView.loadUrl(url);
		
		/*重要，激活webview里面的js代码！*/ 
		try {
			if (webView != null) {
				// onResume is called by reflection and resumeTimers restarts JavaScript timers for
				// all web views in the process; any failure is only printed.
				Method onResume = webView.getClass().getMethod("onResume");
				onResume.invoke(webView, (Object[]) null);
				LogUtil.e("webview isOnPause");
				webView.resumeTimers();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	//声明一个下载监听类 
	/** The page this screen shows; MallCenterActivity shows the mall on the same screen. */
	protected String pageUrl() {
		// Example: deviceid "abc" and nuid 7 give an address ending "&deviceid=abc&nuid=7&nn="
		// plus a signed random int, possibly negative; a null deviceid is appended as the text
		// null.
		return Config.URL_LOCKUSER_MANAGER_URL + "&deviceid="+deviceid+"&nuid="+nuid+"&nn="+new Random().nextInt();
	}

    private class MyWebViewDownLoadListener implements DownloadListener { 

        @Override
		public void onDownloadStart(String url, String userAgent, 
                String contentDisposition, String mimetype, 
                long contentLength) { 
			// Opens the URL in another app instead of downloading it; that app decides what to do
			// with the file.
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
        }

    }

	/**
	 * TargetApi only quiets the lint check; callers must test SDK_INT >= 21 themselves, as
	 * onPageFinished does.
	 */
	@TargetApi(21)
	private void flushCookies()
	{
		CookieManager.getInstance().flush();
	}
	
	@Override
	public void finish() {
		super.finish();
		// runOnUiThread runs the teardown at once on the main thread and posts it otherwise, so a
		// finish from the script bridge still destroys the web view on the main thread.
		hideKeyBoard(getWindow().getDecorView());
		try {
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					if(webView != null)
					{
						nonVideoLayout.removeView(webView);
						webView.removeAllViews();
						webView.destroy();
					}
				}
			});
			
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}
	}
	
	@Override
	public void onDetachedFromWindow() {
		// Queues the same removal and destroy as finish and onDestroy; each of the three checks
		// only that webView is non-null.
		super.onDetachedFromWindow();
		
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if(webView != null)
				{
					nonVideoLayout.removeView(webView);
					webView.removeAllViews();
					webView.destroy();
				}
			}
		});
	};
	
	@Override
	public void onDestroy() {
		// onDestroy runs on the main thread, so runOnUiThread executes the teardown immediately,
		// before super.onDestroy.
		try {
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					if(webView != null)
					{
						nonVideoLayout.removeView(webView);
						webView.removeAllViews();
						webView.destroy();
					}
				}
			});
			
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}
		super.onDestroy();
	}
	
	
}
