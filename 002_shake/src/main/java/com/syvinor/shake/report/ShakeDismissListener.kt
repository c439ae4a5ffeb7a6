/*
 * Single-method callback with no arguments; @Keep keeps its name through code shrinking.
 */
package com.syvinor.shake.report

import androidx.annotation.Keep

@Keep
interface ShakeDismissListener {
    fun onShakeDismiss()
}
