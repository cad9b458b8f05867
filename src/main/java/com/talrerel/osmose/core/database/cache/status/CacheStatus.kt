package com.talrerel.osmose.core.database.cache.status

/**
 * How far the catalogue cache got in its download.
 */
enum class CacheStatus {
    /** The API data is missing, or not complete. */
    EMPTY,

    /** The API data is complete, but its post process has not run. */
    NEEDS_POST_PROCESS,

    /** The data is ready; files of the download mode are still to download. */
    FILES_TO_DOWNLOAD,

    /** The data and the files of the download mode are all there. */
    OK,
}
