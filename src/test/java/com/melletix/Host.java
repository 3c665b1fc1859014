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
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * Plays the part of Android for the tests and the start command: starts each activity and service that
 * the app asks for, in turn, while the main looper runs. As Android does, it pauses and stops the activity
 * below a new one, destroys one that called finish() and resumes the one below it again.
 */
public class Host {
    private static int startId;
    /** Prints each activity as it starts (the start command). */
    public static boolean trace;
    /** The activities open, top first, and the classes of all started, for the application in use. */
    private static final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    public static final List<Class<?>> started = new ArrayList<>();
    private static Application stackOf;

    /**
     * Runs the app, with the permissions it asks for granted, until it shows an activity of class
     * {@code until} (any class when null) and has opened no new activity for {@code quietMillis};
     * returns the last one.
     */
    public static Activity run(Intent intent, Class<?> until, long quietMillis) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        if (app != stackOf) {
            stack.clear();
            started.clear();
            stackOf = app;
        }
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        while (intent != null) {
            start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
            intent = null;
            if (until != null && until.isInstance(stack.peek().get())) {
                break;
            }
            for (long end = System.currentTimeMillis() + quietMillis; intent == null && System.currentTimeMillis() < end; Thread.sleep(50)) {
                idle();
                intent = shadowOf(app).getNextStartedActivity();
            }
        }
        return stack.isEmpty() ? null : stack.peek().get();
    }

    private static void start(Class<? extends Activity> screen, Intent intent) {
        if (trace) {
            System.out.println("-> " + screen.getName());
        }
        started.add(screen);
        ActivityController<? extends Activity> below = stack.peek();
        if (below != null) {
            below.pause();
        }
        stack.push(Robolectric.buildActivity(screen, intent).setup());
        if (below != null) {
            below.stop();
            if (below.get().isFinishing()) {
                below.destroy();
                stack.remove(below);
            }
        }
    }

    /** Destroys the activities that called finish(); when the top one did, the one below comes back. */
    private static void closeFinished() {
        ActivityController<? extends Activity> top = stack.peek();
        for (ActivityController<? extends Activity> open : new ArrayList<>(stack)) {
            if (open.get().isFinishing()) {
                if (open == top) {
                    open.pause().stop();
                }
                open.destroy();
                stack.remove(open);
            }
        }
        if (top != null && top != stack.peek() && !stack.isEmpty()) {
            stack.peek().restart().resume();
        }
    }

    /**
     * Runs the main looper and every service started so far; when none of the app's activities waits to
     * start, the activities that called finish() close.
     */
    public static void idle() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(Looper.getMainLooper()).idle();
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            Class<? extends Service> service = Class.forName(started.getComponent().getClassName()).asSubclass(Service.class);
            Robolectric.buildService(service, started).create().startCommand(0, ++startId);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Intent next = shadowOf(app).peekNextStartedActivity();
        if (app == stackOf && (next == null || next.getComponent() == null)) { // none, or another app's (a picker)
            closeFinished();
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
