package com.torretix.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.torretix.main.constant.IRemoteConstant;
import com.torretix.main.dao.LocalSyncEntityDaoImpl;
import com.torretix.main.ui.ActivityMain;
import com.torretix.main.ui.LoginActivity;
import com.torretix.main.util.Config;
import com.torretix.main.util.okhttp.OkPersistentCookieStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpCookie;

/** Logging in against the cloud stand-in: from the login screen, and by itself at start. */
@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {

    @Test
    public void loginScreenRefusesAWrongPasswordThenLogsInSyncsAndOpensHome() throws Exception {
        AppHost.register("13900000101", "right-pwd");
        LoginActivity login = AppHost.loginScreen();

        // A wrong password shows the message mapped to code 10006, and no screen is started.
        assertEquals(IRemoteConstant.getErrorCodeMsg("10006"), AppHost.loginToast(login, "13900000101", "wrong-pwd"));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        assertLoggedIn(AppHost.logIn(login, "13900000101", "right-pwd"), "13900000101");
    }

    @Test
    public void startWithAStoredAccountLogsInSyncsAndOpensHome() throws Exception {
        AppHost.register("13900000102", "pwd-102");
        AppHost.storeLogin("13900000102", "pwd-102");
        AppHost.launch();
        assertLoggedIn(AppHost.next(ActivityMain.class), "13900000102");
    }

    @Test
    public void startWithAStoredPasswordThatNoLongerWorksOpensLogin() throws Exception {
        AppHost.register("13900000103", "old-pwd");
        AppHost.storeLogin("13900000103", "old-pwd");
        AppHost.post(Config.X2_URL_RESET_RANDCODE, "phonenumber", "13900000103", "countrycode", "86", "language", "en_US");
        AppHost.post(Config.X2_URL_RESET_PWD, "phonenumber", "13900000103", "countrycode", "86", "language", "en_US",
                "password", "new-pwd", "randcode", TestBaseApplication.cloud().smsCode("86", "13900000103"));
        AppHost.launch();
        AppHost.started(LoginActivity.class);
        // The launch falls back to login with the same 10006 message the wrong-password case
        // shows.
        assertEquals(IRemoteConstant.getErrorCodeMsg("10006"), AppHost.toast());
    }

    @Test
    public void cookieStoreInstancesShareOneStore() {
        // Each step uses a new instance, so the asserts pass only if all instances share one
        // store; clearing first drops leftovers from earlier tests.
        new OkPersistentCookieStore().clear();
        HttpCookie cookie = new HttpCookie("Usertoken", "abc");
        cookie.setPath("/");
        new OkPersistentCookieStore().add(cookie);
        assertEquals("abc", new OkPersistentCookieStore().getCookies().get(0).getValue());
        new OkPersistentCookieStore().clear();
        assertTrue(new OkPersistentCookieStore().getCookies().isEmpty());
    }

    /** Checks that the main screen shows home, the session is stored and the account's data synced. */
    private static void assertLoggedIn(ActivityMain main, String phone) {
        AppHost.assertHome(main);
        assertNotNull("session cookie stored", AppHost.sessionToken());
        // Sync flag 1 in the account's local sync record is the test's sign that the sync ran.
        assertEquals("synced", 1, LocalSyncEntityDaoImpl.getInstance().findObjByAccount(phone).getSyncFlag());
    }
}
