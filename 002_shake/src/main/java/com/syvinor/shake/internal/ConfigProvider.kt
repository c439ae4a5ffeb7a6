package com.syvinor.shake.internal

import android.content.Context
import android.content.pm.PackageManager

/**
 * Reads values the host app puts in the meta-data of its manifest's application element.
 */
internal object ConfigProvider {

    /**
     * The integer (for example a resource id) stored under the key, or null when the app gives none.
     */
    fun getInt(context: Context, key: String): Int? {
        val metaData = try {
            context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA).metaData
        } catch (e: PackageManager.NameNotFoundException) {
            // A missing package is treated the same as missing meta-data.
            null
        }
        // containsKey is checked first because Bundle.getInt returns 0 for a missing key, which
        // would look like a real value.
        return if (metaData?.containsKey(key) == true) metaData.getInt(key) else null
    }
}
