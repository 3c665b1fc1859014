/*
 * Asks the user, one at a time, for each permission the app's manifest requests, then opens a
 * chosen activity and closes itself. goTo stores the target class in a static field before
 * starting this screen. onCreate builds the permission list, and checkPermission walks it with the
 * index i, resuming from onRequestPermissionsResult after each system dialog.
 */
package com.midetec.appcore.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

import com.midetec.appcore.R;

import java.util.ArrayList;

public class ACPermissionsActivity extends AppCompatActivity {
    /**
     * Set by goTo before this activity starts; enterApp opens it once every permission has been
     * handled.
     */
    static Class toActivity;
    /**
     * Each entry's request code is its position in the manifest list, so the third permission gets
     * code 2.
     */
    static ArrayList<Permission> permissionArray;
    private static class Permission {
        private String permission;
        private int requestCode;
        Permission(String permission, int requestCode) {
            this.permission = permission;
            this.requestCode = requestCode;
        }
    }
    /**
     * Index of the permission being checked; it only grows, and reaching the list size means all
     * are handled.
     */
    int i = 0;

    public static void goTo(Activity from, Class to) {
        toActivity = to;
        goToActivity(from,ACPermissionsActivity.class);
    }

    /**
     * Returns an empty array when the manifest declares no permissions or the package lookup
     * fails, so callers need no null check.
     */
    private String[] getPermissions() {
        String[] permissions;
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_PERMISSIONS);
            permissions = packageInfo.requestedPermissions;
            if(permissions == null) {
                permissions = new String[0];
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            permissions = new String[0];
        }
        return permissions;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permissions);
        String [] permissions = getPermissions();
        permissionArray = new ArrayList<>();
        for(int i = 0; i < permissions.length; i ++) {
            permissionArray.add(new ACPermissionsActivity.Permission(permissions[i],i));
        }
        checkPermission();
    }

    private static void goToActivity(Activity from, Class to) {
        Intent intent = new Intent(from.getApplicationContext(), to);
        from.startActivity(intent);
        // Zero animation resources turn off the transition, so the switch is instant.
        from.overridePendingTransition(0, 0);
    }

    /**
     * Granted permissions are skipped by recursion, and the walk stops at the first missing one to
     * show its dialog. With an empty list it goes straight to enterApp.
     */
    private void checkPermission() {
        if(i >= permissionArray.size()) {
            enterApp();
        } else {
            if(ContextCompat.checkSelfPermission(this, permissionArray.get(i).permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{permissionArray.get(i).permission}, permissionArray.get(i).requestCode);
            } else {
                i++;
                if (i < permissionArray.size()) {
                    checkPermission();
                } else {
                    enterApp();
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Moves past the permission just asked about, whether or not it was granted.
        i ++;
        checkPermission();
    }

    private void enterApp() {
        goToActivity(this,toActivity);
        // Finishing removes this screen, so Back does not return to it.
        finish();
    }
}
