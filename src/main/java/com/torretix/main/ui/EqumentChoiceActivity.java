/*
 * Shows the devices stored for the logged-in user name and opens a matching control-selection
 * screen when one is tapped. initData wires an EqumentChoiceAdapter to electricalList and calls
 * getEqumentList, which passes a task reading ElectricalDaoImpl to a KstThreadO thread; the result
 * comes back to the WeakHandlerO hander as a message, and the 99200 case replaces electricalList
 * and refreshes the adapter. A tap picks the target activity from the pair of major type and
 * electrical type, passes the electrical, control and repeater ids with sceneFlag "1", and this
 * screen then finishes whichever branch ran.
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

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class EqumentChoiceActivity extends BaseActivity {

	private Context context;
	private TextView image_fragment_top_back;// 返回图标
	private TextView textview_fragment_top_name;// 标题
	private TextView textview_fragment_right_name;// 右上角名称

	/** 装载设备列表 */
	private List<Electrical> electricalList = null;
	/** 显示设备列表数据 */
	private ListView listView = null;

	private int currentpage = 1;
	/** 分页加载的总页数 */
	private int totalpage;
	/** 设备adapter */
	private EqumentChoiceAdapter equmentChoiceAdapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.equment_list);
		BaseApplication.getInstance().addActivity(this);
		// 实例化数据
		context = EqumentChoiceActivity.this;
		initView();
		initData();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Handles Back itself: finishes with the same slide animation as the title back text and
	 * returns true so the default Back handling does not run as well; every other key goes to the
	 * superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			this.overridePendingTransition(R.anim.text_slide_in_right, R.anim.text_slide_out_left);
			result = true;
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}
	
	/**
	 * The title bar views are only looked up here; initData sets their text, visibility and
	 * listener, so it must run after this.
	 */
	public void initView() {
		listView = (ListView) findViewById(R.id.equment_list_em);
		// -------------titlebar--------------------------------
		image_fragment_top_back = (TextView) findViewById(R.id.image_fragment_top_back);
		textview_fragment_top_name = (TextView) findViewById(R.id.textview_fragment_top_name);
		textview_fragment_right_name = (TextView) findViewById(R.id.textview_fragment_right_name);
	}

	/**
	 * electricalList starts as a new empty list and the adapter is built over it before the load
	 * starts; the adapter is attached right after getEqumentList returns, and the loaded rows
	 * arrive later through hander.
	 */
	public void initData() {
		electricalList = new ArrayList<Electrical>();
		equmentChoiceAdapter = new EqumentChoiceAdapter(EqumentChoiceActivity.this, R.layout.equment_list_item,
				electricalList);
		// 获取默认缺省页的设备类型
		getEqumentList(currentpage, true);
		listView.setAdapter(equmentChoiceAdapter);
		// 点击设备，跳转到对应的控制界面
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Reads from electricalList, the list the 99200 case last passed to the adapter's
				// refresh.
				Electrical electrical = electricalList.get(position);
				// 添加需要的设备，跳到新的Activity.
				Intent intent = null;
				String majortype = electrical.getMajortype();
				String derviceType = electrical.getElectricalType();
				// The infrared branches compare the type with three IRemoteConstant keys; only
				// this first target also gets FLAG_ACTIVITY_CLEAR_TOP, the others get
				// FLAG_ACTIVITY_NEW_TASK alone.
				if ("infrared".equals(majortype) && IRemoteConstant.derviceType_ac_key.equals(derviceType)) {
					intent = new Intent(EqumentChoiceActivity.this, ChooseAirControlActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("electricaluuId", electrical.getElectricaluuId());
					intent.putExtra("controluuId", electrical.getControluuId());
					intent.putExtra("repeateruuId", electrical.getRepeateruuId());
					intent.putExtra("sceneFlag", "1");
					startActivity(intent);
				} else if ("infrared".equals(majortype)
						&& IRemoteConstant.derviceType_tv_key.equals(derviceType)) {
					intent = new Intent(EqumentChoiceActivity.this, ChooseTVControlActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("electricaluuId", electrical.getElectricaluuId());
					intent.putExtra("controluuId", electrical.getControluuId());
					intent.putExtra("repeateruuId", electrical.getRepeateruuId());
					intent.putExtra("sceneFlag", "1");
					startActivity(intent);
				} else if ("infrared".equals(majortype)
						&& IRemoteConstant.derviceType_stb_key.equals(derviceType)) {
					intent = new Intent(EqumentChoiceActivity.this, ChooseSTBControlActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("electricaluuId", electrical.getElectricaluuId());
					intent.putExtra("controluuId", electrical.getControluuId());
					intent.putExtra("repeateruuId", electrical.getRepeateruuId());
					intent.putExtra("sceneFlag", "1");
					startActivity(intent);
				} else if ("zWave".equals(majortype)
						&& IRemoteConstant.derviceType_doorlock_key5.equals(derviceType)) {
					intent = new Intent(EqumentChoiceActivity.this, ChooseZwareControlActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("electricaluuId", electrical.getElectricaluuId());
					intent.putExtra("controluuId", electrical.getControluuId());
					intent.putExtra("repeateruuId", electrical.getRepeateruuId());
					intent.putExtra("sceneFlag", "1");
					startActivity(intent);
				} else if ("zWave".equals(majortype)
						&& IRemoteConstant.derviceType_switch_key7.equals(derviceType)) {
					intent = new Intent(EqumentChoiceActivity.this, ChooseSwitchControl1Activity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("electricaluuId", electrical.getElectricaluuId());
					intent.putExtra("controluuId", electrical.getControluuId());
					intent.putExtra("repeateruuId", electrical.getRepeateruuId());
					intent.putExtra("sceneFlag", "1");
					startActivity(intent);
				} else if ("zWave".equals(majortype)
						&& IRemoteConstant.derviceType_switch_key8.equals(derviceType)) {
					intent = new Intent(EqumentChoiceActivity.this, ChooseSwitchControl2Activity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("electricaluuId", electrical.getElectricaluuId());
					intent.putExtra("controluuId", electrical.getControluuId());
					intent.putExtra("repeateruuId", electrical.getRepeateruuId());
					intent.putExtra("sceneFlag", "1");
					startActivity(intent);
				} else if ("zWave".equals(majortype)
						&& IRemoteConstant.derviceType_switch_key9.equals(derviceType)) {
					intent = new Intent(EqumentChoiceActivity.this, ChooseSwitchControl3Activity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("electricaluuId", electrical.getElectricaluuId());
					intent.putExtra("controluuId", electrical.getControluuId());
					intent.putExtra("repeateruuId", electrical.getRepeateruuId());
					intent.putExtra("sceneFlag", "1");
					startActivity(intent);
				} else if ("zWave".equals(majortype)
						&& IRemoteConstant.derviceType_socket_key11.equals(derviceType)) {
					intent = new Intent(EqumentChoiceActivity.this, ChooseScoketControlActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("electricaluuId", electrical.getElectricaluuId());
					intent.putExtra("controluuId", electrical.getControluuId());
					intent.putExtra("repeateruuId", electrical.getRepeateruuId());
					intent.putExtra("sceneFlag", "1");
					startActivity(intent);
				} else if ("zWave".equals(majortype)
						&& IRemoteConstant.deviceType_socket_key12.equals(derviceType)) {
					intent = new Intent(EqumentChoiceActivity.this, ChooseMacArmControlActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("electricaluuId", electrical.getElectricaluuId());
					intent.putExtra("controluuId", electrical.getControluuId());
					intent.putExtra("repeateruuId", electrical.getRepeateruuId());
					intent.putExtra("sceneFlag", "1");
					startActivity(intent);
				} else if ("zWave".equals(majortype)
						&& IRemoteConstant.deviceType_wincurtain_key13.equals(derviceType)) {
					intent = new Intent(EqumentChoiceActivity.this, ChooseWinCurtainControlActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("electricaluuId", electrical.getElectricaluuId());
					intent.putExtra("controluuId", electrical.getControluuId());
					intent.putExtra("repeateruuId", electrical.getRepeateruuId());
					intent.putExtra("sceneFlag", "1");
					startActivity(intent);
				} else if ("zWave".equals(majortype)
						&& IRemoteConstant.deviceType_zwave_air_key14.equals(derviceType)) {
					intent = new Intent(EqumentChoiceActivity.this, ChooseThermostatControlActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("electricaluuId", electrical.getElectricaluuId());
					intent.putExtra("controluuId", electrical.getControluuId());
					intent.putExtra("repeateruuId", electrical.getRepeateruuId());
					intent.putExtra("sceneFlag", "1");
					startActivity(intent);
				} else {
					ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.v_notsupoort_addequ));
				}
				// Runs after every branch, so this picker closes whether or not a target was
				// started.
				finish();
				EqumentChoiceActivity.this.overridePendingTransition(R.anim.text_slide_in_right, R.anim.text_slide_out_left);
			}
		});
		textview_fragment_top_name.setText(getString(R.string.v_equ_list));
		textview_fragment_right_name.setVisibility(View.INVISIBLE);
		image_fragment_top_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				finish();
				EqumentChoiceActivity.this.overridePendingTransition(R.anim.text_slide_in_right, R.anim.text_slide_out_left);
			}
		});
	}

	/**
	 * Clears the list and starts a KstThreadO whose task queries devices by the saved user name;
	 * update() is empty, so results reach the screen only as hander messages. Inside getObject the
	 * local electricalList shadows the field, which stays untouched until the message is handled.
	 */
	private void getEqumentList(final int currentpage, final boolean isrefreshui) {
		electricalList.clear();
		TaskItemO task = new TaskItemO(this);
		task.setListener(new TaskObjectListener() {
			@Override
			public <T> void update(T object) {
			}

			@Override
			public <T> T getObject() {
				if (context != null) {
					// 1.获取数据
					List<Electrical> electricalList = ElectricalDaoImpl
							.getInstance().findSceneListByAccout(SharedPreferencesUtils.getInstance().getUserName());
					// 没有数据
					if (electricalList == null) {
						// A null result sends 99400 and then 99200 is still sent with a null obj;
						// the 99200 case skips the refresh for null, so only the toast shows.
						hander.sendEmptyMessage(99400);
					}
					Message msg = hander.obtainMessage();
					msg.obj = electricalList;
					msg.what = 99200;
					hander.sendMessage(msg);
				}
				return null;
			}
		});
		Thread pAccountThread = new KstThreadO(task, hander);
		pAccountThread.start();
	}

	/**
	 * Built with this activity; when getWeakRefObject returns null a late message is only logged.
	 * The 99200 case replaces the list and refreshes only when it has rows, so an empty but
	 * non-null result shows neither a toast nor a refresh.
	 */
	Handler hander = new WeakHandlerO(this) {

		@Override
		public void handleMessage(Message msg) {
			if (getWeakRefObject() == null) {
				LogUtil.e("####finish   message=" + msg.toString());
				return;
			}
			int what = msg.what;
			switch (what) {
			case 99200:// 获取数据成功
				electricalList = (List<Electrical>) msg.obj;
				 if(electricalList != null && electricalList.size() > 0) {
					 reflushUI();
				 }
				break;
			case 99400:// 没有数据
				ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.v_no_equdata));
				break;
			}
		}
	};

	// 刷新UI
	private synchronized void reflushUI() {
		// Makes the list visible and hands electricalList to the adapter when it has rows; called
		// only from the 99200 case.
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
	 * Hides the keyboard, then 200 ms later clears whatever is queued on hander at that moment; a
	 * message sent after that still reaches handleMessage and its weak-reference check.
	 */
	@Override
	public void finish() {
		super.finish();
		hideKeyBoard(getWindow().getDecorView());
		if (hander != null) {
			hander.postDelayed(new Runnable() {
				@Override
				public void run() {
					LogUtil.e(getClass().getSimpleName() + " on finish() > remoteCallBackAndMessages ");
					hander.removeCallbacksAndMessages(null);
				}
			}, 200);
		}
	}
}
