package app.configurator.launch

import app.download.DocumentKey
import n1.b.a.e.n

// Wraps each incoming key into a downloader
object ResultWrapper : n<DocumentKey, FileDownloader> {
    /**
     * Builds a new FileDownloader for every key, with nothing reused.
     */
    override fun apply(item: DocumentKey): FileDownloader = FileDownloader(item)
}
