package com.torretix.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

import com.torretix.main.pojo.ElectricalGroupVo;
import com.torretix.main.ui.ActivityMain;
import com.torretix.main.util.Config;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Steps the main-screen tests share: an account whose bound gateway has devices (and folders) in the cloud. */
final class HomeSteps {
    static final String SSID = "home-wifi";

    private HomeSteps() {
    }

    /** A device row of a sync's appliancelist. */
    static JSONObject device(String id, String name, String majortype, String devicetype, int nuid) throws Exception {
        return new JSONObject().put("applianceid", id).put("name", name).put("majortype", majortype)
                .put("devicetype", devicetype).put("nuid", nuid).put("codeid", "code-" + id)
                .put("codelibery", new JSONArray()).put("associationscenelist", new JSONArray()).put("timer", new JSONArray());
    }

    /** A folder of a sync's rooms, holding these devices of the gateway. */
    static JSONObject folder(String id, String name, String phone, String gateway, JSONObject... devices) throws Exception {
        JSONArray items = new JSONArray();
        for (JSONObject d : devices) {
            items.put(new JSONObject().put("applianceid", d.get("applianceid")).put("deviceid", gateway)
                    .put("devicetype", d.get("devicetype")).put("majortype", d.get("majortype"))
                    .put("name", d.get("name")).put("nuid", d.get("nuid")));
        }
        return new JSONObject().put("roomid", id).put("name", name).put("phonenumber", phone).put("appliancelist", items);
    }

    /**
     * Creates the account, binds a gateway to it on loopback and stores the gateway's devices and
     * the folders in the cloud, as a sync from another phone of the account does.
     */
    static void seed(String phone, String gateway, JSONArray devices, JSONArray folders) throws Exception {
        AppHost.register(phone, "pwd-" + phone);
        TestBaseApplication.cloud().bindGateway("86", phone, gateway, "127.0.0.1", SSID, "AC:CF:23:00:00:01");
        JSONObject remote = new JSONObject().put("deviceid", gateway).put("phonenumber", phone).put("name", "Gateway")
                .put("countrycode", "86").put("timezone", new JSONObject().put("zoneid", "8").put("zonetext", "GMT+8"))
                .put("appliancelist", devices);
        JSONObject reply = AppHost.reply(Config.X2_URL_SYNCHRONIZE2, cookie(phone), "loadRemote", "1",
                "myremote", new JSONArray().put(remote).toString(), "myscene", "[]", "myrooms", folders.toString(),
                "lastupdatetime", "", "lastsyntime", "", "xxxtag", "seed");
        assertEquals(reply.toString(), 0, reply.getInt("resultCode"));
    }

    /** The folders (rooms) the cloud keeps for the account now. */
    static JSONArray cloudFolders(String phone) throws Exception {
        return AppHost.reply(Config.X2_URL_SYNCHRONIZE2, cookie(phone), "loadRemote", "0", "myremote", "[]",
                "myscene", "[]", "myrooms", "[]", "lastsyntime", "", "xxxtag", "check").getJSONArray("rooms");
    }

    /** Logs the account in over the cloud's HTTP call and returns its session cookie. */
    private static String cookie(String phone) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(Config.X2_URL_PHONE_LOGIN_IN).openConnection();
        c.setDoOutput(true);
        OutputStream out = c.getOutputStream();
        out.write(("phonenumber=" + phone + "&countrycode=86&password=pwd-" + phone + "&language=en_US").getBytes("UTF-8"));
        out.close();
        String cookie = c.getHeaderField("Set-Cookie").split(";")[0];
        c.getInputStream().close();
        return cookie;
    }

    /** Puts the phone on the gateway's Wi-Fi, logs the account in from the login screen and returns the main screen. */
    static ActivityMain logIn(String phone) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID("\"" + SSID + "\"");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
        AppHost.skipGuide();
        ActivityMain main = AppHost.logIn(AppHost.loginScreen(), phone, "pwd-" + phone);
        // LoginActivity selects the home tab again 500 ms later, through the bus's worker thread.
        AppHost.idle(1);
        Thread.sleep(300);
        AppHost.idle(1);
        return main;
    }

    /** The home tab's grid. */
    static AdapterView<?> grid(ActivityMain main) {
        return (AdapterView<?>) main.getSupportFragmentManager().findFragmentByTag("1").getView().findViewById(R.id.grid_home);
    }

    /** Waits until the grid holds a tile with this name and returns its position. */
    static int tile(final AdapterView<?> grid, final String name) throws Exception {
        final int[] at = {-1};
        AppHost.waitFor("tile " + name, new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (int i = 0; i < grid.getCount(); i++) {
                    if (name.equals(((ElectricalGroupVo) grid.getItemAtPosition(i)).getName())) {
                        at[0] = i;
                        return grid.getChildAt(i - grid.getFirstVisiblePosition()) != null;
                    }
                }
                return false;
            }
        });
        return at[0];
    }

    /**
     * Presses the tile with this name until the grid starts a drag (it hides the dragged cell; a
     * press while the grid reloads is taken back and made again), moves the finger to (x, y) in
     * the grid's coordinates and lifts it there.
     */
    static void drag(AdapterView<?> grid, String name, float x, float y) throws Exception {
        long down = 0;
        for (int attempt = 1; attempt <= 3; attempt++) {
            int at = tile(grid, name);
            View cell = grid.getChildAt(at - grid.getFirstVisiblePosition());
            down = SystemClock.uptimeMillis();
            grid.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN,
                    cell.getLeft() + cell.getWidth() / 2f, cell.getTop() + cell.getHeight() / 2f, 0));
            AppHost.idle(1);
            View pressed = grid.getChildAt(at - grid.getFirstVisiblePosition());
            if (pressed != null && pressed.getVisibility() == View.INVISIBLE) {
                break;
            }
            grid.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL, 0, 0, 0));
            if (attempt == 3) {
                throw new AssertionError("the grid does not drag " + name);
            }
        }
        grid.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Drags the tile with this name onto the tile with the other name. */
    static void dragOnto(AdapterView<?> grid, String name, String target) throws Exception {
        View cell = grid.getChildAt(tile(grid, target) - grid.getFirstVisiblePosition());
        drag(grid, name, cell.getLeft() + cell.getWidth() / 2f, cell.getTop() + cell.getHeight() / 2f);
    }

    /** Taps the grid's tile with this name. */
    static void tap(AdapterView<?> grid, String name) throws Exception {
        int at = tile(grid, name);
        grid.performItemClick(grid.getChildAt(at - grid.getFirstVisiblePosition()), at, at);
    }
}
