package com.torretix.main;

import android.widget.AdapterView;

import com.torretix.main.ui.ActivityMain;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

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

        HomeSteps.dragOnto(grid, "Living TV", "Living box");
        HomeSteps.tile(grid, "新房间");
        waitForFolderSize(phone, 2);
        HomeSteps.dragOnto(grid, "Living air", "新房间");
        waitForFolderSize(phone, 3);
        final AdapterView<?> tiles = grid;
        AppHost.waitFor("only the folder and the add tile", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return tiles.getCount() == 2;
            }
        });
    }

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
