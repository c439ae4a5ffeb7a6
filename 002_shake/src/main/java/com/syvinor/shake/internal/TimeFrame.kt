/*
 * Holds an amount and a unit string for display.
 */
package com.syvinor.shake.internal

internal data class TimeFrame(
    val amount: Int = 0,
    val timeFrame: String = "",
) {
    override fun toString(): String {
        // A zero or negative amount shows only the unit: (5, "d") gives "5d" and (0, "d") gives
        // "d".
        if (amount <= 0) {
            return timeFrame
        }
        return "$amount$timeFrame"
    }
}
