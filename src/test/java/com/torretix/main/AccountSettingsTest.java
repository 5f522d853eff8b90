/*
 * Robolectric tests that log an account in through the real login screen, open the More tab and
 * drive its password-change and logout rows. They check the toasts and dialogs that answer, the
 * preferences and cookies left behind, and which screen opens next. Each test registers its own
 * phone number, so the accounts do not interfere. The login helper waits out the delayed home-tab
 * work before the More tab is tapped. The submit helper returns only the toast raised by its own
 * tap, so each validation message can be matched one step at a time.
 */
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

import com.torretix.main.constant.IRemoteConstant;
import com.torretix.main.frames.FragmentMoreFunN;
import com.torretix.main.ui.ActivityMain;
import com.torretix.main.ui.LoginActivity;
import com.torretix.main.ui.ModifyPwddActivity;
import com.torretix.main.util.SharedPreferencesUtils;
import com.torretix.main.util.okhttp.OkPersistentCookieStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** The More tab's account rows: changing the password and logging out, after a real login. */
@RunWith(RobolectricTestRunner.class)
public class AccountSettingsTest {

    /**
     * Runs the local checks one failure at a time, then makes a valid change and expects the
     * relogin dialog. The dialog's negative button closes the main screen and opens login. There
     * the old password is refused and the new one works.
     */
    @Test
    public void changePasswordChecksItsFieldsThenRelogsInWithTheNewPassword() throws Exception {
        ActivityMain main = login("13900000201", "old-pwd");
        moreTab(main).getView().findViewById(R.id.relativeLayout_editpwd).performClick();
        ModifyPwddActivity modify = AppHost.next(ModifyPwddActivity.class);

        // The checks, in order: each one passed fills the next field.
        assertEquals(str(R.string.t_inputoldpwd), submit(modify, "", "", ""));
        assertEquals(str(R.string.t_inputnewpwd), submit(modify, "old-pwd", "", ""));
        assertEquals(str(R.string.t_confirmnewpwd), submit(modify, "old-pwd", "new-pwd", ""));
        assertEquals(str(R.string.t_pwdnoteq), submit(modify, "old-pwd", "new-pwd", "other-pwd"));
        // The confirmation matches here, so the only thing left to reject is a new password equal
        // to the old one.
        assertEquals(str(R.string.t_pwd_samewithold), submit(modify, "old-pwd", "old-pwd", "old-pwd"));

        submit(modify, "old-pwd", "new-pwd", "new-pwd");
        // A one-element array lets the anonymous Callable pass the dialog out, since a captured
        // local must be effectively final.
        final AlertDialog[] relogin = new AlertDialog[1];
        // The dialog counts only once it is showing and carries the relogin message, so an earlier
        // dialog cannot satisfy the wait.
        AppHost.waitFor("the relogin dialog", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                relogin[0] = ShadowAlertDialog.getLatestAlertDialog();
                return relogin[0] != null && relogin[0].isShowing()
                        && str(R.string.v_editpwdsucc_relogin).equals(
                                String.valueOf(shadowOf(relogin[0]).getMessage()));
            }
        });
        // These are checked before the dialog is answered. The stored password is already empty
        // ("x" is returned only when the key is missing), and the logged-out flag is 1.
        assertEquals("", SharedPreferencesUtils.getInstance().getStringValByKey("userpasswd", "x"));
        assertEquals(1, SharedPreferencesUtils.getInstance().getIntValByKey("isloginout", 0));

        // On this dialog the negative button leads to relogin. The test then waits for the main
        // screen to finish instead of reading it at once.
        relogin[0].getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        final ActivityMain closing = main;
        AppHost.waitFor("the main screen to close", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return closing.isFinishing();
            }
        });
        // Login must be the next started activity, and by then the password screen has finished as
        // well.
        LoginActivity loginScreen = AppHost.next(LoginActivity.class);
        assertTrue(modify.isFinishing());

        // After the change, the old password gets the error text mapped to code 10006, the same
        // text a wrong old password produces in the next test.
        assertEquals(IRemoteConstant.getErrorCodeMsg("10006"), AppHost.loginToast(loginScreen, "13900000201", "old-pwd"));
        AppHost.logIn(loginScreen, "13900000201", "new-pwd");
    }

    /**
     * A wrong old password passes every local check, so the answer comes from the server. Its
     * error text is toasted, the password screen stays open and no activity is started.
     */
    @Test
    public void changePasswordWithAWrongOldPasswordShowsTheServerTextAndStays() throws Exception {
        ActivityMain main = login("13900000202", "right-pwd");
        // This opens the password screen through a second control on the tab, the xbutton rather
        // than the row used above.
        moreTab(main).getView().findViewById(R.id.xbutton_editpwd).performClick();
        ModifyPwddActivity modify = AppHost.next(ModifyPwddActivity.class);

        submit(modify, "wrong-pwd", "new-pwd", "new-pwd");
        assertEquals(IRemoteConstant.getErrorCodeMsg("10006"), AppHost.nextToast());
        // One more idle round gives a late finish or activity start the chance to show before the
        // assertions.
        AppHost.idle(1);
        assertFalse(modify.isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /**
     * Logout asks first and changes nothing until confirmed. Once confirmed, the process exits
     * with status 0, the alias flag drops from 1 to 0, the logged-out flag is set and the cookie
     * store is empty. A new launch then leads to the login screen.
     */
    @Test
    public void logOutAsksClearsSessionAndAliasAndTheNextStartOpensLogin() throws Exception {
        ActivityMain main = login("13900000203", "pwd-203");
        assertNotNull("session cookie stored", AppHost.sessionToken());
        assertEquals("alias bound", 1, SharedPreferencesUtils.getInstance().getIntValByKey("bindaliastatus", -1));
        moreTab(main).getView().findViewById(R.id.gologinOut_btn).performClick();

        // The tap must only raise a confirmation with the logout message; the positive button
        // below is what confirms.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("no confirmation", ask);
        assertEquals(str(R.string.t_loginout_confirm), String.valueOf(shadowOf(ask).getMessage()));
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The confirmed logout ends the process. trapExit returns the exit status reached while
        // the pending work idles, and 0 is expected.
        Integer status = AppHost.trapExit(new Callable<Void>() {
            @Override
            public Void call() {
                AppHost.idle(2);
                return null;
            }
        });
        assertEquals("the app ends its process", Integer.valueOf(0), status);

        assertEquals("alias unbound", 0, SharedPreferencesUtils.getInstance().getIntValByKey("bindaliastatus", -1));
        assertEquals(1, SharedPreferencesUtils.getInstance().getIntValByKey("isloginout", 0));
        // A newly built cookie store reads back nothing, so the clearing reached what the store
        // persists, not just one instance.
        assertTrue("cookie store cleared", new OkPersistentCookieStore().getCookies().isEmpty());

        // Earlier started activities are cleared so that follow can only see the one opened by
        // this launch.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        AppHost.launch();
        AppHost.idle(3);
        AppHost.follow(LoginActivity.class);
    }

    /** Creates the account, logs in from the login screen as a user would and returns the main screen. */
    private static ActivityMain login(String phone, String password) throws Exception {
        AppHost.register(phone, password);
        AppHost.skipGuide();
        ActivityMain main = AppHost.logIn(AppHost.loginScreen(), phone, password);
        // LoginActivity selects the home tab again 500 ms later, through the bus's worker thread.
        AppHost.idle(1);
        // A real-time pause lets the worker thread run, with idles on either side to run
        // main-looper work before and after it.
        Thread.sleep(300);
        AppHost.idle(1);
        return main;
    }

    /** Taps the bottom bar's More button and returns the tab it shows. */
    private static Fragment moreTab(ActivityMain main) {
        main.findViewById(R.id.layout_bottom_more).performClick();
        AppHost.idle(1);
        // The More fragment is looked up by tag "4". The assertion checks both its type and that
        // it is visible, since a hidden fragment could still be found by tag.
        Fragment more = main.getSupportFragmentManager().findFragmentByTag("4");
        assertTrue("more tab shown: " + more, more instanceof FragmentMoreFunN && more.isVisible());
        return more;
    }

    /** Fills the three fields, taps confirm and returns the toast's text (or null when none came at once). */
    private static String submit(ModifyPwddActivity modify, String old, String fresh, String confirm) {
        AppHost.type(modify, R.id.edittext_oldpwd, old);
        AppHost.type(modify, R.id.edittext_newpwd, fresh);
        AppHost.type(modify, R.id.edittext_newpwd_confirm, confirm);
        // Resetting first means a toast from an earlier submit is not read as this tap's answer;
        // null means the tap raised no toast.
        ShadowToast.reset();
        modify.findViewById(R.id.modify_pwd_btn).performClick();
        AppHost.idle(0);
        return ShadowToast.getLatestToast() == null ? null : AppHost.toast();
    }

    private static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
