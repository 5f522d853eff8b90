/*
 * Logs each broadcast it receives and then opens LoginActivity.
 */
package com.torretix.main.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.torretix.main.ui.LoginActivity;
import com.torretix.main.util.LogUtil;

public class RestartAppReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtil.e("onReceive>>>resetApp ");
        // Both branches build the same intent, so the login screen opens whatever the gotoLogin
        // extra holds.
        if (intent != null && intent.getStringExtra("gotoLogin")!=null&&intent.getStringExtra("gotoLogin").equals("1")) {
            Intent i = new Intent(context, LoginActivity.class);
            // This flag is required because a receiver's context is not an activity.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        }else {
            Intent i = new Intent(context, LoginActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        }
    }
}
