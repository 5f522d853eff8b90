package com.torretix.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.EditText;

import com.torretix.main.constant.IRemoteConstant;
import com.torretix.main.dao.LocalSyncEntityDaoImpl;
import com.torretix.main.frames.FragmentHomeN;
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
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;
import java.util.concurrent.Callable;

/** Logging in against the cloud stand-in: from the login screen, and by itself at start. */
@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {

    @Test
    public void loginScreenRefusesAWrongPasswordThenLogsInSyncsAndOpensHome() throws Exception {
        register("13900000101", "right-pwd");
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        AppHost.idle(1); // let its auto-login check (empty fields) pass

        enter(login, "13900000101", "wrong-pwd");
        login.findViewById(R.id.gologin_btn).performClick();
        waitForToast();
        assertEquals(IRemoteConstant.getErrorCodeMsg("10006"), AppHost.toast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        enter(login, "13900000101", "right-pwd");
        login.findViewById(R.id.gologin_btn).performClick();
        assertHome(AppHost.next(ActivityMain.class));
        assertTrue("session cookie stored", hasSessionCookie());
        assertEquals("synced", 1, LocalSyncEntityDaoImpl.getInstance().findObjByAccount("13900000101").getSyncFlag());
    }

    @Test
    public void startWithAStoredAccountLogsInSyncsAndOpensHome() throws Exception {
        register("13900000102", "pwd-102");
        storeLogin("13900000102", "pwd-102");
        AppHost.launch();
        assertHome(AppHost.next(ActivityMain.class));
        assertTrue("session cookie stored", hasSessionCookie());
        assertEquals("synced", 1, LocalSyncEntityDaoImpl.getInstance().findObjByAccount("13900000102").getSyncFlag());
    }

    @Test
    public void startWithAStoredPasswordThatNoLongerWorksOpensLogin() throws Exception {
        register("13900000103", "old-pwd");
        storeLogin("13900000103", "old-pwd");
        post(Config.X2_URL_RESET_RANDCODE, "phonenumber", "13900000103", "countrycode", "86", "language", "en_US");
        post(Config.X2_URL_RESET_PWD, "phonenumber", "13900000103", "countrycode", "86", "language", "en_US",
                "password", "new-pwd", "randcode", TestBaseApplication.cloud().smsCode("86", "13900000103"));
        AppHost.launch();
        final Intent[] next = new Intent[1];
        AppHost.waitFor("a screen to start", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                return next[0] != null;
            }
        });
        assertEquals(LoginActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals(IRemoteConstant.getErrorCodeMsg("10006"), AppHost.toast());
    }

    @Test
    public void cookieStoreInstancesShareOneStore() {
        new OkPersistentCookieStore().clear();
        HttpCookie cookie = new HttpCookie("Usertoken", "abc");
        cookie.setPath("/");
        new OkPersistentCookieStore().add(cookie);
        assertEquals("abc", new OkPersistentCookieStore().getCookies().get(0).getValue());
        new OkPersistentCookieStore().clear();
        assertTrue(new OkPersistentCookieStore().getCookies().isEmpty());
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
        InputStream in = c.getInputStream();
        String reply = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        in.close();
        assertEquals(url + " " + reply, 0, new org.json.JSONObject(reply).getInt("resultCode"));
    }

    private static void enter(LoginActivity login, String phone, String password) {
        ((EditText) login.findViewById(R.id.edittext_username)).setText(phone);
        ((EditText) login.findViewById(R.id.edittext_userpwd)).setText(password);
    }

    private static void waitForToast() throws Exception {
        AppHost.waitFor("a toast", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.getLatestToast() != null;
            }
        });
    }

    private static void assertHome(ActivityMain main) {
        Fragment home = main.getSupportFragmentManager().findFragmentByTag("1");
        assertTrue("home tab shown: " + home, home instanceof FragmentHomeN && home.isVisible());
    }

    private static boolean hasSessionCookie() {
        for (HttpCookie cookie : new OkPersistentCookieStore().getCookies()) {
            if (cookie.getName().equals("Usertoken")) {
                return true;
            }
        }
        return false;
    }
}
