/*
 * Covers two picker screens. RepearChoiceActivity lists the logged-in account's single bound
 * gateway and, on a tap, returns its uuid as "value" with RESULT_OK. ChoiceWifiListActivity lists
 * the scanned networks but leaves out one named like a gateway's own access point, and returns the
 * chosen SSID as "keytext".
 */
package com.torretix.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.widget.ListView;

import com.torretix.main.ui.ChoiceWifiListActivity;
import com.torretix.main.ui.RepearChoiceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import standin.gateway.Gateway;
import standin.gateway.GatewayStandIn;

/** Job 5: picking one of the account's gateways, and picking a Wi-Fi network. */
@RunWith(RobolectricTestRunner.class)
public class GatewayPickTest {

    @Test
    public void picksAGatewayOfTheAccount() throws Exception {
        AppHost.register("13900007040", "pwd");
        Gateway g = GatewayHost.bindGateway("13900007040");
        GatewayHost.logIn("13900007040");
        // started by AddEqumentActivityN for result 100, without extras
        RepearChoiceActivity choice = Robolectric.buildActivity(RepearChoiceActivity.class).setup().get();
        final ListView list = (ListView) choice.findViewById(R.id.repear_list_em);
        // The count is polled because the row may appear only after setup has returned.
        AppHost.waitFor("the gateway row", () -> list.getAdapter().getCount() == 1);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(choice).getResultCode());
        assertEquals(g.uuid, shadowOf(choice).getResultIntent().getStringExtra("value"));
    }

    @Test
    public void picksAWifiNetworkButNotAGatewaysOwnAccessPoint() throws Exception {
        GatewayHost.onGatewayWifi();
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        // Two scan results are offered: one named like a gateway's own access point, and the
        // gateway Wi-Fi itself. Only the second is expected to show as a row.
        shadowOf(wifi).setScanResults(Arrays.asList(network("iRemote_ACCF23"), network(GatewayStandIn.SSID)));
        ChoiceWifiListActivity choice = Robolectric.buildActivity(ChoiceWifiListActivity.class).setup().get();
        final ListView list = (ListView) choice.findViewById(R.id.wifiless_listItem);
        AppHost.waitFor("the network rows", () -> list.getAdapter().getCount() > 0);
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals(GatewayStandIn.SSID, shadowOf(choice).getResultIntent().getStringExtra("keytext"));
    }

    /**
     * Builds a scan result with only SSID, BSSID and capabilities set. Both networks share the
     * BSSID and the WPA2 capability string, so only the SSID tells them apart.
     */
    private static ScanResult network(String ssid) {
        ScanResult r = new ScanResult();
        r.SSID = ssid;
        r.BSSID = "ac:cf:23:00:00:01";
        r.capabilities = "[WPA2-PSK-CCMP][ESS]";
        return r;
    }
}
