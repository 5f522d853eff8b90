package com.torretix.main;

import java.lang.reflect.Field;
import java.util.List;

import standin.cloud.CloudStandIn;

/**
 * The application under Robolectric (which picks "Test" + the manifest's application class by
 * itself): points the app at the cloud stand-in and starts each test with an empty event bus.
 */
public class TestBaseApplication extends BaseApplication {

    private static CloudStandIn cloud;

    /** The stand-in the app talks to (started with the first application). */
    public static CloudStandIn cloud() {
        return cloud;
    }

    @Override
    public void onCreate() {
        if (cloud == null) {
            try {
                cloud = CloudStandIn.start(0);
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
