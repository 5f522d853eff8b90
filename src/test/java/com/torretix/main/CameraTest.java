/*
 * Drives the camera tile's screens end to end; each test logs in a seeded account whose gateway
 * lists one camera device and opens that tile's control screen. The helpers chain: storedCamera
 * registers a camera with the SDK's CamObj and stores its credentials under keys built from phone
 * and id, then calls cameraScreen, which logs in, taps the tile and returns the screen it starts.
 * The settings tests then read the CamObj.Camera object to show what reached the camera, and the
 * Wi-Fi test reads what SEAT_API heard. save types, taps and waits for the resulting toast, so
 * what it returns is that toast's text.
 */
package com.torretix.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.Spinner;

import com.example.samplesep2p_appsdk.CamObj;
import com.smarteye.SEAT_API;
import com.torretix.main.dao.ElectricalDaoImpl;
import com.torretix.main.ui.CameraAdminSettingActivity;
import com.torretix.main.ui.CameraOneKeyWifiActivity;
import com.torretix.main.ui.CameraTimezoneSettingActivity;
import com.torretix.main.ui.ChooseCameraControlActivityNN;
import com.torretix.main.ui.EditEqumentNameActivity;
import com.torretix.main.util.SharedPreferencesUtils;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.gateway.GatewayStandIn;

import java.util.TimeZone;
import java.util.concurrent.Callable;

/** The camera tile's screen, the camera's admin and time settings through the camera SDK, and its Wi-Fi by sound. */
@RunWith(RobolectricTestRunner.class)
public class CameraTest {

    @Test
    public void theCameraScreenOpensTheCameraAppOrOffersItAndDeletesTheCamera() throws Exception {
        ChooseCameraControlActivityNN camera = cameraScreen("13900009050", "cam-9050", "CAM9050");

        // With no camera app installed, viewing the camera brings up a dialog offering to download
        // it.
        camera.findViewById(R.id.btn_viewcamera).performClick();
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(ShareTest.str(R.string.t_notinstallapk_msg), String.valueOf(shadowOf(offer).getMessage()));
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // (the cloud stand-in has no camera app to download)
        assertEquals(ShareTest.str(R.string.v_loadfail_notnet), AppHost.nextToast());

        // Installing a package under the camera app's name makes the tile take the other branch:
        // it starts that app's activity directly and passes the logged-in phone as userName.
        PackageInfo app = new PackageInfo();
        app.packageName = "com.torretix.ipcam.main";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
        camera.findViewById(R.id.relativeLayout_opt_main).performClick();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.liou.coolcamhbplus.MainActivity", open.getComponent().getClassName());
        assertEquals("13900009050", open.getStringExtra("userName"));

        // The title-bar button opens a menu; its modify entry starts the rename screen with the
        // camera's id as equmentUUID.
        camera.findViewById(R.id.textview_fragment_right_name).performClick();
        ShareTest.tapMenu(ShareTest.str(R.string.v_modify));
        assertEquals("cam-9050", AppHost.started(EditEqumentNameActivity.class).getStringExtra("equmentUUID"));

        camera.findViewById(R.id.textview_fragment_right_name).performClick();
        ShareTest.tapMenu(ShareTest.str(R.string.v_optdelete));
        // Deletion needs a confirmation; after the positive button the screen finishes on its own,
        // and the test waits for that before it checks the local database.
        ShareTest.waitDialog(R.string.v_confirm_delte).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        final ChooseCameraControlActivityNN closing = camera;
        AppHost.waitFor("the screen to close", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return closing.isFinishing();
            }
        });
        // Once the deletion finishes, no stored device row remains for this id and account.
        assertTrue(ElectricalDaoImpl.getInstance().findElectricalByUuId("cam-9050", "13900009050").isEmpty());
    }

    @Test
    public void theAdminAndTimeSettingsReachTheCameraAndTheTimeZoneSentIsThePhones() throws Exception {
        // The camera starts with old-pwd, so reading new-pwd later shows that the SDK object was
        // changed.
        CamObj.Camera cam = storedCamera("13900009051", "cam-9051", "CAM9051", "old-pwd");

        CameraAdminSettingActivity admin = Robolectric.buildActivity(CameraAdminSettingActivity.class,
                new Intent().putExtra("equmentUUID", "cam-9051")).setup().get();
        // Empty input and input containing & are each rejected with their own toast; only the
        // third value is accepted.
        assertEquals(ShareTest.str(R.string.t_inputpwd), save(admin, R.id.etext_admin_pwd, ""));
        assertEquals(ShareTest.str(R.string.t_format_error), save(admin, R.id.etext_admin_pwd, "a&b"));
        assertEquals(ShareTest.str(R.string.v_setting_success), save(admin, R.id.etext_admin_pwd, "new-pwd"));
        // The new password shows in two places: in the SDK's camera object and under the
        // preference key that storedCamera wrote, cammer_userpwd_<phone>_<id>.
        assertEquals("new-pwd", cam.pwd);
        assertEquals("new-pwd", SharedPreferencesUtils.getInstance().getStringValByKey("cammer_userpwd_13900009051_cam-9051", ""));

        // The zone offset sent is the phone's own, whatever zone the list shows.
        TimeZone phone = TimeZone.getDefault();
        // Asia/Kolkata is UTC+5:30, an offset of 5.5 × 3600 = 19800 seconds, which is what the
        // assertion on cam.timezone expects; the finally block restores the default so that later
        // code sees the real zone.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            CameraTimezoneSettingActivity time = Robolectric.buildActivity(CameraTimezoneSettingActivity.class,
                    new Intent().putExtra("equmentUUID", "cam-9051").putExtra("isconnect", true).putExtra("ntp_enable", 1)
                            .putExtra("ntp_svr", "time.windows.com")).setup().get();
            Spinner zones = (Spinner) time.findViewById(R.id.spinner_timezone);
            // The spinner holds 79 rows, and row 64 is picked. That row must come back as the
            // index, while the offset still comes from the phone's zone.
            assertEquals(79, zones.getCount());
            zones.setSelection(64);
            // Running the tasks already due lets the spinner's selection reach the screen before
            // save is tapped.
            AppHost.idle(0);
            // Clearing earlier toasts makes nextToast wait for the toast that this save produces.
            ShadowToast.reset();
            time.findViewById(R.id.textview_fragment_right_name).performClick();
            assertEquals(ShareTest.str(R.string.v_setting_success), AppHost.nextToast());
        } finally {
            TimeZone.setDefault(phone);
        }
        // 19800 is the phone's Kolkata offset. The index, the NTP server and the NTP flag are
        // passed through from the selection and the extras.
        assertEquals(19800, cam.timezone);
        assertEquals(64, cam.timezoneIndex);
        assertEquals("time.windows.com", cam.ntpServer);
        assertEquals(1, cam.ntpEnable);
    }

    @Test
    public void aCameraInAGmtPlusOneZoneKeepsItsZoneRowWhenItsTimeIsSet() throws Exception {
        // Here the screen starts from the camera's own report, a tz of 3600 seconds, one hour east
        // of UTC, together with table row 31.
        CamObj.Camera cam = storedCamera("13900009052", "cam-9052", "CAM9052", "pwd");
        // as the camera reports them: GMT+01:00, the Brussels row
        CameraTimezoneSettingActivity time = Robolectric.buildActivity(CameraTimezoneSettingActivity.class,
                new Intent().putExtra("equmentUUID", "cam-9052").putExtra("isconnect", true).putExtra("tz", 3600)
                        .putExtra("indexTimeZoneTable", 31)).setup().get();
        AppHost.idle(0);
        ShadowToast.reset();
        time.findViewById(R.id.textview_fragment_right_name).performClick();
        assertEquals(ShareTest.str(R.string.v_setting_success), AppHost.nextToast());
        // Saving without touching the spinner keeps the reported row 31 as the camera's index.
        assertEquals(31, cam.timezoneIndex);
    }

    @Test
    public void theWifiGoesToTheCameraBySoundThreeTimesAndNeedsAPassword() throws Exception {
        // Puts the phone on the gateway's Wi-Fi, so the screen fills its SSID field from that
        // network.
        GatewayHost.onGatewayWifi();
        CameraOneKeyWifiActivity wifi = Robolectric.buildActivity(CameraOneKeyWifiActivity.class,
                new Intent().putExtra("equmentUUID", "")).setup().get();
        assertEquals(GatewayStandIn.SSID, AppHost.text(wifi, R.id.text_cammerid_ssid));
        // With no password, the send is refused with a toast; for this screen save taps
        // onekeywifi_setting_btn.
        assertEquals(ShareTest.str(R.string.t_wifi_pwd), save(wifi, R.id.etext_cammerwifi_pwd, ""));
        // Clearing what SEAT_API heard drops anything from earlier, so the count below covers only
        // this send.
        SEAT_API.heard().clear();
        AppHost.type(wifi, R.id.etext_cammerwifi_pwd, "wifi-pwd");
        wifi.findViewById(R.id.onekeywifi_setting_btn).performClick();
        // Nine seconds of looper time let the repeated sound sends run. Three are heard, and the
        // last one carries the SSID and the password joined by a newline.
        AppHost.idle(9);
        assertEquals(3, SEAT_API.heard().size());
        assertEquals(GatewayStandIn.SSID + "\nwifi-pwd", SEAT_API.heard().get(2));
    }

    /** An account whose gateway has this camera, logged in; taps the camera's tile and returns its screen. */
    /**
     * A camera "admin" with this password, its user and password stored as the phone stored them
     * when it added the camera, and its screen opened.
     */
    private static CamObj.Camera storedCamera(String phone, String id, String did, String password) throws Exception {
        // Registers the camera with the SDK under its did, with user admin and the given password,
        // and returns the object that the app's calls will change.
        CamObj.Camera cam = CamObj.addCamera(did, "admin", password);
        SharedPreferencesUtils prefs = SharedPreferencesUtils.getInstance();
        prefs.setStringValByKey("cammer_username_" + phone + "_" + id, "admin");
        prefs.setStringValByKey("cammer_userpwd_" + phone + "_" + id, password);
        cameraScreen(phone, id, did);
        return cam;
    }

    /**
     * Logs in an account seeded with one camera device named Door camera whose applianceuuid is
     * the did, waits for the main screen to settle, taps the tile and returns the control screen
     * it starts.
     */
    private static ChooseCameraControlActivityNN cameraScreen(String phone, String id, String did) throws Exception {
        DeviceSteps.loginSeeded(phone, new JSONArray().put(HomeSteps.device(id, "Door camera", "camera", "1", 0).put("applianceuuid", did)));
        ShareTest.settle(DeviceSteps.main);
        HomeSteps.tap(HomeSteps.grid(DeviceSteps.main), "Door camera");
        return AppHost.next(ChooseCameraControlActivityNN.class);
    }

    /** Types the text into the field, taps the screen's save and returns the toast that answers. */
    private static String save(android.app.Activity screen, int field, String text) throws Exception {
        AppHost.type(screen, field, text);
        ShadowToast.reset();
        // The Wi-Fi screen's send button has its own id; every other screen saves through the
        // title bar's right button.
        int button = screen instanceof CameraOneKeyWifiActivity ? R.id.onekeywifi_setting_btn : R.id.textview_fragment_right_name;
        screen.findViewById(button).performClick();
        return AppHost.nextToast();
    }
}
