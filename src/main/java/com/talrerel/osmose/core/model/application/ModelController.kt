package com.talrerel.osmose.core.model.application

/**
 * How the model's controllers work, set by the application at start-up.
 */
object ModelController {
    /**
     * Whether the objects the server sends are kept as received, so that an update whose API step
     * is interrupted resumes where it stopped rather than from an empty cache. The catalogue
     * download keeps them (CacheDownloader), so this is on.
     */
    @JvmStatic
    @Volatile
    var isCachedJsonEnabled: Boolean = true

    /** Whether the store mode is on: the settings panel switches it. */
    @JvmStatic
    @Volatile
    var isStoreModeEnabled: Boolean = false
}
