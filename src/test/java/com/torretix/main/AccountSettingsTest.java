package com.torretix.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.widget.EditText;

import com.torretix.main.constant.IRemoteConstant;
import com.torretix.main.frames.FragmentMoreFunN;
import com.torretix.main.ui.ActivityMain;
import com.torretix.main.ui.LoginActivity;
import com.torretix.main.ui.ModifyPwddActivity;
import com.torretix.main.util.Config;
import com.torretix.main.util.SharedPreferencesUtils;
import com.torretix.main.util.okhttp.OkPersistentCookieStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

/** The More tab's account rows: changing the password and logging out, after a real login. */
@RunWith(RobolectricTestRunner.class)
public class AccountSettingsTest {

    @Test
    public void changePasswordChecksItsFieldsThenRelogsInWithTheNewPassword() throws Exception {
        register("13900000201", "old-pwd");
        ActivityMain main = login("13900000201", "old-pwd");
        moreTab(main).getView().findViewById(R.id.relativeLayout_editpwd).performClick();
        ModifyPwddActivity modify = AppHost.next(ModifyPwddActivity.class);

        // The checks, in order: each one passed fills the next field.
        assertEquals(str(R.string.t_inputoldpwd), submit(modify, "", "", ""));
        assertEquals(str(R.string.t_inputnewpwd), submit(modify, "old-pwd", "", ""));
        assertEquals(str(R.string.t_confirmnewpwd), submit(modify, "old-pwd", "new-pwd", ""));
        assertEquals(str(R.string.t_pwdnoteq), submit(modify, "old-pwd", "new-pwd", "other-pwd"));
        assertEquals(str(R.string.t_pwd_samewithold), submit(modify, "old-pwd", "old-pwd", "old-pwd"));

        submit(modify, "old-pwd", "new-pwd", "new-pwd");
        final AlertDialog[] relogin = new AlertDialog[1];
        AppHost.waitFor("the relogin dialog", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                relogin[0] = ShadowAlertDialog.getLatestAlertDialog();
                return relogin[0] != null && relogin[0].isShowing()
                        && str(R.string.v_editpwdsucc_relogin).equals(
                                String.valueOf(shadowOf(relogin[0]).getMessage()));
            }
        });
        assertEquals("", SharedPreferencesUtils.getInstance().getStringValByKey("userpasswd", "x"));
        assertEquals(1, SharedPreferencesUtils.getInstance().getIntValByKey("isloginout", 0));

        relogin[0].getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        final ActivityMain closing = main;
        AppHost.waitFor("the main screen to close", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return closing.isFinishing();
            }
        });
        LoginActivity loginScreen = AppHost.next(LoginActivity.class);
        assertTrue(modify.isFinishing());

        enter(loginScreen, "13900000201", "old-pwd");
        assertEquals(IRemoteConstant.getErrorCodeMsg("10006"), loginToast(loginScreen));
        enter(loginScreen, "13900000201", "new-pwd");
        loginScreen.findViewById(R.id.gologin_btn).performClick();
        AppHost.next(ActivityMain.class);
    }

    @Test
    public void changePasswordWithAWrongOldPasswordShowsTheServerTextAndStays() throws Exception {
        register("13900000202", "right-pwd");
        ActivityMain main = login("13900000202", "right-pwd");
        moreTab(main).getView().findViewById(R.id.xbutton_editpwd).performClick();
        ModifyPwddActivity modify = AppHost.next(ModifyPwddActivity.class);

        ShadowToast.reset();
        submit(modify, "wrong-pwd", "new-pwd", "new-pwd");
        waitForToast();
        assertEquals(IRemoteConstant.getErrorCodeMsg("10006"), AppHost.toast());
        AppHost.idle(1);
        assertFalse(modify.isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void logOutAsksClearsSessionAndAliasAndTheNextStartOpensLogin() throws Exception {
        register("13900000203", "pwd-203");
        ActivityMain main = login("13900000203", "pwd-203");
        assertFalse("session cookie stored", new OkPersistentCookieStore().getCookies().isEmpty());
        moreTab(main).getView().findViewById(R.id.gologinOut_btn).performClick();

        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("no confirmation", ask);
        assertEquals(str(R.string.t_loginout_confirm), String.valueOf(shadowOf(ask).getMessage()));
        ShadowLog.clear();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Integer status = AppHost.trapExit(new Callable<Void>() {
            @Override
            public Void call() {
                AppHost.idle(2);
                return null;
            }
        });
        assertEquals("the app ends its process", Integer.valueOf(0), status);

        assertEquals("alias sent to the push service", "setAlias ", lastLog("JPush"));
        assertEquals(0, SharedPreferencesUtils.getInstance().getIntValByKey("bindaliastatus", -1));
        assertEquals(1, SharedPreferencesUtils.getInstance().getIntValByKey("isloginout", 0));
        assertTrue("cookie store cleared", new OkPersistentCookieStore().getCookies().isEmpty());

        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        AppHost.launch();
        AppHost.idle(3);
        AppHost.follow(LoginActivity.class);
    }

    /** Logs in from the login screen as a user would, and returns the main screen it opens. */
    private static ActivityMain login(String phone, String password) throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("iremote_key", 0).edit()
                .putBoolean("isFirst", false).commit();
        LoginActivity login = org.robolectric.Robolectric.setupActivity(LoginActivity.class);
        AppHost.idle(1);
        enter(login, phone, password);
        login.findViewById(R.id.gologin_btn).performClick();
        ActivityMain main = AppHost.next(ActivityMain.class);
        // LoginActivity selects the home tab again 500 ms later, through the bus's worker thread.
        AppHost.idle(1);
        Thread.sleep(300);
        AppHost.idle(1);
        return main;
    }

    /** Taps the bottom bar's More button and returns the tab it shows. */
    private static Fragment moreTab(ActivityMain main) {
        main.findViewById(R.id.layout_bottom_more).performClick();
        AppHost.idle(1);
        Fragment more = main.getSupportFragmentManager().findFragmentByTag("4");
        assertTrue("more tab shown: " + more, more instanceof FragmentMoreFunN && more.isVisible());
        return more;
    }

    /** Fills the three fields, taps confirm and returns the toast's text (or null when none came at once). */
    private static String submit(ModifyPwddActivity modify, String old, String fresh, String confirm) {
        ((EditText) modify.findViewById(R.id.edittext_oldpwd)).setText(old);
        ((EditText) modify.findViewById(R.id.edittext_newpwd)).setText(fresh);
        ((EditText) modify.findViewById(R.id.edittext_newpwd_confirm)).setText(confirm);
        ShadowToast.reset();
        modify.findViewById(R.id.modify_pwd_btn).performClick();
        AppHost.idle(0);
        return ShadowToast.getLatestToast() == null ? null : AppHost.toast();
    }

    private static String loginToast(LoginActivity login) throws Exception {
        ShadowToast.reset();
        login.findViewById(R.id.gologin_btn).performClick();
        waitForToast();
        return AppHost.toast();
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

    private static String lastLog(String tag) {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
        return logs.isEmpty() ? null : logs.get(logs.size() - 1).msg;
    }

    private static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Registers an account (country code 86) through the stand-in's HTTP calls. */
    private static void register(String phone, String password) throws Exception {
        post(Config.X2_URL_GET_MESSAGECODE, "phonenumber", phone, "countrycode", "86", "language", "en_US");
        String code = TestBaseApplication.cloud().smsCode("86", phone);
        post(Config.X2_URL_PHONE_REGISTER, "phonenumber", phone, "countrycode", "86", "language", "en_US",
                "name", phone, "password", password, "randcode", code);
    }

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
}
