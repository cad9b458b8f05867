package com.talrerel.osmose.core.model.application

import com.talrerel.osmose.core.model.enums.application.Strings

/**
 * Entry point of the model. It gives the application's texts and files.
 */
class Model private constructor() {
    /**
     * Gives the application's wording of a key, or null when the application has none. The
     * application installs its strings here at start-up.
     */
    @Volatile
    var textSource: ((Strings) -> String?)? = null

    /**
     * The application's text for [key]. Without a text source, or when the source has no text for
     * the key, the key's name is returned.
     */
    fun text(key: Strings): String = textSource?.invoke(key) ?: key.name

    /** The application's files. The application installs them here at start-up. */
    @Volatile
    var fileSource: FileApp? = null

    companion object {
        private val INSTANCE = Model()

        /** The single model of the application. */
        @JvmStatic
        fun instance(): Model = INSTANCE

        /** Whether [mode] shows the prices as they are. */
        @JvmStatic
        fun rawPriceDisplay(mode: PriceDisplayMode): Boolean = mode == PriceDisplayMode.RAW

        /** The application's files; throws when none are installed. */
        @JvmStatic
        fun files(): FileApp = checkNotNull(INSTANCE.fileSource) { "No files installed in the model" }

        /** How the model's controllers work. */
        @JvmStatic
        fun controller(): ModelController = ModelController
    }

    /** How prices are shown: as they are, or with the ecotax. */
    enum class PriceDisplayMode { RAW, WITH_ECOTAX }
}
