/*
 * Persists lists as Gson JSON in one private SharedPreferences file and reads them back as
 * CopyOnWriteArrayList. Every exception is swallowed, so a failed save is silent and a failed load
 * returns an empty list.
 */
package com.syvinor.shake.internal

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.util.ArrayList
import java.util.concurrent.CopyOnWriteArrayList

internal object SharedPrefsStore {
    @JvmStatic
    fun saveList(context: Context, list: List<*>?, prefName: String?) {
        try {
            val gson = Gson()
            val json = gson.toJson(list)

            // apply writes asynchronously, and a null list is stored as the JSON text null.
            context.getSharedPreferences(SHAKE_PREFS_NAME, Context.MODE_PRIVATE)
                .edit()
                .putString(prefName, json)
                .apply()
        } catch (ignored: Exception) {
        }
    }

    @JvmStatic
    fun <T> loadList(context: Context, prefName: String?, clazz: Class<T>?): CopyOnWriteArrayList<T> {
        var list: MutableList<T>? = null

        try {
            val json = context.getSharedPreferences(SHAKE_PREFS_NAME, Context.MODE_PRIVATE)
                .getString(prefName, "")

            val type = TypeToken.getParameterized(ArrayList::class.java, clazz).type
            val gson = Gson()
            // A missing key gives an empty string, which Gson parses to null, so the caller gets
            // an empty list.
            list = gson.fromJson(json, type)
        } catch (ignored: Exception) {
        }

        return if (list == null) {
            CopyOnWriteArrayList()
        } else CopyOnWriteArrayList(list)
    }

    private const val SHAKE_PREFS_NAME = "SHAKE_PREFS_NAME"
}
