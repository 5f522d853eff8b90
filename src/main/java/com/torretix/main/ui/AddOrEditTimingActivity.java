/*
 * Lets the user pick an hour, minute and weekdays plus an action for one device, then stores a
 * timing record locally and pushes it to the device's gateway. The device and its gateway are
 * loaded from the uuid in the launching intent. The action arrives through the AddSceneEvent
 * subscribers. Saving converts the hour and weekday mask from the phone's timezone to the stored
 * system timezone, inserts a TimingEntity, and drives a chain of handler messages (3, then 1, then
 * 98 or 94, then 88 or 84) with event-bus round trips in between. A 10220 error opens a confirm
 * dialog whose sync ends in 488, 484 or the 7778 timeout; 50-second timeouts guard each wait.
 */
package com.torretix.main.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.torretix.main.BaseApplication;
import com.torretix.main.R;
import com.torretix.main.adapter.WheelTextAdapter;
import com.torretix.main.bus.AddSceneEvent;
import com.torretix.main.bus.EventBus;
import com.torretix.main.bus.LocalSyncDoneEvent;
import com.torretix.main.bus.LocalSyncEvent;
import com.torretix.main.bus.LocalSyncNotEvent;
import com.torretix.main.bus.LocalSyncTimingDoneEvent;
import com.torretix.main.bus.LocalSyncTimingEvent;
import com.torretix.main.bus.RepeaterRequestEvent;
import com.torretix.main.bus.TimingChangeEvent;
import com.torretix.main.constant.IRemoteConstant;
import com.torretix.main.dao.ElectricalDaoImpl;
import com.torretix.main.dao.LocalSyncEntityDaoImpl;
import com.torretix.main.dao.RepearterDaoImpl;
import com.torretix.main.dao.TimingEntityDaoImpl;
import com.torretix.main.domain.Electrical;
import com.torretix.main.domain.LocalSyncEntity;
import com.torretix.main.domain.Repeater;
import com.torretix.main.domain.TimingEntity;
import com.torretix.main.kstTool.KstDialogUtil;
import com.torretix.main.pojo.HanderTmpVo;
import com.torretix.main.tlv.TLVParseUtils;
import com.torretix.main.util.LogUtil;
import com.torretix.main.util.NetUtil;
import com.torretix.main.util.RemoteUtils;
import com.torretix.main.util.SharedPreferencesUtils;
import com.torretix.main.util.ToastUtil;
import com.torretix.main.util.XEncryptByteUtil;
import com.torretix.main.widget.TosGallery;
import com.torretix.main.widget.WheelView;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;

import org.simple.eventbus.Subscriber;

public class AddOrEditTimingActivity extends BaseActivity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {

	/**
	 * Assigned in onCreate after initView and before initData, because initData passes it to the
	 * wheel adapters.
	 */
	private Context context;

	private TextView image_fragment_top_back;// 返回
	private TextView textview_fragment_top_name;// 标题栏
	private TextView textview_fragment_right_name;// 保存

	private WheelView wheel_hour;// 小时
	private WheelView wheel_minute;// 分钟
	private WheelView wheel_second;// 秒
	private TextView textview_ampm;// am

	private CheckBox checkbox_week7;// 星期日
	private CheckBox checkbox_week6;// 星期六
	private CheckBox checkbox_week5;// 星期五
	private CheckBox checkbox_week4;// 星期四
	private CheckBox checkbox_week3;// 星期三
	private CheckBox checkbox_week2;// 星期二
	private CheckBox checkbox_week1;// 星期一

	private TextView textview_equment_name;// 名字
	private TextView textview_opt_tip;// 描述说明
	private Button choice_opt_btn;// 选择操作

	/**
	 * Read from the "electricaluuId" intent extra; every device lookup on this screen uses it
	 * together with the current user name.
	 */
	private String electricaluuId = null;

	/**
	 * Loaded in initData and reloaded in onClick if it is missing or empty; its type fields choose
	 * which action chooser opens.
	 */
	private Electrical electricalX = null;// 电器
	/**
	 * Found through electricalX's repeater uuid; the owner checks in onClick and the sync post in
	 * message 1 read it.
	 */
	private Repeater repeaterX = null;// 网关
	/**
	 * Set by handler message 1 to the id of the timing being synced, so the message 1 timeout and
	 * message 94 can delete that local record.
	 */
	private String timingUuidX = null;// 同步中的定时

	/**
	 * These defaults (7:30:00) match the initial wheel selections made in initData, so saving
	 * without touching the wheels stores 07:30.
	 */
	private AtomicInteger mhour_val = new AtomicInteger(7);// 当前小时值
	private AtomicInteger mMinute_val = new AtomicInteger(30);// 当前分值
	private AtomicInteger mSecond_val = new AtomicInteger(0);// 当前秒值
	/**
	 * One listener serves all three wheels; it tells them apart by identity and writes the
	 * matching atomic value.
	 */
	private TosGallery.OnEndFlingListener mListener;

	/**
	 * The action fields are filled only by the AddSceneEvent subscribers; saveTimingEntity refuses
	 * to save while both riCodeArray and zwavecommand are empty.
	 */
	private String riCodeArray;// 红外码数组
	private String josnDataArray;// json数据数组
	/**
	 * Set from the z-wave subscriber and cleared to "" by the other subscriber, so only the most
	 * recently chosen kind of action is stored.
	 */
	private String zwavecommand;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = getLayoutInflater().inflate(R.layout.addoredit_timing, null);
		// Android requires requestWindowFeature before content is added, so this must stay ahead
		// of setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(view);
		// Registration lets the @Subscriber methods receive events; it is paired with unregister
		// in onDestroy.
		EventBus.getDefault().register(this);

		BaseApplication.getInstance().addActivity(this);

		// Views are bound before initData, which attaches listeners and adapters to them.
		initView(view);

		if (getIntent() != null) {
			electricaluuId = getIntent().getStringExtra("electricaluuId");
			LogUtil.e("electricaluuId="+electricaluuId);
		}
		// initData needs both the extra read above and this context, so it must run last; the
		// device for electricaluuId must exist, since initData reads its repeater uuid directly.
		context = this;
		initData();
	}

	/**
	 * Binds each widget from the inflated layout; every later method assumes these fields are
	 * non-null.
	 */
	private void initView(View view) {
		image_fragment_top_back = (TextView) view.findViewById(R.id.image_fragment_top_back);
		textview_fragment_top_name = (TextView) view.findViewById(R.id.textview_fragment_top_name);
		textview_fragment_right_name = (TextView) view.findViewById(R.id.textview_fragment_right_name);

		wheel_hour = (WheelView) view.findViewById(R.id.wheel_hour);
		wheel_minute = (WheelView) view.findViewById(R.id.wheel_minute);
		wheel_second = (WheelView) view.findViewById(R.id.wheel_second);

		textview_ampm = (TextView) view.findViewById(R.id.textview_ampm);

		checkbox_week7 = (CheckBox) view.findViewById(R.id.checkbox_week7);
		checkbox_week6 = (CheckBox) view.findViewById(R.id.checkbox_week6);
		checkbox_week5 = (CheckBox) view.findViewById(R.id.checkbox_week5);
		checkbox_week4 = (CheckBox) view.findViewById(R.id.checkbox_week4);
		checkbox_week3 = (CheckBox) view.findViewById(R.id.checkbox_week3);
		checkbox_week2 = (CheckBox) view.findViewById(R.id.checkbox_week2);
		checkbox_week1 = (CheckBox) view.findViewById(R.id.checkbox_week1);

		textview_equment_name = (TextView) view.findViewById(R.id.textview_equment_name);
		textview_opt_tip = (TextView) view.findViewById(R.id.textview_opt_tip);
		choice_opt_btn = (Button) view.findViewById(R.id.choice_opt_btn);
	}

	/**
	 * Wires listeners, loads the device and gateway, configures the wheels and highlights today's
	 * weekday.
	 */
	private void initData() {
		TimeZone tz = TimeZone.getDefault();
		// Raw offset in whole hours, by integer division, used only for the log line below.
		int timeZoneOffset = (tz.getRawOffset()) / 3600000;
		LogUtil.e("当前的时区timeZoneOffset===" + timeZoneOffset);
		// Starting with no action forces the user through the chooser before a save is accepted.
		this.riCodeArray = null;
		this.josnDataArray = null;

		image_fragment_top_back.setOnClickListener(this);
		textview_fragment_top_name.setText(getString(R.string.v_add_timing));
		textview_fragment_right_name.setOnClickListener(this);

		electricalX = ElectricalDaoImpl.getInstance().findElectricalByUuId(electricaluuId,
				SharedPreferencesUtils.getInstance().getUserName());
		// Uses electricalX without a null check, so the device lookup above must succeed.
		repeaterX = RepearterDaoImpl.getInstance().findRepeaterByUUid(electricalX.getRepeateruuId(),
				SharedPreferencesUtils.getInstance().getUserName());

		mListener = new TosGallery.OnEndFlingListener() {
			@Override
			public void onEndFling(TosGallery v) {
				// The wheel position is used directly as the value; for the hour wheel position 13
				// means 13:00.
				int selectedItemPosition = v.getSelectedItemPosition();
				if (v == wheel_hour) {
					LogUtil.e("mhour_val==selectedItemPosition:" + selectedItemPosition);
					// Positions 0 through 11 show am, and 12 and above show pm.
					if (selectedItemPosition >= 12) {
						textview_ampm.setText(getString(R.string.v_pmx));
					} else {
						textview_ampm.setText(getString(R.string.v_am));
					}
					// Stored as 0 to 23; the am/pm label is display only and does not change this
					// value.
					mhour_val.set(selectedItemPosition);
				} else if (v == wheel_minute) {
					mMinute_val.set(selectedItemPosition);
					LogUtil.e("mMinute_val==selectedItemPosition:" + selectedItemPosition);
				} else if (v == wheel_second) {
					mSecond_val.set(selectedItemPosition);
					LogUtil.e("mSecond_val==selectedItemPosition:" + selectedItemPosition);
				}
			}
		};
		wheel_hour.setOnEndFlingListener(mListener);
		wheel_minute.setOnEndFlingListener(mListener);
		wheel_second.setOnEndFlingListener(mListener);
		// Cyclic scrolling lets 23 wrap to 0 and 59 to 0.
		wheel_hour.setScrollCycle(true);
		wheel_minute.setScrollCycle(true);
		wheel_second.setScrollCycle(true);
		// Each wheel gets its own adapter mode number (0, 1, 2); the content for each mode is
		// decided inside WheelTextAdapter.
		wheel_hour.setAdapter(new WheelTextAdapter(context, 0));
		wheel_minute.setAdapter(new WheelTextAdapter(context, 1));
		wheel_second.setAdapter(new WheelTextAdapter(context, 2));

		// Positions 7 and 30 match the starting values of mhour_val and mMinute_val, so state and
		// display agree before any fling.
		wheel_hour.setSelection(7, true);
		wheel_minute.setSelection(30, true);
		((TextView) wheel_hour.getSelectedView()).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
		((TextView) wheel_minute.getSelectedView()).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
		wheel_hour.setUnselectedAlpha(0.5f);
		wheel_minute.setUnselectedAlpha(0.5f);

		// All seven boxes share onCheckedChanged, which recolours the box and keeps today's
		// highlight.
		checkbox_week7.setOnCheckedChangeListener(this);
		checkbox_week6.setOnCheckedChangeListener(this);
		checkbox_week5.setOnCheckedChangeListener(this);
		checkbox_week4.setOnCheckedChangeListener(this);
		checkbox_week3.setOnCheckedChangeListener(this);
		checkbox_week2.setOnCheckedChangeListener(this);
		checkbox_week1.setOnCheckedChangeListener(this);

		// Runs after the listeners are set, but it only changes colour, so it does not toggle any
		// box.
		initCheckBoxWeekColor();

		choice_opt_btn.setOnClickListener(this);
	}

	/**
	 * Returns true as soon as one weekday box is checked and false when none are, which blocks
	 * saving a timing with no days.
	 */
	private boolean checkSelectWeek() {
		boolean isSelect = false;

		if (checkbox_week7.isChecked()) {
			isSelect = true;
		} else if (checkbox_week6.isChecked()) {
			isSelect = true;
		} else if (checkbox_week5.isChecked()) {
			isSelect = true;
		} else if (checkbox_week4.isChecked()) {
			isSelect = true;
		} else if (checkbox_week3.isChecked()) {
			isSelect = true;
		} else if (checkbox_week2.isChecked()) {
			isSelect = true;
		} else if (checkbox_week1.isChecked()) {
			isSelect = true;
		}
		return isSelect;
	}

	/**
	 * Converts the chosen hour from the phone's current offset (which includes daylight saving at
	 * this moment) to the system timezone saved for this user, defaulting to 8, and packs hour and
	 * minute into one short.
	 */
	private short getClient2SystemRunTime() {
		TimeZone tz = TimeZone.getDefault();
		// Integer division drops fractions, so an offset of +5:30 (19800000 ms) counts as 5.
		int clientTimezone = (tz.getOffset(System.currentTimeMillis())) / 3600000;
		int systimezone = SharedPreferencesUtils.getInstance().getIntValByKey(
				"sys_timezone_" + SharedPreferencesUtils.getInstance().getUserName(), 8);

		short[] runTimeByte = new short[2];

		// Example: 07:30 chosen at client offset 1 with system offset 8 gives 7 - 1 + 8 = 14.
		int hour = mhour_val.get() - clientTimezone + systimezone;
		LogUtil.e("原小时:" + hour + "客户端时区:" + clientTimezone + " 服务端时区:" + systimezone);
		// One add or subtract of 24 brings the hour back into a day: 1 - 10 + 8 = -1 becomes 23,
		// and 20 - 1 + 8 = 27 becomes 3.
		if (hour < 0) {
			hour = 24 + hour;
		} else if (hour >= 24) {
			hour = hour - 24;
		}
		LogUtil.e("转换后小时:" + hour);

		// Hour goes in index 1 and minute in index 0; byteArrayToShort decides how the two are
		// combined, so this order must match what it expects.
		runTimeByte[1] = (short) hour;
		runTimeByte[0] = (short) mMinute_val.get();

		return TLVParseUtils.getInstance().byteArrayToShort(runTimeByte);
	}

	/**
	 * Builds the weekday mask in system time; when the hour conversion crosses midnight each
	 * checked day moves one place, so the mask agrees with the hour from getClient2SystemRunTime.
	 */
	private int getClient2SystemLoopRunByWeek() {
		TimeZone tz = TimeZone.getDefault();
		int clientTimezone = (tz.getOffset(System.currentTimeMillis())) / 3600000;
		int systimezone = SharedPreferencesUtils.getInstance().getIntValByKey(
				"sys_timezone_" + SharedPreferencesUtils.getInstance().getUserName(), 8);
		// Uses the same formula as getClient2SystemRunTime; if the two diverge, the day shift and
		// the stored hour stop matching.
		int hour = mhour_val.get() - clientTimezone + systimezone;

		// 0 不加减 ,1+ ,-1 -
		int weekFlag = 0;

		if (hour < 0) {
			weekFlag = -1;
		} else if (hour >= 24) {
			weekFlag = 1;
		}

		// The unshifted mask is built only for the log line; its order (0, Sun, Mon to Sat) is the
		// slot layout the result uses.
		StringBuffer weekBuff = new StringBuffer();
		weekBuff.append("0");
		weekBuff.append(checkbox_week7.isChecked() ? "1" : "0");
		weekBuff.append(checkbox_week1.isChecked() ? "1" : "0");
		weekBuff.append(checkbox_week2.isChecked() ? "1" : "0");
		weekBuff.append(checkbox_week3.isChecked() ? "1" : "0");
		weekBuff.append(checkbox_week4.isChecked() ? "1" : "0");
		weekBuff.append(checkbox_week5.isChecked() ? "1" : "0");
		weekBuff.append(checkbox_week6.isChecked() ? "1" : "0");
		LogUtil.e("原星期字符:" + weekBuff.toString());

		// Parsed as binary, the leading 0 is bit 7, and the slots run Sunday at bit 6 through
		// Saturday at bit 0.
		StringBuffer weekBuffNew = new StringBuffer();
		// Forward shift: each day lands in the next day's slot. Monday alone gives 00010000 = 16,
		// Tuesday's slot, and Saturday moves to Sunday's slot.
		if (weekFlag == 1) {
			weekBuffNew.append("0");
			weekBuffNew.append(checkbox_week6.isChecked() ? "1" : "0");
			weekBuffNew.append(checkbox_week7.isChecked() ? "1" : "0");
			weekBuffNew.append(checkbox_week1.isChecked() ? "1" : "0");
			weekBuffNew.append(checkbox_week2.isChecked() ? "1" : "0");
			weekBuffNew.append(checkbox_week3.isChecked() ? "1" : "0");
			weekBuffNew.append(checkbox_week4.isChecked() ? "1" : "0");
			weekBuffNew.append(checkbox_week5.isChecked() ? "1" : "0");
		} else if (weekFlag == -1) {
			weekBuffNew.append("0");
			weekBuffNew.append(checkbox_week1.isChecked() ? "1" : "0");
			weekBuffNew.append(checkbox_week2.isChecked() ? "1" : "0");
			weekBuffNew.append(checkbox_week3.isChecked() ? "1" : "0");
			weekBuffNew.append(checkbox_week4.isChecked() ? "1" : "0");
			weekBuffNew.append(checkbox_week5.isChecked() ? "1" : "0");
			weekBuffNew.append(checkbox_week6.isChecked() ? "1" : "0");
			weekBuffNew.append(checkbox_week7.isChecked() ? "1" : "0");
		} else {
			weekBuffNew.append("0");
			weekBuffNew.append(checkbox_week7.isChecked() ? "1" : "0");
			weekBuffNew.append(checkbox_week1.isChecked() ? "1" : "0");
			weekBuffNew.append(checkbox_week2.isChecked() ? "1" : "0");
			weekBuffNew.append(checkbox_week3.isChecked() ? "1" : "0");
			weekBuffNew.append(checkbox_week4.isChecked() ? "1" : "0");
			weekBuffNew.append(checkbox_week5.isChecked() ? "1" : "0");
			weekBuffNew.append(checkbox_week6.isChecked() ? "1" : "0");
		}
		LogUtil.e("转换后星期字符:" + weekBuffNew.toString());
		// With no shift, Monday alone gives 00100000 = 32; the value never exceeds 127, because
		// the first character is always 0.
		return Integer.parseInt(weekBuffNew.toString(), 2);
	}

	/**
	 * Validates the form, inserts the timing locally, then starts the gateway sync through handler
	 * message 3; failures after the insert remove the record in messages 1 (timeout) and 94.
	 */
	private void saveTimingEntity() {
		// Checks run in order (weekday, action, device), and each failure shows its own toast and
		// stops.
		if (!checkSelectWeek()) {
			ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.t_pls_choiceweek));
			return;
		}

		// Either an infrared code or a z-wave command counts as an action; an empty string counts
		// as missing.
		if (RemoteUtils.isEmpty(riCodeArray) && RemoteUtils.isEmpty(zwavecommand)) {
			ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.t_pls_choiceaction));
			return;
		}

		// Re-read from the database rather than using electricalX, so a device removed since the
		// screen opened is caught here.
		Electrical electrical = ElectricalDaoImpl.getInstance().findElectricalByUuId(electricaluuId,
				SharedPreferencesUtils.getInstance().getUserName());
		if (electrical == null || electrical.isEmpty()) {
			ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.t_not_owner2add));
			return;
		}

		TimingEntity timingEntity = new TimingEntity(false);

		timingEntity.setElectricaluuId(electrical.getElectricaluuId());
		timingEntity.setJosnDataArray(josnDataArray);

		// The mask and runTime are both computed at save time from the current timezone offsets,
		// not when the wheels moved.
		int weekInt = getClient2SystemLoopRunByWeek();
		LogUtil.e("星期是:" + weekInt);
		timingEntity.setLoopRule(weekInt);

		timingEntity.setRepeateruuId(electrical.getRepeateruuId());
		timingEntity.setRiCodeArray(riCodeArray);
		timingEntity.setZwavecommand(zwavecommand);
		timingEntity.setRunTime(getClient2SystemRunTime());
		timingEntity.setState(1);// 自动开关
		// The timing id and the main key are two separate fresh UUIDs; the timing id is the one
		// later passed through the handler as the request uuid.
		timingEntity.setTimingEntityId(RemoteUtils.getInstance().getUUID());
		timingEntity.setMainKeyId(RemoteUtils.getInstance().getUUID());
		timingEntity.setUserAccount(SharedPreferencesUtils.getInstance().getUserName());

		// Once this insert succeeds, the record stays in the local table unless a later failure
		// path deletes it.
		boolean saveFlag = TimingEntityDaoImpl.getInstance().addTimingEntity(timingEntity);
		if (saveFlag) {
			// 保存成功
			Repeater repeaterX = RepearterDaoImpl.getInstance().findRepeaterByUUid(electrical.getRepeateruuId(),
					SharedPreferencesUtils.getInstance().getUserName());
			// Without a usable gateway, the method returns after the insert, leaving the timing
			// stored with no sync and no dialog.
			if (repeaterX == null || repeaterX.isEmptyRepeater()) {
				return;
			}

			// Message 3 carries the gateway address, MAC and uuid together with the timing id on
			// to writeRepeaterSystemConfigByTiming.
			Message msg = mHandler.obtainMessage();
			HanderTmpVo handerTmpVo = new HanderTmpVo();
			handerTmpVo.setElectricalUUid(electrical.getElectricaluuId());
			handerTmpVo.setIp(repeaterX.getRepeaterIp());
			handerTmpVo.setMac(repeaterX.getRepeaterMac());
			handerTmpVo.setRepeaterUUId(repeaterX.getRepeateruuId());
			handerTmpVo.setRequestUuid(timingEntity.getTimingEntityId());
			msg.what = 3;// 设置网关配置信息定时
			msg.obj = handerTmpVo;
			// The progress dialog opens before the sync chain starts and is closed by whichever
			// handler case ends it.
			showProgressDialog(context, getString(R.string.t_Prompt), getString(R.string.v_saveing));
			mHandler.sendMessage(msg);
		} else {
			// 保存失败
			closeMessageDialog();
			// Any leftover message dialog is closed first so the failure dialog is the only one
			// showing.
			showMessageDialog(context, getString(R.string.t_Prompt), getString(R.string.t_save_fail));
		}
	}

	/**
	 * Colours the box for today, using getNowWeekInt's numbering of 1 for Monday through 7 for
	 * Sunday.
	 */
	private void initCheckBoxWeekColor() {
		int weekInt = getNowWeekInt();
		switch (weekInt) {
		case 1:
			checkbox_week1.setTextColor(getResources().getColor(R.color.this_week_color));
			break;
		case 2:
			checkbox_week2.setTextColor(getResources().getColor(R.color.this_week_color));
			break;
		case 3:
			checkbox_week3.setTextColor(getResources().getColor(R.color.this_week_color));
			break;
		case 4:
			checkbox_week4.setTextColor(getResources().getColor(R.color.this_week_color));
			break;
		case 5:
			checkbox_week5.setTextColor(getResources().getColor(R.color.this_week_color));
			break;
		case 6:
			checkbox_week6.setTextColor(getResources().getColor(R.color.this_week_color));
			break;
		case 7:
			checkbox_week7.setTextColor(getResources().getColor(R.color.this_week_color));
			break;
		}
	}

	/**
	 * Bound to the main looper so each case may update views; it runs the save and sync chain and
	 * its timeouts by message code.
	 */
	Handler mHandler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			if (msg == null) {
				return;
			}
			switch (msg.what) {
			case 1:
				// The id comes from writeRepeaterSystemConfigByTiming and is kept for the timeout
				// below and for message 94.
				timingUuidX = (String) msg.obj;
				// The reply comes back as LocalSyncTimingDoneEvent on "tag_addoredit_timing". If
				// none arrives within 50 s, the runnable below deletes the local timing; messages
				// 98 and 94 cancel it with removeCallbacksAndMessages.
				EventBus.getDefault().post(
						new LocalSyncTimingEvent(repeaterX.getRepeateruuId(), "tag_addoredit_timing"));
				// 超时
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						TimingEntityDaoImpl.getInstance().deleteTimingEntityByuuId(timingUuidX);
						closeProgressDialogNew();
						closeMessageDialog();
						ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.t_opttimeout));
					}
				}, 50000L);
				break;
			case 2:// 保存失败，删除本地定时
			{
				closeProgressDialog(context);
				// msg.obj must be the timing uuid to delete here.
				String timingUuid = (String) msg.obj;
				TimingEntityDaoImpl.getInstance().deleteTimingEntityByuuId(timingUuid);
				showMessageDialog(context, getString(R.string.t_Prompt), getString(R.string.t_save_fail));
			}
				break;
			// Final success: pending timeouts are dropped, dialogs are closed and the screen is
			// finished.
			case 88:
				mHandler.removeCallbacksAndMessages(null);
				closeProgressDialogNew();
				closeMessageDialog();

				// The 500 ms post must stay shorter than the 600 ms purge in finish(), or the
				// purge removes it before TimingChangeEvent is sent.
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						EventBus.getDefault().post(new TimingChangeEvent(0));
					}
				}, 500);
				finish();
				overridePendingTransition(R.anim.text_slide_in_right, R.anim.text_slide_out_left);
				break;
			// Failure of the second sync step; only error code 10220 offers the resync dialog, and
			// other codes show their mapped message.
			case 84:
				mHandler.removeCallbacksAndMessages(null);
				closeProgressDialogNew();
				closeMessageDialog();
				String errorCode = String.valueOf(msg.obj);
				if (errorCode != null && "10220".equals(errorCode)) {
					synRepeaterConfirm(errorCode);
				} else {
					ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(),
							IRemoteConstant.getErrorCodeMsg(errorCode));
				}
				break;
			case 98:
				// Clearing first cancels message 1's delete-on-timeout, so once the timing step
				// has succeeded the local record is kept.
				mHandler.removeCallbacksAndMessages(null);
				// The reply comes as LocalSyncDoneEvent on "tag_addoredit_timing_equment"; the
				// timeout below only closes dialogs and does not delete the timing.
				EventBus.getDefault().post(
						new LocalSyncNotEvent(true, "tag_addoredit_timing_equment"));
				// 超时
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						closeProgressDialogNew();
						closeMessageDialog();
						ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.t_opttimeout));
					}
				}, 50000L);
				break;
			case 488:// 强制同步成功
				mHandler.removeCallbacksAndMessages(null);
				closeProgressDialogNew();
				closeMessageDialog();
				// Same 500 ms versus 600 ms ordering as message 88.
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						EventBus.getDefault().post(new TimingChangeEvent(0));
					}
				}, 500);
				finish();
				overridePendingTransition(R.anim.text_slide_in_right, R.anim.text_slide_out_left);
				break;
			// Failure of the confirm-dialog sync; only the mapped error text is shown.
			case 484:
				mHandler.removeCallbacksAndMessages(null);
				closeProgressDialogNew();
				closeMessageDialog();
				String errorCode2 = String.valueOf(msg.obj);
				ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(),
						IRemoteConstant.getErrorCodeMsg(errorCode2));
				break;
			case 3:// 定时设备配置
			{
				HanderTmpVo handerTmpVo = (HanderTmpVo) msg.obj;
				// Runs on the main thread after saveTimingEntity has shown the progress dialog.
				writeRepeaterSystemConfigByTiming(handerTmpVo);
			}
				break;
			case 7778:// 超时
				// Posted 50 s after a confirm-dialog choice; messages 488 and 484 remove it before
				// it fires.
				mHandler.removeCallbacksAndMessages(null);
				closeProgressDialogNew();
				closeMessageDialog();
				ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(),
						getString(R.string.t_sync_timeout));
				break;
			case 94:
				mHandler.removeCallbacksAndMessages(null);
				// The timing step failed, so the record inserted by saveTimingEntity is removed,
				// along with message 1's pending timeout.
				TimingEntityDaoImpl.getInstance().deleteTimingEntityByuuId(timingUuidX);
				closeProgressDialogNew();
				closeMessageDialog();
				String errorCode3 = String.valueOf(msg.obj);
				ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(),
						IRemoteConstant.getErrorCodeMsg(errorCode3));
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Receives the result of the second sync step; the subscribers only turn results into handler
	 * messages, so all UI work runs on the main looper.
	 */
	@Subscriber(tag = "tag_addoredit_timing_equment")
	public synchronized void onAsyncTaskResult(LocalSyncDoneEvent event) {
		try {
			LogUtil.e("返回:" + event);
			if (event.isSuccess()) {
				mHandler.sendEmptyMessage(88);
			} else {
				mHandler.obtainMessage(84, event.getResultCode()).sendToTarget();
			}
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}
	}

	/**
	 * Same mapping for the resync started from synRepeaterConfirm, which posts on this tag.
	 */
	@Subscriber(tag = "tag_addoredit_timing_equment_confirm")
	public synchronized void onAsyncTaskResultXX(LocalSyncDoneEvent event) {
		try {
			LogUtil.e(">>返回:" + event);
			if (event.isSuccess()) {
				mHandler.sendEmptyMessage(488);
			} else {
				mHandler.obtainMessage(484, event.getResultCode()).sendToTarget();
			}
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}
	}

	/**
	 * Offers two resync choices. Each updates the user's LocalSyncEntity, shows a progress dialog,
	 * posts a LocalSyncEvent on the confirm tag and arms the 7778 timeout; if no sync entity
	 * exists, the button only closes the dialog.
	 */
	private void synRepeaterConfirm(String errorCode) {
		if (errorCode != null && "10220".equals(errorCode)) {
			new AlertDialog.Builder(context).setTitle(getString(R.string.t_Prompt))
					.setMessage(getString(R.string.v_sync_diff))
					.setNegativeButton(getString(R.string.v_updatef_local), new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							LocalSyncEntity localSyncEntity = LocalSyncEntityDaoImpl.getInstance().findObjByAccount(
									SharedPreferencesUtils.getInstance().getUserName());
							if (localSyncEntity == null || localSyncEntity.isEmpty()) {
								return;
							}
							String currDateN = RemoteUtils.getInstance().getCurrDateNow();

							// Falls back to the current date when no server last-update date is
							// stored for this user.
							String serverLastUpdate = SharedPreferencesUtils.getInstance().getStringValByKey(
									SharedPreferencesUtils.getInstance().getUserName() + "_serverlastupdatedate",
									currDateN);

							LogUtil.e("currDateN=" + currDateN + " serverLastUpdate=" + serverLastUpdate);

							// This choice sets the last update time to the server's date and posts
							// LocalSyncEvent with its first flag true.
							localSyncEntity.setLastupdatetime(serverLastUpdate);
							LocalSyncEntityDaoImpl.getInstance().updateLocalSyncEntity(localSyncEntity);
							KstDialogUtil.getInstance().showProgressDialog(context, 0, "");
							// 发起同步
							EventBus.getDefault().post(
									new LocalSyncEvent(true, false, "tag_addoredit_timing_equment_confirm"));
							// Answered by onAsyncTaskResultXX as 488 or 484; either removes this
							// timeout.
							mHandler.sendEmptyMessageDelayed(7778, 50000L);
						}
					})
					.setPositiveButton(getString(R.string.v_updatef_server), new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							LocalSyncEntity localSyncEntity = LocalSyncEntityDaoImpl.getInstance().findObjByAccount(
									SharedPreferencesUtils.getInstance().getUserName());
							if (localSyncEntity == null || localSyncEntity.isEmpty()) {
								return;
							}
							// This choice clears the last sync time, stamps the update time as now
							// and posts LocalSyncEvent with its first flag false.
							localSyncEntity.setLastsyntime("");
							localSyncEntity.setLastupdatetime(RemoteUtils.getInstance().getCurrDateNow());

							LocalSyncEntityDaoImpl.getInstance().updateLocalSyncEntity(localSyncEntity);
							KstDialogUtil.getInstance().showProgressDialog(context, 0, "");
							// 发起同步
							EventBus.getDefault().post(
									new LocalSyncEvent(false, false, "tag_addoredit_timing_equment_confirm"));
							mHandler.sendEmptyMessageDelayed(7778, 50000L);
						}
					}).create().show();
		}
	}

	/**
	 * Receives the result of the timing step started by message 1; success becomes message 98 and
	 * failure becomes 94 with the result code.
	 */
	@Subscriber(tag = "tag_addoredit_timing")
	public synchronized void onAsyncTaskResult(LocalSyncTimingDoneEvent event) {
		try {
			LogUtil.e("返回:" + event);
			if (event.isSuccess()) {
				mHandler.sendEmptyMessage(98);
			} else {
				mHandler.obtainMessage(94, event.getResultCode()).sendToTarget();
			}
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}
	}

	/**
	 * Untagged subscriber for an infrared action: it takes the code from the business string and
	 * clears zwavecommand so only this action is saved.
	 */
	@Subscriber
	public void onAsyncTaskResult(AddSceneEvent event) {
		try {
			LogUtil.e("AddSceneEvent=" + event);

			if (event == null || event.getSceneItemEntity() == null) {
				return;
			}

			// split takes a regex, so the bar is escaped; "a|b" yields ["a", "b"] and riCodeArray
			// becomes "b".
			String[] splitRiCode = event.getSceneItemEntity().getElecBusiness().split("\\|");
			// Any other part count leaves riCodeArray at its previous value.
			if (splitRiCode != null && splitRiCode.length == 2) {
				riCodeArray = splitRiCode[1];
			}
			zwavecommand = "";
			LogUtil.e("riCodeArray===" + riCodeArray + " getElecBusiness="
					+ event.getSceneItemEntity().getElecBusiness() + " zwavecommand=" + zwavecommand);

			josnDataArray = event.getSceneItemEntity().getElecOpeator();

			// The name shown is the event's device, which may differ from the device this screen
			// was opened for.
			Electrical electricalX = ElectricalDaoImpl.getInstance().findElectricalByUuId(
					event.getSceneItemEntity().getElectricaluuId(), SharedPreferencesUtils.getInstance().getUserName());

			textview_equment_name.setText(electricalX == null ? getString(R.string.v_null) : electricalX
					.getElectricalName());
			textview_opt_tip.setText(event.getSceneItemEntity().getElecOpeator());
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}
	}

	/**
	 * Z-wave counterpart: stores the command and clears riCodeArray to "".
	 */
	@Subscriber(tag = "tag_add_zwaretiming")
	public void onAsyncTaskResultX(AddSceneEvent event) {
		try {
			LogUtil.e("tag_add_zwaretiming = " + event);

			if (event == null || event.getSceneItemEntity() == null) {
				return;
			}
			riCodeArray = "";
			zwavecommand = event.getSceneItemEntity().getZwavecommand();
			LogUtil.e("riCodeArray===" + riCodeArray + " getElecBusiness="
					+ event.getSceneItemEntity().getElecBusiness() + " zwavecommand=" + zwavecommand);

			josnDataArray = event.getSceneItemEntity().getElecOpeator();

			Electrical electricalX = ElectricalDaoImpl.getInstance().findElectricalByUuId(
					event.getSceneItemEntity().getElectricaluuId(), SharedPreferencesUtils.getInstance().getUserName());

			textview_equment_name.setText(electricalX == null ? getString(R.string.v_null) : electricalX
					.getElectricalName());
			textview_opt_tip.setText(event.getSceneItemEntity().getElecOpeator());
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Registers a listener for business id request_business_write_systemconfig_addoredittimingactivity
	 * and then hands the request id to message 1.
	 */
	private void writeRepeaterSystemConfigByTiming(final HanderTmpVo handerTmpVo) {
		RepeaterRequestEvent repeaterRequestEvent = new RepeaterRequestEvent();
		// The client request id is a short built by byteArrayToShort from the bytes
		// getClientRequestUUID returns.
		repeaterRequestEvent.setClientRequestId(TLVParseUtils.getInstance().byteArrayToShort(
				XEncryptByteUtil.getInstance().getClientRequestUUID()));
		repeaterRequestEvent.setNewMouleIp(handerTmpVo.getIp());
		repeaterRequestEvent.setMac(handerTmpVo.getMac());
		repeaterRequestEvent.setElectricaluuId(handerTmpVo.getElectricalUUid());
		repeaterRequestEvent.setRepeaterUuid(handerTmpVo.getRepeaterUUId());
		repeaterRequestEvent.setRequestUuid(handerTmpVo.getRequestUuid());

		repeaterRequestEvent.setRequestBusinessId(IRemoteConstant.request_business_write_systemconfig_addoredittimingactivity);
		// putListenerEvent is inherited from BaseActivity.
		putListenerEvent(IRemoteConstant.request_business_write_systemconfig_addoredittimingactivity);

		Message msg = new Message();
		msg.what = 1;
		// The request uuid is the timing entity id set in saveTimingEntity, so message 1 stores
		// the id of the record just inserted.
		msg.obj = repeaterRequestEvent.getRequestUuid();
		mHandler.sendMessage(msg);
	}

	/**
	 * Back finishes with a slide animation. Save and the action chooser both require the user to
	 * own the gateway and to be on a non-mobile network.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_fragment_top_back:
			finish();
			overridePendingTransition(R.anim.text_slide_in_right, R.anim.text_slide_out_left);
			break;
		case R.id.textview_fragment_right_name:
			// repeaterX comes from initData and is not reloaded here.
			if (!RemoteUtils.getInstance().isRepeaterOwner(SharedPreferencesUtils.getInstance().getUserName(),
					repeaterX.getOwnerAccount())) {
				ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(),
						R.string.settingNotOwner);
				return;
			}
			// 是不是连着路由器
			if (!NetUtil.isNetworkAvailable() || NetUtil.isMobile()) {
				ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(),
						R.string.settingNotWifi);
				return;
			}
			saveTimingEntity();
			break;
		case R.id.choice_opt_btn:
			// Reloaded only when missing, so a device record that changed while this screen is
			// open is not picked up.
			if (electricalX == null || electricalX.isEmpty()) {
				electricalX = ElectricalDaoImpl.getInstance().findElectricalByUuId(electricaluuId,
						SharedPreferencesUtils.getInstance().getUserName());
			}
			if (!RemoteUtils.getInstance().isRepeaterOwner(SharedPreferencesUtils.getInstance().getUserName(),
					repeaterX.getOwnerAccount())) {
				ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(),
						R.string.settingNotOwner);
				return;
			}
			// Here the network check wraps the dispatch, and the same not-on-Wi-Fi toast appears
			// in the else branch.
			if (NetUtil.isNetworkAvailable() && !NetUtil.isMobile()) {
				String electricalType = electricalX.getElectricalType();
				String majortype = electricalX.getMajortype();

				// The major type ("infrared" or "zWave") and the type constant together select one
				// chooser activity, and each gets the same four extras with sceneFlag "1". A pair
				// with no match opens nothing.
				if ("infrared".equals(majortype)
						&& IRemoteConstant.derviceType_ac_key.equals(electricalType)) {
					Intent intent = new Intent(context, ChooseAirControlActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("electricaluuId", electricalX.getElectricaluuId());
					intent.putExtra("controluuId", electricalX.getControluuId());
					intent.putExtra("repeateruuId", electricalX.getRepeateruuId());
					intent.putExtra("sceneFlag", "1");
					startActivity(intent);
				} else if ("infrared".equals(majortype)
						&& IRemoteConstant.derviceType_tv_key.equals(electricalType)) {
					Intent intent = new Intent(context, ChooseTVControlActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("electricaluuId", electricalX.getElectricaluuId());
					intent.putExtra("controluuId", electricalX.getControluuId());
					intent.putExtra("repeateruuId", electricalX.getRepeateruuId());
					intent.putExtra("sceneFlag", "1");
					startActivity(intent);
				} else if ("infrared".equals(majortype)
						&& IRemoteConstant.derviceType_stb_key.equals(electricalType)) {
					Intent intent = new Intent(context, ChooseSTBControlActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("electricaluuId", electricalX.getElectricaluuId());
					intent.putExtra("controluuId", electricalX.getControluuId());
					intent.putExtra("repeateruuId", electricalX.getRepeateruuId());
					intent.putExtra("sceneFlag", "1");
					startActivity(intent);
				} else if ("zWave".equals(majortype)
						&& IRemoteConstant.derviceType_switch_key7.equals(electricalType)) {
					Intent intent = new Intent(context, ChooseSwitchControl1Activity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("electricaluuId", electricalX.getElectricaluuId());
					intent.putExtra("controluuId", electricalX.getControluuId());
					intent.putExtra("repeateruuId", electricalX.getRepeateruuId());
					intent.putExtra("sceneFlag", "1");
					startActivity(intent);
				} else if ("zWave".equals(majortype)
						&& IRemoteConstant.derviceType_switch_key8.equals(electricalType)) {
					Intent intent = new Intent(context, ChooseSwitchControl2Activity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("electricaluuId", electricalX.getElectricaluuId());
					intent.putExtra("controluuId", electricalX.getControluuId());
					intent.putExtra("repeateruuId", electricalX.getRepeateruuId());
					intent.putExtra("sceneFlag", "1");
					startActivity(intent);
				} else if ("zWave".equals(majortype)
						&& IRemoteConstant.derviceType_switch_key9.equals(electricalType)) {
					Intent intent = new Intent(context, ChooseSwitchControl3Activity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("electricaluuId", electricalX.getElectricaluuId());
					intent.putExtra("controluuId", electricalX.getControluuId());
					intent.putExtra("repeateruuId", electricalX.getRepeateruuId());
					intent.putExtra("sceneFlag", "1");
					startActivity(intent);
				} else if ("zWave".equals(majortype)
						&& IRemoteConstant.derviceType_socket_key11.equals(electricalType)) {
					Intent intent = new Intent(context, ChooseScoketControlActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("electricaluuId", electricalX.getElectricaluuId());
					intent.putExtra("controluuId", electricalX.getControluuId());
					intent.putExtra("repeateruuId", electricalX.getRepeateruuId());
					intent.putExtra("sceneFlag", "1");
					startActivity(intent);
				} else if ("zWave".equals(majortype)
						&& IRemoteConstant.deviceType_socket_key12.equals(electricalType)) {
					Intent intent = new Intent(context, ChooseMacArmControlActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("electricaluuId", electricalX.getElectricaluuId());
					intent.putExtra("controluuId", electricalX.getControluuId());
					intent.putExtra("repeateruuId", electricalX.getRepeateruuId());
					intent.putExtra("sceneFlag", "1");
					startActivity(intent);
				} else if ("zWave".equals(majortype)
						&& IRemoteConstant.deviceType_wincurtain_key13.equals(electricalType)) {
					Intent intent = new Intent(context, ChooseWinCurtainControlActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("electricaluuId", electricalX.getElectricaluuId());
					intent.putExtra("controluuId", electricalX.getControluuId());
					intent.putExtra("repeateruuId", electricalX.getRepeateruuId());
					intent.putExtra("sceneFlag", "1");
					startActivity(intent);
				} else if ("zWave".equals(majortype)
						&& IRemoteConstant.deviceType_zwave_air_key14.equals(electricalType)) {
					Intent intent = new Intent(context, ChooseThermostatControlActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("electricaluuId", electricalX.getElectricaluuId());
					intent.putExtra("controluuId", electricalX.getControluuId());
					intent.putExtra("repeateruuId", electricalX.getRepeateruuId());
					intent.putExtra("sceneFlag", "1");
					startActivity(intent);
				}
			} else {
				ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(),
						R.string.settingNotWifi);
			}
			break;
		}
	}

	/**
	 * Maps the local calendar day to 1 for Monday through 7 for Sunday; the initial 1 is replaced
	 * by every branch of the switch.
	 */
	private int getNowWeekInt() {
		Date now = new Date();
		Calendar cal = Calendar.getInstance();
		cal.setTime(now);
		int weekDay = cal.get(Calendar.DAY_OF_WEEK);
		int mmWeekIndex = 1;
		switch (weekDay) {
		case Calendar.SUNDAY:
			mmWeekIndex = 7;
			break;
		case Calendar.MONDAY:
			mmWeekIndex = 1;
			break;
		case Calendar.TUESDAY:
			mmWeekIndex = 2;
			break;
		case Calendar.WEDNESDAY:
			mmWeekIndex = 3;
			break;
		case Calendar.THURSDAY:
			mmWeekIndex = 4;
			break;
		case Calendar.FRIDAY:
			mmWeekIndex = 5;
			break;
		case Calendar.SATURDAY:
			mmWeekIndex = 6;
			break;
		}
		return mmWeekIndex;
	}

	/**
	 * Colours the toggled box by its new state, then replaces that colour with the today colour
	 * for today's box, so today stays marked whether checked or not.
	 */
	@Override
	public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
		if (isChecked) {
			compoundButton.setTextColor(getResources().getColor(R.color.select_week_color));
		} else {
			compoundButton.setTextColor(getResources().getColor(R.color.default_txt_color));
		}
		// Computed on each toggle, so the highlight follows the date if the screen stays open past
		// midnight.
		int weekInt = getNowWeekInt();

		switch (compoundButton.getId()) {
		case R.id.checkbox_week7:
			if (weekInt == 7) {
				compoundButton.setTextColor(getResources().getColor(R.color.this_week_color));
			}
			break;
		case R.id.checkbox_week1:
			if (weekInt == 1) {
				compoundButton.setTextColor(getResources().getColor(R.color.this_week_color));
			}
			break;
		case R.id.checkbox_week2:
			if (weekInt == 2) {
				compoundButton.setTextColor(getResources().getColor(R.color.this_week_color));
			}
			break;
		case R.id.checkbox_week3:
			if (weekInt == 3) {
				compoundButton.setTextColor(getResources().getColor(R.color.this_week_color));
			}
			break;
		case R.id.checkbox_week4:
			if (weekInt == 4) {
				compoundButton.setTextColor(getResources().getColor(R.color.this_week_color));
			}
			break;
		case R.id.checkbox_week5:
			if (weekInt == 5) {
				compoundButton.setTextColor(getResources().getColor(R.color.this_week_color));
			}
			break;
		case R.id.checkbox_week6:
			if (weekInt == 6) {
				compoundButton.setTextColor(getResources().getColor(R.color.this_week_color));
			}
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtil.ee("=============ondestory()");
		// Balances the register in onCreate so the bus stops delivering to a destroyed activity.
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Hides the keyboard, then clears the handler 600 ms later rather than at once, so the 500 ms
	 * TimingChangeEvent post from messages 88 and 488 still runs first.
	 */
	@Override
	public void finish() {
		hideKeyBoard(getWindow().getDecorView());
		if (mHandler != null) {
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// this here is the anonymous Runnable, so the class name logged is the
					// runnable's, not the activity's.
					LogUtil.e(this.getClass().getSimpleName() + " on finish() > remoteCallBackAndMessages ");// 移除handler消息和任务：
					mHandler.removeCallbacksAndMessages(null);
				}
			}, 600);
		}
		super.finish();
	}
}
