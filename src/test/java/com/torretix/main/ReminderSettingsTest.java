/*
 * Drives the reminder-window screen through its real views under Robolectric. Each test registers
 * its own phone number, logs in, arms time slots on the More tab and opens the SMS row, in most
 * tests after first storing a window on the cloud. The wheels are moved with slow synthetic drags,
 * and the save goes through a confirmation dialog. The saved setting is then read back from the
 * cloud's reply rather than from the screen.
 */
package com.torretix.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;

import com.torretix.main.ui.ActivityMain;
import com.torretix.main.ui.NotificationSetActivityN;
import com.torretix.main.util.Config;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** The reminder window of a channel: loaded from the cloud, set on the wheels, saved after a confirmation. */
@RunWith(RobolectricTestRunner.class)
public class ReminderSettingsTest {

    @Test
    public void smsReminderLoadsTheCloudWindowAndSavesTheWheelsAfterConfirmation() throws Exception {
        // The cloud window starts as 22:05 - 07:30 with athome 1, so the checkbox starts checked
        // and the label shows the next-day text.
        NotificationSetActivityN screen = overnightSmsWindow("13900008020");
        CheckBox atHome = (CheckBox) screen.findViewById(R.id.home_nonotify_checkbox);
        assertTrue(atHome.isChecked());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.v_nextday), AppHost.text(screen, R.id.textview_ampm));

        // two hours later on the end wheel (09:30): the window is still overnight
        drag(screen.findViewById(R.id.wheel_end_hour), 2);
        // Lets the wheel settle on its new item before the window is read from it.
        AppHost.idle(1);
        // Unchecks "at home", which is why the saved row carries athome 0.
        atHome.performClick();
        screen.findViewById(R.id.textview_fragment_right_name).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(screen.getString(R.string.v_confirm_save), String.valueOf(shadowOf(ask).getMessage()));
        // Clears the earlier toasts so that nextToast returns the one raised by the save.
        ShadowToast.reset();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(screen.getString(R.string.v_setting_success), AppHost.nextToast());
        // A successful save closes the screen.
        assertTrue(screen.isFinishing());

        // Reads the setting back with the app's own session cookie; notificationtype 2 is what the
        // SMS row writes, matching what overnightSmsWindow stored.
        JSONObject row = AppHost.reply(Config.X2_URL_GET_NOTIFYSET, cookie()).getJSONArray("notificationsetting").getJSONObject(0);
        assertEquals(2, row.getInt("notificationtype"));
        assertEquals("22:05", row.getString("starttime"));
        assertEquals("09:30", row.getString("endtime"));
        assertEquals(0, row.getInt("athome"));
    }

    @Test
    public void aWheelStoppedByATouchWhileItSettlesStillReportsItsHour() throws Exception {
        // Same overnight start as the first test, so the label shows the next-day text before the
        // drag.
        NotificationSetActivityN screen = overnightSmsWindow("13900008022");

        // two hours later on the start wheel (00:05), touched and released while it settles
        View wheel = screen.findViewById(R.id.wheel_start_hour);
        drag(wheel, 2);
        // A down and up at the wheel's centre, 50 ms apart, interrupt the scroll that the drag
        // left running; the wheel must still land on an item and report 00:05.
        long t = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, wheel.getWidth() / 2, wheel.getHeight() / 2, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, wheel.getWidth() / 2, wheel.getHeight() / 2, 0));
        // With 00:05 before 07:30 the window no longer crosses midnight, so the label is emptied.
        AppHost.idle(1);
        // 00:05 - 07:30 ends on the same day
        assertEquals("", AppHost.text(screen, R.id.textview_ampm));
    }

    @Test
    public void anExpiredSessionOnLoadingSaysSo() throws Exception {
        // Arms time slots while the session is still valid, then expires it, so only the load made
        // on opening the SMS row meets the expired session.
        View more = timeSlotArmed(login("13900008021"));
        TestBaseApplication.cloud().expireSessions("86", "13900008021");
        ShadowToast.reset();
        NotificationSetActivityN screen = openSms(more);
        assertEquals(screen.getString(R.string.v_session_timeout), AppHost.nextToast());
        // Nothing was loaded, so the checkbox is left unchecked.
        assertFalse(((CheckBox) screen.findViewById(R.id.home_nonotify_checkbox)).isChecked());
    }

    /** Logs in, stores the SMS window 22:05 - 07:30 in the cloud and opens it once loaded. */
    private static NotificationSetActivityN overnightSmsWindow(String phone) throws Exception {
        ActivityMain main = login(phone);
        // Stores the window as the SMS row would, with the same cookie the app uses afterwards.
        AppHost.reply(Config.X2_URL_SET_NOTIFYSET, cookie(), "notificationtype", "2", "athome", "1", "starttime", "22:05",
                "endtime", "07:30");
        final NotificationSetActivityN screen = openSms(timeSlotArmed(main));
        // Polls until the row's summary starts with the cloud's window, proving the screen's load
        // has finished.
        AppHost.waitFor("the cloud's window", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppHost.text(screen, R.id.textivew_notifysetting).startsWith("22:05 - 07:30");
            }
        });
        return screen;
    }

    private static String cookie() {
        // Builds the cookie header the cloud expects from the app's current session token.
        return "Usertoken=" + AppHost.sessionToken();
    }

    private static ActivityMain login(String phone) throws Exception {
        // Each phone gets a password derived from its number, so every test has its own account.
        AppHost.register(phone, "pwd-" + phone);
        return HomeSteps.logIn(phone);
    }

    /** More tab → time-slot arming, confirmed by the cloud; returns the tab's view. */
    private static View timeSlotArmed(ActivityMain main) throws Exception {
        View more = MoreTabTest.moreTab(main);
        MoreTabTest.arm(more, R.id.textview_timearea);
        return more;
    }

    /** The SMS reminder row, which must be on screen. */
    private static NotificationSetActivityN openSms(View more) throws Exception {
        View row = more.findViewById(R.id.relativeLayout_sms);
        // The row is checked as shown before it is clicked, because a click on a hidden row would
        // prove nothing.
        assertTrue(row.isShown());
        row.performClick();
        NotificationSetActivityN screen = AppHost.next(NotificationSetActivityN.class);
        // Runs the tasks already queued, so the new screen's load has started before it is
        // returned.
        AppHost.idle(0);
        return screen;
    }

    /** Drags the wheel slowly (no fling) so that it moves by this many items toward later values. */
    private static void drag(View wheel, int items) {
        // Treats a third of the wheel's height as one item.
        int item = wheel.getHeight() / 3;
        int x = wheel.getWidth() / 2;
        int y = wheel.getHeight() / 2;
        long t = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Each move goes 2 px up, so items * item / 2 moves cover the full distance; a 300 px
        // wheel and 2 items give item 100, 100 moves and 200 px.
        int steps = items * item / 2;
        for (int i = 1; i <= steps; i++) {
            // Moves are 100 ms apart and the finger is held still 500 ms before the up event, so
            // the release carries no speed and cannot start a fling.
            wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, x, y - i * 2, 0));
        }
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + steps * 100 + 500, MotionEvent.ACTION_UP, x, y - steps * 2, 0));
    }
}
