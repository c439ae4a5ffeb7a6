/*
 * OkHttp interceptor that copies each outgoing request with an X-API-KEY header, reading the key
 * from SdkState at send time, then passes it down the chain.
 */
package com.syvinor.shake.internal

import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

internal class ApiKeyInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        return chain.proceed(chain.withApiKey())
    }

    /**
     * addHeader appends, so a request that already carries this header ends up with two values.
     */
    private fun Interceptor.Chain.withApiKey(): Request {
        return request()
            .newBuilder()
            .addHeader("X-API-KEY", SdkState.getApiKey())
            .build()
    }
}
