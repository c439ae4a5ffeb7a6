/*
 * Mutable color and slogan strings, empty by default, serializable through java.io.Serializable.
 */
package com.syvinor.shake.internal.data

import java.io.Serializable

class Branding(
    var color: String = "",
    var slogan: String = ""
) : Serializable {
}
