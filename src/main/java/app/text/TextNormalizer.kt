package app.text

import java.text.Normalizer

/**
 * Normalizes text used as a search or lookup key.
 */
object TextNormalizer {

    private val COMBINING_MARKS = Regex("\\p{Mn}+")

    /**
     * Removes the accents of [text]: "Étagère" becomes "Etagere". Case is kept.
     */
    @JvmStatic
    fun normalize(text: String): String =
        COMBINING_MARKS.replace(Normalizer.normalize(text, Normalizer.Form.NFD), "")
}
