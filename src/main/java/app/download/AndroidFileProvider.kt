package app.download

import android.content.Context
import android.os.Environment
import app.CacheFiles
import com.talrerel.osmose.core.model.enums.application.ExternalDirectoryType
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException

/**
 * The application's files on the device: its directories under the content directory of its
 * internal storage ([CacheFiles]), documents downloaded over HTTP, and the device's Downloads
 * directory as the shared one.
 */
class AndroidFileProvider(context: Context) :
    AbstractFileProvider(CacheFiles.locations.newDirectory(context)) {

    override fun externalDirectoryFor(directoryType: ExternalDirectoryType): String {
        val directory = when (directoryType) {
            ExternalDirectoryType.DOWNLOADS ->
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        }
        directory.mkdirs()
        return directory.absolutePath
    }

    /**
     * Fetches [url] with a GET and writes the body to [destination]. The body goes to a
     * temporary file next to it first, which then replaces [destination], so an interrupted
     * download never leaves a partial file at [destination].
     *
     * @throws FileNotFoundException when the server has no such file (404 or 410)
     * @throws IOException when there is no URL, the server answers with another error status or
     * the transfer or the write fails
     */
    override fun download(serverId: Long, url: String?, destination: String) {
        if (url == null) {
            throw IOException("Document $serverId has no URL")
        }
        val target = File(destination)
        target.parentFile?.mkdirs()
        val partial = File(target.parentFile, target.name + PARTIAL_SUFFIX)
        val request = Request.Builder().url(url).get().build()
        try {
            client.newCall(request).execute().use { response ->
                if (response.code == 404 || response.code == 410) {
                    throw FileNotFoundException("Document $serverId: HTTP ${response.code} for $url")
                }
                if (!response.isSuccessful) {
                    throw IOException("Document $serverId: HTTP ${response.code} for $url")
                }
                response.body!!.byteStream().use { input ->
                    partial.outputStream().use { output -> input.copyTo(output) }
                }
            }
            // renameTo does not replace an existing file everywhere, so the old copy goes first.
            if (target.exists() && !target.delete()) {
                throw IOException("Cannot replace $destination")
            }
            if (!partial.renameTo(target)) {
                throw IOException("Cannot move the download of document $serverId to $destination")
            }
        } finally {
            partial.delete()
        }
    }

    /**
     * Forgets the directories [DownloadCache] keeps in memory, so that they are looked up, and
     * created if missing, again.
     */
    override fun clearFileCache() {
        DownloadCache.clearDirectories()
    }

    private companion object {
        /** Suffix of a file being downloaded. */
        const val PARTIAL_SUFFIX = ".part"

        /** The HTTP client shared by the downloads. */
        val client = OkHttpClient()
    }
}
