/*
 * Robolectric tests that add a device from the home grid through the whole UI: an infrared device
 * with a code set found by trying and learning, a Z-Wave node by inclusion, and cameras by QR scan
 * or a typed id. The older add screen is covered as well. Each test logs in its own account with a
 * gateway, fills the add form, goes through the picker screens and then checks the saved row, the
 * home grid and the cloud's copy. Three static helpers are shared with AddDeviceRulesTest.
 * codeSetJson and codeSet read a set's codes from the cloud library. include runs the Z-Wave
 * service for the inclusion the screen asked for. cloudAppliances fetches the account's devices as
 * the cloud holds them.
 */
package com.torretix.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.google.zxing.client.android.CaptureActivity;
import com.iremote.zwave.cintf;
import com.torretix.main.dao.ElectricalDaoImpl;
import com.torretix.main.dao.RepearterDaoImpl;
import com.torretix.main.domain.Electrical;
import com.torretix.main.ui.ActivityMain;
import com.torretix.main.ui.AddEqumentActivity;
import com.torretix.main.ui.AddEqumentActivityN;
import com.torretix.main.ui.CameraOneKeyWifiActivity;
import com.torretix.main.ui.ChoiceContrlCodeActivityN;
import com.torretix.main.ui.NewManufacturerListActivity;
import com.torretix.main.ui.EqumentTypeActivityN;
import com.torretix.main.util.Config;
import com.torretix.main.util.SharedPreferencesUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import standin.gateway.Gateway;
import standin.gateway.GatewayStandIn;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;

/** Adding devices from the home grid's "add" tile: infrared with a code set, Z-Wave by inclusion, a camera by its QR code. */
@RunWith(RobolectricTestRunner.class)
public class AddDeviceTest {

    /**
     * Choosing a brand changes the list from 3 sets to 4, and two right taps reach 2/4 with two
     * sends. A learned key then matches set ac-17-2 from a different brand. That set's id and
     * codes are what get saved locally and in the cloud.
     */
    @Test
    public void infraredDeviceGetsItsCodeSetByTryingAndLearningAndShowsOnTheHomeGrid() throws Exception {
        final Gateway gateway = DeviceSteps.loginWithGateway("13900011001");
        final ActivityMain main = DeviceSteps.main;
        final AddEqumentActivityN add = DeviceSteps.openAdd(main);
        AppHost.type(add, R.id.text_equment_name, "Bedroom AC");
        DeviceSteps.pick(add, R.id.config_contrlcode_btn, ChoiceContrlCodeActivityN.class, new DeviceSteps.Choice<ChoiceContrlCodeActivityN>() {
            @Override
            public void choose(final ChoiceContrlCodeActivityN codes) throws Exception {
                DeviceSteps.waitForText(codes, R.id.controlcode_result_tip, "3 code sets found");
                DeviceSteps.pick(codes, R.id.choice_contrlcode_btn, NewManufacturerListActivity.class, new DeviceSteps.Choice<NewManufacturerListActivity>() {
                    @Override
                    public void choose(NewManufacturerListActivity brands) {
                        DeviceSteps.tapRow((ListView) brands.findViewById(R.id.ibu_main_contacts_lv), "Gree");
                    }
                });
                assertEquals("Gree", AppHost.text(codes, R.id.manufacturer_text));
                DeviceSteps.waitForText(codes, R.id.controlcode_result_tip, "4 code sets found");
                for (int i = 0; i < 2; i++) {
                    ShadowToast.reset();
                    codes.findViewById(R.id.right_arrow_tview).performClick();
                    assertEquals(codes.getString(R.string.t_opt_success), AppHost.nextToast());
                }
                assertEquals("2/4", AppHost.text(codes, R.id.smarkconfig_progress_tip));
                // Each arrow tap sends one set to the gateway, so two taps leave two entries.
                assertEquals(2, gateway.infrared.size());
                // the original remote's key, pressed at the learning gateway, is another brand's set
                gateway.codeToLearn = codeSet("ac-17-2");
                codes.findViewById(R.id.control_code_config_btn).performClick();
                // The message is the query-success text with the matched set's id appended.
                DeviceSteps.waitForMessage(codes.getString(R.string.t_query_ircodeok) + "ac-17-2");
                codes.findViewById(R.id.textview_fragment_right_name).performClick();
            }
        });
        add.findViewById(R.id.textview_fragment_right_name).performClick();
        AppHost.waitFor("the device on the home grid", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The test waits for both the screen closing and the tile appearing, since the
                // home grid is updated after the save.
                return add.isFinishing() && DeviceSteps.tile(main, "Bedroom AC") >= 0;
            }
        });
        Electrical ac = ElectricalDaoImpl.getInstance().findListByAccout("13900011001").get(0);
        assertEquals("ac-17-2", ac.getControluuId());
        // The stored code array, reparsed, must equal the library's codes for ac-17-2, so the
        // learned set is what was saved rather than the sets tried from the chosen brand.
        assertEquals(codeSetJson("ac-17-2"), new JSONArray(ac.getControlCodeArray()).toString());
        assertTrue(cloudAppliances().toString().contains("\"codeid\":\"ac-17-2\""));
    }

    /**
     * This is the screen as opened just after a gateway is named, with isFirstSetting "1".
     * Confirming on the code screen opens the main screen with returnFlag "1". Once the app's sync
     * ends, the gateway row carries the name from the intent and the TV is saved locally and in
     * the cloud.
     */
    @Test
    public void afterANewGatewayTheCodeScreenSavesTheGatewayAndDeviceAndOpensHome() throws Exception {
        AppHost.register("13900011004", "pwd");
        final Gateway gateway = GatewayHost.bindGateway("13900011004");
        GatewayHost.logIn("13900011004");
        // as AddRepeaterStepActivity opens it once the new gateway is named
        Intent step = new Intent(RuntimeEnvironment.getApplication(), AddEqumentActivityN.class).putExtra("mac", gateway.mac)
                .putExtra("wifiSsId", GatewayStandIn.SSID).putExtra("moduelIp", gateway.ip).putExtra("repeaterName", "Hall")
                .putExtra("moduleUUID", gateway.uuid).putExtra("isFirstSetting", "1");
        // setup takes the activity through create, start and resume, so its views can be used at
        // once.
        AddEqumentActivityN add = Robolectric.buildActivity(AddEqumentActivityN.class, step).setup().get();
        AppHost.type(add, R.id.text_equment_name, "Hall TV");
        DeviceSteps.pick(add, R.id.choice_equmenttype_btn, EqumentTypeActivityN.class, new DeviceSteps.Choice<EqumentTypeActivityN>() {
            @Override
            public void choose(EqumentTypeActivityN types) {
                DeviceSteps.tapRow((ListView) types.findViewById(R.id.equtype_list_em), "TV");
            }
        });
        add.findViewById(R.id.config_contrlcode_btn).performClick();
        ChoiceContrlCodeActivityN codes = AppHost.next(ChoiceContrlCodeActivityN.class);
        DeviceSteps.waitForText(codes, R.id.controlcode_result_tip, "3 code sets found");
        codes.findViewById(R.id.right_arrow_tview).performClick();
        // The right tap's send is checked through the gateway rather than a toast: one code
        // received.
        AppHost.waitFor("the code tried", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return gateway.infrared.size() == 1;
            }
        });
        // The flag is set by a bus subscriber when LocalSyncDoneEvent is posted. It is registered
        // before the confirm tap so the event cannot pass unseen.
        final java.util.concurrent.atomic.AtomicBoolean synced = new java.util.concurrent.atomic.AtomicBoolean();
        Object syncDone = new Object() {
            @org.simple.eventbus.Subscriber(mode = org.simple.eventbus.ThreadMode.POST)
            public void done(com.torretix.main.bus.LocalSyncDoneEvent event) {
                synced.set(true);
            }
        };
        org.simple.eventbus.EventBus.getDefault().register(syncDone);
        codes.findViewById(R.id.textview_fragment_right_name).performClick();
        assertEquals("1", AppHost.started(ActivityMain.class).getStringExtra("returnFlag"));
        // the database is read once the app's sync has rebuilt it (a read meanwhile would wait on its locks)
        AppHost.waitFor("the app's sync", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return synced.get();
            }
        });
        Electrical tv = ElectricalDaoImpl.getInstance().findListByAccout("13900011004").get(0);
        assertEquals("Hall TV", tv.getElectricalName());
        assertEquals("tv-11-1", tv.getControluuId());
        assertEquals(gateway.uuid, tv.getRepeateruuId());
        // The gateway is stored under "Hall", the name passed in the intent.
        assertEquals("Hall", RepearterDaoImpl.getInstance().findRepeaterByUUid(gateway.uuid, "13900011004").getRepeaterName());
        // The cloud copy is polled, since it appears only after the upload completes.
        AppHost.waitFor("the device in the cloud", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return cloudAppliances().toString().contains("\"name\":\"Hall TV\"");
            }
        });
    }

    /**
     * With no node-type property set, the gateway's default type "7" is saved. On an account with
     * no nodes the new node gets number 2, both locally and in the cloud.
     */
    @Test
    public void zWaveDeviceIsIncludedWithTheNextFreeNodeAndSynced() throws Exception {
        Gateway gateway = DeviceSteps.loginWithGateway("13900011002");
        final AddEqumentActivityN add = DeviceSteps.openAdd(DeviceSteps.main);
        AppHost.type(add, R.id.text_equment_name, "Hall switch");
        DeviceSteps.pick(add, R.id.choice_equmenttype_btn, EqumentTypeActivityN.class, new DeviceSteps.Choice<EqumentTypeActivityN>() {
            @Override
            public void choose(EqumentTypeActivityN types) {
                DeviceSteps.tapRow((ListView) types.findViewById(R.id.equtype_list_em), "Z-Wave device");
            }
        });
        add.findViewById(R.id.btn_addEqu).performClick();
        include();
        DeviceSteps.waitForFinish(add);
        List<Electrical> nodes = ElectricalDaoImpl.getInstance().findZwareElectricalByUuId(gateway.uuid, "13900011002");
        assertEquals(1, nodes.size());
        assertEquals("Hall switch", nodes.get(0).getElectricalName());
        assertEquals(2, nodes.get(0).getNuid());
        assertEquals("7", nodes.get(0).getElectricalType());
        String appliance = cloudAppliances().toString();
        assertTrue(appliance, appliance.contains("\"name\":\"Hall switch\"") && appliance.contains("\"nuid\":2"));
    }

    @Test
    public void cameraGetsItsIdFromTheQrScannerAndIsSaved() throws Exception {
        DeviceSteps.loginWithGateway("13900011003");
        final AddEqumentActivityN add = DeviceSteps.openAdd(DeviceSteps.main);
        AppHost.type(add, R.id.text_equment_name, "Door camera");
        DeviceSteps.pick(add, R.id.choice_equmenttype_btn, EqumentTypeActivityN.class, new DeviceSteps.Choice<EqumentTypeActivityN>() {
            @Override
            public void choose(EqumentTypeActivityN types) {
                DeviceSteps.tapRow((ListView) types.findViewById(R.id.equtype_list_em), "Camera");
            }
        });
        // Choosing the camera type shows the username field, which other types hide.
        assertEquals(View.VISIBLE, add.findViewById(R.id.view_username).getVisibility());
        DeviceSteps.pick(add, R.id.btn_QRCode, CaptureActivity.class, new DeviceSteps.Choice<CaptureActivity>() {
            @Override
            public void choose(CaptureActivity scanner) {
                // The scanner screen here is a form: its first child takes the code text and its
                // second submits it.
                ViewGroup form = (ViewGroup) ((ViewGroup) scanner.findViewById(android.R.id.content)).getChildAt(0);
                ((EditText) form.getChildAt(0)).setText("CAM-000123-ABCDE");
                form.getChildAt(1).performClick();
            }
        });
        // The scanned text comes back to the add screen as the camera id.
        assertEquals("CAM-000123-ABCDE", AppHost.text(add, R.id.edittext_cammer_uuid));
        add.findViewById(R.id.textview_fragment_right_name).performClick();
        DeviceSteps.waitForFinish(add);
        Electrical camera = ElectricalDaoImpl.getInstance().findListByAccout("13900011003").get(0);
        assertEquals("camera", camera.getMajortype());
        assertEquals("CAM-000123-ABCDE", camera.getApplianceuuid());
        assertTrue(cloudAppliances().toString().contains("\"name\":\"Door camera\""));
    }

    /**
     * The gateway is bound after login, so the cloud knows it but the phone's store does not. The
     * camera is saved anyway, and the screen closes.
     */
    @Test
    public void cameraOnAGatewayThePhoneHasNotStoredYetIsSavedAndTheScreenCloses() throws Exception {
        AppHost.register("13900011006", "pwd");
        GatewayHost.logIn("13900011006");
        // just set up: the cloud has it, the phone not yet
        Gateway gateway = GatewayHost.bindGateway("13900011006");
        AddEqumentActivityN add = Robolectric.buildActivity(AddEqumentActivityN.class,
                new Intent().putExtra("moduleUUID", gateway.uuid)).setup().get();
        AppHost.type(add, R.id.text_equment_name, "Hall camera");
        DeviceSteps.pick(add, R.id.choice_equmenttype_btn, EqumentTypeActivityN.class, new DeviceSteps.Choice<EqumentTypeActivityN>() {
            @Override
            public void choose(EqumentTypeActivityN types) {
                DeviceSteps.tapRow((ListView) types.findViewById(R.id.equtype_list_em), "Camera");
            }
        });
        AppHost.type(add, R.id.edittext_cammer_uuid, "CAM-000789-KLMNO");
        add.findViewById(R.id.textview_fragment_right_name).performClick();
        DeviceSteps.waitForFinish(add);
        assertEquals("CAM-000789-KLMNO", ElectricalDaoImpl.getInstance().findListByAccout("13900011006").get(0).getApplianceuuid());
    }

    /**
     * On the older add screen, the Wi-Fi search for cameras ends in its failure toast. A camera id
     * the camera service does not know is refused with nothing saved. The one-key Wi-Fi button
     * opens its own setup screen.
     */
    @Test
    public void olderAddScreenRunsAgainstTheCameraSdkStandIns() throws Exception {
        DeviceSteps.loginWithGateway("13900011005");
        AddEqumentActivity add = Robolectric.buildActivity(AddEqumentActivity.class).setup().get();
        DeviceSteps.pick(add, R.id.choice_equmenttype_btn, EqumentTypeActivityN.class, new DeviceSteps.Choice<EqumentTypeActivityN>() {
            @Override
            public void choose(EqumentTypeActivityN types) {
                DeviceSteps.tapRow((ListView) types.findViewById(R.id.equtype_list_em), "Camera");
            }
        });
        ShadowToast.reset();
        add.findViewById(R.id.btn_searchbywifi).performClick();
        // The failure toast is read only after eleven idle rounds, so the search has time to give
        // up.
        AppHost.idle(11);
        assertEquals(add.getString(R.string.t_searchcamera_fail), AppHost.toast());

        AppHost.type(add, R.id.text_equment_name, "Garden camera");
        AppHost.type(add, R.id.edittext_cammer_uuid, "CAM-000456-FGHIJ");
        AppHost.type(add, R.id.edittext_cammer_username, "admin");
        AppHost.type(add, R.id.edittext_cammer_passwd, "secret");
        add.findViewById(R.id.textview_fragment_right_name).performClick();
        DeviceSteps.waitForMessage(add.getString(R.string.v_camera_notexist));
        // The refusal message alone is not enough; the account must also have no device rows.
        assertTrue(ElectricalDaoImpl.getInstance().findListByAccout("13900011005").isEmpty());

        add.findViewById(R.id.btn_onekeywifi).performClick();
        AppHost.next(CameraOneKeyWifiActivity.class);
    }

    /** The code set's codes, looked up in the cloud's code library. */
    static String codeSetJson(String codeid) throws Exception {
        // The cloud is queried with the current session's token, and only the codelibery array of
        // the answer is kept.
        return AppHost.reply(Config.URL_GET_CONTROL_CODEBYID, "Usertoken=" + AppHost.sessionToken(), "deviceid", "x",
                "codeid", codeid).getJSONArray("codelibery").toString();
    }

    static byte[] codeSet(String codeid) throws Exception {
        // Each code is cast to a byte, keeping only its low 8 bits, so 200 becomes -56.
        JSONArray codes = new JSONArray(codeSetJson(codeid));
        byte[] bytes = new byte[codes.length()];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) codes.getInt(i);
        }
        return bytes;
    }

    /** Runs the inclusion the add screen asked the Z-Wave service for. */
    static void include() throws Exception {
        Intent asked;
        // Started services are taken off the queue until the first one with the Z-Wave action. Any
        // unrelated ones before it are consumed.
        do {
            asked = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (asked != null && !cintf.ZWARE_ACTION.equals(asked.getAction()));
        // The service is created, then given one start command with flags 0 and start id 1, so the
        // inclusion it was asked for runs inside the test.
        Robolectric.buildService(cintf.class, asked).create().startCommand(0, 1);
    }

    /** The account's devices as the cloud keeps them. */
    static JSONObject cloudAppliances() throws Exception {
        // The sync endpoint is sent empty local lists and no last sync time. The JSON it returns
        // is searched as text by callers for names, node numbers and code ids.
        return AppHost.reply(Config.X2_URL_SYNCHRONIZE2, "Usertoken=" + AppHost.sessionToken(), "myremote", "[]",
                "myscene", "[]", "myrooms", "[]", "lastsyntime", "", "xxxtag", "test", "loadRemote", "0");
    }
}
