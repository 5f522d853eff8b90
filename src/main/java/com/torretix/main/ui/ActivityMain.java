/*
 * Runs a four-tab main screen: bottom-bar layouts pick a tab in a FragmentTabHost, and a banner
 * area above the first two tabs shows either a placeholder image or an advert page loaded into a
 * WebView. tabIndex (1 to 4, or -1 before onCreate assigns it) drives setTabHeaderVisisor, which
 * shows the banner only for -1, 1 and 2; isLoadAdverImage becomes 1 once an advert page finishes
 * without error. returnFlag, taken from the launching intent or set when a tab is chosen, decides
 * the tab on create and on resume. EventBus subscribers arrive off the UI thread and hop onto it,
 * while mHandler's message codes carry dialogs, the banner swap, login results and a sync after
 * returning from background. onStop and onStart share a stored backgroupmode flag to detect that
 * return.
 */
package com.torretix.main.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.DhcpInfo;
import android.net.http.SslError;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.torretix.main.BaseApplication;
import com.torretix.main.R;
import com.torretix.main.annotation.AnnotationParser;
import com.torretix.main.annotation.ViewComponent;
import com.torretix.main.bus.BindJpushEvent;
import com.torretix.main.bus.ChangeTabEvent;
import com.torretix.main.bus.ConfigurationChangedEvent;
import com.torretix.main.bus.EventBus;
import com.torretix.main.bus.ExecUndoShareEvent;
import com.torretix.main.bus.FinishActivityMainEvent;
import com.torretix.main.bus.InitRepeaterServiceEvent;
import com.torretix.main.bus.LocalSyncDoneEvent;
import com.torretix.main.bus.LocalSyncEvent;
import com.torretix.main.bus.RefreshRepeaterEvent;
import com.torretix.main.bus.ReloadChangeTabEvent;
import com.torretix.main.bus.ResetRepeaterServiceEvent;
import com.torretix.main.bus.UpdateTokenEvent;
import com.torretix.main.constant.IRemoteConstant;
import com.torretix.main.frames.FragmentHomeN;
import com.torretix.main.frames.FragmentMoreFunN;
import com.torretix.main.frames.FragmentNotificationN;
import com.torretix.main.frames.FragmentScene;
import com.torretix.main.kstTool.KstDialogUtil;
import com.torretix.main.kstTool.WeakHandler;
import com.torretix.main.pojo.TmpUserInfoVo;
import com.torretix.main.task.KstThreadO;
import com.torretix.main.task.TaskItemO;
import com.torretix.main.task.TaskObjectListener;
import com.torretix.main.util.Config;
import com.torretix.main.util.JsonUtils;
import com.torretix.main.util.LogUtil;
import com.torretix.main.util.NetUtil;
import com.torretix.main.util.PhoneUtil;
import com.torretix.main.util.RemoteUtils;
import com.torretix.main.util.SharedPreferencesUtils;
import com.torretix.main.util.ToastUtil;
import com.torretix.main.util.UpdateManager;
import com.torretix.main.util.okhttp.OKHttpXClientUtil;
import com.torretix.main.util.okhttp.OkPersistentCookieStore;

import java.lang.ref.WeakReference;
import java.net.HttpCookie;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public class ActivityMain extends FragmentActivity implements View.OnClickListener {
	private boolean mIsExit = false;

	/**
	 * One-based selected tab: tab n in tabhost is index n-1, so value 3 pairs with
	 * setCurrentTab(2); -1 holds only until onCreate assigns it, and setTabHeaderVisisor treats -1
	 * like the first tab.
	 */
	private AtomicInteger tabIndex = new AtomicInteger(-1);
	/**
	 * 0 until an advert page finishes with no error, then 1 (also set by handler message 1); while
	 * 0, initData, onStart and setTabHeaderVisisor each start another advert load, and onCreate
	 * sets it back to 0.
	 */
	private AtomicInteger isLoadAdverImage = new AtomicInteger(0);
	/**
	 * Tab selector as text: "2", "3" and "4" choose tabhost indexes 1 to 3, while null, empty or
	 * "1" choose index 0; onResume forces index 0 for those last values, so anything switching
	 * tabs must also set this to keep its tab across a resume.
	 */
	private String returnFlag = "";

	/**
	 * Only ever set to true; while true, onResume does not re-run initData, and initData
	 * highlights the first bottom layout.
	 */
	private boolean isOncreate = true;
	/**
	 * Set when onPause pauses the WebView, so onResume resumes it only after a matching pause.
	 */
	private boolean isOnPause = false;

    private InputMethodManager inputMgr = null;
	
    private Context context;

	private LinearLayout mLayoutBottomHome;
	private LinearLayout mLayoutBottomScen;
	private LinearLayout mLayoutBottomDevice;
	private RelativeLayout mLayoutBottomMore;

	private FrameLayout fragment_bottom_home_frameexx;
	private WebView ad_homewebview_home;

	private TextView bottom_text_count_tip;
	@ViewComponent(id=android.R.id.tabhost) private FragmentTabHost tabhost;

	private RelativeLayout relativeLayout_more;
	private TextView textview_welcome_name;
	private TextView textview_welcome;
	private Button login_out_btn;
	
	/**
	 * Lock that serialises onClick so two bottom-bar taps cannot interleave their highlight and
	 * tab updates.
	 */
	private Object clickObject = new Object();

	protected LayoutInflater mInflater;
	private View view;

	private ImageView imageview_ad;
	private String frameTag = "YOUR_TARGET_FRAGMENT_TAG";

	boolean isCheckUpdate = false;

	/**
	 * All delayed work and result messages pass through this handler; onDestroy and finish clear
	 * its queue.
	 */
	final Handler mHandler = new ActivityMainHandler(this);
	
	/**
	 * Inflates with no parent, so the root layout params of resId are not applied; mInflater must
	 * already be set, which onCreate does before initTabs.
	 */
	protected View inflateView(int resId) {
		return this.mInflater.inflate(resId, null);
	}
	
	/**
	 * Builds four tabs tagged "1" to "4", each with its own inflated indicator and a content
	 * factory returning an empty View; the visible content is the fragment class given to addTab,
	 * placed by FragmentTabHost in fragment_container, and each fragment gets the launching
	 * intent's extras as arguments. tabhost.setup must have run first.
	 */
	private void initTabs() {
		TabHost.TabSpec tab1 = tabhost.newTabSpec("1");
		TabHost.TabSpec tab2 = tabhost.newTabSpec("2");
		TabHost.TabSpec tab3 = tabhost.newTabSpec("3");
		TabHost.TabSpec tab4 = tabhost.newTabSpec("4");

		View indicator1 = inflateView(R.layout.timezone_list_item);
		View indicator2 = inflateView(R.layout.timezone_list_item);
		View indicator3 = inflateView(R.layout.timezone_list_item);
		View indicator4 = inflateView(R.layout.timezone_list_item);
		
		tab1.setIndicator(indicator1);
		tab2.setIndicator(indicator2);
		tab3.setIndicator(indicator3);
		tab4.setIndicator(indicator4);

		tab1.setContent(new TabHost.TabContentFactory() {
			
			@Override
			public View createTabContent(String tag) {
				return new View(ActivityMain.this);
			}
		});
		tab2.setContent(new TabHost.TabContentFactory() {
			
			@Override
			public View createTabContent(String tag) {
				return new View(ActivityMain.this);
			}
		});
		tab3.setContent(new TabHost.TabContentFactory() {
			
			@Override
			public View createTabContent(String tag) {
				return new View(ActivityMain.this);
			}
		});
		tab4.setContent(new TabHost.TabContentFactory() {
			
			@Override
			public View createTabContent(String tag) {
				return new View(ActivityMain.this);
			}
		});

		// Emptying the host first keeps the four tabs at indexes 0 to 3 in the order added, which
		// every setCurrentTab call in this class relies on.
		tabhost.clearAllTabs();
		tabhost.setCurrentTab(0);
		tabhost.addTab(tab1, FragmentHomeN.class,getIntent().getExtras());
		tabhost.addTab(tab2, FragmentScene.class,getIntent().getExtras());
		tabhost.addTab(tab3, FragmentNotificationN.class,getIntent().getExtras());
		tabhost.addTab(tab4, FragmentMoreFunN.class,getIntent().getExtras());
		
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        
        // Window features must be requested before setContentView, hence this comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        view = getLayoutInflater().inflate(R.layout.activity_main, null, false);
        setContentView(view);	
    	mInflater = getLayoutInflater();

    	// tabhost is assigned nowhere else in this class, so tabhost.setup below depends on this
    	// call having filled the @ViewComponent field.
    	AnnotationParser paser = AnnotationParser.getInstance();
    	paser.initAllComponent(ActivityMain.this);

    	context = this;

        // Registers the @Subscriber methods below; onDestroy unregisters.
        EventBus.getDefault().register(this);
		
		tabhost.setup(this, getSupportFragmentManager() , R.id.fragment_container);
		// setShowDividers exists only from API 11, hence the version guard.
		if (Build.VERSION.SDK_INT>10){
			tabhost.getTabWidget().setShowDividers(TabWidget.SHOW_DIVIDER_NONE);
		}
		initTabs();
		tabhost.setCurrentTab(0);
        
		LogUtil.e("=============oncreate================");	
        inputMgr = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);

        initView(view);
        initData();
        
		final DisplayMetrics localDisplayMetrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(localDisplayMetrics);
		
		String phoneConfig = "您的手机屏幕分辨率为：" + localDisplayMetrics.widthPixels + "*" + localDisplayMetrics.heightPixels;    	
    	LogUtil.e(phoneConfig);
    	
    	// After 1.5 s posts InitRepeaterServiceEvent; onNewIntent posts the same event after 1 s.
    	mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				LogUtil.e("初始化.....");
				EventBus.getDefault().post(new InitRepeaterServiceEvent());
			}
		}, 1500);
    	
        isOncreate = true;

        // After 3 s posts ExecUndoShareEvent and runs checkVersion, which asks for an update only
        // once per activity instance because of isCheckUpdate.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(new ExecUndoShareEvent());
                checkVersion();
            }
        }, 3000);
		
		// initData has already run setTabHeaderVisisor with tabIndex -1, so these assignments take
		// visible effect when onResume calls it again. Example: returnFlag "3" selects index 2 and
		// tabIndex 3; null, "", "1" or any unknown value select index 0 and tabIndex 1.
		if (findViewById(R.id.fragment_container) != null) {
			if (getIntent() != null) {
				returnFlag = getIntent().getStringExtra("returnFlag");	
			}
			
			if (returnFlag != null && !"".equals(returnFlag) && !"1".equals(returnFlag)) {
				if (returnFlag != null && "2".equals(returnFlag)) {
					tabhost.setCurrentTab(1);
					tabIndex.set(2);
					isLoadAdverImage.set(0);
				}else if (returnFlag != null && "3".equals(returnFlag)) {
					tabhost.setCurrentTab(2);
					tabIndex.set(3);
					isLoadAdverImage.set(0);
				}else if (returnFlag != null && "4".equals(returnFlag)) {
					tabhost.setCurrentTab(3);
					tabIndex.set(4);
					isLoadAdverImage.set(0);
				}else {
					tabhost.setCurrentTab(0);
					tabIndex.set(1);
					isLoadAdverImage.set(0);
				}
			}else {
				tabhost.setCurrentTab(0);
				tabIndex.set(1);
				isLoadAdverImage.set(0);
			}
		}
	}

    /**
     * Sends message 10, which the handler shows as an alert dialog, so the dialog is shown from
     * the handler instead of from the calling thread.
     */
    private void showToastMessage(String msg){
		Message msgMessage = mHandler.obtainMessage();
		msgMessage.what = 10;
		msgMessage.obj = msg;
		mHandler.sendMessage(msgMessage);
    }

    /**
     * Only looks up views; initData dereferences these fields, so it must run after this.
     */
    public void initView(View view) {
		mLayoutBottomHome = (LinearLayout) view.findViewById(R.id.layout_bottom_groups1);
		mLayoutBottomScen = (LinearLayout) view.findViewById(R.id.layout_bottom_groups2);
		mLayoutBottomDevice = (LinearLayout) view.findViewById(R.id.layout_bottom_groups);		
		mLayoutBottomMore = (RelativeLayout) view.findViewById(R.id.layout_bottom_more);
		
		ad_homewebview_home = (WebView) view.findViewById(R.id.ad_homewebview_home);
		imageview_ad = (ImageView) view.findViewById(R.id.imageview_ad);
		fragment_bottom_home_frameexx = (FrameLayout) view.findViewById(R.id.fragment_bottom_home_frameexx);
    	

    	bottom_text_count_tip = (TextView) view.findViewById(R.id.bottom_text_count_tip);    	

    	relativeLayout_more = (RelativeLayout) view.findViewById(R.id.relativeLayout_more);    	
    	textview_welcome_name = (TextView) view.findViewById(R.id.textview_welcome_name);    	
    	textview_welcome = (TextView) view.findViewById(R.id.textview_welcome);    	
    	login_out_btn = (Button) view.findViewById(R.id.login_out_btn);

	}

    /**
     * Wires bottom-bar clicks, configures the advert WebView and its client, starts an advert load
     * if none has finished, hides the count tip and the more panel, then applies tab visibility.
     * onResume calls it again only when isOncreate is false, and each call installs a fresh
     * WebViewClient with its own receiveFlag.
     */
    public void initData() {
    	LogUtil.e("===initData===");
		mLayoutBottomHome.setOnClickListener(this);
		mLayoutBottomScen.setOnClickListener(this);
		mLayoutBottomDevice.setOnClickListener(this);
		mLayoutBottomMore.setOnClickListener(this);

        if (isOncreate) {
			mLayoutBottomHome.setBackgroundResource(R.color.color_layout_bottom_on);
		}
  
        final int width = PhoneUtil.getScreenPixels(this)[0];
        final int height = PhoneUtil.getScreenPixels(this)[1];

		ad_homewebview_home.getSettings().setJavaScriptEnabled(true);// 设置WebView属性,运行执行js脚本
		ad_homewebview_home.getSettings().setDomStorageEnabled(true);
		ad_homewebview_home.getSettings().setAppCacheEnabled(true);
		// App cache and WebView databases go in private app directories named "cache" and
		// "database".
		String appCacheDir = this.getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
		ad_homewebview_home.getSettings().setAppCachePath(appCacheDir);
		ad_homewebview_home.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		// 1024*1024*10 bytes, a 10 MB cap.
		ad_homewebview_home.getSettings().setAppCacheMaxSize(1024*1024*10);
		ad_homewebview_home.getSettings().setAllowFileAccess(true);
		ad_homewebview_home.getSettings().setDatabaseEnabled(true);
		String databaseDir = this.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
		ad_homewebview_home.getSettings().setDatabasePath(databaseDir);
		ad_homewebview_home.getSettings().setGeolocationEnabled(true);
		ad_homewebview_home.getSettings().setGeolocationDatabasePath(databaseDir);
		ad_homewebview_home.getSettings().setPluginState(WebSettings.PluginState.ON);
		ad_homewebview_home.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		ad_homewebview_home.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
	    
		ad_homewebview_home.setWebViewClient(new WebViewClient() {
			// Reset to 0 at each page start and set to 1 on a load error, so onPageFinished marks
			// the advert as loaded only when no error came in between.
			AtomicInteger receiveFlag = new AtomicInteger(0);
			
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				LogUtil.e(("接收https证书"));
				// do not load pages whose certificate is invalid
				handler.cancel();
            }
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (null != url && (url.startsWith("tmall://") || url.startsWith("intent://"))) {
					return true;
				} else {
					view.loadUrl(url);
					return false;
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				LogUtil.e("加载广告图片完成onPageFinished view=" + view + " url=" + url);
				// Example: start sets the flag to 0, no error arrives, finish sets
				// isLoadAdverImage to 1 and sends message 1 five seconds later, which swaps the
				// placeholder for the WebView. After onReceivedError the flag is 1, so the
				// placeholder stays.
				if (receiveFlag.get() == 0) {
					isLoadAdverImage.set(1);
					mHandler.sendEmptyMessageDelayed(1, 5000);
				}
				
				super.onPageFinished(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				LogUtil.e("开始加载广告..." + view + " url=" + url);
				receiveFlag.set(0);
				// Background image shown behind the page while it and its resources load.
				view.setBackgroundResource(R.drawable.portal_title);
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onLoadResource(WebView view, String url) {
				view.setBackgroundResource(R.drawable.portal_title);
				super.onLoadResource(view, url);
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				LogUtil.e("加载广告图片 onReceivedError view =" + view + " errorCode="
						+ errorCode + " description=" + description
						+ " failingUrl=" + failingUrl);
				// On error the placeholder image is shown and the WebView hidden.
				imageview_ad.setVisibility(View.VISIBLE);
				ad_homewebview_home.setVisibility(View.GONE);
				receiveFlag.set(1);
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		});
		
		// Banner height is 160 dp converted to pixels; width is the full screen width.
		if (isLoadAdverImage.get() == 0) {
			int adverheight = PhoneUtil.dip2px(BaseApplication.getInstance().getApplicationContext(), 160);
			loadAdverImage(width, adverheight);
		}
        
		bottom_text_count_tip.setVisibility(View.GONE);
		
		relativeLayout_more.setVisibility(View.GONE);		    
		
		// Rounded transparent background with radius 5 on each corner.
		login_out_btn.setBackgroundDrawable(RemoteUtils.getInstance().getShapeDrawble(5, 5, 5, 5, getResources().getColor(R.color.transparent_background)));
	    login_out_btn.setOnClickListener(this);

	    setTabHeaderVisisor();
	}

	/**
	 * Builds the advert URL from Config.URL_GET_ADVERT plus os, width, height and language
	 * parameters and loads it into the WebView. The work sits in the listener's getObject, and the
	 * item is handed with mHandler to a KstThreadO that is started here. Example: width 1080,
	 * height 480 and a Chinese locale append "&os=android&width=1080&height=480&language=zh_CN".
	 */
	private void loadAdverImage(final int width,final int height) {
		LogUtil.e(getClass().getSimpleName() + " width:" + width + "  height="+ height);
		try {    
			final TaskItemO item = new TaskItemO(ActivityMain.this);
			item.setListener(new TaskObjectListener() {
				@Override
				public <T> void update(T obj) {
				}
				@Override
				public <T> T getObject() {
					if (NetUtil.isNetworkAvailable()) {
						// WebView methods must run on the UI thread, so loadUrl is posted to the
						// view rather than called on the current thread.
						ad_homewebview_home.post(new Runnable() {
							@Override
							public void run() {
								StringBuilder sb = new StringBuilder();
								sb.append(Config.URL_GET_ADVERT);
								sb.append("&os=android");
								sb.append("&width=");
								sb.append(width);
								sb.append("&height=");
								sb.append(height);

								sb.append("&language=");
								sb.append(RemoteUtils.isZh(getApplicationContext()) ? "zh_CN" : "en_US");
								ad_homewebview_home.loadUrl(sb.toString());
							}
						});
					}else {
						// Without a network the same URL is loaded after 3 s, with no second
						// network check.
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								ad_homewebview_home.post(new Runnable() {
									@Override
									public void run() {
										StringBuilder sb = new StringBuilder();
										sb.append(Config.URL_GET_ADVERT);
										sb.append("&os=android");
										sb.append("&width=");
										sb.append(width);
										sb.append("&height=");
										sb.append(height);

										sb.append("&language=");
										sb.append(RemoteUtils.isZh(getApplicationContext()) ? "zh_CN" : "en_US");

										ad_homewebview_home.loadUrl(sb.toString());
									}
								});
								
							}
						}, 3000);
					}
					// update is empty, so the null result is not used.
					return null;
				}
				
			});
			Thread paThread = new KstThreadO(item,mHandler);
			paThread.start();   
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}
	}

	/***
	 * 底部点击
	 */
    @Override
    public void onClick(View v) {
        synchronized (clickObject) {

        	final int i = v.getId();
			// Each branch highlights one bottom layout, selects the matching tab, and sets
			// tabIndex and returnFlag; the third and fourth branches hide the banner at once,
			// while the first two leave it to setTabHeaderVisisor below.
			if (i == R.id.layout_bottom_groups1) {
				mLayoutBottomHome.setBackgroundResource(R.color.color_layout_bottom_on);
				mLayoutBottomScen.setBackgroundResource(R.color.color_layout_bottom_off);
				mLayoutBottomDevice.setBackgroundResource(R.color.color_layout_bottom_off);
				mLayoutBottomMore.setBackgroundResource(R.color.color_layout_bottom_off);
				tabhost.setCurrentTab(0);
				tabIndex.set(1);
				returnFlag = "1";
				BaseApplication.getInstance().exit(false, false);

			} else if (i == R.id.layout_bottom_groups2) {
				mLayoutBottomHome.setBackgroundResource(R.color.color_layout_bottom_off);
				mLayoutBottomScen.setBackgroundResource(R.color.color_layout_bottom_on);
				mLayoutBottomDevice.setBackgroundResource(R.color.color_layout_bottom_off);
				mLayoutBottomMore.setBackgroundResource(R.color.color_layout_bottom_off);
				tabhost.setCurrentTab(1);
				tabIndex.set(2);
				returnFlag = "2";
				BaseApplication.getInstance().exit(false, false);
			} else if (i == R.id.layout_bottom_groups) {
				imageview_ad.setVisibility(View.GONE);
				ad_homewebview_home.setVisibility(View.GONE);
				fragment_bottom_home_frameexx.setVisibility(View.GONE);

				mLayoutBottomHome.setBackgroundResource(R.color.color_layout_bottom_off);
				mLayoutBottomScen.setBackgroundResource(R.color.color_layout_bottom_off);
				mLayoutBottomDevice.setBackgroundResource(R.color.color_layout_bottom_on);
				mLayoutBottomMore.setBackgroundResource(R.color.color_layout_bottom_off);
				tabhost.setCurrentTab(2);
				returnFlag = "3";
				tabIndex.set(3);
				BaseApplication.getInstance().exit(false, false);
			} else if (i == R.id.layout_bottom_more) {
				imageview_ad.setVisibility(View.GONE);
				ad_homewebview_home.setVisibility(View.GONE);
				fragment_bottom_home_frameexx.setVisibility(View.GONE);

				mLayoutBottomHome.setBackgroundResource(R.color.color_layout_bottom_off);
				mLayoutBottomScen.setBackgroundResource(R.color.color_layout_bottom_off);
				mLayoutBottomDevice.setBackgroundResource(R.color.color_layout_bottom_off);
				mLayoutBottomMore.setBackgroundResource(R.color.color_layout_bottom_on);
				tabhost.setCurrentTab(3);
				returnFlag = "4";
				tabIndex.set(4);
				BaseApplication.getInstance().exit(false, false);
			}

			// login_out_btn also routes here but matches no branch, so for it only this call and
			// the keyboard hiding run.
			setTabHeaderVisisor();

	        hideKeyBoard(getWindow().getDecorView());
        }
    }

    /**
     * Hides the keyboard using the window token of the given view, and only when the input method
     * reports itself active.
     */
    public void hideKeyBoard(View view) {
    	if (inputMgr != null && inputMgr.isActive()) {
    		inputMgr.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
    	}
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// FragmentActivity's super call passes results on to its fragments.
		super.onActivityResult(requestCode, resultCode, data);
	}
    
	@Override
	protected void onPause() {
		super.onPause();	
        try {
        	if (ad_homewebview_home != null) {
	            ad_homewebview_home.getClass().getMethod("onPause").invoke(ad_homewebview_home, (Object[])null);

				isOnPause = true;
				LogUtil.e("webview isOnPause");
				ad_homewebview_home.pauseTimers();
        	}
        } catch (Exception e) {
            e.printStackTrace();
        }
	}

	@Override
	public void onStart() {
		super.onStart();

		LogUtil.e(getClass().getSimpleName() + " onStart() " + ">isLoadAdverImage " + isLoadAdverImage.get() + " returnFlag=" + returnFlag);		
        // 隐藏当前输入法窗口
        hideKeyBoard(getWindow().getDecorView());
        
		switch (tabhost.getCurrentTab()) {
		// 当为第一个选项卡和第二个选项卡时，显示布局
		case 0:
		case 1:
			imageview_ad.setVisibility(View.VISIBLE);
			if (isLoadAdverImage.get() == 0) {
		        final int width = PhoneUtil.getScreenPixels(this)[0];
				int adverheight = PhoneUtil.dip2px(context, 160);
				loadAdverImage(width, adverheight);
			}
			break;
		// 否则，隐藏布局
		default:
			imageview_ad.setVisibility(View.GONE);
			break;
		}
		
		BaseApplication.getInstance().exit(false, false);

		SharedPreferencesUtils instance = SharedPreferencesUtils.getInstance();
		int backgroupmode = instance.getIntValByKey("backgroupmode", 0);

		// 应用回到前台时候
		if (backgroupmode == 1) {
			// 如果应用在后台,则不同步
			LogUtil.e("后台恢复");
			if (!RemoteUtils.getInstance().isApplicationBroughtToBackground()) {
				// Removing first leaves at most one pending 181920 message.
				mHandler.removeMessages(181920);
				// Stores the current Wi-Fi IP and gateway; if the IP differs from the stored one
				// (default 0), ResetRepeaterServiceEvent is posted. Example: stored 0 and a new
				// nonzero address posts the reset.
				WifiManager wifimanage = (WifiManager) BaseApplication.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
				if (wifimanage.isWifiEnabled()) {
					WifiInfo wifiinfo = wifimanage.getConnectionInfo();
					DhcpInfo dhcpInfo = wifimanage.getDhcpInfo();
					int ipAddress = wifiinfo.getIpAddress();

					int gatewayaddr = dhcpInfo.gateway;

					int oldkey_x2_wifiip = SharedPreferencesUtils.getInstance().getIntValByKey("wifiip", 0);
					
					SharedPreferencesUtils.getInstance().setIntValByKey("wifiip", ipAddress);
					SharedPreferencesUtils.getInstance().setIntValByKey("gatewayip", gatewayaddr);
					
					if (oldkey_x2_wifiip != ipAddress) {
						EventBus.getDefault().post(new ResetRepeaterServiceEvent());						
					}
				}
				
				// Only queued here, so the handler runs it after onStart returns and sees any
				// synchronized value written below.
				mHandler.sendEmptyMessage(181920);
				
				SharedPreferencesUtils.getInstance().setIntValByKey("backgroupmode", 0);

				String username_lastupdatetokentime = SharedPreferencesUtils.getInstance().getUserName() + "_lastupdatetokentime";
				// Defaulting to the current time makes a missing key give a difference near 0, so
				// no token update happens without a stored time.
				long lastupdatetime = SharedPreferencesUtils.getInstance().getLongValByKey(username_lastupdatetokentime, System.currentTimeMillis());
				// 如果同步时间离上次相差时间大于4分钟，则重新更新一下token
				if (System.currentTimeMillis() - lastupdatetime > 4 * 60 * 1000) {
					LogUtil.e("进入后台超过4分钟，进行更新token");
					SharedPreferencesUtils.getInstance().setStringValByKey("synchronized","0");
					EventBus.getDefault().post(new UpdateTokenEvent(),"tag_UpdateTokenEvent");
				}
			}
		}
	}
    @Override
	public void onStop() {
		super.onStop();
		LogUtil.e(getClass().getSimpleName() + " onStop()");
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (RemoteUtils.getInstance().isApplicationBroughtToBackground()) {
					LogUtil.e("进入后台模式");
					SharedPreferencesUtils instance = SharedPreferencesUtils.getInstance();
					instance.setIntValByKey("backgroupmode", 1);
				}
			}
		}, 300);
	}

   	private void checkVersion() {
   		if (!isCheckUpdate) {
   			UpdateManager.getUpdateManager().checkAppUpdate(context, true, false);
   			isCheckUpdate = true;
   		}
    }
   	
	@Override
	protected void onResume() {
		super.onResume();

        try {

			LogUtil.e("==onResume==" + tabhost.getCurrentTab() + " returnFlag=" + returnFlag + " isOncreate=" + isOncreate + " tabIndex=" + tabIndex.get());
			
			// onNewIntent runs before onResume and reloads returnFlag from the new intent, so an
			// intent without the extra gives null here and resets to the first tab.
			if (returnFlag == null || "".equals(returnFlag) || "1".equals(returnFlag)) {
				tabhost.setCurrentTab(0);
				tabIndex.set(1);
			}

			setTabHeaderVisisor();

            try {
                if (isOnPause) {
                	if (ad_homewebview_home != null) {
	    	            ad_homewebview_home.getClass().getMethod("onResume").invoke(ad_homewebview_home,(Object[])null);	

						ad_homewebview_home.resumeTimers();	            		
                	}

                    isOnPause = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        	
    		if (!isOncreate) {
    			initData();
    		}
        } catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
        }
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
        try {
        	EventBus.getDefault().unregister(this);
        	
        	LogUtil.ee("=============ondestory()");
        	mHandler.removeCallbacksAndMessages(null);
        	
	        if (ad_homewebview_home != null) {
	        	ad_homewebview_home.removeAllViews();
	        	ad_homewebview_home.destroy();
	        	ad_homewebview_home = null;
	        }
        	mHandler.removeCallbacksAndMessages(null);

        	isOnPause = false;
        } catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
        }
	}

	/**
	 * Posts phone number, trimmed country code, password and language to
	 * Config.X2_URL_PHONE_LOGIN_IN behind a progress dialog. Status 4 shows a no-network dialog;
	 * status 1 parses the JSON, where resultCode "0" stores armstatus, replaces stored cookies and
	 * sends 11222 with a TmpUserInfoVo, and any other code sends 10222 with that code; any other
	 * status shows a login-failure dialog. Message 2222 dismisses the progress dialog.
	 */
	private void autoLogin(final String username, final String userpwd,String countrycode){
		final OKHttpXClientUtil hcu = new OKHttpXClientUtil(Config.X2_URL_PHONE_LOGIN_IN, OKHttpXClientUtil.METHOD_POST,
			new OKHttpXClientUtil.NetClientCallback() {
			@Override
				public void execute(int status, String response,List<HttpCookie> cookies) {
					mHandler.sendEmptyMessage(2222);
					if (status == 4) {
						showToastMessage(getString(R.string.t_netnotconnected));
					} else if (status == 1) {
						try {
							mHandler.sendEmptyMessage(2222);
							 
							JSONObject jo = JsonUtils.getObject(response);

							String resultCode = jo.getString("resultCode");

							String alias = "";
							if (jo.has("alias")) {
								alias = jo.getString("alias");
							}
							
							// Absent fields keep these defaults: 0 for counts and armstatus, 8 for
							// timezone.
							int smsnumber = 0;
							if (jo.has("smsnumber")) {
								smsnumber = jo.getInt("smsnumber");
							}

							int callnumber = 0;
							if (jo.has("callnumber")) {
								callnumber = jo.getInt("callnumber");
							}    						

							int armstatus = 0;
							if (jo.has("armstatus")) {
								armstatus = jo.getInt("armstatus");
							}

							int timezone = 8;
							if (jo.has("timezone")) {
								timezone = jo.getInt("timezone");
							}
							
							if (resultCode != null && "0".equals(resultCode)) {
								
								SharedPreferencesUtils.getInstance().setIntValByKey("armstatus", armstatus);  

								Message msg = mHandler.obtainMessage();
								msg.what = 11222;
								msg.obj = new TmpUserInfoVo(username, alias, smsnumber,callnumber,timezone);
								
								// Stored cookies are replaced only when the response brings at
								// least one; a null or empty list keeps the old ones.
								if (cookies != null && cookies.size() > 0 ) {
									BaseApplication.getInstance().getPersistentCookieStore().clear();
			                        for(HttpCookie cookie:cookies){
			                        	BaseApplication.getInstance().getPersistentCookieStore().add(cookie);
			                        }
								}
								mHandler.sendMessage(msg);
							}else {
								Message msg = mHandler.obtainMessage();
								msg.what = 10222;
								msg.obj = resultCode;
								mHandler.sendMessage(msg);
							}

						} catch (Exception e) {
							LogUtil.e(Log.getStackTraceString(e));							
						}
					} else {
						showToastMessage(getString(R.string.t_login_fail));
						mHandler.sendEmptyMessage(2222);
					}
				}
			});

		hcu.addParam("phonenumber", username);
		hcu.addParam("countrycode",RemoteUtils.getCountryCodeTrimV(countrycode));
    	hcu.addParam("password", userpwd);
    	hcu.addParam("language",RemoteUtils.isZh(getApplicationContext()) ? "zh_CN" : "en_US");

		KstDialogUtil.getInstance().showProgressDialog(context,0,"");
		OkPersistentCookieStore cookieStore = null;
		// A cookie store is passed only when logging in as the stored user; for any other user
		// null is passed.
		if (username.equals(SharedPreferencesUtils.getInstance().getUserName())) {
			cookieStore = new OkPersistentCookieStore();
	    }

		hcu.asyncConnectNew(cookieStore);
	}

	/**
	 * Reads stored credentials, with the country code defaulting to Config.Default_countrycode; if
	 * the name or password is empty it opens LoginActivity and finishes, otherwise it calls
	 * autoLogin.
	 */
	public void relogin(){
    	SharedPreferencesUtils instance = SharedPreferencesUtils.getInstance();
    	String userName = instance.getStringValByKey("username", "");
    	String userPwd = instance.getStringValByKey("userpasswd", "");
		String countrycode = instance.getStringValByKey("countrycode", Config.Default_countrycode);
    	
		if (RemoteUtils.isEmpty(userName) || RemoteUtils.isEmpty(userPwd)) {
			Intent intent = new Intent(this, LoginActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			overridePendingTransition(R.anim.text_slide_in_right, R.anim.text_slide_out_left);		
			finish();	
		}else {
			autoLogin(userName,userPwd,countrycode);
		}
    }    

	@Subscriber(mode = ThreadMode.ASYNC)
	public void onAsyncTaskResult(final ReloadChangeTabEvent event) {
		try {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						LogUtil.e(getClass().getSimpleName() + " ReloadChangeTabEvent()" + String.valueOf(event) +  " tabIndex.get()=" +  tabIndex.get());
						
						int tabResid = event.getTabResid();
						if (tabResid == R.id.layout_bottom_groups1) {
							if (tabIndex.get() != 1) {
								tabIndex.set(1);
								tabhost.setCurrentTab(0);
							}else {
								EventBus.getDefault().post(new RefreshRepeaterEvent(tabResid));
							}
						}else if (tabResid == R.id.layout_bottom_groups2) {

							tabIndex.set(2);
							tabhost.setCurrentTab(1);
						}else if (tabResid == R.id.layout_bottom_groups) {

							tabIndex.set(3);
							tabhost.setCurrentTab(2);
						}else if (tabResid == R.id.layout_bottom_more) {

							tabIndex.set(4);
							tabhost.setCurrentTab(3);
						}
	
						setTabHeaderVisisor();
					} catch (Exception ee) {
						LogUtil.e(Log.getStackTraceString(ee));
					}
				}
			});
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}
	}

	@Subscriber(mode = ThreadMode.ASYNC)
	public void onAsyncTaskResult(FinishActivityMainEvent event) {
		LogUtil.e(getClass().getSimpleName() + " 清空()" + event);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				finish();		
			}
		});
	}

	@Subscriber(mode = ThreadMode.ASYNC)
	public void onAsyncTaskResult(ConfigurationChangedEvent event) {
		LogUtil.e("ConfigurationChangedEvent");
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				tabIndex.set(1);
				tabhost.setCurrentTab(0);
				setTabHeaderVisisor();
			}
		});

	}

	@Subscriber(mode = ThreadMode.ASYNC)
	public void onAsyncTaskResult(final ChangeTabEvent event) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				LogUtil.e(getClass().getSimpleName() + " EqumentChangeEvent()" + String.valueOf(event) +  " tabhost" + tabhost.getCurrentTab() + " " + tabhost.getChildCount());

				int tabResid = event.getTabResid();

				if (tabResid == R.id.layout_bottom_groups1) {
					mLayoutBottomHome.setBackgroundResource(R.color.color_layout_bottom_on);
					mLayoutBottomScen.setBackgroundResource(R.color.color_layout_bottom_off);
					mLayoutBottomDevice.setBackgroundResource(R.color.color_layout_bottom_off);
					mLayoutBottomMore.setBackgroundResource(R.color.color_layout_bottom_off);
					tabIndex.set(1);
					returnFlag = "1";

					tabhost.setCurrentTab(0);

				}else if (tabResid == R.id.layout_bottom_groups2) {
					mLayoutBottomHome.setBackgroundResource(R.color.color_layout_bottom_off);
					mLayoutBottomScen.setBackgroundResource(R.color.color_layout_bottom_on);
					mLayoutBottomDevice.setBackgroundResource(R.color.color_layout_bottom_off);
					mLayoutBottomMore.setBackgroundResource(R.color.color_layout_bottom_off);
					tabIndex.set(2);
					returnFlag = "2";
					tabhost.setCurrentTab(1);
				}else if (tabResid == R.id.layout_bottom_groups) {
					mLayoutBottomHome.setBackgroundResource(R.color.color_layout_bottom_off);
					mLayoutBottomScen.setBackgroundResource(R.color.color_layout_bottom_off);
					mLayoutBottomDevice.setBackgroundResource(R.color.color_layout_bottom_on);
					mLayoutBottomMore.setBackgroundResource(R.color.color_layout_bottom_off);
					tabIndex.set(3);

					tabhost.setCurrentTab(2);
					
					returnFlag = "3";
					imageview_ad.setVisibility(View.GONE);
					ad_homewebview_home.setVisibility(View.GONE);
					fragment_bottom_home_frameexx.setVisibility(View.GONE);					
				}else if (tabResid == R.id.layout_bottom_more) {
					mLayoutBottomHome.setBackgroundResource(R.color.color_layout_bottom_off);
					mLayoutBottomScen.setBackgroundResource(R.color.color_layout_bottom_off);
					mLayoutBottomDevice.setBackgroundResource(R.color.color_layout_bottom_off);
					mLayoutBottomMore.setBackgroundResource(R.color.color_layout_bottom_on);
					tabIndex.set(4);
					tabhost.setCurrentTab(3);
					returnFlag = "4";
					imageview_ad.setVisibility(View.GONE);
					ad_homewebview_home.setVisibility(View.GONE);
					fragment_bottom_home_frameexx.setVisibility(View.GONE);					
				}

				setTabHeaderVisisor();
			}
		});
	}
	
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	    LogUtil.e("onConfigurationChanged=" + newConfig);
	}

	@Subscriber(mode = ThreadMode.ASYNC)
	public synchronized void onAsyncTaskResult(final LocalSyncDoneEvent event) {
    	try {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					EventBus.getDefault().post(new ExecUndoShareEvent());
				}
			});
			
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}
	}

	/**
	 * For tabIndex -1, 1 or 2 it shows the banner frame; with no finished advert it pauses the
	 * WebView, shows the placeholder and starts another load, otherwise it resumes the WebView and
	 * shows it instead. For 3 and 4 it pauses the WebView and hides all banner views. Other values
	 * change nothing.
	 */
	private synchronized void setTabHeaderVisisor() {
		LogUtil.e("setTabHeaderVisisor==tabIndex=" + tabIndex.get());
		switch (tabIndex.get()) {
		case -1: 
		case 1: 
		case 2: 
		{
			fragment_bottom_home_frameexx.setVisibility(View.VISIBLE);
			// Made visible first but hidden again below when no advert has finished yet.
			ad_homewebview_home.setVisibility(View.VISIBLE);

			if (isLoadAdverImage.get() == 0) {
				try {
		            ad_homewebview_home.getClass().getMethod("onPause").invoke(ad_homewebview_home, (Object[])null);
			    } catch (Exception e) {
					LogUtil.e(Log.getStackTraceString(e));
			    }
		     
				ad_homewebview_home.pauseTimers();
		     
		        final int width = PhoneUtil.getScreenPixels(this)[0];
				int adverheight = PhoneUtil.dip2px(context, 160);
				loadAdverImage(width, adverheight);
				imageview_ad.setVisibility(View.VISIBLE);
				ad_homewebview_home.setVisibility(View.GONE);
			}else {
				try {
		            ad_homewebview_home.getClass().getMethod("onResume").invoke(ad_homewebview_home,(Object[])null);
			    } catch (Exception e) {
					LogUtil.e(Log.getStackTraceString(e));
			    }
				ad_homewebview_home.resumeTimers();

				imageview_ad.setVisibility(View.GONE);
				ad_homewebview_home.setVisibility(View.VISIBLE);
			}
		}
		break;
		case 3: 
		{

			try {
	            ad_homewebview_home.getClass().getMethod("onPause").invoke(ad_homewebview_home, (Object[])null);
		    } catch (Exception e) {
				LogUtil.e(Log.getStackTraceString(e));
		    }
			// pauseTimers stops timers for every WebView in the process, not only this one.
			ad_homewebview_home.pauseTimers();

			imageview_ad.setVisibility(View.GONE);
			ad_homewebview_home.setVisibility(View.GONE);
			
			fragment_bottom_home_frameexx.setVisibility(View.GONE);
		}
		break;
		case 4: 
		{

			try {
	            ad_homewebview_home.getClass().getMethod("onPause").invoke(ad_homewebview_home, (Object[])null);
		    } catch (Exception e) {
				LogUtil.e(Log.getStackTraceString(e));
		    }

			ad_homewebview_home.pauseTimers();

			imageview_ad.setVisibility(View.GONE);
			ad_homewebview_home.setVisibility(View.GONE);

			fragment_bottom_home_frameexx.setVisibility(View.GONE);

		}
		break;

		default:
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		Intent intent= new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		startActivity(intent);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);

		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				EventBus.getDefault().post(new InitRepeaterServiceEvent());				
			}
		}, 1000);

		if (getIntent() != null) {
			returnFlag = getIntent().getStringExtra("returnFlag");
		}

		LogUtil.e("onNewInten======" + intent + " returnFlag===" + returnFlag);
	}

	@Override
	public void finish() {
		hideKeyBoard(getWindow().getDecorView());
        if (mHandler != null) {
        	mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					LogUtil.e(getClass().getSimpleName() + " on finish() > remoteCallBackAndMessages ");
					mHandler.removeCallbacksAndMessages(null);
				}
			}, 700);
        }
        super.finish();
            
	}

	/**
	 * Holds the activity through WeakHandler and dispatches message codes: 10 alert dialog with
	 * msg.obj as text, 1 show advert WebView, 2 and 2222 dismiss the progress dialog, 0 clear
	 * mIsExit, 10222 login failure, 11222 login success, 181920 sync after returning from
	 * background.
	 */
	private class ActivityMainHandler extends WeakHandler<Activity>
	{
		public ActivityMainHandler(@NonNull Activity object)
		{
			super(object);
		}

		@Override
		protected void onHandleMassage(@NonNull Activity activity, Message msg) {
			switch (msg.what) {
			case 10:
				KstDialogUtil.getInstance().showAlertDialog(context,String.valueOf(msg.obj));
				break;
			case 1:
				imageview_ad.setVisibility(View.GONE);
				ad_homewebview_home.setVisibility(View.VISIBLE);
				isLoadAdverImage.set(1);
				break;
			case 2:
				KstDialogUtil.getInstance().removeDialog(context);
				break;
			case 0:
				mIsExit = false;
				break;
			// Shows the message for the returned code; for "10012" it also opens LoginActivity and
			// finishes this activity.
			case 10222: {
				String resultCode = String.valueOf(msg.obj);
				if (resultCode != null && "10012".equals(resultCode)) {
					ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), IRemoteConstant.getErrorCodeMsg(resultCode));

					Intent intent = new Intent(context,	LoginActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
					overridePendingTransition(R.anim.text_slide_in_right, R.anim.text_slide_out_left);
					finish();
				}else {
					ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), IRemoteConstant.getErrorCodeMsg(resultCode));
				}								
			}
			break;
			case 2222:
				KstDialogUtil.getInstance().removeDialog(context);
				break;
			// Clears stored location and Wi-Fi report time, marks the user logged in and stores
			// per-user counts and timezone under keys built from getUserName(), read after the
			// username was stored just above.
			case 11222:
				try {
					TmpUserInfoVo userInfoVo =  (TmpUserInfoVo) msg.obj;

					// 清除上次同步的Wifi的上报时间,以便重新登陆可以上报
					SharedPreferencesUtils.getInstance().setLongValByKey("lastreportwifitime", 0);
					SharedPreferencesUtils.getInstance().setIntValByKey("latitude", 0);
					SharedPreferencesUtils.getInstance().setIntValByKey("longitude", 0);  
					SharedPreferencesUtils.getInstance().setIntValByKey("isloginout", 0);
					SharedPreferencesUtils.getInstance().setStringValByKey("username", userInfoVo.getUserName());

					
					SharedPreferencesUtils.getInstance().setIntValByKey("smsnumber_" + SharedPreferencesUtils.getInstance().getUserName(), userInfoVo.getSmsnumber());
					SharedPreferencesUtils.getInstance().setIntValByKey("callnumber_" + SharedPreferencesUtils.getInstance().getUserName(), userInfoVo.getCallnumber());				
					SharedPreferencesUtils.getInstance().setIntValByKey("sys_timezone_" + SharedPreferencesUtils.getInstance().getUserName(), userInfoVo.getTimezone());
					
 					SharedPreferencesUtils.getInstance().setIntValByKey("isloginin", 1);

					// 保存当前登录用户配置
					String oldalias = SharedPreferencesUtils.getInstance().getStringValByKey("alias", "");
					// A changed alias resets bindaliastatus to 0 before BindJpushEvent is posted
					// with it.
					if (!oldalias.equals(userInfoVo.getAlias())) {
						SharedPreferencesUtils.getInstance().setIntValByKey("bindaliastatus", 0);
						SharedPreferencesUtils.getInstance().setStringValByKey("alias",userInfoVo.getAlias());
					}

					EventBus.getDefault().post(new BindJpushEvent(userInfoVo.getAlias()));

					// 重新从新登陆获取数据
					Intent mainIntent = new Intent(context,ActivityMain.class);
					mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(mainIntent);

					EventBus.getDefault().post(new LocalSyncEvent(false,true,"relogin_main"));
				} catch (Exception e) {
					LogUtil.e(Log.getStackTraceString(e));
				}
				
				break;
			case 181920: {
				SharedPreferencesUtils instance = SharedPreferencesUtils.getInstance();
				int aporaiconfigFlag = instance.getIntValByKey("aporaiconfigstatus", -1);
				String isSync = instance.getStringValByKey("synchronized", "0");      
				LogUtil.e(">>>>>>>>>>" + "aporaiconfigFlag==" + aporaiconfigFlag + " isSync=" + isSync);
				
				// Syncs only when aporaiconfigstatus is neither 1 nor 2 (default -1) and
				// synchronized is "0" or missing. Offline, the message re-queues itself every 4 s.
				// Example: status -1, synchronized "0", no network retries after 4 s; with network
				// it posts LocalSyncEvent "backresume".
				if (aporaiconfigFlag != 1 && aporaiconfigFlag != 2 && (isSync == null || "0".equals(isSync))) {
					if (!NetUtil.isNetworkAvailable()) {
						LogUtil.e("##################backresume同步时,没有网络,延迟4秒同步");                            	
						mHandler.removeMessages(181920);
						mHandler.sendEmptyMessageDelayed(181920, 4000);
					}else {
						EventBus.getDefault().post(new LocalSyncEvent(false,true,"backresume"));
					}
				}
			}
				break;
			default:
				break;
			}
		}
	}
}
