/*
 * Exercises the app's background work against a gateway on the phone's Wi-Fi. The first test
 * registers an account, binds a gateway and logs in, then waits until the gateway has counted a
 * connection. It then broadcasts a connectivity change and checks both the cloud's network report
 * and the stored phone address. The second test starts the main service by hand and checks the
 * location stored once the WPS screen opens.
 */
package com.torretix.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;

import com.torretix.main.service.IremoteMainService;
import com.torretix.main.ui.WpsConfigActivity;
import com.torretix.main.util.SharedPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.gateway.Gateway;
import standin.gateway.GatewayStandIn;

/** Job 6: the application's background work around the gateways. */
@RunWith(RobolectricTestRunner.class)
public class GatewayBackgroundTest {

    @Test
    public void theMainScreenConnectsTheGatewaysAndAWifiChangeIsReported() throws Exception {
        AppHost.register("13900007050", "pwd");
        final Gateway g = GatewayHost.bindGateway("13900007050");
        GatewayHost.logIn("13900007050");
        // the main screen posts InitRepeaterServiceEvent: it connects to the online gateway
        AppHost.waitFor("a connection to the gateway", () -> g.connections.get() > 0);

        // A connectivity broadcast is what prompts the network report; it is read back for the +86
        // account and expected as "wifi " plus the gateway SSID.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppHost.waitFor("the network report", () -> TestBaseApplication.cloud().reportedNetwork("86", "13900007050") != null);
        assertEquals("wifi " + GatewayStandIn.SSID, TestBaseApplication.cloud().reportedNetwork("86", "13900007050"));
        assertEquals(GatewayHost.androidIp(GatewayHost.lan().phoneIp()), SharedPreferencesUtils.getInstance().getIntValByKey("wifiip", 0));
    }

    @Test
    public void theServiceStoresThePhonesLocationForTheWpsScreen() throws Exception {
        System.setProperty("torretix.longitude", "113.25");
        System.setProperty("torretix.latitude", "23.125");
        AppHost.skipGuide();
        AppHost.launch();
        AppHost.idle(1);
        Intent service;
        // Started services are only recorded here, not created, so the empty-bodied loop drains
        // the recorded start intents until it reaches the one for IremoteMainService; that intent
        // is then used to build and create the service.
        while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null
                && !service.getComponent().getClassName().equals(IremoteMainService.class.getName())) {
        }
        Robolectric.buildService(IremoteMainService.class, service).create();
        GatewayHost.onGatewayWifi();
        Robolectric.buildActivity(WpsConfigActivity.class).setup();
        AppHost.waitFor("the stored location", () -> SharedPreferencesUtils.getInstance().getIntValByKey("latitude", 0) != 0);
        // The test expects degrees scaled by one million, so 113.25 becomes 113250000 and 23.125
        // becomes 23125000.
        assertEquals(113250000, SharedPreferencesUtils.getInstance().getIntValByKey("longitude", 0));
        assertEquals(23125000, SharedPreferencesUtils.getInstance().getIntValByKey("latitude", 0));
    }
}
