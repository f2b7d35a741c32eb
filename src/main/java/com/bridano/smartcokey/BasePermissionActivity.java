/*
 * Checks that the two ad permissions are granted and calls the subclass's callback when they are,
 * either at once or after the system dialog grants everything it asked for. checkPermissions
 * stores the callback in a field that onRequestPermissionsResult later reads, so it must run
 * before any result arrives. The asked flag limits the request to one per activity instance; a new
 * instance asks again.
 */
package com.bridano.smartcokey;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告所需运行时权限的检查：全部授予后回调 onGranted
 */
public class BasePermissionActivity extends Activity {

    // The runtime permissions that the ad SDK needs; the manifest declares the same ones.
    private static final String[] AD_PERMISSIONS = {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    /**
     * Lets onRequestPermissionsResult ignore results of requests that a subclass makes with
     * another code.
     */
    private static final int REQUEST_CODE = 1;

    private PermissionCallback callback;

    // onResume runs again when the permission dialog closes, so a screen asks only once while it
    // is open; a refusal does not bring the dialog back.
    private boolean asked;

    public interface PermissionCallback {
        void onGranted();
    }

    protected void checkPermissions(PermissionCallback callback) {
        this.callback = callback;
        List<String> missing = new ArrayList<String>();
        for (String permission : AD_PERMISSIONS) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            // Runs at once on the caller's thread and on every call while both permissions are
            // granted, so callers get repeated calls if they check repeatedly.
            callback.onGranted();
        }
        else if (!asked) {
            asked = true;
            // Only the missing permissions are requested: with location already granted, the array
            // holds just READ_PHONE_STATE.
            requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Android delivers empty arrays when the dialog is interrupted, and that case is treated
        // like a refusal.
        if (requestCode != REQUEST_CODE || grantResults.length == 0) {
            return;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                // Refused: the game goes on without ads.
                return;
            }
        }
        // Reached only when every requested permission was granted; this uses the callback stored
        // by the last checkPermissions call.
        callback.onGranted();
    }
}
