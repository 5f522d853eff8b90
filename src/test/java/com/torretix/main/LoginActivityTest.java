/*
 * The login button checks the user name before the password: an empty form toasts
 * t_username_notnull, and once a name is typed, the empty password toasts t_inputpwd.
 */
package com.torretix.main;

import static org.junit.Assert.assertEquals;

import com.torretix.main.ui.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void emptyUserNameThenEmptyPasswordAreRefused() {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        login.findViewById(R.id.gologin_btn).performClick();
        assertEquals(login.getString(R.string.t_username_notnull), AppHost.toast());
        AppHost.type(login, R.id.edittext_username, "13800000001");
        login.findViewById(R.id.gologin_btn).performClick();
        assertEquals(login.getString(R.string.t_inputpwd), AppHost.toast());
    }
}
