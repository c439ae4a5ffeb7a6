/*
 * Reports on the app's dangerous runtime permissions and tracks, in memory, which ones the SDK has
 * asked for. getRequestedPermissions reads the permissions declared in the manifest through
 * PackageManager, keeps the fixed set accepted by isKnownPermission, and records whether each one
 * is granted. requestPermission marks a permission as requested and, on API 23 and above, launches
 * RequestPermissionActivity when the permission is not yet granted. The answered state is written
 * through setPermissionState, and the query methods read the same static map for the life of the
 * process.
 */
package com.syvinor.shake.internal;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.syvinor.shake.internal.domain.models.Permission;
import com.syvinor.shake.ui.permissions.RequestPermissionActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Utility class used for getting information about runtime permissions.
 */
public abstract class PermissionUtils {

    /**
     * Stored as values in permissionStates. A key holding REQUESTED means the permission was asked
     * for but not yet answered.
     */
    private final static String PERMISSION_REQUESTED = "PERMISSION_REQUESTED";
    private final static String PERMISSION_REQUESTED_ANSWERED = "PERMISSION_REQUESTED_ANSWERED";

    /**
     * Static and shared by all callers. A missing key means the permission was never requested.
     */
    private static final Map permissionStates = new HashMap<String, String>();

    public static ArrayList<Permission> getRequestedPermissions(Context context) {
        ArrayList<Permission> permissionsList = new ArrayList<>();
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    context.getApplicationInfo().packageName,
                    PackageManager.GET_PERMISSIONS);

            // requestedPermissions and requestedPermissionsFlags are parallel arrays, so index i
            // ties a name to its flags. If the app declares no permissions, the array is null and
            // the catch below returns the empty list.
            String[] requestedPermissions = packageInfo.requestedPermissions;
            for (int i = 0; i < requestedPermissions.length; i++) {
                String permission = requestedPermissions[i];
                if (isKnownPermission(permission)) {
                    Permission p = new Permission(permission);
                    // Reflects whether the permission was granted at the moment of this query.
                    p.setGranted((packageInfo.requestedPermissionsFlags[i] & PackageInfo.REQUESTED_PERMISSION_GRANTED) != 0);
                    permissionsList.add(p);
                }
            }
        } catch (Exception e) {
            // Any failure returns whatever was collected so far, possibly an empty list.
            e.printStackTrace();
        }

        return permissionsList;
    }

    public static boolean isPermissionGranted(String permission) {
        // Depends on SdkState.setApplication having run; before that the context is null.
        Context context = SdkState.getApplication();
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isPermissionRequested(String permission) {
        return permissionStates.containsKey(permission);
    }

    public static boolean isPermissionRequestAnswered(String permission) {
        // Only a stored ANSWERED value counts. A missing key or a REQUESTED value both give false.
        if (permissionStates.containsKey(permission)) {
            return PERMISSION_REQUESTED_ANSWERED.equals(permissionStates.get(permission));
        }
        return false;
    }

    public static void setPermissionState(String permission, String state) {
        permissionStates.put(permission, state);
    }

    public static void requestPermission(Context context, String permission) {
        // Recorded before the version check, so on API 22 and below the state stays REQUESTED and
        // no activity is started.
        PermissionUtils.setPermissionState(permission, PERMISSION_REQUESTED);

        // Runtime permission prompts exist only from API 23; older versions grant permissions at
        // install time.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {

            // Request permission if it is not granted
            if (!isPermissionGranted(permission)) {
                context.startActivity(RequestPermissionActivity.createPermissionIntent(context, permission));
            }
        }
    }

    private static boolean isKnownPermission(String permission) {
        // Only these names count. Any other declared permission, such as INTERNET, is left out of
        // getRequestedPermissions.
        switch (permission) {
            case Manifest.permission.READ_CALENDAR:
            case Manifest.permission.WRITE_CALENDAR:
            case Manifest.permission.CAMERA:
            case Manifest.permission.READ_CONTACTS:
            case Manifest.permission.WRITE_CONTACTS:
            case Manifest.permission.GET_ACCOUNTS:
            case Manifest.permission.ACCESS_FINE_LOCATION:
            case Manifest.permission.ACCESS_COARSE_LOCATION:
            case Manifest.permission.RECORD_AUDIO:
            case Manifest.permission.READ_PHONE_STATE:
            case Manifest.permission.READ_PHONE_NUMBERS:
            case Manifest.permission.CALL_PHONE:
            case Manifest.permission.READ_CALL_LOG:
            case Manifest.permission.WRITE_CALL_LOG:
            case Manifest.permission.ADD_VOICEMAIL:
            case Manifest.permission.USE_SIP:
            case Manifest.permission.PROCESS_OUTGOING_CALLS:
            case Manifest.permission.ANSWER_PHONE_CALLS:
            case Manifest.permission.BODY_SENSORS:
            case Manifest.permission.SEND_SMS:
            case Manifest.permission.RECEIVE_SMS:
            case Manifest.permission.READ_SMS:
            case Manifest.permission.RECEIVE_MMS:
            case Manifest.permission.RECEIVE_WAP_PUSH:
            case Manifest.permission.READ_EXTERNAL_STORAGE:
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                return true;
        }

        return false;
    }

    public static String toReadableName(String permission) {
        // Takes the part after the last dot. For example, "android.permission.READ_CONTACTS"
        // becomes "read contacts".
        String[] tokens = permission.split("\\.");
        return tokens[tokens.length - 1].replace("_", " ").toLowerCase(Locale.ENGLISH);
    }

}
