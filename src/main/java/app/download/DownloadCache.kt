/*
 * Maps server Documents to files under the CACHE directory and downloads missing ones through
 * Model.files().download. resolveFile picks the path, fetchFile and its wrappers download when the
 * file is absent or redownload is set, and downloadsByType groups documents into DownloadTasks per
 * file type. Directory Files are memoized in cacheDirectories until clearDirectories is called, so
 * later lookups skip Model.files(). The rest are plain file helpers for copying, deleting and
 * creating folders.
 */
package app.download

import com.talrerel.osmose.android.util.AppHelpers
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.enums.application.DirectoryType
import com.talrerel.osmose.core.model.objects.server.Document
import app.collections.IoUtils
import org.apache.commons.io.FileUtils
import text.function.Func1
import java.io.File
import java.io.IOException
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutionException

/**
 * Used to store documents.
 */
object DownloadCache {

    /**
     * Default types for downloadsByType, and the only types that get a per-fileable subfolder in
     * typeFolderName.
     */
    val fileTypes = arrayOf(
        "anchor",
        "bin",
        "model",
        "param",
        "texture"
    )

    /**
     * The key's forceDownload flag is passed as typeNamed, so it chooses the naming scheme; only
     * redownload makes an existing file download again.
     */
    @JvmStatic
    fun fileFor(toDownload: DocumentKey, redownload: Boolean): File? =
        fetchFile(toDownload.document, toDownload.directory, toDownload.forceDownload, redownload)

    /**
     * Removes all downloaded content.
     * Should be called with caution.
     */
    @JvmStatic
    fun clearCache() {
        // cacheDirectory recreates the folder if it is missing before it is deleted here; the
        // memoized File stays in cacheDirectories, and the next cacheDirectory call recreates the
        // folder on disk.
        Model.files().delete(cacheDirectory(DirectoryType.CACHE).absolutePath)
    }

    /**
     * The key's rename flag comes from shouldBeRenamed, so datfile and xmlfile documents keep
     * their URL-based names.
     */
    @JvmStatic
    fun downloadItemFor(document: Document): DocumentKey =
        DocumentKey(document, document.shouldBeRenamed())

    /**
     * For example, server id 5, type model, fileable Item 12 gives "(id : 5) model of a Item with
     * id 12".
     */
    @JvmStatic
    fun describe(document: Document) =
        StringBuilder(20).append("(id : ").append(document.serverId()).append(") ")
            .append(document.fileType()).append(" of a ").append(document.fileableType())
            .append(" with id ").append(document.fileableId()).toString()

    @JvmStatic
    fun deleteFile(path: String?) {
        // A null path does nothing, and the Boolean returned by delete is discarded.
        path?.let { File(it).delete() }
    }

    @JvmStatic
    fun existingFile(path: String?): File? = path?.let {
        with(File(it)) {
            if (exists()) {
                this
            } else null
        }
    }

    /**
     * Concurrent, since the download threads look directories up at the same time.
     */
    private val cacheDirectories: MutableMap<DirectoryType, File> = ConcurrentHashMap()

    /**
     * Forgets the directories looked up so far; the next lookups ask [Model.files] again.
     */
    @JvmStatic
    fun clearDirectories() {
        cacheDirectories.clear()
    }

    @JvmStatic
    fun cacheDirectory(directoryType: DirectoryType) = try {
        // The existence check runs on every lookup, not only the first, so a directory removed
        // after memoizing (for example by clearCache) is recreated.
        cacheDirectories.getOrPut(directoryType) { File(Model.files().directoryFor(directoryType)) }.apply {
            if (!this.exists()) {
                this.mkdirs()
            }
        }
    } catch (e: ExecutionException) {
        throw IllegalArgumentException("Error during directory retrieving", e)
    }

    /**
     * Example: fileable type Item, id 12, server id 5 and extension JPG give Item-12_5.jpg before
     * safeFileName; the extension is lowercased so that differently cased URLs share one name.
     */
    fun cacheFileName(document: Document) =
        StringBuilder(20)
            .append(document.fileableType()).append('-')
            .append(document.fileableId()).append('_')
            .append(document.serverId()).append('.')
            .append(AppHelpers.fileExtension(AppHelpers.fileNameFromUrl(document.url())).lowercase(Locale.ENGLISH))
            .toString().let {
                AppHelpers.safeFileName(it)
            }

    @JvmStatic
    fun resolveFile(document: Document?, folder: String?, typeNamed: Boolean): File? {
        // With no document or URL there is no path, so fetchFile and localPathOrUrl fall back to
        // null or the URL.
        if (document == null || document.url() == null) {
            // Don't try to resolve the file if it's null
            return null
        }
        // typeNamed with a folder uses the URL's file name inside that subfolder, typeNamed
        // without a folder uses cacheFileName in the cache root, and otherwise the URL's file name
        // goes in the cache root.
        return if (typeNamed) {
            val name = if (folder != null) {
                AppHelpers.safeFileName(AppHelpers.fileNameFromUrl(document.url()).lowercase(Locale.ENGLISH))
            } else {
                cacheFileName(document)
            }
            // folder is resolved relative to the CACHE directory, not as an absolute path.
            val directory = folder?.let { folderPath ->
                File(cacheDirectory(DirectoryType.CACHE), folderPath)
            } ?: cacheDirectory(DirectoryType.CACHE)
            if (!directory.exists()) {
                directory.mkdirs()
            }
            File(directory, name)
        } else {
            // folder is ignored in this branch, so any document whose typeNamed flag is false
            // lands in the cache root.
            AppHelpers.fileNameFromUrl(document.url()).lowercase(Locale.ENGLISH).let {
                AppHelpers.safeFileName(it)
            }.let {
                File(cacheDirectory(DirectoryType.CACHE), it)
            }
        }
    }

    /**
     * [folder] : folder in which the file should be stored
     */
    fun Document?.localPathOrUrl(folder: String?): String? {
        // Always resolves with typeNamed true, then returns a file URI if the file is present, or
        // else the remote URL, which is null for a null document.
        val file = resolveFile(this, folder, true)
        return if (file != null && file.exists()) {
            AppHelpers.fileUri(file.absolutePath)
        } else {
            this?.url()
        }
    }

    /**
     * Returns the local file of the document, without downloading it
     */
    @JvmStatic
    fun documentFile(document: Document) =
        resolveFile(document, document.directory(), document.shouldBeRenamed())

    /**
     * Despite the name, the result is a file URI or the remote URL, and the file is looked up in
     * the cache root only.
     */
    @JvmStatic
    fun fileName(document: Document) = document.localPathOrUrl(null)

    /**
     * Find a cached version of the file, and downloads it from the server, if it is not found.
     * [typeNamed] : whether the file is named after its fileable type and ids instead of its url
     */
    @JvmStatic
    fun cachedFile(document: Document, typeNamed: Boolean): File? =
        fetchFile(document, null, typeNamed, false)

    /**
     * Fetches a document, and saves it in the relevant folder.
     * Eventually re-downloads it
     */
    @JvmStatic
    fun fetchFile(
        document: Document,
        folder: String?,
        typeNamed: Boolean,
        redownload: Boolean
    ): File? =
        resolveFile(document, folder, typeNamed)?.also {
            // The download call is skipped when the file already exists, unless redownload is
            // true; the resolved File is returned either way.
            if (redownload || !it.exists()) {
                Model.files().download(document.serverId(), document.url(), it.absolutePath)
            }
        }

    @JvmStatic
    fun Document?.shouldBeRenamed(): Boolean = this?.fileType().let {
        it != null && !arrayOf(
            "datfile",
            "xmlfile"
        ).contains(it)
    }

    @JvmStatic
    fun createFolder(folderAsString: String) = File(folderAsString).apply {
        if (exists()) {
            FileUtils.deleteDirectory(this)
        }
        if (mkdirs()) {
            // good
        } else {
            throw IOException(
                StringBuilder("Cannot create output folder : ").append(absolutePath).toString()
            )
        }
    }

    @JvmStatic
    fun copyFile(input: String, output: String?) = try {
        FileUtils.copyFile(File(input), File(output!!))
        output
    } catch (e: IOException) {
        null
    }

    @JvmStatic
    fun deleteRecursively(file: File?) {
        if (file == null) {
            return
        }
        if (file.isDirectory) {
            file.listFiles()?.forEach { deleteRecursively(it) }
            file.delete()
        } else {
            file.delete()
        }
    }

    @JvmStatic
    fun typeFolderName(fileType: String, fileableType: String, fileableId: Long): kotlin.String? {
        return if (IoUtils.contains(DownloadCache.fileTypes, fileType)) {
            StringBuilder().append(fileableType).append(fileableId).toString()
        } else {
            null
        }
    }

    @JvmStatic
    fun downloadsByType(
        downloadChecker: Func1<Document, Boolean>,
        documents: Collection<Document>,
        vararg typesToReturn: String
    ): Map<String, List<DownloadTask>> = LinkedHashMap<String, MutableList<DownloadTask>>().apply {
        // An empty vararg means all of fileTypes.
        val types = typesToReturn.takeUnless { it.isEmpty() } ?: fileTypes
        // Every requested type gets an empty list in request order, so the map has a key for each
        // type even if no document matches, and the !! below only runs for keys seeded here.
        types.forEach { type -> this[type] = ArrayList() }
        documents.forEach { document ->
            val folderName = typeFolderName(
                document.fileType(), document.fileableType(), document.fileableId()
            )
            // Documents whose type was not requested are skipped.
            if (IoUtils.contains(types, document.fileType())) {
                resolveFile(
                    document, folderName, true
                )?.let { file ->
                    val task = DownloadTask(downloadChecker, file, document)
                    this[document.fileType()]!!.add(task)
                }
            }
        }
    }
}
