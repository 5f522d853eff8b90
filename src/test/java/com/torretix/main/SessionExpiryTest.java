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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/**
 * A session that the cloud forgets (10012) while the main screen is open: the "more" tab's
 * notification-settings call posts LoginTimeOutEvent, which IremoteMainService (started by
 * BaseApplication) answers with BaseApplication.relogin.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionExpiryTest {

    /**
     * Expects relogin to replace the session without user action: the token changes, the More tab
     * stays shown, and the session-timeout toast is the only visible sign.
     */
    @Test
    public void expiredSessionLogsInAgainByItselfAndStoresTheNewSession() throws Exception {
        AppHost.register("13900004401", "pwd-301");
        AppHost.storeLogin("13900004401", "pwd-301");
        AppHost.launch();
        ActivityMain main = AppHost.next(ActivityMain.class);
        startMainService();
        // Kept final so the wait below can compare each later token against this one.
        final String expired = AppHost.sessionToken();
        assertNotNull("logged in", expired);

        TestBaseApplication.cloud().expireSessions("86", "13900004401");
        // Cleared here so the toast read at the end can only come from the expiry handling.
        ShadowToast.reset();
        main.findViewById(R.id.layout_bottom_more).performClick();
        // Passes once a non-null token differs from the expired one; a null token keeps the wait
        // going.
        AppHost.waitFor("a new session", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                String token = AppHost.sessionToken();
                return token != null && !token.equals(expired);
            }
        });
        // A FragmentMoreFunN under fragment tag 4 shows the screen stayed on the More tab across
        // the relogin.
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("4") instanceof FragmentMoreFunN);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.v_session_timeout), AppHost.toast());
        // 0 is the resultCode for an accepted token; 10012 is the code the expired token must keep
        // getting.
        assertEquals("the cloud takes the stored session", 0, notifySetWith(AppHost.sessionToken()));
        assertEquals("the old one stays expired", 10012, notifySetWith(expired));
    }

    /**
     * Without a stored password relogin cannot log in again, so the app is expected to schedule a
     * wake-up alarm, exit with status 0 and land on LoginActivity.
     */
    @Test
    public void expiredSessionWithoutAStoredPasswordRestartsAtLogin() throws Exception {
        AppHost.register("13900004402", "pwd-302");
        AppHost.storeLogin("13900004402", "pwd-302");
        AppHost.launch();
        final ActivityMain main = AppHost.next(ActivityMain.class);
        startMainService();
        // An empty stored password is what sends relogin down the restart path instead of a silent
        // login.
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
                        // Polls the shadow alarm manager until any alarm is scheduled; that alarm
                        // is then taken as the wake-up.
                        return shadowOf(am).peekNextScheduledAlarm() != null;
                    }
                });
                assertEquals(app.getString(R.string.t_login_timeout), AppHost.toast());
                ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).peekNextScheduledAlarm();
                // The alarm's PendingIntent is read back through its shadow to check the broadcast
                // action and that it is limited to this app's package.
                Intent wakeup = shadowOf(alarm.operation).getSavedIntent();
                assertEquals("com.torretix.main.WAKEUP", wakeup.getAction());
                assertEquals(app.getPackageName(), wakeup.getPackage());

                // Lets queued work run before the alarm fires; firing delivers the saved wake-up
                // intent, after which LoginActivity must be the next started screen.
                AppHost.idle(1);
                shadowOf(am).fireAlarm(alarm);
                AppHost.next(LoginActivity.class);
                return null;
            }
        });
        // trapExit hands back the status passed to System.exit, and 0 is the status expected here.
        assertEquals("the process ended", Integer.valueOf(0), exit);
    }

    /** Creates the service that BaseApplication started (500 ms after its start), as Android would from the manifest. */
    private static void startMainService() throws Exception {
        // Idles first so the application's delayed startService call has been made before the
        // started intents are read.
        Application app = RuntimeEnvironment.getApplication();
        AppHost.idle(1);
        // Drains the started-service queue in order. Intents that resolve to other services are
        // consumed and skipped, and only IremoteMainService is built and created with its own
        // intent.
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

    /** resultCode of the notification-settings call made with this session token. */
    private static int notifySetWith(String token) throws Exception {
        // The token is sent as a Usertoken cookie, and the reply's resultCode is returned
        // unchanged.
        return AppHost.reply(Config.X2_URL_GET_NOTIFYSET, "Usertoken=" + token).getInt("resultCode");
    }
}
