/*
 * Pairs an upload's success flag with a report id that can be reassigned.
 */
package com.syvinor.shake.internal

data class ReportUploadResult(
    val isSuccessful: Boolean,
    var reportId: String
)
