/*
 * Starts the app from its launcher entry and follows the screens it opens. On a first run the
 * splash leads to the guide and the guide's last page leads to login; once the guide is marked
 * seen, the splash goes straight to an empty login.
 */
package com.torretix.main;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;

import com.torretix.main.ui.AppStartActivity;
import com.torretix.main.ui.GuideActivity;
import com.torretix.main.ui.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void firstRunShowsTheGuideWhoseLastPageOpensLogin() throws Exception {
        AppStartActivity start = (AppStartActivity) AppHost.launch();
        assertEquals("V 1.0", AppHost.text(start, R.id.remote_version_idxx));
        // Three seconds of main-looper time let the splash screen's delayed start fire before the
        // next screen is looked for.
        AppHost.idle(3);
        GuideActivity guide = AppHost.follow(GuideActivity.class);
        ViewPager pages = (ViewPager) guide.findViewById(R.id.guidePages);
        // Jumps to the last page without animation, the page whose go button is tapped next.
        pages.setCurrentItem(pages.getAdapter().getCount() - 1, false);
        guide.findViewById(R.id.step_letus_go).performClick();
        AppHost.follow(LoginActivity.class);
    }

    @Test
    public void laterRunWithNoStoredLoginOpensLogin() throws Exception {
        AppHost.skipGuide();
        AppHost.launch();
        AppHost.idle(3);
        LoginActivity login = AppHost.follow(LoginActivity.class);
        // With no stored account, the login screen opens with an empty phone field.
        assertEquals("", AppHost.text(login, R.id.edittext_username));
    }
}
