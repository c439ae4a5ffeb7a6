/*
 * Supplies the list of ShakeFile items attached to a report.
 */
package com.syvinor.shake.report;

import androidx.annotation.Keep;

import java.util.List;

@Keep
public interface ShakeReportData {

    List<ShakeFile> attachedFiles();

}
