package com.talrerel.osmose.core.model.enums.application

/**
 * The directories of the application's own storage.
 */
enum class DirectoryType {
    /** Files downloaded from the server. */
    CACHE,

    /** Photos of the user's room captures. */
    USER_CAPTURE,

    /** Masks drawn on the user's room captures. */
    USER_CAPTURE_MASK,

    /** Screenshots of the projects. */
    PROJECT_SCREENSHOT,

    /** Temporary files. */
    TEMP,
}
