package com.torretix.main;

import static org.junit.Assert.assertNotNull;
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

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.concurrent.Callable;

/** Steps the device tests share: an account with a bound gateway, the add screen, the pickers. */
final class DeviceSteps {
    static final String SSID = "home-wifi";

    private DeviceSteps() {
    }

    /** Creates the account, binds a gateway to it on loopback, puts the phone on its Wi-Fi and logs in. */
    static ActivityMain loginWithGateway(String phone, String gateway) throws Exception {
        AppHost.register(phone, "pwd-" + phone);
        TestBaseApplication.cloud().bindGateway("86", phone, gateway, "127.0.0.1", SSID, "AC:CF:23:00:00:01");
        Context app = RuntimeEnvironment.getApplication();
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID(SSID);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
        uploadRemoteRow(phone, gateway); // TEMP until GatewayHost lands
        ActivityMain main = AppHost.logIn(AppHost.loginScreen(), phone, "pwd-" + phone);
        AppHost.assertHome(main);
        return main;
    }

    static void uploadRemoteRow(String phone, String gateway) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(com.torretix.main.util.Config.X2_URL_PHONE_LOGIN_IN).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(("phonenumber=" + phone + "&countrycode=86&password=pwd-" + phone).getBytes());
        c.getInputStream().close();
        String cookie = c.getHeaderField("Set-Cookie").split(";")[0];
        AppHost.reply(com.torretix.main.util.Config.X2_URL_SYNCHRONIZE2, cookie, "loadRemote", "1", "myscene", "[]", "myrooms", "[]",
                "myremote", "[{\"deviceid\":\"" + gateway + "\",\"phonenumber\":\"" + phone + "\",\"countrycode\":\"86\",\"name\":\"GW\",\"timezone\":{\"zoneid\":\"8\",\"zonetext\":\"x\"},\"appliancelist\":[]}]",
                "lastsyntime", "", "lastupdatetime", "", "xxxtag", "t");
    }

    /** The home grid of the main screen. */
    static AdapterView<?> grid(ActivityMain main) {
        return (AdapterView<?>) main.getSupportFragmentManager().findFragmentByTag("1").getView().findViewById(R.id.grid_home);
    }

    /** The position of the home grid's tile with this name (the "add" tile: optFlag 1), or -1. */
    static int tile(ActivityMain main, String name) {
        AdapterView<?> grid = grid(main);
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
        AdapterView<?> grid = grid(main);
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

    /** Waits for the app's message box and returns its text. */
    static String nextMessage() throws Exception {
        final AlertDialog[] box = new AlertDialog[1];
        AppHost.waitFor("a message box", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                box[0] = ShadowAlertDialog.getLatestAlertDialog();
                return box[0] != null && box[0].isShowing();
            }
        });
        assertNotNull(box[0]);
        return String.valueOf(shadowOf(box[0]).getMessage());
    }
}
