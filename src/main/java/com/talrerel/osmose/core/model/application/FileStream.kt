package com.talrerel.osmose.core.model.application

import java.io.Closeable

/**
 * A text file being written.
 */
interface FileStream : Closeable {
    /** Writes [toAppend] at the end of the file; returns this stream. */
    fun append(toAppend: String): FileStream
}
