package com.torretix.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.torretix.main.constant.IRemoteConstant;
import com.torretix.main.dao.ElectricalDaoImpl;
import com.torretix.main.dao.RepearterDaoImpl;
import com.torretix.main.dao.TimingEntityDaoImpl;
import com.torretix.main.ui.AddOrEditTimingActivity;
import com.torretix.main.ui.ChooseSwitchControl1Activity;
import com.torretix.main.ui.TimingListActivity;
import com.torretix.main.util.Config;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import standin.gateway.Frame;
import standin.gateway.Gateway;

/** Timings of a device: the list (switch on/off, delete) and adding one, through the gateway's timer pages and the sync. */
@RunWith(RobolectricTestRunner.class)
public class TimingTest {

    /**
     * Adds a timing from the switch's own menu and checks the save's validation and the timer
     * stored in the gateway's zone. It then switches the timing off and deletes it.
     */
    @Test
    public void timingFromTheSwitchsMenuWithItsActionGoesToTheGatewayAndTheCloudInTheGatewaysZone() throws Exception {
        // TimeZone.setDefault is JVM-wide, so the original zone is saved here and restored in
        // finally for the tests that follow.
        TimeZone phoneZone = TimeZone.getDefault();
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("GMT+8")); // the account's (gateway's) zone
            Gateway gateway = account("13900013001", appliance("sw1", "7", "Switch", new JsonArray()));
            // The phone moves to GMT-10 after the account is set up, so times picked on screen are
            // 18 hours behind the gateway's GMT+8.
            TimeZone.setDefault(TimeZone.getTimeZone("GMT-10"));
            ChooseSwitchControl1Activity control = Robolectric.buildActivity(ChooseSwitchControl1Activity.class,
                    new Intent().putExtra("electricaluuId", "sw1").putExtra("controluuId", "sw1")).setup().get();
            menu(control, R.string.v_timing);
            TimingListActivity list = AppHost.next(TimingListActivity.class);
            list.findViewById(R.id.textview_fragment_right_name).performClick();
            AddOrEditTimingActivity add = AppHost.next(AddOrEditTimingActivity.class);

            // A save with no weekday is refused first, then a save with a weekday but no action;
            // each refusal is a toast.
            assertEquals(str(R.string.t_pls_choiceweek), save(add));
            add.findViewById(R.id.checkbox_week1).performClick(); // Monday, at the default 07:30
            assertEquals(str(R.string.t_pls_choiceaction), save(add));

            chooseSwitchOn(add);

            add.findViewById(R.id.textview_fragment_right_name).performClick();
            AppHost.waitFor("the save", add::isFinishing);
            ListView rows = (ListView) list.findViewById(R.id.device_timing_lv);
            AppHost.waitFor("the new row", () -> rows.getAdapter().getCount() == 1);
            View row = rows.getAdapter().getView(0, null, rows);
            // The row shows the time as picked, in the phone's zone, with the short weekday name
            // of the default locale.
            assertEquals("07:30 " + new DateFormatSymbols().getShortWeekdays()[Calendar.MONDAY],
                    text(row, R.id.list_item_name) + " " + text(row, R.id.list_item_sub_name));
            // 07:30 Monday at GMT-10 is 01:30 Tuesday at the gateway (GMT+8).
            JSONObject stored = cloudTimer(0);
            // With the minute in the high byte and the hour in the low byte, 01:30 encodes as 30
            // << 8 | 1 = 7681, and Tuesday is 16 in the weekday mask.
            assertEquals(30 << 8 | 1, stored.getInt("time"));
            assertEquals(16, stored.getInt("weekday"));
            // A new timing is stored switched on, with a non-empty Z-Wave command for the chosen
            // action.
            assertEquals(1, stored.getInt("valid"));
            assertTrue(stored.getJSONArray("zwavecommand").length() > 0);

            // Switched off, then deleted: each through the timer pages and the sync.
            Object added = rows.getAdapter().getItem(0);
            // The item object is kept so the wait below can see that the list was reloaded with
            // new entities after the switch-off.
            ShadowToast.reset();
            row.findViewById(R.id.list_item_checkbox).performClick();
            // Unlike the share dialogs, these confirm on BUTTON_POSITIVE.
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            assertEquals(str(R.string.v_edit_success), AppHost.nextToast());
            // valid drops to 0 at the cloud, checked right after the success toast.
            assertEquals(0, cloudTimer(0).getInt("valid"));
            AppHost.waitFor("the reloaded row", () -> rows.getAdapter().getItem(0) != added);

            ShadowToast.reset();
            // A fresh row view is taken because the list was reloaded.
            rows.getAdapter().getView(0, null, rows).findViewById(R.id.operator_delte_btn).performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            assertEquals(str(R.string.t_delete_success), AppHost.nextToast());
            AppHost.waitFor("the empty list", () -> rows.getAdapter().getCount() == 0);
            // The deleted timing is gone from the cloud appliance's timer array.
            assertEquals(0, cloudAppliance("sw1").getJSONArray("timer").length());
            // The gateway saw the same three-frame sequence three times, matching the three
            // changes in this test: the save, the switch-off and the delete.
            assertEquals("[0A01, 0B01, 0A03, 0A01, 0B01, 0A03, 0A01, 0B01, 0A03]", kinds(gateway));
        } finally {
            TimeZone.setDefault(phoneZone);
        }
    }

    /**
     * Two timers stored for the gateway's GMT+8 are listed with the phone at GMT-10, which moves
     * both the clock time and the weekday back.
     */
    @Test
    public void listShowsGatewayTimesInThePhonesZoneShiftingTheWeekdays() throws Exception {
        TimeZone phoneZone = TimeZone.getDefault();
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("GMT+8")); // the account's (gateway's) zone
            JsonArray timers = new JsonArray();
            // Weekday 16 is Tuesday; the last argument is valid, so the first timer is on and the
            // second is off.
            timers.add(timer(1, 30, 16, 1));  // 01:30 Tuesday at the gateway
            timers.add(timer(20, 5, 16, 0));  // 20:05 Tuesday
            account("13900013002", appliance("sw1", "7", "Switch", timers));
            TimeZone.setDefault(TimeZone.getTimeZone("GMT-10"));
            ListView rows = (ListView) Robolectric.buildActivity(TimingListActivity.class,
                    new Intent().putExtra("electricaluuId", "sw1")).setup().get().findViewById(R.id.device_timing_lv);
            AppHost.waitFor("the timings", () -> rows.getAdapter().getCount() == 2);
            String[] shown = new String[2];
            for (int i = 0; i < 2; i++) {
                View row = rows.getAdapter().getView(i, null, rows);
                shown[i] = text(row, R.id.list_item_name) + " " + text(row, R.id.list_item_sub_name)
                        + " " + ((CheckBox) row.findViewById(R.id.list_item_checkbox)).isChecked();
            }
            // Sorted because the adapter's order is not asserted. 01:30 Tuesday at +8 is 07:30
            // Monday at -10, checked; 20:05 Tuesday at +8 is 02:05 Tuesday at -10, unchecked.
            // 02:05 sorts first.
            Arrays.sort(shown);
            String[] days = new DateFormatSymbols().getShortWeekdays();
            assertEquals("02:05 " + days[Calendar.TUESDAY] + " false", shown[0]);
            assertEquals("07:30 " + days[Calendar.MONDAY] + " true", shown[1]);
        } finally {
            TimeZone.setDefault(phoneZone);
        }
    }

    /**
     * Runs with a phone zone that is currently on summer time, so the offset used in the
     * conversion includes the daylight hour.
     */
    @Test
    public void timingSavedOnSummerTimeGoesToTheGatewayAtThePickedHourAndIsListedAsPicked() throws Exception {
        TimeZone phoneZone = TimeZone.getDefault();
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("GMT+8")); // the account's (gateway's) zone
            account("13900013007", appliance("sw1", "7", "Switch", new JsonArray()));
            TimeZone summer = TimeZone.getTimeZone("Europe/Paris"); // one of the two is on summer time
            // Paris and Sydney have summer time in opposite halves of the year, so when Paris is
            // not in it, Sydney is.
            if (!summer.inDaylightTime(new Date())) {
                summer = TimeZone.getTimeZone("Australia/Sydney");
            }
            TimeZone.setDefault(summer);
            AddOrEditTimingActivity add = Robolectric.buildActivity(AddOrEditTimingActivity.class,
                    new Intent().putExtra("electricaluuId", "sw1")).setup().get();
            add.findViewById(R.id.checkbox_week1).performClick(); // Monday, at the default 07:30
            chooseSwitchOn(add);
            add.findViewById(R.id.textview_fragment_right_name).performClick();
            AppHost.waitFor("the save", add::isFinishing);
            // 07:30 at +2 is 13:30 at +8, at +11 it is 04:30: Monday either way.
            int hour = 7 - summer.getOffset(System.currentTimeMillis()) / 3600000 + 8;
            assertEquals(30 << 8 | hour, cloudTimer(0).getInt("time"));
            // 32 is Monday; neither conversion crosses midnight.
            assertEquals(32, cloudTimer(0).getInt("weekday"));
            ListView rows = (ListView) Robolectric.buildActivity(TimingListActivity.class,
                    new Intent().putExtra("electricaluuId", "sw1")).setup().get().findViewById(R.id.device_timing_lv);
            AppHost.waitFor("the timing", () -> rows.getAdapter().getCount() == 1);
            View row = rows.getAdapter().getView(0, null, rows);
            // A freshly opened list shows 07:30 Monday again, so the stored time converts back
            // with the same summer offset.
            assertEquals("07:30 " + new DateFormatSymbols().getShortWeekdays()[Calendar.MONDAY],
                    text(row, R.id.list_item_name) + " " + text(row, R.id.list_item_sub_name));
        } finally {
            TimeZone.setDefault(phoneZone);
        }
    }

    /**
     * Checks how the timer list is split into numbered pages for the gateway, and that a list
     * needing four pages is refused without sending anything.
     */
    @Test
    public void timerPagesCarryTheirIndexAndMoreThanThreeAreRefused() throws Exception {
        // 40 timers (37 bytes each) fill two pages of at most ~950 bytes.
        Gateway gateway = account("13900013004", appliance("sw1", "7", "Switch", timers(40)));
        ActivityController<TimingListActivity> first = switchFirstOff();
        assertEquals(str(R.string.v_edit_success), AppHost.nextToast());
        // The first list screen is ended before the second account is created, so only one timing
        // list is open during the second half.
        first.pause().stop().destroy();
        // Four frames are expected; frames 1 and 2 are the two pages whose 0x34 entry lengths are
        // summed below.
        assertEquals("[0A01, 0B01, 0C01, 0A03]", kinds(gateway));
        int sent = 0;
        for (int i = 0; i < 4; i++) {
            Frame f = pages(gateway).get(i);
            // Each frame carries its position, 0 to 3, in the second byte of its 0x1F entry.
            assertEquals(i, f.tlv(0x1F)[1]);
            sent += i == 1 || i == 2 ? f.tlv(0x34).length : 0;
        }
        // Frame 0 holds the sum of the two pages' 0x34 lengths under 0x32, and the page count 2
        // under 0x33.
        assertEquals(sent, pages(gateway).get(0).number(0x32));
        assertEquals(2, pages(gateway).get(0).number(0x33));

        // 100 timers would take four pages: refused before anything is sent, the change not synced.
        gateway = account("13900013005", appliance("sw1", "7", "Switch", timers(100)));
        // 100 timers at 37 bytes each are 3700 bytes, which needs four pages of at most about 950;
        // the refusal shows the message kept for code 10018.
        switchFirstOff();
        assertEquals(IRemoteConstant.getErrorCodeMsg("10018"), AppHost.nextToast());
        assertEquals("[]", kinds(gateway));
        assertEquals(1, cloudTimer(0).getInt("valid"));
    }

    /**
     * Adding a timing when the gateway already holds 100 is refused with the 10018 message, and
     * the phone's store keeps exactly the 100 synced ones.
     */
    @Test
    public void aTimingTheGatewayCannotTakeIsNotKeptOnThePhone() throws Exception {
        account("13900013006", appliance("sw1", "7", "Switch", timers(100)));
        AddOrEditTimingActivity add = Robolectric.buildActivity(AddOrEditTimingActivity.class,
                new Intent().putExtra("electricaluuId", "sw1")).setup().get();
        add.findViewById(R.id.checkbox_week1).performClick();
        chooseSwitchOn(add);
        assertEquals(IRemoteConstant.getErrorCodeMsg("10018"), save(add));
        // Idles so any write queued by the refused save has run before the count is read.
        AppHost.idle(1);
        assertEquals(100, TimingEntityDaoImpl.getInstance().findListByelectricaluuId("sw1", "13900013006").size());
    }

    /** n timers at 07:00, 07:01 ... on Mondays. */
    static JsonArray timers(int n) {
        // Minutes run i % 60, so past 60 timers the times repeat: timers(100) has two timers at
        // each minute from 07:00 to 07:39. All are on Mondays (32) and switched on.
        JsonArray timers = new JsonArray();
        for (int i = 0; i < n; i++) {
            timers.add(timer(7, i % 60, 32, 1));
        }
        return timers;
    }

    /** Opens the timing list of "sw1" and switches its first timing off (confirmed). */
    static ActivityController<TimingListActivity> switchFirstOff() throws Exception {
        // setup() takes the screen through create, start and resume; the controller is returned so
        // a caller can end the screen later.
        ActivityController<TimingListActivity> list = Robolectric.buildActivity(TimingListActivity.class,
                new Intent().putExtra("electricaluuId", "sw1")).setup();
        ListView rows = (ListView) list.get().findViewById(R.id.device_timing_lv);
        // Waits for at least one row; the first row's checkbox is then tapped and the dialog's
        // positive button confirms.
        AppHost.waitFor("the timings", () -> rows.getAdapter().getCount() > 0);
        // Toasts are reset before the tap so the caller's nextToast reads the answer to this
        // change.
        ShadowToast.reset();
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.list_item_checkbox).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return list;
    }

    /** Taps the title's menu button and the popup's item with this title. */
    static void menu(android.app.Activity screen, int title) {
        screen.findViewById(R.id.textview_fragment_right_name).performClick();
        // Each popup item is taken as a ViewGroup whose second child is its title TextView; an
        // AssertionError is thrown when no title matches.
        ViewGroup items = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < items.getChildCount(); i++) {
            ViewGroup item = (ViewGroup) items.getChildAt(i);
            if (str(title).equals(((TextView) item.getChildAt(1)).getText().toString())) {
                item.performClick();
                return;
            }
        }
        throw new AssertionError("no menu item " + str(title));
    }

    /** cmd and sub of each frame the gateway received but the idle connections' init frames, e.g. "0A01". */
    static String kinds(Gateway gateway) {
        List<String> kinds = new ArrayList<String>();
        for (Frame f : pages(gateway)) {
            // Printed as zero-padded four-digit upper-case hex, as in 0A01.
            kinds.add(String.format("%04X", f.kind()));
        }
        return kinds.toString();
    }

    /**
     * Keeps the received frames in arrival order, leaving out those of kind 0.
     */
    static List<Frame> pages(Gateway gateway) {
        List<Frame> frames = new ArrayList<Frame>();
        for (Frame f : gateway.received) {
            if (f.kind() != 0) {
                frames.add(f);
            }
        }
        return frames;
    }

    /** The appliance as the cloud keeps it in the account's myremote. */
    static JSONObject cloudAppliance(String id) throws Exception {
        // A sync with empty lists, loadRemote 0 and the app's current session reads back what the
        // cloud holds; the first remote in the reply is the one gateway that account uploads.
        JSONObject reply = AppHost.reply(Config.X2_URL_SYNCHRONIZE2, "Usertoken=" + AppHost.sessionToken(),
                "myremote", "[]", "myscene", "[]", "myrooms", "[]", "loadRemote", "0", "lastsyntime", "", "xxxtag", "test");
        JSONArray appliances = reply.getJSONArray("remote").getJSONObject(0).getJSONArray("appliancelist");
        for (int i = 0; i < appliances.length(); i++) {
            if (id.equals(appliances.getJSONObject(i).getString("applianceid"))) {
                return appliances.getJSONObject(i);
            }
        }
        throw new AssertionError("no appliance " + id + " at the cloud");
    }

    /**
     * Timer i of sw1 as the cloud keeps it now, fetched again on each call.
     */
    private static JSONObject cloudTimer(int i) throws Exception {
        return cloudAppliance("sw1").getJSONArray("timer").getJSONObject(i);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** A timer as the cloud keeps it: run time at the gateway (minute high byte, hour low byte), weekday mask (64 Sunday .. 1 Saturday). */
    static JsonObject timer(int hour, int minute, int weekday, int valid) {
        // Every timer built here has the same action: a switch-on description and a three-byte
        // Z-Wave command, with no infrared code.
        JsonObject t = new JsonObject();
        t.addProperty("description", "Switch on");
        t.addProperty("weekday", weekday);
        t.addProperty("valid", valid);
        // For example, 07:30 gives 30 << 8 | 7 = 7687.
        t.addProperty("time", minute << 8 | hour);
        t.add("infraredcode", new JsonArray());
        JsonArray command = new JsonArray();
        for (int b : new int[] { 0x25, 1, 0xFF }) {
            command.add(b);
        }
        t.add("zwavecommand", command);
        return t;
    }

    /** Opens the action picker from the timing screen and hands back "switch on". */
    private static void chooseSwitchOn(AddOrEditTimingActivity add) throws Exception {
        // The picker opens as a separate screen; its confirmed choice is expected to write a
        // non-empty tip on the timing screen, which the wait checks.
        add.findViewById(R.id.choice_opt_btn).performClick();
        ChooseSwitchControl1Activity action = AppHost.next(ChooseSwitchControl1Activity.class);
        action.findViewById(R.id.onoff_checkbox).performClick();
        action.findViewById(R.id.textview_fragment_right_name).performClick();
        AppHost.waitFor("the action", () -> AppHost.text(add, R.id.textview_opt_tip).length() > 0);
    }

    private static String save(AddOrEditTimingActivity add) throws Exception {
        // Toasts are reset so the toast read after the tap answers this save; nextToast waits for
        // it.
        ShadowToast.reset();
        add.findViewById(R.id.textview_fragment_right_name).performClick();
        return AppHost.nextToast();
    }

    static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Logs a new account in with one gateway (on the phone's Wi-Fi) holding these appliances. */
    static Gateway account(String phone, JsonObject... list) throws Exception {
        // Every account uses the password pwd, which the raw login below repeats.
        AppHost.register(phone, "pwd");
        Gateway gateway = GatewayHost.bindGateway(phone);
        JsonArray appliances = new JsonArray();
        for (JsonObject a : list) {
            appliances.add(a);
        }
        // The gateway's zone is sent as GMT+8, matching the default zone the tests set before
        // calling this.
        JsonObject zone = new JsonObject();
        zone.addProperty("zoneid", "8");
        zone.addProperty("zonetext", "GMT+8");
        JsonObject remote = new JsonObject();
        remote.addProperty("deviceid", gateway.uuid);
        remote.addProperty("phonenumber", phone);
        remote.addProperty("name", "Gateway");
        remote.addProperty("countrycode", "86");
        remote.add("timezone", zone);
        remote.add("appliancelist", appliances);
        JsonArray myremote = new JsonArray();
        myremote.add(remote);
        // The devices reach the cloud under a session of the test's own, then the app logs in and syncs them.
        HttpURLConnection login = (HttpURLConnection) new URL(Config.X2_URL_PHONE_LOGIN_IN).openConnection();
        // setDoOutput makes the login a POST, and reading the Set-Cookie header sends it; the
        // cookie's name=value part becomes the session of the sync below.
        login.setDoOutput(true);
        login.getOutputStream().write(("phonenumber=" + phone + "&countrycode=86&password=pwd&language=en_US").getBytes("UTF-8"));
        // loadRemote 1 with the built myremote uploads the gateway and its appliances; resultCode
        // 0 means the cloud took them.
        assertEquals(0, AppHost.reply(Config.X2_URL_SYNCHRONIZE2, login.getHeaderField("Set-Cookie").split(";")[0],
                "myremote", myremote.toString(), "myscene", "[]", "myrooms", "[]", "loadRemote", "1",
                "lastupdatetime", "", "lastsyntime", "", "xxxtag", "test").getInt("resultCode"));
        // Only now does the app log in, so its own sync brings down what was uploaded.
        GatewayHost.logIn(phone);
        // the screens read the gateway and the devices once, when they open
        AppHost.waitFor("the synced gateway and devices", () -> {
            for (JsonObject a : list) {
                // The wait ends once each given appliance is found for this phone and the gateway
                // is stored as a non-empty repeater.
                if (ElectricalDaoImpl.getInstance().findElectricalByUuId(a.get("applianceid").getAsString(), phone).isEmpty()) {
                    return false;
                }
            }
            return !RepearterDaoImpl.getInstance().findRepeaterByUUid(gateway.uuid, phone).isEmptyRepeater();
        });
        return gateway;
    }

    /** A Z-Wave appliance (infrared for the types TV, STB, AC) with these timers. */
    static JsonObject appliance(String id, String type, String name, JsonArray timers) {
        JsonObject a = new JsonObject();
        a.addProperty("applianceid", id);
        a.addProperty("devicetype", type);
        // A devicetype of TV, STB or AC makes the appliance infrared; any other type makes it
        // Z-Wave.
        a.addProperty("majortype", type.matches("TV|STB|AC") ? "infrared" : "zWave");
        a.addProperty("name", name);
        // The mask keeps the node id in 0 to 127, whatever the id's hash.
        a.addProperty("nuid", id.hashCode() & 0x7F);
        a.addProperty("codeid", "");
        a.add("codelibery", new JsonArray());
        a.add("associationscenelist", new JsonArray());
        a.add("timer", timers);
        return a;
    }
}
