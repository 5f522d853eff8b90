/*
 * Base FragmentActivity that gives subclasses progress and message dialogs, a soft-keyboard hider,
 * a timezone list read from an XML resource, and a forced restart. Dialog requests pass through
 * baseHandler on the main looper: showProgressDialog and showMessageDialog post messages 9999 and
 * 7777 carrying a ContextVo, and the matching close calls post 9998 and 7776. Each progress dialog
 * also queues a delayed auto-close message (700007 after 35 seconds, or 900007 after 91 seconds
 * for the RemoteProgressDialog variant). The matching close call removes that pending message.
 * listenerMap records request business IDs as string keys and is cleared in onCreate.
 */
package com.torretix.main.ui;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.torretix.main.BaseApplication;
import com.torretix.main.R;
import com.torretix.main.kstTool.KstDialogUtil;
import com.torretix.main.pojo.ContextVo;
import com.torretix.main.util.LogUtil;
import com.torretix.main.util.RemoteUtils;
import com.torretix.main.util.SharedPreferencesUtils;
import com.torretix.main.util.ToastUtil;
import com.torretix.main.view.MessageDialog;
import com.torretix.main.view.RemoteProgressDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

import org.xmlpull.v1.XmlPullParserException;

public class BaseNotSyncActivity extends FragmentActivity
{
    /** inputMethodManager的管理对象. */
    private InputMethodManager inputMgr = null;

    /**
     * Index, in the list being built by getZones, of the entry whose ID equals the system default
     * timezone; it keeps its previous value when no entry matches.
     */
    private int mDefault;
    public final String XMLTAG_TIMEZONE = "timezone";
    public final String KEY_ID = "id";// 地区ID
    public final String KEY_DISPLAYNAME = "name";// 地区显示名称
    public final String KEY_GMT = "gmt";// UTC 时间
    public final String KEY_OFFSET = "offset";
    /**
     * Keys are the decimal string of a request business ID and values the boxed int, so
     * putListenerEvent(12) makes isListenerEvent(12) true until onCreate clears the map; a second
     * put of the same ID just overwrites the entry.
     */
    public HashMap listenerMap = new HashMap();

    public boolean isListenerEvent(int requestBusinessId)
    {

        return iscontainsKey(requestBusinessId);
    }

    public void putListenerEvent(int requestBusinessId)
    {

        listenerMap.put(String.valueOf(requestBusinessId), requestBusinessId);
    }

    public boolean iscontainsKey(int requestBusinessId)
    {
        return listenerMap.containsKey(String.valueOf(requestBusinessId));
    }

    public void printMap()
    {  
        Iterator iterator = listenerMap.keySet().iterator();  
        while (iterator.hasNext())
        {  
             System.out.print(iterator.next() + " , ");  
         }  
        System.out.print("\n");
     }  

    private Dialog pbDialog;
    
    private RemoteProgressDialog pbDialogNew;
    
    
    /**
     * 显示进度
     * 
     * @param c
     * @param title
     * @param message
     */
    protected void showProgressDialogNew(Context c, String title,
            String message)
    {
        try
        {
            // A dialog that is already showing is reused with the new message, so only its timeout
            // restarts; otherwise a new dialog is built that neither back nor an outside touch can
            // cancel.
            if (pbDialogNew != null && pbDialogNew.isShowing())
            {
                pbDialogNew.toSetMessage(message);
                pbDialogNew.show();
                // Removing any pending 900007 before queuing a new one keeps a single timer, so
                // repeated calls push the auto-close to 91 seconds after the latest call.
                baseHandler.removeMessages(900007);
                Message delayMsg = baseHandler.obtainMessage(900007, c);
                baseHandler.sendMessageDelayed(delayMsg, 91000L);
            }
            else
            {
                pbDialogNew = new RemoteProgressDialog(c, message);
                pbDialogNew.setTitle(title);
                pbDialogNew.setCanceledOnTouchOutside(false);
                pbDialogNew.setCancelable(false);
                pbDialogNew.show();
                baseHandler.removeMessages(900007);
                Message delayMsg = baseHandler.obtainMessage(900007, c);
                baseHandler.sendMessageDelayed(delayMsg, 91000L);
            }
        }
        catch (Exception e)
        {
            LogUtil.e(Log.getStackTraceString(e));
        }
    }



    /**
     * 关闭弹出对话框
     * 
     */
    protected void closeProgressDialogNew()
    {
        try
        {
            if (pbDialogNew != null && pbDialogNew.isShowing())
            {
                pbDialogNew.cancel();
                pbDialogNew.dismiss();
                pbDialogNew = null;
            }
            if (pbDialogNew != null)
            {
                pbDialogNew.cancel();
                pbDialogNew.dismiss();
                pbDialogNew = null;
            }
            // Dropping the pending 900007 message stops the 91-second timer from later closing a
            // dialog opened after this one.
            baseHandler.removeMessages(900007);
        }
        catch (Exception e)
        {
            LogUtil.e(Log.getStackTraceString(e));
        }
    }
    

    /**
     * Shows the timeout toast, exits the application and kills its background processes. It then
     * asks AlarmManager to broadcast com.torretix.main.WAKEUP one second from now and ends the
     * process.
     */
    public void relogin(Context context)
    {
        ToastUtil.getInstance().showToast(context,
                getString(R.string.t_login_timeout));
        BaseApplication.getInstance().exit(false, true);
        LogUtil.e(">>>>>>>>>>>>>>>killBackgroundProcesses");
        ActivityManager activityMgr = (ActivityManager) context
                .getSystemService(ACTIVITY_SERVICE);
        activityMgr.killBackgroundProcesses(context.getPackageName());
        AlarmManager am = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);
        Intent wakeUpIntent = new Intent("com.torretix.main.WAKEUP");
        wakeUpIntent.setPackage(getPackageName());
        PendingIntent pi = PendingIntent.getBroadcast(context,
                1, wakeUpIntent, 0);
        Calendar cl = Calendar.getInstance();
        cl.add(Calendar.SECOND, (1 * 1));
        // RTC_WAKEUP takes wall-clock time, so the broadcast is due about one second after cl was
        // read even if the device sleeps; it must be scheduled before System.exit(0) ends the
        // process.
        am.set(AlarmManager.RTC_WAKEUP, cl.getTimeInMillis(), pi);
        System.exit(0);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        return super.onKeyDown(keyCode, event);
    }

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        LogUtil.e("onCreate:" + this.getClass().getSimpleName());

        inputMgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Each creation starts with no registered request IDs.
        listenerMap.clear();

    }



    @Override
    protected void onStart()
    {

        super.onStart();

    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // The background check runs 200 ms later on baseHandler rather than inside onStop. When
        // RemoteUtils reports the app as backgrounded, the int preference backgroupmode is set to
        // 1; nothing in this class resets it.
        baseHandler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                if (RemoteUtils.getInstance().isApplicationBroughtToBackground())
                {
                    LogUtil.e("进入后台模式");
                    SharedPreferencesUtils
                            .getInstance()
                            .setIntValByKey("backgroupmode", 1);
                }
            }
        }, 200);
    }

    @Override
    protected void onResume()
    {

        super.onResume();
    }

    /**
     * Returns one map per timezone element of R.xml.timezones, in file order, each built by
     * addItem with the offset in effect at the instant read into date.
     */
    public List<HashMap> getZones()
    {
        List<HashMap> myData = new ArrayList<HashMap>();
        long date = Calendar.getInstance().getTimeInMillis();

        XmlResourceParser xrp = getResources().getXml(R.xml.timezones);
        try
        {
            // Skips to the first start tag, the root element, and the following next() steps into
            // its children.
            while (xrp.next() != XmlResourceParser.START_TAG)
            {
                continue;
            }
            xrp.next();
            // Loops until the root's end tag; the inner loop advances to the next child start tag
            // and returns the entries so far if the document ends first.
            while (xrp.getEventType() != XmlResourceParser.END_TAG)
            {
                while (xrp.getEventType() != XmlResourceParser.START_TAG)
                {
                    if (xrp.getEventType() == XmlResourceParser.END_DOCUMENT)
                    {
                        return myData;
                    }
                    xrp.next();
                }
                // Only elements named timezone are used: the first attribute is taken as the ID
                // whatever its name, and nextText reads the element text as the display name,
                // leaving the parser on that element's end tag.
                if (xrp.getName().equals(XMLTAG_TIMEZONE))
                {
                    String id = xrp.getAttributeValue(0);
                    String displayName = xrp.nextText();
                    addItem(myData, id, displayName, date);
                }
                // For other elements this skips forward to an end tag; the next() after it moves
                // past it to the next sibling.
                while (xrp.getEventType() != XmlResourceParser.END_TAG)
                {
                    xrp.next();
                }
                xrp.next();
            }
        }
        catch (XmlPullParserException e)
        {
            Log.e("", "Ill-formatted timezones.xml file");
        }
        catch (IOException e)
        {
            Log.e("", "Unable to read timezones.xml file");
        }
        finally
        {
            xrp.close();
        }

        return myData;
    }

    /**
     * @param myData
     * @param id
     * @param displayName
     * @param date
     */
    protected void addItem(List<HashMap> myData, String id,
            String displayName, long date)
    {
        HashMap map = new HashMap();
        map.put(KEY_ID, id);
        map.put(KEY_DISPLAYNAME, displayName);
        // TimeZone.getTimeZone falls back to GMT for an unknown ID, and getOffset includes
        // daylight saving at date.
        TimeZone tz = TimeZone.getTimeZone(id);
        int offset = tz.getOffset(date);
        int p = Math.abs(offset);
        StringBuilder name = new StringBuilder();
        name.append("GMT");

        if (offset < 0)
        {
            name.append('-');
        }
        else
        {
            name.append('+');
        }
        // Hours are not zero-padded and minutes are. For offset -12600000: p is 12600000, the hour
        // is 3, and the minute is 210 % 60 = 30, giving "GMT-3:30". An offset of 0 gives
        // "GMT+0:00".
        name.append(p / (1000 * 60 * 60));
        name.append(':');
        int min = p / 60000;
        min %= 60;
        if (min < 10)
        {
            name.append('0');
        }
        name.append(min);
        map.put(KEY_GMT, name.toString());
        // The raw offset is stored in milliseconds as an Integer, beside the formatted text.
        map.put(KEY_OFFSET, offset);
        if (id.equals(TimeZone.getDefault().getID()))
        {
            // The size before the add is the index this map is about to take.
            mDefault = myData.size();
        }
        myData.add(map);

    }

    public void hideKeyBoard(View v)
    {
        // Uses the window token of any view v in the window; does nothing before onCreate has set
        // inputMgr or when no view is active in the input method.
        if (inputMgr != null && inputMgr.isActive())
        {
            inputMgr.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
        }
    }

  
    
    protected void showProgressDialog(Context c, String title, String message)
    {
        try
        {
            
            // Showing happens on the main looper via message 9999, whichever thread calls this.
            baseHandler.obtainMessage(9999, new ContextVo(c, message))
                    .sendToTarget();
            // Earlier 700007 messages are not removed here, so each call queues its own 35-second
            // close; the 9998 handling clears all of them.
            Message delayMsg = baseHandler.obtainMessage(700007, c);
            baseHandler.sendMessageDelayed(delayMsg, 35000);
        }
        catch (Exception e)
        {
            LogUtil.e(Log.getStackTraceString(e));
        }
    }

    /**
     * 关闭弹出对话框
     * 
     */
    protected void closeProgressDialog(Context c)
    {
        try
        {
            // Because it is posted without delay, this close is handled after any 9999 posted
            // before it, so a show followed at once by a close still ends closed.
            baseHandler.obtainMessage(9998, c)
            .sendToTarget();
        }
        catch (Exception e)
        {
            LogUtil.e(Log.getStackTraceString(e));
        }
        
        
    }

    /** 显示消息dialog */
    private MessageDialog messageDialog;

    /**
     * Bound to the main looper, so dialog work runs on the UI thread. Each case catches its own
     * exceptions, so a failure is only logged.
     */
    Handler baseHandler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 9999:
                {
                    try
                    {
                        ContextVo contextVo = (ContextVo) msg.obj;
                        LogUtil.e("收到:"+contextVo);
                        KstDialogUtil.getInstance().showProgressDialog(
                                contextVo.getContext(), 0,
                                contextVo.getMessage());

                    }
                    catch (Exception e)
                    {
                        LogUtil.e(Log.getStackTraceString(e));
                    }
                    break;
                }
                case 9998:
                {
                    try
                    {
                        
                        Context cc = (Context)msg.obj;
                        KstDialogUtil.getInstance().removeDialog(cc);
                        KstDialogUtil.getInstance().removeDialog(cc);
                        baseHandler.removeMessages(700007);
                    }
                    catch (Exception e)
                    {
                        LogUtil.e(Log.getStackTraceString(e));
                    }
                    break;
                }
                case 7777:
                {
                    try
                    {
                        ContextVo contextVo = (ContextVo) msg.obj;
                        
                        // Each 7777 replaces messageDialog, so a later 7776 dismisses only the
                        // most recently created dialog.
                        messageDialog = new MessageDialog(contextVo.getContext());
                        messageDialog.createDialog("", contextVo.getMessage()).show();
                    }
                    catch (Exception e)
                    {
                        LogUtil.e(Log.getStackTraceString(e));
                    }
                    break;
                }
                case 7776:
                {
                    try
                    {
                        if (messageDialog != null && messageDialog.isShowing())
                        {
                            messageDialog.dismiss();
                            messageDialog = null;
                        }
                    }
                    catch (Exception e)
                    {
                        LogUtil.e(Log.getStackTraceString(e));
                    }
                    break;
                }
                case 700007:
                {
                    // The timeout closes in two hops: closeProgressDialog posts 9998, which does
                    // the removal.
                    Context c = (Context)msg.obj;
                    LogUtil.e("延迟时间到，进行关闭");
                    closeProgressDialog(c);
                    break;
                }
                case 900007:
                {
                    Context obj = (Context)msg.obj;
                    LogUtil.e("延迟时间到，进行关闭");
                    closeProgressDialogNew();
                    break;
                }
            }
           
            
        }
    };
    /**
     * 显示消息对话框
     * 
     * @param c
     * @param title
     * @param message
     */
    protected void showMessageDialog(Context c, String title, String message)
    {
        try
        {
            // The title argument is not passed on; the dialog is created with an empty title and
            // this message.
            baseHandler.obtainMessage(7777, new ContextVo(c, message))
                    .sendToTarget();
        }
        catch (Exception e)
        {
            LogUtil.e(Log.getStackTraceString(e));
        }
    }

    /**
     * 关闭消息对话框
     * 
     */
    protected void closeMessageDialog()
    {
        try
        {
            baseHandler.sendEmptyMessage(7776);
        }
        catch (Exception e)
        {
            LogUtil.e(Log.getStackTraceString(e));
        }
    }

    /**
     * Durations in milliseconds: 24 hours, half an hour and one hour.
     */
    private static final int HOURS_24 = 86400000;
    private static final int HOURS_HALF = 1800000;
    private static final int HOURS_1 = 3600000;
}
