package com.evrinix.yizhenvideo.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

import java.util.ArrayList;

/**
 * <pre>
 * 运行时权限申请
 * PermissionManager.with(activity).askagain(true).permissions(list)
 *         .askagainCallback(..).callback(fullCallback).ask();
 * 并在 Activity.onRequestPermissionsResult 里调用 PermissionManager.handleResult(...)
 * </pre>
 * Only one request is pending at a time; a new ask() replaces the one waiting for its result.
 */
public class PermissionManager {

    /**
     * Fits the 16 bits FragmentActivity allows for its own request codes.
     */
    private static final int REQUEST_CODE = 0x1A0;

    /**
     * The manager whose request waits for handleResult.
     */
    private static PermissionManager pending;

    private Activity activity;
    private boolean askagain = true;
    private ArrayList<PermissionEnum> permissions = new ArrayList<>();
    private AskagainCallback askagainCallback;
    private FullCallback fullCallback;
    /**
     * The permissions that were not granted when ask() ran, i.e. the ones put to the user.
     */
    private ArrayList<PermissionEnum> permissionsToAsk = new ArrayList<>();

    private PermissionManager(Activity activity) {
        this.activity = activity;
    }

    public static PermissionManager with(Activity activity) {
        return new PermissionManager(activity);
    }

    /**
     * true: if the user has refused before, show the AskagainCallback explanation before asking.
     */
    public PermissionManager askagain(boolean askagain) {
        this.askagain = askagain;
        return this;
    }

    public PermissionManager permissions(ArrayList<PermissionEnum> permissions) {
        this.permissions = new ArrayList<>(permissions);
        return this;
    }

    public PermissionManager askagainCallback(AskagainCallback askagainCallback) {
        this.askagainCallback = askagainCallback;
        return this;
    }

    public PermissionManager callback(FullCallback fullCallback) {
        this.fullCallback = fullCallback;
        return this;
    }

    public void ask() {
        permissionsToAsk = new ArrayList<>();
        for (PermissionEnum permission : permissions) {
            if (!PermissionUtils.isGranted(activity, permission)) {
                permissionsToAsk.add(permission);
            }
        }
        if (permissionsToAsk.isEmpty()) {
            // Everything is granted already: report at once without asking.
            showResult(new String[0], new int[0]);
            return;
        }
        if (askagain && askagainCallback != null && shouldShowRationale()) {
            askagainCallback.showRequestPermission(new AskagainCallback.UserResponse() {
                @Override
                public void result(boolean askagain) {
                    if (askagain) {
                        requestPermissions();
                    } else {
                        // The user does not want to be asked: every missing permission is denied.
                        int[] denied = new int[permissionsToAsk.size()];
                        for (int i = 0; i < denied.length; i++) {
                            denied[i] = PackageManager.PERMISSION_DENIED;
                        }
                        showResult(names(permissionsToAsk), denied);
                    }
                }
            });
        } else {
            requestPermissions();
        }
    }

    /**
     * Hands the system's answer to the manager that asked. Answers to other request codes are
     * left alone.
     */
    public static void handleResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE || pending == null) {
            return;
        }
        PermissionManager manager = pending;
        // Cleared before the callback, which may start a new request.
        pending = null;
        manager.showResult(permissions, grantResults);
    }

    private boolean shouldShowRationale() {
        for (PermissionEnum permission : permissionsToAsk) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission.toString())) {
                return true;
            }
        }
        return false;
    }

    private void requestPermissions() {
        pending = this;
        ActivityCompat.requestPermissions(activity, names(permissionsToAsk), REQUEST_CODE);
    }

    private static String[] names(ArrayList<PermissionEnum> list) {
        String[] names = new String[list.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = list.get(i).toString();
        }
        return names;
    }

    /**
     * Sorts the requested permissions: granted (before or now), denied, denied forever (denied
     * with "don't ask again", so also in denied) and ignored (asked, but no answer came back, as
     * when the request was interrupted).
     */
    private void showResult(String[] names, int[] grantResults) {
        ArrayList<PermissionEnum> granted = new ArrayList<>();
        ArrayList<PermissionEnum> denied = new ArrayList<>();
        ArrayList<PermissionEnum> deniedForever = new ArrayList<>();
        ArrayList<PermissionEnum> ignored = new ArrayList<>();
        for (PermissionEnum permission : permissions) {
            if (!permissionsToAsk.contains(permission)) {
                granted.add(permission);
                continue;
            }
            int index = -1;
            for (int i = 0; i < names.length && i < grantResults.length; i++) {
                if (permission.toString().equals(names[i])) {
                    index = i;
                    break;
                }
            }
            if (index < 0) {
                ignored.add(permission);
            } else if (grantResults[index] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permission);
            } else {
                denied.add(permission);
                // After a refusal the system stops offering the rationale only when the user
                // chose "don't ask again".
                if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permission.toString())) {
                    deniedForever.add(permission);
                }
            }
        }
        if (fullCallback != null) {
            fullCallback.result(granted, denied, deniedForever, ignored);
        }
    }
}
