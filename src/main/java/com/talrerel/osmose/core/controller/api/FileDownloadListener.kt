package com.talrerel.osmose.core.controller.api

/**
 * Follows the download of the catalogue's files.
 */
interface FileDownloadListener {
    /**
     * A file is downloaded: [downloaded] of the [toDownload] bytes are done, which is [progress]
     * in tenths of a percent.
     */
    fun onFileDownloaded(downloaded: Long, toDownload: Long, progress: Int)
}
