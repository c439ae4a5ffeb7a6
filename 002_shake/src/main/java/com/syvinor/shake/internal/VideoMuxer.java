/*
 * Combines the recorded clip files held by VideoStorage into one MP4 holding roughly the last 15
 * seconds of video, then removes the clips. finalizeRecording lists the files, loadMovies parses
 * them in RecordingFileComparator order, and mergeMovies concatenates their video tracks and trims
 * the result, moving the cut points to sync samples through findSyncTime. saveMovie then writes
 * the movie to the output path. Failures are logged through Logger.debug and not passed to the
 * caller.
 */
package com.syvinor.shake.internal;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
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

public class VideoMuxer {

    private final VideoStorage storage;

    public VideoMuxer(VideoStorage storage) {
        this.storage = storage;
    }

    /**
     * Any failure while building or writing is logged and swallowed, so the caller cannot tell
     * whether the output file exists.
     */
    private void saveMovie(Movie movie, String moviePath) {
        try {
            Container out = new DefaultMp4Builder().build(movie);
            // The channel, and with it the stream, is closed whether or not writing throws.
            try (FileChannel fileChannel = new FileOutputStream(moviePath).getChannel()) {
                out.writeContainer(fileChannel);
            }
        } catch (Exception e) {
            Logger.debug("Failed to save movie.", e);
        }
    }

    private List<Movie> loadMovies() {
        List<Movie> movies = new ArrayList<>();

        try {
            File[] filePaths = storage.listFiles(new RecordingFileComparator());

            if (filePaths != null && filePaths.length > 0) {
                for (File filePath : filePaths) {
                    // Each file has its own catch for Throwable, so one unreadable clip is deleted
                    // and skipped while the rest still load.
                    try {
                        movies.add(MovieCreator.build(filePath.getAbsolutePath()));
                    } catch (Throwable ex) {
                        Logger.debug("Failed to create movie from corrupted file.", ex);
                        filePath.delete();
                    }
                }
            }
        } catch (Exception e) {
            Logger.debug("Failed to build movies.", e);
        }

        return movies;
    }

    private Movie mergeMovies(List<Movie> inputMovies) throws IOException {
        List<Track> videoTracks = new LinkedList<>();

        // Append video tracks
        for (Movie inputMovie : inputMovies) {
            for (Track track : inputMovie.getTracks()) {
                // Only tracks whose handler is "vide" are kept, so audio and other tracks never
                // reach the result; AppendTrack joins the video tracks in the order the files were
                // loaded.
                if (track.getHandler().equals("vide")) {
                    videoTracks.add(track);
                }
            }
        }

        Movie resultMovie = new Movie();

        if (!videoTracks.isEmpty()) {
            resultMovie.addTrack(new AppendTrack(videoTracks.toArray(new Track[0])));
        }

        // Create new movie with only the last 15 seconds
        List<Track> unsyncedTracks = resultMovie.getTracks();
        // The movie's tracks are taken out and replaced by an empty list, and the loops below add
        // each one back, clipped or whole.
        resultMovie.setTracks(new LinkedList<>());

        // count the full time
        double fullDuration = 0;
        // Sample durations are in timescale units, so dividing by the timescale gives seconds; for
        // example 900 samples of 3000 units at timescale 90000 add up to 30 s, giving clipFrom 15
        // and clipTo 30, while a 10 s video gives clipFrom 0.
        for (Track unsyncedTrack : unsyncedTracks) {
            for (int i = 0; i < unsyncedTrack.getSampleDurations().length; i++) {
                double duration = (double) unsyncedTrack.getSampleDurations()[i] / unsyncedTrack.getTrackMetaData().getTimescale();
                fullDuration += duration;
            }
        }

        double clipFrom = Math.max(0, fullDuration - 15.0);
        double clipTo = fullDuration;
        boolean adjusted = false;

        // Only one track may move the cut points to sync samples; a second such track makes the
        // method throw. Example: sync samples at 0, 10 and 20 s with cuts 15 and 30 move clipFrom
        // back to 10 and leave clipTo at 30, so the kept part can be longer than 15 s.
        for (Track track : unsyncedTracks) {
            if (track.getSyncSamples() != null && track.getSyncSamples().length > 0) {
                if (adjusted)
                    throw new RuntimeException("The startTime has already been corrected by another track with SyncSample. Not Supported.");
                clipFrom = findSyncTime(track, clipFrom, false);
                clipTo = findSyncTime(track, clipTo, true);
                adjusted = true;
            }
        }

        for (Track track : unsyncedTracks) {
            long currentSample = 0;

            double currentTime = 0;
            long startSample = -1;
            long endSample = -1;
            double lastTime = -1;

            for (int i = 0; i < track.getSampleDurations().length; i++) {
                long delta = track.getSampleDurations()[i];

                // The test currentTime > lastTime skips samples starting at the same time as the
                // previous one, so startSample and endSample end up as the first sample at the
                // latest start time not after clipFrom and clipTo respectively.
                if (currentTime > lastTime && currentTime <= clipFrom) {
                    // current sample is still before the new starttime
                    startSample = currentSample;
                }
                if (currentTime > lastTime && currentTime <= clipTo) {
                    // current sample is after the new start time and still before the new endtime
                    endSample = currentSample;
                }
                lastTime = currentTime;
                currentTime += (double) delta / track.getTrackMetaData().getTimescale();
                currentSample++;
            }
            // When both cut points fall in the same sample, the track is added whole instead of
            // clipped.
            if (startSample == endSample) {
                resultMovie.addTrack(track);
            } else {
                resultMovie.addTrack(new ClippedTrack(track, startSample, endSample));
            }
        }

        return resultMovie;
    }

    private double findSyncTime(Track track, double cutHere, boolean next) {
        // Sync sample numbers are 1-based, hence the lookup of currentSample + 1, and binarySearch
        // needs them sorted ascending; each slot gets the start time in seconds of that sync
        // sample.
        double[] timeOfSyncSamples = new double[track.getSyncSamples().length];
        long currentSample = 0;
        double currentTime = 0;

        for (int i = 0; i < track.getSampleDurations().length; i++) {
            long delta = track.getSampleDurations()[i];
            if (Arrays.binarySearch(track.getSyncSamples(), currentSample + 1) >= 0) {
                // samplenumber (currentsample+1) is a syncsample
                timeOfSyncSamples[Arrays.binarySearch(track.getSyncSamples(), currentSample + 1)] = currentTime;
            }
            currentTime += (double) delta / track.getTrackMetaData().getTimescale();
            currentSample++;
        }

        // With next false and the first sync time already after the cut, previous is still 0, so
        // the clip starts at the very beginning.
        double previous = 0;
        for (double timeOfSyncSample : timeOfSyncSamples) {
            // With next, the first sync time after the cut is returned; otherwise the last one at
            // or before it. If none lie after the cut, next keeps the cut itself and otherwise
            // the last sync time is returned.
            if (timeOfSyncSample > cutHere) {
                if (next) {
                    return timeOfSyncSample;
                } else {
                    return previous;
                }
            }
            previous = timeOfSyncSample;
        }
        return next ? cutHere : timeOfSyncSamples[timeOfSyncSamples.length - 1];
    }

    public void finalizeRecording(String outputPath) {
        try {
            // The file list is taken before loading, so every clip present at that moment is
            // deleted afterwards, including ones that failed to parse or to save; if merging
            // throws, the catch below is reached first and the files stay.
            File[] filesToDelete = storage.listFiles(new RecordingFileComparator());
            List<Movie> videoClips = loadMovies();

            // With no loadable clips, nothing is written to outputPath.
            if (videoClips.size() > 0) {
                Movie resultFile = mergeMovies(videoClips);
                saveMovie(resultFile, outputPath);
            }

            if (filesToDelete != null) {
                for (File file : filesToDelete) {
                    file.delete();
                }
            }
        } catch (Exception e) {
            Logger.debug("Failed to finalize recording", e);
        }
    }
}
