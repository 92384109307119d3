/*
 * Checks runtime permissions, and builds or opens the system screen with an app's details, where
 * the user can change its permissions.
 */
package com.evrinix.yizhenvideo.permission;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;

/**
 * <pre>
 * 权限工具类
 * </pre>
 */
public class PermissionUtils {

    public static boolean isGranted(Context context, PermissionEnum permission) {
        // Below Android 6.0, permissions are granted at install, so every check passes.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true;
        // The enum's toString() value is used as the permission name.
        return ContextCompat.checkSelfPermission(context, permission.toString()) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Passes only when every listed permission is granted and stops at the first one that is not;
     * an empty list returns true.
     */
    public static boolean isGranted(Context context, PermissionEnum... permissions) {
        for (PermissionEnum permission : permissions) {
            if (!isGranted(context, permission)) return false;
        }
        return true;
    }

    public static Intent openApplicationSettings(String packageName) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // The package: URI picks which app's details page opens.
            intent.setData(Uri.parse("package:" + packageName));
            return intent;
        }
        // Before Gingerbread there is no app details screen, so an empty Intent is returned.
        return new Intent();
    }

    public static void openApplicationSettings(Context mContext, String packageName) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            mContext.startActivity(openApplicationSettings(packageName));
        }
    }

}
