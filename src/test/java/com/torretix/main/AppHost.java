package com.torretix.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.TextView;

import com.torretix.main.frames.FragmentHomeN;
import com.torretix.main.ui.ActivityMain;
import com.torretix.main.ui.LoginActivity;
import com.torretix.main.util.Config;
import com.torretix.main.util.SharedPreferencesUtils;
import com.torretix.main.util.okhttp.OkPersistentCookieStore;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

/** Runs the app's screens in Robolectric the way Android joins them: through the manifest and the intents they start. */
public final class AppHost {
    private AppHost() {
    }

    /** Starts the activity that the manifest names as the launcher. */
    public static Activity launch() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
        assertNotNull("no launcher in the manifest", info);
        Class<? extends Activity> type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, main).setup().get();
    }

    /** Opens the next screen that the app started, checking that it is the expected one. */
    public static <T extends Activity> T follow(Class<T> expected) {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no screen was started", next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    /** Runs the main looper, letting the app's worker threads and the stand-ins answer, until the condition holds (10 s at most). */
    public static void waitFor(String what, java.util.concurrent.Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            // the app's clock moves as fast as the real one, so its own timeouts keep their meaning
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    /** Waits for the app to start a screen and opens it, checking that it is the expected one. */
    public static <T extends Activity> T next(Class<T> expected) throws Exception {
        return Robolectric.buildActivity(expected, started(expected)).setup().get();
    }

    /** Waits for the app to start a screen and returns its intent, checking that it is the expected one. */
    public static Intent started(Class<? extends Activity> expected) throws Exception {
        final Intent[] next = new Intent[1];
        waitFor("a screen to start", new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                return next[0] != null;
            }
        });
        assertEquals(expected.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    public static void idle(long seconds) {
        ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
    }

    /** Text of the last toast shown (the app's toasts carry their own TextView). */
    public static String toast() {
        ShadowLooper.idleMainLooper();
        assertNotNull("no toast", ShadowToast.getLatestToast());
        return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    /** Waits for a toast and returns its text. */
    public static String nextToast() throws Exception {
        waitFor("a toast", new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.getLatestToast() != null;
            }
        });
        return toast();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Types the text into the screen's field. */
    public static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Marks the first-run guide as seen, so that a start goes past it. */
    public static void skipGuide() {
        RuntimeEnvironment.getApplication().getSharedPreferences("iremote_key", Context.MODE_PRIVATE).edit()
                .putBoolean("isFirst", false).commit();
    }

    /** Stores the account as LoginActivity leaves it after a login, past the first-run guide. */
    public static void storeLogin(String phone, String password) {
        skipGuide();
        SharedPreferencesUtils prefs = SharedPreferencesUtils.getInstance();
        prefs.setStringValByKey("username", phone);
        prefs.setStringValByKey("userpasswd", password);
        prefs.setStringValByKey("countrycode", "+86");
        prefs.setIntValByKey("isloginout", 0);
    }

    /** Opens the login screen and lets its auto-login check (empty fields) pass. */
    public static LoginActivity loginScreen() {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        idle(1);
        return login;
    }

    /** Types the account on the login screen, taps login and returns the main screen it opens. */
    public static ActivityMain logIn(LoginActivity login, String phone, String password) throws Exception {
        type(login, R.id.edittext_username, phone);
        type(login, R.id.edittext_userpwd, password);
        login.findViewById(R.id.gologin_btn).performClick();
        return next(ActivityMain.class);
    }

    /** Types the account on the login screen, taps login and returns the toast that answers. */
    public static String loginToast(LoginActivity login, String phone, String password) throws Exception {
        type(login, R.id.edittext_username, phone);
        type(login, R.id.edittext_userpwd, password);
        ShadowToast.reset();
        login.findViewById(R.id.gologin_btn).performClick();
        return nextToast();
    }

    /** Checks that the main screen shows its home tab. */
    public static void assertHome(ActivityMain main) {
        Fragment home = main.getSupportFragmentManager().findFragmentByTag("1");
        assertTrue("home tab shown: " + home, home instanceof FragmentHomeN && home.isVisible());
    }

    /** The session token (cookie Usertoken) that the app stored, or null. */
    public static String sessionToken() {
        for (HttpCookie cookie : new OkPersistentCookieStore().getCookies()) {
            if (cookie.getName().equals("Usertoken")) {
                return cookie.getValue();
            }
        }
        return null;
    }

    /** Creates an account (country code 86) on the cloud stand-in through its HTTP calls. */
    public static void register(String phone, String password) throws Exception {
        post(Config.X2_URL_GET_MESSAGECODE, "phonenumber", phone, "countrycode", "86", "language", "en_US");
        String code = TestBaseApplication.cloud().smsCode("86", phone);
        post(Config.X2_URL_PHONE_REGISTER, "phonenumber", phone, "countrycode", "86", "language", "en_US",
                "name", phone, "password", password, "randcode", code);
    }

    /** Posts a form to the cloud stand-in and checks that the reply's resultCode is 0. */
    public static void post(String url, String... nameValues) throws Exception {
        JSONObject reply = reply(url, null, nameValues);
        assertEquals(url + " " + reply, 0, reply.getInt("resultCode"));
    }

    /** Posts a form to the cloud stand-in, with this Cookie header unless null, and returns the reply. */
    public static JSONObject reply(String url, String cookie, String... nameValues) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < nameValues.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(nameValues[i]).append('=')
                    .append(URLEncoder.encode(nameValues[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        if (cookie != null) {
            c.setRequestProperty("Cookie", cookie);
        }
        OutputStream out = c.getOutputStream();
        out.write(form.toString().getBytes("UTF-8"));
        out.close();
        InputStream in = c.getInputStream();
        String reply = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        in.close();
        return new JSONObject(reply);
    }

    /** Thrown in place of ending the JVM when the app calls System.exit inside {@link #trapExit}. */
    public static final class ExitTrapped extends SecurityException {
        ExitTrapped(int status) {
            super("System.exit(" + status + ")");
        }
    }

    /**
     * Runs the step with System.exit turned into an ExitTrapped (caught here, ending the step as the
     * process would end); returns the status the app passed to System.exit, or null if it did not call it.
     */
    public static Integer trapExit(java.util.concurrent.Callable<?> step) throws Exception {
        final Integer[] status = new Integer[1];
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkPermission(java.security.Permission perm, Object context) {
            }

            @Override
            public void checkExit(int code) {
                status[0] = code;
                throw new ExitTrapped(code);
            }
        });
        try {
            step.call();
        } catch (ExitTrapped e) {
            // the app's code after System.exit does not run, as on a device
        } finally {
            System.setSecurityManager(before);
        }
        return status[0];
    }
}
