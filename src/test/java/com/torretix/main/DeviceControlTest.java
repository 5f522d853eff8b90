/*
 * Runs the device control screens end to end under Robolectric. Each test registers an account
 * with the test application's cloud, binds a gateway, uploads the gateway's appliance list through
 * the synchronize endpoint, and logs in. It then opens a control screen with the extras the home
 * screen passes and checks what reaches the gateway's nodes or infrared log, what the screen
 * shows, and what the cloud and local DAOs hold. Results arrive on background threads, so helpers
 * poll with waitFor instead of sleeping. The static lastToggle is shared by every toggle call so
 * that taps stay spaced apart.
 */
package com.torretix.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.torretix.main.bus.AddSceneEvent;
import com.torretix.main.dao.AppliancestatusDaoImpl;
import com.torretix.main.dao.ElectricalDaoImpl;
import com.torretix.main.dao.RepearterDaoImpl;
import com.torretix.main.dao.SceneEntityDaoImpl;
import com.torretix.main.domain.Electrical;
import com.torretix.main.domain.SceneEntity;
import com.torretix.main.domain.SceneItemEntity;
import com.torretix.main.ui.AddOrEditLinkage1Activity;
import com.torretix.main.ui.ChooseAirControlActivity;
import com.torretix.main.ui.ChooseAlarmControlActivity;
import com.torretix.main.ui.ChooseSTBControlActivity;
import com.torretix.main.ui.ChooseWatermeterControlActivity;
import com.torretix.main.ui.ChooseSosAlarmControlActivity;
import com.torretix.main.ui.ChooseThermostatControlActivity;
import com.torretix.main.ui.ChooseMacArmControlActivity;
import com.torretix.main.ui.ChooseWinCurtainControlActivity;
import com.torretix.main.ui.ChooseSwitchControl3Activity;
import com.torretix.main.ui.ChooseScoketControlActivity;
import com.torretix.main.ui.ChooseSwitchControl1Activity;
import com.torretix.main.ui.ChooseSwitchControl2Activity;
import com.torretix.main.ui.ChooseTVControlActivity;
import com.torretix.main.ui.ChooseZwareControlActivity;
import com.torretix.main.ui.EditEqumentNameActivity;
import com.torretix.main.ui.TimingListActivity;
import com.torretix.main.util.Config;
import com.torretix.main.util.EncryptPassword;
import com.torretix.main.util.SharedPreferencesUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import standin.gateway.Gateway;

/** The control screens of infrared and Z-Wave devices, against the cloud and gateway stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class DeviceControlTest {

    /**
     * Gives the account a gateway with these devices (rows "id,devicetype,majortype,nuid[,codeid]"),
     * puts the phone on the gateway's Wi-Fi or not, and logs in.
     */
    static Gateway account(String phone, boolean onGatewayWifi, String... devices) throws Exception {
        // gateway() must run first because devices() needs the bound gateway's uuid.
        return devices(gateway(phone), phone, onGatewayWifi, devices);
    }

    /** A new account with a gateway bound to it. */
    static Gateway gateway(String phone) throws Exception {
        // The account must exist before a gateway can be bound to its phone number.
        AppHost.register(phone, "pwd");
        return GatewayHost.bindGateway(phone);
    }

    static Gateway devices(Gateway gateway, String phone, boolean onGatewayWifi, String... devices) throws Exception {
        // The phone joins the gateway's Wi-Fi before login, so the app connects to it locally.
        // Tests that pass false reach the gateway through the cloud.
        if (onGatewayWifi) {
            GatewayHost.onGatewayWifi();
        }
        StringBuilder list = new StringBuilder();
        for (String device : devices) {
            // The appended comma and the -1 limit keep a trailing empty field. "sw1,7,zWave,5"
            // gives ["sw1","7","zWave","5",""], so d[4] is the empty codeid instead of an
            // out-of-bounds index. A non-numeric nuid makes parseInt throw.
            String[] d = (device + ",").split(",", -1);
            // Each appliance's name is its id. The separator is added only once the list already
            // holds an object.
            list.append(list.length() == 0 ? "" : ",").append(new JSONObject().put("applianceid", d[0]).put("name", d[0])
                    .put("devicetype", d[1]).put("majortype", d[2]).put("nuid", Integer.parseInt(d[3])).put("codeid", d[4]));
        }
        String remote = "[{\"deviceid\":\"" + gateway.uuid + "\",\"phonenumber\":\"" + phone + "\",\"name\":\"Home\","
                + "\"countrycode\":\"86\",\"timezone\":{\"zoneid\":\"8\",\"zonetext\":\"GMT+8\"},\"appliancelist\":[" + list + "]}]";
        // Uploads the single-gateway list to the cloud under the account's session cookie with
        // empty scenes and rooms. This way the devices exist at the cloud before the app logs in.
        AppHost.reply(Config.X2_URL_SYNCHRONIZE2, session(phone), "loadRemote", "1", "myremote", remote, "myscene", "[]",
                "myrooms", "[]", "lastsyntime", "", "lastupdatetime", "", "xxxtag", "test");
        AppHost.logIn(AppHost.loginScreen(), phone, "pwd");
        AppHost.idle(2); // the main screen reconnects the gateways (InitRepeaterServiceEvent) 1.5 s after it opens
        if (onGatewayWifi) {
            // 1.5 s after it opens, the main screen has the app set up its gateway connections anew
            // (closing those open); a command sent meanwhile would lose its connection
            waitFor("the app's gateway connections", new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // Scans the Robolectric log for the line the app writes once it has rebuilt
                    // its gateway connections. The match is on the prefix because the line ends
                    // with a count.
                    for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
                        if (item.msg.startsWith("initRepeatorService>size>")) {
                            return true;
                        }
                    }
                    return false;
                }
            });
        }
        return gateway;
    }

    /** A session cookie of the account, from a login over HTTP. */
    static String session(String phone) throws Exception {
        // Logs in over plain HTTP with a form-encoded body. The cookie's name=value is the part of
        // Set-Cookie before the first ';'.
        HttpURLConnection c = (HttpURLConnection) new URL(Config.X2_URL_PHONE_LOGIN_IN).openConnection();
        c.setDoOutput(true);
        OutputStream out = c.getOutputStream();
        out.write(("phonenumber=" + phone + "&countrycode=86&password=pwd&language=en_US").getBytes("UTF-8"));
        out.close();
        return c.getHeaderField("Set-Cookie").split(";")[0];
    }

    /** Opens the device's control screen with the extras the home screen gives it. */
    static <T extends Activity> T open(Class<T> screen, String electricaluuId, String sceneFlag) {
        return screen(screen, electricaluuId, sceneFlag).get();
    }

    static <T extends Activity> ActivityController<T> screen(Class<T> screen, String electricaluuId, String sceneFlag) {
        // The device must already be stored for the logged-in user, because its control and
        // repeater uuids come from that record.
        Electrical device = ElectricalDaoImpl.getInstance().findElectricalByUuId(electricaluuId, SharedPreferencesUtils.getInstance().getUserName());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("electricaluuId", electricaluuId)
                .putExtra("controluuId", device.getControluuId()).putExtra("repeateruuId", device.getRepeateruuId())
                .putExtra("sceneFlag", sceneFlag);
        // setup() runs create, start and resume, and the activity then receives window focus as it
        // would on a device.
        return Robolectric.buildActivity(screen, intent).setup().windowFocusChanged(true);
    }

    static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        AppHost.waitFor(what, condition);
    }

    /** Waits until the gateway's node holds this command (TLV 0x46). */
    static void assertNode(final Gateway gateway, final int nuid, int... command) throws Exception {
        // Each int is narrowed to a byte, so 0xFF becomes -1 as the gateway stores it. While the
        // node has no entry, the comparison stays false and polling continues.
        final byte[] expected = new byte[command.length];
        for (int i = 0; i < command.length; i++) {
            expected[i] = (byte) command[i];
        }
        waitFor("node " + nuid + " to get the command", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return java.util.Arrays.equals(expected, gateway.nodes.get(nuid));
            }
        });
    }

    /**
     * Starts at 0, so the first toggle in the run does not wait. It is static, so the spacing also
     * holds across tests.
     */
    private static long lastToggle;

    /** Taps the on/off box, as a user does: not within the 0.8 s in which the switch screens undo a double tap. */
    static void toggle(Activity screen, int box) throws Exception {
        waitFor("the double-tap guard to pass", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // More than 800 ms must pass since the previous tap, e.g. a tap at 1000 ms allows
                // the next one only after 1800 ms.
                return System.currentTimeMillis() - lastToggle > 800;
            }
        });
        screen.findViewById(box).performClick();
        // The time is recorded after the click, so the next tap is spaced from this one.
        lastToggle = System.currentTimeMillis();
    }

    /** Waits until the screen's device picture is this one. */
    static void assertShows(final Activity screen, final int picture) throws Exception {
        waitFor("the screen to show its device's state", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Compares the resource id the background drawable was created from. The picture
                // changes only once the device's state arrives, hence the polling.
                return shadowOf(screen.findViewById(R.id.relativeLayout_opt_main).getBackground()).getCreatedFromResId() == picture;
            }
        });
    }

    static void waitForInfrared(final Gateway gateway, final int count) throws Exception {
        waitFor(count + " infrared codes", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The count must match exactly, so extra codes make the wait time out too.
                return gateway.infrared.size() == count;
            }
        });
    }

    /** Opens the screen's title menu and taps its item with this icon. */
    static void menu(Activity screen, int icon) {
        screen.findViewById(R.id.textview_fragment_right_name).performClick();
        // The title tap opens a popup whose content is one row of cells. Each cell's first child
        // is an ImageView, and the cell is found by its icon's resource id.
        ViewGroup row = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < row.getChildCount(); i++) {
            View cell = row.getChildAt(i);
            android.widget.ImageView image = (android.widget.ImageView) ((ViewGroup) cell).getChildAt(0);
            if (shadowOf(image.getDrawable()).getCreatedFromResId() == icon) {
                cell.performClick();
                return;
            }
        }
        throw new AssertionError("no menu item with icon " + icon);
    }

    static void confirm() throws Exception {
        // A one-element array lets the anonymous Callable hand the dialog back, because the local
        // must be final.
        final AlertDialog[] dialog = new AlertDialog[1];
        waitFor("a dialog", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                dialog[0] = ShadowAlertDialog.getLatestAlertDialog();
                // The latest dialog can be null or an earlier one that is already dismissed, so it
                // must also be showing.
                return dialog[0] != null && dialog[0].isShowing();
            }
        });
        dialog[0].getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void infraredRemotesFetchTheirCodeSetThenEachKeyReachesTheGateway() throws Exception {
        // Three infrared devices on node 0, each with its own code set id.
        final Gateway gateway = account("13900012001", true, "tv1,TV,infrared,0,tv-1-1", "stb1,STB,infrared,0,stb-1-1",
                "ac1,AC,infrared,0,ac-1-1");
        ChooseTVControlActivity tv = open(ChooseTVControlActivity.class, "tv1", null);
        waitFor("the TV's code set", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ElectricalDaoImpl.getInstance().findElectricalByUuId("tv1", "13900012001").getControlCodeArray().length() > 2;
            }
        });
        // the TV's last key (down) and the set-top box's (home) read the code set furthest in
        tv.findViewById(R.id.imageButton_bottom).performClick();
        // The infrared log grows by one per key across the test, giving the counts 1, 2 and 3.
        waitForInfrared(gateway, 1);

        ChooseSTBControlActivity stb = open(ChooseSTBControlActivity.class, "stb1", null);
        // The idle gives the set-top box screen time to load its code set before the key is
        // pressed.
        AppHost.idle(1);
        stb.findViewById(R.id.textview_home_).performClick();
        waitForInfrared(gateway, 2);

        ActivityController<ChooseAirControlActivity> airScreen = screen(ChooseAirControlActivity.class, "ac1", null);
        ChooseAirControlActivity air = airScreen.get();
        AppHost.idle(1);
        // With the power off, the mode control only toasts, so the count stays at 2 until the
        // toggle.
        air.findViewById(R.id.relativeLayout_top1).performClick();
        assertEquals(str(R.string.v_air_notopen), AppHost.toast());
        toggle(air, R.id.onoff_checkbox);
        waitForInfrared(gateway, 3);
        // Tapping the temperature text asks for the room temperature, and the text is polled until
        // it contains 26.
        air.findViewById(R.id.class_template_txt).performClick();
        final Activity screen = air;
        waitFor("the room temperature", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppHost.text(screen, R.id.class_template_txt).contains("26");
            }
        });
        // the air conditioner keeps its state: open again, it is on
        airScreen.pause().stop().destroy();
        assertTrue(((CheckBox) open(ChooseAirControlActivity.class, "ac1", null).findViewById(R.id.onoff_checkbox)).isChecked());
    }

    @Test
    public void zwaveSwitchesAndLockReachTheGatewayAndShowItsState() throws Exception {
        // Device types 7, 8 and 5 select the screens, and nodes 5, 6 and 8 are where assertNode
        // reads each command.
        Gateway gateway = account("13900012002", true, "sw1,7,zWave,5", "sw2,8,zWave,6", "lock,5,zWave,8");
        final ChooseSwitchControl1Activity sw1 = open(ChooseSwitchControl1Activity.class, "sw1", null);
        // Before the toggle the picture is the closed one. After the command reaches node 5, it
        // switches to open.
        assertShows(sw1, R.drawable.switch1_close);
        toggle(sw1, R.id.onoff_checkbox);
        assertNode(gateway, 5, 0x25, 0x01, 0xFF);
        assertShows(sw1, R.drawable.switch1_open);

        ChooseSwitchControl2Activity sw2 = open(ChooseSwitchControl2Activity.class, "sw2", null);
        toggle(sw2, R.id.onoff_checkbox2);
        // The second gang's command ends with the same three bytes as the single switch's, after a
        // longer prefix. The third gang in the next test differs only in the fourth byte.
        assertNode(gateway, 6, 0x60, 0x0D, 0x00, 0x02, 0x25, 0x01, 0xFF);

        ChooseZwareControlActivity lock = open(ChooseZwareControlActivity.class, "lock", null);
        assertShows(lock, R.drawable.lock_close);
        toggle(lock, R.id.onoff_checkbox);
        assertNode(gateway, 8, 0x62, 0x01, 0x01);
        assertShows(lock, R.drawable.lock_open);
    }

    @Test
    public void eachZwaveTypeSendsItsOwnCommand() throws Exception {
        Gateway gateway = account("13900012006", true, "socket,11,zWave,9", "sw3,9,zWave,10", "curtain,13,zWave,11",
                "valve,12,zWave,12", "thermo,14,zWave,13");
        // Each toggle first waits for the 0.8 s guard, so the five taps are spaced even though the
        // screens differ.
        toggle(open(ChooseScoketControlActivity.class, "socket", null), R.id.onoff_checkbox);
        assertNode(gateway, 9, 0x25, 0x01, 0xFF);
        toggle(open(ChooseSwitchControl3Activity.class, "sw3", null), R.id.onoff_checkbox3);
        assertNode(gateway, 10, 0x60, 0x0D, 0x00, 0x03, 0x25, 0x01, 0xFF);
        // The curtain has no on/off box, so its up control is what sends.
        open(ChooseWinCurtainControlActivity.class, "curtain", null).findViewById(R.id.icon_temperature_high).performClick();
        assertNode(gateway, 11, 0x26, 0x01, 0x01);
        toggle(open(ChooseMacArmControlActivity.class, "valve", null), R.id.onoff_checkbox);
        assertNode(gateway, 12, 0x25, 0x01, 0xFF);
        toggle(open(ChooseThermostatControlActivity.class, "thermo", null), R.id.onoff_checkbox);
        assertNode(gateway, 13, 0x40, 0x01, 0x05);
    }

    @Test
    public void menuModifiesTimesLinksAndDeletesThroughTheCloud() throws Exception {
        account("13900012003", true, "sw1,7,zWave,5", "sw1b,7,zWave,6");
        ChooseSwitchControl1Activity sw = open(ChooseSwitchControl1Activity.class, "sw1", null);
        menu(sw, R.drawable.icon_edit_);
        // Each menu item starts its screen with its own extra: the device uuid under two different
        // keys, and for a linkage the node id as the string "5".
        assertEquals("sw1", AppHost.started(EditEqumentNameActivity.class).getStringExtra("equmentUUID"));
        menu(sw, R.drawable.bg_timing_);
        assertEquals("sw1", AppHost.started(TimingListActivity.class).getStringExtra("electricaluuId"));
        menu(sw, R.drawable.icon_linkage);
        assertEquals("5", AppHost.started(AddOrEditLinkage1Activity.class).getStringExtra("nuid"));

        // Three local scenes: one with only the deleted device, one with only the other device,
        // and one with both.
        scene("only-sw1", "sw1");
        scene("only-sw1b", "sw1b");
        scene("both", "sw1", "sw1b");
        menu(sw, R.drawable.icon_delete2);
        confirm();
        final Activity screen = sw;
        // The screen finishes only after the delete's sync, so it is polled.
        waitFor("the screen to close after the sync", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen.isFinishing();
            }
        });
        // Only the scene left with no steps goes with the device.
        Set<String> scenes = new HashSet<String>();
        for (SceneEntity scene : SceneEntityDaoImpl.getInstance().findAllByAccount(SharedPreferencesUtils.getInstance().getUserName())) {
            scenes.add(scene.getSceneId());
        }
        assertEquals(new HashSet<String>(Arrays.asList("only-sw1b", "both")), scenes);
        // Reads the cloud's appliance list with loadRemote "0" and nothing uploaded. "sw1" is
        // matched with quotes so that "sw1b" does not count.
        String remote = AppHost.reply(Config.X2_URL_SYNCHRONIZE2, session("13900012003"), "loadRemote", "0", "myremote", "[]",
                "myscene", "[]", "myrooms", "[]", "lastsyntime", "", "xxxtag", "test").getJSONArray("remote").toString();
        assertTrue(remote, remote.contains("sw1b") && !remote.contains("\"sw1\""));
    }

    /** Stores a scene of the logged-in account with a step for each of these devices. */
    static void scene(String sceneId, String... devices) {
        // The scene and its steps belong to the logged-in account. Step keys join the scene id and
        // device, so each pair is unique.
        String account = SharedPreferencesUtils.getInstance().getUserName();
        SceneEntity scene = new SceneEntity();
        scene.setMainKeyId(sceneId);
        scene.setSceneId(sceneId);
        scene.setSceneName(sceneId);
        scene.setUserAccount(account);
        SceneEntityDaoImpl.getInstance().addSceneEntity(scene);
        for (String device : devices) {
            SceneItemEntity item = new SceneItemEntity();
            item.setMainKeyId(sceneId + "-" + device);
            item.setSceneId(sceneId);
            item.setElectricaluuId(device);
            item.setUserAccount(account);
            SceneEntityDaoImpl.getInstance().addSceneItemEntity(item);
        }
    }

    @Test
    public void sensorAlarmIsClearedAndTheDeviceDisabledAtTheCloud() throws Exception {
        final Gateway gateway = gateway("13900012004");
        // The statuses are reported to the cloud before the devices are synced: 255 on nodes 7, 20
        // and 21, and 0 on node 22. The assertions below expect siren and SOS open and the water
        // meter closed.
        TestBaseApplication.cloud().reportDeviceStatus("86", "13900012004", gateway.uuid, 7, 255);
        TestBaseApplication.cloud().reportDeviceStatus("86", "13900012004", gateway.uuid, 20, 255);
        TestBaseApplication.cloud().reportDeviceStatus("86", "13900012004", gateway.uuid, 21, 255);
        TestBaseApplication.cloud().reportDeviceStatus("86", "13900012004", gateway.uuid, 22, 0);
        devices(gateway, "13900012004", true, "smoke,1,zWave,7", "siren,10,zWave,20", "sos,16,zWave,21", "water,15,zWave,22");
        ChooseAlarmControlActivity siren = open(ChooseAlarmControlActivity.class, "siren", null);
        assertShows(siren, R.drawable.burglar_alarm_open);
        assertEquals(str(R.string.v_alarmed_alarm), AppHost.text(siren, R.id.textView_warning));
        assertShows(open(ChooseSosAlarmControlActivity.class, "sos", null), R.drawable.sos_open);
        assertShows(open(ChooseWatermeterControlActivity.class, "water", null), R.drawable.watermeter_close);

        final ChooseZwareControlActivity smoke = open(ChooseZwareControlActivity.class, "smoke", null);
        // The smoke sensor on node 7 shows its warning row from the reported status.
        assertEquals(View.VISIBLE, smoke.findViewById(R.id.relativeLayout_warningmsg).getVisibility());

        smoke.findViewById(R.id.btn_warning_icon).performClick();
        waitFor("the alarm to clear", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both must hold: the warning row hides, and the stored status of type "1" on node
                // 7 drops to 0.
                return smoke.findViewById(R.id.relativeLayout_warningmsg).getVisibility() != View.VISIBLE
                        && status(gateway, "1", 7).getStatus() == 0;
            }
        });
        menu(smoke, R.drawable.icon_failed);
        confirm();
        waitFor("the device to be disabled", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // After the menu item and its confirmation, the stored record's enable status
                // turns to 1.
                return status(gateway, "1", 7).getEnablestatus() == 1;
            }
        });
    }

    static com.torretix.main.domain.Appliancestatus status(Gateway gateway, String devicetype, int nuid) {
        return AppliancestatusDaoImpl.getInstance().findAppStatusById(SharedPreferencesUtils.getInstance().getUserName(),
                gateway.uuid, devicetype, nuid);
    }

    @Test
    public void awayFromTheGatewayWifiCommandsGoThroughTheCloudWhichChecksTheRemotePassword() throws Exception {
        // Off the gateway's Wi-Fi, so every command goes through the cloud.
        final Gateway gateway = account("13900012005", false, "sw1,7,zWave,5", "tv1,TV,infrared,0,tv-1-1",
                "ac1,AC,infrared,0,ac-1-1");
        ChooseTVControlActivity tv = open(ChooseTVControlActivity.class, "tv1", null);
        AppHost.idle(1);
        tv.findViewById(R.id.textview_volume_up).performClick();
        // no remote password is stored: the TV asks for one (the gateway has none set yet, so any goes)
        remotePassword("home");
        waitForInfrared(gateway, 1);
        // the room temperature comes from the cloud, which asks the gateway
        final ChooseAirControlActivity air = open(ChooseAirControlActivity.class, "ac1", null);
        air.findViewById(R.id.class_template_txt).performClick();
        waitFor("the room temperature from the cloud", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The shown text must equal the gateway's temperature string exactly.
                return AppHost.text(air, R.id.class_template_txt).equals(gateway.temperature);
            }
        });

        // the gateway got a remote password; the one stored from the TV screen is wrong, so the switch screen asks for it
        TestBaseApplication.cloud().remotePassword(gateway.uuid, EncryptPassword.encrypt("secret"));
        ChooseSwitchControl1Activity sw = open(ChooseSwitchControl1Activity.class, "sw1", null);
        toggle(sw, R.id.onoff_checkbox);
        // The wrong password yields the error toast, and remotePassword then waits for the popup
        // again for the second try.
        assertEquals(str(R.string.t_passwd_error), remotePassword("wrong"));
        remotePassword("secret");
        // Only the correct password lets the command reach node 5, and it is then stored on the
        // local gateway record.
        assertNode(gateway, 5, 0x25, 0x01, 0xFF);
        assertEquals("secret", RepearterDaoImpl.getInstance().findRepeaterByUUid(gateway.uuid, "13900012005").getRemotePwd());

        // the gateway went offline since the last sync: the cloud says so
        TestBaseApplication.cloud().setGatewayStatus(gateway.uuid, 0);
        // Toasts are cleared so that nextToast reads the one this toggle causes.
        ShadowToast.reset();
        toggle(air, R.id.onoff_checkbox);
        assertEquals(str(R.string.v_gatewayoffline), AppHost.nextToast());
        // The total of these two message types stays at two, so the toggle on the offline gateway
        // sent neither.
        assertEquals(2, gateway.received(0x1E07).size() + gateway.received(0x0401).size());
    }

    @Test
    public void awayFromTheGatewayWifiTheTvSendsThePasswordTypedInItsPopup() throws Exception {
        Gateway gateway = account("13900012061", false, "tv1,TV,infrared,0,tv-1-1");
        TestBaseApplication.cloud().remotePassword(gateway.uuid, EncryptPassword.encrypt("secret"));
        ChooseTVControlActivity tv = open(ChooseTVControlActivity.class, "tv1", null);
        AppHost.idle(1);
        tv.findViewById(R.id.textview_volume_up).performClick();
        // With the password the cloud holds, OK gives the success toast, and the code then reaches
        // the gateway.
        assertEquals(str(R.string.v_ctrlfromnetok), remotePassword("secret"));
        waitForInfrared(gateway, 1);
        assertEquals("secret", RepearterDaoImpl.getInstance().findRepeaterByUUid(gateway.uuid, "13900012061").getRemotePwd());
    }

    @Test
    public void theThermostatStepsFromItsStoredTemperature() throws Exception {
        Gateway gateway = account("13900012062", true, "thermo,14,zWave,13");
        com.torretix.main.domain.Appliancestatus stored = new com.torretix.main.domain.Appliancestatus();
        stored.setMainKeyId("thermo-status");
        stored.setDeviceid(gateway.uuid);
        stored.setDevicetype("14");
        stored.setNuid(13);
        stored.setUserAccount("13900012062");
        stored.setStatus(1);
        // The stored status holds 20 last, and pressing up sends 21 as the command's final byte,
        // one step above it.
        stored.setStatuses("[2,0,20]");
        AppliancestatusDaoImpl.getInstance().addAppliancestatus(stored);
        open(ChooseThermostatControlActivity.class, "thermo", null).findViewById(R.id.icon_temperature_high).performClick();
        assertNode(gateway, 13, 0x43, 0x01, 0x02, 0x01, 21);
    }

    @Test
    public void awayFromTheGatewayWifiTheCurtainSendsThePasswordTypedInItsPopup() throws Exception {
        Gateway gateway = account("13900012063", false, "curtain,13,zWave,11");
        TestBaseApplication.cloud().remotePassword(gateway.uuid, EncryptPassword.encrypt("secret"));
        open(ChooseWinCurtainControlActivity.class, "curtain", null).findViewById(R.id.icon_temperature_high).performClick();
        assertEquals(str(R.string.v_ctrlfromnetok), remotePassword("secret"));
        assertNode(gateway, 11, 0x26, 0x01, 0x01);
    }

    @Test
    public void aCurtainOpenedInSceneModeHandsBackOpen() throws Exception {
        account("13900012064", true, "curtain,13,zWave,11");
        final SceneItems items = new SceneItems();
        // The collector is registered before the screen opens, so it receives the item posted on
        // done.
        EventBus.getDefault().register(items);
        // A sceneFlag of "1" puts the screen in scene mode. Up is pressed, then the title's right
        // text hands the item back.
        ChooseWinCurtainControlActivity curtain = open(ChooseWinCurtainControlActivity.class, "curtain", "1");
        curtain.findViewById(R.id.icon_temperature_high).performClick();
        curtain.findViewById(R.id.textview_fragment_right_name).performClick();
        waitFor("the scene item", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return items.got.size() == 1;
            }
        });
        assertEquals(str(R.string.v_wincurtain_open), items.got.get(0).getSceneItemEntity().getElecOpeator());
    }

    @Test
    public void aGatewayOfflineAtTheLastSyncGetsNothingAndTheScreenSaysSo() throws Exception {
        Gateway gateway = gateway("13900012007");
        TestBaseApplication.cloud().setGatewayStatus(gateway.uuid, 0);
        devices(gateway, "13900012007", false, "tv1,TV,infrared,0,tv-1-1", "sw1,7,zWave,5");
        ChooseTVControlActivity tv = open(ChooseTVControlActivity.class, "tv1", null);
        tv.findViewById(R.id.checkb_opt_onoff).performClick();
        // The gateway was offline at the last sync, so the TV only toasts and its power box stays
        // unchecked.
        assertEquals(str(R.string.v_gatewayoffline), AppHost.toast());
        assertTrue(!((CheckBox) tv.findViewById(R.id.checkb_opt_onoff)).isChecked());
        ChooseSwitchControl1Activity sw = open(ChooseSwitchControl1Activity.class, "sw1", null);
        toggle(sw, R.id.onoff_checkbox);
        assertTrue(!((CheckBox) sw.findViewById(R.id.onoff_checkbox)).isChecked());
        AppHost.idle(1);
        // After the idle, the gateway has received nothing from either screen.
        assertEquals(0, gateway.received.size());
    }

    /** Types the password into the screen's remote password popup, taps OK and returns the toast that answers. */
    static String remotePassword(String password) throws Exception {
        waitFor("the remote password popup", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
                // The field's presence picks out the password popup, because a menu popup could be
                // the latest one.
                return popup != null && popup.isShowing() && popup.getContentView().findViewById(R.id.text_remotepwd_name) != null;
            }
        });
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((android.widget.EditText) popup.findViewById(R.id.text_remotepwd_name)).setText(password);
        // Toasts are cleared after typing, so the toast returned is the one OK causes.
        ShadowToast.reset();
        popup.findViewById(R.id.remotepwd_btn_ok).performClick();
        return AppHost.nextToast();
    }

    /** Collects the scene items the control screens hand back. */
    public static class SceneItems {
        /**
         * Both subscribers add here, because Z-Wave screens post with the tag and infrared screens
         * without it.
         */
        final List<AddSceneEvent> got = new ArrayList<AddSceneEvent>();

        @Subscriber(tag = "tag_add_zwaretiming")
        public void zwave(AddSceneEvent e) {
            got.add(e);
        }

        @Subscriber
        public void infrared(AddSceneEvent e) {
            got.add(e);
        }
    }

    @Test
    public void sceneModeSendsNothingAndDoneHandsTheActionBack() throws Exception {
        Gateway gateway = account("13900012000", true, "sw1,7,zWave,5", "tv1,TV,infrared,0,tv-1-1");
        final SceneItems items = new SceneItems();
        EventBus.getDefault().register(items);

        ChooseSwitchControl1Activity sw = open(ChooseSwitchControl1Activity.class, "sw1", "1");
        // In scene mode the toggle only records the action, and the title tap hands it back and
        // finishes the screen.
        toggle(sw, R.id.onoff_checkbox);
        sw.findViewById(R.id.textview_fragment_right_name).performClick();
        ChooseTVControlActivity tv = open(ChooseTVControlActivity.class, "tv1", "1");
        AppHost.idle(1);
        tv.findViewById(R.id.textview_volume_up).performClick();
        tv.findViewById(R.id.textview_fragment_right_name).performClick();
        // a linkage ("channel_state") asks: its item is handed back to it, the command marked for a linkage (TLV 4F = 4)
        Intent forLinkage = new Intent(RuntimeEnvironment.getApplication(), ChooseSwitchControl1Activity.class)
                .putExtra("electricaluuId", "sw1").putExtra("sceneFlag", "1").putExtra("linkage", "1_1");
        Robolectric.buildActivity(ChooseSwitchControl1Activity.class, forLinkage).setup().get()
                .findViewById(R.id.textview_fragment_right_name).performClick();
        waitFor("the three scene items", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return items.got.size() == 3;
            }
        });
        assertEquals("sw1", items.got.get(0).getSceneItemEntity().getElectricaluuId());
        // 79 is 0x4F: the scene's own item carries 3 in that field, and the linkage's item carries
        // 4.
        assertTrue(items.got.get(0).getSceneItemEntity().getZwavecommand().contains(",0,79,0,1,3,"));
        assertEquals("tv1", items.got.get(1).getSceneItemEntity().getElectricaluuId());
        assertEquals("1_1", items.got.get(2).getLinkage());
        assertTrue(items.got.get(2).getSceneItemEntity().getZwavecommand().contains(",0,79,0,1,4,"));
        assertTrue(sw.isFinishing() && tv.isFinishing());
        // Scene mode sent none of these message types to the gateway.
        assertEquals(0, gateway.received(0x1E07).size() + gateway.received(0x0401).size());
    }

    @Test
    public void awayFromTheGatewayWifiTheAcPowerKeyWaitsForThePasswordAndACancelSendsNothing() throws Exception {
        Gateway gateway = account("13900012066", false, "ac1,AC,infrared,0,ac-1-1");
        ChooseAirControlActivity air = open(ChooseAirControlActivity.class, "ac1", null);
        CheckBox power = (CheckBox) air.findViewById(R.id.onoff_checkbox);
        AppHost.idle(1);
        toggle(air, R.id.onoff_checkbox);
        waitFor("the remote password popup", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
                return popup != null && popup.isShowing();
            }
        });
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.remotepwd_btn_cancel).performClick();
        assertTrue(!power.isChecked());
        toggle(air, R.id.onoff_checkbox);
        remotePassword("secret");
        waitForInfrared(gateway, 1);
        // Only after the password is given and the code is sent does the box turn checked.
        assertTrue(power.isChecked());
    }

    @Test
    public void awayFromTheGatewayWifiTheValveSendsTheRemotePasswordTheUserTyped() throws Exception {
        Gateway gateway = account("13900012052", false, "valve,12,zWave,12");
        TestBaseApplication.cloud().remotePassword(gateway.uuid, EncryptPassword.encrypt("secret"));
        toggle(open(ChooseMacArmControlActivity.class, "valve", null), R.id.onoff_checkbox);
        remotePassword("secret");
        assertNode(gateway, 12, 0x25, 0x01, 0xFF);
    }

    @Test
    public void aRemotePasswordTypedAfterTheStoredOneIsRefusedIsTheOneSent() throws Exception {
        Gateway gateway = account("13900012051", false, "sw1,7,zWave,5");
        TestBaseApplication.cloud().remotePassword(gateway.uuid, EncryptPassword.encrypt("secret"));
        com.torretix.main.domain.Repeater stored = RepearterDaoImpl.getInstance().findRepeaterByUUid(gateway.uuid, "13900012051");
        // A stored password that the gateway refuses makes the first toggle toast the error, then
        // the popup asks for the right one.
        stored.setRemotePwd("old");
        RepearterDaoImpl.getInstance().updateRepeater(stored);
        ChooseSwitchControl1Activity sw = open(ChooseSwitchControl1Activity.class, "sw1", null);
        ShadowToast.reset();
        toggle(sw, R.id.onoff_checkbox);
        assertEquals(str(R.string.t_passwd_error), AppHost.nextToast());
        remotePassword("secret");
        assertNode(gateway, 5, 0x25, 0x01, 0xFF);
        // The typed password replaces the refused one in the local gateway record.
        assertEquals("secret", RepearterDaoImpl.getInstance().findRepeaterByUUid(gateway.uuid, "13900012051").getRemotePwd());
    }

    @Test
    public void aDeleteWhoseSyncNeverAnswersPutsTheDeviceBackAfterTheTimeout() throws Exception {
        account("13900012065", true, "lock,5,zWave,8");
        ChooseZwareControlActivity lock = open(ChooseZwareControlActivity.class, "lock", null);
        menu(lock, R.drawable.icon_delete2);
        // The cloud stand-in answers under its own lock, so holding it keeps the delete's sync unanswered.
        synchronized (TestBaseApplication.cloud()) {
            confirm();
            waitFor("the local delete", new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    Electrical gone = ElectricalDaoImpl.getInstance().findElectricalByUuId("lock", "13900012065");
                    // The local record counts as gone when it is null or empty.
                    return gone == null || gone.isEmpty();
                }
            });
            // Idles past the delete's timeout while the sync is still held unanswered.
            AppHost.idle(50);
            Electrical back = ElectricalDaoImpl.getInstance().findElectricalByUuId("lock", "13900012065");
            // With no answer by the timeout, the device is restored locally.
            assertTrue("the device is back", back != null && !back.isEmpty());
        }
    }
}
