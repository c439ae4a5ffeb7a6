/*
 * Records the device screen from a foreground service into a rolling series of MP4 clip files, and
 * when the service is destroyed joins the surviving clips into one trimmed video. onStartCommand
 * stores the capture consent result and posts to RecordingHandler, which may clear old output and
 * then calls startRecording. Each recorder reports when it reaches the clip length, and its
 * listener runs stopSegment and then rotateSegment, which prunes old clips and starts the next
 * segment. The recorder, projection, display, clipIndex and clipDurations fields are state shared
 * by these steps, so a segment is stopped before the next one starts. onDestroy stops the last
 * segment, merges the clips through finalizeRecording, mergeClips and correctTimeToSyncSample, and
 * deletes the result if the recording was cancelled.
 */
package com.syvinor.shake.internal.service;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.content.res.Resources;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.util.Pair;
import android.view.Surface;
import android.widget.Toast;

import com.syvinor.shake.R;
import com.syvinor.shake.internal.RecordingStore;
import com.syvinor.shake.internal.ShakeCore;
import com.syvinor.shake.internal.utils.Logger;
import com.syvinor.shake.internal.utils.Prefs;
import com.syvinor.shake.internal.utils.StringUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.mp4parser.Container;
import org.mp4parser.muxer.Movie;
import org.mp4parser.muxer.Track;
import org.mp4parser.muxer.builder.DefaultMp4Builder;
import org.mp4parser.muxer.container.mp4.MovieCreator;
import org.mp4parser.muxer.tracks.AppendTrack;
import org.mp4parser.muxer.tracks.ClippedTrack;

/**
 * Requires API 21, the first level with the media projection classes used here.
 */
@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class ScreenRecordingService extends Service {

    /**
     * Consent result code, kept so each new segment can build its own projection; handleMessage
     * only records when it equals Activity.RESULT_OK.
     */
    private int resultCode;
    /**
     * Consent data paired with resultCode; rotateSegment reads it again for every segment.
     */
    private Intent resultData;
    private MediaRecorder mediaRecorder;
    private MediaProjection mediaProjection;
    private VirtualDisplay virtualDisplay;
    private RecordingHandler recordingHandler;
    /**
     * Number of the segment being recorded; it names the file time_<clipIndex>.mp4 in the temp
     * directory and only grows within one service instance.
     */
    private int clipIndex = 0;
    /**
     * Pairs of clip index and measured length in seconds, oldest first, for clips still kept;
     * rotateSegment prunes this list and finalizeRecording merges what remains in this order.
     */
    private final ArrayList<Pair<Integer, Double>> clipDurations = new ArrayList<>();
    /**
     * Set when the consent result is missing or the task is removed; onDestroy then deletes the
     * merged file and resets the flag.
     */
    private boolean recordingCancelled = false;

    /**
     * Packs the consent result under the two extra keys that onStartCommand reads; a code of 0 or
     * missing data there stops the service instead of recording.
     */
    public static Intent createIntent(Context context, int resultCode, Intent data) {
        Intent intent = new Intent(context, ScreenRecordingService.class);
        intent.putExtra("EXTRA_RESULT_CODE", resultCode);
        intent.putExtra("EXTRA_DATA", data);
        return intent;
    }

    /**
     * Sets up and starts one segment: a MediaRecorder writes H.264 MP4 to the current clip path
     * and is fed by a virtual display from a new media projection. Returning early on a prepare or
     * start failure means no max-duration callback arrives, so rotation ends there.
     */
    private void startRecording(int resultCode, Intent data) {
        MediaProjectionManager mediaProjectionManager = (MediaProjectionManager) getApplicationContext().getSystemService(android.content.Context.MEDIA_PROJECTION_SERVICE);

        mediaRecorder = new MediaRecorder();
        int screenDensity = Resources.getSystem().getDisplayMetrics().densityDpi;
        VideoSize videoSize = new VideoSize(this);
        int videoWidth = videoSize.getWidth();
        int videoHeight = videoSize.getHeight();
        // The clip length setting is in seconds and setMaxDuration takes milliseconds, e.g. 30
        // becomes 30000.
        int clipDuration = ShakeCore.getInstance().getAutoVideoRecordingClipDuration() * 1000; // ms

        // MediaRecorder needs this order: source, then output format, then encoder and its
        // parameters and output file, all before prepare().
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        mediaRecorder.setVideoEncodingBitRate(2000 * 1000);
        mediaRecorder.setVideoSize(videoWidth, videoHeight);
        mediaRecorder.setVideoFrameRate(30);
        // When this limit is hit the recorder sends MEDIA_RECORDER_INFO_MAX_DURATION_REACHED to
        // the listener below, which drives segment rotation.
        mediaRecorder.setMaxDuration(clipDuration);
        mediaRecorder.setOutputFile(getClipPath());

        // Without a prepared recorder there is no surface to record, so this segment is not
        // started.
        try {
            mediaRecorder.prepare();
        } catch (IllegalStateException e) {
            Logger.error("Prepare called after start() or before setOutputFormat()", e);
            return;
        } catch (IOException e) {
            Logger.error("Prepare failed", e);
            return;
        }

        // Each segment asks for a new projection from the same stored consent result.
        mediaProjection = mediaProjectionManager.getMediaProjection(resultCode, data);
        Surface encoderSurface = mediaRecorder.getSurface();

        // The display is sized like the recorder's frames and draws straight into the recorder's
        // input surface.
        virtualDisplay = mediaProjection.createVirtualDisplay("SCREEN_RECORDING_DISPLAY",
                videoWidth, videoHeight, screenDensity, DisplayManager.VIRTUAL_DISPLAY_FLAG_PRESENTATION,
                encoderSurface, null, null);

        // On reaching the maximum duration the finished clip is closed and measured, then the next
        // one starts under a new index.
        mediaRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
            @Override
            public void onInfo(MediaRecorder recorder, int what, int extra) {
                if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                    stopSegment();
                    rotateSegment();
                }
            }
        });

        try {
            mediaRecorder.start();
        } catch (IllegalStateException e) {
            Logger.debug("Called on emulator, abort");
            return;
        }
        Logger.debug("Started recording");
    }

    /**
     * Walks the stored clips from newest to oldest, summing their durations, and deletes each clip
     * once the sum exceeds twice the clip length. The sum only grows, so every older clip goes as
     * well. With a 30-second setting and four 30-second clips the sums are 30, 60, 90 and 120, so
     * the two oldest are deleted and two remain.
     */
    private void rotateSegment() {
        double duration = 0;
        // Going backwards lets remove(i) run inside the loop without shifting entries not yet
        // visited.
        for (int i = clipDurations.size() - 1; i >= 0; i--) {
            Pair<Integer, Double> clip = clipDurations.get(i);
            duration += clip.second;
            if (duration > ShakeCore.getInstance().getAutoVideoRecordingClipDuration() * 2) {
                deleteClip(clip.first);
                clipDurations.remove(i);
            }
        }

        // Incremented before startRecording so the new segment writes a fresh file instead of
        // overwriting the clip just measured.
        clipIndex++;
        startRecording(resultCode, resultData);
    }

    /**
     * Releases the recorder, projection and virtual display, then records this clip's index and
     * measured duration. The entry is added even when stopping failed, in which case the duration
     * read back may be 0. A segment already stopped is not listed again.
     */
    private void stopSegment() {
        if (mediaRecorder == null) {
            return;
        }
        try {
            if (mediaRecorder != null) {
                try {
                    mediaRecorder.stop();
                } catch (RuntimeException e) {
                    Logger.error("Failed to record video", e);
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
        } catch (IllegalStateException e) {
            Logger.debug("Called on emulator, abort");
        }
        // Cleared even when a release step threw, so startRecording always builds new objects.
        mediaRecorder = null;
        mediaProjection = null;
        virtualDisplay = null;
        clipDurations.add(new Pair(clipIndex, getClipDuration(clipIndex)));
    }

    /**
     * Loads each listed clip from the temp directory in recording order, merges and trims them
     * with mergeClips, writes output<millis>.mp4 to the videos directory and stores that path in
     * RecordingStore. With no clips it does nothing; any failure is only logged and the stored
     * path stays as it was.
     */
    private void finalizeRecording() {
        try {
            int size = clipDurations.size();
            if (size == 0) return;
            String tempVideoDir = getTempVideoDirectory();
            String videoPath = getVideosDirectory();
            String mergedVideoDir = videoPath + "/" + "output" + System.currentTimeMillis() + ".mp4";

            List<Movie> clips = new ArrayList<>();
            for (int i=0; i<size; i++) {
                int clipId = clipDurations.get(i).first;
                try {
                    // A NullPointerException while parsing any clip aborts the whole merge, so no
                    // output file is written.
                    Movie m = MovieCreator.build(tempVideoDir + "/" + "time_" + clipId + ".mp4");
                    clips.add(m);
                } catch (NullPointerException e) {
                    Logger.debug("Called on emulator, abort");
                    return;
                }
            }

            Movie mergedVideo = mergeClips(clips);

            Container out = new DefaultMp4Builder().build(mergedVideo);
            // Read-write mode creates the file; the timestamp in the name keeps each finalized
            // recording separate.
            FileChannel fc = new RandomAccessFile(mergedVideoDir, "rw").getChannel();
            out.writeContainer(fc);
            fc.close();
            RecordingStore.getInstance().setVideoPath(mergedVideoDir);
        } catch (Exception e) {
            Logger.error("Failed to finalize recording", e);
        }
    }

    /**
     * Appends all sound tracks into one track and all video tracks into another, then keeps
     * roughly the last clip length. Start and end times are snapped to sync samples, turned into
     * sample indices for each track, and each track is added back as a ClippedTrack over that
     * range or whole when the indices match.
     */
    private Movie mergeClips(List<Movie> clips) {
        List<Track> videoTracks = new LinkedList<>();
        List<Track> audioTracks = new LinkedList<>();

        // Tracks are sorted by handler type; any track that is neither sound nor video is left out
        // of the merged movie.
        for (Movie m : clips) {
            for (Track track : m.getTracks()) {
                if (track.getHandler().equals("soun")) {
                    audioTracks.add(track);
                }
                if (track.getHandler().equals("vide")) {
                    videoTracks.add(track);
                }
            }
        }

        Movie mergedVideo = new Movie();

        if (!audioTracks.isEmpty()) {
            mergedVideo.addTrack(new AppendTrack(audioTracks.toArray(new Track[0])));
        }
        if (!videoTracks.isEmpty()) {
            mergedVideo.addTrack(new AppendTrack(videoTracks.toArray(new Track[0])));
        }

        double startTime = 0;
        double endTime = 0;
        // The appended tracks are taken out and the movie emptied so the last loop can add each
        // one back, whole or clipped.
        List<Track> tracks = mergedVideo.getTracks();
        mergedVideo.setTracks(new LinkedList<>());

        // endTime becomes the summed sample time in seconds over every track in the movie, each
        // duration divided by its track's timescale.
        for (Track track : tracks) {
            for (int i = 0; i < track.getSampleDurations().length; i++) {
                endTime += (double) track.getSampleDurations()[i] / track.getTrackMetaData().getTimescale();
            }
        }

        // The cut begins one clip length before endTime but not before 0: with a 30-second
        // setting, endTime 45 gives startTime 15 and endTime 20 gives 0.
        startTime = Math.max(startTime, endTime - ShakeCore.getInstance().getAutoVideoRecordingClipDuration());

        boolean timeCorrected = false;
        // Only one track may carry sync samples; a second one throws, which finalizeRecording
        // catches and logs. startTime moves back and endTime forward to sync samples, so the cut
        // begins on a key frame.
        for (Track track : tracks) {
            if (track.getSyncSamples() != null && track.getSyncSamples().length > 0) {
                if (timeCorrected) {
                    throw new RuntimeException(
                            "The startTime has already been corrected by another track with SyncSample. Not Supported.");
                }
                startTime = correctTimeToSyncSample(track, startTime, false);
                endTime = correctTimeToSyncSample(track, endTime, true);
                timeCorrected = true;
            }
        }

        // For each track, startSample and endSample become the index of the last sample starting
        // at or before startTime and endTime; e.g. one-second samples at 0 to 4 with times 2 and 4
        // give indices 2 and 4.
        for (Track track : tracks) {
            long currentSample = 0;
            double currentTime = 0;
            double lastTime = -1;
            long startSample = -1;
            long endSample = -1;

            for (int i = 0; i < track.getSampleDurations().length; i++) {
                long delta = track.getSampleDurations()[i];

                // Comparing with lastTime skips a sample that starts at the same moment as the one
                // before it.
                if (java.lang.Double.compare(currentTime, lastTime) > 0 && java.lang.Double.compare(currentTime, startTime) <= 0) {
                    startSample = currentSample;
                }
                if (java.lang.Double.compare(currentTime, lastTime) > 0 && java.lang.Double.compare(currentTime, endTime) <= 0) {
                    endSample = currentSample;
                }
                lastTime = currentTime;
                currentTime += (double) delta / (double) track.getTrackMetaData().getTimescale();
                currentSample += 1;
            }

            // Equal indices keep the whole track instead of a clipped one.
            if (startSample == endSample) {
                mergedVideo.addTrack(track);
            } else {
                mergedVideo.addTrack(new ClippedTrack(track, startSample, endSample));
            }
        }

        return mergedVideo;
    }

    /**
     * Measures a clip in seconds as the summed sample durations of its video tracks over their
     * timescales; e.g. 900 samples of 1000 units at timescale 30000 give 30.0. Any failure is
     * printed and returns 0.
     */
    private double getClipDuration(int clipId) {
        String videoPath = getTempVideoDirectory();
        double duration = 0;
        try {
            Movie m = MovieCreator.build(videoPath + "/" + "time_" + clipId + ".mp4");
            List<Track> videoTracks = new LinkedList<Track>();
            List<Track> audioTracks = new LinkedList<Track>();

            for (Track track : m.getTracks()) {
                if (track.getHandler().equals("soun")) {
                    audioTracks.add(track);
                }
                if (track.getHandler().equals("vide")) {
                    videoTracks.add(track);
                }
            }
            for (Track track : videoTracks) {
                for (int i = 0; i < track.getSampleDurations().length; i++) {
                    duration += (double) track.getSampleDurations()[i] / track.getTrackMetaData().getTimescale();
                }
            }
            return duration;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return duration;
    }

    /**
     * Removes the file whose path RecordingStore holds; onDestroy calls this after
     * finalizeRecording, so that is the file just written when finalizing succeeded.
     */
    private void deleteVideo() {
        String videoPath = RecordingStore.getInstance().getVideoPath();
        if (!StringUtils.isEmpty(videoPath)) {
            File videoFile = new File(videoPath);
            if (videoFile.exists()) {
                videoFile.delete();
                Logger.info("Video recording deleted after cancel");
            }
        }
    }

    /**
     * Records each sync sample's start time, then with next true returns the first one later than
     * cutHere, otherwise the one before it, or 0 when the first is already later; if none is later
     * it returns the last. Sync samples at 0, 2 and 4 seconds: cutHere 3 gives 4 or 2, and cutHere
     * 5 gives 4 either way. The track needs at least one sync sample, in sorted order for
     * binarySearch.
     */
    private static double correctTimeToSyncSample(Track track, double cutHere, boolean next) {
        double[] timeOfSyncSamples = new double[track.getSyncSamples().length];
        long currentSample = 0;
        double currentTime = 0;
        for (int i = 0; i < track.getSampleDurations().length; i++) {
            long delta = track.getSampleDurations()[i];

            if (Arrays.binarySearch(track.getSyncSamples(), currentSample + 1) >= 0) {
                // samples always start with 1 but we start with zero therefore +1
                timeOfSyncSamples[Arrays.binarySearch(track.getSyncSamples(), currentSample + 1)] = currentTime;
            }
            currentTime += (double) delta / (double) track.getTrackMetaData().getTimescale();
            currentSample++;

        }
        double previous = 0;
        for (double timeOfSyncSample : timeOfSyncSamples) {
            if (timeOfSyncSample > cutHere) {
                if (next) {
                    return timeOfSyncSample;
                } else {
                    return previous;
                }
            }
            previous = timeOfSyncSample;
        }
        return timeOfSyncSamples[timeOfSyncSamples.length - 1];
    }

    /**
     * Deletes one temp clip by index, ignoring a missing file; the caller removes the matching
     * clipDurations entry.
     */
    private void deleteClip(int clipId) {
        String videosPath = getTempVideoDirectory();
        String clipPath = videosPath + "/" + "time_"+clipId+".mp4";
        File clipFile = new File(clipPath);
        if (clipFile.exists()) clipFile.delete();
    }

    /**
     * Path for the segment now being recorded, derived from clipIndex, so it must be read after
     * any increment.
     */
    private String getClipPath() {
        String tempVideoDir = getTempVideoDirectory();
        return tempVideoDir + "/" + "time_"+clipIndex+".mp4";
    }

    /**
     * getDir creates this app-private directory when absent; finalized videos are written here and
     * the handler may empty it before recording.
     */
    private String getVideosDirectory() {
        return getApplication().getDir("videos", Context.MODE_PRIVATE).getAbsolutePath();
    }

    /**
     * App-private directory holding the per-segment clips.
     */
    private String getTempVideoDirectory() {
        return getApplication().getDir("temp_video", Context.MODE_PRIVATE).getAbsolutePath();
    }

    /**
     * Builds the ongoing notification the foreground service needs. Tapping it starts this service
     * with an intent without extras, which onStartCommand reads as code 0, so the recording is
     * cancelled and the service stops.
     */
    private Notification createNotification() {
        PendingIntent intent = PendingIntent.getService(this, 0, new Intent(this, ScreenRecordingService.class), PendingIntent.FLAG_IMMUTABLE);

        Notification.Builder builder = new Notification.Builder(this)
                .setContentTitle(getString(R.string.shake_sdk_screen_recording_notification_title))
                .setContentText(getString(R.string.shake_sdk_screen_recording_notification_text))
                .setContentIntent(intent)
                .setSmallIcon(R.drawable.shake_sdk_notification)
                .setColor(getResources().getColor(R.color.shake_sdk_brand_purple))
                .setTicker(getString(R.string.shake_sdk_screen_recording_notification_ticker));

        // From Android O a notification must name a channel, so the channel is created before it
        // is assigned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "com.syvinor.shake";
            NotificationChannel channel = new NotificationChannel(channelId, "Shake", NotificationManager.IMPORTANCE_DEFAULT);
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.createNotificationChannel(channel);
            builder.setChannelId(channelId);
        }
        return builder.build();
    }

    @Override
    public void onCreate() {
        // Goes foreground before any projection is requested; from Android Q the media projection
        // service type is passed, which screen capture from a service requires.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(23, createNotification(), ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);
        } else {
            startForeground(23, createNotification());
        }
        recordingHandler = new RecordingHandler();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Codes 500 and 501 are handled before the consent data is read, so they leave the stored
        // result in place: 500 only ends the current segment, and 501 also starts the next one.
        int resultCode = intent.getIntExtra("EXTRA_RESULT_CODE", 0);
        if (resultCode == 500) {
            stopSegment();
            return Service.START_REDELIVER_INTENT;
        } else if (resultCode == 501) {
            stopSegment();
            rotateSegment();
            return Service.START_REDELIVER_INTENT;
        }
        this.resultCode = resultCode;
        this.resultData = intent.getParcelableExtra("EXTRA_DATA");

        // 0 is Activity.RESULT_CANCELED and also what an intent without extras yields; marking the
        // recording cancelled makes onDestroy delete the merged file.
        if (this.resultCode == 0 || this.resultData == null) {
            recordingCancelled = true;
            this.stopSelf();
            return Service.START_REDELIVER_INTENT;
        }

        Toast.makeText(this, getString(R.string.shake_sdk_screen_recording_toast_start), Toast.LENGTH_SHORT).show();

        // Recording starts on the handler's looper, the thread that ran onCreate, rather than
        // inside this call.
        Message msg = recordingHandler.obtainMessage();
        msg.arg1 = startId;
        recordingHandler.sendMessage(msg);

        // If the process is killed the system restarts the service and redelivers the last intent.
        return Service.START_REDELIVER_INTENT;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        Logger.debug("Recording service onDestroy()");
        // The live segment is stopped first so it is listed before merging, and deleteVideo runs
        // after finalizeRecording so it sees the path just stored.
        stopSegment();
        finalizeRecording();
        if (recordingCancelled) {
            deleteVideo();
            recordingCancelled = false;
        }
        this.stopSelf();
        Toast.makeText(this, getString(R.string.shake_sdk_screen_recording_toast_stop), Toast.LENGTH_SHORT).show();
    }

    /**
     * Treats removal of the app's task as a cancel and saves the restart_recording flag when auto
     * recording is on; stopSelf leads to onDestroy, which discards the merged video.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Logger.debug("Recording service onTaskRemoved()");
        recordingCancelled = true;
        if (ShakeCore.getInstance().isAutoVideoRecording()) {
            Prefs.putBoolean(getApplicationContext(), "restart_recording", true);
        }
        this.stopSelf();
        super.onTaskRemoved(rootIntent);
    }

    /**
     * Created in onCreate, so messages run on that thread's looper; it reads the service's stored
     * consent result.
     */
    private final class RecordingHandler extends Handler {
        /**
         * Deletes each entry directly inside the videos directory; File.delete fails on non-empty
         * subdirectories, so those stay.
         */
        private void deleteVideoFiles() {
            String videoDir = getVideosDirectory();
            File fileDir = new File(videoDir);
            if (!fileDir.isDirectory()) {
                return;
            }

            String[] children = fileDir.list();
            if (children == null)
                return;

            for (String child : children) {
                File childFile = new File(videoDir, child);
                if (childFile.exists()) childFile.delete();
            }
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            // Only a RESULT_OK consent starts recording; finalized videos are cleared first unless
            // ShakeCore.shouldKeepVideos() returns true.
            if (resultCode == Activity.RESULT_OK) {
                // Delete previous videos
                if (!ShakeCore.shouldKeepVideos()) {
                    deleteVideoFiles();
                }
                startRecording(resultCode, resultData);
            }
        }
    }
}
