/*
 * Foreground service that records the screen into an MP4 file through MediaProjection and
 * MediaRecorder. When the service is destroyed, it finalizes that file, copies it and reports the
 * copy. onCreate tries to enter the foreground. onStartCommand reads the projection grant and
 * storage from the intent, builds the helpers, and posts a message whose handler starts the
 * recording. If the foreground start fails, foregroundStarted stays false, so no recording begins
 * and onDestroy does nothing. onDestroy stops the recorder, the projection and the display, and
 * then a background task finalizes the video, copies it and calls ScreenRecordingManager with the
 * copied path.
 */
package com.syvinor.shake.internal.shake.recording;

import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.content.res.Resources;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.Surface;

import com.syvinor.shake.internal.ComponentRegistry;
import com.syvinor.shake.internal.FileUtils;
import com.syvinor.shake.internal.FileDirectories;
import com.syvinor.shake.internal.Logger;
import com.syvinor.shake.internal.NotificationHelper;
import com.syvinor.shake.internal.ScreenRecordingManager;
import com.syvinor.shake.internal.VideoMuxer;
import com.syvinor.shake.internal.VideoSizeCalculator;
import com.syvinor.shake.internal.VideoStorage;

import java.io.File;

public class ScreenRecordingService extends Service {
    /**
     * Projection grant taken from the start intent and read later by the handler when recording
     * starts.
     */
    private int resultCode;
    private Intent resultData;

    /**
     * Gives the recording its output path, and finishRecording asks it for a path again.
     */
    private VideoStorage directory;

    private MediaProjection mediaProjection;
    private MediaRecorder mediaRecorder;
    private VirtualDisplay virtualDisplay;

    private RecordingHandler handler;
    private VideoMuxer videoMuxer;
    private FileDirectories recordingStorage;
    private ScreenRecordingManager screenRecordingManager;

    /**
     * Set only after startForeground succeeds, and it gates both startRecording and onDestroy.
     */
    private boolean foregroundStarted = false;

    /**
     * The no-argument Handler constructor binds to the current thread's Looper, which is the main
     * thread when onStartCommand creates it.
     */
    private final class RecordingHandler extends Handler {

        RecordingHandler() {
            super();
        }

        @Override
        public void handleMessage(Message msg) {
            // Each message, whatever it carries, starts a recording with the grant last stored by
            // onStartCommand.
            startRecording(resultCode, resultData);
        }
    }

    private void startRecording(int resultCode, Intent resultData) {
        // Recording only starts once the service runs in the foreground
        if (!foregroundStarted) {
            return;
        }

        Logger.debug("Started recording");

        try {
            // Get MediaProjectionManager instance
            MediaProjectionManager mediaProjectionManager =
                    (MediaProjectionManager) getApplicationContext().getSystemService(MEDIA_PROJECTION_SERVICE);

            // Initialize MediaRecorder
            mediaRecorder = new MediaRecorder();
            // The virtual display uses the system display density.
            int density = Resources.getSystem().getDisplayMetrics().densityDpi;

            VideoSizeCalculator videoSizeCalculator = new VideoSizeCalculator(this);
            int displayWidth = videoSizeCalculator.getVideoWidth();
            // The same width and height go to both the recorder and the virtual display, so the
            // projected frames match the encoded size.
            int displayHeight = videoSizeCalculator.getVideoHeight();

            String videoPath = directory.newVideoPath();

            // Set MediaRecorder parameters
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
            // MediaRecorder requires the source before the output format, and the encoder, size,
            // rate and file after it but before prepare().
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            // At 30 frames per second, 2,000,000 bits per second gives about 66,667 bits per
            // frame.
            mediaRecorder.setVideoEncodingBitRate(2 * 1000 * 1000);  // 2 Mbps
            mediaRecorder.setVideoSize(displayWidth, displayHeight);
            mediaRecorder.setVideoFrameRate(30);
            mediaRecorder.setOutputFile(videoPath);

            // prepare() must run before getSurface(), since a SURFACE source only has a surface
            // once prepared.
            mediaRecorder.prepare();

            // Create a Surface from the MediaRecorder
            Surface surface = mediaRecorder.getSurface();

            // Get MediaProjection instance using the resultCode and resultData
            mediaProjection = mediaProjectionManager.getMediaProjection(resultCode, resultData);

            // With a null handler, the callback runs on the calling thread's looper. When the
            // projection stops, it releases the surface, the display and the recorder.
            mediaProjection.registerCallback(
                    new MediaProjection.Callback() {
                        @Override
                        public void onStop() {
                            super.onStop();
                            if (surface != null) {
                                surface.release();
                            }
                            if (virtualDisplay != null) {
                                virtualDisplay.release();
                            }
                            if (mediaRecorder != null) {
                                mediaRecorder.release();
                            }
                        }
                    },
                    null);

            // Create VirtualDisplay
            virtualDisplay =
                    mediaProjection.createVirtualDisplay(
                            "SCREEN_RECORDING_DISPLAY",
                            displayWidth,
                            displayHeight,
                            density,
                            DisplayManager.VIRTUAL_DISPLAY_FLAG_PRESENTATION,
                            surface,
                            null,
                            null);

            // Starts only once the display feeds the surface.
            mediaRecorder.start();
        } catch (Exception e) {
            Logger.debug("Start failed", e);
        }
    }

    /** Stops the recorder and the projection and releases their resources. */
    private void stopRecording() {
        try {
            if (mediaRecorder != null) {
                // Stop comes before release; stopping the projection in between triggers the
                // onStop callback, which may release the recorder and display as well. A recorder
                // that never started throws here, and the rest is still released.
                try {
                    mediaRecorder.stop();
                } catch (RuntimeException e) {
                    Logger.debug("Failed to stop recording", e);
                }
            }
            if (mediaProjection != null) {
                mediaProjection.stop();
            }
            if (mediaRecorder != null) {
                mediaRecorder.release();
            }
            if (virtualDisplay != null) {
                virtualDisplay.release();
            }
        } catch (Exception e) {
            Logger.debug("Failed to stop recording", e);
        }
    }

    /**
     * AsyncTask.execute runs the work off the main thread on AsyncTask's serial executor, so file
     * work does not block onDestroy.
     */
    private void finishRecording() {
        AsyncTask.execute(
                new Runnable() {
                    @Override
                    public void run() {
                        String videoPath = directory.newVideoPath();
                        videoMuxer.finalizeRecording(videoPath);

                        // The copy goes to a separate FileDirectories location, and listeners
                        // receive that copy's path rather than the original.
                        String copiedRecordingPath = recordingStorage.newVideoPath();
                        FileUtils.copyFile(
                                new File(videoPath),
                                new File(copiedRecordingPath),
                                false);

                        screenRecordingManager.notifyRecordingStopped(copiedRecordingPath);
                    }
                });
    }

    /**
     * Uses notification id 23 in both branches.
     */
    private void startForegroundNotification() {
        NotificationHelper notificationHelper = new NotificationHelper(this);

        // The foreground service type argument exists from Android Q onward, and a media
        // projection service needs that type.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {
                startForeground(
                        23,
                        notificationHelper.buildNotification(),
                        ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);

            } catch (SecurityException securityException) {
                Logger.warn(
                        "Screen recording feature requires android.permission.FOREGROUND_SERVICE_MEDIA_PROJECTION permission for Android version 14 or later");
                // Stops the service without recording, leaving foregroundStarted false so
                // onDestroy skips cleanup.
                stopSelf();
                return;
            }
        } else {
            startForeground(23, notificationHelper.buildNotification());
        }
        foregroundStarted = true;
    }

    @Override
    public void onCreate() {
        startForegroundNotification();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A missing result code reads as 0.
        resultCode = intent.getIntExtra("EXTRA_RESULT_CODE", 0);
        resultData = intent.getParcelableExtra("EXTRA_DATA");
        directory = (VideoStorage) intent.getSerializableExtra("EXTRA_DIRECTORY");

        // Every start command replaces the handler and helpers with new instances.
        handler = new RecordingHandler();
        recordingStorage = new FileDirectories(this);
        videoMuxer = new VideoMuxer(directory);
        screenRecordingManager = ComponentRegistry.getScreenRecordingManager();

        Message msg = handler.obtainMessage();
        msg.arg1 = startId;
        handler.sendMessage(msg);

        // If the process is killed, the system restarts the service and redelivers this intent, so
        // recording starts again with the same grant.
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onDestroy() {
        Logger.debug("Recording service onDestroy()");
        // No foreground start means nothing was recorded, so there is nothing to stop or finish.
        if (!foregroundStarted) {
            return;
        }
        stopRecording();
        finishRecording();
        stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
