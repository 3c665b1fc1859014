package com.midetec.appcore.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ACPermissionsActivityTest {
    public static class Target extends Activity {}
    public static class Screen extends ACSuperActivity {}

    @Test
    public void goToAsksForEachMissingPermissionThenOpensTheTarget() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String[] wanted = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        shadowOf(app).grantPermissions(Arrays.copyOf(wanted, wanted.length - 1));
        Screen from = Robolectric.buildActivity(Screen.class).setup().get();
        ACPermissionsActivity.goTo(from, Target.class);
        Intent asking = shadowOf(from).getNextStartedActivity();
        ACPermissionsActivity permissions = Robolectric.buildActivity(ACPermissionsActivity.class, asking).setup().get();

        ShadowActivity.PermissionsRequest request = shadowOf(permissions).getLastRequestedPermission();
        assertEquals(wanted[wanted.length - 1], request.requestedPermissions[0]);
        permissions.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(Target.class.getName(), shadowOf(permissions).getNextStartedActivity().getComponent().getClassName());
        assertTrue(permissions.isFinishing());

        from.goTo(Target.class);
        assertEquals(Target.class.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
    }
}
