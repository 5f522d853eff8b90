// Stand-in for the event bus library's EventBus: a working, reflection-based, tag-aware bus.
package org.simple.eventbus;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A post reaches every registered @Subscriber method whose parameter type accepts the event and
 * whose tag equals the post's tag (an untagged post uses {@link #DEFAULT_TAG}).
 */
public class EventBus {

    static final String DEFAULT_TAG = "default_tag";

    private static final String TAG = "EventBus";

    private static volatile EventBus sDefault;

    private final List<Subscription> subscriptions = new CopyOnWriteArrayList<Subscription>();

    /** ASYNC subscribers run here: a background thread with a running looper, since they create Handlers. */
    private Handler asyncHandler;

    private Handler mainHandler;

    public static EventBus getDefault() {
        if (sDefault == null) {
            synchronized (EventBus.class) {
                if (sDefault == null) {
                    sDefault = new EventBus();
                }
            }
        }
        return sDefault;
    }

    /**
     * Scans the object's class and its superclasses. An object already registered is left as it is.
     */
    public synchronized void register(Object subscriber) {
        for (Subscription s : subscriptions) {
            if (s.subscriber == subscriber) {
                return;
            }
        }
        // A method overridden in a subclass is taken once, from the subclass.
        Set<String> seen = new HashSet<String>();
        List<Subscription> found = new ArrayList<Subscription>();
        for (Class<?> c = subscriber.getClass(); c != null; c = c.getSuperclass()) {
            String name = c.getName();
            if (name.startsWith("java.") || name.startsWith("javax.") || name.startsWith("android.")) {
                break;
            }
            for (Method m : c.getDeclaredMethods()) {
                Subscriber a = m.getAnnotation(Subscriber.class);
                if (a == null || m.getParameterTypes().length != 1) {
                    continue;
                }
                if (!seen.add(m.getName() + "(" + m.getParameterTypes()[0].getName() + ")")) {
                    continue;
                }
                m.setAccessible(true);
                found.add(new Subscription(subscriber, m, m.getParameterTypes()[0], a.tag(), a.mode()));
            }
        }
        subscriptions.addAll(found);
    }

    public synchronized void unregister(Object subscriber) {
        List<Subscription> gone = new ArrayList<Subscription>();
        for (Subscription s : subscriptions) {
            if (s.subscriber == subscriber) {
                gone.add(s);
            }
        }
        subscriptions.removeAll(gone);
    }

    public void post(Object event) {
        post(event, DEFAULT_TAG);
    }

    public void post(final Object event, String tag) {
        for (final Subscription s : subscriptions) {
            if (!s.tag.equals(tag) || !s.eventType.isInstance(event)) {
                continue;
            }
            Runnable call = new Runnable() {
                @Override
                public void run() {
                    // Skips a delivery queued before the subscriber unregistered.
                    if (subscriptions.contains(s)) {
                        s.invoke(event);
                    }
                }
            };
            switch (s.mode) {
                case ASYNC:
                    asyncHandler().post(call);
                    break;
                case POST:
                    s.invoke(event);
                    break;
                default:
                    if (Looper.myLooper() == Looper.getMainLooper()) {
                        s.invoke(event);
                    } else {
                        mainHandler().post(call);
                    }
                    break;
            }
        }
    }

    private synchronized Handler asyncHandler() {
        if (asyncHandler == null) {
            HandlerThread thread = new HandlerThread("EventBus-async");
            thread.start();
            asyncHandler = new Handler(thread.getLooper());
        }
        return asyncHandler;
    }

    private synchronized Handler mainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    private static final class Subscription {
        final Object subscriber;
        final Method method;
        final Class<?> eventType;
        final String tag;
        final ThreadMode mode;

        Subscription(Object subscriber, Method method, Class<?> eventType, String tag, ThreadMode mode) {
            this.subscriber = subscriber;
            this.method = method;
            this.eventType = eventType;
            this.tag = tag;
            this.mode = mode;
        }

        /** A throwing subscriber is logged; the exception never reaches the poster. */
        void invoke(Object event) {
            try {
                method.invoke(subscriber, event);
            } catch (InvocationTargetException e) {
                Log.e(TAG, "subscriber " + method + " failed", e.getCause());
            } catch (Throwable e) {
                Log.e(TAG, "cannot call " + method, e);
            }
        }
    }
}
