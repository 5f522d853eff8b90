/*
 * Walks phone registration through the real screens: LoginActivity opens step one, which asks the
 * cloud for an SMS code, step two takes that code, step three takes the password and registers,
 * and the flow returns to a prefilled login and then home. Codes are read back from
 * TestBaseApplication.cloud().smsCode by country code and phone, and each new screen is picked up
 * with AppHost.follow or AppHost.next. Later tests open step two directly with step2Intent and
 * advance its 60-second resend countdown with AppHost.idle.
 */
package com.torretix.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.torretix.main.ui.ActivityMain;
import com.torretix.main.ui.AgreementActivity;
import com.torretix.main.ui.LoginActivity;
import com.torretix.main.ui.X2RegisterActivity1;
import com.torretix.main.ui.X2RegisterActivity2;
import com.torretix.main.ui.X2RegisterActivity3;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.util.Scanner;
import java.util.concurrent.Callable;

/** Registering a phone account against the cloud stand-in: Login → three steps → Login → home. */
@RunWith(RobolectricTestRunner.class)
public class RegisterFlowTest {

    @Test
    public void registerFromLoginThenLogInWithTheNewAccount() throws Exception {
        String phone = "13900000301";
        Robolectric.setupActivity(LoginActivity.class).findViewById(R.id.textview_register).performClick();
        X2RegisterActivity1 step1 = AppHost.follow(X2RegisterActivity1.class);
        assertEquals("+86", AppHost.text(step1, R.id.textview_countrycode));

        AppHost.type(step1, R.id.edittext_phone, phone);
        step1.findViewById(R.id.getmsg_btn).performClick();
        X2RegisterActivity2 step2 = AppHost.next(X2RegisterActivity2.class);
        // After the request, the cloud must hold a code for 86 and this phone; it is read back
        // here and typed into step two.
        String code = TestBaseApplication.cloud().smsCode("86", phone);
        assertNotNull("code sent", code);

        AppHost.type(step2, R.id.edittext_msgcode, code);
        step2.findViewById(R.id.gotonext_btn).performClick();
        X2RegisterActivity3 step3 = AppHost.follow(X2RegisterActivity3.class);

        // The agreement screen loads a page from the app's assets; the asset is then opened and
        // read whole to check it holds an HTML body.
        step3.findViewById(R.id.textview_agreement).performClick();
        AgreementActivity agreement = AppHost.follow(AgreementActivity.class);
        assertEquals(agreement.getString(R.string.agreement_tip), AppHost.text(agreement, R.id.textview_fragment_top_name));
        String url = shadowOf((WebView) agreement.findViewById(R.id.userGuide_wv)).getLastLoadedUrl();
        assertEquals("file:///android_asset/agreement.html", url);
        InputStream page = agreement.getAssets().open("agreement.html");
        // The \A delimiter makes next() return the whole stream as one token.
        assertTrue(new Scanner(page, "UTF-8").useDelimiter("\\A").next().contains("<body>"));
        page.close();
        // Back from the agreement only finishes that screen, leaving step three open for the
        // password.
        agreement.findViewById(R.id.image_fragment_top_back).performClick();
        assertTrue(agreement.isFinishing());

        AppHost.type(step3, R.id.edittext_pwd, "new-pwd-201");
        step3.findViewById(R.id.register_btn).performClick();
        // Registering returns to login with the new phone and +86 filled in, shows the success
        // toast and finishes step three.
        LoginActivity login = AppHost.next(LoginActivity.class);
        assertEquals(login.getString(R.string.t_register_success), AppHost.toast());
        assertTrue(step3.isFinishing());
        assertEquals(phone, AppHost.text(login, R.id.edittext_username));
        assertEquals("+86", AppHost.text(login, R.id.textview_countrycode));

        AppHost.type(login, R.id.edittext_userpwd, "new-pwd-201");
        login.findViewById(R.id.gologin_btn).performClick();
        AppHost.assertHome(AppHost.next(ActivityMain.class));
    }

    @Test
    public void resendIsLockedForSixtySecondsThenSendsANewCode() throws Exception {
        String phone = "13900000302";
        // Step two starts its countdown when it opens, so resend is locked from the start.
        X2RegisterActivity2 step2 = Robolectric.buildActivity(X2RegisterActivity2.class, step2Intent(phone)).setup().get();
        String left = AppHost.text(step2, R.id.textview_downtime);
        // Either 60 or 59 is accepted, since a second may already have passed before the text is
        // read.
        assertTrue(left, left.equals(step2.getString(R.string.t_waitforrequest, "60"))
                || left.equals(step2.getString(R.string.t_waitforrequest, "59")));

        step2.findViewById(R.id.getmsgcode_again_btn).performClick();
        assertEquals(step2.getString(R.string.t_pls_waiting), AppHost.toast());
        AppHost.idle(2);
        // Two idle seconds give a request time to reach the cloud; none did, so the locked tap
        // asked for no code.
        assertNull("no code asked for", TestBaseApplication.cloud().smsCode("86", phone));

        // Idling 60 seconds runs the countdown out, and the time text is then empty.
        AppHost.idle(60);
        assertEquals("", AppHost.text(step2, R.id.textview_downtime));
        ShadowToast.reset();
        step2.findViewById(R.id.getmsgcode_again_btn).performClick();
        awaitCode(phone);
        // Final copy so the anonymous Callable can read the screen.
        final X2RegisterActivity2 screen = step2;
        AppHost.waitFor("the countdown to restart", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !AppHost.text(screen, R.id.textview_downtime).isEmpty();
            }
        });
        // The countdown has restarted after the new code, so resend is locked again.
        step2.findViewById(R.id.getmsgcode_again_btn).performClick();
        assertEquals(step2.getString(R.string.t_pls_waiting), AppHost.toast());
    }

    @Test
    public void wrongSmsCodeShowsTheServersMessageOnStepThree() throws Exception {
        String phone = "13900000303";
        X2RegisterActivity2 step2 = Robolectric.buildActivity(X2RegisterActivity2.class, step2Intent(phone)).setup().get();
        // 61 seconds pass the first countdown, so the tap below sends a code.
        AppHost.idle(61);
        step2.findViewById(R.id.getmsgcode_again_btn).performClick();
        String code = awaitCode(phone);
        // Only the sixth character changes, to '0', or to '1' if it is already '0', so the result
        // always differs; the code must be at least six characters.
        String wrong = code.substring(0, 5) + (code.charAt(5) == '0' ? '1' : '0');
        assertNotEquals(code, wrong);

        AppHost.type(step2, R.id.edittext_msgcode, wrong);
        step2.findViewById(R.id.gotonext_btn).performClick();
        // Step three opens even with a wrong code: the code is first checked when registering.
        X2RegisterActivity3 step3 = AppHost.follow(X2RegisterActivity3.class);
        AppHost.type(step3, R.id.edittext_pwd, "pwd-203");
        ShadowToast.reset();
        step3.findViewById(R.id.register_btn).performClick();
        assertEquals(step3.getString(R.string.v_http_iremote_error_code_msg_10005), AppHost.nextToast());
        AppHost.idle(1);
        assertFalse(step3.isFinishing());
        // After the error, step three stays open and no further screen has been started.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void backFromStepThreeTheCodeCanBeAskedForAgain() throws Exception {
        String phone = "13900000304";
        X2RegisterActivity2 step2 = Robolectric.buildActivity(X2RegisterActivity2.class, step2Intent(phone)).setup().get();
        AppHost.type(step2, R.id.edittext_msgcode, "123456");
        step2.findViewById(R.id.gotonext_btn).performClick();
        AppHost.follow(X2RegisterActivity3.class).findViewById(R.id.image_fragment_top_back).performClick();

        step2.findViewById(R.id.getmsgcode_again_btn).performClick();
        awaitCode(phone);
    }

    /**
     * Supplies the phone and country code as extras, letting a test open step two without going
     * through step one.
     */
    private static Intent step2Intent(String phone) {
        return new Intent(RuntimeEnvironment.getApplication(), X2RegisterActivity2.class)
                .putExtra("phone", phone).putExtra("countrycode", "+86");
    }

    /** Waits for the stand-in to have sent a code to the phone and returns it. */
    private static String awaitCode(final String phone) throws Exception {
        AppHost.waitFor("a code", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return TestBaseApplication.cloud().smsCode("86", phone) != null;
            }
        });
        // The code is read again after the wait and returned to the caller.
        return TestBaseApplication.cloud().smsCode("86", phone);
    }
}
