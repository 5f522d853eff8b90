/*
 * Covers adding a gateway from the gateway list's add tile: SmartLink with the Wi-Fi password, the
 * search when the gateway ignores SmartLink, and WPS through the router. Progress is read from the
 * Gateway object's fields (owner, Wi-Fi password, mode flags) and the frames it received, and from
 * the screens, toasts and dialogs the app shows. A gateway that is found and bound leads to the
 * naming step, whose name is passed on to the add-device screen.
 */
package com.torretix.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.ViewGroup;
import android.text.InputType;
import android.widget.EditText;
import android.widget.GridView;

import com.hf.smartlink.android.WifiActivityN;

import com.torretix.main.ui.AddEqumentActivityN;
import com.torretix.main.ui.AddRepeaterStepActivity;
import com.torretix.main.ui.HelpConfigActivity;
import com.torretix.main.ui.SmarkConfigNewActivity;
import com.torretix.main.ui.WpsConfigActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;

import standin.gateway.Frame;
import standin.gateway.Gateway;
import standin.gateway.GatewayStandIn;

/** Jobs 1 and 2: adding a gateway by SmartLink (or the search) and by WPS, then naming it. */
@RunWith(RobolectricTestRunner.class)
public class GatewayAddTest {

    @Test
    public void smartLinkFindsTheGatewayWhichIsBoundSyncedAndNamed() throws Exception {
        AppHost.register("13900007000", "pwd");
        final Gateway g = GatewayHost.newGateway();
        SmarkConfigNewActivity config = openSmartLink("13900007000");
        assertEquals(GatewayStandIn.SSID, AppHost.text(config, R.id.smarkconfig_ssid));
        // With no password typed, start shows only the Wi-Fi password prompt.
        assertEquals(str(R.string.t_wifi_pwd), start(config));

        AppHost.type(config, R.id.smarkconfig_pwd, "wifi-secret");
        start(config);
        // Polls the gateway's owner field, which is set once the app binds it; the owner is "86"
        // joined to the phone with a colon.
        GatewayHost.fastWaitFor("the gateway to be bound", () -> g.owner != null);
        assertEquals("wifi-secret", g.wifiPassword);
        assertEquals("86:13900007000", g.owner);
        AddRepeaterStepActivity step = AppHost.next(AddRepeaterStepActivity.class);
        assertEquals(g.uuid, AppHost.text(step, R.id.repeater_uuid_text));

        step.findViewById(R.id.add_repeater_stepbtn).performClick();
        // The naming step refuses an empty name with a toast before moving on.
        assertEquals(str(R.string.t_pls_inputequname), AppHost.toast());
        AppHost.type(step, R.id.text_repeater_name, "Hall");
        step.findViewById(R.id.add_repeater_stepbtn).performClick();
        assertEquals("Hall", AppHost.started(AddEqumentActivityN.class).getStringExtra("repeaterName"));
    }

    @Test
    public void withoutSmartLinkTheSearchFindsAGatewayOwnedByAnotherAccount() throws Exception {
        AppHost.register("13900007001", "pwd");
        AppHost.register("13900007002", "pwd");
        final Gateway g = GatewayHost.bindGateway("13900007002");
        // The gateway belongs to another account but is back in setup mode and deaf to SmartLink,
        // so only the search can find it.
        g.setupMode = true;
        g.hearsSmartLink = false;
        SmarkConfigNewActivity config = openSmartLink("13900007001");
        config.findViewById(R.id.smarkconfig_help).performClick();
        AppHost.started(HelpConfigActivity.class);

        AppHost.type(config, R.id.smarkconfig_pwd, "wifi-secret");
        start(config);
        AppHost.idle(46);
        // The refusal needs both a received frame of type 0x0307 and a dialog whose message is the
        // not-authorised text followed by the gateway uuid in brackets; the owner stays unchanged.
        GatewayHost.fastWaitFor("the owner's refusal", () -> !g.received(0x0307).isEmpty() && messageShown(
                str(R.string.t_notauth2addgatway) + "(" + g.uuid + ")"));
        assertEquals("86:13900007002", g.owner);

        config.findViewById(R.id.textview_fragment_right_name).performClick();
        ViewGroup items = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The title bar's right button opens a popup whose first item starts the Wi-Fi
        // configuration screen and whose second starts WPS.
        items.getChildAt(0).performClick();
        AppHost.started(WifiActivityN.class);
    }

    @Test
    public void wpsJoinsTheGatewayThroughTheRouterThenItIsBound() throws Exception {
        System.setProperty("torretix.longitude", "116.5");
        System.setProperty("torretix.latitude", "39.25");
        AppHost.register("13900007003", "pwd");
        final Gateway g = GatewayHost.newGateway();
        SmarkConfigNewActivity config = openSmartLink("13900007003");
        config.findViewById(R.id.textview_fragment_right_name).performClick();
        ViewGroup items = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        items.getChildAt(1).performClick();
        WpsConfigActivity wps = AppHost.next(WpsConfigActivity.class);
        wps.findViewById(R.id.smarkconfig_showpwd).performClick();
        // Tapping show-password turns the field into plain text input.
        assertEquals(InputType.TYPE_CLASS_TEXT, ((EditText) wps.findViewById(R.id.smarkconfig_pwd)).getInputType());

        final List<String> router = GatewayHost.lan().wpsCommands;
        // Once the router has been asked about its WPS window, setting wpsPressed lets the gateway
        // join through it.
        GatewayHost.fastWaitFor("the router's WPS window", () -> router.contains("WPS_QY"));
        g.wpsPressed = true;
        GatewayHost.fastWaitFor("the gateway to be bound", () -> g.owner != null);
        // the screen starts itself once, on create (not again on its first resume)
        assertEquals(1, Collections.frequency(router, "WPS_ON"));
        // A LinkedHashSet keeps each command once in first-seen order, so repeated WPS_QY entries
        // collapse and the order WPS_ON, WPS_QY, WPS_OFF is checked.
        assertEquals(Arrays.asList("WPS_ON", "WPS_QY", "WPS_OFF"), new ArrayList<String>(new LinkedHashSet<String>(router)));
        Frame owner = g.received(0x0307).get(0);
        // The coordinates set as system properties arrive scaled by a million as whole numbers:
        // 116.5 gives 116500000 and 39.25 gives 39250000.
        assertEquals(116500000, owner.number(0x0E));
        assertEquals(39250000, owner.number(0x0F));
        assertEquals(g.uuid, AppHost.started(AddRepeaterStepActivity.class).getStringExtra("moduleUUID"));
    }

    private static boolean messageShown(String text) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.isShowing() && text.equals(String.valueOf(shadowOf(dialog).getMessage()));
    }

    /** Logs in on the gateway Wi-Fi and taps the gateway list's add tile. */
    private static SmarkConfigNewActivity openSmartLink(String phone) throws Exception {
        final GridView grid = (GridView) GatewayHost.gatewayList(GatewayHost.logIn(phone)).findViewById(R.id.grid_repeater);
        AppHost.waitFor("the add tile", () -> grid.getAdapter().getCount() > 0);
        // The add tile is the adapter's last item, so its position is count minus one once the
        // adapter has any item.
        int add = grid.getAdapter().getCount() - 1;
        // A real item view from getView is passed so the click handler receives a view, as in a
        // real tap.
        grid.performItemClick(grid.getAdapter().getView(add, null, grid), add, 0);
        return AppHost.next(SmarkConfigNewActivity.class);
    }

    /** Taps start and returns the toast it shows at once, or null. */
    private static String start(SmarkConfigNewActivity config) {
        ShadowToast.reset();
        config.findViewById(R.id.startConfig_btn).performClick();
        AppHost.idle(0);
        // Returns null when the tap raised no toast.
        return ShadowToast.getLatestToast() == null ? null : AppHost.toast();
    }

    private static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
