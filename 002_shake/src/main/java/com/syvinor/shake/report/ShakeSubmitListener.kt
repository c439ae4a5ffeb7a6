/*
 * Callback that gets a report type and its fields as a string-to-string map, kept by @Keep.
 */
package com.syvinor.shake.report

import androidx.annotation.Keep

@Keep
interface ShakeSubmitListener {
    fun onShakeSubmit(reportType: String, fields: Map<String, String>)
}
