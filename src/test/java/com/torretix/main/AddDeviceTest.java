package com.torretix.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.iremote.zwave.cintf;
import com.torretix.main.dao.ElectricalDaoImpl;
import com.torretix.main.domain.Electrical;
import com.torretix.main.ui.ActivityMain;
import com.torretix.main.ui.AddEqumentActivityN;
import com.torretix.main.ui.EqumentTypeActivityN;
import com.torretix.main.util.Config;
import com.torretix.main.util.SharedPreferencesUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.Callable;

/** Adding devices from the home grid's "add" tile: infrared with a code set, Z-Wave by inclusion, a camera by its QR code. */
@RunWith(RobolectricTestRunner.class)
public class AddDeviceTest {

    @Test
    public void zWaveDeviceIsIncludedWithTheNextFreeNodeAndSynced() throws Exception {
        ActivityMain main = DeviceSteps.loginWithGateway("13900011002", "gw-11002");
        final AddEqumentActivityN add = DeviceSteps.openAdd(main);
        AppHost.type(add, R.id.text_equment_name, "Hall switch");
        DeviceSteps.pick(add, R.id.choice_equmenttype_btn, EqumentTypeActivityN.class, new DeviceSteps.Choice<EqumentTypeActivityN>() {
            @Override
            public void choose(EqumentTypeActivityN types) {
                DeviceSteps.tapRow((ListView) types.findViewById(R.id.equtype_list_em), "Z-Wave device");
            }
        });
        add.findViewById(R.id.btn_addEqu).performClick();
        include();
        AppHost.waitFor("the add screen to close", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return add.isFinishing();
            }
        });
        List<Electrical> nodes = ElectricalDaoImpl.getInstance().findZwareElectricalByUuId("gw-11002", "13900011002");
        assertEquals(1, nodes.size());
        assertEquals("Hall switch", nodes.get(0).getElectricalName());
        assertEquals(2, nodes.get(0).getNuid());
        assertEquals("7", nodes.get(0).getElectricalType());
        String appliance = cloudAppliances().toString();
        assertTrue(appliance, appliance.contains("\"name\":\"Hall switch\"") && appliance.contains("\"nuid\":2"));
    }

    /** Runs the inclusion the add screen asked the Z-Wave service for. */
    static void include() throws Exception {
        Intent asked;
        do {
            asked = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (asked != null && !cintf.ZWARE_ACTION.equals(asked.getAction()));
        Robolectric.buildService(cintf.class, asked).create().startCommand(0, 1);
    }

    /** The account's devices as the cloud keeps them. */
    static JSONObject cloudAppliances() throws Exception {
        return AppHost.reply(Config.X2_URL_SYNCHRONIZE2, "Usertoken=" + AppHost.sessionToken(), "myremote", "[]",
                "myscene", "[]", "myrooms", "[]", "lastsyntime", "", "xxxtag", "test", "loadRemote", "0");
    }
}
