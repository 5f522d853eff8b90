package com.torretix.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.torretix.main.dao.ShareConfigDaoImpl;
import com.torretix.main.domain.ShareConfigEntity;
import com.torretix.main.ui.ActivityMain;
import com.torretix.main.ui.AddShareToFriendActivity;
import com.torretix.main.ui.EditShareEntityNameActivity;
import com.torretix.main.ui.ShareFromFriendListActivity;
import com.torretix.main.ui.ShareToFriendListActivity;
import com.torretix.main.util.Config;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.Callable;

/** Sharing the account from the More tab: to a friend, from a friend, renames and deletes, against the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    /**
     * Two accounts are needed: 13900009001 is the registered friend and 13900009000 is the one
     * logged in.
     */
    @Test
    public void shareToAFriendChecksTheNumberInvitesNewOnesReinvitesAndDeletes() throws Exception {
        AppHost.register("13900009001", "pwd-9001");
        AppHost.register("13900009000", "pwd-9000");
        ActivityMain main = login("13900009000", "pwd-9000");
        main.findViewById(R.id.layout_bottom_more).performClick();
        // Idles so the More tab's content is in place before its share-to row is tapped.
        AppHost.idle(1);
        main.findViewById(R.id.relativeLayout_shareto).performClick();
        ShareToFriendListActivity list = AppHost.next(ShareToFriendListActivity.class);

        AddShareToFriendActivity add = addScreen(list);
        // Checked in this order: a two-digit number fails the format check, then the user's own
        // number is refused, after which the number field is expected to be empty.
        assertEquals(str(R.string.t_inputcorrectphonenum), share(add, "12"));
        assertEquals(str(R.string.t_not_authself), share(add, "13900009000"));
        assertEquals("", AppHost.text(add, R.id.editview_phonenumber));
        // No account has this number: the app offers an invitation to register.
        share(add, "13900009099");
        // These dialogs confirm on BUTTON_NEGATIVE, as the success toast after each tap shows.
        waitDialog(R.string.t_notremoteuser).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(str(R.string.t_invitedtosucceed), AppHost.nextToast());
        // An invitation to an unregistered number still adds a row, so the list has one row before
        // the registered friend is added.
        waitRows(list, 1);

        add = addScreen(list);
        // A registered friend is invited at once; the new row, at position 1, shows the
        // waiting-for-confirmation status.
        assertEquals(str(R.string.t_invitedsuccforconfirm), share(add, "13900009001"));
        waitRows(list, 2);
        assertEquals(str(R.string.v_waitconfrim), text(row(list, 1), R.id.list_item_sub_name));

        // Re-invite the pending share.
        row(list, 1).findViewById(R.id.linearLayout_edit).performClick();
        // Reset after the row tap and before confirming, so nextToast returns the toast caused by
        // the confirmation.
        ShadowToast.reset();
        waitDialog(R.string.v_confirm_retry_shareto).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(str(R.string.t_invitedsuccforconfirm), AppHost.nextToast());

        // Delete mode: both rows go, the last one too.
        list.findViewById(R.id.textview_fragment_right_name).performClick();
        tapMenu(str(R.string.v_optdelete));
        // Always deletes the row at position 0. left is the row count expected afterwards: 1 on
        // the first pass and 0 on the second, so removing the last row is covered too.
        for (int left = 1; left >= 0; left--) {
            row(list, 0).findViewById(R.id.operator_delte_btn).performClick();
            ShadowToast.reset();
            waitDialog(R.string.v_confirm_share).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            assertEquals(str(R.string.t_delete_success), AppHost.nextToast());
            waitRows(list, left);
        }
    }

    /**
     * The share is created by the friend's own session and announced by a push; the test accepts
     * it, then renames and deletes it from the share-from list.
     */
    @Test
    public void aSharePushedFromAFriendIsAcceptedThenRenamedAndDeletedInTheFromList() throws Exception {
        AppHost.register("13900009010", "pwd-9010");
        AppHost.register("13900009011", "pwd-9011");
        ActivityMain main = login("13900009011", "pwd-9011");
        // The friend shares, from another phone.
        AppHost.reply(Config.X2_URL_SET_SHARE_REQUEST, session("13900009010", "pwd-9010"), "countrycode", "86",
                "phonenumber", "13900009011", "language", "en_US", "type", "1");
        // The push carries only its type; the app is expected to find the pending share and ask
        // through its customDialog.
        push("{\"type\":\"shareinvitation\"}");
        final BaseApplication app = BaseApplication.getInstance();
        AppHost.waitFor("the accept dialog", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return app.customDialog != null && app.customDialog.isShowing();
            }
        });
        // The dialog's message is the format string filled with the friend's number.
        assertEquals(String.format(str(R.string.t_sharefromother_confirm), "13900009010"), app.customDialog.getMessageX());
        // The pending share's key id is kept before accepting, so the wait below can tell the
        // rewritten row from the old one.
        final String pending = ShareConfigDaoImpl.getInstance().findListByAccount("13900009011", 0).get(0).getMainKeyId();
        app.customDialog.findViewById(R.id.confrim_btn_ok).performClick();
        // The answer is followed by a sync, which writes the shares anew.
        AppHost.waitFor("the accepted share synced", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                List<ShareConfigEntity> shares = ShareConfigDaoImpl.getInstance().findListByAccount("13900009011", 0);
                // Ready when exactly one share is stored, with status 1 and a key id other than
                // the pending one.
                return shares.size() == 1 && shares.get(0).getStatus() == 1 && !pending.equals(shares.get(0).getMainKeyId());
            }
        });

        main.findViewById(R.id.layout_bottom_more).performClick();
        AppHost.idle(1);
        main.findViewById(R.id.relativeLayout_sharefrom).performClick();
        final ShareFromFriendListActivity list = AppHost.next(ShareFromFriendListActivity.class);
        AppHost.waitFor("the accepted share", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Needs both a single row and that row's Accepted status text.
                return listOf(list).getAdapter().getCount() == 1
                        && str(R.string.v_Accepted).equals(text(row(list, 0), R.id.list_item_sub_name));
            }
        });

        // Rename: a name is needed.
        row(list, 0).findViewById(R.id.linearLayout_l).performClick();
        EditShareEntityNameActivity edit = AppHost.next(EditShareEntityNameActivity.class);
        // An empty remark is refused with a toast. The second save, with Alice, is expected to
        // change the row to the name followed by the friend's number in brackets.
        AppHost.type(edit, R.id.editview_remark, "");
        edit.findViewById(R.id.textview_fragment_right_name).performClick();
        assertEquals(str(R.string.t_plsinputremarkname), AppHost.toast());
        AppHost.type(edit, R.id.editview_remark, "Alice");
        edit.findViewById(R.id.textview_fragment_right_name).performClick();
        AppHost.waitFor("the new name", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(row(list, 0), R.id.list_item_name).equals("Alice(13900009010)");
            }
        });

        // Delete: the last row leaves the list.
        list.findViewById(R.id.textview_fragment_right_name).performClick();
        // Unlike the share-to list, no popup item is tapped after the title button; the row's
        // delete button is tapped directly.
        row(list, 0).findViewById(R.id.operator_delte_btn).performClick();
        ShadowToast.reset();
        waitDialog(R.string.v_confirm_share).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(str(R.string.t_delete_success), AppHost.nextToast());
        // Waiting for 0 rows checks that the last row leaves the list.
        waitRows(list, 0);
    }

    /** Logs in on the cloud stand-in over HTTP, as another phone would, and returns its session cookie. */
    static String session(String phone, String password) throws Exception {
        // Posts a form-encoded login to the URL the app uses; setDoOutput makes the request a
        // POST, and getResponseCode sends it.
        HttpURLConnection c = (HttpURLConnection) new URL(Config.X2_URL_PHONE_LOGIN_IN).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(("countrycode=86&phonenumber=" + phone + "&password=" + password).getBytes("UTF-8"));
        assertEquals(200, c.getResponseCode());
        // Keeps only the cookie's name=value part, the form AppHost.reply takes as its session
        // argument.
        return c.getHeaderField("Set-Cookie").split(";")[0];
    }

    /** Delivers a push message as the push service does: a broadcast with the extras JSON. */
    static void push(String extras) {
        // The intent is limited to the app's package and carries the JSON under JPush's extras
        // key; idle(0) then runs what the broadcast queued on the main looper.
        Intent push = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName())
                .putExtra(JPushInterface.EXTRA_EXTRA, extras);
        RuntimeEnvironment.getApplication().sendBroadcast(push);
        AppHost.idle(0);
    }

    /** Logs the account in from the login screen and returns the main screen. */
    static ActivityMain login(String phone, String password) throws Exception {
        // The guide is skipped first so the login screen is the one opened.
        AppHost.skipGuide();
        return settle(AppHost.logIn(AppHost.loginScreen(), phone, password));
    }

    /** LoginActivity selects the home tab again 500 ms later, through the bus's worker thread. */
    static ActivityMain settle(ActivityMain main) throws Exception {
        // The first idle runs pending main-thread work. The real 300 ms sleep gives the bus's
        // worker thread time to post, and the second idle runs what it posted.
        AppHost.idle(1);
        Thread.sleep(300);
        AppHost.idle(1);
        return main;
    }

    /**
     * Tapping the title button opens the popup, the add-new item is tapped there, and the add
     * screen must be the next started activity.
     */
    private static AddShareToFriendActivity addScreen(ShareToFriendListActivity list) throws Exception {
        list.findViewById(R.id.textview_fragment_right_name).performClick();
        tapMenu(str(R.string.v_addnew));
        return AppHost.next(AddShareToFriendActivity.class);
    }

    /** Types the number, taps share and returns the toast that answers at once, or waits for the cloud's. */
    private static String share(AddShareToFriendActivity add, String phone) throws Exception {
        AppHost.type(add, R.id.editview_phonenumber, phone);
        // Both shadows are reset so only a toast or dialog raised by this tap ends the wait.
        ShadowToast.reset();
        ShadowAlertDialog.reset();
        // (the progress dialog is the first alert dialog to show)
        add.findViewById(R.id.add_sharetofriend_btn).performClick();
        AppHost.waitFor("an answer", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
                // A ProgressDialog is also an AlertDialog, so it is excluded; the wait ends on the
                // first toast or on any other alert dialog.
                return ShadowToast.getLatestToast() != null || (d != null && !(d instanceof ProgressDialog));
            }
        });
        // null means a dialog answered without a toast, as for the unregistered number, whose
        // return value is ignored.
        return ShadowToast.getLatestToast() == null ? null : AppHost.toast();
    }

    /** Taps the item of the screen's title popup that carries this text. */
    static void tapMenu(String title) {
        // The matching TextView's parent, the item view, is what gets clicked; idle(0) then runs
        // what the click queued.
        View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((View) find(content, title).getParent()).performClick();
        AppHost.idle(0);
    }

    /**
     * Searches depth-first in child order and returns the first TextView whose text equals the
     * given string, or null when none matches.
     */
    private static TextView find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Waits until the latest alert dialog is showing with exactly this message, then returns it so
     * the caller can press a button.
     */
    static AlertDialog waitDialog(final int message) throws Exception {
        AppHost.waitFor("dialog " + str(message), new Callable<Boolean>() {
            @Override
            public Boolean call() {
                AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
                return d != null && d.isShowing() && str(message).equals(String.valueOf(shadowOf(d).getMessage()));
            }
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Both share lists use the same ListView id, so this works for either screen.
     */
    static ListView listOf(Activity screen) {
        return (ListView) screen.findViewById(R.id.search_more_repeater_ListItem);
    }

    /**
     * Polls until the list's adapter reports exactly this many rows.
     */
    static void waitRows(final Activity screen, final int rows) throws Exception {
        AppHost.waitFor(rows + " rows", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return listOf(screen).getAdapter().getCount() == rows;
            }
        });
    }

    /** The row view the list's adapter draws at this position (with its listeners). */
    static View row(Activity screen, int position) {
        // A fresh view is built with no convert view; clicks on it reach the listeners the adapter
        // sets on each row, even though the view is never attached to the list.
        ListView list = listOf(screen);
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Fails with an exception if the id is missing from the view or is not a TextView.
     */
    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Returns a string resource of the running application in its current locale.
     */
    static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
