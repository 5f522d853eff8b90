/*
 * Checks the home tab's device grid for accounts seeded in the cloud with one gateway and a list
 * of devices. Each tile should open the control screen that matches its type and subtype, passing
 * the device, control and gateway ids as extras. The add tile opens the add screen only on Wi-Fi.
 * When the gateway is offline, a tile shows a warning badge and refuses the tap, except for
 * cameras. HomeSteps seeds the data, logs in, finds tiles by name and taps them, and AppHost reads
 * the started intents.
 */
package com.torretix.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.AdapterView;

import com.torretix.main.ui.ActivityMain;
import com.torretix.main.ui.AddEqumentActivityN;
import com.torretix.main.ui.ChooseAirControlActivity;
import com.torretix.main.ui.ChooseAlarmControlActivity;
import com.torretix.main.ui.ChooseCameraControlActivityNN;
import com.torretix.main.ui.ChooseMacArmControlActivity;
import com.torretix.main.ui.ChooseSTBControlActivity;
import com.torretix.main.ui.ChooseScoketControlActivity;
import com.torretix.main.ui.ChooseSosAlarmControlActivity;
import com.torretix.main.ui.ChooseSwitchControl1Activity;
import com.torretix.main.ui.ChooseSwitchControl2Activity;
import com.torretix.main.ui.ChooseSwitchControl3Activity;
import com.torretix.main.ui.ChooseTVControlActivity;
import com.torretix.main.ui.ChooseThermostatControlActivity;
import com.torretix.main.ui.ChooseWatermeterControlActivity;
import com.torretix.main.ui.ChooseWinCurtainControlActivity;
import com.torretix.main.ui.ChooseZwareControlActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** The home tab's grid of the account's devices: the synced tiles, the "add" tile and the control screen of each type. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class HomeGridTest {

    @Test
    public void gridShowsTheSyncedDevicesAndTheirScreensOpenOnATap() throws Exception {
        HomeSteps.seed("13900006010", "gw-6010", new JSONArray()
                .put(HomeSteps.device("tv-6010", "Living TV", "infrared", "TV", 0))
                .put(HomeSteps.device("sw-6010", "Hall light", "zWave", "7", 2)), new JSONArray());
        AdapterView<?> grid = HomeSteps.grid(HomeSteps.logIn("13900006010"));

        HomeSteps.tap(grid, "Living TV");
        Intent tv = AppHost.started(ChooseTVControlActivity.class);
        assertEquals("tv-6010", tv.getStringExtra("electricaluuId"));
        // The tile passes a control id of "code-" plus the device id.
        assertEquals("code-tv-6010", tv.getStringExtra("controluuId"));
        assertEquals("gw-6010", tv.getStringExtra("repeateruuId"));
        HomeSteps.tap(grid, "Hall light");
        // A zWave device of subtype "7" opens the one-switch screen.
        assertEquals("sw-6010", AppHost.started(ChooseSwitchControl1Activity.class).getStringExtra("electricaluuId"));
        String add = RuntimeEnvironment.getApplication().getString(R.string.v_btnadd_equ);
        HomeSteps.tap(grid, add);
        AppHost.started(AddEqumentActivityN.class);

        // On mobile data devices are not added.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        // Toasts are reset first so that the assertion reads the toast from this tap, not an
        // earlier one.
        ShadowToast.reset();
        // With mobile data as the active network, the add tile must show the not-Wi-Fi toast and
        // start no screen.
        HomeSteps.tap(grid, add);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.settingNotWifi), AppHost.toast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void eachTypeOpensItsOwnScreen() throws Exception {
        // Each row gives a device type, a subtype and the control screen it should open; zWave
        // subtypes "1" and "4" share one screen.
        Object[][] routes = {
                {"infrared", "AC", ChooseAirControlActivity.class}, {"infrared", "STB", ChooseSTBControlActivity.class},
                {"zWave", "8", ChooseSwitchControl2Activity.class}, {"zWave", "9", ChooseSwitchControl3Activity.class},
                {"zWave", "10", ChooseAlarmControlActivity.class}, {"zWave", "11", ChooseScoketControlActivity.class},
                {"zWave", "12", ChooseMacArmControlActivity.class}, {"zWave", "13", ChooseWinCurtainControlActivity.class},
                {"zWave", "14", ChooseThermostatControlActivity.class}, {"zWave", "15", ChooseWatermeterControlActivity.class},
                {"zWave", "16", ChooseSosAlarmControlActivity.class}, {"camera", "1", ChooseCameraControlActivityNN.class},
                {"zWave", "1", ChooseZwareControlActivity.class}, {"zWave", "4", ChooseZwareControlActivity.class}};
        JSONArray devices = new JSONArray();
        for (int i = 0; i < routes.length; i++) {
            // Devices get ids "d0", "d1", and so on, with names "Device 0", "Device 1", and so on,
            // in table order, so each name found on a tap leads back to its row.
            devices.put(HomeSteps.device("d" + i, "Device " + i, (String) routes[i][0], (String) routes[i][1], i + 1));
        }
        HomeSteps.seed("13900006011", "gw-6011", devices, new JSONArray());
        AdapterView<?> grid = HomeSteps.grid(HomeSteps.logIn("13900006011"));
        for (int i = 0; i < routes.length; i++) {
            // All tiles are tapped on one grid, and each tap's started intent is checked before
            // the next tap.
            HomeSteps.tap(grid, "Device " + i);
            @SuppressWarnings("unchecked")
            Class<? extends Activity> screen = (Class<? extends Activity>) routes[i][2];
            assertEquals("d" + i, AppHost.started(screen).getStringExtra("electricaluuId"));
        }
    }

    @Test
    public void devicesOfAnOfflineGatewayRefuseATapExceptCameras() throws Exception {
        HomeSteps.seed("13900006012", "gw-6012", new JSONArray()
                .put(HomeSteps.device("tv-6012", "Bedroom TV", "infrared", "TV", 0))
                .put(HomeSteps.device("cam-6012", "Door camera", "camera", "1", 0)), new JSONArray());
        // The gateway's cloud status is set to 0 before login, so the synced devices belong to an
        // offline gateway.
        TestBaseApplication.cloud().setGatewayStatus("gw-6012", 0);
        AdapterView<?> grid = HomeSteps.grid(HomeSteps.logIn("13900006012"));

        // The TV's badge is visible and the camera's is hidden, matching which of the two taps is
        // refused below.
        assertEquals(View.VISIBLE, warning(grid, "Bedroom TV"));
        assertEquals(View.INVISIBLE, warning(grid, "Door camera"));
        ShadowToast.reset();
        HomeSteps.tap(grid, "Bedroom TV");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.t_repetearnotonline), AppHost.toast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        HomeSteps.tap(grid, "Door camera");
        AppHost.started(ChooseCameraControlActivityNN.class);
    }

    /** The visibility of the warning badge on the tile with this name. */
    private static int warning(AdapterView<?> grid, String name) throws Exception {
        int at = HomeSteps.tile(grid, name);
        // Tiles exist as child views only while laid out, so the tile's adapter position minus the
        // first visible position gives its child index. For example, tile 5 with position 0 shown
        // first is child 5.
        return grid.getChildAt(at - grid.getFirstVisiblePosition()).findViewById(R.id.relativeLayout_warnicon).getVisibility();
    }
}
