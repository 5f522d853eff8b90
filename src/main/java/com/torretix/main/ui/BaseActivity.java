/*
 * Base screen class that other activities extend for shared dialog, keyboard, time-zone and
 * session handling. Dialog requests become messages on baseHandler, which shows or removes the
 * dialogs and fires their timeouts. The old progress dialog closes itself after 35 seconds. The
 * new progress dialog, after 240 seconds, posts a WPS timeout event and closes. getZones reads
 * R.xml.timezones into one map per zone, built by addItem. A delayed check in onStop records a
 * background-mode flag in shared preferences.
 */
package com.torretix.main.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.torretix.main.BaseApplication;
import com.torretix.main.R;
import com.torretix.main.bus.EventBus;
import com.torretix.main.bus.WpsConfigTimeOutEvent;
import com.torretix.main.kstTool.KstDialogUtil;
import com.torretix.main.kstTool.WeakHandler;
import com.torretix.main.pojo.ContextVo;
import com.torretix.main.util.LogUtil;
import com.torretix.main.util.RemoteUtils;
import com.torretix.main.util.SharedPreferencesUtils;
import com.torretix.main.util.ToastUtil;
import com.torretix.main.view.MessageDialog;
import com.torretix.main.view.RemoteProgressDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

import org.xmlpull.v1.XmlPullParserException;

public class BaseActivity extends FragmentActivity {
	private InputMethodManager inputMgr = null;

	public final String XMLTAG_TIMEZONE = "timezone";
	public final String KEY_ID = "id";
	public final String KEY_DISPLAYNAME = "name";
	public final String KEY_GMT = "gmt";
	public final String KEY_OFFSET = "offset";
	/**
	 * Keys are the decimal string of a request id and values are the boxed int, so
	 * isListenerEvent(5) matches an earlier putListenerEvent(5); onCreate empties it.
	 */
	public HashMap listenerMap = new HashMap();
	/**
	 * Index in the list being built by getZones of the entry whose id equals the device's default
	 * zone; it is left unchanged when no entry matches.
	 */
	private int mDefault;

	public boolean isListenerEvent(int requestBusinessId)
	{
		return this.iscontainsKey(requestBusinessId);
	}
	
	public void putListenerEvent(int requestBusinessId)
	{
		listenerMap.put(String.valueOf(requestBusinessId),requestBusinessId);
	}
	
	public boolean iscontainsKey(int requestBusinessId)
	{
		return listenerMap.containsKey(String.valueOf(requestBusinessId));
	}
	
	public void printMap()
	{
		Iterator iterator=listenerMap.keySet().iterator();
		while(iterator.hasNext()){
		   System.out.print(iterator.next() + " , ");
		}
		
		System.out.print("\n");
	}
	private RemoteProgressDialog pbDialogNew;
	/**
	 * If the dialog is already showing, only its message is replaced; otherwise a new dialog is
	 * built that back press and outside touches cannot dismiss. Either way the 900007 timeout is
	 * restarted at 120000 * 2 = 240000 ms.
	 */
	protected void showProgressDialogNew(Context c, String title, String message) {
		try {
			if (null != pbDialogNew && pbDialogNew.isShowing()) {
				pbDialogNew.toSetMessage(message);
				pbDialogNew.show();

				// Removing the pending 900007 message first keeps only one timeout queued, so each
				// call pushes the deadline 240 seconds past the latest call.
				baseHandler.removeMessages(900007);
				Message delayMsg = baseHandler.obtainMessage(900007, c);
				baseHandler.sendMessageDelayed(delayMsg, 120000 * 2);
			} else {
				pbDialogNew = new RemoteProgressDialog(c, message);
				pbDialogNew.setTitle(title);
				pbDialogNew.setCanceledOnTouchOutside(false);
				pbDialogNew.setCancelable(false);
				pbDialogNew.show();

				baseHandler.removeMessages(900007);
				Message delayMsg = baseHandler.obtainMessage(900007, c);
				baseHandler.sendMessageDelayed(delayMsg, 120000 * 2);
			}

		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}
	}
	/**
	 * Runs the same steps as showProgressDialogNew, including the 240-second timeout that closes
	 * the dialog.
	 */
	protected void showProgressDialogNewNotClose(Context c, String title, String message) {
		try {
			if (null != pbDialogNew && pbDialogNew.isShowing()) {
				pbDialogNew.toSetMessage(message);
				pbDialogNew.show();

				baseHandler.removeMessages(900007);
				Message delayMsg = baseHandler.obtainMessage(900007, c);
				baseHandler.sendMessageDelayed(delayMsg, 120000 * 2);
			} else {
				pbDialogNew = new RemoteProgressDialog(c, message);
				pbDialogNew.setTitle(title);
				pbDialogNew.setCanceledOnTouchOutside(false);
				pbDialogNew.setCancelable(false);
				pbDialogNew.show();

				baseHandler.removeMessages(900007);
				Message delayMsg = baseHandler.obtainMessage(900007, c);
				baseHandler.sendMessageDelayed(delayMsg, 120000 * 2);
			}

		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}
	}
	protected void closeProgressDialogNew() {
		try {

			if (null != pbDialogNew && pbDialogNew.isShowing()) {
				pbDialogNew.cancel();
				pbDialogNew.dismiss();
				pbDialogNew = null;
			}

			// Catches a dialog that exists but is no longer showing, so the reference is always
			// cleared.
			if (null != pbDialogNew) {
				pbDialogNew.cancel();
				pbDialogNew.dismiss();
				pbDialogNew = null;
			}

			// Drops the pending timeout so a normally closed dialog does not later post
			// WpsConfigTimeOutEvent.
			this.baseHandler.removeMessages(900007);
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}
	}
	/**
	 * Shows the login-timeout toast, exits through BaseApplication and kills background processes
	 * for this package. It then sets an alarm that broadcasts com.torretix.main.WAKEUP to this
	 * package one second later and ends the process. The alarm must be set before System.exit,
	 * because nothing after that call runs.
	 */
	public void relogin(Context context) {
		ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.t_login_timeout));
		BaseApplication.getInstance().exit(false, true);
		
		LogUtil.e(">>>>>>>>>>>>>>>killBackgroundProcesses");
		
		ActivityManager activityMgr = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		activityMgr.killBackgroundProcesses(context.getPackageName());
		
		// schedule a wake-up broadcast one second from now, then exit the process
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent wakeUpIntent = new Intent("com.torretix.main.WAKEUP");
		wakeUpIntent.setPackage(this.getPackageName());
		PendingIntent pi = PendingIntent.getBroadcast(context,
		1, wakeUpIntent, 0);

		Calendar cl = Calendar.getInstance();
		cl.add(Calendar.SECOND, 1);

		am.set(AlarmManager.RTC_WAKEUP, cl.getTimeInMillis(), pi);

		System.exit(0);	
	}
	@Override
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		return super.onKeyDown(keyCode, event);
	}
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.e("onCreate:"+ this.getClass().getSimpleName());
		inputMgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		listenerMap.clear();
		
	}

	@Override
	protected void onStart() {
		super.onStart();
		
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The background check runs 200 ms after onStop rather than inside it; it only ever writes
		// 1 to "backgroupmode" and never clears it.
		baseHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if(RemoteUtils.getInstance().isApplicationBroughtToBackground()){
					LogUtil.e("进入后台模式");
					SharedPreferencesUtils.getInstance().setIntValByKey("backgroupmode", 1);
				}
			}
		}, 200);
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		
	}

	/**
	 * The first loop moves past the root start tag. Each pass then advances to the next child
	 * start tag, reads it if it is a timezone element, and skips to an end tag. The walk stops at
	 * the root's end tag or END_DOCUMENT. Every offset uses one timestamp, so all entries are
	 * measured at the same instant. On a parse or read error the error is logged and the entries
	 * built so far are returned.
	 */
	public List<HashMap> getZones() {
		List<HashMap> myData = new ArrayList<HashMap>();
		long date = Calendar.getInstance().getTimeInMillis();
		XmlResourceParser xrp = getResources().getXml(R.xml.timezones);
		try {
			while (xrp.next() != XmlResourceParser.START_TAG)
				continue;
			xrp.next();
			while (xrp.getEventType() != XmlResourceParser.END_TAG) {
				while (xrp.getEventType() != XmlResourceParser.START_TAG) {
					if (xrp.getEventType() == XmlResourceParser.END_DOCUMENT) {
						return myData;
					}
					xrp.next();
				}
				if (xrp.getName().equals(XMLTAG_TIMEZONE)) {
					// Attribute 0 is taken as the zone id whatever that attribute is named.
					String id = xrp.getAttributeValue(0);
					// nextText leaves the parser on the element's end tag, so for timezone
					// elements the following loop does not move before the extra next().
					String displayName = xrp.nextText();
					addItem(myData, id, displayName, date);
				}
				while (xrp.getEventType() != XmlResourceParser.END_TAG) {
					xrp.next();
				}
				xrp.next();
			}
		} catch (XmlPullParserException xppe) {
			Log.e("", "Ill-formatted timezones.xml file");
		} catch (java.io.IOException ioe) {
			Log.e("", "Unable to read timezones.xml file");
		} finally {
			xrp.close();
		}

		return myData;
	}

	/**
	 * The label comes from the zone's offset at date, in ms. For example, -12600000 gives
	 * p=12600000, hours 12600000/3600000=3 and minutes 210%60=30, producing "GMT-3:30". Hours are
	 * not zero-padded and a zero offset gives "GMT+0:00". An id that TimeZone does not recognise
	 * resolves to GMT.
	 */
	protected void addItem(List<HashMap> myData, String id, String displayName, long date) {
		HashMap map = new HashMap();
		map.put(KEY_ID, id);
		map.put(KEY_DISPLAYNAME, displayName);

		TimeZone tz = TimeZone.getTimeZone(id);
		int offset = tz.getOffset(date);
		int p = Math.abs(offset);
		StringBuilder name = new StringBuilder();
		name.append("GMT");

		if (offset < 0) {
			name.append('-');
		} else {
			name.append('+');
		}

		name.append(p / (60 * 60 * 1000));
		name.append(':');

		int min = p / 60000;
		min %= 60;

		if (min < 10) {
			name.append('0');
		}
		name.append(min);
		map.put(KEY_GMT, name.toString());
		map.put(KEY_OFFSET, offset);

		// myData.size() before the add is the index this entry will take.
		if (id.equals(TimeZone.getDefault().getID()))
			mDefault = myData.size();

		myData.add(map);
	}
	/**
	 * Does nothing if the input-method service was not obtained in onCreate or no input is active;
	 * the view supplies the window token.
	 */
	public void hideKeyBoard(View v) {
		if (inputMgr != null) {
			if (inputMgr.isActive()) {
				inputMgr.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
			}
		}
	}

	/**
	 * Every dialog show, close and timeout below is sent through this handler, which holds the
	 * activity through WeakHandler.
	 */
	public final Handler baseHandler = new DialogMessageHandler(this);

	private class DialogMessageHandler extends WeakHandler<Activity> {

		public DialogMessageHandler(@NonNull Activity object) {
			super(object);
		}

		@Override
		protected void onHandleMassage(@NonNull Activity object, Message msg) {
			switch (msg.what) {
			case 7777:  //消息框
				try {
					ContextVo contextVo = (ContextVo)msg.obj;
					messageDialog = new MessageDialog(contextVo.getContext());
					messageDialog.createDialog("", contextVo.getMessage()).show();
				} catch (Exception e) {
					LogUtil.e(Log.getStackTraceString(e));
				}
				break;
			case 7776:  //消息框
				try {
					if (null != messageDialog && messageDialog.isShowing()) {
						messageDialog.dismiss();
						messageDialog = null;
					}
				} catch (Exception e) {
					LogUtil.e(Log.getStackTraceString(e));
				}
				break;

			case 9999:  //进度框
				try {
					ContextVo contextVo = (ContextVo)msg.obj;
					LogUtil.e("收到:" + contextVo);
					KstDialogUtil.getInstance().showProgressDialog(contextVo.getContext(), 0, contextVo.getMessage());
					
				} catch (Exception e) {
					LogUtil.e(Log.getStackTraceString(e));
				}
				break;
			case 9998:  //进度框
				try {
					Context cc = (Context) msg.obj;
					KstDialogUtil.getInstance().removeDialog(cc);
					KstDialogUtil.getInstance().removeDialog(cc);
					// Clears every queued 35-second timeout, since showProgressDialog queues one
					// per call without removing earlier ones.
					baseHandler.removeMessages(700007);
				} catch (Exception e) {
					LogUtil.e(Log.getStackTraceString(e));
				}
				break;
			case 700007:
				Context c = (Context) msg.obj;
				LogUtil.e("延迟时间到，进行关闭");
				closeProgressDialog(c);
				break;
				
			case 900007:
				Context context = (Context) msg.obj;
				LogUtil.e("延迟时间到，进行关闭");
				EventBus.getDefault().post(new WpsConfigTimeOutEvent(),"tag_WpsConfigTimeOutEvent");
				closeProgressDialogNew();
				break;
			
			default:
				break;
			}

		}

	}

	/**
	 * Queues the show message, then a 700007 timeout 35000 ms later that closes the dialog unless
	 * closeProgressDialog has removed it first.
	 */
	protected void showProgressDialog(Context c, String title, String message) {
		try {
			baseHandler.obtainMessage(9999, new ContextVo(c,message)).sendToTarget();
			Message delayMsg = baseHandler.obtainMessage(700007, c);
			baseHandler.sendMessageDelayed(delayMsg, 1000 * 35);
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}
	}
	protected void closeProgressDialog(Context c) {
		try {
			baseHandler.obtainMessage(9998, c).sendToTarget();;
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}
	}
	
	/**
	 * The title argument is not passed on; the dialog is created with an empty title.
	 */
	protected void showMessageDialog(Context c, String title, String message) {
		try {
			baseHandler.obtainMessage(7777, new ContextVo(c,message)).sendToTarget();;
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}
	}
	protected void closeMessageDialog() {
		try {
			baseHandler.sendEmptyMessage(7776);
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}
	}
	private Dialog pbDialog;
	
	private final int HOURS_1 = 1000 * 60 * 60;
	private final int HOURS_24 = 1000 * 60 * 60 * 24;
	private final int HOURS_HALF = 1000 * 60 * 30;
	
	/**
	 * Set by message 7777 and cleared by 7776 only while showing; a second 7777 replaces the
	 * reference to the earlier dialog.
	 */
	private MessageDialog messageDialog;
	
	
}
