package com.talrerel.osmose.core.model.objects.runtime

import java.io.Serializable

/**
 * Languages a catalogue's texts are read in: the preferred one first, then the fallback one,
 * else the untranslated texts.
 */
class TranslationChoice(
    private val preferredLanguage: String?,
    private val fallbackLanguage: String?,
) : Serializable {
    /** Whether a preferred language is set. */
    fun hasPreferredLanguage(): Boolean = !preferredLanguage.isNullOrBlank()

    /** The preferred language; only call it when [hasPreferredLanguage] is true. */
    fun preferredLanguage(): String = checkNotNull(preferredLanguage) { "No preferred language" }

    /** Whether a fallback language is set. */
    fun hasFallbackLanguage(): Boolean = !fallbackLanguage.isNullOrBlank()

    /** The fallback language; only call it when [hasFallbackLanguage] is true. */
    fun fallbackLanguage(): String = checkNotNull(fallbackLanguage) { "No fallback language" }
}
