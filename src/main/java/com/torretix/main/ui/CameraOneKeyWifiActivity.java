/*
 * Sends the phone's current Wi-Fi SSID, the password the user types and a cipher code derived from
 * the scan results to SEAT_API, then shows a progress dialog while a chain of handler messages
 * repeats the send. initData creates the SEAT_API object and its handle, the 3333–3335 handler
 * steps use them for each send, and onDestroy clears pending messages before destroying them.
 * Every send re-reads the SSID, the password and the cipher code, so values edited between steps
 * are picked up. A click on the setting button starts the chain, and the last step closes the
 * dialog.
 */
package com.torretix.main.ui;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.torretix.main.BaseApplication;
import com.torretix.main.R;
import com.torretix.main.annotation.AnnotationParser;
import com.torretix.main.annotation.ViewComponent;
import com.torretix.main.bus.EventBus;
import com.torretix.main.kstTool.KstDialogUtil;
import com.torretix.main.kstTool.WeakHandlerO;
import com.torretix.main.util.LogUtil;
import com.torretix.main.util.RemoteUtils;
import com.torretix.main.util.ToastUtil;
import com.smarteye.SEAT_API;

import java.util.List;

/**
 * Serves as the single click listener for the setting button, the show-password box and both
 * header views.
 */
public class CameraOneKeyWifiActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Annotated fields are filled by AnnotationParser in onCreate and stay null until then.
	 */
	@ViewComponent(id = R.id.etext_cammerwifi_pwd)
	private EditText etext_cammerwifi_pwd;
	@ViewComponent(id = R.id.text_cammerid_ssid)
	private TextView text_cammerid_ssid;
	@ViewComponent(id = R.id.onekeywifi_setting_btn)
	private Button onekeywifi_setting_btn;
	@ViewComponent(id = R.id.login_showpwd)
	private CheckBox login_showpwd;

	/**
	 * 头部布局
	 */
	private TextView image_fragment_top_back;
	private TextView textview_fragment_right_name;
	private TextView textview_fragment_top_name;

	/**
	 * Created in initOneKeyWifi, used by the handler's send steps, and released in onDestroy.
	 */
	private SEAT_API m_objAudioT = null;
	/**
	 * One-element out parameter: SEAT_Create writes the handle into index 0, later calls pass
	 * handleAudioT[0], and SEAT_Destroy receives the whole array.
	 */
	private int[] handleAudioT = new int[1];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View contentView = this.getLayoutInflater().inflate(
				R.layout.camera_onekeysetting, null, false);
		// Android requires window features to be requested before content is set, so this call
		// must stay ahead of setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(contentView);
		// Must run after setContentView so the annotated views can be found, and before initData,
		// which uses them.
		AnnotationParser.getInstance().initAllComponent(this);
		EventBus.getDefault().register(this);
		BaseApplication.getInstance().addActivity(this);
		getIntent();
		initView(contentView);
		initData();
	}

	/**
	 * onekey设置wifi
	 */
	private void initOneKeyWifi() {
		m_objAudioT = new SEAT_API();
		m_objAudioT.SEAT_Init(1, 2);
		int nRet = m_objAudioT.SEAT_Create(handleAudioT, 2, 1);
		LogUtil.e("===SEAT_Create nRet===" + nRet);

		// The callback is registered only when SEAT_Create returns a non-negative result.
		if (nRet >= 0) {
			m_objAudioT.SEAT_SetCallback(handleAudioT[0], 100);
		}
	}

	/**
	 * 判断wifi是否
	 */
	public static boolean isWifi(Context mContext) {
		ConnectivityManager connectivityManager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		// With no active network, getActiveNetworkInfo returns null, which counts as not Wi-Fi.
		if (activeNetInfo != null
				&& activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
			return true;
		}
		return false;
	}

	/**
	 * Get the SSID of current Access Point. ok
	 */
	private String getSSid() {
		// Off Wi-Fi the method returns an empty name without querying WifiManager.
		if (!isWifi(CameraOneKeyWifiActivity.this)) {
			return "";
		}
		String ssid = "";
		try {
			WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
			if (wm != null) {
				WifiInfo wi = wm.getConnectionInfo();
				if (wi != null) {
					ssid = wi.getSSID();
					Log.e(this.getClass().getName(), "getSSid=" + ssid);
					// WifiInfo reports UTF-8 names wrapped in double quotes; for example a
					// seven-character value "Home" in quotes becomes Home. The length check keeps
					// the inner part non-empty, and other forms are returned unchanged.
					if (ssid.length() > 2 && ssid.charAt(0) == '"'
							&& ssid.charAt(ssid.length() - 1) == '"') {
						return ssid.substring(1, ssid.length() - 1);
					}
				}
			}
		} catch (Exception e) {
			ssid = "";
		}
		return ssid;
	}

	/**
	 * 获取wifi加密方式
	 * 
	 * @param mContext
	 * @return 15未找到 0开放 5wep 6wpa_psk_tkip 7wpa_psk_aes\8wpa2_psk_tkip 9wpa2_psk_aes
	 */
	public int getCipherType(Context mContext) {
		String mSSid = getSSid();
		WifiManager wifiManager = (WifiManager) mContext
				.getSystemService(Context.WIFI_SERVICE);
		// Stays 15 when the scan list is null or empty, or when no entry matches the current SSID.
		int cipherType = 15;
		List<ScanResult> wifiList = wifiManager.getScanResults();
		if (null != wifiList && wifiList.size() > 0) {
			for (int i = 0; i < wifiList.size(); i++) {
				ScanResult tmpScanResult = wifiList.get(i);
				if (null == tmpScanResult || null == tmpScanResult.SSID) {
					continue;
				}
				// The first matching scan entry wins, so when several access points share the
				// SSID, only the first listed one decides the type.
				if (tmpScanResult.SSID.equals(mSSid)) {
					String caps = tmpScanResult.capabilities;
					cipherType = getSecurityType(caps);
					break;
				}
			}
		}
		return cipherType;
	}

	/**
	 * Order matters because "WPA2" also contains "WPA", and TKIP variants must be tested before
	 * the plain PSK cases. Example: "[WPA2-PSK-CCMP][ESS]" gives 9, "[WPA-PSK-TKIP]" gives 6, and
	 * a mixed "[WPA-PSK-TKIP][WPA2-PSK-CCMP]" gives 8 because TKIP appears anywhere in it.
	 */
	public int getSecurityType(String netString) {
		int security = 0;
		if (netString.contains("WPA2") && netString.contains("PSK")
				&& netString.contains("TKIP")) {
			security = 8;
		} else if (netString.contains("WPA2") && netString.contains("PSK")) {
			security = 9;
		} else if (netString.contains("WPA") && netString.contains("PSK")
				&& netString.contains("TKIP")) {
			security = 6;
		} else if (netString.contains("WPA") && netString.contains("PSK")) {
			security = 7;
		} else if (netString.contains("WEP")) {
			security = 5;
		} else {
			// Anything without PSK or WEP lands here; for example "[WPA2-EAP-CCMP]" gives 0.
			security = 0;
		}
		return security;

	}

	/**
	 * 初始化头部布局
	 * 
	 * @param v
	 *            void
	 */
	private void initView(View v) {
		textview_fragment_top_name = (TextView) v
				.findViewById(R.id.textview_fragment_top_name);
		textview_fragment_top_name
				.setText(getString(R.string.v_onekeywifi));
		textview_fragment_right_name = (TextView) v
				.findViewById(R.id.textview_fragment_right_name);
		textview_fragment_right_name.setVisibility(View.INVISIBLE);
		image_fragment_top_back = (TextView) v
				.findViewById(R.id.image_fragment_top_back);
		image_fragment_top_back.setText(getString(R.string.v_goback));
		textview_fragment_right_name.setOnClickListener(this);
		image_fragment_top_back.setOnClickListener(this);
	}

	private void initData() {
		initOneKeyWifi();
		// The SSID shown is read here once and again in each onStart.
		text_cammerid_ssid.setText(getSSid());
		onekeywifi_setting_btn.setOnClickListener(this);
		login_showpwd.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.onekeywifi_setting_btn:
			// The password must be non-empty before the send chain starts.
			if (RemoteUtils.isEmpty(etext_cammerwifi_pwd.getText().toString())) {
				ToastUtil.getInstance().showToast(
						CameraOneKeyWifiActivity.this,
						getString(R.string.t_wifi_pwd));
				return;
			}
			LogUtil.e("正在一键wifi配置");
            KstDialogUtil.getInstance().showProgressDialog(CameraOneKeyWifiActivity.this, 0, getString(R.string.v_configing));
			// Starts the chain 3333, then 3334 after 3000 ms, then 3335 after another 3000 ms,
			// then 3336 after 2000 ms, about eight seconds in all.
			handler.sendEmptyMessage(3333);
			break;
		case R.id.login_showpwd:
			if (login_showpwd.isChecked()) {
				// TYPE_CLASS_TEXT alone shows the characters; adding the password variation masks
				// them again.
				etext_cammerwifi_pwd
						.setInputType(InputType.TYPE_CLASS_TEXT); // 显示密码
			} else {

				etext_cammerwifi_pwd
						.setInputType(InputType.TYPE_CLASS_TEXT
								| InputType.TYPE_TEXT_VARIATION_PASSWORD); // 隐藏密码
			}
			break;
		case R.id.image_fragment_top_back:
			finish();
			overridePendingTransition(R.anim.text_slide_in_right,
					R.anim.text_slide_out_left);
			break;
		default:
			break;
		}
	}

	Handler handler = new WeakHandlerO(this) {

		@Override
		public void handleMessage(Message msg) {
			// Once the activity has been collected, the weak reference is null and the message is
			// dropped.
			if ((this).getWeakRefObject() == null) {
				LogUtil.e("####finish   message=" + msg.toString());
				return;
			}
			switch (msg.what) {
			case 3333:
				// Each send brackets SEAT_WriteSSIDWiFi between SEAT_Start and SEAT_Stop on the
				// same handle.
				m_objAudioT.SEAT_Start(handleAudioT[0]);
				byte[] data = getSSid().getBytes();
				byte[] pwd = etext_cammerwifi_pwd.getText().toString()
						.getBytes();
				// Falls back to 15 when the current SSID is not in the scan results.
				int nMode = getCipherType(CameraOneKeyWifiActivity.this);
				m_objAudioT.SEAT_WriteSSIDWiFi(handleAudioT[0], 0, data,
						data.length, pwd, pwd.length, nMode, null);
				m_objAudioT.SEAT_Stop(handleAudioT[0]);
				handler.sendEmptyMessageDelayed(3334, 3000);
				break;
			case 3334:
				m_objAudioT.SEAT_Start(handleAudioT[0]);
				byte[] ssid = getSSid().getBytes();
				byte[] psd = etext_cammerwifi_pwd.getText().toString()
						.getBytes();
				int nDecodeMode = getCipherType(CameraOneKeyWifiActivity.this);
				m_objAudioT.SEAT_WriteSSIDWiFi(handleAudioT[0], 0, ssid,
						ssid.length, psd, psd.length, nDecodeMode, null);
				m_objAudioT.SEAT_Stop(handleAudioT[0]);
				handler.sendEmptyMessageDelayed(3335, 3000);
				break;
			case 3335:
				m_objAudioT.SEAT_Start(handleAudioT[0]);
				byte[] mssid = getSSid().getBytes();
				byte[] mpsd = etext_cammerwifi_pwd.getText().toString()
						.getBytes();
				int mnDecodeMode = getCipherType(CameraOneKeyWifiActivity.this);
				m_objAudioT.SEAT_WriteSSIDWiFi(handleAudioT[0], 0, mssid,
						mssid.length, mpsd, mpsd.length, mnDecodeMode, null);
				m_objAudioT.SEAT_Stop(handleAudioT[0]);
				handler.sendEmptyMessageDelayed(3336, 2000);
				break;
			case 3336:
                // Closes the progress dialog opened in onClick.
                KstDialogUtil.getInstance().removeDialog(CameraOneKeyWifiActivity.this);
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onStart() {
		// Refreshes the SSID each time the screen becomes visible, since the network may have
		// changed while it was hidden.
		text_cammerid_ssid.setText(getSSid());
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		LogUtil.ee("=============ondestory()");
		EventBus.getDefault().unregister(this);
		// Pending 3333–3336 steps would otherwise use the handle after it is destroyed.
		handler.removeCallbacksAndMessages(null);
		// Runs only after pending messages are cleared, so no queued step reaches the released
		// handle.
		m_objAudioT.SEAT_Destroy(handleAudioT);
		m_objAudioT.SEAT_DeInit();
		super.onDestroy();
	}

	@Override
	public void finish() {
		super.finish();
        // Hides the soft keyboard as the screen closes.
        hideKeyBoard(getWindow().getDecorView());
		// After 500 ms every pending message is removed, so leaving mid-configuration cancels the
		// remaining sends and the dialog-closing step.
		if (handler != null)
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					LogUtil.e(this.getClass().getSimpleName()
							+ " on finish() > remoteCallBackAndMessages ");
					handler.removeCallbacksAndMessages(null);
				}
			}, 500);

	}

}
