package com.games.gp.sdks;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Storage and named permission checks and requests. Results of a request arrive in the activity's
 * onRequestPermissionsResult.
 */
public class PermissionUtils {
    /**
     * Request codes matched in onRequestPermissionsResult; they must differ from each other and
     * from the activity's other request codes.
     */
    public static final int CODE_EXTERNAL_STORAGE = 1001;
    public static final int CODE_PERMISSION = 1002;

    private static final String[] STORAGE_PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    public interface PermissionGrant {
        void onPermissionGranted(int requestCode);
    }

    private static boolean isGranted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasStoragePermission(Context context) {
        // Only the write permission is checked here, not the read one.
        return isGranted(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static boolean hasReadStoragePermission(Context context) {
        return isGranted(context, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** True while one of the storage permissions is not granted yet. */
    public static boolean hasStoragePermissionNeedToRequest(Context context) {
        for (String p : STORAGE_PERMISSIONS) {
            if (!isGranted(context, p)) {
                return true;
            }
        }
        return false;
    }

    /** True when the system still lets the app ask for storage after a denial. */
    public static boolean CanRequestStoragePermission(Activity activity) {
        for (String p : STORAGE_PERMISSIONS) {
            // False both before the first request and after "don't ask again", so this alone
            // cannot tell the two apart.
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, p)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Asks for the storage permissions; when both are granted already, the grant callback runs at
     * once.
     */
    public static void requestExternalPermissions(Activity activity, PermissionGrant grant) {
        if (!hasStoragePermissionNeedToRequest(activity)) {
            // The callback then runs before this returns; otherwise it is not called here, and the
            // grant arrives in onRequestPermissionsResult.
            grant.onPermissionGranted(CODE_EXTERNAL_STORAGE);
            return;
        }
        ActivityCompat.requestPermissions(activity, STORAGE_PERMISSIONS, CODE_EXTERNAL_STORAGE);
    }

    public static void requestPermissions(Activity activity, String permissionName) {
        // All single-permission requests share CODE_PERMISSION, so their results are told apart by
        // the permission names.
        ActivityCompat.requestPermissions(activity, new String[]{permissionName}, CODE_PERMISSION);
    }
}
