package com.syvinor.shake.internal

import androidx.annotation.StringRes

/**
 * One switch of the activity history filter dialog; code is the filter key the view model knows.
 */
internal class FilterItem(tag: Int, @StringRes title: Int, val isChecked: Boolean) {
    /**
     * All values are fixed, so a toggled switch never changes this item.
     */
    val code: Int = tag

    @StringRes
    val titleRes: Int = title
}
