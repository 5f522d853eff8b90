/*
 * Receives JPush broadcasts and turns them into app events. Registration ids and rich-push
 * callbacks are only logged. Custom messages and received notifications go through
 * processCustomNotice. An opened notification brings ActivityMain forward and then switches tab,
 * and a restored push connection posts a WifiStateChangeEvent. processCustomNotice parses the push
 * extras into an X2JpushExtrasVo and posts it as a PushReceivExecEvent after a delay. That delay
 * is chosen from a per-message timestamp kept in SharedPreferences and from the background mode
 * setting. Every event goes through EventBus.getDefault(), so what happens next depends on its
 * subscribers.
 */
package com.torretix.main.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.torretix.main.R;
import com.torretix.main.bus.ChangeTabEvent;
import com.torretix.main.bus.EventBus;
import com.torretix.main.bus.ExecUndoShareEvent;
import com.torretix.main.bus.PushReceivExecEvent;
import com.torretix.main.bus.WifiStateChangeEvent;
import com.torretix.main.kstTool.WeakHandlerO;
import com.torretix.main.mail.MailSenderInfo;
import com.torretix.main.mail.SimpleMailSender;
import com.torretix.main.pojo.X2JpushExtrasVo;
import com.torretix.main.ui.ActivityMain;
import com.torretix.main.util.JsonUtils;
import com.torretix.main.util.LogUtil;
import com.torretix.main.util.RemoteUtils;
import com.torretix.main.util.SharedPreferencesUtils;

import java.lang.ref.WeakReference;
import java.util.Random;

/**
 * 自定义接收器
 *
 */
public class IRemoteReceiver extends BroadcastReceiver {
    private final String TAG = "JPush";

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        // printBundle returns null for a missing bundle, so the log then reads extras: null.
        LogUtil.e("[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));
        // Actions are matched in turn against the JPush constants; any action not listed falls
        // through to the final log-only branch.
        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
            String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
            LogUtil.e("[MyReceiver] 接收Registration Id : " + regId);

        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            LogUtil.e("[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
            // Custom messages and displayed notifications take the same path, so both are parsed
            // from EXTRA_EXTRA rather than from the message text.
            processCustomNotice(context, bundle);


        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            LogUtil.e("[MyReceiver] 接收到推送下来的通知");
            processCustomNotice(context, bundle);


        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            LogUtil.e("[MyReceiver] 用户点击打开了通知");

            Intent intentY = new Intent(context, ActivityMain.class);
            intentY.putExtra("returnFlag", "1");
            // NEW_TASK is required to start an activity from a receiver's Context; CLEAR_TOP
            // reuses an ActivityMain already in the task and finishes the activities above it.
            intentY.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intentY);


            // Events are posted 500 ms later so they follow the activity start request instead of
            // racing it; ExecUndoShareEvent goes first, then the tab switch.
            new WeakHandlerO(new Random().nextInt()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    EventBus.getDefault().post(new ExecUndoShareEvent());
                    EventBus.getDefault().post(new ChangeTabEvent(R.id.layout_bottom_groups1));
                }
            }, 500L);


        } else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
            LogUtil.e("[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));

        } else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
            // Defaults to false when the extra is absent, so only an explicit true posts the
            // reconnect event; losing the connection is only logged.
            boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
            LogUtil.e("[MyReceiver]" + intent.getAction() + " connected state change to " + connected);
            // wifi重连操作
            if (connected) {
                EventBus.getDefault().post(new WifiStateChangeEvent());
            }
        } else {
            LogUtil.e("[MyReceiver] Unhandled intent - " + intent.getAction());
        }
    }

    /**
     * Builds one line per extra, reading the notification id as an int and the connection flag as
     * a boolean, because getString returns null for those non-string values; every other key is
     * read as a string.
     */
    private static String printBundle(Bundle bundle) {//打印收到的Bundle数据
        StringBuilder sb = new StringBuilder();
        if (bundle == null || bundle.keySet() == null) {
            LogUtil.e("bundle=" + bundle);
            return null;
        }
        for (String key : bundle.keySet()) {
            if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            } else if (key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            } else {
                sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
            }
        }

        return sb.toString();
    }

    private void processCustomNotice(Context context, Bundle bundle) {
        //自定义消息透传处理
        synchronized (this) {
            String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);


            final X2JpushExtrasVo x2JpushExtrasVo = JsonUtils.fromJson(extras, X2JpushExtrasVo.class);

            LogUtil.ee(">>>>>>>>>>>>>>>>>>收到推送消息：" + x2JpushExtrasVo);


            if (LogUtil.isApkDebugable(context)) {
                SimpleMailSender.getInstance();
                MailSenderInfo mailInfo = new MailSenderInfo();
                mailInfo.setMailServerHost("smtp.163.com");
                mailInfo.setMailServerPort("25");
                mailInfo.setValidate(true);
                mailInfo.setUserName("debug-mail@mail.example");
                mailInfo.setPassword("YOUR_MAIL_PASSWORD");//您的邮箱密码
                mailInfo.setFromAddress("debug-mail@mail.example");
                mailInfo.setToAddress("debug-mail@mail.example");
                mailInfo.setSubject("iremote调式信息");
                mailInfo.setContent(":::推送:::" + String.valueOf(x2JpushExtrasVo));
                SimpleMailSender.sendHtmlMail(mailInfo);
            }


            // Nothing is scheduled when parsing yields null.
            if (x2JpushExtrasVo != null) {
                // Combines device id, device type, message, type and nuid, so repeats of the same
                // push share one timestamp while a push differing in any of them gets its own.
                final String key = "pushrecievtimes_" + x2JpushExtrasVo.getDeviceid() + "_" + x2JpushExtrasVo.getDevicetype()
                        + "_" + x2JpushExtrasVo.getMessage() + "_" + x2JpushExtrasVo.getType() + "_"
                        + x2JpushExtrasVo.getNuid();
                // With no stored timestamp the default is the current time, so the first push for
                // a key sees a difference near 0 and takes the delayed branch.
                long timemillis = SharedPreferencesUtils.getInstance()
                        .getLongValByKey(key, System.currentTimeMillis());
                long delayRunTime = 800L;
                // App state matters only when backgroupmode is 1: 2000 ms if the app is in the
                // background, otherwise 800 ms; with any other value the delay stays 800 ms.
                if (SharedPreferencesUtils.getInstance().getIntValByKey("backgroupmode", 0X0) == 0X1) {
                    boolean background = RemoteUtils.getInstance().isApplicationBroughtToBackground();
                    if (!background) {
                        LogUtil.e("已后台恢复");
                        delayRunTime = 800;
                    } else {
                        LogUtil.e("后台模式");
                        delayRunTime = 2000;
                    }
                }
                LogUtil.e("key=" + key + " 时间戳差:" + delayRunTime);
                // Example: delay 800 and the same key last ran 1500 ms ago gives 1500 > 800, so
                // the event goes out after 50 ms; had it run 300 ms ago, it waits the full 800 ms.
                // Neither branch drops a push.
                if (System.currentTimeMillis() - timemillis > delayRunTime) {
                    new WeakHandlerO(new Random().nextInt()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            EventBus.getDefault().post(new PushReceivExecEvent(new WeakReference<X2JpushExtrasVo>(x2JpushExtrasVo).get()));
                            // The timestamp is stored only when the runnable runs, so a repeat
                            // arriving before then still compares against the earlier time.
                            SharedPreferencesUtils.getInstance().setLongValByKey(key, System.currentTimeMillis());

                        }
                    }, 50L);
                } else {
                    new WeakHandlerO(new Random().nextInt()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Same event and timestamp update as the fast branch; only the delay
                            // differs.
                            EventBus.getDefault().post(new PushReceivExecEvent(new WeakReference<X2JpushExtrasVo>(x2JpushExtrasVo).get()));
                            SharedPreferencesUtils.getInstance().setLongValByKey(key, System.currentTimeMillis());
                        }
                    }, delayRunTime);// 后台模式下有延迟
                }
            }
        }
    }
}
