/*
 * Exercises folders on a seeded account's home grid, with every test run on a 1600dp-tall screen
 * configuration. A folder is made by dragging one tile onto another and is checked both on the
 * grid and in the cloud copy, where each folder lists its devices under "appliancelist". A folder
 * tile opens RoomItemViewActivity, which renames the folder after a confirmation and removes
 * devices dragged out of it. Two tests expire the account's cloud sessions first, so the next sync
 * fails with the 10012 error message, and check that the local change is undone or not kept.
 */
package com.torretix.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.drawable.BitmapDrawable;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;

import com.torretix.main.bus.EqumentChangeEvent;
import com.torretix.main.constant.IRemoteConstant;
import com.torretix.main.dao.RoomEntityDaoImpl;
import com.torretix.main.ui.ActivityMain;
import com.torretix.main.ui.ChooseSTBControlActivity;
import com.torretix.main.ui.RoomItemViewActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.simple.eventbus.EventBus;

import java.util.concurrent.Callable;

/** Folders on the home grid: made and filled by dragging, opened over the blurred home, renamed, emptied. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class FolderTest {

    @Test
    public void deviceDroppedOnADeviceMakesAFolderAndOnAFolderJoinsIt() throws Exception {
        final String phone = "13900006020";
        HomeSteps.seed(phone, "gw-6020", new JSONArray()
                .put(HomeSteps.device("tv-6020", "Living TV", "infrared", "TV", 0))
                .put(HomeSteps.device("stb-6020", "Living box", "infrared", "STB", 0))
                .put(HomeSteps.device("ac-6020", "Living air", "infrared", "AC", 0)), new JSONArray());
        ActivityMain main = HomeSteps.logIn(phone);
        AdapterView<?> grid = HomeSteps.grid(main);

        // A device dropped on another device creates a folder holding both, shown on the grid
        // under its default name.
        HomeSteps.dragOnto(grid, "Living TV", "Living box");
        HomeSteps.tile(grid, "新房间");
        waitForFolderSize(phone, 2);
        // A drop on the existing folder tile adds to it; waitForFolderSize also requires that
        // there is still exactly one folder.
        HomeSteps.dragOnto(grid, "Living air", "新房间");
        waitForFolderSize(phone, 3);
        final AdapterView<?> tiles = grid;
        AppHost.waitFor("only the folder and the add tile", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // All three devices in the folder leave only the folder and add tiles, so the
                // count falls from 4 to 2.
                return tiles.getCount() == 2;
            }
        });
    }

    @Test
    public void folderOpensOverTheBlurredHomeIsRenamedAndEmptiedByDraggingOut() throws Exception {
        final String phone = "13900006021";
        tapLivingRoom(phone, "6021");
        Intent opened = AppHost.started(RoomItemViewActivity.class);
        assertEquals("room-6021", opened.getStringExtra("roomId"));
        RoomItemViewActivity room = Robolectric.buildActivity(RoomItemViewActivity.class, opened).setup().get();
        // The window background must be a bitmap, which is how the blurred home shows behind the
        // folder.
        assertTrue("blurred home behind", room.getWindow().getDecorView().getBackground() instanceof BitmapDrawable);
        AdapterView<?> grid = (AdapterView<?>) room.findViewById(R.id.grid_home);
        HomeSteps.tap(grid, "Living box");
        // A set-top box tapped inside the folder opens its control screen, as on the home grid.
        AppHost.started(ChooseSTBControlActivity.class);
        assertEquals("Living room", AppHost.text(room, R.id.editText_folder));

        EditText name = (EditText) room.findViewById(R.id.editText_folder);
        name.setText("Kitchen");
        // The rename is sent by the keyboard's done action and waits for the confirmation before
        // anything is saved.
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        confirm(R.string.t_changroomname_confirm);
        AppHost.waitFor("the new name in the cloud", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return HomeSteps.cloudFolders(phone).getJSONObject(0).getString("name").equals("Kitchen");
            }
        });

        // Dragging a tile by this offset takes it out of the folder; each removal asks first, and
        // the cloud copy shrinks from 2 devices to 1.
        HomeSteps.drag(grid, "Living TV", 10, -20);
        confirm(R.string.t_delete_equ_confirm);
        waitForFolderSize(phone, 1);
        HomeSteps.drag(grid, "Living box", 10, -20);
        confirm(R.string.t_delete_equ_confirm);
        final RoomItemViewActivity closing = room;
        // Removing the last device leaves the folder empty, and its screen closes itself.
        AppHost.waitFor("the empty folder to close", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return closing.isFinishing();
            }
        });
    }

    @Test
    public void aDropOnTheAddTileMakesNoFolderAndAFailedSyncUndoesTheFolder() throws Exception {
        final String phone = "13900006022";
        HomeSteps.seed(phone, "gw-6022", new JSONArray()
                .put(HomeSteps.device("tv-6022", "Living TV", "infrared", "TV", 0))
                .put(HomeSteps.device("stb-6022", "Living box", "infrared", "STB", 0)), new JSONArray());
        final AdapterView<?> grid = HomeSteps.grid(HomeSteps.logIn(phone));

        // The add tile is targeted by its label, read from the same string resource the app uses.
        HomeSteps.dragOnto(grid, "Living TV", RuntimeEnvironment.getApplication().getString(R.string.v_btnadd_equ));
        AppHost.idle(1);
        // After an idle, no folder is stored for the account, so a drop on the add tile makes
        // none.
        assertTrue(RoomEntityDaoImpl.getInstance().findRoomListByAccount(phone).isEmpty());

        TestBaseApplication.cloud().expireSessions("86", phone);
        ShadowToast.reset();
        HomeSteps.dragOnto(grid, "Living TV", "Living box");
        assertEquals(IRemoteConstant.getErrorCodeMsg("10012"), AppHost.nextToast());
        AppHost.waitFor("the folder undone", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The undo must delete the local folder and restore the grid to the two device
                // tiles plus the add tile.
                return RoomEntityDaoImpl.getInstance().findRoomListByAccount(phone).isEmpty() && grid.getCount() == 3;
            }
        });
        // The cloud copy must hold no folder either.
        assertEquals(0, HomeSteps.cloudFolders(phone).length());
    }

    @Test
    public void aRenameTheCloudRefusesKeepsTheOldNameThroughTheNextReload() throws Exception {
        final String phone = "13900006023";
        tapLivingRoom(phone, "6023");
        RoomItemViewActivity room = AppHost.next(RoomItemViewActivity.class);

        TestBaseApplication.cloud().expireSessions("86", phone);
        ShadowToast.reset();
        EditText name = (EditText) room.findViewById(R.id.editText_folder);
        name.setText("Kitchen");
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        confirm(R.string.t_changroomname_confirm);
        assertEquals(IRemoteConstant.getErrorCodeMsg("10012"), AppHost.nextToast());

        // A one-element array lets the anonymous observer set a flag the test can read.
        final boolean[] reloaded = new boolean[1];
        ((AdapterView<?>) room.findViewById(R.id.grid_home)).getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                reloaded[0] = true;
            }
        });
        // Posting the device-change event makes the folder screen reload its adapter, which the
        // observer records.
        EventBus.getDefault().post(new EqumentChangeEvent());
        AppHost.waitFor("the reload", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return reloaded[0];
            }
        });
        // After the reload the field still shows the name from before the refused rename.
        assertEquals("Living room", AppHost.text(room, R.id.editText_folder));
    }

    /** Waits for the app's question and answers it with OK (the app puts OK on the negative button). */
    /** Seeds a TV and a set-top box in the folder "Living room", logs in and taps the folder. */
    private static void tapLivingRoom(String phone, String n) throws Exception {
        JSONObject tv = HomeSteps.device("tv-" + n, "Living TV", "infrared", "TV", 0);
        JSONObject stb = HomeSteps.device("stb-" + n, "Living box", "infrared", "STB", 0);
        HomeSteps.seed(phone, "gw-" + n, new JSONArray().put(tv).put(stb),
                new JSONArray().put(HomeSteps.folder("room-" + n, "Living room", phone, "gw-" + n, tv, stb)));
        // The folder has id "room-" plus n, holds both seeded devices and belongs to the given
        // phone and gateway.
        HomeSteps.tap(HomeSteps.grid(HomeSteps.logIn(phone)), "Living room");
    }

    /**
     * The callable keeps the dialog it finds in a one-element array, since it cannot assign a
     * local; the message must equal the question's string resource before the negative button is
     * clicked.
     */
    private static void confirm(final int question) throws Exception {
        final AlertDialog[] box = new AlertDialog[1];
        AppHost.waitFor("the question", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                box[0] = ShadowAlertDialog.getLatestAlertDialog();
                return box[0] != null && box[0].isShowing() && RuntimeEnvironment.getApplication().getString(question)
                        .equals(String.valueOf(shadowOf(box[0]).getMessage()));
            }
        });
        box[0].getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    }

    /**
     * Polls the cloud copy until the account has exactly one folder holding this many devices.
     */
    private static void waitForFolderSize(final String phone, final int size) throws Exception {
        AppHost.waitFor("a folder of " + size + " in the cloud", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                JSONArray folders = HomeSteps.cloudFolders(phone);
                return folders.length() == 1 && folders.getJSONObject(0).getJSONArray("appliancelist").length() == size;
            }
        });
    }
}
