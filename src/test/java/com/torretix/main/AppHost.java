package com.torretix.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/** Runs the app's screens in Robolectric the way Android joins them: through the manifest and the intents they start. */
public final class AppHost {
    private AppHost() {
    }

    /** Starts the activity that the manifest names as the launcher. */
    public static Activity launch() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
        assertNotNull("no launcher in the manifest", info);
        Class<? extends Activity> type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, main).setup().get();
    }

    /** Opens the next screen that the app started, checking that it is the expected one. */
    public static <T extends Activity> T follow(Class<T> expected) {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no screen was started", next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    /** Runs the main looper, letting the app's worker threads and the stand-ins answer, until the condition holds (10 s at most). */
    public static void waitFor(String what, java.util.concurrent.Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    /** Waits for the app to start a screen and opens it, checking that it is the expected one. */
    public static <T extends Activity> T next(Class<T> expected) throws Exception {
        final Intent[] next = new Intent[1];
        waitFor("a screen to start", new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                return next[0] != null;
            }
        });
        assertEquals(expected.getName(), next[0].getComponent().getClassName());
        return Robolectric.buildActivity(expected, next[0]).setup().get();
    }

    public static void idle(long seconds) {
        ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
    }

    /** Text of the last toast shown (the app's toasts carry their own TextView). */
    public static String toast() {
        ShadowLooper.idleMainLooper();
        assertNotNull("no toast", ShadowToast.getLatestToast());
        return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Thrown in place of ending the JVM when the app calls System.exit inside {@link #trapExit}. */
    public static final class ExitTrapped extends SecurityException {
        ExitTrapped(int status) {
            super("System.exit(" + status + ")");
        }
    }

    /**
     * Runs the step with System.exit turned into an ExitTrapped (caught here, ending the step as the
     * process would end); returns the status the app passed to System.exit, or null if it did not call it.
     */
    public static Integer trapExit(java.util.concurrent.Callable<?> step) throws Exception {
        final Integer[] status = new Integer[1];
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkPermission(java.security.Permission perm, Object context) {
            }

            @Override
            public void checkExit(int code) {
                status[0] = code;
                throw new ExitTrapped(code);
            }
        });
        try {
            step.call();
        } catch (ExitTrapped e) {
            // the app's code after System.exit does not run, as on a device
        } finally {
            System.setSecurityManager(before);
        }
        return status[0];
    }
}
