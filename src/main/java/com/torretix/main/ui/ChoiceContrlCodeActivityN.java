/*
 * Lets the user pick an infrared code library for one appliance on a repeater, test codes on that
 * repeater, and then either store the result or hand it back to the caller. On start it downloads
 * the code libraries for the chosen manufacturer and device type. That download fills
 * acCodeLiberayList, which loadingIndex indexes, and modeBoList. The arrow buttons step through
 * that list and send each code to the repeater as an event-bus request. A learn path puts the
 * repeater in study mode and then read-code mode, and looks up the captured IR code on the server.
 * Network callbacks and bus responses report back through numbered handler messages, and opt_mode
 * decides whether the final choice is the looked-up or picked code (2) or the list position (1).
 */
package com.torretix.main.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torretix.main.BaseApplication;
import com.torretix.main.R;
import com.torretix.main.bus.ChangeTabEvent;
import com.torretix.main.bus.EventBus;
import com.torretix.main.bus.LocalSyncNotEvent;
import com.torretix.main.bus.RepeaterRequestEvent;
import com.torretix.main.bus.RepeaterResponseEvent;
import com.torretix.main.constant.IRemoteConstant;
import com.torretix.main.dao.ElectricalDaoImpl;
import com.torretix.main.dao.RepearterDaoImpl;
import com.torretix.main.domain.AcCodeLiberay;
import com.torretix.main.domain.Electrical;
import com.torretix.main.domain.Repeater;
import com.torretix.main.kstTool.WeakHandlerO;
import com.torretix.main.pojo.BaseVo;
import com.torretix.main.pojo.ConfigBytesVo;
import com.torretix.main.pojo.ResultCheckVo;
import com.torretix.main.pojo.SaveTmpVo;
import com.torretix.main.pojo.X3ContrlCodeResultVo;
import com.torretix.main.pojo.X3RemoteControlItemVo;
import com.torretix.main.tlv.ByteOperatorVo;
import com.torretix.main.tlv.TLVParseUtils;
import com.torretix.main.util.Config;
import com.torretix.main.util.JsonUtils;
import com.torretix.main.util.LogUtil;
import com.torretix.main.util.RemoteUtils;
import com.torretix.main.util.SharedPreferencesUtils;
import com.torretix.main.util.ToastUtil;
import com.torretix.main.util.XEncryptByteUtil;
import com.torretix.main.util.okhttp.OKHttpXClientUtil;
import com.torretix.main.util.okhttp.OkPersistentCookieStore;
import com.torretix.main.view.CharacterParser;

import java.lang.ref.WeakReference;
import java.net.HttpCookie;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.Subscriber;

/**
 * 控制指令界面
 *
 */
public class ChoiceContrlCodeActivityN extends BaseActivity implements
		View.OnClickListener {
	
	/**
	 * Set to this activity in onCreate and used for every dialog and toast, including those raised
	 * from network callbacks.
	 */
	private Context context = null;

	/**
	 * Code libraries downloaded for the current manufacturer; each entry holds a code id and its
	 * code array as JSON text. It is cleared and refilled on every download, so loadingIndex must
	 * be reset whenever it changes.
	 */
	private List<AcCodeLiberay> acCodeLiberayList = null;

	/**
	 * Position in acCodeLiberayList of the code being tested; -1 means none chosen yet. It is
	 * atomic because network callbacks and click handlers both write it.
	 */
	private AtomicInteger loadingIndex = new AtomicInteger(-1);

	/**
	 * Code id chosen through the mode list, the IR lookup or the caller's codeid extra; it only
	 * counts as the choice while opt_mode is 2.
	 */
	private String selectContronlCodeId = "";
	
	/**
	 * 1 means the choice is the list entry at loadingIndex; 2 means it is selectContronlCodeId
	 * with selectControlCodeArray. Stepping with the arrows always drops back to 1.
	 */
	private int opt_mode = 1;
	private String deviceType = null;
	
	private String repeaterUUID = null;
	private String mac = null;
	private String moduelIp = null;
	private String wifiSsId = null;

	/**
	 * "1" sends the right header button down the path that saves repeater and appliance to the
	 * database instead of returning a result.
	 */
	private String isFirstSetting = "0";
	private String equmentName = null;
	private String repeaterName = null;
	private short writeClientIp;
	
	private Repeater repeater = null;
	/**
	 * JSON text of the code array that belongs to selectContronlCodeId; it is sent by testMore and
	 * saved or returned while opt_mode is 2.
	 */
	private String selectControlCodeArray = "";
	private String productorid = null;
	private String controlmodeid = null;
	/**
	 * Start position passed in by the caller; message 1 copies it into loadingIndex once the list
	 * is loaded.
	 */
	private int codeindex = -1;
	private String codeid = null;

	private TextView controlcode_result_tip;
	private Button choice_contrlcode_btn,choice_controlmode_btn,control_code_config_btn;
	private TextView textview_choice_code;
	private Button control_confirm_config_btn;
	private TextView smarkconfig_progress_tip;
	private TextView image_fragment_top_back, textview_fragment_top_name,textview_fragment_right_name;
	
	/**
	 * Its text is compared with controlmodeid when the code list arrives, to decide whether the
	 * caller's codeindex still applies.
	 */
	private TextView control_code_hideId;
	/**
	 * The hideId views keep the selected ids as view text, and later requests and saves read them
	 * back from there.
	 */
	private TextView manufacturer_text,manufacturer_text_tip,manufacturer_hideId;
	private TextView controlmode_hideId,controlmode_text,controlmode_text_tip;

	private Typeface tf = null;

	private ImageView left_arrow_tview, right_arrow_tview;

	/**
	 * Built by saveFirstEqumentConfig and written to the database by message 999999; it stays null
	 * until a first-setting save succeeds.
	 */
	private SaveTmpVo saveTmpVo = null;

	/**
	 * Lock shared by the three test methods, so only one code request is assembled at a time and
	 * loadingIndex moves one step per tap.
	 */
	private Object sendOjb = new Object();
	/**
	 * Manufacturer entries sorted by pinyin initial; only used to choose a default manufacturer
	 * when the caller gave none.
	 */
	private ArrayList<BaseVo> mContacts=new ArrayList<BaseVo>();
	private CharacterParser characterParser;
	private PinyinComparator pinyinComparator;
	private List<ConfigBytesVo> configBytesVoList = Collections.synchronizedList(new ArrayList<ConfigBytesVo>());
	
	private RelativeLayout relativeLayout_modecode;
	private View view_modecode;
	
	private PowerManager.WakeLock mWakeLock = null;
	/**
	 * One entry per remote-control mode from the last download: key text is the control code,
	 * value the code id, othermsg the code array in bracket form. It is passed to
	 * ControlModeListActivity.
	 */
	private ArrayList<BaseVo> modeBoList = new ArrayList<BaseVo>();
	@SuppressLint("HandlerLeak")
	Handler handler = new WeakHandlerO<ChoiceContrlCodeActivityN>(this) {
		public void handleMessage(android.os.Message message) {
			if (getWeakRefObject() == null) {
				LogUtil.e("####finish   message=" + message.toString());
			} else if(getWeakRefObject()!=null){
				switch (message.what) {
				// Code list loaded: closes the progress dialog, sets loadingIndex to the caller's
				// codeindex and updates the count texts.
				case 1:
					closeProgressDialog(context);
					if (acCodeLiberayList != null) {
						
						int startindex = codeindex;
						loadingIndex.set(startindex);
						// A caller-supplied control mode that differs from control_code_hideId's
						// text voids the start index. For example, codeindex 3 with 20 entries
						// shows "3/20" when kept and "0/20" when reset to -1.
						if(!RemoteUtils.isEmpty(controlmodeid)){
							if(!controlmodeid.equals(control_code_hideId.getText().toString())){
								startindex = -1;
								loadingIndex.set(startindex);
							}
						}
						smarkconfig_progress_tip.setText(""+(-1==startindex?0:startindex)+"/"+acCodeLiberayList.size());
						String numberTest = getResources().getString(R.string.controlcode_result_tip);
						String numberResult = String.format(numberTest, String.valueOf(acCodeLiberayList.size()));
						controlcode_result_tip.setText(numberResult);
						
						handler.post(new Runnable() {
							@Override
							public void run() {
							}
						});
					}
					break;
				// Closes the progress dialog only; many paths send this as a final step.
				case 111:
					closeProgressDialog(context);
					break;
				// Empty or failed download: clears the counter to "0/0" and forgets any position,
				// so the arrows start from the first entry again.
				case 2:
					handler.sendEmptyMessage(111);
					smarkconfig_progress_tip.setText("0/0");
					loadingIndex.set(-1);
					break;
				case 3:
					// 进入红外码模式返回后开始查询控制码
					doSetRepeaterInReadCodeMode();
					break;
				case 6:
					closeProgressDialog(context);
					showMessageDialog(context, getString(R.string.t_Prompt), getString(R.string.t_ircode_fail));
					break;
				case 4:
					showMessageDialog(context, getString(R.string.t_Prompt), getString(R.string.t_cmdmode_fail));
					break;
				// Raw read-code response from the repeater; the IR code is cut out of it and
				// looked up on the server.
				case 5:
					closeProgressDialog(context);
					short[] returnBytes = (short[]) message.obj;
					short[] irCodeBytes = convert2IRCodebytes(returnBytes);
					if (irCodeBytes == null) {
						showMessageDialog(context, getString(R.string.t_Prompt), getString(R.string.t_ircode_fail));
					} else {
						searchNetControlCodeByIRCode(irCodeBytes);
					}
					break;
				// Server found a library for the captured IR code. Switching to mode 2 makes save,
				// return and testMore use this id and array instead of the list position.
				case 7:
					BaseVo vo = (BaseVo)message.obj;
					opt_mode = 2;
					selectContronlCodeId = vo.getValue();
					selectControlCodeArray = vo.getKeyText();
					showMessageDialog(context, getString(R.string.t_Prompt), getString(R.string.t_query_ircodeok)+""+selectContronlCodeId);
					break;
				// IR lookup failed or could not be parsed, so the choice falls back to the list
				// position.
				case 8:
					opt_mode = 1;
					break;
				// First-setting save finished building saveTmpVo: writes it to the database and
				// returns to the main screen. Navigation still happens when the write fails,
				// because saveRepeaterAndEqumentDb only shows a toast.
				case 999999:
					saveRepeaterAndEqumentDb();
					Intent intent = new Intent(context, ActivityMain.class);
					intent.putExtra("returnFlag", "1");
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					overridePendingTransition(R.anim.top_to_bottom_in, R.anim.top_to_bottom_out);
					finish();
					// The tab switch is posted 500 ms later. finish() queues removal of all
					// handler callbacks at 600 ms, so this runnable still runs first.
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							EventBus.getDefault().post(new ChangeTabEvent(R.id.layout_bottom_groups1));
						}
					}, 500);
					break;
				case 10:
					// Server result code other than "0". Code "10012" triggers relogin; any other
					// code is shown through IRemoteConstant.getErrorCodeMsg.
					String resultCode = String.valueOf(message.obj);
					if(resultCode!=null&&"10012".equals(resultCode)){
						relogin(context);
					}else {
						ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), IRemoteConstant.getErrorCodeMsg(resultCode));
					}
					break;
				// Toast requested from a network callback through showToastMessage; also closes
				// the progress dialog.
				case 11:
					ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), String.valueOf(message.obj));
					closeProgressDialog(context);
					break;
				// Progress dialog requested from a network callback through showToastMessage12.
				case 12:
					showProgressDialog(context,"", String.valueOf(message.obj));
					break;
				}
			}
		};
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is inflated before requestWindowFeature and attached by setContentView
		// afterwards; the inflated view is also passed to initView for lookups.
		View inflate = getLayoutInflater().inflate(R.layout.choice_control_code, null, false);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(inflate);
		EventBus.getDefault().register(this);
		BaseApplication.getInstance().addActivity(this);
		context = this;
		// Every value below comes from the starting intent. A missing extra leaves null, or -1 for
		// codeindex, and the isEmpty checks in initData treat those as "not preset".
		if(getIntent()!=null){
			repeaterUUID = getIntent().getStringExtra("repeaterUUID");
			mac = getIntent().getStringExtra("mac");
			moduelIp = getIntent().getStringExtra("moduelIp");
			wifiSsId = getIntent().getStringExtra("wifiSsId");
			deviceType = getIntent().getStringExtra("deviceType");
			isFirstSetting = getIntent().getStringExtra("isFirstSetting");
			equmentName = getIntent().getStringExtra("equmentName");
			repeaterName = getIntent().getStringExtra("repeaterName");
			productorid = getIntent().getStringExtra("productorid");
			controlmodeid = getIntent().getStringExtra("controlmodeid");
			codeindex = getIntent().getIntExtra("codeindex",-1);
			codeid = getIntent().getStringExtra("codeid");
			LogUtil.e(getClass().getSimpleName()+" wifiSsId="+wifiSsId+"  repeaterUUID="+repeaterUUID+" mac="+mac+" moduelIp="+moduelIp+" isFirstSetting="+isFirstSetting+" equmentName="+equmentName+" repeaterName="+repeaterName+" productorid="+productorid+" controlmodeid="+controlmodeid+" codeindex="+codeindex+" codeid="+codeid);
		}
		// initView must run before initData, because initData reads and writes the views it finds.
		initView(inflate);
		initData();
		// Keeps the first element of the client request id pair; each code request later fetches
		// its own pair.
		writeClientIp = XEncryptByteUtil.getInstance().getClientRequestUUID()[0];
		//配置期间唤醒并保持屏幕亮起
		PowerManager powerManager = (PowerManager)getSystemService(Context.POWER_SERVICE);
		// Wakes the screen and keeps it on, dimmed, while this screen is visible. onStop releases
		// the lock and onStart takes it again.
		mWakeLock = powerManager.newWakeLock((PowerManager.SCREEN_DIM_WAKE_LOCK |
				PowerManager.ACQUIRE_CAUSES_WAKEUP), getClass().getName());
		mWakeLock.acquire();
	}
	private void initView(View view){
		image_fragment_top_back = (TextView) view.findViewById(R.id.image_fragment_top_back);
		textview_fragment_top_name = (TextView) view.findViewById(R.id.textview_fragment_top_name);
		textview_fragment_right_name = (TextView) view.findViewById(R.id.textview_fragment_right_name);
		textview_choice_code = (TextView) view.findViewById(R.id.textview_choice_code);

		choice_controlmode_btn = (Button)view.findViewById(R.id.choice_controlmode_btn);
		controlmode_text_tip = (TextView)view.findViewById(R.id.controlmode_text_tip);
		controlmode_text = (TextView)view.findViewById(R.id.controlmode_text);
		controlmode_hideId = (TextView)view.findViewById(R.id.controlmode_hideId);
		
		choice_contrlcode_btn = (Button)view.findViewById(R.id.choice_contrlcode_btn);
		control_code_config_btn = (Button)view.findViewById(R.id.control_code_config_btn);
		left_arrow_tview = (ImageView) view.findViewById(R.id.left_arrow_tview);
		right_arrow_tview = (ImageView)view.findViewById(R.id.right_arrow_tview);
		controlcode_result_tip = (TextView)view.findViewById(R.id.controlcode_result_tip);
		smarkconfig_progress_tip = (TextView)view.findViewById(R.id.smarkconfig_progress_tip);
		control_code_hideId = (TextView)view.findViewById(R.id.control_code_hideId);
		manufacturer_hideId = (TextView)view.findViewById(R.id.manufacturer_hideId);
		manufacturer_text = (TextView)view.findViewById(R.id.manufacturer_text);
		manufacturer_text_tip = (TextView)view.findViewById(R.id.manufacturer_text_tip);
		control_confirm_config_btn = (Button)view.findViewById(R.id.control_confirm_config_btn);
		relativeLayout_modecode = (RelativeLayout)view.findViewById(R.id.relativeLayout_modecode);
		view_modecode = view.findViewById(R.id.view_modecode);
		// Condensed font used for the "index/total" counter.
		tf = Typeface.createFromAsset(context.getAssets(), "fonts/RobotoCondensed-Regular.ttf");
	}
	/**
	 * Prepares the labels, picks the manufacturer list for the device type, applies any preset
	 * manufacturer or mode from the intent, then starts the first code-library download.
	 */
	private void initData() {
		smarkconfig_progress_tip.setTypeface(tf);
		smarkconfig_progress_tip.setTextScaleX(0.8f);
		image_fragment_top_back.setOnClickListener(this);
		textview_fragment_top_name.setText(getString(R.string.v_config_code));
		textview_fragment_right_name.setOnClickListener(this);

		choice_contrlcode_btn.setOnClickListener(this);
		choice_controlmode_btn.setOnClickListener(this);
		control_code_config_btn.setOnClickListener(this);
		left_arrow_tview.setOnClickListener(this);
		right_arrow_tview.setOnClickListener(this);
		control_confirm_config_btn.setOnClickListener(this);
		
		// Starts empty so the count text below shows zero until the download finishes.
		acCodeLiberayList = new ArrayList<AcCodeLiberay>();
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();
		String[] manufacturerName = getResources().getStringArray(R.array.air_companys_value);
		String[] manufacturerValue = getResources().getStringArray(R.array.air_companys_value);
		String numberTest = getResources().getString(R.string.controlcode_result_tip);
		String numberResult = String.format(numberTest, String.valueOf(acCodeLiberayList.size()));
		controlcode_result_tip.setText(numberResult);
		// Only "AC", "TV" and "STB" pick a dedicated manufacturer array and tip text; any other
		// type keeps the arrays chosen just above.
		if (deviceType != null && "AC".equals(deviceType)) {
			manufacturerName = getResources().getStringArray(R.array.air_companys);
			manufacturerValue = getResources().getStringArray(R.array.air_companys_value);
			textview_choice_code.setText(Html.fromHtml((getResources().getString(R.string.choice_code_tip_air))));
		} else if (deviceType != null && "TV".equals(deviceType)) {
			manufacturerName = getResources().getStringArray(R.array.tv_companys);
			manufacturerValue = getResources().getStringArray(R.array.tv_companys_value);
			textview_choice_code.setText(Html.fromHtml((getResources().getString(R.string.choice_code_tip_tv))));
		} else if (deviceType != null && "STB".equals(deviceType)) {
			manufacturerName = getResources().getStringArray(R.array.stb_companys);
			manufacturerValue = getResources().getStringArray(R.array.stb_companys_value);
			textview_choice_code.setText(Html.fromHtml((getResources().getString(R.string.choice_code_tip_stb))));
			// Set-top boxes have no mode choice, so that row and its divider are hidden.
			relativeLayout_modecode.setVisibility(View.GONE);
			view_modecode.setVisibility(View.GONE);
		}
		// LinkMovementMethod lets taps reach the spans in the tip text.
		textview_choice_code.setMovementMethod(LinkMovementMethod.getInstance());
		//兼容点击事件
		CharSequence text = textview_choice_code.getText();
		// Replaces each URLSpan from the HTML with a MyURLSpan over the same range, so tapping the
		// link starts study mode instead of opening a URL. clearSpans also drops every other span
		// Html.fromHtml created.
		if (text instanceof Spannable) {
			int end = text.length();
			Spannable sp = (Spannable) textview_choice_code.getText();
			URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
			SpannableStringBuilder style = new SpannableStringBuilder(text);
			style.clearSpans();
			for(URLSpan url : urls){
				MyURLSpan myURLSpan = new MyURLSpan(url.getURL());
				style.setSpan(myURLSpan, sp.getSpanStart(url),sp.getSpanEnd(url),
						Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			}
			textview_choice_code.setText(style);
		}

		// Shows the preset manufacturer only if its id is in the value array; an unknown id leaves
		// manufacturer_hideId empty.
		if(!RemoteUtils.isEmpty(productorid)){
			for(int i = 0;i<manufacturerName.length;i++){
				if(!RemoteUtils.isEmpty(manufacturerValue[i])){
					if(manufacturerValue[i].equals(productorid)){
						manufacturer_hideId.setText(productorid);
						manufacturer_text_tip.setText(getString(R.string.v_equ_manufactures));
						manufacturer_text.setText(manufacturerName[i]);
						break;
					}
				}
			}
		} 
		// A preset control mode selects the caller's codeid in mode 2. Without one, any earlier
		// selection is cleared and the list position is used.
		if(!RemoteUtils.isEmpty(controlmodeid)){
			controlmode_text.setText(controlmodeid);
			controlmode_text_tip.setText(getString(R.string.v_choice_modeno2));
			controlmode_hideId.setText(codeid);
			selectContronlCodeId = codeid;
			opt_mode = 2;
		}else{
			controlmode_text.setText("");
			controlmode_text_tip.setText(getString(R.string.v_choice_modeno2));
			controlmode_hideId.setText(codeid);
			selectContronlCodeId = "";
			selectControlCodeArray = "";
			opt_mode = 1;
		}

		// With no preset manufacturer, the list is sorted by pinyin initial and the first entry
		// becomes the default. This needs a non-empty manufacturer array, because get(0) is
		// called.
		if(RemoteUtils.isEmpty(productorid) && RemoteUtils.isEmpty(manufacturer_hideId.getText().toString())){
			mContacts.clear();
			for(int i = 0;i<manufacturerName.length;i++){
				BaseVo baseVo = new BaseVo();
				baseVo.setKeyText(manufacturerName[i]);
				baseVo.setValue(manufacturerValue[i]);
				mContacts.add(baseVo);
			}
			mContacts = filledSortData(mContacts);
			Collections.sort(mContacts, pinyinComparator);
			manufacturer_hideId.setText(mContacts.get(0).getValue());
			manufacturer_text_tip.setText(getString(R.string.v_equ_manufactures));
			manufacturer_text.setText(mContacts.get(0).getKeyText());
		}
		// Response codes: 4 means no network, 1 means a response arrived, and any other value is
		// treated as a failed download (message 2).
		OKHttpXClientUtil hcu = new OKHttpXClientUtil(Config.URL_GET_CONTROL_CODE_BYDEV_TYPE, OKHttpXClientUtil.METHOD_POST, new OKHttpXClientUtil.NetClientCallback() {
			@Override
			public void execute(int i, String response,List<HttpCookie> cookies) {
				LogUtil.e("response===" + response);
				if(i==4){
					closeProgressDialog(context);
					showToastMessage(getString(R.string.t_netnotconnected));
					return;
				}else if (i == 1) {
					// The same response is parsed twice. The JSON walk fills acCodeLiberayList,
					// and the Gson object fills modeBoList through convertControlCodeResult.
					try {
						if (acCodeLiberayList == null) {
							acCodeLiberayList = new ArrayList<AcCodeLiberay>();
						}
						acCodeLiberayList.clear();
						JSONObject jo = JsonUtils.getObject(response);
						String resultCode = jo.getString("resultCode");
						if (resultCode != null && "0".equals(resultCode)) {
							JSONArray codeliberys = jo.getJSONArray("codeliberys");
							X3ContrlCodeResultVo x3ContrlCodeResultVo = JsonUtils.getGson().fromJson(response,X3ContrlCodeResultVo.class);
							if(x3ContrlCodeResultVo!=null){
								convertControlCodeResult(x3ContrlCodeResultVo);
							}
							int len = codeliberys.length();
							// An empty library list ends here; message 2 also resets loadingIndex.
							if(len<=0){
								closeProgressDialog(context);
								handler.sendEmptyMessage(2);
								return;
							}
							for (int b = 0; b < len; b++) {
								// JSON nulls in the array are skipped, so list positions follow
								// only the real entries.
								if (codeliberys.get(b) != null&& !"null".equals(codeliberys.get(b).toString())) {
									JSONObject tmpObj = (JSONObject) codeliberys.get(b);
									String entryCodeId = tmpObj.getString("codeid");
									JSONArray tmpJsonArray = tmpObj.getJSONArray("codelibery");
									String tmpJsonArrayStr = tmpJsonArray.toString();
									AcCodeLiberay acCodeLiberay = new AcCodeLiberay();
									acCodeLiberay.setCodeId(entryCodeId);
									// When an entry matches the caller's codeid, its array becomes
									// selectControlCodeArray. That way a preset mode in opt_mode 2
									// has the code array to send and save.
									if(codeid!=null&&entryCodeId.equals(codeid)){
										selectControlCodeArray = tmpJsonArrayStr;
									}
									acCodeLiberay.setCodeLibery(tmpJsonArrayStr);
									acCodeLiberay.setProductor(manufacturer_hideId.getText().toString());
									acCodeLiberayList.add(acCodeLiberay);
								}
							}
							closeProgressDialog(context);
							handler.sendEmptyMessage(1);

						} else {
							// A failed result code returns before the loadingIndex reset below and
							// leaves the position as it was.
							closeProgressDialog(context);
							Message msg = handler.obtainMessage();
							msg.what = 10;
							msg.obj = resultCode;
							handler.sendMessage(msg);
							return;
						}
					} catch (Exception e) {
						LogUtil.e(Log.getStackTraceString(e));
					}
					handler.sendEmptyMessage(111);
				} else {
					handler.sendEmptyMessage(2);
				}
				loadingIndex.set(-1);
			}
		});
		// The manufacturer id is read from the view after the preset or default choice above has
		// been written into it.
		hcu.addParam("productor", manufacturer_hideId.getText().toString());
		hcu.addParam("deviceid", repeaterUUID);
		hcu.addParam("devicetype", deviceType);
		showProgressDialog(context, getString(R.string.t_Prompt), getString(R.string.t_downmanufa_code));
		OkPersistentCookieStore cookieStore = new OkPersistentCookieStore();
		// configBytesVoList is cleared before each download here and in onActivityResult.
		configBytesVoList.clear();
		hcu.asyncConnectNew(cookieStore);
	}
	/**
	 * Routes a toast through message 11 so callers off the UI flow only post a message.
	 */
	private void showToastMessage(String message){
		Message msg = handler.obtainMessage();
		msg.what=11;
		msg.obj = message;
		handler.sendMessage(msg);
	}

	/**
	 * Routes a progress dialog through message 12, the same way showToastMessage routes toasts.
	 */
	private void showToastMessage12(String message){
		Message msg = handler.obtainMessage();
		msg.what=12;
		msg.obj = message;
		handler.sendMessage(msg);
	}
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, final Intent data) {
		LogUtil.e("requestCode:" + requestCode+" resultCode="+resultCode+" Intent:"+data);
		// request_code_choice_controlmode is the result from ControlModeListActivity (control mode
		// chosen). request_code_choice_manufacturer is the result from NewManufacturerListActivity
		// (manufacturer chosen). Both codes match the startActivityForResult calls in onClick.
		if (requestCode == IRemoteConstant.request_code_choice_controlmode) {
			// A cancelled picker returns no data and leaves the current selection unchanged.
			if (data == null) {
				return;
			}
			String keytext = data.getStringExtra("keytext");
			String typeValue = data.getStringExtra("value");
			String codelib = data.getStringExtra("codelib");
			controlmode_text.setText(keytext);
			controlmode_text_tip.setText(getString(R.string.v_choice_modeno2));
			controlmode_hideId.setText(typeValue);
			// The picked mode becomes the choice (opt_mode 2) until an arrow tap or a new
			// manufacturer clears it.
			selectContronlCodeId = typeValue;
			selectControlCodeArray = codelib;
			opt_mode = 2;
		} else if(requestCode == IRemoteConstant.request_code_choice_manufacturer){
			if (data == null) {
				return;
			}
			String keytext = data.getStringExtra("keytext");
			String typeValue = data.getStringExtra("value");
			// A new manufacturer invalidates any chosen mode, so the mode views and selection are
			// cleared before its libraries are downloaded.
			manufacturer_text.setText(keytext);
			manufacturer_text_tip.setText(getString(R.string.v_equ_manufactures));
			manufacturer_hideId.setText(typeValue);
			controlmode_text_tip.setText(getString(R.string.v_choice_selectcode));
			controlmode_hideId.setText("");
			controlmode_text.setText("");
			selectContronlCodeId = "";
			selectControlCodeArray = "";
			opt_mode = 1;
			OKHttpXClientUtil hcu = new OKHttpXClientUtil(Config.URL_GET_CONTROL_CODE_BYDEV_TYPE, OKHttpXClientUtil.METHOD_POST, new OKHttpXClientUtil.NetClientCallback() {
				@Override
				public void execute(int i, String response,List<HttpCookie> cookies) {
					// Unlike the first download, this callback closes the dialog before looking at
					// the result, and only JSONException is caught here.
					handler.sendEmptyMessage(111);
					closeProgressDialog(context);
					if(i==4){
						showToastMessage(getString(R.string.t_netnotconnected));
						return;
					}else if (i==1) {
						try {
							closeProgressDialog(context);
							if (acCodeLiberayList == null) {
								acCodeLiberayList = new ArrayList<AcCodeLiberay>();
							}
							acCodeLiberayList.clear();
							JSONObject jo = JsonUtils.getObject(response);
							String resultCode = jo.getString("resultCode");
							LogUtil.e("resultCode===" + resultCode+" codeliberys="+jo.optJSONArray("codeliberys"));
							if (resultCode != null && "0".equals(resultCode)) {
								JSONArray codeliberys = jo.getJSONArray("codeliberys");
								X3ContrlCodeResultVo x3ContrlCodeResultVo = JsonUtils.getGson().fromJson(response,X3ContrlCodeResultVo.class);
								if(x3ContrlCodeResultVo!=null){
									convertControlCodeResult(x3ContrlCodeResultVo);
								}
								int len = codeliberys.length();
								// An empty library list ends with message 2, which also clears the
								// counter.
								if(len<=0){
									handler.sendEmptyMessage(2);
									return;
								}
								for (int b = 0; b < len; b++) {
									if (codeliberys.get(b) != null && !"null".equals(codeliberys.get(b).toString())) {
										JSONObject tmpObj = (JSONObject) codeliberys.get(b);
										String entryCodeId = tmpObj.getString("codeid");
										JSONArray tmpJsonArray = tmpObj.getJSONArray("codelibery");
										String tmpJsonArrayStr = tmpJsonArray.toString();
										AcCodeLiberay acCodeLiberay = new AcCodeLiberay();
										if(codeid!=null&&entryCodeId.equals(codeid)){
											selectControlCodeArray = tmpJsonArrayStr;
										}
										acCodeLiberay.setCodeId(entryCodeId);
										acCodeLiberay.setCodeLibery(tmpJsonArrayStr);
										acCodeLiberay.setProductor(manufacturer_hideId.getText().toString());
										acCodeLiberayList.add(acCodeLiberay);
									}
								}
								handler.sendEmptyMessage(1);

							} else {
								Message msg = handler.obtainMessage();
								msg.what = 10;
								msg.obj = resultCode;
								handler.sendMessage(msg);
								return;
							}
						} catch (JSONException e) {
							LogUtil.e(Log.getStackTraceString(e));
						}
					} else {
						handler.sendEmptyMessage(2);
					}
					loadingIndex.set(-1);
				}
			});
			// The request uses the id just returned by the picker, which was also written into
			// manufacturer_hideId above.
			hcu.addParam("productor", typeValue);
			hcu.addParam("deviceid", repeaterUUID);
			hcu.addParam("devicetype", deviceType);
			// The progress dialog goes through message 12 rather than a direct showProgressDialog
			// call.
			showToastMessage12(getString(R.string.t_downmanufa_code));
			OkPersistentCookieStore cookieStore = new OkPersistentCookieStore();
			configBytesVoList.clear();
			hcu.asyncConnectNew(cookieStore);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * Rebuilds modeBoList from the parsed response when its result code is 0. Each remote-control
	 * item is paired with the library that has the same code id; with no such library its othermsg
	 * is "".
	 */
	private void convertControlCodeResult(X3ContrlCodeResultVo x3ContrlCodeResultVo){
		LogUtil.e("convertControlCodeResult==");
		if(x3ContrlCodeResultVo!=null&&x3ContrlCodeResultVo.getResultCode()==0){
			modeBoList.clear();
			for(X3RemoteControlItemVo tmpX3RemoteControlItemVo:x3ContrlCodeResultVo.getRemotecontrol()){
				BaseVo baseVo = new BaseVo();
				baseVo.setKeyText(tmpX3RemoteControlItemVo.getCtrlcode());
				baseVo.setValue(tmpX3RemoteControlItemVo.getCodeid());
				String codelibs = "";
				for(int i=0;i<x3ContrlCodeResultVo.getCodeliberys().size();i++){
					if(x3ContrlCodeResultVo.getCodeliberys().get(i).getCodeid().equals(tmpX3RemoteControlItemVo.getCodeid())){
						// Only the first library with a matching code id is used.
						codelibs = toIntegerListString(x3ContrlCodeResultVo.getCodeliberys().get(i).getCodelibery());
						break;
					}
				}
				baseVo.setOthermsg(codelibs);
				modeBoList.add(baseVo);
			}
		}
	}
	/**
	 * Joins the integers as "[a,b,c]" with no spaces, for example [1, 23, 4] gives "[1,23,4]". A
	 * null or empty list gives "".
	 */
	public String toIntegerListString(List<Integer> list){
		String s = "";
		if(null != list && list.size() > 0){
			StringBuffer sb = new StringBuffer();
			sb.append("[");
			for(int i = 0; i < list.size(); i++ ){
				int xxx = list.get(i);
				if(i == list.size()-1){
					sb.append(xxx);
				}else{
					sb.append(xxx).append(",");
				}
			}
			sb.append("]");
			s = sb.toString();
		}
		return s;
	}


	/**
	 * Writes the repeater first and then each appliance. If any write throws, the error is shown
	 * and LocalSyncNotEvent is not posted. A null saveTmpVo does nothing.
	 */
	private void saveRepeaterAndEqumentDb() {
		if (saveTmpVo != null) {
			try {
				RepearterDaoImpl.getInstance().addOrUpdateRepeater(saveTmpVo.getRepeater());
				if (saveTmpVo.getElectricalList() != null) {
					for (Electrical ec : saveTmpVo.getElectricalList()) {
						ElectricalDaoImpl.getInstance().addElectrical(ec);
					}
				}
			} catch (Exception e) {
				LogUtil.e(Log.getStackTraceString(e));
				ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.t_save_fail) + e.getMessage());
				return;
			}
			EventBus.getDefault().post(new LocalSyncNotEvent(true,"frist_addequ"));
		}
	}

	/**
	 * 从读码返回的数据中取出红外码
	 */
	private short[] convert2IRCodebytes(short[] receivbytes) {
		// The header needs at least 8 entries; entries 6 and 7 carry the IR code length.
		if (receivbytes == null || receivbytes.length < 8) {
			return null;
		}
		short[] tmpbyte = new short[] { receivbytes[6], receivbytes[7] };
		// 拿到红外码bytes
		short tagLen = TLVParseUtils.getInstance().byteArrayToShort(tmpbyte);
		// Rejects a negative length, or a length whose payload (length minus 6) runs past the
		// entries after index 8.
		if (tagLen < 0 || tagLen - 6 > receivbytes.length - 8) {
			return null;
		}
		// The array has tagLen slots but only tagLen - 6 entries are copied. For example, a
		// 20-entry response with length 10 copies entries 8 to 11 into slots 0 to 3 and leaves
		// slots 4 to 9 at zero.
		short[] returnByte = new short[tagLen];
		for (int i = 0; i < tagLen - 6; i++) {
			returnByte[i] = receivbytes[i + 8];
		}
		return returnByte;
	}

	/**
	 * 保存网关和设备
	 */
	private void saveFirstEqumentConfig() {
		try {
			// A new SaveTmpVo is made each time, so a repeated tap replaces the previous pending
			// save.
			saveTmpVo = new SaveTmpVo();
			// Reuses the stored repeater for this UUID and user. A missing or empty one is
			// replaced by a new record with a fresh key.
			Repeater repeater = RepearterDaoImpl.getInstance().findRepeaterByUUid(repeaterUUID,SharedPreferencesUtils.getInstance().getUserName());
			if (repeater == null || repeater.isEmptyRepeater()) {
				repeater = new Repeater();
				repeater.setMainKeyId(RemoteUtils.getInstance().getUUID());
			}
			repeater.setWifiSsId(wifiSsId);
			repeater.setRepeaterIp(moduelIp);
			repeater.setRepeaterMac(mac);
			repeater.setRepeaterName(repeaterName);
			repeater.setRepeateruuId(repeaterUUID);
			repeater.setOwnerAccount(SharedPreferencesUtils.getInstance().getUserName());
			repeater.setUserAccount(SharedPreferencesUtils.getInstance().getUserName());

			List<HashMap> zonesMap = getZones();
			TimeZone zTimeZone = TimeZone.getDefault();
			// Looks through getZones() for the device's default zone id, compared ignoring case.
			// The raw offset is cut to whole hours, so 5 h 30 min (19,800,000 ms) gives "+5", zero
			// gives "0" and -5 h gives "-5".
			for (int x = 0; x < zonesMap.size(); x++) {
				HashMap tmMap = zonesMap.get(x);
				TimeZone timeZoneParis = TimeZone.getTimeZone(String.valueOf(tmMap.get("id")));
				if (timeZoneParis.getID().equalsIgnoreCase(zTimeZone.getID())) {
					int timeZoneOffset = (timeZoneParis.getRawOffset() / (1000 * 60 * 60));
					repeater.setRepeaterZoneId(timeZoneOffset > 0 ? ("+" + timeZoneOffset) : String.valueOf(timeZoneOffset));
					repeater.setRepeaterZoneText(String.valueOf(tmMap.get("name")));
					break;
				}
			}
			// Only an empty zone id gets the default "8"; a zone already stored on a reused
			// repeater is kept when no match is found.
			if (RemoteUtils.isEmpty(repeater.getRepeaterZoneId())) {
				repeater.setRepeaterZoneId("8");
				repeater.setRepeaterZoneText(getString(R.string.v_defaulttimezone));
			}
			saveTmpVo.setRepeater(repeater);
			Electrical ecElectrical = new Electrical();

			// Mode 2 saves the looked-up or picked code. Otherwise a list entry must have been
			// chosen (loadingIndex at least 0) and the list must be non-empty, or a toast explains
			// what is missing and nothing is saved.
			if (selectContronlCodeId != null && !"".equalsIgnoreCase(selectContronlCodeId) && opt_mode==2) {
				//修改码库按ID,不按索引
				ecElectrical.setControluuId(selectContronlCodeId);
				ecElectrical.setControlCodeArray(selectControlCodeArray);
			}else{
				if(loadingIndex.get()<0){
					ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.t_pls_choicebootcode));
					return;
				}
				if (acCodeLiberayList != null && acCodeLiberayList.size() > 0) {
					AcCodeLiberay acCodeLiberay = acCodeLiberayList.get(loadingIndex.get());
					ecElectrical.setControluuId(acCodeLiberay.getCodeId());
					ecElectrical.setControlCodeArray(acCodeLiberay.getCodeLibery());
				}else{
					ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.t_pls_choicemanufa));
					return;
				}
			}
			ecElectrical.setMajortype("infrared");
			ecElectrical.setControlmodeid(controlmode_hideId.getText().toString());
			// loadingIndex is stored even in mode 2, where it may be -1 or an unrelated position.
			ecElectrical.setCodeindex(loadingIndex.get());
			ecElectrical.setElectricalName(equmentName);
			ecElectrical.setElectricalType(deviceType);
			ecElectrical.setMainKeyId(RemoteUtils.getInstance().getUUID());
			ecElectrical.setElectricaluuId(RemoteUtils.getInstance().getUUID());
			ecElectrical.setRepeateruuId(repeater.getRepeateruuId());
			ecElectrical.setProductorId(manufacturer_hideId.getText().toString());
			ecElectrical.setUserAccount(SharedPreferencesUtils.getInstance().getUserName());
			ecElectrical.setOwnerAccount(SharedPreferencesUtils.getInstance().getUserName());
			// The appliance list is cleared first, so exactly one appliance is saved with the
			// repeater.
			saveTmpVo.getElectricalList().clear();
			saveTmpVo.getElectricalList().add(ecElectrical);
			// Message 999999 runs the database write and the navigation.
			handler.sendEmptyMessage(999999);

		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
			ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.t_save_fail));
		}
	}

	@Override
	public void onClick(View v) {
		int vId = v.getId();
		if (vId == R.id.image_fragment_top_back) {
			this.finish();
			overridePendingTransition(R.anim.text_slide_in_right, R.anim.text_slide_out_left);

		} else if (vId == R.id.textview_fragment_right_name) {
			// First-time setup saves to the database. Otherwise the choice goes back to the caller
			// as RESULT_OK with keytext (code array), value (code id), productorid, controlmodeid
			// and codeindex.
			if (isFirstSetting != null && "1".equals(isFirstSetting)) {
				saveFirstEqumentConfig();
			} else {
				Intent intent = null;
				if (selectContronlCodeId != null && !"".equalsIgnoreCase(selectContronlCodeId) && opt_mode==2) {
					intent = new Intent();
					intent.putExtra("keytext", selectControlCodeArray);
					intent.putExtra("value", selectContronlCodeId);
					intent.putExtra("productorid", manufacturer_hideId.getText().toString());
					intent.putExtra("controlmodeid", controlmode_text.getText().toString());
					intent.putExtra("codeindex", loadingIndex.get());
					setResult(RESULT_OK, intent);
				}else{
					if(loadingIndex.get()<0){
						ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.t_pls_choicebootcode));
						return;
					}
					if (acCodeLiberayList != null && acCodeLiberayList.size() > 0) {
						AcCodeLiberay acCodeLiberay = acCodeLiberayList.get(loadingIndex.get());
						intent = new Intent();
						// A null entry still yields RESULT_OK, but with an intent that has no
						// extras.
						if (acCodeLiberay != null) {
							intent.putExtra("keytext", acCodeLiberay.getCodeLibery());
							intent.putExtra("value", acCodeLiberay.getCodeId());
							intent.putExtra("productorid", manufacturer_hideId.getText().toString());
							intent.putExtra("controlmodeid", controlmode_text.getText().toString());
							intent.putExtra("codeindex", loadingIndex.get());
						}
						setResult(RESULT_OK, intent);
						LogUtil.e("setIntent: "+intent);
					}else{
						ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.t_pls_choicemanufa));
						return;
					}
				}
				finish();
				overridePendingTransition(R.anim.text_slide_in_right, R.anim.text_slide_out_left);
			}
		} else if (vId == R.id.choice_contrlcode_btn) {
			// The result comes back in onActivityResult, which clears the mode selection and
			// downloads that manufacturer's libraries.
			Intent intent = new Intent(this, NewManufacturerListActivity.class);
			intent.putExtra("devicetype", deviceType);
			startActivityForResult(intent, IRemoteConstant.request_code_choice_manufacturer);

		} else if (vId == R.id.choice_controlmode_btn) {
			if(manufacturer_hideId.getText()==null||"".equalsIgnoreCase(manufacturer_hideId.getText().toString())){
				showMessageDialog(context, getString(R.string.t_Prompt), getString(R.string.t_pls_choicemanufa));
				return;
			}
			// Both the code list and modeBoList must be filled, so a mode can only be picked after
			// a successful download.
			if(acCodeLiberayList.size()<=0||modeBoList.size()<=0){
				LogUtil.e("无码库");
				showMessageDialog(context, getString(R.string.t_Prompt), getString(R.string.t_pls_choicemanufa_code));
				return;
			}
			Intent intent = new Intent(this, ControlModeListActivity.class);
			intent.putExtra("devicetype", deviceType);
			intent.putExtra("productorid", manufacturer_hideId.getText().toString());
			intent.putParcelableArrayListExtra("modeBoList", modeBoList);
			startActivityForResult(intent, IRemoteConstant.request_code_choice_controlmode);

		} else if (vId == R.id.control_code_config_btn) {
			if(manufacturer_hideId.getText()==null||"".equalsIgnoreCase(manufacturer_hideId.getText().toString())){
				showMessageDialog(context, getString(R.string.t_Prompt), "请设备厂商!");
				return;
			}
			// Chain of steps: study mode, then on success message 3 starts read-code mode. Its
			// response, message 5, is turned into an IR code and matched on the server. A match
			// switches to mode 2 through message 7.
			doSetRepeaterInStudyMode();

		} else if(vId == R.id.left_arrow_tview){
			// Left does nothing before any entry is chosen; testonLeft stops at entry 0.
			if(loadingIndex.get()>=0){
				testonLeft();
			}

		}else if(vId == R.id.right_arrow_tview){
			// The test allows -1 through, so the first right tap picks entry 0. It also holds for
			// an empty list, where testonRight shows a toast.
			if(loadingIndex.get()<=acCodeLiberayList.size()-1){
				testonRight();
			}

		}else if(vId == R.id.control_confirm_config_btn){
			testMore();
		}
	}
	/**
	 * 进入学习模式
	 */
	private void doSetRepeaterInStudyMode() {
		// The repeater's reply comes back to onAsyncTaskResult through the event bus, tagged with
		// this business id.
		showProgressDialog(context, getString(R.string.t_Prompt), getString(R.string.t_setdeviceincmdmode));
		RepeaterRequestEvent repeaterRequestEvent = new RepeaterRequestEvent();
		// The client request id is built from a fresh id pair for each request.
		repeaterRequestEvent.setClientRequestId(TLVParseUtils.getInstance().byteArrayToShort(XEncryptByteUtil.getInstance().getClientRequestUUID()));
		repeaterRequestEvent.setRepeaterUuid(repeaterUUID);
		repeaterRequestEvent.setMac(mac);
		repeaterRequestEvent.setNewMouleIp(moduelIp);
		repeaterRequestEvent.setRequestUuid(RemoteUtils.getInstance().getUUID());
		repeaterRequestEvent.setRequestBusinessId(IRemoteConstant.request_business_set_repeater_studymode_choicecontrlcodeactivity);
		// Marks this reply as awaited; onAsyncTaskResult removes the entry again.
		listenerMap.put("30005", 30005);
		EventBus.getDefault().post(repeaterRequestEvent);
	}

	/**
	 * 进入通用读码模式
	 */
	private void doSetRepeaterInReadCodeMode() {
		// Runs after study mode succeeds (message 3). The progress dialog stays open until the
		// repeater sends the captured key code.
		showProgressDialog(context, getString(R.string.t_Prompt), getString(R.string.t_entercmdok_waitforkey));
		RepeaterRequestEvent repeaterRequestEvent = new RepeaterRequestEvent();
		repeaterRequestEvent.setClientRequestId(TLVParseUtils.getInstance().byteArrayToShort(XEncryptByteUtil.getInstance().getClientRequestUUID()));
		repeaterRequestEvent.setRepeaterUuid(repeaterUUID);
		repeaterRequestEvent.setMac(mac);
		repeaterRequestEvent.setNewMouleIp(moduelIp);
		repeaterRequestEvent.setRequestUuid(RemoteUtils.getInstance().getUUID());
		repeaterRequestEvent.setRequestBusinessId(IRemoteConstant.request_business_set_repeater_readcodemode_choicecontrlcodeactivity);
		listenerMap.put("30006", 30006);
		EventBus.getDefault().post(repeaterRequestEvent);
	}

	/**
	 * 请求获取code By红外码
	 */
	private void searchNetControlCodeByIRCode(short[] convert2IRCodebytes) {
		// Closes any open message dialog before the lookup starts.
		closeMessageDialog();
		OKHttpXClientUtil hcu = new OKHttpXClientUtil(Config.URL_QUERY_CODE_LIB_IRCODE, OKHttpXClientUtil.METHOD_POST,  new OKHttpXClientUtil.NetClientCallback() {
			@Override
			public void execute(int i, String response,List<HttpCookie> cookies) {
				// Any reply first closes the progress dialog through message 111.
				handler.sendEmptyMessage(111);
				if(i==4){
					showToastMessage(getString(R.string.t_netnotconnected));
					return;
				}else if (i==1) {
					try {
						JSONObject jo = JsonUtils.getObject(response);
						String resultCode = jo.getString("resultCode");
						LogUtil.e("resultCode===" + resultCode);
						// Success carries the library as codelibery text and its id; message 7
						// switches the screen to mode 2 with them.
						if (resultCode != null && "0".equalsIgnoreCase(resultCode)) {
							String codelibery = jo.getString("codelibery");
							String codeid = jo.getString("codeid");
							//成功返回的数据,
							BaseVo vo = new BaseVo();
							vo.setKeyText(codelibery);
							vo.setValue(codeid);
							Message msg = handler.obtainMessage();
							msg.what = 7;
							msg.obj = vo;
							handler.sendMessage(msg);
						} else {
							Message msg = handler.obtainMessage();
							msg.what = 10;
							msg.obj = resultCode;
							handler.sendMessage(msg);
						}

					} catch (Exception e) {
						LogUtil.e(Log.getStackTraceString(e));
						handler.sendEmptyMessage(8);
					}
				} else {
					showToastMessage(getString(R.string.t_query_ircodefail));
					handler.sendEmptyMessage(8);
				}
				// Except for the no-network return above, every outcome moves the list position to
				// 0, whether or not a match was found.
				loadingIndex.set(0);
				closeProgressDialog(context);
			}
		});
		//红外码数组转文本
		StringBuffer irCodeBuff = new StringBuffer("[");

		for (int i = 0; i < convert2IRCodebytes.length; i++) {
			if (i == convert2IRCodebytes.length - 1) {
				irCodeBuff.append(convert2IRCodebytes[i]);
			} else {
				irCodeBuff.append(convert2IRCodebytes[i]).append(",");
			}
		}
		irCodeBuff.append("]");

		hcu.addParam("code", irCodeBuff.toString());
		hcu.addParam("devicetype", deviceType);
		hcu.addParam("deviceid", repeaterUUID);
		hcu.addParam("productor", manufacturer_hideId.getText().toString());
		LogUtil.e(getClass().getSimpleName() + " 查询红外码:deviceType=" + deviceType + " repeaterUUID=" + repeaterUUID + " code=" + irCodeBuff.toString());
		showProgressDialog(context, getString(R.string.t_Prompt), getString(R.string.t_query_ircodefromnet));
		OkPersistentCookieStore cookieStore = new OkPersistentCookieStore();
		hcu.asyncConnectNew(cookieStore);
	}

	/**
	 * 测试上一个码库
	 */
	private synchronized void testonLeft() {
		synchronized (sendOjb) {
			if (selectContronlCodeId != null && !"".equalsIgnoreCase(selectContronlCodeId) && opt_mode==2) {
			}
			//可能发送重复码指令
			if (loadingIndex.get() <= 0) {
				loadingIndex.set(0);
			} else {
				loadingIndex.set(loadingIndex.get() - 1);
			}
			if (acCodeLiberayList != null && acCodeLiberayList.size() > 0) {
				LogUtil.e("left===##"+(loadingIndex.get()));
				AcCodeLiberay acCodeLiberay = acCodeLiberayList.get(loadingIndex.get());
				RepeaterRequestEvent repeaterRequestEvent = new RepeaterRequestEvent();
				// The same id pair feeds both the client request id and the two address values
				// inside the packet, so the reply can be matched to this request.
				short[] liuSByte = XEncryptByteUtil.getInstance().getClientRequestUUID();
				repeaterRequestEvent.setClientRequestId(TLVParseUtils.getInstance().byteArrayToShort(liuSByte));
				repeaterRequestEvent.setRepeaterUuid(repeaterUUID);
				repeaterRequestEvent.setMac(mac);
				repeaterRequestEvent.setNewMouleIp(moduelIp);
				repeaterRequestEvent.setRequestUuid(RemoteUtils.getInstance().getUUID());
				// A null or empty result means the device type is not handled or the code array
				// could not be parsed; a toast is shown and nothing is sent.
				short[] contrlCodeByte = convert2BusinessCodeByteX(acCodeLiberay.getCodeLibery(), liuSByte[0], liuSByte[1], true,false);
				if (contrlCodeByte != null && contrlCodeByte.length>0) {
					closeProgressDialog(context);
					showProgressDialog(context, getString(R.string.t_Prompt), getString(R.string.t_sendctrlcode));

					//转义zhPacketByte
					Short[] toByte = XEncryptByteUtil.getInstance().replaceCharacterByte(XEncryptByteUtil.getInstance().toObjects(contrlCodeByte));
					LogUtil.e("转义后:"+TLVParseUtils.getInstance().toHexString(toByte));
					//加包头包尾
					Short[] addHFByte = XEncryptByteUtil.getInstance().addHeadAndFoot2Byte(toByte);
					LogUtil.e("加包头包尾后:"+TLVParseUtils.getInstance().toHexString(addHFByte));
					repeaterRequestEvent.setRequestData(XEncryptByteUtil.getInstance().toPrimitives(addHFByte));
					repeaterRequestEvent.setRequestBusinessId(IRemoteConstant.request_business_send_atcontrolcode_new);
					// Each test send adds this entry to listenerMap before posting.
					listenerMap.put("30018",30018);
					EventBus.getDefault().post(repeaterRequestEvent);
					
					//当前选中的码库置空
					controlmode_text.setText("");
					controlmode_text_tip.setText(getString(R.string.v_choice_selectcode));
					controlmode_hideId.setText("");
					selectContronlCodeId = "";
					selectControlCodeArray = "";
					opt_mode = 1;

					// The counter is one-based, for example index 0 of 12 shows "1/12".
					updateTipUI();
					LogUtil.e("发送的码库codeList:"+acCodeLiberay.getCodeLibery()+"loadingIndex="+loadingIndex+"  codeId="+acCodeLiberay.getCodeId());
				}else{
					ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.t_equorcode_notexist));
				}
			}else{
				ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.t_pls_choicebootcode));
			}
		}
	}
	/**
	 * 测试一下更多选中的码库
	 */
	private synchronized void testMore() {
		synchronized (sendOjb) {
			String selectcodeLib ;
			// This local variable hides the field of the same name; the field is read through
			// this.
			String selectContronlCodeId;
			if (this.selectContronlCodeId != null && !"".equalsIgnoreCase(this.selectContronlCodeId) && opt_mode==2) {
				selectcodeLib = selectControlCodeArray;
				selectContronlCodeId = this.selectContronlCodeId;
			}else{
				if (acCodeLiberayList != null && acCodeLiberayList.size() > 0) {
					// Clamps loadingIndex into the list range before reading from it. For example,
					// -1 becomes 0, and 15 with 10 entries becomes 9.
					if(loadingIndex.get()<0){
						loadingIndex.set(0);
					}
					if(loadingIndex.get()>acCodeLiberayList.size()-1){
						loadingIndex.set(acCodeLiberayList.size()-1);
					}
					AcCodeLiberay acCodeLiberay = acCodeLiberayList.get(loadingIndex.get());
					selectcodeLib =acCodeLiberay.getCodeLibery();
					selectContronlCodeId = acCodeLiberay.getCodeId();
				}else{
					ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.t_pls_choicebootcode));
					return;
				}
			}
			RepeaterRequestEvent repeaterRequestEvent = new RepeaterRequestEvent();
			short[] liuSByte = XEncryptByteUtil.getInstance().getClientRequestUUID();
			repeaterRequestEvent.setClientRequestId(TLVParseUtils.getInstance().byteArrayToShort(liuSByte));
			repeaterRequestEvent.setRepeaterUuid(repeaterUUID);
			repeaterRequestEvent.setMac(mac);
			repeaterRequestEvent.setNewMouleIp(moduelIp);
			repeaterRequestEvent.setRequestUuid(RemoteUtils.getInstance().getUUID());

			short[] contrlCodeByte = convert2BusinessCodeByteXMore(selectcodeLib, liuSByte[0], liuSByte[1], true,false);
			if (contrlCodeByte != null && contrlCodeByte.length>0) {
				closeProgressDialog(context);
				showProgressDialog(context, getString(R.string.t_Prompt), getString(R.string.t_sendctrlcode));

				//转义zhPacketByte
				Short[] toByte = XEncryptByteUtil.getInstance().replaceCharacterByte(XEncryptByteUtil.getInstance().toObjects(contrlCodeByte));
				LogUtil.e("转义后:"+TLVParseUtils.getInstance().toHexString(toByte));
				//加包头包尾
				Short[] addHFByte = XEncryptByteUtil.getInstance().addHeadAndFoot2Byte(toByte);
				LogUtil.e("加包头包尾后:"+TLVParseUtils.getInstance().toHexString(addHFByte));
				repeaterRequestEvent.setRequestData(XEncryptByteUtil.getInstance().toPrimitives(addHFByte));
				// request_business_send_atcontrolcode_new_more marks the "More" test. Its response
				// is handled the same way as request_business_send_atcontrolcode_new.
				repeaterRequestEvent.setRequestBusinessId(IRemoteConstant.request_business_send_atcontrolcode_new_more);
				listenerMap.put("31018",31018);
				EventBus.getDefault().post(repeaterRequestEvent);
			}else{
				ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.t_equorcode_notexist));
			}
		}
	}
	/**
	 * 测试下一个码库
	 */
	private synchronized void testonRight() {
		synchronized (sendOjb) {
			if (selectContronlCodeId != null && !"".equalsIgnoreCase(selectContronlCodeId) && opt_mode==2) {
			}
			if (acCodeLiberayList != null && acCodeLiberayList.size() > 0) {
				LogUtil.e("==="+loadingIndex.get());
				// With 5 entries: -1 goes to 0, 3 goes to 4, and 4 stays at 4, so the last code is
				// sent again.
				if(loadingIndex.get()<0){
					loadingIndex.set(0);
				}else if(loadingIndex.get()>=acCodeLiberayList.size()-1){
					loadingIndex.set(acCodeLiberayList.size()-1);
				}else{
					loadingIndex.set(loadingIndex.get()+1);
				}
				LogUtil.e("right===##"+loadingIndex.get());
				AcCodeLiberay acCodeLiberay = acCodeLiberayList.get(loadingIndex.get());
				RepeaterRequestEvent repeaterRequestEvent = new RepeaterRequestEvent();
				short[] liuSByte = XEncryptByteUtil.getInstance().getClientRequestUUID();
				repeaterRequestEvent.setClientRequestId(TLVParseUtils.getInstance().byteArrayToShort(liuSByte));
				repeaterRequestEvent.setRepeaterUuid(repeaterUUID);
				repeaterRequestEvent.setMac(mac);
				repeaterRequestEvent.setNewMouleIp(moduelIp);
				repeaterRequestEvent.setRequestUuid(RemoteUtils.getInstance().getUUID());
				short[] contrlCodeByte = convert2BusinessCodeByteX(acCodeLiberay.getCodeLibery(), liuSByte[0], liuSByte[1], true,false);
				if (contrlCodeByte != null&&contrlCodeByte.length>0) {
					closeProgressDialog(context);
					showProgressDialog(context, getString(R.string.t_Prompt), getString(R.string.t_sendctrlcode));

					//转义zhPacketByte
					Short[] toByte = XEncryptByteUtil.getInstance().replaceCharacterByte(XEncryptByteUtil.getInstance().toObjects(contrlCodeByte));
					LogUtil.e("转义后:"+TLVParseUtils.getInstance().toHexString(toByte));
					//加包头包尾
					Short[] addHFByte = XEncryptByteUtil.getInstance().addHeadAndFoot2Byte(toByte);
					LogUtil.e("加包头包尾后:"+TLVParseUtils.getInstance().toHexString(addHFByte));
					repeaterRequestEvent.setRequestData(XEncryptByteUtil.getInstance().toPrimitives(addHFByte));

					LogUtil.e("发送的码库codeList:"+acCodeLiberay.getCodeLibery()+"loadingIndex="+loadingIndex+"  codeId="+acCodeLiberay.getCodeId());
					repeaterRequestEvent.setRequestBusinessId(IRemoteConstant.request_business_send_atcontrolcode_new);
					listenerMap.put("30018",30018);
					EventBus.getDefault().post(repeaterRequestEvent);
					//当前选中的码库置空
					controlmode_text.setText("");
					controlmode_text_tip.setText(getString(R.string.v_choice_selectcode));
					controlmode_hideId.setText("");
					selectContronlCodeId = "";
					selectControlCodeArray = "";
					opt_mode = 1;
					updateTipUI();
				}else{
					ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.t_equorcode_notexist));
				}
			}else{
				ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.t_pls_choicebootcode));
			}
		}
	}
	/**
	 * Chooses the packet builder by deviceType; any type other than "AC", "TV" or "STB" gives
	 * null, which the callers report as a toast.
	 */
	private short[] convert2BusinessCodeByteX(String acCode, short ipbyte, short radombyte, boolean isFullMode,boolean isScence) {
		if (deviceType != null && "AC".equals(deviceType)) {
			return convert2BusinessCodeByteAC(acCode, ipbyte, radombyte, isFullMode,isScence);
		} else if (deviceType != null && "TV".equals(deviceType)) {
			return convert2BusinessCodeByteTV(acCode, ipbyte, radombyte, isFullMode,isScence);
		} else if (deviceType != null && "STB".equals(deviceType)) {
			return convert2BusinessCodeByteSTB(acCode, ipbyte, radombyte, isFullMode,isScence);
		} else {
			return null;
		}
	}
	/**
	 * Same dispatch as convert2BusinessCodeByteX, but to the builders used by testMore.
	 */
	private short[] convert2BusinessCodeByteXMore(String acCode, short ipbyte, short radombyte, boolean isFullMode,boolean isScence) {
		if (deviceType != null && "AC".equals(deviceType)) {
			return convert2BusinessCodeByteACMore(acCode, ipbyte, radombyte, isFullMode,isScence);
		} else if (deviceType != null && "TV".equals(deviceType)) {
			return convert2BusinessCodeByteTVMore(acCode, ipbyte, radombyte, isFullMode,isScence);
		} else if (deviceType != null && "STB".equals(deviceType)) {
			return convert2BusinessCodeByteSTBMore(acCode, ipbyte, radombyte, isFullMode,isScence);
		} else {
			return null;
		}
	}
	/**
	 * Builds the air-conditioner packet. The JSON array becomes shorts, a business header is
	 * added, and then the low 8 bits of a byte count are appended and the repeater frame is built
	 * around it. Parse errors, or values outside the short range, are logged and give null.
	 */
	private short[] convert2BusinessCodeByteAC(String acCode, short ipbyte, short radombyte, boolean isFullMode,boolean isScence) {
		try {
			JSONArray jsonArray = JsonUtils.getArray(acCode);
			short[] sendBytes = new short[jsonArray.length()];
			for (int i = 0; i < jsonArray.length(); i++) {
				Short intx = Short.valueOf(jsonArray.get(i).toString());
				sendBytes[i] = intx;
			}
			short[] businessBytes = new short[] { 0x19, 0x01, 0x02, 0x01, 0x01, 0x01, 0x02 };
			sendBytes = TLVParseUtils.getInstance().convert2BussinessByte(sendBytes, businessBytes);
			// The checksum covers the payload with its header; it is appended as one extra
			// element, so the length is one more than the payload.
			short low8byte = TLVParseUtils.getInstance().countBytesReturnLow8byte(sendBytes);
			LogUtil.e("==业务sendPacket==" + TLVParseUtils.getInstance().toHexString(sendBytes));
			ByteOperatorVo byteOperatorVo = new ByteOperatorVo(1);
			byteOperatorVo.setByteData(sendBytes);
			byteOperatorVo.addArrayBytes(new short[] { low8byte });
			byteOperatorVo.setLen(sendBytes.length + 1);
			// isFullMode and isScence come through unchanged; every caller here passes true and
			// false.
			ByteOperatorVo bb = TLVParseUtils.getInstance().builderSendControllCodeX(byteOperatorVo, ipbyte, radombyte, isFullMode,isScence);
			return bb.getByteData();
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}
		return null;
	}
	/**
	 * Same steps as convert2BusinessCodeByteAC with a different header. Each value is cut to a
	 * signed byte first, so 200 becomes -56 and 300 becomes 44.
	 */
	private short[] convert2BusinessCodeByteACMore(String acCode, short ipbyte, short radombyte, boolean isFullMode,boolean isScence) {
		try {
			JSONArray jsonArray = JsonUtils.getArray(acCode);
			short[] sendBytes = new short[jsonArray.length()];
			for (int i = 0; i < jsonArray.length(); i++) {
				Integer intx = Integer.parseInt(jsonArray.get(i).toString());
				sendBytes[i] = (short)intx.byteValue();
			}
			short[] businessBytes = new short[] { 0x14, 0x03, 0x02, 0x01, 0x01, 0x01, 0x02 };
			sendBytes = TLVParseUtils.getInstance().convert2BussinessByte(sendBytes, businessBytes);
			short low8byte = TLVParseUtils.getInstance().countBytesReturnLow8byte(sendBytes);
			LogUtil.e("==业务sendPacket==" + TLVParseUtils.getInstance().toHexString(sendBytes));
			ByteOperatorVo byteOperatorVo = new ByteOperatorVo(1);
			byteOperatorVo.setByteData(sendBytes);
			byteOperatorVo.addArrayBytes(new short[] { low8byte });
			byteOperatorVo.setLen(sendBytes.length + 1);
			ByteOperatorVo bb = TLVParseUtils.getInstance().builderSendControllCodeX(byteOperatorVo, ipbyte, radombyte, isFullMode,isScence);
			return bb.getByteData();
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}
		return null;
	}
	/**
	 * Television packet: the code array is wrapped by convert2BussinessByteTV with a type value
	 * and two extra values, then given a checksum and framed as in the AC builder.
	 */
	private short[] convert2BusinessCodeByteTV(String acCode, short ipbyte, short radombyte, boolean isFullMode,boolean isScence) {
		try {
			JSONArray jsonArray = JsonUtils.getArray(acCode);
			short[] codebytes = new short[jsonArray.length()];
			for (int i = 0; i < jsonArray.length(); i++) {
				Short intx = Short.valueOf(jsonArray.get(i).toString());
				codebytes[i] = intx;
			}
			//电视通用业务
			int[] businessBytes2 = new int[] { 0x03, 0x24 };
			short[] busByte = TLVParseUtils.getInstance().convert2BussinessByteTV(codebytes, 0x0b, businessBytes2);
			short low8byte = TLVParseUtils.getInstance().countBytesReturnLow8byte(busByte);
			LogUtil.e("==业务sendPacket==" + TLVParseUtils.getInstance().toHexString(busByte));
			ByteOperatorVo byteOperatorVo = new ByteOperatorVo(1);
			byteOperatorVo.setByteData(busByte);
			byteOperatorVo.addArrayBytes(new short[] { low8byte });
			byteOperatorVo.setLen(busByte.length + 1);
			ByteOperatorVo bb = TLVParseUtils.getInstance().builderSendControllCodeX(byteOperatorVo, ipbyte, radombyte, isFullMode,isScence);
			return bb.getByteData();
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}
		return null;
	}
	/**
	 * Same as convert2BusinessCodeByteTV, with the type value and extra values used by testMore.
	 */
	private short[] convert2BusinessCodeByteTVMore(String acCode, short ipbyte, short radombyte, boolean isFullMode,boolean isScence) {
		try {
			JSONArray jsonArray = JsonUtils.getArray(acCode);
			short[] codebytes = new short[jsonArray.length()];
			for (int i = 0; i < jsonArray.length(); i++) {
				Short intx = Short.valueOf(jsonArray.get(i).toString());
				codebytes[i] = intx;
			}
			//电视通用业务
			int[] businessBytes2 = new int[] { 0x1c, 0x20 };
			short[] busByte = TLVParseUtils.getInstance().convert2BussinessByteTV(codebytes, 0x09, businessBytes2);
			short low8byte = TLVParseUtils.getInstance().countBytesReturnLow8byte(busByte);
			LogUtil.e("==业务sendPacket==" + TLVParseUtils.getInstance().toHexString(busByte));
			ByteOperatorVo byteOperatorVo = new ByteOperatorVo(1);
			byteOperatorVo.setByteData(busByte);
			byteOperatorVo.addArrayBytes(new short[] { low8byte });
			byteOperatorVo.setLen(busByte.length + 1);
			ByteOperatorVo bb = TLVParseUtils.getInstance().builderSendControllCodeX(byteOperatorVo, ipbyte, radombyte, isFullMode,isScence);
			return bb.getByteData();
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}
		return null;
	}
	/**
	 * Set-top-box packet built through convert2BussinessByteSTB, then given a checksum and framed
	 * as in the other builders.
	 */
	private short[] convert2BusinessCodeByteSTB(String acCode, short ipbyte, short radombyte, boolean isFullMode,boolean isScence) {
		try {
			JSONArray jsonArray = JsonUtils.getArray(acCode);
			short[] codebytes = new short[jsonArray.length()];
			for (int i = 0; i < jsonArray.length(); i++) {
				Short intx = Short.valueOf(jsonArray.get(i).toString());
				codebytes[i] = intx;
			}
			//机顶盒通用业务
			int[] businessBytes2 = new int[] {0x26, 0x1f };
			short[] busByte = TLVParseUtils.getInstance().convert2BussinessByteSTB(codebytes, 0x01, businessBytes2);
			short low8byte = TLVParseUtils.getInstance().countBytesReturnLow8byte(busByte);
			LogUtil.e("==业务sendPacket==" + TLVParseUtils.getInstance().toHexString(busByte));
			ByteOperatorVo byteOperatorVo = new ByteOperatorVo(1);
			byteOperatorVo.setByteData(busByte);
			byteOperatorVo.addArrayBytes(new short[] { low8byte });
			byteOperatorVo.setLen(busByte.length + 1);
			ByteOperatorVo bb = TLVParseUtils.getInstance().builderSendControllCodeX(byteOperatorVo, ipbyte, radombyte, isFullMode,isScence);
			return bb.getByteData();
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}
		return null;
	}
	/**
	 * Same as convert2BusinessCodeByteSTB, with the values used by testMore.
	 */
	private short[] convert2BusinessCodeByteSTBMore(String acCode, short ipbyte, short radombyte, boolean isFullMode,boolean isScence) {
		try {
			JSONArray jsonArray = JsonUtils.getArray(acCode);
			short[] codebytes = new short[jsonArray.length()];
			for (int i = 0; i < jsonArray.length(); i++) {
				Short intx = Short.valueOf(jsonArray.get(i).toString());
				codebytes[i] = intx;
			}
			//机顶盒通用业务
			int[] businessBytes2 = new int[] {0x4a,0x22 };
			short[] busByte = TLVParseUtils.getInstance().convert2BussinessByteSTB(codebytes, 0x25, businessBytes2);
			short low8byte = TLVParseUtils.getInstance().countBytesReturnLow8byte(busByte);
			LogUtil.e("==业务sendPacket==" + TLVParseUtils.getInstance().toHexString(busByte));
			ByteOperatorVo byteOperatorVo = new ByteOperatorVo(1);
			byteOperatorVo.setByteData(busByte);
			byteOperatorVo.addArrayBytes(new short[] { low8byte });
			byteOperatorVo.setLen(busByte.length + 1);
			ByteOperatorVo bb = TLVParseUtils.getInstance().builderSendControllCodeX(byteOperatorVo, ipbyte, radombyte, isFullMode,isScence);
			return bb.getByteData();
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}
		return null;
	}
	/**
	 * 监听服务返回的数据
	 */
	@Subscriber
	public void onAsyncTaskResult(RepeaterResponseEvent event) {
		if (event != null && (event.getRequestBusinessId() == IRemoteConstant.request_business_send_atcontrolcode_new || event.getRequestBusinessId() == IRemoteConstant.request_business_set_repeater_studymode_choicecontrlcodeactivity || event.getRequestBusinessId() == IRemoteConstant.request_business_set_repeater_readcodemode_choicecontrlcodeactivity || event.getRequestBusinessId() == IRemoteConstant.request_business_send_atcontrolcode_new_more || !isListenerEvent(event.getRequestBusinessId()))) {
			// Clears the awaited-reply entry keyed by the decimal text of the business id, then
			// closes any open dialog.
			listenerMap.remove(String.valueOf(event.getRequestBusinessId()));
			handler.sendEmptyMessage(111);
			LogUtil.e(" 接收请求  " + event.toString());
			closeProgressDialog(context);
			closeMessageDialog();
			switch (event.getRequestBusinessId()) {
            case IRemoteConstant.request_business_set_repeater_studymode_choicecontrlcodeactivity:
				ResultCheckVo resultCheckVoX = TLVParseUtils.getInstance().getSocketResult((short[]) event.getResponseData(), event.getResponseDataLen(), event.getResponseCode(), event.getResponseMessage() + ":" + event.getConnectStatus().getConnectStatusStr());
				// Study mode counts as entered only when the response code is 1 and tag1 is 0.
				// Message 3 then starts read-code mode, and any other result shows the status and
				// message 4.
				if (resultCheckVoX != null && resultCheckVoX.getResponseCode() == 1 && resultCheckVoX.getTag1()==0) {
					ToastUtil.getInstance().showToast(this, getString(R.string.t_cmdmode_success));
					handler.sendEmptyMessage(3);
				} else {
					ToastUtil.getInstance().showToast(this, event.getResponseMessage() + ":" + event.getConnectStatus().getConnectStatusStr());
					handler.sendEmptyMessage(4);
				}
				break;
			case IRemoteConstant.request_business_set_repeater_readcodemode_choicecontrlcodeactivity:
				ResultCheckVo resultCheckVoX2 = TLVParseUtils.getInstance().getSocketResult((short[]) event.getResponseData(), event.getResponseDataLen(), event.getResponseCode(), event.getResponseMessage() + ":" + event.getConnectStatus().getConnectStatusStr());
				LogUtil.e("resultCheckVoX===" + resultCheckVoX2);
				// The captured code counts only when the response code is 1, cmd is 2 and subCmd
				// is 3. The raw response array is handed to message 5 for extraction.
				if (resultCheckVoX2 != null && resultCheckVoX2.getResponseCode() == 1 && resultCheckVoX2.getCmd() == 2 && resultCheckVoX2.getSubCmd() == 3) {
					Message msg = handler.obtainMessage();
					msg.what=5;
					msg.obj = event.getResponseData();
					handler.sendMessage(msg);
				} else {
					ToastUtil.getInstance().showToast(this, event.getResponseMessage() + ":" + event.getConnectStatus().getConnectStatusStr());
					handler.sendEmptyMessage(6);
				}
				break;
			case IRemoteConstant.request_business_send_atcontrolcode_new:
				ResultCheckVo resultCheckVoX3 = TLVParseUtils.getInstance().getSocketResult((short[]) event.getResponseData(), event.getResponseDataLen(), event.getResponseCode(), event.getResponseMessage() + ":" + event.getConnectStatus().getConnectStatusStr());
				// The repeater accepted the test code when the response code is 1 and tag1 is 0;
				// otherwise the connection status is shown.
				if (resultCheckVoX3 != null && resultCheckVoX3.getResponseCode() == 1 && resultCheckVoX3.getTag1()==0) {
					ToastUtil.getInstance().showToast(this, getString(R.string.t_opt_success));
				} else {
					ToastUtil.getInstance().showToast(this, event.getResponseMessage() + ":" + event.getConnectStatus().getConnectStatusStr());
				}
				break;
			case IRemoteConstant.request_business_send_atcontrolcode_new_more:
				ResultCheckVo resultCheckVoX4 = TLVParseUtils.getInstance().getSocketResult((short[]) event.getResponseData(), event.getResponseDataLen(), event.getResponseCode(), event.getResponseMessage() + ":" + event.getConnectStatus().getConnectStatusStr());
				// Same acceptance rule for the "More" test reply.
				if (resultCheckVoX4 != null && resultCheckVoX4.getResponseCode() == 1 && resultCheckVoX4.getTag1()==0) {
					ToastUtil.getInstance().showToast(this, getString(R.string.t_opt_success));
				} else {
					ToastUtil.getInstance().showToast(this, event.getResponseMessage() + ":" + event.getConnectStatus().getConnectStatusStr());
				}
				break;
			}
		}

	}
	/**
	 * Shows a one-based position against the list size, for example index 4 of 10 gives "5/10".
	 */
	private void updateTipUI(){
		smarkconfig_progress_tip.setText(""+(loadingIndex.get()+1)+"/"+acCodeLiberayList.size());
	}
	@Override
	protected void onStop() {
		super.onStop();
		LogUtil.e(getClass().getSimpleName(), "--->onStop() unregister ");
		// Releases the screen lock whenever the activity leaves the screen.
		if (mWakeLock != null && mWakeLock.isHeld()) {
			mWakeLock.release();
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with register in onCreate; onStart and onStop only log and take or release the
		// wake lock.
		EventBus.getDefault().unregister(this);
		try{
			// Turning off reference counting lets a single release free the lock however many
			// times it was acquired; any exception is only logged.
			if (mWakeLock != null) {
				mWakeLock.setReferenceCounted(false);
				mWakeLock.release();
				mWakeLock=null;
			}
		}catch(Exception e){
			LogUtil.e(Log.getStackTraceString(e));
		}
	}
	@Override
	protected void onStart() {
		super.onStart();
		LogUtil.e(getClass().getSimpleName(), "--->onStart() register ");
		// Takes the lock again on return, but only if it is not already held.
		if (mWakeLock != null && !mWakeLock.isHeld()) {
			mWakeLock.acquire();
		}
	}
	@Override
	public void finish() {
		super.finish();
		hideKeyBoard(getWindow().getDecorView());//隐藏输入法
		// Pending messages and callbacks are cleared 600 ms after finishing, which still leaves
		// time for the tab-change post queued at 500 ms.
		if (handler!=null) {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					LogUtil.e(getClass().getSimpleName()+" on finish() > remoteCallBackAndMessages ");
					handler.removeCallbacksAndMessages(null);
				}
			}, 600);
		}
	}
	@SuppressWarnings("unchecked")
	private ArrayList<BaseVo> filledSortData(ArrayList<BaseVo> dataList){
		ArrayList<BaseVo> dataListNew = new ArrayList<BaseVo>();
		for(BaseVo item:dataList){
			//汉字转换成拼音
			String sortString = characterParser.getSelling(item.getKeyText()).substring(0, 1).toUpperCase();
			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				item.setSortLetters(sortString.toUpperCase());
			} else {
				item.setSortLetters("#");
			}
			dataListNew.add(item);
			LogUtil.e("filledSortData   "+item);
		}
		return dataListNew;
	}
	/**
	 * Orders by sort letter with "@" first and "#" last. For example, "B" against "#" gives -1,
	 * and "C" against "A" gives a positive value.
	 */
	public class PinyinComparator implements Comparator<BaseVo> {
		@Override
		public int compare(BaseVo o1, BaseVo o2) {
			// Equal letters compare as 0, so names with the same initial keep their input order
			// after the stable sort.
			if (o1.getSortLetters().equals(o2.getSortLetters())) {
				return 0;
			} else if (o1.getSortLetters().equals("@") || o2.getSortLetters().equals("#")) {
				return -1;
			} else if (o1.getSortLetters().equals("#") || o2.getSortLetters().equals("@")) {
				return 1;
			} else {
				return o1.getSortLetters().compareTo(o2.getSortLetters());
			}
		}
	}

	/**
	 * Replaces the HTML links in the tip text so a tap starts the learn chain instead of opening a
	 * browser.
	 */
	private class MyURLSpan extends ClickableSpan {
		private String url;
		public MyURLSpan(String url) {
			this.url = url;
		}

		@Override
		public void onClick(View arg0) {
			LogUtil.e("###########MyURLSpan#############");
			// Learning needs a manufacturer and a downloaded code list; otherwise the user is
			// asked to choose a manufacturer first.
			if(manufacturer_hideId.getText()!=null&&!"".equalsIgnoreCase(manufacturer_hideId.getText().toString())&&acCodeLiberayList.size()>0){
				doSetRepeaterInStudyMode();
			}else{
				showMessageDialog(context, getString(R.string.t_Prompt), getString(R.string.v_choice_equmanufacturers));
			}
		}
	}
	
	/**
	 * 打印一下调试的参数
	 */
	private void viewActivityParames(){
		LogUtil.e(toString());
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean returnVal = false;
		// The menu key logs the current selection state through toString and consumes the key.
		if(keyCode==KeyEvent.KEYCODE_MENU){
			viewActivityParames();
			returnVal = true;
		} else {
			returnVal = super.onKeyDown(keyCode, event);
		}
		return returnVal;
	}

	@Override
	public String toString() {
		return "ChoiceContrlCodeActivityN{" +
				"selectContronlCodeId='" + selectContronlCodeId + '\'' +
				", opt_mode=" + opt_mode +
				", deviceType='" + deviceType + '\'' +
				", moduelIp='" + moduelIp + '\'' +
				", wifiSsId='" + wifiSsId + '\'' +
				", mac='" + mac + '\'' +
				", repeaterUUID='" + repeaterUUID + '\'' +
				", isFirstSetting='" + isFirstSetting + '\'' +
				", repeaterName='" + repeaterName + '\'' +
				", equmentName='" + equmentName + '\'' +
				", selectControlCodeArray='" + selectControlCodeArray + '\'' +
				", productorid='" + productorid + '\'' +
				", controlmodeid='" + controlmodeid + '\'' +
				", codeindex=" + codeindex +
				", codeid='" + codeid + '\'' +
				'}';
	}
}
