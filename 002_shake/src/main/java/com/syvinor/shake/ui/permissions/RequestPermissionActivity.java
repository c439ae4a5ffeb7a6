/*
 * Acts as a short-lived go-between that asks the user for one permission, either screen capture or
 * a named runtime permission, and closes once the answer arrives. Callers build the launching
 * intent with one of the two static factories, which set the request type and its argument as
 * extras; onCreate reads them and starts the matching system request. Screen-capture answers
 * return through onActivityResult and go to the ScreenRecordingManager from ComponentRegistry.
 * Runtime-permission answers return through onRequestPermissionsResult and are recorded with
 * PermissionUtils. Transitions are zeroed on entry and exit.
 */
package com.syvinor.shake.ui.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionConfig;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;

import com.syvinor.shake.internal.ComponentRegistry;
import com.syvinor.shake.internal.ProjectionPermissionResult;
import com.syvinor.shake.internal.PermissionUtils;
import com.syvinor.shake.internal.ScreenRecordingManager;

public class RequestPermissionActivity extends Activity {
    /**
     * Values of the PERMISSION_TYPE extra; they decide which request onCreate starts.
     */
    private static final String PERMISSION_TYPE_SCREEN_RECORDING = "PERMISSION_TYPE_SCREEN_RECORDING";
    private static final String PERMISSION_TYPE_OTHER = "PERMISSION_TYPE_OTHER";

    /**
     * Extra keys shared by the factories and onCreate. Renaming one side alone would leave
     * onCreate reading nulls and zeros.
     */
    private static final String PERMISSION_NAME = "PERMISSION_NAME";
    private static final String PERMISSION_TYPE = "PERMISSION_TYPE";
    private static final String RECORDING_TYPE = "RECORDING_TYPE";

    /**
     * Distinct codes let each result callback act only on the request it belongs to.
     */
    private static final int MEDIA_PROJECTION_REQUEST_CODE = 300;
    private static final int REQUEST_PERMISSIONS_REQUEST_CODE = 301;

    /**
     * Decides which recording start receives the screen-capture answer. Only
     * ScreenRecordingManager.PERMISSION_AUTO_RECORDING selects auto recording; every other value,
     * including the default 0, selects in-app recording.
     */
    private int recordingType;
    /**
     * Read again in onRequestPermissionsResult to record the answer, so it must be set before the
     * request starts. getStringExtra can leave it null.
     */
    private String permissionName = "";


    public static Intent createPermissionIntent(Context context, String permissionName) {
        Intent intent = new Intent(context, RequestPermissionActivity.class);
        intent.putExtra(PERMISSION_TYPE, PERMISSION_TYPE_OTHER);
        intent.putExtra(PERMISSION_NAME, permissionName);
        return intent;
    }

    public static Intent createScreenRecordingIntent(Context context, int recordingType) {
        Intent intent = new Intent(context, RequestPermissionActivity.class);
        intent.putExtra(PERMISSION_TYPE, PERMISSION_TYPE_SCREEN_RECORDING);
        intent.putExtra(RECORDING_TYPE, recordingType);
        return intent;
    }

    private void requestPermission(String permission) {
        // With nothing to ask the activity closes at once.
        if (PermissionUtils.isPermissionGranted(permission)) {
            finish();
            return;
        }
        // Runtime permission requests exist only from API 23 on. Below that there is nothing to
        // ask, so the activity just closes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[]{permission}, REQUEST_PERMISSIONS_REQUEST_CODE);
        } else {
            finish();
        }
    }

    private void requestScreenCapture() {
        MediaProjectionManager mediaProjectionManager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
        Intent screenCaptureIntent;

        // From API 34 the intent is built with a config for the default display; older releases
        // use the no-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            screenCaptureIntent = mediaProjectionManager.createScreenCaptureIntent(MediaProjectionConfig.createConfigForDefaultDisplay());
        } else {
            screenCaptureIntent = mediaProjectionManager.createScreenCaptureIntent();
        }

        // The answer comes back to onActivityResult under MEDIA_PROJECTION_REQUEST_CODE.
        startActivityForResult(screenCaptureIntent, MEDIA_PROJECTION_REQUEST_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate so that the opening animation is suppressed.
        overridePendingTransition(0, 0);
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        if (intent == null) {
            return;
        }

        // After a restore the request is already pending, so asking again would show a second
        // dialog; only what the answer needs is read back from the intent.
        if (savedInstanceState != null) {
            recordingType = intent.getIntExtra(RECORDING_TYPE, 0);
            permissionName = intent.getStringExtra(PERMISSION_NAME);
            return;
        }

        String type = intent.getStringExtra(PERMISSION_TYPE);

        if (type != null && type.equals(PERMISSION_TYPE_SCREEN_RECORDING)) {
            recordingType = intent.getIntExtra(RECORDING_TYPE, 0);
            requestScreenCapture();
        }

        if (type != null && type.equals(PERMISSION_TYPE_OTHER)) {
            permissionName = intent.getStringExtra(PERMISSION_NAME);

            if (permissionName != null) {
                requestPermission(permissionName);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == MEDIA_PROJECTION_REQUEST_CODE) {
            ScreenRecordingManager screenRecordingManager = ComponentRegistry.getScreenRecordingManager();

            ProjectionPermissionResult permissionResult = new ProjectionPermissionResult();

            // Only RESULT_OK and RESULT_CANCELED fill in the result; any other code passes the
            // result object on as constructed.
            switch (resultCode) {
                case RESULT_OK:
                    permissionResult.setAnswered(true);
                    permissionResult.setGranted(true);
                    permissionResult.setResultData(data);
                    // On success the result code is RESULT_OK.
                    permissionResult.setResultCode(resultCode);
                    break;
                case RESULT_CANCELED:
                    permissionResult.setAnswered(true);
                    permissionResult.setGranted(false);
                    permissionResult.setResultData(null);
                    permissionResult.setResultCode(0);
                    break;
            }

            // With no registered manager the answer is dropped, but the activity still closes
            // below.
            if (screenRecordingManager != null && recordingType == ScreenRecordingManager.PERMISSION_AUTO_RECORDING) {
                screenRecordingManager.startAutoRecording(permissionResult);
            } else if (screenRecordingManager != null) {
                screenRecordingManager.startInAppRecording(permissionResult);
            }
        }

        // Runs after any request code, so an unrelated result also ends the activity.
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == REQUEST_PERMISSIONS_REQUEST_CODE) {
            // Records that the user answered, not whether the permission was granted; grantResults
            // is not read here.
            PermissionUtils.setPermissionState(permissionName, "PERMISSION_REQUESTED_ANSWERED");
        }
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // Placed after super.finish so that every exit path, including the early ones in
        // requestPermission, closes without animation.
        overridePendingTransition(0, 0);
    }
}
