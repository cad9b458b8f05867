package com.talrerel.osmose.core.controller.api

import com.talrerel.osmose.core.model.enums.api.APIEndpoint

/**
 * Where the catalogue download stands, for counting its progress.
 */
object DownloadProgress {

    /**
     * Whether the sizes of the files to download are unknown, in which case the file step's
     * progress is shown as a percentage rather than in megabytes.
     */
    @JvmStatic
    @Volatile
    var isSizeUnknown: Boolean = false

    /**
     * The steps of a download, in order: the API data, its post process, the documents. Each keeps
     * the point the download reached in it.
     */
    enum class Step {
        /** The API data, one endpoint after the other. */
        API,

        /** The post process of the API data in the database. */
        POST_PROCESS,

        /** The documents' files. */
        DOCUMENTS;

        private var nextEndpoint: APIEndpoint? = null
        private var savedDocumentSize: Long? = null
        private var alreadyDownloadedDocuments: Long? = null

        /** The endpoint fetched next, for [API]. */
        fun nextEndpoint(): APIEndpoint? = nextEndpoint

        /** Sets the endpoint fetched next. */
        fun setNextEndpoint(endpoint: APIEndpoint) {
            nextEndpoint = endpoint
        }

        /** The total size in bytes of the documents of the download, for [DOCUMENTS]. */
        fun savedDocumentSize(): Long? = savedDocumentSize

        /** Sets the total size in bytes of the documents of the download. */
        fun setSavedDocumentSize(size: Long?) {
            savedDocumentSize = size
        }

        /** The bytes of documents already downloaded, for [DOCUMENTS]. */
        fun alreadyDownloadedDocuments(): Long? = alreadyDownloadedDocuments

        /** Sets the bytes of documents already downloaded. */
        fun setAlreadyDownloadedDocuments(size: Long?) {
            alreadyDownloadedDocuments = size
        }
    }
}
