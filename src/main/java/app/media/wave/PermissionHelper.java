/*
 * Checks runtime permissions and requests those not yet granted. requestPermissions stores the
 * request code it used, and checkPermissions later reuses that code when it sends the user to a
 * settings screen, so requestPermissions is meant to run first.
 */
package app.media.wave;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import rom.info.Rom;

import java.util.ArrayList;

public class PermissionHelper {
    public Activity activity;
    public int requestCode;

    /**
     * Returns true only if every listed permission is granted; an empty array returns true since
     * nothing is collected as missing.
     */
    public static boolean hasPermissions(Context context, String[] permissions) {
        ArrayList<String> list = new ArrayList<>();

        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                list.add(permission);
            }
        }
        return list.size() == 0;
    }

    public PermissionHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * Asks only for the missing permissions. Returns true when all are already granted and nothing
     * is requested; returns false after opening the system dialog, whose answer arrives in the
     * activity's onRequestPermissionsResult with this code.
     */
    public boolean requestPermissions(String[] requested, int code) {
        ArrayList<String> permissions = new ArrayList<>();
        for (String permission : requested) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(permission);
            }
        }
        if (permissions.size() == 0) {
            return true;
        }
        String[] permissionArray = permissions.toArray(new String[0]);
        this.requestCode = code;
        ActivityCompat.requestPermissions(activity, permissionArray, code);
        return false;
    }

    /**
     * shouldShowRequestPermissionRationale is false when the user chose not to be asked again and
     * also before any request; at the first such permission the user is sent to settings and false
     * is returned. Returns true only if a rationale may be shown for every permission, including
     * for an empty array.
     */
    public boolean checkPermissions(String[] permissions) {
        for (String permission : permissions) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                // The ROM-specific screen is tried first; if it reports nothing started, the
                // standard app details page for this package opens instead, without a result.
                boolean started = Rom.RomFactory.rom.startSettingsForResult(activity, requestCode);
                if (!started) {
                    try {
                        Uri packageURI = Uri.parse("package:" + activity.getPackageName());
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return false;
            }
        }
        return true;
    }
}
