package com.torretix.main;

import java.lang.reflect.Field;
import java.util.List;

import standin.cloud.CloudStandIn;
import standin.gateway.GatewayStandIn;

/**
 * The application under Robolectric (which picks "Test" + the manifest's application class by
 * itself): points the app at the cloud stand-in and starts each test with an empty event bus.
 */
public class TestBaseApplication extends BaseApplication {

    private static CloudStandIn cloud;
    private static GatewayStandIn gateway;

    /** The stand-in the app talks to (started with the first application). */
    public static CloudStandIn cloud() {
        return cloud;
    }

    /** The gateway stand-in (the phone's Wi-Fi, its router and gateways), started with the cloud stand-in. */
    public static GatewayStandIn gateway() {
        return gateway;
    }

    @Override
    public void onCreate() {
        if (cloud == null) {
            try {
                cloud = CloudStandIn.start(0);
                gateway = GatewayStandIn.start(cloud);
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
            // Config reads it once, when it first loads, which is after this.
            System.setProperty("torretix.server", cloud.url());
        }
        // Robolectric keeps static state between tests: drop the subscribers of the previous
        // test's application and screens.
        try {
            Field subscriptions = org.simple.eventbus.EventBus.class.getDeclaredField("subscriptions");
            subscriptions.setAccessible(true);
            ((List<?>) subscriptions.get(org.simple.eventbus.EventBus.getDefault())).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
