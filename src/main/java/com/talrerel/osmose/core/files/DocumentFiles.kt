package com.talrerel.osmose.core.files

import app.download.DownloadCache
import com.talrerel.osmose.core.model.objects.server.Document
import java.io.File

/** The local files of the catalogue's documents. */
object DocumentFiles {

    /**
     * The local file of [document]: the one already stored, else, when [download], the one
     * downloaded from the server; null when there is none.
     *
     * @throws java.io.IOException when the download fails.
     */
    @JvmStatic
    fun localFile(document: Document, download: Boolean): File? =
        if (download) DownloadCache.fileFor(DownloadCache.downloadItemFor(document), false)
        else DownloadCache.documentFile(document)
}
