package com.torretix.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.torretix.main.dao.AssoScenceItemDaoImpl;
import com.torretix.main.domain.AssoScenceItemEntity;
import com.torretix.main.domain.SceneItemEntity;
import com.torretix.main.ui.AddOrEditLinkage1Activity;
import com.torretix.main.ui.AssoEqumentChoiceActivity;
import com.torretix.main.ui.ChooseScoketControlActivity;
import com.torretix.main.ui.ChooseSwitchControl1Activity;
import com.torretix.main.ui.SelectTimeRangeLinkageActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.gateway.Gateway;

/** Linkages of a trigger device: per channel, the actions run when it turns on and off. */
@RunWith(RobolectricTestRunner.class)
public class LinkageTest {

    @Test
    public void linkageFromTheSwitchsMenuWithAnActionPickedOnTheSocketLightsTheLinkageIcon() throws Exception {
        // The account holds a switch "sw1" and a socket "so1", neither with linkages, so the
        // picker later lists exactly one device: the socket, with the trigger left out.
        Gateway gateway = TimingTest.account("13900013051", TimingTest.appliance("sw1", "7", "Switch", new JsonArray()),
                TimingTest.appliance("so1", "11", "Socket", new JsonArray()));
        ChooseSwitchControl1Activity control = openSwitch(gateway);
        // With no linkages the switch shows the gray icon; after saving, a fresh screen must show
        // icon_linkage_f, which is how the test sees that the linkage was kept.
        assertEquals(R.drawable.icon_linkage_gray, linkageIcon(control));
        TimingTest.menu(control, R.string.v_linkage);
        AddOrEditLinkage1Activity screen = AppHost.next(AddOrEditLinkage1Activity.class);

        // btn_addopen1 adds to the first channel's "on" list; the row it fills shows in the action
        // screen's extra below.
        screen.findViewById(R.id.btn_addopen1).performClick();
        AssoEqumentChoiceActivity picker = AppHost.next(AssoEqumentChoiceActivity.class);
        ListView devices = (ListView) picker.findViewById(R.id.equment_list_em);
        // The test waits for the count instead of reading it once, so a list that fills after the
        // screen opens still passes.
        AppHost.waitFor("the devices but the trigger", () -> devices.getAdapter().getCount() == 1);
        devices.performItemClick(null, 0, 0);
        // Picking a device finishes the switch's control screen, which is why the icon is later
        // read from a newly built one rather than from control.
        assertTrue(control.isFinishing());
        ChooseScoketControlActivity action = AppHost.next(ChooseScoketControlActivity.class);
        // The action screen carries its target row as "channel_state": "0_1" is channel 0's "on"
        // list, matching the channelid 0 and status 255 asserted at the end.
        assertEquals("0_1", action.getIntent().getStringExtra("linkage"));
        // Tick the socket's on/off box, then confirm with the title bar's right button, which
        // hands the action back to the editor's "on" list.
        action.findViewById(R.id.onoff_checkbox).performClick();
        action.findViewById(R.id.textview_fragment_right_name).performClick();
        AppHost.waitFor("the action in the \"on\" list", () -> ((ListView) screen.findViewById(R.id.listview_open1)).getCount() == 1);

        // The cloud reads below depend on the save and its sync being done, so the test waits for
        // the editor to finish first.
        screen.findViewById(R.id.textview_fragment_right_name).performClick();
        AppHost.waitFor("the save and sync", screen::isFinishing);
        assertEquals(R.drawable.icon_linkage_f, linkageIcon(openSwitch(gateway)));
        // Exactly one group is expected: channel 0, status 255, with its first command on so1.
        JSONArray groups = TimingTest.cloudAppliance("sw1").getJSONArray("associationscenelist");
        assertEquals(1, groups.length());
        assertEquals(0, groups.getJSONObject(0).getInt("channelid"));
        assertEquals(255, groups.getJSONObject(0).getInt("status"));
        assertEquals("so1", groups.getJSONObject(0).getJSONArray("commandlist").getJSONObject(0).getString("applianceid"));
    }

    /**
     * Builds the control screen anew, with sw1 as both the appliance and the control and the
     * gateway given by its uuid.
     */
    private static ChooseSwitchControl1Activity openSwitch(Gateway gateway) {
        return Robolectric.buildActivity(ChooseSwitchControl1Activity.class, new Intent().putExtra("electricaluuId", "sw1")
                .putExtra("controluuId", "sw1").putExtra("repeateruuId", gateway.uuid)).setup().get();
    }

    /**
     * Compares the drawable resource the icon's background was created from, so the check is on
     * resource ids rather than images.
     */
    private static int linkageIcon(ChooseSwitchControl1Activity control) {
        return shadowOf(control.findViewById(R.id.imageview_linkage).getBackground()).getCreatedFromResId();
    }

    @Test
    public void twoGangRowsGoToTheirChannelAndStateAndKeepThemWithATimeWindowThroughTheSync() throws Exception {
        // Two groups are stored: channel 1 with status 255 and channel 2 with status 0, both
        // acting on so1.
        JsonObject trigger = TimingTest.appliance("sw2", "8", "Two-gang", new JsonArray());
        JsonArray linkages = new JsonArray();
        linkages.add(linkage(1, 255, "Socket on"));
        linkages.add(linkage(2, 0, "Socket off"));
        trigger.add("associationscenelist", linkages);
        Gateway gateway = TimingTest.account("13900013050", trigger, TimingTest.appliance("so1", "11", "Socket", new JsonArray()));

        AddOrEditLinkage1Activity screen = Robolectric.buildActivity(AddOrEditLinkage1Activity.class, new Intent()
                .putExtra("electricaluuId", "sw2").putExtra("repeateruuId", gateway.uuid)).setup().get();
        // Status 255 lands in the channel's open list and status 0 in its close list; the two
        // empty lists pin that each group went to the right channel and state.
        assertEquals("[Socket on]", descriptions(screen, R.id.listview_open1));
        assertEquals("[Socket off]", descriptions(screen, R.id.listview_close2));
        assertEquals("[]", descriptions(screen, R.id.listview_close1));
        assertEquals("[]", descriptions(screen, R.id.listview_open2));

        // Adding to channel 2's "off" list asks the picker for "2_0", without the trigger itself.
        screen.findViewById(R.id.btn_addclose2).performClick();
        // Only the sent intent is checked; the picker itself does not run in this test.
        Intent pick = AppHost.started(AssoEqumentChoiceActivity.class);
        assertEquals("2_0", pick.getStringExtra("linkage"));
        assertEquals("sw2", pick.getStringExtra("electricaluuId"));

        // A time window for channel 2's "off" row replaces that row.
        ListView close2 = (ListView) screen.findViewById(R.id.listview_close2);
        // Tapping the row's view, taken from the adapter, opens the time-window screen for that
        // row.
        close2.getAdapter().getView(0, null, close2).performClick();
        SelectTimeRangeLinkageActivity window = AppHost.next(SelectTimeRangeLinkageActivity.class);
        // One weekday box is ticked and no times are changed; the row later reads 00:00-23:59.
        window.findViewById(R.id.checkbox_week1).performClick();
        window.findViewById(R.id.textview_fragment_right_name).performClick();
        // Confirming raises a dialog, and its positive button must be pressed before the window
        // reaches the editor.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.waitFor("the window on the row", () -> descriptions(screen, R.id.listview_close2).contains("00:00-23:59"));
        // Channel 1's open list is unchanged, so only the tapped row took the window.
        assertEquals("[Socket on]", descriptions(screen, R.id.listview_open1));

        screen.findViewById(R.id.textview_fragment_right_name).performClick();
        AppHost.waitFor("the save and sync", screen::isFinishing);
        assertEquals(TimingTest.str(R.string.v_savesuccess), AppHost.toast());

        // The cloud keeps the rows as sent: channel and trigger state, the window in the description.
        JSONArray stored = TimingTest.cloudAppliance("sw2").getJSONArray("associationscenelist");
        // Groups are expected in the given order, channel 1 then 2, and each command's deviceid
        // must now be the gateway's uuid, though the seeded commands had an empty one.
        assertEquals(2, stored.length());
        List<String> groups = new ArrayList<String>();
        for (int i = 0; i < stored.length(); i++) {
            JSONObject group = stored.getJSONObject(i);
            JSONObject command = group.getJSONArray("commandlist").getJSONObject(0);
            assertEquals(gateway.uuid, command.getString("deviceid"));
            groups.add(group.getInt("channelid") + "/" + group.getInt("status") + " " + command.getString("description"));
        }
        assertEquals("1/255 Socket on", groups.get(0));
        // Between "Socket off " and the window the description holds text the test does not pin,
        // so only its start and end are checked.
        assertTrue(groups.get(1), groups.get(1).startsWith("2/0 Socket off ") && groups.get(1).endsWith(" 00:00-23:59"));

        // ... and the app's own rows after the sync still say so.
        List<String> rows = new ArrayList<String>();
        // Local rows for sw2 and this account, each turned into "channel/status target" and sorted
        // so the DAO's order does not matter.
        for (AssoScenceItemEntity row : AssoScenceItemDaoImpl.getInstance().findAssoScenceItemEntity("sw2", "13900013050")) {
            rows.add(row.getChannelid() + "/" + row.getStatus() + " " + row.getElectricaluuId());
        }
        Collections.sort(rows);
        assertEquals("[1/255 so1, 2/0 so1]", rows.toString());
    }

    /** One stored linkage group with one command on the socket "so1". */
    private static JsonObject linkage(int channel, int status, String description) {
        // The command targets so1 with an empty deviceid, no delay, index 0 and no infrared code.
        JsonObject command = new JsonObject();
        command.addProperty("applianceid", "so1");
        command.addProperty("deviceid", "");
        command.addProperty("description", description);
        command.addProperty("delay", 0);
        command.addProperty("index", 0);
        command.add("infraredcode", new JsonArray());
        JsonArray z = new JsonArray();
        z.add(0x25);
        z.add(1);
        // The third value follows the status: 0 when status is 0, 0xFF for any other, so
        // linkage(1, 255, ...) gets 0xFF and linkage(2, 0, ...) gets 0.
        z.add(status == 0 ? 0 : 0xFF);
        command.add("zwavecommand", z);
        JsonArray commands = new JsonArray();
        commands.add(command);
        JsonObject group = new JsonObject();
        group.addProperty("channelid", channel);
        group.addProperty("status", status);
        group.add("commandlist", commands);
        return group;
    }

    /**
     * Joins each item's getElecOpeator text as "[a, b]"; an empty list gives "[]", and contains
     * checks can find a window inside any row.
     */
    private static String descriptions(AddOrEditLinkage1Activity screen, int list) {
        ListView view = (ListView) screen.findViewById(list);
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            texts.add(((SceneItemEntity) view.getAdapter().getItem(i)).getElecOpeator());
        }
        return texts.toString();
    }
}
