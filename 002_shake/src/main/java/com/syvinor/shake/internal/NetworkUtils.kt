/*
 * Stateless helpers for reading the active network, registering a ConnectivityReceiver for
 * connectivity broadcasts, flattening multi-valued HTTP headers and building a multipart upload
 * part. Only Wi-Fi and mobile count as networks, so any other active type reads as not connected
 * in both isNetworkConnected and getNetworkType.
 */
package com.syvinor.shake.internal

import android.content.Context
import android.content.IntentFilter
import android.net.ConnectivityManager
import java.io.File
import java.util.HashMap
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody

internal object NetworkUtils {
    @JvmStatic
    fun registerConnectivityReceiver(context: Context) {
        val intentFilter = IntentFilter()
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)

        // Each call registers a new receiver instance with the given context and keeps no
        // reference to it.
        context.registerReceiver(
            ConnectivityReceiver(),
            intentFilter
        )
    }

    @JvmStatic
    fun isNetworkConnected(context: Context?): Boolean {
        // A null context is reported as offline without querying ConnectivityManager.
        if (context == null) {
            return false
        }

        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetworkInfo = connectivityManager.activeNetworkInfo

        return activeNetworkInfo != null &&
                (activeNetworkInfo.type == ConnectivityManager.TYPE_WIFI
                        || activeNetworkInfo.type == ConnectivityManager.TYPE_MOBILE)
    }

    @JvmStatic
    fun getNetworkTypeCode(context: Context): Int {
        val networkType = getNetworkType(context)

        // The codes match the private constants one for one, e.g. an active Wi-Fi network gives 1
        // and no network gives 0.
        return when (networkType) {
            TYPE_NOT_CONNECTED -> {
                0
            }
            TYPE_WIFI -> {
                1
            }
            TYPE_MOBILE -> {
                2
            }
            else -> {
                3
            }
        }
    }

    @JvmStatic
    fun flattenHeaders(headers: Map<String?, List<String?>?>): Map<String?, String?> {
        val stringStringMap = HashMap<String?, String?>()

        // A null key is kept as-is, since HashMap allows it, and a null or empty value list
        // becomes an empty string.
        for (key in headers.keys) {
            val value = headers[key]
            stringStringMap[key] = joinHeaderValues(value)
        }

        return stringStringMap
    }

    private fun joinHeaderValues(headerValues: List<String?>?): String {
        var joinedValues = ""

        if (headerValues?.isNotEmpty() == true) {
            val sb = StringBuilder()
            for (value in headerValues) {
                sb.append(value).append(',')
            }
            // Drops the comma after the last value, e.g. ["a", "b"] gives "a,b". A null element is
            // appended as the text null.
            sb.deleteCharAt(sb.length - 1)
            joinedValues = sb.toString()
        }

        return joinedValues
    }

    fun getNetworkType(context: Context): Int {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        var network = TYPE_NOT_CONNECTED

        val ni = cm.activeNetworkInfo
        if (ni != null) {
            if (ni.type == ConnectivityManager.TYPE_WIFI) {
                network = TYPE_WIFI
            } else if (ni.type == ConnectivityManager.TYPE_MOBILE) {
                network = TYPE_MOBILE
            }
        }

        return network
    }

    fun createFilePart(file: File): MultipartBody.Part {
        // Falls back to a generic binary type when FileUtils returns null, and the form field is
        // always named file.
        val mimeType = FileUtils.getMimeType(file) ?: "application/octet-stream"
        val requestFile = file.asRequestBody(mimeType.toMediaTypeOrNull())
        return MultipartBody.Part.createFormData("file", file.name, requestFile)
    }

    /**
     * Internal network codes returned by getNetworkType and mapped by getNetworkTypeCode.
     */
    private const val TYPE_WIFI = 1
    private const val TYPE_MOBILE = 2
    private const val TYPE_NOT_CONNECTED = 0
}
