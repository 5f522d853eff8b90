package com.torretix.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torretix.main.domain.SceneEntity;
import com.torretix.main.ui.ActivityMain;
import com.torretix.main.ui.AddOrEditSceneActivity;
import com.torretix.main.ui.ChooseScoketControlActivity;
import com.torretix.main.ui.EqumentChoiceActivity;
import com.torretix.main.util.Config;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.Callable;

/** The scene tab: the account's scenes and the fixed tiles, adding, editing and deleting scenes, in step with the cloud. */
@RunWith(RobolectricTestRunner.class)
public class SceneTabTest {

    static final String SSID = "HomeNet";

    @Test
    public void listPickAnActionEditAndDeleteAScene() throws Exception {
        ActivityMain main = seedAndLogIn("13900008030", "gw-8030");
        final GridView grid = sceneGrid(main);
        waitForTiles(grid, "Evening", str(R.string.v_athome_alarm), str(R.string.v_goout_alarm), str(R.string.v_addscence));

        // "add" → the scene screen → its footer → the device list → the device's control screen in scene mode
        tap(grid, 3);
        AddOrEditSceneActivity add = AppHost.next(AddOrEditSceneActivity.class);
        ListView actions = (ListView) add.findViewById(R.id.more_scene_ListItem_add);
        actions.getChildAt(actions.getChildCount() - 1).findViewById(R.id.config_addscene_btn).performClick();
        EqumentChoiceActivity choice = AppHost.next(EqumentChoiceActivity.class);
        final ListView devices = (ListView) choice.findViewById(R.id.equment_list_em);
        AppHost.waitFor("the account's devices", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return devices.getChildCount() == 1;
            }
        });
        assertEquals("Lamp", ((TextView) devices.getChildAt(0).findViewById(R.id.equment_item_keytext)).getText().toString());
        devices.performItemClick(devices.getChildAt(0), 0, 0);
        Intent control = AppHost.started(ChooseScoketControlActivity.class);
        assertEquals("1", control.getStringExtra("sceneFlag"));
        assertEquals("sock-8030", control.getStringExtra("electricaluuId"));
        assertTrue(choice.isFinishing());
        add.findViewById(R.id.image_fragment_top_back).performClick();

        // long press → modify: a new name, icon and delay, saved and synced
        grid.getChildAt(0).performLongClick();
        popupButton(R.id.confrim_btn_cancel).performClick();
        AddOrEditSceneActivity edit = AppHost.next(AddOrEditSceneActivity.class);
        assertEquals("Evening", AppHost.text(edit, R.id.text_scene_name));
        AppHost.type(edit, R.id.text_scene_name, "Night");
        edit.findViewById(R.id.scene_radio_btn5).performClick();
        ListView items = (ListView) edit.findViewById(R.id.more_scene_ListItem_add);
        items.getChildAt(0).findViewById(R.id.edittext_sleeptime).performClick();
        AppHost.idle(0);
        ((EditText) popupButton(R.id.edittext_name)).setText("70");
        ShadowToast.reset();
        popupButton(R.id.confrim_btn_ok).performClick();
        assertEquals(str(R.string.t_timemustless60s), AppHost.toast());
        ((EditText) popupButton(R.id.edittext_name)).setText("5");
        popupButton(R.id.confrim_btn_ok).performClick();
        edit.findViewById(R.id.textview_fragment_right_name).performClick();
        final AddOrEditSceneActivity saving = edit;
        AppHost.waitFor("the saved scene's sync", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return saving.isFinishing();
            }
        });
        JSONObject scene = cloudScenes().getJSONObject(0);
        assertEquals("Night", scene.getString("name"));
        assertEquals("5", scene.getString("icon"));
        assertEquals(5, scene.getJSONArray("commandlist").getJSONObject(0).getInt("delay"));
        waitForTiles(grid, "Night", str(R.string.v_athome_alarm), str(R.string.v_goout_alarm), str(R.string.v_addscence));

        // long press → delete: gone locally and on the cloud
        grid.getChildAt(0).performLongClick();
        ShadowToast.reset();
        popupButton(R.id.confrim_btn_ok).performClick();
        assertEquals(str(R.string.t_delete_success), AppHost.nextToast());
        assertEquals(0, cloudScenes().length());
        waitForTiles(grid, str(R.string.v_athome_alarm), str(R.string.v_goout_alarm), str(R.string.v_addscence));
    }

    /**
     * Creates the account, binds a gateway on loopback with one Z-Wave socket and one scene that
     * switches it on (as another phone of the account would have synced them), puts this phone
     * on the gateway's Wi-Fi and logs in.
     */
    static ActivityMain seedAndLogIn(String phone, String gateway) throws Exception {
        AppHost.register(phone, "pwd-" + phone);
        TestBaseApplication.cloud().bindGateway("86", phone, gateway, "127.0.0.1", SSID, "AA:BB:CC:00:00:01");
        String remote = "[{\"deviceid\":\"" + gateway + "\",\"phonenumber\":\"" + phone + "\",\"name\":\"GW\",\"countrycode\":\"86\","
                + "\"timezone\":{\"zoneid\":\"1\",\"zonetext\":\"GMT+08:00\"},\"appliancelist\":[{\"applianceid\":\"sock-8030\","
                + "\"devicetype\":\"11\",\"majortype\":\"zWave\",\"name\":\"Lamp\",\"nuid\":5}]}]";
        String scene = "[{\"sceneid\":\"sc-8030\",\"name\":\"Evening\",\"icon\":\"2\",\"phonenumber\":\"" + phone + "\","
                + "\"commandlist\":[{\"applianceid\":\"sock-8030\",\"deviceid\":\"" + gateway + "\",\"description\":\"on\","
                + "\"delay\":0,\"index\":0,\"zwavecommand\":[37,1,255]}]}]";
        AppHost.reply(Config.X2_URL_SYNCHRONIZE2, cloudCookie(phone), "myremote", remote, "myscene", scene, "myrooms", "[]",
                "loadRemote", "1", "lastupdatetime", "", "lastsyntime", "", "xxxtag", "seed");

        Context app = RuntimeEnvironment.getApplication();
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID(SSID);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                        NetworkInfo.State.CONNECTED));
        AppHost.skipGuide();
        ActivityMain main = AppHost.logIn(AppHost.loginScreen(), phone, "pwd-" + phone);
        // LoginActivity selects the home tab again 500 ms later, through the bus's worker thread.
        AppHost.idle(1);
        Thread.sleep(300);
        AppHost.idle(1);
        return main;
    }

    /** Logs in over HTTP as another phone of the account would, and returns its session cookie. */
    private static String cloudCookie(String phone) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(Config.X2_URL_PHONE_LOGIN_IN).openConnection();
        c.setDoOutput(true);
        OutputStream out = c.getOutputStream();
        out.write(("phonenumber=" + phone + "&countrycode=86&password=" + URLEncoder.encode("pwd-" + phone, "UTF-8")).getBytes("UTF-8"));
        out.close();
        assertEquals(200, c.getResponseCode());
        return c.getHeaderField("Set-Cookie").split(";")[0];
    }

    /** The scenes the cloud holds for the app's account. */
    private static JSONArray cloudScenes() throws Exception {
        return AppHost.reply(Config.X2_URL_SYNCHRONIZE2, "Usertoken=" + AppHost.sessionToken(), "myremote", "[]", "myscene", "[]",
                "myrooms", "[]", "loadRemote", "0", "lastsyntime", "", "xxxtag", "check").getJSONArray("scene");
    }

    static GridView sceneGrid(ActivityMain main) {
        main.findViewById(R.id.layout_bottom_groups2).performClick();
        AppHost.idle(1);
        return (GridView) main.getSupportFragmentManager().findFragmentByTag("2").getView().findViewById(R.id.grid_scene);
    }

    static void waitForTiles(final GridView grid, final String... names) throws Exception {
        AppHost.waitFor("the tiles", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                if (grid.getAdapter().getCount() != names.length || grid.getChildCount() != names.length) {
                    return false;
                }
                for (int i = 0; i < names.length; i++) {
                    if (!names[i].equals(((SceneEntity) grid.getAdapter().getItem(i)).getSceneName())) {
                        return false;
                    }
                }
                return true;
            }
        });
    }

    static void tap(GridView grid, int position) {
        grid.performItemClick(grid.getChildAt(position), position, grid.getItemIdAtPosition(position));
    }

    /** A view of the popup that the screen shows last. */
    static View popupButton(int id) {
        AppHost.idle(0);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return ((ViewGroup) popup.getContentView()).findViewById(id);
    }

    static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
