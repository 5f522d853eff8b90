package com.torretix.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.torretix.main.pojo.BaseVo;
import com.torretix.main.pojo.ElectricalGroupVo;
import com.torretix.main.ui.ActivityMain;
import com.torretix.main.ui.AddEqumentActivityN;

import org.json.JSONArray;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import standin.gateway.Gateway;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.concurrent.Callable;

/** Steps the device tests share: an account with a bound gateway, the add screen, the pickers. */
final class DeviceSteps {
    private DeviceSteps() {
    }

    /** Creates the account, binds a gateway stand-in to it, puts the phone on its Wi-Fi and logs in. */
    static Gateway loginWithGateway(String phone) throws Exception {
        AppHost.register(phone, "pwd");
        Gateway g = GatewayHost.bindGateway(phone);
        main = GatewayHost.logIn(phone);
        AppHost.assertHome(main);
        return g;
    }

    /**
     * Creates the account with these devices of a gateway on loopback (HomeSteps.seed), puts the
     * phone on that gateway's Wi-Fi and logs in.
     */
    static void loginSeeded(String phone, JSONArray devices) throws Exception {
        HomeSteps.seed(phone, "gw-" + phone, devices, new JSONArray());
        Context app = RuntimeEnvironment.getApplication();
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID(HomeSteps.SSID);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
        main = AppHost.logIn(AppHost.loginScreen(), phone, "pwd-" + phone);
        final JSONArray seeded = devices;
        AppHost.waitFor("the seeded devices on the home grid", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                for (int i = 0; i < seeded.length(); i++) {
                    if (tile(main, seeded.getJSONObject(i).getString("name")) < 0) {
                        return false;
                    }
                }
                return tile(main, null) >= 0;
            }
        });
    }

    /** The main screen of the last login. */
    static ActivityMain main;

    /** The position of the home grid's tile with this name (the "add" tile: optFlag 1), or -1. */
    static int tile(ActivityMain main, String name) {
        AdapterView<?> grid = HomeSteps.grid(main);
        for (int i = 0; i < grid.getCount(); i++) {
            ElectricalGroupVo vo = (ElectricalGroupVo) grid.getItemAtPosition(i);
            if (name == null ? vo.getOptFlag() == 1 : name.equals(vo.getName())) {
                return i;
            }
        }
        return -1;
    }

    /** Taps the home grid's "add" tile and opens the add screen. */
    static AddEqumentActivityN openAdd(ActivityMain main) throws Exception {
        AdapterView<?> grid = HomeSteps.grid(main);
        grid.performItemClick(null, tile(main, null), 0);
        return AppHost.next(AddEqumentActivityN.class);
    }

    /**
     * Taps the view that opens a picker, lets the step choose in the picker, and hands its result
     * back to the screen that asked.
     */
    static <T extends Activity> T pick(Activity screen, int button, Class<T> picker, Choice<T> choice) throws Exception {
        screen.findViewById(button).performClick();
        Intent asked = AppHost.started(picker);
        T opened = Robolectric.buildActivity(picker, asked).setup().get();
        choice.choose(opened);
        shadowOf(screen).receiveResult(asked, shadowOf(opened).getResultCode(), shadowOf(opened).getResultIntent());
        return opened;
    }

    interface Choice<T> {
        void choose(T picker) throws Exception;
    }

    /** Taps the row of the list whose text is this. */
    static void tapRow(ListView list, String text) {
        for (int i = 0; i < list.getCount(); i++) {
            if (text.equals(((BaseVo) list.getItemAtPosition(i)).getKeyText())) {
                list.performItemClick(null, i, 0);
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** Waits until the screen closes. */
    static void waitForFinish(final Activity screen) throws Exception {
        AppHost.waitFor("the screen to close", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen.isFinishing();
            }
        });
    }

    /** Waits until the screen's view shows this text. */
    static void waitForText(final Activity screen, final int id, final String text) throws Exception {
        AppHost.waitFor(text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(AppHost.text(screen, id));
            }
        });
    }

    /** Waits for the app's message box with this text. */
    static void waitForMessage(final String text) throws Exception {
        AppHost.waitFor("the message " + text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                AlertDialog box = ShadowAlertDialog.getLatestAlertDialog();
                return box != null && box.isShowing() && text.equals(String.valueOf(shadowOf(box).getMessage()));
            }
        });
    }
}
