/*
 * Mutable stored record of a logged network request; totalDuration starts at 0.0 and requestCount
 * at 1.
 */
package com.syvinor.shake.internal.data.db.models

internal class DbSessionNetworkRequest {
    var id: Int = 0

    var method: String? = null

    var url: String? = null

    var statusCode: String? = null

    var appVersion: String? = null

    var totalDuration: Double = 0.0

    var requestCount = 1
}
