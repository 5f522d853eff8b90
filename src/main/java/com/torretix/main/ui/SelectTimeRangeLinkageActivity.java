/*
 * Lets the user pick a daily start and end time on four scroll wheels and a set of weekdays. It
 * converts them from the device time zone into a server zone kept in preferences and writes them
 * into the SceneItemEntity passed in the intent. Wheel flings update four AtomicInteger fields,
 * which the conversion methods read later, while checkbox changes only recolour their labels. On
 * confirmation saveNogifiy fills the entity's weekday bits, server-zone start and end strings and
 * display text, posts the entity through EventBus after a delay, and finishes.
 */
package com.torretix.main.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.torretix.main.BaseApplication;
import com.torretix.main.R;
import com.torretix.main.adapter.WheelTextAdapter;
import com.torretix.main.bus.AddSceneEvent;
import com.torretix.main.bus.EventBus;
import com.torretix.main.domain.SceneItemEntity;
import com.torretix.main.kstTool.WeakHandlerO;
import com.torretix.main.tlv.TLVParseUtils;
import com.torretix.main.util.LogUtil;
import com.torretix.main.util.NetUtil;
import com.torretix.main.util.RemoteUtils;
import com.torretix.main.util.SharedPreferencesUtils;
import com.torretix.main.util.ToastUtil;
import com.torretix.main.widget.TosGallery;
import com.torretix.main.widget.WheelView;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 选择定时联控
 */
public class SelectTimeRangeLinkageActivity extends BaseActivity implements View.OnClickListener,CompoundButton.OnCheckedChangeListener {
	
	

	/**
	 * 通过小时进行计算
	 */
	private AtomicInteger mhour_start = new AtomicInteger(0);
	/**
	 * Start minute from the wheel; together with the start hour it defaults to 00:00, matching the
	 * initial wheel selections made in initData.
	 */
	private AtomicInteger mMinute_start = new AtomicInteger(0);
	/**
	 * End hour and minute default to 23:59, the same values initData selects on the end wheels, so
	 * the defaults hold even if the user never flings.
	 */
	private AtomicInteger mhour_end = new AtomicInteger(23);
	private AtomicInteger mMinute_end = new AtomicInteger(59);

	/**
	 * The activity itself, kept so the listener and dialog code can build toasts and dialogs from
	 * it.
	 */
	private Context context;
	/**
	 * Day checkboxes: checkbox_week1 to checkbox_week6 are Monday to Saturday and checkbox_week7
	 * is Sunday, the numbering used by getNowWeekInt.
	 */
	private CheckBox checkbox_week7,checkbox_week6,checkbox_week5,checkbox_week4,checkbox_week3,checkbox_week2,checkbox_week1;
	private TextView image_fragment_top_back;
	private TextView textview_fragment_top_name;
	/*** 右边名字显示 **/
	private TextView textview_fragment_right_name;

	/**
	 * Wheel positions map directly to values, so a selected position is stored as the hour or
	 * minute itself.
	 */
	private WheelView wheel_start_hour, wheel_start_minute, wheel_end_hour,wheel_end_minute;
	private TextView  textview_ampm ,textivew_opt;
	/**
	 * Entity to edit, taken from the intent; when it is null, saving does nothing.
	 */
	private SceneItemEntity sceneItemEntity = null;
	/**
	 * linkage is passed back unchanged in the AddSceneEvent; oldOpt is the entity's operator text
	 * as it arrived, used as the base for the new display text.
	 */
	private String linkage, oldOpt;

	private TosGallery.OnEndFlingListener mListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = getLayoutInflater().inflate(R.layout.select_timerangelinkage_activity, null);
		// requestWindowFeature must come before setContentView, or Android throws; inflating the
		// view earlier does not count.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(view);
		// Registration is paired with the unregister call in onDestroy.
		EventBus.getDefault().register(this);
		BaseApplication.getInstance().addActivity(this);
		context = this;
		initView(view);
		// The extras are read after initView but before initData, because initData writes the
		// entity's operator text into textivew_opt.
		sceneItemEntity = (SceneItemEntity) getIntent().getSerializableExtra("seriSceneItemEntity");
		if (sceneItemEntity != null) {
			oldOpt =sceneItemEntity.getElecOpeator();
		}
		linkage = getIntent().getStringExtra("linkage");
		LogUtil.e("sceneItemEntity==" + sceneItemEntity+"  linkage="+linkage);
		initData();
	}

	/***
	 * 检测周选择
	 * 
	 */
	private boolean checkSelectWeek() {
		// Returns true when at least one of the seven day boxes is checked; saving is refused
		// otherwise.
		boolean isSelect = false;
		if (checkbox_week7.isChecked())
			isSelect = true;
		else if (checkbox_week6.isChecked())
			isSelect = true;
		else if (checkbox_week5.isChecked())
			isSelect = true;
		else if (checkbox_week4.isChecked())
			isSelect = true;
		else if (checkbox_week3.isChecked())
			isSelect = true;
		else if (checkbox_week2.isChecked())
			isSelect = true;
		else if (checkbox_week1.isChecked())
			isSelect = true;
		return isSelect;
	}

	/**
	 * 根据获取的小时与分钟 传给服务器 要进行时区的换算 进行天的区分
	 * 
	 * @return 时区换算后的星期位值
	 */
	private int getClient2SystemLoopRunByWeek() {

		/** 客户端时区 **/
		TimeZone timeZoneParis = TimeZone.getDefault();
		// The current offset includes daylight saving, but whole-hour division truncates half-hour
		// zones, so UTC+5:30 counts as 5.
		int clientTimezone = timeZoneParis.getOffset(System.currentTimeMillis()) / 3600000;
		/** 服务器时区 **/
		int systimezone = SharedPreferencesUtils.getInstance().getIntValByKey("sys_timezone_" + SharedPreferencesUtils.getInstance().getUserName(), 8);
		// Moves the local start hour into server time; only the start hour decides whether the run
		// shifts to the previous or next day. Example: device offset 0, server 8, start 20 gives
		// 28, so weekFlag is 1.
		int hour = (mhour_start.get() - clientTimezone) + systimezone;
		int weekFlag =0;  //跨天：-1 前一天，0 当天，1 后一天
		if (hour < 0) {
			weekFlag = -1;
		} else if (hour >= 24) {
			weekFlag = 1;
		}
		/**八位：首位补0，后七位为周日至周六**/
		StringBuffer weekBuff = new StringBuffer();
		// Bit layout is a leading 0, then Sunday, Monday through Saturday. Example: Sunday and
		// Monday checked gives "01100000", which parses to 96.
		weekBuff.append("0");
		weekBuff.append(checkbox_week7.isChecked() ? "1" :"0");
		weekBuff.append(checkbox_week1.isChecked() ? "1" :"0");
		weekBuff.append(checkbox_week2.isChecked() ? "1" :"0");
		weekBuff.append(checkbox_week3.isChecked() ? "1" :"0");
		weekBuff.append(checkbox_week4.isChecked() ? "1" :"0");
		weekBuff.append(checkbox_week5.isChecked() ? "1" :"0");
		weekBuff.append(checkbox_week6.isChecked() ? "1" :"0");
		
		LogUtil.e("原星期字符:"+weekBuff.toString());
		StringBuffer weekBuffNew = new StringBuffer();
		//跨天时星期顺移
		if (weekFlag == 1) {
			// Rotation forward by one day: each day's bit lands in the next day's slot, so
			// Saturday moves to Sunday. Sunday and Monday checked becomes "00110000", or 48.
			weekBuffNew.append("0");
			weekBuffNew.append(checkbox_week6.isChecked() ? "1" :"0");
			weekBuffNew.append(checkbox_week7.isChecked() ? "1" :"0");
			weekBuffNew.append(checkbox_week1.isChecked() ? "1" :"0");
			weekBuffNew.append(checkbox_week2.isChecked() ? "1" :"0");
			weekBuffNew.append(checkbox_week3.isChecked() ? "1" :"0");
			weekBuffNew.append(checkbox_week4.isChecked() ? "1" :"0");
			weekBuffNew.append(checkbox_week5.isChecked() ? "1" :"0");
		} else if (weekFlag == -1) {
			// Rotation back by one day: the Sunday slot takes Monday's bit and the Saturday slot
			// takes Sunday's, so every selected day moves to the day before.
			weekBuffNew.append("0");
			weekBuffNew.append(checkbox_week1.isChecked() ? "1" :"0");
			weekBuffNew.append(checkbox_week2.isChecked() ? "1" :"0");
			weekBuffNew.append(checkbox_week3.isChecked() ? "1" :"0");
			weekBuffNew.append(checkbox_week4.isChecked() ? "1" :"0");
			weekBuffNew.append(checkbox_week5.isChecked() ? "1" :"0");
			weekBuffNew.append(checkbox_week6.isChecked() ? "1" :"0");
			weekBuffNew.append(checkbox_week7.isChecked() ? "1" :"0");
		}else {
			weekBuffNew.append("0");
			weekBuffNew.append(checkbox_week7.isChecked() ? "1" :"0");
			weekBuffNew.append(checkbox_week1.isChecked() ? "1" :"0");
			weekBuffNew.append(checkbox_week2.isChecked() ? "1" :"0");
			weekBuffNew.append(checkbox_week3.isChecked() ? "1" :"0");
			weekBuffNew.append(checkbox_week4.isChecked() ? "1" :"0");
			weekBuffNew.append(checkbox_week5.isChecked() ? "1" :"0");
			weekBuffNew.append(checkbox_week6.isChecked() ? "1" :"0");
		}
		LogUtil.e("转换后星期字符:"+weekBuffNew.toString());
		// Parses the eight-character string as base 2, giving a value from 0 to 127 since the
		// first bit is always 0.
		return Integer.parseInt( weekBuffNew.toString(), 2);
	}
	
	private void initView(View view) {
		image_fragment_top_back = (TextView) view.findViewById(R.id.image_fragment_top_back);
		textview_fragment_top_name = (TextView) view.findViewById(R.id.textview_fragment_top_name);
		/** 右边布置 **/
		textview_fragment_right_name = (TextView) view.findViewById(R.id.textview_fragment_right_name);
		/*** 轮子 **/
		wheel_start_hour = (WheelView) view.findViewById(R.id.wheel_start_hour);
		wheel_start_minute = (WheelView) view.findViewById(R.id.wheel_start_minute);
		wheel_end_hour = (WheelView) view.findViewById(R.id.wheel_end_hour);
		wheel_end_minute = (WheelView) view.findViewById(R.id.wheel_end_minute);
		/** 显示跨天提示 **/
		textview_ampm = (TextView) view.findViewById(R.id.textview_ampm);
		/** 操作 **/
		textivew_opt = (TextView) view.findViewById(R.id.textivew_opt);
		/** 周checkbox **/
		checkbox_week7 = (CheckBox) view.findViewById(R.id.checkbox_week7);
		checkbox_week6 = (CheckBox) view.findViewById(R.id.checkbox_week6);
		checkbox_week5 = (CheckBox) view.findViewById(R.id.checkbox_week5);
		checkbox_week4 = (CheckBox) view.findViewById(R.id.checkbox_week4);
		checkbox_week3 = (CheckBox) view.findViewById(R.id.checkbox_week3);
		checkbox_week2 = (CheckBox) view.findViewById(R.id.checkbox_week2);
		checkbox_week1 = (CheckBox) view.findViewById(R.id.checkbox_week1);
	}

	/**
	 * Fills the title bar, configures the wheels and their listener, marks today's day label, and
	 * attaches the checkbox listener last.
	 */
	private void initData() {
		if (sceneItemEntity != null) {
			textivew_opt.setText(sceneItemEntity.getElecOpeator());
		}
		String titleText = getString(R.string.v_selectd_timed);
		image_fragment_top_back.setOnClickListener(this);
		textview_fragment_top_name.setText(titleText);
		textview_fragment_right_name.setVisibility(View.VISIBLE);
		textview_fragment_right_name.setText(getString(R.string.ok));
		textview_fragment_right_name.setOnClickListener(this);
		textview_ampm.setText("");
		
		getClient2SystemLoopRunByWeek();
		

		/** 设置滑动结束监听 **/
		mListener = new TosGallery.OnEndFlingListener() {// 滑动结束时调用
			@Override
			public void onEndFling(TosGallery v) {
				// One listener serves all four wheels; comparing v by identity decides which value
				// the position updates.
				int selectedItemPosition = v.getSelectedItemPosition();
				if (v == wheel_start_hour) {// 小时
					LogUtil.e("mhour_start==selectedItemPosition:" + selectedItemPosition);
					mhour_start.set(selectedItemPosition);
				} else if (v == wheel_start_minute) {
					mMinute_start.set(selectedItemPosition);
					LogUtil.e("mMinute_start==selectedItemPosition:" + selectedItemPosition);
				} else if (v == wheel_end_hour) {// 小时
					mhour_end.set(selectedItemPosition);
					LogUtil.e("mhour_end==selectedItemPosition:" + selectedItemPosition);
				} else if (v == wheel_end_minute) {
					mMinute_end.set(selectedItemPosition);
					LogUtil.e("mMinute_end==selectedItemPosition:" + selectedItemPosition);
				}
				
				/**对比日期 进行跨天判断,true:当天**/
				boolean isNotNextDate = mhour_start.get() < mhour_end.get() || (mhour_start.get() == mhour_end.get() && mMinute_start.get() <= mMinute_end.get()) ;
				textview_ampm.setText( isNotNextDate ? "" :  getString(R.string.v_nextday));
			}

		};
		wheel_start_hour.setOnEndFlingListener(mListener);
		wheel_start_minute.setOnEndFlingListener(mListener);
		wheel_end_hour.setOnEndFlingListener(mListener);
		wheel_end_minute.setOnEndFlingListener(mListener);
		// 设置滚动是否循环
		wheel_start_hour.setScrollCycle(true);
		wheel_start_minute.setScrollCycle(true);
		wheel_end_hour.setScrollCycle(true);
		wheel_end_minute.setScrollCycle(true);
		// 设置滚动 Adapter：0 小时，1 分钟
		wheel_start_hour.setAdapter(new WheelTextAdapter(context, 0));
		wheel_start_minute.setAdapter(new WheelTextAdapter(context, 1));
		wheel_end_hour.setAdapter(new WheelTextAdapter(context, 0));
		wheel_end_minute.setAdapter(new WheelTextAdapter(context, 1));
		// 设置默认选中
		wheel_start_hour.setSelection(0, true);
		wheel_start_minute.setSelection(0, true);
		wheel_end_hour.setSelection(23, true);
		wheel_end_minute.setSelection(59, true);
		// 设置选中字体大小
		((TextView) wheel_start_hour.getSelectedView()).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
		((TextView) wheel_start_minute.getSelectedView()).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
		((TextView) wheel_end_hour.getSelectedView()).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
		((TextView) wheel_end_minute.getSelectedView()).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
		// 设置非选中 透明度
		wheel_start_hour.setUnselectedAlpha(0.5F);
		wheel_start_minute.setUnselectedAlpha(0.5F);
		wheel_end_hour.setUnselectedAlpha(0.5F);
		wheel_end_minute.setUnselectedAlpha(0.5F);
		
		/**
		 * 标记今天是周几
		 */
		initCheckBoxWeekColor();
		checkbox_week7.setOnCheckedChangeListener(this);
		checkbox_week6.setOnCheckedChangeListener(this);
		checkbox_week5.setOnCheckedChangeListener(this);
		checkbox_week4.setOnCheckedChangeListener(this);
		checkbox_week3.setOnCheckedChangeListener(this);
		checkbox_week2.setOnCheckedChangeListener(this);
		checkbox_week1.setOnCheckedChangeListener(this);
	}

	private void initCheckBoxWeekColor() {
		int weekInt = getNowWeekInt();
		switch (weekInt) {
		case 1:// 周一
			checkbox_week1.setTextColor(this.getResources().getColor(R.color.this_week_color));
			break;
		case 2:// 周二
			checkbox_week2.setTextColor(this.getResources().getColor(R.color.this_week_color));
			break;
		case 3:// 周三
			checkbox_week3.setTextColor(this.getResources().getColor(R.color.this_week_color));
			break;
		case 4:// 周四
			checkbox_week4.setTextColor(this.getResources().getColor(R.color.this_week_color));
			break;
		case 5:// 周五
			checkbox_week5.setTextColor(this.getResources().getColor(R.color.this_week_color));
			break;
		case 6:// 周六
			checkbox_week6.setTextColor(this.getResources().getColor(R.color.this_week_color));
			break;
		case 7:// 周日
			checkbox_week7.setTextColor(this.getResources().getColor(R.color.this_week_color));
			break;
		}
	}
	
	
	/**
	 * Despite the parameter names, callers pass an hour and a minute; both are zero-padded to two
	 * digits, so 8 and 5 give "08:05".
	 */
	private String getHourStrX(int starthour,int endhour) {
		StringBuffer hourBuffer = new StringBuffer();
		hourBuffer.append(starthour >= 10 ? String.valueOf(starthour) : "0" + starthour);
		hourBuffer.append(":");
		hourBuffer.append(endhour >= 10 ? String.valueOf(endhour) : "0" + endhour);
		return hourBuffer.toString();
	}
	
	/**
	 * 根据获取的小时与分钟 传给服务器 要进行时区的换算
	 */
	private String getHourStrToSys(int starthour,int endhour) {

		/** 客户端时区 **/
		TimeZone timeZoneParis = TimeZone.getDefault();
		int clientTimezone = timeZoneParis.getOffset(System.currentTimeMillis()) / 3600000;
		/** 服务器时区 **/
		int systimezone = SharedPreferencesUtils.getInstance().getIntValByKey("sys_timezone_" + SharedPreferencesUtils.getInstance().getUserName(), 8);
		// The hour is wrapped into 0 to 23 by a single add or subtract of 24, enough because the
		// shift stays within one day. Example: start 2, device offset 8, server 0 gives -6, then
		// 18. The minute is copied unconverted.
		int hour = (starthour - clientTimezone) + systimezone;
		LogUtil.e("原小时:" + hour + "客户端时区:" + clientTimezone + " 服务端时区:" + systimezone);
		if (hour < 0) {
			hour = 24 + hour;
		} else if (hour >= 24) {
			hour = hour - 24;
		}
		LogUtil.e("转换后小时:" + hour);
		
		StringBuffer hourBuffer = new StringBuffer();
		hourBuffer.append(hour >= 10 ? String.valueOf(hour) : "0" + hour);
		hourBuffer.append(":");
		hourBuffer.append(endhour >= 10 ? String.valueOf(endhour) : "0" + endhour);
		return hourBuffer.toString();
	}

	/**
	 * 根据获取的小时与分钟 传给服务器 要进行时区的换算
	 */
	private short getClient2SystemRunTime() {

		/** 客户端时区 **/
		TimeZone timeZoneParis = TimeZone.getDefault();
		int clientTimezone = timeZoneParis.getOffset(System.currentTimeMillis()) / 3600000;
		/** 服务器时区 **/
		int systimezone = SharedPreferencesUtils.getInstance().getIntValByKey("sys_timezone_" + SharedPreferencesUtils.getInstance().getUserName(), 8);
		// The server-zone hour goes in index 1 and the start minute in index 0; TLVParseUtils
		// joins the pair into one short.
		short[] runTimeByte = new short[2];
		int hour = (mhour_start.get() - clientTimezone) + systimezone;
		LogUtil.e("原小时:" + hour + "客户端时区:" + clientTimezone + " 服务端时区:" + systimezone);
		if (hour < 0) {
			hour = 24 + hour;
		} else if (hour >= 24) {
			hour = hour - 24;
		}
		LogUtil.e("转换后小时:" + hour);
		runTimeByte[1] = (short) hour;
		runTimeByte[0] = (short) mMinute_start.get();
		return TLVParseUtils.getInstance().byteArrayToShort(runTimeByte);
	}

	/**
	 * 保存联控点位
	 */
	private void saveNogifiy() {
		if (sceneItemEntity != null) {
			/** 计算时区转换后的周的值 **/
			int weekInt = getClient2SystemLoopRunByWeek();
			/** 设置转换后的周 **/
			sceneItemEntity.setWeekday(weekInt);
			sceneItemEntity.setStarttime(getHourStrToSys(mhour_start.get(),mMinute_start.get()));
			sceneItemEntity.setEndtime(getHourStrToSys(mhour_end.get(),mMinute_end.get()));
			String tmpStarttime= getHourStrX(mhour_start.get(),mMinute_start.get()) ;
			String tmpEndtime= getHourStrX(mhour_end.get(),mMinute_end.get()) ;
			/** 已经转换好的周 **/
			String newOpt = RemoteUtils.getInstance().convertSystem2ClientWeek2View(RemoteUtils.getInstance().to8ByteBinaryByStr(RemoteUtils.getInstance().changeWeekBus2Str(weekInt)), getClient2SystemRunTime());
			
			// Each "|"-separated part of the original text gets the same week text and local range
			// appended. Example: "A|B" with week text W and 08:00-09:30 gives "A W 08:00-09:30|B W
			// 08:00-09:30".
			String[] splitOpeator =oldOpt.split("\\|");
			
			StringBuilder optBuf =new StringBuilder();
			if (splitOpeator.length >1 ) {
				for(int i =0;i<splitOpeator.length;i++){
					optBuf.append(splitOpeator[i]+" "+ newOpt + " " +tmpStarttime +"-"+tmpEndtime).append(i == splitOpeator.length -1 ? "" :"|");
				}
			}else {
				optBuf.append(oldOpt + " "+ newOpt + " " +tmpStarttime +"-"+tmpEndtime);
			}
			
			sceneItemEntity.setElecOpeator(optBuf.toString());/**显示于联控界面**/
			
			// The event is posted 700 ms later on handler, while finish() is called right away.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					EventBus.getDefault().post(new AddSceneEvent(new WeakReference<SceneItemEntity>(sceneItemEntity).get(), linkage), "tag_add_zwaretiming");
				}
			}, 700);

			finish();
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

	@Override
	public void onClick(View v) {
		// Back closes with a slide animation; the right title button checks the network first,
		// then the day selection, and only then asks for confirmation.
		switch (v.getId()) {
		case R.id.image_fragment_top_back:
			finish();
			overridePendingTransition(R.anim.text_slide_in_right, R.anim.text_slide_out_left);
			break;
		case R.id.textview_fragment_right_name:
			String tip = getString(R.string.v_confirm_save);
			if (!NetUtil.isNetworkAvailable()) {
				ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.t_netnotconnected));
			} else if (!checkSelectWeek()) {
				ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.t_pls_choiceweek));
			} else {
				new AlertDialog.Builder(context).setTitle(getString(R.string.t_Prompt))// 设置对话框标题
						.setMessage(tip)// 设置显示的内容
						.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {// 添加取消
								dialog.dismiss();
							}
						}).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {// 添加确定按钮
									@Override
									public void onClick(DialogInterface dialog, int which) {// 确定按钮的响应事件
										dialog.dismiss();
										// Saving happens only from the dialog's positive button;
										// cancel just dismisses it.
										saveNogifiy();
									}

								}).create()// 创建对话框
								.show();// 显示对话框
			}
			break;
		default:
			break;
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtil.ee("=============ondestory()");
		// Unregisters the EventBus subscription made in onCreate.
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Handles message 1 by closing the screen with the slide animation, and ignores messages once
	 * the weak reference to the activity has been cleared.
	 */
	Handler mHandler = new WeakHandlerO(this) {
		public void handleMessage(Message message) {
			if (this.getWeakRefObject() == null) {
				LogUtil.e("####finish   message=" + message.toString());
				return;
			}
			if (message != null) {
				switch (message.what) {
				case 1:
					finish();
					overridePendingTransition(R.anim.text_slide_in_right, R.anim.text_slide_out_left);
					break;
				default:
					break;
				}
			}
		};
	};

	/**
	 * Used here to post the delayed event runnable; its handleMessage only logs when the activity
	 * reference is gone.
	 */
	Handler handler = new WeakHandlerO(this) {
		@Override
		public void handleMessage(Message msg) {
			if (this.getWeakRefObject() == null) {
				LogUtil.e("####finish   message=" + msg.toString());
			} else {
				int what = msg.what;
			}
		}
	};

	@Override
	public void finish() {
		// Hides the keyboard, schedules clearing of mHandler's pending callbacks and messages 1100
		// ms later, then finishes normally. Runnables posted on handler are not cleared by this.
		hideKeyBoard(getWindow().getDecorView());
		if (mHandler != null) {
			mHandler.postDelayed(new Runnable() {
				public void run() {
					LogUtil.e(getClass().getSimpleName() + " on finish() > remoteCallBackAndMessages ");
					mHandler.removeCallbacksAndMessages(null);
				}
			}, 1100);
		}
		super.finish();
	}

	
	/**
	 * Maps Calendar.DAY_OF_WEEK, where Sunday is 1, to this screen's numbering, where Monday is 1
	 * and Sunday is 7, so results match the checkbox_weekN suffixes.
	 */
	private int getNowWeekInt(){
		Date d = new Date();
		Calendar cal = Calendar.getInstance();
		cal.setTime(d);
		int weekDay = cal.get(Calendar.DAY_OF_WEEK);
		int mmWeekIndex =1;
		switch (weekDay) {
		case Calendar.MONDAY:
			mmWeekIndex =1;
			break;
		case Calendar.TUESDAY:
			mmWeekIndex =2;
			break;
		case Calendar.WEDNESDAY: // 星期三
			mmWeekIndex =3;
			break;
		case Calendar.THURSDAY:// 星期四
			mmWeekIndex =4;
			break;
		case Calendar.FRIDAY:// 星期五
			mmWeekIndex =5;
			break;
		case Calendar.SATURDAY:// 星期六
			mmWeekIndex =6;
			break;
		case Calendar.SUNDAY:// 星期日
			mmWeekIndex =7;
			break;
		}
		return mmWeekIndex;
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The checked or unchecked colour is set first, then overridden when the box is today's,
		// so today's highlight survives any toggle.
		if(isChecked){
			buttonView.setTextColor(this.getResources().getColor(R.color.select_week_color));
		}else {
			buttonView.setTextColor(this.getResources().getColor(R.color.default_txt_color));
		}
		int weekInt= getNowWeekInt();
		switch (buttonView.getId()) {
		case R.id.checkbox_week1:
			if(weekInt == 1)
				buttonView.setTextColor(this.getResources().getColor(R.color.this_week_color));
			break;
		case R.id.checkbox_week2:
			if(weekInt == 2)
				buttonView.setTextColor(this.getResources().getColor(R.color.this_week_color));
			break;
		case R.id.checkbox_week3:
			if(weekInt == 3)
				buttonView.setTextColor(this.getResources().getColor(R.color.this_week_color));
			break;
		case R.id.checkbox_week4:
			if(weekInt == 4)
				buttonView.setTextColor(this.getResources().getColor(R.color.this_week_color));
			break;
		case R.id.checkbox_week5:
			if(weekInt == 5)
				buttonView.setTextColor(this.getResources().getColor(R.color.this_week_color));
			break;
		case R.id.checkbox_week6:
			if(weekInt == 6)
				buttonView.setTextColor(this.getResources().getColor(R.color.this_week_color));
			break;
		case R.id.checkbox_week7:
			if(weekInt == 7)
				buttonView.setTextColor(this.getResources().getColor(R.color.this_week_color));
			break;
		}
	}
}
