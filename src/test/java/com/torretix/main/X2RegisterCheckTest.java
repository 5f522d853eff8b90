/*
 * Opens the register screen through the login screen's register link and presses the code button
 * twice, first with the phone field empty and then with a malformed number. After each press it
 * checks the toast text, and at the end it checks that neither press opened another screen.
 */
package com.torretix.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.torretix.main.ui.LoginActivity;
import com.torretix.main.ui.X2RegisterActivity1;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Register step 1 refuses an empty or malformed phone number before asking for a code. */
@RunWith(RobolectricTestRunner.class)
public class X2RegisterCheckTest {

    @Test
    public void emptyThenInvalidPhoneIsRefused() {
        Robolectric.setupActivity(LoginActivity.class).findViewById(R.id.textview_register).performClick();
        X2RegisterActivity1 register = AppHost.follow(X2RegisterActivity1.class);

        register.findViewById(R.id.getmsg_btn).performClick();
        assertEquals(register.getString(R.string.t_inputphonenum), AppHost.toast());

        // "12ab5" is not empty but contains letters, so it gets past the empty check and must be
        // refused by the format check instead.
        AppHost.type(register, R.id.edittext_phone, "12ab5");
        register.findViewById(R.id.getmsg_btn).performClick();
        assertEquals(register.getString(R.string.t_inputcorrectphonenum), AppHost.toast());
        AppHost.idle(2);
        // Robolectric's getNextStartedActivity gives null when no activity start is queued, so a
        // code request that went ahead to a next screen would fail here.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
