package com.torretix.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.torretix.main.frames.FragmentMoreFunN;
import com.torretix.main.service.IremoteMainService;
import com.torretix.main.ui.ActivityMain;
import com.torretix.main.ui.LoginActivity;
import com.torretix.main.util.Config;
import com.torretix.main.util.SharedPreferencesUtils;
import com.torretix.main.util.okhttp.OkPersistentCookieStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;
import java.util.concurrent.Callable;

/**
 * A session that the cloud forgets (10012) while the main screen is open: the "more" tab's
 * notification-settings call posts LoginTimeOutEvent, which IremoteMainService (started by
 * BaseApplication) answers with BaseApplication.relogin.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionExpiryTest {

    @Test
    public void expiredSessionLogsInAgainByItselfAndStoresTheNewSession() throws Exception {
        register("13900004401", "pwd-301");
        storeLogin("13900004401", "pwd-301");
        AppHost.launch();
        ActivityMain main = AppHost.next(ActivityMain.class);
        startMainService();
        final String expired = sessionToken();
        assertNotNull("logged in", expired);

        TestBaseApplication.cloud().expireSessions("86", "13900004401");
        ShadowToast.reset();
        main.findViewById(R.id.layout_bottom_more).performClick();
        AppHost.waitFor("a new session", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                String token = sessionToken();
                return token != null && !token.equals(expired);
            }
        });
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("4") instanceof FragmentMoreFunN);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.v_session_timeout), AppHost.toast());
        assertEquals("the cloud takes the stored session", 0, notifySetWith(sessionToken()));
        assertEquals("the old one stays expired", 10012, notifySetWith(expired));
    }

    @Test
    public void expiredSessionWithoutAStoredPasswordRestartsAtLogin() throws Exception {
        register("13900004402", "pwd-302");
        storeLogin("13900004402", "pwd-302");
        AppHost.launch();
        final ActivityMain main = AppHost.next(ActivityMain.class);
        startMainService();
        SharedPreferencesUtils.getInstance().setStringValByKey("userpasswd", "");
        TestBaseApplication.cloud().expireSessions("86", "13900004402");
        ShadowToast.reset();

        final Application app = RuntimeEnvironment.getApplication();
        final AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // System.exit stays trapped until LoginActivity is open: the tab asks twice, so two
        // LoginTimeOutEvents each reach relogin.
        Integer exit = AppHost.trapExit(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                main.findViewById(R.id.layout_bottom_more).performClick();
                AppHost.waitFor("the wake-up alarm", new Callable<Boolean>() {
                    @Override
                    public Boolean call() {
                        return shadowOf(am).peekNextScheduledAlarm() != null;
                    }
                });
                assertEquals(app.getString(R.string.t_login_timeout), AppHost.toast());
                ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).peekNextScheduledAlarm();
                Intent wakeup = shadowOf(alarm.operation).getSavedIntent();
                assertEquals("com.torretix.main.WAKEUP", wakeup.getAction());
                assertEquals(app.getPackageName(), wakeup.getPackage());

                AppHost.idle(1);
                shadowOf(am).fireAlarm(alarm);
                AppHost.next(LoginActivity.class);
                return null;
            }
        });
        assertEquals("the process ended", Integer.valueOf(0), exit);
    }

    /** Creates the service that BaseApplication started (500 ms after its start), as Android would from the manifest. */
    private static void startMainService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppHost.idle(1);
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            ResolveInfo info = app.getPackageManager().resolveService(started, 0);
            if (info != null && info.serviceInfo.name.equals(IremoteMainService.class.getName())) {
                Robolectric.buildService(Class.forName(info.serviceInfo.name).asSubclass(Service.class), started)
                        .create();
                return;
            }
        }
        fail("IremoteMainService was not started through the manifest");
    }

    private static String sessionToken() {
        for (HttpCookie cookie : new OkPersistentCookieStore().getCookies()) {
            if (cookie.getName().equals("Usertoken")) {
                return cookie.getValue();
            }
        }
        return null;
    }

    /** resultCode of the notification-settings call made with this session token. */
    private static int notifySetWith(String token) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(Config.X2_URL_GET_NOTIFYSET).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        c.setRequestProperty("Cookie", "Usertoken=" + token);
        c.getOutputStream().close();
        return new org.json.JSONObject(read(c)).getInt("resultCode");
    }

    /** Registers an account (country code 86) through the stand-in's HTTP calls. */
    private static void register(String phone, String password) throws Exception {
        post(Config.X2_URL_GET_MESSAGECODE, "phonenumber", phone, "countrycode", "86", "language", "en_US");
        String code = TestBaseApplication.cloud().smsCode("86", phone);
        post(Config.X2_URL_PHONE_REGISTER, "phonenumber", phone, "countrycode", "86", "language", "en_US",
                "name", phone, "password", password, "randcode", code);
    }

    /** The account as LoginActivity leaves it after a login, past the first-run guide. */
    private static void storeLogin(String phone, String password) {
        RuntimeEnvironment.getApplication().getSharedPreferences("iremote_key", 0).edit()
                .putBoolean("isFirst", false).commit();
        SharedPreferencesUtils prefs = SharedPreferencesUtils.getInstance();
        prefs.setStringValByKey("username", phone);
        prefs.setStringValByKey("userpasswd", password);
        prefs.setStringValByKey("countrycode", "+86");
        prefs.setIntValByKey("isloginout", 0);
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
        String reply = read(c);
        assertEquals(url + " " + reply, 0, new org.json.JSONObject(reply).getInt("resultCode"));
    }

    private static String read(HttpURLConnection c) throws Exception {
        InputStream in = c.getInputStream();
        String reply = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        in.close();
        return reply;
    }
}
