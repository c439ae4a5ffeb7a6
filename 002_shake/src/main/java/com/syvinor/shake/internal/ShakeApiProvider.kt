/*
 * Holds one Retrofit-backed ShakeApi that every caller of getApi shares. The object's properties
 * are set up in declaration order on first access, so the converter and HTTP client exist before
 * retrofit is built from them.
 */
package com.syvinor.shake.internal

import com.google.gson.GsonBuilder
import com.syvinor.shake.internal.helpers.NullableAdapterFactory
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

internal object ShakeApiProvider {

    private val loggingInterceptor = HttpLoggingInterceptor(OkHttpLogger()).apply {
        this.level = HttpLoggingInterceptor.Level.NONE
    }

    /**
     * Only fields marked with Gson's Expose annotation are serialized or read, and
     * NullableAdapterFactory is registered for every type.
     */
    private val gsonConverterFactory = GsonConverterFactory.create(
        GsonBuilder()
            .excludeFieldsWithoutExposeAnnotation()
            .registerTypeAdapterFactory(NullableAdapterFactory())
            .setPrettyPrinting()
            .create()
    )

    /**
     * OkHttp runs application interceptors in the order they are added, so each request passes
     * ApiKeyInterceptor2, then ShakeHeadersInterceptor, then ApiKeyInterceptor, and connect, read
     * and write each get 60 seconds.
     */
    private val okHttpClient = OkHttpClient.Builder()
            .connectTimeout(60, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .addInterceptor(ApiKeyInterceptor2())
            .addInterceptor(ShakeHeadersInterceptor())
            .addInterceptor(ApiKeyInterceptor())
            .build()

    /**
     * The JVM system property shake.api.url points the SDK at another server, such as the local
     * stand-in in stubs/; it must be the server root and end with a slash.
     */
    private val retrofit = Retrofit.Builder()
        .baseUrl(System.getProperty("shake.api.url", "https://api.bugtracker.example/"))
        .addConverterFactory(gsonConverterFactory)
        .client(okHttpClient)
        .build()

    private val api = retrofit.create(ShakeApi::class.java)

    @JvmStatic
    fun getApi(): ShakeApi {
        return api
    }
}
