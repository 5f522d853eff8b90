/*
 * Exercises the main screen's scene tab, a grid of the account's scenes followed by fixed tiles
 * for arming at home, going out and adding a scene. Each test creates an account with a bound
 * gateway and seeds devices, and in some tests one scene, through a second cloud session. It then
 * logs the app in and reads the grid through its adapter. Creating, editing and deleting scenes
 * are checked against the cloud's synchronize reply. Running a scene is checked against what the
 * gateway received or stores. The arm tiles are checked against their toast, the stored armstatus
 * and the tiles that follow.
 */
package com.torretix.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import com.torretix.main.util.EncryptPassword;
import com.torretix.main.util.SharedPreferencesUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.Callable;

import standin.gateway.Gateway;

/** The scene tab: the account's scenes and the fixed tiles, adding, editing and deleting scenes, in step with the cloud. */
@RunWith(RobolectricTestRunner.class)
public class SceneTabTest {

    @Test
    public void addASceneWithTheSocketsControlScreenAndRunItOnTheLocalNetwork() throws Exception {
        Gateway gateway = account("13900008031");
        // Seeded without a scene, so the grid holds only the three fixed tiles and "add" sits at
        // position 2.
        ActivityMain main = seedAndLogIn("13900008031", gateway.uuid, false);
        final GridView grid = sceneGrid(main);
        waitForTiles(grid, str(R.string.v_athome_alarm), str(R.string.v_goout_alarm), str(R.string.v_addscence));

        // "add" → the scene screen → its footer → the device list → the socket's screen in scene mode: on, done
        tap(grid, 2);
        // The scene's action list ends with a footer row that carries the add-action button.
        final AddOrEditSceneActivity add = AppHost.next(AddOrEditSceneActivity.class);
        ListView actions = (ListView) add.findViewById(R.id.more_scene_ListItem_add);
        actions.getChildAt(actions.getChildCount() - 1).findViewById(R.id.config_addscene_btn).performClick();
        EqumentChoiceActivity choice = AppHost.next(EqumentChoiceActivity.class);
        final ListView devices = (ListView) choice.findViewById(R.id.equment_list_em);
        // The device list fills asynchronously; only one of the two seeded appliances, the socket,
        // is offered.
        AppHost.waitFor("the account's devices", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return devices.getChildCount() == 1;
            }
        });
        assertEquals("Lamp", ((TextView) devices.getChildAt(0).findViewById(R.id.equment_item_keytext)).getText().toString());
        devices.performItemClick(devices.getChildAt(0), 0, 0);
        // Picking a device closes the chooser and opens the socket's own screen in scene mode.
        assertTrue(choice.isFinishing());
        ChooseScoketControlActivity socket = AppHost.next(ChooseScoketControlActivity.class);
        socket.findViewById(R.id.onoff_checkbox).performClick();
        socket.findViewById(R.id.textview_fragment_right_name).performClick();
        // Two list entries mean the new action plus the footer row.
        AppHost.waitFor("the action in the list", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((ListView) add.findViewById(R.id.more_scene_ListItem_add)).getAdapter().getCount() == 2;
            }
        });
        AppHost.type(add, R.id.text_scene_name, "Evening");
        // Saving syncs the scene to the cloud and closes the screen once that has finished.
        add.findViewById(R.id.textview_fragment_right_name).performClick();
        AppHost.waitFor("the new scene's sync", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return add.isFinishing();
            }
        });
        assertEquals("Evening", cloudScenes().getJSONObject(0).getString("name"));
        // A user scene is listed before the fixed tiles.
        waitForTiles(grid, "Evening", str(R.string.v_athome_alarm), str(R.string.v_goout_alarm), str(R.string.v_addscence));

        // a tap runs it: the socket's command goes to its gateway on the phone's Wi-Fi
        ShadowToast.reset();
        tap(grid, 0);
        assertEquals(str(R.string.t_scence_done), AppHost.nextToast());
        // Node 5 is the socket's nuid in the seeded devices; the gateway must now hold these bytes
        // for it.
        assertArrayEquals(new byte[] {0x25, 0x01, (byte) 0xFF}, gateway.nodes.get(5));
    }

    @Test
    public void onTheGatewaysWifiAScenesCommandGoesStraightToItElsewhereThroughTheCloud() throws Exception {
        String phone = "13900008033";
        Gateway gateway = account(phone);
        // This time the seeded scene is present, so "Evening" is at position 0.
        ActivityMain main = seedAndLogIn(phone, gateway.uuid, true);
        GridView grid = sceneGrid(main);
        waitForTiles(grid, "Evening", str(R.string.v_athome_alarm), str(R.string.v_goout_alarm), str(R.string.v_addscence));
        // the cloud loses the gateway: only a command through the cloud no longer reaches it
        TestBaseApplication.cloud().setGatewayStatus(gateway.uuid, 0);

        // The app is still on the gateway's Wi-Fi, so the command arrives although the cloud marks
        // the gateway offline.
        run(grid);
        assertEquals(1, gateway.received(0x1E07).size());
        assertArrayEquals(new byte[] {0x25, 0x01, (byte) 0xFF}, gateway.nodes.get(5));

        // Moves the phone onto another network, so the next run must go through the cloud.
        WifiInfo elsewhere = ShadowWifiInfo.newInstance();
        shadowOf(elsewhere).setSSID("cafe");
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(elsewhere);
        // through the cloud the gateway's remote password goes along: none is stored, so the scene asks for it
        TestBaseApplication.cloud().remotePassword(gateway.uuid, EncryptPassword.encrypt("secret"));
        // With the gateway offline on the cloud the run still reports done, yet the gateway
        // receives nothing new.
        runWithRemotePassword(grid, "secret");
        assertEquals(1, gateway.received(0x1E07).size());
        TestBaseApplication.cloud().setGatewayStatus(gateway.uuid, 1);
        runWithRemotePassword(grid, "secret");
        // Once the cloud marks the gateway online again, the cloud path delivers a second message.
        assertEquals(2, gateway.received(0x1E07).size());
    }

    /** Taps the first scene, types the remote password into the popup that it asks with and waits for the end of its run. */
    private static void runWithRemotePassword(GridView grid, String password) throws Exception {
        // With no remote password stored, tapping the scene opens the password popup instead of
        // running at once.
        tap(grid, 0);
        ((EditText) popupButton(R.id.text_remotepwd_name)).setText(password);
        ShadowToast.reset();
        // The OK button sends the typed password with the command; the done toast follows.
        popupButton(R.id.remotepwd_btn_ok).performClick();
        assertEquals(str(R.string.t_scence_done), AppHost.nextToast());
    }

    /** Taps the first scene and waits for the end of its run. */
    private static void run(GridView grid) throws Exception {
        ShadowToast.reset();
        tap(grid, 0);
        assertEquals(str(R.string.t_scence_done), AppHost.nextToast());
    }

    @Test
    public void editAndDeleteAScene() throws Exception {
        // Seeds the "Evening" scene, which starts with one action whose delay is 0.
        ActivityMain main = seedAndLogIn("13900008030", account("13900008030").uuid, true);
        final GridView grid = sceneGrid(main);
        waitForTiles(grid, "Evening", str(R.string.v_athome_alarm), str(R.string.v_goout_alarm), str(R.string.v_addscence));

        // long press → modify: a new name, icon and delay, saved and synced
        grid.getChildAt(0).performLongClick();
        // In the long-press popup the button with the cancel id leads to editing; its OK button,
        // used further down, deletes.
        popupButton(R.id.confrim_btn_cancel).performClick();
        final AddOrEditSceneActivity edit = AppHost.next(AddOrEditSceneActivity.class);
        assertEquals("Evening", AppHost.text(edit, R.id.text_scene_name));
        AppHost.type(edit, R.id.text_scene_name, "Night");
        // The fifth icon button saves the scene's icon as "5".
        edit.findViewById(R.id.scene_radio_btn5).performClick();
        ListView items = (ListView) edit.findViewById(R.id.more_scene_ListItem_add);
        // Tapping the first action's delay field opens a popup for the delay in seconds.
        items.getChildAt(0).findViewById(R.id.edittext_sleeptime).performClick();
        ((EditText) popupButton(R.id.edittext_name)).setText("70");
        ShadowToast.reset();
        // 70 seconds is refused with the under-60-seconds toast, and the popup stays open for a
        // second value.
        popupButton(R.id.confrim_btn_ok).performClick();
        assertEquals(str(R.string.t_timemustless60s), AppHost.toast());
        ((EditText) popupButton(R.id.edittext_name)).setText("5");
        popupButton(R.id.confrim_btn_ok).performClick();
        edit.findViewById(R.id.textview_fragment_right_name).performClick();
        AppHost.waitFor("the saved scene's sync", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return edit.isFinishing();
            }
        });
        JSONObject scene = cloudScenes().getJSONObject(0);
        assertEquals("Night", scene.getString("name"));
        assertEquals("5", scene.getString("icon"));
        // The accepted delay of 5 travels to the cloud on the scene's first command.
        assertEquals(5, scene.getJSONArray("commandlist").getJSONObject(0).getInt("delay"));
        waitForTiles(grid, "Night", str(R.string.v_athome_alarm), str(R.string.v_goout_alarm), str(R.string.v_addscence));

        // long press → delete: gone locally and on the cloud
        grid.getChildAt(0).performLongClick();
        ShadowToast.reset();
        // Deleting removes the scene locally and on the cloud before the toast appears.
        popupButton(R.id.confrim_btn_ok).performClick();
        assertEquals(str(R.string.t_delete_success), AppHost.nextToast());
        assertEquals(0, cloudScenes().length());
        waitForTiles(grid, str(R.string.v_athome_alarm), str(R.string.v_goout_alarm), str(R.string.v_addscence));
    }

    @Test
    public void armTilesArmAndDisarmAndNameTheDevicesThatAreNotReady() throws Exception {
        String phone = "13900008032";
        Gateway gateway = account(phone);
        ActivityMain main = seedAndLogIn(phone, gateway.uuid, false);
        final GridView grid = sceneGrid(main);
        waitForTiles(grid, str(R.string.v_athome_alarm), str(R.string.v_goout_alarm), str(R.string.v_addscence));

        // Position 1 is the going-out tile; its question is checked before OK is pressed.
        assertEquals(str(R.string.v_setting_success), arm(grid, 1, R.string.v_goout_alarm_config));
        // Going out stores armstatus 1.
        assertEquals(1, SharedPreferencesUtils.getInstance().getIntValByKey("armstatus", -1));
        // While armed, the grid offers only the disarm tile and "add".
        waitForTiles(grid, str(R.string.v_Disarm), str(R.string.v_addscence));
        assertEquals(str(R.string.v_setting_success), arm(grid, 0, R.string.v_disaram_alarm_config));
        waitForTiles(grid, str(R.string.v_athome_alarm), str(R.string.v_goout_alarm), str(R.string.v_addscence));

        // an open door sensor keeps the alarm from arming: the cloud names it
        TestBaseApplication.cloud().reportDeviceStatus("86", phone, gateway.uuid, 6, 1);
        // The cloud reports node 6, the door sensor, with status 1, and arming at home fails with
        // the cloud's text naming it.
        assertEquals("Door: not ready", arm(grid, 0, R.string.v_athome_alarm_config));
        // armstatus stays 0 from the disarm, showing that the failed arm stored nothing.
        assertEquals(0, SharedPreferencesUtils.getInstance().getIntValByKey("armstatus", -1));
    }

    /** Taps the arm tile, checks its question, answers OK and returns the toast that follows. */
    private static String arm(GridView grid, int position, int question) throws Exception {
        // Tapping an arm tile raises a confirmation dialog, not a request.
        tap(grid, position);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(str(question), String.valueOf(shadowOf(ask).getMessage()));
        ShadowToast.reset();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The toast raised after OK is returned so each caller can assert its own outcome.
        return AppHost.nextToast();
    }

    /**
     * Uploads the account's devices on its bound gateway (a Z-Wave socket and a door sensor) and,
     * when asked, a scene that switches the socket on, as another phone of the account would have
     * synced them; then puts this phone on the gateway's Wi-Fi and logs in.
     */
    static ActivityMain seedAndLogIn(String phone, String gateway, boolean withScene) throws Exception {
        // The gateway carries a socket with nuid 5 and a door sensor with nuid 6; ids built from
        // the phone keep each test's account apart.
        String remote = "[{\"deviceid\":\"" + gateway + "\",\"phonenumber\":\"" + phone + "\",\"name\":\"GW\",\"countrycode\":\"86\","
                + "\"timezone\":{\"zoneid\":\"1\",\"zonetext\":\"GMT+08:00\"},\"appliancelist\":[{\"applianceid\":\"sock-" + phone
                + "\",\"devicetype\":\"11\",\"majortype\":\"zWave\",\"name\":\"Lamp\",\"nuid\":5},{\"applianceid\":\"door-" + phone
                + "\",\"devicetype\":\"4\",\"majortype\":\"zWave\",\"name\":\"Door\",\"nuid\":6}]}]";
        // The optional scene has one command for the socket on this gateway with delay 0, named
        // "Evening" with icon 2.
        String scene = !withScene ? "[]" : "[{\"sceneid\":\"sc-" + phone + "\",\"name\":\"Evening\",\"icon\":\"2\",\"phonenumber\":\""
                + phone + "\",\"commandlist\":[{\"applianceid\":\"sock-" + phone + "\",\"deviceid\":\"" + gateway
                + "\",\"description\":\"on\",\"delay\":0,\"index\":0,\"zwavecommand\":[0,70,0,3,37,1,255,0,71,0,1,5]}]}]";
        // Uploads the devices and scene under a second login's cookie, with loadRemote 1, before
        // the app logs in and syncs.
        AppHost.reply(Config.X2_URL_SYNCHRONIZE2, cloudCookie(phone), "myremote", remote, "myscene", scene, "myrooms", "[]",
                "loadRemote", "1", "lastupdatetime", "", "lastsyntime", "", "xxxtag", "seed");
        ActivityMain main = GatewayHost.logIn(phone);
        // LoginActivity selects the home tab again 500 ms later, through the bus's worker thread.
        Thread.sleep(300);
        AppHost.idle(1);
        return main;
    }

    /** Creates the account (password "pwd") with a gateway bound to it on the stand-in's Wi-Fi. */
    static Gateway account(String phone) throws Exception {
        AppHost.register(phone, "pwd");
        return GatewayHost.bindGateway(phone);
    }

    /** Logs in over HTTP as another phone of the account would, and returns its session cookie. */
    private static String cloudCookie(String phone) throws Exception {
        // A plain HTTP form login, separate from the app, gives a second session for the same
        // account.
        HttpURLConnection c = (HttpURLConnection) new URL(Config.X2_URL_PHONE_LOGIN_IN).openConnection();
        c.setDoOutput(true);
        OutputStream out = c.getOutputStream();
        out.write(("phonenumber=" + phone + "&countrycode=86&password=" + URLEncoder.encode("pwd", "UTF-8")).getBytes("UTF-8"));
        out.close();
        assertEquals(200, c.getResponseCode());
        // Keeps only the first name=value pair of Set-Cookie, dropping attributes such as path.
        return c.getHeaderField("Set-Cookie").split(";")[0];
    }

    /** The scenes the cloud holds for the app's account. */
    private static JSONArray cloudScenes() throws Exception {
        // Sends empty lists with loadRemote 0 and reads the "scene" array from the reply, which
        // reflects what the cloud holds.
        return AppHost.reply(Config.X2_URL_SYNCHRONIZE2, "Usertoken=" + AppHost.sessionToken(), "myremote", "[]", "myscene", "[]",
                "myrooms", "[]", "loadRemote", "0", "lastsyntime", "", "xxxtag", "check").getJSONArray("scene");
    }

    static GridView sceneGrid(ActivityMain main) {
        // The second bottom group opens the scene tab, whose fragment is registered with the tag
        // "2".
        main.findViewById(R.id.layout_bottom_groups2).performClick();
        AppHost.idle(1);
        return (GridView) main.getSupportFragmentManager().findFragmentByTag("2").getView().findViewById(R.id.grid_scene);
    }

    static void waitForTiles(final GridView grid, final String... names) throws Exception {
        AppHost.waitFor("the tiles", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both the adapter count and the laid-out child count must match, so the tiles are
                // drawn and can be tapped.
                if (grid.getAdapter().getCount() != names.length || grid.getChildCount() != names.length) {
                    return false;
                }
                for (int i = 0; i < names.length; i++) {
                    // Names are compared in order, so the test also checks where each tile sits.
                    if (!names[i].equals(((SceneEntity) grid.getAdapter().getItem(i)).getSceneName())) {
                        return false;
                    }
                }
                return true;
            }
        });
    }

    static void tap(GridView grid, int position) {
        // Uses the grid's own item id, so the item click reaches the listener as a real tap would.
        grid.performItemClick(grid.getChildAt(position), position, grid.getItemIdAtPosition(position));
    }

    /** A view of the popup that the screen shows last. */
    static View popupButton(int id) {
        // Runs queued tasks first, so a popup shown by the last click is already open.
        AppHost.idle(0);
        // Robolectric records the latest popup shown in the application, whichever screen opened
        // it.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return ((ViewGroup) popup.getContentView()).findViewById(id);
    }

    static String str(int id) {
        // Resolves a string in the app's current locale, the same text the screens display.
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
