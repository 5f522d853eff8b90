/*
 * Checks the gateway list for an account with two bound gateways, one of them set offline in the
 * cloud. Each gateway should show its own online status, followed by the add tile. Tapping the
 * online gateway should open its settings with its uuid.
 */
package com.torretix.main;

import static org.junit.Assert.assertEquals;

import android.widget.GridView;

import com.torretix.main.domain.Repeater;
import com.torretix.main.ui.RepeaterListActivity;
import com.torretix.main.ui.SettingRepeaterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import standin.gateway.Gateway;

/** Job 3: the gateway list shows the account's synced gateways, online or not, and the add tile. */
@RunWith(RobolectricTestRunner.class)
public class GatewayListTest {

    @Test
    public void listsTheAccountsGatewaysAndOpensTheirSettings() throws Exception {
        AppHost.register("13900007020", "pwd");
        Gateway g = GatewayHost.bindGateway("13900007020");
        Gateway off = GatewayHost.bindGateway("13900007020");
        TestBaseApplication.cloud().setGatewayStatus(off.uuid, 0);
        RepeaterListActivity list = GatewayHost.gatewayList(GatewayHost.logIn("13900007020"));
        final GridView grid = (GridView) list.findViewById(R.id.grid_repeater);
        // Three items are expected: the two gateways and the trailing add tile.
        AppHost.waitFor("the gateways and the add tile", () -> grid.getAdapter().getCount() == 3);
        Map<String, Integer> status = new HashMap<String, Integer>();
        // The order of the two gateways is not fixed, so their statuses are keyed by uuid, where 1
        // means online and 0 offline.
        for (int i = 0; i < 2; i++) {
            Repeater shown = (Repeater) grid.getAdapter().getItem(i);
            status.put(shown.getRepeateruuId(), shown.getStatus());
        }
        assertEquals(Integer.valueOf(1), status.get(g.uuid));
        assertEquals(Integer.valueOf(0), status.get(off.uuid));
        assertEquals("add", ((Repeater) grid.getAdapter().getItem(2)).getTempFlag());
        // This is the position of the online gateway: 0 if it came first, otherwise 1.
        int online = g.uuid.equals(((Repeater) grid.getAdapter().getItem(0)).getRepeateruuId()) ? 0 : 1;

        // performItemClick takes a view, so one is built from the adapter for that same position.
        grid.performItemClick(grid.getAdapter().getView(online, null, grid), online, 0);
        assertEquals(g.uuid, AppHost.started(SettingRepeaterActivity.class).getStringExtra("repeateruuId"));
    }
}
