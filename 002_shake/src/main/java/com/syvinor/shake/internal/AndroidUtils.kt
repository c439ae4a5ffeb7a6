/*
 * Small extension helpers for views, strings and contexts. They wrap a click callback in
 * SafeClickListener, change the case of strings, read a string resource in a chosen locale and
 * read the app's label from the package manager.
 */
package com.syvinor.shake.internal

import android.content.Context
import android.content.res.Configuration
import android.view.View
import androidx.annotation.StringRes
import java.util.Locale

internal fun View.setSafeClickListener(onSafeClick: (View) -> Unit) {
    val safeClickListener = SafeClickListener {
        onSafeClick(it)
    }
    setOnClickListener(safeClickListener)
}

internal fun String.capitalizeFirst(): String =
    replaceFirstChar { if (it.isLowerCase()) it.titlecase(Locale.getDefault()) else it.toString() }

/**
 * Lowercases with the root locale, then turns each colon and each space into an underscore, so
 * "Bug Report: UI" becomes "bug_report__ui".
 */
internal fun String.toSnakeCase(): String {
    return this.lowercase(Locale.ROOT).replace(":", "_").replace(" ", "_")
}

internal fun Context.getLocalizedString(@StringRes strRes: Int, locale: String = "en"): String {
    // Works on a copy of the current configuration, so the context's own resources keep their
    // locale, and reads the string through a separate configuration context.
    val configuration = Configuration(resources.configuration)
    configuration.setLocale(Locale(locale))
    val localizedContext = createConfigurationContext(configuration)
    return localizedContext.resources.getString(strRes)
}

internal fun Context.getAppName(): String {
    return applicationInfo.loadLabel(packageManager).toString()
}
