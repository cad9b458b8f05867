package com.talrerel.osmose.core.controller.utils.models

import app.download.DocumentKey

/**
 * What a 3D display needs before it can be shown: the files of its models still to download.
 */
class Prepared3dData(
    /** The files to download, one key per document. */
    val filesToDownload: List<DocumentKey>,
) {
    /**
     * The total size of [filesToDownload], in bytes.
     */
    fun downloadSize(): Long = filesToDownload.sumOf { it.size }
}
