/*
 * Lets the signed-in user view and change one reminder time window, picked by the integer
 * notificationtype from the launching intent, as a start and end time on four scrolling wheels
 * plus an at-home checkbox. On creation a background task fetches the list of settings the server
 * returns and writes each into the local NotificationSetEntity table for the current account. The
 * UI is then filled from the local row for this screen's type. Wheel flings write the chosen
 * positions into four shared AtomicIntegers, and saving formats those as HH:mm and posts them
 * back. Save and delete each run a KstThreadO task with mHandler; on success they post a
 * NotificationSetEvent half a second later and close the screen, while result code 10012 raises
 * LoginTimeOutEvent instead.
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
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import com.torretix.main.BaseApplication;
import com.torretix.main.R;
import com.torretix.main.adapter.WheelTextAdapter;
import com.torretix.main.bus.EventBus;
import com.torretix.main.bus.LoginTimeOutEvent;
import com.torretix.main.bus.NotificationSetEvent;
import com.torretix.main.dao.NotificationSetEntityDaoImpl;
import com.torretix.main.domain.NotificationSetEntity;
import com.torretix.main.kstTool.KstDialogUtil;
import com.torretix.main.kstTool.WeakHandlerO;
import com.torretix.main.pojo.X2HttpResultVo;
import com.torretix.main.pojo.X2NotifiySetItemVo;
import com.torretix.main.pojo.X2NotifySetResultVo;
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
import com.torretix.main.util.okhttp.OKHttpXClientUtil;
import com.torretix.main.util.okhttp.OkPersistentCookieStore;
import com.torretix.main.view.ActionItem;
import com.torretix.main.view.MyRadioGroup;
import com.torretix.main.view.TitlePopup;
import com.torretix.main.widget.TosGallery;
import com.torretix.main.widget.WheelView;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Serves as the click listener for the back and save views in its own title bar.
 */
public class NotificationSetActivityN extends BaseActivity implements View.OnClickListener
{
	/**
	 * Values 1 to 4 pick the title, the highlighted option drawable and the type sent to the
	 * server. It stays 0 if the activity has no intent, and 0 matches no case in initData.
	 */
	private int notificationtype; //提示类型
	private TextView textview_fragment_top_name, textview_fragment_right_name;
	private TextView image_fragment_top_back;
	private WheelView wheel_start_hour, wheel_start_minute, wheel_end_hour, wheel_end_minute;
	private TextView textivew_notifysetting, textview_ampm;
	private TitlePopup titlePopup;
	private CheckBox home_nonotify_checkbox;
	private MyRadioGroup notify_radio_group;
	private RadioButton rbtn_mobilephone, rbtn_sms, rbtn_pushmsg, rbtn_notmind;
	private Context context;
	/**
	 * Hold the current start and end hour and minute, equal to the selected wheel positions. The
	 * fling listener and the initial load write them, and saveNogifiy's request reads them. All
	 * start at 0, matching the wheels' first selection.
	 */
	private AtomicInteger mhour_start = new AtomicInteger(0), mMinute_start = new AtomicInteger(0),
			mhour_end = new AtomicInteger(0), mMinute_end = new AtomicInteger(0);
	
	/**
	 * One listener is shared by all four wheels and tells them apart by identity. A wheel must be
	 * registered with this exact instance for its value to be tracked.
	 */
	private TosGallery.OnEndFlingListener mListener;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		View view = getLayoutInflater().inflate(R.layout.addoredit_notificationset, null);
		// requestWindowFeature must come before setContentView or Android throws. Inflating first
		// is fine, because inflation does not attach the view to the window.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(view);
		EventBus.getDefault().register(this);
		BaseApplication.getInstance().addActivity(this);
		context = this;
		// initView must run before initData, which dereferences every view it looks up.
		initView(view);
		if (getIntent() != null)
		{
			// This is read before initData, because both the title and the local lookup depend on
			// it. A missing extra defaults to 1.
			notificationtype = getIntent().getIntExtra("notificationtype", 1);
		}
		LogUtil.e(">>>>notificationtype===" + notificationtype);
		initData();
	}
	
	private void initView(View parentView)
	{
		image_fragment_top_back = (TextView) parentView.findViewById(R.id.image_fragment_top_back);
		textview_fragment_top_name = (TextView) parentView.findViewById(R.id.textview_fragment_top_name);
		textview_fragment_right_name = (TextView) parentView.findViewById(R.id.textview_fragment_right_name);
		wheel_start_hour = (WheelView) parentView.findViewById(R.id.wheel_start_hour);
		wheel_start_minute = (WheelView) parentView.findViewById(R.id.wheel_start_minute);
		wheel_end_hour = (WheelView) parentView.findViewById(R.id.wheel_end_hour);
		wheel_end_minute = (WheelView) parentView.findViewById(R.id.wheel_end_minute);
		textview_ampm = (TextView) parentView.findViewById(R.id.textview_ampm);
		textivew_notifysetting = (TextView) parentView.findViewById(R.id.textivew_notifysetting);
		home_nonotify_checkbox = (CheckBox) parentView.findViewById(R.id.home_nonotify_checkbox);
		notify_radio_group = (MyRadioGroup) parentView.findViewById(R.id.notify_radio_group);
		rbtn_mobilephone = (RadioButton) parentView.findViewById(R.id.rbtn_mobilephone);
		rbtn_sms = (RadioButton) parentView.findViewById(R.id.rbtn_sms);
		rbtn_pushmsg = (RadioButton) parentView.findViewById(R.id.rbtn_pushmsg);
		rbtn_notmind = (RadioButton) parentView.findViewById(R.id.rbtn_notmind);
		// 标题栏弹窗
		titlePopup = new TitlePopup(this, PhoneUtil.dip2px(context, 180.0F), LayoutParams.WRAP_CONTENT);
	}
	
	private void initData()
	{
		// The initial value is also the fallback title for any type outside 1 to 4.
		String title = getString(R.string.v_Alertsettings);
		switch (notificationtype)
		{
			case 1:
				title = getString(R.string.v_Alertsettings);
				break;
			
			case 2:
				title = getString(R.string.v_msgalertsetting);
				break;
			
			case 3:
				title = getString(R.string.v_phonealertsetting);
				break;
			
			case 4:
				title = getString(R.string.v_push_reminder);
				break;
		}
		
		image_fragment_top_back.setOnClickListener(this);
		textview_fragment_top_name.setText(title);
		textview_fragment_right_name.setVisibility(View.VISIBLE);
		textview_fragment_right_name.setText(getString(R.string.save));
		textview_fragment_right_name.setOnClickListener(this);
		textview_ampm.setText("");
		mListener = new TosGallery.OnEndFlingListener()
		{
			@Override
			public void onEndFling(TosGallery view)
			{
				// The selected position is used directly as the hour or minute value. saveNogifiy
				// formats these positions as the time with no offset.
				int selectedItemPosition = view.getSelectedItemPosition();
				
				if (view == wheel_start_hour)
				{
					LogUtil.e("mhour_start==selectedItemPosition:" + selectedItemPosition);
					mhour_start.set(selectedItemPosition);
				}
				else if (view == wheel_start_minute)
				{
					mMinute_start.set(selectedItemPosition);
					LogUtil.e("mMinute_start==selectedItemPosition:" + selectedItemPosition);
				}
				
				else if (view == wheel_end_hour)
				{
					mhour_end.set(selectedItemPosition);
					LogUtil.e("mhour_end==selectedItemPosition:" + selectedItemPosition);
				}
				else if (view == wheel_end_minute)
				{
					mMinute_end.set(selectedItemPosition);
					LogUtil.e("mMinute_end==selectedItemPosition:" + selectedItemPosition);
				}
				
				// True when the end is not earlier than the start within one day. With start 22:30
				// and end 06:00, both 22 < 6 and 22 == 6 are false, so the next-day label is
				// shown. Start 08:15 with end 08:15 counts as the same day.
				boolean sameday_ = (mhour_start.get() < mhour_end.get())
						|| ((mhour_start.get() == mhour_end.get()) && mMinute_start.get() <= mMinute_end.get());
				
				textview_ampm.setText(sameday_ ? "" : getString(R.string.v_nextday));
			}
		};
		wheel_start_hour.setOnEndFlingListener(mListener);
		wheel_start_minute.setOnEndFlingListener(mListener);
		wheel_end_hour.setOnEndFlingListener(mListener);
		wheel_end_minute.setOnEndFlingListener(mListener);
		
		wheel_start_hour.setScrollCycle(true);
		wheel_start_minute.setScrollCycle(true);
		wheel_end_hour.setScrollCycle(true);
		wheel_end_minute.setScrollCycle(true);
		
		// 0: 小时, 1: 分钟
		wheel_start_hour.setAdapter(new WheelTextAdapter(context, 0));
		wheel_start_minute.setAdapter(new WheelTextAdapter(context, 1));
		wheel_end_hour.setAdapter(new WheelTextAdapter(context, 0));
		wheel_end_minute.setAdapter(new WheelTextAdapter(context, 1));
		
		// Position 0 on every wheel matches the counters' initial 0, so saving without touching a
		// wheel sends 00:00.
		wheel_start_hour.setSelection(0, true);
		wheel_start_minute.setSelection(0, true);
		wheel_end_hour.setSelection(0, true);
		wheel_end_minute.setSelection(0, true);
		
		((TextView) wheel_start_hour.getSelectedView()).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22.0f);
		((TextView) wheel_start_minute.getSelectedView()).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22.0f);
		((TextView) wheel_end_hour.getSelectedView()).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22.0f);
		((TextView) wheel_end_minute.getSelectedView()).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22.0f);
		
		wheel_start_hour.setUnselectedAlpha(0.5F);
		wheel_start_minute.setUnselectedAlpha(0.5F);
		wheel_end_hour.setUnselectedAlpha(0.5F);
		wheel_end_minute.setUnselectedAlpha(0.5F);
		
		// The drawable with the _f suffix marks the option that matches notificationtype: SMS for
		// 2, phone for 3, push for 4, and the no-reminder option for 1.
		switch (notificationtype)
		{
			case 1:
				rbtn_mobilephone.setBackgroundResource(R.drawable.remind_phone);
				rbtn_sms.setBackgroundResource(R.drawable.remind_message);
				rbtn_pushmsg.setBackgroundResource(R.drawable.remind_notice);
				rbtn_notmind.setBackgroundResource(R.drawable.remind_no_f);
				
				break;
			
			case 2: //短信
				rbtn_mobilephone.setBackgroundResource(R.drawable.remind_phone);
				rbtn_sms.setBackgroundResource(R.drawable.remind_message_f);
				rbtn_pushmsg.setBackgroundResource(R.drawable.remind_notice);
				rbtn_notmind.setBackgroundResource(R.drawable.remind_no);
				
				break;
			case 3: //电话
				rbtn_mobilephone.setBackgroundResource(R.drawable.remind_phone_f);
				rbtn_sms.setBackgroundResource(R.drawable.remind_message);
				rbtn_pushmsg.setBackgroundResource(R.drawable.remind_notice);
				rbtn_notmind.setBackgroundResource(R.drawable.remind_no);
				
				break;
			
			case 4:
				rbtn_mobilephone.setBackgroundResource(R.drawable.remind_phone);
				rbtn_sms.setBackgroundResource(R.drawable.remind_message);
				rbtn_pushmsg.setBackgroundResource(R.drawable.remind_notice_f);
				rbtn_notmind.setBackgroundResource(R.drawable.remind_no);
				
				break;
		}
		// This runs last because the load's callback moves wheels whose adapters and listeners are
		// set above.
		initNotifySetInfo();
	}
	
	/**
	 * Rebuilds the title popup with save and delete actions. The click handler tells them apart by
	 * drawableId, and each action checks the network, then asks for confirmation before calling
	 * saveNogifiy or deleteNotifiy.
	 */
	private void initPopWinData()
	{
		// 给标题栏弹窗添加子类
		titlePopup.cleanAction();
		/**
		 * 0 保存 1删除
		 */
		titlePopup.addAction(new ActionItem(this, getString(R.string.save), R.drawable.icon_preserve_));
		titlePopup.addAction(new ActionItem(this, getString(R.string.v_optdelete), R.drawable.icon_delete2));
		titlePopup.setItemOnClickListener(new TitlePopup.OnItemOnClickListener()
		{
			@Override
			public void onItemClick(ActionItem item, final int position)
			{
				if (item.drawableId == R.drawable.icon_preserve_)
				{
					if (!NetUtil.isNetworkAvailable())
					{
						ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.t_netnotconnected));
					}
					else
					{
						String tip = getString(R.string.v_confirm_save);
						new AlertDialog.Builder(context).setTitle(getString(R.string.t_Prompt)).setMessage(tip)
								.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener()
								{
									public void onClick(DialogInterface dialog, int which)
									{
										dialog.dismiss();
									}
								}).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener()
								{
									public void onClick(DialogInterface dialog, int which)
									{
										dialog.dismiss();
										saveNogifiy();
									}
								}).create().show();
						
					}
				}
				else if (item.drawableId == R.drawable.icon_delete2)
				{
					if (!NetUtil.isNetworkAvailable())
					{
						ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.t_netnotconnected));
					}
					else
					{
						new AlertDialog.Builder(context).setTitle(getString(R.string.t_Prompt)).setMessage(getString(R.string.v_confirm_delte))
								.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener()
								{
									public void onClick(DialogInterface dialog, int which)
									{
										dialog.dismiss();
									}
								}).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener()
								{
									public void onClick(DialogInterface dialog, int which)
									{
										dialog.dismiss();
										deleteNotifiy();
									}
								}).create().show();
						
					}
					
				}
			}
		});
		
	}
	
	private void initNotifySetInfo()
	{
		
		// getObject does the server request and cache writes, and update refreshes the UI. Both
		// are handed to KstThreadO together with mHandler.
		TaskItemO item = new TaskItemO<>(this);
		item.setListener(new TaskObjectListener()
		{
			@Override
			public <T> void update(T obj)
			{
				// Closes the progress dialog that was shown just before the thread started.
				KstDialogUtil.getInstance().removeDialog(context);
				// The obj argument is ignored, because getObject returns null on every path. The
				// UI is always filled from the local table, so a failed request shows whatever was
				// cached earlier.
				NotificationSetEntity notificationSetEntity = NotificationSetEntityDaoImpl.getInstance()
						.findNotificationSetByAccount(SharedPreferencesUtils.getInstance().getUserName(), notificationtype);
				if (notificationSetEntity != null && !notificationSetEntity.isEmpty())
				{
					// Times are stored as "HH:mm", so "22:30" splits into "22" and "30". A part
					// that is not a number makes Integer.parseInt throw NumberFormatException.
					String[] starts = notificationSetEntity.getStarttime().split(":");
					if (starts != null && starts.length >= 2)
					{
						int start_h = Integer.parseInt(starts[0]);
						int start_m = Integer.parseInt(starts[1]);
						wheel_start_hour.setSelection(start_h, true);
						// A later save reads the counters, not the wheels, so each value is set in
						// both places.
						mhour_start.set(start_h);
						wheel_start_minute.setSelection(start_m, true);
						mMinute_start.set(start_m);
					}
					String[] ends = notificationSetEntity.getEndtime().split(":");
					if (ends != null && ends.length >= 2)
					{
						int end_h = Integer.parseInt(ends[0]);
						int end_m = Integer.parseInt(ends[1]);
						wheel_end_hour.setSelection(end_h, true);
						mhour_end.set(end_h);
						wheel_end_minute.setSelection(end_m, true);
						mMinute_end.set(end_m);
						
					}
					
					boolean sameday_ = (mhour_start.get() < mhour_end.get())
							|| ((mhour_start.get() == mhour_end.get()) && mMinute_start.get() <= mMinute_end.get());
					
					// Shows the loaded window, with "(次日)" appended when it crosses midnight, for
					// example "22:30 - 06:00(次日)".
					textivew_notifysetting.setText(notificationSetEntity.getStarttime() + " - " + notificationSetEntity.getEndtime()
							+ (sameday_ ? "" : "(次日)"));
					textview_ampm.setText(sameday_ ? "" : getString(R.string.v_nextday));
					
					// Only 0 and 1 change the checkbox; any other value leaves its current state.
					switch (notificationSetEntity.getAthome())
					{
						case 0:
							home_nonotify_checkbox.setChecked(false);
							break;
						
						case 1:
							home_nonotify_checkbox.setChecked(true);
							
							break;
						
						default:
							break;
					}
					
				}
				else
				{
					// With no cached row, the wheels and counters keep their initial zeros.
					textivew_notifysetting.setText("00:00 - 00:00");
				}
			}
			
			@Override
			public <T> T getObject()
			{
				// The request carries no parameters; it goes out with the cookie store passed to
				// syncConnectNew.
				OKHttpXClientUtil hcu = new OKHttpXClientUtil(Config.X2_URL_GET_NOTIFYSET, OKHttpXClientUtil.METHOD_POST);
				OkPersistentCookieStore cookieStore = new OkPersistentCookieStore();
				X2HttpResultVo x2HttpResultVo = hcu.syncConnectNew(cookieStore);
				// Only status NET_SUCCESS is parsed. Any other status just logs, and nothing is cached.
				if (x2HttpResultVo.getStatus() == OKHttpXClientUtil.NET_SUCCESS)
				{
					X2NotifySetResultVo x2NotifySetResultVo = JsonUtils.getGson()
							.fromJson(x2HttpResultVo.getResponseString(), X2NotifySetResultVo.class);
					
					// Result code 0 means success; 10012 is handled below as an expired session.
					if (x2NotifySetResultVo != null && x2NotifySetResultVo.getResultCode() == 0)
					{
						if (x2NotifySetResultVo.getNotificationsetting() != null && x2NotifySetResultVo.getNotificationsetting().size() > 0)
						{
							// Each returned item is updated or added by account and by its own
							// notification type. One request therefore refreshes the row of every
							// type the server lists, not just this screen's.
							for (X2NotifiySetItemVo tmpX2NotifiySetItemVo : x2NotifySetResultVo.getNotificationsetting())
							{
								NotificationSetEntity notificationSetEntity = NotificationSetEntityDaoImpl.getInstance()
										.findNotificationSetByAccount(SharedPreferencesUtils.getInstance().getUserName(),
												tmpX2NotifiySetItemVo.getNotificationtype());
								if (notificationSetEntity != null && !notificationSetEntity.isEmpty())
								{
									notificationSetEntity.setAthome(tmpX2NotifiySetItemVo.getAthome());
									notificationSetEntity.setEndtime(tmpX2NotifiySetItemVo.getEndtime());
									notificationSetEntity.setNotificationtype(tmpX2NotifiySetItemVo.getNotificationtype());
									notificationSetEntity.setStarttime(tmpX2NotifiySetItemVo.getStarttime());
									notificationSetEntity.setUserAccount(SharedPreferencesUtils.getInstance().getUserName());
									// 更新
									NotificationSetEntityDaoImpl.getInstance().updateNotificationSetEntity(notificationSetEntity);
								}
								else
								{
									notificationSetEntity = new NotificationSetEntity();
									// A new row gets a fresh UUID from RemoteUtils as its main
									// key.
									notificationSetEntity.setMainKeyId(RemoteUtils.getInstance().getUUID());
									notificationSetEntity.setAthome(tmpX2NotifiySetItemVo.getAthome());
									notificationSetEntity.setEndtime(tmpX2NotifiySetItemVo.getEndtime());
									notificationSetEntity.setNotificationtype(tmpX2NotifiySetItemVo.getNotificationtype());
									notificationSetEntity.setStarttime(tmpX2NotifiySetItemVo.getStarttime());
									notificationSetEntity.setUserAccount(SharedPreferencesUtils.getInstance().getUserName());
									// 新增
									NotificationSetEntityDaoImpl.getInstance().addNotificationSetEntity(notificationSetEntity);
								}
								
							}
						}
						// Success also returns null; update reads the table instead.
						return null;
					}
					else if (x2NotifySetResultVo != null && x2NotifySetResultVo.getResultCode() == 10012)
					{
						// 会话过期
						ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.v_session_timeout));
						// 跳转到登录时页面
						EventBus.getDefault().post(new LoginTimeOutEvent());
						
					}
					else
					{
						// 获取错误
						LogUtil.e("======获取失败，请检查网络");
					}
					
				}
				return null;
			}
		});
		Thread paThread = new KstThreadO(item, mHandler);
		KstDialogUtil.getInstance().showProgressDialog(context, 0, "");
		paThread.start();
	}
	
	/**
	 * Joins two values as zero-padded "xx:yy"; despite the parameter names, the callers pass an
	 * hour and a minute. For example, (7, 5) gives "07:05" and (22, 30) gives "22:30". Values of
	 * 10 or more get no padding.
	 */
	private String getHourStr(int starthour, int endhour)
	{
		StringBuffer hourBuffer = new StringBuffer();
		hourBuffer.append(starthour >= 10 ? String.valueOf(starthour) : "0" + starthour);
		hourBuffer.append(":");
		hourBuffer.append(endhour >= 10 ? String.valueOf(endhour) : "0" + endhour);
		return hourBuffer.toString();
	}
	
	/**
	 * 删除提醒时间设置
	 */
	private void deleteNotifiy()
	{
		
		TaskItemO item = new TaskItemO<>(this);
		item.setListener(new TaskObjectListener()
		{
			@Override
			public <T> void update(T obj)
			{
				KstDialogUtil.getInstance().removeDialog(context);
				// obj is the parsed response from getObject, or null when the HTTP status was not
				// NET_SUCCESS; null falls through to the failure toast.
				X2NotifySetResultVo x2NotifySetResultVo = (X2NotifySetResultVo) obj;
				if (x2NotifySetResultVo != null && x2NotifySetResultVo.getResultCode() == 0)
				{
					ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.t_delete_success));
					
					// The local row for this type is removed only after the server reports result
					// code 0.
					NotificationSetEntityDaoImpl.getInstance().deleteNotifyBytype(SharedPreferencesUtils.getInstance().getUserName(), notificationtype);
					// 延迟发出提醒设置变更事件
					mHandler.postDelayed(new Runnable()
					{
						@Override
						public void run()
						{
							EventBus.getDefault().post(new NotificationSetEvent());
						}
					}, 500);
					// finish() clears mHandler's queue 600 ms later, so the 500 ms event just
					// posted still goes out first.
					NotificationSetActivityN.this.finish();
					overridePendingTransition(R.anim.text_slide_in_right, R.anim.text_slide_out_left);
				}
				else if (x2NotifySetResultVo != null && x2NotifySetResultVo.getResultCode() == 10012)
				{
					// 会话过期
					ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.v_session_timeout));
					// 跳转到登录时页面
					EventBus.getDefault().post(new LoginTimeOutEvent());
				}
				else
				{
					ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.t_save_fail));
				}
			}
			
			@Override
			public <T> T getObject()
			{
				OKHttpXClientUtil hcu = new OKHttpXClientUtil(Config.X2_URL_DELETE_NOTIFYSET, OKHttpXClientUtil.METHOD_POST);
				// The setting to delete is identified by type alone.
				hcu.addParam("notificationtype", String.valueOf(notificationtype));
				
				OkPersistentCookieStore cookieStore = new OkPersistentCookieStore();
				X2HttpResultVo x2HttpResultVo = hcu.syncConnectNew(cookieStore);
				if (x2HttpResultVo.getStatus() == OKHttpXClientUtil.NET_SUCCESS)
				{
					X2NotifySetResultVo x2NotifySetResultVo = JsonUtils.getGson()
							.fromJson(x2HttpResultVo.getResponseString(), X2NotifySetResultVo.class);
					return (T) x2NotifySetResultVo;
				}
				else
				{
					// 获取错误
					LogUtil.e("======获取失败，请检查网络");
				}
				return null;
			}
		});
		Thread paThread = new KstThreadO(item, mHandler);
		KstDialogUtil.getInstance().showProgressDialog(context, 0, getString(R.string.v_deleteing));
		paThread.start();
	}
	
	/**
	 * 保存提醒时间设置
	 */
	private void saveNogifiy()
	{
		
		TaskItemO item = new TaskItemO<>(this);
		item.setListener(new TaskObjectListener()
		{
			@Override
			public <T> void update(T obj)
			{
				KstDialogUtil.getInstance().removeDialog(context);
				X2NotifySetResultVo x2NotifySetResultVo = (X2NotifySetResultVo) obj;
				// A successful save does not write the local table here.
				if (x2NotifySetResultVo != null && x2NotifySetResultVo.getResultCode() == 0)
				{
					ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.v_setting_success));
					// 延迟发出提醒设置变更事件
					mHandler.postDelayed(new Runnable()
					{
						@Override
						public void run()
						{
							EventBus.getDefault().post(new NotificationSetEvent());
						}
					}, 500);
					NotificationSetActivityN.this.finish();
					overridePendingTransition(R.anim.text_slide_in_right, R.anim.text_slide_out_left);
					
				}
				else if (x2NotifySetResultVo != null && x2NotifySetResultVo.getResultCode() == 10012)
				{
					// 会话过期
					ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.v_session_timeout));
					// 跳转到登录时页面
					EventBus.getDefault().post(new LoginTimeOutEvent());
				}
				else
				{
					ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.t_save_fail));
				}
			}
			
			@Override
			public <T> T getObject()
			{
				OKHttpXClientUtil hcu = new OKHttpXClientUtil(Config.X2_URL_SET_NOTIFYSET, OKHttpXClientUtil.METHOD_POST);
				hcu.addParam("notificationtype", String.valueOf(notificationtype));
				// athome is sent as "1" when checked and "0" otherwise, the same encoding the load
				// maps back onto the checkbox.
				hcu.addParam("athome", home_nonotify_checkbox.isChecked() ? "1" : "0");
				// Built from the counters, not the wheels; start hour 7 and minute 5 become
				// "07:05".
				String starttime = getHourStr(mhour_start.get(), mMinute_start.get());
				String endTime = getHourStr(mhour_end.get(), mMinute_end.get());
				
				hcu.addParam("starttime", starttime);
				hcu.addParam("endtime", endTime);
				
				OkPersistentCookieStore cookieStore = new OkPersistentCookieStore();
				X2HttpResultVo x2HttpResultVo = hcu.syncConnectNew(cookieStore);
				if (x2HttpResultVo.getStatus() == OKHttpXClientUtil.NET_SUCCESS)
				{
					X2NotifySetResultVo x2NotifySetResultVo = JsonUtils.getGson()
							.fromJson(x2HttpResultVo.getResponseString(), X2NotifySetResultVo.class);
					return (T) x2NotifySetResultVo;
				}
				else
				{
					// 获取错误
					LogUtil.e("======获取失败，请检查网络");
				}
				return null;
			}
		});
		// The progress dialog is shown before the thread starts, so update's removeDialog has one
		// to close.
		Thread paThread = new KstThreadO(item, mHandler);
		KstDialogUtil.getInstance().showProgressDialog(context, 0, getString(R.string.v_saveing));
		paThread.start();
	}
	
	// 接收消息
	Handler mHandler = new WeakHandlerO(this)
	{
		public void handleMessage(Message msg)
		{
			
			// WeakHandlerO holds the activity weakly. A null referent means the activity is gone,
			// so the message is only logged.
			if (getWeakRefObject() == null)
			{
				LogUtil.e("####finish   message=" + msg.toString());
			}
			else
			{
				if (msg != null)
				{
					switch (msg.what)
					{
						// Message 1 closes the screen with the same slide animation as the back
						// button; other codes are ignored.
						case 1:
							NotificationSetActivityN.this.finish();
							overridePendingTransition(R.anim.text_slide_in_right, R.anim.text_slide_out_left);
							break;
						
						default:
							break;
					}
				}
			}
			
		}
	};
	
	@Override
	protected void onStart()
	{
		super.onStart();
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
	}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			// Back closes without saving, so wheel and checkbox changes are discarded.
			case R.id.image_fragment_top_back:
				this.finish();
				overridePendingTransition(R.anim.text_slide_in_right, R.anim.text_slide_out_left);
				break;
			case R.id.textview_fragment_right_name:
				String tip = getString(R.string.v_confirm_save);
				// The network check comes before the confirmation dialog, so an offline tap only
				// shows a toast.
				if (!NetUtil.isNetworkAvailable())
				{
					ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.t_netnotconnected));
				}
				else
				{
					new AlertDialog.Builder(context).setTitle(getString(R.string.t_Prompt)).setMessage(tip)
							.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int which)
								{
									dialog.dismiss();
								}
							}).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int which)
								{
									dialog.dismiss();
									saveNogifiy();
								}
							}).create().show();
					
				}
				break;
			default:
				break;
		}
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		LogUtil.ee("=============ondestory()");
		// Matches the register call in onCreate.
		EventBus.getDefault().unregister(this);
	}
	
	@Override
	public void finish()
	{
		//强制隐藏输入法
		hideKeyBoard(getWindow().getDecorView());
		// The queue is cleared 600 ms later rather than now, so a NotificationSetEvent posted 500
		// ms after a save or delete still fires. Raising that delay past 600 ms would drop it,
		// because removeCallbacksAndMessages(null) removes every pending message and runnable on
		// mHandler.
		if (mHandler != null)
		{
			mHandler.postDelayed(new Runnable()
			{
				
				
				@Override
				public void run()
				{
					LogUtil.e(getClass().getSimpleName() + " on finish() > remoteCallBackAndMessages ");
					mHandler.removeCallbacksAndMessages(null);
				}
			}, 600);
		}
		
		// The cleanup is scheduled before super.finish(), and the handler keeps running its queue
		// after the activity finishes.
		super.finish();
	}
}
