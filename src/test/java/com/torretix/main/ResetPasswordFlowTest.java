/*
 * Walks the forgotten-password flow through the real screens: the Login screen's link, the phone
 * entry that requests an SMS code, the code entry and the new-password screen. The first test
 * types the code the cloud generated and resets the password. It traps the process exit, inspects
 * the restart alarm left in AlarmManager and fires it. It then checks that the reopened Login
 * screen rejects the old password and accepts the new one. The second test opens the last screen
 * directly with a wrong code and checks that the server's error is shown, the process goes on and
 * no alarm is scheduled.
 */
package com.torretix.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.torretix.main.constant.IRemoteConstant;
import com.torretix.main.receiver.RestartAppReceiver;
import com.torretix.main.ui.LoginActivity;
import com.torretix.main.ui.X2ForgetPwdActivity1;
import com.torretix.main.ui.X2ForgetPwdActivity2;
import com.torretix.main.ui.X2ForgetPwdActivity3;
import com.torretix.main.util.Config;
import com.torretix.main.util.SharedPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.concurrent.Callable;

/**
 * Resetting a forgotten password against the cloud stand-in: Login "forgot" → X2ForgetPwdActivity1 → 2 → 3,
 * which ends the process (System.exit, trapped by AppHost.trapExit) and has an alarm broadcast reopen Login.
 */
@RunWith(RobolectricTestRunner.class)
public class ResetPasswordFlowTest {

    @Test
    public void forgotPasswordResetsItRestartsAtLoginAndOnlyTheNewPasswordLogsIn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The account starts with "old-pwd", which must stop working after the reset.
        AppHost.register("13900000501", "old-pwd");
        LoginActivity login = AppHost.loginScreen();

        login.findViewById(R.id.textview_forgot_pwd).performClick();
        X2ForgetPwdActivity1 step1 = AppHost.follow(X2ForgetPwdActivity1.class);
        AppHost.type(step1, R.id.edittext_phone, "13900000501");
        step1.findViewById(R.id.getmsg_btn).performClick();

        X2ForgetPwdActivity2 step2 = AppHost.next(X2ForgetPwdActivity2.class);
        // Reads the code that the cloud generated for this phone under country code 86, as the
        // user would copy it from the SMS.
        AppHost.type(step2, R.id.edittext_msgcode, TestBaseApplication.cloud().smsCode("86", "13900000501"));
        step2.findViewById(R.id.gotonext_btn).performClick();

        final X2ForgetPwdActivity3 step3 = AppHost.follow(X2ForgetPwdActivity3.class);
        AppHost.type(step3, R.id.edittext_pwd, "new-pwd");
        // trapExit runs the block and returns the status passed to System.exit, or null when the
        // block returns without an exit.
        Integer exit = AppHost.trapExit(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                step3.findViewById(R.id.resetpwd_btn).performClick();
                // The condition never holds, so this wait ends only when the trapped exit cuts the
                // block short.
                AppHost.waitFor("the app to exit", new Callable<Boolean>() {
                    @Override
                    public Boolean call() {
                        return false;
                    }
                });
                return null;
            }
        });
        // System.exit is the handler's last statement: nothing after it was skipped.
        assertEquals("the process ended", Integer.valueOf(0), exit);
        // The success toast is raised before the exit, so it is still readable afterwards.
        assertEquals(app.getString(R.string.t_reset_pwd_success), AppHost.toast());
        assertTrue("screens closed", login.isFinishing() && step1.isFinishing() && step2.isFinishing()
                && step3.isFinishing());
        // An isloginout flag of 1 records the logout, so the restarted app does not log in on its
        // own.
        assertEquals("logged out", 1, SharedPreferencesUtils.getInstance().getIntValByKey("isloginout", 0));

        // The alarm left behind: WAKEUP for this package with gotoLogin=1, one second later.
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).peekNextScheduledAlarm();
        assertNotNull("no alarm scheduled", alarm);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // The delay is measured against the present time, so some time has already passed since
        // scheduling; an alarm set for 1000 ms read 120 ms later shows 880 and still passes.
        long delay = alarm.getTriggerAtMs() - System.currentTimeMillis();
        assertTrue("fires in about 1 s: " + delay, delay > 500 && delay <= 1000);
        assertTrue("broadcast PendingIntent", shadowOf(alarm.operation).isBroadcastIntent());
        Intent wakeup = shadowOf(alarm.operation).getSavedIntent();
        assertEquals("com.torretix.main.WAKEUP", wakeup.getAction());
        assertEquals(app.getPackageName(), wakeup.getPackage());
        assertEquals("1", wakeup.getStringExtra("gotoLogin"));
        // Only the manifest registers RestartAppReceiver (Robolectric registers manifest receivers).
        assertTrue("RestartAppReceiver is the manifest's receiver for it",
                shadowOf(app).getReceiversForIntent(wakeup).size() == 1
                        && shadowOf(app).getReceiversForIntent(wakeup).get(0) instanceof RestartAppReceiver);

        // A second later the alarm goes off and its broadcast reaches RestartAppReceiver.
        AppHost.idle(1);
        // fireAlarm sends the alarm's broadcast PendingIntent, and the following idle delivers it
        // to the receiver.
        shadowOf(am).fireAlarm(alarm);
        AppHost.idle(1);
        java.util.List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals("com.torretix.main.WAKEUP", sent.get(sent.size() - 1).getAction());
        // The receiver is expected to start an activity; from a receiver's context Android
        // requires FLAG_ACTIVITY_NEW_TASK.
        Intent restart = shadowOf(app).peekNextStartedActivity();
        assertNotNull("nothing started by the receiver", restart);
        assertTrue("NEW_TASK from a receiver", (restart.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        login = AppHost.follow(LoginActivity.class);
        AppHost.idle(1);

        // The old password now fails with the message for error code 10006.
        assertEquals(IRemoteConstant.getErrorCodeMsg("10006"), AppHost.loginToast(login, "13900000501", "old-pwd"));
        // A failed login must start no further screen.
        assertNull(shadowOf(app).getNextStartedActivity());
        AppHost.logIn(login, "13900000501", "new-pwd");
    }

    @Test
    public void aWrongCodeShowsTheServersTextAndNothingRestarts() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppHost.register("13900000502", "old-pwd");
        // Requests a reset code directly over HTTP, so the cloud holds one to compare against
        // without passing through the first two screens.
        AppHost.post(Config.X2_URL_RESET_RANDCODE, "phonenumber", "13900000502", "countrycode", "86", "language", "en_US");
        String sent = TestBaseApplication.cloud().smsCode("86", "13900000502");
        // Adding one modulo 1000000 and padding to six digits always gives a different six-digit
        // code; 999999 becomes 000000.
        String wrong = String.format("%06d", (Integer.parseInt(sent) + 1) % 1000000);

        // As X2ForgetPwdActivity2 opens it with the code typed there.
        Intent intent = new Intent(app, X2ForgetPwdActivity3.class)
                .putExtra("phone", "13900000502").putExtra("countrycode", "+86").putExtra("randcode", wrong);
        // Builds the screen with the extras the code screen passes, including the country code
        // with its plus sign.
        final X2ForgetPwdActivity3 step3 = Robolectric.buildActivity(X2ForgetPwdActivity3.class, intent).setup().get();
        AppHost.type(step3, R.id.edittext_pwd, "new-pwd");
        Integer exit = AppHost.trapExit(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                step3.findViewById(R.id.resetpwd_btn).performClick();
                // The server rejects the code with error 10005, and its text is shown as a toast.
                assertEquals(IRemoteConstant.getErrorCodeMsg("10005"), AppHost.nextToast());
                // Gives any delayed exit or alarm two idle rounds to appear before the checks
                // below.
                AppHost.idle(2);
                return null;
            }
        });
        assertNull("the process goes on", exit);
        assertFalse(step3.isFinishing());
        // No restart alarm may be left behind by a failed reset.
        assertNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm());
    }
}
