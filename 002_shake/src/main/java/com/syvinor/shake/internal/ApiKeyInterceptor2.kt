package com.syvinor.shake.internal

import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody

/**
 * Cancels outgoing requests, except the get apps request, if the app is archived or
 * the API key is invalid.
 *
 * Checks the response code and sets the matching flag if the api key was
 * invalid or the app is archived.
 */
internal class ApiKeyInterceptor2 : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()

        // Only GET on the apps endpoint bypasses the blocks, so the archived and invalid-key state
        // can still be refreshed.
        if (request.url.encodedPath != "/api/2.0/issue_tracking/apps" || request.method != "GET") {
            // Archived is checked before invalid key, so when both are set the archived message is
            // returned.
            if (SdkState.isChatArchived()) {
                return buildErrorResponse(request, "Request canceled. App is archived.")
            }
            if (SdkState.isApiKeyInvalid()) {
                return buildErrorResponse(request, "Request canceled. Api key is invalid.")
            }
        }

        val response = chain.proceed(request)

        // Flags are only ever set to true here, never cleared, so after one 401 or 404 every later
        // non-apps request is cancelled locally.
        if (response.code == 401) {
            Logger.warn("Api key invalid. Visit Shake dashboard to get new api key.")
            SdkState.setApiKeyInvalid(true)
        }

        if (response.code == 404) {
            Logger.warn("App is archived. Visit Shake dashboard to unarchive the app.")
            SdkState.setChatArchived(true)
        }

        return response
    }

    /**
     * Synthetic response with code 499 that never reaches the network; callers see it as an
     * unsuccessful response carrying the message as a text body.
     */
    private fun buildErrorResponse(request: Request, message: String): Response {
        return Response.Builder()
            .request(request)
            .protocol(Protocol.HTTP_1_1)
            .code(499)
            .message(message)
            .body(message.toResponseBody("text/plain".toMediaType()))
            .build()
    }
}
