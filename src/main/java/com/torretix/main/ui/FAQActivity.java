/*
 * Shows a help page bundled as a local HTML asset in a WebView, picking the Chinese or English
 * file according to RemoteUtils.isZh. onCreate inflates the layout, sets the header title, hides
 * the right header view and makes the back view finish with a slide animation. onDestroy tears the
 * WebView down.
 */
package com.torretix.main.ui;

import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.TextView;

import com.torretix.main.R;
import com.torretix.main.util.LogUtil;
import com.torretix.main.util.RemoteUtils;

public class FAQActivity extends BaseActivity  {

	private WebView webView = null;
	private TextView image_fragment_top_back;
	private TextView textview_fragment_top_name;
	private TextView textview_fragment_right_name;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater inflater = getLayoutInflater();
		// Lookups go through the inflated root view rather than the activity, which finds the same
		// children once setContentView has run.
		View view = inflater.inflate(R.layout.faq, null);
		setContentView(view);
		image_fragment_top_back=(TextView)view.findViewById(R.id.image_fragment_top_back);
		textview_fragment_top_name=(TextView)view.findViewById(R.id.textview_fragment_top_name);
		textview_fragment_right_name=(TextView)view.findViewById(R.id.textview_fragment_right_name);
		
		image_fragment_top_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.text_slide_in_right,
						R.anim.text_slide_out_left);
			}
		});
		
		textview_fragment_top_name.setText(getString(R.string.v_Commonproblem));
		textview_fragment_right_name.setVisibility(View.INVISIBLE);
		webView = (WebView) view.findViewById(R.id.faq_wv);
		if (RemoteUtils.isZh(this)) {
			webView.loadUrl("file:///android_asset/faq_cn.html");
		} else {
			webView.loadUrl("file:///android_asset/faq_en.html");
		}
	}
	

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Teardown errors are only logged, so onDestroy still completes; removing the child views
		// before destroy() leaves no views attached to a destroyed WebView.
		try {
			if (webView != null) {
				 webView.removeAllViews();
			       webView.destroy();
			}
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}
	}




}
