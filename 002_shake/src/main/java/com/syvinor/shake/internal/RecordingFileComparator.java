package com.syvinor.shake.internal;

import java.io.File;
import java.util.Comparator;

/**
 * Orders recorded clips oldest first, so they are joined in the order they were recorded.
 */
public class RecordingFileComparator implements Comparator<File> {

    @Override
    public int compare(File first, File second) {
        // lastModified is 0 for a file that no longer exists, so a deleted clip sorts first.
        int byTime = Long.compare(first.lastModified(), second.lastModified());
        // Clips written within the same clock tick fall back to their names, which hold the
        // millisecond they were started.
        return byTime != 0 ? byTime : first.getName().compareTo(second.getName());
    }
}
