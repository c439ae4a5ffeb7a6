package com.syvinor.shake.internal;

import java.io.File;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Utility for managing storage of reporting videos
 */
public class VideoStorage implements Serializable {
    private final File baseDir;

    public VideoStorage(File dir) {
        this.baseDir = dir;
    }

    /**
     * List files in base directory and sort them according to the comparator
     *
     * @param sortBy Implements java.util.Comparator
     * @return Array of files
     */
    public File[] listFiles(Comparator sortBy) {
        File[] files = baseDir.listFiles();
        // Returns null if the directory cannot be listed; sorting is skipped for null, empty or no
        // comparator.
        if (sortBy != null && files != null && files.length > 0) {
            Arrays.sort(files, sortBy);
        }
        return files;
    }

    /**
     * Delete all stored files
     */
    public void deleteAll() {
        FileUtils.deleteFile(baseDir, true);
    }

    /**
     * @return Absolute path to a new video
     */
    public String newVideoPath() {
        // Names use the current millisecond, so two calls in the same millisecond give the same
        // path.
        return baseDir.getAbsolutePath() + "/" + ("video" + FileUtils.getCurrentTimeMillis() + ".mp4");
    }
}
