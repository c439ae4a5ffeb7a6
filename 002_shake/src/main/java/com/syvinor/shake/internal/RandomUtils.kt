/*
 * Returns integers from one shared generator, seeded with the clock when first loaded.
 */
package com.syvinor.shake.internal

import kotlin.random.Random

internal abstract class RandomUtils {

    companion object {
        private val random: Random = Random(System.currentTimeMillis())

        fun nextRandomInt(): Int {
            return random.nextInt()
        }
    }
}
