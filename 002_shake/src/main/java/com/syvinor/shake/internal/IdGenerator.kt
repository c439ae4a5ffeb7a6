/*
 * Each call returns a new random UUID as a string.
 */
package com.syvinor.shake.internal

import java.util.UUID

internal object IdGenerator {

    fun generateId(): String {
        return UUID.randomUUID().toString()
    }
}
