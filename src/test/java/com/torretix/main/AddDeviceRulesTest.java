/*
 * Robolectric tests for the rules behind the add-device screen. Saving is refused field by field
 * in a fixed order: name, gateway, code set. The code-set screen's arrows stop at both ends, and a
 * failed code look-up restarts the sets. Z-Wave inclusion refuses node types the app does not
 * support, types outside its list and names already taken, then saves the node under the next free
 * number. The node type the gateway reports is set per test through a system property, and the
 * After method removes it so each test starts from the default.
 */
package com.torretix.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.torretix.main.constant.IRemoteConstant;
import com.torretix.main.dao.ElectricalDaoImpl;
import com.torretix.main.domain.Electrical;
import com.torretix.main.domain.Repeater;
import com.torretix.main.ui.AddEqumentActivityN;
import com.torretix.main.ui.ChoiceContrlCodeActivityN;
import com.torretix.main.ui.EqumentTypeActivityN;
import com.torretix.main.ui.RepearChoiceActivity;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;

import standin.gateway.Gateway;

/** The rules the add screen rests on: its checks, the code-set paging, the supported Z-Wave types, the saved rows. */
@RunWith(RobolectricTestRunner.class)
public class AddDeviceRulesTest {

    /**
     * This removes the node type that include sets, so a later test does not inherit it.
     */
    @After
    public void defaultNodeType() {
        System.clearProperty("torretix.zwave.type");
    }

    /**
     * Two gateways are bound so that picking one matters. The save toasts prove the check order.
     * The arrow taps prove the paging limits, and the saved row records the set confirmed on the
     * chosen gateway.
     */
    @Test
    public void addChecksNameGatewayAndCodeSetAndPagesWithinTheBrandsSets() throws Exception {
        String phone = "13900011021";
        AppHost.register(phone, "pwd");
        final Gateway other = GatewayHost.bindGateway(phone);
        final Gateway chosen = GatewayHost.bindGateway(phone);
        final AddEqumentActivityN add = DeviceSteps.openAdd(GatewayHost.logIn(phone));
        // Each save is refused until its field is set, and the order of the three toasts shows the
        // order of the checks.
        assertEquals(add.getString(R.string.t_pls_inputequname), save(add));
        AppHost.type(add, R.id.text_equment_name, "Kitchen AC");
        assertEquals(add.getString(R.string.t_pls_choicerrepeater), save(add));
        DeviceSteps.pick(add, R.id.choice_repear_btn, RepearChoiceActivity.class, new DeviceSteps.Choice<RepearChoiceActivity>() {
            @Override
            public void choose(RepearChoiceActivity gateways) throws Exception {
                final ListView list = (ListView) gateways.findViewById(R.id.repear_list_em);
                AppHost.waitFor("both gateways", new Callable<Boolean>() {
                    @Override
                    public Boolean call() {
                        return list.getCount() == 2;
                    }
                });
                // The list may show the gateways in either order, so the chosen one's row is found
                // by comparing uuids.
                int row = chosen.uuid.equals(((Repeater) list.getItemAtPosition(0)).getRepeateruuId()) ? 0 : 1;
                list.performItemClick(null, row, 0);
            }
        });
        assertEquals(add.getString(R.string.t_pls_choicectrlcode), save(add));

        DeviceSteps.pick(add, R.id.config_contrlcode_btn, ChoiceContrlCodeActivityN.class, new DeviceSteps.Choice<ChoiceContrlCodeActivityN>() {
            @Override
            public void choose(ChoiceContrlCodeActivityN codes) throws Exception {
                DeviceSteps.waitForText(codes, R.id.controlcode_result_tip, "3 code sets found");
                codes.findViewById(R.id.left_arrow_tview).performClick();
                // The left arrow at 0/3 changes nothing and sends nothing: the five sends counted
                // later leave no room for it.
                assertEquals("nothing before the first set", "0/3", AppHost.text(codes, R.id.smarkconfig_progress_tip));
                // a learned code that no set of the library begins with: any answer starts the sets again
                chosen.codeToLearn = new byte[] {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12};
                ShadowToast.reset();
                codes.findViewById(R.id.control_code_config_btn).performClick();
                AppHost.waitFor("the look-up's answer", new Callable<Boolean>() {
                    @Override
                    public Boolean call() {
                        return ShadowToast.getLatestToast() != null
                                && IRemoteConstant.getErrorCodeMsg("10016").equals(AppHost.toast());
                    }
                });
                // The equalities below hold only if these taps sent sets 2, 3 and 3 again, and the
                // left tap then sent 2. So the look-up's answer had put the counter on set 1
                // without sending anything.
                for (int i = 0; i < 3; i++) {
                    tryCode(codes, R.id.right_arrow_tview);
                }
                assertEquals("the last set stays", "3/3", AppHost.text(codes, R.id.smarkconfig_progress_tip));
                assertArrayEquals(chosen.infrared.get(1), chosen.infrared.get(2));
                tryCode(codes, R.id.left_arrow_tview);
                assertEquals("2/3", AppHost.text(codes, R.id.smarkconfig_progress_tip));
                assertArrayEquals(chosen.infrared.get(0), chosen.infrared.get(3));
                tryCode(codes, R.id.control_confirm_config_btn);
                // That makes five sends in all: three right taps, one left tap and the confirm,
                // which sends the set at 2/3.
                assertEquals(5, chosen.infrared.size());
                codes.findViewById(R.id.textview_fragment_right_name).performClick();
            }
        });
        // Back on the add screen, the selection mark beside the code-set button is now shown.
        assertEquals(View.VISIBLE, add.findViewById(R.id.imageview_isselect).getVisibility());
        add.findViewById(R.id.textview_fragment_right_name).performClick();
        DeviceSteps.waitForFinish(add);
        Electrical ac = ElectricalDaoImpl.getInstance().findListByAccout(phone).get(0);
        assertEquals("Kitchen AC", ac.getElectricalName());
        assertEquals("infrared", ac.getMajortype());
        assertEquals("AC", ac.getElectricalType());
        assertEquals(chosen.uuid, ac.getRepeateruuId());
        // The confirmed set is ac-17-2, shown as 2/3. It is stored with code index 1, which is
        // that position minus one. Infrared devices keep node number 0.
        assertEquals("ac-17-2", ac.getControluuId());
        assertEquals("17", ac.getProductorId());
        assertEquals(1, ac.getCodeindex());
        assertEquals(0, ac.getNuid());
        // The gateway that was not picked received none of the tried codes.
        assertTrue(other.infrared.isEmpty());
    }

    /** Opens the add screen from the home grid with the Z-Wave device type picked. */
    private static AddEqumentActivityN addZWave() throws Exception {
        // This uses the main screen kept by DeviceSteps, so callers must log in through
        // DeviceSteps first.
        AddEqumentActivityN add = DeviceSteps.openAdd(DeviceSteps.main);
        DeviceSteps.pick(add, R.id.choice_equmenttype_btn, EqumentTypeActivityN.class, new DeviceSteps.Choice<EqumentTypeActivityN>() {
            @Override
            public void choose(EqumentTypeActivityN types) {
                DeviceSteps.tapRow((ListView) types.findViewById(R.id.equtype_list_em), "Z-Wave device");
            }
        });
        return add;
    }

    /** Names the node, sets the type that the gateway reports for it, and runs an inclusion. */
    private static void include(AddEqumentActivityN add, String type, String name) throws Exception {
        // The property is set before the add tap, so the type is in place when include runs the
        // inclusion.
        System.setProperty("torretix.zwave.type", type);
        AppHost.type(add, R.id.text_equment_name, name);
        add.findViewById(R.id.btn_addEqu).performClick();
        AddDeviceTest.include();
    }

    /** Taps the save button and returns the toast that answers. */
    private static String save(AddEqumentActivityN add) throws Exception {
        ShadowToast.reset();
        add.findViewById(R.id.textview_fragment_right_name).performClick();
        // The toast was reset just before the tap, so the one returned is the answer to this save.
        return AppHost.nextToast();
    }

    /** Taps a button that sends a code set to the gateway and waits for its answer. */
    private static void tryCode(ChoiceContrlCodeActivityN codes, int button) throws Exception {
        ShadowToast.reset();
        codes.findViewById(button).performClick();
        // Every send must be acknowledged with the success toast before the next tap, so the
        // gateway's list of received codes stays in tap order.
        assertEquals(codes.getString(R.string.t_opt_success), AppHost.nextToast());
    }

    /**
     * The account starts with Z-Wave nodes 2 and 3. Type 255 is refused as unsupported, and the
     * name "Hall switch" is refused as taken. A new name with type 8 is then saved as node 4 and
     * uploaded.
     */
    @Test
    public void zWaveInclusionRefusesUnsupportedTypesAndTakenNamesAndSavesTheNextFreeNode() throws Exception {
        String phone = "13900011020";
        DeviceSteps.loginSeeded(phone, new JSONArray()
                .put(HomeSteps.device("zw-2", "Hall switch", "zWave", "7", 2))
                .put(HomeSteps.device("zw-3", "Stair switch", "zWave", "7", 3)));
        AddEqumentActivityN add = addZWave();

        include(add, "255", "Porch switch");
        DeviceSteps.waitForMessage(add.getString(R.string.t_equ_notsupport));

        ShadowToast.reset();
        include(add, "8", "Hall switch");
        assertEquals(add.getString(R.string.t_exist_name), AppHost.nextToast());
        // Both refusals left the two seeded nodes as they were, with no row added.
        assertEquals(2, ElectricalDaoImpl.getInstance().findZwareElectricalByUuId("gw-" + phone, phone).size());

        include(add, "8", "Porch switch");
        DeviceSteps.waitForFinish(add);
        List<Electrical> nodes = ElectricalDaoImpl.getInstance().findZwareElectricalByUuId("gw-" + phone, phone);
        assertEquals(3, nodes.size());
        Electrical porch = nodes.get(2);
        assertEquals("Porch switch", porch.getElectricalName());
        // Nodes 2 and 3 are taken, so the next free number is 4.
        assertEquals(4, porch.getNuid());
        assertEquals("8", porch.getElectricalType());
        assertEquals("zWave", porch.getMajortype());
        assertEquals(phone, porch.getOwnerAccount());
        String cloud = AddDeviceTest.cloudAppliances().toString();
        // The cloud list is given as the assertion message, so a failure shows what it did hold.
        assertTrue(cloud, cloud.contains("\"name\":\"Porch switch\"") && !cloud.contains("\"nuid\":5"));
    }

    /**
     * Type "20" gets a different refusal from 255, the message for a type outside the list, and no
     * node row is written.
     */
    @Test
    public void zWaveNodeOfATypeOutsideTheListIsNotSaved() throws Exception {
        String phone = "13900011022";
        DeviceSteps.loginSeeded(phone, new JSONArray());
        AddEqumentActivityN add = addZWave();
        include(add, "20", "Porch sensor");
        DeviceSteps.waitForMessage(add.getString(R.string.t_equtype_notok));
        assertTrue(ElectricalDaoImpl.getInstance().findZwareElectricalByUuId("gw-" + phone, phone).isEmpty());
    }
}
