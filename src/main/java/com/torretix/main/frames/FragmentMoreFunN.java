/*
 * Builds the user-center screen of a tab. It shows the logged-in account name, three reminder rows
 * (SMS type 2, phone type 3, push type 4) with their time slots and at-home mode, an arming
 * selector with three states, and links that open other activities. initView binds the layout
 * fields first; then initData wires every row and button to onClick, renders state from
 * SharedPreferences and the local NotificationSetEntity table, and starts a background fetch that
 * syncs notification settings from the server into that table and redraws the rows. Arming changes
 * are drawn on screen at once in onClick, sent to the server by setenablestatus, and rolled back
 * from the stored armstatus when the request does not succeed. Bus events and the logout path
 * trigger partial refreshes or a full shutdown.
 */
package com.torretix.main.frames;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.torretix.main.BaseApplication;
import com.torretix.main.R;
import com.torretix.main.bus.ChangeNickNameEvent;
import com.torretix.main.bus.ClearSessionEvent;
import com.torretix.main.bus.EventBus;
import com.torretix.main.bus.ExecUndoShareEvent;
import com.torretix.main.bus.LoginTimeOutEvent;
import com.torretix.main.bus.NotificationSetEvent;
import com.torretix.main.bus.ReloadChangeTabEvent;
import com.torretix.main.bus.RemainingNumberChangeEvent;
import com.torretix.main.bus.RepeaterChangeEvent;
import com.torretix.main.dao.LocalSyncEntityDaoImpl;
import com.torretix.main.dao.NotificationSetEntityDaoImpl;
import com.torretix.main.domain.LocalSyncEntity;
import com.torretix.main.domain.NotificationSetEntity;
import com.torretix.main.kstTool.KstDialogUtil;
import com.torretix.main.kstTool.WeakHandler;
import com.torretix.main.pojo.X2HttpResultVo;
import com.torretix.main.pojo.X2NotifiySetItemVo;
import com.torretix.main.pojo.X2NotifySetResultVo;
import com.torretix.main.pojo.X2ResultVo;
import com.torretix.main.task.KstThreadO;
import com.torretix.main.task.TaskItemO;
import com.torretix.main.task.TaskObjectListener;
import com.torretix.main.ui.AboutmeActivity;
import com.torretix.main.ui.EditShareEntityNameActivity;
import com.torretix.main.ui.FAQActivity;
import com.torretix.main.ui.MallCenterActivity;
import com.torretix.main.ui.ModifyPwddActivity;
import com.torretix.main.ui.NotificationSetActivityN;
import com.torretix.main.ui.RepeaterListActivity;
import com.torretix.main.ui.ShareFromFriendListActivity;
import com.torretix.main.ui.ShareToFriendListActivity;
import com.torretix.main.ui.UserGuideActivity;
import com.torretix.main.util.Config;
import com.torretix.main.util.JsonUtils;
import com.torretix.main.util.LogUtil;
import com.torretix.main.util.RemoteUtils;
import com.torretix.main.util.SharedPreferencesUtils;
import com.torretix.main.util.ToastUtil;
import com.torretix.main.util.okhttp.OKHttpXClientUtil;
import com.torretix.main.util.okhttp.OkPersistentCookieStore;
import com.smarteye.SEAT_API;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Set;

import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

/**
 * Serves as its own click listener: initData registers this instance on every row and button, and
 * onClick dispatches on the view id. A new clickable view therefore needs both a
 * setOnClickListener call in initData and a case in onClick.
 */
public class FragmentMoreFunN extends Fragment implements View.OnClickListener {

	/**
	 * Clickable rows of the screen; each shares a case in onClick with its matching xbutton, so
	 * tapping the row or its arrow does the same thing. The timeset, mobile, sms and push rows are
	 * also shown or hidden according to the arming state.
	 */
	private RelativeLayout relativeLayout_account,
			relativeLayout_iremote, relativeLayout_editpwd, relativeLayout_remind, relativeLayout_shareto,relativeLayout_sharefrom,
			relativeLayout_setting, relativeLayout_question,
			relativeLayout_guide, relativeLayout_aboutus, relativeLayout_timeset, relativeLayout_mobile,
			relativeLayout_sms, relativeLayout_push;
	/**
	 * textview_timearea, textview_warn_on and textview_warn_off are Buttons despite their names
	 * and act as the three arming choices: time-slot (2), all armed (1) and all disarmed (0). The
	 * selected choice is drawn in red and the other two in item_color.
	 */
	private Button xbutton_mobile,xbutton_sms,xbutton_push,xbutton_account, xbutton_iremote,
			xbutton_editpwd, xbutton_remind,xbutton_shareto,xbutton_sharefrom, xbutton_setting, xbutton_question,
					xbutton_guide, xbutton_aboutus, textview_timearea,textview_warn_on,textview_warn_off;

	private TextView image_fragment_top_back;
	private TextView textview_fragment_top_name;
	private TextView textview_fragment_right_name;
	private Button button_remindtimeset;
	
	private TextView account_textview;
	
	/**退出按钮点击*/
	private Button gologinOut_btn;
	/**
	 * Divider views that always change visibility together with the mobile, sms and push rows they
	 * belong to.
	 */
	private View view_mobile,view_sms,view_push;
	
	/**一键对码按钮*/
	private Button button_iremote;
	
	private TextView remindcount_textview;

	private View view_guide,view_aboutus;
	/**
	 * 提醒时间段差异显示
	 */
	private TextView mobile_textview,mobile_sub_textview;
	private TextView sms_textview,sms_sub_textview;
	private TextView push_textview,push_sub_textview;
	/**
	 * SEAT_API object created only in initOneKeyWifi; it stays null until that method runs.
	 */
	private SEAT_API  m_objAudioT=null;
	/**
	 * One-element array handed to SEAT_Create; element 0 is read afterwards and passed to
	 * SEAT_SetCallback.
	 */
	private int [] 	 handleAudioT=new int[1];
	/**
	 * Handler shared by the worker threads from initNotifySetInfo and setenablestatus and by the
	 * delayed runnables of the logout and JPush retry paths. onDestroy and onDetach drop any
	 * callbacks and messages still queued on it.
	 */
	final  Handler hander=new H(this);
	
	/**
	 * Handler subclass built over the fragment. Its message hook only reads msg.what, so the
	 * runnables posted to it are what actually run.
	 */
	private class H extends WeakHandler<Fragment>
	{

		public H(@NonNull Fragment object) {
			super(object);
		}

		@Override
		protected void onHandleMassage(@NonNull Fragment f, Message msg) {
			int what=msg.what;
		}
	};

	/**
	 * Registers with the app's EventBus once per fragment instance, before any view exists. The
	 * registration is removed in onDestroy and again in onDetach.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.e("onCreate:=============="+this);
		EventBus.getDefault().register(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.fragment_moren, container, false);
		// initView must run before initData, because initData dereferences every field that
		// initView looks up; swapping the two calls gives a NullPointerException.
		initView(view);
		initData();
		return view;
	}

	/**
	 * Looks up every widget of fragment_moren by id and stores it in a field. A cast throws
	 * ClassCastException if a layout element changes type, and an id missing from the layout
	 * leaves its field null until initData touches it.
	 */
	public void initView(View view) {
		image_fragment_top_back = ((TextView) view
				.findViewById(R.id.image_fragment_top_back));

		textview_fragment_top_name = ((TextView) view
				.findViewById(R.id.textview_fragment_top_name));
		textview_fragment_right_name = ((TextView) view
				.findViewById(R.id.textview_fragment_right_name));

		relativeLayout_account = (RelativeLayout) view
				.findViewById(R.id.relativeLayout_account);
		relativeLayout_iremote = (RelativeLayout) view
				.findViewById(R.id.relativeLayout_iremote);
		relativeLayout_editpwd = (RelativeLayout) view
				.findViewById(R.id.relativeLayout_editpwd);
		relativeLayout_remind = (RelativeLayout) view
				.findViewById(R.id.relativeLayout_remind);
		relativeLayout_shareto = (RelativeLayout) view
				.findViewById(R.id.relativeLayout_shareto);
		relativeLayout_sharefrom = (RelativeLayout) view
				.findViewById(R.id.relativeLayout_sharefrom);
		relativeLayout_setting = (RelativeLayout) view
				.findViewById(R.id.relativeLayout_setting);
		relativeLayout_question = (RelativeLayout) view
				.findViewById(R.id.relativeLayout_question);
		relativeLayout_guide = (RelativeLayout) view
				.findViewById(R.id.relativeLayout_guide);
		relativeLayout_aboutus = (RelativeLayout) view
				.findViewById(R.id.relativeLayout_aboutus);
		
		relativeLayout_timeset = (RelativeLayout) view
				.findViewById(R.id.relativeLayout_timeset);
		relativeLayout_mobile = (RelativeLayout) view
				.findViewById(R.id.relativeLayout_mobile);
		relativeLayout_sms = (RelativeLayout) view
				.findViewById(R.id.relativeLayout_sms);
		relativeLayout_push = (RelativeLayout) view
				.findViewById(R.id.relativeLayout_push);
		
		xbutton_mobile = (Button) view.findViewById(R.id.xbutton_mobile);
		xbutton_sms = (Button) view.findViewById(R.id.xbutton_sms);
		xbutton_push = (Button) view.findViewById(R.id.xbutton_push);
		
		
		button_remindtimeset = (Button) view.findViewById(R.id.button_remindtimeset);
		// Looked up as Buttons even though the field names say textview; these layout elements
		// must stay Buttons, or a subclass, for the casts to succeed.
		textview_timearea = (Button) view.findViewById(R.id.textview_timearea);
		textview_warn_on = (Button) view.findViewById(R.id.textview_warn_on);
		textview_warn_off = (Button) view.findViewById(R.id.textview_warn_off);
		
		xbutton_account = (Button) view.findViewById(R.id.xbutton_account);
		xbutton_iremote = (Button) view.findViewById(R.id.xbutton_iremote);
		xbutton_editpwd = (Button) view.findViewById(R.id.xbutton_editpwd);
		xbutton_remind = (Button) view.findViewById(R.id.xbutton_remind);
		xbutton_shareto = (Button) view.findViewById(R.id.xbutton_shareto);
        xbutton_sharefrom  = (Button) view.findViewById(R.id.xbutton_sharefrom);
		xbutton_setting = (Button) view.findViewById(R.id.xbutton_setting);
		xbutton_question = (Button) view.findViewById(R.id.xbutton_question);
		xbutton_guide = (Button) view.findViewById(R.id.xbutton_guide);
		xbutton_aboutus = (Button) view.findViewById(R.id.xbutton_aboutus);
		
		account_textview = (TextView) view.findViewById(R.id.account_textview);
		
		gologinOut_btn = (Button) view.findViewById(R.id.gologinOut_btn);
		
		button_iremote = (Button) view.findViewById(R.id.button_iremote);
		
		view_guide = view.findViewById(R.id.view_guide);
		view_aboutus = view.findViewById(R.id.view_aboutus);
		view_mobile = view.findViewById(R.id.view_mobile);
		view_sms = view.findViewById(R.id.view_sms);
		view_push = view.findViewById(R.id.view_push);
		
		remindcount_textview = (TextView) view.findViewById(R.id.remindcount_textview);
		
		mobile_textview = (TextView) view.findViewById(R.id.mobile_textview);
		mobile_sub_textview = (TextView) view.findViewById(R.id.mobile_sub_textview);
		sms_textview = (TextView) view.findViewById(R.id.sms_textview);
		sms_sub_textview = (TextView) view.findViewById(R.id.sms_sub_textview);
		push_textview = (TextView) view.findViewById(R.id.push_textview);
		push_sub_textview = (TextView) view.findViewById(R.id.push_sub_textview);
	}

	
	/**
	 * Creates and prepares the SEAT_API object: SEAT_Init first, then SEAT_Create into
	 * handleAudioT. The callback is set on the created handle only when SEAT_Create returns a
	 * non-negative value; a negative result is just logged.
	 */
	private void initOneKeyWifi()
	{
		m_objAudioT=new SEAT_API();
		m_objAudioT.SEAT_Init(1, 2);
		int nRet=m_objAudioT.SEAT_Create(handleAudioT,2,1);
		LogUtil.e("===SEAT_Create nRet==="+nRet);
		if (nRet >= 0)
		{
			m_objAudioT.SEAT_SetCallback(handleAudioT[0], 100);
		}
	}
	
	/**
	 * Returns true only when an active network exists and its type is TYPE_WIFI; with no active
	 * network, or a mobile one, it returns false.
	 */
	public static boolean isWifi(Context mContext) {
        ConnectivityManager connectivityManager =
                                (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        if(activeNetInfo != null 
                && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return true;
        }
        return false;
    }
	
	/**
	 * Returns the SSID of the current Wi-Fi connection without surrounding quotes. It returns an
	 * empty string when the device is not on Wi-Fi, when the manager or connection info is null,
	 * or when any step throws.
	 */
	private String getSSid() {
        String ssid = "";
        if (!isWifi(FragmentMoreFunN.this.getActivity())) {
            return ssid;
        }
        try {
            WifiManager wm = (WifiManager) FragmentMoreFunN.this.getActivity().getSystemService(Context.WIFI_SERVICE);
            if (wm != null) {
                WifiInfo wi = wm.getConnectionInfo();
                if (wi != null) {
                    ssid = wi.getSSID();
                    Log.e(FragmentMoreFunN.this.getClass().getName(), "getSSid=" + ssid);
                    // WifiInfo may report the SSID wrapped in double quotes, so a quoted HomeNet
                    // (length 9) becomes HomeNet. A value of length 2 or less, or one not quoted
                    // at both ends, is kept as it is.
                    if (ssid.length() > 2 && ssid.charAt(0) == '"'
                            && ssid.charAt(ssid.length() - 1) == '"') {
                        ssid = ssid.substring(1, ssid.length() - 1);
                    }
                }
            }
        } catch (Exception e) {
            ssid = "";
        }
        return ssid;
    }
	
	
	/**
	 * Finds the security type of the joined network by matching its SSID against the last scan
	 * results and passing that result's capabilities string to getSecurityType. It returns 15 when
	 * the scan list is null or empty, or when no result has the same SSID.
	 */
	public int getCipherType(Context context) {
		String wifiSSid=getSSid();
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        List<ScanResult> list = wifiManager.getScanResults();
        String capabilities = "";
         int type = 15;
        if(list == null || list.size()<=0){
            return type;
        }
        // Stops at the first result whose SSID equals the joined one, so when several access
        // points broadcast the same name, the first one listed decides the type. Null entries and
        // entries with a null SSID are skipped.
        for(int i=0; i<list.size(); i++){
            ScanResult tmpScanResult = list.get(i);
            if(tmpScanResult == null || tmpScanResult.SSID == null){
                continue;
            }
            if(tmpScanResult.SSID.equals(wifiSSid)){
                capabilities = tmpScanResult.capabilities;
                type = getSecurityType(capabilities);
                break;
            }
        }
        return type;
    }
	
	/**
	 * Maps a ScanResult capabilities string to a code by substring tests, checked from most to
	 * least specific. The WPA2 tests must stay before the WPA tests, because every string that
	 * contains WPA2 also contains WPA. Examples: [WPA2-PSK-CCMP][ESS] has WPA2 and PSK but no
	 * TKIP, giving 9; [WPA-PSK-TKIP] has no WPA2 and gives 6; [ESS] alone matches nothing and
	 * gives 0.
	 */
	public int getSecurityType(String	 capabilities) {
		int securityType = 0;
        if (capabilities.contains("WPA2") && capabilities.contains("PSK") && capabilities.contains("TKIP")) {   //WPA2_TKIP_PSK
            securityType = 8;
        } else if (capabilities.contains("WPA2") && capabilities.contains("PSK")) {    //WPA2_AES_PSK
            securityType = 9;
        } else if (capabilities.contains("WPA") && capabilities.contains("PSK") && capabilities.contains("TKIP")) {//WPA_TKIP_PSK
            securityType = 6;
        } else if (capabilities.contains("WPA") && capabilities.contains("PSK")) { //WPA_AES_PSK
            securityType = 7;
        } else if (capabilities.contains("WEP")) {    //WEP
            securityType = 5;
        } else {  //NONE
            securityType = 0;
        }
        return securityType;
    }

	/**
	 * Sets up the title bar and attaches this fragment as the click listener on every row and
	 * button. It then renders state in order: arming rows, account name, reminder rows from the
	 * local database, and finally a background server sync. It is called from onCreateView and
	 * again from every onStart, so the listeners are reassigned and a new sync thread starts each
	 * time.
	 */
	public void initData() {
		image_fragment_top_back.setVisibility(View.INVISIBLE);
		textview_fragment_top_name.setText(FragmentMoreFunN.this
				.getString(R.string.v_usercenter));
		textview_fragment_right_name.setVisibility(View.INVISIBLE);

		relativeLayout_account.setOnClickListener(this);
		relativeLayout_iremote.setOnClickListener(this);
		relativeLayout_editpwd.setOnClickListener(this);
		relativeLayout_remind.setOnClickListener(this);
		relativeLayout_shareto.setOnClickListener(this);
		relativeLayout_sharefrom.setOnClickListener(this);
		relativeLayout_setting.setOnClickListener(this);
		relativeLayout_question.setOnClickListener(this);
		relativeLayout_guide.setOnClickListener(this);
		relativeLayout_aboutus.setOnClickListener(this);
		relativeLayout_mobile.setOnClickListener(this);
		relativeLayout_sms.setOnClickListener(this);
		relativeLayout_push.setOnClickListener(this);
		
		
		xbutton_mobile.setOnClickListener(this);
		xbutton_sms.setOnClickListener(this);
		xbutton_push.setOnClickListener(this);
		
		xbutton_account.setOnClickListener(this);
		xbutton_iremote.setOnClickListener(this);
		xbutton_editpwd.setOnClickListener(this);
		xbutton_remind.setOnClickListener(this);
		xbutton_shareto.setOnClickListener(this);
		xbutton_sharefrom.setOnClickListener(this);
		xbutton_setting.setOnClickListener(this);
		xbutton_question.setOnClickListener(this);
		xbutton_guide.setOnClickListener(this);
		xbutton_aboutus.setOnClickListener(this);
		
		textview_timearea.setOnClickListener(this);
		textview_warn_on.setOnClickListener(this);
		textview_warn_off.setOnClickListener(this);
		
		gologinOut_btn.setOnClickListener(this);
		
		// With the alarm setting disabled, the all-armed and all-disarmed choices keep their space
		// in the layout but are not shown.
		if(!Config.isShowAlarmSetting){
			textview_warn_on.setVisibility(View.INVISIBLE);
			textview_warn_off.setVisibility(View.INVISIBLE);
		}
		// initArmstatus posts its work to the UI thread, so the row visibility it sets may be
		// applied after the rest of initData has finished.
		initArmstatus();
		initLoginnerNickName();
		
		
		initDataForNotifi();
		initNotifySetInfo();
	}
	
	
	/***
	 * 初始化获取布防情况
	 */
	private void initArmstatus()
	{
		// Sets reminder-row visibility through runOnUiThread, so it can also be called from the
		// worker thread in setenablestatus. If the fragment has no activity, getActivity() returns
		// null, and the resulting exception is caught and logged, leaving the views unchanged.
		try {
			FragmentMoreFunN.this.getActivity().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					// When Config.isShowAlarmSetting is false, the time-slot rows are always shown
					// with the up arrow. When it is true, the reminder rows show while the stored
					// arming is time-slot (2), and onClick shows or hides them.
					if(!Config.isShowAlarmSetting)
					{
						relativeLayout_timeset.setVisibility(View.VISIBLE);
						relativeLayout_mobile.setVisibility(View.VISIBLE);
						relativeLayout_sms.setVisibility(View.VISIBLE);
						relativeLayout_push.setVisibility(View.VISIBLE);
						Drawable nav_up=getResources().getDrawable(R.drawable.icon_up);  
						nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
						button_remindtimeset.setCompoundDrawables(null, null,nav_up , null);
						
						view_mobile.setVisibility(View.VISIBLE);
						view_sms.setVisibility(View.VISIBLE);
						view_push.setVisibility(View.VISIBLE);
					}else{
						// armstatus reads as 0 when it was never stored. Example: a stored 1 gives
						// GONE for all three rows and their dividers, while a stored 2 gives
						// VISIBLE.
						int visibility = SharedPreferencesUtils.getInstance().getIntValByKey("armstatus", 0) == 2 ? View.VISIBLE : View.GONE;
						// The time-slot header row is hidden in this branch whatever the stored
						// status is.
						relativeLayout_timeset.setVisibility(View.GONE);
						relativeLayout_mobile.setVisibility(visibility);
						relativeLayout_sms.setVisibility(visibility);
						relativeLayout_push.setVisibility(visibility);
						view_mobile.setVisibility(visibility);
						view_sms.setVisibility(visibility);
						view_push.setVisibility(visibility);
					}
                }
			});
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}
	}
	
	
	/**
	 * 初始化通知时间段、提醒次数
	 */
	private void initDataForNotifi()
	{
		// Fills the SMS, phone and push rows from the local NotificationSetEntity table for the
		// current user, using notification types 2, 3 and 4. Each row shows start-end time, a
		// next-day marker when the slot wraps past midnight, and a tip built from the at-home
		// mode. One try block covers all three rows, so an exception in one row leaves that row
		// and every later one with its previous text.
		try {
			
			// Remaining counts are stored per user under keys built from a prefix and the user
			// name, for example smsnumber_user1. A missing key reads as 0.
			int smsnumber = SharedPreferencesUtils.getInstance().getIntValByKey("smsnumber_"+SharedPreferencesUtils.getInstance().getUserName(),0);
			
			int callnumber = SharedPreferencesUtils.getInstance().getIntValByKey("callnumber_"+SharedPreferencesUtils.getInstance().getUserName(),0);
			
			
			//检查通知设置
			NotificationSetEntity smsSetEntity = NotificationSetEntityDaoImpl.getInstance().findNotificationSetByAccount(SharedPreferencesUtils.getInstance().getUserName(), 2);
			if(smsSetEntity !=null && !smsSetEntity.isEmpty())
			{
				int start_h = 0, start_m = 0, end_h = 0, end_m = 0;
				// Only the first two parts after splitting on the colon are used. A value without
				// a colon leaves both numbers at 0; a non-numeric part makes parseInt throw, which
				// jumps to the catch at the end of the method.
				String[]  startTimeSplit = smsSetEntity.getStarttime().split(":");
				if(startTimeSplit !=null && startTimeSplit.length >=2)
				{
					start_h = Integer.parseInt(startTimeSplit[0]);
					start_m = Integer.parseInt(startTimeSplit[1]);
				}
				String[]  endTimeSplit = smsSetEntity.getEndtime().split(":");
				if(endTimeSplit !=null && endTimeSplit.length >=2)
				{
					end_h = Integer.parseInt(endTimeSplit[0]);
					end_m = Integer.parseInt(endTimeSplit[1]);
				}
				boolean isNotNextDate = false;
				// A slot counts as same-day when its start is not after its end. Example:
				// 08:00-20:00 gives start_h 8 < 20, so there is no marker; 22:00-06:00 gives 22 >
				// 6, so v_nextday is appended; 08:00-08:00 is equal and counts as same-day.
				if (start_h < end_h || (start_h == end_h && start_m <= end_m)) {
					isNotNextDate = true;
				} else {
					isNotNextDate = false;
				}
				
				// The start and end strings are displayed as stored, not reformatted from the
				// parsed numbers, so 8:5 would show as 8:5.
				sms_textview.setText(smsSetEntity.getStarttime()+"-"+smsSetEntity.getEndtime()
					+(isNotNextDate?"":this.getString(R.string.v_nextday)));
				
				StringBuffer tipBuff =new StringBuffer();
				// athome 0 (not at home) formats the tip with the push-reminder label; athome 1
				// (at home) uses the at-home label followed by a slash. Any other value leaves the
				// sub text empty.
				switch (smsSetEntity.getAthome()) {
				case 0://不在家
					String tipmsg = String.format(getString(R.string.v_msg_reminder_tip),getString(R.string.v_push_reminder_tip),String.valueOf(smsnumber));
							tipBuff.append(tipmsg);
					break;
				case 1://在家
					
					String tipmsgx = String.format(getString(R.string.v_msg_reminder_tip),getString(R.string.v_reminder_athome)+"/",String.valueOf(smsnumber));
					tipBuff.append(tipmsgx);
					break;
				default:
					break;
				}
				sms_sub_textview.setText(tipBuff.toString());
				
				
			}else{
				// With no stored SMS setting, the row shows a 00:00-00:00 slot and the same
				// at-home tip as athome 1.
				sms_textview.setText("00:00-00:00");
				String tipmsgx = String.format(getString(R.string.v_msg_reminder_tip),getString(R.string.v_reminder_athome)+"/",String.valueOf(smsnumber));
				sms_sub_textview.setText(tipmsgx);
			}
			
			
			// Phone reminders (type 3) are rendered the same way, except that callnumber is passed
			// to v_Telephonereminder_tip as an int rather than a string.
			NotificationSetEntity callSetEntity = NotificationSetEntityDaoImpl.getInstance().findNotificationSetByAccount(SharedPreferencesUtils.getInstance().getUserName(), 3);
			if(callSetEntity !=null && !callSetEntity.isEmpty())
			{
				int start_h = 0, start_m = 0, end_h = 0, end_m = 0;
				String[]  startTimeSplit = callSetEntity.getStarttime().split(":");
				if(startTimeSplit !=null && startTimeSplit.length >=2)
				{
					start_h = Integer.parseInt(startTimeSplit[0]);
					start_m = Integer.parseInt(startTimeSplit[1]);
				}
				String[]  endTimeSplit = callSetEntity.getEndtime().split(":");
				if(endTimeSplit !=null && endTimeSplit.length >=2)
				{
					end_h = Integer.parseInt(endTimeSplit[0]);
					end_m = Integer.parseInt(endTimeSplit[1]);
				}
				boolean isNotNextDate = false;
				if (start_h < end_h || (start_h == end_h && start_m <= end_m)) {
					isNotNextDate = true;
				} else {
					isNotNextDate = false;
				}
				
				mobile_textview.setText(callSetEntity.getStarttime()+"-"+callSetEntity.getEndtime()
					+(isNotNextDate?"":this.getString(R.string.v_nextday)));
				
				StringBuffer tipBuff =new StringBuffer();
				switch (callSetEntity.getAthome()) {
				case 0://不在家
					String tip = String.format(getString(R.string.v_Telephonereminder_tip),
							getString(R.string.v_push_reminder_tip),callnumber);
							tipBuff.append(tip);
					break;
				case 1://在家
					
					String callTipAtHome = String.format(getString(R.string.v_Telephonereminder_tip),getString(R.string.v_reminder_athome)+"/",callnumber);
					tipBuff.append(callTipAtHome);
					break;
				default:
					break;
				}
				mobile_sub_textview.setText(tipBuff.toString());
				
				
			}else{
				mobile_textview.setText("00:00-00:00");
				String callTipAtHome = String.format(getString(R.string.v_Telephonereminder_tip),getString(R.string.v_reminder_athome)+"/",callnumber);
				mobile_sub_textview.setText(callTipAtHome);
			}
			
			
			// Push reminders (type 4) follow the same time rules, but their tip is only a label
			// with no count.
			NotificationSetEntity pushSetEntity = NotificationSetEntityDaoImpl.getInstance().findNotificationSetByAccount(SharedPreferencesUtils.getInstance().getUserName(), 4);
			if(pushSetEntity !=null && !pushSetEntity.isEmpty())
			{
				int start_h = 0, start_m = 0, end_h = 0, end_m = 0;
				String[]  startTimeSplit = pushSetEntity.getStarttime().split(":");
				if(startTimeSplit !=null && startTimeSplit.length >=2)
				{
					start_h = Integer.parseInt(startTimeSplit[0]);
					start_m = Integer.parseInt(startTimeSplit[1]);
				}
				String[]  endTimeSplit = pushSetEntity.getEndtime().split(":");
				if(endTimeSplit !=null && endTimeSplit.length >=2)
				{
					end_h = Integer.parseInt(endTimeSplit[0]);
					end_m = Integer.parseInt(endTimeSplit[1]);
				}
				boolean isNotNextDate = false;
				if (start_h < end_h || (start_h == end_h && start_m <= end_m)) {
					isNotNextDate = true;
				} else {
					isNotNextDate = false;
				}
				
				push_textview.setText(pushSetEntity.getStarttime()+"-"+pushSetEntity.getEndtime()
					+(isNotNextDate?"":this.getString(R.string.v_nextday)));
				
				StringBuffer tipBuff =new StringBuffer();
				switch (pushSetEntity.getAthome()) {
				case 0://不在家
					tipBuff.append(getString(R.string.v_push_reminder_tip));
					break;
				case 1://在家
					tipBuff.append(getString(R.string.v_reminder_athome));
					break;
				default:
					break;
				}
				push_sub_textview.setText(tipBuff.toString());
				
				
			}else{
				push_textview.setText("00:00-00:00");
				// The default push tip is the at-home label without the slash used by the SMS and
				// phone rows.
				push_sub_textview.setText(getString(R.string.v_reminder_athome));
			}
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}
	}
	
	
	/**
	 * Starts a background task that fetches the user's notification settings from the server and
	 * writes each returned item into the local NotificationSetEntity table. Its update method then
	 * redraws the three reminder rows from that table. Failures while setting up the task are
	 * caught and logged, so callers such as the bus handlers never see an exception.
	 */
	private void initNotifySetInfo()
	{
		try {
		    
            // The task item is built on this fragment; its listener supplies getObject for the
            // network and database work and update for the view refresh.
            TaskItemO<FragmentMoreFunN> item =new TaskItemO<FragmentMoreFunN>(this);
            item.setListener(new TaskObjectListener(){
                // Does the network round trip and the database sync without touching any view. It
                // always returns null, so update reads everything back from the database instead
                // of from a result.
                public <T>  T getObject()
                {
                                 OKHttpXClientUtil hcu = new OKHttpXClientUtil(
                                         Config.X2_URL_GET_NOTIFYSET,
                                         OKHttpXClientUtil.METHOD_POST);
                                 OkPersistentCookieStore cookieStore = new OkPersistentCookieStore();
                                 X2HttpResultVo x2HttpResultVo = hcu
                                         .syncConnectNew(cookieStore);
                                    
                                 // Status NET_SUCCESS means the HTTP exchange itself succeeded. resultCode
                                 // is then checked separately: 0 means sync, and 10012 means show
                                 // the session-timeout toast and post LoginTimeOutEvent. Other
                                 // codes change nothing locally.
                                 if (x2HttpResultVo.getStatus() == OKHttpXClientUtil.NET_SUCCESS) {
				                       // The response body is parsed with the shared Gson; a null
				                       // parse result, as from an empty body, matches neither
				                       // resultCode branch below, so nothing is synced.
				                       X2NotifySetResultVo x2NotifySetResultVo = JsonUtils.getGson().fromJson(x2HttpResultVo.getResponseString(), X2NotifySetResultVo.class);

		                               // resultCode 0 with a null or empty notificationsetting
		                               // list is accepted but writes nothing to the table.
		                               if (x2NotifySetResultVo != null
		                                     && x2NotifySetResultVo.getResultCode() == 0) {
		                               
		                            	   //同步到本地数据库
		                            	  if(x2NotifySetResultVo.getNotificationsetting()!=null 
		                            			  && x2NotifySetResultVo.getNotificationsetting().size()>0)
		                            	  {
		                            		  // Each server item is matched to a local row by the
		                            		  // current user name and the item's notificationtype.
		                            		  for (X2NotifiySetItemVo tmpX2NotifiySetItemVo : x2NotifySetResultVo.getNotificationsetting()) {
		                            			  NotificationSetEntity notificationSetEntity = NotificationSetEntityDaoImpl.getInstance().findNotificationSetByAccount(SharedPreferencesUtils.getInstance()
		  			                            		.getUserName(), tmpX2NotifiySetItemVo.getNotificationtype());
		  			                            // A found, non-empty row is updated in place and
		  			                            // keeps its main key. A missing row, or one whose
		  			                            // isEmpty() is true, leads to a new entity being
		  			                            // built and inserted instead.
		  			                            if(notificationSetEntity !=null && !notificationSetEntity.isEmpty())
		  			                            {
		  			                            	notificationSetEntity.setAthome(tmpX2NotifiySetItemVo.getAthome());
		  			                            	notificationSetEntity.setEndtime(tmpX2NotifiySetItemVo.getEndtime());
		  			                            	notificationSetEntity.setNotificationtype(tmpX2NotifiySetItemVo.getNotificationtype());
		  			                            	notificationSetEntity.setStarttime(tmpX2NotifiySetItemVo.getStarttime());
		  			                            	notificationSetEntity.setUserAccount(SharedPreferencesUtils.getInstance().getUserName());
		  			                            	NotificationSetEntityDaoImpl.getInstance().updateNotificationSetEntity(notificationSetEntity);
		  			                            }else{
		  			                            	notificationSetEntity = new NotificationSetEntity();
		  			                            	// getUUID supplies the main key of the new row, and
		  			                            	// the account is set to the logged-in user name so
		  			                            	// that later lookups by account and type find it.
		  			                            	notificationSetEntity.setMainKeyId(RemoteUtils.getInstance().getUUID());
		  			                            	notificationSetEntity.setAthome(tmpX2NotifiySetItemVo.getAthome());
		  			                            	notificationSetEntity.setEndtime(tmpX2NotifiySetItemVo.getEndtime());
		  			                            	notificationSetEntity.setNotificationtype(tmpX2NotifiySetItemVo.getNotificationtype());
		  			                            	notificationSetEntity.setStarttime(tmpX2NotifiySetItemVo.getStarttime());
		  			                            	notificationSetEntity.setUserAccount(SharedPreferencesUtils.getInstance().getUserName());
		  			                            	NotificationSetEntityDaoImpl.getInstance().addNotificationSetEntity(notificationSetEntity);
		  			                            }
											}
		                            	  }
									}
                                        else if (x2NotifySetResultVo != null
                                              && x2NotifySetResultVo.getResultCode() == 10012) {
                                            ToastUtil.getInstance().showToast(new WeakReference<Context>(FragmentMoreFunN.this.getActivity()).get(),
                                                FragmentMoreFunN.this.getString(R.string.v_session_timeout));
                                              //跳转到登陆页面
                                              EventBus.getDefault().post(new LoginTimeOutEvent());
                                    }
		                   } else {
		                           //通讯失败
		                           LogUtil.e("======获取失败，请检查网络");
		                   }
                                 return null;
                }

                // Redraws the three reminder rows from the local table using exactly the rules of
                // initDataForNotifi: types 2, 3 and 4, the next-day marker when the start is after
                // the end, and the at-home tips. A display change has to be made in both places to
                // keep the first render and the refreshed one alike.
                public <T> void update(T obj) {
                        try {
                            
                            int smsnumber = SharedPreferencesUtils.getInstance().getIntValByKey("smsnumber_"+SharedPreferencesUtils.getInstance().getUserName(),0);
                            
                            int callnumber = SharedPreferencesUtils.getInstance().getIntValByKey("callnumber_"+SharedPreferencesUtils.getInstance().getUserName(),0);
                            
                            
                            //检查通知设置
                            NotificationSetEntity smsSetEntity = NotificationSetEntityDaoImpl.getInstance().findNotificationSetByAccount(SharedPreferencesUtils.getInstance().getUserName(), 2);
                            if(smsSetEntity !=null && !smsSetEntity.isEmpty())
                            {
                                int start_h = 0, start_m = 0, end_h = 0, end_m = 0;
                                String[]  startTimeSplit = smsSetEntity.getStarttime().split(":");
                                if(startTimeSplit !=null && startTimeSplit.length >=2)
                                {
                                    start_h = Integer.parseInt(startTimeSplit[0]);
                                    start_m = Integer.parseInt(startTimeSplit[1]);
                                }
                                String[]  endTimeSplit = smsSetEntity.getEndtime().split(":");
                                if(endTimeSplit !=null && endTimeSplit.length >=2)
                                {
                                    end_h = Integer.parseInt(endTimeSplit[0]);
                                    end_m = Integer.parseInt(endTimeSplit[1]);
                                }
                                boolean isNotNextDate = false;
                                if (start_h < end_h || (start_h == end_h && start_m <= end_m)) {
                                    isNotNextDate = true;
                                } else {
                                    isNotNextDate = false;
                                }
                                
                                sms_textview.setText(smsSetEntity.getStarttime()+"-"+smsSetEntity.getEndtime()
                                    +(isNotNextDate?"":FragmentMoreFunN.this.getString(R.string.v_nextday)));
                                
                                StringBuffer tipBuff =new StringBuffer();
                                switch (smsSetEntity.getAthome()) {
                                case 0://不在家
                                    String tipmsg = String.format(FragmentMoreFunN.this.getString(R.string.v_msg_reminder_tip),getString(R.string.v_push_reminder_tip),String.valueOf(smsnumber));
                                            tipBuff.append(tipmsg);
                                    break;
                                case 1://在家
                                    
                                    String tipmsgx = String.format(FragmentMoreFunN.this.getString(R.string.v_msg_reminder_tip),getString(R.string.v_reminder_athome)+"/",String.valueOf(smsnumber));
                                    tipBuff.append(tipmsgx);
                                    break;
                                default:
                                    break;
                                }
                                sms_sub_textview.setText(tipBuff.toString());
                                
                                
                            }else{
                                sms_textview.setText("00:00-00:00");
                                String tipmsgx = String.format(FragmentMoreFunN.this.getString(R.string.v_msg_reminder_tip),getString(R.string.v_reminder_athome)+"/",String.valueOf(smsnumber));
                                sms_sub_textview.setText(tipmsgx);
                            }
                            
                            
                            NotificationSetEntity callSetEntity = NotificationSetEntityDaoImpl.getInstance().findNotificationSetByAccount(SharedPreferencesUtils.getInstance().getUserName(), 3);
                            if(callSetEntity !=null && !callSetEntity.isEmpty())
                            {
                                int start_h = 0, start_m = 0, end_h = 0, end_m = 0;
                                String[]  startTimeSplit = callSetEntity.getStarttime().split(":");
                                if(startTimeSplit !=null && startTimeSplit.length >=2)
                                {
                                    start_h = Integer.parseInt(startTimeSplit[0]);
                                    start_m = Integer.parseInt(startTimeSplit[1]);
                                }
                                String[]  endTimeSplit = callSetEntity.getEndtime().split(":");
                                if(endTimeSplit !=null && endTimeSplit.length >=2)
                                {
                                    end_h = Integer.parseInt(endTimeSplit[0]);
                                    end_m = Integer.parseInt(endTimeSplit[1]);
                                }
                                boolean isNotNextDate = false;
                                if (start_h < end_h || (start_h == end_h && start_m <= end_m)) {
                                    isNotNextDate = true;
                                } else {
                                    isNotNextDate = false;
                                }
                                
                                mobile_textview.setText(callSetEntity.getStarttime()+"-"+callSetEntity.getEndtime()
                                    +(isNotNextDate?"":FragmentMoreFunN.this.getString(R.string.v_nextday)));
                                
                                StringBuffer tipBuff =new StringBuffer();
                                switch (callSetEntity.getAthome()) {
                                case 0://不在家
                                    String tip = String.format(FragmentMoreFunN.this.getString(R.string.v_Telephonereminder_tip),
                                            getString(R.string.v_push_reminder_tip),callnumber);
                                            tipBuff.append(tip);
                                    break;
                                case 1://在家
                                    
                                    String callTipAtHome = String.format(FragmentMoreFunN.this.getString(R.string.v_Telephonereminder_tip),getString(R.string.v_reminder_athome)+"/",callnumber);
                                    tipBuff.append(callTipAtHome);
                                    break;
                                default:
                                    break;
                                }
                                mobile_sub_textview.setText(tipBuff.toString());
                                
                                
                            }else{
                                mobile_textview.setText("00:00-00:00");
                                String callTipAtHome = String.format(FragmentMoreFunN.this.getString(R.string.v_Telephonereminder_tip),getString(R.string.v_reminder_athome)+"/",callnumber);
                                mobile_sub_textview.setText(callTipAtHome);
                            }
                            
                            
                            NotificationSetEntity pushSetEntity = NotificationSetEntityDaoImpl.getInstance().findNotificationSetByAccount(SharedPreferencesUtils.getInstance().getUserName(), 4);
                            if(pushSetEntity !=null && !pushSetEntity.isEmpty())
                            {
                                int start_h = 0, start_m = 0, end_h = 0, end_m = 0;
                                String[]  startTimeSplit = pushSetEntity.getStarttime().split(":");
                                if(startTimeSplit !=null && startTimeSplit.length >=2)
                                {
                                    start_h = Integer.parseInt(startTimeSplit[0]);
                                    start_m = Integer.parseInt(startTimeSplit[1]);
                                }
                                String[]  endTimeSplit = pushSetEntity.getEndtime().split(":");
                                if(endTimeSplit !=null && endTimeSplit.length >=2)
                                {
                                    end_h = Integer.parseInt(endTimeSplit[0]);
                                    end_m = Integer.parseInt(endTimeSplit[1]);
                                }
                                boolean isNotNextDate = false;
                                if (start_h < end_h || (start_h == end_h && start_m <= end_m)) {
                                    isNotNextDate = true;
                                } else {
                                    isNotNextDate = false;
                                }
                                
                                push_textview.setText(pushSetEntity.getStarttime()+"-"+pushSetEntity.getEndtime()
                                    +(isNotNextDate?"":FragmentMoreFunN.this.getString(R.string.v_nextday)));
                                
                                StringBuffer tipBuff =new StringBuffer();
                                switch (pushSetEntity.getAthome()) {
                                case 0://不在家
                                    tipBuff.append(FragmentMoreFunN.this.getString(R.string.v_push_reminder_tip));
                                    break;
                                case 1://在家
                                    tipBuff.append(FragmentMoreFunN.this.getString(R.string.v_reminder_athome));
                                    break;
                                default:
                                    break;
                                }
                                push_sub_textview.setText(tipBuff.toString());
                                
                                
                            }else{
                                push_textview.setText("00:00-00:00");
                                push_sub_textview.setText(FragmentMoreFunN.this.getString(R.string.v_reminder_athome));
                            }
                        } catch (Exception e) {
                            LogUtil.e(Log.getStackTraceString(e));
                        }
                }
                
            });
            // KstThreadO is given the task item and the fragment's handler. A new thread is
            // created on every call, so repeated events or onStart calls each start their own
            // sync.
            Thread paThread = new KstThreadO(item, hander);
            paThread.start();
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}
		
	}
	
	/**
	 * Sends the chosen arming status (0 all disarmed, 1 all armed, 2 time-slot) to the server on a
	 * worker thread while a progress dialog is shown. onClick has already redrawn the selector, so
	 * this method only stores the value on success and rolls the screen back otherwise.
	 */
	private void setenablestatus(final int status)
	{
		// Single-element array, so the anonymous getObject and update methods can share a mutable
		// flag. It becomes true only when the server answers with resultCode 0.
		final boolean[] applied = new boolean[1];
		try {
            
            TaskItemO<FragmentMoreFunN> item =new TaskItemO<FragmentMoreFunN>(this);
            item.setListener(new TaskObjectListener(){
                public <T> T getObject()
                {
                                 OKHttpXClientUtil hcu = new OKHttpXClientUtil(
                                         Config.X2_URL_SETARMSTATUS,
                                         OKHttpXClientUtil.METHOD_POST);
                                 OkPersistentCookieStore cookieStore = new OkPersistentCookieStore();
                                 // The status is posted as a decimal string, for example
                                 // armstatus=2 for time-slot arming.
                                 hcu.addParam("armstatus", String.valueOf(status));
                                 X2HttpResultVo x2HttpResultVo = hcu
                                         .syncConnectNew(cookieStore);
                                    
                                 if (x2HttpResultVo.getStatus() == OKHttpXClientUtil.NET_SUCCESS) {
				                       X2ResultVo tmpX2ResultVo = JsonUtils.getGson().fromJson(x2HttpResultVo.getResponseString(), X2ResultVo.class);

		                               if (tmpX2ResultVo != null
		                                     && tmpX2ResultVo.getResultCode() == 0) {
		                            	   //更新布防情况
		                            	   applied[0] = true;
		                            	   // The accepted status is saved under armstatus, which
		                            	   // initArmstatus and restoreArmStatusView read; a failed
		                            	   // request leaves the previous value there.
		                            	   SharedPreferencesUtils.getInstance().setIntValByKey("armstatus", status);
		                            	   // Called from the worker thread; initArmstatus applies
		                            	   // its view changes through runOnUiThread.
		                            	   initArmstatus();
									}
		                   } else {
		                           //通讯失败
		                           LogUtil.e("======获取失败，请检查网络");
		                   }
                                 return null;
                }

                // Closes the progress dialog. If the request failed for any reason (network error,
                // null parse or non-zero resultCode) and the fragment is still attached, it
                // restores the selector from the stored armstatus and shows a failure toast.
                public <T> void update(T obj) {
                    KstDialogUtil.getInstance().removeDialog(FragmentMoreFunN.this.getActivity());
                    // isAdded guards getString and getResources, which need the fragment to be
                    // attached to an activity.
                    if (!applied[0] && isAdded()) {
                        restoreArmStatusView();
                        ToastUtil.getInstance().showToast(FragmentMoreFunN.this.getActivity(), getString(R.string.t_setting_fail));
                    }
                }
                
            });
            Thread paThread = new KstThreadO(item, hander);
            // The dialog is shown before the thread starts, so it is already up by the time update
            // removes it.
            KstDialogUtil.getInstance().showProgressDialog(this.getActivity(), 0, "");
            paThread.start();
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}
	}
	
	
	/**
	 * Redraws the arming selector to match the stored armstatus, undoing the immediate changes
	 * onClick made. Example: with a stored 1 and a failed switch to 2, warn_on is drawn red, the
	 * other two in item_color, the arrow points down, and initArmstatus then hides the reminder
	 * rows.
	 */
	private void restoreArmStatusView()
	{
		int armstatus = SharedPreferencesUtils.getInstance().getIntValByKey("armstatus", 0);
		textview_timearea.setTextColor(getResources().getColor(armstatus == 2 ? R.color.red : R.color.item_color));
		textview_warn_on.setTextColor(getResources().getColor(armstatus == 1 ? R.color.red : R.color.item_color));
		textview_warn_off.setTextColor(getResources().getColor(armstatus == 0 ? R.color.red : R.color.item_color));
		// Only time-slot arming (2) gets the up arrow; 0 and 1 get the down arrow, the same as in
		// onClick.
		Drawable arrow = getResources().getDrawable(armstatus == 2 ? R.drawable.icon_up : R.drawable.icon_down);
		arrow.setBounds(0, 0, arrow.getMinimumWidth(), arrow.getMinimumHeight());
		button_remindtimeset.setCompoundDrawables(null, null, arrow, null);
		initArmstatus();
	}
	
	/***
	 * 初始化登录者昵称
	 */
	private void initLoginnerNickName()
	{
		// Shows the logged-in user's nickname from the local sync table with the account name in
		// parentheses. When there is no row or the nickname is empty, the account name alone is
		// shown. Example: nickname Nick and account user1 display as Nick(user1).
		LocalSyncEntity tmpLocalSyncEntity = LocalSyncEntityDaoImpl.getInstance().findObjByAccount(SharedPreferencesUtils.getInstance().getUserName());
		String nickName ="";
		if(tmpLocalSyncEntity !=null)
		{
			nickName = tmpLocalSyncEntity.getNickName();
		}
		if(RemoteUtils.isEmpty(nickName))
		{
			nickName =SharedPreferencesUtils.getInstance().getUserName();
		}else{
			nickName = nickName+"("+SharedPreferencesUtils.getInstance().getUserName()+")";
		}
		account_textview.setText(nickName);
	}

	/**
	 * Rebuilds the whole screen on every start, so returning from any opened activity refreshes
	 * names, reminder rows and arming state. On first display, initData has already run in
	 * onCreateView and runs a second time here.
	 */
	@Override
	public void onStart()
	{
		super.onStart();
		LogUtil.e(getClass().getSimpleName() + " onStart()");
		initData();
	}

	@Override
	public void onStop() {
		super.onStop();
		LogUtil.e(getClass().getSimpleName() + " onStop()");
	}
	
	
	/**
	 * Unregisters from the bus and clears the handler queue, so logout or retry runnables still
	 * pending on hander do not run after the fragment is destroyed.
	 */
	@Override
	public void onDestroy() {

		super.onDestroy();
		LogUtil.ee("=============ondestory()");
		EventBus.getDefault().unregister(this);
		hander.removeCallbacksAndMessages(null);
	}
	

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		LogUtil.e("onDestroyView");
	}

	/**
	 * Repeats the cleanup done in onDestroy: unregistering and queue clearing run again when the
	 * fragment is detached.
	 */
	@Override
	public void onDetach() {
		super.onDetach();
		LogUtil.e("onDetach");
		EventBus.getDefault().unregister(this);
		hander.removeCallbacksAndMessages(null);
	}
	
	/**
	 * Receives repeater change events and only logs them.
	 */
	@Subscriber
	public void onAsyncTaskResult(RepeaterChangeEvent event) {
		LogUtil.e(getClass().getSimpleName() + " RepeaterChangeEvent()");
	}
	
	@Override
	public void onActivityResult(int arg0, int arg1, Intent arg2) {
		super.onActivityResult(arg0, arg1, arg2);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		LogUtil.e(getClass().getSimpleName() + " onResume 更新列表");
	}

	/**
	 * The remaining SMS and call counts changed, so the settings are fetched again and the rows
	 * are redrawn with the new counts read from SharedPreferences.
	 */
	@Subscriber
	public synchronized void onAsyncTaskResult(RemainingNumberChangeEvent event) {
		try {
			
			LogUtil.e("RemainingNumberChangeEvent====>>"+event);
			initNotifySetInfo();
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}
	}
	
	
	/**
	 * Rereads the nickname from the local table. Like the other two refresh handlers, it is
	 * synchronized on the fragment.
	 */
	@Subscriber
	public synchronized void onAsyncTaskResult(ChangeNickNameEvent event)
	{
		try {
			initLoginnerNickName();
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}
	}
	
	
	/**
	 * A notification setting was changed elsewhere, so the server settings are fetched again and
	 * the local table and rows are refreshed.
	 */
	@Subscriber
	public synchronized void onAsyncTaskResult(NotificationSetEvent event)
	{
		try {
			
			LogUtil.e("NotificationSetEvent====>>"+event);
			initNotifySetInfo();
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}
	}
	
	/**
	 * Delivered in ASYNC mode, so the work hops to the UI thread through the activity. Only a
	 * switch to the layout_bottom_more tab starts a refresh; the other three tab ids do nothing.
	 */
	@Subscriber(mode = ThreadMode.ASYNC)
	public void onAsyncTaskResult(final ReloadChangeTabEvent event) {
		// With no activity the fragment is detached, and the event is dropped.
		if (FragmentMoreFunN.this.getActivity() != null) {
			FragmentMoreFunN.this.getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					LogUtil.e(getClass().getSimpleName()
							+ " ReloadChangeTabEvent()"+ String.valueOf(event) + " tabIndex.get()=");
					int i = event.getTabResid();
					if (i == R.id.layout_bottom_groups1) {

					} else if (i == R.id.layout_bottom_groups2) {

					} else if (i == R.id.layout_bottom_groups) {

					} else if (i == R.id.layout_bottom_more) {
						initNotifySetInfo();
					}
				}
			});
		}
	}
	
	/**
	 * Dispatches clicks by view id. Navigation cases open an activity with a right-to-left slide
	 * animation; the three arming cases update the screen first and then call setenablestatus; the
	 * logout button asks for confirmation before calling loginOut.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		
		case R.id.relativeLayout_account:
		case R.id.xbutton_account:
			//修改名称
			Intent intentShare = new Intent(FragmentMoreFunN.this.getActivity(),
					EditShareEntityNameActivity.class);
			intentShare.putExtra("isEditLoginner",1);
			// Unlike the other entries, this one adds FLAG_ACTIVITY_CLEAR_TOP, so if the activity
			// is already running in the task, the activities above it are closed and it is brought
			// forward.
			intentShare.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intentShare);
			FragmentMoreFunN.this.getActivity().overridePendingTransition(R.anim.text_slide_in_right, R.anim.text_slide_out_left);
			break;
			
		case R.id.relativeLayout_editpwd:
		case R.id.xbutton_editpwd:
			Intent intentEditPwd = new Intent(FragmentMoreFunN.this.getActivity(),
					ModifyPwddActivity.class);
			intentEditPwd.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intentEditPwd);
			FragmentMoreFunN.this.getActivity().overridePendingTransition(R.anim.text_slide_in_right, R.anim.text_slide_out_left);
			break;
			
		case R.id.textview_timearea://时段布防
			// With the alarm-setting flag off, this choice is ignored: no color change and no
			// request.
			if(!Config.isShowAlarmSetting)
			{
				LogUtil.e("====");
				return;
			}
			// The screen is updated before the server replies; if setenablestatus fails, it
			// restores this state from the stored armstatus.
			relativeLayout_mobile.setVisibility(View.VISIBLE);
			relativeLayout_sms.setVisibility(View.VISIBLE);
			relativeLayout_push.setVisibility(View.VISIBLE);
			Drawable nav_up=getResources().getDrawable(R.drawable.icon_up);  
			nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
			button_remindtimeset.setCompoundDrawables(null, null,nav_up , null);
			
			view_mobile.setVisibility(View.VISIBLE);
			view_sms.setVisibility(View.VISIBLE);
			view_push.setVisibility(View.VISIBLE);
			
			textview_timearea.setTextColor(getResources().getColor(R.color.red));
			textview_warn_off.setTextColor(getResources().getColor(R.color.item_color));
			textview_warn_on.setTextColor(getResources().getColor(R.color.item_color));
			// Status 2 is sent even when time-slot arming is already selected, so every click
			// makes a request.
			setenablestatus(2);
			break;
		// All-armed hides the three reminder rows and their dividers, flips the arrow down, and
		// then sends status 1.
		case R.id.textview_warn_on://全部布防
			
			textview_timearea.setTextColor(getResources().getColor(R.color.item_color));
			textview_warn_off.setTextColor(getResources().getColor(R.color.item_color));
			textview_warn_on.setTextColor(getResources().getColor(R.color.red));
			
			relativeLayout_mobile.setVisibility(View.GONE);
			relativeLayout_sms.setVisibility(View.GONE);
			relativeLayout_push.setVisibility(View.GONE);
			
			Drawable nav_upx=getResources().getDrawable(R.drawable.icon_down);  
			nav_upx.setBounds(0, 0, nav_upx.getMinimumWidth(), nav_upx.getMinimumHeight());
			button_remindtimeset.setCompoundDrawables(null, null,nav_upx , null);
			
			view_mobile.setVisibility(View.GONE);
			view_sms.setVisibility(View.GONE);
			view_push.setVisibility(View.GONE);
			setenablestatus(1);
			break;
		// All-disarmed hides the same rows as all-armed but marks warn_off red and sends status 0.
		case R.id.textview_warn_off://全部撤防
			textview_timearea.setTextColor(getResources().getColor(R.color.item_color));
			textview_warn_off.setTextColor(getResources().getColor(R.color.red));
			textview_warn_on.setTextColor(getResources().getColor(R.color.item_color));
			
			relativeLayout_mobile.setVisibility(View.GONE);
			relativeLayout_sms.setVisibility(View.GONE);
			relativeLayout_push.setVisibility(View.GONE);
			
			Drawable nav_upx2=getResources().getDrawable(R.drawable.icon_down);  
			nav_upx2.setBounds(0, 0, nav_upx2.getMinimumWidth(), nav_upx2.getMinimumHeight());
			button_remindtimeset.setCompoundDrawables(null, null,nav_upx2 , null);
			
			view_mobile.setVisibility(View.GONE);
			view_sms.setVisibility(View.GONE);
			view_push.setVisibility(View.GONE);
			setenablestatus(0);
			break;
		// The three reminder rows open the same settings activity and differ only in
		// notificationtype: 3 for phone, 2 for SMS, 4 for push, matching the types read in
		// initDataForNotifi.
		case R.id.relativeLayout_mobile://电话提醒
		case R.id.xbutton_mobile://电话提醒
			Intent intentmo = new Intent(FragmentMoreFunN.this.getActivity(),
					NotificationSetActivityN.class);
			intentmo.putExtra("notificationtype",3);
			intentmo.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intentmo);
			FragmentMoreFunN.this.getActivity().overridePendingTransition(R.anim.text_slide_in_right, R.anim.text_slide_out_left);
			break;
		case R.id.relativeLayout_sms://短信提醒
		case R.id.xbutton_sms://短信提醒
			Intent intentsms = new Intent(FragmentMoreFunN.this.getActivity(),
					NotificationSetActivityN.class);
			intentsms.putExtra("notificationtype",2);
			intentsms.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intentsms);
			FragmentMoreFunN.this.getActivity().overridePendingTransition(R.anim.text_slide_in_right, R.anim.text_slide_out_left);
			break;
		case R.id.relativeLayout_push://推送提醒
		case R.id.xbutton_push://推送提醒
			Intent intentpush = new Intent(FragmentMoreFunN.this.getActivity(),
					NotificationSetActivityN.class);
			intentpush.putExtra("notificationtype",4);
			intentpush.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intentpush);
			FragmentMoreFunN.this.getActivity().overridePendingTransition(R.anim.text_slide_in_right, R.anim.text_slide_out_left);
			break;	
		case R.id.relativeLayout_shareto://分享到
		case R.id.xbutton_shareto://分享到
			Intent intentST = new Intent(FragmentMoreFunN.this.getActivity(),
					ShareToFriendListActivity.class);
			intentST.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intentST);
			FragmentMoreFunN.this.getActivity().overridePendingTransition(R.anim.text_slide_in_right, R.anim.text_slide_out_left);
			break;
		case R.id.relativeLayout_sharefrom://接收到
		case R.id.xbutton_sharefrom://接收到
			Intent intentSF = new Intent(FragmentMoreFunN.this.getActivity(),
					ShareFromFriendListActivity.class);
			intentSF.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intentSF);
			FragmentMoreFunN.this.getActivity().overridePendingTransition(R.anim.text_slide_in_right, R.anim.text_slide_out_left);
			break;	
		case R.id.relativeLayout_iremote:
		case R.id.xbutton_iremote:
			Intent intentRepeaterList = new Intent(FragmentMoreFunN.this.getActivity(),
					RepeaterListActivity.class);
			intentRepeaterList.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intentRepeaterList);
			FragmentMoreFunN.this.getActivity().overridePendingTransition(R.anim.text_slide_in_right, R.anim.text_slide_out_left);
			break;
			
		case R.id.relativeLayout_setting:
		case R.id.xbutton_setting:
			// The setting row opens the mall screen only for platform flags 3 and 4, passing the
			// flag along; for any other flag the click does nothing.
			if(Config.PLATFORM_FLAG == 3)
			{
				Intent intentMall = new Intent(FragmentMoreFunN.this.getActivity(),
						MallCenterActivity.class);
				intentMall.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intentMall.putExtra("platform",Config.PLATFORM_FLAG );
				startActivity(intentMall);
				FragmentMoreFunN.this.getActivity().overridePendingTransition(R.anim.text_slide_in_right, R.anim.text_slide_out_left);
			}else if(Config.PLATFORM_FLAG == 4){
				Intent intentMall = new Intent(FragmentMoreFunN.this.getActivity(),
						MallCenterActivity.class);
				intentMall.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intentMall.putExtra("platform",Config.PLATFORM_FLAG );
				startActivity(intentMall);
				FragmentMoreFunN.this.getActivity().overridePendingTransition(R.anim.text_slide_in_right, R.anim.text_slide_out_left);
			}
			break;
		case R.id.relativeLayout_question:
		case R.id.xbutton_question:
			Intent intentFaq = new Intent(FragmentMoreFunN.this.getActivity(),
					FAQActivity.class);
			intentFaq.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intentFaq);
			FragmentMoreFunN.this.getActivity().overridePendingTransition(R.anim.text_slide_in_right, R.anim.text_slide_out_left);
			break;
		case R.id.relativeLayout_guide:
		case R.id.xbutton_guide:
			
			Intent intentGuide = new Intent(FragmentMoreFunN.this.getActivity(),
					UserGuideActivity.class);
			intentGuide.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intentGuide);
			FragmentMoreFunN.this.getActivity().overridePendingTransition(R.anim.text_slide_in_right, R.anim.text_slide_out_left);
			break;
		case R.id.relativeLayout_aboutus:
		case R.id.xbutton_aboutus:
			
			Intent intentAbout = new Intent(FragmentMoreFunN.this.getActivity(),
					AboutmeActivity.class);
			intentAbout.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intentAbout);
			FragmentMoreFunN.this.getActivity().overridePendingTransition(R.anim.text_slide_in_right, R.anim.text_slide_out_left);
			break;
		// Asks for confirmation first; cancel only closes the dialog, while OK closes it and
		// starts loginOut.
		case R.id.gologinOut_btn:
			
			new AlertDialog.Builder(FragmentMoreFunN.this.getActivity())
					.setTitle(
							FragmentMoreFunN.this.getString(R.string.t_Prompt))
					.setMessage(
							FragmentMoreFunN.this
									.getString(R.string.t_loginout_confirm))
					.setNegativeButton(
							FragmentMoreFunN.this.getString(R.string.cancel),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(
										DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							})
					.setPositiveButton(
							FragmentMoreFunN.this.getString(R.string.ok),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(
										DialogInterface dialog,
										int which) {
									
									dialog.dismiss();
									loginOut();
								}
							}).create().show();
		default:
			break;
		}

	}

	/**
	 * Set to true once the JPush alias reset has succeeded; while it is true,
	 * resetBindJPushAndSetAlias returns at once without calling the SDK.
	 */
	private boolean isBindJpush= false;
	/**
	 * 解除别名、取消JPush绑定
	 */
	private void resetBindJPushAndSetAlias(){
		if(isBindJpush){
			LogUtil.e("已经绑定");
			return ;
		}
		String aisName =  "";
		// The outcome of the alias call arrives asynchronously in gotResult below.
		JPushInterface.setAlias(getActivity(), aisName,
				new TagAliasCallback() {

					@Override
					public void gotResult(int code, String alias,
							Set<String> tags) {

						// Result code 0 stores bindaliastatus 0, sets the done flag and posts
						// ExecUndoShareEvent. Code 6002, logged as a timeout, retries the whole
						// call after 200 ms on hander. Any other code is ignored and the reset is
						// not retried.
						switch (code) {
						case 0:
							LogUtil.e("退出绑定成功啊");
							// 建立别名更新标记
							SharedPreferencesUtils.getInstance().setIntValByKey(
									"bindaliastatus", 0);
							isBindJpush = true;
							EventBus.getDefault().post(new ExecUndoShareEvent());
							break;
						case 6002:
							LogUtil.e("退出绑定超时，失败");
							isBindJpush = false;
							// The retry repeats until a result other than 6002 arrives or the
							// handler queue is cleared in onDestroy or onDetach.
							hander.postDelayed(
									new Runnable() {
										@Override
										public void run() {
											resetBindJPushAndSetAlias();
										}
									}, 200);

							break;
						default:

							break;
						}
					}
				});
	}
	
	
	/**
	 * Starts the JPush alias reset, then, 1000 ms later on hander, marks the user as logged out,
	 * clears the session and cookies, closes the app and kills its process. The shutdown does not
	 * wait for the alias callback; only what has arrived within that second runs before the
	 * process ends.
	 */
	private void loginOut()
	{
		resetBindJPushAndSetAlias();
		/***
		 * 退出登录
		 */
		hander.postDelayed(
				new Runnable() {
					@Override
					public void run() {
						// isloginout 1 and isloginin 0 persist the logged-out state in
						// SharedPreferences before the process is ended below.
						SharedPreferencesUtils.getInstance().setIntValByKey("isloginout",1);
						SharedPreferencesUtils.getInstance().setIntValByKey("isloginin",0);
						 // Session-clearing subscribers are notified and the shared cookie store
						 // is cleared before the app exits.
						 EventBus.getDefault().post(new ClearSessionEvent());
						 BaseApplication.getInstance().getPersistentCookieStore().clear();
						BaseApplication.getInstance().exit(false, true);
						LogUtil.e(">>>>>>>>>>>>>>>killBackgroundProcesses");
						// killBackgroundProcesses acts on background processes of this package;
						// amKillProcess then signals every running process with the same name, and
						// System.exit(0) ends the current one.
						ActivityManager activityMgr= (ActivityManager) FragmentMoreFunN.this.getActivity().getSystemService(Context.ACTIVITY_SERVICE);
                  activityMgr.killBackgroundProcesses(FragmentMoreFunN.this.getActivity().getPackageName());
                  amKillProcess(FragmentMoreFunN.this.getActivity().getPackageName());
						  System.exit(0);
					}
				}, 1000);
	}
	
    /** 
     *从列表中，杀死指定包名的进程。 
     *  
     * @param process
     *            which process will to be killed 
     */  
    public void amKillProcess(String process) {  
    	// Sends SIGNAL_KILL to every running app process whose name equals the given one; when the
    	// fragment has no activity, nothing is done. Matching is by exact process name, so a
    	// separate process named like package:remote is not killed.
    	if(FragmentMoreFunN.this.getActivity()!=null)
    	{
    		ActivityManager am = (ActivityManager) FragmentMoreFunN.this.getActivity().getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> runningProcesses = am.getRunningAppProcesses();  
            
            for (ActivityManager.RunningAppProcessInfo runningProcess : runningProcesses) {  
                if (runningProcess.processName.equals(process)) {  
                	LogUtil.e("删除:"+process);
                    android.os.Process.sendSignal(runningProcess.pid, android.os.Process.SIGNAL_KILL);
                }  
            } 
    	}
    }  
}
