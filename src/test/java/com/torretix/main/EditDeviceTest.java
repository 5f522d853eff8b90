/*
 * Seeds one infrared and one Z-Wave device, logs in, then opens each device's edit screen directly
 * with its uuid. The infrared edit changes the name and, through two nested pickers, the code set;
 * saving must finish the screen and update the local database. The Z-Wave rename then saves on its
 * own, and the cloud's appliance list is checked at the end for all three changes.
 */
package com.torretix.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.torretix.main.dao.ElectricalDaoImpl;
import com.torretix.main.domain.Electrical;
import com.torretix.main.ui.ChoiceContrlCodeActivityN;
import com.torretix.main.ui.ControlModeListActivity;
import com.torretix.main.ui.EditEqumentActivity;
import com.torretix.main.ui.EditEqumentNameActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


/** Editing devices from their control screens' "Modify": an infrared device's name and code set, a Z-Wave device's name. */
@RunWith(RobolectricTestRunner.class)
public class EditDeviceTest {

    @Test
    public void infraredNameAndCodeSetAndZWaveNameAreEditedAndSynced() throws Exception {
        String phone = "13900011010";
        DeviceSteps.loginSeeded(phone, new JSONArray()
                .put(HomeSteps.device("ir-1", "Living AC", "infrared", "AC", 0))
                .put(HomeSteps.device("zw-1", "Hall switch", "zWave", "7", 3)));

        final EditEqumentActivity edit = open(EditEqumentActivity.class, "ir-1");
        assertEquals("Living AC", AppHost.text(edit, R.id.text_equment_name));
        AppHost.type(edit, R.id.text_equment_name, "Bedroom AC");
        // The choice runs inside the code picker: it waits for the search to report 3 sets, opens
        // the mode list with a second pick, taps "AUX AC 2", then taps the picker's title-bar
        // right button so its result is handed back to the edit screen.
        DeviceSteps.pick(edit, R.id.config_contrlcode_btn, ChoiceContrlCodeActivityN.class, new DeviceSteps.Choice<ChoiceContrlCodeActivityN>() {
            @Override
            public void choose(ChoiceContrlCodeActivityN codes) throws Exception {
                DeviceSteps.waitForText(codes, R.id.controlcode_result_tip, "3 code sets found");
                DeviceSteps.pick(codes, R.id.choice_controlmode_btn, ControlModeListActivity.class, new DeviceSteps.Choice<ControlModeListActivity>() {
                    @Override
                    public void choose(ControlModeListActivity modes) {
                        DeviceSteps.tapRow((ListView) modes.findViewById(R.id.ibu_main_contacts_lv), "AUX AC 2");
                    }
                });
                codes.findViewById(R.id.textview_fragment_right_name).performClick();
            }
        });
        // Nothing is stored before this tap; the name and code set live only in the screen until
        // then.
        edit.findViewById(R.id.textview_fragment_right_name).performClick();
        assertEquals(edit.getString(R.string.v_savesuccess), AppHost.nextToast());
        assertTrue(edit.isFinishing());
        Electrical ir = ElectricalDaoImpl.getInstance().findElectricalByUuId("ir-1", phone);
        assertEquals("Bedroom AC", ir.getElectricalName());
        // The row "AUX AC 2" must yield code set id "ac-17-2", and the stored code array must
        // equal the JSON AddDeviceTest builds for that id.
        assertEquals("ac-17-2", ir.getControluuId());
        assertEquals(AddDeviceTest.codeSetJson("ac-17-2"), new JSONArray(ir.getControlCodeArray()).toString());

        // Drops the save toast so nextToast below reads the rename's answer.
        ShadowToast.reset();
        EditEqumentNameActivity rename = open(EditEqumentNameActivity.class, "zw-1");
        AppHost.type(rename, R.id.text_equment_name, "Porch switch");
        rename.findViewById(R.id.textview_fragment_right_name).performClick();
        assertEquals(rename.getString(R.string.v_edit_success), AppHost.nextToast());
        assertEquals("Porch switch", ElectricalDaoImpl.getInstance().findElectricalByUuId("zw-1", phone).getElectricalName());
        String cloud = AddDeviceTest.cloudAppliances().toString();
        assertTrue(cloud, cloud.contains("\"name\":\"Bedroom AC\"") && cloud.contains("\"codeid\":\"ac-17-2\"")
                && cloud.contains("\"name\":\"Porch switch\""));
    }

    /** Opens the screen as the control screens' "Modify" does. */
    private static <T extends android.app.Activity> T open(Class<T> screen, String device) {
        // The screen finds its device only through the "equmentUUID" extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("equmentUUID", device);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }
}
