/*
 * Names three screen values; @Keep stops code shrinking from removing or renaming them.
 */
package com.syvinor.shake

import androidx.annotation.Keep

@Keep
enum class ShakeScreen {
    HOME,
    NEW,
    CHAT
}
