/*
 * Lends this app's files to other apps through content URIs. `uriFor` builds a URI whose path is
 * the file's absolute path, and each read (type, open, query) turns that path back into a `File`
 * with `fileOf`. Inserts, updates and deletes change nothing and return null or 0.
 */
package com.talrerel.osmose.android.util

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.OpenableColumns
import android.webkit.MimeTypeMap
import java.io.File
import java.io.FileNotFoundException

/**
 * Lends the application's own files (its screenshots...) to other applications, read-only, by
 * content URIs of the authority "<package>.files" whose path is the file's.
 */
class TalrerelFileProvider : ContentProvider() {

    override fun onCreate(): Boolean = true

    /**
     * The MIME type comes from the lower-cased extension: "shot.PNG" is looked up as "png"; null
     * when `MimeTypeMap` does not know it.
     */
    override fun getType(uri: Uri): String? =
        MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileOf(uri).extension.lowercase())

    /**
     * The file is opened read-only whatever `mode` asks for.
     */
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor {
        val file = fileOf(uri)
        if (!file.exists()) throw FileNotFoundException(file.path)
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)
    }

    /**
     * One row with the file's name and size in bytes, whatever the projection asks; a missing file
     * gives size 0.
     */
    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor {
        val file = fileOf(uri)
        return MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE)).apply { addRow(arrayOf<Any>(file.name, file.length())) }
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int = 0

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int = 0

    /**
     * The URI's path is the file path itself, matching `uriFor`; a URI without a path throws.
     */
    private fun fileOf(uri: Uri): File = File(uri.path!!)

    companion object {
        /** The content URI that lends [file] to other applications. */
        @JvmStatic
        fun uriFor(context: Context, file: File): Uri =
            Uri.Builder().scheme("content").authority(context.packageName + ".files").path(file.absolutePath).build()
    }
}
