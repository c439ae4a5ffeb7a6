package com.syvinor.shake;

import androidx.annotation.Keep;

/**
 * Configuration of a particular report.
 */
@Keep
public class ShakeReportConfiguration {

    /**
     * Enable collecting black box data for particular report.
     */
    public boolean blackBoxData = true;

    /**
     * Enable collecting activity history data for particular report.
     */
    public boolean activityHistoryData = true;

    /**
     * Enable collecting screenshot for particular report.
     */
    public boolean screenshot = true;

    /**
     * Enable collecting video for particular report.
     */
    public boolean video = true;

    /**
     * Enable showing a message when report is sent.
     */
    public boolean showReportSentMessage = false;

}
