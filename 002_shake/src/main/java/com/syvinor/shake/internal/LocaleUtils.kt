package com.syvinor.shake.internal

import java.util.Locale

internal object LocaleUtils {

    /**
     * Language and country joined by "_", e.g. "en_US"; just the language when there is no
     * country.
     */
    fun languageTag(locale: Locale): String {
        // Underscore, not the BCP 47 hyphen: Locale("pt", "BR") gives "pt_BR".
        return if (locale.country.isEmpty()) locale.language else "${locale.language}_${locale.country}"
    }
}
