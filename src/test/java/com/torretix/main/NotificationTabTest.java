package com.torretix.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.torretix.main.ui.ActivityMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.Callable;

/** The notification tab against the cloud's log: pages, filters and swipes, delete one, search a day, clear all. */
@RunWith(RobolectricTestRunner.class)
// a tall screen shows a whole page, so that its end can be pulled up
@Config(qualifiers = "w360dp-h2400dp")
public class NotificationTabTest {

    private static final String PHONE = "13900008010";

    @Test
    public void pagesFiltersDeleteSearchAndClear() throws Exception {
        AppHost.register(PHONE, "pwd-8010");
        AppHost.register("13900008011", "pwd-8011");
        Calendar noon = Calendar.getInstance();
        noon.set(Calendar.HOUR_OF_DAY, 12);
        long now = noon.getTimeInMillis();
        TestBaseApplication.cloud().report("86", "13900008011", "g-other", 1, "zWave", "1", "other smoke", "smoke", new Date(now));
        TestBaseApplication.cloud().report("86", PHONE, "g1", 9, "camera", "1", "door cam", "camera", new Date(now - 86400000L));
        for (int i = 0; i < 21; i++) {
            TestBaseApplication.cloud().report("86", PHONE, "g1", 2, "zWave", i < 20 ? "1" : "2", "sensor " + i, "smoke",
                    new Date(now - 60000L * (21 - i)));
        }
        AppHost.skipGuide();
        final View tab = notificationTab(AppHost.logIn(AppHost.loginScreen(), PHONE, "pwd-8010"));
        final ExpandableListView list = (ExpandableListView) tab.findViewById(R.id.expandablelistview_notify);

        // page 1 holds the cloud's first 20, all of today; pulling up adds the next page.
        waitForRows(list, 20);
        assertEquals(1, list.getExpandableListAdapter().getGroupCount());
        drag(tab.findViewById(R.id.mPullRefreshView), list, -400);
        waitForRows(list, 22);
        assertEquals(2, list.getExpandableListAdapter().getGroupCount());

        // a swipe to the left steps to the next filter (smoke: zWave type 1), then to water leakage (type 2)
        fling(list, -300);
        assertTrue(((RadioButton) tab.findViewById(R.id.notifymsg_radio_btn2)).isChecked());
        waitForRows(list, 20);
        fling(list, -300);
        waitForRows(list, 1);
        fling(list, 300);
        waitForRows(list, 20);

        // edit mode: each row's delete button asks, then the cloud drops it
        menu(tab, 0);
        AppHost.idle(1);
        list.getChildAt(1).findViewById(R.id.operator_delete_btn).performClick(); // row 0 is the day's header
        ShadowToast.reset();
        confirm(str(R.string.t_delete_confirm));
        assertEquals(str(R.string.t_delete_success), AppHost.nextToast());
        waitForRows(list, 19);

        // search by day: yesterday holds the camera notification only (the smoke filter stays on)
        tab.findViewById(R.id.notifymsg_radio_btn1).performClick();
        waitForRows(list, 20);
        menu(tab, 2);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        picker.updateDate(yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForRows(list, 1);

        // clear all empties the log on the cloud too
        menu(tab, 1);
        ShadowToast.reset();
        confirm(str(R.string.t_clearall_confirm));
        assertEquals(str(R.string.t_clear_success), AppHost.nextToast());
        waitForRows(list, 0);
        assertEquals(0, AppHost.reply(com.torretix.main.util.Config.X2_URL_QUERY_NOTIFY, "Usertoken=" + AppHost.sessionToken(),
                "day", "", "page", "1", "majortype", "", "devicetype", "").getJSONArray("notifications").length());
    }

    @Test
    public void pullUpLoadsTheNextPageUntilNoneIsLeftAndPullDownStartsAgain() throws Exception {
        String phone = "13900008012";
        AppHost.register(phone, "pwd-8012");
        for (int i = 0; i < 21; i++) {
            TestBaseApplication.cloud().report("86", phone, "g2", 3, "zWave", "4", "magnet " + i, "dooropen", new Date());
        }
        AppHost.skipGuide();
        ActivityMain main = AppHost.logIn(AppHost.loginScreen(), phone, "pwd-8012");
        View tab = notificationTab(main);
        ExpandableListView list = (ExpandableListView) tab.findViewById(R.id.expandablelistview_notify);
        View pull = tab.findViewById(R.id.mPullRefreshView);
        waitForRows(list, 20);
        drag(pull, list, -400);
        waitForRows(list, 21);
        ShadowToast.reset();
        drag(pull, list, -400);
        assertEquals(str(R.string.v_nomore_data), AppHost.nextToast());
        assertEquals(21, rows(list));

        // pulling down shows page 1 again; the next pull up brings page 2 again
        drag(pull, list, 400);
        waitForRows(list, 20);
        drag(pull, list, -400);
        waitForRows(list, 21);
    }

    @Test
    public void aNotificationShowsTheTimeOfDayItWasReported() throws Exception {
        String phone = "13900008013";
        AppHost.register(phone, "pwd-8013");
        Calendar at = Calendar.getInstance();
        at.set(Calendar.HOUR_OF_DAY, 12);
        at.set(Calendar.MINUTE, 34);
        at.set(Calendar.SECOND, 56);
        TestBaseApplication.cloud().report("86", phone, "g3", 2, "zWave", "1", "hall smoke", "smoke", at.getTime());
        AppHost.skipGuide();
        ExpandableListView list = (ExpandableListView) notificationTab(AppHost.logIn(AppHost.loginScreen(), phone, "pwd-8013"))
                .findViewById(R.id.expandablelistview_notify);
        waitForRows(list, 1);
        AppHost.idle(0);
        assertEquals("12:34:56", ((TextView) list.getChildAt(1).findViewById(R.id.textView_time)).getText().toString());
    }

    /** Taps the notification tab (after LoginActivity's own switch to the home tab) and returns its view. */
    private static View notificationTab(ActivityMain main) throws Exception {
        // LoginActivity selects the home tab again 500 ms later, through the bus's worker thread.
        AppHost.idle(1);
        Thread.sleep(300);
        AppHost.idle(1);
        main.findViewById(R.id.layout_bottom_groups).performClick();
        AppHost.idle(1);
        return main.getSupportFragmentManager().findFragmentByTag("3").getView();
    }

    /** Waits until the list shows this many notifications. */
    private static void waitForRows(final ExpandableListView list, final int rows) throws Exception {
        AppHost.waitFor(rows + " notifications", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows(list) == rows;
            }
        });
    }

    private static int rows(ExpandableListView list) {
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        int n = 0;
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            n += adapter.getChildrenCount(g);
        }
        return n;
    }

    /** Taps the title's "more" button and the popup's item at this position (modify, clear, search). */
    private static void menu(View tab, int position) {
        tab.findViewById(R.id.textview_fragment_right_name).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ViewGroup) popup.getContentView()).getChildAt(position).performClick();
    }

    /** Answers OK on the confirmation with this message (the app puts OK on the negative button). */
    private static void confirm(final String message) throws Exception {
        AppHost.waitFor("the question " + message, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
                return ask != null && ask.isShowing() && message.equals(String.valueOf(shadowOf(ask).getMessage()));
            }
        });
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    }

    /** A vertical drag by dy pixels on the pull-to-refresh view, starting on its list. */
    private static void drag(View pull, View list, int dy) {
        int x = list.getWidth() / 2;
        int y = list.getHeight() / 2;
        long t = SystemClock.uptimeMillis();
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
        }
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, x, y + dy, 0));
    }

    /** A quick horizontal swipe by dx pixels on the list. */
    private static void fling(View list, int dx) {
        int x = list.getWidth() / 2;
        int y = list.getHeight() / 2;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x + dx / 2, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x + dx, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x + dx, y, 0));
    }

    private static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
