/*
 * sanitize changes the given NetworkRequest in place, in two passes. First, each non-null body is
 * cut to a byte limit through StringUtils.truncateToBytes. Then any body that BinaryDataDetector
 * does not report as plain text is replaced by fixed text. Null bodies are skipped by every step.
 */
package com.syvinor.shake.internal

import com.syvinor.shake.internal.domain.models.NetworkRequest

// Truncates and masks network request and response bodies.
internal class NetworkBodySanitizer {

    fun sanitize(networkRequest: NetworkRequest) {
        this.truncateRequestBody(networkRequest)
        this.truncateResponseBody(networkRequest)

        // Masking runs after truncation, so the plain-text check only looks at the already
        // shortened body.
        this.maskRequestBody(networkRequest)
        this.maskResponseBody(networkRequest)
    }

    private fun truncateRequestBody(request: NetworkRequest) {
        val requestBody = request.requestBody ?: return

        // Request bodies get the smaller limit, 100 * 1024 = 102,400 bytes, while response bodies
        // get 1024 * 1024 = 1,048,576 bytes.
        request.requestBody = StringUtils.truncateToBytes(requestBody, MAX_BODY_SIZE_REQUEST_BYTES)
    }

    private fun truncateResponseBody(request: NetworkRequest) {
        val responseBody = request.responseBody ?: return

        request.responseBody = StringUtils.truncateToBytes(responseBody, MAX_BODY_SIZE_MAIN_BYTES)
    }

    private fun maskRequestBody(request: NetworkRequest) {
        val requestBody = request.requestBody ?: return
        if (BinaryDataDetector.isPlainText(requestBody)) {
            return
        }

        // A body that is not plain text is replaced whole, so none of its content is kept in the
        // request.
        request.requestBody = "Binary data"
    }

    private fun maskResponseBody(request: NetworkRequest) {
        val responseBody = request.responseBody ?: return
        if (BinaryDataDetector.isPlainText(responseBody)) {
            return
        }

        request.responseBody = "Binary data"
    }

    companion object {
        private const val KB = 1024
        private const val MAX_BODY_SIZE_MAIN_BYTES = KB * KB // 1MB
        private const val MAX_BODY_SIZE_REQUEST_BYTES = 100 * KB // 100KB
    }
}
