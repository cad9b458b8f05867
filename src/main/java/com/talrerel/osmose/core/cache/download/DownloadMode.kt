package com.talrerel.osmose.core.cache.download

/**
 * Which documents of the catalogue a download brings to the device.
 */
enum class DownloadMode {
    /** Only the documents the application needs to run. */
    REQUIRED,

    /** Every document of the catalogue, for a use without network. */
    ALL,
}
