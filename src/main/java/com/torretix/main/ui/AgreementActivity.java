/*
 * Shows an agreement page in a WebView under a title bar whose back view closes the screen. The
 * page is a remote URL in Chinese or English when PLATFORM_FLAG is 4, chosen by RemoteUtils.isZh,
 * and the bundled agreement.html asset otherwise. onDestroy tears the WebView down.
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
import com.torretix.main.util.Config;
import com.torretix.main.util.LogUtil;
import com.torretix.main.util.RemoteUtils;

public class AgreementActivity extends BaseActivity {

	private WebView webView = null;
	private TextView image_fragment_top_back;
	private TextView textview_fragment_top_name;
	private TextView textview_fragment_right_name;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Only delegates to the base class, with no handling of its own.
		super.onConfigurationChanged(newConfig);
	}

	@SuppressLint("ResourceAsColor")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		View view = getLayoutInflater().inflate(R.layout.user_guide, null);
		this.setContentView(view);
		image_fragment_top_back = (TextView) view
				.findViewById(R.id.image_fragment_top_back);
		textview_fragment_top_name = (TextView) view
				.findViewById(R.id.textview_fragment_top_name);
		textview_fragment_right_name = (TextView) view
				.findViewById(R.id.textview_fragment_right_name);
		image_fragment_top_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AgreementActivity.this.finish();
				AgreementActivity.this.overridePendingTransition(
						R.anim.text_slide_in_right,
						R.anim.text_slide_out_left);
			}
		});

		textview_fragment_top_name.setText(getString(R.string.agreement_tip));
		textview_fragment_right_name.setVisibility(View.INVISIBLE);

		this.webView = (WebView) view.findViewById(R.id.userGuide_wv);
		// Platform 4 picks URL_TECUS_AGREEMENT_CN or URL_TECUS_AGREEMENT_EN by language. Every
		// other platform loads the local asset.
		if(Config.PLATFORM_FLAG == 4){
			if(RemoteUtils.isZh(this)){
				this.webView.loadUrl(Config.URL_TECUS_AGREEMENT_CN);
			}else{
				this.webView.loadUrl(Config.URL_TECUS_AGREEMENT_EN);
			}
		}else{
		this.webView.loadUrl("file:///android_asset/agreement.html");
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Child views are removed before destroy. Any exception is logged so that teardown does
		// not throw out of onDestroy.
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
