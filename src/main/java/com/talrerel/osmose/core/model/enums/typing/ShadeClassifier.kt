package com.talrerel.osmose.core.model.enums.typing

import java.util.Locale

/**
 * Classifier the back office gives a shade. The application names no classifier of its own: the
 * cache keeps the server's classifier as clean text.
 */
enum class ShadeClassifier {
    ;

    companion object {
        /**
         * Cleans a received classifier for storage: surrounding blanks are removed and the text
         * is lower-cased. A null or blank classifier gives null.
         */
        @JvmStatic
        fun toCleanValue(value: String?): String? =
            value?.trim()?.takeIf { it.isNotEmpty() }?.lowercase(Locale.ENGLISH)
    }
}
