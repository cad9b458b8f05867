/*
 * Performs FileApp file operations on the local file system. It maps each DirectoryType to a fixed
 * subfolder under mainDirectory. Cached-document lookup, copying and deletion are handed to
 * DownloadCache. Paths go in and come out as strings, with a fresh File built on each call.
 * IOExceptions from document lookups become null or empty results instead of propagating.
 */
package app.download

import com.talrerel.osmose.android.util.AppHelpers
import com.google.common.base.Charsets
import com.talrerel.osmose.core.model.application.FileApp
import com.talrerel.osmose.core.model.application.FileStream
import com.talrerel.osmose.core.model.enums.application.DirectoryType
import com.talrerel.osmose.core.model.enums.application.ExternalDirectoryType
import com.talrerel.osmose.core.model.objects.server.Document
import java.io.File
import java.io.FileOutputStream
import java.io.FilenameFilter
import java.io.IOException
import java.io.OutputStreamWriter

/**
 * Abstract [FileApp] storing its directories under a main directory.
 */
abstract class AbstractFileProvider(private val mainDirectory: File) : FileApp {
    override fun file(directory: String, fileName: String): String {
        return File(directory, fileName).absolutePath
    }

    override fun copyFile(input: String, output: String): String? {
        return DownloadCache.copyFile(input, output)
    }

    override fun delete(file: String) {
        DownloadCache.deleteRecursively(File(file))
    }

    override fun deleteIfExist(file: String?) {
        DownloadCache.deleteFile(file)
    }

    override fun createFileStream(path: String): FileStream {
        return FileStreamWriter(path)
    }

    /**
     * FileOutputStream truncates an existing file, so content replaces it. The use block closes
     * the writer even if write throws.
     */
    override fun writeStringToFile(file: String, content: String) {
        OutputStreamWriter(FileOutputStream(file), Charsets.UTF_8).use {
            it.write(content)
            it.flush()
        }
    }

    // Deletes the existing file, then moves newFile to the target path.
    override fun updateUniqueFile(
        existingFile: String?,
        newFile: String?,
        newFileTargetAsString: String
    ): String? {
        // The old file is removed before the null check, so a null newFile just deletes
        // existingFile and returns null.
        DownloadCache.deleteFile(existingFile)
        if (newFile == null) {
            return null
        }

        val newFileTarget = File(newFileTargetAsString)
        // If the target exists and cannot be deleted, the method returns null and leaves newFile
        // where it is.
        if (newFileTarget.exists() && !newFileTarget.delete()) {
            return null
        }

        // The target's absolute path is returned only when the rename succeeds. Otherwise the
        // result is null.
        return if (!File(newFile).renameTo(newFileTarget)) {
            null
        } else newFileTarget
            .absolutePath
    }

    override fun file(document: Document): String? {
        return try {
            // An IOException here becomes null, so callers cannot tell a failed lookup from a
            // document with no cached file.
            DownloadCache.cachedFile(document, true)?.absolutePath
        } catch (e: IOException) {
            null
        }
    }

    override fun listFiles(directory: String, extension: String): List<String> {
        // File.listFiles returns null when the path is missing or is not a directory, so the !!
        // then throws NullPointerException.
        val files = File(directory).listFiles(ExtensionFilter(extension))!!
        val paths = mutableListOf<String>()
        for (file in files) {
            paths.add(file.absolutePath)
        }
        return paths
    }

    override fun fileFor(directoryType: DirectoryType, andFileName: String): String {
        return File(directoryFor(directoryType), andFileName).absolutePath
    }

    override fun directoryFor(directoryType: DirectoryType): String {
        // Any DirectoryType not listed here throws IllegalArgumentException.
        val file = when (directoryType) {
            DirectoryType.CACHE -> File(mainDirectory, "serverdata")
            DirectoryType.USER_CAPTURE -> File(mainDirectory, "roomCaptures")
            DirectoryType.USER_CAPTURE_MASK -> File(mainDirectory, "roomMasks")
            DirectoryType.PROJECT_SCREENSHOT -> File(mainDirectory, "project_screenshots")
            DirectoryType.TEMP -> File(mainDirectory, "tmp")
            else -> throw IllegalArgumentException("Unkown directory type : $directoryType")
        }

        // mkdirs runs on every call and its result is ignored, so the path is returned even if
        // creation failed.
        file.mkdirs()
        return file.absolutePath
    }

    override fun externalFileFor(
        directoryType: ExternalDirectoryType,
        andFileName: String
    ): String {
        // Only the file name goes through AppHelpers.safeFileName. The directory from
        // externalDirectoryFor is used as it is.
        return File(externalDirectoryFor(directoryType), AppHelpers.safeFileName(andFileName)).absolutePath
    }

    override fun fileNoDownload(document: Document): String? {
        return DownloadCache.documentFile(document)?.absolutePath
    }

    override fun file(document: Document, forceDownload: Boolean): String? {
        return try {
            // Unlike file(document), an IOException here yields an empty string rather than null.
            DownloadCache.fileFor(DownloadCache.downloadItemFor(document), forceDownload)?.absolutePath
        } catch (e: IOException) {
            ""
        }
    }

    override fun fileIfExist(absolutePath: String?): String? {
        return DownloadCache.existingFile(absolutePath)?.absolutePath
    }

    override fun filePathOrUrl(document: Document): String? {
        return DownloadCache.fileName(document)
    }

    protected class ExtensionFilter(private val extension: String) : FilenameFilter {
        override fun accept(dir: File, name: String): Boolean {
            // This is a plain, case-sensitive suffix match. For example, "png" accepts both
            // "a.png" and "apng", so pass ".png" to require the dot.
            return name.endsWith(extension)
        }
    }
}
