package com.melletix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Plays the part of Android for the tests and the start command: starts each activity and service that
 * the app asks for, in turn, while the main looper runs.
 */
public class Host {
    private static int startId;
    /** Prints each activity as it starts (the start command). */
    public static boolean trace;

    /**
     * Runs the app, with the permissions it asks for granted, until it shows an activity of class
     * {@code until} (any class when null) and has opened no new activity for {@code quietMillis};
     * returns the last one.
     */
    public static Activity run(Intent intent, Class<?> until, long quietMillis) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        Activity shown = null;
        while (intent != null) {
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            if (trace) {
                System.out.println("-> " + screen.getName());
            }
            shown = Robolectric.buildActivity(screen, intent).setup().get();
            intent = null;
            if (until != null && until.isInstance(shown)) {
                break;
            }
            for (long end = System.currentTimeMillis() + quietMillis; intent == null && System.currentTimeMillis() < end; Thread.sleep(50)) {
                idle();
                intent = shadowOf(app).getNextStartedActivity();
            }
        }
        return shown;
    }

    /** Runs the main looper and every service started so far. */
    public static void idle() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(Looper.getMainLooper()).idle();
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            Class<? extends Service> service = Class.forName(started.getComponent().getClassName()).asSubclass(Service.class);
            Robolectric.buildService(service, started).create().startCommand(0, ++startId);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Idles until the condition holds, for at most {@code millis}. */
    public static boolean await(java.util.concurrent.Callable<Boolean> condition, long millis) throws Exception {
        return await(condition, millis, true);
    }

    /** The same; without {@code services} it runs the main looper alone and leaves the started services queued. */
    public static boolean await(java.util.concurrent.Callable<Boolean> condition, long millis, boolean services) throws Exception {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(50)) {
            if (services) {
                idle();
            } else {
                shadowOf(Looper.getMainLooper()).idle();
            }
            if (condition.call()) {
                return true;
            }
        }
        return false;
    }
}
