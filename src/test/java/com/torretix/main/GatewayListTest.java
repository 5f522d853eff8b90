package com.torretix.main;

import static org.junit.Assert.assertEquals;

import android.widget.GridView;

import com.torretix.main.domain.Repeater;
import com.torretix.main.ui.RepeaterListActivity;
import com.torretix.main.ui.SettingRepeaterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.gateway.Gateway;

/** Job 3: the gateway list shows the account's synced gateways and the add tile. */
@RunWith(RobolectricTestRunner.class)
public class GatewayListTest {

    @Test
    public void listsTheAccountsGatewaysAndOpensTheirSettings() throws Exception {
        AppHost.register("13900007020", "pwd");
        Gateway g = GatewayHost.bindGateway("13900007020");
        RepeaterListActivity list = GatewayHost.gatewayList(GatewayHost.logIn("13900007020"));
        final GridView grid = (GridView) list.findViewById(R.id.grid_repeater);
        AppHost.waitFor("the gateway and the add tile", () -> grid.getAdapter().getCount() == 2);
        Repeater shown = (Repeater) grid.getAdapter().getItem(0);
        assertEquals(g.uuid, shown.getRepeateruuId());
        assertEquals(1, shown.getStatus());
        assertEquals("add", ((Repeater) grid.getAdapter().getItem(1)).getTempFlag());

        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        assertEquals(g.uuid, AppHost.started(SettingRepeaterActivity.class).getStringExtra("repeateruuId"));
    }
}
