package com.talrerel.osmose.core.database.cache.status

import com.talrerel.common.android.settings.LocalSettings
import com.talrerel.osmose.core.cache.download.DownloadMode

/**
 * Tells how far the catalogue cache got in its download. The download records each step it
 * completes; the record is kept in [LocalSettings], so it outlives the process.
 */
object CacheChecker {

    /**
     * The status of the cache for [downloadMode]. Once the files of one mode are downloaded, the
     * cache is [CacheStatus.OK] for that mode and for the modes it covers, and
     * [CacheStatus.FILES_TO_DOWNLOAD] for the others. With [ignoreFiles], the step recorded is
     * returned without looking at the mode.
     */
    fun checkStatus(downloadMode: DownloadMode, ignoreFiles: Boolean): CacheStatus {
        // The record is a status name, followed for OK by ":" and the mode whose files are there.
        val record = LocalSettings.cacheStatus()?.split(':') ?: return CacheStatus.EMPTY
        val status = CacheStatus.valueOf(record[0])
        if (status != CacheStatus.OK || ignoreFiles) {
            return status
        }
        val completeMode = record.getOrNull(1)?.let { DownloadMode.valueOf(it) }
        return if (completeMode == DownloadMode.ALL || completeMode == downloadMode) {
            CacheStatus.OK
        } else {
            CacheStatus.FILES_TO_DOWNLOAD
        }
    }

    /**
     * Records the step the cache reached: [CacheStatus.EMPTY] when it is deleted,
     * [CacheStatus.NEEDS_POST_PROCESS] when its API data is complete,
     * [CacheStatus.FILES_TO_DOWNLOAD] when the post process is done.
     */
    fun setStatus(status: CacheStatus) {
        LocalSettings.setCacheStatus(status.name)
    }

    /** Records that the files of [downloadMode] are all downloaded. */
    fun setFilesDownloaded(downloadMode: DownloadMode) {
        LocalSettings.setCacheStatus("${CacheStatus.OK.name}:${downloadMode.name}")
    }
}
