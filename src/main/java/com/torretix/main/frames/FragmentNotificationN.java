/*
 * Shows the server's notification messages in an expandable list, with one group per report day
 * and filter buttons that pick a device category. The chosen filter is held in notifyIdIndex and
 * becomes the request's majortype and devicetype. Each network call is a TaskItemO run on a
 * KstThreadO: getObject sends the HTTP request and update applies the reply. Replies fill the
 * shared x2NotifiyMsgItemVoList, and reflushUI regroups it into the adapter. Pull-down reloads
 * page 1, pull-up fetches the next page, and a popup menu switches edit mode, clears every message
 * or searches one day.
 */
package com.torretix.main.frames;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.HorizontalScrollView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.torretix.main.R;
import com.torretix.main.adapter.ExpandNotifyMsgAdapter;
import com.torretix.main.bus.EventBus;
import com.torretix.main.bus.LoginTimeOutEvent;
import com.torretix.main.bus.NotificationMsgEvent;
import com.torretix.main.bus.ReloadChangeTabEvent;
import com.torretix.main.constant.IRemoteConstant;
import com.torretix.main.dao.LocalSyncEntityDaoImpl;
import com.torretix.main.domain.LocalSyncEntity;
import com.torretix.main.kstTool.KstDateUtil;
import com.torretix.main.kstTool.WeakHandler;
import com.torretix.main.pojo.X2HttpResultVo;
import com.torretix.main.pojo.X2NotifiyMsgGroupVo;
import com.torretix.main.pojo.X2NotifiyMsgItemVo;
import com.torretix.main.pojo.X2NotifyMsgResultVo;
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
import com.torretix.main.view.GestureListener;
import com.torretix.main.view.KstPullToRefreshView;
import com.torretix.main.view.TitlePopup;
import com.torretix.main.widget.MyDateTimePickerDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

/**
 * 日志信息列表
 * 可查询
 * 可删除
 * 同时有下拉刷新和上拉加载
 */
public class FragmentNotificationN extends Fragment implements KstPullToRefreshView.OnHeaderRefreshListener,
	KstPullToRefreshView.OnFooterLoadListener, View.OnClickListener {
	private ExpandableListView mExpandableListView;
	private ExpandNotifyMsgAdapter expandNotifyMsgAdapter;
	private TextView image_fragment_top_back, textview_fragment_top_name, textview_fragment_right_name;
	/**
	 * Paired by index: x_series_zone[i] is the hour offset and x_seriesstrzone[i] its label, so
	 * the two arrays must keep the same order; half-hour offsets are fractions, e.g. -4.5f with
	 * "GMT-04:30".
	 */
	public float[] x_series_zone;
	public String[] x_seriesstrzone;
	/**
	 * Empty until a day is picked in the search dialog; every list request sends it through
	 * KstDateUtil.change2SysTimeZoneDate as the "day" parameter.
	 */
	private String searchDate = "";
	/**
	 * -1 means no filter, and 1 to 7 match radio buttons 2 to 8; the value drives the request
	 * filters and the swipe navigation.
	 */
	private AtomicInteger notifyIdIndex = new AtomicInteger(-1);
	/**
	 * Flat list of loaded messages, kept in server order; reflushUI regroups it by day each time
	 * it redraws.
	 */
	private List<X2NotifiyMsgItemVo> x2NotifiyMsgItemVoList = Collections.synchronizedList(new ArrayList<>());
	/**
	 * Kept so a new delete confirmation can dismiss one that is still showing.
	 */
	private AlertDialog alertDialog = null;
	private KstPullToRefreshView mKstPullToRefreshView = null;
	private TextView textview_nodata;
	private HorizontalScrollView repeater_opt_hsview;
	private RadioGroup all_radio_group;
	private RadioButton notifymsg_radio_btn1, notifymsg_radio_btn2, notifymsg_radio_btn3, notifymsg_radio_btn4,
		notifymsg_radio_btn5, notifymsg_radio_btn6, notifymsg_radio_btn7, notifymsg_radio_btn8;
	/**
	 * Given to every KstThreadO and used for the delayed first click; its queue is cleared in
	 * onDestroy and onDetach.
	 */
	final Handler hander = new FragmentNotificationHandler(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration lets the @Subscriber methods below receive NotificationMsgEvent and
		// ReloadChangeTabEvent; it is undone in onDestroy and onDetach.
		EventBus.getDefault().register(this);
		LogUtil.e("onCreate:==============" + this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// initView must run before initData, because initData uses the views that initView looks
		// up.
		View view = inflater.inflate(R.layout.fragment_notification_n, container, false);
		initView(view);
		initData();
		return view;
	}

	public void initView(View view) {
		image_fragment_top_back = ((TextView) view.findViewById(R.id.image_fragment_top_back));
		textview_fragment_top_name = ((TextView) view.findViewById(R.id.textview_fragment_top_name));
		textview_fragment_right_name = ((TextView) view.findViewById(R.id.textview_fragment_right_name));
		mKstPullToRefreshView = (KstPullToRefreshView) view.findViewById(R.id.mPullRefreshView);
		textview_nodata = ((TextView) view.findViewById(R.id.textview_nodata));
		repeater_opt_hsview = (HorizontalScrollView) view.findViewById(R.id.repeater_opt_hsview);
		all_radio_group = ((RadioGroup) view.findViewById(R.id.all_radio_group));
		notifymsg_radio_btn1 = ((RadioButton) view.findViewById(R.id.notifymsg_radio_btn1));
		notifymsg_radio_btn2 = ((RadioButton) view.findViewById(R.id.notifymsg_radio_btn2));
		notifymsg_radio_btn3 = ((RadioButton) view.findViewById(R.id.notifymsg_radio_btn3));
		notifymsg_radio_btn4 = ((RadioButton) view.findViewById(R.id.notifymsg_radio_btn4));
		notifymsg_radio_btn5 = ((RadioButton) view.findViewById(R.id.notifymsg_radio_btn5));
		notifymsg_radio_btn6 = ((RadioButton) view.findViewById(R.id.notifymsg_radio_btn6));
		notifymsg_radio_btn7 = ((RadioButton) view.findViewById(R.id.notifymsg_radio_btn7));
		notifymsg_radio_btn8 = ((RadioButton) view.findViewById(R.id.notifymsg_radio_btn8));
		mExpandableListView = (ExpandableListView) view.findViewById(R.id.expandablelistview_notify);
		// If the locally synced account has a nickname, it is stored under "nickname_" plus the
		// user name.
		LocalSyncEntity tmpLocalSyncEntity =
			LocalSyncEntityDaoImpl.getInstance().findObjByAccount(SharedPreferencesUtils.getInstance().getUserName());
		if (tmpLocalSyncEntity != null && !tmpLocalSyncEntity.isEmpty()) {
			if (!RemoteUtils.isEmpty(tmpLocalSyncEntity.getNickName())) {
				SharedPreferencesUtils.getInstance().setStringValByKey("nickname_" + SharedPreferencesUtils.getInstance()
					.getUserName(), tmpLocalSyncEntity.getNickName());
			}
		}
	}

	public void initData() {
		// Hour offset saved for this user, defaulting to 8 when nothing is stored.
		systimezone = SharedPreferencesUtils.getInstance().getIntValByKey("sys_timezone_" + SharedPreferencesUtils
			.getInstance().getUserName(), 8);
		// For example, an offset of -5 first matches the entry in x_series_zone that sits at the
		// same index as "GMT-05:00" here.
		x_seriesstrzone = new String[]{"GMT-12:00", "GMT-11:00", "GMT-10:00", "GMT-09:00", "GMT-08:00", "GMT-07:00",
			"GMT-07:00", "GMT-07:00", "GMT-06:00", "GMT-06:00", "GMT-06:00", "GMT-06:00", "GMT-06:00", "GMT-05:00",
			"GMT-05:00", "GMT-05:00", "GMT-04:30", "GMT-04:00", "GMT-04:00", "GMT-03:30", "GMT-03:00", "GMT-03:00",
			"GMT-03:00", "GMT-03:00", "GMT-02:00", "GMT-02:00", "GMT-01:00", "GMT-01:00", "GMT", "GMT", "GMT+01:00",
			"GMT+01:00", "GMT+01:00", "GMT+01:00", "GMT+01:00", "GMT+02:00", "GMT+02:00", "GMT+02:00", "GMT+02:00",
			"GMT+02:00", "GMT+02:00", "GMT+02:00", "GMT+02:00", "GMT+02:00", "GMT+03:00", "GMT+03:00", "GMT+03:00",
			"GMT+03:00", "GMT+03:00", "GMT+03:30", "GMT+04:00", "GMT+04:00", "GMT+04:00", "GMT+04:30", "GMT+05:00",
			"GMT+05:00", "GMT+05:30", "GMT+05:45", "GMT+06:00", "GMT+06:00", "GMT+06:00", "GMT+06:30", "GMT+07:00",
			"GMT+07:00", "GMT+08:00", "GMT+08:00", "GMT+08:00", "GMT+08:00", "GMT+08:00", "GMT+09:00", "GMT+09:00",
			"GMT+09:00", "GMT+09:30", "GMT+10:00", "GMT+10:00", "GMT+10:00", "GMT+10:00", "GMT+10:00", "GMT+11:00",
			"GMT+12:00", "GMT+12:00", "GMT+12:00", "GMT+13:00",};
		x_series_zone = new float[]{-12, -11, -10, -9, -8, -7, -7, -7, -6, -6, -6, -6, -6, -5, -5, -5, -4.5f, -4, -4, -3.5f,
			-3, -3, -3, -3, -2, -2, -1, -1, 0, 0, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 2, 2, 2, 2, 3, 3, 3, 3, 3, 3.5f, 4, 4, 4, 4.5f, 5,
			5, 5.5f, 5.75f, 6, 6, 6, 6.5f, 7, 7, 8, 8, 8, 8, 8, 9, 9, 9, 9.5f, 10, 10, 10, 10, 10, 11, 12, 12, 12, 13};
		textview_fragment_top_name.setText(getString(R.string.v_notification));
		searchDate = "";
		// optFlag is a fragment field, so it survives a recreated view; 1 is edit mode, which
		// shows the done text and the back arrow, while any other value shows the more icon that
		// opens the popup.
		if (optFlag != 1) {
			textview_fragment_right_name.setBackgroundResource(R.drawable.rightopt_more_selector);
			textview_fragment_right_name.setText("");
			image_fragment_top_back.setVisibility(View.INVISIBLE);
		} else {
			textview_fragment_right_name.setText(getString(R.string.v_done));
			image_fragment_top_back.setVisibility(View.VISIBLE);
		}
		textview_fragment_right_name.setOnClickListener(this);
		image_fragment_top_back.setOnClickListener(this);
		mKstPullToRefreshView.setOnHeaderRefreshListener(this);
		mKstPullToRefreshView.setOnFooterLoadListener(this);
		mKstPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(getResources().getDrawable(R.drawable
			.progress_circular));
		mKstPullToRefreshView.getFooterView().setFooterProgressBarDrawable(getResources().getDrawable(R.drawable
			.progress_circular));
		// Each filter button gets a selector built from the normal and focused border drawables.
		notifymsg_radio_btn1.setBackgroundDrawable(RemoteUtils.getInstance().newRadioSelector(getResources()
			.getDrawable(R.drawable.notify_border_nor), getResources().getDrawable(R.drawable.notify_border_focus)));
		notifymsg_radio_btn2.setBackgroundDrawable(RemoteUtils.getInstance().newRadioSelector(getResources()
			.getDrawable(R.drawable.notify_border_nor), getResources().getDrawable(R.drawable.notify_border_focus)));
		notifymsg_radio_btn3.setBackgroundDrawable(RemoteUtils.getInstance().newRadioSelector(getResources()
			.getDrawable(R.drawable.notify_border_nor), getResources().getDrawable(R.drawable.notify_border_focus)));
		notifymsg_radio_btn4.setBackgroundDrawable(RemoteUtils.getInstance().newRadioSelector(getResources()
			.getDrawable(R.drawable.notify_border_nor), getResources().getDrawable(R.drawable.notify_border_focus)));
		notifymsg_radio_btn5.setBackgroundDrawable(RemoteUtils.getInstance().newRadioSelector(getResources()
			.getDrawable(R.drawable.notify_border_nor), getResources().getDrawable(R.drawable.notify_border_focus)));
		notifymsg_radio_btn6.setBackgroundDrawable(RemoteUtils.getInstance().newRadioSelector(getResources()
			.getDrawable(R.drawable.notify_border_nor), getResources().getDrawable(R.drawable.notify_border_focus)));
		notifymsg_radio_btn7.setBackgroundDrawable(RemoteUtils.getInstance().newRadioSelector(getResources()
			.getDrawable(R.drawable.notify_border_nor), getResources().getDrawable(R.drawable.notify_border_focus)));
		notifymsg_radio_btn8.setBackgroundDrawable(RemoteUtils.getInstance().newRadioSelector(getResources()
			.getDrawable(R.drawable.notify_border_nor), getResources().getDrawable(R.drawable.notify_border_focus)));
		all_radio_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Each case stores the filter index, scrolls the button strip and reloads from
				// page 1 through refreshTask. The offset comes from a measured width, so it is 0
				// before layout; for button 5 it is twice the width of button 4.
				switch (checkedId) {
					case R.id.notifymsg_radio_btn1:
						notifyIdIndex.set(-1);
						repeater_opt_hsview.smoothScrollTo(0, 0);
						refreshTask(true);
						break;
					case R.id.notifymsg_radio_btn2:
						notifyIdIndex.set(1);
						repeater_opt_hsview.smoothScrollTo(0, 0);
						refreshTask(true);
						break;
					case R.id.notifymsg_radio_btn3:
						notifyIdIndex.set(2);
						repeater_opt_hsview.smoothScrollTo(notifymsg_radio_btn2.getMeasuredWidth(), 0);
						refreshTask(true);
						break;
					case R.id.notifymsg_radio_btn4:
						notifyIdIndex.set(3);
						repeater_opt_hsview.smoothScrollTo(notifymsg_radio_btn3.getMeasuredWidth(), 0);
						refreshTask(true);
						break;
					case R.id.notifymsg_radio_btn5:
						notifyIdIndex.set(4);
						repeater_opt_hsview.smoothScrollTo(notifymsg_radio_btn4.getMeasuredWidth() * 2, 0);
						refreshTask(true);
						break;
					case R.id.notifymsg_radio_btn6:
						notifyIdIndex.set(5);
						repeater_opt_hsview.smoothScrollTo(notifymsg_radio_btn5.getMeasuredWidth() * 3, 0);
						refreshTask(true);
						break;
					case R.id.notifymsg_radio_btn7:
						notifyIdIndex.set(6);
						repeater_opt_hsview.smoothScrollTo(notifymsg_radio_btn5.getMeasuredWidth() * 4, 0);
						refreshTask(true);
						break;
					case R.id.notifymsg_radio_btn8:
						notifyIdIndex.set(7);
						repeater_opt_hsview.smoothScrollTo(notifymsg_radio_btn5.getMeasuredWidth() * 5, 0);
						refreshTask(true);
						break;
				}
			}
		});
		// The popup is 280 dp wide, converted to pixels, and wraps its content in height.
		titlePopup = new TitlePopup(getActivity(), PhoneUtil.dip2px(getActivity(), 280.0F), ViewGroup.LayoutParams.WRAP_CONTENT);
		initPopWinData();
		// 构造适配器
		expandNotifyMsgAdapter = new ExpandNotifyMsgAdapter(getActivity(), changeFromNotifyMsgItemVo(x2NotifiyMsgItemVoList), optFlag);
		mExpandableListView.setAdapter(expandNotifyMsgAdapter);
		mExpandableListView.setDescendantFocusability(ExpandableListView.FOCUS_AFTER_DESCENDANTS);
		mExpandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			@Override
			public void onGroupExpand(int groupPosition) {
			}
		});
		// Returning true consumes the group click, so the list's default expand or collapse never
		// runs and groups stay open.
		mExpandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				LogUtil.e("onGroupClick groupPosition=" + groupPosition);
				return true;
			}
		});
		// 实现孩子项的选中监听器
		mExpandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				LogUtil.e("view===" + v);
				// Returning false leaves child clicks to the list's default handling.
				return false;
			}
		});
		mExpandableListView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		// Groups are expanded one by one, because each group starts collapsed.
		for (int i = 0; i < expandNotifyMsgAdapter.getGroupCount(); i++) {
			mExpandableListView.expandGroup(i);
		}
		mExpandableListView.setLongClickable(true);
		// The gesture listener goes on both the list and the empty-data text, so swipes change the
		// filter even when nothing is listed.
		mExpandableListView.setOnTouchListener(new MyGestureListener(getActivity()));
		textview_nodata.setLongClickable(true);
		textview_nodata.setOnTouchListener(new MyGestureListener(getActivity()));
		// 999 with isNew true redraws the list and scrolls it to the top.
		reflushUI(999, true);
		// 默认执行
		hander.postDelayed(new Runnable() {

			@Override
			public void run() {
				// Runs 400 ms after initData; the click goes through the check listener, which
				// sets index -1 and loads page 1 of all messages.
				notifymsg_radio_btn1.performClick();
			}
		}, 400);
	}

	private int systimezone;

	private String getSysTimezones() {
		String systimezonesStr = "GMT+08:00";
		for (int i = 0; i < x_series_zone.length; i++) {
			if (x_series_zone[i] == systimezone) {
				systimezonesStr = x_seriesstrzone[i];
				break;
			}
		}
		return systimezonesStr;
	}

	private int optFlag = 0;

	/**
	 * Turns horizontal swipes into filter changes; each override moves one filter and then returns
	 * the base class result.
	 */
	private class MyGestureListener extends GestureListener {

		public MyGestureListener(Context context) {
			super(context);
		}

		/**
		 * left() advances to the next filter button.
		 */
		@Override
		public boolean left() {
			nextnotifymsg();
			return super.left();
		}

		/**
		 * right() steps back one filter button.
		 */
		@Override
		public boolean right() {
			prenotifymsg();
			return super.right();
		}
	}

	/**
	 * Moves to the next filter by clicking its button, whose check listener stores the same index
	 * again and reloads the list.
	 */
	private void nextnotifymsg() {
		LogUtil.e("下一个" + notifyIdIndex.get());
		// At 7, the last button, nothing happens; -1 jumps straight to 1, since index 0 has no
		// button of its own.
		if (notifyIdIndex.get() < 7) {
			if (notifyIdIndex.get() == -1) {
				notifyIdIndex.set(1);
			} else {
				notifyIdIndex.set(notifyIdIndex.get() + 1);
			}
			// Example: index 3 becomes 4, button 5 is clicked, and its listener sets 4, scrolls
			// the strip and reloads.
			switch (notifyIdIndex.get()) {
				case -1:
				case 0:
					notifymsg_radio_btn1.performClick();
					break;
				case 1:
					notifymsg_radio_btn2.performClick();
					break;
				case 2:
					notifymsg_radio_btn3.performClick();
					break;
				case 3:
					notifymsg_radio_btn4.performClick();
					break;
				case 4:
					notifymsg_radio_btn5.performClick();
					break;
				case 5:
					notifymsg_radio_btn6.performClick();
					break;
				case 6:
					notifymsg_radio_btn7.performClick();
					break;
				case 7:
					notifymsg_radio_btn8.performClick();
					break;
			}
		}
	}

	/**
	 * Steps back one filter by clicking the matching button.
	 */
	private void prenotifymsg() {
		LogUtil.e("上一个" + notifyIdIndex.get());
		// At -1 or 0 nothing happens. From 1 the index drops to 0 and button 1 is clicked, whose
		// listener then resets it to -1, the unfiltered view.
		if (notifyIdIndex.get() != 0 && notifyIdIndex.get() != -1) {
			notifyIdIndex.set(notifyIdIndex.get() - 1);
			switch (notifyIdIndex.get()) {
				case -1:
				case 0:
					notifymsg_radio_btn1.performClick();
					break;
				case 1:
					notifymsg_radio_btn2.performClick();
					break;
				case 2:
					notifymsg_radio_btn3.performClick();
					break;
				case 3:
					notifymsg_radio_btn4.performClick();
					break;
				case 4:
					notifymsg_radio_btn5.performClick();
					break;
				case 5:
					notifymsg_radio_btn6.performClick();
					break;
				case 6:
					notifymsg_radio_btn7.performClick();
					break;
				case 7:
					notifymsg_radio_btn8.performClick();
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Handler passed to each KstThreadO; its message callback reads what and acts on no message.
	 */
	private class FragmentNotificationHandler extends WeakHandler<Fragment> {

		public FragmentNotificationHandler(@NonNull Fragment object) {
			super(object);
		}

		@Override
		protected void onHandleMassage(@NonNull Fragment f, Message msg) {
			int what = msg.what;
		}
	}

	/**
	 * 只取yyyy-MM-dd
	 */
	private String getDateStr(String dateStr) {
		// A null time gives an empty string, so such messages are grouped together under an empty
		// day.
		if (dateStr == null) {
			return "";
		}
		// Keeps the text before the first "T", the day part of a date-time value; the input must
		// contain a "T", or substring gets an end of -1 and throws.
		return dateStr.substring(0, dateStr.indexOf("T"));
	}

	/**
	 * Builds day groups in the order each day is first seen, and keeps item order inside each
	 * group. Every item scans the groups built so far, so the cost grows with items times days.
	 * Null or empty input gives an empty list.
	 */
	private List<X2NotifiyMsgGroupVo> changeFromNotifyMsgItemVo(List<X2NotifiyMsgItemVo> x2NotifiyMsgItemVoList) {
		long start = System.currentTimeMillis();
		List<X2NotifiyMsgGroupVo> newX2NotifiyMsgGroupVoList = new ArrayList<>();
		if (x2NotifiyMsgItemVoList != null && x2NotifiyMsgItemVoList.size() > 0) {
			for (X2NotifiyMsgItemVo msgItem : x2NotifiyMsgItemVoList) {
				String dateStr = getDateStr(msgItem.getSysReportTime());
				X2NotifiyMsgGroupVo x2NotifiyMsgGroupVo = null;
				// An item equal to one already in its group is skipped, so duplicates collapse
				// within a day.
				for (X2NotifiyMsgGroupVo tmpX2NotifiyMsgGroupVo : newX2NotifiyMsgGroupVoList) {
					if (dateStr.equals(tmpX2NotifiyMsgGroupVo.getReportdate())) {
						x2NotifiyMsgGroupVo = tmpX2NotifiyMsgGroupVo;
						if (!x2NotifiyMsgGroupVo.getListX2NotifiyMsgItemVo().contains(msgItem)) {
							x2NotifiyMsgGroupVo.getListX2NotifiyMsgItemVo().add(msgItem);
						}
						break;
					}
				}
				// No group matched the day, so a new group starts with this item.
				if (x2NotifiyMsgGroupVo == null) {
					x2NotifiyMsgGroupVo = new X2NotifiyMsgGroupVo();
					x2NotifiyMsgGroupVo.setReportdate(dateStr);
					x2NotifiyMsgGroupVo.getListX2NotifiyMsgItemVo().add(msgItem);
					newX2NotifiyMsgGroupVoList.add(x2NotifiyMsgGroupVo);
				}
			}
		}
		// Logs the grouping time in milliseconds.
		LogUtil.e("转化耗时:" + (System.currentTimeMillis() - start));
		return newX2NotifiyMsgGroupVoList;
	}

	// 重载刷新UI
	private void reflushUI(final int delIndex, final boolean isNew) {
		// 停止刷新动画
		mKstPullToRefreshView.onHeaderRefreshFinish();
		// Read before the adapter changes, so the old scroll position can be restored afterwards.
		int lastVisiblePosition = mExpandableListView.getLastVisiblePosition();
		// The adapter gets a freshly grouped list and the current optFlag, which is how edit mode
		// reaches the rows.
		expandNotifyMsgAdapter.refrestGroupStudentList(changeFromNotifyMsgItemVo(x2NotifiyMsgItemVoList), optFlag);
		// Regrouping yields new groups, so each one is expanded again.
		for (int i = 0; i < expandNotifyMsgAdapter.getGroupCount(); i++) {
			mExpandableListView.expandGroup(i);
		}
		mExpandableListView.post(new Runnable() {

			@Override
			public void run() {
				// Posted so it runs after the list has laid out the new data. The old position is
				// kept only when delIndex is above 20 and isNew is false; for example, deleting
				// item 25 passes isNew false and keeps the view, while deleting item 5 passes
				// isNew true and jumps to the top.
				mExpandableListView.setSelection((delIndex > 20 && !isNew) ? lastVisiblePosition : 0);
			}
		});
	}

	// 定义是否运行中标志
	private boolean isLoadingMore = false;

	@Override
	public void onResume() {
		super.onResume();
		LogUtil.e(this.getClass().getSimpleName() + " onResume 更新列表");
	}

	/**
	 * Next page to request; it is reset to 1 for each new list and raised after each reply that
	 * carries items.
	 */
	private int page = 1;

	// Bumped whenever the list is cleared for a new filter or date; replies from older requests
	// are then ignored.
	private int listGeneration = 0;

	/**
	 * Pull-down refresh of page 1. Unlike refreshTask, it does not clear the list or bump
	 * listGeneration first, so the old items stay on screen until a non-empty reply replaces them.
	 */
	private void refreshTask1() {
		final int generation = listGeneration;
		TaskItemO item = new TaskItemO<>(this);
		item.setListener(new TaskObjectListener() {

			@Override
			public <T> void update(T obj) {
				// Both animations stop before the generation check, so even an ignored reply ends
				// the spinners.
				isLoadingMore = false;
				// 停止刷新动画
				mKstPullToRefreshView.onHeaderRefreshFinish();
				mKstPullToRefreshView.onFooterLoadFinish();
				if (generation != listGeneration) {
					return;
				}
				mExpandableListView.setEmptyView(textview_nodata);
				X2NotifyMsgResultVo x2NotifyMsgResultVo = (X2NotifyMsgResultVo) obj;
				// Code 0 is success, and 10012 is handled as an expired session by posting
				// LoginTimeOutEvent; anything else gets the network-failure toast. An empty
				// successful reply changes nothing.
				if (x2NotifyMsgResultVo != null && x2NotifyMsgResultVo.getResultCode() == 0) {
					if (x2NotifyMsgResultVo.getNotifications() != null && x2NotifyMsgResultVo.getNotifications()
						.size() > 0) {
						x2NotifiyMsgItemVoList.clear();
						x2NotifiyMsgItemVoList.addAll(x2NotifyMsgResultVo.getNotifications());
						// page 1 is in: the next pull-up asks for page 2, as after searchNotifyList
						page++;
						reflushUI(999, true);
					}
				} else if (x2NotifyMsgResultVo != null && x2NotifyMsgResultVo.getResultCode() == 10012) {
					ToastUtil.getInstance().showToast(getActivity(), getString(R.string
						.v_session_timeout));
					EventBus.getDefault().post(new LoginTimeOutEvent());
				} else {
					ToastUtil.getInstance().showToast(getActivity(), getString(R.string
						.v_loadfail_notnet));
				}
			}

			@Override
			public <T> T getObject() {
				// Pull-down always asks for page 1, whatever page had been reached.
				page = 1;
				OKHttpXClientUtil hcu = new OKHttpXClientUtil(Config.X2_URL_QUERY_NOTIFY, OKHttpXClientUtil.METHOD_POST);
				hcu.addParam("day", KstDateUtil.change2SysTimeZoneDate(searchDate));
				hcu.addParam("page", String.valueOf(1));
				hcu.addParam("majortype", getSelectmajorType());
				hcu.addParam("devicetype", getSelectdevicetype());
				LogUtil.e("day===" + KstDateUtil.change2SysTimeZoneDate(searchDate) + "   page===" + 1 + " devicetype=" +
					String.valueOf(notifyIdIndex.get() == -1 ? "" : notifyIdIndex.get()));
				OkPersistentCookieStore cookieStore = new OkPersistentCookieStore();
				X2HttpResultVo x2HttpResultVo = hcu.syncConnectNew(cookieStore);
				LogUtil.e("x2HttpResultVo=" + x2HttpResultVo);
				X2NotifyMsgResultVo x2NotifyMsgResultVo;
				// Status NET_SUCCESS means the HTTP call succeeded. Any other status yields null, which
				// update reports with the network-failure toast.
				if (x2HttpResultVo.getStatus() == OKHttpXClientUtil.NET_SUCCESS) {
					x2NotifyMsgResultVo = JsonUtils.getGson().fromJson(x2HttpResultVo.getResponseString(), X2NotifyMsgResultVo
						.class);
				} else {
					LogUtil.e("======获取失败，请检查网络");
					x2NotifyMsgResultVo = null;
				}
				return (T) x2NotifyMsgResultVo;
			}
		});
		Thread paThread = new KstThreadO(item, hander);
		paThread.start();
	}

	/**
	 * Fetches the page held in page and merges it into the current list; it serves first loads,
	 * date searches and pull-up loads.
	 */
	private void searchNotifyList() { // 任务启动
		final int generation = listGeneration;
		TaskItemO item = new TaskItemO<>(this);
		item.setListener(new TaskObjectListener() {

			@Override
			public <T> void update(T obj) {
				// Stale replies are dropped before anything else, so they do not even clear
				// isLoadingMore or stop the footer animation.
				if (generation != listGeneration) {
					return;
				}
				isLoadingMore = false;
				// 停止刷新动画
				mKstPullToRefreshView.onFooterLoadFinish();
				mExpandableListView.setEmptyView(textview_nodata);
				X2NotifyMsgResultVo x2NotifyMsgResultVo = (X2NotifyMsgResultVo) obj;
				if (x2NotifyMsgResultVo != null && x2NotifyMsgResultVo.getResultCode() == 0) {
					if (x2NotifyMsgResultVo.getNotifications() != null && x2NotifyMsgResultVo.getNotifications()
						.size() > 0) {
						// Items already in the list, matched by equals, are skipped, so a repeated
						// page adds no duplicates.
						for (X2NotifiyMsgItemVo tmp : x2NotifyMsgResultVo.getNotifications()) {
							if (!x2NotifiyMsgItemVoList.contains(tmp)) {
								x2NotifiyMsgItemVoList.add(tmp);
							}
						}
						page++;
						// After the increment, 2 means the first page just arrived, so the list
						// jumps to the top; later pages keep the scroll position.
						if (page == 2) {
							reflushUI(999, true);
						} else {
							reflushUI(999, false);
						}
					} else {
						// An empty page after the first gives a no-more-data toast; an empty first
						// page redraws so the empty-data view shows.
						if (page > 1) {
							ToastUtil.getInstance().showToast(getActivity(), getString(R
								.string.v_nomore_data));
						}
						if (page == 1) {
							reflushUI(999, true);
						}
					}
				} else if (x2NotifyMsgResultVo != null && x2NotifyMsgResultVo.getResultCode() == 10012) {
					ToastUtil.getInstance().showToast(getActivity(), getString(R.string
						.v_session_timeout));
					EventBus.getDefault().post(new LoginTimeOutEvent());
				} else {
					ToastUtil.getInstance().showToast(getActivity(), getString(R.string
						.v_loadfail_notnet));
				}
			}

			@Override
			public <T> T getObject() {
				OKHttpXClientUtil hcu = new OKHttpXClientUtil(Config.X2_URL_QUERY_NOTIFY, OKHttpXClientUtil.METHOD_POST);
				hcu.addParam("day", KstDateUtil.change2SysTimeZoneDate(searchDate));
				// page is read when the request is built, so it sends whatever value the field
				// holds at that moment.
				hcu.addParam("page", String.valueOf(page));
				hcu.addParam("majortype", getSelectmajorType());
				hcu.addParam("devicetype", getSelectdevicetype());
				LogUtil.e("day===" + KstDateUtil.change2SysTimeZoneDate(searchDate) + "   page===" + page + " devicetype=" +
					String.valueOf(notifyIdIndex.get() == -1 ? "" : notifyIdIndex.get()));
				OkPersistentCookieStore cookieStore = new OkPersistentCookieStore();
				X2HttpResultVo x2HttpResultVo = hcu.syncConnectNew(cookieStore);
				LogUtil.e("x2HttpResultVo=" + x2HttpResultVo);
				X2NotifyMsgResultVo x2NotifyMsgResultVo;
				if (x2HttpResultVo.getStatus() == OKHttpXClientUtil.NET_SUCCESS) {
					x2NotifyMsgResultVo = JsonUtils.getGson().fromJson(x2HttpResultVo.getResponseString(), X2NotifyMsgResultVo
						.class);
				} else {
					LogUtil.e("======获取失败，请检查网络");
					x2NotifyMsgResultVo = null;
				}
				return (T) x2NotifyMsgResultVo;
			}
		});
		Thread paThread = new KstThreadO(item, hander);
		paThread.start();
	}

	/**
	 * Maps the filter to the majortype parameter: -1 gives an empty value, 1 to 6 give "zWave" and
	 * 7 gives "camera"; any other index also gives an empty value.
	 */
	private String getSelectmajorType() {
		StringBuilder sb = new StringBuilder();
		switch (notifyIdIndex.get()) {
			case -1:
				sb.append("");
				break;
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
				sb.append("zWave");
				break;
			case 7:
				sb.append("camera");
				break;
		}
		return sb.toString();
	}

	/**
	 * Maps the filter to the devicetype parameter: 1 to 6 send the index itself, 7 sends 1, and -1
	 * or any other index sends an empty value. For example, index 7 requests majortype "camera"
	 * with devicetype "1".
	 */
	private String getSelectdevicetype() {
		StringBuilder sb = new StringBuilder();
		switch (notifyIdIndex.get()) {
			case -1:
				sb.append("");
				break;
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
				sb.append(notifyIdIndex.get());
				break;
			case 7:
				sb.append(1);
				break;
		}
		return sb.toString();
	}

	/*******************************************修改，清空，查询******************************************************/
	private TitlePopup titlePopup;

	/**
	 * Fills the popup with three actions, edit, clear and search, and dispatches clicks by each
	 * action's drawable id; every action first requires a network connection.
	 */
	private void initPopWinData() {
		titlePopup.cleanAction();
		// Three columns, one per action.
		titlePopup.setxnumColumns(3);
		titlePopup.addAction(new ActionItem(getActivity(), getString(R.string.v_modify), R.drawable.icon_edit_));
		titlePopup.addAction(new ActionItem(getActivity(), getString(R.string.v_clear), R.drawable.icon_delete2));
		titlePopup.addAction(new ActionItem(getActivity(), getString(R.string.v_search), R.drawable.icon_search_));
		titlePopup.setItemOnClickListener(new TitlePopup.OnItemOnClickListener() {

			@Override
			public void onItemClick(ActionItem item, int position) {
				if (item.drawableId == R.drawable.icon_edit_) {
					if (!NetUtil.isNetworkAvailable()) {
						ToastUtil.getInstance().showToast(getActivity(), getString(R
							.string.t_netnotconnected));
					} else {
						// Edit mode is entered only through optFlag and a redraw, which hands the
						// new flag to the adapter.
						optFlag = 1;
						textview_fragment_right_name.setBackgroundResource(R.drawable.rightopt_selector);
						textview_fragment_right_name.setText(getString(R.string.v_done));
						image_fragment_top_back.setVisibility(View.VISIBLE);
						reflushUI(999, true);
					}
				} else if (item.drawableId == R.drawable.icon_delete2) {
					if (!NetUtil.isNetworkAvailable()) {
						ToastUtil.getInstance().showToast(getActivity(), getString(R
							.string.t_netnotconnected));
					} else {
						clearnotification();
					}
				} else if (item.drawableId == R.drawable.icon_search_) {
					if (!NetUtil.isNetworkAvailable()) {
						ToastUtil.getInstance().showToast(getActivity(), getString(R
							.string.t_netnotconnected));
					} else {
						optFlag = 0;
						textview_fragment_right_name.setBackgroundResource(R.drawable.rightopt_more_selector);
						textview_fragment_right_name.setText("");
						image_fragment_top_back.setVisibility(View.INVISIBLE);
						// Searching leaves edit mode first, then asks for a day.
						MyDateTimePickerDialog dateTimePickerDialog = new MyDateTimePickerDialog(getActivity(), new
							MyDateTimePickerDialog.OnDateTimeSetListener() {

							@Override
							public void onDateTimeSet(int year, int monthOfYear, int dayOfMonth) {
								// Joined as year-month-day without zero padding, so it is compared
								// below as plain text.
								String tmpSearchDate = year + "-" + monthOfYear + "-" + dayOfMonth;
								LogUtil.e("searchDate==" + tmpSearchDate);
								// Picking the day already in use does nothing. A new day resets
								// page, bumps listGeneration so in-flight replies are ignored,
								// clears the list and loads page 1.
								if (!(tmpSearchDate).equals(searchDate)) {
									searchDate = tmpSearchDate;
									page = 1;
									listGeneration++;
									x2NotifiyMsgItemVoList.clear();
									searchNotifyList();
								}
							}
						});
						dateTimePickerDialog.show();
					}
				}
			}
		});
	}

	/**
	 * Asks for confirmation and, when the button labelled ok is pressed, sends the clear-all
	 * request; the cancel button only dismisses the dialog.
	 */
	private void clearnotification() {
		new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.t_Prompt)).setMessage(getString(R.string
			.t_clearall_confirm)).setNegativeButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				TaskItemO item = new TaskItemO<>(this);
				item.setListener(new TaskObjectListener() {

					@Override
					public <T> void update(T obj) {
						X2NotifyMsgResultVo x2NotifyMsgResultVo = (X2NotifyMsgResultVo) obj;
						// On success, edit mode ends and the local list is emptied. Code 10022
						// shows the message from IRemoteConstant.getErrorCodeMsg, code 10012 posts
						// LoginTimeOutEvent, and anything else shows a failure toast.
						if (x2NotifyMsgResultVo != null && x2NotifyMsgResultVo.getResultCode() == 0) {
							ToastUtil.getInstance().showToast(getActivity(), getString(R
								.string.t_clear_success));
							textview_fragment_right_name.setBackgroundResource(R.drawable.rightopt_more_selector);
							textview_fragment_right_name.setText("");
							image_fragment_top_back.setVisibility(View.INVISIBLE);
							optFlag = 0;
							x2NotifiyMsgItemVoList.clear();
							// The list is empty here, so the restored scroll position has no rows
							// to move through.
							reflushUI(999, false);
						} else if (x2NotifyMsgResultVo != null && x2NotifyMsgResultVo.getResultCode() == 10022) {
							ToastUtil.getInstance().showToast(getActivity(), IRemoteConstant
								.getErrorCodeMsg(String.valueOf(x2NotifyMsgResultVo.getResultCode())));
						} else if (x2NotifyMsgResultVo != null && x2NotifyMsgResultVo.getResultCode() == 10012) {
							ToastUtil.getInstance().showToast(getActivity(), getString(R.string
								.v_session_timeout));
							EventBus.getDefault().post(new LoginTimeOutEvent());
						} else {
							ToastUtil.getInstance().showToast(getActivity(), getString(R.string
								.t_clear_fail));
						}
					}

					@Override
					public <T> T getObject() {
						// This request sends no parameters; it relies on the session cookies from
						// OkPersistentCookieStore like the other calls.
						OKHttpXClientUtil hcu = new OKHttpXClientUtil(Config.X2_URL_CLEARNOTIFICATION,
							OKHttpXClientUtil.METHOD_POST);
						OkPersistentCookieStore cookieStore = new OkPersistentCookieStore();
						X2HttpResultVo x2HttpResultVo = hcu.syncConnectNew(cookieStore);
						X2NotifyMsgResultVo x2NotifyMsgResultVo;
						if (x2HttpResultVo.getStatus() == OKHttpXClientUtil.NET_SUCCESS) {
							x2NotifyMsgResultVo = JsonUtils.getGson().fromJson(x2HttpResultVo.getResponseString(),
								X2NotifyMsgResultVo.class);
						} else {
							LogUtil.e("======获取失败，请检查网络");
							x2NotifyMsgResultVo = null;
						}
						return (T) x2NotifyMsgResultVo;
					}
				});
				Thread paThread = new KstThreadO(item, hander);
				paThread.start();
			}
		}).setPositiveButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).create().show();
	}

	/************************* 删除 **************************/
	/**
	 * 其它组件调用的删除事件
	 */
	@Subscriber
	public synchronized void onAsyncTaskResult(final NotificationMsgEvent event) {
		try {

			LogUtil.e("event>>>>>>>>" + event);
			// Flag 0 reloads page 1 of the current filter, and flag 1 asks to delete the
			// notification id carried by the event; other flags are ignored.
			switch (event.getOptFlag()) {
			case 0:
				refreshTask(true);
				break;
			case 1:
				// Only one delete confirmation is shown at a time, since an open one is dismissed
				// first.
				if (alertDialog != null && alertDialog.isShowing()) {
					alertDialog.dismiss();
				}
				// The button labelled ok runs the delete and the cancel button only dismisses; any
				// exception in this handler is caught and logged.
				alertDialog = new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.t_Prompt)).setMessage(getString(R.string.t_delete_confirm)).setNegativeButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						deleteNotificationMsg(event.getNotificationid());
					}
				}).setPositiveButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
				alertDialog.show();
				break;
			}
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}
	}

	/**
	 * Sends the delete for one notification id; the local list changes only after the server
	 * reports success.
	 */
	private synchronized void deleteNotificationMsg(int notificationid) { // 任务启动

		TaskItemO item = new TaskItemO<>(this);
		item.setListener(new TaskObjectListener() {

			@Override
			public <T> void update(T obj) {
				X2NotifyMsgResultVo x2NotifyMsgResultVo = (X2NotifyMsgResultVo) obj;
				if (x2NotifyMsgResultVo != null && x2NotifyMsgResultVo.getResultCode() == 0) {
					ToastUtil.getInstance().showToast(getActivity(), getString(R.string
						.t_delete_success));
					// A 1-based position of the removed item, used by reflushUI to decide whether
					// to keep the scroll position.
					int delIndex = 0;
					for (X2NotifiyMsgItemVo tmpX2NotifiyMsgItemVo : x2NotifiyMsgItemVoList) {
						delIndex++;
						if (tmpX2NotifiyMsgItemVo.getNotificationid() == notificationid) {
							// Only the first item with this id is removed. The break right after
							// is needed, because going on with the for-each after remove would
							// throw ConcurrentModificationException; if no item matches, nothing
							// is redrawn.
							x2NotifiyMsgItemVoList.remove(tmpX2NotifiyMsgItemVo);
							// Positions up to 20 jump to the top and later ones keep the view; for
							// example, position 25 passes isNew false and stays in place.
							reflushUI(delIndex, delIndex <= 20);
							break;
						}
					}
				} else if (x2NotifyMsgResultVo != null && x2NotifyMsgResultVo.getResultCode() == 10022) {
					ToastUtil.getInstance().showToast(getActivity(), IRemoteConstant
						.getErrorCodeMsg(String.valueOf(x2NotifyMsgResultVo.getResultCode())));
				} else if (x2NotifyMsgResultVo != null && x2NotifyMsgResultVo.getResultCode() == 10012) {
					ToastUtil.getInstance().showToast(getActivity(), getString(R.string
						.v_session_timeout));
					EventBus.getDefault().post(new LoginTimeOutEvent());
				} else {
					ToastUtil.getInstance().showToast(getActivity(), getString(R.string
						.t_delete_fail));
				}
			}

			@Override
			public <T> T getObject() {
				OKHttpXClientUtil hcu = new OKHttpXClientUtil(Config.X2_URL_DELETE_NOTIFY, OKHttpXClientUtil.METHOD_POST);
				hcu.addParam("notificationid", String.valueOf(notificationid));
				OkPersistentCookieStore cookieStore = new OkPersistentCookieStore();
				X2HttpResultVo x2HttpResultVo = hcu.syncConnectNew(cookieStore);
				X2NotifyMsgResultVo x2NotifyMsgResultVo;
				if (x2HttpResultVo.getStatus() == OKHttpXClientUtil.NET_SUCCESS) {
					x2NotifyMsgResultVo = JsonUtils.getGson().fromJson(x2HttpResultVo.getResponseString(), X2NotifyMsgResultVo
						.class);
				} else {
					LogUtil.e("======获取失败，请检查网络");
					x2NotifyMsgResultVo = null;
				}
				return (T) x2NotifyMsgResultVo;
			}
		});
		Thread paThread = new KstThreadO(item, hander);
		paThread.start();
	}

	@Override
	public void onStart() {
		super.onStart();
		LogUtil.e(this.getClass().getSimpleName() + " onStart()");
	}

	@Override
	public void onStop() {
		super.onStop();
		LogUtil.e(this.getClass().getSimpleName() + " onStop()");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtil.ee("=============ondestory()");
		// Unregistering and clearing the handler here and again in onDetach covers whichever of
		// the two runs; removeCallbacksAndMessages(null) also drops the pending 400 ms click.
		EventBus.getDefault().unregister(this);
		hander.removeCallbacksAndMessages(null);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		LogUtil.e("onDestroyView");
	}

	@Override
	public void onDetach() {
		super.onDetach();
		LogUtil.e("onDetach");
		EventBus.getDefault().unregister(this);
		hander.removeCallbacksAndMessages(null);
	}

	/**
	 * 在切换界面后重载刷新列表
	 */
	@Subscriber(mode = ThreadMode.ASYNC)
	public void onAsyncTaskResult(final ReloadChangeTabEvent event) {
		// With ThreadMode.ASYNC the event arrives off the main thread, so the views are touched
		// through runOnUiThread, and only while an activity is attached.
		if (getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					LogUtil.e(this.getClass().getSimpleName() + " ReloadChangeTabEvent()" + event + " tabIndex.get()=");
					int i = event.getTabResid();
					switch (i) {

						case R.id.layout_bottom_groups1:

							break;
						case R.id.layout_bottom_groups2:

							break;
						// Only this tab reloads the list from page 1; the two other tab ids do
						// nothing.
						case R.id.layout_bottom_groups:
							refreshTask(true);
							break;
					}
				}
			});
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		// The back arrow leaves edit mode and redraws so the adapter drops its edit rows.
		switch (v.getId()) {
			case R.id.image_fragment_top_back:
				optFlag = 0;
				textview_fragment_right_name.setBackgroundResource(R.drawable.rightopt_more_selector);
				textview_fragment_right_name.setText("");
				image_fragment_top_back.setVisibility(View.INVISIBLE);
				reflushUI(999, true);
				break;
			case R.id.textview_fragment_right_name:
				// Outside edit mode the right button opens the action popup; in edit mode it acts
				// as done and sets optFlag back to 0.
				if (optFlag != 1) {
					textview_fragment_right_name.setBackgroundResource(R.drawable.rightopt_more_selector);
					textview_fragment_right_name.setText("");
					image_fragment_top_back.setVisibility(View.INVISIBLE);
					titlePopup.show(v);
				} else {
					textview_fragment_right_name.setBackgroundResource(R.drawable.rightopt_more_selector);
					textview_fragment_right_name.setText("");
					image_fragment_top_back.setVisibility(View.INVISIBLE);
					optFlag = 0;
				}
				// Redraws in both branches so the adapter always matches optFlag.
				reflushUI(999, true);
				break;
		}
	}

	// 上拉加载的任务
	@Override
	public void onFooterLoad(KstPullToRefreshView view) {
		loadMoreTask(true);
	}

	@Override
	public void onHeaderRefresh(KstPullToRefreshView view) {
		// Pull-down uses refreshTask1, which keeps the current items until new ones arrive.
		refreshTask1();
	}

	public void refreshTask(boolean isShowLoadView) {
		page = 1;
		// Bumping listGeneration before the list is cleared makes any reply still in flight for
		// the old filter or day be ignored.
		listGeneration++;
		x2NotifiyMsgItemVoList.clear();
		searchNotifyList();
	}

	public void loadMoreTask(boolean isShowLoadView) {
		// Pull-up skips the request while isLoadingMore is set; otherwise it asks for the current
		// page without clearing the list.
		if (isLoadingMore) {
			LogUtil.e("已经正在加载更多");
		} else {
			searchNotifyList();
		}
	}
}
