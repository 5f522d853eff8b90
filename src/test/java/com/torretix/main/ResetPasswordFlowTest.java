package com.torretix.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.torretix.main.constant.IRemoteConstant;
import com.torretix.main.receiver.RestartAppReceiver;
import com.torretix.main.ui.ActivityMain;
import com.torretix.main.ui.LoginActivity;
import com.torretix.main.ui.X2ForgetPwdActivity1;
import com.torretix.main.ui.X2ForgetPwdActivity2;
import com.torretix.main.ui.X2ForgetPwdActivity3;
import com.torretix.main.util.Config;
import com.torretix.main.util.SharedPreferencesUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.Permission;
import java.util.Scanner;
import java.util.concurrent.Callable;

/**
 * Resetting a forgotten password against the cloud stand-in: Login "forgot" → X2ForgetPwdActivity1 → 2 → 3,
 * which ends the process and has an alarm broadcast reopen Login. System.exit is turned into an
 * exception for the duration of each test, so the JVM survives the app's exit.
 */
@RunWith(RobolectricTestRunner.class)
public class ResetPasswordFlowTest {

    /** Thrown by System.exit while a test runs, where the process would have ended. */
    private static final class ExitCalled extends SecurityException {
        final int status;

        ExitCalled(int status) {
            super("System.exit(" + status + ")");
            this.status = status;
        }
    }

    /** Allows everything except ending the JVM. */
    private static final class NoExit extends SecurityManager {
        int exits;

        @Override
        public void checkPermission(Permission perm) {
        }

        @Override
        public void checkPermission(Permission perm, Object context) {
        }

        @Override
        public void checkExit(int status) {
            exits++;
            throw new ExitCalled(status);
        }
    }

    private SecurityManager previous;
    private NoExit noExit;

    @Before
    public void trapExit() {
        previous = System.getSecurityManager();
        noExit = new NoExit();
        System.setSecurityManager(noExit);
    }

    @After
    public void restoreExit() {
        System.setSecurityManager(previous);
    }

    @Test
    public void forgotPasswordResetsItRestartsAtLoginAndOnlyTheNewPasswordLogsIn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        register("13900000501", "old-pwd");
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        AppHost.idle(1); // its auto-login check (empty fields) passes

        login.findViewById(R.id.textview_forgot_pwd).performClick();
        X2ForgetPwdActivity1 step1 = AppHost.follow(X2ForgetPwdActivity1.class);
        ((EditText) step1.findViewById(R.id.edittext_phone)).setText("13900000501");
        step1.findViewById(R.id.getmsg_btn).performClick();

        X2ForgetPwdActivity2 step2 = AppHost.next(X2ForgetPwdActivity2.class);
        ((EditText) step2.findViewById(R.id.edittext_msgcode))
                .setText(TestBaseApplication.cloud().smsCode("86", "13900000501"));
        step2.findViewById(R.id.gotonext_btn).performClick();

        final X2ForgetPwdActivity3 step3 = AppHost.follow(X2ForgetPwdActivity3.class);
        ((EditText) step3.findViewById(R.id.edittext_pwd)).setText("new-pwd");
        step3.findViewById(R.id.resetpwd_btn).performClick();
        try {
            AppHost.waitFor("the app to exit", new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return false;
                }
            });
            fail("the app did not exit");
        } catch (ExitCalled e) {
            // System.exit is the handler's last statement: nothing after it was skipped.
            assertEquals(0, e.status);
        }
        assertEquals(1, noExit.exits);
        assertEquals(app.getString(R.string.t_reset_pwd_success), AppHost.toast());
        assertTrue("screens closed", login.isFinishing() && step1.isFinishing() && step2.isFinishing()
                && step3.isFinishing());
        assertEquals("logged out", 1, SharedPreferencesUtils.getInstance().getIntValByKey("isloginout", 0));

        // The alarm left behind: WAKEUP for this package with gotoLogin=1, one second later.
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).peekNextScheduledAlarm();
        assertNotNull("no alarm scheduled", alarm);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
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
        shadowOf(am).fireAlarm(alarm);
        AppHost.idle(1);
        java.util.List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals("com.torretix.main.WAKEUP", sent.get(sent.size() - 1).getAction());
        Intent restart = shadowOf(app).peekNextStartedActivity();
        assertNotNull("nothing started by the receiver", restart);
        assertTrue("NEW_TASK from a receiver", (restart.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        login = AppHost.follow(LoginActivity.class);
        AppHost.idle(1);

        ShadowToast.reset();
        enter(login, "13900000501", "old-pwd");
        login.findViewById(R.id.gologin_btn).performClick();
        AppHost.waitFor("a toast", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.getLatestToast() != null;
            }
        });
        assertEquals(IRemoteConstant.getErrorCodeMsg("10006"), AppHost.toast());
        assertNull(shadowOf(app).getNextStartedActivity());

        enter(login, "13900000501", "new-pwd");
        login.findViewById(R.id.gologin_btn).performClick();
        AppHost.next(ActivityMain.class);
    }

    @Test
    public void aWrongCodeShowsTheServersTextAndNothingRestarts() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        register("13900000502", "old-pwd");
        post(Config.X2_URL_RESET_RANDCODE, "phonenumber", "13900000502", "countrycode", "86", "language", "en_US");
        String sent = TestBaseApplication.cloud().smsCode("86", "13900000502");
        String wrong = String.format("%06d", (Integer.parseInt(sent) + 1) % 1000000);

        // As X2ForgetPwdActivity2 opens it with the code typed there.
        Intent intent = new Intent(app, X2ForgetPwdActivity3.class)
                .putExtra("phone", "13900000502").putExtra("countrycode", "+86").putExtra("randcode", wrong);
        X2ForgetPwdActivity3 step3 = Robolectric.buildActivity(X2ForgetPwdActivity3.class, intent).setup().get();
        ((EditText) step3.findViewById(R.id.edittext_pwd)).setText("new-pwd");
        step3.findViewById(R.id.resetpwd_btn).performClick();
        AppHost.waitFor("a toast", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.getLatestToast() != null;
            }
        });
        assertEquals(IRemoteConstant.getErrorCodeMsg("10005"), AppHost.toast());
        AppHost.idle(2);
        assertEquals(0, noExit.exits);
        assertFalse(step3.isFinishing());
        assertNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm());
    }

    /** Registers an account (country code 86) through the stand-in's HTTP calls. */
    private static void register(String phone, String password) throws Exception {
        post(Config.X2_URL_GET_MESSAGECODE, "phonenumber", phone, "countrycode", "86", "language", "en_US");
        String code = TestBaseApplication.cloud().smsCode("86", phone);
        post(Config.X2_URL_PHONE_REGISTER, "phonenumber", phone, "countrycode", "86", "language", "en_US",
                "name", phone, "password", password, "randcode", code);
    }

    /** Posts a form and checks that the reply's resultCode is 0. */
    private static void post(String url, String... nameValues) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < nameValues.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(nameValues[i]).append('=')
                    .append(URLEncoder.encode(nameValues[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        OutputStream out = c.getOutputStream();
        out.write(form.toString().getBytes("UTF-8"));
        out.close();
        InputStream in = c.getInputStream();
        String reply = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        in.close();
        assertEquals(url + " " + reply, 0, new org.json.JSONObject(reply).getInt("resultCode"));
    }

    private static void enter(LoginActivity login, String phone, String password) {
        ((EditText) login.findViewById(R.id.edittext_username)).setText(phone);
        ((EditText) login.findViewById(R.id.edittext_userpwd)).setText(password);
    }
}
