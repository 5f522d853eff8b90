/*
 * Sends an SMS to a friend's phone number through the server for the device and nuid from the
 * launching intent. The country code starts from saved preferences and changes when a tagged
 * ReceivCountryCodeEvent arrives. The number is typed or filled by the contacts picker through
 * onActivityResult. Send validates the number, shows a progress dialog and hands a TaskItemO to a
 * KstThreadO. The task's getObject posts the form and parses the reply, and its update turns the
 * result code into a toast or a login-timeout event.
 */
package com.torretix.main.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.torretix.main.BaseApplication;
import com.torretix.main.R;
import com.torretix.main.bus.EventBus;
import com.torretix.main.bus.LoginTimeOutEvent;
import com.torretix.main.bus.ReceivCountryCodeEvent;
import com.torretix.main.constant.IRemoteConstant;
import com.torretix.main.kstTool.KstDialogUtil;
import com.torretix.main.pojo.X2HttpResultVo;
import com.torretix.main.pojo.X2ShareResultVo;
import com.torretix.main.task.KstThreadO;
import com.torretix.main.task.TaskItemO;
import com.torretix.main.task.TaskObjectListener;
import com.torretix.main.util.Config;
import com.torretix.main.util.JsonUtils;
import com.torretix.main.util.LogUtil;
import com.torretix.main.util.RemoteUtils;
import com.torretix.main.util.SharedPreferencesUtils;
import com.torretix.main.util.ToastUtil;
import com.torretix.main.util.ValidateUtils;
import com.torretix.main.util.okhttp.OKHttpXClientUtil;
import com.torretix.main.util.okhttp.OkPersistentCookieStore;

import java.lang.ref.WeakReference;

import org.simple.eventbus.Subscriber;

public class SendSmsToFriendActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView image_fragment_top_back;
	private TextView textview_fragment_top_name;
	private TextView textview_fragment_right_name;
	private TextView textview_countrycode;
	private TextView textview_countryname;
	private Button xbutton_arrow;
	private EditText editview_phonenumber;

	private Button sendsms_tofriend_btn,choice_fromcontacts_btn;

	private String deviceid;
	private int nuid;
	private Context context;

	/**
	 * Handles no message types; it is passed to KstThreadO and cleared of pending work 600 ms
	 * after finish.
	 */
	Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg != null) {
				int what = msg.what;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// with no title
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		View view = View.inflate(this, R.layout.activity_sendsmsto_friends,
				null);
		setContentView(view);
		
		// Registration lasts from onCreate to onDestroy, so country-code events are received even
		// while the screen is stopped.
		EventBus.getDefault().register(this);
		
		BaseApplication.getInstance().addActivity(this);

		deviceid = getIntent().getStringExtra("deviceid");
		nuid = getIntent().getIntExtra("nuid", 0);

		LogUtil.e("deviceid=" + deviceid + " nuid=" + nuid);

		// Must be set before initView, which reads resources through context.
		this.context = this;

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

		textview_countrycode = (TextView) view
				.findViewById(R.id.textview_countrycode);
		textview_countryname = (TextView) view
				.findViewById(R.id.textview_countryname);

		xbutton_arrow = (Button) view.findViewById(R.id.xbutton_arrow);

		editview_phonenumber = (EditText) view
				.findViewById(R.id.editview_phonenumber);

		sendsms_tofriend_btn = (Button) view
				.findViewById(R.id.sendsms_tofriend_btn);
		choice_fromcontacts_btn = (Button) view
				.findViewById(R.id.choice_fromcontacts_btn);
		
		choice_fromcontacts_btn
		.setBackgroundDrawable(RemoteUtils
				.getInstance()
				.newRadioSelector(
						context.getResources().getDrawable(
								R.color.green),
						context.getResources().getDrawable(
								R.drawable.notify_border_focus)));
	}

	private void initData() {
		image_fragment_top_back.setOnClickListener(this);

		textview_fragment_top_name.setText(getString(R.string.v_sendpwd_tofriend));
		textview_fragment_right_name.setVisibility(View.INVISIBLE);

		sendsms_tofriend_btn.setOnClickListener(this);
		choice_fromcontacts_btn.setOnClickListener(this);

		// Falls back to Config.Default_countrycode when no code has been saved.
		String lastCountrycode = SharedPreferencesUtils.getInstance()
				.getStringValByKey("countrycode",
						Config.Default_countrycode);

		textview_countrycode.setText(lastCountrycode);

		// Each entry is split on '*', name before and code after; every entry must contain '*' or
		// coutrySplit[1] throws. Example: entry "Alpha * 12" with saved code "12" sets the label
		// to Alpha; with no match the label keeps its layout text.
		String[] country_code_list = context.getResources().getStringArray(
				R.array.country_code_list);
		String[] coutrySplit;
		for (int i = 0; i < country_code_list.length; i++) {
			coutrySplit = country_code_list[i].split("\\*");
			if (coutrySplit[1].trim().equals(lastCountrycode)) {
				textview_countryname.setText(coutrySplit[0].trim());
				break;
			}
		}

		textview_countrycode.setVisibility(View.VISIBLE);
		textview_countrycode.setOnClickListener(this);
		textview_countryname.setOnClickListener(this);
		xbutton_arrow.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intentX = null;
		Intent intentCountryCode = null;
		switch (v.getId()) {
		case R.id.image_fragment_top_back:
			finish();
			overridePendingTransition(R.anim.text_slide_in_right,
					R.anim.text_slide_out_left);
			break;
			
		case R.id.choice_fromcontacts_btn:
				intentX = new Intent(context,
						ChoiceContactsActivity.class);
				// Request code request_code_contacts must match the check in onActivityResult.
				startActivityForResult(intentX, IRemoteConstant.request_code_contacts);
			overridePendingTransition(R.anim.text_slide_in_right,
						R.anim.text_slide_out_left);
				break;

		case R.id.xbutton_arrow:
		case R.id.textview_countrycode:
		case R.id.textview_countryname:

			intentCountryCode = new Intent(context,
					ChoiceCountryCodeActivity.class);
			// Started without a result; its choice reaches this screen only through
			// onAsyncTaskResult.
			intentCountryCode.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intentCountryCode);
			overridePendingTransition(R.anim.text_slide_in_right,
					R.anim.text_slide_out_left);
			break;

		case R.id.sendsms_tofriend_btn:
			// Empty input and a badly formed number each show their own toast and break out before
			// any request; only a number passing both checks reaches execSendsmsToFriends.
			if (RemoteUtils.isEmpty(editview_phonenumber.getText()
					.toString())) {
				ToastUtil
				.getInstance()
				.showToast(
						new WeakReference<Context>(context)
						.get(),
						getString(R.string.t_inputphonenum));
				break;
			} else {
				if (!ValidateUtils.IsValidMobileNoNew(editview_phonenumber
						.getText().toString())) {
					ToastUtil.getInstance().showToast(
							new WeakReference<Context>(context).get(),
							getString(R.string.t_inputcorrectphonenum));
					break;
				}

			}
			execSendsmsToFriends();
			break;

		default:
			break;
		}
	}

	private void execSendsmsToFriends() {
		TaskItemO pa = new TaskItemO<X2ShareResultVo>(this);
		pa.setListener(new TaskObjectListener() {

			@Override
			public <T> void update(T obj) {
				// The progress dialog shown before the thread starts is dismissed first, whatever
				// the outcome.
				KstDialogUtil.getInstance().removeDialog(context);
				X2ShareResultVo x2ShareResultVo = (X2ShareResultVo) obj;

				// Codes are tested in order: 0 shows success, 30311 and 30512 show their own
				// messages, 10012 posts LoginTimeOutEvent with no toast, and anything else,
				// including a null result, shows the generic failure.
				if ((x2ShareResultVo != null)
						&& (x2ShareResultVo.getResultCode() == 0)) {
					ToastUtil.getInstance().showToast(
							new WeakReference<Context>(context).get(),
							getString(R.string.t_opt_success));
				} else if ((x2ShareResultVo != null)
						&& (x2ShareResultVo.getResultCode() == 30311)) {
					ToastUtil.getInstance().showToast(
							new WeakReference<Context>(context).get(),
							getString(R.string.v_error_code_30311));

				} else if ((x2ShareResultVo != null)&& (x2ShareResultVo.getResultCode() == 30512)) {
					ToastUtil.getInstance().showToast(
							new WeakReference<Context>(context).get(),
							getString(R.string.v_error_code_30512));
				} else if (x2ShareResultVo != null&&x2ShareResultVo.getResultCode()==10012){
					EventBus.getDefault().post(new LoginTimeOutEvent());
				} else {
					ToastUtil.getInstance().showToast(
							new WeakReference<Context>(context).get(),
							getString(R.string.v_opera_fail));
				}

			}

			@Override
			public <T> T getObject() {
				OKHttpXClientUtil hcu = new OKHttpXClientUtil(
						Config.X2_URL_SEND_SMS_TOFRID_REQUEST,
						OKHttpXClientUtil.METHOD_POST);

				// The country code goes through getCountryCodeTrimV before sending; language is
				// zh_CN when isZh is true, else en_US; deviceid + "" sends "null" when the extra
				// was missing.
				hcu.addParam("countrycode", RemoteUtils
						.getCountryCodeTrimV(textview_countrycode.getText()
								.toString()));
				hcu.addParam("phonenumber", editview_phonenumber.getText()
						.toString());
				hcu.addParam(
						"language",
						(RemoteUtils.isZh(getApplicationContext()) ? "zh_CN"
								: "en_US"));
				hcu.addParam("deviceid", deviceid + "");
				hcu.addParam("nuid", nuid + "");

				X2ShareResultVo x2ShareResultVo = null;
				
				// A new OkPersistentCookieStore is created for each send and passed to
				// syncConnectNew.
				OkPersistentCookieStore cookieStore = new OkPersistentCookieStore();
				X2HttpResultVo x2HttpResultVo = hcu
						.syncConnectNew(cookieStore);
				// Only status NET_SUCCESS has its body parsed. Otherwise null is returned, which update
				// reports as a generic failure.
				if (x2HttpResultVo.getStatus() == OKHttpXClientUtil.NET_SUCCESS) {
					x2ShareResultVo = JsonUtils.getGson().fromJson(
							x2HttpResultVo.getResponseString(),
							X2ShareResultVo.class);
				} else {
					LogUtil.e("======获取失败，请检查网络");
				}

				return (T) x2ShareResultVo;
			}
		});

		KstThreadO paThread = new KstThreadO(pa, mHandler);

		// Shown before the thread starts, so it is already up when update tries to remove it.
		KstDialogUtil.getInstance().showProgressDialog(context, 0,
				"");
		paThread.start();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtil.e("requestCode:" + requestCode + " resultCode=" + resultCode
				+ " Intent:" + data);
		String typeValue = null;
		String keyText = null;
		// resultCode is not checked. Any result for request_code_contacts carrying data fills the
		// number from the "value" extra, which may be null.
		if (requestCode == IRemoteConstant.request_code_contacts && data != null) {
			keyText = data.getStringExtra("keytext");
            typeValue = data.getStringExtra("value");

			// Replaces whatever was typed; a missing "value" extra clears the field.
			editview_phonenumber.setText(typeValue);
		}

	}

	@Override
	protected void onStop() {
		super.onStop();
		LogUtil.e(getClass().getSimpleName(), "--->" + "onStop() unregister ");
	}

	@Override
	protected void onDestroy() {
		// Unregisters after super.onDestroy, so tagged country-code events can still reach this
		// screen until then.
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	
	@Subscriber(tag="tag_ReceivCountryCodeEvent")
	public void onAsyncTaskResult(ReceivCountryCodeEvent rcce){
		try {
			// Caught and logged so a failing update stays inside this handler rather than
			// propagating to the event bus.
			textview_countrycode.setText(rcce.getCountrycode());
			textview_countryname.setText(rcce.getCountryname());
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}
	}
	
	
	@Override
	protected void onStart() {
		super.onStart();
		LogUtil.e(getClass().getSimpleName(), "--->" + "onStart() register ");
	}
	
	@Override
	public void finish() {
		super.finish();
		hideKeyBoard(getWindow().getDecorView());
		if (mHandler != null) {
			// The clearing runnable is itself posted on mHandler 600 ms after finish;
			// removeCallbacksAndMessages(null) then drops every pending callback and message on
			// it.
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					LogUtil.e(getClass().getSimpleName()
							+ " on finish() > remoteCallBackAndMessages ");
					mHandler.removeCallbacksAndMessages(null);
				}
			}, 600);
		}

	}

}
