/*
 * Drives a bound gateway's settings screen, reached by logging in and tapping the single tile in
 * the gateway list. One test picks a time zone and a name, saves through the title bar's popup
 * menu and a confirmation, and checks the cloud's sync answer and the local DAO. It then deletes
 * the gateway from the same screen. The other test sets the remote password on its own screen.
 * Helpers pick popup menu items by index, confirm dialogs only after checking their message, and
 * query the cloud's sync directly.
 */
package com.torretix.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import com.torretix.main.dao.RepearterDaoImpl;
import com.torretix.main.ui.ChoiceTimeZoneActivity;
import com.torretix.main.ui.SettingRemotePwdActivity;
import com.torretix.main.ui.SettingRepeaterActivity;
import com.torretix.main.util.Config;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.gateway.Gateway;

/** Job 4: a gateway's settings: name and time zone, remote password, delete. */
@RunWith(RobolectricTestRunner.class)
public class GatewaySettingsTest {

    @Test
    public void renamesAndSetsTheTimeZoneThenTheCloudKeepsThemUntilDeletedInTheSameVisit() throws Exception {
        final Gateway g = gatewayOf("13900007030");
        SettingRepeaterActivity settings = openSettings(g);
        settings.findViewById(R.id.choice_aera_btn).performClick();
        ChoiceTimeZoneActivity zones = AppHost.next(ChoiceTimeZoneActivity.class);
        ListView list = (ListView) zones.findViewById(R.id.timezone_list_em);
        // The first time zone in the list is chosen, and the settings screen shows it as "-11".
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // The zone screen's result is handed to the settings screen by hand, because Robolectric
        // does not route activity results between activities.
        shadowOf(settings).receiveResult(new Intent(settings, ChoiceTimeZoneActivity.class), Activity.RESULT_OK,
                shadowOf(zones).getResultIntent());
        assertEquals("-11", AppHost.text(settings, R.id.choice_timezone_value));

        AppHost.type(settings, R.id.text_repeater_name, "Hall");
        // In the popup menu, item 0 saves, item 1 opens the remote password screen and item 2
        // deletes.
        menu(settings, 0);
        confirm(R.string.v_confirm_save);
        AppHost.waitFor("the cloud to keep the name", () -> "Hall".equals(cloudRemote().getJSONObject(0).getString("name")));
        assertEquals("-11", cloudRemote().getJSONObject(0).getJSONObject("timezone").getString("zoneid"));
        assertEquals("Hall", RepearterDaoImpl.getInstance().findRepeaterByUUid(g.uuid, "13900007030").getRepeaterName());
        // the save's sync has stored the gateway again (under a new key) when the screen closes
        AppHost.waitFor("the save's sync", settings::isFinishing);

        // The delete is sent from the same screen after the save's sync has finished. Afterwards
        // both the cloud's list and the DAO must be empty for this gateway.
        menu(settings, 2);
        confirm(R.string.v_confirm_delte2);
        AppHost.waitFor("the deleted toast", () -> ShadowToast.getLatestToast() != null && str(R.string.t_delete_success).equals(AppHost.toast()));
        assertEquals(0, cloudRemote().length());
        assertTrue(RepearterDaoImpl.getInstance().findRepeaterByUUid(g.uuid, "13900007030").isEmptyRepeater());
    }

    @Test
    public void setsTheRemotePasswordOnTheGateway() throws Exception {
        final Gateway g = gatewayOf("13900007031");
        SettingRepeaterActivity settings = openSettings(g);
        menu(settings, 1);
        SettingRemotePwdActivity pwd = AppHost.next(SettingRemotePwdActivity.class);
        pwd.findViewById(R.id.textview_fragment_right_name).performClick();
        // Saving with an empty password shows the input prompt as a toast.
        assertEquals(str(R.string.t_inputpwd), AppHost.toast());
        AppHost.type(pwd, R.id.remote_pwd_text, "4321");
        pwd.findViewById(R.id.textview_fragment_right_name).performClick();
        // The gateway holds a remote password once the request has reached it. The success dialog
        // and the DAO are checked after that.
        AppHost.waitFor("the gateway to keep the password", () -> g.remotePassword != null);
        AppHost.waitFor("the success message", () -> messageShown(str(R.string.v_savesuccess)));
        assertEquals("4321", RepearterDaoImpl.getInstance().findRepeaterByUUid(g.uuid, "13900007031").getRemotePwd());
    }

    /** A gateway bound to a new account. */
    private static Gateway gatewayOf(String phone) throws Exception {
        AppHost.register(phone, "pwd");
        return GatewayHost.bindGateway(phone);
    }

    /** Logs in on the gateway Wi-Fi, opens the gateway list and taps the gateway. */
    private static SettingRepeaterActivity openSettings(Gateway g) throws Exception {
        final GridView grid = (GridView) GatewayHost.gatewayList(GatewayHost.logIn(phoneOf(g))).findViewById(R.id.grid_repeater);
        // Two items are expected: the account's one gateway and the add tile. Position 0 is then
        // tapped as the gateway.
        AppHost.waitFor("the gateway tile", () -> grid.getAdapter().getCount() == 2);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        return AppHost.next(SettingRepeaterActivity.class);
    }

    private static String phoneOf(Gateway g) {
        // The owner is "86:" plus the phone, so dropping three characters gives the phone; for
        // example, "86:13900007030" becomes "13900007030".
        return g.owner.substring(3);
    }

    /** Opens the title bar's menu and taps its item. */
    private static void menu(Activity screen, int item) {
        screen.findViewById(R.id.textview_fragment_right_name).performClick();
        // The menu is the latest popup window, and its content view's children are the menu items
        // in order.
        ViewGroup items = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        items.getChildAt(item).performClick();
    }

    /** Taps OK on the confirmation that asks this. */
    private static void confirm(int question) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        // The dialog must ask exactly this question, so an unexpected dialog fails the test rather
        // than being confirmed.
        assertEquals(str(question), String.valueOf(shadowOf(dialog).getMessage()));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static boolean messageShown(String text) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.isShowing() && text.equals(String.valueOf(shadowOf(dialog).getMessage()));
    }

    /** The account's gateways as the cloud's sync answers them. */
    private static JSONArray cloudRemote() throws Exception {
        // Sends a sync with the session token, loadRemote "0", no last sync time and empty local
        // lists, and returns the "remote" array of the cloud's answer.
        return AppHost.reply(Config.X2_URL_SYNCHRONIZE2, "Usertoken=" + AppHost.sessionToken(), "loadRemote", "0",
                "lastsyntime", "", "myremote", "[]", "myscene", "[]", "myrooms", "[]").getJSONArray("remote");
    }

    private static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
