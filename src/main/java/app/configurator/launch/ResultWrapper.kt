package app.configurator.launch

import app.download.DocumentKey
import io.reactivex.rxjava3.functions.Function

// Wraps each incoming key into a downloader
object ResultWrapper : Function<DocumentKey, FileDownloader> {
    /**
     * Builds a new FileDownloader for every key, with nothing reused.
     */
    override fun apply(item: DocumentKey): FileDownloader = FileDownloader(item)
}
