/*
 * Shows a list of devices the user can pick for an association, loaded from the local DAO, and
 * sends each pick to a control-selection screen that matches the device. onCreate reads the
 * linkage and electricaluuId extras, builds the views, and then initData attaches an adapter to
 * the shared electricalList and starts a background load through getEqumentList. The load reports
 * back to the weak handler as message 99200 (the list) or 99400 (no data). On the UI thread the
 * handler stores the list into electricalList and refreshes the adapter. Every exit path goes
 * through the overridden finish, which hides the keyboard and, a second later, clears whatever the
 * handler still has queued.
 */
package com.torretix.main.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.torretix.main.BaseApplication;
import com.torretix.main.R;
import com.torretix.main.adapter.EqumentChoiceAdapter;
import com.torretix.main.bus.EventBus;
import com.torretix.main.bus.SelectAssoEqumentEvent;
import com.torretix.main.constant.IRemoteConstant;
import com.torretix.main.dao.ElectricalDaoImpl;
import com.torretix.main.domain.Electrical;
import com.torretix.main.kstTool.WeakHandlerO;
import com.torretix.main.task.KstThreadO;
import com.torretix.main.task.TaskItemO;
import com.torretix.main.task.TaskObjectListener;
import com.torretix.main.util.LogUtil;
import com.torretix.main.util.SharedPreferencesUtils;
import com.torretix.main.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Device picker screen; items open a control screen with sceneFlag "1" and then close this screen.
 */
public class AssoEqumentChoiceActivity extends BaseActivity {

	private TextView image_fragment_top_back;
	private TextView textview_fragment_top_name;
	private TextView textview_fragment_right_name;

	private Context context;

	/**
	 * Created over the empty list from initData; reflushUI later passes it the loaded list.
	 */
	private EqumentChoiceAdapter equmentChoiceAdapter = null;
	/**
	 * Replaced as a whole by the list carried in message 99200, so click positions index whatever
	 * the handler stored here last.
	 */
	private List<Electrical> electricalList = null;
	private ListView listView = null;
	/**
	 * Page number passed to getEqumentList when the screen starts; it begins at 1.
	 */
	private int currentpage = 1;
	private int totalpage;
	/**
	 * Both come from the launching Intent and stay null when the extra is absent. linkage is
	 * passed on unchanged to every control screen, and electricaluuId is a parameter of the DAO
	 * query.
	 */
	private String linkage = null;
	private String electricaluuId = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.equment_list);
		BaseApplication.getInstance().addActivity(this);
		context = this;
		if (getIntent() != null) {
			linkage = getIntent().getStringExtra("linkage");
			electricaluuId = getIntent().getStringExtra("electricaluuId");
		}
		LogUtil.e("linkage===" + linkage + "  electricaluuId="
				+ electricaluuId);
		initView();
		initData();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
	}

	/**
	 * Consumes the back key by returning true and closes with the same slide animation as the top
	 * back button; every other key goes to the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean returnValue = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			returnValue = true;
			finish();
			this.overridePendingTransition(R.anim.text_slide_in_right,
					R.anim.text_slide_out_left);
		} else {
			returnValue = super.onKeyDown(keyCode, event);
		}
		return returnValue;

	}

	public void initView() {
		listView = (ListView) this.findViewById(R.id.equment_list_em);
		image_fragment_top_back = (TextView) this
				.findViewById(R.id.image_fragment_top_back);
		textview_fragment_top_name = (TextView) this
				.findViewById(R.id.textview_fragment_top_name);
		textview_fragment_right_name = (TextView) this
				.findViewById(R.id.textview_fragment_right_name);
	}

	public void initData() {

		// The adapter starts over this empty list, and data arrives only when message 99200 is
		// handled, so the list is blank until then.
		electricalList = new ArrayList<Electrical>();

		equmentChoiceAdapter = new EqumentChoiceAdapter(this,
				R.layout.equment_list_item, electricalList);

		// Starts the load before the adapter is set; this is fine because results are delivered
		// later through the handler on the UI thread.
		getEqumentList(currentpage, true);

		listView.setAdapter(equmentChoiceAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The selection event is posted before the type check, so listeners receive it
				// even for sensor types that open nothing and for unsupported types.
				EventBus.getDefault().post(new SelectAssoEqumentEvent());
				Electrical electricalX = electricalList.get(position);
				String electricalType = electricalX.getElectricalType();
				String majortype = electricalX.getMajortype();
				// Dispatch uses the pair of majortype and electricalType. "infrared" with the AC,
				// TV or set-top box constant, or "zWave" with the lock, switch, socket, security,
				// alarm, curtain, thermostat or SOS constant, each opens its own control screen.
				// For example, majortype "zWave" with electricalType equal to
				// derviceType_switch_key8 opens ChooseSwitchControl2Activity.
				if ("infrared".equals(majortype)
						&& IRemoteConstant.derviceType_ac_key
								.equals(electricalType)) {
					Intent intent = new Intent(AssoEqumentChoiceActivity.this,
							ChooseAirControlActivity.class);// 空调红外
					// Every launched screen receives the same five extras: the device's
					// electrical, control and repeater uuids, sceneFlag "1", and the linkage
					// passed into this screen.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("electricaluuId",
							electricalX.getElectricaluuId());
					intent.putExtra("controluuId", electricalX.getControluuId());
					intent.putExtra("repeateruuId",
							electricalX.getRepeateruuId());
					intent.putExtra("sceneFlag", "1");
					intent.putExtra("linkage", linkage);
					startActivity(intent);
				} else if ("infrared".equals(majortype)
						&& IRemoteConstant.derviceType_tv_key
								.equals(electricalType)) {
					Intent intent = new Intent(AssoEqumentChoiceActivity.this,
							ChooseTVControlActivity.class);// 电视红外
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("electricaluuId",
							electricalX.getElectricaluuId());
					intent.putExtra("controluuId", electricalX.getControluuId());
					intent.putExtra("repeateruuId",
							electricalX.getRepeateruuId());
					intent.putExtra("sceneFlag", "1");
					intent.putExtra("linkage", linkage);
					startActivity(intent);
				} else if ("infrared".equals(majortype)
						&& IRemoteConstant.derviceType_stb_key
								.equals(electricalType)) {
					Intent intent = new Intent(AssoEqumentChoiceActivity.this,
							ChooseSTBControlActivity.class);// 机顶盒红外
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("electricaluuId",
							electricalX.getElectricaluuId());
					intent.putExtra("controluuId", electricalX.getControluuId());
					intent.putExtra("repeateruuId",
							electricalX.getRepeateruuId());
					intent.putExtra("sceneFlag", "1");
					intent.putExtra("linkage", linkage);
					startActivity(intent);
				} else if ("zWave".equals(majortype)
						&& IRemoteConstant.derviceType_doorlock_key5
								.equals(electricalType)) {
					Intent intent = new Intent(AssoEqumentChoiceActivity.this,
							ChooseZwareControlActivity.class);// 门锁
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("electricaluuId",
							electricalX.getElectricaluuId());
					intent.putExtra("controluuId", electricalX.getControluuId());
					intent.putExtra("repeateruuId",
							electricalX.getRepeateruuId());
					intent.putExtra("sceneFlag", "1");
					intent.putExtra("linkage", linkage);
					startActivity(intent);
				} else if ("zWave".equals(majortype)
						&& IRemoteConstant.derviceType_switch_key7
								.equals(electricalType)) {
					Intent intent = new Intent(AssoEqumentChoiceActivity.this,
							ChooseSwitchControl1Activity.class);// 一位开关
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("electricaluuId",
							electricalX.getElectricaluuId());
					intent.putExtra("controluuId", electricalX.getControluuId());
					intent.putExtra("repeateruuId",
							electricalX.getRepeateruuId());
					intent.putExtra("sceneFlag", "1");
					intent.putExtra("linkage", linkage);
					startActivity(intent);
				} else if ("zWave".equals(majortype)
						&& IRemoteConstant.derviceType_switch_key8
								.equals(electricalType)) {
					Intent intent = new Intent(AssoEqumentChoiceActivity.this,
							ChooseSwitchControl2Activity.class);// 二位开关
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("electricaluuId",
							electricalX.getElectricaluuId());
					intent.putExtra("controluuId", electricalX.getControluuId());
					intent.putExtra("repeateruuId",
							electricalX.getRepeateruuId());
					intent.putExtra("sceneFlag", "1");
					intent.putExtra("linkage", linkage);
					startActivity(intent);
				} else if ("zWave".equals(majortype)
						&& IRemoteConstant.derviceType_switch_key9
								.equals(electricalType)) {
					Intent intent = new Intent(AssoEqumentChoiceActivity.this,
							ChooseSwitchControl3Activity.class);// 三位开关
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("electricaluuId",
							electricalX.getElectricaluuId());
					intent.putExtra("controluuId", electricalX.getControluuId());
					intent.putExtra("repeateruuId",
							electricalX.getRepeateruuId());
					intent.putExtra("sceneFlag", "1");
					intent.putExtra("linkage", linkage);
					startActivity(intent);
				} else if ("zWave".equals(majortype)
						&& IRemoteConstant.derviceType_socket_key11
								.equals(electricalType)) {
					Intent intent = new Intent(AssoEqumentChoiceActivity.this,
							ChooseScoketControlActivity.class);// 插座
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("electricaluuId",
							electricalX.getElectricaluuId());
					intent.putExtra("controluuId", electricalX.getControluuId());
					intent.putExtra("repeateruuId",
							electricalX.getRepeateruuId());
					intent.putExtra("sceneFlag", "1");
					intent.putExtra("linkage", linkage);
					startActivity(intent);
				} else if ("zWave".equals(majortype)
						&& IRemoteConstant.deviceType_socket_key12
								.equals(electricalType)) {
					Intent intent = new Intent(AssoEqumentChoiceActivity.this,
							ChooseMacArmControlActivity.class);// z-wave安防
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("electricaluuId",
							electricalX.getElectricaluuId());
					intent.putExtra("controluuId", electricalX.getControluuId());
					intent.putExtra("repeateruuId",
							electricalX.getRepeateruuId());
					intent.putExtra("sceneFlag", "1");
					intent.putExtra("linkage", linkage);
					startActivity(intent);
				} else if ("zWave".equals(majortype)
						&& IRemoteConstant.derviceType_smoke_key1
								.equals(electricalType)) {
					// 烟雾 无事件
				} else if ("zWave".equals(majortype)
						&& IRemoteConstant.derviceType_leakage_key2
								.equals(electricalType)) {
					// 漏水传感器 无事件
				} else if ("zWave".equals(majortype)
						&& IRemoteConstant.derviceType_gas_key3
								.equals(electricalType)) {
					// 燃气 无事件
				} else if ("zWave".equals(majortype)
						&& IRemoteConstant.derviceType_magnetometer_key4
								.equals(electricalType)) {
					// 门磁 无事件
				} else if ("zWave".equals(majortype)
						&& IRemoteConstant.derviceType_mobile_key6
								.equals(electricalType)) {
					// 移动安防 无事件
				} else if ("zWave".equals(majortype)
						&& IRemoteConstant.derviceType_alarmer_key10
								.equals(electricalType)) {
					// The smoke, leakage, gas, door-sensor and mobile branches above launch
					// nothing and show no toast, but they still reach finish below.
					Intent intent = new Intent(AssoEqumentChoiceActivity.this,
							ChooseAlarmControlActivity.class);// 报警器
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("electricaluuId",
							electricalX.getElectricaluuId());
					intent.putExtra("controluuId", electricalX.getControluuId());
					intent.putExtra("repeateruuId",
							electricalX.getRepeateruuId());
					intent.putExtra("sceneFlag", "1");
					intent.putExtra("linkage", linkage);
					startActivity(intent);
				} else if ("zWave".equals(majortype)
						&& IRemoteConstant.deviceType_wincurtain_key13
								.equals(electricalType)) {
					Intent intent = new Intent(AssoEqumentChoiceActivity.this,
							ChooseWinCurtainControlActivity.class);// 窗帘机
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("electricaluuId",
							electricalX.getElectricaluuId());
					intent.putExtra("controluuId", electricalX.getControluuId());
					intent.putExtra("repeateruuId",
							electricalX.getRepeateruuId());
					intent.putExtra("sceneFlag", "1");
					intent.putExtra("linkage", linkage);
					startActivity(intent);
				} else if ("zWave".equals(majortype)
						&& IRemoteConstant.deviceType_zwave_air_key14
								.equals(electricalType)) {
					Intent intent = new Intent(AssoEqumentChoiceActivity.this,
							ChooseThermostatControlActivity.class);// 空调
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("electricaluuId",
							electricalX.getElectricaluuId());
					intent.putExtra("controluuId", electricalX.getControluuId());
					intent.putExtra("repeateruuId",
							electricalX.getRepeateruuId());
					intent.putExtra("sceneFlag", "1");
					intent.putExtra("linkage", linkage);
					startActivity(intent);
				} else if ("zWave".equals(majortype)
						&& IRemoteConstant.deviceType_zwave_sos_key16
								.equals(electricalType)) {
					Intent intent = new Intent(AssoEqumentChoiceActivity.this,
							ChooseSosAlarmControlActivity.class);// SOS
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("electricaluuId",
							electricalX.getElectricaluuId());
					intent.putExtra("controluuId", electricalX.getControluuId());
					intent.putExtra("repeateruuId",
							electricalX.getRepeateruuId());
					intent.putExtra("sceneFlag", "1");
					intent.putExtra("linkage", linkage);
					startActivity(intent);
				} else {
					// Reached for any other pair, including a null majortype or electricalType,
					// since each literal or constant is the receiver of equals.
					ToastUtil.getInstance().showToast(context,
							getString(R.string.v_notsupoort_addequ));
				}
				// Runs after every branch, so the picker closes whether a control screen opened,
				// nothing happened, or the unsupported toast was shown.
				finish();
				overridePendingTransition(R.anim.text_slide_in_right,
						R.anim.text_slide_out_left);
			}

		});

		textview_fragment_top_name.setText(getString(R.string.v_equ_list));
		// INVISIBLE rather than GONE keeps the right-hand slot's space in the title bar.
		textview_fragment_right_name.setVisibility(View.INVISIBLE);

		image_fragment_top_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.text_slide_in_right,
						R.anim.text_slide_out_left);
			}
		});
	}

	/**
	 * Formats the values as a bracketed, comma-separated list, with no comma after the last
	 * element. For example, {3, -1, 7} gives "[3,-1,7]", null gives "" and an empty array gives
	 * "[]".
	 */
	private String convertByte2String(short[] srcByte) {
		String srcString = "";
		if (srcByte == null) {
			return srcString;
		}
		StringBuffer returnBuffer = new StringBuffer();
		returnBuffer.append("[");
		for (int index = 0; index < srcByte.length; index++) {
			if (index != srcByte.length - 1) {
				returnBuffer.append(srcByte[index]).append(",");
			} else {
				returnBuffer.append(srcByte[index]);
			}
		}
		returnBuffer.append("]");
		srcString = returnBuffer.toString();
		return srcString;
	}

	private void getEqumentList(final int currentpage, final boolean isrefreshui) {
		// Empties the current list before loading; the handler later replaces the field with a new
		// list rather than refilling this one.
		electricalList.clear();
		// The listener's getObject always returns null, so results reach the UI only through the
		// messages it sends to hander.
		TaskItemO item = new TaskItemO<List<Electrical>>(this);
		item.setListener(new TaskObjectListener() {
			@Override
			public <T> T getObject() {
				if (context != null) {
					// This local list hides the field of the same name. It is queried with the
					// saved user name and the electricaluuId extra.
					List<Electrical> electricalList = ElectricalDaoImpl
							.getInstance().findAssoSceneListByExcludeuuid(
									SharedPreferencesUtils.getInstance()
											.getUserName(), electricaluuId
									);

					// On a null result, 99400 is sent and then 99200 still follows with a null
					// obj. The handler shows the no-data toast and then stores null into
					// electricalList without refreshing.
					if (electricalList == null) {
						hander.sendEmptyMessage(99400);
					}
					// obtainMessage reuses a pooled Message already targeted at hander, so
					// sendMessage delivers it to handleMessage below.
					Message msg = hander.obtainMessage();
					msg.obj = electricalList;
					msg.what = 99200;
					hander.sendMessage(msg);
				}
				return null;
			}

			@Override
			public <T> void update(T obj) {
			}
		});

		// The thread receives both the task item and hander, the same handler the listener posts
		// its results to.
		Thread pAccountThread = new KstThreadO(item, hander);
		pAccountThread.start();
	}

	Handler hander = new WeakHandlerO(this) {
		@Override
		public void handleMessage(Message msg) {
			// Once the weak reference no longer yields the activity, the message is only logged
			// and dropped.
			if (getWeakRefObject() == null) {
				LogUtil.e("####finish   message=" + msg.toString());
				return;
			}
			switch (msg.what) {
			case 99200: // device list loaded
				// Unchecked cast; for 99200, obj is always the DAO's List<Electrical> or null.
				electricalList = (List<Electrical>) msg.obj;
				// An empty but non-null result leaves the adapter as it was and shows no toast;
				// only a null from the DAO triggers the 99400 toast.
				if (electricalList != null && electricalList.size() > 0) {
					reflushUI();
				}
				break;
			case 99400: // no device data
				ToastUtil.getInstance().showToast(context,
						getString(R.string.v_no_equdata));
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Synchronized on the activity. It makes the list visible and passes the current
	 * electricalList to the adapter, repeating the size check so an empty list is never pushed.
	 */
	private synchronized void reflushUI() {
		listView.setVisibility(View.VISIBLE);
		LogUtil.e("reflushUI size  " + electricalList.size());
		if (electricalList.size() > 0) {
			equmentChoiceAdapter.refresh(electricalList);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * Overridden so that the back key, the top back button and item clicks all share this cleanup
	 * after the normal finish.
	 */
	public void finish() {
		super.finish();
		// Hides the soft keyboard for the decor view so it does not stay up while the screen
		// closes.
		hideKeyBoard(getWindow().getDecorView());
		if (hander != null) {
			// The clearing runs one second later through the same handler.
			// removeCallbacksAndMessages(null) drops every message and runnable still queued at
			// that moment, including a late 99200 or 99400 from the load thread.
			hander.postDelayed(new Runnable() {
				@Override
				public void run() {
					LogUtil.e(getClass().getSimpleName()
							+ " on finish() > remoteCallBackAndMessages ");
					hander.removeCallbacksAndMessages(null);
				}
			}, 1000);
		}
	}
}
