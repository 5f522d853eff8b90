/*
 * Checks which fragment the main screen shows, found by tags "1" to "4": after bottom-bar taps in
 * a logged-in session, and at start for each returnFlag value. Each check needs the fragment to be
 * of the expected type and visible. Screens are built directly with a stored login, and the app is
 * idled after each step so the fragment change is in place before it is asserted.
 */
package com.torretix.main;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.torretix.main.frames.FragmentHomeN;
import com.torretix.main.frames.FragmentMoreFunN;
import com.torretix.main.frames.FragmentNotificationN;
import com.torretix.main.frames.FragmentScene;
import com.torretix.main.ui.ActivityMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The main screen's four tabs: the bottom bar switches them, the extra returnFlag picks the first one. */
@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {

    @Test
    public void bottomBarSwitchesBetweenTheFourTabs() throws Exception {
        AppHost.register("13900006001", "pwd-6001");
        AppHost.skipGuide();
        ActivityMain main = AppHost.logIn(AppHost.loginScreen(), "13900006001", "pwd-6001");
        AppHost.assertHome(main);

        // Bar ids do not follow tag order: groups2 shows tag "2" (scenes), groups "3", more "4"
        // and groups1 "1" (home).
        tap(main, R.id.layout_bottom_groups2);
        assertShown(main, "2", FragmentScene.class);
        tap(main, R.id.layout_bottom_groups);
        assertShown(main, "3", FragmentNotificationN.class);
        tap(main, R.id.layout_bottom_more);
        assertShown(main, "4", FragmentMoreFunN.class);
        tap(main, R.id.layout_bottom_groups1);
        assertShown(main, "1", FragmentHomeN.class);
    }

    @Test
    public void returnFlagPicksTheTabAndAnythingElseOpensHome() {
        // A stored login is enough here, since the main screen is built directly, without the
        // login screen.
        AppHost.storeLogin("13900006002", "pwd-6002");
        assertShown(open("2"), "2", FragmentScene.class);
        assertShown(open("3"), "3", FragmentNotificationN.class);
        assertShown(open("4"), "4", FragmentMoreFunN.class);
        assertShown(open("1"), "1", FragmentHomeN.class);
        // Both a missing returnFlag and an unknown one such as "9" fall back to tag "1", home.
        assertShown(open(null), "1", FragmentHomeN.class);
        assertShown(open("9"), "1", FragmentHomeN.class);
    }

    /** Starts the main screen as the other screens do, with this returnFlag (none when null). */
    private static ActivityMain open(String returnFlag) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityMain.class);
        if (returnFlag != null) {
            intent.putExtra("returnFlag", returnFlag);
        }
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class, intent).setup().get();
        AppHost.idle(0);
        return main;
    }

    private static void tap(ActivityMain main, int id) {
        main.findViewById(id).performClick();
        AppHost.idle(0);
    }

    private static void assertShown(ActivityMain main, String tag, Class<? extends Fragment> type) {
        Fragment tab = main.getSupportFragmentManager().findFragmentByTag(tag);
        // Type and visibility are both checked, because a hidden fragment of the right type would
        // still be found by its tag.
        assertTrue("tab " + tag + " shown: " + tab, type.isInstance(tab) && tab.isVisible());
    }
}
