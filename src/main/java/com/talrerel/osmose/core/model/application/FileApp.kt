package com.talrerel.osmose.core.model.application

import com.talrerel.osmose.core.model.enums.application.DirectoryType
import com.talrerel.osmose.core.model.enums.application.ExternalDirectoryType
import com.talrerel.osmose.core.model.objects.server.Document

/**
 * The files of the application: its directories, the downloaded documents, and file operations.
 * Paths are absolute paths.
 */
interface FileApp {
    /** The path of the file [fileName] in [directory]. */
    fun file(directory: String, fileName: String): String

    /** Copies [input] to [output]; the path of the copy, or null when the copy failed. */
    fun copyFile(input: String, output: String): String?

    /** Deletes [file], recursively for a directory. */
    fun delete(file: String)

    /** Deletes [file] if it exists; null does nothing. */
    fun deleteIfExist(file: String?)

    /** A stream writing the text file at [path]. */
    fun createFileStream(path: String): FileStream

    /** Writes [content] to [file], replacing what it held. */
    fun writeStringToFile(file: String, content: String)

    /**
     * Deletes [existingFile] and moves [newFile] to [newFileTargetAsString]; the new path, or
     * null when there is no new file or the move failed.
     */
    fun updateUniqueFile(existingFile: String?, newFile: String?, newFileTargetAsString: String): String?

    /** The local file of [document], downloaded if needed, or null. */
    fun file(document: Document): String?

    /** The files of [directory] whose name ends with [extension]. */
    fun listFiles(directory: String, extension: String): List<String>

    /** The path of the file [andFileName] in the directory of [directoryType]. */
    fun fileFor(directoryType: DirectoryType, andFileName: String): String

    /** The directory of [directoryType], created if needed. */
    fun directoryFor(directoryType: DirectoryType): String

    /** The shared directory of [directoryType]. */
    fun externalDirectoryFor(directoryType: ExternalDirectoryType): String

    /** The path of the file [andFileName] in the shared directory of [directoryType]. */
    fun externalFileFor(directoryType: ExternalDirectoryType, andFileName: String): String

    /** The local file of [document] if it is already there, without downloading it, or null. */
    fun fileNoDownload(document: Document): String?

    /** The local file of [document], downloaded again when [forceDownload] is set. */
    fun file(document: Document, forceDownload: Boolean): String?

    /** [absolutePath] if a file exists there, else null. */
    fun fileIfExist(absolutePath: String?): String?

    /** The local path of [document] when it is stored, else its URL; null when it has neither. */
    fun filePathOrUrl(document: Document): String?

    /** Downloads the document [serverId] from [url] to [destination]. */
    fun download(serverId: Long, url: String?, destination: String)

    /** Forgets the file locations kept in memory, so that they are looked up again. */
    fun clearFileCache()
}
